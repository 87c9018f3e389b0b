/* Stand-in for the host platform's designer combo item of a combo field's metadata. */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private int seq;
    private LocaleString caption;
    private String value;
    private String imageKey;
    private boolean itemVisible = true;

    public ComboItem() {
    }

    public ComboItem(int seq, LocaleString caption, String value, String imageKey, boolean itemVisible) {
        this.seq = seq;
        this.caption = caption;
        this.value = value;
        this.imageKey = imageKey;
        this.itemVisible = itemVisible;
    }

    public int getSeq() {
        return seq;
    }

    public LocaleString getCaption() {
        return caption;
    }

    public String getValue() {
        return value;
    }

    public String getImageKey() {
        return imageKey;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    /** Bean setters: the item goes through JSON (page caches) and back. */
    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}

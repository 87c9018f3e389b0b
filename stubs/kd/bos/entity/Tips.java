/* Stand-in for the host platform's tips of a control: type and text. */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String type;
    private LocaleString content;
    private boolean showIcon = true;

    public Tips() {
    }

    public Tips(String type, LocaleString title, LocaleString content, boolean isConfirm, Object extend) {
        this.type = type;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public LocaleString getContent() {
        return content;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean showIcon) {
        this.showIcon = showIcon;
    }
}

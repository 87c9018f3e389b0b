/* Stand-in for the host platform's list column: the field it shows, its caption, order and link state. */
package kd.bos.list;

public class ListColumn extends kd.bos.form.control.Control implements IListColumn {
    private String listFieldKey;
    private kd.bos.dataentity.entity.LocaleString caption;
    private String fieldName;
    private int seq;
    private int visible;
    private boolean hyperlink = true;

    public ListColumn() {
    }

    public ListColumn(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public void setListFieldKey(String listFieldKey) {
        this.listFieldKey = listFieldKey;
    }

    public kd.bos.dataentity.entity.LocaleString getCaption() {
        return caption;
    }

    public void setCaption(kd.bos.dataentity.entity.LocaleString caption) {
        this.caption = caption;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public boolean isHyperlink() {
        return hyperlink;
    }

    /** Whether the column's cells link to the row's page. */
    public void setHyperlink(boolean hyperlink) {
        // Besides storing the flag, this stub only reports the change through host.Host.log when
        // the column has a view; the platform's column makes no such call.
        this.hyperlink = hyperlink;
        if (view != null) {
            host.Host.log(view, "column " + key + " hyperlink " + hyperlink);
        }
    }

    @Override
    public String getListFieldKey() {
        return listFieldKey;
    }
}

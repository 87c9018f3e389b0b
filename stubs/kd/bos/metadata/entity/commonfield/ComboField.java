/* Stand-in for the host platform's designer field item of this kind. */
package kd.bos.metadata.entity.commonfield;

public class ComboField extends Field {
    private java.util.List<ComboItem> items = new java.util.ArrayList<>();

    public java.util.List<ComboItem> getItems() {
        return items;
    }

    public void setItems(java.util.List<ComboItem> items) {
        this.items = items;
    }
}

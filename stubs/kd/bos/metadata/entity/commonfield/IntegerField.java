/* Stand-in for the host platform's integer field: its allowed range, such as "[1,5]". */
package kd.bos.metadata.entity.commonfield;

public class IntegerField extends Field {
    private String dataScope;

    public String getDataScope() {
        return dataScope;
    }

    public void setDataScope(String dataScope) {
        this.dataScope = dataScope;
    }
}

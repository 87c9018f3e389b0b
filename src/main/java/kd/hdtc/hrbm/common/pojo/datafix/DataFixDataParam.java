/* One data row a data-fix task repairs: the row's id and the value its field gets. */
package kd.hdtc.hrbm.common.pojo.datafix;

public class DataFixDataParam {
    private Object dataId;
    private Object newValue;

    public DataFixDataParam() {
    }

    public DataFixDataParam(Object dataId, Object newValue) {
        this.dataId = dataId;
        this.newValue = newValue;
    }

    public Object getDataId() {
        return dataId;
    }

    public void setDataId(Object dataId) {
        this.dataId = dataId;
    }

    public Object getNewValue() {
        return newValue;
    }

    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }
}

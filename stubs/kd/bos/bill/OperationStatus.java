/* Stand-in for the host platform's page status. */
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW;

    public int getValue() {
        return ordinal();
    }
}

/* Stand-in for the host platform's message box answers; an OK answer arrives as Yes. */
package kd.bos.form;

public enum MessageBoxResult {
    None, Yes, No, Cancel, OK;

    public int getValue() {
        return ordinal();
    }
}

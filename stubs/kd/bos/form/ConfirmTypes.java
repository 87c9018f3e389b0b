/* Stand-in for the host platform's confirm box kinds. */
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save, Delete, Wait, Exit
}

/* Stand-in for the host platform's root control of a form: the top of the control tree. */
package kd.bos.form.container;

public class FormRoot extends Container {
}

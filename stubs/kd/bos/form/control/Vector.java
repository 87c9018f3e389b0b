/* Stand-in for the host platform's vector (icon) button. */
package kd.bos.form.control;

public class Vector extends Button {
}

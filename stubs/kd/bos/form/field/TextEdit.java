/* Stand-in for the host platform's text field editor; a user's click fires its click listeners. */
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}

/* Stand-in for the host platform's multi-base-data field: an F7 field holding several rows. */
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}

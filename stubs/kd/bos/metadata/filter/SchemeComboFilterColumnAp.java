/* Stand-in for the host platform's scheme combo filter column design element of a list form. */
package kd.bos.metadata.filter;

public class SchemeComboFilterColumnAp extends FilterColumnAp {
    public SchemeComboFilterColumnAp(String fieldName) {
        super(fieldName);
    }
}

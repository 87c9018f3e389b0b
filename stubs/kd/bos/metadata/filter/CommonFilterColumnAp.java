/* Stand-in for the host platform's common-filter column design element of a list form. */
package kd.bos.metadata.filter;

public class CommonFilterColumnAp extends FilterColumnAp {
    public CommonFilterColumnAp(String fieldName) {
        super(fieldName);
    }
}

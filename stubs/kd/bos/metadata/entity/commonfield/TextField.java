/* Stand-in for the host platform's designer field item of this kind. */
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {
    private int maxLength;

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }
}

/* Stand-in for the host platform's designer field item of this kind. */
package kd.bos.metadata.entity.commonfield;

public class EmailField extends TextField {
}

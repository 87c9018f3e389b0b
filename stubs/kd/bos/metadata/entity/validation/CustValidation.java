/* Stand-in for the host platform's custom (plug-in) validation rule. */
package kd.bos.metadata.entity.validation;

public class CustValidation extends Validation {
}

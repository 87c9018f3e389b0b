/* Constants of the salary and welfare extension-property configuration. */
package kd.hdtc.hrbm.common.constant.swc;

public interface SWCRelExtPropRuleConstants {
}

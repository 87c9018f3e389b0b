/* Constants of the salary-file pages; the plug-ins declare their own, so nothing is shared yet. */
package kd.hdtc.hrbm.common.constant.swc;

public interface SWCBaseConstants {
}

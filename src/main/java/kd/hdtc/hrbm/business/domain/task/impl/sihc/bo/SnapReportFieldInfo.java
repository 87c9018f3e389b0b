/* A field of a cadre roster report entity. */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

public class SnapReportFieldInfo {
    private final String number;

    public SnapReportFieldInfo(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}

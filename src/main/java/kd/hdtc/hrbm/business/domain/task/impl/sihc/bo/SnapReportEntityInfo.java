/* An entity of a cadre roster report with the fields the report shows. */
package kd.hdtc.hrbm.business.domain.task.impl.sihc.bo;

import java.util.List;

public class SnapReportEntityInfo {
    private String number;
    private List<SnapReportFieldInfo> snapReportFieldInfoList;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<SnapReportFieldInfo> getSnapReportFieldInfoList() {
        return snapReportFieldInfoList;
    }

    public void setSnapReportFieldInfoList(List<SnapReportFieldInfo> snapReportFieldInfoList) {
        this.snapReportFieldInfoList = snapReportFieldInfoList;
    }
}

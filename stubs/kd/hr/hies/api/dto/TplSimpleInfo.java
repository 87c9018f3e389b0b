/* Replacement for a sibling product's DTO: an import/export template in short. */
package kd.hr.hies.api.dto;

import java.util.Set;

public class TplSimpleInfo {
    private String entityNumber;
    private String number;
    private String name;
    private String tplGenMode;
    private Set<String> checkedFields;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTplGenMode() {
        return tplGenMode;
    }

    public void setTplGenMode(String tplGenMode) {
        this.tplGenMode = tplGenMode;
    }

    public Set<String> getCheckedFields() {
        return checkedFields;
    }

    public void setCheckedFields(Set<String> checkedFields) {
        this.checkedFields = checkedFields;
    }
}

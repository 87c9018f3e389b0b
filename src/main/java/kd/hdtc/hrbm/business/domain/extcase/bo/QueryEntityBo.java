/* An entity of a parsed query: its number and display name. */
package kd.hdtc.hrbm.business.domain.extcase.bo;

/**
 * The no-argument constructor leaves both fields null for the setters to fill, while the
 * two-argument one sets both at once. Neither checks its values.
 */
public class QueryEntityBo {
    private String entityNumber;
    private String entityName;

    public QueryEntityBo() {
    }

    public QueryEntityBo(String entityNumber, String entityName) {
        this.entityNumber = entityNumber;
        this.entityName = entityName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}

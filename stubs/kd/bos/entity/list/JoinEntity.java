/* Stand-in for the host platform's join entity of a query entity: the joined entity's number and name. */
package kd.bos.entity.list;

public class JoinEntity {
    private String entityName;
    private String displayName;

    public JoinEntity() {
    }

    public JoinEntity(String entityName, String displayName) {
        this.entityName = entityName;
        this.displayName = displayName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getDisplayName() {
        return displayName;
    }
}

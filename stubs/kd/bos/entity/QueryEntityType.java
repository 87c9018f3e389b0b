/* Stand-in for the host platform's query entity type: a main entity joined with other entities. */
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {
    private String entityName;
    private final List<JoinEntity> joinEntitys = new ArrayList<>();

    public QueryEntityType(String name) {
        super(name);
    }

    /** The number of the main entity. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }
}

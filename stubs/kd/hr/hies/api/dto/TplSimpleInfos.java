/* Replacement for a sibling product's DTO: templates of entities, entity-level and entry-level. */
package kd.hr.hies.api.dto;

import java.util.ArrayList;
import java.util.List;

public class TplSimpleInfos {
    private final List<TplSimpleInfo> entityTpls = new ArrayList<>();
    private final List<TplSimpleInfo> entryTpls = new ArrayList<>();

    public List<TplSimpleInfo> getEntityTpls() {
        return entityTpls;
    }

    public List<TplSimpleInfo> getEntryTpls() {
        return entryTpls;
    }
}

/* Properties (fields) of logic entities, read through their entity service. */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.IPropDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ILogicEntityEntityService;
import kd.hdtc.hrbm.business.domain.model.entity.IPropEntityService;
import kd.hdtc.hrbm.common.constant.HRBMAppConstants;

public class PropDomainServiceImpl implements IPropDomainService {
    private final IPropEntityService propEntityService = ServiceFactory.getService(IPropEntityService.class);

    @Override
    public List<DynamicObject> getPropByEntityIdAndExtends(Long logicEntityId) {
        // A null id returns a new empty list. Otherwise every property row of that logic entity is
        // loaded into a mutable copy.
        if (logicEntityId == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(propEntityService.loadDynamicObjectArray(
                new QFilter[]{new QFilter("logicentity", "=", logicEntityId)})));
    }

    @Override
    public LinkedList<Integer> getPropIndexList(Long logicEntityId, int count) {
        Set<Integer> used = new HashSet<>();
        // A null or zero id means there is no entity, so no index counts as used.
        DynamicObject entity = logicEntityId == null || logicEntityId == 0L ? null
                : ServiceFactory.getService(ILogicEntityEntityService.class)
                    .queryOne("id,entryentity", logicEntityId);
        if (entity != null) {
            // Marks each existing property row's eindex as used.
            for (DynamicObject prop : entity.getDynamicObjectCollection("entryentity")) {
                used.add(prop.getInt("eindex"));
            }
        }
        LinkedList<Integer> indexes = new LinkedList<>();
        // Candidates start at 310 and step by 10, skipping used ones. For example, with 310 and
        // 320 used, a count of 2 gives [330, 340]. A count of zero or less returns an empty list.
        int index = HRBMAppConstants.THREE_HUNDRED;
        while (indexes.size() < count) {
            // The cap holds the index at PROP_MAX_INDEX once reached. From then on, that value is
            // added on every pass whether or not it is used, which is what ends the loop when free
            // slots run out.
            index = Math.min(index + 10, HRBMAppConstants.PROP_MAX_INDEX);
            if (!used.contains(index) || index == HRBMAppConstants.PROP_MAX_INDEX) {
                indexes.add(index);
            }
        }
        return indexes;
    }

    @Override
    public List<DynamicObject> getExcludeWhitePropInfobyLogicEntityId(Long logicEntityId) {
        // The PROP_WHITE base-config value is split on commas into a set of property keys.
        Set<String> white = ServiceFactory.getService(kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService.class)
                .getValueSetByKey("PROP_WHITE", ",");
        List<DynamicObject> props = new ArrayList<>();
        // Reads only non-deleted properties of the given logic entity and drops any whose propkey
        // is in that set, keeping the query order.
        for (DynamicObject prop : propEntityService.query("id,propkey,name,isv,deleted", new QFilter[]{
                new QFilter("logicentity", "=", logicEntityId), new QFilter("deleted", "=", Boolean.FALSE)})) {
            if (!white.contains(prop.getString("propkey"))) {
                props.add(prop);
            }
        }
        return props;
    }
}

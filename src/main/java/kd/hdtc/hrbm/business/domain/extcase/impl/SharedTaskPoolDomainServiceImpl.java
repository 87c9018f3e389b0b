/* Reads shared task pools from hrbm_sharedtaskpool and parses the supported-field settings. */
package kd.hdtc.hrbm.business.domain.extcase.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrbm.business.domain.extcase.SharedTaskPoolDomainService;
import kd.hdtc.hrbm.common.constant.SharedTaskPoolConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

public class SharedTaskPoolDomainServiceImpl implements SharedTaskPoolDomainService {
    @Override
    public DynamicObject queryTaskPoolById(Object pkId) {
        return CommonEntityServiceFactory.getEntityService(SharedTaskPoolConstants.SHARED_TASK_POOL_ENTITY).queryOne("", pkId);
    }

    @Override
    public Map<String, String> jsonStr2Map(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        if (json == null || json.trim().isEmpty()) {
            return map;
        }
        JSONObject obj = JSONObject.parseObject(json, com.alibaba.fastjson.parser.Feature.OrderedField);
        obj.forEach((k, v) -> map.put(k, v == null ? null : v.toString()));
        return map;
    }
}

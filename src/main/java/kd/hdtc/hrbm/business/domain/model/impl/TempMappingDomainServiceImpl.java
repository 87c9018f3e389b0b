/* Template mappings, read through their entity service; rules are compared as JSON maps. */
package kd.hdtc.hrbm.business.domain.model.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.ITempMappingDomainService;
import kd.hdtc.hrbm.business.domain.model.entity.ITempMappingEntityService;
import kd.hdtc.hrbm.common.constant.TempMappingConstants;

public class TempMappingDomainServiceImpl implements ITempMappingDomainService {
    /**
     * Fields every query here reads. dentityid is the value getBaseDataPlatTemplateIdById returns.
     */
    private static final String FIELDS = "id,number,name,mappingrule,dentityid";

    private final ITempMappingEntityService tempMappingEntityService = ServiceFactory.getService(ITempMappingEntityService.class);

    @Override
    public String generateRuleStr(String infoType, String mulLine) {
        // The LinkedHashMap keeps infotype before mulline. For example, ("1","0") gives
        // {"infotype":"1","mulline":"0"}.
        Map<String, Object> rule = new LinkedHashMap<>(2);
        rule.put("infotype", infoType);
        rule.put("mulline", mulLine);
        return JSON.toJSONString(rule);
    }

    @Override
    public DynamicObject getTempMappingByRule(String ruleStr) {
        // Parses the rule once and compares it as a JSON object with each stored rule, so stored
        // key order and spacing do not matter, but "1" and 1 differ. Every mapping with a rule is
        // loaded, and the first equal one is returned.
        JSONObject rule = JSON.parseObject(ruleStr);
        for (DynamicObject mapping : tempMappingEntityService.query(FIELDS, new QFilter[] {new QFilter("mappingrule", "is not null", null)})) {
            if (rule.equals(JSON.parseObject(mapping.getString("mappingrule")))) {
                return mapping;
            }
        }
        return null;
    }

    @Override
    public List<DynamicObject> getTemplateByMappingRule(String ruleKey) {
        // A text match on the stored rule for the key wrapped in double quotes. It hits that key,
        // or a string value equal to it, anywhere in the JSON.
        QFilter filter = new QFilter("mappingrule", "like", "%\"" + ruleKey + "\"%");
        return new ArrayList<>(Arrays.asList(tempMappingEntityService.query(FIELDS, new QFilter[] {filter})));
    }

    @Override
    public String getBaseDataPlatTemplateIdById(Boolean controlEntity) {
        // TRUE picks the organisation-controlled template; null or FALSE picks the plain one. A
        // missing row gives null.
        Long id = Boolean.TRUE.equals(controlEntity) ? TempMappingConstants.ORG_BASEDATA_TEMPLATE_ID : TempMappingConstants.BASEDATA_TEMPLATE_ID;
        DynamicObject mapping = tempMappingEntityService.queryOne(FIELDS, id);
        return mapping == null ? null : mapping.getString("dentityid");
    }

    @Override
    public DynamicObject getTempMapping(String entityNumber, boolean mulLine) {
        // Only three person entities map to info types 1, 2 and 3, and any other number returns
        // null without a query. For example, hrpi_employee with mulLine true looks up infotype 2,
        // mulline 1.
        String infoType = "hrpi_person".equals(entityNumber) ? "1" : "hrpi_employee".equals(entityNumber) ? "2"
            : "hrpi_depemp".equals(entityNumber) ? "3" : null;
        return infoType == null ? null : getTempMappingByRule(generateRuleStr(infoType, mulLine ? "1" : "0"));
    }
}

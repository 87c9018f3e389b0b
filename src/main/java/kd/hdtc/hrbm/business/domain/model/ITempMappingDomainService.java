/* Template mappings (hrbm_tempmapping): the template that a mapping rule picks. */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public interface ITempMappingDomainService {
    /** The mapping rule (JSON) of an information type and a multi-line flag. */
    String generateRuleStr(String infoType, String mulLine);

    /** The mapping whose rule holds the same keys and values as that rule, or null. */
    DynamicObject getTempMappingByRule(String ruleStr);

    /** The mappings whose rule names that key. */
    List<DynamicObject> getTemplateByMappingRule(String ruleKey);

    /** The platform template entity (dentityid) of the organisation-controlled or the plain base data mapping. */
    String getBaseDataPlatTemplateIdById(Boolean controlEntity);

    /** The mapping of an information set under that person entity (info type by its number), or null. */
    DynamicObject getTempMapping(String entityNumber, boolean mulLine);
}

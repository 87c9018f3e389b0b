/* Replacement for a sibling product's business-application service. */
package kd.hdtc.hrdbs.business.application.external;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizAppDomainService {
    /** The business-application rows with those numbers, keyed by number. */
    Map<String, DynamicObject> queryBizAppByBizAppNumberList(List<String> numbers);
}

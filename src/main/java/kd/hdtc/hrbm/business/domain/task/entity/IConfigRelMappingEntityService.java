/* Mappings of extension cases to configuration items (entry rows with configitem). */
package kd.hdtc.hrbm.business.domain.task.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;

public interface IConfigRelMappingEntityService extends IBaseEntityService {

    DynamicObject[] queryMappingsByExtCase(List<Object> extCaseIds);
}

/* Replacement for a sibling product's service that generates entity metadata at run time. */
package kd.hdtc.hrdbs.business.application.service.metadata;

import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;

public interface IDynamicMetadataApplicationService {
    MetadataGenResult generate(MetadataGenParam param);
}

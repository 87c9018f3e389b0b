/* Clouds of the business-model tree. */
package kd.hdtc.hrbm.business.domain.model.impl;

import kd.hdtc.hrbm.business.domain.model.ICloudDomainService;

public class CloudDomainServiceImpl implements ICloudDomainService {
}

/* Clouds of the business-model tree. */
package kd.hdtc.hrbm.business.domain.model;

public interface ICloudDomainService {
}

/* Template (file) packages of business models. */
package kd.hdtc.hrbm.business.domain.file;

public interface IFilePackageDomainService {
}

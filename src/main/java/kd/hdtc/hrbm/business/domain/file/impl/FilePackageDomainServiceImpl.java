/* Template (file) packages of business models. */
package kd.hdtc.hrbm.business.domain.file.impl;

import kd.hdtc.hrbm.business.domain.file.IFilePackageDomainService;

public class FilePackageDomainServiceImpl implements IFilePackageDomainService {
}

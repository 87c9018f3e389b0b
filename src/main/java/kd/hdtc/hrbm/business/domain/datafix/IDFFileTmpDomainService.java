/* The file stored for a data-fix batch. */
package kd.hdtc.hrbm.business.domain.datafix;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDFFileTmpDomainService {

    /** The file record of the batch (with fattachmentname), or null. */
    DynamicObject getFileInfoByByBatchNumber(String batchNumber);

    /** The download URL of the batch's file, or null. */
    String getFileUrlByByBatchNumber(String batchNumber);
}

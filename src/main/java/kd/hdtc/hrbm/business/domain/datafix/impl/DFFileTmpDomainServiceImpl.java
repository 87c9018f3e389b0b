/* The file stored for a data-fix batch: one record per batch number with its name and URL. */
package kd.hdtc.hrbm.business.domain.datafix.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.domain.datafix.IDFFileTmpDomainService;
import kd.hdtc.hrbm.common.constant.datafix.DataFixConstants;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;

/**
 * Each batch number is expected to map to one temporary file record, and nothing here keeps any
 * other state.
 */
public class DFFileTmpDomainServiceImpl implements IDFFileTmpDomainService {

    @Override
    public DynamicObject getFileInfoByByBatchNumber(String batchNumber) {
        // Only the four listed fields are loaded, so any other property of the returned record is
        // unset.
        DynamicObject[] files = CommonEntityServiceFactory.getEntityService(DataFixConstants.DF_FILE_TMP_ENTITY)
            .query("id,batchnumber,fattachmentname,url", new QFilter[]{new QFilter("batchnumber", "=", batchNumber)});
        // If several records share the batch number, whichever the query returns first wins; no
        // match gives null.
        return files.length == 0 ? null : files[0];
    }

    @Override
    public String getFileUrlByByBatchNumber(String batchNumber) {
        DynamicObject file = getFileInfoByByBatchNumber(batchNumber);
        // Null covers both a missing record and a record without a URL, so callers cannot tell the
        // two apart.
        return file == null ? null : file.getString("url");
    }
}

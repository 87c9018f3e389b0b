/* Builds the data package of a data-upgrade record: frozen on the record for publishing, or exported as a file. */
package kd.hdtc.hrbm.business.domain.dataupgrade.export;

import kd.bos.form.IFormView;

public interface IDataUpgradeExportDomainService {

    /** Builds the package and keeps it on the record, so that what is published is what was built. */
    void exportDataForPublish(Long dataUpgradeId, IFormView view);

    /** Builds the package, writes it to a file and hands the file to the view as a download. */
    void exportData(Long dataUpgradeId, IFormView view);
}

/* Business-model records of publish records, and the delivery (CICD) package built from them. */
package kd.hdtc.hrbm.business.domain.model;

import java.util.List;

import kd.bos.form.IFormView;

public interface IBizModelRecordDomainService {

    /** The ids of the logic-entity records carried by these publish records. */
    List<Object> getBizModelRecordIdsByIds(List<Object> publishIds);

    /** Builds the package file of these records and hands it to the view; false when there is nothing to package. */
    boolean downloadRecordByIds(List<Object> recordIds, IFormView view);
}

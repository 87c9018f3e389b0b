/* Work-time formula configuration: which person properties the work-time formulas may retrieve. */
package kd.hdtc.hrbm.business.domain.extcase.wtc;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IWtcFormulaConfigDomainService {
    /** Whether retrieval is switched on (base config WTC_RETRIEVAL_OPEN = "1"). */
    boolean isRetrievalOpen();

    /** Whether a retrieval item still uses the configuration of that number. */
    boolean validateItemExist(String number);

    /** Deletes the stored configuration row; 0 (a row never saved) deletes nothing. */
    void deleteEntryRowEntity(long id);

    /** Saves the grid rows not yet in effect (cusstatus other than "1"), gives each row its stored id, returns the stored rows. */
    List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection entries);

    /** Puts the saved rows into effect; an empty result is success, otherwise the reasons. */
    String syncToWtcFormulaConfig(List<DynamicObject> savedList, DynamicObjectCollection entries);

    /** The stored configurations by number: all of them, or with FALSE only those in effect. */
    DynamicObject[] getWtcFormulaConfigDataArr(Boolean all);

    /** Reads the retrieval groups into the shared cache; false when there are none. */
    boolean getAndRefreshRetrievalGroup();

    /** Reads the retrieval rules into the shared cache; false when there are none. */
    boolean getAndRefreshRetrievalRule();
}

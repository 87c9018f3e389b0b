/* Stand-in for the host platform's data model interface: only the members the code calls. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {
    DynamicObject getDataEntity();

    DynamicObject getDataEntity(boolean includeEntry);

    MainEntityType getDataEntityType();

    IDataEntityProperty getProperty(String key);

    Object getValue(String key);

    Object getValue(String key, int row);

    void setValue(String key, Object value);

    void setValue(String key, Object value, int row);

    void initValue(String key, Object value, int row);

    void initValue(String key, Object value);

    void moveEntryRowUp(String key, int row);

    void moveEntryRowDown(String key, int row);

    void beginInit();

    void endInit();

    boolean isDataChanged();

    boolean getDataChanged();

    void setDataChanged(boolean changed);

    void createNewData();

    DynamicObjectCollection getEntryEntity(String key);

    DynamicObject getEntryRowEntity(String key, int row);

    int getEntryRowCount(String key);

    int createNewEntryRow(String key);

    int[] batchCreateNewEntryRow(String key, int count);

    void batchCreateNewEntryRow(String key, TableValueSetter values);

    void deleteEntryRow(String key, int row);

    void deleteEntryRows(String key, int[] rows);

    void deleteEntryData(String key);

    int getEntryCurrentRowIndex(String key);

    void setEntryCurrentRowIndex(String key, int row);

    void updateEntryCache(DynamicObjectCollection rows);

    String getChangeDesc();
}

/*
 * Work-time formula configuration over hrbm_wtcfmlconfig (number, prop, alias, wtcfmlgroup,
 * wtcfmlrule, cusstatus "1" = in effect), the retrieval groups and rules it refers to, and the
 * retrieval items (hrbm_wtcretrievalitem, number) that use a configuration.
 */
package kd.hdtc.hrbm.business.domain.extcase.wtc.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.baseconfig.IBaseConfigDomainService;
import kd.hdtc.hrbm.business.domain.extcase.wtc.IWtcFormulaConfigDomainService;
import kd.hdtc.hrdbs.business.entity.CommonEntityServiceFactory;
import kd.hdtc.hrdbs.business.entity.IBaseEntityService;
import kd.hr.hbp.common.cache.HRAppCache;

/**
 * The rows' cusstatus goes through two steps: a save leaves it at "0", and only a later successful
 * sync sets it to "1".
 */
public class WtcFormulaConfigDomainServiceImpl implements IWtcFormulaConfigDomainService {
    private static final String CONFIG_ENTITY = "hrbm_wtcfmlconfig";
    private static final String GROUP_ENTITY = "hrbm_wtcfmlgroup";
    private static final String RULE_ENTITY = "hrbm_wtcfmlrule";
    private static final String ITEM_ENTITY = "hrbm_wtcretrievalitem";
    /**
     * Cache region where refresh stores the list of numbers, keyed by the entity name.
     */
    private static final String CACHE_REGION = "hrbm:RetrievalData";

    /**
     * Shared by the save, the sync and the query of configurations.
     */
    private final IBaseEntityService configService = CommonEntityServiceFactory.getEntityService(CONFIG_ENTITY);

    @Override
    public boolean isRetrievalOpen() {
        // Only the exact value "1" counts as open; null or any other value means closed.
        return "1".equals(ServiceFactory.getService(IBaseConfigDomainService.class).getValueByKey("WTC_RETRIEVAL_OPEN"));
    }

    @Override
    public boolean validateItemExist(String number) {
        // Any item with exactly that number counts as a use.
        return CommonEntityServiceFactory.getEntityService(ITEM_ENTITY).count(new QFilter[]{new QFilter("number", "=", number)}) > 0;
    }

    @Override
    public void deleteEntryRowEntity(long id) {
        if (id != 0L) {
            kd.bos.servicehelper.operation.DeleteServiceHelper.delete(CONFIG_ENTITY, new Object[]{id});
        }
    }

    @Override
    public List<DynamicObject> saveWtcFormulaConfigData(DynamicObjectCollection entries) {
        List<DynamicObject> saved = new ArrayList<>();
        for (DynamicObject row : entries) {
            // Rows already in effect are not saved again, and their ids in the grid are left as
            // they are.
            if ("1".equals(row.getString("cusstatus"))) {
                continue;
            }
            // A row id of 0 means the row was never saved. A stored id with no matching row also
            // leads to a new object, so that row is saved under a new id.
            DynamicObject config = row.getLong("id") == 0L ? null : configService.queryOne("id", row.getLong("id"));
            if (config == null) {
                config = kd.bos.servicehelper.BusinessDataServiceHelper.newDynamicObject(CONFIG_ENTITY);
            }
            DynamicObject prop = row.getDynamicObject("prop");
            String number = row.getString("number");
            // An empty number falls back to the property's number. For example, a blank number
            // with a property numbered "age" stores "age"; with no property either, it stores
            // null.
            config.set("number", number == null || number.isEmpty() ? (prop == null ? null : prop.getString("number")) : number);
            config.set("prop", prop);
            config.set("alias", row.getString("alias"));
            config.set("wtcfmlgroup", row.getDynamicObject("wtcfmlgroup"));
            config.set("wtcfmlrule", row.getDynamicObject("wtcfmlrule"));
            // A saved row is marked not in effect until syncToWtcFormulaConfig succeeds.
            config.set("cusstatus", "0");
            configService.save(config);
            // The stored primary key is written back into the grid row, so the next save updates
            // that row instead of creating another.
            row.set("id", config.getPkValue());
            saved.add(config);
        }
        return saved;
    }

    @Override
    public String syncToWtcFormulaConfig(List<DynamicObject> savedList, DynamicObjectCollection entries) {
        List<String> errors = new ArrayList<>();
        // Every row is checked before any is changed, with one message per incomplete row. If any
        // row fails, none is put into effect.
        for (DynamicObject config : savedList) {
            if (config.getDynamicObject("prop") == null || config.getDynamicObject("wtcfmlgroup") == null
                    || config.getDynamicObject("wtcfmlrule") == null) {
                errors.add(ResManager.loadKDString("配置【{0}】缺少属性、取数分组或取数规则。", "WtcFormulaConfigDomainServiceImpl_0",
                        "hdtc-hrbm-business", config.getString("number")));
            }
        }
        if (!errors.isEmpty()) {
            // Messages are joined by newlines, so two incomplete rows give two lines.
            return String.join("\n", errors);
        }
        // Reached only when every row passed. Each row is then set to "1" and saved one at a time.
        for (DynamicObject config : savedList) {
            config.set("cusstatus", "1");
            configService.save(config);
        }
        return "";
    }

    @Override
    public DynamicObject[] getWtcFormulaConfigDataArr(Boolean all) {
        // Only Boolean.TRUE returns every row; FALSE and null both limit the result to rows in
        // effect.
        QFilter[] filters = Boolean.TRUE.equals(all) ? null : new QFilter[]{new QFilter("cusstatus", "=", "1")};
        return configService.query("id,number,prop,alias,wtcfmlgroup,wtcfmlrule,cusstatus", filters, "number");
    }

    @Override
    public boolean getAndRefreshRetrievalGroup() {
        return refresh(GROUP_ENTITY);
    }

    @Override
    public boolean getAndRefreshRetrievalRule() {
        return refresh(RULE_ENTITY);
    }

    private static boolean refresh(String entity) {
        // Reads every row of the entity, with no filter.
        DynamicObject[] rows = CommonEntityServiceFactory.getEntityService(entity).query("id,number,name", (QFilter[]) null);
        List<String> numbers = new ArrayList<>();
        for (DynamicObject row : rows) {
            numbers.add(row.getString("number"));
        }
        // The cached list is replaced even when it is empty, so an empty table clears numbers
        // cached earlier.
        HRAppCache.get(CACHE_REGION).put(entity, numbers);
        // True only when at least one row was read.
        return !numbers.isEmpty();
    }
}

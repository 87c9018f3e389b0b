/*
 * Side-panel version of the page configuration. It reuses the parent's toolbar handling, row
 * moving and save, but fills the grid from hsbs_relatepanelset and its own business-object map,
 * and returns that entity key from configEntityKey(). Its grid fill also differs: it queries only
 * rows with status "C", lists disabled rows with ishide set, and skips the panel-key check.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity.swc;

import com.google.common.collect.ImmutableMap;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * <p>
 * 侧面板配置
 * </p>
 */
public class FileSideConfPlugin extends FilePageConfPlugin {

    /**
     * 配置实体
     */
    private static final String CONFIG_ENTITY_KEY = "hsbs_relatepanelset";

    /**
     * 人员薪资档案的业务对象号码与侧面板实体 {@code pageinfo} 属性之间的映射
     */
    private static final Map<String, String> PAGE_INFO_OF_BIZ_OBJ = ImmutableMap.<String, String>builder()
            // 人员薪资档案
            .put("hsas_salaryfile", "hsas_empfilerelateinfo")
            .put("hcdm_adjfileinfo", "hcdm_adjfilerelinfo").build();

    /**
     * 根据打开参数中的逻辑实体号码构造分录数据
     * <p>
     * 注意区分业务对象本身的号码与配置实体的号码
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        String logicEntityNumber = (String) parameter.getCustomParam("number");

        // 获取业务对象号码
        DynamicObject logicEntity = new HRBaseServiceHelper("hrbm_logicentity").queryOriginalOne("id,bizobj.number",
                new QFilter("number", "=", logicEntityNumber).toArray());
        if(logicEntity == null){
            return;
        }
        String bizObjNumber = logicEntity.getString("bizobj.number");
        if(StringUtils.isEmpty(bizObjNumber)){
            bizObjNumber = logicEntityNumber;
        }

        // This class's private map hides the parent's, so the salary file resolves to
        // hsas_empfilerelateinfo here instead of hsas_salaryfile.
        String pageInfo = PAGE_INFO_OF_BIZ_OBJ.get(bizObjNumber);
        if(pageInfo == null){
            return;
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(CONFIG_ENTITY_KEY);

        // 查询该业务对象对应的页面配置信息
        QFilter qFilter = new QFilter(PROP_ENTITY_TYPE_RELATE_PAGE_INFO, "=", pageInfo);
        // Only config rows whose status is "C" are loaded.
        qFilter.and(new QFilter("status", "=", "C"));
        DynamicObject[] query = serviceHelper.query("id,number,name,index,pageinfo,pagetype,issyspreset,enable", new QFilter[]{qFilter}, "index");
        if(!ArrayUtils.isEmpty(query)){
            DynamicObjectCollection propEntry = this.getModel()
                    .getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");

            for(DynamicObject object : query){
                // Unlike the parent, every returned row is added, including disabled ones.
                DynamicObject propDyc = propEntry.addNew();
                propDyc.set("pagesetid", object.getLong("id"));
                propDyc.set("number", object.getString("number"));
                propDyc.set("name", object.getString("name"));
                propDyc.set("pagetype", object.getString("pagetype"));
                propDyc.set("issyspreset", object.getString("issyspreset"));
                propDyc.set("index", object.getInt("index"));
                // Any enable value other than "1" becomes ishide true, and saveAndEffect sends
                // this flag back for the row.
                propDyc.set("ishide", !"1".equals(object.getString("enable")));
            }
        }
    }

    @Override
    protected String configEntityKey() {
        // saveAndEffect in the parent calls this, so saves go to the side-panel config entity.
        return CONFIG_ENTITY_KEY;
    }
}

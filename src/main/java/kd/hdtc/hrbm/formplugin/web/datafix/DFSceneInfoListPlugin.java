/*
 * Lists data-repair scenes and opens the scene edit form in a new main tab. The form opens empty
 * for the add operation, or bound to a scene when its number link is clicked. Both paths go
 * through showForm, and both callers here pass a logic entity id of "0" together with the entity
 * number and the scene id.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseList;

/**
 * @description 数据修复场景列表插件
 */
public class DFSceneInfoListPlugin extends HDTCDataBaseList {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        FormOperate formOperate = (FormOperate)beforeDoOperationEventArgs.getSource();
        String operateKey = formOperate.getOperateKey();
        // Add opens the edit form with an empty entity number and scene id 0, so the field list
        // stays empty until an entity is chosen there.
        if("add".equals(operateKey)){
            showForm(String.valueOf(0L), "",0L);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Replaces the default open behaviour for the number column only; other links keep theirs.
        if(StringUtils.equals("number",args.getHyperLinkClickEvent().getFieldName())){
            args.setCancel(true);
            BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
            //获取当前行
            ListSelectedRow currentRow = billListHyperLinkClickEvent.getCurrentRow();
            Object id = currentRow.getPrimaryKeyValue();
            // 获取 BillList 对象
            BillList source = (BillList)args.getHyperLinkClickEvent().getSource();
            // Reads the clicked scene's entity number by its primary key, so the edit form can
            // load that entity's fields.
            DynamicObject scene = QueryServiceHelper.queryOne(source.getEntityId(),
                    "number,entity.id, entity.number",
                    QFilter.of("id = ?", id).toArray());
            // The id of "0" makes the edit form's entity picker exclude the plain logic entity
            // numbers.
            showForm(String.valueOf(0L), scene.getString("entity.number"),Long.valueOf(id.toString()));
        }
    }

    /**
     * Passes all three parameters as strings, matching how the edit plugin reads logicentityid
     * with Long.valueOf and logicentitynumber as a String.
     */
    public void showForm(String logicEntityId, String logicEntityNumber,Long dFSceneInfoId){
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hrbm_dfsceneinfomg");
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setCustomParam("logicentityid",logicEntityId);
        formShowParameter.setCustomParam("logicentitynumber",logicEntityNumber);
        formShowParameter.setCustomParam("dfsceneinfoid",String.valueOf(dFSceneInfoId));
        getView().showForm(formShowParameter);
    }
}

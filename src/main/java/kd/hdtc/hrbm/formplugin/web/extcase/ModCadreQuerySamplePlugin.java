/*
 * Sets up the step navigator of a cadre appointment history query sample form. After data binding,
 * it fills the anchor control with four localized step captions, each pointing at a flex panel
 * from flex_step1 to flex_step4, and turns on highlighting.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * <p><strong>描述：</strong>
 * 干部任免履历查询样例表单插件
 * </p>
 */

public class ModCadreQuerySamplePlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject e) {
       super.afterBindData(e);
       anchorControlHandle();
    }
    
    /**
     * @description: 初始化锚点控件
     */
    private void anchorControlHandle() {
        // The control key "anchorcontrolap" must match the anchor control on the form layout, or
        // the cast and later calls fail.
        AnchorControl anchorControl = this.getControl("anchorcontrolap");
        // Ten is only the starting capacity; exactly four items are added.
        List<AnchorItems> anchorItemList = new ArrayList<>(10);
        // 步骤1
        AnchorItems firstStep = new AnchorItems();
        // Each target is the key of the flex panel that the step jumps to, so these keys must
        // exist on the form.
        firstStep.setTarget("flex_step1");
        firstStep.setCaption(ResManager.loadKDString("① 获取干部花名册数据", "ModCadreQuerySamplePlugin_0",
                "hdtc-hrbm-formplugin", new Object[]{}));
        anchorItemList.add(firstStep);
        // 步骤2
        AnchorItems secondStep = new AnchorItems();
        secondStep.setTarget("flex_step2");
        secondStep.setCaption(ResManager.loadKDString("② 获取目标实体", "ModCadreQuerySamplePlugin_1",
                "hdtc-hrbm-formplugin", new Object[]{}));
        anchorItemList.add(secondStep);
        // 步骤3
        AnchorItems thirdStep = new AnchorItems();
        thirdStep.setTarget("flex_step3");
        thirdStep.setCaption(ResManager.loadKDString("③ 配置实体关联条件", "ModCadreQuerySamplePlugin_2",
                "hdtc-hrbm-formplugin", new Object[]{}));
        anchorItemList.add(thirdStep);
        // 步骤4
        AnchorItems fourStep = new AnchorItems();
        fourStep.setTarget("flex_step4");
        fourStep.setCaption(ResManager.loadKDString("④ 完成配置", "ModCadreQuerySamplePlugin_3",
                "hdtc-hrbm-formplugin", new Object[]{}));
        anchorItemList.add(fourStep);

        // Items are passed in list order, which matches the ①–④ numbering in the captions.
        anchorControl.addItems(anchorItemList);
        // Highlighting is turned on only after the items have been added.
        anchorControl.setHighlight(true);
    }
}

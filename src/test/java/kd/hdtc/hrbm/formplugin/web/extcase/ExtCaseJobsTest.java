/*
 * Exercises the business-model tree page and the extension-case screens reached from its scene
 * cards, with isvdev set as the current developer. Focusing a tree node renders that node's cards
 * into custom controls. Clicking a card either refuses, opens a strategy form, or opens a
 * selection dialog whose OK leads to the recommended-configuration tab page for the matched
 * extension case. That tab page opens per-function pages, and the remaining tests open those
 * configuration forms directly to check their guards, loading, saving and deletion.
 */
package kd.hdtc.hrbm.formplugin.web.extcase;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Runner;
import host.Store;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.hdtc.hrbm.common.exception.HRBMBizException;

/** The tree page's scene cards, the card jumps and the extension-case screens, run through the runner. */
class ExtCaseJobsTest {

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/extcase/extcase.json");
        // Runner.exec runs one command without collecting its output. Setting isvdev as developer
        // is what the new-entity number prefix and the developer-based case matching below rely
        // on.
        Runner.exec("setting isv isvdev");
    }

    /**
     * Page id of the open form with the given id, used to compare the tab page's cached selection
     * with a child page.
     */
    private static String page(String formId) {
        return Host.find(formId).getPageId();
    }

    @Test
    void treePageRendersCardsOfFocusedNodeAndChecksDataUpgrade() throws Exception {
        // With the upgrade lock held, opening the tree page renders the model cards and also opens
        // the tips modal with status 1.
        String out = run("lock hdtc_hrbm_process_data_upgrade", "open hrbm_bmmanagement");
        assertTrue(out.contains("modelcustomcontrolap data {\"random\""), out);
        assertTrue(out.contains("\"showData\":[{\"id\":\"900102\",\"name\":\"云模型概览\""), out);
        assertTrue(out.contains("[hrbm_dataupgradetips] open Modal from hrbm_bmmanagement params {executeStatus=1}"), out);
        // Node root.1.10.100 puts card 900101 ahead of 900011 in the view group, and cards 900013
        // and 900104 are absent.
        out = run("view hrbm_bmmanagement", "node root.1.10.100");
        // the view group is the only one with a coin type; the "_new" card is dropped while the switch is off
        assertTrue(out.contains("viewcustomcontrolap data {\"coinType\":\"entity\""), out);
        assertTrue(out.contains("{\"id\":\"900101\",\"name\":\"新增附表\",\"number\":\"CARD_ATTACH\"},{\"id\":\"900011\""), out);
        assertFalse(out.contains("900013") || out.contains("900104"), out);
        // A dev-config row with the new-file switch set to 1 makes the refocused node show 900013
        // instead of 900011.
        Store.save(Json.toObject(com.alibaba.fastjson.JSON.parseObject("{\"id\":6201,\"businesskey\":\"hpfs_switch_new_file\",\"businessvalue\":\"1\"}"),
                host.Meta.entityType("hpfs_devconfig")));
        out = run("node root.1.10.100");
        assertTrue(out.contains("900013") && !out.contains("\"900011\""), out);
        // Child node 1001 renders function cards, while 1002 has none and gets an empty showData.
        assertTrue(run("node root.1.10.100.1001").contains("funccustomcontrolap data {\"random\"") );
        assertTrue(run("node root.1.10.100.1002").contains("\"showData\":[],\"contentId\":\"funccustomcontrolap\""));
    }

    @Test
    void cardClickOpensTheStrategysFormOrRefuses() throws Exception {
        run("open hrbm_bmmanagement", "node root.1.10.100");
        // Card 900020, passed as a number, is refused as not yet available.
        String out = run("custom funccustomcontrolap clickCardHandle {\"id\":900020}");
        assertTrue(out.contains("error: 此功能暂未开放，敬请期待。"), out);
        // Card 900101 opens the logic-entity selection modal with the node as business object and
        // model type 4.
        out = run("custom viewcustomcontrolap clickCardHandle {\"id\":\"900101\"}");
        assertTrue(out.contains("[hrbm_selectlogicentity] open Modal from hrbm_bmmanagement params "
                + "{bizobj=100, sceneCardconfigid=900101, bizmodel=100, bizmodeltype=4}"), out);
        run("close");
        // Card 900022 opens the activity selection modal.
        out = run("custom funccustomcontrolap clickCardHandle {\"id\":\"900022\"}");
        assertTrue(out.contains("[hrbm_select_activitylc] open Modal from hrbm_bmmanagement"), out);
        run("close");
        // A card carrying a template and an extension case key opens the display page in a tab
        // with all of them as parameters.
        out = run("custom funccustomcontrolap clickCardHandle {\"id\":\"2073935014181182464\"}");
        assertTrue(out.contains("[hrbm_logicentity_display] open MainNewTabPage from hrbm_bmmanagement params {curnodeid=100, opentype=bizmode, "
                + "template=2073930363746622464, sceneCardconfigid=2073935014181182464, logicentity_extCaseKey=2073934647691286528, "
                + "bizmodel=100, bizmodeltype=4}"), out);
        // the display page is the logic-entity page: a new entity of the current developer on the node's business object
        assertEquals("isvdev_", Host.current().getModel().getValue("number"));
        // bizobj is preset to business object 100.
        assertEquals(100L, ((DynamicObject) Host.current().getModel().getValue("bizobj")).getPkValue());
        // Card 42 leads to no tab page.
        run("close", "custom funccustomcontrolap clickCardHandle {\"id\":\"42\"}");
        assertEquals(null, Host.find("hrbm_allextcaseop"));
        // a normal card whose form returns without an extension case is stopped by the validation
        out = run("custom relmodelcustomcontrolap clickCardHandle {\"id\":\"900105\"}", "set mainentity 1001", "click btnok");
        assertTrue(out.contains("error: 未匹配到可用的扩展案例，请联系管理员。"), out);
        assertNull(Host.find("hrbm_allextcaseop"));
        // the new-hire card does not validate: it goes on to the tab page (which has no functions for it)
        out = run("custom modelcustomcontrolap clickCardHandle {\"id\":\"900016\"}", "set mainentity 1001", "click btnok");
        assertTrue(out.contains("[hrbm_allextcaseop] open cancelled"), out);
        // With this permission turned off, a card click throws a business exception with the
        // no-permission message instead of printing an error.
        run("setting perm.hrbm_bmmanagement.4715a0df000000ac false");
        HRBMBizException denied = assertThrows(HRBMBizException.class,
                () -> Runner.exec("custom viewcustomcontrolap clickCardHandle {\"id\":\"900101\"}"));
        assertEquals("您没有业务模型管理的修改权限。", denied.getMessage());
    }

    @Test
    void closedCardFormOpensRecommendedTabPageWithMatchedExtCase() throws Exception {
        // Choosing entity 1002 in the dialog and pressing OK closes it and opens the tab page.
        String out = run("open hrbm_bmmanagement", "node root.1.10.100",
                "custom viewcustomcontrolap clickCardHandle {\"id\":\"900101\"}", "set mainentity 1002", "click btnok");
        // three cases; the other developer's entity keeps two, and the management row picks 800033
        assertTrue(out.contains("[hrbm_allextcaseop] open MainNewTabPage from hrbm_bmmanagement params {mainCardId=900101, "
                + "bizmodeltype=5, bizmodel=1002, op_result=操作成功，可继续完成以下系统推荐配置。, logicentity_extCaseKey=800033, "
                + "sceneCardconfigid=900101, logicntityid=1002}"), out);
        // The caption is the entity name followed by the recommended-configuration title.
        assertTrue(out.contains("caption \"人员附表-系统推荐配置功能\""), out);
        // the function whose related card is the clicked one becomes the active tab
        FormView tabPage = Host.find("hrbm_allextcaseop");
        // The active tab is read from the page cache key, which must equal the property list's
        // page id.
        assertEquals(page("hrbm_prop list"), tabPage.getPageCache().get("bizModelCurrentSelectTabPageId"));
        // The activity tab is a bill view of activity 7001 opened under app hrcs.
        BillShowParameter activity = (BillShowParameter) Host.find("hrcs_activityview").getFormShowParameter();
        assertEquals(7001L, activity.getPkId());
        assertEquals("hrcs", activity.getAppId());
    }

    @Test
    void tabPageGuardsLabelsTabsAndBanner() throws Exception {
        // The tab page refuses to open without a bizmodel, for model 9999, for entity 1003, and
        // for card 900016 on entity 1001.
        assertTrue(run("open hrbm_allextcaseop mainCardId='900101' bizmodeltype='5'").contains("open cancelled"));
        assertTrue(run("open hrbm_allextcaseop mainCardId='900101' bizmodeltype='5' bizmodel='9999'").contains("open cancelled"));
        assertTrue(run("open hrbm_allextcaseop mainCardId='900101' bizmodeltype='5' bizmodel='1003'").contains("open cancelled"));
        assertTrue(run("open hrbm_allextcaseop mainCardId='900016' bizmodeltype='5' bizmodel='1001'").contains("open cancelled"));
        // The banner shows op_result, and the props label lists the entity's fields. The
        // attached-table, property and activity tabs open with their parameters, the formula tab
        // does not, and the attached-table tab is activated.
        String out = run("open hrbm_allextcaseop mainCardId='900101' bizmodeltype='5' bizmodel='1001' op_result=成功");
        assertTrue(out.contains("label successinfo: 成功\n  [hrbm_allextcaseop] show successinfoap"), out);
        assertTrue(out.contains("label props: 昵称,ID,性别,密级"), out);
        assertTrue(out.contains("[hrbm_personbrdinfo] open \"附表显示配置\" NewTabPage from hrbm_allextcaseop params {plugin=, "
                + "sceneCardconfigid=900101, bizmodeltype=5, bizmodel=1001, id=1001, number=hrpi_pernontsprop"), out);
        assertTrue(out.contains("[hrbm_prop list] open \"属性列表\" NewTabPage from hrbm_allextcaseop params {plugin=null, lookup=1, "
                + "opentype=list, relModelCardIdList=[900016]"), out);
        assertTrue(out.contains("[hrcs_activityview] open \"流程活动\""), out);
        assertFalse(out.contains("hrbm_wtcformulaconfig"), out);
        assertTrue(out.contains("[hrbm_personbrdinfo] activated"), out);
        run("view hrbm_allextcaseop");
        // Switching to the property tab shows its description and restyles the tab control.
        out = run("tab " + page("hrbm_prop list"));
        assertTrue(out.contains("label funcdesc: 功能说明：查看实体的属性"), out);
        assertTrue(out.contains("show funcdesc") && out.contains("control tabap meta {customeStyles="), out);
        assertTrue(run("click closesuccess").contains("hide successinfoap"));
    }

    @Test
    void attachedTableConfigurationLoadsGuardsFiltersAndAsksBeforeClosing() throws Exception {
        // A saved multi-row configuration loads with ismul and showtype disabled and with its two
        // display columns.
        String out = run("open hrbm_personbrdinfo number=hrpi_pernontsprop id=1001", "print ismul showtype showcols");
        assertTrue(out.contains("disable showtype") && out.contains("disable ismul"), out);
        assertTrue(out.contains("ismul = 1\n  showtype = 1\n  showcols = [#5001(hrpi_pernontsprop.nickname), #5004(hrpi_pernontsprop.gender)]"), out);
        // Switching to single-row is refused and the value stays 1.
        out = run("set ismul 0", "print ismul");
        assertTrue(out.contains("tip: 当前附表类型为多行表，不允许调整成单行表。") && out.contains("ismul = 1"), out);
        // The column picker lists three properties, without the secret field and without id 5003.
        out = run("f7 showcols");
        assertTrue(out.contains("list hrbm_prop: 3 rows") && !out.contains("secret") && !out.contains("id=5003"), out);
        // Closing after a change asks whether to leave without saving, and the close waits for the
        // answer; Yes then closes.
        out = run("view hrbm_personbrdinfo", "set showtype 2", "close");
        assertTrue(out.contains("confirm (OKCancel): 检测到您有更改内容，是否不保存直接退出？若不保存，将丢失这些更改。"), out);
        assertTrue(out.contains("buttons {1=直接退出, 3=返回编辑}") && out.contains("close cancelled"), out);
        assertTrue(run("answer Yes").contains("[hrbm_personbrdinfo] closed"));
        // a single-line entity without a saved configuration: the display fields are hidden
        out = run("open hrbm_personbrdinfo number=kdtest_perattach id=1002", "print ismul");
        assertTrue(out.contains("hide showtypeflex, showcols") && out.contains("ismul = 0"), out);
    }

    @Test
    void cadreQuerySampleShowsStepNavigator() throws Exception {
        // The sample page builds a four-step anchor navigator, each step pointing at its flex, and
        // turns highlighting on.
        String out = run("open hrbm_modcadrequerysample");
        assertTrue(out.contains("anchor anchorcontrolap: ① 获取干部花名册数据 -> flex_step1\n"
                + "  [hrbm_modcadrequerysample] anchor anchorcontrolap: ② 获取目标实体 -> flex_step2\n"
                + "  [hrbm_modcadrequerysample] anchor anchorcontrolap: ③ 配置实体关联条件 -> flex_step3\n"
                + "  [hrbm_modcadrequerysample] anchor anchorcontrolap: ④ 完成配置 -> flex_step4\n"
                + "  [hrbm_modcadrequerysample] anchor anchorcontrolap highlight true"), out);
    }

    @Test
    void fileViewTakesEffectWithCaseKeyAndOffersTheViewMenu() throws Exception {
        // Without a bizmodel the file view refuses to open.
        assertTrue(run("open hrbm_mgfileview").contains("[hrbm_mgfileview] open cancelled"));
        // save_effect on model 1002 runs the effect operation and then asks whether to open the
        // view menu.
        String out = run("open hrbm_mgfileview bizmodel=1002", "op save_effect");
        // another developer's configured extension entity takes the standard case
        assertTrue(out.contains("operation effect variables {ishasright=true, logicentity_extCaseKey=800022}"), out);
        assertTrue(out.contains("confirm (OKCancel): 操作提示 (附表已成功添加至档案多视图配置选项中！"), out);
        // Yes opens the management file-view menu in a new tab.
        out = run("answer Yes");
        assertTrue(out.contains("[hrbm_mgviewmenu] open \"管理档案视图\" MainNewTabPage from hrbm_mgfileview params {viewtype=mgfileview}"), out);
        // The person file view on model 1001 takes case 800023.
        out = run("open hrbm_psfileview bizmodel=1001", "op save_effect");
        assertTrue(out.contains("logicentity_extCaseKey=800023"), out);
        // With both app menus deleted, answering Yes reports that the app has no menu configured.
        Store.delete("bos_devportal_appmenu", "2153797886301980672");
        Store.delete("bos_devportal_appmenu", "2153796614924428288");
        assertTrue(run("answer Yes").contains("error: “人员信息”应用下没有配置菜单，请联系管理员添加菜单。"));
    }

    @Test
    void cadreReportGuidesLoadsGuardsAddsDeletesAndSaves() throws Exception {
        // With no report type chosen, both condition panels are hidden and the empty state and
        // tips are shown, and the file type is preset to CADRE.
        String out = run("open hrbm_cadrereport bizmodel=1001", "print cadrefiletype");
        assertTrue(out.contains("hide advconap, advconap1") && out.contains("show nodataflex") && out.contains("show flex_tips"), out);
        assertTrue(out.contains("cadrefiletype = [#1777568566262990848(CADRE)]"), out);
        assertTrue(run("click showguide").contains("[hrbm_modcadrequerysample] open MainNewTabPage from hrbm_cadrereport"));
        // The report-type picker offers a single type.
        out = run("view hrbm_cadrereport", "f7 cadrerepotype");
        assertTrue(out.contains("list hrbm_cadrereporttype: 1 rows") && out.contains("CADRE_REPORT"), out);
        // Choosing a type shows the condition panel and hides the empty state.
        out = run("view hrbm_cadrereport", "set cadrerepotype [2017475105080255488]");
        assertTrue(out.contains("show advconap") && out.contains("hide nodataflex"), out);
        out = run("op cadre_newentry");
        // blacklisted and roster-preset fields are not offered
        assertTrue(out.contains("list hrbm_prop: 3 rows") && !out.contains("secret") && !out.contains("gender"), out);
        // Each picked property is appended as one entry row.
        out = run("select 0 1", "op returndata", "print entryentity");
        assertTrue(out.contains("entryentity = [{seq=1, cadreprop=#5001(hrpi_pernontsprop.nickname)}, {seq=2, cadreprop=#5002"), out);
        // Changing the type while rows exist is refused, and the old type is kept.
        out = run("set cadrerepotype [2017475217982530560]", "print cadrerepotype");
        assertTrue(out.contains("tip: 请先清空属性清单的内容再修改。") && out.contains("cadrerepotype = [#2017475105080255488"), out);
        // Deleting asks first, and the deletion waits for the answer.
        out = run("rowclick entryentity 0", "op cadre_deleteentry");
        assertTrue(out.contains("confirm (OKCancel): 删除后所选属性将不会显示在花名册中，是否删除？") && out.contains("cancelled"), out);
        // Yes removes row 0, and the remaining row is renumbered to seq 1.
        out = run("answer Yes", "print entryentity");
        assertTrue(out.contains("entryentity = [{seq=1, cadreprop=#5002(hrpi_pernontsprop.hobby)}]"), out);
        // For a multi-row form, saving asks the user to continue with the query-condition setup,
        // and Yes opens the dynamic source list.
        out = run("op save_effect");
        assertTrue(out.contains("saved hrbm_cadrereport") && out.contains("operation save variables {ishasright=true}"), out);
        assertTrue(out.contains("表单为多行数据，请根据指引，继续完成配置。 links [查询条件配置示例 (?formId=hrbm_modcadrequerysample)] buttons {1=配置}"), out);
        assertTrue(run("answer Yes").contains("[hrcs_querydynsourcelist list] open MainNewTabPage from hrbm_cadrereport"));
    }

    @Test
    void salaryExtPropConfigurationChecksConfirmsSavesAndReopensTheOne() throws Exception {
        // Entity 1001 does not support extension properties, so save is cancelled with a tip.
        String out = run("open hrbm_swcrelextprop bizmodel=1001", "op save");
        assertTrue(out.contains("tip: 实体【人员非时序】不支持扩展属性应用配置。") && out.contains("operation save cancelled"), out);
        // On model 1004 the property picker offers only the salary-file bonus.
        out = run("open hrbm_swcrelextprop bizmodel=1004", "op newentry", "f7 prop 0");
        assertTrue(out.contains("list hrbm_prop: 1 rows") && out.contains("hsas_salaryfile.bonus"), out);
        run("select 0", "op returndata", "op newentry", "set prop 5102 1", "set datastatus 1 1");
        // Saving effective rows prompts first: Cancel prints nothing, while OK saves with the case
        // key, switches to edit and sets status A.
        out = run("op save");
        assertTrue(out.contains("confirm (OKCancel): 已生效的数据不支持修改和删除，是否继续保存？"), out);
        assertTrue(run("answer Cancel").trim().isEmpty());
        out = run("op save", "answer OK", "print status");
        assertTrue(out.contains("saved hrbm_swcrelextprop") && out.contains("logicentity_extCaseKey=1919692783963319296"), out);
        assertTrue(out.contains("show parameter now EDIT") && out.contains("status = A"), out);
        List<DynamicObject> saved = Store.query("hrbm_swcrelextprop", null, null);
        assertEquals(1, saved.size());
        // Reopening loads that one record. Deleting rows 0 and 1 is refused because effective rows
        // cannot be deleted, and they remain.
        out = run("open hrbm_swcrelextprop bizmodel=1004", "rowclick entryentity 0 1", "op donothing_deleteentry", "print entryentity");
        assertTrue(out.contains("loaded #" + saved.get(0).getPkValue()), out);
        assertTrue(out.contains("error: 已生效的数据不支持删除。") && out.contains("entryentity = [{seq=1, prop=#5102"), out);
    }

    @Test
    void workTimeFormulaConfigurationLoadsSetsAliasSavesDeletesAndRefreshes() throws Exception {
        // Row 0 opens with its fields locked, and saving an empty configuration fails; the
        // retrieval cache flag is set to true.
        String out = run("open hrbm_wtcformulaconfig", "op saveandeffect");
        assertTrue(out.contains("disable prop, alias, wtcfmlgroup, wtcfmlrule, cusstatus in row 0"), out);
        assertTrue(out.contains("error: 可生效配置不能为空。"), out);
        assertEquals(Boolean.TRUE, kd.hr.hbp.common.cache.HRAppCache.get("hrbm:RetrievalData").get("hrbm:RetrievalData_COIN", Boolean.class));
        // Setting property 5004 fills the row's alias with the property's name.
        out = run("op newentry", "set prop 5004 1", "print entryentity");
        assertTrue(out.contains("prop=#5004(hrpi_pernontsprop.gender), alias=性别}"), out);
        // The property picker for row 1 opens the business-model tree, filtered to hrpi_person
        // with all nodes open.
        out = run("f7 prop 1");
        assertTrue(out.contains("biz_obj_filter={\"p\":\"number\",\"c\":\"in\",\"v\":[\"hrpi_person\"]") && out.contains("isOpenAll=true"), out);
        assertEquals("hrbm_bizmodeltreef7", Host.current().getFormShowParameter().getFormId());
        // the tree is opened; the app lists only the person's properties (not 其他编码 of another business object)
        assertTrue(out.contains("root.1.10 人员信息 (open)") && out.contains("list hrbm_prop: 0 rows"), out);
        // Focusing the person node lists seven properties.
        out = run("node root.1.10");
        assertTrue(out.contains("list hrbm_prop: 7 rows") && !out.contains("其他编码"), out);
        // An incomplete row blocks saving, and the error names that configuration.
        out = run("view hrbm_wtcformulaconfig", "op saveandeffect");
        assertTrue(out.contains("error: 配置【hrpi_pernontsprop.gender】缺少属性、取数分组或取数规则。"), out);
        // With group and rule filled in, both rows save and row 1 is locked.
        out = run("set wtcfmlgroup 6401 1", "set wtcfmlrule 6501 1", "op saveandeffect");
        assertTrue(out.contains("success: 保存成功。") && out.contains("cusstatus in row 1"), out);
        assertEquals(2, Store.query("hrbm_wtcfmlconfig", null, null).size());
        // Row 1 is still used by a retrieval item and cannot be deleted; row 0 can, leaving one
        // stored config.
        out = run("rowclick entryentity 1", "op deleteentry");
        assertTrue(out.contains("error: 此数据在取数项目中仍存在，不允许删除。"), out);
        out = run("rowclick entryentity 0", "op deleteentry");
        assertTrue(out.contains("success: 删除成功。") && out.contains("deleted rows [0] of entryentity"), out);
        assertEquals(1, Store.query("hrbm_wtcfmlconfig", null, null).size());
        // refreshcache reloads the entry from storage, leaving only config 6601.
        assertTrue(run("op refreshcache", "print entryentity").contains("entryentity = [{seq=1, id=6601"));
        // several selected rows: each is checked, and all of them are deleted in storage
        run("op newentry", "set prop 5004 1", "set wtcfmlgroup 6401 1", "set wtcfmlrule 6501 1",
                "op newentry", "set prop 5005 2", "set wtcfmlgroup 6401 2", "set wtcfmlrule 6501 2", "op saveandeffect");
        // Three configs are stored at this point. A selection that includes a row still in use is
        // refused.
        assertTrue(run("rowclick entryentity 1 0", "op deleteentry").contains("error: 此数据在取数项目中仍存在，不允许删除。"));
        // Deleting rows 0 and 2 takes the three stored configs down to one.
        run("rowclick entryentity 0 2", "op deleteentry");
        assertEquals(1, Store.query("hrbm_wtcfmlconfig", null, null).size());
    }
}

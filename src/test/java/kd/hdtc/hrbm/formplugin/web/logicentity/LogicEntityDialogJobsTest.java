/*
 * Drives the logic-entity dialog forms through the text-script runner `run` and checks both its
 * printed transcript and rows in the in-memory `Store`. Each test starts from the same JSON
 * fixture, so ids such as 101, 105 and 110 name seeded rows. A form opened by one `run` call stays
 * current for the next call in the same test. That lets a test open a dialog, assert on it, and
 * then keep clicking in it.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;

/** The question, entry, bill, template, activity and salary-file dialogs of logic entities. */
class LogicEntityDialogJobsTest {

    /**
     * Resetting before seeding gives every test the same starting data, whatever earlier tests
     * saved.
     */
    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/logicentitydialogs.json");
    }

    @Test
    void infoTypeQuestionPresetsTypeAndReturnsRuleTemplate() throws Exception {
        // For main entity 101 the dialog presets infotype to 1. After switching infotype to 3,
        // mulline reads 1.
        String out = run("open hrbm_schedulequest mainentity='101'", "print infotype", "set infotype '3'", "print mulline");
        assertTrue(out.contains("infotype = 1"), out);
        assertTrue(out.contains("mulline = 1"), out);
        // Switching back to infotype 1 re-enables mulline, and confirming returns template 201
        // together with the entity and mulline.
        out = run("set infotype '1'", "click btnok");
        assertTrue(out.contains("enable mulline"), out);
        assertTrue(out.contains("returned data {mainentity=101, template=201, mulline=1}"), out);
        // Entity 112 gets no preset infotype. Confirming it returns template 0 and a null mulline.
        assertTrue(run("open hrbm_schedulequest mainentity='112'", "print infotype").contains("infotype = null"));
        assertTrue(run("click btnok").contains("returned data {mainentity=112, template=0, mulline=null}"));
        // Infotype 2 returns template 0 but keeps mulline 1.
        assertTrue(run("open hrbm_schedulequest mainentity='101'", "set infotype '2'", "click btnok").contains("template=0, mulline=1}"));
    }

    @Test
    void newEntryTypeChecksInOrderAndReturnsEntry() throws Exception {
        // Confirming before any main entity is chosen gives a tip. The F7 lookup then lists the
        // two seeded logic entities.
        String out = run("open hrbm_selectcommonentry bizobj='20' sceneCardconfigid='900030'", "click btnok", "f7 mainentity");
        assertTrue(out.contains("tip: 请先选择主逻辑实体。"), out);
        assertTrue(out.contains("list hrbm_logicentity: 2 rows"), out);
        // Row 1 of the lookup becomes mainentity 102. The later confirms each fail on the next
        // unmet check until code and title are both valid.
        out = run("select 1", "op returndata", "click btnok", "set entrynumber ab", "click btnok", "set entryname 教育经历",
            "click btnok", "set entrynumber abcd", "click btnok");
        // The messages must appear in this order: missing code, then missing title, then code too
        // short. A two-character code therefore only fails after a title is entered.
        assertTrue(out.indexOf("请先输入编码。") < out.indexOf("请先输入标题。") && out.indexOf("请先输入标题。") < out.indexOf("编码最少需要输入四位数。"), out);
        // The returned maintitle is the same text as entryname.
        assertTrue(out.contains("returned data {sceneCardconfigid=900030, maintitle=教育经历, mainentity=102, entryname=教育经历, entrynumber=abcd}"), out);
    }

    @Test
    void copyExtBillAndBillTemplatePickersFilterAndReturnChoice() throws Exception {
        // `appId` is passed as a list. With `bizAppId` 10 the bill lookup shows one row.
        String out = run("open hrbm_selectextbill appId=[10] bizAppId=10 sceneCardconfigid='9'", "click btnok", "f7 extbill");
        assertTrue(out.contains("tip: 请先选择二开单据。"), out);
        assertTrue(out.contains("open \"二开单据\" Modal") && out.contains("list bos_entityobject: 1 rows"), out);
        out = run("select 0", "op returndata", "click btnok");
        assertTrue(out.contains("returned data {selectedExtBillNumber=kdtest_hrpi_bill2, sceneCardconfigid=9, logicEntityName=二开单据二}"), out);
        // With `bizAppId` 99 the same lookup shows two rows.
        assertTrue(run("open hrbm_selectextbill appId=[10] bizAppId=99", "f7 extbill").contains("list bos_entityobject: 2 rows"));

        out = run("open hrbm_selecttempmapping sceneCardconfigid='9'", "click btnok", "f7 billtemp", "select 0", "op returndata", "click btnok");
        assertTrue(out.contains("tip: 请先选择单据模版。") && out.contains("list hrbm_tempmapping: 1 rows"), out);
        assertTrue(out.contains("returned data {template=203, sceneCardconfigid=9}"), out);
    }

    @Test
    void activitySaveLinksLogicEntityAndSchemeButtonOpensMenu() throws Exception {
        // Opening with a preset number and bizmodel locks bizobj, hides the scheme button and
        // presets bizobj from the number.
        String out = run("open hrcs_activity number=hrpi_activitybill bizmodel=105", "print bizobj");
        assertTrue(out.contains("disable bizobj") && out.contains("hide btn_actscheme"), out);
        assertTrue(out.contains("bizobj = {id=hrpi_activitybill"), out);
        // After the save that links the logic entity, the scheme button is shown. Clicking it
        // opens the scheme page in a new tab.
        out = run("set number ACT01", "op saveforlogicentity", "click btn_actscheme");
        assertTrue(out.contains("show btn_actscheme"), out);
        assertTrue(out.contains("[hrcs_activityscheme] open \"活动方案\" MainNewTabPage from hrcs_activity"), out);
        // The link row holds the logic entity id from bizmodel (105) and the saved activity.
        DynamicObject link = Store.query("hrbm_lcactivity", null, null).get(0);
        assertEquals(105L, link.getLong("logicentity"));
        assertEquals("ACT01", link.getDynamicObject("activity").getString("number"));
        // Saving again from the same view must not add a second link row.
        run("view hrcs_activity", "op saveforlogicentity");
        assertEquals(1, Store.query("hrbm_lcactivity", null, null).size());
        // Reopening the saved activity by id, without the bizmodel parameter, neither hides the
        // button nor locks bizobj.
        String saved = run("close", "open hrcs_activity " + link.getLong("activity"));
        assertFalse(saved.contains("hide btn_actscheme") || saved.contains("disable bizobj"), saved);
    }

    @Test
    void activityPickerDropsStatusFilterOnlyForModifyScene() throws Exception {
        // With scene 900022 the main-entity lookup lists two entities, and the choice returns as
        // `logicntityid`.
        String out = run("open hrbm_select_activitylc bizobj='21' sceneCardconfigid='900022'", "f7 mainentity", "select 0", "op returndata", "click btnok");
        assertTrue(out.contains("list hrbm_logicentity: 2 rows"), out);
        assertTrue(out.contains("returned data {sceneCardconfigid=900022, logicntityid=105}"), out);
        // With this scene id the lookup narrows to one entity.
        out = run("open hrbm_select_activitylc bizobj='21' sceneCardconfigid='2073935014181182464'", "f7 mainentity");
        assertTrue(out.contains("list hrbm_logicentity: 1 rows") && out.contains("number=hrcs_actbill2"), out);
    }

    @Test
    void subInfoSetQuestionReturnsTemplateAndMultiLine() throws Exception {
        // The sub-info-set dialog returns its fixed template and the mulline value as set.
        String out = run("open hrbm_hcfquest mainentity='101'", "set mulline '0'", "click btnok");
        assertTrue(out.contains("returned data {mainentity=101, template=1893679832626227200, mulline=0}"), out);
    }

    @Test
    void salaryFileModelTypeFromPanelsAndMappingRule() throws Exception {
        // Confirming before any model panel is clicked raises an error. Choosing the multi-row
        // panel then returns showType 2, dataQueryType 1 and mulline 1.
        String out = run("open hrbm_fileattachquest mainentity=110", "click btnok", "click multirowpanel", "click btnok");
        assertTrue(out.contains("error: 请选择模型类型。"), out);
        assertTrue(out.contains("returned data {template=1992732333119151104, infoModelType=1992732333119151104, mainentity=110, "
            + "entityType=hsas_salaryfile_ext, showType=2, dataQueryType=1, mulline=1}"), out);
        // The non-time-sequence panel gives showType 1, dataQueryType 2 and timeseq 0.
        out = run("open hrbm_fileattachquest mainentity=110", "click nontimeseqpanel", "click btnok");
        assertTrue(out.contains("showType=1, dataQueryType=2, timeseq=0}"), out);
        // The time-sequence panel resolves to a model type the fixture does not hold, so confirm
        // reports it as invalid.
        assertTrue(run("open hrbm_fileattachquest mainentity=110", "click timeseqpanel", "click btnok").contains("error: 选择的模型类型已失效，请联系管理员。"));
        // Main entity 999 yields the invalid-main-entity error before any model type is checked.
        assertTrue(run("open hrbm_fileattachquest mainentity=999", "click singlerowpanel", "click btnok").contains("error: 主实体已失效，请联系管理员。"));
    }

    @Test
    void pageOrderMovesRowThroughSequenceDialogAndSaves() throws Exception {
        // Opening raises an OK confirm. Move-to with no selected row, and then with two rows,
        // gives tips. With one row it opens the sequence dialog for position 1 of 3.
        String out = run("open hrbm_filepageconf number=hsas_salaryfile_ext", "answer OK", "item advcontoolbarap moveto",
            "rowclick entryentity 0 2", "item advcontoolbarap moveto", "rowclick entryentity 0", "item advcontoolbarap moveto", "print rownumber");
        assertTrue(out.contains("confirm (OK)"), out);
        assertTrue(out.contains("tip: 请选择要执行的数据。") && out.contains("tip: 只能选择一条记录。"), out);
        assertTrue(out.contains("currentIndex=1, maxIndex=3}") && out.contains("dataScope=[1,3]") && out.contains("rownumber = 1"), out);
        // Row number 9 lies outside dataScope [1,3].
        out = run("set rownumber 9", "click btnok", "print entryentity", "item advcontoolbarap saveandeffect");
        assertTrue(out.contains("[{pagesetid=62, pagenumber=P2, pageembedflexname=薪资信息, pageembedflexkey=salarypanel, showtype=1, ishide=true, index=3,"), out);
        assertTrue(out.contains("success: 保存成功。"), out);
        // After saving, the stored order is 62 first, 64 second and 61 third.
        assertEquals(3, Store.load("hsbs_filedetaildisplayset", 61L).getInt("index"));
        assertEquals(1, Store.load("hsbs_filedetaildisplayset", 62L).getInt("index"));
        assertEquals(2, Store.load("hsbs_filedetaildisplayset", 64L).getInt("index"));
        // An entity with no configured pages loads an empty grid, and saving reports no success.
        out = run("open hrbm_filepageconf number=hrpi_other", "item advcontoolbarap saveandeffect", "print entryentity");
        assertTrue(out.contains("entryentity = []") && !out.contains("保存成功"), out);
    }

    @Test
    void sidePanelOrderLoadsReleasedPanelsAndSavesHiddenAsDisabled() throws Exception {
        // Unlike page order, opening the side-panel order raises no confirm.
        String out = run("open hrbm_filesideconf number=hsas_salaryfile_ext", "print entryentity", "rowclick entryentity 1",
            "item advcontoolbarap moveto", "set rownumber 1", "click btnok", "item advcontoolbarap saveandeffect");
        assertFalse(out.contains("confirm"), out);
        assertTrue(out.contains("[{pagesetid=72, number=S2, name=调薪记录, pagetype=1, issyspreset=0, index=1, ishide=true}, {pagesetid=71"), out);
        assertTrue(out.contains("success: 保存成功。"), out);
        assertEquals(1, Store.load("hsbs_relatepanelset", 71L).getInt("index"));
        // A hidden panel is saved with enable "0" rather than being removed.
        assertEquals("0", Store.load("hsbs_relatepanelset", 72L).getString("enable"));
        // Deleting a stored config after loading makes the next save fail and name the missing id.
        Store.delete("hsbs_relatepanelset", 71L);
        assertTrue(run("item advcontoolbarap saveandeffect").contains("error: 配置71不存在，请刷新后重试。"));
    }
}

/*
 * These tests cover the data-repair scene pages over the scenes.json and tasks.json seed. They
 * start at the scene list and its four-step wizard: basic info, blood relation, validators and
 * check page. They then cover the blood-relation and validator-rule editors, number filling on the
 * field config pages, the maintenance host with its read-only view, and the scene task and data
 * lists. The helpers read a field from the current page, find a page by name, and read the wizard
 * step that hrbm_dfsceneinfomg keeps in its page cache under wizardap, as a string "0" to "3".
 * Most later-step tests start from openSceneAtStep1.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

class DataFixSceneJobsTest {

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/datafix/scenes.json");
        Json.seedFile("src/test/resources/datafix/tasks.json");
    }

    private static String pageOf(String name) {
        // Returns the page id of the named page, which tests then use as a view or tab target.
        return Host.find(name).getPageId();
    }

    private static Object value(String field) {
        // Reads from whichever page the last command left current, so the calling test must make
        // sure it is the intended page.
        return Host.current().getModel().getValue(field);
    }

    private static String wizardStep() {
        // Always reads from the wizard page, whatever page is current.
        return Host.find("hrbm_dfsceneinfomg").getPageCache().get("wizardap");
    }

    /** Opens scene 501 from the scene list and moves the wizard to the blood-relation step. */
    private static String openSceneAtStep1() throws Exception {
        // The number link opens scene 501 in the wizard, and savenextstep saves step 0 and moves
        // to step 1.
        return run("list hrbm_dfsceneinfo", "link number 0", "view hrbm_dfsceneinfomg", "click savenextstep");
    }

    @Test
    void sceneListOpensWizardForNewSceneAndForNumberLink() throws Exception {
        // A new scene passes zero ids and an empty entity number, and the wizard then opens its
        // step 0 page in a container.
        String out = run("list hrbm_dfsceneinfo", "op add");
        assertTrue(out.contains("[hrbm_dfsceneinfomg] open MainNewTabPage from hrbm_dfsceneinfo list"
                + " params {logicentityid=0, logicentitynumber=, dfsceneinfoid=0}"), out);
        assertTrue(out.contains("[hrbm_dfsceneinfo] open InContainer from hrbm_dfsceneinfomg"), out);
        // The list page's name holds a space, so it is quoted in the view command.
        out = run("view \"hrbm_dfsceneinfo list\"", "link number 0");
        assertTrue(out.contains("params {logicentityid=0, logicentitynumber=hrbm_dfdemo, dfsceneinfoid=501}"), out);
        assertEquals("DF-001", value("number"));
        // without a scene id the wizard opens a new scene, and later requests rebuild it
        out = run("open hrbm_dfsceneinfomg logicentityid='0' logicentitynumber=hrbm_dfdemo", "view hrbm_dfsceneinfomg", "click laststep");
        assertTrue(out.contains("[hrbm_dfsceneinfo] open InContainer from hrbm_dfsceneinfomg") && !out.contains("Exception"), out);
    }

    @Test
    void wizardStep0BuildsFieldRowsAndSavesTheNewScene() throws Exception {
        // Jumping to step 1 before step 0 is saved is refused, and the step stays "0".
        String out = run("list hrbm_dfsceneinfo", "op add", "view hrbm_dfsceneinfomg", "step 1");
        assertTrue(out.contains("error: 请先完成信息基本配置。"), out);
        assertEquals("0", wizardStep());
        // the picker leaves out the logic entities' numbers while the scene has no business model
        out = run("view hrbm_dfsceneinfo", "f7 entity");
        // With no business model, the entity picker offers one row, hrbm_dfdemo2.
        assertTrue(out.contains("list bos_entityobject: 1 rows") && out.contains("id=hrbm_dfdemo2"), out);
        // Choosing the entity turns on ishistory and builds one row per offered field of that
        // entity.
        run("close", "set entity hrbm_dfdemo");
        assertEquals(Boolean.TRUE, value("ishistory"));
        List<DynamicObject> rows = Host.current().getModel().getEntryEntity("datadffientryentity");
        StringBuilder keys = new StringBuilder();
        rows.forEach(r -> keys.append(r.getString("datafieldkey")).append(':').append(r.getString("datafieldtype")).append(' '));
        // black-listed, picture, parent base-data and entry items are not offered; saved ticks come back
        assertEquals("number:TextField name:TextField gender:ComboField org:BasedataField company:TextField ", keys.toString());
        // Row 1 (name) comes back with both ticks from the saved scene.
        assertTrue(rows.get(1).getBoolean("dataaddentity") && rows.get(1).getBoolean("dataisdatafix"));
        // ticking the repair flag adds the field; unticking the field drops its repair flag
        run("set dataisdatafix true 3", "set dataaddentity false 2");
        assertTrue(rows.get(3).getBoolean("dataaddentity"));
        assertFalse(rows.get(2).getBoolean("dataisdatafix"));
        // Group 31 restricts the subarea picker to record 41 alone, and clearing the group clears
        // the chosen subarea.
        out = run("set groupid 31", "f7 bizsubarea");
        assertTrue(out.contains("list hrbm_dfbizsubarea: 1 rows") && out.contains("id=41"), out);
        run("close", "set bizsubarea 41", "set groupid null");
        assertEquals(null, value("bizsubarea"));
        out = run("view hrbm_dfsceneinfomg", "click savenextstep");
        // Excluding the two seeded scenes leaves only the one just saved.
        List<DynamicObject> saved = Store.query("hrbm_dfsceneinfo", new QFilter[]{new QFilter("id", "not in", new Long[]{501L, 502L})}, null);
        assertEquals(1, saved.size());
        StringBuilder fields = new StringBuilder();
        saved.get(0).getDynamicObjectCollection("dffientryentity").forEach(r -> fields.append(r.getString("fieldkey"))
                .append('=').append(r.getBoolean("isdatafix")).append(' '));
        // Only rows ticked for adding are saved, here name and org, each with its repair flag.
        assertEquals("name=true org=true ", fields.toString());
        assertEquals(100000L, saved.get(0).getLong("createorg.id"));
        // the blood-relation step works on the scene just saved
        assertTrue(out.contains("logicentitynumber=hrbm_dfdemo, dfsceneinfoid=" + saved.get(0).getPkValue() + "}"), out);
        assertEquals("1", wizardStep());
        // nextstep from step 1 opens the validator list and moves the cached step to "2".
        out = run("view hrbm_dfsceneinfomg", "click nextstep");
        assertTrue(out.contains("[hrbm_dfvalidator list] open InContainer"), out);
        assertEquals("2", wizardStep());
    }

    @Test
    void sceneOfABusinessModelOffersTheModelEntitiesAndClearingTheEntityEmptiesTheFields() throws Exception {
        // Business model 21 limits the entity picker to that model's entity hrbm_dfdemo, and
        // choosing it fills bizmodel and five field rows.
        run("open hrbm_dfsceneinfomg logicentityid='21' logicentitynumber= dfsceneinfoid='0'", "view hrbm_dfsceneinfo");
        String out = run("f7 entity");
        assertTrue(out.contains("list bos_entityobject: 1 rows") && out.contains("id=hrbm_dfdemo,"), out);
        run("close", "set entity hrbm_dfdemo");
        assertEquals(21L, ((DynamicObject) value("bizmodel")).getPkValue());
        assertEquals(5, Host.current().getModel().getEntryEntity("datadffientryentity").size());
        // Clearing the entity hides both history fields and empties bizmodel, linkentity and the
        // field rows.
        out = run("set entity null");
        assertTrue(out.contains("hide fisdfhistory") && out.contains("hide ishistory"), out);
        assertEquals(null, value("bizmodel"));
        assertEquals(null, value("linkentity"));
        assertTrue(Host.current().getModel().getEntryEntity("datadffientryentity").isEmpty());
    }

    @Test
    void saveWithoutTickedFieldIsRefusedAndTheWizardStays() throws Exception {
        // Unticking rows 1 and 2 of scene 501 leaves no field ticked, so save is cancelled with an
        // error. The blood-relation page never opens and the wizard stays on step 0.
        run("list hrbm_dfsceneinfo", "link number 0", "set dataaddentity false 1", "set dataaddentity false 2");
        String out = run("view hrbm_dfsceneinfomg", "click savenextstep");
        assertTrue(out.contains("[hrbm_dfsceneinfomg] error: 请先选择需要修复的字段。"), out);
        assertTrue(out.contains("operation save cancelled"), out);
        assertFalse(out.contains("hrbm_dfbloodrelationmg"), out);
        assertEquals("0", wizardStep());
    }

    @Test
    void bloodRelationTabPerFieldListsAndEditsItsRows() throws Exception {
        String out = openSceneAtStep1();
        // Step 1 opens one tab per ticked field, titled with the field's caption, here 姓名 for
        // name, which lists blood-relation record 601.
        assertTrue(out.contains("[hrbm_dfbloodrelation list] open \"姓名\" NewTabPage from hrbm_dfbloodrelationmg"), out);
        assertTrue(out.contains("list hrbm_dfbloodrelation: 1 rows") && out.contains("id=601"), out);
        String tab = pageOf("hrbm_dfbloodrelation list");
        // Switching to that tab stores its field key in the maintenance page's cache. A new row
        // from the tab then gets root 601 and scene 501.
        run("view hrbm_dfbloodrelationmg", "tab " + tab);
        assertEquals("name", Host.find("hrbm_dfbloodrelationmg").getPageCache().get("fieldkey"));
        run("view " + tab, "op new");
        assertEquals(601L, ((DynamicObject) value("root")).getPkValue());
        assertEquals(501L, ((DynamicObject) value("scene")).getPkValue());
        // entity and field give the new row its number
        run("set name 派生姓名", "set group 31", "set entity hrbm_dfdemo2", "set fieldkey name", "op save");
        out = run("view " + tab, "op refresh");
        // After save and refresh the tab lists two rows, and the new row's number is
        // entity.fieldkey.
        assertTrue(out.contains("list hrbm_dfbloodrelation: 2 rows") && out.contains("number=hrbm_dfdemo2.name"), out);
        // the maintenance page opened by itself: the edit form has two ancestors only
        out = run("open hrbm_dfbloodrelationmg logicentitynumber=hrbm_dfdemo dfsceneinfoid='501'", "op new");
        // Opened by itself, with no wizard above it, op new still opens the edit form, in a main
        // tab and without an exception.
        assertTrue(out.contains("[hrbm_dfbloodrelation] open MainNewTabPage") && !out.contains("Exception"), out);
    }

    @Test
    void validatorRuleIsEditedInTheRuleEditorAndCleared() throws Exception {
        openSceneAtStep1();
        // Step 2, the first validator opened for editing and its row 0 selected; the validator
        // belongs to scene 501.
        run("view hrbm_dfsceneinfomg", "click nextstep", "select 0", "op modify", "rowclick validatorentryentity 0");
        assertEquals(501L, ((DynamicObject) value("dfsceneinfo")).getPkValue());
        // The rule view opens the rule editor with the rule as JSON of type FormValidate keyed on
        // gender, and the editor hosts the condition page in a container.
        String out = run("click validatorruleview");
        assertTrue(out.contains("[hrbm_validruleedit] open MainNewTabPage from hrbm_dfvalidator"), out);
        assertTrue(out.contains("\"RuleType\":\"FormValidate\"") && out.contains("Key=gender"), out);
        assertTrue(out.contains("[bos_conditionvalidparam] open InContainer from hrbm_validruleedit"), out);
        // an empty condition keeps the editor open
        out = run("view hrbm_validruleedit", "click btnok");
        assertTrue(out.contains("tip: 请填写校验条件。"), out);
        assertEquals("FormValidate", value("FType"));
        // With an expression and message filled in, OK closes the editor. The expression goes back
        // to row 0's rule view, and the rule JSON with its ruleType, levelId "0" and message goes
        // to validatorrule.
        out = run("view bos_conditionvalidparam", "set expression \"name != null\"", "set message 姓名必填",
                "view hrbm_validruleedit", "click btnok");
        assertTrue(out.contains("[hrbm_validruleedit] closed"), out);
        FormView validator = Host.find("hrbm_dfvalidator");
        assertEquals("name != null", validator.getModel().getValue("validatorruleview", 0));
        String rule = (String) validator.getModel().getValue("validatorrule", 0);
        assertTrue(rule.contains("\"ruleType\":\"FormValidate\"") && rule.contains("\"levelId\":\"0\"")
                && rule.contains("姓名必填"), rule);
        run("view hrbm_dfvalidator", "op save");
        // a saved rule shows its expression again; clearing the expression drops the rule
        run("view \"hrbm_dfvalidator list\"", "op modify");
        assertEquals("name != null", value("validatorruleview"));
        run("set validatorruleview \"\" 0");
        // Clearing the shown expression on row 0 sets the stored rule to an empty string.
        assertEquals("", Host.current().getModel().getValue("validatorrule", 0));
    }

    @Test
    void checkPageStepAndStepsBack() throws Exception {
        openSceneAtStep1();
        // step 3 jumps to the check-page list, here record 901, and hides both next buttons; a new
        // check page gets scene 501.
        String out = run("view hrbm_dfsceneinfomg", "step 3");
        assertTrue(out.contains("[hrbm_dfcheckpage list] open InContainer") && out.contains("id=901"), out);
        assertTrue(out.contains("hide nextstep") && out.contains("hide savenextstep"), out);
        run("view \"hrbm_dfcheckpage list\"", "op new");
        assertEquals(501L, ((DynamicObject) value("dfsceneinfo")).getPkValue());
        // Each laststep goes back one step, 3 to 2 to 1 to 0, and shows the buttons hidden on the
        // steps after it.
        out = run("view hrbm_dfsceneinfomg", "click laststep");
        assertTrue(out.contains("[hrbm_dfvalidator list] open InContainer") && out.contains("show nextstep"), out);
        out = run("view hrbm_dfsceneinfomg", "click laststep");
        assertTrue(out.contains("[hrbm_dfbloodrelationmg] open InContainer"), out);
        out = run("view hrbm_dfsceneinfomg", "click laststep");
        assertTrue(out.contains("[hrbm_dfsceneinfo] open InContainer") && out.contains("show savenextstep"), out);
        assertEquals("0", wizardStep());
    }

    @Test
    void fieldConfigAndFieldDefinitionNumbersFollowEntityAndField() throws Exception {
        // The field config number needs both parts, as entity.fieldkey, for example
        // hrbm_dfdemo.name, and falls back to "" when the entity is cleared. The field definition
        // number is the entity alone.
        run("open hrbm_dffieldconfig", "set entity hrbm_dfdemo");
        assertEquals("", value("number"));
        run("set fieldkey name");
        assertEquals("hrbm_dfdemo.name", value("number"));
        run("set entity null");
        assertEquals("", value("number"));
        run("open hrbm_dffielddef", "set entity hrbm_dfdemo");
        assertEquals("hrbm_dfdemo", value("number"));
        run("set entity null");
        assertEquals("", value("number"));
    }

    @Test
    void maintenanceHostAndReadOnlySceneViewWithTheirOperations() throws Exception {
        // The maintenance host opens the logic-entity tree list in its container.
        String out = run("open hrbm_dfsceneinfoop");
        assertTrue(out.contains("[hrbm_logicentityselreldf list] open InContainer from hrbm_dfsceneinfoop"), out);
        // a business object's models, with their scene fields and scene operations
        out = run("node root.1.2.3");
        assertTrue(out.contains("metadatanum=hrbm_dfdemo, logicentity=#11(hrbm_dfdemo), fieldcolumnap=name, datacolumnap=1} ops [adddf, deletedf]"), out);
        out = run("view hrbm_dfsceneinfoop", "tab customscenariotab");
        assertTrue(out.contains("list hrbm_dfsceneinfo: 1 rows") && out.contains("id=502"), out);
        // the custom-scene list open in the session is reused
        out = run("view hrbm_dfsceneinfoop", "tab customscenariotab");
        assertFalse(out.contains("open"), out);

        // The read-only view deletes the tree's new, edit and delete buttons, hides them on the
        // custom-scene tab, and shows field names in the field column.
        out = run("open hrbm_dfsceneinfopre");
        assertTrue(out.contains("container flexpanel_treebtn deleted btnnew, btnedit, btndel"), out);
        out = run("view hrbm_dfsceneinfopre", "tab customscenariotab");
        assertTrue(out.contains("hide btnnew, btnedit, btndel"), out);
        assertTrue(out.contains("isv=hrbm, fieldcolumnap=名称,编码"), out);
        // the entity has a control strategy: the user sees the organisations granted to him only
        out = run("select 0", "op create_df_task");
        // Creating a task opens the entity's list with the scene's fields and number. Because of
        // the control strategy, the list shows only record 712.
        assertTrue(out.contains("[hrbm_dfdemo2 list] open MainNewTabPage from hrbm_dfsceneinfolist list params {DF_FIELDS=name,number,"
                + " DF_LIST_FIELDS=name,number, sceneId=502, sceneNumber=DF-002}"), out);
        assertTrue(out.contains("list hrbm_dfdemo2: 1 rows") && out.contains("id=712"), out);
        // The first query opens the batch list; the second activates that same page instead of
        // opening another.
        out = run("view \"hrbm_dfsceneinfolist list\"", "op query_all_dftask");
        assertTrue(out.contains("list hrbm_dftask_batch: 1 rows"), out);
        out = run("view \"hrbm_dfsceneinfolist list\"", "op query_all_dftask");
        assertTrue(out.contains("[hrbm_dftask_batch list] activated"), out);
    }

    @Test
    void sceneTaskListsAndDataListWithBatchModify() throws Exception {
        // alldftask lists both seeded tasks, while dftask on the selected scene opens a titled
        // list with only task 1101.
        String out = run("list hrbm_dfscenelist", "op alldftask");
        assertTrue(out.contains("list hrbm_dftask: 2 rows"), out);
        out = run("view \"hrbm_dfscenelist list\"", "select 0", "op dftask");
        assertTrue(out.contains("[hrbm_dftask list] open \"数据修复任务-人员修复\" MainNewTabPage"), out);
        assertTrue(out.contains("list hrbm_dftask: 1 rows") && out.contains("id=1101"), out);
        // The scene's number link opens its entity data list with the scene's field lists and
        // number as params.
        out = run("view \"hrbm_dfscenelist list\"", "link number 0");
        assertTrue(out.contains("[hrbm_dfdemo list] open MainNewTabPage from hrbm_dfscenelist list params {DF_FIELDS=name,"
                + " DF_LIST_FIELDS=name,gender, sceneId=501, sceneNumber=DF-001}"), out);
        assertTrue(out.contains("list hrbm_dfdemo: 2 rows"), out);
        // Batch modify passes the selected row's key 702 and only the scene's repair fields.
        out = run("select 1", "op batchmodify");
        assertTrue(out.contains("open Modal from hrbm_dfdemo list params {dataFormId=hrbm_dfdemo, primaryKeys=[702],"
                + " DF_FIELDS=name, sceneId=501, scene_number=DF-001}"), out);
    }
}

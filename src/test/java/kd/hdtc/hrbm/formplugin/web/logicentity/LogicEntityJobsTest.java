/*
 * Checks the logic-entity edit form, its entry grid of properties, and the list plugins for
 * export, data-fix entities and data-fix scenes. Tests feed script steps to `run`, then read the
 * current view's model directly through `rows()` or read the `Store`. Every test resets the host
 * and seeds one fixture. Most tests open seeded record 7001 through `OPEN_ORDER`, so row positions
 * in assertions refer to that record's seeded entry rows.
 */
package kd.hdtc.hrbm.formplugin.web.logicentity;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

class LogicEntityJobsTest {
    /**
     * Opens seeded record 7001 with three custom parameters. Save later reports them as page
     * variables, with opentype shown as pagetype.
     */
    private static final String OPEN_ORDER = "open hrbm_logicentity 7001 curnodeid=501 opentype=bizmode logicentity_extCaseKey='800012'";

    /**
     * Reset comes before seeding so data saved by one test cannot leak into the next.
     */
    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/logicentity/logicentity.json");
    }

    /**
     * Reads whichever view is current. After a copy or another open, it reads that form's rows.
     */
    private static DynamicObjectCollection rows() {
        return Host.current().getModel().getEntryEntity("entryentity");
    }

    @Test
    void newEntityNormalisesNumberRebuildsTemplateRowsAndFillsNewRow() throws Exception {
        // A number without the developer prefix is replaced by the bare prefix "isvdev_".
        run("open hrbm_logicentity curnodeid=501 opentype=bizmode", "set number ABC");
        assertEquals("isvdev_", Host.current().getModel().getValue("number"));
        // A prefixed number is kept but lowercased: isvdev_MyEntity becomes isvdev_myentity.
        run("set number isvdev_MyEntity");
        assertEquals("isvdev_myentity", Host.current().getModel().getValue("number"));
        // Turning controlentity on switches the template to 900002 and rebuilds the template rows.
        // The rows gain an extendable createorg and lose status.
        run("set controlentity true");
        assertEquals(900002L, ((DynamicObject) Host.current().getModel().getValue("template")).getPkValue());
        assertTrue(rows().stream().anyMatch(r -> "createorg".equals(r.getString("epropkey")) && r.getBoolean("extend")));
        assertTrue(rows().stream().noneMatch(r -> "status".equals(r.getString("epropkey"))));
        // Turning it off restores template 900001 and drops createorg. The new row then takes the
        // developer prefix, the first free key isvdev_field1, proptype "10" and eindex 340.
        run("set controlentity false", "op newentry");
        assertEquals(900001L, ((DynamicObject) Host.current().getModel().getValue("template")).getPkValue());
        assertTrue(rows().stream().noneMatch(r -> "createorg".equals(r.getString("epropkey"))));
        DynamicObject added = rows().get(rows().size() - 1);
        assertEquals("isvdev", added.getString("eisv"));
        assertEquals("isvdev_field1", added.getString("epropkey"));
        assertEquals("10", added.getString("proptype"));
        assertEquals(340, added.getInt("eindex"));
    }

    @Test
    void nameKeyAndTypeChangesKeepDependantRowsInStep() throws Exception {
        // Renaming row 0 and changing its key lowercases the key. Row 1, which depends on it,
        // follows: its attribute name becomes 组织.编码 and its fieldconfig points at isvdev_org.
        String out = run(OPEN_ORDER, "rowclick entryentity 0", "set ename 组织 0", "set epropkey ISVDEV_Org 0");
        assertEquals("isvdev_org", rows().get(0).getString("epropkey"));
        DynamicObject dependant = rows().get(1);
        assertEquals("组织.编码", dependant.getString("fieldextattrname"));
        assertTrue(dependant.getString("fieldconfig").contains("\"baseDataNumber\":\"isvdev_org\""), dependant.getString("fieldconfig"));
        // Changing row 0 to ComboField clears the dependant's fieldconfig and re-enables row 0's
        // attribute cell.
        out = run("set fieldtype ComboField 0");
        assertNull(rows().get(1).getString("fieldconfig"));
        assertTrue(out.contains("enable fieldextattrname in row 0"), out);
        // Changing row 2 to TextField clears the attribute name of its dependant row 3.
        run("rowclick entryentity 2", "set fieldtype TextField 2");
        assertNull(rows().get(3).getString("fieldextattrname"));
    }

    @Test
    void attributeDialogOpensForRowTypeAndItsResultLandsInRow() throws Exception {
        // Clicking the attribute cell of row 1 opens the base-data property dialog. Its
        // `baseDataMap` is keyed by property key.
        String out = run(OPEN_ORDER, "rowclick entryentity 1", "click fieldextattrname");
        assertTrue(out.contains("[hrbm_basedatapropitem] open Modal"), out);
        Map<String, Map<String, String>> baseDataMap = Host.current().getFormShowParameter().getCustomParam("baseDataMap");
        assertEquals("hrbm_bizobj", baseDataMap.get("isvdev_dept").get("baseEntityId"));
        // For row 0, choosing isvdev_order writes 订单 and the chosen value into row 0, and clears
        // row 1's config.
        run("close", "rowclick entryentity 0", "click fieldextattrname", "set basedatafield isvdev_order", "click btnok");
        assertEquals("订单", rows().get(0).getString("fieldextattrname"));
        assertTrue(rows().get(0).getString("fieldconfig").contains("\"value\":\"isvdev_order\""));
        assertNull(rows().get(1).getString("fieldconfig"));
    }

    @Test
    void importedKeyMustKeepItsDeveloperPrefix() throws Exception {
        run(OPEN_ORDER, "rowclick entryentity 6");
        // Setting fields straight on the object bypasses change events, so row 6 looks imported
        // with a prefixed key.
        rows().get(6).set("otherImportProp", 1L);
        rows().get(6).set("epropkey", "isvdev_a_desc");
        // An imported key may not lose its prefix. The change is refused with a message, and the
        // old key is put back.
        String out = run("set epropkey desc 6");
        assertTrue(out.contains("message: 变动后的二开属性标识desc必须以“isvdev_a”开头，请修改。"), out);
        assertEquals("isvdev_a_desc", rows().get(6).getString("epropkey"));
    }

    @Test
    void saveRefusesMissingAttributeThenPassesPageVariables() throws Exception {
        // A ComboField row without an attribute blocks save, and the save is cancelled.
        String out = run("open hrbm_logicentity curnodeid=501 opentype=bizmode logicentity_extCaseKey='800012'",
            "set number isvdev_leave", "op newentry", "set ename 类型 0", "set fieldtype ComboField 0", "op save");
        assertTrue(out.contains("属性“类型”的字段类型属性不能为空。"), out);
        assertTrue(out.contains("operation save cancelled"), out);
        // Once the row is a TextField, save succeeds and passes the three opening parameters on as
        // page variables.
        out = run("set fieldtype TextField 0", "op save");
        assertTrue(out.contains("variables {curnodeid=501, logicentity_extCaseKey=800012, pagetype=bizmode}"), out);
        DynamicObject saved = Store.query("hrbm_logicentity", new QFilter[]{new QFilter("number", "=", "isvdev_leave")}, null).get(0);
        assertEquals("isvdev", saved.getString("isv"));
        assertEquals("TextField", saved.getDynamicObjectCollection("entryentity").get(0).getString("fieldtype"));
        // a locked row of another developer is not checked
        run(OPEN_ORDER, "set fieldtype ComboField 6", "set eisv otherdev 6");
        assertTrue(run("op save").contains("saved hrbm_logicentity #7001"));
    }

    @Test
    void deleteRowsRefusesProtectedConfirmsSyncedAndRemovesOthers() throws Exception {
        // A selection of rows 0 and 5 holds a row from another developer, so nothing is deleted.
        String out = run(OPEN_ORDER, "rowclick entryentity 0 5", "op deleteentry");
        assertTrue(out.contains("error: 当前选中的属性名称不是当前开发商新增的属性"), out);
        // A referenced row cannot be deleted. The message names the referencing row by one-based
        // position.
        out = run("rowclick entryentity 0", "op deleteentry");
        assertTrue(out.contains("基础资料“部门”被第2行的基础资料属性“isvdev_deptnum”引用"), out);
        out = run("rowclick entryentity 2", "op deleteentry");
        assertTrue(out.contains("币别“币别”被第4行的金额字段“isvdev_amt”引用"), out);
        // two direct deletes (金额, then 说明 at its new position), then a synced row that asks first
        out = run("rowclick entryentity 3", "op deleteentry", "rowclick entryentity 5", "op deleteentry",
            "rowclick entryentity 3", "op deleteentry");
        // The synced row asks before deletion and stays until answered, so five rows remain.
        assertTrue(out.contains("confirm (OKCancel): 属性备注已生效"), out);
        assertEquals(5, rows().size());
        // Answering Yes removes it.
        run("answer Yes");
        assertEquals("[部门, 部门编码, 币别, 名称]", names());
    }

    /**
     * Joins the current row names as "[a, b]" for one readable assertion.
     */
    private static String names() {
        StringBuilder sb = new StringBuilder();
        rows().forEach(r -> sb.append(sb.length() == 0 ? "" : ", ").append(r.getString("ename")));
        return "[" + sb + "]";
    }

    @Test
    void pickFromOtherEntityModifyAndCopy() throws Exception {
        // Picking two rows from another entity appends them from index 8. Each gets a fresh key in
        // this developer's namespace.
        run(OPEN_ORDER, "op fromotherentity", "select 0 1", "op returndata");
        DynamicObject picked = rows().get(8);
        assertEquals("部门", picked.getString("ename"));
        assertEquals("isvdev_field1", picked.getString("epropkey"));
        assertEquals("行政组织", picked.getString("fieldextattrname"));
        // Copying 7002 opened with extCaseKey 800099 still reports 800012 in its copy parameters,
        // along with pkid 7002.
        String out = run("op modify", "open hrbm_logicentity 7002 curnodeid=501 opentype=bizmode logicentity_extCaseKey='800099'",
            "item tbmain copy");
        assertTrue(out.contains("logicentity_extCaseKey=800012, pkid=7002, iscopy=true"), out);
        FormView copy = Host.current();
        assertEquals("员工", copy.getModel().getValue("name"));
        // The copy keeps the other developer's key but assigns the row to the current developer.
        assertEquals("isvdev", rows().get(0).getString("eisv"));
        assertEquals("otherdev_age", rows().get(0).getString("epropkey"));
    }

    @Test
    void exportModeCountsListRowsAndOpensExportDialog() throws Exception {
        // List parameters that switch the logic-entity list into export mode for rows with isv
        // isvdev.
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("hrbm_logicentity");
        p.setFormId("hrbm_logicentitylist");
        p.setCustomParam("isExport", true);
        p.setCustomParam("entityNumber", "hrbm_logicentity");
        p.getListFilterParameter().getQFilters().add(new QFilter("isv", "=", "isvdev"));
        Host.open(p);
        // `drain` collects everything printed while the list opened.
        String out = String.join("\n", Host.drain());
        assertTrue(out.contains("column listcolumnap hyperlink false"), out);
        assertTrue(out.contains("[hies_exportplugin] open Modal"), out);
        // The count in the notice comes from the filtered list, here one row.
        assertTrue(out.contains("content=仅导出已生效数据。当前操作将导出1条%1$s。"), out);
        assertTrue(out.contains("exportType=Filter"), out);
        assertTrue(out.contains("hide _toolbar_"), out);
        // The export flag is cleared after use, so a later open of the same parameter behaves as a
        // normal list.
        assertEquals(false, p.getCustomParam("isExport"));
    }

    @Test
    void dataFixListShowsColumnsOpensWizardAndDisablesScenes() throws Exception {
        // The data-fix list at this tree node shows two entities. Only an entity with data can
        // also offer deletedf.
        String out = run("list hrbm_logicentityselreldf hrbm_dfbizmodeltree", "node root.1.2.501");
        assertTrue(out.contains("2 rows"), out);
        assertTrue(out.contains("fieldcolumnap=isvdev_dept,isvdev_amt, datacolumnap=1} ops [adddf, deletedf]"), out);
        assertTrue(out.contains("datacolumnap=0} ops [adddf]"), out);
        // Adding a data fix for row 0 opens the scene wizard with the entity id, number and scene
        // id.
        out = run("select 0", "op adddf");
        assertTrue(out.contains("[hrbm_dfsceneinfomg] open MainNewTabPage from hrbm_logicentityselreldf list params "
            + "{logicentityid=9001, logicentitynumber=isvdev_order, dfsceneinfoid=9501}"), out);
        // Deleting asks first, so the scene stays enabled until the answer.
        run("view \"hrbm_logicentityselreldf list\"", "op deletedf");
        assertEquals("1", Store.load("hrbm_dfsceneinfo", 9501L).getString("enable"));
        out = run("answer Yes");
        assertEquals("0", Store.load("hrbm_dfsceneinfo", 9501L).getString("enable"));
        // Once the scene is disabled, the refreshed list no longer offers deletedf.
        assertFalse(out.contains("deletedf]"), out);
    }

    @Test
    void dataFixSceneListFiltersAndFillsComputedColumns() throws Exception {
        // Entry sub-entities are filtered out of the scene list. Entities without scene data show
        // null in the computed columns.
        String out = run("list hrbm_logicentitydfscene hrbm_logicentitydfscenelist");
        assertTrue(out.contains("2 rows"), out);
        assertFalse(out.contains("isvdev_order.entry"), out);
        assertTrue(out.contains("datacolumnap=是, fieldcolumnap=isvdev_dept,isvdev_amt}"), out);
        assertTrue(out.contains("otherdev_staff, logicentity=#7002(otherdev_staff), datacolumnap=null, fieldcolumnap=null}"), out);
    }
}

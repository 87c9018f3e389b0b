/*
 * These tests cover the common-ability configuration pages over the commonconfig.json seed. The
 * tab host opens each configuration inside a container. The list/search configuration uses a
 * select-list picker to add one row per list and field, and toolbar items set a flag on many rows
 * at once. On save it generates list metadata, which columns reads back through Meta.
 * pickBothLists is the usual start: a new configuration for business model 10 with both of its
 * lists picked. The deleted-field tests save once, seed DELETE_OLDFIELD, then reopen and save
 * again to see the field dropped from the generated lists.
 */
package kd.hdtc.hrbm.formplugin.web.commonconfig;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Meta;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.EntryGrid;

/** Common-ability tabs, the list/search configuration and its select-list picker. */
class CommonConfigJobsTest {
    /**
     * Marks hrbm_prop record 105 as deleted. It is seeded only after a first save, so the saved
     * configuration still holds the field that later disappears from the oldfield column.
     */
    private static final String DELETE_OLDFIELD = "{\"hrbm_prop\":[{\"id\":105,\"deleted\":true}]}";

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/commonconfig.json");
    }

    /** A new configuration of the department with both of its lists picked. */
    private static String pickBothLists() throws Exception {
        // Row click with indexes 0 and 1 selects both lists in the picker before OK, and the
        // transcript of the whole sequence is returned.
        return run("open hrbm_listsearchconf bizmodel=10", "item advcontoolbarap selectconfig", "rowclick entryentity 0 1", "click btnok");
    }

    private static String columns(String number) {
        // Returns the list settings of the given form as one string. The clearing tests expect an
        // empty string for a list whose settings were removed.
        return Meta.listSettings(Meta.form(number));
    }

    @Test
    void tabsOpenTheThreeConfigurationsInTheirTab() throws Exception {
        // Opening the hub opens the list/search tab at once and passes bizmodel and number on to
        // it.
        String out = run("open hrbm_commonabilityconfig bizmodel=10 number=hrbm_dept");
        assertTrue(out.contains("[hrbm_listsearchconf] open InContainer from hrbm_commonabilityconfig params {bizmodel=10, number=hrbm_dept}"), out);
        out = run("view hrbm_commonabilityconfig", "tab importexport", "view hrbm_commonabilityconfig", "tab publish",
                "view hrbm_commonabilityconfig", "tab other");
        assertTrue(out.contains("[hrbm_importexportconfig] open InContainer from hrbm_commonabilityconfig params {bizmodel=10, number=hrbm_dept}"), out);
        assertTrue(out.contains("[hrbm_publishconfig] open InContainer from hrbm_commonabilityconfig"), out);
        // Splitting on " open " counts the pages opened in the second run. Two means the
        // import/export and publish tabs opened, the other tab opened nothing, and returning to
        // the hub did not reopen the list/search page.
        assertEquals(2, out.split(" open ").length - 1, out);
    }

    @Test
    void newConfigTakesLogicEntityAndPickerAddsRowsPerListAndField() throws Exception {
        // A new configuration takes its number and name from the logic entity. The picker lists
        // the entity's own list first (seq 1) and the other list second (seq 2).
        String out = run("open hrbm_listsearchconf bizmodel=10", "print number name logicentity", "item advcontoolbarap selectconfig", "print entryentity");
        assertTrue(out.contains("number = hrbm_dept_ext") && out.contains("name = 部门"), out);
        assertTrue(out.contains("[{seq=1, number=hrbm_dept_ext, name=部门}, {seq=2, number=hrbm_deptlist, name=部门列表2}]"), out);
        out = run("rowclick entryentity 0 1", "click btnok", "print entryentity");
        assertTrue(out.contains("returned data [{name=部门, number=hrbm_dept_ext}, {name=部门列表2, number=hrbm_deptlist}]"), out);
        // The first list gives four field rows and the second five, nine in all; the five rows of
        // the second list are drawn in a different colour.
        assertTrue(out.contains("grid entryentity rows [5, 6, 7, 8, 9] colour #f3f6f8"), out);
        // the amount field, the draft field and the platform developer's field are not offered; text fields are locked
        assertTrue(out.contains("metanumber=hrbm_dept_ext, metaname=部门, prop=#101(部门名称), normalfilterlock=true}"), out);
        assertFalse(out.contains("#104") || out.contains("#107"), out);
    }

    @Test
    void setAllItemsAndFlagRules() throws Exception {
        pickBothLists();
        // The all-common-filter item skips locked rows, so row #101 gains no isnormalfilter.
        // Unticking islistfieldset on row 2 comes before the scheme-filter item, so that item runs
        // over a grid where one row is unticked.
        run("item advcontoolbarap allisnormalfilter", "set islistfieldset false 2", "item advcontoolbarap allisschemefilter");
        String out = run("print entryentity");
        assertTrue(out.contains("prop=#101(部门名称), normalfilterlock=true, isschemefilter=true, islistfield=true, islistfieldset=true}"), out);
        assertTrue(out.contains("prop=#102(部门类型), isnormalfilter=true, islistfield=true, islistfieldset=true, isschemefilter=true}"), out);
        run("item advcontoolbarap allislistfield");
        // Ticking islistfield on all rows also ticks islistfieldset, checked here on row 9.
        assertEquals(Boolean.TRUE, Host.current().getModel().getValue("islistfieldset", 9));
    }

    @Test
    void saveGeneratesListMetadataAndLinkOpensTheList() throws Exception {
        pickBothLists();
        // Row 1's common filter becomes depttype in the common filters of hrbm_dept_ext, and row
        // 7's scheme filter becomes org in hrbm_deptlist. Each list's metadata is written into its
        // own item set, items for one and extItems for the other.
        String out = run("item advcontoolbarap allislistfield", "set isnormalfilter true 1", "set islistfieldset false 2",
                "set isschemefilter true 7", "op save");
        assertTrue(out.contains("list metadata hrbm_dept_ext (items): columns [deptname, depttype, oldfield, number], common filters [depttype], scheme filters []"), out);
        assertTrue(out.contains("list metadata hrbm_deptlist (extItems): columns [deptname, depttype, org.name, oldfield, number], common filters [], scheme filters [org]"), out);
        DynamicObject saved = Store.query("hrbm_listsearchconf", null, null).get(0);
        // The saved configuration keeps all nine picked rows.
        assertEquals(9, saved.getDynamicObjectCollection("entryentity").size());
        // The metanumber link on row 0 opens the generated list in a new browser page with the
        // columns just saved.
        out = run("link metanumber 0");
        assertTrue(out.contains("[hrbm_dept_ext list] open NewBrowserPage from hrbm_listsearchconf"), out);
        assertTrue(out.contains("list hrbm_dept_ext: 0 rows, columns [deptname, depttype, oldfield, number]"), out);
    }

    @Test
    void saveWithListWithoutFieldsAsksFirst() throws Exception {
        pickBothLists();
        // With only row 0 listed, one list has no field, so save first asks for confirmation.
        // Nothing is stored until the OK answer, after which only that one row and the deptname
        // column are saved.
        String out = run("set islistfield true 0", "op save");
        assertTrue(out.contains("confirm (OKCancel): 部分列表未添加字段，仅已添加字段的列表生效。是否继续？"), out);
        assertTrue(Store.query("hrbm_listsearchconf", null, null).isEmpty());
        out = run("answer OK");
        assertTrue(out.contains("columns [deptname], common filters [], scheme filters []"), out);
        assertEquals(1, Store.query("hrbm_listsearchconf", null, null).get(0).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void saveAndPickerRefuseWhatCannotBeListed() throws Exception {
        // Business model 11 holds entry fields and is refused on save with a tip. Model 13 has no
        // usable fields, so the picker shows a message and saving the empty grid is refused as
        // well.
        String out = run("open hrbm_listsearchconf bizmodel=11", "op save");
        assertTrue(out.contains("tip: 分录字段不支持添加到列表。"), out);
        out = run("close", "open hrbm_listsearchconf bizmodel=13", "item advcontoolbarap selectconfig", "op save");
        assertTrue(out.contains("message: 当前操作实体下无可用字段添加至列表，请在业务模型功能中扩展后重试。"), out);
        assertTrue(out.contains("tip: 列表分录无数据，请操作后重试。"), out);
        out = run("close");
        // Saving straight after picking both lists, with no flag changed, is refused because the
        // lists would not change.
        out = pickBothLists() + run("op save");
        assertTrue(out.contains("tip: 列表数据未发生变化，请添加字段后重试。"), out);
    }

    @Test
    void deletedFieldIsReportedAndRemovedFromListsOnSave() throws Exception {
        pickBothLists();
        // The first save ticks islistfieldset on every row, so the oldfield column exists in both
        // lists before record 105 is marked deleted.
        run("item advcontoolbarap allislistfieldset", "op save", "close");
        Json.seed(DELETE_OLDFIELD);
        String out = run("open hrbm_listsearchconf bizmodel=10", "set islistfieldset false 0", "op save");
        // The message names both affected lists by their names, joined with a comma.
        assertTrue(out.contains("message: 您在部门,部门列表2操作时，发现列表中部分字段已被删除。"), out);
        // Unticking row 0 also drops deptname from hrbm_dept_ext, while oldfield leaves both
        // lists.
        assertEquals("columns [depttype, org.name, number], common filters [], scheme filters []", columns("hrbm_dept_ext"));
        assertEquals("columns [deptname, depttype, org.name, number], common filters [], scheme filters []", columns("hrbm_deptlist"));
    }

    @Test
    void deselectingListClearsItAndKeepsDeletedFieldRemoval() throws Exception {
        pickBothLists();
        run("item advcontoolbarap allislistfieldset", "op save", "close");
        Json.seed(DELETE_OLDFIELD);
        // Picking only row 0 keeps hrbm_dept_ext, minus the deleted field, and clears the settings
        // of hrbm_deptlist, which columns then reports as "".
        run("open hrbm_listsearchconf bizmodel=10", "item advcontoolbarap selectconfig", "rowclick entryentity 0", "click btnok", "op save");
        assertEquals("columns [deptname, depttype, org.name, number], common filters [], scheme filters []", columns("hrbm_dept_ext"));
        assertEquals("", columns("hrbm_deptlist"));
    }

    @Test
    void emptyPickClearsAllListsAndKeepsDeletedFieldRemoval() throws Exception {
        pickBothLists();
        run("item advcontoolbarap allislistfieldset", "op save", "close");
        Json.seed(DELETE_OLDFIELD);
        run("open hrbm_listsearchconf bizmodel=10", "item advcontoolbarap selectconfig");
        ((EntryGrid) Host.current().getControl("entryentity")).selectRows(new int[0], -1);
        run("click btnok", "op save");
        assertEquals("", columns("hrbm_dept_ext"));
        assertEquals("", columns("hrbm_deptlist"));
    }

    @Test
    void pickerFallsBackToCardEntriesThenOwnNumberAndNeedsASelection() throws Exception {
        // Business model 12 has no list, so the picker falls back to its card entry hrbm_pos. The
        // number link opens that list, and the selected row is printed while the picker stays
        // open.
        String out = run("open hrbm_listsearchconf bizmodel=12", "item advcontoolbarap selectconfig", "print entryentity",
                "link number 0", "view hrbm_selectlistconfig", "rowclick entryentity 0", "click btnok", "item advcontoolbarap selectconfig");
        assertTrue(out.contains("entryentity = [{seq=1, number=hrbm_pos, name=岗位卡片}]"), out);
        assertTrue(out.contains("[hrbm_pos list] open NewBrowserPage from hrbm_selectlistconfig"), out);
        assertTrue(out.contains("[hrbm_selectlistconfig] grid entryentity selected rows [0]\n  (now on hrbm_selectlistconfig"), out);
        // Business model 14 has neither list nor card, so the picker offers the entity's own
        // number hrbm_job. Its link reports missing metadata, and OK with no row selected asks for
        // a selection.
        out = run("close", "view hrbm_listsearchconf", "close", "open hrbm_listsearchconf bizmodel=14", "item advcontoolbarap selectconfig",
                "print entryentity", "link number 0", "click btnok");
        assertTrue(out.contains("entryentity = [{seq=1, number=hrbm_job, name=职位}]"), out);
        assertTrue(out.contains("tip: 该元数据不存在。"), out);
        assertTrue(out.contains("tip: 请选择一行数据。"), out);
    }
}

/*
 * Drives the business-model publish pages and the model tree pickers through the script runner and
 * checks the lines the host prints and the records left in the store. Each test chains commands.
 * One run call, or a later one in the same test, acts on the form, selection, page cache and
 * records that earlier commands left, so the order of commands inside a test matters.
 * publishedEntities reads back which logic entities a publish record holds after the wizard has
 * saved it.
 */
package kd.hdtc.hrbm.formplugin.web.bizmodelpublish;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.common.collect.ImmutableList;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Business-model publishing and the model trees. */
class BizModelPublishJobsTest {

    /**
     * Runs before every test, so each test starts again from Host.reset and the seed file; tests
     * that delete records or write to the page cache depend on this to stay independent.
     */
    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("src/test/resources/bizmodelpublish.json");
    }

    /**
     * Maps each row of the record's logicentity collection to its base-data id in row order, so a
     * test can compare against an ordered list such as [1001, 1002].
     */
    private static List<Object> publishedEntities(long publishId) {
        return Store.load("hrbm_bizmodelpublish", publishId).getDynamicObjectCollection("logicentity").stream()
                .map(row -> row.get("fbasedataid.id")).collect(Collectors.toList());
    }

    @Test
    void publishRecordPicksLogicEntitiesInTreeF7() throws Exception {
        String out = run("open hrbm_bizmodelpublish 7001", "f7 logicentity");
        assertTrue(out.contains("[hrbm_logicentity list] open \"发布逻辑实体\" Modal from hrbm_bizmodelpublish"), out);
        // Node paths go from root through cloud, app and business object, so root.1.11.100 shows
        // that the picker tree reaches the business-object level.
        assertTrue(out.contains("root.1.11.100 人员"), out);
    }

    @Test
    void homeShowsListOrProcessAndCloseOfInnerPageClosesIt() throws Exception {
        String out = run("open hrbm_bizmodelpublishhome");
        assertTrue(out.contains("[hrbm_bizmodelpublish list] open InContainer from hrbm_bizmodelpublishhome params {closePublishHomePage=1}"), out);
        // close acts on the page last shown, and the printed lines show that the home page closes
        // with it.
        out = run("close");
        assertTrue(out.contains("[hrbm_bizmodelpublishhome] closed"), out);

        // Row 0 is publish record 7001, so the home page receives 7001 as currentSelectedRowKey
        // and opens the process page inside its container.
        out = run("list hrbm_bizmodelpublish", "select 0", "op donothing_transfer");
        assertTrue(out.contains("[hrbm_bizmodelpublishhome] open \"业务模型发布\" MainNewTabPage from hrbm_bizmodelpublish list "
                + "params {loadConfigPage=1, currentSelectedRowKey=7001}"), out);
        assertTrue(out.contains("[hrbm_bizmodelpubprocess] open InContainer from hrbm_bizmodelpublishhome"), out);
        // the process page ticks the logic entities the publish record holds
        assertTrue(out.contains("[hrbm_logicentity list] ticked [0]"), out);
    }

    @Test
    void listDownloadsPackageOfChosenRecordsOrFails() throws Exception {
        // The download line carries a file URI. The file is read back to check that it holds
        // record 5001 and its entity number, and not the other entity's number.
        String out = run("list hrbm_bizmodelpublish", "select 0", "op downcicd");
        assertTrue(out.contains("success: 下载成功"), out);
        Matcher m = Pattern.compile("download: (\\S+)").matcher(out);
        assertTrue(m.find(), out);
        String file = new String(Files.readAllBytes(Paths.get(URI.create(m.group(1)))), StandardCharsets.UTF_8);
        assertTrue(file.contains("\"record\":5001") && file.contains("hrpi_personle"), file);
        assertFalse(file.contains("hspm_filele"), file);

        // The selection moves to row 1, record 7002, and the download fails, printing an error
        // line and no download line.
        out = run("select 1", "op downcicd");
        assertTrue(out.contains("error: 下载失败"), out);
        assertFalse(out.contains("download:"), out);
    }

    @Test
    void datanumberInPageCacheSuppressesSuccessNoticeOnce() throws Exception {
        run("list hrbm_bizmodelpublish", "select 0");
        // The datanumber entry is placed in the current page cache before the operation. It hides
        // the success notice on the first download only: the second call shows it again.
        Host.current().getPageCache().put("datanumber", "3");
        String out = run("op downcicd");
        assertTrue(out.contains("download:"), out);
        assertFalse(out.contains("下载成功"), out);
        assertTrue(run("op downcicd").contains("success: 下载成功"));
    }

    @Test
    void wizardSavesTickedEntitiesAndWalksTheSteps() throws Exception {
        run("list hrbm_bizmodelpublish", "select 1", "op donothing_transfer", "view hrbm_bizmodelpubprocess");
        // No logic entity is ticked yet, so the save is refused with a tip and the operation is
        // cancelled.
        String out = run("op donothing_download");
        assertTrue(out.contains("tip: 请至少选择一条数据后再保存。"), out);
        assertTrue(out.contains("operation donothing_download cancelled"), out);

        // Ticking rows 0 and 1 and moving to the next step saves 1001 and 1002 into record 7002 in
        // that order and opens the packing scheme with the record's item ids.
        out = run("view \"hrbm_logicentity list\"", "select 0 1", "view hrbm_bizmodelpubprocess", "op donothing_nextstep");
        assertEquals(ImmutableList.of(1001L, 1002L), publishedEntities(7002L));
        assertTrue(out.contains("show previous, next"), out);
        assertTrue(out.contains("[ricc_packscheme] open InContainer from hrbm_bizmodelpubprocess params {itemsInfo=[9901,9902,9903]}"), out);

        // The step change waits for the OKCancel confirm, so the answer command is needed before
        // the data packet list opens.
        out = run("view hrbm_bizmodelpubprocess", "op donothing_next", "answer OK");
        assertTrue(out.contains("confirm (OKCancel): 若当前页面未点击“保存方案”及“执行打包”"), out);
        assertTrue(out.contains("[ricc_datapacket list] open InContainer"), out);
        out = run("view hrbm_bizmodelpubprocess", "op donothing_previous2", "answer OK");
        assertTrue(out.contains("params {itemsInfo=[9901,9902,9903]}"), out);
        // Going back to the first step shows its buttons again and re-ticks both saved rows.
        out = run("view hrbm_bizmodelpubprocess", "op donothing_previous", "answer OK");
        assertTrue(out.contains("show download, nextstep"), out);
        assertTrue(out.contains("[hrbm_logicentity list] ticked [0, 1]"), out);

        out = run("view hrbm_bizmodelpubprocess", "op donothing_download");
        assertTrue(out.contains("success: 下载成功"), out);
        // Closing the scheme after the last nextstep closes the process page and the home page as
        // well.
        out = run("op donothing_nextstep", "view ricc_packscheme", "close");
        assertTrue(out.contains("[hrbm_bizmodelpubprocess] closed"), out);
        assertTrue(out.contains("[hrbm_bizmodelpublishhome] closed"), out);
    }

    @Test
    void wizardStepRulesUntickCancelAndCachedItems() throws Exception {
        run("list hrbm_bizmodelpublish", "select 0", "op donothing_transfer");
        // the saved entity 1001 is unticked, 1002 ticked: the record then holds only 1002
        String out = run("select 1", "view hrbm_bizmodelpubprocess", "op donothing_nextstep");
        assertEquals(ImmutableList.of(1002L), publishedEntities(7001L));
        assertTrue(out.contains("params {itemsInfo=[9903]}"), out);
        // a cancelled confirm leaves the wizard where it is
        out = run("view hrbm_bizmodelpubprocess", "op donothing_previous", "answer Cancel");
        // A cancelled confirm prints no wizard step line, so the wizard stays on its current step.
        assertFalse(out.contains("wizard wizardap step"), out);
        // back from step 2 reuses the cached items even when the mappings changed meanwhile
        run("op donothing_next", "answer OK");
        // The mapping is deleted while the wizard is on step 2. Going back with previous2 still
        // passes [9903], so those items come from a cache and are not queried again.
        Store.delete("hrbm_configrelmapping", 9002L);
        out = run("view hrbm_bizmodelpubprocess", "op donothing_previous2", "answer OK");
        assertTrue(out.contains("params {itemsInfo=[9903]}"), out);
    }

    @Test
    void logicEntityTreeListFiltersByClickedNodeWithNamedColumns() throws Exception {
        // The second argument names the tree list form, hrbm_logicentitytreef7, that shows the
        // hrbm_logicentity list.
        String out = run("list hrbm_logicentity hrbm_logicentitytreef7");
        // only registered logic entities (records of 1001 and 1002) and their clouds, apps, objects
        assertTrue(out.contains("root.1.10.101 人员档案卡"), out);
        assertFalse(out.contains("财务云"), out);
        assertTrue(out.contains("list hrbm_logicentity: 2 rows"), out);
        assertTrue(out.contains("[0] {id=1001, number=hrpi_personle, name=人员逻辑实体, index=1, isv=isvbase, description=人员}"), out);
        // Clicking narrows the list: app 11 and object 101 each give one entity, while cloud 1 and
        // root give both.
        assertTrue(run("node root.1.11").contains("1 rows\n    [0] {id=1001"));
        assertTrue(run("node root.1.10.101").contains("1 rows\n    [0] {id=1002"));
        assertTrue(run("node root.1").contains("2 rows"));
        assertTrue(run("node root").contains("2 rows"));
    }

    @Test
    void logicEntityTreeIsEmptyWithoutRecords() throws Exception {
        // With both records deleted, the tree shows only its root and the list has no rows.
        Store.delete("hrbm_bizmodelrecord", 5001L);
        Store.delete("hrbm_bizmodelrecord", 5002L);
        String out = run("list hrbm_logicentity hrbm_logicentitytreef7");
        assertTrue(out.contains("tree treeview:\n      root 全部\n"), out);
        assertTrue(out.contains("list hrbm_logicentity: 0 rows"), out);
    }

    @Test
    void treePageSearchFocusesMatchesInTurnAndRefreshUpdatesFocusedNode() throws Exception {
        // An empty search text only gives a tip. The printed tree already contains the entity node
        // at the fourth level, root.1.11.100.1001.
        String out = run("open hrbm_bmmanagement", "search searchap \"\"");
        assertTrue(out.contains("root.1.11.100.1001 人员逻辑实体"), out);
        assertTrue(out.contains("tip: 请输入搜索内容。"), out);
        // Repeating the same text moves the focus to the next match in turn, here from the app to
        // the object below it.
        assertTrue(run("search searchap 档案").contains("focus root.1.10 人员档案"));
        assertTrue(run("search searchap 档案").contains("focus root.1.10.101 人员档案卡"));
        // Refresh updates and expands the focused node. After that, the same search reaches the
        // entity under it, and the call after the last match gives a success notice.
        out = run("op refresh");
        assertTrue(out.contains("update root.1.10.101\n") && out.contains("expand root.1.10.101"), out);
        assertTrue(run("search searchap 档案").contains("focus root.1.10.101.1002 档案逻辑实体"));
        assertTrue(run("search searchap 档案").contains("success: 搜索完成。"));
        // a new text starts over
        assertTrue(run("search searchap 凭证").contains("focus root.2.20.200 凭证"));
    }

    @Test
    void f7TreePickersListRowsOfClickedNodeOnly() throws Exception {
        // This picker tree stops at business objects and lists no rows before a click. Cloud 1
        // gives two rows, object 100 one row and cloud 2 none.
        String out = run("list hrbm_dfsceneinfo hrbm_dfbizmodeltree");
        assertTrue(out.contains("root.2.20.200 凭证") && !out.contains("凭证逻辑实体"), out);
        assertTrue(out.contains("list hrbm_dfsceneinfo: 0 rows"), out);
        assertTrue(run("node root.1").contains("2 rows"));
        assertTrue(run("node root.1.11.100").contains("1 rows\n    [0] {id=3001"));
        assertTrue(run("node root.2").contains("0 rows"));

        // For the logic-entity picker, root lists no rows, while cloud 2 and app 10 list their own
        // entity.
        out = run("list hrbm_logicentity hrbm_bizmodeldftreef7");
        assertTrue(out.contains("list hrbm_logicentity: 0 rows"), out);
        assertTrue(run("node root.2").contains("1 rows\n    [0] {id=1003"));
        assertTrue(run("node root.1.10").contains("1 rows\n    [0] {id=1002"));
        assertTrue(run("node root").contains("0 rows"));

        // The business-object tree stops at apps. An app node lists its objects, while a cloud
        // node lists none.
        out = run("list hrbm_bizobj hrbm_bizobjtreef7");
        assertTrue(out.contains("root.1.11 人员信息") && !out.contains("root.1.11.100"), out);
        assertTrue(run("node root.1.11").contains("1 rows\n    [0] {id=100"));
        assertTrue(run("node root.1").contains("0 rows"));
    }

    @Test
    void bizObjectPickerTreeTakesSerializedCloudAndAppFilters() throws Exception {
        // The cloud and app filters travel as serialized QFilter custom params. Only the HR cloud
        // and the hspm app remain, so neither the other cloud nor the other app appears.
        ListShowParameter p = new ListShowParameter();
        p.setBillFormId("hrbm_bizobj");
        p.setFormId("hrbm_bizobjtreef7");
        p.setCustomParam("cloud_filter", new QFilter("number", "in", ImmutableList.of("HR")).toSerializedString());
        p.setCustomParam("app_filter", new QFilter("number", "=", "hspm").toSerializedString());
        Host.open(p);
        String out = String.join("\n", Host.drain());
        assertTrue(out.contains("root.1.10 人员档案"), out);
        assertFalse(out.contains("财务云") || out.contains("人员信息"), out);
    }
}

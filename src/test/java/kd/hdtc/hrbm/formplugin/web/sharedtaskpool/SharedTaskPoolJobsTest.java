/*
 * Drives the shared task pool form (hrbm_sharedtaskpool) through scripted user actions with run,
 * then checks both the returned output text and the data model of the view in front. Every test
 * starts from a reset host and the same seed file, so each one sees the same pools, bills and
 * metadata. The tests cover opening seeded pools, creating a pool, choosing and replacing the
 * source bill, the field pickers, grid row commands, the confirmations around save, and the list
 * metadata that save generates and reopen reads back.
 */
package kd.hdtc.hrbm.formplugin.web.sharedtaskpool;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.IDataModel;
import kd.hdtc.hrbm.common.exception.HRBMBizException;

class SharedTaskPoolJobsTest {

    @BeforeEach
    void seed() throws Exception {
        // Host keeps the session in static fields, and reset also clears the store, the metadata
        // registry, the locks and the app cache, so views, an open confirm box or rows saved by an
        // earlier test cannot leak into this one.
        Host.reset();
        // Must follow reset, which would otherwise wipe it: the file's "metadata" key registers
        // forms for the run, and every other key loads rows into the store.
        Json.seedFile("src/test/resources/sharedtaskpool/sharedtaskpool.json");
    }

    private static IDataModel model() {
        // Always reads Host.current(), so after each run it reflects whichever view the script
        // left in front; closing a view moves current to its nearest open parent.
        return Host.current().getModel();
    }

    /** The values of one column of a grid, e.g. fieldnumber of processentryentity. */
    private static List<String> column(String entry, String field) {
        // Boolean columns come back as the strings "true" and "false", which is why the flag
        // assertions compare text lists.
        return model().getEntryEntity(entry).stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    @Test
    void openRebuildsGridsFromListFormAndLocksExtendedPool() throws Exception {
        // Pool 100 is expected to open in VIEW status with its grids rebuilt: each of the three
        // process rows carries one flag (filter on row 0, hide on row 1, fast search on row 2),
        // and row 2's entity column shows the bill's caption 请假单.
        String out = run("open hrbm_sharedtaskpool 100");
        assertTrue(out.contains("caption \"共享任务池 - 请假共享任务池\", status VIEW"), out);
        assertEquals("[hbp_ssctasktpl.subject, hbp_ssctasktpl.assignee.name, hrbm_leave.days]",
                column("processentryentity", "fieldnumberprocess").toString());
        assertEquals("[true, false, false]", column("processentryentity", "filterprocess").toString());
        assertEquals("[false, true, false]", column("processentryentity", "hideprocess").toString());
        assertEquals("[false, false, true]", column("processentryentity", "fastsearchprocess").toString());
        assertEquals("请假单", column("processentryentity", "entityprocess").get(2));
        assertEquals("[任务主题, 完成时间]", column("finishentryentity", "sharedtasklistnamefinish").toString());
        assertFalse(out.contains("hide bar_modify"), out);
        // Pool 101 is the locked case: bar_modify is hidden, realbillnumber is disabled, five
        // columns are locked on process row 0 and only fastsearchfinish on finish row 1.
        out = run("open hrbm_sharedtaskpool 101");
        assertTrue(out.contains("hide bar_modify"), out);
        assertTrue(out.contains("disable realbillnumber"), out);
        assertTrue(out.contains("disable sharedtasklistnameprocess, setlistfieldprocess, fastsearchprocess, filterprocess, hideprocess in row 0"), out);
        assertTrue(out.contains("disable fastsearchfinish in row 1"), out);
    }

    @Test
    void newPoolTakesIsvAndOffersOnlyBillsAndBaseData() throws Exception {
        // The isv setting is stored before the form opens so the new pool picks up dev2; the
        // sourcebill picker then lists 5 bos_entityobject rows with no hrbm_report among them.
        String out = run("setting isv dev2", "open hrbm_sharedtaskpool");
        assertTrue(out.contains("caption \"新增共享任务池\", status ADDNEW"), out);
        assertEquals("dev2", model().getValue("isv"));
        out = run("f7 sourcebill");
        assertTrue(out.contains("list bos_entityobject: 5 rows"), out);
        assertFalse(out.contains("hrbm_report"), out);
    }

    @Test
    void sourceBillSeedsGridsAndReplacingAsksFirst() throws Exception {
        // Choosing hrbm_leave derives both list names from the app and bill captions, sets the
        // main query to hbp_ssctasktpl, and seeds 4 process rows and 2 finish rows.
        run("open hrbm_sharedtaskpool", "set sourcebill hrbm_leave");
        assertEquals("演示应用请假单共享任务池", model().getValue("name"));
        assertEquals("演示应用请假单已完成任务列表", model().getValue("finishquerylistname"));
        assertEquals("hbp_ssctasktpl", model().getValue("mainquerynumber"));
        assertEquals(4, model().getEntryRowCount("processentryentity"));
        assertEquals("[hbp_ssctaskhistpl.subject, hbp_ssctaskhistpl.endtime]",
                column("finishentryentity", "fieldnumberfinish").toString());
        // Replacing an existing bill asks first: Cancel keeps hrbm_leave, while Yes rebuilds the
        // names, the main query (hrbm_travtask) and the grids for hrbm_travel.
        assertTrue(run("set sourcebill hrbm_travel").contains("confirm (OKCancel): 更换对应单据"));
        run("answer Cancel");
        assertEquals("hrbm_leave", model().getDataEntity().getDynamicObject("sourcebill").getString("number"));
        run("set sourcebill hrbm_travel", "answer Yes");
        assertEquals("演示应用出差单共享任务池", model().getValue("name"));
        assertEquals("hrbm_travtask", model().getDataEntity().getDynamicObject("mainquery").getString("number"));
        assertEquals("[hrbm_travtask.subject, hrbm_travtask.billno]", column("processentryentity", "fieldnumberprocess").toString());
        // Clearing the bill takes effect without any answer and empties both the grids and the
        // name.
        run("set sourcebill null");
        assertEquals(0, model().getEntryRowCount("finishentryentity"));
        assertEquals(null, model().getValue("name"));
        // A fresh form is opened so the refusal is checked from an empty state; the
        // HRBMBizException escapes run, and the process grid stays empty.
        run("open hrbm_sharedtaskpool");
        HRBMBizException refused = assertThrows(HRBMBizException.class, () -> run("set sourcebill bos_user"));
        assertEquals("该单据不允许创建共享任务池。", refused.getMessage());
        assertEquals(0, model().getEntryRowCount("processentryentity"));
    }

    @Test
    void pickersFillRealBillFieldAndAddFields() throws Exception {
        // Without a source bill, adding a field shows an error and opens no hrbm_queryfieldf7
        // picker.
        String out = run("open hrbm_sharedtaskpool", "op addfieldprocess");
        assertTrue(out.contains("error: 请先选择对应单据。"), out);
        assertFalse(out.contains("hrbm_queryfieldf7"), out);
        // The realbillnumber picker is expected to offer realbillid but not days, and the returned
        // id is stored without its entity prefix, so hrbm_leave.realbillid becomes realbillid.
        out = run("set sourcebill hrbm_leave", "click realbillnumber");
        assertTrue(out.contains("\"id\":\"hrbm_leave.realbillid\""), out);
        assertFalse(out.contains("\"id\":\"hrbm_leave.days\""), out);
        run("return hrbm_leave.realbillid");
        assertEquals("realbillid", model().getValue("realbillnumber"));
        out = run("op addfieldprocess");
        assertTrue(out.contains("ismulti=true"), out);
        // Four seeded rows (subject, billno, createtime, assignee.number) plus five returned ids
        // end at 6 rows, so three ids are dropped: subject is already a row, and assignee and
        // nosuch add nothing. Row 4 becomes assignee.name with the list name "name", and row 5
        // becomes days with the entity 请假单.
        run("return hbp_ssctasktpl.subject,hbp_ssctasktpl.assignee.name,hrbm_leave.days,hbp_ssctasktpl.assignee,nosuch");
        assertEquals(6, model().getEntryRowCount("processentryentity"));
        assertEquals("name", model().getValue("sharedtasklistnameprocess", 4));
        assertEquals("请假单", model().getValue("entityprocess", 5));
        // The finish grid starts with 2 rows, so the added field lands in row 2, with setlistfield
        // switched on by default.
        run("op addfieldfinish", "return hrbm_leave.billno");
        assertEquals("hrbm_leave.billno", model().getValue("fieldnumberfinish", 2));
        assertEquals(Boolean.TRUE, model().getValue("setlistfieldfinish", 2));
    }

    @Test
    void rowDeleteMoveHideAndFilterTip() throws Exception {
        // Row 3 is assignee.number, a base data field, so marking it as a filter shows a tip to
        // filter by the name instead.
        String out = run("open hrbm_sharedtaskpool", "set sourcebill hrbm_leave", "set filterprocess true 3");
        assertTrue(out.contains("tip: 请使用该基础资料的名称作为常用过滤条件。"), out);
        assertTrue(run("op deleteentryprocess").contains("tip: 请选择要删除的行。"));
        // Rows 1 and 3 are selected, but only row 3 goes: billno stays and the host reports that
        // some rows were not deleted.
        out = run("rowclick processentryentity 1 3", "op deleteentryprocess");
        assertTrue(out.contains("confirm (OK): 部分行未删除。"), out);
        assertEquals("[hbp_ssctasktpl.subject, hbp_ssctasktpl.billno, hbp_ssctasktpl.createtime]",
                column("processentryentity", "fieldnumberprocess").toString());
        // Moving rows 1 and 2 up one step turns [subject, billno, createtime] into [billno,
        // createtime, subject]; a selection that includes row 0 is refused.
        run("rowclick processentryentity 1 2", "item advcontoolbarap2 moveentrytopprocess");
        assertEquals("[hbp_ssctasktpl.billno, hbp_ssctasktpl.createtime, hbp_ssctasktpl.subject]",
                column("processentryentity", "fieldnumberprocess").toString());
        assertTrue(run("rowclick processentryentity 0 2", "item advcontoolbarap2 moveentrytopprocess").contains("tip: 选中行包含首行，无法上移。"));
        // Moving finish row 0 down swaps subject and endtime, which leaves subject as the last
        // row, where a further move down is refused.
        run("rowclick finishentryentity 0", "item advcontoolbarap3 moveentryoutrightfinish");
        assertEquals("[hbp_ssctaskhistpl.endtime, hbp_ssctaskhistpl.subject]", column("finishentryentity", "fieldnumberfinish").toString());
        assertTrue(run("rowclick finishentryentity 1", "item advcontoolbarap3 moveentryoutrightfinish").contains("tip: 选中行包含末行，无法下移。"));
        // Turning hide on forces setlistfield back on, so it reads TRUE even though false was set
        // just before; switching it off while hide stays on then fails with an error and leaves it
        // TRUE.
        run("set setlistfieldfinish false 1", "set hidefinish true 1");
        assertEquals(Boolean.TRUE, model().getValue("setlistfieldfinish", 1));
        out = run("set setlistfieldfinish false 1");
        assertTrue(out.contains("error: 隐藏在列表齿轮中还在打开,设为列表字段按钮框不能关闭！"), out);
        assertEquals(Boolean.TRUE, model().getValue("setlistfieldfinish", 1));
    }

    @Test
    void saveAsksRetriesOnYesThenModifyAndPreview() throws Exception {
        run("open hrbm_sharedtaskpool", "set sourcebill hrbm_leave");
        // Save stops with an OKCancel box while neither grid holds a field of the bill; once days
        // is added to the process grid, the box names only the finished list, and Yes retries the
        // save.
        String out = run("op save");
        assertTrue(out.contains("confirm (OKCancel): 进行中、已完成任务列表未添加对应单据“请假单”的字段，确定要保存吗？"), out);
        assertTrue(out.contains("operation save cancelled"), out);
        run("answer Cancel", "op addfieldprocess", "return hrbm_leave.days");
        out = run("op save");
        assertTrue(out.contains("confirm (OKCancel): 已完成任务列表未添加"), out);
        out = run("answer Yes");
        Object pk = model().getDataEntity().getPkValue();
        assertTrue(out.contains("saved hrbm_sharedtaskpool #" + pk), out);
        assertEquals("演示应用请假单共享任务池", Store.load("hrbm_sharedtaskpool", pk).getString("name"));
        assertEquals(OperationStatus.VIEW, Host.current().getFormShowParameter().getStatus());
        run("op modify");
        assertEquals(OperationStatus.EDIT, Host.current().getFormShowParameter().getStatus());
    }

    /** Each row of a grid: field number, list name and the four flags. */
    private static String grid(String suffix) {
        // Field names are prefix plus suffix (hide plus process gives hideprocess), and each row
        // becomes its six values joined by spaces in a fixed order, so a single string comparison
        // checks every column of every row.
        return model().getEntryEntity(suffix + "entryentity").stream().map(r -> Stream.of("fieldnumber", "sharedtasklistname",
                "setlistfield", "hide", "filter", "fastsearch").map(f -> r.getString(f + suffix)).collect(Collectors.joining(" ")))
                .collect(Collectors.toList()).toString();
    }

    @Test
    void saveGeneratesListsThatReopenPreviewAndResaveUse() throws Exception {
        run("open hrbm_sharedtaskpool", "set sourcebill hrbm_leave", "op addfieldprocess", "return hrbm_leave.days",
                "op addfieldfinish", "return hrbm_leave.billno", "set hideprocess true 0", "set sharedtasklistnameprocess 请假天数 4",
                "set fastsearchfinish false 1", "op save");
        Object pk = model().getDataEntity().getPkValue();
        String process = grid("process");
        String finish = grid("finish");
        // The generated list id combines the pool's pk: a pk of 7 would give hrbm_stp7_finishlist.
        assertEquals("hrbm_stp" + pk + "_finishlist", Store.load("hrbm_sharedtaskpool", pk).getString("finishquerylist"));
        // Matching grids after close and reopen show that the rows rebuilt from the saved lists
        // reproduce every edit, including the renamed list name and the cleared fast search flag.
        run("close", "open hrbm_sharedtaskpool " + pk);
        assertEquals(process, grid("process"));
        assertEquals(finish, grid("finish"));
        // Preview lists columns of the main query without their prefix, while the bill's fields
        // keep hrbm_leave.; subject, the only filter row, becomes a common and scheme filter in
        // the process list, and the finished list gets no scheme filter.
        String out = run("op preview");
        assertTrue(out.contains("list hrbm_stp" + pk + "_processlist: 0 rows, columns [subject, billno, createtime, assignee.number, "
                + "hrbm_leave.days], common filters [subject], scheme filters [subject]"), out);
        assertTrue(out.contains("list hrbm_stp" + pk + "_finishlist: 0 rows, columns [subject, endtime, hrbm_leave.billno], "
                + "common filters [subject], scheme filters []"), out);
        // Saving again after changing one flag keeps 5 rows, so the resave updates the stored rows
        // rather than adding copies.
        run("view hrbm_sharedtaskpool", "op modify", "set filterprocess true 2", "op save", "close", "open hrbm_sharedtaskpool " + pk);
        assertEquals("[true, false, true, false, false]", column("processentryentity", "filterprocess").toString());
        assertEquals(5, model().getEntryRowCount("processentryentity"));
    }
}

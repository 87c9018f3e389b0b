/*
 * Drives the data-fix pages through scripted commands against a seeded store, then checks both the
 * printed output and the stored rows. Every test starts from the same fixture, so tests share no
 * data. Within a test, each run call carries on from the page the previous call left open, so a
 * select or op acts on whichever list or form was last shown, and the order of commands matters.
 * Tasks hang in a tree under batches. Retry, ignore, rollback and scope runs change the status of
 * the tasks, and the batch list's status, progress and offered operations follow from those tasks.
 */
package kd.hdtc.hrbm.formplugin.web.datafix;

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

class DataFixTaskJobsTest {

    @BeforeEach
    void seed() throws Exception {
        // The host is reset before the fixture is read, so every test begins with the same data no
        // matter what earlier tests saved or deleted.
        Host.reset();
        Json.seedFile("src/test/resources/datafixtask.json");
    }

    /**
     * Reads one string field of a hrbm_dftask row straight from the store rather than from any
     * page, so assertions see what an operation actually saved.
     */
    private static String task(long id, String field) {
        return Store.load("hrbm_dftask", id).getString(field);
    }

    @Test
    void taskListShowsTreeStatusFiltersItAndOpensSubTasksLogAndErrorMessage() throws Exception {
        // Task 211 of batch B002 is in error with verification still waiting, and its row offers
        // rollback, ignore and retry.
        String out = run("list hrbm_dftask");
        assertTrue(out.contains("id=211, number=B002-1") && out.contains("taskstatus=E, verifystatus=W"), out);
        assertTrue(out.contains("ops [data_rollback, ignore_exception, retry]"), out);
        // Retry is limited to one task: with two rows selected it shows the one-task error and the
        // operation is cancelled.
        out = run("select 0 2", "op retry");
        assertTrue(out.contains("error: 只允许重试一条任务，请重新选择。") && out.contains("operation retry cancelled"), out);
        // confirm_df_scope opens the scope page in a new tab and passes the selected row's scene
        // and batch, here scene 9 and batch B001.
        out = run("select 0", "op confirm_df_scope", "view page1");
        assertTrue(out.contains("[hrbm_dfconfirmscope] open MainNewTabPage from hrbm_dftask list params {df_scene_id=9, batch_number=B001}"), out);
        // Filtering on taskstatus E leaves one row, and the following select 0 then refers to that
        // row.
        out = run("filter taskstatus = E");
        assertTrue(out.contains("list hrbm_dftask: 1 rows"), out);
        out = run("select 0", "op viewdflogdetail");
        assertTrue(out.contains("list hrbm_dflogdetail: 2 rows"), out);
        // Back on the filtered list, viewdetail opens a sub-task list with SHOW_SUB_TASK=1 and
        // three rows, and hides the retry and ignore buttons there.
        out = run("view page1", "op viewdetail");
        assertTrue(out.contains("params {SHOW_SUB_TASK=1}") && out.contains("list hrbm_dftask: 3 rows"), out);
        assertTrue(out.contains("hide retrybtn, ignoreexbtn"), out);
        // The errormsg link on row 1 shows the whole error text: an age of 200 against a limit of
        // 150.
        out = run("link errormsg 1", "print content");
        assertTrue(out.contains("content = 年龄超出范围：第1行 200 > 150"), out);
        // Ignoring the exception stores status C on task 212, and the error-filtered list is then
        // empty.
        out = run("view page1", "select 0", "op ignore_exception");
        assertEquals("C", task(212, "taskstatus"));
        assertTrue(out.contains("list hrbm_dftask: 0 rows"), out);
    }

    @Test
    void batchListShowsProgressAndStopAndOpensScopeAndVerification() throws Exception {
        // A completed batch at 75% offers verify and rollback, while a stopped batch offers only
        // retry.
        String out = run("list hrbm_dftask_batch");
        assertTrue(out.contains("taskstatus=C, verifystatus=W, dfprogress=75%} ops [verify, data_rollback]"), out);
        assertTrue(out.contains("taskstatus=STOP, dfprogress=0%} ops [retry]"), out);
        assertTrue(out.contains("number=B004, batchnumber=B004, scene=#8(S0), taskstatus=C, verifystatus=W, dfprogress=0%"), out);
        // Retry on two selected batches is cancelled.
        out = run("select 0 1", "op retry");
        assertTrue(out.contains("operation retry cancelled"), out);
        // Retrying the stopped batch runs its fix: sample row 101 gets its new name, and the batch
        // reaches 100% with verify and rollback offered.
        out = run("select 2", "op retry");
        assertEquals("丁", Store.load("hrbm_dfsample", 101L).getString("name"));
        assertTrue(out.contains("taskstatus=C, verifystatus=W, dfprogress=100%} ops [verify, data_rollback]"), out);
        // Row 3's scene has no verification page configured, so verify is refused with an error.
        out = run("select 3", "op verify");
        assertTrue(out.contains("error: 当前场景没有配置数据验证页面，无需验证"), out);
        // Row 1, batch B002 of scene 9, opens the result-verify page with those two values as
        // parameters.
        out = run("select 1", "op verify");
        assertTrue(out.contains("[hrbm_dfresultverify] open MainNewTabPage from hrbm_dftask_batch list params {df_scene_id=9, batch_number=B002}"), out);
        // Closing the scope page refreshes the batch list it came from, which still holds four
        // rows.
        out = run("view page1", "select 0", "op confirm_df_scope", "close");
        assertTrue(out.contains("params {df_scene_id=9, batch_number=B001}"), out);
        assertTrue(out.contains("[hrbm_dfconfirmscope] closed\n  [hrbm_dftask_batch list] list hrbm_dftask_batch: 4 rows"), out);
        // A fifth batch is seeded with no scene at all. After refresh it is row 4, and verify
        // gives the same no-page error, so a missing scene is handled like a scene without a page.
        Json.seed("{\"hrbm_dftask_batch\":[{\"id\":305,\"number\":\"B005\",\"batchnumber\":\"B005\",\"taskstatus\":\"C\",\"verifystatus\":\"W\"}]}");
        out = run("op refresh", "select 4", "op verify");
        assertTrue(out.contains("error: 当前场景没有配置数据验证页面，无需验证"), out);
    }

    @Test
    void retryAndRollbackActOnTheTaskTreeAndTheBatchFollows() throws Exception {
        // Retrying task 212 completes it and writes age 200 to sample row 101.
        run("list hrbm_dftask", "select 2", "op retry");
        assertEquals("C", task(212, "taskstatus"));
        // The row is kept in memory before it is deleted so that it can be saved back later for
        // the rollback retry.
        DynamicObject row = Store.load("hrbm_dfsample", 101L);
        assertEquals(200, row.getInt("age"));
        Store.delete("hrbm_dfsample", 101L);
        // With the data row gone, rollback records a no-data-row error on task 212. The B002 batch
        // turns to RE and offers only ignore-rollback-exception and retry-rollback.
        String out = run("select 2", "op data_rollback", "list hrbm_dftask_batch");
        assertTrue(task(212, "errormsg").contains("101: no data row"));
        assertTrue(out.contains("batchnumber=B002, scene=#9(S1), taskstatus=RE") && out.contains("ops [ignore_rollback_exception, retry_rollback]"), out);
        // Once the row is restored, retry_rollback puts back its earlier name and age 30, and the
        // batch turns to RC with only verify offered.
        Store.save(row);
        out = run("select 1", "op retry_rollback");
        assertEquals("张三", Store.load("hrbm_dfsample", 101L).getString("name"));
        assertEquals(30, Store.load("hrbm_dfsample", 101L).getInt("age"));
        assertTrue(out.contains("batchnumber=B002, scene=#9(S1), taskstatus=RC, verifystatus=W, dfprogress=0%} ops [verify]"), out);
    }

    @Test
    void batchEditShowsTaskTreeFileAndDataRows() throws Exception {
        // The number link of batch row 0 opens the batch form. Its entry shows the field label as
        // entity.field, and its sub-entry holds one row per sub-task with entity, field, status
        // and fix count.
        String out = run("list hrbm_dftask_batch", "link number 0", "print entryentity");
        assertTrue(out.contains("[hrbm_dftask_batch] open MainNewTabPage from hrbm_dftask_batch list"), out);
        assertTrue(out.contains("entryfieldname=示例人员.姓名, subentryentity=[{seq=1, subtaskid=201"), out);
        assertTrue(out.contains("subtaskid=202, entitynumber=hrbm_dfsample, entityname=示例人员, fieldcoin=age, fieldname=年龄, singletaskstatus=I, dfnum=1"), out);
        assertTrue(out.contains("group=人员组, bizsubarea=任职信息"), out);
        // The entry field name sits in the model as a plain String.
        assertEquals(String.class, Host.current().getModel().getValue("entryfieldname", 0).getClass());
        // Batch B001 has no attached file, so the download click reports that no file was found.
        assertTrue(run("click downloadcontainer").contains("error: 找不到相关文件"));
        // The dfnum cell of the first sub-task lists that task's two data rows.
        out = run("cell subentryentity dfnum 0");
        assertTrue(out.contains("list hrbm_dftask_data: 2 rows"), out);
        // Batch 302 has a file: the click gives a download path and fills downloadurl with the
        // file's display name.
        out = run("open hrbm_dftask_batch 302", "click downloadcontainer", "print downloadurl");
        assertTrue(out.contains("download: /attachment/download/B002.xlsx") && out.contains("downloadurl = B002修复数据.xlsx"), out);
    }

    @Test
    void scopeTickFollowsTreeAndRunFixesChosenTasks() throws Exception {
        // Ticking df_keysa|name selects no task row, so save_exe is refused and asks for data to
        // fix.
        String out = run("open hrbm_dfconfirmscope df_scene_id=9 batch_number=B001", "set df_keysa|name true", "op save_exe");
        assertTrue(out.contains("key=df_keysa|name, name=基本信息") && out.contains("key=df_keysb|cloud"), out);
        assertTrue(out.contains("grid taskentryentity selected rows []") && out.contains("error: 请选择需要修复的数据。"), out);
        // Unticking restores the page before the field row is clicked.
        run("set df_keysa|name false");
        // Clicking the first field row hides the key that does not apply to it, df_keysb|cloud.
        // Ticking df_keysb|name also ticks df_keysa|name and selects task rows 0, 2 and 1, in that
        // order.
        out = run("rowclick dffieldentryentity 0", "set df_keysb|name true", "print df_keysa|name");
        assertTrue(out.contains("hide df_keysb|cloud") && out.contains("df_keysa|name = true"), out);
        assertTrue(out.contains("grid taskentryentity selected rows [0, 2, 1]"), out);
        // The dfcount cell of task row 0 lists its two data rows.
        assertTrue(run("cell taskentryentity dfcount 0").contains("list hrbm_dftask_data: 2 rows"));
        // Unticking the parent key df_keysa|name also unticks df_keysb|name.
        out = run("view page1", "set df_keysa|name false", "print df_keysb|name");
        assertTrue(out.contains("df_keysb|name = false"), out);
        // Only the chosen tasks run. Row 101 gets its name and age, row 102 its gender, and task
        // 202 completes. Task 204 was not chosen and stays NO, and batch 301 becomes C.
        run("set df_keysb|name true", "op save_exe");
        assertEquals("张三丰", Store.load("hrbm_dfsample", 101L).getString("name"));
        assertEquals(31, Store.load("hrbm_dfsample", 101L).getInt("age"));
        assertEquals("1", Store.load("hrbm_dfsample", 102L).getString("gender"));
        assertEquals("C", task(202, "taskstatus"));
        assertEquals("NO", task(204, "taskstatus"));
        assertEquals("C", Store.load("hrbm_dftask_batch", 301L).getString("taskstatus"));
    }

    @Test
    void missingDataRowFailsItsTaskAndTheBatch() throws Exception {
        // Choosing the cloud key on the second field row runs task 204 against data row 999. Row
        // 101's cloud is still written, but task 204 goes to E with 999 in its message. The
        // unchosen task 201 stays NO, and batch 301 becomes E.
        run("open hrbm_dfconfirmscope df_scene_id=9 batch_number=B001", "rowclick dffieldentryentity 1",
            "set df_keysb|cloud true", "op save_exe");
        assertEquals(2L, Store.load("hrbm_dfsample", 101L).getLong("cloud"));
        assertEquals("E", task(204, "taskstatus"));
        assertTrue(task(204, "errormsg").contains("999"));
        assertEquals("NO", task(201, "taskstatus"));
        assertEquals("E", Store.load("hrbm_dftask_batch", 301L).getString("taskstatus"));
    }

    @Test
    void verificationShowsCheckPagesAndRecordsVerdict() throws Exception {
        // The verify page lists the scene's check pages, the first being the sample entity with
        // config 41.
        String out = run("open hrbm_dfresultverify df_scene_id=9 batch_number=B002", "print checkpagedentryentity");
        assertTrue(out.contains("pagename=示例人员, pageid=hrbm_dfsample, checkpagecfgid=41"), out);
        // The second check page embeds a three-row hrbm_cloud list inside the verify page.
        out = run("rowclick checkpagedentryentity 1");
        assertTrue(out.contains("[hrbm_cloud list] open InContainer from hrbm_dfresultverify") && out.contains("3 rows"), out);
        // The first check page embeds the sample list, which its filter leaves empty.
        out = run("view page1", "rowclick checkpagedentryentity 0");
        assertTrue(out.contains("list hrbm_dfsample: 0 rows"), out);
        // verify_not_pass opens a dialog captioned "验证不通过" with verifystatus preset to F.
        out = run("view page1", "op verify_not_pass", "print batch_number verifystatus");
        assertTrue(out.contains("caption \"验证不通过\"") && out.contains("verifystatus = F"), out);
        // Confirming closes the dialog and then the verify page, and stores F on the verify record
        // and on task 212. The B002 batch then offers only rollback.
        out = run("op confirm");
        assertTrue(out.contains("[hrbm_df_verifypage] closed\n  [hrbm_dfresultverify] closed"), out);
        assertEquals("F", Store.query("hrbm_df_verifypage", null, null).get(0).getString("verifystatus"));
        assertEquals("F", task(212, "verifystatus"));
        assertTrue(run("list hrbm_dftask_batch").contains("batchnumber=B002, scene=#9(S1), taskstatus=C, verifystatus=F, dfprogress=75%} ops [data_rollback]"));
    }

    @Test
    void checkPageSavedInItsFormShowsItsEntityListWithItsFilter() throws Exception {
        // A check page saved for scene 8 with a name filter appears on scene 8's verify page, and
        // clicking it shows the sample list narrowed to one row.
        run("open hrbm_dfcheckpage", "set number C9", "set dfsceneinfo 8", "set checkentity hrbm_dfsample", "set checkparamcfg {'name':'张三'}", "op save");
        String out = run("open hrbm_dfresultverify df_scene_id=8 batch_number=B004", "rowclick checkpagedentryentity 0");
        assertTrue(out.contains("[hrbm_dfsample list] open InContainer from hrbm_dfresultverify") && out.contains("list hrbm_dfsample: 1 rows"), out);
    }

    @Test
    void batchModifyOffersFieldsChecksLengthAndFixesTheRowsThroughATask() throws Exception {
        // Batch modify is opened as a child of the sample list with five allowed fields, so age is
        // not offered. Choosing gender shows the combo with its two options.
        String out = run("list hrbm_dfsample", "child hrbm_dfbatchmodify dataFormId=hrbm_dfsample DF_FIELDS=name,gender,cloud,clouds,remark "
            + "sceneId=9 scene_number=S1 primaryKeys=[101,102]", "set fieldnames gender");
        assertFalse(out.contains("age=年龄"), out);
        assertTrue(out.contains("combo combofield: [1=男, 2=女]") && out.contains("show combofield"), out);
        // Choosing cloud hides the combo, and the base-data picker lists two clouds.
        out = run("set fieldnames cloud", "click basedatafield");
        assertTrue(out.contains("hide combofield") && out.contains("list hrbm_cloud: 2 rows"), out);
        // Returning the second cloud fills both the display name and id 2.
        out = run("select 1", "op returndata", "print basedatafield basedataids");
        assertTrue(out.contains("basedatafield = 财务云") && out.contains("basedataids = 2"), out);
        // The name text exceeds the field's maximum of 6, so batch_save is cancelled with a tip.
        out = run("set fieldnames name", "set textfield 欧阳娜娜娜", "op batch_save");
        assertTrue(out.contains("tip: 输入长度超长，最大长度：6。") && out.contains("operation batch_save cancelled"), out);
        // Saving a multilingual remark runs a fix on rows 101 and 102, returns "1" to the parent
        // list and writes the remark to row 102.
        out = run("set fieldnames remark", "set mulilangtextfield {'zh_CN':'一二三'}", "op batch_save");
        assertTrue(out.contains("variables {dataFormId=hrbm_dfsample, primaryKeys=[101, 102]}"), out);
        assertEquals("1", Host.current().getReturnData());
        assertEquals("一二三", Store.load("hrbm_dfsample", 102L).getString("remark"));
        // Answering Yes opens the task list in a scene-titled tab showing each row's new value,
        // and the task is complete with verify and rollback offered.
        out = run("answer Yes");
        assertTrue(out.contains("[hrbm_dftask list] open \"数据修复任务-人员修复\" MainNewTabPage from hrbm_dfsample list"), out);
        assertTrue(out.contains("list hrbm_dftask: 5 rows") && out.contains("fieldname=备注, entryentity=[{dataid=101, newvalue=一二三"), out);
        assertTrue(out.contains("taskstatus=C") && out.contains("ops [verify, data_rollback]"), out);
        // Saving the picked cloud sets row 101's cloud to 2.
        run("view hrbm_dfbatchmodify", "set fieldnames cloud", "click basedatafield", "select 1", "op returndata", "op batch_save");
        assertEquals(2L, Store.load("hrbm_dfsample", 101L).getLong("cloud"));
        // a multi-base-data field takes exactly the picked entries, and the rollback puts back each row's own
        out = run("view hrbm_dfbatchmodify", "set fieldnames clouds", "click mulbasedatafield", "select 0 1", "op returndata", "op batch_save",
            "query hrbm_dfsample");
        // split with limit -1 keeps trailing empty pieces, so the number of pieces minus one is
        // the number of matches; 2 means both rows hold exactly clouds 1 and 2.
        assertEquals(2, out.split("clouds=\\[#1\\(hr\\), #2\\(fi\\)]", -1).length - 1, out);
        // Rolling back task row 7 restores one row to cloud 1 alone and the other to an empty
        // list, and marks the task RC.
        out = run("list hrbm_dftask", "select 7", "op data_rollback", "query hrbm_dfsample", "query hrbm_dftask");
        assertTrue(out.contains("clouds=[#1(hr)], age=30") && out.contains("clouds=[]"), out);
        assertTrue(out.contains("taskstatus=RC, entitynumber=hrbm_dfsample, entityname=数据修复示例人员, fieldkey=clouds"), out);
        // With row 102 deleted, a gender save still ends in a success message, but its text and
        // the returned data both carry the no-data-row reason.
        Store.delete("hrbm_dfsample", 102L);
        assertTrue(run("view hrbm_dfbatchmodify", "set fieldnames gender", "set combofield 1", "op batch_save").contains("success: hrbm_dfsample 102: no data row"));
        assertEquals("hrbm_dfsample 102: no data row", Host.current().getReturnData());
        // Choosing a null field name must not throw.
        assertFalse(run("view hrbm_dfbatchmodify", "set fieldnames null").contains("Exception"));
    }
}

/*
 * Runs the preset data-package upgrade screens through scripted commands: the app home tips, the
 * execution record form and list, the retry confirmation, the progress page and the package list.
 * Each test reseeds a fixture. Lock and unlock commands hold or release the upgrade lock, and an
 * sch_schedule row's status marks whether a scheduled upgrade is running. Retry checks both of
 * these first, then asks for confirmation and runs a task whose outcome is written back to the
 * execution records.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import static kd.hdtc.hrbm.formplugin.web.JobScript.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import host.Host;
import host.Json;
import host.Store;
import kd.bos.form.FormShowParameter;

class DataUpgradeJobsTest {

    @BeforeEach
    void seed() throws Exception {
        Host.reset();
        Json.seedFile("example/dataupgrade.json");
    }

    @Test
    void appHomeShowsFailedTipsAndOpensRecordList() throws Exception {
        // With a failed execution in the fixture, home opens the tips with executeStatus 2 and
        // hides viewprogress. Retry closes the tips and opens the record list.
        String out = run("open hrbm_apphome");
        assertTrue(out.contains("params {executeStatus=2}"), out);
        assertTrue(out.contains("hide viewprogress"), out);
        out = run("click retry");
        assertTrue(out.contains("[hrbm_dataexecrecord list] open MainNewTabPage from hrbm_apphome"), out);
        assertTrue(out.contains("[hrbm_dataupgradetips] closed"), out);
    }

    @Test
    void tipsSayRunningWhileLockedAndPendingForUnexecutedPackage() throws Exception {
        // While the lock is held, the status is 1 and viewprogress opens the record list.
        String out = run("lock hdtc_hrbm_process_data_upgrade", "open hrbm_apphome", "click viewprogress");
        assertTrue(out.contains("executeStatus=1") && out.contains("[hrbm_dataexecrecord list] open"), out);
        // A fresh seed with a published but never executed package gives status 0, and both
        // buttons are hidden.
        Host.reset();
        Json.seed("{\"hrbm_version\":[{\"id\":1,\"index\":1}],\"sch_schedule\":[{\"id\":\"4IN7=GDPBW=4\",\"status\":\"0\"}],"
                + "\"hrbm_dataupgrade\":[{\"id\":5,\"number\":\"P\",\"version\":{\"id\":1},\"publishstatus\":\"1\"}]}");
        out = run("open hrbm_apphome");
        assertTrue(out.contains("executeStatus=0"), out);
        assertTrue(out.contains("hide retry, viewprogress"), out);
    }

    @Test
    void execRecordShowsDurationAndFailureTexts() throws Exception {
        // Record 42 shows a duration of 90, and its detail rows keep their status and error text,
        // which is null where a row has none.
        String out = run("open hrbm_dataexecrecord 42", "print duration entryentity");
        assertTrue(out.contains("duration = 90"), out);
        assertTrue(out.contains("detailstatus=2, seq=1, errormsg=唯一性校验失败"), out);
        assertTrue(out.contains("detailstatus=3, seq=2, errormsg=null"), out);
    }

    @Test
    void retryFromRecordRunsTaskAndProgressReachesHundred() throws Exception {
        // After package row 1 is published, retry from record 42 sends both failed records 42 and
        // 43 with version 2.0 and their clouds, and starts a task.
        String out = run("list hrbm_dataupgrade", "select 1", "op publish", "open hrbm_dataexecrecord 42", "op retry", "answer Yes");
        assertTrue(out.contains("params {primaryKeys=[42, 43], version=2.0, cloudNumbers=[hr, sal]"), out);
        assertTrue(out.contains("taskId=task"), out);
        // One tick finishes the task. Closing the progress page refreshes the record, which now
        // has status 3, and demo entity 501 has been imported.
        out = run("tick");
        assertTrue(out.contains("label progress: 100%"), out);
        out = run("close");
        assertTrue(out.contains("[hrbm_dataexecrecord] refreshed"), out);
        assertEquals("3", Store.load("hrbm_dataexecrecord", 43L).getString("executestatus"));
        assertEquals(501L, Store.load("hrbm_demoentity", 501L).getLong("id"));
        // Opened directly with isTaskEnd true, the progress page shows 100% and the close button.
        out = run("open hrbm_dataupgradeprogress version='2.0' cloudNames=['人力云'] isTaskEnd='true' primaryKeys=[42]");
        assertTrue(out.contains("label progress: 100%") && out.contains("show btnclose"), out);
    }

    @Test
    void retryFailsAgainWithoutPublishedPackageAndKeepsFailRecord() throws Exception {
        // With no published package, the retried task fails again: record 43 stays at status 2 and
        // its detail gives the reason.
        run("open hrbm_dataexecrecord 43", "op retry", "answer Yes", "tick");
        assertEquals("2", Store.load("hrbm_dataexecrecord", 43L).getString("executestatus"));
        String out = run("close", "open hrbm_dataexecrecord 43", "print entryentity");
        assertTrue(out.contains("errormsg=no published data package"), out);
    }

    @Test
    void retryGuards() throws Exception {
        // Retry only tips, and asks nothing, in three cases: while the lock is held, while the
        // schedule row has status 1, and for record 41, which has no failed execution.
        String out = run("lock hdtc_hrbm_process_data_upgrade", "open hrbm_dataexecrecord 42", "op retry");
        assertTrue(out.contains("tip: 当前存在其他进程正在升级预置数据包，请勿重复操作！"), out);
        run("unlock hdtc_hrbm_process_data_upgrade");
        Json.seed("{\"sch_schedule\":[{\"id\":\"4IN7=GDPBW=4\",\"status\":\"1\"}]}");
        assertTrue(run("op retry").contains("tip: 请等待调度任务升级预置数据包完成！"));
        Json.seed("{\"sch_schedule\":[{\"id\":\"4IN7=GDPBW=4\",\"status\":\"0\"}]}");
        out = run("open hrbm_dataexecrecord 41", "op retry");
        assertTrue(out.contains("tip: 当前预置数据包无执行失败的执行记录。"), out);
        assertFalse(out.contains("confirm"), out);
    }

    @Test
    void retryLeavesLockTakenByAnotherProcessBeforeTheAnswer() throws Exception {
        // A lock taken between the prompt and the Yes answer is left in place, so home still
        // reports status 1.
        run("open hrbm_dataexecrecord 42", "op retry", "lock hdtc_hrbm_process_data_upgrade", "answer Yes");
        assertTrue(run("open hrbm_apphome").contains("executeStatus=1"));
    }

    @Test
    void retryFromListUsesLatestVersionAndTipsOnEmptyList() throws Exception {
        // Retry from the list takes every failed record and the latest version, and on an empty
        // list it only tips.
        String out = run("list hrbm_dataexecrecord", "op retry", "answer Yes");
        assertTrue(out.contains("primaryKeys=[42, 43], version=2.0"), out);
        Host.reset();
        Json.seed("{\"sch_schedule\":[{\"id\":\"4IN7=GDPBW=4\",\"status\":\"0\"}]}");
        assertTrue(run("list hrbm_dataexecrecord", "op retry").contains("tip: 执行记录为空，无可重试的执行记录。"));
    }

    @Test
    void dataUpgradeListGuardsPublishesAndExports() throws Exception {
        // Publish and export are refused with nothing selected, and publish and unpublish are
        // refused with two rows; a single row unpublishes package 31 to status 0.
        String out = run("list hrbm_dataupgrade", "op publish", "op exportdata");
        assertTrue(out.contains("tip: 仅支持单个数据包发布，请重新选择。") && out.contains("tip: 仅支持单个数据包导出，请重新选择。"), out);
        out = run("select 0 1", "op publish");
        assertTrue(out.contains("tip: 仅支持单个数据包发布，请重新选择。"), out);
        assertTrue(run("op nopublish").contains("tip: 仅支持单个数据包取消发布，请重新选择。"));
        run("select 0", "op nopublish");
        assertEquals("0", Store.load("hrbm_dataupgrade", 31L).getString("publishstatus"));
        // The offset 10 skips "download: ", and splitting at the newline keeps only the file URI,
        // which is read back as UTF-8 JSON holding the package's demo row.
        out = run("select 1", "op exportdata", "click ok");
        assertTrue(out.contains("label version: 2.0"), out);
        String url = out.substring(out.indexOf("download: ") + 10).split("\n")[0];
        String content = new String(Files.readAllBytes(Paths.get(new java.net.URI(url))), "UTF-8");
        assertTrue(content.contains("\"hrbm_demoentity\":[{\"id\":501"), content);
    }

    @Test
    void versionPickerOffersOnlyNewerUnusedVersions() throws Exception {
        // The version picker lists only V3 and V4, leaving out V2.
        String out = run("open hrbm_dataupgrade", "f7 version");
        assertTrue(out.contains("list hrbm_version: 2 rows"), out);
        assertTrue(out.contains("number=V3") && out.contains("number=V4") && !out.contains("number=V2"), out);
    }

    @Test
    void retryConfirmShowsCloudsAndReturnsAnswer() throws Exception {
        run("list hrbm_dataexecrecord");
        // The confirm form is opened from a parameter object built here, which carries recordIds
        // as a List of Longs. Host.drain gathers the output printed while it opens.
        FormShowParameter confirm = new FormShowParameter();
        confirm.setFormId("hrbm_retryconfirm");
        confirm.setCustomParam("source", "LIST");
        confirm.setCustomParam("recordIds", Arrays.asList(42L, 43L));
        Host.open(confirm, Host.current());
        String out = String.join("\n", Host.drain());
        assertTrue(out.contains("label cloud: 人力云、薪酬云"), out);
        // OK returns the clouds together with the retry_confirm action, and with a form source the
        // single cloud name is shown.
        out = run("click ok");
        assertTrue(out.contains("returned data {cloudNumbers=[hr, sal], action=retry_confirm}"), out);
        out = run("open hrbm_retryconfirm source=FORM cloudName=人力云", "click ok");
        assertTrue(out.contains("label cloud: 人力云"), out);
    }
}

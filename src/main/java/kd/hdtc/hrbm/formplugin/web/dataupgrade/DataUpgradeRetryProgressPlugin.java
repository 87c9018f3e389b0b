/*
 * Shows retry progress by polling how many execution records have finished. afterCreateNewData
 * fills the version and cloud labels from custom parameters and hides the close button.
 * afterBindData then either shows 100% at once when isTaskEnd is "true" or starts the progress
 * bar. While the bar runs, each onProgress tick counts the records in primaryKeys whose
 * executestatus is "3" and turns that count into a percent. At 100 it stops the bar and reveals
 * close. On close, the background-task progress page is unregistered, the task is shown again, and
 * the parent view is refreshed.
 */
package kd.hdtc.hrbm.formplugin.web.dataupgrade;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.dataupgrade.IDataExecRecordDomainService;
import kd.hdtc.hrbm.common.constant.dataupgrade.DataUpgradeConstants;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hr.hbp.business.bgtask.HRBackgroundTaskHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * @Description 重试-进度
 */
public class DataUpgradeRetryProgressPlugin extends HRDataBaseEdit implements ProgresssListener, DataUpgradeConstants {
    /**
     * 关闭
     */
    private static final String BTN_CLOSE = "btnclose";

    private static IDataExecRecordDomainService dataExecRecordDomainService =
        ServiceFactory.getService(IDataExecRecordDomainService.class);

    @Override
    public void initialize() {
        super.initialize();
        ProgressBar progressBar = this.getView().getControl("progressbarap");
        // The listener is registered in initialize so that onProgress receives ticks once
        // afterBindData calls start().
        progressBar.addProgressListener(this);
    }

    @Override
    public void afterCreateNewData(final EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // cloudNames must be present; it is joined with "、", so ["A","B"] becomes "A、B".
        List<String> cloudNames = (List<String>)customParams.get("cloudNames");

        Label version = getControl("version");
        version.setText(String.valueOf(customParams.get("version")));

        Label cloud = getControl("cloud");
        cloud.setText(cloudNames.stream().collect(Collectors.joining("、")));

        // 缺省隐藏关闭按钮，任务完成后再显示
        this.getView().setVisible(Boolean.FALSE, BTN_CLOSE);
    }

    @Override
    public void afterBindData(final EventObject e) {
        super.afterBindData(e);
        Object isTaskEnd = this.getView().getFormShowParameter().getCustomParam("isTaskEnd");
        // Only the exact string "true" matches here.
        if ("true".equals(isTaskEnd)) {
            Label progress = this.getView().getControl("progress");
            progress.setText("100%");
            // Returning skips start(), so onProgress never runs; the close button hidden in
            // afterCreateNewData is shown here instead.
            this.getView().setVisible(Boolean.TRUE, BTN_CLOSE);
            return;
        }

        ProgressBar progressBar = this.getView().getControl("progressbarap");
        progressBar.start();
    }

    @Override
    public void onProgress(final ProgressEvent e) {
        // The list is re-read on every tick. A missing or empty list returns early, which leaves
        // progress unchanged and also avoids dividing by zero below.
        List<Object> primaryKeys = (List<Object>)this.getView().getFormShowParameter().getCustomParam("primaryKeys");
        if (CollectionUtils.isEmpty(primaryKeys)) {
            return;
        }

        QFilter filter = new QFilter("id", "in", primaryKeys);
        QFilter stuFilter = new QFilter("executestatus", "=", "3");
        // Both filters are passed together, so only ids from primaryKeys that also have
        // executestatus "3" are counted.
        int count = dataExecRecordDomainService.count(new QFilter[]{filter, stuFilter});

        Label progress = this.getView().getControl("progress");
        // Integer division rounds down: 2 of 3 gives 200 / 3 = 66, so 100 is reached only when
        // every record is counted.
        int percent = count * 100 / primaryKeys.size();
        progress.setText(percent + "%");
        e.setProgress(percent);
        if (percent >= 100) {
            // 进度条加载完毕且接口执行完成后，停止动画和状态轮询
            ProgressBar progressBar = this.getView().getControl("progressbarap");
            // Stopping the bar ends the polling ticks.
            progressBar.stop();

            // 可关闭
            this.getView().setVisible(Boolean.TRUE, BTN_CLOSE);
        }
    }

    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);

        // taskId may be null. When a main view exists, removeProgressPageId is still called with
        // that value, while showBaskgroundTask is called only for a non-null id.
        String taskId = (String)getView().getFormShowParameter().getCustomParam("taskId");
        // 移除后台长任务进度条页面
        IFormView mainView = this.getView().getMainView();
        if (mainView != null) {
            HRBackgroundTaskHelper.getInstance().removeProgressPageId(mainView, taskId);
        }
        // 重新显示此后台任务
        if (taskId != null) {
            HRBackgroundTaskHelper.getInstance().showBaskgroundTask(taskId);
        }

        IFormView parentView = this.getView().getParentView();
        if (null != parentView) {
            parentView.invokeOperation("refresh");
            // Sends the parent view's pending actions along with this form's response, so the
            // refresh reaches the parent.
            this.getView().sendFormAction(parentView);
        }
    }
}

/*
 * Replacement for a sibling product's background-task helper: a task key names a task class in
 * the metadata registry ("taskClass"); the task runs for real once the current user action ends.
 */
package kd.hr.hbp.business.bgtask;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Host;
import host.Meta;
import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.schedule.executor.AbstractTask;

public class HRBackgroundTaskHelper {
    private static final HRBackgroundTaskHelper INSTANCE = new HRBackgroundTaskHelper();

    public static HRBackgroundTaskHelper getInstance() {
        return INSTANCE;
    }

    public String createBaskgroundTask(String taskKey, String name, boolean showProgress, String rootPageId, String pageId,
            Map<String, Object> params) {
        JSONObject meta = Meta.form(taskKey);
        if (meta == null || meta.getString("taskClass") == null) {
            throw new IllegalArgumentException("no task class for " + taskKey);
        }
        String taskId = "task" + host.Store.newId();
        Host.log(Host.view(pageId), "background task " + taskId + " \"" + name + "\" created");
        Host.later(() -> {
            try {
                AbstractTask task = (AbstractTask) Class.forName(meta.getString("taskClass")).getDeclaredConstructor().newInstance();
                task.execute(RequestContext.get(), params);
                Host.log(null, "background task " + taskId + " finished");
            } catch (ReflectiveOperationException | RuntimeException e) {
                Host.log(null, "background task " + taskId + " failed: " + e);
            }
        });
        return taskId;
    }

    public void removeProgressPageId(IFormView mainView, String taskId) {
        Host.log(mainView, "progress page of " + taskId + " removed");
    }

    public void showBaskgroundTask(String taskId) {
        Host.log(null, "background task " + taskId + " shown in the task list");
    }
}

/* Stand-in for the host platform's background task: the class a task key runs. */
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;

public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> map);
}

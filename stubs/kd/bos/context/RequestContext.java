/* Stand-in for the host platform's request context: the current user of the session. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }
}

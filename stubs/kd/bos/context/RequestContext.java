/* Stand-in for the host platform's request context: the current user of the session. */
package kd.bos.context;

public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    public static RequestContext get() {
        return CURRENT;
    }

    /** The user of the session (the runner plays one user). */
    public long getCurrUserId() {
        return 1L;
    }

    /** The organisation the user works in. */
    public long getOrgId() {
        return 100000L;
    }

    public kd.bos.lang.Lang getLang() {
        return kd.bos.lang.Lang.get();
    }
}

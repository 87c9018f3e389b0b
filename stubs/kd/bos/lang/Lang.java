/* Stand-in for the host platform's language enum: the session's language. */
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US;

    public static Lang get() {
        return zh_CN;
    }
}

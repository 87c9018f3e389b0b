/* Stand-in for the host platform's logger: messages with {} placeholders, printed to stderr. */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    default void error(Throwable e) {
        error(String.valueOf(e));
    }

    void debug(String msg, Object... args);
}

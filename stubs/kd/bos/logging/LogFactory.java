/* Stand-in for the host platform's log factory: a logger that writes warnings and errors to stderr. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        final String name = type.getSimpleName();
        return new Log() {
            // In this stub info, and debug below, discard their message; the platform's logger
            // records them when its configured level allows.
            @Override
            public void info(String msg, Object... args) {
            }

            @Override
            public void debug(String msg, Object... args) {
            }

            @Override
            public void warn(String msg, Object... args) {
                System.err.println("WARN " + name + " " + format(msg, args));
            }

            @Override
            public void error(String msg, Object... args) {
                System.err.println("ERROR " + name + " " + format(msg, args));
            }
        };
    }

    static String format(String msg, Object... args) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int from = 0;
        for (int at; msg != null && (at = msg.indexOf("{}", from)) >= 0; from = at + 2) {
            sb.append(msg, from, at).append(args != null && i < args.length ? args[i++] : "{}");
        }
        return msg == null ? "" : sb.append(msg.substring(from)).toString();
    }
}

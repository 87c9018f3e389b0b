/* Stand-in for the host platform's resource manager: returns the default (Chinese) text, {0}-style places filled from args. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String out = text;
        for (int i = 0; i < args.length; i++) {
            out = out.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return out;
    }

    public static kd.bos.dataentity.entity.LocaleString getLocaleString(String text, String resourceId, String systemType, Object... args) {
        return new kd.bos.dataentity.entity.LocaleString(text);
    }
}

/*
 * Stand-in for the host platform's resource texts: the text is given as is, and formatted only when
 * arguments are passed.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}

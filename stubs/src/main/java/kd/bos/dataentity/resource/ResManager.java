/*
 * Stand-in for the host platform's resource manager: returns the given text, filled in with the
 * arguments (String.format) when there are any.
 */
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}

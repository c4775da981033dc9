/* Stand-in of the platform: texts come back as given, with %s filled from the arguments. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String system, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}

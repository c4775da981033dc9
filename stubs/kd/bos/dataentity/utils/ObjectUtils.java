/* Stand-in of the platform: emptiness of any value. */
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmpty(Object value) {
        return value == null || value instanceof String && ((String) value).trim().isEmpty()
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Object[] && ((Object[]) value).length == 0;
    }
}

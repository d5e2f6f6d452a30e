/*
 * Holds one process-wide map whose keys are weakly held and whose access is synchronized.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class WeakCacheHolder {
    public static final Map weakCache;

    static {
        weakCache = Collections.synchronizedMap(new WeakHashMap<>());
    }
}

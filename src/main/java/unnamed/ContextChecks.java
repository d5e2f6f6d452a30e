/*
 * Only a null test: a non-null Context of a destroyed activity still passes.
 */
package unnamed;

import android.content.Context;

/**
 * Guards the calls that read resources through a Context.
 */
public final class ContextChecks {
    public static boolean isValid(Context context) {
        return context != null;
    }
}

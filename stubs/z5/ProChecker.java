package z5;

import android.content.Context;

/**
 * Stand-in for the in-app billing check that tells whether the pro version was bought (the store
 * is not rebuilt here). It always answers "not pro".
 */
public final class ProChecker {
    private ProChecker() {
    }

    public static boolean isProUser(Context context) {
        return false;
    }
}

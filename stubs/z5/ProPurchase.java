package z5;

import android.content.Context;

/**
 * Stand-in for the in-app billing service that tells whether the pro version was bought (the
 * store is not rebuilt here). It answers "not pro"; only a test's own call may set it.
 */
public final class ProPurchase {
    private static boolean purchased;

    private ProPurchase() {
    }

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    /** For tests only. */
    public static void setPurchasedForTest(boolean value) {
        purchased = value;
    }
}

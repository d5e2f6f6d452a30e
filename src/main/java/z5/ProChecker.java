package z5;

import android.content.Context;

/**
 * The pro check: asks the billing side whether the pro version was bought.
 */
public final class ProChecker {
    private ProChecker() {
    }

    public static boolean isProUser(Context context) {
        return ProPurchase.isPurchased(context);
    }
}

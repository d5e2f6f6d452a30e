/*
 * Plain state holder for the in-app review flow, shared through the static instance field. It has
 * no logic, and the screens read and write its fields directly.
 */
package unnamed;

import android.content.Context;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

/**
 * The in-app review: SetAlarmActivity asks the store for it (at most 5 prompts, 24 h after the
 * first visit), and HomeActivity shows it once the store's reviewInfo is held (pendingShow).
 */
public final class ReviewPromptHelper {
    public static ReviewPromptHelper instance;
    public final Context context;
    /**
     * Starts true, so prompts are allowed until a caller turns them off.
     */
    public boolean enabled = true;
    public int showCount;
    public boolean pendingShow;
    public ReviewManager reviewManager;
    public ReviewInfo reviewInfo;

    public ReviewPromptHelper(Context context) {
        this.context = context;
    }
}

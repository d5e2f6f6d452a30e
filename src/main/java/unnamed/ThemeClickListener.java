/*
 * One listener class serves every button of the themes screen, with kind choosing a back press, a
 * colour theme or a launcher image. A launcher choice is saved under "launch" first and then
 * copied to the activity. The activity's marks are cleared before the chosen one is set.
 */
package unnamed;

import android.view.View;

import com.cytatia.app.alarm.activity.ThemesActivity;

/**
 * The themes screen, by kind: 0 back; 4..8 colour theme 0..4; 9, 10, 11, 1, 2, 3 the launcher
 * (skin) images 1..6, which stand for "launch" 0, 2, 1, 3, 4, 6 (updateLauncherCheck's order).
 */
public final class ThemeClickListener implements View.OnClickListener {
    public final int kind;
    public final ThemesActivity activity;

    public ThemeClickListener(ThemesActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int launch;
        switch (kind) {
            case 0:
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                activity.applyTheme(kind - 4);
                return;
            case 9:
                launch = 0;
                break;
            case 10:
                launch = 2;
                break;
            case 11:
                launch = 1;
                break;
            case 1:
                launch = 3;
                break;
            case 2:
                launch = 4;
                break;
            // Kind 3 lands here, and so does any kind not listed, giving launch 6.
            default:
                launch = 6;
        }
        MultiTypeHolder2.getInstance(activity).putInt(launch, "launch");
        activity.selectedLauncher = launch;
        // Clearing first leaves only the new choice marked.
        activity.clearLauncherSelections();
        activity.updateLauncherCheck(launch);
    }
}

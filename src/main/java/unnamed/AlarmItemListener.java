/*
 * One class that plays two roles chosen by kind. As an AlarmClickListener it passes a row's alarm
 * to the owning list's home screen for editing, and owner must then be an AlarmListView. apply
 * hands background-image loading for a view to TaskRunnable on another thread. loadBackground maps
 * the stored skin number to a drawable and decodes it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.cytatia.app.alarm.activity.FullScreenActivity;
import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.AlarmListView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Kind 14: puts the skin's background image behind a clock screen's content (decoded off the main
 * thread by TaskRunnable kind 4). Kind 7 is the item listener AlarmListView gives its adapter.
 */
public final class AlarmItemListener implements AlarmClickListener {
    public final int kind;
    public final Object owner;

    public AlarmItemListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    /** Kind 7: a long press on a row of the night-mode alarm list opens the alarm for editing. */
    @Override
    public void onAlarmClick(Alarm alarm) {
        AlarmListView listView = (AlarmListView) owner;
        if (listView.listener != null) {
            listView.listener.home.openSetAlarm(alarm);
        }
    }

    public final void apply(View view) {
        // Each call creates a new pool for its single task. shutdown lets that task finish and
        // then lets the thread end, instead of keeping the pool alive.
        ExecutorService executor = Executors.newCachedThreadPool();
        executor.execute(new TaskRunnable(4, this, view));
        executor.shutdown();
    }

    /**
     * The image of the stored skin ("launch"): 1 and 5 black, 3 pink, 4 brushed aluminium, 6 dark
     * wood, anything else wood. Null when it cannot be decoded.
     */
    public static BitmapDrawable loadBackground(FullScreenActivity activity) {
        int res;
        // Values not listed, such as 0 and 2, fall through to the default wood image.
        switch (MultiTypeHolder2.getInstance(activity).getLauncher()) {
            case 1:
            case 5:
                res = R.drawable.bg_black;
                break;
            case 3:
                res = R.drawable.bg_pink;
                break;
            case 4:
                res = R.drawable.bg_nhom_xuoc;
                break;
            case 6:
                res = R.drawable.bg_go_den;
                break;
            default:
                res = R.drawable.bg_go;
        }
        // decodeResource returns null when the resource cannot be decoded, and the caller then
        // gets null rather than an empty drawable.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), res);
        return bitmap == null ? null : new BitmapDrawable(activity.getResources(), bitmap);
    }
}

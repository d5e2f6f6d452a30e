/*
 * Activity layer between MyActivity and the alarm screens. Outside simple mode, onStart posts a
 * task on the main looper 100 ms after the start. setPadding paints a container view's background
 * from a stored index and attaches a window-insets listener to it.
 */
package com.cytatia.app.alarm.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.DispatchRunnable;
import unnamed.IndexedAction;
import unnamed.MultiTypeHolder2;

public class FullScreenActivity extends MyActivity {

    @Override
    public void onStart() {
        super.onStart();
        if (!this.isSimpleMode) {
            // Runs only outside simple mode. The task fires 100 ms later on the main thread, after
            // this start pass finishes.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new DispatchRunnable(12, this), 100L);
        }

    }

    // The background colour depends on the stored colour index.
    public void setPadding(View view) {
        // Indexes 1, 3 and 4 pick colours 1, 3 and 4, and index 6 picks colour 5. Index 2, 5 and
        // any other value fall through to colour 2, so a stored 5 paints color_bg_ad_2.
        switch(MultiTypeHolder2.getInstance(this).getLauncher()) {
            case 1:
                view.setBackgroundColor(this.getColor(R.color.color_bg_ad_1));
                break;
            case 2:
            default:
                view.setBackgroundColor(this.getColor(R.color.color_bg_ad_2));
                break;
            case 3:
                view.setBackgroundColor(this.getColor(R.color.color_bg_ad_3));
                break;
            case 4:
                view.setBackgroundColor(this.getColor(R.color.color_bg_ad_4));
                break;
            case 6:
                view.setBackgroundColor(this.getColor(R.color.color_bg_ad_5));
        }

        ViewCompat.setOnApplyWindowInsetsListener(view, new IndexedAction(6));
    }

    public static final int initialValue = 0;

}

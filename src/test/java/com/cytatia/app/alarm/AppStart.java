/*
 * Starts SplashActivity, pumps the main looper until the splash records an activity start, and
 * builds HomeActivity from that recorded intent so any extras the splash passed reach it. The home
 * window's decor view is then walked for visible texts and drawn into a bitmap saved as PNG;
 * native graphics mode is what gives the drawing real pixels.
 */
package com.cytatia.app.alarm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytatia.app.alarm.activity.HomeActivity;
import com.cytatia.app.alarm.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start of the app hosted by Robolectric, as a phone starts it: the launcher SplashActivity
 * runs until it hands over to HomeActivity, whose visible texts are printed one a line and whose
 * screen is written to target/home.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent home = null;
        // At most 1000 rounds; each sleeps 20 ms of real time so background work can progress,
        // then advances the main looper 100 ms of virtual time to run what it posted.
        for (int i = 0; i < 1000 && home == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            home = shadowOf(splash).getNextStartedActivity();
        }
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Runs tasks queued during setup so the view tree is complete before it is printed and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the laid-out size of the decor view; Bitmap.createBitmap throws if
        // either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so returning here skips the whole
     * subtree; texts print depth first, and empty TextViews print nothing.
     */
    static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

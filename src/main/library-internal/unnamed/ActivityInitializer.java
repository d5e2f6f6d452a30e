/*
 * Lazily builds one value for the held activity, chosen by type. Type 0 reports the activity fully
 * drawn and returns the unit value. Type 1 wraps a type-0 initializer in a DrawnReporter. Type 2
 * registers a new RegisteredObserver and returns it. Any other type builds a BackDispatcher.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;

public final class ActivityInitializer implements LazyInitializer {
    public final int type;

    public ActivityInitializer(FragmentActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object create() {
        int type = this.type;
        FragmentActivity activity = this.activity;
        switch(type) {
            case 0:
                int marker = ComponentActivity.A;
                activity.reportFullyDrawn();
                return UnitValue.INSTANCE;
            case 1:
                // Passing a type-0 initializer means reportFullyDrawn runs only when that
                // initializer's create is called.
                return new DrawnReporter(activity.l, new ActivityInitializer(activity, 0));
            case 2:
                marker = ComponentActivity.A;
                RegisteredObserver observer = new RegisteredObserver();
                activity.l().b().c.b(observer);
                return observer;
            default:
                marker = ComponentActivity.A;
                BackDispatcher dispatcher = new BackDispatcher(new ActivityRunnable(activity, 0));
                // On API 33 and above, the dispatcher is tied to the activity through an observer
                // added on the main thread; when called from another thread, that step is posted
                // to the main looper.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (!ObjectsUtil.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        (new Handler(Looper.getMainLooper())).post(new TaskRunnable(6, activity, dispatcher));
                    } else {
                        activity.g.a(new BackDispatcherObserver(dispatcher, activity));
                    }
                }
                return dispatcher;
        }
    }

    public final FragmentActivity activity;
}

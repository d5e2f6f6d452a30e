package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class ReflectionHelper {
    public static boolean initialized;
    public static final boolean isOMr1OrLater;
    public static Method reflectedMethod;
    static {
        // API 27 is Android 8.1. The value is fixed once when the class loads.
        isOMr1OrLater = (Build.VERSION.SDK_INT >= 27);
    }

}

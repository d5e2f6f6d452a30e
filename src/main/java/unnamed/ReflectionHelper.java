package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class ReflectionHelper {
    public static boolean initialized;
    public static final boolean isOMr1OrLater;
    public static Method reflectedMethod;
    static {
        // The value is fixed once when the class loads.
        isOMr1OrLater = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1);
    }

}

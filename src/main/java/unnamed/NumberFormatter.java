/*
 * NumberPicker formatter that pads every value to at least two digits.
 */
package unnamed;

import android.widget.NumberPicker;

import java.util.Locale;

/**
 * Two-digit picker values, such as "07", for the minute (0), hour (1) and second (2) pickers.
 */
public final class NumberFormatter implements NumberPicker.Formatter {
    public final int kind;

    public NumberFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public String format(int value) {
        // Values of 100 or more print in full, and the default locale decides the digit
        // characters.
        return String.format(Locale.getDefault(), "%02d", value);
    }
}

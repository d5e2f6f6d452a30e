/*
 * A themed dialog that shows an icon, body text and up to two buttons, all taken from public
 * fields. Callers must set those fields before the dialog is first shown, because onCreate reads
 * them only once. Each part stays hidden unless its field is set. Button clicks go to a
 * DialogButtonListener, which is given this dialog and index 0 for the left button or 1 for the
 * right. The window is then sized to a width bounded by both the screen and a dp limit.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.ButtonAction;

public final class MessageDialog extends Dialog {
    public String bodyText;
    /**
     * Zero means no icon, so the icon view keeps its layout visibility.
     */
    public int iconResource = 0;
    public String leftButtonText;
    public int leftButtonIcon;
    public String rightButtonText;
    public int rightButtonIcon;
    public DialogActionListener listener;

    public MessageDialog(Context context) {
        super(context, R.style.Theme_Dialog);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.layout_dialog_default);
        if (iconResource != 0) {
            AppCompatImageView iconView = findViewById(R.id.icon_view);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResource);
            // The icon is tinted with the theme accent color, whatever colors the drawable has.
            iconView.setColorFilter(ThemeColors.getAccentColor(getContext()));
        }
        if (!TextUtils.isEmpty(bodyText)) {
            AppCompatTextView bodyView = findViewById(R.id.text_body);
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setText(bodyText);
        }
        if (!TextUtils.isEmpty(leftButtonText)) {
            ButtonAction leftButton = findViewById(R.id.button_left);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setIcon(leftButtonIcon);
            leftButton.setText(leftButtonText);
            // Index 0 marks the left button to the shared listener type, and index 1 the right.
            leftButton.setOnClickListener(new DialogButtonListener(this, 0));
        }
        if (!TextUtils.isEmpty(rightButtonText)) {
            ButtonAction rightButton = findViewById(R.id.button_right);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setIcon(rightButtonIcon);
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new DialogButtonListener(this, 1));
        }

        Window window = getWindow();
        if (window != null) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // Width is the smaller of 450dp and 90% of the shorter screen side. For example, on a
            // 1080x2400 screen at density 2.625, 450dp is 1181px and 0.9*1080 is 972, so the width
            // is 972px. Height wraps the content.
            int maxWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, getContext().getResources().getDisplayMetrics());
            int maxWidth = (int) (Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.9f);
            int safeWidth = Math.min(maxWidth, maxWidthPx);
            window.setLayout(safeWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

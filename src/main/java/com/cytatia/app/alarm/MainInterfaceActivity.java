/*
 * Lets the user pick a screen color from seven swatches and one of five launcher tiles, restoring
 * both from PreferenceStore on start. onCreate sets up the toolbar and binds the launcher views.
 * initColorItems then builds the swatches and marks the stored one, and highlightLauncher marks
 * the stored tile before click handlers are attached. Swatch taps go through selectColorScreen,
 * which either opens the picker for swatch 0 or passes a predefined color to setSelectedColor. The
 * two selected-value fields mirror what is stored and decide which overlay or tint to remove on
 * the next change.
 */
package com.cytatia.app.alarm;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.pickercolor.ColorPickerDialog;

import app.shared.data.prefs.PreferenceStore;

/**
 * Settings screen for the screen color and the launcher choice. Both are persisted through
 * PreferenceStore as soon as the user taps, so there is no separate save step.
 */
public class MainInterfaceActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Launcher tiles; the selected one gets colorTintLauncher as a color filter.
     */
    public ImageView launcher1;
    public ImageView launcher2;
    public ImageView launcher3;
    public ImageView launcher4;
    public ImageView launcher5;
    /**
     * Check-mark views paired with the launcher tiles by number; the selected one shows
     * ic_check_launcher.
     */
    public ImageView checkLauncher1;
    public ImageView checkLauncher2;
    public ImageView checkLauncher3;
    public ImageView checkLauncher4;
    public ImageView checkLauncher5;
    /**
     * Stored launcher code: 1 to 4 for the first four tiles and 6 for the fifth, matching the
     * cases in highlightLauncher and clearLauncherHighlight.
     */
    public int selectedLauncher;
    /**
     * Index 0 to 6 of the swatch that carries the selection overlay; 0 is the user's picked color.
     */
    public int selectedColorIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_interface);

        Toolbar toolbar;
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        // Up navigation only finishes the activity.
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        // Views are bound before the stored launcher is highlighted, because highlightLauncher
        // dereferences the check and tile fields.
        bindViews();
        initColorItems();
        // Falls back to 2, the second tile, when no launcher was stored.
        selectedLauncher = PreferenceStore.getInstance(this).getInt("launch", 2);
        highlightLauncher(selectedLauncher);
        bindLauncherClicks();
    }

    public final void bindViews() {
        launcher1 = findViewById(R.id.imageViewLauncher1);
        launcher2 = findViewById(R.id.imageViewLauncher2);
        launcher3 = findViewById(R.id.imageViewLauncher3);
        launcher4 = findViewById(R.id.imageViewLauncher4);
        launcher5 = findViewById(R.id.imageViewLauncher5);
        checkLauncher1 = findViewById(R.id.imageViewCheckLauncher1);
        checkLauncher2 = findViewById(R.id.imageViewCheckLauncher2);
        checkLauncher3 = findViewById(R.id.imageViewCheckLauncher3);
        checkLauncher4 = findViewById(R.id.imageViewCheckLauncher4);
        checkLauncher5 = findViewById(R.id.imageViewCheckLauncher5);
    }

    private void onNavigationClick(View v) {
        finish();
    }

    public final void initColorItems() {
        Resources res = getResources();
        // The stored swatch index, 1 by default, decides which item gets the overlay in the loop
        // below.
        selectedColorIndex = PreferenceStore.getInstance(this).getInt("index_selected_color_screen", 1);
        // Item 0 shows the user's picked color, the others the predefined screen colors
        for (int index = 0; index < 7; index++) {
            // Resources are resolved by name at run time, so for index 3 the color comes from the
            // resource named color_screen_3; index 0 instead uses the stored eyedropper color,
            // white by default.
            int color = (index == 0) ? PreferenceStore.getInstance(this).getInt("color_eyedropper", Color.WHITE)
                    : androidx.core.content.ContextCompat.getColor(this, res.getIdentifier("color_screen_" + index, "color", getPackageName()));
            // The layout must hold views named item_color_0 through item_color_6 for these lookups
            // to find a view.
            ImageView item = findViewById(res.getIdentifier("item_color_" + index, "id", getPackageName()));
            // The color goes on as a tinted background, leaving the image slot free for the
            // selection overlay.
            item.setBackground(getTintedDrawable(R.drawable.item_color_screen, color));
            if (selectedColorIndex == index) {
                item.setImageResource(R.drawable.item_selected_color_screen);
            }
            // Copied into an effectively final local so the lambda can capture the loop index.
            int safeIndex = index;
            item.setOnClickListener(v -> onColorItemClick(safeIndex, v));
        }
    }

    private void onColorItemClick(int index, View v) {
        selectColorScreen(index);
    }

    /**
     * Indexes outside 0 to 6 are ignored; 0 opens the picker and changes the selection only once a
     * color is applied, while 1 to 6 select their predefined color at once.
     */
    public final void selectColorScreen(int index) {
        if (index < 0 || index > 6) {
            return;
        }
        if (index == 0) {
            showColorPicker();
            return;
        }
        int color = androidx.core.content.ContextCompat.getColor(this,
                getResources().getIdentifier("color_screen_" + index, "color", getPackageName()));
        setSelectedColor(index, color);
    }

    public final void bindLauncherClicks() {
        launcher1.setOnClickListener(this::selectLauncher1);
        launcher2.setOnClickListener(this::selectLauncher2);
        launcher3.setOnClickListener(this::selectLauncher3);
        launcher4.setOnClickListener(this::selectLauncher4);
        launcher5.setOnClickListener(this::selectLauncher5);
    }

    private void selectLauncher1(View v) {
        // The old highlight is cleared while selectedLauncher still holds the previous code;
        // clearing after the assignment would leave two tiles marked.
        clearLauncherHighlight(selectedLauncher);
        selectedLauncher = 1;
        highlightLauncher(selectedLauncher);
        PreferenceStore.getInstance(this).putInt("launch", selectedLauncher);
    }

    private void selectLauncher2(View v) {
        clearLauncherHighlight(selectedLauncher);
        selectedLauncher = 2;
        highlightLauncher(selectedLauncher);
        PreferenceStore.getInstance(this).putInt("launch", selectedLauncher);
    }

    private void selectLauncher3(View v) {
        clearLauncherHighlight(selectedLauncher);
        selectedLauncher = 3;
        highlightLauncher(selectedLauncher);
        PreferenceStore.getInstance(this).putInt("launch", selectedLauncher);
    }

    private void selectLauncher4(View v) {
        clearLauncherHighlight(selectedLauncher);
        selectedLauncher = 4;
        highlightLauncher(selectedLauncher);
        PreferenceStore.getInstance(this).putInt("launch", selectedLauncher);
    }

    private void selectLauncher5(View v) {
        clearLauncherHighlight(selectedLauncher);
        // The fifth tile is stored as 6, and the switch cases below use 6 for it as well.
        selectedLauncher = 6;
        highlightLauncher(selectedLauncher);
        PreferenceStore.getInstance(this).putInt("launch", selectedLauncher);
    }

    /**
     * Removes the check mark and tint from the tile for the given code; a code matching no case
     * leaves every tile unchanged.
     */
    public final void clearLauncherHighlight(int value) {
        switch (value) {
            case 1:
                checkLauncher1.setImageDrawable(null);
                launcher1.setColorFilter(null);
                break;
            case 2:
                checkLauncher2.setImageDrawable(null);
                launcher2.setColorFilter(null);
                break;
            case 3:
                checkLauncher3.setImageDrawable(null);
                launcher3.setColorFilter(null);
                break;
            case 4:
                checkLauncher4.setImageDrawable(null);
                launcher4.setColorFilter(null);
                break;
            case 6:
                checkLauncher5.setImageDrawable(null);
                launcher5.setColorFilter(null);
                break;
        }
    }

    /**
     * Marks the tile for the given code with a check mark and tint; codes other than 1 to 4 and 6
     * mark nothing.
     */
    public final void highlightLauncher(int value) {
        switch (value) {
            case 1:
                checkLauncher1.setImageResource(R.drawable.ic_check_launcher);
                launcher1.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorTintLauncher));
                break;
            case 2:
                checkLauncher2.setImageResource(R.drawable.ic_check_launcher);
                launcher2.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorTintLauncher));
                break;
            case 3:
                checkLauncher3.setImageResource(R.drawable.ic_check_launcher);
                launcher3.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorTintLauncher));
                break;
            case 4:
                checkLauncher4.setImageResource(R.drawable.ic_check_launcher);
                launcher4.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorTintLauncher));
                break;
            case 6:
                checkLauncher5.setImageResource(R.drawable.ic_check_launcher);
                launcher5.setColorFilter(androidx.core.content.ContextCompat.getColor(this, R.color.colorTintLauncher));
                break;
        }
    }

    /**
     * SRC_ATOP paints the color only over the drawable's opaque pixels, so the swatch keeps its
     * shape and transparency.
     */
    public PorterDuffColorFilter createColorFilter(int color) {
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Returns null if the resource cannot be loaded; otherwise bounds are set to the intrinsic
     * size before the filter is applied.
     */
    public Drawable getTintedDrawable(int drawableRes, int color) {
        Drawable drawable = androidx.core.content.ContextCompat.getDrawable(this, drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.setColorFilter(createColorFilter(color));
        }
        return drawable;
    }

    /**
     * Stores the color and index first, then moves the overlay: the old swatch is found through
     * the previous selectedColorIndex, which must be read before it is overwritten. A stored index
     * outside 0 to 6 skips the clearing step.
     */
    public final void setSelectedColor(int newIndex, int color) {
        PreferenceStore.getInstance(this).putInt("color_screen", color);
        PreferenceStore.getInstance(this).putInt("index_selected_color_screen", newIndex);

        if (selectedColorIndex >= 0 && selectedColorIndex < 7) {
            int oldId = getResources().getIdentifier("item_color_" + selectedColorIndex, "id", getPackageName());
            ImageView oldItem = findViewById(oldId);
            oldItem.setImageDrawable(null);
        }
        selectedColorIndex = newIndex;
        int newId = getResources().getIdentifier("item_color_" + selectedColorIndex, "id", getPackageName());
        ImageView newItem = findViewById(newId);
        newItem.setImageResource(R.drawable.item_selected_color_screen);
    }

    /**
     * The picker starts from the last eyedropper color, white if none, and applyPickedColor is
     * handed over as its callback.
     */
    public final void showColorPicker() {
        ColorPickerDialog dialog = new ColorPickerDialog(
                this,
                PreferenceStore.getInstance(this).getInt("color_eyedropper", Color.WHITE),
                this::applyPickedColor);
        dialog.show();
    }

    /**
     * Saves the picked color as the eyedropper color, selects swatch 0 with it, then repaints
     * swatch 0's background, since initColorItems painted it only once with the old color.
     */
    private void applyPickedColor(int color) {
        PreferenceStore.getInstance(this).putInt("color_eyedropper", color);
        setSelectedColor(0, color);
        ImageView item = findViewById(getResources().getIdentifier("item_color_0", "id", getPackageName()));
        item.setBackground(getTintedDrawable(R.drawable.item_color_screen, color));
    }
}

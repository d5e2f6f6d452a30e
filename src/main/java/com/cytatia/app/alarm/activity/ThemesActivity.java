/*
 * Runs the screen where the user picks a color theme, a screen color and a launcher icon, and
 * writes each choice through MultiTypeHolder2. onCreate binds the views, tints the seven
 * screen-color swatches and marks the stored one, then marks the stored launcher and theme. The
 * click listeners are built with this activity and an integer code. The fields textColor,
 * backgroundColor and cardBackgroundColor are written by applyThemeSelection and read by
 * applyThemeColors, so the first must run before the second.
 */
package com.cytatia.app.alarm.activity;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.cytatia.app.alarm.clock.pro.R;

import unnamed.ActivityBackCallback;
import unnamed.ColorItemClickListener;
import unnamed.MultiTypeHolder2;
import unnamed.ThemeClickListener;
import unnamed.ThemeColors;

public class ThemesActivity extends MyActivity {
  public static final int DEFAULT_THEME = 0;
  public int selectedLauncher;
  public Toolbar toolbar;
  public View mainContent;
  public AppCompatTextView themesText;
  public AppCompatTextView screenColorText;
  public CardView itemBackground;

  public AppCompatImageView themeColorSelection0;
  public AppCompatImageView themeColorSelection1;
  public AppCompatImageView themeColorSelection2;
  public AppCompatImageView themeColorSelection3;
  public AppCompatImageView themeColorSelection4;
  public AppCompatImageView screenColorSelection;

  public AppCompatImageView launcherSelection1;
  public AppCompatImageView launcherSelection2;
  public AppCompatImageView launcherSelection3;
  public AppCompatImageView launcherSelection4;
  public AppCompatImageView launcherSelection5;
  public AppCompatImageView launcherSelection6;

  /**
   * Seven swatches in a fixed order that matches ThemeColors.getColorForIndex. Index 0 shows its
   * check mark on screenColorSelection; every other index shows it on its own image.
   */
  public final AppCompatImageView[] screenColorItems = new AppCompatImageView[7];

  /**
   * All three stay 0 until applyThemeSelection matches a theme from 0 to 4; for any other value
   * they keep their previous values.
   */
  public int backgroundColor;
  public int cardBackgroundColor;
  public int textColor;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_themes);
    toolbar = findViewById(R.id.toolBar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(getString(R.string.themes_and_screen));
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar.setNavigationOnClickListener(new ThemeClickListener(this, 0));

    mainContent = findViewById(R.id.main_content);
    screenColorText = findViewById(R.id.text_screen_color);
    themesText = findViewById(R.id.text_themes);
    itemBackground = findViewById(R.id.item_background);

    launcherSelection1 = findViewById(R.id.image_selection_launcher_1);
    launcherSelection2 = findViewById(R.id.image_selection_launcher_2);
    launcherSelection3 = findViewById(R.id.image_selection_launcher_3);
    launcherSelection4 = findViewById(R.id.image_selection_launcher_4);
    launcherSelection5 = findViewById(R.id.image_selection_launcher_5);
    launcherSelection6 = findViewById(R.id.image_selection_launcher_6);

    themeColorSelection0 = findViewById(R.id.selection_theme_color_0);
    themeColorSelection0.setOnClickListener(new ThemeClickListener(this, 4));
    themeColorSelection1 = findViewById(R.id.selection_theme_color_1);
    themeColorSelection1.setOnClickListener(new ThemeClickListener(this, 5));
    themeColorSelection2 = findViewById(R.id.selection_theme_color_2);
    themeColorSelection2.setOnClickListener(new ThemeClickListener(this, 6));
    themeColorSelection3 = findViewById(R.id.selection_theme_color_3);
    themeColorSelection3.setOnClickListener(new ThemeClickListener(this, 7));
    themeColorSelection4 = findViewById(R.id.selection_theme_color_4);
    themeColorSelection4.setOnClickListener(new ThemeClickListener(this, 8));

    screenColorSelection = findViewById(R.id.image_selection_color_0);
    screenColorItems[0] = findViewById(R.id.item_color_0);
    screenColorItems[1] = findViewById(R.id.item_color_1);
    screenColorItems[2] = findViewById(R.id.item_color_2);
    screenColorItems[3] = findViewById(R.id.item_color_3);
    screenColorItems[4] = findViewById(R.id.item_color_4);
    screenColorItems[5] = findViewById(R.id.item_color_5);
    screenColorItems[6] = findViewById(R.id.item_color_6);

    // The holder's secondary object is cast to SharedPreferences. If the key has never been
    // written, swatch 1 counts as selected.
    int selected = ((SharedPreferences) MultiTypeHolder2.getInstance(this).secondary)
        .getInt("index_selected_color_screen", 1);
    for (int i = 0; i < screenColorItems.length; i++) {
      int color = ThemeColors.getColorForIndex(this, i);
      View item = screenColorItems[i];
      // Each swatch gets its own drawable so that each can carry a different color filter.
      Drawable bg = getDrawable(R.drawable.item_color_screen);
      if (bg != null) {
        bg.setBounds(
            0,
            0,
            bg.getIntrinsicWidth(),
            bg.getIntrinsicHeight());
        // SRC_ATOP keeps the drawable's shape and alpha and replaces only its color. The swatch
        // keeps its outline while taking on the color for its index.
        bg.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
      }
      item.setBackground(bg);
      // For example, a stored index of 3 puts the check mark on item_color_3. A stored index of 0
      // puts it on screenColorSelection.
      if (selected == i) {
        if (i == 0) {
          screenColorSelection.setImageResource(R.drawable.ic_theme_selection);
        } else {
          screenColorItems[i].setImageResource(R.drawable.ic_theme_selection);
        }
      }
      // The third argument, 2, is a fixed code passed the same way for every swatch. Only the
      // index changes from one swatch to the next.
      screenColorItems[i].setOnClickListener(new ColorItemClickListener(this, i, 2));
    }

    MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(this);
    selectedLauncher = holder.getLauncher();
    // updateLauncherCheck only adds a check mark, which is safe here because no launcher image has
    // been set yet.
    updateLauncherCheck(selectedLauncher);
    launcherSelection1.setOnClickListener(new ThemeClickListener(this, 9));
    launcherSelection2.setOnClickListener(new ThemeClickListener(this, 10));
    launcherSelection3.setOnClickListener(new ThemeClickListener(this, 11));
    // The listener codes don't follow view order: launchers 1 to 3 use codes 9 to 11, and
    // launchers 4 to 6 use codes 1 to 3.
    launcherSelection4.setOnClickListener(new ThemeClickListener(this, 1));
    launcherSelection5.setOnClickListener(new ThemeClickListener(this, 2));
    launcherSelection6.setOnClickListener(new ThemeClickListener(this, 3));

    int currentTheme = holder.getThemeColor();
    // This must come before applyThemeColors, because it sets the three color fields that
    // applyThemeColors paints with.
    applyThemeSelection(currentTheme);
    applyThemeColors();

    getOnBackPressedDispatcher().addCallback(this, new ActivityBackCallback(this, 8));
  }

  /**
   * Removes the check mark from all six launcher images. updateLauncherCheck never clears the
   * others, so it needs this first to avoid showing two checks at once.
   */
  public final void clearLauncherSelections() {
    launcherSelection1.setImageDrawable(null);
    launcherSelection2.setImageDrawable(null);
    launcherSelection3.setImageDrawable(null);
    launcherSelection4.setImageDrawable(null);
    launcherSelection5.setImageDrawable(null);
    launcherSelection6.setImageDrawable(null);
  }

  /**
   * Stores the theme under "theme_color_v2", moves the check mark, clears the static cached colors
   * in ThemeColors and repaints. It then sets the status and navigation bar style and the activity
   * theme.
   */
  public final void applyTheme(int theme) {
    MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(this);
    holder.putInt(theme, "theme_color_v2");
    applyThemeSelection(theme);

    ThemeColors.cachedBackground = null;
    ThemeColors.cachedText = null;
    ThemeColors.cachedCard = null;
    ThemeColors.cachedAccent = null;
    ThemeColors.secondaryTextColor = null;
    applyThemeColors();

    Window window = getWindow();
    // Themes 2, 3 and 4 give light system bars. Themes 0 and 1, and any negative value, leave them
    // dark.
    boolean isLight = (theme > 1);
    View decorView = window.getDecorView();
    // The controller picks its implementation by API level.
    WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
    controller.setAppearanceLightStatusBars(isLight);
    controller.setAppearanceLightNavigationBars(isLight);
    setTheme(holder.getThemeStyle());
  }

  /**
   * Maps the stored launcher value to its view: 0 to image 1, 1 to image 3, 2 to image 2, 3 to 4,
   * 4 to 5 and 6 to 6. A value of 5, or any value not listed, marks nothing.
   */
  public final void updateLauncherCheck(int launcher) {
    switch (launcher) {
      case 0:
        launcherSelection1.setImageResource(R.drawable.ic_check_launcher);
        break;
      case 1:
        launcherSelection3.setImageResource(R.drawable.ic_check_launcher);
        break;
      case 2:
        launcherSelection2.setImageResource(R.drawable.ic_check_launcher);
        break;
      case 3:
        launcherSelection4.setImageResource(R.drawable.ic_check_launcher);
        break;
      case 4:
        launcherSelection5.setImageResource(R.drawable.ic_check_launcher);
        break;
      case 6:
        launcherSelection6.setImageResource(R.drawable.ic_check_launcher);
        break;
    }
  }

  /**
   * Saves both the color value and its index, clears all seven marks, then re-tints the chosen
   * swatch with the given color and marks it. The index must be between 0 and 6, or the array
   * lookup throws.
   */
  public final void selectScreenColor(int index, int color) {
    MultiTypeHolder2.getInstance(this).putInt(color, "color_screen");
    MultiTypeHolder2.getInstance(this).putInt(index, "index_selected_color_screen");
    for (int i = 0; i < screenColorItems.length; i++) {
      // Index 0 has its mark on the separate screenColorSelection view, so that view is cleared in
      // place of the item's own image.
      if (i == 0) {
        screenColorSelection.setImageDrawable(null);
      } else {
        screenColorItems[i].setImageDrawable(null);
      }
    }

    View item = screenColorItems[index];
    Drawable bg = getDrawable(R.drawable.item_color_screen);
    if (bg != null) {
      bg.setBounds(
          0,
          0,
          bg.getIntrinsicWidth(),
          bg.getIntrinsicHeight());
      // The swatch is repainted with the color argument instead of the value from ThemeColors. The
      // shown color then matches what was just saved.
      bg.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }
    item.setBackground(bg);

    if (index == 0) {
      screenColorSelection.setImageResource(R.drawable.ic_theme_selection);
    } else {
      screenColorItems[index].setImageResource(R.drawable.ic_theme_selection);
    }
  }

  public final void applyThemeColors() {
    // The back icon is loaded fresh and tinted to the current text color. If it is null,
    // setNavigationIcon(null) removes the icon.
    Drawable icon = getDrawable(R.drawable.ic_back);
    if (icon != null) {
      icon.setTint(textColor);
    }
    toolbar.setNavigationIcon(icon);
    toolbar.setTitleTextColor(textColor);
    themesText.setTextColor(textColor);
    screenColorText.setTextColor(textColor);
    // These read the fields set by applyThemeSelection. Calling this method first paints the views
    // with stale or zero colors.
    mainContent.setBackgroundColor(backgroundColor);
    itemBackground.setCardBackgroundColor(cardBackgroundColor);
  }

  /**
   * Clears all five theme marks, then for themes 0 to 4 loads that theme's text, background and
   * card colors and marks its swatch. Any other value leaves every mark cleared and the colors
   * unchanged.
   */
  public final void applyThemeSelection(int theme) {
    themeColorSelection0.setImageDrawable(null);
    themeColorSelection1.setImageDrawable(null);
    themeColorSelection2.setImageDrawable(null);
    themeColorSelection3.setImageDrawable(null);
    themeColorSelection4.setImageDrawable(null);

    switch (theme) {
      case 0:
        textColor = getColor(R.color.colorText);
        backgroundColor = getColor(R.color.color_background_default);
        cardBackgroundColor = getColor(R.color.color_background_up);
        themeColorSelection0.setImageResource(R.drawable.ic_theme_selection);
        break;
      case 1:
        textColor = getColor(R.color.colorText_1);
        backgroundColor = getColor(R.color.color_background_default_1);
        cardBackgroundColor = getColor(R.color.color_background_up_1);
        themeColorSelection1.setImageResource(R.drawable.ic_theme_selection);
        break;
      case 2:
        textColor = getColor(R.color.colorText_2);
        backgroundColor = getColor(R.color.color_background_default_2);
        cardBackgroundColor = getColor(R.color.color_background_up_2);
        themeColorSelection2.setImageResource(R.drawable.ic_theme_selection);
        break;
      case 3:
        textColor = getColor(R.color.colorText_3);
        backgroundColor = getColor(R.color.color_background_default_3);
        cardBackgroundColor = getColor(R.color.color_background_up_3);
        themeColorSelection3.setImageResource(R.drawable.ic_theme_selection);
        break;
      case 4:
        textColor = getColor(R.color.colorText_4);
        backgroundColor = getColor(R.color.color_background_default_4);
        cardBackgroundColor = getColor(R.color.color_background_up_4);
        themeColorSelection4.setImageResource(R.drawable.ic_theme_selection);
        break;
    }
  }
}

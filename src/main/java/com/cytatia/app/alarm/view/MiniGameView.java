/*
 * Runs a tap-to-match mini game with three food images kept in foods, whose head is the one on
 * screen. Each onFoodTapped call compares the tapped type with the head's, scores it into level,
 * fades the head out, moves it to the tail and drops the new head from the top. initFoods builds
 * the foods and calls reset. getStartX and getEndY rely on the size stored by onLayout.
 */
package com.cytatia.app.alarm.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.cytatia.app.alarm.activity.GameActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.Random;

import unnamed.DialogHolder;
import unnamed.FoodFallListener;
import unnamed.GameListener;
import unnamed.LayoutListener;
import unnamed.MultiTypeHolder;
import unnamed.SoundPlayer;
import unnamed.ThemeColors;

public class MiniGameView extends FrameLayout {

    public final Random random;
    /**
     * Works as a queue whose index 0 is the food in play; onFoodTapped rotates it, so each food
     * comes back every third tap.
     */
    public final ArrayList<FoodView> foods;

    /**
     * Net correct taps; any value below -2 after a miss makes onFoodTapped reset it to 0.
     */
    public int level = 0;
    public int levelMax = 2;
    public boolean mute;

    public final int foodColor;
    /**
     * Stays black when the foodColor attribute is set; only the theme fallback below switches it
     * to the accent colour.
     */
    public int treeColor = Color.BLACK;
    public int foodSize;

    public final DialogHolder foodListener = new DialogHolder(10, this);
    public boolean paused = false;
    public GameListener gameListener;
    public int height;
    public int width;

    public MiniGameView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        mute = false;
        foods = new ArrayList<>();

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MINI_GAME_VIEW);
        try {
            // A result of 0, from a missing attribute or a fully transparent colour, selects the
            // theme colours.
            int color = typedArray.getColor(R.styleable.MINI_GAME_VIEW_foodColor, 0);
            if (color == 0) {
                color = ThemeColors.getColorOnSurface(context);
                treeColor = ThemeColors.getAccentColor(context);
            }
            foodColor = color;
        } finally {
            typedArray.recycle();
        }

        setLayerType(LAYER_TYPE_HARDWARE, null);

        addView(LayoutInflater.from(context).inflate(R.layout.layout_mini_game, this, false));

        random = new Random();

        getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(4, this));

        AppCompatImageView treeLeft = findViewById(R.id.tree_left);
        treeLeft.setColorFilter(treeColor);
        treeLeft.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_la_cay));

        AppCompatImageView treeRight = findViewById(R.id.tree_right);
        treeRight.setColorFilter(treeColor);
        treeRight.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_la_cay));

        findViewById(R.id.line_top).setBackgroundColor(treeColor);
        findViewById(R.id.line_bottom).setBackgroundColor(treeColor);
    }

    /**
     * Builds the foods only when the list is empty, so repeat calls add none; foodSize is still
     * overwritten, though foods already built keep their old size.
     */
    public static void initFoods(MiniGameView miniGame, int foodSize) {
        miniGame.foodSize = foodSize;
        if (miniGame.foods.isEmpty()) {
            for (int i = 0; i < 3; i++) {
                final FoodView imageFood = miniGame.getImageFood();
                miniGame.addView(imageFood);
                miniGame.foods.add(imageFood);
            }
            miniGame.reset();
        }
    }

    /**
     * The top edge at which a food sits flush with the bottom: height 1000 and foodSize 100 give
     * 900.
     */
    private float getEndY() {
        return height - foodSize;
    }

    private FoodView getImageFood() {
        final FoodView foodImage = new FoodView(getContext());
        foodImage.setColorFilter(foodColor);
        foodImage.setOnListener(foodListener);
        foodImage.setLayoutParams(new LayoutParams(foodSize, foodSize));
        return foodImage;
    }

    /**
     * Keeps a food a full foodSize from both edges: width 1000 and foodSize 100 give 100 to 899.
     * The floor of 1 stops nextInt from throwing before layout, when width is 0.
     */
    private float getStartX() {
        int max = Math.max(1, width - (foodSize * 2));
        return random.nextInt(max) + foodSize;
    }

    /**
     * A random top offset within three food heights; the floor of 1 covers foodSize 0.
     */
    private float getStartY() {
        return random.nextInt(Math.max(1, foodSize * 3));
    }

    public final void onFoodTapped(int foodType) {
        ArrayList<FoodView> foods = this.foods;
        if (foods.isEmpty()) {
            return;
        }
        final FoodView foodImage = foods.remove(0);
        final boolean isCorrect = foodImage.getFood() == foodType;
        foodImage.cancelAnimation();

        if (!mute) {
            new SoundPlayer(foodImage.getContext()).play(R.raw.am_an_sao);
        }

        if (isCorrect) {
            foodImage.setImageResource(R.drawable.ic_cong_1_star);
        } else {
            foodImage.setImageResource(R.drawable.ic_tru_1_start);
        }
        // The fade starts after 200 ms so the result image is seen first.
        foodImage.animator = ObjectAnimator.ofFloat(foodImage, "Alpha", 1.0f, 0.0f);
        foodImage.animator.setStartDelay(200L);
        foodImage.animator.setDuration(200L);
        foodImage.animator.start();

        foods.add(foodImage);

        // A hit first lifts any negative level to 0, so one hit after misses gives 1.
        if (isCorrect) {
            if (level < 0) {
                level = 0;
            }
            level++;
        } else {
            level--;
        }

        // Three misses from 0 reach -3; the level restarts at 0, and reset leaves a food that does
        // not move.
        if (level < -2) {
            level = 0;
            reset();
            return;
        }
        // With the default levelMax of 2, two hits from 0 end the game here, and no further food
        // is dropped. The listener is cast through MultiTypeHolder to GameActivity, so any other
        // listener type throws ClassCastException.
        if (level >= levelMax) {
            if (gameListener != null) {
                ((GameActivity) ((MultiTypeHolder) gameListener).x).stopAlarmService();
            }
            return;
        }
        if (gameListener != null) {
            GameActivity activity = (GameActivity) ((MultiTypeHolder) gameListener).x;
            activity.level = Math.max(0, level);
            activity.updateLevelDisplay();
        }

        FoodView nextFood = foods.get(0); //Vật tiếp theo rơi xuống

        float toY = getEndY();
        nextFood.setVisibility(VISIBLE);
        nextFood.setAlpha(1.0f);
        nextFood.setX(getStartX());
        // One food height above the view, matching the animator's start value below.
        nextFood.setY(-foodSize);
        nextFood.setFood(random.nextInt(3));
        // A detached food keeps whatever animator it already had, and that animator is restarted
        // below if it exists.
        if (!nextFood.detached) {
            nextFood.cancelAnimation();
            nextFood.animationCancelled = false;
            // A linear fall over 5 seconds from just above the top to getEndY.
            nextFood.animator = ObjectAnimator.ofFloat(nextFood, "translationY", -foodSize, toY);
            nextFood.animator.setDuration(5000L);
            nextFood.animator.setInterpolator(new LinearInterpolator());
            nextFood.animator.addListener(new FoodFallListener(nextFood));
        }
        ObjectAnimator animator = nextFood.animator;
        if (animator != null) {
            animator.start();
        }
    }

    public final void handleTap(int foodType) {
        paused = false;
        onFoodTapped(foodType);
    }

    public final void reset() {
        paused = true;
        ArrayList<FoodView> foods = this.foods;
        if (foods.isEmpty()) {
            return;
        }

        // Only the head is shown again and no animator starts, so it stays still until the next
        // tap.
        for (FoodView foodImage : foods) {
            foodImage.setVisibility(INVISIBLE);
        }
        FoodView foodImage = foods.get(0);
        foodImage.setAlpha(1.0f);
        foodImage.cancelAnimation();
        foodImage.setVisibility(VISIBLE);
        foodImage.setFood(random.nextInt(3));
        foodImage.setX(getStartX());
        foodImage.setY(getStartY());

    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        paused = true;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Both stay 0 until the first layout, which the floors in getStartX and getStartY allow
        // for.
        width = right - left;
        height = bottom - top;
    }

    public void setLevelGame(int level) {
        this.level = level;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setLevelMaxGame(int levelMax) {
        this.levelMax = levelMax;
    }

    public void setOnListenerGame(GameListener gameListener) {
        this.gameListener = gameListener;
    }

}

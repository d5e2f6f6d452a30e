/*
 * Runs a wake-up mini-game that must be won to dismiss an alarm, and also draws a digit-image
 * clock and weather readout. Fruits fall down six lanes and the player taps the animal whose type
 * matches the oldest falling fruit; hits, misses and fruits reaching the bottom move the score
 * through updateScore. That method either schedules a game-over restart or, at the target score,
 * finishes the activity and stops AlarmServiceMusic. The list of falling fruits is created only by
 * the one-shot layout listener, which then calls spawn(), so no fruit logic can run before the
 * first layout. The first animal tap in a round starts the self-reposting spawn chain on
 * spawnHandler, and clearFruits is what stops it.
 */
package com.cytatia.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import common.AdBannerHelper;
import z5.FruitEntry;
import app.shared.data.prefs.PreferenceStore;
import common.WeatherListener;

/**
 * Implements WeatherListener so that onWeatherUpdate can redraw the weather digits and icon with
 * the same methods loadSettings uses for the stored values.
 */
public class MainGame extends AppCompatActivity implements WeatherListener {

    public ImageView muteButton, muteIndicatorImage;
    /**
     * Overwritten from the "sound" preference in loadSettings; playSound returns at once while it
     * is false.
     */
    public boolean soundEnabled = false;
    public FrameLayout gameLayout, adFrame;

    public ImageView hourTensImage, hourOnesImage, minuteTensImage, minuteOnesImage;  // 4 ImageView để hiển thị giờ phút
    public AppCompatTextView amText, pmText;
    public ImageView scoreTensImage, scoreOnesImage; // Khai báo 2 biến của điểm
    public ImageView fruitImage1, fruitImage2, fruitImage3, fruitImage4, fruitImage5, fruitImage6, fruitImage7, fruitImage8; // Khai báo 8 biến của trái cây
    public ImageView rabbitImage, beeImage, squirrelImage, monkeyImage;// Khai báo 4 biến của con vật
    public TextView messageText;// Khai báo 1 biến của text game over
    /**
     * Starts at -1, which no minute value (0..59) can equal, so the first updateClock always draws
     * the clock.
     */
    public int lastMinute = -1;  // Khai báo biến kiểm tra có thay đổi phút lên không
    public boolean use24Hour = true; // Khai báo biến có ở chế độ 24h hay AM/PM
    public boolean useCelsius;  // Biến check độ F hay độ C
    public Timer clockTimer;// 1 Timer cho đồng hồ
    public TimerTask clockTask;// 1 TimerTask cho đồng hồ
    public MediaPlayer mediaPlayer;// 1 MediaPlayer
    public float gameHeight; // Khai báo 1 biến điểm cuối chiều dọc của game
    /**
     * Reset to 0 by spawn() and raised by each updateScore call; updateScore declares game over
     * only after more than five score events, so an early miss at score 0 does not end the round.
     */
    public int hitCount = 0;// biến số lần tính điểm
    /**
     * Set by spawn(); the first fruit is placed without a drop animation and with time 0, so
     * checkFruit uses a fixed 2000 ms for it instead of a clock difference.
     */
    public boolean isFirstFruit;// biến kiểm tra có phải trái cây đầu tiên hay không
    /**
     * False until spawn() runs and again after game over; while false, animal taps only change the
     * tint.
     */
    public boolean isPlaying;// Biến check chế độ đang chơi game hay không
    public int score = 0; // Khai báo biến điểm game

    /**
     * Set to 1..4 from the "s" or "p" keyExtra; selects which "lever_game_" preference gives the
     * level.
     */
    public int alarmIndex = 0; // Khai báo biến kế thừa lever game
    public boolean isMuted;// biến để nhận biết có mở mute nhạc thì vẫn phải chạy chế độ game Over
    /**
     * Replaced in loadSettings by level * 10, or 5 when that is 0.
     */
    public int targetScore = 20;// biến đặt số điểm đủ để qua màn
    /**
     * Set to 8 by startMuteCountdown and lowered once per tick, so the speaker icon steps from 8
     * toward 1.
     */
    public int muteCountdown;// Biến đặt thời gian đếm ngược cho khi mở chế độ mute nhạc
    public CountDownTimer muteTimer; // Khai báo biến đếm ngược của chế độ mute nhạc

    public boolean isPreview = false;// Biến check xem có phải là PreView không
    /**
     * Delay in ms between spawn ticks; updateScore lowers it at each score multiple of 10 up to
     * 70, and nothing here raises it again.
     */
    public int spawnInterval = 2200;// Khai báo biến thời gian tạo sinh loại trái cây
    /**
     * Filled in by the layout listener as 0, 1, ... 5 times fruitSize.
     */
    public float lane0X, lane1X, lane2X, lane3X, lane4X, lane5X;// vị trí x của 6 làn
    public float fruitSize; // kích thước 1 trái cây

    /**
     * Queue of falling fruits, oldest at index 0; each entry keeps the fruit type, its view slot
     * (0..7) and its start time, and it stays null until the layout listener creates it.
     */
    public ArrayList<FruitEntry> fruits;// Khai báo 1 mảng các trái cây đang rơi

    public boolean isSpawning; // Khai báo 1 biến kiểm tra đã bắt đầu tạo trái cây random hay chưa
    public AdBannerHelper adHelper;
    public boolean vibrateEnabled;

    /**
     * Lets another part of the app end the game by broadcasting "finish.Activity.Alarm";
     * registered in onCreate and unregistered in onDestroy.
     */
    public final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("finish.Activity.Alarm".equals(intent.getAction())) {
                // Clearing first stops the spawn chain so no fruit is posted onto a closing
                // activity, and the greeting stays on screen while the activity closes.
                clearFruits();
                showGreeting();
                finish();
            }
        }
    };
    /**
     * Shared by the win path (finishRunnable, one second after the target is reached) and the
     * game-over path (restartRunnable, three seconds later).
     */
    public final Handler finishHandler = new Handler();
    public final Runnable finishRunnable = this::finish;

    public final Handler spawnHandler = new Handler();
    /**
     * Each run drops at most one fruit into the first free slot and then reposts itself, so fruits
     * keep coming every spawnInterval until clearFruits sets isSpawning to false and removes the
     * pending post.
     */
    public final Runnable spawnRunnable = new Runnable() {
        @Override
        public void run() {
            if (isSpawning) {
                // tìm ô trống đầu tiên rồi thả thêm 1 quả
                for (int i = 0; i < 8; i++) {
                    // A slot counts as free when its view has no drawable; the drop fade and
                    // fadeOutFruit both clear the drawable when they end, so a slot is busy for
                    // its whole fall and fade. If all eight are busy, this tick drops nothing but
                    // the chain still reposts.
                    if (getFruitImage(i).getDrawable() == null) {
                        Random random = new Random();
                        // Type 0..3 matches the animal indices passed to checkFruit: 0 rabbit, 1
                        // bee, 2 squirrel, 3 monkey.
                        int type = random.nextInt(4);
                        setFruitImage(getFruitImage(i), type);
                        int lane = random.nextInt(6);
                        setLane(getFruitImage(i), lane);
                        // The start time lets checkFruit work out how far this fruit had fallen
                        // when it is tapped.
                        fruits.add(new FruitEntry(type, i, System.currentTimeMillis()));
                        dropFruit(getFruitImage(i));
                        break;
                    }
                }
                // lặp lại sau khoảng thời gian tạo trái cây
                spawnHandler.postDelayed(spawnRunnable, spawnInterval);
            }
        }
    };
    /**
     * Posted three seconds after gameOver; clears the "Game Over" text and starts a new round,
     * which resets score, hitCount and isFirstFruit and sets isPlaying again.
     */
    public final Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            messageText.setText("");
            spawn();
        }
    };

    // Btn NHẤN TẮT NHẠC
    private boolean onMuteTouch(View view, MotionEvent motionEvent) {
        // Returning true from this listener consumes ACTION_DOWN, which is what makes the view
        // also receive the matching ACTION_UP.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // khi nhấn vào
                vibrate(90);
                muteButton.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                break;

            case MotionEvent.ACTION_UP:
                muteButton.setColorFilter(null); // xóa màu
                // While a countdown is running isMuted stays true, so further presses do nothing
                // until the CountDownTimer finishes and clears the flag.
                if (!isMuted) {
                    isMuted = true;
                    startMuteCountdown();
                    // Báo service tắt tiếng nhạc
                    Intent serviceIntent = new Intent(this, AlarmServiceMusic.class);
                    // Sends the "mute" request through the same service class the alarm uses; the
                    // service's handling of it is outside this activity.
                    serviceIntent.putExtra("keyExtra", "mute");
                    // From API 26 the service is started with startForegroundService; older
                    // versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
                break;
        }
        return true; // trả về true = đã xử lý
    }

    // Chú thỏ
    private boolean onRabbitTouch(View view, MotionEvent motionEvent) {
        // Tapping the rabbit judges the head fruit against type 0; the first tap of a round also
        // starts the spawn chain with no delay, since spawn() sets isPlaying but does not post
        // anything.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPlaying) {
                    // Guards against posting a second copy of the self-reposting runnable, which
                    // would double the spawn rate.
                    if (!isSpawning) {
                        isSpawning = true;
                        spawnHandler.postDelayed(spawnRunnable, 0);
                    }
                    checkFruit(0);
                }
                rabbitImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                break;

            case MotionEvent.ACTION_UP:
                rabbitImage.setColorFilter(null);
                break;
        }
        return true;
    }

    // Chú ong
    private boolean onBeeTouch(View view, MotionEvent motionEvent) {
        // Same flow as the rabbit, judging type 1; the tint is applied before the check here,
        // which changes nothing but draw order.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beeImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                if (isPlaying) {
                    if (!isSpawning) {
                        isSpawning = true;
                        spawnHandler.postDelayed(spawnRunnable, 0);
                    }
                    checkFruit(1);
                }
                break;

            case MotionEvent.ACTION_UP:
                beeImage.setColorFilter(null);
                break;
        }
        return true;
    }

    // Chú sóc
    private boolean onSquirrelTouch(View view, MotionEvent motionEvent) {
        // Same flow as the rabbit, judging type 2.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPlaying) {
                    if (!isSpawning) {
                        isSpawning = true;
                        spawnHandler.postDelayed(spawnRunnable, 0);
                    }
                    checkFruit(2);
                }
                squirrelImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                break;

            case MotionEvent.ACTION_UP:
                squirrelImage.setColorFilter(null);
                break;
        }
        return true;
    }

    // Chú khỉ
    private boolean onMonkeyTouch(View view, MotionEvent motionEvent) {
        // Same flow as the rabbit, judging type 3.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isPlaying) {
                    if (!isSpawning) {
                        isSpawning = true;
                        spawnHandler.postDelayed(spawnRunnable, 0);
                    }
                    checkFruit(3);
                }
                monkeyImage.setColorFilter(ContextCompat.getColor(this, R.color.colorTintBT));
                break;

            case MotionEvent.ACTION_UP:
                monkeyImage.setColorFilter(null);
                break;
        }
        return true;
    }


    /**
     * Fades a judged fruit out over 2 s where it was frozen, then clears its drawable, which is
     * what frees the slot for spawnRunnable.
     */
    public final void fadeOutFruit(ImageView imageView) {
        // Drops any running animation on the view before the fade starts, so the fade does not run
        // alongside the fall.
        imageView.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);  // 1 = hiện rõ, 0 = ẩn
        alphaAnimation.setFillAfter(true);  // giữ nguyên trạng thái cuối sau khi kết thúc
        alphaAnimation.setDuration(2000);   // thời gian mờ dần

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setImageDrawable(null);
            }
        });

        // Bắt đầu animation
        imageView.startAnimation(alphaAnimation);
    }

    /**
     * Starts a fruit's fall: a linear 5000 ms slide of gameHeight pixels, then a 2000 ms fade, 7 s
     * in all. The fall speed is gameHeight / 5000 px per ms, the same rate that checkFruit and
     * spawn() use to compute positions.
     */
    public final void dropFruit(ImageView imageView) {
        imageView.clearAnimation();
        // Starting at -fruitSize puts the fruit just above the top edge; since the translation is
        // relative, it ends at gameHeight - fruitSize, with its bottom edge on the bottom of the
        // game area.
        imageView.setY(-fruitSize);

        // ======= Tạo AnimationSet =======
        AnimationSet animationSet = new AnimationSet(true);
        // ======= Di chuyển từ trên xuống dưới =======
        TranslateAnimation slide = new TranslateAnimation(0, 0, 0, gameHeight);
        slide.setDuration(5000);
        slide.setFillAfter(true);

        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            // Reaching the bottom counts as a miss: the penalty image replaces the fruit, the head
            // entry leaves the queue, and the score drops by one through updateScore.
            @Override
            public void onAnimationEnd(Animation animation) {
                // Khi đã chạy đến cuối đường:
                imageView.setImageResource(R.drawable.ic_tru_1_start);
                fruits.remove(0);
                score--;
                updateScore();
                playSound(2);
                vibrate(400);
            }
        });
        animationSet.addAnimation(slide);

        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(2000); // thời gian mờ dần
        // The offset equals the slide duration, so the fade begins only when the fruit has
        // finished falling.
        fadeOut.setStartOffset(5000); // chờ đi hết quãng đường rồi mới mờ
        fadeOut.setFillAfter(true);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Khi đã mờ xong:
                imageView.setImageDrawable(null);
            }
        });
        animationSet.addAnimation(fadeOut);

        animationSet.setInterpolator(new LinearInterpolator());
        // Keeps the final translated and faded state after the set ends instead of snapping back
        // to the top.
        animationSet.setFillAfter(true); // giữ vị trí/trạng thái cuối cùng
        imageView.startAnimation(animationSet);
    }

    /**
     * Draws the target score as two digits; for example 30 shows 3 and 0. A tens value above 9
     * matches no case in setScoreDigit, and that image is left as it was.
     */
    public final void showTargetScore(int score) {
        showTwoDigits(findViewById(R.id.imageViewDiemLeveChuc),
                findViewById(R.id.imageViewDiemLeveDonvi), score);
    }

    // Set ảnh số
    public final void setScoreDigit(ImageView view, int number) {
        // Values outside 0..9, including negatives, match no case and leave the view unchanged.
        switch (number) {
            case 0:
                view.setImageResource(R.drawable.ic_number_game_0);
                break;
            case 1:
                view.setImageResource(R.drawable.ic_number_game_1);
                break;
            case 2:
                view.setImageResource(R.drawable.ic_number_game_2);
                break;
            case 3:
                view.setImageResource(R.drawable.ic_number_game_3);
                break;
            case 4:
                view.setImageResource(R.drawable.ic_number_game_4);
                break;
            case 5:
                view.setImageResource(R.drawable.ic_number_game_5);
                break;
            case 6:
                view.setImageResource(R.drawable.ic_number_game_6);
                break;
            case 7:
                view.setImageResource(R.drawable.ic_number_game_7);
                break;
            case 8:
                view.setImageResource(R.drawable.ic_number_game_8);
                break;
            case 9:
                view.setImageResource(R.drawable.ic_number_game_9);
                break;
        }
    }

    // Set ảnh trái cây
    public final void setFruitImage(ImageView view, int type) {
        // Types 0..3 line up with the animal indices used by checkFruit; any other type leaves the
        // view unchanged.
        switch (type) {
            case 0:
                view.setImageResource(R.drawable.cu_ca_rot);
                break;
            case 1:
                view.setImageResource(R.drawable.bong_hoa);
                break;
            case 2:
                view.setImageResource(R.drawable.hat_de);
                break;
            case 3:
                view.setImageResource(R.drawable.qua_chuoi);
                break;
        }
    }

    // Set ảnh loa
    public final void setMuteIndicator(int muteCount) {
        // 8 down to 1 select the countdown images and 0 clears the icon; other values leave it as
        // it was.
        switch (muteCount) {
            case 0:
                muteIndicatorImage.setImageDrawable(null);
                break;
            case 1:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_1);
                break;
            case 2:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_2);
                break;
            case 3:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_3);
                break;
            case 4:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_4);
                break;
            case 5:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_5);
                break;
            case 6:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_6);
                break;
            case 7:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_7);
                break;
            case 8:
                muteIndicatorImage.setImageResource(R.drawable.ic_sound_game_mute_8);
                break;
        }
    }

    /**
     * Sets only the x position, from the lane offsets the layout listener computed; a lane outside
     * 0..5 leaves x unchanged.
     */
    public final void setLane(ImageView iv, int lane) {
        switch (lane) {
            case 0:
                iv.setX(lane0X);
                break;
            case 1:
                iv.setX(lane1X);
                break;
            case 2:
                iv.setX(lane2X);
                break;
            case 3:
                iv.setX(lane3X);
                break;
            case 4:
                iv.setX(lane4X);
                break;
            case 5:
                iv.setX(lane5X);
                break;
        }
    }


    /**
     * Maps a weather code string, where a trailing "d" or "n" marks day or night, to a drawable;
     * several codes share one image when day and night look alike, and unknown codes fall back to
     * the few-clouds image, the same one the "03d" default shows.
     */
    public final void setWeatherIcon(String icon) {
        ImageView imageWeather = findViewById(R.id.imageViewiconWeatherG);
        if (icon.equals("01d")) { // Nắng trời quang
            imageWeather.setImageResource(R.drawable.weather_troi_nang_game);
        } else if (icon.equals("01n")) { // Đêm trời quang
            imageWeather.setImageResource(R.drawable.weather_troi_quang_may_sao_game);
        } else if (icon.equals("02d")) { // Nắng có mây
            imageWeather.setImageResource(R.drawable.weather_may_nang_game);
        } else if (icon.equals("02n")) { // Đêm có mây
            imageWeather.setImageResource(R.drawable.weather_may_toi_game);
        } else if (icon.equals("03d") || icon.equals("03n")) {  // Ít mây tối và ngày
            imageWeather.setImageResource(R.drawable.weather_it_may_game);
        } else if (icon.equals("04d") || icon.equals("04n")) {    //  Nhiều mây
            imageWeather.setImageResource(R.drawable.weather_nhieu_may_game);
        } else if (icon.equals("09d") || icon.equals("09n")) { // Mưa lớn
            imageWeather.setImageResource(R.drawable.weather_mua_lon_game);
        } else if (icon.equals("10d")) { // Mưa rào có nắng
            imageWeather.setImageResource(R.drawable.weather_mua_nang_game);
        } else if (icon.equals("10n")) {
            imageWeather.setImageResource(R.drawable.weather_mua_trang_sao_game);
        } else if (icon.equals("11d") || icon.equals("11n")) { // Mây dông
            imageWeather.setImageResource(R.drawable.weather_may_dong_game);
        } else if (icon.equals("13d") || icon.equals("13n")) { // Tuyết
            imageWeather.setImageResource(R.drawable.weather_tuyet_game);
        } else if (icon.equals("50d") || icon.equals("50n")) { // Sương mù
            imageWeather.setImageResource(R.drawable.weather_suong_mu_game);
        } else {
            imageWeather.setImageResource(R.drawable.weather_it_may_game);
        }
    }


    // Set ảnh số màu trắng
    public final void setWeatherDigit(ImageView view, int number) {
        // White digit set for the weather readout; values outside 0..9 leave the view unchanged.
        switch (number) {
            case 0:
                view.setImageResource(R.drawable.ic_number_wt_game_0);
                break;
            case 1:
                view.setImageResource(R.drawable.ic_number_wt_game_1);
                break;
            case 2:
                view.setImageResource(R.drawable.ic_number_wt_game_2);
                break;
            case 3:
                view.setImageResource(R.drawable.ic_number_wt_game_3);
                break;
            case 4:
                view.setImageResource(R.drawable.ic_number_wt_game_4);
                break;
            case 5:
                view.setImageResource(R.drawable.ic_number_wt_game_5);
                break;
            case 6:
                view.setImageResource(R.drawable.ic_number_wt_game_6);
                break;
            case 7:
                view.setImageResource(R.drawable.ic_number_wt_game_7);
                break;
            case 8:
                view.setImageResource(R.drawable.ic_number_wt_game_8);
                break;
            case 9:
                view.setImageResource(R.drawable.ic_number_wt_game_9);
                break;
        }
    }

    /**
     * Used for temperature, wind and humidity values of 100 and more; a value of 1000 or more
     * gives a hundreds digit above 9, which matches no case and leaves that image unchanged.
     */
    public final void showThreeDigits(ImageView imageHundred, ImageView imageTens, ImageView imageOnes, int number) {
        int hundreds = number / 100;   // 234 -> 2
        int remainder = number % 100;  // 234 -> 34
        int tens = remainder / 10;     // 34 -> 3
        int ones = remainder % 10;     // 34 -> 4

        setWeatherDigit(imageTens, tens);
        setWeatherDigit(imageOnes, ones);
        setWeatherDigit(imageHundred, hundreds);
    }

    /**
     * Always draws both digits, so 7 shows as 0 and 7; used for the clock, the target score and
     * the score.
     */
    public final void showTwoDigits(ImageView imageTens, ImageView imageOnes, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setScoreDigit(imageTens, tens);
        setScoreDigit(imageOnes, ones);
    }

    /**
     * White-digit version of showTwoDigits, used for the two-digit weather values.
     */
    public final void showTwoWhiteDigits(ImageView imageTens, ImageView imageOnes, int number) {
        int tens = number / 10;
        int ones = number % 10;
        setWeatherDigit(imageTens, tens);
        setWeatherDigit(imageOnes, ones);
    }

    /**
     * Cancels whatever vibrator is held in the static AlarmServiceMusic.vibrator before anything
     * else, so a new buzz never overlaps an earlier one held there. When vibration is off, the
     * method returns after that cancel and leaves the field null.
     */
    public final void vibrate(int durationMs) {
        Vibrator current = AlarmServiceMusic.vibrator;
        if (current != null) {
            current.cancel();
            AlarmServiceMusic.vibrator = null;
        }

        if (!vibrateEnabled) return;

        // The vibrator is stored back in the shared static field so the next call, here or in the
        // service, can cancel it.
        AlarmServiceMusic.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (AlarmServiceMusic.vibrator == null) return;
        // API 26 and up use a one-shot VibrationEffect at default strength; older versions use the
        // plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AlarmServiceMusic.vibrator.vibrate(VibrationEffect.createOneShot(durationMs, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            AlarmServiceMusic.vibrator.vibrate(durationMs);
        }
    }


    /**
     * Must run after setContentView and before any method that reads these fields; every later
     * setup step in onCreate depends on them.
     */
    public final void findViews() {
        muteIndicatorImage = findViewById(R.id.imageViewMute);
        muteButton = findViewById(R.id.imageViewBtMute);
        scoreTensImage = findViewById(R.id.imageViewDiemChuc);
        scoreOnesImage = findViewById(R.id.imageViewDiemDonVi);
        amText = findViewById(R.id.textViewAMHourGame);
        pmText = findViewById(R.id.textViewPMHourGame);
        rabbitImage = findViewById(R.id.imageViewTho);
        beeImage = findViewById(R.id.imageViewOng);
        squirrelImage = findViewById(R.id.imageViewSoc);
        monkeyImage = findViewById(R.id.imageViewKhi);
        messageText = findViewById(R.id.textViewThongBaoGamrOver);
        hourTensImage = findViewById(R.id.imageViewGioChucG);
        hourOnesImage = findViewById(R.id.imageViewGioDonViG);
        minuteTensImage = findViewById(R.id.imageViewPhutHangChucG);
        minuteOnesImage = findViewById(R.id.imageViewPhutDonViG);
        fruitImage1 = findViewById(R.id.imageHoaQuaGame1);
        fruitImage2 = findViewById(R.id.imageHoaQuaGame2);
        fruitImage3 = findViewById(R.id.imageHoaQuaGame3);
        fruitImage4 = findViewById(R.id.imageHoaQuaGame4);
        fruitImage5 = findViewById(R.id.imageHoaQuaGame5);
        fruitImage6 = findViewById(R.id.imageHoaQuaGame6);
        fruitImage7 = findViewById(R.id.imageHoaQuaGame7);
        fruitImage8 = findViewById(R.id.imageHoaQuaGame8);
        gameLayout = findViewById(R.id.relativeGame);
        adFrame = findViewById(R.id.View_ADS); //  Khung thẻ view ad
    }

    // Kiểm tra trái cây đầu tiên có khớp với con vật vừa nhấn không
    public final void checkFruit(int animal) {
        if (fruits.size() > 0) {
            int slot = fruits.get(0).slot;
            if (fruits.get(0).type == animal) {
                getFruitImage(slot).setImageResource(R.drawable.ic_cong_1_star);
                playSound(1);
                score++;
                vibrate(120);
            } else {
                getFruitImage(slot).setImageResource(R.drawable.ic_tru_1_start);
                playSound(2);
                score--;
                vibrate(400);
            }
            // Example: gameHeight 1500 px, fruitSize 200 px, tapped 3000 ms after its drop began:
            // y = 1500 / 5000 * 3000 - 200 = 700, the point the fall animation had reached.
            long elapsed;
            if (isFirstFruit) {
                isFirstFruit = false;
                // spawn() places the first fruit where a dropping fruit would be after 2000 ms and
                // stores time 0, so the fixed value keeps its current position instead of a huge
                // clock difference.
                elapsed = 2000L;
            } else {
                elapsed = System.currentTimeMillis() - fruits.get(0).time;
            }
            // The entry is removed before updateScore runs, so a game over or a win there sees the
            // queue without this fruit.
            fruits.remove(0);
            // giữ trái cây ở vị trí đang rơi rồi cho mờ dần
            getFruitImage(slot).setY(gameHeight / 5000f * elapsed - fruitSize);
            getFruitImage(slot).clearAnimation();
            fadeOutFruit(getFruitImage(slot));
            updateScore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here: content view, then findViews, then loadSettings (which reads views),
        // then the listeners; fruits appear only after the layout listener has measured the game
        // area.
        super.onCreate(savedInstanceState);
        // Fullscreen plus show-when-locked and turn-screen-on let the game appear over the lock
        // screen when the alarm fires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // From API 27 the activity methods replace the window flags for lock-screen display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        setContentView(R.layout.activity_main_game);
        findViews();
        loadSettings();
        View background = findViewById(R.id.background);
        // The "launch" preference picks a matching background and ad-frame theme; 1 and 5 share
        // the black set, and 2 or any unlisted value gets the default set.
        int launch = PreferenceStore.getInstance(this).getInt("launch", 2);
        switch (launch) {
            case 1:
                background.setBackgroundResource(R.drawable.bg_black);
                adFrame.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 3:
                background.setBackgroundResource(R.drawable.bg_pink);
                adFrame.setBackgroundResource(R.drawable.bg_pink_ad);
                break;
            case 4:
                background.setBackgroundResource(R.drawable.bg_nhom_xuoc);
                adFrame.setBackgroundResource(R.drawable.bg_nhom_xuoc_ad);
                break;
            case 5:
                background.setBackgroundResource(R.drawable.bg_black);
                adFrame.setBackgroundResource(R.drawable.bg_black_ad);
                break;
            case 6:
                background.setBackgroundResource(R.drawable.bg_go_den);
                adFrame.setBackgroundResource(R.drawable.bg_go_den_ad);
                break;
            default:
                background.setBackgroundResource(R.drawable.bg_go);
                adFrame.setBackgroundResource(R.drawable.bg_go_ad);
                break;
        }
        findViewById(R.id.screen_color).setBackgroundColor(PreferenceStore.getInstance(this).getInt("color_screen", ContextCompat.getColor(this, R.color.color_screen_1)));

        // The ad frame is hidden here even though the banner helper is still created and loaded
        // below.
        adFrame.setVisibility(View.GONE);

        // Has to follow loadSettings, which computes targetScore from the stored level.
        showTargetScore(targetScore);// Set điểm cần đạt lên màn hình

        adHelper = new AdBannerHelper(this);
        adHelper.load();
        setupTouchListeners();

        ImageView imViewLaCayLeft, imViewLaCayRight;
        imViewLaCayLeft = findViewById(R.id.imageViewLaCayLeft);
        imViewLaCayRight = findViewById(R.id.imageViewLaCayRight);
        // One Animation instance is started on both leaf views, so they move in step.
        Animation leafAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_la_cay);
        imViewLaCayLeft.startAnimation(leafAnimation);
        imViewLaCayRight.startAnimation(leafAnimation);

        setupLayoutListener();

        IntentFilter filter = new IntentFilter();
        filter.addAction("finish.Activity.Alarm");

        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to the receiver.
        ContextCompat.registerReceiver(this, finishReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        startClockTimer();

        final OnBackPressedCallback onBackPressedCallback;
        // Registered as enabled, so back is always consumed: it closes the game only in preview,
        // and during a real alarm it does nothing.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (isPreview) {
                    MainGame.this.finish();
                }
            }
        };

        getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

    }

    // ===== LIFECYCLE =====
    @Override
    public void onDestroy() {
        // Stops the once-a-second clock thread so it no longer posts updateClock calls to a
        // destroyed activity.
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer.purge();
        }
        if (clockTask != null) clockTask.cancel();
        // The spawn chain and a pending restart after Game Over would otherwise run on.
        spawnHandler.removeCallbacks(spawnRunnable);
        finishHandler.removeCallbacks(restartRunnable);
        // unregisterReceiver throws if the receiver is not registered; the exception is caught and
        // logged instead of failing teardown.
        try {
            if (finishReceiver != null) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the countdown finishes, isMuted is false again, so this only cancels a countdown
        // that is still running.
        if (isMuted) {
            if (muteTimer != null) muteTimer.cancel(); // Dừng đếm ngược
        }
        if (adHelper != null) {
            adHelper.destroy();
        }
        // Releases the last clip player; playSound replaces it on each sound, so at most one
        // exists.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateClock();
        if (!AlarmServiceMusic.alarmActive) {finish();}
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isPreview) {
            stopService(new Intent(this, AlarmServiceMusic.class));
            finish();
        }
    }

    // ===== SETTINGS =====
    public final void loadSettings() {
        use24Hour = PreferenceStore.getInstance(this).getBoolean("24_gio", DateFormat.is24HourFormat(this));
        vibrateEnabled = PreferenceStore.getInstance(this).getBoolean("vibrate", true);
        soundEnabled = PreferenceStore.getInstance(this).getBoolean("sound", true);
        useCelsius = PreferenceStore.getInstance(this).getBoolean("doc_dof", true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String keyExtra = extras.getString("keyExtra");
            if (keyExtra != null) {
                // "s1".."s4" mark a real alarm and "p1".."p4" a preview of the same slots; any
                // other key leaves alarmIndex at 0 and preview off.
                if (keyExtra.equals("s1")) alarmIndex = 1;
                else if (keyExtra.equals("s2")) alarmIndex = 2;
                else if (keyExtra.equals("s3")) alarmIndex = 3;
                else if (keyExtra.equals("s4")) alarmIndex = 4;
                else {
                    if (keyExtra.equals("p1")) { alarmIndex = 1; isPreview = true; }
                    if (keyExtra.equals("p2")) { alarmIndex = 2; isPreview = true; }
                    if (keyExtra.equals("p3")) { alarmIndex = 3; isPreview = true; }
                    if (keyExtra.equals("p4")) { alarmIndex = 4; isPreview = true; }
                }
                if (isPreview) {
                    TextView tv = findViewById(R.id.textPreview);
                    tv.setText("Preview");
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }

        // With no recognised keyExtra, alarmIndex stays 0 and the key read is "lever_game_0".
        int level = PreferenceStore.getInstance(this).getInt("lever_game_" + alarmIndex, 1);
        // Example: level 2 gives 20 points to win; a stored level of 0 gives 0, which the next
        // line turns into 5.
        targetScore = level * 10;
        if (targetScore == 0) targetScore = 5;

        // A temperature of 95 or more, such as the default 100, makes updateWeatherInfo skip all
        // three digit groups until real data arrives.
        int temperature = PreferenceStore.getInstance(this).getInt("temperature", 100);
        float wind = PreferenceStore.getInstance(this).getFloat("float_wind", 0f);
        int humidity = PreferenceStore.getInstance(this).getInt("id_humidity", 0);
        updateWeatherInfo(temperature, wind, humidity);

        String icon = PreferenceStore.getInstance(this).getString("weather_ic", "03d");
        setWeatherIcon(icon);
    }

    // ===== GAME OVER =====
    public final void gameOver() {
        messageText.setText("Game Over");
        clearFruits();
        // The queue is emptied as well as the views so the new round's first fruit is at index 0.
        fruits.clear();
        finishHandler.postDelayed(restartRunnable, 3000);
    }

    /**
     * Stops the spawn chain and blanks all eight fruit views, which also frees every slot;
     * isSpawning false lets the next round's first tap start the chain again.
     */
    public final void clearFruits() {
        if (spawnHandler != null) {
            spawnHandler.removeCallbacks(spawnRunnable);
            isSpawning = false;
        }
        for (int i = 0; i < 8; i++) {
            getFruitImage(i).clearAnimation();
            getFruitImage(i).setImageDrawable(null);
        }
    }

    /**
     * Redraws only when the minute changes, so the once-a-second timer costs little between
     * changes.
     */
    public final void updateClock() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);   // 0..23
        int currentMinute = calendar.get(Calendar.MINUTE);      // 0..59
        if (lastMinute != currentMinute) {
            lastMinute = currentMinute;
            // In 12-hour mode: hour 0 shows as 12 AM, 12 stays 12 PM, and 13 shows as 1 PM; the
            // leading zero still shows, as in 01.
            if (!use24Hour) {
                if (currentHour >= 12) {
                    pmText.setText(getResources().getString(R.string.p_m));
                    amText.setText("");
                } else {
                    pmText.setText("");
                    amText.setText(getResources().getString(R.string.a_m));
                }

                if (currentHour > 12) { currentHour = currentHour - 12; }
                if (currentHour == 0) { currentHour = 12; }
            }
            showTwoDigits(hourTensImage, hourOnesImage, currentHour);
            showTwoDigits(minuteTensImage, minuteOnesImage, currentMinute);
        }
    }



    // Update Score
    public final void updateScore(){
        ++hitCount;
        // Example: six events in, score 0 gives hitCount 6 and game over; after three misses from
        // the start the score is clamped each time and no game over happens yet.
        if(score <= 0 && hitCount > 5){
            isPlaying = false;
            gameOver();
        }

        // Winning schedules finishRunnable one second later, stops the spawn chain, shows the
        // greeting and stops the alarm service.
        if(score >= targetScore ){
            finishHandler.postDelayed(finishRunnable, 1000);
            clearFruits();
            showGreeting();
            stopService(new Intent(this, AlarmServiceMusic.class));
        }

        // The clamp keeps the display and later checks from going negative; a miss at 0 shows 0.
        if (score < 0) {
            score = 0;
        }
        // The score moves by one per call, so rising through each multiple of 10 hits the matching
        // case exactly; spawnInterval is only shortened here, and spawn() does not reset it.
        switch (score) {
            case 10:
                spawnInterval = 1900;
                break;
            case 20:
                spawnInterval = 1700;
                break;
            case 30:
                spawnInterval = 1400;
                break;
            case 40:
                spawnInterval = 1000;
                break;
            case 50:
                spawnInterval = 800;
                break;
            case 60:
                spawnInterval = 600;
                break;
            case 70:
                spawnInterval = 500;
                break;

        }

        if (score < 10){
            setScoreDigit(scoreTensImage, 0);
            setScoreDigit(scoreOnesImage, score);
        } else { showTwoDigits(scoreTensImage, scoreOnesImage, score); }
    }

    /**
     * Binds the mute button and the four animals to their handlers; each returns true so it also
     * receives ACTION_UP to clear the tint.
     */
    public final void setupTouchListeners() {
        muteButton.setOnTouchListener(this::onMuteTouch);
        rabbitImage.setOnTouchListener(this::onRabbitTouch);
        beeImage.setOnTouchListener(this::onBeeTouch);
        squirrelImage.setOnTouchListener(this::onSquirrelTouch);
        monkeyImage.setOnTouchListener(this::onMonkeyTouch);
    }

    public final void showGreeting() {
        final Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        String greeting;

        // Hours 3–12 give morning, 13–18 afternoon, 19–21 evening, and 22–2 night.
        greeting = (hour > 2 && hour < 13) ? "Good morning" : (hour > 12 && hour < 19) ? "Good afternoon" : (hour > 18 && hour < 22) ? "Good evening" : "Good night";

        messageText.setText(greeting);
    }




    /**
     * A java.util.Timer thread ticks every second from now; its work is passed to the UI thread,
     * since views may only be changed there.
     */
    public final void startClockTimer() {
        clockTimer = new Timer();

        clockTask = new TimerTask() {
            private void updateOnUi() {updateClock();}

            @Override
            public void run() {
                runOnUiThread(this::updateOnUi);
            }
        };
        clockTimer.schedule(clockTask, 0, 1000);
    }



    /**
     * Starts a one-minute countdown on the speaker icon: it shows 8 on the first tick, which
     * CountDownTimer fires at start, then one fewer about every 7.5 s, and it clears the icon and
     * isMuted when the minute ends.
     */
    public final void startMuteCountdown() {
        muteCountdown = 8;
        // Đếm ngược 1 phút, mỗi 7.5 giây giảm 1 vạch loa
        muteTimer = new CountDownTimer(60000, 7500) {
            @Override
            public void onTick(long millisUntilFinished) {
                setMuteIndicator(muteCountdown);
                muteCountdown--;
            }

            @Override
            public void onFinish() {
                setMuteIndicator(0);
                isMuted = false;
            }
        }.start();
    }

    /**
     * Redraws from live data through the same path loadSettings uses for the stored values;
     * nothing is saved to preferences here.
     */
    @Override
    public void onWeatherUpdate(String imgCode, int temp, float wind, int humidity) {
        // Gọi logic update UI
        updateWeatherInfo(temp, wind, humidity);
        setWeatherIcon(imgCode);
    }

    /**
     * Updates weather-related views with temperature, wind speed, and humidity.
     */
    public final void updateWeatherInfo(int temp, float wind, int humidity) {
        ImageView tempUnitIcon = findViewById(R.id.imageViewiconDoCDoFG);
        ImageView windIcon = findViewById(R.id.imageViewWind);
        ImageView tempHundreds = findViewById(R.id.imageViewDauAmG);
        ImageView tempTens = findViewById(R.id.imageViewNhietDoHangChucG);
        ImageView tempOnes = findViewById(R.id.imageViewNhietDoDonViG);
        ImageView windUnitIcon = findViewById(R.id.imageIconKmWind);
        ImageView windHundreds = findViewById(R.id.imageViewWindHangTram);
        ImageView windTens = findViewById(R.id.imageViewWindHangChuc);
        ImageView windOnes = findViewById(R.id.imageViewWindDonVi);
        ImageView humidityHundreds = findViewById(R.id.imageViewHumidityHangTram);
        ImageView humidityOnes = findViewById(R.id.imageViewHumidityDonVi);
        ImageView humidityTens = findViewById(R.id.imageViewHumidityHangChuc);

        // Wind arrives in m/s; 3.6 converts to km/h and 2.236936 to mph, each truncated to int.
        // windKmh also sets the spin speed whatever unit is shown.
        int windKmh = (int) (wind * 3.6); // km/h
        int windValue = 0;
        // Only the Fahrenheit icon is set here; with Celsius the icon keeps whatever the view
        // already shows.
        if (!useCelsius) {
            tempUnitIcon.setImageResource(R.drawable.icon_do_f_game);
        }



        // Unit 0 follows the km_wind string resource: "km" gives km/h, "ms" gives m/s, and
        // anything else gives mph; 1–3 choose a unit directly, and any other value leaves
        // windValue at 0 and the icon unchanged.
        int windUnit = PreferenceStore.getInstance(this).getInt("don_vi_wind", 0);
        switch (windUnit) {
            case 0:
                if (getString(R.string.km_wind).equals("km")) {
                    windValue = windKmh;
                    windUnitIcon.setImageResource(R.drawable.ic_km_game);
                } else if (getString(R.string.km_wind).equals("ms")) {
                    windValue = (int) wind;
                    windUnitIcon.setImageResource(R.drawable.ic_m_s_game);
                } else {
                    windValue = (int) (wind * 2.236936);
                    windUnitIcon.setImageResource(R.drawable.ic_mph_game);
                }
                break;

            case 1:
                windValue = windKmh;
                windUnitIcon.setImageResource(R.drawable.ic_km_game);
                break;

            case 2:
                windValue = (int) wind; // m/s
                windUnitIcon.setImageResource(R.drawable.ic_m_s_game);
                break;

            case 3:
                windValue = (int) (wind * 2.236936); // mph
                windUnitIcon.setImageResource(R.drawable.ic_mph_game);
                break;


        }
        // The stored temperature is in Celsius and is converted only inside this block, e.g. 20
        // becomes (int)(20 * 1.8 + 32) = 68; from 95 up, the temperature, wind and humidity digits
        // are all left as they were.
        if (temp < 95) {
            if (!useCelsius) {
                temp = (int) (temp * 1.8 + 32);
            }

            // The minus sign moves left with the width: -5 puts it in the tens slot with 5 in
            // ones, and -15 puts it in the hundreds slot with 1 and 5 after it.
            if (temp < 0) {
                int absValue = Math.abs(temp);
                if (absValue < 10) {
                    tempHundreds.setImageDrawable(null);
                    tempTens.setImageResource(R.drawable.dau_am_stw);
                    setWeatherDigit(tempOnes, absValue);
                } else {
                    tempHundreds.setImageResource(R.drawable.dau_am_stw);
                    showTwoWhiteDigits(tempTens, tempOnes, absValue);
                }
            } else {
                tempHundreds.setImageDrawable(null);
                if (temp < 10) {
                    tempTens.setImageDrawable(null);
                    setWeatherDigit(tempOnes, temp);
                } else if (temp < 100) {
                    showTwoWhiteDigits(tempTens, tempOnes, temp);
                } else {
                    showThreeDigits(tempHundreds, tempTens, tempOnes, temp);
                }
            }

            // Leading zeros are blanked: wind 7 shows only 7, 45 shows 4 and 5, and 120 uses all
            // three images.
            if (windValue < 100) {
                windHundreds.setImageDrawable(null);
                if (windValue < 10) {
                    windTens.setImageDrawable(null);
                    setWeatherDigit(windOnes, windValue);
                } else {
                    showTwoWhiteDigits(windTens, windOnes, windValue);
                }
            } else {
                showThreeDigits(windHundreds, windTens, windOnes, windValue);
            }

            // Humidity is blanked the same way, so 100 is the case that fills the hundreds image.
            if (humidity < 100) {
                humidityHundreds.setImageDrawable(null);
                if (humidity < 10) {
                    humidityTens.setImageDrawable(null);
                    setWeatherDigit(humidityOnes, humidity);
                } else {
                    showTwoWhiteDigits(humidityTens, humidityOnes, humidity);
                }
            } else {
                showThreeDigits(humidityHundreds, humidityTens, humidityOnes, humidity);
            }
        }


        //  span rotation
        if (windKmh > 0) {
            // Example: 10 km/h gives 2600 - 1000 = 1600 ms per turn; 26 km/h or more would give 0
            // or less and is raised to 50 ms.
            int duration = 2600 - windKmh * 100;
            if (duration < 50) duration = 50;

            RotateAnimation rotateAnimation = new RotateAnimation(
                    0, 359, // góc bắt đầu -> kết thúc
                    Animation.RELATIVE_TO_SELF, 0.5f, // trục pivot X
                    Animation.RELATIVE_TO_SELF, 0.5f  // trục pivot Y
            );

            rotateAnimation.setDuration(duration);
            rotateAnimation.setInterpolator(new LinearInterpolator()); // quay đều
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setRepeatCount(Animation.INFINITE); // lặp vô hạn

            windIcon.startAnimation(rotateAnimation);
        } else windIcon.clearAnimation();

    }

    /**
     * Maps slots 0..7 to the eight fruit views; any other index returns the eighth view.
     */
    public final ImageView getFruitImage(int index) {
        switch (index) {
            case 0:
                return fruitImage1;
            case 1:
                return fruitImage2;
            case 2:
                return fruitImage3;
            case 3:
                return fruitImage4;
            case 4:
                return fruitImage5;
            case 5:
                return fruitImage6;
            case 6:
                return fruitImage7;
            default:
                return fruitImage8;
        }
    }

    /**
     * Releases the previous player before creating a new one, so a new clip cuts off the one
     * playing; the class uses 1 for a point gained and 2 for a point lost.
     */
    public final void playSound(int sound) {

        // Check is user setting sound
        if (!soundEnabled) {return;}
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {mediaPlayer.stop();}
            mediaPlayer.release();
        }
        switch (sound) {
            case 1:
                mediaPlayer = MediaPlayer.create(this, R.raw.am_an_sao);
                break;
            case 2:
                mediaPlayer = MediaPlayer.create(this, R.raw.am_thua_game);
                break;
        }
        // MediaPlayer.create returns null when it cannot prepare the clip, and then nothing plays.
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }


    /**
     * Starts a round: resets score and counters and puts one still fruit in slot 0, placed where a
     * falling fruit would be after 2000 ms. Needs fruits to exist, which only the layout listener
     * ensures.
     */
    public final void spawn() {
        int type;
        isFirstFruit = true;
        hitCount = 0;
        score = 0;

        Random random = new Random();
        // hoa quả
        type = random.nextInt(4);
        setFruitImage(getFruitImage(0), type);
        // Time 0 is never used for this entry, because isFirstFruit makes checkFruit use the fixed
        // 2000 ms.
        fruits.add(new FruitEntry(type, 0, 0));
        // làn
        int lane = random.nextInt(6);
        setLane(getFruitImage(0), lane);
        // Example: gameHeight 1500 and fruitSize 180 give y = 0.3 * 2000 - 180 = 420; with no
        // animation, the fruit stays there until an animal is tapped.
        getFruitImage(0).setY(gameHeight / 5000f * 2000f - fruitSize);
        isPlaying = true;
    }

    public final void setupLayoutListener() {

        // One-shot listener: the game area has no size until its first layout, so every size-based
        // value is computed here, and then the first round starts.
        gameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // remove listener
                        gameLayout.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        // kích thước view chứa game
                        float gameWidth  = gameLayout.getWidth();   // px
                        // Stored in the field because dropFruit, checkFruit and spawn() all derive
                        // positions from it.
                        gameHeight = gameLayout.getHeight(); // px

                        // With a zero size nothing is sized, the list is not created and no round
                        // starts; the listener is already removed, so it does not run again.
                        if (gameWidth <= 0 || gameHeight <= 0) return;

                        // kích thước 1 trái cây
                        fruitSize = gameWidth / 6f;

                        // set kích thước imageview
                        FrameLayout.LayoutParams params =
                                new FrameLayout.LayoutParams(
                                        (int) fruitSize,
                                        (int) fruitSize);

                        // All eight views share one LayoutParams instance, so they have the same
                        // size.
                        fruitImage1.setLayoutParams(params);
                        fruitImage2.setLayoutParams(params);
                        fruitImage3.setLayoutParams(params);
                        fruitImage4.setLayoutParams(params);
                        fruitImage5.setLayoutParams(params);
                        fruitImage6.setLayoutParams(params);
                        fruitImage7.setLayoutParams(params);
                        fruitImage8.setLayoutParams(params);

                        // vị trí 6 lane
                        lane0X = 0f;
                        lane1X = fruitSize;
                        lane2X = fruitSize * 2f;
                        lane3X = fruitSize * 3f;
                        lane4X = fruitSize * 4f;
                        lane5X = fruitSize * 5f;

                        // list trái cây
                        fruits = new ArrayList<>();

                        // start spawn
                        spawn();
                    }
                });
    }
}

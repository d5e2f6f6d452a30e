/*
 * Holds one value of varying type in x, with kind fixed at construction. The string constructor
 * parses JSON into a JSONObject, and the JSON accessors read days, ringtone URIs and ints from it,
 * or write values into it, logging any failure to CrashLogger and falling back to defaults. The
 * keypad callbacks edit the answer field of a math screen held in x and either check or return the
 * typed number. onActivityResult reacts to a settings screen's result on a DefaultActivity. The
 * int constructor makes an empty map chosen by kind, and the two-argument constructor stores any
 * value as given.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.IntentCompat;

import com.cytatia.app.alarm.activity.DefaultActivity;
import com.cytatia.app.alarm.activity.MathActivity;
import com.cytatia.app.alarm.activity.MathSimpleActivity;
import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each constructor fixes kind and the type held in x. Every method casts x to the type it expects,
 * so calling a method meant for another kind fails the cast. Kind 22 selects MathActivity in the
 * keypad methods; kind 13 hands a GameActivity to MiniGameView.
 */
public final class MultiTypeHolder implements ActivityResultCallback, KeyBoardListener, GameListener {

    /**
     * Set once by each constructor and read by the switches in the keypad methods.
     */
    public final int kind;
    /**
     * The held value, whose runtime type depends on the constructor used; the int constructor with
     * kind 16 leaves it null.
     */
    public Object x;

    /**
     * Fixes kind 16; an empty, null or unparsable string still leaves x as a new empty JSONObject,
     * so x is never null after this constructor.
     */
    public MultiTypeHolder(String jsonString) {
        this.kind = 16;
        try {
            if (!TextUtils.isEmpty(jsonString)) this.x = new JSONObject(jsonString);
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
        if (this.x == null) this.x = new JSONObject();
    }

    /**
     * Returns seven flags, all false unless "days" is an array of exactly seven entries, so a
     * six-entry array is ignored. An entry that cannot be read as a boolean throws mid-loop, which
     * keeps the flags already copied before it.
     */
    public boolean[] getDays() {
        boolean[] days = new boolean[7];
        JSONObject jsonObject = (JSONObject)this.x;
        if (jsonObject != null && jsonObject.has("days")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("days");
                if (jsonArray.length() == 7) {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        days[i] = jsonArray.getBoolean(i);
                    }
                }
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
        }
        return days;
    }

    /**
     * Parses each non-empty string of "uri_ringtones" into a Uri, in array order; empty strings
     * are skipped. If one entry fails, the list keeps the URIs parsed before it and the error is
     * logged.
     */
    public ArrayList getRingtoneUris() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        JSONObject jsonObject = (JSONObject)this.x;
        if (jsonObject != null && jsonObject.has("uri_ringtones")) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("uri_ringtones");
                for (int i = 0; i < jsonArray.length(); ++i) {
                    String uri = jsonArray.getString(i);
                    if (!TextUtils.isEmpty(uri)) {
                        uris.add(Uri.parse(uri));
                    }
                }
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
        }

        return uris;
    }

    @Override
    public void onActivityResult(Object result) {
        DefaultActivity activity = (DefaultActivity) this.x;
        Intent intent;
        ActivityResult activityResult = (ActivityResult) result;
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            intent = activityResult.getData();
            if (intent != null) {
                if (intent.getBooleanExtra("key_changed_setting", false)) activity.refreshTheme();

                String changedList = intent.getStringExtra("key_changed_list");
                if (changedList != null && changedList.equals("reload_alarm")) {
                    activity.onSettingsChanged();
                    return;
                }

                Alarm alarm = null;
                // Uses IntentCompat on API 34 and above and the untyped getParcelableExtra before
                // that. Either way, settings reload only when alarm data is present.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    alarm = IntentCompat.getParcelableExtra(intent, "key_alarm_data", Alarm.class);
                } else {
                    alarm = intent.getParcelableExtra("key_alarm_data");
                }
                if (alarm != null) activity.onSettingsChanged();
            }
        }
    }

    /**
     * Returns defaultValue when x is null or tag is absent. A value org.json cannot convert to int
     * is logged and also yields defaultValue.
     */
    public int getJsonInt(int defaultValue, String tag) {
        JSONObject jsonObject = (JSONObject)this.x;
        if (jsonObject != null) {
            try {
                if (jsonObject.has(tag)) {
                    return jsonObject.getInt(tag);
                }
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
        }

        return defaultValue;
    }

    /**
     * Serialises the held object as compact JSON text; the empty string is returned only when x is
     * null.
     */
    public String getJsonText() {
        JSONObject jsonObject = (JSONObject)this.x;
        if (jsonObject != null) {
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * Adds or replaces key. With org.json a null value removes the key, and a non-finite double
     * throws, which is logged and leaves the object unchanged.
     */
    public void putJsonValue(Object value, String key) {
        try {
            JSONObject jsonObject = (JSONObject) this.x;
            if (jsonObject != null) {
                jsonObject.put(key, value);
            }
        } catch (Exception e) {
            CrashLogger.getInstance().recordException(e);
        }
    }

    @Override
    public void onDeleteKey() {
        switch (this.kind) {
            case 22: {
                MathActivity activity = (MathActivity) this.x;
                activity.wrongAnswerText.setText("");
                Editable text = activity.resultInput.getText();
                if (text != null) {
                    int cursorIndex = activity.resultInput.getSelectionStart();
                    if (cursorIndex > 0) {
                        text.delete(cursorIndex - 1, cursorIndex);
                        activity.resultInput.setSelection(cursorIndex - 1);
                    } else {
                        cursorIndex = text.length();
                        activity.resultInput.setSelection(cursorIndex);
                        if (cursorIndex > 0) {
                            text.delete(cursorIndex - 1, cursorIndex);
                        }
                    }
                }
                break;
            }
            default: {
                MathSimpleActivity activity = (MathSimpleActivity) this.x;
                Editable text = activity.resultInput.getText();
                if (text != null) {
                    int cursorIndex = activity.resultInput.getSelectionStart();
                    if (cursorIndex > 0) {
                        text.delete(cursorIndex - 1, cursorIndex);
                        activity.resultInput.setSelection(cursorIndex - 1);
                    } else {
                        cursorIndex = text.length();
                        activity.resultInput.setSelection(cursorIndex);
                        if (cursorIndex > 0) {
                            text.delete(cursorIndex - 1, cursorIndex);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onDigitEntered(int digit) {
        switch (this.kind) {
            case 22: {
                MathActivity activity = (MathActivity) this.x;
                int start = activity.resultInput.getSelectionStart();
                int end = activity.resultInput.getSelectionEnd();
                Editable text = activity.resultInput.getText();
                if (text != null) {
                    text.replace(start, end, String.valueOf(digit));
                    activity.resultInput.setSelection(Math.min(activity.resultInput.length(), start + 1));
                } else {
                    activity.resultInput.setText(String.valueOf(digit));
                }
                // Typing clears any earlier wrong-answer message, but only for kind 22.
                activity.wrongAnswerText.setText("");
                break;
            }
            default: {
                MathSimpleActivity activity = (MathSimpleActivity) this.x;
                int start = activity.resultInput.getSelectionStart();
                int end = activity.resultInput.getSelectionEnd();
                Editable text = activity.resultInput.getText();
                if (text != null) {
                    text.replace(start, end, String.valueOf(digit));
                    activity.resultInput.setSelection(Math.min(activity.resultInput.length(), start + 1));
                } else {
                    activity.resultInput.setText(String.valueOf(digit));
                }
                break;
            }
        }
    }

    @Override
    public void onEnterPressed() {
        switch (this.kind) {
            case 22: {
                MathActivity activity = (MathActivity) this.x;
                CharSequence input = activity.resultInput.getText();
                if (!TextUtils.isEmpty(input) && Integer.parseInt(input.toString()) == activity.answer) {
                    activity.stopAlarmService();
                } else {
                    activity.wrongAnswerText.setText(activity.getString(R.string.i_think_math_wrong));
                }
                break;
            }
            default: {
                MathSimpleActivity activity = (MathSimpleActivity) this.x;
                int result;
                if (!TextUtils.isEmpty(activity.resultInput.getText())) {
                    result = Integer.parseInt(activity.resultInput.getText().toString());
                } else {
                    result = 0;
                }

                Intent output = new Intent();
                output.putExtra("key_result", result);
                activity.setResult(Activity.RESULT_OK, output);
                activity.finish();
                break;
            }
        }
    }

    /**
     * Chooses x by kind: 16 leaves x null, 18 gives a HashMap of per-view float arrays, 19 gives
     * an access-ordered LinkedHashMap, and any other kind gives a ConcurrentHashMap.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 16:
                return;
            case 18:
                x = new HashMap<View, HashMap<String, float[]>>();
                return;
            case 19:
                // With accessOrder true, get moves an entry to the end, so iteration runs from
                // least to most recently used.
                x = new LinkedHashMap<>(0, 0.75f, true);
                return;
            default:
                x = new ConcurrentHashMap<>(16);
                return;
        }
    }

    /**
     * Stores value without checks; its type must match what the methods for that kind cast x to.
     */
    public MultiTypeHolder(int kind, Object value) {
        this.kind = kind;
        this.x = value;
    }
}

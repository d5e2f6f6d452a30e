/*
 * A vertical list of lap times that restores its entries from a JSON array stored in preferences
 * and can serialize them back with getStringJonsonList. The lapEditable attribute is copied to the
 * adapter before any data is added.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.CrashLogger;
import unnamed.LapAdapter;
import unnamed.MultiTypeHolder2;

public class LapView extends RecyclerView {
    public final LinearLayoutManager layoutManager;
    public final LapAdapter lapAdapter;

    public LapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.LapView);

        boolean editable;
        try {
            // Defaults to false when absent.
            editable = a.getBoolean(R.styleable.LapView_lapEditable, false);
        } finally {
            a.recycle();
        }

        this.lapAdapter = new LapAdapter();
        this.lapAdapter.editable = editable;

        // Khởi tạo từ sp
        final MultiTypeHolder2 holder = MultiTypeHolder2.getInstance(context);
        // A missing or empty preference leaves the list empty.
        final String jonsonString = ((SharedPreferences) holder.secondary).getString("jonson_time_lap", null);
        if (!TextUtils.isEmpty(jonsonString)) {
            try {
                final JSONArray jsonArray = new JSONArray(jonsonString);
                // Values are parsed into a temporary list and added only after the whole array
                // parses, so a malformed entry adds nothing rather than a partial list; the error
                // is recorded and construction goes on.
                final ArrayList<Long> jonsonTimes = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    jonsonTimes.add(jsonArray.getLong(i));
                }
                this.lapAdapter.lapTimes.addAll(jonsonTimes);
            } catch (Exception e) {
                CrashLogger.getInstance().recordException(e);
            }
        }

        this.layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        this.setLayoutManager(this.layoutManager);
        this.setAdapter(this.lapAdapter);
    }

    /**
     * Returns null rather than "[]" when there are no laps, which the constructor treats as no
     * saved data. For example, laps 1200 and 3400 give [1200,3400].
     */
    public String getStringJonsonList() {
        final ArrayList<Long> lapTimes = this.lapAdapter.lapTimes;
        if (!lapTimes.isEmpty()) {
            final JSONArray jonsonArray = new JSONArray();
            for (Long time : lapTimes) {
                jonsonArray.put(time.longValue());
            }
            return jonsonArray.toString();
        }
        return null;
    }
}

/*
 * Shows alarms in a vertical RecyclerView through an AlarmListAdapter and starts loading them as
 * soon as the view is built. The adapter gets an AlarmItemListener tied to this view, and loading
 * runs in a DispatchRunnable on a background thread. An AlarmListListener can be attached through
 * setOnListener.
 */
package com.cytatia.app.alarm.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.AlarmItemListener;
import unnamed.AlarmListAdapter;
import unnamed.AlarmListListener;
import unnamed.DispatchRunnable;

public class AlarmListView extends RecyclerView {
    public static final int INITIAL_STATE = 0;

    public final AlarmListAdapter adapter;
    public AlarmListListener listener;

    public AlarmListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new AlarmListAdapter(context);
        adapter.listener = new AlarmItemListener(7, this);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        setAdapter(adapter);
        loadAlarms();
    }

    public final void loadAlarms() {
        ExecutorService executorService = Executors.newCachedThreadPool();
        // Each call uses a new pool and shuts it down at once; the submitted task still runs to
        // completion.
        executorService.execute(new DispatchRunnable(1, this));
        executorService.shutdown();
    }

    public void setOnListener(AlarmListListener listener) {
        this.listener = listener;
    }
}

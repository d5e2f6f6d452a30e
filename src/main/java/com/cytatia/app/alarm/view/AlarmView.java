/*
 * Lists Alarm items vertically in a RecyclerView through an AlarmListAdapter. updateItems pushes
 * items in by replacing the adapter's list and calling refresh, while scheduleUpdate hands a
 * single Alarm to a TaskRunnable on a background thread. Click handling is set on the adapter: a
 * listener, plus a flag that enables item clicks.
 */
package com.cytatia.app.alarm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Alarm;
import unnamed.AlarmClickListener;
import unnamed.AlarmListAdapter;
import unnamed.TaskRunnable;

public class AlarmView extends RecyclerView {
    public static final int INITIAL_STATE = 0;

    public final AlarmListAdapter adapter;

    public AlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new AlarmListAdapter(getContext());
        setAdapter(adapter);
    }

    public static void updateItems(AlarmView view, ArrayList<Alarm> items) {
        view.setItems(items);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setItems(ArrayList<Alarm> items) {
        if (adapter != null) {
            // The list is assigned, not copied, so later changes to the caller's list reach the
            // adapter.
            adapter.items = items;
            adapter.refresh();
        }
    }

    public final void scheduleUpdate(Alarm item) {
        ExecutorService executor = Executors.newCachedThreadPool();
        // The pool is shut down right after the task is submitted, which still lets the task run.
        executor.execute(new TaskRunnable(1, this, item));
        executor.shutdown();
    }

    public void setEnableClickItem(boolean enable) {
        if (adapter != null) {
            adapter.clickEnabled = enable;
        }
    }

    public void setOnclick(AlarmClickListener listener) {
        adapter.itemClickListener = listener;
    }
}

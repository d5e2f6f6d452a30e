/*
 * RecyclerView adapter for stopwatch laps that reads lapTimes in reverse, so adapter position 0 is
 * the last lap taken. Each lap's own duration is derived from the difference between neighbouring
 * totals. The adapter only reads lapTimes; whoever appends to it must also notify the adapter.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The stopwatch laps, newest first. lapTimes holds the stopwatch time at each lap in the order
 * taken; a row shows the lap number, the lap's own time and that total.
 */
public final class LapAdapter extends RecyclerView.Adapter<LapAdapter.Holder> {
    /** The LapView's lapEditable attribute. */
    public boolean editable;
    public final ArrayList<Long> lapTimes = new ArrayList<>();

    /** For example "01:05.30", or "1:01:05.30" from one hour on. */
    public static String formatTime(long millis) {
        // Each unit is cut from the same millisecond total, so nothing is carried between steps.
        // For 3725300 ms this gives 1 h, 2 min, 5 s and 30 hundredths, printed "1:02:05.30".
        long hours = millis / 3600000L;
        long minutes = millis / 60000L % 60;
        long seconds = millis / 1000L % 60;
        long hundredths = millis / 10L % 100;
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
        }
        return String.format(Locale.getDefault(), "%02d:%02d.%02d", minutes, seconds, hundredths);
    }

    @Override
    public int getItemCount() {
        return lapTimes.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lap, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Positions count from the newest lap: with three laps, position 0 reads index 2 and
        // position 2 reads index 0.
        int index = lapTimes.size() - 1 - position;
        long total = lapTimes.get(index);
        // The first lap has no earlier total, so its split equals its total. Example: for lapTimes
        // [30000, 75000], position 0 shows row "02" with split "00:45.00" and total "01:15.00".
        long split = index > 0 ? total - lapTimes.get(index - 1) : total;
        // Index plus one numbers the laps from 1 in the order they were taken.
        holder.number.setText(String.format(Locale.getDefault(), "%02d", index + 1));
        holder.split.setText(formatTime(split));
        holder.total.setText(formatTime(total));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final TextView number;
        public final TextView split;
        public final TextView total;

        public Holder(View view) {
            super(view);
            number = view.findViewById(R.id.text_lap_number);
            split = view.findViewById(R.id.text_lap_time);
            total = view.findViewById(R.id.text_lap_total);
        }
    }
}

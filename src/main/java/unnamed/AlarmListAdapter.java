/*
 * Fills each item_alarm row from one Alarm: the enable switch, the card background, the volume
 * icon and bar, the alarm icon, the time with its optional a.m./p.m. text, and a repeat-days line.
 * onBindViewHolder does all the work and reads the 24-hour and first-day-of-week settings from
 * MultiTypeHolder2 on every bind. onCreateViewHolder only inflates the layout and hands the
 * adapter's listener to the new holder.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;
import com.cytatia.app.alarm.view.IconDefaultView;
import com.cytatia.app.alarm.view.ProgressVolumeView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Binds Alarm entries to item_alarm rows. Each element of items is cast to Alarm on bind. It serves
 * both alarm lists: AlarmListView (long press) and AlarmView (tap, and the ringing alarm selected).
 */
public final class AlarmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public AlarmItemListener listener;
    public final Context context;
    public ArrayList items;
    public boolean clickEnabled = true;
    public AlarmClickListener itemClickListener;
    public boolean selectionEnabled;
    /**
     * Only compared when selectionEnabled is true, so a stale id has no effect while selection is
     * off.
     */
    public long selectedId;
    // Set by DefaultActivity before refresh(); the rows read the same two settings when bound.
    public boolean use24Hour;
    public int firstDayOfWeek;

    public AlarmListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void refresh() {
        // Rebinds every row, so all settings and items changes show up, at the cost of no per-item
        // animations.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        AlarmItemViewHolder holder = (AlarmItemViewHolder) vh;
        // items is a raw list, so any element that is not an Alarm fails here with a
        // ClassCastException.
        Alarm alarm = (Alarm) this.items.get(position);

        ProgressVolumeView volumeSeekBar = holder.volumeView;
        TextView ampmText = holder.amPmView;
        IconDefaultView alarmIcon = holder.alarmIcon;

        MultiTypeHolder2 prefs = MultiTypeHolder2.getInstance(this.context);
        boolean is24H = prefs.is24HourFormat();
        SwitchCompat onSwitch = holder.enableSwitch;

        onSwitch.setChecked(alarm.enabled);
        int cardColor = ThemeColors.getCardColor(this.context);
        // A selected row gets 15% of the accent color blended into the normal card color; every
        // other row gets the plain card color.
        boolean selected = this.selectionEnabled && alarm.id == this.selectedId;
        ((CardView) holder.itemView).setCardBackgroundColor(selected
                ? ColorUtils.blendARGB(cardColor, ThemeColors.getAccentColor(this.context), 0.15f) : cardColor);
        AppCompatImageView volumeIcon = holder.volumeIcon;

        // Only an exact 0.0 volume shows the mute icon; any positive fraction shows the normal
        // icon.
        if (alarm.volume == 0.0F) {
            volumeIcon.setImageResource(R.drawable.ic_volume_mute);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume);
        }

        int hour;
        String time;
        // Type 1 alarms show the fast-alarm icon and have no on/off switch
        if (alarm.type == 1) {
            alarmIcon.setImageResource(R.drawable.ic_fast_alarm);
            alarmIcon.setColorFilter(ThemeColors.getAccentColor(this.context));
            onSwitch.setVisibility(View.GONE);
        } else {
            alarmIcon.setImageResource(ThemeColors.getStyleIconRes(alarm.style, alarm.enabled));
            alarmIcon.setColorFilter(ThemeColors.getColorOnSurface(this.context));
            onSwitch.setVisibility(View.VISIBLE);
        }

        hour = alarm.hour;
        // In 12-hour mode, hour 0 shows 12 a.m., hour 12 shows 12 p.m. (12 % 12 is 0, then set to
        // 12), and hour 13 shows 1 p.m.
        if (is24H) {
            ampmText.setText(null);
        } else {
            ampmText.setText(this.context.getString(hour < 12 ? R.string.a_m : R.string.p_m));
            hour %= 12;
            if (hour == 0) {
                hour = 12;
            }
        }

        // The default locale is used, so on some locales the digits may not be ASCII.
        time = String.format(Locale.getDefault(), "%02d:%02d", hour, alarm.minute);
        holder.timeView.setText(time);

        StringBuilder label = new StringBuilder();
        int day = ThemeColors.getWeekdayIndex(prefs.getFirstDayOfWeek());
        boolean[] repeatDays = alarm.days;

        // An array with no false entry counts as every day, which includes an empty array.
        boolean everyDay = true;
        for (boolean repeatsOnDay : repeatDays) {
            if (!repeatsOnDay) {
                everyDay = false;
                break;
            }
        }

        if (everyDay) {
            label.append(this.context.getString(R.string.daily));
        } else {
            // Walk the week starting at the configured first day
            for (int dayCount = 0; dayCount < 7; dayCount++) {
                // day must stay within 1..7 because the array is read at day - 1 and wraps from 8
                // back to 1. Starting at day 2 with only entries 0 and 6 set, the label lists day
                // 7 first, then day 1.
                if (repeatDays[day - 1]) {
                    if (label.length() > 0) {
                        label.append(", ");
                    }

                    label.append(ThemeColors.getDayName(this.context, day));
                }

                if (++day > 7) {
                    day = 1;
                }
            }
        }

        // A non-repeating alarm that is enabled gets its label text instead; a disabled one leaves
        // the line empty.
        if (alarm.enabled && label.length() == 0) {
            label.append(AlarmLabelUtils.getLabel(this.context, alarm));
        }

        holder.repeatDaysView.setText(label.toString());
        volumeSeekBar.setMax(100);
        // Volume is a 0..1 fraction scaled to the 0..100 range and truncated, so 0.5 gives 50 and
        // 0.999 gives 99.
        volumeSeekBar.setProgress((int) (alarm.volume * 100.0F));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm, parent, false);
        AlarmItemViewHolder holder = new AlarmItemViewHolder(view);
        // The listener is copied when the holder is created, so a listener set later only reaches
        // holders created after that.
        holder.listener = this.listener;
        return holder;
    }
}

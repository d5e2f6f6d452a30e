/*
 * Binds MusicItem titles to rows, marking the previewed song by playingId and the checked songs by
 * membership in selectedIds. Row taps go to the listener by position. Check-box taps update the id
 * set in place and then report its size. The owner sets the items, playing id and selection and
 * must call a notify method itself, since the setters do not refresh the list.
 */
package com.cytatia.app.alarm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.HashSet;

import unnamed.RecyclerAdapter;
import util.MusicItem;

/**
 * Song list of MusicRandomActivity. Tapping a row asks for a preview; its check box adds the song
 * to, or takes it from, the selection. The selection stays null until it is set or first changed.
 */
public class RingtoneAdapter2 extends RecyclerView.Adapter<RingtoneAdapter2.Holder> implements RecyclerAdapter {

    public interface RingtoneAdapterListener {
        void onItemClick(int position);

        void onSelectionChanged(int selectedCount);
    }

    private final RingtoneAdapterListener listener;
    private ArrayList<MusicItem> items = new ArrayList<>();
    private HashSet<Long> selectedIds;
    /**
     * -1 means no song is being previewed.
     */
    private long playingId = -1L;

    /**
     * MusicRandomActivity must implement RingtoneAdapterListener; it is stored as that listener.
     */
    public RingtoneAdapter2(MusicRandomActivity activity) {
        this.listener = activity;
    }

    public void setItems(ArrayList<MusicItem> items) {
        this.items = items;
    }

    public void setPlayingId(long id) {
        playingId = id;
    }

    public long getPlayingId() {
        return playingId;
    }

    /**
     * May be null. The set is shared, so later check-box taps change it under the caller.
     */
    public HashSet<Long> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(HashSet<Long> ids) {
        selectedIds = ids;
    }

    public void clearSelected() {
        selectedIds = new HashSet<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_random, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MusicItem item = items.get(position);
        holder.title.setText(item.title);
        holder.play.setImageResource(item.id == playingId ? R.drawable.stop_music : R.drawable.play_music);
        // A null selection shows every box unchecked.
        holder.check.setChecked(selectedIds != null && selectedIds.contains(item.id));
    }

    /** FastScroller labels its handle with the first letter of this. */
    @Override
    public String getSectionName(int position) {
        return items.get(position).title;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView play;
        final CheckBox check;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.textViewNameMusic);
            play = view.findViewById(R.id.imageViewPlayMusic);
            check = view.findViewById(R.id.checkBoxMusic);
            // Passes the position as it is, which is -1 (NO_POSITION) while the row is being laid
            // out.
            view.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
            check.setOnClickListener(v -> {
                int position = getAdapterPosition();
                // Taps are ignored while the row has no adapter position.
                if (position < 0) return;
                // Created on the first change, so a tap works before any setSelectedIds call.
                if (selectedIds == null) selectedIds = new HashSet<>();
                long id = items.get(position).id;
                // The box has already toggled when this runs, so its new state says whether to add
                // or remove; the set ignores duplicate adds.
                if (check.isChecked()) selectedIds.add(id);
                else selectedIds.remove(id);
                listener.onSelectionChanged(selectedIds.size());
            });
        }
    }
}

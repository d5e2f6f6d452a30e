/*
 * Binds RingtoneItem names to rows and marks each row by comparing the item's uri with playingUri
 * and selectedUri. The owner keeps these two strings and the list up to date, and must notify the
 * adapter after changing them. The adapter itself only reports taps by position: row taps go to
 * onRingtoneClicked and radio taps to onRandomOrItemChosen.
 */
package com.cytatia.app.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.Objects;

import util.RingtoneItem;

/**
 * Ringtone list of MainSDRingtone and MainRingtoneCountdown. A row shows its title, a play/stop
 * mark for the row being previewed and a radio button for the chosen ringtone. Tapping the row
 * asks for a preview; tapping the radio button chooses it.
 */
public class RingtoneAdapter3 extends RecyclerView.Adapter<RingtoneAdapter3.Holder> {

    public interface RingtoneListener {
        void onRingtoneClicked(int position);

        void onRandomOrItemChosen(int position);
    }

    private final RingtoneListener listener;
    private ArrayList<RingtoneItem> items = new ArrayList<>();
    /**
     * Both are compared as strings with Objects.equals, so a null value matches an item whose uri
     * is also null.
     */
    private String selectedUri;
    private String playingUri;

    public RingtoneAdapter3(Context context, RingtoneListener listener) {
        this.listener = listener;
    }

    public RingtoneAdapter3(ArrayList<RingtoneItem> items, RingtoneListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * Replaces the list without notifying; the caller must notify.
     */
    public void setItems(ArrayList<RingtoneItem> items) {
        this.items = items;
    }

    public void setSelectedUri(String uri) {
        selectedUri = uri;
    }

    public String getSelectedUri() {
        return selectedUri;
    }

    public void setPlayingUri(String uri) {
        playingUri = uri;
    }

    public String getPlayingUri() {
        return playingUri;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone_b, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RingtoneItem item = items.get(position);
        holder.name.setText(item.name);
        holder.play.setImageResource(Objects.equals(item.uri, playingUri) ? R.drawable.stop_music : R.drawable.play_music);
        // The radio state comes only from selectedUri, so a tap the owner does not record is
        // undone on the next bind.
        holder.chosen.setChecked(Objects.equals(item.uri, selectedUri));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView play;
        final RadioButton chosen;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.textViewNameRingtone);
            play = view.findViewById(R.id.imageViewPlayRingtone);
            chosen = view.findViewById(R.id.radioRingtone);
            view.setOnClickListener(v -> listener.onRingtoneClicked(getAdapterPosition()));
            // Both taps pass getAdapterPosition as it is, which is -1 while the row has no
            // position.
            chosen.setOnClickListener(v -> listener.onRandomOrItemChosen(getAdapterPosition()));
        }
    }
}

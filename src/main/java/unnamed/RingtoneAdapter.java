/*
 * RecyclerView adapter that draws RingtoneItem rows from state that other classes set directly:
 * the ringtones list, the selected uris, the uri now playing and the playing flag. Nothing here
 * reports changes on its own; callers change that state and then call refresh. Row taps are passed
 * to the RingtoneListener as positions.
 */
package unnamed;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytatia.app.alarm.clock.pro.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * The ringtone and song rows of the two ringtone screens. A row shows its art (or its icon in its
 * colour), a tick when its uri is selected and a play button that reads pause while it plays.
 */
public final class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.Holder> implements RecyclerAdapter {
    public RingtoneListener listener;
    public ArrayList<RingtoneItem> ringtones = new ArrayList<>();
    /**
     * A LinkedHashSet keeps each uri once, in the order it was added.
     */
    public final LinkedHashSet<Uri> selectedUris = new LinkedHashSet<>();
    public Uri currentUri;
    public boolean playing;

    public void refresh() {
        // Rebinds every visible row; no per-item change is reported.
        notifyDataSetChanged();
    }

    /** FastScroller labels its handle with the first letter of this. */
    @Override
    public String getSectionName(int position) {
        return ringtones.get(position).title;
    }

    @Override
    public int getItemCount() {
        return ringtones.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ringtone, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RingtoneItem item = ringtones.get(position);
        holder.title.setText(item.title);
        // Holders are reused, so a tint left over from an earlier row is removed before the new
        // image is set.
        holder.icon.clearColorFilter();
        try {
            holder.icon.setImageURI(item.artwork);
        } catch (RuntimeException e) {
            // The media provider refuses art it does not hold (or without media access); the
            // row's icon shows instead.
        }
        // An empty drawable here means no art was set, as with a null artwork, and the tinted icon
        // takes its place.
        if (holder.icon.getDrawable() == null) {
            holder.icon.setImageResource(item.iconRes);
            holder.icon.setColorFilter(item.color);
        }
        // Selection is matched by uri, not position, so it survives a reordering of ringtones.
        holder.check.setImageResource(selectedUris.contains(item.uri) ? R.drawable.ic_selected : R.drawable.ic_unselected);
        // Only the row whose uri equals currentUri, and only while playing is true, shows pause;
        // every other row shows play.
        holder.play.setImageResource(playing && item.uri.equals(currentUri)
                ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play);
        // The position is read from the holder at tap time because the bound position can be
        // stale. During removal it can be RecyclerView.NO_POSITION, which is passed on unchanged.
        // listener must be set before any row is tapped.
        holder.itemView.setOnClickListener(v -> listener.onRingtoneSelected(holder.getBindingAdapterPosition()));
        holder.play.setOnClickListener(v -> listener.onRingtonePreview(holder.getBindingAdapterPosition()));
    }

    public static final class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView title;
        public final ImageView play;
        public final ImageView check;

        public Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon_item);
            title = view.findViewById(R.id.text_title);
            play = view.findViewById(R.id.button_play);
            check = view.findViewById(R.id.icon_check);
        }
    }
}

/*
 * Binds one track per cursor row and routes row taps to a TrackClickListener. The caller owns the
 * cursor: swapCursor only stores it, and the adapter moves it to each row while binding. The
 * cursor must therefore carry TITLE and ARTIST columns and stay open while it is shown.
 */
package music.musicplayer.audioplayer.lite.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import music.musicplayer.audioplayer.lite.R;

/**
 * Track rows (title and artist) of a media-store cursor. Taps go to listener, which is the
 * context when that implements TrackClickListener.
 */
public class TrackCursorAdapter extends RecyclerView.Adapter<TrackCursorAdapter.ViewHolder> {
    /**
     * Public so that a fragment can set itself after construction; while it is null, taps are
     * ignored.
     */
    public TrackClickListener listener;
    private Cursor cursor;

    public interface TrackClickListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public TrackCursorAdapter(Context context) {
        if (context instanceof TrackClickListener)
            listener = (TrackClickListener) context;
    }

    public void swapCursor(Cursor cursor) {
        // Neither closes the old cursor nor notifies; callers call notifyDataSetChanged when the
        // data changes.
        this.cursor = cursor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Columns are looked up by name on each bind, so any projection order works.
        cursor.moveToPosition(position);
        holder.title.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        holder.artist.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
    }

    @Override
    public int getItemCount() {
        // A null cursor shows an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        final TextView title;
        final TextView artist;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.artist);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null)
                listener.onItemLongClick(getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}

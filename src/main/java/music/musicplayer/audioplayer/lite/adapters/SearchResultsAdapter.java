/*
 * Shows mixed search results in one RecyclerView, where each SearchResultItem's type serves as the
 * view type and chooses both layout and binding. Headers and songs use the track row; albums use
 * the album cell, with the cover loaded by ImageLoader. The list is replaced wholesale through
 * setResults. Taps on songs and albums go back to the listener with the type, id and position the
 * caller needs to play or open them.
 */
package music.musicplayer.audioplayer.lite.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.models.SearchResultItem;

/**
 * Search results: view type is the item type, 1 the Albums header, 2 the Songs header, 3 a song
 * row and 4 an album cell. A tap on a song or album reports its type, id and adapter position.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {
    private final Context context;
    private final OnResultClickListener listener;
    /**
     * Null until setResults is called; getItemCount treats that as empty.
     */
    private ArrayList<SearchResultItem> results;

    public interface OnResultClickListener {
        void onItemClick(int type, long id, int position);
    }

    public SearchResultsAdapter(Context context, OnResultClickListener listener, FragmentManager fragmentManager) {
        this.context = context;
        this.listener = listener;
    }

    public ArrayList<SearchResultItem> getResults() {
        return results;
    }

    /**
     * Only assigns the list; the caller must notify the adapter so the list redraws.
     */
    public void setResults(ArrayList<SearchResultItem> results) {
        this.results = results;
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView calls this only for positions below getItemCount, so results is set
        // whenever it runs.
        return results.get(position).type;
    }

    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 1 to 3 share the track row. A header fills only its title, so its artist field
        // keeps the layout's own text.
        int layout = viewType == 4 ? R.layout.item_album : R.layout.item_track;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SearchResultItem item = results.get(position);
        switch (item.type) {
            case 1:
                holder.title.setText("Albums");
                break;
            case 2:
                holder.title.setText("Songs");
                break;
            case 3:
                holder.title.setText(item.title);
                holder.artist.setText(item.getArtist());
                break;
            default:
                holder.title.setText(item.getAlbum());
                // Type 4, and any other value, binds as an album; the art path is turned into a
                // file URI for ImageLoader.
                ImageLoader.getInstance().displayImage("file:///" + item.getArt(), holder.art);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView artist;
        final ImageView art;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            artist = (TextView) view.findViewById(R.id.artist);
            art = (ImageView) view.findViewById(R.id.album_art);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            SearchResultItem item = results.get(position);
            // Types 1 and 2 are headers and ignore taps. position is the adapter position at the
            // time of the tap, so it indexes the current results.
            if (item.type > 2)
                listener.onItemClick(item.type, item.id, position);
        }
    }
}

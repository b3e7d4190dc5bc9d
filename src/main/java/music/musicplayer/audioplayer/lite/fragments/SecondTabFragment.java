/*
 * Shows every music track with a non-empty title, sorted by title, in a RecyclerView fed by loader
 * id 2. The loaded cursor is kept both in the adapter and in a field. A tap at a list position
 * therefore maps to the same position in the id array handed to MusicController.
 */
package music.musicplayer.audioplayer.lite.fragments;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import music.musicplayer.audioplayer.lite.adapters.TrackCursorAdapter;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/** The Songs tab: every song; a tap plays the whole list from that song. */
public class SecondTabFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        TrackCursorAdapter.TrackClickListener {
    private TrackCursorAdapter adapter;
    private Cursor cursor;

    public static SecondTabFragment newInstance() {
        return new SecondTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TrackCursorAdapter(getActivity());
        // Set after construction because the adapter would otherwise pick the activity as its
        // listener if the activity implemented TrackClickListener.
        adapter.listener = this;
        list.setAdapter(adapter);
        getActivity().getLoaderManager().initLoader(2, null, this);
        return list;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " != ''",
                null, MediaStore.Audio.Media.TITLE);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        cursor = data;
        adapter.swapCursor(data);
        // swapCursor does not notify, so the list is refreshed here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passing null empties the list and stops the adapter from using the cursor the loader is
        // about to close.
        onLoadFinished(loader, null);
    }

    @Override
    public void onItemClick(int position) {
        // The ids are rebuilt from the whole cursor on every tap, so the queue matches what is
        // shown.
        MusicController.playAll(MusicController.getIds(cursor), position, false);
    }

    @Override
    public void onItemLongClick(int position) {
    }
}

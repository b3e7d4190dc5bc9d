/*
 * Base class for the list tabs. Each subclass gives a loader id, the columns to show and the
 * loader itself, and this class wires the loaded cursor into a two-line list item.
 */
package music.musicplayer.audioplayer.lite.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.SimpleCursorAdapter;

import java.util.Arrays;

/**
 * A library tab listing the rows of its media-store loader, one or two shown columns a row. The
 * loader runs on the activity's LoaderManager under loaderId and follows changes to the store.
 */
public abstract class LibraryListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final int loaderId;
    private final String[] shown;

    LibraryListFragment(int loaderId, String... shown) {
        this.loaderId = loaderId;
        this.shown = shown;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor. Arrays.copyOf trims the target views to the number of
        // shown columns, so one column fills text1 and two fill text1 and text2. Flag 0 turns off
        // the adapter's own requery, since the loader delivers new cursors.
        setListAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_2, null, shown,
                Arrays.copyOf(new int[]{android.R.id.text1, android.R.id.text2}, shown.length), 0));
        getActivity().getLoaderManager().initLoader(loaderId, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        ((SimpleCursorAdapter) getListAdapter()).swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor here keeps the adapter from reading it after the loader closes it.
        onLoadFinished(loader, null);
    }
}

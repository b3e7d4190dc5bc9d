/*
 * Lists playlists by name under loader id 1, and opens the tapped one in PlaylistDetails with its
 * id and name.
 */
package music.musicplayer.audioplayer.lite.fragments;

import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import music.musicplayer.audioplayer.lite.Activity.PlaylistDetails;

/** The Playlists tab: a tap opens the playlist in PlaylistDetails. */
public class FirstTabFragment extends LibraryListFragment {
    public FirstTabFragment() {
        super(1, MediaStore.Audio.Playlists.NAME);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // _ID must be in the projection, because the cursor adapter takes its row ids from it.
        return new CursorLoader(getActivity(), MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.NAME);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter returns its cursor moved to the tapped row. Column 1 is NAME by the
        // projection, and id is that row's _ID.
        Cursor c = (Cursor) l.getItemAtPosition(position);
        startActivity(new Intent(getActivity(), PlaylistDetails.class)
                .putExtra("playlist_id", id).putExtra("mName", c.getString(1)));
    }
}

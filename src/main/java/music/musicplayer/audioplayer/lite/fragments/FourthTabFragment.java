/*
 * Lists artists under loader id 4 and, on a tap, queues all of that artist's music at once.
 */
package music.musicplayer.audioplayer.lite.fragments;

import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import music.musicplayer.audioplayer.lite.utils.MusicController;

/** The Artists tab: a tap plays the artist's songs. */
public class FourthTabFragment extends LibraryListFragment {
    public FourthTabFragment() {
        super(4, MediaStore.Audio.Artists.ARTIST);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST},
                null, null, MediaStore.Audio.Artists.ARTIST);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Runs synchronously on the UI thread. id is the artist row's _ID, matched against
        // ARTIST_ID, and the songs come sorted by title.
        Cursor c = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ARTIST_ID + "=?",
                new String[]{String.valueOf(id)}, MediaStore.Audio.Media.TITLE);
        // Starts at the first song and leaves shuffle as it is; the ids are copied into an array
        // before the cursor is closed.
        MusicController.playAll(MusicController.getIds(c), 0, false);
        c.close();
    }
}

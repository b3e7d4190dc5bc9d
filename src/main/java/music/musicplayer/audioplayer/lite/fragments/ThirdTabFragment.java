/*
 * Lists albums by name with their artist under loader id 3, and opens a tapped album in
 * Album_Details.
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

import music.musicplayer.audioplayer.lite.Activity.Album_Details;

/** The Albums tab: a tap opens the album in Album_Details. */
public class ThirdTabFragment extends LibraryListFragment {
    public ThirdTabFragment() {
        super(3, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST);
    }

    public static ThirdTabFragment newInstance() {
        return new ThirdTabFragment();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // ALBUM_ART is fetched even though it is not shown, so that a tap can pass it on.
        return new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                null, null, MediaStore.Audio.Albums.ALBUM);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Columns 1 to 3 are ALBUM, ARTIST and ALBUM_ART by the projection. id is the album's _ID,
        // which Album_Details matches against ALBUM_ID.
        Cursor c = (Cursor) l.getItemAtPosition(position);
        startActivity(new Intent(getActivity(), Album_Details.class).putExtra("id", id)
                .putExtra("album", c.getString(1)).putExtra("artist", c.getString(2)).putExtra("art", c.getString(3)));
    }
}

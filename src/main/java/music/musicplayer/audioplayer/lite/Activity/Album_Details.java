/*
 * Shows the tracks of one album and starts playback from a tapped row. onCreate reads the extras
 * for the toolbar text and the cover, then queries the album's music rows once. That single cursor
 * feeds both the list and the id array, so a list position and a queue index always match. Taps
 * come back through TrackCursorAdapter to onItemClick, which hands the ids to MusicController; the
 * cursor stays open until onDestroy.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.adapters.TrackCursorAdapter;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/**
 * The tracks of the album given by the "id", "album", "artist" and "art" extras. A tap plays the
 * album from the tapped track.
 */
public class Album_Details extends AppCompatActivity implements TrackCursorAdapter.TrackClickListener {
    private Cursor cursor;
    private long[] audioIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark theme is the default, and only a saved false keeps the base theme. setTheme has
        // to run before super.onCreate and setContentView so the views are inflated with it.
        if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("theme", true))
            setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        Bundle extras = getIntent().getExtras();
        Toolbar toolbar = (Toolbar) findViewById(R.id.view6);
        toolbar.setTitle(extras.getString("album"));
        toolbar.setSubtitle(extras.getString("artist"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ImageView art = (ImageView) findViewById(R.id.album_art);
        art.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage("file:///" + extras.getString("art"), art);

        // Only rows with IS_MUSIC set and the album id from the extras are returned. No sort order
        // is given, so rows come in the store's order, and both the ids and the list follow that
        // same order.
        cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.ALBUM_ID + "=?",
                new String[]{String.valueOf(extras.getLong("id"))}, null);
        // The ids are read before the adapter gets the cursor; getIds moves the cursor, but the
        // adapter repositions it on every bind.
        audioIds = MusicController.getIds(cursor);
        TrackCursorAdapter adapter = new TrackCursorAdapter(this);
        adapter.swapCursor(cursor);
        RecyclerView trackList = (RecyclerView) findViewById(R.id.view7);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // The activity owns this cursor, so it is closed here; the adapter never closes it.
        cursor.close();
        super.onDestroy();
    }

    @Override
    public void onItemClick(int position) {
        MusicController.playAll(audioIds, position, false);
    }

    @Override
    public void onItemLongClick(int position) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Lists the tracks of one MediaStore playlist and plays them on tap. The playlist id and title
 * come from intent extras; a CursorLoader queries the members in play order. Each result cursor
 * goes to the RecyclerView adapter and its audio ids are copied into an array. Tapping a row hands
 * the whole array and the row's position to MusicController.playAll, so playback continues through
 * the playlist. The dark theme is applied from the "settings" preferences before the superclass
 * onCreate.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.adapters.TrackCursorAdapter;
import music.musicplayer.audioplayer.lite.utils.MusicController;

public class PlaylistDetails extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks,
        TrackCursorAdapter.TrackClickListener {
    /**
     * onCreateLoader reads this field, so it must be set before initLoader runs.
     */
    long playlistId;
    protected TrackCursorAdapter adapter;
    Cursor cursor;
    boolean darkTheme = false;
    private RecyclerView trackList;
    /**
     * One entry per cursor row in the same order, so an adapter position indexes it directly.
     */
    private long[] audioIds;

    private void applyTheme() {
        setTheme(R.style.AppTheme_Dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));
        }
    }

    /**
     * Closes any earlier cursor, hands the new one to the adapter, then walks it from the first
     * row and copies each AUDIO_ID. An empty cursor gives an empty array and the loop does not
     * run.
     */
    public void loadAudioIds(Loader<Cursor> loader, Cursor cursor) {
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
        this.cursor = cursor;
        adapter.swapCursor(cursor);
        adapter.notifyDataSetChanged();
        cursor.moveToFirst();
        audioIds = new long[cursor.getCount()];

        // This throws if AUDIO_ID is missing, and the projection in onCreateLoader includes it.
        int idColumn = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Playlists.Members.AUDIO_ID);
        for (int i = 0; i < cursor.getCount(); ++i) {
            audioIds[i] = cursor.getLong(idColumn);
            cursor.moveToNext();
        }
    }

    @Override
    public void onItemClick(int position) {
        // The tapped position is used as the start index into the id array of the whole playlist.
        MusicController.playAll(audioIds, position, false);
    }

    @Override
    public void onItemLongClick(int position) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        darkTheme = getSharedPreferences("settings", MODE_PRIVATE).getBoolean("theme", true);
        if (darkTheme)
            applyTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.view6);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The intent must carry extras with "mName" and "playlist_id".
        getSupportActionBar().setTitle(getIntent().getExtras().getString("mName"));

        playlistId = getIntent().getExtras().getLong("playlist_id");

        // Loader id 5. initLoader reuses an existing loader with that id instead of querying
        // again.
        getLoaderManager().initLoader(5, null, this);


        trackList = (RecyclerView) findViewById(R.id.view7);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new TrackCursorAdapter(this);


        trackList.setLayoutManager(linearLayoutManager);
        trackList.setAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle extras) {
        // Non-music entries and entries with empty titles are left out, so the rows and ids cover
        // only the remaining members.
        StringBuilder where = new StringBuilder();
        where.append(MediaStore.Audio.Media.IS_MUSIC + "=1");
        where.append(" AND " + MediaStore.Audio.Media.TITLE + " != ''");
        // Members of this playlist on the external volume, sorted by PLAY_ORDER so list positions
        // follow the playlist's own order.
        return new CursorLoader(this, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members._ID, MediaStore.Audio.Playlists.Members.AUDIO_ID,
                        MediaStore.Audio.Playlists.Members.TITLE, MediaStore.Audio.Media.ARTIST
                }, where.toString(), null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_play, menu);
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        loadAudioIds(loader,(Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The adapter's cursor is dropped when the loader resets.
        adapter.swapCursor(null);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            // The Up arrow just finishes this screen.
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }
}

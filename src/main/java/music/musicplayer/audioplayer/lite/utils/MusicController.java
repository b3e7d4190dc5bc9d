/*
 * Gives screens static access to the music service that never throws, plus a few media-store
 * helpers. Every service call checks for a null service and catches RemoteException. In either
 * case it returns a neutral value (false, null or 0) or does nothing, so callers never handle
 * these cases. The cursor helpers turn query rows into id arrays for playAll and into
 * SearchResultItem lists for the search screen.
 */
package music.musicplayer.audioplayer.lite.utils;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import music.musicplayer.audioplayer.lite.MusicServiceInterface;
import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.models.SearchResultItem;

/**
 * Static front of the music service for the screens. service is set while MainActivity is bound;
 * until then the getters answer as if nothing were playing.
 */
public class MusicController {
    /**
     * Assigned from outside; each method reads it at call time, so calls made before binding fall
     * back to the defaults.
     */
    public static MusicServiceInterface service;
    public static final String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Initializes only the first time; the application context keeps the image loader from holding
     * on to a screen.
     */
    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }

    public static boolean isPlaying() {
        try {
            return service != null && service.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    public static String getTrackName() {
        try {
            return service == null ? null : service.getTitle();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getArtistName() {
        try {
            return service == null ? null : service.getArtist();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getAlbumArtPath() {
        try {
            return service == null ? null : service.getPath();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static int getQueueSize() {
        try {
            return service == null ? 0 : service.getQueueSize();
        } catch (RemoteException e) {
            return 0;
        }
    }

    /** The playing position in milliseconds. */
    public static long getPosition() {
        try {
            return service == null ? 0 : service.getPosition();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void seekTo(long ms) {
        try {
            if (service != null)
                service.seek(ms);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Plays ids from index start; with shuffle true, shuffle is switched on first. */
    public static void playAll(long[] ids, int start, boolean shuffle) {
        try {
            // While unbound, the request is dropped without notice.
            if (service == null)
                return;
            // Shuffle is only ever switched on here; with shuffle false the current mode is left
            // alone. Example: shuffle true with mode already 1 makes no toggle.
            if (shuffle && service.getShuffleMode() == 0)
                service.toggleShuffle();
            // Replaces the whole queue and starts at index start; the service keeps this array.
            service.open(ids, start);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** The ids in the first column of every row of cursor. */
    public static long[] getIds(Cursor cursor) {
        // The id must be in column 0. moveToPosition returns false past the last row, which ends
        // the loop and leaves the cursor after the last row. An empty cursor gives an empty array.
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; cursor.moveToPosition(i); i++)
            ids[i] = cursor.getLong(0);
        return ids;
    }

    /** m:ss */
    public static String formatTime(Context context, long seconds) {
        // Example: 125 passes 2 and 5 to the time_format resource.
        return context.getString(R.string.time_format, seconds / 60, seconds % 60);
    }

    public static ArrayList<SearchResultItem> searchSongs(Context context, String text) {
        ArrayList<SearchResultItem> results = new ArrayList<>();
        // The text is wrapped in % so it matches anywhere in the title, and an empty text matches
        // every title. It goes in as a query argument, so quotes in it need no escaping.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " LIKE ?",
                new String[]{"%" + text + "%"}, MediaStore.Audio.Media.TITLE);
        // A null cursor gives an empty list.
        while (c != null && c.moveToNext()) {
            SearchResultItem item = new SearchResultItem(3);
            item.id = c.getLong(0);
            item.title = c.getString(1);
            item.artist = c.getString(2);
            results.add(item);
        }
        if (c != null)
            c.close();
        return results;
    }

    public static ArrayList<SearchResultItem> searchAlbums(Context context, String text) {
        ArrayList<SearchResultItem> results = new ArrayList<>();
        // Same pattern on the albums table, which has no IS_MUSIC column to filter on; each row
        // becomes a type-4 item with its art path.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums.ALBUM + " LIKE ?", new String[]{"%" + text + "%"},
                MediaStore.Audio.Albums.ALBUM);
        while (c != null && c.moveToNext()) {
            SearchResultItem item = new SearchResultItem(4);
            item.id = c.getLong(0);
            item.album = c.getString(1);
            item.artist = c.getString(2);
            item.art = c.getString(3);
            results.add(item);
        }
        if (c != null)
            c.close();
        return results;
    }
}

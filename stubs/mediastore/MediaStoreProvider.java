/*
 * Serves a library held only in memory, so every row is lost when the process ends, unlike the
 * real media store, which keeps its database on disk. Queries and inserts go through table(),
 * which maps a URI path to a table or view and, for playlist members, takes the playlist id from
 * the path.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media store provider (authority "media"), a part of the host system:
 * an in-memory SQLite library serving external/audio/media, albums, artists, playlists and
 * playlists/&lt;id&gt;/members with the media store's column names. The host registers it and
 * fills it from a tab-separated file with {@link #load}.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList("media", "albums", "artists", "playlists");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, artist_id INTEGER,"
                        + " album TEXT, album_id INTEGER, duration INTEGER, _data TEXT, album_art TEXT,"
                        + " is_music INTEGER DEFAULT 1)");
                d.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, album_art,"
                        + " COUNT(*) AS numsongs FROM media GROUP BY album_id");
                d.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist,"
                        + " COUNT(*) AS number_of_tracks FROM media GROUP BY artist_id");
                d.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT)");
                d.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
                d.execSQL("CREATE VIEW members AS SELECT m._id, m.playlist_id, m.audio_id, m.play_order,"
                        + " t.title, t.artist, t.album, t.duration, t._data, t.is_music"
                        + " FROM playlist_map m JOIN media t ON t._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /**
     * Reads rows of title, artist, album, duration (ms), file path, album art path and an optional
     * playlist name; tracks that name a playlist join it in file order. Lines starting with # are
     * skipped. Albums and artists get the id of their first track.
     */
    public void load(String path) throws IOException {
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#"))
                    continue;
                String[] f = line.split("\t");
                ContentValues v = new ContentValues();
                v.put("title", f[0]);
                v.put("artist", f[1]);
                v.put("album", f[2]);
                v.put("duration", Long.parseLong(f[3].trim()));
                v.put("_data", f[4]);
                v.put("album_art", f[5]);
                long id = db.insert("media", null, v);
                if (f.length > 6 && !f[6].isEmpty()) {
                    long playlist = DatabaseUtils.longForQuery(db,
                            "SELECT COALESCE(MAX(_id), 0) FROM playlists WHERE name = ?", new String[]{f[6]});
                    if (playlist == 0) {
                        v = new ContentValues();
                        v.put("name", f[6]);
                        playlist = db.insert("playlists", null, v);
                    }
                    db.execSQL("INSERT INTO playlist_map (playlist_id, audio_id, play_order) SELECT ?, ?,"
                            + " COUNT(*) FROM playlist_map WHERE playlist_id = ?", new Object[]{playlist, id, playlist});
                }
            }
        }
        db.execSQL("UPDATE media SET album_id = (SELECT MIN(_id) FROM media m WHERE m.album = media.album),"
                + " artist_id = (SELECT MIN(_id) FROM media m WHERE m.artist = media.artist)");
    }

    /** The table or view a URI names; for members, the playlist id is added to the selection. */
    private String table(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 5 && s.get(2).equals("playlists") && s.get(4).equals("members"))
            return "members";
        if (s.size() != 3 || !TABLES.contains(s.get(2)))
            throw new IllegalArgumentException("Unknown URI " + uri);
        return s.get(2);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table.equals("members")) {
            selection = DatabaseUtils.concatenateWhere(selection, "playlist_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getPathSegments().get(3)});
        }
        Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("members")) {
            table = "playlist_map";
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        Uri row = ContentUris.withAppendedId(uri, db.insert(table, null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public String getType(Uri uri) {
        // Always gives null, whereas the real media provider reports a MIME type for its URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting always throws here, while the real provider deletes rows such as playlists and
        // their members.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw in this stub, while the real provider allows updates to the rows it
        // serves.
        throw new UnsupportedOperationException();
    }
}

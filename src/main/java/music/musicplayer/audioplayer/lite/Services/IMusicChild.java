/*
 * Holds the play queue and drives one MediaPlayer over it. Clients reach it through the binder
 * stub, whose open, next and previous all funnel into play(pos). play loads the track's metadata
 * and art path into fields and starts the file; the getters just return those fields. Completion
 * calls playNext, so playback runs through the queue on its own. The loaded flag guards every call
 * that needs a prepared player, and metachanged is broadcast after each play attempt so screens
 * can refresh.
 */
package music.musicplayer.audioplayer.lite.Services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.io.IOException;
import java.util.Random;

import music.musicplayer.audioplayer.lite.MusicServiceInterface;

/**
 * The music service: keeps the queue of media-store audio ids and plays the current one through
 * MediaPlayer, moving on when a track completes. MainActivity and PlayFragment start it, and
 * MainActivity binds it.
 */
public class IMusicChild extends Service implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "IMusicChild";
    private MediaPlayer player;
    /**
     * The queue starts empty so that getQueueSize and playNext work before the first open.
     */
    private long[] queue = new long[0];
    private int position;
    private int shuffleMode;
    private int repeatMode;
    private boolean loaded;
    private String title;
    private String artist;
    private String artPath;
    private final Random random = new Random();

    private final MusicServiceInterface.MusicServiceStub binder = new MusicServiceInterface.MusicServiceStub() {
        @Override
        public void open(long[] list, int start) {
            // Keeps the caller's array itself, not a copy; the Queue broadcast goes out before the
            // first track starts.
            queue = list;
            sendBroadcast(new Intent("music.musicplayer.audioplayer.lite.Queue"));
            play(start);
        }

        @Override
        public void playPause() {
            // Pauses only while sound is playing, and starts only when a track was prepared, since
            // start on a reset or failed player is an invalid MediaPlayer state.
            if (player.isPlaying())
                player.pause();
            else if (loaded)
                player.start();
        }

        @Override
        public void next() {
            playNext();
        }

        @Override
        public void previous() {
            // Steps back one track, clamped so that at index 0 the first track replays.
            if (queue.length > 0)
                play(Math.max(position - 1, 0));
        }

        @Override
        public void toggleShuffle() {
            // Flips between 0 and 1, starting from 0.
            shuffleMode = 1 - shuffleMode;
        }

        @Override
        public void toggleRepeat() {
            repeatMode = 1 - repeatMode;
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public String getPath() {
            return artPath;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getArtist() {
            return artist;
        }

        @Override
        public long getDuration() {
            // Reports zero until a track has prepared, and also after a failed load.
            return loaded ? player.getDuration() : 0;
        }

        @Override
        public long getPosition() {
            return loaded ? player.getCurrentPosition() : 0;
        }

        @Override
        public void seek(long ms) {
            if (loaded)
                player.seekTo((int) ms);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public int getQueueSize() {
            return queue.length;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playNext();
    }

    /** With shuffle on, any track of the queue; else the next one, and the first again only with repeat on. */
    private void playNext() {
        // Example: with a queue of 3 at position 2 and shuffle off, play goes to 0 only if repeat
        // is on. Otherwise nothing is called and the finished track stays current. Shuffle may
        // pick the current index again.
        if (queue.length == 0)
            return;
        if (shuffleMode != 0)
            play(random.nextInt(queue.length));
        else if (position + 1 < queue.length)
            play(position + 1);
        else if (repeatMode == 1)
            play(0);
    }

    /** Reads the track's details from the media store, plays its file and broadcasts metachanged. */
    private void play(int pos) {
        // position is set before loading and loaded is cleared, so during a load and after a
        // failed one the getters report 0 and playPause will not start.
        position = pos;
        loaded = false;
        String path = null;
        String albumId = null;
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(queue[pos])}, null);
        if (c != null) {
            if (c.moveToFirst()) {
                title = c.getString(0);
                artist = c.getString(1);
                path = c.getString(2);
                albumId = c.getString(3);
            }
            c.close();
        }
        artPath = null;
        // The art path comes from the album row matching the track's album id.
        c = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM_ART}, MediaStore.Audio.Albums._ID + "=?",
                new String[]{albumId}, null);
        if (c != null) {
            if (c.moveToFirst())
                artPath = c.getString(0);
            c.close();
        }
        try {
            // reset returns the player to idle so it can take a new data source; prepare is
            // synchronous, so start can follow directly.
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            loaded = true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot play " + path, e);
        }
        sendBroadcast(new Intent("music.musicplayer.audioplayer.lite.metachanged")
                .putExtra("tName", title).putExtra("aName", artist).putExtra("albumArt", artPath));
    }
}

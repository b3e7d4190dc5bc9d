/*
 * Drives playback through three surfaces: the now-playing bar on the main screen, Play_Activity,
 * and the service interface that MusicController exposes. The UI tests tap rows, buttons and
 * gestures, then compare the shown texts and the resource ids the icons were inflated from. The
 * service test opens a queue of media ids and moves the looper's clock so tracks run to their end.
 * Playback state lives in the service, so one test's steps carry on from the track and modes that
 * earlier steps left behind.
 */
package music.musicplayer.audioplayer.lite;

import static music.musicplayer.audioplayer.lite.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import music.musicplayer.audioplayer.lite.Activity.BlankActivity;
import music.musicplayer.audioplayer.lite.Activity.MainActivity;
import music.musicplayer.audioplayer.lite.Play.Play_Activity;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/** The now-playing bar, the player screen and the music service, on the shipped library. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = start("stubs/library.tsv");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity, int id) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nowPlayingBarShowsAndControlsTheTrack() {
        // Before anything has played, a tap on the bar opens BlankActivity; once a track plays,
        // the same tap opens Play_Activity.
        tap(main.findViewById(R.id.clickLayout));
        assertEquals(BlankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Row 0 of the songs tab is City Lines, so the queue is the songs list starting there.
        clickRow(tab(main, 1), 0);
        assertEquals("City Lines", text(main, R.id.textView4));
        assertEquals("The Tramlines", text(main, R.id.textView5));
        // image1 toggles between pause and play, and its icon shows the action a tap will do next.
        main.findViewById(R.id.image1).performClick();
        assertFalse(MusicController.isPlaying());
        assertEquals(R.drawable.ic_red_play, icon(main, R.id.image1));
        main.findViewById(R.id.image1).performClick();
        assertTrue(MusicController.isPlaying());
        assertEquals(R.drawable.ic_red_pause, icon(main, R.id.image1));

        // A leftward swipe moves to the next song and a rightward one back to the previous song.
        swipe(main.findViewById(R.id.clickLayout), -200);
        assertEquals("Evening Rain", text(main, R.id.textView4));
        swipe(main.findViewById(R.id.clickLayout), 200);
        assertEquals("City Lines", text(main, R.id.textView4));

        tap(main.findViewById(R.id.clickLayout));
        assertEquals(Play_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // After the service disconnects, taps on the bar leave its text unchanged.
        main.onServiceDisconnected(null);
        main.findViewById(R.id.image1).performClick();
        assertEquals("an unbound bar stays as it was", "City Lines", text(main, R.id.textView4));
    }

    @Test
    public void playerScreenShowsAndControlsTheTrack() {
        clickRow(tab(main, 1), 0);
        // Built without an intent, the player screen shows whatever the service is playing now.
        Activity play = Robolectric.buildActivity(Play_Activity.class).setup().get();
        idle();
        assertEquals("City Lines", text(play, R.id.textViewTitle));
        assertEquals("The Tramlines", text(play, R.id.textViewArtist));
        assertEquals("2:38", text(play, R.id.textView7));
        // After 2400 ms of looper time the elapsed text reads 0:02.
        idleFor(2400);
        assertEquals("0:02", text(play, R.id.textView6));

        play.findViewById(R.id.imageButton3).performClick();
        assertFalse(MusicController.isPlaying());
        assertEquals(R.drawable.ic_play, icon(play, R.id.imageButton3));
        play.findViewById(R.id.imageButton3).performClick();
        assertEquals(R.drawable.ic_pause, icon(play, R.id.imageButton3));

        // imageButton4 goes to the next track and imageButton2 to the previous one; each posts its
        // update, hence the idle.
        play.findViewById(R.id.imageButton4).performClick();
        idle();
        assertEquals("Evening Rain", text(play, R.id.textViewTitle));
        play.findViewById(R.id.imageButton2).performClick();
        idle();
        assertEquals("City Lines", text(play, R.id.textViewTitle));
        swipe(play.findViewById(R.id.mGesture), -200);
        assertEquals("Evening Rain", text(play, R.id.textViewTitle));
        swipe(play.findViewById(R.id.mGesture), 200);
        assertEquals("City Lines", text(play, R.id.textViewTitle));

        // Shuffle (imageButton5) and repeat (imageButton1) start off, and each tap turns its mode
        // on and swaps the icon.
        assertEquals(R.drawable.shuffle_stop, icon(play, R.id.imageButton5));
        play.findViewById(R.id.imageButton5).performClick();
        assertEquals(R.drawable.ic_shufeel, icon(play, R.id.imageButton5));
        assertEquals(R.drawable.ic_repea_stop, icon(play, R.id.imageButton1));
        play.findViewById(R.id.imageButton1).performClick();
        assertEquals(R.drawable.ic_repeat, icon(play, R.id.imageButton1));

        SeekBar seekBar = (SeekBar) play.findViewById(R.id.seekBar);
        // The drag is played through the listener the screen registered, in the same order a
        // finger gives: start, move, stop.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(500);
        drag.onStopTrackingTouch(seekBar);
        idle();
        // 79000 ms is half of City Lines' 2:38 (158000 ms), so progress 500 lands at the middle of
        // the track.
        assertEquals(79000, MusicController.getPosition());
    }

    @Test
    public void serviceQueuePlaysInOrderAndFollowsTheModes() throws Exception {
        // Media ids 1, 2 and 3 are queued with playback starting at index 0, Morning Light.
        MusicServiceInterface service = MusicController.service;
        service.open(new long[]{1, 2, 3}, 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Opening sends the Queue broadcast and then metachanged, which carries the new track's
        // title, artist and album art as extras.
        assertEquals("music.musicplayer.audioplayer.lite.Queue", sent.get(sent.size() - 2).getAction());
        Intent meta = sent.get(sent.size() - 1);
        assertEquals("music.musicplayer.audioplayer.lite.metachanged", meta.getAction());
        assertEquals("Morning Light", meta.getStringExtra("tName"));
        assertEquals("Anna Berg", meta.getStringExtra("aName"));
        assertEquals("/sdcard/Music/seasons.jpg", meta.getStringExtra("albumArt"));
        assertEquals(183000, service.getDuration());

        service.next();
        assertEquals("Evening Rain", service.getTitle());
        service.previous();
        assertEquals("Morning Light", service.getTitle());

        // Seeking to 182900, 100 ms before the 183000 ms end, and letting 200 ms pass makes the
        // track finish, so the service moves on by itself.
        service.seek(182900);
        idleFor(200);
        assertEquals("a finished track moves on", "Evening Rain", service.getTitle());
        service.next();
        // City Lines is the last of the three, so when it finishes with repeat off, playback stops
        // and the title stays.
        service.seek(service.getDuration() - 100);
        idleFor(200);
        assertEquals("City Lines", service.getTitle());
        assertFalse("the queue ends without repeat", service.isPlaying());

        service.toggleRepeat();
        // With repeat on, next from the last track wraps around to the first.
        service.next();
        assertEquals("repeat starts over", "Morning Light", service.getTitle());

        service.toggleShuffle();
        // The queue order used to test shuffle; (at + 1) % 3 gives each title's successor,
        // wrapping City Lines back to Morning Light.
        String[] order = {"Morning Light", "Evening Rain", "City Lines"};
        boolean inOrder = true;
        for (int i = 0; i < 30; i++) {
            int at = java.util.Arrays.asList(order).indexOf(service.getTitle());
            service.next();
            inOrder &= service.getTitle().equals(order[(at + 1) % 3]);
        }
        // inOrder stays true only if all 30 steps followed the queue order, so one shuffled step
        // is enough to pass.
        assertFalse("shuffle leaves the queue order", inOrder);
    }
}

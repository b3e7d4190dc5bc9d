/*
 * Checks the four library tabs against the rows of stubs/library.tsv. Each test reads a tab's
 * rows, taps one, and then checks either what MusicController reports as playing or which detail
 * screen the main activity started. open takes the intent the main activity last started, checks
 * its target class and builds that activity from it, because Robolectric records started
 * activities but never creates them. rows relies on each row's first child being its title
 * TextView.
 */
package music.musicplayer.audioplayer.lite;

import static music.musicplayer.audioplayer.lite.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import music.musicplayer.audioplayer.lite.Activity.Album_Details;
import music.musicplayer.audioplayer.lite.Activity.MainActivity;
import music.musicplayer.audioplayer.lite.Activity.PlaylistDetails;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/** The four library tabs and the playlist and album screens they open, on the shipped library. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test starts from a freshly launched app with storage granted and the shipped
        // library loaded.
        main = start("stubs/library.tsv");
    }

    /** The first text of each row of list. */
    private static String rows(ViewGroup list) {
        // Joins the titles with a trailing ';', for example "Favourites;" for a single playlist;
        // only children currently laid out are counted.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(((TextView) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getText()).append(';');
        return out.toString();
    }

    private <T extends Activity> T open(Class<T> type) {
        // Taking the intent removes it from the recorded list, so a second open for the same start
        // would find nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void songsTabListsSongsAndATapPlaysFromThere() throws Exception {
        // The songs are expected in title order. Tapping row 2 plays Harbour Song, and next moves
        // on to Morning Light, so the queue is the tab's list in that order.
        assertEquals("City Lines;Evening Rain;Harbour Song;Morning Light;Slow River;", rows((ViewGroup) tab(main, 1)));
        clickRow(tab(main, 1), 2);
        assertEquals("Harbour Song", MusicController.getTrackName());
        MusicController.service.next();
        assertEquals("Morning Light", MusicController.getTrackName());
    }

    @Test
    public void playlistsTabOpensThePlaylistInPlayOrder() throws Exception {
        assertEquals("Favourites;", rows((ViewGroup) tab(main, 0)));
        // Favourites is the only playlist in the library, at row 0.
        clickRow(tab(main, 0), 0);
        PlaylistDetails details = open(PlaylistDetails.class);
        assertEquals("Favourites", details.getSupportActionBar().getTitle());
        ViewGroup tracks = (ViewGroup) details.findViewById(R.id.view7);
        // The tracks are in the playlist's own order, not title order: Morning Light comes before
        // City Lines.
        assertEquals("Morning Light;City Lines;", rows(tracks));
        clickRow(tracks, 1);
        assertEquals("City Lines", MusicController.getTrackName());
        // Tapping one track queues the whole playlist, two tracks, starting at the one tapped.
        assertEquals(2, MusicController.getQueueSize());
    }

    @Test
    public void albumsTabOpensTheAlbumAndATapPlaysIt() throws Exception {
        assertEquals("Coastline;Night Drive;Seasons;", rows((ViewGroup) tab(main, 2)));
        // Row 1 is Night Drive in the alphabetical album list above.
        clickRow(tab(main, 2), 1);
        Album_Details album = open(Album_Details.class);
        Toolbar toolbar = (Toolbar) album.findViewById(R.id.view6);
        assertEquals("Night Drive", toolbar.getTitle());
        // The toolbar's title carries the album name and its subtitle the artist.
        assertEquals("The Tramlines", toolbar.getSubtitle());
        ViewGroup tracks = (ViewGroup) album.findViewById(R.id.view7);
        assertEquals("City Lines;Slow River;", rows(tracks));
        clickRow(tracks, 1);
        assertEquals("Slow River", MusicController.getTrackName());
        assertEquals(2, MusicController.getQueueSize());
    }

    @Test
    public void artistsTabPlaysTheArtistsSongs() {
        assertEquals("Anna Berg;Joe Castell;The Tramlines;", rows((ViewGroup) tab(main, 3)));
        // Tapping an artist plays that artist's songs at once, here two of them, starting with
        // Evening Rain, and no screen is opened.
        clickRow(tab(main, 3), 0);
        assertEquals("Evening Rain", MusicController.getTrackName());
        assertEquals("Anna Berg", MusicController.getArtistName());
        assertEquals(2, MusicController.getQueueSize());
    }
}

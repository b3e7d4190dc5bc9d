/*
 * Opens search from the main screen's menu and builds SearchActivity from the intent the main
 * activity recorded. Typing into the box updates the result list, which holds a "Songs" and an
 * "Albums" header row above their matches. Tapping a song plays it alone, and tapping an album
 * starts Album_Details with its details as extras.
 */
package music.musicplayer.audioplayer.lite;

import static music.musicplayer.audioplayer.lite.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import music.musicplayer.audioplayer.lite.Activity.Album_Details;
import music.musicplayer.audioplayer.lite.Activity.MainActivity;
import music.musicplayer.audioplayer.lite.Activity.SearchActivity;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/** Search as the main menu opens it, on the shipped library. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /** The title of each row on screen. */
    private static String results(RecyclerView list) {
        // Runs posted work first, so the list reflects the text just typed; header rows are
        // included because they also have a title view.
        idle();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()).append(';');
        return out.toString();
    }

    @Test
    public void typingListsSongsAndAlbumsAndATapPlaysOrOpens() throws Exception {
        MainActivity main = start("stubs/library.tsv");
        ((Toolbar) main.findViewById(R.id.my_toolbar_main)).getMenu().performIdentifierAction(R.id.action_search, 0);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText box = (EditText) search.findViewById(R.id.search_view);
        RecyclerView list = (RecyclerView) search.findViewById(R.id.view4);

        box.setText("in");
        // "in" matches three song titles and one album. Counting the headers, Evening Rain is at
        // position 2 and Coastline at position 5, the rows tapped below.
        assertEquals("Songs;City Lines;Evening Rain;Morning Light;Albums;Coastline;", results(list));
        clickRow(list, 2);
        assertEquals("Evening Rain", MusicController.getTrackName());
        // A song tapped in search is queued on its own.
        assertEquals(1, MusicController.getQueueSize());

        clickRow(list, 5);
        Intent album = shadowOf(search).getNextStartedActivity();
        assertEquals(Album_Details.class.getName(), album.getComponent().getClassName());
        // The album screen is started with the album's id, name, artist and art path as extras.
        assertEquals(5, album.getLongExtra("id", 0));
        assertEquals("Coastline", album.getStringExtra("album"));
        assertEquals("Joe Castell", album.getStringExtra("artist"));
        assertEquals("/sdcard/Music/coastline.jpg", album.getStringExtra("art"));

        box.setText("zzz");
        // With no match, even the headers disappear.
        assertEquals("", results(list));
        box.setText("rain");
        assertEquals("Songs;Evening Rain;", results(list));
        // The clear button empties the list as well.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals("", results(list));
    }
}

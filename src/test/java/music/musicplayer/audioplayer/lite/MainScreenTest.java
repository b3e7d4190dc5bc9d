/*
 * Covers what MainActivity does around the library itself: the permission prompt, menu actions,
 * Back, the CLOSEAPP broadcast and analytics logging. setUp only installs the library, so each
 * test decides whether storage is granted before launch (launchGranted) or answered at the prompt.
 * The helpers read the snackbar text, run toolbar menu items by id, and treat a ViewPager with an
 * adapter as the sign that the library was set up. Others compare the theme's colorPrimary with
 * dark_primary and count "View_Event" lines logged under the tag Analytics.
 */
package music.musicplayer.audioplayer.lite;

import static music.musicplayer.audioplayer.lite.AndroidHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import music.musicplayer.audioplayer.lite.Activity.Album_Details;
import music.musicplayer.audioplayer.lite.Activity.MainActivity;
import music.musicplayer.audioplayer.lite.Activity.PlaylistDetails;
import music.musicplayer.audioplayer.lite.Activity.SearchActivity;
import music.musicplayer.audioplayer.lite.Play.Play_Activity;
import music.musicplayer.audioplayer.lite.Services.IMusicChild;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/** The main screen's start, permission prompt, menu, Back, CLOSEAPP and analytics. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        install("stubs/library.tsv");
    }

    private static ActivityController<MainActivity> launchGranted() {
        // A permission granted before launch lets the activity set up at once without asking, as
        // grantedStorageSetsUpAtOnceAndTheViewIsLogged checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return launch();
    }

    private static String snackbar(Activity activity) {
        // snackbar_text is the design library's id for a Snackbar's message view.
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.my_toolbar_main)).getMenu();
    }

    private static void select(Activity activity, int id) {
        // Runs the item's action as a tap on it would; idle then lets any posted work, such as a
        // dialog or a recreate, complete.
        menu(activity).performIdentifierAction(id, 0);
        idle();
    }

    private static boolean pagerSetUp(MainActivity main) {
        // A pager without an adapter means the library screens were never set up.
        return ((ViewPager) main.findViewById(R.id.vpView)).getAdapter() != null;
    }

    private static boolean dark(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        // With resolveRefs true, value.data holds the resolved colour, so an equal dark_primary
        // means the dark theme is applied.
        return value.data == activity.getResources().getColor(R.color.dark_primary);
    }

    private static long viewEvents() {
        // Every logged view counts, so a recreated activity adds one more.
        return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.startsWith("View_Event")).count();
    }

    @Test
    public void launchAsksForStorageAndShowsTheLibraryOnceGranted() {
        MainActivity main = launch().get();
        assertArrayEquals(MusicController.permissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Until the prompt is answered, the library is not shown.
        assertFalse(pagerSetUp(main));
        answerPrompt(main, true);
        assertEquals("Permissions Granted", snackbar(main));
        // Songs is the selected tab, and the first row is the alphabetically first song.
        assertTrue(StartExample.screen(main).startsWith(
                "My Library\nPlaylists [Songs] Albums Artists \n  City Lines - The Tramlines\n"));
    }

    @Test
    public void deniedStorageSaysSoAndSetsNothingUp() {
        MainActivity main = launch().get();
        answerPrompt(main, false);
        assertEquals("Some Permissions is Denied", snackbar(main));
        assertFalse(pagerSetUp(main));
    }

    @Test
    public void grantedStorageSetsUpAtOnceAndTheViewIsLogged() {
        MainActivity main = launchGranted().get();
        // A null request means the activity never asked.
        assertNull(shadowOf(main).getLastRequestedPermission());
        assertTrue(pagerSetUp(main));
        assertEquals(1, viewEvents());
    }

    @Test
    public void playlistMenuCreatesANamedPlaylistAndRefusesAnEmptyName() {
        MainActivity main = launchGranted().get();
        select(main, R.id.action_playlist);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Enter a name for the playlist", ShadowToast.getTextOfLatestToast());
        ListView playlists = (ListView) tab(main, 0);
        assertEquals(1, playlists.getCount());

        select(main, R.id.action_playlist);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("Road Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, playlists.getCount());
        // The new playlist is appended as row 1, and column 1 of its cursor row holds the name.
        assertEquals("Road Trip", ((Cursor) playlists.getItemAtPosition(1)).getString(1));
    }

    @Test
    public void keepScreenOnFlipsTheFlagAndIsKeptForTheNextStart() {
        MainActivity main = launchGranted().get();
        select(main, R.id.action_set_stayOn);
        assertTrue(menu(main).findItem(R.id.action_set_stayOn).isChecked());
        // Ticking the item also sets FLAG_KEEP_SCREEN_ON on the window.
        assertNotEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A fresh launch reads the saved choice back, ticking the item and setting the flag again;
        // selecting it once more clears the flag.
        MainActivity next = launch().get();
        assertTrue(menu(next).findItem(R.id.action_set_stayOn).isChecked());
        assertNotEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        select(next, R.id.action_set_stayOn);
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void darkThemeFlipsIsSavedAndEveryScreenFollowsIt() {
        ActivityController<MainActivity> controller = launchGranted();
        MainActivity main = controller.get();
        // Dark is the default theme on a first start.
        assertTrue(dark(main));
        assertTrue(menu(main).findItem(R.id.action_toggletheme).isChecked());
        select(main, R.id.action_toggletheme);
        // Toggling the theme recreates the activity, so the controller now holds a new instance.
        MainActivity recreated = controller.get();
        assertNotSame(main, recreated);
        // A null here means the music service was not stopped by the recreate.
        assertNull("music plays on through the recreate", shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertFalse(dark(recreated));
        assertFalse(menu(recreated).findItem(R.id.action_toggletheme).isChecked());
        // The recreated activity logs its own view, making two.
        assertEquals(2, viewEvents());
        assertFalse(dark(Robolectric.buildActivity(SearchActivity.class).setup().get()));
        assertFalse(dark(Robolectric.buildActivity(Play_Activity.class).setup().get()));
        // PlaylistDetails is built with playlist_id and mName, and Album_Details with id, because
        // these screens are opened with those extras.
        assertFalse(dark(Robolectric.buildActivity(PlaylistDetails.class,
                new Intent().putExtra("playlist_id", 1L).putExtra("mName", "Favourites")).setup().get()));
        assertFalse(dark(Robolectric.buildActivity(Album_Details.class, new Intent().putExtra("id", 1L)).setup().get()));
    }

    @Test
    public void searchExitBackCloseAppAndLeaving() {
        ActivityController<MainActivity> controller = launchGranted();
        MainActivity main = controller.get();
        select(main, R.id.action_search);
        // Search is started as its own activity rather than shown in place.
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.onBackPressed();
        // Back moves the task to the background instead of finishing the activity.
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
        // The CLOSEAPP broadcast is what finishes the activity.
        main.sendBroadcast(new Intent("CLOSEAPP"));
        idle();
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the main activity stops the music service.
        assertEquals(IMusicChild.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        MainActivity other = launch().get();
        select(other, R.id.action_settings);
        // The settings item finishes the activity.
        assertTrue(other.isFinishing());
    }
}

/*
 * Prints what the main screen shows after a granted start, as plain text that MainScreenTest also
 * checks line by line. The text is the toolbar title, then one line of tabs with the selected one
 * in brackets, then the visible rows of the current tab, each indented two spaces with its texts
 * joined by " - ", then the now-playing title and artist.
 */
package music.musicplayer.audioplayer.lite;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.musicplayer.audioplayer.lite.Activity.MainActivity;

/**
 * The start: the app launched on the library file named by -Dlibrary (stubs/library.tsv when
 * unset), the storage permission granted at the prompt, and the screen printed. The screen is
 * a tall phone's (robolectric.properties), so that a long library shows many rows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // The library path comes from the system property "library", with the shipped file as the
        // default.
        System.out.print(screen(AndroidHost.start(System.getProperty("library", "stubs/library.tsv"))));
    }

    /** What the main screen shows: toolbar, tabs, the rows of the open tab and the now-playing bar. */
    static String screen(MainActivity activity) {
        StringBuilder out = new StringBuilder();
        out.append(((Toolbar) activity.findViewById(R.id.my_toolbar_main)).getTitle()).append('\n');
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs_view);
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(tabs.getTabAt(i).isSelected() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        out.append('\n');
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpView);
        // Only the tab the pager currently shows is printed, and only its rows that are laid out.
        appendRows(out, (ViewGroup) AndroidHost.tab(activity, pager.getCurrentItem()));
        out.append("Now playing: ").append(text(activity, R.id.textView4)).append(" - ")
                .append(text(activity, R.id.textView5)).append('\n');
        return out.toString();
    }

    private static void appendRows(StringBuilder out, ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            out.append("  ");
            for (int j = 0; j < row.getChildCount(); j++)
                out.append(j > 0 ? " - " : "").append(((TextView) row.getChildAt(j)).getText());
            out.append('\n');
        }
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}

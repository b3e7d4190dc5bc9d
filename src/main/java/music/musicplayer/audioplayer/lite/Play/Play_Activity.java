/*
 * Hosts the player fragment full screen, using the dark theme unless the setting is saved as
 * false; setTheme comes before super.onCreate so that it applies.
 */
package music.musicplayer.audioplayer.lite.Play;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import music.musicplayer.audioplayer.lite.R;

/** The player screen: holds PlayFragment, in the theme of the saved "theme" setting. */
public class Play_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getSharedPreferences("settings", MODE_PRIVATE).getBoolean("theme", true))
            setTheme(R.style.AppTheme_Dark);
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding one here
        // again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, PlayFragment.newInstance()).commit();
    }
}

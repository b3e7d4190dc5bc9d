/*
 * Fills the whole screen with a single text view showing the nothing-playing string; it has no
 * layout file, no theme switch and no interaction.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import music.musicplayer.audioplayer.lite.R;

/** What the now-playing bar opens while the queue is empty. */
public class BlankActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.nothing_playing);
        setContentView(text);
    }
}

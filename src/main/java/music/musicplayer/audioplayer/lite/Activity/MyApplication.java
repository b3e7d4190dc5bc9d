/*
 * Holds one application-wide FirebaseAnalytics instance, created on the first getAnalytics call,
 * which MainActivity uses to log events.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MyApplication extends Application {
    private FirebaseAnalytics analytics;

    public FirebaseAnalytics getAnalytics() {
        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(this);
        return analytics;
    }
}

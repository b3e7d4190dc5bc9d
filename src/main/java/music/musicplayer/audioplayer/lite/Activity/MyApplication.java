package music.musicplayer.audioplayer.lite.Activity;

import android.app.Application;

public class MyApplication extends Application {
    private com.google.firebase.a.a analytics;

    /**
     * Created on the first request and reused for the rest of the application's life.
     */
    public com.google.firebase.a.a getAnalytics() {
        if (analytics == null)
            analytics = com.google.firebase.a.a.a(this);
        return analytics;
    }
}

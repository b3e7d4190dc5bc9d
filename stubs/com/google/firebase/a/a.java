package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the analytics client, which no registry serves: it only logs each event.
 */
public class a {
    private static a instance;

    public static a a(Context context) {
        if (instance == null)
            instance = new a();
        return instance;
    }

    public void a(String event, Bundle params) {
        Log.i("Analytics", event + " " + params);
    }
}

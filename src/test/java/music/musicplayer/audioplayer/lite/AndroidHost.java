/*
 * Builds the Robolectric world the app's tests run in. install loads a tab-separated library into
 * a content provider registered under the "media" authority, gives ShadowMediaPlayer each track's
 * length, creates the music service and hands its binder to every bindService call for it. launch
 * and start then bring up MainActivity. answerPrompt, tap, swipe and clickRow act for the user,
 * and each ends by running the main looper so the work a gesture posts is done before a test
 * asserts. The static fields are shared by every caller, and install must run before launch so the
 * provider and the binding exist when the activity is created.
 */
package music.musicplayer.audioplayer.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import mediastore.MediaStoreProvider;
import music.musicplayer.audioplayer.lite.Activity.MainActivity;
import music.musicplayer.audioplayer.lite.Services.IMusicChild;

/**
 * Android's part, for the start and the tests: the media store filled from a library file, each
 * track's duration for the media player, the service behind bindService, the launcher start and
 * the user's answer at the permission prompt and touches.
 */
public class AndroidHost {
    /**
     * Holds the provider built by the most recent install; each install replaces it, so tests read
     * the library the current test loaded.
     */
    public static MediaStoreProvider mediaStore;
    /**
     * The instance created in install; the binder from its onBind is the one every bindService for
     * IMusicChild receives.
     */
    public static IMusicChild service;

    /** Installs the media store from the tab-separated library file and the music service. */
    public static void install(String library) throws IOException {
        // Loaders run their query at once; their results still arrive through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MediaStore content URIs use the "media" authority, so registering the provider under it
        // routes the app's MediaStore queries here.
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Must come before the query below, which reads back the rows that load stored.
        mediaStore.load(library);
        // With this projection, column 0 is the track's file path and column 1 its duration, which
        // the loop reads by index.
        Cursor c = mediaStore.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null);
        // MediaInfo takes a duration and a preparation delay; a delay of 0 lets a
        // ShadowMediaPlayer set to that path prepare at once and report the library's duration.
        while (c.moveToNext())
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(c.getString(0)),
                    new ShadowMediaPlayer.MediaInfo(c.getInt(1), 0));
        c.close();
        // create() runs the service's onCreate before anything binds to it.
        service = Robolectric.buildService(IMusicChild.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        // onBind is called once, with a null intent, and the resulting binder is returned for
        // every later bindService to this component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IMusicChild.class), service.onBind(null));
    }

    /** Starts the app from its launcher intent, as the home screen does. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The same intent the home screen would send, so the activity sees a launcher start rather
        // than a bare one.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the work the start posted to the main looper, such as loader results, before the
        // caller looks at the screen.
        idle();
        return controller;
    }

    /** The start: the app installed on library, launched, and the storage permission granted at the prompt. */
    public static MainActivity start(String library) throws IOException {
        install(library);
        // Launching asks for the storage permission, which is why the prompt can be answered
        // straight away.
        MainActivity activity = launch().get();
        answerPrompt(activity, true);
        return activity;
    }

    /** The user's answer at the permission prompt that the activity shows. */
    public static void answerPrompt(Activity activity, boolean grant) {
        // Precondition: the activity must already have requested permissions, or request is null
        // and the next line throws.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // A new int[] is all zeros, which equals PERMISSION_GRANTED, so on grant the results
        // already read granted. The grant is also recorded in the application so later permission
        // checks agree; on deny every entry becomes PERMISSION_DENIED and nothing is granted.
        int[] results = new int[request.requestedPermissions.length];
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        else
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivers the answer the way the system does after its dialog closes.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static void idle() {
        // Runs every task that is due now, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper, as playback and delayed taps need. */
    public static void idleFor(int ms) {
        // Moves the paused looper's clock forward by ms and runs each task as it falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on view, confirmed once the double-tap time has passed. */
    public static void tap(View view) {
        // Down and up 50 ms apart at (40, 30) form one tap. The wait afterwards is the double-tap
        // timeout plus 100 ms, for example 400 ms with a 300 ms timeout, so no second tap can
        // arrive and a single tap is reported.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 30, 0));
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    /** A quick horizontal swipe of dx pixels on view. */
    public static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // Leftward swipes start at 250 and rightward ones at 50, so dx = -200 runs from 250 to 50
        // and dx = 200 from 50 to 250, staying inside the same strip. The three events span only
        // 20 ms, which gives a high velocity.
        float x = dx < 0 ? 250 : 50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, 30, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, 30, 0));
        idle();
    }

    /** A tap on row position of a library tab's or screen's list. */
    public static void clickRow(View list, int position) {
        // A RecyclerView row must be laid out, or findViewHolderForAdapterPosition returns null.
        // For a ListView, getChildAt counts visible children, so position matches the adapter only
        // while the list is scrolled to the top.
        if (list instanceof RecyclerView)
            ((RecyclerView) list).findViewHolderForAdapterPosition(position).itemView.performClick();
        else
            ((ListView) list).performItemClick(((ListView) list).getChildAt(position), position,
                    ((ListView) list).getItemIdAtPosition(position));
        idle();
    }

    /** The view of the main screen's tab at index. */
    public static View tab(MainActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpView);
        // Tests use 0 for Playlists, 1 for Songs, 2 for Albums and 3 for Artists. A ListFragment
        // page gives its ListView; any other page gives its root view.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, index);
        return page instanceof ListFragment ? ((ListFragment) page).getListView() : page.getView();
    }
}

/*
 * The app's main library screen. In onCreate it picks the theme from the "settings" preferences
 * before the superclass runs, then checks runtime permissions, and setupViews builds the four-tab
 * pager and the now-playing bar once all are granted. onStart starts and binds the music service,
 * and onServiceConnected stores the binder in the static MusicController.service, which the play
 * button, the swipe gestures and the now-playing refresh all read. A receiver registered in
 * onResume updates the bar on track changes and finishes the activity on a close broadcast.
 * Keep-screen-on and dark theme are menu toggles saved back to the same preferences.
 */
package music.musicplayer.audioplayer.lite.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import music.musicplayer.audioplayer.lite.MusicServiceInterface;
import music.musicplayer.audioplayer.lite.Play.Play_Activity;
import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.Services.IMusicChild;
import music.musicplayer.audioplayer.lite.Widgets.PlaylistDialogFragment;
import music.musicplayer.audioplayer.lite.adapters.MainPagerAdapter;
import music.musicplayer.audioplayer.lite.fragments.FirstTabFragment;
import music.musicplayer.audioplayer.lite.fragments.FourthTabFragment;
import music.musicplayer.audioplayer.lite.fragments.SecondTabFragment;
import music.musicplayer.audioplayer.lite.fragments.ThirdTabFragment;
import music.musicplayer.audioplayer.lite.utils.MusicController;

public class MainActivity extends AppCompatActivity implements
        ServiceConnection {
    /**
     * Gates updatePlayButton and the metachanged branch of the receiver, because the views they
     * touch are assigned only in setupViews.
     */
    boolean permissionsGranted = false;
    TextView titleView;
    TextView artistView;
    ImageView albumArt;
    ImageView playButton;
    CoordinatorLayout coordinatorLayout;
    /**
     * Null until onResume registers a receiver; onDestroy unregisters it and resets it to null, so
     * it is registered at most once per instance.
     */
    MetaChangedReceiver receiver = null;
    ViewPager pager;
    MainPagerAdapter pagerAdapter;
    RelativeLayout clickLayout;
    /**
     * Starts true. onServiceConnected clears it when the service queue is empty and each
     * metachanged broadcast sets it again; a single tap on the bar reads it to choose
     * Play_Activity or BlankActivity.
     */
    boolean hasNowPlaying = true;
    SharedPreferences settings;
    Boolean stayOn = false;
    Boolean darkTheme = false;
    /**
     * Keeps onStart from binding a second time on each restart and lets onDestroy unbind only
     * after a bind.
     */
    Boolean serviceBound = false;
    /**
     * Set by restartForTheme just before the activity is recreated.
     */
    Boolean themeChanged = false;

    //INTIAL SETUP WHEN PERMISSIONS ARE GRANTED
    private void setupViews() {
        // Runs only from checkPermissions or onRequestPermissionsResult after every permission is
        // granted, so each view field assigned below stays null until then. MusicController is
        // initialised before any tab fragment is created.
        pager = (ViewPager) findViewById(R.id.vpView);
        MusicController.init(this);

        // Screen density is passed to SwipeTouchListener so its swipe distance threshold scales
        // with the display.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //SETUP TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar_main);
        toolbar.setTitle("My Library");
        setSupportActionBar(toolbar);
        //SETUP TABS

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_view);

        //NOW PLAYING SETUP
        clickLayout = (RelativeLayout) findViewById(R.id.clickLayout);
        clickLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Intent i = new Intent(getApplicationContext(), Play_Activity.class);
                startActivity(i);
            }
        });
        titleView = (TextView) findViewById(R.id.textView4);
        artistView = (TextView) findViewById(R.id.textView5);
        albumArt = (ImageView) findViewById(R.id.image);
        playButton = (ImageView) findViewById(R.id.image1);

        //PAGER SETUP
        ArrayList<Fragment> fragList = new ArrayList<>();
        // List order sets tab order, so index 1 below refers to SecondTabFragment.
        fragList.add(new FirstTabFragment());
        fragList.add(SecondTabFragment.newInstance());
        fragList.add(ThirdTabFragment.newInstance());
        fragList.add(new FourthTabFragment());

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragList);
        pager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(pager);
        // The screen opens on the second tab rather than the first.
        pager.setCurrentItem(1);
        // A limit of 3 with four pages keeps every tab fragment alive whichever page is showing,
        // because no page is more than three away from another.
        pager.setOffscreenPageLimit(3);

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // MusicController.service is null until onServiceConnected and again after
                // onServiceDisconnected, and a tap then does nothing.
                if (MusicController.service == null)
                    return;
                try {
                    MusicController.service.playPause();
                    // The icon is re-read from MusicController.isPlaying after the toggle instead
                    // of being flipped locally.
                    updatePlayButton();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        // The bar gets a gesture listener on top of its click listener. Its threshold is 25 dp in
        // pixels, for example 50 px at density 2.0, and a fling also needs more than 800 px/s
        // along its main axis.
        clickLayout.setOnTouchListener(new SwipeTouchListener(this, dm.density) {

            @Override
            public void onSwipeLeft() {
                // A fling toward the left (negative x distance) skips to the next track, and a
                // fling toward the right goes back to the previous one.
                try {
                    MusicController.service.next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSwipeRight() {
                try {
                    MusicController.service.previous();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSingleTap() {
                // With an empty queue, reported by onServiceConnected, a tap opens BlankActivity
                // instead of the player screen.
                if (hasNowPlaying) {
                    final Intent i = new Intent(getApplicationContext(), Play_Activity.class);
                    startActivity(i);
                } else {
                    final Intent i = new Intent(getApplicationContext(), BlankActivity.class);
                    startActivity(i);
                }
            }

        });

        //SETTINGS
        stayOn = settings.getBoolean("checkbox", false);
        // The keep-screen-on choice is stored under the key "checkbox". It depends on settings,
        // which onCreate assigns before calling checkPermissions.
        applyKeepScreenOn();
    }

    /**
     * onResume calls this even before permissions are granted, and playButton is still null then,
     * so the guard skips the update.
     */
    private void updatePlayButton() {
        if (permissionsGranted) {
            if (MusicController.isPlaying())
                playButton.setImageResource(R.drawable.ic_red_pause);
            else
                playButton.setImageResource(R.drawable.ic_red_play);
        }
    }

    /**
     * The flag is cleared explicitly in the off case, so turning the menu toggle off takes effect
     * on the current window.
     */
    private void applyKeepScreenOn() {
        //SET KEEP SCREEN ON
        if (stayOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Called before super.onCreate and setContentView so the inflated views pick up the dark
     * style. The status bar colour is set only on Lollipop and later, where setStatusBarColor
     * exists.
     */
    private void applyDarkTheme() {
        setTheme(R.style.AppTheme_Dark);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.dark_primary_dark));
        }
    }

    //UPDATE NOW PLAYING DETAILS
    private void updateNowPlaying() {
        // Any exception is swallowed and the bar keeps its old content. This includes the null
        // views seen when onResume runs before setupViews.
        try {
            artistView.setText(MusicController.getArtistName());
            titleView.setText(MusicController.getTrackName());
            String artPath = MusicController.getAlbumArtPath();
            ImageLoader.getInstance().displayImage("file:///" + artPath, albumArt);
            if (clickLayout.getVisibility() == View.GONE && clickLayout.getTag() != "EMPTY")
                clickLayout.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the list of permissions from MusicController.permissions that are not yet granted. If
     * any are missing it requests them with code 8 and leaves setup to onRequestPermissionsResult;
     * otherwise it builds the views at once.
     */
    public void checkPermissions() {
        ArrayList<String> listPermissionsNeeded = new ArrayList<>();
        for (String permission : MusicController.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 8);
            permissionsGranted = false;
        } else {
            permissionsGranted = true;
            setupViews();
        }
    }

    /**
     * recreate runs onCreate again, and onCreate reads the "theme" value that
     * onOptionsItemSelected saved just before this call. The fade animations soften the restart.
     */
    public void restartForTheme() {
        themeChanged = true;
        this.recreate();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so back does not reach onDestroy
        // and the service keeps playing.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MyApplication creates the analytics instance lazily. A View_Event is logged on every
        // creation, including recreations after a theme change.
        FirebaseAnalytics mFirebaseAnalytics = ((MyApplication) getApplication()).getAnalytics();
        Bundle bundle = new Bundle();
        bundle.putString("Screen", "MainActivity");
        mFirebaseAnalytics.logEvent("View_Event", bundle);

        // The theme must be known before super.onCreate. A missing "theme" key defaults to dark.
        settings = getSharedPreferences("settings", MODE_PRIVATE);
        darkTheme = settings.getBoolean("theme", true);
        if (darkTheme)
            applyDarkTheme();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coor);
        // Views are built either here, when everything is already granted, or later in
        // onRequestPermissionsResult.
        checkPermissions();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The check marks mirror the fields. stayOn is loaded only in setupViews, so it shows
        // false until permissions are granted.
        menu.findItem(R.id.action_set_stayOn).setChecked(stayOn);
        menu.findItem(R.id.action_toggletheme).setChecked(darkTheme);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here rather than in onPause, so the bar keeps updating
        // while the activity is in the background.
        if (receiver != null) {
            this.unregisterReceiver(receiver);
            receiver = null;
        }
        if (serviceBound) {
            unbindService(this);
            serviceBound = false;
        }
        // The service was started as well as bound, so unbinding alone would leave it running.
        // Stopping it here ends the service with this activity, but not on a configuration change.
        if (!isChangingConfigurations())
            stopService(new Intent(this, IMusicChild.class));
        serviceBound = false;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Finishing leads to onDestroy, and because this is not a configuration change,
            // onDestroy also stops the music service.
            finish();
        } else if (id == R.id.action_search) {
            final Intent i = new Intent(this, SearchActivity.class);
            startActivity(i);
        } else if (id == R.id.action_playlist) {
            new PlaylistDialogFragment().show(getSupportFragmentManager(), "yo");
        } else if (id == R.id.action_set_stayOn) {
            // The new state is the opposite of the item's current check. It is written with apply,
            // which saves asynchronously, and is applied to the window at once.
            boolean newVal = !item.isChecked();
            item.setChecked(newVal);
            stayOn = newVal;
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("checkbox", newVal);
            editor.apply();
            applyKeepScreenOn();
        } else if (id == R.id.action_toggletheme) {
            // The value is saved before restartForTheme so the recreated activity reads the new
            // theme in onCreate.
            boolean newVal = !item.isChecked();
            item.setChecked(newVal);
            darkTheme = newVal;
            SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putBoolean("theme", newVal);
            editor.apply();
            restartForTheme();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The image cache is cleared only after the loader has been initialised, both here and in
        // onStop, so leaving the screen frees decoded bitmaps.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // requestCode is not checked, so any result is treated as the answer to the request made
        // in checkPermissions. An empty grantResults, from an interrupted request, counts as denied.
        boolean allGranted = grantResults.length > 0;
        // A single denied entry is enough to leave permissionsGranted false and skip setupViews.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                allGranted = false;
        }

        if (!allGranted) {
            permissionsGranted = false;
            // The Snackbar is attached to the CoordinatorLayout found in onCreate, which exists
            // even when the views have not been built.
            Snackbar.make(coordinatorLayout, "Some Permissions is Denied", Snackbar.LENGTH_LONG).show();
        } else {
            permissionsGranted = true;
            Snackbar.make(coordinatorLayout, "Permissions Granted", Snackbar.LENGTH_LONG).show();
            setupViews();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bar is refreshed on every resume to catch track changes that happened while the
        // activity was hidden. The receiver below is registered only once.
        updatePlayButton();
        updateNowPlaying();
        if (receiver == null) {
            receiver = new MetaChangedReceiver();
            final IntentFilter iFilter = new IntentFilter();
            // onReceive handles the metachanged and CLOSEAPP actions.
            iFilter.addAction("music.musicplayer.audioplayer.lite.metachanged");
            iFilter.addAction("music.musicplayer.audioplayer.lite.next");
            iFilter.addAction("CLOSEAPP");
            registerReceiver(receiver, iFilter);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The raw binder is wrapped in the service interface and stored in a static field, which
        // every service call in this class reads.
        MusicController.service = MusicServiceInterface.MusicServiceStub.asInterface(service);
        // A queue size of zero or less marks that nothing is loaded, so a tap on the bar opens
        // BlankActivity.
        if (MusicController.getQueueSize() <= 0)
            hasNowPlaying = false;
        updateNowPlaying();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        MusicController.service = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started before binding so it runs beyond the binding. bindService with
        // flags 0 does not create the service itself.
        startService(new Intent(this, IMusicChild.class));
        if (!serviceBound) {
            bindService(new Intent(this, IMusicChild.class), this, 0);
            serviceBound = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Runs on the main thread for broadcasts matching the filter built in onResume.
     */
    public class MetaChangedReceiver extends BroadcastReceiver {

        public MetaChangedReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Track changes are applied only after permissions are granted, since the views exist
            // only then. The extras carry the title as "tName", the artist as "aName" and the art
            // path as "albumArt".
            if (action.equals("music.musicplayer.audioplayer.lite.metachanged")
                    && permissionsGranted) {

                Bundle bundle = intent.getExtras();
                titleView.setText(bundle.getString("tName"));
                artistView.setText(bundle.getString("aName"));

                ImageLoader.getInstance().displayImage("file:///" + bundle.getString("albumArt"), albumArt);
                updatePlayButton();

                hasNowPlaying = true;
            } else if (action.equals("NULL_PLAYLIST")) {

            } else if (action.equals("CLOSEAPP")) {
                // Finishing here reaches onDestroy, which unbinds from the service and stops it.
                finish();
            }
        }
    }

    /**
     * Turns flings and confirmed single taps on a view into hook calls. The hooks do nothing here,
     * and MainActivity overrides the left, right and tap ones.
     */
    public class SwipeTouchListener implements View.OnTouchListener {
        private final GestureDetector detector;
        /**
         * The default 100 is always replaced in the constructor by a value scaled to the screen
         * density.
         */
        private int swipeThreshold = 100;

        public SwipeTouchListener(Context context, float density) {
            swipeThreshold = Math.round(25 * density);
            detector = new GestureDetector(context, new SwipeGestureListener());
        }

        public void onSwipeLeft() {

        }

        public void onSwipeRight() {
        }

        public void onSingleTap() {
        }

        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector's result becomes the touch result. Because onDown returns true, the
            // view keeps receiving the rest of each gesture.
            return detector.onTouchEvent(event);
        }

        private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector see the later events that make
                // up a fling or a tap.
                return true;
            }


            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis decides the direction. For example, with dx = 120 and dy =
                    // 30 at a 50 px threshold and velocityX = 1000, dx > 0, so onSwipeRight runs.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > 800) {
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold
                                && Math.abs(velocityY) > 800) {
                            if (diffY > 0) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                    }
                    // True is returned for every fling that reaches here, even one below the
                    // distance or speed limits.
                    result = true;

                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // This fires only after the detector has ruled out a double tap, so a single tap
                // opens its screen with a short delay.
                onSingleTap();
                return super.onSingleTapConfirmed(e);
            }
        }
    }
}

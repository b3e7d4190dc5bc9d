package music.musicplayer.audioplayer.lite.Play;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import music.musicplayer.audioplayer.lite.R;
import music.musicplayer.audioplayer.lite.Services.IMusicChild;
import music.musicplayer.audioplayer.lite.utils.MusicController;

/**
 * This is the full player screen. While resumed, it polls the playback position every 500 ms.
 * While the receiver is registered, it follows track-change broadcasts.
 */
public class PlayFragment extends Fragment{

    private static final String LOG_TAG = PlayFragment.class.getSimpleName();

    private Context context;

    private ImageView artworkView,playButton,nextButton,prevButton,shuffleButton, repeatButton;
    private TextView artistView,titleView,positionView,durationView;

    private long duration;
    private Boolean paused;
    private final Handler handler = new Handler();
    private PlaybackReceiver metaReceiver = null;
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleProgress();
        }
    };
    private SeekBar seekBar;

    DisplayImageOptions artworkOptions;

    private void updateProgress() {
        long pos = MusicController.getPosition();
        // The position is in milliseconds, and formatTime is given whole seconds.
        positionView.setText(MusicController.formatTime(getActivity(), pos / 1000));
        if (duration > 0) {
            // The seek bar works in thousandths of the track. The 1000L makes the multiply happen
            // in long before the divide, so the ratio is not cut off. Example: pos 90000 of
            // duration 180000 gives 500. The duration > 0 check avoids dividing by zero before any
            // track info has loaded.
            seekBar.setProgress((int) (1000L * pos / duration));
        }
    }

    private void updatePlayButton() {
        if (MusicController.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    private void updateRepeatShuffle() {
        try {
            // Only repeat mode 1 shows the active repeat icon. Every other value shows the stopped
            // icon.
            repeatButton.setImageResource(MusicController.service.getRepeatMode() == 1 ? R.drawable.ic_repeat : R.drawable.ic_repea_stop);
            // Shuffle mode 0 shows the stopped icon. Any other value shows shuffle as on.
            shuffleButton.setImageResource(MusicController.service.getShuffleMode() == 0 ? R.drawable.shuffle_stop : R.drawable.ic_shufeel);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    private void updateTrackInfo() {
        try {
            String currentArtworkUri = MusicController.service.getPath();
            ImageLoader.getInstance().displayImage("file:///" + currentArtworkUri, artworkView, artworkOptions);
            titleView.setText(MusicController.service.getTitle());
            artistView.setText(MusicController.service.getArtist());
            // The duration is kept so the progress ticks and seek-bar drags can convert between
            // time and bar position.
            duration = MusicController.service.getDuration();
            durationView.setText(MusicController.formatTime(context, duration / 1000));
            updatePlayButton();
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    public static PlayFragment newInstance() {
        return new PlayFragment();
    }

    private void scheduleProgress() {
        // Once paused is true, the tick neither updates nor reposts, which ends the loop.
        if (paused) return;
        // Clears any pending tick first, so at most one progress callback is ever queued, even
        // when this runs from both resume and the runnable.
        handler.removeCallbacks(progressRunnable);
        updateProgress();
        // Refreshes every 500 ms until paused is set.
        handler.postDelayed(progressRunnable, 500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_play, container, false);
        // A started service keeps running apart from any binding, so playback is not tied to this
        // view.
        context.startService(new Intent(context, IMusicChild.class));

        artworkView = (ImageView) rootView.findViewById(R.id.view2);
        artistView = (TextView) rootView.findViewById(R.id.textViewArtist);
        titleView = (TextView) rootView.findViewById(R.id.textViewTitle);
        positionView = (TextView) rootView.findViewById(R.id.textView6);
        durationView = (TextView) rootView.findViewById(R.id.textView7);

        DisplayMetrics dm = getResources().getDisplayMetrics();

        artworkOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_artwork_full)
                .showImageOnFail(R.drawable.default_artwork_full)
                .cacheOnDisk(true)
                .build();

        playButton = (ImageView) rootView.findViewById(R.id.imageButton3);
        nextButton = (ImageView) rootView.findViewById(R.id.imageButton4);
        prevButton = (ImageView) rootView.findViewById(R.id.imageButton2);
        shuffleButton = (ImageView) rootView.findViewById(R.id.imageButton5);
        repeatButton = (ImageView) rootView.findViewById(R.id.imageButton1);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicController.service.playPause();
                    // The icon is refreshed right after the toggle rather than waiting for a
                    // broadcast.
                    updatePlayButton();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicController.service.next();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicController.service.previous();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicController.service.toggleShuffle();
                    updateRepeatShuffle();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    MusicController.service.toggleRepeat();
                    updateRepeatShuffle();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

        seekBar = (SeekBar) rootView.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Seeks only while the user drags. Without this check, the setProgress calls from
                // updateProgress would seek back to the current spot on every tick.
                if (tracking) {
                    // This reverses the bar's scale. Example: progress 250 on a 200000 ms track
                    // seeks to 50000 ms.
                    MusicController.seekTo(duration * progress / 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
            }
        });

        // Tapping the duration label forces an immediate position refresh.
        durationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateProgress();
            }
        });
        updateTrackInfo();
        updateRepeatShuffle();

        FrameLayout mGesture = (FrameLayout)rootView.findViewById(R.id.mGesture);
        mGesture.setOnTouchListener(new SwipeTouchListener(getActivity(), dm.density));

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        updateTrackInfo();
        scheduleProgress();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Set before removing the callback, so no later call to scheduleProgress posts again.
        paused = true;
        handler.removeCallbacks(progressRunnable);
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTrackInfo();

        // The null check keeps the receiver registered only once. onStop() clears it to null after
        // unregistering, so the next onStart() can register again.
        if (metaReceiver == null) {
            metaReceiver = new PlaybackReceiver();
            final IntentFilter filter = new IntentFilter();
            filter.addAction("music.musicplayer.audioplayer.lite.metachanged");
            filter.addAction("music.musicplayer.audioplayer.lite.Queue");
            getActivity().registerReceiver(metaReceiver, filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (metaReceiver != null) {
            getActivity().unregisterReceiver(metaReceiver);
            metaReceiver = null;
        }
    }

    /**
     * This listener turns horizontal flings on the gesture area into next and previous track
     * commands.
     */
    public class SwipeTouchListener implements View.OnTouchListener {

        private final GestureDetector detector;

        private int swipeThreshold = 100;

        public SwipeTouchListener(Context ctx, float density) {
            // The threshold is 25 density-independent pixels turned into real pixels. Example:
            // density 2.0 gives 50. This replaces the 100 set above.
            swipeThreshold = Math.round(25 * density);
            detector = new GestureDetector(ctx,
                    new FlingGestureListener());

        }

        public void onSwipeRight() {
            try {
                MusicController.service.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        public void onSwipeLeft() {
            try {
                MusicController.service.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        /**
         * Vertical swipes are detected but do nothing.
         */
        public void onSwipeUp() {
        }

        public void onSwipeDown() {
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return detector.onTouchEvent(event);
        }

        private final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector keep following the gesture. Otherwise
                // no fling would be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean result = false;
                try {
                    float diffY = e2.getY() - e1.getY();
                    float diffX = e2.getX() - e1.getX();
                    // The larger axis of movement decides the swipe direction. A swipe also needs
                    // a speed above 800 pixels per second on that axis.
                    if (Math.abs(diffX) > Math.abs(diffY)) {
                        if (Math.abs(diffX) > swipeThreshold && Math.abs(velocityX) > 800) {
                            // A right swipe goes to the previous track and a left swipe to the
                            // next.
                            if (diffX > 0) {
                                onSwipeRight();
                            } else {
                                onSwipeLeft();
                            }
                        }
                    } else {
                        if (Math.abs(diffY) > swipeThreshold && Math.abs(velocityY) > 800) {
                            if (diffY > 0) {
                                onSwipeDown();
                            } else {
                                onSwipeUp();
                            }
                        }
                    }
                    // Any fling counts as handled, even one below the threshold. Only an exception
                    // makes this return false.
                    result = true;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                return result;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return super.onSingleTapConfirmed(event);

            }
        }
    }


    /**
     * This receiver updates the artwork, and for metachanged also the track text, when the service
     * broadcasts a change.
     */
    public class PlaybackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            String currentArtworkUri;
            // A metachanged broadcast reloads both the artwork and all track fields. A Queue
            // broadcast only reloads the artwork.
            if (action.equals("music.musicplayer.audioplayer.lite.metachanged")) {
                try {
                    currentArtworkUri = MusicController.service.getPath();
                    currentArtworkUri = "file:///" + currentArtworkUri;
                } catch (RemoteException e) {
                    // If the path cannot be read, the loader gets a null URI instead of a file
                    // path.
                    currentArtworkUri = null;
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(currentArtworkUri, artworkView, artworkOptions);
                updateTrackInfo();
            } else if (action.equals("music.musicplayer.audioplayer.lite.Queue")) {
                try {
                    currentArtworkUri = MusicController.service.getPath();
                    currentArtworkUri = "file:///" + currentArtworkUri;
                } catch (RemoteException e) {
                    currentArtworkUri = null;
                    e.printStackTrace();
                }
                ImageLoader.getInstance().displayImage(currentArtworkUri, artworkView, artworkOptions);
            }
        }
    }
}

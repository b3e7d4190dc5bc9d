/*
 * Defines the calls screens make on the music service, plus a Binder base class that carries them
 * within one process. The service extends MusicServiceStub and returns it from onBind, and the
 * client turns the IBinder back into this interface with asInterface. Nothing is marshalled, so a
 * binder from another process yields null.
 */
package music.musicplayer.audioplayer.lite;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the music service, Services.IMusicChild, which runs in the app's own
 * process. Times are in milliseconds; shuffle mode 0 is off and repeat mode 1 is on.
 */
public interface MusicServiceInterface extends IInterface {
    void open(long[] list, int position) throws RemoteException;

    void playPause() throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void toggleShuffle() throws RemoteException;

    void toggleRepeat() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    /** The album-art path of the current track. */
    String getPath() throws RemoteException;

    String getTitle() throws RemoteException;

    String getArtist() throws RemoteException;

    long getDuration() throws RemoteException;

    long getPosition() throws RemoteException;

    void seek(long position) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getQueueSize() throws RemoteException;

    abstract class MusicServiceStub extends Binder implements MusicServiceInterface {
        private static final String DESCRIPTOR = "music.musicplayer.audioplayer.lite.MusicServiceInterface";

        public MusicServiceStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static MusicServiceInterface asInterface(IBinder binder) {
            // A null binder gives null; otherwise the result is this same stub, so calls run
            // directly on the service's state.
            return binder == null ? null : (MusicServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}

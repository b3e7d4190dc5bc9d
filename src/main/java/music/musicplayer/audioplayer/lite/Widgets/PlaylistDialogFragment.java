/*
 * Builds an alert dialog with one text field. The Create button inserts a row with the trimmed
 * name into the media-store playlists table and confirms with a toast.
 */
package music.musicplayer.audioplayer.lite.Widgets;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

/** Asks for a name and creates a playlist of that name in the media store. */
public class PlaylistDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText name = new EditText(getActivity());
        // A view id lets the field's typed text be saved and restored when the dialog is
        // recreated.
        name.setId(android.R.id.edit);
        name.setHint("Playlist name");
        return new AlertDialog.Builder(getActivity())
                .setTitle("New playlist")
                .setView(name)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a name of only spaces counts as empty. The
                        // dialog still closes after the toast, because alert dialog buttons
                        // dismiss it.
                        String text = name.getText().toString().trim();
                        if (text.isEmpty()) {
                            Toast.makeText(getActivity(), "Enter a name for the playlist", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Audio.Playlists.NAME, text);
                        // Only the name is set, so the new playlist starts without tracks.
                        getActivity().getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                        Toast.makeText(getActivity(), "Playlist " + text + " created", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}

package ahc.pidev.carlos.audiohovercontroller.playlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks before deleting PlayListClass.playlistName. Yes deletes it from storage and from the list
 * on screen, hands the service back the whole library if that playlist was playing and lets it
 * reload its playlist names.
 */
public class DeletePlaylistConfirmDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String name = PlayListClass.playlistName;
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.delete_playlist, name))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayListClass playlists = (PlayListClass) getActivity();
                        UtilIO.removePlaylist(playlists, name);
                        playlists.playlistNames.remove(name);
                        playlists.refresh();

                        BackgroundControl bc = BackgroundControl.context;
                        if (bc != null) {
                            if (name.equals(bc.currentPlaylist))
                                bc.removedPlaylist();
                            // Lets the playback service reload its playlists, as a rename does.
                            bc.updatePlaylists();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}

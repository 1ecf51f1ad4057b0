/*
 * Asks for a playlist name and hands it to the host activity through Communicator, together with
 * PlayListClass.playlistName. That value is null for a new playlist or holds the old name for a
 * rename. The name is first normalized and trimmed, then accepted only if it is longer than two
 * characters and no playlist already has it. Otherwise a toast explains why. The host activity
 * must implement Communicator, or onAttach fails with a ClassCastException.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class InputPlaylistName extends DialogFragment{

    EditText et_input;
    Button btn_create;
    Communicator communicator;

    interface Communicator{
        public void onDialogMessage(String oldname,String message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        communicator = (Communicator ) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_playlist_name,null);
        getDialog().setTitle(R.string.newPlaylist);

        // Opens the soft keyboard together with the dialog so the user can type at once.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        et_input = (EditText) view.findViewById(R.id.et_input);
        et_input.setSingleLine();

        btn_create = (Button) view.findViewById(R.id.btn_create);
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String namePlaylist=TextComparator.getDatabaseWritable(et_input.getText().toString()).trim();

                // For example "ab" is rejected as too short, while "abc" is passed on.
                if(namePlaylist.length()>2) {//nombre valido
                    if(!UtilIO.existsPlaylist(MainActivity.context,namePlaylist)) {
                        communicator.onDialogMessage(PlayListClass.playlistName,namePlaylist);
                    }else
                        Toast.makeText(MainActivity.context, R.string.nameExists, Toast.LENGTH_SHORT).show();
                }else
                    Toast.makeText(MainActivity.context,R.string.tooShortName, Toast.LENGTH_SHORT).show();
                // The dialog closes after every press, whether or not the name was accepted.
                dismiss();
            }
        });

        return view;
    }
}

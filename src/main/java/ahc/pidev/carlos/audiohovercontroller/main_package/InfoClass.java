package ahc.pidev.carlos.audiohovercontroller.main_package;

import ahc.pidev.carlos.audiohovercontroller.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Help dialog of the main screen: how the buttons, the hover over the proximity sensor and the
 * voice commands work.
 */
public class InfoClass extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.help_title)
                .setMessage(R.string.help_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

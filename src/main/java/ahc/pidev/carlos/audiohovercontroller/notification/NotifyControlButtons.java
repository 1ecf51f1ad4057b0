package ahc.pidev.carlos.audiohovercontroller.notification;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that runs one BackgroundControl action chosen by EXTRA_ACTION_KEY and
 * finishes at once.
 */
public class NotifyControlButtons extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackgroundControl bc=BackgroundControl.context;
        // EXTRA_PLAY and EXTRA_PAUSE both call pauseResume, and 0 or any unknown code does nothing.
        int action=getIntent().getIntExtra(BackgroundControl.EXTRA_ACTION_KEY,0);

        if(action==BackgroundControl.EXTRA_PLAY){
            bc.pauseResume();
        }else if(action==BackgroundControl.EXTRA_PAUSE){
            bc.pauseResume();
        }else if(action==BackgroundControl.EXTRA_NEXT){
            bc.nextSong();
        }else if(action==BackgroundControl.EXTRA_PREV){
            bc.playPreviousSong();
        }else if(action==BackgroundControl.EXTRA_LOCK){
            bc.sensorLock=true;
        }else if(action==BackgroundControl.EXTRA_UNLOCK){
            bc.sensorLock=false;
        }

        finish();

    }


}

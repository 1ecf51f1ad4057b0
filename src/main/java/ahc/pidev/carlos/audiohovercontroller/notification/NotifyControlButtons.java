package ahc.pidev.carlos.audiohovercontroller.notification;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;

import android.app.Activity;
import android.os.Bundle;

/**
 * Invisible activity that runs one BackgroundControl action chosen by "extra_action_key" and
 * finishes at once.
 */
public class NotifyControlButtons extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackgroundControl bc=BackgroundControl.context;
        // Codes 1 and 2 both call pauseResume, and 0 or any unknown code does nothing.
        int action=getIntent().getIntExtra("extra_action_key",0);

        if(action==1){
            bc.pauseResume();
        }else if(action==2){
            bc.pauseResume();
        }else if(action==3){
            bc.nextSongTTAux();
        }else if(action==4){
            bc.playPreviousSong();
        }else if(action==5){
            bc.sensorLock=true;
        }else if(action==6){
            bc.sensorLock=false;
        }

        finish();

    }


}

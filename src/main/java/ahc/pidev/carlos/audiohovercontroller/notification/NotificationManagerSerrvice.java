/*
 * Turns a notification button press into one action on the running BackgroundControl instance,
 * chosen by an integer code in the start intent: 0 previous song, 1 pause or resume, 2 next song,
 * 3 stop the service and close the main activity, 4 voice recognition, 5 toggle the lock. It
 * relies on the static BackgroundControl.context being set. A missing extra reads as -1, which
 * matches no case.
 */
package ahc.pidev.carlos.audiohovercontroller.notification;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started once per notification button press. It relays the extra EXTRA_NOTF_BUTTONS to
 * BackgroundControl.context and then stops itself.
 */
public class NotificationManagerSerrvice extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The default -1 falls through the switch, so the service only stops itself.
        int opt=intent.getIntExtra(BackgroundControl.EXTRA_NOTF_BUTTONS,-1);


        switch(opt){
            case 0:
                BackgroundControl.context.playPreviousSong();
                break;
            case 1:
                BackgroundControl.context.pauseResume();
                break;
            case 2:
                BackgroundControl.context.nextSong();
                break;
            case 3:
                //cerrar app
                try {
                    stopService(new Intent(getBaseContext(), BackgroundControl.class));
                    if(MainActivity.context!=null)
                        MainActivity.context.finish();
                }catch(Exception e){

                    stopService(new Intent(getBaseContext(), BackgroundControl.class));
                    MainActivity.context.finish();
                }
                break;
            case 4:
                //comando de voz!
                BackgroundControl.context.speechRecognition();
                break;
            case 5:
                // Flips the lock flag, then re-posts the notification so its button shows the new
                // state.
                BackgroundControl.context.locked = !BackgroundControl.context.locked;
                //actualizar boton
                BackgroundControl.context.nf_manager.notify(BackgroundControl.NOTIFICATION_ID, BackgroundControl.context.updateNotification());
                break;
        }

        // Stopping by startId means a press that arrives while this one runs keeps the service
        // alive until it is handled too.
        stopSelf(startId);
        // Not sticky, so if the process is killed a press is not replayed with a null intent.
        return START_NOT_STICKY;
    }
}

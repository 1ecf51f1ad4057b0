/*
 * Checks the notification's buttons and the NotifyControlButtons activity, which runs the action
 * number given in EXTRA_ACTION_KEY. press inflates the posted big view and clicks into it. act
 * builds the control activity with the action and settles. Each check then reads the service after
 * the action.
 */
package ahc.pidev.carlos.audiohovercontroller.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import phone.Phone;

public class NotificationTest extends AppTest {

    @Test
    public void notificationButtonsControlThePlayerAndTheHoverLock() {
        press(R.id.notf_playbtn);
        assertTrue(service().mp.isPlaying());
        press(R.id.notf_nextbtn);
        // Cold River's album is shown beside its name.
        assertEquals("Cold River.mp3", shown(R.id.notf_songName));
        assertEquals("Night Drives", shown(R.id.notf_songAlbum));
        press(R.id.notf_prevbtn);
        assertEquals("Blue Sky.mp3", shown(R.id.notf_songName));

        // While unlocked, the blocker text reads LISTENING. Pressing the cover locks and clears
        // it.
        assertEquals(BackgroundControl.LISTENING, shown(R.id.blockerText));
        press(R.id.notf_cover);
        assertTrue(service().locked);
        assertEquals("", shown(R.id.blockerText));

        press(R.id.notf_speech);
        assertTrue(service().recording);

        // The text area opens the main screen.
        press(R.id.linearLayout);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        press(R.id.notf_closbtn);
        assertFalse(main.isMyServiceRunning(BackgroundControl.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void controlActivityRunsTheActionThatAnotherAppAsksFor() {
        // Actions 1 to 6 are play, pause, next, previous, sensor lock on and sensor lock off.
        act(1);
        assertTrue(service().mp.isPlaying());
        act(2);
        assertFalse(service().mp.isPlaying());
        act(3);
        assertEquals("Cold River.mp3", song());
        act(4);
        assertEquals("Blue Sky.mp3", song());
        act(5);
        assertTrue(service().sensorLock);
        act(6);
        assertFalse(service().sensorLock);
    }

    private void act(int action) {
        Intent intent = new Intent(main, NotifyControlButtons.class).putExtra(BackgroundControl.EXTRA_ACTION_KEY, action);
        Activity control = Robolectric.buildActivity(NotifyControlButtons.class, intent).setup().get();
        // The control activity is already finishing after setup, before its action settles.
        assertTrue(control.isFinishing());
        Phone.settle();
    }
}

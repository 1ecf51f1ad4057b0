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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import phone.Phone;

public class NotificationTest extends AppTest {

    @Test
    public void notificationButtonsControlThePlayerAndTheHoverLock() {
        press(R.id.notf_playbtn);
        assertTrue(service().mp.isPlaying());
        press(R.id.notf_nextbtn);
        assertEquals("Cold River.mp3", shown(R.id.notf_songName));
        assertEquals("Night Drives", shown(R.id.notf_songAlbum));
        press(R.id.notf_prevbtn);
        assertEquals("Blue Sky.mp3", shown(R.id.notf_songName));

        assertEquals(BackgroundControl.LISTENING, shown(R.id.blockerText));
        press(R.id.notf_cover);
        assertTrue(service().locked);
        assertEquals("", shown(R.id.blockerText));

        press(R.id.notf_speech);
        assertTrue(service().recording);

        press(R.id.linearLayout);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        press(R.id.notf_closbtn);
        assertFalse(main.isMyServiceRunning(BackgroundControl.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void controlActivityRunsTheActionThatAnotherAppAsksFor() {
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

    private View notification() {
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BackgroundControl.NOTIFICATION_ID);
        return posted.bigContentView.apply(main, new FrameLayout(main));
    }

    private void press(int id) {
        notification().findViewById(id).performClick();
        Phone.settle();
    }

    private String shown(int id) {
        return ((TextView) notification().findViewById(id)).getText().toString();
    }

    private void act(int action) {
        Intent intent = new Intent(main, NotifyControlButtons.class).putExtra(BackgroundControl.EXTRA_ACTION_KEY, action);
        Activity control = Robolectric.buildActivity(NotifyControlButtons.class, intent).setup().get();
        assertTrue(control.isFinishing());
        Phone.settle();
    }
}

package ahc.pidev.carlos.audiohovercontroller.main_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

public class PlayerTest extends AppTest {

    @Test
    public void launchLoadsTheFirstSongPausedAndPostsItsNotification() {
        assertTrue(main.isMyServiceRunning(BackgroundControl.class));
        assertEquals(3, service().songList.length);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));
        assertTrue(text(main, R.id.song_length).matches("3:00|2:59"));
        assertEquals(180, main.seekbar.getMax());
        assertFalse(service().mp.isPlaying());
        assertEquals(R.drawable.player_play, icon(main, R.id.player_playbtn));
        assertEquals(main.getColor(R.color.my_blue), main.getWindow().getStatusBarColor());

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BackgroundControl.NOTIFICATION_ID);
        assertEquals("Blue Sky.mp3", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}

/*
 * Drives the player through the main screen's buttons, seek bar and sleep timer, and checks the
 * running service and the screen afterwards. Each test starts paused on Blue Sky, the first of
 * three mp3 songs: Blue Sky, Cold River, Dawn Song. ShadowLooper advances time to reach song ends
 * and the previous-button threshold. pickSleepTime is the shared path through the timer dialog and
 * returns the toast that confirms the timer.
 */
package ahc.pidev.carlos.audiohovercontroller.main_package;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import phone.Phone;

public class PlayerTest extends AppTest {

    @Test
    public void launchLoadsTheFirstSongPausedAndPostsItsNotification() {
        assertTrue(main.isMyServiceRunning(BackgroundControl.class));
        // There are three songs, not four, because the mp3 filter, on by default, leaves out
        // Evening Rain.wav.
        assertEquals(3, service().songList.length);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));
        // Either text is accepted for the 180-second stub song.
        assertTrue(text(main, R.id.song_length).matches("3:00|2:59"));
        assertEquals(180, main.seekbar.getMax());
        assertFalse(service().mp.isPlaying());
        assertEquals(R.drawable.player_play, icon(main, R.id.player_playbtn));
        assertEquals(main.getColor(R.color.my_blue), main.getWindow().getStatusBarColor());

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BackgroundControl.NOTIFICATION_ID);
        assertEquals("Blue Sky.mp3", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void playButtonTogglesAndShowsTheNextAction() {
        tap(main, R.id.player_playbtn);
        assertTrue(service().mp.isPlaying());
        assertEquals(R.drawable.player_pause, icon(main, R.id.player_playbtn));

        tap(main, R.id.player_playbtn);
        assertFalse(service().mp.isPlaying());
        assertEquals(R.drawable.player_play, icon(main, R.id.player_playbtn));
    }

    @Test
    public void nextButtonWrapsRepeatsAndShuffles() {
        // From Blue Sky, three taps go to Cold River, then Dawn Song, then back to Blue Sky.
        tap(main, R.id.next_song_btn);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        tap(main, R.id.next_song_btn);
        tap(main, R.id.next_song_btn);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));

        // With repeat on, next stays on the same song.
        tap(main, R.id.repeat_song_btnf);
        tap(main, R.id.next_song_btn);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));

        // Shuffle turns repeat off, as the next test checks. Thirty random nexts are expected to
        // reach all three songs.
        tap(main, R.id.rand_song_btn);
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            tap(main, R.id.next_song_btn);
            played.add(text(main, R.id.song_name));
        }
        assertEquals(3, played.size());
    }

    @Test
    public void previousButtonGoesBackThroughHistoryOrRestartsPastTwoSeconds() {
        // Two nexts reach Dawn Song, and each previous steps back through the history.
        tap(main, R.id.next_song_btn);
        tap(main, R.id.next_song_btn);
        tap(main, R.id.prev_song_btn);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        tap(main, R.id.prev_song_btn);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));

        tap(main, R.id.next_song_btn);
        // Three seconds on Cold River passes the two-second mark, so previous restarts it at
        // position 0 instead of going back.
        ShadowLooper.idleMainLooper(3, SECONDS);
        tap(main, R.id.prev_song_btn);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        assertEquals(0, service().mp.getCurrentPosition());
    }

    @Test
    public void shuffleAndRepeatButtonsEachClearTheOther() {
        tap(main, R.id.rand_song_btn);
        assertTrue(service().isShuffle);
        assertEquals(R.drawable.rand_player_btn, icon(main, R.id.rand_song_btn));

        // Repeat clears shuffle. The rand_player_btnf icon is the shuffle-off state, as the first
        // and last checks show.
        tap(main, R.id.repeat_song_btnf);
        assertTrue(service().isRepeat);
        assertFalse(service().isShuffle);
        assertEquals(R.drawable.repeat_player_btn, icon(main, R.id.repeat_song_btnf));
        assertEquals(R.drawable.rand_player_btnf, icon(main, R.id.rand_song_btn));

        tap(main, R.id.rand_song_btn);
        assertFalse(service().isRepeat);
        assertEquals(R.drawable.repeat_player_btnf, icon(main, R.id.repeat_song_btnf));

        tap(main, R.id.rand_song_btn);
        assertFalse(service().isShuffle);
        assertEquals(R.drawable.rand_player_btnf, icon(main, R.id.rand_song_btn));
    }

    @Test
    public void seekBarShowsTimeLeftWhileDraggingAndSeeksOnRelease() {
        SeekBar bar = main.seekbar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // While the bar is being dragged, the label shows time left: at 60 of 180 seconds it reads
        // 2:00.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(60);
        assertEquals("2:00", text(main, R.id.song_length));

        // Seeking happens only on release, and progress 60 becomes 60000 ms.
        listener.onStopTrackingTouch(bar);
        Phone.settle();
        assertEquals(60000, service().mp.getCurrentPosition());
    }

    @Test
    public void moreButtonShowsAndHidesTheExtraButtons() {
        View extra = main.findViewById(R.id.media_buttons_lay);
        tap(main, R.id.player_morebtn);
        assertEquals(View.VISIBLE, extra.getVisibility());
        assertEquals(R.drawable.player_less, icon(main, R.id.player_morebtn));

        tap(main, R.id.player_morebtn);
        assertEquals(View.INVISIBLE, extra.getVisibility());
        assertEquals(R.drawable.player_more, icon(main, R.id.player_morebtn));
    }

    @Test
    public void sleepTimerSaysWhenMusicStopsAndASecondTapCancelsIt() {
        assertEquals("Music stops in 1 hour and 30 minutes", pickSleepTime(90));
        assertNotNull(service().sleep_timer);
        assertEquals(R.drawable.player_alarmon, icon(main, R.id.chrono_btn));

        // Tapping the clock while a timer is set cancels the timer instead of opening the picker.
        tap(main, R.id.chrono_btn);
        assertNull(service().sleep_timer);
        assertEquals(R.drawable.player_alarmoff, icon(main, R.id.chrono_btn));
    }

    @Test
    public void sleepTimerStopsTheServiceAndClosesTheMainScreen() {
        pickSleepTime(1);
        // Runs the shutdown task at once instead of waiting. cancelTimer afterwards drops the
        // timer that is still scheduled.
        service().new MyShutDownManager().run();
        Phone.settle();
        assertFalse(main.isMyServiceRunning(BackgroundControl.class));
        assertTrue(main.isFinishing());
        service().cancelTimer();
    }

    @Test
    public void aSecondSleepTimerReplacesTheFirstAndClosingTheAppDropsIt() throws Exception {
        // The second timer replaces the first, and closing from the notification is expected to
        // leave neither active.
        service().setTimer(1);
        service().setTimer(1);
        press(R.id.notf_closbtn);
        MainActivity reopened = Phone.launch();
        Thread.sleep(1500);
        Phone.settle();
        assertTrue(reopened.isMyServiceRunning(BackgroundControl.class));
        assertFalse(reopened.isFinishing());
    }

    @Test
    public void anEmptyLibraryStartsWithNothingToPlay() throws Exception {
        // An empty folder under target/ replaces the stub music, so the app boots with no songs.
        File noMusic = new File("target/no-music");
        noMusic.mkdirs();
        Phone.off();
        Phone.boot(noMusic);
        main = Phone.launch();
        assertEquals("Voice Music Player", text(main, R.id.song_name));
        assertEquals("Audio Hover Controller", shown(R.id.notf_songName));

        // With no songs, play, the notification's play and cover presses, and the voice question
        // all do nothing; a null reply means nothing was spoken.
        tap(main, R.id.player_playbtn);
        press(R.id.notf_playbtn);
        press(R.id.notf_cover);
        assertFalse(service().mp.isPlaying());
        assertNull(say("what track"));
        // Relaunching keeps the empty-library title.
        main = Phone.launch();
        assertEquals("Voice Music Player", text(main, R.id.song_name));
    }

    @Test
    public void sleepTimerToastNamesHoursAndMinutes() {
        // 0 minutes reads as 24 hours and -30 as 23 hours and 30 minutes, so a time not after now
        // counts toward the next day. Each tap after a toast cancels the timer before the next
        // pick.
        int[] minutesFromNow = {60, 120, 1, 30, 61, 121, 150, 0, -30};
        String[] said = {"1 hour", "2 hours", "1 minute", "30 minutes", "1 hour and 1 minute",
                "2 hours and 1 minute", "2 hours and 30 minutes", "24 hours", "23 hours and 30 minutes"};
        for (int i = 0; i < said.length; i++) {
            assertEquals("Music stops in " + said[i], pickSleepTime(minutesFromNow[i]));
            tap(main, R.id.chrono_btn);
        }
    }

    @Test
    public void helpButtonTellsHowToUseTheApp() {
        tap(main, R.id.btn_help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) help.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message.contains("wave"));
        assertTrue(message.contains("previous track"));
    }

    @Test
    public void endOfSongPlaysTheNextOneAndWraps() {
        tap(main, R.id.player_playbtn);
        // 181 seconds passes the end of the 180-second first song, so Cold River plays; 360
        // seconds more are expected to wrap back to Blue Sky.
        ShadowLooper.idleMainLooper(181, SECONDS);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        assertTrue(service().mp.isPlaying());
        ShadowLooper.idleMainLooper(360, SECONDS);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));
    }

    @Test
    public void endOfSongTakesRepeatBeforeShuffle() {
        // Both flags are set directly because their buttons clear each other. Five song ends stay
        // on Blue Sky, so repeat wins.
        service().isRepeat = true;
        service().isShuffle = true;
        tap(main, R.id.player_playbtn);
        for (int i = 0; i < 5; i++)
            ShadowLooper.idleMainLooper(181, SECONDS);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));
    }

    @Test
    public void historyKeepsTheLast64Songs() {
        // Seventy nexts push more entries than the history keeps, and only 64 remain.
        for (int i = 0; i < 70; i++)
            tap(main, R.id.next_song_btn);
        assertEquals(64, service().lastSongIndex.size());
    }

    /** Picks a time on the sleep timer's clock, minutes from now, and returns the toast. */
    private String pickSleepTime(int minutesFromNow) {
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.yield();
        // The wait before this keeps the picked minute from rolling over before the dialog is
        // confirmed, which would shift the toast by a minute.
        tap(main, R.id.chrono_btn);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, minutesFromNow);
        // Sets the picker minutesFromNow ahead of now; zero or negative values land at or before
        // now.
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        return ShadowToast.getTextOfLatestToast();
    }
}

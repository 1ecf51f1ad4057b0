/*
 * Drives the app by voice and by proximity sensor. Taps on the microphone button and spoken
 * phrases must pick songs, switch shuffle, repeat and normal mode, choose playlists and answer
 * spoken questions. Hovers over the sensor with the screen off must resume, skip, pause or start
 * listening, depending on how long the hand stays. After each event, Phone.settle runs the main
 * thread's messages and the service starts and stops, so every assert sees the settled state.
 */
package ahc.pidev.carlos.audiohovercontroller.speech_recognition;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.speech.SpeechRecognizer;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;

import phone.Phone;

public class VoiceAndHoverTest extends AppTest {

    @Test
    public void microphonePlaysTheSpokenSongAndAnswersWhatTrack() {
        tap(main, R.id.speech_btn);
        assertNotNull(recognizer().getLastRecognizerIntent());
        // There are two recognition results and only the second names a song; that song plays and
        // no spoken answer comes back (null).
        assertNull(hear("blue river", "cold river"));
        assertEquals("Cold River.mp3", song());
        assertTrue(service().mp.isPlaying());
        assertEquals(R.drawable.player_micro, icon(main, R.id.speech_btn));

        tap(main, R.id.speech_btn);
        assertEquals("the current track is cold river", hear("what track"));
    }

    @Test
    public void spokenCommandsActAndAnswer() {
        UtilIO.insert(main, "Evening", "Cold River.mp3");
        UtilIO.insert(main, "Evening", "Dawn Song.mp3");
        service().updatePlaylists();

        assertEquals("shuffle mode activated", say("shuffle mode"));
        assertTrue(service().isShuffle);
        // Repeat and shuffle exclude each other: turning repeat on switches shuffle off.
        assertEquals("repeat mode activated", say("repeat track"));
        assertTrue(service().isRepeat);
        assertFalse(service().isShuffle);
        assertEquals(R.drawable.repeat_player_btn, icon(main, R.id.repeat_song_btnf));
        assertEquals("normal mode activated", say("normal mode"));
        assertFalse(service().isRepeat);

        assertEquals("no playlist selected", say("what playlist"));
        // No playlist here is named Morning. Matching ignores case, but the answer uses the stored
        // name Evening, and choosing it plays its first inserted song.
        assertEquals("playlist unknown", say("playlist morning"));
        assertEquals("playlist Evening selected", say("playlist evening"));
        assertEquals("Cold River.mp3", song());
        assertEquals("the current playlist is Evening", say("what playlist"));
        tap(main, R.id.next_song_btn);
        // Playing all songs keeps the current track, which is Dawn Song after next in Evening, and
        // makes playList the very same array as songList.
        assertEquals("playing all songs", say("play all music"));
        assertSame(service().songList, service().playList);
        assertEquals("the current track is dawn song", say("what track"));
        tap(main, R.id.next_song_btn);
        assertEquals("Blue Sky.mp3", song());

        // Five seconds of looper time move playback on, so the restart shows as position 0.
        ShadowLooper.idleMainLooper(5, SECONDS);
        say("restart track");
        assertEquals(0, service().mp.getCurrentPosition());
        say("playlist evening");
        say("dawn song");
        // Previous follows the Evening playlist, so from Dawn Song it goes back to Cold River.
        say("previous track");
        assertEquals("Cold River.mp3", song());
    }

    @Test
    public void anErrorAfterSpeechLeavesTheNextListeningAlone() throws InterruptedException {
        tap(main, R.id.speech_btn);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        recognizer().triggerOnEndOfSpeech();
        // The first listening ends in a no-match error after end of speech. The second listening,
        // begun right after, must still be recording 3.5 real seconds later, with the player's
        // left volume at 0.1.
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        tap(main, R.id.speech_btn);
        recognizer().triggerOnReadyForSpeech(new Bundle());
        Thread.sleep(3500);
        Phone.settle();
        assertTrue(service().recording);
        assertEquals(0.1f, shadowOf(service().mp).getLeftVolume(), 0);
    }

    @Test
    public void aPhraseThatMatchesNoSongOrCommandResumesTheSong() {
        say("hello there");
        assertEquals("Blue Sky.mp3", song());
        assertTrue(service().mp.isPlaying());
    }

    @Test
    public void hoverWithTheScreenOffResumesSkipsPausesAndListens() throws InterruptedException {
        PowerManager power = (PowerManager) main.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);

        // A short hover resumes playback and a second one skips to the next song. A 1.2 s hover
        // pauses, and the same hover while paused starts speech recognition.
        hover(0);
        assertTrue(service().mp.isPlaying());
        assertEquals("Blue Sky.mp3", song());
        hover(0);
        assertEquals("Cold River.mp3", song());

        hover(1200);
        assertFalse(service().mp.isPlaying());
        hover(1200);
        assertTrue(service().recording);
        assertNotNull(recognizer().getLastRecognizerIntent());
    }

    @Test
    public void hoverDoesNothingWhileTheScreenIsOnOrTheHoverIsLocked() throws InterruptedException {
        hover(0);
        assertFalse(service().mp.isPlaying());

        shadowOf((PowerManager) main.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // The locked flag blocks hover even with the screen off.
        service().locked = true;
        hover(0);
        assertFalse(service().mp.isPlaying());
    }

    /** A hand over the proximity sensor, held for the given time. */
    private void hover(long millis) throws InterruptedException {
        // A hover is two proximity events: value 0 is near, and the sensor's maximum range (5, set
        // by Phone.boot) is far. Sleeping between them in real time lets the app measure how long
        // the hand is held.
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] {0f}).build());
        Thread.sleep(millis);
        Phone.settle();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity)
                .setValues(new float[] {proximity.getMaximumRange()}).build());
        Phone.settle();
    }
}

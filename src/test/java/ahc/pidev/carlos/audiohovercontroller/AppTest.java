/*
 * Base class for the app's screen tests. Before each test it boots the phone on the stubs/music
 * folder and launches the main screen into main, and after each test it turns the phone off. Its
 * helpers act as a user would: they tap screen views, press views of the posted notification and
 * speak to the recognizer, and each follows the action with Phone.settle. Tests then read playback
 * state through service(), which returns the static BackgroundControl.context.
 */
package ahc.pidev.carlos.audiohovercontroller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import phone.MediaLibrary;
import phone.Phone;

/**
 * Boots the phone with the music folder in stubs/ (Blue Sky, Cold River and Dawn Song by title, and
 * Evening Rain.wav, which the mp3 filter hides) and launches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected MainActivity main;

    @Before
    public void launch() throws Exception {
        Phone.boot(new File("stubs/music"));
        main = Phone.launch();
    }

    @After
    public void off() {
        Phone.off();
    }

    protected BackgroundControl service() {
        return BackgroundControl.context;
    }

    /**
     * Column 0 of the current playList row is compared with file names such as Cold River.mp3, so
     * it holds the song's file name.
     */
    protected String song() {
        return service().playList[service().currentSongIndex][0];
    }

    protected void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Phone.settle();
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected int icon(Activity screen, int id) {
        return icon(screen.getWindow().getDecorView(), id);
    }

    protected int icon(View view, int id) {
        // Robolectric records the resource a drawable was created from. A drawable built from a
        // bitmap, such as a loaded cover, reports -1.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    protected View notification() {
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(BackgroundControl.NOTIFICATION_ID);
        // Inflates the big view of the posted notification into a new layout on each call, so
        // press and shown see the views as last posted.
        return posted.bigContentView.apply(main, new FrameLayout(main));
    }

    protected void press(int id) {
        notification().findViewById(id).performClick();
        Phone.settle();
    }

    protected String shown(int id) {
        return ((TextView) notification().findViewById(id)).getText().toString();
    }

    /** Opens the screen that the last tap started. */
    protected <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Robolectric only records the start request, so the last started intent is taken and the
        // activity is built and set up from it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Phone.settle();
        return activity;
    }

    /** Waits for the cover loader to show the first row's cover, which has album art. */
    protected void waitForCovers(ListView list) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, for about five seconds, while the first row still
        // shows the placeholder cover.
        for (int wait = 0; wait < 100 && icon(list.getChildAt(0), R.id.imageCoverView) == R.drawable.no_song_cover; wait++) {
            Thread.sleep(50);
            Phone.settle();
        }
        // -1 means the cover came from a bitmap rather than a resource; this fails if the loop ran
        // out first.
        assertEquals(-1, icon(list.getChildAt(0), R.id.imageCoverView));
    }

    /** Album art files opened from the media library and not closed yet. */
    protected int openAlbumArt() {
        int open = 0;
        // The break counts each close-guard error once, even if its stack passes through openFile
        // more than once.
        for (Throwable opened : ShadowCloseGuard.getErrors())
            for (StackTraceElement at : opened.getStackTrace())
                if (at.getClassName().equals(MediaLibrary.class.getName()) && at.getMethodName().equals("openFile")) {
                    open++;
                    break;
                }
        return open;
    }

    protected ShadowSpeechRecognizer recognizer() {
        return shadowOf(service().sr);
    }

    /** Speaks after a tap on the microphone; returns the spoken reply. */
    protected String say(String phrase) {
        tap(main, R.id.speech_btn);
        return hear(phrase);
    }

    /** The recognizer hears the phrases as its results; returns the spoken reply. */
    protected String hear(String... phrases) {
        // Clearing first makes a null reply mean nothing was spoken for these phrases, not a
        // leftover from an earlier command.
        shadowOf(service().tts).clearLastSpokenText();
        // Drives the listener through ready, end of speech and results, in that order.
        recognizer().triggerOnReadyForSpeech(new Bundle());
        recognizer().triggerOnEndOfSpeech();
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        recognizer().triggerOnResults(results);
        Phone.settle();
        return shadowOf(service().tts).getLastSpokenText();
    }
}

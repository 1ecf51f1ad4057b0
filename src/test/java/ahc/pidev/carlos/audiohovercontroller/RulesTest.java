/*
 * Checks app rules that need no booted phone: word matching between file names and spoken text,
 * song lookup by voice, time formatting, setting defaults, and playlist rows stored through
 * UtilIO. Each test builds only the objects it calls.
 */
package ahc.pidev.carlos.audiohovercontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.settings.SettingsClass;
import ahc.pidev.carlos.audiohovercontroller.speech_recognition.SpeechRecognitionListener;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void textComparatorCountsNormalizedWordsOfThreeLettersOrNumbers() {
        // Only tres is in both texts.
        assertEquals(1, TextComparator.getCoincidences("tres caminos", "los tres"));
        // Accents and the .mp3 extension are dropped before matching, so cancion and rio match for
        // 2; del has no partner.
        assertEquals(2, TextComparator.getCoincidences("Canción del Río.mp3", "cancion rio"));
        assertEquals(2, TextComparator.getCoincidences("blue sky", "sky is blue"));
        assertEquals(0, TextComparator.getCoincidences("blue sky", "green"));
        // Dos becomes the digit 2 along with the lowercase and accent filters.
        assertEquals("cancion 2", TextComparator.applyAllFilters("Canción Dos.mp3"));
        assertEquals("song", TextComparator.removeFileExtension("song.wav"));
        // The tilde and both quote marks are removed.
        assertEquals("Espana rock", TextComparator.getDatabaseWritable("España \"rock'"));
    }

    @Test
    public void getAproxTellsNoInputNoMatchAndKeepsTheFirstOfATie() {
        // getAprox runs here with a null constructor argument.
        SpeechRecognitionListener listener = new SpeechRecognitionListener(null);
        String[][] songs = {{"blue sky.mp3"}, {"cold river.mp3"}, {"river cold.mp3"}};
        // -1 means no input: an empty song table, a null phrase array or an empty one.
        assertEquals(-1, listener.getAprox(new String[0][], new String[] {"cold river"}));
        assertEquals(-1, listener.getAprox(songs, null));
        assertEquals(-1, listener.getAprox(songs, new String[0]));
        // -2 means phrases were given but none matched a song.
        assertEquals(-2, listener.getAprox(songs, new String[] {"green field"}));
        // cold river scores equally on rows 1 and 2; the result 1 shows the earlier row is kept.
        assertEquals(1, listener.getAprox(songs, new String[] {"blue", "cold river"}));
    }

    @Test
    public void formatDatePadsOnlyAfterALargerField() {
        BackgroundControl service = new BackgroundControl();
        // Five seconds has no larger field, so it is not padded. 3725000 ms is 1 h 2 min 5 s,
        // which gives 1:02:05.
        assertEquals("5", service.formatDate(5000));
        assertEquals("1:05", service.formatDate(65000));
        assertEquals("1:02:05", service.formatDate(3725000));
        // A zero minutes field is still padded to 00 when hours are shown.
        assertEquals("1:00:05", service.formatDate(3605000));
    }

    @Test
    public void settingsHaveDefaultsUntilSaved() {
        // get() without setup only constructs the activity, which is enough to serve as a context
        // here.
        Activity activity = Robolectric.buildActivity(SettingsClass.class).get();
        Service service = Robolectric.buildService(BackgroundControl.class).get();
        // Nothing has been saved, so each getter returns its default, and the activity and the
        // service read the same values.
        assertEquals(5, UtilIO.getColor(activity));
        assertEquals(5, UtilIO.getColor(service));
        assertEquals(3, UtilIO.getCrossfadeDelay(service));
        assertTrue(UtilIO.getMp3FilterEnabled(service));
        assertEquals(0, UtilIO.getStyle(activity));
        assertEquals(R.color.bg_claro, UtilIO.getBackgorundColor(activity));
    }

    @Test
    public void aPlaylistLivesInItsSongRows() {
        Activity activity = Robolectric.buildActivity(SettingsClass.class).get();
        UtilIO.insert(activity, "Evening", "Cold River.mp3");
        UtilIO.insert(activity, "Evening", "Dawn Song.mp3");
        UtilIO.insert(activity, "Morning", "Dawn Song.mp3");
        // With a null playlist the list covers all playlists, and Dawn Song, stored under two
        // playlists, appears once.
        assertArrayEquals(new String[] {"Cold River.mp3", "Dawn Song.mp3"}, UtilIO.getSongList(activity, null));

        // Renaming moves both of Evening's songs, so the old name is gone and Night holds two.
        UtilIO.updatePlaylistName(activity, "Evening", "Night");
        assertFalse(UtilIO.existsPlaylist(activity, "Evening"));
        assertEquals(2, UtilIO.getSongList(activity, "Night").length);

        // Removing Morning's only song also removes the playlist itself.
        UtilIO.removeSong(activity, "Morning", "Dawn Song.mp3");
        assertFalse(UtilIO.existsPlaylist(activity, "Morning"));
        assertArrayEquals(new String[] {"Night"}, UtilIO.getPlaylists(activity));
    }
}

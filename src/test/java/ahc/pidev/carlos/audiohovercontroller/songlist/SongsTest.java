/*
 * Follows one path through the song list screen. With a voice-chosen playlist holding only Dawn
 * Song, the screen still lists three songs and shows the placeholder cover for a song without art.
 * The search bar filters the rows regardless of case. A tapped row plays that song and drops the
 * chosen playlist.
 */
package ahc.pidev.carlos.audiohovercontroller.songlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import phone.Phone;

public class SongsTest extends AppTest {

    @Test
    public void songsScreenShowsCoversFiltersAndPlaysATappedSong() throws InterruptedException {
        UtilIO.insert(main, "Morning", "Dawn Song.mp3");
        service().updatePlaylists();
        say("playlist morning");
        int open = openAlbumArt();
        tap(main, R.id.btn_song);
        SongsListClass songs = opened(main, SongsListClass.class);
        ListView list = songs.findViewById(R.id.lv_songs);
        assertEquals(3, list.getCount());
        waitForCovers(list);
        assertEquals(R.drawable.no_song_cover, icon(list.getChildAt(1), R.id.imageCoverView));
        // The count reported by openAlbumArt() is the same after the list's covers load as before
        // the screen opened.
        assertEquals(open, openAlbumArt());

        EditText search = songs.findViewById(R.id.searchBar);
        search.setText("zzz");
        assertEquals(0, ((ListView) songs.findViewById(R.id.lv_songs)).getCount());
        search.setText("RIVER");
        Phone.settle();
        list = songs.findViewById(R.id.lv_songs);
        assertEquals(1, list.getCount());
        // After the filter, row 0 is Cold River. Playing it from the list clears the playlist
        // chosen by voice, and previous from it reaches Dawn Song.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Phone.settle();
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        assertTrue(service().mp.isPlaying());
        assertEquals("no playlist selected", say("what playlist"));
        tap(main, R.id.prev_song_btn);
        assertEquals("Dawn Song.mp3", song());
    }
}

/*
 * Tests the playlist screens on the booted phone. Before each test, UtilIO stores Evening with
 * Cold River and Dawn Song, and Morning with Blue Sky. The private helpers open the playlist list
 * from the main screen, tap or long-press its rows, pick menu entries by their text, type into the
 * name dialog and answer confirmations, and each is followed by Phone.settle. Checks read storage
 * through UtilIO, the service's current playlist, screen and notification texts, and voice
 * replies.
 */
package ahc.pidev.carlos.audiohovercontroller.playlist;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.settings.SettingsClass;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.Phone;

public class PlaylistTest extends AppTest {

    @Before
    public void storePlaylists() {
        UtilIO.insert(main, "Evening", "Cold River.mp3");
        UtilIO.insert(main, "Evening", "Dawn Song.mp3");
        UtilIO.insert(main, "Morning", "Blue Sky.mp3");
    }

    @Test
    public void tappingAPlaylistPlaysIt() {
        PlayListClass playlists = openPlaylists();
        // The list has two rows, with Evening first.
        assertEquals(2, list(playlists).getCount());
        tapRow(playlists, 0);
        assertEquals("Evening", service().currentPlaylist);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        // Two nexts wrap inside Evening's two songs back to Cold River.
        tap(main, R.id.next_song_btn);
        tap(main, R.id.next_song_btn);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
    }

    @Test
    public void addRefusesShortAndExistingNamesThenOpensTheEditor() {
        PlayListClass playlists = openPlaylists();
        // ab is refused as too short and Evening as a duplicate; neither starts the editor.
        name(playlists, "ab");
        assertEquals("The name needs at least three letters", ShadowToast.getTextOfLatestToast());
        name(playlists, "Evening");
        assertEquals("A playlist with that name already exists", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(playlists).getNextStartedActivity());

        // A valid name opens the song editor with the name under PLAYLIST_NAME_KEY.
        name(playlists, "Road trip");
        Intent editor = shadowOf(playlists).getNextStartedActivity();
        assertEquals(PlayListSongsClass.class.getName(), editor.getComponent().getClassName());
        assertEquals("Road trip", editor.getStringExtra(PlayListClass.PLAYLIST_NAME_KEY));
    }

    @Test
    public void longPressRenamesEditsAndDeletesAfterConfirming() {
        PlayListClass playlists = openPlaylists();
        // Evening is played first, so the rename hits the playing playlist.
        tapRow(playlists, 0);
        longPress(playlists, 0, "Rename");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("aurora");
        tap(ShadowDialog.getLatestDialog(), R.id.btn_create);
        // The renamed playlist keeps both songs, and aurora is listed before Morning.
        assertArrayEquals(new String[] {"aurora", "Morning"}, UtilIO.getPlaylists(main));
        assertEquals(2, UtilIO.getSongList(main, "aurora").length);
        assertEquals("aurora", list(playlists).getItemAtPosition(0));
        // Playback still wraps inside the renamed playlist, and the voice reply uses the new name.
        tap(main, R.id.next_song_btn);
        tap(main, R.id.next_song_btn);
        assertEquals("Cold River.mp3", text(main, R.id.song_name));
        assertEquals("the current playlist is aurora", say("what playlist"));

        longPress(playlists, 1, "Edit");
        assertEquals("Morning", shadowOf(playlists).getNextStartedActivity().getStringExtra(PlayListClass.PLAYLIST_NAME_KEY));

        // No keeps Morning. Yes removes it from storage, from the list and from the voice
        // commands.
        longPress(playlists, 1, "Delete");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(UtilIO.existsPlaylist(main, "Morning"));
        longPress(playlists, 1, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(UtilIO.existsPlaylist(main, "Morning"));
        assertEquals(1, list(playlists).getCount());
        assertEquals("playlist unknown", say("playlist morning"));
    }

    @Test
    public void editorSavesEachCheckAtOnce() throws InterruptedException {
        // Counting the files open before the editor starts lets the later check catch only files
        // the cover loader leaves open.
        int open = openAlbumArt();
        Intent intent = new Intent(main, PlayListSongsClass.class).putExtra(PlayListClass.PLAYLIST_NAME_KEY, "Evening");
        PlayListSongsClass editor = Robolectric.buildActivity(PlayListSongsClass.class, intent).setup().get();
        Phone.settle();
        ListView songs = editor.findViewById(R.id.lv_songs);
        waitForCovers(songs);
        assertEquals(open, openAlbumArt());
        // Rows list the whole library, Blue Sky first, and are checked only where the song belongs
        // to Evening.
        CheckBox blueSky = songs.getChildAt(0).findViewById(R.id.checkBoxSongLv);
        CheckBox coldRiver = songs.getChildAt(1).findViewById(R.id.checkBoxSongLv);
        assertFalse(blueSky.isChecked());
        assertTrue(coldRiver.isChecked());

        // Each click writes to storage at once: Blue Sky is added and Cold River removed, with no
        // save step.
        blueSky.performClick();
        coldRiver.performClick();
        assertTrue(UtilIO.existsRow(main, "Evening", "Blue Sky.mp3"));
        assertFalse(UtilIO.existsRow(main, "Evening", "Cold River.mp3"));
    }

    @Test
    public void aPlaylistSongShowsItsOwnAlbumAndCover() {
        // Playing Evening's first row shows its album, and the main screen's background cover
        // holds no bitmap.
        tapRow(openPlaylists(), 0);
        assertEquals("Night Drives", shown(R.id.notf_songAlbum));
        assertNull(((BitmapDrawable) main.bg_cover.getDrawable()).getBitmap());
        // Locking from the cover and saving settings keep Cold River posted, yet after the save
        // the voice reply says no playlist is selected.
        press(R.id.notf_cover);
        assertEquals("Cold River.mp3", shown(R.id.notf_songName));
        tap(main, R.id.btn_settings);
        tap(opened(main, SettingsClass.class), R.id.btn_savePrefs);
        assertEquals("Cold River.mp3", shown(R.id.notf_songName));
        assertEquals("no playlist selected", say("what playlist"));
    }

    @Test
    public void editingAPlaylistKeepsTheSongThatPlays() {
        // Cold River plays from the library while the editor is opened and destroyed for a
        // playlist that does not exist.
        tap(main, R.id.next_song_btn);
        Intent intent = new Intent(main, PlayListSongsClass.class).putExtra(PlayListClass.PLAYLIST_NAME_KEY, "Road trip");
        ActivityController<PlayListSongsClass> editor = Robolectric.buildActivity(PlayListSongsClass.class, intent).setup();
        editor.destroy();

        // The same song stays, and next continues in library order to Dawn Song.
        tap(main, R.id.player_playbtn);
        assertEquals("Cold River.mp3", shown(R.id.notf_songName));
        tap(main, R.id.next_song_btn);
        assertEquals("Dawn Song.mp3", text(main, R.id.song_name));
    }

    @Test
    public void deletingThePlayingPlaylistKeepsTheSongThatPlays() {
        PlayListClass playlists = openPlaylists();
        // Deleting Evening while Dawn Song plays from it returns the service to the library: the
        // song stays, next wraps to Blue Sky and no playlist is selected.
        tapRow(playlists, 0);
        tap(main, R.id.next_song_btn);
        longPress(playlists, 0, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);

        tap(main, R.id.player_playbtn);
        assertEquals("Dawn Song.mp3", shown(R.id.notf_songName));
        tap(main, R.id.next_song_btn);
        assertEquals("Blue Sky.mp3", text(main, R.id.song_name));
        assertEquals("no playlist selected", say("what playlist"));
    }

    private PlayListClass openPlaylists() {
        tap(main, R.id.btn_playlist);
        return opened(main, PlayListClass.class);
    }

    private ListView list(PlayListClass playlists) {
        return playlists.findViewById(R.id.listView);
    }

    private void tapRow(PlayListClass playlists, int position) {
        ListView list = list(playlists);
        // The row view, its position and an id equal to the position are passed.
        list.performItemClick(list.getChildAt(position), position, position);
        Phone.settle();
    }

    private void longPress(PlayListClass playlists, int position, String option) {
        list(playlists).getChildAt(position).performLongClick();
        Phone.settle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks every entry whose text equals option, without stopping at the first.
        for (int i = 0; i < menu.getListView().getCount(); i++)
            if (menu.getListView().getItemAtPosition(i).toString().equals(option))
                shadowOf(menu).clickOnItem(i);
        Phone.settle();
    }

    private void name(PlayListClass playlists, String name) {
        // The add button opens the name dialog, and the text is set before the create button is
        // tapped.
        tap(playlists, R.id.btn_agregar_playlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(name);
        tap(dialog, R.id.btn_create);
    }

    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Phone.settle();
    }

    /**
     * A Dialog is not an Activity, so this overload looks the view up in the dialog and taps it
     * the same way.
     */
    private void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Phone.settle();
    }
}

/*
 * Checks the settings screen reached from the main screen's settings button. The first test shows
 * that the default button moves the crossfade, style and colour spinners and the MP3 checkbox to
 * fixed positions. It then shows that saving stores the chosen values where UtilIO reads them
 * back, closes the screen, recolours the main screen and leaves the service with a reloaded song
 * list. The second test renders rows of the colour spinner's adapter and checks each row's name
 * and swatch.
 */
package ahc.pidev.carlos.audiohovercontroller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ahc.pidev.carlos.audiohovercontroller.AppTest;
import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

    @Test
    public void defaultResetsTheChoicesAndSaveStoresRecoloursAndReloads() {
        // Every control is first moved off its default (crossfade 3, style 0, colour 5, MP3 on),
        // so the default button's effect shows in the asserts below.
        SettingsClass settings = openSettings();
        Spinner crossfade = settings.findViewById(R.id.spCrossfadeValues);
        Spinner style = settings.findViewById(R.id.spstyle);
        Spinner colour = settings.findViewById(R.id.spColorValues);
        CheckBox mp3 = settings.findViewById(R.id.checkMp3Filter);
        crossfade.setSelection(0);
        style.setSelection(1);
        colour.setSelection(0);
        mp3.setChecked(false);

        tap(settings, R.id.btn_default);
        assertEquals(3, crossfade.getSelectedItemPosition());
        assertEquals(0, style.getSelectedItemPosition());
        assertEquals(5, colour.getSelectedItemPosition());
        assertTrue(mp3.isChecked());

        // These are non-default values again, so what UtilIO reads back after saving cannot come
        // from the defaults; crossfade position 5 reads back as delay 5.
        crossfade.setSelection(5);
        style.setSelection(1);
        colour.setSelection(0);
        mp3.setChecked(false);
        tap(settings, R.id.btn_savePrefs);
        assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
        assertEquals(5, UtilIO.getCrossfadeDelay(main));
        assertEquals(1, UtilIO.getStyle(main));
        assertEquals(0, UtilIO.getColor(main));
        assertFalse(UtilIO.getMp3FilterEnabled(main));
        assertTrue(settings.isFinishing());

        // Colour position 0 is Red, as the adapter test below shows, so the saved choice turns the
        // help icon and the status bar red.
        assertEquals(R.drawable.red_btn_ayuda, icon(main, R.id.btn_help));
        assertEquals(main.getColor(R.color.my_red), main.getWindow().getStatusBarColor());
        assertEquals(4, service().songList.length);
    }

    @Test
    public void colourSpinnerShowsNamesWithSwatches() {
        Spinner colour = openSettings().findViewById(R.id.spColorValues);
        // A null convertView makes the adapter inflate a fresh row, which getDropDownView also
        // does below.
        View red = colour.getAdapter().getView(0, null, colour);
        assertEquals("Red", ((TextView) red.findViewById(R.id.tvColorName)).getText().toString());
        assertEquals(R.drawable.color_red, icon(red, R.id.imgColor));
        View teal = colour.getAdapter().getDropDownView(6, null, colour);
        assertEquals(R.drawable.color_teal, icon(teal, R.id.imgColor));
    }

    private SettingsClass openSettings() {
        tap(main, R.id.btn_settings);
        return opened(main, SettingsClass.class);
    }
}

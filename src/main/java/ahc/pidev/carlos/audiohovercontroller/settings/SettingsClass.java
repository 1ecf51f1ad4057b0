/*
 * Runs the settings screen, where the user picks the crossfade delay, light or dark style, MP3
 * filter and interface color, each preloaded from UtilIO. The color and style labels follow the
 * default locale language. On save, the widget positions go into a UtilSettings and are persisted
 * through UtilIO.setSettings. Only when that succeeds are the stored values read back and pushed
 * onto MainActivity's static context views, and onto BackgroundControl if its service is running,
 * before the activity finishes. The color spinner uses the inner MyAdapter, which pairs each name
 * with a swatch by position.
 */
package ahc.pidev.carlos.audiohovercontroller.settings;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class SettingsClass extends Activity {

    TextView tv_color , tv_fondo , tv_mp3;
    Spinner sp_crossfade , sp_style , sp_color;
    CheckBox ch_mp3Filter;
    Button btn_default , btn_save;
    RelativeLayout bg_lay;

    private String[] backgroundStyle;
    private String[] colorValues;
    /**
     * The spinner position itself is saved as the delay: index 0 is "No" and index n is n seconds.
     * With 13 entries, only 0 to 12 are valid for setSelection.
     */
    private final String[] crossfadeValues = { "No" , "1s" , "2s" , "3s" , "4s" , "5s" , "6s" , "7s" , "8s" , "9s" , "10s" , "11s" , "12s" };

    /**
     * Swatches run parallel to colorValues by index, with 15 entries like each name array, because
     * MyAdapter reads both arrays with the same position.
     */
    private int[] colorValuesImg = new int[] {
            R.drawable.color_red,
            R.drawable.color_pink,
            R.drawable.color_purple,
            R.drawable.color_deeppurple,
            R.drawable.color_indigo,
            R.drawable.color_blue,
            R.drawable.color_teal,
            R.drawable.color_green,
            R.drawable.color_lightgreen,
            R.drawable.color_lime,
            R.drawable.color_yellow,
            R.drawable.color_orange,
            R.drawable.color_deeporange,
            R.drawable.color_brown,
            R.drawable.color_bluegrey
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);

        //region Settings global values translation
        String color_esp[] = { "Rojo" , "Rosa" , "Violeta" , "Morado" , "Añil" , "Azul" , "Verde Azulado" , "Verde" , "Verde Claro" , "Lima" , "Amarillo" , "Naranja" , "Naranja Oscuro" , "Marrón" , "Gris Azulado" };
        String color_eng[] = { "Red" , "Pink" , "Purple" , "Deep Purple" , "Indigo" , "Blue" , "Teal" , "Green" , "Light Green" , "Lime" , "Yellow" , "Orange" , "Deep Orange" , "Brown" , "Blue Gray"};
        String color_fr[] = { "Rouge" , "Rose" , "Violet" , "Pourpre" , "Indigo" , "Bleu" , "Sarcelle" , "Vert" , "Vert Clair" , "Citron Vert" , "Jaune" , "Orange" , "Orange Foncé" , "Marron" , "Bleu Gris"};

        // English is the fallback, and the "es" or "fr" check below replaces it; a language code
        // can match at most one of them.
        colorValues = color_eng;
        if( Locale.getDefault().getLanguage().compareTo( "es" ) == 0 ) { colorValues = color_esp; }
        if( Locale.getDefault().getLanguage().compareTo( "fr" ) == 0 ) { colorValues = color_fr; }
        //endregion

        //region Settings global values translation
        String espStyle[] = {"Claro" , "Oscuro" };
        String engStyle[] = {"Light" , "Dark" };
        String frStyle[] = {"Clair" , "Foncé" };

        backgroundStyle = engStyle;
        if( Locale.getDefault().getLanguage().compareTo( "es" ) == 0 ) { backgroundStyle = espStyle; }
        if( Locale.getDefault().getLanguage().compareTo( "fr" ) == 0 ) { backgroundStyle = frStyle; }
        //endregion

        //region Assigning Widgets && Var Initialization
        int txtColor= (UtilIO.getStyle(this)==0)?R.color.dark_text:R.color.light_text;

        tv_color = (TextView) findViewById(R.id.tvColor);
        tv_color.setTextColor( getResources().getColor( txtColor ) );

        tv_fondo = (TextView) findViewById(R.id.textView);
        tv_fondo.setTextColor( getResources().getColor( txtColor ) );

        tv_mp3 = (TextView) findViewById(R.id.textView3);
        tv_mp3.setTextColor( getResources().getColor( txtColor ) );

        bg_lay = (RelativeLayout) findViewById(R.id.background_set);
        // getBackgorundColor yields a color resource id, which getColor resolves to the actual
        // color.
        bg_lay.setBackgroundColor(getResources().getColor( UtilIO.getBackgorundColor(this) ) );

        // setStatusBarColor exists only from Lollipop on. Translucent status must be cleared and
        // system-bar backgrounds enabled for the color to show.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar color comes from MainActivity's static context, using myColors
            // indexed by the stored color position.
            window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)] ) );
        }

        ch_mp3Filter = (CheckBox) findViewById(R.id.checkMp3Filter);
        ch_mp3Filter.setChecked( UtilIO.getMp3FilterEnabled(this) );

        sp_crossfade = (Spinner) findViewById(R.id.spCrossfadeValues);
        ArrayAdapter<String> adaptercrossfade = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, crossfadeValues);
        adaptercrossfade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_crossfade.setAdapter(adaptercrossfade);
        // The stored delay is used directly as a position in crossfadeValues.
        sp_crossfade.setSelection( UtilIO.getCrossfadeDelay(this) );

        sp_style = (Spinner) findViewById(R.id.spstyle);
        ArrayAdapter<String> adapterstyle = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, backgroundStyle);
        adapterstyle.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_style.setAdapter(adapterstyle);
        sp_style.setSelection(UtilIO.getStyle(this));
        // With dark style (1), the spinner gets a light_text background.
        if( UtilIO.getStyle(this)==1 ) sp_style.setBackgroundColor( getResources().getColor(R.color.light_text) );

        sp_color = (Spinner) findViewById(R.id.spColorValues);
        // The drop-down resource set below does not change how rows look, because MyAdapter
        // overrides getDropDownView to build its own rows.
        ArrayAdapter<String> adaptercolor = new MyAdapter(this,R.layout.custom_spinner, colorValues);
        adaptercolor.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_color.setAdapter(adaptercolor);
        sp_color.setSelection(UtilIO.getColor(this));
        if( UtilIO.getStyle(this)==1 ) sp_color.setBackgroundColor( getResources().getColor(R.color.light_text) );

        btn_default = (Button) findViewById(R.id.btn_default);
        btn_default.setTextColor( getResources().getColor( txtColor ) );
        btn_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the defaults on the widgets only: 3s crossfade, light style, filter on
                // and color position 5. Nothing is persisted until Save is pressed.
                sp_crossfade.setSelection( 3 );
                sp_style.setSelection( 0 );
                ch_mp3Filter.setChecked( true );
                sp_color.setSelection( 5 );
            }
        });

        btn_save = (Button) findViewById(R.id.btn_savePrefs);
        btn_save.setTextColor( getResources().getColor( txtColor ) );
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //Save only when saving is done successfully or show failure notification
                // Fields not set below keep their constructor defaults in the object handed to
                // setSettings.
                UtilSettings sets = new UtilSettings();

                sets.setCrossfadeDelay( sp_crossfade.getSelectedItemPosition() );
                // setStyle turns the position into a background color resource id, so the object
                // holds an id, not the spinner index.
                sets.setStyle( sp_style.getSelectedItemPosition() );
                sets.setMp3Enabled( ch_mp3Filter.isChecked() );
                sets.setColorInterface( sp_color.getSelectedItemPosition() );

                // On failure the screen stays open with the user's choices intact and only a
                // failure toast is shown.
                if( UtilIO.setSettings(sets,SettingsClass.this) ) {
                    Toast.makeText(SettingsClass.this, R.string.saved_success, Toast.LENGTH_SHORT).show();
                    // updateSettings reads its values back through UtilIO, so it must run after
                    // the save succeeds.
                    updateSettings(); /* Updates the "global variables" on background */
                    finish();
                }
                else Toast.makeText(SettingsClass.this, R.string.saved_fail, Toast.LENGTH_SHORT).show();
            }
        });
        //endregion
    }

    /**
     * Applies the just-saved values, read through UtilIO, to other screens: MainActivity's
     * background, the four button images (each picked from a per-color array by color index), the
     * seekbar tint and both status bars. It also updates the service's crossfade and filter values
     * when the service is running.
     */
    private void updateSettings() { /* Updates the "global variables" on background */

        MainActivity.context.bg_lay.setBackgroundColor( getResources().getColor( UtilIO.getBackgorundColor( this ) ) );
        MainActivity.context.btn_help.setImageResource( MainActivity.context.btn_help_color[ UtilIO.getColor(this) ] );
        MainActivity.context.btn_playlist.setImageResource( MainActivity.context.btn_playlist_color[ UtilIO.getColor(this) ] );
        MainActivity.context.btn_songs.setImageResource( MainActivity.context.btn_songs_color[ UtilIO.getColor(this) ] );
        MainActivity.context.btn_settings.setImageResource( MainActivity.context.btn_settings_color[ UtilIO.getColor(this) ] );


        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MainActivity.context.seekbar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)])));
            MainActivity.context.seekbar.setThumbTintList(ColorStateList.valueOf(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)])));

            // This activity's status bar is recolored too, even though finish() follows right
            // after.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)]));

            MainActivity.context.window.setStatusBarColor(getResources().getColor(MainActivity.context.myColors[UtilIO.getColor(this)]) );
        }

        // The service's fields are changed only when isMyServiceRunning reports it running;
        // otherwise nothing on the service side is touched here.
        if ( MainActivity.context.isMyServiceRunning( BackgroundControl.class ) ) {
            // The crossfade delay is set on the service instance, while the MP3 filter flag is a
            // static field.
            BackgroundControl.context.CROSSFADE_DELAY = UtilIO.getCrossfadeDelay( this );
            BackgroundControl.MP3_FILTER_ENABLED = UtilIO.getMp3FilterEnabled( this );
            // The list is rebuilt so a changed MP3 filter takes effect. playList is replaced by
            // the same object as songList, dropping the previous play list, so the current song's
            // position is first mapped into the rebuilt list.
            BackgroundControl.context.songList = BackgroundControl.context.getAudioList();
            BackgroundControl.context.removedPlaylist();
            // Posting with the same NOTIFICATION_ID replaces the existing notification rather than
            // adding another.
            BackgroundControl.context.nf_manager.notify(BackgroundControl.NOTIFICATION_ID, BackgroundControl.context.updateNotification());
        }
    }

    /**
     * Shows each color as a name plus a swatch image instead of plain text.
     */
    public class MyAdapter extends ArrayAdapter<String> {

        public MyAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView,ViewGroup parent) {
            // The closed spinner and the drop-down list both use getCustomView, so they show the
            // same row.
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and convertView is never reused.
            View row = getLayoutInflater().inflate(R.layout.custom_spinner, parent, false);
            TextView label =(TextView)row.findViewById(R.id.tvColorName);
            // Position indexes both colorValues and colorValuesImg, so the two arrays must stay
            // the same length and order.
            label.setText(colorValues[position]);

            ImageView icon =(ImageView)row.findViewById(R.id.imgColor);
            icon.setImageResource(colorValuesImg[position]);

            return row;
        }
    }
}

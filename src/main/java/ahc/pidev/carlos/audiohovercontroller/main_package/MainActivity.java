/*
 * Main player screen that mirrors and drives a music playback service, BackgroundControl, by
 * reading and writing fields on its static context instance (mp, currentSongIndex, playList,
 * isShuffle, isRepeat, sleep_timer). onCreate wires every view and themes the buttons from the
 * color index stored by UtilIO. It ends with start(), which shows placeholder or current song info
 * and launches the service if it is not already running. A java.util.Timer ticks once a second on
 * its own thread and posts an empty message to a main-thread Handler, which moves the seek bar and
 * the remaining-time label while the user is not dragging. Buttons forward play, pause, skip,
 * shuffle, repeat, speech and sleep-timer actions to the service, and onDestroy stops the ticking.
 */
package ahc.pidev.carlos.audiohovercontroller.main_package;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.playlist.PlayListClass;
import ahc.pidev.carlos.audiohovercontroller.settings.SettingsClass;
import ahc.pidev.carlos.audiohovercontroller.songlist.SongsListClass;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    // Colocate views in Activity
    TextView songLength;
    TextView songName;
    public ImageView coversong;
    public ImageView bg_cover;
    public ImageButton player_playbtn;
    public ImageButton player_microbtn;
    public ImageButton player_randbtn;
    public ImageButton player_nextbtn;
    public ImageButton player_prevbtn;
    public ImageButton player_morebtn;
    public ImageButton player_chrono;
    public ImageButton player_repeatbtn;
    public ImageButton btn_help;
    public ImageButton btn_playlist;
    public ImageButton btn_songs;
    public ImageButton btn_settings;
    /**
     * Holds the most recently created instance; it is set at the top of onCreate and overwritten
     * by each new onCreate.
     */
    public static MainActivity context;
    public SeekBar seekbar;
    /**
     * True while the user is dragging the seek bar. The once-a-second handler then leaves progress
     * and the label alone, so the thumb is not pulled back under the finger.
     */
    boolean touchedSeekbar;
    /**
     * Ticks every second off the main thread; cancelled in onDestroy.
     */
    Timer tsonginfo;
    /**
     * Created in onCreate on the main thread, so messages posted to it from the timer thread are
     * handled where views may be touched.
     */
    Handler handler;
    public Window window;
    public RelativeLayout bg_lay;

    /**
     * Theme tables: each array lists the same fifteen colors in the same order. The single index
     * returned by UtilIO.getColor therefore picks matching drawables and colors across all of
     * them, and that index must lie between 0 and 14.
     */
    public int[] btn_help_color = {R.drawable.red_btn_ayuda,R.drawable.pink_btn_ayuda, R.drawable.purple_btn_ayuda,R.drawable.deeppurple_btn_ayuda,R.drawable.indigo_btn_ayuda,R.drawable.btn_ayuda,R.drawable.teal_btn_ayuda,R.drawable.green_btn_ayuda,R.drawable.lightgreen_btn_ayuda,R.drawable.lime_btn_ayuda,R.drawable.yellow_btn_ayuda,R.drawable.orange_btn_ayuda,R.drawable.deeporange_btn_ayuda,R.drawable.brown_btn_ayuda,R.drawable.bluegrey_btn_ayuda};
    public int[] btn_playlist_color = {R.drawable.red_btn_playlist,R.drawable.pink_btn_playlist, R.drawable.purple_btn_playlist,R.drawable.deeppurple_btn_playlist,R.drawable.indigo_btn_playlist,R.drawable.btn_playlist,R.drawable.teal_btn_playlist,R.drawable.green_btn_playlist,R.drawable.lightgreen_btn_playlist,R.drawable.lime_btn_playlist,R.drawable.yellow_btn_playlist,R.drawable.orange_btn_playlist,R.drawable.deeporange_btn_playlist,R.drawable.brown_btn_playlist,R.drawable.bluegrey_btn_playlist};
    public int[] btn_songs_color = {R.drawable.red_btn_song,R.drawable.pink_btn_song, R.drawable.purple_btn_song,R.drawable.deeppurple_btn_song,R.drawable.indigo_btn_song,R.drawable.btn_song,R.drawable.teal_btn_song,R.drawable.green_btn_song,R.drawable.lightgreen_btn_song,R.drawable.lime_btn_song,R.drawable.yellow_btn_song,R.drawable.orange_btn_song,R.drawable.deeporange_btn_song,R.drawable.brown_btn_song,R.drawable.bluegrey_btn_song};
    public int[] btn_settings_color = {R.drawable.red_btn_config,R.drawable.pink_btn_config, R.drawable.purple_btn_config,R.drawable.deeppurple_btn_config,R.drawable.indigo_btn_config,R.drawable.btn_config,R.drawable.teal_btn_config,R.drawable.green_btn_config,R.drawable.lightgreen_btn_config,R.drawable.lime_btn_config,R.drawable.yellow_btn_config,R.drawable.orange_btn_config,R.drawable.deeporange_btn_config,R.drawable.brown_btn_config,R.drawable.bluegrey_btn_config};
    public int[] btn_start_color = {R.drawable.red_btn_iniciar,R.drawable.pink_btn_iniciar, R.drawable.purple_btn_iniciar,R.drawable.deeppurple_btn_iniciar,R.drawable.indigo_btn_iniciar,R.drawable.btn_iniciar,R.drawable.teal_btn_iniciar,R.drawable.green_btn_iniciar,R.drawable.lightgreen_btn_iniciar,R.drawable.lime_btn_iniciar,R.drawable.yellow_btn_iniciar,R.drawable.orange_btn_iniciar,R.drawable.deeporange_btn_iniciar,R.drawable.brown_btn_iniciar,R.drawable.bluegrey_btn_iniciar};
    public int[] btn_stop_color = {R.drawable.red_btn_detener,R.drawable.pink_btn_detener, R.drawable.purple_btn_detener,R.drawable.deeppurple_btn_detener,R.drawable.indigo_btn_detener,R.drawable.btn_detener,R.drawable.teal_btn_detener,R.drawable.green_btn_detener,R.drawable.lightgreen_btn_detener,R.drawable.lime_btn_detener,R.drawable.yellow_btn_detener,R.drawable.orange_btn_detener,R.drawable.deeporange_btn_detener,R.drawable.brown_btn_detener,R.drawable.bluegrey_btn_detener};
    public int[] myColors = {R.color.my_red, R.color.my_pink, R.color.purple, R.color.my_deeppurple, R.color.my_indigo, R.color.my_blue,R.color.my_teal, R.color.my_green, R.color.my_lightgreen, R.color.my_lime, R.color.my_yellow, R.color.my_orange,R.color.my_deeporange, R.color.my_brown, R.color.my_bluegrey};
    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Published before super.onCreate, so code reading MainActivity.context sees this instance
        // before any view is set up.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        touchedSeekbar = false;
        bg_lay = (RelativeLayout) findViewById(R.id.gorupLay);
        bg_lay.setBackgroundColor(MainActivity.this.getResources().getColor(UtilIO.getBackgorundColor(MainActivity.this)));

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            try{
                // With no player or no selected song (index -1) there is nothing to show, so the
                // tick does nothing.
                if (BackgroundControl.context.mp!=null && BackgroundControl.context.currentSongIndex!=-1) {
                    // Max and progress are in whole seconds: a 200500 ms track gives a max of 200.
                    seekbar.setMax(BackgroundControl.context.mp.getDuration() / 1000);
                    // While the user drags, only the max is refreshed.
                    if (!touchedSeekbar) {
                        seekbar.setProgress(BackgroundControl.context.mp.getCurrentPosition() / 1000);
                        // The label shows the time remaining in milliseconds handed to formatDate,
                        // e.g. 200000 - 50000 = 150000.
                        songLength.setText(BackgroundControl.context.formatDate(BackgroundControl.context.mp.getDuration() - BackgroundControl.context.mp.getCurrentPosition()));
                    }
                }
            }catch (IllegalStateException e){
                // Player calls can throw IllegalStateException when the player is not in a usable
                // state. The tick is then logged and skipped, and the next tick tries again.
                Log.e("Error",e.toString());
            }
            }
        };

        tsonginfo = new Timer();
        // First tick runs immediately, then one every 1000 ms at a fixed rate.
        tsonginfo.scheduleAtFixedRate(new MyTimerTaskInfo(), 0, 1000);
        // Hardware volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Built before the sleep-timer button is wired, so the picker dialog always has a
        // listener. It turns the picked clock time into seconds from now at minute precision.
        timePickerListener=new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                int currenthour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                int currentmin=Calendar.getInstance().get(Calendar.MINUTE);

                // Both sums are whole minutes since midnight expressed in seconds, so seconds
                // below is always a multiple of 60 between 60 and 86400. Example: picking 23:45 at
                // 22:30 gives 85500 - 81000 = 4500.
                int sum=(hourOfDay)*3600+(minute)*60;
                int currentsum=(currenthour)*3600+(currentmin)*60;
                int seconds;
                String timemsg = MainActivity.this.getResources().getString(R.string.musicstop);
                // A time not later than now means the same time tomorrow
                if (sum>currentsum) seconds=sum-currentsum;
                else{
                    // Example: picking 01:00 at 23:00 gives 3600 + (86400 - 82800) = 7200. Picking
                    // the current minute gives 86400, a full day.
                    seconds=sum+(86400-(currentsum));
                }
                // The chain picks singular or plural wording in this order: exactly one hour,
                // whole hours, one minute, minutes under an hour, then mixed hours and minutes.
                // With 7200 the second branch appends 2 and the hours string.
                if(seconds%3600==0&&seconds/3600==1){
                    timemsg=timemsg+" "+seconds/3600+" "+MainActivity.this.getResources().getString(R.string.hour);
                }
                else if(seconds%3600==0){
                    timemsg=timemsg+" "+seconds/3600+" "+MainActivity.this.getResources().getString(R.string.hours);
                }
                else if(seconds/3600==0&&seconds/60==1){
                    timemsg=timemsg+" "+seconds/60+" "+MainActivity.this.getResources().getString(R.string.minute);
                }
                else if(seconds/3600==0){
                    timemsg=timemsg+" "+seconds/60+" "+MainActivity.this.getResources().getString(R.string.minutes);
                }
                else{
                    // 3660 is one hour and one minute, the only mixed case where both units are
                    // singular.
                    if(seconds==3660){
                        timemsg=timemsg+" 1 "+MainActivity.this.getResources().getString(R.string.hour)+" "+ MainActivity.this.getResources().getString(R.string.andminutes) + " 1 " + MainActivity.this.getResources().getString(R.string.minute);
                    }
                    else if(seconds/3600==1){
                        // Hour is singular here, and the minutes come from the remainder: 4500
                        // gives 4500 % 3600 / 60 = 15.
                        timemsg=timemsg+" 1 "+MainActivity.this.getResources().getString(R.string.hour)+" "+ MainActivity.this.getResources().getString(R.string.andminutes) + " " + seconds%3600/60 + " " +MainActivity.this.getResources().getString(R.string.minutes);
                    }
                    else if(seconds%3600/60==1){
                        // Two or more hours with a single leftover minute, e.g. 7260 gives 2 and
                        // 1.
                        timemsg=timemsg+" "+seconds/3600+" "+MainActivity.this.getResources().getString(R.string.hours)+" "+ MainActivity.this.getResources().getString(R.string.andminutes) + " " + seconds%3600/60 + " " + MainActivity.this.getResources().getString(R.string.minute);
                    }
                    else{
                        timemsg=timemsg+" "+seconds/3600+" "+(MainActivity.this.getResources().getString(R.string.hours)+" "+ MainActivity.this.getResources().getString(R.string.andminutes) + " " + seconds%3600/60 + " " + MainActivity.this.getResources().getString(R.string.minutes));
                    }
                }

                Toast.makeText(MainActivity.this,timemsg,Toast.LENGTH_SHORT).show();
                if(BackgroundControl.context!=null){
                    // The sums above ignored seconds, so the seconds already past in the current
                    // minute are subtracted to aim at the start of the picked minute: 4500 at
                    // 22:30:40 becomes 4460. This is skipped when no service instance exists.
                    BackgroundControl.context.setTimer(seconds-Calendar.getInstance().get(Calendar.SECOND));
                }
                player_chrono.setImageResource(R.drawable.player_alarmon);
            }
        };
        player_chrono = (ImageButton) findViewById(R.id.chrono_btn);
        // The icon reflects whether the service already holds a sleep timer; a non-null
        // sleep_timer means on.
        if(isMyServiceRunning(BackgroundControl.class)){
            if(BackgroundControl.context.sleep_timer==null)
                player_chrono.setImageResource(R.drawable.player_alarmoff);
            else
                player_chrono.setImageResource(R.drawable.player_alarmon);
        }else{
            player_chrono.setImageResource(R.drawable.player_alarmoff);
        }
        player_chrono.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Toggle: with no sleep timer, open a 24-hour picker preset to the current time;
               // otherwise cancel the running timer.
               if(BackgroundControl.context.sleep_timer==null) {
                   TimePickerDialog dialog = new TimePickerDialog(MainActivity.this, timePickerListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true);
                   dialog.show();
               }
               else{
                   BackgroundControl.context.cancelTimer();
                   player_chrono.setImageResource(R.drawable.player_alarmoff);
               }
           }
                                     }
        );

        player_playbtn = (ImageButton) findViewById(R.id.player_playbtn);
        // The initial icon shows the action a tap will perform: pause while playing, play
        // otherwise.
        if (isMyServiceRunning(BackgroundControl.class)) {
            if (BackgroundControl.context.mp.isPlaying()) {

                player_playbtn.setImageResource(R.drawable.player_pause);
            } else {
                player_playbtn.setImageResource(R.drawable.player_play);
            }
        }
        else
            player_playbtn.setImageResource(R.drawable.player_play);
        player_playbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The icon is switched to the opposite action before the service pauses or
                    // resumes.
                    if (BackgroundControl.context.mp.isPlaying()) {
                        player_playbtn.setImageResource(R.drawable.player_play);
                        BackgroundControl.context.do_pause();
                    } else {
                        player_playbtn.setImageResource(R.drawable.player_pause);
                        BackgroundControl.context.do_resume();
                    }
                }

        });

        coversong=(ImageView) findViewById(R.id.im_cover);
        bg_cover=(ImageView) findViewById(R.id.bg_cover_main);
            // The cover refresh goes through the service instance, so it runs only when the
            // service is already up.
            if (isMyServiceRunning(BackgroundControl.class)) {
                BackgroundControl.context.updateCoverSong();
            }
        songName = (TextView) findViewById(R.id.song_name);
        songLength = (TextView) findViewById(R.id.song_length);
        // Declared final so the click listener below can capture it.
        final RelativeLayout mediaPlayerButtonsLayout = (RelativeLayout) findViewById(R.id.media_buttons_lay);

        player_morebtn = (ImageButton) findViewById(R.id.player_morebtn);
        player_morebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide or show additional layout items
                if (mediaPlayerButtonsLayout.getVisibility() == View.VISIBLE) {
                    player_morebtn.setImageResource(R.drawable.player_more);
                    mediaPlayerButtonsLayout.setVisibility(View.INVISIBLE);
                } else {
                    player_morebtn.setImageResource(R.drawable.player_less);
                    mediaPlayerButtonsLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        // Microphone button
        player_microbtn = (ImageButton) findViewById(R.id.speech_btn);
        // Speech, next and previous actions are forwarded only when the service is running;
        // otherwise the tap does nothing.
        player_microbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BackgroundControl.class)) {
                    BackgroundControl.context.speechRecognition();
                }

            }

        });
        // Next song button
        player_nextbtn = (ImageButton) findViewById(R.id.next_song_btn);
        player_nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BackgroundControl.class)) {
                    BackgroundControl.context.nextSong();
                }
            }

        });
        // Previous song button
        player_prevbtn = (ImageButton) findViewById(R.id.prev_song_btn);
        player_prevbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BackgroundControl.class)) {
                    BackgroundControl.context.playPreviousSong();
                }
            }

        });
        // Shuffle button
        player_randbtn = (ImageButton) findViewById(R.id.rand_song_btn);
        // For the shuffle icon, rand_player_btn means on and the f variant means off. The layout
        // default is kept when the service is not running.
        if (isMyServiceRunning(BackgroundControl.class)) {
            if(BackgroundControl.context.isShuffle)
                player_randbtn.setImageResource(R.drawable.rand_player_btn);
            else
                player_randbtn.setImageResource(R.drawable.rand_player_btnf);
        }
        player_randbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BackgroundControl.class)) {
                    if(BackgroundControl.context.isShuffle) {
                        BackgroundControl.context.isShuffle = false;
                        player_randbtn.setImageResource(R.drawable.rand_player_btnf);
                    }
                    else {
                        BackgroundControl.context.isShuffle = true;
                        // Shuffle and repeat exclude each other: turning shuffle on clears repeat
                        // and its icon. player_repeatbtn is assigned later in onCreate, but clicks
                        // only arrive after onCreate returns, so it is set by then.
                        BackgroundControl.context.isRepeat = false;
                        player_randbtn.setImageResource(R.drawable.rand_player_btn);
                        player_repeatbtn.setImageResource(R.drawable.repeat_player_btnf);
                    }
                }
            }

        });
        // Repeat button
        player_repeatbtn = (ImageButton) findViewById(R.id.repeat_song_btnf);
        if (isMyServiceRunning(BackgroundControl.class)) {
            if(BackgroundControl.context.isRepeat)
                player_repeatbtn.setImageResource(R.drawable.repeat_player_btn);
            else
                player_repeatbtn.setImageResource(R.drawable.repeat_player_btnf);
        }
        player_repeatbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMyServiceRunning(BackgroundControl.class)) {
                    if(BackgroundControl.context.isRepeat) {
                        BackgroundControl.context.isRepeat = false;
                        player_repeatbtn.setImageResource(R.drawable.repeat_player_btnf);
                    }
                    else {
                        BackgroundControl.context.isRepeat = true;
                        // The same rule applies the other way: turning repeat on clears shuffle.
                        BackgroundControl.context.isShuffle = false;
                        player_repeatbtn.setImageResource(R.drawable.repeat_player_btn);
                        player_randbtn.setImageResource(R.drawable.rand_player_btnf);
                    }
                }
            }

        });
        seekbar = (SeekBar) findViewById(R.id.seekBar);
        // The tint methods exist only from Lollipop on, so older devices keep the default seek bar
        // colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) seekbar.setProgressTintList(ColorStateList.valueOf(MainActivity.this.getResources().getColor(myColors[UtilIO.getColor(MainActivity.this)])));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) seekbar.setThumbTintList(ColorStateList.valueOf(MainActivity.this.getResources().getColor(myColors[UtilIO.getColor(MainActivity.this)])));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(isMyServiceRunning(BackgroundControl.class)) {
                    songLength.setText(BackgroundControl.context.formatDate(BackgroundControl.context.mp.getDuration()-i*1000));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses the handler's updates of progress and label.
                touchedSeekbar =true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before seeking so the next tick resumes updating.
                touchedSeekbar =false;
                if (isMyServiceRunning(BackgroundControl.class)) {
                    // Progress is in seconds, while seekTo takes milliseconds.
                    BackgroundControl.context.mp.seekTo(seekBar.getProgress()*1000);
                    songLength.setText(BackgroundControl.context.formatDate(BackgroundControl.context.mp.getDuration()-BackgroundControl.context.mp.getCurrentPosition()));
                }
            }
        });

        btn_help = (ImageButton)findViewById(R.id.btn_help);
        // Each bottom button picks its themed drawable by the stored color index.
        btn_help.setImageResource(btn_help_color[UtilIO.getColor(MainActivity.this)]);
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                InfoClass dialogFragment = new InfoClass ();
                // Help opens InfoClass as a dialog fragment tagged Info.
                dialogFragment.show(fm, "Info");
            }
        });

        btn_playlist = (ImageButton)findViewById(R.id.btn_playlist);
        btn_playlist.setImageResource(btn_playlist_color[UtilIO.getColor(MainActivity.this)]);
        btn_playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, PlayListClass.class);
                startActivity(i);
            }
        });

        btn_songs = (ImageButton)findViewById(R.id.btn_song);
        btn_songs.setImageResource(btn_songs_color[UtilIO.getColor(MainActivity.this)]);
        btn_songs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SongsListClass.class);
                startActivity(i);
            }
        });

        btn_settings = (ImageButton)findViewById(R.id.btn_settings);
        btn_settings.setImageResource(btn_settings_color[UtilIO.getColor(MainActivity.this)]);
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent i = new Intent(MainActivity.this, SettingsClass.class);
                    startActivity(i);
            }
        });

        if (isMyServiceRunning(BackgroundControl.class) && BackgroundControl.context.currentSongIndex!=-1) {
            // When a song is selected, its title is taken from column 0 of its playList row.
            songName.setText(BackgroundControl.context.playList[BackgroundControl.context.currentSongIndex][0]);
            songLength.setText(BackgroundControl.context.formatDate(BackgroundControl.context.mp.getCurrentPosition()));

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar takes the theme color. Clearing the translucent flag and asking to
            // draw system bar backgrounds is what lets setStatusBarColor apply.
            window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(myColors[UtilIO.getColor(this)]));
        }
        // Called last, after all views exist, because reset and start touch the seek bar, the
        // labels and the play button.
        start();
    }

    /**
     * Matches the fully qualified class name against the running services that ActivityManager
     * reports. It passes Integer.MAX_VALUE so the list is not cut short.
     */
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Refreshes the display first, then launches the service only if it is not running. Reopening
     * the screen while the service is up therefore only refreshes the display. The pause icon is
     * set only on the launch path.
     */
    public void start() {
        reset();
        if (!isMyServiceRunning(BackgroundControl.class)) {

            player_playbtn.setImageResource(R.drawable.player_pause);
            Intent i = new Intent(getBaseContext(), BackgroundControl.class);
            startService(i);

        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the timer thread no longer posts to this activity's handler;
        // purge drops the cancelled task.
        tsonginfo.cancel();
        tsonginfo.purge();
    }
    public void reset(){
        // Progress goes to 0 first, so a missing song leaves an empty bar.
        seekbar.setProgress(0);
        // These placeholders stay when no service, no player or no song exists.
        songName.setText("Voice Music Player");
        songLength.setText("VMP");
        if (isMyServiceRunning(BackgroundControl.class)){
            if(BackgroundControl.context != null){
                if(BackgroundControl.context.mp != null && BackgroundControl.context.currentSongIndex!=-1) {
                    songName.setText(BackgroundControl.context.playList[BackgroundControl.context.currentSongIndex][0]);
                    // Here the label shows the full duration, not the remaining time that the
                    // handler shows.
                    songLength.setText(BackgroundControl.context.formatDate(BackgroundControl.context.mp.getDuration()));
                    seekbar.setProgress(BackgroundControl.context.mp.getCurrentPosition() / 1000);
                }
            }
        }
    }
    /**
     * Runs on the Timer thread, so it touches no views and only posts an empty message, and only
     * while the service is running.
     */
    private class MyTimerTaskInfo extends TimerTask {
        public void run() {
            if (isMyServiceRunning(BackgroundControl.class)) {
                handler.obtainMessage().sendToTarget();
            }
        }
    }
    public final static String TIME_PICKER = "time_picker";
    public final static String HOUR = "time_hour";
    public final static String MINUTE = "time_minute";
    /**
     * Set in onCreate before any dialog can be shown, and used by the sleep-timer picker.
     */
    private TimePickerDialog.OnTimeSetListener timePickerListener;
}

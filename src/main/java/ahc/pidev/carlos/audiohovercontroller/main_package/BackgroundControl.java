/*
 * Runs as a started, foreground Android service that plays local audio found through MediaStore
 * and lets the user control it by hovering a hand over the proximity sensor, by speech recognition
 * and by buttons in a custom notification. songList holds every track, and playList is either the
 * same array or a playlist subset. currentSongIndex indexes playList, while the lastSongIndex
 * history stores indices into songList, converted by getGlobalPosition and getFixedSong. Timer
 * tasks run off the main thread and only post messages to two Handlers, which do the player,
 * recognizer and shutdown work. Each state change rebuilds the notification under one ID, and the
 * static context field exposes the running instance to other classes.
 */
package ahc.pidev.carlos.audiohovercontroller.main_package;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.notification.NotificationManagerSerrvice;
import ahc.pidev.carlos.audiohovercontroller.speech_recognition.SpeechRecognitionListener;
import ahc.pidev.carlos.audiohovercontroller.speech_recognition.TextToSpeechUtil;
import ahc.pidev.carlos.audiohovercontroller.util.BlurFilter;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;
import ahc.pidev.carlos.audiohovercontroller.util.UtilIO;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SensorEventListener to receive proximity readings and OnCompletionListener so the
 * player advances by itself when a track ends.
 */
public class BackgroundControl extends Service implements SensorEventListener, MediaPlayer.OnCompletionListener {

    /**
     * Assigned to the running instance at the start of onStartCommand; pauseResume, do_pause and
     * do_resume post notifications through context.nf_manager.
     */
    public static BackgroundControl context;

    /**
     * updateNotification stores the values 0 to 5 under this key, one per notification button:
     * prev, play-pause, next, close, speech and lock.
     */
    final public static String EXTRA_NOTF_BUTTONS= "notification_intent";
    public final static int EXTRA_PLAY=1;
    public final static int EXTRA_PAUSE=2;
    public final static int EXTRA_NEXT=3;
    public final static int EXTRA_PREV=4;
    public final static int EXTRA_LOCK=5;
    public final static int EXTRA_UNLOCK=6;
    public final static int NOTIFICATION_ID = 1351;

    final public static String EXTRA_ACTION_KEY="extra_action_key";

    /**
     * Milliseconds. playPreviousSong restarts the current track when playback is past this point,
     * and otherwise goes back in the history.
     */
    public final int TIME_TO_GO_PREVIOUS=2000;
    /**
     * Cap on the history stack: playSong drops the oldest entry once a push brings the size to 65,
     * so at most 64 entries remain.
     */
    public final int MAX_STACKED_SONGS=64;

    private SensorManager mSensorManager;
    /**
     * Shown in the notification's blockerText while the sensor is unlocked; NOT_LISTENING is shown
     * while locked.
     */
    final static public String LISTENING= "L";
    final static public String NOT_LISTENING= "";
    private Sensor mProximity;


    /**
     * Colors the notification background, parsed with Color.parseColor and indexed by
     * UtilIO.getColor, so that value must fall between 0 and 14.
     */
    final String[] notf_colors={
        "#f44336",
        "#e91e63",
        "#9c27b0",
        "#673ab7",
        "#3f51b5",
        "#03a9f4",
        "#009688",
        "#4caf50",
        "#8bc34a",
        "#cddc39",
        "#ffeb3b",
        "#ff9800",
        "#ff5722",
        "#795548",
        "#607d8b"};

    /**
     * Created in onStartCommand, so it handles messages on the main thread even though
     * MySpeechRecognitionManager posts them from a Timer thread.
     */
    public Handler mHandler;
    /**
     * Receives the sleep-timer message from MyShutDownManager on the same thread that created it
     * in onStartCommand.
     */
    public Handler shutDownHandler;

    public MediaPlayer mp;
    public SpeechRecognizer sr;
    Vibrator vibrator;
    /**
     * songList rows are name, file path, album id and album. Rows built by setPlaylist have only
     * name and path, so album data is always read from songList through getGlobalPosition.
     */
    public String[][] songList,playList;
    public String[] playlistList;
    public String currentPlaylist;
    /**
     * sleep_timer drives the shutdown countdown; timer holds the pending hover task, and whether
     * it is null tells proximityBehavior if a hover was already handled.
     */
    Timer sleep_timer,timer;


    public TextToSpeech tts;

    Notification notification;
    public NotificationManager nf_manager;

    /**
     * Holds songList indices rather than playList indices, so entries stay meaningful when the
     * playlist changes.
     */
    Stack<Integer> lastSongIndex;
    boolean doubleHoverCheck;

    private final String UTTERANCE_ID = "UtteranceKey";

    /**
     * In milliseconds; onStartCommand overwrites it with the stored setting, which is in seconds,
     * multiplied by 1000.
     */
    public int CROSSFADE_DELAY=3000;
    long SPEECH_DELAY=500; //Delay before a hover over the proximity sensor pauses or starts speech recognition


    /**
     * Ceiling used by getMutedAudioLevel for the lowered stream volume.
     */
    private final int MUTED_AUDIO_FOR_SPEECH=2;

    public boolean INTERNET_WIFI_ENABLED;
    public boolean INTERNET_DATA_ENABLED;

    /**
     * Toggled by speechRecognition: it is true from startListening until the next call cancels it.
     */
    public boolean recording;

    AudioManager am;
    public boolean isShuffle=false;
    public boolean isRepeat=false;
    public int currentSongIndex=0;
    /**
     * When true, onSensorChanged ignores the sensor and the notification shows NOT_LISTENING.
     */
    public boolean locked=false;

    /**
     * Static and read inside getAudioList, so it must be loaded before the song list is queried,
     * as onStartCommand does.
     */
    static public boolean MP3_FILTER_ENABLED;

    /* ========== EXTRA VOICE COMMANDS STUFF ======== */
    public boolean sensorLock;

    /* ==== NOTIFICATION STUFF ===== */

    RemoteViews remoteViews, bigView;
    /**
     * On API 21 and above updateNotification uses IC_NOTIFICATION_LOLLIPOP as the small icon
     * instead.
     */
    private final int IC_NOTIFICATION=R.mipmap.notify_ic;
    private final int IC_NOTIFICATION_LOLLIPOP=R.mipmap.notify_white_ic;
    Notification.Builder mNotificationBuilder;
    PowerManager powerManager;
    /**
     * Music stream volume saved when speech recognition starts.
     */
    public int vol=1;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service: clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every call rebuilds all state, so the order below matters: the settings load before the
        // song list, and mp exists before updateNotification, which calls mp.isPlaying.
        context = this;
        remoteViews=new RemoteViews(getPackageName(),R.layout.notification_layout);



        sleep_timer=null;

        lastSongIndex=new Stack<>();
        recording=false;
        locked=false;
        sensorLock=false;
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // -1 marks "no song loaded": playSong skips the history push and updateNotification()
        // falls back to the app name.
        currentSongIndex=-1;

        playlistList=UtilIO.getPlaylists(this);
        currentPlaylist="none";
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        doubleHoverCheck=false;
        TextToSpeechUtil ttsu=new TextToSpeechUtil(this);
        tts=new TextToSpeech(this,ttsu);
        tts.setOnUtteranceProgressListener(ttsu);

        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        mp=new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(this);


        SPEECH_DELAY=500;
        CROSSFADE_DELAY=UtilIO.getCrossfadeDelay(this)*1000;
        MP3_FILTER_ENABLED=UtilIO.getMp3FilterEnabled(this);
        songList = getAudioList();
        // Both fields point to the same array; getFixedSong tests that reference to tell whether a
        // playlist is active.
        playList= songList;

        sr= SpeechRecognizer.createSpeechRecognizer(this);
        // Recognition results and errors are delivered to SpeechRecognitionListener, which
        // receives this service.
        sr.setRecognitionListener(new SpeechRecognitionListener(this));

        /* Proximity sensor setup */
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

        timer=new Timer();
        // Runs when a hover lasts longer than SPEECH_DELAY. If music is playing it pauses;
        // otherwise it starts or cancels recognition, but only when a recognition service exists
        // and Wi-Fi or mobile data is connected.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if(mp.isPlaying()){
                    do_pause();

                }else if(SpeechRecognizer.isRecognitionAvailable(BackgroundControl.this)){
                    if(conectadoWifi() || conectadoRedMovil())
                        speechRecognition();

                }
                // Clearing timer tells proximityBehavior that the long hover was handled, so
                // moving the hand away afterwards neither skips nor resumes.
                timer=null;
            }
        };

        shutDownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Stops the service, then closes the activity; an absent activity only raises an
                // exception that is caught and ignored.
                stopSelf();
                try {
                    MainActivity.context.finish();
                }catch (Exception e){}
            }
        };

        nf_manager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        String n_title=getResources().getString(R.string.app_name);

        // currentSongIndex is still -1 here, so the album lookup inside fails and is logged, and
        // the first notification has no album or cover.
        notification = updateNotification(n_title);
        // NOTIFICATION_ID is the same ID used by every nf_manager.notify call, so those updates
        // replace this foreground notification.
        startForeground(NOTIFICATION_ID, notification);
        notification.flags |= Notification.FLAG_INSISTENT;


        /* Start player first song; with no song there is nothing to start*/
        playSong(0);
        if(currentSongIndex==-1) return START_NOT_STICKY;
        // playSong has already started the first track; rewinding and toggling with pauseResume
        // leaves it loaded at 0 and paused.
        mp.seekTo(0);
        pauseResume();

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){

        // Passing true also removes the foreground notification.
        stopForeground(true);

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        /* Close sensor listening Service */
        mSensorManager.unregisterListener(this);
        // Pending sleep and hover timers would otherwise still act on this service after it is gone.
        cancelTimer();
        if(timer!=null) timer.cancel();


        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
            // Release frees the native player; mp must not be used after this.
            mp.release();
        }

        if(sr!=null)
            sr.destroy();

        super.onDestroy();
    }


    @Override
    public void onSensorChanged(SensorEvent event){

        // isInteractive exists from API 20; older releases use the deprecated isScreenOn. Either
        // way, hover control works only while the screen is off and neither the lock nor an active
        // recognition blocks it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (!locked && !sensorLock && !powerManager.isInteractive()) {
                proximityBehavior(event);
            }
        } else {
            if (!locked && !sensorLock && !powerManager.isScreenOn()) {
                proximityBehavior(event);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i){

    }


    /**
     * Any reading other than the sensor's maximum range counts as "near". Near restarts a
     * SPEECH_DELAY timer; "far" acts only if that timer still exists. For example, a 300 ms hover
     * skips to the next song, or resumes if paused, while an 800 ms hover lets mHandler pause or
     * start speech and null the timer, so the release does nothing.
     */
    public void proximityBehavior(SensorEvent event) {
        float distance = event.values[0];
        if (distance != mProximity.getMaximumRange()) {
            if(timer!=null)   timer.cancel();
            timer = new Timer();
            // Cancelling the old Timer first discards its pending task, so repeated near readings
            // restart the 500 ms countdown instead of stacking tasks.
            timer.schedule(new MySpeechRecognitionManager(), SPEECH_DELAY);
        } else {
            if(timer!=null){
                timer.cancel();
                if(mp.isPlaying()){
                    nextSong();
                }
                else{
                    do_resume();
                }
            }
        }
    }

    /**
     * Toggles playback, swaps the activity's play button icon and reposts the notification. It
     * also clears the hover state, so a hand moved away after this does nothing further.
     */
    public void pauseResume() {

        if(currentSongIndex==-1) return;
        if (mp.isPlaying()) {
            mp.pause();
            try {
                if (MainActivity.context != null)
                    MainActivity.context.player_playbtn.setImageResource(R.drawable.player_play);
            } catch (Exception e) {
            }

        } else {
            mp.start();
            try {
                if (MainActivity.context != null)
                    MainActivity.context.player_playbtn.setImageResource(R.drawable.player_pause);
            } catch (Exception e) {
            }

        }
        // Built after the pause or start so the notification's play icon, which reads
        // mp.isPlaying, matches the new state.
        context.nf_manager.notify(NOTIFICATION_ID, updateNotification(playList[currentSongIndex][0]));
        timer=null;
        doubleHoverCheck=false;
    }

    /**
     * Does nothing when already paused, so repeated hover pauses do not repost the notification.
     */
    public void do_pause(){
        if (mp.isPlaying()) {
            mp.pause();
            context.nf_manager.notify(NOTIFICATION_ID, updateNotification(playList[currentSongIndex][0]));
        }
    }

    /**
     * Requires a loaded song. It also sets the player's own volume to full, 1.0 per channel.
     */
    public void do_resume(){
        if(!mp.isPlaying() && currentSongIndex!=-1) {
            mp.start();
            mp.setVolume(1,1);
            context.nf_manager.notify(NOTIFICATION_ID, updateNotification(playList[currentSongIndex][0]));
        }
    }


    /**
     * The choice is repeat first, then shuffle, then the next index with wrap. For example, with 5
     * songs and index 4, the result is 0. Shuffle can pick the current song again.
     */
    public void nextSong(){
        int nSong;
        if (isRepeat) {
            nSong=currentSongIndex;

        } else if (isShuffle) {
            Random rand = new Random();
            nSong=rand.nextInt(playList.length);
        }else{
            nSong=currentSongIndex+1;
            if(nSong>=playList.length)
                nSong=0;
        }

        playSong(nSong);

        timer=null;
        doubleHoverCheck=false;
    }

    /* Speech recognition */
    public void speechRecognition() {
        // The first call starts listening and blocks the sensor through sensorLock. A second call
        // cancels it and, when the activity exists, resets its mic icon and the player volume.
        if(!recording) {
            recording=true;
            sensorLock=true;
            vol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getPackageName());
            // Free-form model with up to five candidate transcriptions for
            // SpeechRecognitionListener to match.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
            sr.startListening(intent);


        }else {
            sr.cancel();
            recording=false;
            try {
                if(MainActivity.context!=null) {
                    MainActivity.context.player_microbtn.setImageResource(R.drawable.player_micro);
                    mp.setVolume(1,1);
                }
            }catch (Exception e){}
        }
    }


    /**
     * Queries external MediaStore audio sorted by lower-cased title. When MP3 filtering is on, it
     * keeps display names ending in ".mp3", which SQLite LIKE matches regardless of ASCII case.
     */
    public String[][] getAudioList() {
        ContentResolver contentResolver = getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] requiredColumns = { MediaStore.Audio.Media.DISPLAY_NAME ,MediaStore.Audio.Media.DATA ,MediaStore.Audio.Media.ALBUM_ID,MediaStore.Audio.Media.ALBUM};
        String requiredColumnsCondition = null;
        if (MP3_FILTER_ENABLED) {
            requiredColumnsCondition = MediaStore.Audio.Media.DISPLAY_NAME.toLowerCase() + " LIKE '%" + ".mp3'";
        }
        Cursor mCursor = contentResolver.query(uri, requiredColumns, requiredColumnsCondition, null, "LOWER("+MediaStore.Audio.Media.TITLE+") ASC" );

        // Sized for every cursor row, but rows with a null display name are skipped and i counts
        // only kept rows. For example, 10 rows with 2 null names give 8 rows after the copyOf
        // below.
        String[][] songs = new String[mCursor.getCount()][4];
        int i = 0;
        if(mCursor.moveToFirst()){
            do {
                String nameSong = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                if(nameSong != null) {
                    songs[i][0] = nameSong;
                    songs[i][1] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    songs[i][2] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                    songs[i][3] = mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    i++;
                }

            }while(mCursor.moveToNext());
        }
        //Cierre del cursor
        mCursor.close();

        return Arrays.copyOf(songs, i);
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        // Same order as nextSong: repeat, then shuffle, then the next song, wrapping to 0.
        if (isRepeat) {
            playSong(currentSongIndex);

        } else if (isShuffle) {


            // shuffle is on - play a random song
            Random rand = new Random();
            playSong(rand.nextInt((playList.length)));
        } else {
            // no repeat or shuffle ON - play next song
            if (currentSongIndex < (playList.length - 1)) {
                playSong(currentSongIndex + 1);

            } else {
                playSong(0);

            }
        }
    }

    /**
     * QUEUE_FLUSH drops any pending speech. The fixed utterance id lets the TextToSpeechUtil
     * progress listener recognise these utterances, on the music stream.
     */
    public void speakOut(String textToSpeech) {

        HashMap<String, String> hashTts=new HashMap<>();
        hashTts.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
        hashTts.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
        // Filter to ensure we only perform this on API 21+
        Bundle params = new Bundle();
        params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
        // The Bundle form of speak exists from API 21; older releases take the HashMap built
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, params, UTTERANCE_ID);
        } else {
            //noinspection deprecation
            tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, hashTts);

        }
    }


    public void resume() {

        // Starts without checking for a loaded song and, unlike do_resume, leaves the notification
        // unchanged.
        mp.start();

    }


    public void playSong(int index) {
        playSong(index, mp,false);
    }


    /**
     * forced is passed on as fromPrevious, so true skips the history push.
     */
    public void playSong(int index,boolean forced){
        playSong(index,mp,forced);
    }

    public void playSong(int songIndex, MediaPlayer mp,boolean fromPrevious){

        // An empty list leaves currentSongIndex and the player untouched.
        if(playList.length==0 ) return;

        // Pushes the outgoing song's songList index unless the jump itself came from the history,
        // so going back does not re-add the song being left.
        if(currentSongIndex!=-1 && !fromPrevious) {
            lastSongIndex.push(getGlobalPosition(currentSongIndex));
            if(lastSongIndex.size()>MAX_STACKED_SONGS) {
                // Stack extends Vector with the top at the end, so index 0 is the oldest entry.
                lastSongIndex.remove(0);
            }
        }

        // Set before loading, so a file that fails to load still becomes the current index.
        currentSongIndex=songIndex;
        try {

            mp.reset();
            mp.setDataSource(playList[songIndex][1]);
            // prepare is synchronous and blocks the calling thread until the file is ready.
            mp.prepare();
            mp.start();
            try {
                if (MainActivity.context != null) {
                    MainActivity.context.songName.setText(playList[currentSongIndex][0]);
                    MainActivity.context.songLength.setText(formatDate(mp.getDuration()));
                    // The seekbar works in whole seconds: a 245,300 ms track gives a max of 245.
                    MainActivity.context.seekbar.setMax(mp.getDuration() / 1000);
                    MainActivity.context.seekbar.setProgress(0);

                }
            } catch (Exception e) {}

            nf_manager.notify(NOTIFICATION_ID, updateNotification(playList[currentSongIndex][0]));
            if (MainActivity.context != null)
                MainActivity.context.player_playbtn.setImageResource(R.drawable.player_pause);

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even when loading failed, because the cover depends only on currentSongIndex.
        updateCoverSong();


    }

    /**
     * Maps a playList index to a songList index by linear search on display name. Duplicate names
     * resolve to the first match; -1 in, or no match, returns -1.
     */
    public int getGlobalPosition(int localposition){
        if(localposition==-1)
            return -1;
        String name=playList[localposition][0];
        for(int i=0;i<songList.length;i++){
            if(name.compareTo(songList[i][0])==0){
                return i;
            }
        }
        return -1;
    }

    public void playPreviousSong(){

        // At 5000 ms the track restarts. At 1500 ms the last history entry is popped, mapped to
        // the current list and played with fromPrevious true.
        if(mp.getCurrentPosition()>TIME_TO_GO_PREVIOUS){
            mp.seekTo(0);
            try {
                if (MainActivity.context != null)
                    MainActivity.context.seekbar.setProgress(0);
            } catch (Exception e) {
            }
        }
        else {
            if(!lastSongIndex.isEmpty())
                playSong(getFixedSong(lastSongIndex.pop()),true);
        }
    }
    public void playPreviousSongFromSpeech(){
        // Resets the position to 0 before playPreviousSong, whose restart branch needs a position
        // above TIME_TO_GO_PREVIOUS.
        mp.seekTo(0);
        playPreviousSong();
    }

    public void restartSong(){
        mp.seekTo(0);
    }


    public void playInternet(String songName) {


        currentSongIndex = 0;



    }

    public boolean conectadoWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // Reports true only when the Wi-Fi network is connected, not merely available.
            NetworkInfo ni = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (ni != null && ni.isConnected()) {
                // Conexión WiFi
                return true;
            } else {
                // No hay conexión WiFi
            }
        } else {
            // No hay servicios de conexión
        }
        return false;
    }

    /**
     * Same check as conectadoWifi for mobile data; it returns a boxed Boolean, unboxed by the ||
     * in mHandler.
     */
    public Boolean conectadoRedMovil() {

        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivity!=null) {

            NetworkInfo ni = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (ni!=null && ni.isConnected())

                // Conexión a RedMovil

                return true;

            else

                // No hay conexión a RedMovil
                return false;
        }
        return false;

    }

    /**
     * Returns a lowered volume capped at 2: 7 gives 2, 2 gives 1, 1 gives 0 and 0 stays 0.
     */
    public int getMutedAudioLevel(int stream){
        int currentVol = am.getStreamVolume(stream);

        if(currentVol<=MUTED_AUDIO_FOR_SPEECH){

            if(currentVol>0){
                return  currentVol-1;
            }else{
                return  0;
            }
        }else{
            return MUTED_AUDIO_FOR_SPEECH;
        }
    }


    /// NOTIFICATION PART ///

    public Notification updateNotification() {
        // With no loaded song there is no playList row, so the app name becomes the title.
        if(currentSongIndex==-1) return updateNotification(getResources().getString(R.string.app_name));
        return updateNotification(playList[currentSongIndex][0]);
    }

    /**
     * Builds a new notification each call with fresh RemoteViews. Its contents reflect the state
     * at call time, so callers rebuild it after every change.
     */
    public Notification updateNotification( String n_title) {

        /* Intent to notification */

        Intent mainIntent = new Intent(this,MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instead of stacking a new
        // one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent1 = PendingIntent.getActivity(this, 0, mainIntent, 0);


        /* PREV */
        Intent prev_notfintent=new Intent(this,NotificationManagerSerrvice.class);
        prev_notfintent.putExtra(EXTRA_NOTF_BUTTONS,0);
        // Each button uses its own request code. Intents differing only in extras count as the
        // same PendingIntent, so a shared code with flags 0 would keep the first intent's extras
        // for every button.
        PendingIntent prev_intent = PendingIntent.getService(this,1,prev_notfintent,0);


        /* PLAY - PAUSE */
        Intent pause_notfintent=new Intent(this,NotificationManagerSerrvice.class);
        pause_notfintent.putExtra(EXTRA_NOTF_BUTTONS,1);
        PendingIntent pause_intent = PendingIntent.getService(this,2,pause_notfintent,0);



        /* NEXT */
        Intent next_notfintent=new Intent(this,NotificationManagerSerrvice.class);
        next_notfintent.putExtra(EXTRA_NOTF_BUTTONS,2);
        PendingIntent next_intent = PendingIntent.getService(this,3,next_notfintent,0);

        /* CLOSE */
        Intent close_notfintent=new Intent(this,NotificationManagerSerrvice.class);
        close_notfintent.putExtra(EXTRA_NOTF_BUTTONS,3);
        PendingIntent close_intent = PendingIntent.getService(this,4,close_notfintent,0);

        /* Speech */
        Intent speech_notfintent=new Intent(this,NotificationManagerSerrvice.class);
        speech_notfintent.putExtra(EXTRA_NOTF_BUTTONS,4);
        PendingIntent speech_intent = PendingIntent.getService(this,6,speech_notfintent,0);


        /* LOCK */
        Intent lock_intent_notf=new Intent(this,NotificationManagerSerrvice.class);
        lock_intent_notf.putExtra(EXTRA_NOTF_BUTTONS,5);
        PendingIntent lock_intent = PendingIntent.getService(this,7,lock_intent_notf,0);






        int SMALL_ICON_NOTIFICATION;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SMALL_ICON_NOTIFICATION=IC_NOTIFICATION_LOLLIPOP;
        }
        else{
            SMALL_ICON_NOTIFICATION=IC_NOTIFICATION;
        }
        // Using RemoteViews to bind custom layouts into Notification
        bigView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_layout);

        // The stored color index selects one of the 15 notf_colors entries.
        bigView.setInt(R.id.notf_background,"setBackgroundColor",Color.parseColor(notf_colors[UtilIO.getColor(this)]));

        bigView.setTextViewText(R.id.notf_songName,n_title);
        bigView.setTextViewText(R.id.blockerText,locked?NOT_LISTENING:LISTENING);
        // Album fields come from the current song's songList row. A bad index or an unparsable
        // album id is only logged, leaving the notification without album and cover.
        try {
            // A playlist row has no album columns, so album name and id come from the matching
            // songList row.
            bigView.setTextViewText(R.id.notf_songAlbum, songList[getGlobalPosition(currentSongIndex)][3]);
            bigView.setImageViewBitmap(R.id.notf_cover, getAlbumart(Long.parseLong(songList[getGlobalPosition(currentSongIndex)][2])));

        }
        catch (Exception e){
            Log.e("Error",e.toString());
        }

        // Reads the live player state, so this icon is only correct if the notification is rebuilt
        // after every play or pause.
        if(mp.isPlaying()){
            bigView.setImageViewResource(R.id.notf_playbtn, R.drawable.notf_player_pause);
        }
        else{
            bigView.setImageViewResource(R.id.notf_playbtn, R.drawable.notf_player_play);
        }



        // Link to intents
        bigView.setOnClickPendingIntent(R.id.notf_prevbtn, prev_intent);
        bigView.setOnClickPendingIntent(R.id.notf_playbtn, pause_intent);
        bigView.setOnClickPendingIntent(R.id.notf_nextbtn, next_intent);
        bigView.setOnClickPendingIntent(R.id.notf_closbtn, close_intent);
        bigView.setOnClickPendingIntent(R.id.notf_speech, speech_intent);
        // Tapping the cover sends the lock action, and tapping the rest of the layout opens
        // MainActivity.
        bigView.setOnClickPendingIntent(R.id.notf_cover, lock_intent);
        bigView.setOnClickPendingIntent(R.id.linearLayout, intent1);


        mNotificationBuilder=new Notification.Builder(getApplicationContext());


        Notification notf = mNotificationBuilder
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(n_title)
                .setContentText(getString(R.string.slidemedown))
                .setSmallIcon(SMALL_ICON_NOTIFICATION).build();


        // The custom layout is attached as the expanded view; the collapsed view uses the title
        // and text set on the builder.
        notf.bigContentView = bigView;



        return notf;
    }




    /**
     * A null id returns the placeholder. Otherwise it decodes the album art from the media
     * provider and scales it to a 128 dp square, 256 px at density 2.0. Any failure, including a
     * null decode, which makes the scale call throw, leaves the result null.
     */
    public Bitmap getAlbumartNullable (Long album_id)
    {
        Bitmap bm = null;

        if(album_id==null){
            bm=BitmapFactory.decodeResource(getResources(), R.drawable.no_song_cover);
        }
        else {
            int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128, getResources().getDisplayMetrics());

            try
            {
                final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

                Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);

                ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r");

                if (pfd != null)
                {
                    FileDescriptor fd = pfd.getFileDescriptor();
                    bm = BitmapFactory.decodeFileDescriptor(fd);
                    pfd.close();
                    bm = Bitmap.createScaledBitmap(bm, px, px, true);
                }
            } catch (Exception e) {
            }
        }

        return bm;
    }

    /**
     * Never returns null: missing art is replaced by the placeholder cover.
     */
    public Bitmap getAlbumart (Long album_id)
    {
        Bitmap bm = getAlbumartNullable(album_id);

        if(bm==null)
            bm=BitmapFactory.decodeResource(getResources(), R.drawable.no_song_cover);

        return bm;
    }

    /**
     * Rebuilds playList from songList rows whose normalized name matches a stored playlist entry.
     * Order follows songList, not the playlist, and rows keep only name and path.
     */
    public void setPlaylist(String playlistName){
        String [] plsongs=UtilIO.getSongList(this,playlistName);
        String[][] aux=new String[plsongs.length][2];
        int count=0;
        for(String[] song:songList) {
            String cmp = TextComparator.getDatabaseWritable(song[0]);
            for(String pl_song:plsongs){
                if(cmp.compareTo(pl_song)==0){
                    aux[count][0]=song[0];
                    aux[count][1]=song[1];
                    count++;
                }
            }
        }
        // Saves the current song's songList position so updatePlaylists can restore it; the index
        // becomes -1 because the old local index means nothing in the new list.
        lastSongIndex.push(getGlobalPosition(currentSongIndex));
        currentSongIndex=-1;
        currentPlaylist=playlistName;
        // A new array, so songList != playList from here on, which switches getFixedSong to name
        // lookup.
        playList= Arrays.copyOf(aux,count);
    }

    /**
     * Depends on setPlaylist pushing exactly one entry, which the pop below takes back and
     * converts to an index in the rebuilt list.
     */
    public void updatePlaylists(){
        this.playlistList = UtilIO.getPlaylists(this);
        setPlaylist(currentPlaylist);
        currentSongIndex=getFixedSong(lastSongIndex.pop());
    }

    /**
     * Leaves the named playlist for the whole song list, keeping the current song's place in it.
     */
    public void removedPlaylist(){
        // Must happen before the swap, because getGlobalPosition reads the name from the current
        // playList row.
        currentSongIndex=getGlobalPosition(currentSongIndex);
        this.playList= this.songList;
        currentPlaylist="none";
    }

    /**
     * Formats milliseconds as H:MM:SS, M:SS or plain seconds. For 3,725,000 ms, 3725 s gives "1:",
     * then 125 s gives "02:", then "05", producing "1:02:05". For 65,000 ms the result is "1:05",
     * and 5,000 ms gives "5".
     */
    public String formatDate(int milliseconds) {

        boolean checkHour=false;
        boolean checkMin=false;
        int i=milliseconds/1000;
        String date="";

        if(i/3600>0){
            date+=i/3600+":";
            i-=(i/3600)*3600;
            checkHour=true;
        }
        if(i/60>0 || checkHour){

            if(checkHour && i/60<10){
                date+="0";
            }

            date+=i/60+":";
            i-=(i/60)*60;
            checkMin=true;
        }

        if(checkMin && i<10){
            date+="0";
        }

        date+=i;
        return date;

    }

    @SuppressWarnings("all")
    boolean isMyServiceRunning(Class<?> serviceClass) {
        // Matches running services by fully qualified class name; newer Android releases return
        // only the caller's own services from getRunningServices.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    // Turn a global song index into the corresponding local one
    public int getFixedSong(int globalSong){
        // With no playlist the arrays are the same and indices are equal. Otherwise it looks the
        // name up in playList, and if the song is not there it falls back to the full songList and
        // returns the global index unchanged.
        if(songList!=playList) {
            for (int i = 0; i < playList.length; i++) {
                if (songList[globalSong][0].compareTo(playList[i][0]) == 0) {
                    return i;
                }
            }
            playList=songList;
        }
        return globalSong;
    }


    /**
     * Looks up album art through songList. Missing art shows the logo and clears the blurred
     * background; real art is blurred with radius 8 behind the cover. Any exception, such as no
     * activity or no loaded song, is ignored.
     */
    public void updateCoverSong(){
        try {
            Bitmap bm;
            bm=getAlbumartNullable(Long.parseLong(songList[getGlobalPosition(currentSongIndex)][2]));

            if(bm==null) {
                bm = BitmapFactory.decodeResource(getResources(), R.drawable.vmp_logo);

                MainActivity.context.bg_cover.setImageBitmap(null);
            }
            else{
                MainActivity.context.bg_cover.setImageBitmap(BlurFilter.blurRenderScript(this,bm,8));

            }


            MainActivity.context.coversong.setImageBitmap(bm);


        }catch (Exception e){

        }
    }

    /**
     * Shows a different drawable for each mode's on and off state; without an activity nothing
     * happens.
     */
    public void updatePlayerModes(){
        try {
            if(MainActivity.context!=null) {

                if (isShuffle) {
                    MainActivity.context.player_randbtn.setImageResource(R.drawable.rand_player_btn);
                } else {
                    MainActivity.context.player_randbtn.setImageResource(R.drawable.rand_player_btnf);
                }
                if (isRepeat) {
                    MainActivity.context.player_repeatbtn.setImageResource(R.drawable.repeat_player_btn);
                } else {
                    MainActivity.context.player_repeatbtn.setImageResource(R.drawable.repeat_player_btnf);
                }
            }
        }catch (Exception e){Log.e("ActivityMain",e.toString());}
    }


    // Timer for proximity sensor
    public class MySpeechRecognitionManager extends TimerTask{

        @Override
        public void run() {
            // Runs on the Timer's thread, so the work is handed to mHandler, which runs on the
            // main thread.
            mHandler.obtainMessage().sendToTarget();
        }
    }

    // Timer for shutdown application
    public class MyShutDownManager extends TimerTask{
        @Override
        public void run(){
            // Only posts a message; shutDownHandler does the actual stop on its own thread.
            shutDownHandler.obtainMessage().sendToTarget();
        }
    }
    public void setTimer(int seconds){
        // Replaces any pending countdown, so only the latest request stops the service. For
        // example, 900 becomes 900,000 ms, a 15-minute delay.
        cancelTimer();
        sleep_timer=new Timer();
        sleep_timer.schedule(new MyShutDownManager(),seconds*1000);
    }

    public void cancelTimer(){
        if(sleep_timer!=null) {
            sleep_timer.cancel();
            // Nulling the field makes repeated calls, including the one in onDestroy, do nothing.
            sleep_timer=null;
        }
    }
}

package ahc.pidev.carlos.audiohovercontroller.speech_recognition;

import ahc.pidev.carlos.audiohovercontroller.R;
import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;
import ahc.pidev.carlos.audiohovercontroller.main_package.MainActivity;
import ahc.pidev.carlos.audiohovercontroller.util.TextComparator;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles the incoming speech, which can be a voice command or the name of a song to be reproduced
 * The current system locale decides which language this class is going to work with
 * If the current locale is not set to 'es' or 'fr' (spanish or french) , the application will use english as default
 */
public class SpeechRecognitionListener implements RecognitionListener {
    BackgroundControl bc;
    public Handler mHandler;
    /**
     * Started at the end of speech and cancelled when results arrive. If it fires first,
     * recognition is cancelled.
     */
    Timer cancelRecognition;
    /**
     * Milliseconds after the end of speech before the speechRecognition is cancelled
     */
    final int CANCEL_TIME=3000;
    VoiceCommands vc;

    /**
     * CONSTRUCTOR
     * @param bc
     */
    public SpeechRecognitionListener(BackgroundControl bc){
        this.bc=bc;
        vc= new VoiceCommands();
        // The timer only posts here, so the recognizer is cancelled on this handler's thread.
        // onError(0) then restores volume and the mic image.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
            SpeechRecognitionListener.this.bc.sr.cancel();
            onError(0);
            }
        };
    }
    @Override
    public void onReadyForSpeech(Bundle params) {
        try {
            if (MainActivity.context != null) MainActivity.context.player_microbtn.setImageResource(R.drawable.player_record_microbtn);
        } catch (Exception e) {
        }
        // Playback drops to 10% while listening. Full volume returns through onError, the
        // non-command path of onResults, some commands, or the speech onDone after a spoken reply.
        bc.mp.setVolume(0.1f, 0.1f);
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        // A new Timer each time. It cancels recognition after CANCEL_TIME (3000 ms) unless
        // onResults stops it first.
        cancelRecognition= new Timer();
       cancelRecognition.schedule(new MySPRManager(),CANCEL_TIME);
        setMicroImage(true);
    }

    @Override
    public void onError(int error) {
        // Any error stops the pending cancel, releases the sensor lock, restores full volume and
        // resets the mic image before speech is allowed again.
        if(cancelRecognition!=null) cancelRecognition.cancel();
        bc.sensorLock=false;
        bc.mp.setVolume(1.0f,1.0f);
        setMicroImage(false);

        enableSpeech();

    }

    @Override
    public void onResults(Bundle results) {
        // Stops the pending cancel so the timer cannot call onError after results were handled. It
        // relies on onEndOfSpeech having created the timer.
        cancelRecognition.cancel();
        setMicroImage(false);
        bc.sensorLock=false;
        ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String[] res=data.toArray(new String[data.size()]);

        // check for voice commands, everything that has been recognised as a command is not a song name
        if(checkCommandVoice(res)){
            enableSpeech();
            return;
        }else {
            bc.mp.setVolume(1.0f,1.0f);
            // -1 means no songs or no results, -2 means nothing matched, and any other value is a
            // songList index.
            int songCode = getAprox(bc.songList, res);
            if (songCode == -1) {
                enableSpeech();
            } else if (songCode == -2) {//IF CODE -2 the speech didn't match any songname
                //Checking if mobiles internet connections are available
                if ((bc.INTERNET_WIFI_ENABLED && bc.conectadoWifi()) || (bc.INTERNET_DATA_ENABLED && (bc.conectadoRedMovil() || bc.conectadoWifi()))) {
                    bc.playInternet(res[0]);
                    enableSpeech();
                } else {//if there is no connection Resume the player
                    bc.resume();
                    enableSpeech();
                }
            } else {
                // A recognized song switches back to the full song list with no named playlist.
                bc.removedPlaylist();
                bc.playSong(songCode);
                enableSpeech();
            }
        }

    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }

    /**
     * Finds the best coincidence from a String array List and a String Array
     * @param playlistList
     * @param results
     * @return
     */
    public int getAprox(String[] playlistList, String[] results) {
        // Wraps each name as a row so the two-column overload can be reused; only column 0 is read
        // there.
        String[][] aux = new String[playlistList.length][2];
        for (int i = 0; i < playlistList.length; i++) {
            aux[i][0] = playlistList[i];
            aux[i][1] = "";
        }
        return getAprox(aux, results);
    }

    /**
     * Finds the best coincidence from a Array List and a String Array
     * @param list
     * @param results
     * @return
     */
    public int getAprox(String[][] list, String[] results) {
        int index = 0;
        int accuracy = 0;
        // Returns -1 for an empty list or when there are no results.
        if (list.length == 0 || results == null || results.length == 0) return -1;
        for (int i = 0; i < list.length; i++) {
            String song = list[i][0];
            for (int y = 0; y < results.length; y++) {
                int newDist = TextComparator.getCoincidences(song, results[y]);
                // Strictly greater keeps the first entry on ties, e.g. two scores of 3 choose the
                // lower index.
                if (newDist > accuracy) {
                    accuracy = newDist;
                    index = i;
                }
            }
        }
        // -2 when no candidate scored above zero.
        return accuracy == 0 ? -2 : index;
    }

    /**
     * Check for command voices
     * @param results
     * @return
     */
    public boolean checkCommandVoice(String[] results) {
        // Results are tried in order, and the first one matching any command wins. Within one
        // result the branch order decides, so "previous track" is checked before the generic
        // playlist phrase.
        for (String s : results) {
            s = TextComparator.normalize(s);
            if (s.contains(vc.cancion) && s.contains(vc.anterior)) {
                bc.playPreviousSongFromSpeech();
                bc.mp.setVolume(1.0f, 1.0f);
                return true;
            } else if (s.contains(vc.reiniciar) && s.contains(vc.cancion)) {
                bc.restartSong();
                bc.mp.setVolume(1.0f, 1.0f);
                return true;
            } else if (s.contains(vc.que) && s.contains(vc.playlist) && s.contains(vc.espl)) {
                if (bc.currentPlaylist.compareTo("none") == 0) bc.speakOut(vc.n_pl_sel);
                else bc.speakOut(vc.est_son_pl + " " + bc.currentPlaylist);
                return true;
            } else if (s.contains(vc.playlist)) {
                // Matches the whole result list against playlist names, not just s.
                int indexPlaylist = getAprox(bc.playlistList, results);
                if (indexPlaylist >= 0) {
                    bc.setPlaylist(bc.playlistList[indexPlaylist]);
                    // Playback starts at the first song of the chosen playlist.
                    bc.playSong(0);
                    bc.speakOut(vc.playlist + " " + bc.playlistList[indexPlaylist] + " " + vc.seleccionada);
                } else {
                    bc.speakOut(vc.n_con_pl);
                }
                return true;
            } else if (s.contains(vc.que) && s.contains(vc.cancion) && s.contains(vc.es) && bc.currentSongIndex != -1) {
                bc.speakOut(vc.est_son + " " + TextComparator.applyAllFilters(bc.songList[bc.getGlobalPosition(bc.currentSongIndex)][0]));
                return true;
            } else if (s.contains(vc.reproducir) && s.contains(vc.todo) && s.contains(vc.musica)) {
                bc.removedPlaylist();
                bc.speakOut(vc.rep_tod_can);
                return true;
            } else if ((s.contains(vc.modo)||s.contains(vc.engtrack)) && s.contains(vc.aleatorio)) {
                // Shuffle and repeat are exclusive: selecting one clears the other, and normal
                // mode clears both.
                bc.isShuffle = true;
                bc.isRepeat = false;
                bc.updatePlayerModes();
                bc.speakOut(vc.mod_ale_sel);
                return true;

            } else if ((s.contains(vc.modo)||s.contains(vc.engtrack)) && s.contains(vc.repeticion)) {
                bc.isShuffle = false;
                bc.isRepeat = true;
                bc.updatePlayerModes();
                bc.speakOut(vc.mod_rep_sel);
                return true;
            } else if (s.contains(vc.modo) && s.contains(vc.normal)) {
                bc.isShuffle = false;
                bc.isRepeat = false;
                bc.updatePlayerModes();
                bc.speakOut(vc.mod_nor_sel);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the microphone button image
     * @param received
     */
    private void setMicroImage(boolean received) {
        try {
            if (MainActivity.context != null)
                if (!received)
                    MainActivity.context.player_microbtn.setImageResource(R.drawable.player_micro);
                else
                    MainActivity.context.player_microbtn.setImageResource(R.drawable.player_received_microbtn);
        } catch (Exception e) {
        }
    }
    public void enableSpeech(){
        // Only clears the recording flag; the recognizer itself is not restarted here.
        bc.recording = false;
    }

    /**
     * Timer task that cancels the speech recognition
     */
    public class MySPRManager extends TimerTask{
        @Override
        public void run() {
            // Runs on the Timer thread, so it only posts a message and mHandler does the cancel.
            mHandler.obtainMessage().sendToTarget();
        }
    }
}

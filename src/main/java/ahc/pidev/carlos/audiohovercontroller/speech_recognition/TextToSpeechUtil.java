package ahc.pidev.carlos.audiohovercontroller.speech_recognition;

import ahc.pidev.carlos.audiohovercontroller.main_package.BackgroundControl;

import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import java.util.Locale;

/**
 * This implementation of Text to Speech checks the device locale and loads the voice for it
 * A spanish or french locale sets a voice in that language, any other locale sets english (UK) as default
 */
public class TextToSpeechUtil extends UtteranceProgressListener implements TextToSpeech.OnInitListener{
    public BackgroundControl bc;
    public  TextToSpeechUtil(BackgroundControl bc){
        this.bc=bc;
    }
    @Override
    public void onStart(String utteranceId) {
    }
    @Override
    public void onDone(String utteranceId) {
        // Playback goes back to full volume after each utterance.
        bc.mp.setVolume(1f, 1f);
    }
    @Override
    public void onError(String  utteranceId) {
        // A failed utterance takes the same path, so it also restores the volume.
        onDone(utteranceId);
    }
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result;
            // The language codes "es" and "fr" select Spanish and French, matching the phrases in
            // VoiceCommands. Every other locale gets UK English.
            if (Locale.getDefault().getLanguage().compareTo("es") == 0)
                result = bc.tts.setLanguage(new Locale("spa", "ES"));
            else if (Locale.getDefault().getLanguage().compareTo("fr") == 0)
                result = bc.tts.setLanguage(Locale.FRANCE);
            else
                result = bc.tts.setLanguage(Locale.UK);

            // Missing or unsupported language data is only logged; nothing else changes.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }
}

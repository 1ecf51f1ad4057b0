/*
 * Holds the keywords that SpeechRecognitionListener.checkCommandVoice looks for with contains() in
 * recognised speech, and the phrases it passes to speakOut as replies. The constructor fills every
 * field once from the default locale's language code: "es" gives Spanish, "fr" gives French and
 * anything else English, so a locale change only takes effect on a new instance.
 */
package ahc.pidev.carlos.audiohovercontroller.speech_recognition;

import java.util.Locale;

/**
 * This class contains all the voicecommands used on the app
 */
public class VoiceCommands {
    /**
     * Keyword fields are matched as substrings, so a stem such as "reproduc" or "repeti" covers
     * several word forms; reply fields such as n_pl_sel, est_son and the mod_*_sel ones are
     * spoken, sometimes followed by a playlist or song name.
     */
    public String
            cancion,
            anterior,
            reiniciar,
            que,
            playlist,
            es,
            espl,
            n_pl_sel,
            est_son_pl,
            seleccionada,
            n_con_pl,
            est_son,
            reproducir,
            todo,
            musica,
            rep_tod_can,
            engtrack,
            modo,
            aleatorio,
            repeticion,
            normal,
            mod_ale_sel,
            mod_nor_sel,
            mod_rep_sel;

    public VoiceCommands(){
        if (Locale.getDefault().getLanguage().compareTo("es") == 0) {
            cancion = "cancion";
            anterior = "anterior";
            reiniciar = "reiniciar";
            que = "que";
            playlist = "playlist";
            // An empty keyword makes contains() true for any input, so es and espl never restrict
            // a match; in Spanish "que" plus "cancion" is enough for the current-song query.
            es = "";
            espl = "";
            n_pl_sel = "ninguna playlist seleccionada";
            est_son_pl = "est\u00E1 sonando la playlist";
            seleccionada = "seleccionada";
            n_con_pl = "no conozco esa playlist";
            est_son = "est\u00E1 sonando";
            reproducir = "reproduc";
            todo = "todo";
            musica = "";
            rep_tod_can = "reproduciendo todas las canciones";
            engtrack = "modo";
            modo = "modo";
            aleatorio = "aleatorio";
            repeticion = "repeti";
            normal = "normal";
            mod_ale_sel = "modo aleatorio seleccionado";
            mod_nor_sel = "modo normal seleccionado";
            mod_rep_sel = "modo repetici\u00F3n seleccionado";
        }else if (Locale.getDefault().getLanguage().compareTo("fr") == 0) {
            cancion = "chanson";
            anterior = "precedente";
            reiniciar = "recommencer";
            que = "quelle";
            playlist = "playlist";
            es = "";
            espl = "";
            n_pl_sel = "aucune playlist selectionn\u00E9e";
            est_son_pl = "la playlist actuelle est";
            seleccionada = "selection\u00E9e";
            n_con_pl = "playlist inconnue";
            est_son = "la chanson actuelle est";
            reproducir = "jouer";
            todo = "toute";
            musica = "musique";
            rep_tod_can = "toute la musique est en train de jouer";
            engtrack = "mode";
            modo = "mode";
            aleatorio = "aleatoire";
            repeticion = "repetitif";
            normal = "normal";
            mod_ale_sel = "mode al\u00E9atoire s\u00E9lectionn\u00E9";
            mod_nor_sel = "mode normal s\u00E9lectionn\u00E9";
            mod_rep_sel = "mode r\u00E9p\u00E9titif s\u00E9lectionn\u00E9";
        }else{
            cancion = "track";
            anterior = "previous";
            reiniciar = "restart";
            que = "what";
            playlist = "playlist";
            es = "";
            espl = "";
            n_pl_sel = "no playlist selected";
            est_son_pl = "the current playlist is";
            seleccionada = "selected";
            n_con_pl = "playlist unknown";
            est_son = "the current track is";
            reproducir = "play";
            todo = "all";
            musica = "music";
            rep_tod_can = "playing all songs";
            // In English engtrack equals cancion, so "track shuffle" selects shuffle just like
            // "shuffle mode"; the other languages set it equal to modo.
            engtrack = "track";
            modo = "mode";
            aleatorio = "shuffle";
            repeticion = "repeat";
            normal = "normal";
            mod_ale_sel = "shuffle mode activated";
            mod_nor_sel = "normal mode activated";
            mod_rep_sel = "repeat mode activated";
        }
    }


}

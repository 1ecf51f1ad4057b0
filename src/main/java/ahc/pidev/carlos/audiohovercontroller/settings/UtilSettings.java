/*
 * Holds one set of user settings; SettingsClass fills it from its widgets and passes it to
 * UtilIO.setSettings. The constructor supplies defaults, so fields the screen never sets keep
 * them.
 */
package ahc.pidev.carlos.audiohovercontroller.settings;

import ahc.pidev.carlos.audiohovercontroller.R;

public class UtilSettings {

    private int color;
    private int style;

    private int shakeCount;

    private boolean mp3Enabled;
    private int internetEnabled;

    private int crossFadeDelay;

    /**
     * A static table with 15 entries, the same count as the color positions offered in
     * SettingsClass.
     */
    public static String[] htmlColor = new String[] {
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
            "#607d8b"
    };

    /* IMPORTANT STUFF TO RECONOZ VOICE */
    private boolean reconozVoice;

    public int getColorInterface() {
        return color;
    }

    public void setColorInterface(int color) {
        this.color = color;
    }

    /**
     * The defaults are light background, 3s crossfade (matching the default button's position 3),
     * filter on, voice on and a shake count of 3. The color is left at 0.
     */
    public UtilSettings() {
        style = R.color.bg_claro;
        shakeCount = 3;
        mp3Enabled = true;
        internetEnabled = 0;
        crossFadeDelay = 3;
        reconozVoice = true;
    }

    /**
     * Takes a spinner position: 0 maps to bg_claro and any other value, including negative, maps
     * to bg_oscuro. getStyle returns that resource id, not the position, so its result must not be
     * fed back into setStyle.
     */
    public void setStyle(int styleType) {
        if( styleType==0 ) style = R.color.bg_claro;
        else style = R.color.bg_oscuro;
    }

    public int getStyle() {
        return this.style;
    }

    public void setMp3Enabled(boolean mp3Enabled) {
        this.mp3Enabled = mp3Enabled;
    }

    public boolean getMp3Enabled() {
        return this.mp3Enabled;
    }

    public void setCrossfadeDelay(int delay) {
        this.crossFadeDelay = delay;
    }

    public int getCrossfadeDelay() {
        return this.crossFadeDelay;
    }

    public int getShakeCount() {
        return this.shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public void setInternetEnabled(int internetEnabled) {
        this.internetEnabled = internetEnabled;
    }

    public int getInternetEnabled() { return this.internetEnabled; }

    public void setReconVoice(boolean reconozVoice) {
        this.reconozVoice = reconozVoice;
    }

    public boolean getReconVoice() {
        return this.reconozVoice;
    }
}

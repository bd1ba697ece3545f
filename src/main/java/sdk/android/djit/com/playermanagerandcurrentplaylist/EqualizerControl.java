/*
 * Effect settings for a player. PlayerManager's combined instance writes each setter to both
 * players and reads getters from player_1.
 */
package sdk.android.djit.com.playermanagerandcurrentplaylist;

public interface EqualizerControl {
    void setEnabled(boolean enable);

    void setBassBoostEnabled(boolean bassBoostEnabled);

    void setBandLevel(short equalizerBand, float equalizerBandLevel);

    void setPreamp(float preamp);

    float getPreamp();

    boolean isEnabled();
}

/*
 * Plays one fixed sound effect per method by passing a raw resource id to SoundManager.playSfx, so
 * callers need no resource ids of their own.
 */
package game;

import com.sparklingsociety.ciabasis.R;

import managers.SoundManager;

public class Sfx {

    public static void applause() {
        SoundManager.playSfx(R.raw.loftrompet);
    }

    public static void bulldozer() {
        SoundManager.playSfx(R.raw.demolish);
    }

    public static void collect() {
        SoundManager.playSfx(R.raw.zeepbel);
    }

    public static void construction() {
        SoundManager.playSfx(R.raw.build);
    }

    public static void fairy() {
        SoundManager.playSfx(R.raw.toverfee);
    }

    public static void prepareForLanding() {
        SoundManager.playSfx(R.raw.prepareforlanding);
    }

    public static void readyForTakeoff() {
        SoundManager.playSfx(R.raw.readyfortakeoff);
    }
}

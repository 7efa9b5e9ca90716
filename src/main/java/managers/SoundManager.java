/*
 * Plays looping background music and short sound effects through Android MediaPlayer. The on/off
 * settings are stored as the game-state properties "music" and "sfx", where anything but "off"
 * (case-insensitive), including a missing value, counts as on. pause releases the music player and
 * blocks all playback until resume clears the flag and restarts music through playMusic. Each
 * effect is wrapped in an SFX kept in a list, and playSfx releases its player once it is over 10
 * seconds old. Every static method is synchronized on the class, so the shared fields are used by
 * one call at a time.
 */
package managers;

import android.media.MediaPlayer;

import common.F;
import common.Timer;

import engine.GameActivity;

import java.util.ArrayList;

public class SoundManager {

    private static boolean isPaused = false;
    /**
     * lastId and timer record the last effect started and when it started; playSfx uses them to
     * avoid restarting the same sound too quickly.
     */
    private static int lastId = 0;
    private static MediaPlayer music;
    private static ArrayList<SFX> playing = new ArrayList<SFX>();
    private static Timer timer = new Timer();

    public synchronized static boolean isMusicOn() {
        String music = GameActivity.dcm.getGameStateProperty("music");
        return (music==null) || (!music.equalsIgnoreCase("off"));
    }

    public synchronized static boolean isSfxOn() {
        String sfx = GameActivity.dcm.getGameStateProperty("sfx");
        return (sfx==null) || (!sfx.equalsIgnoreCase("off"));
    }

    public synchronized static void pause() {
        isPaused = true;
        if(music!=null) {
            music.release();
            music = null;
        }
    }

    public synchronized static void playMusic() {
        if(!isPaused) {

        	// The player is created lazily and only when an activity instance exists. A failed
        	// creation is swallowed and leaves music null, so a later call tries again; the player
        	// loops at volume 0.15 on both channels.
        	if(music==null) {
        		if(GameActivity.instance!=null) {
        			try {
	        			music = MediaPlayer.create(GameActivity.instance,GameActivity.getRawResourceID("music"));
	        			if(music!=null) {
	        				music.setLooping(true);
	        				music.setVolume(0.15f,0.15f);
	        			}
        			} catch(Exception e) {}
        		}
        	}
        	
            // The player is built even when music is off; it is simply not started.
            if(isMusicOn()) {
                if(music!=null) {
                    music.start();
                }
            }
        }
    }

    public synchronized static void playSfx(int resourceID) {
        if(!isPaused) {
            if(SoundManager.isSfxOn()) {
                // A different resource always plays, but the same resource plays again only after
                // more than 100 ms, so two taps 50 ms apart give one sound.
                if((resourceID!=lastId)||(timer.getProgressMillis()>100)) {
                    try {
                    	// SFX is an inner class, so it needs an enclosing SoundManager instance,
                    	// created here for that alone.
                    	SFX s = (new SoundManager()).new SFX(resourceID);
                        if(s!=null) {
                            s.start();
                            playing.add(s);
                            lastId = resourceID;
                            timer.start();
                        }
                    } catch(IllegalStateException e) {
                        F.debug(e);
                    }
                }
            }
            // Drops effects started more than 10 seconds ago and releases their players. This sweep
            // runs only when playSfx is called while not paused.
            for(int i=0;i<playing.size();i++) {
                SoundManager.SFX s = playing.get(i);
                if(s!=null) {
                    if(s.hasExpired()) {
                        if(s.player!=null) {
                            s.player.release();
                        }
                        // Stepping i back after a removal keeps the loop from skipping the element
                        // that shifts into the freed slot.
                        playing.remove(i--);
                    }
                }
            }
        }
    }

    public synchronized static void playSfx(String resourceID) {
        // Resolves the raw resource by name, then applies the same rules as the integer overload.
        playSfx(GameActivity.getRawResourceID(resourceID));
    }

    public synchronized static void resume() {
        isPaused = false;
        playMusic();
    }

    public synchronized static void toggleMusic() {
        if(SoundManager.isMusicOn()) {
            SoundManager.turnMusicOff();
        } else {
            SoundManager.turnMusicOn();
        }
    }

    public synchronized static void toggleSfx() {
        if(SoundManager.isSfxOn()) {
            SoundManager.turnSfxOff();
        } else {
            SoundManager.turnSfxOn();
        }
    }

    public synchronized static void turnMusicOff() {
        // Releasing instead of pausing means turning music on again builds a new player from
        // scratch.
        if(music!=null) {
            music.release();
            music = null;
        }
        GameActivity.dcm.setGameStateProperty("music","off");
    }

    public synchronized static void turnMusicOn() {
        GameActivity.dcm.setGameStateProperty("music","on");
        playMusic();
    }

    public synchronized static void turnSfxOff() {
        GameActivity.dcm.setGameStateProperty("sfx","off");
    }

    public synchronized static void turnSfxOn() {
        GameActivity.dcm.setGameStateProperty("sfx","on");
    }

    /**
     * Holds one non-looping player at volume 0.3, plus the time it was started, so the cleanup
     * sweep in playSfx can release it later.
     */
    public class SFX {

        private Timer timer;
        private MediaPlayer player;

        public SFX(int resourceID) {
            player = MediaPlayer.create(GameActivity.instance, resourceID);
            if(player!=null) {
                player.setLooping(false);
                player.setVolume(0.3f,0.3f);
            }
        }

        public boolean hasExpired() {
            // timer is assigned only in start, so this must run after start; playSfx always starts
            // an effect before adding it to the list.
            return timer.getProgressSeconds()>10;
        }

        public void start() {
            if(player!=null) {
                player.start();
            }
            timer = new Timer();
            timer.start();
        }
    }
}

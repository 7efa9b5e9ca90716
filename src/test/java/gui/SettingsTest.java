/*
 * Tests the settings window under Robolectric's MediaPlayer shadow. The music and effects toggles
 * change their labels, SoundManager's state and the players, and they are kept over a restart.
 * Help and about open over Settings. An effect's player is released once ten seconds have passed.
 * Every MediaPlayer the game creates is collected in players through a create listener, so the
 * test can count players and take the newest one as the music.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import java.util.ArrayList;

import managers.SoundManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import support.Play;

/** Settings: the sound toggles, help and about, the version, the toggles after a restart, and a spent effect's player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest
{
  /**
   * Filled in creation order by the create listener registered in the test.
   */
  private final ArrayList<MediaPlayer> players = new ArrayList<MediaPlayer>();

  private static String text(View root, int id)
  {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  private View openSettings(Play play)
  {
    WindowManager.closeAll();
    play.game.findViewById(R.id.button_settings).performClick();
    return WindowTest.top(play);
  }

  /**
   * The newest player, read as the music only at points where no effect has been played since the
   * music started.
   */
  private MediaPlayer music()
  {
    return players.get(players.size() - 1);
  }

  @Test
  public void soundTogglesAreStoredAppliedAndKeptAcrossARestart()
  {
    // Every media source gets a length of 60 seconds, so players can be prepared and played
    // without real files.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    // Set before tapPlay so the music player is captured too.
    ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    Play play = new Play().tapPlay();
    assertTrue(music().isPlaying());

    View settings = openSettings(play);
    assertEquals("Music: on", text(settings, R.id.button_music));
    assertEquals("Sound effects: on", text(settings, R.id.button_sfx));
    assertTrue(text(settings, R.id.settings_version).startsWith("Version "));
    // The new-game button stays hidden in this window.
    assertEquals(View.GONE, settings.findViewById(R.id.button_newgame).getVisibility());

    settings.findViewById(R.id.button_music).performClick();
    assertEquals("Music: off", text(settings, R.id.button_music));
    assertFalse(SoundManager.isMusicOn());
    // Turning music off ends its player (state END) rather than pausing it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(music()).getState());
    settings.findViewById(R.id.button_sfx).performClick();
    assertEquals("Sound effects: off", text(settings, R.id.button_sfx));
    // With effects off, playing one must create no player.
    int created = players.size();
    SoundManager.playSfx("build");
    assertEquals(created, players.size());

    // Help and about open over Settings.
    settings.findViewById(R.id.button_pushnotifications).performClick();
    View help = WindowTest.top(play);
    assertEquals("游戏帮助", text(help, R.id.helpTitle));
    help.findViewById(R.id.close).performClick();
    settings.findViewById(R.id.button_language).performClick();
    View about = WindowTest.top(play);
    assertEquals("游戏关于", text(about, R.id.helpTitle));
    about.findViewById(R.id.close).performClick();
    settings.findViewById(R.id.close).performClick();
    assertFalse(WindowManager.isAnyWindowVisible());

    // After a restart the music stays off and the labels say so; turning it on plays it.
    play = play.restart().tapPlay();
    // The music after the restart is not playing because the stored setting is off.
    assertFalse(music().isPlaying());
    settings = openSettings(play);
    assertEquals("Music: off", text(settings, R.id.button_music));
    assertEquals("Sound effects: off", text(settings, R.id.button_sfx));
    settings.findViewById(R.id.button_music).performClick();
    settings.findViewById(R.id.button_sfx).performClick();
    assertEquals("Music: on", text(settings, R.id.button_music));
    assertEquals("Sound effects: on", text(settings, R.id.button_sfx));
    assertTrue(music().isPlaying());
    created = players.size();
    SoundManager.playSfx("build");
    // With effects on, playing one creates exactly one new player.
    assertEquals(created + 1, players.size());

    // An effect is dropped ten seconds after it starts, and its player is released.
    MediaPlayer effect = players.get(players.size() - 1);
    // 11000 is past the ten seconds; the release is checked after a further playSfx.
    play.run(11000);
    SoundManager.playSfx("takeoff1");
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(effect).getState());
    play.stop();
  }
}

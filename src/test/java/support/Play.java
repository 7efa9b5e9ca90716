package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import device.GLDriver;

import engine.GameActivity;

import game.Game;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts game.Game as a device would: the activity, its GL thread, the loading screen and Play. */
public class Play
{
  public final ActivityController<Game> controller;
  public final Game game;
  private final GLDriver driver;

  public Play()
  {
    controller = Robolectric.buildActivity(Game.class).setup();
    game = controller.get();
    driver = new GLDriver(GameActivity.mEngine, 1080, 1920);
    driver.start();
  }

  /** Lets the game's threads run while the main looper works off what they post. */
  public void run(long millis)
  {
    long end = System.currentTimeMillis() + millis;
    do {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {}
    } while (System.currentTimeMillis() < end);
  }

  /** Waits for the Play button, then taps it. */
  public Play tapPlay()
  {
    View play = GameActivity.mLoadingScreen.findViewById(com.sparklingsociety.isoengine.R.id.play);
    long end = System.currentTimeMillis() + 120000;
    while (play.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
      run(100);
    }
    play.performClick();
    run(200);
    return this;
  }

  public void stop()
  {
    driver.stop();
    controller.pause().stop().destroy();
  }
}

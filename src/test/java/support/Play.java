/*
 * Builds the Game activity under Robolectric and drives it through the static
 * GameActivity.mEngine. The constructor halts the engine and gives it a 1080x1920 surface. tick()
 * runs a frame and an update on the caller's thread, or leaves both to GLDriver after threaded(),
 * and then drains the main looper; the other helpers build on tick() and idle(). Each Play must
 * end with stop(), and restart() returns the Play to use next.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import device.GLDriver;
import device.NullGL;

import engine.Engine;
import engine.GameActivity;
import engine.MetaData;

import game.Game;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts game.Game as a device would and plays it. By default the test thread itself is the GL
 * thread and the update thread (frame() and tick() call the same Engine methods those threads
 * call), so a test runs deterministically; threaded() runs them on their own threads instead.
 */
public class Play
{
  public final ActivityController<Game> controller;
  public final Game game;
  private final GL11 gl = NullGL.create();
  /**
   * Null until threaded(); tick() and stop() branch on it.
   */
  private GLDriver driver;

  public Play()
  {
    // The device's own id, as every Android device has one.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a1c2b7d9e0a46");
    controller = Robolectric.buildActivity(Game.class).setup();
    game = controller.get();
    // Only threaded() starts the engine again, so by default updates come from tick() alone.
    GameActivity.mEngine.stop();
    GameActivity.mEngine.onSurfaceCreated(gl, null);
    GameActivity.mEngine.onSurfaceChanged(gl, 1080, 1920);
  }

  /** Runs the GL thread and the update loop on their own threads, as on a device. */
  public Play threaded()
  {
    driver = new GLDriver(GameActivity.mEngine, 1080, 1920);
    driver.start();
    GameActivity.mEngine.start();
    return this;
  }

  /** Works off what the game posted to the main thread. */
  public void idle()
  {
    // Moves the main looper's clock 50 ms ahead and runs what falls due, delayed posts included;
    // every tick does this, however little real time has passed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
  }

  /** One frame and one pass of the update loop, then the main thread's work. */
  public void tick()
  {
    if (driver == null)
    {
      GameActivity.mEngine.onDrawFrame(gl);
      GameActivity.mEngine.update();
    }
    idle();
  }

  /** Ticks for the given real time (the game's timers use the clock), and once more after it. */
  public void run(long millis)
  {
    long end = System.currentTimeMillis() + millis;
    // Wall time bounds the loop, so the tick count varies. Without a driver, run(100) makes at
    // most 20 ticks in the loop plus the last, and each tick moves the main looper 50 ms ahead.
    while (System.currentTimeMillis() < end)
    {
      tick();
      try {
        Thread.sleep(driver == null ? 5 : Engine.UPDATE_INTERVAL);
      } catch (InterruptedException e) {}
    }
    // Runs even when millis is 0 or less, so run(0) is exactly one tick.
    tick();
  }

  /** Waits for the Play button, then touches it. */
  public Play tapPlay()
  {
    View play = GameActivity.mLoadingScreen.findViewById(com.sparklingsociety.isoengine.R.id.play);
    long end = System.currentTimeMillis() + 120000;
    while (play.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
      run(20);
    }
    touch(play);
    tick();
    return this;
  }

  /** A finger down and up on the middle of the view, dispatched to the window as the screen would. */
  public void touch(View view)
  {
    idle();
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
    long t = SystemClock.uptimeMillis();
    View window = game.getWindow().getDecorView();
    // Sent through the decor view, the touch is hit-tested like a real one, so a window lying over
    // the view takes it instead. Both events share down time t, and the up comes 50 ms later.
    window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    // A View posts its click on ACTION_UP, so this idle runs the handler.
    idle();
  }

  /** The game's surface, which takes the touches. */
  public View surface()
  {
    return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
  }

  /** Touches the surface with one finger at screen point (x, y): down, move to (x2, y2), up. */
  public void touch(float x, float y, float x2, float y2)
  {
    long t = SystemClock.uptimeMillis();
    surface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    // Five moves 10 ms apart end exactly at (x2, y2): from (0, 0) to (100, 50) they pass (20, 10),
    // (40, 20) ... (100, 50). With equal ends this is a tap, and the events go to the surface
    // directly, past any window.
    for (int i = 1; i <= 5; i++) {
      surface().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (x2 - x) * i / 5, y + (y2 - y) * i / 5, 0));
    }
    surface().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    idle();
  }

  /** Taps the island at world point (x, y), after moving the view over it. */
  public void tapWorld(int x, int y)
  {
    Engine.viewport.setCenter(x, y);
    // World to screen: shift by the viewport offset, then scale by screen pixels per viewport
    // unit. With viewport.x at -500, width 540 and a 1080-pixel screen, x 800 lands at (800 - 500)
    // * 2 = 600.
    float sx = (x + Engine.viewport.x) * MetaData.getScreenWidthPixels(game) / (float) Engine.viewport.width;
    float sy = (y + Engine.viewport.y) * MetaData.getScreenHeightPixels(game) / (float) Engine.viewport.height;
    touch(sx, sy, sx, sy);
  }

  /** Clicks the shown view with this id, the newest window's when several windows have one. */
  public void click(int id)
  {
    ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
    // From the last child back, as later children draw on top.
    for (int i = content.getChildCount() - 1; i >= 0; i--) {
      View view = content.getChildAt(i).findViewById(id);
      if (view != null && view.isShown()) {
        // Calls the listener directly, without hit-testing, so a view covered by another still
        // gets the click.
        view.performClick();
        idle();
        return;
      }
    }
    throw new AssertionError("no shown view " + game.getResources().getResourceEntryName(id));
  }

  /** Recreates the activity over the same database, as a later launch would. */
  public Play restart()
  {
    stop();
    return new Play();
  }

  public void stop()
  {
    if (driver != null) {
      driver.stop();
    }
    controller.pause().stop().destroy();
  }
}

/*
 * Works the island's UI the way a player would. It finds views in the topmost visible layer,
 * clicks HUD buttons and shop items, and turns grid tiles into screen points for taps and drags on
 * the game surface. Before most actions, popups the loop opened are worked off and closed. After
 * most actions, the game is ticked and the main looper runs, so that views and game state have
 * caught up when the next step starts.
 */
package support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sparklingsociety.ciabasis.R;

import engine.Engine;
import engine.MetaData;
import engine.Tile;

import game.Game;
import game.GameState;

import gui.ShopMenu;

import java.time.Duration;

import managers.WindowManager;

import objects.StaticUnit;

/** Plays the island as a player would: views of the topmost window, the HUD, the shop and touches on tiles. */
public class Island
{
  /** The view with this id in the topmost visible layer (window or HUD) that has one. */
  public static View view(Play play, int id)
  {
    // The content children are searched from last to first, so a window added on top wins over the
    // HUD. A layer that is not visible is skipped, and null means no visible layer has the id.
    ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
    for (int i = content.getChildCount() - 1; i >= 0; i--) {
      View view = content.getChildAt(i).findViewById(id);
      if (view != null && content.getChildAt(i).getVisibility() == View.VISIBLE) {
        return view;
      }
    }
    return null;
  }

  /** A tick, then the main thread runs until closing windows have left. */
  private static void settle(Play play)
  {
    play.tick();
    // Running the main looper for 350 ms of its clock gives closing windows time to leave.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
  }

  /** Clicks the view with this id in the topmost layer that has it, then lets the game settle. */
  public static void click(Play play, int id)
  {
    view(play, id).performClick();
    settle(play);
  }

  /** Works off what the loop posted, then closes the popups it opened. */
  private static void closePopups(Play play)
  {
    play.idle();
    WindowManager.closeAll();
  }

  /** Closes the popups the loop opened, then clicks a HUD button. */
  public static void hud(Play play, int id)
  {
    closePopups(play);
    click(play, id);
  }

  /** Touches the middle of a view: down, up. */
  public static void touch(Play play, View view)
  {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    // The point is the view's centre in window coordinates. Down and up go to the root view 50 ms
    // apart, so the touch is seen as a tap.
    float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
    View root = view.getRootView();
    long t = SystemClock.uptimeMillis();
    root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    settle(play);
  }

  /** Opens the shop with the HUD build button, picks the tab and touches the item at this position. */
  public static void shop(Play play, ShopMenu.Type type, int position)
  {
    hud(play, R.id.button_build);
    ((ViewGroup) view(play, R.id.shop_tabs)).getChildAt(type.ordinal()).performClick();
    settle(play);
    touch(play, ((ViewGroup) view(play, R.id.shop_grid)).getChildAt(position));
  }

  private static float[] screen(Play play, int x, int y)
  {
    Tile tile = Game.grid.getTile(x, y);
    // The tile centre plus the viewport offset is scaled from viewport size to screen pixels. For
    // example, a centre x of 100 with viewport.x −40, a viewport width of 480 and a screen width
    // of 960 gives (100 − 40) × 2 = 120.
    return new float[] {
      (tile.getCenterPixelX() + Engine.viewport.x) * (float) MetaData.getScreenWidthPixels(play.game) / Engine.viewport.width,
      (tile.getCenterPixelY() + Engine.viewport.y) * (float) MetaData.getScreenHeightPixels(play.game) / Engine.viewport.height };
  }

  private static void centre(int x, int y, int x2, int y2)
  {
    Tile a = Game.grid.getTile(x, y), b = Game.grid.getTile(x2, y2);
    // The viewport is centred on the midpoint of both tiles, so the start and end of a drag are
    // both on screen.
    Engine.viewport.setCenter((a.getCenterPixelX() + b.getCenterPixelX()) / 2, (a.getCenterPixelY() + b.getCenterPixelY()) / 2);
  }

  /** Closes the popups the loop opened, then taps tile (x, y). */
  public static void tap(Play play, int x, int y)
  {
    closePopups(play);
    centre(x, y, x, y);
    float[] p = screen(play, x, y);
    play.touch(p[0], p[1], p[0], p[1]);
    settle(play);
  }

  /** Closes the popups the loop opened, then drags one finger from tile (x, y) tile by tile to (x2, y2). */
  public static void drag(Play play, int x, int y, int x2, int y2)
  {
    closePopups(play);
    centre(x, y, x2, y2);
    float[] p = screen(play, x, y), q = screen(play, x2, y2);
    // A drag uses two moves per tile along the longer axis, and at least two moves. For example,
    // going from 53 to 48 gives 10 moves 10 ms apart, and the up event comes 10 ms after the last
    // move.
    int steps = 2 * Math.max(1, Math.max(Math.abs(x2 - x), Math.abs(y2 - y)));
    long t = SystemClock.uptimeMillis();
    play.surface().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
    for (int i = 1; i <= steps; i++) {
      play.surface().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, p[0] + (q[0] - p[0]) * i / steps, p[1] + (q[1] - p[1]) * i / steps, 0));
    }
    play.surface().dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 10 + 10, MotionEvent.ACTION_UP, q[0], q[1], 0));
    play.idle();
  }

  /** Drags the object being placed (or moved) onto tile (x, y) and confirms it with the HUD OK. */
  public static StaticUnit place(Play play, int x, int y)
  {
    // This needs an object that is already being dragged. Without one, getDraggingObject's result
    // is null and the call on it fails. The drag starts from the object's current grid position.
    StaticUnit unit = GameState.getDraggingObject();
    drag(play, unit.getGridX(), unit.getGridY(), x, y);
    hud(play, R.id.button_ok);
    return unit;
  }
}

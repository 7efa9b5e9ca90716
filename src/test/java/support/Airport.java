/*
 * Plays the airport the way a player would. It finds units by key, taps units after closing
 * popups, and buys a plane through the hangar window and plane grid. It also moves Robolectric's
 * system clock forward and ticks the game, so planes advance quickly until they reach a chosen
 * state.
 */
package support;

import com.sparklingsociety.ciabasis.R;

import game.GameState;

import gui.component.TwoWayGridView;

import java.time.Duration;
import java.util.Arrays;

import managers.WindowManager;

import objects.GridObject;
import objects.Hangar;
import objects.StaticUnit;

import org.robolectric.shadows.ShadowSystemClock;

import vehicles.Airplane;
import vehicles.OwnAirplane;

/** Plays the airport: taps on the island's units and planes, buys planes, lets the frame clock run. */
public class Airport
{
  /** The first unit on the island with the given key. */
  public static StaticUnit unit(String key)
  {
    // This is a linear scan of the live units that returns null when no unit has the key.
    for (StaticUnit unit : GameState.getUnits()) {
      if (unit.getKey().equals(key)) {
        return unit;
      }
    }
    return null;
  }

  /** Closes the popups a player would close, then taps world point (x, y). */
  public static void tap(Play play, int x, int y)
  {
    // Closing is tried at most three times, because windows can still be visible after a closeAll,
    // and a window that never closes cannot stall the tap.
    for (int i = 0; i < 3 && WindowManager.isAnyWindowVisible(); i++) {
      WindowManager.closeAll();
    }
    play.tapWorld(x, y);
  }

  /** Taps the middle of a unit's picture. */
  public static void tap(Play play, StaticUnit unit)
  {
    // The point is the centre of the unit's picture in world pixels, not its grid tile.
    tap(play, unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 2);
  }

  /** Buys a plane into the hangar as a player would: hangar window, buy, the plane's tile, OK. */
  public static OwnAirplane buy(Play play, Hangar hangar, String key)
  {
    tap(play, hangar);
    play.click(R.id.button_buy_plane);
    TwoWayGridView grid = (TwoWayGridView) Island.view(play, R.id.airplanes_grid);
    // The plane's position in GridObject.AIRPLANE is taken as its cell position in the airplanes
    // grid.
    int position = Arrays.asList(GridObject.AIRPLANE).indexOf(key);
    grid.performItemClick(grid.getChildAt(position), position, position);
    // Idling lets the work posted by the item click run before OK is pressed.
    play.idle();
    play.click(R.id.button_ok);
    WindowManager.closeAll();
    return hangar.getAirplane();
  }

  /** Ticks with the frame clock moving fast, until the plane is in one of the states or 20 s have passed. */
  public static void until(Play play, Airplane plane, String... states)
  {
    // The 20 s limit is measured on the real clock. Each pass moves the frame clock 200 ms, and
    // the method returns quietly on timeout, so callers have to check the state themselves.
    long end = System.currentTimeMillis() + 20000;
    while (!Arrays.asList(states).contains(plane.getStateName()) && System.currentTimeMillis() < end) {
      pass(play, 200);
    }
  }

  /** One tick after the frame clock moved on by the given time. */
  public static void pass(Play play, long millis)
  {
    // Only Robolectric's shadow clock moves forward, and the single tick then sees the time as
    // having passed.
    ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    play.tick();
  }
}

package support;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.sparklingsociety.ciabasis.R;

import engine.Engine;
import engine.MetaData;

import game.GameState;

import gui.component.TwoWayGridView;

import java.time.Duration;

import managers.WindowManager;

import objects.GridObject;
import objects.Hangar;
import objects.StaticUnit;

import org.robolectric.shadows.ShadowSystemClock;

import vehicles.Airplane;
import vehicles.OwnAirplane;

/** Plays the airport: taps on the island, finds window views, buys planes, lets animations run. */
public class Airport
{
  /** The first unit on the island with the given key. */
  public static StaticUnit unit(String key)
  {
    for (StaticUnit unit : GameState.getUnits()) {
      if (unit.getKey().equals(key)) {
        return unit;
      }
    }
    return null;
  }

  /** The view with the given id in the topmost shown window. */
  public static View view(Play play, int id)
  {
    ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
    for (int i = content.getChildCount() - 1; i >= 0; i--) {
      View view = content.getChildAt(i).getVisibility() == View.VISIBLE ? content.getChildAt(i).findViewById(id) : null;
      if (view != null) {
        return view;
      }
    }
    return null;
  }

  public static void click(Play play, int id)
  {
    View view = view(play, id);
    assertNotNull(view);
    view.performClick();
    play.idle();
  }

  /** Closes the popups a player would close, then touches the screen over world point (x, y). */
  public static void tap(Play play, int x, int y)
  {
    for (int i = 0; i < 3 && WindowManager.isAnyWindowVisible(); i++) {
      WindowManager.closeAll();
    }
    float sx = (x + Engine.viewport.x) * (float) MetaData.getScreenWidthPixels(play.game) / Engine.viewport.width;
    float sy = (y + Engine.viewport.y) * (float) MetaData.getScreenHeightPixels(play.game) / Engine.viewport.height;
    play.touch(sx, sy, sx, sy);
  }

  /** Taps the middle of a unit's picture. */
  public static void tap(Play play, StaticUnit unit)
  {
    tap(play, unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 2);
  }

  /** Buys a plane into the hangar as a player would: hangar window, buy, the plane's tile, OK. */
  public static OwnAirplane buy(Play play, Hangar hangar, String key)
  {
    tap(play, hangar);
    click(play, R.id.button_buy_plane);
    TwoWayGridView grid = (TwoWayGridView) view(play, R.id.airplanes_grid);
    int position = java.util.Arrays.asList(GridObject.AIRPLANE).indexOf(key);
    grid.performItemClick(grid.getChildAt(position), position, position);
    play.idle();
    click(play, R.id.button_ok);
    WindowManager.closeAll();
    return hangar.getAirplane();
  }

  /** Ticks with the frame clock moving fast, until the plane is in one of the states or 20 s have passed. */
  public static void until(Play play, Airplane plane, String... states)
  {
    long end = System.currentTimeMillis() + 20000;
    while (!java.util.Arrays.asList(states).contains(plane.getStateName()) && System.currentTimeMillis() < end) {
      pass(play, 200);
    }
  }

  /** One tick after the frame clock moved on by the given time. */
  public static void pass(Play play, long millis)
  {
    ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    play.tick();
  }
}

/*
 * Checks how buildings produce profit: an icon appears when the profit period runs out, and a tap
 * on the icon collects it. It covers cash, tourists, fuel, passengers and cargo, with fuel and
 * cargo stopping at their storage caps. Helpers put extra buildings on the island as saved
 * records, make their timers expire and tap the icons. When storage is full, the test checks that
 * no icon appears and that the rising profit labels have left the scene.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import common.Alert;

import data.DataCollection;

import engine.GameActivity;
import engine.Scene;

import game.Game;
import game.GameState;
import game.Grid;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ObjectManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import support.Airport;
import support.Play;

/** Collecting what buildings produce by tapping them, up to the storage caps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfitTest
{
  /**
   * The cast fails with ClassCastException when the unit with this key is not a GridObject.
   */
  private static GridObject unit(String key)
  {
    return (GridObject) Airport.unit(key);
  }

  /** Puts an active building on the island as a saved game holds it. */
  private static GridObject load(String key, int x, int y)
  {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("key", key);
    data.put("gridX", "" + x);
    data.put("gridY", "" + y);
    data.put("state", "3");
    ObjectManager.loadFromDb(new DataCollection.Record("" + GameActivity.dcm.getNewIdForNewObject(), data));
    return (GridObject) Game.grid.getTile(x, y).getObject();
  }

  /** Lets the profit period run out and the loop put up the icon. */
  private static void ripen(Play play, GridObject... units)
  {
    // Setting the timer one second in the past makes the period already over. Then 2100 ms of play
    // let the loop show the icon, and any windows it opened are closed.
    for (GridObject unit : units) {
      unit.setProfitTimer(Alert.setRelativeExpirationSeconds(-1));
    }
    play.run(2100);
    WindowManager.closeAll();
  }

  private static boolean iconShows(GridObject unit, String name)
  {
    // An icon counts only when it is visible and its image is images/icon_<name>.png, so a hidden
    // icon with the right image does not count.
    return unit.getIcon().isVisible() && unit.getIcon().getImagePath().equals("images/icon_" + name + ".png");
  }

  private static void tapIcon(Play play, GridObject unit)
  {
    Icon icon = unit.getIcon();
    // The tap goes to the centre of the icon in world coordinates, not to the centre of the
    // building.
    play.tapWorld(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2);
  }

  @Test
  public void eachKindOfProfitIsCollectedByATapUpToItsStorage()
  {
    Play play = new Play().tapPlay();
    // Running 300 ms and then closing every window clears the popups that appear at start, so they
    // cannot catch the taps.
    play.run(300);
    WindowManager.closeAll();
    // Block (6, 4) is unlocked before the cargo facility is loaded at (49, 34).
    Grid.getBlock(6, 4).unlock();
    GridObject resort = unit("resort1"), park = unit("bigpark"), depot = unit("fueldepot");
    GridObject house = load("countryhouse", 37, 43), cargo = load("cargofacility", 49, 34);
    ripen(play, resort, park, depot, house, cargo);
    assertTrue(iconShows(resort, "cash") && iconShows(park, "tourist") && iconShows(depot, "fuel") && iconShows(house, "passengers") && iconShows(cargo, "cargo"));

    long cash = GameState.getAmountCash(), tourists = GameState.getTouristPoints(), passengers = GameState.getPassengers();
    // Fuel and cargo are set 5 below their caps, so collecting fills them exactly to the cap,
    // which the checks below confirm.
    GameState.addFuel(FuelDepot.getMaxFuel() - 5 - GameState.getAmountFuel(), true);
    GameState.addCargo(CargoFacility.getMaxCargoStorage() - 5 - GameState.getAmountCargo(), true);
    for (GridObject unit : new GridObject[] { resort, park, depot, house, cargo }) {
      tapIcon(play, unit);
      assertTrue(unit.getKey(), iconShows(unit, "transparent"));
    }
    // Together these buildings add 320 cash, 15 tourist points and 10 passengers.
    assertEquals(cash + 320, GameState.getAmountCash());
    assertEquals(tourists + 15, GameState.getTouristPoints());
    assertEquals(passengers + 10, GameState.getPassengers());
    assertEquals(FuelDepot.getMaxFuel(), GameState.getAmountFuel());
    assertEquals(CargoFacility.getMaxCargoStorage(), GameState.getAmountCargo());
    // Each of these collection counters is saved as "1" after one collection of its kind.
    for (String counter : new String[] { "valueCashCollected", "valueTouristPointsCollected", "valueFuelCollected", "valuePassengersCollected" }) {
      assertEquals(counter, "1", GameActivity.dcm.getGameStateProperty(counter));
    }

    // Full storage: the period runs out but nothing is offered or taken.
    GameState.addTouristPoints(Terminal.getMaxPassengers() - GameState.getTouristPoints(), true);
    // Both tourist points and passengers are filled to Terminal.getMaxPassengers. The resort is
    // not made ready again, so cash plays no part in this check.
    GameState.addPassengers(Terminal.getMaxPassengers() - GameState.getPassengers(), true);
    ripen(play, park, depot, house, cargo);
    for (GridObject unit : new GridObject[] { park, depot, house, cargo }) {
      assertFalse(unit.getKey(), iconShows(unit, "tourist") || iconShows(unit, "fuel") || iconShows(unit, "passengers") || iconShows(unit, "cargo"));
    }
    // The profit labels have risen and left the scene.
    for (SpriteHolder holder : ReflectionHelpers.<ArrayList<SpriteHolder>>getStaticField(Scene.class, "holders")) {
      assertFalse(holder.getSprite() != null && holder.getSprite().getIdentifier().startsWith("/label_"));
    }
    play.stop();
  }
}

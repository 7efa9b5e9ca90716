/*
 * Drives the building life cycle through the island's UI: buying a house from the shop, mirroring
 * and placing it, finishing or speeding up its construction, and upgrading the fuel depot. Each
 * step is checked three times: in memory, on the grid, and in the saved record from
 * GameActivity.dcm. A restart then checks that the state survives a reload. The static helpers for
 * finding a saved record and finding a live unit by id or key are shared with the other object
 * tests.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sparklingsociety.ciabasis.R;

import data.DataCollection;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Building;
import gui.ShopMenu;
import gui.Vip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Island;
import support.Play;

/** Buying a house from the shop, mirroring and placing it, its construction timer and speed-up, and an upgrade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstructionTest
{
  /** HUD build, the first house, its OK, then dragged onto tile (x, y) and confirmed. */
  static StaticUnit buyHouse(Play play, int x, int y)
  {
    Island.shop(play, ShopMenu.Type.HOUSES, 0);
    Island.click(play, R.id.button_ok);
    return Island.place(play, x, y);
  }

  /**
   * Scans every saved object and compares the unit's id, as a string, with each record's "id". It
   * returns null when the unit has no saved record, which other tests use to prove a deletion.
   */
  static DataCollection.Record stored(StaticUnit unit)
  {
    for (DataCollection.Record record : GameActivity.dcm.getObjects()) {
      if (String.valueOf(unit.getId()).equals(record.getValue("id"))) {
        return record;
      }
    }
    return null;
  }

  /**
   * Returns the first live unit with this id, or null. After a restart this is how a test finds
   * the freshly loaded object.
   */
  static StaticUnit unit(int id)
  {
    for (StaticUnit unit : GameState.getUnits()) {
      if (unit.getId() == id) {
        return unit;
      }
    }
    return null;
  }

  /**
   * Returns the first live unit whose key matches, or null when the island has none.
   */
  static StaticUnit unit(String key)
  {
    for (StaticUnit unit : GameState.getUnits()) {
      if (unit.getKey().equals(key)) {
        return unit;
      }
    }
    return null;
  }

  @Test
  public void aHouseIsBoughtPlacedChargedSavedAndBuiltThroughTheLoop()
  {
    Play play = new Play().tapPlay();
    // The cash is read before the purchase so the charge can be checked as a difference.
    long cash = GameState.getAmountCash();
    Island.shop(play, ShopMenu.Type.HOUSES, 0);
    Island.click(play, R.id.button_ok);
    // Mirroring is switched on while the house is still being dragged, so the saved record holds
    // mirrored "1" and the reload keeps isMirrored.
    Island.hud(play, R.id.button_mirror);
    StaticUnit house = Island.place(play, 37, 44);
    assertEquals("countryhouse", house.getKey());
    assertEquals(37, (int) house.getGridX());
    assertEquals(44, (int) house.getGridY());
    assertEquals(StaticUnit.STATE_BUILDING, house.getState());
    // The house costs 5000 cash, and the money is taken when the house is placed.
    assertEquals(cash - 5000, GameState.getAmountCash());
    // The house also fills tile (38, 45), one step diagonally from its anchor at (37, 44), so it
    // covers more than one tile.
    assertSame(house, Game.grid.getTile(38, 45).getObject());
    DataCollection.Record record = stored(house);
    assertEquals("countryhouse", record.getValue("key"));
    assertEquals("37", record.getValue("gridX"));
    // While it is under construction, the record stores state "2"; once the house is active it
    // stores "3".
    assertEquals("2", record.getValue("state"));
    assertEquals("1", record.getValue("mirrored"));

    // Its 10 s pass; the loop finishes the construction and saves it.
    house.getConstructionTimer().speedUpSeconds(10);
    play.run(1100);
    assertEquals(StaticUnit.STATE_ACTIVE, house.getState());
    assertEquals("3", stored(house).getValue("state"));

    // Restarting reloads the island, so the house is found again by its id instead of reusing the
    // old reference.
    int id = house.getId();
    play = play.restart().tapPlay();
    house = unit(id);
    assertEquals(StaticUnit.STATE_ACTIVE, house.getState());
    assertTrue(house.isMirrored());
    assertSame(house, Game.grid.getTile(37, 44).getObject());
    play.stop();
  }

  @Test
  public void aHouseUnderConstructionIsSpedUpWithDiamondsFromItsWindow()
  {
    Play play = new Play().tapPlay();
    // All diamonds are taken away so the first speed-up cannot be paid for.
    GameState.substractDiamonds(GameState.getAmountDiamonds());
    StaticUnit house = buyHouse(play, 53, 40);
    // Tapping the house opens its window, and Building.getObject then returns the house.
    Island.tap(play, 53, 40);
    assertSame(house, Building.getObject());

    // No diamonds: the diamond offer opens and the house goes on building.
    Island.click(play, R.id.button1);
    assertTrue(Vip.isOpen());
    assertEquals(StaticUnit.STATE_BUILDING, house.getState());

    // With 5 diamonds the speed-up goes through and leaves 4, so here it costs one diamond.
    GameState.addDiamonds(5);
    Vip.close();
    play.run(250); // the button takes a second tap after 200 ms
    Island.click(play, R.id.button1);
    assertEquals(StaticUnit.STATE_ACTIVE, house.getState());
    assertEquals(4, GameState.getAmountDiamonds());
    // A finished speed-up closes the window, so Building.getObject is null again.
    assertNull(Building.getObject());
    assertEquals("3", stored(house).getValue("state"));
    play.stop();
  }

  @Test
  public void aFuelDepotIsUpgradedFromItsWindow()
  {
    Play play = new Play().tapPlay();
    FuelDepot depot = (FuelDepot) unit("fueldepot");
    // The level and profit from before the upgrade are kept for comparing after it finishes.
    int level = depot.getCurrentUpgradeLevel(), profit = depot.getCurrentProfit();
    long cash = GameState.getAmountCash(), price = depot.getUpgradeCostCash();
    Island.tap(play, depot.getGridX(), depot.getGridY()); // the first tap collects its profit when it shows
    Island.tap(play, depot.getGridX(), depot.getGridY());
    assertSame(depot, Building.getObject());
    Island.click(play, R.id.button1);
    assertEquals(StaticUnit.STATE_UPGRADING, depot.getState());
    // The upgrade's cash price is charged when it starts, not when it finishes.
    assertEquals(cash - price, GameState.getAmountCash());
    // An upgrading building is saved with state "4".
    assertEquals("4", stored(depot).getValue("state"));

    // The upgrade time passes; the loop raises the level, which raises the fuel profit.
    depot.getUpgradeTimer().speedUpSeconds(depot.getUpgradeTime());
    play.run(1100);
    assertEquals(StaticUnit.STATE_ACTIVE, depot.getState());
    assertEquals(level + 1, depot.getCurrentUpgradeLevel());
    // One upgrade level raises this depot's profit by 5.
    assertEquals(profit + 5, depot.getCurrentProfit());

    play = play.restart().tapPlay();
    assertEquals(level + 1, unit("fueldepot").getCurrentUpgradeLevel());
    play.stop();
  }
}

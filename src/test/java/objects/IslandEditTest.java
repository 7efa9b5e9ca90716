/*
 * Edits the seeded island through its controls: moving the fuel depot with the HUD and from its
 * window, demolishing buildings, and laying roads. Each case checks the unit's state, the grid
 * tiles, the saved records from GameActivity.dcm and the input mode. A restart at the end checks
 * what survives a reload.
 */
package objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static objects.ConstructionTest.buyHouse;
import static objects.ConstructionTest.stored;
import static objects.ConstructionTest.unit;

import com.sparklingsociety.ciabasis.R;

import definitions.RewardDefinition;

import engine.IsometricGame;

import game.Game;
import game.GameState;

import gui.Building;
import gui.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Island;
import support.Play;

/** Moving, demolishing and roads on the seeded island. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IslandEditTest
{
  @Test
  public void aBuildingIsMovedAndACancelledMovePutsItBack()
  {
    Play play = new Play().tapPlay();
    StaticUnit depot = unit("fueldepot");
    // In relocate mode, tapping the depot lifts it into the dragging state, and tile (48, 40)
    // stays empty while it is lifted.
    Island.hud(play, R.id.button_relocate);
    Island.tap(play, depot.getGridX(), depot.getGridY());
    assertEquals(StaticUnit.STATE_DRAGGING, depot.getState());
    assertNull(Game.grid.getTile(48, 40).getObject());
    Island.place(play, 53, 40);
    assertEquals(StaticUnit.STATE_ACTIVE, depot.getState());
    // After placing, the depot fills (54, 41) as well as its anchor at (53, 40), and the saved
    // gridX follows the new position.
    assertSame(depot, Game.grid.getTile(54, 41).getObject());
    assertNull(Game.grid.getTile(48, 40).getObject());
    assertEquals("53", stored(depot).getValue("gridX"));
    // Placing ends relocate mode and returns the input mode to DEFAULT.
    assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());

    // From its window: lifted, dragged away, cancelled.
    Island.tap(play, 53, 40); // the first tap collects its profit when it shows
    Island.tap(play, 53, 40);
    // The window's second button lifts the depot again without going through the HUD.
    Island.click(play, R.id.button2);
    assertEquals(StaticUnit.STATE_DRAGGING, depot.getState());
    // Dragging moves the depot's grid position to 48 but does not take over tile (48, 40), so
    // cancelling can restore 53 and leave that tile empty.
    Island.drag(play, 53, 40, 48, 40);
    assertEquals(48, (int) depot.getGridX());
    Island.hud(play, R.id.button_cancel);
    assertEquals(53, (int) depot.getGridX());
    assertEquals(StaticUnit.STATE_ACTIVE, depot.getState());
    assertSame(depot, Game.grid.getTile(54, 41).getObject());
    assertNull(Game.grid.getTile(48, 40).getObject());

    play = play.restart().tapPlay();
    // After the reload, the depot is found at its new tile, which shows the move was saved.
    assertSame(unit("fueldepot"), Game.grid.getTile(53, 40).getObject());
    play.stop();
  }

  @Test
  public void buildingsAreDemolishedButTheTerminalAndTheTowerRefuse()
  {
    Play play = new Play().tapPlay();
    StaticUnit park = unit("bigpark"), terminal = unit("terminal"), tower = unit("traffictower");
    // In demolish mode each tap marks a building. The taps at (34, 41), (49, 45) and (48, 47) hit
    // the park, the terminal and the tower, and only the park gets marked.
    Island.hud(play, R.id.button_demolish);
    Island.tap(play, 34, 41);
    Island.tap(play, 49, 45);
    Island.tap(play, 48, 47);
    assertTrue(park.isMarkedForDemolishing());
    assertFalse(terminal.isMarkedForDemolishing());
    assertFalse(tower.isMarkedForDemolishing());
    // The HUD OK removes the marked park from the unit list, from its tile and from the saved
    // records, and it keeps the terminal.
    Island.hud(play, R.id.button_ok);
    assertFalse(GameState.getUnits().contains(park));
    assertNull(Game.grid.getTile(34, 41).getObject());
    assertNull(stored(park));
    assertTrue(GameState.getUnits().contains(terminal));

    // Past level 3 a demolition takes time: from the resort's window, confirmed, finished by the loop.
    StaticUnit resort = unit("resort1");
    Island.tap(play, 37, 40); // the first tap collects its profit when it shows
    Island.tap(play, 37, 40);
    assertSame(resort, Building.getObject());
    // XP is added in steps of 100 until level 4 is reached, so the demolition takes time instead
    // of happening at once.
    while (GameState.getLevel() < 4) {
      GameState.addXP(100);
    }
    // The window's first button asks for confirmation in a dialog, and OK there starts the timed
    // demolition.
    Island.click(play, R.id.button1);
    assertTrue(Dialog.isOpen());
    Island.click(play, R.id.dialog_ok);
    assertEquals(StaticUnit.STATE_DEMOLISHING, resort.getState());
    // The timer is sped up by the whole demolish time, and 1100 ms of play let the loop remove the
    // resort and its record.
    resort.getDemolishTimer().speedUpSeconds(resort.getDemolishTime());
    play.run(1100);
    assertFalse(GameState.getUnits().contains(resort));
    assertNull(stored(resort));

    play = play.restart().tapPlay();
    assertNull(unit("bigpark"));
    assertNull(unit("resort1"));
    play.stop();
  }

  @Test
  public void aRoadIsKeptAnotherCancelledAndAHouseShowsAndLosesItsNoRoadIcon()
  {
    Play play = new Play().tapPlay();
    // The house at (34, 44) has no road next to it, so after construction it shows the no-road
    // icon.
    StaticUnit house = buyHouse(play, 34, 44);
    house.getConstructionTimer().speedUpSeconds(10);
    play.run(2500); // a pass finishes it and asks for a road check, the next shows the result
    assertEquals("images/icon_noroad.png", house.getIcon().getImagePath());

    // Road mode is BUILD_TRACK. The two taps lay road pieces at (36, 44) and (36, 45), and the HUD
    // OK keeps and saves them.
    Island.hud(play, R.id.button_road);
    assertEquals(IsometricGame.Mode.BUILD_TRACK, IsometricGame.getMode());
    Island.tap(play, 36, 44);
    Island.tap(play, 36, 45);
    Island.hud(play, R.id.button_ok);
    assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
    StaticUnit road = Game.grid.getTile(36, 44).getObject();
    assertTrue(road instanceof Road);
    assertNotNull(stored(road));
    // Keeping a road also counts toward the road-building tutorial reward, which reads 1
    // afterwards.
    assertEquals(1, RewardDefinition.get("TUTORIAL_BUILD_ROAD").getCurrentValue());
    // Another 1500 ms let the road check run again and change the house's icon to the transparent
    // one.
    play.run(1500);
    assertEquals("images/icon_transparent.png", house.getIcon().getImagePath());

    Island.hud(play, R.id.button_road);
    Island.tap(play, 36, 46);
    StaticUnit cancelled = Game.grid.getTile(36, 46).getObject();
    assertTrue(cancelled instanceof Road);
    // Cancelling road mode takes back the unconfirmed piece at (36, 46) everywhere: from the tile,
    // the saved records and the unit list.
    Island.hud(play, R.id.button_cancel);
    assertNull(Game.grid.getTile(36, 46).getObject());
    assertNull(stored(cancelled));
    assertFalse(GameState.getUnits().contains(cancelled));

    // After the reload, the kept road is still there and the cancelled one is not.
    play = play.restart().tapPlay();
    assertTrue(Game.grid.getTile(36, 45).getObject() instanceof Road);
    assertNull(Game.grid.getTile(36, 46).getObject());
    play.stop();
  }
}

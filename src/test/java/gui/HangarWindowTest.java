/*
 * Tests the hangar window and the shop's airplane tab in a started game: buying a plane into a
 * hangar, refusing a purchase, repairing a broken plane and speeding up the repair with diamonds,
 * and selling. A purchase is refused when no hangar was viewed, when the hangar is too small, and
 * when cash or diamonds run short. All tests work on the unit keyed hangar1 and check three places
 * that must agree: GameState's amounts and plane list, the records in DataManager.planes, and the
 * plane's state name. Several checks restart the game, so the stored record is tested as well as
 * memory. No test assumes the hangar starts empty or full; each buys or sells first as needed.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.GameState;

import gui.component.TwoWayGridView;

import java.util.Collections;
import java.util.HashMap;

import managers.DataManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import support.Airport;
import support.Island;
import support.Play;

import vehicles.OwnAirplane;

/** The hangar window: buying a plane and its refusals, repairing, speeding up, selling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HangarWindowTest
{
  /**
   * Looked up on every call, so that after play.restart() the tests read the running game's hangar
   * rather than one held from before.
   */
  private static objects.Hangar hangar()
  {
    return (objects.Hangar) Airport.unit("hangar1");
  }

  /** Sells the hangar's plane through its window. */
  private static void sell(Play play)
  {
    // Tapping the hangar on the island opens its window; the sale asks for confirmation, hence the
    // OK on the dialog.
    Airport.tap(play, hangar());
    play.click(R.id.airplane_sell);
    play.click(R.id.dialog_ok);
  }

  @Test
  public void aPlaneIsBoughtIntoTheViewedHangar()
  {
    Play play = new Play().tapPlay();
    // The purchase needs an empty hangar, whatever state earlier play left it in.
    if (hangar().getAirplane() != null) {
      sell(play);
    }
    long cash = GameState.getAmountCash();
    OwnAirplane plane = Airport.buy(play, hangar(), "plane1");

    assertEquals("plane1", plane.getKey());
    // plane1 costs 20000 cash here; the sale test gets 2000 back, a tenth.
    assertEquals(cash - 20000, GameState.getAmountCash());
    // Counting occurrences also fails if the plane was added to the list twice.
    assertEquals(1, Collections.frequency(GameState.getAirplanes(), plane));
    // The plane's record holds the hangar id as a string, which the restart check below depends
    // on.
    assertEquals(String.valueOf(hangar().getId()), DataManager.planes.getRecordById(String.valueOf(plane.getId())).getValue("hangarId"));
    assertEquals("IN_HANGAR", plane.getStateName());

    // The shop, with the hangar viewed last now holding a plane, refuses a second one and charges nothing.
    tryToBuy(play, "plane1");
    // The refusal shows the same message, with "1", as the purchase with no hangar viewed in the
    // next test.
    assertEquals(GameActivity.instance.getString(R.string.buy_this_hangar, "1"), error(play));
    assertEquals(cash - 20000, GameState.getAmountCash());
    // Exactly one record still points at the hangar, so the refused purchase wrote nothing.
    assertEquals(1, DataManager.planes.getAllRecordsWherePropertyIsValue("hangarId", String.valueOf(hangar().getId())).size());
    WindowManager.closeAll();
    // After the restart the hangar must hold the same plane id, with still only one record for it.
    play = play.restart().tapPlay();
    assertEquals(plane.getId(), hangar().getAirplane().getId());
    assertEquals(1, DataManager.planes.getAllRecordsWherePropertyIsValue("hangarId", String.valueOf(hangar().getId())).size());
    WindowManager.closeAll();
    play.stop();
  }

  /**
   * Idles first so the error window the purchase posted is in place before its text is read.
   */
  private static String error(Play play)
  {
    play.idle();
    return ((TextView) Island.view(play, R.id.errormessage)).getText().toString();
  }

  /** Picks a plane on the shop's airplane tab and presses OK in its window. */
  private static void tryToBuy(Play play, String key)
  {
    WindowManager.closeAll();
    // The build button opens the shop; the airplane tab is the child at that enum constant's
    // ordinal.
    play.game.findViewById(R.id.button_build).performClick();
    ((LinearLayout) Island.view(play, R.id.shop_tabs)).getChildAt(ShopMenu.Type.AIRPLANE.ordinal()).performClick();
    // A plane's grid position is its index in GridObject.AIRPLANE; a key not in it gives -1.
    int position = java.util.Arrays.asList(objects.GridObject.AIRPLANE).indexOf(key);
    ((TwoWayGridView) Island.view(play, R.id.shop_grid)).performItemClick(null, position, position);
    // Idling lets the item click open the plane's window before its OK is clicked.
    play.idle();
    play.click(R.id.button_ok);
  }

  @Test
  public void aPurchaseIsRefusedWithoutAHangarInTooSmallAHangarAndWhenShortOfCashOrDiamonds()
  {
    Play play = new Play().tapPlay();
    int planes = GameState.getAirplanes().size();

    // With no hangar viewed, the shop has nowhere to put the plane.
    Hangar.clearLastHangarWindowViewed();
    tryToBuy(play, "plane1");
    assertEquals(GameActivity.instance.getString(R.string.buy_this_hangar, "1"), error(play));

    // The hangar viewed last takes the plane; the cargo plane needs one of type 2.
    Airport.tap(play, hangar());
    tryToBuy(play, "plane_cargo1");
    assertEquals(GameActivity.instance.getString(R.string.airplane_needs_bigger_hanger, "2"), error(play));

    long diamonds = GameState.getAmountDiamonds();
    // Subtracting the whole balance leaves 0 diamonds, so plane2 is refused on diamonds.
    GameState.substractDiamonds(diamonds);
    tryToBuy(play, "plane2");
    assertEquals("钻石不足！", ShadowToast.getTextOfLatestToast());

    long cash = GameState.getAmountCash();
    // Leaves exactly 1000 cash and no diamonds, so plane1's 20000 can be neither paid nor made up
    // by exchange; the assertions below check that nothing moved.
    GameState.substractCash(cash - 1000);
    tryToBuy(play, "plane1");
    assertEquals("钻石不足！无法兑换足够的现金。", ShadowToast.getTextOfLatestToast());
    assertEquals(1000, GameState.getAmountCash());
    assertEquals(0, GameState.getAmountDiamonds());
    assertEquals(planes, GameState.getAirplanes().size());
    // Gives back what was taken, restoring the balances the test began with.
    GameState.addCash(cash - 1000, false);
    GameState.addDiamonds(diamonds);
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void aBrokenPlaneIsRepairedForCashAndTheRepairSpedUpWithDiamonds() throws InterruptedException
  {
    Play play = new Play().tapPlay();
    OwnAirplane plane = hangar().getAirplane();
    if (plane == null) {
      plane = Airport.buy(play, hangar(), "plane1");
    }
    // 600 flight minutes since the last repair break a plane1.
    HashMap<String, String> properties = plane.getProperties();
    properties.put("flightMinutesSinceLastRepair", "600");
    ((DataManager) GameActivity.dcm).saveAirplane(plane.getId(), properties);
    WindowManager.closeAll();
    // The BROKEN state is checked after a restart, so it comes from the stored record.
    play = play.restart().tapPlay();
    plane = hangar().getAirplane();
    assertEquals("BROKEN", plane.getStateName());

    long cash = GameState.getAmountCash();
    Airport.tap(play, hangar());
    // The action button is clicked twice before the 5000 cash is charged; the sleep between the
    // clicks uses wall time, not the game's clock.
    play.click(R.id.button_action);
    // A second tap a quarter second later, past the button's own 200 ms guard.
    Thread.sleep(250);
    play.click(R.id.button_action);
    assertEquals(cash - 5000, GameState.getAmountCash());
    // Runs the game so the repair has begun.
    play.run(600);
    assertEquals("REPAIRING", plane.getStateName());

    // The repair timer outlasts a restart; diamonds finish it.
    WindowManager.closeAll();
    play = play.restart().tapPlay();
    plane = hangar().getAirplane();
    assertEquals("REPAIRING", plane.getStateName());
    // More than 570 seconds of the repair remain, so the restart neither reset the timer nor let
    // it finish.
    assertTrue(plane.getRepairTimeSecondsLeft() > 570);
    // 100 extra diamonds make sure the speed-up can be paid, whatever the balance was.
    GameState.addDiamonds(100);
    long diamonds = GameState.getAmountDiamonds();
    Airport.tap(play, hangar());
    play.click(R.id.button_action);
    play.click(R.id.dialog_ok);
    // Finishing the remaining repair cost 4 diamonds.
    assertEquals(diamonds - 4, GameState.getAmountDiamonds());
    // One tick lets the loop move the plane out of repair.
    play.tick();
    assertEquals("IN_HANGAR", plane.getStateName());
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void aPlaneIsSoldForATenthOfItsPrice()
  {
    Play play = new Play().tapPlay();
    OwnAirplane plane = hangar().getAirplane();
    if (plane == null) {
      plane = Airport.buy(play, hangar(), "plane1");
    }
    long cash = GameState.getAmountCash();
    sell(play);

    // 2000 is a tenth of plane1's 20000 price.
    assertEquals(cash + 2000, GameState.getAmountCash());
    assertFalse(GameState.getAirplanes().contains(plane));
    // The sale deletes the plane's record as well as taking it out of GameState and the hangar.
    assertNull(DataManager.planes.getRecordById(String.valueOf(plane.getId())));
    assertNull(hangar().getAirplane());
    // The hangar window now offers a buy button in the plane's place.
    assertTrue(Island.view(play, R.id.button_buy_plane).isShown());
    // After the loop runs, an empty hangar shows the attention icon.
    play.run(1200);
    assertEquals("images/icon_attention.png", hangar().getIcon().getImagePath());
    WindowManager.closeAll();
    play.stop();
  }
}

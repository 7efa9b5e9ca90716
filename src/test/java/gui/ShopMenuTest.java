/*
 * Exercises the shop opened from the HUD build button. Each tab fills the grid, and the tab after
 * the last type shows three treasure packs. A tab set while the shop is closed is used on the next
 * opening. A treasure pack trades diamonds for cash. A house costing more than the player's cash
 * is paid by exchanging diamonds or, when there are too few, opens the Vip offer. Tabs are
 * addressed by position: the ordinal of each ShopMenu.Type, and values().length for the treasures.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.sparklingsociety.ciabasis.R;

import game.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Island;
import support.Play;

/** The shop from the HUD build button: its tabs, its treasures and a purchase the player cannot pay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopMenuTest
{
  @Test
  public void theShopOpensOnEachTabAndOnThePreselectedOne()
  {
    Play play = new Play().tapPlay();
    Island.hud(play, R.id.button_build);
    assertTrue(ShopMenu.isOpen());
    ViewGroup tabs = (ViewGroup) Island.view(play, R.id.shop_tabs);
    ViewGroup grid = (ViewGroup) Island.view(play, R.id.shop_grid);
    ViewGroup treasures = (ViewGroup) Island.view(play, R.id.shop_treasures);
    for (ShopMenu.Type type : ShopMenu.Type.values()) {
      tabs.getChildAt(type.ordinal()).performClick();
      // A tick lets the grid fill for the chosen tab before it is checked.
      play.tick();
      assertEquals(type, ShopMenu.getActiveType());
      assertEquals(View.VISIBLE, grid.getVisibility());
      assertTrue(type.name(), grid.getChildCount() > 0);
    }
    // One past the last type is the treasures tab, which hides the grid.
    tabs.getChildAt(ShopMenu.Type.values().length).performClick();
    play.tick();
    assertEquals(View.GONE, grid.getVisibility());
    assertEquals(3, treasures.getChildCount());

    Island.click(play, R.id.close_shop);
    assertFalse(ShopMenu.isOpen());
    // Setting a type while closed must not open the shop, but it is kept for the next opening.
    ShopMenu.setType(ShopMenu.Type.DECORATIONS);
    assertFalse(ShopMenu.isOpen());
    Island.hud(play, R.id.button_build);
    assertEquals(ShopMenu.Type.DECORATIONS, ShopMenu.getActiveType());
    ShopMenu.close();
    // Unlike setType, showType opens the shop on that tab after a tick.
    ShopMenu.showType(ShopMenu.Type.LANDMARK);
    play.tick();
    assertTrue(ShopMenu.isOpen());
    assertEquals(ShopMenu.Type.LANDMARK, ShopMenu.getActiveType());
    play.stop();
  }

  @Test
  public void aTreasurePackTradesDiamondsForCash()
  {
    Play play = new Play().tapPlay();
    // 10 extra diamonds make sure a one-diamond pack can be paid.
    GameState.addDiamonds(10);
    long cash = GameState.getAmountCash(), diamonds = GameState.getAmountDiamonds();
    Island.hud(play, R.id.button_build);
    ((ViewGroup) Island.view(play, R.id.shop_tabs)).getChildAt(ShopMenu.Type.values().length).performClick();
    play.tick();
    Island.touch(play, ((ViewGroup) Island.view(play, R.id.shop_treasures)).getChildAt(0));
    assertTrue(DialogExchange.isOpen());
    Island.click(play, R.id.dialog_ok);
    assertEquals(diamonds - 1, GameState.getAmountDiamonds());
    // The first pack trades 1 diamond for 10000 cash, and buying it closes the shop.
    assertEquals(cash + 10000, GameState.getAmountCash());
    assertFalse(ShopMenu.isOpen());
    play.stop();
  }

  @Test
  public void aHouseThePlayerCannotPayTakesTheShortfallPath()
  {
    Play play = new Play().tapPlay();
    // Leaves exactly 1000 cash and 10 diamonds.
    GameState.substractCash(GameState.getAmountCash() - 1000);
    GameState.substractDiamonds(GameState.getAmountDiamonds() - 10);
    // The first house in the HOUSES tab is countryhouse.
    Island.shop(play, ShopMenu.Type.HOUSES, 0);
    assertEquals("countryhouse", ConstructionOption.getActiveKey());

    // 4000 cash short: 4 diamonds are exchanged for it, and nothing is placed yet.
    Island.click(play, R.id.button_ok);
    assertEquals(5000, GameState.getAmountCash());
    assertEquals(6, GameState.getAmountDiamonds());
    // The first OK only exchanges; nothing is dragged until the second OK.
    assertNull(GameState.getDraggingObject());
    assertTrue(ConstructionOption.isOpen());
    play.run(250); // the button takes a second tap after 200 ms
    Island.click(play, R.id.button_ok);
    // The second OK starts dragging the house.
    assertNotNull(GameState.getDraggingObject());
    // Cancel on the HUD drops the dragged house.
    Island.hud(play, R.id.button_cancel);
    assertNull(GameState.getDraggingObject());

    // Too few diamonds to exchange: the diamond offer opens instead.
    GameState.substractCash(GameState.getAmountCash());
    GameState.substractDiamonds(GameState.getAmountDiamonds());
    Island.shop(play, ShopMenu.Type.HOUSES, 0);
    Island.click(play, R.id.button_ok);
    assertTrue(Vip.isOpen());
    assertNull(GameState.getDraggingObject());
    // Cash stays at 0, so opening the offer spent nothing.
    assertEquals(0, GameState.getAmountCash());
    play.stop();
  }
}

/*
 * Buys expansion blocks through the BuyLand window that tapping a block's sign opens, paying with
 * cash, with diamonds, or with cash topped up by diamonds. The checks cover the block, its tiles,
 * the balances and the saved state after a restart. forSale is called again after every purchase
 * because a bought block stops being available, so index 0 then names a different block. Each test
 * adds or removes exactly enough currency to set up the case it needs.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sparklingsociety.ciabasis.R;

import definitions.ExpansionDefinition;

import engine.GameActivity;

import gui.BuyLand;

import java.util.ArrayList;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** Buying land through a buy-land sign on the island, and paying a cash shortfall with diamonds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyLandTest
{
  /**
   * Keeps the blocks that isAvailableToUnlock accepts, in Grid.getBlocks order; the list is empty
   * if nothing is for sale, and then get(0) fails.
   */
  private static ArrayList<ExpansionBlock> forSale()
  {
    ArrayList<ExpansionBlock> blocks = new ArrayList<ExpansionBlock>();
    for (ExpansionBlock block : Grid.getBlocks()) {
      if (block.isAvailableToUnlock()) {
        blocks.add(block);
      }
    }
    return blocks;
  }

  /** Taps the block's sign, which stands in the middle of the block. */
  private static void tapSign(Play play, ExpansionBlock block)
  {
    // The tap is aimed at the block's horizontal middle from its left corner and its vertical
    // middle from its top corner, moved up 5 units.
    play.tapWorld(block.getLeftCorner().x + ExpansionBlock.WIDTH / 2, block.getTopCorner().y + ExpansionBlock.HEIGHT / 2 - 5);
    assertTrue(BuyLand.isOpen());
  }

  @Test
  public void landIsBoughtWithCashAndWithDiamondsAndKeptAfterARestart()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    WindowManager.closeAll();
    int bought = ExpansionDefinition.expansionsExecuted();
    ExpansionBlock first = forSale().get(0);
    int price = first.getCostCash();
    // Adding exactly the price makes the block affordable whatever the starting cash, and cash is
    // read afterwards, so the expected balance is cash - price.
    GameState.addCash(price, false);
    long cash = GameState.getAmountCash();
    tapSign(play, first);
    play.click(R.id.button_cash);
    assertFalse(BuyLand.isOpen());
    assertTrue(first.isUnlocked());
    assertEquals(cash - price, GameState.getAmountCash());
    // Block coordinates times 8 plus 3 pick a tile inside the block; for example block (2, 1)
    // gives tile (19, 11), which must now be unlocked.
    assertTrue(Game.grid.getTile(first.getCoordX() * 8 + 3, first.getCoordY() * 8 + 3).isUnlocked());

    ExpansionBlock second = forSale().get(0);
    long diamonds = GameState.getAmountDiamonds();
    // Diamonds are read before the block's diamond cost is added, so after paying the diamond
    // balance is back where it was and cash hasn't moved.
    GameState.addDiamonds(second.getCostDiamonds());
    cash = GameState.getAmountCash();
    tapSign(play, second);
    play.click(R.id.button_diamonds);
    assertTrue(second.isUnlocked());
    assertEquals(diamonds, GameState.getAmountDiamonds());
    assertEquals(cash, GameState.getAmountCash());

    play = play.restart().tapPlay();
    // After the restart the first block's game-state property reads "1".
    assertEquals("1", GameActivity.dcm.getGameStateProperty(ExpansionDefinition.toGameStatePropertyName(first.getCoordX(), first.getCoordY())));
    // The restart rebuilds the block list, so the second block is found again by its coordinates
    // rather than by reference.
    for (ExpansionBlock block : Grid.getBlocks()) {
      if (block.getCoordX() == second.getCoordX() && block.getCoordY() == second.getCoordY()) {
        assertTrue(block.isUnlocked());
        assertFalse(block.isAvailableToUnlock());
      }
    }
    // Exactly two more expansions have run than before, one for each purchase.
    assertEquals(bought + 2, ExpansionDefinition.expansionsExecuted());
    play.stop();
  }

  @Test
  public void aCashShortfallIsPaidWithDiamondsAndLandIsRefusedWhenBothAreShort()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    WindowManager.closeAll();
    ExpansionBlock block = forSale().get(0);
    int price = block.getCostCash();
    // Subtracting the difference sets cash to exactly price - 2500 (a price of 10000 leaves 7500),
    // and the next line sets diamonds to exactly 2.
    GameState.substractCash(GameState.getAmountCash() - (price - 2500));
    GameState.substractDiamonds(GameState.getAmountDiamonds() - 2);
    tapSign(play, block);
    // With 2 diamonds the 2500 shortfall can't be covered by cash or by diamonds, so both buttons
    // refuse the purchase and nothing changes.
    play.click(R.id.button_cash);
    WindowManager.closeAll();
    tapSign(play, block);
    play.click(R.id.button_diamonds);
    assertFalse(block.isUnlocked());
    assertEquals(price - 2500, GameState.getAmountCash());
    assertEquals(2, GameState.getAmountDiamonds());

    // 2500 cash short at 1000 cash a diamond takes 3 diamonds.
    WindowManager.closeAll();
    GameState.addDiamonds(1);
    tapSign(play, block);
    // With 3 diamonds the cash button turns all 3 into exactly the shortfall, so cash becomes the
    // price and diamonds 0; the block is bought only by a second click once the game has run.
    play.click(R.id.button_cash);
    assertEquals(price, GameState.getAmountCash());
    assertEquals(0, GameState.getAmountDiamonds());
    play.run(250);
    play.click(R.id.button_cash);
    assertTrue(block.isUnlocked());
    assertEquals(0, GameState.getAmountCash());
    play.stop();
  }
}

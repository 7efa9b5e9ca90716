/*
 * Checks one-key collecting in a started game. Continuing from the tutorial window with the step
 * set to 9 unlocks it at state 10. The HUD then shows its button, and a click starts a countdown
 * of 90 and opens the Vip window. While the countdown runs, the loop collects a ready resort's
 * profit without a tap. The test reads HUD's static fields directly.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sparklingsociety.ciabasis.R;

import common.Alert;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.WindowManager;

import objects.GridObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Airport;
import support.Play;

/** One-key collecting: introduced at tutorial step 10, started from the HUD, run by the loop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneKeyTest
{
  @Test
  public void oneKeyCollectingCountsDownAndCollectsWhatIsReady()
  {
    Play play = new Play().tapPlay();
    // Runs the loop long enough for the start windows to appear, so that closeAll removes them.
    play.run(300);
    WindowManager.closeAll();
    // The tutorial's last window (step 9) leads to step 10, whose closing introduces one-key.
    GameActivity.dcm.setGameStateProperty("tutorialStep", 9);
    Tutorial.showAsWindow(Game.Character.SARAH, "done", "done", 600);
    play.click(R.id.button_continue);
    assertEquals(10, GameState.getOneKeyGetState());
    WindowManager.closeAll();
    // The button appears only after the loop has run for a while.
    play.run(1100);
    assertEquals(View.VISIBLE, HUD.onekeyget0.getVisibility());

    WindowManager.closeAll();
    HUD.onekeyget0.performClick();
    assertEquals(90, HUD.onekeyCountTime);
    assertTrue(Vip.isOpen());
    WindowManager.closeAll();
    GridObject resort = (GridObject) Airport.unit("resort1");
    // An expiry one second in the past makes the resort's profit ready at once.
    resort.setProfitTimer(Alert.setRelativeExpirationSeconds(-1));
    long cash = GameState.getAmountCash();
    play.run(2100);
    // The resort's 320 cash is collected by the loop with no tap on the island.
    assertEquals(cash + 320, GameState.getAmountCash());
    // After the 2100 run the countdown sits between 87 and 89; a range rather than one value
    // allows for timing.
    assertTrue(HUD.onekeyCountTime >= 87 && HUD.onekeyCountTime <= 89);
    play.stop();
  }
}

/*
 * Covers popups the game loop opens by itself after something is earned: a quest reward, a medal,
 * a landmark, a level-up, and the offline reward after an absence. Each popup is awaited with
 * waitFor, which keeps closing every other window while running the loop. Each check then runs the
 * loop further and asserts that XP or cash did not move again, which shows the amount is credited
 * once rather than on every pass.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.GameState;

import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.GridObject;
import objects.Icon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Airport;
import support.Play;

/** Popups the loop opens (quest, medal, landmark, level-up, offline reward), each crediting once. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardTest
{
  /** Runs the loop, closing any other window as a player would, until this popup shows. */
  private static void waitFor(Play play, Class<? extends Window> popup)
  {
    // At most 25 rounds of 200, 5000 in all, before the assertion fails with the popup's name;
    // closeAll is given that name, so the awaited window is spared while the others close.
    for (int i = 0; i < 25 && !WindowManager.isVisible(popup.getName()); i++) {
      WindowManager.closeAll(popup.getName());
      play.run(200);
    }
    assertTrue(popup.getName(), WindowManager.isVisible(popup.getName()));
  }

  @Test
  public void aQuestAMedalAndALevelUpEachPopUpFromTheLoopAndCreditOnce()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    WindowManager.closeAll();
    GridObject resort = (GridObject) Airport.unit("resort1");
    // Makes the resort's profit ready now, so its collect icon appears.
    resort.setProfitTimer(Alert.setRelativeExpirationSeconds(-1));
    play.run(1100);
    WindowManager.closeAll();
    long xp = GameState.getAmountXP();
    // Collecting cash is one of the tutorial's quests: 10 XP.
    Icon icon = resort.getIcon();
    // Taps the centre of the resort's icon in world coordinates, which collects its cash.
    play.tapWorld(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2);
    waitFor(play, Reward.class);
    assertEquals(xp + 10, GameState.getAmountXP());
    play.run(900);
    play.click(R.id.reward_close);
    assertFalse(Reward.isOpen());

    // The fifth flight to a destination earns its bronze medal: 200 XP, enough for level 2.
    DestinationForPassengers destination = new DestinationForPassengers(DestinationForPassengers.getListOfNames().get(0));
    for (int i = 0; i < 5; i++) {
      destination.completed();
    }
    waitFor(play, MedalReward.class);
    // 10 from the quest plus the medal's 200.
    assertEquals(xp + 210, GameState.getAmountXP());
    // A first bronze medal is what the first landmark needs.
    waitFor(play, BuildingReward.class);
    // Cash is read before the level-up so its 15000 can be checked.
    long cash = GameState.getAmountCash();
    waitFor(play, LevelUp.class);
    assertEquals(2, GameState.getLevel());
    assertEquals(cash + 15000, GameState.getAmountCash());

    WindowManager.closeAll();
    // Further loop runs with all windows closed must credit nothing a second time.
    for (int i = 0; i < 5; i++) {
      WindowManager.closeAll();
      play.run(500);
    }
    assertEquals(xp + 210, GameState.getAmountXP());
    assertEquals(cash + 15000, GameState.getAmountCash());
    play.stop();
  }

  @Test
  public void theOfflineRewardPopsUpAfterAnHourAwayAndCreditsOnceFromTheSameBase()
  {
    Play play = new Play().tapPlay();
    // Two visits, each with the same two-hour absence written before the restart; each must pay
    // the same amount, once.
    for (int visit = 0; visit < 2; visit++) {
      // Last exit set to 2 hours and 1 minute ago, so the reward counts two full hours.
      GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS(-2 * 3600 - 60));
      play = play.restart().tapPlay();
      long cash = GameState.getAmountCash();
      waitFor(play, DailyReward.class);
      play.click(R.id.daily_reward_thank_you);
      // Two hours: 10000 cash an hour, and 100 more for each level.
      long reward = (10000 + 100 * GameState.getLevel()) * 2;
      assertEquals(cash + reward, GameState.getAmountCash());
      for (int i = 0; i < 5; i++) {
        WindowManager.closeAll();
        play.run(500);
      }
      assertEquals(cash + reward, GameState.getAmountCash());
    }
    play.stop();
  }
}

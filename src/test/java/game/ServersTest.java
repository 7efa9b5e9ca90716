/*
 * Runs the game against a local GameServer that is started before each test and stopped after it.
 * The tests cover redeeming codes, the periodic stats upload, the ranking and renaming, crash
 * reports, sales and prompt windows sent by the API, and what happens with the server down. The
 * helpers click a button, fill in the latest AlertDialog and then poll with waitFor, because the
 * replies arrive on other threads while the game loop has to keep ticking. HUD.isConnect and
 * RankingList.isConnect are the flags the helpers wait on to see a request finish.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import gui.FriendReward;
import gui.HUD;
import gui.ItemSaleNotification;
import gui.MoneyReceived;
import gui.OfferwallDialog;
import gui.RankingList;
import gui.RateGame;
import gui.SaleNotification;
import gui.UpdateAvailable;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import managers.ApiManager;
import managers.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.GameServer;

import support.Play;

/** The jobs that talk to the game's servers, with the server stand-in running and stopped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServersTest
{
  /**
   * A new server for every test; the last test stops it early to simulate the servers being down.
   */
  private GameServer server;
  /** Crashes the game's crash handler hands on (the earlier handler the test installs). */
  private final ArrayList<Throwable> handedOn = new ArrayList<Throwable>();

  @Before
  public void startServer() throws Exception
  {
    server = GameServer.start();
    // This handler is installed before the game starts, so it is the earlier handler the game's
    // crash handler passes crashes on to, and it records each one in handedOn.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
  }

  @After
  public void stopServer()
  {
    server.stop();
  }

  private static Play start()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    WindowManager.closeAll();
    return play;
  }

  /** Closes the windows (whose instances outlive the activity) and stops the game. */
  private static void stop(Play play)
  {
    WindowManager.closeAll();
    play.stop();
  }

  /** Ticks until the condition holds (at most 60 s). */
  private static void waitFor(Play play, BooleanSupplier done) throws InterruptedException
  {
    // The condition is checked before every tick, with 20 ms sleeps so server threads can answer;
    // the deadline is 60000 ms, and the assertion after the loop fails the test instead of letting
    // it hang.
    for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean() && System.currentTimeMillis() < end;)
    {
      play.tick();
      Thread.sleep(20);
    }
    assertTrue(done.getAsBoolean());
  }

  /** Types the text into the open input dialog and confirms it. */
  private static void enter(Play play, String text)
  {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ((EditText) shadowOf(dialog).getView()).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    play.idle();
  }

  private static void redeem(Play play, String code) throws InterruptedException
  {
    play.game.findViewById(R.id.button_exchange).performClick();
    enter(play, code);
    // isConnect drops once the request has finished, and the extra tick lets the game apply the
    // reply, such as its toast, before the caller checks.
    waitFor(play, () -> !HUD.isConnect);
    play.tick();
  }

  private static void rename(Play play, String name) throws InterruptedException
  {
    play.game.findViewById(R.id.setname).performClick();
    enter(play, name);
    waitFor(play, () -> !RankingList.isConnect);
    play.tick();
  }

  private void crash() throws InterruptedException
  {
    // The default handler is called directly on a new thread, and join waits until the handling is
    // done.
    Thread thread = new Thread(() -> Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new RuntimeException("test crash")));
    thread.start();
    thread.join();
    // The handler this class installed must have received the same crash last, which shows the
    // game passed it on.
    assertEquals("test crash", handedOn.get(handedOn.size() - 1).getMessage());
  }

  @Test
  public void anActivationCodeGrantsItsGoodsOnceAndAnInvalidOneIsRefused() throws Exception
  {
    Play play = start();
    long diamonds = GameState.getAmountDiamonds();
    // The first redemption of DIAMOND150 adds 150; redeeming it again shows the refusal toast, and
    // the unknown code leaves the balance at +150.
    redeem(play, "DIAMOND150");
    assertEquals(diamonds + 150, GameState.getAmountDiamonds());
    redeem(play, "DIAMOND150");
    assertEquals("兑换码失效或已被领", ShadowToast.getTextOfLatestToast());
    redeem(play, "NOSUCHCODE");
    assertEquals(diamonds + 150, GameState.getAmountDiamonds());
    stop(play);
  }

  @Test
  public void theStatsArriveEveryFiveMinutes() throws Exception
  {
    Play play = start();
    // Setting the tick counter to 300 makes the stats upload due on the coming ticks, without
    // waiting five minutes.
    Tasks.gameInfoTicks = 300;
    waitFor(play, () -> !server.stats.isEmpty());
    assertEquals(String.valueOf(GameState.getLevel()), server.stats.get(0).get("level"));
    // The player's device id, the same after a relaunch.
    String id = server.stats.get(0).get("imei");
    assertFalse(id.isEmpty());
    // The device id in a second upload after a relaunch must match the first one.
    play = play.restart().tapPlay();
    Tasks.gameInfoTicks = 300;
    waitFor(play, () -> server.stats.size() > 1);
    assertEquals(id, server.stats.get(1).get("imei"));
    stop(play);
  }

  @Test
  public void theRankingShowsThePlayerAndARenameIsKeptOrRefused() throws Exception
  {
    Play play = start();
    String name = GameState.getRankName();
    play.game.findViewById(R.id.button_social).performClick();
    LinearLayout list = (LinearLayout) play.game.findViewById(R.id.rankinglist);
    // The ranking shows four rows, and rank is the 1-based row whose name matches the player's, or
    // 0 if none matches.
    waitFor(play, () -> list.getChildCount() == 4);
    int rank = 0;
    for (int i = 0; i < 4; i++)
    {
      if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().equals(name)) rank = i + 1;
    }
    // The text shown for the player's own rank must be that prefix followed by the row found
    // above.
    assertEquals("我的排名：" + rank, ((TextView) play.game.findViewById(R.id.myranking)).getText().toString());

    rename(play, "Pilot7");
    assertEquals("Pilot7", GameState.getRankName());
    // The server refuses "Skyline" and "shit" with two different toasts, and the name stays
    // "Pilot7".
    rename(play, "Skyline");
    assertEquals("命名错误，请重新命名", ShadowToast.getTextOfLatestToast());
    rename(play, "shit");
    assertEquals("昵称内有不文明或非法信息，请重新命名", ShadowToast.getTextOfLatestToast());
    assertEquals("Pilot7", GameState.getRankName());
    stop(play);
  }

  @Test
  public void aCrashReportArrivesAndTheCrashIsHandedOn() throws Exception
  {
    Play play = start();
    crash();
    // The crash report that reached the server contains the crash message, and a tick later the
    // crash toast appears.
    assertTrue(server.crashes.get(0).get("stacktrace").contains("test crash"));
    play.tick();
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Game crashed!"));
    stop(play);
  }

  @Test
  public void aSaleTheApiReportsShowsInTheHudAndHalvesLand() throws Exception
  {
    Play play = start();
    ExpansionBlock block = Grid.getBlocks().get(0);
    int cost = block.getCostCash();
    // The server reports a sale lasting 3600 that covers diamonds and expansions, and the next API
    // call is made to go to the server so the sale arrives at once.
    server.sale(3600, "sale_diamonds", "sale_expansions");
    ApiManager.forceNextApiCallToServer();
    View timeLeft = play.game.findViewById(R.id.sale_timeleft);
    waitFor(play, () -> timeLeft.getVisibility() == View.VISIBLE);
    // The expansion price is halved with integer division, so a cost of 10001 becomes 5000.
    assertEquals(cost / 2, block.getCostCash());
    stop(play);
  }

  @Test
  public void theSaleAndPromptWindowsOpenWhenTheirConditionsHold() throws Exception
  {
    Play play = start();
    // The XP is set to level 11's threshold and the game restarted, so it starts at that level.
    GameActivity.dcm.setGameStateProperty("xp", new LevelDefinition(11).getXP());
    WindowManager.closeAll();
    play = play.restart().tapPlay();
    // Ten minutes played in this session, 4 days played with the last one today, a pending friend
    // reward of 500 cash, two sales and a newer latest_version set up all the conditions at once.
    for (int i = 0; i < 10; i++) Game.minutePlayedInThisSession();
    GameActivity.dcm.setGameStateProperty("daysPlayed", "4");
    GameActivity.dcm.setGameStateProperty("lastDayPlayed", String.valueOf(F.getYYYYMMDD()));
    long cash = GameState.getAmountCash();
    FriendReward.addFriendReward(500, 0);
    server.sale(3600, "sale_diamonds");
    server.api.setProperty("sale_items", "bigpark");
    server.api.setProperty("latest_version", "9.9");
    ApiManager.forceNextApiCallToServer();

    BooleanSupplier[] windows = { SaleNotification::isOpen, ItemSaleNotification::isOpen, UpdateAvailable::isOpen,
        RateGame::isOpen, MoneyReceived::isOpen, OfferwallDialog::isOpen };
    boolean[] opened = new boolean[windows.length];
    waitFor(play, () -> {
      boolean all = true;
      for (int i = 0; i < windows.length; i++)
      {
        // The flags are sticky and every poll closes all windows, because each window can open
        // only after the one before it has closed.
        opened[i] |= windows[i].getAsBoolean();
        all &= opened[i];
      }
      WindowManager.closeAll();
      return all;
    });
    // The friend reward's 500 cash has been credited.
    assertEquals(cash + 500, GameState.getAmountCash());
    stop(play);
  }

  @Test
  public void withTheServersStoppedEachJobShowsItsFailureAndTheGameGoesOn() throws Exception
  {
    server.stop();
    Play play = start();
    long diamonds = GameState.getAmountDiamonds();
    redeem(play, "DIAMOND60");
    assertEquals(diamonds, GameState.getAmountDiamonds());

    Tasks.gameInfoTicks = 300;
    GameActivity.dcm.setApiProperty("latest_version", "5.0");
    ApiManager.forceNextApiCallToServer();
    play.run(1500);
    waitFor(play, () -> !HUD.isConnect);
    // With the server down, the stored latest_version stays "5.0".
    assertEquals("5.0", GameActivity.dcm.getApiProperty("latest_version"));

    WindowManager.closeAll();
    play.game.findViewById(R.id.button_social).performClick();
    waitFor(play, () -> !RankingList.isConnect);
    play.tick();
    // With the server down, the ranking shows the network-failure toast.
    assertEquals("无法连接网络，请检查您的手机设置", ShadowToast.getTextOfLatestToast());
    WindowManager.closeAll();

    crash();
    play.tick();
    // A crash whose report fails shows no crash toast, yet it is still handed on to the earlier
    // handler.
    assertFalse(ShadowToast.getTextOfLatestToast().startsWith("Game crashed!"));

    play.run(1500);
    // The HUD is still showing after these failures, which shows the game went on running.
    assertTrue(GameActivity.hud.isVisible());
    stop(play);
  }
}

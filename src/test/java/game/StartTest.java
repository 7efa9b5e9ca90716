/*
 * Takes a new game from the loading screen through Play, the seeded island, the running loop, a
 * restart and a reset, and also covers a drag across the island. A separate test upgrades a
 * version-10 save on an in-memory database. keys() collects the key of every unit in GameState, so
 * the seeded buildings can be checked by name. The game-state checks use amounts known before and
 * after each step, so a restart has to reload them from storage instead of seeding again.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.Engine;
import engine.GameActivity;

import java.util.ArrayList;

import managers.DataManager;
import managers.WindowManager;

import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** The start: loading screen, Play, the seeded island, the loop, a restart, a reset, touch panning and an old save's upgrade. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest
{
  private static ArrayList<String> keys()
  {
    ArrayList<String> keys = new ArrayList<String>();
    for (StaticUnit unit : GameState.getUnits()) {
      keys.add(unit.getKey());
    }
    return keys;
  }

  @Test
  public void newGameStartsOnTheSeededIslandAndComesBackAfterARestart()
  {
    Play play = new Play();
    play.run(1500);
    // Even after 1500 ms the loading screen is still up and no window is open, because nothing
    // moves on before Play is tapped.
    assertTrue(GameActivity.isLoadingscreenVisible());
    assertFalse(WindowManager.isAnyWindowVisible());
    play.tapPlay();
    assertEquals(View.GONE, GameActivity.mLoadingScreen.getVisibility());
    assertTrue(GameActivity.hud.isVisible());
    // The tutorial's step follows Play, in front of the HUD (the first on a new game, the next
    // after the other test of this class).
    play.run(1000);
    ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
    // The last child of the content view is the top view, and it must contain a tutorial text that
    // isn't empty.
    View top = content.getChildAt(content.getChildCount() - 1);
    assertTrue(((TextView) top.findViewById(R.id.tutorial_text)).getText().length() > 0);

    // These are the starting amounts of a new game: 200000 cash, 500 fuel, and 450 passengers and
    // tourist points.
    assertEquals(200000, GameState.getAmountCash());
    assertEquals(500, GameState.getAmountFuel());
    assertEquals(450, GameState.getPassengers());
    assertEquals(450, GameState.getTouristPoints());
    ArrayList<String> keys = keys();
    for (String key : new String[] { "hangar1", "bigpark", "fueldepot", "resort1", "terminal", "traffictower", "runway1" }) {
      assertTrue(key, keys.contains(key));
    }
    // The stored object count is compared after the restart to show that the island was loaded
    // from storage and not seeded again.
    int stored = GameActivity.dcm.getObjects().size();

    GameState.addCash(1234, false);
    play = play.restart().tapPlay();
    // The 1234 added before the restart survives it: 200000 + 1234 = 201234.
    assertEquals(201234, GameState.getAmountCash());
    assertEquals(stored, GameActivity.dcm.getObjects().size());
    assertTrue(keys().contains("resort1"));
    // The tourist points are saved as the string "450".
    assertEquals("450", GameState.toHashMap().get("touristpoints"));

    // A reset, with fuel stored, starts over from the starting values.
    GameState.reset();
    assertEquals(200000, GameState.getAmountCash());
    assertEquals(500, GameState.getAmountFuel());
    play.stop();
  }

  @Test
  public void aSaveFromVersionTenWithGoldAndNoDiamondsKeepsItsGoldAsDiamonds()
  {
    // create(null) opens a database held in memory that holds only a gamestate table with one gold
    // row of '5'.
    SQLiteDatabase db = SQLiteDatabase.create(null);
    db.execSQL("CREATE TABLE gamestate (property TEXT, value TEXT)");
    db.execSQL("INSERT INTO gamestate VALUES ('gold', '5')");
    // Upgrading from 10 to 11 must add a diamonds row with the gold value; moveToFirst fails if
    // that row is missing.
    new DataManager().upgrade(db, 10, 11);
    Cursor cursor = db.rawQuery("SELECT value FROM gamestate WHERE property = 'diamonds'", null);
    assertTrue(cursor.moveToFirst());
    assertEquals("5", cursor.getString(0));
    cursor.close();
    db.close();
  }

  @Test
  public void aDragPansTheIsland()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    WindowManager.closeAll();
    int x = Engine.viewport.x, y = Engine.viewport.y;
    play.touch(500, 900, 300, 700);
    // Both axes are combined into one string, so a change to either x or y is enough to pass.
    assertNotEquals(x + "," + y, Engine.viewport.x + "," + Engine.viewport.y);
    play.stop();
  }
}

/*
 * Builds the island in onCreate, after GameActivity's onCreate has set up the shared state. It
 * reads the tile map, creates scene, engine, viewport and HUD, and places the GL view under the
 * loading screen. It then loads game state, grid, background and saved objects before marking
 * loading complete. Touches go to the scene first; an unhandled lift becomes a tap, tried on
 * runway planes, then on units from front to back, then on the grid. Most remaining methods
 * forward to GameState and other managers, so engine code reaches them through GameActivity.game.
 */
package game;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import common.F;
import common.Point;

import data.DataCollection;

import definitions.ExpansionDefinition;
import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import engine.Engine;
import engine.IsometricGame;
import engine.Layer;
import engine.MetaData;
import engine.Scene;
import engine.Tile;
import engine.Viewport;

import gui.HUD;
import gui.Quests;
import gui.Tutorial;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ObjectManager;
import managers.RewardManager;
import managers.SoundManager;
import managers.WindowManager;

import objects.StaticUnit;

/**
 * The launcher activity: loads the island while the loading screen shows, then plays it. It is
 * also the game facade reached as GameActivity.game.
 */
public class Game extends IsometricGame
{
  public enum Character { ALEX, TOM, SARAH }

  public static boolean ASIA_VARIANT = false;
  /** Tile types of the island, indexed [y][x]; -1 marks an invalid tile. */
  public static int[][] GRID_TILETYPES;
  public static Grid grid;
  /** Surface the building being dragged needs, for the tile highlights. */
  public static Tile.Type tileTypeOfDraggedBuilding = null;
  /**
   * Reset in onCreate, so it counts only this activity's minutes; the total lives in dcm under
   * "minutesPlayed".
   */
  private static int minutesPlayedInThisSession = 0;

  private Scene scene;
  private GLSurfaceView view;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    // Comes first because it sets instance, dcm and mLoadingScreen, all used below.
    super.onCreate(savedInstanceState);
    game = this;
    minutesPlayedInThisSession = 0;
    // Read before the Grid and its tiles are created further down.
    GRID_TILETYPES = readTileTypes("files/tiletypes.txt");

    scene = new Scene();
    Scene.setLayers(new Layer[] { new Layer(0.0f, "images/sky/"), new Layer(0.0f, "images/mountains/"), new Layer("images/background/"), new Layer("") });
    int screenWidth = MetaData.getScreenWidthPixels(this);
    int screenHeight = MetaData.getScreenHeightPixels(this);
    mEngine = new Engine(screenWidth, screenHeight, scene);
    Engine.viewport = new Viewport(screenWidth, screenHeight, getBackgroundTotalWidth(), getBackgroundTotalHeight());
    hud = new HUD();
    // Built here on the UI thread, under the loading screen, before the loop may ask to show it.
    hud.createView();
    // Raised again so it stays on top of views added since it was shown.
    mLoadingScreen.bringToFront();

    // This view goes in at index 0 of the content frame, beneath the loading screen.
    view = new GLSurfaceView(this);
    view.setRenderer(mEngine);
    view.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // Masking strips the pointer index, and only the last finger leaving the screen gives
        // ACTION_UP, so lifting one of two fingers never taps.
        if (!onSceneTouchEvent(event) && (MotionEvent.ACTION_MASK & event.getAction()) == MotionEvent.ACTION_UP) {
          tap(Engine.viewport.getPoint(event));
        }
        // Returning true for every event keeps the later events of each gesture coming to this
        // listener.
        return true;
      }
    });
    ((ViewGroup) findViewById(android.R.id.content)).addView(view, 0);

    GameState.init();
    ExpansionDefinition.checkExpansions();
    grid = new Grid(1920, 130);
    grid.addTiles();
    Background.create();
    // Saved objects are restored one record at a time, after the grid and background exist.
    for (DataCollection.Record record : dcm.getObjects()) {
      ObjectManager.loadFromDb(record);
    }
    Tasks.startUp();
    // Once this is set, Engine.onDrawFrame may post the Play button and onResume resumes the
    // scene.
    mLoadingCompleted = true;
    Engine.viewport.centerCamera();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // GLSurfaceView must be told of resume and pause to restart or stop its render thread;
    // GameActivity's onResume has already restarted the update loop.
    view.onResume();
  }

  @Override
  protected void onPause()
  {
    // Rendering stops before GameActivity stops the update loop and pauses the scene.
    view.onPause();
    super.onPause();
  }

  @Override
  protected void onDestroy()
  {
    scene.onDispose();
    WindowManager.closeAll();
    WindowManager.clear();
    hud.drop();
    super.onDestroy();
  }

  /** Reads the tile map: one line per row, one character per tile, 'x' for -1. */
  private int[][] readTileTypes(String path)
  {
    ArrayList<int[]> rows = new ArrayList<int[]>();
    try
    {
      BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open(path)));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
      {
        int[] row = new int[line.length()];
        for (int x = 0; x < row.length; x++) {
          // The line "12x" becomes {1, 2, -1}; each row keeps its own length.
          row[x] = line.charAt(x) == 'x' ? -1 : line.charAt(x) - '0';
        }
        rows.add(row);
      }
      reader.close();
    }
    catch (Exception e)
    {
      // On a read error the rows read so far are kept; if the asset cannot be opened, the map is
      // empty.
      F.debug(e);
    }
    return rows.toArray(new int[rows.size()][]);
  }

  /**
   * A tap on the island: a plane standing on a runway (its sprite or icon may reach past the
   * runway's pixels), else the topmost unit hit by its pixels, else a buy-land sign.
   */
  public void tap(Point point)
  {
    // Planes are tried only when Airplane.checkClicked reports a hit. The list is copied, so a
    // click that changes the airplanes does not disturb the loop.
    if (vehicles.Airplane.checkClicked(point.x, point.y)) {
      for (vehicles.Airplane plane : new ArrayList<vehicles.Airplane>(GameState.getAirplanes())) {
        // The first plane on a runway that is hit and whose click returns true ends the tap;
        // otherwise units are tried.
        if (plane.isOnRunway() && plane.isClicked(point.x, point.y) && plane.click()) {
          return;
        }
      }
    }
    ArrayList<StaticUnit> units = new ArrayList<StaticUnit>(GameState.getUnits());
    // Sorted by descending z-index so the front-most unit gets the tap first; with overlapping
    // units at z 5 and 3, the one at 5 is tried first.
    Collections.sort(units, new Comparator<StaticUnit>()
    {
      public int compare(StaticUnit a, StaticUnit b)
      {
        return b.getZindex() - a.getZindex();
      }
    });
    for (StaticUnit unit : units) {
      // Hidden units are skipped, and the first unit that accepts the click ends the tap.
      if (unit.isVisible() && unit.checkClick(point.x, point.y)) {
        return;
      }
    }
    // Only when no plane or unit takes the point does the grid get it.
    grid.checkClick(point.x, point.y);
  }

  @Override
  public void startGame()
  {
    // Resumes the sound and tasks that GameActivity.onResume held back while the loading screen
    // was visible.
    hud.show();
    SoundManager.resume();
    Tasks.gameResumed();
  }

  /** Hands the frame Engine took to the share sheet as a PNG in the shared pictures. */
  @Override
  public void screenshotIsTaken()
  {
    // Called on the GL thread right after the frame was read, so the bitmap is taken now and the
    // file work is posted to the UI thread.
    final Bitmap picture = mEngine.screenshot;
    executeOnUiThread(new Runnable()
    {
      public void run()
      {
        try
        {
          ContentValues values = new ContentValues();
          values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
          // A row holding only the MIME type creates a new media store entry, whose uri is then
          // written to and shared.
          Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          OutputStream out = getContentResolver().openOutputStream(uri);
          // PNG is lossless, so the quality value 100 is ignored.
          picture.compress(Bitmap.CompressFormat.PNG, 100, out);
          out.close();
          startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri), null));
        }
        catch (Exception e)
        {
          F.debug(e);
        }
      }
    });
  }

  public static long getTotalMinutesPlayedStatic()
  {
    // 0 is passed as the fallback when no total is stored yet.
    return F.toLong(dcm.getGameStateProperty("minutesPlayed", null), 0);
  }

  /** Counts one more minute of play, in this session and in total. */
  public static void minutePlayedInThisSession()
  {
    minutesPlayedInThisSession++;
    // Reads the stored total and writes it back plus one, so 41 becomes 42.
    dcm.setGameStateProperty("minutesPlayed", getTotalMinutesPlayedStatic() + 1);
    RewardManager.minutePlayed();
  }

  /** Ends the road mode, keeping or demolishing the pieces drawn. */
  public static void buildRoads(boolean keep)
  {
    int count = buildTracks(keep);
    // Only a positive count from buildTracks reaches RewardManager.
    if (count > 0) {
      RewardManager.roadsBuilt(count);
    }
  }

  public static void trackLevelUpEvent(int level, long minutesPlayed) {}

  /** Keeps the current session alive: GameState.init counts a new one only after 15 idle minutes. */
  public static void keepAlive()
  {
    dcm.setGameStateProperty("lastsession", String.valueOf(F.getYYYYMMDDHHSS()));
  }

  public Grid getGrid()
  {
    return grid;
  }

  public int[][] getGridTileTypes()
  {
    return GRID_TILETYPES;
  }

  public AssetManager getAssetManager()
  {
    return getAssets();
  }

  public String getObjectProperty(String key, String property)
  {
    return ObjectDefinition.getProperty(key, property);
  }

  public int getUserLevel()
  {
    return GameState.getLevel();
  }

  public int getMinutesPlayedInThisSession()
  {
    return minutesPlayedInThisSession;
  }

  public boolean isTutorialFinished()
  {
    return Tutorial.isFinished();
  }

  public boolean isPlayerMaxedOut()
  {
    return LevelDefinition.isMaxedOut();
  }

  public void playApplauseSound()
  {
    Sfx.applause();
  }

  public void clearQuests()
  {
    Quests.clear();
  }

  public void addTask(Runnable task)
  {
    Tasks.add(task);
  }

  public int getCloudAmount()
  {
    return 21;
  }

  public String getUserKey()
  {
    return GameState.getUserKey();
  }

  public void setTileTypeOfDraggedBuilding(Tile.Type type)
  {
    // Setting null hides every AvailableTile highlight.
    tileTypeOfDraggedBuilding = type;
  }

  public StaticUnit getDraggingObject()
  {
    return GameState.getDraggingObject();
  }

  public ArrayList<StaticUnit> getDraggingObjects()
  {
    return GameState.getDraggingObjects();
  }

  public void addUnit(StaticUnit unit)
  {
    GameState.addUnit(unit);
  }

  public void removeUnit(StaticUnit unit)
  {
    GameState.removeUnit(unit);
  }

  public ArrayList<StaticUnit> getUnits()
  {
    return GameState.getUnits();
  }

  public int countFacilities(String key)
  {
    return GameState.countFacilities(key);
  }

  public void islandChanged()
  {
    GameState.islandChanged();
  }

  public int getVipState()
  {
    return GameState.getVipState();
  }

  public void addCash(long amount, boolean addToStats)
  {
    GameState.addCash(amount, addToStats);
  }

  public void addGold(long amount, boolean addToStats)
  {
    GameState.addGold(amount, addToStats);
  }

  public long addDiamonds(long amount)
  {
    return GameState.addDiamonds(amount);
  }

  public void addXP(long amount)
  {
    GameState.addXP(amount);
  }

  public void addGameRes()
  {
    GameState.addGameRes();
  }

  public void addGameRes2()
  {
    GameState.addGameRes2();
  }

  public void addGameRes(int type, int count)
  {
    GameState.addGameRes(type, count);
  }

  public void substractCash(long amount)
  {
    GameState.substractCash(amount);
  }

  public void substractGold(long amount)
  {
    GameState.substractGold(amount);
  }

  public void substractDiamonds(long amount)
  {
    GameState.substractDiamonds(amount);
  }

  public long getAmountCash()
  {
    return GameState.getAmountCash();
  }

  public long getAmountDiamonds()
  {
    return GameState.getAmountDiamonds();
  }

  /** Gold is stored as diamonds (GameState.addGold). */
  public long getAmountGold()
  {
    return GameState.getAmountDiamonds();
  }

  public void setOnlyOneBuy(int onlyOneBuy)
  {
    GameState.setOnlyOneBuy(onlyOneBuy);
  }
}

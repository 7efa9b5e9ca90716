/*
 * Drives the game's periodic work from runThreadedTask: queued Runnables run first, then, once
 * loading has completed, Timer-throttled blocks run every one, two and ten seconds to update
 * units, show at most one pending reward or offer window, and top up road traffic. startUp resets
 * the return-reward flags, reloads saved airplanes, lays a fixed bridge route once per process and
 * spawns vehicles. alarmReceived runs from an alarm, rebuilding the data manager when none exists,
 * and sends notifications or credits return rewards that quit and startUp re-arm. All state here
 * is static and shared by these entry points.
 */
package game;

import android.content.Context;

import com.sparklingsociety.ciabasis.R;

import common.F;
import common.Timer;

import data.DataCollection;
import data.Database;

import drawables.Image;

import engine.GameActivity;
import engine.Tile;

import gui.AddCurrency;
import gui.BuildingReward;
import gui.DailyReward;
import gui.FriendReward;
import gui.HUD;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.MaxedOut;
import gui.MedalReward;
import gui.OfferwallDialog;
import gui.RateGame;
import gui.Reward;
import gui.SaleNotification;
import gui.Tutorial;
import gui.UpdateAvailable;
import gui.Vip;

import interfaces.Alarm;

import java.util.ArrayList;

import managers.ApiManager;
import managers.DataManager;
import managers.WindowManager;

import objects.DestinationForPassengers;
import objects.GridObject;
import objects.InvisibleRoad;
import objects.MovingUnit;
import objects.Road;
import objects.SpriteHolder;
import objects.StaticUnit;
import objects.Track;

import vehicles.Bus;
import vehicles.Car;
import vehicles.OwnAirplane;
import vehicles.Vehicle;

public class Tasks
{
  /**
   * Day thresholds for the return reward; each one has its own game-state flag named
   * "rewardForReturningInTheGameAfter<N>Days".
   */
  private static final int[] RETENTION_REWARDS = {3, 7, 14, 30};
  /**
   * Time of the last one-second step of the HUD.onekeyCountTime countdown.
   */
  static long tempTime;
  /**
   * Time of the last game-info tick; the ticks count seconds towards the next HUD.startHttp(1)
   * call.
   */
  static long lastGameInfoTick;
  private static Timer everySecond = new Timer();
  private static Timer everyTwoSeconds = new Timer();
  private static Timer everyTenSeconds = new Timer();
  private static boolean bridgeAdded = false;
  /**
   * Drained in insertion order at the start of every runThreadedTask call; add appends to it.
   */
  private static ArrayList<Runnable> tasks = new ArrayList<Runnable>();
  /**
   * Null while paused; runThreadedTask recreates it and counts minutes of play from it.
   */
  private static Timer timePlayed;
  /**
   * Set once the type-3 VIP window has been pushed after the tutorial; startUp clears it.
   */
  static boolean pushVipLibao = false;
  /**
   * Level at which the level 3 or 5 VIP window last opened, so it opens once per level; startUp
   * sets it to the current level, so a session that starts on level 3 or 5 skips it.
   */
  static int saveLevel = 0;
  /**
   * Countdown steps since the countdown was last saved.
   */
  static int countSaveTime = 0;
  static int gameInfoTicks = 0;

  public static void add(Runnable task)
  {
    tasks.add(task);
  }

  /**
   * Spawns cars and buses until there is one vehicle per 20 roads, rounded up. Example: 45 roads
   * need ceil(2.25) = 3; with 0 owned, diff 3 gives 1 bus and 2 cars. With more vehicles than
   * needed, diff is negative and both loops are skipped.
   */
  private static void addVehicles()
  {
    ArrayList<Vehicle> ownedVehicles = new ArrayList<Vehicle>();
    ArrayList<MovingUnit> allUnits = new ArrayList<MovingUnit>();
    try
    {
      // Vehicles are counted from a copy of the shared moving-unit list.
      allUnits.addAll((ArrayList<MovingUnit>)MovingUnit.getAllObjects().clone());

      for (MovingUnit unit : allUnits)
        if ((unit instanceof Vehicle))
          ownedVehicles.add((Vehicle)unit);

      int nofOwnedVehicles = ownedVehicles.size();

      int nofRoads = GameState.countFacilities(Road.class);
      int nofVehiclesNeeded = Math.max(0, (int)Math.ceil(F.toDouble(nofRoads + "", 1) / 20.0D));
      int diff = nofVehiclesNeeded - nofOwnedVehicles;
      // A third of the shortfall, rounded down, becomes buses; the rest become cars.
      int nofBusses = diff / 3;
      int nofCars = diff - nofBusses;

      for (int i = 0; i < nofCars; i++) {
        new Car();
      }

      for (int i = 0; i < nofBusses; i++) {
        new Bus();
      }
    }
    catch (Exception e)
    {
      // A failure is logged and ends the spawning; the lists are still cleared below.
      F.debug(e);
    }

    ownedVehicles.clear();
    allUnits.clear();
  }

  /**
   * Sends at most one notification or credits at most one return reward per call: the airplane
   * notice is tried first, then the profit notice, and the reward loop runs only when neither was
   * sent.
   */
  public static void alarmReceived(Alarm alarm, Context context)
  {
    if (GameActivity.dcm == null)
    {
      Database.setContext(context);
      GameActivity.dcm = new DataManager();
      GameActivity.dcm.init(context);
    }
    ApiManager.sendPurchaseSuccessToServer(GameActivity.instance);

    String dateTimeOfLastExitInGame = GameActivity.dcm.getGameStateProperty("datetimeOfLastExit");
    // Reads the stamp written by quit; when absent, F.toLong's fallback of 0 leaves secondsAway at
    // 0, so no return reward is due.
    long yyyymmdd = F.toLong(dateTimeOfLastExitInGame, 0);

    long secondsAway = 0L;
    if (yyyymmdd > 0L) {
      secondsAway = F.getSecondsDiff(yyyymmdd, F.getYYYYMMDDHHSS());
    }
    long minutesAway = secondsAway / 60L;
    long hoursAway = minutesAway / 60L;
    // Integer division truncates, so 47 hours away counts as 1 day.
    long daysAway = hoursAway / 24L;

    boolean notificationSent = false;
    if ((!notificationSent) && 
      (alarm.pushNotificationsEnabled()) && 
      (GameState.allAirplanesAreReady(30))) {
      // The result of showNotification decides whether the later notices are still tried.
      notificationSent = alarm.showNotification(context, 0, context.getResources().getString(R.string.notification_airplanes_ready));
    }

    if ((!notificationSent) && 
      (alarm.pushNotificationsEnabled()) && 
      (GameState.allProfitIsCollectable(30))) {
      notificationSent = alarm.showNotification(context, 1, context.getResources().getString(R.string.notification_accomodations_ready));
    }

    if (!notificationSent) {
      for (int i = 0; i < RETENTION_REWARDS.length; i++)
      {
        // Only the lowest unclaimed threshold is credited per call: after 10 days away with all
        // flags at 0, the 3-day reward is credited now and the 7-day one on a later alarm.
        if ((!notificationSent) && 
          (daysAway > RETENTION_REWARDS[i]) && 
          (F.toInt(GameActivity.dcm.getGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days"), 0) == 0))
        {
          notificationSent = true;

          GameActivity.dcm.setGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days", 1);
          // The diamonds are queued in the "diamondsPurchased" property rather than added
          // directly; AddCurrency.check shows and clears them later.
          AddCurrency.diamondsPurchased(25L);
        }
      }
    }
  }

  private static void clearRetentionRewards() {
    for (int i = 0; i < RETENTION_REWARDS.length; i++)
      GameActivity.dcm.setGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days", 0);
  }

  /**
   * Runs on the UI thread; a marked road is removed at once, while any other marked unit only
   * starts its demolition.
   */
  public static void demolishMarkedObjects()
  {
    Game.executeOnUiThread(new Runnable()
    {
      public void run() {
        ArrayList<StaticUnit> units = GameState.getUnits();
        // The size is read once, so units added during the loop are not visited.
        int size = units.size();
        for (int i = 0; i < size; i++) {
          StaticUnit unit = units.get(i);
          if ((unit != null) && (unit.isMarkedForDemolishing())) {
            if ((unit instanceof Road))
              unit.demolish();
            else
              unit.startDemolish();
          }
        }
      }
    });
  }

  public static void gamePaused()
  {
    // Dropping the timer discards the part of a minute played before the pause.
    timePlayed = null;
  }

  public static void gameResumed()
  {
    timePlayed = new Timer();
    timePlayed.start();
  }

  /**
   * Stores the exit stamp that alarmReceived measures time away from, and re-arms every return
   * reward.
   */
  public static void quit()
  {
    GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
    clearRetentionRewards();
  }

  public static void runThreadedTask()
  {
    if (tasks != null) {
      while (tasks.size() > 0)
      {
        // Each task is removed before it runs, so a task that queues another has it run within the
        // same call.
        Runnable task = tasks.remove(0);
        task.run();
      }
    }

    // Everything below waits until loading has completed and Play has been tapped.
    if (!Game.isLoadingCompleted() || Game.isLoadingscreenVisible()) return;

    if (!Tutorial.isFinished()) {
      Tutorial.check();
    }

    // Counts one tick per elapsed second; on the 301st tick, HUD.startHttp(1) runs and the count
    // restarts at 0.
    if (System.currentTimeMillis() - lastGameInfoTick >= 1000L) {
      lastGameInfoTick = System.currentTimeMillis();
      gameInfoTicks += 1;
      if (gameInfoTicks > 300) {
        gameInfoTicks = 0;
        HUD.startHttp(1);
      }
    }

    // Steps the HUD countdown down once a second while it is 0 or more, so it stops at -1; on the
    // 30th step, with time left, it is saved together with the current stamp.
    if ((HUD.onekeyCountTime >= 0) && 
      (System.currentTimeMillis() - tempTime >= 1000L)) {
      HUD.onekeyCountTime -= 1;
      tempTime = System.currentTimeMillis();
      countSaveTime += 1;
      if ((countSaveTime == 30) && (HUD.onekeyCountTime > 0)) {
        GameActivity.dcm.setGameStateProperty("counttime", Integer.valueOf(HUD.onekeyCountTime));
        GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", Long.valueOf(F.getYYYYMMDDHHSS()));
        countSaveTime = 0;
      }

    }

    if (everySecond.getProgressMillis() >= 1000L)
    {
      // Restarting the timer first means this block runs at most once a second, however often
      // runThreadedTask is called.
      everySecond.start();

      if (timePlayed == null) {
        timePlayed = new Timer();
        timePlayed.start();
      }
      // Once the timer shows 59 seconds or more, it restarts and one played minute is reported.
      if ((timePlayed != null) && (timePlayed.getProgressSeconds() >= 59L)) {
        timePlayed.start();
        Game.minutePlayedInThisSession();
      }

      GameState.updateAllUnits();
      Game.hud.update();
      ApiManager.refresh();
    }

    if (everyTwoSeconds.getProgressMillis() >= 2000L)
    {
      everyTwoSeconds.start();
      // Shows at most one window per run: each check runs only while eventsExist is false, so the
      // order below sets the priority.
      Game.executeOnUiThread(new Runnable()
      {
        public void run() {
          boolean finished = Tutorial.isFinished();
          boolean eventsExist = WindowManager.isAnyWindowVisible();

          // Amounts owed first: purchases and the return reward stored while away.
          if (!eventsExist) {
            eventsExist = AddCurrency.check();
          }

          if (!eventsExist) {
            eventsExist = Reward.check();
          }

          if (!eventsExist) {
            eventsExist = MedalReward.check();
          }

          if (!eventsExist) {
            eventsExist = BuildingReward.check();
          }

          if (!eventsExist) {
            eventsExist = LevelUp.check();
          }

          if (!eventsExist) {
            eventsExist = MaxedOut.check();
          }

          if (!eventsExist) {
            eventsExist = DailyReward.check();
          }

          // Opens the VIP window on level 3 or 5 only when saveLevel still holds another level.
          if ((!eventsExist) && (
            (GameState.getLevel() == 3) || 
            (GameState.getLevel() == 5)) && (Tasks.saveLevel != GameState.getLevel()))
          {
            Tasks.saveLevel = GameState.getLevel();
            eventsExist = true;
            Vip.open(10, 1);
          }

          if ((!eventsExist) && (finished) && (!Tasks.pushVipLibao)) {
            Tasks.pushVipLibao = true;
            Vip.open(10, 3);
          }

          // The sale, update, rating, friend and offerwall notices: each check shows its window
          // when its conditions hold; OfferwallDialog.check only decides, so it is opened here.
          String offer = GameActivity.string("sale_offerwall_description");
          // Because of short-circuiting, each later notice is checked only when the earlier ones
          // showed nothing, and the offerwall comes last.
          if (!eventsExist && !(SaleNotification.check() || ItemSaleNotification.check() || UpdateAvailable.check()
              || RateGame.check() || FriendReward.check()) && OfferwallDialog.check(R.drawable.sale_diamonds, offer)) {
            OfferwallDialog.open(R.drawable.sale_diamonds, offer);
          }
        }
      });
    }

    if (everyTenSeconds.getProgressMillis() >= 10000L) {
      everyTenSeconds.start();
      // New vehicles are added at most every ten seconds.
      addVehicles();
    }
  }

  /**
   * Prepares state for a session before the loop uses it; the return-reward flags are cleared here
   * as well as in quit.
   */
  public static void startUp()
  {
    clearRetentionRewards();

    DestinationForPassengers.checkMedals();

    // Planes of an earlier activity in this process are dropped before the saved ones load.
    GameState.removeAllAirplanes();
    ArrayList<DataCollection.Record> planesRecords = DataManager.planes.getAllRecords();
    while (planesRecords.size() > 0) {
      DataCollection.Record airplaneRecord = planesRecords.remove(0);
      OwnAirplane.loadFromDb(airplaneRecord);
    }

    // Units are updated once after the saved planes are loaded.
    GameState.updateAllUnits(true);

    // bridgeAdded is static, so the bridge route is added once per process even when startUp runs
    // again.
    if (!bridgeAdded)
    {
      bridgeAdded = true;
      Tile tile = Game.grid.getTile(40, 41);

      // Both bridge images share one spot, offset in pixels from tile (40, 41), and the z-index of
      // the 1x1 cell at (39, 40).
      int x = tile.getLeftCorner().x - 12;
      int y = tile.getTopCorner().y - 58;
      int z = GridObject.getZindex(tile.getCoordX() - 1, tile.getCoordY() - 1, 1, 1);
      Image backImage = Image.fromCache("images/bridge_back.png");
      Image frontImage = Image.fromCache("images/bridge_front.png");

      SpriteHolder back = new SpriteHolder();
      SpriteHolder front = new SpriteHolder();
      back.setSprite(backImage);
      front.setSprite(frontImage);
      back.setLocation(x, y);
      front.setLocation(x, y);
      back.setZindex(z);
      front.setZindex(z);

      ArrayList<Track> roads = new ArrayList<Track>();
      // Ids count down from -1: seven invisible roads, -1 to -7, along row 41 from x 40 to 46,
      // then seven roads, -8 to -14, down column 47 from y 41 to 47.
      int fakeId = -1;
      for (int gridX = 40; gridX < 47; gridX++) {
        InvisibleRoad road = new InvisibleRoad(fakeId);
        road.setCoordinates(gridX, 41);
        road.forceBuild();
        roads.add(road);
        GameState.addUnit(road);
        fakeId--;
      }
      for (int gridY = 41; gridY < 48; gridY++) {
        Road road = new Road(fakeId);
        road.setCoordinates(47, gridY);
        road.forceBuild();
        roads.add(road);
        GameState.addUnit(road);
        fakeId--;
      }
      // Images are checked only after all fourteen pieces have been added.
      for (Track track : roads) {
        track.checkImage(true);
      }

    }

    saveLevel = GameState.getLevel();
    pushVipLibao = false;
    // Tops up vehicles at once instead of waiting for the first ten-second tick.
    addVehicles();
  }
}

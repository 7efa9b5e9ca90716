/*
 * Holds the player's resources, XP, placed units and airplanes in static fields, and writes
 * resource changes into the game-state properties of GameActivity.dcm. restoreVariables, which
 * init and reset both call, reloads the fields from those properties, seeds start values on a
 * first login and writes the clamped values back, so it has to run before the getters report
 * stored amounts. Resource adds either clamp at a facility cap or, in instant mode, bypass it, and
 * subtractions clamp at zero. Units sit in one live list that readers reach through a snapshot,
 * which is rebuilt only after a change raises unitsChanged. The remaining methods derive counts,
 * readiness checks, hourly profit, level progress and a flat save map from this state.
 */
package game;

import common.F;

import data.DataCollection;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;

import gui.LevelUp;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;

import managers.DataManager;
import managers.ObjectManager;
import managers.RewardManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.MovingUnit;
import objects.StaticUnit;
import objects.Terminal;

import vehicles.Airplane;
import vehicles.OwnAirplane;

/**
 * All members are static and are used through the class name, so every caller shares this one
 * state.
 */
public class GameState {
    /**
     * Key-to-count cache that countFacilities(String) fills from stored object records while
     * loading is incomplete; it is created on the first such call and is not rebuilt anywhere in
     * this class.
     */
    private static HashMap<String, Integer> FACILITIES;
    public static final int SPEED = 1;

    /**
     * Public, and also set through setOneKeyGetState; restoreVariables loads it from the
     * openonekey property, and isOpenOneKeyGet() treats 100 or more as open.
     */
    public static int isOpenOneKeyGet;
    /**
     * Start values that restoreVariables applies only on a first login, which it detects when
     * stored cash, diamonds, xp and fuel are all zero.
     */
    private static final int initCargo = 0;
    private static final int initCash = 200000;
    private static final int initDiamonds = 0;
    private static final int initFuel = 500;
    private static final int initPassengers = 450;
    private static final int initTouristPoints = 450;
    /**
     * Every change to units raises this flag, and getUnits clears it after rebuilding unitsClone;
     * while it stays false, getUnits keeps handing out the same snapshot.
     */
    private static boolean unitsChanged = false;
    /**
     * Exposed through getMaxResCount. restoreVariables sets it from viplv3 (99 gives 4000, 50
     * gives 1600, otherwise 1000), and addGameRes and addGameRes2 can set it as well. The add
     * methods in this class do not read it.
     */
    private static int MaxResCount = 1000;

    /**
     * Time in milliseconds and amount of the last cash or diamond subtraction. substractCash and
     * substractDiamonds use them to drop a repeat of the same amount made within 250 ms.
     */
    private static long lastSubstractionCashTime = 0;
    private static long lastSubstractionDiamondsTime = 0;
    private static long lastSubstractionCashAmount = 0;
    private static long lastSubstractionDiamondsAmount = 0;
    /**
     * Cached by getUserKey, which fetches it again from the store while it is null or empty.
     */
    private static String userKey = null;
    /**
     * Main Initialized variables
     */
    private static long cash = 0;
    private static long diamonds = 0;
    private static long xp = 0;
    private static long fuel = 0;
    private static long passengers = 0;
    private static long cargo = 0;
    private static long touristPoints = 0;
    /**
     * Mirrors the onlyonebuy property, which isOnlyOneBuy reads again on each call.
     */
    private static int onlyOneBuy = 0;
    private static String rankingName = "";
    /**
     * Snapshot of units returned by getUnits. Because callers loop over this copy, units can be
     * added or removed during a loop without touching the list being walked. Every caller shares
     * the same instance, so callers must not modify it.
     */
    private static ArrayList<StaticUnit> unitsClone = new ArrayList<StaticUnit>();
    /**
     * The live unit list. Each method that changes or replaces it also raises unitsChanged.
     */
    private static ArrayList<StaticUnit> units = new ArrayList<StaticUnit>();
    /**
     * Live airplane list. getAirplanes returns it as is, unlike units, which readers see only
     * through the snapshot.
     */
    private static ArrayList<Airplane> airplanes = new ArrayList<Airplane>();

    /**
     * Adds a new airplanes to the airport.
     *
     * @param airplane
     */
    public static void addAirplane(final Airplane airplane) {
        airplanes.add(airplane);
    }

    /**
     * Adds exportable resources to state at normal speed. Stops at storage cap.
     *
     * @param amount (int) Amount to add
     * @return long Amount actually added
     */
    public static long addCargo(final long amount) {
        return addCargo(amount, false);
    }

    /**
     * Adds cargo to state.
     *
     * @param amount  (int) Amount to add
     * @param instant (boolean) Changes to state
     * @return long Amount actually added
     */
    public static long addCargo(final long amount, final boolean instant) {
        long added = 0;
        // In normal mode the amount is clamped to CargoFacility.getMaxCargoStorage(), and the
        // return value is what actually fit: with a cap of 1000, cargo at 900 and an amount of
        // 300, cargo becomes 1000 and 100 is returned. When cargo already sits at or above the
        // cap, nothing is changed or written. Instant mode skips the cap entirely and reports the
        // full amount.
        if (!instant) {
            final long cargoOld = cargo;

            if (cargo >= CargoFacility.getMaxCargoStorage()) {
                added = 0;
            } else {
                cargo = Math.min(CargoFacility.getMaxCargoStorage(), cargo + amount);
                GameActivity.dcm.setGameStateProperty("cargo", cargo);
                added = cargo - cargoOld;
            }
        } else {
            cargo += amount;
            GameActivity.dcm.setGameStateProperty("cargo", cargo);
            added = amount;
        }
        return added;
    }

    /**
     * Adds cash to the state
     *
     * @param amount (int) Amount to add
     */
    public static void addCash(final long amount, final boolean addToStats) {
        // A zero amount changes nothing and does not notify RewardManager. When addToStats is true,
        // the amount also goes into the cashEarned total.
        if (amount != 0) {
            cash += amount;
            GameActivity.dcm.setGameStateProperty("cash", cash);

            // Handle mission
            RewardManager.cashAdded();

            if (addToStats) {
                // The cashEarned total has no field. It is read back from the store and written
                // again, increased by amount.
                final long earned = F.toLong(GameActivity.dcm.getGameStateProperty("cashEarned", null), 0);
                GameActivity.dcm.setGameStateProperty("cashEarned", earned + amount);
            }
        }
    }

    /**
     * Adds diamonds to the state.
     *
     * @param amount (int) Amount to add
     * @return long value
     */
    public static long addDiamonds(final long amount) {
        // Returns the new diamond balance, not the amount added, unlike the capped add methods. A
        // zero amount skips both the write and the RewardManager notice.
        if (amount != 0) {
            diamonds += amount;
            GameActivity.dcm.setGameStateProperty("diamonds", diamonds);

            // Handle mission
            RewardManager.diamondsAdded();
        }

        return diamonds;
    }

    /**
     * Add fuel to state
     *
     * @param amount (long)
     * @return
     */
    public static long addFuel(final long amount) {
        return addFuel(amount, false);
    }

    /**
     * Adds fuel to state.
     *
     * @param amount  (int) A amount to add
     * @param instant (boolean) Change state
     * @return long The amount actually added
     */
    public static long addFuel(final long amount, final boolean instant) {
        long added = 0;
        // Clamps the same way as addCargo, with FuelDepot.getMaxFuel() as the cap. For example, a
        // cap of 500, fuel at 480 and an amount of 50 adds 20 and returns 20.
        if (!instant) {
            final long fuelOld = fuel;
            if (fuel >= FuelDepot.getMaxFuel()) {
                added = 0;
            } else {
                fuel = Math.min(FuelDepot.getMaxFuel(), fuel + amount);
                GameActivity.dcm.setGameStateProperty("fuel", fuel);
                added = fuel - fuelOld;
            }
        } else {
            fuel += amount;
            GameActivity.dcm.setGameStateProperty("fuel", fuel);
            added = amount;
        }
        return added;
    }

    /**
     * Grants 3000 each of passengers, tourist points, fuel and cargo in instant mode, so the
     * facility caps do not limit them. The viplv3 check only sets MaxResCount to 4000 when viplv3
     * is 99; otherwise MaxResCount is left as it was.
     */
    public static void addGameRes() {
        if (F.toInt(GameActivity.dcm.getGameStateProperty("viplv3", null), 0) == 99) {
            MaxResCount = 4000;
        }

        addPassengers(3000, true);
        addTouristPoints(3000, true);
        addFuel(3000, true);
        addCargo(3000, true);
    }

    /**
     * Type codes: 1 is fuel, 2 passengers, 3 tourist points and 4 cargo, each added instantly. Any
     * other type is ignored.
     */
    public static void addGameRes(final int type, final int count) {
        if (type == 1) {
            addFuel(count, true);
        } else if (type == 2) {
            addPassengers(count, true);
        } else if (type == 3) {
            addTouristPoints(count, true);
        } else if (type == 4) {
            addCargo(count, true);
        }
    }

    /**
     * Smaller variant of addGameRes that adds 600 of each resource instantly and sets MaxResCount
     * to 1600 when viplv3 is 50.
     */
    public static void addGameRes2() {
        if (F.toInt(GameActivity.dcm.getGameStateProperty("viplv3", null), 0) == 50) {
            MaxResCount = 1600;
        }

        addPassengers(600, true);
        addTouristPoints(600, true);
        addFuel(600, true);
        addCargo(600, true);
    }

    /**
     * Adds gold to state. Gold is stored as diamonds.
     *
     * @param gold Amount to add
     */
    public static void addGold(final long gold, final boolean addToStats) {
        // addToStats is ignored here.
        addDiamonds(gold);
    }

    /**
     * Adds passengers to state at normal speed. Stops at storage cap.
     *
     * @param amount (int) Amount to add
     * @return long Amount actually added
     */
    public static long addPassengers(final long amount) {
        return addPassengers(amount, false);
    }

    /**
     * Adds passengers to state.
     *
     * @param amount  (int) Amount to add
     * @param instant (boolean) Changes to state
     * @return long Amount actually added
     */
    public static long addPassengers(final long amount, final boolean instant) {
        long added = 0;
        // Normal mode is capped by Terminal.getMaxPassengers() and returns only the part that fit,
        // following the same pattern as addCargo.
        if (!instant) {
            final long passengersOld = passengers;

            if (passengers >= Terminal.getMaxPassengers()) {
                added = 0;
            } else {
                passengers = Math.min(Terminal.getMaxPassengers(), passengers + amount);
                GameActivity.dcm.setGameStateProperty("passengers", passengers);
                added = passengers - passengersOld;
            }
        } else {
            passengers += amount;
            GameActivity.dcm.setGameStateProperty("passengers", passengers);
            added = amount;
        }
        return added;
    }

    public static long addTouristPoints(final long amount) {
        return addTouristPoints(amount, false);
    }

    /**
     * Tourist points use the passenger cap Terminal.getMaxPassengers() rather than a cap of their
     * own; otherwise the logic matches addPassengers.
     */
    public static long addTouristPoints(final long amount, final boolean instant) {
        long added = 0;
        if (!instant) {
            final long touristPointsOld = touristPoints;

            if (touristPoints >= Terminal.getMaxPassengers()) {
                added = 0;
            } else {
                touristPoints = Math.min(Terminal.getMaxPassengers(), touristPoints + amount);
                GameActivity.dcm.setGameStateProperty("touristPoints", touristPoints);
                added = touristPoints - touristPointsOld;
            }
        } else {
            touristPoints += amount;
            GameActivity.dcm.setGameStateProperty("touristPoints", touristPoints);
            added = amount;
        }
        return added;
    }

    /**
     * Add an unit to the state
     *
     * @param unit StaticUnit to add
     */
    public static void addUnit(final StaticUnit unit) {
        // A null unit is ignored, so neither the release of dragged objects nor the mode change
        // happens.
        if (unit != null) {
            GameState.addUnit(unit, true);

            // addUnit(unit, true) runs releaseDraggedObjects, which resets the mode to DEFAULT.
            // The switch to DRAGGING for a unit that is itself being dragged therefore has to come
            // after that call.
            if (unit.getState() == StaticUnit.STATE_DRAGGING) {
                IsometricGame.setMode(IsometricGame.Mode.DRAGGING);
            }
        }
    }

    /**
     * Add an unit to the state
     *
     * @param unit  StaticUnit to add
     * @param strip Remove any potentially selected items before
     */
    public static void addUnit(final StaticUnit unit, final boolean strip) {
        // The release runs before the add, so the new unit is not yet in the snapshot that
        // releaseDraggedObjects walks and cannot be put back or removed by it.
        if (strip) {
            GameState.releaseDraggedObjects();
        }

        GameState.units.add(unit);
        unitsChanged = true;
    }

    /**
     * Adds xp to the state
     *
     * @param amountXP (int) Amount of XP to add
     */
    public static void addXP(final long amountXP) {
        // Levels are derived from xp before and after the change, which is how the method detects
        // that the player crossed one or more levels.
        final int levelBefore = GameState.getLevel();
        xp += amountXP;
        // XP is capped at LevelDefinition.getMaxXP() before it is stored, so adding past the cap
        // has no effect beyond reaching it.
        xp = Math.min(xp, LevelDefinition.getMaxXP());
        GameActivity.dcm.setGameStateProperty("xp", xp);
        final int levelAfter = GameState.getLevel();
        if (levelAfter > levelBefore) {
            // Adds one LevelUp entry per level crossed: going from level 3 to level 5 adds 4 and
            // then 5.
            for (int level = levelBefore; level < levelAfter; level++) {
                LevelUp.add(level + 1);
            }
        }
    }

    /**
     * Checks if all airplanes are ready
     *
     * @param readyThreshold
     * @return true if all airplanes are ready.
     */
    public static boolean allAirplanesAreReady(final int readyThreshold) {
        // relTimestamp comes from F.reduceSeconds with readyThreshold * 60 as its second argument.
        // A plane counts as ready when its arrivalTimeStamp is positive and lower than
        // relTimestamp.
        final long relTimestamp = F.reduceSeconds(F.getYYYYMMDDHHSS(), readyThreshold * 60);

        int totalCount = 0;
        int readyCount = 0;
        final ArrayList<DataCollection.Record> planes = DataManager.planes.getAllRecords();
        for (final DataCollection.Record plane : planes) {
            final long arrivalTimeStamp = F.toLong(plane.getValue("arrivalTimeStamp"), 0);
            final String destination = plane.getValue("destination");

            // Only count planes with destinations
            if (destination != null && !destination.trim().equals("")) {
                // Only count plane with timestamp
                if (arrivalTimeStamp > 0) {
                    totalCount++;
                }

                if (arrivalTimeStamp > 0 && arrivalTimeStamp < relTimestamp) {
                    readyCount++;
                }
            }
        }

        planes.clear();
        // At least two counted planes are needed, so one ready plane alone gives false. With three
        // planes that all have destinations and stamps, the result is true only if all three
        // stamps are below relTimestamp.
        return totalCount > 1 && totalCount == readyCount;
    }

    /**
     * Checks if all profit from all facilities is collectable
     *
     * @param readyThresholdInMinutes
     * @return
     */
    public static boolean allProfitIsCollectable(final int readyThresholdInMinutes) {
        // Uses the same reference stamp as allAirplanesAreReady, applied to the profitTimeStamp of
        // accommodation records.
        final long relTimestamp = F.reduceSeconds(F.getYYYYMMDDHHSS(), readyThresholdInMinutes * 60);

        int totalCount = 0;
        int collectableCount = 0;
        final ArrayList<DataCollection.Record> objects = GameActivity.dcm.getObjects();
        for (final DataCollection.Record obj : objects) {
            // Only records whose key ObjectManager.isAccomodation accepts are counted; null
            // records and records without a key are skipped.
            if (obj != null && obj.getValue("key") != null && ObjectManager.isAccomodation(obj.getValue("key"))) {
                final long profitTimeStamp = F.toLong(obj.getValue("profitTimeStamp"), 0);

                if (profitTimeStamp > 0) {
                    totalCount++;
                }

                if (profitTimeStamp > 0 && profitTimeStamp < relTimestamp) {
                    collectableCount++;
                }
            }
        }

        objects.clear();
        // Needs more than five stamped accommodations, all past relTimestamp. With five or fewer,
        // the result is false even when all of them are collectable.
        return totalCount > 5 && totalCount == collectableCount;
    }

    /**
     * Remove all
     */
    public static void clear() {
        // Only moving units and the unit list are cleared here; this method does not touch the
        // airplanes list.
        MovingUnit.clearAllObjects();
        units.clear();
        unitsChanged = true;
    }

    /**
     * Counts active or upgrading units of a specific facility
     *
     * @param key
     * @return
     */
    public static int countActiveOrUpgradingFacilities(final String key) {
        // Unlike countFacilities(String), leaves out units in STATE_BUILDING and always walks the
        // unit snapshot, even while loading.
        int count = 0;
        final ArrayList<StaticUnit> units = getUnits();

        for (int i = 0, iloop = units.size(); i < iloop; i++) {
            final StaticUnit unit = units.get(i);
            if (unit.getKey().equals(key)) {
                if (unit.getState() == StaticUnit.STATE_ACTIVE || unit.getState() == StaticUnit.STATE_UPGRADING) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Count airplanes
     */
    public static int countAirplanes() {
        return airplanes.size();
    }

    /**
     * Returns the total count for the specified class.
     */
    @SuppressWarnings("rawtypes")
    public static int countFacilities(final Class type) {
        // Matches on the exact class name, so units of a subclass of type are not counted.
        // Dragging and demolishing units are excluded, and units in every other state count.
        int count = 0;
        final ArrayList<StaticUnit> units = getUnits();

        for (int i = 0, iloop = units.size(); i < iloop; i++) {
            final StaticUnit unit = units.get(i);
            if (unit.getClass().getName().equals(type.getName())) {
                if (unit.getState() != StaticUnit.STATE_DRAGGING && unit.getState() != StaticUnit.STATE_DEMOLISHING) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Returns the total count for the specified name.
     */
    public static int countFacilities(final String key) {
        int count = 0;

        // Once loading is complete, the count comes live from the unit snapshot and includes
        // active, upgrading and building units.
        if (Game.isLoadingCompleted()) {
            final ArrayList<StaticUnit> units = getUnits();

            for (int i = 0, iloop = units.size(); i < iloop; i++) {
                final StaticUnit unit = units.get(i);
                if (unit.getKey() != null && unit.getKey().equals(key)) {
                    if (unit.getState() == StaticUnit.STATE_ACTIVE || unit.getState() == StaticUnit.STATE_UPGRADING
                            || unit.getState() == StaticUnit.STATE_BUILDING) {
                        count++;
                    }
                }
            }
        } else {
            // Before that, stored object records are tallied once into FACILITIES by key, and
            // later calls reuse the map. For example, records a/active, a/building and b/upgrading
            // give a=2 and b=1. States are compared as the string forms of the STATE_ constants.
            if (FACILITIES == null) {
                FACILITIES = new HashMap<String, Integer>();
                final ArrayList<DataCollection.Record> objects = GameActivity.dcm.getObjects();

                for (final DataCollection.Record obj : objects) {
                    if (obj != null) {
                        if (obj.getValue("state").equals(String.valueOf(StaticUnit.STATE_ACTIVE))
                                || obj.getValue("state").equals(String.valueOf(StaticUnit.STATE_UPGRADING))
                                || obj.getValue("state").equals(String.valueOf(StaticUnit.STATE_BUILDING))) {
                            int storedCount = 1;
                            if (FACILITIES.containsKey(obj.getValue("key"))) {
                                storedCount += FACILITIES.get(obj.getValue("key"));
                            }
                            FACILITIES.put(obj.getValue("key"), storedCount);
                        }
                    }
                }

                objects.clear();
            }

            // A key with no tally counts as 0.
            count = FACILITIES.get(key) == null ? 0 : FACILITIES.get(key);
        }
        return count;
    }

    /**
     * Airplanes
     */
    public static ArrayList<Airplane> getAirplanes() {
        // Returns the live list, so changes a caller makes to it change this state directly.
        return airplanes;
    }

    /**
     * Medal counts have no field and are read from the store on each call, as are the gold and
     * silver counts below.
     */
    public static int getAmountBronzeMedals() {
        return F.toInt(GameActivity.dcm.getGameStateProperty("bronzeMedals"), 0);
    }

    /**
     * Get the current amount of cargo
     *
     * @return long Cargo amount
     */
    public static long getAmountCargo() {
        return cargo;
    }

    /**
     * Get the amount of cash in state
     *
     * @return long Amount of cash
     */
    public static long getAmountCash() {
        return cash;
    }

    /**
     * Get the amount of diamonds in state
     *
     * @return long Amount of diamonds
     */
    public static long getAmountDiamonds() {
        return diamonds;
    }

    /**
     * Get the actual fuel amount
     *
     * @return long Fuel amount
     */
    public static long getAmountFuel() {
        return GameState.fuel;
    }

    public static int getAmountGoldMedals() {
        return F.toInt(GameActivity.dcm.getGameStateProperty("goldMedals"), 0);
    }

    public static int getAmountSilverMedals() {
        return F.toInt(GameActivity.dcm.getGameStateProperty("silverMedals"), 0);
    }

    /**
     * Get the current amount of tourist points
     *
     * @return long Tourist points amount
     */
    public static long getAmountTouristPoints() {
        return GameState.touristPoints;
    }

    /**
     * Get the amount of XP (experience) in state
     *
     * @return
     */
    public static long getAmountXP() {
        return xp;
    }

    /**
     * Returns the current dragging object or null if none.
     *
     * @return StaticUnit The current dragging object if any.
     */
    public static StaticUnit getDraggingObject() {
        // Yields the first visible dragging unit in snapshot order, or null when there is none.
        final ArrayList<StaticUnit> units = getDraggingObjects();
        final int count = units == null ? 0 : units.size();
        StaticUnit unit = null;
        if (count != 0) {
            // Get the first selected unit
            unit = units.get(0);
        }
        // The list emptied here is the new one built by getDraggingObjects, not the shared
        // snapshot.
        units.clear();
        return unit;
    }

    /**
     * Builds a new list of units that are visible and in STATE_DRAGGING; hidden dragging units are
     * skipped. Any exception goes to F.debug and the units collected so far are returned, so the
     * result is never null.
     */
    public static ArrayList<StaticUnit> getDraggingObjects() {
        ArrayList<StaticUnit> units = new ArrayList<StaticUnit>();

        try {

            final ArrayList<StaticUnit> unitsList = getUnits();

            if (unitsList != null) {
                for (int i = 0, iloop = unitsList.size(); i < iloop; i++) {
                    final StaticUnit unit = unitsList.get(i);

                    if (unit != null) {
                        if (unit.isVisible() && unit.getState() == StaticUnit.STATE_DRAGGING) {
                            units.add(unit);
                        }
                    }
                }
            }

            return units;

        } catch (Exception e) {
            F.debug(e);
        }

        return units;
    }

    /**
     * Gets the VIP-modifier
     *
     * @return
     */
    public static float getHitNum() {
        // The multiplier is num / 10. It stays 1.0 unless the first random draw is below 30, in
        // which case the VIP levels set num from a second draw. viplv2 99 is checked first, then
        // viplv2 50, then viplv1 99; for example, viplv2 at 50 and a second draw of 12 give 1.2.
        // With no matching level, num stays 10.
        final int viplv1 = F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0);
        final int viplv2 = F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0);

        int rand = 0;
        float num = 10;

        if (F.getRandom(0, 100) < 30) {// 30% chance of triggering
            if (viplv2 == 99) {
                rand = F.getRandom(10, 12);
                num = rand;
            } else if (viplv2 == 50) {
                rand = F.getRandom(10, 13);
                num = rand;
            } else if (viplv1 == 99) {
                rand = F.getRandom(10, 15);
                num = rand;
            }
        }

        return num / 10;
    }

    /**
     * Calculates your profit per hour given our current in-game setup.
     *
     * @return (int) Profit per hour
     */
    public static int getHourlyCashProfit() {
        // Each plane record adds 25 * 60 = 1500 per hour, whatever the plane's state.
        double profit = 0;

        // Airplanes
        profit += (double) DataManager.planes.size() * 25d * 60d;

        // Accomodation
        final ArrayList<DataCollection.Record> objects = GameActivity.dcm.getObjects();
        for (final DataCollection.Record obj : objects) {
            final String key = obj.getValue("key");
            if (ObjectManager.isAccomodation(key)) {
                final double profitCash = F.toDouble(ObjectDefinition.getPropertySafe(key, "profitCash"), 0);
                final double profitTime = F.toDouble(ObjectDefinition.getPropertySafe(key, "profitTime"), 0);

                if (profitCash > 0 && profitTime > 0) {
                    // An accommodation adds profitCash * 3600 / profitTime; for example,
                    // profitCash 50 and profitTime 1800 give 100. Both values must be positive,
                    // which also keeps profitTime away from zero in the division.
                    profit += ((60d * profitCash) * 60d) / profitTime;
                }
            }
        }

        objects.clear();
        // The sum is floored before the int cast, so 1650.75 becomes 1650.
        return (int) Math.floor(profit);
    }

    /**
     * Gets the current level of the player
     *
     * @return current Level
     */
    public static int getLevel() {
        // No level is stored; it is derived from xp on every call.
        return LevelDefinition.getLevelByXP(xp);
    }

    /**
     * Gets the progress towards the next level in percent.
     *
     * @return
     */
    public static int getLevelProgress() {
        final int levelNow = GameState.getLevel();
        final LevelDefinition levelNext = new LevelDefinition(levelNow + 1);
        final LevelDefinition levelPrevious = new LevelDefinition(levelNow);

        // At LevelDefinition.MAX the method returns 100 and never reaches the division, which
        // would otherwise need a next level.
        if (levelNow == LevelDefinition.MAX) {
            return 100;
        }

        // Gives the percentage of the XP span between the current level and the next. For example,
        // xp 150 with levels at 100 and 200 gives 50. Multiplying by 100 before dividing keeps the
        // integer division from rounding the result down to 0.
        return (int) ((xp - levelPrevious.getXP()) * 100L / (levelNext.getXP() - levelPrevious.getXP()));
    }

    public static String getLevelProgressAsString() {
        final int levelNow = GameState.getLevel();
        final LevelDefinition levelNext = new LevelDefinition(levelNow + 1);
        final LevelDefinition levelPrevious = new LevelDefinition(levelNow);

        // Shows XP gained within the level over the span of the level, both formatted by
        // F.numberFormat; xp 150 between levels at 100 and 200 gives 50 over 100. At the maximum
        // level the string is empty.
        return LevelDefinition.getLevelByXP(xp) == LevelDefinition.MAX ? "" : F.numberFormat(xp - levelPrevious.getXP(), false) + " / "
                + F.numberFormat(levelNext.getXP() - levelPrevious.getXP(), false);
    }

    public static int getMaxResCount() {
        return MaxResCount;
    }

    public static int getOneKeyGetState() {
        return isOpenOneKeyGet;
    }

    /**
     * Return only the airplanes owned by the player.
     *
     * @return
     */
    public static ArrayList<OwnAirplane> getOwnAirplanes() {
        // Builds a new list on each call, holding only the OwnAirplane instances in the order of
        // the airplanes list.
        final ArrayList<OwnAirplane> ownAirplanes = new ArrayList<OwnAirplane>();
        for (final Airplane airplane : airplanes) {
            if (airplane instanceof OwnAirplane) {
                ownAirplanes.add((OwnAirplane) airplane);
            }
        }
        return ownAirplanes;
    }

    public static long getPassengers() {
        return GameState.passengers;
    }

    /**
     * Gets the current player ranking name
     *
     * @return
     */
    public static String getRankName() {
        // Reads the store on every call and overwrites the field, so the stored value always wins
        // over a cached one.
        rankingName = GameActivity.dcm.getGameStateProperty("rankingname", "");
        return rankingName;
    }

    public static long getTouristPoints() {
        return GameState.touristPoints;
    }

    /**
     * Returns the full list of units.
     *
     * @return Array of objects
     */
    public static ArrayList<StaticUnit> getUnits() {
        // Returns the cached unitsClone, rebuilt with ArrayList.clone() only when unitsChanged is
        // set. clone() copies the list but not the units, so units reached through the snapshot
        // are the live objects. Between changes, every caller receives the same list instance.
        ArrayList<StaticUnit> units;
        if (GameState.units == null) {
            units = new ArrayList<StaticUnit>();
        } else {
            // Clone only when the dataset has changed
            if (unitsClone == null || unitsChanged) {
                unitsClone = (ArrayList<StaticUnit>) GameState.units.clone();
                unitsChanged = false;
            }
            units = unitsClone;
        }
        return units;
    }

    /**
     * Gets the current player userID
     *
     * @return
     */
    public static Integer getUserId() {
        return F.toInt(GameActivity.dcm.getGameStateProperty("userId"), null);
    }

    /**
     * Gets the current player userkey
     *
     * @return
     */
    public static String getUserKey() {
        // Only a non-empty key is kept. While the key is null or empty, the store is asked again
        // on every call.
        if (userKey == null || userKey.equals("")) {
            userKey = GameActivity.dcm.getGameStateProperty("userKey", null);
        }
        return userKey;
    }

    /**
     * Returns the current vip state
     *
     * @return int State id
     */
    public static int getVipState() {
        // Mapping: viplv1 99 with viplv2 0 gives 1, both at 99 give 12, and viplv2 99 without
        // viplv1 99 gives 2. Any other combination gives 0, for example viplv1 99 with viplv2 50.
        final int viplv1 = F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0);
        final int viplv2 = F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0);
        int vip = 0;

        if (viplv1 == 99 && viplv2 == 0) {
            vip = 1;
        } else if (viplv1 == 99 && viplv2 == 99) {
            vip = 12;
        } else if (viplv1 != 99 && viplv2 == 99) {
            vip = 2;
        }

        return vip;
    }

    /**
     * Counts a new session if needed and restores the stored game state
     */
    public static void init() {
        // A new session is counted when no lastsession is stored (0) or when F.getSecondsDiff
        // reports 900 or more between it and now. Either way, the current time then becomes the
        // new lastsession.
        final long time = F.getYYYYMMDDHHSS();
        final long lastSession = F.toLong(GameActivity.dcm.getGameStateProperty("lastsession", null), 0);

        // Handle new session
        if (lastSession == 0 || F.getSecondsDiff(lastSession, time) >= 900L) {
            final int sessions = F.toInt(GameActivity.dcm.getGameStateProperty("sessions", null), 0) + 1;
            GameActivity.dcm.setGameStateProperty("sessions", sessions);
            GameActivity.dcm.setGameStateProperty("lastsession", String.valueOf(time));
        }

        // Restore last state
        GameState.restoreVariables();

        // After the state is reloaded, each init sets rewardForInactivityStamp to "0".
        GameActivity.dcm.setGameStateProperty("rewardForInactivityStamp", "0");
    }

    public static boolean isOnlyOneBuy() {
        // Reads onlyonebuy from the store again on each call; only the value 1 counts as true.
        onlyOneBuy = F.toInt(GameActivity.dcm.getGameStateProperty("onlyonebuy", null), 0);
        return onlyOneBuy == 1;
    }

    public static boolean isOpenOneKeyGet() {
        // True at 100 or more; getOneKeyGetState returns the raw number instead.
        return isOpenOneKeyGet >= 100;
    }

    /**
     * Raises changed flag.
     */
    public static void islandChanged() {
        // Changes made before loading completes do not raise the flag.
        if (Game.isLoadingCompleted()) {
            GameActivity.dcm.setGameStateProperty("islandHasChanged", "1");
        }
    }

    /**
     * Returns if changed.
     */
    public static boolean islandChangedSinceLastSave() {
        // Only a stored value of 1 counts as changed; islandSaved writes "0".
        return F.toInt(GameActivity.dcm.getGameStateProperty("islandHasChanged", "0"), 0) == 1;
    }

    /**
     * Resets changed flag.
     */
    public static void islandSaved() {
        GameActivity.dcm.setGameStateProperty("islandHasChanged", "0");
    }

    /**
     * Release any previously draged objects.
     */
    public static void releaseDraggedObjects() {

        // Leaves DRAGGING mode first and leaves any other mode as it is.
        if (IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) {
            IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
        }

        // On ConcurrentModificationException, the whole pass is repeated by a recursive call.
        try {

            // Walks the snapshot, so removeUnit changing the live list does not disturb this index
            // loop.
            final ArrayList<StaticUnit> units = getUnits();

            if (units != null) {

                for (int i = 0, iloop = units.size(); i < iloop; i++) {

                    final StaticUnit unit = units.get(i);

                    if (unit != null) {
                        if (unit.getState() == StaticUnit.STATE_DRAGGING) {
                            // A unit with an old location is returned there through putBack; a
                            // unit without one is removed from the state entirely.
                            if (unit.getOldLocation() != null) {
                                unit.putBack();
                            } else {
                                removeUnit(unit);
                            }
                        }
                    }
                }
            }

        } catch (final ConcurrentModificationException e) {
            // Try again
            GameState.releaseDraggedObjects();
        }
    }

    /**
     * Remove an airplane
     *
     * @param airplane
     */
    public static void removeAirplane(final Airplane airplane) {
        airplanes.remove(airplane);
    }

    /**
     * Removes all airplanes
     */
    public static void removeAllAirplanes() {
        if (airplanes != null) {
            // Removal goes through a copy because removing from airplanes inside a for-each over
            // it would throw ConcurrentModificationException.
            final ArrayList<Airplane> planeClones = new ArrayList<Airplane>();
            for (final Airplane airplane : airplanes) {
                planeClones.add(airplane);
            }
            for (final Airplane airplane : planeClones) {
                GameState.removeAirplane(airplane);
            }
            planeClones.clear();
        }
    }

    /**
     * Remove everything
     */
    public static void removeAllObjects() {
        // Replaces the list instead of clearing it. Unlike removeUnit, this does not touch grid
        // tiles, icons or sprites.
        GameState.units = new ArrayList<StaticUnit>();
        unitsChanged = true;
    }

    /**
     * Removes a unit from the state
     *
     * @param unit (StaticUnit) Unit to remove
     */
    public static void removeUnit(final StaticUnit unit) {
        if (unit != null) {
            // The icon is switched to the transparent image before the unit is dropped from the
            // list and its sprite and data are cleared.
            if (unit.getIcon() != null) {
                unit.getIcon().setImagePath("images/icon_transparent.png");
            }
            units.remove(unit);
            unit.setSprite(null);
            unit.clear();

            // Grid tiles are freed only for units that are not in STATE_DRAGGING, over the sizeX
            // by sizeY block starting at gridX, gridY: a 2 by 3 unit at (4, 5) frees x 4 to 5 and
            // y 5 to 7. Nothing is freed when either grid coordinate is null, and tiles that
            // getTile returns as null are skipped.
            if (unit.getState() != StaticUnit.STATE_DRAGGING) {
                final int sizeX = unit.getBlocksSizeX();
                final int sizeY = unit.getBlocksSizeY();

                if (unit.getGridX() != null && unit.getGridY() != null) {
                    for (int x = unit.getGridX(); x < unit.getGridX() + sizeX; x++) {
                        for (int y = unit.getGridY(); y < unit.getGridY() + sizeY; y++) {

                            if (Game.grid.getTile(x, y) != null) {
                                Game.grid.getTile(x, y).removeObject();
                            }
                        }
                    }
                }
            }
            unitsChanged = true;
        }
    }

    /**
     * Reset the data of the game
     */
    public static void reset() {
        // Blanks the stored resource values, sets buyvipnet to 0 and zeroes the fields;
        // restoreVariables then reloads the fields from the store and writes them back.
        GameActivity.dcm.setGameStateProperty("cash", "");
        GameActivity.dcm.setGameStateProperty("diamonds", "");
        GameActivity.dcm.setGameStateProperty("xp", "");
        GameActivity.dcm.setGameStateProperty("fuel", "");
        GameActivity.dcm.setGameStateProperty("passengers", "");
        GameActivity.dcm.setGameStateProperty("touristPoints", "");
        GameActivity.dcm.setGameStateProperty("cargo", "");
        GameActivity.dcm.setGameStateProperty("buyvipnet", 0);
        GameState.cash = 0;
        GameState.diamonds = 0;
        GameState.xp = 0;
        GameState.fuel = 0;
        GameState.passengers = 0;
        GameState.touristPoints = 0;
        GameState.cargo = 0;

        restoreVariables();
    }

    /**
     * Loads stored game state values and global game into variables
     */
    public static void restoreVariables() {
        // Starts a fresh unit list, so units have to be added again after every restore.
        GameState.units = new ArrayList<StaticUnit>();
        unitsChanged = true;

        GameActivity.dcm.setGameStateProperty("weMissYou", "");

        GameState.cash = F.toLong(GameActivity.dcm.getGameStateProperty("cash", null), 0);
        GameState.diamonds = F.toLong(GameActivity.dcm.getGameStateProperty("diamonds", null), 0);
        GameState.xp = F.toLong(GameActivity.dcm.getGameStateProperty("xp", null), 0);
        GameState.fuel = F.toLong(GameActivity.dcm.getGameStateProperty("fuel", null), 0);
        GameState.passengers = F.toLong(GameActivity.dcm.getGameStateProperty("passengers", null), 0);
        GameState.touristPoints = F.toLong(GameActivity.dcm.getGameStateProperty("touristPoints", null), 0);
        GameState.cargo = F.toLong(GameActivity.dcm.getGameStateProperty("cargo", null), 0);
        GameState.onlyOneBuy = F.toInt(GameActivity.dcm.getGameStateProperty("onlyonebuy", null), 0);

        GameState.isOpenOneKeyGet = F.toInt(GameActivity.dcm.getGameStateProperty("openonekey", null), 0);
        F.toLong(GameActivity.dcm.getGameStateProperty("buyvipnet", null), 0);

        // MaxResCount follows viplv3 here: 99 gives 4000, 50 gives 1600 and anything else resets
        // it to 1000.
        if (F.toInt(GameActivity.dcm.getGameStateProperty("viplv3", null), 0) == 99) {
            MaxResCount = 4000;
        } else if (F.toInt(GameActivity.dcm.getGameStateProperty("viplv3", null), 0) == 50) {
            MaxResCount = 1600;
        } else {
            MaxResCount = 1000;
        }
        GameState.rankingName = GameActivity.dcm.getGameStateProperty("rankingname", "");
        // An empty stored ranking name is replaced by "player" plus a random number, for example
        // "player42", which is stored further down.
        if (GameState.rankingName == null || GameState.rankingName.length() < 1) {
            GameState.rankingName = "player" + String.valueOf(F.getRandom(0, 9999));
        }

        // All four values at zero is taken as a first login. The object data is initialized only
        // if no objects exist yet, and then the start values from the init constants replace the
        // loaded ones.
        if (GameState.cash == 0 && GameState.diamonds == 0 && GameState.xp == 0 && GameState.fuel == 0) {
            // First login
            // Lets check if the object count is zero
            if (GameActivity.dcm.getObjectCount() == 0) {
                // Clean state, the data must be initialized first
                GameActivity.dcm.initData();
            }

            GameState.cash = GameState.initCash;
            GameState.diamonds = GameState.initDiamonds;
            GameState.fuel = GameState.initFuel;
            GameState.passengers = GameState.initPassengers;
            GameState.touristPoints = GameState.initTouristPoints;
            GameState.cargo = GameState.initCargo;
        }

        // Make sure we never go below zero
        GameState.cash = Math.max(0, GameState.cash);
        // Clamping happens after the first-login check, so stored negative values that are not all
        // zero are raised to 0 rather than replaced by start values.
        GameState.xp = Math.max(0, GameState.xp);
        GameState.diamonds = Math.max(0, GameState.diamonds);
        GameState.fuel = Math.max(0, GameState.fuel);
        GameState.passengers = Math.max(0, GameState.passengers);
        GameState.touristPoints = Math.max(0, GameState.touristPoints);
        GameState.cargo = Math.max(0, GameState.cargo);

        // Restore the state that might be changed above
        GameActivity.dcm.setGameStateProperty("cash", GameState.cash);
        GameActivity.dcm.setGameStateProperty("diamonds", GameState.diamonds);
        GameActivity.dcm.setGameStateProperty("xp", GameState.xp);
        GameActivity.dcm.setGameStateProperty("fuel", GameState.fuel);
        GameActivity.dcm.setGameStateProperty("passengers", GameState.passengers);
        GameActivity.dcm.setGameStateProperty("touristPoints", GameState.touristPoints);
        GameActivity.dcm.setGameStateProperty("cargo", GameState.cargo);
        // onlyonebuy, openonekey and rankingname are written back as well, so the store also holds
        // the defaults chosen above.
        GameActivity.dcm.setGameStateProperty("onlyonebuy", GameState.onlyOneBuy);

        GameActivity.dcm.setGameStateProperty("openonekey", GameState.isOpenOneKeyGet);

        GameActivity.dcm.setGameStateProperty("rankingname", GameState.rankingName);
    }

    public static void setOneKeyGetState(final int isOpenOneKeyGet) {
        GameState.isOpenOneKeyGet = isOpenOneKeyGet;
        GameActivity.dcm.setGameStateProperty("openonekey", GameState.isOpenOneKeyGet);
    }

    public static void setOnlyOneBuy(final int onlyOneBuy) {
        GameState.onlyOneBuy = onlyOneBuy;
        GameActivity.dcm.setGameStateProperty("onlyonebuy", GameState.onlyOneBuy);
    }

    public static void setRankName(final String rankingName) {
        // A null or empty name is ignored and the current name is kept.
        if (rankingName != null && rankingName.length() > 0) {
            GameState.rankingName = rankingName;
            GameActivity.dcm.setGameStateProperty("rankingname", GameState.rankingName);
        }
    }

    /**
     * Subtract from cargo
     *
     * @param amount
     */
    public static void substractCargo(final long amount) {
        // Clamped at zero; unlike cash and diamonds, cargo keeps no spent total.
        cargo = Math.max(0, cargo - amount);
        GameActivity.dcm.setGameStateProperty("cargo", cargo);
    }

    /**
     * Subtracts given amount of cash from state
     *
     * @param amount (int) Amount to remove
     */
    public static void substractCash(final long amount) {
        final long time = System.currentTimeMillis();
        // A repeat of the same amount within 250 ms is dropped: substractCash(500) at 1000 ms and
        // again at 1100 ms subtracts once, while 600 at 1100 ms would apply. cashSpent grows by
        // the full amount even when cash is clamped, so 500 taken from 300 leaves cash at 0 and
        // adds 500 to cashSpent.
        if (time - GameState.lastSubstractionCashTime >= 250 || GameState.lastSubstractionCashAmount != amount) {
            GameState.lastSubstractionCashTime = time;
            lastSubstractionCashAmount = amount;
            cash -= amount;
            cash = Math.max(0, cash); // just in case :-)

            final long spent = F.toLong(GameActivity.dcm.getGameStateProperty("cashSpent", null), 0);
            GameActivity.dcm.setGameStateProperty("cashSpent", spent + amount);
            GameActivity.dcm.setGameStateProperty("cash", cash);
        }
    }

    /**
     * Subtract diamonds
     *
     * @param amount
     */
    public static void substractDiamonds(final long amount) {
        final long time = System.currentTimeMillis();
        // Uses the same 250 ms repeat filter as substractCash, with diamondsSpent as the running
        // total.
        if (time - GameState.lastSubstractionDiamondsTime >= 250
                || GameState.lastSubstractionDiamondsAmount != amount) {
            GameState.lastSubstractionDiamondsTime = time;
            lastSubstractionDiamondsAmount = amount;
            diamonds -= amount;
            diamonds = Math.max(0, diamonds); // just in case :-)

            final long spent = F.toLong(GameActivity.dcm.getGameStateProperty("diamondsSpent", null), 0);
            GameActivity.dcm.setGameStateProperty("diamondsSpent", spent + amount);
            GameActivity.dcm.setGameStateProperty("diamonds", diamonds);
        }
    }

    /**
     * Subtracts fuel
     *
     * @param amount (int)
     */
    public static void substractFuel(final long amount) {
        // There is no repeat filter here, unlike cash and diamonds, so every call subtracts.
        fuel -= amount;
        fuel = Math.max(0, fuel); // just in case :-)
        GameActivity.dcm.setGameStateProperty("fuel", fuel);
    }

    /**
     * Subtract gold. Does nothing.
     *
     * @param amount
     */
    public static void substractGold(final long amount) {
    }

    /**
     * Subtract passagers
     *
     * @param amount
     */
    public static void substractPassengers(final long amount) {
        passengers -= amount;
        passengers = Math.max(0, passengers); // just in case :-)
        GameActivity.dcm.setGameStateProperty("passengers", passengers);
    }

    public static void substractTouristPoints(final long amount) {
        touristPoints -= amount;
        touristPoints = Math.max(0, touristPoints); // just in case :-)
        GameActivity.dcm.setGameStateProperty("touristPoints", touristPoints);
    }

    /**
     * Converts GameState properties and related objects to HashMap
     *
     * @return HashMap
     */
    public static HashMap<String, String> toHashMap() {

        // Groups unit entries by the file name of each unit's sprite asset. Units without a sprite
        // are left out, and every sprite that is present must be an Image, or the cast below
        // throws ClassCastException.
        final HashMap<String, ArrayList<String>> groups = new HashMap<String, ArrayList<String>>();

        // Convert all game objects to flat string
        for (final StaticUnit unit : GameState.getUnits()) {
            if (unit.getSprite() != null) {
                // Each entry records position, z-index, state and mirroring, for example
                // {x:10,y:20,z:3,s:1,m:0}.
                final String dataString = String.format("{x:%s,y:%s,z:%s,s:%s,m:%s}", unit.getX(), unit.getY(),
                        unit.getZindex(), unit.getState(), unit.isMirrored() ? "1" : "0");

                // Keep only the file name of the asset path
                final String[] pathParts = ((Image) unit.getSprite()).getAssetPath().split("/");
                // Only the part after the last slash is kept, so a/b/hut.png and c/hut.png fall
                // into the same group.
                final String resFile = pathParts[pathParts.length - 1];

                if (!groups.containsKey(resFile)) {
                    groups.put(resFile, new ArrayList<String>());
                }

                groups.get(resFile).add(dataString);
            }
        }

        // Build the last parts
        final ArrayList<String> groupStrings = new ArrayList<String>();
        // Each group becomes name(entry,entry), for example hut.png({x:1,...},{x:5,...}), and
        // groups are joined with commas. Group order follows HashMap iteration and is not fixed.
        final Iterator<String> it = groups.keySet().iterator();

        while (it.hasNext()) {
            final String key = it.next();
            final ArrayList<String> values = groups.get(key);
            String group = key + "(";
            group += F.toString(values, ",");
            group += ")";
            groupStrings.add(group);
        }

        final String island = F.toString(groupStrings, ",");

        // Build the data
        final HashMap<String, String> data = new HashMap<String, String>();
        // Values come from the store rather than the fields, with an empty string where a property
        // is missing.
        data.put("userKey", GameActivity.dcm.getGameStateProperty("userKey", ""));
        // The level is derived from the stored xp, with 1 passed as the fallback argument of
        // F.toInt.
        data.put("level",
                String.valueOf(LevelDefinition.getLevelByXP(F.toInt(GameActivity.dcm.getGameStateProperty("xp", null),
                        1))));
        data.put("cash", GameActivity.dcm.getGameStateProperty("cash", ""));
        // Gold is always sent as "0", because gold is kept as diamonds in this state.
        data.put("gold", "0");
        data.put("diamonds", GameActivity.dcm.getGameStateProperty("diamonds", ""));
        data.put("xp", GameActivity.dcm.getGameStateProperty("xp", ""));
        data.put("sessions", GameActivity.dcm.getGameStateProperty("sessions", ""));
        data.put("goldspent", GameActivity.dcm.getGameStateProperty("goldSpent", ""));
        data.put("cashspent", GameActivity.dcm.getGameStateProperty("cashSpent", ""));
        data.put("goldearned", GameActivity.dcm.getGameStateProperty("goldEarned", ""));
        data.put("cashearned", GameActivity.dcm.getGameStateProperty("cashEarned", ""));
        data.put("diamondsspent", GameActivity.dcm.getGameStateProperty("diamondsSpent", ""));
        data.put("fuel", GameActivity.dcm.getGameStateProperty("fuel", ""));
        data.put("passengers", GameActivity.dcm.getGameStateProperty("passengers", ""));
        data.put("touristpoints", GameActivity.dcm.getGameStateProperty("touristPoints", ""));
        data.put("cargo", GameActivity.dcm.getGameStateProperty("cargo", ""));
        data.put("profitperhour", String.valueOf(GameState.getHourlyCashProfit()));

        final long totalMinutesPlayed = Game.getTotalMinutesPlayedStatic();
        // minutesplayed is included only when it is positive, and island only when it is not
        // blank.
        if (totalMinutesPlayed > 0) {
            data.put("minutesplayed", String.valueOf(totalMinutesPlayed));
        }

        if (island != null && !island.trim().equals("")) {
            data.put("island", island);
        }

        return data;
    }

    /**
     * Switches the buildings on and off.
     */
    public static void toggleBuildings() {
        // Flips between the SURFACES and DEFAULT views, and the new view type then decides
        // visibility below.
        if (IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES) {
            IsometricGame.setViewType(IsometricGame.ViewType.DEFAULT);
        } else {
            IsometricGame.setViewType(IsometricGame.ViewType.SURFACES);
        }

        final ArrayList<StaticUnit> units = getUnits();

        for (int i = 0, iloop = units.size(); i < iloop; i++) {
            final StaticUnit unit = units.get(i);
            // Roads and dragging units keep their visibility; every other unit is hidden in the
            // SURFACES view and shown otherwise.
            if (!unit.isRoad() && unit.getState() != StaticUnit.STATE_DRAGGING) {
                unit.setVisible(IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES);
            }
        }

        // All airplanes follow the same rule, with no road or dragging exception.
        for (int i = 0, iloop = GameState.airplanes.size(); i < iloop; i++) {
            GameState.airplanes.get(i).setVisible(
                    IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES);
        }
    }

    /**
     * Calls the update() function for all units
     */
    public static void updateAllUnits() {
        updateAllUnits(false);
    }

    /**
     * Triggers update on all units
     *
     * @param forceAnimation (boolean) Forces the animation to start
     */
    public static void updateAllUnits(final boolean forceAnimation) {
        final ArrayList<StaticUnit> units = getUnits();

        for (int i = 0, iloop = units.size(); i < iloop; i++) {
            final StaticUnit unit = units.get(i);
            if (unit != null) {
                // Roads and dragging units are skipped, so only placed non-road units receive
                // update(forceAnimation).
                if (!unit.isRoad() && unit.getState() != StaticUnit.STATE_DRAGGING) {
                    unit.update(forceAnimation);
                }
            }
        }
    }
}

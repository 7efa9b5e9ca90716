/*
 * Defines the cargo flight destinations from a built-in table, not from object definitions. Every
 * value is passed to the constructor and returned directly by the overriding getters. The list is
 * built once into a static cache sorted by flight time. Unlock state is kept in a game state
 * property named after the key with "_unlocked".
 */
package objects;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vehicles.Airplane;

public class DestinationForCargo extends Destination {
  private int cargo;
  private int fuelCost;
  private int flightTimeMinutes;
  private int profitCash;
  private int profitXP;
  private int diamondsCostToUnlock;
  private boolean unlocked;

  private static final String KEY_PREFIX = "CARGO_DESTINATION";
  /**
   * Static cache shared by all callers; it is rebuilt when null or empty.
   */
  private static ArrayList<DestinationForCargo> list;

  public DestinationForCargo(String key, int flightTimeMinutes, int cargo, int fuelCost, int profitCash, int profitXP, int diamondsCostToUnlock) {
    super(key);
    this.cargo = cargo;
    this.fuelCost = fuelCost;
    this.flightTimeMinutes = flightTimeMinutes;
    this.profitCash = profitCash;
    this.profitXP = profitXP;
    this.diamondsCostToUnlock = diamondsCostToUnlock;
    // Unlocked from the start when the cost is 0 or less, as for CARGO_DESTINATION_1; otherwise
    // the stored property must equal 1.
    unlocked = diamondsCostToUnlock <= 0 || F.toInt(GameActivity.dcm.getGameStateProperty(key + "_unlocked"), 0) == 1;
  }

  /**
   * Case-insensitive linear search; returns null when no key matches.
   */
  public static DestinationForCargo get(String key) {
    DestinationForCargo d = null;
    for(DestinationForCargo df : getList()) {
      if(df.getKey().equalsIgnoreCase(key)) {
        d = df;
        break;
      }
    }

    return d;
  }

  public static ArrayList<DestinationForCargo> getList() {
    if(list == null || list.size() == 0) {
      // Columns map to the constructor in order: key, flight minutes, cargo, fuel, cash, XP and
      // unlock diamonds. e.g. CARGO_DESTINATION_2 is 15 minutes, 380 cargo, 30 fuel, 1750 cash,
      // 8000 XP and 80 diamonds.
      String[][] tmp = {{"CARGO_DESTINATION_1",     "10", "250",   "15", "900", "5000", "0"},
                        {"CARGO_DESTINATION_2",     "15", "380",   "30", "1750", "8000", "80"},
                        {"CARGO_DESTINATION_3",     "20", "500",   "45", "2500", "11000", "100"},
                        {"CARGO_DESTINATION_4",     "25", "630",   "75", "3800", "13500", "120"},
                        {"CARGO_DESTINATION_5",     "30", "780",   "100", "5000", "16000", "150"},
                        {"CARGO_DESTINATION_6",     "35", "910",   "150", "7500", "19500", "175"},
                        {"CARGO_DESTINATION_7",     "40", "1080",   "200", "10000", "23500", "200"},
                        {"CARGO_DESTINATION_8",     "50", "1280",   "250", "12500", "30500", "250"},
                        {"CARGO_DESTINATION_9",     "60", "1580",   "300", "15000", "36500", "300"},
                        {"CARGO_DESTINATION_10",     "70", "1800",   "375", "17500", "45000", "350"}
                        };

      ArrayList<DestinationForCargo> tmpList = new ArrayList<DestinationForCargo>();
      for(String[] s : tmp) {
        DestinationForCargo d = new DestinationForCargo(s[0], F.toInt(s[1], 0), F.toInt(s[2], 0), F.toInt(s[3], 0), F.toInt(s[4], 0), F.toInt(s[5], 0), F.toInt(s[6], 0));
        tmpList.add(d);
      }

      // Orders by getFlightTimeSeconds, which this class bases on the table minutes, shortest
      // first.
      Comparator<Destination> c = new Comparator<Destination>() {
        public int compare(Destination d1, Destination d2) {
          int r = 0;
          int l1 = d1.getFlightTimeSeconds();
          int l2 = d2.getFlightTimeSeconds();
          if(l1 > l2) {
            r = 1;
          } else if (l1 < l2) {
            r = -1;
          }

          return r;
        }
      };

      Collections.sort(tmpList, c);

      list = new ArrayList<DestinationForCargo>();
      list.addAll(tmpList);
      tmpList.clear();
    }
    return list;
  }

  public static boolean isValidCargoDestination(String key) {
    return (key != null && key.startsWith(KEY_PREFIX));
  }

  public boolean airplaneIsBigEnough(String aircraftKey) {
    int aircraftCargo = F.toInt(ObjectDefinition.getProperty(aircraftKey, "cargo"), 0);
    return (aircraftCargo >= cargo);
  }
  public boolean airplaneIsBigEnough(Airplane a) {
    return (a.getCargoCapacity() >= cargo);
  }
  /**
   * Shortfall against the player's cargo; e.g. needing 380 with 100 held gives 280, and holding
   * 500 gives 0.
   */
  public long cargoNeeded() {
    return (cargo > GameState.getAmountCargo() ? cargo - GameState.getAmountCargo() : 0);
  }
  public void completed() {
  }
  public boolean enoughCargoAvailable() { return (GameState.getAmountCargo() >= cargo); }
  public int getCargoCost() { return cargo; }
  public int getDiamondsCostToUnlock() { return diamondsCostToUnlock; }

  public int getFlightTimeSeconds() {
		// e.g. 15 minutes gives 900 seconds.
		return flightTimeMinutes * 60;
	}
	public int getFuelCost(String aircraftKey) {
		int aircraftFuel = F.toInt(ObjectDefinition.getProperty(aircraftKey, "fuel"), 0);
		//If the airplane needs more fuel to fly, add that to the fuel cost.
		return (fuelCost + aircraftFuel);
	}

  public int getFuelCost(Airplane a) {
		//If the airplane needs more fuel to fly, add that to the fuel cost.
		return (fuelCost + a.getExtraFuelNeedsPerFlight());
	}

  /**
   * No separate name exists, so the key is shown as the name.
   */
  public String getName() {
    return getKey();
  }

  public int getProfitCash() {
    return profitCash;
  }
  
  public int getProfitXP() {
    return profitXP;
  }

  public boolean isUnlocked() { return unlocked; }

  /**
   * Writes the flag, then reads it back so the result reflects what the game state actually holds.
   */
  public boolean unlock() {
    GameActivity.dcm.setGameStateProperty(getKey() + "_unlocked", 1);
    unlocked = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_unlocked"), 0) == 1;
    return unlocked;
  }
}

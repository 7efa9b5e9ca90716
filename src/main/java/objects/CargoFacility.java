/*
 * Models a building that produces a fixed batch of cargo on a timer and adds to the player's
 * global cargo cap. update() drives the cycle. While the building is active it keeps a profit
 * timer, and it drops the timer during building or upgrading. Once the timer has expired and
 * storage is not full, update() marks cargo as pending and shows the cargo icon. A tap then goes
 * through click() to collectProfit(), which credits the cargo, restarts the timer, hides the icon
 * and saves. A static storage total is shared by every facility and is rebuilt lazily after any
 * facility changes state.
 */
package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.HUD;

import java.util.ArrayList;
import java.util.HashMap;

public class CargoFacility extends GridObject {
  public static final String KEY = "cargofacility";

  public static final int MAX_UPGRADELEVEL = 10;
  public static final int PROFIT_CARGO = 125;
  /**
   * Kept in seconds (1200) because every use passes it to Alert.setRelativeExpirationSeconds or
   * shows it through F.timeFormat.
   */
  public static final long PROFIT_TIME = 20*60; //20 minutes to collect the profit.
  public static final int STORAGE = 200;
  /**
   * Static cache of the summed storage of all counted facilities; 0 means it must be rebuilt on
   * the next getMaxCargoStorage call.
   */
  public static int TOTAL_STORAGE = 0;

  public static final int UPGRADECOST_DIAMONDS = 50;
  public static final int UPGRADE_STORAGE = 50;

  protected Alert profitTimer;
  private int cargoToCollect = 0;
  /**
   * Starts true so the first update() that has a profit timer saves once, then it stays false.
   */
  private boolean saveToDB = true;

  public CargoFacility(Integer id, String key, int state){
    super(id, key, state);
  }

  public static String getConstructionDetails() {
    return null;
  }

  /**
   * Cap = cached facility storage + player level × 50 + GameState.getMaxResCount(); e.g.
   * facilities at levels 0 and 2 give 200 + 300 = 500, and player level 4 adds 200. With no
   * counted facility the total stays 0, so the units are rescanned on every call.
   */
  public static int getMaxCargoStorage() {
    // The facility storage total is cached until recalculateTotalCargoStorage() resets it.
    if (TOTAL_STORAGE <= 0) {
      TOTAL_STORAGE = 0;
      for (StaticUnit unit : GameState.getUnits()) {
        // Demolishing and building facilities are excluded; an upgrading one still counts at its
        // current level.
        if (unit instanceof CargoFacility && (unit.getState() == STATE_ACTIVE || unit.getState() == STATE_UPGRADING)) {
          TOTAL_STORAGE += ((CargoFacility) unit).getStorage();
        }
      }
    }
    return TOTAL_STORAGE + (GameState.getLevel() * UPGRADE_STORAGE) + GameState.getMaxResCount();
  }

  /**
   * Collection is tried only on an active facility, outside destroy and relocate modes, while the
   * cargo icon shows. If collectProfit returns false, the tap falls through to the base click.
   */
  public boolean click() {
    boolean handled = false;
    if(getState() == STATE_ACTIVE) {
      if (IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
        // Collect profit.
        if (isProfitIconVisible() && collectProfit()) {
          handled = true;
        } else {
          handled = super.click();
        }
      } else {
        handled = super.click();
      }
    } else {
      handled = super.click();
    }
	return handled;
  }

	/**
	 * Returns false only when nothing is pending or the facility is not active.
	 */
	public boolean collectProfit() {
		boolean handled = true;

		if(cargoToCollect > 0 && getState() == STATE_ACTIVE) {
			float hitNum = GameState.getHitNum();
			// The pending amount is scaled by the hit multiplier and truncated; e.g. 125 × 1.5 =
			// 187.5 adds 187.
			long cargoAdded = GameState.addCargo((int)(cargoToCollect * hitNum));
      if (cargoAdded > 0) HUD.addResInfo("自动收获了"+ cargoToCollect +"货物", hitNum, 1);

			// The pending cargo, timer and icon are reset only when addCargo reports cargo added.
			// Otherwise the cargo stays pending, yet the method still returns true.
			if (cargoAdded > 0) {
				ArrayList<ProfitLabel> profitList = new ArrayList<ProfitLabel>();

				ProfitLabel pl = new ProfitLabel(Image.fromCache("images/icon_cargo.png"), cargoToCollect, hitNum);
				profitList.add(pl);
				cargoToCollect = 0;
        // The next cycle starts only after a successful collection, so uncollected cargo holds the
        // cycle.
        profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);

				if (profitList.size() > 0) {
          createLabels(profitList);
          animateProfitLabels();
				}
        icon.setImagePath("images/icon_transparent.png");
        Sfx.collect();

        saveToDb();
			}
		} else {
			handled = false;
		}
		return handled;
	}

  public int getCargoToCollect() { return cargoToCollect; }

  public HashMap<String, String> getObjectProperties() {
    HashMap<String, String> props = super.getObjectProperties();
    // When there is no timer, string concatenation stores the text "null".
    props.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());

    return props;
  }

  /**
   * Null while upgrading or building, matching update(), which clears the timer in those states.
   */
  public Long getProfitExpirationTimeStamp() {
    Long expiration = null;
    if(profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING) {
      expiration = profitTimer.getExpirationTimeStamp();
    }
    return expiration;
  }

  public long getProfitTime() { return PROFIT_TIME; }
  public Alert getProfitTimer() {
    return profitTimer;
  }

	/**
	 * e.g. upgrade level 3 gives 200 + 3 × 50 = 350.
	 */
	public int getStorage() {
		return STORAGE + (getCurrentUpgradeLevel() * UPGRADE_STORAGE);
	}

  /**
   * Checks in priority order: building, upgrading, demolishing, missing road, then storage status.
   * The upgrade line is appended only below the max level, priced in cash if that is non-zero,
   * else in diamonds (50 here).
   */
  public String getSummary() {
    String summary = "";
    if (getState() == STATE_BUILDING) {
      summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
    } else if(getState() == STATE_UPGRADING) {
      summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel()+1));
      summary += "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
    } else if(getState() == STATE_DEMOLISHING) {
      summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
    }
    else if(checkForRoad() && !hasRoad()) {
      summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
    } else {
      if(isStorageFull()){
        if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
          summary = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_can_upgrade, getStorage(), getMaxCargoStorage());
        } else { //Max Level.
          summary = GameActivity.instance.getResources().getString(R.string.cargofacility_inactive_cannot_upgrade, getStorage(), getMaxCargoStorage());
        }
      } else {
        summary = GameActivity.instance.getResources().getString(R.string.cargofacility_active, PROFIT_CARGO, timeUntilProfit(), getStorage(), getMaxCargoStorage());
      }

      if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
        String upgradeCost = "";
        if (getUpgradeCostCash() > 0) {
          upgradeCost = "" + F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
        }
        else if (getUpgradeCostDiamonds() > 0) {
          upgradeCost = "" + F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);
        }

        summary += "\n" + GameActivity.instance.getResources().getString(R.string.cargofacility_upgrade, UPGRADE_STORAGE, upgradeCost);
      }
    }

		return summary;
	}

  public long getUpgradeCostCash() {
    return 0;
  }
  public long getUpgradeCostDiamonds() {
    return UPGRADECOST_DIAMONDS;
  }
  public long getUpgradeCostGold() {
    return 0;
  }
	public int getUpgradeMaxLevel() {
		return CargoFacility.MAX_UPGRADELEVEL;
	}

  /**
   * Collectable only when a timer exists, its time left is 0 or less, and the global cargo cap is
   * not reached.
   */
  public boolean isProfitCollectable() {
    boolean collectable = true;

    if( profitTimer == null || profitTimer.getTimeLeftSeconds() > 0 || isStorageFull()) {
      collectable = false;
    }

    return collectable;
  }

	/**
	 * Any exception while reading the icon is swallowed and treated as not visible.
	 */
	private boolean isProfitIconVisible() {
		boolean visible = false;
		try {
			if(icon != null && icon.isVisible() && icon.getImagePath() != null &&
					icon.getImagePath().equalsIgnoreCase("images/icon_cargo.png")) {
				visible = true;
			}
		} catch(Exception e) {}

		return visible;
	}

	/**
	 * Global, not per building: compares the player's total cargo with the combined cap.
	 */
	public static boolean isStorageFull() {
		return GameState.getAmountCargo() >= getMaxCargoStorage();
	}

  public static boolean isUnlocked() {
    // A missing unlockLevel parses as 0, so the facility counts as unlocked at any level of 0 or
    // more.
    return F.toInt(ObjectDefinition.getProperty(KEY, "unlockLevel"), 0) <= GameState.getLevel();
  }

  public boolean mayDemolish() { return true; }

  public boolean mayUpgrade() {
    boolean allowed = false;
    if(getState() == STATE_ACTIVE && getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
      allowed = true;
    }

    return allowed;
  }

  /**
   * Only clears the cache; the rescan happens on the next getMaxCargoStorage call.
   */
  public static void recalculateTotalCargoStorage() {
    TOTAL_STORAGE = 0;
  }

  /**
   * A null timestamp leaves any existing timer in place.
   */
  public void setProfitTimeStamp(Long timeStamp) {
    if(timeStamp != null) {
      profitTimer = new Alert(timeStamp);
    }
  }
  public void setProfitTimer(Alert profitTimer) { this.profitTimer = profitTimer; }

  /**
   * The cache is reset only on a real state change, because which facilities count depends on
   * state.
   */
  public void setState(int state) {
    int currentState = getState();
    super.setState(state);
    if (currentState != getState()) {
      recalculateTotalCargoStorage();
    }
  }

  /**
   * Does nothing and returns false unless the facility is active and below level 10. The state
   * change also resets the storage cache.
   */
  public boolean startUpgrade() {
    boolean started = false;

    if(getState() == STATE_ACTIVE && mayUpgrade()) {
      upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
      setState(STATE_UPGRADING);
      GameState.substractDiamonds(getUpgradeCostDiamonds());
      activateUpdateIcon();
      Sfx.construction();
      started = true;
    }

    return started;
  }


	public String timeUntilProfit() {
		// Before any timer exists, shows the full 20-minute period.
		return F.timeFormat((profitTimer == null ? PROFIT_TIME : profitTimer.getTimeLeftSeconds()));
	}

  /**
   * Skipped until game loading completes, unless forced.
   */
  public void update(boolean force) {
    if(Game.isLoadingCompleted() || force) {
      //Check if the state is operational. If so set a profit timer.
      if(getState() == STATE_ACTIVE && profitTimer == null) {
        profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
        saveToDb();
      }
      else if(getState() == STATE_UPGRADING || getState() == STATE_BUILDING) {
        // Dropping the timer makes a later update on an active facility start a fresh full cycle.
        profitTimer = null;
      }

      if (saveToDB && profitTimer != null) {
        saveToDb();
        saveToDB = false;
      }

      super.update(force);

      //Check Profit.
      if(getState() == STATE_ACTIVE && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad())) {
        if (isProfitCollectable()) {
          // Pending cargo is set to 125 once and does not accumulate across expired cycles.
          if (cargoToCollect == 0) {
            cargoToCollect = PROFIT_CARGO;
          }
          if (profitTimer == null) {
            profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
          }

          if (cargoToCollect > 0) {
            icon.setImagePath("images/icon_cargo.png");
          } else if((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()) {
            icon.setImagePath("images/icon_transparent.png");
          }
        } else {
          // A running timer or full storage hides the icon.
          icon.setImagePath("images/icon_transparent.png");
        }
      }
    }
  }
}

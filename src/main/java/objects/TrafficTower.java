/*
 * A traffic tower keeps static state shared across instances: a list of pending guest flights, a
 * timer alert and a list of blocked friend ids. When no window is open, update drops expired
 * flights, tries to add one each time the timer expires, and then re-arms the timer. onSceneUpdate
 * sets an airplane icon from the flight count, and checkClick opens the guest flight list when
 * that icon is tapped. The upgrade level sets hangar capacity and upgrade cost and is passed on to
 * RewardManager.
 */
package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import game.Game;
import game.GameState;

import gui.GuestFlightList;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import managers.RewardManager;
import managers.WindowManager;

public class TrafficTower extends GridObject {

	public static final String KEY = "traffictower";

	/**
	 * Set by the constructor, or found lazily by get.
	 */
	private static TrafficTower instance = null;
	private static ArrayList <GuestFlight> flights = new ArrayList <GuestFlight> ();
	private static Alert alert = null;
	/**
	 * Friend ids; entries are only removed here.
	 */
	private static ArrayList<String> blocked = new ArrayList<String>();

	public TrafficTower(Integer id, String key, int state) {
		super(id, key, state);
		// Building a tower tries to queue a flight at once.
		check();
		instance = this;
	}

	/**
	 * Adds at most one flight per call, only while fewer than three are pending and the runway is
	 * free; invalid flights are dropped.
	 */
	public static void check () {
		if (flights.size() < 3 && Runway.isFree()) {
			GuestFlight g = new GuestFlight ();
			if (g != null && g.isValid()) {
				flights.add(g);
			}
		}
	}

	public static void clearGuestFlightList () {
		if (flights!=null) {
			flights.clear();
		}
	}

	/**
	 * With no cached instance, every unit is scanned and the last tower found wins; the result
	 * stays null if there is none.
	 */
	public static TrafficTower get () {
		if (instance == null) {
			for (StaticUnit su : GameState.getUnits()) {
				if (su instanceof TrafficTower) {
					instance = (TrafficTower) su;
				}
			}
			return instance;
		}
		return instance;
	}

	public static String getConstructionDetails () {
		return null;
	}

	public static void removeFromGuestFlightList (GuestFlight f) {
		flights.remove(f);
	}

	/**
	 * Unblocking discards all pending flights and then requests one new flight.
	 */
	public static void unblockFlightsFromFriend (String id) {
		if (id!=null) {
			if (blocked ==null) {
				blocked = new ArrayList<String>();
			}
			blocked.remove(id);
			clearGuestFlightList();
			check();
		}
	}

	public boolean checkClick (int x, int y) {
		boolean clicked = false;
		if (IsometricGame.getMode() == IsometricGame.Mode.DEFAULT 
				&& IsometricGame.getViewType() != IsometricGame.ViewType.SURFACES
				&& getState() == STATE_ACTIVE 
				&& icon != null && icon.isVisible()) {
			if (icon.getImagePath()!=null 
					&& (
							icon.getImagePath().equalsIgnoreCase("images/icon_airplane_1.png") 
							|| icon.getImagePath().equalsIgnoreCase("images/icon_airplane_2.png") 
							|| icon.getImagePath().equalsIgnoreCase("images/icon_airplane_3.png") 
							|| icon.getImagePath().equalsIgnoreCase("images/icon_airplane_fb.png") 
							)
					) {
				// Offsets from the icon's top-left; strict comparisons exclude the edges, so an
				// icon at x 100 with width 40 reacts to x 101 to 139.
				int offsetX = x - icon.getX();
				int offsetY = y - icon.getY();
				if (offsetX > 0 && offsetX < icon.getWidth() && offsetY > 0 && offsetY < icon.getHeight()) {
					//show gui
					GuestFlightList.open();
					return true;
				}
			}
			// Taps off the icon, or with another icon image, fall back to base handling; outside
			// the allowed mode, view or state the result is false.
			clicked = super.checkClick(x, y);
		}
		return clicked;
	}

	public ArrayList<GuestFlight> getFlights () {
		return flights;
	}

	/**
	 * Two hangars per level: level 0 gives 2, level 4 gives 10.
	 */
	public int getMaxHangars () {
		return getCurrentUpgradeLevel() * 2 + 2;
	}

	public String getSummary() {
		String summary = "";
		// Building shows construction time, upgrading its progress and demolishing the time left.
		// Other states show the road notice or the tower details.
		if (getState() == STATE_BUILDING) {
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if (getState() == STATE_UPGRADING) {
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1) + "\n\n";
			summary += GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (getState() == STATE_DEMOLISHING) {
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		} else if (checkForRoad() && !hasRoad()) {
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		} else {
			// At level 1 this shows 4 hangars, then an offer for level 2 at 75000 cash raising
			// capacity from 4 to 6.
			summary += GameActivity.instance.getResources().getString(R.string.traffic_tower_details, getMaxHangars(), getCurrentUpgradeLevel(), getUpgradeMaxLevel()) + "\n";
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
				summary += "\n";
				summary += GameActivity.instance.getResources().getString(R.string.traffic_tower_upgrade_details, getCurrentUpgradeLevel() + 1, F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash), getMaxHangars() + 2, getMaxHangars());
			}
		}
		return summary;
	}

	public long getUpgradeCostCash() {
		// Cost by current level: 0 gives 25000, 1 gives 75000, 2 gives 200000, 3 gives 650000, and
		// max level 4 gives 0.
		if (getCurrentUpgradeLevel() >= getUpgradeMaxLevel()) return 0;
		if (getCurrentUpgradeLevel() == 0) return 25000;
		if (getCurrentUpgradeLevel() == 1) return 75000;
		if (getCurrentUpgradeLevel() == 2) return 200000;
		return 650000;
	}

	public int getUpgradeMaxLevel() {
		return 4;
	}

	public long getUpgradeTime() {
		return 0;
	}

	public boolean isUpgradeAvailable() {
		return getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	public boolean mayDemolish() {
		return false;
	}

	public boolean mayUpgrade() {
		return getState() == STATE_ACTIVE && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	public void onSceneUpdate() {
		super.onSceneUpdate();
		if (getState() == STATE_ACTIVE) {
			// Three or more pending flights all show the third airplane icon.
			if (flights.size()==0) {
				icon.setImagePath("images/icon_transparent.png");
			} else if (flights.size() == 1) {
				icon.setImagePath("images/icon_airplane_1.png");
			} else if (flights.size() == 2) {
				icon.setImagePath("images/icon_airplane_2.png");
			} else {
				icon.setImagePath("images/icon_airplane_3.png");
			}
		}
	}

	public void setCurrentUpgradeLevel(int currentUpgradeLevel) {
		super.setCurrentUpgradeLevel(currentUpgradeLevel);
		// The reward manager gets the level after the base class stores it.
		RewardManager.setTrafficTowerUpgradeLevel(currentUpgradeLevel);
	}

	public void update (boolean force) {
		if (Game.isLoadingCompleted() || force) {
			super.update(force);
			if (!WindowManager.isAnyWindowVisible()) {
				// remove any expired flights
				try {
					for (int i=0; i < flights.size(); i++) {
						GuestFlight g = flights.get(i);
						if (g != null && g.isExpired()) {
							flights.remove(g);
							// Stepping the index back keeps the element shifted into slot i from
							// being skipped.
							i--;
						}
					}
				} catch (ConcurrentModificationException e) {}
				// check to add a new flight
				if (alert != null && alert.isExpired()) {
					check();
				}
				// set the next flight time if needed
				if (alert == null || alert.isExpired()) {
					// Next delay is random between 10 and (4 - level) * 4 + 14 seconds, so up to
					// 30 at level 0 and 14 at level 4.
					alert = Alert.setRelativeExpirationSeconds(F.getRandom(10, (getUpgradeMaxLevel() - getCurrentUpgradeLevel()) * 4 + 14));
				}
			}
		}
	}

}

/*
 * Terminal is a grid object whose passenger capacity comes from object definitions plus the
 * player's level, and whose upgrade cost and duration come from fixed per-level tables. The
 * instance and both passenger counts are static, set by the constructor and refreshed by
 * setCurrentUpgradeLevel, so the most recently constructed or upgraded Terminal decides the shared
 * values. get() falls back to scanning the game state's units when no instance is stored yet.
 */
package objects;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.RewardManager;

public class Terminal extends GridObject {

	public static final String KEY = "terminal";

	private static Terminal instance;
	private static int upgradePassengers = 0, maxPassengers = 0;

	public Terminal(Integer id, String key, int state) {
		super(id, key, state);
		maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
		upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);
		instance = this;
	}

	public static Terminal get() {
		if (instance == null) {
			// The loop does not stop at the first match, so the last Terminal in the unit list is
			// kept; with none found, null is returned.
			for (StaticUnit unit : GameState.getUnits()) {
				if (unit instanceof Terminal) {
					instance = (Terminal)unit;
				}
			}
			return instance;
		}
		else {
			return instance;
		}
	}

	public static String getConstructionDetails() {
		return null;
	}

	public static int getMaxPassengers() {
		if (instance == null) {
			instance = get();
		}
		// Level 3 with 200 defined passengers and a max resource count of 10 gives 200 + 150 + 10
		// = 360.
		return maxPassengers + (GameState.getLevel() * 50) + GameState.getMaxResCount();
	}

	@Override
	public String getSummary() {
		String detailsText;
		// Only the first matching case is shown, so an active Terminal without a road shows the
		// road message instead of capacity details.
		if (getState() == STATE_BUILDING) { // constructing
			detailsText = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else if (getState() == STATE_UPGRADING) { // upgrading
			detailsText = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1) + "\n\n" +
				GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		}
		else if (getState() == STATE_DEMOLISHING) { // demolishing
			detailsText = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else if (checkForRoad() && !hasRoad()) {
			detailsText = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else {
			detailsText = GameActivity.instance.getResources().getString(R.string.terminal_details, getMaxPassengers(), getCurrentUpgradeLevel(), getUpgradeMaxLevel()) + "\n";

			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
				detailsText += "\n" + GameActivity.instance.getResources().getString(R.string.terminal_upgrade_details, getCurrentUpgradeLevel() + 1, F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash), getUpgradePassengers());
			}
		}
		return detailsText;
	}

	@Override
	public long getUpgradeCostCash() {
		// The current level selects the price, so level 2 costs 115000 cash to reach level 3, and
		// level 6 or higher costs 0.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 :
			getCurrentUpgradeLevel() == 0 ? 15000 :
			getCurrentUpgradeLevel() == 1 ? 45000 :
			getCurrentUpgradeLevel() == 2 ? 115000 :
			getCurrentUpgradeLevel() == 3 ? 275000 :
			getCurrentUpgradeLevel() == 4 ? 650000 :
			getCurrentUpgradeLevel() == 5 ? 1750000 :
			3000000;
	}

	@Override
	public int getUpgradeMaxLevel() {
		return 6;
	}

	public int getUpgradePassengers() {
		// At the maximum level, no next-level capacity is reported.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 : upgradePassengers;
	}

	/** Upgrade duration in seconds */
	@Override
	public long getUpgradeTime() {
		// Values are seconds, so upgrading from level 0 takes 2700 seconds, which is 45 minutes.
		return getCurrentUpgradeLevel() >= getUpgradeMaxLevel() ? 0 :
			getCurrentUpgradeLevel() == 0 ? 2700 :
			getCurrentUpgradeLevel() == 1 ? 5400 :
			getCurrentUpgradeLevel() == 2 ? 10800 :
			getCurrentUpgradeLevel() == 3 ? 18000 :
			getCurrentUpgradeLevel() == 4 ? 25200 :
			getCurrentUpgradeLevel() == 5 ? 32400 :
			43200;
	}

	@Override
	public boolean mayDemolish() {
		return false;
	}

	@Override
	public boolean mayUpgrade() {
		// Allowed only when active and below level 6.
		return getState() == STATE_ACTIVE && getCurrentUpgradeLevel() < getUpgradeMaxLevel();
	}

	@Override
	public void mirror() {
		// not supported
	}

	@Override
	public void setCurrentUpgradeLevel(int value) {
		// The level is read before the super call so that the comparison below can detect a real
		// change.
		int previousLevel = getCurrentUpgradeLevel();
		super.setCurrentUpgradeLevel(value);
		// The reward manager is informed on every call, even when the level does not change.
		RewardManager.setTerminalUpgradeLevel(value);

		if (getCurrentUpgradeLevel() != previousLevel) {
			maxPassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithCurrentLevel(), "passengers"), 0);
			upgradePassengers = F.toInt(ObjectDefinition.getProperty(getKeyWithNextLevel(), "passengers"), 0);

			// The HUD refresh is skipped until game loading has completed.
			if (Game.isLoadingCompleted()) {
				Game.hud.update(true);
			}
		}
	}
}

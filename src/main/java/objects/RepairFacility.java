/*
 * A repair facility grid object that animates between two images, reports a repair discount and
 * handles upgrades paid in diamonds. The static getRepairDiscountPercentage scans the GameState
 * units for a repair facility that is active or upgrading, and turns its upgrade level into a
 * percentage: 30 plus 10 per level. startUpgrade only proceeds when mayUpgrade allows it, which
 * means the active state below level 5. It then moves the facility into the upgrading state and
 * charges getUpgradeCostDiamonds. getSummary builds the status text for each state from string
 * resources.
 */
package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;
import common.Timer;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

import java.util.ArrayList;

public class RepairFacility extends GridObject
{
	public static final String KEY = "repairfacilitity";
	
	public static final int UPGRADECOST_DIAMONDS = 95;
	public static final int MAX_UPGRADELEVEL = 5;
	public static final int INITIAL_PERCENTAGE = 30;
	public static final int UPGRADE_PERCENTAGE = 10;

	/**
	 * Alternates between 0 and 1 and is passed to setImageIndex to pick the displayed image.
	 */
	private int imageIndex = 0;
	/**
	 * Milliseconds the current image stays before the next switch, measured by imageTimer.
	 */
	private int expires = 200;
	private Timer imageTimer = null;
	
	public static String getConstructionDetails() {
		return null;
	}

	@Override
	public void onSceneUpdate()
	{
		// The frame only animates while the facility is active and not marked for demolition.
		if (getState() == STATE_ACTIVE && !isMarkedForDemolishing()) {
			if (getState() == STATE_DRAGGING) {
				setFrame(0);
			}
			else {
				// The timer is created lazily on the first animated update.
				if (imageTimer == null) imageTimer = new Timer();
				if (imageTimer.getProgressMillis() >= expires) {
					// Restarting here measures the next delay from this switch rather than from
					// the first start.
					imageTimer.start();
					imageIndex = (imageIndex + 1) % 2;
					// Image 0 gets 200 ms added to the random delay from F.getRandom(100, 400), so
					// it is held longer than image 1.
					expires = (imageIndex == 0 ? 200 : 0) + F.getRandom(100, 400);
					setImageIndex(imageIndex);
				}	
			}
		}
	}

	public RepairFacility(Integer id, String key, int state)
	{
		super(id, key, state);
	}
	
	public static int getRepairDiscountPercentage()
	{
		int result = 0;

		RepairFacility facility = null;

		int pos = 0;

		ArrayList<StaticUnit> units = GameState.getUnits();

		int count = units.size();

		StaticUnit unit;

		// The last built or upgrading facility found determines the discount
		for (pos = 0; pos < count; pos++) {
			unit = units.get(pos);
			// Only active or upgrading facilities count, so one still under construction gives no
			// discount.
			if (unit.getKey().equals(KEY) && (unit.getState() == STATE_ACTIVE || unit.getState() == STATE_UPGRADING)) {
				facility = (RepairFacility)unit;
			}
		}

		// The count decides whether any discount applies at all; with no active or upgrading
		// facility the result is 0.
		if (GameState.countActiveOrUpgradingFacilities(KEY) > 0){
			// At level 2 this gives 30 + 2 * 10 = 50 percent; at the maximum level 5 it gives 80,
			// matching getMaxRepairDiscountPercentage.
			result = INITIAL_PERCENTAGE + facility.getCurrentUpgradeLevel() * UPGRADE_PERCENTAGE;
		}else{
			result = 0;
		}

		return result;
	}

	public static int getMaxRepairDiscountPercentage()
	{
		return 80;
	}

	public boolean mayDemolish()
	{
		return true;
	}

	/**
	 * Returns true only when another level remains. On success the state becomes upgrading and 95 diamonds
	 * are deducted.
	 */
	public boolean startUpgrade()
	{
		boolean result = false;

		if (getState() == STATE_ACTIVE) {
			if (mayUpgrade()) {
				// The countdown is set relative to now using getUpgradeTime, which is 1800.
				upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());//countdown based
				setState(STATE_UPGRADING);

				GameState.substractDiamonds(getUpgradeCostDiamonds());

				activateUpdateIcon();
				Sfx.construction();
				result = true;
			}
		}

		return result;
	}

	public long getUpgradeCostCash()
	{
		return 0;
	}

	public long getUpgradeCostDiamonds()
	{
		return UPGRADECOST_DIAMONDS;
	}

	@Override
	public long getUpgradeCostGold()
	{
		return 0;
	}

	public long getUpgradeTime()
	{
		return 1800;
	}

	public int getUpgradeMaxLevel()
	{
		return MAX_UPGRADELEVEL;
	}

	public int getUpgradeDiscountPercentage()
	{
		return UPGRADE_PERCENTAGE;
	}

	public boolean mayUpgrade()
	{
		// Levels 0 through 4 may upgrade; at level 5 this returns false.
		return (getState() == STATE_ACTIVE && getCurrentUpgradeLevel() < getUpgradeMaxLevel());
	}
       
	public String getSummary()
	{
		String result = "";

		// States are checked in order: building, upgrading, demolishing, missing road, and then
		// the normal status with its discount.
		if (getState() == STATE_BUILDING) {

			result = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else if (getState() == STATE_UPGRADING) {
			// Shows the target level, one above the current level, followed by the remaining
			// upgrade time.
			result = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel() + 1) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		}
		else if (getState() == STATE_DEMOLISHING) {
			result = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else if (checkForRoad() && !hasRoad()) {
			result = GameActivity.instance.getResources().getString(R.string.building_needs_road);	
		}
		else {
			// The percentage uses the same formula as the discount, so level 3 shows "60%".
			result = GameActivity.instance.getResources().getString(R.string.repairfacility_current_status, (INITIAL_PERCENTAGE + getCurrentUpgradeLevel() *  UPGRADE_PERCENTAGE) + "%");
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel()) {
				String currency = "";
				// Cash is checked first; because the cash cost is 0, the text shows the diamond
				// cost of 95.
				if (getUpgradeCostCash() > 0) {
					currency = F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);	
				}
				else if (getUpgradeCostDiamonds() > 0) {
					currency = F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);								
				}
				// The upgrade line is only added below the maximum level and shows the 10% that
				// each level adds.
				result += "\n" + GameActivity.instance.getResources().getString(R.string.repairfacility_upgrade, (UPGRADE_PERCENTAGE + "%"), currency) + "";	
			}
		}

		return result;
	}

	public String getKeyWithLevel(int level)
	{
		// The level is ignored, so every level shares one key.
		return KEY;
	}
}

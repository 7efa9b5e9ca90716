package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.GameState;
import game.Sfx;

/**
 * Fuel storage building. Each silo adds 800 fuel plus 200 per upgrade level to the total that
 * FuelDepot reports.
 */
public class FuelSilo extends GridObject
{
	public final static int INITIAL_STORAGE = 800;
	public final static String KEY = "fuelsilo";
	public final static int MAX_UPGRADELEVEL = 8;
	public final static int UPGRADECOST_DIAMONDS = 200;
	public final static int UPGRADE_STORAGE = 200;


	public FuelSilo(Integer id, String key, int state)
	{
		super(id, key, state);
	}

	/**
	 * Get the fuel storage of a silo at the maximum upgrade level
	 */
	public static int getMaxStorage()
	{
		// At the top level this is 800 + 8 * 200 = 2400 fuel.
		return INITIAL_STORAGE + MAX_UPGRADELEVEL * UPGRADE_STORAGE;
	}

	public static String getConstructionDetails()
	{
		return null;
	}

	/**
	 * Get a string key of this object, but with the given level
	 */
	public String getKeyWithLevel(int level)
	{
		return KEY;
	}

	/**
	 * Get the fuel storage for this object, according to the upgrade level
	 */
	public int getStorage()
	{
		// E.g. level 2 gives 2 * 200 + 800 = 1200 fuel.
		return getCurrentUpgradeLevel() * UPGRADE_STORAGE + INITIAL_STORAGE;
	}

	@Override
	public String getSummary()
	{
		String summary;
		if (getState() == STATE_BUILDING)
		{
			// show remaining construction time
			summary = GameActivity.instance.getResources().getString(
					R.string.construction_time_left,
					F.timeFormat(getConstructionTimeLeftSeconds()));
		}
		else if (getState() == STATE_UPGRADING)
		{
			// show remaining upgrade time
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level,
					(getCurrentUpgradeLevel() + 1))
					+ "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.upgrade_time_left,
							F.timeFormat(getUpgradeTimeLeftSeconds()));
		}
		else if (getState() == STATE_DEMOLISHING)
		{
			// show remaining destroy time
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left,
					F.timeFormat(getDemolishTimeLeftSeconds()));
		}
		else if (checkForRoad() && !hasRoad())
		{
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}
		else
		{
			summary = GameActivity.instance.getResources().getString(R.string.fuel_storage) + ": "
					+ getStorage() + "\n"
					+ GameActivity.instance.getResources().getString(R.string.total_fuel_storage) + ": "
					+ FuelDepot.getMaxFuel() + "\n";

			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
			{
				String cost = "";
				if (getUpgradeCostCash() > 0)
					cost = F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
				else if (getUpgradeCostDiamonds() > 0)
					cost = F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);

				// Every upgrade adds the same fixed amount, whatever the current level.
				summary += "\n" + GameActivity.instance.getResources().getString(R.string.fuelsilo_upgrade_option, UPGRADE_STORAGE, cost);
			}
		}
		return summary;
	}

	/**
	 * Get the cost of the upgrade to the next level in cash
	 */
	public long getUpgradeCostCash()
	{
		return 0;
	}

	/**
	 * Get the cost of the upgrade to the next level in diamonds
	 */
	public long getUpgradeCostDiamonds()
	{
		return UPGRADECOST_DIAMONDS;
	}

	/**
	 * Get the cost of the upgrade to the next level in gold
	 */
	public long getUpgradeCostGold()
	{
		return 0;
	}

	/**
	 * Get the maximum upgrade level that this object can get
	 */
	public int getUpgradeMaxLevel()
	{
		return MAX_UPGRADELEVEL;
	}

	/**
	 * Get the additional storage by the next upgrade
	 */
	public int getUpgradeStorage()
	{
		return UPGRADE_STORAGE;
	}

	/**
	 * Get the number of seconds for an upgrade
	 */
	public long getUpgradeTime()
	{
		return getConstructionTime();
	}

	@Override
	public boolean mayDemolish()
	{
		return true;
	}

	@Override
	public boolean mayUpgrade()
	{
		// Upgrades are allowed only when ready and below the level cap.
		if (getState() != STATE_ACTIVE)
			// not ready
			return false;

		if (getCurrentUpgradeLevel() >= getUpgradeMaxLevel())
			// max level reached
			return false;

		return true;
	}

	/**
	 * Set current object state, and recalculate the total fuel storage when the state changed
	 */
	@Override
	public void setState(int state)
	{
		// The total storage is recomputed only when the state actually changes, so repeated calls
		// with the same state do not trigger it.
		int previousState = getState();
		super.setState(state);
		if(previousState!=getState())
		{
			FuelDepot.recalculateTotalFuelStorage();
		}
	}

	public boolean startUpgrade()
	{
		boolean started = false;

		if (getState() == STATE_ACTIVE && mayUpgrade())
		{
			// setState below already triggers the storage recalculation before the resources are
			// deducted.
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());

			setState(STATE_UPGRADING);

			// reduce resources
			GameState.substractCash(getUpgradeCostCash());
			GameState.substractDiamonds(getUpgradeCostDiamonds());

			activateUpdateIcon();

			Sfx.construction();

			started = true;
		}
		return started;
	}
}

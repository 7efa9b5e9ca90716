package objects;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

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

import managers.RewardManager;

/**
 * Fuel-producing building. Each cycle lasts PROFIT_TIME seconds and yields getCurrentProfit()
 * fuel, which the player collects by tapping the pump.
 */
public class FuelPump extends GridObject
{
	public final static String KEY = "fuelpump";

	// upgrade constants
	public final static int MAX_UPGRADELEVEL = 8;
	public final static int UPGRADECOST_DIAMONDS = 200;
	public final static int UPGRADE_PROFIT = 100;

	// profit constants
	public final static int PROFIT_FUEL = 200;
	public final static long PROFIT_TIME = 3600; // 60 minutes

	// Profit Timer
	protected Alert profitTimer;

	// Fuel collected by the FuelPump
	private int fuelToCollect = 0; //initial fuel to collect

	/**
	 * Set to false after the first update that has a profit timer to save, so that unconditional
	 * save happens only once.
	 */
	private boolean saveToDB = true;

	public FuelPump(Integer id, String key, int state)
	{
		super(id, key, state);
	}

	public static String getConstructionDetails()
	{
		return null;
	}

	/**
	 * Get the fuel profit of a pump at the maximum upgrade level
	 */
	public static int getMaxProfit()
	{
		// At the top level this is 8 * 100 + 200 = 1000 fuel per cycle.
		return MAX_UPGRADELEVEL * UPGRADE_PROFIT + PROFIT_FUEL;
	}

	/**
	 * Checks if an icon is currently visible that allows to collect the profit
	 */
	private boolean isProfitIconVisible()
	{
		boolean visible = false;

		try
		{
			if (icon != null && icon.isVisible() && icon.getImagePath() != null
					&& icon.getImagePath().equalsIgnoreCase("images/icon_fuel.png"))
				visible = true;
		}
		//ignore
		catch (Exception ex)
		{
		}

		return visible;
	}

	@Override
	public boolean click()
	{
		// Tapping collects only when the pump is ready and the game is not in destroy or relocate
		// mode. Otherwise, or when nothing is collected, the base click behaviour runs.
		if (getState() == STATE_ACTIVE && IsometricGame.getMode() != IsometricGame.Mode.DESTROY
				&&IsometricGame.getMode() !=IsometricGame.Mode.RELOCATE)
			if (isProfitIconVisible() && collectProfit())
				return true;
		return super.click();
	}

	/**
	 * Attempts to collect any profit that we have stored in this building
	 *
	 * @return True if any profit was collected
	 */
	public boolean collectProfit()
	{
		boolean result = false;
		// Returns true whenever fuel was waiting, even if GameState gained none. In that case
		// fuelToCollect, the timer and the icon stay as they are, so the same amount can be
		// collected later.
		if (fuelToCollect > 0 && getState() == STATE_ACTIVE)
		{
			System.out.println("FuelPump!!!!!!!!!!!!!");
			float hitNum = GameState.getHitNum();
			// The stored amount is scaled by the hit multiplier and truncated, e.g. 300 fuel at
			// 1.5 adds 450.
			long gained = GameState.addFuel((int) (fuelToCollect * hitNum));

            if (gained > 0) HUD.addResInfo("自动收获了" + fuelToCollect + "汽油", hitNum, 4);

			if (gained > 0)
			{
                ArrayList<ProfitLabel> list = new ArrayList<ProfitLabel>();
                // The label is built before fuelToCollect is reset, so it shows the amount just
                // collected.
                list.add(new ProfitLabel(Image.fromCache("images/icon_fuel.png"), this.fuelToCollect, hitNum));
				this.fuelToCollect = 0;
				// A new cycle starts only after a successful collection.
				profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);

                if (list.size() > 0)
                {
                    createLabels(list);
                    animateProfitLabels();
                }

				// hide the icon
				icon.setImagePath("images/icon_transparent.png");

				Sfx.collect();
				RewardManager.fuelCollected();

				saveToDb();
			}
			result = true;
		}
		return result;
	}

	/**
	 * Get a string key of this object, but with the given level
	 */
	public String getKeyWithLevel(int level)
	{
		return KEY;
	}

	/**
	 * Get the properties that we want to save to the database
	 */
	public HashMap<String, String> getObjectProperties()
	{
		HashMap<String, String> properties = super.getObjectProperties();
		// With no timer, or while upgrading or constructing, the stored text is "null".
		properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return properties;
	}

	/**
	 * Return the expiration timestamp in the profit timer. Returns null if there
	 * is no timer or the pump is being constructed or upgraded.
	 */
	public Long getProfitExpirationTimeStamp()
	{
		Long expiration = null;
		// While upgrading or constructing, update() clears the timer, so no expiration is
		// reported.
		if (profitTimer != null && this.getState() != STATE_UPGRADING
				&& this.getState() != STATE_BUILDING)
			expiration = profitTimer.getExpirationTimeStamp();
		return expiration;
	}

	/**
	 * Get time in seconds to generate profit
	 */
	public long getProfitTime()
	{
		return PROFIT_TIME;
	}

	/**
	 * Get the profit timer for this building
	 */
	public Alert getProfitTimer()
	{
		return this.profitTimer;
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
			// When storage is full, the storage warning replaces the time until profit.
			if(GameState.getAmountFuel()>=FuelDepot.getMaxFuel())
			{
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": "
						+ getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n\n"
						+ GameActivity.instance.getResources().getString(R.string.fuel_storage_is_full)+"!";
			}
			else
			{
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": "
						+ getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n"
						+ GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
			}

			// Cash is shown if it costs anything; otherwise diamonds. Here cash is always 0, so
			// diamonds are shown.
			if (getCurrentUpgradeLevel() < getUpgradeMaxLevel())
			{
				String cost = "";
				if (getUpgradeCostCash() > 0)
					cost = F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
				else if (getUpgradeCostDiamonds() > 0)
					cost = F.numberFormat(getUpgradeCostDiamonds(), false) + " " + GameActivity.instance.getResources().getString(R.string.diamonds);

				summary += "\n" + GameActivity.instance.getResources().getString(R.string.fueldepot_upgrade_option, getUpgradeProfit(), cost);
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
	 * Get the additional profit from the next upgrade
	 */
	public int getUpgradeProfit()
	{
		return UPGRADE_PROFIT;
	}

	/**
	 * Get the number of seconds for an upgrade
	 */
	public long getUpgradeTime()
	{
		// An upgrade takes as long as the initial construction.
		return getConstructionTime();
	}

	/**
	 * Return the fuel amount that we will collect
	 */
	public int getFuelToCollect()
	{
		return this.fuelToCollect;
	}

	/**
	 * Get the current fuel profit amount for this building, according to the upgrade level
	 */
	public int getCurrentProfit()
	{
		// E.g. level 3 gives 3 * 100 + 200 = 500 fuel per cycle.
		return getCurrentUpgradeLevel() * getUpgradeProfit() + PROFIT_FUEL;
	}

	/**
	 * Can the current profit be collected out of this pump
	 */
	public boolean isProfitCollectable()
	{
		// The timer must exist and have run out, and the depot must be below its maximum fuel.
		return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0
				&& GameState.getAmountFuel()<FuelDepot.getMaxFuel();
	}

	@Override
	public boolean mayDemolish()
	{
		return true;
	}

	/**
	 * Set a new timestamp for the profit (when the object it loaded from the DB)
	 */
	public void setProfitTimeStamp(Long timeStamp)
	{
		if (timeStamp != null)
		{
			// A null timestamp leaves the current timer untouched.
			this.profitTimer = new Alert(timeStamp);
		}
	}

	/**
	 * Set the profit timer for this building
	 */
	public void setProfitTimer(Alert profitTimer)
	{
		this.profitTimer = profitTimer;
	}

	public boolean startUpgrade()
	{
		boolean started = false;

		// Switching to STATE_UPGRADING makes the next update() drop the profit timer until the
		// upgrade ends.
		if (getState() == STATE_ACTIVE && mayUpgrade())
		{
			upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());

			// update state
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

	public String timeUntilProfit()
	{
		// With no timer, the full cycle length is shown.
		long timeLeft = PROFIT_TIME;
		if (profitTimer != null)
			timeLeft = profitTimer.getTimeLeftSeconds();

		return F.timeFormat(timeLeft);
	}

	@Override
	public void update(boolean forceUpdate)
	{
		// Unforced updates are ignored until the game has finished loading.
		if (!Game.isLoadingCompleted() && !forceUpdate)
			return;
		// if state is STATE_ACTIVE but no profit timer was set, set it
		if (getState() == STATE_ACTIVE && profitTimer == null)
		{
			// A ready pump with no timer starts a fresh cycle and persists it right away.
			profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
			saveToDb();
		}
		else if (getState() == STATE_UPGRADING || getState() == STATE_BUILDING)
			profitTimer = null;

		// Persists the timer once per instance, on the first update that has one.
		if (saveToDB)
			if (profitTimer != null)
			{
				saveToDb();
				saveToDB = false;
			}

		super.update(forceUpdate);

		// Produces only when ready, not marked for demolishing, and connected to a road where one
		// is required.
		if (getState() == STATE_ACTIVE && !isMarkedForDemolishing()
				&& (!checkForRoad() || hasRoad()))
			if (isProfitCollectable())
			{
				// The amount is fixed when the timer first expires. An upgrade finished later does
				// not change an amount already waiting.
				if (this.fuelToCollect == 0)
					this.fuelToCollect = getCurrentProfit();
				if (profitTimer == null) //restart
					profitTimer = Alert.setRelativeExpirationSeconds(PROFIT_TIME);
				//show fuel icon

				if (this.fuelToCollect > 0)
				{
					// The fuel icon is what isProfitIconVisible() checks before a tap can collect.
					icon.setImagePath("images/icon_fuel.png");
				}
				else if (profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0)
				{
					if (isProfitIconVisible())
					{
						icon.setImagePath("images/icon_transparent.png");
					}
				}
			}
			else {
				//hide the icon
				icon.setImagePath("images/icon_transparent.png");
			}
	}
}

/*
 * Models a building that periodically yields passengers. The amount per collection and the wait in
 * seconds are read from the object definition, and an Alert tracks when the next yield is due.
 * update starts or clears that timer depending on state, and once the timer has run out while the
 * terminal has room it fills peopleToCollect and shows the passengers icon. A click on that icon
 * runs collectProfit, which credits the passengers, restarts the timer and saves. The expiry time
 * is persisted through getObjectProperties and restored with setProfitTimeStamp.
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

import managers.RewardManager;

public class House extends GridObject {

	//quantity of passengers given as profit
	private int profitPeople = 0;

	//time in seconds until the profit can be collected
	private long profitTime = 0;
	protected Alert profitTimer;

	/**
	 * One-shot flag: the first update that finds a timer saves the object once and then clears
	 * this flag, so later updates save only when the timer is recreated.
	 */
	private boolean saveToDB = true;

	public House(Integer id, String key, int state) {
		super(id, key, state);

		profitPeople = F.toInt(ObjectDefinition.getProperty(key, "profitPoints"), 0);
		// A nonzero configured profitTime is taken as whole seconds; a missing or zero value
		// leaves 0.
		profitTime = F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0) != 0 ? (int) Math.ceil(F.toInt(ObjectDefinition.getProperty(key, "profitTime"), 1) / 1) : 0;
	}

	//number of people to be collected
	private int peopleToCollect = 0;

	/**
	 * Returns true if profit icon is visible
	 *
	 * @return boolean
	 */
	private boolean isProfitIconVisible() {
		// Any exception while reading the icon is swallowed and reported as not visible. Only the
		// four profit icon paths count as visible; the transparent placeholder does not.
		boolean visible = false;
		try {
			if (icon != null && icon.isVisible() && icon.getImagePath() != null) {
				if (icon.getImagePath().equalsIgnoreCase("images/icon_cash.png")
					|| icon.getImagePath().equalsIgnoreCase("images/icon_gold.png")
					|| icon.getImagePath().equalsIgnoreCase("images/icon_tourist.png")
					|| icon.getImagePath().equalsIgnoreCase("images/icon_passengers.png")) {
					visible = true;
				}
			}
		} catch (Exception e) {
		}
		return visible;
	}

	@Override
	public boolean allowUpgrades() {
		return false;
	}

	/**
	 * Handle click on the object / icon
	 */
	@Override
	public boolean click() {
		// Profit is taken only on a normal click of an active house; in destroy or relocate mode
		// the click always goes to the base handling.
		if (getState() == STATE_ACTIVE && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
			if (isProfitIconVisible() && collectProfit()) {
				return true;
			}
			return super.click();
		}
		return super.click();
	}

	public boolean collectProfit() {
		boolean collected = false;
		// Only an active building with a pending amount can be collected.
		if (peopleToCollect > 0 && getState() == STATE_ACTIVE) {

			// The collected amount is scaled by the hit multiplier and truncated to int, e.g. 10
			// people with a multiplier of 1.5 add 15 passengers, while the label and HUD message
			// still show the unscaled 10.
			float hitNum = GameState.getHitNum();
			//add the passengers
			long passengersAdded = GameState.addPassengers((int) (peopleToCollect * hitNum));


			//show hud message for the collected residents
			if (passengersAdded > 0) HUD.addResInfo(
				"自动收获了" + peopleToCollect + "居民",
				hitNum, 3);

			// When addPassengers reports nothing added, the pending amount and timer stay as they
			// are, yet the method still returns true, so click does not fall through to the base
			// handling.
			if (passengersAdded > 0) {
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				labels.add(new ProfitLabel(Image.fromCache("images/icon_passengers.png"), peopleToCollect, hitNum));

				//update client stats
				peopleToCollect = 0;
				// The timer restarts after the pending amount is zeroed, so update waits the full
				// profitTime again before refilling.
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);

				if (labels.size() > 0) {
					createLabels(labels);
					animateProfitLabels();
				}
				icon.setImagePath("images/icon_transparent.png");

				Sfx.collect();
				RewardManager.passengersCollected();
				saveToDb();
			}
			collected = true;
		}

		return collected;
	}

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = super.getObjectProperties();
		properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return properties;
	}

	public int getPeopleToCollect() {
		return peopleToCollect;
	}

	/**
	 * Returns null while building or upgrading, and also before any timer exists.
	 */
	public Long getProfitExpirationTimeStamp() {
		// Construction and upgrading have no profit deadline.
		if (profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING) {
			return profitTimer.getExpirationTimeStamp();
		}
		return null;
	}

	@Override
	public long getProfitTime() {
		return profitTime;
	}

	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public String getSummary() {
		// The checks run in priority order: construction, upgrade, demolition, missing road, then
		// profit. A house matching none of them, such as one with zero profitPeople, gets an empty
		// summary.
		if (getState() == STATE_BUILDING) {
			return GameActivity.instance.getResources().getString(R.string.construction_time_left,
				F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if (getState() == STATE_UPGRADING) {
			return GameActivity.instance.getResources().getString(R.string.upgrading_to_level,
				getCurrentUpgradeLevel() + 1) + "\n\n" +
				GameActivity.instance.getResources().getString(R.string.upgrade_time_left,
					F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (getState() == STATE_DEMOLISHING) {
			return GameActivity.instance.getResources().getString(R.string.destroy_time_left,
				F.timeFormat(getDemolishTimeLeftSeconds()));
		} else if (checkForRoad() && !hasRoad()) {
			return GameActivity.instance.getResources().getString(R.string.building_needs_road);
		} else if (profitPeople > 0) {
			// When the terminal is full, a full-terminal note replaces the time left, matching
			// isProfitCollectable, which refuses profit at capacity.
			if (GameState.getPassengers() >= Terminal.getMaxPassengers()) {
				return GameActivity.instance.getResources().getString(R.string.profit) + ": "
					+ F.numberFormat(profitPeople, false) + " "
					+ GameActivity.instance.getResources().getString(R.string.passengers) + "\n\n"
					+ GameActivity.instance.getResources().getString(R.string.terminal_is_full)
					+ "!";
			} else {
				return GameActivity.instance.getResources().getString(R.string.profit) + ": "
					+ F.numberFormat(profitPeople, false) + " "
					+ GameActivity.instance.getResources().getString(R.string.passengers) + "\n"
					+ GameActivity.instance.getResources().getString(R.string.time_until_profit,
					timeUntilProfit());
			}
		}
		return "";
	}

	/**
	 * True only when a timer exists, has run out, and passengers are below the terminal maximum; a
	 * null timer never counts as collectable.
	 */
	public boolean isProfitCollectable() {
		if (profitTimer != null
			&& profitTimer.getTimeLeftSeconds() <= 0
			&& GameState.getPassengers() < Terminal.getMaxPassengers()) {
			return true;
		}

		return false;
	}

	@Override
	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
	}

	/**
	 * A null stamp keeps the current timer, so an object saved without a deadline gets one from
	 * update once it is active.
	 */
	public void setProfitTimeStamp(Long timeStamp) {
		if (timeStamp != null) {
			this.profitTimer = new Alert(timeStamp);
		}
	}

	@Override
	public void setProfitTimer(Alert profitTimer) {
		this.profitTimer = profitTimer;
	}

	public String timeUntilProfit() {
		// Before any timer exists, the full profitTime is shown.
		return F.timeFormat(profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
	}

	@Override
	public void update(boolean forceUpdate) {
		// Until the game has loaded, only forced updates run.
		if (!Game.isLoadingCompleted() && !forceUpdate) {
			return;
		}

		// Timer handling comes before super.update. An active house without a timer starts one and
		// is saved, while building or upgrading drops the timer so no profit accrues in those
		// states.
		if (getState() == STATE_ACTIVE && profitTimer == null) {
			profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
			saveToDb();
		} else if (getState() == STATE_UPGRADING || getState() == STATE_BUILDING) {
			profitTimer = null;
		}
		if (saveToDB && profitTimer != null) {
			saveToDb();
			saveToDB = false;
		}

		super.update(forceUpdate);

		if (getState() == STATE_ACTIVE && !isMarkedForDemolishing()) {
			// A house that needs a road but lacks one stops here and leaves its icon untouched.
			if (checkForRoad() && !hasRoad()) {
				return;
			}

			// peopleToCollect is refilled only from zero, so uncollected profit never stacks
			// across timer expiries.
			if (isProfitCollectable()) {
				//check timer
				if (peopleToCollect == 0) {
					//update client items
					this.peopleToCollect = profitPeople;
				}

				if (profitTimer == null) {
					profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				}

				// Right after the refill, a zero here means profitPeople is 0, and a visible
				// profit icon is then blanked.
				if (peopleToCollect > 0) {
					icon.setImagePath("images/icon_passengers.png");
				} else if (profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) {
					if (isProfitIconVisible()) {
						icon.setImagePath("images/icon_transparent.png");
					}
				}
			} else {
				// While the timer runs or the terminal is full, the icon is blanked. Any pending
				// amount stays stored, but click cannot collect it until the icon shows again.
				icon.setImagePath("images/icon_transparent.png");
			}
		}
	}

}//class

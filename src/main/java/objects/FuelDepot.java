/*
 * A fuel-producing building with a repeating profit timer. update() starts the timer once the
 * building is active; when the timer ends and global fuel is below capacity, it fixes the pending
 * fuel and shows a fuel icon. A click on an active depot with that icon calls collectProfit(),
 * which adds the fuel scaled by the hit multiplier, restarts the timer and saves. The static
 * TOTAL_STORAGE caches capacity from depots and silos; setState() zeroes it on each real state
 * change so getMaxFuel() recomputes it. Profit rises by 5 per upgrade level, and construction
 * time, upgrade cost and upgrade time follow step tables.
 */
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

public class FuelDepot extends GridObject {

	public static final String KEY = "fueldepot";

	public static String getConstructionDetails() {
		return null;
	}

	public static int getAmountBuilt(){
		return GameState.countFacilities(KEY);
	}

	public static final int STORAGE = 200;
	/**
	 * Cached depot and silo capacity shared by all depots; 0 or less means it must be recomputed.
	 */
	public static int TOTAL_STORAGE = 0;

	protected Alert profitTimer;
	/**
	 * Profit period in seconds, and base fuel per cycle before upgrades.
	 */
	private long profitTime = 60;
	private int profitFuel = 20;
	/**
	 * Fuel waiting to be collected; 0 means nothing is pending.
	 */
	private int fuelToCollect = 0;
	
	public FuelDepot(Integer id, String key, int state) {
		super(id, key, state);
	}

	/**
	 * For example, 2 active depots and one active silo holding 300 cache 2*200 + 300 = 700. At
	 * level 10 with getMaxResCount() of 0, the result is 700 + 500 = 1200. The level and resource
	 * bonus is added on every call and never cached, so level changes apply without a reset.
	 */
	public static int getMaxFuel(){
		if(TOTAL_STORAGE <= 0){
			TOTAL_STORAGE = (GameState.countActiveOrUpgradingFacilities(KEY) * STORAGE);
			for(StaticUnit unit : GameState.getUnits()){
				if(unit instanceof FuelSilo){
					// Silos count only while active or upgrading.
					if(unit.getState() == STATE_ACTIVE || unit.getState() == STATE_UPGRADING){
						TOTAL_STORAGE = TOTAL_STORAGE + ((FuelSilo)unit).getStorage();
					}
				}
			}
			return TOTAL_STORAGE + (50 * GameState.getLevel() + GameState.getMaxResCount());
		} else {
			return TOTAL_STORAGE + (50 * GameState.getLevel() + GameState.getMaxResCount());
		}
	}

	/**
	 * The icon's image path serves as the pending-fuel marker. Any exception while reading it
	 * counts as not visible.
	 */
	private boolean isProfitIconVisible() {
		boolean visible = false;
		try {
			if (icon != null && icon.isVisible() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_fuel.png")) {
				visible = true;
			}
		} catch (Exception e) {

		}
		return visible;
	}

	public static void recalculateTotalFuelStorage(){
		TOTAL_STORAGE = 0;
	}

	/* (non-Javadoc)
	 * @see objects.GridObject#click()
	 */
	@Override
	public boolean click() {
		
		if (getState() == STATE_ACTIVE && IsometricGame.getMode() != IsometricGame.Mode.DESTROY && IsometricGame.getMode() != IsometricGame.Mode.RELOCATE) {
			// When active, outside destroy or relocate mode, collecting fuel takes priority over
			// the normal click.
			if (isProfitIconVisible() && collectProfit()) {
				return true;
			}
			if (super.click()) {
				return true;
			}

		} else {
			return super.click();
		}

		return false;
	}

	public boolean collectProfit() {

		if (fuelToCollect > 0 && getState() == STATE_ACTIVE) {
			// The fuel added is fuelToCollect times hit, truncated to int; 25 with hit 1.5 adds
			// 37. The message and the label get the unscaled amount together with hit.
			float hit = GameState.getHitNum();
			long fuelAdded = GameState.addFuel((int) (fuelToCollect * hit));
			if (fuelAdded > 0) HUD.addResInfo("自动收获了"+fuelToCollect+"汽油", hit, 4);

			System.out.println("FuelPump!!!!!!!!!!!!!");
			// When no fuel is added, the pending amount and the timer are left as they are, yet
			// true is still returned, so the click counts as handled.
			if(fuelAdded > 0){
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				labels.add(new ProfitLabel(Image.fromCache("images/icon_fuel.png"), fuelToCollect, hit));	

				fuelToCollect = 0;
				// The next cycle starts only after a successful collection.
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				if(labels.size() > 0){
					createLabels(labels);
					animateProfitLabels();
				}
				icon.setImagePath("images/icon_transparent.png");

				Sfx.collect();
				RewardManager.fuelCollected();
				saveToDb();
			}
			return true;
		}
		return false;
	}

	@Override
	public long getConstructionTime() {
		//In seconds
		if(getAmountBuilt() == 0){
			return 60;
		}else if(getAmountBuilt() == 1){
			return 600;
		}else if(getAmountBuilt() == 2){
			return 1800;
		}else{
			return getAmountBuilt() * 60 * 60;
		}
	}

	public int getCurrentProfit(){
		// For example, upgrade level 3 yields 20 + 3*5 = 35 fuel per cycle.
		return profitFuel + (getCurrentUpgradeLevel() * getUpgradeProfit());
	}

	/* (non-Javadoc)
	 * @see objects.GridObject#getObjectProperties()
	 */
	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = super.getObjectProperties();
		// A null timestamp is stored as the string "null".
		properties.put("profitTimeStamp", "" + getProfitExpirationTimeStamp());
		return properties;
	}

	public Long getProfitExpirationTimeStamp(){
		// No timestamp while building or upgrading, because update() clears the timer in those states.
		return(profitTimer != null && getState() != STATE_UPGRADING && getState() != STATE_BUILDING ? profitTimer.getExpirationTimeStamp() : null);
	}

	/* (non-Javadoc)
	 * @see objects.GridObject#getProfitTime()
	 */
	@Override
	public long getProfitTime() {
		return profitTime;
	}

	/* (non-Javadoc)
	 * @see objects.GridObject#getProfitTimer()
	 */
	@Override
	public Alert getProfitTimer() {
		return profitTimer;
	}

	@Override
	public String getSummary() {
		String summary;
		if(getState() == STATE_BUILDING){
			summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
		}else if(getState() == STATE_UPGRADING){
			summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, (getCurrentUpgradeLevel() + 1)) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
		}else if(getState() == STATE_DEMOLISHING){
			summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
		}else if(checkForRoad() && !hasRoad()){
			summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
		}else{
			// When storage is full, the countdown is replaced by a storage-full notice.
			if(GameState.getAmountFuel() >= getMaxFuel()){
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n\n" + GameActivity.instance.getResources().getString(R.string.fuel_storage_is_full) + "!";
			}else{
				summary = GameActivity.instance.getResources().getString(R.string.profit) + ": " + getCurrentProfit() + " " + GameActivity.instance.getResources().getString(R.string.fuel) + "\n" + GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
			}
			if(getCurrentUpgradeLevel() < getUpgradeMaxLevel()){
				summary += "\n" + GameActivity.instance.getResources().getString(R.string.fueldepot_upgrade_option, getUpgradeProfit(), F.numberFormat(getUpgradeCostCash(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash)) + "\n";
			}
			summary += "\n" + GameActivity.instance.getResources().getString(R.string.fuel_storage) + ": " + STORAGE + "\n" + GameActivity.instance.getResources().getString(R.string.total_fuel_storage) + ": " + getMaxFuel() + "\n";
		}

		return summary;
	}

	@Override
	public long getUpgradeCostCash() {
		//No more upgrades
		if(getCurrentUpgradeLevel() >= getUpgradeMaxLevel()){
			return 0;

		}else if(getCurrentUpgradeLevel() == 0){
			return 25000;
		}else if(getCurrentUpgradeLevel() == 1){
			return 50000;
		}else if(getCurrentUpgradeLevel() == 2){
			return 75000;
		}else if(getCurrentUpgradeLevel() == 3){
			return 100000;
		}else{
			// Levels 4 and up cost (level - 1) * 50000, capped at 500000: level 4 costs 150000,
			// and level 11 onward costs 500000.
			return Math.min((getCurrentUpgradeLevel() - 1) * 50000, 500000);
		}
	}

	@Override
	public int getUpgradeMaxLevel() {
		return 56;
	}

	public int getUpgradeProfit(){
		return 5;
	}

	/* (non-Javadoc)
	 * @see objects.GridObject#getUpgradeTime()
	 */
	@Override
	public long getUpgradeTime() {



		//From 0 the min is 10 minutes. Very fast in the beginning.
		if(getCurrentUpgradeLevel() >= getUpgradeMaxLevel()){
			return 0;
		}else{
			//To a max of 1 hour
			return Math.min(60 * 60, (getCurrentUpgradeLevel() + 1) * (10 * 60));
		}
	}

	public int getFuelToCollect(){
		return fuelToCollect;
	}

	public boolean isProfitCollectable() {
		// Needs an expired timer and fuel below capacity, so a depot without a timer is never
		// collectable.
		return(profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0 && GameState.getAmountFuel() < getMaxFuel());
	}
	
	@Override
	public boolean mayDemolish() {
		return true;
	}

	public void setProfitTimeStamp(Long timeStamp){
		if(timeStamp != null){
			// A null timestamp leaves the current timer unchanged.
			profitTimer = new Alert(timeStamp);
		}
	}

	@Override
	public void setProfitTimer(Alert profitTimer) {
		this.profitTimer = profitTimer;
	}

	@Override
	public void setState(int state) {
		int oldState = getState();
		super.setState(state);
		// The storage cache is reset only on a real state change, because active and upgrading
		// depots contribute capacity.
		if(oldState != getState()){
			recalculateTotalFuelStorage();
		}
	}

	public String timeUntilProfit() {
		// Without a timer, the full profit period is shown.
		long timeLeftSeconds = (profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds());
		return F.timeFormat(timeLeftSeconds);
	}

	/**
	 * Ensures that the first update with a timer saves once, even when no new timer was created in
	 * it.
	 */
	private boolean saveToDB = true;

	/* (non-Javadoc)
	 * @see objects.GridObject#update(boolean)
	 */
	@Override
	public void update(boolean forceUpdate) {
		if(Game.isLoadingCompleted() || forceUpdate){
			// A timer exists only while the depot is active. Building or upgrading drops it, which
			// also stops collection until update() starts a new timer.
			if(getState() == STATE_ACTIVE && profitTimer == null){
				profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
				saveToDb();
			}else if(getState() == STATE_UPGRADING || getState() == STATE_BUILDING){
				profitTimer = null;
			}

			if(saveToDB && profitTimer != null){
				saveToDb();
				saveToDB = false;
			}
			super.update(forceUpdate);
			if(getState() == STATE_ACTIVE){		
				// A depot marked for demolition, or one that needs a missing road, returns early
				// and leaves its icon unchanged.
				if(isMarkedForDemolishing())
					return;
				if(checkForRoad() && !hasRoad())
					return;
				if(isProfitCollectable()){

					// The pending amount is set only while it is 0, so repeated updates do not add
					// up, and it stays fixed until collected even if the upgrade level changes.
					if(fuelToCollect==0){
						fuelToCollect = getCurrentProfit();
					}

					if(profitTimer == null){
						profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
					}
					if(fuelToCollect > 0){
						icon.setImagePath("images/icon_fuel.png");
					}else if((profitTimer == null || profitTimer.getTimeLeftSeconds() >= 0) && isProfitIconVisible()){
					icon.setImagePath("images/icon_transparent.png");
					}
				}else{
					// This also runs when storage is full, hiding the icon while fuelToCollect is
					// kept, so a click cannot collect until storage frees up.
					icon.setImagePath("images/icon_transparent.png");
				}
			}
		}
	}

}

/*
 * Models a passenger destination. Its static data (passenger count, unlock level and country) is
 * read lazily from ObjectDefinition. Its progress (the completed-flight counter and medal flags)
 * is kept in game-state properties named by the destination key plus a suffix. completed() raises
 * the "_completed" counter and awards bronze, silver and gold medals at 5, 15 and 30 flights,
 * while checkMedals() rewrites every medal flag and the global medal totals from those counters.
 * getListOfNames() builds and caches a sorted key list filtered by Game.ASIA_VARIANT, and rebuilds
 * it when the cached list does not match the current variant.
 */
package objects;

import android.graphics.Bitmap;

import common.F;

import definitions.DestinationReward;
import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;
import managers.RewardManager;

import vehicles.Airplane;

public class DestinationForPassengers extends Destination{

	/**
	 * Sorted destination keys shared by all instances; null or empty means getListOfNames() must
	 * rebuild it.
	 */
	private static ArrayList<String> list;
	public static final int BRONZE_MEDAL_FLIGHTS = 5;
	public static final int BRONZE_MEDAL_REWARD_XP = 200;
	public static final int SILVER_MEDAL_FLIGHTS = 15;
	public static final int SILVER_MEDAL_REWARD_XP = 500;
	public static final int GOLD_MEDAL_FLIGHTS = 30;
	public static final int GOLD_MEDAL_REWARD_XP = 1000;

	private String country;
	/**
	 * Lazily filled caches for this instance; null means the value has not been read yet.
	 */
	private Integer passengers;
	private Integer unlockLevel;
	private Integer bronzeMedals;
	private Integer silverMedals;
	private Integer goldMedals;

	public DestinationForPassengers(String key) {
		super(key);
	}

	/**
	 * Flags are rewritten from the counters in both directions, so a flag drops to 0 when its
	 * count is below the threshold. For example, 16 completed flights set bronze and silver to 1
	 * and gold to 0. The three totals count destinations, not flights.
	 */
	public static void checkMedals(){
		int bronzeMedalCount = 0;
		int silverMedalCount = 0;
		int goldMedalCount = 0;
		for(String key : getListOfNames()){
			DestinationForPassengers d = new DestinationForPassengers(key);
			int amount = d.getAmountCompleted();
			if(amount >= BRONZE_MEDAL_FLIGHTS){
				GameActivity.dcm.setGameStateProperty(key + "_bronze", 1);
				bronzeMedalCount++;
			}else{
				GameActivity.dcm.setGameStateProperty(key + "_bronze", 0);
			}
			if(amount >= SILVER_MEDAL_FLIGHTS){
				GameActivity.dcm.setGameStateProperty(key + "_silver", 1);
				silverMedalCount++;
			}else{
				GameActivity.dcm.setGameStateProperty(key + "_silver", 0);
			}
			if(amount >= GOLD_MEDAL_FLIGHTS){
				GameActivity.dcm.setGameStateProperty(key + "_gold", 1);
				goldMedalCount++;
			}else{
				GameActivity.dcm.setGameStateProperty(key + "_gold", 0);
			}
		}

		GameActivity.dcm.setGameStateProperty("bronzeMedals", bronzeMedalCount);
		GameActivity.dcm.setGameStateProperty("silverMedals", silverMedalCount);
		GameActivity.dcm.setGameStateProperty("goldMedals", goldMedalCount);
	}

	public static ArrayList<String> getListOfNames(){
		if(list == null || list.size() == 0){
			// Orders by unlockLevel ascending, then by flightTimeSeconds ascending, with missing
			// values read as 0. For example, two level-3 destinations with 600 s and 900 s sort in
			// that order, after any level-2 destination.
			Comparator<String> c = new Comparator<String>() {
				public int compare(String s1, String s2) {
					int u1 = F.toInt(ObjectDefinition.getProperty(s1, "unlockLevel"), 0);
					int u2 = F.toInt(ObjectDefinition.getProperty(s2, "unlockLevel"), 0);
					int f1 = F.toInt(ObjectDefinition.getProperty(s1, "flightTimeSeconds"), 0);
					int f2 = F.toInt(ObjectDefinition.getProperty(s2, "flightTimeSeconds"), 0);
					return ((u1 > u2) ? 1 : ((u1 < u2) ? -1 : ((f1 > f2) ? 1 : ((f1 < f2) ?  -1 : 0))));
				}
			};
			// Every definition with a flightTimeSeconds property is a destination. Keys starting
			// with "asia_" are kept only in the Asia variant and dropped in the other one.
			ArrayList<String> list = ObjectDefinition.getKeysWithPropertyName("flightTimeSeconds");
			ArrayList<String> toRemove = new ArrayList<String>();
			for(String destination : list){
				if(Game.ASIA_VARIANT){
					if(!destination.startsWith("asia_")){
						toRemove.add(destination);
					}
				}
				if(!Game.ASIA_VARIANT){
					if(destination.startsWith("asia_")){
						toRemove.add(destination);
					}
				}
			}
			// Removal happens after the loop, because removing from an ArrayList inside a for-each
			// loop throws ConcurrentModificationException.
			list.removeAll(toRemove);
			Collections.sort(list, c);
			
			DestinationForPassengers.list = new ArrayList<String>();
			DestinationForPassengers.list.addAll(list);
			list.clear();
		}
		// Catches a cached list that was built under the other variant. If any key fails the
		// variant check, the cache is discarded and rebuilt by the recursive call.
		boolean isListCorrect = true;
		for(String destination : DestinationForPassengers.list){
			if(Game.ASIA_VARIANT){
				if(!destination.startsWith("asia_")){
					isListCorrect = false;
				}
			}
			if(!Game.ASIA_VARIANT){
				if(destination.startsWith("asia_")){
					isListCorrect = false;
				}
			}
		}
		if(!isListCorrect){
			F.debug("!isListCorrect");
			DestinationForPassengers.list.clear();
			DestinationForPassengers.list = null;
			return getListOfNames();
		}
		
		
		return DestinationForPassengers.list;
	}

	@Override
	public boolean airplaneIsBigEnough(String airplaneKey) {
		// A missing "passengers" property reads as 0, so such an airplane only fits a destination
		// that needs 0 passengers.
		return (F.toInt(ObjectDefinition.getProperty(airplaneKey, "passengers"), 0) >= getPassengers());
	}

	@Override
	public boolean airplaneIsBigEnough(Airplane a) {
		return (a.getPassengersCapacity() >= getPassengers());
	}

	@Override
	public void completed() {
		int amount = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_completed"), 0);
		amount++;
		GameActivity.dcm.setGameStateProperty(getKey() + "_completed", amount);

		// Because of &&, hasBronzeMedal() runs before the increment, so the Integer cache is
		// already loaded and unboxing never meets null. The increment marks the medal as owned in
		// memory, so this instance awards each medal at most once.
		if(amount >= BRONZE_MEDAL_FLIGHTS && !hasBronzeMedal()){
			RewardManager.addBronzeMedal(this);
			bronzeMedals++;
		}
		if(amount >= SILVER_MEDAL_FLIGHTS && !hasSilverMedal()){
			RewardManager.addSilverMedal(this);
			silverMedals++;
		}
		if(amount >= GOLD_MEDAL_FLIGHTS && !hasGoldMedal()){
			RewardManager.addGoldMedal(this);
			goldMedals++;
		}
		
		// Receives the new counter value after any medals have been handled.
		DestinationReward.update(this, amount);

	}

	public boolean enoughPassengersAvailable(){
		return GameState.getPassengers() >= getPassengers();
	}

	public int getAmountCompleted(){
		return F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_completed"), 0);
	}

	public Bitmap getBitmap() {
		return ResourceManager.getBitmapUnscaled(getBitmapLocation());
	}

	public String getBitmapLocation() {
		// In the Asia variant every "asia_" substring is removed, so a key "asia_abc" resolves to
		// "images/destinations/abc.png" and shares the image with the plain key.
		String loc = "images/destinations/" + getKey() + ".png";
		if(Game.ASIA_VARIANT){
			loc = loc.replace("asia_", "");
		}
		return loc;
	}

	public String getCountry() {
		if(country == null){
			country = ObjectDefinition.getProperty(getKey(), "country");
		}
		return country;
	}
	
	/**
	 * Returns at least 1 while any medal is still missing, and 0 only once gold is held. For
	 * example, 12 flights with bronze held give 15 - 12 = 3. If a counter already passes a
	 * threshold whose flag is unset, Math.max keeps the result at 1.
	 */
	public int getFlightsNeededForNextMedal(){
		int amount = getAmountCompleted();
		if(!hasBronzeMedal()){
			return Math.max(1, BRONZE_MEDAL_FLIGHTS - amount);
		}else if(!hasSilverMedal()){
			return Math.max(1, SILVER_MEDAL_FLIGHTS - amount);
		}else if(!hasGoldMedal()){
			return Math.max(1, GOLD_MEDAL_FLIGHTS - amount);
		}else{
			return 0;
		}
	}

	public int getPassengers() {
		if(passengers == null){
			passengers = F.toInt(ObjectDefinition.getProperty(getKey(), "passengers"), 0);
		}
		return passengers;
	}
	
	public Bitmap getSmallBitmap() {
		return ResourceManager.getBitmapUnscaled(getSmallBitmapLocation());
	}

	public String getSmallBitmapLocation() {
		String loc = "images/destinations/small/" + getKey() + ".png";
		if(Game.ASIA_VARIANT){
			loc = loc.replace("asia_", "");
		}
		return loc;
	}

	public int getUnlockLevel() {
		if(unlockLevel == null){
			unlockLevel = F.toInt(ObjectDefinition.getProperty(getKey(), "unlockLevel"), 0);
		}
		return unlockLevel;
	}

	/**
	 * The flag is read from game state once per instance and then served from memory, where
	 * completed() may raise it.
	 */
	public boolean hasBronzeMedal() {
		if(bronzeMedals == null){
			bronzeMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_bronze"), 0);
		}
		if(bronzeMedals > 0){
			return true;
		}else{
			return false;
		}
	}

	public boolean hasGoldMedal() {
		if(goldMedals == null){
			goldMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_gold"), 0);
		}
		if(goldMedals > 0){
			return true;
		}else{
			return false;
		}
	}

	public boolean hasSilverMedal() {
		if(silverMedals == null){
			silverMedals = F.toInt(GameActivity.dcm.getGameStateProperty(getKey() + "_silver"), 0);
		}
		if(silverMedals > 0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Indicates if the destination has been unlocked already.
	 */
	public boolean isUnlocked(){
		// Negative unlock levels mark VIP destinations: -1 and -2 need VIP state 2 or more, and -3
		// needs 1 or more. Any other value is compared with the player level, so an unlisted
		// negative such as -4 unlocks at any level of -4 or more.
		boolean isUnlocked = true;
		if(getUnlockLevel() == -1){
			if(GameState.getVipState() < 2){
				isUnlocked = false;
			}
		}else if(getUnlockLevel() == -2){
			if(GameState.getVipState() < 2){
				isUnlocked = false;
			}
		}else if(getUnlockLevel() == -3){
			if(GameState.getVipState() < 1){
				isUnlocked = false;
			}
		}else if(GameState.getLevel() < getUnlockLevel()){
			isUnlocked = false;
		}
		
		return isUnlocked;
	}

	public long passengersNeeded() {
		// Shortfall that is never negative. For example, a destination needing 120 passengers with
		// 80 available gives 40.
		return(getPassengers() > GameState.getPassengers() ? (getPassengers() - GameState.getPassengers()) : 0);
	}

}

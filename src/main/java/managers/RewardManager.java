/*
 * Turns game events into reward progress, keeping all of its state in the game-state properties
 * held by GameActivity.dcm. Most event methods add one to named counters through RewardDefinition
 * and TutorialReward, while the upgrade methods set an absolute level instead. Each of the three
 * medal methods first stores a per-destination flag so a medal tier counts once per destination.
 * It then raises a running total for that tier and queues a MedalReward. Finally it queues a
 * BuildingReward for each unbuilt landmark whose requirement for that tier equals the new total.
 */
package managers;

import common.F;

import definitions.RewardDefinition;
import definitions.TutorialReward;
import definitions.VideoAdReward;

import engine.GameActivity;

import game.GameState;

import gui.BuildingReward;
import gui.MedalReward;

import objects.DestinationForPassengers;
import objects.GridObject;

public class RewardManager {
	
	public static void addBronzeMedal(DestinationForPassengers dest) {
		// The flag key joins the destination key with the tier, so key "X" gives "X_bronze"; a
		// value that F.toInt reads as 0, with 0 as its fallback, means the medal has not been
		// awarded yet.
		String medalKey = dest.getKey()+"_bronze";
		int awarded = F.toInt(GameActivity.dcm.getGameStateProperty(medalKey),0);
		
		if(awarded==0) {
			// Setting the flag before counting turns a repeat call for the same destination into a
			// no-op, so the total counts distinct destinations.
			GameActivity.dcm.setGameStateProperty(medalKey,1);
			int progress = F.toInt(GameActivity.dcm.getGameStateProperty("bronzeMedals"),0) + 1;
			GameActivity.dcm.setGameStateProperty("bronzeMedals",progress);
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.BRONZE,dest));	
			
			// Landmarks already built are skipped, and a requirement of 0 or less means bronze
			// medals never unlock that landmark. The match is exact equality, so a landmark
			// unlocks only on the call that reaches its requirement: with a requirement of 3, the
			// third distinct bronze medal queues it and the fourth does not.
			for(int i=0;i<GridObject.LANDMARK.length;i++) {
	    		if(GameState.countFacilities(GridObject.LANDMARK[i])==0) {
	    			int required = ObjectManager.bronzeMedalsNeededToBuild(GridObject.LANDMARK[i]);
		    		if(required>0) {
		    			if(required==progress) {
		    				BuildingReward.add(GridObject.LANDMARK[i]);
		    			}
		    		}
	    		}
	    	}		
		}
	}
	
	public static void addGoldMedal(DestinationForPassengers dest) {
		String medalKey = dest.getKey()+"_gold";
		int awarded = F.toInt(GameActivity.dcm.getGameStateProperty(medalKey),0);
		
		if(awarded==0) {
			GameActivity.dcm.setGameStateProperty(medalKey,1);
			int progress = F.toInt(GameActivity.dcm.getGameStateProperty("goldMedals"),0) + 1;
			GameActivity.dcm.setGameStateProperty("goldMedals", progress);
			
			// Reads back the total just stored, which gives the same number as progress; the loop
			// below compares against this value.
			int goldMedals = F.toInt(GameActivity.dcm.getGameStateProperty("goldMedals"),0);
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.GOLD,dest));
	    	
			// Uses the same unlock rule as bronze, but with gold requirements and the gold total.
			for(int i=0;i<GridObject.LANDMARK.length;i++) {
	    		if(GameState.countFacilities(GridObject.LANDMARK[i])==0) {
	    			int required = ObjectManager.goldMedalsNeededToBuild(GridObject.LANDMARK[i]);
		    		if(required>0) {
		    			if(required==goldMedals) {
		    				BuildingReward.add(GridObject.LANDMARK[i]);
		    			}
		    		}
	    		}
	    	}
		}
	}
	
	public static void addSilverMedal(DestinationForPassengers dest) {
		String medalKey = dest.getKey()+"_silver";
		int awarded = F.toInt(GameActivity.dcm.getGameStateProperty(medalKey),0);
		
		if(awarded==0) {
			GameActivity.dcm.setGameStateProperty(medalKey,1);
			int progress = F.toInt(GameActivity.dcm.getGameStateProperty("silverMedals"),0) + 1;
			GameActivity.dcm.setGameStateProperty("silverMedals", progress);
			MedalReward.add(new MedalReward.Medal(MedalReward.Medal.Type.SILVER,dest));	
			
			// Uses the same unlock rule as bronze, but with silver requirements and the silver
			// total.
			for(int i=0;i<GridObject.LANDMARK.length;i++) {
	    		if(GameState.countFacilities(GridObject.LANDMARK[i])==0) {
	    			int required = ObjectManager.silverMedalsNeededToBuild(GridObject.LANDMARK[i]);
		    		if(required>0) {
		    			if(required==progress) {
		    				BuildingReward.add(GridObject.LANDMARK[i]);
		    			}
		    		}
	    		}
	    	}
		}		
	}

	public static void airplaneBought() {
	}

	public static void airplaneReceivedFromFacebookFriend() {
		RewardDefinition.plusOne("RECEIVE_PLANE_FROM_FRIEND");
	}

	public static void airplaneSentToFacebookFriend() {
		RewardDefinition.plusOne("SEND_PLANE_TO_FRIEND");
	}

	public static void cashAdded() {
	}

	public static void cashCollected() {
		RewardDefinition.plusOne("CASH_COLLECTED");
		TutorialReward.plusOne("TUTORIAL_COLLECT_CASH");
	}

	public static void diamondsAdded() {
	}

	public static void fuelCollected() {
		RewardDefinition.plusOne("FUEL_COLLECTED");
		TutorialReward.plusOne("TUTORIAL_COLLECT_FUEL");
	}

	public static void guestAirplaneReceived() {
		RewardDefinition.plusOne("GUESTFLIGHTS");
		TutorialReward.plusOne("TUTORIAL_RECEIVE_FLIGHT");
	}

	public static void minutePlayed() {
		RewardDefinition.plusOne("MINUTES_PLAYED");
	}

	/**
	 * Landmarks are ignored here, since medals unlock them. Otherwise the first matching category
	 * wins, so an accommodation is never also counted as an attraction or a house. Runways, fuel
	 * depots and planes are matched by key prefix and only advance tutorial steps, not general
	 * counters.
	 */
	public static void objectBuilt(GridObject object) {

		if(!ObjectManager.isLandmark(object.getKey())) {
			if(ObjectManager.isAccomodation(object.getKey())) {
				RewardDefinition.plusOne("ACCOMODATIONS_BUILT");
				TutorialReward.plusOne("TUTORIAL_BUILD_ACCOMODATION");
			} else if(ObjectManager.isAttraction(object.getKey())) {
				RewardDefinition.plusOne("ATTRACTIONS_BUILT");
				TutorialReward.plusOne("TUTORIAL_BUILD_ATTRACTION");
			} else if(ObjectManager.isHouse(object.getKey())) {
				RewardDefinition.plusOne("HOUSES_BUILT");
				TutorialReward.plusOne("TUTORIAL_BUILD_HOUSE");
			} else if(object.getKey().startsWith("runway")) {
				TutorialReward.plusOne("TUTORIAL_BUILD_RUNWAY");
			} else if(object.getKey().startsWith("fueldepot")) {
				TutorialReward.plusOne("TUTORIAL_BUILD_FUEL_DEPOT");
			} else if(object.getKey().startsWith("plane")) {
				TutorialReward.plusOne("TUTORIAL_BUY_PLANE");			
			}
		}
	}

	public static void objectRelocated() {
		// Unlike the other tutorial steps, this one is looked up first and skipped when no such
		// reward exists.
		RewardDefinition r  = TutorialReward.get("TUTORIAL_RELOCATE");
		if(r!=null) r.plusOne();
	}

	public static void ownAirplaneSent() {
	}

	public static void ownCargoAirplaneReceived() {
		RewardDefinition.plusOne("CARGO_FLIGHTS");
	}

	public static void ownPassengerAirplaneReceived() {
		RewardDefinition.plusOne("FLIGHTS");
	}

	public static void passengersCollected() {
		RewardDefinition.plusOne("PASSENGERS_COLLECTED");
		TutorialReward.plusOne("TUTORIAL_COLLECT_PASSENGERS");
	}

	/**
	 * Adds one tutorial step per call, whatever numTiles is.
	 */
	public static void roadsBuilt(int numTiles) {
		TutorialReward.plusOne("TUTORIAL_BUILD_ROAD");
	}

	public static void setTerminalUpgradeLevel(int level) {
		// Sets an absolute value rather than adding one, so repeated calls with the same level
		// leave progress unchanged.
		RewardDefinition.setCurrentValue("TERIMINAL_UPGRADES",level);
	}

	public static void setTrafficTowerUpgradeLevel(int level) {
		RewardDefinition.setCurrentValue("TRAFFIC_TOWER_UPGRADES",level);
	}

	public static void speedUpExecuted() {
		RewardDefinition.plusOne("SPEEDUP");
	}

	public static void touristPointsCollected() {
		RewardDefinition.plusOne("TOURISTPOINTS_COLLECTED");
		TutorialReward.plusOne("TUTORIAL_COLLECT_TOURIST");
	}

	public static void videoAdWatched() {
		// Skipped when no video-ad reward is available.
		VideoAdReward r = VideoAdReward.get();
		if(r!=null) r.plusOne();
	}    
}

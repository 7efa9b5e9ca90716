/*
 * Queues cash and gold earned from friends as game-state properties, then hands them to
 * MoneyReceived once no window is visible and zeroes the stored totals. Two static fields, shared
 * by all three methods, limit how often check looks.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class FriendReward {
	private static boolean check = true;
	private static int checkAmount = 0;
	
	/**
	 * Adds to the stored totals rather than replacing them, so two calls with 10 cash leave 20
	 * pending.
	 */
	public static void addFriendReward(int cash, int gold) {
		DataCollectionManager dcm = GameActivity.dcm;
		
		dcm.setGameStateProperty("friendRewardCash", String.valueOf(F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0) + cash));
		dcm.setGameStateProperty("friendRewardGold", String.valueOf(F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0) + gold));
		
		check = true;
	}

	public static boolean check() {
		if (!WindowManager.isAnyWindowVisible() && check) {
			DataCollectionManager dcm = GameActivity.dcm;
			
			int gold = F.toInt(dcm.getGameStateProperty("friendRewardGold"), 0);
			int cash = F.toInt(dcm.getGameStateProperty("friendRewardCash"), 0);
			
			// Stop checking after two attempts until a new reward arrives or recheck() is called
			checkAmount++;
			// addFriendReward does not reset checkAmount, so once it reaches 2 a new reward allows
			// exactly one more check before the flag drops again.
			check = (checkAmount < 2);
			
			if (gold > 0 || cash > 0) {
				MoneyReceived.show(GameActivity.string("reward_new_friends"), cash, gold);
				
				dcm.setGameStateProperty("friendRewardGold", "0");
				dcm.setGameStateProperty("friendRewardCash", "0");
				
				return true;
			}
		}
		
		return false;
	}
	
	public static void recheck() {
		check = true;
		checkAmount = 0;
	}
}

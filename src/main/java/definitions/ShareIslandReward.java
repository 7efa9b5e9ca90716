/*
 * Defines a one-time reward of 40 diamonds for sharing a screenshot, registered under
 * "SHARE_ISLAND". Its value and reward getters are overridden to return constants, so only the
 * diamond amount matters. Any call to setCurrentValue pays the reward through a popup and sets a
 * static flag, after which isAvailable reports false.
 */
package definitions;

import android.view.View;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import gui.MoneyReceived;

import managers.WindowManager;

/**
 * The reward for taking a screenshot and sharing the island on social media.
 *
 */
public class ShareIslandReward extends RewardDefinition {

	private static final int XP = 0;
	private static final int CASH = 0;
	private static final int DIAMONDS = 40;
	
	/**
	 * The flag is static, so every instance shares it, and only setCurrentValue sets it.
	 */
	private static boolean rewardEarned = false;
	
	public ShareIslandReward() {
		super( "SHARE_ISLAND", R.string.social_post_screenshot_description, false, null, "reward_share_island.png", new long[][]{
			{0,0,DIAMONDS,0},
		});
		this.setShown(false);
	}
	
	public static ShareIslandReward get() {
		RewardDefinition reward = RewardDefinition.get("SHARE_ISLAND");
		// This returns null when nothing is registered under the key. A registered entry of
		// another type would make the cast throw.
		return reward == null ? null : (ShareIslandReward)reward;
	}
	
	@Override
	public View.OnClickListener getButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.closeAll();
			}
		};
	}

	@Override
	public String getButtonText() {
		return "** " + GameActivity.instance.getString(R.string.click_here) + " **";
	}

	@Override
	public long getCashReward( int level ) {
		return CASH;
	}

	@Override
	public long getCurrentValue() {
		return XP;
	}

	@Override
	public long getDiamondReward( int level ) {
		return DIAMONDS;
	}

	@Override
	public long getNextValue() {
		// A next value of 1 against a current value of 0 makes the goal a single event.
		return 1;
	}

	@Override
	public long getPreviousValue() {
		return XP;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public long getValue( int level ) {
		return XP;
	}

	@Override
	public long getXpReward( int level ) {
		return XP;
	}

	@Override
	public boolean isAvailable() {
		return !rewardEarned;
	}

	@Override
	public void setCurrentValue( long amount ) {
		// The amount argument is ignored, so every call shows the 40-diamond payout again and
		// marks the reward as earned.
		MoneyReceived.show("", XP, CASH, DIAMONDS, 0);
		rewardEarned = true;
	}

}

/*
 * Defines a reward for each passenger destination, registered under the destination key plus
 * "_completed" and built from a fixed four-row level table. Progress reaches it only through
 * update, which looks the reward up by that same key. The reward is offered only once the
 * destination is unlocked and has at least 30 completions, and it takes its images and display
 * name from the destination.
 */
package definitions;

import android.graphics.Bitmap;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import objects.DestinationForPassengers;

public class DestinationReward extends RewardDefinition {

	private DestinationForPassengers destination;
	
	public DestinationReward( DestinationForPassengers destination ) {
		super( completedKey(destination), 0, true, completedKey(destination), "", rewardLevels() );
		this.destination = destination;
	}
	
	private static String completedKey( DestinationForPassengers destination ) {
		return destination.getKey() + "_completed";
	}
	
	private static long[][] rewardLevels() {
		return new long[][] {
				{  50,  0, 15, 0, 2000 },
				{ 100,  0, 15, 0, 2000 },
				{ 150,  0, 15, 0, 2000 },
				{ 200,  0, 15, 0, 2000 }
		};
	}
	
	public static void update( DestinationForPassengers destination, int value ) {
		// This rebuilds the key the same way completedKey does. If no reward is registered under
		// it, the value is dropped without error.
		RewardDefinition reward = RewardDefinition.get( destination.getKey() + "_completed" );
		if( reward != null ) {
			reward.setCurrentValue(value);
		}
	}
	
	@Override
	public Bitmap getBitmap() {
		return destination.getBitmap();
	}

	@Override
	protected String getName( long level ) {
		return GameActivity.instance.getResources().getString(R.string.reward_destination, getNextValue(), destination.getName() );
	}
	
	@Override
	public Bitmap getSmallBitmap() {
		Bitmap bitmap = destination.getSmallBitmap();
		// The small image falls back to the full-size destination bitmap when the destination has
		// none.
		return bitmap == null ? getBitmap() : bitmap;
	}
	
	@Override
	public boolean isAvailable() {
		return super.isAvailable() && destination.isUnlocked() && destination.getAmountCompleted() >= 30;
	}

}

/*
 * Linearly interpolates a position from a start point to an end point over a fixed duration
 * measured from start(). A follow-up move can be chained so that total time left covers the whole
 * sequence.
 */
package objects;

import engine.GameActivity;

public class MoveModifier {

	public MoveModifier(float startX, float startY, float endX, float endY, float durationMillis) {
		this.fromX = startX;
		this.fromY = startY;
		this.toX = endX;
		this.toY = endY;
		this.durationMillis = durationMillis;
		//start at zero
		this.progressPercentage = 0;
		startTime = 0;
	}

	public MoveModifier(float startX, float startY, float endX, float endY, float durationMillis, MoveModifier afterMoveModifier) {
		this(startX, startY, endX, endY, durationMillis);
		this.afterMoveModifier = afterMoveModifier;
	}

	//duration of the movement in milliseconds
	private float durationMillis;
	private float progressPercentage;
	private long startTime;

	private float fromX;
	private float fromY;
	private float toX;
	private float toY;

	public MoveModifier afterMoveModifier;

	/**
	 * Progress stays 0 until start() is called, then equals elapsed time over duration as a
	 * percentage, capped at 100; e.g. 250 ms into a 1000 ms move gives 25.
	 */
	public float getProgress() {
		if (startTime == 0) {
			return 0;

		} else {
			progressPercentage = (GameActivity.getTimePassedMillis() - startTime) * 100f / durationMillis;
			return Math.min(100, progressPercentage);
		}
	}

	/**
	 * Sums the remaining time of this move and every chained move; an unstarted 1000 ms move
	 * followed by a 500 ms one reports 1500.
	 */
	public float getTotalTimeLeftMillis() {
		float currentMovementTimeLeftMillis = (durationMillis - getProgress() * durationMillis / 100);
		if (afterMoveModifier != null) {
			return currentMovementTimeLeftMillis + afterMoveModifier.getTotalTimeLeftMillis();
		} else {
			return currentMovementTimeLeftMillis;
		}
	}

	public int getX() {
		float progress = getProgress();
		// At progress 25, moving from x 0 to 100, this yields 25; results are truncated to int.
		return progress == 0 ? (int) fromX : (int) (fromX + (toX - fromX) * progress / 100);
	}

	public int getY() {
		float progress = getProgress();
		return progress == 0 ? (int) fromY : (int) (fromY + (toY - fromY) * progress / 100);
	}

	public boolean isFinished() {
		// Exact equality works because getProgress clamps to 100 once the duration has elapsed.
		return getProgress() == 100;
	}

	//alternative to get progress
	public boolean isStarted() {
		return startTime > 0;
	}

	public void start() {
		startTime = GameActivity.getTimePassedMillis();
	}

}//class

/*
 * Tracks loading-screen progress as a value from 0 to MAX_PROGRESS that blends the painting
 * progress Scene reports during preloading with the time elapsed since startProgress. Each update
 * recomputes the total, looks up the bar and counter views on GameActivity.mLoadingScreen the
 * first time, and posts the new value to the UI thread, where Android views must be changed.
 */
package engine;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.sparklingsociety.isoengine.R;

public class LoadingScreenProgress {

	public static final int MAX_PROGRESS = 10000;

	public static final int MIN_DURATION_MILLIS = 1000;

	private static long startTime = 0;

	private static long lastUpdate = 0;

	private static int progressTotal;

	private static int progressPaintingObjects;

	private static TextView progresscounter = null;

	private static ProgressBar progressbar = null;

	public static boolean isReady() {
		int timePassedSinceLastUpdateMillis = lastUpdate <= 0 || startTime <= 0 ? 0 : (int) (System.currentTimeMillis() - lastUpdate);
		// Painting alone tops out at 9000 and time at 1000, so the first clause needs both.
		// Otherwise the method reports ready after 500 ms without updates, once more than a second
		// has passed since startProgress, provided both timestamps have been set.
		return progressTotal >= MAX_PROGRESS || (timePassedSinceLastUpdateMillis > 500 && (int) (System.currentTimeMillis() - startTime) > MIN_DURATION_MILLIS);
	}

	public static void setPaintingProgress(int progress) {
		progressPaintingObjects = Math.max(0, Math.min(MAX_PROGRESS, progress));
		updateTotalProgress();
	}

	public static void startProgress() {
		startTime = System.currentTimeMillis();
	}

	public static void updateTotalProgress() {
		lastUpdate = System.currentTimeMillis();
		int progressTime = (startTime <= 0 ? 0 : (int) (System.currentTimeMillis() - startTime));
		progressTime = progressTime > 0 ? Math.max(0, Math.min(MAX_PROGRESS, progressTime * MAX_PROGRESS / MIN_DURATION_MILLIS)) : 0;
		// Painting is weighted at 90% and time at 10%. For example, painting 5000 after 500 ms
		// (time 5000) gives (450000 + 50000) / 100 = 5000.
		progressTotal = (progressPaintingObjects * 90 + progressTime * 10) / 100;
		if (progressbar == null) {
			progressbar = GameActivity.mLoadingScreen.findViewById(R.id.progressbar);
			progressbar.setMax(MAX_PROGRESS);
		}
		if (progresscounter == null) {
			progresscounter = GameActivity.mLoadingScreen.findViewById(R.id.progress_counter);
		}
		GameActivity.executeOnUiThread(new Runnable() {

			public void run() {
				if (progressbar != null) {
					progressbar.setProgress(progressTotal);
				}
				if (progresscounter != null) {
					progresscounter.setText((int) Math.ceil(progressTotal * 100 / MAX_PROGRESS) + "%");
				}
			}
		});
	}
}

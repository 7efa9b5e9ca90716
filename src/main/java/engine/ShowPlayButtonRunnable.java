/*
 * Ends the loading screen. It fills and hides the progress bar if present, sets playButtonIsShown,
 * hides the progress counter and shows the play button wired to PlayClickListener.
 */
package engine;

import android.view.View;

import com.sparklingsociety.isoengine.R;

class ShowPlayButtonRunnable
  implements Runnable
{
  public void run()
  {
    if (GameActivity.progressbar != null)
    {
      GameActivity.progressbar.setProgress(LoadingScreenProgress.MAX_PROGRESS);
      GameActivity.progressbar.setVisibility(View.GONE);
    }
    GameActivity.playButtonIsShown = true;
    GameActivity.mLoadingScreen.findViewById(R.id.progress_counter).setVisibility(View.GONE);
    GameActivity.mLoadingScreen.findViewById(R.id.play).setVisibility(View.VISIBLE);
    GameActivity.mLoadingScreen.findViewById(R.id.play).setOnClickListener(new PlayClickListener(this));
  }
}

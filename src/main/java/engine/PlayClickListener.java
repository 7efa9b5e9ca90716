/*
 * Handles the play button: hides the loading screen, releases its drawables and starts the game
 * through GameActivity.instance.
 */
package engine;

import android.view.View;

import gui.Window;

class PlayClickListener
  implements View.OnClickListener
{
  final ShowPlayButtonRunnable owner;
  
  PlayClickListener(ShowPlayButtonRunnable owner)
  {
    this.owner = owner;
  }
  
  public void onClick(View view)
  {
    GameActivity.mLoadingScreen.setVisibility(View.GONE);
    Window.unbindDrawables(GameActivity.mLoadingScreen);
    GameActivity.instance.startGame();
  }
}

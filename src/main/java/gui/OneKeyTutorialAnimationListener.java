/*
 * Ties the one-key hint's visibility to the start of an animation and, at its end, hands further
 * work to a runnable queued on the hint view; repeats are ignored.
 */
package gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the one-key hint HUD.oneKeyTutorial visible as its fade-in starts; at the end it posts
 * OneKeyTutorialRunnable, which starts the hint's own animation and opens the VIP window.
 */
class OneKeyTutorialAnimationListener implements Animation.AnimationListener
{
  @Override
  public void onAnimationStart(Animation animation)
  {
    HUD.oneKeyTutorial.setVisibility(View.VISIBLE);
  }

  /**
   * The runnable receives this listener and runs later from the hint view's message queue, after
   * this callback has returned.
   */
  @Override
  public void onAnimationEnd(Animation animation)
  {
    // Posted, since a view's animation should not be replaced from inside its own callback.
    HUD.oneKeyTutorial.post(new OneKeyTutorialRunnable(this));
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }
}

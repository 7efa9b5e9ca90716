/*
 * Animation callback that makes HUD.onekeyTime visible when its animation starts, so the countdown
 * shows for the whole animation.
 */
package gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the one-key countdown HUD.onekeyTime visible as its fade-in starts.
 */
class OneKeyTimeAnimationListener implements Animation.AnimationListener
{
  @Override
  public void onAnimationStart(Animation animation)
  {
    HUD.onekeyTime.setVisibility(View.VISIBLE);
  }

  /**
   * Nothing happens at the end or on a repeat; the countdown stays visible afterwards.
   */
  @Override
  public void onAnimationEnd(Animation animation)
  {
  }

  @Override
  public void onAnimationRepeat(Animation animation)
  {
  }
}

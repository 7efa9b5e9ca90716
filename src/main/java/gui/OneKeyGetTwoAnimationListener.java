/*
 * Animation callback that shows HUD.onekeyget2 when its animation starts, so the button is on
 * screen for the whole animation.
 */
package gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the HUD.onekeyget2 button visible as its fade-in starts.
 */
class OneKeyGetTwoAnimationListener implements Animation.AnimationListener
{
  @Override
  public void onAnimationStart(Animation animation)
  {
    HUD.onekeyget2.setVisibility(View.VISIBLE);
  }

  /**
   * Neither the end nor a repeat changes anything; the button stays visible.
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

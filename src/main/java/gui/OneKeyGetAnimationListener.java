/*
 * Animation callback whose only effect is showing HUD.onekeyget0 on the first frame, so the view
 * is visible while the animation this listener is attached to plays.
 */
package gui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Makes the one-key collect button HUD.onekeyget0 visible as its fade-in starts.
 */
class OneKeyGetAnimationListener implements Animation.AnimationListener
{
  @Override
  public void onAnimationStart(Animation animation)
  {
    HUD.onekeyget0.setVisibility(View.VISIBLE);
  }

  /**
   * The end and repeat callbacks do nothing, so the view stays visible once shown.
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

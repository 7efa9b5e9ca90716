/*
 * Replays the onekeyact animation on HUD's shared oneKeyTutorial text view and then opens the Vip
 * window with arguments 0 and 2; it must run on the UI thread.
 */
package gui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sparklingsociety.ciabasis.R;

import game.Game;

class OneKeyTutorialRunnable implements Runnable{
	final OneKeyTutorialAnimationListener owner;
	OneKeyTutorialRunnable( OneKeyTutorialAnimationListener owner ) { this.owner = owner; }
    @Override
    public void run(){
    	Animation animation = AnimationUtils.loadAnimation(Game.instance, R.anim.onekeyact);
    	HUD.oneKeyTutorial.startAnimation(animation);
    	Vip.open(0,2);
    }
}

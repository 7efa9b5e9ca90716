package gui;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sparklingsociety.ciabasis.R;

import game.Game;

class OneKeyTutorialRunnable implements Runnable{
	final OneKeyTutorialAnimationListener owner;
	OneKeyTutorialRunnable( OneKeyTutorialAnimationListener assetsRunnable ) { owner = assetsRunnable; }
    @Override
    public void run(){
    	Animation onekeyget02 = AnimationUtils.loadAnimation(Game.instance, R.anim.onekeyact);
    	HUD.oneKeyTutorial.startAnimation(onekeyget02);
    	Vip.open(0,2);
    }
}

/*
 * Decides when to ask the player to rate the game, and opens the store page when they agree. check
 * requires the feature flag to allow it, no other visible window, a user level above 10 and at
 * least 10 minutes played this session. It shows the prompt only when days played equals four
 * times one more than the stored count of past prompts. After showing, it saves the incremented
 * count and clears the static check flag, and reset restores both.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.ApiManager;
import managers.WindowManager;

public class RateGame extends Window {
	private static RateGame instance = null;
	/**
	 * Cleared after one prompt, so check shows nothing more until reset.
	 */
	private static boolean check = true;
	
	private TextView ok;
	private ImageView close;
	private TextView text;

	private RateGame() {
		super(GameActivity.getLayoutResourceID("rate_game"), true);
	}
	
	public static boolean check() {
		boolean showRateGame = false;
	
		if(!GameActivity.disableSparkSocFeatures() && check && !WindowManager.isAnyWindowVisible() && GameActivity.game.getUserLevel() > 10 && GameActivity.game.getMinutesPlayedInThisSession() >= 10) {
			String timesAskedForRatingProperty = GameActivity.dcm.getGameStateProperty("timesAskedForRating", "0");
			int timesAskedForRatingValue = F.toInt(timesAskedForRatingProperty, 0);

			// A stored count of 0 prompts on day 4, and a count of 1 prompts on day 8. It must be
			// an exact match.
			if(ApiManager.getDaysPlayed() == (timesAskedForRatingValue + 1)* 4) {
				checkInstance();
				// The texts are set before open, which checks the feature flag again.
				instance.text.setText(GameActivity.string("rate_game_description", GameActivity.string("GAME_TITLE")));
				instance.ok.setText(GameActivity.string("rate_game"));
				open();
				GameActivity.dcm.setGameStateProperty("timesAskedForRating", timesAskedForRatingValue + 1);
				check = false;
				showRateGame = true;
			}
		}
		
		return showRateGame;
	}

	public static void checkInstance() {
		if(instance == null) {
			instance = new RateGame();
			instance.inflate();
		}
	}

	public static void close() {
		if(instance != null) instance.hide();
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RateGame.class.getName());
	}

	public static void open() {
		if(!GameActivity.disableSparkSocFeatures() && !isOpen()) {
			checkInstance(); instance.show();
			GameActivity.trackWindowEvent("Rate Game"); 
		}
	}

	public static void reset() {
		GameActivity.dcm.setGameStateProperty("timesAskedForRating", "0");
		check = true;
	}
	

	@Override public void addListeners() {
		ok.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(hasFocus()) {
					hide();
					GameActivity.trackClickEvent("Rate Game"); 
					
					// When the platform is AMAZON, the app id goes into a web store link;
					// otherwise it goes into a market: URI.
					if(GameActivity.getPlatform() == GameActivity.Platform.AMAZON) {
						GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + GameActivity.getAppId())));
					}
					else {
						GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+GameActivity.getAppId())));
					}
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0) {
				if(hasFocus()) {
					hide();
				}
			}
		});
	}

	@Override public void getElements() {
		View v = getView();
		ok = (TextView) GameActivity.instance.findViewByName(v, "button_ok");
		close = (ImageView) GameActivity.instance.findViewByName(v, "close");
		text = (TextView) GameActivity.instance.findViewByName(v, "text");
	}

	/**
	 * Clearing instance lets the next open inflate a fresh window.
	 */
	@Override public void hide() {
		super.hide();
		instance = null;
	}
}

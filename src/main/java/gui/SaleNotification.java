/*
 * Decides, from saved game-state properties and the sale flags in ApiManager, whether to schedule
 * a timed private sale, and which single promotional notice to show. It then fills one shared
 * window with the matching text, image and button action. check() is the entry point: it reads and
 * writes counters through GameActivity.dcm, reactivates any unexpired private sale, and tries the
 * notices in a fixed priority order. The static instance is built lazily by checkInstance() and
 * cleared in hide(), so each display inflates a fresh view. The static check and lastId flags
 * limit repeat displays until recheck() re-arms the check.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import definitions.ShareIslandReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

// ------------------------------------------------------------------------------------------------

public class SaleNotification extends Window {
	/**
	 * Single shared window; null whenever it is not shown, because hide() clears it.
	 */
	private static SaleNotification instance;
	
	/**
	 * Gate for check(). It is cleared by the diamonds branch or when nothing matches, and set
	 * again only by recheck().
	 */
	private static boolean check = true;
	/**
	 * Highest notice id shown so far: 5 diamonds or offerwall, 6 expansion, 7 social bonus. It is
	 * only ever raised, and each lower branch needs lastId below its own id, so those notices show
	 * at most once each.
	 */
	private static int lastId = 0;
	
	private Button button;
	private ImageView image;
	private ImageView close;
	
	private TextView header;
	private TextView text;
	
	// --------------------------------------------------------------------------------------------
	
	private SaleNotification() {
		super(R.layout.sale_notification, Window.AnimationStart.FROM_LEFT, Window.AnimationEnd.TO_RIGHT, true);
	}
	
	// --------------------------------------------------------------------------------------------

	public static boolean check() {
		// Returns false without touching saved state when these features are disabled.
		if (GameActivity.disableSparkSocFeatures()) {
			return false;
		}
		
		// Runs only while armed and no other window is visible, so the notice never stacks over
		// another window.
		if (check && !WindowManager.isAnyWindowVisible()) {
			int level = GameState.getLevel();
			long minutesPlayed = Game.getTotalMinutesPlayedStatic();

			String str = GameActivity.dcm.getGameStateProperty("lastPrivateSale_Level", null);
			int lastSaleLevel = F.toInt(str, 0);
			
			str = GameActivity.dcm.getGameStateProperty("lastPrivateSale_MinutesPlayed", null);
			int lastSaleMinutesPlayed = F.toInt(str, 0);
			
			str = GameActivity.dcm.getGameStateProperty("longPrivateSale_Amount", null);
			int longPrivateSaleAmount = F.toInt(str, 0);
			
			// A stamp of 0 is treated below as meaning no private sale has been scheduled yet.
			str = GameActivity.dcm.getGameStateProperty("lastPrivateSale_Stamp", null);
			long lastSaleStamp = F.toLong(str, 0);
			
			long stamp = F.getYYYYMMDDHHSS();
			
			// Eligibility for the one-time long offer: no sale scheduled before, tutorial
			// finished, level 6 or higher, no long offer granted yet, and more than 45 minutes
			// played.
			boolean longOffer =	(
					lastSaleStamp == 0 &&
					Tutorial.isFinished() &&
					GameState.getLevel() >= 6 &&
					longPrivateSaleAmount == 0 &&
					Game.getTotalMinutesPlayedStatic() > 45
				);
			
			// A new sale is scheduled only when ApiManager reports none available, unless the long
			// offer forces it.
			if (!ApiManager.saleAvailable() || longOffer) {
				// A regular sale needs either a first sale at level 10 with 60 minutes played, or
				// a gap of more than 5*24*60*60 = 432000 seconds since the last one plus 4 more
				// levels and 60 more minutes. Example: last sale at level 12 with 300 minutes;
				// level 15 with 400 minutes fails because 15 - 12 = 3.
				if (longOffer || (
					(lastSaleStamp == 0 && level >= 10 && minutesPlayed >= 60) ||
					(
						F.getSecondsDiff(lastSaleStamp, stamp) > 5 *24 *60 *60 &&
						level >= 10 && level - lastSaleLevel >= 4 && minutesPlayed - lastSaleMinutesPlayed >= 60
					))
				) {
					// Saves the current level, minutes and stamp as the baseline for the next
					// comparison.
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_Level", ""+level);
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_MinutesPlayed", ""+minutesPlayed);
					GameActivity.dcm.setGameStateProperty("lastPrivateSale_Stamp", ""+stamp);
					
					int privateSalesAmount = F.toInt(GameActivity.dcm.getGameStateProperty("privateSalesAmount", null), 0);
					GameActivity.dcm.setGameStateProperty("privateSalesAmount", ""+(privateSalesAmount+1));
					
					// Set long or regular
					Alert alert;
					// The long offer lasts 12*60*60 = 43200 seconds (12 hours); a regular sale
					// lasts 2*60*60 = 7200 seconds (2 hours).
					if (longOffer) {
						alert = Alert.setRelativeExpirationSeconds(12*60*60);
					}
					else {
						alert = Alert.setRelativeExpirationSeconds(2*60*60);
					}
					
					// Persists the absolute expiry so the sale can be reactivated on later checks.
					GameActivity.dcm.setGameStateProperty("privateSaleExpireStamp", alert.getExpirationTimeStamp() + "");
					
					if (longOffer) {
						// Counting granted long offers makes longOffer false on later calls, so it
						// is granted once per saved game.
						GameActivity.dcm.setGameStateProperty("longPrivateSale_Amount", longPrivateSaleAmount+1);
					}
				}
			}

			// Runs on every check, not only after scheduling. A sale scheduled earlier and still
			// running is reactivated with its remaining seconds; an absent or past stamp does
			// nothing.
			str = GameActivity.dcm.getGameStateProperty("privateSaleExpireStamp", null);
			long expireStamp = F.toLong(str, 0);
			
			if (expireStamp > 0) {
				Alert alert = new Alert(expireStamp);
				if (alert.getTimeLeftSeconds() > 0) {
					ApiManager.activatePrivateSale(alert.getTimeLeftSeconds());
				}
			}
			
			// Private sale
			if (longOffer || ApiManager.isPrivateSale() || ApiManager.isDiamondsSale() || ApiManager.isCashSale() || ApiManager.isGoldSale()) {
				// Only the first matching branch shows. This one disarms check, so nothing more
				// shows until recheck(). The later branches leave check set and rely on lastId
				// instead.
				check = false;
				lastId = 5;

				// Ensures instance exists before its views are filled in.
				checkInstance();
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds_description));
				instance.image.setImageResource(R.drawable.sale_diamonds);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					// The window may already be hidden, and hiding sets instance to null.
					if (instance != null) {
						instance.hide();
					}
					GameActivity.payIndex(4, 0);

					GameActivity.trackClickEvent("Sale notification (diamonds sale)");
				}});

				// If the window is already visible, open() does nothing, but its content has
				// already been replaced above.
				SaleNotification.open();
				return true;
			}
			else if (ApiManager.isOfferwallSale() && lastId < 5) {
				// Setting 5 here also blocks this branch from firing again.
				lastId = 5;
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_diamonds));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_offerwall_description));
				instance.image.setImageResource(R.drawable.sale_diamonds);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					if (instance != null) {
						instance.hide();
					}
					GameActivity.trackClickEvent("Sale notification (offerwall sale)");
				}});
				SaleNotification.open();
				return true;
			}
			else if (ApiManager.isExpansionSale() && lastId < 6) {
				lastId = 6;
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_expansions_description));
				instance.image.setImageResource(R.drawable.buy_land);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.continue_message));
				instance.button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					if (instance != null) {
						instance.hide();
					}
					GameActivity.trackClickEvent("Sale notification (expansion sale)");
				}});
				SaleNotification.open();
				return true;
			}
			else if (ApiManager.isSocialBonusActive() && lastId < 7) {
				lastId = 7;
				checkInstance();
				
				instance.header.setText(GameActivity.instance.getResources().getString(R.string.sale_social));
				instance.text.setText(GameActivity.instance.getResources().getString(R.string.sale_social_description));
				instance.image.setImageResource(R.drawable.social_friends);
				instance.button.setText(GameActivity.instance.getResources().getString(R.string.show_me));
				instance.button.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
					if (instance != null) {
						instance.hide();
					}
					
					// Show friend land bonus window
					ShareIslandReward reward = ShareIslandReward.get();
					// When no reward is returned, the click only closes the notice.
					if (reward != null) {
						RewardProgress.open(reward);
					}
					
					GameActivity.trackClickEvent("Sale notification (social bonus)");
				}});
				SaleNotification.open();
				return true;
			}
			else {
				// Nothing matched; disarm so the stored properties are not re-read until
				// recheck().
				check = false;
			}
		}
		
		return false;
	}
	
	/**
	 * Lazily creates and inflates the shared window; every branch of check() calls this before
	 * using instance.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new SaleNotification();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		// Requires both a live instance and WindowManager reporting this class name as visible.
		return (instance != null && WindowManager.isVisible(SaleNotification.class.getName()));
	}
	
	public static void open() {
		// Applies the same disable flag as check(), so a direct call cannot show the window
		// either.
		if (GameActivity.disableSparkSocFeatures()) {
			return;
		}
		
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}
	
	public static void recheck() {
		// Re-arms check(); lastId is left as is, so lower-priority notices that were already shown
		// stay suppressed.
		check = true;
	}
	
	// --------------------------------------------------------------------------------------------

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Clicks act only while this window has focus.
			if (hasFocus()) {
				hide();
			}
		}});
	}

	@Override
	public void getElements() {
		View v = this.getView();
		
		button = (Button) v.findViewById(R.id.button);
		image = (ImageView) v.findViewById(R.id.image);
		close = (ImageView) v.findViewById(R.id.close);
		
		this.header = (TextView) v.findViewById(R.id.header);
		this.text = (TextView) v.findViewById(R.id.text1);
	}
	
	@Override
	public void hide() {
		super.hide();
		// Clearing instance makes the next show inflate a fresh view.
		instance = null;
	}
}

// ------------------------------------------------------------------------------------------------

/*
 * Shows progress toward the next level of one reward definition in a window that slides in from
 * the left: title, progress text and bar, image, an optional action button, and up to three
 * next-level currency amounts. open stores the definition in a static field, creates the window
 * object if needed, fills it through update and shows it. The first time a definition is opened it
 * is marked shown and the game's quests are cleared. hide closes the guide and resets both static
 * fields.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import interfaces.RewardDefinition;

import managers.WindowManager;

public class RewardProgress extends Window {
	private static RewardProgress instance;
	/**
	 * Static so update can read it; open sets it before update runs and hide sets it back to null.
	 */
	private static RewardDefinition reward;
	
	private ImageView close;
	
	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView currency1Value, currency2Value, currency3Value;
	private TextView progressValue;
	private TextView title;
	private ProgressBar progressbar;
	private ImageView image;
	
	
	private RewardProgress() {
		super(GameActivity.getLayoutResourceID("reward_progress"), AnimationStart.FROM_LEFT, AnimationEnd.TO_LEFT, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardProgress();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RewardProgress.class.getName());
	}
	
	public static void open(RewardDefinition r) {
		if (!isOpen() && r != null) {
			reward = r;
			
			checkInstance();
			instance.update();
			instance.show();
			
			// isShown is read before setShown(true), so clearQuests runs only when this
			// definition's flag was still false.
			boolean wasShown = reward.isShown();
			
			reward.setShown(true);
			
			if (!wasShown) {
				GameActivity.game.clearQuests();
			}
		}
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (hasFocus())
					hide();
			}
		});
	}
	
	@Override
	public void getElements() {
		View root = getView();
		
		close = (ImageView) GameActivity.instance.findViewByName(root, "close");
		progressbar = (ProgressBar) GameActivity.instance.findViewByName(root, "progressbar");
		image = (ImageView) GameActivity.instance.findViewByName(root, "reward_item_image");
		title = (TextView) GameActivity.instance.findViewByName(root, "reward_item_title");
		progressValue = (TextView) GameActivity.instance.findViewByName(root, "reward_progress_value");
		
		currency1Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency1_image");
		currency2Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency2_image");
		currency3Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency3_image");
		
		currency1Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency1_amount");
		currency2Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency2_amount");
		currency3Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency3_amount");
	}
	
	@Override
	public void hide() {
		Guide.close();
		
		super.hide();
		instance = null;
		reward = null;
	}
	
	public void update() {
		// The button is set up only when the definition supplies both a listener and a text;
		// otherwise this method leaves it as the layout defines it.
		View.OnClickListener listener = reward.getButtonListener();
		String text = reward.getButtonText();
		
		if (listener != null && text != null) {
			// Button
			View v = getView();
			
			TextView button = (TextView) GameActivity.instance.findViewByName(v, "button");
			button.setText(text);
			button.setOnClickListener(listener);
			
			button.setVisibility(View.VISIBLE);
		}
		
		Bitmap bitmap = reward.getBitmap();
		long cash = reward.getNextLevelCash();
		long gold = reward.getNextLevelGold();
		long diamonds = reward.getNextLevelDiamonds();
		long xp = reward.getNextLevelXP();
		
		title.setText(reward.getName());
		progressValue.setText(reward.getProgressAsString());
		// The definition is asked for its progress relative to 10000, and the result is passed
		// straight to the bar.
		progressbar.setProgress(reward.getProgressRelative(10000L));
		
		if (instance != null) {
			instance.setDirtyBitmap(image, bitmap);
		} else
			image.setImageBitmap(bitmap);

		// Uses the same slot layout as the reward popup: rows of amount and drawable id, -1 for
		// empty, filled in the order cash, gold, diamonds, then XP if a slot remains. Example:
		// cash 0, gold 10, diamonds 0, xp 30 shows gold, then XP, and hides slot 3.
		long[][] rewards = new long[][] {{-1,-1}, {-1,-1}, {-1,-1}};
		int n = 0;
		
		if (cash > 0) {
			rewards[n][0] = cash;
			rewards[n][1] = GameActivity.getDrawableResourceID("cash_small");
			n++;
		}
		if (gold > 0) {
			rewards[n][0] = gold;
			rewards[n][1] = GameActivity.getDrawableResourceID("gold_small");
			n++;
		}
		if (diamonds > 0) {
			rewards[n][0] = diamonds;
			rewards[n][1] = GameActivity.getDrawableResourceID("diamond_small");
			n++;
		}
		// only three slots can be shown
		if (xp > 0 && n < rewards.length) {
			rewards[n][0] = xp;
			rewards[n][1] = GameActivity.getDrawableResourceID("xp_small");
			n++;
		}
		
		// GONE takes empty slots out of the layout instead of leaving blank space.
		if (rewards[0][0] >= 0) {
			currency1Value.setText(F.numberFormat(rewards[0][0], false));
			currency1Image.setImageResource((int) rewards[0][1]);
			
			currency1Value.setVisibility(View.VISIBLE);
			currency1Image.setVisibility(View.VISIBLE);
		} else {
			currency1Image.setVisibility(View.GONE);
			currency1Value.setVisibility(View.GONE);
		}
		
		if (rewards[1][0] >= 0) {
			currency2Value.setText(F.numberFormat(rewards[1][0], false));
			currency2Image.setImageResource((int) rewards[1][1]);
			
			currency2Value.setVisibility(View.VISIBLE);
			currency2Image.setVisibility(View.VISIBLE);
		} else {
			currency2Image.setVisibility(View.GONE);
			currency2Value.setVisibility(View.GONE);
		}
		
		if (rewards[2][0] >= 0) {
			currency3Value.setText(F.numberFormat(rewards[2][0], false));
			currency3Image.setImageResource((int) rewards[2][1]);
			
			currency3Value.setVisibility(View.VISIBLE);
			currency3Image.setVisibility(View.VISIBLE);
		} else {
			currency3Image.setVisibility(View.GONE);
			currency3Value.setVisibility(View.GONE);
		}
	}
}

/*
 * Queues earned rewards and shows them one at a time in a popup window, crediting the player when
 * each one is displayed. The add overloads append a RewardConfig to a static queue. check pops the
 * oldest entry only when no window is visible and the game is not in dragging mode. show then
 * creates the window object if needed, lets update fill the view and grant cash, gold, diamonds
 * and XP, and shows it. Hiding notifies the definition, then drops the window object so the next
 * reward inflates a fresh view.
 */
package gui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import common.F;

import engine.GameActivity;
import engine.IsometricGame;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class Reward extends Window {
	/**
	 * Created lazily by checkInstance and set back to null in hide, so each reward shown after a
	 * hide gets a newly inflated view and a newly chosen openType.
	 */
	private static Reward instance;
	/**
	 * Time of the last update in milliseconds; the button listeners ignore taps within 800 ms of
	 * it, so a reward cannot be dismissed in the instant it appears.
	 */
	private static long lastShowed = 0;
	/**
	 * First-in first-out queue of pending rewards: add appends at the end and check removes index
	 * 0.
	 */
	private static ArrayList<RewardConfig> rewards = new ArrayList<RewardConfig>();
	
	private RewardConfig reward;
	
	private ImageView currency1Image, currency2Image, currency3Image;
	private TextView currency1Value, currency2Value, currency3Value;
	private ImageView image, ribbon;
	private TextView close, rank, get;
	private TextView title;
	
	/**
	 * Selects what the get button does: 0 by default, or 1 or 2 when getElements finds a VIP state
	 * above 1.
	 */
	private int openType=0;
	private Reward() {
		super(GameActivity.getLayoutResourceID("reward"), false);
	}

	public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound) {
		RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash, gold, diamonds, xp, enableSound);
		
		rewards.add(reward);
	}
	
	/**
	 * Same as the other overload, with diamonds fixed at 0.
	 */
	public static void add(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long xp, boolean enableSound) {
		RewardConfig reward = new RewardConfig(def, name, bitmap, level, cash, gold, 0, xp, enableSound);
		
		rewards.add(reward);
	}
	
	/**
	 * Returns true only when a reward was taken off the queue and shown; an empty queue, a visible
	 * window or dragging mode all leave the queue unchanged, so it can be polled repeatedly.
	 */
	public static boolean check() {
		
		// open the first reward
		if (rewards.size() != 0 && !WindowManager.isAnyWindowVisible() && IsometricGame.getMode() != IsometricGame.Mode.DRAGGING) {
			show(rewards.remove(0));
			return true;
		}
		
		return false;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new Reward();
			instance.inflate();
		}
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	/**
	 * Needs both a live instance and the WindowManager reporting the window, keyed by class name,
	 * as visible.
	 */
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Reward.class.getName());
	}
	
	/**
	 * Does nothing while the popup is already open, so a reward passed directly at that moment is
	 * not queued or shown.
	 */
	public static void show(RewardConfig reward) {
		if (!isOpen()) {
			checkInstance();
			
			instance.reward = reward;
			instance.update();
			instance.show();
		}
	}
	
	/**
	 * Fills up to three currency slots in the fixed order cash, gold, diamonds, XP, skipping
	 * amounts of zero or less, then credits all four amounts to the game. Example: cash 100, gold
	 * 0, diamonds 5, xp 20 puts cash in slot 1, diamonds in slot 2 and XP in slot 3.
	 */
	private void update() {
		if (reward != null) {
			
			title.setText(reward.name);
			// Each row holds an amount and a drawable id; an amount of -1 marks an empty slot that
			// is hidden below.
			long[][] rewards = new long[][] {{-1,-1}, {-1,-1}, {-1,-1}};
			int n = 0;
			
			if (reward.cash > 0) {
				rewards[n][0] = reward.cash;
				rewards[n][1] = GameActivity.getDrawableResourceID("cash_small");
				n++;
			}
			if (reward.gold > 0) {
				rewards[n][0] = reward.gold;
				rewards[n][1] = GameActivity.getDrawableResourceID("gold_small");
				n++;
			}
			if (reward.diamonds > 0) {
				rewards[n][0] = reward.diamonds;
				rewards[n][1] = GameActivity.getDrawableResourceID("diamond_small");
				n++;
			}
			// only three slots can be shown
			if (reward.xp > 0 && n < rewards.length) {
				rewards[n][0] = reward.xp;
				rewards[n][1] = GameActivity.getDrawableResourceID("xp_small");
				n++;
			}
				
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
			
			if (instance != null) {
				instance.setDirtyBitmap(image, reward.bitmap);
			} else
				image.setImageBitmap(reward.bitmap);
			
			ribbon.setImageResource(GameActivity.getDrawableResourceID("reward"));
			
			if (reward.enableSound)
				GameActivity.game.playApplauseSound();
			
			// Crediting happens here, at display time, so a reward still waiting in the queue has
			// not yet been added to the totals by this class.
			GameActivity.game.addCash(reward.cash, false);
			GameActivity.game.addGold(reward.gold, false);
			GameActivity.game.addDiamonds(reward.diamonds);
			// XP is credited even when it got no slot, for example when cash, gold and diamonds
			// are all positive.
			GameActivity.game.addXP(reward.xp);

			// Starts the 800 ms tap guard checked by the button listeners.
			lastShowed = System.currentTimeMillis();
			
			// Requires reward.def to be non-null, since its key is read without a check.
			GameActivity.trackGameEvent("Reward received", reward.def.getKey()+" (level "+reward.level+")");
		}		
	}

	
	static class RewardConfig {
		public RewardDefinition def;
		public String name;
		public Bitmap bitmap;
		public int level;
		public long cash, gold, xp, diamonds;
		public boolean enableSound;

		public RewardConfig(RewardDefinition def, String name, Bitmap bitmap, int level, long cash, long gold, long diamonds, long xp, boolean enableSound) {
			this.def = def;
			this.name = name;
			this.bitmap = bitmap;
			this.level = level;
			this.cash = cash;
			this.gold = gold;
			this.diamonds = diamonds;
			this.xp = xp;
			this.enableSound = enableSound;
		}
		
		@Override
		public String toString() {
			return "name: "+name+", level: "+level+", xp: "+xp+", cash: "+cash+", gold: "+gold;
		}
	}
	
	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides only when the 800 ms guard has passed and the window has focus.
				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus())
					hide();
			}
		});
		
		rank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus()) {
					GameActivity.hud.openRankList();
					hide();
				}
			}
		});
		get.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (System.currentTimeMillis() - lastShowed > 800 && hasFocus()) {
					// Each openType pairs a payIndex call, used when isUiOpen1 is false, with a
					// hud pushLibao call otherwise; the window hides after any of them.
					if(openType==0){
						
						if(!GameActivity.isUiOpen1){
							
							GameActivity.payIndex(6, 8);
							Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", 10000).show();
						}else{
							GameActivity.hud.pushLibao(2, 8);
						}
						
					}else if(openType==1){
						if(!GameActivity.isUiOpen1){
							GameActivity.payIndex(7, 9);
							Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", 10000).show();
						}else{
							GameActivity.hud.pushLibao(50, 9);
						}
						
					}else if(openType==2){
						if(!GameActivity.isUiOpen1){
							GameActivity.payIndex(4, 4);
							Toast.makeText(GameActivity.instance, "立刻获得600钻石，双倍返利！", 10000).show();
						}else{
							GameActivity.hud.pushLibao(4, 4);
						}
						
					}
					
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View root = getView();
		
		currency1Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency1_image");
		currency2Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency2_image");
		currency3Image = (ImageView) GameActivity.instance.findViewByName(root, "reward_currency3_image");
		
		currency1Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency1_amount");
		currency2Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency2_amount");
		currency3Value = (TextView) GameActivity.instance.findViewByName(root, "reward_currency3_amount");
		
		image = (ImageView) GameActivity.instance.findViewByName(root, "reward_image");
		ribbon = (ImageView) GameActivity.instance.findViewByName(root, "reward_ribbon");
		
		close = (TextView) GameActivity.instance.findViewByName(root, "reward_close");
		rank = (TextView) GameActivity.instance.findViewByName(root, "reward_rank");
		get = (TextView) GameActivity.instance.findViewByName(root, "reward_get");
		if(GameActivity.isDisPlayPrice){
			get.setText("成为VIP");
		}else{
			get.setText("成为VIP");
		}
		

		
		openType=0;
		// With a VIP state above 1, openType becomes 1 when F.getRandom(0, 100) exceeds 50 and 2
		// otherwise, and the button text changes to match.
		if(GameActivity.game.getVipState()>1){
			if(F.getRandom(0, 100)>50){
				openType=1;
				if(GameActivity.isDisPlayPrice){
				get.setText("获得资源");
				}else{
				get.setText("获得资源");
				}
			}else{
				openType=2;
				if(GameActivity.isDisPlayPrice){
				get.setText("获得钻石");
				}else{
				get.setText("获得钻石");
				}
			}
		}
		
		title = (TextView) GameActivity.instance.findViewByName(root, "reward_title");
	}
	
	@Override
	public void hide() {
		super.hide();
		if (reward != null && reward.def != null)
			reward.def.onHide();
		reward = null;
		
		instance = null;
	}
}

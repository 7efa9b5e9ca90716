/*
 * Shows a window that slides in from the bottom and holds a grid of reward definitions collected
 * in a static list. clearList must run before addToList has any effect, because additions are
 * dropped while the list is null. getElements hands that list to GridViewRewards each time the
 * window is inflated. Closing restores the hud's action icons, hides its confirm icons and closes
 * the guide.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import engine.GameActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

import managers.WindowManager;

public class RewardList extends Window {
	public static RewardList instance;
	
	private static ArrayList<RewardDefinition> list;
	
	private GridViewRewards rewards;
	private LinearLayout grid;
	private ImageView close;
	
	private RewardList() {
		super(GameActivity.getLayoutResourceID("reward_list"), AnimationStart.FROM_BOTTOM, AnimationEnd.TO_BOTTOM, false);
	}

	public static void addToList(RewardDefinition def) {
		if (list != null)
			list.add(def);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new RewardList();
			instance.inflate();
		}
	}
	
	/**
	 * Clears any old list and then installs a new empty one, so the first call also creates the
	 * list that addToList needs.
	 */
	public static void clearList() {
		if (list != null)
			list.clear();
		
		list = new ArrayList<RewardDefinition>();
	}
	
	public static void close() {
		if (instance != null)
			instance.hide();
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(RewardList.class.getName());
	}
	
	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	@Override
	public void addListeners() {
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (hasFocus()) {
					GameActivity.hud.showActionIcons();
					GameActivity.hud.hideConfirmIcons();
					
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		View root = getView();
	
		rewards = new GridViewRewards(GameActivity.instance, list);
		grid = (LinearLayout) GameActivity.instance.findViewByName(root, "items");
		// A new grid is built on each inflate, and hide drops the instance, so every open shows
		// the list as it is at that moment.
		grid.addView(rewards);
		
		close = (ImageView) GameActivity.instance.findViewByName(root, "close_rewardlist");
	}
	
	@Override
	public void hide() {
		Guide.close();
		
		super.hide();
		// Dropping the instance makes the next open inflate the layout again.
		instance = null;
	}
}

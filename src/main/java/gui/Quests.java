/*
 * Shows up to six reward entries as inflated quest rows, and rebuilds its child views only when
 * the set of reward keys changes. A static key list, shared by all instances, remembers what was
 * last drawn. update gathers keys from RewardDefinition.getAllSorted and compares them
 * case-insensitively with that list; if they differ, it replaces the list and inflates one row per
 * key. Tapping a row opens a progress window, or schedules another update when the reward is not
 * available.
 */
package gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sparklingsociety.ciabasis.R;

import definitions.RewardDefinition;
import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;

import java.util.ArrayList;

import managers.WindowManager;

public class Quests extends LinearLayout {
	/**
	 * Keys last drawn. clear() empties it, so the next update that finds any key always redraws.
	 */
	private static ArrayList<String> list = new ArrayList<String>();

	public Quests(Context context)              {super(context);}
	public Quests(Context context, AttributeSet attrs) {super(context, attrs);}

	public static void clear() {list.clear();}

	/**
	 * Lists count as different if either is null, the sizes differ, or any position differs
	 * ignoring case; ["A","b"] and ["a","B"] count as equal.
	 */
	private static boolean isDifferent(ArrayList<String> list1, ArrayList<String> list2) {
		if(list1 == null || list2 == null || list1.size() != list2.size()) return true;
		else {
			for(int i=0; i<list1.size(); i++) {
				if(!list1.get(i).equalsIgnoreCase(list2.get(i))) return true;
			}
		}
		return false;
	}

	public void update() {
		ArrayList<String> tempList = new ArrayList<String>();

		ArrayList<RewardDefinition> quests = RewardDefinition.getAllSorted();

		boolean showTutorial = Game.game.getMinutesPlayedInThisSession() < 1;

		// the video reward entry is switched off
		showTutorial = false;
		if(showTutorial) tempList.add("videoReward");

		// showTutorial is false by this point, so the tablet bonus never applies and the cap stays
		// at six.
		int limit = 6;
		if(showTutorial && GameActivity.isTablet()) limit++;

		// Keys are taken in sorted order up to the cap; with ten rewards, only the first six keys
		// are kept.
		for (RewardDefinition reward: quests) { if(tempList.size()<limit) tempList.add(reward.getKey()); else break; }
		if(isDifferent(tempList,list)) {
			list = tempList;

			removeAllViews();

			for(int i=0; i<list.size(); i++) {
				// A key with no definition gets no row, so fewer rows than keys can appear.
				final RewardDefinition reward = RewardDefinition.get(list.get(i));
				if(reward != null) {
					final View v = Game.instance.inflate(R.layout.quest);

					ImageView image = (ImageView) v.findViewById(R.id.quest_image);
					ImageView exclamationMark = (ImageView) v.findViewById(R.id.quest_exclamationmark);

					image.setImageBitmap(reward.getSmallBitmap());

					exclamationMark.setVisibility(reward.isShown() ? View.GONE : View.VISIBLE);

					v.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View view) {
							// Taps are ignored while any window is open.
							if(!WindowManager.isAnyWindowVisible()) {
								if(reward instanceof TutorialReward) {
									TutorialRewardProgress.open((TutorialReward) reward);
								} else if(reward.isAvailable()) {
									RewardProgress.open(reward);
								} else {
									// The refresh is posted so it runs after this click callback
									// returns, not while the click is still being dispatched.
									new Handler().post(new Runnable() {
										@Override public void run() {
											update();
										}
									});
								}
							}
						}
					});

					addView(v);
				}
			}
		}
	}
}

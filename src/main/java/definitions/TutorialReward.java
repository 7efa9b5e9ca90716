/*
 * Defines the tutorial as a list of rewards. Each step usually needs the step before it, and a
 * final completion reward counts how many steps are done. getAll builds the list and stores the
 * completion reward in a static field. setCurrentValue adds one to that field the first time each
 * other step gets a value, so getAll must run before any step's value is set. Showing a step can
 * highlight a HUD button and open the shop on a matching category, and hiding the completion step
 * opens a closing window.
 */
package definitions;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game.Character;

import gui.HUD;
import gui.HUD.ButtonType;
import gui.ShopMenu;
import gui.Tutorial;

import java.util.ArrayList;

public class TutorialReward extends RewardDefinition {

	public static final String TUTORIAL_BUILD_RUNWAY = "TUTORIAL_BUILD_RUNWAY";
	public static final String TUTORIAL_RECEIVE_FLIGHT = "TUTORIAL_RECEIVE_FLIGHT";
	public static final String TUTORIAL_BUY_PLANE = "TUTORIAL_BUY_PLANE";
	public static final String TUTORIAL_SEND_PLANE = "TUTORIAL_SEND_PLANE";
	public static final String TUTORIAL_BUILD_FUEL_DEPOT = "TUTORIAL_BUILD_FUEL_DEPOT";
	public static final String TUTORIAL_COLLECT_FUEL = "TUTORIAL_COLLECT_FUEL";
	public static final String TUTORIAL_BUILD_ACCOMODATION = "TUTORIAL_BUILD_ACCOMODATION";
	public static final String TUTORIAL_BUILD_HOUSE = "TUTORIAL_BUILD_HOUSE";
	public static final String TUTORIAL_BUILD_ATTRACTION = "TUTORIAL_BUILD_ATTRACTION";
	public static final String TUTORIAL_BUILD_ROAD = "TUTORIAL_BUILD_ROAD";
	public static final String TUTORIAL_COLLECT_CASH = "TUTORIAL_COLLECT_CASH";
	public static final String TUTORIAL_RELOCATE = "TUTORIAL_RELOCATE";
	public static final String TUTORIAL_COLLECT_PASSENGERS = "TUTORIAL_COLLECT_PASSENGERS";
	public static final String TUTORIAL_COLLECT_TOURIST = "TUTORIAL_COLLECT_TOURIST";
	public static final String TUTORIAL_COMPLETE = "TUTORIAL_COMPLETE";

	/**
	 * String resource id, resolved to text only when getDescription is called.
	 */
	private int description;

	private Character character;

	/**
	 * HUD button highlighted when this step is shown; null means no highlight.
	 */
	private ButtonType hudButtonToRequestAttention;
	/**
	 * Assigned by getAll and replaced by each later call, so it refers to the instance from the
	 * most recent list.
	 */
	private static TutorialReward tutorialCompletionReward;

	public TutorialReward(Character character, String key, int name, int description,
			ButtonType hudButtonToRequestAttention, RewardDefinition... tutorialRewardsToFinishFirst) {
		// The varargs constructor reaches the full constructor with a null button, so the button
		// has to be assigned here, after delegation.
		this(character, key, name, description, tutorialRewardsToFinishFirst);
		this.hudButtonToRequestAttention = hudButtonToRequestAttention;
	}

	public TutorialReward(Character character, String key, int name, int description,
			RewardDefinition... tutorialRewardsToFinishFirst) {
		this(character, key, name, description);
		// An explicit null array leaves the step with no prerequisite.
		if (tutorialRewardsToFinishFirst != null)
			setRewardToFinishFirst(tutorialRewardsToFinishFirst);
	}

	public TutorialReward(Character character, String key, int name, int description) {
		// Default target value 1, no cash or diamonds, 10 xp; the row passed to the superclass
		// keeps the order valueNeeded, cash, diamonds, xp.
		this(character, key, name, description, null, 1, 0, 0, 10);
	}

	public TutorialReward(Character character, String key, int name, int description,
			ButtonType hudButtonToRequestAttention, int valueNeeded, int cash, int diamonds, int xp) {
		// The icon is the presenting character's head image.
		super(key, name, false, key, getImageResource(character), new long[][] { { valueNeeded, cash, diamonds,
				xp } });
		this.character = character;
		this.description = description;
		this.hudButtonToRequestAttention = hudButtonToRequestAttention;
	}

	public static ArrayList<RewardDefinition> getAll() {
		ArrayList<RewardDefinition> rd = new ArrayList<RewardDefinition>();

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_BUILD_RUNWAY, R.string.reward_build_a_runway,
				R.string.reward_build_a_runway_description, ButtonType.BUILD));

		// rd.get(rd.size() - 1) is the step added just before, so each of these steps requires its
		// predecessor.
		rd.add(new TutorialReward(Character.TOM, TUTORIAL_RECEIVE_FLIGHT, R.string.reward_receive_a_flight,
				R.string.reward_receive_a_flight_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_BUY_PLANE, R.string.reward_buy_an_airplane,
				R.string.reward_buy_an_airplane_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_SEND_PLANE, R.string.reward_take_off,
				R.string.reward_take_off_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_BUILD_FUEL_DEPOT, R.string.reward_build_a_fuel_depot,
				R.string.reward_build_a_fuel_depot_description, ButtonType.BUILD, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_COLLECT_FUEL, R.string.reward_collect_fuel,
				R.string.reward_collect_fuel_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.TOM, TUTORIAL_BUILD_ACCOMODATION, R.string.reward_build_an_accomodation,
				R.string.reward_build_an_accomodation_description, ButtonType.BUILD, rd.get(rd.size() - 1)));

		// No prerequisite is passed here, so this step starts a second chain presented by ALEX.
		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_BUILD_HOUSE, R.string.reward_build_a_house,
				R.string.reward_build_a_house_description, ButtonType.BUILD));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_BUILD_ATTRACTION, R.string.reward_build_an_attraction,
				R.string.reward_build_an_attraction_description, ButtonType.BUILD, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_BUILD_ROAD, R.string.reward_build_a_road,
				R.string.reward_build_a_road_description, ButtonType.ROAD, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_COLLECT_CASH, R.string.reward_collect_cash,
				R.string.reward_collect_cash_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_RELOCATE, R.string.reward_relocate,
				R.string.reward_relocate_description, ButtonType.RELOCATE, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_COLLECT_PASSENGERS, R.string.reward_collect_passengers,
				R.string.reward_collect_passengers_description, rd.get(rd.size() - 1)));

		rd.add(new TutorialReward(Character.ALEX, TUTORIAL_COLLECT_TOURIST, R.string.reward_collect_tourist_points,
				R.string.reward_collect_tourist_points_description, rd.get(rd.size() - 1)));

		// rd.size() is 14 here (seven TOM steps plus seven ALEX steps), so the completion reward
		// needs a value of 14 and pays 10 diamonds and 100 xp.
		tutorialCompletionReward = new TutorialReward(Character.ALEX, TUTORIAL_COMPLETE,
				R.string.reward_complete_the_tutorial, R.string.reward_complete_the_tutorial_description, null,
				rd.size(), 0, 10, 100) {

			@Override
			public boolean isVisibleInRewardsListWindow() {
				// The completion reward appears in the rewards list only while isAvailable is
				// true.
				return isAvailable();
			}
		};
		rd.add(tutorialCompletionReward);

		return rd;
	}

	private static int getImageResource(Character character) {
		// Maps ALEX and TOM to their own head images; any other value, including null, falls
		// through to the sarah image.
		return character == Character.ALEX ? R.drawable.character_alex_head : character == Character.TOM ? R.drawable.character_tom_head : R.drawable.character_sarah_head;
	}

	public static TutorialReward getTutorialCompletionReward() {
		return tutorialCompletionReward;
	}

	public int getCharacterImageResource() {
		// Same mapping as getImageResource, but with the tall portraits.
		return character == Character.ALEX ? R.drawable.character_alex_tall : character == Character.TOM ? R.drawable.character_tom_tall : R.drawable.character_sarah_tall;
	}

	public String getDescription() {
		// Requires GameActivity.instance to be set when this is called.
		return GameActivity.instance.getResources().getString(description);
	}

	@Override
	public boolean isAvailable() {
		// While Tutorial.showRewards() is false, no tutorial reward is available, whatever the
		// superclass reports.
		if (Tutorial.showRewards()) {
			return super.isAvailable();
		}
		return false;
	}

	@Override
	public void onHide() {
		// Only the completion step opens a window when it is hidden; every other step does nothing
		// here.
		if (getKey().equals(TUTORIAL_COMPLETE)) {
			Tutorial.showAsWindow(Character.SARAH,
					GameActivity.instance.getResources().getString(R.string.tutorial_completed_title),
					GameActivity.instance.getResources().getString(R.string.tutorial_completed),
					600);
		}
	}

	@Override
	public void setCurrentValue(long value) {

		// The completion reward stores the value directly, since it holds the running count of
		// finished steps.
		if (this.equals(tutorialCompletionReward)) {
			super.setCurrentValue(value);
		} else {
			// For ordinary steps, only the first set while the value is still 0 takes effect and
			// adds one to the completion count; later calls are ignored. For example, when each of
			// the 14 steps is set once, the completion value climbs from 0 to 14. This path needs
			// getAll to have run, or tutorialCompletionReward is null.
			if (getCurrentValue() == 0) {
				super.setCurrentValue(value);
				tutorialCompletionReward.plusOne();
			}
		}
	}

	@Override
	public void setShown(boolean shown) {

		// Highlights and shop changes happen only when the step is shown, not when it is hidden.
		if (shown) {
			if (hudButtonToRequestAttention != null) {
				HUD.requestAttention(hudButtonToRequestAttention);
			}

			// The key selects which shop category is preselected for build and buy steps.
			if (getKey().equals(TUTORIAL_BUILD_FUEL_DEPOT))
				ShopMenu.setType(ShopMenu.Type.AIRPORT);

			if (getKey().equals(TUTORIAL_BUILD_RUNWAY))
				ShopMenu.setType(ShopMenu.Type.AIRPORT);

			if (getKey().equals(TUTORIAL_BUY_PLANE))
				ShopMenu.setType(ShopMenu.Type.AIRPLANE);

			if (getKey().equals(TUTORIAL_BUILD_HOUSE))
				ShopMenu.setType(ShopMenu.Type.HOUSES);

			if (getKey().equals(TUTORIAL_BUILD_ACCOMODATION))
				ShopMenu.setType(ShopMenu.Type.ACCOMODATIONS);

			if (getKey().equals(TUTORIAL_BUILD_ATTRACTION))
				ShopMenu.setType(ShopMenu.Type.ATTRACTIONS);
		}

		// The superclass is updated for both shown and hidden.
		super.setShown(shown);
	}
}

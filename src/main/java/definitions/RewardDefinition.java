package definitions;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Quests;
import gui.Reward;
import gui.Tutorial;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ResourceManager;

import objects.CargoFacility;
import objects.DestinationForPassengers;

/**
 * Base implementation of the {@link interfaces.RewardDefinition} interface. All rewards are created once by {@link #createAll()}
 * and registered in the {@link #all} list.
 */
public class RewardDefinition implements interfaces.RewardDefinition {

	public final static String	EXPANSIONS			= "EXPANSIONS";
	public final static String	HOUSES_BUILT		= "HOUSES_BUILT";
	public final static String	ACCOMODATIONS_BUILT	= "ACCOMODATIONS_BUILT";
	public final static String	ATTRACTIONS_BUILT	= "ATTRACTIONS_BUILT";
	/** The {@link #key} value for rewards that refer to incoming guest planes. */
	public final static String	GUESTFLIGHTS		= "GUESTFLIGHTS";
	/** The {@link #key} value for rewards that refer to collected passengers. */
	public final static String	PASSENGERS_COLLECTED = "PASSENGERS_COLLECTED";
	/** The {@link #key} value for rewards that refer to collected cash. */
	public final static String	CASH_COLLECTED		= "CASH_COLLECTED";
	/** The {@link #key} value for rewards that refer to collected fuel. */
	public final static String	FUEL_COLLECTED		= "FUEL_COLLECTED";
	/** The {@link #key} value for rewards that refer to collected tourist points. */
	public final static String	TOURISTPOINTS_COLLECTED = "TOURISTPOINTS_COLLECTED";
	/** The {@link #key} value for rewards that refer to completed flights. */
	public final static String	PASSENGER_FLIGHTS	= "FLIGHTS";
	/** The {@link #key} value for rewards that refer to completed cargo flights. */
	public final static String	CARGO_FLIGHTS		= "CARGO_FLIGHTS";
	public final static String	TRAFFIC_TOWER_UPGRADES = "TRAFFIC_TOWER_UPGRADES";
	public final static String	TERMINAL_UPGRADES	= "TERIMINAL_UPGRADES";
	public final static String	SPEEDUP				= "SPEEDUP";
	public final static String	SHARE_ISLAND		= "SHARE_ISLAND";
	public final static String	MINUTES_PLAYED		= "MINUTES_PLAYED";
	public final static String	RECEIVE_PLANE_FROM_FRIEND = "RECEIVE_PLANE_FROM_FRIEND";
	public final static String	SEND_PLANE_TO_FRIEND = "SEND_PLANE_TO_FRIEND";

	/**
	 * Filled once by createAll; its order decides which reward get() and getAll() return for a
	 * key.
	 */
	protected static ArrayList<RewardDefinition>	all = new ArrayList<RewardDefinition>();
	private static ArrayList<RewardDefinition>		sorted = new ArrayList<RewardDefinition>();
	/**
	 * Starts true so the first getAllSorted call builds the cache.
	 */
	private static boolean							hasChanged = true;
	private static boolean							created = false;
	private static Comparator<RewardDefinition>		comparator = new Comparator<RewardDefinition>() {

		@Override
		public int compare(RewardDefinition lhs, RewardDefinition rhs) {

			// Sorts in descending order: higher priority first, then higher cached progress, where
			// -1 places lhs before rhs. Example: at equal priority, progress 80 comes before
			// progress 30. getPriority returns 0 here, so without overrides only progress decides.
			int result = -1;
			if (lhs.getPriority() <= rhs.getPriority()) {
				if (lhs.getPriority() < rhs.getPriority()) {
					result = 1;
				} else {
					if (lhs.getProgress() <= rhs.getProgress()) {
						if (lhs.getProgress() < rhs.getProgress()) {
							result = 1;
						} else {
							result = 0;
						}
					}
				}
			}
			return result;
		}
	};

	private boolean									usePlurals = false;
	private String									key;
	/**
	 * Holds one padding row plus the rows passed in; see the private constructor.
	 */
	private long[][]								definition;
	private int										stringResId;
	private String									dbProperty;
	/**
	 * Stays null when a file name is given.
	 */
	private Integer 								resourceId;
	private String 									fileName = null;

	/** The current value of this reward definition. */
	private long									value = 0;
	/** Defines the level, the players has yet completed. */
	private int										level = 0;
	/** Defines the current progress to 100%. */
	private int										progress;
	private boolean									isShown = false;
	private ArrayList<RewardDefinition>				finishThisFirst;

	/**
	 * Constructs a new {@link RewardDefinition}, that does not influence the singe list {@link #all}.
	 * 
	 * @param definition
	 *            Definition of this reward
	 * @param dbProperty
	 *            The database property for this reward
	 */
	public RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, int resourceId, long[][] definition) {
		this(key, stringResId, usePlurals, dbProperty, definition);
		this.resourceId = resourceId;
	}

	public RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, String fileName, long[][] definition) {
		this(key, stringResId, usePlurals, dbProperty, definition);
		this.fileName = fileName;
	}

	private RewardDefinition(String key, int stringResId, boolean usePlurals, String dbProperty, long[][] definition) {
		this.key = key;
		this.stringResId = stringResId;
		this.usePlurals = usePlurals;
		this.dbProperty = dbProperty;
		// Row 0 is an all-zero padding row, so level n reads input row n-1 and level 0 means
		// nothing earned yet. Every value and reward at level 0 is therefore 0. With input rows
		// {2,..} and {3,..}, level 1 needs 2 and level 2 needs 3.
		this.definition = new long[definition.length + 1][];
		this.definition[0] = new long[5];
		for (int i = 0; i < definition.length; i++) {
			this.definition[i + 1] = definition[i];
		}
		
		if (dbProperty != null) {
			// Loads the stored value without dialogs and without saving it again. Levels reached
			// beyond the stored ".level" are still recorded.
			this.setCurrentValue(F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty, null), 0), false, false);
		}
		// The shown flag is stored per level, so a newly reached level reads as unshown until
		// setShown(true) is called for it.
		this.isShown = F.toInt(GameActivity.dcm.getGameStateProperty(key + "_level_" + this.getCurrentLevel() + "_isShown", null), 0) == 1;
	}

	public static void createAll() {

		// only create all rewards once
		if (created) return;
		else created = true;

		ArrayList<RewardDefinition> rewardList = new ArrayList<>();

		// add the rewards of the tutorial first
		final ArrayList<RewardDefinition> tutorials = TutorialReward.getAll();
		if (tutorials != null) {
			for (RewardDefinition reward : tutorials) {
				// Tutorial rewards go into all directly and first, so get() and getAll() find them
				// before any later reward with the same key.
				all.add(reward);
			}
		}

		// tutorial completion reward (so we can set rewards to finish after the tutorial)
		TutorialReward tutorialReward = TutorialReward.getTutorialCompletionReward();

		// from level 10 on, mark all tutorial rewards as skipped
		if (GameState.getLevel() >= 10) for (RewardDefinition reward : tutorials) {
			// skip() sets each tutorial reward to its last threshold with no dialog and saves that
			// value.
			reward.skip();
		}

		// rows: { value needed, cash, diamonds, xp }
		long[][] rewardQuests = new long[][] { { 5, 0, 10, 0 }, { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
				{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 },
				{ 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 550, 0, 10, 0 }, { 600, 0, 10, 0 }, { 650, 0, 10, 0 }, { 700, 0, 10, 0 },
				{ 750, 0, 10, 0 }, { 800, 0, 10, 0 }, { 850, 0, 10, 0 }, { 900, 0, 10, 0 }, { 950, 0, 10, 0 }, { 1000, 0, 20, 0 }, { 1100, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1300, 0, 20, 0 },
				{ 1400, 0, 20, 0 }, { 1500, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1700, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 1900, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2100, 0, 20, 0 }, { 2200, 0, 20, 0 },
				{ 2300, 0, 20, 0 }, { 2400, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 2600, 0, 20, 0 }, { 2700, 0, 20, 0 }, { 2800, 0, 20, 0 }, { 2900, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3100, 0, 20, 0 },
				{ 3200, 0, 20, 0 }, { 3300, 0, 20, 0 }, { 3400, 0, 20, 0 }, { 3500, 0, 20, 0 }, { 3600, 0, 20, 0 }, { 3700, 0, 20, 0 }, { 3800, 0, 20, 0 }, { 3900, 0, 20, 0 }, { 4000, 0, 20, 0 } };

		long[][] rewardFlights = new long[][] { { 1, 10000, 10, 0 }, { 2, 10000, 10, 0 }, { 3, 10000, 10, 0 }, { 5, 20000, 10, 0 }, { 8, 20000, 10, 0 }, { 10, 20000, 10, 0 }, { 12, 20000, 10, 0 },
				{ 15, 30000, 10, 0 }, { 18, 30000, 10, 0 }, { 20, 30000, 10, 0 }, { 30, 30000, 10, 0 }, { 40, 40000, 10, 0 }, { 50, 40000, 10, 0 }, { 60, 40000, 10, 0 }, { 70, 40000, 10, 0 },
				{ 80, 40000, 10, 0 }, { 90, 40000, 10, 0 }, { 100, 40000, 10, 0 }, { 120, 50000, 10, 0 }, { 140, 50000, 10, 0 }, { 160, 50000, 10, 0 }, { 180, 50000, 10, 0 }, { 200, 50000, 10, 0 },
				{ 300, 50000, 10, 0 }, { 400, 50000, 10, 0 }, { 500, 50000, 10, 0 }, { 600, 50000, 10, 0 }, { 700, 50000, 10, 0 }, { 800, 50000, 10, 0 }, { 900, 50000, 10, 0 }, { 950, 50000, 10, 0 },
				{ 1000, 50000, 20, 0 }, { 1100, 50000, 20, 0 }, { 1200, 50000, 20, 0 }, { 1300, 50000, 20, 0 }, { 1400, 50000, 20, 0 }, { 1500, 50000, 20, 0 }, { 1600, 50000, 20, 0 },
				{ 1700, 50000, 20, 0 }, { 1800, 50000, 20, 0 }, { 1900, 50000, 20, 0 }, { 2000, 50000, 20, 0 }, { 2100, 50000, 20, 0 }, { 2200, 50000, 20, 0 }, { 2300, 50000, 20, 0 },
				{ 2400, 50000, 20, 0 }, { 2500, 50000, 20, 0 }, { 2600, 50000, 20, 0 }, { 2700, 50000, 20, 0 }, { 2800, 50000, 20, 0 }, { 2900, 50000, 20, 0 }, { 3000, 50000, 20, 0 },
				{ 3100, 50000, 20, 0 }, { 3200, 50000, 20, 0 }, { 3300, 50000, 20, 0 }, { 3400, 50000, 20, 0 }, { 3500, 50000, 20, 0 }, { 3600, 50000, 20, 0 }, { 3700, 50000, 20, 0 },
				{ 3800, 50000, 20, 0 }, { 3900, 50000, 20, 0 }, { 4000, 50000, 20, 0 } };

		long[][] rewardCargoFlights = new long[][] { { 1, 10000, 10, 0 }, { 2, 10000, 10, 0 }, { 3, 10000, 10, 0 }, { 5, 20000, 10, 0 }, { 8, 20000, 10, 0 }, { 10, 20000, 10, 0 }, { 12, 20000, 10, 0 },
				{ 15, 30000, 10, 0 }, { 18, 30000, 10, 0 }, { 20, 30000, 10, 0 }, { 30, 30000, 10, 0 }, { 40, 40000, 10, 0 }, { 50, 40000, 10, 0 }, { 60, 40000, 10, 0 }, { 70, 40000, 10, 0 },
				{ 80, 40000, 10, 0 }, { 90, 40000, 10, 0 }, { 100, 40000, 10, 0 }, { 120, 50000, 10, 0 }, { 140, 50000, 10, 0 }, { 160, 50000, 10, 0 }, { 180, 50000, 10, 0 }, { 200, 50000, 10, 0 },
				{ 300, 50000, 10, 0 }, { 400, 50000, 10, 0 }, { 500, 50000, 10, 0 }, { 600, 50000, 10, 0 }, { 700, 50000, 10, 0 }, { 800, 50000, 10, 0 }, { 900, 50000, 10, 0 }, { 950, 50000, 10, 0 },
				{ 1000, 50000, 20, 0 }, { 1100, 50000, 20, 0 }, { 1200, 50000, 20, 0 }, { 1300, 50000, 20, 0 }, { 1400, 50000, 20, 0 }, { 1500, 50000, 20, 0 }, { 1600, 50000, 20, 0 },
				{ 1700, 50000, 20, 0 }, { 1800, 50000, 20, 0 }, { 1900, 50000, 20, 0 }, { 2000, 50000, 20, 0 } };

		long[][] rewardTrafficTowerUpgrades = new long[][] { { 1, 0, 20, 500 }, { 2, 0, 20, 1000 }, { 3, 0, 20, 2000 }, { 4, 0, 20, 3000 } };
		long[][] rewardBuildHouses = new long[][] { { 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 }, { 10, 0, 20, 200 }, { 12, 0, 20, 500 }, { 15, 0, 20, 500 }, { 18, 0, 20, 500 },
				{ 20, 0, 20, 500 }, { 25, 0, 40, 500 }, { 30, 0, 40, 500 } };
		long[][] rewardBuildAccomodations = new long[][] { { 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 }, { 10, 0, 20, 200 }, { 12, 0, 20, 500 }, { 15, 0, 20, 500 }, { 18, 0, 20, 500 },
				{ 20, 0, 10, 500 }, { 25, 0, 40, 500 }, { 30, 0, 40, 500 } };
		long[][] rewardBuildAttraction = new long[][] { { 2, 0, 10, 200 }, { 3, 0, 10, 200 }, { 5, 0, 10, 200 }, { 8, 0, 10, 200 }, { 10, 0, 20, 200 }, { 12, 0, 20, 500 }, { 15, 0, 20, 500 }, { 18, 0, 20, 500 },
				{ 20, 0, 20, 500 }, { 25, 0, 40, 500 }, { 30, 0, 40, 500 } };
		long[][] rewardTerminalUpgrades = new long[][] { { 1, 0, 20, 500 }, { 2, 0, 20, 1000 }, { 3, 0, 20, 2000 }, { 4, 0, 20, 3000 }, { 5, 0, 20, 3000 }, { 6, 0, 20, 3000 } };

		long[][] rewardPassengersCollected = new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
				{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 },
				{ 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 },
				{ 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 },
				{ 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 },
				{ 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 },
				{ 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 },
				{ 14750, 0, 20, 0 }, { 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 }, };
		long[][] rewardCashCollected = new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
				{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 },
				{ 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 },
				{ 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 },
				{ 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 },
				{ 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 },
				{ 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 },
				{ 14750, 0, 20, 0 }, { 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 }, };
		long[][] rewardFuelCollected = new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
				{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 },
				{ 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 },
				{ 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 },
				{ 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 },
				{ 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 },
				{ 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 },
				{ 14750, 0, 20, 0 }, { 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 }, };
		long[][] rewardTouristPointsCollected = new long[][] { { 10, 0, 10, 0 }, { 20, 0, 10, 0 }, { 30, 0, 10, 0 }, { 40, 0, 10, 0 }, { 50, 0, 10, 0 }, { 60, 0, 10, 0 }, { 70, 0, 10, 0 },
				{ 80, 0, 10, 0 }, { 90, 0, 10, 0 }, { 100, 0, 10, 0 }, { 120, 0, 10, 0 }, { 140, 0, 10, 0 }, { 160, 0, 10, 0 }, { 180, 0, 10, 0 }, { 200, 0, 10, 0 }, { 250, 0, 10, 0 },
				{ 300, 0, 10, 0 }, { 350, 0, 10, 0 }, { 400, 0, 10, 0 }, { 450, 0, 10, 0 }, { 500, 0, 10, 0 }, { 600, 0, 10, 0 }, { 700, 0, 10, 0 }, { 800, 0, 10, 0 }, { 900, 0, 10, 0 },
				{ 1000, 0, 20, 0 }, { 1200, 0, 20, 0 }, { 1400, 0, 20, 0 }, { 1600, 0, 20, 0 }, { 1800, 0, 20, 0 }, { 2000, 0, 20, 0 }, { 2500, 0, 20, 0 }, { 3000, 0, 20, 0 }, { 3500, 0, 20, 0 },
				{ 4000, 0, 20, 0 }, { 4500, 0, 20, 0 }, { 5000, 0, 20, 0 }, { 5500, 0, 20, 0 }, { 6000, 0, 20, 0 }, { 6500, 0, 20, 0 }, { 7000, 0, 20, 0 }, { 7500, 0, 20, 0 }, { 8000, 0, 20, 0 },
				{ 8500, 0, 20, 0 }, { 9000, 0, 20, 0 }, { 9500, 0, 20, 0 }, { 10000, 0, 20, 0 }, { 10500, 0, 20, 0 }, { 11000, 0, 20, 0 }, { 11500, 0, 20, 0 }, { 12000, 0, 20, 0 }, { 12500, 0, 20, 0 },
				{ 12750, 0, 20, 0 }, { 13000, 0, 20, 0 }, { 13250, 0, 20, 0 }, { 13500, 0, 20, 0 }, { 13750, 0, 20, 0 }, { 14000, 0, 20, 0 }, { 14250, 0, 20, 0 }, { 14500, 0, 20, 0 },
				{ 14750, 0, 20, 0 }, { 15000, 0, 20, 0 }, { 15250, 0, 20, 0 }, { 15500, 0, 20, 0 }, { 15750, 0, 20, 0 }, };

		// Thresholds here are minutes; names and progress text show them divided by 60, e.g. 2160
		// shows as 36.
		long[][] rewardMinutesPlayed = new long[][] { { 60, 0, 10, 400 }, { 120, 0, 10, 600 }, { 180, 0, 10, 800 }, { 240, 0, 10, 1000 }, { 300, 0, 10, 1000 }, { 360, 0, 10, 1000 }, { 420, 0, 10, 2000 },
				{ 480, 0, 10, 2000 }, { 540, 0, 10, 2000 }, { 600, 0, 10, 2000 }, { 720, 0, 20, 2000 }, { 840, 0, 20, 3000 }, { 960, 0, 20, 3000 }, { 1080, 0, 20, 3000 }, { 1200, 0, 20, 3000 },
				{ 1320, 0, 20, 3000 }, { 1440, 0, 20, 3000 }, { 2160, 0, 20, 3000 }, { 2880, 0, 20, 4000 }, { 3600, 0, 20, 4000 }, { 4320, 0, 20, 4000 }, { 5040, 0, 20, 4000 }, { 5760, 0, 20, 4000 },
				{ 7200, 0, 20, 4000 }, };

		long[][] rewardSpeedup = new long[][] { { 1, 0, 10, 300 }, { 2, 0, 10, 300 }, { 3, 0, 10, 300 }, { 5, 0, 10, 600 }, { 8, 0, 10, 600 }, { 10, 0, 10, 600 }, { 12, 0, 10, 900 }, { 15, 0, 10, 900 },
				{ 20, 0, 10, 900 }, { 25, 0, 10, 1200 }, { 30, 0, 10, 1200 }, { 35, 0, 10, 1200 }, { 40, 0, 10, 1200 }, { 45, 0, 10, 1500 }, { 50, 0, 30, 1500 },
				{ 60, 0, 30, 1500 },
				{ 70, 0, 30, 1500 },
				{ 85, 0, 30, 1800 },
				{ 100, 0, 30, 1800 },
				{ 125, 0, 30, 1800 },
				{ 150, 0, 30, 1800 },
				{ 175, 0, 30, 1800 },
				{ 200, 0, 30, 2100 },
				{ 250, 0, 30, 2100 },
				{ 300, 0, 30, 2100 },
				{ 325, 0, 30, 2100 },
				{ 350, 0, 30, 2100 },
				{ 375, 0, 30, 2400 },
				{ 400, 0, 30, 2400 },
				{ 425, 0, 30, 2400 },
				{ 450, 0, 30, 2400 },
				{ 475, 0, 30, 2400 },
				{ 500, 0, 30, 2700 },
				{ 525, 0, 30, 2700 },
				{ 550, 0, 30, 2700 },
				{ 575, 0, 30, 2700 },
				{ 600, 0, 30, 2700 },
				{ 625, 0, 30, 3000 },
				{ 650, 0, 30, 3000 },
				{ 675, 0, 30, 3000 },
				{ 700, 0, 30, 3000 },
				{ 750, 0, 30, 3000 },
				{ 800, 0, 30, 3000 },
				{ 850, 0, 30, 3000 },
				{ 900, 0, 30, 3000 },
				{ 950, 0, 30, 3000 },
				{ 1000, 0, 30, 3000 } };

		long[][] rewardExpansions = new long[][] { { 1, 0, 0, 300 }, { 2, 0, 0, 600 }, { 3, 0, 0, 900 }, { 4, 0, 0, 1200 }, { 5, 0, 0, 1500 }, { 6, 0, 0, 1800 }, { 7, 0, 0, 2100 },
				{ 8, 0, 0, 2400 }, { 9, 0, 0, 2700 }, { 10, 0, 0, 3000 }, { 11, 0, 0, 3000 }, { 13, 0, 0, 3000 }, { 15, 0, 0, 3000 }, { 17, 0, 0, 3000 }, { 19, 0, 0, 3000 }, { 21, 0, 0, 3000 },
				{ 23, 0, 0, 3000 }, { 25, 0, 0, 3000 }, { 27, 0, 0, 3000 }, { 29, 0, 0, 3000 }, { 31, 0, 0, 3000 }, };

		// now add the reward definition to our list
		rewardList.add(new RewardDefinition(HOUSES_BUILT, R.plurals.reward_build_houses, true, "valueHousesBuilt", "reward_houses.png", rewardBuildHouses));
		rewardList.add(new RewardDefinition(ACCOMODATIONS_BUILT, R.plurals.reward_build_accomodations, true, "valueAccomodationsBuilt", "reward_accomodations.png", rewardBuildAccomodations));
		rewardList.add(new RewardDefinition(ATTRACTIONS_BUILT, R.plurals.reward_build_attractions, true, "valueAttractionsBuilt", "reward_attractions.png", rewardBuildAttraction));

		rewardList.add(new RewardDefinition(GUESTFLIGHTS, R.plurals.reward_receive_flights, true, "valueGuestFlights", "reward_flights_incoming.png", rewardQuests));
		rewardList.add(new RewardDefinition(PASSENGER_FLIGHTS, R.plurals.reward_complete_flights, true, "valueFlights", "reward_complete_flights.png", rewardFlights));

		// This override replaces the whole base test. Availability here depends only on the cargo
		// facility being unlocked, not on dependencies or finished state.
		RewardDefinition cargoFlightReward = new RewardDefinition(CARGO_FLIGHTS, R.plurals.reward_complete_cargo_flights, true, "valueCargoFlights", "reward_complete_cargo_flights.png", rewardCargoFlights) {

			@Override
			public boolean isAvailable() {
			
				return CargoFacility.isUnlocked();
			}
		};
		rewardList.add(cargoFlightReward);

		rewardList.add(new RewardDefinition(TRAFFIC_TOWER_UPGRADES, R.string.reward_upgrade_traffic_tower, false, "valueTrafficTowerUpgrades", "reward_upgrade_tower.png",
				rewardTrafficTowerUpgrades));
		rewardList.add(new RewardDefinition(TERMINAL_UPGRADES, R.string.reward_upgrade_terminal, false, "valueTerminalUpgrades", "reward_upgrade_terminal.png", rewardTerminalUpgrades));
		rewardList.add(new RewardDefinition(PASSENGERS_COLLECTED, R.plurals.reward_collect_passengers, true, "valuePassengersCollected", "reward_collect_passengers.png",
				rewardPassengersCollected));
		rewardList.add(new RewardDefinition(CASH_COLLECTED, R.plurals.reward_collect_cash, true, "valueCashCollected", "reward_collect_cash.png", rewardCashCollected));
		rewardList.add(new RewardDefinition(FUEL_COLLECTED, R.plurals.reward_collect_fuel, true, "valueFuelCollected", "reward_collect_fuel.png", rewardFuelCollected));
		rewardList.add(new RewardDefinition(TOURISTPOINTS_COLLECTED, R.plurals.reward_collect_tourist_points, true, "valueTouristPointsCollected", "reward_collect_tourists.png",
				rewardTouristPointsCollected));
		rewardList.add(new RewardDefinition(MINUTES_PLAYED, R.plurals.reward_hours_played, true, "valueMinutesPlayed", "reward_spend_hours.png", rewardMinutesPlayed));
		
		rewardList.add(new RewardDefinition(SPEEDUP, R.plurals.reward_speedup, true, "valueSpeedup", "reward_speedup.png", rewardSpeedup));

		// special expansion reward
		RewardDefinition reward = new RewardDefinition(EXPANSIONS, R.plurals.reward_buy_expansions, true, "valueExpansions", "reward_expansions.png", rewardExpansions);
		// Goes through the public setter, so expansions executed beyond the stored level show
		// reward dialogs and the value is saved.
		reward.setCurrentValue(ExpansionDefinition.expansionsExecuted());
		rewardList.add(reward);

		// finally get all destinations and add it to the specific list
		for (String destination : DestinationForPassengers.getListOfNames()) {
			DestinationForPassengers entry = new DestinationForPassengers(destination);
			rewardList.add(new DestinationReward(entry));
		}

		// add the currently created rewards permanently to the all list
		for (RewardDefinition def : rewardList) {
			// Every reward built here waits for the tutorial completion reward, and this replaces
			// any earlier dependency list. The contains check keeps an instance already in all
			// from being added twice.
			def.setRewardToFinishFirst(tutorialReward);
			if (!all.contains(def)) {
				all.add(def);
			}
		}
	}

	/**
	 * Retrieves the {@link RewardDefinition} instance with the given key. If no reward could be found to the given key, <code>null</code>
	 * is returned.
	 * 
	 * @param key
	 *            The key of the {@link RewardDefinition} we are looking for.
	 * @return {@link RewardDefinition} instance or <code>null</code> if the reward could not be found to the given <code>key</code>
	 */
	public static RewardDefinition get(String key) {

		// first make sure all rewards are created
		createAll();
		RewardDefinition quest = null;
		for (int index = 0; index < all.size(); index++) {
			quest = all.get(index);
			// Keys match case-insensitively, and the first match in the order of all wins; null is
			// returned when nothing matches.
			if (quest.getKey().equalsIgnoreCase(key)) return quest;
		}
		return null;
	}

	public static ArrayList<RewardDefinition> getAll() {

		// first make sure all rewards are created
		createAll();

		ArrayList<RewardDefinition> filteredList = new ArrayList<RewardDefinition>();
		ArrayList<String> possibleKeys = new ArrayList<String>();
		for (RewardDefinition reward : all) {
			// Unavailable rewards are dropped. Of rewards sharing a key, only the first in the
			// order of all is kept.
			if (reward.isAvailable() && !possibleKeys.contains(reward.getKey())) {
				filteredList.add(reward);
				possibleKeys.add(reward.getKey());
			}
		}

		return filteredList;
	}

	public static ArrayList<RewardDefinition> getAllSorted() {

		// The cache is rebuilt after any value change or while it is empty. When no reward is
		// available it stays empty and is rebuilt on every call. The returned list is the shared
		// cache itself.
		if ((hasChanged || sorted.size() == 0) && all.size() > 0) {

			ArrayList<RewardDefinition> list = getAll();

			// reset various variables
			hasChanged = false;
			sorted.clear();

			// Sorts the filtered copy; all keeps its creation order.
			Collections.sort(list, comparator);

			// add all sorted items to the personal sorted registry
			for (RewardDefinition reward : list) {
				sorted.add(reward);
			}
		}

		return sorted;
	}

	public static ArrayList<RewardDefinition> getAllSortedAndVisible() {

		ArrayList<RewardDefinition> filtered = getAllSorted();
		ArrayList<RewardDefinition> rewards = new ArrayList<RewardDefinition>();
		for (RewardDefinition reward : filtered) {
			if (reward.isVisibleInRewardsListWindow()) {
				rewards.add(reward);
			}
		}
		return rewards;
	}

	private long getMaxValue() {

		// Threshold of the last row, the value that finishes the reward.
		return definition[definition.length - 1][0];
	}

	/**
	 * Increases the value of the {@link RewardDefinition} with the given <code>key</code> by 1;
	 * 
	 * @param key
	 *            The key of the given {@link RewardDefinition}
	 */
	public static void plusOne(String key) {

		RewardDefinition quest = get(key);
		if (quest != null) {
			quest.plusOne();
		}
	}

	/**
	 * Setter method for this {@link RewardDefinition}s current value. This method also checks the new given <code>value</code>, if a new
	 * side quest has been reached. <br>
	 * The parameter <code>showReward</code> forces this method call to display a new reward dialog for successfully completed side
	 * quest(s).
	 * 
	 * @param value
	 *            The new value for this definition
	 * @param showReward
	 *            Defines if this method call should display new reward dialog for successfully completed quest(s) or not.
	 */
	private void setCurrentValue(long value, boolean showReward) {

		setCurrentValue(value, showReward, true);
	}

	private void setCurrentValue(long value, boolean showReward, boolean save) {

		// Rewards without a database property keep value 0, level 0 and progress 0 through this
		// path. The change flag is only ever set here, never cleared; getAllSorted clears it when
		// it rebuilds.
		if (dbProperty != null) {

			// store if we had a value change or not
			hasChanged = hasChanged || this.value != value;

			// set entry value
			this.value = value;
			// With save false, as in the constructor, the value read from storage is applied
			// without being written back. A newly reached level is still written below regardless
			// of this flag.
			if (save) {
				GameActivity.dcm.setGameStateProperty(dbProperty, value);
			}

			// determine if we now reached a new level
			this.level = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty + ".level"), 0);

			// The baseline is the level stored under dbProperty + ".level", not the in-memory
			// field, so a level already recorded is never reported again.
			int old = this.level;
			int max = this.getMaxLevel();

			// if level is less than maximum, keep on trying
			if (this.level < max) {
				// Every level above the stored one is tested and the loop does not stop early. One
				// call can therefore raise several levels and show one reward per level, which
				// relies on thresholds rising row by row. Example: houses at level 0 set to 25
				// reach levels 1 through 10 (thresholds 2 to 25) in one call.
				for (int level = this.level + 1; level <= max; level++) {
					if (value >= getValueNeededForNextReward(level)) {

						// new level has been reached, add quest to notifications list
						if (showReward) {
							Reward.add(this, getName(), getBitmap(), level, getCashReward(level), 0L, getDiamondReward(level), getXpReward(level), Tutorial.isFinished());
						}
						this.level = level;

						// the new level has not been shown yet
						this.isShown = false;
					}
				}
			}

			// check if level has been changed and store it in our database
			if (old != this.level) {
				GameActivity.dcm.setGameStateProperty(dbProperty + ".level", this.level);
			}

			// calculate current progress and cache it
			int previous = (int) this.getPreviousValue();
			int current = (int) this.getCurrentValue();
			int next = (int) this.getNextValue();

			// Progress runs from the threshold of the level before the current one up to the next
			// threshold. Example: houses at level 1 with value 2 have previous 0 and next 3,
			// giving (2-0)*100/(3-0) = 66. When previous and current are equal, the plain ratio
			// current*100/next is used. The values are cast to int, so thresholds must fit in an
			// int and the next threshold must not be 0.
			if (previous == current) this.progress = current * 100 / next;
			else this.progress = (current - previous) * 100 / (next - previous);
		}
	}

	/**
	 * Sets the current value for the given {@link RewardDefinition} as specified by <code>key</code>.
	 */
	public static void setCurrentValue(String key, long currentValue) {

		RewardDefinition quest = get(key);
		if (quest != null) {
			quest.setCurrentValue(currentValue);
		}
	}

	/**
	 * Reloads the stored value of this reward from the game state and applies it, which may reach new levels.
	 */
	public void checkValue() {

		if (dbProperty != null) {
			long currentValue = F.toInt(GameActivity.dcm.getGameStateProperty(dbProperty, null), 0);
			this.setCurrentValue(currentValue);
		}
	}

	/**
	 * Informs the caller, if all needed rewards (see {@link #setRewardToFinishFirst(RewardDefinition...)}) are finished or not.
	 * 
	 * @return <code>true</code> if all rewards of the finishThisFirst list are finished. If no rewards have been added to the list,
	 *         this method always returns <code>true</code>
	 */
	public boolean dependenciesFinished() {

		// A dependency blocks while it is still available or not yet finished. Null entries are
		// ignored, and no list at all counts as finished.
		if (this.finishThisFirst != null) {
			for (RewardDefinition reward : this.finishThisFirst) {
				if (reward != null && (reward.isAvailable() || !reward.isFinished())) return false;
			}
		}
		return true;
	}

	@Override
	public Bitmap getBitmap() {

		// The file name takes precedence over the resource id; with neither, the generic reward
		// drawable is used.
		if(this.fileName != null) return ResourceManager.getBitmap("images/rewards/" + this.fileName, 124, 124);
		if(this.resourceId != null) return BitmapFactory.decodeResource(Game.instance.getResources(), this.resourceId);
		else return BitmapFactory.decodeResource(Game.instance.getResources(), R.drawable.reward);
	}

	@Override
	public View.OnClickListener getButtonListener() {

		return null;
	}

	@Override
	public String getButtonText() {

		return null;
	}

	public long getCashReward(int level) {

		// Levels run from 0 to getMaxLevel(); level 0 reads the padding row and gives 0.
		return definition[level][1];
	}

	public int getCompareProgressAbsolute() {

		// Distance left to the next threshold; it is 0 once that threshold is reached, because the
		// current value is capped there.
		long current = this.getCurrentValue();
		long next = this.getNextValue();
		return (int) (next - current);
	}

	public int getCompareProgressRelative() {

		long current = this.getCurrentValue();
		long next = this.getNextValue();
		// Integer division gives 0 until current reaches next; since current is capped at next,
		// the result is only 0 or 5.
		return 5 * (int) ((current != 0 && next != 0) ? current / next : 0);
	}

	public int getCurrentLevel() {

		return this.level;
	}

	@Override
	public long getCurrentValue() {

		// Capped at the next threshold, so at max level a larger stored value reads as the last
		// threshold. Example: last threshold 30 and stored value 50 reads as 30.
		return Math.min(this.value, getNextValue());
	}

	public long getDiamondReward(int level) {

		return definition[level][2];
	}

	@Override
	public String getKey() {

		return key;
	}

	public int getMaxLevel() {

		// Equals the number of rows passed to the constructor, because of the padding row.
		return definition.length - 1;
	}

	@Override
	public String getName() {

		// The name describes the next target, not the value already reached.
		return getName(getNextValue());
	}

	/**
	 * If using plural: The value to replace %d with. <br>
	 * 
	 * @param value
	 */
	protected String getName(long value) {
		
		// value / 60 is integer division before rounding, so 90 minutes shows as 1.
		if(this.key.equals(MINUTES_PLAYED)) value = Math.round(value / 60);
		
		if (usePlurals) {
			
			// Quantities above 1 are passed as 2, so the plural form is chosen from 0, 1 or 2
			// while the full value fills the format argument.
			return GameActivity.instance.getResources().getQuantityString(stringResId, value <= 1 ? (int) value : 2, value);
		} else {
			return GameActivity.instance.getResources().getString(stringResId, (int) value);
		}
	}

	public int getNextLevel() {

		// Capped at the max level, so at the top the next level is the last row and its rewards
		// are reported again.
		return Math.min(getMaxLevel(), getCurrentLevel() + 1);
	}

	@Override
	public long getNextLevelCash() {

		return getCashReward(getNextLevel());
	}

	@Override
	public long getNextLevelDiamonds() {

		return getDiamondReward(getNextLevel());
	}

	@Override
	public long getNextLevelGold() {

		return 0;
	}

	@Override
	public long getNextLevelXP() {

		return getXpReward(getNextLevel());
	}

	public long getNextValue() {

		return getValue(getNextLevel());
	}

	public int getPreviousLevel() {

		// Levels 0 and 1 both use level 0, with value 0, as their previous level.
		return Math.min(definition.length - 1, Math.max(0, level - 1));
	}

	public long getPreviousValue() {

		return getValue(getPreviousLevel());
	}

	public int getPriority() {

		return 0;
	}

	protected int getProgress() {

		return progress;
	}

	@Override
	public String getProgressAsString() {

		long current = getCurrentValue();
		long max = getNextValue();

		if (this.key.equals(MINUTES_PLAYED)) {
			current = Math.round(current / 60);
			max = Math.round(max / 60);
		}

		// Values over 1000 go through F.numberFormat; smaller ones are printed plain.
		return String.format("%s/%s", current > 1000 ? F.numberFormat(current, false) : String.valueOf(current),
				max > 1000 ? F.numberFormat(max, false) : String.valueOf(max));
	}

	@Override
	public int getProgressRelative(long max) {

		long current = getCurrentValue();
		long next = getNextValue();
		// Scales current to the range 0..max; e.g. current 3, next 5 and max 100 give 60.
		return (int) ((current != 0 && next != 0) ? current * max / next : 0);
	}

	
	public Bitmap getSmallBitmap() {

		if(this.fileName != null) return ResourceManager.getBitmap("images/rewards/small/" + this.fileName, 75, 75);
		if(this.resourceId != null) return BitmapFactory.decodeResource(Game.instance.getResources(), this.resourceId);
		else return BitmapFactory.decodeResource(Game.instance.getResources(), R.drawable.reward);
	}
	
	public long getValue(int level) {

		return definition[level][0];
	}

	public long getValueNeededForNextReward(int level) {

		return definition[level][0];
	}

	public long getXpReward(int level) {

		return definition[level][3];
	}

	public boolean isAvailable() {

		// Available only below the last threshold, with all dependencies finished and the next
		// threshold not yet reached.
		return getCurrentValue() < this.definition[this.definition.length - 1][0] && dependenciesFinished() && !isFinished();
	}

	public boolean isFinished() {

		// Because the current value is capped at the next threshold, this is true exactly when
		// that threshold is reached.
		return getCurrentValue() >= getNextValue();
	}

	@Override
	public boolean isShown() {

		return isShown;
	}

	public boolean isVisibleInRewardsListWindow() {

		return isAvailable();
	}

	@Override
	public void onHide() {

		// nothing to do
	}

	public void plusOne() {

		// Adds 1 to the capped value, so at max level the stored value never gets past the last
		// threshold plus 1.
		this.setCurrentValue(this.getCurrentValue() + 1);
	}

	/**
	 * Sets the current value of this {@link RewardDefinition}. If the new <code>value</code> results in reaching a new quest level,
	 * a new reward dialog will be shown to the user.
	 */
	public void setCurrentValue(long value) {

		this.setCurrentValue(value, true);
	}

	public void setRewardToFinishFirst(RewardDefinition... reward) {

		// Replaces any earlier list rather than adding to it; a single null argument yields a list
		// that dependenciesFinished ignores.
		this.finishThisFirst = new ArrayList<RewardDefinition>();
		for (RewardDefinition rewardDef : reward) {
			this.finishThisFirst.add(rewardDef);
		}
	}

	@Override
	public void setShown(boolean shown) {

		// Only true is stored; passing false changes nothing.
		if (shown) {
			this.isShown = true;
			GameActivity.dcm.setGameStateProperty(this.key + "_level_" + this.getCurrentLevel() + "_isShown", 1);
			
			//force recreating list
			Quests.clear();
		}
	}

	/**
	 * Marks this {@link RewardDefinition} as skipped by setting its current value to the maximum value.
	 */
	public void skip() {

		// Sets the value to the last threshold without dialogs. The value is saved and every level
		// is recorded as reached.
		this.setCurrentValue(this.getMaxValue(), false);
	}
}

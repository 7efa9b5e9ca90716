/*
 * Builds a random guest-flight offer pairing an airplane, a passenger destination and level-scaled
 * fuel, tourist-point and XP amounts that expire after a short timer. Plane and destination
 * definitions are read once into shared static lists and reshuffled for each offer. Offers
 * round-trip through a semicolon-separated string via toString and fromString; a restored offer
 * carries only the destination and the three amounts, and isValid reports whether an offer is
 * still usable.
 */
package objects;

import android.graphics.Bitmap;
import android.widget.ImageView;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;

import managers.ResourceManager;

public class GuestFlight {

	/**
	 * Destination key with its passenger count; a count that F.toInt cannot parse becomes 0.
	 */
	private class DestinationData {

		String key;
		int passengers;

		public DestinationData(String key) {
			this.key = key;
			String value = ObjectDefinition.getProperty(key, "passengers");
			this.passengers = F.toInt(value, 0);
		}
	}

	/**
	 * Airplane definition values, each read by property name and defaulting to 0 when missing or
	 * unparsable.
	 */
	private class PlaneData {

		String key;
		int unlockLevel;
		int minRunway;
		int passengers;

		public PlaneData(String key) {
			this.key = key;
			String value = ObjectDefinition.getProperty(key, "unlockLevel");
			this.unlockLevel = F.toInt(value, 0);
			value = ObjectDefinition.getProperty(key, "minRunwayType");
			this.minRunway = F.toInt(value, 0);
			value = ObjectDefinition.getProperty(key, "passengers");
			this.passengers = F.toInt(value, 0);
		}
	}

	/**
	 * Shared by every offer and filled on first use from GridObject.AIRPLANE and
	 * DestinationForPassengers.getListOfNames.
	 */
	private static ArrayList<PlaneData> PLANE_DATALIST;
	private static ArrayList<DestinationData> DESTINATION_DATALIST;
	private PlaneData planeData;
	private DestinationForPassengers destination;
	private int touristPointsCost;
	private int fuelCost;
	private int profitXP;
	private int minimumRunwayLevel;
	private Alert timer;

	/**
	 * Per-level value tables: row 0 fuel cost, row 1 tourist points cost,
	 * row 2 XP reward.
	 */
	private int[][] valuesPerLevel = new int[][] {
			{ 10, 15, 20, 25, 50, 55, 60, 65, 70, 115, 125, 135, 146, 157,
					189, 207, 221, 235, 250, 305, 332, 349, 367, 385, 424, 459,
					480, 501, 523, 585, 615, 625, 635, 645, 675, 685, 695, 705,
					715, 765, 775, 785, 795, 805, 835, 845, 855, 865, 875, 925,
					935, 945, 955, 965, 995, 1005, 1015, 1025, 1035, 1085, 1100 },
			{ 20, 25, 30, 35, 60, 65, 70, 75, 80, 125, 135, 146, 157, 168, 200,
					222, 236, 251, 267, 323, 364, 383, 403, 423, 464, 529, 554,
					579, 604, 670, 755, 765, 775, 785, 815, 825, 835, 845, 855,
					905, 915, 925, 935, 945, 975, 985, 995, 1005, 1015, 1065,
					1075, 1085, 1095, 1105, 1135, 1145, 1155, 1165, 1175, 1225,
					1235 },
			{ 30, 40, 50, 60, 110, 120, 130, 140, 150, 240, 260, 281, 303, 325,
					389, 429, 457, 486, 517, 628, 696, 732, 770, 808, 888, 988,
					1034, 1080, 1127, 1255, 1370, 1390, 1410, 1430, 1490, 1510,
					1530, 1550, 1570, 1670, 1690, 1710, 1730, 1750, 1810, 1830,
					1850, 1870, 1890, 1990, 2010, 2030, 2050, 2070, 2130, 2150,
					2170, 2190, 2210, 2310, 2330 }

	};

	/*
	 * ============================================================================
	 * Public methods
	 * ============================================================================
	 */

	public GuestFlight() {

		// The offer expires after a random 40-90 seconds
		this.timer = Alert.setRelativeExpirationSeconds(F.getRandom(40, 90));

		// Refilled only when missing or empty, so later offers reuse the parsed definitions.
		if (PLANE_DATALIST == null || PLANE_DATALIST.size() == 0) {
			PLANE_DATALIST = new ArrayList<GuestFlight.PlaneData>();

			for (int i = 0; i < GridObject.AIRPLANE.length; i++) {
				PlaneData data = new PlaneData(GridObject.AIRPLANE[i]);
				PLANE_DATALIST.add(data);
			}
		}

		// Get a random airplane by level and free runway; the last match in
		// the shuffled list wins

		Collections.shuffle(PLANE_DATALIST);

		planeData = null;
		// A plane at or below the player's level qualifies; a higher plane qualifies only while
		// Runway.getFree finds a runway for its minimum type. With no qualifying plane, planeData
		// stays null and no costs are set.
		for (PlaneData data : PLANE_DATALIST) {
			if (data.unlockLevel <= GameState.getLevel()) {
				for (int i = 0; i < data.unlockLevel + 2; i++) {
					planeData = data;
				}
			} else {
				Runway runway = Runway.getFree(data.minRunway);
				if (runway != null) {
					for (int i = 0; i < (data.unlockLevel + 4) / 3; i++) {
						planeData = data;
					}
				}
			}
		}

		if (planeData != null) {
			this.minimumRunwayLevel = planeData.minRunway;

			// Get a destination. First again load destinations
			if (DESTINATION_DATALIST == null
					|| DESTINATION_DATALIST.size() == 0) {
				DESTINATION_DATALIST = new ArrayList<GuestFlight.DestinationData>();

				for (String key : DestinationForPassengers
						.getListOfNames()) {
					DestinationData data = new DestinationData(key);
					DESTINATION_DATALIST.add(data);
				}
			}

			Collections.shuffle(DESTINATION_DATALIST);
			// The last shuffled destination whose passenger count fits the plane wins; if none
			// fits, destination stays null and isValid returns false.
			for (DestinationData data : DESTINATION_DATALIST) {
				if (data.passengers <= planeData.passengers) {
					this.destination = new DestinationForPassengers(
							data.key);
				}
			}

			int minLevel;
			// The minimum comes from three levels lower when that is above 0. For example, at
			// level 5 the fuel range is valuesPerLevel[0][2]=20 to valuesPerLevel[0][5]=55.
			int level = GameState.getLevel() - 3;
			// Below level 4 the minimum and maximum both come from the current level, so the range
			// collapses to one table value; the level must be a valid index into each row.
			if (level > 0)
				minLevel = level;
			else
				minLevel = GameState.getLevel();

			int minValue = this.valuesPerLevel[0][minLevel];
			int maxValue = this.valuesPerLevel[0][GameState.getLevel()];

			// The drawn tenths give a scaling factor; for example fuel 40 with 7 tenths gives
			// (int)(40 * 0.7) = 28.
			float tenths = F.getRandom(5, 10);
			float divisor = 10;
			float factor = tenths / divisor;
			this.fuelCost = (int) (F.getRandom(minValue, maxValue) * factor);

			minValue = this.valuesPerLevel[1][minLevel];
			maxValue = this.valuesPerLevel[1][GameState.getLevel()];

			tenths = F.getRandom(5, 10);
			divisor = 10;
			factor = tenths / divisor;
			this.touristPointsCost = (int) (F.getRandom(minValue, maxValue) * factor);

			minValue = this.valuesPerLevel[2][minLevel];
			maxValue = this.valuesPerLevel[2][GameState.getLevel()];

			// XP is drawn from the table range without the tenths scaling applied to the two
			// costs.
			this.profitXP = F.getRandom(minValue, maxValue);
		}
	}

	private GuestFlight(Void v) {
	}

	/**
	 * Expects five fields in toString's order; the plane key in parts[1] is not read, and any
	 * malformed, empty or non-positive data returns null.
	 */
	public static GuestFlight fromString(String data) {
		GuestFlight flight = null;

		if (data != null && !data.trim().equals("")) {
			String[] parts = data.split(";");
			if (parts.length == 5) {
				DestinationForPassengers destination = new DestinationForPassengers(parts[0]);
				int touristPointsCost = F.toInt(parts[2], 0);
				int fuelCost = F.toInt(parts[3], 0);
				int profitXP = F.toInt(parts[4], 0);

				if (destination.getName() != null
						&& !destination.getName().equals("")
						&& touristPointsCost > 0 && fuelCost > 0
						&& profitXP > 0) {
					// The Void constructor skips the random generation, so this offer has no
					// timer, plane data or runway level, and isValid returns false for it.
					flight = new GuestFlight(null);
					flight.destination = destination;
					flight.touristPointsCost = touristPointsCost;
					flight.fuelCost = fuelCost;
					flight.profitXP = profitXP;
				}
			}
		}
		return flight;
	}

	public String getAirplaneKey() {
		return planeData.key;
	}

	public Bitmap getBitmap() {
		return ResourceManager.getBitmap("images/airplanes/guest"
				+ getAirplaneKey() + "_preview.png", 150, 150);
	}

	public DestinationForPassengers getDestination() {
		return destination;
	}

	public int getFuelCost() {
		return fuelCost;
	}

	public int getMinimumRunwayLevel() {
		return minimumRunwayLevel;
	}

	public String getName() {
		return this.destination.getName();
	}

	public int getProfitXP() {
		return profitXP;
	}

	public int getTouristPointsCost() {
		return touristPointsCost;
	}

	public boolean isExpired() {
		return timer.isExpired();
	}

	public boolean isRunwayFree() {
		return Runway.getFree(minimumRunwayLevel) != null;
	}

	/**
	 * Requires a running timer, a destination, a positive runway level and a non-empty plane key;
	 * offers with no qualifying plane or restored by fromString fail.
	 */
	public boolean isValid() {
		return timer != null && !timer.isExpired() && destination != null
				&& minimumRunwayLevel > 0 && planeData != null
				&& planeData.key != null && !planeData.key.equals("");
	}

	public void setFacebookPicture(ImageView imageView) {
	}

	/**
	 * Field order must match what fromString splits on: destination, plane, tourist points, fuel,
	 * XP.
	 */
	public String toString() {
		return destination.getKey() + ";" + planeData.key + ";" + touristPointsCost + ";"
				+ fuelCost + ";" + profitXP;
	}
}

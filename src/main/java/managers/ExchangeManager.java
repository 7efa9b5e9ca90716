/*
 * Converts between diamonds, cash, fuel and tourist points in both directions. The overload taking
 * output before amount gives the input needed for a wanted output; the one taking amount before
 * output gives what an input yields. Cash rates are scaled by a per-level factor read from API
 * properties.
 */
package managers;

import common.F;

import engine.GameActivity;

import game.GameState;

public class ExchangeManager {

	private static double cashValuePerDiamond = 1000;
	private static double oneDiamondToFuel = 20;
	private static double thousandCashToTouristPoints = 20;

	public static enum Input {
		DIAMONDS, CASH
	}

	public static enum Output {
		CASH, FUEL, TOURISTPOINTS, DIAMONDS
	}

	// How much input (diamond/cash) is needed to get the given amount of output
	public static long exchangeValue(Input input, Output output, long amount) {
		// At factor 1, 2500 cash costs ceil(2.5) = 3 diamonds, with at least 1 charged. Tourist
		// points cost 50 cash each, so 3 points cost 150 cash, but never less than 100.
		if (input == Input.DIAMONDS && output == Output.CASH)
			return Math.max(1, (int) Math.ceil((double) amount / getCashDevaluationFactor() / cashValuePerDiamond));
		else if (input == Input.DIAMONDS && output == Output.FUEL) {
			int diamonds = 0;
			double remainingFuel = amount;
			// Counts diamonds in steps of 20 fuel, which rounds up: 45 fuel takes 3; 0 fuel gives
			// 0, which is raised to 1.
			while (remainingFuel > 0) {
				diamonds++;
				remainingFuel -= oneDiamondToFuel;
			}
			return Math.max(1, diamonds);
		} else if (input == Input.CASH && output == Output.TOURISTPOINTS)
			return (int) Math.max(100, Math.ceil((double) (1000 * amount) / thousandCashToTouristPoints));
		else
			return -1;
	}

	// How much will given amount of input (diamond/cash) deliver in output
	public static long exchangeValue(Input input, long amount, Output output) {
		// The factor is applied after flooring, so 2 diamonds at factor 1.5 give 3000 cash.
		if (input == Input.DIAMONDS && output == Output.CASH) {
			double cashFactor = getCashDevaluationFactor();
			return (int) Math.max(1.0d, (int) Math.floor(amount * cashValuePerDiamond) * cashFactor);
		} else if (input == Input.DIAMONDS && output == Output.FUEL) {
			return Math.max(1, (int) Math.floor(amount * oneDiamondToFuel));
		} else if (input == Input.CASH && output == Output.TOURISTPOINTS) {
			// 5000 cash gives 100 tourist points; anything that would give less yields 87.
			return Math.max(87, (int) Math.floor(amount * thousandCashToTouristPoints / 1000));
		} else if (input == Input.CASH && output == Output.DIAMONDS) {
			double cashFactor = getCashDevaluationFactor();
			// Cash is floored to whole diamonds before dividing by the factor, so 2500 cash at
			// factor 1 gives 2.
			return (int) Math.max(1.0d, (int) Math.floor((double) amount / cashValuePerDiamond) / cashFactor);
		} else
			return -1;
	}

	// Get the devaluation factor for cash, falling back to lower levels
	private static double getCashDevaluationFactor() {
		// Walks from the current level down to 0 and uses the first deval_cash_<level> found, so
		// level 5 with only deval_cash_3 set uses that value; if none is found the factor is 1.
		int level = GameState.getLevel();
		String factorString = null;
		while (factorString == null && level >= 0) {
			factorString = GameActivity.dcm.getApiProperty("deval_cash_" + level, null);
			level--;
		}
		return (factorString == null) ? 1 : F.toDouble(factorString, 1);
	}
}

/*
 * Describes a purchasable bundle and formats it for display. The first positive amount among
 * diamonds, gold and cash, checked in that order, decides the currency, amount, name and
 * description.
 */
package objects;

import common.F;

public class PricePoint {

	//PRICE POINT description
	public String name;
	public String euroPrice;
	public String dollarPrice;
	public int cashAmount;
	public int diamondsAmount;
	public int goldAmount;
	public boolean isSale = false;

	public String currencyName() {
		// Returns an empty name when no amount is positive, whereas getAmount and the text methods
		// fall back to cash.
		return diamondsAmount > 0 ? "diamonds" : goldAmount > 0 ? "gold" : cashAmount > 0 ? "cash" : "";
	}

	public static String PRICEPOINT_SALE_SUFFIX = ".sale";

	/**
	 * Returns diamonds, gold or cash amount
	 *
	 * @return amount
	 */
	public int getAmount() {
		if (diamondsAmount > 0) {
			return diamondsAmount;
		} else if (goldAmount > 0) {
			return goldAmount;
		}

		return cashAmount;
	}

	/**
	 * Generates description from cashAmount, goldAmount or diamondsAmount
	 *
	 * @return String
	 */
	public String toDescription() {
		if (diamondsAmount > 0) {
			// Amounts below 10000 are printed as plain integers; larger ones go through
			// F.numberFormat.
			return "Add " + (diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " diamonds";
		}
		if (goldAmount > 0) {
			return "Add " + (goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " gold";
		}
		return "Add " + (cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " cash";
	}

	/**
	 * Generates name from cashAmount, goldAmount or diamondsAmount
	 *
	 * @return String
	 */
	public String toName() {
		// A point counts as on sale by its flag or by a name ending in .sale; e.g. 500 gold with
		// that suffix gives 500 GOLD (SALE).
		boolean isSale = this.isSale || (name != null && name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX));
		String saleAppendix = isSale ? " (SALE)" : "";
		if (diamondsAmount > 0) {
			return (diamondsAmount < 10000 ? diamondsAmount : F.numberFormat(diamondsAmount, false)) + " DIAMONDS" + saleAppendix;
		}
		if (goldAmount > 0) {
			return (goldAmount < 10000 ? goldAmount : F.numberFormat(goldAmount, false)) + " GOLD" + saleAppendix;
		}
		return (cashAmount < 10000 ? cashAmount : F.numberFormat(cashAmount, false)) + " CASH" + saleAppendix;
	}
}//class

/*
 * Item holding a currency type and an amount in its parameters; use turns them into a
 * received-money popup.
 */
package items;

import common.F;

import engine.GameActivity;

import gui.MoneyReceived;

public class Currency extends Item {
    public static final String CASH = "CASH";
    public static final String DIAMONDS = "DIAMONDS";
    public static final String GOLD = "GOLD";

    private static final String AMOUNT = "AMOUNT";
    private static final String TYPE = "TYPE";

    public Currency(Integer id, String params) {
        super(id, Currency.class.getSimpleName(), params);
    }

    /**
     * Builds an unsaved item with id 0, so get(GOLD, 50) stores TYPE=GOLD and AMOUNT=50.
     */
    public static Currency get(String type, int amount) {
        return new Currency(0, TYPE + "=" + type + "&" + AMOUNT + "=" + amount);
    }

    /**
     * Parsed through F.toInt with a fallback of 0.
     */
    public int getAmount() {
        return F.toInt(getParameter(AMOUNT), 0);
    }

    public String getType() {
        return getParameter(TYPE);
    }

    /**
     * The type is matched ignoring case, and the amount goes into that type's slot: cash first,
     * gold second, diamonds third. An unrecognised or empty type shows nothing.
     */
    public void use() {
        if (getType().equalsIgnoreCase(DIAMONDS)) {
            MoneyReceived.show(GameActivity.string("you_received"), 0L, 0L, getAmount());
        }
        if (getType().equalsIgnoreCase(GOLD)) {
            MoneyReceived.show(GameActivity.string("you_received"), 0L, getAmount(), 0L);
        }
        if (getType().equalsIgnoreCase(CASH)) {
            MoneyReceived.show(GameActivity.string("you_received"), getAmount(), 0L, 0L);
        }
    }

}

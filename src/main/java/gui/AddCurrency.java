/*
 * Banks purchased cash, gold, XP and diamonds as running totals in game-state properties; check
 * shows all of them in one MoneyReceived window and zeroes them. Every add sets the check flag.
 * check reads the properties only while that flag is set and no window is visible. After the
 * second read since recheck, each read turns the flag off until the next add or recheck.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.DataCollectionManager;
import managers.WindowManager;

public class AddCurrency
{
  /**
   * True while the properties may hold amounts not yet shown.
   */
  private static boolean check = true;
  /**
   * Reads since the last recheck; from the second read on, each read turns check off.
   */
  private static int checkAmount = 0;

  /**
   * Adds to the stored total, which is kept as a string; an absent value counts as 0, so calls
   * with 100 and then 50 leave "150".
   */
  public static void cashPurchased(long cashPurchased)
  {
    DataCollectionManager dcm = GameActivity.dcm;

    String currentCashPurchasedStr = dcm.getGameStateProperty("cashPurchased");
    long currentCashPurchased = F.toLong(currentCashPurchasedStr, Integer.valueOf(0)).longValue();
    long newCashPurchased = currentCashPurchased + cashPurchased;
    currentCashPurchasedStr = "" + newCashPurchased;
    dcm.setGameStateProperty("cashPurchased", currentCashPurchasedStr);

    check = true;
  }

  public static boolean check() {
    if (!WindowManager.isAnyWindowVisible()) {
      boolean recheck = check;

      if (recheck) {
        DataCollectionManager dcm = GameActivity.dcm;

        int goldPurchased = F.toInt(dcm.getGameStateProperty("goldPurchased"), 0);
        int cashPurchased = F.toInt(dcm.getGameStateProperty("cashPurchased"), 0);
        int xpPurchased = F.toInt(dcm.getGameStateProperty("xpPurchased"), 0);
        int diamondPurchased = F.toInt(dcm.getGameStateProperty("diamondsPurchased"), 0);

        checkAmount += 1;
        // After recheck, the first read leaves check true and the second sets it false; later adds
        // allow just one read each.
        check = checkAmount < 2;

        if ((goldPurchased > 0) || (cashPurchased > 0) || (xpPurchased > 0) || (diamondPurchased > 0)) {
          // Shows every currency in one window, then zeroes all four totals so they are not shown
          // twice.
          MoneyReceived.show("", cashPurchased, goldPurchased, diamondPurchased, xpPurchased);
          dcm.setGameStateProperty("goldPurchased", "0");
          dcm.setGameStateProperty("cashPurchased", "0");
          dcm.setGameStateProperty("xpPurchased", "0");
          dcm.setGameStateProperty("diamondsPurchased", "0");
          return true;
        }
        return false;
      }

    }

    return false;
  }

  public static void diamondsPurchased(long diamondsPurchased)
  {
    DataCollectionManager dcm = GameActivity.dcm;

    String currentCashPurchasedStr = dcm.getGameStateProperty("diamondsPurchased");
    long currentDiamondPurchased = F.toLong(currentCashPurchasedStr, Integer.valueOf(0)).longValue();
    long newDiamondPurchased = currentDiamondPurchased + diamondsPurchased;
    currentCashPurchasedStr = "" + newDiamondPurchased;
    dcm.setGameStateProperty("diamondsPurchased", currentCashPurchasedStr);

    check = true;
  }

  public static void goldPurchased(long goldPurchased)
  {
    DataCollectionManager dcm = GameActivity.dcm;

    String currentGoldPurchasedStr = dcm.getGameStateProperty("goldPurchased");
    long currentGoldPurchased = F.toLong(currentGoldPurchasedStr, Integer.valueOf(0)).longValue();
    long newGoldPurchased = currentGoldPurchased + goldPurchased;
    currentGoldPurchasedStr = "" + newGoldPurchased;
    dcm.setGameStateProperty("goldPurchased", currentGoldPurchasedStr);

    check = true;
  }

  public static void recheck() {
    check = true;
    checkAmount = 0;
  }

  public static void xpPurchased(long xpPurchased)
  {
    DataCollectionManager dcm = GameActivity.dcm;

    String currentXpPurchasedStr = dcm.getGameStateProperty("xpPurchased");
    long currentXpPurchased = F.toLong(currentXpPurchasedStr, Integer.valueOf(0)).longValue();
    long newXpPurchased = currentXpPurchased + xpPurchased;
    currentXpPurchasedStr = "" + newXpPurchased;
    dcm.setGameStateProperty("xpPurchased", currentXpPurchasedStr);

    check = true;
  }
}

/*
 * Shows one airplane definition's name, price, passengers, cargo note and minimum hangar and
 * runway types, and buys it into a hangar when OK is tapped. open stores the key and type in
 * static fields, builds the window when none exists and fills it through update. hide drops the
 * instance and the key, so the next open builds a fresh window. A purchase takes the hangar from
 * Hangar.getLastHangarWindowViewed and checks its level against minHangarType before it charges
 * cash or diamonds and saves a new OwnAirplane.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;
import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import java.util.HashMap;

import managers.ExchangeManager;
import managers.ObjectManager;
import managers.RewardManager;
import managers.WindowManager;

import vehicles.OwnAirplane;

/**
 * Detail window for one airplane definition. openType 0 buys with cash; openType 1 buys at once
 * for the diamond amount instantDiamondsCost worked out in getElements.
 */
public class Airplane extends Window
{
  /**
   * Null whenever the window has been hidden.
   */
  private static Airplane instance = null;
  private static String activeKey;
  private ImageView lock;
  private ImageView preview;
  private TextView title;
  private TextView properties;
  private Button ok;
  private Button cancel;
  /**
   * Static and set by open; it is read both when the elements are built and in the OK handler.
   */
  public static int openType = 0;
  private TextView unLockBuyDesc;
  /**
   * Set only in getElements for openType 1; otherwise it stays 0.
   */
  public long instantDiamondsCost;

  private Airplane()
  {
    super(R.layout.airplane_option, false);
  }

  public static void checkInstance() {
    if (instance == null) {
      instance = new Airplane();
      instance.inflate();
    }
  }

  public static void close()
  {
    if (instance != null) {
      instance.hide();
    }
  }

  public static String getActiveKey()
  {
    return activeKey;
  }

  public static boolean isOpen() {
    return (instance != null) && (WindowManager.isVisible(Airplane.class.getName()));
  }

  /**
   * Ignored while the window is visible, so a second open keeps the key and type already in use.
   */
  public static void open(String objectKey, int type)
  {
    if (!isOpen()) {
      openType = type;
      activeKey = objectKey;
      checkInstance();
      instance.update();
      instance.show();
    }
  }

  public void addListeners()
  {
    this.cancel.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (Airplane.this.hasFocus())
          Airplane.this.hide();
      }
    });
  }

  /**
   * For openType 1, the instant price starts from unlockPrice: the diamond construction price, or
   * the special diamond cost once the facility maximum is reached, or else the cash price
   * converted to diamonds by ExchangeManager.
   */
  public void getElements()
  {
    View v = getView();

    this.lock = ((ImageView)v.findViewById(R.id.lock));
    this.preview = ((ImageView)v.findViewById(R.id.image));
    this.title = ((TextView)v.findViewById(R.id.airplane_name));
    this.properties = ((TextView)v.findViewById(R.id.details));
    this.ok = ((Button)v.findViewById(R.id.button_ok));
    this.cancel = ((Button)v.findViewById(R.id.button_cancel));
    this.unLockBuyDesc = ((TextView)v.findViewById(R.id.unlockBuyDesc));

    // Type 0 hides the instant-build note; any other value besides 1 leaves the label and note
    // untouched.
    if (openType == 0) {
      this.ok.setText("购买");
      this.unLockBuyDesc.setVisibility(View.GONE);
    } else if (openType == 1) {
      this.ok.setText("立即购买");
      this.unLockBuyDesc.setVisibility(View.VISIBLE);

      long unlockPrice = 0L;
      long cashPrice = F.toLong(ObjectDefinition.getProperty(activeKey, "constructionCash"), Integer.valueOf(0));
      long diamondsPrice = F.toLong(ObjectDefinition.getProperty(activeKey, "constructionDiamonds"), Integer.valueOf(0));

      // At the facility maximum the cash price is dropped and the special diamond cost replaces
      // it.
      if (ObjectManager.maximumFacilitiesReached(activeKey))
      {
        cashPrice = 0L;
        diamondsPrice = ObjectManager.getDiamondsCostWhenMaximumReached(activeKey);
      }
      // A diamond price takes precedence; with neither price, unlockPrice stays 0 and the cost
      // rests on levelGap alone.
      if (diamondsPrice > 0L)
        unlockPrice = diamondsPrice;
      else if (cashPrice > 0L) {
        unlockPrice = ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, cashPrice, ExchangeManager.Output.DIAMONDS);
      }
      long unlockLevel = F.toLong(ObjectDefinition.getProperty(activeKey, "unlockLevel"), Integer.valueOf(0)).longValue();

      long levelGap = Math.max(0L, unlockLevel - GameState.getLevel());
      // Worked example: levelGap 6 and unlockPrice 100 give (300 + 100 + 150 + 100) / 2 = 325.
      // levelGap stays zero once the unlock level is reached, so the price is never negative.
      this.instantDiamondsCost = ((50L * levelGap + unlockPrice + 50L * (levelGap / 2L) + 100L * (levelGap / 5L)) / 2L);

      // The description shows instantDiamondsCost, the amount the OK handler charges.
      this.unLockBuyDesc.setText("花费" + this.instantDiamondsCost + "钻石即可立即建造");
    }
  }

  public void hide()
  {
    super.hide();
    // Clearing the static fields makes isOpen false and makes update return early until the next
    // open.
    instance = null;
    activeKey = null;
  }

  public void update()
  {
    checkInstance();

    // With no key set, the window is left as it was.
    if ((activeKey == null) || (activeKey.equals(""))) return;
    String name = ObjectDefinition.getProperty(activeKey, "name");
    this.title.setText(name);

    // An unset price parses to 0 and shows as 0 cash.
    int cashPrice = F.toInt(ObjectDefinition.getProperty(activeKey, "constructionCash"), 0);
    String cashPriceText = F.numberFormat(cashPrice, false) + " " + GameActivity.instance.getResources().getString(R.string.cash);
    int passengers = F.toInt(ObjectDefinition.getProperty(activeKey, "passengers"), 0);
    String minRunwayType = ObjectDefinition.getProperty(activeKey, "minRunwayType");
    String minHangarType = ObjectDefinition.getProperty(activeKey, "minHangarType");

    String details = GameActivity.instance.getResources().getString(R.string.price) + ": " + cashPriceText + "\n\n";
    if (passengers > 0) {
      details = details + F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.passengers)) + ": " + passengers + "\n";
    }
    if (vehicles.Airplane.isCargoPlane(activeKey)) {
      details = details + GameActivity.instance.getResources().getString(R.string.plane_cargo_description) + "\n";
    }
    details = details + F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.hangar)) + ": " + GameActivity.instance.getResources().getString(R.string.type_n_or_higher, minHangarType) + "\n";
    details = details + F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.runway)) + ": " + GameActivity.instance.getResources().getString(R.string.type_n_or_higher, minRunwayType);
    this.properties.setText(details);

    // A locked definition gets the lock icon and a gray preview.
    if (ObjectManager.isLocked(activeKey)) {
      this.lock.setVisibility(View.VISIBLE);
      setDirtyBitmap(this.preview, ObjectManager.getGrayPreviewBitmap(activeKey));
    }
    else {
      this.lock.setVisibility(View.GONE);
      setDirtyBitmap(this.preview, ObjectManager.getPreviewBitmap(activeKey));
    }

    // A new listener is installed on every update, and each click rereads the cash price from the
    // definition.
    this.ok.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Clicks are ignored unless this window holds the focus.
        if (WindowManager.hasFocus(Airplane.class.getName()))
        {
          int cashPrice = F.toInt(ObjectDefinition.getProperty(Airplane.activeKey, "constructionCash"), 0);
          // The plane goes to the hangar most recently viewed, unless that one holds a plane.
          // With none, an error names the minimum hangar type.
          if (Hangar.getLastHangarWindowViewed() != null && !Hangar.getLastHangarWindowViewed().isEmpty()) Hangar.clearLastHangarWindowViewed();
          objects.Hangar hangar = Hangar.getLastHangarWindowViewed();

          // Cash purchase: a missing hangar, or one below minHangarType, closes the window with an
          // error; too little cash opens Exchange for the shortfall, so a price of 500 with 320
          // cash asks for 180.
          if (Airplane.openType == 0) {
            if (hangar == null)
            {
              Airplane.close();
              ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.buy_this_hangar, minHangarType)); } else {
              // F.toInt falls back to 1 when minHangarType does not parse.
              if (hangar.getLevel() >= F.toInt(minHangarType, 1)) {
                if ((cashPrice <= 0) || (GameState.getAmountCash() >= cashPrice)) {
                  if (hangar != null) {
                    // A price of zero or less buys without a charge.
                    if (cashPrice > 0) {
                      GameState.substractCash(cashPrice);
                    }

                    // The airplane starts with empty properties and a null first argument; it is
                    // placed in the hangar and saved before the windows close.
                    HashMap properties = new HashMap();
                    OwnAirplane airplane = new OwnAirplane(null, Airplane.activeKey, properties);
                    airplane.setHangar(hangar);
                    airplane.putInHangar();
                    airplane.saveToDb();
                    Airplane.this.hide();
                    BuyAirplane.close();
                    ErrorMessage.close();
                    Game.hud.showActionIcons();
                    Game.hud.hideConfirmIcons();
                    // Credits the tutorial step and the purchase reward.
                    TutorialReward.plusOne("TUTORIAL_BUY_PLANE");
                    RewardManager.airplaneBought();
                  }
                } else {
                  Exchange.show(Exchange.Currency.CASH, cashPrice - GameState.getAmountCash());
                }
              }
              else {
                Airplane.close();
                ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_needs_bigger_hanger, minHangarType));
              }
            }
          }
          else if (Airplane.openType == 1) {
            // Diamond purchase: the same hangar checks, then instantDiamondsCost is charged.
            if (hangar == null)
            {
              Airplane.close();
              ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.buy_this_hangar, minHangarType)); } else {
              if (hangar.getLevel() >= F.toInt(minHangarType, 1)) {
                // Charges the instantDiamondsCost computed when the window's elements were built. A diamond
                // shortfall is passed to GoToBank.
                if ((Airplane.this.instantDiamondsCost <= 0L) || (GameState.getAmountDiamonds() >= Airplane.this.instantDiamondsCost)) {
                  if (hangar != null) {
                    GameState.substractDiamonds(Airplane.this.instantDiamondsCost);
                    HashMap properties = new HashMap();
                    OwnAirplane airplane = new OwnAirplane(null, Airplane.activeKey, properties);
                    airplane.setHangar(hangar);
                    airplane.putInHangar();
                    airplane.saveToDb();
                    Airplane.this.hide();
                    BuyAirplane.close();
                    ErrorMessage.close();
                    Game.hud.showActionIcons();
                    Game.hud.hideConfirmIcons();
                    TutorialReward.plusOne("TUTORIAL_BUY_PLANE");
                    RewardManager.airplaneBought();
                  }
                }
                else {
                  // Example: a cost of 325 with 200 diamonds opens GoToBank for 125.
                  GoToBank.open(Airplane.this.instantDiamondsCost - GameState.getAmountDiamonds());
                }
              }
              else {
                Airplane.close();
                ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_needs_bigger_hanger, minHangarType));
              }
            }
          }
        }
      }
    });
  }
}

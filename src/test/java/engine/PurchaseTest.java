/*
 * Drives the mall's buy buttons, the HUD's VIP offer and GameActivity.payIndex inside a
 * Robolectric-run game, and checks what reaches the payment SDK or CarrierBilling and what the
 * player ends up with. openMall brings a game to the mall and buy clicks one slot; every test
 * shares the static state of that one running game (GameActivity.instance, GameState), so each
 * ends with play.stop(). The SDK's answer can be changed for the next purchase only, through
 * cancelNextForTest or payNextForTest. Balances are read before a purchase and compared after, so
 * the checks hold whatever the game started with.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;

import carrier.CarrierBilling;

import com.nearme.game.sdk.GameCenterSDK;
import com.sparklingsociety.ciabasis.R;

import game.GameState;

import gui.Mall;
import gui.Vip;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import support.Play;

/** Purchases: the buy buttons reach the billing stand-in, which answers unpaid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PurchaseTest
{
  private static Play openMall()
  {
    Play play = new Play().tapPlay();
    // The game runs first so windows that appear by themselves after Play are up before closeAll
    // clears them; the final assertion then shows that the market button opened the mall.
    play.run(2500);
    WindowManager.closeAll();
    play.idle();
    GameActivity.instance.findViewById(R.id.button_market).performClick();
    play.idle();
    assertTrue(Mall.isOpen());
    return play;
  }

  private static void buy(Play play, int slot)
  {
    GameActivity.instance.findViewById(slot).performClick();
    // Idling runs what the click posted, so toasts, balances and buyIndex are settled before the
    // caller checks them.
    play.idle();
  }

  @Test
  public void aBuyButtonAsksForItsProductAndIsAnsweredUnpaid()
  {
    Play play = openMall();
    long diamonds = GameState.getAmountDiamonds();
    buy(play, R.id.img_item1);
    // Slot img_item1 sends the product name "80 diamonds" and the amount 800 to the SDK as they
    // are.
    assertEquals("80 diamonds", GameCenterSDK.getInstance().getLastPayInfo().getProductName());
    assertEquals(800, GameCenterSDK.getInstance().getLastPayInfo().getAmount());
    assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
    assertEquals(diamonds, GameState.getAmountDiamonds());
    // After the unpaid answer buyIndex is back to 0, so no purchase is left pending.
    assertEquals(0, GameActivity.buyIndex);

    // A cancel takes the code's cancel path: the 80-diamond offer follows in the Vip window.
    GameCenterSDK.getInstance().cancelNextForTest();
    // The same slot after a cancel shows a different toast and opens the Vip window, yet the
    // diamond count still matches the value read before.
    buy(play, R.id.img_item1);
    assertEquals("取消购买", ShadowToast.getTextOfLatestToast());
    assertTrue(WindowManager.isVisible(Vip.class.getName()));
    assertEquals(diamonds, GameState.getAmountDiamonds());

    // The HUD's VIP icon offers the supreme VIP pack, whose button asks for it from the HUD (4).
    WindowManager.closeAll();
    play.idle();
    // The VIP state is read first because the unpaid answer must leave it unchanged.
    int vip = GameState.getVipState();
    GameActivity.instance.findViewById(R.id.button_libao).performClick();
    play.idle();
    GameActivity.instance.findViewById(R.id.vipbutton).performClick();
    play.idle();
    assertEquals("Supreme VIP", GameCenterSDK.getInstance().getLastPayInfo().getProductName());
    assertEquals(vip, GameState.getVipState());
    play.stop();
  }

  @Test
  public void aSimsCarrierBillingAlsoAnswersUnpaid()
  {
    TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
    // The SIM operator is set before the game starts, so this game's purchases go through
    // CarrierBilling instead of the SDK.
    shadowOf(telephony).setSimOperator("46000");
    Play play = openMall();
    long diamonds = GameState.getAmountDiamonds();
    buy(play, R.id.img_item3);
    // CarrierBilling records the carrier "jd" and code 3 for slot img_item3.
    assertEquals("jd", CarrierBilling.lastCarrier());
    assertEquals(3, CarrierBilling.lastCode());
    // Each product has its own carrier code: the resource pack and the fuel pack too.
    GameActivity.payIndex(7, 8);
    play.idle();
    // payIndex(7, 8) sends code 6 and payIndex(10, 3) sends code 9, so each purchase carries its
    // own product's code.
    assertEquals(6, CarrierBilling.lastCode());
    GameActivity.payIndex(10, 3);
    play.idle();
    assertEquals(9, CarrierBilling.lastCode());
    assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
    assertEquals(diamonds, GameState.getAmountDiamonds());
    assertEquals(0, GameActivity.buyIndex);
    play.stop();
  }

  @Test
  public void aPaidPurchaseGrantsExactlyItsProduct()
  {
    Play play = openMall();
    long diamonds = GameState.getAmountDiamonds();
    long fuel = GameState.getAmountFuel();
    // payNextForTest affects only the next purchase, which is why each paid step below calls it
    // again.
    GameCenterSDK.getInstance().payNextForTest();
    buy(play, R.id.img_item1);
    assertEquals(diamonds + 80, GameState.getAmountDiamonds());
    // The fuel count is compared too, so a paid purchase can't add anything besides its own
    // product.
    assertEquals(fuel, GameState.getAmountFuel());

    // The first slot sells once.
    GameCenterSDK.getInstance().payNextForTest();
    buy(play, R.id.img_item0);
    // img_item0 adds 70 diamonds, bringing the total gain to 80 + 70 = 150.
    assertEquals(diamonds + 150, GameState.getAmountDiamonds());
    buy(play, R.id.img_item0);
    assertEquals(diamonds + 150, GameState.getAmountDiamonds());

    // The first VIP level, and the HUD shows it.
    GameCenterSDK.getInstance().payNextForTest();
    // A paid payIndex(5, 4) raises the VIP state to 1, and the HUD's viplevel view becomes
    // visible.
    GameActivity.payIndex(5, 4);
    play.idle();
    assertEquals(1, GameState.getVipState());
    assertEquals(View.VISIBLE, GameActivity.instance.findViewById(R.id.viplevel).getVisibility());
    play.stop();
  }
}

/*
 * Starts a single payment through the game-center SDK for a named product and amount, and delivers
 * the result to a PayCallback.
 */
package engine;

import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.util.Random;

class PayRunnable
  implements Runnable
{
  private final int amount;
  private final String name;
  
  PayRunnable(String name, int amount)
  {
    this.name = name;
    this.amount = amount;
  }
  
  public void run()
  {
    // The order id is the current time in milliseconds plus a random offset of 0 to 999, written
    // in decimal. The product name doubles as the product description.
    PayInfo payInfo = new PayInfo(new StringBuilder(String.valueOf(System.currentTimeMillis() + new Random().nextInt(1000))).toString(), this.name, this.amount);
    payInfo.setProductDesc(this.name);
    payInfo.setProductName(this.name);
    payInfo.setCallbackUrl("http://gamecenter.wanyol.com:8080/gamecenter/callback_test_url");
    Log.e(GameActivity.TAG, "start4");
    GameCenterSDK.getInstance().doSinglePay(GameActivity.mContext, payInfo, new PayCallback(this, this.name));
  }
}

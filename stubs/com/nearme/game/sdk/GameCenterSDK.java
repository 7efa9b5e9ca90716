// Stand-in for the game-center billing SDK (the SDK is not served by any registry). It never
// takes money: every payment the game asks for fails; only a test's own call can make one pay.
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Payments. Answers come on the main looper, as the SDK's do. With a SIM operator on the device the
 * payment is handed over to the carrier's billing (onCallCarrierPay); otherwise it fails unpaid.
 */
public class GameCenterSDK
{
  /** Failure code of this stand-in: no payment service here. */
  public static final int CODE_NOT_AVAILABLE = 1010;
  /** Failure code of a payment the user cancelled. */
  public static final int CODE_CANCELLED = 1004;

  private static final GameCenterSDK instance = new GameCenterSDK();

  private volatile PayInfo lastPayInfo;
  /** A test's own answer for the next request: "paid" or "cancelled"; null answers unpaid. */
  private volatile String nextAnswer;

  public static GameCenterSDK getInstance()
  {
    return instance;
  }

  /** Records the request and answers it: unpaid, unless a test asked for another answer. */
  public void doSinglePay(Context context, final PayInfo payInfo, final SinglePayCallback callback)
  {
    lastPayInfo = payInfo;
    final String answer = nextAnswer;
    nextAnswer = null;
    String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
    post(() -> {
      if ("paid".equals(answer)) {
        callback.onSuccess("paid " + payInfo.getOrder());
      } else if ("cancelled".equals(answer)) {
        callback.onFailure("cancelled " + payInfo.getOrder(), CODE_CANCELLED);
      } else if (operator != null && !operator.isEmpty()) {
        callback.onCallCarrierPay(payInfo);
      } else {
        callback.onFailure("payment service not available here", CODE_NOT_AVAILABLE);
      }
    });
  }

  /** The last request doSinglePay received, or null. */
  public PayInfo getLastPayInfo()
  {
    return lastPayInfo;
  }

  /** For tests only: the next request is answered as paid. */
  public void payNextForTest()
  {
    nextAnswer = "paid";
  }

  /** For tests only: the next request is answered as cancelled by the user. */
  public void cancelNextForTest()
  {
    nextAnswer = "cancelled";
  }

  private static void post(Runnable answer)
  {
    new Handler(Looper.getMainLooper()).post(answer);
  }
}

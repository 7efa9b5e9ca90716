// Stand-in for the game-center billing SDK (the SDK is not served by any registry). It never
// takes money: every payment the game asks for fails; only a test's own call can make one pay.
package com.nearme.game.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Payments. Answers come on the main looper, as the SDK's do.
 */
public class GameCenterSDK
{
  /** Failure code of this stand-in: no payment service here. */
  public static final int CODE_NOT_AVAILABLE = 1010;
  /** Failure code of a payment the user cancelled. */
  public static final int CODE_CANCELLED = 1004;

  private static final GameCenterSDK instance = new GameCenterSDK();

  private volatile PayInfo lastPayInfo;

  public static GameCenterSDK getInstance()
  {
    return instance;
  }

  /** Records the request and answers unpaid: onFailure with CODE_NOT_AVAILABLE. */
  public void doSinglePay(Context context, PayInfo payInfo, final SinglePayCallback callback)
  {
    lastPayInfo = payInfo;
    post(() -> callback.onFailure("payment service not available here", CODE_NOT_AVAILABLE));
  }

  /** The last request doSinglePay received, or null. */
  public PayInfo getLastPayInfo()
  {
    return lastPayInfo;
  }

  /** For tests only: answers the callback as if the user paid for the request. */
  public void payForTest(final SinglePayCallback callback, final PayInfo payInfo)
  {
    post(() -> callback.onSuccess("paid " + payInfo.getOrder()));
  }

  /** For tests only: answers the callback as if the user cancelled the request. */
  public void cancelForTest(final SinglePayCallback callback, final PayInfo payInfo)
  {
    post(() -> callback.onFailure("cancelled " + payInfo.getOrder(), CODE_CANCELLED));
  }

  private static void post(Runnable answer)
  {
    new Handler(Looper.getMainLooper()).post(answer);
  }
}

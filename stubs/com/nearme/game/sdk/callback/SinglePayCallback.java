// Stand-in for the game-center billing SDK's payment callback (the SDK is not served by any registry).
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

/**
 * Told how a payment ended. Failure code 1004 means the user cancelled.
 */
public interface SinglePayCallback
{
  void onSuccess(String message);

  void onFailure(String message, int code);

  /** The payment is to go through the phone carrier's billing instead. */
  void onCallCarrierPay(PayInfo payInfo);
}

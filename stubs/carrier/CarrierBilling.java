// Stand-in for the phone carriers' billing services (not served by any registry). It never takes
// money: every payment fails.
package carrier;

import android.os.Handler;
import android.os.Looper;

import com.nearme.game.sdk.callback.SinglePayCallback;

/**
 * Carrier payments, by carrier name and product code. Answers come on the main looper.
 */
public class CarrierBilling
{
  /** Failure code of this stand-in: no carrier billing here. */
  public static final int CODE_NOT_AVAILABLE = 1010;

  private static volatile String lastCarrier;
  private static volatile int lastCode = -1;

  /** Records the request and answers unpaid: onFailure with CODE_NOT_AVAILABLE. */
  public static void pay(String carrier, int code, final SinglePayCallback callback)
  {
    lastCarrier = carrier;
    lastCode = code;
    new Handler(Looper.getMainLooper()).post(() -> callback.onFailure("carrier billing not available", CODE_NOT_AVAILABLE));
  }

  /** Carrier of the last request, or null. */
  public static String lastCarrier()
  {
    return lastCarrier;
  }

  /** Product code of the last request, or -1. */
  public static int lastCode()
  {
    return lastCode;
  }
}

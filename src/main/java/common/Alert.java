/*
 * Stores a countdown as one yyyyMMddHHmmss long and leaves every time calculation to F, so the
 * whole state can be saved and restored as a single number. The factories turn a relative delay
 * into an absolute stamp. getTimeLeftSeconds compares that stamp with the current one, and
 * isExpired and speedUpSeconds build on it.
 */
package common;

/**
 * A countdown that ends at an absolute yyyyMMddHHmmss stamp (see F.getYYYYMMDDHHSS), so it can be
 * stored and restored from its stamp.
 */
public class Alert
{
  private long expirationStamp;

  /** Restores a countdown from a stored expiry stamp. */
  public Alert(long expirationStamp)
  {
    this.expirationStamp = expirationStamp;
  }

  /** New countdown ending the given number of seconds from now (may be 0 or negative). */
  public static Alert setRelativeExpirationSeconds(long seconds)
  {
    return new Alert(F.getYYYYMMDDHHSS(seconds));
  }

  /** New countdown ending the given number of milliseconds from now, at whole-second precision. */
  public static Alert setRelativeExpirationMillis(long ms)
  {
    return new Alert(F.getYYYYMMDDHHSSMillis(ms));
  }

  public long getExpirationTimeStamp()
  {
    return expirationStamp;
  }

  /** Seconds until expiry; 0 or less once expired. */
  public long getTimeLeftSeconds()
  {
    return F.getSecondsDiff(F.getYYYYMMDDHHSS(), expirationStamp);
  }

  public boolean isExpired()
  {
    // Zero counts as expired, so a countdown created with 0 seconds is expired at once.
    return getTimeLeftSeconds() <= 0;
  }

  /** Moves the expiry the given number of seconds earlier. */
  public void speedUpSeconds(long seconds)
  {
    expirationStamp = F.reduceSeconds(expirationStamp, seconds);
  }
}

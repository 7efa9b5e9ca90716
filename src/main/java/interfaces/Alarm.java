package interfaces;

import android.content.Context;

/**
 * The background alarm that lets game.Tasks send notifications while the game is closed.
 */
public interface Alarm
{
  /** @return whether the player allows push notifications */
  boolean pushNotificationsEnabled();

  /** Posts a status-bar notification; @return whether one was sent */
  boolean showNotification(Context context, int id, String text);
}

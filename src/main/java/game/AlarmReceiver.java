/*
 * Schedules a repeating broadcast to itself while the player is away and cancels it on return;
 * GameActivity calls schedule from onPause and onResume. Each broadcast is handed to
 * Tasks.alarmReceived along with this object. Through the Alarm methods here, Tasks can check
 * whether notifications are on and post one that opens Game.
 */
package game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sparklingsociety.ciabasis.R;

import interfaces.Alarm;

/**
 * The alarm that wakes while the player is away: Tasks.alarmReceived then posts a notification
 * through it or stores the return reward.
 */
public class AlarmReceiver extends BroadcastReceiver implements Alarm
{
  private static final String CHANNEL = "game";

  private static PendingIntent pendingIntent(Context context)
  {
    // The same intent and request code 0 are built on every call, so the cancel in schedule
    // matches the alarm set earlier. FLAG_IMMUTABLE is required for pending intents on recent
    // Android versions.
    return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /** When the player leaves: first an hour later, then about once a day; cancelled on return. */
  public static void schedule(Context context, boolean away)
  {
    AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (away) {
      // RTC does not wake the device, and the inexact repeat lets the system batch the alarm, so
      // it may fire later than the hour or the day.
      alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, pendingIntent(context));
    } else {
      alarms.cancel(pendingIntent(context));
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    Tasks.alarmReceived(this, context);
  }

  /** The game keeps no setting for push notifications, so they are always on. */
  public boolean pushNotificationsEnabled()
  {
    return true;
  }

  /** Posts the text under the game's title; a tap opens the game. */
  public boolean showNotification(Context context, int id, String text)
  {
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= 26)
    {
      // Creating a channel whose id already exists adds no new channel, so repeating this for
      // every notification keeps a single channel.
      manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.GAME_TITLE), NotificationManager.IMPORTANCE_DEFAULT));
      builder = new Notification.Builder(context, CHANNEL);
    }
    else
    {
      builder = new Notification.Builder(context);
    }
    // The id serves as both the pending intent's request code and the notification id, so each id
    // keeps its own notification and a repeated id replaces the earlier one.
    PendingIntent open = PendingIntent.getActivity(context, id, new Intent(context, Game.class), PendingIntent.FLAG_IMMUTABLE);
    manager.notify(id, builder.setSmallIcon(R.drawable.icon).setContentTitle(context.getString(R.string.GAME_TITLE)).setContentText(text).setContentIntent(open).setAutoCancel(true).build());
    // Before API 24 there is no enabled check, so the result is true. From API 24 on it reports
    // whether the user has notifications switched on.
    return Build.VERSION.SDK_INT < 24 || manager.areNotificationsEnabled();
  }
}

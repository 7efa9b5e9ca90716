/*
 * Checks what the daily alarm and the game loop do over time: the notification for landed planes,
 * the return reward for a long absence, which the next start credits once, and the minutes counted
 * for play. plane() writes a plane record that has already arrived, so the alarm has something to
 * notify about. One test clears GameActivity.dcm and Database.instance before an alarm, so the
 * alarm code has to load its data itself, as in a process started only for the alarm. The minutes
 * test moves a Timer's start time back through reflection instead of waiting a minute.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sparklingsociety.ciabasis.R;

import common.F;
import common.Timer;

import data.DataCollection;
import data.Database;

import engine.GameActivity;

import gui.MoneyReceived;

import java.lang.reflect.Field;
import java.util.HashMap;

import managers.DataManager;
import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import support.Play;

/** What the loop and the alarm do over time: play time, notifications and the return reward. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TasksTest
{
  private static void plane(String id)
  {
    HashMap<String, String> data = new HashMap<String, String>();
    data.put("key", "plane1");
    data.put("destination", "city1");
    // The arrival time is set 3600 seconds in the past, so the plane has already landed.
    data.put("arrivalTimeStamp", "" + F.getYYYYMMDDHHSS(-3600));
    DataManager.planes.update(id, new DataCollection.Record(id, data));
  }

  @Test
  public void theAlarmWhileAwayNotifiesOrStoresTheReturnRewardThatTheNextStartCredits()
  {
    Play play = new Play().tapPlay();
    // Starting and then stopping the game schedules the alarm, which repeats once a day.
    play.stop();
    Context context = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
    assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    plane("901");
    plane("902");
    alarms.fireAlarm(alarm);
    play.idle();
    Notification notification = notifications.getNotification(0);
    assertEquals(context.getString(R.string.notification_airplanes_ready), shadowOf(notification).getContentText());
    // With planes landed the alarm shows the planes-ready notification and stores no return
    // reward.
    assertNull(GameActivity.dcm.getGameStateProperty("diamondsPurchased"));

    DataManager.planes.delete("901");
    DataManager.planes.delete("902");
    // The last exit is set 4 days back, and with no planes left the next alarm stores a return
    // reward instead of notifying.
    GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS(-4 * 24 * 3600));
    // As in a process started only for the alarm, with no game loaded.
    GameActivity.dcm = null;
    Database.instance = null;
    alarms.fireAlarm(alarms.peekNextScheduledAlarm());
    play.idle();
    // The notification count is still 1, so this alarm added no notification, and "25" diamonds
    // were stored.
    assertEquals(1, notifications.size());
    assertEquals("25", GameActivity.dcm.getGameStateProperty("diamondsPurchased"));

    long diamonds = GameState.getAmountDiamonds();
    play = new Play().tapPlay();
    // Starting the game cancels the alarm; MoneyReceived is then given up to ten runs of 500 ms to
    // open and credit the 25 diamonds.
    assertNull(alarms.peekNextScheduledAlarm());
    WindowManager.closeAll();
    for (int i = 0; i < 10 && !MoneyReceived.isOpen(); i++) {
      play.run(500);
    }
    assertEquals(diamonds + 25, GameState.getAmountDiamonds());
    WindowManager.closeAll();
    play.run(2100);
    // After another 2100 ms the balance is still diamonds + 25, so the reward is credited only
    // once.
    assertEquals(diamonds + 25, GameState.getAmountDiamonds());
    play.stop();
  }

  @Test
  public void aMinuteOfPlayCountsTowardsTheMinutesPlayedQuest() throws Exception
  {
    Play play = new Play().tapPlay();
    play.run(1100);
    // timePlayed is a static field holding a Timer, so get(null) reads it and startMillis moved
    // back 60000 ms makes a minute appear to have passed.
    Field played = Tasks.class.getDeclaredField("timePlayed");
    Field started = Timer.class.getDeclaredField("startMillis");
    played.setAccessible(true);
    started.setAccessible(true);
    // A minute of play, without waiting for it.
    started.setLong(played.get(null), System.currentTimeMillis() - 60000);
    long total = Game.getTotalMinutesPlayedStatic();
    int session = play.game.getMinutesPlayedInThisSession();
    play.run(1100);
    // The next run adds one minute to the total, to the session and to the saved
    // valueMinutesPlayed.
    assertEquals(total + 1, Game.getTotalMinutesPlayedStatic());
    assertEquals(session + 1, play.game.getMinutesPlayedInThisSession());
    assertEquals("" + (total + 1), GameActivity.dcm.getGameStateProperty("valueMinutesPlayed"));
    play.stop();
  }
}

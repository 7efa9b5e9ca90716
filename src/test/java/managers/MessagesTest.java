/*
 * Stores one friend's message through GameActivity.dcm and checks that it is listed with its text
 * and counted as unread. It then marks the message read, reloads the messages, and checks that the
 * total stays at one while the unread count drops to zero.
 */
package managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import engine.GameActivity;

import items.Message;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** Friends' messages: stored, listed, counted and marked read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessagesTest
{
  @Test
  public void aStoredMessageIsListedAndStaysReadAfterAReload()
  {
    // The Play is built before GameActivity.dcm is used, and it is stopped at the end.
    Play play = new Play();
    Bundle bundle = new Bundle();
    bundle.putString("id", "7");
    bundle.putString("fbid", "42");
    bundle.putString("name", "Ann");
    bundle.putString("message", "Hello");
    assertTrue(GameActivity.dcm.storeMessage(bundle));
    ArrayList<Message> messages = GameActivity.dcm.getFriendMessages();
    assertEquals(1, messages.size());
    assertEquals("Hello", messages.get(0).message);
    assertEquals(1, GameActivity.dcm.countUnreadMessages());

    // The id is taken from the listed message rather than from the bundle, so the test marks the
    // same record that getFriendMessages returned.
    GameActivity.dcm.setMessageRead(messages.get(0).id);
    GameActivity.dcm.reloadMessages();
    assertEquals(1, GameActivity.dcm.countAllMessages());
    assertEquals(0, GameActivity.dcm.countUnreadMessages());
    play.stop();
  }
}

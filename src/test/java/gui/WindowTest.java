/*
 * Tests the window layer with real windows of a started game. Focus passes to the newest window
 * and back, a window underneath ignores taps, and closing a window removes its view. A background
 * guide neither takes the focus nor blocks panning. Bitmaps given to a window are recycled, and
 * the back key closes the focused window. The error message, dialog, money popup and link opener
 * are checked as the game uses them. The static helpers top, tap and pans are shared with the
 * other tests in this package, which call them by class name.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.Engine;

import game.Game;
import game.GameState;

import java.time.Duration;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** The window layer through real windows: focus, stacking, closing, blocking the island, messages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindowTest
{
  /** The topmost view on the screen (a hidden window leaves once its end animation ran). */
  static View top(Play play)
  {
    // Idles the main looper for 400 ms of its clock first, so opening and closing animations have
    // finished before the top is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    ViewGroup content = (ViewGroup) play.game.findViewById(android.R.id.content);
    // Later children are drawn over earlier ones, so the walk down from the last child stops at
    // the topmost visible view.
    int i = content.getChildCount() - 1;
    while (content.getChildAt(i).getVisibility() != View.VISIBLE) {
      i--;
    }
    return content.getChildAt(i);
  }

  static void tap(View root, int id)
  {
    root.findViewById(id).performClick();
  }

  /** A drag on the island; true when it moved the camera. */
  static boolean pans(Play play)
  {
    // The camera position before the drag; any change in x or y counts as a pan.
    int x = Engine.viewport.x, y = Engine.viewport.y;
    play.touch(500, 900, 400, 800);
    return x != Engine.viewport.x || y != Engine.viewport.y;
  }

  @Test
  public void windowsStackTakeTheFocusInTurnAndBlockTheIsland()
  {
    Play play = new Play().tapPlay();
    WindowManager.closeAll();
    assertFalse(WindowManager.isAnyWindowVisible());

    play.game.findViewById(R.id.button_settings).performClick();
    View settings = top(play);
    assertTrue(Settings.isOpen());
    assertTrue(WindowManager.hasFocus(Settings.class.getName()));
    // An open window keeps the drag from reaching the island.
    assertFalse(pans(play));

    // Help opens over Settings and takes the focus; Settings ignores taps until it is back on top.
    tap(settings, R.id.button_pushnotifications);
    View help = top(play);
    assertTrue(LanguageSelector.isOpen());
    assertFalse(WindowManager.hasFocus(Settings.class.getName()));
    // Settings' close is clicked while help has the focus; Settings staying open shows the tap was
    // ignored.
    tap(settings, R.id.close);
    assertTrue(Settings.isOpen());
    tap(help, R.id.close);
    assertFalse(LanguageSelector.isOpen());
    assertTrue(WindowManager.hasFocus(Settings.class.getName()));
    assertEquals(settings, top(play));
    // Closing removed help's view from the hierarchy, so top() finds Settings again.
    assertNull(help.getParent());

    // A background guide over a window leaves it the focus and does not block the island alone.
    CiaGuide.show(Game.Character.SARAH, "first hint");
    View guide = Guide.instance.getView();
    assertTrue(Guide.isOpen());
    // Settings keeps the focus while the guide shows.
    assertTrue(WindowManager.hasFocus(Settings.class.getName()));
    tap(settings, R.id.close);
    assertFalse(Settings.isOpen());
    assertFalse(WindowManager.isAnyWindowVisible());
    // With only the guide left, the drag pans the camera.
    assertTrue(pans(play));
    // While it shows, another hint waits (B1-14); a tap on the cloud dismisses it.
    CiaGuide.show(Game.Character.ALEX, "second hint");
    // The second hint waits while the guide keeps the first text.
    assertEquals("first hint", ((TextView) guide.findViewById(R.id.tutorial_text)).getText().toString());
    tap(guide, R.id.speech_cloud);
    assertFalse(Guide.isOpen());
    // Dismissals are counted per hint text.
    assertEquals(1, Guide.amountDismissed("first hint"));

    // Bitmaps a window was given are recycled when it goes; the back key closes the focused window.
    play.game.findViewById(R.id.button_rewards).performClick();
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    // Hands the window a bitmap through an image view of the game, to be recycled when the window
    // closes.
    RewardList.instance.setDirtyBitmap(new ImageView(play.game), bitmap);
    play.game.onBackPressed();
    // top() is called only for its idle, so the close animation finishes before the checks.
    top(play);
    assertFalse(RewardList.isOpen());
    assertTrue(bitmap.isRecycled());
    play.stop();
  }

  @Test
  public void messagesDialogsAndLinks()
  {
    Play play = new Play().tapPlay();
    WindowManager.closeAll();

    // One error message at a time: a second one is dropped while the first shows.
    ErrorMessage.show("first");
    // Shown while the first is still up, so it is dropped.
    ErrorMessage.show("second");
    View error = top(play);
    assertEquals("first", ((TextView) error.findViewById(R.id.errormessage)).getText().toString());
    tap(error, R.id.close_error);
    assertFalse(ErrorMessage.isOpen());

    // Dialog: cancel only closes, OK runs the listener given.
    final boolean[] confirmed = { false };
    View.OnClickListener ok = new View.OnClickListener()
    {
      public void onClick(View v)
      {
        confirmed[0] = true;
        // The listener closes the dialog itself, which the OK path then checks.
        Dialog.close();
      }
    };
    Dialog.setTitle("Sure?");
    Dialog.setOkListener(ok);
    Dialog.open();
    View dialog = top(play);
    assertEquals("Sure?", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    tap(dialog, R.id.dialog_cancel);
    assertFalse(Dialog.isOpen());
    assertFalse(confirmed[0]);
    Dialog.setOkListener(ok);
    Dialog.open();
    tap(top(play), R.id.dialog_ok);
    assertTrue(confirmed[0]);
    assertFalse(Dialog.isOpen());

    // MoneyReceived credits the amounts and shows them; its button closes it.
    long cash = GameState.getAmountCash();
    // 500 cash and zero for the other three amounts; only the first value field shows.
    MoneyReceived.show("Gift", 500, 0, 0, 0);
    View money = top(play);
    assertEquals(cash + 500, GameState.getAmountCash());
    assertEquals("500", ((TextView) money.findViewById(R.id.currency_value1)).getText().toString());
    // An amount of zero hides its field.
    assertEquals(View.GONE, money.findViewById(R.id.currency_value2).getVisibility());
    tap(money, R.id.button);
    assertFalse(MoneyReceived.isOpen());

    // A link opens in the browser.
    WebView.open("Link", "http://site.example/page");
    // Opening a link starts an ACTION_VIEW intent carrying the address as its data.
    Intent intent = shadowOf(play.game).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("http://site.example/page", intent.getDataString());
    play.stop();
  }
}

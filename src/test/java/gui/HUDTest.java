/*
 * Drives the HUD of a started game and checks what each button does: opening a window, switching a
 * build mode, toggling the view type, stepping the zoom, opening the exchange dialog and sharing a
 * picture. Each test starts a game through Play.tapPlay and closes every window the start left
 * open. It then clicks views by id and reads the static game state through WindowManager,
 * IsometricGame, Engine.viewport and Guide. The helpers opens and switchesMode each leave the
 * screen with no window and the DEFAULT mode, so the next check in the same test starts from a
 * clean HUD.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;

import java.io.ByteArrayOutputStream;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import support.Play;

/** Every HUD button from the running game, and the close button of each window it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HUDTest
{
  /**
   * Set by each test before it calls the helpers, which reach the game activity through it.
   */
  private Play play;

  /**
   * performClick runs the view's click listener directly, without going through touch dispatch.
   */
  private void tap(int id)
  {
    play.game.findViewById(id).performClick();
  }

  /** The button opens the window, which has the focus; its close button closes it. */
  private void opens(int button, Class<? extends Window> window, int close)
  {
    tap(button);
    // The simple class name is the failure message, so a failing loop round names its window;
    // WindowManager itself is keyed by the full class name.
    assertTrue(window.getSimpleName(), WindowManager.isVisible(window.getName()));
    assertTrue(WindowManager.hasFocus(window.getName()));
    // The close button is looked up in the topmost view, not the whole activity, because several
    // windows share ids such as R.id.close.
    WindowTest.top(play).findViewById(close).performClick();
    // No window at all may be left, so each call leaves an empty stack for the next one.
    assertFalse(window.getSimpleName(), WindowManager.isAnyWindowVisible());
  }

  /** The button switches the mode and Alex explains it; cancel goes back. */
  private void switchesMode(int button, IsometricGame.Mode mode, int hint)
  {
    tap(button);
    assertEquals(mode, IsometricGame.getMode());
    // Cancel is how these modes are left, so it must show while any of them is on.
    assertEquals(View.VISIBLE, play.game.findViewById(R.id.button_cancel).getVisibility());
    // Compares the guide's text with the string resource itself, so the check holds in whatever
    // locale the resources resolve to.
    assertEquals(GameActivity.instance.getString(hint), ((TextView) Guide.instance.getView().findViewById(R.id.tutorial_text)).getText().toString());
    tap(R.id.button_cancel);
    assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
    // Cancelling must also close the hint, or the next switchesMode would read stale guide text.
    assertFalse(Guide.isOpen());
  }

  @Test
  public void eachButtonOpensItsWindowOrMode()
  {
    play = new Play().tapPlay();
    // Starting the game can leave windows open; they must go first because, as the end of this
    // test shows, HUD buttons do nothing while a window is open.
    WindowManager.closeAll();

    opens(R.id.button_build, ShopMenu.class, R.id.close_shop);
    opens(R.id.button_rewards, RewardList.class, R.id.close_rewardlist);
    opens(R.id.button_social, RankingList.class, R.id.close);
    opens(R.id.button_settings, Settings.class, R.id.close);
    opens(R.id.button_market, Mall.class, R.id.close_mall);
    // The diamond counter leads to the same window as the market button.
    opens(R.id.diamonds, Mall.class, R.id.close_mall);
    opens(R.id.button_libao, Vip.class, R.id.close_mall);
    // Each resource bar opens LiBao, which closes through the same id as the mall.
    for (int bar : new int[] { R.id.fuel, R.id.passengers, R.id.cargo, R.id.touristpoints }) {
      opens(bar, LiBao.class, R.id.close_mall);
    }

    switchesMode(R.id.button_road, IsometricGame.Mode.BUILD_TRACK, R.string.guide_build_roads);
    switchesMode(R.id.button_demolish, IsometricGame.Mode.DESTROY, R.string.guide_destroy);
    switchesMode(R.id.button_relocate, IsometricGame.Mode.RELOCATE, R.string.guide_relocate);

    // The eye button toggles between two view types, so a second tap restores DEFAULT.
    tap(R.id.button_eye);
    assertEquals(IsometricGame.ViewType.SURFACES, IsometricGame.getViewType());
    tap(R.id.button_eye);
    assertEquals(IsometricGame.ViewType.DEFAULT, IsometricGame.getViewType());

    double zoom = Engine.viewport.getZoom();
    tap(R.id.button_zoom);
    double next = Engine.viewport.getZoom();
    // Only a change beyond 0.001 is checked, not its direction or size; the second tap must change
    // the zoom again, so the button does not stop after one step.
    assertNotEquals(zoom, next, 0.001);
    tap(R.id.button_zoom);
    assertNotEquals(next, Engine.viewport.getZoom(), 0.001);

    tap(R.id.button_exchange);
    // The exchange button opens a platform AlertDialog rather than a game window, so it is read
    // through Robolectric's shadow.
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

    // While a window is open the HUD buttons do nothing.
    tap(R.id.button_settings);
    tap(R.id.button_build);
    tap(R.id.button_road);
    // The settings tap opened a window first, so the build and road taps both landed while it was
    // open.
    assertFalse(ShopMenu.isOpen());
    assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());
    // Stops the game so the next test starts from a new Play.
    play.stop();
  }

  @Test
  public void shareHandsAPictureOfTheSurfaceToTheShareSheet()
  {
    play = new Play().tapPlay();
    WindowManager.closeAll();
    // Here buttons are reached through play.touch rather than a direct performClick.
    play.touch(play.game.findViewById(R.id.button_facebook));
    assertEquals(IsometricGame.Mode.SHARE, IsometricGame.getMode());
    // This first round only checks that share mode can be entered and left.
    play.touch(play.game.findViewById(R.id.button_cancel));
    assertEquals(IsometricGame.Mode.DEFAULT, IsometricGame.getMode());

    ShadowContentResolver pictures = shadowOf(play.game.getContentResolver());
    // The test expects the picture's MediaStore insert to return the URI ending in /1, which the
    // stream below is registered for, so the written PNG bytes land in png.
    pictures.setNextDatabaseIdForInserts(0);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    pictures.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
    play.touch(play.game.findViewById(R.id.button_facebook));
    play.touch(play.game.findViewById(R.id.button_ok));
    // One more tick lets the share run, writing the picture and starting the chooser.
    play.tick();
    // The share arrives as an ACTION_CHOOSER whose EXTRA_INTENT holds the ACTION_SEND.
    Intent chooser = shadowOf(play.game).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertEquals("image/png", send.getType());
    assertEquals(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    Bitmap picture = BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size());
    // The picture is decoded from the bytes written to the registered stream; comparing one
    // string, such as 1080x1920, shows both sides on a failure.
    assertEquals(1080 + "x" + 1920, picture.getWidth() + "x" + picture.getHeight());
    play.stop();
  }
}

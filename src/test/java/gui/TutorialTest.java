package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** The tutorial a new player meets: its first window, then its hint clouds, step by step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest
{
  /** The hint cloud's text once the loop shows it. */
  private static String hint(Play play)
  {
    for (int i = 0; i < 10 && (Guide.instance == null || !Guide.instance.getView().isShown()); i++) {
      play.run(200);
    }
    return ((TextView) Guide.instance.getView().findViewById(R.id.tutorial_text)).getText().toString();
  }

  @Test
  public void theTutorialAdvancesAsThePlayerDismissesItsWindowAndHints()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    assertTrue(Tutorial.isOpen());
    assertEquals(2, Tutorial.getCurrentStep());

    play.click(R.id.button_continue);
    assertEquals(play.game.getString(R.string.tutorial_step_2), hint(play));
    play.click(R.id.speech_cloud);
    assertEquals(play.game.getString(R.string.tutorial_step_3), hint(play));
    assertEquals(3, Tutorial.getCurrentStep());
    play.stop();
  }
}

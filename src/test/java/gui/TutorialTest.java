/*
 * Follows a new player's tutorial. After the start it shows as a window at step 2 that blocks
 * panning, and its continue button closes it. Step 2 then returns as a guide hint with no window
 * open, and touching the hint's cloud moves the tutorial to step 3. The next hint still lets the
 * HUD's social button open the ranking. Each wait polls the loop in runs of 20, up to 100 times,
 * rather than one fixed run.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import managers.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Play;

/** A new player's tutorial: its first window, then its steps as hints. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest
{
  @Test
  public void theTutorialStepsFromItsWindowToTheGuideHints()
  {
    Play play = new Play().tapPlay();
    play.run(300);
    assertTrue(Tutorial.isOpen());
    assertEquals(2, Tutorial.getCurrentStep());
    // While the window shows, a drag does not move the camera.
    assertFalse(WindowTest.pans(play));
    WindowTest.tap(Tutorial.instance.getView(), R.id.button_continue);
    assertFalse(Tutorial.isOpen());
    // The next step comes as a background hint once the window's pause ran out.
    for (int i = 0; i < 100 && !Guide.isOpen(); i++) {
      play.run(20);
    }
    assertTrue(Guide.isOpen());
    View guide = Guide.instance.getView();
    // The hint shows the step-2 string resource.
    assertEquals(GameActivity.instance.getString(R.string.tutorial_step_2), ((TextView) guide.findViewById(R.id.tutorial_text)).getText().toString());
    assertFalse(WindowManager.isAnyWindowVisible());
    // Touching the cloud dismisses the hint and moves the tutorial on to the next step.
    play.touch(guide.findViewById(R.id.speech_cloud));
    for (int i = 0; i < 100 && Tutorial.getCurrentStep() == 2; i++) {
      play.run(20);
    }
    assertEquals(3, Tutorial.getCurrentStep());
    for (int i = 0; i < 100 && !Guide.isOpen(); i++) {
      play.run(20);
    }
    // The next hint leaves the HUD's bottom row free: a touch on Rank opens the ranking.
    play.touch(play.game.findViewById(R.id.button_social));
    assertTrue(RankingList.isOpen());
    // The ranking opens while the hint stays.
    assertTrue(Guide.isOpen());
    play.stop();
  }
}

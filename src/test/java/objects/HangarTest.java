/*
 * Buys a plane into hangar1 through the hangar's window at tile (51, 45), then tries both ways of
 * removing the hangar. The window's destroy button shows an error message instead of a
 * confirmation dialog, and tapping the hangar in demolish mode leaves it unmarked.
 */
package objects;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static objects.ConstructionTest.unit;

import android.view.ViewGroup;

import com.sparklingsociety.ciabasis.R;

import gui.Dialog;
import gui.ErrorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Island;
import support.Play;

/**
 * A hangar holding a plane cannot be demolished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HangarTest
{
  @Test
  public void aHangarHoldingAPlaneRefusesToBeDemolished()
  {
    Play play = new Play().tapPlay();
    Hangar hangar = (Hangar) unit("hangar1");
    Island.tap(play, 51, 45);
    Island.click(play, R.id.button_buy_plane);
    // The first plane in the airplanes grid is touched the way a finger would touch it, then
    // confirmed with OK.
    Island.touch(play, ((ViewGroup) Island.view(play, R.id.airplanes_grid)).getChildAt(0));
    Island.click(play, R.id.button_ok);
    assertNotNull(hangar.getAirplane());

    Island.tap(play, 51, 45);
    Island.click(play, R.id.button_destroy);
    assertTrue(ErrorMessage.isOpen());
    assertFalse(Dialog.isOpen());
    // The HUD demolish mode is the second way to remove a building, and it must refuse this hangar
    // too.
    Island.hud(play, R.id.button_demolish);
    Island.tap(play, 51, 45);
    assertFalse(hangar.isMarkedForDemolishing());
    play.stop();
  }
}

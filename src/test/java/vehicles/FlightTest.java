/*
 * Plays flights end to end through the game's own UI and checks what they do to GameState. The
 * helpers chain as a flight does: plane() finds or buys a plane, send() picks a destination row,
 * takeOff() launches it, arrive() finishes it with diamonds, and collect() taps the landed plane
 * and checks the pay. Restarts keep stored data, so objects from before one must be looked up
 * again. Every test closes its windows and stops its Play.
 */
package vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.HashMap;

import managers.WindowManager;

import objects.DestinationForCargo;
import objects.DestinationForPassengers;
import objects.Hangar;
import objects.MovingUnit;
import objects.Road;
import objects.StaticUnit;
import objects.TrafficTower;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import support.Airport;
import support.Island;
import support.Play;

/** Flights: passenger and cargo flights of own planes, guest flights, a restart mid-flight; traffic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightTest
{
  /** The plane in the hangar, bought when there is none. */
  private static OwnAirplane plane(Play play, Hangar hangar, String key)
  {
    OwnAirplane plane = hangar.getAirplane();
    // getAirplane() is null for an empty hangar, and the test then buys one, so it runs whether or
    // not the save already holds a plane.
    return plane != null ? plane : Airport.buy(play, hangar, key);
  }

  /** Opens the hangar's destination list and picks the row. */
  private static void send(Play play, Hangar hangar, int row)
  {
    Airport.tap(play, hangar);
    play.click(R.id.airplane_fly);
    AdapterView<?> list = (AdapterView<?>) Island.view(play, R.id.grid);
    // Calls the list's item listener with a null view and with the row as both position and id.
    list.performItemClick(null, row, row);
    play.idle();
  }

  /** Lets the plane load and taps it off the runway (the HUD's own pass may launch it first). */
  private static void takeOff(Play play, Airplane plane)
  {
    Airport.until(play, plane, "ON_RUNWAY_OUT", "TAKING_OFF");
    Airport.tap(play, plane.getX() + plane.getWidth() / 2, plane.getY() + 5);
    Airport.until(play, plane, "IN_AIR");
  }

  /** Finishes the flight with diamonds from the hangar window and lets the plane land. */
  private static void arrive(Play play, Hangar hangar, OwnAirplane plane)
  {
    GameState.addDiamonds(100);
    // Read after the top-up, so the check below sees only what finishing the flight costs; it
    // asserts a decrease, not a price.
    long diamonds = GameState.getAmountDiamonds();
    Airport.tap(play, hangar);
    play.click(R.id.button_action);
    play.click(R.id.dialog_ok);
    assertTrue(GameState.getAmountDiamonds() < diamonds);
    Airport.until(play, plane, "ON_RUNWAY_IN");
  }

  /** Taps the landed plane at its top, off the runway's pixels, and checks the pay. */
  private static void collect(Play play, OwnAirplane plane, int cash, int xp)
  {
    WindowManager.closeAll();
    long cash0 = GameState.getAmountCash(), xp0 = GameState.getAmountXP();
    Airport.tap(play, plane.getX() + plane.getWidth() / 2, plane.getY() + 5);
    assertEquals(cash0 + cash, GameState.getAmountCash());
    // XP is capped at the maximum: with a cap of 1000, 995 held and 15 paid, 1000 is expected.
    assertEquals(Math.min(xp0 + xp, definitions.LevelDefinition.getMaxXP()), GameState.getAmountXP());
    assertEquals("IN_HANGAR", plane.getStateName());
  }

  @Test
  public void aPlaneFliesPassengersToOsloAndBackForCashAndXP()
  {
    Play play = new Play().tapPlay();
    Hangar hangar = (Hangar) Airport.unit("hangar1");
    OwnAirplane plane = plane(play, hangar, "plane1");
    long passengers = GameState.getPassengers(), fuel = GameState.getAmountFuel();
    // A fresh DestinationForPassengers is made again at the end and must see the increment, so the
    // count is kept outside the instance.
    int completed = new DestinationForPassengers("oslo").getAmountCompleted();

    // Relies on the list showing destinations in getListOfNames() order.
    send(play, hangar, DestinationForPassengers.getListOfNames().indexOf("oslo"));
    assertEquals("LOADING", plane.getStateName());
    // Oslo takes 30 passengers and 25 fuel when it is sent, before take-off.
    assertEquals(passengers - 30, GameState.getPassengers());
    assertEquals(fuel - 20 - 5, GameState.getAmountFuel());
    takeOff(play, plane);
    arrive(play, hangar, plane);
    collect(play, plane, 1500, 15);
    assertEquals(completed + 1, new DestinationForPassengers("oslo").getAmountCompleted());
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void aCargoPlaneUnlocksADestinationWithDiamondsAndFliesCargo()
  {
    Play play = new Play().tapPlay();
    Hangar hangar = (Hangar) Airport.unit("hangar2");
    if (hangar == null) {
      // A hangar of type 2 beside the seeded one, as a later launch finds it.
      HashMap<String, String> row = new HashMap<String, String>();
      row.put("key", "hangar2");
      row.put("state", "3");
      row.put("gridX", "53");
      row.put("gridY", "45");
      // Written straight to storage; the restart makes the game load it as a unit, and the hangar
      // is then fetched again from the new Play.
      GameActivity.dcm.saveObject((String) null, row);
      play = play.restart().tapPlay();
      hangar = (Hangar) Airport.unit("hangar2");
    }
    // Covers buying the plane when the hangar has none, and the 80-diamond unlock below.
    GameState.addDiamonds(1000);
    OwnAirplane plane = plane(play, hangar, "plane_cargo1");
    assertTrue(plane.isCargoPlane());

    DestinationForCargo locked = DestinationForCargo.getList().get(1);
    assertFalse(locked.isUnlocked());
    long diamonds = GameState.getAmountDiamonds();
    // Row 1 is the locked destination read above, so choosing it asks to unlock instead of flying.
    send(play, hangar, 1);
    play.click(R.id.dialog_ok);
    assertEquals(diamonds - 80, GameState.getAmountDiamonds());
    assertTrue(locked.isUnlocked());
    // Unlocking alone does not send the plane.
    assertEquals("IN_HANGAR", plane.getStateName());

    // Adds the 250 the flight loads, so the flight can take them whatever the store held.
    GameState.addCargo(250, true);
    long cargo = GameState.getAmountCargo(), fuel = GameState.getAmountFuel();
    send(play, hangar, 0);
    assertEquals("LOADING", plane.getStateName());
    assertEquals(cargo - 250, GameState.getAmountCargo());
    assertEquals(fuel - 15 - 15, GameState.getAmountFuel());
    takeOff(play, plane);
    arrive(play, hangar, plane);
    collect(play, plane, 900, 5000);
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void aGuestFlightOfferedByTheTowerLandsPaysAndLeaves()
  {
    Play play = new Play().tapPlay();
    TrafficTower tower = TrafficTower.get();
    // What the tower's 10-30 s timer calls; each call draws a plane, and cargo planes make no offer.
    for (int i = 0; i < 50 && tower.getFlights().size() < 2; i++) {
      TrafficTower.check();
    }
    play.tick();
    GameState.addFuel(2000, true);
    GameState.addTouristPoints(2000, true);
    long fuel = GameState.getAmountFuel(), tourists = GameState.getAmountTouristPoints();
    // The second offer, since the first is removed below while the list is open.
    objects.GuestFlight offer = tower.getFlights().get(1);

    Airport.tap(play, tower.getIcon().getX() + tower.getIcon().getWidth() / 2, tower.getIcon().getY() + tower.getIcon().getHeight() / 2);
    AdapterView<?> list = (AdapterView<?>) Island.view(play, R.id.grid);
    // The first offer leaves the tower while the list is open; the second row still sends its own flight.
    TrafficTower.removeFromGuestFlightList(tower.getFlights().get(0));
    Island.touch(play, list.getChildAt(1));
    assertFalse(tower.getFlights().contains(offer));
    // toString() and fromString() round-trip the offer with its XP.
    assertEquals(offer.getProfitXP(), objects.GuestFlight.fromString(offer.toString()).getProfitXP());
    // The newest airplane is last in GameState's list.
    Airplane guest = GameState.getAirplanes().get(GameState.getAirplanes().size() - 1);
    assertTrue(guest instanceof GuestAirplane);
    assertEquals("LANDING", guest.getStateName());

    Airport.until(play, guest, "ON_RUNWAY_IN");
    WindowManager.closeAll();
    long xp = GameState.getAmountXP();
    Airport.tap(play, guest.getX() + guest.getWidth() / 2, guest.getY() + 5);
    // Fuel and tourist points are charged once over the whole guest visit; XP, read just before
    // the tap, is paid by the tap.
    assertEquals(fuel - offer.getFuelCost(), GameState.getAmountFuel());
    assertEquals(tourists - offer.getTouristPointsCost(), GameState.getAmountTouristPoints());
    assertEquals(xp + offer.getProfitXP(), GameState.getAmountXP());
    assertEquals("LOADING", guest.getStateName());
    takeOff(play, guest);
    play.tick();
    // One tick after take-off the guest is gone from the game's airplanes.
    assertFalse(GameState.getAirplanes().contains(guest));

    // At the top level the tower still makes offers.
    GameState.addXP(definitions.LevelDefinition.getMaxXP());
    // Adding the whole maximum reaches MAX, whatever XP was held.
    assertEquals(definitions.LevelDefinition.MAX, GameState.getLevel());
    TrafficTower.clearGuestFlightList();
    for (int i = 0; i < 50 && tower.getFlights().isEmpty(); i++) {
      TrafficTower.check();
    }
    // The loop stops at the first non-empty list, so exactly one offer means the successful check
    // added just one.
    assertEquals(1, tower.getFlights().size());
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void aPlaneInTheAirKeepsItsFlightAcrossARestartAndLands()
  {
    Play play = new Play().tapPlay();
    Hangar hangar = (Hangar) Airport.unit("hangar1");
    OwnAirplane plane = plane(play, hangar, "plane1");
    send(play, hangar, DestinationForPassengers.getListOfNames().indexOf("oslo"));
    // A restart while it loads: it goes on loading.
    WindowManager.closeAll();
    play = play.restart().tapPlay();
    // The earlier plane object belongs to the old game, so the reloaded one is fetched from the
    // new hangar.
    plane = ((Hangar) Airport.unit("hangar1")).getAirplane();
    assertEquals("LOADING", plane.getStateName());
    takeOff(play, plane);
    long left = plane.getArrivalTimeSecondsLeft();
    int flights = plane.getFlightCount();

    WindowManager.closeAll();
    play = play.restart().tapPlay();
    hangar = (Hangar) Airport.unit("hangar1");
    plane = hangar.getAirplane();
    // No plane is doubled by the reload: the game holds as many own planes as DataManager.planes.
    assertEquals(managers.DataManager.planes.size(), GameState.getOwnAirplanes().size());
    assertEquals("IN_AIR", plane.getStateName());
    assertEquals("oslo", plane.getDestination().getKey());
    assertEquals(flights, plane.getFlightCount());
    // The time left must stay within 30 s across the restart and its wait for the Play button: 600
    // before and 585 after passes.
    assertTrue(Math.abs(plane.getArrivalTimeSecondsLeft() - left) < 30);
    arrive(play, hangar, plane);
    collect(play, plane, 1500, 15);
    WindowManager.closeAll();
    play.stop();
  }

  @Test
  public void carsDriveTheRoads()
  {
    Play play = new Play().tapPlay();
    ArrayList<MovingUnit> vehicles = new ArrayList<MovingUnit>();
    for (MovingUnit unit : MovingUnit.getAllObjects()) {
      if (unit instanceof Vehicle) {
        vehicles.add(unit);
      }
    }
    int roads = 0;
    for (StaticUnit unit : GameState.getUnits()) {
      roads += unit instanceof Road ? 1 : 0;
    }
    // At least one car per 20 roads, rounded up: 41 roads need 3.
    assertTrue(vehicles.size() >= Math.ceil(roads / 20.0));
    MovingUnit car = vehicles.get(vehicles.size() - 1);
    Airport.pass(play, 100);
    int x = car.getX(), y = car.getY();
    assertTrue(car.getCurrentTrack() instanceof Road);
    for (int i = 0; i < 20; i++) {
      Airport.pass(play, 200);
    }
    // Compared as "x,y" text, so moving along either axis passes.
    assertNotEquals(x + "," + y, car.getX() + "," + car.getY());
    WindowManager.closeAll();
    play.stop();
  }
}

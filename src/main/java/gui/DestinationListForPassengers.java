/*
 * Singleton window listing passenger destinations for one airplane, together with the player's
 * bronze, silver and gold medal counts. open records the plane, binds the list and medals in
 * update, shows the window and then scrolls to the first destination that suits the plane's size.
 * Tapping an entry leads to selectListId. It either hands off to Exchange when the destination
 * still needs passengers, or assigns the destination to the plane and closes the windows. hide
 * clears the singleton and the plane together.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sparklingsociety.ciabasis.R;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

public class DestinationListForPassengers extends Window {

	private static DestinationListForPassengers	instance;

	private static vehicles.Airplane			plane;

	private ImageView							close;
	private ListView							list;
	private TextStrokeView						bronze_medals;
	private TextStrokeView						silver_medals;
	private TextStrokeView						gold_medals;

	private DestinationListForPassengers() {
		super(R.layout.destination_list_for_passengers, false);
	}

	// Called when Player selects an item in the list
	public static void selectListId(int id)
	{
		System.out.println("选择id = " + id);
		
		// id is an index into the name list from getListOfNames, so it must follow the order the
		// grid shows. plane must have been set by open.
		ArrayList<String> list = DestinationForPassengers.getListOfNames();
		DestinationForPassengers destination = new DestinationForPassengers(list.get(id));
		
		// First check if more passengers are needed for this destination
		if (destination.passengersNeeded() > 0)
			Exchange.showPassengersNeeded(destination, id);
		else
		{
			// Or set destination for Airplane
			if (plane.setDestination(destination))
			{
				// Only a successful setDestination closes the hangar, this list and then every
				// other window. On false the list stays open.
				Hangar.close();
				DestinationListForPassengers.close();
				
				WindowManager.closeAll();
			}
		}
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new DestinationListForPassengers();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DestinationListForPassengers.class.getName());
	}

	public static void open(vehicles.Airplane plane) {
		if (!isOpen()) {
			DestinationListForPassengers.plane = plane;

			checkInstance();

			GridViewDestinationsForPassengers.dropCache();

			instance.update();

			// The names are fetched here so they can be matched against the plane's suggested
			// destination below.
			ArrayList<String> list = DestinationForPassengers.getListOfNames();
			
			// Show window immediately without animation
			instance.showImmediatelyWithoutAnimation();
			
			// And now check if there is any destination for this plane size and
			// select this position in the list automatically
			DestinationForPassengers destination = plane.getFirstDestinationForPlanesWithThisSizeOrBigger();
			if (destination != null)
			{
				// The loop does not stop at a match, so if several names equal the key ignoring
				// case, the last one is selected.
				for (int i=0; i<list.size(); i++)
					if (list.get(i).equalsIgnoreCase(destination.getKey()))
						instance.list.setSelection(i);
			}
		}
	}

	@Override
	public void addListeners() {
		this.close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();

				DestinationListForPassengers.this.hide();
				ErrorMessage.close();
			}

		});
	}

	@Override
	public void getElements() {
		View view = getView();

		this.close = (ImageView) view.findViewById(R.id.close_destinationlist);
		this.list = (ListView) view.findViewById(R.id.grid);
		this.bronze_medals = (TextStrokeView) view.findViewById(R.id.medal_bronze_amount);
		this.silver_medals = (TextStrokeView) view.findViewById(R.id.medal_silver_amount);
		this.gold_medals = (TextStrokeView) view.findViewById(R.id.medal_gold_amount);
	}

	@Override
	public void hide() {
		Guide.close();

		super.hide();

		GridViewDestinationsForPassengers.dropCache();

		instance = null;
		plane = null;
	}

	/**
	 * An instance method, unlike the cargo list's static update. It rebinds the grid with the
	 * stored plane and refreshes the three medal counters from GameState.
	 */
	public void update() {
		GridViewDestinationsForPassengers.attach(Game.instance, this.list, DestinationListForPassengers.plane);

		this.bronze_medals.setText(String.valueOf(GameState.getAmountBronzeMedals()));
		this.silver_medals.setText(String.valueOf(GameState.getAmountSilverMedals()));
		this.gold_medals.setText(String.valueOf(GameState.getAmountGoldMedals()));
	}
}

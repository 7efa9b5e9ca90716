/*
 * Shows, as a singleton window, the list of cargo destinations for one airplane. open stores the
 * plane in a static field, builds the window if needed, clears the grid cache and binds the list
 * through GridViewDestinationsForCargo before showing it. hide clears both statics, so every later
 * open inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.sparklingsociety.ciabasis.R;

import game.Game;

import managers.WindowManager;

public class DestinationListForCargo extends Window {

	private static DestinationListForCargo	instance;

	private static vehicles.Airplane		plane;

	private ImageView						close;
	private ListView						list;

	private DestinationListForCargo() {
		super(R.layout.destination_list_for_cargo, false);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new DestinationListForCargo();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DestinationListForCargo.class.getName());
	}

	public static void open(vehicles.Airplane plane) {
		// Does nothing while already visible, so a second call cannot swap the plane of an open
		// list. The plane is stored before update because update reads it.
		if (!isOpen()) {
			DestinationListForCargo.plane = plane;

			checkInstance();

			GridViewDestinationsForCargo.dropCache();

			update();

			instance.showImmediatelyWithoutAnimation();
		}
	}

	public static void update() {
		// Static, and it reads instance.list, so it only works after checkInstance and before hide
		// nulls the instance.
		GridViewDestinationsForCargo.attach(Game.instance, instance.list, DestinationListForCargo.plane);
	}

	@Override
	public void addListeners() {
		this.close.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Game.hud.showActionIcons();
				Game.hud.hideConfirmIcons();
				DestinationListForCargo.this.hide();
				ErrorMessage.close();
			}

		});
	}

	@Override
	public void getElements() {
		View view = getView();

		this.close = (ImageView) view.findViewById(R.id.close_destinationlist);
		this.list = (ListView) view.findViewById(R.id.grid);
	}

	@Override
	public void hide() {
		Guide.close();

		super.hide();

		GridViewDestinationsForCargo.dropCache();

		// Dropping the singleton and the plane makes the next open start from a newly inflated
		// layout.
		instance = null;
		plane = null;
	}
}

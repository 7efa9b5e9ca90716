/*
 * Lists the traffic tower's guest flights in a GridView and lands the one the player taps. attach
 * takes a shallow copy of the tower's flight list, so the adapter and the click listener index the
 * same list even if the tower's list changes later. If a tapped flight's runway check passes, a
 * GuestAirplane is created, added to the game state and started landing; the flight is then
 * removed from the tower and the window closes. Otherwise an error is shown.
 */
package gui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import objects.GuestFlight;
import objects.TrafficTower;

import vehicles.GuestAirplane;

public class GridViewGuestFlights {

	/**
	 * Kept so that dropCache can release the last grid that was attached.
	 */
	private static GridView view;

	public static void attach(Context context, GridView gv) {

		// A null grid leaves any view from an earlier attach in place.
		if (gv == null) {
			return;
		}
		view = gv;
		
		// The clone copies the list, not the flights; a flight removed from the tower after
		// landing stays in this copy, and the window closes right after.
		ArrayList<GuestFlight> flights = (ArrayList<GuestFlight>) TrafficTower.get().getFlights().clone();
		
		GuestFlightsAdapter adapter = new GuestFlightsAdapter(context, flights);
		view.setAdapter(adapter);

		view.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView a, View v, int position, long id) {
				// Reads the adapter's snapshot, so the position names the flight the row shows.
				GuestFlight flight = flights.get(position);

				// Null entries in the copy are ignored on tap.
				if (flight != null) {
					if (!flight.isRunwayFree()) {
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.no_runway_of_type_n_or_higher_available));
					} else {
						GuestAirplane airplane = new GuestAirplane(flight);
						// The airplane is added to the game state before it starts landing, and
						// only then does the flight leave the tower list.
						GameState.addAirplane(airplane);
						airplane.startLanding();
						TrafficTower.removeFromGuestFlightList(flight);
						GuestFlightList.close();
					}
				}
			}
		});
	}

	/**
	 * Releases the listener and drawables; view is reset even when it is already null.
	 */
	@SuppressWarnings("deprecation")
	public static void dropCache() {
		if (view != null) {
			view.setOnItemClickListener(null);
			if (Build.VERSION.SDK_INT == 11) { // only needed on 3.0.x
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}  
		view = null;
	}

	public static class GuestFlightsAdapter extends BaseAdapter {
		private static RewardDefinition rewardDefinition;
		private ArrayList<GuestFlight> flights;

		public GuestFlightsAdapter(Context context, ArrayList<GuestFlight> flights) {
			this.flights = flights;
		}

		public int getCount() {
			return flights.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View container;

			// Rows reuse convertView, so every field below is set again so that no value from a
			// previous flight remains.
			if (convertView == null) {
				container = Game.instance.inflate(R.layout.guestflight_item);
			} else {
				container = convertView;
			}

			ImageView imageView = (ImageView) container.findViewById(R.id.guestflight_image);
			ImageView imageViewXP = (ImageView) container.findViewById(R.id.guestflight_xp_image);
			TextStrokeView titleTextView = (TextStrokeView) container.findViewById(R.id.guestflight_title);
			TextStrokeView fuelTextView = (TextStrokeView) container.findViewById(R.id.guestflight_fuel_amount);
			TextStrokeView touristPointsTextView = (TextStrokeView) container.findViewById(R.id.guestflight_touristpoints_amount);
			TextStrokeView xpTextView = (TextStrokeView) container.findViewById(R.id.guestflight_amount_xp);
			ImageView pictureImageView = (ImageView) container.findViewById(R.id.profile_picture);
			View progressView = container.findViewById(R.id.progress_layout);
			Window.setCustomFontToAllTextViews(container);
			final GuestFlight flight = flights.get(position);

			// In this list, progress and the profile picture are always hidden and XP is always
			// shown.
			progressView.setVisibility(View.GONE);
			pictureImageView.setVisibility(View.GONE);
			xpTextView.setVisibility(View.VISIBLE);
			imageViewXP.setVisibility(View.VISIBLE);
			pictureImageView.setVisibility(View.GONE);

			/**
			 * 添加游客飞行的细节
			 */
			imageView.setImageBitmap(flight.getBitmap());
			titleTextView.setText(flight.getName());
			touristPointsTextView.setText(String.valueOf(flight.getTouristPointsCost()));
			fuelTextView.setText(F.numberFormat(flight.getFuelCost(), false));
			xpTextView.setText(F.numberFormat(flight.getProfitXP(), false));

			return container;
		}
	}
}

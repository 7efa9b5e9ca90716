/*
 * Shows the airplane shop as a grid in a single window. open creates the window when it is
 * missing, attaches the shared grid adapter for the airplane type and shows it. The close button
 * or hide takes it down.
 */
package gui;

import android.view.View;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import game.Game;

import gui.component.TwoWayGridView;

import managers.WindowManager;

public class BuyAirplane extends Window {
	
	private static BuyAirplane 		instance 		= null;
	
	private ImageView 				close 			= null;
	
	private TwoWayGridView 			grid 			= null;
	
	private BuyAirplane() {
		super(R.layout.list_airplanes, false);
	}
	
	public static void checkInstance() {
		
		if (instance == null) {
			
			instance = new BuyAirplane();
			instance.inflate();
		}
	}
	
	public static void close() {
		
		if (instance != null)
			instance.hide();
	}
	
	public static boolean isOpen() {
		
		return instance != null && WindowManager.isVisible(BuyAirplane.class.getName());
	}
	
	public static void open() {
		
		if (isOpen())
			return;
		
		checkInstance();
		GridViewObjects.attach(Game.instance, instance.grid, ShopMenu.Type.AIRPLANE);
		instance.show();
	}
	
	@Override
	public void addListeners() {
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (hasFocus()) {
					
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {
		
		View view = getView();
		
		grid = (TwoWayGridView)view.findViewById(R.id.airplanes_grid);
		close = (ImageView)view.findViewById(R.id.airplanes_close);
		
		GridViewObjects.attach(Game.instance, grid, ShopMenu.Type.AIRPLANE);
	}
	
	@Override
	public void hide() {
		
		super.hide();
		
		instance = null;
		
		// Besides clearing the instance, hide drops the shared grid cache, so the next open
		// inflates and fills a new grid.
		GridViewObjects.dropCache();
	}
}

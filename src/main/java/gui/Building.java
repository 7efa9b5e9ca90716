/*
 * A single shared dialog that shows one grid object's preview, name and summary, plus up to two
 * action buttons. open stores the object, fills the views through update, shows the window, and
 * then shows a guide message for terminals, traffic towers and fuel buildings. Each update chooses
 * the first button from the object's state. That is speed-up while building, demolishing or
 * upgrading, otherwise upgrade if allowed, otherwise demolish if allowed, otherwise nothing. The
 * second button, relocate, is hidden only during those timed states. update re-runs itself every
 * 500 ms through reload until hide clears the instance.
 */
package gui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ObjectManager;
import managers.WindowManager;

import objects.FuelDepot;
import objects.FuelPump;
import objects.FuelSilo;
import objects.GridObject;
import objects.StaticUnit;
import objects.Terminal;
import objects.TrafficTower;

public class Building extends Window {
	
	/**
	 * The one dialog instance. checkInstance sets it and hide clears it, so each opening after a
	 * close inflates a new window and starts with an empty preview cache.
	 */
	private static Building 		instance 			= null;
	/**
	 * Guard shared by every action handler. open resets it to false, and a handler sets it to true
	 * once it commits a speed-up, upgrade or demolition, so later taps in the same opening do
	 * nothing. Because it starts as true, no handler acts before the first open.
	 */
	private static boolean          buttonClicked       = true;
	
	private GridObject 				object 				= null;
	/**
	 * Preview for the object at the upgrade level it had when first drawn. update loads it once,
	 * and the 500 ms refreshes reuse it until hide clears it.
	 */
	private Bitmap 					previewBitmap 		= null;
	
	private ImageView 				close 				= null;
		
	private TextView 				title 				= null;
	private ImageView 				preview 			= null;
	private TextView 				properties 			= null;
	
	private View 					option1				= null;
	private Button 					button1 			= null;
	private ImageView 				buttonImage1 		= null;
	private TextView 				buttonText1 		= null;
	
	private View 					option2 			= null;
	private Button 					button2 			= null;
	private ImageView 				buttonImage2 		= null;
	private TextView 				buttonText2 		= null;

	private Building() {
		super(R.layout.building, false);
	}
	
	public static void checkInstance() {
		
		if (instance == null) {
			
			instance = new Building();
			instance.inflate();
		}
	}

	public static void close() {
		
		if (instance != null)
			instance.hide();
	}
	
	/**
	 * Returns the object only while this dialog is visible, so callers get null both when no
	 * instance exists and when the window has been hidden.
	 */
	public static StaticUnit getObject() {
		
		return instance == null || !WindowManager.isVisible(Building.class.getName()) ? null : instance.object;
	}
	
	public static boolean isOpen() {
		
		return instance != null && WindowManager.isVisible(Building.class.getName());
	}

	public static void open(GridObject object) {
		
		// A second open while the dialog is visible is ignored, so the first object stays shown; a
		// null object opens nothing.
		if (isOpen() || object == null)
			return;

		checkInstance();
		
		// Re-arms the action handlers for this opening.
		buttonClicked = false;
		
		//Open dialog
		
		instance.object = object;
		// update fills the views before show, so the window appears with the object's data already
		// in place.
		instance.update();
		instance.show();
		
		//Show CiA guide
		
		if (object instanceof Terminal) {
			
			// Each matching type adds a guide message. The upgrade hint is appended only while the
			// current level is below the maximum: level 2 of 3 adds it, level 3 of 3 does not.
			// CiaGuide.show returns early while a guide is already open.
			int maxPassengers = Terminal.getMaxPassengers();
			
			Terminal terminal = (Terminal)object;
			String text = GameActivity.instance.getResources().getString(R.string.your_terminal_can_hold_n_people, maxPassengers);
			
			if (terminal.getCurrentUpgradeLevel() < terminal.getUpgradeMaxLevel()) {
				
				text += "\n" + GameActivity.instance.getResources().getString(R.string.you_can_upgrade_your_terminal);
			}
			
			CiaGuide.show(Game.Character.SARAH, R.drawable.passengers, text);
		}

		if (object instanceof TrafficTower) {
			
			TrafficTower tower = (TrafficTower)object;
			String text = GameActivity.instance.getResources().getString(R.string.traffic_tower_description);
			
			if (tower.getCurrentUpgradeLevel() < tower.getUpgradeMaxLevel()) {
				
				text += " " + GameActivity.instance.getResources().getString(R.string.traffic_tower_upgrade);
			}
			
			CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, text);
		}

		if (object instanceof FuelDepot) {
			
			FuelDepot depot = (FuelDepot)object;
			String text = GameActivity.instance.getResources().getString(R.string.fuel_depot_description, 200, depot.getCurrentProfit());
			
			if (depot.getCurrentUpgradeLevel() < depot.getUpgradeMaxLevel()) {
				
				text += " " + GameActivity.instance.getResources().getString(R.string.fuel_depot_upgrade);
			}

			CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
		}

		if (object instanceof FuelPump) {
			
			FuelPump pump = (FuelPump)object;
			String text = GameActivity.instance.getResources().getString(R.string.fuel_pump_description, pump.getCurrentProfit());
			
			if (pump.getCurrentUpgradeLevel() < pump.getUpgradeMaxLevel()) {
				
				text += " " + GameActivity.instance.getResources().getString(R.string.fuel_pump_upgrade);
			}
			
			CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
		}

		if (object instanceof FuelSilo) {
			
			FuelSilo silo = (FuelSilo)object;
			String text = GameActivity.instance.getResources().getString(R.string.fuel_silo_description, silo.getStorage());
			
			if (silo.getCurrentUpgradeLevel() < silo.getUpgradeMaxLevel()) {
				
				text += " " + GameActivity.instance.getResources().getString(R.string.fuel_silo_upgrade);
			}
			
			CiaGuide.show(Game.Character.SARAH, R.drawable.fuel, text);
		}
	}
	
	/**
	 * Schedules one update 500 ms later on a Handler bound to the calling thread's looper. Since
	 * update calls reload again, the dialog refreshes about twice a second. The null check stops
	 * the chain after hide clears instance.
	 */
	private void reload() {
		
		Handler handler = new Handler();
		
		handler.postDelayed(new Runnable() {
			
			@Override
    		public void run() {
        		
				if (instance != null && isOpen()) {
					
					instance.update();
				}
    		}
    	}, 500);
	}
	
	@Override
	public void addListeners() {
		
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Taps are ignored while another window holds focus.
				if (hasFocus()) {
					hide();
				}
			}
		});
	}
	
	@Override
	public void getElements() {

		View view = getView();
		
		close = (ImageView)view.findViewById(R.id.close_building);
		
		title = (TextView)view.findViewById(R.id.building_name);
		preview = (ImageView)view.findViewById(R.id.building_preview);
		properties = (TextView)view.findViewById(R.id.building_properties);
		
		option1 = view.findViewById(R.id.option1);
		button1 = (Button)view.findViewById(R.id.button1);
		buttonImage1 = (ImageView)view.findViewById(R.id.button1_image);
		buttonText1 = (TextView)view.findViewById(R.id.button1_text);
		
		option2 = view.findViewById(R.id.option2);
		button2 = (Button)view.findViewById(R.id.button2);
		buttonImage2 = (ImageView)view.findViewById(R.id.button2_image);
		buttonText2 = (TextView)view.findViewById(R.id.button2_text);
	}
	
	@Override
	public void hide() {
		
		// The guide shown by open is closed together with this dialog.
		CiaGuide.close();
		
		super.hide();
		
		// Clearing the static reference stops the reload chain and makes the next open build a
		// fresh window.
		instance = null;
		object = null;
		previewBitmap = null;
	}
	
	@SuppressLint("StringFormatMatches")
	public void update() {
		
		// There is nothing to draw before an object is set and the view exists. Returning here
		// also skips reload, so the refresh chain ends.
		if (object == null || getView() == null)
			return;
		
		//Preview image
		
		if (previewBitmap == null)
			previewBitmap = ObjectManager.getPreviewBitmap(object.getKey(), object.getCurrentUpgradeLevel());
		
		setDirtyBitmap(preview, previewBitmap);
		
		title.setText(object.getName());
		properties.setText(object.getSummary());
		
		//Buttons
		
		option2.setVisibility(View.VISIBLE);
		
		// Relocate is set up on every update, and a timed state hides it again below.
		buttonImage2.setImageResource(R.drawable.option_relocate);
		buttonText2.setText(GameActivity.instance.getResources().getString(R.string.relocate));
		
		button2.setColor("black");
		button2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			    // Relocation also requires that no other action was committed in this opening and
			    // that this dialog has focus.
			    if (!buttonClicked && WindowManager.hasFocus(Building.class.getName())) {
			        
			        object.relocate();
			        hide();
			    }
			}
		});
		
		// Building, demolishing and upgrading are in progress and can be sped up
		if (object.getState() == StaticUnit.STATE_BUILDING || object.getState() == StaticUnit.STATE_DEMOLISHING || object.getState() == StaticUnit.STATE_UPGRADING) {
			
    		// During building, demolishing or upgrading only speed-up is offered, so relocation
    		// cannot start in the middle of one.
    		option1.setVisibility(View.VISIBLE);
    		option2.setVisibility(View.GONE);
    		
    		// The cost and seconds are captured by the click handler as they were at this update.
    		// The next refresh, at most 500 ms later, installs a new handler with fresh values.
    		final long speedup_diamonds = object.getSpeedUpCostDiamonds();
    		final long speedup_seconds = object.getSpeedUpSeconds();
    		
    		properties.setText(object.getSummary() + "\n\n" + GameActivity.instance.getResources().getString(R.string.building_speedup_diamonds, speedup_diamonds));
    		
    		buttonImage1.setImageResource(R.drawable.option_speed);
    		buttonText1.setText(GameActivity.instance.getResources().getString(R.string.speedup));
    		
    		button1.setColor("black");
    		button1.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				
    				if (!buttonClicked && WindowManager.hasFocus(Building.class.getName())) {
                        
                        // When diamonds are short, the bank opens for the difference: a cost of 30
                        // with 12 held asks for 18.
                        if (speedup_diamonds > GameState.getAmountDiamonds()) {
                            
                            GoToBank.open(speedup_diamonds - GameState.getAmountDiamonds());
                        }
                        else {
                        	// The state may have changed since the last refresh. Once active the
                        	// click does nothing and buttonClicked stays false.
                        	if(object.getState() != StaticUnit.STATE_ACTIVE) {
                        	
                        		buttonClicked = true;
                        	
                        		// The captured diamonds are taken and the captured seconds
                        		// applied, then the dialog closes through the static close.
                        		GameState.substractDiamonds(speedup_diamonds);
                        		object.speedUp(speedup_seconds);
                        
                        		Game.trackDiamondsEvent("Speedup", speedup_diamonds);
                        	
                        		Building.close();
                        	}
                        }
    				}
    			}
			});
		}
		else if (object.mayUpgrade()) {
			
		    // Upgrade is offered only when the object is in none of the timed states and
		    // mayUpgrade allows it.
		    option1.setVisibility(View.VISIBLE);
			
			buttonImage1.setImageResource(R.drawable.option_upgrade);
			buttonText1.setText(GameActivity.instance.getResources().getString(R.string.upgrade));
			
			button1.setColor("black");
    		button1.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    			    
    			    if (!buttonClicked && WindowManager.hasFocus(Building.class.getName())) {

        				// Costs are read at click time. Cash is checked first: with a cash cost of
        				// 5000 and 3200 held, the exchange opens for 1800 and diamonds are not
        				// checked at all. A cost of zero skips its own check.
        				long upgradeCostCash = object.getUpgradeCostCash();
        				long upgradeCostDiamonds = object.getUpgradeCostDiamonds();
        				
        				// check for cash
        				if (upgradeCostCash > 0 && upgradeCostCash > GameState.getAmountCash()) {
        					
        					Exchange.show(Exchange.Currency.CASH, upgradeCostCash - GameState.getAmountCash());
        				}
        				
        				// check for diamonds
        				else if (upgradeCostDiamonds > 0 && upgradeCostDiamonds > GameState.getAmountDiamonds()) {
        					
        					GoToBank.open(upgradeCostDiamonds-GameState.getAmountDiamonds());
        				}
                        
        				else {
        				    
        				    buttonClicked = true;
        				    
        				    object.startUpgrade();
	    					
		    				// Each currency is tracked only when its cost is above zero, so a
		    				// cash-only upgrade logs no diamond event.
		    				if (upgradeCostCash > 0) {
		    					
		    					Game.trackCashEvent("Upgrade", upgradeCostCash);
		    				}
		    				
		    				if (upgradeCostDiamonds > 0) {
		    					
		    					Game.trackDiamondsEvent("Upgrade", upgradeCostDiamonds);
		    				}
        
    		    			hide();
        				}
    			    }
    			}
			});
    	}
    	else if (object.mayDemolish()) {
    	    
            // Demolition is the fallback when neither a timed state nor an upgrade applies.
            option1.setVisibility(View.VISIBLE);
    	    
    	    buttonImage1.setImageResource(R.drawable.option_demolish);
            buttonText1.setText(GameActivity.instance.getResources().getString(R.string.destroy)); 
            
            button1.setColor("black");
            button1.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    if (!buttonClicked && WindowManager.hasFocus(Building.class.getName())) {
                        
                    	String message = GameActivity.instance.getResources().getString(R.string.destroy_building_confirm);
                        
                    	// The confirmation dialog is set up through static calls before it is
                    	// opened.
                    	Dialog.setTitle(message);
                        Dialog.setOkListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                
                                if (WindowManager.hasFocus(Dialog.class.getName())) {
                                    
                                    // mayDemolish is checked again at confirmation because the
                                    // object can change while the confirmation is up. On success
                                    // WindowManager.closeAll is called instead of hide; otherwise
                                    // an error message is shown.
                                    if (object.mayDemolish()) {
                                        
                                        buttonClicked = true;

                                        object.startDemolish();
                                        
                                        WindowManager.closeAll();
                                    }
                                    else {
                                        
                                        ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_destroyed));
                                    }
                                }
                            }
                        });
                        Dialog.open();
                    }
                }
            });
		}
		else {
    		
		    // No action applies, so only relocate remains.
		    option1.setVisibility(View.GONE);
    	}
		
		// Each update schedules the next, which keeps the summary and the speed-up cost current
		// while the dialog is open.
		reload();
	}
}

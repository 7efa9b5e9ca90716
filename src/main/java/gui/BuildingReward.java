/*
 * Shows a reward window for each building key queued through add, one at a time. check takes the
 * oldest key and opens it only when no window is visible, so rewards earned while other dialogs
 * are up wait in the queue. open stores the key in static state, update fills the preview and a
 * medal line, and hide clears the key and the instance so the next reward gets a fresh window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

public class BuildingReward extends Window {

	private static BuildingReward 	instance 					= null;

	private static ArrayList<String> list                       = new ArrayList<String>();
	/**
	 * Time of the last update. The show-me button ignores taps within 1500 ms of it: shown at t
	 * and tapped at t+1000 does nothing.
	 */
	private static long              lastShowed                 = 0;

	private static String 			 key                        = null;

	private ImageView 				preview 					= null;
	private TextView 				description 				= null;
	private Button 					show_me 					= null;

	private BuildingReward() {
		super(R.layout.building_reward, false);
	}

	public static boolean check() {

	    boolean ret = false;

	    // An empty queue or any visible window leaves the queue untouched and returns false.
	    if (list.size() == 0 || WindowManager.isAnyWindowVisible()) {
	        return ret;
	    }

	    String key = list.remove(0);
	    open(key);
	    ret = true;

	    return ret;
	}

	public static void add(String key) {

	    list.add(key);
	}

	public static void checkInstance() {

		if (instance == null) {

			instance = new BuildingReward();
			instance.inflate();
		}
	}

	public static void close() {

		if (instance != null)
			instance.hide();
	}

	public static boolean isOpen() {

		return instance != null && WindowManager.isVisible(BuildingReward.class.getName());
	}

	public static void open(String key) {

		if (isOpen())
			return;

		BuildingReward.key = key;

		checkInstance();
		instance.update();
		instance.show();

		Sfx.applause();
	}

	@Override
	public void addListeners() {

		show_me.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (hasFocus()) {

				    long time = System.currentTimeMillis();

				    if (time - lastShowed > 1500) {

				    	hide();

				    	ShopMenu.showType(ShopMenu.Type.LANDMARK);
				    }
				}
			}
		});
	}

	@Override
	public void getElements() {

		View view = getView();

		show_me = (Button)view.findViewById(R.id.show_me);
		preview = (ImageView)view.findViewById(R.id.building_unlocked_image);
		description = (TextView)view.findViewById(R.id.building_unlocked_description2);
	}

	@Override
	public void hide() {

		super.hide();

		instance = null;
		key = null;
	}

    public void update() {

        int bronze = ObjectManager.bronzeMedalsNeededToBuild(key);
        int silver = ObjectManager.silverMedalsNeededToBuild(key);
        int gold   = ObjectManager.goldMedalsNeededToBuild(key);

        lastShowed = System.currentTimeMillis();

        setDirtyBitmap(preview, ObjectManager.getPreviewBitmap(key));

        // The first non-zero medal count wins, in the order bronze, silver, gold. If all three are
        // zero, the description is left unchanged.
        if (bronze > 0) {

            description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_bronze_stars, bronze));
        }
        else if (silver > 0) {

            description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_silver_stars, silver));
        }
        else if (gold > 0) {

            description.setText(GameActivity.instance.getResources().getString(R.string.earned_with_gold_stars, gold));
        }
    }
}

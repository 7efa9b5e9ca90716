/*
 * Fills a TwoWayGridView with rendered shop tiles for one shop category and sends taps to the
 * airplane or construction screens. attach first calls dropCache. It then keeps the category's
 * keys that ObjectManager reports as available for sale and sorts them when the category is
 * landmarks. A copy of the list goes to an ObjectsAdapter, and a click listener is set. The
 * adapter's getView renders each tile with getObjectBitmap, which inflates the construction_option
 * layout and draws it into a bitmap. The grid, the active type, the key list and every live tile
 * bitmap are static and shared by all calls; dropCache releases the grid and recycles the tracked
 * bitmaps.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GridViewObjects {
	
	/**
	 * The grid currently bound; attach sets it and dropCache clears it.
	 */
	private static TwoWayGridView view;
	/**
	 * Category of the last attach; the click listener reads this field when a tap happens, not
	 * when attach runs.
	 */
	private static ShopMenu.Type type;
	/**
	 * Keys offered for the current category, in display order; attach clears and rebuilds this
	 * list.
	 */
	private static ArrayList<String> KEYS = new ArrayList<String>();
	/**
	 * Every bitmap rendered by getObjectBitmap that is still alive; dropCache recycles them all
	 * and getView removes any it replaces.
	 */
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();
	
	/**
	 * A null view returns at once with nothing released; otherwise the previous grid and bitmaps
	 * are released before the new grid is bound.
	 */
	public static void attach(Context context, TwoWayGridView view, ShopMenu.Type type) {
		
		if( view == null ) return;
		
		// This must run before the view field is reassigned, so the old grid's listener and
		// drawables are released rather than the new grid's.
		dropCache();
		
		GridViewObjects.view = view;
		
		
		if( KEYS == null ) KEYS = new ArrayList<String>();
		KEYS.clear();
		
		GridViewObjects.type = type;
		
		// Each non-landmark category keeps the array order of its GridObject list and drops keys
		// not available for sale; a type that matches no branch leaves KEYS empty.
		if( GridViewObjects.type == ShopMenu.Type.AIRPLANE )
		{
			for(int i=0; i<GridObject.AIRPLANE.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.AIRPLANE[i]) )
					KEYS.add(GridObject.AIRPLANE[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.AIRPORT )
		{
			for(int i=0; i<GridObject.AIRPORT.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.AIRPORT[i]) )
					KEYS.add(GridObject.AIRPORT[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.HOUSES )
		{
			for(int i=0; i<GridObject.HOUSE.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.HOUSE[i]) )
					KEYS.add(GridObject.HOUSE[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.ACCOMODATIONS )
		{
			for(int i=0; i<GridObject.ACCOMODATION.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.ACCOMODATION[i]) )
					KEYS.add(GridObject.ACCOMODATION[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.ATTRACTIONS )
		{
			for(int i=0; i<GridObject.ATTRACTION.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.ATTRACTION[i]) )
					KEYS.add(GridObject.ATTRACTION[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.DECORATIONS )
		{
			for(int i=0; i<GridObject.DECORATION.length; ++i)
			{
				if( ObjectManager.isAvailableForSale(GridObject.DECORATION[i]) )
					KEYS.add(GridObject.DECORATION[i]);
			}
		}
		else if( GridViewObjects.type == ShopMenu.Type.LANDMARK )
		{
			// A landmark is also dropped once GameState counts at least one built, so it is
			// offered only while none exists.
			for(String landmark : GridObject.LANDMARK)
			{
				if( ObjectManager.isAvailableForSale(landmark) 
					&& GameState.countFacilities(landmark) <= 0)
					KEYS.add(landmark);
			}
			
			//Comparator
			Comparator<String> objectComparator = new Comparator<String>()
			{
				// Order: unlocked before locked, then fewer total medals, then a weighted medal
				// value, then the key string. For example, A needing 2 bronze (sum 2) sorts before
				// B needing 3 bronze (sum 3).
				@Override
				public int compare(String key1, String key2)
				{
					boolean locked1 = ObjectManager.isLocked(key1);
					boolean locked2 = ObjectManager.isLocked(key2);
					
					if( locked1 && !locked2 ) return 1;
					else if( !locked1 && locked2 ) return -1;
					
					int bronze1 = ObjectManager.bronzeMedalsNeededToBuild(key1);
					int silver1 = ObjectManager.silverMedalsNeededToBuild(key1);
					int gold1 = ObjectManager.goldMedalsNeededToBuild(key1);
					int bronze2 = ObjectManager.bronzeMedalsNeededToBuild(key2);
					int silver2 = ObjectManager.silverMedalsNeededToBuild(key2);
					int gold2 = ObjectManager.goldMedalsNeededToBuild(key2);
					
					int sum1 = bronze1 + silver1 + gold1;
					int sum2 = bronze2 + silver2 + gold2;
					
					if( sum1 > sum2 ) return 1;
					else if( sum1 < sum2 ) return -1;
					
					// The weighting only separates equal totals. For a total of 3, 3 bronze gives
					// 3, while 1 gold plus 2 bronze gives 10002, so the bronze-only item comes
					// first.
					int MEDAL_WEIGHT = 100;  //gold weighs more than silver, silver more than bronze
					int val1 = bronze1 + silver1*MEDAL_WEIGHT + gold1*MEDAL_WEIGHT*MEDAL_WEIGHT;
					int val2 = bronze2 + silver2*MEDAL_WEIGHT + gold2*MEDAL_WEIGHT*MEDAL_WEIGHT;
					
					if( val1 > val2 ) return 1;
					else if( val1 < val2 ) return -1;
					else return key1.compareTo(key2);
				}
			};
			
			Collections.sort(KEYS, objectComparator);
		}
		// The adapter and the listener get a shallow copy, so a later attach that clears and
		// refills KEYS does not change this grid's rows.
		@SuppressWarnings("unchecked")
		ArrayList<String> keys = (ArrayList<String>) KEYS.clone();
		
		ObjectsAdapter adapter = new ObjectsAdapter(keys);
			
		GridViewObjects.view.setAdapter(adapter);
		
		//register click listener
		GridViewObjects.view.setOnItemClickListener(
				new TwoWayAdapterView.OnItemClickListener() 
				{
				    // Decides at tap time whether the tap belongs to the airplane flow: the
				    // current type is AIRPLANE, the BuyAirplane window is open, or the focused
				    // ShopMenu shows airplanes.
				    public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) 
				    {
				    	boolean buyAirplaneFound = false;
				    	
				    	//Airplane
				    	if( GridViewObjects.type == ShopMenu.Type.AIRPLANE )
				    	{
				    		buyAirplaneFound = true;
				    	}
				    	else if( BuyAirplane.isOpen() ) 
				    	{
				    		buyAirplaneFound = true;
				    	}
				    	else if( WindowManager.hasFocus(ShopMenu.class.getName()) && ShopMenu.getActiveType() == ShopMenu.Type.AIRPLANE ) 
				    	{
				    		buyAirplaneFound = true;
				    	}
				    	
				    	if( buyAirplaneFound )
					    {
				    		// In both cases BuyAirplane is closed first; Airplane.open gets 0 for
				    		// an unlocked key and 1 for a locked one.
				    		String key = keys.get(position);
					    	if( key != null && !ObjectManager.isLocked(key) )
					    	{
					    		BuyAirplane.close();
					    		Airplane.open(key, 0);
					    	}
					    	else if( key != null && ObjectManager.isLocked(key) )
					    	{
					    		BuyAirplane.close();
					    		Airplane.open(key, 1);
					    	}
					    }
				    	//Shop
				    	else if( WindowManager.hasFocus(ShopMenu.class.getName()) )
				    	{
				    		String key = KEYS.get(position);
					    	if( key != null )
					    	{
					    		int bronzeNeeded = ObjectManager.bronzeMedalsNeededToBuild(key);
								int silverNeeded = ObjectManager.silverMedalsNeededToBuild(key);
								int goldNeeded = ObjectManager.goldMedalsNeededToBuild(key);
								
								// Medal checks run bronze, then silver, then gold, and only the
								// first shortfall is shown. needMore is the gap: 7 required with 3
								// held gives 4. needMore and needEvery (5, 15 or 30) are passed as
								// the hint string's format arguments.
								if( bronzeNeeded > 0 && bronzeNeeded > GameState.getAmountBronzeMedals() )
								{
									int needEvery = 5;
									int needMore = bronzeNeeded - GameState.getAmountBronzeMedals();
									Tutorial.showSimple( Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars), GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive, needMore, needEvery));
								}
								else if( silverNeeded > 0 && silverNeeded > GameState.getAmountSilverMedals() )
								{
									int needEvery = 15;
									int needMore = silverNeeded - GameState.getAmountSilverMedals();
									Tutorial.showSimple( Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars), GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive, needMore, needEvery));
								}
								else if( goldNeeded > 0 && goldNeeded > GameState.getAmountGoldMedals() )
								{
									int needEvery = 30;
									int needMore = goldNeeded - GameState.getAmountGoldMedals();
									Tutorial.showSimple( Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars), GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive, needMore, needEvery));
								}
								else if( !ObjectManager.isLocked(key) )
						    	{
						    		ConstructionOption.open(key, 0);
						    		System.out.println("1111111111111111111111111");
						    		
						    	}
						    	else if( ObjectManager.isLocked(key) )
						    	{
						    		ConstructionOption.open(key, 1);
						    		System.out.println("222222222222222222222");
						    		
						    	}
					    	}
					    }
				    }
				});
	}
	
	/**
	 * Detaches the click listener, unbinds the grid's drawables and recycles every tracked bitmap;
	 * with no grid attached, only the bitmaps are handled.
	 */
	public static void dropCache()
	{
		if( view != null )
		{
			view.setOnItemClickListener(null);
			
			// Only on API level 11 is the adapter also removed before the drawables are unbound.
			if( Build.VERSION.SDK_INT == 11 )
				view.setAdapter(null);
				
			Window.unbindDrawables(view);
		}
		
		view = null;
		
		// Runs after the grid's drawables are unbound, and the list is cleared so no recycled
		// bitmap stays tracked.
		if( BITMAPS != null ) 
		{
			for(Bitmap b : BITMAPS) if(b!=null) b.recycle();
			BITMAPS.clear();
		}
	}
	
	/**
	 * Renders one shop tile into a new bitmap. It inflates construction_option and fills in the
	 * title, preview, lock, sale badge and price. The layout is measured at its natural size, laid
	 * out at that size and drawn; the result is added to BITMAPS.
	 */
	private static Bitmap getObjectBitmap(String key)
	{
		long diamondsCost = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);
		long cashCost = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		int bronzeNeeded = ObjectManager.bronzeMedalsNeededToBuild(key);
		int silverNeeded = ObjectManager.silverMedalsNeededToBuild(key);
		int goldNeeded = ObjectManager.goldMedalsNeededToBuild(key);
		// When the facility cap is reached, a cash price gives way to the diamond cost: cashCost
		// becomes 0 and diamondsCost takes getDiamondsCostWhenMaximumReached.
		if( cashCost > 0 && ObjectManager.maximumFacilitiesReached(key) )
		{
			cashCost = 0;
			diamondsCost = ObjectManager.getDiamondsCostWhenMaximumReached(key);
		}
		boolean onSale = ApiManager.isItemOnSale(key);
		
		//cache details
		String details = cashCost + "cash";
		// Each later assignment overwrites the earlier one, so diamonds win over gold, gold over
		// silver, silver over bronze, and bronze over cash.
		if( bronzeNeeded > 0 ) details = bronzeNeeded + "bronzeMedals";
		if( silverNeeded > 0 ) details = silverNeeded + "silverMedals";
		if( goldNeeded > 0 ) details = goldNeeded + "goldMedals";
		if( diamondsCost > 0 ) details = diamondsCost + "diamonds";	
		int unlockLevel = ObjectManager.getUnlockLevel(key);
		boolean isLocked = ObjectManager.isLocked(key);
		String cacheKey = String.format("%s-%s-%d-%d-%d", key, details, unlockLevel, isLocked?1:0, onSale?1:0);
		
		//canvas and backgroud
		View laidout = Game.instance.inflate(R.layout.construction_option);
		View back = laidout.findViewById(R.id.building_background);
		TextStrokeView title = (TextStrokeView) laidout.findViewById(R.id.building_title);
		TextStrokeView value = (TextStrokeView) laidout.findViewById(R.id.building_currency_value);
		ImageView currency = (ImageView) laidout.findViewById(R.id.building_currency_image);
		ImageView thumb = (ImageView) laidout.findViewById(R.id.building_preview);
		ImageView lock = (ImageView) laidout.findViewById(R.id.building_lock);
		ImageView sale = (ImageView) laidout.findViewById(R.id.building_sale);
		
		title.setText(ObjectDefinition.getProperty(key, "name"));
		if( onSale ) sale.setImageResource(R.drawable.sale25);
		else sale.setImageResource(R.drawable.transparent);
		
		// A locked tile shows the gray background, the lock icon and the gray preview. Its price
		// is the first medal requirement in bronze, silver, gold order, or the unlock level when
		// no medal is needed.
		if( isLocked )
		{
			back.setBackgroundResource(R.drawable.buildingoption_back_gray);
			lock.setImageResource(R.drawable.building_locked);
			thumb.setImageBitmap(ObjectManager.getGrayPreviewBitmap(key));
			
			if( bronzeNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_bronze_small);
				value.setText(String.valueOf(bronzeNeeded));
			}
			else if( silverNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_silver_small);
				value.setText(String.valueOf(silverNeeded));
			}
			else if( goldNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_gold_small);
				value.setText(String.valueOf(goldNeeded));
			}
			else 
			{
				currency.setImageBitmap(null);
				value.setText( GameActivity.instance.getResources().getString(R.string.level) + " " + unlockLevel );
			}
		}
		else
		{
			back.setBackgroundResource(R.drawable.buildingoption_back);
			thumb.setImageBitmap(ObjectManager.getPreviewBitmap(key));
			lock.setImageBitmap(null);
			
			// An unlocked tile checks, in order: facility cap (diamonds), bronze, silver, gold
			// medals, diamonds, cash, and otherwise shows the free label.
			if( ObjectManager.maximumFacilitiesReached(key) )
			{
				currency.setVisibility(View.VISIBLE);
				currency.setImageResource(R.drawable.diamond_small);
				value.setText( String.valueOf(ObjectManager.getDiamondsCostWhenMaximumReached(key)) );
			}
			else if( bronzeNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_bronze_small);
				value.setText(String.valueOf(bronzeNeeded));
			}
			else if( silverNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_silver_small);
				value.setText(String.valueOf(silverNeeded));
			}
			else if( goldNeeded > 0 ) 
			{
				currency.setImageResource(R.drawable.medal_gold_small);
				value.setText(String.valueOf(goldNeeded));
			}
			else if( diamondsCost > 0 ) 
			{
				currency.setImageResource(R.drawable.diamond_small);
				value.setText(String.valueOf(diamondsCost));
			}
			else if( cashCost > 0 ) 
			{
				currency.setVisibility(View.VISIBLE);
				currency.setImageResource(R.drawable.cash_small);
				value.setText( F.numberFormat(cashCost, false) );
			}
			else 
			{
				currency.setVisibility(View.GONE);
				value.setText( GameActivity.instance.getResources().getString(R.string.free));
			}
		}
		
		// This runs after every branch, so currency and value end up visible in every case, the
		// free one included.
		currency.setVisibility(View.VISIBLE);
		value.setVisibility(View.VISIBLE);
		
		laidout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED with size 0 lets the layout take its natural size, and that size becomes the
		// bitmap's dimensions.
		laidout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		Bitmap bitmap = F.createTransparentImage(laidout.getMeasuredWidth(), laidout.getMeasuredHeight());
		laidout.layout(0, 0, laidout.getMeasuredWidth(), laidout.getMeasuredHeight());
		// Drawing to an off-screen canvas turns the whole tile into one image that a plain
		// ImageView can show.
		laidout.draw(new Canvas(bitmap));
		BITMAPS.add(bitmap);
		return bitmap;
	}
	
	/**
	 * Adapter over a snapshot of keys. Each row is an ImageView showing a freshly rendered tile,
	 * and getItem and getItemId both return the position itself.
	 */
	public static class ObjectsAdapter extends BaseAdapter
	{
		private ArrayList<String> keys;
		
		public ObjectsAdapter(ArrayList<String> keys)
		{
			this.keys = keys;
		}

		@Override
		public int getCount() {
			return keys.size();
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			
			ImageView imageView;
	     	if (convertView == null) {
	            imageView = new ImageView(Game.instance);
	        } else {
	            imageView = (ImageView) convertView;
	        }
	     	
	     	String objectKey = keys.get(index);
	     	// The old bitmap is captured before setImageBitmap replaces it. It is recycled only
	     	// when BITMAPS still tracks it, so bitmaps set from anywhere else are left alone.
	     	Bitmap replaced = imageView.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) imageView.getDrawable()).getBitmap() : null;
	     	// A new tile is rendered on every getView call, reused views included.
	     	imageView.setImageBitmap( getObjectBitmap(objectKey) );
	     	// The bitmap a reused view showed is drawn no more, so it is released.
	     	if( replaced != null && BITMAPS.remove(replaced) ) replaced.recycle();
	        
	        return imageView;
		}
		
		/**
		 * Null observers are ignored; any other observer is passed on to BaseAdapter.
		 */
		@Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	        if (observer != null) {
	            super.unregisterDataSetObserver(observer);
	        }
	    }
	}

}

/*
 * A single-column GridView that lists reward definitions, one inflated reward_item row per entry.
 * The constructor sets up the grid: a transparent selector and cache hint, a stretched column and
 * an 8-pixel vertical gap. It then attaches a RewardsAdapter over the given list. getView fills
 * each row's title, progress text and bar, next-level amounts and image, and hides each amount and
 * its icon when that amount is not above zero.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import interfaces.RewardDefinition;

import java.util.ArrayList;

/**
 * Container for list of rewards
 */
class GridViewRewards extends GridView {
	
	public GridViewRewards(Context context, ArrayList<RewardDefinition> list) {
		
		super(context);
		
		F.enableHardwareRendering(this);
		
		// A zero-color selector and cache hint mean a tapped or scrolled row draws no colored
		// highlight or background.
		this.setSelector(new ColorDrawable(0)); 
		this.setCacheColorHint(0);
		this.setGravity(Gravity.FILL);
		this.setNumColumns(1);
		this.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		this.setHorizontalSpacing(0);
		this.setVerticalSpacing( 8 );
		
		RewardsAdapter adapter = new RewardsAdapter(context, list);
		
		this.setAdapter(adapter);
	}
	
	public class RewardsAdapter extends BaseAdapter
	{
		ArrayList<RewardDefinition> list;
	    
	    public RewardsAdapter(Context ctx, ArrayList<RewardDefinition> list)
	    {	   
	    	this.list = list;
	     }
	     
	    /**
	     * The body is empty, so no observer is ever unregistered through this adapter.
	     */
	    @Override
	    public void unregisterDataSetObserver(DataSetObserver observer) {
	    }
	     
	    public int getCount() {
	    	
	    	return list.size();
	    }
	     
	    public Object getItem(int position) {
	    	
	    	return position;
	    }
	     
	    public long getItemId(int position) {
	    	
	    	return position;
	    }
	     
	    //builds the row view for a reward
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	        View grid;
	    	
	        if( list!= null && position<list.size() && position>=0 )
	        {
		        if (convertView == null) {
		    
		        	grid = GameActivity.instance.inflate(GameActivity.getLayoutResourceID("reward_item"));
		        	
		        } 
		        else {
		            grid = convertView;
		        }
		        
		        View costcash = GameActivity.instance.findViewByName(grid, "reward_item_cash_image");
		 		View costgold = GameActivity.instance.findViewByName(grid, "reward_item_gold_image");
		 		View costdiamonds = GameActivity.instance.findViewByName(grid, "reward_item_diamonds_image");
		 		View costxp = GameActivity.instance.findViewByName(grid, "reward_item_xp_image");
		 		
		 		ProgressBar progressbar = (ProgressBar) GameActivity.instance.findViewByName(grid, "progressbar");
		 		ImageView image = (ImageView) GameActivity.instance.findViewByName(grid, "reward_item_image");
		 		TextView title = (TextView) GameActivity.instance.findViewByName(grid, "reward_item_title");
		 		TextView progress = (TextView) GameActivity.instance.findViewByName(grid, "reward_progress");
		 		TextView cash = (TextView) GameActivity.instance.findViewByName(grid, "reward_item_amount_cash");
		 		TextView gold = (TextView) GameActivity.instance.findViewByName(grid, "reward_item_amount_gold");
		 		TextView diamonds = (TextView) GameActivity.instance.findViewByName(grid, "reward_item_amount_diamonds");
		 		TextView xp = (TextView) GameActivity.instance.findViewByName(grid, "reward_item_amount_xp");
		 		
		 		// The custom font is applied on every bind, to reused rows as well.
		 		Window.setCustomFontToAllTextViews(grid);
	        
		        RewardDefinition def = list.get(position);
		        Bitmap bmpImage = def.getBitmap();
		        title.setText( def.getName() );
		        progress.setText( def.getProgressAsString() );
		        // Progress is requested relative to 10000 and that value is set directly on the
		        // bar.
		        progressbar.setProgress( def.getProgressRelative(10000L) );
		        
		        cash.setText( F.numberFormat(def.getNextLevelCash(), false) );
		        gold.setText( F.numberFormat(def.getNextLevelGold(), false) );
		        diamonds.setText( F.numberFormat(def.getNextLevelDiamonds(), false) );
		        xp.setText( F.numberFormat(def.getNextLevelXP(), false) );
		        
		        // When a RewardList instance exists, the image goes through its setDirtyBitmap;
		        // otherwise the bitmap is set on the ImageView directly.
		        if( RewardList.instance != null )
		        	RewardList.instance.setDirtyBitmap(image, bmpImage);
		        else image.setImageBitmap(bmpImage);
		        
		        // Each amount and its icon follow the same rule: shown only when the next-level
		        // value is above zero. For example, 0 diamonds hides both the diamonds text and
		        // the diamonds image.
		        cash.setVisibility(def.getNextLevelCash()>0? View.VISIBLE : View.GONE);
		        gold.setVisibility(def.getNextLevelGold()>0? View.VISIBLE : View.GONE);
		        diamonds.setVisibility(def.getNextLevelDiamonds()>0? View.VISIBLE : View.GONE);
		        xp.setVisibility(def.getNextLevelXP()>0? View.VISIBLE : View.GONE);
		        
		        costcash.setVisibility(def.getNextLevelCash()>0? View.VISIBLE : View.GONE);
		        costgold.setVisibility(def.getNextLevelGold()>0? View.VISIBLE : View.GONE);
		        costdiamonds.setVisibility(def.getNextLevelDiamonds()>0? View.VISIBLE : View.GONE);
		        costxp.setVisibility(def.getNextLevelXP()>0? View.VISIBLE : View.GONE);
		        
		        
	        }
	        else grid = null;

	        return grid;
	    }    
	}
}

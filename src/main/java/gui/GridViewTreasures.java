/*
 * Builds the currency-exchange shop grid. attach fills a static list of TreasureExchange offers,
 * wraps it in TreasuresAdapter and binds it to a TwoWayGridView, and each item click runs that
 * offer's Runnable. Each offer draws itself: it inflates an option layout, fills in the price,
 * sale markers and icons for its Type, then renders that view off-screen into a bitmap, which the
 * adapter shows in a plain ImageView. The grid and the list live in static fields shared by attach
 * and dropCache. dropCache releases listeners, drawables and offers, and a later attach builds
 * them again.
 */
package gui;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import game.Game;

import gui.component.TextStrokeView;
import gui.component.TwoWayAdapterView;
import gui.component.TwoWayGridView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ResourceManager;

public class GridViewTreasures {
    /**
     * Grid last passed to attach, kept so dropCache can detach the listener and drawables from it.
     */
    private static TwoWayGridView view;

    /**
     * One purchasable offer: its cost (inputAmount, shown as text), its yield (outputAmount),
     * whether it is on sale, an optional picture, and the action run when it is picked.
     */
    static class TreasureExchange {

		/**
		 * Chooses the layout, cost icon and product image in getBitmap; OFFERWALL,
		 * MONEY_TO_DIAMONDS and both DIAMONDS_TO types use the large layout.
		 */
		public enum Type {
        	OFFERWALL,			MONEY_TO_DIAMONDS, 
        	DIAMONDS_TO_GOLD, 	DIAMONDS_TO_CASH, 
        	GOLD_TO_FUEL, 		CASH_TO_PASSENGERS, 
        	CASH_TO_TOURISTPOINTS,
        	CASH_TO_CARGO
        }
        private Type type;
        private int outputAmount;
        /**
         * Only ever put into the cost text view and the format string, never used in arithmetic.
         */
        private String inputAmount;
        /**
         * Run by buy; attach sets it to open the exchange dialog for the chosen amounts.
         */
        private Runnable runnable;
        /**
         * Optional product picture; when null, getBitmap falls back to the drawable chosen by
         * type.
         */
        private android.graphics.Bitmap bitmap;
        private boolean isSale;
        
        /**
         * Variant with no picture, so the product image comes from the type's drawable resource.
         */
        public TreasureExchange(Type type, boolean isSale, String inputAmount, int outputAmount, Runnable runnable) {
            this(type, null, isSale, inputAmount, outputAmount, runnable);
        }

        public TreasureExchange(Type type, android.graphics.Bitmap bitmap, boolean isSale, String inputAmount, int outputAmount, Runnable runnable) {
            this.type = type;
            this.bitmap = bitmap;
            this.isSale = isSale;
            this.inputAmount = inputAmount;
            this.outputAmount = outputAmount;
            this.runnable = runnable;
        }
        
        /**
         * Called from the grid's item click; a null runnable would throw here.
         */
        public void buy() {
            runnable.run();
        }

        /**
         * Renders the offer to a new bitmap on every call, with nothing cached, so each adapter
         * getView inflates and draws again. It inflates the layout for the type, fills it in,
         * measures it unconstrained so it takes its natural size, lays it out at the origin and
         * draws it into a transparent bitmap of exactly that size.
         */
        public android.graphics.Bitmap getBitmap() {
            String label = "";
            int itemLayout = R.layout.currency_option;
            // Zero means no resource; OFFERWALL and MONEY_TO_DIAMONDS keep both at 0, so they show
            // no cost icon.
            int icon = 0;
            int image = 0;
            if (type == Type.OFFERWALL) {
                label = "OFFERWALL";    
                itemLayout = R.layout.currency_option_large;
            }
            else if (type == Type.MONEY_TO_DIAMONDS) {
                label = "MONEY_TO_DIAMONDS";    
                itemLayout = R.layout.currency_option_large;
            }
            else if (type == Type.DIAMONDS_TO_GOLD) {
                label = "DIAMONDS_TO_GOLD";    
                itemLayout = R.layout.currency_option_large;
                icon = R.drawable.diamond_small;
                image = R.drawable.gold;
            }
            else if (type == Type.DIAMONDS_TO_CASH) {
                label = "DIAMONDS_TO_CASH";    
                itemLayout = R.layout.currency_option_large;
                icon = R.drawable.diamond_small;
                image = R.drawable.cash;
            }
            else if (type == Type.GOLD_TO_FUEL) {
                label = "GOLD_TO_FUEL";
                icon = R.drawable.gold_small;
                image = R.drawable.fuel;
            }
            else if (type == Type.CASH_TO_PASSENGERS) {
                label = "CASH_TO_PASSENGERS";
                icon = R.drawable.cash_small;
                image = R.drawable.passengers;
            }
            else if (type == Type.CASH_TO_TOURISTPOINTS) {
                label = "CASH_TO_TOURISTPOINTS";
                icon = R.drawable.cash_small;
                image = R.drawable.tourist;
            }
            else if (type == Type.CASH_TO_CARGO) {
                label = "CASH_TO_CARGO";
                icon = R.drawable.cash_small;
                image = R.drawable.cargo;
            }
            
            String tag = String.format("%s-%d-%s-%d", label, (isSale ? 1 : 0), inputAmount, outputAmount);
            View option = Game.instance.inflate(itemLayout);
            ImageView currencyImage = (ImageView) option.findViewById(R.id.image);
            TextStrokeView currencyValue = (TextStrokeView) option.findViewById(R.id.currency_value);
            TextStrokeView currencyOldValue = (TextStrokeView) option.findViewById(R.id.currency_old_value);
            TextStrokeView costValue = (TextStrokeView) option.findViewById(R.id.cost_value);
            ImageView costImage = (ImageView) option.findViewById(R.id.cost_image);
            ImageView saleImage = (ImageView) option.findViewById(R.id.sale);

            // On sale, the struck-through old amount is half the current one, by integer division:
            // outputAmount 50000 shows 50000 with 25000 crossed out.
            if (isSale) {
                saleImage.setVisibility(View.VISIBLE);
                if (outputAmount > 0) {
                    currencyOldValue.setText(F.numberFormat(outputAmount / 2, false));
                    currencyOldValue.setStrikeThrough(true);
                }
                else {
                    currencyOldValue.setText("");
                    currencyOldValue.setStrikeThrough(false);
                }
            }
            else {
                saleImage.setVisibility(View.GONE);
                currencyOldValue.setText("");
                currencyOldValue.setStrikeThrough(false);
            }
            
            // An outputAmount of zero or less leaves the amount blank instead of printing it.
            if (outputAmount > 0) {
                currencyValue.setText(F.numberFormat(outputAmount, false));
            }
            else {
                currencyValue.setText("");
            }
      
            costValue.setText(inputAmount);
            // Only the diamond, gold and cash types set a cost icon; for the others it is hidden,
            // leaving just the cost text.
            if (icon > 0) {
                costImage.setVisibility(View.VISIBLE);
                costImage.setImageResource(icon);
            }
            else {
                costImage.setVisibility(View.GONE);
            }

            if (bitmap != null) {
                currencyImage.setImageBitmap(this.bitmap);
            }
            else  {
                currencyImage.setImageResource(image);
            }
            
            // The inflated view has no parent, so it is given wrap-content params before it is
            // measured.
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            option.setLayoutParams(mParams);

            // UNSPECIFIED on both axes lets the option report its natural size; layout must come
            // after measure and before draw so the children have positions.
            option.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // This local shadows the field: the field is the product picture, this is the rendered
            // result.
            android.graphics.Bitmap bitmap = F.createTransparentImage(option.getMeasuredWidth(), option.getMeasuredHeight());
            option.layout(0, 0, option.getMeasuredWidth(), option.getMeasuredHeight());
	        option.draw(new android.graphics.Canvas(bitmap));

            return bitmap;
        }
    }

    /**
     * Offers shown by the current grid; the adapter and the click listener both index it by
     * position.
     */
    private static ArrayList<TreasureExchange> treasures;

    /**
     * Adapter whose cells are ImageViews showing each offer's rendered bitmap.
     */
    public static class TreasuresAdapter extends BaseAdapter {
        private Context context;
        /**
         * Same list object as the static field, so clearing it in dropCache also empties what this
         * adapter counts.
         */
        private ArrayList<TreasureExchange> treasures;

        public TreasuresAdapter(Context context, ArrayList<TreasureExchange> treasures) {
            this.context = context;
            this.treasures = treasures;
        }

        @Override
        public int getCount() {
            return treasures.size();
        }

        /**
         * Returns the position itself, not the offer; the click listener reads offers from the
         * static list instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;
            // Reuses a recycled cell when one is given, casting it to ImageView since this adapter
            // creates only ImageViews.
            if (convertView == null) {
                image = new ImageView(context);
            }
            else {
                image = (ImageView) convertView;
            }
            
            image.setImageBitmap(treasures.get(position).getBitmap());
            return image;
        }

        /**
         * Drops null observers instead of passing them on to BaseAdapter.
         */
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }   
    
    /**
     * Rebuilds the offer list from scratch and binds it to grid. A null grid returns early and
     * leaves the earlier state as it was. Sale flags are read from ApiManager once per call. In
     * beta builds no offers are added, so the grid gets an empty list. type 1 builds the
     * diamonds-to-cash packs.
     */
    public static void attach(Context context, TwoWayGridView grid, final int type) {
        if (grid == null) return;
        view = grid;

        boolean isOfferwallSale = ApiManager.isOfferwallSale();
        boolean isDiamondsSale = ApiManager.isDiamondsSale();
        boolean isPrivateSale = ApiManager.isPrivateSale();
        boolean isGoldSale = ApiManager.isGoldSale();
        boolean isCashSale = ApiManager.isCashSale();

        treasures = new ArrayList<TreasureExchange>();
        if (!Game.isBeta()) {
            // Parallel arrays: entry i costs inputAmount[i] diamonds and yields outputAmount[i]
            // cash, so i = 1 gives 5 diamonds for 50000 cash.
            final String[] inputAmount = new String[] { "1", "5", "10" };
            final int[] outputAmount = new int[] { 10000, 50000, 100000 };

            // One diamonds-to-cash pack per entry, each with its own image
            if (type == 1) {
                for (int i = 0; i < inputAmount.length; i++) {
                    // Copied into final locals so each anonymous Runnable captures its own
                    // iteration's values; parseInt throws if an entry is not a whole number.
                    final long diamonds = Integer.parseInt(inputAmount[i]);
                    final long cash = outputAmount[i];
                    // Pack images are numbered from 1, so i = 0 loads images/cash_pack1.png.
                    treasures.add(new TreasureExchange(TreasureExchange.Type.DIAMONDS_TO_CASH,
                            ResourceManager.getBitmapUnscaled( "images/cash_pack" + (i + 1) + ".png"),
                            isCashSale, inputAmount[i], outputAmount[i], new Runnable() {
                        @Override
                        public void run() {
                            DialogExchange.open(Exchange.Currency.DIAMONDS, diamonds, Exchange.Currency.CASH, cash);
                        }
                    }));
                }
            }
            else if (type == 2) {
                final String[] ia = new String[] { "0.1", "6", "15", "30" };
                final int[] oa = new int[] { 10, 1200, 3500, 9000 };

                for (int i = 0; i < inputAmount.length; i++) {
                    

                }
            }
        }



        TreasuresAdapter adapter = new TreasuresAdapter(context, treasures);
        view.setAdapter(adapter);

        // The click position indexes the same list the adapter shows, so cell n buys offer n.
        view.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(TwoWayAdapterView adapter, View view, int position, long id) {
                treasures.get(position).buy();
            }
		});
    }

    /**
     * Releases the grid: removes the click listener, clears the adapter only when SDK_INT equals
     * 11, unbinds drawables, then empties and drops the offer list. Null checks let it run before
     * any attach.
     */
    public static void dropCache() {
        if (view != null) {
            view.setOnItemClickListener(null);
            if (Build.VERSION.SDK_INT == 11)
                view.setAdapter(null);
            Window.unbindDrawables(view);
        }
        view = null;
        if (treasures != null)
            treasures.clear();
        treasures = null;
    }
}

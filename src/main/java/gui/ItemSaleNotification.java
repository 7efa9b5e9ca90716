/*
 * Slides in a window listing discounted items and opens a construction option when one is tapped.
 * check decides whether to open it automatically, using a one-shot flag that recheck re-arms and
 * two game-state properties that record the last showing. update draws each sale item offscreen
 * into a bitmap and shows it in a new image view. The bitmaps and views go into static lists that
 * are emptied only by freeResources.
 */
package gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ApiManager;
import managers.ObjectManager;
import managers.WindowManager;

public class ItemSaleNotification extends Window
{
	private LinearLayout items;

	private TextView title;

	private ImageView close;

	/**
	 * Static, so entries from every update accumulate across instances until freeResources
	 * recycles the bitmaps and unbinds the views.
	 */
	private static ArrayList<View> VIEWS = new ArrayList<View>();
	private static ArrayList<Bitmap> BITMAPS = new ArrayList<Bitmap>();

	/**
	 * Cleared by check once it runs its test with no window visible, and set again only by
	 * recheck.
	 */
	private static boolean check = true;

	private static ItemSaleNotification instance;

	private ItemSaleNotification()
	{
		super(R.layout.item_sale_notification, AnimationStart.FROM_LEFT, AnimationEnd.TO_RIGHT, true);
	}

	/**
	 * Returns true only when it opened the window. While another window is visible the flag stays
	 * set, so a later call can still try.
	 */
	public static boolean check()
	{
		if(check)
		{
			if(!WindowManager.isAnyWindowVisible())
			{
				check = false;

				long stamp = F.getYYYYMMDDHHSS();

				int lastSaleNotificationShownId = F.toInt(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownId"), 0);
				long lastSaleNotificationShownStamp = F.toLong(GameActivity.dcm.getGameStateProperty("lastSaleNotificationShownStamp"), 0);

				// At least five minutes since the last notification was shown
				boolean minutesOK = lastSaleNotificationShownStamp == 0 || F.getSecondsDiff(lastSaleNotificationShownStamp, stamp) >= 300;

				// Requires an active sale, and either at least 300 seconds since the last showing
				// or a stored id other than 10.
				if(ApiManager.isItemSale() && (minutesOK || lastSaleNotificationShownId != 10))
				{
					// The stamp and id are saved before opening, so the next check measures from
					// this showing.
					GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownStamp", F.getYYYYMMDDHHSS());
					GameActivity.dcm.setGameStateProperty("lastSaleNotificationShownId", 10);

					open();

					return true;
				}
			}
		}

		return false;
	}

	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new ItemSaleNotification();
			instance.inflate();
		}
	}

	public static void open()
	{
		if(!isOpen())
		{
			checkInstance();
			instance.update();
			instance.show();
		}
	}

	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}

	public static void recheck()
	{
		check = true;
	}

	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(ItemSaleNotification.class.getName()));
	}

	public void getElements()
	{
		View view = getView();

		items = (LinearLayout) view.findViewById(R.id.items);
		title = (TextView) view.findViewById(R.id.title);
		close = (ImageView) view.findViewById(R.id.close);
	}

	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(hasFocus())
				{
					hide();
				}
			}
		});
	}

	public void freeResources()
	{
		if(VIEWS != null)
		{
			for(View v : VIEWS)
			{
				if(v != null)
				{
					unbindDrawables(v);
				}
			}

			VIEWS.clear();
		}

		if(BITMAPS != null)
		{
			for(Bitmap b : BITMAPS)
			{
				if(b != null)
				{
					b.recycle();
				}
			}

			BITMAPS.clear();
		}

		super.freeResources();
	}

	public void hide()
	{
		super.hide();

		instance = null;
	}

	/**
	 * Renders one sale item to a bitmap by inflating a layout offscreen. The price uses whichever
	 * construction cost is larger; for example, cash 0 and diamonds 25 shows diamonds, and a tie
	 * shows cash. The undiscounted value is shown struck through.
	 */
	private static Bitmap getObjectBitmap(String key)
	{
		View view = Game.instance.inflate(R.layout.item_on_sale);

		TextStrokeView priceValue = (TextStrokeView) view.findViewById(R.id.building_currency_value);
		TextStrokeView priceOldValue = (TextStrokeView) view.findViewById(R.id.building_currency_old);
		ImageView priceImage = (ImageView) view.findViewById(R.id.building_currency_image);
		ImageView preview = (ImageView) view.findViewById(R.id.building_preview);

		Window.setCustomFontToAllTextViews(view);

		preview.setImageBitmap(ObjectManager.getPreviewBitmap(key));

		long cash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
		long diamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0);

		long oldCash = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionCash"), 0);
		long oldDiamonds = F.toLong(ObjectDefinition.getPropertyWithoutMultiplier(key, "constructionDiamonds"), 0);

		if(diamonds > cash)
		{
			priceValue.setText(F.numberFormat(diamonds, false));
			priceOldValue.setText(F.numberFormat(oldDiamonds, false));
			priceImage.setImageResource(R.drawable.diamond);
		}
		else
		{
			priceValue.setText(F.numberFormat(cash, false));
			priceOldValue.setText(F.numberFormat(oldCash, false));
			priceImage.setImageResource(R.drawable.cash);
		}

		priceOldValue.setStrikeThrough(true);

		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Unspecified measure specs give the view its natural size, which sets the bitmap size;
		// layout must run before draw so the children have positions.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		Bitmap b = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());

		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

		view.draw(new Canvas(b));

		return b;
	}

	public void update()
	{
		ArrayList<String> sales = ApiManager.getItemsOnSale();

		title.setText("** " + GameActivity.instance.getResources().getString(R.string.discount) + " **");

		// Old item views are removed from the layout, but their bitmaps stay in the static lists
		// until freeResources.
		items.removeAllViews();

		for(final String key : sales)
		{
			Bitmap preview = getObjectBitmap(key);

			ImageView iv = new ImageView(Game.instance);

			setDirtyBitmap(iv, preview);

			iv.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The guard stops a second tap from opening another construction option while
					// one is showing.
					if(!ConstructionOption.isOpen())
					{
						ConstructionOption.open(key, 0);
					}
				}
			});

			items.addView(iv);

			BITMAPS.add(preview);
			VIEWS.add(iv);
		}
	}
}

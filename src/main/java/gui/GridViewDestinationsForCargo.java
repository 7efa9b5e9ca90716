/*
 * Fills a ListView with cargo destinations for a chosen airplane and handles taps on them. attach
 * first calls dropCache to release the previous view, listener, list and bitmaps. It then loads
 * the destination list into the static destinations field, which both the adapter and the click
 * listener read by position. Each row is an ImageView showing a bitmap that getDestinationBitmap
 * renders once from an inflated layout and keeps in CACHE under the destination key until the next
 * dropCache. A tap runs a fixed chain of checks (locked, airplane too small, too little fuel, too
 * little cargo) and sets the airplane's destination only when all of them pass.
 */
package gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;
import java.util.HashMap;

import managers.WindowManager;

import objects.DestinationForCargo;

import vehicles.Airplane;

/**  
 * 控制台上货运物品的按钮
 */
public class GridViewDestinationsForCargo {
	
	/**
	 * Kept so that dropCache can detach the listener and unbind the drawables of the list from the
	 * previous attach; it is null before a successful attach and after dropCache.
	 */
	private static ListView view; // 显示界面

	//两个静态成员变量对数据进行一次封装
	static ArrayList<DestinationForCargo> destinations; // 货物列表
	/**
	 * Maps a destination key to its rendered row bitmap. dropCache recycles and clears every
	 * entry, so a cached bitmap lives only between two attach calls.
	 */
	private static HashMap<String, Bitmap> CACHE = new HashMap<String, Bitmap>(); // 缓存Hash表

	/** 将此挂件绑定至视图（通过传递一个适配器实现类），或者重新加载数据以管理视图的可见状态
	 * @Title: attach 
	 * @param context
	 * @param lv
	 * @param airplane 所选的飞机
	 */
	public static void attach(Context context, ListView lv, final Airplane airplane) {
		// This runs before loading because CACHE is keyed by destination alone while the fuel
		// figure depends on the airplane; emptying it here makes rows be redrawn for the airplane
		// given to this call.
		dropCache();

		destinations = DestinationForCargo.getList();
		// If either value is null, attach stops with view still null, so this call sets no adapter
		// or listener.
		if (destinations == null || lv == null) {
			return;
		}
		
		view = lv;
		DestinationsAdapter adapter = new DestinationsAdapter(context, airplane);
		view.setAdapter(adapter);

		/**
		 * 为每个控件单击时添加事件
		 */
		view.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * 当一个用户点于适配器中的一个项目时触发
			 */
			public void onItemClick(AdapterView a, View v, int position, long id) {
				// 只有货运目的地窗口拥有焦点时才处理点击
				if (!WindowManager.hasFocus(DestinationListForCargo.class.getName())) {
					return;
				}

				// Indexes the same static list the adapter draws from, so the position matches the
				// row that was tapped.
				final DestinationForCargo cargo = destinations.get(position);
				// 打开一个解锁货物面板的对话框
				if (!cargo.isUnlocked()) {
					// Captured as final so the OK listener can charge the same price that the
					// dialog title shows.
					final int diamondsCostToUnlock = cargo.getDiamondsCostToUnlock();

					Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.unlock_cargo_destination_diamonds, diamondsCostToUnlock));
					Dialog.setOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The balance is checked when OK is pressed, not when the row is
							// tapped. For example, with 50 needed and 30 held, the bank opens
							// asking for the missing 20.
							if (GameState.getAmountDiamonds() >= diamondsCostToUnlock) {
								GameState.substractDiamonds(diamondsCostToUnlock);
								cargo.unlock();
								Dialog.close();
								// Called after unlock so that the destination window is refreshed
								// with the new state.
								DestinationListForCargo.update(); // 强制当有解锁货物时进行更新
								Game.trackDiamondsEvent("Unlock cargo destination", diamondsCostToUnlock);
							} else {
								GoToBank.open(diamondsCostToUnlock - GameState.getAmountDiamonds());
							}
						}
					});

					Dialog.open();
				}
				// 显示错误，该飞机不够大
				else if (!cargo.airplaneIsBigEnough(airplane)) {
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_much_cargo));
				}
				// 飞机没有足够的燃料
				else if (cargo.getFuelCost(airplane) > GameState.getAmountFuel()) {
					// The shortfall passed on is the fuel cost minus the fuel held; a cost of 120
					// with 100 held asks the exchange for 20.
					Exchange.show(Exchange.Currency.FUEL, cargo.getFuelCost(airplane) - GameState.getAmountFuel());
				}
				// 我们没有足够的货物放进这架飞机
				else if (cargo.cargoNeeded() > 0) {
					Exchange.showCargoNeeded(cargo);
				}
				// 为飞机设置目的地并关闭所有窗口
				else if (airplane.setDestination(cargo)) {
					Hangar.close();
					DestinationListForCargo.close();
					WindowManager.closeAll();
				}
			}
		});

	}

	/** 通过清理背景来释放图片占用的内存，并清除变量和释放这个处理程序。
	 * @Title: dropCache 
	 * @return void
	 */
	@SuppressWarnings("deprecation")
	public static void dropCache() {
		if (view != null) {
			view.setOnItemClickListener(null);
			// Only on API level 11 is the adapter also detached before the drawables are unbound.
			if (Build.VERSION.SDK_INT == 11) { // only needed on 3.0.x
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}

		view = null;
		destinations = null;

		// Recycles every bitmap that is neither null nor already recycled, then empties the map,
		// so no entry still points to freed pixels.
		if (CACHE != null) {
			for (String key : CACHE.keySet()) {
				if (CACHE.get(key) != null && !CACHE.get(key).isRecycled()) {
					CACHE.get(key).recycle();
				}
			}
			CACHE.clear();
		}
	}
	
 

	/** -----------------------------------------------------------------------
	 *  私有方法
	 * -----------------------------------------------------------------------
	 */

	/** 获取单个货物按钮的位图（以货物key缓存）
	 * @Title: getDestinationBitmap 
	 * @param cargo 货物
	 * @param airplane 要装载的飞机
	 * @return Bitmap
	 */
	private static Bitmap getDestinationBitmap(final DestinationForCargo cargo, Airplane airplane) {
		
		// A hit skips inflating and drawing entirely; an entry that is already recycled counts as
		// a miss and is rendered again.
		Bitmap bmp = CACHE.get(cargo.getKey());

		/**
		 * XML转换成视图
		 */
		if (bmp == null || bmp.isRecycled()) {
			/**
			 * 初始化对象
			 */
			View container = Game.instance.inflate(R.layout.destination_item_for_cargo);
			ImageView imageView = (ImageView) container.findViewById(R.id.destination_image);
			View costView = container.findViewById(R.id.destination_cost);
			View profitView = container.findViewById(R.id.destination_profit);
			TextStrokeView fuelTextView = (TextStrokeView) container.findViewById(R.id.destination_fuel_amount);
			TextStrokeView cargoTextView = (TextStrokeView) container.findViewById(R.id.destination_cargo_amount);
			TextStrokeView timeTextView = (TextStrokeView) container.findViewById(R.id.destination_time_amount);
			TextStrokeView cashTextView = (TextStrokeView) container.findViewById(R.id.destination_amount_cash);
			TextStrokeView xpTextView = (TextStrokeView) container.findViewById(R.id.destination_amount_xp);
			/**
			 * 如果该货物列表是锁定状态,显示一个锁定图标
			 */
			boolean isLocked = !cargo.isUnlocked();
			// A locked destination shows the lock drawable in place of the cargo image, but its
			// cost and profit panels stay visible either way.
			imageView.setImageResource(isLocked ? R.drawable.lock : R.drawable.cargo);
			
			/**
			 * 填入货物相关信息
			 */
			costView.setVisibility(View.VISIBLE);
			profitView.setVisibility(View.VISIBLE);
			cargoTextView.setText(String.valueOf(cargo.getCargoCost()));
			timeTextView.setText(F.timeFormat(cargo.getFlightTimeSeconds()));
			// Fuel cost is the only figure that takes the airplane; cargo cost, time, cash and XP
			// come from the destination alone.
			fuelTextView.setText(F.numberFormat(cargo.getFuelCost(airplane), false));
			cashTextView.setText(F.numberFormat(cargo.getProfitCash(), false));
			// The filled layout is then measured UNSPECIFIED in both directions, given a
			// transparent bitmap of exactly the measured size, laid out and drawn into it.
			xpTextView.setText(F.numberFormat(cargo.getProfitXP(), false));
			/**
			 * 创建视图
			 */
			// 布局参数设为自适应内容
			container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// 测量视图尺寸
			container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// 按测量尺寸创建透明位图
			bmp = F.createTransparentImage(container.getMeasuredWidth(), container.getMeasuredHeight());
			// 实际布局信息设置视图
			container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
			// 把容器视图绘制到位图上
			container.draw(new Canvas(bmp));
			// 缓存新的位图对象，以便我们不用再重做
			CACHE.put(cargo.getKey(), bmp);
		}

		/**
		 * 返回目标缓存
		 */
		return bmp;
	}

	/**
	 * 目的地视图（第一步调用），将此类绑定至适配器，并获取数据并创建目标栅格视图
	 */
	public static class DestinationsAdapter extends BaseAdapter {

		/**
		 * Passed to getDestinationBitmap for every row and fixed for the adapter's lifetime.
		 */
		private Airplane plane;
		private Context context;

		/** 初始化此变量
		 *  构造函数
		 */
		public DestinationsAdapter(Context context, Airplane plane) {
			this.plane = plane;
			this.context = context;
		}

		/** 检索要显示多少个不同的视图
		 * @Title: getCount 
		 * @return @see android.widget.Adapter#getCount()
		 */
		public int getCount() {
			// Reads the outer static list, so once dropCache nulls it the adapter reports zero
			// rows.
			return destinations == null ? 0 : destinations.size();
		}

		/** 返回给定位置本身作为项目
		 * @Title: getItem 
		 * @param position
		 * @return @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the position itself rather than the destination; callers look destinations
			// up by position.
			return position;
		}

		/** 函数子类返回一个项目的行ID
		 * @Title: getItemId 
		 * @param position @return @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/** 根据特定位置，返回一个缩放图
		 * @Title: getView 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return @see android.widget.Adapter#getView(int, View, ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled row is reused; the cast holds because this adapter only ever creates
			// ImageViews.
			if (convertView == null) {
				imageView = new ImageView(context);
			} else {
				imageView = (ImageView) convertView;
			}

			/**
			 * 设置该位置目的地的位图
			 */
			imageView.setImageBitmap(getDestinationBitmap(destinations.get(position), plane));
			return imageView;
		}
	}
}

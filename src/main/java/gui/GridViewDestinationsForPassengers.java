/*
 * Fills a ListView with passenger destinations for a chosen airplane and reacts to taps. The
 * static destinations field holds only destination names, and both the adapter and the click
 * listener build a fresh DestinationForPassengers from the name at a position. getView renders
 * each row bitmap anew, with no cache, from an inflated layout showing the lock or VIP lock,
 * medals, completed-flight count, and cost and profit figures. attach calls dropCache first. A tap
 * then runs a chain of checks (locked, with separate VIP and level paths, then airplane size, fuel
 * and passengers) before it sets the destination and closes the windows.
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
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.TextStrokeView;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

import objects.DestinationForPassengers;

import vehicles.Airplane;

public class GridViewDestinationsForPassengers {

	/**
	 * 私有变量定义
	 */
	private static ListView view; // 列表视图对象
	/**
	 * Holds names, not objects, so each click and each row draw works on a newly built destination
	 * object.
	 */
	static ArrayList<String> destinations; // 目的地列表

	/** 将此挂件绑定至视图（通过传递一个适配器实现类），或者重新加载数据以管理视图的可见状态
	 * @Title: attach 
	 * @param context
	 * @param lv
	 * @param airplane
	 */
	public static void attach(Context context, ListView lv, final Airplane airplane) {
		// Releases the previous list's listener and drawables before the new names are loaded.
		dropCache();

		destinations = DestinationForPassengers.getListOfNames();
		// Unlike the cargo list, a null name list does not stop attach; getCount then reports zero
		// rows.
		if (lv == null) {
			return;
		}
		view = lv;

		DestinationsAdapter adapter = new DestinationsAdapter(context, airplane);
		view.setAdapter(adapter);

		view.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * 点击飞行列表的单个飞行按钮后执行的交互
			 */
			public void onItemClick(AdapterView a, View v, final  int position, final long id) {

				if (!WindowManager.hasFocus(DestinationListForPassengers.class.getName())) {
					return;
				}
				// Built from the name at the tapped position, the same way getView builds the
				// object it draws.
				final DestinationForPassengers destination = new DestinationForPassengers(destinations.get(position));

				/**
				 * 处理未解锁目的地的点击
				 */
				if (!destination.isUnlocked()) {
					 
					// Negative unlock levels take the VIP dialog path, while non-negative ones
					// only report the level at which the destination unlocks.
					if(destination.getUnlockLevel() < 0){//解锁等级小于0
						// Levels -1 and -2 get the same title and -3 gets its own; any other
						// negative level opens the dialog without a title being set here.
						if (destination.getUnlockLevel()==-1||destination.getUnlockLevel()==-2 ){//判断是VIP可以解锁的位置设施
							Dialog.setTitle("至尊VIP可解锁此航班");
						}else if (destination.getUnlockLevel()==-3 ){//判断是VIP可以解锁的位置设施
							Dialog.setTitle("专享VIP或至尊VIP可解锁此航班");
						}
						 Dialog.setOkListener(new View.OnClickListener() {
							@Override public void onClick(View view) {
								Dialog.close();
								// When isUiOpen1 is false, a toast is shown and payIndex is called
								// with 9 when no network is available and 6 otherwise. When it is
								// true, Vip opens instead. Every branch passes 7 as the second
								// argument.
								if (!GameActivity.isUiOpen1) {
									Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", Toast.LENGTH_LONG).show();
									
									if (!GameActivity.isNetAvailable(GameActivity.instance)) {
																				
										GameActivity.payIndex(9, 7);
																			
										} else {
											GameActivity.payIndex(6, 7);
										}
									
									
									
								} else {
									Vip.open(0, 7);
								}
						    }
					    	});						
						Dialog.open();
					}else {
						// The unlock level is formatted into the will_be_unlocked_at string.
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at, destination.getUnlockLevel()));}
				}
				// 显示飞机不够大、无法飞往此目的地的错误
				else if (!destination.airplaneIsBigEnough(airplane)) {
					ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.airplane_cant_handle_that_many_passengers));
				}
				// 显示飞机没有足够的燃料可以保证
				else if (destination.getFuelCost(airplane) > GameState.getAmountFuel()) {
					// Passes the fuel shortfall (cost 120 with 100 held gives 20) together with
					// the tapped position.
					Exchange.showAndOk(Exchange.Currency.FUEL, destination.getFuelCost(airplane) - GameState.getAmountFuel(), 1, position);
				}
				// 显示对于交易面板，我们没有足够的乘客去飞行
				else if (destination.passengersNeeded() > 0) {
					// The tapped position is passed along with the destination.
					Exchange.showPassengersNeeded(destination, position);
				}
				// 为飞机设置目的地并关闭所有窗口
				else if (airplane.setDestination(destination)) {
					System.out.println("选择的航班position = "+position+"id = "+id);
					Hangar.close();
					DestinationListForPassengers.close();
					WindowManager.closeAll();
					TutorialReward.plusOne("TUTORIAL_SEND_PLANE");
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
		// Takes the same release steps as the cargo list, but there is no bitmap cache to recycle
		// because rows are drawn uncached.
		if (view != null) {
			view.setOnItemClickListener(null);
			if (Build.VERSION.SDK_INT == 11) { // only needed on 3.0.x
				view.setAdapter(null);
			}
			Window.unbindDrawables(view);
		}

		view = null;
		destinations = null;
	}

	/** -----------------------------------------------------------------------
	 * 私有方法
	 * -----------------------------------------------------------------------
	 */

	/** 生成单个目的地按钮的位图（不使用缓存）
	 * @Title: getDestinationBitmap 
	 * @param destination 目的地
	 * @param airplane 装载的飞机
	 * @return Bitmap
	 */
	private static Bitmap getDestinationBitmap(final DestinationForPassengers destination, Airplane airplane) {
		String name = "";
		if (!destination.isUnlocked()) {
			name = String.format("%s_locked", destination.getKey());
		} else {
			name = String.format("%s-%s-%d", destination.getKey(), airplane.getKey(), destination.getAmountCompleted());
		}

		/**
		 * 初始化对象
		 */
		View container = Game.instance.inflate(R.layout.destination_item_for_passengers);
		ImageView imageView = (ImageView) container.findViewById(R.id.destination_image);
		View costView = container.findViewById(R.id.destination_cost);
		View profitView = container.findViewById(R.id.destination_profit);
		ImageView lockImageView = (ImageView) container.findViewById(R.id.destination_image_lock);
		ImageView lockVipImageView = (ImageView) container.findViewById(R.id.destination_vip_lock);
		ImageView bronzeMedalView = (ImageView) container.findViewById(R.id.medal_bronze_image);
		ImageView silverMedalView = (ImageView) container.findViewById(R.id.medal_silver_image);
		ImageView goldMedalView = (ImageView) container.findViewById(R.id.medal_gold_image);
		TextStrokeView titleTextView = (TextStrokeView) container.findViewById(R.id.destination_title);
		TextStrokeView unlockLevelTextView = (TextStrokeView) container.findViewById(R.id.destination_unlocklevel);
		TextStrokeView fuelTextView = (TextStrokeView) container.findViewById(R.id.destination_fuel_amount);
		TextStrokeView passengersTextView = (TextStrokeView) container.findViewById(R.id.destination_passengers_amount);
		TextStrokeView timeTextView = (TextStrokeView) container.findViewById(R.id.destination_time_amount);
		TextStrokeView cashTextView = (TextStrokeView) container.findViewById(R.id.destination_amount_cash);
		TextStrokeView xpTextView = (TextStrokeView) container.findViewById(R.id.destination_amount_xp);

		ImageView flightsCompletedImage = (ImageView) container.findViewById(R.id.flights_completed_image);
		TextStrokeView flightsCompletedText = (TextStrokeView) container.findViewById(R.id.flights_completed_text);

		int completionCount = destination.getAmountCompleted();

		// The badge and count appear only after at least one completed flight; three completions
		// show "3x".
		if (completionCount > 0) {
			flightsCompletedImage.setVisibility(View.VISIBLE);
			flightsCompletedText.setVisibility(View.VISIBLE);
			flightsCompletedText.setText(String.valueOf(completionCount) + "x");
		} else {
			flightsCompletedImage.setVisibility(View.GONE);
			flightsCompletedText.setVisibility(View.GONE);
		}

		/**
		 * 如果该目的地是锁定状态,显示一个锁定图标
		 */
		boolean isLocked = !destination.isUnlocked();
		/**
		 * 检查飞机，看看是否足够大到飞行这一航程
		 */
		boolean airplaneNotBigEnough = !destination.airplaneIsBigEnough(airplane);
		
		/**
		 * 根据解锁级别修改背景
		 */
		if (destination.getUnlockLevel() == -1) {
			// Levels -1, -2 and -3 each get their own background, with -1 and -2 using the v3 lock
			// image and -3 the v1 lock. Any other level hides the VIP lock.
			container.setBackgroundResource(R.drawable.destination_paris);
			lockImageView.setVisibility(View.GONE);
			lockVipImageView.setImageResource(R.drawable.destination_v3_lock);
		} else if (destination.getUnlockLevel() == -2) {
			container.setBackgroundResource(R.drawable.destination_newyork);
			lockImageView.setVisibility(View.GONE);
			lockVipImageView.setImageResource(R.drawable.destination_v3_lock);
		} else if (destination.getUnlockLevel() == -3) {
			container.setBackgroundResource(R.drawable.destination_bali);
			lockImageView.setVisibility(View.GONE);
			lockVipImageView.setImageResource(R.drawable.destination_v1_lock);
		} else {
			lockVipImageView.setVisibility(View.GONE);
		}
		
		/**
		 * 添加目的地的详细信息
		 */
		titleTextView.setText(destination.getName());
		// The destination image is loaded by key, bypassing the object manager's cache.
		imageView.setImageBitmap(ObjectManager.getBitmapSkipCache(destination.getKey()));
		// Negative levels always show cost and profit and show only the VIP lock when locked.
		// Other levels hide cost and profit and show the unlock text when the destination is
		// locked or the plane is too small. For example, an unlocked level-5 destination with too
		// small a plane hides its figures and shows the text.
		if (destination.getUnlockLevel() < 0) {
			costView.setVisibility(View.VISIBLE);
			profitView.setVisibility(View.VISIBLE);
			lockImageView.setVisibility(View.GONE);
			lockVipImageView.setVisibility(isLocked ? View.VISIBLE : View.GONE);
			unlockLevelTextView.setVisibility(View.GONE);
		} else {
			costView.setVisibility((isLocked || airplaneNotBigEnough) ? View.GONE : View.VISIBLE);
			profitView.setVisibility((isLocked || airplaneNotBigEnough) ? View.GONE : View.VISIBLE);
			lockImageView.setVisibility(isLocked ? View.VISIBLE : View.GONE);
			lockVipImageView.setVisibility(View.GONE);
			unlockLevelTextView.setVisibility((isLocked || airplaneNotBigEnough) ? View.VISIBLE : View.GONE);
		}
		/**
		 * 如果选择的目的地是锁定的，增加解锁水平的信息
		 */
		if (isLocked) {
			// The locked text takes priority: a locked destination never shows
			// need_bigger_airplane, even when the plane is too small.
			if (destination.getUnlockLevel() < 0) {
				if (destination.getUnlockLevel()==-1){//判断是VIP可以解锁的位置设施
					unlockLevelTextView.setText("至尊VIP可解锁此航班");
				}
				else if (destination.getUnlockLevel()==-2){//判断是VIP可以解锁的位置设施
					unlockLevelTextView.setText("至尊VIP可解锁此航班");
				}else if (destination.getUnlockLevel()==-3){//判断是VIP可以解锁的位置设施
					unlockLevelTextView.setText("专享VIP或至尊VIP可解锁此航班");
				}
				
			} else {
				unlockLevelTextView.setText(GameActivity.instance.getResources().getString(R.string.unlocked_at, destination.getUnlockLevel()));
			}
				
				
			} else if (airplaneNotBigEnough) {
			unlockLevelTextView.setText(GameActivity.instance.getResources().getString(R.string.need_bigger_airplane));
		}

		/**
		 * 填入特殊信息
		 */
		passengersTextView.setText(String.valueOf(destination.getPassengers()));
		timeTextView.setText(F.timeFormat(destination.getFlightTimeSeconds()));
		// Fuel is again the only figure computed for the given airplane.
		fuelTextView.setText(F.numberFormat(destination.getFuelCost(airplane), false));
		cashTextView.setText(F.numberFormat(destination.getProfitCash(), false));
		xpTextView.setText(F.numberFormat(destination.getProfitXP(), false));

		bronzeMedalView.setVisibility(destination.hasBronzeMedal() ? View.VISIBLE : View.GONE);
		// Medals are shown cumulatively: silver also requires bronze and gold requires all three,
		// so gold without bronze shows no medal.
		silverMedalView.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() ? View.VISIBLE : View.GONE);
		goldMedalView.setVisibility(destination.hasBronzeMedal() && destination.hasSilverMedal() && destination.hasGoldMedal() ? View.VISIBLE : View.GONE);
		/**
		 * 创建视图
		 */
		// 布局参数设为自适应内容
		container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// 测量视图尺寸
		container.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 按测量尺寸创建透明位图
		Bitmap bmp = F.createTransparentImage(container.getMeasuredWidth(), container.getMeasuredHeight());
		// 实际布局信息设置视图
		container.layout(0, 0, container.getMeasuredWidth(), container.getMeasuredHeight());
		// 把容器视图绘制到位图上
		container.draw(new Canvas(bmp));

		/**
		 * 返回生成的位图
		 */
		return bmp;
	}

	/**
	 * 目的地视图（第一步调用），将此类绑定至适配器，并获取数据和创建目的地栅格视图
	 */
	public static class DestinationsAdapter extends BaseAdapter {
		/**
		 * 私有值
		 */
		private Airplane plane;
		private Context context;

		/** 构造方法
		 *  初始化此变量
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
			return destinations == null ? 0 : destinations.size();
		}

		/** 返回给定位置本身作为项目
		 * @Title: getItem 
		 * @param position
		 * @return @see android.widget.Adapter#getItem(int)
		 */
		public Object getItem(int position) {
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
			if (convertView == null) {
				imageView = new ImageView(context);
			} else {
				imageView = (ImageView) convertView;
			}

			/**
			 * 设置该位置目的地的位图
			 */
			imageView.setImageBitmap(getDestinationBitmap(new DestinationForPassengers(destinations.get(position)), plane));
			// Each call renders a new bitmap, so scrolling back to a row inflates and draws it
			// again.
			return imageView;
		}
	}
}

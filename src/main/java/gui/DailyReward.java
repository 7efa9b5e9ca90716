/*
 * Grants offline resources when the player returns after at least one hour away, through a window
 * that lists the amounts. check reads the stored last-exit time and turns the gap into whole
 * hours, capped at 4. It fills rewardArr from the DAILY_REWARDS bases plus VIP and level bonuses,
 * cutting passengers, tourist points, fuel and cargo to free storage. It then fills the list,
 * shows the window and marks the reward as pushed. The confirm button adds every entry to
 * GameState and stores the current time as the new exit time; a second button leads to VIP or pay
 * offers.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;
import gui.component.TextStrokeView;

import managers.WindowManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.Terminal;

public class DailyReward extends Window
{
	public static enum Type
	{
		CARGO,  CASH,  FUEL,  PASSENGERS,  TOURISTPOINTS;
	}

	/**
	 * One resource type with an amount. DAILY_REWARDS holds the base values and rewardArr the
	 * computed ones.
	 */
	static class Reward
	{
		private int amount;
		private DailyReward.Type type;

		public Reward(DailyReward.Type type, int amount)
		{
			this.type = type;
			this.amount = amount;
		}

		/**
		 * Maps the type to its icon, with a transparent image for any other value, such as null.
		 */
		public int getImageResourceId()
		{
			if (this.type == DailyReward.Type.TOURISTPOINTS)
			{
				return R.drawable.tourist;
			}
			if (this.type == DailyReward.Type.PASSENGERS)
			{
				return R.drawable.passengers;
			}
			if (this.type == DailyReward.Type.FUEL)
			{
				return R.drawable.fuel;
			}
			if (this.type == DailyReward.Type.CASH)
			{
				return R.drawable.cash;
			}
			else if (this.type == DailyReward.Type.CARGO)
			{
				return R.drawable.cargo;
			}
			return R.drawable.transparent;
		}
	}

	//每日奖励基础值：现金、乘客、游客、燃油、货物
	public static final Reward[] DAILY_REWARDS = { new Reward(Type.CASH, 10000), new Reward(Type.PASSENGERS, 100), new Reward(
			Type.TOURISTPOINTS, 100), new Reward(Type.FUEL, 100), new Reward(Type.CARGO, 100) };
	private static DailyReward instance;
	/**
	 * Set once a reward has been pushed; while it is true, check returns false without computing
	 * anything.
	 */
	public static boolean isPushDailyReward;
	/**
	 * Whole offline hours from the last check. It is 0 below one hour or when no exit time is
	 * stored.
	 */
	static int hoursSinceLastExit = 0;
	/**
	 * Same order as DAILY_REWARDS; check fills it, and update and the confirm button read it.
	 * Entries stay null until check runs its loop.
	 */
	private static Reward[] rewardArr = new Reward[5];
	private TextView receivedText;
	private LinearLayout items;
	private Button thankYou;/*我知道了按钮*/
	private TextView title;

	private ImageView vipreward;
	private TextView desc;


	private DailyReward()
	{
		super(R.layout.daily_rewards, true);
	}

	/**
	 * Returns true only when it opened the window. It returns false when the window is already
	 * open, a reward was already pushed, or the player was away less than an hour.
	 */
	public static boolean check()
	{
		boolean result = true;

		//如果没有打开而且每日奖励弹窗未推送才进入判断
		if((isOpen() || isPushDailyReward))
		{
			result = false;
		}
		else
		{
			//得到上次退出的时间yyyymmddhhss
			long lastLoggedOut = F.toLong(GameActivity.dcm.getGameStateProperty("datetimeOfLastExit"), 0);
			hoursSinceLastExit = 0;

			// A stored time of 0 or less means no earlier exit, so hours stay 0 and no reward is
			// given.
			if(lastLoggedOut > 0L)
			{
				//计算出秒差再换算成小时
				hoursSinceLastExit = (int)F.getSecondsDiff(lastLoggedOut, F.getYYYYMMDDHHSS())/60/60;
			}

			//如果离线至少一个小时
			if(hoursSinceLastExit >= 1)
			{
				//如果超出4小时，就给4小时就够了
				int vipValue=0;
				// Hours are capped at 4 and the VIP bonus level at 2, so a long absence pays no
				// more than four hours.
				if(hoursSinceLastExit>4)hoursSinceLastExit=4;
				if(GameState.getVipState()>=2)vipValue=2;
				else vipValue=GameState.getVipState();

				//基础值加上VIP和等级加成，再乘以离线小时数
				for(int i = 0; i < rewardArr.length; i++)
				{
					// Each entry starts as a copy of its base, so the DAILY_REWARDS values stay
					// unchanged here.
					rewardArr[i] = new Reward(DAILY_REWARDS[i].type, DAILY_REWARDS[i].amount);
					if(rewardArr[i].type == Type.CASH)
					{
						// Cash has no cap. With VIP 1, level 10 and 3 hours: (10000 + 5000 + 1000)
						// * 3 = 48000.
						rewardArr[i].amount = (DAILY_REWARDS[i].amount+(5000*vipValue+100*GameState.getLevel())) * hoursSinceLastExit;
					}
					else if(rewardArr[i].type == Type.PASSENGERS)
					{
						rewardArr[i].amount = (DAILY_REWARDS[i].amount+(vipValue*50+3*GameState.getLevel())) * hoursSinceLastExit;
						// The cap uses free capacity. For example, a maximum of 1000 with 900
						// passengers cuts a reward of 300 to 100, and a full store gives 0.
						if((GameState.getPassengers() + rewardArr[i].amount) > Terminal.getMaxPassengers())
						{
							//不超过上限，已满则不给
							int freeCapacity = (int)(Terminal.getMaxPassengers() - GameState.getPassengers());
							if(freeCapacity > 0)
							{
								rewardArr[i].amount = freeCapacity;
							}
							else
							{
								rewardArr[i].amount = 0;
							}
						}
					}
					
					else if(rewardArr[i].type == Type.TOURISTPOINTS)
					{
						rewardArr[i].amount = (DAILY_REWARDS[i].amount+(vipValue*50+3*GameState.getLevel())) * hoursSinceLastExit;
						// Tourist points are also capped against the terminal's passenger maximum.
						if((GameState.getTouristPoints() + rewardArr[i].amount) > Terminal.getMaxPassengers())
						{
							//不超过上限，已满则不给
							int freeCapacity = (int)(Terminal.getMaxPassengers() - GameState.getTouristPoints());
							if(freeCapacity > 0)
							{
								rewardArr[i].amount = freeCapacity;
							}
							else
							{
								rewardArr[i].amount = 0;
							}
						}
					}
					else if(rewardArr[i].type == Type.FUEL)
					{
						// Fuel gets 5 per level instead of 3 and is capped by the fuel depot.
						rewardArr[i].amount = (DAILY_REWARDS[i].amount+(vipValue*50+5*GameState.getLevel())) * hoursSinceLastExit;
						if((GameState.getAmountFuel() + rewardArr[i].amount) > FuelDepot.getMaxFuel())
						{
							int freeCapacity = (int)(FuelDepot.getMaxFuel() - GameState.getAmountFuel());
							if(freeCapacity > 0)
							{
								rewardArr[i].amount = freeCapacity;
							}
							else
							{
								rewardArr[i].amount = 0;
							}
						}
					}
					else if(rewardArr[i].type == Type.CARGO)
					{
						rewardArr[i].amount = (DAILY_REWARDS[i].amount+(vipValue*50+3*GameState.getLevel())) * hoursSinceLastExit;
						// Cargo is capped by cargo storage.
						if((GameState.getAmountCargo() + rewardArr[i].amount) > CargoFacility.getMaxCargoStorage())
						{
							int freeCapacity = (int)(CargoFacility.getMaxCargoStorage() - GameState.getAmountCargo());
							if(freeCapacity > 0)
							{
								rewardArr[i].amount = freeCapacity;
							}
							else
							{
								rewardArr[i].amount = 0;
							}
						}
					}
				}

				// update must run before open, because it fills the list only while the window is
				// not open.
				update();
				open();
				isPushDailyReward = true;
			}
			else
			{
				result = false;
			}
		}

		return result;
	}

	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new DailyReward();
			instance.inflate();
		}
	}

	public static void close()
	{
		if(instance != null)
		{
			instance.hide();
		}
	}

	/**
	 * Builds one list row: the icon by type and the amount, shown as plain digits below 10000 and
	 * through F.numberFormat from 10000 up.
	 */
	public static View getView(Reward dailyReward)
	{
		View view =Game.instance.inflate(R.layout.daily_reward_item);
		ImageView imageView = (ImageView)view.findViewById(R.id.item_currency_image);
		TextStrokeView textView = (TextStrokeView)view.findViewById(R.id.item_currency_value);
		Window.setCustomFontToAllTextViews(view);
		textView.setText((dailyReward.amount < 10000) ? String.valueOf(dailyReward.amount) : F.numberFormat(dailyReward.amount, false));
		imageView.setImageResource(dailyReward.getImageResourceId());
		return view;
	}

	public static boolean isOpen()
	{
		return (instance != null && WindowManager.isVisible(DailyReward.class.getName()));
	}

	public static void open()
	{
		if (!isOpen())
		{
			checkInstance();
			instance.show();
		}
	}

	public static void update()
	{
		if(!isOpen())
		{
			checkInstance();
			// Old rows are removed first, so a second update does not duplicate them.
			instance.items.removeAllViews();

			//10级以下不显示最后一项（货物）
			for(int i = 0; (i < DAILY_REWARDS.length) && ((GameState.getLevel() >= 10) || (i != (DAILY_REWARDS.length - 1))); i++)
			{
				instance.items.addView(getView(rewardArr[i]));
			}

			instance.title.setText("离线登录奖励");
			
			instance.receivedText.setText("你已离开" + ((hoursSinceLastExit>4) ? "超过4小时" : String.valueOf(hoursSinceLastExit)+"小时") + "，秘书帮你收集了以下资源：");
		}
	}

	public void addListeners()
	{
		instance.thankYou.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				if(hasFocus())
				{
					// Adds each of the five computed amounts through the matching GameState method
					// for its type.
					for(int i = 0; i < rewardArr.length; i++)
					{
						if (rewardArr[i].type == Type.CASH)
						{
							GameState.addCash(rewardArr[i].amount, false);
						}
						else if (rewardArr[i].type == Type.PASSENGERS)
						{
							GameState.addPassengers(rewardArr[i].amount);
						}
						else if (rewardArr[i].type == Type.TOURISTPOINTS)
						{
							GameState.addTouristPoints(rewardArr[i].amount);
						}
						else if(rewardArr[i].type == Type.FUEL)
						{
							GameState.addFuel(rewardArr[i].amount);
						}
						else if(rewardArr[i].type == Type.CARGO)
						{
							GameState.addCargo(rewardArr[i].amount);
						}
					}

					//领取后立即刷新离线时间
					GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
					// The exit time was reset just before this, so a later check measures the
					// offline gap from this claim and the same hours are not granted again.
					hide();
				}
			}
		});
		// When isUiOpen1 is set, the VIP image opens the LiBao or Vip window. Otherwise it calls
		// GameActivity.payIndex, choosing the first index by whether viplv2 is 99 and whether the
		// network is available, and shows a toast.
		vipreward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(hasFocus())
				{
					if(GameActivity.isUiOpen1){
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), Integer.valueOf(0)) == 99)
							LiBao.open(6);
						else Vip.open(0,6);
					}
					else
					{
						
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), Integer.valueOf(0)) == 99)
						{
							if(GameActivity.isNetAvailable(GameActivity.instance))
							{
								GameActivity.payIndex(7,6);
								Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", 10000).show();
							}
							else {
								GameActivity.payIndex(8,6);
								Toast.makeText(GameActivity.instance, "各项资源立刻+600！首次购买，所有资源上限额外+600！", 10000).show();
							}
						}
						else
						{
							if(GameActivity.isNetAvailable(GameActivity.instance))
								GameActivity.payIndex(6,6);
							else {
								GameActivity.payIndex(9,6);
							}
							Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", 10000).show();
						}
					}
				}
			}
		});
	}

	public void getElements()
	{
		View view = getView();
		items = ((LinearLayout)view.findViewById(R.id.daily_reward_items));
		title = ((TextView)view.findViewById(R.id.daily_reward_title));
		receivedText = ((TextView)view.findViewById(R.id.daily_reward_received_text));
		thankYou = ((Button)view.findViewById(R.id.daily_reward_thank_you));

		vipreward = (ImageView) view.findViewById(R.id.daily_vipreward);
		desc=(TextView)view.findViewById(R.id.textView1);
		// A viplv2 value of 99 swaps the VIP button image and its description text.
		if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), Integer.valueOf(0)) == 99)
		{
			vipreward.setBackgroundResource(R.drawable.daily_resreward);
			desc.setText("首次购买资源礼包，所有资源永久增加3000点上限");
		}
	}

	/**
	 * Clears instance, so isOpen turns false and the next open creates a new window;
	 * isPushDailyReward stays set.
	 */
	public void hide()
	{
		super.hide();
		instance = null;
	}
}

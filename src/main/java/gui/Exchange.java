/*
 * Handles shortages of game currencies and resources, mostly through static methods rather than
 * through the window's own view. Non-cash, cargo and passenger shortages show a hint toast. They
 * then make a payIndex call chosen by network availability, or call LiBao.open(7) when
 * GameActivity.isUiOpen1 is set. A cash shortage is priced in diamonds by ExchangeManager: if the
 * player can pay, diamonds are swapped for cash and the window is closed, otherwise a diamond
 * offer follows. The window itself lives in the static instance, which checkInstance builds and
 * hide discards.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ExchangeManager;
import managers.WindowManager;

import objects.DestinationForCargo;
import objects.DestinationForPassengers;

public class Exchange extends Window {
	/**
	 * Kinds of shortage a caller can report. Only CASH is converted here, using diamonds; the
	 * others lead to a purchase offer.
	 */
	public enum Currency {
		DIAMONDS, CASH, FUEL, TOURISTPOINTS;
	}

	/**
	 * The single live window. It is created lazily by checkInstance and reset to null by hide, so
	 * each reopen inflates a fresh layout.
	 */
	private static Exchange instance = null;

	private Button ok;
	private ImageView cancel;
	private ImageView inputImage;
	private ImageView outputImage;
	private TextView outputValue;
	private TextView title;

	private Exchange() {
		super(R.layout.exchange, true);
	}

	/**
	 * Builds and inflates the window only when none exists; open relies on this before calling
	 * show on instance.
	 */
	public static void checkInstance() {
		if (instance == null) {
			instance = new Exchange();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	/**
	 * Both checks matter, because instance is already non-null between inflation and show while
	 * WindowManager does not yet report it visible.
	 */
	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(Exchange.class.getName()));
	}

	public static void open() {
		if (!isOpen()) {
			checkInstance();
			instance.show();
		}
	}

	/**
	 * This never displays the window itself. It only prompts for the shortfall or, for cash, tries
	 * to buy it with diamonds.
	 */
	public static void show(Exchange.Currency currency, long needed) {
		if (currency != Exchange.Currency.CASH) {
			// Online gives payIndex(7, 7) and offline gives payIndex(8, 7), each with its own
			// toast text. A DIAMONDS currency matches neither toast but still reaches the payIndex
			// or LiBao call.
			if (!GameActivity.isUiOpen1) {
				if (GameActivity.isNetAvailable(GameActivity.instance)) {
					if (currency == Exchange.Currency.FUEL)
						Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！"
								+ "或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
					if (currency == Exchange.Currency.TOURISTPOINTS)
						Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！"
								+ "或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
					GameActivity.payIndex(7, 7);
				} else {
					if (currency == Exchange.Currency.FUEL)
						Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！"
								+ "或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
					if (currency == Exchange.Currency.TOURISTPOINTS)
						Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！"
								+ "或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
					GameActivity.payIndex(8, 7);
				}
			} else {
				if (currency == Exchange.Currency.FUEL)
					Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！", Toast.LENGTH_SHORT).show();
				if (currency == Exchange.Currency.TOURISTPOINTS)
					Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！", Toast.LENGTH_SHORT).show();
				LiBao.open(7);
			}
		} else {
			// Converts the requested cash amount into its diamond price.
			long diamondsNeeded = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS,
					ExchangeManager.Output.CASH, needed);
			// The comparison is strict, so holding exactly the price (5 diamonds for a price of 5)
			// takes the exchange branch and leaves 0 diamonds.
			if (diamondsNeeded > GameState.getAmountDiamonds()) {
				// With isUiOpen2 clear, payIndex is called with (4, 2) online or (3, 2) offline.
				// Otherwise Vip.open(4, 2) is shown together with a shortage toast.
				if (!GameActivity.isUiOpen2) {
					if (GameActivity.isNetAvailable(GameActivity.instance)) {
						Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得600钻石，双倍返利！", Toast.LENGTH_SHORT).show();
						GameActivity.payIndex(4, 2);
					} else {
						Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得230钻石，1.5倍返利！", Toast.LENGTH_SHORT).show();
						GameActivity.payIndex(3, 2);
					}
				} else {
					Vip.open(4, 2);
					Toast.makeText(GameActivity.instance, "钻石不足！无法兑换足够的现金。", Toast.LENGTH_SHORT).show();
				}
			} else {
				// Diamonds are deducted before cash is added; the window is then closed and the
				// spend is reported with the diamond amount.
				GameState.substractDiamonds(diamondsNeeded);
				GameState.addCash(needed, false);
				close();
				Game.trackDiamondsEvent("Exchange to cash", diamondsNeeded);
			}
		}
	}

	/**
	 * Follows the same branches and calls as show, including the diamond-to-cash exchange when
	 * enough diamonds are held.
	 */
	public static void showAndOk(Exchange.Currency currency, long needed, final int ID, int quantity) {
		if (currency != Exchange.Currency.CASH) {
			if (!GameActivity.isUiOpen1) {
				if (GameActivity.isNetAvailable(GameActivity.instance)) {
					if (currency == Exchange.Currency.FUEL)
						Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！"
								+ "或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
					if (currency == Exchange.Currency.TOURISTPOINTS)
						Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！"
								+ "或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
					GameActivity.payIndex(7, 7);
				} else {
					if (currency == Exchange.Currency.FUEL)
						Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！"
								+ "或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
					if (currency == Exchange.Currency.TOURISTPOINTS)
						Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！"
								+ "或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
					GameActivity.payIndex(8, 7);
				}
			} else {
				if (currency == Exchange.Currency.FUEL)
					Toast.makeText(GameActivity.instance, "燃油不足！建议多建造或升级燃油库！", Toast.LENGTH_SHORT).show();
				if (currency == Exchange.Currency.TOURISTPOINTS)
					Toast.makeText(GameActivity.instance, "游客不足！建议多造旅游胜地！", Toast.LENGTH_SHORT).show();
				LiBao.open(7);
			}
		} else {
			long diamondsNeeded = ExchangeManager.exchangeValue(ExchangeManager.Input.DIAMONDS,
					ExchangeManager.Output.CASH, needed);
			if (diamondsNeeded > GameState.getAmountDiamonds()) {
				if (!GameActivity.isUiOpen2) {
					if (GameActivity.isNetAvailable(GameActivity.instance)) {
						Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得600钻石，双倍返利！", Toast.LENGTH_SHORT).show();
						GameActivity.payIndex(4, 2);
					} else {
						Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得230钻石，双倍返利！", Toast.LENGTH_SHORT).show();
						GameActivity.payIndex(3, 2);
					}
				} else {
					Vip.open(4, 2);
					Toast.makeText(GameActivity.instance, "钻石不足！无法兑换足够的现金。", Toast.LENGTH_SHORT).show();
				}
			} else {
				GameState.substractDiamonds(diamondsNeeded);
				GameState.addCash(needed, false);
				close();
				Game.trackDiamondsEvent("Exchange to cash", diamondsNeeded);
			}
		}
	}

	/**
	 * Cargo shortage prompt, routed by the same isUiOpen1 and network checks as the non-cash
	 * branch of show.
	 */
	public static void showCargoNeeded(DestinationForCargo dFCargo) {
		if (!GameActivity.isUiOpen1) {
			if (GameActivity.isNetAvailable(GameActivity.instance)) {
				Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！"
						+ "或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
				GameActivity.payIndex(7, 7);
			} else {
				Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！"
						+ "或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
				GameActivity.payIndex(8, 7);
			}
		} else {
			Toast.makeText(GameActivity.instance, "货物不足！建议升级运输设施！", Toast.LENGTH_SHORT).show();
			LiBao.open(7);
		}
	}

	/**
	 * Passenger shortage prompt, routed exactly like showCargoNeeded apart from its toast text.
	 */
	public static void showPassengersNeeded(DestinationForPassengers dFCity, int quantity) {
		if (!GameActivity.isUiOpen1) {
			if (GameActivity.isNetAvailable(GameActivity.instance)) {
				Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅或购买资源大礼包，各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_SHORT).show();
				GameActivity.payIndex(7, 7);
			} else {
				Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅或购买资源大礼包，各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_SHORT).show();
				GameActivity.payIndex(8, 7);
			}
		} else {
			Toast.makeText(GameActivity.instance, "居民不足！建议多建造些住宅。", Toast.LENGTH_SHORT).show();
			LiBao.open(7);
		}
	}

	@Override
	public void addListeners() {
		// The close image acts only while hasFocus() reports true, so taps do nothing while
		// another window holds focus.
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus())
					hide();
			}
		});
	}

	@Override
	public void getElements() {
		View v = getView();

		title = (TextView) v.findViewById(R.id.exchange_title);
		inputImage = (ImageView) v.findViewById(R.id.button_currency_image);
		outputImage = (ImageView) v.findViewById(R.id.exchange_output_image);
		outputValue = (TextView) v.findViewById(R.id.exchange_output_value);
		// The cast targets gui.component.Button, so the layout element must be that type or a
		// ClassCastException is thrown.
		ok = (Button) v.findViewById(R.id.exchange_ok);
		cancel = (ImageView) v.findViewById(R.id.close_exchange);
	}

	@Override
	public void hide() {
		// Clearing instance after the superclass hides the view makes isOpen return false and lets
		// checkInstance build a new window next time.
		super.hide();
		instance = null;
	}
}

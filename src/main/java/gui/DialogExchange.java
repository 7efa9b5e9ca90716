/*
 * Confirmation dialog for swapping one currency for another: diamonds or cash in, and cash,
 * diamonds, fuel or tourist points out. open fills the two icons and the formatted amounts, then
 * installs an ok listener that captures the four arguments, so each showing applies the trade it
 * was opened with. On ok, the input is withdrawn from GameState and the output is credited. A
 * message is then shown, an event is tracked, and both the dialog and the shop menu are closed.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Exchange.Currency;
import gui.component.Button;

import managers.WindowManager;

public class DialogExchange extends Window {

	private static DialogExchange	instance;

	private ImageView inputImage;
	private ImageView outputImage;
	private TextView inputValue, outputValue;
	private Button cancel;
	private Button ok;

	private DialogExchange() {
		super(R.layout.dialog_exchange, true);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new DialogExchange();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null) {
			instance.hide();
		}
	}

	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DialogExchange.class.getName());
	}

	public static void open(final Currency input, final long inputValue, final Currency output, final long outputValue) {
		if (!isOpen()) {
			checkInstance();
			
			// Only these icon cases are set. For any other currency the image is not changed here.
			if (input == Currency.DIAMONDS)
				instance.inputImage.setImageResource(R.drawable.diamond);
			if (input == Currency.CASH)
				instance.inputImage.setImageResource(R.drawable.cash);
				
			if (output == Currency.CASH)
				instance.outputImage.setImageResource(R.drawable.cash);
			if (output == Currency.FUEL)
				instance.outputImage.setImageResource(R.drawable.fuel);
			if (output == Currency.TOURISTPOINTS)
				instance.outputImage.setImageResource(R.drawable.tourist);
			
			instance.inputValue.setText(F.numberFormat(inputValue, false));
			instance.outputValue.setText(F.numberFormat(outputValue, false));
			
			// Set anew on each open because the anonymous listener captures this call's currencies
			// and amounts.
			instance.ok.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Ignores taps when the dialog is gone or lacks focus. Because hide nulls
					// instance, a repeated tap after a completed exchange cannot apply the trade
					// twice.
					if (DialogExchange.instance == null || !DialogExchange.instance.hasFocus())
						return;

					// Withdraw input currency
					if (input == Currency.DIAMONDS)
						GameState.substractDiamonds(inputValue);
					if (input == Currency.CASH)
						GameState.substractCash(inputValue);
					
					// And add output currency
					if (output == Currency.CASH) {
						GameState.addCash(outputValue, true);
						ErrorMessage.show(GameActivity.instance.getResources().getString(
								R.string.cash_added, F.numberFormat(outputValue, false)));
						
						Game.trackDiamondsEvent("Exchange to cash", inputValue);
					}
					if (output == Currency.DIAMONDS) {
						GameState.addDiamonds(outputValue);
						ErrorMessage.show(GameActivity.instance.getResources().getString(
								R.string.diamonds_added, F.numberFormat(outputValue, false)));
						
						Game.trackCashEvent("Exchange to diamonds", inputValue);
					}
					if (output == Currency.FUEL) {
						GameState.addFuel(outputValue, true);
						ErrorMessage.show(GameActivity.instance.getResources().getString(
								R.string.fuel_added, F.numberFormat(outputValue, false)));
						
						Game.trackDiamondsEvent("Exchange to fuel", inputValue);
					}
					if (output == Currency.TOURISTPOINTS) {
						GameState.addTouristPoints(outputValue, true);
						ErrorMessage.show(GameActivity.instance.getResources().getString(
								R.string.tourist_points_added, F.numberFormat(outputValue, false)));
						
						Game.trackCashEvent("Exchange to touristpoints", inputValue);
					}

					// instance is still set here because the guard above checked it. Hiding it
					// first and then closing ShopMenu leaves only the result message showing.
					instance.hide();
					
					ShopMenu.close();
				}
			});

			instance.show();
		}
	}

	@Override
	public void addListeners() {
		this.cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Uses the same focus guard as ok, so cancel taps are ignored while the window
				// lacks focus.
				if (!DialogExchange.this.hasFocus())
					return;

				DialogExchange.this.hide();
			}

		});
	}

	@Override
	public void getElements() {
		View view = this.getView();
		
		this.inputImage = (ImageView) view.findViewById(R.id.currency1_image);
		this.outputImage = (ImageView) view.findViewById(R.id.currency2_image);
		this.inputValue = (TextView) view.findViewById(R.id.currency1_value);
		this.outputValue = (TextView) view.findViewById(R.id.currency2_value);
		this.ok = (Button) view.findViewById(R.id.dialog_ok);
		this.cancel = (Button) view.findViewById(R.id.dialog_cancel);
	}

	@Override
	public void hide() {
		super.hide();

		DialogExchange.instance = null;
	}
}

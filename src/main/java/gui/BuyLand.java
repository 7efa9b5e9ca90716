/*
 * Offers to buy one expansion block with diamonds, cash or both. open stores the block in static
 * state, shows each payment option only when its cost is above zero, toggles the sale banner and
 * shows the window. The click handlers read the same static block and re-read its costs. Payment
 * is taken only after the block's unlock succeeds, and hide drops the instance so each opening
 * builds a new window.
 */
package gui;

import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.ExpansionBlock;
import game.GameState;

import gui.component.Button;

import managers.ApiManager;
import managers.WindowManager;

public class BuyLand extends Window {
	
	/**
	 * Block chosen by the last open; the click handlers depend on it having been set before any
	 * tap.
	 */
	private static ExpansionBlock 	block 					= null;
	private static BuyLand 			instance 				= null;
	
	private View 					sale 					= null;
	private View 					option_diamonds 		= null;
	private View 					option_cash 			= null;
	
	private Button 					button_diamonds 		= null;
	private Button 					button_cash 			= null;
	private Button 					cancel 					= null;

	private TextView 				button_diamonds_text 	= null;
	private TextView 				button_cash_text 		= null;
	
	private BuyLand() {
		super(R.layout.buy_land, true);
	}
	
	public static void checkInstance() {
		
		if (instance == null) {
			
			instance = new BuyLand();
			instance.inflate();
		}
	}
	
	public static void close() {
		
		if (instance != null)
			instance.hide();
	}
		
	public static boolean isOpen() {
		
		return instance != null && WindowManager.isVisible(BuyLand.class.getName());
	}
	
	public static void open(ExpansionBlock block) {
		
		if (isOpen())
			return;
		
		BuyLand.block = block;
		
		checkInstance();
		
		// The options are set up only for a locked block; an unlocked block leaves the option
		// views as they are.
		if (!BuyLand.block.isUnlocked()) {
			
			int costInDiamonds 	= BuyLand.block.getCostDiamonds();
			int costInMoney 	= BuyLand.block.getCostCash();
			
			// A cost of zero hides that option: diamonds 0 and cash 2500 shows only the cash
			// button.
			if (costInDiamonds > 0) {
				
				instance.option_diamonds.setVisibility(View.VISIBLE);
				instance.button_diamonds_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_diamonds, String.valueOf(costInDiamonds)));
			}
			else {
				
				instance.option_diamonds.setVisibility(View.GONE);
			}
			
			if (costInMoney > 0) {
				
				instance.option_cash.setVisibility(View.VISIBLE);
				instance.button_cash_text.setText(GameActivity.instance.getResources().getString(R.string.buy_with_cash, F.numberFormat(costInMoney, false)));
			}
			else {
				
				instance.option_cash.setVisibility(View.GONE);
			}
		}
		
		//Display Sale if available
		instance.sale.setVisibility(!ApiManager.isExpansionSale() ? View.GONE : View.VISIBLE);
		
		instance.show();
	}
	
	@Override
	public void addListeners() {
		
		button_diamonds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (hasFocus()) {
				
					// The cost is read again at click time. When diamonds are short, the bank
					// opens for the difference: a cost of 50 with 20 held asks for 30.
					int costInDiamonds = BuyLand.block.getCostDiamonds();
					
					if (costInDiamonds > GameState.getAmountDiamonds()) {
						
						GoToBank.open(costInDiamonds-GameState.getAmountDiamonds());
					}
					else {
						
						// Diamonds are subtracted and the event tracked only when unlock reports
						// success. A failed unlock shows an error and charges nothing.
						if (BuyLand.block.unlock()) {
							
							GameState.substractDiamonds(costInDiamonds);
							
							hide();
						
						    GameActivity.trackDiamondsEvent("Expansion", costInDiamonds);
						}
						else {
							
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
						}
					}
				}
			}
		});
		
		button_cash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (hasFocus()) {
				
					int costInMoney = BuyLand.block.getCostCash();
					
					// When cash is short, the exchange opens for the shortfall: 8000 needed with
					// 5000 held asks for 3000.
					if (costInMoney > GameState.getAmountCash()) {
						
						Exchange.show(Exchange.Currency.CASH, costInMoney - GameState.getAmountCash());
					}
					else {
						
						// As with diamonds, cash is taken only after a successful unlock.
						if (BuyLand.block.unlock()) {
						   
							GameState.substractCash(costInMoney);
						
							hide();
						
							GameActivity.trackCashEvent("Expansion", costInMoney);
						}
						else {
							
							ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.oops_something_went_wrong));
						}
					}
				}
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (hasFocus())
					hide();
			}
		});
	}
	
	@Override
	public void getElements() {
		
		View view = getView();
		
		sale 			= view.findViewById(R.id.sale);
		option_diamonds = view.findViewById(R.id.option_diamonds);
		option_cash 	= view.findViewById(R.id.option_cash);
		
		button_diamonds = (Button)view.findViewById(R.id.button_diamonds);
		button_cash = (Button)view.findViewById(R.id.button_cash);
		
		cancel = (Button)view.findViewById(R.id.button_cancel);
		
		button_diamonds_text = (TextView)view.findViewById(R.id.button_diamonds_text);
		button_cash_text = (TextView)view.findViewById(R.id.button_cash_text);
	}
	
	@Override
	public void hide() {
		
		super.hide();
		
		instance = null;
	}
}

/*
 * Shows a confirmation window for building one object type, then either starts placing the object
 * or explains why it can't be built. A caller picks the object key and the mode through open,
 * which stores both in static fields before the single shared instance is created, filled by
 * update and shown. In mode 1, getElements prices an instant build in diamonds. The OK handler
 * runs medal, lock, hangar and funds checks in a fixed order; the first failing check shows a
 * message and releases dragged objects. On success the unit is added, given a build spot, and the
 * HUD switches to confirm icons.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ExchangeManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.StaticUnit;
import objects.TrafficTower;

public class ConstructionOption extends Window
{

	/**
	 * Key of the object this window describes. It is read by update, getElements and the OK
	 * handler, and hide clears it.
	 */
	private static String activeKey;
	/**
	 * Shared window. It is null after hide, so the next open creates a new one.
	 */
	private static ConstructionOption instance;
	/**
	 * 0 means a normal build paid at the object's own price. 1 means build now for the diamond
	 * price held in instantDiamondsCost. Any other value leaves the OK button without effect.
	 */
	public static int openType=0;

	private Button cancel;
	private ImageView lock;
	private Button ok;
	private ImageView preview;
	private TextView properties;
	private TextView title;
	private TextView unLockBuyDesc;
	/**
	 * Diamond price of an instant build, set in getElements when openType is 1. The OK handler
	 * checks it against the balance and also passes it to isUnLockBuild.
	 */
	public long instantDiamondsCost = 0L;

	private ConstructionOption()
	{
		super(R.layout.construction_option_menu, false);
	}

	/**
	 * Creates and inflates the window only when no instance exists, so calls made while it is open
	 * reuse the same one.
	 */
	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new ConstructionOption();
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

	public static String getActiveKey()
	{
		return activeKey;
	}

	public static boolean isOpen()
	{
		// Both conditions are needed: instance is null after hide, and a non-null instance may
		// still not be visible in WindowManager.
		return (instance != null && WindowManager.isVisible(ConstructionOption.class.getName()));
	}

	public static void open(String activeKey,int openType)
	{
		// Does nothing while the window is already open, so a second call cannot change the key or
		// mode of the window on screen.
		if(!isOpen())
		{
			// Mode and key are stored before checkInstance and update, because both read these
			// static fields.
			ConstructionOption.openType=openType;
			ConstructionOption.activeKey = activeKey;
			checkInstance();
			instance.update();
			instance.show();
		}
	}

	private void update()
	{
		// With a null or empty key, the window keeps its previous texts and no OK listener is
		// attached here.
		if((activeKey != null) && (!activeKey.equals("")))
		{
			instance.title.setText(ObjectDefinition.getProperty(activeKey, "name"));
			instance.properties.setText(ObjectManager.getConstructionDetails(activeKey));
			// Locked objects get the lock icon and a gray preview; in mode 0 the OK handler still
			// refuses them.
			if(ObjectManager.isLocked(activeKey))
			{
				instance.lock.setVisibility(View.VISIBLE);
				instance.setDirtyBitmap(this.preview, ObjectManager.getGrayPreviewBitmap(activeKey));
			}
			else
			{
				instance.lock.setVisibility(View.GONE);
				instance.setDirtyBitmap(this.preview, ObjectManager.getPreviewBitmap(activeKey));
			}

			// A new listener is set on each update. It reads activeKey and openType when clicked,
			// not when it is attached.
			instance.ok.setOnClickListener(new Button.OnClickListener()
			{
				public void onClick(View view)
				{
					// Clicks are ignored while another window has focus.
					if(WindowManager.hasFocus(ConstructionOption.class.getName()))
					{
						StaticUnit draggingObject = GameState.getDraggingObject();
						// A unit still being dragged is removed first, so the new unit does not
						// join an earlier one that was never placed.
						if(draggingObject != null)
						{
							GameState.removeUnit(draggingObject);
						}

						DataCollection.Record record = new DataCollection.Record();
						record.setValue("key", activeKey);
						// Built from a record holding only the key; its construction prices and
						// unlock level drive the checks below.
						StaticUnit object = ObjectManager.getObject(1, record);

						// A medal requirement of 0 or less counts as none in the checks below.
						int bronzeMedalsNeededToBuild = ObjectManager.bronzeMedalsNeededToBuild(activeKey);
						int silverMedalsNeededToBuild = ObjectManager.silverMedalsNeededToBuild(activeKey);
						int goldMedalsNeededToBuild = ObjectManager.goldMedalsNeededToBuild(activeKey);

						// The first failing check wins, in this order: bronze, silver, gold
						// medals, lock, hangar limit, diamonds, cash. For example, needing 5
						// bronze with 2 owned shows the bronze message with a shortfall of 3, and
						// no later check runs.
						if(openType==0)
						{
							if((bronzeMedalsNeededToBuild > 0) && (bronzeMedalsNeededToBuild > GameState.getAmountBronzeMedals()))
							{		
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive,
												bronzeMedalsNeededToBuild - GameState.getAmountBronzeMedals(), 5));
								GameState.releaseDraggedObjects();
							}
							else if((silverMedalsNeededToBuild > 0) && (silverMedalsNeededToBuild > GameState.getAmountSilverMedals()))
							{
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive,
												silverMedalsNeededToBuild - GameState.getAmountSilverMedals(), 15));
								GameState.releaseDraggedObjects();
							}
							else if((goldMedalsNeededToBuild > 0) && (goldMedalsNeededToBuild > GameState.getAmountGoldMedals()))
							{
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive,
												goldMedalsNeededToBuild - GameState.getAmountGoldMedals(), 30));
								GameState.releaseDraggedObjects();
							}
							else if(ObjectManager.isLocked(activeKey))
							{
								ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.will_be_unlocked_at,
										object.getUnlockLevel()));
								GameState.releaseDraggedObjects();
							}
							else
							{
								// Hangar keys are refused when there is no traffic tower, or when
								// the hangar count has reached the tower's maximum. For example, a
								// maximum of 3 with 3 built blocks a fourth. The message then
								// depends on whether the tower can still be upgraded.
								if((activeKey.startsWith("hangar")) && ((TrafficTower.get() == null) || (GameState.countFacilities(objects.Hangar.class) >= TrafficTower.get().getMaxHangars())))
								{
									if((TrafficTower.get() != null) && (!TrafficTower.get().isUpgradeAvailable()))
									{
										ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_build_more_hangars));
									}
									else
									{
										ErrorMessage.show(GameActivity.instance.getResources().getString(
												R.string.need_to_upgrade_traffic_tower_to_build_more_hangars));
									}
									GameState.releaseDraggedObjects();
								}
								else if((object.getConstructionDiamonds() > 0L) && (object.getConstructionDiamonds() > GameState.getAmountDiamonds()))
								{
									// Opens the bank with the diamond shortfall. For example, a
									// price of 50 with 20 owned asks for 30.
									GoToBank.open(object.getConstructionDiamonds() - GameState.getAmountDiamonds());
									GameState.releaseDraggedObjects();
								}
								else if((object.getConstructionCash() > 0L) && (object.getConstructionCash() > GameState.getAmountCash()))
								{
									// Same for cash, through the exchange window with the missing
									// amount.
									Exchange.show(Exchange.Currency.CASH, object.getConstructionCash() - GameState.getAmountCash());
									GameState.releaseDraggedObjects();
								}
								else
								{
									// The unit is added before findSuitableBuildSpot, and the HUD
									// switches to confirm icons so the player can accept the
									// placement.
									GameState.addUnit(object);

									object.findSuitableBuildSpot();
									Game.hud.hideActionIcons();
									Game.hud.showConfirmIcons(true);

									hide();

									// Closes every other window so the map is free for placement.
									WindowManager.closeAll();

									CiaGuide.show(Game.Character.ALEX,
											GameActivity.instance.getResources().getString(R.string.guide_building_drag_to_empty_space, false));
								}
							}
						}
						else if(openType==1)
						{
							// Mode 1 repeats the medal checks but skips the lock check. It
							// compares instantDiamondsCost instead of the object's own diamond and
							// cash prices.
							if((bronzeMedalsNeededToBuild > 0) && (bronzeMedalsNeededToBuild > GameState.getAmountBronzeMedals()))
							{		
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_bronze_stars_how_to_receive,
												bronzeMedalsNeededToBuild - GameState.getAmountBronzeMedals(), 5));
								GameState.releaseDraggedObjects();
							}
							else if((silverMedalsNeededToBuild > 0) && (silverMedalsNeededToBuild > GameState.getAmountSilverMedals()))
							{
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_silver_stars_how_to_receive,
												silverMedalsNeededToBuild - GameState.getAmountSilverMedals(), 15));
								GameState.releaseDraggedObjects();
							}
							else if((goldMedalsNeededToBuild > 0) && (goldMedalsNeededToBuild > GameState.getAmountGoldMedals()))
							{
								Tutorial.showSimple(Game.Character.SARAH,
										GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars),
										GameActivity.instance.getResources().getString(R.string.not_enough_gold_stars_how_to_receive,
												goldMedalsNeededToBuild - GameState.getAmountGoldMedals(), 30));
								GameState.releaseDraggedObjects();
							}
							else
							{
								if((activeKey.startsWith("hangar")) && ((TrafficTower.get() == null) || (GameState.countFacilities(objects.Hangar.class) >= TrafficTower.get().getMaxHangars())))
								{
									if((TrafficTower.get() != null) && (!TrafficTower.get().isUpgradeAvailable()))
									{
										ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_build_more_hangars));
									}
									else
									{
										ErrorMessage.show(GameActivity.instance.getResources().getString(
												R.string.need_to_upgrade_traffic_tower_to_build_more_hangars));
									}
									GameState.releaseDraggedObjects();
								}
								else if((instantDiamondsCost > 0L) && (instantDiamondsCost > GameState.getAmountDiamonds()))
								{
									// instantDiamondsCost, worked out in getElements, replaces the object's
									// construction cost here.
									GoToBank.open(instantDiamondsCost - GameState.getAmountDiamonds());
									GameState.releaseDraggedObjects();
								}
								else
								{
									// An exception here is only printed to standard output; steps
									// already done before it stay done.
									try
									{
										// Runs before addUnit, with the same instantDiamondsCost that was checked
										// against the diamond balance.
										object.isUnLockBuild(true, instantDiamondsCost);

										GameState.addUnit(object);

										object.findSuitableBuildSpot();
										Game.hud.hideActionIcons();
										Game.hud.showConfirmIcons(true);

										hide();

										WindowManager.closeAll();

										CiaGuide.show(Game.Character.ALEX,
												GameActivity.instance.getResources().getString(R.string.guide_building_drag_to_empty_space, false));

									}
									catch(Exception e)
									{
										System.out.println("e = "+e.toString());
									}
								}
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Cancel closes the window only while the window has focus.
	 */
	public void addListeners()
	{
		this.cancel.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View view)
			{
				if(ConstructionOption.this.hasFocus())
				{
					ConstructionOption.this.hide();
				}
			}
		});
	}

	/**
	 * Looks up the view fields, then uses openType to set the OK label and the instant-build cost
	 * line.
	 */
	public void getElements()
	{
		View view = getView();
		this.lock = ((ImageView)view.findViewById(R.id.building_lock));
		this.preview = ((ImageView)view.findViewById(R.id.building_image));
		this.title = ((TextView)view.findViewById(R.id.building_name));
		this.properties = ((TextView)view.findViewById(R.id.building_details));
		this.ok = ((Button)view.findViewById(R.id.button_ok));
		this.cancel = ((Button)view.findViewById(R.id.button_cancel));
		this.unLockBuyDesc=(TextView)view.findViewById(R.id.unlockBuyDesc);
		
		// Mode 0 shows the plain build label and hides the cost line; mode 1 shows the cost line
		// with the computed diamond price.
		if(openType==0)
		{
			this.ok.setText("建造");
			this.unLockBuyDesc.setVisibility(View.GONE);
		}
		else if(openType==1)
		{
			this.ok.setText("立即建造");
			this.unLockBuyDesc.setVisibility(View.VISIBLE);
			// The base price starts from the defined cash and diamond construction costs of the
			// key.
			long cashUnlockCost=F.toLong(ObjectDefinition.getProperty(activeKey, "constructionCash"), Integer.valueOf(0));
			long diamondsUnlockCost=F.toLong(ObjectDefinition.getProperty(activeKey, "constructionDiamonds"), Integer.valueOf(0));
			// Once the facility maximum is reached, the cash cost is dropped and the diamond cost
			// comes from getDiamondsCostWhenMaximumReached.
			if(ObjectManager.maximumFacilitiesReached(activeKey))
			{
				cashUnlockCost=0L;
				diamondsUnlockCost=ObjectManager.getDiamondsCostWhenMaximumReached(activeKey);
			}
			long actualDiamondsBuyCost=0;
			// Diamonds take priority. Otherwise ExchangeManager converts the cash cost to
			// diamonds, and with neither the base is 0.
			if(diamondsUnlockCost>0L)actualDiamondsBuyCost=diamondsUnlockCost;
			else if(cashUnlockCost>0L)actualDiamondsBuyCost=ExchangeManager.exchangeValue(ExchangeManager.Input.CASH, cashUnlockCost,
					ExchangeManager.Output.DIAMONDS);
			else actualDiamondsBuyCost=0L;
			long instantBuildCost=0;
			long unlockLevel=F.toLong(ObjectDefinition.getProperty(activeKey, "unlockLevel"), Integer.valueOf(0));
			// Beyond 10 diamonds per level of gap, these add extra per full two and per full five
			// levels.
			int diamondsPerTwoLevels=10;
			int diamondsPerFiveLevels=20;
			long levelGap=unlockLevel-GameState.getLevel();
			// The price is integer arithmetic on levelGap. For example, unlock level
			// 12 at level 5 with a base of 40 gives (70+40+3*10+1*20)/2 = 80. When the player is
			// past the unlock level, levelGap is negative and division truncates toward zero. For
			// example, a gap of -3 with a base of 40 gives (-30+40-10+0)/2 = 0, and an instantDiamondsCost of 0 or
			// less skips the diamond check.
			instantBuildCost=(levelGap*10+actualDiamondsBuyCost+(levelGap/2)*diamondsPerTwoLevels+(levelGap/5)*diamondsPerFiveLevels)/2;
			instantDiamondsCost=instantBuildCost;
			this.unLockBuyDesc.setText("花费"+instantDiamondsCost+"钻石即可立即建造");
		}
	}

	/**
	 * Clearing instance and activeKey makes isOpen false and makes the next open create a new
	 * window.
	 */
	public void hide()
	{
		super.hide();
		instance = null;
		activeKey = null;
	}
}

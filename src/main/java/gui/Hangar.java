/*
 * Shows one game hangar and the airplane inside it, and lets the player buy, sell, fly, repair,
 * speed up or demolish. The static hangar field is set by open before update runs, and it outlives
 * the window so other code can ask which hangar was last shown. The single window instance is
 * created and inflated lazily, then discarded by hide so the next open builds a fresh one. Each
 * update picks one airplane state, sets which rows and buttons are visible, rebinds the action
 * button's listener and may show a guide message. It then schedules itself again every half second
 * while the window stays open.
 */
package gui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.DataManager;
import managers.ObjectManager;
import managers.WindowManager;

import objects.Runway;

import vehicles.OwnAirplane;

public class Hangar extends Window
{
	/**
	 * Lazily created by checkInstance and set back to null by hide, so a non-null value means a
	 * window was built and not yet hidden.
	 */
	private static Hangar instance;

	/**
	 * Not cleared by hide, so getLastHangarWindowViewed still returns the last hangar opened until
	 * clearLastHangarWindowViewed is called.
	 */
	private static objects.Hangar hangar = null;

	/**
	 * Loaded once on the first update and reused by every half-second refresh; hide drops the
	 * reference without recycling it.
	 */
	private Bitmap hangarPreviewBitmap;
	/**
	 * Cached like the hangar preview; the sell confirmation recycles and nulls it so the next
	 * plane loads its own preview.
	 */
	private Bitmap airplanePreviewBitmap;

	private View view;

	private ImageView hangarPreview;
	private TextView hangarTitleText;

	private View airplaneTitle;

	private ImageView airplaneTitleImage;
	private TextView airplaneTitleText;

	private View airplaneTimer;

	private ImageView airplaneTimerImage;
	private TextView airplaneTimerText;

	private ImageView airplanePreview;

	private View airplaneOptions;

	private Button hangarDemolish;

	private ImageView flyButton;
	private ImageView sellButton;

	private View airplane;

	private Button buyPlane;

	private Button action;

	private ImageView close;

	/**
	 * Returns the hangar even after the window has closed.
	 */
	public static objects.Hangar getLastHangarWindowViewed()
	{
		return hangar;
	}

	public static void clearLastHangarWindowViewed()
	{
		hangar = null;
	}

	private Hangar()
	{
		super(R.layout.hangar, false);
	}

	public static void checkInstance()
	{
		if(instance == null)
		{
			instance = new Hangar();
			instance.inflate();
		}
	}

	/**
	 * Does nothing if the window is already open or h is null; hangar must be assigned before
	 * update runs because update reads it.
	 */
	public static void open(objects.Hangar h)
	{
		if(!isOpen() && h != null)
		{
			hangar = h;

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

	public static boolean isOpen()
	{
		// Needs both a live instance and the window manager reporting this window visible.
		return (instance != null && WindowManager.isVisible(Hangar.class.getName()));
	}

	// Refreshes the window contents again after half a second while it stays open
	private void reload()
	{
		// Each update ends by calling this, so the refreshes form a chain every 500 ms that stops
		// once hide nulls instance or the window is no longer visible.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if(instance != null && isOpen())
				{
					instance.update();
				}
			}
		}, 500);

	}

	public void getElements()
	{
		view = getView();

		airplane = view.findViewById(R.id.airplane);
		airplaneOptions = view.findViewById(R.id.airplane_options);
		airplaneTitle = view.findViewById(R.id.airplane_title);
		airplaneTimer = view.findViewById(R.id.airplane_timer);

		hangarPreview = (ImageView) view.findViewById(R.id.hangar_preview);

		airplaneTitleImage = (ImageView) view.findViewById(R.id.airplane_title_image);
		airplaneTimerImage = (ImageView) view.findViewById(R.id.airplane_timer_image);
		airplanePreview = (ImageView) view.findViewById(R.id.airplane_preview);

		hangarDemolish = (Button) view.findViewById(R.id.button_destroy);

		flyButton = (ImageView) view.findViewById(R.id.airplane_fly);
		sellButton = (ImageView) view.findViewById(R.id.airplane_sell);

		hangarTitleText = (TextView) view.findViewById(R.id.hangar_title);
		airplaneTitleText = (TextView) view.findViewById(R.id.airplane_title_text);
		airplaneTimerText = (TextView) view.findViewById(R.id.airplane_timer_value);

		buyPlane = (Button) view.findViewById(R.id.button_buy_plane);

		action = (Button) view.findViewById(R.id.button_action);

		close = (ImageView) view.findViewById(R.id.hangar_close);
	}

	public void addListeners()
	{
		close.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Taps act only while this window has focus, so clicks behind a dialog or another
				// window are ignored.
				if(hasFocus())
				{
					hide();
				}
			}
		});

		hangarDemolish.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(hasFocus())
				{
					// A hangar that still holds a plane cannot be demolished; the player gets an
					// error instead of the confirmation.
					if(hangar.getAirplane() != null)
					{
						ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.cant_destroy_hangar));
					}
					else
					{
						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.destroy_building_confirm));

						Dialog.setOkListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								if(WindowManager.hasFocus(Dialog.class.getName()))
								{
									// mayDemolish is checked when the player confirms, not when
									// the dialog opens, so the state at confirmation time decides.
									if(!hangar.mayDemolish())
									{
										ErrorMessage.show(GameActivity.instance.getResources().getString(R.string.object_cant_be_destroyed));
									}
									else
									{
										hangar.startDemolish();
										hide();
										WindowManager.closeAll();
									}
								}
							}
						});

						Dialog.open();
					}
				}
			}
		});

		buyPlane.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(hasFocus())
				{
					BuyAirplane.open();
				}
			}
		});
	}

	public void hide()
	{
		// The guide is closed first because update may have shown a message for this window.
		CiaGuide.close();

		super.hide();

		// Clearing the instance makes the next open build a new window and ends the reload chain.
		instance = null;

		hangarPreviewBitmap = null;
		airplanePreviewBitmap = null;
	}

	public void update()
	{
		if(hangar == null || getView() == null)
		{
			return;
		}

		// Zero means no guide message; each branch below may set a string resource id, and only
		// positive values are shown.
		int message = 0;

		if(hangarPreviewBitmap == null)
		{
			hangarPreviewBitmap = ObjectManager.getPreviewBitmap(hangar.getKey(), hangar.getCurrentUpgradeLevel());
		}

		// Read once per refresh; the listeners created below capture this plane.
		final OwnAirplane plane = hangar.getAirplane();

		hangarTitleText.setText(hangar.getName());

		setDirtyBitmap(hangarPreview, hangarPreviewBitmap);

		if(plane == null)
		{
			message = R.string.hangar_is_empty;

			buyPlane.setVisibility(View.VISIBLE);
			airplane.setVisibility(View.GONE);
		}
		else
		{
			buyPlane.setVisibility(View.GONE);
			airplane.setVisibility(View.VISIBLE);

			if(airplanePreviewBitmap == null)
			{
				airplanePreviewBitmap = plane.getPreviewBitmap();
			}

			setDirtyBitmap(airplanePreview, airplanePreviewBitmap);

			final View.OnClickListener sellAirplaneListener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(WindowManager.hasFocus(Hangar.class.getName()))
					{
						// The sell price is read at tap time, and the same value is shown in the
						// dialog and added to cash on confirmation.
						final int sellPriceCash = plane.getSellPriceCash();

						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.sell_airplane, F.numberFormat(sellPriceCash, false) + " " + GameActivity.instance.getResources().getString(R.string.cash)));

						Dialog.setOkListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								if(WindowManager.hasFocus(Dialog.class.getName()))
								{
									// Cash is added first, then the plane is removed from game
									// state, its hangar, the scene and the data manager, so
									// nothing keeps a reference to it.
									GameState.addCash(sellPriceCash, false);
									GameState.removeAirplane(plane);

									objects.Hangar planeHangar = plane.getHangar();
									if(planeHangar != null)
									{
										planeHangar.removeAirplane();
									}

									plane.clear();
									// Off the scene too, or its updates keep marking the hangar as
									// holding a plane.
									engine.Scene.remove(plane);

									((DataManager) GameActivity.dcm).removeAirplane(plane);

									if(airplanePreviewBitmap != null)
									{
										airplanePreviewBitmap.recycle();
									}

									// Nulling forces update to load a fresh preview if another
									// plane is later placed here.
									airplanePreviewBitmap = null;

									Dialog.close();
									// After the doors close, update redraws the window, now taking
									// the empty-hangar branch.
									if(planeHangar != null) planeHangar.setDoorsClosed();
									update();
								}
							}
						});
						Dialog.open();
					}
				}
			};

			final View.OnClickListener speedUpListener = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(WindowManager.hasFocus(Hangar.class.getName()))
					{
						// Reads the hangar's current plane at tap time rather than the captured
						// one, and the cost comes from that plane; the same listener serves both
						// finishing a repair and finishing a flight.
						final OwnAirplane airplane = hangar.getAirplane();

						final int diamondsCost = airplane.getSpeedupCostDiamonds();

						Dialog.setTitle(GameActivity.instance.getResources().getString(R.string.speedup_dialog_diamonds, diamondsCost));

						Dialog.setOkListener(new View.OnClickListener()
						{
							public void onClick(View v)
							{
								if(WindowManager.hasFocus(Dialog.class.getName()))
								{
									if(airplane != null)
									{
										// Example: a cost of 12 with 5 diamonds opens the bank for
										// the 7 missing; with 12 or more, the plane is sped up and
										// charged.
										if(diamondsCost <= GameState.getAmountDiamonds())
										{
											airplane.speedUp();
											GameState.substractDiamonds(diamondsCost);

											WindowManager.closeAll();

											Game.trackDiamondsEvent("Speedup flight", diamondsCost);
										}
										else
										{
											GoToBank.open(diamondsCost - GameState.getAmountDiamonds());
										}
									}
								}
							}
						});

						Dialog.open();
					}
				}
			};

			// Repair is checked before the broken state, so a plane under repair shows the
			// countdown even if it also reports itself broken.
			if(plane.getRepairTimeSecondsLeft() > 0)
			{
				message = R.string.airplane_is_repairing;

				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);

				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.repairing));
				airplaneTitleImage.setImageResource(R.drawable.repair);

				airplaneTimerText.setText(F.timeFormat(plane.getRepairTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);

				if(plane.getRepairTimeSecondsLeft() > 0)
				{
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_repairing));
					action.setOnClickListener(speedUpListener);
				}
				else
				{
					action.setVisibility(View.GONE);
				}
			}
			else if(plane.isBroken())
			{
				message = R.string.airplane_is_broken;

				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.VISIBLE);

				airplaneTitleText.setText(GameActivity.instance.getResources().getString(R.string.broken));
				airplaneTitleImage.setImageResource(R.drawable.broken);

				// The repair cost is fixed when the window refreshes and captured by the button's
				// listener.
				final int repairCostCash = plane.getRepairCostCash();
				airplaneTimerText.setText(F.numberFormat(repairCostCash, false));
				airplaneTimerImage.setImageResource(R.drawable.cash);

				action.setVisibility(View.VISIBLE);
				action.setText(GameActivity.instance.getResources().getString(R.string.repair_now));
				action.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(WindowManager.hasFocus(Hangar.class.getName()))
						{
							if(repairCostCash > GameState.getAmountCash())
							{
								// Opens the exchange for the shortfall; for example, a cost of 500
								// with 320 cash asks for 180.
								Exchange.show(Exchange.Currency.CASH, repairCostCash - GameState.getAmountCash());
							}
							// A second tap before the refresh rebinds this button finds the repair
							// started and charges nothing.
							else if(plane.getRepairTimeSecondsLeft() == 0)
							{
								plane.startRepairing();

								GameState.substractCash(repairCostCash);
							}
						}
					}
				});
			}
			else if(plane.isInHangar())
			{
				// With no runway built, the player is told one is needed before the plane can fly.
				if(GameState.countFacilities(Runway.class) == 0)
				{
					message = R.string.airplane_ready_runway_needed;
				}
				else
				{
					message = R.string.airplane_ready_to_fly;
				}

				action.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.VISIBLE);
				airplaneTitle.setVisibility(View.GONE);

				flyButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(WindowManager.hasFocus(Hangar.class.getName()))
						{
							// The destination list opened depends on whether the plane carries
							// cargo or passengers.
							if(plane.isCargoPlane())
							{
								DestinationListForCargo.open(plane);
							}
							else
							{
								DestinationListForPassengers.open(plane);
							}
						}
					}
				});
				sellButton.setOnClickListener(sellAirplaneListener);
			}
			else if(plane.getDestination() != null)
			{
				// If none of these three states matches, message stays zero and no guide text is
				// shown.
				if(plane.isOnRunway())
				{
					message = R.string.airplane_on_runway;
				}
				else if(plane.isInAir())
				{
					message = R.string.airplane_waiting_for_arrival;
				}
				else if(plane.isLanding())
				{
					message = R.string.airplane_is_landing;
				}

				airplaneOptions.setVisibility(View.GONE);
				airplaneTimer.setVisibility(View.VISIBLE);

				// Cargo planes hide the title row; passenger planes show the destination name in
				// it.
				if(plane.isCargoPlane())
				{
					airplaneTitleImage.setImageResource(R.drawable.cargo_small);
					airplaneTitle.setVisibility(View.GONE);
				}
				else
				{
					airplaneTitleImage.setImageResource(R.drawable.passengers_small);
					airplaneTitle.setVisibility(View.VISIBLE);
					airplaneTitleText.setText(plane.getDestination().getName());
				}

				airplaneTimerText.setText(F.timeFormat(plane.getArrivalTimeSecondsLeft()));
				airplaneTimerImage.setImageResource(R.drawable.clock);

				// The finish-flight button appears only while the plane is in the air with time
				// left.
				if(plane.getArrivalTimeSecondsLeft() > 0 && plane.isInAir())
				{
					action.setVisibility(View.VISIBLE);
					action.setText(GameActivity.instance.getResources().getString(R.string.finish_flight));
					action.setOnClickListener(speedUpListener);
				}
				else
				{
					action.setVisibility(View.GONE);
				}
			}
			else
			{
				// No other state matched: every plane row is hidden and no message is set.
				airplaneTimer.setVisibility(View.GONE);
				action.setVisibility(View.GONE);
				airplaneOptions.setVisibility(View.GONE);
				airplaneTitle.setVisibility(View.GONE);
			}
		}

		if(message > 0)
		{
			// The guide speaks only while this window has focus, so a dialog on top suppresses it.
			if(WindowManager.hasFocus(Hangar.class.getName()))
			{
				CiaGuide.show(Game.Character.TOM, GameActivity.instance.getResources().getString(message));
			}
		}

		// Queues the next refresh every time, including after the early-return checks pass.
		reload();
	}
}

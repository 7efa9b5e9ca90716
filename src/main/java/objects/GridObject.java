/*
 * Represents a placed building or decoration on the isometric grid and routes player input, state
 * changes, pricing and placement for it. A tap goes through checkClick, which hit-tests the status
 * icon and then the sprite's opaque pixels before calling click, which branches on the current
 * IsometricGame mode (demolish toggle, relocate, or open the Building screen). setState and build
 * swap the status icon and the gray tint as the object moves between building, demolishing and
 * active states, and RewardManager is notified after successful builds, relocations and speed-ups.
 * Speed-up prices are derived from whichever timer matches the current state, in 30-second blocks.
 */
package objects;

import android.graphics.Bitmap;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Viewport;

import game.Game;
import game.GameState;

import gui.Building;
import gui.CiaGuide;

import managers.ObjectManager;
import managers.RewardManager;

public class GridObject extends StaticUnit
{	

	public static final String[] PREMIUM = new String[] {};

	/**
	 * Fixed key lists of object types; AIRPLANE is also read by GuestFlight to build its list of
	 * candidate planes.
	 */
	public static final String[] ACCOMODATION = new String[] { "hotel1",
			"hotel6", "resort1", "megahotel", "hotel_resort_1", "resort2",
			"hotel2", "resort3", "hotel3", "hotel_resort_3",
			"hotel_on_water_1", "hotel_resort_4", "resort4", "airplanehotel",
			"hotel4", "resort5", "hotel_resort_2", "resort_on_water_1",
			"hotel5", "hotel_on_water_2", "resort_on_water_2" };

	public static final String[] ATTRACTION = new String[] { "obstaclepark",
			"bigpark", "waterpark", "cinema", "gocart", "ferriswheel",
			"restaurant", "water_attraction", "rollercoaster", "skatepark",
			"casino", "windtunnel", "rollercoaster_on_water", "crazy_rotor",
			"monster_trucks", "toboggan", "airballoon" };

	public static final String[] AIRPORT = new String[] { "traffictower",
			"terminal", "runway1", "repairfacilitity", "fueldepot", "hangar1",
			"hangar2", "runway2", "cargofacility", "fuelpump", "fuelsilo",
			"hangar3", "runway3", "hangar4", "runway4", "hangar5" };

	public static final String[] AIRPLANE = new String[] { "plane1", "plane2",
			"plane_cargo1", "plane3", "plane4", "plane_cargo2", "plane6",
			"plane7", "plane8" };

	public static final String[] DECORATION = new String[] { "smallpark",
			"fountain", "plant1", "flowers1", "plant2", "flowers2", "palm1",
			"flowers3", "palm2", "flowers4", "palm3", "bush1", "thuja1",
			"bush2", "thuja2", "bush3", "thuja3", "bush4", "tree1", "bush5",
			"tree2", "rocks1", "tree3", "rocks2", "tree4", "rocks3" };

	public static final String[] HOUSE = new String[] { "countryhouse",
			"cozyhouse", "housewithpool", "bungalow", "apartments", "chalet",
			"bigvilla", "duplex", "rowhouse", "villa", "manor", "mansion" };

	public static final String[] LANDMARK = new String[] { "stonehenge",
			"samurai_monument", "acropolis", "pisa", "castle", "sphynx",
			"machu_picchu", "safari", "asian_temple1", "christ", "alcatraz",
			"rice_fields", "dragontower", "eiffeltower", "peace_monument",
			"rushmore", "statueofliberty", "the_white_house", "asian_temple2",
			"asian_temple3" };

	private boolean isTree;

	public GridObject(Integer id, String key, int state)
	{
		super(id, key, state);

		// Any key that starts with "tree" counts as a tree.
		isTree = key.startsWith("tree");

		super.setEnableGlTextureDelete(false);
	}

	public void activateNoRoadIcon()
	{
		icon.setImagePath("images/icon_noroad.png", 8);
	}

	public void activateUpdateIcon()
	{
		icon.setImagePath("images/icon_upgrade.png", 5);
	}

	public boolean build()
	{
		// Reward and icon side effects happen only after the superclass accepts the build; a
		// refused build returns false with nothing changed here.
		if (super.build())
		{
			if (getOldLocation() == null)
			// Only new objects
			{
				// A zero construction time skips the construction icon and gray tint, so the
				// object appears finished right away, though objectBuilt is still reported.
				if (getConstructionTime() > 0)
				{
					icon.setImagePath("images/icon_construction.png");
					makeGray();
				}
				RewardManager.objectBuilt(this);
			} else
			{
				RewardManager.objectRelocated();
			}
			return true;
		} else
		{
			return false;
		}
	}

	public boolean checkClick(int clickX, int clickY)
	{
		// The status icon is tested first, so a tap on an icon that overlaps the sprite counts as
		// a click even on a transparent sprite pixel.
		if (icon != null && icon.isVisible())
		{
			int offsetX = clickX - icon.getX();
			int offsetY = clickY - icon.getY();
			if (offsetX > 0 && offsetX < icon.getWidth() && offsetY > 0
					&& offsetY < icon.getHeight()) return click();
		}

		int offsetX = clickX - getX();
		int offsetY = clickY - getY();
		// The offsets are strict, so a tap exactly on the left or top edge (offset 0) misses both
		// the icon and the sprite.
		if (offsetX > 0 && offsetX < getWidth() && offsetY > 0 && offsetY < getHeight())
		{
			Bitmap alpha = getAlphaBitmap();
			// The alpha bitmap can be smaller than the drawn size, so the offset is also checked
			// against its own width and height before getPixel is called.
			if (alpha != null && !alpha.isRecycled() && offsetX < alpha.getWidth() && offsetY < alpha.getHeight())
			{
				if (alpha.getPixel(offsetX, offsetY) != 0)
				{
					// A non-zero pixel counts as a hit, after which the alpha bitmap is recycled
					// before the click is handled; on a miss it is left as is.
					alpha.recycle();
					return click();
				}
			}
		}
		return false;
	}

	public boolean click()
	{
		// Demolish mode toggles the mark, so a second tap unmarks; an already marked object can be
		// unmarked even when mayDemolish now returns false.
		if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY
				&& getState() == STATE_ACTIVE && this.isVisible()
				&& (mayDemolish() || isMarkedForDemolishing()))
		{
			setMarkForDemolishing(!isMarkedForDemolishing());
			return true;
		} else if (IsometricGame.getMode() == IsometricGame.Mode.RELOCATE && this.isVisible())
		{
			relocate();
			return true;
		} else if (getState() != STATE_DRAGGING && IsometricGame.getMode() == IsometricGame.Mode.DEFAULT)
		{
			final GridObject object = this;
			// Building.open runs on the UI thread because the tap handling may be running on
			// another thread.
			Game.executeOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Building.open(object);
				}
			});

			return true;
		}
		return false;
	}

	public long getConstructionDiamonds()
	{
		// Once the maximum number of facilities is reached, a special diamond price applies
		if (maximumFacilitiesReached())
		{
			return ObjectManager.getDiamondsCostWhenMaximumReached(getKey());
		} else
		{

			return super.getConstructionDiamonds();
		}
	}

	public long getConstructionXP()
	{
		return 0;
	}

	/**
	 * Gets the image file name.
	 * 
	 * @param upgradeLevel
	 *            the upgrade level parameter
	 * @param imageIndex
	 *            the imageIndex parameter
	 * @param frame
	 *            the frame parameter
	 * @param small
	 *            the small parameter
	 * @param gray
	 *            the gray parameter
	 * @return the image file name
	 */
	public String getImageFileName(Integer upgradeLevel, Integer imageIndex,
			Integer frame, boolean small, boolean gray)
	{
		return ObjectManager.getImageFileName(key, upgradeLevel, imageIndex, frame,
				small, gray);
	}

	public long getProfitTime()
	{
		return 0;
	}

	public Alert getProfitTimer()
	{
		return null;
	}

	public long getSpeedUpCostCash()
	{
		long cost = 0;
		long secondsLeft = 0;

		// Only the timer for the current state counts. A missing or finished timer leaves secondsLeft at 0
		// and the cost at 0.
		if (this.getState() == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) secondsLeft = constructionTimer.getTimeLeftSeconds();
		else if (this.getState() == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) secondsLeft = upgradeTimer.getTimeLeftSeconds();
		else if (this.getState() == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) secondsLeft = demolishTimer.getTimeLeftSeconds();

		// Each started 30-second block costs 250 cash; for 61 seconds left the loop runs three
		// times (61, 31, 1), giving 750.
		if (secondsLeft > 0)
		{
			while (secondsLeft > 0)
			{
				cost += 250;
				secondsLeft -= 30;
			}
			return Math.max(250, cost);
		}
		return 0;
	}

	public long getSpeedUpCostDiamonds()
	{
		double cost = 0;
		long secondsLeft = 0;
		if (this.getState() == STATE_BUILDING && constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) secondsLeft = constructionTimer.getTimeLeftSeconds();
		else if (this.getState() == STATE_UPGRADING && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) secondsLeft = upgradeTimer.getTimeLeftSeconds();
		else if (this.getState() == STATE_DEMOLISHING && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) secondsLeft = demolishTimer.getTimeLeftSeconds();
		if (secondsLeft > 0)
		{
			while (secondsLeft > 0)
			{
				// Each started 30-second block adds 0.31 diamonds, rounded up and at least 1; 100
				// seconds gives four blocks, 1.24, so 2 diamonds, and 30 seconds gives 1.
				cost += 0.31;
				secondsLeft -= 30;
			}
			return Math.max(1, (int) Math.ceil(cost));
		}
		return 0;
	}

	public long getSpeedUpCostGold()
	{
		return 0; // Don't speeUp with gold! Use diamonds or cash!
	}

	public String getSummary()
	{
		// The message follows the state, with the construction, upgrade or demolish time left; an
		// active object yields text only when it needs a road and has none, otherwise an empty
		// string.
		if (getState() == STATE_BUILDING)
		{ // Building in constructin
			return GameActivity.instance.getResources().getString(
					R.string.construction_time_left,
					F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if (getState() == STATE_UPGRADING)
		{ // Upgrading
			return GameActivity.instance.getResources().getString(
					R.string.upgrading_to_level,
					getCurrentUpgradeLevel() + 1)
					+ "\n\n"
					+ GameActivity.instance.getResources().getString(
							R.string.upgrade_time_left,
							F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (getState() == STATE_DEMOLISHING)
		{ // Destroying
			return GameActivity.instance.getResources().getString(
					R.string.destroy_time_left,
					F.timeFormat(getDemolishTimeLeftSeconds()));
		} else
		{
			if ((checkForRoad() && !hasRoad())) return GameActivity.instance.getResources()
					.getString(R.string.building_needs_road);
		}
		return "";
	}

	public long getUpgradeXP()
	{
		return 0;
	}

	public boolean iCanAffordToBuildThis()
	{
		// A medal requirement of zero or less is skipped, so only positive requirements above the
		// player's count block the build.
		int amountBronze = GameState.getAmountBronzeMedals();
		int bronzeNeeded = ObjectManager.bronzeMedalsNeededToBuild(key);
		if (bronzeNeeded > 0 && bronzeNeeded > amountBronze) return false;

		int amountSilver = GameState.getAmountSilverMedals();
		int silverNeeded = ObjectManager.silverMedalsNeededToBuild(key);
		if (silverNeeded > 0 && silverNeeded > amountSilver) return false;

		int amountGold = GameState.getAmountGoldMedals();
		int goldNeeded = ObjectManager.goldMedalsNeededToBuild(key);
		if (goldNeeded > 0 && goldNeeded > amountGold) return false;

		// At the facility cap only the special diamond price is compared with the player's
		// diamonds, and the superclass affordability checks are not run.
		if (ObjectManager.maximumFacilitiesReached(key))
		{
			long cost = ObjectManager.getDiamondsCostWhenMaximumReached(key);
			long amountDiamonds = GameActivity.game.getAmountDiamonds();
			if (cost > amountDiamonds)
			{
				return false;
			} else
			{
				return true;
			}
		} else
		{
			return super.iCanAffordToBuildThis();
		}
	}

	public boolean isTree()
	{
		return isTree;
	}

	public boolean mayUpgrade()
	{
		// Objects that disallow upgrades, such as Hangar, never upgrade; otherwise an active
		// object below its maximum level may.
		if (!allowUpgrades()) return false;

		if (getState() == STATE_ACTIVE
				&& getCurrentUpgradeLevel() < getUpgradeMaxLevel())
		{
			return true;
		} else
			return false;
	}

	public boolean relocate()
	{
		if (super.relocate())
		{

			// The guide hint is shown only when the superclass actually began the relocation.
			CiaGuide.show(Game.Character.ALEX, GameActivity.instance.getResources()
					.getString(R.string.guide_building_drag_to_empty_space),
					false);
			return true;
		}
		return false;
	}

	public void setProfitTimer(Alert profitTimer)
	{}

	public void setState(int state)
	{
		super.setState(state);

		// In destroy mode the state changes but the icon and tint stay, so the demolish-mode look
		// is not overwritten.
		if (IsometricGame.getMode() != IsometricGame.Mode.DESTROY)
		{
			if (state == STATE_BUILDING)
			{ // Construction
				icon.setImagePath("images/icon_construction.png");
				makeGray();

			} else if (state == STATE_DEMOLISHING)
			{ // Demolishing
				makeGray();

			} else if (state == STATE_ACTIVE)
			{ // Normal
				icon.setImagePath("images/icon_transparent.png");
				restoreOriginal();

			}
		}
	}

	public boolean speedUp(long amount)
	{
		if (super.speedUp(amount))
		{
			// The reward hook fires only when the superclass speed-up succeeded.
			RewardManager.speedUpExecuted();
			return true;
		} else
		{
			return false;
		}
	}

	public void finalize()
	{
		try
		{
			// Any Throwable from the superclass finalizer is swallowed so it cannot escape
			// finalization.
			super.finalize();
		} catch (Throwable e)
		{}
	}

	public void findSuitableBuildSpot()
	{
		// The object is first centred on the viewport and kept there if that spot is already
		// valid.
		centerOnViewport();

		// Check if it is valid

		if (!isValidLocation())
		{
			Integer objectGridX = getGridX();
			Integer objectGridY = getGridY();
			// Without grid coordinates the search starts from the far corner, shifted in by the
			// object's block size so it fits.
			if (objectGridX == null || objectGridY == null)
			{
				objectGridX = 56 - getBlocksSizeX();
				objectGridY = 64 - getBlocksSizeY();
			}
			// Search ring by ring outwards for the nearest valid spot on the 56 x 64 grid
			int maxDist = Math.max(56, 64) + 1;
			// Distance grows by one per pass, so the first valid tile found lies in the nearest
			// ring around the start; 65 passes reach past the far edges of the grid.
			for (int distance = 1; distance <= maxDist; distance++)
			{
				for (int tileX = Math.max(0, objectGridX - distance); tileX <= Math
						.min(56, objectGridX + distance); tileX++)
				{
					for (int tileY = Math.max(0, objectGridY - distance); tileY <= Math
							.min(64, objectGridY + distance); tileY++)
					{
						// A tile is accepted when it lies on the border of the current ring (its
						// column or row is exactly distance away) and is a valid location; inner
						// tiles were tested in earlier passes.
						if (!((tileX != objectGridX - distance && tileX != objectGridX
								+ distance)
								&& (tileY != objectGridY - distance && tileY != objectGridY
										+ distance)
								|| !isValidLocation(tileX, tileY)))
						{
							setCoordinates(tileX, tileY);
							
							focus(false);
							return;	
						}
					}
				}
			}

		}

	}

	public void focus()
	{
		Viewport viewport = Engine.viewport;
		if (viewport != null)
		{
			viewport.setZoom(Viewport.DEFAULT_ZOOM);
			// The centre is the object's screen position plus half its size, so the whole sprite
			// is framed at default zoom.
			viewport.setCenter(this.getX() + (getWidth() / 2), this.getY()
					+ (getHeight() / 2));
		}
	}

	public Bitmap getAlphaBitmap()
	{
		// Both bitmaps are fetched unscaled for the current upgrade level and flipped by
		// F.mirrorImage when the object is mirrored, so hit tests match what is drawn.
		Bitmap b = ObjectManager.getAlphaBitmapUnscaled(key, getCurrentUpgradeLevel());

		if (isMirrored())
		{
			return F.mirrorImage(b);
		} else
		{
			return b;
		}
	}

	public Bitmap getBitmap()
	{
		Bitmap b = ObjectManager.getBitmapUnscaled(key, getCurrentUpgradeLevel());
		if (isMirrored())
		{
			return F.mirrorImage(b);
		} else
		{
			return b;
		}
	}
}

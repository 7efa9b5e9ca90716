package objects;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;

import common.Alert;
import common.F;
import common.Point;
import common.Timer;

import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import engine.Viewport;

import interfaces.Grid;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ResourceManager;
import managers.SoundManager;

/**
 * Base class for units placed on the isometric grid. It tracks the placement, building, upgrading
 * and demolishing states, their timers and costs, and the unit's saved properties.
 */
public class StaticUnit extends SpriteHolder {
	private HashMap<Integer, String> imageFileNames;

	public static final int STATE_DRAGGING    = 1;
	public static final int STATE_BUILDING    = 2;
	public static final int STATE_ACTIVE      = 3;
	public static final int STATE_UPGRADING   = 4;
	public static final int STATE_DEMOLISHING = 5;
	
	// Upper bound for z-index values; a dragged unit is drawn on top of everything else.
	public static final int MAX_ZINDEX        = 99999999;
	
	protected Integer id;
	protected String key;
	protected int state = STATE_DRAGGING;
	
	protected boolean active = true;
	protected boolean constructionComplete = false;
	protected boolean markedForDemolishing = false;

	protected boolean disableOptionsUntilUnlocked = false;
	
	protected Timer animationTimer;		
	protected int frameCount = 1;
	protected int imageCount = 1;
	protected int imageIndex = 0;
	protected int frameIndex = 0;
	protected int labelZ = 0;
	protected int blocksX = 1;
	protected int blocksY = 1;
	protected int currentUpgradeLevel = 0;

	protected long constructionXP;
	protected long constructionTime;
	protected long constructionDiamonds;
	protected long constructionGold;
	protected long constructionCash;
	
	protected int maxFacilities;
	protected int unlockLevel;
	protected boolean checkForRoad;
	protected Tile.Type tileType;
	protected Alert constructionTimer;
	protected Alert upgradeTimer;
	protected Alert demolishTimer;
	protected Tile oldLocation;
	protected Icon icon;

	protected boolean isRoad;
	protected boolean isRiver;
	
	/**
	 * -1 marks a unit that has no grid position yet; getGridX() and getGridY() then return null.
	 */
	protected int gridX = -1;
	protected int gridY = -1;
	
	// Percentage of the construction time per VIP tier: none, bronze, silver, gold.
	protected int[] vipSubTime =new int[]{100,80,60,50};
	// Whether this unit is built by paying diamonds instead of waiting for its unlock level
	public boolean isUnLockBuild ;
	// Diamond price of an unlock build
	public long    UnLockNum ;
	
	/**
	 * Creates a unit for the given object key, with an icon.
	 * @param key The key of the object whose properties are used.
	 * @param state One of the STATE_X constants.
	 */
	public StaticUnit(Integer id, String key, int state) {
		this(id, key, state, true);
	}
	
	public StaticUnit(Integer id, String key, int state, boolean createIcon) {
		super();
		this.id = id;
		this.key = key;
		this.state = state;
		// Road, walkway and river status is derived from the key prefix. These units skip all
		// object properties and keep 1x1 blocks with zero cost and time.
		this.isRoad  = key.startsWith("road") || key.startsWith("walkway");
		this.isRiver = key.startsWith("river");
		
		this.blocksX               = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "blocksX"), 0) : 1;
		this.blocksY               = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "blocksY"), 0) : 1;
		this.constructionXP        = !isRoad && !isRiver ? F.toLong(GameActivity.game.getObjectProperty(key, "constructionXP"), 0) : 0;
		this.constructionTime=!isRoad && !isRiver ? F.toLong(GameActivity.game.getObjectProperty(key, "constructionTime"), 0) : 0;
		int count=0;
		// VIP states 12 and 2 map to gold, 13 and 3 to silver, 1 to bronze. Any other value keeps
		// index 0, which is full time.
		if(GameActivity.game.getVipState()==12||GameActivity.game.getVipState()==2){// Gold VIP
			count=3;
		}else{
			if(GameActivity.game.getVipState()==13||GameActivity.game.getVipState()==3){// Silver VIP
				count=2;
			}else{
				if(GameActivity.game.getVipState()==1){// Bronze VIP
					count=1;
				}
			}
			
		}
		// Applies the VIP percentage from vipSubTime. At 3600 s, silver (index 2) gives 3600 * 60
		// / 100 = 2160 s. Demolish and upgrade times are later derived from this reduced value.
		constructionTime =(this.constructionTime*vipSubTime[count])/100;
		this.constructionDiamonds  = !isRoad && !isRiver ? F.toLong(GameActivity.game.getObjectProperty(key, "constructionDiamonds"), 0) : 0;
		this.constructionGold      = !isRoad && !isRiver ? F.toLong(GameActivity.game.getObjectProperty(key, "constructionGold"), 0) : 0;
		this.constructionCash      = !isRoad && !isRiver ? F.toLong(GameActivity.game.getObjectProperty(key, "constructionCash"), 0) : 0;
		// Units priced in gold or diamonds get maxFacilities 0, which keeps
		// maximumFacilitiesReached() false for them.
		this.maxFacilities         = !isRoad && !isRiver ? (constructionGold > 0 || constructionDiamonds > 0 ? 0 : F.toInt(GameActivity.game.getObjectProperty(key, "maxFacilities"), 0)) : 0;
		this.unlockLevel           = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "unlockLevel"), 0) :0 ;
		this.checkForRoad          = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "checkForRoad"), 0) == 1 : false;
		this.labelZ                = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "labelZ"), 0) : 0;
		this.imageCount            = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(key, "images"), 1) : 1;
		this.frameCount            = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(this.getKeyWithLevel(0), "frames"), 1) : 1;
		this.tileType              = Tile.Type.LAND;
		
		if (!isRoad && !isRiver) {
			String surface = GameActivity.game.getObjectProperty(key, "surface");
			if (surface != null) {
				if      (surface.equalsIgnoreCase("water")) this.tileType = Tile.Type.WATER;
				else if (surface.equalsIgnoreCase("beach")) this.tileType = Tile.Type.BEACH;
				else if (surface.equalsIgnoreCase("shore")) this.tileType = Tile.Type.SHORE;
				else if (surface.equalsIgnoreCase("city"))  this.tileType = Tile.Type.CITY;
				else if (surface.equalsIgnoreCase("airport")) this.tileType = Tile.Type.AIRPORT;
			}
			
			// Water and shore units never need a road connection.
			if (this.tileType == Tile.Type.WATER || this.tileType == Tile.Type.SHORE) {
				this.checkForRoad = false;
			}
		}
		
		updateImage();
		
		// Without an icon, callers must check for null before the activate*Icon() methods, which
		// dereference it.
		if (createIcon) icon = new Icon(this);
		
		isUnLockBuild =false ;
		UnLockNum =0 ;
	}
	
	/**
	 * Used to calculate the z-index of an object located at position x,y on the grid, and its size measured in tiles at sizeX, sizeY
	 * @param x Horizontal position, targets outmost left corner tile
	 * @param y Vertical position, targets outmost left corner tile
	 * @param sizeX The number of blocks that this object uses horizontally
	 * @param sizeY The number of blocks that this object uses vertically
	 * @return The z-index value for this object, where 0 is the first tile
	 */
	public static int getZindex(int x, int y, int sizeX, int sizeY) {
		// The result is the triangular number of y + x + sizeX, so depth grows along the isometric
		// diagonal. For x=2, y=1, sizeX=2 it is 1+2+3+4+5 = 15.
		int zIndex = 0;
		int cnt = 1;
		
		for (int i = 0; i < y; i++) {
			zIndex += cnt;
			cnt++;
		}

		for (int i = 0; i < x + sizeX; i++) {
			zIndex += cnt;
			cnt++;
		}
		
		return zIndex;
	}
	
	private boolean startDemolish(boolean playSound) {
		if (state != STATE_ACTIVE) return false;
		if (!mayDemolish()) return false;
		
		if (playSound) SoundManager.playSfx("demolish");
		boolean usesTimer = getDemolishTime() > 0;
		
		if (usesTimer) {
			markedForDemolishing = false;
			// The timer is set before setState() so the save it triggers includes the demolish
			// timestamp. Clearing the mark removes the red demolish tint.
			demolishTimer = Alert.setRelativeExpirationSeconds(getDemolishTime());
			setState(STATE_DEMOLISHING);
			if (icon != null) activateDemolishIcon();
		} else {
			demolish();
		}
		return true;
	}
	
	public void activateConstructionIcon() {
		icon.setImagePath("images/icon_construction.png");
	}
	
	public void activateDemolishIcon() {
		icon.setImagePath("images/icon_demolish.png");
	}
	
	public void activateNoRoadIcon() {
		icon.setImagePath("images/icon_noroad.png");
	}
	
	public void activateUpdateIcon() {
		icon.setImagePath("images/icon_upgrade.png");
	}
	
	/**
	 * Defines whether the user is allowed to start upgrades on the unit.
	 * @return True if upgrades are allowed
	 */
	public boolean allowUpgrades() {
		return state == STATE_ACTIVE;
	}
	
	/**
	 * Finalizes the building of a placed object.
	 */
	public boolean build() {
		Grid grid = GameActivity.game.getGrid();
		
		// Relocated units (oldLocation set) or already constructed ones are only placed again,
		// with no cost, XP or timer. An invalid relocation drops through to the validity check and
		// returns false.
		if ((oldLocation != null || constructionComplete) && isValidLocation()) {
			setState(STATE_ACTIVE);

			for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
				for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
					if(grid.getTile(x, y)!=null)
					grid.getTile(x, y).placeObject(this);
				}
			}
			
			setZindex();
			
			return true;
		}
		
		// Validity, lock and affordability are checked before anything is charged.
		if (!isValidLocation()) {
			return false;
		}
		
		if (isLocked()) {
			return false;
		}
		
		if (!iCanAffordToBuildThis()) {
			return false;
		}
		
		// RPG style experience gain when you build
		if (getConstructionXP() > 0) {
			ArrayList<ProfitLabel> list = new ArrayList<ProfitLabel>();
			list.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getConstructionXP(), 1));
			createLabels(list);
			animateProfitLabels();
		}
		
		if(isUnLockBuild)
		{
			     // Unlock builds only cost diamonds
			     GameActivity.game.substractDiamonds(UnLockNum); 
		}
		else
		{
			    GameActivity.game.substractCash(getConstructionCash());
			    GameActivity.game.substractGold(getConstructionGold());
			    GameActivity.game.substractDiamonds(getConstructionDiamonds());
		}
		
		GameActivity.game.addXP(getConstructionXP());
		
		// Make sure the icon initially shows nothing when the unit is built
		icon.setImagePath("images/icon_transparent.png");
		
		// Only the first non-zero currency is tracked, checked in the order gold, cash, diamonds.
		if      (getConstructionGold() > 0) GameActivity.trackGoldEvent(this.getKey(), getConstructionGold());
		else if (getConstructionCash() > 0) GameActivity.trackCashEvent(this.getKey(), getConstructionCash());
		else if (getConstructionDiamonds() > 0) GameActivity.trackDiamondsEvent(this.getKey(), getConstructionDiamonds());
		
		// Occupy every tile covered by the unit
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				grid.getTile(x, y).placeObject(this);
			}
		}
		
		if (getConstructionTime() > 0) {
			SoundManager.playSfx("build");
			// Starting the timer before setState(STATE_BUILDING) lets the save inside setState()
			// include the construction timestamp.
			startConstruction();
			// The timer is checked in the update, so just set the state
			setState(STATE_BUILDING);
			
		} else {
			setState(STATE_ACTIVE);
		}
		
		setZindex();
		saveToDb();
		
		return true;
	}
	
	public void buy() {
		GameActivity.game.addUnit(this);
	}
	
	public void centerOnViewport() {
		Viewport viewport = Engine.viewport;
		if (viewport == null) {
			return; 
		}
		
		// The viewport offset is taken as its absolute value to get the visible centre in map
		// pixels.
		int newX = Math.abs(viewport.getX()) + (viewport.getWidth()  / 2);
		int newY = Math.abs(viewport.getY()) + (viewport.getHeight() / 2);
		setLocation(newX, newY);
		
		// Try to find a valid location near the center
		snapToGrid(newX, newY);
	}
	
	/**
	 * Checks whether the icon or a non-transparent pixel of the unit was hit, and if so handles the click.
	 * @return The result of click() when hit, false otherwise.
	 */
	public boolean checkClick(int x, int y) {
		boolean iconClicked = false;
		boolean spriteClicked = false;
		
		if (icon != null && icon.isVisible()) {
			// Collision for icons
			if (x - icon.getX() - 5 > 0 && x - icon.getX() - 5 < icon.getWidth() + 10 && y - icon.getY() -5 > 0 && y - icon.getY() - 5 < icon.getHeight() + 10)
				iconClicked = true;
		}
		
		if (!iconClicked) {
			// Collision for unit, tested against the alpha of its image
			if (x - getX() > 0 && x - getX() < getWidth() &&  y - getY() > 0 && y - getY() < getHeight()){
				Bitmap alpha = getAlphaBitmap();
				// The alpha image may be smaller than the sprite, so coordinates outside it are
				// never treated as a hit.
				if (alpha != null && !alpha.isRecycled() && x - getX() < alpha.getWidth() && y - getY() < alpha.getHeight()) {
					int pixelColor = alpha.getPixel(x - getX(), y - getY());
					if (pixelColor != Color.TRANSPARENT) {
						spriteClicked = true;
						alpha.recycle();
					}
				}
			}
		}
		
		if (iconClicked || spriteClicked) {
			return click();
		}
		
		return false;
	}
	
	public boolean checkConstruction() {
		if (constructionTimer != null && constructionTimer.getTimeLeftSeconds() <= 0) {
			constructionComplete = true;
			setState(STATE_ACTIVE);
			updateImage();

			performRoadCheck();
		}
		
		// Completion is sticky: once set, each call clears the timer and returns true.
		if (constructionComplete) {
			constructionTimer = null;
		}
		
		return constructionComplete;
	}
	
	public void checkDemolish() {
		if (demolishTimer != null && demolishTimer.getTimeLeftSeconds() <= 0) {
			demolish();
			demolishTimer = null;
		}
	}
	
	public boolean checkForRoad() {
		return checkForRoad;
	}
	
	public void checkLocation() {
		// Recalculate top-left x,y coordinate based on the sprite and bounding box.
		// Also recalculate zindex.
		if (gridX >= 0 && gridY >= 0) {
			Tile atom = GameActivity.game.getGrid().getTile(gridX, gridY);
			if (atom != null) {
				// Tiles are 100 px wide, anchored at the tile's pixel position. A 2x3 unit 200 px
				// tall on a tile at (400,300) lands at x = 400+50-150 = 300 and y = 300-200+125 =
				// 225. blocksX + blocksY is the same mirrored or not.
				setLocation(atom.getX() + 50 - (getBlocksSizeY() * 50), atom.getY() - getHeight() + ((blocksX + blocksY) * 50 / 2));
				setZindex();
			}
		}
	}
	
	public boolean checkUpgrade() {
		if (upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() <= 0) {
			// The level is capped at getUpgradeMaxLevel() by setCurrentUpgradeLevel().
			setCurrentUpgradeLevel(currentUpgradeLevel + 1);
			setState(STATE_ACTIVE);

			if(icon!=null)
				icon.setImagePath("images/icon_transparent.png");
			upgradeTimer = null;
			updateImage();
			saveToDb();
			return true;
		}
		
		return false;
	}
	
	public void clear() {
		if (state == STATE_DRAGGING && IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) {
			IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		}
		this.clearProfitLabels();
		setVisible(false);
		
		if (icon != null) {
			icon.remove();
		}
		setSprite(null);
		
		// A frameCount of 0 stops the looping animation in onSceneUpdate().
		frameCount = 0;
		
	}
	
	/**
	 * Clears the cached image file names as well as the parent cache.
	 */
	@Override
	public void clearCache() {
		super.clearCache();
		
		if (imageFileNames != null) {
			imageFileNames.clear();
		}
	}
	
	/**
	 * When clicked, what to do.
	 * @return true If something is shown to the user (dialog, sidebar)
	 */
	public boolean click() {
		return false;
	}
	
	public boolean clickIsRun() {
		return false;
	}
	
	/**
	 * Remove object completely, object is gone.
	 */
	public void demolish() {
		if (state == STATE_DRAGGING && IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) {
			IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
		}
		// The database entry is removed before the unit leaves the game, then its visuals are
		// cleared.
		removeFromDb();
		GameActivity.game.removeUnit(this);
		clear();
	}
	
	/**
	 * Use this to force options/buttons to be disabled until the unit is unlocked.
	 */
	public boolean disableOptions() {
		if (disableOptionsUntilUnlocked && isLocked()) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean existsInDatabase() {
		if (this.id == null) return false;
		
		return GameActivity.dcm.objectWithIdExists(this.id);
	}
	
	@Override
	public void finalize() {
		try { super.finalize(); } catch (Throwable e) {}
		
		if(imageFileNames!=null)
		imageFileNames.clear();
		imageFileNames = null;
		id = null;
		icon = null;
		key = null;
		constructionTimer = null;
		upgradeTimer = null;
		demolishTimer = null;
		animationTimer = null;
		oldLocation = null;
	}
	
	public void findSuitableBuildSpot() {
		centerOnViewport();
	}
	
	public void focus() {
		focus(true);
	}
	
	public void focus(boolean zoomIn) {
		Viewport viewport = Engine.viewport;
		if (viewport == null) {
			return; 
		}
		
		if (zoomIn) {
			viewport.setZoom(Viewport.MIN_ZOOM);		
		}
		viewport.setCenter(getX() + getWidth() / 2, getY() + getHeight() / 2);
	}
	
	/**
	 * Places the unit as active without any checks or costs.
	 */
	public boolean forceBuild() {
		this.setState(STATE_ACTIVE);
		
		GameActivity.game.addUnit(this);
		
		// Make sure grid atoms are placed
		Grid grid = GameActivity.game.getGrid();
		
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				// Only empty tiles are filled, and no location, lock or cost checks are made.
				if (grid.getTile(x, y).getObject() == null)
					grid.getTile(x, y).placeObject(this);
			}
		}
		
		saveToDb();
		
		return true;
	}
	
	public void forceConstruction() {
		constructionComplete = true;
		setState(STATE_ACTIVE);
		constructionTimer = null;
	}
	
	public void forceDemolish() {
		demolish();
		demolishTimer = null;
	}
	
	public void forceUpgrade() {
		setState(STATE_ACTIVE);
		currentUpgradeLevel++;
		upgradeTimer = null;
		updateImage();
		
		saveToDb();
	}
	
	/**
	 * Retrieve the bitmap for alpha testing.
	 * 
	 * @return Alpha bitmap with alpha values
	 */
	public Bitmap getAlphaBitmap() {
		// Hit testing always uses the first image and frame of the current level, mirrored like
		// the sprite.
		Bitmap alpha = ResourceManager.getAlphaBitmapUnscaled(getImageFileName(currentUpgradeLevel, imageCount > 1 ? 1 : null, frameCount > 1 ? 1 : null));
		return isMirrored() ? F.mirrorImage(alpha) : alpha;
	}
	
	public int getBlocksSizeX() {
		// Mirroring swaps the footprint axes.
		return !isMirrored() ? blocksX : blocksY;
	}
	
	public int getBlocksSizeY() {
		return !isMirrored() ? blocksY : blocksX;
	}
	
	public long getConstructionCash() {
		return maximumFacilitiesReached() ? 0 : constructionCash;
	}
	
	public long getConstructionDiamonds() {
		return constructionDiamonds;
	}
	
	/**
	 * Retrieve the timestamp for the end of the current construction (for saving).
	 * @return Null when there is no current expiration timestamp, or if the returned object is not under construction
	 */
	public Long getConstructionExpirationTimeStamp() {
		return constructionTimer != null && getState() == STATE_BUILDING ? constructionTimer.getExpirationTimeStamp() : null;
	}
	
	public long getConstructionGold() {
		return maximumFacilitiesReached() ? getGoldCostWhenMaximumReached() : constructionGold;
	}
	
	/**
	 * How many seconds does it take to build this object.
	 * @return 0 when it doesn't take any build time, otherwise a positive number
	 */
	public long getConstructionTime() {
		return constructionTime;
	}
	
	public long getConstructionTimeLeftSeconds() {
		if (getConstructionTime() > 0) {
			if (constructionTimer == null) return getConstructionTime();
			
			return constructionTimer.getTimeLeftSeconds();
		}
		
		return 0;
	}
	
	/**
	 * Retrieve the construction timer.
	 * @return Null when there is no current timer
	 */
	public Alert getConstructionTimer() {
		return constructionTimer;
	}
	
	public long getConstructionXP() {
		return  this.constructionXP;
	}
	
	public int getCurrentUpgradeLevel() {
		return currentUpgradeLevel;
	}
	
	/**
	 * Retrieve the timestamp for the end of the current demolish (for saving).
	 * @return Null when there is no current expiration timestamp, or if the returned object is not under demolition
	 */
	public Long getDemolishExpirationTimeStamp() {
		return demolishTimer != null && getState() == STATE_DEMOLISHING ? demolishTimer.getExpirationTimeStamp() : null;
	}
	
	public long getDemolishTime() {
		// Demolish is instant in the tutorial up to level 3 and for VIP states 2 and above
		// (including 12 and 13).
		if (!GameActivity.game.isTutorialFinished() && GameActivity.game.getUserLevel() <= 3) return 0; // Instant demolish
		if (GameActivity.game.getVipState() >= 2) return 0;
		// A 3600 s construction time gives 900 s for bronze VIP and 1800 s otherwise.
		if (GameActivity.game.getVipState() == 1) {
			return (int) Math.ceil(getConstructionTime() / 4);
		}
		return (int) Math.ceil(getConstructionTime() / 2);
	}
	
	public long getDemolishTimeLeftSeconds() {
		if (getDemolishTime() > 0) {
			if (demolishTimer == null) return getDemolishTime();
			
			return demolishTimer.getTimeLeftSeconds();
		}
		
		return 0;
	}
	
	/**
	 * Retrieve the timer that causes the demolish to take time.
	 * @return Null when there is no current demolish timer
	 */
	public Alert getDemolishTimer() {
		return demolishTimer;
	}
	
	public long getGoldCostWhenMaximumReached() {
		// Unlock level 5 gives 4*5+35 = 55 gold. Levels 0 and 1 both give 39.
		return 4 * Math.max(1, unlockLevel) + 35;
	}
	
	/**
	 * Get the grid position along the x-axis for the top left block. Return null when no coordinates are set.
	 * @return Some Integer or None
	 */
	public Integer getGridX() {
		return gridX >= 0 ? gridX : null;
	}
	
	/**
	 * Get the grid position along the y-axis for the top left block. Return null when no coordinates are set.
	 * @return Some Integer or None
	 */
	public Integer getGridY() {
		return gridY >= 0 ? gridY : null;
	}
	
	public Icon getIcon() {
		return icon;
	}
	
	@Override
	public int getIconLocationY(int height) {
		// y 100, icon height 40 and labelZ 2 give 100 - 20 + 100 = 180.
		return getY() - (height / 2) + (getLabelZ() * 50);
	}
	
	public Integer getId() {
		return this.id;
	}
	
	public String getImageFileName(Integer currentUpgradeLevel, Integer imageIndex, Integer frameIndex) {
		return getImageFileName(currentUpgradeLevel, imageIndex, frameIndex, false, false);
	}

	public String getImageFileName(Integer currentUpgradeLevel, Integer imageIndex, Integer frameIndex, boolean small) {
		return getImageFileName(currentUpgradeLevel, imageIndex, frameIndex, small, false);
	}
	
	
	/**
	 * Build the image file name relative to key and parameters.
	 * 
	 * @param currentUpgradeLevel Null when you don't want to use the upgrade level
	 * @param imageIndex Null or 0 when you don't want to use the imageIndex
	 * @param frameIndex Null when you don't want to use the frame
	 * @param small True when the small image is required (image and frame index are then ignored)
	 * @param gray True when the gray variant is required
	 * @return File location, e.g. images//key_lvl1_i2_f3.png or images/small/key_lvl1.png
	 */
	public String getImageFileName(Integer currentUpgradeLevel, Integer imageIndex, Integer frameIndex, boolean small, boolean gray) {
		// "/" for normal images yields "images//key...", while small images go to "images/small/".
		// An image index of 0 is omitted just like null.
		String folder = small ? "small/" : "/"; 
		if (small) {
			imageIndex = null;
			frameIndex = null;
		}
		
		return F.toString(
				"images/",
				folder,
				key, 
				currentUpgradeLevel == null ? "" : F.toString(
						"_lvl", 
						String.valueOf(currentUpgradeLevel)
				),
				imageIndex == null || imageIndex == 0 ? "" : F.toString(
						"_i", 
						String.valueOf(imageIndex)
				),
				frameIndex == null ? "" : F.toString(
						"_f", 
						String.valueOf(frameIndex)
				),
				gray ? "_gray" : "",
				".png"
		);
	}
	
	public String getKey() {
		return key;
	}
	
	public String getKeyWithCurrentLevel() {
		return getKeyWithLevel(getCurrentUpgradeLevel());
	}
	
	public String getKeyWithLevel(int level) {
		return key + (level == 0 ? "" : F.toString("_lvl", String.valueOf(level)));
	}
	
	public String getKeyWithNextLevel() {
		return getKeyWithLevel(getCurrentUpgradeLevel() + 1);
	}
	
	public int getLabelZ() {
		return labelZ;
	}
	
	public int getMaxFacilities() {
		return maxFacilities;
	}
	
	public String getName() {
		return GameActivity.game.getObjectProperty(key, "name");
	}
	
	/**
	 * Create a simple map with all properties that are required to be saved to a database, for example:
	 * 
	 * id = "1"
	 * state = "2"
	 * gridX = "23"
	 * constructionTimeStamp = "20808523515215"
	 * 
	 * @return
	 */
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> properties = new HashMap<String, String>();
		
		properties.put("state", String.valueOf(getState()));
		properties.put("currentLevel", String.valueOf(currentUpgradeLevel));
		properties.put("mirrored", isMirrored() ? "1" : "0");
		
		if (getId() != null) {
			// Values are stored as strings. Timestamps are only present while the matching timer
			// runs in its state.
			properties.put("id", "" + getId());
		}
		
		if (getKey() != null) {
			properties.put("key", getKey());
		}
		
		if (getConstructionExpirationTimeStamp() != null) {
			properties.put("constructionTimeStamp", "" + getConstructionExpirationTimeStamp());
		}
		
		if (getUpgradeExpirationTimeStamp() != null) {
			properties.put("upgradeTimeStamp", "" + getUpgradeExpirationTimeStamp());
		}
		
		if (getDemolishExpirationTimeStamp() != null) {
			properties.put("demolishTimeStamp", "" + getDemolishExpirationTimeStamp());
		}
		
		if (getGridX() != null) {
			properties.put("gridX", "" + getGridX());
		}
		
		if (getGridY() != null) {
			properties.put("gridY", "" + getGridY());
		}
		
		return properties;
	}
	
	public Tile getOldLocation() {
		return oldLocation;
	}
	
	public long getSpeedUpCostCash() {
		long percentRequired = 100;
		
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			// The extra second matches getSpeedUpSeconds(). With 1799 of 3600 s left this gives
			// 1800 * 100 / 3600 = 50 percent.
			percentRequired = (constructionTimer.getTimeLeftSeconds() + 1) * 100 / getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			percentRequired = (upgradeTimer.getTimeLeftSeconds() + 1) * 100 / getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			percentRequired = (demolishTimer.getTimeLeftSeconds() + 1) * 100 / getDemolishTime();
		}
		
		// Remaining percentage, rounded to steps of 10 and capped at 100
		long percentToSpeedUp = Math.min(100, ( (int) Math.ceil(percentRequired / 10) * 10));
		
		long baseCash = 0;
		long baseGold = 0;
		
		if (state == STATE_BUILDING && constructionTimer != null) {
			if (constructionTimer.getTimeLeftSeconds() <= 0) return 0;
			
			baseCash = constructionCash;
			baseGold = constructionGold;
		} else if (state == STATE_UPGRADING && upgradeTimer != null) {
			if (upgradeTimer.getTimeLeftSeconds() <= 0) return 0;
			
			baseCash = getUpgradeCostCash();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null) {
			if (demolishTimer.getTimeLeftSeconds() <= 0) return 0;
			
			baseCash = constructionCash;
			baseGold = constructionGold;
		}
		
		// Units without a cash price are valued by their gold price
		return baseCash == 0 ? Math.max(1, baseGold) * 15000 * percentToSpeedUp / 100 : Math.max(1500, baseCash * percentToSpeedUp / 100);
	}
	
	public long getSpeedUpCostGold() {
		long percentRequired = 100;
		
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			percentRequired = (constructionTimer.getTimeLeftSeconds() + 1) * 100 / getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			percentRequired = (upgradeTimer.getTimeLeftSeconds() + 1) * 100 / getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			percentRequired = (demolishTimer.getTimeLeftSeconds() + 1) * 100 / getDemolishTime();
		}
		
		// Remaining percentage, rounded to steps of 10 and capped at 100
		long percentToSpeedUp = Math.min(100, ( (int) Math.ceil(percentRequired / 10) * 10));
		
		// Minimum gold price derived from the cash price
		long goldCost = Math.max(1, getSpeedUpCostCash() / 200000);
		
		long buildSeconds = 0;
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			buildSeconds = getConstructionTime();
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			buildSeconds = getUpgradeTime();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			buildSeconds = getDemolishTime();
		}
		
		// No running timer means nothing to speed up, so gold cost is 0.
		if (buildSeconds <= 0) return 0;
		
		// Whole hours, at least 1, times 1.65 and rounded up. A 7200 s build at 50 percent gives
		// ceil(3.3) = 4, then 4 * 50 / 100 = 2, and the result is never below goldCost.
		return Math.max(goldCost, (int) Math.ceil(1.00 * Math.max(1, buildSeconds / 60 / 60) * 1.65) * percentToSpeedUp / 100);
	}
	
	public long getSpeedUpProfitXP() {
		long xpToReceive = 0;
		
		// 1/3 of the construction XP for building, 1/2 of the upgrade XP for upgrading
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			xpToReceive = getConstructionXP() / 3;
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			xpToReceive = getUpgradeXP() / 2;
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			xpToReceive = 0;
		}
		
		return Math.max(0, xpToReceive);
	}
	
	public long getSpeedUpSeconds() {
		long seconds = 0;
		
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			// The extra second pushes the timer past zero, so the following check in speedUp()
			// completes it.
			seconds = constructionTimer.getTimeLeftSeconds() + 1;
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			seconds = upgradeTimer.getTimeLeftSeconds() + 1;
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			seconds = demolishTimer.getTimeLeftSeconds() + 1;
		}
		
		return seconds;
	}
	
	public int getState() {
		return state;
	}
	
	/**
	 * Short description text about what this unit is used for or its benefits.
	 * @return
	 */
	public String getSummary() {
		return "";
	}
	
	public Tile.Type getTileType() {
		return tileType;
	}

	public int getUnlockLevel() {						
		return unlockLevel;
	}
	
	public long getUpgradeCostCash() {
		// Cash prices of 0 or 1 fall back to gold * 1500. Levels 0 to 3 cost 25, 50, 75 and 100
		// percent, and higher levels cost 125. Cash 4000 at level 1 costs 2000.
		long basePrice = constructionCash <= 1 ? constructionGold * 1500: constructionCash;
		return getCurrentUpgradeLevel() == 0 ? Math.round(25 * basePrice / 100) :
				getCurrentUpgradeLevel() == 1 ? Math.round(50 * basePrice / 100) :
				getCurrentUpgradeLevel() == 2 ? Math.round(75 * basePrice / 100) :
				getCurrentUpgradeLevel() == 3 ? Math.round(100 * basePrice / 100) :
					Math.round(125 * basePrice / 100);
	}

	public long getUpgradeCostDiamonds() {
		return 0;
	}

	public long getUpgradeCostGold() {
		return 0;
	}
	
	public Long getUpgradeExpirationTimeStamp() {
		return upgradeTimer != null && getState() == STATE_UPGRADING ? upgradeTimer.getExpirationTimeStamp() : null;
	}

	/**
	 * Retrieve the maximum upgrade level.
	 * @return Always at least 1
	 */
	public int getUpgradeMaxLevel() {
		return 6; // 0 + 6 upgrades (0th level is non-upgraded)
	}
	
	public long getUpgradeTime() {
		// Short upgrade time while in the tutorial at low levels
		if (!GameActivity.game.isTutorialFinished() && GameActivity.game.getUserLevel() <= 3) return 5;
		
		// With a 600 s construction time, level 0 takes 450 s, level 3 takes 930 s and level 4 or
		// above takes 1200 s. Levels 0 to 3 never go below 300 s, higher ones never below 30 s.
		return getCurrentUpgradeLevel() == 0 ? Math.max(300, Math.round(getConstructionTime() * 75 / 100)) :
				getCurrentUpgradeLevel() == 1 ? Math.max(300, Math.round(getConstructionTime() * 95 / 100)) :
				getCurrentUpgradeLevel() == 2 ?  Math.max(300, Math.round(getConstructionTime() * 125 / 100)) :
				getCurrentUpgradeLevel() == 3 ? Math.max(300, Math.round(getConstructionTime() * 155 / 100)) :
					Math.max(30, Math.round(getConstructionTime() * 200 / 100));
	}
	
	public long getUpgradeTimeLeftSeconds() {
		if (getUpgradeTime() > 0) {
			if (upgradeTimer == null) return getUpgradeTime();
			return upgradeTimer.getTimeLeftSeconds();
		}
		
		return 0;
	}
	
	/**
	 * Retrieve the timer that controls the upgrade process.
	 * @return Null when there is no upgrade timer
	 */
	public Alert getUpgradeTimer() {
		return upgradeTimer;
	}
	
	public long getUpgradeXP() {
		// Construction XP 50 gives 8 XP per upgrade.
		return Math.max(0, Math.round(getConstructionXP() / 6));
	}
	
	private boolean hasRoad = true;
	
	/**
	 * Whether a road, walkway or river touches one of the sides of this unit.
	 * The neighbours are only rescanned after performRoadCheck() and once loading is completed; otherwise the last result is returned.
	 * @return True or False
	 */
	public boolean hasRoad() {
		// Units that do not need a road always count as connected.
		if (!checkForRoad()) return (hasRoad = true);
		
		// The neighbours are scanned once per performRoadCheck() request and only after loading;
		// other calls return the last result.
		if (!performRoadCheck || !GameActivity.isLoadingCompleted()) return hasRoad;
		
		performRoadCheck = false;
		
		Grid grid = GameActivity.game.getGrid();
		
		int sizeX = getBlocksSizeX();
		int sizeY = getBlocksSizeY();
		
		// The scan covers a one-tile ring around the footprint, so a 2x2 unit at (5,5) checks 4..7
		// on both axes.
		for (int tileX = gridX - 1; tileX <= gridX + sizeX; tileX++) {
			for (int tileY = gridY - 1; tileY <= gridY + sizeY; tileY++) {
				// Skip diagonal tiles, not reachable by roads
				if    ((tileX == gridX - 1 && tileY == gridY - 1)
					|| (tileX == gridX - 1 && tileY == gridY + sizeY)
					|| (tileX == gridX + sizeX && tileY == gridY - 1)
					|| (tileX == gridX + sizeX && tileY == gridY + sizeY)
				) {
					continue;
				}
				
				Tile tile = grid.getTile(tileX, tileY);
				
				if (tile != null) {
					// Objects held by tiles are cast to StaticUnit.
					StaticUnit unit = (StaticUnit) tile.getObject();
					
					if (unit != null && (unit instanceof Road || unit instanceof Walkway || unit instanceof River)) {
						return hasRoad = true;
					}
				}
			}
		}
		return hasRoad = false;
	}
	
	public boolean iCanAffordToBuildThis() {
		// Unlock builds check only diamonds against UnLockNum. Zero or negative costs always pass.
		return isUnLockBuild ?
			 UnLockNum <= GameActivity.game.getAmountDiamonds():
			(getConstructionDiamonds() <= 0 || getConstructionDiamonds() <= GameActivity.game.getAmountDiamonds()) &&
			(getConstructionCash() <= 0 || getConstructionCash() <= GameActivity.game.getAmountCash()) &&
			(getConstructionGold() <= 0 || getConstructionGold() <= GameActivity.game.getAmountGold());
	}
	
	/**
	 * Has this unit been constructed (does it have a timer that has finished).
	 * @return True when the initial construction has been completed
	 */
	public boolean isConstructionCompleted() {
		return constructionComplete;
	}
	
	public boolean isLocked() {
		// Unlock builds are never locked
		return !isUnLockBuild && unlockLevel > GameActivity.game.getUserLevel() ;
	}
	
	public boolean isMarkedForDemolishing() {
		return markedForDemolishing;
	}
	
	public boolean isRiver() {
		return isRiver;
	}
	
	public boolean isRoad() {
		return isRoad;
	}
	
	public void isUnLockBuild(boolean b ,long num)
	{
		isUnLockBuild = b;
		UnLockNum = num ;
		
	}
	
	/**
	 * Check if the object is placed on valid blocks.
	 * @return True when the grid blocks have not yet been filled.
	 */
	public boolean isValidLocation() {
		return isValidLocation(gridX, gridY);
	}
	
	public boolean isValidLocation(int x, int y) {
		Grid grid = GameActivity.game.getGrid();

		// The anchor tile must exist before any footprint tile is looked up.
		if (grid.getTile(x, y) == null) return false;
		
		int validTiles = 0;
		int forbiddenTiles = 0;
		
		for (int iX = x; iX < getBlocksSizeX() + x; iX++) {
			for (int iY = y; iY < getBlocksSizeY() + y; iY++) {
				// Safety check
				if (!grid.isWithinBounds(iX, iY, this.mayBuildOnLockedExpansion())) return false;
				// A tile that is out of bounds, occupied or unavailable rejects the whole
				// placement.
				if (grid.isOccupied(iX, iY) || grid.isUnavailable(iX, iY)) return false;
				
				if (grid.getTile(iX, iY).getType() == tileType) {
					validTiles++;
				} else if (tileType == Tile.Type.LAND && (grid.getTile(iX, iY).getType() == Tile.Type.CITY || grid.getTile(iX, iY).getType() == Tile.Type.AIRPORT)) {
					// Land units may also stand on city and airport tiles
					validTiles++;
				}
				
				if (grid.getTile(iX, iY).getType() == Tile.Type.BEACH || grid.getTile(iX, iY).getType() == Tile.Type.LAND) {
					forbiddenTiles++;
				}
			}
		}
		
		if (tileType == Tile.Type.SHORE) {
			// Shore units need enough shore tiles and no beach or land tiles
			return (validTiles >= Math.max(2, Math.max(getBlocksSizeX(), getBlocksSizeY()) - 2) && forbiddenTiles == 0);
		}
		
		// All other surfaces require every footprint tile to match (or to be city or airport for
		// land units).
		return validTiles == getBlocksSizeX() * getBlocksSizeY();
	}
	
	@Override
	public boolean isVisible() {
		// Only roads and rivers are shown in the surfaces view
		if (!isRoad && !isRiver && IsometricGame.viewType == IsometricGame.ViewType.SURFACES) {
			return false;
		}
		return super.isVisible();
	}
	
	@Override
	public void makeGray() {
		super.makeGray();
	}
	
	@Override
	public void makeGreen() {
		// Valid placements are shown semi-transparent rather than tinted.
		super.makeSemiTransparent();
	}

	@Override
	public void makeRed() {
		super.makeRed();
	}
	
	/**
	 * Applies only to cash-priced units with a non-zero limit. Once the count reaches the limit,
	 * cash cost drops to 0 and gold cost comes from getGoldCostWhenMaximumReached().
	 */
	public boolean maximumFacilitiesReached() {
		return constructionDiamonds <= 0
			&& constructionGold     <= 0
			&& maxFacilities != 0
			&& GameActivity.game.countFacilities(key) >= maxFacilities;
	}
	
	public boolean mayBuildOnLockedExpansion() {
		return false;	
	}
	
	public boolean mayDemolish() {
		return true;
	}
	
	public boolean mayRelocate() {
		return true;
	}
	
	public boolean mayShowUpgradeLabel() {
		return  !isRoad() && getState() == STATE_ACTIVE &&
				(allowUpgrades() || getCurrentUpgradeLevel() > 0);
	}
	
	/**
	 * Decide if this unit can be upgraded further at this time. By default allow upgrading if the amountCash available is higher than the price.
	 * @return true If upgrading is allowed
	 */
	public boolean mayUpgrade() {
		// Cash must be strictly greater than the upgrade price, and the level must be below the
		// maximum of 6.
		return allowUpgrades() && state == STATE_ACTIVE && currentUpgradeLevel < getUpgradeMaxLevel() &&
			getUpgradeCostCash() < GameActivity.game.getAmountCash();
	}
	
	/**
	 * Releases the sprites of the icon and the unit when the unit is removed from the scene.
	 */
	@Override
	public void onRemoveFromScene() {
		if (icon != null) icon.setSprite(null);
		setSprite(null);
		super.onRemoveFromScene();
	}
	
	@Override
	public void onSceneUpdate() {
		// Show looping animation
		if (state == STATE_ACTIVE && !this.isMarkedForDemolishing()) {
			if (state == STATE_DRAGGING) {
				setFrame(0);
			} else if (frameCount > 1) {
				if (animationTimer == null) animationTimer = new Timer();
				
				int millis = 250;
				if (key.equals("fountain")) millis = 200;
				
				// Frame = elapsed ms / 250 (200 for the fountain) modulo frameCount. 1100 ms with
				// 4 frames gives 4 % 4 = 0.
				setFrame((int) ((animationTimer.getProgressMillis() / millis) % frameCount));
			}
		}		
	}
	
	
	protected boolean performRoadCheck = true;
	
	public void performRoadCheck() {
		performRoadCheck = true;
		
		// The scan is queued as a game task, so hasRoad() keeps its old value until the task runs.
		GameActivity.game.addTask(new Runnable() { @Override public void run() { hasRoad(); } });
	}
	
	/**
	 * Returns the unit to the location it had before relocating.
	 */
	public void putBack() {
		if (oldLocation == null || GameActivity.game == null) {
			return;
		}
		
		Grid grid = GameActivity.game.getGrid();
		
		snapToTile(oldLocation);
		
		// snapToTile() restored gridX and gridY from oldLocation, so these are the tiles the unit
		// left.
		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if (grid.getTile(x, y) != null) grid.getTile(x, y).placeObject(this);
			}
		}
		
		oldLocation.placeObject(this);

		setState(STATE_ACTIVE);
	}
	
	/**
	 * Lifts the unit from its tiles and starts dragging it to a new location.
	 */
	public boolean relocate() {
		if (state != STATE_ACTIVE) {
			return false;
		}
		
		Grid grid = GameActivity.game.getGrid();
		// The anchor tile is kept before the tiles are freed so putBack() can restore it.
		oldLocation = grid.getTile(gridX, gridY);

		for (int x = gridX; x < gridX + getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + getBlocksSizeY(); y++) {
				if (grid.getTile(x, y) != null) grid.getTile(x, y).removeObject();
			}
		}
		
		this.setState(STATE_DRAGGING);
		// Drawn above everything while it is being dragged.
		this.setZindex(MAX_ZINDEX);
		
		GameActivity.hud.hideActionIcons();
		GameActivity.hud.showConfirmIcons(true);
		
		return true;
	}
	
	public void removeFromDb() {
		GameActivity.dcm.removeObject(this);
		
		if (!isRoad && !isRiver) {
			GameActivity.game.islandChanged();
		}
	}
	
	public void saveToDb() {
		// An id of 0 is treated like a missing id and gets a new one.
		if (this.id == null || this.id == 0) {
			this.id = GameActivity.dcm.getNewIdForNewObject();
		}
		
		GameActivity.dcm.saveObject(this, getObjectProperties());
	}
	
	/**
	 * Used to install a timestamp that is used to proceed with the construction, from saved data.
	 * @param timeStamp When not null, sets the constructionTimer
	 */
	public void setConstructionTimeStamp(Long timeStamp) {
		if (timeStamp != null) {
			constructionTimer = new Alert(timeStamp);
		}
	}
	
	public void setConstructionTimer(Alert timer) {
		constructionTimer = timer;
	}
	
	public void setCoordinates(int x, int y) {
		Grid grid = GameActivity.game.getGrid();
		snapToTile(grid.getTile(x, y));
	}
	
	public void setCurrentUpgradeLevel(int upgradeLevel) {
		int previousLevel = currentUpgradeLevel;
		currentUpgradeLevel = Math.min(upgradeLevel, getUpgradeMaxLevel());

		if (currentUpgradeLevel != previousLevel) {
			// Frame count is re-read for the new level's key, because each level may have its own
			// animation.
			frameCount = !isRoad && !isRiver ? F.toInt(GameActivity.game.getObjectProperty(getKeyWithLevel(this.currentUpgradeLevel), "frames"), 1) : 1;
		}
		
		clearCache();
		updateImage();
	}

	/**
	 * Used to install a timestamp that is used to proceed with the demolish, from saved data.
	 * @param timeStamp When not null, sets the demolishTimer
	 */
	public void setDemolishTimeStamp(Long timeStamp) {
		if (timeStamp != null) {
			demolishTimer = new Alert(timeStamp);
		}
	}
		
	public void setDemolishTimer(Alert demolishTimer) {
		this.demolishTimer = demolishTimer;
	}
	
	@Override
	public void setFrame(int frame) {
		if (this.frameIndex == frame) return;
		
		this.frameIndex = frame;
		updateImage();
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public void setImageIndex(int imageIndex) {
		if (this.imageIndex == imageIndex) return;
		
		this.imageIndex = imageIndex;
		clearCache();
		updateImage();
	}

	/**
	 * Mark this unit for destruction.
	 * @param demolish If true, unit is marked in red.
	 */
	public void setMarkForDemolishing(boolean demolish) {
		markedForDemolishing = demolish;
		
		if (demolish) {
			makeRed();
		} else {
			restoreOriginal();
		}
	}
	
	/**
	 * Replaces the current sprite for an object and runs checkLocation(). A null sprite releases it.
	 * @param sprite The new sprite.
	 */
	@Override
	public void setSprite(Sprite sprite) {
		if (sprite != null) {
			// Hide while swapping so the location is set before showing again
			boolean isVisible = isVisible();
			super.setVisible(false);
			
			super.setSprite(sprite);
			
			// Set XY and ZIndex based on grid
			checkLocation();
			
			super.setVisible(isVisible && sprite != null);
		} else {
			super.setSprite(null);
		}
	}
	
	/**
	 * 1 is being dragged, when icons should be disabled, but the object is used as a location indicator for other objects.
	 * 2 is building.
	 * 3 is active.
	 * 4 is upgrading.
	 * 5 is demolishing.
	 * @param state One of the STATE_X static integers.
	 */
	public void setState(int state) {
		boolean stateChanged = state != this.state;
		this.state = state;
		
		if (state == STATE_DRAGGING) {
			GameActivity.game.setTileTypeOfDraggedBuilding(tileType);
			IsometricGame.setMode(IsometricGame.Mode.DRAGGING);

			if (icon != null) icon.setImagePath("images/icon_transparent.png");
			
			// Entering the dragging state always shows green first. Red only appears when the
			// state was already DRAGGING and the location is invalid.
			if (!stateChanged && !isValidLocation()) {
				makeRed();
			} else {
				makeGreen();
			}
		} else {
			if (IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) {
				IsometricGame.setMode(IsometricGame.Mode.DEFAULT);
			}
			
			restoreOriginal();
		}
		
		try {
			// Re-snapping repositions the sprite and refreshes the red or green tint for the
			// current grid position.
			if (getGridX() != null && getGridY() != null) snapToTile(GameActivity.game.getGrid().getTile(getGridX(), getGridY()));
		} catch (Exception e) {
			F.debug(e);
		}
		
		// Saving happens only on an actual state change, and the road check runs only when the
		// unit becomes active.
		if (stateChanged) {
			saveToDb();
		}
		
		if (stateChanged && state == STATE_ACTIVE) {
			performRoadCheck();
		}
	}
	
	/**
	 * Used to install a timestamp that is used to proceed with the upgrading, from saved data.
	 * @param timeStamp When not null, sets the upgradeTimer
	 */
	public void setUpgradeTimeStamp(Long timeStamp) {
		if (timeStamp != null) {
			upgradeTimer = new Alert(timeStamp);
		}
	}
	
	public void setUpgradeTimer(Alert timer) {
		upgradeTimer = timer;
	}
	
	/**
	 * Recalculate the z-index for a unit that is relocated onto another grid tile.
	 */
	public void setZindex() {
		// When not dragging this needs grid coordinates, since getGridX() returns null for an
		// unplaced unit.
		setZindex(getState() == STATE_DRAGGING ? MAX_ZINDEX : getZindex(getGridX().intValue(), getGridY().intValue(), getBlocksSizeX(), getBlocksSizeY()));
	}
	
	@Override
	public void setZindex(int zIndex) {
		super.setZindex(Math.min(zIndex, MAX_ZINDEX));
	}
	
	/**
	 * Find out what grid tile the x,y pixel coordinates represent, and snap unit to those grid tile coordinates for map location storage.
	 * @param x The pixel x offset
	 * @param y The pixel y offset
	 */
	public void snapToGrid(int x, int y) {
		Grid grid = GameActivity.game.getGrid();
		Tile atom = grid.inside(new Point(x, y));
		
		if (atom != null) {
			snapToTile(atom);
		}
	}
	
	/**
	 * Snap to a grid atom, so the top left corner of the unit is always on a certain grid tile.
	 * @param tile The top left grid tile
	 */
	public void snapToTile(Tile tile) {
		if (tile == null) return;
		
		try {
			Point coordinates = tile.getCoordinates();
			gridX = coordinates.x;
			// Grid coordinates are stored before the fit check, so a unit that does not fit keeps
			// the new coordinates but is not moved or recoloured.
			gridY = coordinates.y;
			
			// Only continue when the unit fits on the grid at this position
			if (gridX + getBlocksSizeX() > GameActivity.game.getGrid().getTileCountX() || gridY + getBlocksSizeY() > GameActivity.game.getGrid().getTileCountY()) {
				return;
			}

			// Make sure to recalculate the Z index as well, so the object will appear in the correct order
			// The unit knows whether it can be placed here or not and should set itself to red or green accordingly.
			checkLocation();

			// Roads and rivers are not tinted red or green here.
			if (state == STATE_DRAGGING && !isRoad && !isRiver) {
				if (isValidLocation()) {
					makeGreen();
				} else {
					makeRed();
				}
			}
		} catch (Exception e) {
			F.debug(e);
		}
	}
	
	public boolean speedUp(long seconds) {
		boolean hasSpedUp = true;
		
		if (state == STATE_BUILDING && constructionTimer != null && constructionTimer.getTimeLeftSeconds() > 0) {
			constructionTimer.speedUpSeconds(seconds);
			
			// The application must proceed with actual completion
			checkConstruction();			
			saveToDb();
		} else if (state == STATE_UPGRADING && upgradeTimer != null && upgradeTimer.getTimeLeftSeconds() > 0) {
			upgradeTimer.speedUpSeconds(seconds);
			
			checkUpgrade();
			saveToDb();
		} else if (state == STATE_DEMOLISHING && demolishTimer != null && demolishTimer.getTimeLeftSeconds() > 0) {
			// The application must proceed with actual completion
			demolishTimer.speedUpSeconds(seconds);
			// No save here, because completing a demolish removes the unit from the database.
			checkDemolish();
		} else {
			hasSpedUp = false;
		}
		
		return hasSpedUp;
	}
	
	public void startConstruction() {
		if (!constructionComplete) {
			constructionTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
			
			activateConstructionIcon();
		}
	}
	
	/**
	 * Begin the destruction process.
	 * @return true If the demolish was performed (demolish does not allow for example)
	 */
	public boolean startDemolish() {
		return startDemolish(true);
	}
	
	public boolean startDemolishQuiet() {
		return startDemolish(false);
	}
	
	public boolean startUpgrade() {
		if (state != STATE_ACTIVE) {
			return false;
		}
		
		// The timer must exist before setState(), because setState() saves and the upgrade
		// timestamp is only written while a timer is set and the state is UPGRADING.
		upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
		setState(STATE_UPGRADING);
		
		if (getUpgradeXP() > 0) {
			ArrayList<ProfitLabel> list = new ArrayList<ProfitLabel>();
			list.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getUpgradeXP(), 1));
			createLabels(list);
			animateProfitLabels();
		}
		// Cost is taken at the current level, before checkUpgrade() raises it.
		GameActivity.game.substractCash(getUpgradeCostCash());
		GameActivity.game.addXP(getUpgradeXP());
		
		if (icon != null) activateUpdateIcon();
		
		SoundManager.playSfx("upgrade");
		
		return true;
	}
	
	@Override
	public String toString() {
		return getKey() + " (id=" + getId() + ") " + super.toString();
	}
	
	public void update() {
		update(false);
	}
	
	public void update(boolean force) {
		// Nothing advances before loading completes unless forced. Active units are frozen in the
		// upgrades view.
		if (!GameActivity.isLoadingCompleted() && !force) return;
		
		if (IsometricGame.getViewType() == IsometricGame.ViewType.UPGRADES && state == STATE_ACTIVE) {
			return;
		}
		
		if (state == STATE_BUILDING && !constructionComplete && getConstructionTime() > 0) {
			if (icon != null) activateConstructionIcon();
			
			// A building unit loaded without a timestamp restarts with the full construction time.
			if (constructionTimer == null) constructionTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
			checkConstruction();
		} else if (state == STATE_UPGRADING) {
			if (icon != null) activateUpdateIcon();
			
			if (upgradeTimer == null) {
				upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
			}
			checkUpgrade();
		} else if (state == STATE_DEMOLISHING) {
			if (icon != null) activateDemolishIcon();
			
			if (demolishTimer == null) {
				demolishTimer = Alert.setRelativeExpirationSeconds(getDemolishTime());
			}
			checkDemolish();			
		} else if (state != STATE_DRAGGING && checkForRoad() && !isRoad && !isRiver) {
			if (icon != null) {
				if (!hasRoad())  {
					activateNoRoadIcon();
				} else if (hasRoad() && icon.getImagePath() != null && icon.getImagePath().equalsIgnoreCase("images/icon_noroad.png")) {
					icon.setImagePath("images/icon_transparent.png");
				}
			}
		}
	}
	
	/**
	 * Use this if you are making changes to the key, the default frames, images etc.
	 */
	@SuppressLint("UseSparseArrays")
	protected void updateImage() {
		// Support for cached bitmap images
		if (imageFileNames == null) {
			imageFileNames = new HashMap<Integer, String>();
		}
		
		// Cache key combining upgrade level, image index and frame index
		int cacheKey = currentUpgradeLevel * 10000 + (imageCount > 1 ? imageIndex + 1 : 0) * 100 + (frameCount > 1 ? frameIndex + 1 : 0);
		
		if (!imageFileNames.containsKey(cacheKey)) {
			imageFileNames.put(cacheKey, getImageFileName(currentUpgradeLevel, imageCount > 1 ? imageIndex + 1 : null, frameCount > 1 ? frameIndex + 1 : null));
		}
		
		setSprite(Image.fromCache(imageFileNames.get(cacheKey)));
		
		// Make sure the sprite is in its correct location
		checkLocation();
	}
	
	public long warpSeconds(long seconds) {
		long secondsLeftBeforeWarp = 0;
		
		// Demolish timers add nothing, so a demolish warp is not saved.
		if (state == STATE_BUILDING) {
			if (constructionTimer != null) {
				secondsLeftBeforeWarp += constructionTimer.getTimeLeftSeconds();
				constructionTimer.speedUpSeconds(seconds);
			}
		} else if (state == STATE_UPGRADING) {
			if (upgradeTimer != null) {
				secondsLeftBeforeWarp += upgradeTimer.getTimeLeftSeconds();
				upgradeTimer.speedUpSeconds(seconds);
			}
		} else if (state == STATE_DEMOLISHING) {
			if (demolishTimer != null) {
				demolishTimer.speedUpSeconds(seconds);
			}
		}
		
		if (secondsLeftBeforeWarp > 0) {
			saveToDb();
		}
		
		return secondsLeftBeforeWarp;
	}
	
}

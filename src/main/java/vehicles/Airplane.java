/*
 * Models one airplane as a sprite that moves through a cycle of states (hangar, runway outbound,
 * loading, taking off, in air, landing, runway inbound), reading its capacities, footprint, frame
 * count and sounds from the object definition for its key. Two shadow sprites and a status icon
 * follow the plane: the overridden setLocation, setVisible and setZindex pass each change on to
 * them. A runway is only kept when Runway.getFree returns one whose getAirplane() is this plane.
 * Each frame, onSceneUpdate runs checkState, drops the runway or movement that the state rules
 * out, picks the icon, advances the animation and sets shadows, visibility and the landing sound.
 */
package vehicles;

import android.graphics.Bitmap;

import common.Alert;
import common.F;
import common.Point;
import common.Timer;

import definitions.ObjectDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.Viewport;

import game.GameState;
import game.Sfx;

import java.util.ConcurrentModificationException;
import java.util.HashMap;

import managers.ObjectManager;
import managers.SoundManager;

import objects.Destination;
import objects.DestinationForPassengers;
import objects.GridObject;
import objects.Icon;
import objects.MoveModifier;
import objects.Runway;
import objects.SpriteHolder;

public class Airplane extends SpriteHolder
{
    public static final String KEY = "plane";

    /**
     * isInHangar groups BROKEN, REPAIRING and IN_HANGAR; isOnRunway groups ON_RUNWAY_OUT,
     * ON_RUNWAY_IN and LOADING; the rest are checked one by one.
     */
    public enum State
    {
        IN_HANGAR, BROKEN, REPAIRING, ON_RUNWAY_OUT, LOADING, TAKING_OFF, IN_AIR, LANDING, ON_RUNWAY_IN
    }

    /**
     * Starting in IN_HANGAR keeps a new plane hidden by onSceneUpdate until it is put on a runway.
     */
    protected State state = State.IN_HANGAR;

    /**
     * Created lazily by onSceneUpdate the first time a visible plane has more than one frame; its
     * elapsed time picks the frame.
     */
    private Timer animationTimer;
    /**
     * frameIndex and imageIndex are zero-based; updateImage adds 1 to each when it builds the file
     * name.
     */
    protected int frameIndex = 0;
    protected int imageIndex = 0;
    protected int frameCount = 1;

    /**
     * Footprint in grid blocks, 1 when the definition lacks it; used for the runway offsets and
     * the icon offset.
     */
    private int blocksX = 1;
    private int blocksY = 1;

    protected Destination destination;

    /**
     * Set by startLoading to expire loadingTimeMillis after the call.
     */
    protected Alert loadingTimer;
    protected Alert arrivalTimer;

    private String key;
    private String name;
    private int minimumRunwayLevel;
    private int extraFuel;
    protected int passengersCapacity;
    protected int cargoCapacity;
    private int loadingTimeMillis;

    protected SpriteHolder shadowNorth;
    protected SpriteHolder shadowSouth;

    protected Icon icon;

    /**
     * A cargo property that is missing or unreadable goes through F.toInt with fallback 0, so only
     * a positive cargo capacity marks a cargo plane.
     */
    public static boolean isCargoPlane(String airplaneKey)
    {
        int capacity = F.toInt(ObjectDefinition.getProperty(airplaneKey, "cargo"), 0);

        return capacity > 0;
    }

    public HashMap<String, String> getSqlProps()
    {
        return new HashMap<String, String>();
    }

    public static void loadFromDb(HashMap<String, String> props)
    {
    }

    public void saveToDb()
    {
    }

    public void removeFromDb()
    {

    }

    public boolean click()
    {
        return false;
    }

    /**
     * Only planes on a runway can be hit; if the airplane list changes during the loop, the click
     * counts as a miss instead of throwing.
     */
    public static boolean checkClicked(int x, int y)
    {
        try
        {
            for(Airplane p : GameState.getAirplanes())
            {
                if (p.isOnRunway())
                {
                    if (p.isClicked(x, y))
                    {
                        return true;
                    }
                }
            }
        }
        catch(ConcurrentModificationException cme)
        {
            return false;
        }

        return false;
    }

    /**
     * Clicks count only in the default view type and mode, and hit either the plane's own bounds
     * or its icon while that icon is visible.
     */
    public boolean isClicked(int x, int y)
    {
        if (IsometricGame.getViewType() != IsometricGame.ViewType.DEFAULT || IsometricGame.getMode() != IsometricGame.Mode.DEFAULT)
        {
            return false;
        }

        if(this.getNonScaledBounds().contains(x, y))
        {
            return true;
        }

        if(icon != null && icon.isVisible() && icon.getNonScaledBounds().contains(x, y))
        {
            return true;
        }

        return false;
    }

    public void focus()
    {
        focus(true);
    }

    /**
     * Nothing happens without a viewport; otherwise it optionally zooms to MIN_ZOOM and centers on
     * the middle of the plane's bounds.
     */
    public void focus(boolean zoomIn)
    {
        Viewport viewport = Engine.viewport;

        if(viewport != null)
        {
            if(zoomIn)
            {
                viewport.setZoom(Viewport.MIN_ZOOM);
            }

            viewport.setCenter(this.getX() + this.getWidth()/2, this.getY() + this.getHeight()/2);
        }
    }

    /**
     * Setting frameCount to 0 stops the animation step in onSceneUpdate, which only runs for more
     * than one frame.
     */
    public void clear()
    {
        clearProfitLabels();
        setVisible(false);

        if(icon != null)
        {
            icon.remove();
        }

        setSprite(null);
        frameCount = 0;
    }

    /**
     * The shadows must exist before updateImage and setZindex run, because the overridden
     * setZindex calls setZpriority on them without a null check.
     */
    public Airplane(String key)
    {
        this.key = key;
        this.name = ObjectDefinition.getProperty(key, "name");
        this.minimumRunwayLevel = F.toInt(ObjectDefinition.getProperty(key, "minRunwayType"), 0);
        this.extraFuel = F.toInt(ObjectDefinition.getProperty(key, "fuel"), 0);
        this.passengersCapacity = F.toInt(ObjectDefinition.getProperty(key, "passengers"), 0);
        this.cargoCapacity = F.toInt(ObjectDefinition.getProperty(key, "cargo"), 0);
        this.loadingTimeMillis = F.toInt(ObjectDefinition.getProperty(key, "loadingTime"), 0);
        this.frameCount = F.toInt(ObjectDefinition.getProperty(key, "frames"), 1);
        this.blocksX = F.toInt(ObjectDefinition.getProperty(key, "blocksX"), 1);
        this.blocksY = F.toInt(ObjectDefinition.getProperty(key, "blocksY"), 1);

        shadowNorth = new SpriteHolder();
        shadowNorth.setSprite(Image.fromCache("images/airplanes/" + key + "_shadow_north.png"));
        shadowNorth.setVisible(false);

        shadowSouth = new SpriteHolder();
        shadowSouth.setSprite(Image.fromCache("images/airplanes/" + key + "_shadow_south.png"));
        shadowSouth.setVisible(false);

        // Priority 2 for the plane and 1 for the shadows; setZindex reapplies the same values on
        // every call.
        this.setZpriority(2);
        shadowNorth.setZpriority(1);
        shadowSouth.setZpriority(1);

        updateImage();

        setZindex();

        this.setPaintWhenOutsideViewport(true);
        shadowNorth.setPaintWhenOutsideViewport(true);
        shadowSouth.setPaintWhenOutsideViewport(true);

        super.setEnableGlTextureDelete(false);
        shadowNorth.setEnableGlTextureDelete(false);
        shadowSouth.setEnableGlTextureDelete(false);

        icon = new Icon(this);

        // Field initializers run before this body, so keys not listed keep takeoff1, landing1 and
        // 5173 ms; the duration must match the chosen landing sound for the timing in
        // onSceneUpdate.
        if(key.equals("plane1"))
        {
            takeoffSound = "takeoff1";
            landingSound = "landing1";
            landingSoundDurationMillis = 5173;
        }
        else if(key.equals("plane2"))
        {
            takeoffSound = "takeoff2";
            landingSound = "landing2";
            landingSoundDurationMillis = 5173;
        }
        else if(key.equals("plane3") || key.equals("plane_cargo1"))
        {
            takeoffSound = "takeoff2";
            landingSound = "landing2";
            landingSoundDurationMillis = 5173;
        }
        else if(key.equals("plane4"))
        {
            takeoffSound = "takeoff3";
            landingSound = "landing2";
            landingSoundDurationMillis = 6256;
        }
        else if(key.equals("plane5") || key.equals("plane_cargo2"))
        {
            takeoffSound = "takeoff3";
            landingSound = "landing2";
            landingSoundDurationMillis = 6256;
        }
        else if(key.equals("plane6"))
        {
            takeoffSound = "takeoff4";
            landingSound = "landing3";
            landingSoundDurationMillis = 8227;
        }
        else if(key.equals("plane7"))
        {
            takeoffSound = "takeoff4";
            landingSound = "landing3";
            landingSoundDurationMillis = 8227;
        }
        else if(key.equals("plane8"))
        {
            takeoffSound = "takeoff4";
            landingSound = "landing3";
            landingSoundDurationMillis = 8227;
        }
    }

    /**
     * Reloading only on a change avoids a cache lookup every frame while the same frame is shown.
     */
    @Override
    public void setFrame(int frameIndex)
    {
        if(this.frameIndex != frameIndex)
        {
            this.frameIndex = frameIndex;

            updateImage();
        }
    }

    /**
     * 0 = landing
     * 1 = takeoff
     */
    protected void setImageIndex(int index)
    {
        if(this.imageIndex != index)
        {
            this.imageIndex = index;

            updateImage();
        }
    }

    /**
     * For key plane2, imageIndex 1, frameIndex 0 and frameCount 3 the path is
     * images/airplanes/plane2_i2_f1.png; with frameCount 1 it is plane2_i2.png.
     */
    protected void updateImage()
    {
        String path = "images/airplanes/" + key + "_i" + (imageIndex+1) + (frameCount > 1 ? "_f" + (frameIndex+1) : "") +  ".png";

        setSprite(Image.fromCache(path));
    }

    public boolean setDestination(Destination destination)
    {
        return false;
    }

    public Destination getDestination()
    {
        return destination;
    }

    /**
     * A stored destination does not count while the plane is in the hangar, broken or repairing.
     */
    public boolean hasDestination()
    {
        return destination != null && !isInHangar();
    }

    /**
     * Returns true without moving the plane if it already has a runway while on one; otherwise it
     * is placed at the runway start in ON_RUNWAY_OUT, or false is returned when no runway has this
     * plane as its airplane.
     */
    public boolean setOnRunway()
    {
        if(isOnRunway() && runway != null)
        {
            return true;
        }

        runway = Runway.getFree(this);

        //check:
        if(runway != null && runway.getAirplane() != this)
        {
            runway = null;
        }

        if(runway == null)
        {
            return false;
        }

        state = State.ON_RUNWAY_OUT;

        F.debug(" -> putting plane on runway with id: " + runway.getId());

        setZindex();

        setLocation(getLocationOnRunwayStart(runway));

        // The icon stays transparent until the next onSceneUpdate picks the attention icon for
        // ON_RUNWAY_OUT.
        icon.setImagePath("images/icon_transparent.png");

        setVisible(true);

        //shaduw severne:
        shadowNorth.setVisible(true);
        // setVisible(true) just above shows both shadows through the override, so the south one
        // has to be hidden again.
        shadowSouth.setVisible(false);

        return true;
    }

    /**
     * Only an outbound plane on the runway can start loading; the sound effect plays only for
     * OwnAirplane.
     */
    public void startLoading()
    {
        if(state == State.ON_RUNWAY_OUT)
        {
            state = State.LOADING;

            // LOADING counts as on a runway, but with no runway setOnRunway goes ahead and
            // searches; if that finds none, no loading timer is set.
            if (runway == null)
            {
                setOnRunway();
            }

            if(runway != null)
            {
                // setOnRunway has put the state back to ON_RUNWAY_OUT.
                state = State.LOADING;
                loadingTimer = Alert.setRelativeExpirationMillis(loadingTimeMillis);

                if(this instanceof OwnAirplane)
                {
                    Sfx.collect();
                }
            }
        }
    }

    /**
     * Only a plane in the air can land; it keeps a runway it already has, asks for a free one
     * otherwise, and keeps either only if the runway names this plane.
     */
    public boolean startLanding()
    {
        if(isInAir())
        {
            if(runway == null)
            {
                runway = Runway.getFree(this);
            }

            //check:
            if(runway != null && runway.getAirplane() != this)
            {
                runway = null;
            }

            if(runway != null)
            {
                state = State.LANDING;

                Point runwayStart = getLocationOnRunwayStart(runway);
                Point runwayEnd = getLocationOnRunwayEnd(runway);

                // approach diagonally from the right edge of the background, the shadow at half the slope
                Point approach = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y - (GameActivity.getBackgroundTotalWidth() - runwayEnd.x));
                Point shadowApproach = new Point(GameActivity.getBackgroundTotalWidth(), runwayEnd.y - (GameActivity.getBackgroundTotalWidth() - runwayEnd.x) / 2);

                setImageIndex(0);
                setLocation(runwayStart);
                setZindex();

                setMoveModifier(new MoveModifier(approach.x, approach.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - approach.x) * 10,
                        new MoveModifier(runwayEnd.x, runwayEnd.y, runwayStart.x, runwayStart.y, Math.abs(runwayStart.x - runwayEnd.x) * 10)));

                // The shadow's first leg uses the plane's x distance, and both approaches share
                // the same x, so plane and shadow arrive at the runway end together.
                shadowSouth.setMoveModifier(new MoveModifier(shadowApproach.x, shadowApproach.y, runwayEnd.x, runwayEnd.y, Math.abs(runwayEnd.x - approach.x) * 10,
                        new MoveModifier(runwayEnd.x, runwayEnd.y, runwayStart.x, runwayStart.y, Math.abs(runwayStart.x - runwayEnd.x) * 10)));

                moveModifier.start();

                return true;
            }
        }

        return false;
    }

    private String takeoffSound = "takeoff1";

    private String landingSound = "landing1";

    /**
     * The sound name is resolved to a raw resource id on each call.
     */
    public int getTakeOffSoundResourceId()
    {
        return GameActivity.getRawResourceID(takeoffSound);
    }

    public int getLandingSoundResourceId()
    {
        return GameActivity.getRawResourceID(landingSound);
    }

    private float landingSoundDurationMillis = 5173; //landing1
    /**
     * Makes the landing sound play once per landing; reset whenever the state is neither LANDING
     * nor ON_RUNWAY_IN.
     */
    private boolean landingSoundIsPlaying = false;

    public void takeOff()
    {

    }

    /**
     * checkState runs first so that the runway, movement, icon and visibility rules below act on
     * the state for this frame.
     */
    @Override
    public void onSceneUpdate()
    {
        super.onSceneUpdate();

        checkState();

        if(state == State.BROKEN || state == State.IN_AIR || state == State.IN_HANGAR || state == State.REPAIRING || state == State.TAKING_OFF)
        {
            runway = null;
        }

        if(runway != null)
        {
            setZindex();
        }

        // ON_RUNWAY_OUT, TAKING_OFF and LANDING keep their movement; every other state cancels it.
        if(state == State.BROKEN || state == State.IN_AIR || state == State.IN_HANGAR || state == State.LOADING || state == State.ON_RUNWAY_IN || state == State.REPAIRING)
        {
            setMoveModifier(null);
        }

        //indikatory:

        if(state == State.IN_AIR)
        {
            runway = null;
            icon.setImagePath("images/icon_transparent.png");
        }
        else if(state == State.LOADING)
        {
            icon.setImagePath("images/icon_loading.png");
        }
        else if(state == State.ON_RUNWAY_IN)
        {
            // An inbound guest plane shows the XP icon; every other inbound plane shows the cash
            // icon.
            icon.setImagePath(this instanceof GuestAirplane ? "images/icon_xp.png" : "images/icon_cash.png");
        }
        else if(state == State.ON_RUNWAY_OUT)
        {
            icon.setImagePath("images/icon_attention.png");
        }
        else
        {
            icon.setImagePath("images/icon_transparent.png");
        }

        if(isVisible())
        {
            if(frameCount > 1)
            {
                if(this.animationTimer == null)
                {
                    animationTimer = new Timer();
                }

                // Frames change every 100 ms and wrap around: after 1350 ms with 4 frames, 13 % 4
                // selects frame 1.
                setFrame((int)(animationTimer.getProgressMillis()/100 % frameCount));
            }
        }

        if(state == State.LANDING || state == State.ON_RUNWAY_IN)
        {
            setImageIndex(0);

            shadowNorth.setVisible(false);
            shadowSouth.setVisible(true);

            if(!landingSoundIsPlaying && moveModifier != null)
            {
                // Starting a sound of landingSoundDurationMillis when that much movement time is
                // left lets it end about when the plane stops; e.g. 5173 ms left on the chained
                // move.
                if(moveModifier.getTotalTimeLeftMillis() <= landingSoundDurationMillis)
                {
                    landingSoundIsPlaying = true;
                    SoundManager.playSfx(getLandingSoundResourceId());
                }
            }
        }
        else
        {
            landingSoundIsPlaying = false;

            setImageIndex(1);

            // In any view but SURFACES the block below overrides these shadow settings.
            shadowNorth.setVisible(this.isVisible());
            shadowSouth.setVisible(false);
        }

        // In the SURFACES view the plane is hidden, and the setVisible override hides both shadows
        // with it.
        if(IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES)
        {
            setVisible(false);
        }
        else
        {
            if(state == State.IN_AIR || isInHangar())
            {
                setVisible(false);
            }
            else
            {
                setVisible(true);
            }

            // Shadows are set after setVisible because setVisible(true) would otherwise leave both
            // of them shown.
            shadowSouth.setVisible(state == State.LANDING || state == State.ON_RUNWAY_IN);

            shadowNorth.setVisible(state == State.ON_RUNWAY_OUT || state == State.LOADING || state == State.TAKING_OFF);
        }

    }

    /**
     * The null checks cover calls made before the constructor has assigned the shadows.
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if(this.shadowNorth != null)
        {
            shadowNorth.setVisible(visible);
        }

        if(this.shadowSouth != null)
        {
            shadowSouth.setVisible(visible);
        }
    }

    /**
     * IN_HANGAR, BROKEN and REPAIRING all map to "?".
     */
    public String getStateName()
    {
        return (state == State.LOADING ? "LOADING" : (state == State.TAKING_OFF ? "TAKING_OFF" : (state == State.IN_AIR ? "IN_AIR" : (state == State.LANDING ? "LANDING" : (state == State.ON_RUNWAY_IN ? "ON_RUNWAY_IN" : (state == State.ON_RUNWAY_OUT ? "ON_RUNWAY_OUT" : "?"))))));
    }

    public boolean isOnRunway()
    {
        return state == State.ON_RUNWAY_OUT || state == State.ON_RUNWAY_IN || state == State.LOADING;
    }

    public boolean isInHangar()
    {
        return state == State.BROKEN || state == State.REPAIRING || state == State.IN_HANGAR;
    }

    public boolean isInAir()
    {
        return state == State.IN_AIR;
    }

    public boolean isRepairing()
    {
        return state == State.REPAIRING;
    }

    public boolean isBroken()
    {
        return state == State.BROKEN;
    }

    /**
     * True only for ON_RUNWAY_OUT, not for TAKING_OFF.
     */
    public boolean isTakeOff()
    {
        return state == State.ON_RUNWAY_OUT;
    }

    public boolean isLanding()
    {
        return state == State.LANDING;
    }

    /**
     * onSceneUpdate also clears it in BROKEN, REPAIRING and TAKING_OFF.
     */
    protected Runway runway; //plane je v hangar/vzduchu -> runway = null

    public int getExtraFuelNeedsPerFlight()
    {
        return extraFuel;
    }

    public int getCargoCapacity()
    {
        return cargoCapacity;
    }

    public int getPassengersCapacity()
    {
        return passengersCapacity;
    }

    public int getMinimumRunwayLevel()
    {
        return minimumRunwayLevel;
    }


    public Runway getRunway()
    {
        return runway;
    }

    public String getName()
    {
        return name;
    }

    public String getKey()
    {
        return key;
    }

    public boolean isCargoPlane()
    {
        return isCargoPlane(key);
    }

    /**
     * The same index goes to the plane and both shadows, and the priorities keep the plane drawn
     * over its shadows at that index.
     */
    @Override
    public void setZindex(int index)
    {
        this.setZpriority(2);
        shadowNorth.setZpriority(1);
        shadowSouth.setZpriority(1);

        super.setZindex(index, false);

        if(this.shadowNorth != null)
        {
            shadowNorth.setZindex(index, false);
        }

        if(this.shadowSouth != null)
        {
            shadowSouth.setZindex(index, false);
        }
    }

    /**
     * Uses the runway's far corner cell: a runway at grid (10, 4) with 3 × 1 blocks gives the
     * z-index of cell (12, 4). Without a runway MAX_ZINDEX is used; an exception is only logged
     * and leaves the old index.
     */
    public void setZindex()
    {
        try
        {
            if (runway != null)
            {
                int zIndex = GridObject.getZindex(runway.getGridX() + runway.getBlocksSizeX() - 1, runway.getGridY() + runway.getBlocksSizeY() - 1, 1, 1);  //velikost 1x1

                setZindex(zIndex);
            }
            else
            {
                setZindex(GridObject.MAX_ZINDEX);
            }
        }
        catch(Exception e)
        {
            F.debug(e);
        }
    }

    /**
     * Position of the plane at the start of the runway, shifted by the size difference
     * between the runway and the plane.
     *
     * @param runway - null = the plane is put on a free runway first and null is returned
     */
    public Point getLocationOnRunwayStart(Runway runway)
    {
        // Only the side effect of setOnRunway happens here; the parameter stays null, so null is
        // returned.
        if(runway == null)
        {
            setOnRunway();
        }

        // Integer arithmetic: a 4-block runway and a 2-block plane give x + 50 and y − 25, the
        // plane's bottom aligned with the runway's bottom.
        return runway == null ? null : new Point(
                runway.getX() + (((runway.getBlocksSizeX() - this.blocksX) * 100) / 4),
                runway.getY() + runway.getHeight() - getHeight() + ((runway.getBlocksSizeX() - this.blocksX) * 50 / 4 * -1));
    }

    /**
     * Position of the plane at the far end of the runway.
     */
    public Point getLocationOnRunwayEnd(Runway runway)
    {
        if(runway == null)
        {
            setOnRunway();
        }

        // Each extra runway row in Y adds half a block further along: blocksSizeY 3 adds 100 to x
        // and subtracts 50 from y.
        return runway == null ? null : new Point(
                runway.getX() + (((runway.getBlocksSizeX() - this.blocksX) * 100) / 4) + (((runway.getBlocksSizeY() - 1) * 100) / 2),
                runway.getY() + runway.getHeight() - getHeight() + ((runway.getBlocksSizeX() - this.blocksX) * 50 / 4 * -1) - (((runway.getBlocksSizeY() - 1) * 50) / 2));
    }

    /**
     * p must not be null; the runway location methods return null when there is no runway, and p.x
     * would then throw NullPointerException.
     */
    public void setLocation(Point p)
    {
        setLocation(p.x, p.y);
    }

    @Override
    public void setLocation(int x, int y)
    {
        super.setLocation(x, y);

        if(shadowNorth != null)
        {
            shadowNorth.setLocation(x, y);
        }

        if(shadowSouth != null)
        {
            shadowSouth.setLocation(x, y);
        }

        if(this.icon != null)
        {
            // bigger planes get the icon moved down towards their center
            int offsetY = blocksX + blocksY <= 2 ? 0 : (this.getHeight() - blocksX * blocksY / 2 * 50) / 2;

            icon.setLocation(x + (this.getWidth() - icon.getWidth()) / 2, offsetY + y - icon.getHeight());
        }

    }

    /**
     * The size comes from the digits in the key: "plane4" gives 4, then "plane3", and the first
     * destination in list order that plane3 cannot serve is returned. "plane1", or a key without
     * digits, gives 0 or less and returns null; "plane_cargo2" compares against "plane1".
     */
    public DestinationForPassengers getFirstDestinationForPlanesWithThisSizeOrBigger()
    {
        //ziskej size z klice lietadla
        int size = F.toInt(getKey().replaceAll("[^0-9]", ""), 0);
        size -= 1;

        if(size > 0)
        {
            String smallerPlaneKey = "plane" + size;

            for (String destinationKey : DestinationForPassengers.getListOfNames())
            {
                DestinationForPassengers destination = new DestinationForPassengers(destinationKey);

                // the first destination a one size smaller plane can't serve
                if (!destination.airplaneIsBigEnough(smallerPlaneKey))
                {
                    return destination;
                }
            }
        }

        return null;
    }

    public String getSummary()
    {
        return "";
    }

    public void checkState()
    {

    }

    @Override
    public int getIconLocationY(int height)
    {
        // e.g. y 100, height 90 and icon height 40 give 100 + 30 - 20 - 10 = 100.
        return getY() + getHeight()/3 - height/2 - 10;
    }

    @Override
    public float getIconScale()
    {
        return 0.8f;
    }

    public Bitmap getPreviewBitmap()
    {
        return ObjectManager.getPreviewBitmap(this.key);
    }

    /**
     * Only the icon's sprite is cleared here; the plane and shadow sprites are left as they are.
     */
    @Override
    public void onRemoveFromScene()
    {
        if(icon != null)
        {
            icon.setSprite(null);
        }
    }
}

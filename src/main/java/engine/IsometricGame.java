/*
 * Turns touches on the isometric scene into camera panning, pinch zoom, dragging a held object
 * across grid tiles, and placing road, walkway or river tracks. All gesture state lives in static
 * fields shared across calls. A down event records the start position and tile, each move compares
 * against them and updates them, and an up event resets everything and sets cancelDragging. Tracks
 * placed in BUILD_TRACK mode pile up in a list until buildTracks keeps or demolishes them. Mode,
 * view type and track type are global static settings read by the touch handler.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.F;
import common.Point;

import java.util.ArrayList;

import managers.WindowManager;

import objects.River;
import objects.Road;
import objects.StaticUnit;
import objects.Track;
import objects.Walkway;

public abstract class IsometricGame
  extends GameActivity
{
  /**
   * Global interaction mode. BUILD_TRACK makes a touch-down place a track instead of only picking
   * up the dragged object.
   */
  public static Mode mode = Mode.DEFAULT;
  public static ViewType viewType = ViewType.DEFAULT;
  /**
   * Set on every finger lift and cleared on every down, so move events that arrive after a lift
   * are swallowed until a new gesture starts.
   */
  private static boolean cancelDragging = false;
  private static Point currentEventPosition = null;
  private static Tile currentTouchedTile = null;
  private static StaticUnit dragging = null;
  private static float lastFingerDistance = 0.0F;
  /**
   * Raw pixel length of the current single-finger path, summed over moves; panning starts only
   * once it passes 20.
   */
  private static double lastDraggingDistance = 0.0D;
  private static Point mouse = null;
  private static Point previousEventPosition = null;
  private static Tile previousTouchedTile = null;
  /**
   * Only null, "road", "walkway" or "river", because setTrackType rejects anything else. This is
   * why the builder in onSceneTouchEvent always gets a track.
   */
  private static String trackType = null;
  /**
   * Tracks placed since the last buildTracks call; the list is created on the first placement.
   */
  private static ArrayList<Track> tracks = null;
  /**
   * Lets the up branch report whether the gesture that is ending panned, zoomed or dragged, so
   * such a lift is treated as consumed.
   */
  private static boolean wasZoomingOrDragging = false;
  
  /**
   * Ends a track-building session. With keep, the placed tracks stay in the game and their count
   * is returned; without it each is demolished and 0 is returned. Either way the list is emptied,
   * and 0 comes back when nothing was ever placed.
   */
  public static int buildTracks(boolean keep)
  {
    int count = 0;
    if (tracks != null)
    {
      if (keep) {
        count = tracks.size();
      }
      else
      {
        for (Track track : tracks) {
          track.demolish();
        }
      }
      tracks.clear();
    }
    return count;
  }
  
  public static Mode getMode()
  {
    return mode;
  }
  
  public static String getTrackType()
  {
    return trackType;
  }
  
  public static ViewType getViewType()
  {
    return viewType;
  }
  
  @SuppressLint("FloatMath")
  private float getZoomDistance(MotionEvent event)
  {
    float zoom = 0.0F;
    try
    {
      float distance = (float)Math.sqrt(Math.pow(event.getX(0) - event.getX(1), 2.0D) + Math.pow(event.getY(0) - event.getY(1), 2.0D));
      if (lastFingerDistance > 0.0F)
      {
        zoom = lastFingerDistance / distance;
      }
      lastFingerDistance = distance;
    }
    // 少于两个手指时忽略
    catch (Exception e) {}
    return zoom;
  }
  
  public static void setMode(Mode mode)
  {
    IsometricGame.mode = mode;
  }
  
  public static void setTrackType(String trackType)
  {
    if ((trackType == null) || (trackType.equals("road")) || (trackType.equals("walkway")) || (trackType.equals("river"))) {
      IsometricGame.trackType = trackType;
    }
  }
  
  public static void setViewType(ViewType viewType)
  {
    IsometricGame.viewType = viewType;
  }
  
  public Point getMouse()
  {
    // World-space point last computed by updateMousePosition; it is null until that has run.
    return mouse;
  }
  
  /**
   * Returns whether the event was consumed. While loading, or while any window is open, every
   * event is swallowed. A missing viewport, event or grid returns false, and any exception is
   * logged and also gives false.
   */
  public synchronized boolean onSceneTouchEvent(MotionEvent event)
  {
    if ((!mLoadingCompleted) || (WindowManager.isAnyWindowVisible())) {
      return true;
    }
    if ((Engine.viewport == null) || (event == null)) {
      return false;
    }
    try
    {
      // 手指的数量
      int pointerCount = event.getPointerCount();
      if ((game.getGrid() == null) || (Engine.viewport == null)) {
        return false;
      }
      // Masking strips the pointer-index bits, so a secondary finger's POINTER_DOWN or POINTER_UP
      // matches the plain constants.
      int action = MotionEvent.ACTION_MASK & event.getAction();
      if ((action == MotionEvent.ACTION_POINTER_UP) || (action == MotionEvent.ACTION_UP))
      {
        mIsFingerDown = false;
        dragging = null;
        cancelDragging = true;
        boolean wasMoving = wasZoomingOrDragging;
        // When one of two fingers lifts, pointerCount is still 2. The flag then stays true, so the
        // final lift of the same pinch is also reported as consumed.
        wasZoomingOrDragging = (pointerCount == 2);
        lastFingerDistance = 0.0F;
        lastDraggingDistance = 0.0D;
        previousTouchedTile = null;
        currentTouchedTile = null;
        return wasMoving;
      }
      if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN))
      {
        mIsFingerDown = true;
        dragging = game.getDraggingObject();
        cancelDragging = false;
        // 多个手指按下或者滑动
        if (pointerCount == 2)
        {
          // A second finger landing starts a pinch. Tile and build logic is skipped, so later
          // moves go only to the zoom branch.
          wasZoomingOrDragging = true;
          return true;
        }
        lastFingerDistance = 0.0F;
        // 拖动（滑动）会使该值递增，按下与抬起时为0
        lastDraggingDistance = 0.0D;
        previousEventPosition = new Point(event.getX(), event.getY());
        previousTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(event));
        // Placement needs a track type, BUILD_TRACK mode and a touched tile. The tile must also
        // hold no object, lie inside the grid bounds and not sit under any object currently being
        // dragged.
        if ((trackType != null) && (mode == Mode.BUILD_TRACK) && (previousTouchedTile != null)) //build a track
        {
          StaticUnit object = previousTouchedTile.getObject();
          int x = previousTouchedTile.getCoordinates().x;
          int y = previousTouchedTile.getCoordinates().y;
          boolean occupied = false;
          ArrayList<StaticUnit> draggingObjects = game.getDraggingObjects();
          int size = draggingObjects.size();
          for (int index = 0; (index < size) && (!occupied); index++) {
            if ((draggingObjects.get(index).getGridX().intValue() == x) && (draggingObjects.get(index).getGridY().intValue() == y)) {
              occupied = true;
            }
          }
          if ((!occupied) && (object == null) && (game.getGrid().isWithinBounds(previousTouchedTile.getCoordX(), previousTouchedTile.getCoordY())))
          {
            if (tracks == null) {
              tracks = new ArrayList<Track>();
            }
            // trackType is one of the three accepted names here, so one branch always assigns
            // track.
            Track track = null;
            if (trackType.equals("road")) {
              track = new Road(null);
            } 
            else if (trackType.equals("walkway")) {
              track = new Walkway(null);
            } 
            else if (trackType.equals("river")) {
              track = new River(null);
            }
            track.snapToTile(previousTouchedTile);
            // If build succeeds, the track joins the game and the session list. Otherwise it is
            // removed, its sprite and contents are cleared, and the event is reported as not
            // consumed.
            if (track.build())
            {
              game.addUnit(track);
              tracks.add(track);
              return true;
            }
            game.removeUnit(track);
            track.setSprite(null);
            track.clear();
            return false;
          }
        }
        return false;
      }
      if (action == MotionEvent.ACTION_MOVE)
      {
        mIsFingerDown = true;
        // A lift ended the gesture, so moves are ignored until the next down; a finger left over
        // after a pinch therefore cannot pan.
        if (cancelDragging)
        {
          return true;
        }
        boolean moved = false;
        if (pointerCount == 1)
        {
          // 触摸点
          currentEventPosition = new Point(event.getX(), event.getY());
          if (previousEventPosition == null) {
            previousEventPosition = currentEventPosition.clone();
          }
          // Finger deltas are rescaled from screen pixels to viewport units. With a 480 px wide
          // screen and a viewport width of 960, a 10 px horizontal move pans by 20.
          int screenWidthPixels = MetaData.getScreenWidthPixels(this);
          // 手机屏幕的分辨率宽 (240px, 320px, 480px等）
          int screenHeightPixels = MetaData.getScreenHeightPixels(this);
          // 手机屏幕的分辨率高 (240px, 320px, 480px等）
          float moveX = (currentEventPosition.x - previousEventPosition.x) * Engine.viewport.getWidth() / screenWidthPixels;
          // 水平滑动距离
          float moveY = (currentEventPosition.y - previousEventPosition.y) * Engine.viewport.getHeight() / screenHeightPixels;
          // 上下滑动距离
          lastDraggingDistance += Math.sqrt(Math.pow(Math.abs(currentEventPosition.x - previousEventPosition.x), 2.0D) + Math.pow(Math.abs(currentEventPosition.y - previousEventPosition.y), 2.0D));
          // The 20 px threshold on the summed path keeps small jitter during a tap from panning.
          // Once it is crossed, the rest of the gesture counts as a move.
          if (lastDraggingDistance > 20.0D)
          {
            wasZoomingOrDragging = true;
            moved = true;
          }
          previousEventPosition = currentEventPosition.clone();
          // When an object is held outside track-building mode, the finger moves the object
          // instead of the camera, and the method returns before the pan below.
          if ((dragging != null) && (mode != Mode.BUILD_TRACK))
          {
            currentTouchedTile = game.getGrid().inside(Engine.viewport.getPoint(event));
            // 对应物体不是道路(非公路，人行道)
            if ((dragging != null) && (!dragging.isRoad()) && (previousTouchedTile != null) && (currentTouchedTile != null))
            {
              // The object moves from its own grid position by the finger's tile delta, clamped to
              // 3 tiles per axis per event. For example, a finger jump of 5 tiles in x moves it 3.
              int deltaX = currentTouchedTile.getCoordX() - previousTouchedTile.getCoordX();
              int deltaY = currentTouchedTile.getCoordY() - previousTouchedTile.getCoordY();
              int stepX = Math.min(3, Math.max(-3, deltaX));
              int stepY = Math.min(3, Math.max(-3, deltaY));
              if (dragging != null)
              {
                moved = true;
                if ((dragging.getGridX() != null) && (dragging.getGridY() != null))
                {
                  Tile tile = game.getGrid().getTile(dragging.getGridX().intValue() + stepX, dragging.getGridY().intValue() + stepY);
                  if (tile != null)
                  {
                    dragging.snapToTile(tile);
                    // 当物体到达画面边缘时进行移动
                    int left = -1 * Engine.viewport.x;
                    int right = -1 * Engine.viewport.x + Engine.viewport.getWidth();
                    int top = -1 * Engine.viewport.y;
                    int bottom = -1 * Engine.viewport.y + Engine.viewport.getHeight();
                    // If the target tile lies left of or above the visible area, the view scrolls
                    // by +10 or +5. If the tile position plus 100, or plus 50, passes the right or
                    // bottom edge, it scrolls by -10 or -5. The right and bottom tests run second,
                    // so they win when both apply.
                    int scrollX = 0;
                    int scrollY = 0;
                    if (tile.x < left) {
                      scrollX = 10;
                    }
                    if (tile.x + 100 > right) {
                      scrollX = -10;
                    }
                    if (tile.y < top) {
                      scrollY = 5;
                    }
                    if (tile.y + 50 > bottom) {
                      scrollY = -5;
                    }
                    if ((scrollX != 0) || (scrollY != 0)) {
                      Engine.viewport.move(scrollX, scrollY, false);
                    }
                  }
                }
              }
            }
            // The tile is remembered even when nothing moved, so the next event's delta is
            // measured from here.
            previousTouchedTile = currentTouchedTile;
            return moved;
          }
          // Plain panning happens only after the drag threshold has been crossed.
          if (moved) {
            Engine.viewport.move(moveX, moveY, false);
          }
          return moved;
        }
        if (pointerCount == 2)
        {
          wasZoomingOrDragging = true;
          // The first sample of a pinch returns 0 and is skipped, which only primes
          // lastFingerDistance; after that each move scales the current zoom by the ratio.
          float zoomDistance = getZoomDistance(event);
          if (zoomDistance > 0.0F) {
            Engine.viewport.setZoom(Engine.viewport.getZoom() * zoomDistance);
          }
          return true;
        }
      }
    }
    catch (Exception e)
    {
      System.out.println("触摸事件异常：" + e.toString());
      F.debug(e);
      return false;
    }
    return false;
  }
  
  public void screenshotIsTaken() {}
  
  /**
    * 更新鼠标的世界坐标
    */
  public void updateMousePosition(int screenX, int screenY)
  {
    if ((mEngine == null) || (mEngine.getCamera() == null)) {
      return;
    }
    Camera camera = mEngine.getCamera();
    // Screen pixels are scaled to camera units by camera size over engine size, then offset by the
    // viewport origin. For example, engine width 480, camera width 960 and screenX 100 give 200
    // plus viewport.x.
    Point point = new Point(camera.getWidth() * screenX / mEngine.getWidth(), camera.getHeight() * screenY / mEngine.getHeight());
    mouse = new Point(Engine.viewport.x + point.x, Engine.viewport.y + point.y);
  }
  
  public void updateMousePosition(MotionEvent event)
  {
    // Drops the fractional part of the touch coordinates before converting.
    updateMousePosition((int)event.getX(), (int)event.getY());
  }

  /**
   * Stored globally in the static mode field; within this class's touch handler only BUILD_TRACK
   * is tested.
   */
  public enum Mode
  {
    DEFAULT,
    DRAGGING,
    BUILD_TRACK,
    SHARE,
    DESTROY,
    RELOCATE
  }

  public enum ViewType
  {
    DEFAULT,
    UPGRADES,
    SURFACES
  }
}

/*
 * Tracks which part of the scene is on screen and turns touch positions into scene coordinates.
 * Its x and y hold the negative scroll offset of the scene, kept between zero and minus the scene
 * size less the view size by move and setCenter. The constructor stores the screen and scene sizes
 * in static fields and derives the zoom limits from the physical screen size. setZoom resizes the
 * engine camera and copies its size back into width and height, so the scale used by getPoint
 * follows the zoom.
 */
package engine;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;

import common.Point;
import common.Rectangle;

public class Viewport extends Rectangle {

    /**
     * Static, so every Viewport shares them, and each constructor call overwrites them.
     */
    private static int screenWidth = 0, screenHeight = 0;
    private static int sceneWidth = 0, sceneHeight = 0;
    private static double zoomfactor = 1.0;
    public static double MIN_ZOOM, MAX_ZOOM, DEFAULT_ZOOM;
    private static long mLastMoveTime;

    public Viewport(int screenWidth, int screenHeight, int sceneWidth, int sceneHeight) {
        super(0, 0, MetaData.getScreenWidthPixels(GameActivity.instance), MetaData.getScreenHeightPixels(GameActivity.instance));
        Viewport.sceneWidth = sceneWidth;
        Viewport.sceneHeight = sceneHeight;
        Viewport.screenWidth = screenWidth;
        Viewport.screenHeight = screenHeight;

        DisplayMetrics dm = new DisplayMetrics();
        GameActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Pixels divided by dots per inch gives each side in inches; the diagonal is then
        // multiplied by 2.54, so screenInches holds centimetres.
        double x = Math.pow(dm.widthPixels/dm.xdpi,2);
        double y = Math.pow(dm.heightPixels/dm.ydpi,2);

        double screenInches = Math.sqrt(x+y)*2.54;
        double multiplier;
        // Example: a diagonal of 15 picks 60, and with 1080 pixels across MIN_ZOOM is 60 * 15 /
        // 1080, about 0.83, giving MAX_ZOOM about 2.42 and DEFAULT_ZOOM about 1.22.
        if(screenInches >= 20.0) {
            multiplier = 40.0;
        }else if(screenInches <= 12.0) {
            multiplier = 80.0;
        }else{
            multiplier = 60.0;
        }

        MIN_ZOOM = (multiplier * screenInches) / MetaData.getScreenWidthPixels(GameActivity.instance);
        MAX_ZOOM = MIN_ZOOM * 2.9f;
        DEFAULT_ZOOM = MIN_ZOOM * 1.47f;

        // Returns false and leaves zoomfactor unchanged when the engine camera does not exist yet.
        setDefaultZoom();

        mLastMoveTime = SystemClock.uptimeMillis();
    }

    public void centerCamera() {
        if(GameActivity.game.getGrid() != null) {
            this.x = (-GameActivity.game.getGrid().getTopCorner().x) + width/2;
            this.y = (-GameActivity.game.getGrid().getTopCorner().y) - 400;
            setZoom(DEFAULT_ZOOM);
        }
    }

    public Rectangle getAbsoluteBounds() {
        return new Rectangle(Math.abs(x),Math.abs(y),width,height);
    }

    /**
     * Example: offset x -500, width 1200, screenWidth 600 and a touch at 300 give 500 + 1200 * 300
     * / 600 = 1100 scene pixels.
     */
    public Point getPoint(int x, int y) {
        // viewportX * -1 + width * screenX / screenWidth
        return new Point(
                this.x * -1 + this.width * x / screenWidth,
                this.y * -1 + this.height * y / screenHeight);
    }

    public Point getPoint(MotionEvent event) {
        return getPoint((int) event.getX(), (int) event.getY());
    }

    public Point getPoint(MotionEvent event, int pointerIndex) {
        return getPoint((int) event.getX(pointerIndex), (int) event.getY(pointerIndex));
    }

    public Point getPoint(Point point) {
        return getPoint(point.x, point.y);
    }

    public double getZoom() {
        return zoomfactor;
    }

    public void move(float x, float y) {
        move(x, y, true);
    }

    public void move(float x, float y, boolean throttled) {
        boolean doMove = !throttled;
        // The timestamp is updated on every throttled call, kept or dropped, so a move goes
        // through only after more than 150 ms since the previous call.
        if(!doMove) {
            long time = System.currentTimeMillis();
            doMove = (time - mLastMoveTime) > 150;
            mLastMoveTime = time;
        }
        if(doMove) {
            // Clamps the offset to the range from -(sceneWidth - width) to 0, so the view never
            // leaves the scene.
            this.x = (int) Math.max(Math.min(0,(this.x + x)),(sceneWidth - width ) * -1);
            this.y = (int) Math.max(Math.min(0,(this.y + y)),(sceneHeight - height ) * -1);
        }
    }

    public void setCenter(int x, int y) {
        this.x = Math.max(Math.min(0,((x - this.width/2)) * -1),(sceneWidth - width ) * -1);
        this.y = Math.max(Math.min(0,((y - this.height/2)) * -1),(sceneHeight - height ) * -1);
    }

    public boolean setDefaultZoom() {
        return setZoom(DEFAULT_ZOOM);
    }

    public boolean setZoom(double factor) {
        if(GameActivity.instance == null || GameActivity.mEngine == null || GameActivity.mEngine.getCamera() == null) {
            return false;
        }

        Camera camera = GameActivity.mEngine.getCamera();
        factor = Math.min(MAX_ZOOM, factor);
        factor = Math.max(MIN_ZOOM, factor);

        // Camera size is the screen size times the factor, so a larger factor shows more of the
        // scene. If that exceeds the scene, it is shrunk to the scene while keeping the screen's
        // aspect ratio, first by width, then by height.
        int newCameraWidth = (int)(screenWidth*factor);
        int newCameraHeight = (int)(screenHeight*factor);

        if(newCameraWidth > sceneWidth) {
            newCameraWidth = sceneWidth;
            newCameraHeight = sceneWidth * screenHeight / screenWidth;
        }

        if(newCameraHeight > sceneHeight) {
            newCameraHeight = sceneHeight;
            newCameraWidth = sceneHeight * screenWidth / screenHeight;
        }

        int oldCameraWidth = camera.getWidth();
        int oldCameraHeight = camera.getHeight();
        zoomfactor = factor;

        camera.setView(newCameraWidth, newCameraHeight);
        width = camera.getWidth();
        height = camera.getHeight();

        // Shifting by half the size change keeps the same scene point in the middle; the move is
        // unthrottled and re-clamps the offset to the new size.
        this.move((newCameraWidth-oldCameraWidth)/2,(newCameraHeight-oldCameraHeight)/2,false);

        return true;
    }
}

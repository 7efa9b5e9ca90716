/*
 * A road track piece that makes the objects on neighbouring tiles rerun their road check when it
 * is built or demolished. Clicks are hit-tested against a shared alpha mask. checkClick accepts a
 * point inside a 100 by 50 box, measured from the object's position, whose mask pixel is non-zero.
 * getAlphaBitmap loads images/road.png into a static field and reloads it whenever it is missing
 * or recycled, which also covers the recycle call made after a successful hit.
 */
package objects;

import android.graphics.Bitmap;

import engine.GameActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

import managers.ResourceManager;

public class Road extends Track {
    public static final String KEY = "road";

    public Road(Integer id) {
        super(id, "road", KEY);
    }

    @Override
    public boolean build() {
        boolean result = true;
        if (!super.build()) {
            result = false;
        } else {
            ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid()
                    .getTile(getGridX(), getGridY()).getNeighbours();

            if (neighbours != null) {
                for (TileNeighbour neighbour : neighbours) {
                    if (neighbour.getTile() != null
                            && neighbour.getTile().getObject() != null) {
                        neighbour.getTile().getObject()
                                .performRoadCheck();
                    }
                }
            }
        }

        return result;
    }

    @Override
    public boolean checkClick(int x, int y) {
        int relX = x - getX();
        int relY = y - getY();
        // The bounds are exclusive: a click at getX() + 40, getY() + 20 gives 40, 20 and is
        // tested, while a relative x of 0 or 100 is rejected.
        if (relX > 0 && relX < 100 && relY > 0 && relY < 50) {
            Bitmap alphaBitmap = getAlphaBitmap();
            if (alphaBitmap != null && !alphaBitmap.isRecycled()) {
                // Guards getPixel against coordinates outside a mask smaller than the box.
                if (relX < alphaBitmap.getWidth() && relY < alphaBitmap.getHeight()) {
                    int pixel = alphaBitmap.getPixel(relX, relY);
                    // A pixel value of 0 is fully transparent, so such points are treated as off
                    // the road.
                    if (pixel != 0) {
                        alphaBitmap.recycle();
                        return click();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void makeRed() {
        // Roads are never shown red.
    }

    @Override
    public void restoreOriginal() {
        // The image is restored by recomputing it from the neighbours, not from a saved copy.
        checkImage(false);
    }

    public void demolish() {
        super.demolish();

        ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid()
                .getTile(getGridX(), getGridY()).getNeighbours();

        if (neighbours != null) {
            for (TileNeighbour neighbour : neighbours) {
                if (neighbour.getTile() != null
                        && neighbour.getTile().getObject() != null) {
                    neighbour.getTile().getObject()
                            .performRoadCheck();
                }
            }
        }
    }

    @Override
    public Bitmap getAlphaBitmap() {
        if (ALPHA == null || ALPHA.isRecycled()) {
            ALPHA = ResourceManager.getAlphaBitmapUnscaled("images/road.png");
        }
        return ALPHA;
    }

    /**
     * A single mask shared by every road, filled lazily by getAlphaBitmap.
     */
    private static Bitmap ALPHA = null;
}

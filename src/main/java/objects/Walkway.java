/*
 * A Track with fixed key and image name "walkway"; after a successful build and after a demolish
 * it asks the object on each adjacent tile to rerun performRoadCheck.
 */
package objects;

import engine.GameActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class Walkway extends Track {

	public static final String KEY = "walkway";

	public Walkway(Integer id) {
		super (id, "walkway", "walkway");
	}

	public boolean build() {
		boolean built = super.build();
		// A failed build returns early, so no road checks run.
		if (!built) return false;
		ArrayList<TileNeighbour> arr = GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if (arr!=null) {
			for (TileNeighbour tn : arr) {
				if (tn.getTile()!=null && tn.getTile().getObject()!=null) {
					tn.getTile().getObject().performRoadCheck();
				}
			}
		}
		return true;
	}

	public void demolish() {
		// The base demolish has already redrawn adjacent tracks before the road checks run.
		super.demolish();
		ArrayList<TileNeighbour> arr = GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();
		if (arr!=null) {
			for (TileNeighbour tn : arr) {
				if (tn.getTile()!=null && tn.getTile().getObject()!=null) {
					tn.getTile().getObject().performRoadCheck();
				}
			}
		}
	}

}

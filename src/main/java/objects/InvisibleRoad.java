package objects;

import drawables.Sprite;

import java.util.ArrayList;

/**
 *
 * Road without an image, it still keeps track of neighbours for path finding
 *
 */
public class InvisibleRoad extends Road {

	public InvisibleRoad(Integer id) {
		super(id);
	}

	/**
	 * Invisible road has no image, only its neighbours are updated
	 */
	@Override
	public synchronized void checkImage(boolean checkNeighbours) {
		// With false, nothing happens; neighbours are called with false so they do not recurse
		// back here.
		if (checkNeighbours) {
			checkNeighbours();

			//update neighbours
			ArrayList<Track.TrackNeighbour> neighbours = getNeighbours();
			int neighboursSize = neighbours.size();

			for (int i = 0; i < neighboursSize; i++) {

				// Neighbours being demolished are not refreshed.
				if (!neighbours.get(i).getTrack().isMarkedForDemolishing()) {
					Track neighbour = neighbours.get(i).getTrack();
					neighbour.neighboursChanged = true;
					neighbour.checkImage(false);
				}
			}
		}
	}

	/**
	 * Invisible road can be placed anywhere
	 */
	@Override
	public boolean isValidLocation() {
		return true;
	}

	/**
	 * Invisible road has no image
	 */
	@Override
	public void setSprite(Sprite sprite) {
	}
}//class

/*
 * A river tile that picks its sprite from the directions of the neighbouring track pieces it
 * touches. Building or demolishing it makes the objects around it recheck their road access.
 * checkImage turns the directions from getNeighbours into a sprite index, loads the matching
 * cached image only when that index changed, and can ask each neighbour to redraw once. build and
 * demolish both walk the grid tile's neighbours and call performRoadCheck on any object found
 * there.
 */
package objects;

import common.Constants;

import drawables.Image;

import engine.GameActivity;
import engine.TileNeighbour;

import java.util.ArrayList;

public class River extends Track
{
	public static final String KEY = "river";
	
	public River(Integer id)
	{
		super(id, KEY, KEY);
	}

	/**
	 * When checkNeighbours is true, each neighbour is refreshed with false, so the redraw spreads
	 * one step and never bounces back.
	 */
	public synchronized void checkImage(boolean checkNeighbours)
	{
		checkNeighbours();

		if (!isMarkedForDemolishing()) {
			this.setVisible(true);
			red.setVisible(false);

			int newIndex = this.currentIndex;

			boolean faceNorth = false;
			boolean faceSouth = false;
			boolean faceWest = false;
			boolean faceEast = false;

			ArrayList<TrackNeighbour> listNeighbours = getNeighbours();

			int cntNeighbours = listNeighbours.size();

			for (int x = 0; x < cntNeighbours; x++) {
				if (listNeighbours.get(x).getDirection() == Constants.Direction.NORTH) {
					faceNorth = true;
				}
				else if (listNeighbours.get(x).getDirection() == Constants.Direction.SOUTH) {
					faceSouth = true;
				}
				else if (listNeighbours.get(x).getDirection() == Constants.Direction.EAST) {
					faceEast = true;
				}
				else if (listNeighbours.get(x).getDirection() == Constants.Direction.WEST) {
					faceWest = true;
				}
			}

			if (listNeighbours != null && listNeighbours.size() != 0){
				// Combinations with more directions are tested first, so north, east and west
				// gives 9 rather than the corner index 4.
				if (faceNorth && faceEast && faceSouth && faceWest) {
					newIndex = 7;
				}
				else if (faceEast && faceSouth && faceWest) {
					newIndex = 8;
				}
				else if (faceNorth && faceEast && faceWest) {
					newIndex = 9;
				}
				else if (faceNorth && faceSouth && faceWest) {
					newIndex = 10;
				}
				else if (faceNorth && faceEast && faceSouth) {
					newIndex = 11;
				}
				else if (faceSouth && faceWest) {
					newIndex = 3;
				}
				else if (faceNorth && faceEast) {
					newIndex = 4;
				}
				else if (faceEast && faceSouth) {
					newIndex = 5;
				}
				else if (faceNorth && faceWest) {
					newIndex = 6;
				}
				else if (faceNorth && faceSouth) {
					newIndex = 2;
				}
				else if (faceNorth) {
					// A single north or south neighbour is tested before the east-west pair; any
					// mix of north or south with east or west has already matched above.
					newIndex = 14;
				}
				else if (faceSouth) {
					newIndex = 12;
				}
				else if (faceWest && faceEast) {
					newIndex = 1;
				}
				else if (faceWest) {
					newIndex = 15;
				}
				else if (faceEast) {
					newIndex = 13;
				}
				else {
					// Reached only when neighbours exist but none faces one of the four
					// directions.
					newIndex = 7;
				}					
			}
			else{
				// A piece with no neighbours gets index 16.
				newIndex = 16;
			}

			// For example, north and south neighbours give 2, which loads "images/" + imageName +
			// "2.png"; an unchanged index skips the cache lookup.
			if (newIndex != this.currentIndex) {
				setSprite(Image.fromCache("images/" + this.imageName + newIndex + ".png"));
				this.currentIndex = newIndex;
			}

			if (checkNeighbours) {
				cntNeighbours = listNeighbours.size();

				for (int x = 0; x < cntNeighbours; x++) {
					if (!listNeighbours.get(x).getTrack().isMarkedForDemolishing()) {
						// The flag is set before the redraw so the neighbour's checkImage sees its
						// neighbour list as changed.
						listNeighbours.get(x).getTrack().neighboursChanged = true;
						listNeighbours.get(x).getTrack().checkImage(false);
					}
				}
			}
		}
		else {
			// A piece marked for demolishing hides its sprite and shows the red marker instead.
			this.setVisible(false);
			red.setVisible(true);
		}
	}

	public boolean build()
	{
		boolean result = true;
		if (!super.build()) {
			result = false;
		}
		else {
			// Surrounding objects are only rechecked after a successful build.
			ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

			if (neighbours != null) {
				for (TileNeighbour neighbour : neighbours) {
					if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
						neighbour.getTile().getObject().performRoadCheck();
					}
				}
			}
		}

		return result;
	}

	public void demolish()
	{
		super.demolish();

		// Neighbours rerun their road check after the parent demolish has run.
		ArrayList<TileNeighbour> neighbours = GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getNeighbours();

		if (neighbours != null) {
			for (TileNeighbour neighbour : neighbours) {
				if (neighbour.getTile() != null && neighbour.getTile().getObject() != null) {
					neighbour.getTile().getObject().performRoadCheck();
				}
			}
		}
	}
}

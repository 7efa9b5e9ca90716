/*
 * Track is a grid-placed static unit that links to adjacent tracks sharing its image name and
 * picks a sprite variant from the sides that are connected. The neighbour list is cached and
 * rebuilt lazily by checkNeighbours whenever neighboursChanged is set. build, demolish and
 * checkImage set that flag on neighbouring tracks and have them redraw. While a track is marked
 * for demolishing, a separate red sprite is shown in place of the normal one. Static helpers scan
 * all game units to refresh every track image or to pick a random track of a given class.
 */
package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;
import engine.Tile;
import engine.TileNeighbour;

import interfaces.Grid;

import java.util.ArrayList;

public class Track extends StaticUnit {

	/**
	 * Pairs an adjacent track with the side of this tile it lies on.
	 */
	public class TrackNeighbour {
		private Constants.Direction direction;
		private Track track;

		public TrackNeighbour (Constants.Direction dir, Track t) {
			direction = dir;
			track = t;
		}

		public Constants.Direction getDirection() {
			return direction;
		}

		public Track getTrack() {
			return track;
		}
	}

	/**
	 * Cached same-type adjacent tracks; null until the first checkNeighbours call, and rebuilt
	 * whenever neighboursChanged is true.
	 */
	protected ArrayList <TrackNeighbour> neighbours;
	/**
	 * Starts true so the first lookup always builds the list.
	 */
	protected boolean neighboursChanged = true;
	/**
	 * Variant now shown; variants chosen by checkImage run from 1 to 11, so the starting 0 makes
	 * the first checkImage always load a sprite.
	 */
	protected int currentIndex = 0;
	/**
	 * Base of every image file name, and also the key that decides which adjacent tracks count as
	 * the same type.
	 */
	protected String imageName;
	/**
	 * Overlay shown instead of the normal sprite while marked for demolishing; hidden at first.
	 */
	protected SpriteHolder red;

	public Track (Integer id, String key, String imgName) {
		super (id, key, STATE_ACTIVE, false);
		imageName = imgName;
		// No sprite until checkImage picks a variant.
		setSprite(null);
		red = new SpriteHolder ();
		red.setSprite(Image.fromCache("images/" + imgName + "_delete.png"));
		red.setVisible(false);
	}

	/**
	 * Each track is redrawn with false, so there is no cascade; every track is visited here
	 * anyway.
	 */
	public static void checkImages () {
		ArrayList<StaticUnit> units = GameActivity.game.getUnits();
		int s = units.size();
		for (int i=0; i < s; i++) {
			if (units.get(i) instanceof Track) {
				((Track) units.get(i)).checkImage(false);
			}
		}
	}

	public static Track getRandom (@SuppressWarnings("rawtypes") Class c) {
		ArrayList <Track> arr = new ArrayList <Track>();
		ArrayList <StaticUnit> units = GameActivity.game.getUnits();
		int s = units.size();
		for (int i=0; i < s; i++) {
			if (units.get(i) instanceof Track) {
				// Exact class match, so subclasses of c are not collected; returns null when
				// nothing matches.
				if (units.get(i).getClass().equals(c)) {
					Track t = (Track)units.get(i);
					arr.add(t);
				}
			}
		}
		if (arr.size() == 0) return null;
		return arr.get(F.getRandom(0, arr.size()-1));
	}

	/**
	 * Tracks of different kinds placed side by side stay unconnected because only equal image
	 * names match.
	 */
	private boolean isSameTrackType (Track t) {
		return imageName.equals(t.imageName);
	}

	public boolean allowUpgrades () {
		return false;
	}

	public boolean build() {
		if (isValidLocation()) {
			GameActivity.game.getGrid().getTile(getGridX(), getGridY()).placeObject(this);
			setState(STATE_ACTIVE);
			saveToDb();
			// The new track's own list is built first so that each neighbour can be flagged to
			// rebuild, since this tile now holds a track.
			checkNeighbours();
			int s = neighbours.size();
			for (int i=0; i < s; i++) {
				neighbours.get(i).getTrack().neighboursChanged = true;
			}
			// Passing true cascades one level so each neighbour redraws with its new connection.
			checkImage(true);
			return true;
		}
		return false;
	}

	public void checkImage (boolean checkNeighbours) {
		checkNeighbours();
		if (!isMarkedForDemolishing()) {
			setVisible(true);
			red.setVisible(false);
			int index = currentIndex;
			boolean up = false;
			boolean down = false;
			boolean left = false;
			boolean right = false;
			ArrayList <TrackNeighbour> arr = getNeighbours();
			int s = arr.size();
			// An EAST neighbour sets left and a WEST neighbour sets right, as written.
			for (int i=0; i < s; i++) {
				if (arr.get(i).getDirection() == Constants.Direction.NORTH) 
					up = true;
				else if (arr.get(i).getDirection() == Constants.Direction.SOUTH)
					down = true;
				else if (arr.get(i).getDirection() == Constants.Direction.EAST)
					left = true;
				else if (arr.get(i).getDirection() == Constants.Direction.WEST)
					right = true;
			}
			// pick the image variant from the directions of connected neighbours
			if (arr == null || arr.size() == 0) index = 1;
			else if (up && right && left && down) index = 7; // 4 way
			else if (left && down && right) index = 8;
			else if (up && right && left) index = 9;
			else if (up && down && right) index = 10;
			else if (up && left && down) index = 11;
			else if (down && right) index = 3;
			else if (up && left) index = 4;
			else if (left && down) index = 5;
			else if (up && right) index = 6;
			else if (up || down) index = 2;
			else if (right || left) index = 1;
			else index = 7;
			// Example: neighbours to NORTH and EAST give up and left, so index 4 and "images/" +
			// imageName + "4.png"; the sprite is reloaded only when the variant changes.
			if (index != currentIndex) {
				setSprite(Image.fromCache("images/" + imageName + index + ".png"));
				currentIndex = index;
			}
			// Neighbours marked for demolishing are skipped, and each is called with false, so
			// recursion stops after one level.
			if (checkNeighbours) {
				s = arr.size();
				for (int i=0; i < s; i++) {
					if (!arr.get(i).getTrack().isMarkedForDemolishing()) {
						Track t = arr.get(i).getTrack();
						t.neighboursChanged = true;
						t.checkImage(false);
					}
				}
			}
		} else {
			setVisible(false);
			red.setVisible(true);
		}
	}

	/**
	 * Rebuilds only when flagged or never built; if the tile lookup returns null, the list stays
	 * empty.
	 */
	public void checkNeighbours () {
		if (neighboursChanged || neighbours == null) {
			neighboursChanged = false;
			neighbours = new ArrayList <TrackNeighbour>();
			Tile t = GameActivity.game.getGrid().getTile(getGridX(), getGridY());
			if (t != null) {
				ArrayList <TileNeighbour> arr = t.getNeighbours();
				int s = arr.size();
				for (int i=0; i < s; i++) {
					TileNeighbour tn = arr.get(i);
					// Only same-type Track objects on adjacent tiles become neighbours.
					if (tn.getTile() != null && tn.getTile().getObject() != null) {
						if (tn.getTile().getObject() instanceof Track) {
							if (isSameTrackType((Track)tn.getTile().getObject())) {
								neighbours.add(new TrackNeighbour(tn.getDirection(), (Track)tn.getTile().getObject()));
							}
						}
					}
				}
			}
		}
	}

	/**
	 * In DESTROY mode a click toggles the demolition mark and redraws only this track; in other
	 * modes it reports no click.
	 */
	public boolean click() {
		boolean clicked = false;
		if (IsometricGame.getMode() == IsometricGame.Mode.DESTROY) {
			clicked = true;
			setMarkForDemolishing(!isMarkedForDemolishing());
			checkImage(false);
		}
		return clicked;
	}
	
	public void demolish() {
		super.setVisible(false);
		red.setVisible(false);
		setSprite(null);
		// The neighbour list is read before the base demolish, then each neighbour is flagged to
		// rebuild and redraws.
		checkNeighbours();
		super.demolish();
		int s = neighbours.size();
		for (int i=0; i < s; i++) {
			Track t = neighbours.get(i).getTrack();
			t.neighboursChanged = true;
			t.checkImage(false);
		}
	}

	public void finalize() {
		try {
			if (neighbours!=null) {
				neighbours.clear();
			}
			neighbours = null;
			super.finalize();
		} catch (Throwable e) {
			// Do nothing
		}
	}

	/**
	 * With the fixed 100 by 50 footprint this is x + 50 and y + 25.
	 */
	public int getCenterPixelX () {
		return getX() + getWidth() / 2;
	}

	public int getCenterPixelY () {
		return getY() + getHeight() / 2;
	}

	public int getHeight () {
		return 50;
	}

	/**
	 * Ignores every argument and returns the base image.
	 */
	public String getImageFileName (Integer upgradeLevel, Integer imageIndex, Integer frameIndex, boolean small, boolean gray) {
		return "images/" + imageName + ".png";
	}

	/**
	 * Returns the first neighbour on side d, or null.
	 */
	public Track getNeighbour (Constants.Direction d) {
		checkNeighbours();
		Track t = null;
		int s = neighbours.size();
		for (int i=0; i < s && t == null; i++) {
			TrackNeighbour tn = neighbours.get(i);
			if (tn.getDirection() == d) t = tn.getTrack();
		}
		return t;
	}

	public ArrayList <TrackNeighbour> getNeighbours () {
		checkNeighbours();
		return neighbours;
	}

	public int getWidth () {
		return 100;
	}

	@Override
	public int getZindex() {
		return 0;
	}

	@Override
	public int getZpriority() {
		return 0;
	}

	public boolean hasNeighbours () {
		checkNeighbours();
		return neighbours.size() > 0;
	}

	@Override
	public boolean isValidLocation () {
		Grid grid = GameActivity.game.getGrid();
		return !grid.isOccupied(getGridX(), getGridY()) 
		&& grid.isWithinBounds(getGridX(), getGridY())
		&& (
				grid.getTile(getGridX(), getGridY()).getType() == Tile.Type.LAND ||
				grid.getTile(getGridX(), getGridY()).getType() == Tile.Type.AIRPORT ||
				grid.getTile(getGridX(), getGridY()).getType() == Tile.Type.CITY
		);
	}

	public void setLocation (int x, int y) {
		// red is null until the constructor has assigned it, hence the check.
		if (red != null) red.setLocation(x, y);
		super.setLocation(x, y);
	}
	
	/**
	 * The mark changes only for tiles inside the grid that are not UNAVAILABLE; other requests are
	 * silently ignored.
	 */
	public void setMarkForDemolishing (boolean mark) {
		if (GameActivity.game.getGrid().isWithinBounds(getGridX(), getGridY())) {
			if (GameActivity.game.getGrid().getTile(getGridX(), getGridY()).getType() != Tile.Type.UNAVAILABLE) {
				super.setMarkForDemolishing(mark);
			}
		}
	}

	/**
	 * Left empty; sprites change through checkImage.
	 */
	@Override public void updateImage() {}

}

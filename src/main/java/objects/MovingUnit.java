package objects;

import common.Constants;
import common.F;

import drawables.Image;

import engine.GameActivity;
import engine.IsometricGame;

import java.util.ArrayList;
import java.util.Collections;

/** Moving unit is object which is driving around as tourists, cars etc. */
public class MovingUnit extends SpriteHolder {

	/**
	 * Every constructed unit is registered here; clearAllObjects hides all of them and empties the
	 * list.
	 */
	private static ArrayList<MovingUnit> INSTANCES = new ArrayList<MovingUnit>();

	/** Reference to the track where the unit stands */
	private Track currentTrack;

	/** Direction in which object is facing */
	private Constants.Direction direction = Constants.Direction.NORTH;

	/** returns false if unit can not reach its destination */
	private boolean isValid = false;

	/** Reference to the class which is valid destination for this object */
	private Class trackClass;

	/** Image to be shown depending on the direction */
	private String imageNorth, imageSouth, imageEast, imageWest;

	/** Instead of change image with the change of direction, keep the current one */
	private boolean updateImageOnChangeOfDirection = true;

	/** Duration in milliseconds of a move from one track to the next */
	private int speed;

	/** Possible exclamation mark */
	private SpriteHolder icon;

	/** Removes all objects from the list */
	public static void clearAllObjects() {
		if (INSTANCES != null) {
			// An exception while hiding units is ignored, so the list is still cleared.
			try {
				for (int i = 0; i < INSTANCES.size(); i++) {
					MovingUnit object = INSTANCES.get(i);
					if (object != null) {
						object.removeFromScene();
					}
				}
			} catch (Exception e) {
			}
			INSTANCES.clear();
		}
	}//clearAllObjects()

	/** Returns all loaded objects */
	public static ArrayList<MovingUnit> getAllObjects() {
		if (INSTANCES == null) {
			INSTANCES = new ArrayList<MovingUnit>();
		}
		return INSTANCES;
	}

	/** private helper method to determine if directions are oposite */
	private boolean isOppositeDirection(Constants.Direction one, Constants.Direction two) {
		return (one == Constants.Direction.NORTH && two == Constants.Direction.SOUTH)
			|| (one == Constants.Direction.SOUTH && two == Constants.Direction.NORTH)
			|| (one == Constants.Direction.EAST && two == Constants.Direction.WEST)
			|| (one == Constants.Direction.WEST && two == Constants.Direction.EAST);
	}

	/** Constructor */
	public MovingUnit(String imageBaseName, float scale, int speed, Class trackClass) {
		super();

		if (INSTANCES == null) {
			INSTANCES = new ArrayList<MovingUnit>();
		}

		//store reference in array list
		INSTANCES.add(this);

		this.speed = speed;
		this.trackClass = trackClass;

		final MovingUnit unit = this;

		icon = new SpriteHolder() {
			@Override
			public int getX() {
				// The icon is centered horizontally, with its bottom one third down the unit: a
				// unit at y 100 with height 60 puts the icon bottom at 120.
				return unit.getX() + (unit.getWidth() / 2) - (MovingUnit.this.icon.getWidth() / 2);
			}

			@Override
			public int getY() {
				return unit.getY() + (unit.getHeight() / 3) - MovingUnit.this.icon.getHeight();
			}

			@Override
			public boolean isVisible() {
				// The icon shows only in the default view, while the unit itself is hidden only in
				// the surfaces view.
				if (IsometricGame.getViewType() != IsometricGame.ViewType.DEFAULT) {
					return false;
				}
				return super.isVisible();
			}
		};

		icon.setVisible(false);
		icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));

		setVisible(false);

		//image base name may be null, then no direction images are set
		if (imageBaseName != null) {
			// The suffixes map directions: _1 south, _2 east, _3 north, _4 west. "car" gives
			// images/car_1.png for south.
			imageSouth = "images/" + imageBaseName + "_1.png";
			imageEast = "images/" + imageBaseName + "_2.png";
			imageNorth = "images/" + imageBaseName + "_3.png";
			imageWest = "images/" + imageBaseName + "_4.png";

			//set correct size according to supplied scale parameter and render object on the scene
			if (scale != 1f) {
				scale(scale, scale);
			}

			// Starts facing west; the unit stays invisible until its first move.
			setSprite(Image.fromCache(imageWest));
		}

	}//constructor

	/** Constructor with default scale */
	public MovingUnit(String imageBaseName, int speed, Class trackClass) {
		this(imageBaseName, 1, speed, trackClass);
	}

	/**
	 * Method which disables change of image with the change of direction. Use it in case you want to
	 * handle the image change yourself.
	 */
	public void disableImageOnChangeOfDirection() {
		updateImageOnChangeOfDirection = false;
	}

	/*
	 * Call it in case you have made manual change (regarding the disableImageOnChangeOfDirection
	 * method).
	 */
	public void enableImageOnChangeOfDirection() {
		updateImageOnChangeOfDirection = true;
	}

	/** Returns object's current track. */
	public Track getCurrentTrack() {
		return currentTrack;
	}

	/** Returns direction in which object is facing */
	public Constants.Direction getDirection() {
		return direction;
	}

	/** Returns icon object */
	public SpriteHolder getIcon() {
		return icon;
	}

	public boolean isClicked(int x, int y) {
		if (IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES
			|| IsometricGame.getMode() == IsometricGame.Mode.DRAGGING) {
			return false;
		}

		// Any exception counts as not clicked.
		try {
			int startX = this.getX();
			int startY = this.getY();
			int width = this.getWidth();
			int height = this.getHeight();

			if (x >= startX
				&& x <= startX + width
				&& y >= startY
				&& y <= startY + height) {
				return true;
			}

			//check for notification icon
			SpriteHolder icon = getIcon();
			if (icon != null && icon.isVisible()) {
				// The icon's hit area is 15 px larger on each side and has exclusive bounds, while
				// the body check is inclusive.
				int padding = 15;

				int iconStartX = icon.getX() - padding;
				int iconStartY = icon.getY() - padding;

				int iconWidth = icon.getWidth() + (padding * 2);
				int iconHeight = icon.getHeight() + (padding * 2);

				if (x > iconStartX
					&& x < iconStartX + iconWidth
					&& y > iconStartY
					&& y < iconStartY + iconHeight) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	public boolean isDriving() {
		return isMoving();
	}

	/** Returns true if currently moving animation is finished */
	public boolean isFinishedMoving() {
		if (moveModifier != null && moveModifier.isFinished()) {
			return true;
		}
		return false;
	}

	/**
	 * Indicates currently moving... if object is moving to a new location before the move is
	 * finished this returns true
	 */
	public boolean isMoving() {
		// A modifier that is not started has progress 0, so it counts as moving.
		if (moveModifier != null && moveModifier.getProgress() < 100) {
			return true;
		}
		return false;
	}

	/** Returns true if unit can reach its destination */
	public boolean isValid() {
		return isValid;
	}

	@Override
	public boolean isVisible() {
		if (IsometricGame.getViewType() == IsometricGame.ViewType.SURFACES) {
			return false;
		}
		return super.isVisible();
	}

	@Override
	public void onRemoveFromScene() {
		if (icon != null) {
			icon.setSprite(null);
		}

		super.onRemoveFromScene();
	}

	@Override
	public void onSceneUpdate() {
		// Units do not move before loading completes.
		if (!GameActivity.isLoadingCompleted()) {
			return;
		}

		// A new step is chosen only when there is no move or the current move has finished.
		if (moveModifier == null || moveModifier.isFinished()) {
			//turning back is only avoided when the unit was already placed
			boolean avoidTurningBack = true;

			//if object is not placed anywhere, select random track for placement
			if (currentTrack == null) {

				currentTrack = Track.getRandom(trackClass);
				// On first placement the old direction means nothing, so turning back is allowed.
				avoidTurningBack = false;
			}

			try {
				if (currentTrack == null) {
					// No track is available yet; the unit stays hidden and tries again on a later
					// update.
					return;
				}

				//decide where to move at the intersection point
				ArrayList<Track.TrackNeighbour> neighbours = currentTrack.getNeighbours();

				if (neighbours.size() > 0) {
					Track.TrackNeighbour nextNeighbour = null;
					Collections.shuffle(neighbours);

					// Takes the first shuffled neighbour that is not a U-turn. If every neighbour
					// is opposite, as at a dead end, the last one is kept and the unit turns back.
					for (int i = 0; i < neighbours.size() && (nextNeighbour == null || avoidTurningBack && isOppositeDirection(nextNeighbour.getDirection(), getDirection())); i++) {
						nextNeighbour = neighbours.get(i);
					}

					if (nextNeighbour != null) {
						Track next = nextNeighbour.getTrack();

						setDirection(nextNeighbour.getDirection());

						int startX = currentTrack.getCenterPixelX() - getWidth() / 2;
						// The unit's bottom edge sits 50 px below the track's y.
						int startY = currentTrack.getY() + 50 - getHeight();

						int endX = next.getCenterPixelX() - getWidth() / 2;
						int endY = next.getY() + 50 - getHeight();

						setLocation(startX, startY);
						updateZindex();

						// speed is the duration of a single track hop, so a larger value moves
						// slower.
						float durationMillis = speed;

						MoveModifier move = new MoveModifier(startX, startY, endX, endY, durationMillis);

						setMoveModifier(move);

						// currentTrack advances as the move begins, so during a move it is the
						// destination track.
						currentTrack = next;
						this.setVisible(true);

						return;
					}
				}
			} catch (Exception e) {
				F.debug(e);
			}

			// Reached when there are no neighbours or an exception occurs. The unit is hidden but
			// stays in INSTANCES.
			removeFromScene();
		}
	}

	/** Removes object from the scene, is called in case road is not valid */
	public void removeFromScene() {
		if (icon != null) {
			icon.setVisible(false);
			icon.setSprite(null);
		}
		this.setVisible(false);
		this.setSprite(null);
	}//removeFromScene

	/** Changes direction of the unit and updates its image */
	public void setDirection(Constants.Direction direction) {
		this.direction = direction;

		// A direction without an image keeps the current sprite.
		if (updateImageOnChangeOfDirection) {
			if (direction == Constants.Direction.WEST && imageWest != null) {
				setSprite(Image.fromCache(imageWest));
			} else if (direction == Constants.Direction.NORTH && imageNorth != null) {
				setSprite(Image.fromCache(imageNorth));
			} else if (direction == Constants.Direction.SOUTH && imageSouth != null) {
				setSprite(Image.fromCache(imageSouth));
			} else if (direction == Constants.Direction.EAST && imageEast != null) {
				setSprite(Image.fromCache(imageEast));
			}
		}
	}//setDirection()

	//update zindex to correspond with the actual movement
	public void updateZindex() {

	}//updateZindex()

}//class

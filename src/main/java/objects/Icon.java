/*
 * Draws a small status image over an owning SpriteHolder. Position and depth come from the owner,
 * with priority raised by 10 so the icon sorts above its owner. setImagePath picks either a single
 * image or a numbered frame series, and onSceneUpdate steps through the frames using the timer. An
 * owner icon scale other than 1 is applied once at construction.
 */
package objects;

import common.Timer;

import drawables.Image;
import drawables.Sprite;

import engine.IsometricGame;

import java.util.ArrayList;

public class Icon extends SpriteHolder {

	//frame animation parameters
	private int frames = 1;
	/**
	 * Index into frameImages of the frame shown; it wraps modulo the frame count.
	 */
	private int currentFrame = 1;
	private Timer timer;
	private String imagePath;
	private ArrayList<Image> frameImages;

	/** SpriteHolder reference for using positioning methods */
	private SpriteHolder object;

	public Icon(SpriteHolder object) {
		this.object = object;

		if (object.getIconScale() != 1f) {
			scale(object.getIconScale(), object.getIconScale());
		}

		this.timer = new Timer();
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public int getX() {
		return object.getIconLocationX(getWidth());
	}

	@Override
	public int getY() {
		return object.getIconLocationY(getHeight());
	}

	@Override
	public int getZindex() {
		return object.getZindex();
	}

	@Override
	public int getZpriority() {
		return object.getZpriority() + 10;
	}

	@Override
	public boolean isVisible() {
		// do not show icon in surfaces view
		if (IsometricGame.viewType == IsometricGame.ViewType.SURFACES) {
			return false;
		}

		return super.isVisible();
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();

		if (frameImages != null) {
			int size = frameImages.size();
			if (timer == null) {
				timer = new Timer();
			}
			// Each frame lasts about 800 divided by the frame count in ms, e.g. 4 frames switch
			// after more than 200 ms, so one full cycle takes roughly 800 ms.
			if (size > 0 && timer.getProgressMillis() > (800 / size)) {
				currentFrame = (currentFrame + 1) % size;
				setSprite(frameImages.get(currentFrame));
				timer.start();
			}
		}
	}

	public void remove() {
		if (frameImages != null) {
			frameImages.clear();
		}
		frameImages = null;
		// After remove, onSceneUpdate recreates the timer only once frames are set again.
		timer = null;
		setSprite(null);
	}

	public void setImagePath(String path) {
		setImagePath(path, 1);
	}

	/**
	 * Sets icon using path
	 *
	 * @param path image path, or null to hide the icon image
	 * @param framesNum number of animation frames
	 */
	public void setImagePath(String path, int framesNum) {
		// Clearing a previously set path blanks the sprite, yet the method still ends by marking
		// the icon visible, now with a null path.
		if (this.imagePath != null && path == null) {
			setVisible(false);
			setSprite(Image.fromCache("images/icon_transparent.png"));
			if (frameImages != null) {
				frameImages.clear();
			}
		} else if (imagePath != null
			&& imagePath.equalsIgnoreCase(path)
			&& framesNum == frames) {
			// same icon is already set
		} else {
			setVisible(false);

			if (framesNum > 1) {
				frameImages = new ArrayList<Image>();
				for (int i = 1; i <= framesNum; i++) {
					// Frame files are derived from the path, e.g. icon.png with 3 frames loads
					// icon_f1.png, icon_f2.png and icon_f3.png; the plain path itself is not
					// loaded.
					frameImages.add(Image.fromCache(path.replace(".png", "_f" + i + ".png")));
				}

				this.setSprite(frameImages.get(0));

			} else {
				setSprite(Image.fromCache(path));
				if (frameImages != null) {
					frameImages.clear();
				}
			}
		}

		imagePath = path;
		frames = framesNum;
		setVisible(true);
	}

	@Override
	public void setSprite(Sprite sprite) {
		// A null sprite is replaced by the transparent image, and a sprite with the same
		// identifier as the current one is not set again.
		if (sprite == null) {
			super.setSprite(Image.fromCache("images/icon_transparent.png"));

		} else if (this.sprite == null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {
			super.setSprite(sprite);
		}
	}
}

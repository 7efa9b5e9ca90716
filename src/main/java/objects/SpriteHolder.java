package objects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.e3roid.drawable.texture.AssetTexture;

import common.F;
import common.Rectangle;

import drawables.BitmapSprite;
import drawables.Image;
import drawables.ProfitLabel;
import drawables.Sprite;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import java.util.ArrayList;

/**
 * Holds a drawable with its position, scale, mirror flag and filtered variants. It registers
 * itself with the Scene the first time a sprite with an identifier is set.
 */
public class SpriteHolder {

	// Drawable
	public Sprite sprite;

	// Only image, filtered
	protected Image imageRed, imageGray, imageGreen, imageBlue, imageSemiTrans, imageOriginal;

	// Mirror, scaling
	public boolean visible = true, mirror = false;
	public float scaleX = 1.0f, scaleY = 1.0f;

	// Scene
	private boolean isPreloadingRequired = false, paintWhenOutsideViewport = false,
		isWithinViewport = true, locationChanged = true, hasMoved = false,
		enableGlTextureDelete = true;
	/**
	 * x and y stay at -1000 until setLocation is called. w and h stay 0 until a sprite is set, and
	 * 0 means no sprite in the size and viewport checks.
	 */
	private int currentFrame = 0,
			x = -1000, y = -1000,
			w = 0, h = 0,
			zIndex = 0, zPriority = 0;
	private Layer layer;
	private ProfitLabels profitLabels;
	public MoveModifier moveModifier;

	/** Starts the upward animation of the profit labels */
	public void animateProfitLabels() {
		if (profitLabels != null) {
			profitLabels.animate();
		}
	}

	/**
	 * Also drops the original reference, so restoreOriginal has no effect until a filter is
	 * applied again.
	 */
	public void clearCache() {
		imageRed = null;
		imageGray = null;
		imageGreen = null;
		imageBlue = null;
		imageSemiTrans = null;
		imageOriginal = null;
	}

	/** Stops and removes the animated label */
	public void clearProfitLabels() {
		if (profitLabels != null) {
			profitLabels.clear();
		}
		profitLabels = null;
	}

	/**
	 * Any existing labels are cleared before they are replaced.
	 */
	public void createLabels(ArrayList<ProfitLabel> labels) {
		if (profitLabels != null) {
			profitLabels.clear();
		}

		profitLabels = new ProfitLabels(labels, this);
	}

	public void createSprite(String identifier) {
		setSprite(Image.fromCache(identifier));
	}

	public void createSprite(String identifier, int index) {
		setSprite(Image.fromCache(identifier, index));
	}

	public boolean enableGlTextureDelete() {
		return enableGlTextureDelete;
	}

	/**
	 * Removes this holder from the Scene, and any Throwable raised here is swallowed.
	 */
	public void finalize() {
		try {
			Scene.remove(this);

			if (profitLabels != null) {
				profitLabels.clear();
			}

			profitLabels = null;
			moveModifier = null;
			imageRed = null;
			imageGray = null;
			imageGreen = null;
			imageBlue = null;
			imageSemiTrans = null;
			imageOriginal = null;
			sprite = null;
			super.finalize();
		}
		catch (Throwable e) { }
	}

	/** @return index of the current frame */
	public int getCurrentFrame() {
		return currentFrame;
	}

	/** @return int scaled height, 0 = sprite not set */
	public int getHeight() {
		return w == 0 ? 0 : (int)(this.h * scaleY);
	}

	/** Provides the x location that centers an icon with specified width */
	public int getIconLocationX(int width) {
		return getX() + ((getWidth() - width) / 2);
	}

	/** Provides the y location of the image's vertical center */
	public int getIconLocationY(int height) {
		return getY() + (getHeight() / 2);
	}

	public float getIconScale() {
		return 1.0f;
	}

	public Layer getLayer() {
		return layer;
	}

	public MoveModifier getMoveModifier() {
		return moveModifier;
	}

	public Rectangle getNonScaledBounds() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public Sprite getSprite() {
		return sprite;
	}

	/** @return int scaled left to right width, 0 = sprite not set */
	public int getWidth() {
		return w == 0 ? 0 : (int)(this.w * scaleX);
	}

	/** Returns x or MoveModifier x location when active */
	public int getX() {
		return moveModifier != null
			? moveModifier.getX()
			: this.x;
	}

	/** Returns y or MoveModifier y location when active */
	public int getY() {
		return moveModifier != null
			? moveModifier.getY()
			: this.y;
	}

	public int getZindex() {
		return this.zIndex;
	}

	public int getZpriority() {
		return this.zPriority;
	}

	public boolean hasMoved() {
		return hasMoved;
	}

	public boolean isMirrored() {
		return mirror;
	}

	public boolean isPreloadingRequired() {
		return isPreloadingRequired;
	}

	public boolean isScaled() {
		return this.scaleX != 1f || this.scaleY != 1f;
	}

	/** Checks if the sprite is not set to be invisible */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Returns false when either stored size is 0, and true when painting outside the viewport is
	 * enabled. Otherwise the cached result is reused until force is set or setLocation changes the
	 * position.
	 */
	public boolean isWithinViewport(boolean force, int x, int y, int w, int h) {
		if (this.w == 0 || this.h == 0) {
			return false;
		}
		else if (paintWhenOutsideViewport) {
			return true;
		}
		else if (!force && !locationChanged) {
			return isWithinViewport;
		}
		else {
			int spriteX = moveModifier != null
				? moveModifier.getX()
				: this.getX();

			int spriteY = moveModifier != null
				? moveModifier.getY()
				: this.getY();

			// bounds enlarged by a quarter of the size on each side
			int spriteX0 = spriteX - (this.w / 4);
			int spriteX1 = spriteX0 + (this.w * 3) / 2;
			int spriteY0 = spriteY - (this.h / 4);
			int spriteY1 = spriteY0 + (this.h * 3) / 2;

			// Negative viewport offsets are made positive, so x = -100 with w = 800 gives x = 100
			// and screenX1 = 900.
			if (x <= 0) { x = 0 - x; }
			int screenX1 = x + w <= 0 ? 0 - (x + w) : x + w;

			if (y <= 0) { y = 0 - y; }
			int screenY1 = y + h <= 0 ? 0 - (y + h) : y + h;

			isWithinViewport =
				(spriteX0 >= x && spriteX0 <= screenX1) ||										// x0 on screen
				(spriteX1 >= x && spriteX1 <= screenX1 && spriteY0 >= y && spriteY0 <= screenY1) ||	// x1 and y0 are on screen
				(spriteY1 >= y && spriteY1 <= screenY1) ||										// y1 on screen
				(spriteX0 <= x && spriteX1 >= screenX1) ||										// x0 and x1 include the screen width
				(spriteY0 <= y && spriteY1 >= screenY1);										// y0 and y1 include the screen height

			// The result stays cached until the next location change.
			locationChanged = false;
			return isWithinViewport;
		}
	}

	/**
	 * Does nothing unless the sprite is an Image. The first filter call stores the current image
	 * as the original, and each filtered variant is built once and then reused.
	 */
	public void makeBlue() {
		 if (sprite instanceof Image) {
			 Image source = (Image)sprite;

			 if (imageOriginal == null) {
				 imageOriginal = source;
			 }
			 if (imageBlue == null) {
				 imageBlue = source.applyFilter(AssetTexture.Filter.BLUE);
			 }
			 if (getSprite() != imageBlue) {
				 this.setSprite(imageBlue);
			 }
		 }
	}

	public void makeGray() {
		 if (sprite instanceof Image) {
			 Image source = (Image)sprite;

			 if (imageOriginal == null) {
				 imageOriginal = source;
			 }
			 if (imageGray == null) {
				 imageGray = source.applyFilter(AssetTexture.Filter.GRAY);
			 }
			 if (getSprite() != imageGray) {
				 this.setSprite(imageGray);
			 }
		 }
	}

	public void makeGreen() {
		 if (sprite instanceof Image) {
			 Image source = (Image)sprite;

			 if (imageOriginal == null) {
				 imageOriginal = source;
			 }
			 if (imageGreen == null) {
				 imageGreen = source.applyFilter(AssetTexture.Filter.GREEN);
			 }
			 if (getSprite() != imageGreen) {
				 this.setSprite(imageGreen);
			 }
		 }
	}

	public void makeRed() {
		 if (sprite instanceof Image) {
			 Image source = (Image)sprite;

			 if (imageOriginal == null) {
				 imageOriginal = source;
			 }
			 if (imageRed == null) {
				 imageRed = source.applyFilter(AssetTexture.Filter.RED);
			 }
			 if (getSprite() != imageRed) {
				 this.setSprite(imageRed);
			 }
		 }
	}

	public void makeSemiTransparent() {
		 if (sprite instanceof Image) {
			 Image source = (Image)sprite;

			 if (imageOriginal == null) {
				 imageOriginal = source;
			 }
			 if (imageSemiTrans == null) {
				 imageSemiTrans = source.applyFilter(AssetTexture.Filter.SEMI_TRANSPARENT);
			 }
			 if (getSprite() != imageSemiTrans) {
				 this.setSprite(imageSemiTrans);
			 }
		 }
	}

	/** Toggles the mirrored state */
	public void mirror() {
		this.mirror = !mirror;
	}

	public void onRemoveFromScene() {
		clearProfitLabels();
	}

	/** Updates Scene based movement */
	public void onSceneUpdate() {
		// hasMoved is set once a modifier is present and is never reset.
		if (!hasMoved && moveModifier != null) {
			hasMoved = true;
		}
		// A finished modifier is replaced by its follow-up, which setMoveModifier starts
		// immediately.
		if (moveModifier != null && moveModifier.isFinished() && moveModifier.afterMoveModifier != null) {
			setMoveModifier(moveModifier.afterMoveModifier);
		}
	}

	/** Switches back to the unfiltered Image */
	public void restoreOriginal() {
		if (sprite instanceof Image && imageOriginal != null && getSprite() != imageOriginal) {
			this.setSprite(imageOriginal);
		}
	}

	public void scale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	/** Defines whether to delete the Texture from the OpenGL engine */
	public void setEnableGlTextureDelete(boolean value) {
		this.enableGlTextureDelete = value;
	}

	/** Set the Drawable's current image index */
	public void setFrame(int value) {
		this.currentFrame = value;
	}

	/** The upper left position in the game */
	public void setLocation(int x, int y) {
		// Only a changed position marks the cached viewport result as stale.
		locationChanged |= this.x != x || this.y != y;

		this.x = x;
		this.y = y;
	}

	public void setMirrored(boolean value) {
		this.mirror = value;
	}

	/** Adds a MoveModifier that makes this SpriteHolder change position */
	public void setMoveModifier(MoveModifier modifier) {
		// A null modifier clears movement without starting it.
		setMoveModifier(modifier, modifier != null);
	}
	
	/** Adds a MoveModifier that makes this SpriteHolder change position */
	public void setMoveModifier(MoveModifier modifier, boolean start) {
		this.moveModifier = modifier;
		if (start) {
			this.moveModifier.start();
		}
	}

	public void setPaintWhenOutsideViewport(boolean value) {
		this.paintWhenOutsideViewport = value;
	}

	/** True only when the item should be loaded at Scene initialization */
	public void setPreloadingRequired(boolean value) {
		this.isPreloadingRequired = value;
	}

	public void setSprite(Sprite sprite) {
		if (sprite == null) {
			// The previous sprite reference is kept, but the zero size makes the holder report as
			// outside the viewport.
			this.w = 0;
			this.h = 0;
		}
		else {
			// Size is read only when the identifier changes, so filtered variants keep the
			// holder's size.
			if (this.sprite == null || !sprite.getIdentifier().equals(this.sprite.getIdentifier())) {
				this.w = sprite.getWidth();
				this.h = sprite.getHeight();
			}

			// The layer is resolved and the holder is added to the Scene only once, on the first
			// sprite that has an identifier.
			if (sprite != null && sprite.getIdentifier() != null && layer == null) {
				layer = Scene.getLayer(sprite);
				Scene.add(this);
			}

			this.sprite = sprite;
		}
	}

	public void setVisible(boolean value) {
		this.visible = value;
	}

	/** Sets the drawing order; a Scene sort is forced only when the value changes and a layer is set */
	public void setZindex(int newZindex) {
		setZindex(newZindex, true);
	}

	/** Sets the drawing order; specifies whether a changed value with a layer set forces a Scene sort */
	public void setZindex(int newZindex, boolean force) {
		int oldZindex = zIndex;
		zIndex = newZindex;

		// A sort is requested only for holders that are already on a layer.
		if (force && newZindex != oldZindex && layer != null) {
			Scene.forceSortOnNextDraw();
		}
	}

	public void setZpriority(int newZpriority) {
		int oldZpriority = zPriority;
		zPriority = newZpriority;

		if (newZpriority != oldZpriority && layer != null) {
			Scene.forceSortOnNextDraw();
		}
	}

	/**
	 * Renders the labels into one bitmap, shown by a separate SpriteHolder that floats up from the
	 * unit and clears itself when finished.
	 */
	public class ProfitLabels {

		private ArrayList<ProfitLabel> labels;
		private BitmapSprite sprite;
		private SpriteHolder holder, unit;

		public ProfitLabels(ArrayList<ProfitLabel> items, SpriteHolder unit) {
			this.unit = unit;
			labels = items;

			createSprites();
		}

		public void animate() {
			if (holder != null && holder.moveModifier != null) {
				holder.setVisible(true);
				holder.moveModifier.start();
			}
		}

		public void clear() {
			if (labels != null) {
				for (ProfitLabel label : labels) {
					label.clear();
				}
				labels.clear();
			}
			if (holder != null) {
				// The zero size keeps the label holder from being painted, and it leaves the Scene.
				holder.setSprite(null);
				Scene.remove(holder);
			}
			labels = null;
			holder = null;
		}

		public void createSprites() {
			if (labels.size() > 0) {
				int count = 0;
				String identifier = "";
				LinearLayout view = new LinearLayout(GameActivity.instance);
				view.setOrientation(LinearLayout.VERTICAL);

				for (ProfitLabel item : labels) {
					if (item.getBitmap() != null) {
						// Labels "a" and "b" give "#a#b", so the texture identifier becomes
						// "/label_#a#b".
						identifier += "#" + item.getIdentifier();

						ImageView cell = new ImageView(GameActivity.instance);
						cell.setImageBitmap(item.getBitmap());

						view.addView(cell, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
						count++;
					}
				}
				if (count > 0) {
					view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

					// UNSPECIFIED lets the vertical stack take its natural size, and layout must
					// follow before draw.
					view.measure(
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

					if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
						Bitmap bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());

						view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

						if (bitmap != null) {
							try {
								if (!bitmap.isRecycled()) {
									Canvas canvas = new Canvas(bitmap);

									view.draw(canvas);
									sprite = new BitmapSprite(bitmap, "/label_" + identifier, false);

									final ProfitLabels owner = this;

									// removes the labels once the upward movement has finished
									holder = new SpriteHolder() {
										@Override
										public void onSceneUpdate() {
											super.onSceneUpdate();
											// hasMoved is set by super.onSceneUpdate once a
											// modifier exists. clear nulls holder, so later
											// updates skip this check.
											if (holder != null && holder.hasMoved && holder.moveModifier != null && holder.moveModifier.isFinished()) {
												owner.clear();
											}
										}
									};

									int x, y;
									// Starts hidden with the modifier not yet started, and animate
									// shows it and starts the rise.
									holder.setVisible(false);
									holder.setSprite(sprite);

									// Centers the label horizontally on the unit, with its
									// vertical center at a fifth of the unit's height. A unit at y
									// = 200 with height 100 and a label height of 30 gives y =
									// 205.
									x = unit.getX() + (unit.getWidth() - holder.getWidth()) / 2;
									y = unit.getY() + (unit.getHeight() / 5) - (holder.getHeight() / 2);

									holder.setLocation(x, y);
									// Moves 50 upward over a duration of 2000.
									holder.setMoveModifier(new MoveModifier(x, y, x, y - 50, 2000f), false);
								}
							}
							catch (Exception e) {
								F.debug(e);
							}
						}
					}
				}
			}
		}

		@Override
		public void finalize() {
			clear();
			try { super.finalize(); } catch (Throwable e) { }
		}
	}

}

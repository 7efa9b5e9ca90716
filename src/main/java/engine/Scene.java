/*
 * Draws every registered SpriteHolder each OpenGL frame and runs their per-frame updates, with all
 * state held statically. Callers queue holders through add and remove, and onDraw applies those
 * queues at the start of an unpaused frame, re-sorts when needed, then binds and paints each
 * holder, rebinding only when the sprite identifier changes. The first unpaused pass is a preload
 * that paints every sprite at the origin regardless of visibility and reports progress to
 * LoadingScreenProgress. setLayers must run before getLayer, and nothing is drawn until onResume
 * or setPaused(false) clears the initial pause.
 */
package engine;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import com.e3roid.drawable.texture.Texture;
import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.opengl.GLHelper;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import objects.Icon;
import objects.SpriteHolder;

public class Scene implements E3LifeCycle {

	/**
	 * Orders by layer index when both holders have a layer, then by z-index, then z-priority, then
	 * sprite identifier, so holders sharing a sprite end up adjacent. The -1 default stands for
	 * each branch where holder1 is the smaller.
	 */
	private static Comparator<SpriteHolder> comparator = new Comparator<SpriteHolder>() {

		@Override
		public int compare(SpriteHolder holder1, SpriteHolder holder2) {
			int result = -1;

			if (holder1.getLayer() != null && holder2.getLayer() != null && holder1.getLayer().index < holder2.getLayer().index) {

			} else if (holder1.getLayer() != null && holder2.getLayer() != null && holder1.getLayer().index > holder2.getLayer().index) {
				result = 1;
			} else if (holder1.getZindex() < holder2.getZindex()) {

			} else if (holder1.getZindex() > holder2.getZindex()) {
				result = 1;
			} else if (holder1.getZpriority() < holder2.getZpriority()) {

			} else if (holder1.getZpriority() > holder2.getZpriority()) {
				result = 1;
			} else if (holder1.sprite.getIdentifier().compareTo(holder2.sprite.getIdentifier()) < 0) {

			} else {
				result = holder1.sprite.getIdentifier().compareTo(holder2.sprite.getIdentifier()) > 0 ? 1 : 0;
			}
			return result;
		}
	};

	public static GL11 gl;

	/**
	 * The previous frame's viewport, compared each frame to set viewportChanged, which
	 * isWithinViewport receives.
	 */
	private static int prevViewportX;

	private static int prevViewportY;

	private static int prevViewportWidth;

	private static int prevViewportHeight;

	private static int viewportX;

	private static int viewportY;

	private static int viewportWidth;

	private static int viewportHeight;

	public static boolean measureFPS = false;

	public static boolean fullPaintJobDone = false;

	private static boolean paused = true;

	/**
	 * Stays true until a preload pass finishes without an exception; finishing it also marks
	 * loading progress as complete.
	 */
	private static boolean preloadingNeeded = true;

	private static boolean viewportChanged = true;

	private static boolean forceSortOnNextDraw = true;

	private static long draws = 0;

	private static long time = 0;

	public static long fps = 0;

	/**
	 * Timer for unloading unused textures: the first unload comes 10 seconds after the loading
	 * screen is hidden, then one every 5 seconds.
	 */
	private static Alert textureAlert;

	private static ArrayList<SpriteHolder> holders = new ArrayList<SpriteHolder>();

	/**
	 * Pending removals and additions, applied only inside an unpaused onDraw, so holders is only
	 * changed there.
	 */
	private static ArrayList<SpriteHolder> remove = new ArrayList<SpriteHolder>();

	private static ArrayList<SpriteHolder> add = new ArrayList<SpriteHolder>();

	private static Layer[] layers;

	/**
	 * The last layer in the array with an empty or null regular expression, set by setLayers.
	 */
	private static Layer defaultLayer;

	private static int sceneX;

	private static int sceneY;

	protected Engine engine;

	/**
	 * Null is ignored; the holder joins holders on the next unpaused draw, which then re-sorts.
	 */
	public static void add(SpriteHolder holder) {
		if (holder != null) add.add(holder);
	}

	@SuppressLint("WrongCall")
	private void bindSprite(GL11 gl, Sprite sprite) {
		// Loads the sprite's surface before its texture ID and buffer IDs are read.
		sprite.onLoadSurface(gl, false);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, sprite.getTextureID());
		// Resetting the modelview here also clears the extra transform left by a mirrored paint,
		// which is why onDraw forces a rebind after one.
		gl.glLoadIdentity();
		// With VBOs, index 0 of the hardware IDs holds the vertices and index 1 the element
		// indices, so paintSprite draws from offset 0. Otherwise client-side arrays are passed.
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, sprite.getGeneratedHardwareId()[0]);
			GLHelper.vertexZeroPointer(gl);

			GLHelper.bindBuffer(gl, sprite.getGeneratedTextureBufferId()[0]);
			GLHelper.texCoordZeroPointer(gl);

			GLHelper.bindElementBuffer(gl, sprite.getGeneratedHardwareId()[1]);
		} else {
			GLHelper.vertexPointer(gl, sprite.getVertexBuffer());
			GLHelper.texCoordPointer(gl, sprite.getCoordBuffer());
		}
	}

	public static void clear() {
		try {
			if (gl != null) {
				// Buffers are unloaded only when an earlier onDraw has captured a GL context; any
				// exception is swallowed.
				for (SpriteHolder holder : holders) if (holder != null && holder.sprite != null) holder.sprite.unloadBuffer(gl);
			}
			Image.clearCache();
		} catch (Exception e) {}
	}

	private boolean drawSprite(SpriteHolder holder) {
		// && binds tighter than ||, so an Icon is drawn whenever the view type is not SURFACES,
		// and any other holder only when it is visible and inside the viewport.
		return holder instanceof Icon && IsometricGame.viewType != IsometricGame.ViewType.SURFACES || holder.isVisible() && holder.isWithinViewport(viewportChanged, viewportX, viewportY, viewportWidth, viewportHeight);
	}

	public static void forceSortOnNextDraw() {
		forceSortOnNextDraw = true;
	}

	public static Layer getLayer(Sprite sprite) {
		for (int i = 0; i < layers.length; i++) {
			// This is a plain substring test, not a regular expression, and the first matching
			// non-default layer in array order wins.
			if (!layers[i].isDefault() && sprite.getIdentifier().contains(layers[i].assetRegExp)) return layers[i];
		}
		return defaultLayer;
	}

	private void paintSprite(GL11 gl, Sprite sprite, int x, int y, float scaleX, float scaleY, boolean mirror) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);

		// Scaling is about the point 1,1 and is skipped only when both factors are 0.
		if (scaleX != 0.0f || scaleY != 0.0f) {
			gl.glTranslatef(1.0f, 1.0f, 0.0f);
			gl.glScalef(scaleX, scaleY, 1.0f);
			gl.glTranslatef(-1.0f, -1.0f, 0.0f);
		}

		if (mirror) {
			// Flipping the x axis and shifting by the width keeps the sprite over the same area;
			// the reversed winding is why the front face is culled.
			gl.glScalef(-1.0f, 1.0f, 1.0f);
			gl.glTranslatef(-sprite.getWidth(), 0.0f, 0.0f);
			gl.glCullFace(GL10.GL_FRONT);
		}

		if (Engine.useVBO) {
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, 0);
		} else {
			gl.glDrawElements(GL10.GL_TRIANGLE_FAN, 4, GL10.GL_UNSIGNED_SHORT, sprite.getIndiceBuffer());
		}
		gl.glPopMatrix();

		// These run after the pop and restore back-face culling; the matrix they change is reset
		// by the glLoadIdentity of the next bind.
		if (mirror) {
			gl.glTranslatef(sprite.getWidth(), 0.0f, 0.0f);
			gl.glCullFace(GL10.GL_BACK);
			gl.glScalef(-1.0f, 1.0f, 1.0f);
		}
		GLHelper.checkError(gl);
	}

	public static void remove(SpriteHolder holder) {
		if (holder != null) {
			// Cancelling the pending add means that add then remove before a frame leaves the
			// holder out. Remove then add removes and re-adds it, since removals run first.
			remove.add(holder);
			add.remove(holder);
		}
	}

	public static void setLayers(Layer[] value) {
		layers = value;
		for (int i = 0; i < layers.length; i++) {
			Layer layer = layers[i];
			// The array position becomes the index the comparator sorts by.
			layer.index = i;
			if (layer.isDefault()) {
				defaultLayer = layer;
			}
		}
	}

	public static void setPaused(boolean value) {
		paused = value;
	}

	private void unbindSprite(GL11 gl) {
		GLHelper.bindBuffer(gl, 0);
		GLHelper.bindElementBuffer(gl, 0);
	}

	public static void update() {
		if (holders != null && !GameActivity.isLoadingscreenVisible() && GameActivity.isLoadingCompleted()) {
			try {
				for (int i = 0; i < holders.size(); i++) {
					// The size is rechecked on every step, so a list that shrank during the loop
					// is not indexed past its end.
					if (holders.size() > i) {
						SpriteHolder holder = holders.get(i);
						if (holder != null) holder.onSceneUpdate();
					}
				}
			} catch (Exception e) {
				F.debug(e);
			}
		}
	}

	@Override
	public void finalize() {
		try {
			clear();
			super.finalize();
		} catch (Throwable th) {}
	}

	public int getEventX(MotionEvent event, int offsetX, float zoom) {
		return getEventX(event, offsetX, zoom, 0);
	}

	public int getEventX(MotionEvent event, int offsetX, float zoom, int pointerIndex) {
		float x = event.getX(pointerIndex) - offsetX;
		// The offset is subtracted before scaling by the engine width over zoom, and the cast
		// truncates toward zero.
		return (int) (engine.getWidth() / zoom * x);
	}

	public int getEventY(MotionEvent event, int offsetY, float zoom) {
		return getEventY(event, offsetY, zoom, 0);
	}

	public int getEventY(MotionEvent event, int offsetY, float zoom, int pointerIndex) {
		float y = event.getY(pointerIndex) - offsetY;
		return (int) (engine.getHeight() / zoom * y);
	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	public void onDispose() {
		clear();
	}

	public void onDraw(GL10 pGL) {
		// Kept statically so that clear can unload buffers outside the draw call.
		gl = (GL11) pGL;

		GameActivity.updateTimePassedMillis();

		// While the loading screen shows, frames after the preload draw nothing.
		if (preloadingNeeded || !GameActivity.isLoadingscreenVisible()) {

			if (!GameActivity.isLoadingscreenVisible()) {
				if (textureAlert == null) textureAlert = Alert.setRelativeExpirationSeconds(10);
				if (textureAlert.isExpired()) {
					Texture.unloadUnusedTextures(gl);
					textureAlert = Alert.setRelativeExpirationSeconds(5);
				}
			}

			if (measureFPS) {
				if (time == 0) time = System.currentTimeMillis();
				draws++;
			}
			if (!paused) {
				viewportX = Engine.viewport.x;
				viewportY = Engine.viewport.y;
				viewportWidth = Engine.viewport.width;
				viewportHeight = Engine.viewport.height;

				// viewportChanged is true for this frame only when the viewport has moved or
				// resized.
				if (viewportX != prevViewportX || viewportY != prevViewportY || viewportWidth != prevViewportWidth || viewportHeight != prevViewportHeight) {
					viewportChanged = true;
					prevViewportX = viewportX;
					prevViewportY = viewportY;
					prevViewportWidth = viewportWidth;
					prevViewportHeight = viewportHeight;					
				} else {
					viewportChanged = false;
				}
				gl.glClear(GL11.GL_COLOR_BUFFER_BIT);
				GLHelper.switchToModelViewMatrix(gl);

				try {
					// Remove sprites which are marked to be removed
					if (remove != null && remove.size() > 0) {
						ArrayList<SpriteHolder> temp = new ArrayList<SpriteHolder>();
						temp.addAll(remove);
						remove.clear();
						for (SpriteHolder holder : temp) if (holder != null) holders.remove(holder);
						temp.clear();
					}

					boolean newSpriteAdded = false;

					if (add != null && add.size() > 0) {
						ArrayList<SpriteHolder> temp = new ArrayList<SpriteHolder>();
						temp.addAll(add);
						add.clear();

						for (SpriteHolder holder : temp) {
							if (holder != null) {
								holders.add(holder);
								newSpriteAdded = true;
							}
						}
						temp.clear();
					}

					// Sort tile holders by their layers, z-indexes, z-priorities and identifiers (so we can use the same sprite over and over again without unbinding the buffer)
					if (newSpriteAdded || forceSortOnNextDraw) {
						// Removals keep the existing order, so only additions or an explicit
						// request trigger a sort.
						Collections.sort(holders, comparator);
						forceSortOnNextDraw = false;
					}

					String lastIdentifier = null;
					int holdersSize = holders.size();
					for (int i = 0; i < holdersSize; i++) {
						// keepAlive runs for every holder with a texture sprite, whether on screen
						// or not, so unloadUnusedTextures spares them.
						SpriteHolder holder = holders.get(i);

						// This texture will not be unloaded as long as we keep alive
						if (holder.sprite != null && holder.sprite instanceof Texture) {
							((Texture) holder.sprite).keepAlive();
						}

						// Only draw if sprite is visible and if sprite has a sprite, except we are preloading the sprites...
						if (holder.sprite != null && (preloadingNeeded || drawSprite(holder))) {

							// Layer moveSpeed scales the viewport offset for parallax: viewportX
							// 200 with speed 0.5 gives sceneX 100.
							sceneX = (int) (viewportX * (holder.getLayer() == null ? 1.0f : holder.getLayer().getMoveSpeed()));
							sceneY = (int) (viewportY * (holder.getLayer() == null ? 1.0f : holder.getLayer().getMoveSpeed()));

							String identifier = holder.sprite.getIdentifier();

							// We only need to bind the sprite if it's not the same under the last paint job (so we don't need to unbind, bind everytime we have a new sprite in the holder)
							if (lastIdentifier == null || !lastIdentifier.equalsIgnoreCase(identifier)) {
								unbindSprite(gl);
								bindSprite(gl, holder.sprite);
							}

							// While preloading, sprites are painted at the origin without scaling or mirroring
							if (preloadingNeeded) {
								// Progress follows the holder index, so index 25 of 100 holders
								// reports 2500.
								LoadingScreenProgress.setPaintingProgress(i * LoadingScreenProgress.MAX_PROGRESS / holders.size());
								paintSprite(gl, holder.sprite, 0, 0, 1.0f, 1.0f, false);
							} else {
								paintSprite(gl, holder.sprite, sceneX + holder.getX(), sceneY + holder.getY(), holder.scaleX, holder.scaleY, holder.mirror);
							}

							// A mirrored sprite forces a rebind of the next sprite
							lastIdentifier = holder.mirror ? null : identifier;
						}
					}
					unbindSprite(gl);
					fullPaintJobDone = true;
					if (preloadingNeeded) {
						LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
						preloadingNeeded = false;
					}
				} catch (Exception e) {
					F.debug(e);
				}
			}
			// FPS is averaged over more than a second: 58 draws in 1020 ms gives 58000 / 1020 =
			// 56.
			if (measureFPS && System.currentTimeMillis() - time > 1000) {
				fps = draws * 1000 / (System.currentTimeMillis() - time);
				time = 0;
				draws = 0;
			}
		}
	}

	public void onLoadEngine(Engine engine) {
		this.engine = engine;
	}

	@Override
	public void onPause() {
		paused = true;
	}

	@Override
	public void onResume() {
		paused = false;
	}
}

/*
 * Loads an image from an asset path as an OpenGL ES 1.1 texture and draws it as a textured quad,
 * optionally cut into equally wide animation frames side by side. Construction goes through
 * fromCache, which hands back a shared single-frame instance per path from a static cache or
 * builds a new image; applyFilter builds a separate image of the same asset with a filter. Like
 * BitmapSprite, the constructor builds Java-side vertex, index and coordinate buffers,
 * onLoadSurface generates GL buffer names and uploads them with the texture, and setFrame switches
 * among per-frame coordinate buffers held in bufferCache.
 */
package drawables;

import android.annotation.SuppressLint;

import com.e3roid.drawable.texture.AssetTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;

import engine.Engine;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("UseSparseArrays")
public class Image extends AssetTexture implements Sprite {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int RECTANGLE_POINTS = 4;
	protected static final short[] RECTANGLE_INDICE = { 0, 1, 2, 3 };

	/**
	 * Static and shared by all instances; only single-frame images are stored, by the constructor,
	 * and entries stay until clearCache.
	 */
	private static HashMap<String, Image> cache = new HashMap<String, Image>();

	/**
	 * Per-frame coordinate buffers keyed by frame index, built on demand by reloadTile and cleared
	 * on a forced reload.
	 */
	private HashMap<Integer, FastFloatBuffer>  bufferCache = new HashMap<Integer, FastFloatBuffer>();

	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer coordBuffer;
	/**
	 * GL buffer names: [0] vertices, [1] element indices; generated in onLoadSurface, deleted in
	 * unloadBuffer.
	 */
	protected final int[] GENERATED_HARDWAREID = new int[2];

	protected boolean removed = false;
	protected boolean visible = true;
	protected boolean enablerotation = true;
	protected boolean enablescaling = true;
	protected int x = 0;
	protected int y = 0;
	protected int z = 0;
	protected int zIndex = 0;
	protected int frames = 1;

	/**
	 * Coordinate buffer name; setFrame replaces it with the active frame's buffer name.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
	protected float[] translateParams = {0.0f, 0.0f, 0.0f};
	protected float[] rotateParams = {0.0f, 0.0f, 0.0f, 2.0f};
	protected float[] scaleParams = { 1.0f, 1.0f, 0.0f, 0.0f };
	protected float[] rotateCenter = { 0.0f, 0.0f };
	protected float[] scaleCenter = { 0.0f, 0.0f };

	private final int[] GENERATED_TILED_ID = new int[1];
	private int currentFrame = 0;
	private String assetPath;

	public static void clearCache() {
		cache.clear();
	}

	public static Image fromCache(String assetPath) {
		return fromCache(assetPath, 1);
	}

	/**
	 * A cached image is returned whatever frames asks for, so fromCache(p, 4) after fromCache(p)
	 * gives the 1-frame image. A multi-frame request for an uncached path builds a new image on
	 * every call, since only frames == 1 is cached.
	 */
	public static Image fromCache(String assetPath, int frames) {
		if (cache.containsKey(assetPath)) {
			return cache.get(assetPath);
		} else {
			return new Image(assetPath, frames);
		}
	}

	private Image(String assetPath) {
		this(assetPath, 1);
	}

	private Image(String assetPath, int frames) {
		super(assetPath, Texture.Option.REPEATING_BILINEAR);

		this.assetPath = assetPath;
		this.frames = frames;
		// A 300-wide asset with frames = 3 gives a 100-wide quad; frames = 0 throws
		// ArithmeticException.
		setSize(getWidth() / frames, getHeight());
		// Must come after setSize, since the center is half the frame size.
		useDefaultRotationAndScaleCenter();

		this.createBuffers();

		// The first single-frame image for a path stays cached; later ones, such as images from
		// applyFilter on that path, are not stored over it.
		if (frames == 1 && !cache.containsKey(assetPath)) {
			cache.put(assetPath, this);
		}
	}

	public Image applyFilter(final AssetTexture.Filter filter) {
		// The filtered copy reads the same asset and gets an identifier with "_filter" and the
		// filter's hash code appended, so different filters on one asset yield different
		// identifiers.
		Image img = new Image(this.assetPath, frames) {
			public String getIdentifier() {
				// "filter" here is the inherited field of the new image
				return super.getIdentifier() + "_filter" + filter.hashCode();
			}
		};
		// The coordinate buffer was built in the constructor for frame 0, before this copy.
		img.currentFrame = this.currentFrame;
		img.filter = filter;

		return img;
	}

	protected void checkGLError(final GL10 pGL) {
		final int error = pGL.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	/**
	 * Corner order matches the coordinate order, so index i joins vertex i with coordinate pair i.
	 */
	protected void createBuffers() {
		vertexBuffer = FastFloatBuffer.createBuffer(new float[] {
			x, y, z,
			x, y + height, z,
			x + width, y + height, z,
			x + width, y, z
		});

		this.indiceBuffer = ShortBuffer.wrap(RECTANGLE_INDICE);
		this.coordBuffer = FastFloatBuffer.createBuffer(new float[] {
			getCoordStartX(), getCoordStartY(),
			getCoordStartX(), getCoordEndY(),
			getCoordEndX(), getCoordEndY(),
			getCoordEndX(), getCoordStartY()
		});
	}

	/**
	 * Only Java-side buffers and the cache are cleared; GL names are not deleted. Exceptions from
	 * the superclass finalizer are swallowed.
	 */
	@Override
	public void finalize() {
		try { super.finalize(); } catch (Throwable e) { }

		if (bufferCache != null) {
			bufferCache.clear();
		}

		if (vertexBuffer != null) {
			vertexBuffer.clear();
		}
		if (coordBuffer != null) {
			coordBuffer.clear();
		}
		if (indiceBuffer != null) {
			indiceBuffer.clear();
		}
		bufferCache = null;
		vertexBuffer = null;
		coordBuffer = null;
		indiceBuffer = null;
	}

	/**
	 * Multi-frame images take a new GL buffer name for a frame's coordinate buffer; single-frame
	 * images use the asset texture's name.
	 */
	@Override
	protected int generateTextureID(GL10 gl) {
		final GL11 gl11 = (GL11) gl;
		int id = 0;

		if (frames > 1) {
			gl11.glGenBuffers(1, this.GENERATED_TILED_ID, 0);
			id =  this.GENERATED_TILED_ID[0];
		}
		else {
			id = super.generateTextureID(gl11);
		}

		return id;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	/**
	 * Frame n ends at width*(n+1) texels over the GL width: width 100, frame 1, GL width 512 gives
	 * 200/512 ≈ 0.39.
	 */
	public float getCoordEndX() {
		return (float)(width * (this.currentFrame + 1)) / (float)getGLWidth();
	}

	/**
	 * 0 when flipped, else height over GL height; getCoordStartY gives the reverse, swapping the
	 * vertical range.
	 */
	public float getCoordEndY() {
		return (float)(isFlipped() ? this.height - this.height : this.height) / (float)getGLHeight();
	}

	public float getCoordStartX() {
		return (float)(width * this.currentFrame) / (float)getGLWidth();
	}

	public float getCoordStartY() {
		return (float)(isFlipped() ? this.height - 0.0f : 0.0f) / (float)getGLHeight();
	}

	public int getFrameWidth() {
		return width;
	}

	public int getFramesAmount() {
		return frames;
	}

	public int[]  getGeneratedHardwareId() {
		return this.GENERATED_HARDWAREID;
	}

	public int[]  getGeneratedTextureBufferId() {
		return this.GENERATED_TEXTURE_BUFFER_ID;
	}

	/**
	 * Anonymous subclasses from applyFilter extend this with a filter suffix.
	 */
	public String getIdentifier() {
		return assetPath;
	}

	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	public float[] getLocalCenterCoordinates() {
		return new float[]{ getWidth() * 0.5f, getHeight() * 0.5f };
	}

	public int getTileHeight() {
		return height;
	}

	public int getTileIndexX() {
		return this.currentFrame;
	}

	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public int getZindex() {
		return zIndex;
	}

	public boolean isRemoved() {
		return removed;
	}

	protected void loadTextureBuffer(GL11 gl) {
		this.loadTextureBuffer(gl, this.coordBuffer);
	}

	/**
	 * Per-frame buffers are uploaded once under their own name and marked loaded; the single-frame
	 * buffer is uploaded only with VBOs on. The given buffer becomes coordBuffer.
	 */
	protected void loadTextureBuffer(GL11 gl, FastFloatBuffer buffer) {
		if (this.frames > 1) {
			if (!buffer.isLoaded()) {
				GLHelper.bindBuffer(gl, buffer.getBufferID());
				GLHelper.bufferFloatData(gl, buffer.capacity(), buffer, GL11.GL_STATIC_DRAW);
				buffer.setLoaded(true);
			}
		} else {
			if (Engine.useVBO) {
				GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
				GLHelper.bufferFloatData(gl, buffer.capacity(), buffer, GL11.GL_STATIC_DRAW);
			}
		}
		this.coordBuffer = buffer;
	}

	protected void loadVertexBuffer(GL11 gl) {
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
			GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), vertexBuffer, GL11.GL_STATIC_DRAW);
			GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
			GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, indiceBuffer, GL11.GL_STATIC_DRAW);
		}
	}

	public void onLoadSurface(GL10 gl) {
		this.onLoadSurface(gl, false);
	}

	/**
	 * Deleting the old buffers first also clears the loaded flag, so the texture is loaded again;
	 * the frame cache is cleared so frames get new buffer names.
	 */
	public void onLoadSurface(final GL10 pGL, final boolean forceReload) {
		final GL11 gl11 = (GL11)pGL;

		if (forceReload || !this.isLoaded()) {
			final boolean wasLoaded = this.isLoaded();
			if (forceReload && wasLoaded) {
				this.unloadBuffer(gl11);
			}

			gl11.glGenBuffers(this.GENERATED_HARDWAREID.length, this.GENERATED_HARDWAREID, 0);
			this.loadVertexBuffer(gl11);

			if (forceReload && wasLoaded) {
				this.unloadTexture(gl11);
			}

			if (!this.isLoaded()) {
				this.loadTexture(gl11);
			}

			if (forceReload) {
				this.bufferCache.clear();
			}

			gl11.glGenBuffers(1, this.GENERATED_TEXTURE_BUFFER_ID, 0);
			this.loadTextureBuffer(gl11, this.coordBuffer);
		}
	}

	/**
	 * GL names and texture stay allocated; only Java references are dropped.
	 */
	public void onRemove() {
		this.removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	public void reload() {
		this.createBuffers();
	}

	/**
	 * Frames are not bounded: with 3 frames, frame 3 gives x coordinates 1.0 to 1.33.
	 */
	public FastFloatBuffer reloadTile(GL11 gl) {
		FastFloatBuffer buffer;

		if (bufferCache.containsKey(this.currentFrame)) {
			buffer = bufferCache.get(this.currentFrame);
		} else {
			buffer = FastFloatBuffer.createBuffer(new float[] {
				getCoordStartX(), getCoordStartY(),
				getCoordStartX(), getCoordEndY(),
				getCoordEndX(), getCoordEndY(),
				getCoordEndX(), getCoordStartY()
			});

			buffer.setBufferID(generateTextureID(gl));

			bufferCache.put(this.currentFrame, buffer);
		}

		return buffer;
	}

	public void remove(GL10 gl) {
		super.remove(gl);
	}

	/**
	 * Single-frame images ignore this; a frame change uploads at most once per frame, and the name
	 * copy every call keeps the drawn buffer on the active frame.
	 */
	public void setFrame(GL11 gl, int frameIndex) {
		if (this.frames > 1) {
			if (this.currentFrame != frameIndex) {
				this.currentFrame = frameIndex;
				this.loadTextureBuffer(gl, reloadTile(gl));
			}

			if (this.coordBuffer != null) {
				this.GENERATED_TEXTURE_BUFFER_ID[0] = coordBuffer.getBufferID();
			}
		}
	}

	public void setRotationAndScaleCenter(final float pX, final float pY) {
		this.setRotationCenter(pX, pY);
		this.setScaleCenter(pX, pY);
	}

	public void setRotationCenter(final float pX, final float pY) {
		this.rotateCenter[0] = pX;
		this.rotateCenter[1] = pY;
	}

	public void setScaleCenter(final float pX, final float pY) {
		this.scaleCenter[0] = pX;
		this.scaleCenter[1] = pY;
	}

	public void setZindex(final int zindex) {
		this.zIndex = zindex;
	}

	/**
	 * Non-reusable loaded textures are freed; the loaded flag is cleared either way.
	 */
	protected void unload(GL10 pGL) {
		if (!this.isReusable() && this.isLoaded()) {
			this.unloadTexture(pGL);
		}

		this.setLoaded(false);
	}

	/**
	 * Only positive names are deleted since 0 means none was generated; clearing the loaded flag
	 * forces a full reload next time.
	 */
	public void unloadBuffer(final GL11 pGL) {
		if (this.GENERATED_HARDWAREID[0] > 0) {
			GLHelper.deleteBuffer(pGL, this.GENERATED_HARDWAREID[0]);
		}
		if (this.GENERATED_HARDWAREID[1] > 0) {
			GLHelper.deleteElementBuffer(pGL, this.GENERATED_HARDWAREID[1]);
		}

		this.setLoaded(false);
	}

	public void unloadTexture(GL10 gl) {
		super.unloadTexture(gl);
	}

	public void useDefaultRotationAndScaleCenter() {
		final float[] c = this.getLocalCenterCoordinates();
		this.setRotationAndScaleCenter(c[0], c[1]);
	}
}

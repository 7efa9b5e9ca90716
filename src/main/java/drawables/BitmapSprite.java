/*
 * Wraps an Android Bitmap as an OpenGL ES 1.1 texture and draws it as a textured quad, optionally
 * cut into equally wide animation frames laid side by side. The constructor sizes the quad to one
 * frame and builds three Java-side buffers: four corner vertices, the index list 0..3, and texture
 * coordinates for the current frame. onLoadSurface must run with a live GL context before drawing;
 * it generates buffer names, uploads vertices and indices when Engine.useVBO is set, loads the
 * texture and uploads the coordinates. For multi-frame sprites, setFrame swaps in a per-frame
 * coordinate buffer kept in bufferCache and points GENERATED_TEXTURE_BUFFER_ID at it.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import engine.Engine;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

@SuppressLint("UseSparseArrays")
public class BitmapSprite extends BitmapTexture implements Sprite {
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	public static final int RECTANGLE_POINTS = 4;
	protected static final short[] RECTANGLE_INDICE = { 0, 1, 2, 3 };

	/**
	 * Per-frame texture-coordinate buffers keyed by frame index, filled lazily by reloadTile and
	 * emptied on a forced reload.
	 */
	private HashMap<Integer, FastFloatBuffer>  bufferCache = new HashMap<Integer, FastFloatBuffer>();

	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer coordBuffer;
	/**
	 * Two GL buffer names, [0] for vertex data and [1] for element indices, filled by glGenBuffers
	 * in onLoadSurface and deleted by unloadBuffer when positive.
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
	 * GL buffer name holding texture coordinates; for multi-frame sprites setFrame overwrites it
	 * with the active frame buffer's name.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];
	protected float[] color = {1.0f, 1.0f, 1.0f, 1.0f};
	protected float[] translateParams = {0.0f, 0.0f, 0.0f};
	protected float[] rotateParams = {0.0f, 0.0f, 0.0f, 2.0f};
	protected float[] scaleParams = { 1.0f, 1.0f, 0.0f, 0.0f };
	protected float[] rotateCenter = { 0.0f, 0.0f };
	protected float[] scaleCenter = { 0.0f, 0.0f };

	/**
	 * Receives one new buffer name each time generateTextureID runs for a multi-frame sprite.
	 */
	private final int[] GENERATED_TILED_ID = new int[1];
	private int currentFrame = 0;
	private String identifier;

	public BitmapSprite(final Bitmap pBitmap, final String identifier, final int frames, final boolean recycle) {
		super(pBitmap, Texture.Option.REPEATING_BILINEAR);

		this.recycleBitmap(recycle);
		this.identifier = identifier;

		this.frames = frames;
		// Each frame is a column of the bitmap: a 256-wide strip with frames = 4 gives a 64-wide
		// quad. Integer division drops any remainder, and frames = 0 throws ArithmeticException.
		setSize(getWidth() / frames, getHeight());
		// Has to follow setSize, because the center is half of the new frame size (32 across in
		// the example above).
		useDefaultRotationAndScaleCenter();

		// createBuffers reads width, height and currentFrame, so it runs after they are set.
		this.createBuffers();
	}

	public BitmapSprite(final Bitmap pBitmap, final String identifier, final boolean recycle) {
		this(pBitmap, identifier, 1, recycle);
	}

	protected void checkGLError(final GL10 pGL) {
		final int error = pGL.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	/**
	 * Corners go (x,y), (x,y+h), (x+w,y+h), (x+w,y), the same order as the texture coordinates
	 * below, so index i pairs vertex i with coordinate pair i.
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
	 * Clears only the Java-side buffers and the frame cache; GL buffer names are not deleted here.
	 * Any Throwable from the superclass finalizer is swallowed so these steps still run.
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
	 * Multi-frame sprites get a fresh GL buffer name, which reloadTile stores as one frame's
	 * coordinate-buffer name; single-frame sprites use the base texture's name. The cast throws
	 * ClassCastException on a context without GL11.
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

	public FastFloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	/**
	 * Frame n spans texels width*n to width*(n+1), divided by the GL texture width: width 64,
	 * frame 2, GL width 256 gives 192/256 = 0.75.
	 */
	public float getCoordEndX() {
		return (float)(width * (this.currentFrame + 1)) / (float)getGLWidth();
	}

	/**
	 * Flipped gives 0 (height - height); otherwise height over GL height, e.g. 100/128 ≈ 0.78.
	 * With getCoordStartY this swaps the vertical range when flipped.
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

	public String getIdentifier() {
		return identifier;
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
	 * Multi-frame: uploads a per-frame buffer once under its own name and marks it loaded, so
	 * going back to a cached frame uploads nothing. Single-frame: uploads under
	 * GENERATED_TEXTURE_BUFFER_ID only when VBOs are on. In both cases the buffer becomes
	 * coordBuffer.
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

	/**
	 * Needs GENERATED_HARDWAREID filled by glGenBuffers first; without VBOs nothing is uploaded.
	 */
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
	 * Old GL buffers are deleted before new names are generated; unloadBuffer clears the loaded
	 * flag, so the texture is loaded again below. The frame cache is dropped so frames get rebuilt
	 * with new buffer names.
	 */
	public void onLoadSurface(final GL10 pGL, final boolean forceReload) {
		final GL11 gl11 = (GL11)pGL;

		if (forceReload || !this.isLoaded()) {
			final boolean wasLoaded = this.isLoaded();
			if (forceReload && wasLoaded) {
				this.unloadBuffer(gl11);
			}

			gl11.glGenBuffers(this.GENERATED_HARDWAREID.length, this.GENERATED_HARDWAREID, 0);
			loadVertexBuffer(gl11);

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
			loadTextureBuffer(gl11, this.coordBuffer);
		}
	}

	/**
	 * Only the Java references are dropped; GL names and the texture are left untouched. reload
	 * rebuilds the buffers.
	 */
	public void onRemove() {
		this.removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	/**
	 * Rebuilds buffers from the current position, size and frame; nothing is sent to GL until the
	 * next load.
	 */
	public void reload() {
		this.createBuffers();
	}

	/**
	 * Frame indexes are not range-checked: with 4 frames, frame 5 gives x coordinates 1.25 to 1.5.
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

	/**
	 * Single-frame sprites ignore this. The upload happens only when the frame changes, but the
	 * buffer name is copied on every call so the drawn buffer follows the active frame. Example:
	 * frames 4, 0 to 2 fetches or builds frame 2's buffer and uploads it once.
	 */
	public void setFrame(GL11 gl, int frameIndex) {
		if (this.frames > 1) {
			if (this.currentFrame != frameIndex) {
				this.currentFrame = frameIndex;
				loadTextureBuffer(gl, reloadTile(gl));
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
	 * The texture is freed only when not reusable and loaded; the loaded flag is cleared either
	 * way.
	 */
	protected void unload(GL10 pGL) {
		if (!this.isReusable() && this.isLoaded()) {
			this.unloadTexture(pGL);
			Debug.d(String.format("%s is unloaded.", describe()));
		}

		this.setLoaded(false);
	}

	/**
	 * A name of 0 means none was generated, so only positive names are deleted. The names stay in
	 * the array, and clearing the loaded flag makes the next onLoadSurface reload everything.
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

	public void useDefaultRotationAndScaleCenter() {
		final float[] c = this.getLocalCenterCoordinates();
		this.setRotationAndScaleCenter(c[0], c[1]);
	}
}

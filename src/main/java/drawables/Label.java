/*
 * Renders text into a bitmap that serves as this object's own OpenGL texture, and describes a
 * textured quad of the same size to draw it on. The static getBitmap measures the lines with the
 * text paint, pads them, and draws each line twice: first with the outline paint, then with the
 * fill paint. The constructor and setText both follow the same order: make the bitmap, set the
 * size from it, centre the rotation and scale point, then build the vertex, index and
 * texture-coordinate buffers from that size. Nothing reaches the GPU until onLoadSurface runs with
 * a GL context; when Engine.useVBO is set, it generates buffer ids and fills them. onRemove drops
 * the buffer references and marks the label removed.
 */
package drawables;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.e3roid.drawable.texture.BitmapTexture;
import com.e3roid.drawable.texture.Texture;
import com.e3roid.opengl.FastFloatBuffer;
import com.e3roid.opengl.GLHelper;
import com.e3roid.util.Debug;

import common.F;

import engine.Engine;
import engine.GameActivity;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import managers.ResourceManager;

/**
 * The inherited texture holds the rendered label image, and the buffers built below map that whole
 * image onto a rectangle that is exactly as wide and tall as the bitmap.
 */
@SuppressLint("FloatMath")
public class Label extends BitmapTexture implements Sprite {

	// ===========================================================
	// Constants
	// ===========================================================

	protected static final int RECTANGLE_POINTS = 4;
	/**
	 * Walks the four corners in the order createBuffers lays them out, going round the rectangle's
	 * edge.
	 */
	protected static final short[] RECTANGLE_INDICE = { 0, 1, 2, 3 };
	/**
	 * Pixels added on each side of the text, so 100 px of measured text gives a 106 px wide
	 * bitmap.
	 */
	private static final int padding = 3;

	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;

	// ===========================================================
	// Fields
	// ===========================================================

	protected final int[] GENERATED_HARDWAREID = new int[2];

	/**
	 * Set only by onRemove, and nothing in this class resets it.
	 */
	protected boolean removed = false;
	protected boolean visible = true;

	/**
	 * Corner of the quad in local coordinates. createBuffers reads it, so a change only shows
	 * after the buffers are rebuilt.
	 */
	protected int x = 0;
	protected int y = 0;
	protected int z = 0;

	/**
	 * Stays zero unless onLoadSurface generates an id with VBOs on; unloadBuffer uses zero to mean
	 * no buffer exists.
	 */
	protected final int[] GENERATED_TEXTURE_BUFFER_ID = new int[1];

	protected float[] color = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };

	protected float[] translateParams = new float[] { 0, 0, 0 };
	protected float[] rotateParams = new float[] { 0, 0, 0, 2 };
	protected float[] scaleParams = new float[] { 1, 1, 0, 0 };
	/**
	 * Both centres are local pixel coordinates; the constructor and setText reset them to half the
	 * width and height, e.g. (53, 20) for a 106 by 40 label.
	 */
	protected float[] rotateCenter = new float[] { 0, 0 };
	protected float[] scaleCenter = new float[] { 0, 0 };

	protected FastFloatBuffer vertexBuffer;
	protected ShortBuffer indiceBuffer;
	protected FastFloatBuffer coordBuffer;

	private Paint textPaint;
	private Paint backPaint;
	private Paint outlinePaint;

	/**
	 * Equal texts give equal identifiers, whatever paints were used.
	 */
	private String identifier;

	// ===========================================================
	// Constructors
	// ===========================================================

	public Label(String text, Paint textPaint, Paint backPaint, Paint outlinePaint) {
		// getBitmap is static because the bitmap must exist before the superclass constructor
		// runs, which is before any field of this object is set.
		super(getBitmap(text, textPaint, backPaint, outlinePaint), Texture.Option.REPEATING_BILINEAR);
		identifier = "/label_" + text;

		this.textPaint = textPaint;
		this.backPaint = backPaint;
		this.outlinePaint = outlinePaint;

		// createBuffers and getLocalCenterCoordinates read the size, so it must be set before
		// either of them runs.
		this.setSize(this.getWidth(), this.getHeight());

		this.useDefaultRotationAndScaleCenter();

		this.createBuffers();
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	protected void checkGLError(GL10 gl) {
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			throw new RuntimeException("GLError 0x" + Integer.toHexString(error));
		}
	}

	public Label copy() {
		// Gives a label with empty text; "" splits into one empty line, so the bitmap is only
		// padding wide (6 px).
		return this.copy("");
	}

	public Label copy(String text) {
		// The Paint objects are passed on as the same references, so changing a paint later
		// affects bitmaps that either label renders afterwards.
		return new Label(text, this.textPaint, this.backPaint, this.outlinePaint);
	}

	protected void createBuffers() {
		// With x, y and z at 0 and a 106 by 40 size, the corners are (0,0), (0,40), (106,40),
		// (106,0).
		float[] vertices = new float[] { x, y, z,
				x, y + this.height, z,
				x + this.width, y + this.height, z,
				x + this.width, y, z };
		
		this.vertexBuffer = FastFloatBuffer.createBuffer(vertices);
		this.indiceBuffer = ShortBuffer.wrap(Label.RECTANGLE_INDICE);
		// Follows the same corner order as the vertices, so each quad corner gets the matching
		// corner of the texture region.
		this.coordBuffer = FastFloatBuffer.createBuffer(
				new float[] {
						this.getCoordStartX(), this.getCoordStartY(),
						this.getCoordStartX(), this.getCoordEndY(),
						this.getCoordEndX(), this.getCoordEndY(),
						this.getCoordEndX(), this.getCoordStartY() });
	}

	public FastFloatBuffer getCoordBuffer() {
		return this.coordBuffer;
	}

	public int[] getGeneratedHardwareId() {
		return GENERATED_HARDWAREID;
	}

	public int[] getGeneratedTextureBufferId() {
		return GENERATED_TEXTURE_BUFFER_ID;
	}

	public String getIdentifier() {
		return this.identifier;
	}

	public Buffer getIndiceBuffer() {
		return indiceBuffer;
	}

	public float[] getLocalCenterCoordinates() {
		return new float[] { this.getWidth() * 0.5f, this.getHeight() * 0.5f };
	}

	public FastFloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public boolean isRemoved() {
		return this.removed;
	}

	protected void loadTextureBuffer(final GL11 gl) {
		loadTextureBuffer(gl, this.coordBuffer);
	}

	protected void loadTextureBuffer(final GL11 gl, final FastFloatBuffer pTextureBuffer) {
		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, GENERATED_TEXTURE_BUFFER_ID[0]);
			// Without VBOs, nothing is uploaded and only the reference below is kept.
			GLHelper.bufferFloatData(gl, pTextureBuffer.capacity(), pTextureBuffer, GL11.GL_STATIC_DRAW);
		}
		this.coordBuffer = pTextureBuffer;
	}

	protected void loadVertexBuffer(final GL11 gl) {
		if (Engine.useVBO) {
			// Vertex Buffer
			GLHelper.bindBuffer(gl, GENERATED_HARDWAREID[0]);
			GLHelper.bufferFloatData(gl, vertexBuffer.capacity(), this.vertexBuffer, GL11.GL_STATIC_DRAW);

			// Indice Buffer
			GLHelper.bindElementBuffer(gl, GENERATED_HARDWAREID[1]);
			// Uploads four indices, one for each corner.
			GLHelper.bufferElementShortData(gl, RECTANGLE_INDICE.length, this.indiceBuffer, GL11.GL_STATIC_DRAW);
		}
	}

	public void onLoadSurface(GL10 gl) {
		this.onLoadSurface(gl, false);
	}

	public void onLoadSurface(GL10 gl, boolean forceReload) {
		GL11 gl11 = (GL11) gl;

		if (forceReload || !isLoaded()) {
			// Read first, because unloadBuffer clears the loaded flag. After a forced reload of a
			// loaded label, the isLoaded check below is therefore false, so loadTexture runs
			// again.
			boolean wasLoaded = isLoaded();
			// reload vertex and index buffers
			if (forceReload && wasLoaded)
				unloadBuffer(gl11);
			// Fills both ids: the vertex buffer goes in slot 0 and the index buffer in slot 1.
			if (Engine.useVBO)
				gl11.glGenBuffers(this.GENERATED_HARDWAREID.length, this.GENERATED_HARDWAREID, 0);
			this.loadVertexBuffer(gl11);

			// reload texture
			if (forceReload && wasLoaded)
				unloadTexture(gl11);
			if (!isLoaded())
				loadTexture(gl11);
			// Texture coordinates get their own buffer id, separate from the two vertex ids.
			if (Engine.useVBO)
				gl11.glGenBuffers(1, GENERATED_TEXTURE_BUFFER_ID, 0);
			this.loadTextureBuffer(gl11, this.coordBuffer);
		}
	}

	public void onRemove() {
		// The buffers are nulled, so the loaders above must not run afterwards until setText calls
		// createBuffers again.
		this.removed = true;
		this.vertexBuffer = null;
		this.indiceBuffer = null;
		this.coordBuffer = null;
	}

	public void reload() {
	}

	public void setRotationAndScaleCenter(float pX, float pY) {
		this.setRotationCenter(pX, pY);
		this.setScaleCenter(pX, pY);
	}

	public void setRotationCenter(float pX, float pY) {
		this.rotateCenter[0] = pX;
		this.rotateCenter[1] = pY;
	}

	public void setScaleCenter(float pX, float pY) {
		this.scaleCenter[0] = pX;
		this.scaleCenter[1] = pY;
	}
	
	public void setText(String text) {
		Bitmap bitmap = getBitmap(text, this.textPaint, this.backPaint, this.outlinePaint);
		this.setBitmap(bitmap);
		// Size and centre change before createBuffers, because it reads the new width and height.
		this.setSize(bitmap.getWidth(), bitmap.getHeight());
		this.useDefaultRotationAndScaleCenter();
		this.createBuffers();
	}

	protected void unload(GL10 pGL) {
		// The texture is kept when reusable, but the loaded flag is always cleared, so the next
		// onLoadSurface runs its load path.
		if (!this.isReusable() && this.isLoaded()) {
			this.unloadTexture(pGL);
			Debug.d(String.format("%s is unloaded.", describe()));
		}
		this.setLoaded(false);
	}

	public void unloadBuffer(GL11 pGL) {
		// An id of zero means the buffer was never generated, so there is nothing to delete.
		if (GENERATED_HARDWAREID[0] > 0) {
			GLHelper.deleteBuffer(pGL, this.GENERATED_HARDWAREID[0]);
		}
		if (GENERATED_HARDWAREID[1] > 0) {
			GLHelper.deleteElementBuffer(pGL, this.GENERATED_HARDWAREID[1]);
		}
		if (GENERATED_TEXTURE_BUFFER_ID[0] > 0) {
			GLHelper.deleteBuffer(pGL, this.GENERATED_TEXTURE_BUFFER_ID[0]);
		}
		this.setLoaded(false);
	}

	public void useDefaultRotationAndScaleCenter() {
		float[] centerCoords = this.getLocalCenterCoordinates();
		this.setRotationAndScaleCenter(centerCoords[0], centerCoords[1]);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	public static Label get(String text) {
		Paint textPaint = new Paint();
		textPaint.setColor(Color.YELLOW);
		textPaint.setTypeface(ResourceManager.getLabelFont());
		textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		textPaint.setAntiAlias(true);

		Paint backPaint = new Paint();
		backPaint.setColor(Color.TRANSPARENT);
		backPaint.setStyle(Paint.Style.FILL);
		
		Paint outlinePaint = new Paint();
		outlinePaint.setTypeface(ResourceManager.getLabelFont());
		outlinePaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		outlinePaint.setAntiAlias(true);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeJoin(Paint.Join.ROUND);
		outlinePaint.setStrokeCap(Paint.Cap.ROUND);
		// The outline is drawn first with a 4 px round stroke; the fill drawn over it covers the
		// inner half, leaving a black border around each glyph.
		outlinePaint.setStrokeWidth(4);
		outlinePaint.setStyle(Paint.Style.STROKE);

		// Linear gradient
		int textHeight = getTextHeight(text, textPaint);
		// Vertical gradient spanning the full height of all lines. It sets the fill colour for the
		// glyphs, and the yellow colour set above is replaced by it.
		LinearGradient gradient = new LinearGradient(0, 0, 0, textHeight, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40), Shader.TileMode.CLAMP);
		textPaint.setShader(gradient);

		return new Label(text, textPaint, backPaint, outlinePaint);
	}

	private static Bitmap getBitmap(String text, Paint textPaint, Paint backPaint, Paint outlinePaint) {
		// An empty string still yields one line, so the bitmap never has zero height.
		String[] lines = text.split("\n");
		Paint.FontMetrics fm = textPaint.getFontMetrics();

		// Line height example: ascent -30, descent 8, leading 0 gives 38. For "ab\nc" with the
		// widest line measuring 50.2, the bitmap is 57 by 82 (51+6 by 76+6).
		int height = (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
		int width = 0;

		for (int i = 0; i < lines.length; i++) {
			width = Math.max(width, (int)Math.ceil(textPaint.measureText(lines[i])));
		}

		int textHeight = lines.length * height;

		width += padding+padding;
		height = textHeight + padding+padding;

		Bitmap bitmap = F.createTransparentImage(width, height);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, width, height, backPaint);

		int y = padding;

		for (int i = 0; i < lines.length; i++) {
			if (outlinePaint != null)
				canvas.drawText(lines[i], padding, y + Math.abs(fm.ascent), outlinePaint);
			
			canvas.drawText(lines[i], padding, y + Math.abs(fm.ascent), textPaint);
			// Steps by exactly one line height; with the example above, the baselines are at 33
			// and 71.
			y += textHeight / lines.length;
		}

		return bitmap;
	}

	
	/**
	 * Uses the same line-height formula as getBitmap but leaves out the padding; get() uses it to
	 * size the gradient.
	 */
	public static int getTextHeight(String text, Paint textPaint) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int height = (int) Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
		String[] lines = text.split("\n");
		return lines.length * height;
	}
}

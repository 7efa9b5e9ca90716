/*
 * Owns the camera and scene and runs two loops over them. The GL thread calls onSurfaceCreated,
 * onSurfaceChanged and then onDrawFrame for every frame. Meanwhile start launches a thread that
 * calls update every UPDATE_INTERVAL ms until stop. A screenshot request crosses threads through
 * captureScreen and is served on the next drawn frame, then handed to the activity. The Play
 * button is posted to the UI thread once, on the first frame where loading has completed and the
 * loading screen reports ready.
 */
package engine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.e3roid.opengl.Camera;

import common.F;

import game.Tasks;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer and game loop. The GL thread calls onDrawFrame for each frame, which draws the Scene
 * through the camera; a separate update thread runs Scene.update and Tasks.runThreadedTask.
 */
public class Engine implements GLSurfaceView.Renderer
{
  public static Viewport viewport;
  public static boolean useVBO = false;
  /** Milliseconds between two passes of the update loop. */
  public static final int UPDATE_INTERVAL = 33;

  public boolean captureScreen = false;
  /** The frame taken on the last captureScreen request, at the surface's size. */
  public Bitmap screenshot = null;

  private final Camera camera;
  private final Scene scene;
  private final int width, height;
  private int surfaceWidth, surfaceHeight;
  private String openGLDetails = null;
  private Thread updateThread;
  /**
   * Volatile so the update thread sees the false written by stop.
   */
  private volatile boolean running = false;
  private boolean playButtonPosted = false;

  public Engine(int width, int height, Scene scene)
  {
    this.width = width;
    this.height = height;
    this.camera = new Camera(width, height);
    this.scene = scene;
    // Called last, after the camera and size are set, so the scene receives a fully built engine.
    scene.onLoadEngine(this);
  }

  public Camera getCamera()
  {
    return camera;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public Scene getScene()
  {
    return scene;
  }

  public String getOpenGLDetails()
  {
    return openGLDetails;
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    openGLDetails = gl.glGetString(GL10.GL_VENDOR) + " " + gl.glGetString(GL10.GL_RENDERER);
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    gl.glEnable(GL10.GL_BLEND);
    // The source factor GL_ONE expects textures whose colours are already multiplied by their
    // alpha.
    gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable(GL10.GL_CULL_FACE);
    gl.glCullFace(GL10.GL_BACK);
    gl.glClearColor(0.2f, 0.5f, 0.8f, 1.0f);
  }

  public void onSurfaceChanged(GL10 gl, int w, int h)
  {
    gl.glViewport(0, 0, w, h);
    surfaceWidth = w;
    surfaceHeight = h;
  }

  /** The frame drawn so far: GL's bottom-up RGBA rows as a top-down ARGB bitmap. */
  private Bitmap readFrame(GL10 gl)
  {
    int w = surfaceWidth, h = surfaceHeight;
    IntBuffer buffer = IntBuffer.allocate(w * h);
    gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
    int[] rgba = buffer.array(), argb = new int[w * h];
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
      {
        int p = rgba[y * w + x];
        // Alpha and green stay in place while the lowest byte and the third byte swap, so
        // 0xFF3300AA becomes 0xFFAA0033. GL's first row is the screen's bottom, so row y is
        // written to h-1-y; with h=4, row 0 goes to row 3.
        argb[(h - 1 - y) * w + x] = (p & 0xFF00FF00) | ((p << 16) & 0xFF0000) | ((p >> 16) & 0xFF);
      }
    }
    return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
  }

  /**
   * Draws one frame in camera coordinates, takes a requested screenshot, and shows the Play button
   * once the loading screen's progress is ready.
   */
  public void onDrawFrame(GL10 gl)
  {
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // Top is 0 and bottom is the camera height, so y grows downwards as in screen pixels.
    gl.glOrthof(0, camera.getWidth(), camera.getHeight(), 0, -1, 1);
    scene.onDraw(gl);
    if (captureScreen)
    {
      // Cleared before the read, so each request is served once even if reading or the callback
      // fails.
      captureScreen = false;
      screenshot = readFrame(gl);
      if (GameActivity.instance instanceof IsometricGame) {
        ((IsometricGame) GameActivity.instance).screenshotIsTaken();
      }
    }
    // playButtonPosted limits this to one post, although the conditions stay true on every later
    // frame.
    if (!playButtonPosted && GameActivity.isLoadingCompleted() && GameActivity.isLoadingscreenVisible() && LoadingScreenProgress.isReady())
    {
      playButtonPosted = true;
      GameActivity.executeOnUiThread(new ShowPlayButtonRunnable());
    }
  }

  /** One pass of the update loop: moves the scene and runs the game's tasks. */
  public void update()
  {
    try
    {
      // Exceptions are caught and logged so that one failing pass does not end the update thread.
      Scene.update();
      Tasks.runThreadedTask();
    }
    catch (Exception e)
    {
      F.debug(e);
    }
  }

  /** Starts the update loop. */
  public synchronized void start()
  {
    // Without this check, a second start while running would launch a second update thread.
    if (running) {
      return;
    }
    running = true;
    updateThread = new Thread("update")
    {
      @Override
      public void run()
      {
        while (running)
        {
          update();
          try {
            // The sleep follows the pass, so a pass taking 10 ms makes a cycle of about 43 ms.
            Thread.sleep(UPDATE_INTERVAL);
          } catch (InterruptedException e) {}
        }
      }
    };
    updateThread.start();
  }

  /** Stops the update loop and waits for its current pass to end. */
  public synchronized void stop()
  {
    running = false;
    if (updateThread != null)
    {
      try {
        // Waits at most 2 s. A pass still running after that finishes on its own and then leaves
        // the loop, since running is false, even though updateThread is already cleared.
        updateThread.join(2000);
      } catch (InterruptedException e) {}
      updateThread = null;
    }
  }
}

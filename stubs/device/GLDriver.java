// Stand-in for a device's GL thread (Robolectric has no GL thread): it drives a renderer with a NullGL.
package device;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.opengles.GL11;

/**
 * Runs a renderer on its own thread as GLSurfaceView would: surface created, surface changed to
 * the given size, then a frame about every 33 ms until stop. A frame that throws is logged and
 * the next one drawn.
 */
public class GLDriver
{
  private static final String TAG = "GLDriver";
  private static final long FRAME_MILLIS = 33;

  private final GLSurfaceView.Renderer renderer;
  private final int width;
  private final int height;
  private volatile boolean running = false;
  private Thread thread;

  public GLDriver(GLSurfaceView.Renderer renderer, int width, int height)
  {
    this.renderer = renderer;
    this.width = width;
    this.height = height;
  }

  public void start()
  {
    running = true;
    thread = new Thread(this::run, TAG);
    thread.start();
  }

  /** Ends the frame loop and waits for the thread to finish. */
  public void stop()
  {
    running = false;
    try {
      thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  private void run()
  {
    GL11 gl = NullGL.create();
    // GLSurfaceView passes its EGLConfig; this stub passes null.
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, width, height);
    while (running) {
      try {
        // A throwing frame is only logged here; GLSurfaceView does not catch it, and its GL thread
        // ends.
        renderer.onDrawFrame(gl);
      } catch (Exception e) {
        Log.e(TAG, "Frame failed", e);
      }
      try {
        Thread.sleep(FRAME_MILLIS);
      } catch (InterruptedException e) {
        return;
      }
    }
  }
}

/*
 * Runs the whole game end to end on a 960x540 landscape screen with native graphics. It starts
 * GameServer, launches the game on its own thread, taps Play and lets the game run. After that it
 * draws the window's decor view into a bitmap, saves it as target/screen.png, and stops the game
 * before the server.
 */
package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.GameServer;

import support.Play;

/** The start command: starts the server stand-in, launches the game, taps Play, plays a while and saves the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Start
{
  @Test
  public void start() throws Exception
  {
    GameServer server = GameServer.start();
    Play play = new Play().threaded().tapPlay();
    // The run length comes from the system property start.seconds and defaults to 20, so 20 × 1000
    // = 20000 ms of play.
    play.run(Long.getLong("start.seconds", 20) * 1000);
    View screen = play.game.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The folder is created first so that opening the output stream does not fail when target does
    // not exist yet.
    new File("target").mkdirs();
    FileOutputStream out = new FileOutputStream("target/screen.png");
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    play.stop();
    server.stop();
  }
}

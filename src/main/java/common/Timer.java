/*
 * Measures elapsed wall-clock time from construction or the last start, so changing the system
 * clock shifts the result.
 */
package common;

/**
 * Stopwatch that starts counting when created; start() restarts it.
 */
public class Timer
{
  private long startMillis = System.currentTimeMillis();

  /** Restarts counting from now. */
  public void start()
  {
    startMillis = System.currentTimeMillis();
  }

  /** Milliseconds since the last start. */
  public long getProgressMillis()
  {
    return System.currentTimeMillis() - startMillis;
  }

  /** Whole seconds since the last start. */
  public long getProgressSeconds()
  {
    // Integer division truncates, so 1999 ms gives 1.
    return getProgressMillis() / 1000L;
  }
}

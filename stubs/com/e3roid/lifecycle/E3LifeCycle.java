// Stand-in for the e3roid game engine's life-cycle interface (the engine is not served by any registry).
package com.e3roid.lifecycle;

/**
 * Told when the activity pauses, resumes and is disposed of.
 */
public interface E3LifeCycle
{
  void onResume();

  void onPause();

  void onDispose();
}

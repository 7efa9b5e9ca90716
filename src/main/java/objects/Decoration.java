/*
 * Passive map object that cannot be upgraded and reacts to taps only when the base click is
 * meaningful.
 */
package objects;

import engine.IsometricGame;

public class Decoration extends GridObject {
  public Decoration(Integer id, String key, int state){
    super(id, key, state);
  }
  
  public boolean allowUpgrades() {
    return false;
  }

  public boolean click() {
    boolean b = false;
    // Active decorations return false in normal mode; the base click runs only when not active or
    // in destroy or relocate mode.
    if(getState() != STATE_ACTIVE || IsometricGame.getMode() == IsometricGame.Mode.DESTROY || IsometricGame.getMode() == IsometricGame.Mode.RELOCATE) {
      b = super.click();       
    }
    return b;
  }
}

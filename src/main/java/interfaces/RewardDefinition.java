/*
 * Everything the reward display needs for one reward: image, name, key, button text and listener,
 * the current value, progress as text or as a scaled number, and the cash, diamonds, gold and XP
 * tied to the next level; isShown, setShown and onHide track its display.
 */
package interfaces;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A reward the player earns in levels (implemented by definitions.RewardDefinition).
 */
public interface RewardDefinition
{
  Bitmap getBitmap();

  View.OnClickListener getButtonListener();

  String getButtonText();

  long getCurrentValue();

  String getKey();

  String getName();

  long getNextLevelCash();

  long getNextLevelDiamonds();

  long getNextLevelGold();

  long getNextLevelXP();

  String getProgressAsString();

  /** @return progress towards the next level, scaled to 0..max */
  int getProgressRelative(long max);

  boolean isShown();

  void onHide();

  void setShown(boolean shown);
}

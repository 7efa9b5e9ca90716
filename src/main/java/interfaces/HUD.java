/*
 * The display operations that other packages call on the heads-up display through this interface:
 * showing, hiding and reloading it, action and confirm icons, help texts, rank list, social check,
 * counters and windows.
 */
package interfaces;

/**
 * The heads-up display over the game (implemented by gui.HUD).
 */
public interface HUD
{
  void hide();

  void clearAttention();

  void reload();

  void setEnableHardwareRendering(boolean enableHardwareRendering);

  void showHelpDescription(String description);

  void showHelpDescriptionForced(String description);

  void show();

  void createView();

  void drop();

  void hideActionIcons();

  void hideConfirmIcons();

  boolean isVisible();

  void openRankList();

  void showActionIcons();

  void showConfirmIcons();

  void showConfirmIcons(boolean isRotateEnabled);

  void checkSocial();

  void update();

  void update(boolean force);

  /** Opens the gift pack window (index 50) or the VIP window at the given position. */
  void pushLibao(int index, int position);

  /** Refreshes the resource limits and counters. */
  void upDateUI();
}

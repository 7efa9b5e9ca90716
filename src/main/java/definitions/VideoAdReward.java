/*
 * Registers a RewardDefinition under the fixed key "videoReward" and fetches it back by that same
 * key, so a lookup always finds the one registered last under it.
 */
package definitions;

/**
 * The reward for watching video ads; counts one per watched video under the key "videoReward".
 */
public class VideoAdReward extends RewardDefinition
{
  private static final String KEY = "videoReward";

  /**
   * @param stringResId description string
   * @param fileName reward image
   * @param definition rows of { videos needed, cash, diamonds, xp }
   */
  public VideoAdReward(int stringResId, String fileName, long[][] definition)
  {
    super(KEY, stringResId, false, KEY, fileName, definition);
  }

  /** @return the registered video reward, or null when none is registered */
  public static VideoAdReward get()
  {
    RewardDefinition reward = RewardDefinition.get(KEY);
    // The cast assumes that whatever is registered under this key was created by this class.
    return reward == null ? null : (VideoAdReward) reward;
  }
}

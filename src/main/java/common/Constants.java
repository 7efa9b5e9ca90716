package common;

/**
 * Shared constants.
 */
public class Constants
{
  /** Grid directions: north is -y, east +x, south +y, west -x. */
  public enum Direction { NORTH, EAST, SOUTH, WEST }
}

/*
 * Animates decorative clouds that drift diagonally up and right across the background. A static
 * counter caps how many are created, and each cloud re-randomises its size and path whenever its
 * move finishes or it leaves the background.
 */
package objects;

import common.F;

import engine.GameActivity;

public class Cloud extends SpriteHolder {
	/**
	 * Incremented once per construction and not decremented in this class.
	 */
	private static int count = 0;
  private MoveModifier modifier;

	public Cloud() {
      createSprite("images/cloud" + F.getRandom(1, 2) + ".png");
      animate();
      count++;

      setPaintWhenOutsideViewport(true);
	}

  private void animate() {
    // e.g. a random 325 gives a uniform scale of 3.25.
    float s = F.getRandom(200, 650)/100f;
    scale(s,s);

    int maxClouds = GameActivity.game.getCloudAmount();
    int bgHeight = GameActivity.getBackgroundTotalHeight();
    int bgWidth = GameActivity.getBackgroundTotalWidth();
    int startX = F.getRandom(-400, -200);
    int startY = F.getRandom(bgHeight / 4, (bgHeight * 3) / 2);

    if(count < maxClouds) {
      // Staggers the first clouds across the width; e.g. count 2, 4 max clouds and width 1000 give
      // 2 × 1000 / 5 = 400 extra.
      startX += (count * bgWidth / (maxClouds + 1));
    }

    int targetX = startX + bgWidth;
    // e.g. background height 900 moves the cloud 600 up over its run.
    int targetY = startY - (2 * bgHeight / 3);

    setLocation(startX, startY);

    modifier = new MoveModifier(startX, startY, targetX, targetY, 100000);

    setMoveModifier(modifier, false);

  }

  public static void spawn() {
    int maxClouds = GameActivity.game.getCloudAmount();
    if(count < maxClouds) {
      new Cloud();
    }
  }

	public void onSceneUpdate() {
    super.onSceneUpdate();

    // The modifier is started lazily on the first scene update after animate() sets it.
    if(moveModifier != null && !moveModifier.isStarted()) {
      moveModifier.start();
    }

    // Reruns animate() when the move ends, or when the cloud passes the right edge or rises fully
    // above the top.
    if( (moveModifier == null || moveModifier.isFinished() ||
         getX() >= GameActivity.getBackgroundTotalWidth() || getY() < -getHeight())) {
      animate();
    }
	}
}

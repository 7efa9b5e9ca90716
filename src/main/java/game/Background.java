/*
 * Builds the backdrop and the drifting clouds once, as sprite holders placed in background pixel
 * coordinates. A 20 by 15 grid of tiles covers the whole background. A sky row and a mountain row
 * of six pieces each go across the top, and then 21 clouds are created that place themselves again
 * on scene updates.
 */
package game;

import common.F;

import drawables.Image;

import engine.GameActivity;

import objects.MoveModifier;
import objects.SpriteHolder;

public class Background {

    public static void create() {
        int x = 0, y = 0;
        String fileName = "images/background/background_$Y_$X.EXT";
        for(int row = 0; row < 15; row++) {
            for(int column = 0; column < 20; column++) {
                // Each tile is a twentieth of the background wide and a fifteenth high; rows 0 to
                // 3 load png files and the rest load jpg.
                final String path = fileName.replace("$X", column + "").replace("$Y", row + "").replace("EXT", row >= 4 ? "jpg" : "png");
                final SpriteHolder bg = new SpriteHolder();
                final Image image = Image.fromCache(path);
                image.setAntiAliasing(false);
                bg.setSprite(image);
                bg.setLocation(x, y);
                bg.setPreloadingRequired(true);
                x += (GameActivity.getBackgroundTotalWidth() / 20);
            }
            x = 0;
            y += (GameActivity.getBackgroundTotalHeight() / 15);
        }

        fileName = "images/sky/sky_0_$X.jpg";
        x = 0;
        for(int column = 0; column < 6; column++) {
            final String path = fileName.replace("$X", column + "");
            final SpriteHolder bg = new SpriteHolder();
            final Image image = Image.fromCache(path);
            image.setAntiAliasing(false);
            bg.setPreloadingRequired(true);
            bg.setSprite(image);
            bg.setLocation(x, 0);
            x += (GameActivity.getBackgroundTotalWidth() / 6);
        }

        fileName = "images/mountains/mountains_0_$X.png";
        x = 0;
        for(int column = 0; column < 6; column++) {
            final String path = fileName.replace("$X", column + "");
            final SpriteHolder bg = new SpriteHolder();
            final Image image = Image.fromCache(path);
            image.setAntiAliasing(false);
            bg.setPreloadingRequired(true);
            bg.setSprite(image);
            bg.setLocation(x, 0);
            x += (GameActivity.getBackgroundTotalWidth() / 6);
        }

        // Each of the three rounds adds four zindex 0 clouds with speeds from 100000 to 180000 and
        // three zindex 1 clouds with speeds from 60000 to 100000, making 21 in all.
        for(int round = 1; round <= 3; round++) {
            for(int i = 1; i <= 4; i++) {
                createCloud("images/cloudBg" + i + ".png", F.getRandom(100000, 180000), 0);
            }
            for(int i = 1; i <= 3; i++) {
                createCloud("images/cloud" + i + ".png", F.getRandom(60000, 100000), 1);
            }
        }
    }

    private static void createCloud(String path, final int speed, int zindex) {
        final SpriteHolder cloud = new SpriteHolder() {
            @Override
            public void onSceneUpdate() {
                super.onSceneUpdate();
                // A new path is set when none exists yet, when the last one has finished, or once
                // the cloud has passed the right edge. The first path starts at a random x, so
                // clouds are spread over the scene from the start; later paths start one cloud
                // width left of the edge. Each path crosses the full background width at a random
                // height from 0 to 350, with a new scale from 0.8 to 1.5.
                if(moveModifier == null || moveModifier.isFinished() || getX() > GameActivity.getBackgroundTotalWidth()) {
                    float factor = F.getRandom(80, 150) / 100f;
                    scale(factor, factor);
                    int x = -getWidth();
                    if(moveModifier == null) {
                        x = F.getRandom(-getWidth(), GameActivity.getBackgroundTotalWidth());
                    }
                    int y = F.getRandom(0, 350);
                    int endX = x + GameActivity.getBackgroundTotalWidth();
                    setLocation(x, y);
                    setMoveModifier(new MoveModifier(x, y, endX, y, speed));
                }
            }
        };
        cloud.createSprite(path);
        cloud.setZindex(zindex);
    }
}

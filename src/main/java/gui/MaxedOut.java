/*
 * Shows a notice when LevelDefinition reports the player as maxed out, rate-limited by a timestamp
 * stored through GameActivity.dcm. check() decides whether to show it and opens it. open() fills
 * the description with the game title and a contact address, and the buttons either close the
 * window or open a web page in the browser. The static check flag makes check() evaluate only once
 * until recheck() sets it again.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

/**
 * GUI class for 'MaxedOut'.
 */
public class MaxedOut extends Window {
    /**
     * Cleared on the first evaluation in check(), whether or not the notice is then shown.
     */
    private static boolean check = true;
    private static MaxedOut instance;
    private View close;
    private Button halloffame;

    private MaxedOut() {
        super(R.layout.maxed_out, false);
    }

    /**
     * Runs only if GameActivity's feature switch allows it and no other window is visible. A
     * stored value of 0 shows the notice at once; this covers never shown, or unreadable so that
     * F.toLong falls back to 0. Otherwise at least 360 * 10 = 3600 units of F.getSecondsDiff must
     * have passed since the last showing.
     */
    public static boolean check() {
        if (!GameActivity.disableSparkSocFeatures() && check && !WindowManager.isAnyWindowVisible()) {
            check = false;

            long lastTime = F.toLong(GameActivity.dcm.getGameStateProperty("lastMaxedOutMessageShown"),
                    0);
            long now = F.getYYYYMMDDHHSS();
            boolean show = lastTime == 0 || F.getSecondsDiff(lastTime, now) >= (360 * 10);

            // The timestamp is saved only when the notice is actually opened, so a player who is
            // not maxed out is evaluated again after recheck().
            if (show && LevelDefinition.isMaxedOut()) {
                GameActivity.dcm.setGameStateProperty("lastMaxedOutMessageShown", now);
                open();
                return true;
            }
        }

        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new MaxedOut();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(MaxedOut.class.getName());
    }

    public static void open() {
        if (!isOpen()) {
            checkInstance();

            ((TextView) instance.getView().findViewById(R.id.description))
                    .setText(GameActivity.instance.getResources().getString(R.string.maxed_out_description_premium,
                            GameActivity.instance.getResources().getString(R.string.GAME_TITLE), "vip@games.example"));

            instance.show();
        }
    }

    /**
     * Lets the next check() call evaluate again.
     */
    public static void recheck() {
        check = true;
    }

    public void addListeners() {
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });

        // Opens an external web page with an ACTION_VIEW intent; this window stays open.
        this.halloffame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.games.example/vips-wall-of-fame/"));
                    GameActivity.instance.startActivity(browserIntent);
                }
            }
        });
    }

    public void getElements() {
        View view = this.getView();

        this.close = view.findViewById(R.id.close);
        this.halloffame = (Button) view.findViewById(R.id.button_hall_of_fame);
    }

    /**
     * Dropping the instance makes the next open() inflate a new window.
     */
    public void hide() {
        super.hide();
        instance = null;
    }
}

/*
 * Prepares and shows an offerwall prompt with an image and text supplied by the caller. check()
 * applies the gating and rate limit, records the time and creates the instance, but does not
 * display it. open() displays it with no gating beyond GameActivity's feature switch. The window
 * exists only if the layout resource is found, so open() tolerates a null instance.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

/**
 * GUI class for 'OfferwallDialog'.
 */
public class OfferwallDialog extends Window {
    /**
     * Once a passing check() sets this to false, every later check() returns false.
     */
    private static boolean check = true;
    private static OfferwallDialog instance;
    private TextView open, close, text;
    private ImageView image;

    private OfferwallDialog() {
        super(GameActivity.getLayoutResourceID("offerwall_dialog"), true);
    }

    /**
     * All conditions must hold: the feature switch allows it, the tutorial is finished, at least 2
     * minutes have been played this session and no window is visible. The interval is 360 * 100 =
     * 36000 units of F.getSecondsDiff, and a missing or unreadable stamp reads as 0 and passes at
     * once. When the interval has not passed, check stays true, so later calls try again.
     */
    public static boolean check(int imageResourceID, String text) {
        if (!GameActivity.disableSparkSocFeatures() && check && GameActivity.game.isTutorialFinished()
                && GameActivity.game.getMinutesPlayedInThisSession() >= 2 && !WindowManager.isAnyWindowVisible()) {
            long lastTime = F.toLong(GameActivity.dcm.getGameStateProperty("lastStampOfferwallDialogWasShown", ""),
                    0);
            long now = F.getYYYYMMDDHHSS();
            boolean show = lastTime == 0 || F.getSecondsDiff(lastTime, now) >= (360 * 100);

            if (show) {
                checkInstance();

                GameActivity.dcm.setGameStateProperty("lastStampOfferwallDialogWasShown", now);
                check = false;

                return true;
            }
        }

        return false;
    }

    public static void checkInstance() {
        // A layout id of 0 or less means the layout was not found, and instance stays null.
        if (instance == null && GameActivity.getLayoutResourceID("offerwall_dialog") > 0) {
            instance = new OfferwallDialog();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(OfferwallDialog.class.getName());
    }

    public static void open(int imageResourceID, String text) {
        if (!GameActivity.disableSparkSocFeatures()) {
            checkInstance();

            if (instance != null) {
                instance.image.setImageResource(imageResourceID);
                instance.text.setText(text);
                instance.show();
            }
        }
    }

    public void addListeners() {
        // The confirm button only closes the window and records a tracked click event.
        this.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();

                    GameActivity.trackClickEvent("OK button in offerwalldialog");
                }
            }
        });
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    public void getElements() {
        View view = this.getView();

        this.image = (ImageView) GameActivity.instance.findViewByName(view, "offerwall_image");
        this.text = (TextView) GameActivity.instance.findViewByName(view, "offerwall_text");
        this.open = (TextView) GameActivity.instance.findViewByName(view, "button_yes");
        this.close = (TextView) GameActivity.instance.findViewByName(view, "button_no");
    }

    public void hide() {
        super.hide();
        instance = null;
    }
}

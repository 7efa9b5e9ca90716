/*
 * Shows a reward window and credits the player at the same time. show() does nothing when no
 * amount is positive. Otherwise, on the UI thread, it collects the positive amounts in a fixed
 * order (cash, gold, diamonds, XP) into a packed list and credits each one to GameActivity.game.
 * It then fills up to three currency slots from the front of that list. Views are looked up by
 * resource name, and hide() drops the instance so the next show() inflates a new window.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

/**
 * GUI class for 'MoneyReceived'.
 */
public class MoneyReceived extends Window {
    private static MoneyReceived instance;
    private ImageView currency1Image, currency2Image, currency3Image;
    private TextView currency1Value, currency2Value, currency3Value, title, button;

    private MoneyReceived() {
        // The layout is resolved by name at runtime; the window slides in from the right and out
        // to the left.
        super(GameActivity.getLayoutResourceID("money_received"), AnimationStart.FROM_RIGHT, AnimationEnd.TO_LEFT, true);
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new MoneyReceived();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(MoneyReceived.class.getName());
    }

    /**
     * These overloads pass 0 for the missing amounts, and 0 is neither credited nor displayed.
     */
    public static void show(final String title, final long cash, final long gold) {
        show(title, cash, gold, 0, 0);
    }

    public static void show(final String title, final long cash, final long gold, final long diamonds) {
        show(title, cash, gold, diamonds, 0);
    }

    public static void show(final String title, final long cash, final long gold, final long diamonds, final long xp) {
        // Zero and negative values count as absent; for example, (title, 0, -5) returns without
        // crediting or showing anything.
        if (cash <= 0 && gold <= 0 && diamonds <= 0 && xp <= 0) {
            return;
        }

        // All view work and crediting go through executeOnUiThread, so callers should not assume
        // the amounts are credited when show() returns.
        GameActivity.executeOnUiThread(new Runnable() {
            public void run() {

                MoneyReceived.checkInstance();

                MoneyReceived.instance.title.setText(title);

                // A null or whitespace-only title hides the title view.
                if (title != null && !title.trim().equals("")) {
                    MoneyReceived.instance.title.setVisibility(View.VISIBLE);
                } else {
                    MoneyReceived.instance.title.setVisibility(View.GONE);
                }

                // Each row is {amount, drawable id}, and -1 marks an unused row. index advances
                // only for positive amounts, so the used rows are packed at the front.
                long[][] items = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
                int index = 0;
                if (cash > 0) {
                    items[index][0] = cash;
                    items[index][1] = GameActivity.getDrawableResourceID("cash_small");
                    index++;

                    // The amount is credited here, whether or not it later gets a display slot.
                    GameActivity.game.addCash(cash, false);
                }
                if (gold > 0) {
                    items[index][0] = gold;
                    items[index][1] = GameActivity.getDrawableResourceID("gold_small");
                    index++;

                    GameActivity.game.addGold(gold, false);
                }
                if (diamonds > 0) {
                    items[index][0] = diamonds;
                    items[index][1] = GameActivity.getDrawableResourceID("diamond_small");
                    index++;

                    GameActivity.game.addDiamonds(diamonds);
                }
                // When all four amounts are positive, XP lands in items[3], which no slot reads,
                // so it is credited but not shown.
                if (xp > 0) {
                    items[index][0] = xp;
                    items[index][1] = GameActivity.getDrawableResourceID("xp_small");
                    index++;

                    GameActivity.game.addXP(xp);
                }

                // CURRENCY 1
                if (items[0][0] >= 0) {
                    // Runs only for a filled row, because stored amounts are positive and empty
                    // rows hold -1. For example, cash 0, gold 50 and xp 10 give items[0] = 50 with
                    // gold_small and items[1] = 10 with xp_small, so slot 3 is hidden.
                    instance.currency1Value.setText(F.numberFormat(items[0][0], false));
                    instance.currency1Image.setImageResource((int) items[0][1]);
                    instance.currency1Value.setVisibility(View.VISIBLE);
                    instance.currency1Image.setVisibility(View.VISIBLE);
                } else {
                    instance.currency1Image.setVisibility(View.GONE);
                    instance.currency1Value.setVisibility(View.GONE);
                }

                // CURRENCY 2
                if (items[1][0] >= 0) {
                    instance.currency2Value.setText(F.numberFormat(items[1][0], false));
                    instance.currency2Image.setImageResource((int) items[1][1]);
                    instance.currency2Value.setVisibility(View.VISIBLE);
                    instance.currency2Image.setVisibility(View.VISIBLE);
                } else {
                    instance.currency2Image.setVisibility(View.GONE);
                    instance.currency2Value.setVisibility(View.GONE);
                }

                // CURRENCY 3
                if (items[2][0] >= 0) {
                    instance.currency3Value.setText(F.numberFormat(items[2][0], false));
                    instance.currency3Image.setImageResource((int) items[2][1]);
                    instance.currency3Value.setVisibility(View.VISIBLE);
                    instance.currency3Image.setVisibility(View.VISIBLE);
                } else {
                    instance.currency3Image.setVisibility(View.GONE);
                    instance.currency3Value.setVisibility(View.GONE);
                }

                // Repeated calls reuse an existing instance and overwrite its slots, while each
                // call still credits its own amounts.
                instance.show();
            }
        });
    }

    public void addListeners() {
        this.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    /**
     * findViewByName resolves each view from the given string, matching the name-based layout
     * lookup in the constructor.
     */
    public void getElements() {
        View view = this.getView();

        this.currency1Image = (ImageView) GameActivity.instance.findViewByName(view, "currency_image1");
        this.currency2Image = (ImageView) GameActivity.instance.findViewByName(view, "currency_image2");
        this.currency3Image = (ImageView) GameActivity.instance.findViewByName(view, "currency_image3");
        this.currency1Value = (TextView) GameActivity.instance.findViewByName(view, "currency_value1");
        this.currency2Value = (TextView) GameActivity.instance.findViewByName(view, "currency_value2");
        this.currency3Value = (TextView) GameActivity.instance.findViewByName(view, "currency_value3");
        this.title = (TextView) GameActivity.instance.findViewByName(view, "title");
        this.button = (TextView) GameActivity.instance.findViewByName(view, "button");
    }

    /**
     * Clearing instance makes the next show() inflate a fresh window through checkInstance().
     */
    public void hide() {
        super.hide();
        instance = null;
    }
}

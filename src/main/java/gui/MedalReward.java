/*
 * Shows medal awards one at a time from a static first-in, first-out queue. Callers add() medals,
 * and check() removes the oldest and opens it when no other window is visible. open() stores the
 * medal and calls update(), which picks the image, text and XP by medal type and grants that XP.
 * It then shows the window, plays applause and shows a CiaGuide message for the type. The close
 * button ignores taps for 1500 ms after update(), so a quick tap does not dismiss the award
 * unseen.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.WindowManager;

import objects.DestinationForPassengers;

/**
 * GUI class for 'MedalReward'.
 */
public class MedalReward extends Window {
    private static MedalReward instance;
    /**
     * Pending medals in arrival order; duplicates are kept and each is shown separately.
     */
    private static ArrayList<Medal> list = new ArrayList<>();
    private Button close;
    private TextView description;
    private TextView rewardXP;
    private ImageView medalImage;
    private Medal medal;
    private long lastShowed = 0;

    private MedalReward() {
        super(R.layout.medal_reward, false);
    }

    /**
     * Only queues the medal; nothing appears until check() runs.
     */
    public static void add(Medal medal) {
        list.add(medal);
    }

    /**
     * Returns true only when a medal was taken from the queue. An empty queue or any visible
     * window leaves the queue untouched.
     */
    public static boolean check() {
        if (list.size() != 0 && !WindowManager.isAnyWindowVisible()) {
            Medal next = list.remove(0);
            open(next);
            return true;
        }

        return false;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new MedalReward();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(MedalReward.class.getName());
    }

    /**
     * When this window is already visible, the call does nothing with the given medal.
     */
    public static void open(Medal medal) {
        if (!isOpen()) {
            checkInstance();

            instance.medal = medal;
            instance.update();
            instance.show();

            Sfx.applause();

            // The guide message depends on the type: bronze and silver use TOM with a medal
            // drawable and the destination name, while gold uses SARAH with no name argument.
            if (medal.type == Medal.Type.BRONZE) {
                CiaGuide.show(Game.Character.TOM, R.drawable.medal_silver, GameActivity.instance.getResources()
                        .getString(R.string.guide_bronze_star_earned, 15, medal.destination.getName()));
            } else if (medal.type == Medal.Type.SILVER) {
                CiaGuide.show(Game.Character.TOM, R.drawable.medal_gold, GameActivity.instance.getResources()
                        .getString(R.string.guide_silver_star_earned, 30, medal.destination.getName()));
            } else if (medal.type == Medal.Type.GOLD) {
                CiaGuide.show(Game.Character.SARAH, R.drawable.medal_gold_small, GameActivity.instance.getResources()
                        .getString(R.string.guide_gold_star_earned));
            }
        }
    }

    public void addListeners() {
        this.close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    // lastShowed is set in update(), and taps within 1500 ms of it are ignored.
                    // For example, a tap at 1200 ms does nothing and one at 1600 ms closes the
                    // window.
                    if (System.currentTimeMillis() - lastShowed > 1500) {
                        hide();
                    }
                }
            }
        });
    }

    public void getElements() {
        View view = this.getView();

        this.close = (Button) view.findViewById(R.id.close);
        this.description = (TextView) view.findViewById(R.id.medal_reward_description);
        this.rewardXP = (TextView) view.findViewById(R.id.medal_reward_reward_xp_value);
        this.medalImage = (ImageView) view.findViewById(R.id.medal_reward_image);
    }

    public void hide() {
        CiaGuide.close();
        super.hide();
        instance = null;
    }

    /**
     * Grants XP as a side effect, so each call awards it again: bronze 200, silver 500, gold 1000.
     * A type matching none of the three leaves the views unchanged and grants nothing.
     */
    public void update() {
        instance.lastShowed = System.currentTimeMillis();

        if (medal.type == Medal.Type.BRONZE) {
            medalImage.setImageResource(R.drawable.medal_bronze);

            description.setText(GameActivity.instance.getResources().
                    getString(R.string.bronze_star_earned, 5, medal.destination.getName()));

            rewardXP.setText(String.valueOf(200));
            GameState.addXP(200);
        } else if (medal.type == Medal.Type.SILVER) {
            medalImage.setImageResource(R.drawable.medal_silver);

            description.setText(GameActivity.instance.getResources().
                    getString(R.string.silver_star_earned, 15, medal.destination.getName()));

            rewardXP.setText(String.valueOf(500));
            GameState.addXP(500);
        } else if (medal.type == Medal.Type.GOLD) {
            medalImage.setImageResource(R.drawable.medal_gold);

            description.setText(GameActivity.instance.getResources().
                    getString(R.string.gold_star_earned, 30, medal.destination.getName()));

            rewardXP.setText(String.valueOf(1000));
            GameState.addXP(1000);
        }
    }

    /**
     * Pairs a medal type with the destination named in the texts; the outer class reads its
     * private fields directly.
     */
    public static class Medal {
        private Type type;
        private DestinationForPassengers destination;

        public Medal(Type type, DestinationForPassengers destination) {
            this.type = type;
            this.destination = destination;
        }

        public enum Type {
            BRONZE,
            SILVER,
            GOLD
        }
    }
}

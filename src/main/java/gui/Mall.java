/*
 * Shows a two-tab shop window whose content is rebuilt in place each time a tab is picked. open()
 * makes sure one instance exists, resets the tab to 0 and calls createView(). createView() clears
 * infoLayout, inflates the diamonds or resources layout, wires four image/text pairs to
 * GameActivity.payIndex and swaps the tab drawables. The view references are static and set by
 * getElements(), so they must be in place before createView() runs. While the window is visible,
 * update() and reload() keep rescheduling each other every 500 ms, and hide() ends that loop by
 * nulling instance.
 */
package gui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import managers.WindowManager;

/**
 * GUI class for 'Mall'.
 */
public class Mall extends Window {
    /**
     * The single live window. It is null whenever the shop is closed, because hide() clears it and
     * open()/checkInstance() recreate and inflate it.
     */
    private static Mall instance;
    /**
     * The selected tab: 0 builds the diamonds page and 1 the resources page. Any other value
     * leaves infoLayout empty after createView().
     */
    private static int layoutIndex = 0;

    /**
     * These are static, so they are shared across instances; getElements() rebinds them for each
     * newly inflated window.
     */
    private static View view;
    private static RelativeLayout infoLayout;
    private static ImageView close, resTab, diamondsTab;

    private Mall() {
        super(R.layout.mall, false);
    }

    /**
     * Lazily creates and inflates the single window; when an instance already exists it does
     * nothing.
     */
    public static void checkInstance() {
        if (instance == null) {
            instance = new Mall();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    /**
     * Rebuilds the tab page from layoutIndex. It is called from open() and from both tab
     * listeners, so old content must be removed first or pages would stack inside infoLayout.
     */
    public static void createView() {

        // infoLayout is null after hide(), so this clear is guarded. The addView calls further
        // down are not guarded and need getElements() to have run.
        if (infoLayout != null) {
            infoLayout.removeAllViews();
        }

        if (layoutIndex == 0) {

            View layout = Game.instance.inflate(R.layout.mall_diamonds);

            ImageView itemImage0 = (ImageView) layout.findViewById(R.id.img_item0);
            ImageView itemImage1 = (ImageView) layout.findViewById(R.id.img_item1);
            ImageView itemImage2 = (ImageView) layout.findViewById(R.id.img_item2);
            ImageView itemImage3 = (ImageView) layout.findViewById(R.id.img_item3);

            TextView itemText0 = (TextView) layout.findViewById(R.id.text_item0);
            TextView itemText1 = (TextView) layout.findViewById(R.id.text_item1);
            TextView itemText2 = (TextView) layout.findViewById(R.id.text_item2);
            TextView itemText3 = (TextView) layout.findViewById(R.id.text_item3);

            // Each item reacts to clicks on both its image and its text, and the two listeners
            // make the same call. Item 0 passes 1 and items 1 to 3 pass 2, 3 and 4, all with 3 as
            // the second argument.
            itemImage0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Item 0 is a one-time purchase: payIndex runs only while
                    // GameState.isOnlyOneBuy() is false. Otherwise a toast says the item can be
                    // bought only once.
                    if (!GameState.isOnlyOneBuy()) {
                        GameActivity.payIndex(1, 3);
                    } else {
                        F.showToast("对不起！此商品限购一次。");
                    }

                }
            });
            itemImage1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(2, 3);
                }
            });
            itemImage2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(3, 3);
                }
            });
            itemImage3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(4, 3);
                }
            });

            // The text listeners repeat the image listeners above, including the one-purchase
            // check for item 0, so a change to one set must be mirrored in the other.
            itemText0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!GameState.isOnlyOneBuy()) {
                        GameActivity.payIndex(1, 3);
                    } else {
                        F.showToast("对不起！此商品限购一次。");
                    }

                }
            });
            itemText1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(2, 3);
                }
            });
            itemText2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(3, 3);
                }
            });
            itemText3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(4, 3);
                }
            });

            infoLayout.addView(layout);

            // The diamonds tab gets mall_tab3 and the resources tab gets mall_tab0. The resources
            // branch swaps these for mall_tab2 and mall_tab1, so the drawables mark which page is
            // shown.
            diamondsTab.setImageResource(R.drawable.mall_tab3);
            resTab.setImageResource(R.drawable.mall_tab0);

        } else if (layoutIndex == 1) {

            // Same structure as the diamonds page, but with indices 10 to 13 and no one-purchase
            // check.
            View layout = Game.instance.inflate(R.layout.mall_res);

            ImageView itemImage0 = (ImageView) layout.findViewById(R.id.img_item0);
            ImageView itemImage1 = (ImageView) layout.findViewById(R.id.img_item1);
            ImageView itemImage2 = (ImageView) layout.findViewById(R.id.img_item2);
            ImageView itemImage3 = (ImageView) layout.findViewById(R.id.img_item3);

            TextView itemText0 = (TextView) layout.findViewById(R.id.text_item0);
            TextView itemText1 = (TextView) layout.findViewById(R.id.text_item1);
            TextView itemText2 = (TextView) layout.findViewById(R.id.text_item2);
            TextView itemText3 = (TextView) layout.findViewById(R.id.text_item3);

            itemImage0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameActivity.payIndex(10, 3);
                }
            });
            itemImage1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(11, 3);
                }
            });
            itemImage2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(12, 3);
                }
            });
            itemImage3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    GameActivity.payIndex(13, 3);
                }
            });

            itemText0.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(10, 3);
                }
            });
            itemText1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(11, 3);
                }
            });
            itemText2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(12, 3);
                }
            });
            itemText3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    GameActivity.payIndex(13, 3);
                }
            });

            infoLayout.addView(layout);

            diamondsTab.setImageResource(R.drawable.mall_tab2);
            resTab.setImageResource(R.drawable.mall_tab1);

        }

    }

    /**
     * Needs both a live instance and WindowManager's visibility record for this class name; if
     * either is missing, the shop counts as closed.
     */
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(Mall.class.getName());
    }

    /**
     * Does nothing if the window is already visible. Otherwise it starts on the diamonds tab, even
     * if the resources tab was shown last.
     */
    public static void open() {
        if (!isOpen()) {
            checkInstance();

            layoutIndex = 0;

            createView();

            // update() starts the 500 ms refresh loop before the window is shown.
            instance.update();
            instance.show();
        }
    }

    /**
     * Posts one delayed refresh. Because update() calls reload() again, the pair repeats every 500
     * ms until isOpen() turns false.
     */
    private void reload() {
        // new Handler() binds to the calling thread's Looper, so reload() must run on a thread
        // that has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {

                // After hide() instance is null, so a pending runnable just exits and the loop
                // ends.
                if (instance != null && isOpen()) {
                    instance.update();
                }
            }
        }, 500);
    }

    /**
     * Every click is ignored unless the window has focus. The tab listeners only set layoutIndex
     * and rebuild; they do not reopen the window.
     */
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    close();
                }
            }
        });
        diamondsTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    layoutIndex = 0;
                    createView();
                }
            }
        });
        resTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    layoutIndex = 1;
                    createView();
                }
            }
        });
    }

    /**
     * Binds the static view fields from the inflated layout. createView() and addListeners() use
     * them without null checks.
     */
    public void getElements() {
        view = getView();
        close = (ImageView) view.findViewById(R.id.close_mall);
        diamondsTab = (ImageView) view.findViewById(R.id.mall_tab2);
        resTab = (ImageView) view.findViewById(R.id.mall_tab1);
        infoLayout = (RelativeLayout) view.findViewById(R.id.mall_info_layout);
    }

    /**
     * Closes any CiaGuide overlay first. It then clears and drops infoLayout and the instance, so
     * the refresh loop stops and the next open() inflates a fresh window.
     */
    public void hide() {
        CiaGuide.close();
        super.hide();
        infoLayout.removeAllViews();
        infoLayout = null;
        instance = null;
    }

    @SuppressLint("StringFormatMatches")
    public void update() {
        // Without a view there is nothing to refresh, and the reload loop is not started.
        if (getView() != null) {

            reload();
        }
    }
}

/*
 * Base for guide hint windows that counts, for each text, how often it was shown and dismissed,
 * stored as game-state properties under a normalized id. isAvailable treats a text as showable
 * until it has been dismissed twice or shown four times, and textShown and dismiss raise those
 * counters. The static instance holds the current guide and is cleared whenever it is hidden or
 * dismissed.
 */
package gui;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

/**
 * Base window for guide text boxes.
 */
public abstract class Guide extends Window {
    public static Guide instance;
    private static int BLOCK_MINIMUM_DISMISS = 2;
    private static int MAXIMUM_SHOW = 4;
    private String previousText;

    public Guide() {
        super(GameActivity.getLayoutResourceID("guide"), Window.AnimationStart.FADE_IN, Window.AnimationEnd.FADE_OUT, false);
    }

    /**
     * Strips whitespace and both quote kinds and lowercases the rest, so "Tap the plane!" becomes
     * TUTORIAL_taptheplane!; text must be non-null.
     */
    public static String tutorialId(String text) {
        return "TUTORIAL_" + text.replaceAll("[\\s\\n\\r\\f]+","").replace("'", "").replace("\"", "").toLowerCase();
    } 
     
    /**
     * A missing or unparsable stored value reads as 0, through F.toInt with a default of 0.
     */
    public static int amountDismissed(String text) {
        String id = tutorialId(text);
        return F.toInt(GameActivity.dcm.getGameStateProperty(id + "_totalDismissed"), 0);
    }

    public static void close() {
        if (Guide.instance != null) Guide.instance.hide();
    }

    public static void dismiss(String text) {
        if (text == null || text.trim().equals("")) return;
        String id = tutorialId(text);
        int count = F.toInt(GameActivity.dcm.getGameStateProperty(id + "_totalDismissed"), 0);
        GameActivity.dcm.setGameStateProperty(id + "_totalDismissed", count + 1);
    }

    public static boolean isAvailable(String text) {
        if (text == null || text.trim().equals("")) return false;

        String id = tutorialId(text);
        int shown = F.toInt(GameActivity.dcm.getGameStateProperty(id + "_totalShown"), 0);
        int dismissed = F.toInt(GameActivity.dcm.getGameStateProperty(id + "_totalDismissed"), 0);

        // Example: shown 3 times and dismissed once stays available; one more dismissal (2) or one
        // more show (4) blocks it for good.
        if (dismissed >= BLOCK_MINIMUM_DISMISS) return false;
        if (shown >= MAXIMUM_SHOW) return false;
        
        return true;
    }
    
    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(instance.getClass().getName());
    }

    public static void textShown(String text) {
        if (text == null || text.trim().equals("")) return;
        String id = tutorialId(text);
        int count = F.toInt(GameActivity.dcm.getGameStateProperty(id + "_totalShown"), 0);
        GameActivity.dcm.setGameStateProperty(id + "_totalShown", count + 1);
    }

    @Override
    public abstract void addListeners();

    /**
     * Records a dismissal for the text last set by setPreviousText; a null or blank text records
     * nothing.
     */
    public void dismiss() {
        Guide.dismiss(previousText);
        super.hide();
        previousText = null;
        // A hidden window's view is freed, so the next hint builds a new guide.
        Guide.instance = null;
    }

    @Override
    public abstract void getElements();

    public String getPreviousText() {
        return this.previousText;
    }

    /**
     * Each hide counts as a dismissal of the current text, because it goes through dismiss.
     */
    @Override
    public void hide() {
        dismiss();
        Guide.instance = null;
        previousText = null;
    }

    public void setPreviousText(String previousText) {
        this.previousText = previousText;
    }
}

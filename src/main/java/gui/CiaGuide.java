/*
 * Shows a speech cloud from one of the guide characters, with text and an optional icon, using the
 * instance and text bookkeeping inherited from Guide. Every show and showForced overload calls the
 * five-argument show. The defaults are no icon, not foreground and not forced. Tapping the cloud
 * dismisses it.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game;

import managers.ResourceManager;

public class CiaGuide extends Guide {

    private View cloud 	= null;

    public static void checkInstance() {

        if (instance == null) {

            instance = new CiaGuide();
            instance.inflate();
        }
    }

    /**
     * ALEX and TOM map to their own images; any other character, SARAH included, gets Sarah's
     * image.
     */
    private static int getImageResource(Game.Character character) {

        return 	character == Game.Character.ALEX ? R.drawable.character_alex_medium :
            ( character == Game.Character.TOM ? R.drawable.character_tom_medium : R.drawable.character_sarah_medium);
    }

    public static void show(Game.Character character, Integer image, String text) {

        show(character, image, text, false, false);
    }

    public static void show(Game.Character character, Integer image, String text, boolean isForeground, boolean force) {

        //Do not show if already showing or there is no text
        if (isOpen()|| text == null || text.trim().equals("")) {
            return;
        }

        //Initialize
        checkInstance();
        // The element lookup runs on every call, so cloud refers to the current view.
        instance.getElements();

        //Skip if the same text was shown last
        if (instance.getPreviousText() != null && instance.getPreviousText().equalsIgnoreCase(text))
            return;

        // The text is recorded before the availability check. Text rejected by isAvailable
        // therefore still counts as last shown and blocks an identical retry, with case ignored.
        instance.setPreviousText(text);

        // force skips only isAvailable; the open, blank-text and repeated-text checks still apply.
        if (!force && !isAvailable(text))
            return;

        textShown(text);

        View view  = instance.getView();

        ImageView guide 	= (ImageView)GameActivity.instance.findViewByName(view, "tutorial_character");
        ImageView icon 		= (ImageView)GameActivity.instance.findViewByName(view, "tutorial_image");
        TextView textV 	    = (TextView)GameActivity.instance.findViewByName(view, "tutorial_text");

        textV.setText(text);
        textV.setTypeface(ResourceManager.getSerifBoldFont());

        guide.setImageResource(getImageResource(character));

        if (image != null)
            icon.setImageResource(image);

        // A null image hides the icon instead of leaving an earlier one visible.
        icon.setVisibility(image != null ? View.VISIBLE : View.GONE);

        instance.setIsFocusable(isForeground);
        instance.show();

    }

    public static void show(Game.Character character, String text) {
        show(character, null, text, false, false);
    }

    public static void show(Game.Character character, String text, boolean isForeground) {
        show(character, null, text, isForeground, false);
    }

    public static void showForced(Game.Character character, Integer image, String text) {
        show(character, image, text, false, true);
    }

    public static void showForced(Game.Character character, String text) {
        show(character, null, text, false, true);
    }

    public static void showForced(Game.Character character, String text, boolean isForeground) {
        show(character, null, text, isForeground, true);
    }

    @Override
    public void addListeners() {

        if (instance != null) {

            cloud.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dismiss();
                }
            });
        }
    }

    @Override
    public void getElements() {

        cloud = GameActivity.instance.findViewByName(instance.getView(), "speech_cloud");
    }
}

/*
 * Single-instance window listing guest flights. open creates the window when needed, fills its
 * grid through GridViewGuestFlights, hides the social-friend option and shows a guide hint voiced
 * by SARAH. Both buttons restore the HUD action icons, hide the window and close any error
 * message. hide tears down the guide, the grid cache and the static instance, so the next open
 * inflates a fresh window.
 */
package gui;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import game.Game;

import gui.component.Button;

import managers.WindowManager;

public class GuestFlightList extends Window {
    private static GuestFlightList instance;

    private GridView grid;
    private ImageView close;
    private Button plane_to_friend;
    private View facebook_option;

    private GuestFlightList() {
        super(R.layout.guestflight_list, false);
    }

    /**
     * open reads grid and facebook_option right after this call, so inflation must have set them
     * through getElements.
     */
    public static void checkInstance() {
        if (instance == null) {
            instance = new GuestFlightList();
            instance.inflate();
        }
    }

    public static void close() {
        if (instance != null) {
            instance.hide();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(GuestFlightList.class.getName());
    }

    public static void open() {
        // Does nothing while the window is visible, so repeated calls neither reattach the grid
        // nor show the guide again.
        if (!isOpen()) {
            checkInstance();

            GridViewGuestFlights.attach(Game.instance, instance.grid);
            
            instance.facebook_option.setVisibility(View.GONE);
            
            instance.show();
            
            CiaGuide.show(Game.Character.SARAH, R.drawable.tourist, GameActivity.instance.getResources().getString(R.string.guide_guestflight_list));
        }
    }

    @Override
    public void addListeners() {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.hud.showActionIcons();
                Game.hud.hideConfirmIcons();
                
                GuestFlightList.this.hide();
                ErrorMessage.close();
            }
        });
        
        // Does the same as close; it only hides the window.
        plane_to_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Game.hud.showActionIcons();
                Game.hud.hideConfirmIcons();
                
                GuestFlightList.this.hide();
                ErrorMessage.close();
            }
        });
    }

    @Override
    public void getElements() {
        View gui = this.getView();

        close = (ImageView)gui.findViewById(R.id.close_guestflightlist);
        grid = ((GridView)gui.findViewById(R.id.grid));
        plane_to_friend = (Button)gui.findViewById(R.id.send_plane_to_facebook_friend);
        facebook_option = gui.findViewById(R.id.facebook_option);
    }

    /**
     * Clears the static instance after hiding, so isOpen reports false and the next open builds a
     * new window.
     */
    @Override
    public void hide() {
        CiaGuide.close();
        GridViewGuestFlights.dropCache();
        super.hide();
        instance = null;
    }
}

/*
 * Prompts the player to update when the API reports a newer build. check() runs at most once until
 * recheck() re-arms it, and only while no other window is visible. It opens the prompt if none was
 * shown for this version or the last one was over two days ago. Each showing records the time and
 * a count under version-keyed game-state properties and makes the next API call go to the server.
 * On beta builds, or once the count reaches its limit, cancel refuses to close and hiding the
 * window exits the app.
 */
package gui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.isoengine.R;

import common.F;

import engine.GameActivity;

import managers.ApiManager;
import managers.WindowManager;

public class UpdateAvailable extends Window 
{
  /**
   * Compared with the count of prompts shown for this version; reaching it makes cancel refuse and
   * hide exit the app.
   */
  private static final long MAX_AMOUNT_OF_SCREENS = 99999999;
  
  private static UpdateAvailable instance;
  
  /**
   * Cleared after one check so the prompt is evaluated once; recheck() sets it again.
   */
  private static boolean check = true;
    
  private TextView header;
  private TextView text;
  private TextView description;
  
  private TextView ok;
  private TextView cancel;
  
  private ImageView image;
  
  private UpdateAvailable() 
{
    super( GameActivity.getLayoutResourceID("update_notification"), false);
  }

  /**
   * Returns true when the check actually ran, even if no window opened. It returns false when the
   * features are disabled, the flag is cleared or a window is visible.
   */
  public static boolean check()
  {
    boolean checked = false;
    if (!GameActivity.disableSparkSocFeatures())
    {
      if (check && !WindowManager.isAnyWindowVisible())
      {
        // Stored as a YYYYMMDDHHSS value; 0 means never shown for this version, and then any
        // available update opens the prompt.
        long lastShown = getLastScreensShownYYYYMMDDHHSS();
        // Show again at most once every two days
        if (ApiManager.updateAvailable() 
            && ( lastShown == 0 || (F.getSecondsDiff(lastShown, F.getYYYYMMDDHHSS()) > 172800L) )
            )
        {
          open();
        }
        checked = true;
        check = false;
      }
    }

    return checked;
  }

  public static void checkInstance()
{
    if (instance == null ) 
	{
      instance = new UpdateAvailable();
      instance.inflate();
    }
  }
  
  public static void close()
  {
    if (instance != null)
    {
      instance.hide();
    }
  }
  
  /**
   * The key includes the game version, so a new version starts counting from 0.
   */
  private static long getAmountOfScreensShown() {
    return F.toLong(GameActivity.dcm.getGameStateProperty("updateScreensShown-version-"+GameActivity.getVersion()),0);
  }
  
  private static long getLastScreensShownYYYYMMDDHHSS() {
    return F.toLong(GameActivity.dcm.getGameStateProperty("updateScreenLastShown-version-"+GameActivity.getVersion()),0);
  }
  
  public static boolean isOpen()
  {
    return instance != null && WindowManager.isVisible(UpdateAvailable.class.getName());
  }
  
  /**
   * Records the showing only after show(), and only when the window was not already open.
   */
  public static void open()
  {
    if (!GameActivity.disableSparkSocFeatures() && !isOpen())
    {
      checkInstance();
      instance.update();
      instance.show();
      screenShown();
    }
    return;
  }
  
  public static void recheck()
  {
    check = true;
  }
  
  private static void screenShown() {
    GameActivity.dcm.setGameStateProperty("updateScreenLastShown-version-"+GameActivity.getVersion(), F.getYYYYMMDDHHSS());
    GameActivity.dcm.setGameStateProperty("updateScreensShown-version-"+GameActivity.getVersion(), getAmountOfScreensShown()+1);
    // Makes the next API call go to the server rather than being answered locally.
    ApiManager.forceNextApiCallToServer();
  }

  /**
   * Picks one of three texts: a beta build with the API in beta asks for a beta update; a beta
   * build with the API out of beta says testing has ended; any other build shows the normal update
   * text with the store description for its platform.
   */
  private void update() 
  {
    if (    GameActivity.isBeta() 
         && ApiManager.isBeta() ) 
    {
      this.image.setImageResource(GameActivity.getDrawableResourceID("icon"));
      this.header.setText(GameActivity.string("update_available"));
      this.text.setText(GameActivity.string("update_older_version"));
      description.setText("In order to keep using this beta version, you must update the game first!");
      ok.setText(GameActivity.string("update_go"));
    }
    else if (    GameActivity.isBeta() 
              && !ApiManager.isBeta() )
    {
      this.image.setImageResource(GameActivity.getDrawableResourceID("googleplay"));
      this.header.setText("Beta testing period expired");
      this.text.setText("Thank you for testing.");
      description.setText("This game is now available in Google Play!");
      ok.setText("Download >>");
    }
    else
    {
      this.image.setImageResource(GameActivity.getDrawableResourceID("googleplay"));
      this.header.setText(GameActivity.instance.getResources().getString(R.string.update_available));
      this.text.setText(GameActivity.instance.getResources().getString(R.string.update_older_version));
      if (GameActivity.getPlatform() == GameActivity.Platform.AMAZON)
      {
        description.setText(GameActivity.instance.getResources().getString(R.string.update_visit_amazon_store));        
      }
      else
      {
        description.setText(GameActivity.instance.getResources().getString(R.string.update_visit_google_play));
      }
      ok.setText(GameActivity.instance.getResources().getString(R.string.update_go));
    }
  }

  public void addListeners() 
  {
    // The target follows the API beta flag first, then the platform, with the default store link
    // last.
    this.ok.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        if (hasFocus())
        {
          if ( ApiManager.isBeta() ) 
          {
            GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( GameActivity.string("BETA_URL") )));        
          }
          else if ( GameActivity.getPlatform() == GameActivity.Platform.AMAZON ) 
          {
            GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id="+GameActivity.getAppId())));        
          }
          else
          {
            GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+GameActivity.getAppId())));        
          }
        }
      }
    });
    
    this.cancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        // Only a non-beta build under the limit may dismiss the prompt. Otherwise an error message
        // appears and the window stays open.
        if (hasFocus())
        {
          if ( !GameActivity.isBeta() && getAmountOfScreensShown() < MAX_AMOUNT_OF_SCREENS )
          {
            hide();
          }
          else
          {
            ErrorMessage.show("You must download the update!");
          }
        }
        return;
      }
    });
  }

  public void getElements() 
  {
    View rootView = this.getView();
    
    this.header = (TextView) GameActivity.instance.findViewByName(rootView, "update_header");
    this.text = (TextView) GameActivity.instance.findViewByName(rootView, "update_text");
    this.description = (TextView) GameActivity.instance.findViewByName(rootView, "update_description");
    this.ok = (TextView) GameActivity.instance.findViewByName(rootView, "button_ok");
    this.cancel = (TextView) GameActivity.instance.findViewByName(rootView, "button_cancel");
    this.image = (ImageView) GameActivity.instance.findViewByName(rootView, "update_image");
  }

  public void hide() 
  {
    // The instance is cleared before the exit decision, so a beta build exits even after the
    // prompt has been hidden.
    super.hide();
    instance = null;
    if (  GameActivity.isBeta()
        || getAmountOfScreensShown() >= MAX_AMOUNT_OF_SCREENS ) 
    {
      // Force exit on beta version or once the screen limit is reached
      GameActivity.instance.killApp();
    }
  }
}

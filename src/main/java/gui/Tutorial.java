/*
 * Runs a numbered tutorial whose progress lives in a game-state property: check() reads the
 * current step and posts work to the UI thread that shows steps 1 through 8, either as this window
 * or as a guide bubble. Showing a window marks the step shown and advances the stored step at
 * once. A guide step advances only after its message has been dismissed. One static instance holds
 * the inflated views. Its Alert, reset whenever the window hides, spaces successive messages, and
 * check() waits for it to expire. Completion is cached in a static flag and a persisted property,
 * and level 5 or higher also counts as finished.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.Alert;
import common.F;

import definitions.TutorialReward;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;

import managers.ResourceManager;
import managers.WindowManager;

public class Tutorial extends Window
{

  public static Tutorial instance;
  /**
   * Delay given to the alert when the window hides. showAsWindow overwrites it per message, and
   * every step in check passes 400.
   */
  private int millisToNextMessage = 500;
  
  private ImageView character;
  private TextView  title;
  private TextView  text;
  private TextView  buttonText;
  private Button    forward;
  private Alert     alert;
  
  /**
   * Last step posted by check's runnable. Together with isShown it stops check from re-posting a
   * step whose stored counter has not moved.
   */
  private static int     previousStep = -1;
  /**
   * Set by check to true from step 7 onward; read through showRewards().
   */
  private static boolean showRewards = false;
  /**
   * Static cache of completion; once true, check and isFinished() return without reading the
   * store.
   */
  private static boolean isFinished = false;
  
  /**
   * Key for the current step; the same key with "_shown" appended holds the highest step already
   * displayed.
   */
  private static final String TUTORIAL_STEP = "tutorialStep";
  
  private Tutorial() 
{
    super(R.layout.tutorial, true);
  }

  /**
   * Returns true when a step from 1 to 8 was posted for display. It returns false when the
   * tutorial is finished, another window is visible, the alert has not expired, the step is 9 or
   * more, or the step is unchanged and already shown. Example: step 3 with previousStep 3 and
   * shown counter 3 returns false until something advances the step to 4.
   */
  public static boolean check()
  {
    boolean ret = false;
    
    if (isFinished || WindowManager.isAnyWindowVisible() || isFinished())
    {
      return ret;
    }
    // With no instance there is no alert to wait for, so the check proceeds immediately.
    if ( instance == null || instance.alert.isExpired() ) 
    {
      final int step = getCurrentStep();
      showRewards = step >= 7;
      if (step >= 9 || ( step == previousStep && isShown(step) ))
      {
        return ret;
      }
      
        // The step number is captured here, but the runnable may run later, after other checks
        // have queued their own.
        Game.executeOnUiThread(new Runnable() {
          public void run() 
          {
            // Checks posted again before the first one ran must not show and advance a step twice.
            if (step != getCurrentStep()) return;
            // showAsCiaGuide writes instance.alert, so the instance must exist before any branch
            // below runs.
            checkInstance();
            if ( step == 1 ) 
            {
              showAsWindow(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_1_title), GameActivity.instance.getResources().getString(R.string.tutorial_step_1), 400);
            }
            else if( step == 2 )
            {
              showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_2), false);
            }
            else if( step == 3 )
            {
              showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_3), false);
            }
            else if( step == 4 )
            {
              showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_4), false);
            }
            else if( step == 5 )
            {
              showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_5), false);
            }
            else if( step == 6 )
            {
              showAsWindow(Game.Character.TOM,GameActivity.instance.getResources().getString(R.string.tutorial_step_6_title), GameActivity.instance.getResources().getString(R.string.tutorial_step_6), 400);
            }
            else if( step == 7 )
            {
              showAsWindow(Game.Character.ALEX,GameActivity.instance.getResources().getString(R.string.tutorial_step_7_title),GameActivity.instance.getResources().getString(R.string.tutorial_step_7), 400); 
            }
            else if( step == 8 )
            {
              showAsCiaGuide(Game.Character.SARAH, GameActivity.instance.getResources().getString(R.string.tutorial_step_8), false);
            }
            previousStep = step;
          }
        });
        
        // Computed on the calling thread, regardless of whether the posted runnable has run yet.
        if (step >= 1 && step <= 8)
        {
          ret = true;
        }
      }
    return ret;
  }
  
  /**
   * Creates and inflates the single window on first use. The alert gets a 100 ms expiry so check
   * has a value to test.
   */
  public static void checkInstance()
{
    if (instance == null ) 
	{
      instance = new Tutorial();
      instance.inflate();
      instance.alert = Alert.setRelativeExpirationMillis(100);
    }
  }
  
  public static void close()
  {
    if ( instance != null ) 
    {
      instance.hide();
    }
  }
  
  public static int getCurrentStep() 
  {
    // A missing or unparsable value falls back to 1, so a new game starts at step 1.
    return F.toInt(GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP), 1);
  }

  /**
   * Resolves completion in order: static flag or level, then the persisted flag, then the tutorial
   * completion reward.
   */
  public static boolean isFinished() 
  {
    // Reaching level 5 returns true without setting the static flag or the persisted property.
    if (isFinished || GameState.getLevel() >= 5) 
	{
      return true;
    }
    
    isFinished = F.toInt( GameActivity.dcm.getGameStateProperty("tutorialIsFinished"),0 ) == 1;
    
    if (!isFinished)
    {
    	TutorialReward tutorialReward = TutorialReward.getTutorialCompletionReward();
    	isFinished = tutorialReward != null && tutorialReward.isFinished();
    	if( isFinished ) 
    	{
    		// Persisting the flag lets later sessions skip the reward lookup.
    		GameActivity.dcm.setGameStateProperty("tutorialIsFinished", 1);	
    	}
    }
    
    return isFinished;
  }
  
  public static boolean isOpen()
  {
    return instance != null && WindowManager.isVisible(Tutorial.class.getName());
  }
  
  /**
   * Because setStepShown stores the step just displayed, any step up to that number counts as
   * shown.
   */
  private static boolean isShown(int step) 
  {
    return F.toInt(GameActivity.dcm.getGameStateProperty(TUTORIAL_STEP + "_shown"),0) >= step;
  }

  private static void setStep(int step) 
  {
    GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP, step);
  }

  private static void setStepShown(int step) 
  {
    GameActivity.dcm.setGameStateProperty(TUTORIAL_STEP + "_shown", step);
  }
  
  /**
   * If the guide message was dismissed before, the step counts as done: the alert is shortened to
   * 400 ms and the stored step advances. Otherwise the guide is shown and the stored step stays,
   * so a later check reaches this step again.
   */
  private static void showAsCiaGuide( Game.Character character, Integer ciaGuidePriority, String message, boolean useBlockOverlay )
  {
    if (CiaGuide.amountDismissed( message ) > 0 )
    {
      instance.alert = Alert.setRelativeExpirationMillis(400);
      
      final int step = getCurrentStep();
      setStepShown( step );
      setStep( step + 1 );
    }
    else
    {
      CiaGuide.show( character, ciaGuidePriority, message, useBlockOverlay, false);
    }
  }
  
  private static void showAsCiaGuide( Game.Character character, String message, boolean useBlockOverlay )
  {
    showAsCiaGuide( character, null, message, useBlockOverlay);
  }
  
  /**
   * Public, so any caller also marks the current step shown and advances it. The image changes
   * only for the three listed characters; any other keeps the previous image.
   */
  public static void showAsWindow( Game.Character character, String title, String message, int millisToNextMessage )
  {
    checkInstance();
    
    if ( character == Game.Character.SARAH)
    {
      instance.character.setImageResource(R.drawable.character_sarah_tall);
    }
    if ( character == Game.Character.TOM )
    {
      instance.character.setImageResource(R.drawable.character_tom_tall);
    }
    if ( character == Game.Character.ALEX)
    {
      instance.character.setImageResource(R.drawable.character_alex_tall);
    }

    instance.title.setText( title );
    instance.text.setText( message );
    instance.buttonText.setText( GameActivity.instance.getResources().getString(R.string.continue_message_simple) );
    instance.text.setLineSpacing(0, 1.4f);
    
    instance.title.setTypeface (ResourceManager.getSerifBoldFont());
    instance.text.setTypeface (ResourceManager.getSerifBoldFont());
    
    // Read by hide() to space this message from the next one.
    instance.millisToNextMessage = millisToNextMessage;
    instance.show();
    
    final int step = getCurrentStep();
    setStepShown( step );
    setStep( step + 1 );
  }
  
  public static boolean showRewards()
  {
    return showRewards;
  }

  /**
   * Fills the window the same way as showAsWindow but leaves the step counters and the message
   * delay untouched.
   */
  public static void showSimple( Game.Character character, String title, String message )
  {
    checkInstance();
    
    if ( character == Game.Character.SARAH)
    {
      instance.character.setImageResource(R.drawable.character_sarah_tall);
    }
    if ( character == Game.Character.TOM )
    {
      instance.character.setImageResource(R.drawable.character_tom_tall);
    }
    if ( character == Game.Character.ALEX)
    {
      instance.character.setImageResource(R.drawable.character_alex_tall);
    }

    instance.title.setText( title );
    instance.text.setText( message );
    instance.buttonText.setText( GameActivity.instance.getResources().getString(R.string.continue_message_simple) );
    instance.text.setLineSpacing(0, 1.4f);
    
    instance.title.setTypeface (ResourceManager.getSerifBoldFont());
    instance.text.setTypeface (ResourceManager.getSerifBoldFont());
    
    instance.show();
  }
  
  public void addListeners()
  {
    // checkInstance assigns instance before inflate(), so on that path the instance check passes.
    if ( instance != null && forward != null )
    {
      forward.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) 
        {
          Tutorial.this.hide();
        }
      });
    }
  }

  public void getElements()
{
    View view = getView();
    
    this.character = (ImageView) view.findViewById(R.id.tutorial_character);
    this.title = (TextView) view.findViewById(R.id.tutorial_title);
    this.text = (TextView) view.findViewById(R.id.tutorial_text);
    this.buttonText = (TextView) view.findViewById(R.id.button_continue_text);
    this.forward = (Button) view.findViewById(R.id.button_continue);
  }
  
  /**
   * Starting the alert before hiding makes check wait for the per-message delay. Clearing instance
   * makes the next show build a fresh window.
   */
  public void hide()
  {
    alert = Alert.setRelativeExpirationMillis(this.millisToNextMessage);
    super.hide();
    instance = null;    
    
    int step=Tutorial.getCurrentStep();
      // A one-time notice appears on hide when the stored step is exactly 10 and the one-key state
      // is 0. Setting that state to 10 stops it repeating. showSimple recreates the instance that
      // was just cleared.
      if(GameState.getOneKeyGetState()==0&&step==10)
      {
    	  Tutorial.showSimple(Game.Character.SARAH, "开启新功能", "恭喜您！开启了VIP一键收获功能，此功能可在一定时间内，自动收获所有产出的资源，VIP等级越高，持续的时间越长，普通用户10级前可免费试用，每次90秒钟！可重复！"); 
    	  GameState.setOneKeyGetState(10);
      }    
          

  }
  
}

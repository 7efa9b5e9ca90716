/*
 * Shows one window with the progress of a tutorial reward: its name, description, character image
 * and up to three next-level amounts for cash, diamonds and XP. open() creates the instance
 * lazily, fills it from the reward, shows it and marks the reward as shown. hide() also closes the
 * guide and drops the instance, so the next open inflates fresh views.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.TutorialReward;

import managers.WindowManager;

public class TutorialRewardProgress extends Window 
{
  /**
   * Set by open before update runs; update dereferences it without a null check.
   */
  private TutorialReward reward;

  private static TutorialRewardProgress instance;
  
  private ImageView image;
  
  private TextView  title;
  private TextView  description;
  private ImageView currency1Image;
  private ImageView currency2Image;
  private ImageView currency3Image;
  private TextView  currency1Value;
  private TextView  currency2Value;
  private TextView  currency3Value;
  private ImageView close;
  
  
  private TutorialRewardProgress() 
{
    super(R.layout.tutorial_reward_progress, false);
  }

  public static void checkInstance()
{
    if (instance == null ) 
	{
      instance = new TutorialRewardProgress();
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
  
  public static boolean isOpen()
  {
    return instance != null && WindowManager.isVisible(TutorialRewardProgress.class.getName());
  }
  
  /**
   * Does nothing while the window is already visible, so a second reward passed in then is ignored
   * until it closes.
   */
  public static void open( TutorialReward r )
  {
    if (!isOpen())
    {
      checkInstance();
      instance.reward = r;
      instance.update();
      instance.show();
      
      // Read before setShown so the first-time branch below can still tell this was the first
      // showing.
      boolean rewardWasShown = r.isShown();
      r.setShown(true);
      if (!rewardWasShown)
      {
        // First time this reward is shown: refresh the quests window
        Quests.clear();
      }
    }
  }

  public void addListeners() 
  {
    // Clicks are ignored unless the window has focus.
    this.close.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) 
      {
        if (hasFocus())
        {
          hide();
        }
        return;
      }
    });
  }

  public void getElements() 
  {
    View rootView = getView();

    this.close = (ImageView) rootView.findViewById(R.id.close);
    
    this.image = (ImageView) rootView.findViewById(R.id.reward_character);
    
    this.title = (TextView) rootView.findViewById(R.id.reward_item_title);
    this.description = (TextView) rootView.findViewById(R.id.reward_progress_description);
    this.currency1Image = (ImageView) rootView.findViewById(R.id.reward_currency1_image);
    this.currency2Image = (ImageView) rootView.findViewById(R.id.reward_currency2_image);
    this.currency3Image = (ImageView) rootView.findViewById(R.id.reward_currency3_image);
    this.currency1Value = (TextView) rootView.findViewById(R.id.reward_currency1_amount);
    this.currency2Value = (TextView) rootView.findViewById(R.id.reward_currency2_amount);
    this.currency3Value = (TextView) rootView.findViewById(R.id.reward_currency3_amount);
  }

  public void hide() 
  {
    // Closes the guide as well, so a guide tied to this window does not remain after it hides.
    Guide.close();
    super.hide();
    // Dropping the instance means isOpen is false and the next open rebuilds the views.
    instance = null;
  }

  /**
   * Packs the positive amounts into the first slots in a fixed order (cash, diamonds, XP) and
   * hides the unused slots. Example: cash 0, diamonds 5, XP 100 fills slot 1 with diamonds 5 and
   * slot 2 with XP 100, and hides slot 3. A zero or negative amount is skipped.
   */
  public void update() 
  {
    long nextLevelCash = this.reward.getNextLevelCash();
    long nextLevelDiamonds = this.reward.getNextLevelDiamonds();
    long nextLevelXP = this.reward.getNextLevelXP();
    
    this.title.setText(this.reward.getName());
    this.description.setText( this.reward.getDescription() );
    
    this.image.setImageResource( this.reward.getCharacterImageResource() );

    // Each row is {amount, drawable id}; -1 marks an empty slot. Drawable ids are held as long and
    // cast back to int when used.
    long[][] amounts = { {-1, -1}, {-1, -1}, {-1, -1}};
    int j = 0;
    
    if (nextLevelCash > 0)
    {
      amounts[j][0] = nextLevelCash;
      amounts[j++][1] = R.drawable.cash_small;
    }
    
    if (nextLevelDiamonds > 0)
    {
      amounts[j][0] = nextLevelDiamonds;
      amounts[j++][1] = R.drawable.diamond_small;
    }
    
    if (nextLevelXP > 0)
    {      
      amounts[j][0] = nextLevelXP;
      amounts[j++][1] = R.drawable.xp_small;
    }
    
    // Only positive amounts are stored, so ">= 0" here just separates filled slots from the -1
    // marker.
    if (amounts[0][0] >= 0)
    {
      this.currency1Value.setText( F.numberFormat(amounts[0][0],false) );
      this.currency1Image.setImageResource( (int) amounts[0][1] );
      this.currency1Value.setVisibility(View.VISIBLE);
      this.currency1Image.setVisibility(View.VISIBLE);
    }
    else
    {
      currency1Image.setVisibility(View.GONE);
      currency1Value.setVisibility(View.GONE);
    }
    
    if (amounts[1][0] >= 0)
    {
      this.currency2Value.setText( F.numberFormat(amounts[1][0],false) );
      this.currency2Image.setImageResource( (int) amounts[1][1] );
      this.currency2Value.setVisibility(View.VISIBLE);
      this.currency2Image.setVisibility(View.VISIBLE);
    }
    else
    {
      currency2Image.setVisibility(View.GONE);
      currency2Value.setVisibility(View.GONE);
    }

    if (amounts[2][0] >= 0)
    {
      this.currency3Value.setText( F.numberFormat(amounts[2][0],false) );
      this.currency3Image.setImageResource( (int) amounts[2][1] );
      this.currency3Value.setVisibility(View.VISIBLE);
      this.currency3Image.setVisibility(View.VISIBLE);
    }
    else
    {
      currency3Image.setVisibility(View.GONE);
      currency3Value.setVisibility(View.GONE);
    }
  }
}

/*
 * Shows the level-up reward window: levels are queued with add and shown one at a time by check
 * once no other window is visible. open stores the level id, and update both fills the view and
 * grants that level's cash and diamonds. getElements randomly picks which purchase offer the
 * second button makes, and its click handler turns that choice into payment or store-window calls.
 * Both buttons ignore clicks for 1.5 seconds after the rewards are granted.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.LevelDefinition;
import definitions.ObjectDefinition;

import engine.GameActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.component.Button;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.WindowManager;

public class LevelUp extends Window {
  /**
   * Set at the end of update; both click handlers compare against it and ignore clicks within 1500
   * ms.
   */
  private long lastShowed=0;
  private static LevelUp instance=null;
  private TextView level, earning,object1name,object2name;
  private ImageView object1preview,object2preview;
  private View buildings;
  private Button close,get;
  private View diamondsBonus;
  private TextView diamondsBonusAmount;

  private int levelId;
  /**
   * 0 offers VIP, 1 a resource pack and 2 a diamond pack; reset and re-chosen in getElements.
   */
  private int openType=0;

  /**
   * FIFO queue of level ids waiting to be shown; add appends and check removes from the front.
   */
  private static ArrayList<Integer> list=new ArrayList<Integer>();
  public static void add(Integer levelId) { list.add(levelId); }
  /**
   * Returns true only when it opened a window. With the queue [4, 5] and no visible window it
   * opens level 4 and leaves [5] for a later call.
   */
  public static boolean check() { if (list.size()!=0 && !WindowManager.isAnyWindowVisible()) { LevelUp.open(list.remove(0)); return true; } return false; }
  private LevelUp() { super(R.layout.levelup,true); }
  public static void checkInstance() { if (instance==null) { instance=new LevelUp(); instance.inflate(); } }

  public static void close() { if (instance!=null) instance.hide(); }
  public static boolean isOpen() { return (instance!=null && WindowManager.isVisible(LevelUp.class.getName())); }

  public static void open(int levelId) { 
    // When the window is already open the call does nothing, so that level id is neither shown nor
    // queued.
    if (!isOpen()) {
      checkInstance();
      // levelId must be set before update, which reads it to find the rewards and unlocked
      // objects.
      instance.levelId=levelId;
      instance.update();
      instance.show();
      // Guide message by level: 2 or lower uses the first text, 3 to 5 the second, exactly 6 the
      // third, 10 and up a fixed string, while 7 to 9 show no guide.
      if(levelId <= 2){
      CiaGuide.show(Game.Character.SARAH, R.drawable.xp, GameActivity.instance.getResources().getString(R.string.guide_level_up_1));
      }else if(levelId <= 5){
    	  CiaGuide.show(Game.Character.SARAH, R.drawable.xp, GameActivity.instance.getResources().getString(R.string.guide_level_up_2));
      }else if(levelId == 6){
    	  CiaGuide.show(Game.Character.SARAH, R.drawable.xp, GameActivity.instance.getResources().getString(R.string.guide_level_up_3));
      }
      else if(levelId >= 10){
    	  CiaGuide.show(Game.Character.SARAH, R.drawable.xp, "太棒了！点击排行榜，看看您的世界排名吧！");
      }
      SaleNotification.recheck();
    } 
  }

  @Override
  public void addListeners() {
    close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (hasFocus() && System.currentTimeMillis()-lastShowed>1500) { hide(); } } });
    get.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (hasFocus() && System.currentTimeMillis()-lastShowed>1500) {
    	// In each offer, when isUiOpen1 is false a payment is started directly, with the argument
    	// pair depending on network availability; otherwise a store window is opened instead. The
    	// window hides after any branch.
    	if(openType == 0){
        	if(!GameActivity.isUiOpen1){
        		if(GameActivity.isNetAvailable(GameActivity.instance)){
        			GameActivity.payIndex(6, 9);
        		}else{
        			GameActivity.payIndex(9, 9);
        		}
        		Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", 10000).show();
        		}else{
        			Vip.open(2,9);
        		}
            }else if(openType == 1){
            	if(!GameActivity.isUiOpen1){
            		if(GameActivity.isNetAvailable(GameActivity.instance)){
            			GameActivity.payIndex(7, 10);
            			Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", 10000).show();
            		}else{
            			GameActivity.payIndex(8, 10);
            			Toast.makeText(GameActivity.instance, "各项资源立刻+600！首次购买，所有资源上限额外+600！", 10000).show();
            		}
            		}else{
            			LiBao.open(10);
            		}
            	}else if(openType == 2){
            		if(!GameActivity.isUiOpen1){
                		if(GameActivity.isNetAvailable(GameActivity.instance)){
                			GameActivity.payIndex(4, 5);
                			Toast.makeText(GameActivity.instance, "立刻获得600钻石，双倍返利！", 10000).show();
                		}else{
                			GameActivity.payIndex(3, 5);
                			Toast.makeText(GameActivity.instance, "立刻获得230钻石，双倍返利！", 10000).show();
                		}
                		}else{
                			Vip.open(4,5);
                		}
            	}
        

    hide(); } } });
  }

  @Override
  public void getElements() {
    View v = getView();

    close = (Button)v.findViewById(R.id.close_message);
    get = (Button) v.findViewById(R.id.get);
    if(GameActivity.isDisPlayPrice){
    get.setText("成为VIP");
    }else{
   get.setText("成为VIP");
    }
    openType = 0;
    // Only players whose VIP state is above 1 get a different offer: a random draw above 50 picks
    // resources (type 1), anything else picks diamonds (type 2); otherwise the VIP offer (type 0)
    // stays.
    if(GameActivity.game.getVipState() > 1)  {
    if(F.getRandom(0, 100) > 50){
    	openType = 1;
    	if(GameActivity.isDisPlayPrice){
    	    get.setText("获得资源");
    	    }else{
    	   get.setText("获得资源");
    	    }
    	
    }else{
    	openType = 2;
    	if(GameActivity.isDisPlayPrice){
    	    get.setText("获得钻石");
    	    }else{
    	   get.setText("获得钻石");
    	    }
    }
    }
    
    
    level = (TextView)v.findViewById(R.id.level);
    earning = (TextView)v.findViewById(R.id.earning);
    object1name = (TextView)v.findViewById(R.id.building1_name);
    object1preview = (ImageView)v.findViewById(R.id.building1_preview);
    object2name=(TextView)v.findViewById(R.id.building2_name);
    object2preview=(ImageView)v.findViewById(R.id.building2_preview);    
    buildings = v.findViewById(R.id.buildings);
    diamondsBonus=v.findViewById(R.id.diamonds_bonus);
    diamondsBonusAmount=(TextView)v.findViewById(R.id.diamonds_amount);
  }

  @Override
  public void hide() { CiaGuide.close(); super.hide(); instance=null; }

  public void update() {
	// Builds objects and names as parallel lists: a key is kept when its unlockLevel equals
	// levelId and it is either a destination or already known to the object manager.
	ArrayList<String> rawList = ObjectDefinition.getKeysWithPropertyName("unlockLevel");
    LevelDefinition ld = new LevelDefinition(levelId); 
    String txt = "";
    String cashName = GameActivity.instance.getResources().getString(R.string.cash);
    String diamondsName = GameActivity.instance.getResources().getString(R.string.diamonds);
    ArrayList<String> objects = new ArrayList<String>();
    ArrayList<String> names = new ArrayList<String>();
    int s=rawList.size(); for (int index=0;index<s;index++)
      if (F.toInt(ObjectDefinition.getProperty(rawList.get(index),"unlockLevel"),0)==levelId &&
        ( ObjectManager.isDestination(rawList.get(index)) || ObjectManager.exists(rawList.get(index)) ) )
        { objects.add(rawList.get(index)); names.add(ObjectDefinition.getProperty(rawList.get(index),"name")); }
    //Display rewards obtained on this level-up:
    long cash = ld.getCash();
    // For example, a level that unlocks nothing and gives 40 diamonds pays 100; one giving 250
    // keeps 250; a level with unlocks and 0 diamonds stays at 0 and hides the bonus row.
    long diamonds = ld.getDiamonds();
    //Levels that unlock no objects give at least 100 diamonds:
    if ((objects==null || objects.size()==0) && (diamonds<=100)) diamonds=100;
    // With no cash the text stays empty, so the received message is shown with a blank amount.
    if (cash>0)  txt+=F.numberFormat(cash,false)+" "+cashName;
    if (diamonds>0) { diamondsBonus.setVisibility(View.VISIBLE); diamondsBonusAmount.setText(F.numberFormat(diamonds,false)+" "+diamondsName+"!"); }
    else diamondsBonus.setVisibility(View.GONE);
    level.setText(GameActivity.instance.getResources().getString(R.string.you_have_reached_level,levelId));
    earning.setText(GameActivity.instance.getResources().getString(R.string.you_have_received,txt));


    // At most two unlocked objects are previewed; the second slot is hidden when only one
    // qualifies.
    if (objects==null || objects.size()==0) { buildings.setVisibility(View.GONE); } 
    else 
    {
    	if(objects.get(0) != null && !objects.get(0).equals("")){
    		setDirtyBitmap(object1preview, ObjectManager.getPreviewBitmap(objects.get(0)));
    		object1name.setText(names.get(0));
    	}
    	
    	if(objects.size()>1 && objects.get(1)!=null && !objects.get(1).equals("")){
    		object2preview.setVisibility(View.VISIBLE);
        	object2name.setVisibility(View.VISIBLE);
    	setDirtyBitmap(object2preview, ObjectManager.getPreviewBitmap(objects.get(1)));
    	object2name.setText(names.get(1));
    	}else{
    		object2preview.setVisibility(View.GONE);
            object2name.setVisibility(View.GONE);
    	}
    }
    
    Game.keepAlive();
    // Rewards are granted here, once per open, and lastShowed is taken afterwards so the click
    // delay starts after the grant.
    Sfx.applause(); GameState.addCash(cash,false); GameState.addDiamonds(diamonds); lastShowed=System.currentTimeMillis();
    Game.trackLevelUpEvent(levelId, Game.getTotalMinutesPlayedStatic());
    MaxedOut.recheck();
  }
}

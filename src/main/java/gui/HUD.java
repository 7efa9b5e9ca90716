/*
 * Builds and drives the game's on-screen overlay. createView inflates the layout once, binds every
 * button and currency bar into static fields and attaches click handlers. show, hide, drop and
 * reload manage the root view's lifetime, while update posts a UI-thread refresh of quests,
 * resources, the VIP badge and sale state. The timed one-key collect auto-clicks units and drains
 * the resInfo queue one animated line at a time. Mode buttons switch IsometricGame modes and swap
 * the action icons for ok/cancel, and a redeem-code dialog and a stats upload run HTTP requests on
 * a ConnectHttp thread chosen through the static type field.
 */
package gui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import common.F;

import definitions.RewardDefinition;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricGame;
import engine.IsometricGame.Mode;
import engine.Viewport;

import game.Game;
import game.Game.Character;
import game.GameState;
import game.Tasks;

import gui.component.Currency;

import java.util.ArrayList;
import java.util.List;

import managers.ApiManager;
import managers.WindowManager;

import objects.CargoFacility;
import objects.FuelDepot;
import objects.StaticUnit;
import objects.Terminal;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * All view references are static, so every HUD instance shares one inflated view and one set of
 * bound widgets; only resInfoLayout, isDisPlayRes and pushLibao belong to each instance.
 */
public class HUD implements interfaces.HUD
{
    /**
     * Root of the inflated hud layout; null means it was never created or was dropped, and show()
     * and the icon methods rebuild it in that case.
     */
    private static View view = null;

    /**
     * Dimming view that requestAttention places between the map and one highlighted button;
     * clearAttention hides it again.
     */
    private static View black = null;
    private static Currency xp = null;
    private static Currency fuel = null;
    private static ImageView eye = null;
    private static TextView xp_level = null;
    private static TextView sale_timeleft=null;
    /**
     * One-key collect button; its image is onekeyget0 while a countdown runs and onekeyget1 once
     * it can be tapped for a new one.
     */
    public static ImageView onekeyget0 = null;
    static ImageView onekeyget2 = null;

    private static ImageView market = null;
    private static Quests quests = null;
    private static Currency cash = null;
    private static Currency cargo = null;
    private static Currency passengers = null;
    private static Currency diamonds = null;
    private static Currency touristpoints = null;


    private static ImageView build = null;
    private static ImageView road = null;
    private static ImageView rewards = null;
    private static ImageView social = null;
    private static ImageView demolish = null;
    private static ImageView relocate = null;

    private static ImageView zoom = null;
    private static ImageView mirror = null;
 	private static ImageView settings = null;	
    private static ImageView ok = null;
    private static ImageView cancel = null;
    /**
     * Displays getCountTime(), rewritten on every updateCountTime() pass.
     */
    static TextView onekeyTime = null;
    /**
     * Remaining one-key collect time in seconds. While it is positive, updateCountTime auto-clicks
     * units and addResInfo accepts messages. createView loads it from the "counttime" game-state
     * property and saveCountTime writes it back; updateCountTime reads it but never changes it.
     */
    public static int onekeyCountTime=0;
    
    static TextView oneKeyTutorial=null;
    private static TextView tutorialAlert=null;
    private static ImageView viplevel=null;
    private static ImageView vipLibao=null;
    
    private static ImageView facebook = null;
    private static ImageView twitter = null;

    /**
     * Position in the zoom button's four-step cycle; null until the first press, which starts at
     * index 1.
     */
    private static Integer zoomIndex = null;

    /**
     * Static so that a view rebuilt by reload or createView picks up the last value passed to
     * setEnableHardwareRendering.
     */
    private static boolean useHardwareRendering = true;
    
    public final int disPlayMaxResInfo=5;
    /**
     * Queue of formatted collect messages: addResInfo appends and showGetResInfo takes from the
     * front. hide() sets it to null so messages arriving while hidden are dropped, and show()
     * creates a fresh empty list.
     */
    public static ArrayList<SpannableString> resInfo = new ArrayList<SpannableString>();
    /**
     * True while one resInfo line is animating, which stops showGetResInfo from starting a second
     * line.
     */
    public boolean isDisPlayRes;
    /**
     * Set by createView and again when the countdown reaches 1. While it is set, a VIP player's
     * next tap on onekeyget0 shows the purchase offer instead of starting a countdown, and the tap
     * clears it.
     */
    boolean pushLibao;
    
 
    /**
     * Icons for addResInfo's index argument, in order cash, cargo, tourist, passengers, fuel.
     * iconWh at the same index holds the width and height in pixels used as the drawable bounds.
     */
    static int[] iconIndex = { R.drawable.cash_small, R.drawable.cargo_small, R.drawable.tourist_small,
            R.drawable.passengers_small, R.drawable.fuel_small, };
    
    static int[][] iconWh ={{51,40},{40,36},{42,40},{33,40},{37,40}};
    
    
    

    private static ImageView exchange =null;
    
    
    
    /**
     * Buttons that requestAttention can lift above the dimming overlay.
     */
    public enum ButtonType
    {
        BUILD, ROAD, DESTROY, RELOCATE
    };

    // ----------------------------------------------------------------------
    // Interface methods.
    // ----------------------------------------------------------------------

    // Hide the HUD.
    public void hide()
    {
    	
        // Clearing and dropping the queue makes addResInfo discard messages while the hud is
        // hidden; show() recreates an empty list.
        if(resInfo!=null) resInfo.clear();
        resInfo=null;
        if ( view != null && view.getVisibility() != View.GONE ) view.setVisibility(View.GONE);
    }
    
    /**
     * Shows a dialog with a text field for an activation code. Confirming stores the URL-encoded
     * code in URL1 and starts a type 2 request, so getExchange runs on a ConnectHttp thread. The
     * negative button only closes the dialog.
     */
    public void TextInput(){
    	final EditText inputServer = new EditText(GameActivity.instance);
    	new AlertDialog.Builder(GameActivity.instance).setTitle("请输入激活码").setIcon(android.R.drawable.ic_dialog_info).setView(inputServer).setNegativeButton("取消", null).setPositiveButton("确认", 
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					String code=inputServer.getText().toString();
    					// Uri.encode escapes characters such as spaces and ampersands so the whole
    					// code stays one query value.
    					HUD.URL1 = "http://game-server.example:8090/opcode/Daoyu?app=15&channel=vivo&opcode="+Uri.encode(code);
    			    	 startHttp(2); 
    			    	 System.out.println("输入的code = "+code);
    				}
    			}).show();

	}
    
 
    
 /**
  * Target of the type 1 request, which openUrl posts with device and progress statistics.
  */
 public static String URL ="http://game-server.example:8090/csdy/userinfo";
    
 
 /**
  * Written by TextInput just before startHttp(2) and read by ConnectHttp when its thread runs.
  */
 public static String  URL1;
 
 
 
 
 
 
 /**
  * Request selector read by ConnectHttp: 1 runs openUrl(URL), 2 runs getExchange(URL1), and any
  * other value sends nothing.
  */
 public static int type = 0;
 
 
 /**
  * Queues one collect message for showGetResInfo, but only while a one-key countdown is running.
  * Two spaces are prepended, and the first is covered by the icon at iconIndex[index], so index
  * must be 0 to 4. When multiple exceeds 1.0, a bonus suffix with the percentage is appended and
  * coloured green. For example, 1.5 gives percent 150 and a green suffix starting with 150%, while
  * 1.0 gives 100 and no suffix. Nothing is queued while resInfo is null.
  */
 public static void addResInfo(String msg,float multiple,int index){
	 if(onekeyCountTime<1)return;
	 msg  ="  "+msg;
	 
	 int len = msg.length();
	 // The cast truncates toward zero, so a multiple just above 1.0, such as 1.004, still yields
	 // 100 and gets no bonus suffix.
	 int percent = (int) (multiple*100);
	 if(percent>100){
		 String critText = percent+"%暴击！）";
		 msg +="（"+critText;
		 SpannableString sp = new SpannableString(msg);
		 
		 // len was taken before the suffix was added, so only the suffix turns green and the
		 // resource text keeps its default colour.
		 sp.setSpan(new ForegroundColorSpan(Color.GREEN), len, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 
		 Drawable d = GameActivity.instance.getResources().getDrawable(iconIndex[index]);
		 d.setBounds(0, 0, iconWh[index][0], iconWh[index][1]);
		 ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		 // The ImageSpan covers character 0, so the icon takes the place of the first prepended
		 // space and the second space separates it from the text.
		 sp.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 if(resInfo!=null)
		 resInfo.add(sp);
		 
	 }else{
		 SpannableString sp = new SpannableString(msg);
		 Drawable d = GameActivity.instance.getResources().getDrawable(iconIndex[index]);
		 d.setBounds(0, 0, iconWh[index][0], iconWh[index][1]);
		 ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		 sp.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		 if(resInfo!=null)
		 resInfo.add(sp);
	 }
	 
}
 /**
  * Container in the hud layout that showGetResInfo adds each animated message view to and later
  * removes it from; bound in createView.
  */
 LinearLayout resInfoLayout;
 
 /**
  * Formats onekeyCountTime as hh:mm:ss, padding each part to two digits. For 3725 seconds, h=1,
  * m=2 and s=5, giving 01:02:05. A negative count shows 00:00:00, and hours above 99 print with
  * more digits.
  */
 public static String getCountTime(){
	 if (onekeyCountTime<0)return "00:00:00";
	 int h = onekeyCountTime/3600;
	 int m = (onekeyCountTime%3600)/60;
	 int s = (onekeyCountTime%60);
	 return ""+((h>9)?h:("0"+h))
			 +":" +((m>9)?m:("0"+m))
			 +":"+((s>9)?s:("0"+s));
	 
 }
 @SuppressWarnings({ "boxing", "deprecation" })
public static void getExchange(String ur){
	 System.out.println("请求地址："+ur);
	  HttpGet httpRequest = new HttpGet(ur);
	   BasicHttpParams httpParameters = new BasicHttpParams();
	   HttpConnectionParams.setConnectionTimeout(httpParameters,3000);
	   org.apache.http.client.HttpClient httpClient=new DefaultHttpClient(httpParameters);
      
	   try {   
	    System.out.println("执行请求参数项!!!!!!!!"); 
	    HttpResponse httpResponse = httpClient.execute(httpRequest); 
	    // Any status other than 200 only shows a network-error toast and grants nothing.
	    if(httpResponse.getStatusLine().getStatusCode() == 200){
	     String content = EntityUtils.toString(httpResponse.getEntity());
	     System.out.println("content = "+content);
	     
	     if(content.charAt(0)=='0'){
	    	 F.showToast("兑换码失效或已被领");
	     }else  if(content.charAt(0)=='1'){
	    	 F.showToast("恭喜您！获得价值6元的60钻石！");
	    	 GameState.addDiamonds(60);
	     }else  if(content.charAt(0)=='2'){
	    	 F.showToast("恭喜您！获得价值15元的150钻石！");
	    	 GameState.addDiamonds(150);
	     }else  if(content.charAt(0)=='3'){
	    	 F.showToast("恭喜您！获得价值20元的200钻石！");
	    	 GameState.addDiamonds(200);
	     }else  if(content.charAt(0)=='4'){
	    	 F.showToast("恭喜您！获得价值30元的300钻石！");
	    	 GameState.addDiamonds(300);
	     }else  if(content.charAt(0)=='5'){
	    	 GameActivity.dcm.setGameStateProperty("viplv1", 99);
	    	 F.showToast("恭喜您！获得 专享VIP");
	    	 GameState.addDiamonds(60);
	     }else  if(content.charAt(0)=='6'){
	    	 // viplv2 equal to 99 is the value tested by the onekeyget0 and vipLibao handlers when
	    	 // they pick LiBao over Vip and pay index 7 or 8 over 6 or 9.
	    	 GameActivity.dcm.setGameStateProperty("viplv2", 99);
	    	 F.showToast("恭喜您！获得至尊VIP");
	    	 GameState.addDiamonds(60);
	     }else  if(content.charAt(0)=='7'){
	    	 F.showToast("恭喜您！获得资源大礼包");
	    	 GameActivity.dcm.setGameStateProperty("viplv3", 99);
	    	 GameState.addGameRes();
	    	  GameState.addDiamonds(60);
	     }
	 
	    
	    }else {
	     F.showToast("网络异常！");
	    } 
	   }catch (Exception e){
		   System.out.println("连接异常！！！！！！！");
	    e.printStackTrace();
	   }finally
	   {
	    // Runs whether the request succeeded or threw, shutting down the client's connection
	    // manager; every call builds its own DefaultHttpClient.
	    httpClient.getConnectionManager().shutdown();
	   }
 }

 /**
  * Set by startHttp and cleared by ConnectHttp once the chosen request has returned.
  */
 public static boolean isConnect = false;
 
 
 /**
  * Stores the request type in the shared static and starts a new ConnectHttp thread, keeping the
  * network call off the caller's thread. The thread reads type when it runs, not when it is
  * started.
  */
 public static void startHttp(int type){
	isConnect = true;
	HUD.type = type;
	new ConnectHttp().start();
 }
 
 /**
  * Posts a UTF-8 form body and logs the response; nothing in the game changes from the result. The
  * body holds device fields from GameActivity, the player level and VIP state, the current values
  * of a set of RewardDefinition counters, and a Genuine or Pirate flag. Each RewardDefinition.get
  * result is dereferenced directly, so every listed key must exist.
  */
 public static void openUrl(String ur){
 
	 
	 System.out.println("请求地址："+ur);
  HttpPost httpRequest = new HttpPost(ur);
   List<NameValuePair> params=new ArrayList<NameValuePair>();
   params.add(new BasicNameValuePair("imei",GameActivity.IMEI));
   params.add(new BasicNameValuePair("channel",GameActivity.channel));
   params.add(new BasicNameValuePair("version",GameActivity.version));
   params.add(new BasicNameValuePair("phoneType",GameActivity.phoneType));
   params.add(new BasicNameValuePair("level",String.valueOf(GameState.getLevel())));
   params.add(new BasicNameValuePair("levelVIP",String.valueOf(GameState.getVipState())));
   params.add(new BasicNameValuePair("HOUSES_BUILT",String.valueOf(RewardDefinition.get("HOUSES_BUILT").getCurrentValue())));
   params.add(new BasicNameValuePair("ACCOMODATIONS_BUILT",String.valueOf(RewardDefinition.get("ACCOMODATIONS_BUILT").getCurrentValue())));
   params.add(new BasicNameValuePair("ATTRACTIONS_BUILT",String.valueOf(RewardDefinition.get("ATTRACTIONS_BUILT").getCurrentValue())));
   params.add(new BasicNameValuePair("GUESTFLIGHTS",String.valueOf(RewardDefinition.get("GUESTFLIGHTS").getCurrentValue())));
   // The field named PASSENGER_FLIGHTS carries the FLIGHTS definition's value; every other field
   // has the same name as its definition.
   params.add(new BasicNameValuePair("PASSENGER_FLIGHTS",String.valueOf(RewardDefinition.get("FLIGHTS").getCurrentValue())));
   params.add(new BasicNameValuePair("CARGO_FLIGHTS",String.valueOf(RewardDefinition.get("CARGO_FLIGHTS").getCurrentValue())));
   params.add(new BasicNameValuePair("TRAFFIC_TOWER_UPGRADES",String.valueOf(RewardDefinition.get("TRAFFIC_TOWER_UPGRADES").getCurrentValue())));
   params.add(new BasicNameValuePair("TERIMINAL_UPGRADES",String.valueOf(RewardDefinition.get("TERIMINAL_UPGRADES").getCurrentValue())));
   params.add(new BasicNameValuePair("PASSENGERS_COLLECTED",String.valueOf(RewardDefinition.get("PASSENGERS_COLLECTED").getCurrentValue())));
   params.add(new BasicNameValuePair("CASH_COLLECTED",String.valueOf(RewardDefinition.get("CASH_COLLECTED").getCurrentValue())));
   params.add(new BasicNameValuePair("FUEL_COLLECTED",String.valueOf(RewardDefinition.get("FUEL_COLLECTED").getCurrentValue())));
   params.add(new BasicNameValuePair("TOURISTPOINTS_COLLECTED",String.valueOf(RewardDefinition.get("TOURISTPOINTS_COLLECTED").getCurrentValue())));
   params.add(new BasicNameValuePair("MINUTES_PLAYED",String.valueOf(RewardDefinition.get("MINUTES_PLAYED").getCurrentValue())));
   params.add(new BasicNameValuePair("SPEEDUP",String.valueOf(RewardDefinition.get("SPEEDUP").getCurrentValue())));
   params.add(new BasicNameValuePair("EXPANSIONS",String.valueOf(RewardDefinition.get("EXPANSIONS").getCurrentValue())));
   params.add(new BasicNameValuePair("Genuine",GameActivity.isGenuine?"Genuine":"Pirate"));
   
   
   
   // Every parameter is printed to standard output before the request is sent.
   for(NameValuePair p:params){
		System.out.println(p.getName()+":"+p.getValue());
	}
   
   
   
   
  
  BasicHttpParams httpParameters = new BasicHttpParams();
  HttpConnectionParams.setConnectionTimeout(httpParameters, 3000); 
  org.apache.http.client.HttpClient httpClient=new DefaultHttpClient(httpParameters);
      
   try {
    //设置httpPost请求参数
    httpRequest.setEntity(new UrlEncodedFormEntity(params,HTTP.UTF_8));
    System.out.println("执行请求参数项!!!!!!!!"); 
    HttpResponse httpResponse = httpClient.execute(httpRequest); 
    //取得返回的字符串 
    if (httpResponse.getStatusLine().getStatusCode() == 200) 
    {
    	 System.out.println("成功!  获得响应信息!!!!!!"); 
     // The body is read only for logging; openUrl returns nothing to its caller.
     String content = EntityUtils.toString(httpResponse.getEntity());
     System.out.println("响应信息 content  = "+content);
    } 
    else 
    {
     System.out.println("链接失败！！！！！！！");
    } 
   }
   catch (Exception e) 
   {
    e.printStackTrace();
    System.out.println("连接异常！！！！！！！");
   }finally
   {
    httpClient.getConnectionManager().shutdown();
   }
 }
 
 
 /**
  * Worker thread that runs the request selected by type. isConnect is cleared after the request
  * returns, so a normal pass sends exactly one request. openUrl and getExchange each catch their
  * own request errors.
  */
 public static class  ConnectHttp extends Thread{
	 @Override
	 public void run(){
			 while(isConnect){
				 try {
					 
					 if(type==1){
						 openUrl(URL);
					 } else if(type==2){
						 getExchange(URL1);
					 }
					isConnect =false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 }
	 
 }
    // Request attention to a specific button.
    public static void requestAttention(ButtonType type)
    {
        // A null type leaves the overlay and every button unchanged.
        if ( type != null )
        {
        	// The overlay is raised first and the chosen button afterwards, so bringToFront leaves
        	// the button above the overlay. black and the buttons are bound in createView, so this
        	// needs the hud to have been created.
        	black.setVisibility(View.VISIBLE);
        	black.bringToFront();
        	
            if ( type == ButtonType.BUILD )
            {
                build.setVisibility(View.VISIBLE);
                build.bringToFront();
            }
            else if ( type == ButtonType.DESTROY )
            {
                demolish.setVisibility(View.VISIBLE);
                demolish.bringToFront();
            }
            else if ( type == ButtonType.RELOCATE )
            {
                relocate.setVisibility(View.VISIBLE);
            	relocate.bringToFront();
            }
            else if ( type == ButtonType.ROAD )
            {
                road.setVisibility(View.VISIBLE);
            	road.bringToFront();
            }
        }
    }
    
    /**
     * Every hud button handler calls this first, so any highlight from requestAttention ends on
     * the next tap.
     */
    public void clearAttention()
    {
    	black.setVisibility(View.GONE);
    	black.bringToFront();
    }
    
    /**
     * Does nothing if the hud was never created or was dropped. Otherwise the old root is hidden
     * and forgotten, show() inflates a new one and rebinds every static field, and update(true)
     * clears the quest list before refilling all displays.
     */
    public void reload()
    {
    	// Hide the hud and recreate it.
    	if ( view != null )
    	{
			view.setVisibility(View.GONE);
			view = null;
			
			show();
			
			// Update the hud icons.
			update(true);
		}
    }

    // Uses hardware rendering to display the hud icons and bars.
    public void setEnableHardwareRendering(boolean enableHardwareRendering)
    {
    	// Stored even when no view exists, so the next createView applies it.
    	HUD.useHardwareRendering = enableHardwareRendering;

    	if ( view != null )
    	{	
    		if ( HUD.useHardwareRendering )
				F.enableHardwareRendering( view );
			else
				F.disableHardwareRendering( view );
		}
    }

    // Displays help description to the user.
    public void showHelpDescription(String description)
    {
        CiaGuide.show(Character.SARAH, description);
    }

    // Displays help description to the user, forced.
    public void showHelpDescriptionForced(String description)
    {
        CiaGuide.showForced(Character.SARAH, description);
    }

    // Show the hud.
    public void show()
    {
	    // Creates the view on first use, then recreates the resInfo queue that hide() discarded.
	    // hideConfirmIcons runs before the view is made visible, so the hud always appears in its
	    // normal state with the one-key widgets rather than ok/cancel. By then view is set, so
	    // hideConfirmIcons does not call back into show().
	    if ( view == null )
	    	createView();
	    if ( resInfo == null )
	    	resInfo = new ArrayList<SpannableString>();

	    // Hide confirmation buttons.
	    hideConfirmIcons();

	    // Lifts the hud above sibling views added to the same parent after it.
	    view.bringToFront();

	    // Show the hud.
	    view.setVisibility(View.VISIBLE);
    }

    // Create the hud view.
    public void createView()
    {
    	// Only the inflation and attachment happen once. Everything after this block runs on every
    	// call: it rebinds all static view fields, hides the one-key widgets and hints, resets
    	// pushLibao and isDisPlayRes, and replaces the click handlers of the one-key button, the
    	// currency bars, the market, the VIP icon and diamonds.
    	if ( view == null )
    	{
			view = Game.instance.inflate( R.layout.hud );
			
			if ( useHardwareRendering )
				F.enableHardwareRendering( view );
			else
				F.disableHardwareRendering( view );

			// Add the view to the layout.
			Game.instance.addContentView( view, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT) );
		}

    	// DailyReward's push flag and hours counter are reset every time the hud is built.
    	DailyReward.isPushDailyReward=false;
    	DailyReward.hoursSinceLastExit=0;
    	// Restores the countdown that saveCountTime stored, using 0 (no countdown running) when
    	// the property gives no number.
    	onekeyCountTime = F.toInt(GameActivity.dcm.getGameStateProperty("counttime", null), 0);

    	resInfoLayout = (LinearLayout) view.findViewById(R.id.resinfolayout);
    	black=view.findViewById(R.id.black);
    	black.setVisibility(View.GONE);
    	xp_level=(TextView) view.findViewById(R.id.xp_level);
    	sale_timeleft=(TextView) view.findViewById(R.id.sale_timeleft);
    	onekeyTime=(TextView) view.findViewById(R.id.onekeytimecount);
    	oneKeyTutorial=(TextView) view.findViewById(R.id.onekeytutorial);
    	tutorialAlert=(TextView) view.findViewById(R.id.tutorialarlet);
    	build = (ImageView) view.findViewById(R.id.button_build);
        road = (ImageView) view.findViewById(R.id.button_road);
        demolish = (ImageView) view.findViewById(R.id.button_demolish);
        relocate = (ImageView) view.findViewById(R.id.button_relocate);
        rewards = (ImageView) view.findViewById(R.id.button_rewards);
        social = (ImageView) view.findViewById(R.id.button_social);
        zoom = (ImageView) view.findViewById(R.id.button_zoom);
        eye = (ImageView) view.findViewById(R.id.button_eye);
        settings = (ImageView) view.findViewById(R.id.button_settings);
        mirror = (ImageView) view.findViewById(R.id.button_mirror);
        ok = (ImageView) view.findViewById(R.id.button_ok);
        cancel = (ImageView) view.findViewById(R.id.button_cancel);
        facebook = (ImageView) view.findViewById(R.id.button_facebook);
        twitter = (ImageView) view.findViewById(R.id.button_twitter);
        onekeyget0 = (ImageView) view.findViewById(R.id.onekeyget0);
        onekeyget2 = (ImageView) view.findViewById(R.id.onekeyget2);
        exchange = (ImageView) view.findViewById(R.id.button_exchange);
        
        // The facebook button is visible only while Game.disableSparkSocFeatures() is false;
        // twitter is always hidden here, although setListeners still gives it a handler.
        final int facebookVisibility = Game.disableSparkSocFeatures() ? View.GONE : View.VISIBLE;

        facebook.setVisibility( facebookVisibility );
        twitter.setVisibility( View.GONE );

        market = (ImageView) view.findViewById(R.id.button_market);
        vipLibao=(ImageView) view.findViewById(R.id.button_libao);
        
        
        xp = (Currency) view.findViewById(R.id.xp);
        fuel = (Currency) view.findViewById(R.id.fuel);
        passengers = (Currency) view.findViewById(R.id.passengers);
        touristpoints = (Currency) view.findViewById(R.id.touristpoints);
        cargo = (Currency) view.findViewById(R.id.cargo);
        cash = (Currency) view.findViewById(R.id.cash);
        diamonds = (Currency) view.findViewById(R.id.diamonds);
        viplevel = (ImageView) view.findViewById(R.id.viplevel);
        quests = (Quests) view.findViewById(R.id.quests);

        // One resource colour is applied to all seven currency bars.
        int color = Game.instance.getResources().getColor( R.color.text );
        onekeyget0.setVisibility(View.GONE);
        onekeyget2.setVisibility(View.GONE);
        onekeyTime.setVisibility(View.GONE);
        oneKeyTutorial.setVisibility(View.GONE);
        tutorialAlert.setVisibility(View.GONE);
        
        xp.setTextColor(color);
        fuel.setTextColor(color);
        passengers.setTextColor(color);
        touristpoints.setTextColor(color);
        cargo.setTextColor(color);
        cash.setTextColor(color);
        diamonds.setTextColor(color);

        // Runs after all views are bound, and applies the custom font to every text view in the
        // hud tree.
        Window.setCustomFontToAllTextViews( view );

        
        isDisPlayRes=false;
        
        pushLibao = true;
        sale_timeleft.setVisibility(View.GONE);
        // Tap handling for the one-key collect button, ignored while any window is open. For VIP
        // state 0 it acts only once the one-key state is 100: players at level 10 or below get a
        // 90-second countdown, and every such tap then shows the VIP offer. For other VIP states,
        // the first tap after pushLibao is set shows the offer, and later taps start a countdown
        // whose length depends on the VIP state.
        onekeyget0.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if ( WindowManager.isAnyWindowVisible() ) return;
				
				if(GameState.getVipState()==0){
                	// State 100 is set by oneKeyTutorial, so taps from non-VIP players do nothing
                	// until that tutorial has run.
                	if(GameState.getOneKeyGetState()==100){
                		if(GameState.getLevel()<=10){
                    		//收获果实动画（一键收取）
                    		onekeyCountTime = 90;
                    		// The count was just set to 90, so this always takes the else branch
                    		// and shows the running image.
                    		if(onekeyCountTime==0){
                    			onekeyget0.setImageResource(R.drawable.onekeyget1);
                    		}else{
                    			onekeyget0.setImageResource(R.drawable.onekeyget0);
                    		}
                    		oneKeyTutorial.clearAnimation();
            				oneKeyTutorial.setVisibility(View.GONE);
                    	}

                		//弹出礼包购买界面
                 		 if(!GameActivity.isUiOpen1){
                 			 // With GameActivity.isUiOpen1 false, a payment starts directly.
                 			 // viplv2 equal to 99 selects pay index 7 when the network is
                 			 // available and 8 otherwise; any other value selects 6 or 9. Every
                 			 // call from this button passes 5 as the second argument, while
                 			 // vipLibao passes 4 and the resource bars pass 8.
                 			 if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
                				 if (GameActivity.isNetAvailable(GameActivity.instance)){
                					 GameActivity.payIndex(7,5);
                					 Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_LONG).show();
                				 }else{
                					 GameActivity.payIndex(8,5);
                					 Toast.makeText(GameActivity.instance, "各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_LONG).show();
                				 }
                                 
                			 }else{
                				 if (GameActivity.isNetAvailable(GameActivity.instance)){
                					 GameActivity.payIndex(6,5);
                				 }else{
                					 GameActivity.payIndex(9,5);
                				 }
                				 Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", Toast.LENGTH_LONG).show();
                			 }
                        }else{
                    		// With isUiOpen1 true, the LiBao or Vip window opens instead of a
                    		// direct payment, chosen by the same viplv2 test.
                    		if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
               				 	LiBao.open(5);
                    		}else{
               				 	Vip.open(0,5);
                    		}
                        }
                	}
				}else{
					//首次收取可点入vip礼包购买界面
					if(pushLibao){
						// Cleared before the offer so that the next tap starts a countdown;
						// updateCountTime sets it again when the count reaches 1.
						pushLibao=false;
						if(!GameActivity.isUiOpen1){
							if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
								if (GameActivity.isNetAvailable(GameActivity.instance)){
									GameActivity.payIndex(7,5);
									Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_LONG).show();
								}else{
									GameActivity.payIndex(8,5);
									Toast.makeText(GameActivity.instance, "各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_LONG).show();
								}
								
							}else{
								if (GameActivity.isNetAvailable(GameActivity.instance)){
									GameActivity.payIndex(6,5);
								}else{
									GameActivity.payIndex(9,5);
								}
								Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", Toast.LENGTH_LONG).show();
							}
						}else{
							if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
								LiBao.open(5);
							}else{
								Vip.open(0,5);
							}
						}
					}else{
						// countIndex selects the duration in minutes from countTimeMax. VIP state
						// 12 or 2 uses index 3, which is 180 minutes or 10800 seconds. State 1
						// uses 30 minutes, or 20 when buyvipnet equals 99. Any other state keeps
						// index 0 and a zero count.
						int countIndex = 0;
						if(GameState.getVipState() == 12 || GameState.getVipState()==2){
							countIndex =3;
							
						}else if(GameState.getVipState()==1){
							countIndex =1;
							if(F.toLong(GameActivity.dcm.getGameStateProperty("buyvipnet", null), 0) == 99L){
								countIndex =2;
							}
						}
						
						onekeyCountTime = countTimeMax[countIndex]*60;
						// A zero count, which comes from index 0, shows the ready image at once;
						// any other count shows the running image.
						if(onekeyCountTime==0){
							onekeyget0.setImageResource(R.drawable.onekeyget1);
						}else{
							onekeyget0.setImageResource(R.drawable.onekeyget0);
						}
						// Stops the blinking hint that updateCountTime starts at the end of a
						// countdown.
						oneKeyTutorial.clearAnimation();
						oneKeyTutorial.setVisibility(View.GONE);
						
					}
				}
				
			}
		});
        // The fuel, passengers, cargo and tourist bars share this behaviour. With isUiOpen1 set
        // they open LiBao at position 8; otherwise they start pay index 7 with position 8.
        fuel.setOnClickListener(new OnClickListener() {
 			
 			@Override
 			public void onClick(View view) {
 				if ( WindowManager.isAnyWindowVisible() ) return;
 				if(GameActivity.isUiOpen1){
				 	LiBao.open(8);
 				}else{
				 	GameActivity.payIndex(7,8);
 				}
 			}
 		});
      
        passengers.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if ( WindowManager.isAnyWindowVisible() ) return;
				if(GameActivity.isUiOpen1){
				 	LiBao.open(8);
				}else{
				 	GameActivity.payIndex(7,8);
				}
			}
		});
        
        cargo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if ( WindowManager.isAnyWindowVisible() ) return;
				if(GameActivity.isUiOpen1){
				 	LiBao.open(8);
				}else{
				 	GameActivity.payIndex(7,8);
				}
			}
		});
        
        touristpoints.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if ( WindowManager.isAnyWindowVisible() ) return;
				if(GameActivity.isUiOpen1){
				 	LiBao.open(8);
				}else{
				 	GameActivity.payIndex(7,8);
				}
			}
		});
        market.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if ( WindowManager.isAnyWindowVisible() ) return;

				// While any sale is active the tap is tracked under a separate event name; Mall
				// opens either way.
				if ( ApiManager.isPrivateSale() || ApiManager.isCashSale() || 
					 ApiManager.isGoldSale() || ApiManager.isDiamondsSale() || 
					 ApiManager.isOfferwallSale()  )
				{
					GameActivity.trackClickEvent("Market icon (sale)");
				}
				else
				{
					GameActivity.trackClickEvent("Market icon");
				}

            	Mall.open();
            }
        });
        // Same offer logic as the one-key button's purchase branch, but every call passes position
        // 4 and the click is tracked first.
        vipLibao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if ( WindowManager.isAnyWindowVisible() ) return;
				GameActivity.trackClickEvent("VIP icon");
				if(!GameActivity.isUiOpen1){
					 if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
        				 if (GameActivity.isNetAvailable(GameActivity.instance)){
        					 GameActivity.payIndex(7,4);
        					 Toast.makeText(GameActivity.instance, "各项资源立刻+3000！首次购买，所有资源上限额外+3000！", Toast.LENGTH_LONG).show();
        				 }else{
        					 GameActivity.payIndex(8,4);
        					 Toast.makeText(GameActivity.instance, "各项资源立刻+600！首次购买，所有资源上限额外+600！", Toast.LENGTH_LONG).show();
        				 }
        				 
        			 }else{
        				 if (GameActivity.isNetAvailable(GameActivity.instance)){
        					 GameActivity.payIndex(6,4);
        				 }else{
        					 GameActivity.payIndex(9,4);
        				 }
        				 Toast.makeText(GameActivity.instance, "建造加速，自动收获，超值VIP礼包，便利功能大集合！", Toast.LENGTH_LONG).show();
        			 }
				 }else{
        			 if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99){
         				 LiBao.open(4);
         			 }else{
         				 Vip.open(0,4);
         			 }
        		 }
			}
		});
        diamonds.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if ( WindowManager.isAnyWindowVisible() ) return;

                GameActivity.trackClickEvent("Diamonds currency bar");

            	Mall.open();
            }
        });
    }

    // On drop callback.
    public void drop()
    {
	    // Unlike hide, drop forgets the view so that the next show() inflates a new one; resInfo
	    // is left untouched.
	    if ( view != null )
	    	view.setVisibility(View.GONE);

	    view = null;
    }

    // Hide the action icons.
    public void hideActionIcons()
    {
		// Creates the hud if needed, hides the mode buttons, rewards, social and facebook, and
		// then reattaches every button handler through setListeners.
		if( view == null ) show();

        // Each widget is null-checked because a widget may still be null if no view has bound it
        // yet.
        if ( build != null ) build.setVisibility(View.GONE);
        if ( road != null ) road.setVisibility(View.GONE);
        if ( demolish != null ) demolish.setVisibility(View.GONE);
        if ( relocate != null ) relocate.setVisibility(View.GONE);
        if ( rewards != null ) rewards.setVisibility(View.GONE);
        if ( social != null ) social.setVisibility(View.GONE);
        if ( facebook != null ) facebook.setVisibility(View.GONE);
        
    	// Must initialize here to correctly react to calls to hideActionIcons before show().
    	setListeners();
    }

    // Hide the confirmation icons.
    public void hideConfirmIcons()
    {
		// Returns the hud to its normal state. The confirmation buttons go away, and the one-key
		// button, its second image and the countdown come back only when
		// GameState.isOpenOneKeyGet() is true. Both hint texts stay hidden.
		if( view == null ) show();

        if ( mirror != null ) mirror.setVisibility(View.GONE);
        if ( ok != null ) ok.setVisibility(View.GONE);
        if ( cancel != null ) cancel.setVisibility(View.GONE);

		if( onekeyget0 != null ) if (GameState.isOpenOneKeyGet()) onekeyget0.setVisibility(View.VISIBLE);
		if( onekeyget2 != null ) if (GameState.isOpenOneKeyGet()) onekeyget2.setVisibility(View.VISIBLE);
		if( onekeyTime != null ) if (GameState.isOpenOneKeyGet()) onekeyTime.setVisibility(View.VISIBLE);
		if( oneKeyTutorial != null ) oneKeyTutorial.setVisibility(View.GONE);
		if( tutorialAlert != null )tutorialAlert.setVisibility(View.GONE);
    	// Must initialize here to correctly react to calls to hideConfirmIcons before show().
    	setListeners();
    }

    // Check if the hud is visible.
    public boolean isVisible()
    {
        // A hidden or dropped hud reports false, which makes update call show() before refreshing.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // Open the rank list.
    public void openRankList()
    {
    	clearAttention();
        RankingList.open();
    }

    /**
     * Opens an offer window: index 50 opens LiBao at the given position, and any other index goes
     * to Vip.open with both values. With no hud view it shows the out-of-game alert instead and
     * clears GameActivity.isExit.
     */
    public void pushLibao(int index,int position){
    	if(view==null){
    		GameActivity.instance.OutGameAlert();
        	GameActivity.isExit = false;
    	}else{
    		if(index==50){
    			LiBao.open(position);
    		}else{
    			Vip.open(index,position);
    		}
    	}
    }
    
    /**
     * Persists the countdown under the "counttime" property that createView reads back.
     */
    public void saveCountTime(){
    	GameActivity.dcm.setGameStateProperty("counttime", onekeyCountTime);
    }
    
    // Show the hud icons.
    public void showActionIcons()
    {
		if( view == null ) show();

        if ( build != null ) build.setVisibility(View.VISIBLE);
        if ( road != null ) road.setVisibility(View.VISIBLE);
        if ( demolish != null ) demolish.setVisibility(View.VISIBLE);
        if ( relocate != null ) relocate.setVisibility(View.VISIBLE);
        if ( rewards != null ) rewards.setVisibility(View.VISIBLE);
        if ( social != null ) social.setVisibility(View.VISIBLE);
        if ( facebook != null )
        {
        	// facebook follows the same Game.disableSparkSocFeatures() rule as in createView
        	// instead of always becoming visible.
        	final int facebookVisibility = Game.disableSparkSocFeatures() ? View.GONE : View.VISIBLE;

	        facebook.setVisibility(facebookVisibility);
        }

    	// Must initialize here to correctly react to calls to showActionIcons() before show();
        setListeners();
    }

    // Show the hud and confirmation icons.
    public void showConfirmIcons()
    {
    	// This form keeps the mirror button hidden.
    	showConfirmIcons(false);
    }

    // Show the hud and confirmation icons.
	public void showConfirmIcons( boolean isRotateEnabled )
	{
		// Switches to confirmation state: ok and cancel appear, and mirror appears only when
		// rotation is enabled. The one-key widgets, both hints and the facebook button are hidden
		// while confirmation is pending.
		if( view == null ) show();

		if ( mirror != null && isRotateEnabled) mirror.setVisibility(View.VISIBLE);
		if ( ok != null ) ok.setVisibility(View.VISIBLE);
		if ( cancel != null ) cancel.setVisibility(View.VISIBLE);

		if( onekeyget0 != null ) onekeyget0.setVisibility(View.GONE);
		if( onekeyget2 != null ) onekeyget2.setVisibility(View.GONE);
		if( onekeyTime != null ) onekeyTime.setVisibility(View.GONE);
		if( oneKeyTutorial != null ) oneKeyTutorial.setVisibility(View.GONE);
		if( tutorialAlert != null )tutorialAlert.setVisibility(View.GONE);

		if( facebook != null ) facebook.setVisibility(View.GONE);

    	// Must initialize here to correctly react to calls to showConfirmIcons() before show().
    	setListeners();
	}

    // Set button listeners.
    private void setListeners()
    {
        // Replaces the click handlers of all mode and utility buttons. It runs from every
        // show/hide icon method, so handlers are rebuilt often, but each button always holds
        // exactly one. Handlers that change mode call releaseDraggedObjects first, so an object
        // being placed is let go before the new mode starts.
        if ( view == null ) show();

        if ( build != null ) build.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	System.out.println("WindowManager.isAnyWindowVisible() = "+WindowManager.isAnyWindowVisible()+
            			"TutorialRewardProgress.isOpen() = "+TutorialRewardProgress.isOpen()+
            			"Tutorial.isFinished() = "+Tutorial.isFinished());
                // Besides the no-window case, build, road and relocate also accept taps while
                // TutorialRewardProgress is open and the tutorial is unfinished.
                if ( !WindowManager.isAnyWindowVisible() || (TutorialRewardProgress.isOpen() && !Tutorial.isFinished()))
                {
                    clearAttention();
                	GameState.releaseDraggedObjects();
                    ShopMenu.open();
                    IsometricGame.setMode(Mode.DEFAULT);
                }
            }
        });

        if ( road != null ) road.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if ( !WindowManager.isAnyWindowVisible() || (TutorialRewardProgress.isOpen() && !Tutorial.isFinished()))
                {
                	clearAttention();
                    GameState.releaseDraggedObjects();
                    // Enters road-track building, then shows ok and cancel directly rather than
                    // through showConfirmIcons, so the mirror button stays hidden. The one-key
                    // widgets and hints are hidden by hand for the same state.
                    IsometricGame.setTrackType("road");
                    IsometricGame.setMode(Mode.BUILD_TRACK);
                    hideActionIcons();
            		ok.setVisibility(View.VISIBLE);
            		cancel.setVisibility(View.VISIBLE);
            		onekeyget0.setVisibility(View.GONE);
            		onekeyget2.setVisibility(View.GONE);
            		onekeyTime.setVisibility(View.GONE);
            		oneKeyTutorial.setVisibility(View.GONE);
            		tutorialAlert.setVisibility(View.GONE);
            		setListeners();
                    CiaGuide.show(Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_build_roads), false);
                }
            }
        });

        if ( demolish != null ) demolish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if ( !WindowManager.isAnyWindowVisible() )
                {
                	clearAttention();
                    GameState.releaseDraggedObjects();
                    // Enters destroy mode; units are marked for demolishing and only removed when
                    // ok calls Tasks.demolishMarkedObjects.
                    IsometricGame.setMode(Mode.DESTROY);
                    hideActionIcons();
                    showConfirmIcons();
                    CiaGuide.show(Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_destroy), false);
                }
            }
        });

        if ( facebook != null ) facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if ( !WindowManager.isAnyWindowVisible() )
                {
                	clearAttention();
                    GameState.releaseDraggedObjects();
                    // SHARE mode only takes effect when ok sets the engine's captureScreen flag.
                    IsometricGame.setMode(Mode.SHARE);
                    hideActionIcons();
                    showConfirmIcons();
                }
            }
        });

        if ( relocate != null ) relocate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Ignored while already in relocate mode, so a second tap neither resets the mode
                // nor repeats the guide text.
                if ( IsometricGame.getMode() != Mode.RELOCATE && ( !WindowManager.isAnyWindowVisible() || (TutorialRewardProgress.isOpen() && !Tutorial.isFinished()) ) )
                {
                	clearAttention();
                    GameState.releaseDraggedObjects();
                    IsometricGame.setMode(Mode.RELOCATE);
                    hideActionIcons();
                    showConfirmIcons();
                    CiaGuide.show(Character.ALEX, GameActivity.instance.getResources().getString(R.string.guide_relocate), false);
                }
            }
        });

        if ( rewards != null ) rewards.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(!WindowManager.isAnyWindowVisible())
                {
                	clearAttention();
                    GameState.releaseDraggedObjects();
                    // The reward list is rebuilt from scratch from every sorted, visible
                    // RewardDefinition each time it opens.
                    RewardList.clearList();
                    for(RewardDefinition reward : RewardDefinition.getAllSortedAndVisible()) RewardList.addToList(reward);
                    RewardList.open();
                    IsometricGame.setMode(Mode.DEFAULT);
                }
            }
        });

        if ( social != null ) social.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
                	clearAttention();
            		RankingList.open();
            	}
            }
        });

        if ( eye != null ) eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
                	clearAttention();
            		// Toggles building visibility on the map and records the click for tracking.
            		GameState.toggleBuildings();

            		GameActivity.trackClickEvent("Toggle buildings");
            	}
            }
        });

        if ( settings != null ) settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
            		clearAttention();
            		Settings.open();
            	}
            }
        });

        if ( zoom != null ) zoom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
            		clearAttention();
					boolean result = false;
					// Steps through four zoom levels from MAX_ZOOM down to MIN_ZOOM at thirds of
					// the range, wrapping after the last. A level rejected by setZoom is skipped
					// and the next one is tried. For example, with MIN 0.5 and MAX 2.0 the steps
					// are 2.0, 1.5, 1.0 and 0.5, and the first press goes to index 1, which is
					// 1.5.
					while (!result)
					{ 
	                	final double[] zoomIndexes = { Viewport.MAX_ZOOM, Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM)*2.0/3.0, Viewport.MIN_ZOOM + (Viewport.MAX_ZOOM - Viewport.MIN_ZOOM)/3.0, Viewport.MIN_ZOOM };
	                	if ( zoomIndex == null ) zoomIndex = 1;
						else 
						{
							zoomIndex++;
							if ( zoomIndex > zoomIndexes.length - 1 ) zoomIndex = 0;
						}
		            	result = Engine.viewport.setZoom( zoomIndexes[zoomIndex] );
					}
            	}
            }
        });

        if ( mirror != null ) mirror.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
            		clearAttention();
            		// Mirrors the object currently being dragged, if there is one.
            		StaticUnit unit = GameState.getDraggingObject();
                    if ( unit != null ) unit.mirror();
            	}
            }
        });

        if ( ok != null ) ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
            		clearAttention();
                    // Commits the action of the current mode: roads are built, marked objects
                    // demolished, or a screen capture is requested in SHARE mode. In any other
                    // mode the dragged object is built and released. If build() returns false the
                    // handler returns early, leaving the mode and the confirmation buttons in
                    // place.
                    if(IsometricGame.getMode()==Mode.BUILD_TRACK) Game.buildRoads(true);
                    else if(IsometricGame.getMode()==Mode.DESTROY) Tasks.demolishMarkedObjects();
                    else if(IsometricGame.getMode()==Mode.SHARE) Game.mEngine.captureScreen = true;
                    else
                    {
                        StaticUnit draggedObject = GameState.getDraggingObject();
                        if(draggedObject!=null && !draggedObject.build()) return;
                        GameState.releaseDraggedObjects();
                    }
                    // Only after a successful commit does the hud go back to default mode and the
                    // normal icon set.
                    IsometricGame.setMode(Mode.DEFAULT);
                    showActionIcons();
                    hideConfirmIcons();
                    CiaGuide.close();
            	}
            }
        });

        if ( cancel != null ) cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
            	if(!WindowManager.isAnyWindowVisible())
            	{
	            	clearAttention();
	                // buildRoads(false) discards the pending track. All demolition marks are then
	                // cleared, so leaving DESTROY mode by cancel leaves no unit marked.
	                if( IsometricGame.getMode() == Mode.BUILD_TRACK ) Game.buildRoads(false);
	                IsometricGame.setMode(Mode.DEFAULT);
	                GameState.releaseDraggedObjects();
	                ArrayList<StaticUnit> list = GameState.getUnits();
	                int length = list.size();
	                for( int i = 0; i < length; i++ )
	                {
	                    StaticUnit unit = list.get(i);
	                    if( unit != null && unit.isMarkedForDemolishing() ) unit.setMarkForDemolishing(false);
	                }
	                showActionIcons();
	                hideConfirmIcons();
	                CiaGuide.close();
            	}
            }
        });

        if ( twitter != null ) twitter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
				if ( !WindowManager.isAnyWindowVisible() )
				{
                    clearAttention();
					WebView.open( "Twitter", GameActivity.instance.getResources().getString(R.string.TWITTER_URL) );
				}
            }
        });
        
        if ( exchange != null ) exchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
				if ( !WindowManager.isAnyWindowVisible() )
				{
                    clearAttention();
                    // Opens the activation-code dialog, which leads to getExchange on a background
                    // thread.
                    TextInput();
				}
            }
        });
    }

    // Check if has social features disabled.
    public void checkSocial() {}

    // Update the control icons and values and check if selling.
    public void update() { update(false); }
    
    // Update the control icons and values.
    public void update(final boolean force)
    {
    	//游戏过程中的事件处理方式
    	if ( !Game.isLoadingscreenVisible() )
    	{
    		// Does nothing while the loading screen is visible. Otherwise the hud is shown on the
    		// calling thread, and all view work is posted through Game.executeOnUiThread; force
    		// clears the quest list first.
    		if ( !isVisible() ) show();
            
    		Game.executeOnUiThread(new Runnable()
			{
                @Override
                public void run()
                {
                    if ( force ) Quests.clear();

					quests.setVisibility( View.VISIBLE );
                    quests.update();
                    
                    //一键果实提示功能
                    updateCountTime();
                    
                    //新手功能
                    if(!Tutorial.isFinished()&&Tutorial.getCurrentStep()>=9){
                    	// The hint animation starts only when the view changes to visible, so
                    	// repeated updates do not restart it.
                    	if(tutorialAlert.getVisibility()!= View.VISIBLE){
                    		tutorialAlert.setVisibility(View.VISIBLE);
                    		Animation animation = AnimationUtils.loadAnimation(Game.instance, R.anim.tutorialact);
                    		tutorialAlert.startAnimation(animation);
                    	}
                    }else if(Tutorial.isFinished()){
                    	tutorialAlert.clearAnimation();
                		tutorialAlert.setVisibility(View.GONE);
                    }
                    // One-key state 10 runs the one-key tutorial, which sets the state to 100 so
                    // it runs only once.
                    if(GameState.getOneKeyGetState()==10){
                    	oneKeyTutorial();
                	}
                    // Every unit whose clickIsRun() is true gets click() on each update pass,
                    // whether or not a countdown is running.
                    ArrayList<StaticUnit> units = GameState.getUnits();
                    int length = units.size();
                    for(int i = 0; i < length; i++)
                    {
                        StaticUnit unit = units.get(i);
                        if (unit!=null&&unit.clickIsRun())unit.click();
                    }

					// Any active sale shows the time-left label and swaps the market icon for the
					// sale icon; otherwise the plain icon returns and the label hides.
					if ( ApiManager.isPrivateSale() || ApiManager.isCashSale() || 
	                	 ApiManager.isGoldSale() || ApiManager.isOfferwallSale() ||	
	                	 ApiManager.isDiamondsSale() ) 
					{
                		sale_timeleft.setText(F.timeFormat(ApiManager.saleSecondsLeft()));
                		sale_timeleft.setText(ApiManager.saleTimeLeft());
                		sale_timeleft.setVisibility(View.VISIBLE);
                		market.setImageResource(R.drawable.sale_diamonds);
					}
					else
                	{
                		market.setImageResource(R.drawable.market);
                		sale_timeleft.setVisibility(View.GONE);
                	}

                	long max_passengers = Terminal.getMaxPassengers();
                	long max_cargo = CargoFacility.getMaxCargoStorage();
                	long max_fuel = FuelDepot.getMaxFuel();

					long cash = GameState.getAmountCash();
					long diamonds = GameState.getAmountDiamonds();
					long fuel = GameState.getAmountFuel();
					long touristpoints =  GameState.getTouristPoints();
					long passengers = GameState.getPassengers();
					long cargo = GameState.getAmountCargo();
					
					int vipstate = GameState.getVipState();
					if(vipstate<2){
						vipstate = GameState.getVipState();
					}
                    HUD.cash.setValue(F.numberFormat(cash, false), 0, R.drawable.cash, false);
                    HUD.diamonds.setValue(F.numberFormat(diamonds, true), 0, R.drawable.diamond, true);
                    
                    // VIP badge: state 2 or higher shows viplv2, state 1 shows viplv1, and any
                    // other state hides the badge.
                    if(GameState.getVipState()>=2){
                    	viplevel.setImageResource(R.drawable.viplv2);
                    	viplevel.setVisibility(View.VISIBLE);
                    }else if(GameState.getVipState()==1){
                    	viplevel.setImageResource(R.drawable.viplv1);
                    	viplevel.setVisibility(View.VISIBLE);
                    }else{
                    	viplevel.setVisibility(View.GONE);
                    }
                    
                    if(HUD.xp != null)
                    {
                        String levelProgress = GameState.getLevelProgressAsString();

                        if(Game.isTablet()) levelProgress = "     " + levelProgress;

                        // Bar progress uses a 0 to 10000 scale, so a level progress of 45 gives
                        // 4500 while the text shows 45%.
                        HUD.xp.setValue(GameState.getLevelProgress() + "%", GameState.getLevelProgress() * 100, 0xFFFFFFFF, false);
                    }
                    if(HUD.xp_level != null)
                    {
                       HUD.xp_level.setText(String.valueOf(GameState.getLevel()));
                    }
                   // The cargo bar stays hidden until CargoFacility is unlocked.
                   if(!CargoFacility.isUnlocked())
                   {
                       HUD.cargo.setVisibility(View.GONE);
                   }
                   else
                	   if(HUD.cargo != null)
                	   {
                		   HUD.cargo.setVisibility(View.VISIBLE);
                		   int cargoProgress = 0;
                		   // A zero capacity shows a full bar instead of dividing by zero.
                		   // Otherwise progress is 10000 * amount / max in long arithmetic, so 250
                		   // of 1000 gives 2500; an amount above the maximum gives more than
                		   // 10000.
                		   if(max_cargo == 0){
                			   cargoProgress=10000; 
                		   }else if(cargo == 0 || max_cargo == 0){
                    		    cargoProgress= 0; 
                    		}else{
                    			cargoProgress=(int) (10000 * cargo / max_cargo); 
                    		}
                		   
                		   HUD.cargo.setValue(cargo + "/" + max_cargo, cargoProgress, R.drawable.cargo, false);
                		   HUD.cargo.setTextH(10);
                    }
                    if(HUD.passengers != null)
                    {
                    	int passengersProgress = 0;
              		   if(max_passengers == 0){
              			   passengersProgress=10000; 
              		   }else if(passengers == 0 || max_passengers == 0){
              			 passengersProgress = 0; 
              		   }else{
              			 passengersProgress	= (int) (10000 * passengers / max_passengers);
              		   }
              		   
                       HUD.passengers.setValue(passengers + "/" + max_passengers, passengersProgress, R.drawable.passengers, false);
                       HUD.passengers.setTextH(10);
                    }
                    if(HUD.fuel != null)
                    {
                       

                       int fuelProgress = 0;
              		   if(max_fuel == 0){
              			   fuelProgress=10000; 
              		   }else if(fuel == 0|| max_fuel == 0){
              			   fuelProgress=0; 
              		   }else{
              			   fuelProgress=(int) (10000 * fuel / max_fuel);
              		   }
                       HUD.fuel.setValue(fuel + "/" + max_fuel, fuelProgress, R.drawable.fuel, false);
                       HUD.fuel.setTextH(10);
                    }

                    if(HUD.touristpoints != null)
                    {
                    	int touristProgress = 0;
                		   // Tourist points are measured against the passenger capacity, both for
                		   // the bar and for the shown maximum.
                		   if(max_passengers == 0){
                			   touristProgress=10000; 
                		   }else if(touristpoints == 0 || max_passengers == 0){
                			   touristProgress =0; 
                		   }else{
                			   touristProgress =(int) (10000 * touristpoints / max_passengers); 
                		   }
                         HUD.touristpoints.setValue(touristpoints + "/" + max_passengers, touristProgress, R.drawable.tourist, false);
                         HUD.touristpoints.setTextH(10);
                    }
            
                }
            });
    	}
    }

    /**
     * Applies the same resource, VIP badge, level and bar refresh as update, but directly and
     * without quests, tutorial, unit clicks or sale handling. It touches views, so it must run on
     * the UI thread after createView has bound them.
     */
    public void upDateUI(){
    	//获取各项资源上限
    	long max_passengers = Terminal.getMaxPassengers();
    	long max_cargo = CargoFacility.getMaxCargoStorage();
    	long max_fuel = FuelDepot.getMaxFuel();
		long cash = GameState.getAmountCash();
		long diamonds = GameState.getAmountDiamonds();
		long fuel = GameState.getAmountFuel();
		long touristpoints =  GameState.getTouristPoints();
		long passengers = GameState.getPassengers();
		long cargo = GameState.getAmountCargo();
		
		int vipstate = GameState.getVipState();
		if(vipstate<2){
			vipstate = GameState.getVipState();
		}
        HUD.cash.setValue(F.numberFormat(cash, false), 0, R.drawable.cash, false);
        HUD.diamonds.setValue(F.numberFormat(diamonds, true), 0, R.drawable.diamond, true);
        if(GameState.getVipState()>=2){
			viplevel.setImageResource(R.drawable.viplv2);
			viplevel.setVisibility(View.VISIBLE);
        }else if(GameState.getVipState()==1){
        	viplevel.setImageResource(R.drawable.viplv1);
        	viplevel.setVisibility(View.VISIBLE);
        }else{
        	viplevel.setVisibility(View.GONE);
        }
        if(HUD.xp != null)
        {
            String levelProgress = GameState.getLevelProgressAsString();

            if(Game.isTablet()) levelProgress = "     " + levelProgress;

            HUD.xp.setValue(GameState.getLevelProgress() + "%", GameState.getLevelProgress() * 100, 0xFFFFFFFF, false);
        }
        if(HUD.xp_level != null)
        {
           HUD.xp_level.setText(String.valueOf(GameState.getLevel()));
        }
       if(!CargoFacility.isUnlocked())
       {
           HUD.cargo.setVisibility(View.GONE);
       }
       else
    	   if(HUD.cargo != null)
    	   {
    		   HUD.cargo.setVisibility(View.VISIBLE);
    		   int cargoProgress = 0;
    		   if(max_cargo == 0){
    			   cargoProgress=10000; 
    		   }else if(cargo == 0 || max_cargo == 0){
        		    cargoProgress= 0; 
        		}else{
        			cargoProgress=(int) (10000 * cargo / max_cargo); 
        		}
    		   HUD.cargo.setValue(cargo + "/" + max_cargo, cargoProgress, R.drawable.cargo, false);
    		   HUD.cargo.setTextH(10);
        }
        if(HUD.passengers != null)
        {
        	int passengersProgress = 0;
  		   if(max_passengers == 0){
  			   passengersProgress=10000; 
  		   }else if(passengers == 0 || max_passengers == 0){
  			 passengersProgress = 0; 
  		   }else{
  			 passengersProgress	= (int) (10000 * passengers / max_passengers);
  		   }
           HUD.passengers.setValue(passengers + "/" + max_passengers, passengersProgress, R.drawable.passengers, false);
           HUD.passengers.setTextH(10);
        }
        if(HUD.fuel != null)
        {
           

           int fuelProgress = 0;
  		   if(max_fuel == 0){
  			   fuelProgress=10000; 
  		   }else if(fuel == 0|| max_fuel == 0){
  			   fuelProgress=0; 
  		   }else{
  			   fuelProgress=(int) (10000 * fuel / max_fuel);
  		   }
           HUD.fuel.setValue(fuel + "/" + max_fuel, fuelProgress, R.drawable.fuel, false);
           HUD.fuel.setTextH(10);
        }

        if(HUD.touristpoints != null)
        {
        	int touristProgress = 0;
    		   if(max_passengers == 0){
    			   touristProgress=10000; 
    		   }else if(touristpoints == 0 || max_passengers == 0){
    			   touristProgress =0; 
    		   }else{
    			   touristProgress =(int) (10000 * touristpoints / max_passengers); 
    		   }
             HUD.touristpoints.setValue(touristpoints + "/" + max_passengers, touristProgress, R.drawable.tourist, false);
             HUD.touristpoints.setTextH(10);
        }
    }
    
    public void showGetResInfo(){
		// Shows at most one message at a time. It returns while one is animating or the queue is
		// empty; otherwise it takes the oldest, adds a TextView at half the hud height to
		// resInfoLayout and plays the action animation. Removal is posted through a Handler from
		// onAnimationEnd, so it runs after the callback returns, and only then is isDisPlayRes
		// cleared for the next message.
		if(resInfo==null||resInfo.size()==0||isDisPlayRes)return;
		SpannableString sp = resInfo.get(0);
		
		resInfo.remove(0);
		
		final TextView text = new TextView( view.getContext() );
		text.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		
		text.setY(view.getHeight()/2);	
		text.setTextSize(18);
		text.setBackgroundResource(R.drawable.resback);
		// The text starts hidden and only becomes visible in onAnimationStart.
		text.setVisibility(View.GONE);
		text.setTextColor(0xffffffff);
		text.setGravity(Gravity.CENTER);
        text.setText(sp);
        
        resInfoLayout.addView(text);
		Animation action = AnimationUtils.loadAnimation(Game.instance, R.anim.action);
		action.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				text.setVisibility(View.VISIBLE);
				isDisPlayRes = true;
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			@Override
			public void onAnimationEnd(Animation arg0) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						resInfoLayout.removeView(text);
						isDisPlayRes=false;
					}
				});
			}
		});
		text.startAnimation(action);
	}
    
	/**
	 * Called from every update pass on the UI thread. While the countdown is positive, it shows
	 * the next queued message and clicks every unit whose clickIsRun() is true or that shows a
	 * visible fuel, cash, tourist, cargo or passengers icon; the passengers icon also needs
	 * STATE_ACTIVE.
	 */
	public void updateCountTime(){
		if(onekeyCountTime>0){
			showGetResInfo();
			ArrayList<StaticUnit> units  = GameState.getUnits();
			int length = units.size();
			for(int i=0;i<length;i++){
				StaticUnit unit = units.get(i);
				if (unit != null && unit.getIcon()!=null && unit.getIcon().isVisible() && unit.getIcon().getImagePath()!=null && (unit.getIcon().getImagePath().equalsIgnoreCase("images/icon_fuel.png")
						||unit.getIcon().getImagePath().equalsIgnoreCase("images/icon_cash.png")||unit.getIcon().getImagePath().equalsIgnoreCase("images/icon_tourist.png")
						||unit.getIcon().getImagePath().equalsIgnoreCase("images/icon_cargo.png")||unit.getIcon().getImagePath().equalsIgnoreCase("images/icon_passengers.png")&&unit.getState()==StaticUnit.STATE_ACTIVE)
						||unit.clickIsRun())
				{
					unit.click();
				}
			}
		}	
		// At a count of exactly 1, the ready image and the blinking hint come back and pushLibao
		// is set, so a VIP player's next tap shows the offer again.
		if(onekeyCountTime==1){
			pushLibao=true;
			onekeyget0.setImageResource(R.drawable.onekeyget1);
			oneKeyTutorial.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(Game.instance, R.anim.onekeyact);
			oneKeyTutorial.startAnimation(animation);
		}
			// The label is refreshed on every pass, showing 00:00:00 for a negative count.
			onekeyTime.setText(getCountTime());
	}
	
	//新手引导
	public static void oneKeyTutorial(){
		//动画控制方式及按钮消失事件绑定
		if(onekeyget0!=null)onekeyget0.setVisibility(View.GONE);
		if(onekeyget2!=null)onekeyget2.setVisibility(View.GONE);
		if(onekeyTime!=null)onekeyTime.setVisibility(View.GONE);
		if(oneKeyTutorial!=null)oneKeyTutorial.setVisibility(View.GONE);
		// Setting state 100 stops update from calling this again and enables the non-VIP branch of
		// the one-key button's tap handler.
		GameState.setOneKeyGetState(100);
        // Each of the four views gets its own fade from alpha 0.1 to 1.0 over 1000 ms, and each
        // hands its end to a separate listener class.
        Animation getFadeIn = new AlphaAnimation(0.1f, 1.0f);
        getFadeIn.setDuration(1000);
        getFadeIn.setAnimationListener(new OneKeyGetAnimationListener());
        onekeyget0.startAnimation(getFadeIn);
        Animation getTwoFadeIn = new AlphaAnimation(0.1f, 1.0f);
        getTwoFadeIn.setDuration(1000);
        getTwoFadeIn.setAnimationListener(new OneKeyGetTwoAnimationListener());
        onekeyget2.startAnimation(getTwoFadeIn);

        Animation timeFadeIn = new AlphaAnimation(0.1f, 1.0f);
        timeFadeIn.setDuration(1000);
        timeFadeIn.setAnimationListener(new OneKeyTimeAnimationListener());
        onekeyTime.startAnimation(timeFadeIn);
        Animation tutorialFadeIn = new AlphaAnimation(0.1f, 1.0f);
        tutorialFadeIn.setDuration(1000);
        tutorialFadeIn.setAnimationListener(new OneKeyTutorialAnimationListener());
        oneKeyTutorial.startAnimation(tutorialFadeIn);
	}
	
	// One-key collect duration in minutes, indexed by VIP tier.
	static final int[] countTimeMax= {0,30,20,180};
	
}

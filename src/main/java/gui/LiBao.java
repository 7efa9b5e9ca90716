/*
 * Shows a purchase-pack window whose single button starts a payment tagged with the markNum given
 * to open. getElements chooses the background and button images from network availability, simType
 * and whether prices are displayed. While the window stays open, update keeps rescheduling itself
 * every 500 ms through reload; hiding clears the shared instance and ends that cycle.
 */
package gui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import managers.WindowManager;

public class LiBao extends Window {
  private static LiBao instance=null;
  /**
   * The view references are static and are rebound by getElements each time a new instance is
   * inflated.
   */
  private static RelativeLayout vipBack;
  private static ImageView close;
  private static ImageView vipButton;
  private static ImageView vipInfo;
  private static View view;
  private LiBao() { super(R.layout.libao,false);}
  public static void checkInstance() { if (instance==null) { LiBao cb = new LiBao();  instance=cb; instance.inflate(); } }
  public static void close() { if (instance!=null) instance.hide(); }
  public static boolean isOpen() { return (instance!=null && WindowManager.isVisible(LiBao.class.getName())); }
  /**
   * Tag passed as the second argument to payIndex; set by open before the instance is built.
   */
  static int markNum=0;

  public static void open(int markNum) { 
	  if (!isOpen()) {LiBao.markNum=markNum; checkInstance(); instance.update();instance.show(); } 
	  }
  private void reload(){
	  // The Handler is bound to the calling thread's looper; the posted task re-checks instance
	  // and visibility, so nothing runs after hide has cleared the instance.
	  new Handler().postDelayed(new Runnable(){
		  @Override 
		  public void run() {
			  if(instance!=null){
				  if(isOpen()){
					  instance.update();
				  }
			  }  
		  }
		  }, 500);
	
  }
  
  @Override
  public void addListeners() {
    close.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (hasFocus()) { close(); } } });
    vipButton.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { if (hasFocus()) { 
    	// Uses the same offline and simType 1 test as getElements, so the payment index 8 or 7
    	// matches the artwork that was shown.
    	if(!GameActivity.isNetAvailable(GameActivity.instance) && GameActivity.simType == 1){
    		GameActivity.payIndex(8, markNum);
    	}else{
    		GameActivity.payIndex(7, markNum);
    	}
    	close();
    } } });
  }

  @Override
  public void getElements() {
	  view=getView();
	  vipBack = (RelativeLayout) view.findViewById(R.id.vipLayout);
    close=(ImageView) view.findViewById(R.id.close_mall);
    vipButton=(ImageView)view.findViewById(R.id.vipbutton);
    if(!GameActivity.isNetAvailable(GameActivity.instance) && GameActivity.simType == 1){
		if(GameActivity.isDisPlayPrice){
			vipBack.setBackgroundResource(R.drawable.vip14);
			vipButton.setImageResource(R.drawable.vip4);
		}else{
			vipBack.setBackgroundResource(R.drawable.vip15);
			vipButton.setImageResource(R.drawable.vip9);
		}
	}else{
    if(GameActivity.isDisPlayPrice){
    	vipBack.setBackgroundResource(R.drawable.vip5);
		vipButton.setImageResource(R.drawable.vip4);
    }else{
    	vipBack.setBackgroundResource(R.drawable.vip8);
		vipButton.setImageResource(R.drawable.vip9);
    } }
    
  }
  @Override
  public void hide() { CiaGuide.close(); super.hide(); instance=null; }
  @SuppressLint("StringFormatMatches")
  public void update() {
	  // No reload is scheduled before the view exists, which also keeps the 500 ms cycle from
	  // starting without one.
	  if(getView()!=null)
		  reload();
  }

}

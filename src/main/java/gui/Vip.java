/*
 * Shows a single popup that offers one purchase pack, chosen from a requested type, network state
 * and stored game flags. open() decides whether the pack may be shown and sets the static vipType,
 * isNet and markNum before it creates and shows the window. getElements() and the button handler
 * both read those statics, so the artwork and the payment code stay in step with what open()
 * chose. hide() clears the instance, so each later open builds a new window.
 */
package gui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sparklingsociety.ciabasis.R;

import common.F;

import engine.GameActivity;

import managers.WindowManager;

public class Vip extends Window {
	private static Vip instance;
	private static View view;
	private static RelativeLayout vipBack;
	private static ImageView close,vipInfo1,vipInfo2,vipInfo3,vipButton;
	static int vipType;
	/**
	 * Count given to open() and passed unchanged as the second argument of every payIndex call.
	 */
	private static int markNum = 0;
	/**
	 * Forced to true whenever simType is not 1, so only simType 1 looks at real connectivity.
	 */
	private static boolean isNet;
	
	private Vip() {
		super(R.layout.vip, false);
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new Vip();
			instance.inflate();
		}
	}
	
	public static void close() {
		GameActivity.isExit = false;
		if (instance != null) {
			instance.hide();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(Vip.class.getName());
	}
	
	/**
	 * Returns without showing anything if the popup is already open, if type 10 is asked for after
	 * viplv1 was set to 99, or if the pack it maps to is already marked 99. Example: online with
	 * type 0 and viplv2 unset gives vipType 2, while offline with type 2 and viplv1 unset gives
	 * vipType 1.
	 */
	public static void open(int type, int num) {
		markNum = num;
		isNet = GameActivity.isNetAvailable(GameActivity.instance);
		if (GameActivity.simType != 1) {
			isNet = true;
		}
		if(isNet){
			if(!isOpen() && !(type==10&&F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99)){
				if(type==0||type==10){
					if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)==99)
						return;
					vipType = 2;
				}else {
					vipType = type;
				}
			} else {
				return;
			}
		} else {
			// The offline branch also maps type 2 to pack 1, so pack 2 is only offered when isNet
			// is true.
			if(!isOpen() && !(type==10&&F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99)){
				if(type==0||type==10||type==2){
					if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)==99)
						return;
					vipType = 1;
				}else {
					vipType = type;
				}
			} else {
				return;
			}
		}
		checkInstance();
		instance.update();
		instance.show();
	}
	
	/**
	 * update() calls this and this calls update(), so the window refreshes itself every 500 ms
	 * until it is closed or isOpen() turns false.
	 */
	private void reload() {
		new Handler().postDelayed(new Runnable() {
		    @Override
		    public void run() {
		    	if(instance != null && isOpen()){
		    		instance.update();
		    	}
		    }
		}, 500);
	}
	
	@Override
	public void addListeners() {
		// Close mall
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while another window has focus.
				if (hasFocus()) {
					close();
					if(GameActivity.isExit){
						GameActivity.instance.OutGameAlert();
					} 
				}
			}
		});
		vipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each pack checks its stored 99 flag again before paying, because it may have
				// been bought since open() ran.
				if (hasFocus()) {
					if(vipType==1){
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv1", null), 0)!=99){
							if(isNet){
								GameActivity.payIndex(5,markNum);
							} else {
								GameActivity.payIndex(9,markNum);
							}
						} else {
							F.showToast("此礼包只能购买一次！");
						}
					}
					else if(vipType==2){
						if(F.toInt(GameActivity.dcm.getGameStateProperty("viplv2", null), 0)!=99){
							GameActivity.payIndex(6,markNum);
						} else {
							F.showToast("此礼包只能购买一次！");
						}
					}
					else if(vipType==3){
						GameActivity.payIndex(2,markNum);
					}
					else if(vipType==4){
						if(isNet){
							GameActivity.payIndex(4,markNum);
						} else {
							GameActivity.payIndex(3,markNum);
						}
					}
					// Closes after any pack branch, whether or not a payment was started.
					close();
				}
			}
		});
	}

	@Override
	public void getElements() {
		view = getView();
		vipBack = (RelativeLayout) view.findViewById(R.id.vipback);
		close = (ImageView) view.findViewById(R.id.close_mall);
		vipInfo1 = (ImageView) view.findViewById(R.id.vipinfo1);
		vipInfo2 = (ImageView) view.findViewById(R.id.vipinfo2);
		vipInfo3 = (ImageView) view.findViewById(R.id.vipinfo3);
		vipButton = (ImageView) view.findViewById(R.id.vipbutton);
		// With prices hidden, the button uses another image for every pack type.
		if(!GameActivity.isDisPlayPrice){
			vipButton.setImageResource(R.drawable.vip9);
		}
		// Only one info image stays visible: vipInfo1 for pack 1, vipInfo2 for pack 2, and
		// vipInfo3 for packs 3 and 4.
		if(vipType==1){
			if(isNet){
				if(GameActivity.isDisPlayPrice){
					vipInfo1.setImageResource(R.drawable.vip1);
				}else{
					vipInfo1.setImageResource(R.drawable.vip6);
				}
			} else {
				if(GameActivity.isDisPlayPrice){
					vipInfo1.setImageResource(R.drawable.vip17);
				}else{
					vipInfo1.setImageResource(R.drawable.vip16);
				}
			}
			vipInfo2.setVisibility(View.GONE);
			vipInfo3.setVisibility(View.GONE);
		} else if(vipType==2){
			vipInfo1.setVisibility(View.GONE);
			if(GameActivity.isDisPlayPrice){
				vipInfo2.setImageResource(R.drawable.vip2);
			}else{
				vipInfo2.setImageResource(R.drawable.vip7);
			}
			vipInfo3.setVisibility(View.GONE);
		} else if(vipType==3){
			vipInfo1.setVisibility(View.GONE);
			vipInfo2.setVisibility(View.GONE);
			if(GameActivity.isDisPlayPrice){
				vipInfo3.setImageResource(R.drawable.vip10);
			}else{
				vipInfo3.setImageResource(R.drawable.vip12);
			}
		} else if(vipType==4){
			vipInfo1.setVisibility(View.GONE);
			vipInfo2.setVisibility(View.GONE);
			if(isNet){
				if(GameActivity.isDisPlayPrice){
					vipInfo3.setImageResource(R.drawable.vip11);
				}else{
					vipInfo3.setImageResource(R.drawable.vip13);
				}
			} else {
				if(GameActivity.isDisPlayPrice){
					vipInfo3.setImageResource(R.drawable.vip19);
				}else{
					vipInfo3.setImageResource(R.drawable.vip18);
				}
			}
		}
	}
	
	/**
	 * Also closes CiaGuide, and drops the instance so the next open() inflates a fresh window.
	 */
	@Override
	public void hide() {
		CiaGuide.close();
		super.hide();
		instance = null;
	}
	
	@SuppressLint("StringFormatMatches")
	public void update() {
		if (getView() != null) {
			reload();
		}
	}
}

/*
 * Singleton window over the go_to_bank layout, where hide clears the instance so checkInstance
 * inflates anew. Its static open skips the window entirely: it toasts a diamond offer and calls
 * payIndex or Vip.open, depending on isUiOpen2 and network access.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sparklingsociety.ciabasis.R;

import engine.GameActivity;

import gui.component.Button;

import managers.WindowManager;

public class GoToBank extends Window {
	private static GoToBank instance = null;

	private Button ok;
	private View close;
	private ImageView image;
	private long diamondsNeeded;
	private TextView title;

	private GoToBank() {
		super(R.layout.go_to_bank, true);
	}

	public static void checkInstance() {
		if (instance == null) {
			instance = new GoToBank();
			instance.inflate();
		}
	}

	public static void close() {
		if (instance != null)
			instance.hide();
	}

	public static boolean isOpen() {
		return (instance != null && WindowManager.isVisible(GoToBank.class.getName()));
	}

	/**
	 * Online calls payIndex(4, 2) and offline calls payIndex(3, 2). When isUiOpen2 is set,
	 * Vip.open(4, 2) and a shortage toast are used instead.
	 */
	public static void open(long needed) {
		if (!GameActivity.isUiOpen2) {
			if (GameActivity.isNetAvailable(GameActivity.instance)) {
				Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得600钻石，双倍返利！", 10000).show();
				GameActivity.payIndex(4, 2);
			} else {
				Toast.makeText(GameActivity.instance, "钻石礼包：立刻获得230钻石，双倍返利！", 10000).show();
				GameActivity.payIndex(3, 2);
			}
		} else {
			Vip.open(4, 2);
			Toast.makeText(GameActivity.instance, "钻石不足！", 10000).show();
		}
	}

	@Override
	public void addListeners() {
		// The market button closes every window before calling payIndex(4, 0) and logging the
		// click, then hides this window. Like close, it acts only while the window has focus.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus()) {
					WindowManager.closeAll();
					GameActivity.payIndex(4,0);
					GameActivity.trackClickEvent("Go to market button");
					hide();
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (hasFocus())
					hide();
			}
		});
	}

	@Override
	public void getElements() {
		View v = getView();

		image = (ImageView) v.findViewById(R.id.image);
		title = (TextView) v.findViewById(R.id.title);
		ok = (Button) v.findViewById(R.id.button_bank);
		close = (View) v.findViewById(R.id.close);
	}

	@Override
	public void hide() {
		super.hide();
		instance = null;
	}
}

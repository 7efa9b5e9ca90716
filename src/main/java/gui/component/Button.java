package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import gui.Window;

public class Button extends TextView {


	private OnClickListener listener;
	private boolean selected = false;
	private String color = "green";
	private long lastClick = 0;	

	public Button(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context, attrs);
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public Button(Context context) {
		super(context);
		initView(context, null);
	}

	/**
	 * Picks the drawable from selected and color, ignoring case; a colour other than green, red,
	 * blue or black leaves the current background unchanged.
	 */
	private void checkStyle() {
		if (selected) {
			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_pressed);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_pressed);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_pressed);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_pressed);
			}
		} else {
			if (color.equalsIgnoreCase("green")) {
				setBackgroundResource(R.drawable.button_green_inactive);
			} else if (color.equalsIgnoreCase("red")) {
				setBackgroundResource(R.drawable.button_red_inactive);
			} else if (color.equalsIgnoreCase("blue")) {
				setBackgroundResource(R.drawable.button_blue_inactive);
			} else if (color.equalsIgnoreCase("black")) {
				setBackgroundResource(R.drawable.button_black_inactive);
			}
		}
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Button);		
		// When the attribute is absent the colour stays "green".
		String attrColor = a.getString(R.styleable.Button_color);
		if (attrColor != null) {
			color = attrColor;
		}
		a.recycle();			
		setShadowLayer(2.0f, 0.3f, 0.3f, Color.BLACK);
		Window.setCustomFont(this);
		checkStyle();
		setGravity(Gravity.CENTER);
		// Clicks within 200 ms of the previous one are ignored
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					setSelected(true);
				} else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
					setSelected(false);					
					// Example: a 100 px wide button lifted at x = 100 is outside the 0 to 99 range
					// and does not click, and a lift 150 ms after the last click does nothing.
					long curTime = System.currentTimeMillis();
					long timeSinceLastClick = curTime - lastClick;
					// Only a finger lifted on the button clicks; a cancelled gesture does not.
					if (timeSinceLastClick >= 200 && e.getAction() == MotionEvent.ACTION_UP && e.getX() >= 0 && e.getY() >= 0 && e.getX() < getWidth() && e.getY() < getHeight()) {
						lastClick = curTime;
						if (listener != null) {
							listener.onClick(v);
						}						
					}
				}				
				// Returning false lets the view's own touch handling run too, so its click path
				// reaches the listener set below; lastClick was just updated, which keeps that
				// path from firing the listener a second time.
				return false;
			}
		});
		// super is called because the overriding setOnClickListener only stores the listener; this
		// internal one applies the same 200 ms gate and clears the pressed state.
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {	
				long curTime = System.currentTimeMillis();
				long timeSinceLastClick = curTime - lastClick;
				if (timeSinceLastClick >= 200) {
					lastClick = curTime;
					setSelected(false);
					if (listener != null) {
						listener.onClick(v);
					}
				}				
			}
		});
	}	

	public void setColor(String color) {
		if (!this.color.equals(color)) {
			this.color = color;
			checkStyle();
			invalidate();
		}
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is kept here rather than handed to TextView, whose slot stays held by the
		// internal gate; null simply silences clicks.
		this.listener = listener;
	}

	@Override
	public void setSelected(boolean selected) {
		if (this.selected != selected) {
			this.selected = selected;
			super.setSelected(selected);
			checkStyle();
			invalidate();
		}
	}
}

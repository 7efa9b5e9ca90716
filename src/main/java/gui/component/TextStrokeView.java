/*
 * A text view in the custom font, with an optional shadow from attributes and an optional red
 * strike image drawn over the text.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import gui.Window;

import managers.ResourceManager;

public class TextStrokeView extends TextView {

	private boolean strikeThrough = false;

	public TextStrokeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);		
		initView(context, attrs);
	}

	public TextStrokeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public TextStrokeView(Context context) {
		// This constructor skips initView, so the view gets neither the custom font nor the
		// shadow.
		super(context);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextStrokeView);
		boolean hasShadow = a.getBoolean(R.styleable.TextStrokeView_shadow, false);
		// The shadowBlur attribute is not read; the shadow colour defaults to white.
		int shadowColor = a.getColor(R.styleable.TextStrokeView_shadowColor, Color.WHITE);
		a.recycle();
		
		if (hasShadow) {
			// Uses the same radius and offsets as Button's shadow; only the colour comes from the
			// attribute.
			setShadowLayer(2.0f, 0.3f, 0.3f, shadowColor);
		}
			
		Window.setCustomFont(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		if (strikeThrough) {
			Bitmap b = ResourceManager.getBitmapUnscaled("images/red_strike.png");
			// The strike image is stretched to the view's measured size on every draw while the
			// flag is set.
			b = Bitmap.createScaledBitmap(b, getMeasuredWidth(), getMeasuredHeight(), true);
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	public void setStrikeThrough(boolean b) {
		// The flag is read in onDraw, so it shows at the view's next draw.
		strikeThrough = b;		
	}

}

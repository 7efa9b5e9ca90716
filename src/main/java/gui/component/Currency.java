/*
 * Shows a value with an icon and a progress bar by inflating a layout and drawing it onto this
 * view's canvas. initView reads the text and alignment attributes. setValue inflates the layout
 * once, pushes font, gravity, colour, text, progress and icon into its children, then sizes and
 * lays out the inflated tree by hand to this view's measured size. onDraw only draws that tree, so
 * nothing appears before setValue has run.
 */
package gui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.ciabasis.R;

import game.Game;

import managers.ResourceManager;

public class Currency extends View {
	
	private View view;
	private TextView value;
	private ImageView image, left, right;	
	
	private android.widget.ProgressBar pbar;
	private String text = "";	
	private int imageResourceId;
	private boolean showPlus = false;
	private int gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
	
	private int pbarWidth;
	private int progress = 0;
	private int textColor = Color.WHITE;		
	
	public Currency(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	public Currency(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {				
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Currency);
		// Only "center" changes the default right, vertically centred gravity, and a missing
		// alignment keeps it.
		text = a.getString(R.styleable.Currency_text);
		String alignment = a.getString(R.styleable.Currency_textAlign);

        if ("center".equalsIgnoreCase(alignment)) {
            gravity = Gravity.CENTER;
        }
        a.recycle();
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
		if (view != null) {
			view.draw(canvas);
		}
	}	
		
	public void setTextColor(int color) {
		textColor = color;
		invalidate();
	}

	public void setTextH(int height) {
		value.setTextSize(height);
	}
	
	public void setValue(String text, int progress, int imageResourceId, boolean showPlus) {		
		// When none of the four arguments differs from the stored ones, the whole update is
		// skipped.
		boolean update = text != this.text || progress != this.progress || imageResourceId != this.imageResourceId || showPlus != this.showPlus;
		if (update) {		
			this.text = text;	
			this.progress = progress;
			this.imageResourceId = imageResourceId;
			this.showPlus = showPlus;
			
			// showPlus chooses the layout only on the first call; later calls reuse the children
			// found here, and setTextH relies on value having been set by this step.
			if (view == null) {
				view = Game.instance.inflate(showPlus ? R.layout.currency_plus : R.layout.currency);
				image = (ImageView) view.findViewById(R.id.currency_image);
				value = (TextView) view.findViewById(R.id.currency_value);
				
				left = (ImageView) view.findViewById(R.id.currency_left);
				right = (ImageView) view.findViewById(R.id.currency_right);
				pbar = (android.widget.ProgressBar) view.findViewById(R.id.currency_progress);
			}
			
			value.setTypeface(ResourceManager.getBoldFont());
			value.setGravity(gravity);
			value.setTextColor(textColor);
			value.setText(text);

			
			// Progress is read on a 0 to 10000 scale, so 2500 shows a quarter-full bar.
			pbar.setMax(10000);
			pbar.setProgress(progress);				
			
			// An id of 1 or less hides the icon and removes its space.
			if (imageResourceId > 1) {
				image.setImageResource(imageResourceId);			
				image.setVisibility(View.VISIBLE);
			} else {				
				image.setVisibility(View.GONE);
			}

			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) left.getLayoutParams();
			int leftDrawableWidth = lp.leftMargin;
			
			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			
			// The bar gets what the left margin and both side images leave: w = 300, margin 10 and
			// side widths 20 and 20 give 250.
			pbarWidth = w - leftDrawableWidth - left.getMeasuredWidth() - right.getMeasuredWidth();		
			
			value.getLayoutParams().height = h;
			value.getLayoutParams().width = w;
			
			pbar.getLayoutParams().width = pbarWidth;
			
			// The inflated tree has no parent to lay it out, so it is measured and placed here at
			// w by h; before this view is measured, w and h are 0 and the tree gets no size.
			view.setLayoutParams(new LinearLayout.LayoutParams(w, h));
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, w, h);
					
			invalidate();
		}
	}
}

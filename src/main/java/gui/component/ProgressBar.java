/*
 * Draws an image-based progress bar over a background, caching the image's rendering in a bitmap.
 * setImageLevel records the level, and onDraw re-renders into the bitmap only when the level or
 * measured size has changed. The bitmap is then drawn with one antialiasing, filtering Paint
 * shared by every instance.
 */
package gui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sparklingsociety.ciabasis.R;

import common.F;

public class ProgressBar extends ImageView {
	
	private static Paint drawPaint;
	private Bitmap bm;		
	
	private int currentLevel = 0;
	private int prevLevel = 0;	

	public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();		
	}

	public ProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ProgressBar(Context context) {
		super(context);
		initView();
	}
	
	private void initView() {
		setImageResource(R.drawable.progressbar_hud);
		setBackgroundResource(R.drawable.hud_back);
	}
			
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {	
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		
		if (width > 0 && height > 0) {
			// Re-render into the cached bitmap only when the level or size changed
			if (bm == null || 
					bm.isRecycled() || 
					prevLevel != currentLevel ||
					bm.getWidth() != width || 
					bm.getHeight() != height) {
				bm = F.createTransparentImage(width, height);
				Canvas cacheCanvas = new Canvas(bm);
				// The ImageView's own drawing is rendered into bm through an off-screen Canvas
				// instead of onto the screen.
				super.onDraw(cacheCanvas);
				// Recording the rendered level stops the next frame from rebuilding the same
				// bitmap.
				prevLevel = currentLevel;
			}
						
			if (drawPaint == null) {
				drawPaint = new Paint();
				drawPaint.setAntiAlias(true);
				drawPaint.setFilterBitmap(true);
			}

			canvas.save();
			if (bm != null) {
				canvas.drawBitmap(bm, 0, 0, drawPaint);
			}			
			canvas.restore();						
		} else {
			// With a zero width or height nothing is drawn and another draw is requested until
			// layout gives the view a size.
			invalidate();
		}
	}

	@Override
	public void setImageLevel(int level) {
		super.setImageLevel(level);
		currentLevel = level;		
	}
	
}

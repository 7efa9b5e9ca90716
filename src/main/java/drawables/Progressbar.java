/*
 * Renders an inflated Android layout holding an icon, a progress bar and a text value into an
 * offscreen bitmap, and wraps that bitmap in a BitmapSprite. setValue builds an identifier from
 * its arguments and returns early when that identifier is unchanged and the sprite's bitmap is
 * still alive. Otherwise it updates the three views, measures and lays out the layout at its
 * natural size, draws it onto a cleared bitmap (reused when the size matches), and wraps it in a
 * new sprite. setValue sets the hasChanged flag and getSprite clears it, so callers can check
 * hasChanged before fetching.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class Progressbar {

	private View view;
	private Bitmap bitmap;
	private BitmapSprite sprite;
	private ProgressBar bar;
	private TextView value;
	private ImageView icon;

	private String identifier = "";
	/**
	 * Starts true, so the first check reports a change even before setValue has produced a sprite.
	 */
	private boolean hasChanged = true;
	private Canvas canvas;
	/**
	 * Taken from the progress drawable after the first render and applied again before each later
	 * setProgress, so the bar keeps the first layout's bounds.
	 */
	private Rect bounds;

	public Progressbar() {
		this.view = GameActivity.instance.inflate("object_progressbar");

		this.bar = (ProgressBar)GameActivity.instance.findViewByName(this.view, "progressbar");
		this.value = (TextView)GameActivity.instance.findViewByName(this.view, "progress_value");
		this.icon = (ImageView)GameActivity.instance.findViewByName(this.view, "icon");

		// With a maximum of 100, a percent maps straight to progress; setValue clamps it to
		// 0..100.
		this.bar.setMax(100);
	}

	public void clear() {
		if (this.bitmap != null)
			this.bitmap.recycle();

		this.bitmap = null;
	}
	
	public void finalize() {
		this.clear();

		try {
			super.finalize();
		} catch (Throwable t) {
		}
	}
	
	public String getIdentifier() {
		return this.identifier;
	}

	public BitmapSprite getSprite() {
		// Returns null until a setValue call gets through the null-view check.
		hasChanged = false;
		return this.sprite;
	}

	public boolean hasChanged() {
		return hasChanged;
	}

	public void setValue(int iconResId, int percent, String labelText) {
		// For example icon id 7, 40 percent and "4/10" give "/icon_7_40_4/10"; any change to one
		// of the three forces a re-render.
		String newIdentifier = "/icon_"+iconResId+"_"+percent+"_"+labelText;
		
		// Should we update this label, or simply return the old label?
		if ((this.identifier == null) || (!this.identifier.equals(newIdentifier)) ||
			(this.sprite == null) || (this.sprite.getBitmap() == null) || (this.sprite.getBitmap().isRecycled())
		) {	
			// Do we have all required information?
			if ((this.bar == null) || (this.value == null) || (this.icon == null)) {
				F.debug("Progressbar.setValue() has null elements");
				return;
			}

			// Set the new id 
			this.identifier = newIdentifier;
			this.hasChanged = true;
			
			// Apply changes
			this.value.setTypeface(ResourceManager.getSerifBoldFont());
			this.value.setText(labelText);
			if (this.bounds != null) {
				this.bar.getProgressDrawable().setBounds(this.bounds);
			}
			// 130 becomes 100 and -5 becomes 0, but the identifier keeps the raw value, so 130 and
			// 140 render the same bar twice.
			this.bar.setProgress(Math.max(0, Math.min(100, percent)));
			this.icon.setImageResource(iconResId);

			// Render and cache the bitmap
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// UNSPECIFIED with size 0 lets the layout take its wrap_content size, which then sets
			// the bitmap size.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			
			// Create and render the bitmap
			if (this.canvas == null || this.bitmap == null || this.bitmap.isRecycled() ||
				this.bitmap.getWidth() != view.getMeasuredWidth() || this.bitmap.getHeight() != view.getMeasuredHeight()) {
				// The bitmap is made anew whenever the view measures to another size, and reused
				// otherwise.
				this.bitmap = F.createTransparentImage(view.getMeasuredWidth(), view.getMeasuredHeight());
				this.canvas = new Canvas(this.bitmap);
			}
			// The bitmap may hold the previous render, so it is cleared to transparent first.
			this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(canvas);
			
			// Figure out the exact bounds
			if (this.bounds == null) {
				this.bounds = this.bar.getProgressDrawable().getBounds();
			}

			// When the size is unchanged this wraps the same Bitmap object as the previous sprite,
			// so that earlier sprite now shows the new pixels.
			this.sprite = new BitmapSprite(this.bitmap, this.identifier, false);
		}
	}

}

/*
 * Builds one bitmap pairing an item's icon, scaled to 80%, with a formatted amount, optionally
 * followed by a bonus percentage. The constructor does all the work. It can leave the bitmap null
 * and the identifier empty, it uses the scaled icon alone when the amount is zero, and otherwise
 * it composes the icon and the outlined gradient text side by side. The two text paints are
 * static: the first instance that needs them creates them, and all instances share them. clear()
 * recycles the bitmap, and finalize calls clear.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import common.F;

import engine.GameActivity;

import managers.ResourceManager;

public class ProfitLabel {

	private String identifier = "";
	private Bitmap bitmap;
	/**
	 * Shared by every instance. Each construction that draws text replaces the gradient shader on
	 * the shared text paint.
	 */
	private static Paint textPaint, outlinePaint;
	private static final int padding = 3;
	/**
	 * Fixed column reserved for the icon; text always starts at 66 px (60 plus two paddings),
	 * whatever the icon's width.
	 */
	private static final int imageSpace = 60;
	
	public ProfitLabel(Image image, long number, float bonus) {
		// Leaves the bitmap null and the identifier empty.
		if (image == null)
			return;
		
		if ((image.getAssetPath() != null) && 
			(image.getAssetPath().equalsIgnoreCase("images/icon_xp.png")) && 
			(GameActivity.game.isPlayerMaxedOut())) {
			return;
		}

		// For example "images/icon_xp.png" with 250 gives "images_xp.png_(250)".
		identifier = image.getAssetPath().replace("/icon", "") + "_(" + number + ")";
		
		// No number is available, so simply get the image we already have
		if (number == 0) {
			// Integer arithmetic, so a 64 px wide image is fetched at 51 px.
			bitmap = ResourceManager.getBitmap(image.getAssetPath(), image.getWidth() * 8 / 10 , image.getHeight() * 8 / 10);
		} else {
			Bitmap iconImage = ResourceManager.getBitmap(image.getAssetPath(), image.getWidth() * 8 / 10 , image.getHeight() * 8 / 10);
			
			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setColor(Color.YELLOW);
				textPaint.setTypeface(ResourceManager.getLabelFont());
				textPaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE") * 8 / 10);
				textPaint.setAntiAlias(true);
			}
	
			if (outlinePaint == null) {
				outlinePaint = new Paint();
				outlinePaint.setTypeface(ResourceManager.getLabelFont());
				outlinePaint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE") * 8 / 10);
				outlinePaint.setAntiAlias(true);
				outlinePaint.setColor(Color.BLACK);
				outlinePaint.setStrokeJoin(Paint.Join.ROUND);
				outlinePaint.setStrokeCap(Paint.Cap.ROUND);
				outlinePaint.setStrokeWidth(4);
				outlinePaint.setStyle(Paint.Style.STROKE);
			}
			
				String text = F.numberFormat(number, false);
				
				// The cast truncates, so 1.5 becomes 150 and adds " x 150%"; a bonus of 1.0 or
				// less adds nothing.
				int percent = (int)(bonus * 100);
				if (percent > 100)
					text += " x " + percent + "%";
					
				Paint.FontMetrics fm = textPaint.getFontMetrics();
				int textWidth = (int)Math.ceil(textPaint.measureText(text));
				int textHeight = (int)Math.ceil(Math.abs(fm.ascent) + Math.abs(fm.descent) + Math.abs(fm.leading));
				
				LinearGradient g = new LinearGradient(0, 0, 0, textHeight, Color.argb(255, 255, 250, 45), Color.argb(255, 255, 170, 40), Shader.TileMode.CLAMP);
				textPaint.setShader(g);
			
				int iconWidth = iconImage.getWidth();
				int iconHeight = iconImage.getHeight();
				// With a 51 px icon and 80 px of text, the width is 60+3+3+80+3 = 149; with a 38
				// px text height, the height is 51+6 = 57.
				int innerWidth = Math.max(imageSpace, iconWidth) + padding + padding + textWidth + padding;
				int innerHeight = Math.max(iconHeight, textHeight) + padding + padding;
				int ascent = (int)Math.abs(fm.ascent); 
				
				bitmap = F.createTransparentImage(innerWidth, innerHeight);
				Canvas canvas = new Canvas(bitmap);
				
				int iconX, iconY, textX, textY;
				// Same example: icon at (4+3, 3+3) = (7, 6); text top at 9+3 = 12, with its
				// baseline one ascent lower.
				iconX = ((imageSpace-iconWidth) == 0 ? 0 : (imageSpace-iconWidth) / 2) + padding;
				iconY = ((innerHeight-iconHeight) == 0 ? 0 : (innerHeight-iconHeight) / 2) + padding;
				textX = imageSpace + padding + padding;
				textY = ((innerHeight-textHeight) == 0 ? 0 : (innerHeight-textHeight) / 2) + padding;
				
				canvas.drawBitmap(iconImage, iconX, iconY, null);
				
				System.out.println("!!!!!!!!!!!!!!!!!!!!!text = " + text);
				// The outline goes first so the gradient fill covers its inner half.
				canvas.drawText(text, textX, textY + ascent, outlinePaint);
				canvas.drawText(text, textX, textY + ascent, textPaint);

		}

	}
	
	public void clear() {
		// After this, getBitmap returns null.
		if (this.bitmap != null)
			this.bitmap.recycle();

		this.bitmap = null;
	}
	
	public void finalize() {
		this.clear();

		try {
			// Any Throwable from the superclass finalizer is caught and ignored.
			super.finalize();
		} catch (Throwable t) {
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	public String getIdentifier() {
		return identifier;
	}


}

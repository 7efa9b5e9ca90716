/*
 * Static helpers for game resources. They check whether assets exist, decode downsampled bitmaps
 * from assets or absolute paths, create typefaces lazily, read and write text files, and show
 * remote images through Universal Image Loader. Typefaces are cached in static fields, each
 * created on first request from an asset path looked up through GameActivity.string. File reads
 * and writes both resolve names with getFile, which places them under the external storage
 * directory.
 */
package managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.widget.ImageView;

import com.e3roid.util.BitmapUtil;
import com.e3roid.util.Debug;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sparklingsociety.isoengine.R;

import engine.GameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {

	private static Bitmap mPlaceHolderBitmap;
	private static Typeface customFont;
	private static Typeface customSerifFont;
	private static Typeface customSerifFontBold;
	private static Typeface customFontBold;
	private static Typeface customLabelFont;

	public static boolean assetExists(String filePath) {
		// True only if the asset opens and yields at least one byte; an empty asset or any
		// exception gives false.
		try (InputStream stream = GameActivity.game.getAssetManager().open(filePath)) {
			if (stream.read() >= 0)
				return true;
		} catch (Exception e) {
		}
		return false;
	}

	// Sample factor for downsizing the bitmap to the requested dimensions
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// An image that already fits both bounds keeps a sample size of 1.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			// The ratio of the shorter side is used: a 2000 wide by 1000 high image at 500 by 500
			// gives ratios 4 and 2, so the sample size is 2.
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Use the ratio of the smaller dimension
			inSampleSize = width > height ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	public static void clear() {
		// Only asks the runtime to collect garbage; no cached bitmap or font field is released
		// here.
		System.gc();
	}

	// Decode and sample down a Bitmap from an input stream
	private static Bitmap decodeSampledBitmap(boolean noBitmap, String file, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		// With noBitmap set nothing is read and null is returned; read or decode failures are
		// logged and also give null.
		if (!noBitmap) {
			InputStream is = null;
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			try {
				// Paths starting with / are read from the filesystem, anything else from the app's
				// assets.
				if (file.startsWith("/"))
					is = new FileInputStream(file);
				else
					is = GameActivity.game.getAssetManager().open(file);
				// The stream is read into memory once, so the same bytes serve both the bounds
				// pass and the real decode.
				byte[] data = readStream(is);
				// With inJustDecodeBounds set, this only fills outWidth and outHeight, which
				// calculateInSampleSize needs.
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Calculate inSampleSize
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				// Decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;
				options.inPurgeable = true;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} catch (Exception e) {
				Debug.e("Failed to load bitmap " + file, e);
			} finally {
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	public static Bitmap getAlphaBitmapUnscaled(String file) {
		return BitmapUtil.getAlphaBitmapFromAsset(file);
	}

	public static Bitmap getBitmap(String file, int reqWidth, int reqHeight) {
		return decodeSampledBitmap(false, file, reqWidth, reqHeight);
	}

	public static Bitmap getBitmapUnscaled(String file) {
		return BitmapUtil.getBitmapFromAsset(file);
	}

	public static Typeface getBoldFont() {
		// Created on first call and reused afterwards; the other font getters follow the same
		// pattern, each with its own asset path key.
		if (customFontBold == null) {
			customFontBold = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_BOLD_LOCATION"));
		}
		return customFontBold;
	}

	// Get a pointer to the actual file
	private static File getFile(String path) {
		String dir = Environment.getExternalStorageDirectory().toString();
		// Leading slashes are stripped so every path lands under the external storage directory:
		// /saves/a/b.txt becomes <external>/saves/a/b.txt.
		while (path.startsWith("/"))
			path = path.substring(1);
		dir += "/";
		String[] folders = path.split("\\/");
		String filename = folders[folders.length - 1];
		for (int i = 0; i < folders.length - 1; i++) {
			dir += folders[i] + "/";
		}
		File f = new File(dir);
		// Creates the parent folders even when the caller only reads.
		f.mkdirs();
		f = new File(f, filename);
		return f;
	}

	public static String getFileContents(String filePath) {
		String contents = null;
		// Returns null if the file is missing or reading fails; bytes are decoded with the
		// platform default charset.
		File file = getFile(filePath);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				StringBuffer fileContent = new StringBuffer("");
				byte[] buffer = new byte[1024];
				int read;
				while ((read = fis.read(buffer)) != -1) {
					fileContent.append(new String(buffer, 0, read));
				}
				fis.close();
				return fileContent.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return contents;
	}

	public static Typeface getFont() {
		if (customFont == null) {
			customFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_DEFAULT_LOCATION"));
		}
		return customFont;
	}

	public static Typeface getLabelFont() {
		if (customLabelFont == null) {
			customLabelFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_LABEL_LOCATION"));
		}
		return customLabelFont;
	}

	public static Typeface getSerifBoldFont() {
		if (customSerifFontBold == null) {
			customSerifFontBold = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_SERIF_BOLD_LOCATION"));
		}
		return customSerifFontBold;
	}

	public static Typeface getSerifFont() {
		if (customSerifFont == null) {
			customSerifFont = Typeface.createFromAsset(GameActivity.instance.getAssets(), GameActivity.string("FONT_SERIF_LOCATION"));
		}
		return customSerifFont;
	}

	public static void loadBitmap(String imageUrl, ImageView imageView) {
		// The transparent drawable shows for an empty URL, on failure and while loading; images
		// are cached in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent).showStubImage(R.drawable.transparent).cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
	}

	// Read an input stream and get a byte array
	public static byte[] readStream(InputStream is) throws Exception {
		// Reads to the end in 1024-byte chunks and closes the given stream before returning.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int i = 0;
		while ((i = is.read(buffer)) != -1) {
			bo.write(buffer, 0, i);
		}
		bo.close();
		is.close();
		return bo.toByteArray();
	}

	public static void writeToFile(String fileName, String fileContent) {
		File file = getFile(fileName);
		// Any existing file is removed first, and the content is written in the default charset;
		// failures are printed, not thrown.
		if (file.exists())
			file.delete();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(fileContent.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

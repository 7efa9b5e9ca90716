/*
 * Static helpers shared across the game. The only state is one clock-seeded Random used by
 * getRandom. Bitmap recoloring and fading draw the source through a Paint onto a blank ARGB_8888
 * copy from createTransparentImage. Matrix-based transforms build a new bitmap and recycle the
 * input. Timestamps are longs whose decimal digits spell yyyyMMddHHmmss; the getYYYYMMDD...
 * methods produce them, and getSecondsDiff and reduceSeconds parse them back with the same
 * pattern. The rest covers parsing strings with defaults, number and time formatting, array
 * extremes and sums, hashing, file reading and writing, and logging through Log.e.
 */
package common;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.e3roid.util.BitmapUtil;

import engine.GameActivity;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SimpleDateFormat")
public class F {

	/**
	 * Seeded once from the clock when the class loads; getRandom is its only reader here.
	 */
	private static Random rand=new Random(System.currentTimeMillis());

	/**
	 * Throws on an empty string, because substring(0, 1) needs at least one character. Only the
	 * first character is uppercased and the rest is kept as given.
	 */
	public static String capitalizeFirstLetter(String org) {
		String first = org.substring(0, 1);
		String rest = org.substring(1);
		return first.toUpperCase()+rest;
	}

	/**
	 * Builds a recolored copy of img and leaves the source untouched. m is a 4x5 ColorMatrix in
	 * row order R, G, B, A, each row holding four multipliers and an offset. set(m) replaces the
	 * whole matrix, so the result depends only on m. The paint alpha of 175 then fades every drawn
	 * pixel.
	 */
	public static Bitmap colorize(Bitmap img, float[] m) {
		if (img==null) return null;
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		colorMatrix.set(m);
		ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorMatrix);
		Paint pt = new Paint();
		pt.setAlpha(175);
		pt.setColorFilter(cmcf);

		// Same-sized blank target. r serves as both source and destination rect, so pixels are
		// copied 1:1 with no scaling.
		Bitmap ret = F.createTransparentImage(img.getWidth(), img.getHeight());
		Rect r = new Rect(0, 0, img.getWidth(), img.getHeight());
		Canvas can = new Canvas(ret);
		can.drawBitmap(img, r, r, pt);
		return ret;
	}
	
	/**
	 * 160 dpi is Android's baseline density, so on a 480 dpi screen 10 dp gives 10 * 3 = 30 px.
	 * Needs GameActivity.instance to be set.
	 */
	public static float convertDpToPixel(float dp) {
		Resources resources = GameActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Inverse of convertDpToPixel: 30 px at 480 dpi gives 10 dp.
	 */
	public static float convertPixelsToDp(float px) {
		Resources resources = GameActivity.instance.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		return px / (metrics.densityDpi / 160f);
	}

	/**
	 * Returns null when either side is not positive. On OutOfMemoryError it requests a collection
	 * and falls back to stretching the bundled transparent.png asset to w x h. If the asset is
	 * missing or scaling fails, null is returned.
	 */
	public static Bitmap createTransparentImage(final int w, final int h) {
		Bitmap bitmap=null;
		if(w>0 && h>0) {
			try {
				bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.ARGB_8888);
			} catch(OutOfMemoryError err) {
				System.gc();
				Bitmap imgTransparent = BitmapUtil.getBitmapFromAsset("images/transparent.png");
				if(imgTransparent!=null) {
					try {
						bitmap=Bitmap.createScaledBitmap(imgTransparent, w, h, false);
					} catch(Exception e) {
						debug(e);
					}
				}
			}
		}
		return bitmap;
	}

	/**
	 * Crops org to rect. The recycle rule stated on flipImage applies here too.
	 */
	public static Bitmap cutImage(Bitmap org, Rectangle rect) {
		Bitmap img = Bitmap.createBitmap(org, rect.x, rect.y, rect.width, rect.height);
		if(img!=org) org.recycle();
		return img;
	}
	
	public static void debug(char a) {
		Log.e("DEBUG",String.valueOf(a));
	}
	
	public static void debug(double a) {
		Log.e("DEBUG",String.valueOf(a));
	}
	
	public static void debug(int a) {
		Log.e("DEBUG",String.valueOf(a));
	}

	/**
	 * The \A delimiter matches only at the start of input, so next() returns the whole remaining
	 * stream as a single token.
	 */
	public static void debug(InputStream stream) {
		Scanner s = new Scanner(stream);
		s.useDelimiter("\\A");
		Log.e("DEBUG",s.next());
	}
	
	/**
	 * Logs the exception class, then one "at Class.method(File:line)" entry per stack frame, all
	 * under one tag. The message and cause are not logged.
	 */
	public static void debug(Exception e) {
		Log.e("FATAL EXEPTION", e.getClass().getName());		   
		for (StackTraceElement ste : e.getStackTrace())
			Log.e("FATAL EXEPTION", "   at "+ste.getClassName()+"."+ste.getMethodName()+"("+ste.getFileName()+":"+ste.getLineNumber()+")");
	}
	
	public static void debug(Object a) {
		Log.e("DEBUG",a.toString());
	}
	
	public static void debug(String a) {
		Log.e("DEBUG",a);
	}
	
	public static void debug(String tag, String a) {
		Log.e(tag,a);
	}

	/**
	 * Joins with commas through toString(String[], String).
	 */
	public static void debug(String[] a) {
		Log.e("DEBUG",toString(a,","));
	}
	
	/**
	 * Does nothing if the file is absent; the result of delete is ignored.
	 */
	public static void deleteFile(final String filepath) {
		File file = new File(filepath);
		if (file.exists()) 	file.delete();
	}
	
	/**
	 * Layer types exist from Honeycomb (API 11), so older versions skip the call. LAYER_TYPE_NONE
	 * drops any offscreen layer the view had.
	 */
	@SuppressLint("NewApi")
    public static void disableHardwareRendering(final View v) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) v.setLayerType(View.LAYER_TYPE_NONE, null);
    }

	@SuppressLint("NewApi")
    public static void enableHardwareRendering(final View v) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
	/**
	 * From API 11 the task goes to the shared thread pool, so several tasks can run in parallel
	 * instead of through the default executor.
	 */
	@SuppressLint("NewApi")
	public static void execute(AsyncTask task) {
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		else task.execute((Void[])null);
	}
	/**
	 * Same dispatch as above, with params passed on to doInBackground.
	 */
	@SuppressLint("NewApi")
	public static void execute(AsyncTask task, String ...params) {
		if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else task.execute(params);
	}
	
	/**
	 * Uses only the first match. Element 0 is the whole match and elements 1..groupCount are the
	 * capture groups, any of which may be null. Example: a = "id=42", b = "id=(\d+)" gives
	 * ["id=42", "42"]. No match gives an empty array; a null a gives null.
	 */
	public static String[] findPattern(final String a, final String b) {
		if(a==null) return null;
		ArrayList<String> res = new ArrayList<String>();
		Pattern p = Pattern.compile(b, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(a);
		if (m.find()) {
			for(int i=0; i<=m.groupCount(); i++) res.add(m.group(i));
		}
		return toArray(res);
	}

	/**
	 * The input bitmap is recycled unless it is itself returned, so callers must use only the
	 * returned one. This applies to every method here that calls org.recycle().
	 */
	public static Bitmap flipImage(Bitmap org) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(10, 10+org.getHeight()*2+org.getHeight());
		// Scaling y by -1 mirrors top to bottom; preScale applies it before the translation set
		// above.
		matrix.preScale(1, -1);
		// recreate the new Bitmap
		Bitmap ret=Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
		org.recycle();
		return ret;
	}
	
	/**
	 * The corner and midpoint helpers use integer division, so a rectangle at x = 0 with width 5
	 * has a center x of 2.
	 */
	public static Point getBottomCenter(Rectangle a) {
		return new Point(a.x+a.width/2, a.y+a.height);
	}
	
	public static Point getBottomLeft(Rectangle a) {
		return new Point(a.x, a.y+a.height);
	}
	
	public static Point getBottomRight(Rectangle a) {
		return new Point(a.x+a.width, a.y+a.height);
	}
	
	public static Point getCenter(Rectangle a) {
		return new Point(a.x+a.width/2, a.y+a.height/2);
	}
	
	/**
	 * Euclidean distance; squaring makes the order of a and b irrelevant. Example: (0,0) to (3,4)
	 * gives sqrt(9 + 16) = 5.
	 */
	public static double getDistanceBetweenTwoPoints(Point a, Point b) {
		return Math.sqrt(Math.pow(Math.abs(a.x - b.x), 2) + Math.pow(Math.abs(a.y - b.y), 2));
	}
	
	public static Point getLeftMiddle(Rectangle a) {
		return new Point(a.x, a.y+a.height/2);
	}
	
	/**
    * The number of ways to write n as an ordered sum of k non-negative integers.
    */
      public static long getNumCombinations(int n, int k) {
            // The first part i runs over 0..n and the remaining k-1 parts must sum to n-i. When k
            // <= 1 there is exactly one way, since the single part takes what is left. Example:
            // n=2, k=2 sums 1+1+1 = 3, for (0,2), (1,1) and (2,0). The number of calls grows
            // quickly with k, so keep inputs small.
            if (k <= 1)
                  return 1;
            long p = 0;
            for (int i = 0; i <= n; i++)
                  p += getNumCombinations(n - i, k - 1);
            return p;
      }
	
   /**
    * Both bounds are inclusive: the span is max+1-min, so getRandom(1, 6) takes r % 6 in 0..5 and
    * returns 1..6. When max <= min, min is returned without drawing a number.
    */
   public static int getRandom(int min, int max) {
	   if(max<=min) return min;
	   int r = rand.nextInt();
	   if(r<0) r = r*-1;
	   return min + r % (max + 1 - min);
   }
   
	/**
	 * 130 random bits in base 32 give at most 26 characters (130 / 5), drawn from 0-9 and a-v.
	 */
	public static String getRandomString() {
		SecureRandom random = new SecureRandom();
		return new BigInteger(130, random).toString(32);
	}
	
	public static Point getRightMiddle(Rectangle a) {
		return new Point(a.x+a.width, a.y+a.height/2);
	}
	
	/**
	 * Each argument is parsed back into a date, so the difference respects minute, hour and day
	 * boundaries rather than subtracting raw digits. Example: 23:59:59 to 00:00:01 of the next day
	 * gives 2 seconds. The result is negative when d2 is earlier and 0 if either value fails to
	 * parse.
	 */
	public static long getSecondsDiff(long d1, long d2) {
		long diffSeconds=0;
		try {
			final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Calendar c1 = Calendar.getInstance();
			Calendar c2 = Calendar.getInstance();
			c1.setTime(simpleDateFormat.parse(String.valueOf(d1)));
			c2.setTime(simpleDateFormat.parse(String.valueOf(d2)));
	        long diff=c2.getTimeInMillis() - c1.getTimeInMillis();
	        diffSeconds = diff / 1000;
		} catch(ParseException e) {}
		return diffSeconds;
	}
	
	public static Point getTopCenter(Rectangle a) {
		return new Point(a.x+a.width/2, a.y);
	}
	
	public static Point getTopLeft(Rectangle a) {
		return new Point(a.x, a.y);
	}
	
	public static Point getTopRight(Rectangle a) {
		return new Point(a.x+a.width, a.y);
	}
	
	/**
	 * Today in the default time zone, as a number whose digits read yyyyMMdd.
	 */
	public static long getYYYYMMDD() {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd"); 
		return Long.decode(simpleDateFormat.format(new Date()));
	}

	/**
	 * The pattern also includes minutes and seconds, giving 14 digits in yyyyMMddHHmmss order.
	 */
	public static long getYYYYMMDDHHSS() {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
		return Long.decode(simpleDateFormat.format(new Date()));
	}
	
	/**
	 * Shifts the current time by seconds before formatting; negative values go back, and Calendar
	 * carries over into minutes, hours and days.
	 */
	public static long getYYYYMMDDHHSS(int seconds) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar now = Calendar.getInstance();
		now.add(Calendar.SECOND, seconds);
		return Long.decode(simpleDateFormat.format(now.getTime()));
	}

	/**
	 * The long is narrowed to int, so only offsets within int range shift as given.
	 */
	public static long getYYYYMMDDHHSS(long seconds) {
		return getYYYYMMDDHHSS((int)seconds);
	}

	/**
	 * Same as getYYYYMMDDHHSS(int) but the offset is in milliseconds. Output still stops at whole
	 * seconds, so small offsets may leave it unchanged.
	 */
	public static long getYYYYMMDDHHSSMillis(int ms) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MILLISECOND,ms);
		return Long.decode(simpleDateFormat.format(now.getTime()));
	}

	public static long getYYYYMMDDHHSSMillis(long ms) {
		return getYYYYMMDDHHSSMillis((int)ms);
	}

	/**
	 * Only a strictly greater value moves high, so ties keep the first index. An empty array
	 * returns -1; the other extreme-index methods follow the same rules.
	 */
	public static int highestIndex(double[] arr) {
		int high=(arr.length==0) ? -1 : 0;
		for(int i=1; i<arr.length; i++) 
			if(arr[i] > arr[high]) high=i;
		return high;
	}
	
	public static int highestIndex(int[] arr) {
		int high=(arr.length==0) ? -1 : 0;
		for(int i=1; i<arr.length; i++) 
			if(arr[i] > arr[high]) high=i;
		return high;
	}
	
	/**
	 * Returns -1 for an empty array, otherwise the largest element; the other value methods mirror
	 * this.
	 */
	public static double highestValue(double[] arr) {
		double high=(arr.length==0) ? -1 : arr[0];
		for(int i=1; i<arr.length; i++) 
			if(arr[i] > high) high=arr[i];
		return high;
	}
	
	public static int highestValue(int[] arr) {
		int high=(arr.length==0) ? -1 : arr[0];
		for(int i=1; i<arr.length; i++) 
			if(arr[i] > high) high=arr[i];
		return high;
	}
	
	/**
	 * From API 8 it uses the platform email pattern. Below that it uses a local pattern: a local
	 * part, @, a domain label, then one or more dot-separated labels. matches() requires the whole
	 * string to fit.
	 */
	public static boolean isValidEmailAddress(final String target) {
		if (target == null) { 
			return false; 
        } else if (Build.VERSION.SDK_INT >= 8) {
			return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        } else {
			return Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+").matcher(target).matches();
        } 
	}

	public static int lowestIndex(double[] arr) {
		int low=(arr.length==0) ? -1 : 0;
		for(int i=1; i<arr.length; i++) 
			if(arr[i] < arr[low]) low=i;
		return low;
	}
	
	public static int lowestIndex(int[] arr) {
		int low=(arr.length==0) ? -1 : 0;
		for(int i=1; i<arr.length; i++) 
			if(arr[i] < arr[low]) low=i;
		return low;
	}
	
	public static double lowestValue(double[] arr) {
		double low=(arr.length==0) ? -1 : arr[0];
		for(int i=1; i<arr.length; i++) 
			if(arr[i] < low) low=arr[i];
		return low;
	}
	
	public static int lowestValue(int[] arr) {
		int low=(arr.length==0) ? -1 : arr[0];
		for(int i=1; i<arr.length; i++) 
			if(arr[i] < low) low=arr[i];
		return low;
	}
	
	public static Bitmap makeBlue(Bitmap img) {
		// Red output takes .98 of green, green takes .98 of blue, blue copies alpha, and alpha is
		// scaled by .8, all before colorize's paint alpha of 175.
		final float[] m = { 0, .98f, 0, 0, .0f, 	0, 0, .98f, 0, .0f,		0, 0, 0, 1, .0f,		0, 0, 0, .8f, .0f };
		return colorize(img, m);
	}
	
	/**
	 * Drops the last path component and creates the directories before it: "data/save/slot.txt"
	 * creates "data/save". A path with no separator past index 0 creates nothing.
	 */
	public static void makeDirs(String path) {
		// file keeps the untouched path so the final check can tell whether anything was cut.
		final String file = path;
		if(path.lastIndexOf("/")>0) {
			path = path.substring(0, path.lastIndexOf("/"));
		}
		// Backslash-separated paths are trimmed the same way as slash-separated ones.
		if(path.lastIndexOf("\\")>0) {
			path = path.substring(0, path.lastIndexOf("\\"));
		}
		// mkdirs creates every missing parent; an existing directory is left alone.
		if(!path.equals(file)) new File(path).mkdirs();
	}
	public static Bitmap makeGray(Bitmap img) {
		// Grayscale drawn at paint alpha 125, about half opacity.
		return toGrayscale(img,125);
	}
	
	public static Bitmap makeGreen(Bitmap img) {
		// Output green is the input blue channel, red and blue are zeroed, and alpha is kept.
		final float[] m = { 0, 0, 0, 0, .0f, 	0, 0, 1f, 0, .0f,	0, 0, 0, 0, .0f,	0, 0, 0, 1f, .0f };
		return colorize(img, m);
	}

	public static Bitmap makeRed(Bitmap img) {
		// Output red is the input green channel, green and blue are zeroed, and alpha is kept.
		final float[] m = { 0, 1f, 0, 0, .0f, 	0, 0, 0, 0, .0f,		0, 0, 0, 0, .0f,		0, 0, 0, 1f, .0f };
		return colorize(img, m);
	}

	public static Bitmap mirrorImage(Bitmap org) {
		Matrix matrix = new Matrix();
		matrix.setTranslate(10+org.getWidth(), 10+org.getHeight());
		// preScale(-1, 1) flips left to right; the recycle rule on flipImage applies.
		matrix.preScale(-1, 1);
		// recreate the new Bitmap
		Bitmap ret=Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
		org.recycle();
		return ret;
	}
	
	public static String normalize(final String a) {
		// NFKD splits accented letters into a base letter plus a combining mark. The regex then
		// strips those marks along with every other non-alphanumeric character, so "Café-Déjà 2"
		// becomes "cafedeja2".
		return Normalizer.normalize(a, Normalizer.Form.NFKD).replaceAll("[^a-zA-Z0-9]+", "").toLowerCase();
	}
	
    public static String numberFormat(final int i, final boolean abbreviate) {
    	return numberFormat((long) i, abbreviate);
    }
    
    public static String numberFormat(final long i, final boolean abbreviate) {
    	String value = "";
		// Only values strictly above one million are abbreviated. The output is whole millions, a
		// comma, the next three digits zero-padded, then M. Example: 12,345,678 gives thousands
		// 12345 - 12000 = 345, so "12,345M"; 1,005,000 gives "1,005M".
		if (abbreviate && i>1000000) {
			int thousands = (int)Math.floor(i/1000);
			int millions  = (int)Math.floor(i/1000000);
			thousands-=millions*1000;
			value = String.valueOf(thousands);
			while(value.length()<3)	value="0"+value;
			value = numberFormat(millions, false)+","+value+"M";
		} else {
            // Otherwise the default locale's format is used with a space as the grouping
            // separator, so 1234567 becomes "1 234 567".
            DecimalFormat format = (DecimalFormat)NumberFormat.getInstance(Locale.getDefault());
            DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            format.setDecimalFormatSymbols(symbols);
            value = format.format(i);
		}
		return value;
    }

    public static String numberFormat(final String i, final boolean abbreviate) {
    	// Strings that fail to parse are formatted as 0, through toInt's default.
    	return numberFormat(toInt(i,0), abbreviate);
    }
    
	/**
	 * Appends "\n" after every line read, so any non-empty result ends with a newline. On a read
	 * error the lines read so far are returned. Closing the wrappers also closes the given stream.
	 */
	public static String readAll(final FileInputStream file) {
		StringBuilder contents = new StringBuilder();	    
		BufferedInputStream bufferedInput = new BufferedInputStream(file);
		DataInputStream dataInput = new DataInputStream( bufferedInput );
		try {
			String line = null;
			while ( (line=dataInput.readLine()) != null) {
				contents.append(line);
				contents.append("\n");
			}
		} catch (IOException e) {
			debug(e);
		}
		try {
			dataInput.close();
			bufferedInput.close();
		} catch (IOException e) {}
		return contents.toString();
	}
	
	/**
	 * Returns null if the file does not exist or cannot be opened. Otherwise it delegates, and the
	 * stream is closed there.
	 */
	public static String readAll(final String file) {
		File f = new File(file);
		if(!f.exists()) return null;
		try {
			return readAll(new FileInputStream(f));
		}  catch (Exception e) {}
		return null;
	}
	
	/**
	 * Line indexes are zero-based and both bounds are inclusive, so fromLine 1, toLine 2 keeps the
	 * second and third lines. The stream is still read to its end.
	 */
	public static String readLines(final FileInputStream file, int fromLine, int toLine) {
		StringBuilder contents = new StringBuilder();	    
		BufferedInputStream bufferedInput = new BufferedInputStream(file);
		DataInputStream dataInput = new DataInputStream( bufferedInput );
		try {
			String line = null;
			int i=0;
			while ( (line=dataInput.readLine()) != null) {
				if(i>=fromLine && i<=toLine) {
					contents.append(line);
					contents.append("\n");
				}
				i++;
			}
		} catch (IOException e) {
			debug(e);
		}
		try {
			dataInput.close();
			bufferedInput.close();
		} catch (IOException e) {}
		return contents.toString();
	}
	
	public static long reduceSeconds(long yyyymmddhhss, int seconds) {
		return reduceSeconds(yyyymmddhhss, (long) seconds);
	}

	public static long reduceSeconds(long yyyymmddhhss, long seconds) {
		Calendar cal = Calendar.getInstance();
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
		try {
			// Splits seconds into whole minutes plus a remainder so each part fits the int that
			// Calendar.add takes. Example: 125 gives minute 2 and second 5.
			int second = (int)(seconds % 60);
			int minute = (int)((seconds-second) / 60);
			cal.setTime(simpleDateFormat.parse(String.valueOf(yyyymmddhhss)));
			cal.add(Calendar.MINUTE, -minute);
			cal.add(Calendar.SECOND, -second);
			return Long.decode(simpleDateFormat.format(cal.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Reached only when the timestamp cannot be parsed.
		return 0;
	}
	
	/**
	 * Matching is case-insensitive. When there is no match a is returned as is. output may use
	 * $1-style group references, since replaceAll is used.
	 */
	public static String replacePattern(final String a, final String input, final String output) {
		if(a==null) return null;
		String b = a;
		Pattern p = Pattern.compile(input, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(b);
		if (m.find()) {
			b = m.replaceAll(output);
		}
		return b;
	}

	/**
	 * Both reverse methods return a new array and leave v unchanged.
	 */
	public static int[] reverse(int[] v) {
		int[] a = new int[v.length];
	    for(int i=0; i<a.length; i++) a[i]=v[v.length-1-i];
	    return a;
	}
	public static String[] reverse(String[] v) {
		ArrayList<String> a = new ArrayList<String>();
	    for(int i=v.length-1; i>=0; i--) a.add(v[i]);
	    return toArray(a);
	}

	public static Bitmap rotateImage(Bitmap org, int degrees) {
		Matrix matrix = new Matrix();
		// Rotates about the origin. createBitmap offsets the result to fit the rotated bounds, so
		// 90 degrees swaps width and height.
		matrix.postRotate(degrees);
		// recreate the new Bitmap
		Bitmap ret=Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), matrix, true);
		if(ret!=org) org.recycle();
		return ret;
	}

	/**
	 * The longer side becomes maxLen and the other keeps the aspect ratio in integer math, so
	 * 800x600 with maxLen 400 gives 400x300. Square images take the else branch and become maxLen
	 * on both sides. Each side is at least 1, and org is not recycled.
	 */
	public static Bitmap scaleImage(Bitmap org, int maxLen) {
	     int width = org.getWidth();
	     int height = org.getHeight();
	     int newWidth = maxLen;
	     int newHeight = maxLen;
	     if(width>height) {
	    	 newHeight=maxLen*height/width;
	     } else {
	    	 newWidth=maxLen*width/height;
	     }
	     return Bitmap.createScaledBitmap(org, Math.max(1,newWidth), Math.max(1,newHeight), true);
	}

	public static Bitmap scaleImageByHeight(Bitmap org, int imgHeight) {
		if(org==null) return null;
	     // Width follows the aspect ratio with integer truncation, so 300x200 scaled to height 50
	     // gives 75x50. The width scaler below works the same way.
	     Bitmap ret=Bitmap.createScaledBitmap(org, org.getWidth()*imgHeight/org.getHeight(), imgHeight, true);
	     if(ret!=org) org.recycle();
	     return ret;
	  }

	public static Bitmap scaleImageByWidth(Bitmap org, int imgWidth) {
		if(org==null) return null;
	     Bitmap ret=Bitmap.createScaledBitmap(org, imgWidth, imgWidth*org.getHeight()/org.getWidth(), true);
	     if(ret!=org) org.recycle();
	     return ret;
	}

	public static Bitmap setAlpha(Bitmap img, int alpha) {
		if(img==null) return null;
		// Alpha is clamped to 0..255. The copy is drawn at that opacity and the source is kept.
		alpha = Math.max(Math.min(alpha, 255),0);
		Paint pt = new Paint();
		pt.setAlpha(alpha);
		
		Bitmap ret = F.createTransparentImage(img.getWidth(), img.getHeight());
		Rect r = new Rect(0, 0, img.getWidth(), img.getHeight());
		Canvas can = new Canvas(ret);
		can.drawBitmap(img, r, r, pt);
		return ret;
	}
	
	public static void setFacebookProfilePicture(final ImageView img, final String facebookID) {
	}
	
	public static void showToast(final String str) {
		// Does nothing until GameActivity.instance exists. The toast is posted to the UI thread,
		// so this can be called from any thread.
		if(GameActivity.instance!=null) {
			GameActivity.executeOnUiThread(new Runnable(){
					public void run() {
						Toast.makeText(GameActivity.instance, str, Toast.LENGTH_LONG).show();							
					}
				});
		}
	}

	public static double sum (double[] arr) {
		double sum=0;
		for (int i = 0; i < arr.length; i++) sum+=arr[i];    
	    return sum;
	}
	
	public static int sum (Collection<Integer> arr) {
		int sum=0;
		for(Integer i : arr)
			if(i!=null) sum+=i;
	    return sum;
	}
	
	public static int sum (final int[] arr) {
		int sum=0;
		for (int i = 0; i < arr.length; i++) sum+=arr[i];    
	    return sum;
	}
	
	public static String timeFormat(final int timeSeconds) {
		return timeFormat((long) timeSeconds);
		
	}
	
	public static String timeFormat(final long timeSeconds) {
        String strInfo;
        // Zero or negative input gives "00:00".
        if(timeSeconds<=0) {
        	strInfo = "00:00";
        } else {
	        long hours = TimeUnit.SECONDS.toHours(timeSeconds);
	        long seconds = timeSeconds - TimeUnit.HOURS.toSeconds(hours);
	        long minutes = TimeUnit.SECONDS.toMinutes(seconds);
	        seconds = seconds - TimeUnit.MINUTES.toSeconds(minutes);
	        String minutes_ = (minutes<10 ? "0" : "")+String.valueOf(minutes);
	        String seconds_ = (seconds<10 ? "0" : "")+String.valueOf(seconds);
	        String hours_ = (hours<10 ? "0" : "")+String.valueOf(hours);
	        // Hours appear only when nonzero, and each part is padded to two digits. Example: 3725
	        // gives 1 hour, 125 s left, 2 minutes, 5 s, so "01:02:05"; 125 gives "02:05".
	        strInfo = hours>0 ? String.format("%s:%s:%s",hours_, minutes_,seconds_) : String.format("%s:%s", minutes_,seconds_);
        }
        return strInfo;
    }
	
	public static int[] toArray(Collection<Integer> arr) {
		int null_value = 0;
		int[] ret = new int[arr.size()];
		int index = 0;
		for(Integer i : arr)
			ret[index++] = (i==null ? null_value : i);
		return ret;
	}
	
	public static String[] toArray(final String str, final String separator) {
		// Null or empty input returns null.
		if(str==null || str.equals("")) return null;
		String[] res;
		// A separator that is absent, or found only at index 0, leaves the whole string as one
		// element.
		if(str.indexOf(separator)>0) {
			String regexSeparator=separator;
			// A separator without a backslash gets one in front, so single regex metacharacters
			// such as | or . split literally: "a|b" with "|" gives ["a", "b"].
			if(separator.indexOf("\\")<0) regexSeparator="\\"+separator;
			res=str.split(regexSeparator);
		} else {
			res=new String[]{str};
		}
		return res;
	}

	public static String[] toArray(ArrayList<String> arr) {
		if(arr==null) return null;
		String[] ret = new String[arr.size()];
		for(int i=0; i<arr.size(); i++) {
			// Null entries stay null in the result.
			if(arr.get(i)==null) ret[i]=null;
			else ret[i]=arr.get(i).toString();
		}
		return ret;
	}

	public static ArrayList<String> toArrayList(String[] arr)	{
		ArrayList<String> list = new ArrayList<String>();
		for (String ss : arr) list.add(ss);
		return list;
	}

	public static Boolean toBoolean(final String str) {
		// Accepts 1/0 and true/false, ignoring case and surrounding spaces. Anything else,
		// including null, ends as false, because parseBoolean is true only for "true".
		if(str==null) return false;
		else if(str.trim().equals("1")) return true;
		else if(str.trim().equals("0")) return false;
		else if(str.trim().equalsIgnoreCase("true")) return true;
		else if(str.trim().equalsIgnoreCase("false")) return false;

		boolean temp;
		try {
			temp = Boolean.parseBoolean(str);
		} catch(NumberFormatException err) {
			temp = false;
		}
		return temp;
	}
	
	/**
	 * A comma is taken as the decimal mark, so "3,5" gives 3.5. Null or blank input returns
	 * defaultValue without trying to parse.
	 */
	public static Double toDouble(final String str, final Double defaultValue) {
		if(str==null) return defaultValue;
		if(str.trim().equals("")) return defaultValue;
		
		String temp=null;
		if(str!=null) {
			temp=str.replace(",", ".");
		}
		Double ret;
		try {
			ret = Double.valueOf(temp);
		} catch(NumberFormatException e) {
			e.printStackTrace();
			ret = defaultValue;
		}
		
		return ret;
	}
	
	public static Double toDouble(final String str, final Integer intDefaultValue) {
		return toDouble(str, Double.valueOf(intDefaultValue));
	}

	public static float toFloat(int a) {
		return Float.parseFloat(String.valueOf(a));
	}

	public static Bitmap toGrayscale(Bitmap img) {
		return toGrayscale(img, 255);
	}
	
	/**
	 * Saturation 0 maps each pixel to its luminance, and alpha sets how opaque the gray copy is
	 * drawn. The source is not recycled.
	 */
	public static Bitmap toGrayscale(Bitmap img, int alpha) {
		if (img==null) return null;
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(colorMatrix);
		Paint pt = new Paint();
		pt.setAlpha(alpha);
		pt.setColorFilter(cmcf);

		Bitmap ret = F.createTransparentImage(img.getWidth(), img.getHeight());
		Rect r = new Rect(0, 0, img.getWidth(), img.getHeight());
		Canvas can = new Canvas(ret);
		can.drawBitmap(img, r, r, pt);
		return ret;
	}
	
	public static Integer toInt(final String str, final Integer intDefaultValue) {
		String tempStr = str;
		// Everything from the first "." past index 0 is dropped, so "12.9" gives 12: truncation,
		// not rounding.
		if(str!=null && str.indexOf(".")>0) {
			tempStr=str.substring(0, str.indexOf("."));
		}
		Integer ret=intDefaultValue;
		try {
			// A "0x" prefix parses the rest as hex, so "0x1F" gives 31. Null or unparsable input
			// keeps intDefaultValue.
			if(tempStr!=null && tempStr.trim().startsWith("0x")) ret=Integer.parseInt(tempStr.substring(2), 16);
			else ret = Integer.parseInt(tempStr);
		} catch(NumberFormatException e) {}
		return ret;
	}
	
	public static Long toLong(final String str, final Integer intDefaultValue) {
		return toLong(str, Long.valueOf(intDefaultValue));
	}

	/**
	 * Same truncation at "." as toInt, with no hex support. A null or unparsable value returns
	 * defaultValue.
	 */
	public static Long toLong(final String str, final Long defaultValue) {
		String tempStr = str;
		if(str!=null && str.indexOf(".")>0) {
			tempStr=str.substring(0, str.indexOf("."));
		}
		Long ret=defaultValue;
		try {
			ret = Long.valueOf(tempStr);
		} catch(NumberFormatException e) {}

		return ret;
	}

	public static String toMD5(final String s) {
		try {
	        final char[] hexChars = { 
	                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',  
	                'c', 'd', 'e', 'f' 
	           }; 
	        
	        // Hashes the string's bytes in the default charset.
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(s.getBytes());
	
	        byte[] bytes = md.digest();
	        char[] chars = new char[2 * bytes.length];
	        int i = 0;
	        // Yields 32 lowercase hex digits, high nibble first. The & 0xf mask keeps negative
	        // bytes in 0..15 after the shift.
	        for (int n = 0; n < bytes.length; n++) {			// digest bytes as hexadecimal characters
	             chars[i++] = hexChars[(bytes[n]  >>> 4) & 0xf]; 
	             chars[i++] = hexChars[ bytes[n]         & 0xf]; 
	        } 
	        return new String(chars); 
		} catch (NoSuchAlgorithmException e) {
			debug(e);
			// Returned only when MD5 is unavailable.
			return "";
		}
	}
	
	public static String toSHA1(final String text) {
		String sha1 = null;
		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			// Hashes the UTF-8 bytes and yields 40 uppercase hex digits via %02X. null is returned
			// if SHA-1 or UTF-8 is unavailable.
			crypt.update(text.getBytes("UTF-8"), 0, text.getBytes("UTF-8").length);

			StringBuilder result = new StringBuilder();
			for (byte b : crypt.digest()) result.append(String.format("%02X", b));
			sha1 = result.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sha1;
	}

	public static String toString(ArrayList<String> a, String glue) {
		return toString(toArray(a), glue);
	}

	public static String toString(final String ...a)  {
		// Presizes the builder to the total length, then concatenates with no separator. Every
		// element must be non-null for the length sum to work.
		int totalLength=0;
		for(int i=0; i<a.length; i++) {
			totalLength+=a[i].length();
		}
		StringBuilder sb = new StringBuilder(totalLength);
		for(int i=0; i<a.length; i++) sb.append(a[i]);
		return sb.toString();
	}


	public static String toString(final String [] a, final String glue) {
		if(a!=null) {
			StringBuilder sb=new StringBuilder();
			for(int i=0; i<a.length; i++) {
				// No glue is added while the builder is empty, so leading nulls and empty strings
				// add nothing: [null, "a", "b"] with "," gives "a,b". After that, glue goes before
				// every later element.
				sb.append(sb.length()==0 ?
					(a[i]==null ? "" : a[i])
					: glue+a[i]);
			}
			return sb.toString();
		}
		return "";
	}

	public static void writeToFile(final String outputFilename, String content) throws IOException {
		// Creates the missing parent directories, then overwrites the file. The stream is closed
		// even if write fails. String content is encoded in the default charset.
		F.makeDirs(outputFilename);
		FileOutputStream fOut = new FileOutputStream(outputFilename);
		try {
			fOut.write(content.getBytes());
			fOut.flush();
		} finally {
			fOut.close();
		}
	}

	public static void writeToFile(final String outputFilename, byte[] content) throws IOException {
		// Byte-array form of the same write, with the same directory creation and close.
		F.makeDirs(outputFilename);
        FileOutputStream fOut = new FileOutputStream(outputFilename);
        try {
            fOut.write(content);
            fOut.flush();
        } finally {
            fOut.close();
        }
	}
}

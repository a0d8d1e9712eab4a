/*
 * Mostly static helpers for an Android client that works against a session-based server. They read
 * device and package data, and fetch text, PDFs and images over HTTP with the session's cookies.
 * They also decode and cache bitmaps, parse named and hex colors, percent-encode text, convert
 * between little-endian bytes and hex, and format dates and times. Several HTTP helpers read
 * Session.isPostLogin; when it is set they use PreloginHelper cookies or rewrite URLs to carry the
 * security token and port. Images are looked up in the in-memory table _cache, then the shared
 * Cache, then bundled assets under images/, and finally fetched from the server. The rest drive
 * app-wide state held in App and Session: progress dialogs, inactivity timeout, logout, exit and a
 * restart that clears session URLs, cookies and credentials before recreating ActivityBase.
 */
package com.renletix.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.support.v4.widget.NestedScrollView;

import com.renletix.app.App;
import com.renletix.app.InitObject;
import com.renletix.app.PreloginHelper;
import com.renletix.common.cache.Cache;
import com.renletix.common.checkversion.CheckVersion;
import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;
import com.renletix.common.state.ControlState;
import com.renletix.common.state.Session;
import com.renletix.common.state.SessionEvent;
import com.renletix.common.ui.BindingManager;
import com.renletix.common.ui.FormBinder;
import com.renletix.common.ui.custom.webview.view.WebViewActivity;
import com.renletix.doctorportal.ActivityBase;
import com.renletix.doctorportal.ActivityView;
import com.renletix.doctorportal.BuildConfig;
import com.renletix.doctorportal.RenleTixService;
import com.renletix.doctorportal.R;
import com.renletix.tools.HttpConnector;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Util 
{	
	/**
	 * Default retry count that the four-argument downloadFromURL passes to
	 * HttpConnector.setMaxRetry.
	 */
	public static final int				NumberOfRetry		=  1;
	
	/**
	 * Starts as a fixed folder under external storage, but createTmpCacheDirectory replaces it
	 * with the activity's app-specific external files directory each time it runs, so the files
	 * that addPdfToTmpCache writes go to that directory.
	 */
	public static File					_tmpCacheDir		= new File(String.format("%s%s%s%s%s%s%s", android.os.Environment.getExternalStorageDirectory().getAbsolutePath(), File.separator, ".renletix",
																		File.separator, "docportal", File.separator, "tmp_cache"));
	public static final byte			ALERT_SOUND_INFO    = 0;
    public static final byte 			ALERT_SOUND_WARNING = 1;
	
	/**
	 * Assigned only while KNOWN_COLORS is first filled, then used to build the "White" entry.
	 */
	private static String				whiteHex;
	/**
	 * Process-wide map from image address to decoded Bitmap, filled by downloadImage. Nothing in
	 * this class removes entries; a recycled bitmap found here is skipped rather than returned.
	 */
	private final static Hashtable 		_cache 				= new Hashtable();
	/**
	 * Built lazily on the first getColorFromKnown call and kept for the life of the process.
	 */
	private static Hashtable			KNOWN_COLORS		= null;
	/**
	 * Cached result of getStatusBarHeight; -1 means not yet computed, and any value of 0 or less
	 * is recomputed on the next call.
	 */
	private static int 					statusBarHeight 	= -1;
	
	public static String getAndroidRelease(){
		return Build.VERSION.RELEASE;
	}
	public static String getAndroidModel(){
		return Build.MODEL;
	}
	public static String getAndroidSerial(){
		return Build.SERIAL;
	}
	public static String getAndroidBrand(){
		return Build.BRAND;
	}
	public static String getAndroidDevice(){
		return Build.DEVICE;
	}
	/**
	 * Returned as a String so it can sit beside the other string values that addAndroidDeviceData
	 * puts in the table.
	 */
	public static String getAndroidVersionSdkInt(){
		return String.valueOf(Build.VERSION.SDK_INT);
	}
    /**
     * Reads versionCode from this app's own PackageInfo; if the package cannot be found, it logs
     * the error and returns 1.
     */
    public static int getVersionCode(Context context)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        return 1;
    }

    /**
     * Any exception, including one thrown while building Version from the versionName string, is
     * logged and yields Version(1, 0).
     */
    public static Version getVersion(Context context)
    {
        try
        {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(
                    context.getPackageName(), 0);

            return new Version(packageInfo.versionName);
       }
        catch (Exception e)
        {
            e.printStackTrace();
            return new Version(1, 0);
        }
    }

    /**
     * The first positive result is cached in statusBarHeight and returned on later calls without
     * touching resources again.
     */
    public static int getStatusBarHeight(Context context)
    {
    	if (statusBarHeight > 0) {
			return statusBarHeight;
		}
    	try
    	{
    		// Looks up the framework's "status_bar_height" dimension by name; an id of 0 means the
    		// platform does not define it, and the fallback is used.
    		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        	if (resourceId > 0) {
				// The id comes from the given context, but the pixel size is read through
				// ActivityBase.getInstance(), so that instance must exist by the time this runs.
				statusBarHeight = ActivityBase.getInstance().getResources().getDimensionPixelSize(resourceId);
				return statusBarHeight;
			}
        	else
        	{
        		statusBarHeight = getStatusBarHeightFallback(context);
        		return statusBarHeight;
        	}
		}
    	catch (Exception e) {
			e.printStackTrace();
			statusBarHeight = getStatusBarHeightFallback(context);
			return statusBarHeight;
		}
    }
    
    /**
     * Estimates the bar height from the intrinsic height of a system status icon. It returns the
     * first value that is not -1; a missing drawable is logged and retried, up to seven tries in
     * all, after which -1 is returned.
     */
    public static int getStatusBarHeightFallback(Context context)
    {
    	int icon = android.R.drawable.stat_sys_phone_call;
    	int statusBarHeight = -1;
    	for (int i = 0; i < 7; i++) {
    		try {
    			statusBarHeight = context.getResources().getDrawable(icon).getIntrinsicHeight();
    	    	if (statusBarHeight != -1) {
    	    		return statusBarHeight;
    			}
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return statusBarHeight;
    }
    
    /**
     * Adds SDK_INT, DEVICE, BRAND, MODEL and RELEASE, all as strings, to the caller's table and
     * returns that same table. The logging runs first, so a null table logs the build data, fails
     * on the first put, and null comes back.
     */
    @SuppressWarnings("unchecked")
	public static Hashtable addAndroidDeviceData(Hashtable params){
		try {
			Logger.log("Build.MODEL:" + Build.MODEL);
			Logger.log("Build.BRAND:" + Build.BRAND);
			Logger.log("Build.DEVICE:" + Build.DEVICE);
			Logger.log("Build.PRODUCT:" + Build.PRODUCT);
			Logger.log("Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
			Logger.log("Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
			Logger.log("Build.VERSION.VERSION_CODES:BASE = 1;        BASE_1_1 = 2;        CUPCAKE = 3;        DONUT = 4;        ECLAIR = 5;        ECLAIR_0_1 = 6;        ECLAIR_MR1 = 7;        FROYO = 8;        GINGERBREAD = 9;        GINGERBREAD_MR1 = 10;        HONEYCOMB = 11;        HONEYCOMB_MR1 = 12;        HONEYCOMB_MR2 = 13;        ICE_CREAM_SANDWICH = 14;        ICE_CREAM_SANDWICH_MR1 = 15;        JELLY_BEAN = 16;");
			params.put("SDK_INT", getAndroidVersionSdkInt());
			params.put("DEVICE", getAndroidDevice());
			params.put("BRAND", getAndroidBrand());
			params.put("MODEL", getAndroidModel());
			params.put("RELEASE", getAndroidRelease());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
    
	/**
	 * Always issues a GET with the session cookie and Session._connTimeout; isGET only controls
	 * whether the process id is added to the query. Exceptions are not caught here and reach the
	 * caller.
	 */
	public static String downloadText(String url, boolean isGET, Context activityContext)
	{		
			return HttpConnector.newRequest(url, activityContext)
					.setAttachProcessIdToQuery(isGET)
					.setTimeout( Session._connTimeout )
					.setCookies( Session.getInstance().getSessionCookie() )		
					.get()
					.getResponseString();
	}

	
	
	/**
	 * Maps a color name to "#RRGGBB". Lookup is case-sensitive, so "Red" becomes "#FF0000" while
	 * "red" comes back unchanged.
	 */
	public static String getColorFromKnown(String color)
	{
		if (KNOWN_COLORS == null)
		{
			KNOWN_COLORS = new Hashtable();
			
			KNOWN_COLORS.put("buttonface", "#C0C0C0");
			KNOWN_COLORS.put("AliceBlue", "#F0F8FF");
			KNOWN_COLORS.put("AntiqueWhite", "#FAEBD7");
			KNOWN_COLORS.put("Aqua", "#00FFFF");
			KNOWN_COLORS.put("Aquamarine", "#7FFFD4");
			KNOWN_COLORS.put("Azure", "#F0FFFF");
			KNOWN_COLORS.put("Beige", "#F5F5DC");
			KNOWN_COLORS.put("Bisque", "#FFE4C4");
			KNOWN_COLORS.put("Black", "#000000");
			KNOWN_COLORS.put("BlanchedAlmond", "#FFEBCD");
			KNOWN_COLORS.put("Blue", "#0000FF");
			KNOWN_COLORS.put("BlueViolet", "#8A2BE2");
			KNOWN_COLORS.put("Brown", "#A52A2A");
			KNOWN_COLORS.put("BurlyWood", "#DEB887");
			KNOWN_COLORS.put("CadetBlue", "#5F9EA0");
			KNOWN_COLORS.put("Chartreuse", "#7FFF00");
			KNOWN_COLORS.put("Chocolate", "#D2691E");
			KNOWN_COLORS.put("Coral", "#FF7F50");
			KNOWN_COLORS.put("CornflowerBlue", "#6495ED");
			KNOWN_COLORS.put("Cornsilk", "#FFF8DC");
			KNOWN_COLORS.put("Crimson", "#DC143C");
			KNOWN_COLORS.put("Cyan", "#00FFFF");
			KNOWN_COLORS.put("DarkBlue", "#00008B");
			KNOWN_COLORS.put("DarkCyan", "#008B8B");
			KNOWN_COLORS.put("DarkGoldenrod", "#B8860B");
			KNOWN_COLORS.put("DarkGray", "#A9A9A9");
			KNOWN_COLORS.put("DarkGreen", "#006400");
			KNOWN_COLORS.put("DarkKhaki", "#BDB76B");
			KNOWN_COLORS.put("DarkMagenta", "#8B008B");
			KNOWN_COLORS.put("DarkOliveGreen", "#556B2F");
			KNOWN_COLORS.put("DarkOrange", "#FF8C00");
			KNOWN_COLORS.put("DarkOrchid", "#9932CC");
			KNOWN_COLORS.put("DarkRed", "#8B0000");
			KNOWN_COLORS.put("DarkSalmon", "#E9967A");
			KNOWN_COLORS.put("DarkSeaGreen", "#8FBC8F");
			KNOWN_COLORS.put("DarkSlateBlue", "#483D8B");
			KNOWN_COLORS.put("DarkSlateGray", "#2F4F4F");
			KNOWN_COLORS.put("DarkTurquoise", "#00CED1");
			KNOWN_COLORS.put("DarkViolet", "#9400D3");
			KNOWN_COLORS.put("DeepPink", "#FF1493");
			KNOWN_COLORS.put("DeepSkyBlue", "#00BFFF");
			KNOWN_COLORS.put("DimGray", "#696969");
			KNOWN_COLORS.put("DodgerBlue", "#1E90FF");
			KNOWN_COLORS.put("Firebrick", "#B22222");
			KNOWN_COLORS.put("FloralWhite", "#FFFAF0");
			KNOWN_COLORS.put("ForestGreen", "#228B22");
			KNOWN_COLORS.put("Fuchsia", "#FF00FF");
			KNOWN_COLORS.put("Gainsboro", "#DCDCDC");
			KNOWN_COLORS.put("GhostWhite", "#F8F8FF");
			KNOWN_COLORS.put("Gold", "#FFD700");
			KNOWN_COLORS.put("Goldenrod", "#DAA520");
			KNOWN_COLORS.put("Gray", "#808080");
			KNOWN_COLORS.put("Green", "#008000");
			KNOWN_COLORS.put("GreenYellow", "#ADFF2F");
			KNOWN_COLORS.put("Honeydew", "#F0FFF0");
			KNOWN_COLORS.put("HotPink", "#FF69B4");
			KNOWN_COLORS.put("IndianRed", "#CD5C5C");
			KNOWN_COLORS.put("Indigo", "#4B0082");
			KNOWN_COLORS.put("Ivory", "#FFFFF0");
			KNOWN_COLORS.put("Khaki", "#F0E68C");
			KNOWN_COLORS.put("Lavender", "#E6E6FA");
			KNOWN_COLORS.put("LavenderBlush", "#FFF0F5");
			KNOWN_COLORS.put("LawnGreen", "#7CFC00");
			KNOWN_COLORS.put("LemonChiffon", "#FFFACD");
			KNOWN_COLORS.put("LightBlue", "#ADD8E6");
			KNOWN_COLORS.put("LightCoral", "#F08080");
			KNOWN_COLORS.put("LightCyan", "#E0FFFF");
			KNOWN_COLORS.put("LightGoldenrodYellow", "#FAFAD2");
			KNOWN_COLORS.put("LightGray", "#D3D3D3");
			KNOWN_COLORS.put("LightGrey", "#D3D3D3");
			KNOWN_COLORS.put("LightGreen", "#90EE90");
			KNOWN_COLORS.put("LightPink", "#FFB6C1");
			KNOWN_COLORS.put("LightSalmon", "#FFA07A");
			KNOWN_COLORS.put("LightSeaGreen", "#20B2AA");
			KNOWN_COLORS.put("LightSkyBlue", "#87CEFA");
			KNOWN_COLORS.put("LightSlateGray", "#778899");
			KNOWN_COLORS.put("LightSteelBlue", "#B0C4DE");
			KNOWN_COLORS.put("LightYellow", "#FFFFE0");
			KNOWN_COLORS.put("Lime", "#00FF00");
			KNOWN_COLORS.put("LimeGreen", "#32CD32");
			KNOWN_COLORS.put("Linen", "#FAF0E6");
			KNOWN_COLORS.put("Magenta", "#FF00FF");
			KNOWN_COLORS.put("Maroon", "#800000");
			KNOWN_COLORS.put("MediumAquamarine", "#66CDAA");
			KNOWN_COLORS.put("MediumBlue", "#0000CD");
			KNOWN_COLORS.put("MediumOrchid", "#BA55D3");
			KNOWN_COLORS.put("MediumPurple", "#9370DB");
			KNOWN_COLORS.put("MediumSeaGreen", "#3CB371");
			KNOWN_COLORS.put("MediumSlateBlue", "#7B68EE");
			KNOWN_COLORS.put("MediumSpringGreen", "#00FA9A");
			KNOWN_COLORS.put("MediumTurquoise", "#48D1CC");
			KNOWN_COLORS.put("MediumVioletRed", "#C71585");
			KNOWN_COLORS.put("MidnightBlue", "#191970");
			KNOWN_COLORS.put("MintCream", "#F5FFFA");
			KNOWN_COLORS.put("MistyRose", "#FFE4E1");
			KNOWN_COLORS.put("Moccasin", "#FFE4B5");
			KNOWN_COLORS.put("NavajoWhite", "#FFDEAD");
			KNOWN_COLORS.put("Navy", "#000080");
			KNOWN_COLORS.put("OldLace", "#FDF5E6");
			KNOWN_COLORS.put("Olive", "#808000");
			KNOWN_COLORS.put("OliveDrab", "#6B8E23");
			KNOWN_COLORS.put("Orange", "#FFA500");
			KNOWN_COLORS.put("OrangeRed", "#FF4500");
			KNOWN_COLORS.put("Orchid", "#DA70D6");
			KNOWN_COLORS.put("PaleGoldenrod", "#EEE8AA");
			KNOWN_COLORS.put("PaleGreen", "#98FB98");
			KNOWN_COLORS.put("PaleTurquoise", "#AFEEEE");
			KNOWN_COLORS.put("PaleVioletRed", "#DB7093");
			KNOWN_COLORS.put("PapayaWhip", "#FFEFD5");
			KNOWN_COLORS.put("PeachPuff", "#FFDAB9");
			KNOWN_COLORS.put("Peru", "#CD853F");
			KNOWN_COLORS.put("Pink", "#FFC0CB");
			KNOWN_COLORS.put("Plum", "#DDA0DD");
			KNOWN_COLORS.put("PowderBlue", "#B0E0E6");
			KNOWN_COLORS.put("Purple", "#800080");
			KNOWN_COLORS.put("Red", "#FF0000");
			KNOWN_COLORS.put("RosyBrown", "#BC8F8F");
			KNOWN_COLORS.put("RoyalBlue", "#4169E1");
			KNOWN_COLORS.put("SaddleBrown", "#8B4513");
			KNOWN_COLORS.put("Salmon", "#FA8072");
			KNOWN_COLORS.put("SandyBrown", "#F4A460");
			KNOWN_COLORS.put("SeaGreen", "#2E8B57");
			KNOWN_COLORS.put("SeaShell", "#FFF5EE");
			KNOWN_COLORS.put("Sienna", "#A0522D");
			KNOWN_COLORS.put("Silver", "#C0C0C0");
			KNOWN_COLORS.put("SkyBlue", "#87CEEB");
			KNOWN_COLORS.put("SlateBlue", "#6A5ACD");
			KNOWN_COLORS.put("SlateGray", "#708090");
			KNOWN_COLORS.put("Snow", "#FFFAFA");
			KNOWN_COLORS.put("SpringGreen", "#00FF7F");
			KNOWN_COLORS.put("SteelBlue", "#4682B4");
			KNOWN_COLORS.put("Tan", "#D2B48C");
			KNOWN_COLORS.put("Teal", "#008080");
			KNOWN_COLORS.put("Thistle", "#D8BFD8");
			KNOWN_COLORS.put("Tomato", "#FF6347");
			KNOWN_COLORS.put("Turquoise", "#40E0D0");
			KNOWN_COLORS.put("Violet", "#EE82EE");
			KNOWN_COLORS.put("Wheat", "#F5DEB3");
			whiteHex = "FFFFFF";
			KNOWN_COLORS.put("White", "#" + whiteHex);
			KNOWN_COLORS.put("WhiteSmoke", "#F5F5F5");
			KNOWN_COLORS.put("Yellow", "#FFFF00");
			KNOWN_COLORS.put("YellowGreen", "#9ACD32");
			// "Transparent" maps to "-1", which does not start with '#', so getColorFromHtmlStyle
			// treats it as invalid and returns its default color.
			KNOWN_COLORS.put("Transparent", "-1");
		}

		// Input that is not a known name is returned as is, which lets hex strings such as
		// "#12AB34" pass straight through.
		return KNOWN_COLORS.containsKey(color) ? (String) KNOWN_COLORS.get(color) : color;
	}
	
	/**
	 * String.replace replaces every literal match. A null input or pattern throws inside the try,
	 * is logged, and the input itself (possibly null) is returned.
	 */
	public static String replaceSubstring(String input, String replace, String replaceWith)
	{
		try
		{
			return input.replace(replace, replaceWith);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return input;
	}

	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only mount sets just the "available" flag, so it
	 * also yields false.
	 */
	public static boolean checkExternalStorage()
	{
		String state;
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		     state = android.os.Environment.getExternalStorageState();
		
		     if (android.os.Environment.MEDIA_MOUNTED.equals(state))
		     {
		        // We can read and write the media
		    	 mExternalStorageAvailable = true;
		    	 mExternalStorageWriteable = true;
		     }
		     else if (android.os.Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		     {
		        // We can only read the media
		    	 mExternalStorageAvailable = true;
		    	 mExternalStorageWriteable = false;
		     }
		     
		     return (mExternalStorageAvailable && mExternalStorageWriteable);
	}
	
	/**
	 * Must run before any write to _tmpCacheDir, because it resets the field to the activity's
	 * external files directory; the directory is created only when storage is mounted writable.
	 */
	public static void createTmpCacheDirectory()
	{
		_tmpCacheDir = ActivityBase.getInstance().getExternalFilesDir(null);
		if (checkExternalStorage())
		{
			try
			{
				if(!_tmpCacheDir.exists())
				{
					_tmpCacheDir.mkdirs();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the bytes to a file in the temp cache and returns its absolute path, or "NaN" when
	 * data is null or the write fails. The file name is the absolute value of uri.hashCode(), so
	 * the same uri overwrites the same file; a hash of -12345 with hashName true and ".pdf" gives
	 * "12345.pdf".
	 */
	public static String addPdfToTmpCache(byte[] data, String uri, boolean hashName, String extension)
	{
		createTmpCacheDirectory();

		if(data != null)
		{
			// Math.abs leaves Integer.MIN_VALUE negative, so that one hash produces a name
			// beginning with '-'.
			int hashCode = Math.abs(uri.hashCode());
            
			StringBuilder hashNameSb = null;
            try
            {
                hashNameSb = new StringBuilder(_tmpCacheDir.toString());
                hashNameSb.append(File.separator);
                hashNameSb.append(hashCode);
                // The extension is added only when hashName is true; otherwise the file name is
                // the bare number.
                if (hashName) hashNameSb.append(extension);
                Logger.log("Dana: HashName--->" + hashNameSb.toString());
                FileOutputStream fOutStr = new FileOutputStream(hashNameSb.toString(), false);
                fOutStr.write(data);
                fOutStr.flush();
                fOutStr.close();
                return hashNameSb.toString();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
		}   
		return "NaN";
	}
	
	public static String addPdfToTmpCache(byte[] data, String uri, boolean hashName)
	{
		return addPdfToTmpCache(data, uri, hashName, ".pdf");
	}
    
    /**
     * Percent-encodes every character except letters, digits and $-_.+!*'(),
     * Returns null if encoding fails.
     */
    public static String urlEncoder(String text)
    {
		// Null passes through as null. An empty string returns an empty string.
		if(text==null) return text;
		StringBuilder _sb = new StringBuilder(text.length()*3);
		try 
		{
			for (int i = 0; i < text.length(); ++i)
			{
			    char ch = text.charAt(i); //get the char.
				// Only these characters are copied unchanged; a space becomes "%20", never '+', so
				// "a b" encodes as "a%20b".
				if (('0'<= ch && ch<='9') || ('A'<= ch && ch<='Z') ||// leave it as it is
					('a'<= ch && ch<='z') || '$'==ch || '-'==ch   ||// leave it as it is
					'_'==ch || '.'==ch    || '+'==ch || '!'==ch   ||// leave it as it is
					'*'==ch || '\''==ch   ||'('==ch  || ')'==ch   ||// leave it as it is
					','==ch )
					_sb.append(ch);
				else // each other char.
				{
					
					_sb.append('%'); //append the %.

					// Characters up to 0xF get a leading '0', so '\n' becomes "%0A". Characters
					// above 0xFF are written as their UTF-8 bytes, each as "%XX".
					if (ch <= 0xF) {
						_sb.append((char) 0x30 + "" + Integer.toHexString(ch).toUpperCase()); //pad with a leading '0'
					}
					else if (ch > 0xFF)
					{
						// codePointAt joins a surrogate pair into one code point, and i is then
						// advanced past the low surrogate so it is not encoded twice. For example
						// '€' (U+20AC) becomes "%E2%82%AC".
						int cp = text.codePointAt(i);
						byte[] utf8 = new String(Character.toChars(cp)).getBytes("UTF-8");
						i += Character.charCount(cp) - 1;
						for (int k = 0; k < utf8.length; k++)
						{
							if (k > 0) _sb.append('%');
							_sb.append(byte2HexString(utf8[k]));
						}
					}
					else
					{
						// Characters from 0x10 to 0xFF are written as their single code value, not
						// as UTF-8, so 'é' (0xE9) becomes "%E9".
						_sb.append(Integer.toHexString(ch).toUpperCase());
					}
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		return _sb.toString(); 
    }
	
	/**
	 * Uses NumberOfRetry as the retry count. A null isGETMethod fails when unboxed inside the
	 * callee's try, so the result is null.
	 */
	public static String downloadFromURL(String address, boolean isGET, Context activityContext, Boolean isGETMethod)
	{
		return downloadFromURL(address, isGET, activityContext, NumberOfRetry,isGETMethod);
	}
	
	public static String downloadFromURL(String address, boolean isGET, Context activityContext, int numberOfRetry, Boolean isGETMethod)
	{
		Logger.log("downloadFromURL ---> Address: " + address);
		try 
		{
			// After login the cookies come from PreloginHelper, before login from the current
			// Session.
			String cookies = Session.isPostLogin ? PreloginHelper.COOKIES.toString() : Session.getInstance().getSessionCookie();
			try 
			{
				HttpConnector.Response res = null;
				// For a GET the whole address, query included, is requested with an octet-stream
				// content type.
				if(isGETMethod)
				{
					res = HttpConnector.newRequest(address, activityContext)
							.setAttachProcessIdToQuery(isGET)
								.setUserAgent( Environment.getValue("user-agent", RenleTixService.getDefaultUserAgent()) )
								.setContentType("application/octet-stream")
								.setCookies(cookies)
							.setMaxRetry(numberOfRetry)
							.get();
				}
				else
				{
					String firstPart  = address;
			    	String secondPart = "";
			    	if (address.indexOf("?") >= 0) 
			    	{
			    		firstPart  = address.substring(0,address.indexOf("?"));
			    		secondPart = address.substring(address.indexOf("?") + 1);
			    		
			    		@SuppressWarnings("unused")
						String str1 = secondPart.substring(secondPart.indexOf("?") + 1, secondPart.indexOf("="));
			    		
			    		@SuppressWarnings("unused")
						String str2 = secondPart.substring(secondPart.indexOf("=") + 1);
		    		}
			    	
					byte[] tempPosBytes = secondPart.getBytes("UTF-8");

					res = HttpConnector.newRequest(firstPart, activityContext)
							.setAttachProcessIdToQuery(isGET)
								.setUserAgent( Environment.getValue("user-agent", Environment.getValue("user-agent", RenleTixService.getDefaultUserAgent())) )
								.setContentType("application/x-www-form-urlencoded; charset=utf-8")
								.setCookies(cookies)
							.setMaxRetry(numberOfRetry)
							.post(tempPosBytes);
				}

				// Returns the body text or null; every exception below is logged and ends in null.
				return res == null ? null : res.getResponseString();
			}
			catch (IOException e) 
			{	
				e.printStackTrace();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Fetches a URL with a plain HttpURLConnection GET, sending the session cookie with 60-second
	 * connect and read timeouts, and returns the body decoded as UTF-8. Any failure returns null.
	 */
	public static String downloadPDF(String url) 
	{
		HttpURLConnection urlConn = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		try
		{
			System.out.println("downloadPDF->"+url);
	        URL u = new URL(url);
	        baos = null;
			urlConn = (HttpURLConnection) u.openConnection();
			
			urlConn.setConnectTimeout(60000);
			urlConn.setReadTimeout(60000); // 60 sec timeout

			urlConn.setRequestMethod("GET");
            urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (iPhone; U; CPU iPhone OS 3_0 like Mac OS X; en-us) AppleWebKit/528.18 (KHTML, like Gecko) Version/4.0 Mobile/7A341 Safari/528.16");
			urlConn.setRequestProperty("Content-Type", "application/octet-stream");
			urlConn.setRequestProperty("Cookie", Session.getInstance().getSessionCookie());
			
			// Reading the response code sends the request. The code is only printed; for an error
			// status HttpURLConnection.getInputStream throws, which ends in the catch and a null
			// result.
			System.out.println("getResponseCode()->"+urlConn.getResponseCode());
			
			is   = urlConn.getInputStream();
			baos = new ByteArrayOutputStream();
			byte[] bytesBuffer = new byte[256];
			int readstatus = 0;
			
			try 
			{
				// Reads in 256-byte chunks until end of stream. A read error mid-stream is
				// passed on, so null is returned.
				while(true)
				{
					readstatus = is.read(bytesBuffer,0,256);
					if (readstatus == -1) break;
					baos.write(bytesBuffer,0,readstatus);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw e;
			}

			String responseString = new String(baos.toByteArray(), "UTF-8");

			return responseString;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			try 
			{
				if(baos!= null) baos.close();	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				if(is!= null) is.close();	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
			try 
			{
				if(urlConn != null) urlConn.disconnect();	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the whole stream as UTF-8 text in 1024-character chunks. It closes the stream even
	 * when a read fails, in which case the IOException reaches the caller. A null stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
    	
    	if (is != null)
    	{
	        Writer writer = new StringWriter();
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"), 1024);
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	        String responseString = writer.toString();
	        return responseString;
    	}
    	else
    	{
    		return "";
    	}
    }
    
	/**
	 * Uses Session._connTimeout as the timeout.
	 */
	public static HttpConnector.Response postUrl(String strUrl, StringBuilder sbRequest, Context activityContext)
	{
		return postUrl(strUrl, Session._connTimeout, sbRequest, activityContext);
	}
	
	/**
	 * Posts the builder's text as a UTF-8 form body with no cookies. On any exception it returns
	 * HttpConnector.Response.dummyResponse() instead of null.
	 */
	public static HttpConnector.Response postUrl(String strUrl, int connTimeout, StringBuilder sbRequest, Context activityContext)
	{
		HttpConnector.Response res;
		try
		{
			byte[] temp = sbRequest.toString().getBytes("UTF-8");
			
			res = HttpConnector.newRequest(strUrl, activityContext)
                    .setTimeout(connTimeout)
                    .setContentType("application/x-www-form-urlencoded; charset=UTF-8")
                    .post(temp);

			return res;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return HttpConnector.Response.dummyResponse();
	}
	
	/**
	 * Two-pass decode: the first pass reads only the dimensions, and the second decodes with a
	 * power-of-two sample size so the longest side lands near maxDimension (1500 for thumbnails,
	 * otherwise 9999). Returns null if decoding fails.
	 */
	private static Bitmap decodeByteArray(byte[] bits, boolean isThumbnail)
	{
		int maxDimension = 9999;
		
		if( isThumbnail ) maxDimension = 1500;
		
		Bitmap bitmap = null;
		try
		{
			// First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight
		    // are filled. A null array throws here and the method returns null.
		    BitmapFactory.decodeByteArray(bits, 0, bits.length, options);

		    // Calculate inSampleSize
		    int scale = 1;
		    if (options.outHeight > maxDimension || options.outWidth > maxDimension)
		    {
		        // This is 2 to the power of round(log2(longest / maxDimension)). For a 4000x3000
		        // thumbnail, 4000/1500 is about 2.67, log2 is about 1.42, which rounds to 1, so
		        // the scale is 2 and the result is 2000x1500. Because of the rounding, the longest
		        // side can stay above maxDimension.
		        scale = (int) Math.pow(2, (int) Math.round(Math.log(maxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
		    }

		    // Decode bitmap with inSampleSize set
		    options.inJustDecodeBounds = false;
		    options.inSampleSize = scale;
		    options.inTempStorage = new byte[16 * 1024];

		    bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length, options);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bitmap;	
	}

	
	/**
	 * Same two-pass approach with a fixed 800-pixel target on the longest side. A 1600x1200 image
	 * gives log2(2) = 1 and a scale of 2, so the result is 800x600. Exceptions are swallowed
	 * without logging and null is returned.
	 */
	private static Bitmap decodeByteArray(ByteArrayOutputStream imageBits)
	{
        int reqHeight=800;
        int reqWidth=800;
		Bitmap bitmap = null;
		try
		{

			// First decode with inJustDecodeBounds=true to check dimensions
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
	        options.inPurgeable = true;
	        BitmapFactory.decodeByteArray(imageBits.toByteArray(),
	        		0, imageBits.size(), options);
	        // Calculate inSampleSize
		    int scale = 1;
	    
	        if (options.outHeight > reqHeight || options.outWidth > reqWidth)
	            scale = (int) Math.pow(2, (int) Math.round(Math.log(reqHeight / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        
		    // A fresh Options object is used for the second pass, so inJustDecodeBounds is back at
		    // its default of false.
		    final BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
	        scaledOptions.inSampleSize = scale;
	        scaledOptions.inTempStorage = new byte[16 * 1024];
	        scaledOptions.inPurgeable = true;

	        bitmap = BitmapFactory.decodeByteArray(imageBits.toByteArray(),
	        		0, imageBits.size(), scaledOptions);
		}
		catch (Exception e)
		{
		}
		
		return bitmap;	
	}
    /**
     * This method converts dp unit to equivalent pixels, depending on device density. 
     * 
     * @param context Context to get resources and device specific display metrics
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density, or -1 on failure
     */
    public static int convertDpToPx(Context context, int dp){
    	if(context == null){
    		return -1;
    	}
    	float scale;
    	try {
    		scale = context.getResources().getDisplayMetrics().density;
    	}catch (Exception e) {
    		e.printStackTrace();
    		return -1;
    	}
        // Adding 0.5 before truncating rounds half up for positive values: 3 dp at density 1.5
        // gives 4.5 + 0.5 = 5.0, so 5 pixels.
        return (int) (dp * scale + 0.5f);
 
    }
	/**
	 * Returns the body as UTF-8 text, or "" on failure. openHttpConnection returns null for any
	 * status other than 200, and reading from null throws inside the try, so such responses also
	 * give "".
	 */
	public static String getTextFromURL(String address) 
	{	
		InputStream in;
		try {
			in = openHttpConnection(address);
		} catch (Exception e1) 
		{
			e1.printStackTrace();
			return "";
		}
		
		
		StringBuilder sb = new StringBuilder();
		
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			byte[] bytesBuffer = new byte[1024];
			int readstatus = 0;

			while(true)
			{
				readstatus = in.read(bytesBuffer,0,1024);
				if (readstatus == -1) break;

					bas.write(bytesBuffer,0,readstatus);
			}

			sb.append(new String(bas.toByteArray(), "UTF-8"));

		} catch(Exception e)
		{
			e.printStackTrace();
			return "";
		}
		
		
		return sb.toString();
	}
	/**
	 * Opens a GET with redirects turned off and returns the response stream only for HTTP 200,
	 * otherwise null; exceptions also give null. After login the URL is rewritten to include the
	 * security token and port, and the PreloginHelper cookies are sent instead of the session
	 * cookie.
	 */
	public static InputStream openHttpConnection(String urlString) 
	{
		 StringBuilder sb = new StringBuilder();
        Logger.log("openHttpConnection1-> "+urlString);
        InputStream in = null;
        try {
        	if (Session.isPostLogin)
        	{
        		if (urlString.startsWith("http"))	
        		{ 
        			int indexOfUserData = urlString.indexOf("/UserData");	
        			if(indexOfUserData==-1)	indexOfUserData = urlString.indexOf("/Default");
        			sb.append(urlString.substring(0, indexOfUserData));			
        			sb.append(PreloginHelper.GetSecurityToken());	
        			sb.append(PreloginHelper.GetPort());		
        			sb.append(urlString.substring(indexOfUserData));	
        		} 
        		else 
        		{
        			// A relative path is appended to a prefix taken from Session.POST_CONTENT_URL:
        			// the part before "/UserData", then token and port, then the text from
        			// "/UserData" up to "Content.main.wgx".
        			int indexOfUserData = Session.POST_CONTENT_URL.toString().indexOf("/UserData");		
        			if(indexOfUserData==-1)	indexOfUserData = urlString.indexOf("/Route");		
        			int indexOfPath = Session.POST_CONTENT_URL.toString().indexOf("Content.main.wgx");
        			sb.append(Session.POST_CONTENT_URL.toString().substring(0, indexOfUserData));		
        			sb.append(PreloginHelper.GetSecurityToken());	
        			sb.append(PreloginHelper.GetPort());		
        			sb.append(Session.POST_CONTENT_URL.toString().substring(indexOfUserData, indexOfPath));		
        			sb.append(urlString);	
        		} 
        	} 
        	else 
        	{
        		sb.append(urlString);	
        	} 
        	
			Logger.log("openHttpConnection2-> "+sb.toString());
            
			URL url = new URL(sb.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
 
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setInstanceFollowRedirects(false);
            
            
            if (Session.isPostLogin)	urlConnection.setRequestProperty("Cookie", PreloginHelper.COOKIES.toString());	
            else urlConnection.setRequestProperty("Cookie", Session.getInstance().getSessionCookie());	

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if(urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK)	{	
            	in = urlConnection.getInputStream();
            } 
            

        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return in;
    }

private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
    Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
    Canvas canvas = new Canvas(bmOverlay);
    canvas.drawBitmap(bmp1, new Matrix(), null);
    canvas.drawBitmap(bmp2, new Matrix(), null);
    return bmOverlay;
}

	/**
	 * Defaults to thumbnail-sized decoding.
	 */
	public static Bitmap downloadImage(String address, int connTimeout, ControlState cs)
	{
		return downloadImage(address, connTimeout, true, cs);
	}
	
	/**
	 * Allows one retry after the first failed server request.
	 */
	public static Bitmap downloadImage(String address, int connTimeout, boolean isThumbnail, ControlState cs)
	{
		return downloadImage(address, connTimeout, 1, isThumbnail, cs);
	}
	/* Service to download Image from server */
	public static Bitmap downloadImage(String address, int connTimeout, int retryCount, boolean isThumbnail, ControlState cs)
	{
		// When the library's isNullOrEmpty check accepts the address, null is returned before any
		// cache lookup.
		if(com.renletix.lib.common.Util.isNullOrEmpty(address)) return null;
		// Lookup order is this class's _cache, then the shared Cache, then bundled assets, then
		// the server. Results from Cache and from assets are stored in _cache; the server result
		// is returned without being stored.
		Object cachedImage = _cache.get(address);
		
		if(cachedImage != null && cachedImage instanceof Bitmap)
		{
			Bitmap resultBitmap = ((Bitmap)cachedImage);
			if( !resultBitmap.isRecycled() ) return resultBitmap; 
		}
		
		Bitmap img = Cache.getInstance().getBitmap(address);
		if( img != null ) 
		{
			_cache.put(address, img);
			return img;
		}
		
		try 
		{
			String [] imageNumberParts = com.renletix.lib.common.Util.split(address, ".");
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			
			options.inScaled = true;
			options.outWidth = cs.getWidth();
			options.outHeight = cs.getHeight();
			
			// Addresses not ending in ".wgx" are read from assets only. If the split gives a, logo
			// and png, the asset is "images/logo.png"; with two parts or fewer the whole address
			// is appended to "images/". A missing asset throws, is logged, and the server path is
			// tried.
			if(!address.endsWith(".wgx"))
			{
				if(imageNumberParts.length > 2)
				{ 
					StringBuffer fileName = new StringBuffer("images/");
					fileName.append(imageNumberParts[imageNumberParts.length-2]);
					fileName.append(".");
					fileName.append(imageNumberParts[imageNumberParts.length-1]);
					if(Logger.isDebug) System.out.println("fileName1->"+fileName);
					Bitmap bitmap = BitmapFactory.decodeStream(ActivityBase.getInstance().getAssets().open(fileName.toString()), null, options);	

					// Hashtable rejects null values, so if decoding returns null this put throws,
					// the catch absorbs it, and the code goes on to the server.
					_cache.put(address, bitmap);
					return bitmap;
				} 
				else 
				{
					StringBuffer fileName = new StringBuffer("images/").append(address);
					Bitmap bitmap = BitmapFactory.decodeStream(ActivityBase.getInstance().getAssets().open(fileName.toString()), null, options);

					_cache.put(address, bitmap);
					return bitmap;
				} 
	        } 
			else
			{
				// For ".wgx" addresses with more than three parts, the ".wgx" part is dropped: x,
				// icon, png, wgx gives "images/icon.png". Shorter ".wgx" addresses skip the assets
				// and go straight to the server.
				if(imageNumberParts.length > 3)
				{ 	
					StringBuffer fileName = new StringBuffer("images/");
					fileName.append(imageNumberParts[imageNumberParts.length-3]);
					fileName.append(".");
					fileName.append(imageNumberParts[imageNumberParts.length-2]);
					if(Logger.isDebug) System.out.println("fileName->"+fileName);
					InputStream wgxImage = ActivityBase.getInstance().getResources().getAssets().open(fileName.toString());
					
					if( wgxImage != null ) img = BitmapFactory.decodeStream(wgxImage, null, options);
					_cache.put(address, img);			
					
					Logger.log("url address = " + address);

					return img;
				}	
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		StringBuffer urlForWgx = new StringBuffer();

		// After login on server 1, the security token is added only when the address does not
		// already contain it. An absolute address gets it inserted before "/Route"; a relative one
		// is placed after a prefix built from Session.POST_CONTENT_URL, which may also add the
		// port. Otherwise the Session resolves the address.
		if (Session.isPostLogin && Session.getInstance().getCurrentServer()==1)	
		{
       		if (address.startsWith("http"))
       		{ 
       			int indexOfRoute = address.indexOf("/Route");		
       			urlForWgx.append(address.substring(0, indexOfRoute));			
       			if(!address.contains(PreloginHelper.GetSecurityToken()))	urlForWgx.append(PreloginHelper.GetSecurityToken());	
       			urlForWgx.append(address.substring(indexOfRoute));	
       		} 
       		else 
       		{
       			int indexOfRoute = Session.POST_CONTENT_URL.toString().indexOf("/Route");		
       			int indexOfPath = Session.POST_CONTENT_URL.toString().indexOf("Content.main.wgx");
       			urlForWgx.append(Session.POST_CONTENT_URL.toString().substring(0, indexOfRoute));		
       			if(!address.contains(PreloginHelper.GetSecurityToken()))	urlForWgx.append(PreloginHelper.GetSecurityToken());
       			if(!address.contains(PreloginHelper.GetPort()))	urlForWgx.append(PreloginHelper.GetPort());
       			urlForWgx.append(Session.POST_CONTENT_URL.toString().substring(indexOfRoute, indexOfPath));		
       			urlForWgx.append(address);	
       		} 
        }
		else
		{
			urlForWgx.append(Session.getInstance().getResourceUri(address));
		}
        // add extension if it wasn't set
        if (urlForWgx.indexOf(".wgx") < 0) {
            urlForWgx.append(".wgx");
        }
        
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        InputStream in = null;
        HttpURLConnection conn = null;
        
        try {
	            URL obj = new URL(urlForWgx.toString());
            
	            conn = (HttpURLConnection) obj.openConnection();	    	     
	            conn.setConnectTimeout(connTimeout);	
	            conn.setReadTimeout(connTimeout);
	            
	            // After login on server 1 with no session cookie yet, the static Session.COOKIES
	            // string is sent instead.
	            if ( Session.isPostLogin && Session.getInstance().getCurrentServer()==1  && Session.getInstance().getSessionCookie()==null )
	            {
	            	 conn.setRequestProperty("cookie", Session.COOKIES.toString()); 
	            }
	            else
	            {
	            	conn.setRequestProperty("cookie", Session.getInstance().getSessionCookie());
	            }         
	
	            in = conn.getInputStream();
	            
	            byte[] bytesBuffer = new byte[1024];
	            int readstatus = 0;
	            
	            while(true)
	            {
	                readstatus = in.read(bytesBuffer,0,1024);
	                if (readstatus == -1) break;
	    
	                swapStream.write(bytesBuffer,0,readstatus);
	            }
	            
	            Bitmap bitmap = decodeByteArray(swapStream.toByteArray(), isThumbnail);
	
			return bitmap;
        }
        catch (Exception e) 
        {
        	// A failure retries the whole lookup, caches included, with a timeout 1.5 times
        	// longer: 10000 ms becomes 15000 ms. The retry count drops by one each time, so null
        	// comes back once it reaches 0.
        	if (conn != null) conn.disconnect();
        	e.printStackTrace();
			if (retryCount > 0)
        	{
			    int newTimeOut = (int)(1.5*connTimeout);
				return downloadImage(address, newTimeOut, (retryCount - 1), isThumbnail, cs);
        	}
		} 
		
		return null;
	}
		
	/**
	 * Builds the server URL with the same rules as the retrying overload but skips the caches and
	 * assets and does not retry. It decodes to about 800 pixels on the longest side and appends
	 * any exception message to sb. Returns null on failure.
	 */
	public static Bitmap downloadImage(String address, int connTimeout, StringBuffer sb)
	{
    	StringBuffer urlTest = new StringBuffer();

		if (Session.isPostLogin && Session.getInstance().getCurrentServer()==1)	
		{
       		if (address.startsWith("http"))
       		{ 
       			int indexOfRoute = address.indexOf("/Route");		
       			urlTest.append(address.substring(0, indexOfRoute));			
       			if(!address.contains(PreloginHelper.GetSecurityToken()))	urlTest.append(PreloginHelper.GetSecurityToken());	
       			urlTest.append(address.substring(indexOfRoute));	
       		} 
       		else 
       		{
       			int indexOfRoute = Session.POST_CONTENT_URL.toString().indexOf("/Route");		
       			int indexOfPath = Session.POST_CONTENT_URL.toString().indexOf("Content.main.wgx");
       			urlTest.append(Session.POST_CONTENT_URL.toString().substring(0, indexOfRoute));		
       			if(!address.contains(PreloginHelper.GetSecurityToken()))	urlTest.append(PreloginHelper.GetSecurityToken());
       			urlTest.append(Session.POST_CONTENT_URL.toString().substring(indexOfRoute, indexOfPath));		
       			urlTest.append(address);	
       		} 
        }
		else
		{
			urlTest.append(Session.getInstance().getResourceUri(address));
		}
		
        if (urlTest.indexOf(".wgx") < 0) {
            urlTest.append(".wgx");
        }
        
		InputStream in = null;
		HttpURLConnection conn = null;
		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
        try 
        {
        	URL obj = new URL(urlTest.toString());
            conn = (HttpURLConnection) obj.openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(connTimeout);
            if (Session.isPostLogin && Session.getInstance().getCurrentServer()==1  && Session.getInstance().getSessionCookie()==null ) {
            	 conn.setRequestProperty("cookie", Session.COOKIES.toString());	
            } else {
           		 conn.setRequestProperty("cookie", Session.getInstance().getSessionCookie());	
            }	
            conn.setDoInput(true);
            in = conn.getInputStream();
            
            Logger.log("urlTest9 =  " + urlTest.toString() + ", response = " + conn.getResponseCode());
            
            byte[] bytesBuffer = new byte[1024];
            int readstatus = 0;

            while(true)
            {
                readstatus = in.read(bytesBuffer,0,1024);
                if (readstatus == -1) break;
                
                swapStream.write(bytesBuffer,0,readstatus);
            } 

            Bitmap bitmap = decodeByteArray(swapStream);
            Logger.log("urlTest9 =  " + urlTest.toString() + ", response = " + conn.getResponseCode() + ", after decode");
            return bitmap;
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        	sb.append(e.getMessage());
		}
        finally
        {
        	try 
        	{
        		swapStream.close();	
        	} 
        	catch (Exception e) 
        	{
        		e.printStackTrace();
        	}
			
        	try 
        	{
				if(in!= null) in.close();	
			} 
        	catch (Exception e) 
        	{
				e.printStackTrace();
			}
			
			try 
			{
				if(conn != null) conn.disconnect();	
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
        }
		
		return null;
	}
	
	public static String formatDate(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();
		
		// Day, month and year order. Calendar months start at 0, hence the +1, and %02d does not
		// shorten the year: 5 March 2024 gives "05/03/2024". A null calendar means the current
		// time.
		return String.format("%02d/%02d/%02d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR));	
	}
	
	@SuppressLint("NewApi")
	public static int sizeOf(Bitmap data) {
	    // Picks the most exact byte count the running API level offers: row bytes times height on
	    // the oldest levels, getByteCount before KITKAT, and getAllocationByteCount from KITKAT
	    // on.
	    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ) {
	        return data.getRowBytes() * data.getHeight();
	    } else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	        return data.getByteCount();
	    } else {
	        return data.getAllocationByteCount();
	    }
	}

	/**
	 * Reads only the file's dimensions, then doubles the sample size while both half-dimensions
	 * divided by it still exceed the request. For 4000x3000 with 500x500: 2000 and 1500 pass at 1,
	 * 1000 and 750 pass at 2, and 500 is not above 500 at 4, so the result is 4 (1000x750).
	 */
	public static int calculateInSampleSize(File pictureFile, int reqWidth, int reqHeight){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		final String imageType = options.outMimeType;
		int inSampleSize = 1;
		final int nOutHeight = options.outHeight;
		final int nOutWidth = options.outWidth;
		
	    if (nOutHeight > reqHeight || nOutWidth > reqWidth)
	    {
	        final int nHalfHeight = nOutHeight / 2;
	        final int nHalfWidth = nOutWidth / 2;
	 
	        while ((nHalfHeight / inSampleSize) > reqHeight
	              && (nHalfWidth / inSampleSize) > reqWidth)
	        {
	            inSampleSize *= 2;
	        }
	     
	    }
	    return inSampleSize;
	}
	
	/**
	 * Decodes the file twice, once for bounds inside calculateInSampleSize and once for pixels at
	 * that sample size. Returns null if the file cannot be decoded.
	 */
	public static Bitmap getImageThumbnail(Context context, File pictureFile, int reqWidth, int reqHeight)
	{
		final BitmapFactory.Options options2 = new BitmapFactory.Options();
		options2.inSampleSize = calculateInSampleSize(pictureFile,reqWidth, reqHeight);
		options2.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options2);
	}
	
	public static String formatDateISO(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();

		// Year-month-day. The year is never cut to two digits; it differs from
		// formatDateISO4DigitYear only for years below 1000, where 999 prints as "999" rather than
		// "0999".
		return String.format("%02d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));	
	}
	
	public static String formatDateISO4DigitYear(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();

		return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));	
	}

	public static String formatDateTimeISO(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();
		
		// Same year-month-day order plus a 24-hour time, e.g. "2024-03-05 14:07:09".
		return String.format("%02d-%02d-%02d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),
				cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));	
	}
	
	
	public static String formatDateTime(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();
		
		return String.format("%02d/%02d/%02d %02d:%02d:%02d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR),
															   cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));	
	}

	public static String formatDateTime(Calendar cal, boolean addMillis)
	{
		if (!addMillis)
			return formatDateTime(cal);
		
		if(cal == null)
			cal=Calendar.getInstance();
		
		// Appends milliseconds padded to three digits, e.g. "05/03/2024 14:07:09.045".
		return String.format("%02d/%02d/%02d %02d:%02d:%02d.%03d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR),
				cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND));	
	}

	
	public static String formatTime(Calendar cal)
	{
		if(cal == null)
			cal=Calendar.getInstance();
		
		return String.format("%02d:%02d:%02d", cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));	
	}

	public static String formatTime(Calendar cal, boolean addMillis)
	{
		if(cal == null)
			cal=Calendar.getInstance();
		
		// With addMillis false this gives the same text as the one-argument formatTime.
		return addMillis ? 
				String.format("%02d:%02d:%02d.%03d", 
						cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND), cal.get(Calendar.MILLISECOND)) : 
				formatTime(cal);
	}


	public static String formatTimeSpan(long timeSpanInMillis, boolean addMillis)
	{
		// Splits the span into days, hours, minutes and seconds; the day prefix and the millis
		// suffix are optional. 93,784,567 ms is 93,784 s: 1 day (86,400 s), then 2 hours, 3
		// minutes and 4 seconds, with 567 ms left, which gives "1.02:03:04.567". A span under a
		// day has no prefix.
		long totalSeconds = timeSpanInMillis / 1000;
	     
	    long days = totalSeconds / ( 3600 * 24);
	    long hours = (totalSeconds - ( 3600 * 24) * days) /  3600;
	    long minutes = (totalSeconds - ( 3600 * 24) * days - 3600 * hours) / 60;
	    long seconds = (totalSeconds - ( 3600 * 24) * days - (3600 * hours) - 60 * minutes);
	    long millis = timeSpanInMillis % 1000;
	     
	    return String.format("%s%02d:%02d:%02d%s", (days > 0 ? String.format("%d.", days) : ""), 
	    		hours, minutes, seconds, (addMillis ? String.format(".%03d", millis) : ""));
	}
	
	public static String formatTimeSpan(java.util.Calendar startTime, java.util.Calendar endTime) 
	{
		return formatTimeSpan(startTime, endTime, false);
	}
	
	/**
	 * Hours are not folded into days, so 93,784,567 ms gives "26:03:04" and the leftover
	 * milliseconds are dropped.
	 */
	public static String formatHourTimeSpan(long timeSpanInMillis) {
		long totalSeconds = timeSpanInMillis / 1000;
	     
	    long hours = totalSeconds / 3600;
	    long minutes = (totalSeconds - 3600 * hours) / 60;
	    long seconds = (totalSeconds - (3600 * hours) - 60 * minutes);
	     
	    return String.format("%02d:%02d:%02d", 
	    		hours, minutes, seconds);
	}
	public static String formatTimeSpan(java.util.Calendar startTime, java.util.Calendar endTime, boolean addMillis) 
	{
		// The absolute difference makes the order of the two calendars irrelevant; a null calendar
		// throws.
		long millis = Math.abs(endTime.getTimeInMillis() - startTime.getTimeInMillis());
		return formatTimeSpan(millis, addMillis);
	}

	public static int getThumbnailWidth(int screenWidth) 
	{
		// 320 and above give 58, 220 and above 48, and 158 and above 32; narrower screens get
		// their own width back, so 100 returns 100.
		if (320 <= screenWidth)
			return 58;
		else if (220 <= screenWidth)
			return 48;
		else if (158 <= screenWidth)
			return 32;
		return screenWidth;
	}
	/**
	 * Reads a classpath resource under /com/renletix/res/ one byte at a time. Returns null when
	 * the resource is missing, empty or fails to read.
	 */
	public byte[] loadResource(String fileName) throws Exception
	{
		InputStream is = null;
		try
		{
			is = getClass().getResourceAsStream("/com/renletix/res/" + fileName);
			
			if(is != null)
			{
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				 
				byte[] bytesBuffer = new byte[1];
                int readstatus = 0;
                 
                while(true)
                {
                    readstatus = is.read(bytesBuffer,0,1);
                    if (readstatus == -1) break;
                    
                    swapStream.write(bytesBuffer[0]);
                }
                
                return (swapStream.size() > 0) ? swapStream.toByteArray() : null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}

	public static String byteArrayString(byte [] buffer)
	{
		String str = "";
		if(buffer != null)
		{
			for(int i = 0; i < buffer.length; i ++)
			{
				
				// Each byte is printed as its unsigned decimal value followed by a space, so {-1,
				// 16} gives "255 16 ". Null gives "".
				str = str + ((buffer[i] >= 0) ? buffer[i] : (256 + buffer[i])) + " ";
			}
		}
		return str;
	}

	public static String byteArray2HexString(byte[] buffer) 
	{
		String str = "";
		if (buffer != null) 
		{
			for (int i = 0; i < buffer.length; i++) 
			{
				// Two uppercase hex digits per byte, so {-1, 16} gives "FF10".
				str = str + byte2HexString(buffer[i]);
			}
		}
		return str;
	}

	public static String byte2HexString(byte b) 
	{
		// The byte is first made unsigned (-1 becomes 255); the high nibble is written before the
		// low one, so 10 gives "0A" and -1 gives "FF".
		short val = (short) ((b >= 0) ? b : 256 + b);
		String result = "";
		byte digit = 0;
		for (int i = 0; i < 2; i++) 
		{
			digit = (byte) ((1 == i) ? val & 0x0F : val >> 4);
			switch (digit) 
			{
			case 0x00:
				result = result + "0";
				break;
			case 0x01:
				result = result + "1";
				break;
			case 0x02:
				result = result + "2";
				break;
			case 0x03:
				result = result + "3";
				break;
			case 0x04:
				result = result + "4";
				break;
			case 0x05:
				result = result + "5";
				break;
			case 0x06:
				result = result + "6";
				break;
			case 0x07:
				result = result + "7";
				break;
			case 0x08:
				result = result + "8";
				break;
			case 0x09:
				result = result + "9";
				break;
			case 0x0A:
				result = result + "A";
				break;
			case 0x0B:
				result = result + "B";
				break;
			case 0x0C:
				result = result + "C";
				break;
			case 0x0D:
				result = result + "D";
				break;
			case 0x0E:
				result = result + "E";
				break;
			case 0x0F:
				result = result + "F";
				break;
			default:
				break;
			}
		}
		return result;
	}
	
	/**
	 * return array that contains at index 0 - the lowest byte (least significant)
	 * 						and  at the end   - the highest byte (most significant) 
	 */
	public static byte[] integer2ByteArray (int value)
	{
		byte[] b = new byte[4];
		for (int i = 0; i < b.length; i++)  
		{
			int offset = i*8;
			// Unsigned shift and byte cast keep the low 8 bits of each step, so 0x01020304 gives
			// {0x04, 0x03, 0x02, 0x01}.
			b[i] = (byte) (value >>> offset);
		}
	    return b;
	}

	/**
	 * return array that contains at index 0 - the lowest byte (least significant)
	 * 						and  at the end   - the highest byte (most significant) 
	 */
	public static byte[] long2ByteArray (long value)
	{
		byte[] b = new byte[8];
		for (int i = 0; i < b.length; i++) 
		{
			int offset = i*8;
			b[i] = (byte) (value >>> offset);
		}
	    return b;
	}

	/**
	 * return array that contains at index 0 - the lowest byte (least significant)
	 * 						and  at the end   - the highest byte (most significant) 
	 */
	public static byte[] short2ByteArray (short value)
	{
		byte[] b = new byte[2];
		for (int i = 0; i < b.length; i++) 
		{
			int offset = i*8;
			b[i] = (byte) (value >>> offset);
		}
	    return b;
	}
	
	/**
	 * Convert bytes to short value
	 * the bytes in LSB-MSB Order
	 */
	public static short byteArray2Short(byte[] b, int index)
	{
		byte b2[] = new byte[2];
		// Reads two bytes starting at index; arraycopy throws if fewer than two remain.
		System.arraycopy(b, index, b2, 0, 2);
	
		short sValue = (short) 0;
		for (int i=0; i<b2.length; i++) 
		{
			int offset = i*8;
			// Low byte first, so {0x34, 0x12} gives 0x1234. The compound assignment narrows to
			// short, so {0xFF, 0xFF} gives -1.
			sValue += ((0x00ff & (b2[i] >= 0 ? (int)b2[i] : (int)(0x100+b2[i]))) << offset);
		}
		return sValue;
	}

	/**
	 * Convert bytes to integer value
	 * the bytes in LSB-MSB Order
	 */
	public static int byteArray2UnsignedShort(byte[] b, int index)
	{
		byte b4[] = new byte[2];
		System.arraycopy(b, index, b4, 0, 2);
	
		int iValue = 0;
		for (int i=0; i<b4.length; i++) 
		{
			int offset = i*8;
			// Same layout as byteArray2Short but kept in an int, so {0xFF, 0xFF} gives 65535.
			iValue += ((0x00ff & (b4[i] >= 0 ? (int)b4[i] : (int)(0x100+b4[i]))) << offset);
		}
		return iValue;
	}

	/**
	 * Convert bytes to integer value
	 * the bytes in LSB-MSB Order
	 */
	public static int byteArray2Integer(byte[] b, int index)
	{
		byte b4[] = new byte[4];
		System.arraycopy(b, index, b4, 0, 4);
	
		int iValue = 0;
		for (int i=0; i<b4.length; i++) 
		{
			int offset = i*8;
			// The top byte shifted by 24 can make the sum negative: {0xFF, 0xFF, 0xFF, 0xFF} gives
			// -1.
			iValue += ((0x00ff & (b4[i] >= 0 ? (int)b4[i] : (int)(0x100+b4[i]))) << offset);
		}
		return iValue;
	}

	/**
	 * Convert bytes to long value
	 * the bytes in LSB-MSB Order
	 */
	public static long byteArray2UnsignedInteger(byte[] b, int index)
	{
		byte b4[] = new byte[4];
		System.arraycopy(b, index, b4, 0, 4);
	
		long lValue = 0;
		for (int i=0; i<b4.length; i++) 
		{
			int offset = i*8;
			// Accumulated in a long, so {0xFF, 0xFF, 0xFF, 0xFF} gives 4294967295 rather than -1.
			lValue += (((long)0xff) & (b4[i] >= 0 ? (long)b4[i] : (long)(0x100+b4[i]))) << offset;
		}
		return lValue;
	}

	/**
	 * Convert bytes to long value
	 * the bytes in LSB-MSB Order
	 */
	public static long byteArray2Long(byte[] b, int index)
	{
		byte b4[] = new byte[8];
		System.arraycopy(b, index, b4, 0, 8);
	
		long lValue = 0;
		for (int i=0; i<b4.length; i++) 
		{
			int offset = i*8;
			// Eight bytes starting at index, low byte first; arraycopy throws if fewer than eight
			// remain.
			lValue += (((long)0xff) & (b4[i] >= 0 ? (long)b4[i] : (long)(0x100+b4[i]))) << offset;
		}
		return lValue;
	}

	public static byte [] hexString2ByteArray(String s)
	{
		String str = s.toUpperCase();
		// Rounds half the length up, so an odd-length string gets one extra byte whose last digit
		// becomes the high nibble: "ABC" gives {0xAB, 0xC0}.
		int byteNum = (int)(str.getBytes().length/2.0 + 0.5);
		byte [] buffer = new byte[byteNum];
		
		for(int i = 0, j = 0; i < byteNum; i ++, j+=2)
		{
			// Characters that are not hex digits count as 0 through hexChar2Byte, so "1G" gives
			// {0x10}.
			buffer[i] = (byte) (hexChar2Byte(str.charAt(j)) << 4);
			if(j+1 < str.length()) buffer[i] = (byte) (buffer[i] | hexChar2Byte(str.charAt(j+1))); 
		}
		return buffer;
	}
	
	/**
	 * Accepts either case. Any other character returns 0 rather than failing.
	 */
	public static byte hexChar2Byte(char ch)
	{
		byte b = 0;
		switch(ch)
		{
			case '0':
				b = 0x00;
				break;
			case '1':
				b = 0x01;
				break;
			case '2':
				b = 0x02;
				break;
			case '3':
				b = 0x03;
				break;
			case '4':
				b = 0x04;
				break;
			case '5':
				b = 0x05;
				break;
			case '6':
				b = 0x06;
				break;
			case '7':
				b = 0x07;
				break;
			case '8':
				b = 0x08;
				break;
			case '9':
				b = 0x09;
				break;
			case 'A':
			case 'a':
				b = 0x0A;
				break;
			case 'B':
			case 'b':
				b = 0x0B;
				break;
			case 'C':
			case 'c':
				b = 0x0C;
				break;
			case 'D':
			case 'd':
				b = 0x0D;
				break;
			case 'E':
			case 'e':
				b = 0x0E;
				break;
			case 'F':
			case 'f':
				b = 0x0F;
				break;
			default:
				break;
		}
		return b;
	}
	
	public static String getIMEI()
	{
		// Tries a fixed list of system property keys in order and returns the first one that is
		// set; "" means none of them is present.
		String IMEIStr = null;
		if( (IMEIStr=System.getProperty("phone.imei")) != null )
			return IMEIStr;

		if( (IMEIStr=System.getProperty("com.sonyericsson.imei")) != null )
			return IMEIStr;

		if( (IMEIStr=System.getProperty("com.siemens.IMEI")) != null )
			return IMEIStr;
		
		if( (IMEIStr=System.getProperty("com.nokia.IMEI")) != null )
			return IMEIStr;
		
		if( (IMEIStr=System.getProperty("com.nokia.mid.imei")) != null )
			return IMEIStr;
		
		if( (IMEIStr=System.getProperty("IMEI")) != null )
			return IMEIStr;
		
		return "";
	}
	
	public static String getPlatform()
	{
		// Produces "android/<SDK>/<release>/<model>" from the build fields.
		String platform = String.format("android/%s/%s/%s", Build.VERSION.SDK, Build.VERSION.RELEASE, Build.MODEL);
		return platform;
	}
	
	public static String formatBitsBytes(long bits, boolean isBits)
	{
		String unitOfMeasure = isBits ? "b" : "B";
		
		// The thresholds use powers of 1024. The compound divisions store back into the long, so
		// the fraction is truncated: 1536 with isBits false gives "1 KB", 500 gives "500 B", and
		// 3,145,728 gives "3 MB".
		if (1024 <= bits && bits < 1024*1024)
		{
			bits   /= 1024d;
			unitOfMeasure = isBits ? "Kb" : "KB"; 
		}
		else if (1024*1024 <= bits && bits < 1024*1024*1024)
		{
			bits   /= (1024*1024d);
			unitOfMeasure = isBits ? "Mb" : "MB"; 
		}
		else if (1024*1024*1024 <= bits)
		{
			bits   /= (1024*1024*1024d);
			unitOfMeasure = isBits ? "Gb" : "GB"; 
		}
		
		String str = String.valueOf(bits);
        int pointIndex = str.indexOf('.');
        
        boolean round = pointIndex > 0 && str.length() - pointIndex > 2; 
        if (round)
        	str = str.substring(0, pointIndex+2);
        
        str+=" " + unitOfMeasure;
		return str;
	}
	
	/**
	 * Nested Hashtable values are copied recursively into new tables; all other values and all
	 * keys are shared with the source.
	 */
	public static Hashtable clone(Hashtable src)
	{
		Hashtable cloned = new Hashtable();
		for(Enumeration e = src.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			Object value = src.get(key);
			if(value instanceof Hashtable)
			{
				cloned.put(key, clone((Hashtable)value));
			} 
			else
			{
				cloned.put(key, src.get(key));								
			}
		}
		return cloned;
	}

	public static boolean isNullOrEmpty(String source)
	{
		// Whitespace-only strings count as empty.
		return (source == null || source.trim().length()==0);
	}
	public static String colorToHtmlStyle(int color) 
	{
		String htmlStyle = "";

		// Keeps only the last six hex digits, dropping the alpha byte, in lowercase: 0xFF0000FF
		// gives "#0000ff". Values below 0x100000 are not zero-padded, so 255 gives "#ff".
		htmlStyle = Integer.toHexString(color);
		htmlStyle = "#" + (htmlStyle.length() > 6 ? 
							htmlStyle.substring(htmlStyle.length() - 6) : htmlStyle);

		return  htmlStyle;
	}
	
	public static int getColorFromHtmlStyle(String htmlStyle)
	{
		return getColorFromHtmlStyle(htmlStyle, 0);
	}
	
	/**
	 * Returns an opaque ARGB int, or defaultColor when the text is empty or not "#" followed by at
	 * least six hex digits after name lookup. Anything after the first ';' past position 0 is cut
	 * off, so "Red;" becomes "Red", then "#FF0000", then 0xFFFF0000.
	 */
	public static int getColorFromHtmlStyle(String htmlStyle, int defaultColor) 
	{
		if (isNullOrEmpty(htmlStyle))
			return defaultColor;
		
		if (htmlStyle.indexOf(";") > 0) 
		{
			String temp = htmlStyle.substring(0, htmlStyle.indexOf(";"));
			htmlStyle = temp;
		}
		htmlStyle = getColorFromKnown(htmlStyle);

		if (!htmlStyle.startsWith("#"))
			return defaultColor;

		if (htmlStyle.length() < 7)
			return defaultColor;

		// Only the first six digits are read, so "#80FF0000" is taken as RGB 80, FF, 00 and the
		// alpha in the text is not recognized.
		String temp = htmlStyle.length() > 7 ? htmlStyle.substring(0, 7) : htmlStyle;

		byte[] bytes = hexString2ByteArray(temp.substring(1));

		if (bytes == null || bytes.length != 3)
			return defaultColor;

		// Each byte is made unsigned before shifting so a value such as 0xFF does not spread sign
		// bits into the higher channels; alpha is forced to 0xFF.
		return 0xff000000
		| ((bytes[0] >= 0 ? ((int) bytes[0]) : (256 + (int) bytes[0])) << 16)
		| ((bytes[1] >= 0 ? ((int) bytes[1]) : (256 + (int) bytes[1])) << 8)
		| (bytes[2] >= 0 ? ((int) bytes[2]) : (256 + (int) bytes[2]))
		;
	}

	/**
	 * Literal, non-regex split that keeps empty parts: "a..b" on "." gives "a", "", "b"; a
	 * trailing separator adds a final empty string, and text without the separator gives a
	 * one-element array.
	 */
	public static String[] split(String s, String seperator)
	{
		String temp = s;

		Vector _vector = new Vector();

		int loc = temp.indexOf(seperator);

		while(loc >= 0) 
		{
			_vector.addElement(temp.substring(0, loc));
			temp = temp.substring(loc + seperator.length());

			loc = temp.indexOf(seperator);
		}

		_vector.addElement(temp);

		String[] returnArray = new String[_vector.size()];

		if (_vector.size() > 0)
		{
			for (int i = 0; i < _vector.size(); i++)
			{
				returnArray[i] = (String)_vector.elementAt(i);
			}
		}

		return returnArray;
	}

	/**
	 * Replaces every literal occurrence, scanning from the end of each match so replaced text is
	 * never scanned again. A null original returns null.
	 */
	public static String replace(String original, String pattern, String replacement) {
		if(original==null) return original;
		StringBuilder result = new StringBuilder();
		int index = original.indexOf(pattern);
		int start = 0;
		int patLength = pattern.length();
		while(index != -1) {
			result.append(original.substring(start, index));
			result.append(replacement);
			start = index + patLength;
			index = original.indexOf(pattern, start);
		}
		result.append(original.substring(start, original.length()));
		return result.toString();
	}
	public static boolean showSimpleMessageDialog(Context context, String errorMsg) {
		AlertDialog alertDialog = null;
		try {
			alertDialog = new AlertDialog.Builder(context).create();
			// The message is rendered as HTML, so tags in it are formatted and not shown. The OK
			// button's listener does nothing, so pressing it only closes the dialog. Returns false
			// if the dialog cannot be built or shown.
			alertDialog.setMessage(Html.fromHtml(errorMsg));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					alertDialog.getContext().getText(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alertDialog.show();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int GetCurrentScrollPositionY(final View view)
	{
		ViewParent parent = view.getParent();
		int count = 0;
		int scrollY = 0;
		// Checks up to five ancestors for a NestedScrollView. Past the root, getParent returns null and
		// the loop stops.
		while (count < 5)
		{
			if (parent instanceof NestedScrollView)
			{
				scrollY = ((NestedScrollView) parent).getScrollY();
				break;
			}		
			if (parent == null) break;
			parent = parent.getParent();
			count++;
		}
		return  scrollY;
	}
	
	/**
	 * Uses the same five-ancestor search as GetCurrentScrollPositionY. The scroll is posted to the
	 * scroll view's message queue instead of being applied at once.
	 */
	public static void SetScrollPostionY(final View view, final int yLocation)
	{
		ViewParent parent = view.getParent();
		int count = 0;
		while (count < 5)
		{
			if (parent instanceof NestedScrollView)
			{
				final NestedScrollView sv = (NestedScrollView) parent;
				sv.post(new Runnable() 
				{
					@Override
					public void run() 
					{
						sv.scrollTo(0, yLocation);
					}
				});
				break;
			}

			if (parent == null) break;
			parent = parent.getParent();
			count++;
		}
	}
	public static void StoreScrollbarLocation(int location)
	{
		// Stored in default shared preferences under the key named by R.string.store_location;
		// commit writes synchronously.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
		SharedPreferences.Editor editor = preferences.edit();
	
		editor.putInt(ActivityBase.getInstance().getResources().getString(R.string.store_location), location);
		editor.commit();
	}
	public static int LoadScollbarLocation()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
		// Returns 0 when nothing has been stored.
		return preferences.getInt(ActivityBase.getInstance().getResources().getString(R.string.store_location), 0);	
	}
	/**
	 * Writes 0 instead of removing the key; 0 is also the default that LoadScollbarLocation
	 * returns.
	 */
	public static void RemoveScollbarLocation()
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ActivityBase.getInstance());
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt(ActivityBase.getInstance().getResources().getString(R.string.store_location), 0);
		editor.commit();
	}
	public static void RunWebGuiMethod(String methodName, String parameter)
	{
		// Targets the component bound to the form's run-method text box. It queues a ValueChange
		// carrying "method;parameter", so "Open" and "5" give "Open;5", then a Click. Both are
		// sent by raiseEvents with the progress dialog enabled.
		ComponentState state =  Session.getInstance().getStateById(Session.getInstance().getFormState().getTextBoxBindIdRunMethod());
		com.renletix.common.state.Event event = BindingManager.createEvent(state, "ValueChange", true);
		event.setProperty("TX", methodName + ";" + parameter);
		
		BindingManager.createEvent(state, "Click", true);
		Session.isShowProgress=true;
		BindingManager.raiseEvents();
	}
	public static void ResetWebGui(Context context)
	{
		// Fire-and-forget: the request runs on a new thread and its result is discarded.
		new Thread(() -> downloadFromURL(GetRestartWebGuiUrl(), true, context, BuildConfig.IS_GET_REQUEST)).start();
	}
	public static String GetRestartWebGuiUrl()
	{
		// Builds base URL + service path + "/" + security token + port + method path, all from
		// Session, string resources and PreloginHelper.
		StringBuffer sb = new StringBuffer();
		String base = Session.getInstance().getBaseURL();
		String maccabi_service = ActivityBase.getInstance().getResources().getString(R.string.maccabi_service);
		String maccabi_method = ActivityBase.getInstance().getResources().getString(R.string.initialize_webGui_method);
		sb.append(base).append(maccabi_service);
		sb.append("/").append(PreloginHelper.GetSecurityToken()).append(PreloginHelper.GetPort());
		sb.append(maccabi_method);
		return sb.toString();
	}
	public static void exit(Activity activity)
	{
		// App._terminating makes the shutdown run at most once; any later call returns at once.
		if (App._terminating) return;
		
		App._terminating = true;
		
		// sendLogoutEvent can block this thread for two seconds before the services are stopped
		// and the process ends with System.exit.
		sendLogoutEvent();
		
		BindingManager.clearMessages();
		
		// reset global state
		App.isLoading 				= false;
		App.currentOrientation 		= 0;
		App.initialOrientation 		= 0;
		App.counter 				= 0;
		try{
			activity.stopService(new Intent(activity, WebViewActivity.class));
		}catch (Exception e) {
			e.printStackTrace();
		}
		activity.stopService(new Intent(activity,RenleTixService.class));
		activity.stopService(new Intent(activity,ActivityView.class));
		activity.finish();
		System.exit(0);
	}
	public static void CheckTimeout(final Activity activity)
	{
		// Acts only after a pause (pausedTime above 0) that lasted longer than
		// Session._connTimeout milliseconds. The user then gets a dialog that cannot be dismissed
		// and whose OK button restarts the app.
		if(App.pausedTime > 0 && System.currentTimeMillis() -App.pausedTime > Session._connTimeout)
		{
			hideProgress();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.setTitle(activity.getResources().getText(R.string.title_has_no_activity_msg));
			alertDialogBuilder.setMessage(activity.getResources().getString( R.string.has_no_activity_msg));
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialogBuilder.setPositiveButton(activity.getResources().getString( R.string.ok), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					restartApp(activity);	
				}
			});
			alertDialogBuilder.show();
		}
	}
	/**
	 * Setting pausedTime to 0 turns off the inactivity check in CheckTimeout.
	 */
	public static void ResetTimeout()
	{
		App.pausedTime = 0;		
	}
	public static void sendLogoutEvent() 
	{
		// Only after login: queues a DoubleClick on the form with BTN "R" and X set to the exit
		// code, sends it without a progress dialog, waits two seconds on the calling thread, then
		// destroys the Session.
		if(Session.isPostLogin)
		{
			com.renletix.common.state.Event logoutEvent = BindingManager.createEvent(Session.getInstance().getFormState(), "DoubleClick", true);
			logoutEvent.setProperty("BTN", "R");
			logoutEvent.setProperty("X",com.renletix.common.state.Event.EVENT_ON_CLICK_EXIT);
			Session.isShowProgress = false;
			BindingManager.raiseEvents();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Session.destroyInstance();
		}
	}
	public  static void displayProgressDialog(final Activity activity,final String message)
	{
		if (activity == null) {
            return;
        }
		try
		{
			// App.isProgressDialogRunning keeps a single dialog at a time; it is cleared again
			// only by hideProgress.
			if(Session.isShowProgress && !App.isProgressDialogRunning)
			{
				App.isProgressDialogRunning = true;
				// Tablets get a dialog with the NewDialog style; phones get an indeterminate
				// dialog titled with the app name.
				if(ActivityBase.isForTablet())
				{
					App._progress = new ProgressDialog(activity, R.style.NewDialog);
					App._progress.setMessage(message);
					App._progress.show();
				}
				else
					if(Session.isShowProgress){
						App._progress = ProgressDialog.show(activity, activity.getResources().getText(com.shockwave.pdfium.R.string.app_name), message, true);
						App._progress.setCancelable(false);
						App._progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								exit(activity);
								
							}
						});
				}
					
				// The "initializing" message is placed at the bottom of the screen; any other
				// message is centred vertically.
				if (message.equalsIgnoreCase(activity.getText(R.string.initializing).toString()))
					App._progress.getWindow().setGravity(Gravity.BOTTOM);
				else
					App._progress.getWindow().setGravity(Gravity.CENTER_VERTICAL);
			
				// Back and outside touches cannot dismiss the dialog; only a programmatic cancel
				// reaches the listener, which exits the app.
				App._progress.setCancelable(false);
				App._progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						exit(activity);
						
					}
				});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public static void hideProgress()
	{
		// Does nothing at all while App.duringLogin is set. Otherwise it re-enables progress
		// display for later calls and dismisses the current dialog if there is one.
		if(!App.duringLogin){
			Session.isShowProgress = true;
			if(App._progress!=null)
			{
				App.isProgressDialogRunning = false;
				App._progress.dismiss();
				App._progress = null;
			}
		}
	}
	public static void restartApp(Activity activity, boolean isShowProgress)
	{
		// Order matters: the timeout check is cleared and the server-side reset is started before
		// the session URLs, cookies and login flags are wiped.
		ResetTimeout();
		ResetWebGui(ActivityBase.getInstance());	
		App.mGotoStore = CheckVersion.EnumVerifyVersionStatus.NONE;

		App.mRestartApplication = true;
		Session.GET_URL = null;
		Session.POST_INIT_URL = null;
		Session.POST_CONTENT_URL = null;
		Session.COOKIES = null;
		Session.isPostLogin = false;
		App.isLoginPage = true;
		App.userId = "";
		App.userId = "";
		App.userPassword = "";
		App.serverPingPongData = null;
		App.duringLogin = false;
		App.currentWorkingImage = null;
		App.loginWithFingerprint = false;

		App.loggedInWithFingerprint = false;
		App.credentialsLoadedFromSharePreferences = false;
		App.hasPopup = false;
		App.supportFingerprint=false;

		// ActivityBase is removed as a session observer before being added again, so it is
		// registered afresh with the current session.
		App._service.getSession().removeObserver(ActivityBase.getInstance());
		App._service.getSession().addObserver(ActivityBase.getInstance());
		String loading = ActivityBase.getCurrentActivityContext().getString(R.string.loading);
		displayProgressDialog(activity,loading);
		// The web view activity is finished separately, because only ActivityBase is recreated
		// below.
		if(activity == WebViewActivity.getInstance())
			activity.finish();
		ActivityBase.getInstance().recreate();
	}

	/**
	 * Shows the progress dialog.
	 */
	public static void restartApp(Activity activity)
	{
		restartApp(activity,true);
	}


	public static void CallLoginActivity()
	{
		ActivityBase.getInstance().handleEvent(new SessionEvent(App._service.getSession(),  120));
	}

	public static HttpConnector.Response GetResponse(String url) 
	{	
		HttpConnector.Response res = null;
		// Uses the same cookie choice as downloadFromURL. This GET sends keep-alive headers,
		// retries once and returns null if an exception is thrown.
		String cookies = Session.isPostLogin ? PreloginHelper.COOKIES.toString() : Session.getInstance().getSessionCookie();
		try
		{
			res = HttpConnector.newRequest(url, ActivityBase.getInstance())
					.setTimeout(Session._connTimeout)
					.setUserAgent( Environment.getValue("user-agent", RenleTixService.getDefaultUserAgent()) )
					.setContentType( "application/octet-stream" )
					.addHeader("Http-version", "HTTP/1.1")
					.addHeader("Keep-Alive", "5000")
					.addHeader("connection", "Keep-Alive")
					.setCookies(cookies)
					.setMaxRetry(1)
					.get();

			return res;
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Same sequence as RunWebGuiMethod, but the caller supplies the complete "TX" value.
	 */
	public static void RaiseRunMethodEvent(String params){
		ComponentState state =  Session.getInstance().getStateById(Session.getInstance().getFormState().getTextBoxBindIdRunMethod());
		com.renletix.common.state.Event event = BindingManager.createEvent(state, "ValueChange", true);
		event.setProperty("TX", params);

		BindingManager.createEvent(state, "Click", true);
		Session.isShowProgress = true;
		BindingManager.raiseEvents();
	}
	public static void RaiseBackEvent()
	{
		// Queues a DoubleClick on the metadata of the FormBinder stored as the form state's tag,
		// with BTN "R" and X set to the back code, then sends it.
		com.renletix.common.state.Event logoutEvent = BindingManager.createEvent(((FormBinder)Session.getInstance().getFormState().getTag()).getMetadata(), "DoubleClick", true);
		logoutEvent.setProperty("BTN", "R");
		logoutEvent.setProperty("X",com.renletix.common.state.Event.EVENT_ON_CLICK_BACK);
		BindingManager.raiseEvents();
	}
	/**
	 * The back event is raised before the activity finishes.
	 */
	public static void FinishActivity(Activity activity)
	{
		RaiseBackEvent();
		activity.finish();
	}
	public static void HideKeyboard(Activity activity)
	{
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();

		// When no view has focus, a new unattached View supplies the window token, so the call
		// needs no null check.
		if (view == null) {
			view = new View(activity);
		}
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

	}
	/**
	 * Opens the URL with whichever app handles ACTION_VIEW; if none does, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public static void OpenUrl(Activity activity, String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}
	public static boolean isObjectsToDisplayNullOrEmpty(InitObject initObject)
	{
		// True when any link in the chain is null or the list has no items.
		return (initObject == null || initObject.clsObjectsToDisplayList == null || 
				initObject.clsObjectsToDisplayList.getList() == null || 
				initObject.clsObjectsToDisplayList.getList().size() == 0);
	}

    public static void playAlertSound(byte type, int orderIndex) {
    }
}

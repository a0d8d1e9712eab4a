/*
 * Static helpers for an Android app: turning CSS-style color text into packed ARGB ints, parsing
 * hex strings into bytes, splitting strings, posting work to the main thread and fetching a bitmap
 * over HTTPS. Color parsing flows from getColorFromHtmlStyle through getColorFromKnown, which maps
 * a name to a "#RRGGBB" string, then through hexString2ByteArray and hexChar2Byte, which turn the
 * digits into three bytes that are packed with full alpha. The only shared state is the name
 * table, built on the first lookup and reused afterwards. The bitmap download accepts only a fixed
 * list of host names.
 */
package com.renletix.lib.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class Util
{
    /**
     * Name-to-hex table, null until the first getColorFromKnown call fills it; keys are
     * case-sensitive, so "red" does not match "Red" and falls through unchanged.
     */
    private static Hashtable KNOWN_COLORS;

    public Util()
    {

    }

    /**
     * Returns the mapped hex string for a known name, else the input itself, so callers must check
     * whether the result is usable; getColorFromHtmlStyle does this by requiring a leading "#".
     */
    public static String getColorFromKnown(String colorName)
    {
        // Built once on the first call; every later call skips this block and reuses the same
        // table.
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
            KNOWN_COLORS.put("White", "#FFFFFF");
            KNOWN_COLORS.put("WhiteSmoke", "#F5F5F5");
            KNOWN_COLORS.put("Yellow", "#FFFF00");
            KNOWN_COLORS.put("YellowGreen", "#9ACD32");
            // "Transparent" maps to "-1", which lacks the "#" that getColorFromHtmlStyle requires,
            // so that name yields the caller's default color there.
            KNOWN_COLORS.put("Transparent", "-1");
        }

        // Hashtable.containsKey throws on a null key; getColorFromHtmlStyle filters null through
        // isNullOrEmpty before calling here.
        if (KNOWN_COLORS.containsKey(colorName))
        {
            return (String)KNOWN_COLORS.get(colorName);
        }

        return colorName;
    }

    /**
     * Uses 0 as the default, which as an ARGB int is fully transparent black.
     */
    public static int getColorFromHtmlStyle(String colorString)
    {
        return getColorFromHtmlStyle(colorString, 0);
    }

    /**
     * Accepts a known color name or "#RRGGBB", optionally followed by ";..." and returns an opaque
     * ARGB int; null, blank, "nan", unknown names and short hex all return defaultColor. Example:
     * "Navy;" becomes "Navy", then "#000080", then bytes 0, 0, 128, giving 0xFF000080.
     */
    public static int getColorFromHtmlStyle(String colorString, int defaultColor)
    {
        if (isNullOrEmpty(colorString))
        {
            return  defaultColor;
        }

        // Drops everything from the first ";" on, so "Red; x" becomes "Red"; a ";" at index 0 is
        // left in place because the test is greater than zero.
        if (colorString.indexOf(";") > 0)
        {
            colorString = colorString.substring(0, colorString.indexOf(";"));
        }

        String convertedColor = getColorFromKnown(colorString);

        if (!convertedColor.startsWith("#"))
        {
            return defaultColor;
        }

        // Three-digit shorthand such as "#FFF" is rejected here rather than expanded.
        if (convertedColor.length() < 7)
        {
            return defaultColor;
        }

        // Digits past the sixth are dropped, so "#11223344" is read as "#112233".
        if (convertedColor.length() > 7)
        {
            convertedColor = convertedColor.substring(0, 7);
        }

        String rgb = convertedColor.substring(1);

        // Non-hex characters decode as 0 in hexChar2Byte instead of failing, so "#GG0000" comes
        // out black rather than as the default.
        byte[] byteArray = hexString2ByteArray(rgb);

        // With exactly six characters in rgb the array always has three bytes; the check keeps the
        // indexing below within bounds.
        if (byteArray == null || byteArray.length != 3)
        {
            return defaultColor;
        }

        // Java bytes are signed, so adding 256 to negative ones restores 0 to 255. Example
        // "#FF8000": bytes -1, -128, 0 become 255, 128, 0, giving 0xFF000000 + 0xFF0000 + 0x8000 =
        // 0xFFFF8000.
        int retColor = (255 << 24)
                + (((int)(byteArray[0] >= 0 ? byteArray[0] : (byteArray[0] + 256))) << 16)
                + (((int)(byteArray[1] >= 0 ? byteArray[1] : (byteArray[1] + 256))) << 8)
                + ((int)(byteArray[2] >= 0 ? byteArray[2] : (byteArray[2] + 256)));

        return retColor;
    }

    /**
     * Same packing as getColorFromHtmlStyle but with no "#", name lookup or length check; the
     * string must hold at least six hex digits so that three bytes exist, and any digits beyond
     * six are ignored.
     */
    public static int convertRGBStringToColor(String rgbString)
    {
        byte[] rgbValues = hexString2ByteArray(rgbString);
        int newColor = (255 << 24)
                + (((int)(rgbValues[0] >= 0 ? rgbValues[0] : (rgbValues[0] + 256))) << 16)
                + (((int)(rgbValues[1] >= 0 ? rgbValues[1] : (rgbValues[1] + 256))) << 8)
                + ((int)(rgbValues[2] >= 0 ? rgbValues[2] : (rgbValues[2] + 256)));
        return newColor;
    }

    /**
     * Reads two characters per output byte, high nibble first, and does not reject non-hex
     * characters; hexString must not be null.
     */
    public static byte[] hexString2ByteArray(String hexString)
    {
        String curHexString = hexString.toUpperCase();
        // get the possible max length ( the length of array we are about to return )
        int maxLength = (int) ((double) curHexString.getBytes().length / 2 + 0.5);
        byte[] result = new byte[maxLength];

        // integer i is for curHexString
        int i = 0;
        // integer j is for result
        int j = 0;
        while(j < maxLength)
        {
            // For an odd-length string the last character fills only the high nibble: "ABC" gives
            // 0xAB then 0xC0.
            result[j] = (byte) (hexChar2Byte(curHexString.charAt(i)) << 4);

            i++;
            // Guards the second read so an odd-length input does not index past the end.
            if (i < curHexString.length())
            {
                result[j] = (byte)(result[j] | (hexChar2Byte(curHexString.charAt(i))));
            }
            j++;
            i++;
        }
        return result;
    }

    /**
     * Splits on every literal occurrence of separator, keeping empty pieces, so "a,,b," gives "a",
     * "", "b", "" and text without the separator gives a one-element array holding the whole
     * string.
     */
    public static String[] split(String original, String separator)
    {
        Vector nodes = new Vector();

        int index = original.indexOf(separator);
        while( index >= 0 )
        {
            nodes.addElement( original.substring(0, index) );
            // Continues on the remainder after the match, so matches never overlap: splitting
            // "aaa" on "aa" gives "" and "a".
            original = original.substring(index+separator.length());
            index = original.indexOf(separator);
        }

        // The piece after the last separator is always added, which is why a trailing separator
        // produces a final empty string.
        nodes.addElement( original );

        String[] result = new String[nodes.size()];

        if( nodes.size() > 0 )
        {
            for(int loop = 0; loop < nodes.size(); loop++)
            {
                result[loop] = (String)nodes.elementAt( loop );
            }
        }

        return result;

    }
    /**
     * True for null, empty or whitespace-only text, and for "nan" in any letter case, so a NaN
     * value turned into text counts as missing.
     */
    public static boolean isNullOrEmpty(String sOriginal)
    {
        if ((sOriginal == null) || (sOriginal.trim().length() == 0)
                || (sOriginal.equalsIgnoreCase("nan")))
        {
            return true;
        }
        return false;
    }


    /**
     * Maps one hex digit, in either case, to 0 through 15; any other character, including "#" or a
     * space, returns 0 without an error.
     */
    public static byte hexChar2Byte(char sHexChar)
    {
        byte bResult = 0;
        switch (sHexChar)
        {
            case '0':
                bResult = 0;
                break;
            case '1':
                bResult = 1;
                break;
            case '2':
                bResult = 2;
                break;
            case '3':
                bResult = 3;
                break;
            case '4':
                bResult = 4;
                break;
            case '5':
                bResult = 5;
                break;
            case '6':
                bResult = 6;
                break;
            case '7':
                bResult = 7;
                break;
            case '8':
                bResult = 8;
                break;
            case '9':
                bResult = 9;
                break;
            case 'a':
            case 'A':
                bResult = 10;
                break;
            case 'b':
            case 'B':
                bResult = 11;
                break;
            case 'c':
            case 'C':
                bResult = 12;
                break;
            case 'd':
            case 'D':
                bResult = 13;
                break;
            case 'e':
            case 'E':
                bResult = 14;
                break;
            case 'f':
            case 'F':
                bResult = 15;
                break;
        }
        return bResult;
    }


    /**
     * Posts r to the main looper's queue and returns at once; r runs later even when this is
     * called from the main thread itself.
     */
    public static void runOnUiThread (Runnable r)
    {
        new Handler(Looper.getMainLooper()).post (r);
    }

    /**
     * Downloading image from URL
     * @param url of image
     * @return bitmap
     */
    public static Bitmap getBitmapFromURL(String url)
    {
        try
        {
            // The URL must use https, because openConnection has to return an HttpsURLConnection
            // for this cast to hold.
            HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();
            // Captured before the override so the custom verifier can still delegate the normal
            // certificate host-name check.
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    // Only these four host names, compared ignoring case, are accepted, and the
                    // standard verifier must also pass; either test failing rejects the
                    // connection.
                    boolean allowedHost = hostname.equalsIgnoreCase("app.example") ||
                            hostname.equalsIgnoreCase("www.app.example") ||
                            hostname.equalsIgnoreCase("docs.clinic.example") ||
                            hostname.equalsIgnoreCase("media.clinic.example");
                    return allowedHost && defaultVerifier.verify(hostname, session);
                }
            });
            // Enables reading the response body, which decodeStream needs below.
            connection.setDoInput(true);
            connection.connect();
            // Any status other than 200, including redirects, returns null without reading the
            // body.
            int statusCode = connection.getResponseCode();
            if (statusCode ==  200)
            {
                // BitmapFactory.decodeStream returns null when the body is not a decodable image,
                // so a null result here looks the same to callers as a network failure.
                Bitmap sourceBm = BitmapFactory.decodeStream(connection.getInputStream());
                return sourceBm;
            }
            else
            {
                return null;
            }
        }
        catch (IOException ex)
        {
            // IOException covers malformed URLs, connection errors and TLS failures, including a
            // rejected host name; each is logged at debug level under the tag "url" and mapped to
            // null.
            Log.d("url", ex.toString());
            return null;
        }
    }




}

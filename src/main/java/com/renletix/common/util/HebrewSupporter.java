/*
 * Decides once, when the class loads, how right-to-left text is handled on the running device, and
 * offers helpers that apply those decisions. The static initializer reads build properties and
 * sets three public flags. getComponentAlignment reads shouldReverseStrings to decide whether to
 * mirror horizontal alignment, and fixTextViewAlignment applies that to a TextView. Normalize,
 * reverse and charType rewrite a space-separated string, and Normalize leaves isHebrew set for the
 * caller. The flags are plain statics, so later code can change them and later calls see the new
 * values.
 */
package com.renletix.common.util;

import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;

import com.renletix.common.log.Logger;
import com.renletix.common.state.ComponentState;

import java.util.StringTokenizer;

/**
 * The Class HebrewSupporter.
 */
public class HebrewSupporter {
    // varibales relevant to reversing the text
    /** The Constant RIGHT_TO_LEFT. */
    public static final int RIGHT_TO_LEFT = 82;

    /** The Constant LEFT_TO_RIGHT. */
    public static final int LEFT_TO_RIGHT = 76;

    /** The Constant NEUTRAL. */
    public static final int NEUTRAL = 78;

    /** The Constant ALEF. */
    public static final char ALEF = 0x05D0;

    /** The Constant TAF. */
    public static final char TAF = 0x05EA;

    /**
     * Set by Normalize when right-to-left text was found.
     */
    public static volatile boolean isHebrew = false;

    // varibales relevant to to painting alignment.
    /** The should fix alignment in alert. */
    public static boolean shouldFixAlignmentInAlert = false;

    /** The should reverse strings. */
    public static boolean shouldReverseStrings = false;

    /** The should reverse strings in draw. */
    public static boolean shouldReverseStringsInDraw = false;

    // getting phone details for usage in checks
    static {

        // Runs once when the class is initialized; these build strings drive every flag decision
        // below, and they are logged first so the chosen flags can be matched to the device.
        String brand = Build.BRAND;
        String tags = Build.TAGS;
        String display = Build.DISPLAY;
        String product = Build.PRODUCT;
        String device = Build.DEVICE;
        int apiLevel = Build.VERSION.SDK_INT;

        Logger.log("HebrewSupporter(brand)->" + brand);
        Logger.log("HebrewSupporter(tags)->" + tags);
        Logger.log("HebrewSupporter(display)->" + display);
        Logger.log("HebrewSupporter(product)->" + product);
        Logger.log("HebrewSupporter(device)->" + device);
        Logger.log("HebrewSupporter(apiLevel)->" + apiLevel);

        // The API-level test and the first brand check run independently, before the else-if
        // chain; only the first matching branch of the chain applies, and it can add to or
        // overwrite what they set.
        try {

            // From API level 14 up, strings are reversed and alert alignment is fixed by default;
            // for example, a level 16 device that matches no branch ends with both flags true and
            // shouldReverseStringsInDraw false.
            if (apiLevel >= 14) {
                shouldReverseStrings = true;
                shouldFixAlignmentInAlert = true;
            }

            // This is a case-sensitive match outside the chain, so it sets the alert flag even
            // when a chain branch also matches.
            if (brand.contains("samsung")) {
                shouldFixAlignmentInAlert = true;
            }

            if (brand.contains("MOTO")) {
                shouldReverseStrings = true;
            }
            else if (brand.contains("google") && device.contains("passion")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }
            else if (brand.toLowerCase().contains("google") && device.contains("crespo")) {
                shouldReverseStringsInDraw = true;
                shouldReverseStrings = true;
            }
            else if (brand.toLowerCase().contains("htc_wwe") && device.contains("bravo")) {
                // Setting false here clears the reversal that the API-level test may have set, so
                // matching devices end up without string reversal whatever their API level.
                shouldReverseStrings = false;
                shouldFixAlignmentInAlert = true;
            }
            else if (product.toUpperCase().contains("KILA")) {
                shouldReverseStrings = true;
            }
            else if (product.toUpperCase().contains("OPUSONE_MIRS")) {
                shouldReverseStrings = true;
            }
            else if (brand.toUpperCase().contains("MOTO_HEBR")) {
                shouldReverseStrings = true;
            }
            else if (brand.toLowerCase().contains("samsung") && device.contains("GT-S5660")) {
                shouldReverseStrings = true;
            }
            else if (brand.toLowerCase().contains("samsung") && device.contains("GT-I7500")) {
                shouldReverseStrings = true;
            }
            else if (brand.toLowerCase().contains("samsung") && device.contains("GT-I9000")) {
                shouldFixAlignmentInAlert = true;
                shouldReverseStrings = true;
            }
            else if (brand.toLowerCase().contains("samsung") && device.contains("GT-I9001")) {
                shouldFixAlignmentInAlert = true;
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }
            else if (brand.toLowerCase().contains("samsung") && device.contains("GT-S5830")) {
                shouldFixAlignmentInAlert = true;
                shouldReverseStrings = true;
            }
            else if (brand.contains("htc_europe") && tags.contains("debug")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }
            else if (brand.contains("samsung") && product.contains("GT-P1000")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
                shouldFixAlignmentInAlert = true;
            }

            // Product checks
            else if (product.contains("htc_bravo")) {
                shouldReverseStringsInDraw = true;
            }
            else if (product.contains("htc_hero") && !display.contains("ERE27")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }
            else if (product.contains("passion") && !display.contains("FRF91")) {
                shouldReverseStrings = true;
            }
            else if (product.contains("passion") && display.contains("GRI40")) {
                shouldReverseStrings = true;
            }
            else if (product.equals("dream_devphone")) {
                shouldReverseStrings = true;
            }

            // Display checks
            else if (display.contains("htc_sapphire")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }
            else if (display.equals("ERD79") && product.equals("htc_legend")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }

            // devide checks
            else if (device.contains("GT-I5700")) {
                shouldReverseStrings = true;
            }

            else if (display.contains("htc_runnymede") || product.contains("runnymede")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = false;

            }

            // emulator checks
            else if (device.equals("generic") && product.equals("sdk")) {
                shouldReverseStrings = true;
                shouldReverseStringsInDraw = true;
            }

            // This statements will work only for emulators, otherwise it will change nothing
            if (device.equals("generic") && product.equals("sdk")) {
                shouldReverseStringsInDraw = true;
            }

        } catch (Exception e) {
            // Any exception is only printed, for example a NullPointerException from a null build
            // string. The flags keep whatever values were set before it was thrown, and the class
            // still loads.
            e.printStackTrace();
            // we don't actually want to throw an exception at the developer, we can handle this as LOGS
        }

        Logger.log("HebrewSupporter(shouldFixAlignmentInAlert )->" + shouldFixAlignmentInAlert);
        Logger.log("HebrewSupporter(shouldReverseStringsInDraw)->" + shouldReverseStringsInDraw);
        Logger.log("HebrewSupporter(shouldReverseStrings)->" + shouldReverseStrings);
    }

    /**
     * Checks if is hebrew text.
     *
     * @param txt the txt
     *
     * @return true, if is hebrew text
     */
    public static boolean isHebrewText(String txt) {

        // Input that the library check reports as null or empty counts as having no Hebrew
        // letters.
        if (com.renletix.lib.common.Util.isNullOrEmpty(txt)) {
            return false;
        }

        boolean retVal = false;

        // Stops at the first character in the ALEF to TAF range; the extra right-to-left
        // characters that charType accepts do not count here.
        for (char ch : txt.toCharArray()) {
            if (ch >= ALEF && ch <= TAF) {
                retVal = true;
                break;
            }
        }

        return retVal;
    }

    /**
     * Fix text view alignment.
     *
     * @param component the component
     */
    public static void fixTextViewAlignment(TextView component) {
        // Passes the view's gravity through ComponentState.getAlignment to get the bit set that
        // getComponentAlignment reads, then writes back the Android gravity it returns; the view's
        // current text decides whether left and right are swapped.
        component.setGravity(getComponentAlignment(ComponentState.getAlignment(component.getGravity()), component
                .getText().toString()));
    }

    /**
     * Gets the component alignment.
     *
     * @param _currentGravity the _current gravity
     * @param txt the txt
     *
     * @return the component alignment
     */
    public static int getComponentAlignment(int _currentGravity, String txt) {
        // With null or blank text, the input value comes back unchanged rather than converted to
        // Android gravity.
        if (txt == null) {
            return _currentGravity;
        }

        // extract only the text
        String tmpText = txt.trim();

        // not valid then return as it came
        if (tmpText.equals("")) {
            return _currentGravity;
        }

        // find the first Hebrew letter
        int idx = 0;
        while (idx < tmpText.length() && (tmpText.charAt(idx) < ALEF || tmpText.charAt(idx) > TAF)) {
            ++idx;
        }

        // Left and right are swapped only when the text holds a Hebrew letter and the device does
        // not reverse strings itself.
        boolean b = (tmpText.length() != idx) && (tmpText.charAt(idx) >= ALEF) && (tmpText.charAt(idx) <= TAF)
                && !shouldReverseStrings;
        int ret = 0;
        // left justified
        if ((_currentGravity & 1) > 0) {
            // Example: input 9 (left and top) with Hebrew text and shouldReverseStrings false
            // gives Gravity.RIGHT, and the top bit below then adds Gravity.TOP; an input with none
            // of the six bits gives 0.
            ret = b ? Gravity.RIGHT : Gravity.LEFT;
        }
        // right justified
        if ((_currentGravity & 4) > 0) {
            // ORs onto any side already chosen for the left bit, so an input with both bits set
            // gets both sides.
            ret = b ? (ret | Gravity.LEFT) : (ret | Gravity.RIGHT);
        }
        // centered
        if ((_currentGravity & 2) > 0) {
            ret = ret | Gravity.CENTER_HORIZONTAL;
        }
        // top
        if ((_currentGravity & 8) > 0) {
            ret = ret | Gravity.TOP;
        }
        // middle
        if ((_currentGravity & 0x10) > 0) {
            ret = ret | Gravity.CENTER_VERTICAL;
        }
        // bottom
        if ((_currentGravity & 0x20) > 0) {
            ret = ret | Gravity.BOTTOM;
        }
        return ret;
    }

    /**
     * Normalize.
     *
     * @param str the str
     *
     * @return the string
     */
    public static String Normalize(String str) {
        // Until the first right-to-left token, each token is appended after the text so far. The
        // first token of two or more chars whose first or second char is right-to-left is reversed
        // and prepended, and it switches isHebrew on; every later token is then prepended.
        // Example: "דה abc" becomes "הד ", then "abc הד ", trimmed to "abc הד".
        String retval = "";
        // isHebrew is static and reset at each call, so afterwards it tells whether this input
        // held a right-to-left token, until the next call changes it.
        isHebrew = false;

        try {

            // Only the space character separates tokens; tabs and other whitespace stay inside
            // tokens.
            StringTokenizer st = new StringTokenizer(str, " ");

            while (st.hasMoreElements()) {
                StringBuilder tmp = new StringBuilder(st.nextToken());
                // Tokens over one char that start with right-to-left text are reversed
                if (tmp.length() > 1) {
                    // Checking two characters lets a token that opens with one neutral or
                    // left-to-right character, such as a quote before Hebrew, still count as
                    // right-to-left.
                    int f = charType(tmp.charAt(0));
                    int s = charType(tmp.charAt(1));

                    if (f == RIGHT_TO_LEFT || s == RIGHT_TO_LEFT) {
                        tmp = new StringBuilder(reverse(tmp.toString()));
                        retval = tmp.toString() + " " + retval;
                        isHebrew = true;
                    }
                    else {
                        if (!isHebrew) {
                            retval = retval + " " + tmp.toString();
                        }
                        else {
                            retval = tmp.toString() + " " + retval;
                        }

                    }
                }

                // Single-char tokens follow the current direction
                else if (isHebrew) {
                    retval = tmp.toString() + " " + retval;
                }
                else {
                    retval = retval + " " + tmp.toString();
                }
            }

        } catch (Exception e) {
            // A null input makes the StringTokenizer constructor throw, so null returns an empty
            // string; other failures return the partly built, untrimmed result.
            e.printStackTrace();
            return retval;
        }
        return retval.trim();
    }

    /**
     * Reverse.
     *
     * @param str the str
     *
     * @return the string
     */
    public static String reverse(String str) {
        // Null and empty input are returned as given; otherwise chars are copied from last to
        // first one at a time, so "abc" gives "cba".
        if (str == null) {
            return null;
        }

        StringBuilder ret = new StringBuilder(str);
        if (ret.length() == 0) {
            return str;
        }
        int i = ret.length() - 1;
        String ret2 = "";
        for (; i > -1;) {
            ret2 = ret2 + ret.charAt(i--);
        }
        return ret2;
    }

    /**
     * Char type.
     *
     * @param c the c
     *
     * @return the int
     */
    public static final int charType(char c) {

        // Right-to-left covers the ALEF to TAF range plus three further code points. ASCII letters
        // and digits are left-to-right, and everything else, including space and punctuation, is
        // neutral.
        if ((c >= ALEF && c <= TAF) || c == 0x20aa || c == 0x200f || c == 0x2015) {
            return RIGHT_TO_LEFT;
        }

        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            return LEFT_TO_RIGHT;
        }

        return NEUTRAL;
    }
}

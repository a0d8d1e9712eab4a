package com.renletix.common.util;

import com.renletix.common.log.Logger;

import java.util.StringTokenizer;

/**
 * The Class Hebrew.
 */
public class Hebrew {

    /** The is hebrew. */
    public static volatile boolean isHebrew = false;

    /** The Constant RIGHT_TO_LEFT. */
    public static final int RIGHT_TO_LEFT = 'R';

    /** The Constant LEFT_TO_RIGHT. */
    public static final int LEFT_TO_RIGHT = 'L';

    /** The Constant NEUTRAL. */
    public static final int NEUTRAL = 'N';

    /** The Constant ALEF. */
    static final char ALEF = 0x05D0;

    /** The Constant TAF. */
    static final char TAF = 0x05EA;

    /**
     * Normalize.
     *
     * @param str the str
     *
     * @return the string
     */
    public static String Normalize(String str) {
        // Tokens are split on single spaces only, so runs of spaces collapse and tabs stay inside
        // tokens. A null str throws inside the try and returns "".
        String retval = "";
        // Reset per call; the flag then tracks whether any right-to-left token has been met so far
        // in this string.
        isHebrew = false;

        try {

            StringTokenizer st = new StringTokenizer(str, " ");

            while (st.hasMoreElements()) {
                StringBuilder tmp = new StringBuilder(st.nextToken());
                // Tokens over one char that start with right-to-left text are reversed
                if (tmp.length() > 1) {
                    // Only the first two chars decide the direction, so "a1" stays left-to-right
                    // while "(א" counts as right-to-left.
                    int f = charType(tmp.charAt(0));
                    int s = charType(tmp.charAt(1));

                    if (f == RIGHT_TO_LEFT || s == RIGHT_TO_LEFT) {
                        tmp = new StringBuilder(reverse(tmp.toString()));
                        // Right-to-left tokens are prepended, so "אב גד" becomes "דג בא" after
                        // reversal and reordering.
                        retval = tmp.toString() + " " + retval;
                        isHebrew = true;
                    }
                    else {
                        // Once a right-to-left token has been seen, later left-to-right tokens are
                        // prepended too, keeping them in the right-to-left run.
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
            e.printStackTrace();
            Logger.log("hebrewNormalize.Exception->" + e);
            // On failure the partial result is returned without trim, so it may keep a leading
            // space.
            return retval;
        }
        // Appending always adds a leading space, which trim removes.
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
        if (str == null) {
            return null;
        }

        StringBuilder ret = new StringBuilder(str);
        if (ret.length() == 0) {
            return str;
        }
        // Builds the result by string concatenation, so the cost is quadratic in length.
        int i = ret.length() - 1;
        String ret2 = "";
        for (; i > -1;) {
            ret2 = ret2 + ret.charAt(i--);
        }
        return ret2;
    }

    /**
     * Checks if is number.
     *
     * @param str the str
     *
     * @return true, if is number
     */
    public static boolean isNumber(String str) {
        try {
            // Only plain decimal ints in int range pass; "", null, signs past range and decimals
            // fail.
            Integer.parseInt(str);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Normalize the End Of Strring. Moves a trailing punctuation mark to the start of the string
     * and mirrors all braces.
     *
     * @param str the query
     *
     * @return the string
     */
    public static String normalizeTheEndOfStrring(String str) {
        if (str == null || str.length() == 0) {
            return str;
        }

        StringBuilder sb = new StringBuilder();
        // Only one trailing mark is moved, e.g. "abc?" becomes "?abc"; "abc?!" becomes "!abc?".
        if (str.endsWith(".") || str.endsWith(":") || str.endsWith(";") || str.endsWith(",") || str.endsWith("!")
                || str.endsWith("?")) {
            sb.append(str.charAt(str.length() - 1));
            String tmp = str.substring(0, str.length() - 1);
            sb.append(tmp);
        }
        else {
            sb.append(str);
        }

        // Braces are mirrored after the move, so every bracket in the string is flipped, not just
        // the end.
        str = replaceBraces(sb.toString());
        return str;
    }

    /**
     * this method replace all the braces;
     * 
     * @param str the string
     * @return the string with every brace swapped for its mirror
     */
    public static String replaceBraces(String str) {
        if (str == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(str);
        if (sb.length() == 0) {
            return str;
        }

        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            switch (c) {
                case '(':
                    c = ')';
                    break;
                case ')':
                    c = '(';
                    break;
                case '[':
                    c = ']';
                    break;
                case ']':
                    c = '[';
                    break;
                case '{':
                    c = '}';
                    break;
                case '}':
                    c = '{';
                    break;
                case '<':
                    c = '>';
                    break;
                case '>':
                    c = '<';
                    break;

            }

            // Chars not in the switch are written back unchanged.
            sb.setCharAt(i, c);
        }
        
        return sb.toString();
    }

    /**
     * Char type.
     *
     * @param c the c
     *
     * @return the int
     */
    public static final int charType(char c) {

        // Besides the Hebrew letter block, three extra code points are treated as right-to-left.
        if ((c >= ALEF && c <= TAF) || c == 0x20aa || c == 0x200f || c == 0x2015) {
            return RIGHT_TO_LEFT;
        }

        // Only ASCII letters and digits are left-to-right; everything else, including accented
        // Latin, is neutral.
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
            return LEFT_TO_RIGHT;
        }

        return NEUTRAL;
    }
}

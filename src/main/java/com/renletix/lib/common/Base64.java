/*
 * Turns the bytes decoded by the util Base64 into UTF-8 text; byte sequences that are not valid
 * UTF-8 become replacement characters.
 */
package com.renletix.lib.common;

import java.nio.charset.StandardCharsets;

public class Base64
{
    /**
     * Decodes Base64 text to a UTF-8 string; bad input throws IllegalArgumentException.
     */
    public static String Decode(String s)
    {
        return new String(com.renletix.common.util.Base64.decode(s), StandardCharsets.UTF_8);
    }
}

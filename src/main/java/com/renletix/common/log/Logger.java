/*
 * Prints messages to standard output only while the static isDebug flag is true.
 */
package com.renletix.common.log;

public class Logger {
    public static boolean isDebug = true;

    public static void log(String msg) {
        if (isDebug)
            System.out.println(msg);
    }
}

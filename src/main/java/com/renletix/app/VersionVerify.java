/*
 * Maps the XML version-check response (root xmlResponse) onto public string fields through Simple
 * XML annotations, and holds four sample responses, one for each status: WARNING, UPDATE, VALID
 * and INVALID. Because of the constructor's defaults, an instance reads as INVALID with code 999
 * until parsing fills it.
 */
package com.renletix.app;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "xmlResponse")
public class VersionVerify {
    /**
     * The sample bodies share one layout and one message and differ only in status. Only the
     * INVALID sample fills error_code, with 999, the same value the constructor sets by default.
     */
    public static String DemoStringWarning = "<xmlResponse><error_code></error_code><status>WARNING</status><updateUrl>https://market.android.com/details?id=com.renletix.doctorportal</updateUrl><message>\u05dc\u05e7\u05d5\u05d7 \u05e0\u05db\u05d1\u05d3, \u05e9\u05d9\u05e4\u05e8\u05e0\u05d5 \u05d5\u05e9\u05d9\u05d3\u05e8\u05d2\u05e0\u05d5 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4, \u05d0\u05e0\u05d0 \u05e9\u05d3\u05e8\u05d2 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05e8\u05e9\u05d5\u05ea\u05da</message></xmlResponse>";
    public static String DemoStringUpdate = "<xmlResponse><error_code></error_code><status>UPDATE</status><updateUrl>https://market.android.com/details?id=com.renletix.doctorportal</updateUrl><message>\u05dc\u05e7\u05d5\u05d7 \u05e0\u05db\u05d1\u05d3, \u05e9\u05d9\u05e4\u05e8\u05e0\u05d5 \u05d5\u05e9\u05d9\u05d3\u05e8\u05d2\u05e0\u05d5 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4, \u05d0\u05e0\u05d0 \u05e9\u05d3\u05e8\u05d2 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05e8\u05e9\u05d5\u05ea\u05da</message></xmlResponse>";
    public static String DemoStringVALID = "<xmlResponse><error_code></error_code><status>VALID</status><updateUrl>https://market.android.com/details?id=com.renletix.doctorportal</updateUrl><message>\u05dc\u05e7\u05d5\u05d7 \u05e0\u05db\u05d1\u05d3, \u05e9\u05d9\u05e4\u05e8\u05e0\u05d5 \u05d5\u05e9\u05d9\u05d3\u05e8\u05d2\u05e0\u05d5 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4, \u05d0\u05e0\u05d0 \u05e9\u05d3\u05e8\u05d2 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05e8\u05e9\u05d5\u05ea\u05da</message></xmlResponse>";
    public static String DemoStringInvalid = "<xmlResponse><error_code>999</error_code><status>INVALID</status><updateUrl>https://market.android.com/details?id=com.renletix.doctorportal</updateUrl><message>\u05dc\u05e7\u05d5\u05d7 \u05e0\u05db\u05d1\u05d3, \u05e9\u05d9\u05e4\u05e8\u05e0\u05d5 \u05d5\u05e9\u05d9\u05d3\u05e8\u05d2\u05e0\u05d5 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4, \u05d0\u05e0\u05d0 \u05e9\u05d3\u05e8\u05d2 \u05d0\u05ea \u05d4\u05d0\u05e4\u05dc\u05d9\u05e7\u05e6\u05d9\u05d4 \u05e9\u05d1\u05e8\u05e9\u05d5\u05ea\u05da</message></xmlResponse>";

    @Element(name = "message", required = false)
    public String message;

    /**
     * status and error_code are required, so Simple XML fails the read when either element is
     * absent. The other elements may be missing and then keep the constructor's values.
     */
    @Element(name = "status", required = true)
    public String status;

    @Element(name = "error_code", required = true)
    public String error_code;

    /**
     * error_message and WhatsNew get no default in the constructor, so they stay null when the
     * response omits them. The other optional strings fall back to empty instead.
     */
    @Element(name = "error_message", required = false)
    public String error_message;

    @Element(name = "updateUrl", required = false)
    public String updateUrl;

    @Element(name = "InstallationInstructions", required = false)
    public String InstallationInstructions;

    @Element(name = "WhatsNew", required = false)
    public String WhatsNew;

    /**
     * Simple XML builds the object through this no-argument constructor and then sets only the
     * fields whose elements appear, so these values are the fallbacks.
     */
    public VersionVerify() {
        message = "";
        status = "INVALID";
        error_code = "999";
        updateUrl = "";
        InstallationInstructions = "";
    }
}

package com.renletix.lib.model;

import android.graphics.Color;

import com.renletix.lib.common.Base64;
import com.renletix.lib.common.Util;

import java.util.HashMap;

/**
 * Protocol of the remote data source rows. Also several helpers to transform
 * row data to be displayed in Java screen.
 */
public class RemoteDataSourceProtocol {

    public static final String CONTROLS_SEPARATOR = ",";                //constant for spliting controls
    public static final String ATTRIBUTES_SEPARATOR = ";";              //constant for spliting control's attributes
    public static final String LINES_SEPARATOR = "#";                   //constant for spliting lines

    public static final String EXTENSION = "extension/";
    public static final String SHOW = "show";

    public static final String TEXT_COLOR = "text/color=";
    public static final String RESOURCE_URL_EMPTY = "AsyncData";
    public static final String RESOURCE_URL_DATA = "AsyncData_";
    public static final String TEXT = "text/";
    public static final String TEXT_BASE64 = "text/Base64=";
    public static final String HTML_BASE64 = "html/Base64=";

    public static final String IMAGE_URL = "image/src=";                //current image href.
    public static final String HINT = "hint/=";

    public static final String BTN_COMMAND = "command/=";
    public static final String NAN = "NAN";

    //actions//
    public static final String ACTION_SEPARATOR = "_";

    public static final String EVENT_ID = "eventId=";                //id for repeated event
    public static final String ACTION = "action=";                    //action name to execute on repeated event
    //filter name
    public static final String FILTER_String = "filter=";                    //filter name

    //sectionId value for action
    public static final String SECTION_ID = "sectionId=";            //target sectionId

    /**
     * Enumeration of attributes, transforms string to hashmap.
     */
    public static class RDSPLine {

        HashMap<String, String> extensions = new HashMap<String, String>();
        HashMap<Integer, String[]> controlsData = new HashMap<Integer, String[]>();

        /**
         * Constructor
         *
         * @param line line of data(RDS presentation)
         */
        public RDSPLine(String line) {

            // Each comma-separated piece becomes one control's attribute list, keyed by its
            // position from 0. The extension part is split by commas too, so it also takes up
            // slots here. A trailing empty piece is dropped by String.split.
            String[] atrs = line.split(CONTROLS_SEPARATOR);

            //extensions were found.
            if (line.contains(EXTENSION)) {
                // Everything from the first "extension/" to the end of the line counts as
                // extension text, commas included. So an extension must be the last piece of a
                // line.
                int indexOfExt = line.indexOf(EXTENSION);
                String extension = line.substring(indexOfExt);
                extension = extension.substring(EXTENSION.length());

                // Only sectionId=, eventId= and action= are kept. Any other attribute is ignored,
                // and a repeated key keeps its last value.
                String[] extAtrs = Util.split(extension, ATTRIBUTES_SEPARATOR);

                for (int i = 0; i < extAtrs.length; i++) {
                    if (extAtrs[i].startsWith(SECTION_ID)) {
                        String sectionId = extAtrs[i].substring(SECTION_ID.length());
                        extensions.put(SECTION_ID, sectionId);
                    } else if (extAtrs[i].startsWith(EVENT_ID)) {
                        String eventId = extAtrs[i].substring(EVENT_ID.length());
                        extensions.put(EVENT_ID, eventId);
                    } else if (extAtrs[i].startsWith(ACTION)) {
                        String action = extAtrs[i].substring(ACTION.length());
                        extensions.put(ACTION, action);
                    }

                }
            }
            //iterate controls
            for (int i = 0; i < atrs.length; i++) {
                String[] attributes = atrs[i].split(ATTRIBUTES_SEPARATOR);
                controlsData.put(i, attributes);
            }
        }

        /**
         * Checks for extensions, to know if it was a repeated row
         *
         * @return true if row have at least on extension
         */
        public boolean isHasExtensions() {
            // A line with "extension/" but none of the three known keys has no extensions.
            return extensions.isEmpty() ? false : true;
        }

        /**
         * Returns row extension value by key
         *
         * @param key
         * @return
         */
        public String getExtensionByKey(String key) {
            return extensions.get(key);
        }

        /**
         * The first matching attribute wins, and a color attribute is skipped. Base64 prefixes are
         * tested before "text/" because both also start with "text/". An index with no entry
         * throws NullPointerException.
         */
        public String getText(int index) {

            String[] controlAtr = controlsData.get(index);

            int length = controlAtr.length;
            for (int i = 0; i < length; i++) {
                String a = controlAtr[i];
                if (a.startsWith(TEXT_COLOR)) {
                } else if (isTextBase64(a)) {
                    return getDecodedText(a);
                } else if (isHTMLBase64(a)) {
                    return getDecodedHTML(a);
                } else if (isTextPlain(a)) {
                    return getPlainText(a);
                }
            }
            // Empty string when the control has no text attribute.
            return "";
        }

        public String getHint(int index) {

            String[] controlAtr = controlsData.get(index);

            int length = controlAtr.length;
            for (int i = 0; i < length; i++) {
                String a = controlAtr[i];
                if (a.startsWith(HINT)) {
                    return a.substring(HINT.length());
                }
            }
            return "";
        }


        public String getCommand(int index) {
            String[] controlAtr = controlsData.get(index);
            int length = controlAtr.length;
            for (int i = 0; i < length; i++) {
                String a = controlAtr[i];
                if (a.startsWith(BTN_COMMAND)) {
                    return a.substring(BTN_COMMAND.length());
                }
            }
            return "";
        }

        /**
         * Returns color converted from hex presentation
         *
         * @param index index of column to get
         * @return int representation of color
         */
        public int getColor(int index) {
            String[] controlAtr = controlsData.get(index);
            int length = controlAtr.length;
            for (int i = 0; i < length; i++) {
                String a = controlAtr[i];
                if (a.startsWith(TEXT_COLOR)) {
                    return Util.convertRGBStringToColor(a.substring(TEXT_COLOR.length()));
                }
            }
            // White is the "no color given" value. Callers skip recoloring on white, so an
            // explicit white color has no effect.
            return Color.WHITE;
        }

        public String getImageName(int index) {
            String[] controlAtr = controlsData.get(index);
            int length = controlAtr.length;
            for (int i = 0; i < length; i++) {
                String a = controlAtr[i];
                if (a.startsWith(IMAGE_URL)) {
                    return a.substring(IMAGE_URL.length());
                }
            }
            // Null, not empty, when there is no image; callers test for null.
            return null;
        }

        /**
         * Checks if column is NAN.
         *
         * @param index index of column to checks
         * @return true if column is NAN
         */
        public boolean isNaN(int index) {
            // A missing or empty index counts as NAN, so callers can probe any index safely.
            String[] columns = controlsData.get(index);
            if (columns == null || columns.length == 0) {
                return true;
            }
            // A column is NAN only when NAN is its single attribute. A NAN mixed with other
            // attributes is still shown.
            if (columns.length == 1 && RemoteDataSourceProtocol.isNaN(columns[0])) {
                return true;
            } else {
                return false;
            }
        }

    }

    //----------------------------------------------RDS Helpers-----------------------------------

    /**
     * Checks if columns value is 'NAN'
     *
     * @param remoteData  columns value
     * @return true if columns is NAN
     */
    public static boolean isNaN(String remoteData) {
        // This is a prefix test, so any value starting with "NAN" matches. A null value throws.
        return remoteData.startsWith(NAN);
    }

    /**
     * Checks if columns value is plain text.
     *
     * @param remoteData  columns value
     * @return true if columns is plain text
     */
    public static boolean isTextPlain(String remoteData) {
        return remoteData.startsWith(TEXT);
    }

    /**
     * Checks if columns value is Base64 plain text.
     *
     * @param remoteData columns value
     * @return true if columns value is Base64 plain text
     */
    public static boolean isTextBase64(String remoteData) {
        return remoteData.startsWith(TEXT_BASE64);
    }

    /**
     * Checks if columns value is Base64 HTML value.
     *
     * @param remoteData columns value
     * @return true if columns value is Base64 HTML
     */
    public static boolean isHTMLBase64(String remoteData) {
        return remoteData.startsWith(HTML_BASE64);
    }

    /**
     * Returns decoded from Base64 HTML value.
     *
     * @param remoteData columns Base64 HTML value
     * @return decoded HTML text
     */
    public static String getDecodedHTML(String remoteData) {
        // The caller must have checked isHTMLBase64 first. Otherwise the prefix cut removes the
        // wrong characters.
        return Base64.Decode(remoteData.substring(HTML_BASE64.length()));
    }

    /**
     * Returns decoded from Base64 text value.
     *
     * @param remoteData text columns value
     * @return decoded text
     */
    public static String getDecodedText(String remoteData) {
        return Base64.Decode(remoteData.substring(TEXT_BASE64.length()));
    }

    /**
     * Returns plain text from columns
     *
     * @param remoteData columns value
     * @return plain text
     */
    public static String getPlainText(String remoteData) {
        // For example "text/Hello" gives "Hello".
        return remoteData.substring(TEXT.length());
    }

    /**
     * Returns image name from columns
     *
     * @param remoteData image columns data
     * @return image name
     */
    public static String getImageName(String remoteData) {
        return remoteData.substring(IMAGE_URL.length());
    }

}

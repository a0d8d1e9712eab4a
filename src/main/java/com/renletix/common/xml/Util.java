package com.renletix.common.xml;

public class Util {
    
    public static final String ID = "id";
    public static final String LANGUAGE = "language";
    
    /**
     * Returns an XML start tag
     * 
     * @param tagName
     * @return
     */
    public static String startTag(String tagName) {
        return startTag(tagName, true);
    }

    /**
     * Returns an XML start tag with or without ">"
     * 
     * @param tagName
     * @param appendClose
     * @return
     */
    public static String startTag(String tagName, boolean appendClose) {
        // Without the ">" the caller can append attributes before closing the tag.
        return "<" + tagName + (appendClose ? ">" : "");
    }
    
    /**
     * Returns an XML end tag
     * 
     * @param tagName
     * @return
     */
    public static String endTag(String tagName) {
        return "</" + tagName + ">";
    }
    
    
    /**
     * Returns an XML attribute
     * 
     * @param name
     * @param value
     * @return
     */
    public static String attribute(String name, String value) {
        // The value is inserted as is, so a quote or "&" in it yields malformed XML; the leading
        // space separates it from the tag name.
        return " " + name + "=\"" + value + "\"";
    }

}

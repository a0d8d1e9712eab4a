package com.renletix.common.xml;

import java.util.Hashtable;

/**
 * Listener notified of events during XML parsing
 */
public interface XMLEventListener {
    
    /**
     * Called when a starting tag is encountered
     * 
     * @param name
     * @param attributes collection of String pairs representing the different attributes on the tag
     */
    void tagStarted(String name, Hashtable attributes);
    
    /**
     * Called after an ending tag is encountered
     * 
     * @param name
     */
    void tagEnded(String name);
    
    /**
     * Called when text which is not a tag is encountered
     * 
     * @param text
     */
    void plaintextEncountered(String text);
    
}

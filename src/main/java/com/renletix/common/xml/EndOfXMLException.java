package com.renletix.common.xml;

/**
 * Thrown while parsing an XML string which has marked the end of itself
 * 
 */
public class EndOfXMLException extends Exception{

}

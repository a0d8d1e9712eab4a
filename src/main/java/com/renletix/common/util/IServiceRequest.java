package com.renletix.common.util;

/**
 * 
 * This interface provides method for testing/running a HTTP request
 */
public interface IServiceRequest {
    
    /**
     * The function will answer according to the settings of the request
     * @return the URL complete with the parameters added
     */
    String GetUrl();
    
    /**
     * The function will serve as the handler for the reply, the saving, and HTML parsing etc
     */
    void HandlesResponse();
    
    /**
     * The function will answer according to the settings of the request
     * @return True if the response has returned after requested from server, and if it is a positive response
     *          False if it has timed out, or if it is a negative response
     */
    boolean HasRequestOk();
}

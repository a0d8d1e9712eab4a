package com.renletix.common.util;

/**
 * 
 * This class represent a simple Key/Value pair structure
 */
public class KeyValue {
    
    private Object _key = null;
    private Object _value = null;
    
    /**
     * Initializes a new instance of the KeyValue class.
     */
    public KeyValue(Object key, Object value) {
        _key = key;
        _value = value;
    }
    
    /** 
     * Returns the key
     */
    public Object getKey() {
        return _key;
    }
    
    /** 
     * Returns the value
     */
    public Object getValue() {
        return _value;
    }
    
    @Override
    public String toString() {
        // Null parts print as "null", e.g. "id - null".
        return _key+" - "+_value;
    }
}

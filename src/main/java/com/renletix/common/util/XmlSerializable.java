package com.renletix.common.util;

import com.renletix.common.xml.objectmodel.Node;

/**
 * This interface highlights the fact that a class is capable of serializing itself into an XML string and of reconstructing itself from XML tree node
 *
 */
public interface XmlSerializable {
    
    /**
     * Returns an XML string representation of this object
     * 
     * @return
     */
    String serialize();
    
    /**
     * Reconstructs the object from the XML Tree Node representation
     * 
     * @param node
     * 
     * @return  true if the deserialization succeeded, false otherwise
     */
    boolean deserialize(Node node);
    
    /**
     * Returns the name of the XML node that should be associated with this object
     * 
     * @return
     */
    String getNodeName();
    

}

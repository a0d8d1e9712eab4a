package com.renletix.common.util;

import com.renletix.common.xml.objectmodel.Node;
import com.renletix.common.xml.objectmodel.TreeBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represent a language pack. It holds a hashtable with the labels.
 */
public class LanguagePack implements XmlSerializable {
    
    /** The Singleton LanguagePack instance. */
    private static LanguagePack _this = null;
    
    /** The language code string. */
    private String _lang = "";
    
    // key is the id, value is the text
    /** The entries. */
    private Hashtable _entries = new Hashtable();
    
    /**
     * Private constructor; use getInstance().
     */
    private LanguagePack() {}
    
    /**
     * Private constructor to allow only singleton functionality.
     *
     * @param lang the lang
     * @param entries the entries
     */
    private LanguagePack(String lang, Hashtable entries) {
        _lang = lang;
        _entries = entries;
    }
    
    
    /**
     * Get LanguagePack instance
     *
     * @return this
     */
    public static LanguagePack getInstance() {
        // Lazy creation without synchronization, so concurrent first calls can make two instances.
        if (_this == null){
            _this = new LanguagePack();
        }
        return _this;
    }
    
    /* (non-Javadoc)
     * @see com.renletix.common.util.XmlSerializable#serialize()
     */
    @Override
    public String serialize() {
        try {
            String XML_ROOT_NODE = getNodeName();
            String XML_LANG_ATTR = "id";
            String XML_HEADER = "<?xml version='1.0' encoding='UTF-8'?>";
            
            StringBuilder sb = new StringBuilder();
            sb.append(XML_HEADER);
            sb.append("<");
            sb.append(XML_ROOT_NODE);
            sb.append(" ");
            sb.append(XML_LANG_ATTR);
            sb.append("=");
            // _lang and the values are written as-is with no XML escaping, so quotes or '<' break
            // the document.
            sb.append("\"" + _lang + "\"");
            sb.append(">");
            // go over all the entries
            for (Enumeration e = _entries.keys(); e.hasMoreElements();) {
                // Assumes every key and value is a String; anything else throws and serialize
                // returns "".
                String key = (String) e.nextElement();
                String val = (String) _entries.get(key);
                if ((key != null) && (val != null) && (key.length() > 0)) {
                    sb.append(com.renletix.common.xml.Util.startTag(key));
                    sb.append(val);
                    sb.append(com.renletix.common.xml.Util.endTag(key));
                }
            }
            sb.append(com.renletix.common.xml.Util.endTag(XML_ROOT_NODE));
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    
    /* (non-Javadoc)
     * @see com.renletix.common.util.XmlSerializable#deserialize(com.renletix.common.xml.objectmodel.Node)
     */
    @Override
    public boolean deserialize(Node node) {
        if (node.getAttribute("id") == null) {
            return false;
        }
        
        _lang = node.getAttribute("id");
        // Entries are cleared only after the id check passes, so a rejected node keeps the old
        // labels.
        _entries.clear();
        for (int i = 0; i < node.getChildren().size(); i++) {
            Node tmp = (Node) node.getChildren().elementAt(i);
            // Child element names become keys; a repeated name keeps the last text.
            _entries.put(tmp.getName(), tmp.getText());
        }
        
        return true;
    }
    
    /**
     * getLanguage
     * Returns the language code for this specific language pack
     */
    public String getLanguage() {
        return _lang;
    }
    
    /**
     * get Entries
     *  Returns the Hashtable of entries for this specific language pack
     * @return the entries
     */
    public Hashtable getEntries() {
        // Returns the live table, so caller changes affect this pack.
        return _entries;
    }
    
    /**
     * getEntry
     *
     *Returns the specific entry (label) of the language pack regarding to the specified key,
     * or it's value by default in case there is no entry for this key.
     */
    public String getEntry(String key) {
        String val = "";
        if ((key == null) || ("".equals(key))) {
            return val;
        }
        // Missing keys fall back to the key itself, e.g. getEntry("ok") gives "ok" when absent.
        val = (String) _entries.get(key);
        if (val == null) {
            val = getDefault(key);
        }
        return val;
    }
    
    /**
     * Return a byte array representation of this instance.
     *
     * @return the byte[]
     */
    public byte[] toByteArray() {
        try {
            return serialize().getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // On failure returns a one-byte array, not an empty one.
        return new byte[1];
    }
    
    /**
     * Reconstruct this instance from a byte array.
     *
     * @param buffer the buffer
     *
     * @return true, if successful
     */
    public boolean fromByteArray(byte[] buffer) {
        try {
            TreeBuilder tb = new TreeBuilder();
            // A null buffer throws and the method returns false.
            ByteArrayInputStream in = new ByteArrayInputStream(buffer, 0, buffer.length);
            Node node = tb.createTree(new InputStreamReader(in, "UTF-8"));
            return deserialize(node);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return false;
    }
    
    /**
     * Returns the key itself as the fallback value
     *
     * @param key the key
     *
     * @return the default
     */
    private String getDefault(String key) {
        return key;
    }

	@Override
	public String getNodeName() {
		return "language";
	}
}

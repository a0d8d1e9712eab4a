/*
 * Parses a manifest XML string and keeps, for each TG element under the root, a mapping from its N
 * and S attributes joined by an underscore to its MAP attribute. For example, N "grid", S "2" and
 * MAP "x" give the key "grid_2" with the value "x". Elements with an empty MAP are skipped.
 */
package com.renletix.common.state;

import com.renletix.common.log.Logger;
import com.renletix.common.util.Util;
import com.renletix.common.xml.objectmodel.Node;
import com.renletix.common.xml.objectmodel.TreeBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class Manifest {

	private String _hostPath = "";

	private Hashtable _tags = new Hashtable();

	private Hashtable _loadedTags = new Hashtable();

	/**
	 * Parses the manifest XML and collects the "TG" tag mappings.
	 * 
	 * @param source
	 * @param hostUrl
	 */
	public Manifest(String source, String hostUrl) {
		_hostPath = hostUrl;
		try {
			TreeBuilder parser = new TreeBuilder();
			// The string is encoded to UTF-8 bytes and read back with the same charset, so the
			// parser sees the original characters.
			InputStreamReader stream = new InputStreamReader(new ByteArrayInputStream(source.getBytes("UTF-8")), "UTF-8");
			Node root = parser.createTree(stream, false);
			Vector tagNodes = root.getChildrenByName("TG");
			log("Manifest", "tag nodes: " + tagNodes.size());
			for (int i = 0; i < tagNodes.size(); i++) {
				Node tagNode = (Node) tagNodes.elementAt(i);
				String key = tagNode.getAttribute("N") + "_" + tagNode.getAttribute("S");
				String value = tagNode.getAttribute("MAP");
				if ((!Util.isNullOrEmpty(value)) && (!Util.isNullOrEmpty(key))) {
					_tags.put(key, value);
				}
			}

		} catch (Exception e) {
			// A parse error is printed and logged rather than thrown, leaving only the tags read
			// before it.
			e.printStackTrace();
			log("Manifest", e.getMessage());
		}
	}

	private void log(String key, String value) {
		Logger.log("Manifest." + key + "\t" + value);
	}
}

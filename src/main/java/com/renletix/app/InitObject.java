/*
 * Maps an XML document whose root is xmlResponse onto public fields through Simple XML
 * annotations. Every element is declared with required=false, so a missing element leaves its
 * field at the initial value shown: an empty string, false, an empty list, or null for
 * ObjectsToDisplay.
 */
package com.renletix.app;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="xmlResponse")
public class InitObject {

	@Element(name="Error_Message", required=false)
public String Error_Message= "";
	
	@Element(name="Error_Header", required=false)
	public String Error_Header= "";
	
	@Element(name="UserID", required=false)
	public String UserID="";

	@Element(name="FullName", required=false)
	public String FullName ="";
	
	@Element(name="Email", required=false)
	public String Email="";

	@Element(name="HaveIregularResults", required=false)
	public Boolean HaveIregularResults = false;
	
	@Element(name="LastLogin", required=false)
	public String LastLogin="";
	
	@Element(name="IsManager", required=false)
	public Boolean IsManager = false;
	
	/**
	 * GroupName is read as a list of strings; without that element the list stays empty rather
	 * than null.
	 */
	public @ElementList(name="GroupName", required = false) 
	List<String> GroupName = new ArrayList<String>();

	@Element(name="InstallationInstructions", required=false)
	public String InstallationInstructions="";
	
	@Element(name="ObjectsToDisplay", required=false)
	public ClsObjectsToDisplayList clsObjectsToDisplayList = null;
}

package com.renletix.activities.businessdata;

/**
 *The data of a business that should be displayed following search on "מיקום עסק\נקודת בריאות\ביטוח עובדים".
 */
public class BusinessData {

	/**
	 * Every field below has a non-null default, so a business whose values were never filled reads
	 * as empty text or zero rather than null.
	 */
	public static final int PARAMETERS_COUNT = 7;
	public static final float MAX_DISTANCE = 5000;
	public int ObjectID  = 0;
	public String Name = "";
	public String City = "";
	public String StreetAddress = "";
	public double Longitude = 0;
	public double Latitude = 0;
	public int PictureType = 0;
	public int ServiceID  = 0;
	public int BusinessID  = 0;
	/**
	 * Starts at 0 and is not computed in this class.
	 */
	public double DistanceTo=0;
	
	
}

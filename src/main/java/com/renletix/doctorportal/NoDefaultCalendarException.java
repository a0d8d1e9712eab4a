/*
 * Checked exception thrown by pushAppointmentsToCalender when no default calendar is saved.
 */
package com.renletix.doctorportal;

public class NoDefaultCalendarException extends Exception
{
	public NoDefaultCalendarException(String str)
	{
		super(str);
	}
}

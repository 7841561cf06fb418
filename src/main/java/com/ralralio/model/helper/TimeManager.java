/*
 * Static helpers that parse and format timestamps in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in
 * UTC, and compare instants with the current time. The string overload of isDateInPast and
 * addDaysToDate both parse through getCalendarFromDate. Text that does not match the pattern
 * therefore raises ParseException from either one.
 */
package com.ralralio.model.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeManager {
	public static boolean isDateInPast(String date) throws ParseException {
		Calendar cal = getCalendarFromDate(date);
		System.out.println("Current time = " + Calendar.getInstance().getTimeInMillis());
		System.out.println("Expiration = " + date+ " Cal time = " + cal.getTimeInMillis());
		// The clock is read again for the returned value, so at the boundary the logged verdict
		// and the result can come from different instants.
		System.out.println("Is expired = " + ((Calendar.getInstance().after(cal)) ? "true" : "false"));
		return Calendar.getInstance().after(cal);
	}
	
	public static boolean isDateInPast(long dateInMills) throws ParseException {
		long currentTime = Calendar.getInstance().getTimeInMillis();
		// The comparison is strict, so an instant equal to the current millisecond is not in the
		// past.
		return currentTime > dateInMills;
	}
	
	/**
	 * Parses a date in the ISO format (yyyy-MM-dd'T'HH:mm:ss.SSS'Z') in UTC.
	 * @param date
	 * @return
	 * @throws ParseException 
	 */
	public static Calendar getCalendarFromDate(String date) throws ParseException {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        sdf.setCalendar(cal);
        cal.setTime(sdf.parse(date));
        return cal;
	}
	
	public static Calendar addDaysToDate(String date, int numberOfDays) throws ParseException {
		Calendar cal = getCalendarFromDate(date);
		// Calendar.DATE rolls over month and year ends; adding 3 days to the 30th of a 31-day
		// month gives the 2nd of the next month.
		cal.add(Calendar.DATE, numberOfDays);
		return cal;
	}
	
	public static String convertTimeTZFromatToString(long timeMillis){
		// The calendar uses the default zone, but the formatter below is set to UTC, so the text
		// is UTC whatever the local zone is.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(cal.getTime());
	}
}

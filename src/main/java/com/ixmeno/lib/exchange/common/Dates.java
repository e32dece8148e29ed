package com.ixmeno.lib.exchange.common;

import java.util.Calendar;

/**
 * Работа со временем
 */
public class Dates
{
	/**
	 * @return текущее время в мс
	 */
	public static long getTimeNow()
	{
		return System.currentTimeMillis();
	}

	/**
	 * @param nTime момент времени в мс
	 * @return начало (локальная полночь) дня этого момента в мс
	 */
	public static long dayStart(long nTime)
	{
		Calendar oCal = Calendar.getInstance();
		oCal.setTimeInMillis(nTime);
		oCal.set(Calendar.HOUR_OF_DAY, 0);
		oCal.set(Calendar.MINUTE, 0);
		oCal.set(Calendar.SECOND, 0);
		oCal.set(Calendar.MILLISECOND, 0);
		return oCal.getTimeInMillis();
	}
}

package com.fendatix.systemi.ext.infolet;

import java.util.Date;

public class Sysdate
{

	/**
	 * Delays the current thread and returns the date
	 */
	public static Date getDateDelayed(final int seconds)
	{
		// Zero or negative seconds returns at once.
		if (seconds > 0)
		{
			// An interrupt ends the wait early and is swallowed. The date is taken after the wait.
			try
			{
				Thread.sleep(seconds * 1000);
			}
			catch (Exception ignore)
			{
			}
		}
		return new Date();
	}

}

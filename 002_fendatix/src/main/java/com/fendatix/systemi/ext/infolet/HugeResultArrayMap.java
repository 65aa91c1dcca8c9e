/*
 * Returns an array of num maps, each holding its index as an Integer under "val" and as a decimal
 * string under "nam"; zero or negative num gives an empty array.
 */
package com.fendatix.systemi.ext.infolet;

import java.util.HashMap;
import java.util.Map;

public class HugeResultArrayMap
{

	/**
	 * public java method with return of type Map[].
	 */
	public Map[] run(final int num)
	{
		if (num <= 0)
		{
			return new Map[0];
		}

		final Map[] returnArray = new Map[num];

		for (int i = 0; i < num; i++)
		{
			final Map map = new HashMap(2);
			map.put("val", new Integer(i));
			map.put("nam", String.valueOf(i));
			returnArray[i] = map;
		}

		return returnArray;
	}

}

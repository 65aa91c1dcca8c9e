/*
 * Builds a table of num rows, each holding the given parameter values in their original order; the
 * three-argument form makes two-column rows of name then depts.
 */
package com.fendatix.systemi.ext.infolet;

public class PopulateWithParams
{

	public static Object[][] execute(final int num, final String[] params)
	{
		// num of zero is accepted and yields an empty table; a negative num or a null or empty
		// params array throws.
		if ((num < 0) || (params == null) || (params.length == 0))
		{
			throw new IllegalArgumentException("Num :" + num + ", params :" + params);
		}

		final String[][] paramTable = new String[num][params.length];
		for (int i = 0; i < num; i++)
		{
			for (int j = 0; j < params.length; j++)
			{
				paramTable[i][j] = params[j];
			}
		}

		return paramTable;
	}

	/**
	 * @param depts is the second value of each row
	 */
	public static Object[][] execute(final int num, final String name, final String depts)
	{
		return execute(num, new String[] { name, depts });
	}

}

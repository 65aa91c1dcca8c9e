/*
 * Holds the filters that narrow a push infolet query. The caller sets the number of filters in the
 * constructor, gives each filter an id and an expression, and adds parameters after calling
 * setParameterSize for that filter. getFilterClause replaces each ":name" in every expression with
 * an SQL literal from FilterParam, joins the clauses with AND and passes the text through
 * Substitutor with the mandatory map, private properties, locale and time zone.
 * getSimilarityString and isSimilar compare two filter sets by their ids alone.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;
import com.fendatix.systemi.util.SystemThread;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class PushFilters extends PushObj implements DebugInter
{
	private static final String CLASS_ID = "PushFilters";

	private DebugObj debugObj;
	private int debugMode;
	private int filtersSize;
	private FilterInfo filterInfo[] = null;
	private HashMap mandatory = null;

	PushFilters (int dm, int fs)
	{
		debugMode   = dm;
		filtersSize = fs;

		// Every slot is filled with an empty FilterInfo, so the setters can write to it straight
		// away.
		filterInfo  = new FilterInfo[filtersSize];

		for (int i = 0; i < filtersSize; i++)
		{
			filterInfo[i] = new FilterInfo ();
		}

		this.debugObj = new DebugObj (CLASS_ID, "Push Infolet Miscellaneous processing", debugMode);
	}

	public void setFilterId (int filterIndex, long id)
	{
		filterInfo[filterIndex].filterID = id;
	}

	public void setFilterExpression (int filterIndex, String filterExp)
	{
		filterInfo[filterIndex].filterExp = filterExp;
	}
	/**
	 * Must be called before the setParam methods for that filter, because params stays null until
	 * then.
	 */
	public void setParameterSize (int filterIndex, int paramSize)
	{
		filterInfo[filterIndex].paramSize = paramSize;
		filterInfo[filterIndex].params    = new FilterParam[paramSize];
		for (int i = 0; i < paramSize; i++)
		{
			filterInfo[filterIndex].params[i] = new FilterParam ();
		}
	}

	public void setParamSeq (int filterIndex, int paramIndex, int paramSeq)
	{
		filterInfo[filterIndex].params[paramIndex].paramSeq = paramSeq;
	}
	public void setParamName (int filterIndex, int paramIndex, String paramName)
	{
		filterInfo[filterIndex].params[paramIndex].paramName = paramName;
	}
	public void setParamType (int filterIndex, int paramIndex, int paramType)
	{
		filterInfo[filterIndex].params[paramIndex].paramType = paramType;
	}
	public void setParamValue (int filterIndex, int paramIndex, String paramValue)
	{
		filterInfo[filterIndex].params[paramIndex].paramValue = paramValue;
	}

	/**
	 * Decodes the value made by getTemplParamSeq: index 2003 gives filterIndex 1 and parameter
	 * sequence 3. Only the first parameter with that sequence is updated, and a sequence with no
	 * match changes nothing.
	 */
	public void setValueForThisFilterParam (int index, String value)
	{
		//Determine filter
		int filterIndex = (index/1000)  - 1;
		int subIndex    = index%1000;

		//Find the matching filter parameter if any

		FilterParam [] fp = filterInfo[filterIndex].params;
		for (int i = 0; i < fp.length; i++)
		{
			if (fp[i].paramSeq == subIndex)
			{
				fp[i].paramValue = value;
				break;
			}
		}
	}

	public int getTemplParamSeq (int filterIndex, int paramSeq)
	{
		// Example: filterIndex 1 with paramSeq 3 gives 2003.
		return 1000*(filterIndex+1)  + paramSeq;
	}

	public void substituteMandatory (HashMap mandatory)
	{
		this.mandatory = mandatory;
	}

	static boolean isFilterParam (int paramSeq)
	{
		// Plain sequences stay at or below 1000; encoded ones start at 1001.
		return (paramSeq > 1000);
	}


	class FilterParam
	{
		//Constants
		private static final String CLASS_ID = "PushFilters$FilterParam";
		private static final String SQL_NULL = "NULL";

		int    paramSeq;
		int    paramType;
		String paramName  = null;
		String paramValue = null;

		/**
		 * Types 1, 2 and 4 are always quoted, or NULL when unset. Other types give NULL for null
		 * or blank values, the trimmed text when it parses as a BigDecimal (" 42 " becomes 42),
		 * and a quoted string otherwise.
		 */
		String getParamValue ()
		{
			String out = null;
			switch (paramType)
			{
				// quoted parameter types
				case 1 :
				case 2 :
				case 4 :
					if (paramValue == null)
					{
						out = SQL_NULL;
					}
					else
					{
						out = "'"+SQLHelper.stringQuote (paramValue)+'\'';
					}
					break;

				default :
					if ((paramValue == null) || (paramValue.trim ().length () == 0))
					{
						out = SQL_NULL;
					}
					else if (isNumeric (paramValue.trim ()))
					{
						out = paramValue.trim ();
					}
					else
					{
						out = "'"+SQLHelper.stringQuote (paramValue)+'\'';
					}
					break;
			}
			return out;
		}

		private boolean isNumeric (String value)
		{
			try
			{
				new BigDecimal (value);
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	class FilterInfo
	{
		long   filterID;
		int    filterSize;
		int    paramSize;
		String filterExp    = null;
		FilterParam[] params = null;


		//Individual Filter Clause
		String getFilterClause ()
		{
			// Longer names are replaced first, so that replacing ":id" cannot alter part of
			// ":id_list" before that longer name is handled.
			sortParams ();  //Sort in decreasing order of paramName length

			String fc = filterExp;
			if (params == null)
			{
				return filterExp;
			}
			else
			{
				for (int i = 0; i < params.length; i++)
				{
					// Every occurrence of the name is replaced in turn, each pass working on the
					// text from the previous one.
					fc = AroundData.substituteAllEntries (fc , ":"+params[i].paramName, params[i].getParamValue (), false);
				}
				return fc;
			}
		}

		// Sort parms in decreasing order of parameter name length
		private void sortParams ()
		{
			if (params == null)
			{
				return;
			}
			else
			{
				for (int i = 0; i < params.length; i++)
				{
					for (int k = i+1; k < params.length; k++)
					{
						if (params[k].paramName.length () > params[i].paramName.length ())
						{
							FilterParam t = params[k];
							params[k] = params[i];
							params[i] = t;
						}
					}
				}
			}
		}
	}

	/******************************************************************************************************

		Utility Function to Sort Filter Ids in ascending order

	 *******************************************************************************************************/

	long[] sortIds (long ids[])
	{

		// An exchange sort that sorts the array in place and returns the same array.
		long tmp = 0;
		for (int i = 0; i < ids.length-1; i++)
		{

			for (int k = i+1; k < ids.length; k++)
			{

				if (ids[i] > ids[k])
				{

					tmp = ids[i];
					ids[i] = ids[k];
					ids[k] = tmp;
				}
			}
		}

		return ids;
	}

	/******************************************************************************************************

		Utility Function to check Similarity

	 *******************************************************************************************************/
	public String getSimilarityString ()
	{
		long hashFilterID[] = new long[filterInfo.length];
		long sortedFilterID[] = null;

		String hashString = "";
		for (int i = 0; i < filterInfo.length; i++)
		{
			hashFilterID[i] = filterInfo[i].filterID;
		}

		sortedFilterID = sortIds (hashFilterID);

		for (int i = 0; i < sortedFilterID.length; i++)
		{
			// Ids are joined with no separator, so 12 and 3 give "312".
			hashString =  hashString +  "" + sortedFilterID[i];
		}

		return hashString;
	}


	boolean isSimilar (PushFilters compareFilters)
	{

		// Two sets match when their sorted id strings are equal; expressions and parameter values
		// are not compared.
		if (compareFilters == null) return false;

		String compareString = compareFilters.getSimilarityString ();
		String hashString =  this.getSimilarityString ();

		if (compareString.equals (hashString))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

/**
 * Return filter expression
 *
 * @return String
 */
	public String getFilterClause ()
	{
		if (filterInfo == null)
		{
			return "";
		}
		else
		{
			String filterClause = "";
			// Each clause gets " AND " in front of it, so a non-empty result begins with " AND ".
			for (int i = 0; i < filterInfo.length; i++)
			{
				String str = filterInfo[i].getFilterClause ();
				if (null != str)
					filterClause = filterClause + " AND " + str;
			}

			Properties properties = Controller.getThis ().getPrivateProperties ();
			char chars[] = filterClause.toCharArray ();
			Locale locale = SystemThread.getInstance ().getLocale ();
			// mandatory stays null unless substituteMandatory was called; a missing locale is
			// passed as null.
			return Substitutor.substitute (chars,  0, chars.length,  mandatory,  properties,  locale == null ? null : locale.toString (),  SystemThread.getInstance ().getTimeZone ());
		}
	}

    /**
     * debugging pointers
     */
	public DebugObj getDebugObj ()
	{
		return this.debugObj;
	}
}

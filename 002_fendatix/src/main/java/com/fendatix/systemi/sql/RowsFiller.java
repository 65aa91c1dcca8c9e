/*
 * Collects ResultSet rows into a list. With no column names it adds each row's first column as a
 * String; otherwise it adds one HashMap per row, keyed by those names and seeded from an optional
 * template.
 */
package com.fendatix.systemi.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class RowsFiller implements ResultHandler
{
	String[] rowHeader;
	ArrayList result;
	HashMap template;
	
	public RowsFiller(String[] rowHeader)
	{
	   this.rowHeader=rowHeader;
	}
	
	public RowsFiller(String[] rowHeader, ArrayList result)
	{
	   this.rowHeader=rowHeader;
	   this.result = result;
	}
	
	public RowsFiller(String[] rowHeader, ArrayList result, HashMap template)
	{
	   this.rowHeader=rowHeader;
	   this.result = result;
	   this.template = template;
	}

	public void handle(ResultSet rs) throws SQLException
	{
		if(result == null)
		   { result = new ArrayList(); }
		if(rowHeader == null || rowHeader.length == 0)
		{
			while(rs.next())
			{
				result.add(rs.getString(1));
			}
		}
		else
		{
			while(rs.next())
			{
				// clone() is shallow, so every row shares the template's values, and rowHeader
				// names overwrite matching keys.
				HashMap map = (template!=null)?(HashMap)template.clone():new HashMap();
				for(int i=0; i<rowHeader.length; i++)
				{
					map.put(rowHeader[i], rs.getString(i+1));
				}
				result.add(map);
			}
		}
	}
	
	/**
	 * Call this only after handle(), which creates the list when none was given.
	 */
	Object[] getResult()
	{
	   return result.toArray();
	}
}

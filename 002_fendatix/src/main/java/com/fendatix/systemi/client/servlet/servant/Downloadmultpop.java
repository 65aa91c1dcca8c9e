/*
 * Builds the data for a popup page that lists several attachments, one row per attachment.
 * producePageData parses the ids from the request and calls put_in_attachment, which splits the
 * db_value request parameter into one map per attachment. The resulting list is stored under loop
 * in the session data map that producePageData returns. Two cell formats are handled: plain comma
 * triples, and comma-separated entries whose parts are joined by #ms_attach_delimiter#.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.util.StringDelimiter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class Downloadmultpop extends BaseFormProcessor
{
	private static final String CLASS_ID = "Downloadmultpop";
	public Downloadmultpop()
	{
		setPopup(true);
	}
	
	HashMap producePageData()
	{
		HashMap hmSessionData = getSessionData();
		Connection con = null;
		
		try
		{
			// Returned in the finally block even when building the rows throws.
			con = getDefaultConnection("Downloadmultpop", false);//connections required...
		
			long sourceInfoletId = parseL(getStringParameterValue("source_id"));
			int columnSeq = toInt(getStringParameterValue("column_seq"));
			long refInstanceId = parseL(getStringParameterValue("instance_id")); 
			String callStoredProc = getStringParameterValue("callsp","no",0);
			long refProcessId = parseL(getStringParameterValue("process_id"));			

			Logger.debug(CLASS_ID,"sourceInfoletId:"+sourceInfoletId,null);
			Logger.debug(CLASS_ID,"colSeq:"+columnSeq,null);
			Logger.debug(CLASS_ID,"refInstance:"+refInstanceId,null);
			Logger.debug(CLASS_ID,"call stored proc:"+callStoredProc,null);			

			// Exceptions are only logged, so the page still receives hmSessionData, then without a
			// new loop entry.
			hmSessionData.put(
						 "loop", 
						 put_in_attachment(
								con, 
								((Dispatcher)servlet).getController().getPrivateProperties(),
								sourceInfoletId, refProcessId, columnSeq, 
								refInstanceId, callStoredProc));

		}
		catch(SQLException s)
		{ Logger.error(CLASS_ID,"SQLException while showing attachments popup",s);}
		catch(Exception e)
		{ Logger.error(CLASS_ID,"Excpetion while showing attachments popup",e);}		
		finally
		{returnConnection(con);}	

		return hmSessionData;
	}


	/**
	 * Each row carries the request ids, orig_name, a 1-based count and :db_value; count also
	 * advances past an entry that fails to parse, so the numbering can skip.
	 */
	private List put_in_attachment(
		Connection conn, 
		Properties properties, 
		long sourceInfoletId,
		long refProcessId,
		int columnSeq, 
		long refInstanceId, 
		String callStoredProc)
	{

		List l = new ArrayList();
		HashMap each = new HashMap();

		String name_list = getStringParameterValue("db_value");
		String original_name = null;
		String col_seq = null;
		String dir_name = null;
		
		boolean err = false;
		if(name_list == null)
		  name_list = "";

		  Logger.debug(CLASS_ID,"result col (db_value): "+name_list,null);

		java.util.StringTokenizer st = null;		
		int i = 1;
		
		// Without the marker, the value is read as triples of original name, stored name and
		// folder.
		if(name_list.indexOf("#ms_attach_delimiter#") == -1)
		{
			st = new java.util.StringTokenizer(name_list,",");
			if(!name_list.equals(",") && !name_list.equals(""))
			{
				while(st.countTokens()>0)
				{
					each = new HashMap();
					err= false;
						populateMap(each, 
							callStoredProc, sourceInfoletId,refProcessId,refInstanceId,columnSeq);
					try
					{
						original_name = st.nextToken();
						col_seq = st.nextToken();
						dir_name = st.nextToken();				
						each.put("orig_name", original_name);
						// Reordered as folder, stored name, original name, the order
						// Downloadsingle.getActualFileName splits a value into; e.g. a.pdf,17,d5
						// becomes d5,17,a.pdf.
						each.put(":db_value",dir_name+","+col_seq+","+original_name);		
						each.put("count",""+i);
						triggerRowColor(each);
						l.add(each);			
					}
					catch(Exception e) 
					{
						Logger.error(CLASS_ID,"Error 1 ",e);err = true;
					}
					i++;
				} //while
				return l;
			} //outer if
			return l;
		} //if-for 1
		else //if-for 2 - new delimiter
		{
			
			// With the marker, each comma-separated entry is split again on #ms_attach_delimiter#
			// into original name and stored name, and :db_value keeps that joined form.
			StringDelimiter tk = new StringDelimiter(name_list,",");
			if(!name_list.equals(",") && !name_list.equals(""))
			{
				while(tk.hasMoreTokens())
				{
					String each_token = tk.nextToken();
					each = new HashMap();
					err= false;
					StringDelimiter sdd = 
					new StringDelimiter(each_token,"#ms_attach_delimiter#");					
						populateMap(each, 
							callStoredProc, sourceInfoletId, refProcessId, refInstanceId, columnSeq);
					try
					{
						original_name = sdd.nextToken();
						col_seq = sdd.nextToken();				
						each.put("orig_name", original_name);
						each.put(":db_value",original_name+"#ms_attach_delimiter#"+col_seq);		
						each.put("count",""+i);
						triggerRowColor(each);
						
						l.add(each);				
					}
					catch(Exception e) 
					{
						Logger.error(CLASS_ID,"Error 2 ",e);
						err = true;
					}
					i++;
				} //while				
				return l;
			} //if-outer2
			return l;
		} //if-for2
	} //method		

	/**
	 * Copies the request's ids into a row map as strings; a null map is ignored.
	 */
	private void populateMap(Map m, 
			String call_sp, 
			long source_id,
			long process_id,
			long inst_id,
			int col_seq)
	{
		if(m == null) return;
		m.put("callsp", call_sp);
		m.put("source_id", String.valueOf(source_id));
		m.put("process_id", String.valueOf(process_id));
		m.put("instance_id", String.valueOf(inst_id));
		m.put("col_seq", String.valueOf(col_seq));
	}
	


	  /**
	   * Non-numeric text also gives -1.
	   */
	  static long parseL(
	   String paramName)
	  {
	    // parse the StringParameter into a long
	    long returnValue = -1;
	    try
	    {
	      returnValue = Long.parseLong(paramName);
	    }
	    catch (NumberFormatException e)
	    {
	      // cover the case where no parameter is supplied
	      returnValue = -1;
	    }
	    return returnValue;
	  }


	/**
	 * Same -1 rule as parseL, for int values.
	 */
	static int toInt(String arg1)
	{int n = -1;
	  try {
	    n = Integer.parseInt(arg1);
	  }
	  catch (NumberFormatException nfe) {}
	  return n;}		
	
	HashMap validateFormData()
	{
		return null;
		
	}	
	
	String getTemplateName()
	{
		return "multiple_attach_template.htm";
	}
	
	String getSubmitPage()
	{
		return "Saacsm";
	} 
	
	String getCancelPage()
	{
		return "Saacsm"; 
	}
}

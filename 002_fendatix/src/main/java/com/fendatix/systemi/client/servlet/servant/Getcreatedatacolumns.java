/*
 * Builds the form for adding a column to a data table and writes it through a stored procedure.
 * producePageData takes the table name and id from the request and computes the next column
 * sequence from the database. It registers the fields with a ScreenHelper that fills the page map.
 * validateFormData validates and writes through that same helper. A new column starts in INSERT
 * mode, not unique and not required. Access is tied to the MANAGE_DATA responsibility.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

public class Getcreatedatacolumns extends BaseFormProcessor implements ScreenInter 
{
	public Getcreatedatacolumns()
	{
		super();
		setUseWrapper(true);
	}

	protected String getNoParametersPage()
	{
		return "Connectionerror"; 	
	}
	
	HashMap producePageData()
	{
		HashMap map = getSessionData();
		
		// The session must hold enterpriseid and userid as Integer values, or intValue throws
		// NullPointerException.
		eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename");
		uid = ((Integer)getSession().getValue("userid")).intValue();	
		
		 // The table name and id come from the request and go out again as hidden fields; the id
		 // also feeds getColumnSequence.
		 String ss1= getStringParameterValue("x_table_name");
		 String ss2= getStringParameterValue("x_table_id");
		
			
		Poplist pType = new Poplist("x_column_type",TYPE_QUERY);    
		
		Textfld tSize  = new Textfld("x_size", "_NRQ_"); 
		Textfld sName  = new Textfld("x_column_name", "_REQ_"); 
		Textfld tTit  = new Textfld("x_title", "_REQ_"); 
		Textfld tDesc  = new Textfld("x_description", "_NRQ_");   
		Hiddenv tTName  = new Hiddenv("x_table_name",ss1, "_LIT_"); 
		Hiddenv sTID = new Hiddenv("x_table_id",ss2, "_LIT_"); 
		Hiddenv tUnique  = new Hiddenv("x_unique","N", "_LIT_"); 
		Hiddenv tRequire  = new Hiddenv("x_required","N", "_LIT_"); 
		Hiddenv tMode  = new Hiddenv("x_mode","INSERT", "_LIT_"); 
		Hiddenv tEid  = new Hiddenv("x_enterprise_id",""+eid, "_LIT_"); 
		Hiddenv tUid  = new Hiddenv("x_user_id",""+uid, "_LIT_"); 
		// The sequence is fixed when the page is built. With a current maximum of 4, the new
		// column gets 5; any failure gives -1.
		Hiddenv tSeq  = new Hiddenv("x_column_sequence",""+getColumnSequence(ss2), "_LIT_"); 
		
		ObjectInter[] inters = {pType,tSize,sName,tTit,tDesc,tTName,sTID,tUnique,tRequire,tMode,tEid,tUid,tSeq};
		sh = new ScreenHelper(inters,TAGS,PROC_NAME,PROC_ARRAY,"_CRT_");
		sh.fill(req,map,this);	
		
		initial_display(map);    
		
		return map;
	}
	
	
	/**
	 * Validates and then writes; on either failure the submitted values are put back and the map
	 * is returned, and only full success returns null.
	 */
	HashMap validateFormData()
	{
		HashMap map = getSessionData();
		
		if(!(sh.validate(req,map,this)))
		{
			sh.putback(req,map);	
			return map;
		}
		
		if(!(sh.write(req,map,this)))
		{
			sh.putback(req,map);
			return map;
		}
		return null;
	}
	
	String getTemplateName()
	{
		return "datamgr_create_column_template.htm";
	}
	
	String getSubmitPage()
	{
		return sh.addtags(req,"Managedatacolumns?");
	}
	
	String getCancelPage()
	{
		return sh.addtags(req,"Managedatacolumns?");
	}
	
	void initial_display(HashMap map)
	{
		map.put("DAT_MNG","_on");
		map.put("at","@");
		map.put("helppage", "Creating_Table_Columns.htm");
	}
	
	/**
	 * Returns the parsed integer, or -1 for text that is not a number, null included: "12" gives
	 * 12, "abc" gives -1.
	 */
	int toInt(String id)
	{
		int nID = -1;
		try
		{
			nID = Integer.parseInt(id);
		}
		catch(NumberFormatException nfe)
		{
		
		}
		return nID;
	}
	
	public void sendEvent(String id)
	{
		return;
	}
	
	
	public String prepareQuery()
	{
		return null;
	}
	
	public boolean getFlag(ResultSet rs, HashMap map, String vname)
	{
		return true;
	}
	
	/**
	 * Both the label and value columns are meaning, so the column type sent is the lookup text;
	 * this matches the VARCHAR type of x_column_type in PROC_ARRAY.
	 */
	private String[] TYPE_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_COLUMN_TYPE' and lookup_code in('2','3','1')",
	"meaning","meaning"};
	
	private String[] TAGS = new String[] 
	{"x_search_name","x_table_name","x_table_id","x_table_list_page"};
	
	private String[][] PROC_ARRAY = new String[][]
	{
		{"x_mode","VARCHAR","IN"},
		{"x_table_id","INTEGER","IN"},
		{"x_table_name","VARCHAR","IN"},
		{"x_enterprise_id","INTEGER","IN"},
		{"x_user_id","INTEGER","IN"},
		{"x_column_id","INTEGER","INOUT"},
		{"x_column_name","VARCHAR","IN"},
		{"x_title","VARCHAR","IN"},
		{"x_column_type","VARCHAR","IN"},
		{"x_column_sequence","INTEGER","IN"},
		{"x_size","INTEGER","IN"},
		{"x_required","VARCHAR","IN"},
		{"x_unique","VARCHAR","IN"},
		{"x_description","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};


	/**
	 * Reads the highest column_sequence for the table and adds one. A non-numeric id throws inside
	 * the try, so the error is logged and -1 is returned. Any connection obtained is handed back
	 * in finally, even after a failure.
	 */
	private int getColumnSequence(String tableId)
	{
		int colSeq = -1;
		
		Connection con = null;
		try
		{
			con = getDefaultConnection(CLASS_ID,false);			

			// the table id comes from the request, so only a number goes into the query
			final String seqQuery = " select max(column_sequence) from si_data_columns " + 
									" where table_id = "+Integer.parseInt(tableId);  
			colSeq = SQLHelper.executeQuery(con,seqQuery,1,0);
			// If the query throws, this line is skipped and colSeq stays -1.
			colSeq = colSeq + 1;
			
			
		}
		catch(Exception e)
		{
			Logger.error(CLASS_ID,"Column sequence not set ",null);
		}
		finally
		{					
			if(con != null)
				returnConnection(con);					
		}	
	
		return colSeq;	
	}
					
	
	private String PROC_NAME = "Si_app_sv.process_data_column";
	private final static String CLASS_ID = "Getcreatedatacolumns";	
	static final Object[] ALLOWED_RESPS = new Object[]{ResponsibilitiesHelper.MANAGE_DATA};
	protected Object[] getAllowences()
	{
		return ALLOWED_RESPS;
	}	
	
	
	private int eid = 0;
	private String ename = null;  
	private int uid = 0;

	private ScreenHelper sh;

}

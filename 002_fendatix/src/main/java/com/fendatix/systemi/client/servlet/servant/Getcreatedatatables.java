/*
 * Builds the form for creating a data table, with a name, tablespace and description, and writes
 * it in INSERT mode through a stored procedure. producePageData must run first, because it reads
 * the enterprise and user ids from the session. It also builds the ScreenHelper that
 * validateFormData later uses to validate and write. Access is tied to the MANAGE_DATA
 * responsibility.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;

import java.sql.ResultSet;
import java.util.HashMap;

public class Getcreatedatatables extends BaseFormProcessor implements ScreenInter 
{
	public Getcreatedatatables()
	{
		super();
		setUseWrapper(true);
	}

    HashMap producePageData()
	{
		HashMap map = getSessionData();
		
		// The session must hold enterpriseid and userid as Integer values, or intValue throws
		// NullPointerException.
		eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename");
		uid = ((Integer)getSession().getValue("userid")).intValue();	
		
	    Textfld tName = new Textfld("x_table_name", "_REQ_"); 
		Poplist pSpace = new Poplist("x_table_space_name",TSPACE_QUERY);   
		Textfld tDesc  = new Textfld("x_description", "_NRQ_"); 
		Hiddenv tMode  = new Hiddenv("x_mode","INSERT", "_LIT_"); 
		Hiddenv tEid  = new Hiddenv("x_enterprise_id",""+eid, "_LIT_"); 
		Hiddenv tUid  = new Hiddenv("x_user_id",""+uid, "_LIT_"); 
		
		ObjectInter[] inters = {tName,pSpace,tDesc,tMode,tEid,tUid};
		sh = new ScreenHelper(inters,TAGS,PROC_NAME,PROC_ARRAY,"_CRT_");				
		sh.fill(req,map,this);	
		
		initial_display(map);    
		
		return map;
	}
	
	
	/**
	 * Validates and then writes; on either failure the submitted values are put back and the map
	 * is returned, and null comes back only when both succeed.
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
		return "datamgr_create_table_template.htm";
	}
	
	String getSubmitPage()
	{
		return sh.addtags(req,"Managedatatables?");
	}
	
	String getCancelPage()
	{
		return sh.addtags(req,"Managedatatables?");
	}
	
	void initial_display(HashMap map)
	{
		map.put("DAT_MNG","_on");
		map.put("helppage", "Creating_Tables.htm");			
		map.put("at","@");
	}
	
	/**
	 * Returns the parsed integer, or -1 for null or non-numeric text: "7" gives 7, "x7" gives -1.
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
	
	protected boolean isTransactional(){
		return true;
	}
	
	private String[] TAGS = new String[] {};
	
	/**
	 * Lists each tablespace from user_tablespaces, using its name as both the label and the value.
	 */
	private String[] TSPACE_QUERY = {"select tablespace_name from user_tablespaces","tablespace_name","tablespace_name"};
	
	/**
	 * x_table_id is INOUT and has no form field of its own; the error code and message are INOUT
	 * as well.
	 */
	private String[][] PROC_ARRAY = new String[][]
	{
		{"x_mode","VARCHAR","IN"},
		{"x_table_name","VARCHAR","IN"},
		{"x_table_id","INTEGER","INOUT"},
		{"x_table_space_name","VARCHAR","IN"},
		{"x_enterprise_id","INTEGER","IN"},
		{"x_user_id","INTEGER","IN"},
		{"x_description","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};

	
		
	private String PROC_NAME = "Si_app_sv.process_data_table";
	private final static String CLASS_ID = "Getcreatedatatables";	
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

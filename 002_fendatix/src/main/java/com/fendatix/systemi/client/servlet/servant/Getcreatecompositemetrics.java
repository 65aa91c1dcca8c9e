/*
 * Builds the form for creating a composite metric and submits it to the stored procedure
 * PROC_NAME. producePageData reads the enterprise and user ids from the session and declares the
 * form fields and their lookup lists. It hands them to a ScreenHelper that fills the page map,
 * then initial_display adds page flags and the enterprise's archive settings. validateFormData
 * reuses that same helper, so producePageData must have run first on the same instance. sendEvent
 * publishes a change notice for a metric id.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Vector;

public class Getcreatecompositemetrics extends BaseFormProcessor implements ScreenInter 
{
	public Getcreatecompositemetrics()
	{
		super();
		setUseWrapper(true);
	}
	
	HashMap producePageData()
	{
		HashMap map = getSessionData();
		
		// The session must hold enterpriseid and userid as Integer values, or intValue throws
		// NullPointerException. eid is kept in a field because put_in_arch_dates reads it later in
		// the same request.
		eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename");
		uid = ((Integer)getSession().getValue("userid")).intValue();	
		
		Poplist pCategory = new Poplist("x_category",CATEGORY_QUERY);
		Poplist pMode = new Poplist("x_mode",MODE_QUERY);  
		Poplist pOutputType = new Poplist("x_output_type",OUTPUT_QUERY);    
		Poplist pArchFlag = new Poplist("x_interval_flag",INTERVAL_FLAG_QUERY);
		
		Textfld tArchInterval = new Textfld("x_arch_interval", "_REQ_");
		Textfld tDesc  = new Textfld("x_description", "_NRQ_");
		Textfld tExp = new Textfld("x_expression", "_REQ_");
		Textfld tName  = new Textfld("x_metric_name", "_REQ_");
		
		Datefld tStartDate = new Datefld("x_start_date", "_REQ_");
		Datefld tEndDate = new Datefld("x_end_date", "_NRQ_");
		Radiobn tArch = new Radiobn("x_archive", "Y", "_LIT_");
		Hiddenv tReady = new Hiddenv("x_ready_flag", "N", "_LIT_");
		Hiddenv tEName = new Hiddenv("x_enterprise_name",""+ename, "_LIT_");
		Hiddenv tValid = new Hiddenv("x_validate_flag", "Y", "_LIT_");  
		// The current user is sent as both the creator and the updater of the new metric.
		Hiddenv cur_user = new Hiddenv("x_created_by",""+uid, "_LIT_");  
		Hiddenv upd_user = new Hiddenv("x_updated_by",""+uid, "_LIT_");  

		ObjectInter[] inters = {pArchFlag,tArchInterval,tName,tReady,tEName,tDesc,tStartDate,tEndDate,tExp,tArch,pOutputType,pCategory,pMode,tValid,cur_user,upd_user};
		sh = new ScreenHelper(inters,TAGS,PROC_NAME,PROC_ARRAY,"_CRT_");
		sh.fill(req,map,this);	
		// x_metric_id is the first, INOUT entry of PROC_ARRAY and has no form field of its own; it
		// is the field named for the helper's event.
		sh.setEvent("x_metric_id");

		// This must come after the helper is built, because put_in_arch_dates queries through sh.
		initial_display(map);    
		
		return map;
	}
	
	
	/**
	 * Validates and then writes through the helper built in producePageData. If either step fails,
	 * the submitted values are put back into the map and the map is returned. Null is returned
	 * only when both steps succeed.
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
		return "metricmgr_create_composite_metric_template.htm";
	}
	
	String getSubmitPage()
	{
		return sh.addtags(req,"Managemetricstest?");
	}
	
	String getCancelPage()
	{
		return sh.addtags(req,"Managemetricstest?");
	}
	
	void initial_display(HashMap map)
	{
		map.put("MTR_MNG","_on");
		map.put("helppage", "Creating_Composite_Metrics.htm");
		// The enterprise name is read again from the session rather than from the ename field.
		map.put(":x_enterprise_name",((String)getSession().getValue("enterprisename")));
		put_in_arch_dates(map);
	}
	
	/**
	 * Loads the archive interval and interval type from SI_ENT for eid. Each row becomes a map
	 * with keys inter and type, and the array of maps is stored under list_arch. No rows gives an
	 * empty array. eid is an int, so only a number is joined into the query.
	 */
	void put_in_arch_dates(HashMap map)
	{
		String query ="Select  archive_period_interval, archive_period_interval_type "+
		"from SI_ENT "+
		" where enterprise_id=" + this.eid;
		
		Vector v = sh.getResult(map,this,query,2);
		int sz = v.size();
		HashMap mm = null;
		String vv[] = null;
		
		Vector arr_list = new Vector();
		for (int i = 0; i < sz; ++i)
		{
			mm = new HashMap();
			vv = (String[])v.elementAt(i);
			mm.put("inter", vv[0]);
			mm.put("type", vv[1]);
			arr_list.add(mm);
		}
		
		HashMap vr[] = new HashMap[arr_list.size()];
		arr_list.copyInto(vr);
		map.put("list_arch", vr);
	}
	
	/**
	 * The id is passed both as text and as a long, so a non-numeric id makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public void sendEvent(String id)
	{
		CallEventChannel sEVENT = new CallEventChannel(); 
		sEVENT.notifyParties(CallEventChannel.CHANGED,
		CallEventChannel.INFOLET,
		id,
		Long.parseLong(id)); 
	}
	
	
	public String prepareQuery()
	{
		return null;
	}
	
	public boolean getFlag(ResultSet rs, HashMap map, String vname)
	{
		return false;
	}
	
	/**
	 * Each lookup array holds the query, then the column shown and the column used as the value;
	 * output types are limited to codes 1, 2 and 6.
	 */
	private String[] OUTPUT_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2','6')",
	"meaning","lookup_code","_NMM_"};
	private String[] CATEGORY_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'",
	"meaning","lookup_code"};
	private String[] INTERVAL_FLAG_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'",
	"meaning","lookup_code"};
	private String[] MODE_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'",
	"meaning","lookup_code","_NMM_"};
	
	private String[] TAGS = new String[] 
	{"x_metric_list_page",
	"x_search_name1",
	"x_search_name2"};
	
	/**
	 * Each row names a field, its SQL type and whether it is IN or INOUT for PROC_NAME; the error
	 * code and message are INOUT, so the procedure can report back through them.
	 */
	private String[][] PROC_ARRAY = new String[][]
	{
		{"x_metric_id","INTEGER","INOUT"},
		{"x_metric_name","VARCHAR","IN"},
		{"x_description","VARCHAR","IN"},
		{"x_enterprise_name","VARCHAR","IN"},
		{"x_mode","INTEGER","IN"},
		{"x_output_type","INTEGER","IN"},
		{"x_validate_flag","VARCHAR","IN"},
		{"x_ready_flag","VARCHAR","IN"},
		{"x_archive","VARCHAR","IN"},
		{"x_arch_interval","INTEGER","IN"},
		{"x_interval_flag","INTEGER","IN"},
		{"x_start_date","DATE","IN"},
		{"x_end_date","DATE","IN"},
		{"x_created_by","INTEGER","IN"},
		{"x_updated_by","INTEGER","IN"},
		{"x_comments","VARCHAR","IN"},
		{"x_xml","VARCHAR","IN"},
		{"x_category","VARCHAR","IN"},
		{"x_expression","VARCHAR","IN"},
		{"x_error_code","INTEGER","INOUT"},
		{"x_error_message","VARCHAR","INOUT"}
	};
	
	private String PROC_NAME = "Si_metric_sv.process_composite_metric";
	private final static String CLASS_ID = "Editcompositemetrics";
	
	private int eid = 0;
	private String ename = null;  
	private int uid = 0;

	private ScreenHelper sh;

}

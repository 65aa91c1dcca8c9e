/*
 * Loads a composite metric into an editable form and saves it back through a single stored
 * procedure. producePageData reads the enterprise and user from the session, builds the fields and
 * lets a ScreenHelper fill them. It passes this object to the helper, so the ScreenInter methods
 * below are on hand to supply the load query, button permissions and change notification.
 * validateFormData reuses the same sh, which only producePageData assigns, so producePageData must
 * run first on this instance. Submit and cancel both lead to Managemetricstest.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.constant.Name;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

public class Editcompositemetrics extends BaseFormProcessor implements ScreenInter {

	public Editcompositemetrics(){
		super();
		super.setUseWrapper(true);
	}

	protected String getNoParametersPage(){
		return "Connectionerror";
	}

	HashMap producePageData() {
		// FIXME: assuming that session info is setup right for now
		BaseFormProcessor.SessionHelper sessionData = getSessionData();

		// prepareQuery reads eid, which stays 0 until this line runs. A missing session attribute
		// makes the unboxing throw NullPointerException.
		eid =((Integer)((getSession()).getValue("enterpriseid"))).intValue();
		ename = (String) ((getSession()).getValue("enterprisename"));
		uid =((Integer)((getSession()).getValue("userid"))).intValue();

		Poplist x_category = new Poplist("x_category","metric_category",CATEGORY_QUERY);
		Poplist x_mode = new Poplist("x_mode","metric_run_mode",MODE_QUERY);
		Poplist x_output_type = new Poplist("x_output_type","metric_output_type",OUTPUT_QUERY);
		Poplist x_interval_flag = new Poplist("x_interval_flag", "ARCHIVE_PERIOD_INTERVAL_TYPE",INTERVAL_FLAG_QUERY);

		Textfld x_arch_interval = new Textfld("x_arch_interval", "ARCHIVE_PERIOD_INTERVAL", "_REQ_");
		Textfld x_description=new Textfld("x_description","description","_NRQ_");
		Textfld x_expression=new Textfld("x_expression","expression","_REQ_");

		Datefld x_start_date=new Datefld("x_start_date","start_date","_REQ_");
		Datefld x_end_date=new Datefld("x_end_date","end_date","_NRQ_");

		Radiobn x_archive = new Radiobn("x_archive" ,"archive_flag");
		Hiddenv x_metric_id=new Hiddenv("x_metric_id","metric_id","_COL_");
		Hiddenv x_metric_name=new Hiddenv("x_metric_name","metric_name","_COL_");
		Hiddenv x_ready_flag=new Hiddenv("x_ready_flag","metric_ready_flag","_COL_");
		Hiddenv x_enterprise_name=new Hiddenv("x_enterprise_name",""+ename,"_LIT_");
		// The validate flag is always sent as Y rather than loaded from the metric.
		Hiddenv x_validate_flag=new Hiddenv("x_validate_flag","Y","_LIT_");
		Hiddenv x_created_by=new Hiddenv("x_created_by",""+uid, "_LIT_");
		Hiddenv x_updated_by=new Hiddenv("x_updated_by",""+uid, "_LIT_");

		ObjectInter[] screen_array={
			x_interval_flag,
			x_arch_interval,
			x_metric_name,
			x_ready_flag,
			x_enterprise_name,
			x_metric_id,
			x_description,
			x_start_date,
			x_end_date,
			x_expression,
			x_archive,
			x_output_type,
			x_category,
			x_mode,
			x_validate_flag,
			x_created_by,
			x_updated_by,
		};

		//setup screenhelper object
		sh = new ScreenHelper(screen_array, TAGS, PROC_NAME, PROC_ARRAY, FLAG_BASED_BUTTONS, "_EDT_");
		// The fill result is ignored here, because this page has a single template whatever the
		// outcome.
		sh.fill(req, sessionData, this);

		//setup event for blast.
		sh.setEvent("x_metric_id");

		//other initial variables.
		initial_display(sessionData);
		return sessionData;
	}

	/**
	 * Validates, then writes. A failure at either step puts the request values back and returns
	 * the session data for redisplay, and null means both steps succeeded.
	 */
	HashMap validateFormData(){
		BaseFormProcessor.SessionHelper sessionData = getSessionData();
		if (! sh.validate(req, sessionData, this)) {
			sh.putback(req, sessionData);
			return sessionData;
		}

		if (! sh.write(req, sessionData, this)) {
			sh.putback(req, sessionData);
			return sessionData;
		}
		return null;
	}

	String getTemplateName(){
		return "metricmgr_edit_composite_metric_template.htm";
	}

	/**
	 * sh.addtags builds the target from the Managemetricstest URL, which ends in '?' so that
	 * parameters can follow.
	 */
	String getSubmitPage() {

		return(sh.addtags(req,
			"Managemetricstest" +
			"?"));
	}

	String getCancelPage() {
			return(sh.addtags(req,"Managemetricstest"
								+ "?"));

	}

	void initial_display(HashMap sessionData){
		sessionData.put("MTR_MNG","_on");
		sessionData.put("helppage","Editing_Composite_Metrics.htm");
		sessionData.put(":x_enterprise_name",((String) (getSession().getValue("enterprisename"))));
	}

	//notifies the event channel that the infolet of this metric changed.
	public void sendEvent(String metric_id)
	{
		// The id is sent both as text and as a long. A non-numeric id makes Long.parseLong throw
		// NumberFormatException before any party is notified.
		CallEventChannel share =new CallEventChannel();
		share.notifyParties(CallEventChannel.CHANGED,CallEventChannel.INFOLET,metric_id,Long.parseLong(metric_id));
	}



	/**
	 * Builds the load query for one metric of the current enterprise. A missing or non-numeric id
	 * becomes the literal null, so the filter matches no row. The ready flag is normalised: null
	 * or any value other than Y comes back as N, so X, for example, gives N. A description of '.'
	 * is shown as a single space.
	 */
	public String prepareQuery(){
		String metric_id=getStringParameterValue("x_metric_id");
		//only a numeric metric id goes into the query.
		if (metric_id == null || !metric_id.matches("-?\\d+")) {
			metric_id = "null";
		}
		String sql="select metric_id, application_id,metric_name,metric_output_type,ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE, ";
			sql=sql+"metric_run_mode,decode(description,'.',' ',description) description,start_date, ";
			sql=sql+"end_date,composite_expression expression,archive_flag,metric_validated_flag, ";
			sql=sql+"decode(nvl(metric_ready_flag,'N'),'Y','Y','N') metric_ready_flag,metric_category ";
			sql=sql+"from si_met_edit_v ";
			sql=sql+"where metric_id="+metric_id;
			// eid comes from producePageData, and if that has not run it is still 0.
			sql=sql+" and enterprise_id="+eid;

		return sql;
	}

	//overriding model call, for use box button.
	public boolean getFlag(ResultSet rs, HashMap sessionData, String buttonvalue)
	{
		// Starts true and stays true if reading the ready flag fails, with the exception stored
		// under err_alert. For .exp_box_fn the result is true only for a ready metric, and for
		// every other button it is the reverse. Example: ready Y gives false for
		// .expression_button and true for .exp_box_fn. A null buttonvalue or ready flag throws
		// NullPointerException, which the outer handler catches, leaving true.
		boolean permitted = true;
		try{
			try{
				String ready=rs.getString("metric_ready_flag");  //checking the ready flag filter.
				//***Permisssion to use box.
				if(!buttonvalue.equals(".exp_box_fn")){

					if (ready.equals("Y"))
						permitted=false;	//if ready do not use.
					else
						permitted=true;
				}
				//***Permission for modify box.
				else
				{
					if (ready.equals("Y"))
						permitted=true;	//permitted to modify for a ready metric.
					else
						permitted=false;	//cannot modify not ready metric.
				}
			}
			catch(SQLException e){
				sessionData.put("err_alert",e);
			}
		}
		catch(Exception e){
			sessionData.put("err_alert",e);
			}
		return permitted;
	}

	// Constants.
	private String[] OUTPUT_QUERY = {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2','6')", "meaning", "lookup_code","_NMM_"};
	private String[] CATEGORY_QUERY =  {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'", "meaning", "lookup_code"};
	/**
	 * Unlike the category and interval queries, this one and OUTPUT_QUERY carry a fourth entry,
	 * _NMM_, after the label and value columns.
	 */
	private String[] MODE_QUERY =  {"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_RUN_MODE'", "meaning", "lookup_code","_NMM_"};
	private String[] INTERVAL_FLAG_QUERY=new String[]{"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'", "meaning","lookup_code"};

	//macros.
	private String[][] FLAG_BASED_BUTTONS={
		{".expression_button", Name.EXPRESSION_BUTTON},
		{".exp_box_fn",  "onFocus=\"this.blur()\""},
	};
	//parameters for editting.
	private String[] TAGS={
		"x_metric_list_page",
		"x_search_name1",
		"x_search_name2",
	};


  // INTELLIGENT PROCESS ARRAYS..
	//***  Intelligent procedure array contents ***
	private String[][] PROC_ARRAY={
		{"x_metric_id", "INTEGER", "INOUT"},
		{"x_metric_name", "VARCHAR", "IN"},
		{"x_description", "VARCHAR", "IN"},
		{"x_enterprise_name", "VARCHAR", "IN"},
		{"x_mode", "INTEGER","IN"},
		{"x_output_type","INTEGER","IN"},
		{"x_validate_flag", "VARCHAR", "IN"},
		{"x_ready_flag", "VARCHAR", "IN"},
		{"x_archive", "VARCHAR", "IN"},
		{"x_arch_interval", "INTEGER", "IN"},
		{"x_interval_flag", "INTEGER", "IN"},
		{"x_start_date", "DATE", "IN"},
		{"x_end_date", "DATE", "IN"},
		{"x_created_by", "INTEGER", "IN"},
		{"x_updated_by",  "INTEGER", "IN"},
		{"x_comments", "VARCHAR", "IN"},
		{"x_xml", "VARCHAR", "IN"},
		{"x_category", "VARCHAR", "IN"},				//to fill in category.
		{"x_expression", "VARCHAR", "IN"},
		{"x_error_code", "INTEGER","INOUT"},
		{"x_error_message", "VARCHAR","INOUT"}
	};
	//*** END OF INTELLIGENT PROCEDURE CALL PACKAGE ***

	//name of the intelligent procedure.
	private String PROC_NAME="Si_metric_sv.process_composite_metric";

	private static final String CLASS_ID ="Editcompositemetrics";
	// instance data members
	private int eid=0;
	private String ename=null;
	private int uid=0;
	/**
	 * Assigned only in producePageData, yet validateFormData and the submit and cancel page
	 * methods dereference it.
	 */
	private ScreenHelper sh;

}

/*
 * Builds and processes the second page of a two-page form for creating an HTTP request metric.
 * producePageData puts enterprise and user values from the session into a field map, builds a
 * ScreenHelper from it, and stores that helper in the session under "ScreenHelper" plus CLASS_ID.
 * validateFormData later takes the same helper back from the session. It validates the submission,
 * merges it with the first page's helper stored under "ScreenHelperCreatemetrics", and writes it.
 * So producePageData must run before validateFormData, and the first page must already be stored
 * in the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

/**
 * Mechanism for creating an http metric. This header is page 2
 */


public class Createhttpmetrics extends Createinfoletdetails {

	public Createhttpmetrics (){
		super ();
		// CLASS_ID is set here and used as the session key suffix, so each subclass of
		// Createinfoletdetails keeps its own ScreenHelper.
		setUseWrapper (true);
		CLASS_ID = "Createhttpmetrics";
	} 

	HashMap producePageData () {
		// Grab the Session Helper
      BaseFormProcessor.SessionHelper sh = getSessionData ();
      ScreenHelper ft = null;

        //enterprise id for creating component
		eid = (Integer)getSession ().getValue ("enterpriseid");
		ename = (String) getSession ().getValue ("enterprisename");
		uid = (Integer)getSession ().getValue ("userid");

		ConfigHelper helper = new ConfigHelper ();
		// Agent names come from the dispatcher's controller; each name becomes both value and
		// label, e.g. {"a1","a2"} gives {{"a1","a1"},{"a2","a2"}}.
		String [] dcompAry = helper.getAgentNames (((Dispatcher)servlet).getController ());
		int alen = dcompAry.length;
		String [][] agent_array = new String [alen][2];
		
		for (int index = 0; index < alen; index++) {
			agent_array [index][0] = dcompAry [index];
			agent_array [index][1] = dcompAry [index];			
		}
		
		String flag = getStringParameterValue ("x_flag");
		
		
		// What type of page is this?                      									 
		if (flag.equals ("initial")) {

			ObjectInter map[] =
			  {
				
				new Textfld ("x_method_xml", "_REQ__XML_"),
				new Poplist ("x_agent_name_xml", agent_array, "_XML_"),
				new Poplist ("x_http_method_xml", HTTP_METHOD_ARRAY, "_XML_"),
				new Poplist ("x_resulttype_xml", RESULT_TYPE_ARRAY, "_XML_"),
				new Hiddenv ("x_header_xml", "", "_LIT__XML__2DA_"),
				new Hiddenx ("x_xml"),
												  
			  	new HiddenA ("x_param_string", "Si_metric_sv.insert_parameter", PARAM_PROC_ARRAY),

				new Hiddenv ("x_incremental", "", "_LIT_"),
				new Textfld ("x_comments", "_NRQ_"),
				new Poplist ("x_mode", MODE_QUERY),
				new Poplist ("x_interval_flag", INTERVAL_FLAG_QUERY),
				new Textfld ("x_arch_interval", "_REQ__POS_"),
				new Radiobn ("x_archive", "Y", "_LIT_"),
				new Hiddenv ("x_param_flag", "Y", "_LIT_"),
				new Hiddenv ("x_page", "2", "_LIT_"),
				new Hiddenv ("x_ready_flag", "N", "_LIT_"),
				new Hiddenv ("x_enterprise_name", ename + "", "_LIT_"),				
				new Hiddenv ("x_validate_flag", "Y", "_LIT_"),
				new Hiddenv ("x_created_by", uid + "", "_LIT_"),
				new Hiddenv ("x_updated_by", uid + "", "_LIT_"),

				
			  };

			ft = new ScreenHelper (map, TAGS, "Si_metric_sv.process_metric", PROC_ARRAY, FLAG_BASED_BUTTONS, "_CRT_");

			ft.fill (req, sh, this);
			ft.setEvent ("x_metric_id");
			ft.setColumnVar (COLUMN_PROC_ARRAY, COLUMN_PROC_NAME);
		}
		else if (flag.equals ("back")) {

			ft = (ScreenHelper)getSession ().getValue ("ScreenHelper" + CLASS_ID);
			ft.fill (req, sh, this, true);
		}
		else {
			return null;
		}
		
		
		// The helper is stored again after unsetMemflag, so validateFormData finds the current
		// state.
		ft.unsetMemflag ();
		(getSession ()).putValue ("ScreenHelper" + CLASS_ID, ft);

		initial_display (sh);

		return sh;
	}

	

	HashMap validateFormData () {

		BaseFormProcessor.SessionHelper sh = getSessionData ();
	
		ScreenHelper ft =
		  (ScreenHelper)getSession ().getValue ("ScreenHelper" + CLASS_ID);

		// Without x_submit=yes the request is read into the helper, setMemflag is called, and the
		// helper is saved; the returned null lets processing continue.
		if (getStringParameterValue ("x_submit").equals ("yes")) {
		// validate this page; on failure put the entered values back

			if (!ft.validate (req, sh, this)) {
				// Every failure, whether in validate, merge or write, puts the entered values
				// back, saves the helper and returns the page data so that the page is shown
				// again.
				ft.putback (req, sh);
				(getSession ()).putValue ("ScreenHelper" + CLASS_ID, ft);
				return sh;
			}

		//merge with the first page stuff
			if (
			  !ft.merge (
				(ScreenHelper)
				  getSession ().getValue ("ScreenHelperCreatemetrics"),
				sh, this)) {

				ft.putback (req, sh);
				(getSession ()).putValue ("ScreenHelper" + CLASS_ID, ft);
				return sh;
							
			}
		
			// Type 3 is set only after validate and merge succeed, right before write.
			ft.setType (3);

			if (!ft.write (req, sh, this)) {

				ft.putback (req, sh);
				(getSession ()).putValue ("ScreenHelper" + CLASS_ID, ft);
				return sh;								
				
			}

		}
	    else {

			ft.read (req);
			ft.setMemflag ();

			(getSession ()).putValue ("ScreenHelper" + CLASS_ID, ft);
			return null;						
		
		}

		return null; // continue
	}
	
	String getTemplateName () {
		return TEMPLATE_DETAILS;
	}
	
	
	// Set the page labels; on the initial screen also fill in the archive dates

	void initial_display (HashMap sh) {

			// On "back" only the labels are reset; the archive dates are filled in only on the
			// initial screen.
			sh.put ("MTR_MNG", "_on");

			sh.put ("helppage", "Creating_HTTP_Request_Metrics.htm");

			sh.put (":x_enterprise_name",
						(String)getSession ().getValue ("enterprisename"));

			String flag = getStringParameterValue ("x_flag");
			if (flag.equals ("initial")) {
				put_in_arch_dates_enter (sh);
			}

	}

	
	private static final java.lang.String TEMPLATE_DETAILS =
	  "metricmgr_create_metric_http_metric.htm";



	/**
	 * Rows of parameter name, SQL type and direction, given to setColumnVar with COLUMN_PROC_NAME.
	 */
	private String [][] COLUMN_PROC_ARRAY =
	  {
		{"x_metric_id", "INTEGER", "IN" },
		{"x_error_code", "INTEGER", "INOUT" },
		{"x_error_message", "VARCHAR", "INOUT" },

	  };
	
	private String COLUMN_PROC_NAME = "si_metric_sv.create_col_from_params";

	/**
	 * Value/label pairs in the same two-column shape as agent_array, used by the Poplist fields.
	 */
	private String [][] HTTP_METHOD_ARRAY = {{"GET", "GET"}, {"POST", "POST"}};

	private String [][] RESULT_TYPE_ARRAY = {{"PAIR", "PAIR"}, {"MS_XML", "MS_XML"}, {"LINE", "LINE"},
													{"RAW", "RAW"}, {"CSV", "CSV"}};


	// button settings and positions, separately for IE (IEX) and Netscape (NNV)

	private String [][] FLAG_BASED_BUTTONS =
	  {
		{".expression_button", Name.EXPRESSION_BUTTON },
		{".validate_button", Name.VALIDATE_BUTTON },
		{".exp_box_fn", "onFocus=\"this.blur()\"" },

		{".key_press_IEX", "onKeyDown=\"javascript:setpending()\"" },
		{".on_focus_NNV", "onFocus=\"javascript:setpending()\"" },

		{"left1IEX", "10" },
		{"left2IEX", "-90" },
		{"left3IEX", "-190" },
		{"top1IEX", "0" },
		{"top2IEX", "0" },
		{"top3IEX", "0" },


		{"left1NNV", "0" },
		{"left2NNV", "0" },
		{"left3NNV", "0" },
		{"top1NNV", "30" },
		{"top2NNV", "15" },
		{"top3NNV", "0" },

	  };

	
	private String[] FIELDS_ARRAY =
	  {
		"p-name", "p-type", "p-order", "p-value" };

}

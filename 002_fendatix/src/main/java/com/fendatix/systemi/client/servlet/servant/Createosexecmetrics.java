/*
 * Drives a two-step form for a metric whose page collects a method, a directory, an agent, a
 * result type, an archive interval and parameters. The form state lives in a ScreenHelper kept in
 * the session under "ScreenHelper" plus CLASS_ID. producePageData builds that helper from a fixed
 * field list when x_flag is "initial", or reloads the stored one when x_flag is "back", then saves
 * it again and adds display values. validateFormData reads the same session helper, so
 * producePageData must run first in the session. On submit it validates, merges with the helper
 * stored under "ScreenHelperCreatemetrics" and writes with type 4; on any other request it only
 * records the request into the helper.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Createosexecmetrics extends Createinfoletdetails {
	/**
	 * The constructor sets the inherited CLASS_ID, which gives the session key
	 * "ScreenHelperCreateosexecmetrics" that both page methods use.
	 */
	public Createosexecmetrics(){
		setUseWrapper(true);
		CLASS_ID = "Createosexecmetrics";
	}

	HashMap producePageData() {
		BaseFormProcessor.SessionHelper temp=getSessionData();
		HashMap temp1=null;
		eid=(Integer)getSession().getValue("enterpriseid");
		ename=(String)getSession().getValue("enterprisename");
		uid=(Integer)getSession().getValue("userid");
		ConfigHelper c=new ConfigHelper();
		String[] tempstr=c.getAgentNames(((Dispatcher)servlet).getController());
		// Each agent name becomes a two-column option row holding the same text twice, so an agent
		// "a1" yields {"a1","a1"}.
		String tempstr1[][]=new String[tempstr.length][2];
		for(int i=0;i<tempstr.length;i++)
		{
			tempstr1[i][0]=tempstr1[i][1]=tempstr[i];
		}
		String db_flag=getStringParameterValue("x_flag");
		ScreenHelper temp2=null;
		// Any x_flag other than "initial" or "back" returns null and leaves the session helper
		// untouched.
		if(db_flag.equals("initial") ) {
			ObjectInter[] FIELDS= {
				new Textfld("x_method_xml","_REQ__XML_"),
					new Textfld("x_directory_xml","_NRQ__XML_"),
					new Hiddenv("x_environment_xml","","_LIT__XML__2DA_"),
					new Poplist("x_agent_name_xml",tempstr1,"_XML_"),
					new Poplist("x_resulttype_xml",RESULT_TYPE_ARRAY,"_XML_"),
					new Hiddenx("x_xml"),
					new HiddenA("x_param_string","Si_metric_sv.insert_parameter",PARAM_PROC_ARRAY),
					new Hiddenv("x_incremental","","_LIT_"),
					new Hiddenv("x_param_flag","Y","_LIT_"),
					new Poplist("x_interval_flag",INTERVAL_FLAG_QUERY),
					new Textfld("x_arch_interval","_REQ__POS_"),
					new Radiobn("x_archive","Y","_LIT_"),
					new Textfld("x_comments","_NRQ_"),
					new Poplist("x_mode",MODE_QUERY),
					new Hiddenv("x_page","2","_LIT_"),
					new Hiddenv("x_ready_flag","N","_LIT_"),
					new Hiddenv("x_enterprise_name",ename+"","_LIT_"),
					new Hiddenv("x_validate_flag","Y","_LIT_"),
					new Hiddenv("x_created_by",uid+"","_LIT_"),
					new Hiddenv("x_updated_by",uid+"","_LIT_")
					};
			// The helper is built only on the initial pass, and setEvent and setColumnVar
			// configure it once; later "back" passes reuse that configured object from the
			// session.
			temp2 = new ScreenHelper(FIELDS,TAGS,"Si_metric_sv.process_metric",PROC_ARRAY,FLAG_BASED_BUTTONS, "_CRT_");
			temp2.fill(req,temp,this);
			temp2.setEvent("x_metric_id");
			temp2.setColumnVar(COLUMN_PROC_ARRAY,COLUMN_PROC_NAME);
		} else if (db_flag.equals("back")){
			temp2 = (ScreenHelper) getSession().getValue("ScreenHelper"+CLASS_ID);
			temp2.fill(req,temp,this,true);
		}else{
			return null;
		}
		// memflag is cleared on every display and set again in validateFormData when the request
		// is not a final submit.
		temp2.unsetMemflag();
		getSession().putValue("ScreenHelper"+CLASS_ID,temp2);
		initial_display(temp);
		return temp;
	}


	HashMap validateFormData() {
		BaseFormProcessor.SessionHelper temp=getSessionData();

		ScreenHelper temp2 = (ScreenHelper) getSession().getValue("ScreenHelper"+CLASS_ID);
		String stmt = getStringParameterValue("x_submit");
		// If validation, the merge or the write fails, the code calls putback, saves the helper
		// again and returns the page data so the form is redisplayed; null comes back only after a
		// successful write or a plain read.
		if(stmt.equals("yes")){
			if(temp2.validate(req,temp,this)){
				if(!temp2.merge((ScreenHelper) getSession().getValue("ScreenHelperCreatemetrics"),temp,this) ) {
					temp2.putback(req,temp);
					getSession().putValue("ScreenHelper"+CLASS_ID,temp2);
					return temp;
				}
				// The type set before writing is 4 here, while the stored-procedure form writes 7.
				temp2.setType(4);
				if (!temp2.write(req,temp,this)) {
					temp2.putback(req,temp);
					getSession().putValue("ScreenHelper"+CLASS_ID,temp2);
					return temp;
				}

			}else{
				temp2.putback(req,temp);
				getSession().putValue("ScreenHelper"+CLASS_ID,temp2);
				return temp;
			}
		}else{
			temp2.read(req);
			temp2.setMemflag();
			getSession().putValue("ScreenHelper"+CLASS_ID,temp2);
		}
		return null;
	}


	String getTemplateName() {
		return "metricmgr_create_metric_osexec_file.htm";
	}


	void initial_display(HashMap temp) {
		temp.put("MTR_MNG","_on");
		temp.put("helppage", "Creating_OS_Executable_Metrics.htm");
		temp.put(":x_enterprise_name", (String)getSession().getValue("enterprisename"));

		// Archive dates are filled in only on the initial pass, not when returning with "back".
		if( getStringParameterValue("x_flag").equals("initial") ) {
			put_in_arch_dates_enter(temp);
		}

	}


	//Variables_start

	private String COLUMN_PROC_ARRAY[][]={
		{"x_metric_id","INTEGER","IN"},
			{"x_error_code","INTEGER","INOUT"},
			{"x_error_message","VARCHAR","INOUT"}
	};
	/**
	 * This procedure name and the name, SQL type and direction triples above are handed to
	 * setColumnVar on the initial pass.
	 */
	private String COLUMN_PROC_NAME="si_metric_sv.create_col_from_params";

	private String[][] HTTP_METHOD_ARRAY = {{"GET","GET"},{"PUT","PUT"}};
	private String[][] RESULT_TYPE_ARRAY = {{"PAIR","PAIR"},{"MS_XML","MS_XML"},{"LINE","LINE"},{"RAW","RAW"},{"CSV","CSV"}};

	/**
	 * Key/value pairs passed to the ScreenHelper constructor; the dotted keys hold button
	 * constants or inline script attributes.
	 */
	private String[][] FLAG_BASED_BUTTONS={
		{".expression_button",Name.EXPRESSION_BUTTON},
			{".validate_button",Name.VALIDATE_BUTTON},
			{".exp_box_fn","onFocus=\"this.blur()\""},
			{".key_press_IEX","onKeyDown=\"javascript:setpending()\""},
			{".on_focus_NNV","onFocus=\"javascript:setpending()\""},
				{"left1IEX","10"},{"left2IEX","-90"},{"left3IEX","-190"},
				{"top1IEX","0"},{"top2IEX","0"},{"top3IEX","0"},
				{"left1NNV","0"},{"left2NNV","0"},{"left3NNV","0"},
				{"top1NNV","30"},{"top2NNV","15"},{"top3NNV","0"}
	};

	private String[] FIELDS_ARRAY = {"p-name","p-type","p-order","p-value"};

}

/*
 * Runs the two-step create page for a text-file metric, storing its form helper in the session
 * under "ScreenHelper" plus CLASS_ID. producePageData builds the helper on "initial" or refills
 * the stored one on "back", with agent names loaded from the controller configuration as poplist
 * choices. validateFormData then validates the stored helper, merges it with the one stored under
 * "ScreenHelperCreatemetrics", sets type 5 and writes it. Any failed step calls putback and
 * returns the inputs so the page is redrawn.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.util.ConfigHelper;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;

public class Createtextmetrics extends Createinfoletdetails {
	
	
	public Createtextmetrics() {
		setUseWrapper(true);
		// CLASS_ID makes up the session key shared by producePageData and validateFormData.
		CLASS_ID = "Createtextmetrics";	
	}	


	HashMap producePageData(){

		BaseFormProcessor.SessionHelper inputs = this.getSessionData();
		Object agent_name =null;

		 eid =(Integer)this.getSession().getValue("enterpriseid");
		 ename=(String)this.getSession().getValue("enterprisename");

		 uid =(Integer)this.getSession().getValue("userid");
	
		ConfigHelper ch=new ConfigHelper();
		String[] agentString = ch.getAgentNames(((Dispatcher)this.servlet).getController());

		// Each agent name becomes both value and label, so "a1" gives {"a1","a1"}; with no agents
		// the poplist is empty.
		int ls=agentString.length;
		String[][] agentNames=new String[ls][2];
		for(int i=0;i< ls;i++)
			agentNames[i][0]=agentNames[i][1]=agentString[i];
			
		String flag = getStringParameterValue("x_flag");
		ScreenHelper up_cmtr;
		
		// Only "initial" builds a new helper and "back" reuses the stored one; any other flag
		// returns null before the session is touched.
		if (flag.equals("initial")){
		
					ObjectInter[] objArray ={	 new Textfld("x_method_xml","_REQ__XML_"),
				                                     new Poplist("x_agent_name_xml",agentNames,"_XML_"),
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
					                                 new Hiddenv("x_enterprise_name",""+ename,"_LIT_"),
				                                     new Hiddenv("x_validate_flag","Y","_LIT_"),
				                                     new Hiddenv("x_created_by",""+uid,"_LIT_"),
				                                     new Hiddenv("x_updated_by",""+uid,"_LIT_")};
	
					// The column procedure and its three-parameter spec are given to the helper
					// only in this branch.
					up_cmtr = new ScreenHelper(objArray,TAGS,"Si_metric_sv.process_metric",PROC_ARRAY,FLAG_BASED_BUTTONS,"_CRT_");
					up_cmtr.fill(req,inputs,this);
					up_cmtr.setEvent("x_metric_id");
					up_cmtr.setColumnVar(COLUMN_PROC_ARRAY,COLUMN_PROC_NAME);
					
			}else if (flag.equals("back")) {
					// This branch needs a helper that an earlier "initial" call stored in this
					// session.
					up_cmtr = (ScreenHelper) this.getSession().getValue("ScreenHelper"+CLASS_ID);
					up_cmtr.fill(req,inputs,this,true);
			}else
				return null; 

				// Clears the mem flag that a non-submit post sets, then stores the helper for the
				// next request.
				up_cmtr.unsetMemflag();
				this.getSession().putValue("ScreenHelper"+CLASS_ID,up_cmtr);
				initial_display(inputs);
				return inputs;
		}

	/**
	 * With x_submit "yes", validate, merge and write run in order and stop at the first false,
	 * which returns the inputs after putback; success returns null. Any other value reads the
	 * request, sets the mem flag and returns null.
	 */
	HashMap validateFormData() {
			
			BaseFormProcessor.SessionHelper inputs = this.getSessionData();
			ScreenHelper up_cmtr = (ScreenHelper) this.getSession().getValue("ScreenHelper"+CLASS_ID);

			String action  = getStringParameterValue("x_submit");
			if (action.equals("yes")) {

				/*calls validate() function from ScreenHelper*/
				
				if (!(up_cmtr.validate(req,inputs,this))) {
					up_cmtr.putback(req,inputs);
					this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
					return inputs;
				}
					
				ScreenHelper create_mtr = (ScreenHelper) this.getSession().getValue("ScreenHelperCreatemetrics");
				if (!(up_cmtr.merge(create_mtr,inputs,this))) {
					up_cmtr.putback(req,inputs);
					this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
					return inputs;
				}
				// The type is set only after validate and merge succeed, so a failure in either
				// leaves it unset.
				up_cmtr.setType(5);
				if (!(up_cmtr.write(req,inputs,this)))
					{
					up_cmtr.putback(req,inputs);
					this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
					return inputs;
					}
					return null;
				}
					
			up_cmtr.read(req);
			up_cmtr.setMemflag();
			this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
			return null;
	}

	String getTemplateName() {
				return "metricmgr_create_metric_text_file.htm";

			}
		
	/**
	 * Archive date data is added only for x_flag "initial".
	 */
	void initial_display(HashMap inputs) {
		
		inputs.put("MTR_MNG","_on");
		inputs.put("helppage","Creating_Text_File_Metrics.htm");
		inputs.put(":x_enterprise_name",(String)this.getSession().getValue("enterprisename"));
		String flag = getStringParameterValue("x_flag");
		if (flag.equals("initial")){

			put_in_arch_dates_enter(inputs);
		}
	}


	/**
	 * Each row gives the name, SQL type and direction of one parameter of the column procedure.
	 */
	private String[][] COLUMN_PROC_ARRAY={{ "x_metric_id", "INTEGER", "IN"},
											{ "x_error_code", "INTEGER","INOUT" },
											{ "x_error_message", "VARCHAR","INOUT" }};
	private String COLUMN_PROC_NAME ="si_metric_sv.create_col_from_params";
	private String  FIELDS_ARRAY []  ={"p-name","p-type","p-order","p-value"};
	
	private String[][] HTTP_METHOD_ARRAY={ {"GET","GET"},
		{"PUT","PUT"}};
	private String[][] RESULT_TYPE_ARRAY={	{"PAIR","PAIR"},
		{"MS_XML","MS_XML"},
		{"LINE","LINE"},
		{"RAW","RAW"},
		{"CSV","CSV"}};
	
	/**
	 * Key/value pairs handed to the helper; the NNV offsets differ from the IEX ones, for example
	 * top1 is 30 under NNV and 0 under IEX.
	 */
	private String[][] FLAG_BASED_BUTTONS={	{".expression_button",Name.EXPRESSION_BUTTON},
	    {".validate_button",Name.VALIDATE_BUTTON},
	    {".exp_box_fn","onFocus=\"this.blur()\""},
	    {".key_press_IEX","onKeyDown=\"javascript:setpending()\""},
	    {".on_focus_NNV","onFocus=\"javascript:setpending()\""},
		{"left1IEX","10"},
		{"left2IEX","-90"},
		{"left3IEX","-190"},
		{"top1IEX","0"},
		{"top2IEX","0"},
		{"top3IEX","0"},
		{"left1NNV","0"},
		{"left2NNV","0"},
		{"left3NNV","0"},
		{"top1NNV","30"},
		{"top2NNV","15"},
		{"top3NNV","0"}};

}

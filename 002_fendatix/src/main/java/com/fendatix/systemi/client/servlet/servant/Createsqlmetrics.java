/*
 * Runs the create page for an SQL-based metric, sharing one form helper between producePageData
 * and validateFormData under "ScreenHelper" plus CLASS_ID. The form offers an application list
 * built from APP_QUERY with the enterprise id added to its first entry, along with an expression
 * field and parameter choices. On submit the helper is validated, merged with the helper stored
 * under "ScreenHelperCreatemetrics" and written, with no type set before writing.
 * put_in_arch_dates lists the archive settings of each application and reads the helper back from
 * the session, so the helper must be stored first.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.constant.Name;

import java.util.HashMap;
import java.util.Vector;

public class Createsqlmetrics extends Createinfoletdetails {
	
	
	public Createsqlmetrics() {
		setUseWrapper(true);
		// CLASS_ID forms the session key that producePageData, validateFormData and
		// put_in_arch_dates all read or write.
		CLASS_ID = "Createsqlmetrics";	
	}	
	
	/**
	 *  Builds the page data: on "initial" a new ScreenHelper is created,
	 *  on "back" the one kept in the session is refilled.
	 *  Returns null for any other x_flag value.
	 */
	HashMap producePageData(){

	BaseFormProcessor.SessionHelper inputs = this.getSessionData();
	Object connect_meta =null;


	 eid =(Integer)this.getSession().getValue("enterpriseid");
	 ename=(String)this.getSession().getValue("enterprisename");

	 uid =(Integer)this.getSession().getValue("userid");
	 // Copies APP_QUERY, appending eid only to the first entry; with an eid of 42 the first entry
	 // ends in "42", and the later entries stay unchanged.
	 String[] appStrings = new String[APP_QUERY.length];
	 appStrings[0]=new String(APP_QUERY[0]+""+eid);
	 for(int i=1; i< appStrings.length; i++)
		appStrings[i]=new String(APP_QUERY[i]);
			
		String flag = getStringParameterValue("x_flag");
		ScreenHelper up_cmtr;
		
		if (flag.equals("initial")){
		//	create a new ObjectInter[] including Textfield, Poplist and Hiddens, x_xml, etc.
		
					ObjectInter[] objArray ={	 new Poplist("x_application",appStrings),
				 					 			 new Poplist("x_mode",MODE_QUERY),
												 new Poplist("x_param_flag",PARAM_FLAG_ARRAY),
				                                 new Poplist("x_interval_flag",INTERVAL_FLAG_QUERY),
			                                     new Textfld("x_arch_interval","_REQ__POS_"),
			                                     new Textfld("x_expression","_REQ_"),
			                                     new Textfld("x_max_result_records_xml","_NRQ__XML_"),
 			                                     new Hiddenx("x_xml"),
 			                                     new Hiddenv("x_incremental","","_LIT_"),
                                                 new HiddenA("x_param_string","Si_metric_sv.insert_parameter",PARAM_PROC_ARRAY),
		                					 	 new Radiobn("x_archive","Y","_LIT_"),
							 					 new Hiddenv("x_page","2","_LIT_"),
							 					 new Hiddenv("x_ready_flag","N","_LIT_"),
												 new Hiddenv("x_enterprise_name",""+ename,"_LIT_"),
												 new Hiddenv("x_validate_flag","A","_LIT_"),
							 					 new Hiddenv("x_created_by",""+uid,"_LIT_"),
							 					 new Hiddenv("x_updated_by",""+uid,"_LIT_")};
		
							// Unlike the file-based pages, the column procedure here is
							// EDITSQL_PROC_NAME with its own three-parameter spec, and
							// x_validate_flag is "A" instead of "Y".
							up_cmtr = new ScreenHelper(objArray,TAGS,"Si_metric_sv.process_metric",PROC_ARRAY,FLAG_BASED_BUTTONS,"_CRT_");
							
							up_cmtr.fill(req,inputs,this);
							up_cmtr.setEvent("x_metric_id");
							up_cmtr.setColumnVar(EDITSQL_PROC_ARRAY,EDITSQL_PROC_NAME);				
				}
				/* refill the helper kept in the session */
				else if (flag.equals("back")) {
						// This branch needs a helper stored by an earlier "initial" call in this
						// session.
						up_cmtr = (ScreenHelper) this.getSession().getValue("ScreenHelper"+CLASS_ID);
						
						up_cmtr.fill(req,inputs,this,true);
				}else
					return null; 
				/* unset memflag */
					up_cmtr.unsetMemflag();
					
					//put the filled object up_cmtr back into the session
					this.getSession().putValue("ScreenHelper"+CLASS_ID,up_cmtr);
					// initial_display runs only after the helper is stored, because
					// put_in_arch_dates fetches it from the session to run its query.
					initial_display(inputs);
					return inputs;
			}

	/**
	 * Handles the submitted form.
	 * @return null on success or when the page is only stored; the inputs when validate, merge or write fails.
	 */
	HashMap validateFormData() {
			
			BaseFormProcessor.SessionHelper inputs = this.getSessionData();
			ScreenHelper up_cmtr = (ScreenHelper) this.getSession().getValue("ScreenHelper"+CLASS_ID);

			String action  = getStringParameterValue("x_submit");
			/* if user has pressed submit */
			if (action.equals("yes")) {
				
					/*calls validate() function from ScreenHelper*/
							if (!(up_cmtr.validate(req,inputs,this))) {
								up_cmtr.putback(req,inputs);
								/* put back helper into session */
								this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
								return inputs;
							}
						// The general metric page's helper is fetched by its fixed key, not
						// through CLASS_ID.
						ScreenHelper create_mtr = (ScreenHelper) this.getSession().getValue("ScreenHelperCreatemetrics");
						if (!(up_cmtr.merge(create_mtr,inputs,this))) {
							up_cmtr.putback(req,inputs);
							this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
							return inputs;
						}
					// No setType call comes before this write.
					if (!(up_cmtr.write(req,inputs,this)))
						 {
						up_cmtr.putback(req,inputs);
						this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
						return inputs;
					}
					return null;
				}

					
				
				/*read metric data*/
				up_cmtr.read(req);
				// A non-submit post keeps the values just read and sets the mem flag, which
				// producePageData clears on its next run.
				up_cmtr.setMemflag();
				this.getSession().putValue("ScreenHelper"+CLASS_ID, up_cmtr);
				return null;
			
			}

/**
 * @return the template file of this page
 */
	String getTemplateName() {

				return "metricmgr_create_metric_template_sql.htm";
			}
			
	/**
	 * Archive data is added on every call here, whatever x_flag holds.
	 */
	void initial_display(HashMap inputs) {
				
				inputs.put("MTR_MNG","_on");
				inputs.put("helppage","Creating_SQL_Based_Metrics.htm");
				inputs.put(":x_enterprise_name",(String)this.getSession().getValue("enterprisename"));
				
				String flag = getStringParameterValue("x_flag");
				put_in_arch_dates(inputs);
				

			}
	/**
	 * Builds "list_arch" with one map per application row of this enterprise, holding the keys
	 * app_id, inter and type taken from the three queried columns in order; eid is joined straight
	 * into the query text.
	 */
	void put_in_arch_dates(HashMap inputs){
			String query_string = "Select APPLICATION_ID, archive_period_interval, archive_period_interval_type from SI_ENT_APPLICATIONS "+" where enterprise_id=" +eid;
			ScreenHelper up_cmtr = (ScreenHelper) this.getSession().getValue("ScreenHelper"+CLASS_ID);
			Vector result = up_cmtr.getResult(inputs,this,query_string,3);
			int result_size=result.size();
			Vector addList = new Vector();
			for(int i=0; i<result_size; i++) {
				String[] row=(String[])result.elementAt(i);
				// Rows whose id toInt maps below zero are left out of the list.
				if(toInt(row[0])>=0) {
					HashMap hm1 = new HashMap();
					hm1.put("app_id",row[0]);
					hm1.put("inter",row[1]);
					hm1.put("type",row[2]);
					addList.add(hm1);
				}
				
			}
			// If no row qualifies, list_arch is still set, as an empty array.
			HashMap list[] = new HashMap[addList.size()];
			addList.copyInto(list);
			inputs.put("list_arch",list);
	}

	/**
	 * Unlike the file-based pages, this table adds expression labels, and its NNV offsets differ
	 * from the IEX ones, for example left2 is -60 under NNV and -90 under IEX.
	 */
	private String[][] FLAG_BASED_BUTTONS={	{".expression_button",Name.EXPRESSION_BUTTON},
											{".validate_button",Name.VALIDATE_BUTTON},
											{".exp_box_fn","onFocus=\"this.blur()\""},
											{".key_press_IEX","onKeyDown=\"javascript:setpending()\""},
   											{".on_focus_NNV","onFocus=\"javascript:setpending()\""},
   											{"expression_NNV","Expression:"},
											{"expression_IEX","Expression:"},
											{"left1IEX","10"},
											{"left2IEX","-90"},
											{"left3IEX","-190"},
											{"top1IEX","0"},
											{"top2IEX","0"},
			                                {"top3IEX","0"},
											{"left1NNV","10"},
											{"left2NNV","-60"},
											{"left3NNV","-160"},
											{"top1NNV","0"},
											{"top2NNV","0"},
			                                {"top3NNV","0"}};

	/**
	 * Each row gives the name, SQL type and direction of one parameter of the SQL edit procedure.
	 */
	private String[][] EDITSQL_PROC_ARRAY={{ "x_metric_id", "INTEGER", "IN"},
										{ "x_error_code", "INTEGER","INOUT" },
										{ "x_error_message", "VARCHAR","INOUT" }};
	private String EDITSQL_PROC_NAME = "si_metric_sv.edit_metric_sql";
	
}

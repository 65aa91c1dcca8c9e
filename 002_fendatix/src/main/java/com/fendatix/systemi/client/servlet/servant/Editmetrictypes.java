/*
 * Edits one metric definition through a form. producePageData reads the enterprise and user from
 * the session, declares the form fields as screen objects bound to columns, and builds a
 * ScreenHelper over them, passing this object, which implements ScreenInter through prepareQuery,
 * getFlag and sendEvent. The helper sh is assigned only there, so validateFormData and
 * put_in_arch_dates depend on producePageData having run first on the same instance.
 * validateFormData checks the input, may rerun SQL validation for a type 1 metric whose dates
 * changed, sets the validated flag, and writes through the procedure named in PROC_NAME.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.client.interfaces.ScreenInter;
import com.fendatix.systemi.client.util.CallEventChannel;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

public class Editmetrictypes extends BaseFormProcessor implements ScreenInter {

	/**
	 * Built in producePageData and reused by every later step; validateFormData reads its
	 * SCREEN_OBJS by position.
	 */
	private ScreenHelper sh;
	public Editmetrictypes() {
		setUseWrapper(true);
	}

	protected String getNoParametersPage() {
		return "Connectionerror";
	}

	HashMap producePageData() {

		HashMap map = getSessionData();
		// eid, ename and uid must be loaded before the screen objects below, which embed ename and
		// uid as literals, and before prepareQuery, which filters on eid. The session values must
		// be present with these types or the casts fail.
		eid = ((Integer)getSession().getValue("enterpriseid")).intValue();
		ename = (String)getSession().getValue("enterprisename");
		uid = ((Integer)getSession().getValue("userid")).intValue();

		// The metric id part is digits or the word null, so a missing or non-numeric id makes the
		// parameter query compare against null and match no row.
		String paramQuery = PARAM_QUERY+getMetricIdLiteral();

		// Order matters: validateFormData reads sh.SCREEN_OBJS[0] to [9] by index (type, unchanged
		// type, validated flag, start and end date, their stored copies, parameter string,
		// application, expression), so inserting or reordering entries among the first ten breaks
		// it.
		ObjectInter[] objs = {
			new Poplist("x_metric_type","metric_type",TYPE_QUERY),
			new Hiddenv("x_metric_type_nochange","metric_type","_COL_"),
			new Hiddenv("x_validate_flag","metric_validated_flag","_COL_"),
			new Datefld("x_start_date","start_date","_REQ_"),
			new Datefld("x_end_date","end_date","_NRQ_"),
			new Datefld("x_start_date_store","start_date","_REQ_"),
			new Datefld("x_end_date_store","end_date","_NRQ_"),
			new HiddenA("x_param_string",paramQuery,null,null),
			new Hiddenv("x_application","application_id","_COL_"),
			new Hiddenv("x_expression","expression","_COL_"),
			new Poplist("x_category","metric_category",CATEGORY_QUERY),
			new Poplist("x_output_type","metric_output_type",OUTPUT_QUERY),
			new Textfld("x_description","description","_NRQ_"),
			new Textfld("x_metric_name","metric_name","_REQ_"),                                           

			new Hiddenv("x_incremental","incremental_flag","_COL_"),
			new Hiddenv("x_interval_flag","ARCHIVE_PERIOD_INTERVAL_TYPE","_COL_"),
			new Hiddenv("x_archive","archive_flag","_COL_"),
			new Hiddenv("x_arch_interval","ARCHIVE_PERIOD_INTERVAL","_COL_"),
			new Hiddenv("x_page","composite_expression","_COL_"),
			new Hiddenv("x_composite","composite_expression","_COL_"),
			new Hiddenx("xml"),
			new Hiddenv("x_mode","metric_run_mode_id","_COL_"),
			new Hiddenv("x_param_flag","parameter_flag","_COL_"), 
			new Hiddenv("x_metric_id","metric_id","_COL_"), 
			new Hiddenv("x_ready_flag","metric_ready_flag","_COL_"),
			new Hiddenv("x_enterprise_name",""+ename,"_LIT_"),
			new Hiddenv("x_created_by",""+uid,"_LIT_"),
			new Hiddenv("x_updated_by",""+uid,"_LIT_")
		};

		sh = new ScreenHelper(objs,TAGS,PROC_NAME,PROC_ARRAY,FLAG_BASED_BUTTONS,"_EDT_");
		succeeded = true;
		// The result of fill is kept in succeeded, which getTemplateName uses to choose between
		// the edit page and the not-found page.
		succeeded = sh.fill(req,map,this);
		sh.setEvent("x_metric_id");

		// Runs after fill, so its x_metric_name entry replaces any value fill stored under that
		// key with the request parameter.
		initial_display(map);

		// getSubmitPage and getCancelPage read request parameters of these same names, sysflag and
		// sysconsolestr, to choose their target.
		map.put(".sysconsolestr",getSysConsoleParamStr());
		map.put("sysflag",getStringParameterValue("sysflag","" , 0));
		return map;

	}//function

	HashMap validateFormData() { 
		//check whether the date is changed or lifted or any update in metric type

		//as date is changed u will have to change  - end date is to b checed whether it is on or after today or today
		HashMap map = getSessionData();
			// A field-level failure puts the input back and returns at once, so none of the type
			// or date logic below runs.
			if(!sh.validate(req,map,this)) {
				sh.putback(req,map);
				return map;
			}
				
			boolean no_type_change = true;
			boolean end_date_not_less_equal = true;
		
			int m_type_change=1;
			boolean sql_met_type= false;
	
			String new_metric_type = (String)sh.SCREEN_OBJS[0].getValue(req,"x_metric_type");
			String old_metric_type=(String)sh.SCREEN_OBJS[1].getValue(req,"x_metric_type_nochange");
		
			// A null old type leaves no_type_change true, as if the type were unchanged.
			if(old_metric_type!= null )  {
				if(!old_metric_type.equals(new_metric_type)) {
					sh.SCREEN_OBJS[2].putValue(map,"U"); //validated falg will be changed
					no_type_change = false;
				} //if value's are not equal
			} //if its not empty
					
	
			// Only type 1 can be revalidated below; types 2 and 8 get the edit SQL procedure but
			// no validation.
			if(new_metric_type.equals("1"))
				sql_met_type = true;
						
			// Registers EDITSQL_PROC_NAME with its three parameters on the helper for types 1, 2
			// and 8.
			if(new_metric_type.equals("1") || new_metric_type.equals("2") || new_metric_type.equals("8"))
   		sh.setColumnVar(EDITSQL_PROC_ARRAY,EDITSQL_PROC_NAME,true);
				
		
	

			// The _store fields are bound to the same start_date and end_date columns as the
			// editable ones, so each pair shows whether the user changed a date.
			Date start_date_store = (Date)sh.SCREEN_OBJS[5].getValue(req,"x_start_date_store");
			Date end_date_store = (Date)sh.SCREEN_OBJS[6].getValue(req,"x_end_date_store");
      Date start_date = (Date)sh.SCREEN_OBJS[3].getValue(req,"x_start_date");
			Date end_date = (Date)sh.SCREEN_OBJS[4].getValue(req,"x_end_date");
		end_date_not_less_equal=true;
      Date  sysdate = null;
		Connection sysConn = null;
		// Sysdate comes from the database. Any failure is swallowed and leaves sysdate null, which
		// keeps end_date_not_less_equal true.
		try{
			  sysConn = getDefaultConnection(CLASS_ID,false);
			 sysdate = SQLHelper.getSysdate(sysConn);
		}catch(Exception e) {

		} finally {
			if(sysConn != null) {
				try {
					returnConnection(sysConn);
				} catch(Exception re) {
				}
			}
		}
         // An end date on or before sysdate turns the flag off and skips revalidation; for example
         // sysdate 10 March and end date 9 March gives compareTo above 0, and equal values give 0,
         // which also counts.
         if(end_date!= null && sysdate !=null && sysdate.compareTo(end_date)>=0)
			end_date_not_less_equal = false;


	
			Logger.debug(CLASS_ID,"VALUESOF=firat part "+ ( (start_date_store.compareTo(start_date)!=0)||( (end_date_store!= null && end_date!= null) && end_date_store.compareTo(end_date)!=0)
			||(end_date==null && end_date_store!=null) ||(end_date!= null && end_date_store==null)),null);
			
			Logger.debug(CLASS_ID,"VALUESOF=sql_met_type "+sql_met_type,null);
			Logger.debug(CLASS_ID,"VALUESOF=no_type_change "+no_type_change,null);
			Logger.debug(CLASS_ID,"VALUESOF=end_date_not_less_equal "+end_date_not_less_equal,null);

		// Revalidation needs an unchanged type 1 metric whose end date is absent or after sysdate,
		// plus a date differing from its copy. A null stored or new end date counts as a
		// difference by itself, so a type 1 metric without an end date is revalidated on every
		// save.
		if(((start_date_store.compareTo(start_date)!=0) || end_date_store==null || end_date==null || end_date_store.compareTo(end_date)!=0)  && sql_met_type &&  no_type_change  && end_date_not_less_equal)
			{ 
			String  expr= (String) sh.SCREEN_OBJS[9].getValue(req,"x_expression");
			String  app_id=(String) sh.SCREEN_OBJS[8].getValue(req,"x_application");
			// VALUE holds the PARAM_QUERY text with the metric id appended in producePageData.
			String  param_string = ((HiddenA)sh.SCREEN_OBJS[7]).VALUE;
			Validatesql vv = new Validatesql();
			String str = null;
			// A non-null result is the validation error. It is shown and the form is redisplayed
			// without writing. If the call throws, its error is shown the same way.
			Connection conn = null;
			try {
				conn = getDefaultConnection(CLASS_ID,false);

				str =  vv.validateIt(conn,map,getResource(),eid,param_string,expr,app_id);		
			}catch(Exception e) {
				str = "" + e;
			} finally {
				if(conn != null) {
					try {
						returnConnection(conn);
					} catch(Exception re) {
					}
				}
			}
			if(str!=null)
				{
			map.put("err_alert",str);	
			sh.putback(req,map);
			return map;
			}	//if not null
			sh.SCREEN_OBJS[2].putValue(map,"Y"); //validated, so it can be made ready
			}//if needs to b valided
	
	
			Logger.debug(CLASS_ID,"VALUESOF=new"+new_metric_type,null);
			Logger.debug(CLASS_ID,"VALUESOF=old"+old_metric_type,null);
			Logger.debug(CLASS_ID,"VALUESOF=valid"+(String)sh.SCREEN_OBJS[2].getValue(req,"x_validate_flag"),null);
	
			// Only a successful write reaches the null return; every failure path returns the map
			// with the input put back.
			if(!sh.write(req,map,this)) {
				sh.putback(req,map);
				return map;
			}

		return null;

	}//function


	/**
	 * succeeded starts true, so before any fill the edit template is chosen.
	 */
	String getTemplateName() {
		if(succeeded)
			return "metricmgr_edit_metric_types_template.htm";
		else
			return "metricmgr_metric_not_found_template.htm";
	}

	/**
	 * With sysflag true, returns to the console using the saved search string, and Math.random
	 * makes each redirect URL distinct, e.g. Getsysconsole?flag=A&page=2&random=0.37. Otherwise
	 * goes back to Managemetricstest through sh.addtags.
	 */
	String getSubmitPage() {
		if(getStringParameterValue("sysflag","" , 0).equals("true"))
				return "Getsysconsole?"+getStringParameterValue("sysconsolestr", "", 0)+"&random="+Math.random();
		else
       		return sh.addtags(req,"Managemetricstest?");
	}

	String getCancelPage() {
		if(getStringParameterValue("sysflag","" , 0).equals("true"))
				return "Getsysconsole?"+getStringParameterValue("sysconsolestr", "", 0)+"&random="+Math.random();
		else
        	return sh.addtags(req,"Managemetricstest?");
	}


	void initial_display(HashMap map) {
	 
		map.put("MTR_MNG","_on");
		map.put("helppage","Edit_Metrics.htm");
		map.put("x_metric_name",getStringParameterValue("x_metric_name"));
		map.put(":x_enterprise_name",(String)getSession().getValue("enterprisename"));

				

	}                                               

	/**
	 * Collects the enterprise's applications as maps with keys app_id, inter and type, one per
	 * row, and stores them as an array under list_arch; no rows gives an empty array. The 3 passed
	 * to getResult matches the three selected columns.
	 */
	void put_in_arch_dates(HashMap map) {
		String sql = "Select APPLICATION_ID, archive_period_interval, archive_period_interval_type from SI_ENT_APPLICATIONS  where enterprise_id="+eid;
		Vector v = sh.getResult(map,this,sql,3);
		int x = v.size();
		Logger.debug(CLASS_ID,"value="+x,null);
		Vector v1 = new Vector();
		for (int i=0;i< x;i++) {
			HashMap mm = new HashMap();
			String[] ss = (String [])v.elementAt(i);
			mm.put("app_id",ss[0]);
			mm.put("inter",ss[1]);
			mm.put("type",ss[2]);

			v1.add(mm);

		}
		HashMap ggg [] = new HashMap[v1.size()];
		v1.copyInto(ggg);
		map.put("list_arch", ggg);
				
	} 


	

	/**
	 * field serves as the changed item and, parsed by Long.parseLong, as its numeric id, so a
	 * non-numeric field throws NumberFormatException.
	 */
	public void sendEvent(String field) {
			CallEventChannel cec = new CallEventChannel();
			cec.notifyParties(CallEventChannel.CHANGED,CallEventChannel.INFOLET,field,Long.parseLong(field));
	}
        

	
	

	/**
	 * A description of '.' is shown as a blank, and metric_ready_flag is folded to Y or N, with
	 * null and any other value giving N. The enterprise filter uses eid, which is 0 until
	 * producePageData reads the session.
	 */
	public String prepareQuery() {
		String metric_id = getMetricIdLiteral();

		String query1="select incremental_flag,metric_type,metric_id, application_id,metric_name,metric_output_type, xml, ";
		query1 += "metric_run_mode_id,decode(description,'.',' ',description) description,start_date, ";
		query1+= "end_date,metric_sql expression,archive_flag,metric_validated_flag, ";
		query1+= "ARCHIVE_PERIOD_INTERVAL, ARCHIVE_PERIOD_INTERVAL_TYPE,composite_expression, ";
		query1+= "decode(nvl(metric_ready_flag,'N'),'Y','Y','N') metric_ready_flag,metric_category,parameter_flag ";  
		query1+="from si_met_edit_v where metric_id="+metric_id;
		query1 += " and enterprise_id="+eid;

		return query1;

	}//function

	/**
	 * Only a parsed long or the text null ever reaches the SQL: ' 42 ' gives 42, while a missing
	 * value or '4a' gives null.
	 */
	private String getMetricIdLiteral() {
		String metric_id = getStringParameterValue("x_metric_id");
		if(metric_id == null)
			return "null";
		try {
			return String.valueOf(Long.parseLong(metric_id.trim()));
		} catch(NumberFormatException nfe) {
			return "null";
		}
	}

	/**
	 * Only the .exp_box_fn key from FLAG_BASED_BUTTONS is examined: true when metric_ready_flag is
	 * Y, false otherwise. Any other key returns true, as does any error, which is also put in
	 * err_alert.
	 */
	public boolean  getFlag(ResultSet rs,HashMap map,String vall) {
		boolean line_flag = true; // if the flag is true line will b disabled

		try{
			try {
				//this flag is to display both the boxes

				String dis_flag =rs.getString("metric_ready_flag");
				if(vall.equals(".exp_box_fn")) {
					if(dis_flag.equals("Y"))
						line_flag = true;
					else
						line_flag = false;
				}
            }catch(SQLException se) {
				map.put("err_alert",se);
            } 
		}catch(Exception se) {
			map.put("err_alert",se);
		}

		return line_flag;
	}//getflg


	private String PARAM_QUERY = "select  SEQUENCE_NUMBER  ,PARAMETER_NAME, PARAMETER_TYPE ,PARAMETER_MODE, DEFAULT_VALUE, INCREMENTAL_KEY , INPUT_METRIC_NAME , INPUT_STORE_COLUMN , INPUT_DISPLAY_COLUMN ,DROP_DOWN , PARAMETER_DESC, PARAMETER_MANDATORY from si_metric_parameters_v where metric_id=";
	/**
	 * Each lookup array holds the query, then the display column and the value column; type code
	 * 10 is excluded from the choices.
	 */
	private String[] TYPE_QUERY={"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_TYPE' and lookup_code not in ('10') order by lookup_code","meaning","lookup_code"};
	private String[] OUTPUT_QUERY={"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_OUTPUT_TYPE' and lookup_code in ('1','2','6')","meaning","lookup_code","_NMM_"};
	private String[] CATEGORY_QUERY={"select distinct meaning,lookup_code from si_lookups where lookup_type = 'METRIC_CATEGORY'","meaning","lookup_code"};
	private String[] INTERVAL_FLAG_QUERY={"select distinct meaning,lookup_code from si_lookups where lookup_type = 'ARCHIVE_DISP_IN_TYPE'","meaning","lookup_code"};
	/**
	 * Pairs the .exp_box_fn key checked in getFlag with its attribute text.
	 */
	private String[][] FLAG_BASED_BUTTONS = {{".exp_box_fn","onFocus=\"this.blur()\""}};
	private String[] TAGS = {"x_metric_list_page","x_search_name1","x_search_name2"};

	/**
	 * Used only for metric types 1, 2 and 8; each row gives a field name, SQL type and direction.
	 */
	private String[][] EDITSQL_PROC_ARRAY={{"x_metric_id","INTEGER","IN"},
						{"x_error_code","INTEGER","INOUT"},
						{"x_error_message","VARCHAR","INOUT"}};
	private String EDITSQL_PROC_NAME = "si_metric_sv.edit_metric_sql";

	private String[][] PROC_ARRAY = {
			{"x_metric_id","INTEGER","INOUT"},
			{"x_metric_name","VARCHAR","IN"},
			{"x_description","VARCHAR","IN"},
			{"x_enterprise_name","VARCHAR","IN"},
			{"x_application","INTEGER","IN"},
			{"x_metric_type","INTEGER","IN"},
			{"x_mode","INTEGER","IN"},
			{"x_expression","VARCHAR","IN"},
			{"x_output_type","INTEGER","IN"},
			{"x_table_name","VARCHAR","INOUT"},
			{"x_database_name","VARCHAR","INOUT"},
			{"x_validate_flag","VARCHAR","IN"},
			{"x_ready_flag","VARCHAR","IN"},
			{"x_task_id","INTEGER","IN"},
			{"x_threshold_id","INTEGER","IN"},
			{"x_task_condition","INTEGER","IN"},
			{"x_alert_id","INTEGER","IN"},
			{"x_incremental","VARCHAR","IN"},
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
			{"x_param_flag","VARCHAR","IN"},
			{"x_page","VARCHAR","IN"},
			{"x_error_code","INTEGER","INOUT"},
			{"x_error_message","VARCHAR","INOUT"}};
	private String PROC_NAME = "Si_metric_sv.process_metric";

	private static final String  CLASS_ID = "Editmetrictypes";
	/**
	 * eid and uid stay 0 and ename null until producePageData reads the session.
	 */
	private int eid = 0;
	private String ename = null;
	private int uid = 0;
	private boolean succeeded = true;
	static final Object[]  ALLOWED_RESPS =  {
                                                ResponsibilitiesHelper.MANAGE_METRICS
                                            };

    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
	
    /**
     * flag is always present; each search field is added only when sent, using its first value
     * with % turned into *, and page defaults to 1. For example flag=A with search_namea ab% gives
     * flag=A&search_namea=ab*&page=1.
     */
    String getSysConsoleParamStr(){
		String str = new StringBuffer().append("flag=").append(getStringParameterValue("flag")).toString();
		String[] search_value = getStringParameterValues("search_namea");
		if(search_value!=null)
			str = new StringBuffer().append(str).append("&").append("search_namea=").append(search_value[0].replace('%','*')).toString();
		search_value = getStringParameterValues("search_namee");
		if(search_value!=null)
			str = new StringBuffer().append(str).append("&").append("search_namee=").append(search_value[0].replace('%','*')).toString();
		search_value = getStringParameterValues("search_namen");
		if(search_value!=null)
			str = new StringBuffer().append(str).append("&").append("search_namen=").append(search_value[0].replace('%','*')).toString();
		search_value = getStringParameterValues("search_namet");
		if(search_value!=null)
			str = new StringBuffer().append(str).append("&").append("search_namet=").append(search_value[0].replace('%','*')).toString();
		str = new StringBuffer().append(str).append("&").append("page=").append(getStringParameterValue("page", "1", 0)).toString();
    	return str;
	}


}//class

/*
 * Gathers the request, session and database properties of one push form event into public fields
 * that later form processing reads. getEventProps is the entry point. It reads the URL parameters,
 * applies them to the capture point, opens the default connection, then runs the lookups in a
 * fixed order. Once any step records an error on debug_obj, every later lookup is skipped, so the
 * fields those lookups would set keep their prior values. All queries share the connection and
 * query_storage, and each query's debug output is stored in debug_obj.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.http.HttpSession;

public class PushEventProps extends PushObj{
    public long current_enterprise_id;
    public long current_user_id;
    public String current_user_name;
    public long push_infolet_id;
    public long url_process_instance_id;
    public long instance_id;
    public long reassign_parent_id;
    public boolean initial_form;
    public boolean wrapper_needed;
    public boolean info_mode;
    public int debug_mode;
    public String debug_string;
    public int form_type;
    public String url_template;
    public String refering_page;
    public int referer_flag;
    public String referer_params;
    public boolean submit_back;
    public boolean view_only;
    public int url_form_status;
    public String push_infolet_name;
    public String push_infolet_desc;
    public String push_form_name;
    public String custom_template_name;
    public String help_file_name;
    public long enterprise_id;
    public String allow_concurrent_update_flag;
    public boolean data_setup_form;
    public long captured_by_user;
    public long assignment_id;
    public long process_instance_id;
    public long submission_instance_id;
    public int event_status;
    public long current_user_group_id;
    public String language_key;
    public String reference_id;
    public String signature_required;
    public int max_aux_columns;
    public boolean multirow_form = false;
    public int max_real_columns;
    PushMultiGrp multi_group[];
    HashMap internal_aux_map;
    HashMap internal_column_map;
    public HashMap query_storage;
    public HashMap session_information;
    public Connection connection;
    protected DebugObj debug_obj;
    protected CaptureInter capturepoint;
	
    private static final String CLASS_ID = "PushEventProps";
    void getEventProps(CaptureInter capturepoint){
	query_storage = new HashMap();
	session_information = new HashMap();
	this.capturepoint = capturepoint;
	// initialize must come before processUrlParameters, which may replace the standard form type
	// with the reassignment type.
	initialize();
	getUrlParameters();
	processUrlParameters();
	// Applied after processUrlParameters, because a reassignment form turns the wrapper off.
	this.capturepoint.setUseWrapper(wrapper_needed);
	debug_obj.setMode(debug_mode);
	connection = this.capturepoint.getDefaultConnection(CLASS_ID, false);
	if (connection == null) {
	    // A missing connection sets the error flag, which stops all the lookups below.
	    debug_obj.setError(this.capturepoint.getResourceString("no_connection"));
	}
	if (!debug_obj.getErrorFlag()) {
	    // Session ids come first because getAssignInfo and getUserGroup query with
	    // current_user_id.
	    getSessionIds();
	}
	if (!debug_obj.getErrorFlag()) {
	    getInstanceIds();
	}
	if (!debug_obj.getErrorFlag()) {
	    getInfoletInfo();
	}
	if(!debug_obj.getErrorFlag()){
	    getEventInfo();
	}
	if(!debug_obj.getErrorFlag()){
	    getAssignInfo();
	}
	if(!debug_obj.getErrorFlag()){
	    getUserGroup();
	}
    }
	
    void initialize(){
	form_type = PushObj.STANDARD_FORM;
    }
	
    void getUrlParameters(){
	// Numeric ids default to -1 when absent, and getInstanceIds treats any value of 0 or less as
	// not given.
	push_infolet_id = capturepoint.getLongParameterValue("id",-1L,0);
	instance_id = capturepoint.getLongParameterValue("inst",-1L,0);
	url_process_instance_id = capturepoint.getLongParameterValue("proc",-1L,0);
	url_template = capturepoint.getStringParameterValue("tmpl",null,0);
	String wrapper_string = capturepoint.getStringParameterValue("wrapper","yes",0);
	// Boolean parameters are true only for yes in any case. wrapper defaults to yes; the other
	// flags default to no.
	wrapper_needed = "yes".equalsIgnoreCase(wrapper_string) ? true : false;
	refering_page = capturepoint.getStringParameterValue("bare","Infocenterview",0);
	referer_flag =  capturepoint.getIntParameterValue("flag",-1,0);
	debug_string = capturepoint.getStringParameterValue("x_log_level","high",0);
	String info_mode_string = capturepoint.getStringParameterValue("x_info","no",0);
	info_mode = "yes".equalsIgnoreCase(info_mode_string) ? true : false;
	String submit_back_string = capturepoint.getStringParameterValue("submit_back","no",0);
	submit_back = "yes".equalsIgnoreCase(submit_back_string) ? true : false;
	String view_only_string = capturepoint.getStringParameterValue("x_view_only","no",0);
	view_only = "yes".equalsIgnoreCase(view_only_string) ? true : false;
	reassign_parent_id = capturepoint.getIntParameterValue("infoletId",-1,0);
	url_form_status = capturepoint.getIntParameterValue("x_form_status",-1,0);
	referer_params = event_params();
    }
	
    void processUrlParameters(){
	// An unrecognised x_log_level leaves debug_mode unchanged.
	if ("high".equals(debug_string))
	    debug_mode = PushObj.LOG_HIGH;
	if ("low".equals(debug_string))
	    debug_mode = PushObj.LOG_LOW;
	if ("debug".equals(debug_string))
	    debug_mode = PushObj.LOG_DEBUG;
	// Any positive infoletId makes this a reassignment form shown without the wrapper.
	if (reassign_parent_id > 0) {
	    form_type = PushObj.REASSIGNMENT_FORM;
	    wrapper_needed = false;
	}
    }
	
    void getSessionIds(){
	HttpSession session = capturepoint.getSession();
	// Expects userid, userlogin and enterpriseid attributes in the session. The ids are parsed
	// from their string form with toLong.
	current_user_id = toLong(session.getValue("userid").toString());
	session = capturepoint.getSession();
	current_user_name = session.getValue("userlogin").toString();
	session = capturepoint.getSession();
	current_enterprise_id = toLong(session.getValue("enterpriseid").toString());
    }
	
    void getInfoletInfo(){
	PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	// Query 1 is keyed by the infolet id, and only its first row is read.
	PushResultSet result_set = queries.getResultList(1, new Object[] { new Long(push_infolet_id) });
	debug_obj.storeDebug(queries);
	if(result_set.size() != 0){
	    push_infolet_name = result_set.getString(0,"METRIC_NAME");
	    push_infolet_desc = result_set.getString(0,"DESCRIPTION");
	    push_form_name = result_set.getString(0,"FORM_NAME");
	    custom_template_name = result_set.getString(0,"TEMPLATE_NAME");
	    help_file_name = result_set.getString(0,"HELP_FILE");
	    data_setup_form = ("Y".equalsIgnoreCase(result_set.getString(0,"DATA_SETUP_FORM")) ? true : false);
	    enterprise_id = result_set.getInt(0,"ENTERPRISE_ID");
	    allow_concurrent_update_flag = result_set.getString(0,"ALLOW_CONCURRENT_UPDATE_FLAG");
	} 
	else {
	    // An unknown infolet id is an error, which skips the event, assignment and user group
	    // lookups.
	    debug_obj.setError(capturepoint.getResourceString("no_infolet"));
	}
    }
    
    
	
    void getEventInfo(){
	PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	PushResultSet result_set = queries.getResultList(2, new Object[] { new Long(push_infolet_id), new Long(url_process_instance_id) });
	debug_obj.storeDebug(queries);
	if(result_set.size() != 0){
	    event_status = result_set.getInt(0,"STATUS");
	} 
	else {
	    event_status = 0;
	}
	// An x_form_status parameter other than -1 overrides the stored status. With no row and no
	// parameter, the status is 0.
	if(url_form_status != -1){
	    event_status = url_form_status;
	}
    }
	
    void getAssignInfo(){
	PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	PushResultSet result_set = queries.getResultList(26, new Object[] { new Long(push_infolet_id), new Long(url_process_instance_id), new Long(current_user_id) });
	debug_obj.storeDebug(queries);
	if(result_set.size() != 0){
	    captured_by_user = result_set.getLong(0,"CAPTURED_BY");
	    assignment_id = result_set.getLong(0,"ASSIGNMENT_ID");
	} 
	else {
	    // -1 marks that no assignment row exists for this infolet, process instance and user.
	    captured_by_user = -1;
	    assignment_id = -1;
	}
	if(url_form_status != -1){
	    // A form status given in the URL forces assignment_id to 0, whatever the query found.
	    assignment_id = 0;
	}
    }
    
    void getUserGroup(){
	PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	PushResultSet result_set = queries.getResultList(6, new Object[] { new Long(current_user_id)});
	debug_obj.storeDebug(queries);
	if(result_set.size() != 0){
	    current_user_group_id = toLong(result_set.getString(0,"USER_GROUP_ID"));
	}
	else {
	    current_user_group_id = -1;
	}
    }
    
    void getMultiGroups(){
    }
    
    
	
    void getInstanceIds(){
	// With no usable proc parameter, a new process instance id is drawn and the form is treated as
	// the first one for the process.
	if (url_process_instance_id <= 0) {
	    PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	    process_instance_id = queries.getInstanceId(3);
	    debug_obj.storeDebug(queries);
	    initial_form = true;
	} else {
	    process_instance_id = url_process_instance_id;
	    initial_form = false;
	}
	if (instance_id <= 0) {
	    PushQueries queries = new PushQueries(connection, capturepoint, query_storage, debug_mode);
	    submission_instance_id = queries.getInstanceId(4);
	    debug_obj.storeDebug(queries);
	} else {
	    submission_instance_id = instance_id;
	}
	// The two ids are joined without a separator, so infolet 12 and submission 345 give "12345".
	reference_id = "" + push_infolet_id + "" + submission_instance_id;
    }
    
    //
    //  The method event_params generates the parameters that needs
    //  to be passed to the referring page.
    //
    String event_params() {
  	// Copies every request parameter prefixed CP_, with the prefix removed and the value
  	// URL-encoded; CP_region=North gives "?region=North&". With no such parameter the result is
  	// just "?", and on an exception null is returned.
  	String event_params = "?";
	try {
	    Enumeration param_names = capturepoint.getreq().getParameterNames();
	    while (param_names.hasMoreElements()) {
	        String param_name = (String) param_names.nextElement();
		if (param_name.startsWith("CP_")) {
		    String param_value = capturepoint.getStringParameterValue(param_name);
		    param_name = param_name.substring(3);
		    event_params += param_name + "=" + HttpUtils.urlEncode(param_value) + "&";
		}
	    }
	    return event_params;
	} catch (Exception e) {
	    debug_obj.setException("Exception while processing event_params",e);
	}
	return null;
    }
}

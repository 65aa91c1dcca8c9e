/*
 * Fills the shared result map that the push infolet form templates render from: signature fields,
 * report links, referer data, form and multirow properties, the submit button, and finally the
 * rendered JavaScript and common content blocks. putInMisc drives the sequence. Every step writes
 * into the same caller-owned result map and reads the same PushFormProps. Once debug_obj carries
 * an error, the later steps are skipped. putInFinal must run last, because its templates are
 * rendered from the keys that the earlier steps have placed in result.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.server.common.Controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class PushMisc extends PushObj implements DebugInter {

    private static final String CLASS_ID = "PushMisc";

    /**
     * Tracks debug output and the error flag that putInMisc checks between steps.
     */
    private DebugObj debug_obj;
    private CaptureInter capturepoint;
    /**
     * Caller-owned output map, filled in place; the instance keeps no copy.
     */
    private HashMap result;
    private  PushFormProps form_props;
    private  Properties config_props;

    PushMisc(PushFormProps form_props, CaptureInter capturepoint, HashMap result) {
        this.capturepoint = capturepoint;
        this.form_props = form_props;
        this.result = result;


        Controller.getThis().getPrivateProperties();

        debug_obj = new DebugObj (CLASS_ID, "Push Infolet Miscellaneous processing",form_props.debug_mode);
	}

    /**
     * Signature fields and report links are always filled, and their debug state is stored into
     * debug_obj. Each later step runs only while getErrorFlag stays false, so one failure leaves
     * every following key unset.
     */
    public void putInMisc() {

        PushSignature push_signature = new PushSignature (capturepoint);
        push_signature.putInSignatureFields(form_props,result);
        debug_obj.storeDebug(push_signature);

        PushReports push_reports = new PushReports (capturepoint);
        push_reports.putInReportsLinks(form_props,result);
        debug_obj.storeDebug(push_reports);

        if (!debug_obj.getErrorFlag()) {
            fillRefererDetails (capturepoint, form_props, result);
        }

        if (!debug_obj.getErrorFlag()) {
			fillRefererBased(capturepoint, form_props, result);
        }

        if (!debug_obj.getErrorFlag()) {
            putInFormProps();
        }

        if (!debug_obj.getErrorFlag()) {
            putInSession();
        }

        if (!debug_obj.getErrorFlag()) {
            putInSubmitButton();
        }

        if (!debug_obj.getErrorFlag()) {
            putInFinal();
        }
    }

    /**
     * A form is view-only when all three hold: another user captured it, concurrent updates are
     * not flagged "Y", and event_status is not 2. For example, captured_by_user 5, current user 7,
     * flag "N" and status 1 gives view-only, with .submit set to null.
     */
    void putInSubmitButton() {

		PushResource push_resource = new PushResource(capturepoint, form_props);
        if ((form_props.captured_by_user != form_props.current_user_id) && !("Y".equals(form_props.allow_concurrent_update_flag)) && (form_props.event_status != 2)) {
		result.put(".submit",null);
		result.put(".x_view_only","<font color=\"#FF0000\">View only Mode</font>");
} else {
HashMap submit = new HashMap();
// The template sees the whole result map under the key "submit", so the button markup can use any
// value filled so far.
submit.put("submit",result);
String submit_str = push_resource.getFromThisTemplate("push_infolet_common_template_new.htm",submit);
result.put(".submit",submit_str);
result.put(".x_view_only","Fields marked in  <font color=\"#FF0000\"> red </font> are required.");
}
    }

    void putInSession() {

		// The key includes reference_id, so several forms open in the same session keep separate
		// session information.
		capturepoint.getSession().putValue("session_information_"+ form_props.reference_id,form_props.session_information);
}

    void putInFormProps() {

		// The local variable shadows the field. The cast needs the capture point to be a
		// BaseFormProcessor, otherwise a ClassCastException ends this step.
		BaseFormProcessor capturepoint = (BaseFormProcessor)this.capturepoint;
		capturepoint.applyPositiveUniqueId(result);

		PushQueries push_queries = new PushQueries(form_props.connection,this.capturepoint, form_props.query_storage, form_props.debug_mode);
		String date= push_queries.getSysDate();

		result.put(".sysdate",date);
		result.put("!template_name!",form_props.custom_template_name);
result.put("x_process_id",""+form_props.url_process_instance_id);
result.put("#!process",""+form_props.process_instance_id);
result.put("x_instance_id",""+form_props.instance_id);
result.put("#!instance",""+form_props.submission_instance_id);
result.put("x_reference_id",form_props.reference_id);
result.put("#!id",""+form_props.push_infolet_id);
result.put("#!debug_mode",""+form_props.debug_mode);
result.put("#!name",""+form_props.push_infolet_name);
result.put(".#!name",""+form_props.push_infolet_name);
result.put("#!originator",""+form_props.current_user_id);
result.put("#!assignment",""+form_props.assignment_id);
result.put("number",""+form_props.max_aux_columns);

result.put("xxsignature_required",form_props.signature_required);
result.put("real_no_of_columns",""+form_props.max_real_columns);
result.put("x_debug_mode",""+form_props.debug_mode);
result.put("is_multirow_form",form_props.multirow_form?"true":"false");
// Defaults to "0"; putInMultiGroupProps overwrites it with the group count for multirow forms.
result.put("no_of_groups","0");

    if (form_props.multirow_form) {
        putInMultiGroupProps();
}

    // submit_back swaps which redirect marker the normal and the referer submit pages use.
    if (!form_props.submit_back) {
        result.put(".normal_submit_page","#!redirect-ok");
        result.put(".referer_submit_page","#!redirect-ok-old");
} else {
    result.put(".normal_submit_page","#!redirect-ok-old");
    result.put(".referer_submit_page","#!redirect-ok");
}
    }

    /**
     * Builds one property map per multirow group, then builds the aux column mapping. temp_array
     * uses indices 1 to max_aux_columns, and index 0 is unused. Filling 1 to max_real_columns
     * requires max_aux_columns to be at least max_real_columns.
     */
    void putInMultiGroupProps() {

		PushMultiGrp mgrp[] = form_props.multi_group;

		List group = new ArrayList();

		for (int i = 0; i< mgrp.length;i++) {

HashMap multi = new HashMap();
multi.put("no_of_multirow_columns",""+mgrp[i].no_of_multirow_columns);
multi.put("multirow_input_available",(mgrp[i].multirow_input_available) ? "true":"false");
multi.put("no_logical_rows",""+mgrp[i].multirow_no_logical_rows);
multi.put("no_of_hidden_pages",""+mgrp[i].multirow_no_of_hidden_pages);
multi.put("no_of_logical_rows_per_page",""+mgrp[i].multirow_no_of_logical_rows_per_page);
multi.put("group_name",""+mgrp[i].multirow_group_name);

multi.put("multirow_group_id",""+mgrp[i].multirow_group_index);
group.add(multi);
}
result.put("group_properties",group);
result.put("no_of_groups",""+mgrp.length);
Object[] internal_keys = form_props.internal_aux_map.keySet().toArray();
		String temp_array[] = new String[form_props.max_aux_columns+1];

		for (int i = 1; i < (form_props.max_real_columns+1);i++) {
temp_array[i] = ""+i +":0";
}

		// Each internal_aux_map value, converted with toInt, is an aux index; the key is written
		// there and replaces any "i:0" default. For example, with 2 real and 3 aux columns and
		// {"k" -> "3"}, temp_array ends as [_, "1:0", "2:0", "k"].
		for (int j=0;j < internal_keys.length;j++) {
String key = (String)internal_keys[j];
String aux = (String)form_props.internal_aux_map.get(key);
temp_array[toInt(aux)] = key;
}

		List group_map = new ArrayList();

		for (int j = 1 ; j < form_props.max_real_columns + 1 ; j++) {

String delimited_string = (String)form_props.internal_column_map.get(""+j);
debug_obj.setInfo("real:"+j+" delimited_string:"+delimited_string);

// Only real columns that have an entry in internal_column_map are listed.
if ( delimited_string != null ) {
HashMap map = new HashMap();
map.put("real_col_seq",""+j);
map.put("multirow_aux_map",delimited_string);
group_map.add(map);
}
}
result.put("multirow_column_map",group_map);
String mapping = "";
// Each element is prefixed with a comma, so the example above yields ",1:0,2:0,k" with a leading
// comma.
for (int i = 1; i < (form_props.max_aux_columns+1);i++) {
mapping += "," + temp_array[i];
}

		result.put("aux_mapping",mapping);
}

    void putInFinal() {

    PushResource push_resource = new PushResource (capturepoint,form_props);

    // The JavaScript block is stored first, so the common placeholders rendered below can use
    // .javascript.
    String js = push_resource.getFromThisTemplate("push_infolet_javascript_template_new.htm",result);
    result.put(".javascript",js);

	// Each placeholder name is rendered from the common template with the whole result bound to
	// that name. The output is stored under the name prefixed with ".".
	for (int i = 0 ; i < COMMON_CONTENT_PHS.length ; i++) {

		String ph_name = COMMON_CONTENT_PHS[i];

		HashMap ph_prop = new HashMap();
		ph_prop.put(ph_name,result);

		String ph_value =  push_resource.getFromThisTemplate("push_infolet_common_template_new.htm",ph_prop);
		result.put("."+ph_name,ph_value);
	}
	}

    /**
     * Fills the error message keys. form_props may be null, and in that case the referer keys are
     * left out.
     */
    static void fillMainError (CaptureInter capturepoint, DebugObj debug_obj, PushFormProps form_props, HashMap result) {

		String new_error_message_str = debug_obj.getErrorMessage();

		String standard_error_message_str = capturepoint.getResourceString("standard_error_message");

		result.put(".generated_error_message",new_error_message_str);
		result.put(".standard_error_message",standard_error_message_str);

		if (form_props != null) {
            fillRefererDetails (capturepoint, form_props, result);
            fillRefererBased (capturepoint, form_props, result);
		}
	}

    static void fillRefererDetails (CaptureInter capturepoint, PushFormProps form_props, HashMap result) {

		String event_manage_tags = form_props.referer_params;
		String refering_page = form_props.refering_page;

		result.put(".event_manage_tags",event_manage_tags);
		result.put("refering_page",refering_page);
	}

    static void fillRefererBased(CaptureInter capturepoint, PushFormProps form_props, HashMap result) {

		int referer_flag = form_props.referer_flag;
		BaseFormProcessor capturepoint1 =(BaseFormProcessor)capturepoint;

String helppage = "helppage";

// Flags 1 and 3 set INF_ON and flag 2 sets EVT_MNG. Any other value sets neither key and no
// default help page.
if (referer_flag == 1) {
result.put("INF_ON","_on");
result.put(helppage,"Using_the_InfoCenter_to_Manage_Events.htm#InputForms");
}

if (referer_flag == 2) {
result.put("EVT_MNG","_on");
result.put(helppage,"Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
}

if (referer_flag == 3) {
result.put("INF_ON","_on");
result.put(helppage,"Using_the_InfoCenter_to_Manage_Events.htm#AssignedEvents");
}

		String temp_param = form_props.help_file_name;
// A non-empty help_file_name replaces whatever help page the referer flag chose.
if (temp_param != null && !("".equals(temp_param))) {
result.put(helppage,temp_param);
}
	}

    public DebugObj getDebugObj () {

		return(debug_obj);
	}
}

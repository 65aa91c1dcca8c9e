/*
 * Creates a parameter type and its named parameters through two stored procedures on one
 * connection, and calls commit only when every call reports error code 0. producePageData renders
 * an empty form with NO_ROWS blank rows. validateFormData reads the submitted rows, checks that
 * names are present and unique regardless of case, and rebuilds the row list, padding it back to
 * NO_ROWS. If the rows pass, it inserts the type, reads back the new id and inserts each parameter
 * with that id. The returned map holds the form values, the rows and an erroralert for redisplay,
 * or is null once the commit has run.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Createparametertypes extends BaseFormProcessor {
	/* Creates a parameter type together with its parameters */

	protected  static String CLASS_ID= "Createparametertypes";
	/**
	 * This is the minimum number of parameter rows shown; the form grows past it only when more
	 * rows are submitted.
	 */
	static final int NO_ROWS=3;
	static final String NUM_OF_PARAMS="num_of_params";
	static final String MAX_PARAMS="max_params";
	static final String NUM_OF_FILLED="num_of_filled";
	/**
	 * Thirteen placeholders, one for each entry of ptype_params and ptypes_paramtypes in the same
	 * order; the parameter call below has fourteen.
	 */
	static final String ptypeProcstring = "call si_multiorg_sv.process_qs_parameter_types(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	static final String pnameProcstring="call si_multiorg_sv.process_qs_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Each row pairs a java.sql.Types code with a flag. The flag 2 sits exactly at positions 2, 12
	 * and 13, which are read back after execute as the new type id, the error code and the
	 * message; the other rows carry 0.
	 */
	private static int[][] ptypes_paramtypes={
		{Types.VARCHAR,0},//x_mode,
		{Types.INTEGER,2},//ptype_id,
		{Types.VARCHAR,0},//ptype_name,
		{Types.VARCHAR,0},//ptype_desc,
		{Types.VARCHAR,0},//ptype_editable,
		{Types.INTEGER,0},//ptype_scope,
		{Types.INTEGER,0},//ent_id,
		{Types.INTEGER,0},//created by;
		{Types.INTEGER,0},//updated;
		{Types.VARCHAR,0},//xml;
		{Types.VARCHAR,0},//comments;
		{Types.INTEGER,2},//x_error_code,
		{Types.VARCHAR,2}//x_error_message
	};

	/**
	 * Keys looked up in the value map for each placeholder, in ptypes_paramtypes order; the keys
	 * put into hm in validateFormData, such as "created by" with its space, must match these
	 * strings exactly.
	 */
	private static String [] ptype_params={
		"x_mode",//x_mode,
		"ptype_id",//ptype_id,
		"ptype_name",//ptype_name,
		"ptype_desc",//ptype_desc,
		"ptype_editable",//ptype_editable,
		"ptype_scope",//ptype_scope,
		"ent_id",//ent_id,
		"created by",//created by;
		"updated",//updated;
		"xml",//xml;
		"comments",//comments;
		"x_error_code",//x_error_code,
		"x_error_message"//x_error_message
	};
	/**
	 * Same layout for the parameter call, where flag 2 marks positions 13 and 14, read back as the
	 * error code and the message.
	 */
	private static int[][] pname_paramtypes={
		{Types.VARCHAR,0},//x_mode,
		{Types.INTEGER,0},//param_id,
		{Types.VARCHAR,0},//param_name,
		{Types.VARCHAR,0},//param_desc
		{Types.INTEGER,0},//param_typeid
		{Types.INTEGER,0},//param_lovid
		{Types.INTEGER,0},//ent_id,
		{Types.INTEGER,0},//update_id
		{Types.INTEGER,0},//created by;
		{Types.INTEGER,0},//updated;
		{Types.VARCHAR,0},//xml;
		{Types.VARCHAR,0},//comments;
		{Types.INTEGER,2},//x_error_code,
		{Types.VARCHAR,2}//x_error_message
	};
  private static String [] pname_params={
				"x_mode",//x_mode,
				"param_id",//param_id,
				"param_name",//param_name,
				"param_desc",//param_desc,
				"param_typeid",//ptype_id returned by the parameter type procedure
				"param_lovid",//param_lovid,
				"ent_id",//enterprise id of the session
				"update_id",//update_id,
				"created by",//user id
				"updated",//updated,
				"xml",//xml,
				"comments",//comments,
				"x_error_code",//x_error_code,
				"x_error_message"//x_error_message
			};
	public Createparametertypes(){
		setUseWrapper(true);
	}
	HashMap producePageData() {
		HashMap temp=new HashMap();
		temp.put("erroralert","");
		temp.put("APP_ADM","_on");

		ArrayList filled_rows=new ArrayList();
		// Blank rows get the ids "new_0", "new_1" and "new_2", with their index in "num".
		for(int i=0;i<NO_ROWS;i++) {
			HashMap temprow=new HashMap();

			temprow.put("param_id","new_"+i);
			temprow.put("num",""+i);
			applyUniqueId(temprow);
			filled_rows.add(temprow);
		}

		temp.put(MAX_PARAMS,NO_ROWS+"");
		temp.put("params",filled_rows);

		return temp;
	}

	HashMap validateFormData() {
		HashMap hm=new HashMap();
		// The client sends the count of filled rows, and rows 0 to count minus one are read from
		// suffixed fields such as param_name_2.
		int num_filled=getIntParameterValue(NUM_OF_FILLED,0,0);
		boolean rows_valid=true;
		boolean error_yes=false;
		int filledcount=0;
		int ent_id=((Integer)getSession().getValue("enterpriseid")).intValue();
		int user_id=((Integer)getSession().getValue("userid")).intValue();
		ArrayList check_list=new ArrayList();
		ArrayList rows=new ArrayList();
		ArrayList filled_rows=new ArrayList();
		Connection dc=null;
		CallableStatement ptypecs=null,paramcs=null;
		hm.put("ptype_name",getStringParameterValue("ptype_name"));
		hm.put("ptype_scope",getStringParameterValue("ptype_scope"));
		hm.put("ptype_editable",getStringParameterValue("ptype_editable"));
		hm.put("ptype_desc",getStringParameterValue("ptype_desc"));

		for(int i=0;i<num_filled;i++) {//reading all non-empty rows from form
			HashMap ehm=new HashMap();
			ehm.put("num",""+i);
			ehm.put("param_desc",getStringParameterValue("param_desc_"+i));
			ehm.put("param_lovid",getStringParameterValue("param_lovid_"+i));
			ehm.put("param_lovname",getStringParameterValue("param_lovname_"+i));
			Logger.debug(CLASS_ID,"param name=="+getStringParameterValue("param_name_"+i),null);
			Logger.debug(CLASS_ID,"param lovid=="+getStringParameterValue("param_lovid_"+i),null);
			Logger.debug(CLASS_ID,"param lovname=="+getStringParameterValue("param_lovname_"+i),null);
			ehm.put("param_name",getStringParameterValue("param_name_"+i));
			// An empty or repeated name marks the whole form invalid, but reading goes on so every
			// row is echoed back; a later message overwrites an earlier one in erroralert.
			if(getStringParameterValue("param_name_"+i).equals("")) {
				hm.put("erroralert",getResource().getString("error_invalid_param_name"));
				rows_valid&=false;
			}
			else {
				// The comparison ignores case, so "Cpu" after "cpu" is rejected.
				if(chkListContains(check_list,getStringParameterValue("param_name_"+i))){
					hm.put("erroralert",getResource().getString("error_duplicate_param_name"));
					rows_valid&=false;
				}
				check_list.add(getStringParameterValue("param_name_"+i));
			}
			applyUniqueId(ehm);
			rows.add(ehm);
			filled_rows.add(ehm);
			filledcount++;
		}
		// With 1 filled row, empty rows 1 and 2 are appended and max_params stays 3; with 5 filled
		// rows nothing is added and max_params becomes 5.
		int no=NO_ROWS;
		if(filledcount<=NO_ROWS) {
			for(int i=filledcount;i<NO_ROWS;i++) { //padding the form with empty rows
				HashMap ehm=new HashMap();
				ehm.put("num",""+i);
				applyUniqueId(ehm);
				rows.add(ehm);
			}
		}
		else {
			no=filledcount;
		}

		hm.put(MAX_PARAMS,no+"");
		hm.put(NUM_OF_PARAMS,filledcount+"");
		hm.put("params",rows);
		// When any row is invalid, no database call is made and hm goes back with the errors.
		if(rows_valid) { //if no errors exist
			try{
				// Nothing in this method commits until the explicit commit below, which runs only
				// when no call reported an error.
				dc=getDefaultConnection(CLASS_ID,false);
				//insert the parameter type

				hm.put("x_mode","INSERT");
				hm.put("ent_id",String.valueOf(ent_id));
				hm.put("created by",String.valueOf(user_id));
				Logger.debug(CLASS_ID,"BEFORE INSERT OF PARAM TYPE"+getStringParameterValue("ptype_name"),null);
				ptypecs=SQLHelper.prepareCallableStatement(dc,ptype_params,ptypes_paramtypes,ptypeProcstring,hm,false);
				ptypecs.execute();

				// Out values: position 2 is the new type id, 12 the error code and 13 the message.
				int rel_id=ptypecs.getInt(2);
				int error_code=ptypecs.getInt(12);
				String error_msg=ptypecs.getString(13);

				if (error_code==0) {	//query successful.. now let's go ahead and insert the params
					// Each filled row map gets the mode, the new type id, the enterprise and the
					// creator before its own call; these maps are also in rows, so the added keys
					// travel back in hm.
					for(int i=0;i<filled_rows.size();i++) {
						HashMap params=(HashMap)filled_rows.get(i);
						params.put("x_mode","INSERT");
						params.put("param_typeid",String.valueOf(rel_id));
						params.put("ent_id",String.valueOf(ent_id));
						params.put("created by",String.valueOf(user_id));
						// The previous row's statement is closed before the next is prepared, so
						// only the latest is still open when the finally block runs.
						SQLHelper.closeStatement(paramcs);
						paramcs=SQLHelper.prepareCallableStatement(dc,pname_params,pname_paramtypes,pnameProcstring,params,false);
						paramcs.execute();
						int errcode1=paramcs.getInt(13);
						String errmes1=paramcs.getString(14);
						// A failing parameter does not stop the loop; later rows are still sent,
						// and error_yes blocks the commit.
						if(errcode1!=0) {
							hm.put("erroralert",errmes1);
							error_yes=true;
						}

					}
                  Logger.debug(CLASS_ID,"INSERT SUCCEEDED FOR PARAM TYPE"+getStringParameterValue("ptype_name"),null);
				}
				else { //error in procedure
				  Logger.debug(CLASS_ID,"PARAM TYPE FAILED"+getStringParameterValue("ptype_name"),null);
					error_yes=true;
					hm.put("erroralert",error_msg);
				}
				if(error_yes==false) {
					// Setting hm to null after the commit is the success result; every other path
					// returns the filled map.
					dc.commit();hm=null;
				}
			}//try block
			catch(SQLException sqle) {
				// Both exception branches show the generic error_alert text instead of the
				// database message and skip the commit.
				Logger.error(CLASS_ID,"SQLException:"+sqle.getMessage(),null);
				hm.put("erroralert",getResource().getString("error_alert"));
			}
			catch(Exception e) {
				Logger.error(CLASS_ID,"exception:"+e.getMessage(),null);
				hm.put("erroralert",getResource().getString("error_alert"));
			}
			finally {
				// This runs on every path, including errors raised before a statement was
				// prepared.
				SQLHelper.closeStatement(ptypecs);
				SQLHelper.closeStatement(paramcs);
				returnConnection(dc);
			}
		}//errors do not exist
		return hm;
	 }

	 String getTemplateName() {return "parameter_create_ptypes_template.htmp";}
	 String getSubmitPage() {  return "Manageparametertypes";}
	 String getCancelPage() {  return "Manageparametertypes";}
	 protected Object[] getAllowences() { return Appsetup.ALLOWED_RESPS;}

	 /**
	  * Case-insensitive linear search, which casts each list element to String.
	  */
	 boolean chkListContains(List list,String part){
		 String listEl="";
		 for(int i=0;i<list.size();i++){
			 listEl=(String)list.get(i);
			 if((listEl.toLowerCase()).equals(part.toLowerCase())){
				 return true;
			 }
		 }
		 return false;
	 }

}

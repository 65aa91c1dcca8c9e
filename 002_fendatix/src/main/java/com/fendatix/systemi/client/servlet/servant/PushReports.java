/*
 * Builds the report links for an infolet form as nested HashMap and Vector structures placed in a
 * caller's map. putInReportsLinks runs query 29 for the infolet and current user, and for each
 * report adds a map with its ids, name and a param_flag code, plus parameter column pairs that
 * loadParammap reads with query 30. loadParammap uses form_props, which putInReportsLinks assigns,
 * so form_props must be set before loadParammap is called on its own.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;
import java.util.Vector;

/** Handles all the reports logic
 */
public class PushReports extends PushFieldObj implements DebugInter{
	private final static String CLASS_ID = "PushReports";

	PushReports(CaptureInter capturepoint) {
		this.capturepoint = capturepoint;
		// Debug mode is fixed at 0 here rather than taken from form_props.
		debug_obj = new DebugObj(CLASS_ID, "PushReports", 0);
	}
	/////////////////////////////////////////////////////////////
	//Gets list of links to reports, put into main map...
	void putInReportsLinks(PushFormProps form_props,HashMap main_map){
		this.form_props = form_props;
		PushQueries queries = new PushQueries(form_props.connection, form_props.capturepoint, this.form_props.query_storage, this.form_props.debug_mode);

		PushResultSet reportlist = queries.getResultList(29,new Object[]{""+form_props.push_infolet_id,""+form_props.current_user_id});
		Vector reps_vec; 
		// With no reports, main_map is left without a "reports_full" key.
		if((reportlist == null) || (reportlist.size() == 0)){
			return;
		}
		// "reports_full" holds a single map whose "reports" vector carries one map per report.
		reps_vec = new Vector();	
		main_map.put("reports_full", reps_vec);
		HashMap field_hash = new HashMap();
		reps_vec.add(field_hash);
		Vector reports = new Vector();
		field_hash.put("reports", reports);
		for (int i = 0; reportlist != null && i < reportlist.size(); i++) {
			HashMap one_report = new HashMap();
			reports.add(one_report);
			one_report.put("rep_id", reportlist.getString(i, "report_id"));
			one_report.put("metric_id" , ""+form_props.push_infolet_id);
			one_report.put("rep_metric_id" , reportlist.getString(i,"metric_id"));
			one_report.put("rep_name", reportlist.getString(i, "report_name"));
			loadParammap(reportlist.getString(i, "report_id"), ""+ form_props.push_infolet_id, one_report );
			// On-demand infolets get "1" when the report has parameters for this metric and "3"
			// when it has none; every other run mode gets "4".
			if(reportlist.getInt(i,"metric_run_mode") == PushObj.ONDEMAND_INFOLET_MODE){
				if(reportlist.getInt(i, "param_flag") > 0)
					one_report.put("param_flag","1");
				else
					one_report.put("param_flag","3");
			}
			else
				one_report.put("param_flag","4");
		}
	}
	/////////////////////////////////////////////////////////////
	//load params
	public void loadParammap(String report_id,String metric_id, HashMap map_to_put_em_in){
		Vector pm = new Vector();
		// Preset to "0" so the key exists even when the early return below leaves COLUMN_INPUTS
		// unset.
		map_to_put_em_in.put("number_of_report_params", "0");

		PushQueries queries = new PushQueries(form_props.connection, form_props.capturepoint, this.form_props.query_storage, this.form_props.debug_mode);
		PushResultSet users = queries.getResultList(30, new Object[]{report_id, metric_id});
		if ((users == null)||(users.size() == 0))
			return;
		int i;
		for (i  = 0; i < users.size(); i++) {
			HashMap par = new HashMap();
			pm.add(par);
			par.put("par_seq", ""+ users.getString(i,"parameter_column_seq"));
			par.put("col_seq", ""+users.getString(i,"input_column_seq"));
		}
		// After the loop i equals users.size(), so this is the parameter count.
		map_to_put_em_in.put("number_of_report_params",""+ i);
		// Convert the parameter Vector to a HashMap array
		HashMap[] pmma = new HashMap[pm.size()];
		// Each array element maps par_seq to the report parameter's column sequence and col_seq to
		// the infolet input column sequence.
		pm.copyInto(pmma);
		map_to_put_em_in.put("COLUMN_INPUTS", pmma);
	}
}

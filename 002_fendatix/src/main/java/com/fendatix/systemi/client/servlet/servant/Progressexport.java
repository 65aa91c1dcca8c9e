/*
 * Builds the data for an export progress page from values an export job leaves in the HTTP
 * session. producePageData reads the status and related keys, then picks one of three outcomes.
 * These are a cancel notice when no object was selected, a finished notice with a download link
 * when the status is End, or an in-progress block under "refresh" otherwise. The first two
 * outcomes also reset the session keys, so the next poll starts empty. Per-object errors from the
 * session map are added as labelled rows in every outcome.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Progressexport extends BaseFormProcessor {

	/**
	 * Same separator that producePageData splits error keys on.
	 */
	static final String SEPORATOR_TEXT = "~";

	private static final String CLASS_ID = "Progressexport";

	public Progressexport() {
		setUseWrapper(false);
	}

	HashMap producePageData() {
		// The session data map is cleared and refilled on each call, so nothing from an earlier
		// poll survives in it.
		HashMap resultMap = getSessionData();
		resultMap.clear();
		// Concatenating with "" turns a missing attribute into the text "null", which is why the
		// checks below test for "null" as well as the empty string.
		String status = "" + getSession().getValue("export_progress_status");

		String progressMessage = ""
				+ getSession().getValue("export_Progress_Message");

		String progressobjecttype = ""
				+ getSession().getValue("export_progress_object_type");

		String progressobjectname = ""
				+ getSession().getValue("export_progress_object_name");
		String fileName = "" + getSession().getValue("exportfilename");
		String zipfileDir = "" + getSession().getValue("zipfiledir");
		String xlssuccess = (String) getSession().getValue("exportsuccess");
		HashMap hm = null;
		try {
			// Read before the branches reset this key. After a reset the attribute holds an empty
			// String, so on the next poll the cast throws ClassCastException and hm becomes null.
			hm = (HashMap) getSession().getValue("export_error_msg");
		} catch (Exception e) {
			hm = null;
		}
		
		// Add details to result hashmap
		if(status.equals("noobjectselected")){
			getSession().putValue("export_progress_status", "");
			getSession().putValue("export_Progress_Message", "");
			getSession().putValue("export_progress_object_type", "");
			getSession().putValue("export_progress_object_name", "");
			getSession().putValue("exportsuccess", "");
			getSession().putValue("zipfiledir", "");
			getSession().putValue("export_error_msg", "");
			getSession().putValue("exportfilename", "");
			ArrayList al = new ArrayList();
			HashMap hmm = new HashMap();
			
			hmm.put("progress_Message", "Export Cancelled ");
			hmm.put("progress_status", "Export Can not Proceed!!! ");
			
			hmm.put(".downloadFileLink", "No Object is Selected for Export");
			al.add(hmm);
			resultMap.put("Download_Details", al);
		} else if (status.equals("End")) {
			getSession().putValue("export_progress_status", "");
			getSession().putValue("export_Progress_Message", "");
			getSession().putValue("export_progress_object_type", "");
			getSession().putValue("export_progress_object_name", "");
			getSession().putValue("exportsuccess", "");
			getSession().putValue("zipfiledir", "");
			getSession().putValue("export_error_msg", "");
			getSession().putValue("exportfilename", "");
			ArrayList al = new ArrayList();
			HashMap hmm = new HashMap();
			hmm.put("progress_Message", "Download Export File ");
			// An empty error map and no map at all both count as a clean finish; only a non-empty
			// map adds the warnings wording.
			if (hm != null) {
				if (hm.isEmpty()) {
					hmm.put("progress_status", "Export Finished Successfully!");
				}else{
					hmm.put("progress_status","Export Finished Successfully with Warnings");
				}
			} else {
				hmm.put("progress_status", "Export Finished Successfully!");
			}
			String downloadlink = null;
			// The link is built only when exportsuccess is exactly "ok". It points at
			// Exportzipfile, with the stored file name and directory as query values.
			if ("ok".equals(xlssuccess)) {
				downloadlink = "<a href=\"Exportzipfile?zipfilename="
						+ fileName + "&zipfiledir=" + zipfileDir
						+ "\">Download Exported File</a>";
			} else {
				downloadlink = "Error Occured.Can't get the Export Zip File";
			}

			hmm.put(".downloadFileLink", downloadlink);
			al.add(hmm);
			resultMap.put("Download_Details", al);
		} else {


			resultMap.put("progress_status",
					"Export in Progress Please wait");
			ArrayList al = new ArrayList();
			HashMap hmm = new HashMap();
			hmm.put("progress_status",
					"Export in Progress Please wait...");
			hmm.put("progress_Message", "Exporting...");
			if (status.equals("null") || status.equals("")) {
				hmm.put("progress_instruction", "Initializing.....");
			} else {
				hmm.put("progress_instruction", progressMessage);
			}
			hmm.put("object_disp_type_name", "Processing Object Type");
			hmm.put("object_disp_name", "Processing Object Name");
			if (progressobjecttype.equals("null")
					|| progressobjecttype.equals("")) {
				hmm.put("progress_object_type", ".....");
			} else {
				hmm.put("progress_object_type", progressobjecttype);
			}
			if (progressobjectname.equals("null")
					|| progressobjectname.equals("")) {
				hmm.put("progress_object_name", ".....");
			} else {
				hmm.put("progress_object_name", progressobjectname);
			}

			al.add(hmm);
			resultMap.put("refresh", al);
		}

		ArrayList al = new ArrayList();
		if (hm != null) {
			Iterator it = hm.keySet().iterator();
			while (it.hasNext()) {
				HashMap tempHashMap = null;
				Object key = it.next();
				String data = (String) hm.get(key);
				// the key holds the object id and type separated by "~"
				String[] values = ((String) key).split("~");
				HashMap errorHM = new HashMap();
				String errorobjecttype = null;
				String errorobjectname = null;
				if (values.length > 0) {
					errorobjecttype = values[0];
					if (values.length > 1) {
						errorobjectname = values[1];
					}
				}
				errorHM.put("OBJECT_ID", errorobjecttype);
				errorHM.put("TYPE", errorobjectname);
				errorHM.put("ERROR", data);
				triggerRowColor(errorHM);
				al.add(errorHM);

			}
		}

		// Labels and the error list are added only when at least one error row exists.
		if (al != null && al.size() > 0) {
			HashMap lables = new HashMap();
			addLabelNames(lables);
			resultMap.put("showlables", lables);
			resultMap.put("showerrors", al);

		}

		return resultMap;

	}

	HashMap validateFormData() {
		getSessionData();
		return null;
	}

	String getTemplateName() {
		return "progress_export_object.htmp";
	}

	String getSubmitPage() {
		return null;
	}

	String getCancelPage() {
		return null;
	}

	/**
	 * Returned by getAllowences as the responsibilities listed for this page.
	 */
	static final Object[] ALLOWED_RESPS = { ResponsibilitiesHelper.MANAGE_COMPANIES };

	protected Object[] getAllowences() {
		return ALLOWED_RESPS;
	}

}

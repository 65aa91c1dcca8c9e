/*
 * Prepares a popup for editing a skip condition: the incoming condition string is split by
 * Createcondition.parseSubConditions into sub-conditions for a selection list, with the first one
 * preselected. Flags tell the template whether a sub-condition or a connector is needed next.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.workflow.ui.Createcondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class Apprgetskipcond extends BaseFormProcessor {
	static final String	CLASS_ID	= Apprgetskipcond.class.getSimpleName();

	public Apprgetskipcond() {
		super();

		setPopup(true);
	}

	HashMap producePageData() {
		HashMap currentSession = getSessionData();
		// Emptied first, so only metric_id and the keys set below reach the template.
		currentSession.clear();
		String metric_id = getStringParameterValue("metric_id", "-1", false);
		currentSession.put("metric_id", metric_id);

		String skipCond = getStringParameterValue("skip_condition", "", false);

		try {
			// Get subconditions
			Vector subConds = Createcondition.parseSubConditions(skipCond);
			// A parse that finds nothing leaves sub_conds, selected_sub_cond and expression unset.
			if (subConds.size() > 0) {
				ArrayList subCondList = new ArrayList();
				for (int i = 0; i < subConds.size(); i++) {
					HashMap subCondMap = new HashMap();
					subCondMap.put("value", subConds.elementAt(i));
					subCondList.add(subCondMap);
				}
				currentSession.put("sub_conds", subCondList);
				currentSession.put("selected_sub_cond", subConds.elementAt(0));
				currentSession.put("expression", skipCond);
			}

			// A non-blank condition asks for a connector next; a blank one asks for a first
			// sub-condition. If parsing throws, neither flag is set.
			if (skipCond != null && skipCond.trim().length() > 0) {
				currentSession.put("needSubCond", "false");
				currentSession.put("needConnector", "true");
			}
			else {
				currentSession.put("needSubCond", "true");
				currentSession.put("needConnector", "false");
			}

		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "Exception: " + e, e);
		}

		return currentSession;
	}

	HashMap validateFormData() {
		return null;
	}

	String getTemplateName() {
		return "appr_get_skip_cond.htmp";
	}

	String getSubmitPage() {
		return "";
	}

	String getCancelPage() {
		return "";
	}

	String getExpiredPage() {
		return "Expiredpopup";
	}

	protected Object[] getAllowences() {
		return Appsetup.ALLOWED_RESPS;
	}
}

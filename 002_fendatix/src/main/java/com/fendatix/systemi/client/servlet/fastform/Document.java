package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.client.servlet.servant.ResponsibilitiesHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/*******************************************************************************
 * Document.java accepts a request object and pulls out all the data from the
 * request and generates the appropriate data model(ie FormModel)
 ******************************************************************************/

public class Document extends BaseView {
	List forms;
	String message = "error";
	protected String referer;
	protected BaseFormProcessor bfp;
	protected HttpServletRequest req;

	private static final String CLASS_ID = "Document";
	
	/**
	 * Constructor ..
	 */
	public Document(HttpServletRequest req, BaseFormProcessor bfp) {
		this.bfp = bfp;
		this.req = req;
		referer = req.getHeader("Referer");
		// Without a Referer header, "Userlogin" is used as the referring page.
		if (referer == null)
			referer = "Userlogin";
		// populate the necessary info from request object ...
		int userid = ((Integer) bfp.getSession().getAttribute(PN_USERID))
				.intValue();
		// Missing or non-numeric inst, proc and id become -1. The session user id must be an
		// Integer, or construction throws.
		long inst = getLongParam(req, PN_INSTANCEID, 0, -1);
		long proc = getLongParam(req, PN_PROCESSID, 0, -1);
		long id = getLongParam(req, PN_INFOLETID, 0, -1);

		forms = new ArrayList();
		// Only one form is added here; addForm can append more.
		addForm(id, proc, inst, userid);
	}

	/**
	 * addForm ..
	 */
	public void addForm(long id, long proc, long inst, long user) {
		FormView fv = new FormView(this, id, proc, inst, user);
		forms.add(fv);
	}

	public HashMap asHtml() throws IOException, FormException {
		// collect the place holder values and then return ...
		HashMap parts = new HashMap();
		parts.put(PH_MESSAGE, message);
		// generate forms ...
		List subs = new ArrayList(forms.size());
		for (int i = 0; i < forms.size(); i++) {
			Map m = new HashMap();
			// rendered HTML: the template inserts a value named with a leading '.' as it is
			m
					.put("." + BaseView.PH_FORM, ((FormView) forms.get(i)).asHtml());
			subs.add(m);
			// The page title and help page come from the first form only (none when it could not be read).
			if (i == 0 && ((FormView) forms.get(i)).getModel().formMetaData != null) {
				// make the title same as infolet name for 1st one ..
				parts.put(BaseView.PH_TITLE, ((FormView) forms.get(i))
						.getModel().formMetaData.getName());

				// also load the help information..
				parts.put(BaseView.PH_HELP_CONTEXT, ((FormView) forms.get(i))
						.getModel().formMetaData.getHelpFile());
			}
		}

		parts.put(BaseView.PH_FORMS, subs);
		return parts;
	}

	/* -------------- utilities -------- */

	public Connection getConnection() throws SQLException {
		return bfp.getDefaultConnection(CLASS_ID, true);
	}

	public Properties getProperties() {
		return bfp.getDispatcher().getController().getPrivateProperties();
	}

	public HttpServletRequest getRequest() {
		return req;
	}

	public String getReferer() {
		return referer;
	}

	// functions that prepare/synch the data model using db.
	public void updateForms() {
	}

	public void submitForm() {
	}

	public void submitAllForms() {
	}

	public String getUserName() {
		return (String) req.getSession().getAttribute("userlogin");
	}

	public String getResourceMsg(String msgName) {
		return bfp.getResourceMsg(msgName);
	}
	
	public boolean isAssignmentManager() {
	    Map allowances = (Map)bfp.getSession().getAttribute("allowance");
	    // Returns false only when an allowance map exists and lacks MANAGE_ASSIGNMENTS; with no
	    // map at all the user counts as a manager.
	    if(allowances != null && allowances.get( ResponsibilitiesHelper.MANAGE_ASSIGNMENTS) == null) return false;
		return true;
	}

	/**
	 * Checks if offline generate flag is set for a form. If so it makes sure
	 * that no wrapper is generated.
	 */
	public boolean isOfflineForm() {
		// Only an exact, case-sensitive "yes" in the first value counts.
		return "yes".equals(getStringParam(req, PN_OFFLINE_GENERATE, 0, "no"));

	}

	/**
	 * Check if the part 11 flag is enabled
	 * 
	 */
	public boolean getPart11Flag() {
		Properties privateProp = this.getProperties();
		String signRequired = privateProp
				.getProperty("PART_11");
		// PART_11 is compared ignoring case, and a missing property means false.
		return "yes".equalsIgnoreCase(signRequired);

	}

	public String getMode() {

		long instId = getLongParam(req, PN_INSTANCEID, 0, -1);
		// Any instance id other than -1 forces view mode whatever x_mode says. Otherwise x_mode
		// decides, defaulting to edit.
		if (instId != -1)
			return PV_VIEW_MODE;
		else
			return getStringParam(req, PN_MODE, 0, PV_EDIT_MODE);
	}

	public String getUserLocale() {
		return (String) req.getSession().getAttribute("userlocale");
	}

	/**
	 * Check if the submit back flag is set.
	 */
	public boolean isSubmitBackForm() {
		return "yes".equals(getStringParam(req, PN_SUBMIT_BACK, 0, "no"));
	}

	/**
	 * Check if the WrapperFlag flag is set.
	 */
	public boolean isHideWrapper() {
		// The wrapper is hidden only when the parameter is exactly "no"; a missing parameter shows
		// it.
		return "no".equals(getStringParam(req, PN_WRAPPER, 0, ""));
	}

	/**
	 * Utility method checking for whether wrapper should be rendered for the
	 * Infolet or not
	 */
	public boolean hasNoWrapper() {
		// Offline generation also suppresses the wrapper.
		return (isHideWrapper() || isOfflineForm());
	}

}

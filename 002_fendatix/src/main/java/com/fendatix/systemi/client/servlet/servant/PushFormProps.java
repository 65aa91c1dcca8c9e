/*
 * Gathers form-level settings for a push infolet request. The constructor resolves the error
 * template path and loads event properties. processProps then fetches the template path, tool tip
 * bundle, access result and server status, and each step runs only while no error is recorded. The
 * getters return the stored results.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.distributed.monitor.StatusMonitorHelper;
import com.fendatix.systemi.server.common.Controller;

import java.util.ResourceBundle;

public class PushFormProps extends PushEventProps implements DebugInter {

	private static final String CLASS_ID = "PushFormProps";

	public ResourceBundle tool_tip_bundle;
	public ResourceBundle language_properties;
	public boolean security_access;
	public String complete_template_path;
	public String error_template_path;

	PushFormProps (CaptureInter capturepoint) {

		debug_obj = new DebugObj (CLASS_ID, "Obtaining Form Properties");

		PushResource resource = new PushResource (capturepoint);
		error_template_path = resource.getErrorTemplatePath ();
		debug_obj.storeDebug (resource);
		getEventProps (capturepoint);
	}

	void processProps () {

		// Each resource call stores its debug output, so a failure stops the later steps.
		PushResource resource = new PushResource (capturepoint, this);

		if (!debug_obj.getErrorFlag ()) {

			complete_template_path = resource.getTemplatePath ();
			debug_obj.storeDebug (resource);
		}

		if (!debug_obj.getErrorFlag ()) {

			tool_tip_bundle = resource.getToolTipBundle ();
			debug_obj.storeDebug (resource);
		}

		if (!debug_obj.getErrorFlag ()) {

			PushAccess pushaccess = new PushAccess (capturepoint, this);
			security_access = pushaccess.checkAccess ();
			debug_obj.storeDebug (pushaccess);
		}

		// An unavailable status monitor records the "epm_server_down" resource message as the form
		// error.
		if (!debug_obj.getErrorFlag () && !checkServerStatus ())
			debug_obj.setError (capturepoint.getResourceString ("epm_server_down"));
	}

	void terminate () {

		capturepoint.returnConnection (connection);
	}

	/**
	 * Returns the name unchanged.
	 */
	String getLanguageString (String user_column_name) {
		return user_column_name;
	}

	boolean checkServerStatus () {

		if (null == StatusMonitorHelper.narrow (Controller.getDistributedComponent ("Status Monitor")))
			return false;

		return true;
	}

	boolean checkAccess () {
		// false until processProps has run the access check.
		return security_access;
	}


	String getErrorTemplatePath () {
		return error_template_path;
	}

	String getTemplatePath () {
		return complete_template_path;
	}

	int getDebugMode () {
		return debug_mode;
	}

    /**
     * debugging pointers
     */
	public DebugObj getDebugObj () {
		return this.debug_obj;
	}

}

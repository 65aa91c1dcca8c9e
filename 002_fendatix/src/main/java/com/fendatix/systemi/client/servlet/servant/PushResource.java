package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * File locater module for the Push infolet. Looks up templates and resource
 * bundles stored on disk (as opposed to in the database).
 * If the infolet has a custom template it will be found in the custom path
 * given by the CUSTOM_TEMPLATEROOT config property. Else the regular one
 * under TEMPLATEROOT is used.
 */
public class PushResource extends PushObj implements DebugInter{

	private final static String CLASS_ID   = "PushResource";
	private DebugObj            debug_obj;
	private CaptureInter        capturepoint;

	//values intialized on instantiation and which do not change thereafter
	private Connection 			connection            = null;
	private long    			push_infolet_id       = -1;
	private String  			url_template          = null;
	private String              custom_template_name  = null;
	private String              default_template_name = null;
	private String              push_infolet_name     = null;
	private String              file_separator        = null;
	private String              custom_template_root  = null;
	private String              regular_template_root = null;
	private boolean             info_mode             = false;
	private Properties          config_props          = null;

	/**
	 * Initializes this object required to return the complete filepath for
	 * any resource, given the file name.
	 * @param capturepoint - where debugging error messages go
	 * @param props  - contains values possibly needed to look up
	 * resources
	 */
	PushResource(CaptureInter capturepoint,  PushFormProps props){

		this.capturepoint   = capturepoint;
		debug_obj           = new DebugObj(CLASS_ID, "Push Infolet Resources", props.debug_mode);
		this.connection     = props.connection;
		this.push_infolet_id= props.push_infolet_id;
		this.push_infolet_name = props.push_infolet_name;
		this.url_template   = props.url_template;
		this.custom_template_name = props.custom_template_name;
		this.info_mode = props.info_mode;

		//reads the template roots from the config properties
		initialize(capturepoint);
	}

	/**
	 * Initializes this object required to return the complete filepath for
	 * any resource, given the file name.
	 * @param capturepoint - where debugging error messages go
	 */
	PushResource(CaptureInter capturepoint){

		this.capturepoint   = capturepoint;
		debug_obj           = new DebugObj(CLASS_ID, "Push Infolet Resources", 1);

		//reads the template roots from the config properties
		initialize(capturepoint);
	}

	/**
	 * Method called by default from the constructor to quickly initialize
	 * this object.
	 */
	void initialize(CaptureInter capturepoint) {

		// Cached once so conformSeparators can swap the other slash style for this platform's
		// separator. conformSeparators reads its first character, so this must run before any path
		// is built.
		file_separator        = File.separator;

		//get any template roots in the config props
		config_props = this.capturepoint.getController().getPrivateProperties();
		// Either root may be absent. Without CUSTOM_TEMPLATEROOT, any custom template name leads
		// to the error template in getTemplatePath.
		this.custom_template_root  = config_props.getProperty("CUSTOM_TEMPLATEROOT");
		this.regular_template_root = config_props.getProperty("TEMPLATEROOT");
	}


	/**
	 * Method to return the complete file path on the disk of the particular
	 * template based on whether info mode is set or whether the infolet
	 * has a custom template or not.
	 * @return full path name (from root till filename) 
	 */
	String getTemplatePath(){
		String template_path = null;
		String nice_name = null;
		// A url_template takes precedence over the custom template name stored for the infolet.
		String c_template_name = custom_template_name;

		//if the url template exists, use it instead of the extension in the database
		if (url_template != null)
			c_template_name = url_template;

		//if info mode on then print out some extra info
		if (info_mode) {

			// Info mode wins over any custom template, and this template is only looked up under
			// the regular root.
			nice_name = "push_infolet_debug_info_template_new.htm";

			//look for this template in the regular path, since it shipped along with the app.
			template_path = getTemplatePathFromRegularRoot(nice_name);

			//if couldn't find it, find the error template which shipped along
			if (template_path == null)
				template_path = getErrorTemplatePath();
		}

		//now, if a custom template name is given and no custom path is specified
		else if (c_template_name != null && custom_template_root == null){

			// A custom name with no custom root is never retried under the regular root; the error
			// template is used instead.
			debug_obj.setError( capturepoint.getResourceString("no_custom_path_in_config")  );
			template_path = getErrorTemplatePath();
		}

		//ok, there is a custom template name and the client has given a custom path in config
		else if (c_template_name != null && custom_template_root != null) {

			nice_name = c_template_name;

			//try and get this custom template from the custom path provided on the config/property
			template_path = getTemplatePathFromCustomRoot(nice_name);

			//if couldn't find it, find the error template which shipped along
			if (template_path == null)			
				template_path = getErrorTemplatePath();
		}

		//the normal, regular template because this infolet does not have any custom template
		else if (c_template_name == null) {

			// The stock form is used only when neither a url template nor a custom template name
			// is set.
			nice_name = "nice_submission_form.htm";

			//try and get this template from the regular,shipped along path
			template_path = getTemplatePathFromRegularRoot(nice_name);

			//if couldn't find it, find the error template which shipped along
			if (template_path == null)
				template_path = getErrorTemplatePath();
		}

		//return after setting the correct filepath delimiter
		return conformSeparators(template_path);
	}


	/**
	 * Return the complete path to find the error template
	 * @return String - full local filepath
	 */
	String getErrorTemplatePath(){
		// The error template always comes from the regular root. If it is missing too,
		// getTemplatePath returns null.
		return getTemplatePathFromRegularRoot( "push_infolet_error_template_new.htm" );
	}


	/**
	 * Return the complete path to find the hidden run template.
	 * @return String - full local filepath
	 */
	String getHiddenTemplatePath(){
		return getTemplatePathFromRegularRoot( "hidden_run_template_new.htm" );
	}

	/**
	 * Return the complete path to find the template containing the
	 * validate fields template
	 * @return String - full local filepath
	 */
	String getValidateTemplatePath(){
		return getTemplatePathFromRegularRoot( "validate_fields_template_new.htm" );
	}


	/**
	 * Method to construct the full path name to the document, given a template name, in the
	 * location for shipped items
	 * @param template_name - it is assumed this will be in the Infolet subdirectory under the
	 * template root directory
	 */
	String getTemplatePathFromRegularRoot(String template_name) {
		return getTemplatePathFromRoot(template_name, regular_template_root);
	}


	/**
	 * Method to construct the full path name to the document, given a template name, in the
	 * location for custom items
	 * @param template_name - it is assumed this will be in the Infolet subdirectory under the
	 * template root directory
	 */
	String getTemplatePathFromCustomRoot(String template_name) {
		return getTemplatePathFromRoot(template_name, custom_template_root);
	}


	/**
	 * Helper routine for the above twin calls to construct the complete path name
	 * and check for an existence. If not found a null is returned.
	 * @param template_root - some path that is the start of the search
	 */
	String getTemplatePathFromRoot(String template_name, String template_root){
		String full_path = null;

		// The layout is root, then "infolet", then the name. For example, root "/opt/tpl" and
		// "nice_submission_form.htm" give "/opt/tpl/infolet/nice_submission_form.htm" on a "/"
		// platform.
		full_path = new StringBuffer()
		.append(addSeparator(template_root))
		.append(addSeparator("infolet"))
		.append(template_name).toString();

		// A template counts as present only if it can be read. A missing or unreadable one both
		// give null, and the full path is recorded in the error.
		if (!fileExists(full_path)) {
			debug_obj.setError(
					MessageFormat.format(
							capturepoint.getResourceString("no_template_exists"), 
							new String[]{full_path}));
			full_path = null;
		}

		//return after setting the correct filepath delimiter
		return conformSeparators(full_path);
	}


	/**
	 * Method which looks up a template and performs any tag substitutions from
	 * the incoming props, if necessary. It does this using the Substitutor.
	 * @param template_name - template name to read in
	 * @param tag_props - the key-value pairs which contain the substitutions
	 */
	String getFromThisTemplate(String template_name, HashMap tag_props) {
		String file_path = null;
		String final_output = null;

		// No root is prefixed here; the relative path "infolet/<name>" is handed to the
		// Substitutor together with config_props.
		file_path = new StringBuffer()
		.append(addSeparator("infolet"))
		.append(template_name).toString();


		final_output = com.fendatix.systemi.client.servlet.Substitutor.substitute(file_path, tag_props, config_props);     
		return final_output;
	}


	/**
	 * Trivial method which returns the tooltip bundle of this infolet
	 * @return the tooltip bundle
	 */
	ResourceBundle getToolTipBundle() {

		return getBundle(push_infolet_name);
	}


	/**
	 * Trivial method which returns the language bundle of this infolet
	 * @param language the locale string. Ex: en_us
	 * @return the language bundle
	 */
	ResourceBundle getLanguageBundle(String language) {

		// The bundle name is the infolet name plus the locale. For example, "Sales" and "en_us"
		// give "Sales.en_us".
		return getBundle(push_infolet_name + "." + language);
	}


	/**
	 * Method which looks up the given bundle. Assumption is that
	 * the Resource subdirectory is under the infolet directory which is under the root
	 * directory.
	 * @param bundle_name name of the bundle (no extension)
	 * @return the bundle, or null if it could not be loaded
	 */
	ResourceBundle getBundle(String bundle_name) {

		ResourceBundle bundle = null;

		//check that the push_infolet_name is non null
		if (push_infolet_name == null || "".equals(push_infolet_name)) {
		}

		//ok, now get the template root
		else {

			// Bundles prefer the custom root whenever one is set, and an empty value counts as
			// unset. Templates, by contrast, use the custom root only for custom names.
			String our_root = custom_template_root;
			if (our_root == null || "".equals(our_root))
				our_root = regular_template_root;

			//try and look up the resource for this value for the locale
			try {
				// Looks under <root>/infolet/Resource/<bundle_name> with the separators conformed.
				// Any exception from the lookup becomes a null bundle, so callers must handle
				// null.
				bundle = (ResourceBundle) Controller.getResource(3,
						conformSeparators(
								new StringBuffer()
								.append(addSeparator(our_root))
								.append(addSeparator("infolet"))
								.append(addSeparator("Resource"))
								.append(bundle_name).toString()
						)
				);

			} catch (Exception e) {
				bundle = null;
			}
		}	

		//return the bundle
		return bundle;
	}



	/*
	 *-----------------------------------------------------------------------
	 * Local general purpose methods
	 *-----------------------------------------------------------------------
	 */

	/**
	 * Method to add a separator to a filepath only if none exists on the string
	 * @param file_path - path to add the separator
	 */
	String addSeparator(String file_path) {

		String local_separator = "";
		if (file_path == null) 
			return file_path;

		//add separator if the string does not already end with a slash
		if (!file_path.endsWith("\\") && !file_path.endsWith("/"))
			local_separator = File.separator;

		//return the string
		return new StringBuffer().append(file_path).append(local_separator).toString();
	}


	/**
	 * Method to subsititute the correct filepath delimiter in the given string. If no
	 * substitution is required, then the original path is returned.
	 * @param path the incoming path to check for delimiters
	 */
	String conformSeparators(String path)  {

		String local_path = path;

		//exception handling
		if (local_path == null) 
			return local_path;

		//decide which direction to replace
		String incorrect_character = "\\".equals(file_separator) ? "/" : "\\";

		//check if there are any characters to replace
		if (local_path.indexOf(incorrect_character) != -1)
			local_path = local_path.replace(incorrect_character.charAt(0), file_separator.charAt(0));

		//return the given string with delimiters substituted
		return local_path;
	}

	/**
	 * Helper method which tells whether or not a file exists, given a path
	 * @param full_path_name path of the file
	 */
	boolean fileExists(String full_path_name) {
		// Found as the templates themselves are read (Substitutor: a file, a URL, a class-path
		// resource or a servlet-context path, the name as it stands); any exception means the
		// template does not exist.
		boolean exists = true;
		try {

			if (Controller.getResource(Controller.ABSOLUTE_TEMPLATE_RESOURCE, full_path_name) == null)
				exists = false;

		} catch (Exception e) {
			exists = false;
		}

		return exists;
	}

	public DebugObj getDebugObj() {
		return this.debug_obj;
	}
}

package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;

import java.util.StringTokenizer;

/**
 * Attachment type Infolet field objects. The stored value is split
 * into the mapped name and the document name, and the document is
 * checked for existence in the document repository.
 */
public class PushSingleAttachField extends PushFieldObj implements DebugInter, PushFieldInter{

	private final static String CLASS_ID = "PushSingleAttachField"; 


	/**
	 * Constructor for the attachment field
	 */
	PushSingleAttachField(PushCommonProps common_props) {
		this.capturepoint = common_props.capturepoint;
		this.result = common_props.result;
		this.form_props = common_props.form_props;
		this.common_props = common_props;
        
		//Runtime property statics.
		setProperties();
        
		//these cannot be done as static calls since the values for the
		//variables can change across subclasses, and so the method
		//must be executed at instantiation or each change has to be
		//detected and reset, much to error prone
		processProperties();
	}


	/**
	 * Method to determine the sub type for the field which has to be used,
	 * based on the hidden and editable flags.
	 */
	public void determineSubType() {

		//now override for the data types which are explicitly known
		if (hidden)
			sub_type = "hidden";
		else if (!editable)
			sub_type = "attachment-display";
		else
			sub_type = "attachment-edit-display";
	}


	/**
	 * Method to fill the attachment specific column information
	 */
	public void fillSpecific() {

		if (result_values != null)
			result_values.printOut("PushSingleAttachField fillSpecific");

		//Uses the stored value to retrieve the document name and checks whether
		//the document exists in the doc repository. If not, a javascript alert
		//is handed to the template.
		String   mapped_value = (result_values.getSelectedStoredValue() == null)
			? ""
		: result_values.getSelectedStoredValue();

		//handle the old style use of comma here
		boolean local_old_attach   = (mapped_value.indexOf("#ms_attach_delimiter#") == -1)
		? true
		: false;

		long   attach_id       = -1;
		String attach_name     = null;  //second piece, doc name or just doc name in new style
		String attach_value    = null;  //first piece, mapped name of attach
		String attach_repos    = "";
		boolean attach_missing = false;

		if (local_old_attach) {

			//tokenize over the mapped_value, this time using ','
			StringTokenizer   value_st = new StringTokenizer(mapped_value, ",");

			if ( !mapped_value.equals(",") && !mapped_value.equals("") && value_st.countTokens()>0) {
				try {
					attach_value    = value_st.nextToken();
					attach_name     = value_st.nextToken();
					attach_id       = Long.parseLong(value_st.nextToken());
				} catch (Exception e) {
					attach_missing = true;
				}
			}
		}
		else {

			//tokenize over the mapped_value, this time using the new delimter
			StringDelimiter    strd = new StringDelimiter(mapped_value, "#ms_attach_delimiter#");

			// The new style is "mapped#ms_attach_delimiter#docname" and carries no id.
			if ( !mapped_value.equals(",") && !mapped_value.equals("") && strd.countTokens()>0) {
				try {
					attach_value    = strd.nextToken();
					attach_name     = strd.nextToken();
				} catch (Exception e) {
					attach_missing = true;
				}
			}
		}			

		if (attach_name != null) {

			// The repository component is named by REPOSITORY_MANAGER, with "File Doc Repository"
			// as the default.
			DocRepository attach_repository = (DocRepository) Controller.getComponent(
					Controller.getThis().getPrivateProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));

			//the new style looks up the document name directly
			if (!local_old_attach) {

				//give an error if the document does not exist in the repository
				if (!attach_repository.exists(attach_name)) {
					attach_missing = true;
				}
			} else {

				//the old style looks up the document under its id
				if (!attach_repository.exists(new StringBuffer()
						.append(attach_id)
						.append(java.io.File.separator)
						.append(attach_name)
						.toString())) {
					attach_missing = true;
				}                		
			}

			//issue a warning in the error log
			if (attach_missing) {

				//write warning out
				Logger.error( CLASS_ID, 
						new StringBuffer()
						.append("Attachment file ")
						.append(attach_value)
						.append(" was not found. DB column had this value:")
						.append(mapped_value)
						.toString(),
						null
				);

				//javascript link shown when the file is missing
				attach_repos = "\"javascript:alert('File was not found on the server')\" ";
			}

		} else {
			// Without a document name the attachment counts as missing, but nothing is logged and
			// no alert link is set.
			attach_missing = true;        	
		} 

		//fill properties based on sub type
		if ("hidden".equals(sub_type)) {
			// Hidden fields carry the raw stored value passed through the language lookup, not the
			// split pieces.
			column_information.put("value", form_props.getLanguageString(mapped_value) );
		}

		else if ("attachment-display".equals(sub_type)) {
			column_information.put(".attach_flag", attach_repos);
			column_information.put(".db_value", HttpUtils.urlEncode(mapped_value));
			column_information.put(".value", attach_name);
			column_information.put(".attach_string", mapped_value);
		}

		else {
			column_information.put(".attach_flag", attach_repos);
			column_information.put(".db_value", HttpUtils.urlEncode(mapped_value));
			column_information.put(".value", attach_name);
			column_information.put(".attach_string", mapped_value);
		}
    }
}

/*
 * Turns the stored database value of a multiple-attachment field into "filenames" and
 * "values_list" entries in column_information for the form template. Each file is checked against
 * the document repository component named by the REPOSITORY_MANAGER private property. When that
 * property is not set, "File Doc Repository" is used. Files that are not found get a JavaScript
 * alert link instead of a normal one. Both lists share the same per-file maps.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DebugInter;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.StringDelimiter;
import com.fendatix.util.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class PushMultiAttachField extends PushFieldObj implements DebugInter , PushFieldInter {

    private static final String CLASS_ID = "PushMultiAttachField";


    /**
     * The shared fields are copied from common_props first, because setProperties and
     * processProperties run right after and work on them.
     */
    PushMultiAttachField ( PushCommonProps common_props ) {


		capturepoint = common_props.capturepoint;
		result = common_props.result;
		form_props = common_props.form_props;

		this.common_props = common_props;

        setProperties();

        processProperties();
	}

    public void determineSubType () {

		if (hidden) {
sub_type  ="hidden";
} else {
sub_type ="multiple-attachment";
}
	}

    /**
     * The list maps are put into column_information before they are filled, so the template always
     * receives both keys, even when they are empty.
     */
    public void fillSpecific () {

		if (result_values != null)	result_values.printOut("PushMultiAttachField fillSpecific");

		String stored_value = "";
		if (result_values.getSelectedStoredValue() != null)
			stored_value = result_values.getSelectedStoredValue();

		// Values without the attachment delimiter are comma separated name, system name and id triples
		boolean old_style = true;

		if (stored_value.indexOf("#ms_attach_delimiter#") != -1) {
old_style = false;
}


DocRepository doc_repository = (DocRepository)Controller.getComponent(
Controller.getThis().getPrivateProperties().getProperty("REPOSITORY_MANAGER","File Doc Repository"));

		if (old_style) {

			// Old-style values are read as triples. For example, "a.doc,s1.doc,42" gives label
			// a.doc and value "s1.doc,42", and the repository path checked is "42" + separator +
			// "s1.doc".
			StringTokenizer st = new StringTokenizer(stored_value,",");
			int total_files = 0;

			Vector file_list = new Vector();
			Vector values_list = new Vector();
column_information.put("filenames",file_list);
column_information.put("values_list",values_list);

			if (!(stored_value.equals("")) && !(stored_value.equals(",")) && st.countTokens() > 0) {

				while (st.countTokens() > 0) {

long file_id = -1;
String file_name = null;
String system_file_name = null;
String pre_tag = "";
boolean no_file = false;

try {
file_name = st.nextToken();
system_file_name = st.nextToken();
file_id = Long.parseLong(st.nextToken());
} catch (Exception ignore) {
no_file = true;
}

				if (system_file_name != null) {

total_files++;

if (!doc_repository.exists(file_id+File.separator+system_file_name)) no_file = true;

				if (no_file) {

Logger.error(CLASS_ID, "Attachment file " + file_name + " was not found. DB column had this value:" + stored_value, null);
pre_tag = "\"javascript:alert('File was not found on the server')\" ";

}
HashMap hash = new HashMap();
hash.put(".attach_flag",pre_tag);

hash.put(".db_value",HttpUtils.urlEncode(file_name+","+system_file_name+","+file_id));
hash.put("value",system_file_name+","+file_id);
hash.put("label",file_name);
file_list.add(hash);
values_list.add(hash);
}
				}
			}

			// With no counted files, a "*" placeholder entry goes into values_list only; filenames
			// stays empty.
			if (total_files == 0) {

HashMap hash = new HashMap();
hash.put("value","*");
hash.put("label","---No Attachments---");
values_list.add(hash);
}

		} else {

			// New-style values are read as name and system-name pairs. file_id keeps its initial
			// -1 here.
			StringDelimiter st = new StringDelimiter(stored_value,"#ms_attach_delimiter#");
			int total_files = 0;

			Vector file_list = new Vector();
			Vector values_list = new Vector();
column_information.put("filenames",file_list);
column_information.put("values_list",values_list);

			if (!(stored_value.equals("")) && !(stored_value.equals(",")) && st.countTokens() > 0) {

				while (st.countTokens() > 0) {

long file_id = -1;
String file_name = null;
String system_file_name = null;
String pre_tag = "";
boolean no_file = false;

try {
file_name = st.nextToken();
system_file_name = st.nextToken();
} catch (Exception ignore) {
no_file = true;
}

				if (system_file_name != null) {

total_files++;

if (! doc_repository.exists(file_id+File.separator+system_file_name)) no_file = true;

				if (no_file) {

Logger.error(CLASS_ID, "Attachment file " + file_name + " was not found. DB column had this value:" + stored_value, null);
pre_tag = "\"javascript:alert('File was not found on the server')\" ";

}
HashMap hash = new HashMap();
hash.put(".attach_flag",pre_tag);

// Keeps the new delimiter in .db_value so the value can be written back in the same format.
hash.put(".db_value",HttpUtils.urlEncode(file_name+"#ms_attach_delimiter#"+system_file_name));
hash.put("value",system_file_name+","+file_id);
hash.put("label",file_name);
file_list.add(hash);
values_list.add(hash);
}
				}
			}

			if (total_files == 0) {

HashMap hash = new HashMap();
hash.put("value","*");
hash.put("label","---No Attachments---");
values_list.add(hash);
}
		}
	}
}

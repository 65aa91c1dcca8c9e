package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the electronic signature fields into the form.
 */
public class PushSignature extends PushFieldObj implements DebugInter{

	private final static String CLASS_ID = "PushSignature";


	/**
	 * Constructor.
	 */
	PushSignature(CaptureInter capturepoint) {
		this.capturepoint = capturepoint;
		debug_obj = new DebugObj(CLASS_ID, "PushSignature", 0);
	}


	/**
	 * Method to put the signature fields into the form if a signature is required for
	 * a given submission at form processing time.
	 * @param substitute_store the template substitutions to put the signature fields in
	 */
	void putInSignatureFields(PushFormProps form_props, HashMap substitute_store) {

		//retrieve the signature flags for this form run.
		this.form_props = form_props;
		PushQueries obj = new PushQueries(form_props.connection,
				form_props.capturepoint, 
				this.form_props.query_storage,
				this.form_props.debug_mode);

		// The infolet id is passed as a string parameter.
		PushResultSet result_list = obj.
		getResultList(31,
				new Object[] { 
				this.form_props.push_infolet_id + "",
		}
		);

		//check the required by part 11 flag on the config
		boolean part_11_required = getPart11Flag();

		//put the value into an template substitute
		if (part_11_required) {
			// part_11_flag is always set, to "Y" or "N", whichever branch follows.
			substitute_store.put("part_11_flag", "Y");
		}
		else {
			substitute_store.put("part_11_flag", "N");
		}

		//set signature required tag nicely based on the attribute in the infolet
		if (result_list == null || result_list.size() == 0) {

			//add in a single tag with the entire signature block included which 
			//doesn't display
			substitute_store.put("signature_section", null);
			substitute_store.put("xxsignature_required", "N");

		} else if (! "Y".equals(result_list.getString("electronic_signature_required"))) {

			//add in a single tag with the entire signature block included which 
			//doesn't display
			substitute_store.put("signature_section", null);
			substitute_store.put("xxsignature_required", "N");

		} else {

			//all the hashmaps 
			HashMap tag_props = new HashMap();
			HashMap value_props = new HashMap();

			//prep for the meaning picklist blob
			if (!part_11_required) {
				tag_props.put("pick-list", value_props);
				value_props.put("value", 
						addSelect(
								getSigMeaning(), 
								new HashMap(), new HashMap(), 0,
								((BaseFormProcessor)capturepoint).getResource().getString("select_one")));
			}
			else {
				tag_props.put("hidden", value_props);
				value_props.put("value", "");
			}

			//add in the signature type known attributes
			value_props.put(".label", ((BaseFormProcessor)capturepoint).getResource().getString("meaning") );
			value_props.put("name", "xxsignature_meaning");
			value_props.put("col_seq", "999");

			//substitute the actual html into the request object
			substitute_store.put(".xxsignature", 
					com.fendatix.systemi.client.servlet.Substitutor.substitute(
							"infolet" + java.io.File.separator + "push_infolet_fields_template.htm", 
							tag_props, 
							com.fendatix.systemi.server.common.Controller.getThis().getPrivateProperties()));

			//prep for the signature text box
			tag_props = new HashMap();
			value_props = new HashMap();
			// Without Part 11 the signature is a password box; with it, a hidden field.
			if (!part_11_required) {
				tag_props.put("password", value_props);
			}
			else {
				tag_props.put("hidden", value_props);
				value_props.put("value", "");
			}

			//add in the signature type known attributes
			value_props.put(".label", ((BaseFormProcessor)capturepoint).getResource().getString("signature") );
			value_props.put("name", "xxsignature");
			// The value is always empty, so the box is never prefilled.
			value_props.put("value", "");
			value_props.put("col_seq", "999");
			value_props.put("size", "20");

			//substitute the actual html into the request object
			substitute_store.put(".xxsignature_meaning", 
					com.fendatix.systemi.client.servlet.Substitutor.substitute(
							"infolet" + java.io.File.separator + "push_infolet_fields_template.htm", 
							tag_props, 
							com.fendatix.systemi.server.common.Controller.getThis().getPrivateProperties()));

			//add in a single tag with the entire signature block included which will be displayed
			substitute_store.put("xxsignature_required", "Y");
			// Only without Part 11 does signature_section get a map so the block shows. With Part
			// 11 it is null even though xxsignature_required is "Y".
			if (!part_11_required) {
				HashMap signature_block = new HashMap();
				substitute_store.put("signature_section", signature_block);
			} else
				substitute_store.put("signature_section", null);
		}
	}


	/**
	 * Helper method to see if part 11 is required
	 */
	boolean getPart11Flag() {

		boolean flag = false;
		String part_11_flag_str = 
			com.fendatix.systemi.server.common.Controller.getThis().getPrivateProperties().getProperty("PART_11");
		// Only "yes" in any case enables Part 11; a missing or different value disables it.
		if ("yes".equalsIgnoreCase(part_11_flag_str))
			flag = true;

		return flag;
	}


	/**
	 * Helper method to create the pick-list select option values
	 * for the meaning field
	 */
	List getSigMeaning() {

		//new list to return
		List local_selectoptions = new ArrayList();

		//call your friendly query for a list of select options
		PushResultSet result_list = new PushQueries(form_props.connection,
				form_props.capturepoint, 
				this.form_props.query_storage,
				this.form_props.debug_mode).getResultList(
						32,
						new Object[] {}
				);

		//now just load up the select options and hand it back
		for (int index=0; result_list != null && index<result_list.size(); index++) {

			//new options hashmap for every row
			Map option = new HashMap();
			option.put("value", result_list.getString(index, "lookup_code"));
			option.put("label", result_list.getString(index, "meaning"));
			local_selectoptions.add(option);
		}

		//return the new list of select options
		return local_selectoptions;
	}


	/**
	 * add in the select option to the list of incoming options depending on the number of rows.
	 * If one row, select it, if none disable the field.
	 */
	List addSelect(List local_selectoptions, HashMap local_tagvalues, HashMap local_storagevalues, int storage_index, String select_text) {

		//use to return the final list
		List final_list = new ArrayList();

		//note that the select options are returned here with the first option being the select option
		Map ret_map = new HashMap();
		// The first entry is always the prompt, with an empty value.
		ret_map.put("value", "");
		ret_map.put("label", select_text);
		final_list.add(ret_map);

		//disable the field if there is nothing to choose
		if (local_selectoptions.size() == 1 && ((Map)local_selectoptions.get(0)).get("value") == null ||
				local_selectoptions.size() == 0) {       	
			local_tagvalues.put("disabled", "disabled");
		}
		else {

			local_tagvalues.put("disabled", "");
		}

		//loop over the incoming options
		for (int index=0; index<local_selectoptions.size(); index++) {

			//get the next option value
			Map option_tagvalues = (Map) local_selectoptions.get(index);

			//check if you need to select the single incoming value in this storage		  
			if(local_selectoptions.size() == 1 && option_tagvalues.get("value") != null) {
				// A single non-null option is preselected and stored under "storage_" plus the
				// index; for example, index 0 gives "storage_0".
				option_tagvalues.put("selected", "selected");
				local_storagevalues.put("storage_" + storage_index, (String) option_tagvalues.get("value"));
			}

			//include this option into the final list
			final_list.add(option_tagvalues);
		}


		//return the final set of select options
		return final_list;
	}
}

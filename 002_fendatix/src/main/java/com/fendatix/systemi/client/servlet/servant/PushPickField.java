/*
 * Builds the template data for a drop-down field. The constructor copies the shared form state,
 * then runs the inherited property setup. determineSubType chooses between a hidden field and a
 * pick list. fillSpecific then fills column_information with either the stored value alone or a
 * list of option maps that starts with a "Select One" entry and marks the option whose stored
 * value matches the current selection.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class PushPickField extends PushFieldObj implements DebugInter, PushFieldInter {
    private static final String CLASS_ID = "PushPickField";

    /**
     * The inherited fields are set before setProperties and processProperties run, so those calls
     * see them already set.
     */
    PushPickField(PushCommonProps common_props) {
        Logger.debug(CLASS_ID, "Creating: ", null);
        this.capturepoint = common_props.capturepoint;
        this.result = common_props.result;
        this.form_props = common_props.form_props;
        this.common_props = common_props;
        setProperties();
        processProperties();
    }

    public void determineSubType() {
        // Pick fields never need a button, whether hidden or not.
        need_button = false;        // default scenario

        if (hidden == true) {
            sub_type = PushObj.HIDDEN_FIELD;
        } else {
            sub_type = PushObj.PICK_FIELD;
        }

        Logger.debug(CLASS_ID, "Sub Type: " + sub_type, null);
    }

    public void fillSpecific() {
        String stored_value_selected = null;
        List<HashMap> list = null;

        if (result_values != null) {
            result_values.printOut("PushPickField fillSpecific");

            stored_value_selected = result_values.getSelectedStoredValue();
            result_values.getSelectedDisplayValue();
            list = (List<HashMap>) result_values.getList();
        }
        String disabled_feature = "";

        // The list is disabled when the field is read-only, or when there is no option list, or
        // when the list has no entries, though the "Select One" entry is still added.
        if ((editable == false) || (list == null) || (list.size() == 0)) {
            disabled_feature = PushObj.PICK_DISABLED_PH;
        }

        if (PushObj.HIDDEN_FIELD.equals(sub_type)) {
            // STORED_VALUE_PH and PICK_LIST_PH are both "value", so this key holds a String for
            // hidden fields but a Vector of option maps for pick lists.
            column_information.put(PushObj.STORED_VALUE_PH, form_props.getLanguageString(stored_value_selected));
        } else {
            column_information.put(PushObj.PICK_DISABLED_PH, disabled_feature);

            Vector<HashMap> pick_list = new Vector<HashMap>();

            // The vector goes into the map before it is filled, and later adds show through the
            // same reference.
            column_information.put(PushObj.PICK_LIST_PH, pick_list);

            // adding Select One

            HashMap dummy_list = new HashMap();
            // Adding this entry first moves every real option down one place, so list item 0
            // becomes option 1.
            dummy_list.put(PushObj.PICK_STORED_VALUE_PH, "");
            dummy_list.put(PushObj.PICK_DISPLAY_VALUE_PH, "Select One");
            pick_list.add(dummy_list);

            for (int pick_items = 0; (list != null) && (pick_items < list.size()); pick_items++) {
                HashMap picks = list.get(pick_items);
                String stored_value = (String) picks.get(PushObj.PICK_STORED_VALUE_PH);
                String display_value = (String) picks.get(PushObj.PICK_DISPLAY_VALUE_PH);
                HashMap html_pick = new HashMap();
                html_pick.put(PushObj.PICK_STORED_VALUE_PH, stored_value);
                html_pick.put(PushObj.PICK_DISPLAY_VALUE_PH, display_value);

                // Options are matched by stored value, so with a selection of "B" and options A, B
                // and C only B is marked, while a null selection marks nothing.
                if ((stored_value_selected != null) && stored_value_selected.equals(stored_value)) {
                    html_pick.put(PushObj.PICK_SELECTED_PH, "selected");
                }
                pick_list.add(html_pick);
            }
        }
    }
}

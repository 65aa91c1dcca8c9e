/*
 * Renders one text-type form column. The constructor copies the shared form settings and runs the
 * inherited property setup. determineSubType then picks a widget variant and decides whether it
 * needs a button. fillSpecific writes the selected result values into column_information under the
 * keys that variant uses. Because fillSpecific reads sub_type and need_button, determineSubType
 * must run before it.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

public class PushTextField extends PushFieldObj implements DebugInter, PushFieldInter {

    private static final String CLASS_ID = "PushTextField";

    PushTextField(PushCommonProps common_props) {
        this.capturepoint = common_props.capturepoint;

        this.result = common_props.result;

        this.form_props = common_props.form_props;

        this.common_props = common_props;

        setProperties();
        processProperties();
    }

    /**
     * The first matching case wins: hidden, view-only, a list of values (field_type 2 without
     * dependency), then multi-line and single-line text with or without duality. Example: an
     * editable field with 3 lines, no duality and a dependency becomes "area" with need_button
     * true. A field_type 2 field with a dependency skips "lov" and lands in a text or area variant
     * with a button.
     */
    public void determineSubType() {

        if (hidden) {
            sub_type = "hidden";
            need_button = false;
        }
        else if (!editable) {
            sub_type = "view-only";
            need_button = false;
        }
        else if ((field_type == 2) && (!dependency)) {
            sub_type = "lov";
            need_button = true;
        }
        else if ((number_of_lines > 1) && (duality)) {
            sub_type = "area-with-dual";
            need_button = false;
            if (dependency)
                need_button = true;

        }
        else if ((number_of_lines > 1) && (!duality)) {
            sub_type = "area";
            need_button = false;
            if (dependency)
                need_button = true;
        }
        else if (duality) {
            sub_type = "text-with-dual";
            need_button = false;
            if (dependency)
                need_button = true;
        }
        else {
            sub_type = "text";
            need_button = false;
            if (dependency)
                need_button = true;
        }

    }

    /**
     * Without result_values both values stay null and are still passed to getLanguageString. The
     * dual and lov variants also get the display value as value_lov, and view-only gets it under
     * two display keys. An unmatched sub_type writes no value key.
     */
    public void fillSpecific() {
        String stored_value = null;
        String display_value = null;

        if (result_values != null) {
            result_values.printOut("PushTextField fillSpecific");

            stored_value = result_values.getSelectedStoredValue();
            display_value = result_values.getSelectedDisplayValue();
        }

        if ("hidden".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));

        }
        else if ("view-only".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
            column_information.put(".value_display", form_props.getLanguageString(display_value));
            column_information.put("..value_display", form_props.getLanguageString(display_value));

        }
        else if ("lov".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
            column_information.put("value_lov", form_props.getLanguageString(display_value));

        }
        else if ("area-with-dual".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
            column_information.put("value_lov", form_props.getLanguageString(display_value));
        }
        else if ("area".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
        }
        else if ("text-with-dual".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
            column_information.put("value_lov", form_props.getLanguageString(display_value));
        }
        else if ("text".equals(sub_type)) {
            column_information.put("value", form_props.getLanguageString(stored_value));
        }

        // default_flag is non-null exactly when need_button is true, and then holds
        // column_information itself.
        if (need_button) {
            column_information.put("default_flag", column_information);
        }
        else {
            column_information.put("default_flag", null);
        }
    }
}

/*
 * A document field whose constructor runs only the shared property setup; it sets no subtype and
 * adds no field-specific values.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.DebugInter;

public class PushDocumentField extends PushFieldObj implements DebugInter,PushFieldInter {

    private static final String CLASS_ID = "PushDocumentField";

    PushDocumentField(PushCommonProps a_common_props) {
	capturepoint = a_common_props.capturepoint;
	result = a_common_props.result;
	this.form_props = a_common_props.form_props;
	this.common_props = a_common_props;
	setProperties();
	processProperties();
    }

    public void determineSubType() {
    }
    public void fillSpecific() {
    }

    
}

/*
 * List-of-values element: processing a field applies its display value, and also its HTML value
 * when rtf is set, then drops the option labels and values.
 */
package com.fendatix.systemi.client.servlet.fastform;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LOV extends FormElement {

    public LOV(ResultSet rs) throws SQLException {
        super(rs);
    }
    
    public void processField(FormField field) {
        field.applyDisplayValue();
        if (rtf) {
            field.applyHtmValue();
        }
        // labels are not needed now
        field.presentationLabels = null;
        field.presentationValues = null;
    }
}

/*
 * Multi-select list element. processField fills a field's display value only when it has a value
 * but no display value, mapping each code in the delimited value to its label; getList splits the
 * value on mlovDelimiter.
 */
package com.fendatix.systemi.client.servlet.fastform;

import com.fendatix.log.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MLOV extends FormElement {

    private static final String CLASS_ID = "MLOV";

    public MLOV(ResultSet rs) throws SQLException {
        super(rs);
    }

    public void processField(FormField field) {

        Object value = field.getValue();
        Object dValue = field.getDisplayValue();
        String[] labels = field.getPresentationLabels();
        String[] vals = field.getPresentationValues();

        // if no value is available, return
        if (value == null) {
            return;
        }

        // A display value that is already present is kept unchanged.
        if (dValue != null && !"".equals(dValue)) {
            return;
        }

        // if there is no dual display defined, display the value as display
        // value
        if (!dual) {
            // Without dual display the raw value is shown as is.
            field.setDisplayValue(value);
            return;
        }

        // dual display doesn't exist, return
        if (vals == null) {
            return;
        }

        // With delimiter ";", vals [A,B,C] and labels [Alpha,Beta,Gamma], the value "C;A" gives
        // "Alpha;Gamma": output follows the order of vals, and a code repeated in the value yields
        // its label once.
        List aList = getList((String) value);
        String multiVal = new String("");
        if (aList != null && aList.size() > 0) {
            for (int i = 0; i < vals.length; i++) {
                for (int j = 0; j < aList.size(); j++) {
                    if (((String) aList.get(j)).equals(vals[i])) {
                        multiVal = new StringBuffer().append(multiVal).append(labels[i]).append(
                                mlovDelimiter).toString();
                        break;
                    }
                }
            }
        }
        // Removes the trailing delimiter left by the loop; with no matches the display value
        // becomes "".
        if (multiVal.endsWith(mlovDelimiter)) {
            multiVal = multiVal.substring(0, multiVal.length() - mlovDelimiter.length());
        }
        field.setDisplayValue(multiVal);
    }

    /**
     * gets the MLOV values list
     */
    public List getList(String valueStr) {
        Logger.debug(CLASS_ID, new StringBuffer().append("getList() - value:").append(valueStr)
                .toString(), null);
        if (valueStr == null || valueStr.equals(""))
            return null;

        List aList = new ArrayList();
        // StringTokenizer treats each character of mlovDelimiter as a separator and skips empty
        // tokens, e.g. "A;;B" gives [A, B].
        StringTokenizer st = new StringTokenizer(valueStr, mlovDelimiter);

        while (st.hasMoreTokens()) {
            aList.add(st.nextToken());
        }

        return aList;
    }
}

/*
 * Builds the popup for choosing date and time display formats for a report column. GPFormatter
 * supplies parallel arrays of patterns and examples, one pair for dates and one for times. Each
 * pattern becomes a visible choice with its example in parentheses, plus a hidden pattern/example
 * entry. Validation hands back the session data, and the submit and cancel pages are empty
 * strings.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.util.GPFormatter;

import java.util.HashMap;
import java.util.Vector;

public class Repformatdatepopup extends BaseFormProcessor
{

    public Repformatdatepopup()
    {
        setPopup(true);
    }

    HashMap producePageData() {
        HashMap pageData = null;
        pageData = new HashMap();
        pageData.put("err_alert", "");
        pageData.put("column_name", this.getStringParameterValue("column_name"));
        // Each examples array is read at the index of its patterns array, so it must be at least
        // as long.
        String[] formatSymbols = GPFormatter.getDisplayPatternsAllDate(this);
        String[] formatExamples = GPFormatter.getDisplayExamplesAllDate(this);
        String[] formatSymbolsTime = GPFormatter.getDisplayPatternsAllTime(this);
        String[] formatExamplesTime = GPFormatter.getDisplayExamplesAllTime(this);
        Vector dateLoop = new Vector();
        for (int i = 0; i < formatSymbols.length; ++i) {
            HashMap loopData = new HashMap();
            loopData.put("date_choice", formatSymbols[i]);
            // An empty example leaves just the pattern; otherwise pattern P with example E reads
            // "P      (E)".
            if (formatExamples[i].length() > 0) {
                loopData.put("date_choice", String.valueOf(String.valueOf(formatSymbols[i])) + "      (" + formatExamples[i] + ")");
            }
            dateLoop.add(loopData);
        }
        // The template receives arrays of HashMap, not the Vector.
        HashMap[] dateLoopArray = new HashMap[dateLoop.size()];
        dateLoop.copyInto(dateLoopArray);
        pageData.put("date_loop", dateLoopArray);
        // The hidden loop keeps the pattern and example apart, one entry per pattern, unlike the
        // combined label above.
        Vector dateLoopHidden = new Vector();
        int i = 0;
        while (i < formatSymbols.length) {
            HashMap loopDataHidden = new HashMap();
            loopDataHidden.put("date_pattern", formatSymbols[i]);
            loopDataHidden.put("date_example", formatExamples[i]);
            dateLoopHidden.add(loopDataHidden);
            ++i;
        }
        HashMap[] dateLoopHiddenArray = new HashMap[dateLoopHidden.size()];
        dateLoopHidden.copyInto(dateLoopHiddenArray);
        pageData.put("date_loop_hidden", dateLoopHiddenArray);
        Vector timeLoop = new Vector();
        // Time choices follow the same rules as the date choices, using their own pair of arrays.
        for (int i2 = 0; i2 < formatSymbolsTime.length; ++i2) {
            HashMap loopData = new HashMap();
            loopData.put("time_choice", formatSymbolsTime[i2]);
            if (formatExamplesTime[i2].length() > 0) {
                loopData.put("time_choice", String.valueOf(String.valueOf(formatSymbolsTime[i2])) + "      (" + formatExamplesTime[i2] + ")");
            }
            timeLoop.add(loopData);
        }
        HashMap[] timeLoopArray = new HashMap[timeLoop.size()];
        timeLoop.copyInto(timeLoopArray);
        pageData.put("time_loop", timeLoopArray);
        Vector timeLoopHidden = new Vector();
        int i2 = 0;
        while (i2 < formatSymbolsTime.length) {
            HashMap loopDataHidden = new HashMap();
            loopDataHidden.put("time_pattern", formatSymbolsTime[i2]);
            loopDataHidden.put("time_example", formatExamplesTime[i2]);
            timeLoopHidden.add(loopDataHidden);
            ++i2;
        }
        HashMap[] timeLoopHiddenArray = new HashMap[timeLoopHidden.size()];
        timeLoopHidden.copyInto(timeLoopHiddenArray);
        pageData.put("time_loop_hidden", timeLoopHiddenArray);
        return pageData;
    }

    HashMap validateFormData()
    {
        // Returns the session data unchanged; nothing in the form is checked.
        return getSessionData();
    }


    private static final String CLASS_ID = "Repformatdatepopup";



    String getTemplateName()
    {
        return "myreports_format_date_popup.htmp";
    }

    String getSubmitPage()
    {
        // Submit and cancel both name an empty page.
        return "";
    }





    String getCancelPage()
    {
        return "";
    }


    String getExpiredPage()
    {
        return "Expiredpopup";
    }
    protected boolean needUniqueId() {
        return true;
    }
}

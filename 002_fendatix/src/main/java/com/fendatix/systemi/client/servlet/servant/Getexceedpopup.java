package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * This class displays a popup page showing by how much a field's length exceeds its maximum value.
 */

public class Getexceedpopup extends BaseFormProcessor {

    private ScrollHelper scroller;

    /**
     * construct the Getexceedpopup object.
     */

    public Getexceedpopup() {
        setPopup( true );
        // The popup only reads request values and shows a number, so there is no submit or cancel
        // target.
        scroller = new ScrollHelper(5, 5);
    }

    /**
     * This is the producePageData() method, responsible for setting up
     * the page.
     */

    HashMap producePageData() {

        HashMap data = getSessionData();
        //Formatting buttons on the page
        data.put(".buttons",
                "<td colspan=\"8\">" +
                "  <div align=\"right\">" +
                "&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\""+ imgRoot + "/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a>"+
                "</div> </td>"
        );

        int  maxlen = toInt(getStringParameterValue("x_max"));
        int imp = toInt(getStringParameterValue("x_imp"));
        int click = toInt(getStringParameterValue("x_clk"));

        // For example x_max 100, x_imp 120 and x_clk 1 give 100 - 120 + 1 = -19. A missing value
        // counts as -1.
        int df = maxlen-imp + click;

        data.put( "diff", ""+df );

        return( data );
    }
    //end of producePageData()

    int toInt(String num){
        // -1 is returned for null or non-numeric input, since parseInt throws
        // NumberFormatException for both.
        int n = -1;
        try{
            n = Integer.parseInt(num);
        }catch(NumberFormatException nfe){
        }
        return n;
    }

    //Method not implemented to validate form data
    HashMap validateFormData() {

        return null;
    }

    //Method to getTemplateName
    String getTemplateName() {

        return "Exceed_popup_template.htm";
    }

    //Method to invoke submit page
    String getSubmitPage() {

        return "";
    }

    //Method to invoke cancel page
    String getCancelPage() {

        return "";
    }

    private String[] columns = { "dependency_object", "dependency_user", "dependency_type" };
    private String[] columnnames = { "metric_name"};



}

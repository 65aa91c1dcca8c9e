/*
 * Builds the data for a popup page where a text entry's type and value are edited. producePageData
 * reads pos, texttype and textvalue from the request and echoes the value and pos back. It builds
 * a lookup list of type options with the current one marked selected, and for a non-zero type adds
 * a section keyed by that type's name so the template can show it. validateFormData just returns
 * the session data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles Text info port
 */

public class Textinfoportpopup extends BaseFormProcessor {

	final static String CLASS_ID = "Textinfoportpopup";

    /**
     * Label keys for the type options; the index is the texttype code, and N_TEXT_TYPES holds the
     * page section name at the same index.
     */
    final static String TEXT_TYPES[] = {
        "label.selectone",
        "label.url",
        "label.unformattedtext"
    };
    
    final static String N_TEXT_TYPES[] = {
    	"",
    	"texturl",
        "unformattedtext"
    };
    
    final static String LU_CODE = "lucode";
    final static String LU_MEANING = "lumeaning";
	
    public Textinfoportpopup() {
        setPopup(true);
    }
    
    HashMap producePageData() {
    	
        HashMap html_data = new HashMap();
        String text = "";
        HashMap n_text_types = new HashMap();
        
		n_text_types.put(N_TEXT_TYPES[1], new HashMap());
		n_text_types.put(N_TEXT_TYPES[2], new HashMap());
        
        //get username
       getStringParameterValue("Userid");
       
       String pos = getStringParameterValue("pos");
       int type = getIntParameterValue("texttype", 0, 0);
       String value = getStringParameterValue("textvalue");
       
       Logger.debug(CLASS_ID, "textvalue:"+value, null);
       
       html_data.put(".textvalue",value);
       html_data.put("pos", pos);
       
       HashMap value_data = new HashMap();
       
       value_data.put(".textvalue",value);
       
       List type_data = new ArrayList();
       
       for (int i=0; i<TEXT_TYPES.length; i++){
       		HashMap acodes = new HashMap();
       		if (i==type)
       			acodes.put("selected","selected");
       		acodes.put(LU_CODE, i+"");
       		// addLabelNames fills acodes with label texts, and the option's meaning is the text
       		// stored under TEXT_TYPES[i], or empty if there is none.
       		addLabelNames(acodes);
       		if (acodes.get(TEXT_TYPES[i])!=null)
       			text = (String)acodes.get(TEXT_TYPES[i]);
       		else
       			text = "";
       		acodes.put(LU_MEANING, text);
       		type_data.add(acodes);
       }
       
       html_data.put("lookup", type_data);
       // Type 0 adds no section; type 2, for example, puts value_data under unformattedtext.
       if (type!=0)
       		html_data.put(N_TEXT_TYPES[type], value_data);
       
       return html_data;
    }

    HashMap validateFormData() {
    	return getSessionData();
    }

    String getTemplateName() {
        return "text_infoport_popup.html";
    }

    String getSubmitPage() {
        return "";
    }
    
    String getCancelPage() {
        return "";
    }
    
    String getExpiredPage() {
        return "Expiredpopup";
    }


}

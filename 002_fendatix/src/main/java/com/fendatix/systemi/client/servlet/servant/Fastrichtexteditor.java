/*
 * Builds the page data for a rich-text editor popup. It starts from the map getSessionData
 * returns, passes it through applyTitle, copies the field's name, seq and label from the request,
 * and adds spell-check settings.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.util.HashMap;

public final class Fastrichtexteditor extends BaseFormProcessor {	
	private static final String CLASS_ID = "Fastrichtexteditor";
	public Fastrichtexteditor(){
		setPopup(true);
	}
	
	HashMap producePageData() {
		HashMap pageData = getSessionData();
		applyTitle(pageData);	
		pageData.put("name",getStringParameterValue("name", "", 0) );
		pageData.put("seq",getStringParameterValue("seq", "", 0) );
		pageData.put("columnLabel",getStringParameterValue("label", "", 0) );
		
		// Only an isspell value of exactly Y turns spell checking on. The template gets 1 or 0,
		// plus a spell_include section carrying JSPELL_IFRAME_PATH, which is empty when that
		// property is unset.
		boolean isSpell = "Y".equals(getStringParameterValue("isspell", "N", 0));
		pageData.put("isspell", isSpell?"1":"0");
		// A failure while adding the spell section or the labels is only logged, and the page data
		// is still returned.
		try{
			if(isSpell){
				String spellCheckPath = Controller.getProperties().getProperty("JSPELL_IFRAME_PATH", "");
				Logger.debug(CLASS_ID, "spellCheckPath: "+spellCheckPath, null);
				HashMap spellCheckPathMap = new HashMap();
				spellCheckPathMap.put("JSPELL_IFRAME_PATH", spellCheckPath);
				pageData.put("spell_include", spellCheckPathMap);
			}
			addLabelNames(pageData);
		}catch(Exception e){
			Logger.error(CLASS_ID, "exception",e);
		}
		return pageData;
	}
	
	HashMap validateFormData() {
	    return null;
	}

	String getTemplateName() {
	    return "fast_rich_text_editor.htmp";
	}

	String getSubmitPage() {
	    return null;
	}

	String getCancelPage() {
	    return null;
	}
}

/*
 * Builds the data for a popup rich text editor page from the request and the session map. It adds
 * the target key and label, an optional spell check include, and a row map whose number comes from
 * the key or defaults to 1.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.util.HashMap;

public final class Richtexteditor extends BaseFormProcessor{
	
	private static final String CLASS_ID = "Richtexteditor";

	public Richtexteditor()
	{
		setPopup(true);
	}

	String getTemplateName() { return "rich_text_editor.htmp"; }
	String getSubmitPage() { return "/"; }
	String getCancelPage() { return getSubmitPage(); }
	
	HashMap producePageData()
	{
		HashMap pageData = getSessionData();
		applyTitle(pageData);
		
		String targetKey = getStringParameterValue("target_key","",0);
		
		pageData.put("target_key", targetKey);
		
		// Any value above zero turns spell check on; the number itself goes to the page as a
		// string.
		int isSpellCheck = getIntParameterValue("isspellcheck",0,0);
		pageData.put("isspellcheck", "" +isSpellCheck);
	
		int isMultiRow = getIntParameterValue("ismultirow",0,0);
		
		Logger.debug(CLASS_ID, "isMultiRow: "+isMultiRow, null);
		
		boolean multiRow = isMultiRow > 0;
		// column label shown in the spell checker popup window
		String nColumn = getStringParameterValue("target_label","",0);
		
		try {
			
			if( isSpellCheck > 0 ){				
				// An unset property gives an empty path.
				String spellCheckPath = Controller.getProperties().getProperty( "JSPELL_IFRAME_PATH", "" );
				Logger.debug(CLASS_ID, "spellCheckPath: "+spellCheckPath, null);
				
				HashMap spell_include = new HashMap();
				spell_include.put("JSPELL_IFRAME_PATH", spellCheckPath);
				
				pageData.put("spell_include", spell_include);
			}
			// Without "__" in the key, the row map exists only for multi row editors and always
			// holds row 1; otherwise isrow is set to null.
			if(targetKey.indexOf("__")<0){
				if(multiRow){
					HashMap isrow = new HashMap();
					addLabelNames(isrow);
					isrow.put("row", "1");
					pageData.put("isrow", isrow);
			
				}
				else{
					pageData.put("isrow", null);
				}
				
				
			}
			// target key carries the row number before "__"
			else{
				HashMap isrow = new HashMap();
				addLabelNames(isrow);
				// The digits sit between the first character and "__", so for the key "a4__note"
				// the substring is "4" and the page gets row 5.
				int row = Dashboardutil.getIntFromString(targetKey.substring(1, targetKey.indexOf("__")));
				isrow.put("row", "" +(row+1));
				pageData.put("isrow", isrow);
			}
			addLabelNames(pageData);
			pageData.put("column", "" +nColumn);
			} catch (Exception ex) {
			
			// A failure is only logged, so the page still gets whatever was put into the map
			// before it.
			Logger.error(CLASS_ID, "exception: " + ex, ex);
			
		}
		
		return pageData;
	}

	HashMap validateFormData()
	{
		return null;
	}
}

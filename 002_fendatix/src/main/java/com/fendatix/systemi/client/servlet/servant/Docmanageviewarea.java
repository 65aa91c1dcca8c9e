/*
 * Renders document search results inside a popup. Request filters are collected into a map that is
 * passed to the /Docsearch handler, or to /Docsearchnr when Docsearch.usesDMSRefactoredCode() is
 * false. The handler's returned values are substituted into the matching results template,
 * HTML-decoded, and stored under ".content" in the cleared session map. The popup's own template
 * then shows that content.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.util.HttpUtils;

import java.util.HashMap;

public class Docmanageviewarea extends BaseFormProcessor
{
  static final String CLASS_ID = "Docmanageviewarea";
  static final String N_CONTENT = ".content";
  static final String EDMS = "edms";

  public Docmanageviewarea()
  {
      setPopup(true);
  }

 public HashMap producePageData()
  {
	// get the scratch session data
    HashMap oSessionData = getSessionData();
    // clear session data
    oSessionData.clear();
    String target = "";
    String strNodeId="";
    String templateName = "doc_report_details.htmp";
    // A missing node_type is -1 and is passed on as the string "-1".
    int intNodeType=-1;
    intNodeType=getIntParameterValue("node_type",-1, 0);
    strNodeId=getStringParameterValue("nodeid","", 0);
    // Get the target
    target = getStringParameterValue("target","", 0);
    Logger.debug(CLASS_ID,"target->"+target, null);
		// Any criterion switches the target to search_docs. Each date bound counts only when day,
		// month and year are all given; day_f=1 and month_f=3 with an empty year_f do not trigger
		// it.
		if (!getStringParameterValue("searchword","", 0).equals("")||
                (!getStringParameterValue("day_f","", 0).equals("")&&
                 !getStringParameterValue("month_f","", 0).equals("")&&
                 !getStringParameterValue("year_f","", 0).equals(""))||
                (!getStringParameterValue("day_t","", 0).equals("")&&
                !getStringParameterValue("month_t","", 0).equals("")&&
                !getStringParameterValue("year_t","", 0).equals(""))||
                !getStringParameterValue("document_type","", 0).equals("")||
                !getStringParameterValue("document_state","", 0).equals("")||
                !getStringParameterValue("version_number","", 0).equals("")||
                !getStringParameterValue("author","", 0).equals("")||
                !getStringParameterValue("last_updated_by","", 0).equals("")||
                !getStringParameterValue("user_assigned_to","", 0).equals("")
		) {
			Logger.debug(CLASS_ID, "target is search docs", null);
			target = "search_docs";
		 }
    String templateFile = "";
    String sHandlerClass = "";
    HashMap hashTemplate;
    HashMap oProcData = new HashMap();
    // This branch runs only when target is search_docs, so it fills the same keys with the same
    // values as the else branch.
    if (target.equals("search_docs")) {
        templateFile = "document_search_results_template.htm";
        
        sHandlerClass = "/Docsearch";

        // Template and handler are chosen together and must stay paired, because the template
        // renders the handler's values.
        if(!Docsearch.usesDMSRefactoredCode())
        {
           
            templateFile = "document_search_results_template_nr.htm";
            sHandlerClass = "/Docsearchnr";
         
        }
        oProcData.put("nodeid", strNodeId);
        oProcData.put("node_type",intNodeType+"");
        oProcData.put("target", target);
        
        Logger.debug(CLASS_ID, "trg search docs...", null);
        
        Logger.debug(CLASS_ID, "pgg:"+getStringParameterValue("page", "1", 0), null);
        Logger.debug(CLASS_ID, "sq:"+getStringParameterValue("searchword", "", 0), null);
        Logger.debug(CLASS_ID, "sqc:"+getStringParameterValue("searchword", "", 0), null);
        
        oProcData.put("searchword", getStringParameterValue("searchword", "", 0));
        oProcData.put("search_wordinannot", getStringParameterValue("search_wordinannot", "", 0));
        oProcData.put("mode","search");
        oProcData.put("month_f", getStringParameterValue("month_f", "", 0));
        oProcData.put("day_f", getStringParameterValue("day_f", "", 0));
        oProcData.put("year_f", getStringParameterValue("year_f", "", 0));
        oProcData.put("month_t", getStringParameterValue("month_t", "", 0));
        oProcData.put("day_t", getStringParameterValue("day_t", "", 0));
        oProcData.put("year_t", getStringParameterValue("year_t", "", 0));
        oProcData.put("document_type", getStringParameterValue("document_type", "", 0));
        oProcData.put("document_state", getStringParameterValue("document_state", "", 0));
        oProcData.put("version_number", getStringParameterValue("version_number", "", 0));
        oProcData.put("author", getStringParameterValue("author", "", 0));
        oProcData.put("last_updated_by", getStringParameterValue("last_updated_by", "", 0));
        oProcData.put("user_assigned_to", getStringParameterValue("user_assigned_to", "", 0));
        oProcData.put("page", getStringParameterValue("page", "1", 0));
    }
		else {
   Logger.debug(CLASS_ID, "default page...", null);
   
   Logger.debug(CLASS_ID, "pgg:"+getStringParameterValue("page", "1", 0), null);
   Logger.debug(CLASS_ID, "sq:"+getStringParameterValue("searchword", "", 0), null);
   Logger.debug(CLASS_ID, "sqc:"+getStringParameterValue("searchword", "", 0), null);
              templateFile = "document_search_results_template.htm";

						sHandlerClass = "/Docsearch";
              if(!Docsearch.usesDMSRefactoredCode())
              {
                 templateFile = "document_search_results_template_nr.htm";
                sHandlerClass = "/Docsearchnr";
 
              }

              oProcData.put("nodeid", strNodeId);
             oProcData.put("node_type",intNodeType+"");
             // The handler always receives search_docs as its target, even when the request had
             // none.
             oProcData.put("target", "search_docs");
             oProcData.put("mode","search");
              oProcData.put("searchword", getStringParameterValue("searchword", "", 0));
              oProcData.put("search_wordinannot", getStringParameterValue("search_wordinannot", "", 0));
              oProcData.put("mode","search");
              oProcData.put("month_f", getStringParameterValue("month_f", "", 0));
              oProcData.put("day_f", getStringParameterValue("day_f", "", 0));
              oProcData.put("year_f", getStringParameterValue("year_f", "", 0));
              oProcData.put("month_t", getStringParameterValue("month_t", "", 0));
              oProcData.put("day_t", getStringParameterValue("day_t", "", 0));
              oProcData.put("year_t", getStringParameterValue("year_t", "", 0));
              oProcData.put("document_type", getStringParameterValue("document_type", "", 0));
              oProcData.put("document_state", getStringParameterValue("document_state", "", 0));
              oProcData.put("version_number", getStringParameterValue("version_number", "", 0));
              oProcData.put("author", getStringParameterValue("author", "", 0));
              oProcData.put("last_updated_by", getStringParameterValue("last_updated_by", "", 0));
              oProcData.put("user_assigned_to", getStringParameterValue("user_assigned_to", "", 0));
              oProcData.put("page", getStringParameterValue("page", "1", 0));
	}

  // Both branches set a handler, so this block runs on every call.
  if (sHandlerClass.length() > 0) {
     oProcData.put("extra_params", null);
     // The handler's result map supplies the values for the results template.
     hashTemplate = (HashMap)include(sHandlerClass, oProcData);
     // Substitution uses the controller's private properties, the template root and the user's
     // locale and time zone; the output is HTML-decoded before it is stored.
     oSessionData.put(N_CONTENT,HttpUtils.htmlDecode(Substitutor.substitute(templateFile, hashTemplate, false, ((Dispatcher)servlet).getController().getPrivateProperties(),  getTemplateRootProperty(), userLocale, userTimeZone)));
  }

  return oSessionData;

  }

  /**
   * The popup has no form to validate, so it returns null, and the submit and cancel pages below
   * are null too.
   */
  public HashMap validateFormData()
  {
    return null;
  }

  String getTemplateName()
  {
    return "doc_manage_view_area.htm";
  }

  String getSubmitPage()
  {
    return null;
  }

  String getCancelPage()
  {
    return null;
  }
}

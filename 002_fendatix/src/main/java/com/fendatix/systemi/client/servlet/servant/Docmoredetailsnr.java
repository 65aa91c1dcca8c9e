/*
 * Copies request parameters named "1" through total+1 into the cleared session map, writing "-"
 * for any that are empty, and picks the details template by the same Docsearch flag.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.util.HashMap;

public class Docmoredetailsnr extends BaseFormProcessor
{
  static final String CLASS_ID = "Docmoredetailsnr";
  static final String N_CONTENT = ".content";
  static final String EDMS = "edms";

  public Docmoredetailsnr()
  {
      setPopup(true);
  }
/*---------------------------------------------------------------------------
        *
        *  method producePageData
        *
        */
 public HashMap producePageData()
  {
	HashMap oSessionData;

  // get the scratch session data
  oSessionData = getSessionData();

  // clear session data
  oSessionData.clear();


  int total = getIntParameterValue("total",0, 0);

  Logger.debug(CLASS_ID, "total:"+total, null);

  // The loop runs to total inclusive, so total=3 fills keys 1 to 4, and a missing total still
  // fills key "1".
  for ( int i=0; i <= total ; i++){
    
    if(getStringParameterValue((i+1)+"","", 0).equals(""))
      oSessionData.put((i+1)+"", "-");
    else
    oSessionData.put((i+1)+"",getStringParameterValue((i+1)+"","", 0));
  }


  return oSessionData;
  }

  public HashMap validateFormData()
  {
    return null;
  }

  String getTemplateName()
  {
      if(!Docsearch.usesDMSRefactoredCode())
      {
        return "doc_more_details_nr.htm";
      }
    return "doc_more_details.htm";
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

/*
 * Drives a popup for adding or editing one color condition of a report, with the conditions kept
 * in a wizard bean stored in the HTTP session under "WIZARD_BEAN" followed by the report id.
 * producePageData fills the form: in edit mode it copies the chosen condition's name, expression
 * and id, and it always lists the columns of the metric given by x_metric_id. validateFormData
 * applies the submitted form to the bean's list, either updating the entry at the posted index
 * (carrying a rename over to the column conditions) or appending a new one, and rejects names
 * already in use. Submit and cancel both return to the manage page for the same report.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ColorCondition;
import com.fendatix.systemi.client.servlet.helper.ColumnColorCondition;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpSession;

/**
 * ReportscolorcondWizard Servant,
 * renders the popup to add a color condition
 * @see BaseFormProcessor
 */
public class Reportscolorcondwizard extends  BaseFormProcessor{

private static final String CLASS_ID = "Reportscolorcondwizard";

/**
 * Resource key resolved through getResourceMsg when a condition name is already taken.
 */
private static final String DUP_COND_NAME_ERR = ("DUP_COND_NAME_ERR");

/* Overload Default Constructor of base class */
public Reportscolorcondwizard(){
  /* this is a popup window */
  setPopup(true);
}

/* produce data method, which puts the parameters from the servlet into
the template for merging into the final HTML page. */
HashMap producePageData(){

  Connection oc=null;
  PreparedStatement stmt=null;
  ResultSet rsinfo = null;
  HttpSession oSession = this.getSession();

  int reportId = this.getIntParameterValue("REPORT_ID", -1, 0) ;

  // The bean must already be in the session for this report id; its list is indexed by
  // x_filter_index.
  ReportswizardBean wizardBean = (ReportswizardBean)oSession.getValue(new StringBuffer().append("WIZARD_BEAN").append(reportId).toString());

  List colorConditions = wizardBean.getColorCondsList();
  HashMap hashMap=getSessionData();
  hashMap.put("REPORT_ID", getStringParameterValue("REPORT_ID", "-1", 0));
  hashMap.put("x_metric_id",getStringParameterValue("x_metric_id"));
  // Any index of 0 or more means edit mode and must be a valid position in the list; -1 (also the
  // default) means a new condition.
  int index = this.getIntParameterValue("x_filter_index", -1, 0);
  if (index > -1){
      ColorCondition colorCond = (ColorCondition)colorConditions.get(index);
      hashMap.put("x_edit","Y");
      hashMap.put("x_filter_name",colorCond.getConditionName());
      hashMap.put("x_expression",colorCond.getCondition());
      hashMap.put("x_filter_id",String.valueOf(colorCond.getConditionId()));
      hashMap.put("x_filter_index",this.getStringParameterValue("x_filter_index"));
  } else {
      hashMap.put("x_edit","N");
      hashMap.put("x_filter_index","-1");
    }

  try{
    oc = getDefaultConnection("Reportscolorcondwizard", false);

    stmt=(oc.prepareStatement("select ltrim(rtrim(user_column_name)) user_column_name, column_name, COLUMN_TYPE from si_metric_columns mc "
           + " where metric_id=?"));

	  stmt.setString(1,getStringParameterValue("x_metric_id"));
    rsinfo=stmt.executeQuery();

    List loopList = new ArrayList();
    while(rsinfo.next()){

      HashMap tempMap = new HashMap();
      // Spaces in the user column name become underscores, so "Unit Price" is offered as
      // "Unit_Price".
      tempMap.put("value",rsinfo.getString("user_column_name").replace(' ','_'));
      tempMap.put("name",rsinfo.getString("COLUMN_TYPE"));
      loopList.add(tempMap);
    }
    hashMap.put("loop",loopList);
  }

  catch(SQLException sqlexception){
    // Errors are put on the page map rather than thrown, so the form still renders, just without
    // the column list.
    hashMap.put("err_alert",sqlexception);
      Logger.error(CLASS_ID, "SQL Exception in the serve method"
        +sqlexception, null);
  }

  catch(Exception e){
      hashMap.put("err_alert",e);
      Logger.error(CLASS_ID, "Exception : " + e, null);
  }
  finally{

     SQLHelper.closeResultSet(rsinfo);
     SQLHelper.closeStatement(stmt);
     returnConnection(oc);
  }

  return(hashMap);

}

/* validate form data method, to render the appropriate pages, depending upon success or
failure of just server-side form validation, merged into here just for convenience */
HashMap validateFormData(){

  HttpSession oSession = this.getSession();

  int reportId = this.getIntParameterValue("REPORT_ID", -1, 0) ;

  ReportswizardBean wizardBean = (ReportswizardBean)oSession.getValue(new StringBuffer().append("WIZARD_BEAN").append(reportId).toString());

  HashMap hashMap=getSessionData();

  List condColor=wizardBean.getColorCondsList();
  List columnsCond=wizardBean.getColumnCondsList();

  if (getStringParameterValue("x_filter_index") != null){
     // Defaulting to -2 lets -1, the "new condition" index, pass the next check.
     int index = this.getIntParameterValue("x_filter_index", -2, 0);
     Logger.debug(CLASS_ID, new StringBuffer().append("COND INDEX :").append(index).toString(), null);
     if(index > -2){
        int filterId = this.getIntParameterValue("x_filter_id", -1, 0);
        String filterName = getStringParameterValue("filter_name");
        String expression=getStringParameterValue("expression");

    if(condColor==null)
       condColor = new ArrayList();

        // A new condition gets an id below both -1 and every id in the list. With ids 5, -2 and -3
        // the minimum is -3, so the new id is -4; with an empty list it is -2.
        if(filterId == -1){
          // decrement the filter id, this is to deal with addition of conditions
          for (int i = 0; i < condColor.size(); i++)
            filterId = Math.min(filterId, ((ColorCondition) condColor.get(i)).getConditionId());
          filterId--;
        }
        // Stored before validation so the typed values are available when the page is shown again
        // with an error.
        hashMap.put("x_filter_name",filterName);
        hashMap.put("x_expression",expression);
    ColorCondition cc;
    // Only a valid position edits an entry; -1 or any index past the end adds a new condition
    // instead.
    if (index >= 0 && index < condColor.size())
    {
      cc = (ColorCondition) condColor.get(index);
      String name = cc.getConditionName();
      // create a boolean indicating the name change
      boolean nameChanged = !(name.equals(filterName));
      // The duplicate check runs only on a rename, and it is given cc, the entry being edited.
      if (nameChanged)
      {
        // make check whether the filter name is in use
        if (ColorCondition.isExists(filterName, condColor, cc))
        {
          hashMap.put("ERROR_MSG", getResourceMsg(DUP_COND_NAME_ERR));
          return hashMap;
        }
          // update the name at all places
          ColumnColorCondition.updateAllConditionNames(name
                                                       , filterName
                                                       , columnsCond);
      }
      // update id, name & condition of the existing entry
      cc.setConditionId(filterId);
      cc.setConditionName(filterName);
      cc.setCondition(expression);
      // update the color cond
      ColumnColorCondition.updateAllConditions(filterName, expression, columnsCond );
      Logger.debug(CLASS_ID, "Updating the condition.", null);
    }
    else
    {
      // No entry is being edited here, so any existing condition with this name counts as a
      // duplicate.
      if (ColorCondition.isExists(filterName, condColor))
      {
          hashMap.put("ERROR_MSG", getResourceMsg(DUP_COND_NAME_ERR));
          return hashMap;
      }

      condColor.add (new ColorCondition(filterId, filterName, expression));
      Logger.debug(CLASS_ID, "Adding a new condition.", null);
    }

      }else {
        // not found , just by pass
       Logger.error(CLASS_ID, new StringBuffer().append("Invalid index for condition ").append(index).toString(), null);
    }

    // This also stores a list created above when the bean had none.
    wizardBean.setColorCondsList(condColor);

  }

 // On success the result is null; a map is returned only for a duplicate-name error, carrying
 // ERROR_MSG.
 return(null);
}

/* get template name method */
String getTemplateName(){
    return( "myreports_colorcond_wizard_popup.htmp");
} // getTemplateName()

protected String getSubmitPage() {
  // A missing REPORT_ID gives -1 in the link; the cancel page builds the same link.
  int reportId = this.getIntParameterValue("REPORT_ID", -1, 0) ;
  StringBuffer str = new StringBuffer("Reportsmanagecolorconds");
  str.append("?");
  str.append("REPORT_ID");
  str.append("=");
  str.append(reportId);
  return( str.toString());
} // getSubmitPage()

protected String getCancelPage() {
  int reportId = this.getIntParameterValue("REPORT_ID", -1, 0) ;
  StringBuffer str = new StringBuffer("Reportsmanagecolorconds");
  str.append("?");
  str.append("REPORT_ID");
  str.append("=");
  str.append(reportId);
  return( str.toString());
} // getCancelPage()

// return Expiredpopup page
String getExpiredPage(){
    return("Expiredpopup");
} // getExpiredPage()
}

/*
 * Runs the popup form that adds or edits one filter of a report under construction in the wizard.
 * producePageData finds the wizard bean in the session under "WIZARD_BEAN" plus REPORT_ID. It
 * fills the page with the current filter count, the fields of the filter being edited and its
 * parameters packed into one string, plus the metric's columns. validateFormData reads the posted
 * fields back, unpacks the parameter string with parseParams, and either updates the filter at the
 * posted index or appends a new one to the bean's list. constructParams and parseParams use the
 * same encoding: one separator character before each name/type pair and another between name and
 * type.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.helper.ReportFilter;
import com.fendatix.systemi.client.servlet.helper.ReportFilterParameter;
import com.fendatix.systemi.client.servlet.helper.ReportswizardBean;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpSession;

public class Reportsfilterwizard
    extends BaseFormProcessor {
  private final static String CLASS_ID = "Reportsfilterwizard";

  /**
   * Constructor
   */
  public Reportsfilterwizard() {
    super();
    this.setPopup(true);
  }

  /**
   * This method produces the HashMap for the page to display
   * @return HashMap
   */
  HashMap producePageData() {

    HttpSession session = getSession();
    int reportId = getIntParameterValue("REPORT_ID", -1, 0);
    // A bean must already be stored under this key, because its filter list is read on the next
    // line.
    ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN"
        + reportId);
    List filterList = wizardBean.getReportFiltersList();
    int filterListCount = 0;
    if(filterList != null) {
      filterListCount = filterList.size();
    }
    Connection connObj = null;
    PreparedStatement pstmt = null;
    ResultSet res = null;
    HashMap pageData = new HashMap();
    pageData.put("REPORT_ID", getStringParameterValue("REPORT_ID", "-1", 0));
    // The count is posted back as filter_count, and validateFormData compares it with the list
    // size to place a new filter.
    pageData.put("filter_count", String.valueOf(filterListCount));
    pageData.put("x_metric_id", getStringParameterValue("x_metric_id"));
    int editFilterIndex = getIntParameterValue("x_filter_index", -1, 0);
    // A non-negative index means edit mode and must point into the bean's filter list; a negative
    // one means a new filter.
    if(editFilterIndex > -1) {
      pageData.put("x_edit", "Y");
      pageData.put("x_filter_name",getStringParameterValue("x_filter_name"));
      pageData.put("x_expression",getStringParameterValue("x_expression"));
      pageData.put("x_filter_id",getStringParameterValue("x_filter_id"));
      pageData.put("x_filter_index",getStringParameterValue("x_filter_index"));
      List paramList = ((ReportFilter)
          filterList.get(editFilterIndex)).getParameters();
      String paramString = "";
      ArrayList paramNames = null;
      ArrayList paramTypes = null;
      if(paramList != null) {
        paramNames = new ArrayList(paramList.size());
        paramTypes = new ArrayList(paramList.size());
        for(int k = 0; k < paramList.size(); k++) {
          ReportFilterParameter rfp = (ReportFilterParameter)paramList.get(k);
          paramNames.add(rfp.getName());
          paramTypes.add(String.valueOf(rfp.getType()));
        }
        // For example, names [A, B] with types [1, 2] encode as separator, A, type separator, 1,
        // separator, B, type separator, 2, and a closing separator.
        paramString = constructParams(paramNames, paramTypes);
      }
      pageData.put("x_param_string", paramString);
    }
    else {
      pageData.put("x_edit", "N");
      pageData.put("x_filter_index", "-1");
    }
    String SQLString = null;
    try {
      connObj = getDefaultConnection("Reportsfilterwizard",false);
      // Column names are trimmed in SQL; on the next lines spaces become underscores, so "Sales
      // Region" is shown as "Sales_Region".
      SQLString = "select ltrim(rtrim(user_column_name)) user_column_name, COLUMN_TYPE from si_metric_columns mc  where metric_id=?";
      pstmt = connObj.prepareStatement(SQLString);
      pstmt.setString(1, getStringParameterValue("x_metric_id"));
      res = pstmt.executeQuery();
      List metricColumns = new ArrayList();
      while (res.next()) {
        HashMap rowMap = new HashMap();
        rowMap.put("value",res.getString("user_column_name").replace(' ','_'));
        // In each row the "value" entry holds the column name and the "name" entry holds its
        // COLUMN_TYPE.
        rowMap.put("name",res.getString("COLUMN_TYPE"));
        metricColumns.add(rowMap);
      }
      pageData.put("loop",metricColumns);
    }
    catch (SQLException sqle) {
      // Errors are placed in the page data as err_alert and the page is still returned, without
      // the column loop.
      pageData.put("err_alert", sqle);
      Logger.error(CLASS_ID,
                   "SQL Exception in the serve method"+sqle,null);
    }
    catch (Exception ex) {
      pageData.put("err_alert", ex);
      Logger.error(CLASS_ID,"Exception : "+ex,null);
    }
    finally {
        SQLHelper.closeResultSet(res);
        SQLHelper.closeStatement(pstmt);
        returnConnection(connObj);
    }
    return pageData;
  }

  /**
   * This method performs validation of the form data
   * @return HashMap
   */
  HashMap validateFormData() {
    HttpSession session = getSession();
    int reportId = getIntParameterValue("REPORT_ID", -1, 0);
    ReportswizardBean wizardBean = (ReportswizardBean)session.getValue("WIZARD_BEAN"
        + reportId);
    List filterVector = wizardBean.getReportFiltersList();
    // A missing list is created and stored in the bean first, so a filter appended below stays in
    // the session.
    if(filterVector == null) {
      filterVector = new ArrayList();
      wizardBean.setReportFiltersList(filterVector);
    }
    int filterCount = getIntParameterValue("filter_count", 0, 0);
    // Nothing changes unless FILTER_INDEX was posted.
    if( getStringParameterValue("FILTER_INDEX") != null) {
      int filterIndex = getIntParameterValue("FILTER_INDEX", -2, 0);
      // For example, if filter_count 2 was posted for a new filter (-1) but the list already holds
      // 3 filters, the index becomes 2 and the third filter is updated instead of a fourth being
      // added.
      if((filterCount < filterVector.size()) && (filterIndex == -1)) {
        filterIndex = filterCount;
      }
      Logger.debug(CLASS_ID,"FILTER INDEX :" + filterIndex,null);
      if(filterIndex > -2) {
        int filterId = getIntParameterValue("filter_id",-1,0);
        String filterName = getStringParameterValue("filter_name");
        String expr = getStringParameterValue("expression");
        String paramString = getStringParameterValue("x_param_string");
        Logger.debug(CLASS_ID,"paramString :" + paramString,null);
        ArrayList paramNames = new ArrayList();
        ArrayList paramTypes = new ArrayList();
        parseParams(paramString,paramNames,paramTypes);
        ReportFilter filter = null;
        // An index inside the list updates that filter in place; -1 or any index past the end
        // appends a new filter.
        if(filterIndex >= 0 && filterIndex < filterVector.size()) {
          filter = (ReportFilter)filterVector.get(filterIndex);
          Logger.debug(CLASS_ID,"Updating the filter.",null);
        }
        else {
          filter = new ReportFilter();
          filterVector.add(filter);
          Logger.debug(CLASS_ID,"Adding a new filter.",null);
        }
        filter.setId(filterId);
        filter.setName(filterName);
        filter.setExpression(expr);
        filter.addNewParams(paramNames,paramTypes);
      }
      else {
       Logger.error(CLASS_ID,
                    "Invalid index for filter " + filterIndex,null);
      }
    }
    return null;
  }

  /**
   * This method returns the name of the template to display
   * @return String
   */
  String getTemplateName() {
    return "myreports_filter_wizard_popup.htmp";
  }

  /**
   * This method returns the page to be displayed after successful execution
   * @return String
   */
  String getSubmitPage() {
    return "Submitnclose";
  }
  String getCancelPage() {
	return "";
  }
  /**
   * This method returns the page to be displayed when the session times  out
   * @return String
   */

  String getExpiredPage() {
    return "Expiredpopup";
  }

  // This function parses the various parameters from the expression.
  private static String[] parseParamsFromFilter(String expr) {
    // Null or empty input returns null rather than an empty array.
    if( (expr != null) && (expr.length() > 0)) {
      ArrayList paramNames = new ArrayList();
      int fromIndex = 0,colonIndex = 0,atIndex = 0,closeIndex=0,commaIndex=0;
      // Each name runs from just after a colon to the next comma, or to the next ')' when no comma
      // follows; for example "IN(:A,:B)" gives A (colon 3, comma 5) and then B (colon 6, ')' at
      // 8).
      while((fromIndex < expr.length()) &&
            ((colonIndex = (expr.indexOf(':',fromIndex)) )!= -1)) {
        commaIndex = expr.indexOf(',',colonIndex);
        closeIndex = expr.indexOf(')',colonIndex);

        if (commaIndex !=-1 ) {
          atIndex=commaIndex ;
        }

        else {
          atIndex=closeIndex;
        }
        if(atIndex == -1) {
          // no terminator after the last parameter
          break;
        }
        paramNames.add(expr.substring(colonIndex+1,atIndex));
        fromIndex = atIndex;
      }
      Logger.debug(CLASS_ID,"Parameter names parsed :" + paramNames,null);
      String[] namesArray = new String[paramNames.size()];
      paramNames.toArray(namesArray);
      return(namesArray);
    }
    else {
      return null;
    }
  }
  public static void parseParams(String params,ArrayList paramName,ArrayList paramTypes) {
    // An empty encoding, which constructParams produces as a single separator, adds nothing to
    // either list.
    if( (params == null) || params.equals("") ||
       params.equals(Bringparammetricpopup.replacewithencoded("\u00a2"))) {
      return;
    }
    Logger.debug(CLASS_ID,"param string :" + params,null);
    // StringTokenizer skips empty tokens, so the leading and closing separators written by
    // constructParams produce no pairs.
    StringTokenizer tokPar = new StringTokenizer(
        Bringparammetricpopup.replacewithdecoded(params),
        "\u00a2");
    StringTokenizer tokParVal;
    int tokCount = 0;
    String tokTmp;
    if (!Bringparammetricpopup.replacewithdecoded(params).equals("\u00a2")) {
      while (tokPar.countTokens() > 0) {
        tokCount++;
        tokTmp = tokPar.nextToken();

        tokParVal = new StringTokenizer(tokTmp,"\u00a3");

        // Each pair must contain a name and a type, or nextToken throws NoSuchElementException.
        paramName.add(tokParVal.nextToken());
        paramTypes.add(tokParVal.nextToken());
      }
    }
     Logger.debug(CLASS_ID,"paramNames :" + paramName,null);
    Logger.debug(CLASS_ID,"paramTypes :" + paramTypes,null);
  }
  public static String constructParams(ArrayList paramNames,ArrayList paramTypes){
    StringBuffer params = new StringBuffer();
    // paramTypes must be at least as long as paramNames, because types are read by the same index.
    if(paramNames != null && paramNames.size() > 0 ){
      for(int i=0;i<paramNames.size();i++) {
        params.append(Bringparammetricpopup.replacewithencoded("\u00a2"));
        params.append((String)paramNames.get(i));
        params.append(Bringparammetricpopup.replacewithencoded("\u00a3"));
        params.append((String)paramTypes.get(i));
      }
    }
    // The closing separator is always written, so empty or null lists encode as that separator
    // alone.
    params.append(Bringparammetricpopup.replacewithencoded("\u00a2"));
    return params.toString();
  }
}

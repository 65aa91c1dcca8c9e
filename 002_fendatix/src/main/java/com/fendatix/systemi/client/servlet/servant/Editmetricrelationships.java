package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.util.HttpUtils;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.ServletException;

public class Editmetricrelationships extends BaseFormProcessor 
{

  protected static String CLASS_ID = "Editmetricrelationships";
  
  protected  FormData formDataUpper = null;
  protected  FormData formDataLower = null;
  private    ScrollHelper scrolleru;
  private    ScrollHelper scrollerl;
  protected  String searchName = "";
  protected  String page = "1";
  
  public Editmetricrelationships()
  {
    setUseWrapper(true);
    // for UI scroller, construct ScrollHelper class object and initialize variables
    scrolleru = new ScrollHelper(4,5,"u");
    scrollerl = new ScrollHelper(4,5,"l");
  } // end constructor

  
  protected String getNoParametersPage() 
  {
    return "Connectionerror";
  }
  
  
  HashMap producePageData()
  {
    Connection connection = null;
    PreparedStatement ps = null;
    ResultSet rs = null;

    HashMap returnData = getSessionData(); //return data is data in session memory
  
    Logger.debug(CLASS_ID, "Entering producePageData... ",null);
    
    for (Enumeration e=req.getParameterNames() ; e.hasMoreElements() ;) 
    {
      String t = e.nextElement().toString() ;
      Logger.debug(CLASS_ID,"........Param names/value... " + t + "   "+getStringParameterValue(t),null);
    } // end for
    java.util.Date d = new Date();
    String s = (new StringBuffer()).append("").append(d.getHours()).append(":")
                                    .append(d.getMinutes()).append(":")
                                    .append(d.getSeconds()).toString();
    returnData.put(".REQ_PARAMS", "<br>In producePageData... "+s+"<br>");
    String errorMsg = "" ;
    
    // Set help page and select the metric management tab
    returnData.put("helppage", "Related_Metrics.htm");
    returnData.put("MTR_MNG", "_on");
    
    try
    {
      // Load data to FormData objects and to HashMap returnData
      if (getStringParameterValue("SUBMIT_SOURCE") == null)
      {
        // variables saved for Return Button
        String hist_search_name = "";
        String hist_srch1 = "";
        String hist_srch2 = "";
        if(getStringParameterValue("x_search_name1")!= null)
        {
          hist_srch1 = getStringParameterValue("x_search_name1").toString();
        } // end if
        if(getStringParameterValue("x_search_name2")!= null)
        {
          hist_srch2 = getStringParameterValue("x_search_name2").toString();
        } // end if
        if(getStringParameterValue("x_metric_list_page")!= null)
        {
          hist_search_name = getStringParameterValue("x_metric_list_page").toString();
        } // end if
       
        returnData.put("HIST_SEARCH1",hist_srch1);
        returnData.put("HIST_SEARCH12",hist_srch2);
        returnData.put("HIST_PAGE",hist_search_name);
        
        String enterpriseid = getSession().getValue("enterpriseid").toString() ;
        getSession().getValue("userid").toString() ;
        
        //  -----  Create database objects  -----
        connection = getDefaultConnection(CLASS_ID,false);
 
        //  -----  Retrieve input parameters from metric management screen  -----
        Object o = getStringParameterValue("x_metric_id");
        if (o != null)
        {
          String metric_id = (o.toString());
          returnData.put("PARENT_MET_ID",metric_id);
          
          //  This select statement retrieves the metric name for heading on Metric Relationship Management page
          String query_select = "select metric_name "
                              + "from si_metrics "
                              + "where metric_id=?"
                              + " and enterprise_id=" + enterpriseid;
                              
          String mettitle = "";           
          ps = connection.prepareStatement(query_select);
          ps.setString(1, metric_id);
          rs = ps.executeQuery();
          while (rs.next())
          {
            mettitle = rs.getString("metric_name");
          } // end while
          rs.close();
          String shortTitle = mettitle;
          if ((mettitle != null) && (mettitle.length() > 50))
          {
            shortTitle = mettitle.substring(0,49)+"...";
          } // end if
          returnData.put("PARENT_MET_NAME", shortTitle);          
          //  This select statement retrieves the descriptive tuple of currently related metrics for database table loading
          query_select =          "select METRIC_NAME, METRIC_ID, METRIC_DESCRIPTION "
                                + "from si_metric_rel_active_v "
                                + "where parent_metric_id=?";
                                
          //  -----  Close prepared statement  -----
          SQLHelper.closeStatement(ps);
          
          //  -----  Execute SQL Statement for Upper panel -----
          ps = connection.prepareStatement(query_select);
          ps.setString(1, metric_id);
          rs = ps.executeQuery();
          
          //  -----  Upper Panel  -----
          formDataUpper = new FormData();
          while (rs.next())
          {
            formDataUpper.metricNameVec.addElement(rs.getString("metric_name"));
            formDataUpper.metricIdVec.addElement(rs.getString("metric_id"));
            String description = "";
            String shortDesc = "";
            if(rs.getString("metric_description") != null)
            {
              description = rs.getString("metric_description").trim();
            } // end if
            if (description.length() > 36)
            {
              shortDesc = (new StringBuffer()).append(description.substring(0,36)).append("...").toString();
            }
            else
            {
              shortDesc = description;
            }  // end else
            String rolledDesc = EscapeHelper.rolloverString(description);
            formDataUpper.metricDescVec.addElement(rolledDesc);
            formDataUpper.metricDescShortVec.addElement(shortDesc);
            
            formDataUpper.checkedVec.addElement("N");
            formDataUpper.isInSortVec.addElement("Y");
            formDataUpper.isShowingVec.addElement("N");
          } // end while
          
          //  -----  Close result set  -----
          rs.close();

          //  This select statement retrieves the descriptive tuple of available metrics for database table loading
          query_select =         "select METRIC_NAME, METRIC_ID, DESCRIPTION "
                                + "from si_met_rel_avail_metrics_v "
                                + "where parent_metric_id=?";
                                
          //  -----  Close prepared statement  -----
          SQLHelper.closeStatement(ps);
          
          //  -----  Execute SQL Statement for Lower Panel -----
          ps = connection.prepareStatement(query_select);
          ps.setString(1, metric_id);
          rs = ps.executeQuery();
          
          //  -----  Lower Panel  -----
          formDataLower = new FormData();
          while (rs.next())
          {
            formDataLower.metricNameVec.addElement(rs.getString("metric_name"));
            formDataLower.metricIdVec.addElement(rs.getString("metric_id"));
            String description = "";
            String shortDesc = "";
            if(rs.getString("description") != null)
            {
              description = rs.getString("description").trim();
            } // end if
            if (description.length() > 36)
            {
              shortDesc = (new StringBuffer()).append(description.substring(0,36)).append("...").toString();
            }
            else
            {
              shortDesc = description;
            } // end else
            String rolledDesc = EscapeHelper.rolloverString(description);
            
            formDataLower.metricDescVec.addElement(rolledDesc);
            formDataLower.metricDescShortVec.addElement(shortDesc);
            
            formDataLower.checkedVec.addElement("N");
            formDataLower.isInSortVec.addElement("Y");
            formDataLower.isShowingVec.addElement("N");
          } // end while
          
          //  -----  Close result set  -----
          rs.close();          
        }
        else
        {
          Logger.error(CLASS_ID,"Input Metric Id invalid (null)", null);
        } // end else
        
        loadFormHashMap("1", "1", "", returnData);
      } // end if
      else // SUBMIT_SOURCE has a value
      {
        // Load most recent data received from previous Editmetricrelationships page... validate data before displaying page
        returnData = validateFormData();
      } // end else
    } // end try
    catch(SQLException sqlex)
    {
      errorMsg = getResourceMsg("ERROR") ;
      Logger.error(CLASS_ID,"producePageData", sqlex);
    } // end catch
    catch(Exception ex)
    {
      errorMsg = getResourceMsg("ERROR");
      Logger.error(CLASS_ID,"producePageData",  ex);
    } // end catch
    finally 
    { 
      // return the connection and close the database objects
      returnConnection(connection);
      SQLHelper.closeResultSet(rs);
      SQLHelper.closeStatement(ps);
        
      // a completed save leaves no page data
      if (returnData != null)
      {
        returnData.put("ERR_MSG",errorMsg);
      } // end if
    } // end finally  
    
    return returnData;
  } // end producePageData  
  
 
  public void debugLoadData(FormData formData, String metricName, String metricId, String metricDesc,  String checked, String inSort, String isShowing)
  {
    formData.metricNameVec.addElement(metricName);
    formData.metricIdVec.addElement(metricId);
    formData.metricDescVec.addElement(metricDesc);
    formData.checkedVec.addElement(checked);
    formData.isInSortVec.addElement(inSort);
    formData.isShowingVec.addElement(isShowing);

    formData.parentMetIdVec.addElement("22");
    formData.entIdVec.addElement("33");
  } // end debugLoadData
  
  
  public class FormData
  {
    public Vector parentMetIdVec = null;
    public Vector metricIdVec = null;
    public Vector metricNameVec = null;
    public Vector metricDescVec = null;
    public Vector metricDescShortVec = null;
    public Vector entIdVec = null;
    public Vector checkedVec = null;
    public Vector isInSortVec = null;
    public Vector isShowingVec = null;
        
    public FormData()
    {
      parentMetIdVec = new Vector();
      metricIdVec = new Vector();
      metricNameVec = new Vector();
      metricDescVec = new Vector();
      metricDescShortVec = new Vector();
      entIdVec = new Vector();
      checkedVec = new Vector();
      isInSortVec = new Vector();
      isShowingVec = new Vector();
    
    } // end FormData constructor
        
  } // end FormData Class  
  
  
  public void loadFormHashMap(String previousPageMaxNu, String previousPageMaxNl, String previousSearchName, HashMap returnData)
  {
    returnData.put("PREV_PAGE_U", previousPageMaxNu);
    returnData.put("PREV_PAGE_L", previousPageMaxNl);
    returnData.put("PREV_SEARCH_NAME", previousSearchName);
    
    // for UI scroller
    scrolleru.setPage(Integer.parseInt(previousPageMaxNu));
    scrollerl.setPage(Integer.parseInt(previousPageMaxNl));
    returnData.put("SEARCH_NAME", previousSearchName);

    // do autoRowColor, reset each time loadFormHashMap is called
    loadFormHashMapUpper(returnData);
    loadFormHashMapLower(returnData);
    
    // apply scroller object to hashmap
    scrolleru.apply(returnData);
    scrollerl.apply(returnData);
    
    // HIDDENS FOR SAVING FORM DATA VECTOR VALUES
    returnData.put("FORM_DATA_UPPER", formDataUpper);
    returnData.put("FORM_DATA_LOWER", formDataLower);
    
    //  HIDDENS FOR RETURN TO METRIC MNGMT SRCH
    if(getStringParameterValue("HIST_SEARCH1")!= null)
    {
      returnData.put("HIST_SEARCH1",getStringParameterValue("HIST_SEARCH1").toString());
    } // end if
    if(getStringParameterValue("HIST_SEARCH12")!= null)
    {
      returnData.put("HIST_SEARCH12",getStringParameterValue("HIST_SEARCH12").toString());
    } // end if    
    if(getStringParameterValue("HIST_PAGE")!= null)
    {
      returnData.put("HIST_PAGE",getStringParameterValue("HIST_PAGE").toString());
    } // end if    
  } // end loadFormHashMap 
  
  
  public void loadFormHashMapUpper(HashMap returnData)
  {
    Vector metric_b = new Vector();
    for(int i=0; i < formDataUpper.metricIdVec.size(); i++)
    {
      formDataUpper.isShowingVec.setElementAt("N",i);
      formDataUpper.isInSortVec.setElementAt("Y",i);
      if(scrolleru.next()) 
      {
        formDataUpper.isShowingVec.setElementAt("Y",i);              
        HashMap metric_h = new HashMap();
        metric_h.put("CHECKNAME", (new StringBuffer()).append("CHECKNAME_R").append(i).toString()); 
        metric_h.put("CHECKVALUE", (new StringBuffer()).append("CHECKVALUE_R").append(i).toString());
        if (formDataUpper.checkedVec.elementAt(i).toString().equals("Y"))
        {
          metric_h.put("CHECKED", "checked");
        } // end if
        else
        {
          metric_h.put("CHECKED", "");
        } // end else
        
        metric_h.put("METRIC_NAME", formDataUpper.metricNameVec.elementAt(i).toString());
        metric_h.put("METRIC_DESC", formDataUpper.metricDescVec.elementAt(i).toString());
        metric_h.put("METRIC_DESC_SHORT", formDataUpper.metricDescShortVec.elementAt(i).toString());        
        metric_b.add(metric_h);
        
        triggerRowColor(metric_h);
      } // end if      
    } // end for

    // convert vector to array
    HashMap metrics_h[] = new HashMap[metric_b.size()];
    metric_b.copyInto(metrics_h);
    //IMPORTANT! This is the array name that htmp page must match!
    returnData.put("RELATED_METRICS", metrics_h);    
  } // end loadFormHashMapUpper
  
  
  public void loadFormHashMapLower(HashMap returnData)
  {
    Vector metric_b = new Vector();
    setDarkRowColor(false);
    for(int i=0; i < formDataLower.metricIdVec.size(); i++)
    {
      formDataLower.isShowingVec.setElementAt("N",i);
      if(formDataLower.isInSortVec.elementAt(i).toString().equals("Y"))
      {
        if(scrollerl.next()) 
        {
          formDataLower.isShowingVec.setElementAt("Y",i);              
          HashMap metric_h = new HashMap();
          metric_h.put("CHECKNAME", (new StringBuffer()).append("CHECKNAME_A").append(i).toString()); 
          metric_h.put("CHECKVALUE", (new StringBuffer()).append("CHECKVALUE_A").append(i).toString());
          if (formDataLower.checkedVec.elementAt(i).toString().equals("Y"))
          {
            metric_h.put("CHECKED", "checked");
          } // end if
          else
          {
            metric_h.put("CHECKED", "");
          } // end else
          
          metric_h.put("METRIC_NAME", formDataLower.metricNameVec.elementAt(i).toString());
          metric_h.put("METRIC_DESC", formDataLower.metricDescVec.elementAt(i).toString());
          metric_h.put("METRIC_DESC_SHORT", formDataLower.metricDescShortVec.elementAt(i).toString());        
          metric_b.add(metric_h);
          
          triggerRowColor(metric_h);
        } // end if 
      } // end if          
    } // end for

    // convert vector to array
    HashMap metrics_h[] = new HashMap[metric_b.size()];
    metric_b.copyInto(metrics_h);
    //IMPORTANT! This is the array name that htmp page must match!
    returnData.put("AVAILABLE_METRICS", metrics_h);    
  } // end loadFormHashMapLower
  
  
  /**
   * sortByMetricName(inputMetricName)
   *
   * Marks every metric whose name does not match the search string as not in sort.
   *
   */  
  public void sortByMetricName(FormData formData, String inputMetricName)
  {
    for (int i=0; i<formData.metricIdVec.size(); i++)
    {
      formData.isInSortVec.setElementAt("Y",i);
    }
    
		if (inputMetricName != null && inputMetricName.length()>0)
		{
      Logger.debug(CLASS_ID,"Performing search  searchStr... " +inputMetricName, null);
      Vector matchingMetrics = new Vector();
      getfitmetric(matchingMetrics, inputMetricName);
      for (int i=0; i<formData.metricIdVec.size(); i++)
      {
        if(!compare(matchingMetrics,formData.metricNameVec.elementAt(i).toString()))
          formData.isInSortVec.setElementAt("N",i);
      }// end for;
		}// end if statement
    
  } // end sortByMetricName()
  
  
  void getfitmetric(Vector matchingMetrics,
                    String inputMetricName)
  {
    Connection localconnection = null;
    PreparedStatement sts = null;
    ResultSet rrs = null;
    String parentmetricid = getStringParameterValue("PARENT_MET_ID");
      
    try
    {
      localconnection = getDefaultConnection(CLASS_ID,false);
      String starttext = "select metric_name "
                         + " from si_met_rel_avail_metrics_v "
                         + " where parent_metric_id=?";
      String sqltext = starttext + " and upper(metric_name) like upper(?)";
      
      sts=localconnection.prepareStatement(sqltext);
      sts.setString(1, parentmetricid);
      sts.setString(2, inputMetricName);
      rrs = sts.executeQuery();
      while (rrs.next())
      {
        String currentval = rrs.getString("metric_name");
        matchingMetrics.add(currentval.toUpperCase());
      }//end while
    }//end try
    
    //handle exceptions
    catch (SQLException e)
    {
      Logger.error(CLASS_ID,"getfitmetric(): sqlexception="+e.getMessage(),null);        
      throw new RuntimeException(e);
    }//end catch
    catch (Exception e)
    {
      Logger.error(CLASS_ID,"getfitmetric(): exception="+e.getMessage(),null);     
    }//end of catch
    finally
    {
      if (localconnection != null)
        returnConnection(localconnection);
      if (sts != null || rrs != null)
      {
        SQLHelper.closeResultSet(rrs);
        SQLHelper.closeStatement(sts);
      }//end again
    }//end finally
    
  } // end getfitmetric()
  
  
  public boolean compare(String val,String masterString)
  {
    return masterString.toUpperCase().indexOf(val.toUpperCase()) >= 0;
  } // end compare    
  
  
  public boolean compare(Vector matchingVec,String val)
  {
    return matchingVec.contains(val.toUpperCase());
    
  } // end compare(inputVec)
  
  
  public void loadVectorsFromSession(HashMap returnData)
  {
      formDataUpper = (FormData) returnData.get("FORM_DATA_UPPER");
      formDataLower = (FormData) returnData.get("FORM_DATA_LOWER");
      
      for (int i=0; i<formDataUpper.metricIdVec.size(); i++)
      {        
        if(formDataUpper.isShowingVec.elementAt(i).toString().equals("Y"))
        {
          String cn = (new StringBuffer()).append("CHECKNAME_R").append(i).toString();
          String pp = getStringParameterValue(cn);
          
          if (formDataUpper.checkedVec.elementAt(i).toString().equals("Y"))
          {
            if (pp == null)
            {
              formDataUpper.checkedVec.setElementAt("N",i);
            } // end if
          } // end if
          if (pp != null)
          {
            formDataUpper.checkedVec.setElementAt("Y",i);
          } // end if
        } // end if
      } // end for
      
      for (int i=0; i<formDataLower.metricIdVec.size(); i++)
      {        
        if(formDataLower.isShowingVec.elementAt(i).toString().equals("Y"))
        {
          String cn = (new StringBuffer()).append("CHECKNAME_A").append(i).toString();
          String pp = getStringParameterValue(cn);
          
          if (formDataLower.checkedVec.elementAt(i).toString().equals("Y"))
          {
            if (pp == null)
            {
              formDataLower.checkedVec.setElementAt("N",i);
            } // end if
          } // end if
          if (pp != null)
          {
            formDataLower.checkedVec.setElementAt("Y",i);
          } // end if
        } // end if
      } // end for
            
  } // end loadVectorsFromSession
  
  
  HashMap validateFormData()
  {
    Connection connection = null;
    HashMap returnData = getSessionData();
    // set once the database update has begun, so only then is the transaction committed or rolled back
    boolean transactionStarted = false;
    String errorMsg="";

    Logger.debug(CLASS_ID,"Entering validateFormData... ",null);
    
    String submitSource = "";
    
    try
    {  
      // Debug Print Request Parameters
      for (Enumeration e=req.getParameterNames() ; e.hasMoreElements() ;) 
      {
        String t = e.nextElement().toString() ;
        Logger.debug(CLASS_ID,"........Param names/value... " + t + "   "+getStringParameterValue(t),null);
      } // end for

      // Re-populate Form Data objects (Hidden Fields)
      //  ...load form data object with incoming parameters as the dialog template requires an existing data object.
      loadVectorsFromSession(returnData);
      
      // for UI scroller... if advancing to next page, reset so increments correctly
      String sn = getStringParameterValue("PREV_SEARCH_NAME").toString();
      String pagel = getStringParameterValue("PREV_PAGE_L").toString();
      String pageu = getStringParameterValue("PREV_PAGE_U").toString();
      loadFormHashMap(pageu,pagel,sn,returnData);           
      
      if (getStringParameterValue("SUBMIT_SOURCE") == null)
      {
        Logger.error(CLASS_ID,"The -submitSource- input from form must be non-null",null);
        errorMsg = getResourceMsg("ERROR");
      } // end if
      else  // SUBMIT_SOURCE non-null
      {
        Object o = getStringParameterValue("SUBMIT_SOURCE");
        if (o != null)
        {
          submitSource = o.toString();
        } // end if
        
        if (submitSource.equals("scrolleru"))
        {
          pageu = getStringParameterValue("pageu").toString();
          pagel = getStringParameterValue("PREV_PAGE_L").toString();
          sn = getStringParameterValue("PREV_SEARCH_NAME").toString();
        } // end if
        
        if (submitSource.equals("scrollerl"))
        {
          pagel = getStringParameterValue("pagel").toString();
          pageu = getStringParameterValue("PREV_PAGE_U").toString();
          sn = getStringParameterValue("PREV_SEARCH_NAME").toString();
        } // end if
        
        if (submitSource.equals("search") || submitSource.equals("default"))
        {
          sn = getStringParameterValue("SEARCH_NAME").toString();
          pagel = "1";
          pageu = getStringParameterValue("PREV_PAGE_U").toString();
        } // end if
        
        if (submitSource.equals("done"))
        {
          sn = getStringParameterValue("PREV_SEARCH_NAME").toString();
          pagel = getStringParameterValue("PREV_PAGE_L").toString();
          pageu = getStringParameterValue("PREV_PAGE_U").toString();
        } // end if
                
        // perform searches... upper pane not sorted
        sortByMetricName(formDataLower, sn);
        
        loadFormHashMap(pageu, pagel, sn, returnData);        
        
        //*********   SUBMIT ACTION BUTTON PRESSED ***************** 
        if (submitSource.equals("done"))
        {
          //  -----  Get a database connection  -----
          connection = getDefaultConnection(CLASS_ID, false);
          
          //  -----  Create the database logic creator and run it  -----
          Editmetricrelationsdb emrdb = new Editmetricrelationsdb();
          
          // mark that the database update has begun
          transactionStarted = true;
          errorMsg = updateDatabase(formDataUpper, returnData, emrdb, "DELETE", connection);
          if (errorMsg.length() == 0)
          {              
            errorMsg = updateDatabase(formDataLower, returnData, emrdb, "ADD", connection);
          } // end if
        } // end if
        
      }//end  SUBMIT_SOURCE non-null
    } // end try
    
    catch(SQLException sqlex)
    {
      errorMsg = getResourceMsg("ERROR") ;
      Logger.error(CLASS_ID,"-validateFormData-... ", sqlex);
    } // end catch
    
    catch(Exception ex)
    {
      errorMsg = getResourceMsg("ERROR") ;
      Logger.error(CLASS_ID,"-validateFormData-... ", ex);
    } // end catch
    
    finally 
    { 
      try
      {
        if (transactionStarted)
        {
          if (errorMsg.length() > 0)
          {
            if (connection != null)
            {
              connection.rollback();
              Logger.debug(CLASS_ID,"---- ROLLBACK --- database connection", null);
            } // end if
          } // end if
          
          else
          {
            if (connection != null)
            {
              connection.commit();
              Logger.debug(CLASS_ID,"---- COMMIT --- database connection", null);
            } // end if
          }// end if statement
        } // end if
      } // end try
      catch(SQLException sqlex)
      {
        errorMsg = getResourceMsg("ERROR") ;
        Logger.error(CLASS_ID,"-validateFormData- SQLException... ", sqlex);
      } // end catch
      catch(Exception ex)
      {
        errorMsg = getResourceMsg("ERROR") ;
        Logger.error(CLASS_ID,"-validateFormData- Exception... ", ex);
      } // end catch
      
      // return the connection
      if (connection != null)
      {
        returnConnection(connection);
      } // end if
      if (errorMsg.length() > 0 || !(submitSource.equals("done")))
      {
        returnData.put("ERR_MSG",errorMsg);
        Logger.debug(CLASS_ID,"error message on way to form... "+errorMsg,null);
      }
      else
      {
        // a null result marks a completed save
        returnData = null;
      } // end else
      
    } // end finally
    
    return returnData;
    
  } // end validateFormData()  
  
  
  //  -----  Update the database table entries  -----
  public String updateDatabase(FormData formData, HashMap returnData, Editmetricrelationsdb emrdb, String mode, Connection c)
    throws IOException, ServletException, SQLException, Exception
  {    
    String errMsg="" ;
    getSession().getValue("enterpriseid").toString() ;
    String userid = getSession().getValue("userid").toString() ;
    
    for (int j=0; j<formData.checkedVec.size(); j++)
    {
      if (formData.checkedVec.elementAt(j).toString().equals("Y"))
      {
        HashMap rowData = new HashMap();
        rowData.put("x_mode", mode);
        rowData.put("x_parent_metric_id", returnData.get("PARENT_MET_ID").toString());
        rowData.put("x_metric_id", formData.metricIdVec.elementAt(j).toString());
        rowData.put("x_created_by", userid);
        rowData.put("x_last_updated_by", userid); 
        rowData.put("x_comments", "");
        rowData.put("x_xml", "");
        rowData.put("x_error_code", "");
        rowData.put("x_error_message", "");
           
        //  -----  Send to entry for processing  -----
        boolean success = emrdb.serve(rowData,c);
        if (!success)
        {
          errMsg=emrdb.getDatabaseStatus().get("errorMsgOut").toString();
          Logger.debug(CLASS_ID,"Error occurred during database update... "+errMsg, null);
          return errMsg;
        }
      } // end if
    } // end for
    
    return errMsg;
  } // end updateDatabase
     
  String getTemplateName()
  {
    return "metricmgr_related_metrics_template.htmp";
  } // end getTemplateName()
  
  
  String getSubmitPage()
  {
    String page_name = "";
    String page_name1 = "";
    String page_name2 = "";
    
    try
    {
      page_name1= getStringParameterValue("HIST_SEARCH1").toString(); 
      page_name2 = getStringParameterValue("HIST_SEARCH12").toString(); 
      page_name = getStringParameterValue("HIST_PAGE").toString();
    }
    catch(Exception e) 
    {
      //Ignore
    } // end catch
    
    String s = "Managemetricstest?x_search_name1="+HttpUtils.urlEncode(page_name1)+"&x_search_name2="+HttpUtils.urlEncode(page_name2)
							+"&x_metric_list_page="+HttpUtils.urlEncode(page_name);
    Logger.debug(CLASS_ID,"redirect page... "+s,null);
    return s;
    
  } // end getSubmitPage()

  
  String getCancelPage()
  {
    String page_name = "";
    String page_name1 = "";
    String page_name2 = "";
    
    try
    {
      page_name1= getStringParameterValue("HIST_SEARCH1").toString();
      page_name2 = getStringParameterValue("HIST_SEARCH12").toString();
      page_name = getStringParameterValue("HIST_PAGE").toString();
    }
    catch(Exception e) 
    {
      //Ignore
    } // end catch
    
    String s = "Managemetricstest?x_search_name1="+HttpUtils.urlEncode(page_name1)+"&x_search_name2="+HttpUtils.urlEncode(page_name2)
							+"&x_metric_list_page="+HttpUtils.urlEncode(page_name);
    Logger.debug(CLASS_ID,"redirect page... "+s,null);
    return s;    
  } // getCancelPage()
  
  
  protected boolean isTransactional()
  {
    return true;
  } // end
  
} // end Editmetricrelationships

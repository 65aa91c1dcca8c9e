/*
 * Shows and saves the edit grid for all columns of one metric. producePageData reads the metric id
 * and the list/search context from the request, then loads the metric's ready flag, its
 * incremental flag and name, and its columns in column_sequence order. For each column it builds
 * option lists from si_lookups for column type and axis number, with the stored value marked
 * selected. validateFormData runs the save through Createmetriccols only when nameflag is "Y". On
 * any error it calls put_back, which rebuilds the same grid from the posted ColTypeN, AxisNumN and
 * UserColNameN fields, so the user's edits are kept and empty names are flagged. Submit and cancel
 * both return to Managemetricstest with the list page and search names.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/** 
 * This Class is used to edit a all columns of a metric
*/

public class Manageeditmetriccolumn extends BaseFormProcessor {
    
    /** 
     * Creates new Manageeditmetriccolumn 
     */
    public Manageeditmetriccolumn() {
        setUseWrapper(true);
    }
    /**
     * Only the MANAGE_METRICS responsibility is returned by getAllowences.
     */
    final static Object[] ALLOWED_RESPS = {
        ResponsibilitiesHelper.MANAGE_METRICS};

    /**
     * {@inheritDoc}
     */
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;}
    
    HashMap producePageData() {
        
        HashMap data = getSessionData();
        // The list page number is stored under a colon-prefixed key, while the two search names
        // below are stored plain with null replaced by "", which matches how getSubmitPage and
        // getCancelPage rebuild the return link.
        data.put(":x_metric_list_page",
                 getStringParameterValue("x_metric_list_page"));
        
        String param =
            getStringParameterValue("x_search_name1");
        if (param == null)
            param = "";
        data.put("x_search_name1", param);

        param = getStringParameterValue
            ("x_search_name2");
        if (param == null)
            param = "";
        data.put("x_search_name2", param);       

        ResultSet rs = null;
        ResultSet metricRowSet = null;
        ResultSet axisSet = null;
        ResultSet metricSet = null;
        ResultSet readyFlagSet = null;
        
        Statement sDetails = null;
        Statement rowStatement = null;
        Statement axisStatement = null;
        Statement metricStatement = null;
        Statement readyFlagStatement = null;
        
        // Here userid is cast to Integer, so the session must hold an Integer under that key; a
        // different type throws ClassCastException before any database work.
        int userId = ((Integer)getSession().getValue("userid")).intValue();
        data.put("createdby", "" + userId);
        data.put("lastupdatedby", "" + userId);
        data.put("MTR_MNG", "_on");
        String radioStart = null;
        String radioCell = null;
        String metricId = getStringParameterValue("x_metric_id");
        String searchtext1 = getStringParameterValue("search1");
        String searchtext12 = getStringParameterValue("search12");
        
        // A missing or non-numeric x_metric_id is swallowed and leaves metid at 0, so "abc" ends
        // up querying metric_id=0 and usually finds no rows.
        int metid = 0;
        try
        {
            metid = Integer.parseInt(metricId);
        }
        catch (Exception e1)
        {
        }
        
        data.put("x_metric_id", "" + metid);
        // The search texts are echoed under colon-prefixed keys. put_back stores the same values
        // under search1 and search12 without the colon.
        data.put(":search1", searchtext1);
        data.put(":search12", searchtext12);
        data.put("page", getStringParameterValue("page"));       

        Connection conn = null; 
        try
        { 
            resp.getWriter();
            
            conn = getDefaultConnection ("Manageeditmetriccolumn", false);
           
           String readyFlag=null;
           rs = null;
           metricRowSet = null;
           axisSet = null;
           metricSet = null;
           readyFlagSet = null;
           
           // Five separate statements are needed because the column query stays open while the
           // lookup queries run for each row; re-executing one JDBC Statement closes its earlier
           // ResultSet.
           sDetails=conn.createStatement();
           rowStatement=conn.createStatement();
           axisStatement=conn.createStatement();
           metricStatement=conn.createStatement();
           readyFlagStatement=conn.createStatement();
           
           //Checking if metric_ready_flag is equal to Y or not for button.
           readyFlagSet=readyFlagStatement.executeQuery("select nvl(metric_ready_flag,'N') metric_ready_flag from si_metrics where metric_id="+metid);
           // nvl turns a null flag into 'N'. If several rows came back, the last one read would
           // win.
           while(readyFlagSet.next()){
               readyFlag=readyFlagSet.getString("metric_ready_flag");
           }
           // The submit button link is added only while the metric is not marked ready with 'Y'; a
           // ready metric gets an empty .submit.
           if(!readyFlag.equals("Y")){
               data.put(".submit", "<a href=\"javascript:checknsubmit()\"><img src="+imgRoot+"/buttons/button_submit.gif  width=56 height=21  alt=\"Submit\" border=0  ></a>");
           }
           else
               data.put(".submit","");
           
           radioStart="<td width=\"15%\" CLASS=\"titletext\">"+"<input type=\"radio\" name=\"x_increment\" onClick=\"storeit()\" ";
           // radioCell is the HTML cell holding a radio button named x_increment. It is placed on
           // every column row unless the metric turns out to be non-incremental.
           radioCell=radioStart+"></td>";
           metricSet=metricStatement.executeQuery("select INCREMENTAL_FLAG, metric_name from si_metrics where metric_id="+metid);
           while (metricSet.next())
           {
               data.put("MetricName", metricSet.getString("metric_name"));
               
               String flag = metricSet.getString("INCREMENTAL_FLAG");
               data.put("x_flag",flag);
               
               // A null or "N" incremental flag removes the radio cell from every row and blanks
               // the Incremental label. Any other value, such as "Y", keeps both.
               if (flag == null || flag.equals("N"))
               {
                   radioCell = null;
                   //Following to make the row invisible
                   data.put("inc_label","");
               }
               else
               {
                   data.put("inc_label","Incremental");
               }
           }
           
           
           String client_enterprise_id = getSession().getValue
            ("enterpriseid").toString();
           // The enterprise id from the session limits the columns to the caller's enterprise, and
           // the ordering by column_sequence fixes the row index k that the form fields use as
           // their suffix.
           rs=sDetails.executeQuery("select INCREMENTAL_KEY, column_sequence , column_name, column_type, user_column_name, axis_num from si_metric_columns_v "+
                                    " where metric_id ="+metid+" and enterprise_id="+client_enterprise_id +
                                    " order by column_sequence");
           
           int k=0;
           int m=0;
           Vector v =new Vector();
           int number=0;
           // radionum defaults to empty. The loop sets it to the index of the column whose
           // INCREMENTAL_KEY is "Y", and the last such column wins if there are several.
           data.put("radionum","");
           while (rs.next())
           {
               number=1;
               HashMap mp = new HashMap();
               //MetricText for Column Sequence
               mp.put("ColumnSequence",new Integer(rs.getInt("column_sequence")).toString());
               //MetricText for Column Name
               mp.put("ColumnName",rs.getString("column_name"));
               
               // indexno carries k so the template can name the inputs ColType0, AxisNum0,
               // UserColName0 and so on, which put_back reads back.
               mp.put("indexno", "" + k);
               
               //MetricText for Radio Button
               if (rs.getString("INCREMENTAL_KEY") != null && rs.getString("INCREMENTAL_KEY").equals("Y"))
               {
                   data.put("radionum","" + k);
               }
               mp.put(".x_radio",radioCell);
               
               // getInt returns 0 for an SQL NULL, so a column with no type or axis is compared
               // below as "0".
               int catId = rs.getInt("column_type");
               int catId1 = rs.getInt("axis_num");
               
               //MetricText for User Column Name
               if (rs.getString("user_column_name") != null)
               {
                   mp.put("UserColumnName",rs.getString("user_column_name"));
               }
               // user_column_name is null
               else
               {
                   mp.put("UserColumnName","");
               }
             
               Vector n= new Vector();
               // The previous row's lookup result is closed before the same statement is run
               // again; the lookup list is re-queried for every column row.
               SQLHelper.closeResultSet(metricRowSet);
               metricRowSet=rowStatement.executeQuery("select nvl(meaning,' ') meaning,lookup_code from si_lookups "+
                                                "where lookup_type ='METRIC_COLUMN_TYPE'  ");
               while(metricRowSet.next())
               {
                   String columnTypeMeaning = metricRowSet.getString("meaning");
                   HashMap mp1=new HashMap();
                   
                   // The lookup code string is compared with the column type turned to text. For
                   // catId 3 the option whose lookup_code is "3" is written with "selected", and
                   // the rest are plain.
                   if((metricRowSet.getString("lookup_code")).equals(new String("")+catId))
                       
                   //MetricText for Metric Column
                   {
                       mp1.put(".MetricCol","<option value ="+metricRowSet.getString("lookup_code")+" selected>"+columnTypeMeaning);
                   }
                  
                   else
                   {
                       mp1.put(".MetricCol","<option value ="+metricRowSet.getString("lookup_code")+">"+columnTypeMeaning);
                   }
                   n.add(mp1);
                   
               }
               // The Vector of option maps is copied into a HashMap array, the form stored under
               // MetricColumn for the template.
               HashMap mapMetricCol[] = new HashMap[n.size()];
               n.copyInto(mapMetricCol);
               mp.put("MetricColumn",mapMetricCol);
               
               Vector n2= new Vector();
               SQLHelper.closeResultSet(axisSet);
               axisSet=axisStatement.executeQuery("select distinct nvl(meaning,' ') meaning,lookup_code from si_lookups "+
                                                  "where lookup_type ='AXIS_NUM' order by lookup_code desc");
               while(axisSet.next())
               {                   
                   String axisMeaning = axisSet.getString("meaning");
                   HashMap mp2=new HashMap();                   

   
                   if((axisSet.getString("lookup_code")).equals(new String("")+catId1))
                       //MetricText for Axis Number
                   {
                       mp2.put(".AxisCol","<option value="+axisSet.getString("lookup_code")+" selected>"+axisMeaning);
                   }
                   else
                   {
                       mp2.put(".AxisCol","<option value="+axisSet.getString("lookup_code")+">"+axisMeaning);
                       
                   }
                   n2.add(mp2); 
               }
               HashMap mapAxisCol[] = new HashMap[n2.size()];
               n2.copyInto(mapAxisCol);
               mp.put("AxisColumn",mapAxisCol);
                 
               triggerRowColor(mp);               
               v.add(mp);
                
               k = k+1;
           }           
           HashMap mapMetricColEdit[] = new HashMap[v.size()];
           v.copyInto(mapMetricColEdit);           
           // MetricColEdit holds one map per column in sequence order. number is the row count, k
           // after the loop, for example "4" for four columns.
           data.put("MetricColEdit",mapMetricColEdit);
           data.put ("number",""+k);           
       }
       catch (Exception e)
       {
           // Any failure, including a SQL error or a metric with no ready-flag row, stores the
           // exception under "error" and keeps whatever keys were already set. helppage is still
           // added after the finally block.
           data.put ("error", e);
       }
       finally
       {
           SQLHelper.closeStatement(sDetails);
           SQLHelper.closeResultSet(rs);
           
           SQLHelper.closeStatement(rowStatement);
           SQLHelper.closeResultSet(metricRowSet);
           
           SQLHelper.closeStatement(axisStatement);
           SQLHelper.closeResultSet(axisSet);
           
           SQLHelper.closeStatement(metricStatement);
           SQLHelper.closeResultSet(metricSet);
           
           SQLHelper.closeStatement(readyFlagStatement);
           SQLHelper.closeResultSet(readyFlagSet);
           
           returnConnection(conn);
           
       }
       data.put("helppage","Tailoring_Metric_Columns.htm");
       return data;     
    }
    
    HashMap validateFormData() {
        // The session map is reused as is, not cleared, so keys from producePageData stay
        // available when the page is rebuilt.
        HashMap data = getSessionData();
        String name_flag = getStringParameterValue("nameflag");
        // Only a nameflag of "Y" leads to a save; anything else shows the "column" resource
        // message. A missing nameflag parameter would throw here rather than reach either branch.
        if  (name_flag.equals("Y")) {
            try {
                // A fresh Createmetriccols processor handles the same request and response. Its
                // getMessage result decides the outcome: null returns null, and any text becomes
                // ErrorMsg and the form is redisplayed.
                Createmetriccols mcol = new Createmetriccols();
                mcol.serve(req,resp,servlet);
                
                String str = mcol.getMessage();
                
                if (str==null)   return null;
                else
                {
                    data.put("ErrorMsg", str);
                    data = put_back(data);
                    return data;
                }
            } catch(Exception e){
                // Exceptions from the delegated save are replaced by the generic "general"
                // resource message, and the grid is still rebuilt from the posted values.
                data.put ("ErrorMsg", getResource().getString("general"));
                
                data = put_back(data);
                
                return data;  
            }
        } else {
            //"User column name should be not-null"
            data.put ("ErrorMsg", getResource().getString("column"));
            
            data = put_back(data);
            
            return data;
        }
        
       
    }
    
    /**
     * Rebuilds the grid like producePageData, but takes each row's column type, axis number and
     * user column name from the posted form fields instead of the database. It also flags rows
     * whose name was left empty.
     */
    HashMap put_back(HashMap data)
    {
        Connection conn = null;
        
        ResultSet rs = null;
        ResultSet rowSet = null;
        ResultSet rowSet1 = null;
        ResultSet rowSet2 = null;
        ResultSet rowSet3 = null;
        
        
        Statement sDetails = null;
        Statement rowStatement = null;
        Statement rowStatement1 = null;
        Statement rowStatement2 = null;
        Statement rowStatement3 = null;
        
        int userId = ((Integer)getSession().getValue("userid")).intValue();
        data.put("createdby", "" + userId);
        data.put("lastupdatedby", "" + userId);
        data.put("MTR_MNG", "_on");
        
        
         
        String radioStart = null;
        String radioCell = null;
        
        String metricId = getStringParameterValue("x_metric_id");
       String searchtext1 = getStringParameterValue("search1");
       String searchtext12 = getStringParameterValue("search12");
       
       
        int metid = 0;
        try
         {
            metid = Integer.parseInt(metricId);
         }
         catch (Exception e1)
         {
         }
               
       // radionum is taken from the posted form rather than from INCREMENTAL_KEY, so the user's
       // radio choice survives the redisplay.
       data.put("radionum", getStringParameterValue("radionum"));         
       data.put("x_metric_id", "" + metid);
       data.put("search1", searchtext1);
       data.put("search12", searchtext12);
       try
        {
           conn = getDefaultConnection ("Manageeditmetriccolumn", false);
           
           String readyFlag=null;
           rs = null;
           rowSet = null;
           rowSet1 = null;
           rowSet2 = null;
           rowSet3 = null;
           
           sDetails=conn.createStatement();
           rowStatement=conn.createStatement();
           rowStatement1=conn.createStatement();
           rowStatement2=conn.createStatement();
           rowStatement3=conn.createStatement();
           
           //Checking if metric_ready_flag is equal to Y or not for button.
           rowSet3=rowStatement3.executeQuery("select nvl(metric_ready_flag,'N') metric_ready_flag from si_metrics where metric_id="+metid);
           while(rowSet3.next()){
               readyFlag=rowSet3.getString("metric_ready_flag");
           }
           
          if(!readyFlag.equals("Y")){
               data.put(".submit", "<a href=\"javascript:checknsubmit()\"><img src="+imgRoot+"/buttons/button_submit.gif  width=56 height=21 border=0  ></a>");
          }
          else
               data.put(".submit","");
          radioStart="<td width=\"15%\" CLASS=\"titletext\">"+"<input type=\"radio\" name=\"x_increment\" onClick=\"storeit()\" ";
          radioCell=radioStart+"></td>";
          
          rowSet2=rowStatement2.executeQuery("select INCREMENTAL_FLAG, metric_name from si_metrics where metric_id="+metid);
          while (rowSet2.next())
          {
           data.put("MetricName", rowSet2.getString("metric_name"));
             
           String flag = rowSet2.getString("INCREMENTAL_FLAG");            
           data.put("x_flag",flag);
            
           if (flag == null || flag.equals("N"))
           {
               radioCell = null;
               // To make the row invisible
               data.put("inc_label","");
           }
           else
           {
               data.put("inc_label","Incremental");
           }
          }
          
          String client_enterprise_id = getSession().getValue
           ("enterpriseid").toString();
          // The database query still decides how many rows appear and their sequence and names;
          // only the editable values come from the request.
          rs=sDetails.executeQuery("select INCREMENTAL_KEY, column_sequence,column_name,column_type,user_column_name,axis_num from si_metric_columns_v where metric_id ="+metid +
                                   " and enterprise_id="+client_enterprise_id +
                                   " order by column_sequence");
          int k=0;
          int m=0;
          Vector v =new Vector();
          while (rs.next())
           {  
               HashMap mp = new HashMap();
          //MetricText for Column Sequence
               mp.put("ColumnSequence",new Integer(rs.getInt("column_sequence")).toString());
          //MetricText for Column Name
               mp.put("ColumnName",rs.getString("column_name"));
               mp.put("indexno", "" + k);
          
          //MetricText for Radio Button
               mp.put(".x_radio",radioCell);
               // For row k the first posted value of ColTypek and AxisNumk is parsed, for example
               // ColType2 for the third row. A missing or non-numeric value throws, and the
               // exception ends the loop and is stored under "error".
               int catId = Integer.parseInt(getStringParameterValues("ColType" + k)[0]);
               int catId1 = Integer.parseInt(getStringParameterValues("AxisNum" + k)[0]);
               
               //MetricText for User Column Name
               if (getStringParameterValue("UserColName"+k) != null)
               {
                   mp.put("UserColumnName",getStringParameterValue("UserColName"+k));
                   
               }
               // user_column_name is null               
               else
               {              
                   mp.put("UserColumnName","");
               }
               // A missing or empty UserColNamek puts "*" in UserColumnName_err to mark that row;
               // a filled name gets an empty marker.
               String s=getStringParameterValue("UserColName"+k);
               if(s==null||s.equals(""))
               {
                   mp.put("UserColumnName_err","*");
               }
               else
               {
                   mp.put("UserColumnName_err","");
               }
               Vector n= new Vector();
               SQLHelper.closeResultSet(rowSet);
               // As in producePageData, the lookup result from the previous row is closed and the
               // statement re-executed for each row, now selecting the posted type.
               rowSet=rowStatement.executeQuery("select nvl(meaning,' ') meaning,lookup_code from si_lookups "+
                                                 "where lookup_type ='METRIC_COLUMN_TYPE'  "); 
               while(rowSet.next())
               {
                   String columnTypeMeaning = rowSet.getString("meaning");
                   HashMap mp1 = new HashMap();
                   if((rowSet.getString("lookup_code")).equals(new String("")+catId))
                            
                   //MetricText for Metric Column
                   {
                       mp1.put(".MetricCol","<option value ="+rowSet.getString("lookup_code")+" selected>"+columnTypeMeaning);
                   }
                       
                   else
                   {
                       mp1.put(".MetricCol","<option value ="+rowSet.getString("lookup_code")+">"+columnTypeMeaning);
                   }
                   n.add(mp1);
               }
               
               HashMap mapMetricCol[] = new HashMap[n.size()];
               n.copyInto(mapMetricCol);
               mp.put("MetricColumn",mapMetricCol);
               
               Vector n2= new Vector();
               SQLHelper.closeResultSet(rowSet1);
               // Axis options are rebuilt per row with the posted axis number selected.
               rowSet1=rowStatement1.executeQuery("select distinct nvl(meaning,' ') meaning,lookup_code from si_lookups "+
                                                  "where lookup_type ='AXIS_NUM' order by lookup_code desc");
               while(rowSet1.next())
               {                   
                   String axisMeaning = rowSet1.getString("meaning");
                   HashMap mp2=new HashMap();
                   if((rowSet1.getString("lookup_code")).equals(new String("")+catId1))
                            
                   //MetricText for Axis Number
                   {
                       mp2.put(".AxisCol","<option value="+rowSet1.getString("lookup_code")+" selected>"+axisMeaning);
                   }
                       
                   else
                   {
                       mp2.put(".AxisCol","<option value="+rowSet1.getString("lookup_code")+">"+axisMeaning);
                   }
                   n2.add(mp2); 
               }
               HashMap mapAxisCol[] = new HashMap[n2.size()];
               n2.copyInto(mapAxisCol);
               mp.put("AxisColumn",mapAxisCol);
               triggerRowColor(mp);              
               v.add(mp);
                
               k = k+1;
               
           }
          
           
           HashMap mapMetricColEdit[] = new HashMap[v.size()];
           v.copyInto(mapMetricColEdit);          
           data.put("MetricColEdit",mapMetricColEdit);
           
           // number is set only when the loop finishes; after an exception it keeps any earlier
           // value in the session map.
           data.put ("number",""+k);
        }
        catch (Exception e)
        {
            data.put ("error", e);
        }
        finally
        {
            SQLHelper.closeStatement(sDetails);
            SQLHelper.closeResultSet(rs);
            
            SQLHelper.closeStatement(rowStatement);
            SQLHelper.closeResultSet(rowSet);
            
            SQLHelper.closeStatement(rowStatement1);
            SQLHelper.closeResultSet(rowSet1);
            
            SQLHelper.closeStatement(rowStatement2);
            SQLHelper.closeResultSet(rowSet2);
            
            SQLHelper.closeStatement(rowStatement3);
            SQLHelper.closeResultSet(rowSet3);
            
            returnConnection(conn);
           
        }
        
        data.put("helppage","Tailoring_Metric_Columns.htm");
        
       return data;
    }
    String getTemplateName() {
        return "metricmgr_edit_metric_columns_template.htmp";

    }

    String getSubmitPage()
    {
        
        // The list page is appended without encoding, and a missing one is appended by
        // StringBuffer as the text "null". The search names default to "" and pass through
        // HttpUtils.urlEncode.
        String listPage =
            getStringParameterValue("x_metric_list_page");
        
        String searchName1 =
            getStringParameterValue("x_search_name1");
        if (searchName1 == null)
            searchName1 = "";
        
        
        String searchName2 =
            getStringParameterValue("x_search_name2");
        if (searchName2 == null)
            searchName2 = "";
        
        
        String queryString =
            (new StringBuffer
         ()).append("x_metric_list_page=").append(listPage).append
                ("&x_search_name1=").append(HttpUtils
                .urlEncode(searchName1)).append
                ("&x_search_name2=").append(HttpUtils
                .urlEncode(searchName2)).toString();

        
        // Example: list page 2 with both search names empty gives
        // Managemetricstest?x_metric_list_page=2&x_search_name1=&x_search_name2= plus whatever
        // urlEncode returns for "".
        return
            (new StringBuffer
         ()).append("Managemetricstest?").append(queryString).toString();
        
        
    }


    /**
     * Builds exactly the same Managemetricstest link as getSubmitPage, so cancelling returns to
     * the same list page and search.
     */
    String getCancelPage() {
        
        String listPage =
            getStringParameterValue("x_metric_list_page");
        
        String searchName1 =
            getStringParameterValue("x_search_name1");
        if (searchName1 == null)
            searchName1 = "";
        
        
        String searchName2 =
            getStringParameterValue("x_search_name2");
        if (searchName2 == null)
            searchName2 = "";
        
        
        String queryString =
            (new StringBuffer
         ()).append("x_metric_list_page=").append(listPage).append
                ("&x_search_name1=").append(HttpUtils
                .urlEncode(searchName1)).append
                ("&x_search_name2=").append(HttpUtils
                .urlEncode(searchName2)).toString();

        
        return
            (new StringBuffer
         ()).append("Managemetricstest?").append(queryString).toString();
    }
}

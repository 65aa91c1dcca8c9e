/*
 * Builds the data for a popup wizard page that adds or edits one colour condition of a metric
 * column filter, and builds the links the page follows on submit or cancel. producePageData reads
 * the posted condition list 1..len and re-encodes it as query-string fragments. x_num_edit picks
 * the condition being edited, with "0" meaning a new one. It also loads the metric's columns on
 * axes above 1 for the template loop. getSubmitPage and getCancelPage read dtag, dtag_edit and
 * dlen back from the request and build a Filtercolorcondassignpopup link carrying the whole
 * condition list.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Getfilcolorcondwizard extends BaseFormProcessor 
{
 
    /**
     * Used both as the connection name and as the log tag.
     */
    static final String CLASS_ID = "Getcolorcondfilwizard";
    /**
     * The connection, statements and result sets are instance fields shared within producePageData
     * and closed in its finally block.
     */
    private Connection _db;
    PreparedStatement csmt = null;
    ResultSet rs = null;
	ResultSet rs1 = null;
	PreparedStatement pstmt1 = null;
	/**
	 * Refilled on every producePageData call, so that index i holds the image for colour number
	 * i+1.
	 */
	String[] colorImages = new String[40];
     
    public Getfilcolorcondwizard() 
    {
        setPopup(true);
       
    }
    
    /**
     * Fills the cleared session map with the edit state, the selected fill colour, the re-encoded
     * condition list and the column rows for the page.
     */
    HashMap producePageData() 
    {
    	HashMap data = getSessionData();	 
    	// Clearing first keeps values from an earlier request out of this page.
    	data.clear();	
    	for(int i=0;i<40;i++){
    		// For example, i=16 gives "button_color_17.gif".
    		colorImages[i] = "button_color_"+ new Integer(i+1).toString()+".gif";
    	}
    	
    	
    	data.put("at", "@");  
        
        // Anything but the exact string "0", null included, takes the edit branch.
        if(!"0".equals(getStringParameterValue("x_num_edit"))){
        	
        		data.put("x_edit", "Y");
               data.put("x_num_edit", getStringParameterValue("x_num_edit") );
            	
               // Parameter names are suffixed with the edited index, so x_num_edit=3 reads
               // x_condition_name3, x_condition3 and x_condition_id3.
               data.put("x_condition_name", getStringParameterValue("x_condition_name"+getStringParameterValue("x_num_edit")));
               data.put("x_condition", getStringParameterValue("x_condition"+getStringParameterValue("x_num_edit")));
               data.put("x_condition_id", getStringParameterValue("x_condition_id"+getStringParameterValue("x_num_edit")));
          	 
        		
               String temp = getStringParameterValue("x_fill_color"+getStringParameterValue("x_num_edit")) ;
                
               // default fill color when none is given
               int tempnum =17;
               // For example, "5" gives 5 and the button "button_color_5.gif". Empty, "0" or a
               // parsed value outside 1..40 keeps 17.
               if(temp!=null && temp.length()>0 && !temp.equals("0")){
               	tempnum = Dashboardutil.getIntFromString(temp);
               }
               if(tempnum < 1 || tempnum > colorImages.length){
               	tempnum = 17;
               }
                data.put("fill_color", ""+tempnum);
               // The colour numbers start at 1 while the array starts at 0, hence the minus one.
               data.put("colorbutton", colorImages[tempnum-1]);
            	
    	}
        else{
        	// A new condition starts with colour 17.
        	data.put("x_edit", "N");
        	int tempnum =17;
        	 data.put("fill_color", ""+tempnum);
        	 data.put("colorbutton", colorImages[tempnum-1]);
        	
        }
		
		data.put("x_metric_id", getStringParameterValue("x_metric_id"));
        data.put("x_presentation_id", getStringParameterValue("x_presentation_id"));
        data.put("x_column_sequence", getStringParameterValue("x_column_sequence"));
        data.put("x_presentation_column_id", getStringParameterValue("x_presentation_column_id"));
        
    	data.put("dashboardid", "" + getIntParameterValue("dashboardid", -1, 0));
      List <HashMap> existinglist    =new ArrayList<HashMap>();
       // rebuild the existing conditions as query strings so they can be passed on
        String tag = "";
        String tag_edit = "";
        // Only the first len value is used, as the upper bound of the 1-based loop.
        String dlen[] = getStringParameterValues("len");
        if(dlen != null)
        {
        	
         data.put("len", dlen [0]);
        	// A non-numeric len throws NumberFormatException out of this method.
        	for(int i=1;i<=Integer.parseInt(dlen[0]);i++)
        	{
        		String condition_name []  = getStringParameterValues("x_condition_name"+new Integer(i).toString());
        		String condition = getStringParameterValue("x_condition"+new Integer(i).toString());
        		String fill_color = getStringParameterValue("x_fill_color"+new Integer(i).toString());
        		String condition_id = getStringParameterValue("x_condition_id"+new Integer(i).toString());
        		         		
        			try {
        				// For i=2 this appends
        				// "&x_condition_id2=…&x_condition_name2=…&x_condition2=…&x_fill_color2=…".
        				// Only the name and condition are UTF-8 URL-encoded, while the id and fill
        				// colour are appended as given.
        				tag =  tag + "&x_condition_id"+new Integer(i).toString()+"="+condition_id;
						tag =  tag + "&x_condition_name"+new Integer(i).toString()+"="+HttpUtils.urlEncode(condition_name[0].getBytes("UTF-8"));
						tag =  tag+ "&x_condition"+new Integer(i).toString()+"="+HttpUtils.urlEncode(condition.getBytes("UTF-8"));
						tag = tag + "&x_fill_color"+new Integer(i).toString()+"="+fill_color;
						HashMap  tmap = new HashMap();
						tmap.put("index", ""+i);
						tmap.put("x_condition_name",HttpUtils.urlEncode(condition_name[0].getBytes("UTF-8")));
						// Every entry after the first gets "," as a separator, so the template can
						// join the names into one list.
						if(i!=1){
							tmap.put("sep", ",");
						}
						existinglist.add(tmap);
						// the condition being edited is left out of tag_edit
						if(!(""+i).equals(getStringParameterValue("x_num_edit")))
						{
							tag_edit = tag_edit+ "&x_condition_id"+new Integer(i).toString()+"="+condition_id;
							tag_edit =  tag_edit + "&x_condition_name"+new Integer(i).toString()+"="+HttpUtils.urlEncode(condition_name[0].getBytes("UTF-8"));
							tag_edit =  tag_edit+ "&x_condition"+new Integer(i).toString()+"="+HttpUtils.urlEncode(condition.getBytes("UTF-8"));
							tag_edit = tag_edit + "&x_fill_color"+new Integer(i).toString()+"="+fill_color;
						}
						
					} catch (UnsupportedEncodingException e) {
					}
					
        	
        	}
        }
        else
        	data.put("len", "0");
        // .tag carries every condition and .tag_edit all but the edited one.
        data.put(".tag",tag);
        data.put(".tag_edit",tag_edit);
        data.put("existinglist",existinglist);
        // fails when no user id is stored in the session
        ((Integer) getSession().getValue("userid")).intValue();
     
    		try {
				_db = getDefaultConnection(CLASS_ID,false);
				// Selects distinct trimmed user column names for the metric, joined to its
				// presentation columns on metric id and column sequence.
				csmt = _db.prepareStatement("select unique ltrim(rtrim(user_column_name)) user_column_name, mc.column_name, pc.AXIS_NUM, mc.COLUMN_TYPE  from si_metric_columns mc, si_presentation_columns pc  where mc.metric_id=?  and mc.metric_id = pc.metric_id  and mc.column_sequence = pc.column_sequence");
                csmt.setString(1, getStringParameterValue("x_metric_id"));  
                rs = csmt.executeQuery();
                Vector tempvect = new Vector();
                
                
                while (rs.next()){
                	HashMap tempmap = new HashMap();
                	// Only columns on axis 2 or higher become rows. Each looks up its axis text in
                	// si_lookups under type AXIS_NUM.
                	if(rs.getInt("AXIS_NUM") > 1){
                	
               	 	// The previous row's lookup statement and result are closed before they are
               	 	// replaced.
               	 	SQLHelper.closeResultSet(rs1);
               	 	SQLHelper.closeStatement(pstmt1);
               	 	pstmt1 = _db.prepareStatement("select meaning from si_lookups where lookup_type=? and lookup_code=?");
           			pstmt1.setString(1,"AXIS_NUM");
           			pstmt1.setString(2,""+ rs.getInt("AXIS_NUM"));
           			rs1 = pstmt1.executeQuery();
           			rs1.next();
               		// For example, column "Net Sales" with lookup meaning X gives the value
               		// "Net_Sales.X".
               		tempmap.put("value", rs.getString("user_column_name").replace(' ','_') +"."+rs1.getString("meaning"));
           			tempmap.put("name", rs.getString("COLUMN_TYPE"));
           			tempvect.add(tempmap);
                	}
           			
                	
                }
                
                // The collected maps are copied into an array for the template's "loop".
                HashMap alerts[] = new HashMap[tempvect.size()];
                tempvect.copyInto(alerts);
                 
                data.put("loop", alerts);
              
   
			} catch (SQLException e) {
				// On error the exception is stored as err_alert and the page data is still
				// returned.
				data.put("err_alert", e);
				Logger.error(CLASS_ID, "exception: " + e, e);
			} catch (Exception e) {
				data.put("err_alert", e);
				Logger.error(CLASS_ID, "exception: " + e, e);
			} finally {
				
				// Closed here whether or not the query succeeded, and the connection is handed
				// back.
				SQLHelper.closeStatement(pstmt1);
				SQLHelper.closeResultSet(rs1);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(csmt);
				returnConnection(_db);
			} 
        
    	return data;

    }
    
    /**
     * Returns null without checking any field.
     */
    HashMap validateFormData() 
    {
        HashMap errors = null;
       
        return errors;
    }
    
    /**
     * Get the name of the template to be used for this page.
     *
     * @return The name of the template for the page
     */
    
    String getTemplateName() 
    {
        return "filtering_colorcond_condition_wizard_template.htm";
    }
    
    /**
     * Builds the link back to the assignment popup with the new or edited condition added to the
     * carried list.
     */
    String getSubmitPage() 
    {      
    	String expression=getStringParameterValue("expression");
   	 	String condition_name=getStringParameterValue("condition_name");
   	 	String fill_color=getStringParameterValue("fill_color");
   	 	String dtag=getStringParameterValue("dtag");
   	 	String dlen=getStringParameterValue("dlen");
   	 	String dtag_edit = getStringParameterValue("dtag_edit");
   	 	String x_edit = getStringParameterValue("x_edit");
   	 	String num_edit =  getStringParameterValue("num_edit");
   	 	String x_condition_id = getStringParameterValue("x_condition_id");
   	 	
   	 	// a new condition increases the count
   	 	int newlen = Integer.parseInt(dlen);
   	 	if("N".equals(x_edit))
   	 	 newlen++;
   	 	
   	 	String nlen = new Integer(newlen).toString();
   	 	
	 	
   	 	// The final count is appended to both fragments so the target page knows how many
   	 	// conditions follow.
   	 	dtag = dtag+"&len="+nlen;
   	 	dtag_edit = dtag_edit +"&len="+nlen;
   	 	try {
			// Only the expression and name are encoded. The fill colour and the ids go into the
			// link as given.
			expression = HttpUtils.urlEncode(expression.getBytes("UTF-8"));
			condition_name = HttpUtils.urlEncode(condition_name.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
		}
	 	
         String metricid = getStringParameterValue("x_metric_id");
         String presentation_id = getStringParameterValue("x_presentation_id");
         String column_sequence = getStringParameterValue("x_column_sequence");
         String presentation_column_id = getStringParameterValue("x_presentation_column_id");
         String dashboardid =  getStringParameterValue("dashboardid");
         String submitpage="";
         // The same x_edit parameter, read again and passed on unchanged.
         String xEdit=getStringParameterValue("x_edit");
         if("N".equals(x_edit))
         {
        	 // For example, dlen "2" gives nlen "3" and
        	 // "&x_condition3=…&x_condition_name3=…&x_fill_color3=…" followed by all existing
        	 // conditions. A new condition carries no id.
        	 submitpage="Filtercolorcondassignpopup?dashboardid="+dashboardid+"&metricid="+metricid+"&presentation_id="+presentation_id+
                        "&colseq="+column_sequence+"&presentation_column_id="+presentation_column_id+"&x_condition"+nlen+"="+expression+"&x_condition_name"+nlen+"="+condition_name+"&x_fill_color"+nlen+"="+fill_color+"&x_edit="+xEdit+dtag;
         }
         else{
        	 	// An edit writes under num_edit with its id and appends dtag_edit, which leaves
        	 	// out the old values of that condition.
        	 	submitpage="Filtercolorcondassignpopup?dashboardid="+dashboardid+"&metricid="+metricid+"&presentation_id="+presentation_id+
                "&colseq="+column_sequence+"&presentation_column_id="+presentation_column_id+"&x_condition_id"+num_edit+"="+x_condition_id+"&x_condition"+num_edit+"="+expression+"&x_condition_name"+num_edit+"="+condition_name+"&x_fill_color"+num_edit+"="+fill_color+"&x_edit="+xEdit+dtag_edit;
		 }
		
        Logger.debug(CLASS_ID, "submit page: " + submitpage, null);
        return submitpage;
    }
    
    /**
     * Returns to the assignment popup with the unchanged list and the original dlen, dropping
     * whatever was entered.
     */
    String getCancelPage() 
    {
    	  String metricid = getStringParameterValue("x_metric_id");
          String presentation_id = getStringParameterValue("x_presentation_id");
          String column_sequence = getStringParameterValue("x_column_sequence");
          String presentation_column_id = getStringParameterValue("x_presentation_column_id");
          String dashboardid =  getStringParameterValue("dashboardid");
          String dtag=getStringParameterValue("dtag");
  	 	  String dlen=getStringParameterValue("dlen");
  	 	String xEdit=getStringParameterValue("x_edit");
  	 	  String submitpage="";
  	 	  dtag = dtag+"&len="+dlen;
          
	      submitpage = "Filtercolorcondassignpopup?dashboardid="+dashboardid+"&metricid="+metricid+"&presentation_id="+presentation_id+"&colseq="+
	      column_sequence+"&presentation_column_id="+presentation_column_id+"&x_edit="+xEdit+dtag;
         
        return submitpage;
    }
    
   
}

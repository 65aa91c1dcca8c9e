/*
 * Builds the popup that registers or unregisters a metric's composite view on vendor applications.
 * producePageData reads the view for x_metric_id. With metric "0" or no view it lists every vendor
 * application matching the search text; otherwise it splits the view's applications into those it
 * can be added to and those it can be removed from. Each row carries a checkbox, which is ticked
 * when its id is among those posted back in x_register_view_add or x_register_view_delete.
 * viewname also sets temp_flag, which getTemplateName reads back from the same map to choose the
 * editable or read-only template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Popup listing the vendor applications on which a metric's composite view
 * can be registered or unregistered.
 */
public class Getviewregister extends BaseFormProcessor
{
	public Getviewregister ()
	{
		setPopup(true);
	}

    HashMap producePageData()
	{
    	Connection connection = null;
    	HashMap target = getSessionData();
    	// Clearing matters because getTemplateName reads temp_flag from this map, so without it a
    	// flag left from an earlier metric could pick the wrong template.
    	target.clear();
    	
    	String searchtext = getStringParameterValue("searchtext");
        // A missing or empty search text becomes "%%", which matches every application name.
        if (searchtext == null || searchtext.length() == 0 || searchtext == "") searchtext = "%%";        
        
	    try {
			 connection = getDefaultConnection ("Getcopymetrics",false);
            
			 target.put("x_metric_id", getStringParameterValue("x_metric_id"));
		     String s_mid = getStringParameterValue("x_metric_id");
		     
		     //the composite view of the metric, if any
		     String view_name = viewname(connection, target);
		     target.put("x_view_name", view_name);
		     
             if ( "0".equals(s_mid) || view_name == null)
             {
                 //no metric or no view: list all vendor applications
                 String temp = new StringBuffer()
                         .append("select vendor_application_id, application_name from si_vendor_applications where")
                         .append(" upper(application_name) like upper('").append(SQLHelper.stringQuote(searchtext)).append("')")
                         .toString();
                 // Both helpers fill and return the same map they are given, so this reassignment
                 // keeps the same object.
                 target = put_in_initial(target, connection, temp);
             }
             else 
             {
                 //applications the view is not yet registered on can be added,
                 //those it is registered on can be removed
                 String temp = new StringBuffer()
                         .append("select VIEW_NAME, APPLICATION_TYPE_NAME, VIEW_EXIST,  VENDOR_APPLICATION_ID from ")
                         .append("si_comp_metric_view_exist_v where  metric_id='").append(SQLHelper.stringQuote(s_mid)).append("'")
                         .toString();
                 String tobuild = new StringBuffer().append(temp).append(" and upper(application_type_name) like upper('")
                         .append(SQLHelper.stringQuote(searchtext)).append("')").toString();
                 // The removable list is not narrowed by the search text, so it always shows every
                 // application the view exists on; only the addable list follows the search.
                 String del = new StringBuffer().append(temp).append(" and upper(VIEW_EXIST) like 'Y'").toString();
                 // Rows with a null VIEW_EXIST fall into neither list, because a LIKE or NOT LIKE
                 // test on NULL is not true.
                 String add = new StringBuffer().append(tobuild).append(" and upper(VIEW_EXIST) not like 'Y'").toString();
                
                 // The delete query runs second, after the add query, inside put_in_list.
                 target = put_in_list(target, connection, del, add);
             }
	    }
		catch(Exception e){
			target.put("err_alert",e);
		}
		finally{
			returnConnection(connection);
		}
		target.put("searchtext",getStringParameterValue("searchtext"));
		return (target);
    }

	HashMap put_in_list(HashMap target, Connection connection,String del_str, String add_str)
	{
        ResultSet rs1 = null;
        PreparedStatement pstmt1=null;
        // Only this path sets ".non_edit"; put_in_initial leaves it out of the map.
        target.put(".non_edit","onFocus=\"blur()\"");

        try{
	  		pstmt1=connection.prepareStatement(add_str);
			rs1 = pstmt1.executeQuery();
            Vector add_vect = new Vector();
            Vector add_vect_num = new Vector();
            Vector del_vect = new Vector();
            Vector del_vect_num = new Vector();

			// Both counters start at 0 and are raised before use, so the checkbox names run
			// checka1, checka2 and so on, and checkd1 and so on; the loop_num arrays pair each
			// name with its application id in the same order.
			int a_index=0;
            int d_index=0;
			while (rs1.next ()) {
                HashMap t = new HashMap();
                triggerRowColor(t);
                t.put("x_app_id",rs1.getString("VENDOR_APPLICATION_ID"));
                t.put("x_app_name",rs1.getString("APPLICATION_TYPE_NAME"));
                a_index++;

                HashMap numvect = new HashMap();
                numvect.put("x_app_id",rs1.getString("VENDOR_APPLICATION_ID"));
                
                //pre-check the boxes already chosen
                if (!checkExistsa(rs1.getString("VENDOR_APPLICATION_ID")) ){
                    // The box is ticked when checkExistsa finds the id among the posted add list,
                    // so the second row with a posted id renders as name "checka2" checked.
                    t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checka").append(a_index).append("\">").toString());
                }else{
                    t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checka").append(a_index).append("\" checked>").toString());
                }
                numvect.put("name",new StringBuffer().append("checka").append(a_index).toString());
                
                add_vect_num.add(numvect);
                add_vect.add(t);
            }
			// The first result set and statement are closed here before the variables are reused;
			// the finally block closes only the second pair.
			SQLHelper.closeResultSet(rs1);
			SQLHelper.closeStatement(pstmt1);
            setDarkRowColor(false);

	        pstmt1=connection.prepareStatement(del_str);
			rs1 = pstmt1.executeQuery();

			while (rs1.next ()) {
                HashMap t = new HashMap();
                triggerRowColor(t);
                t.put("x_app_id",rs1.getString("VENDOR_APPLICATION_ID"));
                t.put("x_app_name",rs1.getString("APPLICATION_TYPE_NAME"));
                d_index++;

                HashMap numvect = new HashMap();
                numvect.put("x_app_id",rs1.getString("VENDOR_APPLICATION_ID"));
                // This applies the same ticking rule to the removable list, using checkExistsd and
                // the x_register_view_delete parameter.
                if (!checkExistsd(rs1.getString("VENDOR_APPLICATION_ID")) ){
                    t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checkd").append(d_index).append("\">").toString());
                }else{
                    t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checkd").append(d_index).append("\" checked>").toString());
                }

                numvect.put("name",new StringBuffer().append("checkd").append(d_index).toString());
                
                del_vect_num.add(numvect);
                del_vect.add(t);
            }

            HashMap[] finalArr = new HashMap[add_vect.size()];
	        add_vect.copyInto (finalArr);
            target.put("loop_add",finalArr);
            // The counts are stored as strings, for example "3" for three rows.
            target.put("addCount",new StringBuffer().append("").append(add_vect.size()).toString());
            HashMap[] finalArr_num = new HashMap[add_vect_num.size()];
	        add_vect_num.copyInto (finalArr_num);
            target.put("loop_num_add",finalArr_num);

            HashMap[] FinalArr_del = new HashMap[del_vect.size()];
	        del_vect.copyInto (FinalArr_del);
            target.put("loop_delete",FinalArr_del);
            target.put("delCount",new StringBuffer().append("").append(del_vect.size()).toString());
            HashMap[] finalArr_num_del = new HashMap[del_vect_num.size()];
	        del_vect_num.copyInto (finalArr_num_del);
            target.put("loop_num_delete",finalArr_num_del);

		}
		catch(SQLException e){
			target.put("err_alert", e);
		}
		catch(Exception e){
 			target.put("err_alert",e);
		}
		finally {
            SQLHelper.closeResultSet(rs1);
            SQLHelper.closeStatement(pstmt1);
        }
		return (target);
	}

    
    /**
     * Lists every matching application as an addable row only, so loop_delete, delCount and
     * addCount are not set on this path.
     */
    HashMap put_in_initial(HashMap target, Connection connection, String temp){

	        ResultSet rs1 = null;
	        PreparedStatement pstmt1=null;
					try{
		  				pstmt1 = connection.prepareStatement(temp);
						rs1=pstmt1.executeQuery();
                        Vector vect = new Vector();
                        int index=0;
				        while(rs1.next ())
				        {
                            HashMap t = new HashMap();
                            triggerRowColor(t);
                            t.put("x_app_id",rs1.getString("VENDOR_APPLICATION_ID"));
                            boolean selected1=checkExistsa(rs1.getString("VENDOR_APPLICATION_ID"));
                            t.put("x_app_name",rs1.getString("APPLICATION_NAME"));
                            index++;

                            if (!selected1){
                                t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checka").append(index).append("\">").toString());
                            }else{
                                t.put(".box",new StringBuffer().append("&nbsp;&nbsp;&nbsp;<input type=\"checkbox\" name=\"checka").append(index).append("\" checked>").toString());
                            }
                            // Each row map carries its own checkbox name and application id, which
                            // lets the one array below serve as both loop_add and loop_num_add.
                            t.put("name",new StringBuffer().append("checka").append(index).toString());

                            vect.add(t);
                        }

					    HashMap finalArr[] = new HashMap[vect.size()];
					    vect.copyInto (finalArr);					    
						target.put("loop_add", finalArr);
						target.put("loop_num_add",finalArr);
		    }
		    catch(SQLException e){
  				target.put("err_alert", e);
		    }
		    catch(Exception e){
  				target.put("err_alert",e);
		    }
			finally {
                SQLHelper.closeStatement(pstmt1);
                SQLHelper.closeResultSet(rs1);
            }

	        return (target);
    }
        

    /**
     * Returns null without querying when the metric id is "0". Otherwise it returns the last
     * matching row's COMPOSITE_VIEW_NAME, or "0" when no row matches.
     */
    String viewname(Connection conn, HashMap target)
    {
        PreparedStatement pstmt=null;
        ResultSet rs=null;
        String view_name="0";
        

        if ("0".equals(getStringParameterValue("x_metric_id")))
            return null;

        try{
                   
            String select_sql = "select COMPOSITE_VIEW_NAME, METRIC_READY_FLAG from si_metrics where metric_id=?";
            pstmt = conn.prepareStatement(select_sql);
            pstmt.setString(1, getStringParameterValue("x_metric_id"));
            rs = pstmt.executeQuery();

            //temp_flag "1" selects the editable template
		    while (rs.next ())
		    {
                view_name=rs.getString("COMPOSITE_VIEW_NAME");
                
                // A null METRIC_READY_FLAG throws here; the exception is stored as "err_alert" and
                // the view name already read is still returned.
                if (!rs.getString("METRIC_READY_FLAG").equals("Y") || view_name == null)
                	target.put("temp_flag","1");
                else
                	target.put("temp_flag","0");
            }
        }
		catch (SQLException e) {
		    target.put("err_alert",e);
		}
		catch(Exception e)
		{
		    target.put("err_alert",e);
		}
		finally {
            SQLHelper.closeStatement(pstmt);
            SQLHelper.closeResultSet(rs);
        }
    	return view_name;
	}
 
    public boolean checkExistsa(String x_app_id){
         
        String existString=getStringParameterValue("x_register_view_add");
        
        if (existString==null || "".equals(existString))
        	return false;
        else{
            StringTokenizer st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(existString),"\u00a2");
                            for(int i=0;i<(Bringparammetricpopup.replacewithdecoded(existString)).length();i++)
                            {
                             	if(Bringparammetricpopup.replacewithdecoded(existString).equals("\u00a2"))
                             		return false;
                             	else{
                             		while(st.countTokens()>0)
                             		{
                                        if (x_app_id.equals(st.nextToken()))
                                            return true;
                                    }
			                        return false;
                            	}
                            }
            }
 		    return false;
        }

     /**
      * This uses the same token match as checkExistsa, but checks against x_register_view_delete
      * for the checkd boxes.
      */
     public boolean checkExistsd(String x_app_id){
         
        String existString=getStringParameterValue("x_register_view_delete");
        if (existString==null || "".equals(existString))
        return false;
        else{
            StringTokenizer st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(existString),"\u00a2");
            
                            for(int i=0;i<(Bringparammetricpopup.replacewithdecoded(existString)).length();i++)
                            {
                           if(Bringparammetricpopup.replacewithdecoded(existString).equals("\u00a2"))
                           		return false;
                           else{
                            while(st.countTokens()>0)
                            {
                                if (x_app_id.equals(st.nextToken()))
                                return true;
                            }
                            return false;
                            }

                            }

            }
 		   return false;
         }
 
	HashMap validateFormData()
	{
		// actionFlag defaults to "false"; only "true" rebuilds the page, so the posted ticks and
		// search text are reflected in the returned map.
		String actionFlag = getStringParameterValue("actionFlag", "false", 0);

	    if (actionFlag.equals("true"))
        {
            return producePageData();
        }
	    
	    return ((HashMap)null);
    }

	String getTemplateName() {
		HashMap target = getSessionData();
		// Only a temp_flag present and other than "1" picks the read-only template, so a missing
		// flag, as when the metric id is "0", gives the editable one.
		if ((target.get("temp_flag") != null) && !("1".equals((String)target.get("temp_flag")))) {
			return "register_view_popup_noedit_template.htm";
		}else {
			return "register_view_popup_template.htm";
		}
	}
    String getSubmitPage() { return "Submitnfirst"; }
    String getCancelPage() { return "Submitnfirst"; }
    String getExpiredPage() { return "Expiredpopup";}
}

/*
 * Builds the data for a metric search page from the request's "search1" text and the session's
 * "enterpriseid". It lists that enterprise's metrics from si_met_check_v, narrowed to names
 * containing the search text when it is given. Each row becomes a map of display values, and the
 * rows are stored as an array under "assigned_metrics". A failure stores the exception under
 * "error" instead.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

public class Managemetricsearch extends BaseFormProcessor
{
        public Managemetricsearch() { setUseWrapper(true); }
   
     HashMap producePageData()
    {
        HashMap dataHash = getSessionData();
        String idx = getStringParameterValue("search1");
        dataHash.put("Search",idx);
        dataHash.put(":search1",idx);
        // The session must hold an Integer under "enterpriseid". A missing value throws here,
        // before the try block, so it is never recorded under "error".
        int locid = ((Integer)getSession().getValue("enterpriseid")).intValue();
        dataHash.put("Entid",locid+"");
        Connection   con = null; 
        ResultSet rs = null; 
        Statement stmt = null; 

        try
        {
             // get connection from connection object
             con = getDefaultConnection("Managemetricsearch",false);
             stmt = con.createStatement();
     
		// Without "search1" every metric of the enterprise is listed. With it, single quotes are
		// doubled so the text stays inside the SQL literal, and upper() on both sides makes the
		// match case-insensitive, e.g. "cpu" matches "Disk CPU Load".
		if(idx != null)
             rs = stmt.executeQuery("select metric_id,"
			+"metric_name,metric_schedule,metric_group"
			+" from si_met_check_v "
			+" where upper(metric_name) like upper('%"+idx.replace("'", "''")+"%') and enterprise_id="+locid);
		else
             rs = stmt.executeQuery("select metric_id,"
                                +"metric_name,metric_schedule,metric_group"
                                +" from si_met_check_v "
                                +" where enterprise_id="+locid);
			

             Vector   v = new Vector(); 
             HashMap              row = null; 

             while(rs.next())
             {
		row = new HashMap();
		row.put("MetricName",rs.getString("Metric_name"));
                row.put("MetricId",new Integer(rs.getInt("Metric_id")).toString());
		row.put("EditImg","pencil.gif");
                row.put("search",idx);

		// A schedule flag of 1 gives the pencil image. Any other value gives the create-now image.
		// Both strings carry their size and border attributes after the file name.
		if(rs.getInt("metric_schedule") == 1)
                       row.put("SchdImg","pencil.gif width=24 height=21 border=0");
                else
                       row.put("SchdImg","create_now.gif  width=60 height=9 border=0 ");

		if(rs.getInt("metric_group") == 1)
                       row.put("GrpImg","pencil.gif"); 
                else 
                      row.put("GrpImg","create_now.gif"); 
			

	        v.add(row); 
             }

             // convert to an array of hashes
             HashMap   sequence[]  = new HashMap[ v.size() ]; 
             // copyInto keeps the query's row order. An empty result still stores an empty array.
             v.copyInto(sequence);   
             dataHash.put("assigned_metrics", sequence);
        }
        catch(Exception ex)
        {
            // "assigned_metrics" is put only after all rows are read, so it is absent whenever
            // this branch runs.
            dataHash.put("error", ex);
        }
        finally
        {
            try
            {
                if(rs != null) rs.close();
                if(stmt != null) stmt.close();
            } catch(Exception ex) {}
             // Close errors are swallowed above, so the connection is still handed back.
             returnConnection(con);
        }

        return dataHash;
    }

    HashMap validateFormData()
    {
      // Every submission returns null; there is nothing to check.
      return null;
    }

    String getTemplateName() { return "metric_manage_template.htmp"; }
    String getSubmitPage() { return null; }
    String getCancelPage() { return null; }
   static String fileSeparator= System.getProperties().getProperty("file.separator");

}

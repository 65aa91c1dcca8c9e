package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("unchecked")
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf {
	
	public static int createdby=1, lastupdatedby=1;
	ConvertData convert=new ConvertData();
	
	private static String STORED_PROC_NAME_METRIC_REPORT_PARAMS="call si_ems_sv.process_pf_ems_report_parms(?,?,?,?,?,?,?,?,?,?,?,?,?)"; 
	private static String STORED_PROC_NAME_METRIC_REPORTS="call si_ems_sv.process_pf_ems_metric_reports(?,?,?,?,?,?,?,?,?,?,?)"; 

	// parameter types are pairs of { java.sql.Types code (12 = VARCHAR, 4 = INTEGER), direction (0 = in, 2 = out) }
	static String[] metric_reports_params = new String[] {"x_mode","x_report_id","x_metric_id","x_parameter_column_seq",
		"x_input_metric_id","x_input_column_seq","x_input_value","x_created_by","x_last_updated_by","x_comments",
		"x_xml","x_error_code","x_error_message"};
	/**
	 * Row i gives the type and direction for metric_reports_params[i], and the row order must
	 * follow the placeholder order in STORED_PROC_NAME_METRIC_REPORT_PARAMS. There are 13 rows,
	 * one for each of the 13 "?" marks.
	 */
	public static int[][] metric_reports__params_paramtypes = new int[][] {
			{ 12, 0 }, { 4, 0 },
	        { 4, 0 }, { 4, 0 },
	        { 4, 0 }, { 4, 0 },
	        { 12, 0 }, { 4, 0 },
	        { 4, 0 }, { 12, 0 },
	        { 12, 0 }, { 4, 2 },
	        { 12, 2 } };
	
	static String[] metric_reports = new String[] {"x_mode","x_report_id","x_metric_id","x_layout_mode","x_display_order",
		"x_created_by","x_last_updated_by","x_comments","x_xml","x_error_code","x_error_message"};
	/**
	 * There are 11 rows, matched one to one with metric_reports and with the 11 placeholders in
	 * STORED_PROC_NAME_METRIC_REPORTS.
	 */
	public static int[][] metric_reports_paramtypes = new int[][]{ { 12, 0 },
		{ 4, 0 }, { 4, 0 },
		{ 4, 0 }, { 4, 0 },
		{ 4, 0 }, { 4, 0 },
		{ 12, 0 }, { 12, 0 },
		{ 4, 2 }, { 12, 2 } };

	/**
	 * Imports a push infolet in a fixed order: version record, infolet details, columns,
	 * table/view creation, then the parameter and filter sections, and finally the version update.
	 * Any exception stops the rest and is only logged.
	 */
	public void importPushInfoletObject(Connection con ,String XMLFileName,int sourceId, int createdBy, double releaseversion) {
		    	
		  HashMap hmPushInfolet = null; HashMap hmIupPullInfoletInputParameters=null;
		  HashMap hmInputFilters = null; HashMap hmInputFilterParameters = null; HashMap hmDefaultFilters = null; 
		  HashMap hmDefaultFilterParameters = null; HashMap hmDefaultParameters =null;
		
		   	try{
	    		String xmlContents = createResultXML(con,XMLFileName);
		    	Document xmldoc = parseSysmtemiXML(xmlContents);
		        Element rootNode = xmldoc.getDocumentElement();
		       
				// When no processing is required, the method returns before any version record or
				// database change is made.
				if(!checkProcessRequired(rootNode))
				{
					IupXMLlayer.debuglog("IupXMLPushInfolet","Processing Not needed for " +XMLFileName);
					return;
				}
	    		String strQuery[][]=createstringarray(con,"IUP-PUSHINFOLET");
	    		ArrayList pushinfoletDetails=getXMLHashMap(rootNode,strQuery,"INFOLET_DETAILS",con,"IUP-PUSHINFOLET");
    			if(pushinfoletDetails.size() > 0 )
    				hmPushInfolet = CleanHashmap((HashMap)pushinfoletDetails.get(0), strQuery);
		   		Iupmoduleversion iupversion=new Iupmoduleversion();
	    		double versionno=1.00;
    			
    			String metricName=hmPushInfolet.get("METRIC_NAME") +"";
    			int metricId= convert.getMetricId(con, sourceId, metricName);
    			// A nonzero id means the metric already exists on the target. Its current
    			// configuration is exported into the version record before it is changed.
    			if(metricId != 0){
	    			versionno = iupversion.insertVersionRecord(con, metricId, metricName,"PushInfolet", "",iupversion.exportGoodConfiguredxml(con, metricId,"PUSHINFOLET", sourceId), createdBy, releaseversion);
    			}
    			
    			int targetmetricId = processPushInfoletDetails(con,hmPushInfolet, sourceId);
	    		
    			// With no target metric there is nothing to attach columns or filters to. The
    			// version update at the end is also skipped.
    			if(targetmetricId == 0)
    				return;
	    		String iupoperationmode = getOperationdetails(con, "IUP-PUSHINFOLET",hmPushInfolet.get("IUP_MESSAGE") +"") + "";
	    		IupXMLlayer.debuglog("IupXMLPushInfolet","Inside the IUP import push infolet"+iupoperationmode);
	    		// For a metric created by this import, the version record is written after
	    		// creation and has no prior configuration.
	    		if(metricId == 0 && targetmetricId != 0){
	    			versionno = iupversion.insertVersionRecord(con, targetmetricId, metricName,"PushInfolet", "",null, createdBy, releaseversion);
	    		}
	    		String strQuerynew[][]=createstringarray(con,"IUP-PUSHINFOLET_COLUMNS"); 
		    	ArrayList pushinfoletColumns=getXMLHashMap(rootNode,strQuerynew,"PUSH_INFOLET_FIELDS",con,"IUP-PUSHINFOLET_COLUMNS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of cols=" + pushinfoletColumns.size());
    			for(int i=0;i<=pushinfoletColumns.size()-1;i++)
    			{
    				processMetricColumnsDBChange(con,CleanHashmap((HashMap)pushinfoletColumns.get(i),strQuerynew), targetmetricId,sourceId,iupoperationmode);
    			}
	
		    	// This runs only after every column change has been applied.
		    	processCreateTableView(con,targetmetricId,rootNode);

//					IUP push infolet input parameters
		    	strQuerynew = createstringarray(con,"IUP-PUSHINFOLET_PARAMETERS");
		    	ArrayList pushinfoletInputparam = getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_PARAMETERS",con,"IUP-PUSHINFOLET_PARAMETERS");
			   	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletInputparam.size());
		    	for(int i=0;i<=pushinfoletInputparam.size()-1;i++)
		    	{
		    		hmIupPullInfoletInputParameters = CleanHashmap((HashMap)pushinfoletInputparam.get(i),strQuerynew);
		    		String iuppushinfoletpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_PARAMETERS",hmIupPullInfoletInputParameters.get("IUP_MESSAGE") +"") + "";
		    		// Only rows whose mode resolves to DELETE are applied in this loop. All other
		    		// modes are skipped.
		    		if((iuppushinfoletpmsgmode).equals("DELETE"))
		    		processMetricInputParametersDB(con,hmIupPullInfoletInputParameters,targetmetricId, sourceId);
		    	}
//		    		IUP push infolet default parametes 
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
		    	ArrayList pushinfoletDefaultparam=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAUT_INPUT_PARAMETERS",con,"IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletDefaultparam.size());
		    	for(int i=0;i<=pushinfoletDefaultparam.size()-1;i++)
		    	{
		    		hmDefaultParameters=CleanHashmap((HashMap)pushinfoletDefaultparam.get(i),strQuerynew);
		    		String iuppushinfoletdpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS",hmDefaultParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdpmsgmode).equals("DELETE"))
		    			processMetricDefaultParametersDB(con,hmDefaultParameters,targetmetricId, sourceId);
		    	}
		    	
		    	//IUP push infolet input filters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_INPUT_FILTERS");
		    	ArrayList pushinfoletInputfilters=getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_FILTERS",con,"IUP-PUSHINFOLET_INPUT_FILTERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of Filters=" + pushinfoletInputfilters.size());
		    	for(int i=0;i<=pushinfoletInputfilters.size()-1;i++)
		    	{
		    		hmInputFilters=CleanHashmap((HashMap)pushinfoletInputfilters.get(i),strQuerynew);
		    		String iuppushinfolettInputfiltermsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_INPUT_FILTERS",hmInputFilters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfolettInputfiltermsgmode).equals("DELETE"))
		    		processMetricInputFiltersDBChange(con,hmInputFilters,targetmetricId, sourceId);
		    	}
		    	
		    	//IUP push infolet default filter
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_FILTERS");
		    	ArrayList pushinfoletDefaultfilter=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAULT_FILTERS",con,"IUP-PUSHINFOLET_DEFAULT_FILTERS");
		    	IupXMLlayer.debuglog("IupXMLPushInfolet","no of Filters=" + pushinfoletDefaultfilter.size());
		    	for(int i=0;i<=pushinfoletDefaultfilter.size()-1;i++)
		    	{
		    		hmDefaultFilters=CleanHashmap((HashMap)pushinfoletDefaultfilter.get(i),strQuerynew);
		    		String iuppushinfoletdpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_FILTERS",hmDefaultFilters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdpmsgmode).equals("DELETE"))
		    			processMetricDefaultFiltersDBChange(con,hmDefaultFilters,targetmetricId, sourceId);
		    	}
		    	
		    	
		    	//IUP push infolet input filters parameters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		      	ArrayList pushinfoletInputfiltersparams=getXMLHashMap(rootNode,strQuerynew,"COLUMN_INPUT_FILTER_PARAMETERS",con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		      	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletInputfiltersparams.size());
		       	for(int i=0;i<=pushinfoletInputfiltersparams.size()-1;i++)
		       	{
		       		hmInputFilterParameters=CleanHashmap((HashMap)pushinfoletInputfiltersparams.get(i),strQuerynew);
		       		String iuppushinfoletifpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS",hmInputFilterParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletifpmsgmode).equals("DELETE"))
		    			processMetricInputFilterParametersDBChange(con,hmInputFilterParameters,targetmetricId, sourceId);
		       	}
		       	
		    	//IUP push infolet default filters parameters
		    	strQuerynew=createstringarray(con,"IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS");
		       	ArrayList pushinfoletDefaultfilterparams=getXMLHashMap(rootNode,strQuerynew,"COLUMN_DEFAULT_FILTER_PARAMETERS",con,"IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
		       	IupXMLlayer.debuglog("IupXMLPushInfolet","no of parameters=" + pushinfoletDefaultfilterparams.size());
		   
		        for(int i=0;i<=pushinfoletDefaultfilterparams.size()-1;i++)
		       	{
		       		hmDefaultFilterParameters=CleanHashmap((HashMap)pushinfoletDefaultfilterparams.get(i),strQuerynew);
		       		String iuppushinfoletdfpmsgmode = getOperationdetails(con, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS",hmDefaultFilterParameters.get("IUP_MESSAGE") +"") + "";
		    		if((iuppushinfoletdfpmsgmode).equals("DELETE"))
		    			processMetricDefaultFilterParametersDBChange(con,hmDefaultFilterParameters,targetmetricId, sourceId);
		       	}
		   	// The version number comes from whichever insertVersionRecord call ran. It keeps the
		   	// starting value of 1.00 if neither ran.
		   	iupversion.updateVersionRecord(con,createdBy,targetmetricId,versionno,"PushInfolet");
	    	}
		    catch(Exception ex)
		    {
		    	 // Failures are logged and not rethrown, so the caller cannot tell a failed import
		    	 // from a successful one.
		    	 errorlog("IupXMLPushInfolet","Importing   PushInfolet ","Import",ex + "");
			}
		}
		/**
		 * Applies one push infolet report parameter row to the target. It resolves the report,
		 * filter, parameter and input infolet ids, then runs the mode from IUP_MESSAGE. Errors are
		 * logged and not rethrown.
		 */
		public int processPushInfoletReportParameterDetails(Connection con, HashMap hm,  int targetsourceId, int metricId, int iupsourceId)
		{
			CallableStatement cStmt=null;
			String mode = null;

			try{	

				mode=getOperationdetails(con,"IUP-FORM-REPORTS_PARAM", hm.get("IUP_MESSAGE")+"") + "";
				// When there is nothing to change, the method returns without touching the
				// database. The return value is always the metricId passed in.
				if(mode.equals("No Change"))
					return metricId;
				int reportId = convert.getReportId(con, (hm.get("REPORT_NAME") + ""), iupsourceId, targetsourceId);
		        // A reportId of 0 means the report was not resolved on the target, so the row is
		        // skipped.
		        if(reportId==0)
		        	return metricId;
		     	
		        
		        // Filter Name and Id 
		    	 int filterId=convert.getReportFilterId(con, reportId, (hm.get("FILTER_NAME") + ""));
		    	  // Parameter Name and Id 
		    	 int parameterId=convert.getreportParameterId(con, reportId,filterId, (hm.get("PARAMETER_NAME") + ""));
		    	 
		    	// infolet Name and Id
			    int inputmetricId=convert.getMetricId(con, targetsourceId, (hm.get("INPUT_INFOLET")+""));
			   // infolet column sequence
			    int inputparameterId=convert.getMetricSeq(con, inputmetricId, (hm.get("INPUT_INFOLET_COLUMN")+""));
			    

		        // INSERT and UPDATE go through the stored procedure. DELETE is issued as plain SQL
		        // below.
		        if(mode.equals("INSERT") || mode.equals("UPDATE") )
		        {
		    		HashMap output=new HashMap();
		    		output.put("x_mode", mode);
		    		output.put("x_metric_id", String.valueOf(metricId));
		    		output.put("x_report_id",String.valueOf(reportId));
		    		output.put("x_parameter_column_seq",String.valueOf(parameterId));
		    		output.put("x_input_metric_id",String.valueOf(inputmetricId));
		    		output.put("x_input_column_seq",String.valueOf(inputparameterId));
		    		// The static createdby and lastupdatedby fields are used here, not the
		    		// createdBy argument of importPushInfoletObject.
		    		output.put("x_created_by", String.valueOf(createdby));
		    		output.put("x_last_updated_by", String.valueOf(lastupdatedby));
		    		output.put("x_xml", " ");
		    		output.put("x_comments", " ");
		    		
		    		debuglog("IupXMLPushInfolet","executing the Push Infolet report parameters procedure ");
		            cStmt=SQLHelper.prepareCallableStatement(con,metric_reports_params ,metric_reports__params_paramtypes, IupXMLPushInfolet.STORED_PROC_NAME_METRIC_REPORT_PARAMS , output,false);
		            
		    		cStmt.execute();
		    		// Positions 12 and 13 are the two OUT entries ({4, 2} and {12, 2}) in
		    		// metric_reports__params_paramtypes, that is x_error_code and x_error_message.
		    		// They must be read before the statement is closed.
		    		int errorcode=cStmt.getInt(12);
		    	    String errormessage=cStmt.getString(13);
		    	debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
		 
		    		cStmt.close();
		    		// Each row is committed or rolled back on its own, based on the procedure's
		    		// error code. A nonzero code undoes only this row's uncommitted work.
		    		if(errorcode!=0)
				    {
						con.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, errormessage +"");
					}
					else{
						con.commit();
						}
		        }
		        else if(mode.equals("DELETE"))
		        {	
		        	  // Binding is by position, so 1 is metric_id, 2 is report_id and 3 is
		        	  // PARAMETER_COLUMN_SEQ, whatever order the setters run in.
		        	  cStmt=con.prepareCall("delete from SI_REPORT_EMS_PARAMETERS where metric_id=? and report_id=? and PARAMETER_COLUMN_SEQ=?");
		        	  cStmt.setInt(3, parameterId);
		        	  cStmt.setInt(2, reportId);
		        	  cStmt.setInt(1, metricId);
		        	  cStmt.execute();
		        	  con.commit();
		        	cStmt.close();
		        	
		        }
			}			
		    catch(SQLException e){
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, e +"");
		    }
		    catch(Exception e)
		    {
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report Parameters "+hm.get("REPORT_NAME") +" Parameter ..."+hm.get("PARAMETER_NAME"), mode, e +"");
		    }
		    finally
		    {
		        // cStmt is still null after an early return or a lookup failure. It can also be
		        // closed already. Any error here is ignored so that the finally block never
		        // throws.
		        try{cStmt.close();}catch(Exception e){}
		    }
			return metricId;
			
		}
	
		/**
		 * Applies one push infolet report row, covering layout mode and display order, to the
		 * target metric. Errors are logged and not rethrown.
		 */
		public int processPushInfoletReportDetails(Connection con, HashMap hm,  int targetsourceId, int metricId, int iupsourceId)
		{
			CallableStatement cStmt=null;
			String mode = null;

			try{	
				
				mode=getOperationdetails(con,"IUP-FORM-REPORTS", hm.get("IUP_MESSAGE")+"") + "";
				
				if(mode.equals("No Change"))
					return metricId;
				int reportId =convert.getReportId(con, (hm.get("REPORT_NAME")+""), iupsourceId, targetsourceId);
				// A report that is not resolved (id 0) is skipped without a database call.
				if(reportId==0)
		        	return metricId;
			  String layoutmode="";
			  String layoutmode1=hm.get("LAYOUT_MODE")+"";
			  // The layout text is turned into its stored code, so Link becomes "1" and Inline
			  // becomes "2". Any other value is passed on as "".
			  if(layoutmode1.equals("Link"))
					layoutmode="1" ;
			  else if(layoutmode1.equals("Inline"))
					layoutmode="2" ;
		       

		        // Here INSERT and DELETE go through the stored procedure, and UPDATE is a direct
		        // SQL update below. This is the reverse of
		        // processPushInfoletReportParameterDetails, where DELETE is the direct statement.
		        if(mode.equals("INSERT") || mode.equals("DELETE") )
		        {
		    		HashMap output=new HashMap();
		    		output.put("x_mode", mode);
		    		output.put("x_metric_id", String.valueOf(metricId));
		    		output.put("x_report_id",String.valueOf(reportId));
		    		output.put("x_layout_mode",String.valueOf(layoutmode));
		    		output.put("x_display_order",String.valueOf(hm.get("DISPLAY_ORDER")));
		    		debuglog("IupXMLPushInfolet","layout mode"+layoutmode);
		    		output.put("x_created_by", String.valueOf(createdby));
		    		output.put("x_last_updated_by", String.valueOf(lastupdatedby));
		    		output.put("x_xml", " ");
		    		output.put("x_comments", " ");
		    		debuglog("IupXMLPushInfolet","Executing the push infolet report details procedure");
		            cStmt=SQLHelper.prepareCallableStatement(con,metric_reports ,metric_reports_paramtypes, IupXMLPushInfolet.STORED_PROC_NAME_METRIC_REPORTS , output,false);
		            
		    		cStmt.execute();
		    		// Positions 10 and 11 are the OUT entries x_error_code and x_error_message in
		    		// metric_reports_paramtypes. Adding or removing a parameter shifts these
		    		// indexes.
		    		int errorcode=cStmt.getInt(10);
		    	    String errormessage=cStmt.getString(11);
		    	    debuglog("IupXMLPushInfolet","error code no.:"+errorcode);
		 
		    	    cStmt.close();
		    		if(errorcode!=0)
				    {
						con.rollback();
						errorlog("IupXMLPushInfolet", "Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, errormessage + "");
					}
					else{
						con.commit();
						}
		        }
		        else if(mode.equals("UPDATE"))
		        {	
		        	try{
		        	String displayorder=String.valueOf(hm.get("DISPLAY_ORDER")); 
		        	String updatequery1="update si_metric_ems_reports set layout_mode=?," +
		        			"display_order=? where metric_id=? and report_id=?";
		        	debuglog("IupXMLPushInfolet","Updating push infolet report details procedure...."+updatequery1);
		        	 PreparedStatement pStmt=con.prepareStatement(updatequery1);
		        	 try{
		        		 pStmt.setString(1, layoutmode);
		        		 pStmt.setString(2, displayorder);
		        		 pStmt.setInt(3, metricId);
		        		 pStmt.setInt(4, reportId);
		        		 pStmt.executeUpdate();
		        	 }
		        	 finally{
		        		 pStmt.close();
		        	 }
		        	 // The commit is reached only if the update did not throw. Otherwise the inner
		        	 // catch logs the error and nothing is committed here.
		        	 con.commit();
		  
		        	}
		        	 catch(SQLException se)
			         {
			        	 
			        	 errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, se +"");
			         }
			        catch(Exception ex)
			        {
			        	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, ex +"");
			        	
			        }
		        	
		        }	
		        
			}			
		    catch(SQLException e){
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, e +"");
		    }
		    catch(Exception e)
		    {
		    	errorlog("IupXMLPushInfolet","Importing   PushInfolet Report "+hm.get("REPORT_NAME") , mode, e +"");
		    }
		    finally
		    {
		        try{cStmt.close();}catch(Exception e){}
		    }
			return metricId;
			
		}
	
	

}

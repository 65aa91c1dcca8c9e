package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the filter, parameter, column and schedule sections of a merged infolet document. Each
 * section combines the nodes of the input XML with the rows stored for metric_id; a metric_id of 0
 * means no database rows are used.
 */
public final class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
	ConvertData convert = new ConvertData();
	
	/**
	 * The WHERE clause is always false, so this returns no rows. It stands in for the real query
	 * when metric_id is 0. It has no placeholder, which is why parameters are bound only when
	 * metric_id is not 0.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

	//prepares metric_filter_details section from database and metric xml
	public Element processMetricFilterDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		// Created before the try so the caller always gets a non-null element, even when
		// processing fails part way.
		Element metric_filter_details = merged_doc.createElement("METRIC_FILTER_DETAILS");
		ResultSet results = null;
		PreparedStatement stmt = null;
		try {
			Element childNode = null;
			String templateName = "IUP-METRIC-FILTERS";
			String xpath = "METRIC_FILTER";
			 NodeList nodelist = regenrateElement.getElementsByTagName(xpath);
			 // prepare the Data from the Metadata (Repository Related Values)
			 String[][] stringarray = createstringarray(conn,templateName);

			 for (int len = 0; len <= nodelist.getLength() - 1; len++) {
			 		try{
             		     	childNode = (Element) nodelist.item(len);
             			 	String filterName = getObjectName(childNode,"FILTER_NAME");
		 		 			convert.getFilterId(conn,metric_id,filterName);
			 				
		 		 			String filterQuery = null;
		 		 			if(metric_id != 0)
		 		 			{			 			
		 			 			 // metric_id is an int, so concatenating it adds only digits. The
		 			 			 // filter name comes from the XML and is bound as a parameter
		 			 			 // instead.
		 			 			 filterQuery = new StringBuffer().append("SELECT FILTER_NAME, EXPRESSION FILTER_EXPRESSION, DESCRIPTION FILTER_DESCRIPTION,"
		 			 					+ "NVL(MASK_FLAG,0) MASK_FLAG,MASK_VALUE,MANDATORY_FLAG,XML,COMMENTS FROM   "
		 			 					+ "si_metric_filters_t WHERE  metric_id ="+metric_id).append(" AND FILTER_NAME=?").toString();
		 			 			 
		 		 			}
		 		 			else
		 		 			{
		 		 				filterQuery = failed_query;
		 		 			}
		 		 			IupXMLlayer.debuglog("IupXMLInfolet","insert " + filterQuery);
	 				    	stmt = SQLHelper.prepareStatement(conn,filterQuery);
	 			    		if(stmt != null) {
	 			    			if(metric_id != 0) {
	 			    				// The bind must stay behind the same metric_id check as the
	 			    				// query choice. failed_query has no "?", and setString on it
	 			    				// would fail.
	 			    				stmt.setString(1, filterName);
	 			    			}
	 			    			results = SQLHelper.executeQuery(conn,stmt);
			 
	 				     metric_filter_details.appendChild(combineXMLandDatabaseValues(results,
			 			 childNode, merged_doc, "METRIC_FILTER", stringarray, "METRIC_FILTER",templateName,conn));
	 			 		}
					} finally {
						// Closes this filter's result set and statement before the next iteration
						// prepares new ones. Without this, every iteration but the last would
						// leave its statement open.
						SQLHelper.closeResultSet(results);
					    SQLHelper.closeStatement(stmt);
					}
			 	}
			 		//GetResultsetNodes pulls the entire resultset and creates one METRIC_FILTER tag per database record;
			    	//these tags are matched with the input xml records, and nodes of the input xml
			 		//that have no matching database record are deleted

			 		// Prepare the Resultset
			 		String  filterQuery  = null;
			 		if(metric_id != 0)
		    		{			 			
			    		 // Same columns as the per-filter query but without the FILTER_NAME
			    		 // condition. All filters of the metric are read so checkNodesToDelete can
			    		 // compare them by FILTER_NAME.
			    		 filterQuery = new StringBuffer().append("SELECT FILTER_NAME, EXPRESSION FILTER_EXPRESSION, DESCRIPTION FILTER_DESCRIPTION,"
			    					+ "NVL(MASK_FLAG,0) MASK_FLAG,MASK_VALUE,MANDATORY_FLAG,XML,COMMENTS FROM   "
			    					+ "si_metric_filters_t WHERE  metric_id ="+metric_id).append("").toString();
			    		 
		    		}
		    		else
		    		{
		    			filterQuery = failed_query;
		    		}
		    		IupXMLlayer.debuglog("IupXMLInfolet","delete sql=>" + filterQuery);
		   	    	stmt = SQLHelper.prepareStatement(conn,filterQuery);
		    		if(stmt != null) {
		    			results = SQLHelper.executeQuery(conn,stmt);
		    			Element result_element_xml = GetResultsetNodes(results,stringarray, merged_doc, 
		    			"METRIC_FILTER","DATABASE_XML");
		    			// GetResultsetNodes has already read the whole result set into an element,
		    			// so it can be closed here.
		    			SQLHelper.closeResultSet(results);
		    			SQLHelper.closeStatement(stmt);
		    			
			    	    metric_filter_details =  checkNodesToDelete(metric_filter_details,result_element_xml,regenrateElement,"METRIC_FILTER",merged_doc,stringarray,new String[] {"FILTER_NAME"},
		    			"METRIC_FILTER","SINGLENODE",templateName,conn);
		    		}   
		    		
		    		// The finally block still runs after this return and closes the last statement
		    		// a second time.
		    		return metric_filter_details;
		}
		catch(Exception e) {
			 // Errors are logged, not rethrown. The caller receives whatever filter nodes were
			 // appended before the failure.
			 errorlog("IupXMLInfolet","Processing Infolet Filters","Processing","" +e);
		}
		finally
		{
			SQLHelper.closeResultSet(results);
		    SQLHelper.closeStatement(stmt);
		}
		return metric_filter_details;
	}

	
	//prepares metric_parameter_detail from database and metric xml
	public Element processMetricParameterDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		Element metric_parameter_details = merged_doc.createElement("METRIC_PARAMETER_DETAILS");
		ResultSet rsresultset = null;
		PreparedStatement stmt = null;
		
		try {
			    Element childNode = null;
			    String templateName = "IUP-METRIC-PARAMETERS";
			    String xpathForCreatingChildNode = "METRIC_PARAMETER";
			    NodeList nodelist = regenrateElement.getElementsByTagName(xpathForCreatingChildNode);
			    // prepare the Data from the Metadata (Repository Related Values)
			    String[][] stringarray = createstringarray(conn,templateName);

			 	String filterSeq = null;
			    for (int len = 0; len <= nodelist.getLength() - 1; len++) {
			    	// getElementsByTagName returns every descendant, including parameters nested
			    	// inside a METRIC_FILTER. The parent check below drops those.
			    	childNode = (Element) nodelist.item(len);
			      	// Parameters nested in a METRIC_FILTER are skipped
		          				if (!childNode.getParentNode().getNodeName()
		          						.equals("METRIC_FILTER")) {
		          					filterSeq = getObjectName(childNode,"SEQUENCE_NUMBER");

		          					String  parameterQuery  = null;
		          					if(metric_id != 0)
		                    		{			 			
		          						 // The "nvl(action_id,0)=0" condition appears in both
		          						 // parameter queries. The per-node lookup and the deletion
		          						 // check therefore see the same set of rows.
		          						 parameterQuery = new StringBuffer().append("SELECT PARAMETER_NAME as PARAM_NAME,SEQUENCE_NUMBER,"
		          							+ "si_iup_sv.si_xml_get_ms_data_type(parameter_type) DATA_TYPE,"
		          							+ "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PARAMETER_MODE',PARAMETER_MODE) as PARAM_MODE,"
		          							+ "si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,"
		          							+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN"
		              			             + ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,"
		              			           + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,"
		                      		     + "DEFAULT_VALUE,INCREMENTAL_KEY,TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,"
		                      		     + "XML,COMMENTS,PARAMETER_DESC as PARAM_DESC,PARAMETER_MANDATORY as PARAM_MANDATORY FROM SI_PARAMETERS WHERE METRIC_ID="+metric_id).append(
		          					              " AND SEQUENCE_NUMBER=?").append(
		          					              " and nvl(action_id,0)=0").toString();
		                    		} else
		                    		{
		                    		    parameterQuery = failed_query;
		                    		}
		                    		stmt = SQLHelper.prepareStatement(conn,parameterQuery);
		                    		if(stmt != null) {
		                    			if(metric_id != 0) {
		                    				// SEQUENCE_NUMBER is read from the XML as text and
		                    				// bound as a string.
		                    				stmt.setString(1, filterSeq);
		                    			}
		                    			rsresultset = SQLHelper.executeQuery(conn,stmt);
		                    			metric_parameter_details.appendChild(combineXMLandDatabaseValues(
		          					rsresultset, childNode, merged_doc, "SINGLENODE",
		    					    stringarray, "METRIC_PARAMETER",templateName,conn));
		                    			SQLHelper.closeResultSet(rsresultset);
		                    			SQLHelper.closeStatement(stmt);
		                    		}
		          					         					
		          				}
			    	}
			    	
			    	//GetResultsetNodes pulls the entire resultset; nodes of the input xml
			    	//that have no matching database record are deleted
	    			String  parameterQuery  = null;
	    			if(metric_id != 0)
            		{			 			
	    				// Parameters are matched for deletion on SEQUENCE_NUMBER alone. This call
	    				// passes "INFOLET_SPEC" where the filter and column sections pass
	    				// "SINGLENODE".
	    				parameterQuery = new StringBuffer().append("SELECT PARAMETER_NAME as PARAM_NAME,SEQUENCE_NUMBER,"
		          			+ "si_iup_sv.si_xml_get_ms_data_type(parameter_type) DATA_TYPE,"
		          			+ "si_iup_sv.SI_XML_GET_DISPLAY_VALUE('PARAMETER_MODE',PARAMETER_MODE) as PARAM_MODE,"
		          			+ "si_iup_sv.SI_XML_GET_METRIC_NAME(SOURCE_METRIC_ID) as SOURCE_INFOLET_NAME,"
		          			+ "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_METRIC_SEQ)as SOURCE_INFOLET_COLUMN"
		      			             + ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ)as SOURCE_DISPLAY_COLUMN,"
		      			           + "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) as LOV_TYPE,"
		             		     + "DEFAULT_VALUE,INCREMENTAL_KEY,TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,to_char(end_date,'dd-MON-yyyy') as END_DATE,"
		             		     + "XML,COMMENTS,PARAMETER_DESC as PARAM_DESC,PARAMETER_MANDATORY as PARAM_MANDATORY FROM SI_PARAMETERS WHERE METRIC_ID="+metric_id).append(
			              " and nvl(action_id,0)=0" ).toString();
	    		}     else
	    		{
	    			parameterQuery = failed_query;
	    		}
	    			IupXMLlayer.debuglog("IupXMLInfolet",parameterQuery);
			    	 stmt = SQLHelper.prepareStatement(conn,parameterQuery);
	    			if(stmt != null) {
	    				rsresultset = SQLHelper.executeQuery(conn,stmt);
			         	 metric_parameter_details =	checkNodesToDelete(metric_parameter_details, 
			    			 	GetResultsetNodes(rsresultset,stringarray, merged_doc, 
				                     				"METRIC_PARAMETER","DATABASE_XML"),regenrateElement,"METRIC_PARAMETER",
			    			    merged_doc, stringarray, new String[] { "SEQUENCE_NUMBER"},
			    				"METRIC_PARAMETER","INFOLET_SPEC",templateName,conn);
			    				SQLHelper.closeResultSet(rsresultset);
		    					SQLHelper.closeStatement(stmt);
	    				}   
			    	 
			    	
		}
		catch(Exception e) {
			  errorlog("IupXMLInfolet","Processing Infolet parameters","Processing","" +e);
		}
		finally
		{
			// Close failures are swallowed here so they cannot replace the section being returned.
			try {
		    SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
		return metric_parameter_details;
	}
	
	//prepares metric_column_details section from database and metric xml
	public Element processMetricColumnDetails(Connection conn,Element regenrateElement,Document merged_doc,int metric_id) {
		// Combine the INFOLET_FIELDS nodes with the database records
		// and create a xml
		ResultSet rsresultset = null;
		PreparedStatement stmt = null;
		Element metric_column_details = merged_doc.createElement("METRIC_COLUMN_DETAILS");
		try {
			Element childNode =null;
			String seqNumber = null;
			String resultColumn = null;
			String templateName = "IUP-METRIC-COLUMNS";
			String xpath = "INFOLET_FIELDS";
			String[][] stringarray = null;
			
			// prepare the Data from the Metadata (Repository Related Values)
			stringarray = createstringarray(conn,templateName);

			// Collection of INFOLET_FIELDS Nodes
			NodeList nodelist = regenrateElement.getElementsByTagName(xpath);

			// A column is identified by COLUMN_SEQUENCE and RESULT_COLUMN_NAME together; the two
			// binds follow the order of the "?" markers.
			for (int len = 0; len <= nodelist.getLength() - 1; len++) {
				childNode = (Element) nodelist.item(len);
				seqNumber = getObjectName(childNode,"COLUMN_SEQUENCE");
				resultColumn = getObjectName(childNode,"RESULT_COLUMN_NAME");

			String  parameterQuery  = null;
			if(metric_id != 0)
		    		{			 			
			parameterQuery = new StringBuffer().append("SELECT COLUMN_NAME,COLUMN_SEQUENCE,RESULT_COLUMN_NAME,"
					+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME"
					+ ",si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM,NVL(MASK_COLUMN_FLAG,'N') "
                    + "MASK_COLUMN_FLAG,INCREMENTAL_KEY,XML,COMMENTS FROM SI_METRIC_COLUMNS "
					+ "WHERE METRIC_ID="+metric_id)
					.append(" AND COLUMN_SEQUENCE=?")
					.append(" AND RESULT_COLUMN_NAME=?")
					.toString();
		    		}     else
		    		{
		    			 parameterQuery = failed_query;
		    		}
					stmt = SQLHelper.prepareStatement(conn,parameterQuery);
					if(stmt != null) {
						if(metric_id != 0) {
							stmt.setString(1, seqNumber);
							stmt.setString(2, resultColumn);
						}
						rsresultset = SQLHelper.executeQuery(conn,stmt);
				metric_column_details.appendChild(combineXMLandDatabaseValues(
						rsresultset, childNode, merged_doc, "INFOLET_FIELDS",
						stringarray, "INFOLET_FIELDS",templateName,conn));
						SQLHelper.closeResultSet(rsresultset);
					SQLHelper.closeStatement(stmt);}
			}
		String  parameterQuery  = null;
		if(metric_id != 0)
    		{			 			
			parameterQuery = new StringBuffer().append("SELECT COLUMN_NAME,COLUMN_SEQUENCE,RESULT_COLUMN_NAME,"
				+ "si_iup_sv.si_xml_get_display_value('COLUMN_TYPE',COLUMN_TYPE) COLUMN_TYPE,USER_COLUMN_NAME,"
				+ "si_iup_sv.si_xml_get_display_value('AXIS_NUM',AXIS_NUM) AXIS_NUM,NVL(MASK_COLUMN_FLAG,'N') "
                + "MASK_COLUMN_FLAG,INCREMENTAL_KEY,XML,COMMENTS FROM SI_METRIC_COLUMNS "
				+ "WHERE METRIC_ID="+metric_id
				).append("").toString();
    		}     else
    		{
    			parameterQuery = failed_query;
    		}
    		stmt = SQLHelper.prepareStatement(conn,parameterQuery);
    		if(stmt != null) {
    				rsresultset = SQLHelper.executeQuery(conn,stmt);
    					// The deletion check matches on the same two keys as the per-node lookup,
    					// listed here as RESULT_COLUMN_NAME then COLUMN_SEQUENCE.
    					metric_column_details = checkNodesToDelete(metric_column_details,GetResultsetNodes(rsresultset,stringarray, merged_doc, 
    			"INFOLET_FIELDS","DATABASE_XML"),regenrateElement,	"INFOLET_FIELDS",merged_doc,stringarray,
    			new String[] {"RESULT_COLUMN_NAME","COLUMN_SEQUENCE"},"INFOLET_FIELDS","SINGLENODE",templateName,conn);
    					SQLHelper.closeResultSet(rsresultset);
    				SQLHelper.closeStatement(stmt);}

		}
		catch(Exception e) {
			 errorlog("IupXMLInfolet","Processing Infolet columns","Processing","" +e);
		}
		finally
		{
			try {
			SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
		return metric_column_details;
	}


	
	//Gets the type of the schedule
	public String getScheduleType(Element childnode) {
		NodeList nodelist = null;
		String temp_type = null;
		temp_type = "HOURLY";
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return  temp_type;
		}
		temp_type = "DAILY";
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		
		temp_type = "MONTHLY"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}

		temp_type = "FIXED_FROM_START_TIME"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}


		temp_type = "FIXED_FROM_RUN_COMPLETION"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		
		temp_type = "FIXED_BY_DAY_TIME"; 
		nodelist = childnode.getElementsByTagName(temp_type); 
			if(nodelist.getLength() != 0) {
		return temp_type;
		}
		return  "SPECIFIC_DATE_TIME"; 
	}
	//Gets Display Interval
	public String  getDisplayIntervalValue(Element childnode) {
		String display_interval = null;
		String	nodeName = null;
		NodeList nodelist = null;
		nodeName	= getScheduleType(childnode);
		if (nodeName.equals("FIXED_FROM_START_TIME")
				|| nodeName.equals("FIXED_FROM_RUN_COMPLETION")) {
			nodelist = childnode.getElementsByTagName(nodeName);
			//INFOLET_DISPLAY_INTERVAL
			if (0 <= nodelist.getLength() - 1) {

				display_interval = getObjectName((Element) nodelist.item(0),"VAL");
			}
		}
		else
		{
			nodeName	= "HOURLY";
			nodelist = childnode.getElementsByTagName(nodeName);
			if (0 <= nodelist.getLength() - 1) {
				display_interval=getTheNodeValue((Element) nodelist.item(0));
			}
		}
		return display_interval;
	}
	//Gets Display Interval Type
	public String  getDisplayIntervalType(Element childnode) {
		String display_interval_type = null;
		String	nodeName = null;
		NodeList nodelist = null;
		nodeName	= getScheduleType(childnode);
		if (nodeName.equals("FIXED_FROM_START_TIME")
				|| nodeName.equals("FIXED_FROM_RUN_COMPLETION")) {
			nodelist = childnode.getElementsByTagName(nodeName);
			if (0 <= nodelist.getLength() - 1) {
				display_interval_type= ((Element) nodelist.item(0)).getAttribute("VAL_TYPE");
			}
		}
		return display_interval_type;
	}

	//Gets Metric Schedule Details section from the metric xml
	public Element preapreMetricScheduleDetails(Element regenerateElement,Document merged_doc) {
		// Unlike the other sections, this element is created inside the try. If the method fails
		// before that point, it returns null.
		Element metric_schedule_details = null;
		Element metric_schedule = null;
		Element scheduleType = null;
		Element displayIntervalType = null;
		Element displayInterval = null;
		NodeList nodeList = null;
		ResultSet rsresultset = null;
		Statement stmt = null;
		String strNode = null;
		try {
			// Collection of METRIC_SCHEDULES Nodes
			nodeList = regenerateElement.getElementsByTagName("METRIC_SCHEDULES");
			IupXMLlayer.debuglog("IupXMLInfolet", "No of schedule Nodes"
					+ nodeList.getLength());
			metric_schedule_details = merged_doc.createElement("METRIC_SCHEDULE_DETAILS");

			// One METRIC_SCHEDULES element is written per METRIC_SCHEDULES descendant of the
			// input, nested ones included.
			for (int len = 0; len <= nodeList.getLength() - 1; len++) {
				metric_schedule = merged_doc.createElement("METRIC_SCHEDULES");
				Element schedule = (Element) nodeList.item(len);
				strNode =  "" + getScheduleType(schedule);
				scheduleType = merged_doc.createElement("INFOLET_SCHEDULE_TYPE");
				scheduleType.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(scheduleType);
				// Concatenating a null interval type yields the text "null", and that text is
				// written unchanged. Only the interval value below is replaced with "0".
				strNode = "" + getDisplayIntervalType(schedule);

				
				displayIntervalType = merged_doc.createElement("INFOLET_DISPLAY_INTERVAL_TYPE");
				displayIntervalType.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(displayIntervalType);


				strNode = "" + getDisplayIntervalValue(schedule);
				displayInterval = merged_doc.createElement("INFOLET_DISPLAY_INTERVAL");
				// getDisplayIntervalValue returns null when no interval node exists. "" + null
				// gives "null", so a missing interval is written as "0".
				if(strNode.equals("null"))
				{
					strNode ="0";
				}
				displayInterval.appendChild(merged_doc.createCDATASection(
						"" + strNode));
				metric_schedule.appendChild(displayInterval);
				
				
				
				//Schedule xml generation Start
				String[] arrSchedule = new String[] { "DATE_FORMAT", "START_DATE","END_DATE","AMPM","WEEKDAYS","XML","COMMENTS","TIME_ZONE","VALUE","METRIC_INTERVAL","DISPLAY_INTERVAL" };
				for (int count = 0; count <= arrSchedule.length - 1; count++) {
					String tmp = getObjectName(schedule,arrSchedule[count]);
					// Only VALUE, METRIC_INTERVAL and DISPLAY_INTERVAL default to "0" when absent.
					// The other fields pass their value, possibly null, to createCDATASection.
					if(( (arrSchedule[count].equals("VALUE"))||(arrSchedule[count].equals("METRIC_INTERVAL"))
							|| (arrSchedule[count].equals("DISPLAY_INTERVAL"))) && tmp == null )
					{
						tmp = "0";
					}

					IupXMLlayer.debuglog("IupXMLInfolet",arrSchedule[count] + " =>" + tmp);
					Element refSchedule = merged_doc.createElement(arrSchedule[count]);
					refSchedule.appendChild(merged_doc.createCDATASection(tmp));
					metric_schedule.appendChild(refSchedule);
				}

				metric_schedule_details.appendChild(metric_schedule);


			}
		}
		catch(Exception e) {
			errorlog("IupXMLInfolet","Processing Infolet schedule","Processing","" +e);
		}
		finally
		{
			try {
			SQLHelper.closeResultSet(rsresultset);
		    SQLHelper.closeStatement(stmt);
			} catch (Exception e) {}
		}
			return metric_schedule_details;
	}

}

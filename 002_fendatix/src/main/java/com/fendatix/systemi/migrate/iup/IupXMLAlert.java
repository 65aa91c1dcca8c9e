/*
 * Imports, uninstalls and deletes alert definitions, both standard and escalation, together with
 * their links to actions, by merging an input XML file with what the database already holds. The
 * import path runs importObject, then importAlertObject, then createResultXML. createResultXML
 * queries SI_ALERTS, merges that row into the input XML, adds merged action nodes from
 * processActionDetails, and writes the result to a ".result" file. That file is parsed back into
 * hash maps, which processAlertDetails and processAlertActionDB write through stored procedures
 * and direct updates, committing as they go. The inherited enterpriseid field must be set before
 * any query is built, and the static createdby and lastupdatedby values are overwritten on every
 * write.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The strings "Alert" and "EscalationAlert", passed as executing, filename or createdType, choose
 * between the standard and escalation variants throughout the class.
 */
public final class IupXMLAlert extends IupXMLlayer implements ObjectImportIf {

	static String enterprisename = null;
	/**
	 * These are static, so every instance shares them; each write path overwrites both with the
	 * user id looked up for "SYSTEMI" before building procedure parameters.
	 */
	public static int createdby = 1;
	public static int lastupdatedby = 1;
	/**
	 * Used for name-to-id lookups (alert, metric, user, enterprise) and for date conversion.
	 */
	ConvertData convert = new ConvertData();

	private static final String CLASS_ID = "IupXMLAlert";

	/**
	 * Set to 1 once importAlertObject reaches its end without an exception; nothing here sets it
	 * back to 0.
	 */
	public int process_status = 0;

	/**
	 * The number of placeholders in each call string must equal the length of its name and type
	 * arrays: 15 for alerts, 21 for escalation alerts, 4 for pf alerts and 13 for actions.
	 */
	private static String STORED_PROC_NAME_ALERTS = "call si_alert_sv.process_alert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_ESCALATE_ALERTS = "call si_alert_sv.process_escalationalert(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	private static String STORED_PROC_NAME_PFALERTS = "call si_ems_sv.process_pf_alert(?,?,?,?)";
	private static String STORED_PROC_NAME_ALERT_ACTIONS = "call si_alert_sv.process_alert_action(?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * The condition 1=2 makes this return no rows, so a merge run against it sees an empty result
	 * set instead of a missing statement.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

	/**
	 * Parameter names in placeholder order, so a name's position is its JDBC index: alert_id is 1,
	 * error_code is 14 and error_message is 15, the indexes processAlertDetails reads back after
	 * execute.
	 */
	static String[] alert_infolet={"alert_id","enterprise_name","alert_name"
		,"alert_description","alerting_condition","start_date","end_date","created_by",
		"last_updated_by","xml","comments","previous_run_status","execution_mode",
		"error_code","error_message"};

	/**
	 * Each row holds a java.sql.Types code and a flag, aligned with alert_infolet. The rows
	 * flagged 2 (alert_id, error_code, error_message) are exactly the values read back from the
	 * statement after execution.
	 */
	public static int[][] alertTypes_infolet = {
		{Types.INTEGER,2},	// alert_id
		{Types.VARCHAR,0},	// enterprise_name
		{Types.VARCHAR,0},	// alert_name
		{Types.VARCHAR,0},	//  alert_description
		{Types.VARCHAR,0},	//  alerting_condition
		{Types.DATE,0},		// start_date
		{Types.DATE,0},		// end_date
		{Types.INTEGER,0},    // created_by
		{Types.INTEGER,0},	// last_updated_by
		{Types.VARCHAR,0},	// xml
		{Types.VARCHAR,0}, // comments
		{Types.INTEGER,0},     // previous_run_status
		{Types.INTEGER,0}, //execution mode
		{Types.INTEGER,2},       // error_code
		{Types.VARCHAR,2}        // error_message
	};


	/**
	 * These are the same first thirteen names as alert_infolet, then six escalation values, then
	 * the two error outputs at positions 20 and 21.
	 */
	static String[] alert_escalate_infolet={"alert_id","enterprise_name","alert_name"
		,"alert_description","alerting_condition","start_date","end_date","created_by",
		"last_updated_by","xml","comments","previous_run_status","execution_mode","x_escalation_interval",
		"x_escalation_hours","x_escalation_minutes","x_escalation_days","x_initiating_infolet","x_target_infolet",
		"error_code","error_message"};

	public static int[][] alert_escalateTypes_infolet = {
		{Types.INTEGER,2},		// alert_id
		{Types.VARCHAR,0},		// enterprise_name
		{Types.VARCHAR,0},		// alert_name
		{Types.VARCHAR,0},		// alert_description
		{Types.VARCHAR,0},		// alerting_condition
		{Types.DATE,0},		// start_date
		{Types.DATE,0},		// end_date
		{Types.INTEGER,0},    // created_by
		{Types.INTEGER,0},	// last_updated_by
		{Types.VARCHAR,0},	// xml
		{Types.VARCHAR,0}, // comments
		{Types.INTEGER,0},     // previous_run_status
		{Types.INTEGER,0}, //execution mode
		{Types.INTEGER,0}, // x_escalation_interval
		{Types.INTEGER,0},    // x_escalation_hours
		{Types.INTEGER,0},    // x_escalation_minutes
		{Types.INTEGER,0},    // x_escalation_days
		{Types.INTEGER,0},    // x_initiating_infolet
		{Types.INTEGER,0},    // x_target_infolet
		{Types.INTEGER,2},       // error_code
		{Types.VARCHAR,2}        // error_message
	};


	static String[] pf_alert={"mode","alert_id","error_code","error_message"};

	public static int[][] pf_alertTypes = {
		{Types.VARCHAR,0},		// mode
		{Types.INTEGER,0},		// alert_id
		{Types.INTEGER,2},       // error_code
		{Types.VARCHAR,2}        // error_message
	};

	/**
	 * The order fixes the indexes read in processAlertActionDB: error_code is 10 and error_message
	 * is 11. mode sits at 12 and x_seq_num at 13, after the error outputs.
	 */
	static String[] alertaction_infolet={"enterprise_id","alert_id","action_id",
		"start_date","end_date","created_by","last_updated_by","xml",
		"comments","error_code","error_message","mode","x_seq_num"};

	public static int[][] alertactionTypes_infolet = {
		{Types.INTEGER,0},	    // E_id
		{Types.INTEGER,0},	    // alert_id
		{Types.INTEGER,0},	    // action_id
		{Types.DATE,0},		    // start_date
		{Types.DATE,0},		    // end_date
		{Types.INTEGER,0},		// created_by
		{Types.INTEGER,0},		// last_updated_by
		{Types.VARCHAR,0},		// xml
		{Types.VARCHAR,0},		// comments
		{Types.INTEGER,2},	    // error_code
		{Types.VARCHAR,2},	    // error_message
		{Types.VARCHAR,0},		// x_mode
		{Types.INTEGER,0}		// x_seq_num
	};


	/**
	 * Each row pairs an import code with the XML element tag this class reads for it: IUP-ALERT
	 * with ALERT_DETAILS and IUP-ALERT-ACTIONS with ALERT_ACTION.
	 */
	static String[][] alertListArray = {
		{"ByDefault","IUP-ALERT","ALERT_DETAILS","Alert Details"},
		{"ByDefault","IUP-ALERT-ACTIONS","ALERT_ACTION","Alert Action Details"}
	};

	/**
	 * This differs from alertListArray only in the first row's code, IUP-ESCALATION, which is used
	 * for escalation alerts.
	 */
	static String[][] escalationListArray = {
		{"ByDefault","IUP-ESCALATION","ALERT_DETAILS","Alert Details"},
		{"ByDefault","IUP-ALERT-ACTIONS","ALERT_ACTION","Alert Action Details"}
	};

	public Element getModifiedObjectElement(Connection con,String name,
		Document doc,String executing)
	{
		Element docelemment = null;

		// executing must not be null. Any value other than "Alert" falls to the escalation list.
		if (executing.equals("Alert"))
			docelemment = getBaseModifiedObjectElement(con,name,doc,executing,
				alertListArray);
		else
			docelemment = getBaseModifiedObjectElement(con,name,doc,executing,
				escalationListArray);

		return docelemment;

	}

	/**
	 * Merges every ALERT_ACTION child of doc with the matching database row, then lets
	 * checkNodesToDelete compare the merged set with all actions stored for alert id. It returns
	 * an ALERT_ACTION_DETAILS element; on an exception, whatever was appended before the failure
	 * is returned.
	 */
	public Element processActionDetails(Connection con,Element doc,
		Document document,int id)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		NodeList nodelist = null;
		Node node = null;
		String _intocode=null;
		String query = null;
		String key = null;
		String[][] stringarray=null;
		Element modifiedElement = document.createElement("ALERT_ACTION_DETAILS");

		try {

			_intocode = "IUP-ALERT-ACTIONS";
			nodelist = doc.getElementsByTagName("ALERT_ACTION");
			// The column mapping for actions comes from the database under IUP-ALERT-ACTIONS and
			// is shared by every merge below.
			stringarray = createstringarray(con,_intocode);

			debuglog(CLASS_ID,"no of nodes in alert_action"+nodelist.getLength());

			for(int i=0;i<=nodelist.getLength()-1;i++) {

					 node = nodelist.item(i);
					 // The action name is the key that joins an XML node to its SI_ACTIONS row.
					 key = getObjectName((Element)node,"ACTION_NAME");
					 query = null;

					 // An id of 0 means no stored alert was found by name, so the query switches
					 // to failed_query and each node is merged against an empty result.
					 if (id != 0)	{
						// The query reads the inherited enterpriseid field, so a caller must set
						// it first; importObject, uninstallObject and deleteObject do so.
						query = "SELECT SA.action_name,SA.XML,SA.COMMENTS,TO_CHAR(SA.START_DATE,'dd-MON-yyyy') as START_DATE,"+
							"TO_CHAR(SA.END_DATE,'dd-MON-yyyy') as END_DATE,"+
							"SAA.SEQ_NUM SEQ_NUM "+
							"FROM SI_ACTIONS SA,SI_ALERT_ACTIONS SAA "+
							"WHERE SA.ACTION_ID=SAA.ACTION_ID AND "+
							"SAA.alert_id = "+id+" AND SA.enterprise_id="+ enterpriseid+
							" and ACTION_NAME='"+formatGivenName(key)+"'"+
							" and action_type<>6 and sa.action_name is not null";

				} else {
					query = failed_query;
				}

				debuglog(CLASS_ID,query);

				ps=SQLHelper.prepareStatement(con,query);

				// When no statement could be prepared, this node is left out of modifiedElement
				// altogether.
				if (ps != null) {
					rs = SQLHelper.executeQuery(con,ps);
					modifiedElement.appendChild(combineXMLandDatabaseValues(rs,(Element)node,document,
						"ALERT_ACTION",stringarray,"ALERT_ACTION",_intocode,con));
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);

				}
				// Clearing these stops the finally block from closing statements that are already
				// closed.
				rs = null;
				ps = null;
				node=null;

			}

			// Unlike the per-node query, this one has no name filter and returns every action
			// linked to the alert, with a missing SEQ_NUM reported as 0.
			if (id != 0) {
					query = "SELECT SA.action_name,SA.XML,SA.COMMENTS,TO_CHAR(SA.START_DATE,'dd-MON-yyyy') as START_DATE,"+
							"TO_CHAR(SA.END_DATE,'dd-MON-yyyy') as END_DATE,"+
							"nvl(SAA.SEQ_NUM,0) SEQ_NUM "+
							"FROM SI_ACTIONS SA,SI_ALERT_ACTIONS SAA "+
							"WHERE SA.ACTION_ID=SAA.ACTION_ID AND "+
							"SAA.alert_id = "+id+" AND SA.enterprise_id="+ enterpriseid+
							" and action_type<>6 and sa.action_name is not null";

			} else {
				query = failed_query;
			}

			debuglog(CLASS_ID,query);

			ps=SQLHelper.prepareStatement(con,query);

			node = null;

			if (ps != null) {
				rs = SQLHelper.executeQuery(con,ps);
				// The database rows become a node set under the DATABASE_XML tag.
				// checkNodesToDelete compares it with the original doc keyed on ACTION_NAME, and
				// its result replaces modifiedElement.
				modifiedElement = checkNodesToDelete(modifiedElement,
					GetResultsetNodes(rs,stringarray,document,"ALERT_ACTION","DATABASE_XML"),
					doc,"ALERT_ACTION",document,stringarray,new String[]{"ACTION_NAME"},
					"ALERT_ACTION","SINGLENODE",_intocode,con);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}

		} catch(Exception exce) {
			// Errors are logged, not thrown, so the caller still gets an element back.
			errorlog(CLASS_ID,"Processing Alert Actions","Processing",
				""+exce);
		} finally {

			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			} catch(Exception excep) {
				errorlog(CLASS_ID,"Processing Alert Actions","Processing",
					""+excep);
			}
		}

		return modifiedElement;

	}

	/**
	 * Builds the merged result document for one alert, writes it beside the input file and returns
	 * its path, or null when any step throws. filename here carries the alert type, not a file
	 * name.
	 */
	public String createResultXML(Connection con,String exefile,String filename) {

		 String _intocode = null;
		 Document document = null;
		 Document doc = null;
		 Element docelement = null;
		 Element elementchild = null;
		 ResultSet rs = null;
		 String ruleName = null;
		 String query = null;
		 String objectname = null;
		 String resultXMLfile = null;
		 int id = 0;
		 Element actionNode = null;
		 Element decelement = null;
		 PreparedStatement ps = null;

		 try {

			document = createSystemiXML();

			doc = parseSysmtemiXML(exefile);
			decelement = doc.getDocumentElement();
			docelement = document.createElement(decelement.getNodeName());

			// With any value other than the two handled types, query, ruleName and _intocode stay
			// null.
			if (filename.equals("Alert")) {
				ruleName = "STANDARD_RULE";
				_intocode = "IUP-ALERT";
				objectname = getObjectName(decelement,"ALERT_NAME");

				// The NVL test keeps escalation alerts out of the standard lookup. EXECUTION_MODE
				// 2 comes back as OVERRIDE_SCHEDULE 'Y', the inverse of the mapping in
				// processAlertDetails.
				query = "SELECT ALERT_NAME,  "+
					"ALERT_DESCRIPTION, "+
					"ALERT_ID,   "+
					"TO_CHAR(END_DATE,'dd-MON-yyyy')  ALERT_END_DATE, "+
					"TO_CHAR(START_DATE,'dd-MON-yyyy') as ALERT_START_DATE,"+
					"DECODE(EXECUTION_MODE,2,'Y','N') OVERRIDE_SCHEDULE, "+
					"ALERTING_CONDITION ALERT_EXPRESSION,XML,"+
					"COMMENTS,PREVIOUS_RUN_STATUS PREV_RUN_STATUS,APPLICATION_CODE FROM "+
					"SI_ALERTS WHERE ALERT_NAME ='"+formatGivenName(objectname)+ "'"+
					" AND enterprise_id="+ enterpriseid +
					" AND  NVL(escalation_infolet,0)=0";

				debuglog(CLASS_ID,"([STANDARD ALERT]object name"+objectname);
				elementchild = decelement;

			} else if (filename.equals("EscalationAlert")) {

				_intocode = "IUP-ESCALATION";

				ruleName = "ESCALATION_RULE";
				objectname = getObjectName(decelement,"ALERT_NAME");
				elementchild = decelement;
				debuglog(CLASS_ID,"got the alert element");
				// The escalation query applies no escalation filter and turns the stored interval
				// and infolet ids into display values through database functions.
				query ="SELECT ALERT_NAME,  "+
					"ALERT_DESCRIPTION, "+
					"ALERT_ID,  "+
					"TO_CHAR(END_DATE,'dd-MON-yyyy') ALERT_END_DATE, "+
					"TO_CHAR(START_DATE,'dd-MON-yyyy') as ALERT_START_DATE,"+
					"DECODE(EXECUTION_MODE,2,'Y','N') OVERRIDE_SCHEDULE, "+
					"ALERTING_CONDITION ALERT_EXPRESSION,XML,"+
					"COMMENTS,PREVIOUS_RUN_STATUS as PREV_RUN_STATUS,ESCALATION_INTERVAL,"+
					"si_iup_sv.si_escalation_interval_time(ESCALATION_INTERVAL,ESCALATION_HOURS,ESCALATION_MINUTES) AS ESCALATION_TIME,"+
					"si_iup_sv.SI_XML_GET_METRIC_NAME(ESCALATION_INFOLET) AS INITIATING_INFOLET,"+
					"si_iup_sv.SI_XML_GET_METRIC_NAME(ESCALATION_INFOLET2) AS TARGET_INFOLET,"+
					"si_iup_sv.SI_ESCALATION_TIME_TYPE(ESCALATION_HOURS,ESCALATION_MINUTES) AS ESCALATION_TIME_TYPE,APPLICATION_CODE FROM "+
					"SI_ALERTS WHERE   enterprise_id="+ enterpriseid+ " and alert_name='" +
					formatGivenName(objectname) + "'";

				debuglog(CLASS_ID,"([Escalation Alert]  "+objectname);
				debuglog(CLASS_ID,"([Escalation Alert]  "+query );

			}

			resultXMLfile = getObjectName(decelement,"RESULT_XML");
			getObjectName(decelement,"VERSION_NUMBER");
			// processActionDetails treats an id of 0 as an alert with no stored actions.
			id = convert.getAlertId(con,enterpriseid,objectname);


			/* Create Element */

			ps=SQLHelper.prepareStatement(con,query);

			if (ps != null) {
				rs = SQLHelper.executeQuery(con,ps);
				// The input root element is merged in place with the query row, using ruleName as
				// the rule tag and ALERT_DETAILS as the element name.
				elementchild = combineXMLandDatabaseValues(
					rs,elementchild,document,ruleName,
					createstringarray(con,_intocode),"ALERT_DETAILS",_intocode,con);
				docelement.appendChild(elementchild);

				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);

				rs = null;
				ps = null;
			}

			elementchild = null;

			//add the action module details.
			actionNode = processActionDetails(con,decelement,document,id);
			docelement.appendChild(actionNode);
			docelement = getUpdatedElement(docelement,document);
			// The path always derives from exefile, so "a.xml" gives "a.xml.result", which the
			// import and uninstall paths parse straight back.
			resultXMLfile = exefile+".result";
			documentToString(document,docelement,resultXMLfile);

		 } catch(Exception exe) {
			errorlog(CLASS_ID,"Processing Alerts","createResultXML",
				""+exe);
			// A null return reaches parseSysmtemiXML in every caller here.
			resultXMLfile = null;

		 } finally {

			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			 } catch(Exception ex) {

			 }
		 }

		 return resultXMLfile;

	}


	/**
	 * Returns the merged rows as a list for either the alert details (type "ByDefault") or the
	 * actions (type "alertactions"). Any other type, or an exception, gives null.
	 */
	public ArrayList showExecutionPlan(Connection con,String name,String type,
		String executing)
	{
		String _intocode=null;
		ArrayList resulepoint = null;
		Element doc = null;
		try{

			if (executing.equals("Alert"))
				_intocode = "IUP-ALERT";
			else if (executing.equals("EscalationAlert"))
				_intocode = "IUP-ESCALATION";

			doc = parseSysmtemiXML(name).getDocumentElement();
			if (type.equals("ByDefault"))
				resulepoint = getArrayList(doc,createstringarray(con,_intocode),
					"ALERT_DETAILS",con);
			else if (type.equals("alertactions"))
				resulepoint = getArrayList(doc,createstringarray(con,"IUP-ALERT-ACTIONS"),
					"ALERT_ACTION",con);

		} catch(Exception ex) {

			errorlog(CLASS_ID,"Processing Alerts","showExecutionPlan",
				""+ex);
		}

		return resulepoint;
	}


	/**
	 * Sets application_code on the row whose colName equals objId within the enterprise. Only
	 * applcode is bound as a parameter, the rest is concatenated, and this method issues no commit
	 * itself.
	 */
	private void UpdateApplicationCode(Connection con,
		String tablename,String applcode,int objId,String colName,
		int enterpriseid) {

		PreparedStatement st = null;
		String sqlQuery = null;

		try {

			sqlQuery = "update "+tablename +" set application_code=? "+
					"where "+colName+"="+objId+" and enterprise_id="+enterpriseid+"";

			st = con.prepareStatement(sqlQuery);
			st.setString(1,applcode);
			debuglog(CLASS_ID,sqlQuery);
			st.executeUpdate();
			st.close();
			st = null;

		} catch(SQLException sqlex) {

			errorlog(CLASS_ID,"Updating the Application Code-","Update",""+sqlex);

		} catch(Exception exec) {

			errorlog(CLASS_ID,"Updating the Application Code-","Update",
				""+exec);
		} finally {
			SQLHelper.closeStatement(st);
		}

	}

	/**
	 * Writes one alert from its cleaned hash map and returns its id. A "No Change" message returns
	 * the looked-up id without touching the database.
	 */
	public int processAlertDetails(Connection con,HashMap hashmap,int enterPrise_id,String _funtype) {

		CallableStatement cs = null;
		String sql=null;
		String _intocode = null;
		String mode=null;
		String applcode = null;
		String alertname = null;
		int alertid=0;
		int add_flag=0;
		String escalation_interval_type=null;
		int escalationHours=0,escalationMinutes=0,escalationdays=0;int escalationTime=0;
		int escalationInterval = 0;
		int initiating_Infolet_id=0;
		int target_Infolet_id=0;
		String escalationIntervalTime="";

		// Only the standard branch sets this marker to "1", which later makes previous_run_status
		// 1 instead of 4.
		if (_funtype.equals("Alert")) {

			_intocode = "IUP-ALERT";
			// StringBuffer.append turns a null map value into the text "null", so a missing
			// ALERT_NAME is looked up as "null".
			alertname = new StringBuffer().append(""). append(hashmap.get("ALERT_NAME")).toString();
			alertid = convert.getAlertId(con,enterPrise_id,alertname);
			escalationIntervalTime = "1";

		} else if (_funtype.equals("EscalationAlert")) {

			_intocode = "IUP-ESCALATION";

			alertname = new StringBuffer().append(""). append(hashmap.get("ALERT_NAME")).toString();
			alertid=convert.getAlertId(con,enterPrise_id,alertname);
			try{
				// Text that does not parse leaves escalationTime at 0.
				escalationTime=Integer.parseInt(new StringBuffer().append(""). append(hashmap.get("ESCALATION_TIME")).toString());
			}catch(Exception e){}

			escalation_interval_type = new StringBuffer().append(""). append(hashmap.get("ESCALATION_TIME_TYPE")).toString();
			// The interval is kept in minutes, and only the matching unit column is filled. For
			// example, Hours with 2 gives hours 2 and interval 120; Days with 3 gives days 3 and
			// interval 4320; Minutes with 45 gives 45 for both. An unknown type leaves all of them
			// at 0.
			if (escalation_interval_type.equals("Hours")) {
				escalationHours=escalationTime;
				escalationInterval=escalationTime*60;
			} else if (escalation_interval_type.equals("Minutes")) {
				escalationMinutes = escalationTime;
				escalationInterval=escalationTime;
			} else if (escalation_interval_type.equals("Days")) {
				escalationdays = escalationTime;
				escalationInterval = escalationTime*60*24;
			}
			initiating_Infolet_id = convert.getMetricId(con, enterPrise_id, new StringBuffer().append(""). append(hashmap.get("INITIATING_INFOLET")).toString());
			target_Infolet_id=convert.getMetricId(con, enterPrise_id, new StringBuffer().append(""). append(hashmap.get("TARGET_INFOLET")).toString());
		}


		try{
			// The import message is mapped to an operation mode. Only "No Change", "INSERT" and
			// "UPDATE" are acted on; any other mode skips all writes and returns the id found
			// above.
			sql = getOperationdetails(con,_intocode,new StringBuffer().append(""). append(hashmap.get("IUP_MESSAGE")).toString());
			mode = new StringBuffer().append(""). append(sql).toString();

			if(mode.equals("No Change")) {
				return alertid;
			}

			createdby = convert.getUserId(con,enterPrise_id,"SYSTEMI");
			lastupdatedby = createdby;

			if (mode.equals("INSERT")||mode.equals("UPDATE")) {

				String enterPriseId=convert.getEnterpriseName(con,enterPrise_id);
				String startdate = convert.getDate(con,new StringBuffer().append(""). append(hashmap.get("ALERT_START_DATE")).toString());
				String enddate = convert.getDate(con,new StringBuffer().append(""). append(hashmap.get("ALERT_END_DATE")).toString());

				HashMap Alert_parameters=new HashMap();
				Alert_parameters.put("alert_id",String.valueOf(alertid));
				Alert_parameters.put("alert_name",hashmap.get("ALERT_NAME"));
				Alert_parameters.put("enterprise_name",enterPriseId);
				Alert_parameters.put("alert_description",hashmap.get("ALERT_DESCRIPTION"));
				Alert_parameters.put("alerting_condition",hashmap.get("ALERT_EXPRESSION"));
				Alert_parameters.put("start_date",startdate);

				// An UPDATE always sends the end date. An INSERT sends it only when it is null;
				// otherwise add_flag defers it to the second call below.
				if (!(mode.equals("INSERT") && enddate != null)) {
					Alert_parameters.put("end_date",enddate);
				} else {
					add_flag = 1;
				}

				Alert_parameters.put("created_by",String.valueOf(createdby));
				Alert_parameters.put("last_updated_by",String.valueOf(lastupdatedby));
				Alert_parameters.put("xml",hashmap.get("XML"));
				Alert_parameters.put("comments",hashmap.get("COMMENTS"));


				if (escalationIntervalTime.equals("1")) {
					Alert_parameters.put("previous_run_status","1");
				} else {
					Alert_parameters.put("previous_run_status","4");
				}

				String execution_mode= new StringBuffer().append(""). append(hashmap.get("OVERRIDE_SCHEDULE")).toString();
				int executionval = 0;

				// "Y" maps to 2, and anything else, including a missing value read as "null", maps
				// to 1, matching the DECODE in createResultXML.
				if (execution_mode.equals("Y"))
					executionval=2;
				else
					executionval=1;

				Alert_parameters.put("execution_mode",String.valueOf(executionval));

				debuglog(CLASS_ID,"Executing the process_Alert procedure");

				// The alert procedure and its 15-parameter arrays serve both types; escalation
				// columns are written by a separate update further down.
				cs=SQLHelper.prepareCallableStatement(con,alert_infolet,alertTypes_infolet,STORED_PROC_NAME_ALERTS,Alert_parameters,true);
				cs.execute();

				// The indexes follow alert_infolet: 14 is error_code, 1 is the alert id the
				// procedure returns, and 15 is error_message.
				int status=cs.getInt(14);
				alertid=cs.getInt(1);
				debuglog(CLASS_ID,"Generated Alert Id=>"+alertid);
				String message=cs.getString(15);

				debuglog(CLASS_ID,"error code no.:"+status);

				cs.close();

				// A nonzero status rolls back and logs, but alertid still takes the value read
				// from parameter 1.
				if(status!=0)
				{
					con.rollback();
					errorlog(CLASS_ID,"Importing Alert Details-",mode,""+message);

				} else {

					con.commit();
				}

				// a new alert gets its end date in a second call
				if (add_flag == 1) {

					// The second call reuses the same map, now with the id returned by the first
					// call, so it updates the row just inserted.
					Alert_parameters.put("end_date",enddate);
					Alert_parameters.put("alert_id",String.valueOf(alertid));

					cs=SQLHelper.prepareCallableStatement(con,alert_infolet,alertTypes_infolet,STORED_PROC_NAME_ALERTS,Alert_parameters,true);
					cs.execute();

					status=cs.getInt(14);
					alertid=cs.getInt(1);
					debuglog(CLASS_ID,"Generated Alert Id=>"+alertid);
					message=cs.getString(15);

					debuglog(CLASS_ID,"error code no.:"+status);

					cs.close();

					if(status!=0)
					{
						con.rollback();
						errorlog(CLASS_ID,"Importing Alert Details-",mode,""+message);

					} else {

						con.commit();
					}
				}

				// A second close on an already closed statement is tolerated, and any exception
				// from it is ignored.
				try{

					cs.close();

				} catch(Exception ex){}

				// update the escalation settings
				if (_funtype.equals("EscalationAlert")) {
					// The escalation columns are set by a direct update after the procedure has
					// run, using the minute conversion above. No commit follows within this
					// method.
					try {

						sql ="update si_alerts  set escalation_infolet="+initiating_Infolet_id+",escalation_infolet2="+target_Infolet_id+",escalation_interval="+escalationInterval+","
							+"escalation_hours="+escalationHours+",escalation_minutes="+escalationMinutes+",escalation_days="+escalationdays
							+" where alert_id ="+alertid+" and enterprise_id="+enterPrise_id+"";
						debuglog(CLASS_ID,sql);
						SQLHelper.executeUpdate(con,sql);

					} catch(Exception escalerr){
						errorlog(CLASS_ID,"Importing Alert Details-",mode,""+escalerr);
					}
				}

				try {

					// A missing APPLICATION_CODE is written as the text "null", because of how
					// StringBuffer.append handles null.
					applcode = new StringBuffer().append(""). append(hashmap.get("APPLICATION_CODE")).toString();
					UpdateApplicationCode(con,"si_alerts",applcode,alertid,
						"ALERT_ID",enterPrise_id);
				} catch(Exception exfterapp){
					errorlog(CLASS_ID,"Importing Alert Details-",mode,""+exfterapp);
				}
			}

		} catch(SQLException ex) {

			errorlog(CLASS_ID,"Importing Alert Details-",mode,""+ex);

		} catch(Exception exec) {
			errorlog(CLASS_ID,"Importing Alert Details-",mode,""+exec);

		} finally {
			SQLHelper.closeStatement(cs);
		}

		// Callers treat a returned 0 as failure and stop before processing actions.
		return alertid;
	}

	/**
	 * Writes or removes one alert-to-action link. Every path returns the alert_id passed in, so
	 * the caller cannot tell success from a skipped or failed action.
	 */
	public int processAlertActionDB(Connection con,HashMap Action,int alert_id,int enterPrise_id) {

		CallableStatement cs=null;
		int action_id=0;
		String startdate = null;
		String _intocode="IUP-ALERT-ACTIONS";
		int error_code=0;
		String error_message=null;
		String mode = null;

		try {
			// This local shadows the convert field for the rest of the method.
			ConvertData convert = new ConvertData();

			mode = getOperationdetails(con,_intocode,new StringBuffer().append(""). append(Action.get("IUP_MESSAGE")).toString());
			mode = new StringBuffer().append(""). append(mode).toString();

			if (mode.equals("No Change"))
				return alert_id;

			debuglog(CLASS_ID,"processAlertActionDB="+mode);
			createdby = convert.getUserId(con,enterPrise_id,"SYSTEMI");
			lastupdatedby = createdby;
			action_id = convert.getActionId(con,enterPrise_id,new StringBuffer().append(""). append(Action.get("ACTION_NAME")).toString());

			// An action name not found in the enterprise is logged and skipped; the link is not
			// created.
			if(action_id==0) {
				errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
					 Action.get("ACTION_NAME"),mode,"Action not exists in the Enterprise");

				return alert_id;
			}

			try {

				if (mode.equals("INSERT")||mode.equals("UPDATE")) {
						// startdate stays null when START_DATE is absent, while a missing END_DATE
						// reaches getDate as the text "null".
						if (Action.get("START_DATE") != null)
					startdate = convert.getDate(con,new StringBuffer().append(""). append(Action.get("START_DATE")).toString());

					String enddate = convert.getDate(con,new StringBuffer().append(""). append(Action.get("END_DATE")).toString());
					HashMap parameters=new HashMap();

					parameters.put("mode",mode);
					parameters.put("enterprise_id",String.valueOf(enterPrise_id));
					parameters.put("alert_id",String.valueOf(alert_id));
					parameters.put("action_id",String.valueOf(action_id));
					parameters.put("start_date",startdate);
					parameters.put("end_date",enddate);
					parameters.put("created_by",String.valueOf(createdby));
					parameters.put("last_updated_by",String.valueOf(lastupdatedby));
					parameters.put("xml",Action.get("XML"));
					parameters.put("comments",Action.get("COMMENTS"));
					// String.valueOf of a null map value gives "null", unlike the direct seq_num
					// update below, which stores a real null.
					parameters.put("x_seq_num",String.valueOf(Action.get("SEQ_NUM")));

					debuglog(CLASS_ID,"Executing the process_alert_action");
					cs=SQLHelper.prepareCallableStatement(con,alertaction_infolet,alertactionTypes_infolet,STORED_PROC_NAME_ALERT_ACTIONS,parameters,true);
					cs.execute();

					// Indexes 10 and 11 follow alertaction_infolet.
					error_code=cs.getInt(10);
					error_message=cs.getString(11);

					if(error_code != 0) {
						con.rollback();
						errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
							 Action.get("ACTION_NAME"),mode,""+error_message);
					} else {

						con.commit();
					}
					// The sequence number is rewritten by a direct update and committed even when
					// the procedure reported an error.
					try {
						 PreparedStatement seqSt = con.prepareStatement(
							 "update si_alert_actions set seq_num=? where alert_id=? and action_id=?");
						 try {
							 Object seqNum = Action.get("SEQ_NUM");
							 seqSt.setString(1, seqNum == null ? null : seqNum.toString());
							 seqSt.setInt(2, alert_id);
							 seqSt.setInt(3, action_id);
							 seqSt.executeUpdate();
						 } finally {
							 seqSt.close();
						 }
						 con.commit();
					 } catch(SQLException sqlerr){
						 errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
							 Action.get("ACTION_NAME"),mode,""+sqlerr);

					 } catch(Exception err){
						 errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
							 Action.get("ACTION_NAME"),mode,""+err);

					 }
				} else if (mode.equals("DELETE")) {
						try {
							SQLHelper.executeUpdate(con,"delete si_alert_actions where alert_id="+
								alert_id+" and action_id="+action_id);
							con.commit();

						} catch(SQLException sqlerr){
							errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
								Action.get("ACTION_NAME"),mode,""+sqlerr);

						} catch(Exception err){
							errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
								Action.get("ACTION_NAME"),mode,""+err);

						}
				}

			} catch(SQLException ex) {

				errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
					Action.get("ACTION_NAME"),mode,""+ex);

			} catch(Exception exec) {
				errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
					Action.get("ACTION_NAME"),mode,""+exec);

			} finally {
				try{
					// In the DELETE path cs is still null, so this close throws and the empty
					// catch swallows it.
					cs.close();
				}catch(Exception err){

				}
			}

		} catch(Exception exee) {
			errorlog(CLASS_ID,"Importing  Alert Action Relationship-"+
				Action.get("ACTION_NAME"),mode,""+exee);
		}

		return alert_id;
	}


	/**
	 * Rebuilds the merged XML, skips all work when checkProcessRequired says nothing changed, then
	 * writes the alert, its actions and a version record. Errors are logged, never thrown.
	 */
	public void importAlertObject(Connection con,String executefile,
			int enterPrise_id,int ownerid,double packidvalue,String executing)
	{

			Element doc = null;
			HashMap hm = null;
			ArrayList al = null;
			String[][] alertsArray_alertDetails = null;
			String[][] alertsArray_alertAction = null;
			String Alertname = null;
			String _intocode = null;
			int alert_id = 0;
			double version=1;
			int i =0;

			try{

					doc = parseSysmtemiXML(createResultXML(con,executefile,executing)).getDocumentElement();

					if (!checkProcessRequired(doc))
					{
						debuglog(CLASS_ID,"Processing Not needed for "+executefile);
						return;
					}
					debuglog(CLASS_ID,"selected type"+executing);
					/* get the alertdetail and AlertAction and then process */
					if (executing.equals("Alert"))
						_intocode = "IUP-ALERT";
					else if (executing.equals("EscalationAlert"))
						_intocode = "IUP-ESCALATION";

					debuglog(CLASS_ID,"functionid"+_intocode);
					alertsArray_alertDetails = createstringarray(con,_intocode);
					al = getXMLHashMap(doc,alertsArray_alertDetails,"ALERT_DETAILS",con,_intocode);

					// When the details list is empty, hm stays null and reading ALERT_NAME below
					// throws, which the outer catch logs and ends the import.
					if (al.size() > 0) {
						hm = (HashMap) al.get(0);
						hm = CleanHashmap(hm,alertsArray_alertDetails);
					}

					if (executing.equals("Alert"))
						Alertname = new StringBuffer().append(""). append(hm.get("ALERT_NAME")).toString();
					else if (executing.equals("EscalationAlert"))
						Alertname = new StringBuffer().append("").append(hm.get("ALERT_NAME")).toString();

					debuglog(CLASS_ID,"alert_name"+Alertname);

					/* added for creating version */
					Iupmoduleversion inm = new Iupmoduleversion();
					version=1.0;

					int typeid=0;
					typeid = convert.getAlertId(con,enterPrise_id,Alertname);

					// For an alert that already exists, a version record holding its exported
					// configuration is inserted before the alert is changed. A new alert gets its
					// record after creation, with null for that configuration.
					if (typeid != 0)
					{
						if (executing.equals("Alert"))
							version = inm.insertVersionRecord(con,typeid,Alertname,"Alert","",
							inm.exportGoodConfiguredxml(con,typeid,"ALERT",enterPrise_id),
								ownerid,packidvalue);
						else if (executing.equals("EscalationAlert"))
							version = inm.insertVersionRecord(con,typeid,Alertname,"EscalationAlert","",
							inm.exportGoodConfiguredxml(con,typeid,"ESCALATIONALERT",enterPrise_id),
								ownerid,packidvalue);
					}

				/* process the Alert details block */
				alert_id = processAlertDetails(con,hm,enterPrise_id,executing);

				// A failed or empty alert write ends the import before actions and the version
				// update.
				if (alert_id == 0)
						return;
				if ((typeid == 0) && alert_id != 0)
				{
					if (executing.equals("Alert"))
							version = inm.insertVersionRecord(con,alert_id,Alertname,
							"Alert","",null,ownerid,packidvalue);
						else if (executing.equals("EscalationAlert"))
							version = inm.insertVersionRecord(con,alert_id,Alertname,
							"EscalationAlert","",null,ownerid,packidvalue);
				}
				/* process the Alertaction details block */
				_intocode = "IUP-ALERT-ACTIONS";
				alertsArray_alertAction = createstringarray(con,_intocode);
				al = getXMLHashMap(doc,alertsArray_alertAction,"ALERT_ACTION",con,_intocode);
				// Each action entry is cleaned against the action column mapping, then written
				// independently; one failure does not stop the others.
				for(i=0;i<=al.size()-1;i++)
					{
						hm = (HashMap) al.get(i);
						hm = CleanHashmap(hm,alertsArray_alertAction);
						processAlertActionDB(con,hm,alert_id,enterPrise_id);
					}

				// version is either 1.0 or the value returned by insertVersionRecord.
				inm.updateVersionRecord(con,ownerid,alert_id,version,executing);
				if (process_status == 0)
					process_status = 1;

			}
			catch(Exception e){
				errorlog(CLASS_ID,"Importing  Alert-"+executing,"Import",""+e);
			}

	}


	/**
	 * Follows the import path, without the checkProcessRequired test and without inserting a
	 * version record, and ends by removing the version record. packidvalue arrives here as the
	 * version number passed in by uninstallObject.
	 */
	public void uninstallAlertObject(Connection con,String executefile,
					int enterPrise_id,int ownerid,double packidvalue,String executing) {

			Element doc = null;
			HashMap hm = null;
			ArrayList al = null;
			String[][] alertsArray_alertDetails = null;
			String[][] alertsArray_alertAction = null;
			String Alertname = null;
			String _intocode = null;
			int alert_id = 0;
			int i =0;

			try {

				doc = parseSysmtemiXML(createResultXML(con,executefile,executing)).getDocumentElement();

				debuglog(CLASS_ID,"selected type"+executing);
				/* get the alertdetail and AlertAction and then process */
				if (executing.equals("Alert"))
					_intocode = "IUP-ALERT";
				else if (executing.equals("EscalationAlert"))
					_intocode = "IUP-ESCALATION";

				debuglog(CLASS_ID,"functionid"+_intocode);
				alertsArray_alertDetails = createstringarray(con,_intocode);
				al = getXMLHashMap(doc,alertsArray_alertDetails,
					"ALERT_DETAILS",con,_intocode);
				if (al.size() > 0) {
					hm = (HashMap) al.get(0);
					hm = CleanHashmap(hm,alertsArray_alertDetails);
				}

				if (executing.equals("Alert"))
					Alertname = new StringBuffer().append(""). append(hm.get("ALERT_NAME")).toString();
				else if (executing.equals("EscalationAlert"))
					Alertname = new StringBuffer().append(""). append(hm.get("ALERT_NAME")).toString();

				debuglog(CLASS_ID,"alert_name"+Alertname);
				Iupmoduleversion inm = new Iupmoduleversion();



				// The alert is written through the same details method as an import, using the
				// mode derived from the merged XML.
				alert_id = processAlertDetails(con,hm,enterPrise_id,executing);

				if (alert_id == 0)
					return;

				/* process the Alertaction details block */
				_intocode = "IUP-ALERT-ACTIONS";
				alertsArray_alertAction = createstringarray(con,_intocode);
				al = getXMLHashMap(doc,alertsArray_alertAction,
					"ALERT_ACTION",con,_intocode);

				debuglog(CLASS_ID,"no of parameters="+al.size());

				for(i=0;i<=al.size()-1;i++)
				{
					hm = (HashMap) al.get(i);
					hm = CleanHashmap(hm,alertsArray_alertAction);
					processAlertActionDB(con,hm,alert_id,enterPrise_id);

				}

				inm.deleteVersionRecord(con,ownerid,alert_id,packidvalue,executing);

			}
			catch(Exception e){
				errorlog(CLASS_ID,"Uninstalling  Alert-"+executing,"Uninstall",""+e);
			}

	}


	/**
	 * Deletes the alert row, then every link row with that alert id, with neither statement
	 * filtered by enterprise, and commits both together. If either delete throws, the commit and
	 * the version removal are skipped.
	 */
	public void deleteAlertObject(Connection con,int alert_id,int enterPrise_id,
			int ownerid,double packid,String executing) {
			String sql = null;
			try{
				 sql="DELETE FROM si_alerts where alert_id="+alert_id+"";
				 debuglog(CLASS_ID,sql);
				 SQLHelper.executeUpdate(con,sql);
				 sql="DELETE FROM si_alert_actions where alert_id="+alert_id+"";
				 debuglog(CLASS_ID,sql);
				 SQLHelper.executeUpdate(con,sql);
				 con.commit();

				 Iupmoduleversion imv = new Iupmoduleversion();
				 imv.deleteVersionRecord(con,ownerid,alert_id,packid,executing);

			} catch(SQLException ex) {

				errorlog(CLASS_ID,"Uninstalling -Deleting Alert-"+executing,"Delete",""+ex);

			} catch(Exception exce) {
				errorlog(CLASS_ID,"Uninstalling -Deleting Alert-"+executing,"Delete",""+exce);
			}
	}

	/**
	 * The enterpriseid field must be set before the import, because the queries in createResultXML
	 * and processActionDetails read it. value is never changed, so this always returns false.
	 */
	public boolean importObject(Connection con,int debugmode,String filename,
		String createdType,String name,int enterpriseid,int ownerid,double packid,String dependency)
	{
		boolean value = false;
		this.enterpriseid = enterpriseid;

		importAlertObject(con,filename,enterpriseid,ownerid,packid,createdType);
		return value;
	}

	public boolean uninstallObject(Connection con,String filename,
		String createdType,String name,int enterpriseid,int ownerid,double packid,
		String dependency,String type,int assetid,double version)
	{
		boolean value = false;
		this.enterpriseid = enterpriseid;

		// version, not packid, is passed as the package value that deleteVersionRecord receives.
		uninstallAlertObject(con,filename,enterpriseid,ownerid,version,createdType);
		return value;
	}


	public boolean deleteObject(Connection con,String filename,
		String createdType,String name,int enterpriseid,int ownerid,double packid,
		String dependency,String type,int assetid,double version)
	{
		boolean value = false;
		this.enterpriseid = enterpriseid;

		// assetid is used as the alert id to delete.
		deleteAlertObject(con,assetid,enterpriseid,ownerid,version,createdType);
		return value;
	}

	/**
	 * Builds and writes the ".result" file as a side effect, then reports whether
	 * checkProcessRequired finds work to do, the same test importAlertObject uses to skip.
	 */
	public boolean getObjectExecutionPlan(Connection con,
		String filename,String createdType)
	{
		Element doc = null;
		doc = parseSysmtemiXML(createResultXML(con,filename,createdType)).getDocumentElement();

		if (checkProcessRequired(doc)) {
			return true;
		} else {
			return false;
		}

	}



}

/*
 * Imports one infolet's parameters, filters and related-metric links from a single infolet spec
 * XML file into the database by way of stored procedures in si_metric_sv. processParameter drives
 * the flow: it parses the file and resolves the infolet's metric id. getMetricId also records the
 * infolet type in metrictype, which decides whether top-level METRIC_PARAMETER entries are
 * inserted. Filters with their nested parameters, and then RELATED_METRICS entries, are imported
 * next. Enterprise id, creator ids and logging come from static members of ImportDriver. Each
 * procedure call is committed or rolled back by itself, based on the error code it returns.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportInfoletParameter extends SystemiParser{

	protected static final String CLASS_ID = "Parameter";

	/**
	 * Set only by the one-argument constructor; while it is null, processParameter parses nothing
	 * and returns 0.
	 */
	private String XML_filename = null;
	/**
	 * Text of the INFOLET_TYPE element, written by getMetricId and read by processParameter. It
	 * stays null if the XML has no such element, and then no top-level parameters are imported.
	 */
	private String metrictype=null;	

	public static int nSuccess = 0;
	/**
	 * Has 21 placeholders, one for each entry of insert_params and insert_paramtypes in the same
	 * order; the last two are read back with getInt(20) and getString(21).
	 */
	private static String STORED_PROC_NAME_PARAMETERS = "call si_metric_sv.insert_parameter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Has 14 placeholders matching filter_infolet and filterTypes_infolet; slot 2 returns the
	 * generated filter id, and slots 13 and 14 return the error code and message.
	 */
	private static String STORED_PROC_NAME_FILTERS = "call si_metric_sv.process_metric_filter_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Has 9 placeholders matching related_infolet and related_infolet_params; slots 8 and 9 return
	 * the error code and message.
	 */
	private static String STORED_PROC_NAME_RELATED = "call si_metric_sv.process_metric_rel_metrics(?,?,?,?,?,?,?,?,?)";
	/**
	 * Has 17 placeholders matching insertfilter_params and insertfilter_paramtypes; slots 16 and
	 * 17 return the error code and message.
	 */
	private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	//---- Input names and types for parameters
	public static int[][] insert_paramtypes ={
		{Types.INTEGER,0},{Types.INTEGER, 0},{Types.DATE,0},{Types.DATE, 0},{Types.INTEGER,0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},
		{Types.INTEGER,0},{Types.VARCHAR, 0},{Types.INTEGER,0},{Types.VARCHAR, 0},
		{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.VARCHAR,0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},
		{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR, 2},} ; //----Output Types

	/**
	 * Each name is the HashMap key that SQLHelper.prepareCallableStatement looks up for the
	 * placeholder at the same position. Keys that checkParameter never puts, such as error_code
	 * and error_message, are the slots marked 2 in insert_paramtypes.
	 */
	static String[] insert_params = {
		"metric_id","corrective_action_id","start_date", "end_date", "created_by",	"last_updated_by","comments", "xml", 
		"sequence","param_name","param_type","param_value","param_mode","incremental_key","source_metric_name","source_column_name", 
		"drop_down", "param_desc", "param_mandatory", "error_code", "error_message",
	};

	//---- Input names and types for filters
	static String[] filter_infolet = {
		"metric_id", "filter_id", "filter_name","mandatory_flag","description", "expression",
		"mask_flag", "mask_value", "created_by","last_updated_by","xml","comments","x_error_code","x_error_message"

	};

	/**
	 * Matches filter_infolet position by position; the filter_id entry at position 2 is marked 2,
	 * and processFilterDetail reads its value back after the call.
	 */
	public static int[][] filterTypes_infolet = {
		{Types.INTEGER,2},{Types.INTEGER, 2},{Types.VARCHAR, 0},{Types.VARCHAR, 0},{Types.VARCHAR, 0},
		{Types.VARCHAR,2},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.INTEGER, 2},
		{Types.VARCHAR, 0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR, 2},} ; //----Output Types

	//---- Input names and types for related infolets
	static String[] related_infolet = {
		"x_mode", "x_parent_metric_id", "x_metric_id", "created_by","last_updated_by","xml","comments","x_error_code",
		"x_error_message"

	};

	/**
	 * Matches related_infolet position by position; only the last two pairs, the error code and
	 * message, are marked 2.
	 */
	public static int[][] related_infolet_params = {
		{Types.VARCHAR,0},{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER,0},{Types.INTEGER,0},
		{Types.VARCHAR, 0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR, 2},} ; //----Output Types

	/**
	 * Leaves XML_filename null, so processParameter on such an instance returns 0 without touching
	 * the database.
	 */
	public ImportInfoletParameter() {
	}

	/**
	 * Initializes the importer.
	 *
	 * @param xml_filename The name of the xml file to import.
	 */
	public ImportInfoletParameter( String xml_filename ) {
		super();
		// The file is parsed only later, in processParameter.
		XML_filename = xml_filename;
	} /* End of Constructor */

	/**
	 * Parameters are loaded one xml file for each Infolet
	 */
	public int processParameter (Connection pConn, String metricname) {
		Document doc = null;
		int metric_id = 0;
		// parseSysmtemiXML comes from SystemiParser; a null result makes the method skip every
		// import step and return 0.
		if( XML_filename != null ) {
			doc = parseSysmtemiXML(XML_filename);
		} /* End of if */
		if( doc != null ) {
			//Check  whether the xml is infolet definition XML or not
			if( !doc.getDocumentElement().getTagName().equals("INFOLET_SPEC") ){
				log("The Given XML is  not infolet spec XML");
			} 
			log("Getting the Infolet id");
			// Must run before the type test below, because it is also the call that fills
			// metrictype.
			metric_id = getMetricId(pConn,doc,metricname);
			log("Infolet id is =>" + metric_id);
			log("Type of Infolet type=>" + metrictype);
			// Only these three infolet types get their top-level parameters inserted; filters and
			// related metrics are processed for every type.
			if("SQL-Based".equals(metrictype) || "Composite".equals(metrictype) || "Advanced Composite".equals(metrictype)) {
				checkParameter(pConn,doc,metric_id, metricname);			
			}
			log("Processing filter details");
			// Filters are imported before related metrics; each step commits its own rows, so a
			// failure in one leaves the other's work in place.
			processFilterDetail(pConn, doc, metric_id, metricname);	
			processInfoletrelatedDetail(pConn, doc, metric_id, metricname);
		}
		// Returns 0 when no file name was set, the file did not parse, or no metric row matched.
		return metric_id;
	}

	public static void main(String[] args) {
				
		String fullFilename = "D:\\Test-EXPORT\\INFOLETS\\MS MCA 009 Org Entity Details.xml";
		String enterprisename="MNC";
	}//--- end main

	/**
	 * Static entry point that builds an importer for one file and runs the full import on the
	 * caller's connection.
	 */
	public static void copyMain(Connection pConn, String fullFilename,String infoletname) {

		int metric_id = 0;
		log("Executing the Infolet Parameters");
		// Initialize the class and process the parameters
		ImportInfoletParameter pInfolet= new ImportInfoletParameter (fullFilename);
		metric_id=pInfolet.processParameter(pConn,infoletname);
	} 

	/**
	 * Walks only the direct children of the root. The metric is looked up by the text of
	 * INFOLET_NAME and the enterprise id in ImportDriver, not by the metricName argument.
	 */
	public int getMetricId(Connection pConn,Document pXMLdoc, String metricName){
		Element root = pXMLdoc.getDocumentElement();
		String sql = null;
		int metric_id=0;
		Document metricdoc = null;
		log ("  ROOT ELEMENT == " + root.getTagName());
		NodeList list = root.getChildNodes();
		for( int i=0; i<list.getLength(); i++) {
			Node childNode = list.item(i);
			int childNodeType = childNode.getNodeType();
			// Only children that have content are read, and their value is the first child's node
			// value; for example <INFOLET_NAME>Sales</INFOLET_NAME> gives "Sales".
			if(childNode.hasChildNodes()){
				String childNodeName = childNode.getNodeName();
				NodeList childList = childNode.getChildNodes();
				childNodeType = childList.item(0).getNodeType();
				String nodeValue = childList.item(0).getNodeValue();
				if(childNodeName.equals("INFOLET_NAME") ) {
					PreparedStatement stmt=null;
					String name=nodeValue;
					int enterpriseid= ImportDriver.enterpriseid;
					try {
						stmt= pConn.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name=?");
						stmt.setString(1, name);
						log ("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name='" + name +"'");
						ResultSet rset =stmt.executeQuery();
						// metric_id changes only when a row is found, so a name with no match
						// leaves it at 0, or at the value from an earlier INFOLET_NAME element.
						if (rset.next()) {
							metric_id =  rset.getInt("metric_id");
						}
						rset.close();
						log("Metric Id=>" + metric_id);
						stmt.close();
					}catch (SQLException se1) {
						log ("hiSQL EXCEPTION IN EXECUTE======="+se1.toString());
					}catch (Exception se) {
						log ("EXCEPTION IN EXECUTE======="+se);
					}finally {
						try {
							if (stmt != null) stmt.close();
						} catch (SQLException ce) {
							log ("SQL EXCEPTION IN EXECUTE======="+ce.toString());
						}
					}
				}//End of Infolet name
				else if (childNodeName.equals("INFOLET_TYPE")){
					String value = "elementValue";
					// Kept in the instance field so processParameter can choose whether to import
					// top-level parameters.
					metrictype = nodeValue;
				}
			} /* End of if */
		} /* End of for */	
		return metric_id;
	}
	
	/**
	 * getElementsByTagName returns every METRIC_PARAMETER at any depth, including those nested in
	 * filters. The parent check below leaves filter parameters to processFilterDetail.
	 */
	public void checkParameter(Connection pConn, Document pXMLdoc, int metric_id, String metricName){
		Document parameterdoc = null;
		HashMap paramap = new HashMap();	
		Node childNode = null;
		int enterpriseid=0,created_by=0,last_updated_by=0, seq=0;
		String systemName = "SYSTEMI";
		NodeList list = pXMLdoc.getElementsByTagName("METRIC_PARAMETER");
		int nParameter = list.getLength();
		log("Inside the checkParameter");
		for( int i=0; i<nParameter; i++)	{
			childNode = list.item(i);				
			Node parentNode=childNode.getParentNode();
			log(parentNode.getNodeName());
			log(childNode.getNodeName());
			if (!parentNode.getNodeName().equals("METRIC_FILTER")) {
			parameterdoc = null;				
			// Get the details of the Parameter
			paramap = processParameterDetail(pConn,childNode, metric_id);
			CallableStatement cs = null;
			try {
				//Call the procedure of Importing the Paramater
				enterpriseid= ImportDriver.enterpriseid;
				// The creator ids come from static fields of ImportDriver, so every row in one run
				// gets the same values.
				created_by =ImportDriver.createdby;				
				last_updated_by = ImportDriver.lastupdatedby;					
				HashMap hm = new HashMap();
				// Keys follow insert_params, while values come from XML tag names that differ in
				// places: DATA_TYPE goes to param_type, DEFAULT_VALUE to param_value and LOV_TYPE
				// to drop_down.
				hm.put("metric_id", String.valueOf(metric_id));
				hm.put("corrective_action_id", null);
				log("SOURCE_INFOLET_NAME"+paramap.get("SOURCE_INFOLET_NAME"));
				log("SOURCE_INFOLET_COLUMN"+paramap.get("SOURCE_INFOLET_COLUMN"));
				hm.put("start_date", paramap.get("START_DATE"));
				hm.put("end_date", paramap.get("END_DATE"));
				hm.put("created_by", String.valueOf(created_by));
				hm.put("last_updated_by", String.valueOf(last_updated_by));
				hm.put("comments", paramap.get("COMMENTS"));   
				hm.put("xml", paramap.get("XML"));
				hm.put("sequence", paramap.get("SEQUENCE_NUMBER"));
				hm.put("param_name", paramap.get("PARAM_NAME"));
				hm.put("param_type", paramap.get("DATA_TYPE"));
			    hm.put("param_value", paramap.get("DEFAULT_VALUE"));
				hm.put("param_mode", paramap.get("PARAM_MODE")); //PARAM_MODE
				hm.put("param_desc", paramap.get("PARAM_DESC"));
				hm.put("incremental_key", paramap.get("INCREMENTAL_KEY"));
				hm.put("source_metric_name", paramap.get("SOURCE_INFOLET_NAME"));
				hm.put("source_column_name", paramap.get("SOURCE_INFOLET_COLUMN"));
				log("entered= LOV >" + paramap.get("LOV_TYPE"));				
				hm.put("drop_down", paramap.get("LOV_TYPE"));
				hm.put("param_mandatory", paramap.get("PARAM_MANDATORY"));
				
				log ("Executing the Insert Parameter Procedure");
				cs = SQLHelper.prepareCallableStatement(pConn,insert_params,insert_paramtypes,STORED_PROC_NAME_PARAMETERS,hm,true);
				cs.execute();				
				// Output slots 20 and 21 are error_code and error_message in insert_params; a code
				// of 0 means the insert succeeded.
				int exec_err_code = cs.getInt(20);
				String exec_err_alert = cs.getString(21);			
				log("error code no.:" + exec_err_code);
				cs.close();	
				// The commit or rollback covers just this one parameter, so parameters saved
				// earlier stay committed if a later one fails.
				if (exec_err_code !=0) {
					pConn.rollback();					
					log ("error_alert======="+exec_err_alert);
					
				} else {
					pConn.commit();
				}
			}catch (SQLException se1) {
				// An exception is logged and the loop moves on to the next parameter, with no
				// rollback issued here.
				log ("biSQL EXCEPTION IN EXECUTE======="+se1.toString());
			}catch (Exception se) {
				log ("EXCEPTION IN EXECUTE======="+se);
			}finally {
				try {
					if (cs != null) cs.close();
				} catch (SQLException ce) {
					log ("SQL EXCEPTION IN EXECUTE======="+ce.toString());
				}
			}
		  } /*end of checking for metric parameter*/
		} /* End of for */
	}

	/**
	 * Turns one METRIC_PARAMETER element into a map of tag name to text. Children of
	 * PARAM_TYPE_DEFAULT and SOURCE_INFO go into the same flat map, so a nested tag overwrites a
	 * direct tag of the same name. The metric_id argument is not read in this method.
	 */
	public HashMap processParameterDetail(Connection pConn,Node childNode, int metric_id){
		PreparedStatement stmt = null;
		String elementValue=null;
		String metricName = null;
		Document returndoc = null;
		HashMap paramap = new HashMap();
		NodeList list= ((Element)childNode).getChildNodes();
		// Kept across nodes: the last looked-up LOV code is reused when no row is found
		int lookupcode=0;
		for( int index=0; index<list.getLength(); index++) {
			Node childNode1 = list.item(index);				
			int childNodeType = childNode1.getNodeType();
			// Direct children with content are handled here; the two container elements are
			// skipped because the branches below flatten them.
			if( childNode1.hasChildNodes() == true && childNode1.getNodeType() == Node.ELEMENT_NODE &&
					!childNode1.getNodeName().equals("SOURCE_INFO") && !childNode1.getNodeName().equals("PARAM_TYPE_DEFAULT") ) {
				String nodeName = childNode1.getNodeName();
				NodeList childList = childNode1.getChildNodes();
				childNodeType = childList.item(0).getNodeType();					
				elementValue = childList.item(0).getNodeValue();
				try{
					// Dates are re-rendered as 'mm dd yyyy hh:mi' through Oracle to_date with no
					// format mask, so the XML text must fit the session's default date format; on
					// failure the raw text is kept.
					if (nodeName.equals("END_DATE")||nodeName.equals("START_DATE")) {
						stmt = pConn.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi') as lookup_code FROM DUAL");
						stmt.setString(1, elementValue);
						log ("SELECT to_char(to_date('" + elementValue +"'),'mm dd yyyy hh:mi') as lookup_code FROM DUAL");
						ResultSet rset =stmt.executeQuery();
						if (rset.next()) {
							elementValue = rset.getString("lookup_code");
						}
						rset.close();
						log("entered=>" + elementValue);
						stmt.close();
					} /* End of if */
					// The mode's display meaning is swapped for its lookup_code. The match is on
					// meaning alone, so when several rows match, the first row returned is used.
					if (nodeName.equals("PARAM_MODE")) {
						stmt = pConn.prepareStatement("SELECT lookup_code FROM si_lookups WHERE meaning=?");
						stmt.setString(1, elementValue);
						log ("SELECT lookup_code FROM si_lookups WHERE meaning='" + elementValue +"'");
						ResultSet rset =stmt.executeQuery();
						if (rset.next()) {
							elementValue = rset.getString("lookup_code");
						}
						rset.close();
						stmt.close();
					} /* End of if */
				}catch (SQLException sqle) {
					log ("SQL EXCEPTION IN EXECUTE======="+sqle.toString());
				}catch (Exception se) {
					log ("EXCEPTION IN EXECUTE======="+se);
				}
				 // Stored even when a lookup failed or found nothing, in which case the value is
				 // the original XML text.
				 paramap.put(nodeName,elementValue);
			} else if (childNode1.hasChildNodes()== true && childNode1.getNodeName().equals("PARAM_TYPE_DEFAULT") ) {
				//Retrieve information regarding the parameter type and default value
				NodeList nodeList = ((Element)childNode1).getChildNodes();
				for( int index1=0; index1<nodeList.getLength(); index1++) {
					Node pTypedefaultNode = nodeList.item(index1);
					if( pTypedefaultNode.hasChildNodes() && pTypedefaultNode.getNodeType() == Node.ELEMENT_NODE ) {
						String pjoinelementname = pTypedefaultNode.getNodeName();
						NodeList childList = pTypedefaultNode.getChildNodes();
						childNodeType = childList.item(0).getNodeType();					
						if( childNodeType == Node.TEXT_NODE ) {
							elementValue = childList.item(0).getNodeValue();
							try{
							    // The default value is only logged and stored unchanged.
							    if (pjoinelementname.equals("DEFAULT_VALUE")){
							        log("Element value =>" +	elementValue);		
								}
								// The data type name is swapped for the value the database
								// function returns for it; if the query finds no row or throws,
								// the XML text is kept.
								if (pjoinelementname.equals("DATA_TYPE")){
									stmt = pConn.prepareStatement("SELECT si_xml_sv.si_xml_get_ms_data_type_value(?) as abc  FROM  dual");
									stmt.setString(1, elementValue);
									log ("SELECT si_xml_sv.si_xml_get_ms_data_type_value('" + elementValue +"') as abc  FROM  dual");
									ResultSet rset =stmt.executeQuery();
									if (rset.next()) {
										elementValue = rset.getString("abc");
									}
									int parammap =rset.getInt("abc");
									rset.close();
									stmt.close();
								}
							}catch (SQLException sqle) {
								log ("SQL EXCEPTION IN EXECUTE======="+sqle.toString());				
							}catch (Exception se) {
								log ("EXCEPTION IN EXECUTE======="+se);
							}
							paramap.put(pjoinelementname,elementValue);
						}
					} /* End of if */
				} /* end of for */
				
			}else if ( childNode1.hasChildNodes()== true && childNode1.getNodeName().equals("SOURCE_INFO") ) {
				//Retrieve information regarding source_info
				NodeList calnodeList = ((Element)childNode1).getChildNodes();
				for( int caliIndex=0; caliIndex<calnodeList.getLength(); caliIndex++) {
					Node calinfoNode = calnodeList.item(caliIndex);
					if( calinfoNode.hasChildNodes() && calinfoNode.getNodeType() == Node.ELEMENT_NODE ) {
						String calElementName = calinfoNode.getNodeName();
						NodeList caliChildList = calinfoNode.getChildNodes();
						int calinfoNodeType = caliChildList.item(0).getNodeType();					
						if( calinfoNodeType == Node.TEXT_NODE ) {
							elementValue = caliChildList.item(0).getNodeValue();
							// SOURCE_INFOLET_COLUMN and every tag other than LOV_TYPE are stored
							// as raw text; the column is resolved later, in processFilterDetail.
							if(!calElementName.equals("SOURCE_INFOLET_COLUMN")){
								if(calElementName.equals("LOV_TYPE")){
									try {
										String lov_type="FIELD_TYPE";	
										log ("SELECT lookup_code FROM si_lookups WHERE lookup_type='" + lov_type +"' and meaning='"+ elementValue +"'");
										// LOV type meanings are looked up only under lookup_type
										// FIELD_TYPE, and the numeric code is stored as a string.
										stmt = pConn.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");
										stmt.setString(1, lov_type);
										stmt.setString(2, elementValue);
										ResultSet rset =stmt.executeQuery();
										if (rset.next()) {
											lookupcode = rset.getInt("lookup_code");
										}
										// For example, when no row matches and no earlier code was
										// found, the stored LOV type is "0".
										elementValue=String.valueOf(lookupcode);
										rset.close();

										stmt.close();										
										log("Lov Type=>" + elementValue);
									}catch (SQLException sqle) {
										log ("SQL EXCEPTION IN EXECUTE======="+sqle.toString());				
									}catch (Exception se) {
										log ("EXCEPTION IN EXECUTE======="+se);
									}
								}
							}
						}
						paramap.put(calElementName,elementValue);
					} /* End of if */					
				} /* end of for */
			}			
		} /* end of for */
		return paramap;		
	}
	/**
	 * For each METRIC_FILTER, builds a map from the filter's own child elements, inserts the
	 * filter under metric_id and reads back the generated filter id. The filter's nested
	 * METRIC_PARAMETER elements are then inserted against that id.
	 */
	private void processFilterDetail (Connection pConn,Document pXMLdoc, int metric_id, String metricName) {
		Document filterdoc = null;		
		HashMap filterapMap = null;
		Node childNode = null;		
		int enterpriseid=0,created_by=0,last_updated_by=0,filter_id=0;
		String systemName = "SYSTEMI";

		NodeList list = pXMLdoc.getElementsByTagName("METRIC_FILTER");
		int nfilter = list.getLength();

		for (int i=0; i < nfilter; i++) {
			// A fresh map for each filter, so values from one filter never carry into the next.
			filterapMap = new HashMap();
			CallableStatement cs =null;
			// Set only after a successful commit, and it gates the nested-parameter loop further
			// down.
			boolean filterSaved = false;
			childNode = list.item(i);

			NodeList listchild = ((Element)childNode).getChildNodes();
			for( int index=0; index<listchild.getLength(); index++) {
				Node childNode1 = listchild.item(index);				
				int childNodeType = childNode1.getNodeType();
				String elementValue=null;
				if( childNode1.hasChildNodes() == true && childNode1.getNodeType() == Node.ELEMENT_NODE &&
						!childNode1.getNodeName().equals("METRIC_PARAMETER") ) {
					String nodeName = childNode1.getNodeName();
					NodeList childList = childNode1.getChildNodes();
					childNodeType = childList.item(0).getNodeType();					
					elementValue = childList.item(0).getNodeValue();
					filterapMap.put(nodeName,elementValue);
					log(nodeName +"=>"+elementValue);
				} 
			}
			try {
				enterpriseid= ImportDriver.enterpriseid;
				created_by =ImportDriver.createdby;				
				last_updated_by = ImportDriver.lastupdatedby;	
							
				HashMap filterhm = new HashMap();
				log("current metric id"+metric_id);
				filterhm.put("metric_id", String.valueOf(metric_id));
				// XML tag names map to procedure keys: FILTER_DESCRIPTION goes to description and
				// FILTER_EXPRESSION to expression; filter_id is left unset because the procedure
				// returns it.
				filterhm.put("filter_name", filterapMap.get("FILTER_NAME"));
				filterhm.put("mandatory_flag", filterapMap.get("MANDATORY_FLAG"));
				filterhm.put("description", filterapMap.get("FILTER_DESCRIPTION"));
				filterhm.put("expression", filterapMap.get("FILTER_EXPRESSION"));
				log("mask flag=>"+filterapMap.get("MASK_FLAG"));
				log("expression=>"+filterapMap.get("FILTER_EXPRESSION"));
				filterhm.put("mask_flag", filterapMap.get("MASK_FLAG"));
				filterhm.put("mask_value", filterapMap.get("MASK_VALUE"));
				filterhm.put("created_by", String.valueOf(created_by));
				filterhm.put("last_updated_by", String.valueOf(last_updated_by));
				filterhm.put("comments", filterapMap.get("COMMENTS"));
				filterhm.put("xml", filterapMap.get("XML"));
				log("Executing the Process_metric_filter procedure");
					cs = SQLHelper.prepareCallableStatement(pConn,filter_infolet,filterTypes_infolet,STORED_PROC_NAME_FILTERS,filterhm,false);
					cs.execute();			
					// Output slots 13 and 14 are x_error_code and x_error_message in
					// filter_infolet.
					int exec_err_code = cs.getInt(13);
					String exec_err_alert = cs.getString(14);	
					// The parameter loop below reads this filter_id, so this value has to be set
					// first. If this call throws or reports an error, the parameter loop below
					// is skipped for this filter.
					filter_id = cs.getInt(2); 
					log("Filter Id Generated is=>:"+filter_id);		
					log("error code no.:" + exec_err_code);
					cs.close();
				if (exec_err_code !=0) {
					// Rolling back here also sets no filter id for later use, because filterSaved
					// stays false.
					pConn.rollback();
					log ("error_alert======="+exec_err_alert);
				} else {
					pConn.commit();
					filterSaved = true;
				}
			}catch (SQLException se1) {
				log ("SQL EXCEPTION IN EXECUTE======="+se1.toString());
			}catch (Exception se) {
				log ("EXCEPTION IN EXECUTE======="+se);
			}finally {
				try {
					if (cs != null) cs.close();
				} catch (SQLException ce) {
					log ("SQL EXCEPTION IN EXECUTE======="+ce.toString());
				}
			}
			// check for parameter
			for (int j=0; filterSaved && j < listchild.getLength(); j++) {
				Node childNode2 = listchild.item(j);
				if (childNode2.hasChildNodes() == true && childNode2.getNodeName().equals("METRIC_PARAMETER") ) {
					HashMap paramMapFilter = new HashMap();
					//process parameter	
					paramMapFilter=processParameterDetail(pConn,childNode2,filter_id);
					int canlrecord_exec_err_code=0;
					String canlrecord_exec_err_alert=null;
					PreparedStatement stmtFilter=null;
					cs=null;
					try {
						HashMap filterparamap = new HashMap();
						String column_name=null;
						try {
							enterpriseid= ImportDriver.enterpriseid;
							// Resolves the display column name: first the metric id of
							// SOURCE_INFOLET_NAME in this enterprise, then the USER_COLUMN_NAME
							// whose RESULT_COLUMN_NAME equals SOURCE_INFOLET_COLUMN. For example,
							// source "Orders" with column "COL1" sends the user name stored for
							// COL1 of Orders.
							stmtFilter= pConn.prepareStatement("SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id="+ enterpriseid + " and  metric_name=?) and RESULT_COLUMN_NAME=?");
							stmtFilter.setString(1, (String) paramMapFilter.get("SOURCE_INFOLET_NAME"));
							stmtFilter.setString(2, (String) paramMapFilter.get("SOURCE_INFOLET_COLUMN"));
							log("SELECT USER_COLUMN_NAME FROM si_metric_columns WHERE METRIC_ID=(select metric_id from si_metrics_t where enterprise_id="+ enterpriseid + " and  metric_name='"+ paramMapFilter.get("SOURCE_INFOLET_NAME") +"') and RESULT_COLUMN_NAME='" + paramMapFilter.get("SOURCE_INFOLET_COLUMN") +"'");
							ResultSet rset =stmtFilter.executeQuery();
							if (rset.next()) {
								column_name = rset.getString("USER_COLUMN_NAME");
							}
							rset.close();
							stmtFilter.close();												
						    log("user column name=>"+column_name);
						}catch (SQLException se) {
							log("SQL EXCEPTION IN EXECUTE======="+se.toString());
						}catch (Exception ce) {
							log ("EXCEPTION IN EXECUTE======="+ce);					
						}
						// Keys follow insert_params-style names from insertfilter_params; mode
						// INSERT is a fixed value, and the creator ids are the ones read for the
						// filter row above.
						filterparamap.put("filter_id", String.valueOf(filter_id));
						filterparamap.put("mode", "INSERT");
						filterparamap.put("parameter_name", paramMapFilter.get("PARAM_NAME"));
						filterparamap.put("parameter_desc", paramMapFilter.get("PARAM_DESC"));
						filterparamap.put("parameter_type", paramMapFilter.get("DATA_TYPE"));
						log("default=>"+paramMapFilter.get("DEFAULT_VALUE"));
						filterparamap.put("default_value", paramMapFilter.get("DEFAULT_VALUE"));
						filterparamap.put("parameter_mandatory",paramMapFilter.get("PARAM_MANDATORY"));							
						filterparamap.put("enterprise_id",String.valueOf(enterpriseid));
						filterparamap.put("source_metric_name",paramMapFilter.get("SOURCE_INFOLET_NAME"));
						filterparamap.put("source_column_name",column_name);
						filterparamap.put("drop_down", paramMapFilter.get("LOV_TYPE"));
						filterparamap.put("created_by", String.valueOf(created_by));
						filterparamap.put("last_updated_by", String.valueOf(last_updated_by));
						filterparamap.put("xml",paramMapFilter.get("XML"));
						filterparamap.put("comments", paramMapFilter.get("COMMENTS"));   
							//start of calling of the process_filter_parameter
						log("Executing the Process_filter_parameter procedure");
							cs = SQLHelper.prepareCallableStatement(pConn,insertfilter_params,insertfilter_paramtypes,STORED_PROC_NAME_FILTER_PARAMETERS,filterparamap,true);
							cs.execute();			
							// Output slots 16 and 17 are error_code and error_message in
							// insertfilter_params.
							canlrecord_exec_err_code = cs.getInt(16);
							canlrecord_exec_err_alert = cs.getString(17);				
							log("error code no.:" + canlrecord_exec_err_code);
							cs.close();
							
						// Each filter parameter is committed or rolled back by itself, after its
						// filter row was already committed.
						if (canlrecord_exec_err_code !=0) {
							pConn.rollback();
							log ("error_alert======="+canlrecord_exec_err_alert);
						} else {
							pConn.commit();
						}
					}catch (SQLException se1) {
						// The exception is logged and the loop continues with the next nested
						// parameter.
						log ("SQL EXCEPTION IN EXECUTE======="+se1.toString());
					}catch (Exception se) {
						log ("EXCEPTION IN EXECUTE======="+se);
					}
				}//-- end of checking metric parameter 
			}
		}
	}
	//---- Input names and types for filter parameters
	static String[] insertfilter_params ={
			"filter_id","mode","parameter_name","parameter_desc","parameter_type", "default_value", "parameter_mandatory", "enterprise_id",
			"source_metric_name", "source_column_name","drop_down", "created_by","last_updated_by","xml","comments", "error_code","error_message"
	};
	//---- Input names and types for filter parameters
	public static int[][] insertfilter_paramtypes ={
		{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},
		{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},
		{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},
		{Types.INTEGER,2},{Types.VARCHAR,2},} ; //----Output Types

	
	/**
	* This method processes the Infolet related table.
	* @param pConn The database connection to use.
	* @param pXMLdoc The document containing the infolet definition.
	* @param metric_id Metric id from the si_metrics.
	* @param metricName Name of the infolet.
	*/
	private void processInfoletrelatedDetail(Connection pConn,Document pXMLdoc, int metric_id, String metricName){
		// Inserts one related-metric link for each RELATED_METRICS element, with this infolet as
		// parent and the metric named in REL_METRIC_NAME as child.
		PreparedStatement stmt=null;
		Document relateddoc = null;
		Node childNode = null;
		HashMap relateapMap = null;
		int enterpriseid=0,created_by=0,last_updated_by=0,related_id=0;
		String systemName = "SYSTEMI";
		enterpriseid= ImportDriver.enterpriseid;
		// Finds RELATED_METRICS elements at any depth in the document.
		NodeList list = pXMLdoc.getElementsByTagName("RELATED_METRICS");
		int nrelated = list.getLength();

		for (int i=0; i < nrelated; i++) {
			// A fresh map for each related entry, so a missing tag never picks up a value from the
			// previous entry.
			relateapMap = new HashMap();
			childNode = list.item(i);
			NodeList listchild = ((Element)childNode).getChildNodes();
			for( int index=0; index<listchild.getLength(); index++) {
				Node childNode1 = listchild.item(index);				
				int childNodeType = childNode1.getNodeType();
				String elementValue=null;
				if( childNode1.hasChildNodes() == true && childNode1.getNodeType() == Node.ELEMENT_NODE && !childNode1.getNodeName().equals("METRIC_PARAMETER") ) {
					String nodeName = childNode1.getNodeName();
					NodeList childList = childNode1.getChildNodes();
					childNodeType = childList.item(0).getNodeType();					
					elementValue = childList.item(0).getNodeValue();
					// The related infolet's name is replaced by its metric id from the same
					// enterprise. If no row matches, the name itself stays and is later sent as
					// x_metric_id.
					if(nodeName.equals("REL_METRIC_NAME")) {				
						try{
							stmt = pConn.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name=?");
							stmt.setString(1, elementValue);
							log ("SELECT metric_id FROM si_metrics_t WHERE enterprise_id=" + enterpriseid + " and metric_name='" + elementValue +"'");
							ResultSet rset =stmt.executeQuery();
							if (rset.next()) {
								elementValue = rset.getString("metric_id");
							}
							rset.close();
							stmt.close();
							log("Related Metric Id=>" + elementValue);
						}catch (SQLException sqle) {
							log ("SQL EXCEPTION IN EXECUTE======="+sqle.toString());
						}catch (Exception se) {
							log ("EXCEPTION IN EXECUTE======="+se);
						}
					}
					relateapMap.put(nodeName,elementValue);
					log(nodeName +"=>"+elementValue);
				} 
			}
			try {
				enterpriseid= ImportDriver.enterpriseid;
				created_by =ImportDriver.createdby;				
				last_updated_by = ImportDriver.lastupdatedby;					
				HashMap relatehm = new HashMap();
				log("current metric id"+metric_id);
				// ADD is a fixed mode, and the parent is the infolet being imported.
				relatehm.put("x_mode", "ADD");	
				relatehm.put("x_parent_metric_id", String.valueOf(metric_id));
				// String.valueOf turns a missing REL_METRIC_NAME into the text "null", not a null
				// value.
				relatehm.put("x_metric_id",String.valueOf(relateapMap.get("REL_METRIC_NAME")));
				relatehm.put("created_by",String.valueOf(created_by));
				relatehm.put("last_updated_by",String.valueOf(last_updated_by));
				relatehm.put("comments",relateapMap.get("COMMENTS"));
				relatehm.put("xml",relateapMap.get("XML"));
				// calling of procedure process_metric_rel_metrics
				log("Executing the Process_metric_related report procedure");
				CallableStatement cs = SQLHelper.prepareCallableStatement(pConn,related_infolet,related_infolet_params,STORED_PROC_NAME_RELATED,relatehm,false);
				cs.execute();				
				// Output slots 8 and 9 are x_error_code and x_error_message in related_infolet.
				int exec_err_code = cs.getInt(8);
				String exec_err_alert = cs.getString(9);				
				cs.close();	
				// Commit or rollback is per related entry, so earlier links stay in place when a
				// later one fails.
				if (exec_err_code !=0) {
					pConn.rollback();					
					log ("error_alert======="+exec_err_alert);					
				} else {
					pConn.commit();
				}
			}catch (SQLException se1) {
				// Failures are logged and the loop goes on to the next RELATED_METRICS element.
				log ("SQL EXCEPTION IN EXECUTE======="+se1.toString());
			}catch (Exception se) {
				log ("EXCEPTION IN EXECUTE======="+se);
			}
		} 
	}	
		/**
		* Logs a message through the import driver's logger.
		*
		* @param strMsg   The message to be logged.
		*/
		private static void log (String strMsg) {
			// Invoke the driver's logger.
			ImportDriver.log(strMsg);
		}
}

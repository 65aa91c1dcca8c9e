/*
 * Builds an HTML-style import preview for one import transaction by reading the transaction's
 * definition XML, gathering every object it declares as a DEPENDENT, and checking each against the
 * live tables. processImportReport drives the flow: getXMDefinitionFile loads the definition,
 * getexportedList lists its ENTRIES, getImportObjectList and getDependencyDetails fill one TreeMap
 * per object type, and checkObjectExist marks each object as new or existing. The per-type maps
 * come from getNestedHashMap and are passed through and returned by each filling step. The
 * resulting DOM is transformed with an XSLT template in saveXMLFile. All failures are logged and
 * swallowed, so callers see null or partial output rather than exceptions.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.SystemiParser;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parsing and document creation come from the SystemiParser superclass; logging switches between
 * the platform Logger and IupInstallerMain depending on installThroughWeb.
 */
public class IupXMLProcessReport extends SystemiParser {
	public static String installThroughWeb="Y";
	public static String CLASS_ID = "IupXMLProcessReport";
	final static String SEPORATOR_TEXT="~";
	/**
	 * One row per object type, in the order the report lists them. Column 0 is the type name, used
	 * as the map key, the XML type value and the checkObjectExist selector. Columns 1 and 2 are
	 * only written to the debug log, and column 3 is the progress message logged before a type's
	 * first object. Every type here has a matching query branch in checkObjectExist.
	 */
	static String platform_objects_unique_list[][]={{"Application","All","All","Importing Application Objects"},
	{"User","All","All","Importing User Objects"},
	{"UserGroup","All","All","Importing User Group Objects"},
	{"Infolet","All","Basic","Importing Infolets (Definition and Columns)"},
	{"Report","All","All","Importing Reports"},
	{"Dashboard","All","All","Importing Dashboards"},
	{"PushInfolet","All","Basic","Importing PushInfolets(Definition and Columns)"},	
	{"MetricGroup","All","All","Importing MetricGroup"},
	{"Threshold","All","All","Importing Threshold"},
	{"Action","All","All","Importing Action"},		
	{"EmailAction","All","All","Importing EmailAction"},
	{"RunInfoletAction","All","All","Importing RunInfoletAction"},
	{"Alert","All","All","Importing Alert"},	
	{"EscalationAlert","All","All","Importing EscalationAlert"},	
	{"OrgLevel","All","All","Importing OrgLevel"},
	{"Location","All","All","Importing Location"},
	{"OrgEntity","All","All","Importing OrgEntity"},
	{"Activity","All","All","Importing Activity"},
	{"Infocenter","All","Basic","Importing Infocenter"},
	{"Role","All","All","Importing Role"},
	{"OrgRole","All","All","Importing OrgRole"},
	{"ProcessFlow","All","All","Importing ProcessFlow"},
	{"ListOfValues","All","All","Importing Lovs"},			
	{"ParameterType","All","All","Importing Parameter Types"},	
	{"DataTable","All","All","Importing Data Tables"},		
	{"TABLE","All","All","Importing Tables"},
	{"VIEW","All","All","Importing View"},
	{"SEQUENCE","All","All","Importing Sequence"},			
	{"PROCEDURE","All","All","Importing Procedures"},			
	{"FUNCTION","All","All","Importing Functions"},	
	{"PACKAGE","All","All","Importing Package"}				
	};
	/**
	 * Text written into each OBJECTEXISTS element: NEWOBJECT when checkObjectExist returns 0,
	 * OBJECTEXISTS otherwise.
	 */
	static String NEWOBJECT="New";
	static String OBJECTEXISTS="Object Exists";
	
	
	
	/**
	 * Returns the value of the node's first child, which is the text when that child is a text
	 * node, and "" when the node has no children. If the first child is an element, the result is
	 * null.
	 */
	private String getTheNodeValue(Node nd){
		String xmlStr="";
		if (nd.hasChildNodes()) {
		  xmlStr=nd.getChildNodes().item(0).getNodeValue();
		}
		return xmlStr;
	}
	
	/**
	 * Looks at every descendant with this tag name and keeps the last one's text, so with two NAME
	 * descendants the second wins. Returns "" when none exist.
	 */
	private String getObjectName(Element el,String tagname){
		NodeList urlinfo = null;
		String xmlStr="";
		urlinfo =el.getElementsByTagName(tagname);
		Node aSDTree =null;
		int netNode=urlinfo.getLength();
		for (int k=0;k<netNode;k++){
			aSDTree = urlinfo.item(k);
			xmlStr=getTheNodeValue(aSDTree);
		}
		return xmlStr;
	}
	
	/**
	 * Produces one map per ENTRIES element holding its NAME, TYPE and USER texts. Prefixing ""
	 * turns a null text into the string "null". A parse failure is logged and yields whatever was
	 * collected before it, usually an empty list.
	 */
	public ArrayList getexportedList(Connection cc,String definitionFileXML){
		ArrayList exported= new ArrayList();
		try{	
			Document doc=parseSysmtemiXML(definitionFileXML);
			//Get the Root Element.
			Element docEle = doc.getDocumentElement();
			NodeList propCData = docEle.getElementsByTagName("ENTRIES");
			Element theBarType=null;
			for (int i = 0; i <=(propCData.getLength()-1); i++){
				HashMap hp= new HashMap();
				theBarType = (Element)propCData.item(i);
				String name="";
				String type="";
				String user="";
				
				name=name+getObjectName(theBarType,"NAME");
				type=type+getObjectName(theBarType,"TYPE");
				user=user+getObjectName(theBarType,"USER");
				hp.put("NAME",name);
				hp.put("TYPE",type);
				hp.put("USER",user);
				exported.add(hp);
			}
		}catch(Exception e){
			log("Exception: [getexportedList]"+e,1);
		}
		return exported;
	}
	//Query to get the Definition File XMl 
	public String getXMDefinitionFile(Connection cc,int transactionId){ 
		// Returns the XML_FILE_NAME of the transaction's 'IUP' history row, or null when no row
		// exists or the query fails. processImportReport stops on that null.
		String query = "";
		java.sql.PreparedStatement pstmt = null;
		String definitionFile=null;
		java.sql.ResultSet rs =null;
		try{
            query="select XML_FILE_NAME from si_import_transaction_history where transaction_id="+transactionId+"  and object_type='IUP'"; 
			pstmt =SQLHelper.prepareStatement(cc,query);
			if (pstmt != null) {
                        rs = SQLHelper.executeQuery(cc,pstmt);
                        if (rs.next()){
							definitionFile =rs.getString(1);							
                        }
                        SQLHelper.closeResultSet(rs); 
                    SQLHelper.closeStatement(pstmt);
            }
		}catch(SQLException e){
			log("SQL Exception [getXMDefinitionFile] "+e,0);
		}catch(Exception e){
			log("Exception [getXMDefinitionFile] "+e,0);
		}finally{
			try{ 
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt); 	  
			}catch(Exception e){
				log("Exception [getXMDefinitionFile] "+e,0);
			}
		}
		return definitionFile;	
	}
	/**
	 * Gives a fresh map with one empty TreeMap per listed type. The sorted TreeMaps make each
	 * type's objects appear in key order in the report.
	 */
	HashMap getNestedHashMap(){
		HashMap Importobjects= new HashMap(platform_objects_unique_list.length);
		for(int ik=0;ik<platform_objects_unique_list.length;ik++){
			TreeMap treemap= new TreeMap();
			Importobjects.put(platform_objects_unique_list[ik][0],treemap);
		}
		return Importobjects;
	}

	/**
	 * A null input becomes "". Text containing a single quote is passed to EscapeHelper.addChar
	 * with the quote as both character arguments; anything else comes back unchanged.
	 */
	public String formatGivenName(String messageProcess){
		try{
			if (messageProcess == null)
				messageProcess = "";
			if (messageProcess.indexOf('\'') != -1){
				messageProcess = EscapeHelper.addChar(messageProcess, '\'','\'');
			}
		}catch(Exception e){
			log("Exception[formatGivenName]"+e,1);
		}
		return messageProcess ;
	}
	
	/**
	 * Finds the XML file recorded for one object of the transaction. Reports, Dashboards and
	 * Infocenters are additionally matched on owner through folderName. Returns "" when no row
	 * matches.
	 */
	public String getXMLObjectFileName(Connection cc,int transactionId,String processedreport,String objecttype,String folderName){
		String definitionFile ="";		
		String query="";
		if(objecttype.equals("Report") || objecttype.equals("Dashboard") || objecttype.equals("Infocenter"))
		    query="select XML_FILE_NAME from si_import_transaction_history " 
					+"where transaction_id="+transactionId+"  and object_type=? and object_name=? and owner=?";
		else
			query="select XML_FILE_NAME from si_import_transaction_history where transaction_id="+transactionId+"  and object_type=? and object_name=?";
         log("Query [getXMLObjectFileName]"+query,5);
		
		java.sql.PreparedStatement pstmt = null;
		java.sql.ResultSet rs =null;
		try{			
			pstmt =SQLHelper.prepareStatement(cc,query);
			if (pstmt != null) {
                pstmt.setString(1, objecttype);
                pstmt.setString(2, processedreport);
                // The owner is bound as parameter 3 only for the same three types whose query has
                // a third placeholder; the two conditions must stay in step.
                if(objecttype.equals("Report") || objecttype.equals("Dashboard") || objecttype.equals("Infocenter"))
                    pstmt.setString(3, folderName);
                rs = SQLHelper.executeQuery(cc,pstmt);
                if (rs.next()){
					definitionFile=rs.getString(1);
                }
                SQLHelper.closeResultSet(rs); 
                SQLHelper.closeStatement(pstmt);
            }
		}catch(SQLException e){
			log("SQLException [getXMLObjectFileName]"+e,1);
		}catch(Exception e){
			log("SQLException [getXMLObjectFileName]"+e,1);
		}finally{
			try{ 
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt); 	  
			}catch(Exception e){
				log("SQLException [getXMLObjectFileName]"+e,1);
			}
		}
		return definitionFile;
	}	

	
	/**
	 * Adds each DEPENDENT under the given entry to the TreeMap for its DEPENDENT_TYPE, mapping a
	 * composite key to the object's XML file name. The same dependent seen under several entries
	 * produces the same key, so it is stored once. The type must be one of the list's names;
	 * otherwise there is no map, and the resulting exception is logged and ends the scan of this
	 * entry's remaining dependents.
	 */
	public HashMap getDependencyDetails(Connection cc,int transactionId,Element el,HashMap Importobjects){
		try{
			NodeList urlinfo = null;
			urlinfo =el.getElementsByTagName("DEPENDENT");
			Element theDimension=null;
			int netRelation=urlinfo.getLength()-1;
			for (int ik=0;ik<=netRelation;ik++){
				theDimension = (Element)urlinfo.item(ik);
				String dependent_name="";
				String dependent_type="";
				String dependentUserName="";
				String dependentId="";
				dependent_name=dependent_name+getObjectName(theDimension,"DEPENDENT_NAME");
				dependent_type=dependent_type+getObjectName(theDimension,"DEPENDENT_TYPE");
				dependentUserName=dependentUserName+getObjectName(theDimension,"DEPENDENT_USER");
				dependentId=dependentId+getObjectName(theDimension,"DEPENDENT_ID");
				// Catches both a literal "null" text and a null node value that the "" prefix
				// turned into "null".
				if(dependentUserName.equals("null"))
					dependentUserName="";
				TreeMap treemap=(TreeMap)Importobjects.get(dependent_type);
				String keyName="";
				// owner-scoped types are keyed id~user~name, all others id~name~
				if(dependent_type.equals("Report") || dependent_type.equals("Dashboard") || dependent_type.equals("Infocenter") )
					keyName=dependentId+SEPORATOR_TEXT+dependentUserName+SEPORATOR_TEXT+dependent_name;
				else
					keyName=dependentId+SEPORATOR_TEXT+dependent_name+SEPORATOR_TEXT+"";
				treemap.put(keyName, getXMLObjectFileName(cc,transactionId,dependent_name,dependent_type,dependentUserName));
			}			
		}catch(Exception e){
			log("Exception[getDependencyDetails]"+e,1);
		}
		return Importobjects;
	}
	/**
	 * Reparses the whole definition on each call and finds the first ENTRIES element whose NAME
	 * and TYPE match, and whose USER also matches for owner-scoped types. Only that entry's
	 * DEPENDENT children are added to the map; the entry itself is added only if it appears as
	 * someone's dependent.
	 */
	public HashMap getImportObjectList(Connection cc,int transactionId,String objectName,String objectType,String object_uniqueName,String definitionFileXML,HashMap Importobjects){
		try{
			Document doc=parseSysmtemiXML(definitionFileXML);
			//Get the Root Element.
			Element docEle = doc.getDocumentElement();
			NodeList propCData = docEle.getElementsByTagName("ENTRIES");
			Element theBarType=null;
			for (int i = 0; i <=(propCData.getLength()-1); i++){
				Node n = propCData.item(i);
				theBarType = (Element)propCData.item(i);
				String name="";
				String type="";
				String user="";
				name=name+getObjectName(theBarType,"NAME");
				type=type+getObjectName(theBarType,"TYPE") ;
				user=user+getObjectName(theBarType,"USER") ;
				boolean isCheckObject=false;
				if(objectName.equals(name) && objectType.equals(type)){
					if(objectType.equals("Report") || objectType.equals("Dashboard") || objectType.equals("Infocenter")){
						if(object_uniqueName.equals(user))
							isCheckObject=true;
					}else{
						isCheckObject=true;
					}
				}
				if(isCheckObject){
					Importobjects=getDependencyDetails(cc,transactionId,(Element)n,Importobjects);
					// Stops at the first match, so later duplicate entries with the same identity
					// contribute nothing.
					break;
				}
			}
		}catch(Exception e){
			log("Exception [getImportObjectList]"+e,1);
		}
		return Importobjects;
	}
	
	/**
	 * Looks up the object's id by name in the table for its type, within ent_id where the query
	 * filters on it. Returns the id from the last row read. The id stays 0 when no row matches,
	 * the statement is not prepared or an exception occurs, and the caller treats 0 as a new
	 * object.
	 */
	public int checkObjectExist( Connection cc , String objectType ,String objectName ,int ent_id ,String keyName)
	{
		 int objectId = 0;
		java.sql.PreparedStatement objectExists = null;
		java.sql.ResultSet Programs = null;
		
		 // Null names and owners are bound as "", so a missing owner matches only rows whose user
		 // name equals "".
		 String objectFormatName=(objectName == null) ? "" : objectName;
		 String ownerFormatName=(keyName == null) ? "" : keyName;

		 String objectQuery = null;
		 if ( objectType.equals("Report") ) {
         	objectQuery= "select rt.report_id from si_reports_t rt,si_users_t ut," 
				+"si_user_reports ur where rt.report_id=ur.report_id "
                 +"and ut.user_id=ur.user_id and report_name=? and ut.enterprise_id="+ent_id+" and user_name=?";
		 }else if ( "Application".equals(objectType) || "User".equals(objectType) || "UserGroup".equals(objectType) || "OrgEntity".equals(objectType)) {
			 if("User".equals(objectType))
				objectQuery = "select user_id from si_users_t where user_name=? and enterprise_id="+ent_id;
			 else if("UserGroup".equals(objectType))
				 objectQuery = "select user_group_id from si_user_groups where user_group_name=? and enterprise_id="+ent_id;
			 else if("OrgEntity".equals(objectType))
				objectQuery = "select ORG_ENTITY_ID from SI_ORG_ENTITIES_T where ORG_ENTITY_NAME=? and enterprise_id="+ent_id;
			 else
				objectQuery = "select application_id from SI_ENT_APPLICATIONS where application_name=? and enterprise_id="+ent_id;

		 }else if ( "Infolet".equals(objectType) || "PushInfolet".equals(objectType)) {
			 // Infolet matches any metric type, while PushInfolet narrows to metric_type 10.
			 objectQuery = "select metric_id from si_metrics_t where metric_name=? and enterprise_id="+ent_id;//metric_type=10 for Push Infolets
			 if("PushInfolet".equals(objectType)) {
				 objectQuery = "select metric_id from si_metrics_t where metric_name=? and metric_type=10  and enterprise_id="+ent_id;
			 }

		}else if ( "User".equals(objectType) ) {
			objectQuery = "select user_id from si_users_t where user_name=? and enterprise_id="+ent_id;
		}else if ( "Threshold".equals(objectType) ) {
			 objectQuery = "select threshold_id from si_thresholds where threshold_name=? and enterprise_id="+ent_id;
		}else if ( "MetricGroup".equals(objectType) ) {
			objectQuery = "select metric_group_id from si_metric_groups where metric_group_name=? and enterprise_id="+ent_id;
		}else if ( "User".equals(objectType)) {
			objectQuery = "select user_id from si_users_t where user_name=? and enterprise_id="+ent_id;
		}else if ( "UserGroup".equals(objectType)) {
			objectQuery = "select user_group_id from si_user_groups where user_group_name=? and enterprise_id="+ent_id;
		}else if ( "Activity".equals(objectType) ) {
			objectQuery = "select activity_id from si_activities_t where activity_name=? and enterprise_id="+ent_id;		
		}else if ( "Dashboard".equals(objectType) ) {
			objectQuery = "select a.dashboard_id as abc FROM SI_dashboards_T a,si_user_dashboards b,si_users_t ut "
				+" WHERE ut.user_id=b.user_id and a.dashboard_id=b.dashboard_id and dashboard_name=? and ut.user_name=? and a.enterprise_id="+ent_id+"";
		}else if ( "Action".equals(objectType)) {
			// Action types are split by action_type: EmailAction is 1, RunInfoletAction is 4, and
			// Action is every other value.
			objectQuery = "select action_id from si_actions where action_name=? and action_type not in (1,4) and enterprise_id="+ent_id;
		}else if ( "Action".equals(objectType)) {
			objectQuery = "select action_id from si_actions where action_name=? and action_type not in (1,4) and enterprise_id="+ent_id;
		}else if ( "RunInfoletAction".equals(objectType)) {
			objectQuery = "select action_id from si_actions where action_name=? and action_type=4  and enterprise_id="+ent_id;
		}else if ( "EmailAction".equals(objectType)) {
			objectQuery = "select action_id from si_actions where action_name=? and action_type=1  and enterprise_id="+ent_id;
		}else if( "Alert".equals(objectType)) {
			// Alerts and escalation alerts share a table and are told apart by whether
			// escalation_infolet, with null read as 0, is zero.
			objectQuery = "select alert_id from si_alerts where alert_name=? AND NVL(escalation_infolet, 0) = 0  and enterprise_id="+ent_id;
		}else if( "EscalationAlert".equals(objectType)) {
			objectQuery = "select alert_id from si_alerts where alert_name=? AND NVL(escalation_infolet, 0) <> 0  and enterprise_id="+ent_id;
		}else if ( "Location".equals(objectType) ) {
			objectQuery = "SELECT location_id  FROM SI_ORG_LOCATIONS_T A WHERE LOCATION_NAME=? AND enterprise_id="+ent_id+"";
		}else if ( "Role".equals(objectType) ) {
			objectQuery = "select role_id from si_roles_t where role_name=? and enterprise_id="+ent_id;
		}else if ( "OrgRole".equals(objectType) ) {
			// OrgRole names are matched against entity name and role name joined by a hyphen, so
			// the exported name must use that same form.
			objectQuery = "SELECT org_role_id  FROM SI_ORG_ROLE_PAIRS_V A WHERE (ORG_ENTITY_NAME || '-' || ROLE_NAME)=? AND enterprise_id="+ent_id+"";
		}else if ( "DataTable".equals(objectType) ) {
			// Data tables are matched case-insensitively on name and without any enterprise
			// filter.
			objectQuery = "SELECT table_id from si_data_tables where  upper(table_name)=upper(?)";
		}else if ( "Infocenter".equals(objectType) ) {
			objectQuery = "select infocenter_id from si_user_infocenter_t rt,si_users_t ut where  ut.user_id=rt.user_id and infocenter_name=? and ut.enterprise_id="+ent_id+" and user_name=?";
		}else if ( "ProcessFlow".equals(objectType) ) {
			objectQuery = "select process_flow_id from si_process_flows  where NAME=? and enterprise_id="+ent_id;
		}else if ( "OrgLevel".equals(objectType) ) {
			objectQuery = "select ORG_HIERARCHY_ID from SI_ORG_HIERARCHY_LEVELS_T where ORG_HIERARCHY_NAME=? and enterprise_id="+ent_id;
		}else if ( "OrgEntity".equals(objectType) ) {
			objectQuery = "select ORG_ENTITY_ID from SI_ORG_ENTITIES_T where ORG_ENTITY_NAME=? and enterprise_id="+ent_id;
		}else if ( "TABLE".equals(objectType) ) {
			// Database objects are looked up in Oracle's user_objects view, which covers only the
			// connected schema.
			objectQuery = "select object_id from user_objects where object_name=? and object_type='TABLE'";
		}else if ( "VIEW".equals(objectType) ) {
			objectQuery = "select object_id from user_objects where object_name=? and object_type='VIEW'";
		}else if ( "PROCEDURE".equals(objectType) ) {
			objectQuery = "select object_id from user_objects where object_name=? and object_type IN ('PROCEDURE')";
		}else if ( "FUNCTION".equals(objectType) ) {
			objectQuery = "select object_id from user_objects where object_name=? and object_type IN ('FUNCTION')";
		}else if ( "PACKAGE".equals(objectType) ) {
			objectQuery = "select object_id from user_objects where object_name=? and object_type IN ('PACKAGE')";
		}else if ( "SEQUENCE".equals(objectType) ) {
			objectQuery = "select object_id from user_objects where object_name=? and object_type IN ('SEQUENCE')";
		}else if ( "ListOfValues".equals(objectType) ) {
			objectQuery = "SELECT lov_id  from MS_QS_LOV_NAMES  where lov_name=? and enterprise_id="+ent_id;
		}else if ( "ParameterType".equals(objectType) ) {
				objectQuery = "SELECT parameter_type_id from MS_QS_PARAMETER_TYPES  where PARAMETER_TYPE=? and enterprise_id="+ent_id;
		}
				
		log("objectQuery   :"+objectQuery,5);
		try {
				objectExists = SQLHelper.prepareStatement(cc,objectQuery);
				if (objectExists != null) {
						objectExists.setString(1, objectFormatName);
						// For owner-scoped types the name comes first and the owner second in each
						// query, matching this bind order.
						if ( "Report".equals(objectType) || "Dashboard".equals(objectType) || "Infocenter".equals(objectType) ) {
							objectExists.setString(2, ownerFormatName);
						}
                        Programs = SQLHelper.executeQuery( cc , objectExists );
                        while (Programs.next()){
								objectId=Programs.getInt(1);
						}
						SQLHelper.closeResultSet(Programs);
						SQLHelper.closeStatement(objectExists);
                }

		}	
		catch (Exception e) {
				log("Exception: [checkObjectExist]  :"+e.getMessage() ,1);
		}
		finally{
			/** Release Database Objects **/
			SQLHelper.closeResultSet(Programs) ;
			SQLHelper.closeStatement(objectExists) ;
		}
		
		return objectId;
	}
	
	/**
	 * Attaches rootEl as the document element and applies the XSLT at templatePath, returning the
	 * output as a string. This works once per document, because a DOM document takes only one root
	 * element. Returns null for a null document or any failure. imgpath is set only when given,
	 * while pathforcss falls back to "".
	 */
	public String saveXMLFile(Document document,Element rootEl,String templatePath,String imagePath_forcss,String imagePath) {
		String convertedXML=null;
        if (document != null ) {        	
        	try {        		
        		document.appendChild(rootEl);
        		document.normalize();        		

        		TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transformer = factory.newTransformer(new StreamSource(templatePath));
				//Pass in the image path parameter.
				if(imagePath !=null)transformer.setParameter("imgpath", imagePath);
				if(imagePath_forcss !=null)
					transformer.setParameter("pathforcss", imagePath_forcss);
				else
					transformer.setParameter("pathforcss", "");

				StringWriter sw = new StringWriter();
				StreamResult result = new StreamResult(sw);
				transformer.transform(new DOMSource(document) ,result);
				convertedXML = result.getWriter().toString();

        	}catch (Exception e) {
				log("saveDefaultXMLFile:" + IupXMLlayer.getStringErrorMessage(e), 1);
			}
		}
		return convertedXML;
	}
		

	/**
	 * Drives the whole report for one transaction. The definitionFileXML argument is overwritten
	 * by the file name read from the history table. Each listed type becomes an OBJECT_TYPES
	 * element, and each collected object becomes an OBJECT holding its unique name, name, type,
	 * owner for owner-scoped types, and existence flag. Returns the transformed text, or null when
	 * the definition is missing or the transform fails.
	 */
	public String processImportReport(Connection cc,int transactionId,String definitionFileXML,int ENTERPRISE_ID,int MODULE_ID, boolean optionalBoolean,String enterprise_name,String templatePath,String imagePath_forcss,String imagePath){
		String convertedXML=null;
		try{
			definitionFileXML=getXMDefinitionFile(cc,transactionId);
			if(definitionFileXML!=null){
				ArrayList exported= getexportedList(cc,definitionFileXML);			
				HashMap Importobjects=getNestedHashMap();
				// Every exported entry triggers a full reparse in getImportObjectList, so the work
				// grows with entries times document size.
				for(int ik=0,llen=exported.size();ik<llen;ik++){
					HashMap hp=(HashMap)exported.get(ik);
					log((String)hp.get("NAME")+"=="+(String)hp.get("TYPE")+"=="+(String)hp.get("USER"),5);
					Importobjects=getImportObjectList(cc,transactionId,(String)hp.get("NAME"),(String)hp.get("TYPE"), (String)hp.get("USER"),definitionFileXML,Importobjects);
					
				}
				if(Importobjects!=null){
					Iterator iter = null;
					Object key=null;
					int llen=0; 
					String dependencyTypeStr="";
					String sql="";
					int ij=0;
					Document document =createSystemiXML();
					Element rootEl = document.createElement("IUP_CHANGE_SPEC");
					Element lbl_import_type=null;
					Element lbl_object=null;
					Element lbl_obj_type = null; 
					String fileName="";
					String objectName=null;
					
					Element lbl_obj_name=null;
					Element lbl_obj_owner=null;
					String  objectOwner =null;
					Element lbl_obj_exist=null;
					try{
						for(ij=0,llen=platform_objects_unique_list.length;ij<llen;ij++){			
							lbl_import_type=document.createElement("OBJECT_TYPES");
							Element lbl_obj_type_display = document.createElement("OBJECT_TYPE_DISPLAY");
							lbl_obj_type_display.appendChild(document.createCDATASection(platform_objects_unique_list[ij][0]));
							Element lbl_obj_type_name = document.createElement("OBJECT_TYPE_NAME");
							// Example: type Report in transaction 123 is named "Report~123",
							// keeping type ids unique across transactions.
							lbl_obj_type_name.appendChild(document.createCDATASection(platform_objects_unique_list[ij][0]+SEPORATOR_TEXT+transactionId));
							lbl_import_type.appendChild(lbl_obj_type_name);
							lbl_import_type.appendChild(lbl_obj_type_display);
		
							boolean tableadded=false;
							TreeMap treemap=(TreeMap)Importobjects.get(platform_objects_unique_list[ij][0]);
							dependencyTypeStr=platform_objects_unique_list[ij][0];
							int logObjectType=0;
							// Iterates keys in TreeMap order. The progress message is logged once,
							// before a type's first object, and empty types log nothing.
							for(iter = treemap.keySet().iterator(); iter.hasNext(); ){
								if(logObjectType==0){
									log(platform_objects_unique_list[ij][3]+"...", 10);
									++logObjectType;
								}
								key = iter.next();
								try{
									fileName=(String)treemap.get(key);	
									log("processing Details...File Name.."+fileName+" objectype  "+dependencyTypeStr+" optional_execution  "+platform_objects_unique_list[ij][1]+" enterprise_id  "+ENTERPRISE_ID+".. moduleId.."+MODULE_ID+" typeofexecution "+platform_objects_unique_list[ij][2]+" keyName "+key+" executionComments  "+platform_objects_unique_list[ij][3],5);						
									// Resolves the stored file name back to the object's name and
									// owner; if several rows match, the last one read wins. Both
									// stay "" when no statement is prepared, and a null column
									// becomes "null" through the "" prefix.
									sql="select object_name,owner  from si_import_transaction_history   where transaction_id="+transactionId+" and object_type=? and XML_FILE_NAME=?";
									java.sql.PreparedStatement pstmt = SQLHelper.prepareStatement(cc,sql);
									log("[processImport] "+sql,5);
									objectName="";
									objectOwner="";
											
									if (pstmt != null) {
										pstmt.setString(1, dependencyTypeStr);
										pstmt.setString(2, fileName);
										java.sql.ResultSet rs = SQLHelper.executeQuery(cc,pstmt);
										while (rs.next()) {
											objectName="";
											objectName=objectName+rs.getString(1);
											objectOwner="";
											objectOwner=objectOwner+rs.getString(2);
										}
										SQLHelper.closeResultSet(rs); 
										SQLHelper.closeStatement(pstmt);
									}
									 lbl_object = document.createElement("OBJECT");
									 lbl_obj_name=document.createElement("NAME");
									 lbl_obj_name.appendChild(document.createCDATASection(objectName));
									 lbl_obj_type=document.createElement("TYPE");
									 lbl_obj_type.appendChild(document.createCDATASection(dependencyTypeStr));
									 lbl_obj_owner=document.createElement("OWNER");
									 lbl_obj_owner.appendChild(document.createCDATASection(objectOwner));
									 lbl_obj_exist=document.createElement("OBJECTEXISTS");
									 // The existence check uses the name and owner just read, and
									 // the same 0 or non-zero result decides the label and whether
									 // the object is listed.
									 int objExistMessage=checkObjectExist(cc,dependencyTypeStr,objectName,ENTERPRISE_ID,objectOwner) ;						
									 if(objExistMessage==0)
										lbl_obj_exist.appendChild(document.createCDATASection(NEWOBJECT));
									 else{
										lbl_obj_exist.appendChild(document.createCDATASection(OBJECTEXISTS));
									 }

									 // Example: transaction 123, key "42~Revenue~", type Infolet,
									 // name Revenue gives "123~42~Revenue~~Infolet~Revenue".
									 String fileNametext=transactionId+SEPORATOR_TEXT+key.toString()+SEPORATOR_TEXT+dependencyTypeStr+SEPORATOR_TEXT+objectName;
									 Element lbl_obj_UniqueName=document.createElement("UNIQUENAME");
									 lbl_obj_UniqueName.appendChild(document.createCDATASection(fileNametext));
									 lbl_object.appendChild(lbl_obj_UniqueName);

									 lbl_object.appendChild(lbl_obj_name);
									 lbl_object.appendChild(lbl_obj_type);
									 if("Report".equals(dependencyTypeStr) || "Dashboard".equals(dependencyTypeStr) || "Infocenter".equals(dependencyTypeStr)){
										lbl_object.appendChild(lbl_obj_owner);
									 }
									 lbl_object.appendChild(lbl_obj_exist);
									 boolean getListbol=false;
									 
									 // existing objects are listed only when the driver reports modifications
									 if(objExistMessage!=0){
										// Existing objects are kept only when the driver returns a
										// non-null element; new objects are always kept.
										Element el=new IupXMLDriver().getModifiedObjectElement(cc,fileName,dependencyTypeStr, ENTERPRISE_ID, objectName,objectOwner,document);
										if(el!=null){
											lbl_object.appendChild(el);
											getListbol=true;
										}
									 }else{
										getListbol=true;
									 }
									 if(getListbol){
										 tableadded=true;
										 lbl_import_type.appendChild(lbl_object);
                                     }
									 
								}catch(Exception e){log("Exception[processImport] "+e,1);}
							}
							
							// Types with no listed objects leave no OBJECT_TYPES element in the
							// output.
							if(tableadded){
								rootEl.appendChild(lbl_import_type);
							}
						}
					}catch(Exception e){
						log("Exception[processImport] "+e,1);
					}
					// Runs even if building stopped partway, so the transform receives whatever
					// types were appended before the failure.
					convertedXML=saveXMLFile(document,rootEl,templatePath,imagePath_forcss,imagePath);
				}
			}else{
				log("IUP Definition File Not Found ", 1);
			}
			log("*******************Ending Import**************************", 5);		
		}catch(Exception e){log("Exception [processImport] "+e,1);}
		return convertedXML;
	}
	

	/**
	 * Level 1 is logged as an error; every other level, including 0, goes to debug.
	 */
	protected void log(String message, int type)
	{
		if(installThroughWeb.equals("Y"))
		{}
		if (type ==1)
		{
			logError(CLASS_ID,message);
		} else
		{
			logDebug(CLASS_ID,message);
		}
	}
    


	/**
	 * Web installs log through Logger with the caller's class name. Otherwise the message goes to
	 * IupInstallerMain at level 5, prefixed with this class's CLASS_ID rather than className.
	 */
	public static void logDebug(String className,String message)
	{
		if(installThroughWeb.equalsIgnoreCase("Y")){	
			Logger.debug(className,message,null);
		}else{
			IupInstallerMain.log("["+CLASS_ID+"] "+message,5);
		}
	}
	/**
	 * Same routing as logDebug, but at error level, and level 1 for the installer.
	 */
	public static void logError(String className,String message)
	{
		if(installThroughWeb.equalsIgnoreCase("Y")){	
			Logger.error(className,message,null);
		}else{
			IupInstallerMain.log("["+CLASS_ID+"] "+message,1);
		}
	}
}

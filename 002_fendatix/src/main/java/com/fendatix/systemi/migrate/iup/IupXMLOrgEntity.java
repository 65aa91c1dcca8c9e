/*
 * Imports a hierarchy of organization entities from an XML file into one enterprise's org entities
 * table, comparing each entity with its stored row and writing changes through a single stored
 * procedure. Nested ORG_ENTITY_SPEC elements are flattened into a list in which each spec carries
 * its parent's name. That list is merged with database values into a ".result" file, read back as
 * maps, ordered parents-first and applied one by one. createResultXML must run before import or
 * uninstall, because it records the top-level entity name in org_entity_name, and the inherited
 * enterpriseid must be set first, as importObject and uninstallObject do, because the comparison
 * query reads it. Version records are written around each import, uninstall and delete.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLOrgEntity extends IupXMLlayer implements
ObjectImportIf {
 public IupXMLOrgEntity()
 {
	 super();
 }
 /**
  * Top-level entity name, read from ORGANIZATION_NAME_HEAD by createResultXML and later used to
  * look up the entity id for version records; it stays "" until then.
  */
 String org_entity_name = "";
 public static int createdby = 1;
 public static int lastupdatedby = 1;
 /**
  * Moves from 0 to 1 once an import or uninstall finishes without an exception reaching its outer
  * catch.
  */
 public int process_status = 0;
 private static final String CLASS_ID = "IupXMLOrgEntity";
 ConvertData convert = new ConvertData();
 /**
  * Eighteen placeholders, one for each entry of param_org_entities and paramTypes_org_entities, in
  * the same order.
  */
 private static String STORED_PROC_NAME_ORGENTITIES = "call si_multiorg_sv.process_org_entities_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
 /**
  * Names line up by position with paramTypes_org_entities and with the map keys built in
  * processOrgEntityDetails; positions 3, 17 and 18 (1-based) are read back as entity id, error
  * code and error message.
  */
 static String param_org_entities[] = { "mode", "enterprise_id",
		 "org_entity_id", "org_entity_name", "description",
		 "org_hierarchy_id", "parent_org_entity_id", "location_id",
		 "calender_id", "use_parent_org_calender", "start_date",
		 "end_date", "created_by", "last_updated_by", "xml",
		 "comments", "error_code", "error_message" };
 // second value: 0 = input parameter, 2 = output parameter
 public static int paramTypes_org_entities[][] = {
		 { Types.VARCHAR, 0 },
		 { Types.INTEGER, 0 },
		 { Types.INTEGER, 2 },
		 { Types.VARCHAR, 0 },
		 { Types.VARCHAR, 0 },
		 { Types.INTEGER, 0 },
		 { Types.INTEGER, 0 },
		 { Types.INTEGER, 0 },
		 { Types.INTEGER, 0 },
		 { Types.VARCHAR, 0 },
		 { Types.DATE, 0 },
		 { Types.DATE, 0 },
		 { Types.INTEGER, 0 },
		 { Types.INTEGER, 0 },
		 { Types.VARCHAR, 0 },
		 { Types.VARCHAR, 0 },
		 { Types.INTEGER, 2 },
		 { Types.VARCHAR, 2 } };
 /**
  * One row handed to getBaseModifiedObjectElement; ORG_ENTITY_SPEC is the element name used
  * throughout the class.
  */
 static String objectListArray[][] = { { "ByDefault",
		 "IUP-ORG-ENTITY", "ORG_ENTITY_SPEC", "org Entity Details" } };
 public Element getModifiedObjectElement(Connection con, String xmlFileName,
		 Document doc1, String moduleName) {
	 return getBaseModifiedObjectElement(con, xmlFileName, doc1, moduleName,
			 objectListArray);
 }
 /**
  * Flattens nested ORG_ENTITY_SPEC elements into parentList and returns it. Each spec becomes a
  * new element with PARENT_ENTITY_NAME first, then CDATA copies of ORGANIZATION_NAME and the
  * listed fields. Nested specs are not copied in; instead they are recursed into with this spec's
  * name as their parent. Example: ENTERPRISE > A > B yields A (parent ENTERPRISE) then B (parent
  * A). A node that is not ORG_ENTITY_SPEC leaves parentList unchanged.
  */
 public Element prepareOrgEntityXMLelements(Document doc1, Element childList,
		 Element parentList, String parent_entity_name) {
	 Element orgspeclist = null;
	 Element childs = null;
	 Element parents = null;
	 String entity_name = null;
	 String currentName=null;
	 int parents_check_entity = 0;
	 if (childList.getNodeName().equals("ORG_ENTITY_SPEC")) {
		 orgspeclist = doc1.createElement("ORG_ENTITY_SPEC");
		 parents = doc1.createElement("PARENT_ENTITY_NAME");
		 // "" + null stores the text "null" when no parent name is given, e.g. when the enclosing
		 // spec had no ORGANIZATION_NAME.
		 parents.appendChild(doc1.createCDATASection(""
				 + parent_entity_name));
		 orgspeclist.appendChild(parents);
		 NodeList Childrennode = childList.getChildNodes();
		 for (int j = 0; j < Childrennode.getLength(); j++) {
			 Node children = Childrennode.item(j);
			 if (children.getNodeName().equals("ORGANIZATION_NAME")) {
				 childs = doc1.createElement(children.getNodeName());
				 childs.appendChild(doc1.createCDATASection(getTheNodeValue(children)));
				 orgspeclist.appendChild(childs);
				 entity_name = getTheNodeValue(children);
				 debuglog(CLASS_ID, "ORGANIZATION_NAME" + entity_name);
			 } else if (children.getNodeName().equals("DESCRIPTION")
					 || children.getNodeName().equals(
							 "ORGANIZATION_HIERARCHY")
							 || children
							 .getNodeName()
							 .equals("LOCATION")
							 || children
							 .getNodeName()
							 .equals(
									 "USE_PARENT_ORG_CALENDAR")
									 || children.getNodeName().equals(
											 "WORKDAY_CALENDAR")
											 || children
											 .getNodeName()
											 .equals(
													 "USE_PARENT_ORG_CALENDAR")
													 || children
													 .getNodeName()
													 .equals("START_DATE")
													 || children
													 .getNodeName()
													 .equals("END_DATE")
													 || children
													 .getNodeName()
													 .equals("XML")
													 || children
													 .getNodeName()
													 .equals("COMMENTS")) {
				 childs = doc1.createElement(children.getNodeName());
				 childs.appendChild(doc1.createCDATASection(getTheNodeValue(children)));
				 orgspeclist.appendChild(childs);
			 } else if (children.getNodeName().equals(
			 "ORG_ENTITY_SPEC")) {
				 // Records that this spec is already added, so it is not appended again after the
				 // loop.
				 parents_check_entity = 1;
				 // The spec is added before its nested children so a parent lands ahead of them;
				 // fields that follow the nested spec in the source still go into this same
				 // element. A second nested spec appends it again, which under DOM moves it to the
				 // end of parentList rather than duplicating it.
				 parentList.appendChild(orgspeclist);
				 // The parent name is read from the spec's own ORGANIZATION_NAME child, wherever it
				 // sits in document order.
				 currentName = getDirectOrganizationName(childList);
				 // The recursion appends into the same parentList and returns it, so this
				 // reassignment keeps the same element.
				 parentList = prepareOrgEntityXMLelements(doc1,
						 (Element) children, parentList, currentName);
			 }
		 }
		 // A spec with no nested spec is appended only after all its fields are copied.
		 if (parents_check_entity == 0)
			 parentList.appendChild(orgspeclist);
		 return parentList;
	 }
	 return parentList;
 }
 /**
  * Returns the value of the first direct child named ORGANIZATION_NAME, or null when there is
  * none; only direct children are checked, so a nested spec's name is never picked up.
  */
 private String getDirectOrganizationName(Element spec) {
	 NodeList nl = spec.getChildNodes();
	 for (int k = 0; k < nl.getLength(); k++) {
		 if (nl.item(k).getNodeName().equals("ORGANIZATION_NAME")) {
			 return getTheNodeValue(nl.item(k));
		 }
	 }
	 return null;
 }
 /**
  * Flattens the input tree, then, for each spec with a name, fetches the stored row of that name
  * in the current enterprise and lets combineXMLandDatabaseValues merge it with the XML values.
  * Each merged node is added to ORG_ENTITY_SPEC_DETAILS. An exception stops the loop and is
  * logged, and the element is returned with the specs merged so far.
  */
 public Element processOrglevelDetails(Connection con, Element rootelement,
		 Document doc1) {
	 Element childElement = doc1.createElement("ORG_ENTITY_SPEC_DETAILS");
	 // Holder for the flattened specs; it is never attached to the document.
	 Element usersparentelement = doc1.createElement("ORG_ENTITY_SPEC_DETAILS1");
	 ResultSet rs = null;
	 PreparedStatement stmt = null;
	 try {
		 Node nodes = null;
		 Node Childrennode = null;
		 String entity_name = null;
		 String metadata_type = "IUP-ORG-ENTITY";
		 Element processedelement = prepareOrgEntityXMLelements(doc1,
				 rootelement, usersparentelement, "ENTERPRISE");
		 // Flattened specs hold no nested specs, so this lists each spec once, in the order it was
		 // appended.
		 NodeList parentnode = processedelement
		 .getElementsByTagName("ORG_ENTITY_SPEC");
		 String listofDefaultValues[][] = createstringarray(con,
				 metadata_type);
		 debuglog(CLASS_ID, "TOTAL COUNT=" + parentnode.getLength());
		 for (int p = 0; p <= parentnode.getLength() - 1; p++) {
			 nodes = parentnode.item(p);
			 entity_name = getObjectName((Element) nodes,
			 "ORGANIZATION_NAME");
			 debuglog(CLASS_ID, "entity_name =" + entity_name);
			 String qry = null;
			 // A spec without ORGANIZATION_NAME is skipped and produces no output.
			 if (entity_name != null) {
				 // Subqueries turn stored ids back into names (parent, location, calendar,
				 // hierarchy) and dates into dd-MON-yyyy text, so the row can be compared with the
				 // XML by name; the enterprise id is concatenated in, while the entity name is
				 // bound.
				 qry = "SELECT \ta.org_entity_name ORGANIZATION_NAME, (select org_entity_name from  SI_ORG_ENTITIES_T where org_entity_id=a.parent_org_entity_id AND ENTERPRISE_ID=a.enterprise_id) PARENT_ENTITY_NAME, (select location_name from SI_ORG_LOCATIONS_T  where location_id=a.location_id AND ENTERPRISE_ID=a.enterprise_id) LOCATION, (SELECT calendar_name  FROM SI_CALENDARS_T  WHERE calendar_id=a.calendar_id AND ENTERPRISE_ID=a.enterprise_id) WORKDAY_CALENDAR,a.description,a.use_parent_org_calendar,TO_CHAR(a.start_date,'dd-MON-yyyy') START_DATE,TO_CHAR(a.end_date,'dd-MON-yyyy') as end_date,a.xml,a.comments,(SELECT org_hierarchy_name FROM  SI_ORG_HIERARCHY_LEVELS_T  WHERE org_hierarchy_id=a.org_hierarchy_id AND ENTERPRISE_ID=a.enterprise_id) ORGANIZATION_HIERARCHY  FROM SI_ORG_ENTITIES_T a WHERE\ta.enterprise_id="
						 + enterpriseid
						 + " AND org_entity_name=?";
				 debuglog(CLASS_ID, qry);
				 stmt = SQLHelper.prepareStatement(con, qry);
				 // A null statement skips this entity without an error.
				 if (stmt != null) {
					 stmt.setString(1, entity_name);
					 rs = SQLHelper.executeQuery(con, stmt);
					 Childrennode = combineXMLandDatabaseValues(rs,(Element) nodes, doc1,"SINGLENODE", listofDefaultValues,"ORG_ENTITY_SPEC",metadata_type, con);
					 childElement.appendChild(Childrennode);
					 // Closed per entity because stmt and rs are reused on the next pass; the
					 // finally block only reaches the last pair.
					 SQLHelper.closeResultSet(rs);
					 SQLHelper.closeStatement(stmt);
				 }
			 }
		 }
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Processing  OrgEntity-", "Processing","" + ex);
	 } finally {
		 try {
			 SQLHelper.closeResultSet(rs);
			 SQLHelper.closeStatement(stmt);
		 } catch (Exception ignore) {
		 }
	 }
	 return childElement;
 }
 /**
  * Parses the input file and records its top-level name in org_entity_name. It then builds an
  * ORG_ENTITY root holding the merged details, passes it through getUpdatedElement and writes it
  * to the input path plus ".result", which replaces the RESULT_XML value read on the way. On an
  * exception the error is logged and the name assigned last is returned, which may be null or the
  * RESULT_XML value.
  */
 public String createResultXML(Connection con, String xmlFileName) {
	 Document doc1 = null;
	 int keecode = 0;
	 String filetype = "OrgEntity";
	 String metadata_type = "IUP-ORG-ENTITY";
	 String qry = null;
	 String newLocation = null;
	 ResultSet rs = null;
	 Statement stmt = null;
	 String resultFileName = null;
	 try {
		 doc1 = createSystemiXML();
		 Element nodelist = parseSysmtemiXML(xmlFileName).getDocumentElement();
		 org_entity_name = getObjectName(nodelist,"ORGANIZATION_NAME_HEAD");
		 Element root = doc1.createElement("ORG_ENTITY");
		 resultFileName = getObjectName(nodelist, "RESULT_XML");
		 root.appendChild(processOrglevelDetails(con, nodelist, doc1));
		 Element rootDB = getUpdatedElement(root, doc1);
		 resultFileName = xmlFileName + ".result";
		 debuglog(CLASS_ID, "RESULT FILE NAME=>" + resultFileName);
		 documentToString(doc1, rootDB, resultFileName);
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Processing  OrgEntity-", "createResultXML",
		 "" + ex);
	 } finally {
		 try {
			 SQLHelper.closeResultSet(rs);
			 SQLHelper.closeStatement(stmt);
		 } catch (Exception ignore) {
		 }
	 }
	 return resultFileName;
 }
 /**
  * Parses the input file and turns its ORG_ENTITY_SPEC entries into a list through getArrayList,
  * using the defaults for IUP-ORG-ENTITY; returns null if any step throws.
  */
 public ArrayList processOrgEntity(Connection con, String xmlFileName, String plan) {
	 ArrayList arlist = null;
	 Document localParsedDoc = null;
	 String metadata_type = "IUP-ORG-ENTITY";
	 String listofDefaultValues[][] = null;
	 try {
		 localParsedDoc = parseSysmtemiXML(xmlFileName);
		 Element procKeeMetaparameters = localParsedDoc .getDocumentElement();
		listofDefaultValues = createstringarray(con, metadata_type);
		arlist = getArrayList(procKeeMetaparameters, listofDefaultValues,"ORG_ENTITY_SPEC", con);
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Processing  OrgEntity-", "showExecutionPlan", ex+"");
	 }
	 return arlist;
 }
 /**
  * Applies one entity's map to the database and returns its id. Names for the entity, parent and
  * hierarchy are turned into ids first. For an INSERT with an end date, the row is created without
  * it, and a second call in UPDATE mode sets it once the first call has committed. Each call
  * commits on error code 0 and rolls back otherwise; any exception is logged and the id held so
  * far is returned.
  */
 public int processOrgEntityDetails(Connection con, HashMap keemetaparams,int enterpriseId) {
	 int org_entity_id = 0;
	 int org_hierarchy_id = 0;
	 int location_id = 0;
	 int calendar_id = 0;
	 int parent_orgentity_id = 0;
	 int i = 0;
	  boolean dateexist=false;
	 CallableStatement stmt = null;
	 String metadata_Type = "IUP-ORG-ENTITY";
	 String operation = null;
	 try {
		 //COMPARING THE NAMES TO FIND THE ID AND SETTING THE PARAMETER VALUE
		 org_entity_id = convert.getOrgEntityId(con, enterpriseId, ""+ keemetaparams.get("ORGANIZATION_NAME"));
		 parent_orgentity_id = convert.getOrgEntityId(con, enterpriseId,""+ keemetaparams.get("PARENT_ENTITY_NAME"));
		 org_hierarchy_id = convert.getOrgLevelId(con, enterpriseId,""+ keemetaparams.get("ORGANIZATION_HIERARCHY"));
		 // The operation comes from the IUP_MESSAGE field and is passed unchanged as the
		 // procedure's mode; "No Change" and "INSERT" are the values this method tests.
		 operation  = ""+getOperationdetails(con, metadata_Type,""+keemetaparams.get("IUP_MESSAGE"));
		 // In both cases no procedure call is made and the looked-up id is returned as is.
		 if (operation.equals("No Change") || org_entity_id == 1) { 
			 return org_entity_id;
		 }
		 else{

		 location_id = convert.getLocationId(con, enterpriseId,""+ keemetaparams.get("LOCATION"));

		 calendar_id = convert.getCalenderId(con, enterpriseId,""+ keemetaparams.get("WORKDAY_CALENDAR"));

		 String newSdate = convert.getDate(con,""+ keemetaparams.get("START_DATE"));
		 String newEdate =convert.getDate(con,""+ keemetaparams.get("END_DATE"));
		 int created_by = 1;
		 int last_updated_by = 1;
		 // Keys match names in param_org_entities; error_code and error_message get no key because
		 // they are outputs only.
		 HashMap hs = new HashMap();
		 hs.put("mode", operation);
		 hs.put("enterprise_id",String.valueOf(enterpriseId));
		 hs.put("org_entity_id",String.valueOf(org_entity_id));
		 hs.put("org_entity_name", keemetaparams.get("ORGANIZATION_NAME"));
		 hs.put("org_hierarchy_id",String.valueOf(org_hierarchy_id));
		 hs.put("parent_org_entity_id",String.valueOf( parent_orgentity_id));
		 hs.put("location_id",String.valueOf(location_id));
		 hs.put("calender_id",String.valueOf(calendar_id));
		 hs.put("use_parent_org_calender", keemetaparams.get("USE_PARENT_ORG_CALENDAR"));
		 hs.put("description", keemetaparams.get("DESCRIPTION"));
		 hs.put("start_date",newSdate);
	   // a new entity is inserted without end date first; the end date is set by a following update
	   if(operation.equals("INSERT")&&newEdate!=null){
		   dateexist=true;
	   }else
		 hs.put("end_date", newEdate);
		 hs.put("created_by",String.valueOf(created_by));
		 hs.put("last_updated_by", String.valueOf(last_updated_by));
		 hs.put("xml", keemetaparams.get("XML"));
		 hs.put("comments", keemetaparams.get("COMMENTS"));
		 debuglog(CLASS_ID, "executing the org entity procedure");
		 stmt =  SQLHelper.prepareCallableStatement(con, param_org_entities, paramTypes_org_entities, STORED_PROC_NAME_ORGENTITIES,hs , true);
		 stmt.execute();
		 // Out parameters are read by position: 17 is the error code, 3 the id the procedure
		 // returns, 18 the error text.
		 i = stmt.getInt(17);
		 org_entity_id = stmt.getInt(3);
		 debuglog(CLASS_ID, "Org Entity  Id=" + org_entity_id);
		 String error = stmt.getString(18);
		 debuglog(CLASS_ID, "error code no.:" + i);
		 stmt.close();
		 // The commit or rollback covers this call only, so earlier entities stay committed.
		 if (i != 0) {
			 con.rollback();
			 errorlog(CLASS_ID, "Importing  OrgEntity-", operation, ""+ error);
		 } else {
			 con.commit();
		 }
		 // Runs only when the insert succeeded, reusing the same map so every other field is sent
		 // again along with the new id.
		 if(dateexist && i == 0){
			 hs.put("mode", "UPDATE"); 
			 hs.put("org_entity_id",String.valueOf( org_entity_id));
			 hs.put("end_date", newEdate);
			 stmt =  SQLHelper.prepareCallableStatement(con, param_org_entities, paramTypes_org_entities, STORED_PROC_NAME_ORGENTITIES,hs , true);
			 stmt.execute();
			 i = stmt.getInt(17);
			 org_entity_id = stmt.getInt(3);
			 debuglog(CLASS_ID, "Org Entity  Id=" + org_entity_id);
			 error = stmt.getString(18);
			 debuglog(CLASS_ID, "error code no.:" + i);
			 stmt.close();
			 if (i != 0) {
				 con.rollback();
				 errorlog(CLASS_ID, "Importing  OrgEntity-", operation, ""+ error);
			 } else {
				 con.commit();
			 }
		 }
	   }
	 } catch (SQLException ex) {
		 errorlog(CLASS_ID, "Importing  OrgEntity-",operation, "" + ex);
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Importing  OrgEntity-",operation, "" + ex);
	 } finally {
		 try {
			 // If stmt was never created, the exception from this close is swallowed.
			 stmt.close();
		 } catch (Exception ignore) {
		 }
	 }
	 return org_entity_id;
 }
 /**
  * Orders the maps parents-first by a depth-first walk: each map whose PARENT_ENTITY_NAME equals
  * parentname is added, and its own children follow right after it. Example: [B(parent A),
  * C(parent ENTERPRISE), A(parent ENTERPRISE)] walked from "ENTERPRISE" gives C, A, B. Maps not
  * linked to ENTERPRISE through a chain of parents are left out, and the whole list is scanned
  * once per added map.
  */
 public ArrayList sortArrylist(ArrayList ar,ArrayList parentlist,String parentname){
	 HashMap hs = null;
	 String check_entity_name=null;
	 for (int in = 0; in <= ar.size() - 1; in++) {
		 hs = (HashMap) ar.get(in);
		 check_entity_name  =""+hs.get("PARENT_ENTITY_NAME");
		 debuglog(CLASS_ID, "check_entity_name.."+check_entity_name);
		 debuglog(CLASS_ID, "parent_entity_name.."+parentname);
		 if(check_entity_name.equals(parentname)){
			 parentlist.add(hs);
			 parentlist=sortArrylist(ar,parentlist,""+hs.get("ORGANIZATION_NAME"));
		 }
	 }
	 return parentlist;
 }
 /**
  * Builds and reads the result file and stops if checkProcessRequired finds nothing to do.
  * Otherwise it saves the existing top-level entity's configuration in a version record, then
  * applies the entities parents-first so a parent's id exists before its children resolve it.
  * Afterwards a version record is created if the entity is new, and the version is updated with
  * the current id; exceptions are logged, not thrown.
  */
 public void importOrgEntityObject(Connection con, String xmlFileName,int enterpriseId, int ownerId, double versionNumber) {
	 Document localParsedDoc = null;
	 int OldKeecode=0;
	 int NewKeecode=0;
	 try {
		 debuglog(CLASS_ID, "Executing the importOrgEntityObject");
		 // Must run first, because it sets org_entity_name, which the lookups below use.
		 String resultFileName = createResultXML(con, xmlFileName);
		 localParsedDoc = parseSysmtemiXML(resultFileName);
		 Element procKeeMetaparameters = localParsedDoc.getDocumentElement();
		 //		 Check process required
		 if (!checkProcessRequired(procKeeMetaparameters)) {
			 debuglog(CLASS_ID, "Processing Not needed for " + xmlFileName);
			 return;
		 }
		 String metadata_Type = "IUP-ORG-ENTITY";
		 String listofDefaultValues[][] = null;
		 // make arraylist
		 ArrayList arlist = null;
		 // Kept when no version record is inserted; e.g. if the entity is still missing after the
		 // import, updateVersionRecord receives version 1 and id 0.
		 double oldVersion=1;
		 Iupmoduleversion version = new Iupmoduleversion();
		 // 0 means no entity with that name exists in the enterprise yet.
		 OldKeecode=convert.getOrgEntityId(con, enterpriseId, org_entity_name);
		 if(OldKeecode!=0){
			Clob oldxml=version.exportGoodConfiguredxml(con,OldKeecode,"ORG_ENTITY",enterpriseId);
			oldVersion= version.insertVersionRecord(con,OldKeecode,org_entity_name,"OrgEntity","",oldxml,ownerId,versionNumber);
		 }
	
		 debuglog(CLASS_ID, "Processing the org levels");
		 listofDefaultValues = createstringarray(con, metadata_Type);
		 arlist = getXMLHashMap(procKeeMetaparameters,
				 listofDefaultValues, "ORG_ENTITY_SPEC", con,
				 metadata_Type);
		 //		 sort the arraylist
		ArrayList parentlist=new ArrayList();
		parentlist=sortArrylist(arlist,parentlist,"ENTERPRISE");
		 debuglog(CLASS_ID, "no of cols IN ARRAY="
				 + parentlist.size());
		 for (int i = 0; i <= parentlist.size() - 1; i++) {
			 HashMap keemetaparams = (HashMap) parentlist.get(i);
			 // Each map is cleaned against the IUP-ORG-ENTITY defaults just before it is applied.
			 keemetaparams = CleanHashmap(keemetaparams,
					 listofDefaultValues);
			 // Failures inside are only logged, so later entities are still processed.
			 processOrgEntityDetails(con, keemetaparams,enterpriseId);
		 }
		 NewKeecode= convert.getOrgEntityId(con, enterpriseId, org_entity_name);
		 if (OldKeecode==0 &&NewKeecode!=0) {
			 oldVersion = version.insertVersionRecord(con,NewKeecode,org_entity_name,"OrgEntity", "",null,ownerId,versionNumber);
		}
		 	debuglog(CLASS_ID, "Update object version");
			version.updateVersionRecord(con, ownerId, NewKeecode, oldVersion, "OrgEntity");
		 
		 if (process_status == 0) {
			 process_status = 1;
		 }
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Importing  OrgEntity-", "Import", "" + ex);
	 }
 }
 /**
  * Applies the entities of the given XML file through the same path as an import, without the
  * process-required check, then deletes the version record for versionNumber. The entity id for
  * that record is looked up before the entities are applied.
  */
 public void uninstallOrgEntityObject(Connection con, String xmlFileName,int enterpriseId, int ownerId, double versionNumber) {
	 Document localParsedDoc = null;
	 int keeId=0;
	 try {
		 String resultFileName = createResultXML(con, xmlFileName);
		 localParsedDoc = parseSysmtemiXML(resultFileName);
		 Element procKeeMetaparameters = localParsedDoc.getDocumentElement();
		 String metadata_Type = "IUP-ORG-ENTITY";
		 Iupmoduleversion module = new Iupmoduleversion();
		 keeId=convert.getOrgEntityId(con, enterpriseId, org_entity_name);
		 String listofDefaultValues[][] = null;
		 // make arraylist
		 ArrayList arlist = null;
		 listofDefaultValues = createstringarray(con, metadata_Type);
		 arlist = getXMLHashMap(procKeeMetaparameters,listofDefaultValues, "ORG_ENTITY_SPEC", con,metadata_Type);
		 //		 sort the arraylist
		ArrayList parentlist=new ArrayList();
		parentlist=sortArrylist(arlist,parentlist,"ENTERPRISE");
		debuglog(CLASS_ID, "no of cols="+parentlist.size());
		 for (int i = 0; i <= parentlist.size() - 1; i++) {
			 HashMap keemetaparams = (HashMap) parentlist.get(i);
			 keemetaparams = CleanHashmap(keemetaparams,listofDefaultValues);
			 processOrgEntityDetails(con, keemetaparams,enterpriseId);
		 }
		 debuglog(CLASS_ID, "Update object version");
		 module.deleteVersionRecord(con, ownerId, keeId,
				 versionNumber, "OrgEntity");
		 if (process_status == 0) {
			 process_status = 1;
		 }
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Uninstalling  OrgEntity-", "Uninstall", "" + ex);
	 }
 }
 /**
  * Deletes the row whose id is keeId and commits that delete on its own before the version record
  * is removed.
  */
 public void deleteorgEntityObject(Connection con, int keeId, int ownerid,int objectId, double object_version_no) {
	 try {
		 String deleteqry = "DELETE FROM SI_ORG_ENTITIES_T  where org_entity_id="+ keeId + "";
		 debuglog(CLASS_ID, deleteqry);
		 SQLHelper.executeUpdate(con, deleteqry);
		 con.commit();
		 Iupmoduleversion iupmodule = new Iupmoduleversion();
		 iupmodule.deleteVersionRecord(con, objectId, keeId,object_version_no, "OrgEntity");
	 } catch (Exception ex) {
		 errorlog(CLASS_ID, "Uninstalling -Deleting OrgEntity-", "Delete",
		 "" + ex);
	 }
 }

 /**
  * Sets the inherited enterpriseid that the comparison query reads, then imports; the result is
  * false in every case.
  */
 public boolean importObject(Connection con, int objectSeq,
		 String xmlFileName, String themesPath, String webPath,
		 int enterpriseId, int ownerId, double versionNumber,
		 String fileSystemsFolder) {
	 boolean process_required = false;
	 enterpriseid = enterpriseId;
	 importOrgEntityObject(con, xmlFileName, enterpriseId, ownerId,
			 versionNumber);
	 return process_required;
 }
 /**
  * Sets enterpriseid the same way and passes object_version_no as the version whose record is
  * removed.
  */
 public boolean uninstallObject(Connection con, String originalXMLFile,
		 String themesPath, String webPath, int enterpriseId,
		 int ownerId, double packageVersionNumber,
		 String fileSystemsFolder, String originalRefId, int objectId,
		 double object_version_no) {
	 boolean process_required = false;
	 enterpriseid = enterpriseId;
	 uninstallOrgEntityObject(con, originalXMLFile, enterpriseId, ownerId,
			 object_version_no);
	 return process_required;
 }
 /**
  * The objectId argument is the row id deleted; the delete query does not read enterpriseid, so it
  * is not set here.
  */
 public boolean deleteObject(Connection con, String originalXMLFile,
		 String originalObjectRefId, String original_object_refid_type,
		 int enterpriseId, int ownerId, double packageVersionNumber,
		 String fileSystemsFolder, String themesPath, int objectId,
		 double object_version_no) {
	 boolean process_required = false;
	 deleteorgEntityObject(con, objectId, enterpriseId, ownerId,object_version_no);
	 return process_required;
 }
 /**
  * Returns the same file name as the two-argument form.
  */
 public String createResultXML(Connection con, String xmlFileName,
		 String plan) {
	 Document localParsedDoc = null;
	 String resultFileName = null;
	 resultFileName = createResultXML(con, xmlFileName);
	 return resultFileName;
 }
 /**
  * Builds the result file and reports whether checkProcessRequired finds work to do; enterpriseid
  * is not set here, so the comparison query uses the value this instance holds from an earlier
  * call.
  */
 public boolean getObjectExecutionPlan(Connection con,
		 String xmlFileName, String executionPlan) {
	 Document localParsedDoc = null;
	 String resultFileName = createResultXML(con, xmlFileName);
	 localParsedDoc = parseSysmtemiXML(resultFileName);
	 Element procOrgEntityMetaparameters = localParsedDoc.getDocumentElement();
	 //		 Check process required
	 if (!checkProcessRequired(procOrgEntityMetaparameters)) {
		 return false;
	 }
	 return true;
 }
 /**
  * The list comes straight from processOrgEntity, so it is null if parsing or building the list
  * fails.
  */
 public ArrayList showExecutionPlan(Connection con, String xmlFileName,String plan, String fileSystemDir) {
	 // Output formatted details of the import execution plan
	 // from the system-i xml
	 ArrayList arlist = null;
	 arlist = processOrgEntity(con, xmlFileName, plan);
	 return arlist;
 }
}

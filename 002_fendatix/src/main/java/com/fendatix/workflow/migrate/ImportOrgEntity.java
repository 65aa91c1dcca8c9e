/*
 * Imports one organization entity tree from an exported XML file into the database. copyMain
 * builds an instance and calls processOrgEntity, which parses the file and passes it to
 * processOrgEntityDetails; that method opens the connection held in the connection field and
 * starts the recursive processOrgLevelEntity on the root's children. For each entity, element
 * values are collected and hierarchy, location and calendar names are turned into ids by queries,
 * then a stored procedure inserts or updates the row. Nested ORG_ENTITY_SPEC elements are then
 * imported with the saved id as parent. The connection, version_number and the static nSuccess
 * counter are shared across these calls.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MAIN CLASS FOR IMPORT Organization Entity
 **/

public class ImportOrgEntity extends SystemiParser {
	protected static final String CLASS_ID = "OrgEntity";
	private String XML_filename = null;
	String version_number = null;
	/**
	 * Counts files whose import returned nonzero; copyMain increments it and it is never reset
	 * here, so it accumulates over every copyMain call in the process.
	 */
	public static int nSuccess = 0;

	CreateDbConnection connect = new CreateDbConnection();
	/**
	 * Set once in processOrgEntityDetails and used by every recursive call for lookups, version
	 * records, the procedure and commit or rollback; closed only after the whole tree is done.
	 */
	Connection connection = null;

	// For executing the org entity procedure

	private static String STORED_PROC_NAME_ORGENTITIES = "call si_multiorg_sv.process_org_entities(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Index i here matches row i of paramTypes_org_entities and placeholder i+1 of the call, and
	 * each name is a key of the map built in processOrgLevelEntity; the rows flagged 2 are
	 * positions 3, 17 and 18, the ones read back with cs.getInt(3), cs.getInt(17) and
	 * cs.getString(18) after execute.
	 */
	static String param_org_entities[] = { "mode",
			"enterprise_id",
			"org_entity_id",
			"org_entity_name", 
			"description",
			"org_hierarchy_id",
			"parent_org_entity_id",
			"location_id", 
			"calender_id",
			"use_parent_org_calender",
			"start_date",
			"end_date",
			"created_by", 
			"last_updated_by",
			"xml",
			"comments",
			"error_code", 
			"error_message" };

	// SQL type and parameter mode flag for each procedure parameter
	public static int paramTypes_org_entities[][] = { { Types.VARCHAR, 0 },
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
			{ Types.VARCHAR, 2 }
			 };

	// ////////////////////////////////////////////////////////
	//                         ///
	//     Constructor ImportOrgEntity         ///
	//                         ///
	// ////////////////////////////////////////////////////////
	public ImportOrgEntity(String filename) {
		// Only stores the path; nothing is read or parsed until processOrgEntity runs.
		XML_filename = filename;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	//                                             ///
	//     PUBLIC   processOrgEntity - Process org entity Records          ///
	//                                             ///
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	public int  processOrgEntity(String import_all) {

		Document xmlDoc = null;
		int Statusint = 0;
		// load the string into an XML Document
		if (XML_filename != null) {
			// parseSysmtemiXML comes from SystemiParser; a null result leaves xmlDoc null and the
			// method returns 0.
			xmlDoc = parseSysmtemiXML(XML_filename);
		}

		if (xmlDoc != null) {
			// A wrong root tag is only logged; processing goes on with the same document either
			// way.
			if (!xmlDoc.getDocumentElement().getTagName().equals(
					"ORG_ENTITY_SPEC")) {
				log("The Given XML is not ORG ENTITY SPEC XML");
			}

			Statusint = processOrgEntityDetails(xmlDoc,import_all);
		}
		// This is 0 when there is no filename, when parsing returns null, or when the top-level
		// version check skips the entity or its import fails.
		return Statusint;
	}

	/**
	 * Passes the accumulated nSuccess count to ImportDriver for its totals.
	 */
	public static void TotalObjectImported(){
		ImportDriver.TotalObjectImported(nSuccess);
	}

	public static void main(String[] args) {

		// Runs a single import of a fixed local file with "MNC" as import_all.
		copyMain("D:\\Test-EXPORT\\org_entity\\North Region.xml","MNC");
	}

	public static void copyMain(String exportFileName,String import_all) {
		log("Entering  ImportOrgEntity");
		int nFlag=0;
		ImportOrgEntity importOrgEntity = new ImportOrgEntity(exportFileName);
		// Any nonzero status counts as a success; processOrgEntity returns the top entity's
		// result, so failures in nested entities do not change it.
		nFlag=importOrgEntity.processOrgEntity(import_all);
		if(nFlag!=0)
			nSuccess++;
	}

	private int processOrgEntityDetails(Document xmlDoc,String import_all) {
		// Get the top-level document element
		Element ROOT = xmlDoc.getDocumentElement();
		String imagekey = null;

		int status = 1;
		int StatusFlag=0;
        int debug=0;
		int colums=0;
		// The connection is taken here rather than in the constructor, so each processOrgEntity
		// call gets its own connection.
		connection = connect.getDbconnection();

		log("  ROOT ELEMENT == " + ROOT.getTagName());

		// Get list of child nodes
		NodeList ROOT_children = ROOT.getChildNodes();
		Node ROOT_child = null;
		String value = null;
		HashMap<String, String> params = new HashMap<String, String>();

		int total_child = ROOT_children.getLength();
		log("total child=" + total_child);
		
		// The literal 1 is passed as the parent id, so the top-level entity is saved with
		// parent_org_entity_id 1, the same value the query before the procedure call searches for.
		StatusFlag=processOrgLevelEntity(ROOT_children, 1,import_all);
		
		try {

			// Closed only after the recursion returns, since every nested level uses this same
			// connection.
			if(connection!=null)
				connection.close();

		} catch (Exception e) {

			log(" EXCEPTION IN getDbconnection finalle" + e
							);
		}

		return StatusFlag;

	} // end processOrgEntityDetails();

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////
	//                                             ///
	//  Import the organization entity records recursively             ///
	//                                             ///
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////

	private int processOrgLevelEntity(NodeList ROOT_children, int ParentEntityLevel,String import_all) {

		// ParentOrg is the parent entity's id: 1 for the top level, then the id the procedure
		// returned for the enclosing entity.
		int ParentOrg=0;
		ParentOrg=ParentEntityLevel;
		Statement process = null;
		ResultSet results = null;
		Node ROOT_child = null;
		String value = null;
        String versionNumber = null;
		HashMap<String, String> params = new HashMap<String, String>();

		int status = 1;
        int debug=0;
		int colums=0;
		String OrgName = null;
		HashMap paramHashMap = new HashMap();
		int CalendarId = 0;
		int hierarchy_Id = 0;
		int OrgHierLevel = 0;
		String Description = null;
		int LocationId = 0;
		int ParentOrgEntityId = 0;
		int OrgEntityId = 0;
		String ImageKey = null;
		String source = "SYSTEMI";
		int UseParentOrgCal = 0;
		int createdby = 1;
		int enterpriseid = 1;
		int lastUpdted = 1;
		
		// Enterprise and user ids come from ImportDriver's static fields, replacing the defaults
		// of 1 set above.
		enterpriseid = ImportDriver.enterpriseid;
		createdby = ImportDriver.createdby;
		lastUpdted = ImportDriver.lastupdatedby;

		for (int k = 0; k < ROOT_children.getLength(); k++) {

			ROOT_child = ROOT_children.item(k);
			// Elements with no child nodes, such as an empty DESCRIPTION, are skipped, so they
			// never reach params and later map lookups give null.
			if (ROOT_child.hasChildNodes()
					&& ROOT_child.getNodeType() == Node.ELEMENT_NODE) {

				// Nested entity specs are left for the second loop, which runs after this entity
				// is saved.
				if (!ROOT_child.getNodeName().equals("ORG_ENTITY_SPEC")) {

					String fieldName = ROOT_child.getNodeName();
					NodeList ROOT_child_children = ROOT_child.getChildNodes();
					Node ROOT_child_child = null;
					int len = ROOT_child_children.getLength();
					ROOT_child_child = ROOT_child_children.item(0);
					// Only the first child node is read; for a text-only element this is its text,
					// while an element whose first child is another element has a null node value.
					value = ROOT_child_child.getNodeValue();

					if (fieldName.equals("ORGANIZATION_NAME")) {
						OrgName = value;
					}

					else if (fieldName.equals("VERSION_NUMBER")) {
						// Stored in the instance field, so a nested entity without its own
						// VERSION_NUMBER reuses the last value read.
						version_number = value;

					}

					else if (fieldName.equals("START_DATE")) {
						PreparedStatement Startdate = null;
						try {
							// The date text is converted by the database: to_date parses it with
							// the session's default format and TO_CHAR rewrites it as month, day,
							// year, hour and minute; on no row or an exception the original text
							// stays in value.
							Startdate = connection
									.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							log(
									"SELECT TO_CHAR(to_date('"
											+ value
											+ "'),'mm dd yyyy hh:mi') as startdate from dual");
							Startdate.setString(1, value);
							ResultSet resultsStartdate = Startdate
									.executeQuery();
							if (resultsStartdate.next()) {
								value = resultsStartdate
										.getString("startdate");
							}

							log(

											"Start Date" + value);

							resultsStartdate.close();
							Startdate.close();
						} catch (SQLException e) {
							log(

											"SQL EXCEPTION IN EXECUTE======="
													+ e.toString());

						} catch (Exception e) {
							log(
									"EXCEPTION IN EXECUTE=======" + e
											);
						} finally {
							SQLHelper.closeStatement(Startdate);
						}
					}

					else if (fieldName.equals("END_DATE")) {
						PreparedStatement EndDate = null;
						try {
							log(
									"SELECT TO_CHAR(to_date('"
											+ value
											+ "'),'mm dd yyyy hh:mi') as startdate from dual");
							// Same conversion as START_DATE, reusing the startdate alias; the
							// converted text replaces value before it is put in params.
							EndDate = connection
									.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							EndDate.setString(1, value);
							ResultSet resultsEnddate = EndDate
									.executeQuery();

							if (resultsEnddate.next()) {
								value = resultsEnddate
										.getString("startdate");
							}
							log(
									"End Date" + value);

							resultsEnddate.close();
							EndDate.close();
						} catch (SQLException e) {
							log(
									" SQL EXCEPTION IN EXECUTE=======" + e
											.toString());

						} catch (Exception e) {
							log(
									"EXCEPTION IN EXECUTE=======" + e
											);
						} finally {
							SQLHelper.closeStatement(EndDate);
						}
					}

					else if (fieldName.equals("ORGANIZATION_HIERARCHY")) {
						PreparedStatement OrgHierarchy = null;
						try {
							// Resolves the hierarchy name to an id within the enterprise; only the
							// first row is read, and with no match hierarchy_Id stays 0.
							OrgHierarchy = connection
									.prepareStatement("SELECT org_hierarchy_id as abc FROM si_org_hierarchy_levels_t " +
											"WHERE enterprise_id="+enterpriseid+" and org_hierarchy_name=?");
							log(
									"SELECT org_hierarchy_id as abc FROM si_org_hierarchy_levels_t " +
											"WHERE enterprise_id="+enterpriseid+" and org_hierarchy_name='"+ value +"'");
							OrgHierarchy.setString(1, value);
							ResultSet resultsHierarchyId = OrgHierarchy
									.executeQuery();

							if (resultsHierarchyId.next()) {
								hierarchy_Id = resultsHierarchyId.getInt("abc");
							}
							resultsHierarchyId.close();
							OrgHierarchy.close();
						} catch (SQLException e) {
							log(
									" SQL EXCEPTION IN EXECUTE=======" + e
											.toString());

						} catch (Exception e) {
							log(
									"EXCEPTION IN EXECUTE=======" + e
											);
						} finally {
							SQLHelper.closeStatement(OrgHierarchy);
						}
					}

					else if (fieldName.equals("LOCATION")) {
						PreparedStatement Location = null;
						try {
							// Location name to id, same rule: first row wins, no match leaves
							// LocationId at 0.
							Location = connection
							.prepareStatement("SELECT location_id as abc FROM si_org_locations_t WHERE enterprise_id="+enterpriseid+
									"  and location_name=?");
					log(
							"SELECT location_id as abc FROM si_org_locations_t WHERE enterprise_id="+enterpriseid+
							"  and location_name='"+ value +"'");
					Location.setString(1, value);
					ResultSet resultsLocation = Location
							.executeQuery();

					if (resultsLocation.next()) {
						LocationId = resultsLocation.getInt("abc");
					}
					resultsLocation.close();
					Location.close();
					log(
							"Location Id:" + LocationId);
						} catch (SQLException e) {
							log(
									" SQL EXCEPTION IN EXECUTE=======" + e
											.toString());

						} catch (Exception e) {
							log(
									"EXCEPTION IN EXECUTE=======" + e
											);
						} finally {
							SQLHelper.closeStatement(Location);
						}
					}

					else if (fieldName.equals("WORKDAY_CALENDER")) {

						PreparedStatement WrokDayClerd = null;
						try {
							// Calendar name to id; with no match CalendarId stays 0 and is still
							// sent to the procedure.
							WrokDayClerd = connection.prepareStatement(
									"SELECT calendar_id as abc FROM si_calendars_t " +
									"WHERE  enterprise_id="+enterpriseid+" and calendar_name=?");
							log(
									"SELECT calendar_id as abc FROM si_calendars_t " +
									"WHERE  enterprise_id="+enterpriseid+" and calendar_name='"+ value +"'");
							WrokDayClerd.setString(1, value);
							ResultSet resultsCalendarId = WrokDayClerd
									.executeQuery();
							

							if (resultsCalendarId.next()) {
								CalendarId = resultsCalendarId.getInt("abc");
							}
							resultsCalendarId.close();
							WrokDayClerd.close();
							log(
									"Calendar Id:" + CalendarId);
						} catch (SQLException e) {
							log(
									" SQL EXCEPTION IN EXECUTE=======" + e
											.toString());

						} catch (Exception e) {
							log(
									"EXCEPTION IN EXECUTE=======" + e
											);
						} finally {
							SQLHelper.closeStatement(WrokDayClerd);
						}

					}
					
					// params keeps the element text, so for hierarchy, location and calendar it
					// holds the name, while the looked-up ids stay in locals; dates are stored in
					// their converted form.
					params.put(fieldName, value);
				}
			}
		}// For loop close
		PreparedStatement OrgEntityStmnt = null;
		CallableStatement cs = null;
		try {
			int OrgEntityInt = 0;
	        Statement entity = null;
	        ResultSet OrgParentEntityIdrs = null;
	        // ENTITY LEVEL ID
	        try {
				// Takes the first org_entity_id whose parent is 1, or 0 if none, and passes it to
				// exportGoodConfiguredxml as the entity whose configuration is exported for the
				// version record.
				entity = connection.createStatement();
		        log("SELECT DISTINCT org_entity_id as abc FROM SI_ORG_ENTITIES_T where  enterprise_id="+enterpriseid+"  and parent_org_entity_id=1");
				OrgParentEntityIdrs = entity
						.executeQuery("SELECT DISTINCT org_entity_id as abc FROM SI_ORG_ENTITIES_T where  enterprise_id="+enterpriseid+"  and parent_org_entity_id=1");
				if (OrgParentEntityIdrs.next()) {
					OrgEntityInt = OrgParentEntityIdrs.getInt("abc");

				}
				OrgParentEntityIdrs.close();
				entity.close();
	        } catch (SQLException e) {
					 log( "SQL EXCEPTION IN EXECUTE======="+ e.toString());

				} catch (Exception e) {
					log( "EXCEPTION IN EXECUTE======="+ e
							);
				} finally {
					SQLHelper.closeStatement(entity);
				}
	        Clob exportConfguredxml=ImportDriver.exportGoodConfiguredxml(connection,OrgEntityInt,"ORG_ENTITY");
	    	// A missing ORGANIZATION_NAME becomes the text "null" through the string
	    	// concatenation; a result of "1" returns 0 before anything is saved and before the
	    	// entity's children are visited.
	    	String process_result=ImportDriver.insertVersionRecord(connection,"" + params.get("ORGANIZATION_NAME"),"ORG_ENTITY",version_number,exportConfguredxml);
	    	if (process_result.equals("1"))
	    		return 0;

	    	 // Looks up an existing entity of the same name in the enterprise; the id is read from
	    	 // the first row only.
	    	 String Retrive_mode = "SELECT org_entity_id FROM\t si_org_entities_t WHERE enterprise_id='" + enterpriseid
				+ "' and  org_entity_name=?";
	    	
			 OrgEntityStmnt = connection.prepareStatement(Retrive_mode);
			 OrgEntityStmnt.setString(1, OrgName);
			 
			OrgParentEntityIdrs = OrgEntityStmnt.executeQuery();
			
			if (OrgParentEntityIdrs.next()) {
			OrgEntityId = OrgParentEntityIdrs.getInt("org_entity_id");

				}
				
			// Example: no matching row leaves OrgEntityId at 0, giving INSERT with id 0; a row
			// with id 42 gives UPDATE with 42 passed to the procedure.
			String mode="";
			//Cross check for mode
				if (OrgEntityId==0)
					mode="INSERT";
				else
					mode="UPDATE";

			OrgParentEntityIdrs.close();
			OrgEntityStmnt.close();

		// Setting the values of the procedure parameters in the HashMap

		paramHashMap.put("mode",mode);
		// Every value goes in as a string; keys taken from params are null when the XML lacked
		// that element.
		paramHashMap.put("enterprise_id", String.valueOf(enterpriseid));
		paramHashMap.put("org_entity_id", String.valueOf(OrgEntityId));
		paramHashMap.put("org_entity_name", params.get("ORGANIZATION_NAME"));
		paramHashMap.put("org_hierarchy_id", String.valueOf(hierarchy_Id));
		paramHashMap.put("parent_org_entity_id",
				String.valueOf(ParentOrg));
		paramHashMap.put("location_id", String.valueOf(LocationId));
		paramHashMap.put("calender_id", String.valueOf(CalendarId));
		// Passed through as the raw element text, with no conversion.
		paramHashMap.put("use_parent_org_calender", params.get("USE_PARENT_ORG_CALENDAR"));
		paramHashMap.put("description",  params.get("DESCRIPTION"));
		paramHashMap.put("start_date",params.get("START_DATE"));
		paramHashMap.put("end_date", params.get("END_DATE"));
		paramHashMap.put("created_by", String.valueOf(createdby));
		paramHashMap.put("last_updated_by", String.valueOf(lastUpdted));
		paramHashMap.put("xml", params.get("XML"));
		paramHashMap.put("comments", params.get("COMMENTS"));

		log(
				"executing the org entity procedure");
		// Builds the call from the name, type and map tables in their shared order, so a new
		// parameter needs an entry in all three and a matching placeholder in the call string.
		cs = SQLHelper.prepareCallableStatement(
				connection, param_org_entities,
				paramTypes_org_entities,
				STORED_PROC_NAME_ORGENTITIES, paramHashMap, true);
		cs.execute();
				// Position 17 is error_code and position 3 is org_entity_id, which replaces the
				// looked-up id; after an INSERT this is the id the children use as their parent.
				int error_code = cs.getInt(17);
				OrgEntityId = cs.getInt(3);
				log(
						"Org Entity  Id=" + OrgEntityId);

				String err_msg = cs.getString(18);
				log(
						"error code no.:" + error_code);
				cs.close();

				// Commit or rollback happens once per entity on the shared connection. The version
				// record is updated in both cases, using the id the procedure returned; after an
				// error code the entity's subtree is skipped and 0 returned.
				if (error_code != 0) {
					connection.rollback();
					log(
							"error_alert=======" + err_msg
									);

				} else {

					connection.commit();
				}
    	ImportDriver.updateVersionRecord(connection,"" + params.get("ORGANIZATION_NAME"),"ORG_ENTITY",version_number,OrgEntityId);
				if (error_code != 0)
					return 0;
				
		} catch (SQLException e) {
			 // An exception anywhere in this block returns 0 with no commit or rollback issued
			 // here, and the nested entities are not visited.
			 log( " SQL EXCEPTION IN EXECUTE======="+ e.toString());
			 return 0;

		} catch (Exception e) {
			log( "EXCEPTION IN EXECUTE======="+ e
					);
			return 0;
		} finally {
			SQLHelper.closeStatement(OrgEntityStmnt);
			SQLHelper.closeStatement(cs);
		}
		
		// Nested ORG_ENTITY_SPEC elements are handled only after this entity's procedure call, so
		// children receive this entity's id as their parent. A failed entity returned 0 above,
		// without its subtree.
		for (int j = 0; j < ROOT_children.getLength(); j++) {
			Node ROOT_childorg = ROOT_children.item(j);
			if(ROOT_childorg.getNodeName().equals("ORG_ENTITY_SPEC")){
				
				NodeList suborgNode=((Element) ROOT_childorg).getChildNodes();

				processOrgLevelEntity(suborgNode,OrgEntityId,import_all);
				}
		}

		// The result is 1 once this entity is saved; children's return values are ignored.
		return 1;

	} // end of recursive procedure
	
	/**
	 * Every message goes through ImportDriver.log, so output ends up wherever that method sends
	 * it.
	 */
	private static void log(String inStr) {
		ImportDriver.log(inStr);
		}

	
} // end class

/*
 * Imports an organisation level hierarchy from an XML file into the database. Each level's child
 * elements are collected into a name-to-text map, and a stored procedure inserts or updates the
 * level. processOrgLevelDetails opens the connection field, runs processOrgLevelHierarchy over the
 * root's children with parent id 1, then closes it. The recursion shares that connection and the
 * version_number field. Nested ORG_LEVEL_SPEC elements are saved after their parent, taking the
 * parent's returned id. copyMain counts nonzero results in the static nSuccess, which
 * TotalObjectImported reports.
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
import java.util.Map;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportOrgLevel extends SystemiParser{
	protected static final String CLASS_ID ="OrgLevel";
	private String XML_filename = null;
	/**
	 * Static, so it accumulates across every copyMain call until TotalObjectImported reports it.
	 */
	public static int nSuccess = 0;
	CreateDbConnection connect=new CreateDbConnection();
		/**
		 * Opened in processOrgLevelDetails and used by every recursive level before being closed
		 * there.
		 */
		Connection connection=null;
		/**
		 * Set when a VERSION_NUMBER element is read and never reset, so a nested level without one
		 * reuses the last value seen.
		 */
		String version_number =null;
		
			/**
			 * The fifteen placeholders are bound in the order of param_org_hierarchy, with types
			 * from paramTypes_org_hierarchy.
			 */
			private static String  STORED_PROC_NAME_ORGLEVEL= "call si_multiorg_sv.process_org_hierarchy(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			
		/**
		 * Position here is the JDBC index: org_hierarchy_id is 3, error_code 14 and error_message
		 * 15. These are the in/out entries read back after the call.
		 */
		static String[] param_org_hierarchy = {
			"mode",
			 "enterprise_id",
			"org_hierarchy_id"	,
			"org_hierarchy_name",
			"parent_org_level_entry_id"	,
					 "org_level",
					 "start_date",
					 "end_date",
					 "description",
					 "created_by",
					"last_updated_by",
					"xml" ,
					"comments",
					"error_code",
					"error_message"
				};

			// second entry: 0 = input only, 2 = input/output
			public static int [][] paramTypes_org_hierarchy = {
				{Types.VARCHAR,0},
				{Types.INTEGER,0},
				{Types.INTEGER,2},
				{Types.VARCHAR,0},
				{Types.INTEGER,0},
				{Types.INTEGER,0},
				{Types.DATE,0},
				{Types.DATE,0},
				{Types.VARCHAR,0},
				{Types.INTEGER,0},
				{Types.INTEGER,0},
				{Types.VARCHAR,0},
				{Types.VARCHAR,0},
				{Types.INTEGER,2},
				{Types.VARCHAR,2}
			};
			
		

    public ImportOrgLevel(String filename) {
        XML_filename = filename;
    }

	public int processOrgLevel(String enterpriseName){
		Document doc=null;
		int result = 0;
		if(XML_filename != null){
			doc = parseSysmtemiXML(XML_filename);
		}

		if ( doc != null ){
			// A wrong root tag is only logged; the document is still processed.
			if ( !doc.getDocumentElement().getTagName().equals("ORG_LEVEL_SPEC")) {
				log("The Given xml  not ORG LEVEL SPEC XML" );
			}
			
			// Returns the id of the top-level hierarchy, or 0 if it was skipped or failed.
			result = processOrgLevelDetails(doc,enterpriseName);

		}
		return result;
	}
	
	 public static void main(String[] argvs) {
		 copyMain("D:\\Test-EXPORT\\org_levels\\Region.xml","MNC");
	 }

		
		 /**
		  * A nonzero id counts as one successful import. A level skipped because its version
		  * already exists returns 0 and is not counted.
		  */
		 public static void copyMain(String fname,String enterprisename) {
			 log("Entering into ImportOrgLevels");
			 int result = 0;
			 ImportOrgLevel model = new ImportOrgLevel(fname);
			result = model.processOrgLevel(enterprisename);
			if(result != 0)
	        {
	            nSuccess++;
			}
	}

		
		public static void TotalObjectImported(){
			ImportDriver.TotalObjectImported(nSuccess);
			log("Total Imorted=>"+nSuccess);
		}		
	

	private int processOrgLevelDetails(Document doc,String enterprisename) {
		Element rootElement = null;
		Map RootChildren=null;
		Object[] params=null;
		int enterpriseid=0;
		int starttime =0;
		int endtime =0;

		int totaltime =0;
        connection  = connect.getDbconnection();
		rootElement = doc.getDocumentElement();
		log("  ROOT ELEMENT == " + rootElement.getTagName());
		NodeList ChildrenList = rootElement.getChildNodes();
		Element childElement = null;

		String mode = null;
		Map ChildSelectOptions = new HashMap();
		
		int nChildren = ChildrenList.getLength();
		
		log("calling processOrgLevelHierarchy");
		
		// The top level passes 1 as its parent id, the same value the root lookup in
		// processOrgLevelHierarchy filters on.
		int Id=processOrgLevelHierarchy(ChildrenList,1,enterprisename);
		
		try{
			  // Closed only after the whole recursion finishes, because nested levels reuse this
			  // connection.
			  if(connection != null) connection.close();
		}catch(Exception excep){
			log(" EXCEPTION IN getDbconnection finalle" +excep);
		}
		return Id;
	}
	private int processOrgLevelHierarchy(NodeList Children,int parentOrgId,String enterprisename){
		Node node 					= null;
		Element orgLevelChildElement 	= null;
		NodeList orgChildList 		= null;
		int lastChar 				= 0;
		String text 				= null;
		String levelName=null;
		Map mapTeamMembers 			= new HashMap();
		Map ChildSelectOptions     = new HashMap();
		int version_number_int=0;
		int enterpriseid=0;
		int createdby=0;
		int lastupdatedby=0;

		String name="SYSTEMI";
		int id=0;
		Object[] params=null;
		int errorCode=0;
		CallableStatement cstm = null;
		
		 // Audit and enterprise ids come from ImportDriver statics and must be set before the
		 // import runs.
		 enterpriseid=ImportDriver.enterpriseid;
		 createdby=ImportDriver.createdby;
		 lastupdatedby=ImportDriver.lastupdatedby;
		 
		for ( int m=0; m < Children.getLength(); ++m ) {
			node = Children.item(m);
			// Only element nodes with content are read. Empty elements never reach the map, so
			// their later map.get returns null. Nested ORG_LEVEL_SPEC elements are left for the
			// second loop.
			if ( node.hasChildNodes() && node.getNodeType() == Node.ELEMENT_NODE && !node.getNodeName().equals("ORG_LEVEL_SPEC")) {
				String key = node.getNodeName();
				NodeList childrenhere = node.getChildNodes();
				Node n = childrenhere.item(0);
				int type = n.getNodeType();
				// Only the first child's value is taken, e.g. <LEVEL_NAME>Sales</LEVEL_NAME>
				// yields "Sales".
				String value = childrenhere.item(0).getNodeValue();
				
				if(key.equals("LEVEL_NAME")){
					levelName=value;
				}
				else if(key.equals("VERSION_NUMBER") ){
						 version_number =value;
						 int num = 1;
						}
					else if(key.equals("START_DATE")){
						PreparedStatement statement_orglevel=null;
						try{
							// TO_DATE uses the session's default date format, and the result is
							// re-rendered as 'mm dd yyyy hh:mi'. If the query fails, the raw XML
							// text is kept.
							statement_orglevel=connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							statement_orglevel.setString(1, value);
		    				ResultSet rs_orglevel = statement_orglevel.executeQuery();
		    				if(rs_orglevel.next()){
		    					value = rs_orglevel.getString("startdate");
		    				}
		    				log("SELECT TO_CHAR(to_date('"+value+"'),'mm dd yyyy hh:mi') as startdate from dual");
		    				rs_orglevel.close();
		    				statement_orglevel.close();
						}
						catch(SQLException sqlexcep)
		    			{
		    				log("SQL EXCEPTION IN EXECUTE======="+(sqlexcep.toString())	);
		    			}
						catch(Exception excep)
		    			{
		    				log("EXCEPTION IN EXECUTE======="+excep	);
		    			}
						finally
						{
							SQLHelper.closeStatement(statement_orglevel);
						}
		    			
					}
					else if(key.equals("END_DATE")){
						PreparedStatement statement_startdatechk=null;
						try{
							log("SELECT TO_CHAR(to_date('"+value+"'),'mm dd yyyy hh:mi') as startdate from dual");
							statement_startdatechk=connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
							statement_startdatechk.setString(1, value);
		    				ResultSet rs_startdatechk = statement_startdatechk.executeQuery();
		    				if(rs_startdatechk.next()){
		    					value = rs_startdatechk.getString("startdate");
		    				}
		    				log("End Date"+value);
		    				rs_startdatechk.close();
		    				statement_startdatechk.close();
						}
						catch(SQLException sqlexcep)
		    			{
		    				log(" SQL EXCEPTION IN EXECUTE======="+(sqlexcep.toString())	);
		    			}
						catch(Exception excep)
		    			{
		    				log("EXCEPTION IN EXECUTE======="+excep	);
		    			}
						finally
						{
							SQLHelper.closeStatement(statement_startdatechk);
						}
		    			
		    			
					}
					// Stores the converted date text for START_DATE and END_DATE, and the raw text
					// for every other key.
					mapTeamMembers.put( key, value );
			}
			}
			
			
			try{
			
				HashMap map=new HashMap();
				int parentRoot=0;
				try{
					Statement statement=null;
					statement=connection.createStatement();
					log("SELECT DISTINCT org_hierarchy_id  as abc FROM SI_ORG_HIERARCHY_LEVELS_T WHERE enterprise_id="+enterpriseid+"  and parent_org_level_entry_id=1");
					// Takes the first root hierarchy id for the enterprise, one whose parent entry
					// is 1. parentRoot stays 0 if none exists.
					ResultSet rs = statement.executeQuery("SELECT DISTINCT org_hierarchy_id as abc FROM SI_ORG_HIERARCHY_LEVELS_T WHERE enterprise_id="+enterpriseid+"  and parent_org_level_entry_id=1");
					if(rs.next()){
						parentRoot=rs.getInt("abc");
					}
					rs.close();
					statement.close();
				}
				catch(SQLException sqlexcep)
    			{
    				log("SQL EXCEPTION IN EXECUTE======="+(sqlexcep.toString())	);
    			}
				catch(Exception excep)
    			{
    				log("EXCEPTION IN EXECUTE======="+excep	);
    			}
    			
				Clob xmls = ImportDriver.exportGoodConfiguredxml(connection,parentRoot,"ORG_LEVEL");
				String exist=ImportDriver.insertVersionRecord(connection,levelName,"ORG_LEVEL",version_number,xmls);
				// "1" from insertVersionRecord makes this level return 0 before any write, so its
				// nested levels are skipped as well.
				if(exist.equals("1")){
					return 0;
				}
					
				// An existing hierarchy with the same name makes this an update rather than an
				// insert.
				PreparedStatement statement_orghierarchy=connection.prepareStatement("SELECT org_hierarchy_id as abc FROM si_org_hierarchy_levels_t WHERE enterprise_id=? and org_hierarchy_name=?");
				statement_orghierarchy.setString(1, String.valueOf(enterpriseid));
				statement_orghierarchy.setString(2, levelName);
				ResultSet rs_orghierarchy = statement_orghierarchy.executeQuery();
				if(rs_orghierarchy.next()){
					id = rs_orghierarchy.getInt("abc");
	    			}
				rs_orghierarchy.close();
				statement_orghierarchy.close();
    			
	    		// No matching row leaves id 0, giving INSERT with org_hierarchy_id "0". A row with
	    		// id 42 gives UPDATE with "42".
	    		if(id==0){
					map.put("mode","INSERT");
	    		}
	    		else{
					map.put("mode","UPDATE");
	    			}
				map.put("enterprise_id", String.valueOf(enterpriseid));
				map.put("org_hierarchy_id", String.valueOf(id));
				map.put("org_hierarchy_name", mapTeamMembers.get("LEVEL_NAME"));
				map.put("parent_org_level_entry_id", String.valueOf(parentOrgId));
				map.put("org_level", mapTeamMembers.get("ORG_LEVEL"));
				map.put("description", mapTeamMembers.get("DESCRIPTION"));
				map.put("start_date", mapTeamMembers.get("START_DATE"));
				map.put("end_date", mapTeamMembers.get("END_DATE"));
				map.put("created_by", String.valueOf(createdby));
				map.put("last_updated_by", String.valueOf(lastupdatedby));
				map.put("xml", mapTeamMembers.get("XML"));
				map.put("comments", mapTeamMembers.get("COMMENTS"));
				
				log("Executing the process_ora_level procedure");
				// Every map value is a string, or null for absent XML elements. The call returns
				// the hierarchy id and error details through the output parameters.
				cstm = SQLHelper.prepareCallableStatement(connection, param_org_hierarchy, paramTypes_org_hierarchy,
						STORED_PROC_NAME_ORGLEVEL, map, true);
				cstm.execute();
				cstm.getInt(3);
				errorCode=cstm.getInt(14);
                // Parameter 3 now holds the id the procedure assigned or updated, and that id
                // becomes the parent for nested levels.
                id=cstm.getInt(3);
				
				log("Org Hierarchy  Id="+id);
				String error = cstm.getString(15);
				log("error code no.:"+errorCode);
				cstm.close();
				// A nonzero error code rolls the change back and ends this level with id 0. Its
				// nested ORG_LEVEL_SPEC children are then never processed.
				if (errorCode != 0) {
					connection.rollback();
				log("error_alert======="+error);
					return 0;
				} else {
					connection.commit();
				}
				
				// Runs only after a successful commit, recording the saved id against this level's
				// version.
				ImportDriver.updateVersionRecord(connection,levelName,"ORG_LEVEL",version_number,id);
				
			}catch(SQLException excep){
				log(" SQL EXCEPTION IN EXECUTE======="+(excep.toString())	);
				return 0;
			}
			
			catch(Exception excep){
				// Non-SQL exceptions are only logged, so the nested levels below are still
				// processed, using whatever id was reached.
				log("EXCEPTION IN EXECUTE======="+excep	);
			}
			finally{
				SQLHelper.closeStatement(cstm);
			}
	    	
		
		
		
		// Each nested ORG_LEVEL_SPEC is processed recursively with this level's id as its parent.
		// Its return value is not used.
		for ( int m=0; m < Children.getLength(); ++m ) {
			node = Children.item(m);
			if (node.getNodeName().equals("ORG_LEVEL_SPEC")) {
				 orgLevelChildElement =(Element) node ;
				NodeList orgChildren =  orgLevelChildElement.getChildNodes();
				processOrgLevelHierarchy(orgChildren,id,enterprisename);
			}
			
		}
			// The caller receives this level's id, or 0 if no insert or update happened.
			return id; 
		}
	 /**
	  * All messages go through ImportDriver's log.
	  */
	 private static void log(String msg) {
			ImportDriver.log(msg);
		}
}

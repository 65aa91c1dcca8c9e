/*
 * Imports one activity definition from an XML export file into the database. copyMain builds an
 * instance for a file, and processActivity parses it with the inherited parser and passes the
 * document to processActivityDetails. That method reads the root's child elements into a
 * name/value map, resolves scope, input form and dates with lookup queries, and finds any existing
 * activity by name. It then records a version and calls a stored procedure in INSERT or UPDATE
 * mode, followed by a commit or rollback. The static nSuccess count is shared by all instances,
 * and enterprise and user ids come from static fields of ImportDriver.
 */
package com.fendatix.workflow.migrate;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import java.sql.Clob;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * This class is copying/migrating an activity  from one infocenter to another
 * infocenter.
 *  
 */

public class ImportActivity extends SystemiParser {
	
	
	protected static final String CLASS_ID = "activity";
	

	/**
	 * Set only by the constructor; when null, processActivity skips parsing and returns 0.
	 */
	private String XML_filename = null;

	CreateDbConnection connect 	= new CreateDbConnection();
	/**
	 * Opened at the start of each processActivityDetails call and closed before that call returns.
	 */
	Connection connection		= null;
	
	
	/**
	 * Shared across every instance; copyMain increments it once for each import that returns a
	 * nonzero activity id.
	 */
	public static int nSuccess=0;
	
	
	/**
	 * The 18 placeholders line up by position with the 18 names in param_activity and the 18 type
	 * pairs in paramTypes_activity.
	 */
	private static String STORED_PROC_NAME_ACTIVITY = "call si_multiorg_sv.process_activity(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
	static String[] param_activity = {
			"mode", 
			"enterprise_id", 
			"activity_id",
			"activity_name",
			"activity_short_name",
			"system_level",
			"scope",
			"infolet_id",
			"description",
			"start_date",
			"end_date",
			"include_all_orgs_at_scope",
			"created_by", 
			"last_updated_by", 
			"xml",
			"comments",
			"error_code",
			"error_message"
	};

	/**
	 * Each pair is a java.sql.Types code followed by a flag; the entries flagged 2 are at
	 * positions 3, 17 and 18 (activity_id, error_code, error_message), which are the values read
	 * back after execute.
	 */
	public static int[][] paramTypes_activity = {
		{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.DATE,0},
		{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,2}
	};

	
	/**
	 * Constructor method to initialize the xml filename
	 */
	public ImportActivity(String pFileName)
	{
		super();
		
		XML_filename = pFileName;
		
	}
	

	
	/**
	 *   This method is parsing the XML document and calling the procedure for creating the activity.
	 *
	 */

	public int processActivity(String pmode)
	{
		
		Document xmldoc		= null;
		int activityId=0;

		if (XML_filename != null) {
			xmldoc			= parseSysmtemiXML(XML_filename);
		} 

		if(xmldoc != null)	
		{			
			// A wrong root tag is only logged, and processing continues with the same document.
			if (!xmldoc.getDocumentElement().getTagName().equals("INFOCENTER_SPEC"))
				log("The Given xml  not "+"INFOCENTER_SPEC"+" XML");
			activityId=processActivityDetails(xmldoc, pmode);
		}
			// The result is 0 when there is no filename or the parse returned no document.
			return activityId;
	}
	
	public static void TotalObjectImported()
	{
		// Reports the count accumulated over all copyMain calls so far.
		ImportDriver.TotalObjectImported(nSuccess);
	}
	
	
    public static void main(String[] pArgs)
    {
        copyMain("D:\\Test-EXPORT\\activities\\Approve All Non Conformances.xml", "MNC");

    }
    
    
    /**
	 * Imports the activity from the given XML file and counts it as
	 * imported when the resulting activity id is not 0.
	 */
     
	
	public static void copyMain(String ifilename, String LicenseType)
	{
	   log("Entering ImportActivity");

	   ImportActivity obj = new ImportActivity(ifilename);
	   
	   // The license type becomes the mode argument, which is forwarded to processActivityDetails
	   // as modeofImport.
	   int nResult = obj.processActivity(LicenseType);
	   
	   // A result of 0 covers both a failed import and an import skipped by the version check.
	   if(nResult!=0)
		   nSuccess++;
	   
	   	 
	}
    
    
    
	private int processActivityDetails(Document doc,String modeofImport) {
		
//		 Got the root element
		Element root 			= doc.getDocumentElement();
		String name				= null;
		int activityId			= 0;
		int scope				= 0;
		int infolet_id			= 0;
		String shortName		= null;
		String systemLevel		= null;
		int startDate			= 0;
		int endDate				= 0;
		String versionNumber	= null;
		int infoltId 			= 0;
		String xml				= "SYSTEMI";
		String InputForm		= null;
		int included_child		= 0;
		String description		= null;
		String comments 		= null;
		String at=null;

		
		
		// Fresh connection for this import; every path below closes it before returning.
		connection				= connect.getDbconnection();
		int enterpriseid		= ImportDriver.enterpriseid;
		int createdby 			= ImportDriver.createdby;
		int lastupdatedby 		= ImportDriver.lastupdatedby;
		String mode				= null;
		
		
		log("  ROOT ELEMENT == " + root.getTagName());
		NodeList childNodes = root.getChildNodes();
		
// 		Create a HashMap
		HashMap hash		= new HashMap();
		int nchild   		= childNodes.getLength();
		log("total child="+nchild);
	
	
	for (int i = 0; i < childNodes.getLength(); i++) {
	
		Node child 				= childNodes.item(i);
		
 		// Only element nodes with content are read, and each value is the text of the element's
 		// first child node.
 		if (child.hasChildNodes() && ( child.getNodeType() == Node.ELEMENT_NODE))
 		{
 			
// 			 Got the Element's Name
			String nodeName 				=   child.getNodeName();
			NodeList childNodes1 			=   child.getChildNodes();
			String nodeValue 				=   childNodes1.item(0).getNodeValue();
			
			if(nodeName.equals("ACTIVITY_NAME"))
			{
				name=nodeValue;
				log("Activity Name="+name);
				
			}
			else if (nodeName.equals("VERSION_NUMBER"))
			{
				versionNumber 		= nodeValue;
			}
			else if (nodeName.equals("SCOPE"))
			{
				try
		    	{
		    		// The logged text shows the name inline, while the executed statement binds it
		    		// as a parameter.
		    		log("SELECT org_hierarchy_id FROM si_org_hierarchy_levels_t WHERE enterprise_id="+enterpriseid+"  and org_hierarchy_name='"+nodeValue+"'");
		    		PreparedStatement stmt = connection.prepareStatement("SELECT org_hierarchy_id FROM si_org_hierarchy_levels_t WHERE enterprise_id="+enterpriseid+"  and org_hierarchy_name=?");
		    		stmt.setString(1, nodeValue);
		    		ResultSet rset = stmt.executeQuery();
		    	    if (rset.next ())
		    	    {
		    	    	// If no hierarchy matches, scope stays 0; with repeated SCOPE elements,
		    	    	// the last match wins.
		    	    	scope =  rset.getInt ("org_hierarchy_id");
		    	    }
		    	    rset.close();
		    	    stmt.close();
		    	    log("Org Hierarchy Id="+scope);
		    	}
		     	catch (SQLException e) {
		    	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
		    	} 
		     	
		     	catch (Exception e)
		     	{
		     		log("EXCEPTION IN EXECUTE======="+e);
		     	}
			}
			
			else if (nodeName.equals("INPUT_FORM"))
			{
				try
		    	{
		    		log("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterpriseid+" and metric_name='"+nodeValue+"'");
		    		PreparedStatement stmt1 = connection.prepareStatement("SELECT metric_id FROM si_metrics_t WHERE enterprise_id="+enterpriseid+" and metric_name=?");
		    		stmt1.setString(1, nodeValue);
		    		ResultSet rset1 = stmt1.executeQuery();
		    	    if (rset1.next ())
		    	    {
		    	    	// Stays 0 when no metric has this name, and that 0 is passed to the
		    	    	// procedure as infolet_id.
		    	    	infoltId =  rset1.getInt ("metric_id");
		    	    }
		    	    log("Metric Id=>"+infoltId);
		    	    rset1.close();
		    	    stmt1.close();
		    	} 
		    	catch (SQLException e) {
		    	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
		    	}
		    	catch (Exception e)
		    	{
		    		log("EXCEPTION IN EXECUTE======="+e);
		    	}
			}
			
			else if (nodeName.equals("START_DATE"))
			{
				try
			    {
			    	log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as startdate from dual");
			    	// Reformats the date through the database as 'mm dd yyyy hh:mi' text; if the
			    	// query fails, nodeValue keeps the original text from the XML.
			    	PreparedStatement stmt2 = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");
			    	stmt2.setString(1, nodeValue);
			    	ResultSet rset2 = stmt2.executeQuery();
			    	if (rset2.next ())
			    	{
			    		nodeValue = rset2.getString ("startdate");
			    	}
			    	rset2.close();
			    	stmt2.close();
			    }
			    catch (SQLException e) {
			    	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
			    }
			    catch (Exception e)
			    {
			    	log("EXCEPTION IN EXECUTE======="+e);
			    }
			}
			
			else if (nodeName.equals("END_DATE"))
			{
				try
			    {
			    	log("SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as enddate from dual");
			    	PreparedStatement stmt3 = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as enddate from dual");
			    	stmt3.setString(1, nodeValue);
			    	ResultSet rset3 = stmt3.executeQuery();
			    	if (rset3.next ())
			    	{
			    		nodeValue = rset3.getString ("enddate");
			    	}
			    	rset3.close();
			    	stmt3.close();
			    }
			    catch (SQLException e) {
			    	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
			    }
			    catch (Exception e)
			    {
			    	log("EXCEPTION IN EXECUTE======="+e);
			    }
			}
// 			 Store the name/value pair in the map
 			hash.put(nodeName, nodeValue);
		}
	}
	
		try
    	{
			
			HashMap hmap 					= new HashMap();
    		log("SELECT activity_id as abc FROM si_activities_t WHERE enterprise_id="+enterpriseid+" and activity_name='"+name+"'");
    		// An existing activity with this name in the enterprise gives its id; no row leaves
    		// activityId at 0, which later selects INSERT.
    		PreparedStatement stmt = connection.prepareStatement("SELECT activity_id as abc FROM si_activities_t WHERE enterprise_id="+enterpriseid+" and activity_name=?");
    		stmt.setString(1, name);
    		ResultSet rset = stmt.executeQuery();
    	    if (rset.next ())
    	    {
    	    	activityId =  rset.getInt ("abc");
    	    }
    	   
    	    rset.close();
    	    stmt.close();
    	    log("Activity Id="+activityId);
    	    // The current configuration of the found id is exported as a CLOB and recorded with
    	    // the version; when insertVersionRecord returns "1", the import stops and returns 0. A
    	    // missing ACTIVITY_NAME becomes the text "null" through string concatenation.
    	    Clob writeCLOB = ImportDriver.exportGoodConfiguredxml( connection,activityId,"ACTIVITY");
    	    String ret = ImportDriver.insertVersionRecord(connection, hash.get("ACTIVITY_NAME")+"",  "ACTIVITY", versionNumber, writeCLOB);
			
            if (ret.equals("1")) {
                connection.close();
                return 0;
            }
			
        
    	   
		if(activityId==0)
		{
			mode="INSERT";
		}

    	else
    	{
    		mode="UPDATE";	
    	}
    	log("Mode" + mode);
	    	
	    	// Every value is passed as a string keyed by the procedure's parameter names; an
	    	// element absent from the XML gives a null entry.
	    	hmap.put("mode",mode);
 			hmap.put("enterprise_id", String.valueOf(enterpriseid));
 			hmap.put("activity_id", String.valueOf(activityId));
 			hmap.put("activity_name", hash.get("ACTIVITY_NAME"));
 			hmap.put("activity_short_name", hash.get("ACTIVITY_SHORT_NAME"));
 			hmap.put("system_level", hash.get("SYSTEM_LEVEL"));
 			hmap.put("scope", String.valueOf(scope));
 			hmap.put("infolet_id", String.valueOf(infoltId));
 			hmap.put("description", hash.get("DESCRIPTION"));
 			hmap.put("start_date", hash.get("START_DATE"));
 			hmap.put("end_date", hash.get("END_DATE"));
 			hmap.put("xml",hash.get("XML"));
 			hmap.put("comments",hash.get("COMMENTS"));
 			hmap.put("include_all_orgs_at_scope", hash.get("INCLUDE_ALL_ORGS_AT_SCOPE"));
 			hmap.put("created_by", String.valueOf(createdby));
 			hmap.put("last_updated_by", String.valueOf(lastupdatedby));
 			log("executing the procedure for activity");
 			CallableStatement cs = SQLHelper.prepareCallableStatement(connection,
 					param_activity, paramTypes_activity,
 					STORED_PROC_NAME_ACTIVITY, hmap, true);
 			
 			
 			cs.execute();
 			// Reads the out values by position: 17 holds the error code, 3 the activity id set by
 			// the procedure, and 18 the error message.
 			int retval = cs.getInt(17);
 			activityId=cs.getInt(3);
 			log("Activity Id="+activityId);
 			
 			String errorMessage =  cs.getString(18);
 			log("error code no.:" + retval);
 			cs.close();
 			
 			// A nonzero error code rolls back the procedure's work; 0 commits it.
 			if (retval != 0) {
 				connection.rollback();
                log("error_alert=======" + errorMessage);
            } 
 			else {
                connection.commit();
            }
 			
 			
 			 // The version record is updated whether or not the procedure failed, using the id it
 			 // returned. The id is reset to 0 only afterwards, so copyMain does not count a failed
 			 // import.
 			 ImportDriver.updateVersionRecord(connection, hash.get("ACTIVITY_NAME")+"",  "ACTIVITY", versionNumber,activityId);
 			 if (retval != 0) {
 			 	activityId = 0;
 			 }
            
 			 
    	}
    	catch (SQLException e) {
        	log("SQL EXCEPTION IN EXECUTE======="+e.toString());
        	// Any failure in the lookup, version or procedure steps makes the method return 0.
        	activityId = 0;
        	} 
 		catch (Exception e)
 	     	{
 	     	log("EXCEPTION IN EXECUTE======="+e);
 	     	activityId = 0;
 	     	}
 		 
 		 try
 		 {
 		 // The connection is null only if getDbconnection returned null; in that case the lookups
 		 // above would already have failed and been logged.
 		 if (connection != null) {
             connection.close();
         }
 		 }
 		 catch(Exception e)   
 		 {
 		        log(" EXCEPTION IN getDbconnection finalle"+e);
 		 }
 		 
 		 return activityId;
}
	
	
	/**
	 * All output goes through ImportDriver.log, so it shares the driver's log.
	 */
	private static void log(String message)
	{
		ImportDriver.log(message);
	} 

}

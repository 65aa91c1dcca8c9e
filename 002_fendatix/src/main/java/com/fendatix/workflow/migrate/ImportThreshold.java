/*
 * Imports one threshold definition from an XML file into the database. processThreshold parses the
 * file with the inherited parser, checks that the root tag is THRESHOLD, and passes the document
 * to processThresholdDetails. That method reads each child element into a map keyed by tag name,
 * reformatting start and end dates through the database. It then looks up any existing threshold
 * id by name, records a version through ImportDriver, and calls the stored procedure with the map
 * values. It commits or rolls back on the returned error code, then sets the application code and
 * updates the version record. copyMain runs one import and counts nonzero results in the static
 * nSuccess, which TotalObjectImported hands to ImportDriver.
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

public class ImportThreshold extends SystemiParser {
	protected static final String CLASS_ID = "ImportThreshold";
	private String XML_filename = null;
	/**
	 * Static and not reset in this class, so it keeps counting across every copyMain call in the
	 * same JVM.
	 */
	public static int nSuccess = 0;
	CreateDbConnection connect = new  CreateDbConnection();
	/**
	 * Replaced on each processThresholdDetails call and closed before that method returns.
	 */
	Connection connection=null;
	/**
	 * Twelve placeholders, one for each entry of threshold_infolet and each row of
	 * thresholdTypes_infolet, in the same order.
	 */
	private static String STORED_PROC_NAME_THRESHOLDS = 
	    "call si_alert_sv.process_threshold(?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * Entry i pairs with row i of thresholdTypes_infolet. Entries 1, 11 and 12 are the outputs,
	 * read back after execution with getInt(1), getInt(11) and getString(12).
	 */
	static String [] threshold_infolet={"threshold_id", "enterprise_name", "threshold_name", "threshold_condition", "start_date", "end_date", "created_by", "last_updated_by", "xml", "comments", "error_code", "error_message"};
	
	
	// SQL type and parameter direction per procedure argument (0 = in, 2 = out)
	public static int [][] thresholdTypes_infolet ={
	    { Types.INTEGER, 2 },
	    { Types.VARCHAR, 0 },
	    { Types.VARCHAR, 0 },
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
	 * Only stores the path; parsing waits until processThreshold.
	 */
	public ImportThreshold(String fileName) {
		XML_filename = fileName;
	}
	
    /**
     * Returns the id the procedure generated. Returns 0 when there is no file name, the file
     * cannot be parsed or is not a threshold, or the version step ends the import.
     */
    public int processThreshold(String conf_environment){
        Document document =null;
        int nDocManagerId=0;
        
        // With no file name the document stays null, so the method returns 0 without touching the
        // database.
        if(XML_filename!=null){
         
			 document = parseSysmtemiXML(XML_filename);
                
        }
        if (document != null) {
			
            // The comparison is case-sensitive, so a root tag of "threshold" is rejected.
            if (!document.getDocumentElement().getTagName().equals("THRESHOLD")) {
                log( "The given xml not THRESHOLD XML");
                return 0;
                
            }
           
			// This is the id read from the procedure's first parameter, or 0 if the call failed
			// before it was read.
			nDocManagerId = processThresholdDetails(document,conf_environment);
        }
        
        return nDocManagerId;
        
    }
	
	
	public static void main(String[] args) {
		copyMain("D:\\Test-EXPORT\\threshold\\MS MCA CAR API RESULTS OBTAINED.xml","MNC");
	}
	public static void TotalObjectImported(){
			ImportDriver.TotalObjectImported(nSuccess);	
	}	
	
	public static void copyMain(String XML_FileName,String conf_environment) {
		log("Entering into ImportThreshold ");
		int rvalue=0;
		ImportThreshold import_thresh = new ImportThreshold(XML_FileName);
		rvalue=import_thresh.processThreshold(conf_environment); 
		
			// Only a nonzero id counts as an imported object.
			if(rvalue!=0)
				nSuccess+=1;
		
				
	}
	
	 // Set the application code of the given record
	
private void  UpdateApplicationCode(Connection connection ,String table,String appCode,int id,String column_name){
	String SqlQuery;
	
		try{
		    	
		    	// Only appCode is bound. The table, column, id and ImportDriver.enterpriseid are
		    	// concatenated into the text: for example, SI_THRESHOLDS, THRESHOLD_ID, 42 and 7
		    	// give "update SI_THRESHOLDS set application_code=? where THRESHOLD_ID=42 and
		    	// enterprise_id=7".
		    	SqlQuery = new StringBuffer()
		    	          				.append("update ")
		    	          				.append(table)
		    	          				.append(" set application_code=?")
		    	       					.append(" where ")
		    	       					.append(column_name)
		    	       					.append("=")
		    	       					.append(id)
		    	       					.append(" and enterprise_id=")
		    	       					.append(ImportDriver.enterpriseid)
		    	       					.append("")
		    	          				.toString();
		    	
		    	
		    	
		    		PreparedStatement stmt  = connection.prepareStatement(SqlQuery);
		    		stmt.setString(1, appCode);
		    		log(SqlQuery);
		    	    stmt.executeUpdate();
		    	    stmt.close(); 

		    }
		    catch(SQLException sama){
		    	// Errors are logged and swallowed, so the caller goes on to updateVersionRecord
		    	// either way.
		    	log("SQL EXCEPTION IN EXECUTE1======="+sama.toString());

		    }
		    catch(Exception eo){
		    	log("EXCEPTION IN EXECUTE======="+eo);
		    }
}
/**
 * Collects the element tags into hashmap, keyed by tag name, then runs every query on the
 * connection opened below. That connection is closed in the finally block at the end, or
 * before leaving early at the version step.
 */
private int processThresholdDetails(Document document, String conf_environment) {
	
    Element root = document.getDocumentElement();

     String threshold_name=null;
    
     int sql_threshold_id=0;
     String systemName="SYSTEMI";
     
     connection=connect.getDbconnection();
     String applicationCode=null;
     // These ids are read once from ImportDriver's static fields for the whole import.
     int enterpriseid=ImportDriver.enterpriseid; 
     int createdby=ImportDriver.createdby;
     int lastupdatedby=ImportDriver.lastupdatedby;
        
    log("  ROOT ELEMENT == "+root.getTagName());
    /* First Level Tag Structure details*/
    NodeList thresholddatas = root.getChildNodes();
    String nodeType_value=null;
    String nodetype_string=null;
    
    HashMap hashmap = new HashMap();
    String versionno=null;
    
    
	// The parser has already removed whitespace-only text nodes, so the child list holds mostly
	// elements.
	int no_of_threshold_childs = thresholddatas.getLength();
	log("Total Threshold Childs="+no_of_threshold_childs);
	
	// Read each child tag of the threshold
	for (int i = 0; i <  thresholddatas.getLength(); i++) {
	    Node threshold_child = thresholddatas.item(i);
	   
	    // Empty elements are skipped, so their keys never enter hashmap, and a later get on them
	    // returns null.
	    if (threshold_child.hasChildNodes() && threshold_child.getNodeType() == Node.ELEMENT_NODE) {
		    nodetype_string =threshold_child.getNodeName();
			NodeList child_list = threshold_child.getChildNodes();
			child_list.item(0).getNodeType();
            // Only the first child's value is used. Coalescing merges text and CDATA into one
            // node. If the first child is an element, the DOM value is null.
            nodeType_value = child_list.item(0).getNodeValue();         
            
			if(nodetype_string.equals("THRESHOLD_NAME"))
			{
				threshold_name=nodeType_value;
			}
			
			
			
			else if(nodetype_string.equals("VERSION_NUMBER"))
			{
				versionno  =nodeType_value;
				
			}
			// A separate if rather than part of the chain above. It only matters for
			// APPLICATION_CODE and the two date tags.
			if(nodetype_string.equals("APPLICATION_CODE"))
			{
				applicationCode=nodeType_value;
			}
			else if( nodetype_string.equals("THRESHOLD_END_DATE")||
		 	    		  nodetype_string.equals("THRESHOLD_START_DATE"))
			{
				 try
				 {

				    	// The database parses the text with to_date using its default format and
				    	// returns it as 'mm dd yyyy hh:mi'. That result replaces nodeType_value
				    	// before it is stored. On an error the raw text is kept.
				    	PreparedStatement stmt  = connection.prepareStatement("SELECT to_char(to_date(?),'mm dd yyyy hh:mi')  as enddate "+" FROM dual");
				    	stmt.setString(1, nodeType_value);
				    	log("SELECT to_char(to_date('"+nodeType_value+"'),'mm dd yyyy hh:mi')  as enddate "+" FROM dual");  
				    	ResultSet rs = stmt.executeQuery();  
				    	
           
				    	if(rs.next())
				    	{
				    		 nodeType_value = rs.getString("enddate");


				    	}

				    	rs.close();                      
				    	stmt.close();
                         
				    }
				    catch(SQLException sama){
				    	log("SQL EXCEPTION IN EXECUTE-DATE======="+sama.toString());

				    }
				    catch(Exception eo){
				    	log("EXCEPTION IN EXECUTE======="+eo);
				    }

			}
			// Every element with children is stored under its tag name, not only the tags handled
			// above; a repeated tag overwrites the earlier value.
			hashmap.put(nodetype_string,nodeType_value);
		}
		
	}
   
    /* Check the existance of the threshold in the si_thresholds table and get its id*/
   
 try{
    	
    	// The name is bound and the enterprise id is concatenated. If no row matches,
    	// sql_threshold_id stays 0 and is passed on as 0.
    	PreparedStatement stmt  = connection.prepareStatement("SELECT THRESHOLD_ID FROM si_thresholds WHERE enterprise_id="+enterpriseid+" and threshold_name=?");
    	stmt.setString(1, threshold_name);
    	log("SELECT THRESHOLD_ID FROM si_thresholds WHERE enterprise_id="+enterpriseid+" and threshold_name='"+threshold_name+"'");                      
    	ResultSet rs = stmt.executeQuery();  
    	
        
        if(rs.next())
    	{
    		 sql_threshold_id = rs.getInt("THRESHOLD_ID");


    	}
        

            
              rs.close();                      
              stmt.close();
            

    }
    catch(SQLException sama){
    	log("SQL EXCEPTION IN EXECUTE======="+sama.toString());

    }
    catch(Exception eo){
    	log("EXCEPTION IN EXECUTE======="+eo);
    }
    
      
   
    // Called with the id found above, which is 0 when the name is new.
    Clob xml = ImportDriver.exportGoodConfiguredxml(connection, sql_threshold_id,
			"THRESHOLD");      
  // Store the version record; stop when it returns "1"
    
    String result=ImportDriver.insertVersionRecord(connection, threshold_name, "THRESHOLD", versionno, xml);             
   
	// The connection is closed here because the finally block below is never reached on this path.
	if(result.equals("1"))
    {
 	   try{
 		   connection.close();
 	   }catch(Exception emb){
 		   log(" EXCEPTION IN getDbconnection finalle"+emb);
 	   }
 	   return 0;
    }
     

    
    // Call the stored procedure to create the threshold record
   
   
    int alert_threshold_id=0;
    // Filled from the procedure's output parameters 12 and 11.
    String error_string=null;
    int error_number=0;
    
    
/* Statement to rename an existing threshold; it is only logged*/
String 	sql_config = 
		new StringBuffer()
			.append("UPDATE ")
			.append("si_thresholds ")
			.append("SET ")
			.append("threshold_name ")
			.append("=")
			.append("(SELECT ")
			.append("threshold_name")
			.append("||to_char(sysdate,'dd/mm/yyyy HH:MM:SS AM') FROM")
			.append(" si_thresholds")
			.append(" WHERE threshold_name=")
			.append("'")
			.append(threshold_name)
			.append("')")
	
			.append(" WHERE enterprise_id=")
			.append(enterpriseid)
			.append(" and threshold_name=")
			.append("'")
			.append(threshold_name)
			.append("'")
			.toString();

CallableStatement cstmt=null;
		try {
		
		    // Keys match the input names in threshold_infolet. The two user ids are passed as
		    // strings, and missing tags give null values.
		    HashMap thresholdsParams = new HashMap();
		    
            thresholdsParams.put("enterprise_name", conf_environment);
		    thresholdsParams.put("threshold_name", hashmap.get("THRESHOLD_NAME"));
		    log("THRESHOLD_START_DATE=>"+hashmap.get("THRESHOLD_CONDITION"));
		    thresholdsParams.put("threshold_condition", hashmap.get("THRESHOLD_CONDITION"));
		    thresholdsParams.put("start_date", hashmap.get("THRESHOLD_START_DATE"));
		    thresholdsParams.put("end_date", hashmap.get("THRESHOLD_END_DATE"));
		    thresholdsParams.put("created_by", String.valueOf(createdby));
		    thresholdsParams.put("last_updated_by", String.valueOf(lastupdatedby));
		    thresholdsParams.put("xml", hashmap.get("THRESHOLD_XML"));
		    thresholdsParams.put("comments", hashmap.get("THRESHOLD_DESCRIPTION"));
		   
		    Statement dmlstmt = connection.createStatement();
			dmlstmt.close();

			log(sql_config);
		    
		    log("Executing the process_threshold procedure");
		    cstmt =
		        SQLHelper.prepareCallableStatement(
		            connection,
		            threshold_infolet,
		            thresholdTypes_infolet,
		            STORED_PROC_NAME_THRESHOLDS,
		            thresholdsParams,
		            true);
		    
		    // Outputs are read by position: 11 is the error code, 1 the generated id and 12 the
		    // error message.
		    cstmt.execute();
			error_number   = cstmt.getInt(11);
			
			alert_threshold_id  =cstmt.getInt(1);
			log("Generated Threshold Id=>"+alert_threshold_id);
			
			error_string  = cstmt.getString(12);
			log("error code no.:"+error_number);
		

			cstmt.close();

			// A nonzero error code rolls back, and zero commits. Either way, alert_threshold_id
			// keeps the value read from parameter 1.
			if (error_number != 0) {
			connection.rollback();
			log("error_alert======="+error_string);
			
		    }
			else
			{
				connection.commit();
				
			}
		
		
		//Set the application code
		    
		UpdateApplicationCode(connection,"SI_THRESHOLDS",applicationCode,alert_threshold_id,"THRESHOLD_ID");
		// Links the version stored earlier to the id the procedure generated.
		ImportDriver.updateVersionRecord(connection,threshold_name, "THRESHOLD",versionno,alert_threshold_id);
		} catch (SQLException sama) {
		log("SQL EXCEPTION IN EXECUTE======="+sama.toString());

		} catch (Exception eo) {
		log("EXCEPTION IN EXECUTE======="+eo);
		} finally {
			  	  // Runs on every exit from the try, including after the logged exceptions above,
			  	  // so the connection opened at the start is closed.
			  	  try{
			    		if(connection!=null)
			    			connection.close();
			    	  }catch(Exception emb){
			    		  log(" EXCEPTION IN getDbconnection finalle"+emb);
			    	  }
	  }

	// Stays 0 when an exception occurred before the output parameters were read.
	return alert_threshold_id;
}
   
    
    /**
     * All messages go through ImportDriver's log so the import's output stays in one place.
     */
    private static void log(String strMessage) {
        ImportDriver.log(strMessage);
    }
   
}

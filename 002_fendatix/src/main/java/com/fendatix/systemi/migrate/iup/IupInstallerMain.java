/*
 * Runs a command-line import of exported platform objects into an Oracle database, or builds an
 * HTML report of such an import instead. main loads a properties file into the static settings and
 * then calls either processInstallerStep or genaerateIUPReport. The install path validates the
 * setup, runs the pre-install SQL, finds or creates the module, and handles each import zip in
 * turn. For each zip it extracts the XML files and records every recognised object under one
 * transaction id. It then gathers dependencies from the definition file and hands each object to
 * IupXMLDriver in the order of platform_objects_import, followed by post-install SQL, template
 * copying and a rename of the installer directory. The static settings, the connection field set
 * by validateInputs and the allFiles stack are shared state, and log at level 0 ends the process.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.SystemiParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Stack;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;



/**
 * This is the CLI to the IMPORT Utitlity. This class validates input paramters
 * and from the installer config xml reads the platform zip files and imports them 
 */
public class IupInstallerMain extends SystemiParser {

    // Declaring The Input Paramaters To Import Utility
	static String CUSTOM_TEMPLATE_ROOT = null;
	
	
	/**
	 * Static settings filled once by main from the properties file before any instance method
	 * runs; pathname is used as a plain string prefix, so it has to end with a separator for paths
	 * such as pathname + installerConfigFile to land inside the directory.
	 */
	static String TEMPLATE_ROOT= null;
	static String pathname = null;
	static String dburl= null;
	static String dataTablespaceName = null;
    /**
     * Placeholders that replaceSQLStmt swaps for the configured tablespace names in pre- and
     * post-install SQL; they go to String.replaceAll as regular expressions, and contain no regex
     * metacharacters, so they match literally.
     */
    static String dataTablespaceReplaceName = "@@tablespace_data";
	static String idxTablespaceReplaceName = "@@tablespace_idx";
	
	static String idxTablespaceName = null;
	static String dbuser= null;
	static String dbpassword= null;
	static String enterprisename= null;
	static String moduleName= null;
	/**
	 * Appended to pathname in validateInputs, processInstallerStep and genaerateIUPReport, so with
	 * pathName "/iup/" the config is read from "/iup/Installer_config.xml".
	 */
	static String installerConfigFile= "Installer_config.xml";
    private static final String CLASS_ID = "IupInstallerMain";
	/**
	 * Extraction folder name; each import unpacks into pathname + temp + separator + transaction
	 * id + separator, so zips processed in one run never share a folder.
	 */
	static String installerTempDir = "temp";
	static int transactionId = 0;
	/**
	 * Joins id, owner and name into the TreeMap keys built in getDependencyDetails; processImport
	 * passes the whole key on to IupXMLDriver.processDriver.
	 */
	static final String SEPORATOR_TEXT = "~";
	/**
	 * The constructor appends a timestamp and ".txt", and processInstallerStep or
	 * genaerateIUPReport then prefixes pathname, so the log file only gets its final path once one
	 * of those steps has started.
	 */
	static String logfilename="import_log";
	/**
	 * Only the exact value "Y" from the showReport property selects report mode in main; a missing
	 * property leaves null, which runs the full install.
	 */
	static String PROCESSFORREPORT="N";
	/**
	 * Set by processImport from the module version it obtains and read by renameInstallerFile;
	 * with several import zips the value from the last zip names the directory.
	 */
	double module_version_num_fordir=0;

    /**
     * Gets the same timestamp suffix as the log file in the constructor and is written under
     * pathname by genaerateIUPReport.
     */
    static String htmlFileNameforReport="IUPReport";
	static String htmlFileExtension=".htm";
	/**
	 * Prefixed to local paths to form the URL opened in the browser and the script and navigation
	 * paths used in report mode.
	 */
	private static final String PROTOCAL_STR = "file:///";
	private static final String NAME_OF_RESOURCE_DIR = "Support";


	/**
	 * Appends a timestamp built from the deprecated Date getters to the static file names;
	 * getMonth counts from 0 and getYear from 1900, so those parts are not calendar values.
	 * Because the names are static, every new instance appends another suffix; main creates one
	 * instance.
	 */
	public IupInstallerMain(){

		java.util.Date dt=new GregorianCalendar().getTime();
		logfilename=logfilename+dt.getDate()+"_"+dt.getMonth()+"_"+dt.getYear()+"_"+dt.getHours()+"_"+dt.getMinutes()+"_"+dt.getSeconds()+".txt";
		htmlFileNameforReport=htmlFileNameforReport+dt.getDate()+"_"+dt.getMonth()+"_"+dt.getYear()+"_"+dt.getHours()+"_"+dt.getMinutes()+"_"+dt.getSeconds()+htmlFileExtension;
	}

   
    // Parameter SQL types and names passed to Si_iup_Sv.process_modules
    private int si_modules_types[][]={{Types.VARCHAR,0},{Types.INTEGER,2},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0},
                                 {Types.INTEGER,0},{Types.INTEGER,2},{Types.VARCHAR,2}};
   
   /**
    * Parameter names for the Si_iup_Sv.process_modules call, paired by index with si_modules_types
    * and matched to datamap keys in createUpdateModule; module_id, error_code and error_message
    * have no datamap entry, and the entries flagged 2 in si_modules_types sit at positions 2, 8
    * and 9, which createUpdateModule reads back after execute.
    */
   private String si_modules[]={"x_mode","module_id","enterprise_id","module_name",
                           "module_desc","created_by","last_updated_by",
                           "error_code","error_message"};
	/**
	 * Each row is {object type, root element tag of an exported XML file, child element holding
	 * the object's name}. processAllObjects matches a file's root tag against the second column,
	 * so a file whose root is REPORT_SPEC is recorded as type Report, named from its REPORT_NAME
	 * element. The second-column tags are all distinct, so a file matches at most one row.
	 */
	static String [][] platform_objects ={{"IUP","IUP_SPEC","IUP_INSTALL_NAME"},
										 {"IUPMODULE","MODULE_SPEC","MODULE_NAME"},
										 {"Application","APPLICATION_SPEC","APPLICATION_NAME"},
										 {"User","USER_SPEC","USER_NAME"},
										 {"UserGroup","USER_GROUP_SPEC","USER_GROUP_NAME"},
										 {"Infolet","INFOLET_SPEC","INFOLET_NAME"},
										 {"Report","REPORT_SPEC","REPORT_NAME"},
										 {"Dashboard","DASHBOARD_SPEC","DASHBOARD_NAME"},
										 {"PushInfolet","PUSH_INFOLET_SPEC","METRIC_NAME"},
										 
										 
										 {"MetricGroup","METRIC_GROUP_SPEC","METRIC_GROUP_NAME"},
										 {"Threshold","THRESHOLD","THRESHOLD_NAME"},
										 {"Action","ACTION_SPEC","ACTION_NAME"},
										 {"EmailAction","EMAIL_ACTION_SPEC","EMAIL_ACTION_NAME"},
										 {"RunInfoletAction","RUN_INFOLET_ACTION_SPEC","RUN_INFOLET_ACTION_NAME"},

										 
										 
										 {"Alert","STANDARD_RULE","ALERT_NAME"},
										 {"EscalationAlert","ESCALATION_RULE","ALERT_NAME"},
										 
										 
									     {"OrgLevel","ORG_LEVEL_SPEC","LEVEL_NAME_HEAD"},
										 {"Location","LOCATION_SPEC","LOCATION_NAME"},
										 {"OrgEntity","ORG_ENTITY_SPEC","ORGANIZATION_NAME_HEAD"},
										 {"Activity","ACTIVITY_SPEC","ACTIVITY_NAME"},
									 	 {"Role","ROLE_SPEC","ROLE_NAME"},
										 {"OrgRole","ORG_ROLE_PAIR_SPEC","ORG_ROLE_NAME"},
										 {"Infocenter","INFOCENTER_SPEC","INFOCENTER_NAME"},
										{"ProcessFlow","PROCESS_FLOW_GRAPHICAL","PROCESS_FLOW_NAME"},
										{"DataTable","DATA_TABLE_SPEC","TABLE_NAME"},
										{"VIEW","VIEWS_SPEC","VIEW_NAME"},
										{"TABLE","TABLES_SPEC","TABLE_NAME"},
										{"SEQUENCE","SEQUENCE_SPEC","SEQUENCE_NAME"},
										{"PROCEDURE","PROCEDURE_SPEC","STORED_PROCEDURE_NAME"},
										{"FUNCTION","FUNCTION_SPEC","STORED_PROCEDURE_NAME"},
										{"PACKAGE","PACKAGE_SPEC","STORED_PROCEDURE_NAME"},
										{"ListOfValues","LOV_NAMES_SPEC","LOV_NAME"},
										{"ParameterType","PARAMETER_TYPE_SPEC","PARAMETER_TYPE_NAME"}	
										};

										

	 /**
	  * Each row is {object type, optional execution, type of execution, progress text};
	  * processImport walks the rows top to bottom and passes these columns to
	  * IupXMLDriver.processDriver, so row order is the import order. Several types appear in more
	  * than one row, for example Report in three, and each such row runs again over every
	  * collected object of that type with a different stage column.
	  */
	 static String platform_objects_import[][] = 	
	                       {

				{"Application","All","All","Importing Application Objects"}, 
				{"User","All","All","Importing User Objects"},
				{"UserGroup","All","All","Importing User Group Objects"}, 

				{"Infolet","All","Basic","Importing Infolets (Definition and Columns)"},
				{"Infolet","All","Parameters","Importing Infolets (Parameters,Filters and Filter Prameters)"},
				{"Infolet","Composite","Basic","Importing Composite Infolets (Definition and Columns)"},
				{"Infolet","Composite","Parameters","Importing Composite  Infolets (Parameters,Filters and Filter Prameters)"},
				{"Report","All","All","Importing Reports"},
				{"Dashboard","All","All","Importing Dashboards"},
				{"PushInfolet","All","Basic","Importing PushInfolets(Definition and Columns)"},
				{"Infolet","Composite","Basic","Importing Composite Infolets (Definition and Columns) (Push form Based if any)"},
				{"Infolet","Composite","Parameters","Importing Composite Infolets (Definition and Columns) (Push form Based if any)"},
				{"Report","All","All","Importing Reports (Any Composite Based Infolet Reports)"},
				{"PushInfolet","All","Parameters","Importing PushInfolet (Input/Default Parameters,Input/Default Filters and Input/Default Filter Prameters)"},
				{"Report","All","RelationShip","Importing Report to Report Relationship"},
				{"Dashboard","All","RelationShip","Importing Dashboard to DashboardRelationship"},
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
			    {"Infocenter","All","Hier","Importing Infocenter (Hierarical)"},
				{"Role","All","All","Importing Role"},
				{"OrgRole","All","All","Importing OrgRole"},
				{"ProcessFlow","All","All","Importing ProcessFlow"},
			
				{"ListOfValues","All","All","Importing Lovs"},
				{"ParameterType","All","All","Importing Parameter Types"},
				{"DataTable","All","All","Importing Data Tables"},
				{"TABLE","All","All","Importing Tables"},
				{"TABLE","All","RelationShip","Importing Tables(Foreign Key)"},
				{"TABLE","All","Data","Importing Tables"},
				{"VIEW","All","All","Importing View"},
				{"SEQUENCE","All","All","Importing Sequence"},
				{"PROCEDURE","All","All","Importing Procedures"},
				{"FUNCTION","All","All","Importing Functions"},
				{"PACKAGE","All","All","Importing Package"}
				
			
			};
		
	/**
	 * Returns a connection from the static dburl, dbuser and dbpassword, passed through
	 * CreateDbConnection.routeCalls; any failure, including a missing driver class, yields null,
	 * which validateInputs turns into a level 0 log that ends the process.
	 */
	public Connection getDbconnection() {
		Connection conn=null;
		try {
			
			// Loading the driver class registers it with DriverManager for drivers that do not
			// self-register, before getConnection looks one up for dburl.
			Class.forName ("oracle.jdbc.driver.OracleDriver");
		    conn = com.fendatix.workflow.migrate.CreateDbConnection.routeCalls(DriverManager.getConnection (dburl, dbuser, dbpassword), dburl); 
			
		} catch(Exception e1) {
			conn = null;
		}
		return conn;
	} 
    
    
    /**
     * Returns the node value of the first child, which for an element holding only text is that
     * text; an element with no children gives "", and one whose first child is itself an element
     * gives null.
     */
    private String getTheNodeValue(Node currentNode) {
        String strNodeValue="";
        if(currentNode.hasChildNodes())
            strNodeValue=currentNode.getChildNodes().item(0).getNodeValue();
        return strNodeValue;
    }
    
  /**
   * Searches every descendant with the given tag, not only direct children, and keeps the value of
   * the last match in document order; no match gives "". Callers often prefix "" to the result,
   * which turns a null value into the text "null".
   */
  private String getObjectName(org.w3c.dom.Element internalObjectsEl,String thirdColumn){
 
	String objectName="";
  	Element internalObjectElement=null;
	org.w3c.dom.NodeList internalObjectsList=null;
		internalObjectsList = internalObjectsEl.getElementsByTagName(thirdColumn);
		int internalObjectsLen = internalObjectsList.getLength();
	    for(int j=0; j<internalObjectsLen ; j++)
		{
		 objectName=getTheNodeValue(internalObjectsList.item(j));	
		}
	 return (objectName);
   }   
	
	
	
	/**
	 * Collects the text of every FILE_NAME element found anywhere under each PRE_INSTALL element,
	 * prefixed with pathname, in document order. A null document is logged at level 0, which exits
	 * before the dereference; parse errors caught here are also logged at level 0 and end the run.
	 */
	public ArrayList getPreInstallList(String fileName) {
        ArrayList flist =new ArrayList();
		  
		 try{
    		Document doc = parseSysmtemiXML(fileName);
    	 
    		if(doc==null)
    		{	
    			log("Installer Configure xml is Invalid  "+fileName,0);
    		}
    	 
    		Element docEle = doc.getDocumentElement();
    	 
    		//get a nodelist of elements
    		NodeList nl = docEle.getElementsByTagName("PRE_INSTALL"); 
			
    		// Iterating up to getLength()-1 inclusive visits every node; with no PRE_INSTALL
    		// elements the loop body never runs and an empty list is returned.
    		for (int j=0;j<=nl.getLength()-1;j++){
		
				Element pre_install_list=((Element)nl.item(j));
				NodeList p_in_list=pre_install_list.getElementsByTagName("FILE_NAME");
				log("No of pre Install  "+p_in_list.getLength(),5);
				for (int i=0;i<=p_in_list.getLength()-1;i++){
				
					Element projectEl = ((Element)p_in_list.item(i));
					if (projectEl.getNodeName().equalsIgnoreCase("FILE_NAME")){
						flist.add(pathname + this.getTheNodeValue(projectEl));
					}
				}				
			}	
       	}catch(Exception e){
       		log("Exception [getPreInstallList1] "+e,0);	
       	}
		
	return flist;	
	}

	/**
	 * Same walk as getPreInstallList over POST_INSTALL elements; each FILE_NAME becomes pathname +
	 * text, and any failure here ends the process through level 0 logging.
	 */
	public ArrayList getPostInstallList(String fileName) {
       ArrayList flist =new ArrayList();
		  
		 try{
    		Document doc = parseSysmtemiXML(fileName);
    	 
    		if(doc==null)
			{
    			log("Installer Configure xml is Invalid  "+fileName,0);
			}
    	 
    		Element docEle = doc.getDocumentElement();
    	 
    		//get a nodelist of elements
    		NodeList nl = docEle.getElementsByTagName("POST_INSTALL"); 
			
    		for (int j=0;j<=nl.getLength()-1;j++){
		
				Element pre_install_list=((Element)nl.item(j));
				NodeList p_in_list=pre_install_list.getElementsByTagName("FILE_NAME");
				log("No of Post Install  "+p_in_list.getLength(),5);
				for (int i=0;i<=p_in_list.getLength()-1;i++){
				
					Element projectEl = ((Element)p_in_list.item(i));
					if (projectEl.getNodeName().equalsIgnoreCase("FILE_NAME")){
						flist.add(pathname + this.getTheNodeValue(projectEl));
					}
				}				
			}	
       	}catch(Exception e){
       		log("Exception [getPostInstallList] "+e,0);	
       	}
		
	return flist;	
	}

	
	/**
	 * Same walk over IMPORT elements, giving the zip paths that processInstallerStep and
	 * genaerateIUPReport process one after another, in document order.
	 */
	public ArrayList getImportList(String fileName) {
      ArrayList flist =new ArrayList();
		  
		 try{
    		Document doc = parseSysmtemiXML(fileName);
    	 
    		if(doc==null)
			{
    			log("Installer Configure xml is Invalid  "+fileName,0);
			}
    	 
    		Element docEle = doc.getDocumentElement();
    	 
    		//get a nodelist of elements
    		NodeList nl = docEle.getElementsByTagName("IMPORT"); 
			
    		for (int j=0;j<=nl.getLength()-1;j++){
		
				Element pre_install_list=((Element)nl.item(j));
				NodeList p_in_list=pre_install_list.getElementsByTagName("FILE_NAME");
				log("No of Import  "+p_in_list.getLength(),5);
				for (int i=0;i<=p_in_list.getLength()-1;i++){
				
					Element projectEl = ((Element)p_in_list.item(i));
					if (projectEl.getNodeName().equalsIgnoreCase("FILE_NAME")){
						flist.add(pathname + this.getTheNodeValue(projectEl));
					}
				}				
			}	
       	}catch(Exception e){
       		log("Exception [getImportList] "+e,0);	
       	}
		
	return flist;	
	}

	/**
	 * Creates the folder first, so a missing folder is made rather than reported; the result is
	 * false only when the path still is not a directory or lacks read or write access. A null name
	 * makes new File throw, and that exception is logged at level 0, ending the run.
	 */
	private boolean checkFolderAvailablility(String folderName){		
		boolean available=false;
		try{						
			createFolder(folderName);	  
			File fileCheck=new File(folderName);
			if(!fileCheck.isDirectory()){
				return false;
			}
			if(!fileCheck.canWrite()||!fileCheck.canRead()){
				return false;
			}
			available=true;		
		}catch(Exception e){		      
			available=false;				
			log("Exception "+folderName+"[checkFolderAvailablility] + "+e,0);		
		}
	return available;
	}

	
	/**
	 * True only for an existing regular file; a directory, a missing path or a null name gives
	 * false.
	 */
	private boolean checkFileAvailablility(String filename){		
		boolean available=false;
		try{						
				     
			File fileCheck=new File(filename);
			if(!fileCheck.isFile()){
				return false;
			}
			available=true;		
		}catch(Exception e){		      
			available=false;				
		}
	return available;
	}
	
	/**
	 * Looks up the id for the static enterprisename and returns 0 when no row matches or the query
	 * fails; the name goes through formatGivenName before it is placed inside the quoted literal.
	 */
	private int getEnterpriseId(Connection newconn){
		int enterprise_id=0;
		Statement stmt2=null;
		String query = "SELECT enterprise_id FROM si_ent WHERE ENTERPRISE_NAME='"+formatGivenName(enterprisename)+"'";		
		try {
				stmt2=newconn.createStatement();
				ResultSet rs2 = stmt2.executeQuery(query);
				if (rs2.next()) {
					enterprise_id = rs2.getInt("enterprise_id");
				}	
				rs2.close();
				stmt2.close();
		} catch(java.sql.SQLException e) {		
					log("Sql Exception [getEnterpriseId] "+e,0);	
		} catch(Exception e) {
					log("Exception [getEnterpriseId] "+e,0);	
		}
		
		
		return enterprise_id;
	}
	
    /*
	* This Function is used to Get the get the Transaction Id for the Current Import
	*/
	public int getIUPtrasactionId(Connection conn){
	  // Reads the next value of SI_IUP_TRANSACTION_S; on any failure 0 is returned. processImport
	  // and processImportForReport each call this once per zip, so every zip's history rows and
	  // extraction folder get their own id.
	  String sqlquery = null;
	  int transaction_id=0;
	  PreparedStatement ps = null;
        
        ResultSet rs = null;

        try {
      		  sqlquery = "SELECT SI_IUP_TRANSACTION_S.NEXTVAL from dual";
      		  log("Query:" + sqlquery,5);

			  ps = SQLHelper.prepareStatement(conn, sqlquery);
                    /*Test if PreparedStatement is null*/
                    if (ps != null) {
                        rs = SQLHelper.executeQuery(conn, ps);
                        if (rs.next()) {
                      				  transaction_id=rs.getInt(1);
                        }
                        SQLHelper.closeResultSet(rs);
                        SQLHelper.closeStatement(ps);
                    }
            } catch(java.sql.SQLException se) {
            	log("Sql Exception [getIUPtrasactionId] "+se,0);
			} catch(Exception e) {
			    log("Exception [getIUPtrasactionId] "+e,0);
			} finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
        return transaction_id;
	}

	/**
	 * Connection opened by validateInputs and used by processInstallerStep and genaerateIUPReport
	 * for every later step; the parameters named conn in other methods shadow it.
	 */
	Connection conn=null;
	
	
	/** 
	 *Function used to check for the Exists for Tablespace Name
	 */
	
	public int checkTablespaceExists(Connection conn,String tablespaceName){
		// Returns 1 when the named tablespace is visible in user_tablespaces (compared
		// case-insensitively) and 0 when it is not or the query fails.
		String sqlquery = null;
	  	int tablespace_count=0;
		PreparedStatement ps = null;
        
        ResultSet rs = null;
		try{
		
			sqlquery="SELECT 1 from user_tablespaces where upper(TABLESPACE_NAME)=upper('"+tablespaceName+"')";
		        ps = SQLHelper.prepareStatement(conn, sqlquery);
                    /*Test if PreparedStatement is null*/
			if (ps != null) {
				log("query..."+sqlquery,5);
				rs = SQLHelper.executeQuery(conn, ps);
                if (rs.next()) {
                        tablespace_count = rs.getInt(1);
                }
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
			}catch (SQLException e) {
				log("query..."+e,1);
			}catch (Exception e1) {
				log("query..."+e1,1);
			} finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }		
		return tablespace_count;
	}

	/**
	 * Every failed check is logged at level 0, which exits the process, so whenever this method
	 * returns it returns true. chetckFiles is true for installs and false in report mode, which
	 * skips the folder and tablespace checks. The connection is opened before the enterprise
	 * lookup because getEnterpriseId needs it.
	 */
	private boolean validateInputs(boolean chetckFiles){
	    	boolean validate=true;
			int enterprise_id=0;	
			 

	        try{	 	
			        if(chetckFiles){
						if (!checkFolderAvailablility(pathname)) {
							log("Installer Directory Not Found  " +pathname,0);
						}

						if (!checkFolderAvailablility(CUSTOM_TEMPLATE_ROOT)) {
							log("Custom Template Root Directory Not Found  " + CUSTOM_TEMPLATE_ROOT ,0);
						}

						if (!checkFolderAvailablility(TEMPLATE_ROOT)) {
							log("Platform Template Root Directory Not Found  " + TEMPLATE_ROOT ,0);
						}
			        }
			        
			        // Stores the connection in the instance field that all later steps of the run
			        // reuse.
			        conn = getDbconnection();
			        
			         if (conn== null){
						log("Validating the Database Connection - Failed ...Please check the dburl,username and password",0);
			         }

			        
			        

			 		enterprise_id = getEnterpriseId(conn);

						if (enterprise_id == 0) {
						
							log("Please enter the valid Enterprise",0);
						}

						String configFile=pathname+installerConfigFile;				 			
						if (!checkFileAvailablility(configFile)) {
							log("Installer Configure xml File Not Found  "+configFile,0);
						}						

						// Checks every PACKAGE_NAME and PRIVILEGE_NAME listed in the config file
						// against the database; any result other than "Success" is a message that
						// ends the run.
						String validation_status=this.validatePlatformForImport(conn,configFile);

						if(!validation_status.equals("Success"))
						{
							log(validation_status,0);
						}

						

						// Tablespace names are needed only by replaceSQLStmt for the pre- and
						// post-install scripts, so they are checked only on the install path.
						if(chetckFiles){
							if (this.checkTablespaceExists(conn,dataTablespaceName)==0) {
						
								log("Please enter the valid Data Tablespace Name",0);
							}
							if (this.checkTablespaceExists(conn,idxTablespaceName)==0) {
							
								log("Please enter the valid Index Tablespace Name",0);
							}
			        	}
	        }catch(Exception e){
				log("[EXception] "+e,0);
			}

				
	   return validate;
	  }

	/**
	 * Runs one statement on its own Statement; SQL errors are logged at level 1 and not rethrown,
	 * so a failing pre- or post-install statement does not stop the statements after it.
	 */
	private void executeSQLStatment(Connection newconn,String sqlStmt){	
		Statement stmt2=null;
		try{
			log(" SQL Stmt: "+sqlStmt,5);
				stmt2=newconn.createStatement();
				stmt2.execute(sqlStmt);
				stmt2.close();	
				log(" SQL Executed Successfully ",5);
		}catch(java.sql.SQLException e) {		
				log("Sql Exception [executeSQLStatment] "+e,1);	
		} catch(Exception e) {
				log("Exception [executeSQLStatment] "+e,1);
		} finally {
			SQLHelper.closeStatement(stmt2);
		}    
	}	
        
	private String replaceSQLStmt(String sqlStmt){	
		String returnValue=sqlStmt;
		try{
			returnValue = sqlStmt.replaceAll(dataTablespaceReplaceName,dataTablespaceName);
			returnValue = returnValue.replaceAll(idxTablespaceReplaceName,idxTablespaceName);
		}catch(Exception e){
			
		}
		return returnValue;		
    }
    /**
     * Parses a script XML file and executes the text of each SQL element, anywhere in the
     * document, in document order after placeholder substitution. A null document is logged at
     * level 1, which does not exit, so the following dereference throws and is caught and logged
     * by the outer handler.
     */
    public void processPrePostInstallScripts(Connection newconn,String fileName){
        try{
    		Document doc = parseSysmtemiXML(fileName);
    	 
    		if(doc==null)
			{
    			log("Installer xml is Invalid  "+fileName,1);
			}
    		Element docEle = doc.getDocumentElement();
    		NodeList nl = docEle.getElementsByTagName("SQL"); 
    		for (int j=0;j<=nl.getLength()-1;j++){
    			org.w3c.dom.Element sqlColObj=((org.w3c.dom.Element)nl.item(j));
				String sqlString= "" + this.getTheNodeValue(sqlColObj);
				executeSQLStatment(newconn,replaceSQLStmt(sqlString));
			}	
       	}catch(Exception e){
			log("Exception [processPrePostInstallScripts] "+e,1);		
       	}

	}	
	
	/**
	 * Finds the file recorded with object type IUP for the transaction, which is the XML whose
	 * root is IUP_SPEC in platform_objects; null when none was recorded or the query failed, and
	 * callers then skip the import steps.
	 */
	public String getXMDefinitionFile(Connection conn,int transaction_id)
	{
		String fileName =null;
		String query = null;
		java.sql.PreparedStatement ps = null;
        ResultSet rs = null;
        try {
			
			query = "select XML_FILE_NAME from si_import_transaction_history where transaction_id="+transaction_id+"  and object_type='IUP'";
			ps = SQLHelper.prepareStatement(conn, query);
			if (ps != null) {	

				rs = SQLHelper.executeQuery(conn, ps);

				if (rs.next()) {
					fileName = rs.getString(1);			
				}
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			} catch (SQLException e) {
							log("SQL Exception [getXMDefinitionFile] "+e,0);			
				} catch (Exception e) {
					log("Exception [getXMDefinitionFile] "+e,0);
				} finally {
					try{
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps);
					}catch(Exception e){
						log("Exception [getXMDefinitionFile] "+e,0);
					}
					
				}
		return fileName;
	}
      
	/**
	 * mkdirs creates any missing parents; its boolean result is not checked, so an existing folder
	 * and a failed creation look the same here.
	 */
	private void createFolder(String typeOfFolder){		  
		try{
			new File(typeOfFolder).mkdirs();			
		}catch(Exception e){
			log("Exception [createFolder] "+e,1);		
		}
	}


	   /**
	    * Inserts one history row per extracted object with STATUS_FLAG 'N' and commits each row on
	    * its own. Values are read from the map with a "" prefix, so a missing key is stored as
	    * "null"; transaction_id arrives as a string and is parsed back to an int. Any failure is
	    * logged at level 1 and that object is simply not recorded.
	    */
	   public void insertImportDetails(Connection newconn,HashMap impDetailsmap){
	   	try{

			CallableStatement csth = null;

	   		

	   		
			Object conn=null;

			String SQL_BEFORE_INSERT="INSERT INTO si_import_transaction_history(" +
				"TRANSACTION_ID, XML_FILE_NAME, OBJECT_TYPE," +
				"OBJECT_NAME, STATUS_FLAG, NEXT_PROCESS_STAGE," +
				"DEPENDENCY_XML, OWNER) " + 
				"VALUES (?,?,?,?,'N',NULL,NULL,?)";

			 
			  // A CallableStatement is used for the plain INSERT; it extends PreparedStatement, so
			  // the ? parameters bind the same way.
			  csth = 	newconn.prepareCall(SQL_BEFORE_INSERT);
			 	
			
			  try {
	   			csth.setInt(1,Integer.parseInt(""+impDetailsmap.get("transaction_id")));
				csth.setString(2,""+impDetailsmap.get("iupobjectpath"));
				csth.setString(3,""+impDetailsmap.get("iupobjecttype"));
			  	csth.setString(4,""+impDetailsmap.get("iupobjectname"));
				csth.setString(5,""+impDetailsmap.get("iupobjectowner"));

				csth.execute();
				newconn.commit();
			  } finally {
				csth.close();
			  }

					
	   	}catch(Exception e){
	   		log("Exception:[insertImportDetails] "+e,1);			
		}		
	   }
	   /**
	    * Compares canonical paths, which resolve ".." and symbolic links. Example: folder "/x/out"
	    * with entry "../etc/a" gives target "/x/etc/a", which does not start with "/x/out/", so
	    * the result is false; entry "sub/a.xml" gives "/x/out/sub/a.xml", which does. Adding the
	    * separator to the prefix keeps "/x/outside" from matching "/x/out".
	    */
	   private static boolean isInsideFolder(String folder, String entryName) throws IOException {
		      String base = new File(folder + File.separator).getCanonicalPath();
		      String target = new File(folder + File.separator + entryName).getCanonicalPath();
		      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		      return target.equals(base) || target.startsWith(prefix);
	   }

	   /**
	    * Writes the zip stream's current entry to disk; ZipInputStream.read returns -1 at the end
	    * of the current entry, not of the archive. Parent folders are created here because a file
	    * entry can appear before, or without, its directory entry.
	    */
	   public void unzip(ZipInputStream zis,String file,String newPath) throws IOException {
	    	
		      // Checked again here so that a call coming from outside unzipfile also rejects
		      // entries that resolve outside newPath.
		      if (!isInsideFolder(newPath, file)) {
		    	  throw new IOException("Zip entry is outside of the target directory: " + file);
		      }
		      new File(newPath + File.separator + file).getParentFile().mkdirs();
		      FileOutputStream fos = new FileOutputStream(newPath + File.separator + file);
	
		      int size;
		      byte[] buffer = new byte[512];
		      try {
		      while ((size = zis.read(buffer)) != -1) {
		    	  
		         fos.write(buffer, 0, size);
		      }
		      
		      } finally {
		         fos.close();
		      }
		     
	   }
	    /**
	     * Extracts every entry of the zip under outputFolder; entries that resolve outside it are
	     * logged and skipped. An I/O failure is logged at level 1 and ends the extraction at that
	     * entry, leaving the files already written in place.
	     */
	    public  void unzipfile(String zipfileName, String outputFolder){
	    	ZipInputStream zis = null;
	    	try {
				
	    		int BUFFER = 2048;
		        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(zipfileName));
		        zis = new ZipInputStream(bis);
			    	ZipEntry ze;		    	
			    	while ((ze = zis.getNextEntry()) != null) {			    		
			         if (!isInsideFolder(outputFolder, ze.getName())) {
			        	 log("[Skipping zip entry outside of the target directory]:"+ze.getName(),1);
			        	 continue;
			         }
			         if (ze.isDirectory()) {
			            File unzipFile = new File(outputFolder + File.separator + ze.getName());
			            unzipFile.mkdirs();
			         } else {
			          
			        	 log("[Filename inside the zip file]:"+ze.getName(),5);
					  unzip(zis, ze.getName(), outputFolder);
			         }
			      }
			      
			      zis.close();
	    	}catch(Exception e){
	    		log("Exception: [unzipfile]:"+e,1);
	    	} finally {
	    		if (zis != null) {
	    			try { zis.close(); } catch (IOException e) { }
	    		}
	    	}
		  
	     }
			 /**
			  * Shared by collectAllFiles and processAllObjects: the collectors push files and
			  * processAllObjects pops until the stack is empty, which leaves it empty for the next
			  * zip.
			  */
			 Stack allFiles=new Stack();
	    /**
	     * Pushes the files of the folder before descending into its subfolders, so files from
	     * deeper folders are pushed later and popped first; order within one folder follows
	     * listFiles, which guarantees none. An invalid path is only logged at level 1.
	     */
	    private  void collectAllFiles(File path)
		 {
		 	
			 File [] files;
			 if (path==null||!path.isDirectory()){log("Exception: Please provide the valid Path  : ",1);}
			 else {       
						files=path.listFiles();   	    	
						if (files==null) return;
						for(int i=0;i<files.length;i++){
								if(files[i].isFile())allFiles.push(files[i]);
							}
						for(int i=0;i<files.length;i++){
								if (files[i].isDirectory())  collectAllFilesRecursive(files[i]); }
	    		}
	    }
	    
	    
	    /**
	     * Same walk as collectAllFiles without logging for an invalid path; a folder that cannot
	     * be listed gives null and is skipped.
	     */
	    private  void collectAllFilesRecursive(File path)
		 {
			 File [] files;
			 if (path==null||!path.isDirectory()){

				 }
			 else {       
						files=path.listFiles();   	    	
						if (files==null) return;
						for(int i=0;i<files.length;i++){
								if(files[i].isFile())allFiles.push(files[i]);
								}
						for(int i=0;i<files.length;i++){
										if (files[i].isDirectory())  collectAllFilesRecursive(files[i]);
									}
	    		}
	    }
	    
	    
		
	 /**
	  * Extracts the zip into path_for_copy + ordirpath and records every XML file whose root tag
	  * appears in platform_objects as a history row under transaction_id. Example: pathname
	  * "/iup/" with ordirpath "temp/42/" extracts to "/iup/temp/42/". Non-XML files, XML that
	  * fails to parse and unknown root tags are dropped without a row.
	  */
	 public void processAllObjects(String zipfileName,String module_name,String module_id,String ordirpath,Connection newconn,int transaction_id,String path_for_copy)
	  {
			    	ArrayList filelist = new ArrayList();
			    	
			    	String newPath = ordirpath;
					 
			    	
			    	File dirName = new File(path_for_copy+newPath);
			    	dirName.mkdirs();
			    	unzipfile(zipfileName,path_for_copy+newPath);	
			    	collectAllFiles(new File(path_for_copy+newPath));
			    	// The count is taken before the loop because popping empties the stack.
			    	int nosofObjects=allFiles.size();
			    	int inserrtedpoint=0;
			    	 
			    	while (!allFiles.empty())
					 {

			    		File fileNameObject=(File)allFiles.pop();
			   
			    		
						if (fileNameObject.isFile())
						 {
							
							// Only names ending in the lower-case ".xml" suffix are considered;
							// "A.XML" is skipped.
							if(fileNameObject.getName().endsWith(".xml")) {
							
								String filename=fileNameObject.getAbsolutePath();
								
								Document doc=null;
								if (filename != null) doc = parseSysmtemiXML(filename);
								   
								if(doc!=null)
								{
					
									Element docEle=doc.getDocumentElement();
									String ele_name=docEle.getTagName();
									// No break is needed, because the root tags in
									// platform_objects are distinct and a file matches at most one
									// row.
									for (int i=0;i<=platform_objects.length-1;i++){
					
										if (ele_name.equals(platform_objects[i][1])) {
					  									
											HashMap impDetailsmap = new HashMap();
			    									
			    									String objectname= this.getObjectName(docEle,platform_objects[i][2]);
			    									// Owner is the last USER_NAME element anywhere in
			    									// the file; for the User type the name column is
			    									// also USER_NAME, so the name and the owner come out
			    									// the same.
			    									String objectowner= this.getObjectName(docEle,"USER_NAME");
			    									
			    									// Org role pairs are exported without a user, so no owner is recorded
			    									if(ele_name.equals("ORG_ROLE_PAIR_SPEC"))
			    									{
			    										objectowner="";
			    									}
			    									
			    									
			    								    							    																					
						
				impDetailsmap.put("iupobjectpath",filename);
				impDetailsmap.put("iupobjectname", objectname);
				impDetailsmap.put("iupobjectowner", objectowner);							
				impDetailsmap.put("iupobjecttype", platform_objects[i][0]);				
				impDetailsmap.put("transaction_id", String.valueOf(transaction_id));				     
				insertImportDetails(newconn,impDetailsmap);	
					
										}
									}
								}
							}
						 	
				
											
					}									
		    	
		    }
		
	 }	  
	
	 
	 
	/**
	 * Reads each ENTRIES element of the definition file into a map with NAME, TYPE and USER, in
	 * document order; missing children give "". If the file cannot be parsed, the resulting
	 * exception is logged and an empty list is returned.
	 */
	public ArrayList getexportedList(Connection newconn,String definitionFile){
		ArrayList importListOfObjects = new ArrayList();
		try{
				Document doc = parseSysmtemiXML(definitionFile);
				Element  docEle = doc.getDocumentElement();
				NodeList  nl = docEle.getElementsByTagName("ENTRIES"); 
			    for (int j=0;j<=nl.getLength()-1;j++){

			    org.w3c.dom.Element DependenListElement=((org.w3c.dom.Element)nl.item(j));
	    		  HashMap impDetailsmap = new HashMap();
	    		  String name=""+this.getObjectName(DependenListElement,"NAME");
	    		  String type=""+this.getObjectName(DependenListElement,"TYPE");
				  String user=""+this.getObjectName(DependenListElement,"USER");
					impDetailsmap.put("NAME",name);
					impDetailsmap.put("TYPE",type);
					impDetailsmap.put("USER", user);
					importListOfObjects.add(impDetailsmap);
				}
			}catch(Exception e){   	
	    	    log("Exception: [getexportedList]"+e,1);
			} 
		return importListOfObjects;
	}
	

	/**
	 * Finds the latest installed_date among rows carrying the highest VERSION, then reads
	 * SYSTEMI_DB_VERSION from the first row having that date; no row or a failure gives null.
	 */
	public String getPlatformBuildVersion(Connection newconn){
	 String build_version=null;
	 String sqlquery = null;
	 java.sql.PreparedStatement ps = null;
     ResultSet rs = null;
        try {
            sqlquery = "SELECT SYSTEMI_DB_VERSION " +
							"  FROM si_systemi_db_version " + 
							"WHERE installed_date = (SELECT (MAX(installed_date)) FROM si_systemi_db_version " + 
							"WHERE VERSION=(SELECT MAX(VERSION) FROM si_systemi_db_version))";
				  ps = SQLHelper.prepareStatement(newconn, sqlquery);

					if (ps != null) {	      
						log("[sqlquery]"+sqlquery,5);
						rs = SQLHelper.executeQuery(newconn, ps);  
						if (rs.next()) {
							   build_version=rs.getString(1);		     						
						}   
						/*
						 * Close resource
						 */
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps);
					}
				} catch (SQLException e) {
					log("SQLException: [getPlatformBuildVersion]"+e,5);
				} catch (Exception e) {
					log("Exception: [getPlatformBuildVersion]"+e,5);
				} finally {
					   SQLHelper.closeResultSet(rs);
	              	   SQLHelper.closeStatement(ps);
				}
				
		return build_version;
	}

	/**
	 * MAX always yields one row, so an empty table gives a null version rather than no row;
	 * failures also give null.
	 */
	public String getPlatformDBVersion(Connection newconn){
	 String db_version=null;
	 String sqlquery = null;
	 
	 java.sql.PreparedStatement ps = null;
     ResultSet rs = null;
        try {
            sqlquery = "SELECT MAX(VERSION) as version FROM si_systemi_db_version";
          
				  ps = SQLHelper.prepareStatement(newconn, sqlquery);

					if (ps != null){
						log("sqlquery: [getPlatformDBVersion]"+sqlquery,5);
						rs = SQLHelper.executeQuery(newconn, ps);  
						if (rs.next()) {
							   db_version=rs.getString(1);	     						
						}   
					/*
					 * Close resource
					 */
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
					}
				} catch (SQLException e) {
					log("Exception: [getPlatformDBVersion]"+e,1);
				} catch (Exception e) {
					log("Exception: [getPlatformDBVersion]"+e,1);
				} finally {
					   SQLHelper.closeResultSet(rs);
	              	   SQLHelper.closeStatement(ps);
				}
				
		return db_version;
	}
	/**
	 * Builds one empty TreeMap per object type in platform_objects_import; types listed in several
	 * rows overwrite with a fresh map, leaving one map per type. TreeMap orders keys as strings,
	 * so a key starting "10~" sorts before "9~", and that is the order processImport imports
	 * objects of one type.
	 */
	HashMap getNestedHashMap(){
		HashMap h = new HashMap(platform_objects_import.length);
		for(int i=0;i<platform_objects_import.length;i++){
			TreeMap sorted_map = new TreeMap();
			h.put(platform_objects_import[i][0], sorted_map);
		}
		
		return h;
	}
	/**
	 * Reset at the start of getPlatformCompatibleDetails and only logged by processImport; it
	 * never stops an import.
	 */
	String importWarningMesssage = "";
	/**
	 * Builds, for each PLATFORM_DETAILS element, a Platform and a Database row with Export,
	 * Import, Changeable and ImportAllowed; the showInRed key is present only when import is not
	 * allowed. Example: DB_VERSION_CHANGEABLE N, export version 3 build 12, target version 3 build
	 * 13 gives Database "Not Allowed". processImport only logs these rows, so a Not Allowed result
	 * does not stop the import.
	 */
	public ArrayList getPlatformCompatibleDetails(Connection newconn,String definitionFile){
		ArrayList versionList = new ArrayList();
		importWarningMesssage = "";
		try{
				
				NodeList nl = null;
				int boolThereIsVersionConflict = 0;
				Document doc = parseSysmtemiXML(definitionFile);
								
				Element docEle = doc.getDocumentElement();
				nl=docEle.getElementsByTagName("PLATFORM_DETAILS");
				
				//Added to loop through all the nodes
				for (int j=0;j<=nl.getLength()-1;j++){
					Element PlatformDetailsElement=((Element)nl.item(j));
				
					String exportPlatformDBVerion =""+this.getObjectName(PlatformDetailsElement,"PLATFORM_DB_VERSION");
					String exportPlatformDBBuild =""+this.getObjectName(PlatformDetailsElement,"PLATFORM_DB_BUILD");
					String exportPlatformSystemiBuild =""+this.getObjectName(PlatformDetailsElement,"PLATFORM_SYSTEMI_BUILD");
					String DBVersionChangeable =""+this.getObjectName(PlatformDetailsElement,"DB_VERSION_CHANGEABLE");
					String SystemiVersionChangeable =""+this.getObjectName(PlatformDetailsElement,"SYSTEMI_VERSION_CHANGEABLE");
				
					String importPlatformDBVerion =getPlatformDBVersion(newconn);
					String importPlatformDBBuild  = getPlatformBuildVersion(newconn);
				
				// The target side's platform build is a fixed string here, not read from the
				// database, so with SYSTEMI_VERSION_CHANGEABLE N the import counts as allowed only
				// when the export carries exactly this string.
				String importPlatformSystemiBuild ="1101.125 : 2007/02/09 07:29:00 ";
				
				int allowImportDBVersion    = 0;
				int allowImportSystemiBuild = 0;
				// Any value other than exactly "N", including "" for a missing element, counts as
				// changeable and allows the import.
				if(DBVersionChangeable.equals("N")){
					if(exportPlatformDBVerion.equals(importPlatformDBVerion) && exportPlatformDBBuild.equals(importPlatformDBBuild)){
						allowImportDBVersion = 1;
					}else{
						allowImportDBVersion = 0;
					}
				}else{
					allowImportDBVersion = 1;
				
				}
				if(SystemiVersionChangeable.equals("N")){
					if(exportPlatformSystemiBuild.equals(importPlatformSystemiBuild)){
						allowImportSystemiBuild = 1;
					}else{
						allowImportSystemiBuild = 0;
					}
				}else{
					allowImportSystemiBuild = 1;
				}
				
				int showInRed = 0;
				
				// A conflict is only reported when versions differ and at least one side is changeable
				if(exportPlatformSystemiBuild.equals(importPlatformSystemiBuild) && exportPlatformDBVerion.equals(importPlatformDBVerion) && exportPlatformDBBuild.equals(importPlatformDBBuild)){
					boolThereIsVersionConflict = 0;
				}else{
					// Only an exact "Y" raises the warning; with Changeable "" on both sides and
					// differing versions, import is marked Allowed but no warning is set.
					if(DBVersionChangeable.equals("Y") || SystemiVersionChangeable.equals("Y")){
						boolThereIsVersionConflict = 1;
					}else{
						boolThereIsVersionConflict = 0;
					}
				}
				int showImportAndExportVersions = 0;
				
				HashMap impDetailsmap_systemi_version = new HashMap();
				
				
				
				impDetailsmap_systemi_version.put("Instruction","Platform");
				impDetailsmap_systemi_version.put("Export", exportPlatformSystemiBuild);
				impDetailsmap_systemi_version.put("Import", importPlatformSystemiBuild);
				impDetailsmap_systemi_version.put("Changeable", SystemiVersionChangeable);
				
				if(allowImportSystemiBuild == 1){
					impDetailsmap_systemi_version.put("ImportAllowed", "Allowed");
				}else{
					impDetailsmap_systemi_version.put("ImportAllowed", "Not Allowed");
					impDetailsmap_systemi_version.put("showInRed",new HashMap());
				}
				versionList.add(impDetailsmap_systemi_version);

				HashMap impDetailsmap_db_version = new HashMap();
				impDetailsmap_db_version.put("Instruction","Database");
				impDetailsmap_db_version.put("Export", exportPlatformDBVerion+"."+exportPlatformDBBuild);
				impDetailsmap_db_version.put("Import", importPlatformDBVerion+"."+importPlatformDBBuild);
				impDetailsmap_db_version.put("Changeable", DBVersionChangeable);
				if(allowImportDBVersion == 1){
					impDetailsmap_db_version.put("ImportAllowed", "Allowed");
				}else{
					impDetailsmap_db_version.put("ImportAllowed", "Not Allowed");
					impDetailsmap_db_version.put("showInRed",new HashMap());
				}
				versionList.add(impDetailsmap_db_version);
				
				// The message is never cleared inside the loop, so a conflict in any
				// PLATFORM_DETAILS element leaves it set for processImport to log.
				if(boolThereIsVersionConflict == 1){
					
					importWarningMesssage = "Warning... Import utility detected version conflict between Export and Import versions.If you process the Import,Data Integrity not guaranteed" ;
				}
				

				}	
	
	
         	}catch(Exception e){
         	log("[Exception]:"+e,10);		
       	}
		
	return versionList;
		
	}

	/**
	 * Returns 1 when the connected user holds the named system privilege directly in
	 * user_sys_privs, and 0 when not or on failure.
	 */
	public int checkPrivsStatus(Connection newconn,String privs_name){
		int status=0;
		String sqlquery=null;
		
		java.sql.PreparedStatement ps = null;
    	ResultSet rs = null;
				try{   	
						sqlquery="SELECT 1 from user_sys_privs  where PRIVILEGE='"+privs_name+"'";		
												
						ps = SQLHelper.prepareStatement(newconn, sqlquery);
						if (ps != null) {  
							log("[query]"+sqlquery,5);
							rs = SQLHelper.executeQuery(newconn, ps);		
		                   	if (rs.next()) status = rs.getInt(1);
		                	SQLHelper.closeResultSet(rs);
			                SQLHelper.closeStatement(ps);
		                }

					}catch (SQLException se) {
					            log("[SQLException]:"+se,1);
					 } catch (Exception e) {
						log("[Exception]:"+e,1);				
					} finally {
					           SQLHelper.closeResultSet(rs);
					           SQLHelper.closeStatement(ps);
					            
					}		
		return status;
		
	}

	/**
	 * Returns 1 only when a PACKAGE BODY of that name exists with status VALID; a package with no
	 * body or an invalid one gives 0.
	 */
	public int checkPackageStatus(Connection newconn,String package_name){
		int status=0;
		String sqlquery=null;
		
		java.sql.PreparedStatement ps = null;
    	ResultSet rs = null;
				try{   	
						sqlquery="SELECT 1 from user_objects  where status='VALID' and object_type='PACKAGE BODY' and object_name='"+package_name+"'";		
												
						ps = SQLHelper.prepareStatement(newconn, sqlquery);
						if (ps != null) {  
							log("[query]"+sqlquery,5);
							rs = SQLHelper.executeQuery(newconn, ps);		
		                   	if (rs.next()) status = rs.getInt(1);
		                	SQLHelper.closeResultSet(rs);
			                SQLHelper.closeStatement(ps);
		                }

					}catch (SQLException se) {
					            log("[SQLException]"+se,1);
					 } catch (Exception e) {
						log("[Exception]"+e,1);				
					} finally {
					           SQLHelper.closeResultSet(rs);
					           SQLHelper.closeStatement(ps);
					            
					}		
		return status;
		
	}

	/**
	 * Checks every PACKAGE_NAME element and then every PRIVILEGE_NAME element anywhere in the
	 * config, returning the first failure's message at once. An exception, such as an unparsable
	 * file, returns a message too, so validateInputs ends the run in every non-"Success" case.
	 */
	public String validatePlatformForImport(Connection newconn,String fileName){
		String returnValue = "Success";
		try{
				NodeList nl = null;
				Document doc = parseSysmtemiXML(fileName);
								
				Element docEle = doc.getDocumentElement();
				
				nl=docEle.getElementsByTagName("PACKAGE_NAME");
				//Added to loop through all the nodes
				for (int j=0;j<=nl.getLength()-1;j++){
					Element packageElement=((Element)nl.item(j));
					String packageName =""+this.getTheNodeValue(packageElement);
					int packageStatus = checkPackageStatus(newconn,packageName);
					if(packageStatus != 1){
						returnValue = "Package "+packageName+ " is not valid in the Database";
						return returnValue;
					}
				}
				
				nl=docEle.getElementsByTagName("PRIVILEGE_NAME");
				//Added to loop through all the nodes
				for (int j=0;j<=nl.getLength()-1;j++){
					HashMap impDetailsmap = new HashMap();
					Element privilegeElement=((Element)nl.item(j));
					String privilegeName =""+this.getTheNodeValue(privilegeElement);
					int privsStatus = checkPrivsStatus(newconn,privilegeName);
					if(privsStatus != 1){
						returnValue = "Privilage "+privilegeName+ " not found for this DBUser";
						return returnValue;
					}
				}
				
		}catch(Exception e){
			log("validatePlatformForImport[Exception]",1);
			returnValue = "Platform validation could not be completed: "+e;
		}	
 		return returnValue;
	}
	
	/**
	 * For each DEPENDENT under the entry, looks up the extracted file recorded for that object and
	 * stores it in the TreeMap of its type. A DEPENDENT_TYPE with no row in
	 * platform_objects_import has no map, so the put throws; the exception is logged and the
	 * remaining dependents of this entry are not added.
	 */
	public HashMap getDependencyDetails(Connection newconn,int transaction_id,org.w3c.dom.Element DependenListElement,HashMap hashobj){
	//Added to loop through all the nodes
		try{
		NodeList nl = DependenListElement.getElementsByTagName("DEPENDENT"); 
		for (int j=0;j<=nl.getLength()-1;j++){
			org.w3c.dom.Element extra_list=((org.w3c.dom.Element)nl.item(j));
			String object_name =""+this.getObjectName(extra_list,"DEPENDENT_NAME");
			String object_type =""+this.getObjectName(extra_list,"DEPENDENT_TYPE");
			String object_owner =""+this.getObjectName(extra_list,"DEPENDENT_USER");
			String object_id =""+this.getObjectName(extra_list,"DEPENDENT_ID");
			// The text "null" can come from the file itself or from the "" prefix on a null node
			// value; either way it is treated as no owner, so it matches the empty owner used in
			// the key and the lookup.
			if(object_owner.equals("null")){
				object_owner="";
			}
			TreeMap extraMap = (TreeMap)hashobj.get(object_type);
			Object baseKey = null;
			
			// Example: Report with id 7, owner ADMIN and name Sales gives key "7~ADMIN~Sales"; a
			// table with id 3 named ORDERS gives "3~ORDERS~". The same object reached from several
			// entries yields the same key and overwrites, so it is imported once per stage.
			if(object_type.equals("Report") || object_type.equals("Dashboard") || object_type.equals("Infocenter")){
				baseKey =  object_id+SEPORATOR_TEXT+object_owner+SEPORATOR_TEXT+object_name;
			}else{
				baseKey =  object_id+SEPORATOR_TEXT+object_name+SEPORATOR_TEXT+"";

			}

			// A dependent with no recorded history row is still added, with "" as its file name.
			extraMap.put(baseKey,getXMLObjectFileName(newconn,transaction_id,object_name,object_type,object_owner));
		}
		}catch(Exception e){
			log("Exception[getDependencyDetails]"+e,1);
		}
		return hashobj;
	}

	/**
	 * null becomes ""; names containing a single quote are passed to EscapeHelper.addChar with the
	 * quote as both character arguments, and other names pass unchanged. Callers place the result
	 * inside quoted SQL literals.
	 */
	public String formatGivenName(String givenName){
		try{
		
			if(givenName == null) givenName = "";
			if(givenName.indexOf('\'') != -1){
				givenName = EscapeHelper.addChar(givenName,'\'','\'');
			}
		}catch(Exception e){
			log("Exception[formatGivenName]"+e,1);
		}
		return givenName;
	}
	/**
	 * Returns the recorded XML path for an object in this transaction, or "" when none matches or
	 * the query fails; Report, Dashboard and Infocenter also match on owner, in line with the keys
	 * built in getDependencyDetails.
	 */
	public String getXMLObjectFileName(Connection newconn,int transaction_id,String object_name,String object_type,String object_owner){
		 String fileName = "";
		 String query = null;
		 
		
		 
		java.sql.PreparedStatement ps = null;
    	ResultSet rs = null;
		if(object_type.equals("Report") || object_type.equals("Dashboard") || object_type.equals("Infocenter")){
			query = "select XML_FILE_NAME from si_import_transaction_history where transaction_id="+transaction_id+"  and object_type='"+object_type+"' and object_name='"+formatGivenName(object_name)+"' and owner='"+formatGivenName(object_owner)+"'";
		 }else{
			query = "select XML_FILE_NAME from si_import_transaction_history where transaction_id="+transaction_id+"  and object_type='"+object_type+"' and object_name='"+formatGivenName(object_name)+"'";
		 }
		log("Query [getXMLObjectFileName]"+query,5);
		
		try{   	
		         ps = SQLHelper.prepareStatement(newconn, query);
		         
			if (ps != null) {	
				
				rs = SQLHelper.executeQuery(newconn, ps);
				
				if (rs.next()) fileName = rs.getString(1);
               // Close resource
               
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(ps);
				
			}
		
		}catch (SQLException se) {
			 log("SQLException [getXMLObjectFileName]"+se,1);		
		 } catch (Exception e) {
			 log("SQLException [getXMLObjectFileName]"+e,1);
		} finally {
	           try{
	           SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(ps);
	           }catch(Exception e){
				 log("SQLException [getXMLObjectFileName]"+e,1);  
	           }
		}
		return fileName;
	}
	
	


	/**
	 * Finds the first ENTRIES element whose NAME and TYPE match (and USER too for Report,
	 * Dashboard and Infocenter), merges its DEPENDENT children into requiredMap, and stops. The
	 * matched entry itself enters requiredMap only if it is also listed among its dependents. The
	 * definition file is parsed again on each call, and processImport calls this once per exported
	 * entry.
	 */
	public HashMap getImportObjectList(Connection newconn,int transaction_id,String name,String type, String user, String definitionFile,HashMap requiredMap){
		
		
		
		try{
				Document doc = parseSysmtemiXML(definitionFile);
				Element  docEle = doc.getDocumentElement();
				NodeList  nl = docEle.getElementsByTagName("ENTRIES"); 
			    for (int j=0;j<=nl.getLength()-1;j++){
					boolean keepTrack = false;
					Node DependenListElement=nl.item(j);
					Element parentElement = (Element)DependenListElement;
					String exportObjectName =""+this.getObjectName(parentElement,"NAME");
					String exportObjectType =""+this.getObjectName(parentElement,"TYPE");
					String exportObjectOwner =""+this.getObjectName(parentElement,"USER");
				 
					if(name.equals(exportObjectName) && type.equals(exportObjectType)){
						if(type.equals("Report") || type.equals("Dashboard") || type.equals("Infocenter")){
							if(user.equals(exportObjectOwner)){
								keepTrack = true;
							}
						}else{
							keepTrack = true;
						}
					}
					if(keepTrack == true){
						requiredMap= getDependencyDetails(newconn,transaction_id,(Element)DependenListElement,requiredMap);
						 break;
					}
				}
			}catch(Exception e){   
			    log("Exception [getImportObjectList]"+e,1);
			}
			
		
		return requiredMap;
	}

	/**
	 * Deletes everything under path but not path itself; list() returns null for a missing folder,
	 * which throws here, and processImport wraps the call in its own try.
	 */
	void recursiveDelete(File path) {
		  String[] files = path.list();
		  for(int i = 0; i < files.length; i++){
		    File file = new File(path, files[i]);
		    if(file.isDirectory()){
		      recursiveDelete(file);
		    }
		    file.delete();
		  }
		}
	/**
	 * For one zip: takes a new transaction id, empties its extraction folder, records the
	 * extracted objects, reads the definition file, logs version details, and collects
	 * dependencies per type. It then brackets the processDriver calls with the Iupmoduleversion
	 * insert and update. Without a recorded definition file requiredMap stays null, so no module
	 * version is taken and nothing is imported.
	 */
	public void processImport(Connection conn,String zipfile,int enterprise_id,int module_id,boolean importOnlyMandatoryFiles){
		
		try{
			 String objectType = null;
			 int   boolArraySize = 0;
			 String execution = "";
			 String condition="";
			 String comments = "";
			 String filePath = "";
			 String execution_status="";
			 IupXMLlayer.installThroughWeb="N";
			 int 	transaction_id=getIUPtrasactionId(conn);
			 // Relative and absolute forms of the same folder: processAllObjects prefixes pathname
			 // to the first, so with pathname "/iup/" and id 42 both name "/iup/temp/42/".
			 String extractedPLatformPath=installerTempDir+File.separator+transaction_id+File.separator;
			 String platformDirectory=pathname+installerTempDir+File.separator+transaction_id+File.separator;
			 createFolder(platformDirectory);
			 try{
			 // createFolder runs first, so the folder exists and list() does not return null;
			 // clearing it means extraction starts from an empty folder.
			 recursiveDelete(new File(platformDirectory));
			 }catch(Exception e){log("Exception [processImport]"+e,1);}
			 
			 log("*******************Starting Import**************************",5);
		     log("Processing Zip File:"+zipfile,5);
			 log("Processing Zip Extraction path:"+platformDirectory,5);
			 log("moduleId:"+module_id,5);
			
			
			 log("IupListobjects Created",5);
			 log("transaction_id:"+transaction_id,5);
			 
			 this.processAllObjects(zipfile,moduleName,""+module_id,extractedPLatformPath,conn,transaction_id,pathname);
	    	
			 log("Zip File Processed",5);
			 
	    	HashMap requiredMap = null;
	    	String xmDefinitionFile = getXMDefinitionFile(conn,transaction_id);
	    		
	    	if(xmDefinitionFile != null){
				
				ArrayList exportListObjects = this.getexportedList(conn,xmDefinitionFile);
			    

			    ArrayList platformDetailsList = getPlatformCompatibleDetails(conn,xmDefinitionFile);
			    log("Version Details", 5);
			    int platformDetailsListSize = platformDetailsList.size();
        	    for(int a = 0; a < platformDetailsListSize ; a++){
        	    
        	    	HashMap tempHash = (HashMap)platformDetailsList.get(a);
        	    	log(tempHash.get("Instruction")+":",5);
        	    
					log("Export Version : "+tempHash.get("Export"),5);
					log("Import Version : "+tempHash.get("Import"),5);
        	    }

				log("Import Warning:"+importWarningMesssage,5);
				// if this is installer exported. Stop here
			    if(importOnlyMandatoryFiles){
			    	
			    	return;
				}
				// Install the Platform for selected objects.
				
				requiredMap = this.getNestedHashMap();
				
				// Each exported entry adds its dependents to the shared per-type maps, so by the
				// end every type's map holds the union of dependents across all entries.
				int exportListObjectsSize = exportListObjects.size();
        	    for(int b = 0; b < exportListObjectsSize ; b++){
        	    
        	    	HashMap tempHash = (HashMap)exportListObjects.get(b);
					log(tempHash.get("NAME")+"=="+tempHash.get("TYPE")+"=="+tempHash.get("USER"),5);
					requiredMap = this.getImportObjectList(conn,transaction_id,(String)tempHash.get("NAME"),(String)tempHash.get("TYPE"),(String)tempHash.get("USER"),xmDefinitionFile,requiredMap);
        	    }
				
				
				
			}

			else{
				log("IUP Definition File Not Found ",1);
			}
		
		 
		 	boolean impstatus=true;
		 	if(requiredMap!=null){
		 		Iupmoduleversion iupmoduleversion=new Iupmoduleversion();
		 		// The version number obtained here is passed to every processDriver call and again
		 		// to updateInstallVersion after the loop, and is kept for renameInstallerFile.
		 		double module_version_num=iupmoduleversion.insertInstallVersion(conn,module_id);
		 		module_version_num_fordir=module_version_num;
			 	log("Module version obtained..."+module_version_num,10);
		 		CallableStatement csth = null;
		 		String sql = null;
		 		Object rs = null;
		 		Object ps=null;
		 		
				Object rs1=null;
			 	IupXMLDriver impobj=new IupXMLDriver();
			 	try{
					
			 		int platform_objects_size = platform_objects_import.length;
				 	// Outer loop in platform_objects_import row order, inner loop in TreeMap key
				 	// order. Each object's exception is caught inside, so one failing object does
				 	// not stop the rest; updateInstallVersion runs even if the outer loop is cut
				 	// short.
				 	for(int a=0;a<platform_objects_size;a++){
				 		TreeMap treemapdetails=(TreeMap)requiredMap.get(platform_objects_import[a][0]);
						objectType = platform_objects_import[a][0];
						//IMPORTANT: The objects has to be processed one by one as per the Users.
						//Sorting the table map based on the users will solve problem
						int optional_check_display =0;
						Iterator keyList=treemapdetails.keySet().iterator();
						while (keyList.hasNext()){
							// The progress text for a row is printed once, and only when that type
							// has at least one object to import.
							if(optional_check_display==0){
								log(platform_objects_import[a][3]+"...",10);
								optional_check_display = 1;
							}

							Object keyName =keyList.next();
						try{
							String xmlFileName = (String)treemapdetails.get(keyName);
						
							
							
						log("processing Details...File Name.."+xmlFileName+" objectype  "+objectType+" optional_execution  "+platform_objects_import[a][1]+" enterprise_id  "+enterprise_id+".. moduleId.."+module_id+" typeofexecution "+platform_objects_import[a][2]+" keyName "+keyName+" executionComments  "+platform_objects_import[a][3],5);
						// Passes the whole TreeMap key (id, owner or name, joined by "~") as the
						// key name, with the row's optional-execution, execution-type and comment
						// columns.
						impobj.processDriver(conn,transaction_id,xmlFileName,objectType,platform_objects_import[a][1],enterprise_id,module_id,module_version_num,platform_objects_import[a][2],(String)keyName,platform_objects_import[a][3]);
						}catch(Exception e1){
							log("Exception[processImport] "+e1,1);
						}
							
					}

							} 
				 				

					}	

					catch(Exception e){
							log("Exception[processImport] "+e,1);		
					}
				iupmoduleversion.updateInstallVersion(conn,module_id,module_version_num);
			}
			log("*******************Ending Import**************************",5);
		}catch(Exception e){
			log("Exception [processImport] "+e,1);
		}
	}
	
	/**
	 * Matches module_name case-insensitively within the given enterprise; 0 means no module or a
	 * failed query.
	 */
	private int getModuleId(Connection newconn,String moduleName,int enterprise_id){
		int module=0;
		
	      
         String sqlquery = null;
         PreparedStatement ps = null;
         
         ResultSet rs = null;

       try {
           sqlquery = "SELECT module_Id from si_register_application where upper(module_name)=upper('"+formatGivenName(moduleName)+"') and enterprise_id="+enterprise_id+"";
           log("Query:" + sqlquery,5);

				  ps = SQLHelper.prepareStatement(newconn, sqlquery);
                   
                   if (ps != null) {
                       rs = SQLHelper.executeQuery(newconn, ps);
                       if (rs.next()) {
                     				  module=rs.getInt(1);
                       }
                       SQLHelper.closeResultSet(rs);
                       SQLHelper.closeStatement(ps);
                   	}
           	} catch(java.sql.SQLException se) {
           		log("Sql Exception [createUpdateModule] "+se,1);
			} catch(Exception e) {
			    log("Exception [createUpdateModule] "+e,1);
			} finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            } 
 	
		return module;		
	}
	
/**
 * Returns the existing module id when one matches; otherwise it calls Si_iup_Sv.process_modules
 * and commits or rolls back on the returned error code. It then looks the id up again, so the
 * result always comes from the table, and a failed creation still returns 0.
 */
public int createUpdateModule(Connection newconn,String moduleName,int enterprise_id){
	
		int module=0;
		
		
		module = getModuleId(newconn,moduleName,enterprise_id);
		if(module==0){

			CallableStatement csth = null;
			HashMap datamap = new HashMap();
			datamap.put("module_name",moduleName);
			datamap.put("module_desc","Module Created by Installer");
			datamap.put("x_mode","INSERT");
			datamap.put("enterprise_id",String.valueOf(enterprise_id));
			datamap.put("created_by",String.valueOf(1));
			datamap.put("last_updated_by",String.valueOf(1));
			 
			try {
					String sql = "call Si_iup_Sv.process_modules(?,?,?,?,?,?,?,?,?)";
					log("Query:" + sql,5);
					
					// The helper receives the parameter names, their type rows and the datamap,
					// with created_by and last_updated_by fixed to "1".
					csth = SQLHelper.prepareCallableStatement(newconn, si_modules,	si_modules_types, sql, datamap, false);		
					
					csth.execute();
					// Output positions 8 and 9 carry the procedure's error code and message;
					// position 2's module id is overwritten by the lookup that follows.
					int create_ErrorCode = csth.getInt(8);
					String create_ErrorMessage = csth.getString(9);
					module=csth.getInt(2);
					Object errorMessage =null;
				   	log("The Proc Result In Modules Creation="+create_ErrorMessage+" error code=="+create_ErrorCode,5);
					if(create_ErrorCode!=0)
					{
						newconn.rollback();
								
					}
					else
					{
						newconn.commit();
						errorMessage="INSERTED";
						
					}

		            } catch (SQLException sqe) {
		            		log("SQL Exception[createUpdateModule]:"+sqe.getMessage(),5);				            
		            } catch (Exception sqlex) {
		            		log("Exception[createUpdateModule]:"+sqlex.getMessage(),5);
		            } finally {
							SQLHelper.closeStatement(csth);
	               }
			module = getModuleId(newconn,moduleName,enterprise_id);
		}
		
		
		
	return module;		
}


	/**
	 * For each element named propertyType (CUSTOM_TEMPLATES or PLATFORM_TEMPLATES), returns one
	 * map per TEMPLATE descendant with its SOURCE and DESTINATION text, "" when missing. Failures
	 * are logged at level 1, and the list gathered so far is returned.
	 */
	private ArrayList getTemplateList(String fileName,String propertyType) {
		
		 ArrayList templateList =new ArrayList();

	 	String nodeName = "TEMPLATE";
	  	String sourceName="SOURCE";
	  	String destinationName="DESTINATION";
	  	
		      
		 try{
    		Document doc = parseSysmtemiXML(fileName);
    	 
    		if(doc==null)
			{
    			log("Installer Configure xml is Invalid  "+fileName,1);
			}
    	 
    		Element docEle = doc.getDocumentElement();
    	 
    		//get a nodelist of elements
    		NodeList templateGroupNodeList = docEle.getElementsByTagName(propertyType); 
			log("No of Nodes in  "+propertyType+" : "+templateGroupNodeList.getLength(),5);
			
    		for (int j=0;j<=templateGroupNodeList.getLength()-1;j++){
		
				Element templateGroup=((Element)templateGroupNodeList.item(j));
				NodeList templatenodeList=templateGroup.getElementsByTagName(nodeName);
				log("No of Nodes in "+nodeName+" "+templatenodeList.getLength(),5);
				
				//Added to loop through all the nodes
				for (int i=0;i<templatenodeList.getLength();i++){
				
					Element templatenodeListDetail=((Element)templatenodeList.item(i));
					String sourceFileName =""+this.getObjectName(templatenodeListDetail,sourceName);
					String destinationFileName =""+this.getObjectName(templatenodeListDetail,destinationName);
					
					log("sourceFileName  "+sourceFileName+" :"+"destinationFileName  "+destinationFileName,5);
					HashMap templateNameMap=new HashMap();		
					templateNameMap.put(sourceName,sourceFileName);					
					
					templateNameMap.put(destinationName,destinationFileName);
					templateList.add(templateNameMap) ;				
				
				}	
			}	
			
	    } catch(Exception e){ 	      
	      		log("Exception [getTemplateList] "+e,1);
	    }
		
		return templateList;	
		
	}
	
	
	
	/**
	 * Overwrites destfile with srcfile's bytes using a 1024-byte buffer; both streams close in
	 * finally blocks even when a read or write fails, and the exception reaches the caller.
	 */
	public void copyFile(File srcfile,File destfile)
    throws Exception
{
    FileInputStream fis = new FileInputStream(srcfile);
    try {
        FileOutputStream fos = new FileOutputStream(destfile);
        try {
            byte buffer[] = new byte[1024];
            int nread = 0;
            while ((nread = fis.read(buffer)) != -1)
                fos.write(buffer, 0, nread);
        } finally {
            fos.close();
        }
    } finally {
        fis.close();
    }
}

/**
 * Copies files and recurses into subfolders, creating each destination subfolder first; dstPath
 * itself has to exist already. Each file's failure is logged at level 10 and the copy continues
 * with the next file.
 */
private void copyDirectory(File srcPath, File dstPath)  {
		
    try{       
            if (srcPath != null && srcPath.isDirectory()) {            
                            File [] files=srcPath.listFiles(); 
                            if (files==null) return;
                                    for(int i=0;i<files.length;i++){        
                                            if(files[i].isFile())
                                           	{
												
                                                    String dstName = dstPath+File.separator+files[i].getName();
                                                    try{
                                                        log("**********CopyFiles*********",5);
                                                        log("Source File: "+files[i].getAbsolutePath(),5);
                                                        log("Destination File: "+dstName,5);
                                                        log("**********CopyFiles*********",5);
														copyFile(files[i],new File(dstName));
                                                        }
                                                    catch(Exception e)
														{
														log("Source File: "+files[i].getAbsolutePath(),10);
														log("Destination File: "+dstName,10);

														log("File Exception "+e,10);
														}
                                                    
                                                            }   
                                                    else if (files[i].isDirectory())	{         
														File dstname = new File(dstPath+File.separator+files[i].getName());
														log("**********inner Directory *********",5);
														log("Source File: "+dstPath+File.separator+files[i].getName(),5);
														log("**********CopyFiles*********",5);
														dstname.mkdirs();
														copyDirectory(files[i],dstname);        
													}
											}
									}
                                	
			}
        catch(Exception e){          
                log("File Exception "+e,10);          
           	}
}
	
/**
 * Source paths are relative to pathname and destinations to the trimmed templateRoot. Example:
 * pathname "/iup/", SOURCE "tpl/a.htm", root "/web/", DESTINATION "x/a.htm" copies
 * "/iup/tpl/a.htm" to "/web/x/a.htm" after creating "/web/x". A SOURCE that is neither a file nor
 * a folder is skipped silently.
 */
private void copyTemplates(String ctrlFile,String propertyType,String templateRoot)
	{
	 	
	 	try{
			templateRoot = templateRoot.trim();
	 		ArrayList templateList = getTemplateList(ctrlFile,propertyType);
	 		log("Template:"+propertyType+" Count:"+templateList.size()+" list::=="+templateList,5);
			int templateListSize = templateList.size();
			for(int i=0;i<templateListSize;i++){
				HashMap tmpMap = (HashMap)templateList.get(i);
				String sourceFileName = pathname+tmpMap.get("SOURCE");
				String destinationFileName = templateRoot+tmpMap.get("DESTINATION");
				log("Source File: "+sourceFileName,5);
				log("Destination File: "+destinationFileName,5);
				File srcFile  = new File(sourceFileName); 
				log("isDirectory : "+srcFile.isDirectory(),5);
				log("isFile : "+srcFile.isFile(),5);
				// A directory source is copied only if the destination exists as a directory after
				// createFolder.
				if(srcFile.isDirectory()){ //It may be a directory
					this.createFolder(destinationFileName);
					File dstFile= new File(destinationFileName);
					if(dstFile.isDirectory()){
						this.copyDirectory(srcFile,dstFile);
					}
				}else if(srcFile.isFile()){//Check whether its a file
					File dstFile  = new File(destinationFileName); 
					try{
						// The destination's parent folders are created before copyFile, which
						// would fail on a missing folder.
						String destdir = dstFile.getParent();
						log("Destination Dir: "+destdir,5);
					    new File(destdir).mkdirs();
						copyFile(srcFile,dstFile);
                        
                    }
				   catch(Exception e)
						{
						log("Source File: "+srcFile.getAbsolutePath(),10);
						log("Destination File: "+destinationFileName,10);

						log("File Exception "+e,10);
						}
				}
			}		 		
		}catch(Exception e){ 	      
			log("Exception [copyTemplates] "+e,0);		
		}
	}

	


	 /**
	  * Runs the install in a fixed order: validation, pre-install scripts, enterprise and module,
	  * each import zip, post-install scripts, templates, then the rename of the installer
	  * directory. The log file path gets pathname before the first file write. cleanLogFile
	  * truncates the log after validation, so entries written during validation do not remain in
	  * the file.
	  */
	 private void processInstallerStep(){
		
		 try{	

			    	checkFolderAvailablility(pathname);
				  
				  logfilename=pathname+logfilename;
				  log("Validating...",3);	
				  boolean validateStatus=validateInputs(true);
				  if(!validateStatus){
				  	return;
				  }
				  log("Validation Success...",3);	
				  log("Log File Location..."+logfilename,3);
				  cleanLogFile("Import Utility Started...");	
		
				int transaction_id=0;
				String ctrlFile=pathname+installerConfigFile;	
					
				 ArrayList preList = getPreInstallList(ctrlFile);
				if(preList.size()==0){
					log("No Pre-Install Script!",1);
				}else{
					log("Running PreInstall Scripts...",10);
				}
				 int preListSize = preList.size();
				 for(int i=0;i< preListSize;i++){
					// Pre-install scripts run before the module lookup and creation, on the
					// connection stored by validateInputs.
					processPrePostInstallScripts(conn,(String)preList.get(i));
				}
				int enterprise_id=this.getEnterpriseId(conn);
				
				
				int module_id=createUpdateModule(conn,moduleName,enterprise_id);
				
				ArrayList importList = getImportList(ctrlFile);
				if(importList.size()==0){
					log("No Import Zip File!",1);
				}else{
					log("Importing Platform Objects...",10);
				}
				 log("No of Import Zip File "+importList.size(),5);
				 int importListSize = importList.size();
					for(int i=0;i< importListSize;i++){
					System.out.println("******************************************************************************");
					// Each zip is a separate processImport call and so gets its own transaction id
					// and extraction folder.
					processImport(conn,(String)importList.get(i),enterprise_id,module_id,false);
				    System.out.println("******************************************************************************");
				}
					
				ArrayList postList = getPostInstallList(ctrlFile);
				
				if(postList.size()==0){
					log("No Post-Install Script!",1);
				}else{
					log("Running PostInstall Scripts...",10);
				}
				
				int postListSize = postList.size();
				for(int i=0;i< postListSize;i++){
					processPrePostInstallScripts(conn,(String)postList.get(i));
				}

				log("Copying Templates",10);
				copyTemplates(ctrlFile,"CUSTOM_TEMPLATES",CUSTOM_TEMPLATE_ROOT);
				// Custom templates are copied before platform templates, so a file that both lists
				// send to the same destination ends up with the platform copy.
				copyTemplates(ctrlFile,"PLATFORM_TEMPLATES",TEMPLATE_ROOT);
		

					//Renaming IUP Directory
					this.renameInstallerFile(pathname);
				
		}catch(Exception e){
			log("Exception [processInstallerStep] "+e,1);		
			}
	  

	 }
	 
	 /**
	  * Renames the installer folder within its parent to enterprise_module_version, for example
	  * E1_M1_2.0 for enterprise E1, module M1 and version 2.0. java.io.File drops a trailing
	  * separator, so getParent is the folder above the installer directory. The boolean result and
	  * any exception are ignored.
	  */
	 private void renameInstallerFile(String dirName){
		try{
			File dir = new File(dirName);
			String newName = dir.getParent()+File.separator+enterprisename+"_"+moduleName+"_"+module_version_num_fordir;
			boolean rValue = dir.renameTo(new File(newName));
		 
		}catch(Exception e){
			
		}
	}
	/**
	 * Overwrites the file with content plus a line separator and returns fileName, or null after
	 * printing the exception to stderr.
	 */
	public String SaveConentinFile(String fileName,String content){
        try {
        	FileOutputStream fo = new FileOutputStream(fileName,false);
		    PrintStream p = new PrintStream(fo);
		    p.println (content);
		    fo.close();
		    return fileName;
		    }
        catch (Exception e) {
		    System.err.println (e);
		    return null;
		    }

		
	}
	// TO Generate The IUP Report
	 private void genaerateIUPReport(String scriptPath, String imagePath, String  navBarPath){
		
		// Report mode: validates without the folder and tablespace checks, finds or creates the
		// module, and records each import zip through processImportForReport. It concatenates the
		// returned HTML, writes it to pathname plus the timestamped report name, and opens it in
		// the browser via IUPBrowserLaunch.
		String htmlContent="";
		ArrayList allErrorList=new ArrayList();
		 try{	

			    checkFolderAvailablility(pathname);
				  
				  logfilename=pathname+logfilename;
				  log("Validating...",3);	
				  boolean validateStatus=validateInputs(false);
				  if(!validateStatus){
				  	return;
				  }
				  log("Validation Success...",3);	
				  log("Log File Location..."+logfilename,3);
				  cleanLogFile("Import Utility Started...");	
		
				int transaction_id=0;
				String ctrlFile=pathname+installerConfigFile;	
					
				int enterprise_id=this.getEnterpriseId(conn);
				
				int module_id=createUpdateModule(conn,moduleName,enterprise_id);
				
				ArrayList importList = getImportList(ctrlFile);
				if(importList.size()==0){
					log("No Import Zip File Found in the Installer!",10);
					// With no IMPORT file listed the process exits with status 0 before any report
					// is written.
					System.exit(0);
				}else{
					log("Analyzing Platform Objects.......",10);
					log("Please wait.......",10);
				}
				 log("No of Import Zip File "+importList.size(),5);
				 int importListSize = importList.size();
					for(int i=0;i< importListSize;i++){
					htmlContent=htmlContent+processImportForReport(conn,(String)importList.get(i),enterprise_id,module_id,false,scriptPath,imagePath,navBarPath);
				}
				String htmlpath=SaveConentinFile(pathname+htmlFileNameforReport,htmlContent);
				log("Location for Output Html File is ..."+htmlpath,10);
				
				//Launch the browser
				IUPBrowserLaunch.openURL(PROTOCAL_STR+htmlpath);
				
		}catch(Exception e){
			log("Exception [processInstallerStep] "+e,1);		
			}
	  

	 }
	/**
	 * Repeats the first half of processImport (new transaction id, emptied extraction folder,
	 * recorded objects) and then asks IupXMLProcessReport for the HTML of that transaction instead
	 * of importing anything. Returns null when no definition file was recorded or on any failure.
	 */
	public String processImportForReport(Connection conn,String zipfile,int enterprise_id,int module_id,boolean importOnlyMandatoryFiles,String scriptPath,String imagePath,String navtorPath){
		String htmReportString=null;
		try{
				 String objectType = null;
				 int   boolArraySize = 0;
				 String execution = "";
				 String condition="";
				 String comments = "";
				 String filePath = "";
				 String execution_status="";
			
				 IupXMLlayer.installThroughWeb="N";
				 int 	transaction_id=getIUPtrasactionId(conn);
				 String extractedPLatformPath=installerTempDir+File.separator+transaction_id+File.separator;
				 String platformDirectory=pathname+installerTempDir+File.separator+transaction_id+File.separator;
				 createFolder(platformDirectory);
				 try{
				 recursiveDelete(new File(platformDirectory));
				 }catch(Exception e){log("Exception [processImport]"+e,1);}
				 
				 log("*******************Starting Import**************************",5);
			     log("Processing Zip File:"+zipfile,5);
				 log("Processing Zip Extraction path:"+platformDirectory,5);
				 log("moduleId:"+module_id,5);
				
				
				 log("IupListobjects Created",5);
				 log("transaction_id:"+transaction_id,5);
				 
				 this.processAllObjects(zipfile,moduleName,""+module_id,extractedPLatformPath,conn,transaction_id,pathname);
		    	
				 log("Zip File Processed",5);
				 
		    	 String xmDefinitionFile = getXMDefinitionFile(conn,transaction_id);
		    		
		    	if(xmDefinitionFile != null){
				    
				    String groupdefpath=imagePath+File.separator+"ms_application_schema.xslt";
				    
				  IupXMLProcessReport iupProcessReportObj= new IupXMLProcessReport();

				      IupXMLProcessReport.installThroughWeb="N";
				      String schemman="Y";

				     
				     String REPORTDETAILSFORIMPORT=iupProcessReportObj.processImportReport(conn,transaction_id,null,enterprise_id,0,false,schemman,groupdefpath,scriptPath,navtorPath);
				    	htmReportString=REPORTDETAILSFORIMPORT; 

				}

				else{
					log("IUP Definition File Not Found ",1);
				}
			}catch(Exception e){
				log("Exception [processImport] "+e,1);
			}
			return htmReportString;


	}
		/**
		 * Bootstrap method. This method is the start of the install utility
		 * 
		 * @param args string array which is the arguments passed to the install utilityat the command line 
		 */
		public static void main(String[] args) {
			
	
				// args[0] must name a properties file; with no argument or an unreadable file the
				// exception is caught and the failure messages are printed. Properties are loaded
				// into the static fields before the single instance is constructed, and a missing
				// key leaves its field null.
				Connection conn=null;
				
				InputStream  infile=null;
				Properties inpropfile=null;
				int no_of_objects_processed=0;
			try{
					inpropfile=new Properties();
					infile=new FileInputStream(args[0]);
					inpropfile.load(infile);
					infile.close();
					CUSTOM_TEMPLATE_ROOT=inpropfile.getProperty("CustomTemplateRoot");
	        		TEMPLATE_ROOT=inpropfile.getProperty("PlatformTemplateRoot");
		    		pathname=inpropfile.getProperty("pathName");
			        dburl=inpropfile.getProperty("dbUrl");
		         	dbuser=inpropfile.getProperty("dbUser");
		         	dbpassword=inpropfile.getProperty("dbPasswd");
				 	enterprisename=inpropfile.getProperty("enterpriseName");
			  		moduleName=inpropfile.getProperty("moduleName");
			  		dataTablespaceName = inpropfile.getProperty("tablespace_data");
			  		idxTablespaceName = inpropfile.getProperty("tablespace_idx");
			  		PROCESSFORREPORT=inpropfile.getProperty("showReport");

			  		IupInstallerMain cliInstance=new IupInstallerMain(); 

			  		System.out.println("******************************************************************************");
			  		System.out.println("SYSTEMi Copyright \u00a9 2000-2005, Acme Software, Inc. All rights reserved.");
			  		System.out.println("Platform 3.7");
			  		System.out.println("                      __ ");
			  		System.out.println("            | |    | |   \\");
			  		System.out.println("            | |    | |__ /");
			  		System.out.println("            | |    | | ");
			  		System.out.println("            |  \\_ /  |");
			  		System.out.println("                      ");
			  		System.out.println("******************************************************************************");
					// Any showReport value other than exactly "Y", including a missing one, runs
					// the install.
					if (!"Y".equals(PROCESSFORREPORT)){
						
	  					System.out.println("Export Path Name\t          =>"+pathname);
						System.out.println("Custom Template Root Name\t  =>"+CUSTOM_TEMPLATE_ROOT);
						System.out.println("Platform Template Root Name\t  =>"+TEMPLATE_ROOT);
	  					System.out.println("Database URL \t                  =>"+dburl);
						System.out.println("Database User Name \t          =>"+dbuser);
						System.out.println("Database Password  \t          =>"+"********");
						System.out.println("Enterprise name                   =>"+enterprisename);
						System.out.println("Module Name\t                  =>"+moduleName);
						System.out.println("Tablespace_Data                   =>"+dataTablespaceName);
						System.out.println("Tablespace_idx                    =>"+idxTablespaceName);

						System.out.println("******************************************************************************");
						cliInstance.processInstallerStep();
						// Printed whenever processInstallerStep returns; failures inside it are
						// logged at level 1 without changing this line, while level 0 failures
						// exit before it.
						System.out.println("Import  Terminate SuccessFully!");  	
					}else{
						
						System.out.println("Database URL \t                  =>"+dburl);
						System.out.println("Database User Name \t          =>"+dbuser);
						System.out.println("Database Password  \t          =>"+"********");
						System.out.println("Enterprise name                   =>"+enterprisename);
						System.out.println("Show Report\t                  =>"+PROCESSFORREPORT);
						System.out.println("Platform Path                     =>"+pathname);
						String navPath=PROTOCAL_STR+pathname+"Support";
						String imgPath=pathname+"Support";
						cliInstance.genaerateIUPReport(navPath,navPath,PROTOCAL_STR+pathname+"Support");
					}
			
				}catch (Exception e){
		  			System.out.println("Can't get the Arguments");
		  			System.out.println("Import  Terminate unSuccessFully");  	
		      	} 
		System.out.println("******************************************************************************");
	}
	
	// Truncates the log file and writes the first message
	private static void cleanLogFile(String message)
	{
	    // Any IOException while opening or writing ends the process with status -1, so logging
	    // never starts against an unwritable file.
	    try {
	    	FileOutputStream fo = new FileOutputStream(logfilename,false);
		    PrintStream p = new PrintStream(fo);
		    p.println (message);
		    fo.close();
		    }
	    catch (IOException e) {
		        System.err.println ("Unable to write to file");
		        System.exit(-1);
		    }
	}
	
    /** this static method defined to append line to the end of a file.
     * 
     * @param message to include in the file
     */ 
    public static void writeLogToFile(String message){
        // Reopens the file in append mode for every message and prefixes "IMPORT>>"; on failure
        // the message goes nowhere but a stderr notice.
        try {
        	FileOutputStream fo = new FileOutputStream(logfilename,true);
		        String message2="IMPORT>>"+message;
		        PrintStream p = new PrintStream(fo);
		        p.println (message2);
		        fo.close();
		    }
        catch (IOException e) {
		        System.err.println ("Unable to write to file");
		    }
    }

   private static String getCurrentDate(){
	  String formattedDate=null;
      try{
		  // Produces the bracketed "[MM/dd/yyyy HH:mm:ss] " prefix that log puts before every
		  // message.
		  formattedDate=new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss").format(new Date());
      }catch(Exception e){
		  System.out.println(e);
      }

	  return "["+formattedDate+"] ";
	  
   }  
	
   /** this static method defined to append line in log file based on the log level
    * 
    * @param message to include in the log file
    * @param level 0 prints and exits, 1 error, 5 debug, 10 user message (file and console), 3 console only
    */ 
   public static void log(String p1,int level){
	   // Level 0 writes to the console only and exits with status 1, which is how validateInputs
	   // and the list readers stop the run. A level not handled by this chain writes nothing
	   // anywhere.
	   if(level==0){
		  System.out.println(getCurrentDate()+p1);
		  System.exit(1);
	   }else if(level==1){
		  writeLogToFile(getCurrentDate()+"[ERROR]"+p1);
	   }else if(level==5){
		  writeLogToFile(getCurrentDate()+"[DEBUG]"+p1);		
	   }else if(level==10){
		  writeLogToFile(getCurrentDate()+"[USER MESSAGE]"+p1);		
		  System.out.println(getCurrentDate()+p1);

	   }else if(level==3){
		  System.out.println(getCurrentDate()+p1);		  
	   }	   
	    
  }
    
}

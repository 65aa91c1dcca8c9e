/*
 * Unpacks an exported platform archive and turns its XML files into import work. The archive is
 * extracted under the IUPROOT property path plus a sub-path, and every extracted file is walked.
 * Each XML document's root tag is matched against platform_objects to learn the object's type and
 * which tag holds its name. processDriver builds one map per matching file for a requested type
 * and flags objects the database lacks; processAllObjects writes one si_import_transaction_history
 * row per recognised file, which getXMLObjectFileName later reads back. The remaining methods read
 * manifest XML to list exported objects, their dependents, platform compatibility and required
 * packages and privileges. ImportPath and allFiles are instance state shared by the driver
 * methods, so one instance serves one import run.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.EscapeHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.workflow.migrate.SystemiParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends SystemiParser for its parseSysmtemiXML method, which every XML-reading method here uses
 * to load a file into a DOM Document.
 */
public final class IupListobjects extends SystemiParser
{
     /**
      * Raw stack of File objects filled by collectAllFiles and emptied by popping in processDriver
      * and processAllObjects. Because it is a stack, files come back in the reverse of the order
      * they were found.
      */
     Stack allFiles = new Stack();
     boolean zip_file_status = true;
     /**
      * Read once when the instance is built. processDriver and processAllObjects append their
      * subPath to this field in place, so with IUPROOT "/data/iup" and subPath "/run1" it becomes
      * "/data/iup/run1", and a second call on the same instance would append "/run1" again.
      */
     public String ImportPath = Controller.getProperties().getProperty("IUPROOT");
     /**
      * Joins the id, owner and name parts of the keys that getDependencyDetails stores in each
      * per-type TreeMap.
      */
     static final String SEPORATOR_TEXT = "~";
     /**
      * Source tag passed with every Logger call from this class.
      */
     private static final String CLASS_ID = "IupListobjects";
     // object type, root tag of the exported XML, tag holding the object name
     static String[][] platform_objects={
                        {"IUP","IUP_SPEC","IUP_INSTALL_NAME"},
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
                        {"OrgLevel","ORG_LEVEL_SPEC","LEVEL_NAME_HEAD" },
                        {"Location","LOCATION_SPEC","LOCATION_NAME"},
                        {"OrgEntity","ORG_ENTITY_SPEC","ORGANIZATION_NAME_HEAD" },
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
     * Pushes the regular files directly inside the given directory, then descends into each
     * subdirectory through collectAllFilesRecursive. A null or non-directory argument leaves the
     * stack unchanged and only logs an error.
     */
    private void collectAllFiles(File file) 
    {
     	File files[]; 
        if (file != null && file.isDirectory()) 
        { 
            files = file.listFiles(); 
            // listFiles returns null when the directory cannot be read, in which case nothing is
            // pushed.
            if (files == null) return;
            // Files are pushed in a first pass so that all of a directory's own files go on the
            // stack before any file from its subdirectories. With root/a.xml and root/sub/b.xml,
            // a.xml is pushed first and b.xml last, so b.xml is popped first.
            for(int i=0; i<files.length; i++) 
            { 
                if (files[i].isFile())
      			{
      				allFiles.push(files[i]);	
      			}
            }
            // Second pass over the same array handles only directories, keeping the
            // files-then-subdirectories order at every level.
            for(int i=0; i<files.length; i++) 
            { 
                if (files[i].isDirectory())
      			{
      		  			collectAllFilesRecursive(files[i]);
      			}
            }
        } 
        else 
        {
      	    // The error is logged only for the starting path; the recursive helper skips bad
      	    // entries silently.
      	    Logger.error(CLASS_ID,"Exception: Please provide the valid Path  ", null);
        }
    } 
	/**
	 * Same two-pass walk as collectAllFiles but with no error log, used for every level below the
	 * root. Recursion depth equals the directory nesting depth of the extracted archive.
	 */
	private void collectAllFilesRecursive(File directory)
	{
			File  files[];
			if ( directory != null && directory.isDirectory())
			{
	  			files= directory.listFiles();
	  			if ( files == null ) return;
	  			for(int i=0; i<files.length; i++) 
	  			{ 
	    			if(files[i].isFile())
	    			{
	      				allFiles.push(files[i]);	
	    			}
	  			}
	  			for(int i=0; i<files.length; i++) 
	  			{ 
	    			if (files[i].isDirectory())
	    			{
	      		  			collectAllFilesRecursive(files[i]);
	    			}
	  			}
			}
	} 
	/**
	 * Prepares a value for splicing between single quotes in the SQL text built by the lookup
	 * methods. Null becomes an empty string. Only a value containing a single quote is passed to
	 * EscapeHelper.addChar, with the quote character given as both arguments.
	 */
	public String formatGivenName(String givenName)
	{
	    try
	    {
	        if( givenName == null )  
	            givenName = "";
	        // indexOf returns -1 when no quote is present, so values without quotes are returned
	        // unchanged and never reach EscapeHelper.
	        if( givenName.indexOf( '\'' ) != -1 )
	            givenName = EscapeHelper.addChar( givenName, '\'', '\'' );
	    }
	    catch(Exception e) 
	    {
	        // On any exception the value held at that moment is returned, which is the input or
	        // its null-replaced form.
	        Logger.error(CLASS_ID,new StringBuffer().append("Exception: [formatGivenName]  :").append(e).toString(), null);
	    }
        return givenName;
	}
    /**
     * Reads back the XML_FILE_NAME that insertImportDetails recorded for this transaction, type
     * and name. Only the first row is used. An empty string comes back when no row matches, when
     * SQLHelper returns no statement, or when any exception occurs.
     */
    public String getXMLObjectFileName(Connection con,int transaction_id, String object_name, String object_type,String user_name)
    {
        String xmlFileName = "";
        ResultSet       rs = null ;
        PreparedStatement pstmt = null ;
        IupListobjects iupObj = null ;
        String importSQLQuery=null;
        // Report, Dashboard and Infocenter rows are also filtered by owner. The same three-type
        // test appears in getdependencyList, getImportObjectList and getDependencyDetails, so all
        // four must change together.
        if( object_type.equals("Report") || object_type.equals("Dashboard") || object_type.equals("Infocenter"))
        {
	        // Type, name and owner go through formatGivenName because they are placed inside
	        // quoted SQL literals, while transaction_id is an int appended as-is.
	        importSQLQuery = new StringBuffer().append("select XML_FILE_NAME from si_import_transaction_history where transaction_id=").
	                         append(transaction_id).append("  and object_type='").append(formatGivenName(object_type)).append("' and object_name='").
	                         append(formatGivenName(object_name)).append("'").append(" and owner='").append(formatGivenName(user_name)).append("'").toString() ;
        }
        else
        {
	        importSQLQuery = new StringBuffer().append("select XML_FILE_NAME from si_import_transaction_history where transaction_id=").
			                append(transaction_id).append("  and object_type='").append(formatGivenName(object_type)).append("' and object_name='").
			                append(formatGivenName(object_name)).append("'").toString() ;
	        
        }
        Logger.debug(CLASS_ID, new StringBuffer().append("Import object query:").append(importSQLQuery).toString(), null);
        try
	    {
		    // A null statement from SQLHelper skips the query entirely, leaving xmlFileName as "".
		    pstmt = SQLHelper.prepareStatement( con, importSQLQuery ) ;
		    if( pstmt != null )
		    {
		        Logger.debug(CLASS_ID, "statement for object type obtained...", null);
		        rs = SQLHelper.executeQuery( con, pstmt ) ;
		        iupObj = new IupListobjects();
		        // Only the first matching row is read; any further rows for the same key are
		        // ignored.
		        if( rs.next() )
		        {
		            xmlFileName = rs.getString(1) ;
		        } 
				// Closed here on the normal path; the finally block repeats the close so that the
				// exception paths also release the result set and statement.
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
				Logger.debug(CLASS_ID, "statement for Import  closed...", null);
		    }
		} 
		catch( SQLException e )
		{
		    Logger.error(CLASS_ID,new StringBuffer().append("SQL Exception:").append(e.getMessage()).toString(), null);
		} 
		catch( Exception e )
		{
		    Logger.error(CLASS_ID,new StringBuffer().append("Exception:").append(e.getMessage()).toString(), null);
		} 
		finally
		{
		    try 
		    {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(pstmt);
			} 
		    catch(Exception e) 
			{
				Logger.error(CLASS_ID,new StringBuffer().append("Exception: In Finally:").append(e.getMessage()).toString(), null);
			}
        }
        return xmlFileName ;
    }
    /**
     * Builds one map per DEPENDENT element found anywhere under the given element, with the keys
     * dependent_name, dependent_id, dependent_type and dependent_user. Zero DEPENDENT elements
     * give an empty list. The connection and transaction id are not consulted.
     */
    public ArrayList getDependencyArrayList(Connection con,int transactionid,Element element)
    {
	    ArrayList dependencyList = new ArrayList();
        String dependent_object_name="";
        String dependent_object_type="";
        String dependent_object_owner="";
        String dependent_object_id="";
        NodeList dependent_list=null;
        try
        {
            // getElementsByTagName searches all descendants, so DEPENDENT elements nested at any
            // depth are included, in document order.
            dependent_list=element.getElementsByTagName("DEPENDENT");
            Logger.debug(CLASS_ID,new StringBuffer().append("no of DEPENDENT:").append(dependent_list.getLength()).toString(), null);
		    // The bound j <= length-1 visits indexes 0 to length-1, the same as j < length.
		    for(int j=0;j<=dependent_list.getLength()-1;j++)
		    {
		        HashMap dependencyMap = new HashMap();
		        Element dependent_element=(Element)dependent_list.item(j);
		        // Appending to a StringBuffer turns a null from getObjectName into the text
		        // "null". That happens when the tag's first child is not a text node.
		        dependent_object_name = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_NAME")).toString();
		        dependent_object_type = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_TYPE")).toString();
		        dependent_object_owner = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_USER")).toString();
		        dependent_object_id = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_ID")).toString();
		        // Normalises an owner that came back as "null", whether from that conversion or
		        // from literal XML text, to an empty string. Name, type and id are left as they
		        // are.
		        if( dependent_object_owner.equals("null"))
		        {
		            dependent_object_owner="";
		        }
		        dependencyMap.put("dependent_name",dependent_object_name);
		        dependencyMap.put("dependent_id",dependent_object_id);
		        dependencyMap.put("dependent_type",dependent_object_type);
		        dependencyMap.put("dependent_user",dependent_object_owner);
		        dependencyList.add(dependencyMap);
		    }
        }
        catch(Exception e) 
        {
            // An exception midway leaves the list holding the maps built before the failure.
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return dependencyList ;
    }        
    /**
     * Parses the manifest file and scans its ENTRIES elements for the first one whose NAME and
     * TYPE equal the given name and type. For Report, Dashboard and Infocenter the USER must also
     * equal the given owner. The dependents of that entry are returned through
     * getDependencyArrayList, or an empty list when nothing matches or the parse fails.
     */
    public ArrayList getdependencyList(Connection con,int transactionid,String object_name, String object_type,String object_owner,String filename)
    {
	    ArrayList dependencyList = new ArrayList();
        Document doc = null;
        try
        {
            Logger.debug(CLASS_ID,new StringBuffer().append("Given  object_name:").append(object_name).append("  object_owner:").
                            append(object_owner).append("  object_type:").append(object_type).toString(), null);
            // If the parse yields null, the next line throws a NullPointerException, which the
            // catch below logs, and an empty list is returned.
            doc = parseSysmtemiXML(filename);
            Element ele=doc.getDocumentElement();
            NodeList entry_list=ele.getElementsByTagName("ENTRIES");
            Logger.debug(CLASS_ID,new StringBuffer().append("no of entries: ").append(entry_list.getLength()).toString(), null);
		    for(int i=0;i<=entry_list.getLength()-1;i++)
		    {
		        boolean processFlag=false;
		        Node entry_node=entry_list.item(i);
		        Element entry_element=(Element)entry_node;
		        // getObjectName searches every descendant of the entry, so if an entry holds
		        // several NAME, TYPE or USER elements, the last one in document order is compared.
		        String object_name_From_list = new StringBuffer().append("").append(getObjectName(entry_element,"NAME")).toString();
		        String object_type_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"TYPE")).toString();
		        String object_owner_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"USER")).toString();
		        Logger.debug(CLASS_ID,new StringBuffer().append("  object_name:").append(object_name_From_list).append("  object_owner:").append(object_owner_from_list).append("  object_type:").append(object_type_from_list).toString(), null);
		        if(object_name.equals(object_name_From_list) && object_type.equals(object_type_from_list))
		        {
		            // For the other types a name and type match is enough, and the owner argument
		            // is ignored.
		            if(object_type.equals("Report") || object_type.equals("Dashboard") || object_type.equals("Infocenter"))
		            {
		                if(object_owner.equals(object_owner_from_list))
		                    processFlag= true;
		            }
		            else
		                processFlag= true;
		        }
		        if(processFlag)
		        {
		            dependencyList=getDependencyArrayList(con,transactionid,(Element)entry_node);
		            // Stops at the first matching entry, so a later entry with the same key is
		            // never read.
		            break;
		        }
		    }
        }
        catch( Exception e ) 
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return dependencyList ;
    }        
    /**
     * Resolves every DEPENDENT of an entry to its recorded XML file and stores it in the caller's
     * map. That map is keyed by dependent type, and each value must already be a TreeMap. The same
     * map reference is modified and returned.
     */
    public HashMap getDependencyDetails(Connection con,int transactionid,Element element,HashMap importDependencyObjectList) 
    {
        String dependent_object_name="";
        String dependent_object_type="";
        String dependent_object_owner="";
        String dependent_object_id="";
        NodeList dependent_list=null;
        try
        {
            dependent_list=element.getElementsByTagName("DEPENDENT");
            Logger.debug(CLASS_ID,new StringBuffer().append("no of DEPENDENT:").append(dependent_list.getLength()).toString(), null);
		    for(int j=0;j<=dependent_list.getLength()-1;j++)
		    {
		        Element dependent_element=(Element)dependent_list.item(j);
		        dependent_object_name = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_NAME")).toString();
		        dependent_object_type = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_TYPE")).toString();
		        dependent_object_owner = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_USER")).toString();
		        dependent_object_id = new StringBuffer().append("").append(getObjectName(dependent_element,"DEPENDENT_ID")).toString();
		        // The owner must be normalised before the key is built, or a "null" owner would
		        // become part of the key text.
		        if( dependent_object_owner.equals("null"))
		        {
		            dependent_object_owner="";
		        }
		        // The caller must put a TreeMap into the map for every dependent type that can
		        // occur. A missing type gives null here, the put below throws, and the catch ends
		        // processing of all remaining dependents.
		        TreeMap eachTypeLists=(TreeMap)importDependencyObjectList.get(dependent_object_type);
		        String dependentMapKey = "";
		        // Keys have three fields. A Report named "Sales" with id 42 owned by u1 gives
		        // "42~u1~Sales"; an Infolet named "Cpu" with id 7 gives "7~Cpu~". TreeMap orders
		        // these as strings, so "42~..." sorts before "7~...".
		        if(dependent_object_type.equals("Report") || dependent_object_type.equals("Dashboard") || dependent_object_type.equals("Infocenter"))
		        {
		            dependentMapKey = new StringBuffer().append(dependent_object_id).append(SEPORATOR_TEXT).append(dependent_object_owner).
		                              append(SEPORATOR_TEXT).append(dependent_object_name).toString();
		        }
		        else
		        {
		            dependentMapKey = new StringBuffer().append(dependent_object_id).append(SEPORATOR_TEXT).append(dependent_object_name).
		                              append(SEPORATOR_TEXT).append("").toString();
		        }
		        // Runs one history query per dependent. A dependent with no recorded file is
		        // stored with an empty string as its value.
		        String xmlFilenname = getXMLObjectFileName(con,transactionid,dependent_object_name,dependent_object_type,dependent_object_owner);
		        // Two dependents with the same key leave a single entry, holding the later file
		        // name.
		        eachTypeLists.put(dependentMapKey,xmlFilenname);
		    }
        }
        catch(Exception e) 
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return importDependencyObjectList ;
    }        
    
    /**
     * Uses the same entry matching as getdependencyList. Instead of returning a list, it merges
     * the matching entry's dependents into the caller's map through getDependencyDetails. When no
     * entry matches, or the parse fails, the map comes back unchanged.
     */
    public HashMap getImportObjectList(Connection con,int transactionid,String object_name, String object_type,String object_owner,String filename,HashMap importDependencyObjectList) 
    {
        Document doc = null;
        try
        {
            Logger.debug(CLASS_ID,new StringBuffer().append("Given  Object_Name:").append(object_name).
            append("  object_owner:").append(object_owner).append("  object_type:").append(object_type).toString(), null);
            doc = parseSysmtemiXML(filename);
            Element ele=doc.getDocumentElement();
            NodeList entry_list=ele.getElementsByTagName("ENTRIES");
            Logger.debug(CLASS_ID,new StringBuffer().append("no of entries: ").append(entry_list.getLength()).toString(), null);
		    for(int i=0;i<=entry_list.getLength()-1;i++)
		    {
		        boolean processFlag=false;
		        Node entry_node=entry_list.item(i);
		        Element entry_element=(Element)entry_node;
		        String object_name_From_list = new StringBuffer().append("").append(getObjectName(entry_element,"NAME")).toString();
		        String object_type_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"TYPE")).toString();
		        String object_owner_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"USER")).toString();
		        Logger.debug(CLASS_ID,new StringBuffer().append("  object_name:").append(object_name_From_list).append("  object_owner:").append(object_owner_from_list).append("  object_type:").append(object_type_from_list).toString(), null);
		        if(object_name.equals(object_name_From_list) && object_type.equals(object_type_from_list))
		        {
		            if(object_type.equals("Report") || object_type.equals("Dashboard") || object_type.equals("Infocenter"))
		            {
		                if(object_owner.equals(object_owner_from_list))
		                    processFlag= true;
		            }
		            else
		                processFlag= true;
		        }
		        
		        if(processFlag)
		        {
		            // Reassigning is harmless because getDependencyDetails returns the same map it
		            // was given.
		            importDependencyObjectList = getDependencyDetails(con,transactionid,(Element)entry_node,importDependencyObjectList);
		            break;
		        }
		    }
        }
        catch(Exception e) 
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return importDependencyObjectList ;
    } 
    public  boolean importPlatformAllowed=false;
    /**
     * After getPlatformCompatibleDetails runs, true only if both the platform build check and the
     * database check passed for the last PLATFORM_DETAILS element read.
     */
    public  boolean importAllowed=false;
    /**
     * Set to the warning text by getPlatformCompatibleDetails and not cleared by it, so once set
     * it stays set on this instance.
     */
    public  String importWarningMesssage=null;
    /**
     * Compares what each PLATFORM_DETAILS element records about the exporting side against the
     * connected database and a build string held in this method. Each element adds two rows,
     * Platform and then Database, with the keys Instruction, Export, Import, Changeable and
     * ImportAllowed. A failed check also adds showInRed. A file with one PLATFORM_DETAILS element
     * therefore yields a two-element list. The importAllowed and importWarningMesssage fields
     * receive the verdicts.
     */
    public ArrayList getPlatformCompatibleDetails(Connection con,String filename) 
    {
        NodeList platform_details_list=null;
        boolean importStatus=false;
        int warningFlag=0;
	    ArrayList platformDetailsList = new ArrayList();
        Document document = null ;
        try
        {
            document = parseSysmtemiXML(filename);
            Element ele=document.getDocumentElement();
            platform_details_list=ele.getElementsByTagName("PLATFORM_DETAILS");
            String exp_platform_db_version = "",exp_platform_db_build="",exp_platform_systemi_build="",exp_db_changeable="";
            String exp_systemi_changeable="";
            String imp_platform_db_version = "",imp_platform_db_build="",importSystemiBuild="";
            // IupExportApplication supplies the connected database's version and build, queried
            // again on each pass of the loop.
            IupExportApplication iupExportApplication = new IupExportApplication();
            for(int i=0;i<=platform_details_list.getLength()-1;i++)
            {
                Element platform_details_Element=(Element)platform_details_list.item(i);
                exp_platform_db_version = new StringBuffer().append("").append(getObjectName(platform_details_Element,"PLATFORM_DB_VERSION")).toString();
                exp_platform_db_build = new StringBuffer().append("").append(getObjectName(platform_details_Element,"PLATFORM_DB_BUILD")).toString();
                exp_platform_systemi_build = new StringBuffer().append("").append(getObjectName(platform_details_Element,"PLATFORM_SYSTEMI_BUILD")).toString();
                exp_db_changeable = new StringBuffer().append("").append(getObjectName(platform_details_Element,"DB_VERSION_CHANGEABLE")).toString();
                exp_systemi_changeable = new StringBuffer().append("").append(getObjectName(platform_details_Element,"SYSTEMI_VERSION_CHANGEABLE")).toString();
                imp_platform_db_version = iupExportApplication.getPlatformDBVersion(con);
                imp_platform_db_build = iupExportApplication.getPlatformBuildVersion(con);
                // The import-side build is this literal. It is compared with the exported value by
                // exact string equality, including the trailing space.
                importSystemiBuild="1101.125 : 2007/02/09 07:29:00 ";//Change the importBuild Id;
                boolean dbStatus=false;
                // Only a changeable flag of exactly "N" makes the database version and build
                // mandatory. Any other value, or an absent tag, passes the check.
                if(exp_db_changeable.equals("N"))
                {
	                if(exp_platform_db_version.equals(imp_platform_db_version) && exp_platform_db_build.equals(imp_platform_db_build))
	                {
	                    dbStatus=true;
	                }
                }
                else
                {
                    dbStatus=true;
                }
                boolean importSystemiStatus=false;
                // The same rule as the database check, applied to the platform build alone.
                if(exp_systemi_changeable.equals("N"))
                {
	                if(exp_platform_systemi_build.equals(importSystemiBuild))
	                {
	                    importSystemiStatus=true;
	                }
                }
                else
                {
                    importSystemiStatus=true;
                }
                
                // A warning is raised only when some value differs and at least one changeable
                // flag is exactly "Y". With both flags "N" a mismatch blocks import without a
                // warning. With flags that are neither, a mismatch passes with no warning.
                boolean warningFlag2=false;
                if(exp_platform_systemi_build.equals(importSystemiBuild) && exp_platform_db_version.equals(imp_platform_db_version) && exp_platform_db_build.equals(imp_platform_db_build)) 
                {
                    warningFlag2=false;
                }
                else
                {
                    if(exp_db_changeable.equals("Y") || exp_systemi_changeable.equals("Y"))
                        warningFlag2=true;
                }
                
                String result="";
                warningFlag=0;

                
                HashMap platfromHashMap = new HashMap();
                platfromHashMap.put("Instruction","Platform");
                platfromHashMap.put("Export",exp_platform_systemi_build);
                platfromHashMap.put("Import",importSystemiBuild);
                platfromHashMap.put("Changeable",exp_systemi_changeable);
                // importAllowed is first set from the build check alone, then refined by the
                // database check below.
                if(importSystemiStatus==true)
                {
                    platfromHashMap.put("ImportAllowed","Allowed");
                    importAllowed =true;
                }
                else
                {
                    importAllowed =false;
                    platfromHashMap.put("ImportAllowed","Not Allowed");
                    // The showInRed key is added only to a row whose check failed; its value is an
                    // empty map.
                    HashMap redColorMap = new HashMap();
                    platfromHashMap.put("showInRed",redColorMap);
                }
                platformDetailsList.add(platfromHashMap);
                HashMap dbhashMap = new HashMap();
                dbhashMap.put("Instruction","Database");
                // Export and Import show version and build joined by a dot, for example version 10
                // with build 2 gives "10.2".
                dbhashMap.put("Export",new StringBuffer().append(exp_platform_db_version).append(".").append(exp_platform_db_build).toString());
                dbhashMap.put("Import",new StringBuffer().append(imp_platform_db_version).append(".").append(imp_platform_db_build).toString());
                dbhashMap.put("Changeable",exp_db_changeable);
                // Keeping importAllowed when it is already true, and clearing it on a database
                // failure, gives importAllowed = build check AND database check. For example, the
                // build passing and the database failing gives false.
                if(dbStatus)
                {
                    dbhashMap.put("ImportAllowed","Allowed");
                    if(importAllowed)
                        importAllowed=true;
                }
                else
                {
                    importAllowed = false;
                    dbhashMap.put("ImportAllowed","Not Allowed");
                    HashMap redColorMap = new HashMap();
                    dbhashMap.put("showInRed",redColorMap);
                }
                platformDetailsList.add(dbhashMap);
                if(warningFlag2)
                {
                    // Only assigns the message; a later element without conflict does not remove
                    // it.
                    importWarningMesssage = "Warning... Import utility detected version conflict between Export and Import versions.If you process the Import,Data Integrity not guaranteed";
                }
            }
        }
        catch(Exception e) 
        {
            // After an exception the list holds only the rows added before it, and the fields keep
            // whatever the loop last set.
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return platformDetailsList ;
    }         
    /**
     * Lists every ENTRIES element of the manifest in document order as a map of its NAME, TYPE and
     * USER text, without filtering or matching. A failed parse gives an empty list.
     */
    public ArrayList getexportedList(Connection con,String filename) 
    {
        NodeList entry_list=null;
	    ArrayList exportedList = new ArrayList();
        Document document = null ;
        try
        {
            document = parseSysmtemiXML(filename);
            Element ele=document.getDocumentElement();
            entry_list=ele.getElementsByTagName("ENTRIES");
            Logger.debug(CLASS_ID,new StringBuffer().append("No Of Entries ").append(entry_list.getLength()).toString(), null);
		    for(int i=0;i<=entry_list.getLength()-1;i++)
		    {
		        HashMap eachTypeLists = new HashMap();
		        Element entry_element=(Element)entry_list.item(i);
		        String object_name_From_list = new StringBuffer().append("").append(getObjectName(entry_element,"NAME")).toString();
		        String object_type_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"TYPE")).toString();
		        String object_owner_from_list = new StringBuffer().append("").append(getObjectName(entry_element,"USER")).toString();
		        eachTypeLists.put("NAME",object_name_From_list);
		        eachTypeLists.put("TYPE",object_type_from_list);
		        eachTypeLists.put("USER",object_owner_from_list);
		        exportedList.add(eachTypeLists);
		    }
        }
        catch(Exception e) 
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        return exportedList;
    }
    /**
     * Returns 1 when user_sys_privs shows the connected schema user holds the named system
     * privilege, otherwise 0. The query selects the constant 1, so only the presence of a row
     * matters, and any SQL or other error also gives 0.
     */
    public int checkPrivsStatus(Connection con,String priv)
    {
        int rownnum =0;
        PreparedStatement pstmt = null ;
        ResultSet       rs = null ;
        String objectQuery1 ="";
        // The privilege name is quoted through formatGivenName before being placed in the SQL
        // literal.
        objectQuery1 = new StringBuffer().append("SELECT 1 from user_sys_privs  where PRIVILEGE='").append(formatGivenName(priv)).append("'").toString();
        try
        {
	        pstmt = SQLHelper.prepareStatement( con, objectQuery1 ) ;
	        if( pstmt != null )
	        {
	            Logger.debug(CLASS_ID,new StringBuffer().append("query...").append(objectQuery1).toString(), null);
	            rs = SQLHelper.executeQuery( con, pstmt ) ;
	            if( rs.next() )
	            {
	              rownnum = rs.getInt(1);
	            }
	            // Closed here on the normal path and again in finally to cover the exception
	            // paths.
	            SQLHelper.closeResultSet(rs);
	            SQLHelper.closeStatement(pstmt);
	        }
        }
        catch(SQLException e)
        {
	        Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        catch(Exception e)
        {
	        Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
	    finally
	    {
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(pstmt);
	    }
	    return rownnum;
    }
    /**
     * Returns 1 only when user_objects has a PACKAGE BODY with the given name and status VALID. A
     * missing, invalid or unreadable package gives 0.
     */
    public int checkPackageStatus(Connection con,String packageName)
    {
        int rownnum =0;
        PreparedStatement pstmt = null ;
        ResultSet       rs = null ;
        String objectQuery1 ="";
        objectQuery1 = new StringBuffer().
                       append("SELECT 1 from user_objects  where status='VALID' and object_type='PACKAGE BODY' and object_name='").append(formatGivenName(packageName)).append("'").toString();
        try
        {
	        pstmt = SQLHelper.prepareStatement( con, objectQuery1 ) ;
	        if( pstmt != null )
	        {
	            Logger.debug(CLASS_ID,new StringBuffer().append("query...").append(objectQuery1).toString(), null);
	            rs = SQLHelper.executeQuery( con, pstmt ) ;
	            if( rs.next() )
	            {
	              rownnum = rs.getInt(1);
	            }
	            SQLHelper.closeResultSet(rs);
	            SQLHelper.closeStatement(pstmt);
	        }
        }
        catch(SQLException e)
        {
	        Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
        catch(Exception e)
        {
	        Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
        }
	    finally
	    {
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(pstmt);
	    }
	    return rownnum;
    }


    /**
     * Checks that every listed package body is valid and then that every listed privilege is held.
     * Packages are always checked before privileges, and the first failure's message is returned
     * at once. "Success" means all checks passed, which includes a document listing neither.
     */
    public String validatePlatformForImport(Connection con,String filename)
    {
        Document document = null ;
        String result="Success";
        try
        {
	        document = parseSysmtemiXML(filename);
	        Element element=document.getDocumentElement();
	        // PACKAGE_NAME elements are taken from anywhere in the document, not from one
	        // particular section.
	        NodeList packageName_list=element.getElementsByTagName("PACKAGE_NAME");
	        Logger.debug(CLASS_ID,new StringBuffer().append("no of packages :").append(packageName_list.getLength()).toString(), null);
	        for( int j = 0 ; j <= packageName_list.getLength()-1 ; j++ )
	        {
		                Element  packageName_element = (Element) packageName_list.item(j) ;
	                    // Reads the element's first child only. A first child that is not text
	                    // yields null, which becomes the name "null" and then fails the check.
	                    String  package_name = new StringBuffer().append("").append(getTheNodeValue(packageName_element)).toString();
	                    Logger.debug(CLASS_ID, new StringBuffer().append("object_name   :").append(package_name).toString(), null);
	                    int status= checkPackageStatus(con,package_name);
	                    // Exactly 1 passes. Both "no such row" and "query failed" come back as 0
	                    // and report the package as not valid.
	                    if(status == 1 )
	                    {
	                        // do nothing
	                    }
	                    else
	                    {
	                        return (result = new StringBuffer().append("Package ").append(package_name).append(" is not valid in the Database").toString());
	                    }
	        
	        }
	        // Reached only when every package passed.
	        NodeList priv_list=element.getElementsByTagName("PRIVILEGE_NAME");
	        Logger.debug(CLASS_ID,new StringBuffer().append("no of packages :").append(priv_list.getLength()).toString(), null);
	        for( int i = 0 ; i <= priv_list.getLength()-1 ; i++ )
	        {
		            HashMap objectList = new HashMap();
	                Element  priv_element = (Element) priv_list.item(i) ;
	                String  priv_name = new StringBuffer().append("").append(getTheNodeValue(priv_element)).toString();
	                Logger.debug(CLASS_ID, new StringBuffer().append("object_name   :").append(priv_name).toString(), null);
	                int status= checkPrivsStatus(con,priv_name);
	                if(status == 1 )
	                {
	                    // do nothing
	                }
	                else
	                {
	                    // Returns the first privilege that the connected user lacks, skipping any
	                    // privileges listed after it.
	                    return (result = new StringBuffer().append("Privilage ").append(priv_name).append(" not found for this DBUser").toString());
	                }
        
	        }
        }
        catch( Exception e ) 
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: []  :").append(e).toString(), null);
            // A parse or database failure is reported as a failed validation carrying the
            // exception text, never as "Success".
            result = new StringBuffer().append("Platform validation could not be completed: ").append(e).toString();
        }
        return result;
    }  


    /**
     * Returns the node value of the first child. That is the text for an element like
     * <NAME>abc</NAME>, null when the first child is an element, and "" when there are no
     * children. Whitespace text before a nested element is returned as that whitespace.
     */
    private String getTheNodeValue( Node node )
    {
         String  value = "" ;
         if( node.hasChildNodes() )
         {
              value = node.getChildNodes().item(0).getNodeValue() ;
         }
         return  value ;
    }
    // value of the last element with the given tag
    private String getObjectName( Element element, String tag )
    {
         // getElementsByTagName walks every descendant in document order, and each match
         // overwrites value, so nested elements with the same tag resolve to the last one. No
         // match leaves "".
         String value = "" ;
         Node node = null ;
         NodeList nodeList = element.getElementsByTagName(tag) ;
         int size = nodeList.getLength() ;
         for( int k = 0 ; k < size ; k++ )
         {
             node = nodeList.item(k) ;
             value = getTheNodeValue( node ) ;      
         }
         return value ;
    } 
    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before comparing. Adding
     * the separator to the base stops a sibling with a longer name from matching: base "/data/iup"
     * accepts "/data/iup/a.xml" but rejects "/data/iup2/a.xml".
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }
    /**
     * Writes the bytes of the entry that zin currently points at to newPath/s. ZipInputStream.read
     * returns -1 at the end of the current entry, not the end of the archive, and zin is left open
     * so the caller can move on with getNextEntry.
     */
    public void unzip(ZipInputStream zin,String s,String newPath) throws IOException
    {
        File target = new File(newPath+"/"+s);
        // A name such as "../x.xml" resolves outside newPath, so the check throws before any file
        // is created.
        if(!isInsideDirectory(new File(newPath+"/"), target))
        {
            throw new IOException("Zip entry is outside of the target directory: " + s);
        }
        // Creates the parent directories because an entry's directory may not have appeared, or
        // may not appear at all, as a separate entry.
        target.getParentFile().mkdirs();
        FileOutputStream out=new FileOutputStream(target);
        try
        {
            byte[] b=new byte[512];
            int len=0;
            while((len=zin.read(b))!= -1)
            {
                out.write(b,0,len);
            }
        }
        finally
        {
            // Closing in finally releases the output file even when a read or write fails partway;
            // the partly written file stays on disk.
            out.close();
        }
    }    
    /**
     * Extracts every entry of the archive at loc under destDir. The first failure of any kind,
     * including an entry that points outside destDir, stops extraction and is only logged. Entries
     * written before it remain, and the caller is not told.
     */
    public void unzipfile(String loc,String destDir)
    {
        
        int count;
        ZipInputStream zis = null;
        try
        {
            // Closing zis in finally also closes the buffered and file streams it wraps. If the
            // file cannot be opened, zis stays null and there is nothing to close.
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(loc));
            zis = new ZipInputStream(bis);
            ZipEntry entry;
            while((entry = zis.getNextEntry() )!= null)
            {
                if(entry.isDirectory())
                {
                    File dir = new File(new StringBuffer().append(destDir).append(File.separator).append(entry.getName()).toString());
                    // Directory entries get the same containment check as file entries before any
                    // directory is created.
                    if(!isInsideDirectory(new File(destDir + File.separator), dir))
                    {
                        throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                    }
                    dir.mkdirs();
                    continue;
                }
                // The entry's bytes must be read before the next getNextEntry call, which is why
                // unzip works directly on this stream.
                unzip(zis,entry.getName(),destDir);
                
            }
        }
        catch(Exception e)
        {
			Logger.error(CLASS_ID,new StringBuffer().append("Exception: [unzipfile]  :").append(e).toString(), null);
        }
        finally
        {
            if(zis != null)
            {
                try
                {
                    zis.close();
                }
                catch(IOException e)
                {
                    Logger.error(CLASS_ID,new StringBuffer().append("Exception: [unzipfile]  :").append(e).toString(), null);
                }
            }
        }
    }
    
    /**
     * Returns the path including any subPath that processDriver or processAllObjects has already
     * appended.
     */
    public String getImportPath()
    {
         return  ImportPath ;
    }
    /**
     * Gives "" for type "Module", "New" when checkObjectExist finds no id, and "Object Exists"
     * otherwise. "Not Processed" is returned only if an exception escapes the lookup.
     */
    public String getObjectActionPlan(Connection con,String object_type,int enterprise_id,String object_name,String object_owner,int object_id)
    {
        String actionplan="Not Processed";
        int obj_status=0;
        try
        {
            if(object_type.equals("Module"))
            {
                actionplan="";
            }
            else
            {
                obj_status=checkObjectExist(con,object_type,object_name,enterprise_id,object_owner);
                if(obj_status==0)
                {
                    actionplan="New";
                }
                else
                {
                    actionplan="Object Exists";
                }
            }
        }
        catch(Exception e) 
        {
            Logger.error(CLASS_ID, new StringBuffer().append("Exception:").append(e.getMessage()).toString(), null);
        }
        return actionplan;
    }
    /**
     * Chooses a per-type SELECT of the object's id and returns the id from the last row read. The
     * result is 0 when no row matches or any exception occurs, and callers read 0 as "does not
     * exist". Report, Dashboard and Infocenter lookups join through the users table and must match
     * the owner too.
     */
    public int checkObjectExist(Connection con,String object_type,String object_name,int enterprise_id,String object_owner)
    {
        PreparedStatement pstmt = null ;
        ResultSet rs = null ;
        String formattedObjName=formatGivenName(object_name);
        String objectQuery =null;
        int rownnum =0;
        // Report ownership is checked through si_user_reports, so the same report name under
        // another user in the same enterprise is not found.
        if(object_type.equals("Report"))
        {
            objectQuery ="select rt.report_id from si_reports_t rt,si_users_t ut,si_user_reports ur where rt.report_id=ur.report_id and ut.user_id=ur.user_id and report_name='"+formattedObjName+"' and ut.enterprise_id="+enterprise_id+" and user_name='"+formatGivenName(object_owner)+"'";
        }
		else if(object_type.equals("Infolet"))
		{
		    objectQuery ="select metric_id from si_metrics_t where metric_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Application"))
		{
		    objectQuery ="select application_id from SI_ENT_APPLICATIONS where application_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("User"))
		{
		    objectQuery ="select user_id from si_users_t where user_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Threshold"))
		{
		    objectQuery ="select threshold_id from si_thresholds where threshold_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("MetricGroup"))
		{
		    objectQuery ="select metric_group_id from si_metric_groups where metric_group_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("PushInfolet"))
		{		
		    // PushInfolet searches the same table as Infolet but narrows it by metric_type, so an
		    // object found as PushInfolet is also found under Infolet.
		    objectQuery ="select metric_id from si_metrics_t where metric_name='"+formattedObjName+"' and metric_type=10  and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("User"))
		{
		    objectQuery ="select user_id from si_users_t where user_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("UserGroup"))
		{
		    objectQuery ="select user_group_id from si_user_groups where user_group_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Dashboard"))
		{
		    objectQuery ="select a.dashboard_id as abc FROM SI_dashboards_T a,si_user_dashboards b,si_users_t ut " +
		                 " WHERE ut.user_id=b.user_id and a.dashboard_id=b.dashboard_id and dashboard_name='"+formattedObjName+"' and ut.user_name='"+formatGivenName(object_owner)+"' and a.enterprise_id="+enterprise_id+"" ;
		}
		else if(object_type.equals("Action"))
		{
		    // The four action types share si_actions and are told apart only by action_type, which
		    // is why generic Action excludes the values used by EmailAction and RunInfoletAction.
		    objectQuery ="select action_id from si_actions where action_name='"+formattedObjName+"' and action_type not in (1,4) and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Action"))
		{
		    objectQuery ="select action_id from si_actions where action_name='"+formattedObjName+"' and action_type not in (1,4) and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("RunInfoletAction"))
		{
		    objectQuery ="select action_id from si_actions where action_name='"+formattedObjName+"' and action_type=4  and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("EmailAction"))
		{
		    objectQuery ="select action_id from si_actions where action_name='"+formattedObjName+"' and action_type=1  and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Alert"))
		{
		    // NVL makes a null escalation_infolet count as 0, so every alert falls into exactly
		    // one of Alert (zero) or EscalationAlert (non-zero).
		    objectQuery ="select alert_id from si_alerts where alert_name='"+formattedObjName+"' AND NVL(escalation_infolet, 0) = 0  and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("EscalationAlert"))
		{
		    objectQuery ="select alert_id from si_alerts where alert_name='"+formattedObjName+"' AND NVL(escalation_infolet, 0) <> 0  and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Location"))
		{
		    objectQuery ="SELECT location_id  FROM SI_ORG_LOCATIONS_T A WHERE LOCATION_NAME='"+formattedObjName+"' AND enterprise_id="+enterprise_id+"" ;
		}
		else if(object_type.equals("Activity"))
		{
		    objectQuery ="select activity_id from si_activities_t where activity_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("Role"))
		{
		    objectQuery ="select role_id from si_roles_t where role_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("OrgRole"))
		{
		    // OrgRole names are matched against entity name, a hyphen and role name joined
		    // together, so an entity "Sales" with role "Manager" must be given as "Sales-Manager".
		    objectQuery ="SELECT org_role_id  FROM SI_ORG_ROLE_PAIRS_V A WHERE (ORG_ENTITY_NAME || '-' || ROLE_NAME)='"+formattedObjName+"' AND enterprise_id="+enterprise_id+"" ;
		}
		else if(object_type.equals("DataTable"))
		{
		    // DataTable is matched without regard to case and is not limited to the enterprise.
		    objectQuery ="SELECT table_id from si_data_tables where  upper(table_name)=upper('"+formattedObjName+"')" ;
		}
		else if(object_type.equals("Infocenter"))
		{
		    objectQuery ="select infocenter_id from si_user_infocenter_t rt,si_users_t ut where  ut.user_id=rt.user_id and infocenter_name='"+formattedObjName+"' and ut.enterprise_id="+enterprise_id+" and user_name='"+formatGivenName(object_owner)+"'";
		}
		else if(object_type.equals("ProcessFlow"))
		{
		    objectQuery ="select process_flow_id from si_process_flows  where NAME='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("OrgLevel"))
		{
		    objectQuery ="select ORG_HIERARCHY_ID from SI_ORG_HIERARCHY_LEVELS_T where ORG_HIERARCHY_NAME='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
		else if(object_type.equals("OrgEntity"))
		{
		    objectQuery ="select ORG_ENTITY_ID from SI_ORG_ENTITIES_T where ORG_ENTITY_NAME='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		}
			else if(object_type.equals("TABLE"))
			{
			    // The database object types look in user_objects, so they see only objects owned
			    // by the connected schema, and enterprise_id plays no part.
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type='TABLE'";
			}
			else if(object_type.equals("VIEW"))
			{
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type='VIEW'";
			}
			else if(object_type.equals("PROCEDURE"))
			{
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type IN ('PROCEDURE')";
			}
			else if(object_type.equals("FUNCTION"))
			{
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type IN ('FUNCTION')";
			}
			else if(object_type.equals("PACKAGE"))
			{
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type IN ('PACKAGE')";
			}
			else if(object_type.equals("SEQUENCE"))
			{
			    objectQuery ="select object_id from user_objects where object_name='"+formattedObjName+"' and object_type IN ('SEQUENCE')";
			}
			else if(object_type.equals("ListOfValues"))
			{
			    objectQuery ="SELECT lov_id  from MS_QS_LOV_NAMES  where lov_name='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		    }
		    else if(object_type.equals("ParameterType"))
		    {
		        objectQuery ="SELECT parameter_type_id from MS_QS_PARAMETER_TYPES  where PARAMETER_TYPE='"+formattedObjName+"' and enterprise_id="+enterprise_id;
		    }
        Logger.debug(CLASS_ID,new StringBuffer().append("objectQuery   :").append(objectQuery).toString(), null);
        try
        {
	        pstmt = SQLHelper.prepareStatement( con, objectQuery ) ;
	        if( pstmt != null )
	        {
	            rs = SQLHelper.executeQuery( con, pstmt ) ;
	            // Every returned row overwrites rownnum, so when several rows match, the id of the
	            // last one is returned.
	            while( rs.next() )
	            {
	              rownnum = rs.getInt(1);
	            }
	            SQLHelper.closeResultSet(rs);
	            SQLHelper.closeStatement(pstmt);
	        }
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID, new StringBuffer().append("Exception: [checkObjectExist]  :").append(e.getMessage()).toString(), null);
	    }
	    finally
	    {
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(pstmt);
	    }
	    return rownnum;
    }
   /**
    * For one requested object type, extracts the archive at importdir, walks every extracted file
    * and parses those ending in ".xml". A file whose root tag matches that type's row in
    * platform_objects becomes a map of its path, name, type, module and importdir values. The list
    * follows the stack's pop order, and anything thrown outside the called methods' own handling
    * is logged, returning the maps collected so far.
    */
   public ArrayList processDriver(String importdir, String module_name,String module_id,String subPath,String object_type,Connection connection,int enterprise_id)
   {
       Document doc = null;
       ArrayList finallyList = new ArrayList();
       try
       {
	       // Extends the shared ImportPath in place; getImportPath afterwards returns this longer
	       // path.
	       ImportPath = new StringBuffer().append(ImportPath).append(subPath).toString();
	       File desitination = new File(ImportPath);
		   desitination.mkdirs();
	       // Extraction must finish before collectAllFiles runs, since the walk reads the
	       // extracted tree. Files written before a failed extraction are still processed.
	       unzipfile(importdir, ImportPath);
	       collectAllFiles(new File(ImportPath));
	       int totalFiles = allFiles.size();
	       while (!allFiles.empty())
	       {
	           File fileobj = (File)allFiles.pop();
	           // The ".xml" test is case-sensitive, so a file named "A.XML" is skipped.
	           if (fileobj.isFile() && fileobj.getName().endsWith(".xml"))
	           {
	               String iupfileName = fileobj.getAbsolutePath();
	               doc = null;
	               if (iupfileName != null)
	               {
	                   doc = parseSysmtemiXML(iupfileName);
	               }
	               if (doc != null)
	               {
	                   Element ele = doc.getDocumentElement();
	                   String tagName = ele.getTagName();
	                   // Column 0 must equal the requested type and column 1 the root tag. Each
	                   // type appears once in the table, so a file produces at most one map.
	                   for(int t=0;t<=platform_objects.length-1;t++)
	                   {
				          String pfObjectType = platform_objects[t][0];
				          if(object_type.equals(pfObjectType))
				          {
				            if(tagName.equals(platform_objects[t][1]))
				            {
				                HashMap objectListMap =new HashMap();
				                // Column 2 names the tag holding the object's name; its last
				                // occurrence in the document is used.
				                String object_name = getObjectName(ele,platform_objects[t][2]);
				                // The owner is taken from USER_NAME anywhere in the document. It
				                // is cleared for org-role pairs, matching how checkObjectExist
				                // looks them up.
				                String user_name = getObjectName(ele,"USER_NAME");
				                if(tagName.equals("ORG_ROLE_PAIR_SPEC"))
				                    user_name="";
				                objectListMap.put("iupobjectpath",iupfileName);
				                objectListMap.put("iupobjectname",object_name);
				                int obj_status=checkObjectExist(connection,object_type,object_name,enterprise_id,user_name);
				                // The "newobject" key is added only when checkObjectExist finds no
				                // id; its value is a one-element list.
				                if(obj_status==0)
				                {
				                    HashMap jumpUrlMap =new HashMap();
				                    jumpUrlMap.put("newobject", jumpUrlMap);
				                    ArrayList newobjectList=new ArrayList();
				                    newobjectList.add(jumpUrlMap);
				                    objectListMap.put("newobject",newobjectList);
				                }
				                objectListMap.put("iupobjecttype",platform_objects[t][0]);
				                objectListMap.put("importdir",importdir);
				                objectListMap.put("moduleid",module_id);
				                objectListMap.put("modulename",module_name);
				                objectListMap.put("object_type",object_type);
				                finallyList.add(objectListMap);
				            }
				          }
	                   }
	                }
	            }
	        }
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: [processDriver]  :").append(e.getMessage()).toString(), null);
	    }
        return finallyList;
    } 
    /**
     * Inserts one history row with STATUS_FLAG 'N' and empty NEXT_PROCESS_STAGE and
     * DEPENDENCY_XML, then commits at once, so every row is durable even if later files fail. Map
     * values pass through StringBuffer, so a missing key is stored as the text "null". A
     * transaction_id that does not parse as an int throws, which is logged, and no row is written.
     */
    public void insertImportDetails(Connection con,HashMap insertMap)
    {
        CallableStatement ps = null;
        try
        {
            String sqlStatement =          "INSERT INTO si_import_transaction_history(TRANSACTION_ID, XML_FILE_NAME, OBJECT_TYPE," +
                                            "OBJECT_NAME, STATUS_FLAG, NEXT_PROCESS_STAGE,DEPENDENCY_XML, OWNER)" +
                                            " VALUES (?,?,?,?,'N',NULL,NULL,?)";
            ps= con.prepareCall(sqlStatement);
            ps.setInt(1,Integer.parseInt(new StringBuffer().append("").append(insertMap.get("transaction_id")).toString()));
            ps.setString(2,new StringBuffer().append("").append(insertMap.get("iupobjectpath")).toString());
            ps.setString(3,new StringBuffer().append("").append(insertMap.get("iupobjecttype")).toString());
            ps.setString(4,new StringBuffer().append("").append(insertMap.get("iupobjectname")).toString());
            ps.setString(5,new StringBuffer().append("").append(insertMap.get("iupobjectowner")).toString());
            ps.execute();
            // Committing on the caller's connection also commits any other uncommitted work on it.
            con.commit();
            ps.close();
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID,new StringBuffer().append("Exception: in finally:").append(e.getMessage()).toString(), null);
	    }
	    finally
	    {
		    SQLHelper.closeStatement(ps);
	    }
    } 
    /**
     * Recognises files of every type, unlike processDriver, which handles one requested type. It
     * records one row per recognised XML file under transaction_id without checking the database
     * for existing objects. Root tags in platform_objects are all distinct, so each file gets at
     * most one row. Exceptions not handled inside the called methods reach the caller.
     */
    public void processAllObjects(String importdir, String module_name,String module_id,String subPath,Connection connection,int transaction_id)
    {
       Document doc = null;
       ArrayList finallyList = new ArrayList();
       // Extends the shared ImportPath in place, as processDriver does, so the two should not both
       // run on one instance with a sub-path.
       ImportPath = new StringBuffer().append(ImportPath).append(subPath).toString();
       File desitination = new File(ImportPath);
	   desitination.mkdirs();
       unzipfile(importdir, ImportPath);
       collectAllFiles(new File(ImportPath));
       int totalFiles = allFiles.size();
       while (!allFiles.empty())
       {
           File fileobj = (File)allFiles.pop();
           if (fileobj.isFile() && fileobj.getName().endsWith(".xml"))
           {
               String iupfileName = fileobj.getAbsolutePath();
               doc = null;
               if (iupfileName != null)
               {
                   doc = parseSysmtemiXML(iupfileName);
               }
               if (doc != null)
               {
                   Element ele = doc.getDocumentElement();
                   String tagName = ele.getTagName();
                   for(int t=0;t<=platform_objects.length-1;t++)
                   {
			          // Only the root tag is compared here; files whose root tag is not in the
			          // table are skipped without a record.
			          if(tagName.equals(platform_objects[t][1]))
			          {
			                HashMap objectListMap =new HashMap();
			                String object_name = getObjectName(ele,platform_objects[t][2]);
			                String user_name = getObjectName(ele,"USER_NAME");
			                if(tagName.equals("ORG_ROLE_PAIR_SPEC"))
			                    user_name="";
			                objectListMap.put("iupobjectpath",iupfileName);
			                objectListMap.put("iupobjectname",object_name);
			                // The stored owner is what getXMLObjectFileName later matches for
			                // Report, Dashboard and Infocenter lookups.
			                objectListMap.put("iupobjectowner",user_name);
			                objectListMap.put("iupobjecttype",platform_objects[t][0]);
			                // Stored as text because insertImportDetails builds every column value
			                // from a string and parses this one back to an int.
			                objectListMap.put("transaction_id",String.valueOf(transaction_id));
			                insertImportDetails(connection,objectListMap);
			            }
                   }
                }
            }
        }
	}

    /**
     * Writes the message at error level under this class's tag, whatever its content.
     */
    public static void log(String message)
    {
		Logger.error(CLASS_ID,message, null);
	}
}

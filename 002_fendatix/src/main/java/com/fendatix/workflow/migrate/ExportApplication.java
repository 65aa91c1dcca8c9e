/*
 * Exports one enterprise's catalog objects from the database into XML files under a chosen folder.
 * main reads the folder, connection settings and enterprise name from a properties file, copies
 * the schema file into the folder, then calls getExportObjects, which looks up the enterprise id
 * and makes sure the staging table SI_CATALOG_EXPORT exists. For each object type in a fixed list
 * it empties that table, runs the matching procedure in package si_xml_sv to fill it, and
 * getXmlfromDatabase writes each row's CLOB to a file in a subfolder named by the row's type. The
 * staging table is shared between the procedure and the reader, so the truncate, procedure, read
 * order for each type must hold.
 */
package com.fendatix.workflow.migrate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Reader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

	/*	Function 		:  Export Operation
	*/


public class ExportApplication extends SystemiParser
{
	/**
	 * Set by main from the properties file; the other methods get these values as parameters
	 * instead of reading the fields.
	 */
	static String pathname=null;
	static String dburl=null;
	static String dbuser=null;
	static String dbpassword=null;
	static String enterprisename=null;
	
    public Connection   getDbconnection(String dburl,String dbuser,String dbpassword)
    {
     // passes the parameters to CreateDbConnection and opens the connection
	  Connection conn=null;
     try
       {
         CreateDbConnection mdbc = new CreateDbConnection();
         // The CreateDbConnection fields are static, so they must be set before getDbconnection is
         // called, and they stay set for every later CreateDbConnection instance.
         CreateDbConnection.dbUrl = dburl;
         CreateDbConnection.dbUser = dbuser;
         CreateDbConnection.dbPasswd = dbpassword;
         // CreateDbConnection logs its own failures and returns null, so conn may be null here;
         // for a jdbc:h2: URL it comes back wrapped by routeCalls.
         conn=mdbc.getDbconnection();
       }
         
       catch(Exception e)
	     {	
		      System.out.println("Database Conection Error-Failure" + e);
		      System.exit(1);
         }
     return conn;    
  
    }




/***************************************************************************************/
    boolean checkTableExist(Connection conn) 
    {
     //this method checks whether the table exists
     // and creates it if it does not; an existing table is not dropped
     
	  ResultSet rset = null;
	  String sqlstmt=null;
	  CallableStatement p_proc = null;
	  Statement stmt4 = null;
		
	  try{
			
		    // Returns one row holding 1 when the table is in the current user's schema and no rows
		    // otherwise, so a missing table falls through the loop to the CREATE below.
		    sqlstmt = "SELECT 1 FROM dual where exists (select table_name from user_tables where TABLE_NAME='SI_CATALOG_EXPORT')";
			stmt4 = conn.createStatement();
			rset=stmt4.executeQuery(sqlstmt);
			while (rset.next())
             {
		        if(rset.getString(1).equals("1"))
		          {
			       return(true); 
		          }	
	         }

           // getXmlfromDatabase reads this table with SELECT * by column position: 1 is the file
           // name, 2 the type folder, 3 the XML CLOB.
           sqlstmt = "CREATE TABLE SI_CATALOG_EXPORT(FILENAME VARCHAR2(500),TYPE_NAME VARCHAR2(50),XMLDATA CLOB)";
           p_proc = conn.prepareCall(sqlstmt);			
           p_proc.execute();
           return(true);
			
       }
      catch(Exception e)
       {	  
		  System.out.println("Export Funcation Failed-Creating SI_CATALOG_EXPORT");
          System.out.println("Reason :" + e); 
          return(false); 
       }
      finally
       {
          try { if(stmt4!=null) stmt4.close(); } catch(Exception ce) {}
          try { if(p_proc!=null) p_proc.close(); } catch(Exception ce) {}
       }
   
    }

/*************************************************************************************/



	//XML write in destination folder
	void writeXmlFile(String filepath,String filename,Clob xmlclob,String totable,int count)
	{ 
      // The CLOB is copied in chunks of at most 1000 characters, and the finished file is then
      // re-read and rewritten indented in place.
      File newFile=null;
	  int l=0;
      char buffer[] = new char[1000]; 
	  FileWriter fw=null;
	  String s  =filepath + File.separator + filename;
	  Reader reader = null;
	  try
	    {
	      reader=xmlclob.getCharacterStream();
	      newFile= new File(s);
		  fw = new FileWriter(newFile);
 		  while ((l = reader.read(buffer)) != -1)
	       {
	        fw.write(buffer, 0, l);
	       }
	      fw.flush();
		  fw.close();
          reader.close();
          boolean xmlcheck=saveDefaultXMLFile(s);
	      // Only a false result, meaning the file could not be parsed or rewritten, is reported.
	      if(xmlcheck);
		  else
		  System.out.println("Error in File :" +s );
	    }
      catch(FileNotFoundException fe ) 
        { 
          // retry with a name built from the object type and the record number
          String tempfilename = totable + count + ".xml";
          // Only a FileNotFoundException takes this path; the third row of type USERS_ALL, for
          // example, is retried as USERS_ALL3.xml in the same folder. Any other exception just
          // prints a message and the row is skipped.
          writeXmlFile(filepath,tempfilename,xmlclob,totable,count); 
        }
     catch(Exception e )
       {   
          System.out.println("XML write function failed");
       }
     finally
       {
          try { if(fw!=null) fw.close(); } catch(Exception ce) {}
          try { if(reader!=null) reader.close(); } catch(Exception ce) {}
       }
    }



/**
 * Returns true only when the inherited parser gives a non-null document; a null result or any
 * exception gives false.
 */
public boolean checkXMLFile(String xmlfile)
{
  //check the proper xml file or not -read each file and parse
  
 int status=0;
 try
   {
  	Document check=parseSysmtemiXML(xmlfile);
    if(check==null)
  	 return false;
    else 
	  return true;

   	}
  catch(Exception e)
    {
	System.out.println("Error in :" + e);
    return false;
   }
    
 }
 
 /**
  * Parses the file and writes the same document back over the same path with two-space
  * indentation; returns false when parsing yields null or the transform throws.
  */
 public boolean saveDefaultXMLFile(String xmlfile)
{
  //parse the xml file and write it back indented
  
 boolean status=false;
 
 Document check=parseSysmtemiXML(xmlfile);
 if(check!=null)
   {
     try
       {
     	  TransformerFactory tf=TransformerFactory.newInstance();
			DOMSource di= new DOMSource(check);
			StreamResult result=new StreamResult(new File(xmlfile));
			Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// This output key is read by the Xalan-based transformers; other transformers may
			// ignore it and use their own indentation.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        	transformer.transform(di, result);
	    	return true;
 		   }
      catch(Exception e)
		{
	    System.out.println("Error in :" + e);
		return status;
		}
		
   	}
  return status;   	
}
 //Execute the procedure
    void   executeXmlProcedure(Connection conn,String totable,int ientId)
     
    {
      // totable comes from the fixed list in getExportObjects and names the procedure inside
      // package si_xml_sv.
      CallableStatement p_proc = null;
      String sqlstmt=null;
	  String errorsfound="";
	  int errorcode=0;
	  try
	   {
        sqlstmt = "begin si_xml_sv." + totable + "(?,?,?); end;";
        p_proc = conn.prepareCall(sqlstmt);
	   
		// The enterprise id is bound as a number through setDouble.
		p_proc.setDouble(1, ientId );
        p_proc.setInt(2,errorcode);
        // Parameters 2 and 3 are both set and registered as outputs, so they act as in-out values
        // that start as 0 and an empty string.
        p_proc.setString(3, errorsfound);
        p_proc.registerOutParameter(2, Types.INTEGER);
        p_proc.registerOutParameter(3, Types.VARCHAR);
		p_proc.execute(); 
		errorcode = p_proc.getInt(2);
		errorsfound = p_proc.getString(3);
		// A nonzero code from the procedure is only printed; the export goes on and reads whatever
		// rows the table holds.
		if(errorcode!=0)
		  System.out.println("Executing Procedure Failed-si_xml_sv." +totable + "  "+ errorcode + " " + errorsfound);
	    conn.setAutoCommit(true);
	  }
    catch(Exception e)
	  {
	    System.out.println("Executing Procedure Failed-si_xml_sv." +totable + "  "+ e);
	  }
    finally
	  {
	    try { if(p_proc!=null) p_proc.close(); } catch(Exception ce) {}
	  }

    }




/**
 * Copies bytes in 1 KB blocks; both streams are closed even when the copy fails, and the exception
 * goes to the caller.
 */
public void  copyFile(File from, File target) throws Exception
{
    FileInputStream fis = new FileInputStream(from);
    FileOutputStream fos = null;
    try
    {
    fos = new FileOutputStream(target);
    byte buf[] = new byte[1024];
    int i = 0;
    while ((i = fis.read(buf)) != -1)
    {
      fos.write(buf, 0, i);
    }
    }
    finally
    {
    fis.close();
    if(fos!=null) fos.close();
    }

   }



/********************************************************************************************/
// get all the xml files from the database
    void getXmlfromDatabase(Connection conn,String totable,String exportpath)
    {
	// l and objectcount rise together, one per row; l also numbers the fallback file name used by
	// writeXmlFile.
	String sqlstmt=null;
	ResultSet rset = null;
	Statement stmt3 = null;
	Clob xmlclob  = null;
	String schemaFile = "ms_application_schema.xsd";
    int l=0;
	int objectcount=0;
	String sname="";
	String myexportpath=null;
	try
	{
	sqlstmt = "SELECT * FROM si_catalog_export";
    stmt3 = conn.createStatement();
    rset = stmt3.executeQuery(sqlstmt);
    while(rset.next())
    {
     l=l+1;
     objectcount=objectcount+1;
     xmlclob =rset.getClob(3) ;
	 myexportpath=exportpath;
     // Each row's TYPE_NAME becomes a subfolder, so one object type can spread its files over
     // several folders.
     myexportpath=myexportpath + File.separator+ rset.getString(2);
	 File file1 = new File(myexportpath);          
     file1.mkdirs();
	 // The schema file is read from the working directory and copied into the row's folder for
	 // every row, overwriting the earlier copy.
	 copyFile(new File(schemaFile), new File(myexportpath + File.separator + schemaFile));
     writeXmlFile(myexportpath,rset.getString(1),xmlclob,totable,l);
     
   }

    // pad the count to a fixed width
    sname=objectcount + "";
    // Pads the count so the number and its spaces fill six characters, e.g. 7 becomes 7 plus five
    // spaces and 42 becomes 42 plus four; six or more digits get no padding. It finishes the line
    // begun by the print in getExportObjects.
    if(sname.length()==1) sname=objectcount + " " + "    ";
    else if(sname.length()==2)
     sname=objectcount + " "  + "   ";
    else if(sname.length()==3)
    sname=objectcount + " "  + "  ";
    else if(sname.length()==4)
     sname=objectcount + " "  + " ";
     else if (sname.length()==5) sname=objectcount + " "  ;
    else if (sname.length()==0) sname=objectcount + " "  + "     " ;
    System.out.println( sname  + " Objects  Exported");
      
    }
   catch(Exception e)
    {
	// An error here stops the remaining rows of this type only; the caller moves on to the next
	// type.
	System.out.println("Export Function Failed");
    }
   finally
    {
	try { if(stmt3!=null) stmt3.close(); } catch(Exception ce) {}
    }
}
/**
 * The folder is made with mkdirs, but success is judged by copying the schema file from the
 * working directory into it, so a missing schema file also returns false and makes main stop.
 */
boolean checkExportPathExist(String exportpath)
{
 String schemaFile ="ms_application_schema.xsd";
 File file1 = new File(exportpath);          
 file1.mkdirs();
 File fromfile=new File(schemaFile);
 File tofile=new File(exportpath + File.separator + schemaFile);
 
 try
  {
   copyFile(fromfile,tofile);
   return true;
  }
 catch(Exception e)
  {	
	  System.out.println("Reason  :" + e);
	  return false;	
  } 
}	
	

/********************************************************************************************/

    private void   getExportObjects(String exportpath,String entname,String dburl,String dbuser,String dbpassword)
    {
	 // Stays 0 when no enterprise matches and also when the lookup throws, including the
	 // NullPointerException from a null connection, so each of these cases ends the program below.
	 int ientId=0;
	 Connection conn=getDbconnection(dburl,dbuser,dbpassword);
     try
	  {
  	    PreparedStatement s1 = conn.prepareStatement("SELECT enterprise_id FROM si_ent WHERE ENTERPRISE_NAME=?");
        s1.setString(1, entname);
        ResultSet rs1 = s1.executeQuery();
        if (rs1.next())
         {
           ientId = rs1.getInt("enterprise_id");
         }
  
      }
    catch(SQLException sqlex)
       {System.out.println("SQL EXCEPTION IN EXECUTE======="+sqlex.toString());}
    catch(Exception ex)
       {System.out.println("EXCEPTION IN EXECUTE======="+ex);}

    if(ientId==0)
     { 
	   System.out.println("Please enter the valid Enterprise");
	   System.exit(1);
     }
	
	
 
  if(checkTableExist(conn))
    { 
   // export all the objects
    String myObjects[][] = 
				{
				 {"USERS_ALL"				  ,"Users                     "},
				 {"REPORTS_ALL"				  ,"Reports                   "},          
				 {"PROCESS_FLOW_LOGICAL_ALL"  ,"Process Flow Logical      "},       
				 {"PROCESS_FLOW_GRAPHICAL_ALL","Process Flow Graphical    "},
				 {"INFOCENTERS_ALL"			  ,"Infocenters               "},
				 {"PUSH_INFOLETS_ALL"		  ,"Push Infolets             "},	 
				 {"INFOLETS_ALL"			  ,"Infolets                  "},    
				 {"actions_all"				  ,"Actions                   "},   
				 {"RUN_INFOLET_ACTIONS_ALL"   ,"Run Infolet Actions       "}, 
				 {"EMAIL_ACTIONS_ALL"		  ,"Email Actions             "}, 
				 {"THRESHOLDS_ALL"			  ,"Thresholds                "},
				 {"LOV_NAMES_ALL"			  ,"Lov's                      "},   
				 {"PARAEMTER_VALUES_ALL"	  ,"Parameter s                "},       
				 {"DASHBOARDS_ALL"			  ,"Dashboards                "},      
				 {"ACTIVITIES_ALL"			  ,"Activities                "},
				 {"ALERTS_ALL"			 	  ,"Alerts                    "},          
		 		 {"APPLICATIONS_ALL"		  ,"Applications              "},
				 {"ESCALATION_ALERTS_ALL"	  ,"Escalation Alerts         "},
				 {"METRIC_GROUP_ALL"		  ,"Metric Groups             "},   
				 {"ORG_ENTITIES_ALL"		  ,"Organization Entities     "},     
				 {"ORG_LEVELS_ALL"			  ,"Organization Levels       "},         
				 {"ORG_ROLES_ALL"		  	  ,"Organization Roles        "},          
				 {"ROLES_ACTIVITIES_ALL"	  ,"Role Activities           "},     
				 {"USER_GROUP_ALL"			  ,"User Groups               "},           

				};
   try
    {
      
      String sqlstmt=null;
      // Types are exported in list order; the first column is the procedure name and the second
      // the padded label shown on the console.
      for( int i=0; i<myObjects.length; i++) 
       {
	     // Emptying the staging table first keeps the previous type's rows from being written
	     // again under this type.
	     sqlstmt = "truncate table si_catalog_export";
		 Statement stmt5 = conn.createStatement();
		 try { int update = stmt5.executeUpdate(sqlstmt); } finally { stmt5.close(); }
		 System.out.print(" .. Exporting " + myObjects[i][1] +"          ");
		 executeXmlProcedure(conn,myObjects[i][0], ientId);
		 getXmlfromDatabase(conn, myObjects[i][0],exportpath);
      }
    }
    catch(Exception e)
    {
	// An exception from the truncate lands here and ends the export of all remaining types; the
	// procedure and reader calls handle their own errors.
	System.out.println("Error in ExportObjects");
    }
     }     
   }



/********************************************************************************************/
	
    public static void main(String[] args) 
	{
      try
	   {
	         Properties prop = new Properties();
             // args[0] must name a properties file with the keys pathName, dbUrl, dbUser, dbPasswd
             // and enterpriseName; a missing argument or unreadable file ends up in the IO error
             // branch.
             InputStream is = new FileInputStream(args[0]);
	         prop.load(is);
             is.close();
	         pathname=(prop.getProperty("pathName"));
		     dburl=(prop.getProperty("dbUrl")); 
		     dbuser=(prop.getProperty("dbUser")); 
		     dbpassword=(prop.getProperty("dbPasswd")); 
			 enterprisename=(prop.getProperty("enterpriseName")); 
      	     ExportApplication ob1=new ExportApplication();
	         System.out.println("******************************************************************************");
	         System.out.println("SYSTEMi Copyright \u00a9 2000-2004, FendaTix, Inc. All rights reserved.");
	         System.out.println("Platform 3.7");
	         System.out.println("welcome to Export Utility");
	         System.out.println("******************************************************************************");
	         System.out.println("Export Path Name\t  =>" + pathname);
	         System.out.println("Database URL \t          =>" +dburl);
	         System.out.println("Database User Name \t  =>"  + dbuser);
	         // Only the password is masked; the other settings are echoed as read.
	         System.out.println("Database Password  \t  =>"  + "********");
	         System.out.println("Enterprise name           =>"  + enterprisename);
	         System.out.println("******************************************************************************");
	 if(ob1.checkExportPathExist(pathname))
	  {
   	    ob1.getExportObjects(pathname,enterprisename,dburl,dbuser,dbpassword);
      }
	  else
	   {
         System.out.println("Export Path Can not be Created");
		 System.out.println("Export Terminate unsuccessFully");
		 System.exit(1);
       }

     // Printed whenever getExportObjects returns, since its fatal cases call System.exit instead
     // of returning.
     System.out.println("Export Terminate SuccessFully");
	  }

 catch(Exception e)
  {	  
	  System.out.println("IO error");
      System.out.println("Export Terminate unSuccessFully");
  } 
	      System.out.println("******************************************************************************");
   }   
}

/*
 * Imports one application definition from an XML export file into the database. copyMain creates
 * an instance for the file and calls processApplication, which parses the file and checks that the
 * root tag is APPLICATION_SPEC. processApplicationDetails then collects each child element's first
 * value into a map, translating some values through lookup queries, and finds any existing
 * application id for the enterprise and name. It writes a version record holding the old exported
 * configuration, calls a 22-parameter stored procedure, and commits or rolls back by the returned
 * error code. The static nSuccess counter is shared by all instances and counts imports that
 * produced a nonzero id.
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
import java.util.Map;

import java.sql.Clob;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImportApplication extends SystemiParser
{
    protected static final String CLASS_ID 			= "application";
	private String 	XML_filename 	= null;
	private String 	LOG_filename 	= null; 
	/**
	 * Static, so it counts across every copyMain call; TotalObjectImported hands the total to
	 * ImportDriver.
	 */
	public static int nSuccess = 0;
	
	/**
	 * The 22 placeholders match param_application one to one, so placeholder i is element i-1.
	 * That is why error_code is read at 21, error_message at 22 and the in/out application_id at
	 * 2.
	 */
	private static String STORED_PROC_NAME_APPLICATION  = "call si_app_sv.process_ent_application(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)" ;
	/**
	 * These names are the keys of the params map built in processApplicationDetails, and their
	 * order must match both the placeholders and paramTypes_application.
	 */
	static String[] param_application =
	{
		"enterprise_name","application_id","application_name","max_connections","database_url","db_login",
		"db_password","property_xml","database_type","database_version","lite_agent_name",
		"vendor_application_id","archive_period_interval","archive_period_interval_type",
		"comments","start_date","end_date","created_by","last_updated_by","xml",
		"error_code","error_message"
	};
	// second value of each pair: 0 = input only, 2 = in/out parameter
	public static int[][] paramTypes_application =
	{
		{Types.VARCHAR,0},{Types.INTEGER,2},{Types.VARCHAR,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0},
		{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0},
		{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0},
		{Types.VARCHAR,0},{Types.DATE,0},{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},
		{Types.INTEGER,2},{Types.VARCHAR,2}
	};

	/**
	 * Only stores the file name; parsing waits until processApplication.
	 */
	public ImportApplication(String in_filename)
	{
		this.XML_filename = in_filename;
	}
	/**
	 * Returns the id from processApplicationDetails, or 0 when the file name is null, parsing
	 * returns null or the root tag is not APPLICATION_SPEC.
	 */
	public int processApplication(Connection connection, String sEntName) 
	{
		int nGenAppId =0;
		Document doc = null;
		
		if(XML_filename != null)
		{
			 // Inherited from SystemiParser; a null result skips the import below.
			 doc = parseSysmtemiXML(XML_filename);	
		}

		if(doc != null)
		{
			// A wrong root element is logged and nothing is imported.
			if(!(doc.getDocumentElement().getTagName().equals("APPLICATION_SPEC")))
			{
				log(" The Given XML is not APPLICATION SPEC XML");
				return 0;
			}
			nGenAppId = processApplicationDetails(connection, doc, sEntName);
		}	
		return nGenAppId;
	}
	
	public static void main(String [] args)
	{
		String sfilename = "D:\\Test-EXPORT\\APPLICATION\\METRICSTREAM.XML";
		String sEnterpriseName = "MNC";
		
	}
	public static void TotalObjectImported()
	{
		ImportDriver.TotalObjectImported(ImportApplication.nSuccess);
		
	}
	/**
	 * Entry point for one file. It returns nothing, so the outcome shows only in the log and in
	 * nSuccess.
	 */
	public static void copyMain(Connection connection,String as_filename,String as_entname)
	{
		int nGenAppId =0;
		log("Entering in to the ImportApplication.java");
		ImportApplication ImportApp = new ImportApplication(as_filename);	
		nGenAppId = ImportApp.processApplication(connection,as_entname);
		// Any failure path returns 0, including a wrong root, a stop on the version check, a
		// procedure error code and an SQLException, so only a real id counts.
		if(nGenAppId != 0){
			ImportApplication.nSuccess++;
		}
		log("Genereated Application Id=>"+nGenAppId);
		
	}
	private int processApplicationDetails(Connection connection, Document doc, String sEnterpriseName)
	{
		Element docEle = doc.getDocumentElement();
		
		int nAppId =0,nLength = 0, enterpriseid = 0;
		String sGenAppId = null;
		String sEntName = "SYSTEMI",sAppName = null,sAppVersion=null;
		Clob sOldImage=null;
		Node valueNode = null,valueNodes = null;
		String tagName = null,sDisplay_input = null;
		String nodeValue = null;
		int createdby=0,lastupdatedby=0;
		// The enterprise and user ids are read from static fields of ImportDriver, so they must be
		// set before this method runs.
		enterpriseid = ImportDriver.enterpriseid;
		createdby = ImportDriver.createdby;
		lastupdatedby = ImportDriver.lastupdatedby;
		
		log("  ROOT ELEMENT == "+docEle.getTagName());
		NodeList nl = docEle.getChildNodes();
		NodeList nodeList = null;
		NodeList valueNodeList = null;
		NodeList chkTag = null;
		// Maps tag name to text; if a tag appears twice, the later value wins because put
		// overwrites.
		Map<String, String> hMap = new HashMap<String, String>();;
		 
		nLength = nl.getLength();
		for (int i = 0; i<nl.getLength(); i++)
		{
			Node n = nl.item(i);
		   
			// Elements without children are skipped, so an empty tag such as <COMMENTS/> never
			// reaches the map and its parameter ends up null.
			if (n.hasChildNodes())
			{
				if (n.getNodeType() == Node.ELEMENT_NODE)
				{
			   		tagName = n.getNodeName();
					
			   		valueNodeList = n.getChildNodes();
			   		int valueNodeType =  valueNodeList.item(0).getNodeType();
			   		// Only the first child is read; for a text child this is its text, and for an
			   		// element child the DOM returns null.
			   		nodeValue = valueNodeList.item(0).getNodeValue();
			   		
			   		// The name and version are also kept in locals because the id lookup and the
			   		// version record calls need them.
			   		if(tagName.equals("APPLICATION_NAME"))
			   		{
			   			sAppName = nodeValue;
			   		}
		   
			   		else if(tagName.equals("VERSION_NUMBER"))
			   		{
			   			sAppVersion = nodeValue;
			   		}
			   		else if(tagName.equals("APPLICATION_TYPE"))
			   		{
						PreparedStatement st4 = null;
						try
						{
							// Replaces the application type name with its vendor_application_id,
							// for example a matching row with id 7 stores "7". With no matching
							// row, or a logged failure, the original name text goes into the map.
							st4 = connection.prepareStatement("SELECT vendor_application_id FROM si_vendor_applications WHERE application_name=?");
							// Built only for the log line; the query itself runs with bound
							// parameters.
							String sQuery = "SELECT vendor_application_id FROM si_vendor_applications WHERE application_name='"+nodeValue+"'";
							
							log("Executing -  "+sQuery);
							st4.setString(1, nodeValue);
							ResultSet rs4 = st4.executeQuery();

							if (rs4.next())
							{
								nodeValue = String.valueOf(rs4.getInt("vendor_application_id"));

							}
							
							rs4.close();
							st4.close();

						}

						catch(SQLException sqle)
						{
							log("SQL EXCEPTION IN EXECUTE======="+sqle.toString());

						}

						catch(Exception e)
						{
							log("EXCEPTION IN EXECUTE======="+e );
						}
						finally
						{
							SQLHelper.closeStatement(st4);
						}
			   			
			   		}
			   		else if(tagName.equals("ARCHIVE_PERIOD_TYPE"))
			   		{
							PreparedStatement st4 = null;
							try
							{
								// Turns the archive period meaning into its lookup_code under
								// lookup type ARCHIVE_DISP_IN_TYPE, and keeps the original text
								// when no row matches.
								st4 = connection.prepareStatement("SELECT lookup_code FROM si_lookups WHERE lookup_type=? and meaning=?");

								String sArchiveMeaning = "ARCHIVE_DISP_IN_TYPE";
								String sQuery = "SELECT lookup_code FROM si_lookups WHERE lookup_type='"+sArchiveMeaning+"' and meaning='"+nodeValue+"'";
								
								log("Executing -  "+sQuery);
								st4.setString(1, sArchiveMeaning);
								st4.setString(2, nodeValue);
								ResultSet rs4 = st4.executeQuery();

								if (rs4.next())
								{
									nodeValue = rs4.getString("lookup_code");

								}

								rs4.close();
								st4.close();

							}

							catch(SQLException sqle)
							{
								log("SQL EXCEPTION IN EXECUTE======="+sqle.toString());

							}

							catch(Exception e)
							{
								log("EXCEPTION IN EXECUTE======="+e );
							}
							finally
							{
								SQLHelper.closeStatement(st4);
							}
			   			
			   		}
			   		
			   		else if(tagName.equals("START_DATE"))
			   		{
							PreparedStatement st4 = null;
							try
							{
								
								String sQuery = "SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as startdate from dual";
								log("Executing -  "+sQuery);
								// The database parses the text with to_date and its default
								// format, then TO_CHAR rewrites it as 'mm dd yyyy hh:mi'. The
								// rewritten string replaces the value; on failure the raw text is
								// kept.
								st4 = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");

								st4.setString(1, nodeValue);
								ResultSet rs4 = st4.executeQuery();
								if (rs4.next())
								{
									nodeValue = rs4.getString("startdate");

								}

								rs4.close();
								st4.close();
							}

							catch(SQLException sqle)
							{
								log("SQL EXCEPTION IN EXECUTE======="+sqle.toString());

							}

							catch(Exception e)
							{
								log("EXCEPTION IN EXECUTE======="+e );
							}
							finally
							{
								SQLHelper.closeStatement(st4);
							}
			   			
			   		}
			   		
			   		else if(tagName.equals("END_DATE"))
			   		{
							PreparedStatement st4 = null;
							try
							{
								
								String sQuery = "SELECT TO_CHAR(to_date('"+nodeValue+"'),'mm dd yyyy hh:mm') as startdate from dual";
								log("Executing- "+sQuery);
								// Same conversion as START_DATE; the result is read through the
								// alias startdate.
								st4 = connection.prepareStatement("SELECT TO_CHAR(to_date(?),'mm dd yyyy hh:mi') as startdate from dual");

								st4.setString(1, nodeValue);
								ResultSet rs4 = st4.executeQuery();
								if (rs4.next())
								{
									nodeValue = rs4.getString("startdate");

								}

								rs4.close();
								st4.close();

							}

							catch(SQLException sqle)
							{
								log("SQL EXCEPTION IN EXECUTE======="+sqle.toString());

							}

							catch(Exception e)
							{
								log("EXCEPTION IN EXECUTE======="+e );
							}
							finally
							{
								SQLHelper.closeStatement(st4);
							}
			   			
			   		}
			   		// Every element with children is stored here, whether or not one of the
			   		// branches above changed its value.
			   		hMap.put(tagName, nodeValue);
				}
			}
			 
		}//end of Initial for loop
		java.util.HashMap<String,String > params=null;
		CallableStatement cs = null;
		try
		{
			params=new java.util.HashMap<String,  String>();
			
			// Looks up an existing application for this enterprise and name. If none matches,
			// nAppId stays 0 and 0 is sent as application_id.
			PreparedStatement st2 = connection.prepareStatement("SELECT application_id as abc FROM si_ent_applications WHERE enterprise_id=? and application_name=?");

			String sQuery = "SELECT application_id as abc FROM si_ent_applications WHERE enterprise_id='"+enterpriseid+"' and application_name='"+sAppName+"'";
			log(sQuery);
			st2.setString(1, String.valueOf(enterpriseid));
			st2.setString(2, sAppName);
			ResultSet rs2 = st2.executeQuery();
			if (rs2.next())
			{
				nAppId = rs2.getInt("abc");
			}
			rs2.close();
			st2.close();
			
			sOldImage =null;
			// The current configuration is exported before any change, so the version record can
			// keep it as the old image.
			sOldImage =ImportDriver.exportGoodConfiguredxml(connection, nAppId, "APPLICATION");
			log("old image : "+sOldImage);
			// A result of "1" ends the import with 0 before the procedure is called.
			if((ImportDriver.insertVersionRecord(connection,sAppName,"APPLICATION", sAppVersion,sOldImage)).equals("1")){
				return 0;
			}
	
			
			// Tags missing from the XML yield null from hMap.get. error_code and error_message are
			// not put because they are only filled by the procedure.
			params.put("enterprise_name",sEnterpriseName);
			params.put("application_id",String.valueOf(nAppId));
			params.put("application_name",hMap.get("APPLICATION_NAME"));
			params.put("max_connections",hMap.get("MAXIMUM_NUMBER_OF_CONNECTIONS"));
			params.put("database_url",hMap.get("DATABASE_URL"));
			params.put("db_login",hMap.get("DATABASE_LOGIN"));
			params.put("db_password",hMap.get("DATABASE_PASSWORD"));
			params.put("property_xml",hMap.get("PROPERTY_XML"));
			params.put("database_type",hMap.get("DATABASE_TYPE"));
			params.put("database_version",hMap.get("DATABASE_VERSION"));
			params.put("lite_agent_name",hMap.get("LITE_AGENT_NAME"));
			params.put("vendor_application_id",hMap.get("APPLICATION_TYPE"));
			params.put("archive_period_interval",hMap.get("DEFAULT_ARCHIVE_PERIOD") );
			params.put("archive_period_interval_type",hMap.get("ARCHIVE_PERIOD_TYPE"));
			params.put("comments",hMap.get("COMMENTS"));
			params.put("xml",hMap.get("XML"));
			params.put("created_by",String.valueOf(createdby));
			params.put("last_updated_by",String.valueOf(lastupdatedby));
			params.put("start_date",hMap.get("START_DATE"));
			params.put("end_date",hMap.get("END_DATE"));
						
					
			log("Executing the Procedure si_app_sv.process_application");
			
			// SQLHelper binds each name in param_application to its value in params, using the
			// type and in/out flag at the same index.
			cs = SQLHelper.prepareCallableStatement(connection, param_application, paramTypes_application,
					STORED_PROC_NAME_APPLICATION, params, true);
			
			cs.execute();
			
			// The positions follow param_application: 21 is error_code, 2 is the in/out
			// application_id, 22 is error_message.
			int nErrorCode = cs.getInt(21);
			nAppId = cs.getInt(2);
			log("Application id="+nAppId);
			String sErrorMsg = cs.getString(22);
			log("error code no.:"+nErrorCode);
			cs.close();
			
			if (nErrorCode != 0)
			{
				connection.rollback();
				log("error_alert======="+sErrorMsg);
				
			}
			else
			{
				connection.commit();
				
			}
			// The version record is updated after either commit or rollback, with the id the
			// procedure returned. The id is reset to 0 only after this call, so callers see
			// failure.
			ImportDriver.updateVersionRecord(connection, sAppName, "APPLICATION", sAppVersion, nAppId);
			if (nErrorCode != 0)
			{
				nAppId = 0;
			}
				
		}

		catch(SQLException sqle)
		{
			log("SQL EXCEPTION IN EXECUTE======="+sqle.toString());
			// The rollback has its own try, so a failed rollback is only logged and 0 is still
			// returned.
			try
			{
				connection.rollback();
			}
			catch(SQLException rbe)
			{
				log("SQL EXCEPTION IN ROLLBACK======="+rbe.toString());
			}
			nAppId = 0;
		}

		catch(Exception e)
		{
			log("EXCEPTION IN EXECUTE======="+e );
		}
		finally
		{
			// Covers the paths where an exception skipped the close after execute.
			SQLHelper.closeStatement(cs);
		}
		log("Finshed the Execution in ImportApplication");
		// If a non-SQL exception occurs, the id found so far is returned. That may be the existing
		// application's id, or 0.
		return nAppId;
	}
	/**
	 * Sends every message from this class through ImportDriver.log, so all import output goes to
	 * one place.
	 */
	private static void log(String str)
	{
		ImportDriver.log(str);
	}
	
	
}

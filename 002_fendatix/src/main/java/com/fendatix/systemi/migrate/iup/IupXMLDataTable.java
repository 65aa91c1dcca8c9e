/*
 * Moves data-table definitions, a row in SI_DATA_TABLES plus its SI_DATA_COLUMNS rows, between an
 * XML export file and the database. For import or uninstall, createResultXML first merges the XML
 * with the current database rows and writes a ".result" file. That file is parsed again, and its
 * table details and then each column are written through two stored procedures. Before the table
 * is written, a version record is inserted; after the columns, any bundled table data is applied.
 * Table ids come from ConvertData lookups by name, and the inherited enterpriseid field must be
 * set before any of this runs, because the SQL and procedure parameters read it.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class IupXMLDataTable extends IupXMLlayer implements
		ObjectImportIf {

	public static int createdby = 1;
	public static int lastupdatedby = 1;
	/**
	 * Starts at 0; importDataTableObject and uninstallDataTableObject set it to 1 when they reach
	 * their end without an exception, and they leave any other non-zero value unchanged.
	 */
	public int process_status = 0;

	/**
	 * Resolves names to database ids (table, column, user); the import, uninstall and
	 * result-building paths all use it.
	 */
	ConvertData convert = new ConvertData();
    private static final String CLASS_ID = "IupXMLDataTable";
    /**
     * The nine placeholders map one-to-one, in order, onto dataTable_names and
     * dataTable_names_types, so all three must change together.
     */
    private static String STORED_PROC_NAME_DATA_TABLE =
		"call SI_APP_SV.process_data_table(?,?,?,?,?,?,?,?,?)";
    private static String STORED_PROC_NAME_DATA_COLUMNS =
			"call SI_APP_SV.process_data_column(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	
    
    static String[] dataTable_names = { "X_MODE", "x_table_name","x_table_id","x_tablespace",
		"x_enterprise_id", "x_user_id", "x_description",
		"error_code", "error_message" };
    /**
     * Each pair is {JDBC type, flag}. The entries flagged 2 are exactly the positions read back
     * after execute in processDataTableDetails: x_table_id at 3, error_code at 8 and error_message
     * at 9.
     */
    public static int[][] dataTable_names_types = { { Types.VARCHAR, 0 },
	{ Types.VARCHAR, 0 }, {Types.INTEGER ,2},
	{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
	{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 },
	{ Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
    /**
     * Parameter names for the sixteen placeholders of STORED_PROC_NAME_DATA_COLUMNS, in call
     * order. There is no hide-flag entry, so HIDE_FLAG is written by a separate UPDATE after the
     * call.
     */
    static String[] data_column_values = { "X_MODE", "x_table_id","x_table_name",
		"x_enterprise_id", "x_user_id", "x_column_id", "x_column_name",
		"x_column_title", "x_column_type", "x_column_seq", "x_width",
		"x_required", "x_unique", "x_description", "error_code",
		"error_message" };
    /**
     * Pairs {JDBC type, flag} aligned with data_column_values. Entries flagged 2 are the positions
     * read after execute: x_column_id at 6, error_code at 15 and error_message at 16.
     */
    public static int[][] data_column_Types = { { Types.VARCHAR, 0 },
	{ Types.INTEGER, 0 },{ Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
	{ Types.INTEGER, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 0 },
	{ Types.VARCHAR, 0 }, { Types.VARCHAR, 0 }, { Types.INTEGER, 0 },
	{ Types.INTEGER, 0 }, { Types.VARCHAR, 0 }, { Types.VARCHAR, 0 },
	{ Types.VARCHAR, 0 }, { Types.INTEGER, 2 }, { Types.VARCHAR, 2 } };
    /**
     * Each row is {parent tag, object-list code, XML element, label}. The same "ByDefault" and
     * "datacolumns" tag-to-code pairs are switched on in processDataTableetails.
     */
    static String[][] objectListArray = {
	{ "ByDefault", "IUP-DATATABLES",
	  "DATA_TABLE_DETAILS", "DataTable Details" },
	{ "datacolumns", "IUP-DATACOLUMNS",
	  "DATA_COLUMNS", "DataTable Column Details" } };

    /**
     * Hands the shared objectListArray to the base implementation, so the two object kinds listed
     * there decide which elements it builds.
     */
    public Element getModifiedObjectElement(Connection sourceConn,
    									String type, Document documentIn,
    									String parentTag)
    {
    	return getBaseModifiedObjectElement(sourceConn, type,
    								documentIn, parentTag, objectListArray);
    }


	// Query that returns no rows; used when the table id is not known
	private static String failed_query = "select 1 from dual where 1=2";

	/**
	 * Builds a DATA_COLUMN_DETAILS element for one table. Each DATA_COLUMNS element of siElement
	 * is merged with the matching database row for that column name. The full database column list
	 * is then compared against the XML to adjust the result. A tableid of 0 means the table is not
	 * in the database yet.
	 */
	public Element processDataColumnsDetails(Connection con, Element siElement,
			Document doc, int tableid) {
		
	        Element mainSportListElement = doc.createElement("DATA_COLUMN_DETAILS");
		    ResultSet rs = null;
		    PreparedStatement ps = null;
		    String objectlist = "IUP-DATACOLUMNS";
		    String dataColumnSQL = null;
		    try {
		    	
		    	NodeList datatableColumns = siElement.getElementsByTagName("DATA_COLUMNS");
				String[][] columns = createstringarray(con, objectlist);
				for (int j = 0; j <= (datatableColumns.getLength() - 1); j++) {
					Node mainNode = datatableColumns.item(j);
					String colname=getObjectName((Element) mainNode,"COLUMN_NAME");
				    // For a table not yet in the database (tableid 0), failed_query returns no
				    // rows. Each XML column is then merged against an empty result set and carries
				    // only its XML values.
				    if(tableid!=0)
				    	dataColumnSQL = new StringBuffer().append( "SELECT COLUMN_NAME, COLUMN_TITLE, COLUMN_TYPE, WIDTH,COLUMN_SEQUENCE,REQUIRED_FLAG,UNIQUE_FLAG,DESCRIPTION, HIDE_FLAG, TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,TO_CHAR(END_DATE,'dd-MON-yyyy') AS END_DATE,"+
					"XML,COMMENTS FROM SI_DATA_COLUMNS where table_id=").append(tableid).append("  and column_name='").append(formatGivenName(colname)).append("'").toString();
				    else
				    	dataColumnSQL =failed_query;
								
					debuglog(CLASS_ID, dataColumnSQL);
					ps = SQLHelper.prepareStatement(con, dataColumnSQL);
					if (ps != null) {
						rs = SQLHelper.executeQuery(con, ps);
						String sCleaning_type = "SINGLENODE";
						// Each column node is merged with its own single-column query result, so
						// the cleaning type is SINGLENODE.
						Element chlidElement = combineXMLandDatabaseValues(rs,(Element) mainNode, doc,sCleaning_type,columns,"DATA_COLUMNS",objectlist,con);
						mainSportListElement.appendChild(chlidElement);
						// Closed inside the loop because ps and rs are reassigned on every pass;
						// the finally block only sees the last pair.
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(ps);
					}
				}
				
				String sCleaning_type = "SINGLENODE";
				String objectName = "";
				// The second query returns every column of the table, with no name filter, so
				// columns that exist only in the database also reach checkNodesToDelete.
				if(tableid!=0)
				dataColumnSQL = new StringBuffer().append( "SELECT COLUMN_NAME, COLUMN_TITLE, column_type, WIDTH,COLUMN_SEQUENCE,REQUIRED_FLAG,UNIQUE_FLAG,DESCRIPTION, HIDE_FLAG,TO_CHAR(START_DATE,'dd-MON-yyyy') AS START_DATE,"+
		"TO_CHAR(END_DATE,'dd-MON-yyyy') AS END_DATE,XML,COMMENTS FROM SI_DATA_COLUMNS where table_id=").append(tableid).append("").toString();
					else
						dataColumnSQL =failed_query;
				
				debuglog(CLASS_ID, dataColumnSQL);
				ps = SQLHelper.prepareStatement(con, dataColumnSQL);
				if (ps != null) {
					rs = SQLHelper.executeQuery(con, ps);
					// COLUMN_NAME is the key that pairs database rows with XML DATA_COLUMNS nodes.
					// The returned element replaces the one built by the loop.
					mainSportListElement = checkNodesToDelete(mainSportListElement,GetResultsetNodes(rs,columns,doc,"DATA_COLUMNS","DATABASE_XML" ),siElement,"DATA_COLUMNS",doc,columns,new String[]{"COLUMN_NAME"},"DATA_COLUMNS",sCleaning_type,objectlist,con);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
		    }catch(Exception e)
		    {
		    	// Any failure is only logged, and whatever part of the element was already built
		    	// is returned to the caller.
		    	errorlog(CLASS_ID, "Processing Data columns..", "Processing", "" + e);	
		    }
			finally {
				try {
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				catch (Exception ee) {
				}
			}
		    
		    return mainSportListElement;
	}
			
	/**
	 * Builds the comparison document for one data-table XML file. The file's table details are
	 * merged with the SI_DATA_TABLES row for the same name and enterprise, then column details are
	 * added. The document is finalised with getUpdatedElement and written to the input name plus
	 * ".result". Returns that file name, which the import, uninstall and plan methods then parse.
	 */
	public String createResultXML(Connection con, String filename) {

		Element mainSportListElement = null;
		int reportId = 0;
		String operation="";
		String user_name = "DataTable";
		String objectlist = "IUP-DATATABLES";
		String dataTabledataSQL = "";
		String trendDataSQL = "";
		String tabletrendDataSQL = "";
		String inputName = null;
		String tableName ="";

		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			
			Document xmlDoc = createSystemiXML();
			Document OutputDoc = parseSysmtemiXML(filename);
			Element OutputEl = OutputDoc.getDocumentElement();

			mainSportListElement = xmlDoc.createElement(OutputEl.getNodeName());
			// inputName is returned even on failure. It stays null if the exception comes before
			// this line, holds the RESULT_XML value if it comes before the ".result" name is
			// built, and holds the new file name otherwise.
			inputName = getObjectName(OutputEl, "RESULT_XML");
			tableName =  getObjectName(OutputEl, "TABLE_NAME");
			debuglog(CLASS_ID, "object name" + tableName);
			String version_number = getObjectName(OutputEl, "VERSION_NUMBER");
			
			// processDataColumnsDetails treats a 0 here as a table with no database rows.
			reportId = convert.getDataTableId(con,enterpriseid,tableName) ;

			// Filters by the instance field enterpriseid, which importObject, uninstallObject and
			// deleteObject assign before calling in.
			dataTabledataSQL = new StringBuffer().append( "SELECT \tTABLE_NAME,DESCRIPTION,XML,COMMENTS,"+
	        "Si_iup_Sv.si_xml_get_user_name(created_by) USER_NAME FROM SI_DATA_TABLES where TABLE_NAME='").append(formatGivenName(tableName)).append("' AND enterprise_id="+enterpriseid+"")
			.toString();
			ps = SQLHelper.prepareStatement(con, dataTabledataSQL);
			if (ps != null) {
				rs = SQLHelper.executeQuery(con, ps);
				// The table-level merge uses the DATA_TABLE_SPEC cleaning type and the
				// IUP-DATATABLES column list.
				Element datatableDetailElement = combineXMLandDatabaseValues(rs,OutputEl, xmlDoc, "DATA_TABLE_SPEC",createstringarray(con, objectlist),"DATA_TABLE_DETAILS",objectlist,con);
				mainSportListElement.appendChild(datatableDetailElement);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}	
	
			Element columnDetailElement = processDataColumnsDetails(con,OutputEl, xmlDoc,reportId);
			mainSportListElement.appendChild(columnDetailElement);

			
			Element updatedElement = getUpdatedElement(mainSportListElement,xmlDoc);
						
			// The result file sits beside the input, for example "dt.xml" becomes "dt.xml.result".
			inputName = new StringBuffer().append(filename).append(".result")
			.toString();
	 		documentToString(xmlDoc, updatedElement, inputName);			
		}
		
		catch (Exception e) {
			errorlog(CLASS_ID, "Processing Data Table..", "createResultXML", "" + e);
			
		}
		finally {
			try {
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);				
			} catch (Exception ee) {
			}
		}
		return inputName;
    }

    /**
     * Parses the named XML file and flattens one section into a list of row maps. "ByDefault"
     * selects DATA_TABLE_DETAILS and "datacolumns" selects DATA_COLUMNS; any other tag, or a
     * failure, gives null.
     */
    public ArrayList processDataTableetails(Connection con, String inputName, String parentTagName)
    {
		ArrayList dataListArray = null;
		String objectlist = "IUP-DATATABLES";

		String dataRetriveSQL = "";

		try {
			Document OutputDoc = parseSysmtemiXML(inputName);
			Element OutputEl = OutputDoc.getDocumentElement();
			if(parentTagName.equals("ByDefault"))
				dataListArray = getArrayList(OutputEl,createstringarray(con, objectlist),"DATA_TABLE_DETAILS",con);
			else if(parentTagName.equals("datacolumns"))
				dataListArray = getArrayList(OutputEl,createstringarray(con, "IUP-DATACOLUMNS"),"DATA_COLUMNS",con);
		}	
		catch (Exception e) {
			errorlog(CLASS_ID, "Processing Data Table", "ShowExecutionPlan", "" + e);
		}
		return dataListArray;
    }

	/**
	 * Writes one column through process_data_column, then sets its HIDE_FLAG. Only the operations
	 * INSERT, UPDATE and DELETE, derived from the row's IUP_MESSAGE, do anything. Commits on
	 * success and rolls back on a non-zero error code. Returns the dataTableId it was given, not
	 * the column id.
	 */
	public int processDataColumnsDetails(Connection con, HashMap dataWriteHashMap, int enterpriseId,int dataTableId,int createdBy,String tableName)
	{
		CallableStatement cs = null;
		String objectList = "IUP-DATACOLUMNS";
		String operation = null;
		try {
			// The "" prefix turns a null operation into the text "null", so the equals checks
			// below never throw and simply skip the row.
			operation = "" + getOperationdetails(con,objectList,""+dataWriteHashMap.get("IUP_MESSAGE"));
			if(operation.equals("INSERT") || operation.equals("UPDATE") || operation.equals("DELETE"))
			{
				// The existing id is sent as x_column_id; the procedure's own value at position 6
				// replaces it after the call.
				int dataColumnId = convert.getDataColumnId(con,dataTableId,""+dataWriteHashMap.get("COLUMN_NAME") );
				HashMap procParams = new HashMap();
				procParams.put("X_MODE", operation);
				procParams.put("x_table_id", String.valueOf(dataTableId));
				procParams.put("x_table_name",tableName );
				procParams.put("x_user_id",String.valueOf(createdBy) );
				// Uses the enterpriseid field, not the enterpriseId parameter, so the field must
				// already hold the target enterprise.
				procParams.put("x_enterprise_id", String.valueOf(enterpriseid));
				procParams.put("x_column_id",String.valueOf(dataColumnId));
				procParams.put("x_column_name",dataWriteHashMap.get("COLUMN_NAME"));
				procParams.put("x_column_title",dataWriteHashMap.get("COLUMN_TITLE"));
				procParams.put("x_column_seq",dataWriteHashMap.get("COLUMN_SEQUENCE"));
				procParams.put("x_width",dataWriteHashMap.get("WIDTH"));
				procParams.put("x_column_type",dataWriteHashMap.get("COLUMN_TYPE"));
				procParams.put("x_required",dataWriteHashMap.get("REQUIRED_FLAG"));
				procParams.put("x_unique",dataWriteHashMap.get("UNIQUE_FLAG"));
				procParams.put("x_description",dataWriteHashMap.get("DESCRIPTION"));
				debuglog(CLASS_ID, "Executing the Process Columns");
				cs = SQLHelper.prepareCallableStatement(con,data_column_values,data_column_Types,STORED_PROC_NAME_DATA_COLUMNS,procParams,true);
				cs.execute();
				// Positions are 1-based in data_column_values order: 15 is error_code, 6 is
				// x_column_id and 16 is error_message.
				int errorCode = cs.getInt(15);
				dataColumnId = cs.getInt(6);
				String errorMsg = cs.getString(16);
				cs.close();
				if (errorCode != 0) {
					con.rollback();
					errorlog(CLASS_ID,
							 "Import DataTable Columns .. Column Name.."+dataWriteHashMap.get("COLUMN_NAME"),
							 operation, "" + errorMsg);
				} else {
					con.commit();
				}
						
				// Runs for INSERT and UPDATE whatever the procedure's error code was. It uses the
				// column id the procedure returned and commits on its own.
				if(!operation.equals("DELETE"))
				{
					try {
						
						String hideColumnQuery = new StringBuffer().append("update si_data_columns set HIDE_FLAG=? where  table_id=").append(dataTableId).append(" and column_id=").append(dataColumnId).append("").toString();
						debuglog(CLASS_ID, hideColumnQuery);
						cs = con.prepareCall(hideColumnQuery);
						cs.setString(1,(String) dataWriteHashMap.get("HIDE_FLAG"));
						cs.execute();
						con.commit();
						cs.close();
						
					} catch (SQLException e) {
						errorlog(CLASS_ID,
								 "Import DataTable Columns .. Column Name.."+dataWriteHashMap.get("COLUMN_NAME"),
								 operation, "" + e);
					} catch (Exception e) {
						errorlog(CLASS_ID,
								 "Import DataTable Columns .. Column Name.."+dataWriteHashMap.get("COLUMN_NAME"),
								 operation, "" + e);
					}
				}
			}
		} catch (SQLException e) {
			errorlog(CLASS_ID,
					 "Import DataTable Columns .. Column Name.."+dataWriteHashMap.get("COLUMN_NAME"),
					 operation, "" + e);
		} catch (Exception e) {
			errorlog(CLASS_ID,
					 "Import DataTable Columns .. Column Name.."+dataWriteHashMap.get("COLUMN_NAME"),
					 operation, "" + e);
		} finally {
			// Also reached when cs was never created or was already closed; the empty catch
			// absorbs the resulting exception.
			try {
				cs.close();
			} catch (Exception ee) {
			}
		}
		return dataTableId;
    }

	/**
	 * Writes the table row through process_data_table for INSERT or UPDATE and commits it, or
	 * rolls back on a non-zero error code. Returns the table id: the procedure's value after a
	 * call, otherwise the id found by name. It returns 0 if an exception comes before the lookup
	 * completes, and callers stop on 0.
	 */
	public int processDataTableDetails(Connection con, HashMap dataWriteHashMap, int enterpriseId,int createdBy)
	{
		CallableStatement cs = null;
		String objectList = "IUP-DATATABLES";
		int dataTableId = 0;
		String operation = null;
		try {
			operation = "" + getOperationdetails(con,objectList,""+dataWriteHashMap.get("IUP_MESSAGE"));
			// Looked up before the operation check, so a row whose operation is neither INSERT nor
			// UPDATE still returns the existing id and lets its columns be processed.
			dataTableId = convert.getDataTableId(con,enterpriseId,""+dataWriteHashMap.get("TABLE_NAME"));
			if(operation.equals("INSERT") || operation.equals("UPDATE"))
			{
				int addDel = 1;
				int addUpdVal = 1;
				HashMap procParams = new HashMap();
				procParams.put("X_MODE", operation);
				procParams.put("x_table_id", String.valueOf(dataTableId));
				procParams.put("x_table_name",dataWriteHashMap.get("TABLE_NAME"));
				procParams.put("x_description",dataWriteHashMap.get("DESCRIPTION"));
				procParams.put("x_enterprise_id", String.valueOf(enterpriseId));
				procParams.put("x_user_id", String.valueOf(createdBy));
				
				debuglog(CLASS_ID, "Executing the process_DataTable procedure");
				cs = SQLHelper.prepareCallableStatement(con,dataTable_names,dataTable_names_types,STORED_PROC_NAME_DATA_TABLE,procParams,true);
				cs.execute();
				int errorCode = cs.getInt(8);
				// Overwrites the looked-up id. For a new table the lookup gives 0 and the
				// procedure returns the generated id, which callers then use for the columns.
				dataTableId = cs.getInt(3);
				debuglog(CLASS_ID, "Generated DataTable Id=>"+dataTableId );
				String errorMsg = cs.getString(9);
				debuglog(CLASS_ID, "error code no.:" + errorCode);
				cs.close();
				if (errorCode != 0) {
					con.rollback();
					errorlog(CLASS_ID,
							 "Import DataTable",
							 operation, "" + errorMsg);
				} else {
					con.commit();
				}
						
			}
		} catch (SQLException e) {
			errorlog(CLASS_ID,
					 "Import DataTable",
					 operation, "" + e);
		} catch (Exception e) {
			errorlog(CLASS_ID,
					 "Import DataTable",
					 operation, "" + e);
		} finally {
			try {
				cs.close();
			} catch (Exception ee) {
			}
		}
		return dataTableId;
    }
		
    /**
     * Imports one data table from an XML file. It builds and parses the result file, and applies
     * only the table data when checkProcessRequired says nothing changed. Otherwise it records a
     * version, writes the table, then each column, then the table data, and finally updates the
     * version record. Errors are logged, not thrown.
     */
    public void importDataTableObject(Connection con, String inputName,
            				int enterpriseId, int createdBy, double migrationId)
    {
	    HashMap dataWriteHashMap = null;
	    ArrayList dataListArray = null;
	    try {
    		debuglog(CLASS_ID, "Executing the importlovObject");
    		// createResultXML writes the merged ".result" file and returns its name, so everything
    		// below reads the merged document, not the raw input.
    		Document doc = parseSysmtemiXML(createResultXML(con, inputName));
    		Element rootElement = doc.getDocumentElement();
    		String objectlist = "IUP-DATATABLES";
    		// Even when no definition change is needed, bundled table data is still applied from
    		// the original input file.
    		if (!checkProcessRequired(rootElement))
    		{
    			debuglog(CLASS_ID,
    					 "Processing Not needed for " + inputName);
    			debuglog(CLASS_ID, "Try to update table data..");
    			importTableData(con, inputName, enterpriseId, createdBy,
    						migrationId, "DataTable");
    			return;
    		}
    		String[][] columns = createstringarray(con, objectlist);
    		dataListArray = getXMLHashMap(rootElement, columns,"DATA_TABLE_DETAILS",con, objectlist);
    		if (dataListArray.size() > 0)
    		{
    			// Only the first DATA_TABLE_DETAILS entry is used; a data-table file describes one
    			// table.
    			dataWriteHashMap = (HashMap) dataListArray.get(0);
    			dataWriteHashMap = CleanHashmap(dataWriteHashMap,columns);
    		}
    		
    		double modeltiplrecords = 1;
            Iupmoduleversion objectConfXML = new Iupmoduleversion();
    		String objectName =  ""+dataWriteHashMap.get("TABLE_NAME");
    	    String userName =  ""+dataWriteHashMap.get("USER_NAME");
    		// The creator named in the XML (USER_NAME, produced by si_xml_get_user_name in
    		// createResultXML) is mapped to a local user id for the procedure calls. Version
    		// records use createdBy instead.
    		int user_id_create = convert.getUserId(con,enterpriseId,userName);
    		debuglog(CLASS_ID,
    				 "Getting the previous status of the object");
    		int dataTableId = convert.getDataTableId(con,enterpriseId,objectName);
    		// For an existing table, the version record stores its current exported configuration,
    		// captured before processDataTableDetails changes it.
    		if (dataTableId != 0)
    			modeltiplrecords = objectConfXML.insertVersionRecord(con,
    										dataTableId, objectName,
    										"DataTable", "",
    									objectConfXML.exportGoodConfiguredxml(
    										con, dataTableId,
    										"DATATABLE",enterpriseId),
    										createdBy, migrationId);
    		
    		debuglog(CLASS_ID, "Processing the dataTables");
    		
    		int iTableId = processDataTableDetails(con,dataWriteHashMap,enterpriseId,user_id_create);
    		// A 0 id means the table write failed or never happened, so columns, data and the
    		// version update are all skipped.
    		if (iTableId == 0)
				return;
    		// A newly created table gets its version record only now, with no prior configuration,
    		// because its id did not exist before.
    		if (dataTableId == 0 && iTableId != 0) 
				modeltiplrecords = objectConfXML.insertVersionRecord(con,
										iTableId, objectName,
										"DataTable", "", null,
										createdBy, migrationId);
    		
    		String[][] columnsSec = createstringarray(con, "IUP-DATACOLUMNS");
    		dataListArray = getXMLHashMap(rootElement, columnsSec,"DATA_COLUMNS", con,"IUP-DATACOLUMNS");
    		// Columns are written after the table because each call needs iTableId, the id the
    		// table procedure returned.
    		for (int i = 0; i <= (dataListArray.size() - 1); ++i) {
    			dataWriteHashMap = CleanHashmap((HashMap) dataListArray.get(i),
    						     columnsSec);
    			int iColumnId = processDataColumnsDetails(con, dataWriteHashMap,
    								  enterpriseId,
    								  iTableId,
    								  user_id_create,objectName);
    		}
    		debuglog(CLASS_ID, "try to import objects");
    		importTableData(con, inputName, enterpriseId, createdBy,migrationId, "DataTable");			
    		// modeltiplrecords is the value returned by whichever insertVersionRecord ran, or 1 if
    		// none did.
    		objectConfXML.updateVersionRecord(con, createdBy, iTableId,
				      modeltiplrecords, "DataTable");
    		
    		if (this.process_status == 0)
				this.process_status = 1;
    	} catch (Exception e) {
    		errorlog(CLASS_ID, "Importing DataTable", "Import", "" + e);
    	}
    }
	
    /**
     * Applies row data carried with a data table; any type other than "DataTable" returns at once.
     * Every INSERT statement from processTableDatas runs, each committed, before any UPDATE
     * statement runs. The first exception stops the rest, but statements already committed stay.
     */
    public void importTableData(Connection con, String inputName,
    		      int enterpriseId, int createdBy, double migrationId,
    		      String type)
    {
    	try {
			String objectlist = "IUP-DATATABLES";
			ArrayList dataList = null;
			if (!type.equals("DataTable"))
			return;
			
			debuglog(CLASS_ID, "Getting the statements");
			dataList = processTableDatas(con, inputName,type);
			if (dataList != null) {
				for (int i = 0; i <= (dataList.size() - 1); i++) {
					String dataInsertQrytoImport = (String) ((HashMap) dataList.get(i)).get("INSERT");
					debuglog(CLASS_ID, "Running query..");
					debuglog(CLASS_ID,dataInsertQrytoImport);
					SQLHelper.executeUpdate(con,
							dataInsertQrytoImport);
					con.commit();
				}
				// Second pass over the same list. The UPDATE statements go through
				// executeSQLStatmentForDataTable instead of SQLHelper.executeUpdate.
				for (int i = 0; i <= (dataList.size() - 1); i++) {
					String dataQrytoImport = (String) ((HashMap) dataList.get(i)).get("UPDATE");
					debuglog(CLASS_ID, "Running query..");
					debuglog(CLASS_ID,dataQrytoImport);
					executeSQLStatmentForDataTable(con, dataQrytoImport);
					con.commit();
				}
			}
			
    	} catch (Exception e) {
    		errorlog(CLASS_ID, "Importing Tables Data-", "Import", "" + e);
    	}
    	
    }

    /**
     * Mirrors importDataTableObject for removal. It merges and parses the file, and returns early
     * if no processing is required. It then passes the table and each column through the same
     * process methods, whose operations come from the merged IUP_MESSAGE values. Finally it
     * deletes the version record. No version snapshot is taken and no table data is applied.
     */
    public void uninstallDataTableObject(Connection con, String inputName,
    							  int enterpriseId, int createdBy,
    							  double migrationId)
    {
    	HashMap dataWriteHashMap = null;
    	ArrayList dataListArray = null;
    	try {
    		debuglog(CLASS_ID, "Executing the ");
    		Document doc = parseSysmtemiXML(createResultXML(con, inputName));
    		Element rootElement = doc.getDocumentElement();
    		String objectlist = "IUP-DATATABLES";
    		if (!checkProcessRequired(rootElement)) {
    			debuglog(CLASS_ID,
    					 "Processing Not needed for " + inputName);
				return;
    		}
    		
    		String[][] columns = createstringarray(con, objectlist);
    		dataListArray = getXMLHashMap(rootElement, columns,"DATA_TABLE_DETAILS", con,objectlist);
    		if (dataListArray.size() > 0)
    		{
    			dataWriteHashMap = (HashMap) dataListArray.get(0);
    			dataWriteHashMap = CleanHashmap(dataWriteHashMap, columns);
    		}
    		
    		Iupmoduleversion objectConfXML = new Iupmoduleversion();
    		String objectName = ""+dataWriteHashMap.get("TABLE_NAME");
    		String userName = ""+dataWriteHashMap.get("USER_NAME");
    		int user_id_create = convert.getUserId(con,enterpriseId,userName);
    		debuglog(CLASS_ID,
    				 "Getting the previous status of the object");
    		int dataTableId = convert.getDataTableId(con,enterpriseId,objectName);
    		
    		debuglog(CLASS_ID, "Processing the dataTables");
    		// processDataTableDetails calls its procedure only for INSERT or UPDATE. For other
    		// operations it returns the id found by name, so the columns can still be handled,
    		// including DELETE.
    		int iTableId = processDataTableDetails(con, dataWriteHashMap, enterpriseId, user_id_create);
    		if (iTableId == 0)
				return;
    		
    		String[][] columnsSec = createstringarray(con, "IUP-DATACOLUMNS");
    		dataListArray = getXMLHashMap(rootElement, columnsSec,"DATA_COLUMNS", con,"IUP-DATACOLUMNS");
    		for (int i = 0; i <= (dataListArray.size() - 1); ++i) {
    			dataWriteHashMap = CleanHashmap((HashMap) dataListArray.get(i),
    						     columnsSec);
    			int iColumnId = processDataColumnsDetails(con, dataWriteHashMap,
    								  enterpriseId,
    								  iTableId,
    								  user_id_create,objectName);
    		}			
    		debuglog(CLASS_ID, "object version");
    	
			// Uses the migrationId passed in, which uninstallObject fills with its
			// sourceMigrationId argument.
			objectConfXML.deleteVersionRecord(con, createdBy, iTableId,
							  migrationId, "DataTable");
			
    		if (this.process_status == 0)
				this.process_status = 1;
    	} catch (Exception e) {
    		errorlog(CLASS_ID, "Uninstalling - DataTable-", "Uninstall", "" + e);
    	}
    
    }
	
	/**
	 * Removes the SI_DATA_TABLES row and all SI_DATA_COLUMNS rows for the given table id, commits
	 * once after both deletes, then deletes the table's version record.
	 */
	public void deleteDataTableObject(Connection sCon, int iIdToDelete, int iPortNumber, int createdBy, double migrationId) {
		try { String query1 = new StringBuffer().append("DELETE FROM si_data_tables where table_id=").append(iIdToDelete).append("").toString();
		debuglog(CLASS_ID, query1);
		SQLHelper.executeUpdate(sCon, query1);
		String deleteColumnsQuery = new StringBuffer().append("DELETE FROM si_data_columns where table_id=").append(iIdToDelete).append("").toString();
		debuglog(CLASS_ID, deleteColumnsQuery);
		SQLHelper.executeUpdate(sCon, deleteColumnsQuery);
		sCon.commit();
		Iupmoduleversion objectConfXML = new Iupmoduleversion();
		objectConfXML.deleteVersionRecord(sCon, createdBy, iIdToDelete,migrationId, "DataTable");
		}
		catch (Exception e) {
			errorlog(CLASS_ID, "Uninstalling -Deleting DataTable-", "Delete", "" + e);
		}
	}

/**
 * Sets the enterpriseid field first, because createResultXML and the column procedure parameters
 * read the field, not a parameter.
 */
public boolean importObject(Connection con, int sourceEnv, String filetoImport, String filetoImportEncrString, String environment, int enterpriseid, int createdBy, double migrationId, String environmentName) {
	boolean bResult = false;
	this.enterpriseid = enterpriseid;
	importDataTableObject(con, filetoImport, enterpriseid, createdBy,migrationId);
	return bResult;
	}

	public boolean uninstallObject(Connection con, String filetoImport, String filetoImportEncrString, String environment, int enterpriseid, int createdBy, double migrationId, String environmentName, String srcEnvironment, int sourceEnv, double sourceMigrationId) {
	boolean bResult = false;
	this.enterpriseid = enterpriseid;
	uninstallDataTableObject(con, filetoImport, enterpriseid, createdBy, sourceMigrationId);
	return bResult;
	}

	public boolean deleteObject(Connection con, String objectname, String environment, String environmentName, int enterpriseid, int createdBy, double migrationId, String environmentValue, String userName, int sourceEnv, double sourceMigrationId) {
	boolean bResult = false;
	this.enterpriseid = enterpriseid;
	// sourceEnv is what gets passed as the id of the table to delete, and enterpriseid fills the
	// iPortNumber slot.
	deleteDataTableObject(con, sourceEnv, enterpriseid, createdBy, sourceMigrationId);
	return bResult;
	}
	
	/**
	 * parentTagName is ignored; the result file is built the same way for every tag.
	 */
	public String createResultXML(Connection con, String filename,
							String parentTagName)
	{
		return createResultXML(con, filename);
	}
	  
	/**
	 * Builds the result file and reports whether checkProcessRequired finds work to do in it.
	 */
	public boolean getObjectExecutionPlan(Connection con, String inputFileName,
										  String parentObjectName)
	{
		String fResultFileName = createResultXML(con,
												 inputFileName);
		Document doc = parseSysmtemiXML(fResultFileName);
		Element rootElement = doc.getDocumentElement();
		if (checkProcessRequired(rootElement)) 
		{
			return true;
		}
		else
			return false;
			
	}
	  
	/**
	 * Reads the named file directly, without building a result file first, and returns the rows
	 * for the section chosen by parentTagName.
	 */
	public ArrayList showExecutionPlan(Connection con, String inputFileName,
							 String parentTagName, String parentObjectName)
	{
		return processDataTableetails(con, inputFileName, parentTagName);
	}
}

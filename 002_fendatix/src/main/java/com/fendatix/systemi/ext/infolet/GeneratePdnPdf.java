package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.client.servlet.servant.Reportsprintmakepdf;
import com.fendatix.systemi.client.util.TemplateUtils;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundNumber;
import com.fendatix.systemi.util.SystemThread;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class fetches the FO from the stored procs and generates PDFs using that FO, stores them in the repository 
 * and updates the ms_pcn_distribution_list table with the filename and the repository locator joined by "#ms_attach_delimiter#".
 */
public class GeneratePdnPdf {

	/**
	 * CLASS_ID is both the log tag and the label used when borrowing the pooled connection.
	 */
	private static final String CLASS_ID = "GeneratePdnPdf";
	private static final String TEMPLATE = "report/MS_PCN_PDN_PDF_OUTPUT.fo.vm";
	private static final String SUCCESS_LABEL = "success";
	private static final String FAIL_LABEL = "fail";

	/**
	 * Generates Change Management PDFs for the given PDN and each of its profile numbers.  
	 * @return An array of size 2 holding the PDR type and a status string starting with either "success" or "fail"
	 */
	public  Object[] generate(String pdnNumber) throws Exception {
	    
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet resultSet = null;    
		// Index 0 holds the PDR type as text and stays null when the PDN has no row. Index 1 holds
		// the status.
		String[] retValue = new String[2];
		boolean errorOccurred = false;
		try {
			// One transactional connection serves every statement. Nothing is committed until all
			// profiles are processed, so a PDN's attachment updates land together.
			connection = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);

			DocRepository repository = (DocRepository)Controller.getComponent(Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
			
			String query  = "SELECT PDR_TYPE FROM MS_PCN_DISTRIBUTION_LIST WHERE PDR_NUMBER = ?" ;
			statement = connection.prepareStatement(query);
			statement.setString (1, pdnNumber);
			
			resultSet = statement.executeQuery();
			// Only the first matching row's PDR_TYPE is read. An unknown PDN leaves index 0 null
			// and ends with "fail".
			if (resultSet.next()) {
				int reportType = resultSet.getInt("PDR_TYPE");
				retValue[0] = String.valueOf(reportType);
				
				String pdfTitle = "";
				// Any type other than 1 or 2 gets the non-standard title, although getFoContent
				// only handles types 1 to 3.
				if (reportType == 1) {
					pdfTitle = "FSC-MEGAPRUNE Internal Letter for PDN - ";
				} else if (reportType == 2) {
					pdfTitle = "FSC-STD-LTB Customer Letter for PDN - ";
				} else {
					pdfTitle = "FSC-NON-STD-LTB Customer Letter for PDN - ";
				}
			
				String tempPathName = Controller.getProperties().getProperty("TEMP_DIRECTORY", "");
				// A separator is appended only to a non-empty path that lacks one, so "/tmp"
				// becomes "/tmp/". An empty property leaves the .fo file relative to the working
				// directory.
				if (tempPathName.length() > 0 && tempPathName.charAt(tempPathName.length() - 1) != '/') {
					tempPathName += '/';
				}
				
				// Every profile of this PDN stores its PDF under this same file name.
				String pdfFileName = pdfTitle + pdnNumber + ".pdf";
				
				// Each item is a List of size three: profile number, order request date and shipment request date.
				List result = getPdrProfileList(connection, pdnNumber);
				// An empty list skips the loop and still reports success, with no PDF stored.
				Iterator it = result.iterator();
				
				File tempFile = null;
				while(it.hasNext()) {
					Writer foStream = null;
					Reader inStream = null;
					byte[] output = null;
					String pdfLocator = null;
					
					List profileAndDatesPair = (ArrayList)it.next();
					String profileNumberAsString = (String) profileAndDatesPair.get(0);
					Date orderReqDate = (Date) profileAndDatesPair.get(1);
					Date shipReqDate = (Date) profileAndDatesPair.get(2);
					
					
					try {
						// Get the FO for the PDN and profile number and save it to the file 
						tempFile = new File(tempPathName + pdnNumber + profileNumberAsString + ".fo");
						foStream = new FileWriter(tempFile);						
						// parseInt throws NumberFormatException for a non-numeric or null profile
						// number. The outer handler catches it and rolls back.
						generateFO(connection, foStream, pdnNumber,
								   reportType, Integer.parseInt(profileNumberAsString), orderReqDate, shipReqDate);
						
					} catch (IOException ioException)
					  {
						Logger.error(CLASS_ID, "IO Error while generating fo " , ioException);
					  	retValue[1] = FAIL_LABEL;
						return retValue;
					  } finally {
						// Closing the writer flushes the FO to disk before the FileReader below
						// opens the same file.
						if (foStream != null) {
							foStream.close();
					  	}
					}
						
					try {
						// Use the FO to create a PDF and save it in memory
						Reportsprintmakepdf  pdfMaker = new Reportsprintmakepdf();
						inStream = new FileReader(tempFile);
						output = pdfMaker.xmlToPdfBytes(inStream);
						// An empty error string from the maker means success. Any text aborts the
						// whole PDN with "fail".
						if(!"".equals(pdfMaker.getPdfError())) {
							Logger.error(CLASS_ID, "FOP error while generating pdf " + pdfMaker.getPdfError(), null);
							retValue[1] = FAIL_LABEL;
							return retValue;
						}
					} catch (IOException ioException)
					  {											
						Logger.error(CLASS_ID, "IO Error while generating fo " , ioException);
						retValue[1] = FAIL_LABEL;
						return retValue;
					  } finally {
						if (inStream != null) {
							inStream.close();					
						}
						// The .fo file is removed whether or not the PDF was built.
						if (tempFile != null) {
							tempFile.delete();
						}
				  	  }
					
					InputStream inputStream = null;
					try {
						inputStream = new ByteArrayInputStream(output);
						pdfLocator = repository.put(inputStream, repository.newId(connection, pdfFileName , 1L, 1L, 1L), pdfFileName);
						
					} catch(IOException ioException)
					  {
						Logger.error(CLASS_ID, "IO Exception while storing PDF ", ioException);
						retValue[1] = FAIL_LABEL + " - " + ioException.getMessage();
						return retValue;
					  } finally {
						if (inputStream != null) {
							inputStream.close();
						}
					  }
					
					// Update the table with the information about the PDF
					updateAttachmentLocator(connection, pdnNumber,  profileNumberAsString, pdfFileName + "#ms_attach_delimiter#" + pdfLocator, output.length, orderReqDate, shipReqDate);												
				}

				retValue[1] = SUCCESS_LABEL;
			} else {
				retValue[1] = FAIL_LABEL;
			}
			
			// Commits every attachment update from the loop at once.
			connection.commit();
			
		} catch (SQLException sqlException){
			errorOccurred = true;
			retValue[1] = FAIL_LABEL + " - " + sqlException.getMessage();
			Logger.error(CLASS_ID, "SQLException while running the " + CLASS_ID + " java infolet ", sqlException);
		} catch (Exception e){
		    errorOccurred = true;
			retValue[1] = FAIL_LABEL + " - " + e.getMessage();
			Logger.error(CLASS_ID, "Exception while running the " + CLASS_ID + " java infolet ", e);
		} finally {
		    // Rolls back when an exception reached one of the handlers above or the status is not success.
		    if ((errorOccurred || !SUCCESS_LABEL.equals(retValue[1])) && connection != null) {
		        try {
		            connection.rollback();
		        } catch (SQLException rollbackException) {
		            Logger.error(CLASS_ID, "SQLException while rolling back in the " + CLASS_ID + " java infolet ", rollbackException);
		        }
		    }

		   	SQLHelper.closeResultSet(resultSet);
		    SQLHelper.closeStatement(statement);
			// The connection goes back to the pool on every path, including the early "fail"
			// returns.
			Controller.getConnectionPool().returnConnection(connection);
		}		
		return retValue;	    
	}
	
	/** This method gets the distinct profile numbers and request dates for a given pdn.
	 * @param connection a SQL connection
	 * @param pdrNumber  pdn number
	 * @throws SQLException
	 * @returns list a list of Lists holding [0] profileNumber, [1] orderRequestDt, [2] shipmentReqDt
	 */	
	private List getPdrProfileList(Connection connection, String pdrNumber ) throws SQLException {
		// DISTINCT yields one entry per profile and date combination, so a profile with two
		// different date pairs gets two PDFs. Null dates come back as null.
		List result = new ArrayList();
		
		String query = "SELECT DISTINCT PROFILE_NUMBER, ORDER_REQ_DT, SHIPMENT_REQ_DT FROM MS_PCN_DISTRIBUTION_LIST WHERE PDR_NUMBER = ?";
		PreparedStatement preparedStatement = null;
	    ResultSet resultSet = null;
		try {
			preparedStatement = connection.prepareStatement(query);
			preparedStatement.setString(1, pdrNumber);
			resultSet = preparedStatement.executeQuery();
			while (resultSet.next()) {
				List row = new ArrayList();

				row.add(resultSet.getString("PROFILE_NUMBER"));
				row.add(resultSet.getDate("ORDER_REQ_DT"));
				row.add(resultSet.getDate("SHIPMENT_REQ_DT"));
				result.add(row);
			}
		}  catch (SQLException exception){
			// Logs and rethrows so that generate rolls back.
			Logger.error(CLASS_ID, "SQL exception while getting profile numbers for pdn " + pdrNumber, null);
			throw exception;
		} finally {
	   	  	SQLHelper.closeResultSet(resultSet);
		    SQLHelper.closeStatement(preparedStatement);			
		}
		return result;
	}
	
	/** This method generates a FO for the given PDN and Profile number.
	 * @param connection a SQL connection
	 * @param writer
	 * @param pdrNumber the pdn number
	 * @param pdrType 1 - Megaprune, 2 - Std Ltb, 3 - Non Std LTB 
	 * @param profileNumber
	 * @param orderReqDate
	 * @param shipmentReqDate
	 * @throws SQLException
	 * @throws IOException
	 */
	private void generateFO(Connection connection, Writer writer,
			               String pdrNumber, int pdrType, int profileNumber, Date orderReqDate, Date shipmentReqDate) throws SQLException, IOException {
		HashMap dataMap = new HashMap();
		
		Clob clob = getFoContent(connection, pdrNumber, pdrType, profileNumber, orderReqDate, shipmentReqDate);
		// For a type outside 1 to 3 the clob is null. Nothing is written and the .fo file stays
		// empty.
		if (clob != null) {
    		CharStreamCopier csc = new CharStreamCopier(clob.getCharacterStream(), writer);
			// The template reaches the FO content through "headerSection". The copier targets the
			// same writer the template renders into.
			dataMap.put("headerSection", csc);
			TemplateEngineAdapter engine = TemplateUtils.getTemplateAdapter(TEMPLATE);
			try {
				engine.generateResult(TEMPLATE, "CUSTOM_TEMPLATEROOT", dataMap, writer,
						              null, null, (SystemThread.getThreadLocale() == null ? null : SystemThread.getThreadLocale()),
    						          SystemThread.getThreadTimeZone());				
			} catch (IOException ioException) {
				Logger.error(CLASS_ID, "Generation of FO failed in java infolet.", ioException);
				throw ioException;
			}
		}
	}
	
	/** Executes one of the three PL/SQL stored procedures depending on the pdn type and
	 * returns a records that contains the FO in string format.	
	 * @param connection a SQL connection
	 * @param pdrNumber the pdn number
	 * @param pdrType 1 - Megaprune, 2 - Std Ltb, 3 - Non Std LTB 
	 * @param profileNumber
	 * @param orderReqDate
	 * @param shipmentReqDate
	 * @returns clob  containing the FO string
	 * @throws SQLException
	 */
	private Clob getFoContent(Connection connection, String pdrNumber, int pdrType, int profileNumber, Date orderReqDate, Date shipmentReqDate) throws SQLException {
		// 1, 2 and 3 map to Megaprune, standard LTB and non-standard LTB. Any other value returns
		// null.
		if (pdrType == 1) {
			return getMegapruneData(connection, pdrNumber, profileNumber);
		} else if (pdrType == 2) {
			return getStdLtbData(connection, pdrNumber, profileNumber, orderReqDate, shipmentReqDate);
		} else if (pdrType == 3) {
			return getNonStdLtbData(connection, pdrNumber, profileNumber, orderReqDate, shipmentReqDate);
		} else {
			return null;
		}
	}
	
	/** Executes a PL/SQL stored procedure that returns a records that contains the FO in string 
	 * format and returns it.
	 * @param connection a SQL connection
	 * @param pdrNumber the pdn number
	 * @param profileNumber
	 * @returns clob  containing the FO string
	 * @throws SQLException
	 */
	private Clob getMegapruneData(Connection connection, String pdrNumber, int profileNumber) throws SQLException {
		String procedure = "ms_pcn_pdf_output.Megaprune_Distributed_PDF";
		
		List parameters = new ArrayList();
		
		// Direction: 0 - IN, 1 - OUT
		SQLHelper.StoredProcedureParameter spParam1 = new SQLHelper.StoredProcedureParameter(pdrNumber, Types.VARCHAR, 0);
		// Order must match the procedure's signature: PDR number, profile number, then the OUT
		// CLOB, status and message. This type takes no request dates.
		parameters.add(spParam1);
		
		SQLHelper.StoredProcedureParameter spParam2 = new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0);
		parameters.add(spParam2);
		
		SQLHelper.StoredProcedureParameter spParam3 = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
		parameters.add(spParam3);
		
		SQLHelper.StoredProcedureParameter spParam4 = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
		parameters.add(spParam4);
		
		SQLHelper.StoredProcedureParameter spParam5 = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
		parameters.add(spParam5);
		
		SQLHelper.callStoredProcedure(connection, procedure, parameters);
		
		// Only -1 signals failure, with its message in the last OUT parameter. Any other status
		// returns the CLOB.
		int retValue = AroundNumber.parseInt(String.valueOf(spParam4.data), 0);
		if(retValue == -1)
		  throw new SQLException((String)spParam5.data);

		return (Clob) spParam3.data;
	}

	/** Executes a PL/SQL stored procedure that returns a records that contains the FO in string 
	 * format and returns it.
	 * @param connection a SQL connection
	 * @param pdrNumber the pdn number
	 * @param profileNumber
	 * @returns clob  containing the FO string
	 * @throws SQLException
	 */
	private Clob getStdLtbData(Connection connection, String pdrNumber, int profileNumber, Date orderReqDate, Date shipmentReqDate) throws SQLException {
		String procedure = "ms_pcn_pdf_output.Std_Ltb_Pdf";
		
		List parameters = new ArrayList();
		
		// Same layout as Megaprune, with the order and shipment request dates inserted as IN
		// parameters 3 and 4.
		SQLHelper.StoredProcedureParameter spParam1 = new SQLHelper.StoredProcedureParameter(pdrNumber, Types.VARCHAR, 0);
		parameters.add(spParam1);
		
		SQLHelper.StoredProcedureParameter spParam2 = new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0);
		parameters.add(spParam2);
		
		SQLHelper.StoredProcedureParameter spParam3 = new SQLHelper.StoredProcedureParameter(orderReqDate, Types.DATE, 0);
		parameters.add(spParam3);
		
		SQLHelper.StoredProcedureParameter spParam4 = new SQLHelper.StoredProcedureParameter(shipmentReqDate, Types.DATE, 0);
		parameters.add(spParam4);

		SQLHelper.StoredProcedureParameter spParam5 = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
		parameters.add(spParam5);

		SQLHelper.StoredProcedureParameter spParam6 = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
		parameters.add(spParam6);
		
		SQLHelper.StoredProcedureParameter spParam7 = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
		parameters.add(spParam7);
		
		SQLHelper.callStoredProcedure(connection, procedure, parameters);
		
		// -1 means failure, with the message in parameter 7. Any other status returns the CLOB in
		// parameter 5.
		int retValue = AroundNumber.parseInt(String.valueOf(spParam6.data), 0);
		if(retValue == -1)
		  throw new SQLException((String)spParam7.data);

		return (Clob) spParam5.data;
	}
	
	/** Executes a PL/SQL stored procedure that returns a records that contains the FO in string 
	 * format and returns it.
	 * @param connection a SQL connection
	 * @param pdrNumber the pdn number
	 * @param profileNumber
	 * @returns clob  containing the FO string
	 * @throws SQLException
	 */
	private Clob getNonStdLtbData(Connection connection, String pdrNumber, int profileNumber, Date orderReqDate, Date shipmentReqDate) throws SQLException {
		String procedure = "ms_pcn_pdf_output.Non_Std_Ltb_Pdf";
		
		List parameters = new ArrayList();
		
		// Same parameter layout and status handling as Std_Ltb_Pdf.
		SQLHelper.StoredProcedureParameter spParam1 = new SQLHelper.StoredProcedureParameter(pdrNumber, Types.VARCHAR, 0);
		parameters.add(spParam1);
		
		SQLHelper.StoredProcedureParameter spParam2 = new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0);
		parameters.add(spParam2);
		
		SQLHelper.StoredProcedureParameter spParam3 = new SQLHelper.StoredProcedureParameter(orderReqDate, Types.DATE, 0);
		parameters.add(spParam3);
		
		SQLHelper.StoredProcedureParameter spParam4 = new SQLHelper.StoredProcedureParameter(shipmentReqDate, Types.DATE, 0);
		parameters.add(spParam4);

		SQLHelper.StoredProcedureParameter spParam5 = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
		parameters.add(spParam5);

		SQLHelper.StoredProcedureParameter spParam6 = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
		parameters.add(spParam6);
		
		SQLHelper.StoredProcedureParameter spParam7 = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
		parameters.add(spParam7);
		
		SQLHelper.callStoredProcedure(connection, procedure, parameters);
		
		int retValue = AroundNumber.parseInt(String.valueOf(spParam6.data), 0);
		if(retValue == -1)
		  throw new SQLException((String)spParam7.data);

		return (Clob) spParam5.data;
	}
	
	/**
	 * This method updates the attachment locator in the ms_pcn_distribution_list for
	 * the given PDN and Profile Number
	 * @param connection a SQL connection
	 * @param pdrNumber the pdr number 
	 * @param profileNumber the profile number
	 * @param attachmentLocator Pdf's locator
	 * @param byteLength Pdf's size in bytes
	 * @param orderReqDate
	 * @param shipmentReqDate
	 */
	private void updateAttachmentLocator(Connection connection, String pdrNumber, String profileNumber, String attachmentLocator, int byteLength, Date orderReqDate, Date shipmentReqDate)
	                    throws SQLException {
	    
		// A null date needs "is null", because "= ?" never matches NULL in SQL. A placeholder is
		// added only for a non-null date.
		String query = "UPDATE MS_PCN_DISTRIBUTION_LIST SET ATTACHMENT_LOCATOR = ?, APPROX_SIZE = ? WHERE PDR_NUMBER = ? AND PROFILE_NUMBER = " +
						 		"? " + (orderReqDate == null ? "AND ORDER_REQ_DT is null " : "AND ORDER_REQ_DT = ? ") + (shipmentReqDate == null ? "AND SHIPMENT_REQ_DT is null " : "AND SHIPMENT_REQ_DT=? ");

	    PreparedStatement statement = null; 
		try {
		    statement = connection.prepareStatement(query);
			statement.setString(1, attachmentLocator);
			// Divide by 1024 to get the number of Kb 
			statement.setInt(2, (int) Math.ceil(byteLength/1024.0));
			statement.setString(3, pdrNumber);
			statement.setString(4, profileNumber);
			// Date binds follow the four fixed ones in order. With a null order date, the shipment
			// date takes index 5.
			int increment = 5;
			if (orderReqDate != null) {
				statement.setDate(increment++, orderReqDate);
			}
			if (shipmentReqDate != null) {
				statement.setDate(increment++, shipmentReqDate);
			}

			// Updates every row with this PDN, profile and date pair, matching the DISTINCT
			// grouping that built the list.
			statement.executeUpdate();
		} catch (SQLException exception){
			Logger.error(CLASS_ID, "SQL exception while updating the attchment locator for pdr " + pdrNumber + " and profile_number " + profileNumber, null);
			throw exception;
		} finally {
		    SQLHelper.closeStatement(statement);
		}
	}	
}

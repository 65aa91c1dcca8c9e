/*
 * For one PCN number, reads its details row, fetches a qualification section chosen by PCN type,
 * then for each distinct distribution profile builds a PDF and records it. Each profile's PDF is
 * made in order: an XSL-FO file is written to the temp directory from a Velocity-style template
 * fed with three stored-procedure CLOB sections, the file is closed, converted to PDF bytes, then
 * deleted. The bytes go to the document repository, and the profile's distribution row gets the
 * locator and size. All database work shares one transactional connection, which is committed once
 * after the last profile or rolled back on an exception; the caller receives a status string.
 */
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
import com.fendatix.util.HttpUtils;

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
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This infolet generates PDF for the PCN into the attachment_locator field of the ms_pcn_pcn_distribution_list table. 
 * It will do the following :
 * - Get the PCN info and the distribution profiles. One attachment is generated per distribution profile.
 * - Build the FO from a template. The header, parts and impact analysis sections come from stored procs
 *    and are copied into the output with CharStreamCopier.
 * - After the FO is generated, we use Reportsprintmakepdf to convert this FO into PDF.
 * - Once the PDF is generated, we store the PDF into the repository. We update this location into
 *    the attachment column of the ms_pcn_pcn_distribution_list.
 */
public class GeneratePcnPdf {

    /**
     * Used as the log source for every message and as the requester name when taking a
     * transactional connection from the pool.
     */
    private final static String CLASS_ID = "GeneratePcnPdf";

    /**
     * Resolved through TemplateUtils to pick the template adapter, then rendered under the
     * CUSTOM_TEMPLATEROOT root in generateFO.
     */
    private final static String TEMPLATE = "report/MS_PCN_PCN_PDF_OUTPUT.fo.vm";
	
	/**
	 * These labels reach the template only when the matching change_from or change_to locator is
	 * non-empty, so the template sees a label only where an image link exists.
	 */
	private final static String CHANGE_FROM_LABEL = "Change From";
	private final static String CHANGE_TO_LABEL = "Change To";

    /**
     * Returns "success" after commit, or "fail - " plus the exception message when a step fails,
     * so callers must check the string rather than rely on an exception.
     */
    public String generate (String pcnNumber) throws Exception {

        // Stays null until the pool hands out a connection; the finally block returns whatever is
        // held here.
        Connection conn = null;
        
        //Values retrieved from ms_pcn_pcn_details
        String changeFrom = null;
        String changeTo = null;
        // Left at 0 when no details row matches; 0 matches none of the type branches below, so
        // qualPlanOutput and infoPrefix then stay null.
        int pcnType = 0;
        String qualPlanNumber = null;
	String qualPlanResNumber = null;
        String qualPlanResults = null;
        String qualPlanDesc = null;
	String qualPlanSuppDoc = null;
        String qualPlanResSuppDoc = null;

        try {

            // Transactional, so the distribution-list updates for every profile stay pending until
            // the single commit after the loop.
            conn = com.fendatix.systemi.server.common.Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);
            // The repository component is looked up by the name in REPOSITORY_MANAGER, defaulting
            // to "File Doc Repository".
            DocRepository docRepos = (DocRepository)Controller.getComponent(Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
            
            // An empty value leaves FO paths relative to the process working directory.
            String tempDirectory = Controller.getProperties().getProperty("TEMP_DIRECTORY", "");

            // Appends a slash so the file name can be concatenated directly, e.g. "/tmp" becomes
            // "/tmp/"; a value already ending in '/' is left as is.
            if (tempDirectory.length() > 0 && tempDirectory.charAt(tempDirectory.length() - 1) != '/') {
                tempDirectory = tempDirectory + '/';
            }
            
            //Get the PCN details.
            String sql = "SELECT change_from, change_to, pcn_type, qual_plan_number, qual_plan_res_number " +
            " , qual_plan_results, qual_plan_desc, qual_plan_supp_doc, qual_plan_res_supp_doc FROM ms_pcn_pcn_details WHERE pcn_number = ?";
            PreparedStatement ps = null;
            ResultSet rs = null;

            try {
                ps = conn.prepareStatement(sql);
                ps.setString(1, pcnNumber);
                rs = ps.executeQuery();

                // Only the first matching row is read; with no row every detail stays null and
                // pcnType stays 0.
                if (rs.next()) {
                	changeFrom = rs.getString("change_from");
			changeTo = rs.getString("change_to");
			pcnType = rs.getInt("pcn_type");
			qualPlanNumber = rs.getString("qual_plan_number");
			qualPlanResNumber = rs.getString("qual_plan_res_number");
			qualPlanResults = rs.getString("qual_plan_results");
			qualPlanDesc = rs.getString("qual_plan_desc");
			qualPlanSuppDoc = rs.getString("qual_plan_supp_doc");
			qualPlanResSuppDoc = rs.getString("qual_plan_res_supp_doc");
                }
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
            
            // Profile numbers come back as strings and are parsed back to int inside the loop.
            List profileList = getPcnProfileList(conn, pcnNumber);

			String qualPlanOutput = null;
			String infoPrefix = null;			
            // Type 1 uses the qualification plan output, type 2 the qualification plan result
            // output, and type 3 has no qualification output, so qualPlanOutput stays null for it.
            if (pcnType == 1) {
                qualPlanOutput = getQualPlanOutput(conn, qualPlanNumber);
                infoPrefix = "FORECAST CHANGE NOTIFICATION - ";
            } else if (pcnType == 2) {
                qualPlanOutput = getQualPlanResultOutput(conn, qualPlanResNumber);
                infoPrefix = "DESIGN CHANGE NOTIFICATION - FINAL - ";
            } else if (pcnType == 3) {
                infoPrefix = "INFORMATION ONLY NOTIFICATION - ";
            }

            // Each profile yields its own FO file, PDF and repository document; an empty list
            // skips the loop and goes straight to commit and "success".
            for (Iterator i = profileList.iterator(); i.hasNext();) {

                int profileNumber = Integer.parseInt((String)i.next());
                File foFile = null;
                Writer writer = null;
                Reader reader = null;
                byte[] pdfContent = null;

                //Generate the fo file as the first step.
                Logger.debug(CLASS_ID, "Generating attachment for profile " + profileNumber, null);

                try {

                    // Name is the PCN number followed directly by the profile number, e.g. PCN
                    // "P100" and profile 2 give "P1002.fo" in the temp directory.
                    foFile = new File(tempDirectory + pcnNumber + profileNumber + ".fo");
                    writer = new FileWriter(foFile);
                    generateFO(conn, writer, pcnNumber, profileNumber, changeFrom, changeTo, pcnType, qualPlanResults, qualPlanDesc, 
                    	qualPlanSuppDoc, qualPlanResSuppDoc, qualPlanOutput );

                } catch (IOException ex) {
                    Logger.error (CLASS_ID, "IO Error while generating fo ", ex);
                    throw ex;
                } finally {
                    // Closing here flushes the FO content to disk before the same file is reopened
                    // for reading in the conversion step.
                    if (writer != null) writer.close();
                }

                //Convert to pdf as the second step.
                try {

                    Reportsprintmakepdf fop = new Reportsprintmakepdf();
                    reader = new FileReader(foFile);
                    pdfContent = fop.xmlToPdfBytes(reader);
                    
                    // An empty error string from the converter means success; any other text is
                    // logged and turned into an exception, which the outer catch answers with a
                    // rollback.
                    if (!"".equals (fop.getPdfError())) {
                    	
                    	Logger.error(CLASS_ID, "FOP error while generating pdf " + fop.getPdfError(), null);
                    	throw new Exception("PDF generation error");
                    }
                } catch (IOException ex) {
                    Logger.error (CLASS_ID, "IO Error while generating fo ", ex);
                    throw ex;
                } finally {
                    if (reader != null) reader.close();
                    // The FO file is deleted whether or not conversion succeeded, so temp files do
                    // not pile up across profiles.
                    if (foFile != null) foFile.delete();
                }
                
                //Put into repository.
                InputStream is = null;
                String docId = null;
                // The name depends only on PCN type and number, so every profile's PDF for this
                // PCN gets the same document name, e.g. "FORECAST CHANGE NOTIFICATION - P100.pdf".
                String docName = infoPrefix + pcnNumber + ".pdf";

                try {
					is = new ByteArrayInputStream(pdfContent);
                    // A new id is obtained first, then put stores the bytes under it; the id
                    // returned by put is the one written into the locator.
                    docId = docRepos.newId (conn, docName, 1L, 1L, 1L);
                    docId = docRepos.put(is, docId, docName);
                } catch (IOException ex) {
                    Logger.error (CLASS_ID, "IO Exception while storing PDF ", ex);
                    // Returns from inside the loop, so later profiles are not processed and the
                    // commit below is not reached on this path.
                    return "fail - " + ex.getMessage();
                } finally {
                    if (is != null) is.close();
                }

                //Update the ms_pcn_pcn_distribution_list
                updateAttachmentLocator(conn, pcnNumber, profileNumber, docName + "#ms_attach_delimiter#" + docId, pdfContent.length);

            }

            //Finally commit the changes
            conn.commit();

        } catch (SQLException ex) {        	
            // Discards the attachment updates made for earlier profiles in this call; repository
            // documents already stored are not touched by this rollback.
            conn.rollback();
            Logger.error (CLASS_ID, "Exception while running the Generate PDF java infolet ", ex);
            return "fail - " + ex.getMessage();
        } catch (Exception ex) {        	
            Logger.error (CLASS_ID, "Exception while running the Generate PDF java infolet ", ex);
            conn.rollback();
            return "fail - " + ex.getMessage();
        } finally {
            // Runs on every path, including the early returns, so the connection always goes back
            // to the pool.
            Controller.getConnectionPool().returnConnection(conn);
        }

        // Reached only after the commit has run without an exception.
        return "success";
    }
    
    /**
     * Calls the final-PCN reliability test report procedure with the result number as the only
     * input and three outputs: a CLOB, a result code and an error message.
     */
    private String getQualPlanResultOutput (Connection conn, String qualPlanResNumber) throws SQLException, IOException {
    	
    	String procName = "Ms_Pcn_Final_Pcn_Pdf_Output.RELIABILITY_TEST_REPORT";
    	List parameters = new ArrayList();
    	
    	//Input params
    	parameters.add(new SQLHelper.StoredProcedureParameter(qualPlanResNumber, Types.VARCHAR, 0));
    	
    	//Output params
    	SQLHelper.StoredProcedureParameter qualResultPlanOutput = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
    	parameters.add(qualResultPlanOutput);
    	SQLHelper.StoredProcedureParameter resultCode = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
    	parameters.add(resultCode);
    	SQLHelper.StoredProcedureParameter errCode = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
    	parameters.add(errCode);
    	
    	SQLHelper.callStoredProcedure(conn,procName,parameters);
    	// The code is turned into text and parsed with a fallback of 0, so only a value that
    	// parses to -1 is treated as failure and raised with the procedure's message.
    	if (AroundNumber.parseInt(String.valueOf(resultCode.data),0) == -1){
            throw new SQLException((String)errCode.data);
        }
        // The limit 2147483647 is Integer.MAX_VALUE, so the whole CLOB up to the largest int
        // length is read into one String.
        return SQLHelper.putCLOBInString((Clob)qualResultPlanOutput.data,2147483647L);
    }
    
    /**
     * Same call shape as the result-output method, but for the forecast qualification plan keyed
     * by the plan number; it also logs the raw output before checking the code.
     */
    private String getQualPlanOutput (Connection conn, String qualPlanNumber) throws SQLException {
    	
    	    String procName = "Ms_Pcn_Forecast_Pcn_Pdf_Output.Qualification_Plan";
    		List parameters = new ArrayList();
    	
    		//Input params
    		parameters.add(new SQLHelper.StoredProcedureParameter(qualPlanNumber, Types.VARCHAR, 0));
    	
    		//Output params
    		SQLHelper.StoredProcedureParameter qualPlanOutput = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
    		parameters.add(qualPlanOutput);
    		SQLHelper.StoredProcedureParameter resultCode = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
    		parameters.add(resultCode);
    		SQLHelper.StoredProcedureParameter errCode = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
		parameters.add(errCode);

    		SQLHelper.callStoredProcedure(conn,procName,parameters);
    		Logger.debug(CLASS_ID, "qual plan output " + qualPlanOutput.data, null);
    		if (AroundNumber.parseInt(String.valueOf(resultCode.data),0) == -1){
                throw new SQLException((String)errCode.data);
    		}
        // The CLOB is read fully into a String here, while the section CLOBs for the FO are left
        // as Clob objects and streamed later.
        return SQLHelper.putCLOBInString((Clob)qualPlanOutput.data,2147483647L);
    }
    
    
    /**
     * Writes the repository locator and an approximate size for one PCN and profile pair; a
     * failure is logged and rethrown so generate rolls back.
     */
    private void updateAttachmentLocator (Connection conn, String pcnNumber, int profileNumber, String attachmentLocator, int size)
        throws SQLException {

        String sql = "UPDATE ms_pcn_pcn_distribution_list SET attachment_locator = ?, approx_size = ? WHERE pcn_number = ? AND profile_number = ?";

        PreparedStatement ps = null;

        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, attachmentLocator);
            // Converts bytes to kilobytes rounded up, e.g. 1500 bytes gives ceil(1.46) = 2, 2048
            // gives 2, and 0 gives 0.
            ps.setInt(2, (int)Math.ceil(size / 1024.0));
            ps.setString(3, pcnNumber);
            ps.setInt(4, profileNumber);
            ps.executeUpdate();
        } catch (SQLException ex) {
            Logger.error (CLASS_ID, "SQL exception while updating the attchment locator for pcn " + pcnNumber + " and profile_number " + profileNumber, null);
            throw ex;
        } finally {
            SQLHelper.closeStatement(ps);
        }
    }

    /**
     * DISTINCT makes a profile that appears on several distribution rows produce one PDF, and the
     * later update then sets the same locator on all of those rows.
     */
    private List getPcnProfileList (Connection conn, String pcnNumber) throws SQLException {

        List profileList = new ArrayList();
        String sql = "SELECT distinct profile_number FROM ms_pcn_pcn_distribution_list WHERE pcn_number = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            ps = conn.prepareStatement(sql);
            ps.setString(1, pcnNumber);
            rs = ps.executeQuery();

            while (rs.next()) {
                profileList.add(String.valueOf(rs.getInt("profile_number")));
            }
        } catch (SQLException ex) {
            Logger.error(CLASS_ID, "SQL exception while getting profile numbers for pcn " + pcnNumber, null);
            throw ex;
        } finally {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }

        return profileList;
    }

    /**
     * Builds the template parameter map and renders the FO into the given writer; the caller owns
     * and closes the writer.
     */
    private void generateFO (Connection conn, Writer writer, String pcnNumber, int profileNumber, 
        String changeFrom, String changeTo, int pcnType, String qualPlanResults, String qualPlanDesc, String qualPlanSuppDoc, 
        String qualPlanResSuppDoc, String qualPlanOutput) throws SQLException, IOException {

        HashMap foParams = new HashMap();
        // The type is passed as text so the template can branch on it alongside the other string
        // values.
        foParams.put("pcnType", String.valueOf(pcnType));
        //Get the header, parts and impact analysis sections
        Clob headerClob = getHeaderSection (conn, pcnNumber, profileNumber, pcnType);
        // Each copier is given the section CLOB's character stream and the same writer the
        // template renders into, so the three sections and the template output share one FO file.
        CharStreamCopier headerSection = new CharStreamCopier(headerClob.getCharacterStream(), writer);
        Clob partsClob = getPartsSection (conn, pcnNumber, profileNumber, pcnType);
        CharStreamCopier partsSection = new CharStreamCopier(partsClob.getCharacterStream(), writer);
        Clob impactAnalysisClob = getImpactAnalysisSection(conn, pcnNumber, profileNumber, pcnType);
        CharStreamCopier impactSection = new CharStreamCopier(impactAnalysisClob.getCharacterStream(), writer);
        // The copiers, not the CLOB text, go into the map; the CLOB streams are only read while
        // the template runs, so the connection must still be open at that point.
        foParams.put("headerSection", headerSection);
   	foParams.put("partsSection", partsSection);
   	foParams.put("impactAnalysisSection", impactSection);
   	// Put even when null, which happens for type 3 and for unknown types.
   	foParams.put("qualOutput", qualPlanOutput);
	
        //Optional values. Document locators are passed as urls of the download servlet.
        if ((qualPlanResults != null) && (qualPlanResults.length() > 0))
        	foParams.put("qualPlanResults",qualPlanResults);
        if ((qualPlanDesc != null) && (qualPlanDesc.length() > 0))
        	foParams.put("qualPlanDesc",qualPlanDesc);
        if ((changeFrom != null) && (changeFrom.length() > 0)) {
        	// Locators are not embedded as data; they become download-servlet URLs for the
        	// template to reference.
        	foParams.put("changeFrom",getImageLink(changeFrom));
        	foParams.put("changeFromLabel", CHANGE_FROM_LABEL);
        }
        if ((changeTo != null) && (changeTo.length() > 0)) {
        	foParams.put("changeTo",getImageLink(changeTo));
        	foParams.put("changeToLabel", CHANGE_TO_LABEL);
        }
	if ((qualPlanSuppDoc != null) && (qualPlanSuppDoc.length() > 0))
        	foParams.put("qualPlanSuppDoc",getImageLink(qualPlanSuppDoc));
    	if ((qualPlanResSuppDoc != null) && (qualPlanResSuppDoc.length() > 0))
    		foParams.put("qualPlanResSuppDoc",getImageLink(qualPlanResSuppDoc));
        
        Logger.debug(CLASS_ID, "Generating the FO content from template..", null);
        // The adapter is chosen by the template path, and the same path is then rendered with it.
        TemplateEngineAdapter templateAdapter = TemplateUtils.getTemplateAdapter(TEMPLATE);
        try {
        	//Use the custom template root here.
        	templateAdapter.generateResult(TEMPLATE,
        					"CUSTOM_TEMPLATEROOT", 
        					foParams, 
        					writer,
  					null,
        					null,
  					SystemThread.getThreadLocale()==null?null:SystemThread.getThreadLocale(),
  					SystemThread.getThreadTimeZone());
        } catch (IOException e) {
        	Logger.error (CLASS_ID, "Generation of FO failed in java infolet.", e);
        	throw e;
        }
    }
    
    /**
     * Builds a URL to the Newdownloadnoaccess servlet under SERVLET_URL, adding a slash only when
     * the base does not already end with one, so no double or missing slash appears.
     */
    private String getImageLink (String imageLocator) {
    	
    	String servletBaseUrl = Controller.getProperty("SERVLET_URL");
        if (servletBaseUrl.endsWith("/")) {
            servletBaseUrl = servletBaseUrl + "Newdownloadnoaccess";
        } else {
            servletBaseUrl = servletBaseUrl + "/Newdownloadnoaccess";
        }

        // The locator is URL-encoded so that characters such as '#', '&' or spaces stay inside the
        // single db_value query parameter.
        String finalUrl = servletBaseUrl + "?db_value=" + HttpUtils.urlEncode(imageLocator);
    	
    	Logger.debug(CLASS_ID, "Image URL " + finalUrl, null);
    	
    	return finalUrl;
    }

    /**
     * Picks the impact-analysis procedure for the PCN type, calls it for one PCN and profile, and
     * returns its CLOB unread.
     */
    private Clob getImpactAnalysisSection(Connection conn, String pcnNumber, int profileNumber, int pcnType ) throws SQLException {

        String procName = null;
        if (pcnType == 1) {
            procName = "Ms_Pcn_Forecast_Pcn_Pdf_Output.Forecast_pcn3"; //Impact Analysis section for Forecast PCN.
        } else if (pcnType == 2) {
            procName = "Ms_Pcn_Final_Pcn_Pdf_Output.Final_PCN3"; //Impact Analysis section for Final PCN.
        } else if (pcnType == 3) {
            procName = "Ms_Pcn_Ion_Pcn_Pdf_Output.Ion_PCN3"; //Impact Analysis section for IOn PCN.
        } else {
            //Invalid PCN type.
            Logger.error(CLASS_ID, "Invalid PCN type " + pcnType, null);
            // Unknown types return null after logging rather than throwing.
            return null;
        }
	
        List parameters = new ArrayList();

        //Input params
        parameters.add(new SQLHelper.StoredProcedureParameter(pcnNumber, Types.VARCHAR , 0));
        // The profile number is boxed as a Long while being declared as an INTEGER parameter.
        parameters.add(new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0));

        //Output param
        SQLHelper.StoredProcedureParameter pcnImpactAnalysisClob = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
        parameters.add(pcnImpactAnalysisClob);
        SQLHelper.StoredProcedureParameter resultCode = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
        parameters.add(resultCode);
        SQLHelper.StoredProcedureParameter resultMessage = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
        parameters.add(resultMessage);

        SQLHelper.callStoredProcedure(conn, procName, parameters);
        // Same -1 check as the other procedure calls; the message output becomes the SQLException
        // text.
        if (AroundNumber.parseInt(String.valueOf(resultCode.data),0) == -1) {
            throw new SQLException((String)resultMessage.data);
        }

        // The Clob stays tied to the open connection; generateFO reads it through a copier during
        // template rendering.
        return (Clob)pcnImpactAnalysisClob.data;
    }

    /**
     * Same pattern as the impact-analysis method, selecting the parts-section procedure for the
     * PCN type.
     */
    private Clob getPartsSection(Connection conn, String pcnNumber, int profileNumber, int pcnType ) throws SQLException {

        String procName = null;
        if (pcnType == 1) {
            procName = "Ms_Pcn_Forecast_Pcn_Pdf_Output.Forecast_pcn2"; //Parts section for Forecast PCN.
        } else if (pcnType == 2) {
            procName = "Ms_Pcn_Final_Pcn_Pdf_Output.Final_PCN2"; //Parts section for Final PCN.
        } else if (pcnType == 3) {
            procName = "Ms_Pcn_Ion_Pcn_Pdf_Output.Ion_PCN2"; //Parts section for IOn PCN.
        } else {
            //Invalid PCN type.
            Logger.error(CLASS_ID, "Invalid PCN type " + pcnType, null);
            return null;
        }
	
        List parameters = new ArrayList();

        //Input params
        parameters.add(new SQLHelper.StoredProcedureParameter(pcnNumber, Types.VARCHAR , 0));
        parameters.add(new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0));

        //Output param
        SQLHelper.StoredProcedureParameter pcnPartsClob = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
        parameters.add(pcnPartsClob);
        SQLHelper.StoredProcedureParameter resultCode = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
        parameters.add(resultCode);
        SQLHelper.StoredProcedureParameter resultMessage = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
        parameters.add(resultMessage);

        SQLHelper.callStoredProcedure(conn, procName, parameters);
        if (AroundNumber.parseInt(String.valueOf(resultCode.data),0) == -1) {
            throw new SQLException((String)resultMessage.data);
        }

        return (Clob)pcnPartsClob.data;
    }

    /**
     * Same pattern again for the header-section procedure; generateFO calls it first, then parts,
     * then impact analysis.
     */
    private Clob getHeaderSection(Connection conn, String pcnNumber, int profileNumber, int pcnType ) throws SQLException {

        String procName = null;
        if (pcnType == 1) {
            procName = "Ms_Pcn_Forecast_Pcn_Pdf_Output.Forecast_pcn1"; //Header section for Forecast PCN.
        } else if (pcnType == 2) {
            procName = "Ms_Pcn_Final_Pcn_Pdf_Output.Final_PCN1"; //Header section for Final PCN.
        } else if (pcnType == 3) {
            procName = "Ms_Pcn_Ion_Pcn_Pdf_Output.Ion_PCN1"; //Header section for IOn PCN.
        } else {
            //Invalid PCN type.
            Logger.error(CLASS_ID, "Invalid PCN type " + pcnType, null);
            return null;
        }
	
        List parameters = new ArrayList();

        //Input params
        parameters.add(new SQLHelper.StoredProcedureParameter(pcnNumber, Types.VARCHAR , 0));
        parameters.add(new SQLHelper.StoredProcedureParameter(new Long(profileNumber), Types.INTEGER, 0));

        //Output param
        SQLHelper.StoredProcedureParameter pcnHeaderClob = new SQLHelper.StoredProcedureParameter(null, Types.CLOB, 1);
        parameters.add(pcnHeaderClob);
        SQLHelper.StoredProcedureParameter resultCode = new SQLHelper.StoredProcedureParameter(null, Types.INTEGER, 1);
        parameters.add(resultCode);
        SQLHelper.StoredProcedureParameter resultMessage = new SQLHelper.StoredProcedureParameter(null, Types.VARCHAR, 1);
        parameters.add(resultMessage);

        SQLHelper.callStoredProcedure(conn, procName, parameters);
        if (AroundNumber.parseInt(String.valueOf(resultCode.data),0) == -1) {
            throw new SQLException((String)resultMessage.data);
        }

        return (Clob)pcnHeaderClob.data;
    }
}

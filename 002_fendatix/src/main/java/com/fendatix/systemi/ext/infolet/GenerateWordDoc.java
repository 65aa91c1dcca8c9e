/*
 * Builds a Word or Excel document from a named template, stores it in the document repository,
 * records it in SI_ATTACHMENT_LOCATORS and returns the title and locator joined by
 * "#ms_attach_delimiter#". generate parses the parameter string, reads the template's metadata to
 * choose the document type, and opens a transactional connection only inside the chosen branch.
 * That connection is shared by the generator, the repository and insertDocDetailsIntoDB, which
 * commits it. The finally block returns the connection and cleans up whichever document object was
 * created.
 */
package com.fendatix.systemi.ext.infolet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.openoffice.DocumentMetaData;
import com.fendatix.systemi.client.openoffice.ExcelSpreadsheet;
import com.fendatix.systemi.client.openoffice.WordDocument;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.PropertyResourceBundle;
import java.util.StringTokenizer;

/**
 *  Java infolet to generate a word or excel document according to template settings
 *  (if word template we use Document Templates)
 *  (if excel template we use Excel Document Templates)
 */
public class GenerateWordDoc
{
  /** Used for log messages. */
  private static final String CLASS_ID = "GenerateWordDoc";    
      
  /**
   *  Generates the report for the given template, stores the newly generated
   *  report in the repository manager and creates an entry in the
   *  SI_ATTACHMENT_LOCATORS table with the reference to the report
   *
   * @param infoletId
   * @param templateName
   * @param pageLocale parameters in the format "param=value&param2=value2"
   * @return the document title and repository locator joined by "#ms_attach_delimiter#"
   */  
  public String generate(long infoletId, String templateName, String pageLocale) throws Exception {
    String applicationResourceId = "Reportsexportwordpopup";
    String output = "";
    Connection conn = null;
    FileInputStream inStream = null;
    WordDocument oDoc = null;
    ExcelSpreadsheet eSheet = null;
    PropertyResourceBundle properties = null;
    try {
      // get the prb file name
      properties = (PropertyResourceBundle)Controller.getResource(Controller.PROPERTIES_RESOURCE, applicationResourceId);
      
      // pageLocale is parsed as parameter pairs, not as a locale; a null or empty string gives an
      // empty map.
      HashMap parameters = getParamsFromString(pageLocale);
      
      // This first metadata object serves only to read the document type; each branch then builds
      // new metadata from its generator's own bundle with the same parameters.
      PropertyResourceBundle reportPRB = DocumentMetaData.getPRB(templateName);
      DocumentMetaData dmd = new DocumentMetaData(reportPRB, properties, parameters);
      
      int documentType = dmd.getDocumentType();
      
      String generatedDocumentTitle = "";
      if (documentType == DocumentMetaData.TYPE_EXCEL) {
        eSheet = new ExcelSpreadsheet(templateName, properties);
        eSheet.setDocumentMetaData(new DocumentMetaData(eSheet.getPrb(), properties, parameters));
        // The connection is borrowed only after the generator has been built, so a template that
        // fails to load never takes one from the pool.
        conn = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);

        inStream = eSheet.generateSpreadsheet(conn);
        // The output file name from the metadata is used as the repository file name, the stored
        // upload name and the first half of the result.
        generatedDocumentTitle = eSheet.getDocumentMetaData().getOutputFileName();
      }
      else if (documentType == DocumentMetaData.TYPE_WORD) {
        oDoc = new WordDocument(templateName, properties);
        oDoc.setDocumentMetaData(new DocumentMetaData(oDoc.getPrb(), properties, parameters));
        conn = Controller.getConnectionPool().getTransactionalConnection(CLASS_ID);

        inStream = oDoc.generateDoc(conn);
        generatedDocumentTitle = oDoc.getDocumentMetaData().getOutputFileName();
      }      
      DocRepository rep = (DocRepository) Controller.getComponent(Controller.getProperties().getProperty("REPOSITORY_MANAGER", "File Doc Repository"));
      
      String locator = rep.put(inStream, rep.newId(conn, generatedDocumentTitle, 1L, 1L, 1L), generatedDocumentTitle);
      Logger.debug(CLASS_ID, "Document stored in repository with name " + locator, null);  
      
      // The insert commits the connection's transaction itself.
      insertDocDetailsIntoDB(conn, generatedDocumentTitle, locator, infoletId);
      
      // For a title "Report.doc" and locator "L1" this returns
      // "Report.doc#ms_attach_delimiter#L1".
      return generatedDocumentTitle + "#ms_attach_delimiter#" + locator;
    }
    catch (Exception e) {
      Logger.error(CLASS_ID, "An error occurred while generating word document " + e, e);
      // The exception is logged and rethrown unchanged, so callers see its original type.
      throw e;
    }
    finally {
      // Runs on success and failure alike: the connection goes back to the pool, then cleanUp is
      // called on the spreadsheet or document object that was created.
      if (conn != null)
        Controller.getConnectionPool().returnConnection(conn);
       if (oDoc != null)
         oDoc.cleanUp();
       if (eSheet != null)
         eSheet.cleanUp();
    }
  }
  
  // Works on String input in the format: "param=value&param2=value2"
  private HashMap getParamsFromString(String str) {
    HashMap params = new HashMap();
    
    if (str == null || str.length() == 0)
      return params;
    
    str = str.trim();
    
    // Pairs are split on the single-character separator built from this code, then each pair is
    // split on '='.
    String rg = String.valueOf((char)38);
    String param = "";
    String value = "";
    
    StringTokenizer inputByRg = new StringTokenizer(str, rg);

    while (inputByRg.hasMoreTokens()) {
      StringTokenizer param_val = new StringTokenizer(inputByRg.nextToken(), "=");
      try {              
        // A pair with no value, such as "a" or "a=", makes the second nextToken throw and the
        // empty catch skips it; for "a=1=2" only "1" is kept, and a repeated name keeps its last
        // value.
        if (param_val.countTokens() > 0) {
          param = param_val.nextToken();
          value = param_val.nextToken();        
          params.put( param, value );
        }
      }
      catch (Exception e) {} 
    }
    return params;
  }
  
  private void insertDocDetailsIntoDB(Connection conn, String generatedDocumentTitle, String locator, long infoletId)
  throws Exception {
    StringBuffer statement = new StringBuffer();
    statement.append("INSERT INTO SI_ATTACHMENT_LOCATORS ");
    statement.append("(LOCATOR_ID, INFOLET_ID, UPLOADED_FILE_NAME, ");
    statement.append(" STORED_FILE_NAME, INSTANCE_REC_NUM, ");
    statement.append(" SOURCE_OF_GENERATION, UPLOAD_DATE)");
    statement.append(" VALUES (?,?,?,?,?,?,SYSDATE)");
    PreparedStatement pstmt = null;
    try {
     pstmt = SQLHelper.prepareStatement(conn, statement.toString());
     // LOCATOR_ID comes from SQLHelper.getInstanceId using the name SI_ATTACHMENT_LOCATORS_S.
     pstmt.setLong(1, SQLHelper.getInstanceId(conn, "SI_ATTACHMENT_LOCATORS_S"));
     pstmt.setLong(2, infoletId);
     pstmt.setString(3, generatedDocumentTitle);
     pstmt.setString(4, locator);
     pstmt.setInt(5, 1);
     // source of generation
     pstmt.setInt(6, 2);
     pstmt.executeUpdate();
     conn.commit();     
    }
    catch (Exception e) {
      Logger.error(CLASS_ID, "An error occurred while inserting data into DB " + e, e);
      // On failure the insert is rolled back before rethrowing; the statement is closed in finally
      // either way.
      conn.rollback();
      throw e;
    }
    finally {
      SQLHelper.closeStatement(pstmt);
    }
  }
}

/*
 * Fills a word-processor template with database query results and returns a stream on the saved
 * result. A caller builds the object, which reads and normalises host, port, template and
 * temp-directory properties. It then sets the DocumentMetaData and calls generateDoc. That method
 * opens the template through a WordProcess on the first reachable port, runs each metadata query
 * through getData, groups the rows with getDataValues into a map keyed "<<name>>", replaces text
 * fields, inserts attachment documents and saves the result under a random name in the temp
 * directory. Every temp file written is recorded in tempFileNames, and cleanUp closes the open
 * document and stream and deletes those files, so it should follow use of the returned stream.
 */
package com.fendatix.systemi.client.openoffice;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.common.FileDownloadHelper;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.ResourceException;
import com.sun.star.text.XTextDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * doc service class which help for merging new document.
 */
public class WordDocument {
  private static final String CLASS_ID = "WordDocument";
  /**
   * Must be set with setDocumentMetaData before generateDoc; it supplies the template name, the
   * queries and the multi-row table layout.
   */
  private DocumentMetaData dmd;
  private ResourceBundle rb;
  private PropertyResourceBundle prb;
  private String serviceHost;
  private String servicePorts;
  private String tempDirectory;
  private String customTemplateRoot;
  private String customResourceRoot;
  /**
   * Stream on the most recently saved report; cleanUp closes it before the temp files are deleted.
   */
  private FileInputStream fis;
  /**
   * Bare file names, not paths, of the report and of copied attachment files, all relative to
   * tempDirectory; cleanUp deletes each one.
   */
  private ArrayList tempFileNames;
  /**
   * The open document and the process that opened it are kept as fields because processAttachments
   * and cleanUp act on them after generateDoc has opened them.
   */
  private XTextDocument doc;
  private WordProcess wordProc;

  /**
   * Throws OpenOfficeException with a message from rb when the resource file name is blank, the
   * properties resource cannot be loaded, or any of WORDSERVICE_HOST, WORDSERVICE_PORT,
   * CUSTOM_RESOURCE_ROOT or TEMP_DIRECTORY is missing or empty.
   */
  public WordDocument(String resourcefile, ResourceBundle rb) throws OpenOfficeException {
    if (tempFileNames == null)
      tempFileNames = new ArrayList();
    this.rb = rb;
    if (resourcefile == null || resourcefile.trim().length() == 0)
      throw new OpenOfficeException(rb.getString("no_resource"));
    try {
      prb = (PropertyResourceBundle) Controller.getResource(Controller.PROPERTIES_RESOURCE, resourcefile);
    } catch (ResourceException e) {
      throw new OpenOfficeException(e.getMessage());
    }
    Properties props = Controller.getProperties();

    serviceHost = props.getProperty("WORDSERVICE_HOST", "");
    if (serviceHost.length() == 0)
      throw new OpenOfficeException(rb.getString("no_word_host_property"));
    // The value may list several ports separated by ';', which generateDoc tries in order.
    servicePorts = props.getProperty("WORDSERVICE_PORT", "");
    if (servicePorts.length() == 0)
      throw new OpenOfficeException(rb.getString("no_word_ports_property"));
    customResourceRoot = props.getProperty("CUSTOM_RESOURCE_ROOT", "");
    if (customResourceRoot.length() == 0)
      throw new OpenOfficeException(rb.getString("no_custom_resource_root_property"));
    tempDirectory = props.getProperty("TEMP_DIRECTORY", "");
    if (tempDirectory.length() == 0)
      throw new OpenOfficeException(rb.getString("no_temp_property"));
    // CUSTOM_TEMPLATEROOT takes precedence and TEMPLATEROOT is the fallback; if both are empty the
    // root becomes the relative path "report".
    customTemplateRoot = props.getProperty("CUSTOM_TEMPLATEROOT", "");
    if (customTemplateRoot.length() == 0) {
      customTemplateRoot = props.getProperty("TEMPLATEROOT", "");
    }

    // Example: "/opt/tpl" and "/opt/tpl/" both become "/opt/tpl/report", and generateDoc then adds
    // "/" plus the template name.
    if (customTemplateRoot.length() > 0 && customTemplateRoot.charAt(customTemplateRoot.length() - 1) != '/')
      customTemplateRoot += "/";
    customTemplateRoot += "report";

    // The trailing slash lets later code join this directory and a file name by plain
    // concatenation, as in tempDirectory + reportName and in clearTempFiles.
    if (tempDirectory.length() > 0 && tempDirectory.charAt(tempDirectory.length() - 1) != '/')
      tempDirectory += "/";
  }

  public PropertyResourceBundle getPrb() {
    return prb;
  }

  public FileInputStream getFis() {
    return fis;
  }

  public DocumentMetaData getDocumentMetaData() {
    return dmd;
  }

  public void setDocumentMetaData(DocumentMetaData dmdNew) {
    this.dmd = dmdNew;
  }

  /**
   * 1. find word template. 2. search word process port to open word. 3. run all
   * query from resource and group values. 4. replace scalar/mulity row field
   * with value from db. 5. process attachment fields if have. 6. save to temp
   * file with random name and return file input stream.
   */
  public FileInputStream generateDoc(Connection conn) throws OpenOfficeException {
    String doctemp = "";
    try {
      // step 1.find word template.
      doctemp = customTemplateRoot + "/" + dmd.getTemplateName();

      // For template "letter.doc" and root "/opt/tpl/report" the path checked is
      // "/opt/tpl/report/letter.doc"; dmd must already be set here.
      File filetemp = new File(doctemp);
      if (!filetemp.exists()) {
        String error = MessageFormat.format(rb.getString("no_template"), dmd.getTemplateName(), customTemplateRoot + "/");
        throw new OpenOfficeException(error);
      }

      StringBuffer sDocUrl = new StringBuffer("file:///");
      sDocUrl.append(filetemp.getCanonicalPath().replace('\\', '/'));

      // step 2.search word process port to open word.
      StringTokenizer st = new StringTokenizer(servicePorts, ";");
      StringBuffer cause = new StringBuffer();
      long now = System.currentTimeMillis();
      long start = now;
      long preTime = now;
      // A fresh WordProcess is made for each port, and open reports failure by appending to cause.
      // The loop stops at the first port that leaves cause empty, so afterwards cause holds only
      // the error of the last port tried.
      while (st.hasMoreTokens()) {
        String port = st.nextToken();
        String sConnectionString = "uno:socket,host=" + serviceHost + ",port=" + port + ";urp;StarOffice.ServiceManager";
        Logger.debug(CLASS_ID, "sConnectionString: " + sConnectionString, null);
        cause = new StringBuffer();
        wordProc = new WordProcess();
        doc = wordProc.open(sDocUrl.toString(), sConnectionString, cause);
        long pNow = System.currentTimeMillis();
        Logger.debug(CLASS_ID, "process port: " + port + " takes: " + (pNow - preTime), null);
        preTime = pNow;
        if (cause.length() == 0) {
          Logger.debug(CLASS_ID, "port: " + port + " is successfully.....", null);
          break;
        }
        Logger.debug(CLASS_ID, "port: " + port + " is NOT successfully.....", null);
      }
      // Non-empty only when every listed port failed. On success cause is empty, which the later
      // steps rely on because they reuse the same buffer to detect their own errors.
      if (cause.length() > 0) {
        String error = MessageFormat.format(rb.getString("no_service"), cause.toString());
        throw new OpenOfficeException(error);
      }

      now = System.currentTimeMillis();
      Logger.debug(CLASS_ID, "get valid OO port takes: " + (now - start), null);
      preTime = now;
      // step 3. run all query from resource and group values.
      int queryLen = dmd.getNoOfQueries();
      HashMap values;
      values = new HashMap();
      ArrayList existcols = new ArrayList();
      for (int i = 0; i < queryLen; i++) {
        ArrayList vec = getData(conn, dmd.getDbQueries().get(i).toString(), existcols, cause, rb);
        if (cause.length() > 0) {
          String error = MessageFormat.format(rb.getString("sql_error"), cause.toString());
          throw new OpenOfficeException(error);
        }
        getDataValues(vec, values, dmd);
      }
      now = System.currentTimeMillis();
      Logger.debug(CLASS_ID, "get data db query takes: " + (now - preTime), null);
      preTime = now;

      // step 4. replace scalar/mulity row field with value from db.
      ArrayList fields = getTextFields(values);
      ArrayList multirowstr = dmd.getMultirowDataSource();
      wordProc.replaceTextFields(doc, fields, values, multirowstr);
      now = System.currentTimeMillis();
      Logger.debug(CLASS_ID, "replace scalar/multirow region fields takes: " + (now - preTime), null);

      preTime = now;
      // step 5.process attachment fields if have.
      processAttachments(values, cause);
      // processAttachments records failures in cause instead of throwing; a non-empty cause is
      // reported with the no_extension message.
      if (cause.length() > 0) {
        String error = MessageFormat.format(rb.getString("no_extension"), cause.toString());
        throw new OpenOfficeException(error);
      }
      now = System.currentTimeMillis();
      Logger.debug(CLASS_ID, "process attachments takes: " + (now - preTime), null);

      preTime = now;
      // step 6.save to temp file with random name and return file input
      // stream.
      String reportName = Math.random() + ".doc";
      File fileReport = new File(tempDirectory + reportName);
      StringBuffer tempTarget = new StringBuffer("file:///");
      tempTarget.append(fileReport.getCanonicalPath().replace('\\', '/'));
      wordProc.save(doc, tempTarget.toString(), cause);
      if (cause.length() > 0) {
        String error = rb.getString("no_service");
        throw new OpenOfficeException(error);
      }
      tempFileNames.add(reportName);
      fis = new FileInputStream(fileReport);
    } catch (OpenOfficeException de) {
      // OpenOfficeException passes through with its specific message; any other exception is
      // logged and replaced by the generic ERROR_ALERT message.
      throw de;
    } catch (Exception e) {
      Logger.error(CLASS_ID, "Error " + e, e);
      throw new OpenOfficeException(rb.getString("ERROR_ALERT"));
    }
    return fis;
  }

  /**
   * A missing key yields "" after logging rather than an exception, so a bundle without
   * attachment_fields gives getAttachmentFields an empty list.
   */
  public static String getResourceValue(PropertyResourceBundle prb, String key) {
    String resourceValue = "";
    try {
      resourceValue = prb.getString(key);
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return resourceValue;
  }

  /**
   * get all data from database ,and return vector contains all values.
   */
  static ArrayList getData(Connection conn, final String query, final ArrayList existcols, final StringBuffer err, final ResourceBundle rb)
      throws OpenOfficeException {
    // Each element is one row, as a map from lowercased column name to the column's string value.
    final ArrayList vec = new ArrayList();
    try {
      SQLHelper.executeQueryX(conn, query, new ResultHandler() {
        public void handle(ResultSet rs) throws SQLException, OpenOfficeException {
          ResultSetMetaData metadata = rs.getMetaData();
          int columncount = metadata.getColumnCount();
          int i = 0;
          int row = 0;
          while (rs.next()) {
            HashMap map = new HashMap();
            for (int j = 0; j < columncount; j++) {
              String colName = metadata.getColumnName(j + 1).toLowerCase();
              // duplicate columns are only checked on the first row
              if (row == 0) {
                // A name already registered by an earlier query aborts with duplicate_cols; a
                // query that returns no rows registers no columns.
                if (existcols.contains(colName)) {
                  String error = rb.getString("duplicate_cols");
                  error = MessageFormat.format(error, new Object[] { colName });
                  throw new OpenOfficeException(error);
                }
                existcols.add(colName);
              }
              map.put(colName, rs.getString((j + 1)));
            }
            if (i != 0)
              break;

            vec.add(map);
            row++;
          }
        }
      });
    } catch (OpenOfficeException de) {
      // The duplicate-column error is rethrown to the caller, while any other failure, such as an
      // SQL error, is only appended to err and logged, and the rows read so far are returned.
      throw de;
    } catch (Exception e) {
      err.append(e.toString());
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return vec;
  }

  /**
   * Groups the query rows into scalar field values and multi-row table values,
   * keyed by "<<name>>".
   */
  public static void getDataValues(ArrayList vec, HashMap result, DocumentMetaData dmd0) {
    try {
      ArrayList sourcetable = dmd0.getMultirowDataSource();
      // initial fill up tablesource into map; (source table : vec).
      for (int i = 0; i < sourcetable.size(); i++) {
        // Lists are created only when absent, so rows from later queries append to the same table
        // list.
        if (result.get("<<" + sourcetable.get(i).toString() + ">>") == null)
          result.put("<<" + sourcetable.get(i).toString() + ">>", new ArrayList());
      }

      // collect all multi-row field names.
      String[][] multirow = dmd0.getMultiRowFieldArray();
      // Row j of multirow lists the fields of source table j, so it must follow the same order as
      // getMultirowDataSource.
      Vector trowvec = getMultiRowFields(multirow);
      for (int i = 0; i < vec.size(); i++) {
        HashMap data = (HashMap) vec.get(i);
        boolean first = false;
        if (i == 0) {
          first = true;
        }
        // Only the first row of a query blanks its scalar keys; later rows overwrite a scalar only
        // with a non-empty value, so the last non-empty value wins.
        processScalarField(result, data, trowvec, first);
        // get multirow.
        for (int j = 0; j < sourcetable.size(); j++) {
          String tName = sourcetable.get(j).toString();
          tName = "<<" + tName + ">>";
          ArrayList tableval = (ArrayList) result.get(tName);
          // see if any field from this table have value.
          String[] fields = multirow[j];
          // A table row is added only when at least one of its fields is non-empty; for table
          // "items" with fields qty and price, the row {qty:"2", price:null} adds
          // {"<<items>>.<<qty>>":"2", "<<items>>.<<price>>":""}.
          if (hasValueInMRow(fields, data)) {
            HashMap fieldval = new HashMap();
            for (int t = 0; t < fields.length; t++) {
              Object r = data.get(fields[t]);
              String val = (r != null) ? r.toString() : "";
              fieldval.put(tName + "." + "<<" + fields[t] + ">>", val);
            }
            tableval.add(fieldval);
          }
        }
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
  }

  /**
   * put all fields into vector.
   */
  static Vector getMultiRowFields(String[][] db) {
    // Flattens the arrays in order, so {{"a","b"},{"c"}} gives [a, b, c]; a null array is logged
    // and yields an empty vector.
    Vector vec = new Vector();
    try {
      for (int i = 0; i < db.length; i++) {
        String[] subdb = db[i];
        for (int j = 0; j < db[i].length; j++) {
          vec.addElement(db[i][j]);
        }
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return vec;
  }

  /**
   * single scale tag
   */
  static void processScalarField(HashMap results, HashMap data, Vector trowvec, boolean empty_data) {
    try {
      for (Iterator it = data.keySet().iterator(); it.hasNext();) {
        // Any column listed as a multi-row field is skipped as a scalar, even in rows where no
        // table row is built from it.
        String key = it.next().toString();
        // is multirow ?
        if (trowvec.contains(key))
          continue;
        // When the flag is set, which happens for the first row of a query, the key is set to ""
        // first, so a null or empty value still leaves an entry that replaces the placeholder with
        // nothing.
        if (empty_data)
          results.put("<<" + key + ">>", "");
        Object r = data.get(key);
        if (r != null && r.toString().length() > 0)
          results.put("<<" + key + ">>", r.toString());
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
  }

  /**
   * 
   * estimates multi-row field have any valid value.
   */
  public static boolean hasValueInMRow(String[] fields, HashMap data) {
    // Returns false for a null or empty field list and true as soon as one field maps to a
    // non-empty string.
    boolean has_data = false;
    try {
      if (fields == null || fields.length == 0)
        return has_data;
      for (int i = 0; i < fields.length; i++) {
        Object val = data.get(fields[i]);
        if (val != null && val.toString().length() > 0)
          return true;
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return has_data;
  }

  /**
   * Returns all value keys that are not attachment fields.
   */
  public ArrayList getTextFields(HashMap values) {
    ArrayList fld = new ArrayList();
    try {
      // Attachment names are wrapped as "<<name>>" here so they compare equal to the keys of
      // values.
      ArrayList attfields = getAttachmentFields(prb, true);
      for (Iterator it = values.keySet().iterator(); it.hasNext();) {
        String cell = it.next().toString();
        // is attachment
        if (attfields.contains(cell))
          continue;
        fld.add(cell);
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return fld;
  }

  /**
   * search and insert attachment files into word file.
   */
  void processAttachments(HashMap values, StringBuffer cause) {
    try {
      // The repository component is named by REPOSITORY_MANAGER, defaulting to "File Doc
      // Repository".
      DocRepository docr = (DocRepository) Controller.getComponent(Controller.getProperties().getProperty(
          "REPOSITORY_MANAGER", "File Doc Repository"));
      ArrayList attfields = getAttachmentFields(prb, false);
      for (int i = 0; i < attfields.size(); i++) {
        Object obj = values.get("<<" + attfields.get(i).toString() + ">>");
        String attkids = (obj != null) ? obj.toString() : "";
        // The text between the first and last single quote is kept when at least one character
        // lies between them, so "'12,13'" becomes "12,13"; otherwise the value is used whole.
        int first = attkids.indexOf("'");
        int last = attkids.lastIndexOf("'");
        if (first >= 0 && last >= 0 && last > first + 1)
          attkids = attkids.substring(first + 1, last);

        ArrayList files = getAttachFileUrls(docr, attkids, cause);

        for (int j = 0; j < files.size(); j++) {
          String file = files.get(j).toString();
          // Each copied document is inserted at the field's position, and only after all of them
          // are in is the placeholder text blanked.
          wordProc.insertAttachment(doc, file, attfields.get(i).toString());
        }
        wordProc.findAttachmentPosition(doc, attfields.get(i).toString()).setString("");
      }
    } catch (Exception e) {
      // The first exception stops processing of the remaining fields and is reported through
      // cause.
      cause.append(e.toString());
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
  }

  /**
   * Returns file URLs, as StringBuffer elements, of local temp copies of the attachments whose
   * names contain ".doc"; each stopping condition appends the file name or the exception text to
   * cause.
   */
  public ArrayList getAttachFileUrls(DocRepository docr, String attkids, StringBuffer cause) {
    InputStream in = null;
    FileOutputStream out = null;
    ArrayList atturl = new ArrayList();
    try {
      ArrayList si_docs = new ArrayList();
      ArrayList doc_types = new ArrayList();
      ArrayList doc_names = new ArrayList();
      // The three lists are filled in parallel, so index i refers to the same attachment in each.
      boolean useratt = FileDownloadHelper.getAttachmentDetails(attkids, si_docs, doc_types, doc_names);
      for (int i = 0; i < doc_names.size(); i++) {
        String doc_type = (String) doc_types.get(i);
        String si_doc = (String) si_docs.get(i);
        // The test below needs ".doc" after at least one character and ignores case, so "A.DOCX"
        // qualifies but a bare ".doc" does not.
        String fileName = (String) doc_names.get(i);
        // must be *.doc.... for word
        if (fileName.toLowerCase().indexOf(".doc") > 0) {
          in = FileDownloadHelper.getCopyofFile(docr, useratt, si_doc, doc_type);
          if (in != null) {
            String tmpName = Math.random() + ".doc";
            // The name is registered before writing so cleanUp deletes the file even if the copy
            // fails part way.
            tempFileNames.add(tmpName);
            out = new FileOutputStream(tempDirectory + tmpName);
            byte[] buf = new byte[4000];
            int i_Read = 0;
            while ((i_Read = in.read(buf)) != -1)
              out.write(buf, 0, i_Read);
            out.close();
            in.close();
            File docrfile = new File(tempDirectory + tmpName);
            StringBuffer sFileURL = new StringBuffer("file:///");
            sFileURL.append(docrfile.getCanonicalPath().replace('\\', '/'));
            atturl.add(sFileURL);
          } else {
            // A missing repository copy stops the loop, leaving earlier copies in the returned
            // list and this file name in cause.
            Logger.warning(CLASS_ID, "this attachment doesn't exist. Stop here....", null);
            cause.append(fileName);
            break;
          }
        } else {
          // a name without extension stops the processing
          if (fileName.indexOf(".") < 0 || fileName.indexOf(".") == fileName.length() - 1) {
            // Reached for a name with no dot or ending in a dot, such as "notes" or "notes.";
            // names with another extension, such as "plan.pdf", fall through and are skipped
            // silently.
            cause.append(fileName);
            break;
          }
        }
      }
    } catch (Exception e) {
      cause.append(e.toString());
      Logger.error(CLASS_ID, "exception: " + e, e);
    } finally {
      // Closes whichever streams are still open when the loop ended through an exception or a
      // break.
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();

      } catch (Exception e) {
        Logger.error(CLASS_ID, "io exeception: " + e, e);
      }
    }
    return atturl;
  }

  /**
   * clear all temproary .doc files.
   */
  static void clearTempFiles(ArrayList tempFileName, String parentDirPath) {
    // Each name is joined to parentDirPath by concatenation, so the directory must end with a
    // separator; files that no longer exist are skipped.
    try {
      for (int i = 0; i < tempFileName.size(); i++) {
        String fName = tempFileName.get(i).toString();
        File fDelete = new File(parentDirPath + fName);
        if (fDelete != null && fDelete.exists())
          fDelete.delete();
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
  }

  /**
   * 
   * get attachment fields from resource bundle.
   */
  ArrayList getAttachmentFields(PropertyResourceBundle resource, boolean surrsign) {
    ArrayList fields = new ArrayList();
    try {
      // attachment_fields holds names separated by ';', and whitespace around each name is
      // trimmed.
      String value = getResourceValue(resource, "attachment_fields");
      StringTokenizer st = new StringTokenizer(value, ";");
      while (st.hasMoreTokens()) {
        String key = st.nextToken().trim();
        if (surrsign)
          fields.add("<<" + key + ">>");
        else
          fields.add(key);
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "exception: " + e, e);
    }
    return fields;
  }

  public void cleanUp() {
    // The document is closed only when generateDoc got as far as opening it.
    if (wordProc != null && doc != null) {
      wordProc.close(doc);
    }
    try {
      if (fis != null) {
        fis.close();
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "io exeception: " + e, e);
    }
    // Deletion comes last so the report file is no longer held open by fis when it is removed.
    clearTempFiles(tempFileNames, tempDirectory);
  }
}

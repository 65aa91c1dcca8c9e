/*
 * Stores one offline assignment form submission on disk and then redirects. producePageData calls
 * validateFormData, which loads the assignment's FormInfo column metadata from "<id>.xml" in the
 * session Status incoming directory. It maps each request parameter either to a sequence number or
 * to a multirow delete entry. It then writes two raw files there: "<id>_.dat" with "seq,value,"
 * pairs in ascending seq order, and "<id>_mr.dat" with "name,rowId," pairs. Finally it marks the
 * FormInfo "In process" and rewrites the XML; because validateFormData returns null on every path
 * that does not throw, the request ends in a redirect chosen by getSubmitPage.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.util.AroundString;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * implements assignment data saving in offline process
 * the servlet parses all form parameters and stores them on disk into the incoming directory
 * then redirects to the next page
 * data are stored in raw format into the files <id>_.dat and <id>_mr.dat (multirow delete ids)
 */
public class Saveform extends OfflineBaseFormProcessor implements Constants {

  /**
   * Only when this is true does validateFormData build and write the raw files and update the form
   * status.
   */
  public static final boolean SAVE_IN_RAW = true;

  private static final String CLASS_ID = "Saveform";

  /**
   * A null result from validateFormData means the data were handled, so the response is redirected
   * and the null is returned as page data; a failed redirect is only logged.
   */
  protected HashMap producePageData() {
    HashMap homePageData;
    homePageData = validateFormData();
    if (homePageData == null) try {
      redirect(req, resp, getSubmitPage());
    } catch (IOException e) {
      Logger.error(CLASS_ID, "Can't redirect to " + e, null);
    }
    return homePageData;
  }

  protected HashMap validateFormData() {
    Status status = Status.getStatus(this);
    File incomeDir = status.ifh.incomeDir;

    // A missing id yields 0, so the files read and written would be "0.xml", "0_.dat" and
    // "0_mr.dat".
    long id = getLongParameterValue("id", 0L, 0);
    Logger.debug(CLASS_ID, "Saving data of assignment :" + id, null);

    FormInfo formInfo = FormInfo.readFormInfo(new File(status.ifh.incomeDir, id + ".xml"));
    List colMetaDataList = formInfo.getColMetaDataList();

    Object value = null;
    String strValue = "";
    Object objectToStore = null;
    // Integer keys in a TreeMap keep fields sorted by sequence number, so the raw file lists them
    // in seq order whatever order the container gives parameter names; a repeated seq keeps the
    // last value put.
    Map seqValues = new TreeMap();
    List multirowIdList = new ArrayList();
    Enumeration parameters = req.getParameterNames();
    while (parameters.hasMoreElements()) {
      String name = (String) parameters.nextElement();
      // A result of 0 means the name matches no column, and only then is it tested as a delete
      // checkbox.
      int seq = getSeqNumber(name, colMetaDataList);
      Logger.debug(CLASS_ID, "PARAM NAME " + name + " seq " + seq, null);
      if (seq > 0) {
        String l_value = getStringParameterValue(name);
        seqValues.put(new Integer(seq), l_value);
      } else if (name.indexOf("multirow_deletebox") > 0){
        try {
          int multi_row_id = Integer.parseInt(name.substring(
              name.indexOf("multirow_deletebox") + "multirow_deletebox".length()));
          String fname = name.substring(name.indexOf('_') + 1, name.indexOf('_', 1));
          multirowIdList.add(fname + "," + multi_row_id);
          Logger.debug(CLASS_ID, "Adding delete checkbox id " + fname + "," + multi_row_id, null);
        } catch (Exception e) {
          Logger.error(CLASS_ID, "exceptioin ", e);
        }
      }
    }
    if (SAVE_IN_RAW) {
      String rawString = getRawString(seqValues);
      String multiRowRaw = getMultiIdRawString(multirowIdList);
      String fileSuffix = multirowIdList.size() > 0 ? "_.dat" : "_.dat";
      Logger.debug(CLASS_ID, "Saving the raw string :" + rawString, null);
      Logger.debug(CLASS_ID, "multirow id list :" + multirowIdList + " raw data " + multiRowRaw, null);
      FileWriter fw = null;
      FileWriter multirowFileFW = null;
      try {
        // Any IOException here is rethrown as a RuntimeException after the finally block closes
        // whichever writers were opened; the XML status is updated only after both data files are
        // written.
        fw = new FileWriter(new File(incomeDir, id + fileSuffix));
        fw.write(rawString);
        fw.flush();
        multirowFileFW = new FileWriter(new File(incomeDir, id + "_mr.dat"));
        multirowFileFW.write(multiRowRaw);
        multirowFileFW.flush();
        formInfo.setStatus("In process");
        FormInfo.writeFormInfo(status.ifh.incomeDir, id + ".xml", formInfo);
      } catch (IOException e) {
        Logger.error(CLASS_ID, "IO error while writing data.", e);
        throw new RuntimeException("IO error while writing data of assignment " + id, e);
      } finally {
        try {
          if (fw != null) {
            fw.close();
          }
          if (multirowFileFW != null) {
            multirowFileFW.close();
          }
        } catch (IOException ioe){}
      }
    }

    return null;
  }

  /**
   * An empty list gives "", so the "_mr.dat" file is still created but left empty. Otherwise each
   * entry is followed by a comma: ["abc,12", "def,3"] gives "abc,12,def,3,".
   */
  private static String getMultiIdRawString(List multirowIdList) {
    if (multirowIdList.size() == 0) {
      return "";
    }
    StringBuffer toReturn = new StringBuffer();
    for (Iterator iterator = multirowIdList.iterator(); iterator.hasNext();) {
      toReturn.append((String) iterator.next()).append(',');
    }
    return toReturn.toString();
  }

  /**
   * Emits "seq,value," per entry in key order: {3="a,b", 5="x"} yields "3,a&comma;b,5,x,", with a
   * trailing comma after the last value.
   */
  private static String getRawString(Map values) {
    StringBuffer rawBuffer = new StringBuffer();
    for (Iterator iterator = values.keySet().iterator(); iterator.hasNext();) {
      Integer key = (Integer) iterator.next();
      Logger.debug(CLASS_ID, "key :" + key, null);
      rawBuffer.append(key.intValue()).append(',');
      rawBuffer.append(escapeCommas((String) values.get(key)));
      rawBuffer.append(',');
    }
    return rawBuffer.toString();
  }

  /**
   * Ampersands are escaped first so a literal "&comma;" in the input becomes "&amp;comma;" and
   * stays distinct from an escaped comma: "a,b&c" becomes "a&comma;b&amp;c".
   */
  private static String escapeCommas(String value) {
    if (value != null) {
      value = AroundString.replaceAllPlain(value, "&", "&amp;");
      return AroundString.replaceAllPlain(value, ",", "&comma;");
    } else {
      return null;
    }
  }

  /**
   * Plain names must equal a column name exactly and return its seq. Names shaped "_<n>__<column>"
   * are multirow template fields and get seq + n * (column count): with seq 5, n 2 and 10 columns,
   * "_2__price" maps to 25. A non-numeric n or a mismatched name moves on to the next column, and
   * no match at all returns 0.
   */
  private static int getSeqNumber(String paramName, List metaDataList) {
    for (Iterator iterator = metaDataList.iterator(); iterator.hasNext();) {
      FormInfo.ColumnMetaData columnMetaData = (FormInfo.ColumnMetaData) iterator.next();
      int multirowTemplateId = 0;

      int idIndex = 0;
      int qualIndex = 0;
      if (paramName.startsWith("_")) {
        qualIndex = paramName.indexOf("__");
      } else {
        qualIndex = 0;
      }

      if (qualIndex > 0) {
        idIndex = paramName.indexOf(columnMetaData.name);
      }

      // idIndex > 0 only shows that the column name occurs somewhere after the start; the exact
      // equals check below decides the match.
      if (qualIndex > 0 && idIndex > 0) {
        try {
          multirowTemplateId = Integer.parseInt(paramName.substring(1, qualIndex));
          if (paramName.equals("_" + multirowTemplateId + "__" + columnMetaData.name)) {
            //multirow Templates don't have seq number of metadata
            return columnMetaData.seq + multirowTemplateId * metaDataList.size();
          } else {
            continue;
          }
        } catch (NumberFormatException e) {
          continue;
        }
      } else {
        if (paramName.equals(columnMetaData.name)) {
          return columnMetaData.seq;
        }
      }
    }
    return 0;
  }

  protected String getTemplateName() {
    return null;
  }
  /**
   * returns URL to redirect from this servlet
   * @return String
   */
  protected String getSubmitPage() {
    // The "#!store_only" parameter chooses the target: exactly "save" reloads the same assignment
    // through Loadform, while any other value, or none, goes to Infocenter.
    String pressedButton = getStringParameterValue("#!store_only", "", 0);
    if (pressedButton.equals("save")) {
      long id = getLongParameterValue("id", 0L, 0);
      return "Loadform?id=" + id;
    } else {
      return "Infocenter";
    }
  }

  protected String getCancelPage() {
    return null;
  }

  protected boolean isLoginForm() {
    return true;
  }
}

/*
 * Builds the data map for a popup document viewer page and picks the template that renders it.
 * producePageData turns request parameters into a DocLocation and a DocAccess, then asks the
 * repository for the document; a checksum or IO failure switches to an error template and returns
 * only the file name. Otherwise it opens one connection and runs applyDocInfo, applyAccess,
 * applyHeaders, applyLastUpdateDates and applyUserList in that order, and returns the connection
 * in a finally block. Each apply step reads and overwrites keys in the one shared pageData map, so
 * later steps can undo flags set by earlier ones and depend on keys they left. The templateName
 * field is changed per request and read back through getTemplateName.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.client.servlet.docviewer.DocLocation;
import com.fendatix.systemi.client.servlet.docviewer.DocSignManifestNR;
import com.fendatix.systemi.client.servlet.docviewer.DocUserRoles;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ChecksumException;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.systemi.util.StringDelimiter;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Form processor for the viewer; its settings, print header texts, annotation-date list and user
 * list all go into the HashMap returned by producePageData.
 */
public class Getdocviewernr extends BaseFormProcessor{

  /**
   * Tag passed to every Logger call in this class.
   */
  static final String CLASS_ID = "Getdocviewernr";

  /**
   * Values of the "mode" request parameter; every read of it falls back to DOCS_LIST when the
   * parameter is missing.
   */
  static final class Mode {
    static final int FORM = 0;
    static final int DOCS_LIST = 1;
    static final int REPORT = 2;
  }
  /**
   * Page-data keys that the apply methods set to an empty HashMap to switch a viewer feature on,
   * or to null to switch it off.
   */
  static final String M_ADD_ANNOT = "addAnnot";
  static final String M_NO_ADD_ANNOT = "noAddAnnot";
  static final String M_PRINT_DOC = "printDoc";
  static final String M_SAVE_ANNOT = "submitChanges";
  static final String M_DISCARD_ALL_ANNOT = "discardAll";
  static final String TRUE="true";
  static final String FALSE="false";
  static final String GUI_FILE_NAME = "guiFileName";
  static final String CUSTOMIZE = "customize.gui";
  static final String NO_ANNOT = "nomarkupmenu.gui";
  static final String ALL = "All";
  static final String WATERMARK = "watermark";
  static final String USERS_LIST = "userslist";
  static final String SELECTED = "selected";
  static final String LAST_UPDATE_DATE = "last_update_date";
  static final String LAST_UPDATE_DATE_LIST = "last_update_date_list";
  static final String MAX_PRINT_LIMIT_EXCEEDED = "max_print_limit_exceeded";
  static final String MAX_PRINT_COPIES = "max_print_copies";
  static final String UNLIMITED_PRINT = "unlimited_print";
  static final String COPY_NUMBER = "copy_number";
  static final String PREPRINT_INFO = "preprint_info";
  static final String PRINT_TIMESTAMP = "print_timestamp";
  static final String COL_INFO = "colinfo";
  static final String COL_LIST_RIGHT = "collist_right";
  static final String COL_LIST_LEFT = "collist_left";
  static final String USER_COLUMN_NAME = "user_column_name";
  static final String RESULT_COLUMN_NAME = "result_column_name";
  static final String DOC_LAST_MODIFIED_DATE = "doc_last_modified_date";
  static final String VERSION_DATE = "version_date";
  /**
   * A backslash followed by n, not a real newline character; it joins the text lines of header
   * regions and is the separator fixPrintAlignment splits on.
   */
  static final String NEW_LINE = "\\n";
  static final String prePrintArray[] = {"bottom_center_text","bottom_left_text",
                                  "bottom_right_text","top_center_text",
                                  "top_left_text","top_right_text"};
  static final String PRE_PRINT_POSITION = "pre_print_position";
  static final int BOTTOM_CENTER = 1;
  static final int BOTTOM_LEFT = 2;
  static final int BOTTOM_RIGHT = 3;
  static final int TOP_CENTER = 4;
  static final int TOP_LEFT = 5;
  static final int TOP_RIGHT = 6;
  static final int MAX_WIDTH = 40;

  /**
   * Base top and bottom print margin; applyHeaders adds 0.25 to one of them for each signature
   * beyond three.
   */
  static final double DEFAULT_MARGIN_VAL = 0.75;
  /**
   * Size of the pos and itemList arrays in applyHeaders: doc info, signatures, user info, header
   * text and footer text, in that order.
   */
  static final int NUM_OF_HEADER_ITEMS = 5;
  static SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy hh:mm:ss aa");
  String templateName ;
  /**
   * Marks the page as a popup and starts with the normal viewer template, which producePageData
   * may later replace.
   */
  public Getdocviewernr (){
    super();
    setPopup(true);
    templateName = "jvue_doc_view_template.htm";
  }

  HashMap validateFormData() {
    return null;
  }

  String getTemplateName() {
    return templateName;
  }

  /**
   * Fills the print header and footer data. It reads document details and the print layout row,
   * derives watermark and header fonts from the layout's option strings, builds five item lists
   * and writes each to the region its option string names, as "<pos>_list" and "<pos>_text". It
   * also widens the margins for long signature lists and sets the print-limit flags from the
   * layout's copy limit and the printed count. Every query uses the connection it is given.
   */
  void applyHeaders( HashMap pageData, Connection conn, DocAccess accessInfo, int userId ) throws SQLException{
    String xversion = getStringParameterValue ("x_version", "", 0);
    String origstatus = getStringParameterValue ("status", "", 0);
    boolean isFrozen = false;
    // Statuses rp, prd and obs count as frozen: document details then come from ms_dms_documents
    // and the layout comes from the lifecycle tables instead of the infolet table and layout view.
    if (origstatus.equals ("rp") || origstatus.equals ("prd") || origstatus.equals ("obs")) isFrozen = true;
    Map docInfo = getDocInfo (conn,accessInfo.getInfoletId (), accessInfo.getInstanceId (), isFrozen);

    // Date.toGMTString gives the date as text in GMT; the key is left out when getDocInfo found no
    // row.
    if( docInfo.get (DOC_LAST_MODIFIED_DATE) != null )
      pageData.put(DOC_LAST_MODIFIED_DATE, ((Date)docInfo.get (DOC_LAST_MODIFIED_DATE)).toGMTString ());

    if( docInfo.get ("document_name") != null )
      pageData.put("document_name",EscapeHelper.rolloverString((String)docInfo.get ("document_name")));

    // The page shows the number of the copy about to be printed, so a count of 2 gives copy number
    // "3".
    int numOfPrintedCopies = getNumOfPrintedCopies(conn,userId,accessInfo.getInfoletId (), accessInfo.getInstanceId ());
    pageData.put (COPY_NUMBER, "" + (numOfPrintedCopies + 1) );

    Logger.debug (CLASS_ID, "isFrozen---->" + isFrozen, null);
    // The frozen query below returns 16 columns and this one 17; only the first 16 are read, so
    // the order of those must match in both.
    String printLayoutQuery = "select max_copies, doc_info, manifestation, manifestation_pages, watermark, watermark_text, user_text, document_type, category, document_number, version_number, document_name, header_text,footer_text, header_style, footer_style, instance_id from ms_dms_printlayout_v where instance_id = " + accessInfo.getInstanceId ();
    if (isFrozen) {
      // The table name is built from the infolet id, and NVL turns a missing lifecycle copy limit
      // into -1, the same value used as the default below.
      printLayoutQuery = "SELECT DISTINCT NVL(Ms_Dms_Get_Max_Lc_Print_Copies(t.document_name),-1), p.doc_info, p.manifestation, p.manifestation_pages,"
                         +"p.watermark, p.watermark_text, p.user_text, t.document_type, t.CATEGORY, t.document_number, mdd.revision_number, t.document_name,"
                         +"p.header_text, p.footer_text, p.header_style,p.footer_style "
                         +"FROM SI_DMS_PRINTLAYOUT p, SI_DMS_LIFECYCLE_STAGES s, si_"+ accessInfo.getInfoletId () + "_t t, MS_DMS_DOCUMENTS mdd "
                         +"WHERE p.stage_id IS NULL "
                         +"AND t.approval_process_id = s.lifecycle_id "
                         +"AND t.approval_process_id = p.lifecycle_id "
                         + "AND t.instance_id ="+accessInfo.getInstanceId ()
                         + " AND t.document_name = mdd.document_name"
                         +" AND t.instance_id = mdd.instance_id";
    }
    Logger.debug (CLASS_ID, "query for print layout:" + printLayoutQuery, null);
    // These defaults stay in place when the query returns no row or fails; max_copies "-1" later
    // marks printing as unlimited.
    String max_copies = "-1";
    String doc_info = "";
    String manifestation = "";
    String manifestation_pages = "";
    String watermark = "";
    String watermarkText = "";
    String user_text = "";
    String document_type = "";
    String category = "";
    String document_number = "";
    String version_number = "";
    String documentName="";
    String headerText = "";
    String footerText = "";
    String headerStyle = "";
    String footerStyle = "";
    ResultSet resultSet = null;
    PreparedStatement ps= null;
    try {
      ps = SQLHelper.prepareStatement(conn, printLayoutQuery);
      if( null != ps ) {
        resultSet = SQLHelper.executeQuery(conn, ps);
        // If several rows come back, the values of the last row win.
        while(resultSet.next()) {
          max_copies = resultSet.getString(1);
          doc_info = resultSet.getString(2);
          manifestation = resultSet.getString(3);
          manifestation_pages = resultSet.getString(4);
          watermark = resultSet.getString(5);
          watermarkText = resultSet.getString(6);
          user_text = resultSet.getString(7);
          document_type = resultSet.getString(8);
          category = resultSet.getString(9);
          document_number = resultSet.getString(10);
          version_number = resultSet.getString(11);
          documentName = resultSet.getString(12);
          headerText = resultSet.getString(13);
          footerText = resultSet.getString(14);
          headerStyle = resultSet.getString(15);
          footerStyle = resultSet.getString(16);
        }
      }
    }catch(SQLException sqle) {
      // SQL errors are only logged, so the method goes on with the default values above.
      Logger.debug(CLASS_ID,"sql exception:"+sqle,sqle);
    }finally {
      SQLHelper.closeResultSet(resultSet);
      SQLHelper.closeStatement(ps);
    }

    pageData.put(MAX_PRINT_COPIES, max_copies);

    double topmargin = DEFAULT_MARGIN_VAL;
    double bottommargin = DEFAULT_MARGIN_VAL;
    // get watermark info
    Map wmMap = getOptDetails (watermark);
    // Defaults used when the watermark option string lacks a token or has an empty one.
    String wmfontname = "Verdana";
    String wmfontbold = "true";
    String wmfontitalic = "false";
    String wmfontsize = "40";
    if( wmMap.get ("fontname") != null && ((String)wmMap.get ("fontname")).length () != 0 )
      wmfontname = (String)wmMap.get ("fontname");
    if( wmMap.get ("fontbold") != null && ((String)wmMap.get ("fontbold")).length () != 0 )
      wmfontbold = (String)wmMap.get ("fontbold");
    if( wmMap.get ("fontitalic") != null && ((String)wmMap.get ("fontitalic")).length () != 0 )
      wmfontitalic = (String)wmMap.get ("fontitalic");
    if( wmMap.get ("fontsize") != null && ((String)wmMap.get ("fontsize")).length () != 0 )
      wmfontsize = (String)wmMap.get ("fontsize");
    pageData.put("wmFntName",wmfontname);
    pageData.put("wmFntBold",wmfontbold);
    pageData.put("wmFntItalic",wmfontitalic);
    pageData.put("wmFntSize",wmfontsize);
    // The watermark font size must parse as an integer; a NumberFormatException here leaves
    // applyHeaders and is caught by producePageData.
    String breakedWaterMark = breakWatermark(watermarkText, Integer.valueOf(wmfontsize));
    pageData.put(WATERMARK,breakedWaterMark);
    // get header info
    String pos[] = new String[NUM_OF_HEADER_ITEMS];

    // Header font settings come from the doc_info option string and apply to the text of every
    // region, not only the doc info region.
    Map docInfoMap = getOptDetails (doc_info);
    String fontname = "Verdana";
    String fontbold = "false";
    String fontitalic = "false";
    String fontsize = "8";
    if( docInfoMap.get ("fontname") != null && ((String)docInfoMap.get ("fontname")).length () != 0 )
      fontname = (String)docInfoMap.get ("fontname");
    if( docInfoMap.get ("fontbold") != null && ((String)docInfoMap.get ("fontbold")).length () != 0 )
      fontbold = (String)docInfoMap.get ("fontbold");
    if( docInfoMap.get ("fontitalic") != null && ((String)docInfoMap.get ("fontitalic")).length () != 0 )
      fontitalic = (String)docInfoMap.get ("fontitalic");
    if( docInfoMap.get ("fontsize") != null && ((String)docInfoMap.get ("fontsize")).length () != 0 )
      fontsize = (String)docInfoMap.get ("fontsize");
    // This integer size sets the line width in breakIntoMultipleLines for all regions.
    int font = Integer.valueOf(fontsize).intValue();
    pageData.put("hdrFntName",fontname);
    pageData.put("hdrFntBold",fontbold);
    pageData.put("hdrFntItalic",fontitalic);
    pageData.put("hdrFntSize",fontsize);

    // Default regions: doc info upper left "ul", signatures bottom left "bl", user info bottom
    // right "br"; header and footer text default to "no", which the region loop skips.
    pos[0] = (docInfoMap.get ("pos")== null)? "ul" : (String)docInfoMap.get ("pos");

    Map manifestationMap = getOptDetails (manifestation);
    pos[1] = (manifestationMap.get ("pos")== null)? "bl" : (String)manifestationMap.get ("pos");

    Map user_textMap = getOptDetails (user_text);
    pos[2] = (user_textMap.get ("pos")== null)? "br" : (String)user_textMap.get ("pos");

    Map headerTextMap = getOptDetails (headerStyle);
    pos[3] = (headerTextMap.get ("pos")== null)? "no" : (String)headerTextMap.get ("pos");

    Map footerTextMap = getOptDetails (footerStyle);
    pos[4] = (footerTextMap.get ("pos")== null)? "no" : (String)footerTextMap.get ("pos");

    // itemList[i] holds the lines for the region named by pos[i]; each line is a one-entry map
    // under the key "item".
    List itemList[] = new List[NUM_OF_HEADER_ITEMS];
    List docList = new ArrayList ();
    // When the layout query gave no document name, the lines fall back to getDocInfo values; a
    // missing key is appended as the text null.
    if (documentName.equals(""))
    {
          docList.add (getNewMap ("item", "Document Name: " + docInfo.get ("document_name")));
          docList.add (getNewMap ("item", "Document Number: " + docInfo.get ("document_number")));
          docList.add (getNewMap ("item", "Version: " + docInfo.get ("revision_number")));
    }
    else
    {
          docList.add (getNewMap ("item", "Document Name: " + documentName));
          docList.add (getNewMap ("item", "Document Number: " + document_number));
          // A non-empty x_version request parameter replaces the version number from the layout
          // row.
          if( (xversion != null) && (!xversion.equals(""))){
            docList.add (getNewMap ("item", "Version: " + xversion));
          }else{
            docList.add (getNewMap ("item", "Version: " + version_number));
          }
          Logger.debug(CLASS_ID, "num of signatures:"+documentName+"     "+document_number+"    "+version_number+"----"+xversion, null);
    }
    itemList[0] = docList;

    // Status is read again here; when it is empty in FORM or REPORT mode, a document status of
    // "Obsolete" (any case) becomes "obs" for the signature lookup only, since isFrozen was fixed
    // above.
    String status = getStringParameterValue ("status", "", 0);
    if(status.equals("") && (getIntParameterValue("mode",Mode.DOCS_LIST,0)== Mode.FORM || getIntParameterValue("mode",Mode.DOCS_LIST,0)== Mode.REPORT)) {
      String query = "select document_status from ms_dms_document_status_v where instance_id="+accessInfo.getInstanceId ();
      Logger.debug(CLASS_ID, "qry:"+query, null);
      String docStatusName = SQLHelper.executeQuery(conn, query, 1, "");
      if(docStatusName.trim().equalsIgnoreCase("Obsolete") )
        status = "obs";
    }

    List signList = DocSignManifestNR.getSignatureList(conn, accessInfo.getInfoletId (), accessInfo.getInstanceId (),status);
    itemList[1] = signList;

    Logger.debug(CLASS_ID, "num of signatures:"+signList.size(), null);

    // Only the signature region grows a margin: with 5 signatures in "bl", bottom becomes 0.75 + 2
    // * 0.25 = 1.25; in "ul", "ur" or "uc" the top margin grows instead.
    if ((signList.size() > 3) && (pos.length > 0) && (!pos[1].equals("no"))) {
      if ((pos[1].equals("ul")) || (pos[1].equals("ur")) || (pos[1].equals("uc")))
        topmargin += (signList.size()-3)*0.25;
      else bottommargin += (signList.size()-3)*0.25;
    }


    pageData.put("topmargin", String.valueOf(topmargin));
    pageData.put("bottommargin", String.valueOf(bottommargin));
    Logger.debug(CLASS_ID, "topmargin:"+topmargin, null);
    Logger.debug(CLASS_ID, "bottommargin:"+bottommargin, null);


    List userList = new ArrayList ();
    // User id and name come from the session, not from the requested jvue_userid.
    String query = "select first_name||' '||last_name from si_users where user_id="
                    + (String.valueOf (getSession ().getValue ("userid")));
    String uname = SQLHelper.executeQuery (conn, query, 1, "");
    String s = uname + " (" + String.valueOf (getSession ().getValue("username")) + ")";

    userList.add (getNewMap ("item", "User: " + s));
    String ts = new SimpleDateFormat ("MM/dd/yyyy hh:mm aa").format (new Date ());
    userList.add (getNewMap ("item", "Timestamp: " + ts));
    // COPY_NUMBER was set earlier in this method, so this reads numOfPrintedCopies + 1.
    String cpynum = pageData.get (COPY_NUMBER) == null? "1" : (String)pageData.get (COPY_NUMBER);
    userList.add (getNewMap ("item", "Copy number: " + cpynum));


    itemList[2] = userList;

    List user_text_List = new ArrayList ();
    user_text_List.add (getNewMap ("item", headerText));

    itemList[3] = user_text_List;

    List footer_list = new ArrayList ();
    footer_list.add (getNewMap ("item", footerText));

    itemList[4] = footer_list;

    String file_name = "";
    // Stays 1 unless some region is placed in the upper row, in which case the "notopregion"
    // marker is left out.
    int atTopRegion = 1;
    // For each placed region, joins its lines with NEW_LINE after wrapping each one, and adds an
    // escaped copy "item_esc" to each line map. Two regions with the same position code write the
    // same keys, so the later one wins.
    for( int i=0; i<pos.length; i++ ) {
      Logger.debug(CLASS_ID, "pos "+i+pos[i], null);
      if (pos[i].equals("no")) continue;
      StringBuffer sbuf = new StringBuffer ();
      List listofitems = (ArrayList)itemList[i];
      Logger.debug(CLASS_ID, "list size:"+listofitems.size(), null);
      for( int fcnt =0;fcnt<listofitems.size();fcnt++){
        HashMap hm = (HashMap)listofitems.get(fcnt);
        if(hm.get ("item")!=null){
          String header = (String)hm.get("item");
          String header_esc = EscapeHelper.rolloverString(header);
          hm.put("item_esc",header_esc);
          // The first line gets no leading separator, so the text never starts with NEW_LINE.
          if (fcnt == 0){
              sbuf.append(breakIntoMultipleLines(header,font));
          }
          else{
              sbuf.append (NEW_LINE + breakIntoMultipleLines(header,font));
          }
        }else{
          Logger.debug(CLASS_ID, "item null for pos:"+pos[i], null);
        }
      }
      // Only logs the line maps after item_esc was added.
      for (int fCnt1=0; fCnt1<listofitems.size();fCnt1++){
        HashMap tempMap = (HashMap) listofitems.get(fCnt1);
        Logger.debug(CLASS_ID, "itemmap:"+tempMap, null);
      }

      // The key comes from the position code, such as "bl_list" and "bl_text" for the signature
      // region by default.
      pageData.put(pos[i]+"_list", listofitems);
      Logger.debug(CLASS_ID, "sbuf before:"+sbuf.toString(), null);
      pageData.put(pos[i]+"_text", sbuf.toString());
      if (pos[i].equals("ul") || pos[i].equals("uc") || pos[i].equals("ur"))
        atTopRegion = 0;
    }
    if (atTopRegion == 1)
       pageData.put("notopregion",new HashMap());

    //check max print limit
    int maxNum = 0;
    // A limit that does not parse as an integer leaves maxNum at 0.
    if( pageData.get (MAX_PRINT_COPIES) != null ) {
      try { maxNum = Integer.parseInt ((String)pageData.get (MAX_PRINT_COPIES)); } catch (NumberFormatException nfe) { Logger.debug(CLASS_ID,"Number format exp:"+nfe,nfe); }
    }

    Logger.debug(CLASS_ID, "max print copies:"+maxNum, null);
    // A limit of -1 means unlimited printing.
    if( maxNum == -1 ) {
      pageData.put(UNLIMITED_PRINT,TRUE);
    } else {
      pageData.put(UNLIMITED_PRINT,FALSE);
    }
    // With limit 3, a count of 3 sets the flag TRUE and a count of 2 sets FALSE; with limit -1 and
    // any count of zero or more it is also TRUE, so both flags are set.
    if( numOfPrintedCopies >= maxNum ) {
      pageData.put(MAX_PRINT_LIMIT_EXCEEDED,TRUE);
    } else {
      pageData.put(MAX_PRINT_LIMIT_EXCEEDED,FALSE);
    }
  }

  /**
   * Entry point for building the page. It returns early with an error template when the repository
   * check fails; otherwise it fills the map through the apply methods, in an order that matters
   * because later steps overwrite keys set by earlier ones.
   */
  HashMap producePageData() {
    HashMap pageData = new HashMap ();
    Logger.debug(CLASS_ID,"getStringParameterValue(Capturepoint.P_ATTACH_STR"+getStringParameterValue ("attach_str"),null);
    // attach_str is parsed into the document location; a parse failure is only logged and the
    // unparsed location is still used.
    DocLocation docLoc = new DocLocation (getStringParameterValue ("attach_str", "", 0));
    try {
      docLoc.parse ();
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "exception parsing doc location", ex);
    }

    // Every DocAccess value comes from a request parameter, with -1 when absent.
    DocAccess accessInfo = new DocAccess( getIntParameterValue("access_rights",-1,0),
                                                   getLongParameterValue("id",-1,0),
                                                   getLongParameterValue("proc",-1,0),
                                                   getLongParameterValue("inst",-1,0),
                                                   getLongParameterValue("asgn_id",-1,0),
                                                   docLoc );
    Logger.debug(CLASS_ID, "doc access details:"+accessInfo, null);
    Logger.debug(CLASS_ID, "docLoc.getDocId():"+docLoc.getDocId(), null);
    // The repository component is looked up by name from the controller property
    // REPOSITORY_MANAGER, with "File Doc Repository" as default.
    DocRepository docRepo = (DocRepository)Controller.getComponent( ((Dispatcher)servlet).getController().getPrivateProperties().getProperty("REPOSITORY_MANAGER","File Doc Repository") );
    try {
      // The returned document is not kept; the call serves to detect checksum and read failures
      // before the viewer is shown.
      docRepo.get(docLoc.getDocId());
    } catch ( ChecksumException cex ) {
      Logger.error(CLASS_ID, "CRC check failed for " +docLoc.getStorageDirectory (), null);
      // On failure the map is cleared and holds only the file name, and no connection has been
      // opened yet.
      templateName = "attachment_crc_error.htm";
      pageData.clear();
      pageData.put("name",docLoc.getOriginalFileName());
      return pageData;
    } catch ( IOException ex ) {
      Logger.error(CLASS_ID, "File not found for " +docLoc.getStorageDirectory (), null);
      templateName = "attachment_download_error_template.htm";
      pageData.clear();
      pageData.put("name",docLoc.getOriginalFileName());
      return pageData;
    }
    // Resets the template, since the field keeps whatever an earlier call on this object set.
    templateName = "jvue_doc_view_template.htm";
    // The "_nr" template is chosen when Docsearch reports that the refactored DMS code is not in
    // use.
    if(!Docsearch.usesDMSRefactoredCode ()){
      templateName = "jvue_doc_view_template_nr.htm";
    }
    pageData.put ("source_id", String.valueOf (accessInfo.getInfoletId ()));
    pageData.put ("instance_id", String.valueOf (accessInfo.getInstanceId ()));

    Connection conn = null;
    try {
      // A failed connection is only logged; conn then stays null and is passed on to the queries
      // below.
      conn = getDefaultConnection (CLASS_ID, false);
    } catch (SQLException sqle) {
      Logger.error(CLASS_ID, "error while obtaining db connection:"+sqle, null);
    }

    // -1 and "Select One" mean that no user or annotation date was asked for in the request.
    int userIDRequested = getIntParameterValue("jvue_userid",-1,0);
    String lastUpdateDateRequested = getStringParameterValue("jvue_last_update_date","Select One",0);
    // The session must hold an Integer under "userid"; it is the login user for the queries below.
    Integer userId = (Integer) (getSession().getValue("userid"));
    int loginId = userId.intValue();
    String jvueuserquery = "select user_name from si_users where user_id = "+loginId;
    pageData.put("jvueuser",SQLHelper.executeQuery(conn,jvueuserquery,1,""));

    int openMode = getIntParameterValue("mode", Mode.DOCS_LIST, 0);
    pageData.put("jvue_openmode", getIntParameterValue("mode", Mode.DOCS_LIST, 0) + "");

    // Without a requested user the login user id is shown as the selected one.
    if (userIDRequested == -1)
      pageData.put("jvue_userid",String.valueOf((getSession().getValue("userid"))));
    else
      pageData.put("jvue_userid",String.valueOf(userIDRequested));

    if(!lastUpdateDateRequested.equals("Select One"))
      pageData.put("jvue_last_update_date", lastUpdateDateRequested);

    // applyAccess must run before applyUserList, which parses the "accessrights" value it stores;
    // applyHeaders always overwrites MAX_PRINT_LIMIT_EXCEEDED; applyLastUpdateDates may turn off
    // the save and discard flags that applyAccess set.
    try {
    applyDocInfo(pageData,conn,accessInfo);

    applyAccess(pageData, conn, accessInfo, openMode, userIDRequested);

    applyHeaders(pageData,conn,accessInfo,loginId);

    // Annotation dates are filtered by the requested user, or by the login user when none was
    // asked for.
    if(userIDRequested == -1)
      applyLastUpdateDates(pageData,conn,accessInfo,loginId, lastUpdateDateRequested);
    else
      applyLastUpdateDates(pageData,conn,accessInfo,userIDRequested, lastUpdateDateRequested);

    applyUserList(pageData, conn, accessInfo, loginId, userIDRequested);

    } catch (SQLException e) {
      // Any failure is logged and the partly filled map is still returned; the finally block
      // returns the connection.
      Logger.error (CLASS_ID, "sql exception occured", e);
    } catch (Exception e) {
      Logger.error (CLASS_ID, "exception occured", e);
    } finally {
      if (conn != null)
        returnConnection (conn);
    }
    // Adds a "jvue19" or "jvue18" marker from the configured version; other values add neither.
    if (getJvueVersion().equals("19"))
      pageData.put("jvue19",new HashMap());
    else if(getJvueVersion().equals("18"))
        pageData.put("jvue18" , new HashMap());
    return pageData;
  }



  /**
   * Works out the effective access rights and sets the annotation, print and frozen flags for the
   * open mode. Docs-list mode allows no annotation editing; FORM mode may allow saving or adding
   * annotations; REPORT mode is read-only and hides printing.
   */
  private void applyAccess( HashMap pageData, Connection conn, DocAccess accessInfo, int openMode, int userIDRequested ) {
    // -1 means the request gave no rights, so they are computed from the user's document roles.
    int defaultRights = getIntParameterValue("access_rights",-1,0);
    Logger.debug(CLASS_ID,"access rights got:"+ defaultRights, null);
    if(defaultRights == -1) {
      try {
        // If this query fails, defaultRights stays -1 and "accessrights" becomes "-1".
        defaultRights = DocUserRoles.getUserDocumentAccessRights (conn,  accessInfo.getInfoletId (), accessInfo.getInstanceId (), null);
        } catch (SQLException sqle) {
          Logger.error(CLASS_ID, "sql exception getting access rights:"+sqle, sqle);
      }
      Logger.debug(CLASS_ID, "access rights calculated:"+ defaultRights, null);
    } else {
      // rights asked for are cut to what the server gives the user
      int granted = 0;
      // Requested rights are ANDed with the granted ones: asking for 7 with 5 granted gives 5; a
      // failed query leaves granted at 0, so all rights drop to 0.
      try {
        granted = DocUserRoles.getGrantedAccessRights (conn, accessInfo.getInfoletId (), accessInfo.getInstanceId (),
          String.valueOf(getSession().getValue("userid")), String.valueOf(getSession().getValue("enterpriseid")));
        } catch (SQLException sqle) {
          Logger.error(CLASS_ID, "sql exception getting access rights:"+sqle, sqle);
      }
      defaultRights &= granted;
    }

    pageData.put("accessrights",defaultRights+"");
    // Any mode other than FORM or REPORT counts as opened from the docs list.
    if(( getIntParameterValue("mode",Mode.DOCS_LIST,0) != Mode.FORM ) && ( getIntParameterValue("mode",Mode.DOCS_LIST,0) != Mode.REPORT )) {
      Logger.debug(CLASS_ID, "opened from docs list .. ", null);
      pageData.put(GUI_FILE_NAME,NO_ANNOT);
      pageData.put(M_SAVE_ANNOT,null);
      pageData.put(M_DISCARD_ALL_ANNOT,null);
      pageData.put(M_ADD_ANNOT,null);
      pageData.put(M_NO_ADD_ANNOT,new HashMap());
      // With rights 0 printing is still offered and the limit flag is set FALSE here, though
      // applyHeaders later sets that flag again.
      if (defaultRights == 0) {
        pageData.put(M_PRINT_DOC,new HashMap());
        pageData.put(MAX_PRINT_LIMIT_EXCEEDED,FALSE);
      } else if( !DocUserRoles.canPrintDocFlag(defaultRights) ) {
        pageData.put(M_PRINT_DOC,null);
      }else {
        pageData.put(M_PRINT_DOC,new HashMap());
      }
      // Docs-list views are always marked frozen.
      pageData.put ("frozen", new HashMap ());
      if ( userIDRequested == -1 )
        ((Integer) getSession().getValue("userid")).intValue();
    } else {
      // Save and discard are offered only when the rights allow writing annotations and the
      // document is not locked for the session's userlogin.
      if( DocUserRoles.canWriteAnnotFlag(defaultRights) == true && isDocumentLocked (conn, accessInfo.getInstanceId (), String.valueOf (getSession ().getValue ("userlogin"))) != true ) {
        pageData.put(M_SAVE_ANNOT,new HashMap());
        pageData.put(M_DISCARD_ALL_ANNOT,new HashMap());
        pageData.put(GUI_FILE_NAME,CUSTOMIZE);
      } else {
        pageData.put(M_SAVE_ANNOT,null);
        pageData.put(M_DISCARD_ALL_ANNOT,null);
        pageData.put(GUI_FILE_NAME,NO_ANNOT);
      }
      if( !DocUserRoles.canPrintDocFlag(defaultRights) ) {
        pageData.put(M_PRINT_DOC,null);
      } else {
        pageData.put(M_PRINT_DOC,new HashMap());
      }
      // Viewing another user's annotations with write rights switches to add-annotation mode and
      // removes save and discard.
      if ( userIDRequested != -1 ) {
        if ( DocUserRoles.canWriteAnnotFlag(defaultRights) ) {
          pageData.put(GUI_FILE_NAME,NO_ANNOT);
          pageData.put(M_ADD_ANNOT,new HashMap());
          pageData.put(M_NO_ADD_ANNOT,null);
          pageData.put(M_SAVE_ANNOT,null);
          pageData.put(M_DISCARD_ALL_ANNOT,null);
        }
      } else {
        ((Integer) getSession().getValue("userid")).intValue();
        pageData.put(M_ADD_ANNOT,null);
        pageData.put(M_NO_ADD_ANNOT,new HashMap());
      }
      // Any mode other than FORM, which here means REPORT, overrides the settings above with
      // read-only values; REPORT also hides printing.
      if( getIntParameterValue("mode",Mode.DOCS_LIST,0) != Mode.FORM ) {
        pageData.put(GUI_FILE_NAME,NO_ANNOT);
        pageData.put(M_ADD_ANNOT,null);
        pageData.put(M_NO_ADD_ANNOT,new HashMap());
        pageData.put(M_SAVE_ANNOT,null);
        pageData.put(M_DISCARD_ALL_ANNOT,null);
        if( getIntParameterValue("mode",Mode.DOCS_LIST,0) == Mode.REPORT )
          pageData.put(M_PRINT_DOC,null);
      }
      // Stores the page-data map under its own key as a non-null marker.
      pageData.put ("annot_history", pageData);
      pageData.put ("notfrozen", new HashMap ());
    }
    // Repeats the docs-list test and sets annot_history and notfrozen to null and frozen on.
    if( (getIntParameterValue("mode",Mode.DOCS_LIST,0) != Mode.FORM) &&
        (getIntParameterValue("mode",Mode.DOCS_LIST,0) != Mode.REPORT ) ) {
     pageData.put ("annot_history", null);
     pageData.put ("notfrozen", null );
     pageData.put ("frozen", new HashMap ());
    }
  }


  /**
   * Both submit and cancel go to the same page name.
   */
  String getSubmitPage() {
    return "Saacsm";
  }

  String getCancelPage() {
    return "Saacsm";
  }

  /**
   * Reads the current copy number for the instance from a database function; only instanceId is
   * used in the query.
   */
  int getNumOfPrintedCopies(Connection conn, int userId, long infoletId, long instanceId ) throws SQLException{
    String query = "select ms_dms_get_current_copy_number("+instanceId+") from dual";
    Logger.debug (CLASS_ID, "query for copy number:" + query, null);
    return SQLHelper.executeQuery (conn, query, 1, 0);
  }

  /**
   * Splits a comma-separated option string by position: position, font name, font size, bold
   * token, italic token. "ul,Arial,10,B1,I0" gives pos ul, fontname Arial, fontsize 10, fontbold
   * true, fontitalic false. Tokens after the fifth are ignored, and null gives an empty map.
   */
  HashMap getOptDetails(String val) {
    HashMap map = new HashMap ();
    if( val == null )
      return map;
    // StringTokenizer skips empty fields, so "ul,,10" maps "10" to fontname, and later fields
    // shift the same way.
    StringTokenizer st = new StringTokenizer(val,",");
    int cnt = 0;
    while(st.hasMoreTokens ()) {
      String tok = st.nextToken ();
      if( cnt == 0 )
        map.put("pos", tok);
      if( cnt == 1 )
        map.put("fontname", tok);
      if( cnt == 2 )
        map.put("fontsize", tok);
      // Only the exact token "B0" means not bold; any other fourth token means bold. The italic
      // token "I0" works the same way.
      if( cnt == 3 ) {
        if( tok.equals ("B0") )
          map.put("fontbold", FALSE);
        else
          map.put("fontbold", TRUE);
      }
      if( cnt == 4 ) {
        if( tok.equals ("I0") )
          map.put("fontitalic", FALSE);
        else
          map.put("fontitalic", TRUE);
      }
      cnt++;
    }
    Logger.debug(CLASS_ID, "opt details:"+map, null);
    return map;
  }

  /**
   * Names whose trimmed length exceeds maxLen keep the first maxLen - 1 characters of the
   * untrimmed name plus "...": "abcdef" with 4 gives "abc...". Shorter names come back trimmed,
   * and null stays null.
   */
  String getTruncatedName(String name, int maxLen) {
    if( name != null ) {
    if( name.trim ().length () > maxLen )
      return name.substring (0, maxLen-1) + "...";
    else
      return name.trim ();
    } else return null;
  }

  /**
   * Wraps one key and value in a new single-entry HashMap, the line format the header regions use.
   */
  Map getNewMap(Object item, Object value) {
    Map m = new HashMap (1);
    m.put(item,value);
    return m;
  }

  /**
   * Wraps text to a width set by the font size, joining pieces with NEW_LINE and one leading
   * space; null is returned as is.
   */
  String breakIntoMultipleLines(String origString, int font){
    if (null == origString){
      return origString;
    }
    // Width falls by 5 per point above 8: size 8 gives 50, 10 gives 40, 12 gives 30.
    int maxWidth = 50 - ((font - 8) * 5);
    int origLength = origString.length();
    if (origLength<= maxWidth){
      return origString;
    }
    // Finds the last space at or before index maxWidth; with none, the text is cut hard at
    // maxWidth.
    int lastSpaceIndex = origString.lastIndexOf(" ",maxWidth);
    int cutIndex = 0;

    if (lastSpaceIndex == -1)
      cutIndex = maxWidth;
    else
      cutIndex = lastSpaceIndex;
    StringBuffer stringBuf = new StringBuffer();
    String sub1String = origString.substring(0,cutIndex);
    // The space at a soft break is dropped, a hard cut drops nothing: a 60-character line at size
    // 8 with a space at 45 gives 45 characters, NEW_LINE, a space and the text from index 46,
    // which is wrapped again.
    String sub2String = origString.substring((lastSpaceIndex == -1 && cutIndex > 0) ? cutIndex : cutIndex+1,origLength);
    // The rest is wrapped by recursion until it fits within maxWidth.
    stringBuf.append(sub1String).append(NEW_LINE).append(" ").append(breakIntoMultipleLines(sub2String,font));
    return stringBuf.toString();
  }
  /**
   * Wraps watermark text the same way as breakIntoMultipleLines, but the width comes from size
   * bands.
   */
  String breakWatermark(String origString, int font){
    if (null == origString){
      return origString;
    }
    int maxWidth = 0;
    int origLength = origString.length();
    // Sizes 1–10 allow 100 characters, 11–20 allow 70, 21–30 allow 35, 31–40 allow 20 and above 40
    // allow 15; zero or negative sizes leave the width at 0. The default size 40 gives 20.
    if (font > 0  && font <= 10)
        maxWidth = 100;
    else if (font > 10 && font<= 20)
        maxWidth = 70;
    else if (font > 20 && font <= 30)
        maxWidth = 35;
    else if (font > 30 && font <= 40)
        maxWidth = 20;
    else if (font > 40)
        maxWidth = 15;

    if (origLength<= maxWidth){
      return origString;
    }
    // Breaks at the last space within the width, or cuts hard at the width when there is none, as
    // in breakIntoMultipleLines.
    int lastSpaceIndex = origString.lastIndexOf(" ",maxWidth);
    int cutIndex = 0;

    if (lastSpaceIndex == -1)
      cutIndex = maxWidth;
    else
      cutIndex = lastSpaceIndex;
    StringBuffer stringBuf = new StringBuffer();
    String sub1String = origString.substring(0,cutIndex);
    String sub2String = origString.substring((lastSpaceIndex == -1 && cutIndex > 0) ? cutIndex : cutIndex+1,origLength);
    stringBuf.append(sub1String).append(NEW_LINE).append(" ").append(breakWatermark(sub2String,font));
    return stringBuf.toString();
  }

  /**
   * Pads each NEW_LINE-separated segment with '+' to a width of 52 - (font - 8) * 5 and joins them
   * again with NEW_LINE.
   */
  String fixPrintAlignment(String str,  int font){
    int maxWidth = 52  - ((font - 8) * 5);
    StringDelimiter stdel = new StringDelimiter(str,NEW_LINE);
    StringBuffer strBuf = new StringBuffer();
    String token = "";
    while (stdel.hasMoreTokens()){
      token = stdel.nextToken();
      Logger.debug(CLASS_ID,"token:"+token,null);
      // "abc" at size 8 gets 49 '+' characters to reach 52; longer segments stay as they are.
      token = token + emptyString(maxWidth-token.length());
      Logger.debug(CLASS_ID,"token after addition:"+token,null);
      strBuf.append(token);
      if (stdel.hasMoreTokens())
        strBuf.append(NEW_LINE);
    }
    return strBuf.toString();
  }
  /**
   * Returns numToAdd '+' characters, or an empty string for zero or less.
   */
  String emptyString(int numToAdd){
    if (numToAdd<=0)
      return "";
    char[] chArray = new char[numToAdd];
    for (int i = 0; i< numToAdd; i++)
      chArray[i] = '+';
    return new String(chArray);

  }

  /**
   * Reads name, number, version and date of the document, and returns an empty map when no row
   * matches.
   */
  Map getDocInfo( Connection conn,  long infoletId,  long instanceId, boolean isFrozen) {
    try {
    HashMap docInfo = new HashMap ();
    // Normal documents are read from the infolet table named by infoletId; frozen ones from
    // ms_dms_documents by instance id.
    String query = "select document_name, document_number, version_number, creation_date from si_"
                    + infoletId
                    + "_t"
                    + " where instance_id = "
                    + instanceId;
    if (isFrozen)
      query = "select document_name, document_number, revision_number, timestamp from ms_dms_documents mdd where mdd.instance_id = "+instanceId;
    Logger.debug (CLASS_ID,"doc info query:"+query, null);
    SQLHelper.executeQuery (conn, query,
                            new ResultHandler () {
                              public void handle (ResultSet rs) throws SQLException {
                                // Only the first row is used, and the version or revision number
                                // is always stored under "revision_number".
                                if ( rs.next () ) {
                                  docInfo.put ("document_name", rs.getString (1));
                                  docInfo.put ("document_number", rs.getString (2));
                                  docInfo.put ("revision_number", rs.getString (3));
                                  docInfo.put (DOC_LAST_MODIFIED_DATE, rs.getDate (4));
                                }
                              }
                            }
                          );
    return docInfo;
    } catch (Throwable throwable) {
      // Any failure, checked ones included, is rethrown unchecked for producePageData to catch.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * The relative path is the document id followed by "DOC".
   */
  private void applyDocInfo(HashMap pageData, Connection conn, DocAccess accessInfo) {
    String relPath = accessInfo.getLocation().getDocId()+"DOC";
    pageData.put(".relative_path",relPath);
  }

  /**
   * Builds the list of annotation save dates to choose from and sets the date the viewer opens
   * with. Without a requested date, only dates before the document's version date are listed and
   * the latest of them is chosen, which also turns off saving annotations. The list always begins
   * with a "Select One" entry.
   */
  private void applyLastUpdateDates(HashMap pageData,Connection con, DocAccess accessInfo, int userId, String lastUpdateDateRequested){
    try {
    // The version date is the creation date of the review record for this process and instance, in
    // the 'mm dd yyyy HH24:MI:SS' layout that AroundDate parses.
    String versionDateQuery = "select to_char(creation_date, 'mm dd yyyy HH24:MI:SS') from si_dms_document_review_v where " +
                      "process_instance_id = "+ accessInfo.getProcessId () + " " +
                      "and instance_id = " + accessInfo.getInstanceId ();
    Logger.debug(CLASS_ID, "query for version date:"+versionDateQuery, null);
    String versionDateStr = SQLHelper.executeQuery(con,versionDateQuery,1,"");
    java.util.Date ludateLastUpdateBy = null;
    // The version date is parsed only when no date was asked for, so a requested date lists every
    // annotation date with no cut-off.
    if(lastUpdateDateRequested.equals("Select One")){
      if(!versionDateStr.equals("")){
        ludateLastUpdateBy = AroundDate.formatDateFromString(versionDateStr);
      }

    }
    else{
      Logger.debug(CLASS_ID,  " l u d r:" + lastUpdateDateRequested, null);
      pageData.put("jvue_last_update_date",lastUpdateDateRequested);
    }
    // The raw version-date text is stored even when it is empty.
    pageData.put(VERSION_DATE,versionDateStr);
    Logger.debug(CLASS_ID,  "last update date requested:" + lastUpdateDateRequested, null);
    Logger.debug(CLASS_ID,  "version date:" + ludateLastUpdateBy, null);
    HashMap selectOneMap = new HashMap(1);
    java.util.Date vdate = ludateLastUpdateBy;
    selectOneMap.put(LAST_UPDATE_DATE,"Select One");
    // The "Select One" entry is marked selected when no specific date was asked for.
    if (( (lastUpdateDateRequested == null) || (lastUpdateDateRequested.length() == 0) ) ||
        (lastUpdateDateRequested.equals("Select One"))){
      selectOneMap.put(SELECTED,SELECTED);
    }
    List lastUpdateDateList = new ArrayList();
    lastUpdateDateList.add(selectOneMap);
    // Column 1 is the text shown and matched against the requested date; column 2 is a second text
    // of the same time for parsing.
    String query = "select to_char(last_update_date,'mm/dd/yyyy hh:mi:ss AM'),to_char(last_update_date, 'mm dd yyyy HH24:MI:SS') from si_dms_annotations where document_id = '" + String.valueOf(accessInfo.getLocation().getDocId()).replace("'", "''") +"'";

    // User id 0 stands for all users, as does -1, so neither adds a user filter.
    if ( (userId != -1) && (userId != 0))
      query += " and last_updated_by = " + userId ;

    // Rows come newest first.
    String sortQuery = query + " order by last_update_date desc";
    Logger.debug(CLASS_ID, sortQuery ,null);
    // Final copies so the anonymous handler below can use them.
    final List datesList = lastUpdateDateList;
    final java.util.Date verDateVar = vdate;

    // A map is used as a holder because the handler cannot assign a local variable; it keeps the
    // newest date before the version date.
    Map latest = new HashMap();
    SQLHelper.executeQuery(con,sortQuery, new ResultHandler() {
            public void handle( ResultSet rs) throws SQLException {
              while(rs.next ()){
                Logger.debug(CLASS_ID, "1....", null);
                HashMap tempMap = new HashMap(1);

                java.util.Date temp;
                tempMap.put(LAST_UPDATE_DATE,rs.getString(1));
                // An entry matching the requested date text is marked selected.
                if (lastUpdateDateRequested.equals(rs.getString(1))){
                  tempMap.put(SELECTED,SELECTED);
                }

                Logger.debug(CLASS_ID, "v date:" + verDateVar, null);
                // Without a version date every annotation date is listed.
                if (null == verDateVar){
                  datesList.add(tempMap);
                }
                else{
                  temp = AroundDate.formatDateFromString(rs.getString(2));
                  Logger.debug(CLASS_ID, "ludate:" + temp, null);
                  Logger.debug(CLASS_ID, "bool:" + temp.before(verDateVar), null);
                  // Only dates strictly before the version date are listed, and the newest of them
                  // is kept.
                  if (temp.before(verDateVar)){
                    datesList.add(tempMap);
                    if (latest.get("jvueludate") != null){
                      if (temp.after((java.util.Date)latest.get("jvueludate")))
                        latest.put("jvueludate",temp);
                    }
                    else
                      latest.put("jvueludate",temp);
                  }
                }
              }
            }
          }
        );
    Logger.debug(CLASS_ID, "last update date list..." + lastUpdateDateList.size(), null);

    SimpleDateFormat formatter = new SimpleDateFormat ("MM/dd/yyyy hh:mm:ss aa");
    java.util.Date latestDate = null;
    // When an earlier annotation date exists, the viewer opens at that date and saving, discarding
    // and the annotation menu are turned off.
    if (latest.get("jvueludate") != null){
      latestDate = (java.util.Date) latest.get("jvueludate");
      Logger.debug(CLASS_ID, "after format:"+formatter.format(latestDate), null);
      pageData.put("jvue_last_update_date", formatter.format(latestDate));
      pageData.put(M_SAVE_ANNOT,null);
      pageData.put(M_DISCARD_ALL_ANNOT,null);
      pageData.put(GUI_FILE_NAME,NO_ANNOT);
    }
    else if (null != verDateVar){
      // Otherwise the viewer opens at the version date, if one was found; with neither, any
      // requested date set earlier stays in place.
      Logger.debug(CLASS_ID, "after format at 2:"+formatter.format(verDateVar), null);
      pageData.put("jvue_last_update_date", formatter.format(verDateVar) );
    }
    // The list holds the "Select One" entry plus the dates added by the handler.
    pageData.put(LAST_UPDATE_DATE_LIST, datesList);
    } catch (Throwable throwable) {
      // Failures are rethrown unchecked, as in getDocInfo.
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Builds the user drop-down for annotation filtering from the rights stored in "accessrights".
   * With the right to see all users' annotations it lists "All" plus every creator of annotations
   * on the document and the current user; otherwise only the current user.
   */
  private void applyUserList (HashMap pageData, Connection con, DocAccess accessInfo, int userId, int userIDRequested) {
    try {
    ArrayList usersList = new ArrayList();
    String query = "";
    // "accessrights" must already hold a number, which applyAccess always stores.
    if (DocUserRoles.canViewAllUsersAnnot(Integer.parseInt((String) pageData.get("accessrights")))){
      HashMap rr = new HashMap(1);
      rr.put("username",ALL);
      // The "All" entry uses id 0, matching the no-filter value in applyLastUpdateDates; it is
      // selected when the requested user is 0 or -1.
      rr.put("userid",new Integer(0));
      if((userIDRequested == 0) || (userIDRequested == -1))
        rr.put(SELECTED,SELECTED);
      usersList.add(rr);
      // UNION removes duplicates, so the current user appears once even if they also created
      // annotations.
      query = "select u.user_name, a.created_by from si_users u, si_dms_annotations a where document_id = '"
                +String.valueOf(accessInfo.getLocation().getDocId()).replace("'", "''")+"'"
                +" and u.user_id = a.created_by"
                +" union"
                +" select user_name, user_id from si_users"
                +" where user_id = "
                +userId;
    }
    else{
      query = " select user_name, user_id from si_users where user_id = "
              +userId;
    }

    Logger.debug(CLASS_ID,  "query for users list:"+query, null);
    SQLHelper.executeQuery(con, query,
                           new ResultHandler() {
                              public void handle( ResultSet rs ) throws SQLException {
                                while ( rs.next() ) {
                                  HashMap ocm = new HashMap (1);
                                  ocm.put("username",rs.getString(1));
                                  ocm.put("userid",new Integer(rs.getInt(2)));
                                  // The row whose user id matches the requested one is marked
                                  // selected.
                                  if (userIDRequested == rs.getInt(2))
                                    ocm.put(SELECTED,SELECTED);
                                  usersList.add(ocm);
                                }
                              }
                            }
                          );
    Logger.debug(CLASS_ID, "usersList..."+usersList.size(), null);
    // The list is stored even when the query returns no rows.
    pageData.put(USERS_LIST,usersList);
    } catch (Throwable throwable) {
      throw sneakyThrow(throwable);
    }
  }

  /**
   * Asks a database function whether the instance is locked for this login; single quotes in the
   * login are doubled.
   */
  boolean isDocumentLocked (Connection conn, long instanceId, String userLogin) {
    String query = "select ms_dms_is_document_locked(" + instanceId + ",'" + String.valueOf(userLogin).replace("'", "''") +"') from dual";
    Logger.debug(CLASS_ID, "query to check doc lock status:" + query, null);
    // Only a trimmed "Y" counts as locked; any other result, or none, counts as unlocked.
    String result = SQLHelper.executeQuery (conn, query, 1, "N");
    Logger.debug(CLASS_ID, "bool:"+ (result.trim().equals("Y")), null);
    return (result.trim().equals("Y"));
  }
  /**
   * Reads JVUE_SERVER_VERSION from the controller's private properties, "18" when unset.
   */
  public static String getJvueVersion() {
    return Controller.getThis().getPrivateProperties().getProperty("JVUE_SERVER_VERSION", "18");
  }

  // Rethrows any throwable, checked ones included, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // Callers write "throw sneakyThrow(t)" so the compiler sees a statement that ends the method;
    // the cast to T is unchecked and the original throwable is what is thrown.
    throw (T) thrown;
  }
}

/*
 * Moves one user group between XML files and the database. createResultXML merges the group's XML
 * with the rows already stored and writes the merge, with three child sections (responsibilities,
 * profiles and assigned users), to resultfile + ".result". The import and uninstall paths parse
 * that file back, turn each section into hash maps, and hand each map to the matching ...DBchange
 * method. Each map's IUP_MESSAGE value is looked up to pick the action, so the merged result
 * decides what gets written. The group row is always handled before its sections, because its id
 * is passed to every section call; version records are written around the changes.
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

/**
 * Implements the object import contract for user groups on top of the shared XML layer.
 * createResultXML reads the inherited enterpriseid field, which importObject, uninstallObject and
 * deleteObject set from their argument before doing any work.
 */
public final class IupXMLUserGroup extends IupXMLlayer implements ObjectImportIf {
  /**
   * Creator and updater ids that createProfileId sends to the profile procedure; the other write
   * paths use a local literal 1 instead. Being static, a change affects every instance.
   */
  public static int createdby = 1;
  public static int lastupdatedby = 1;
  /**
   * Lookup helper for ids, names, dates, locales and time zones; each instance holds its own.
   */
  ConvertData convert = new ConvertData();
  /**
   * Set to 1 when a full import run reaches its end; no code in this class sets it back to 0.
   */
  public int process_status = 0;
  /**
   * Tag passed as the first argument to every debuglog and errorlog call in this class.
   */
  private static final String CLASS_ID = "IupXMLUserGroup";
  /**
   * Each call string has one placeholder per entry in the matching param_ name array, in the same
   * order; here 16 for the 16 names in param_usergroups.
   */
  private static String STORED_PROC_NAME_USERGROUPS = "call si_user_sv.process_user_groups_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_USER_GROUP_RESP = "call si_user_sv.process_user_group_resps(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  private static String STORED_PROC_NAME_USER_GROUP_PROFILES = "call si_user_sv.process_user_group_profiles(?,?,?,?,?,?,?,?,?,?)";
  /**
   * Called from createProfileId only when no profile with the given name is found; its second
   * placeholder returns the profile id.
   */
  private static String STORED_PROC_NAME_PROFILES = "call si_user_sv.process_profile_pair(?,?,?,?,?,?,?,?,?,?)";
  /**
   * processUserGroupUserDetailsDBchange calls this for both INSERT and DELETE, passing mode Y or N
   * respectively.
   */
  private static String STORED_PROC_NAME_USER_GROUP_USER = "call si_user_sv.process_user_grp_users(?,?,?,?,?,?,?,?,?)";
  public static int nSuccess=0;
  /**
   * WHERE 1=2 is never true, so this query returns no rows. It replaces the real lookups when the
   * group id is 0, so a group that is not stored yet is merged against an empty result set.
   */
  private static String failed_query="select 1 from dual where 1=2";
  
  // each parameter type entry: {java.sql.Types code, direction (0 = in, 2 = out)}
  static String param_usergroups[]={"user_group_id","enterprise_id","enterprise_name","user_group_name","description","start_date","end_date","created_by","last_updated_by","comments","xml","locale_id","override_locale","timezone_id","error_code","error_message"};
  /**
   * Row i gives the type and direction of param_usergroups[i], so the two arrays must keep the
   * same length and order. Rows 0, 14 and 15 are out parameters; after execute they are read at
   * positions 1, 15 and 16.
   */
  public static int paramTypes_usergroups[][]={{ Types.INTEGER,2},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.DATE,0},
                                        { Types.DATE,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,2},
                                        { Types.VARCHAR,2}};
  static String param_usergroupresp[]={"user_group_id","client_admin","alert_manager","metric_manager","task_manager","dashboards","administrator","process_flow","data_manager","event_manager","document_manager","my_document","app_admin","created_by","last_updated_by","error_code","error_message"};
   /**
    * Seventeen rows, one for each name in param_usergroupresp and each placeholder in
    * STORED_PROC_NAME_USER_GROUP_RESP; only the last two are out parameters.
    */
   public static int paramTypes_usergroupresp[][]={{ Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,2},
                                        { Types.VARCHAR,2}};
  static String param_usergroupprofile[]={"profile_id","profile","profile_value","user_group_id","created_by","last_updated_by","comments","xml","error_code","error_message"};
  /**
   * Lines up with param_usergroupprofile by index; the error code and message come back at
   * positions 9 and 10.
   */
  public static int paramTypes_usergroupprofile[][]={{ Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,2},
                                        { Types.VARCHAR,2}};
  static String param_profile[]={"profile_name","profile_id","enterprise_id","mandatory","created_by","last_updated_by","xml","comments","error_code","error_message"};
  /**
   * Lines up with param_profile by index. Besides the error pair at positions 9 and 10, profile_id
   * at position 2 is an out value, which createProfileId reads as the resulting id.
   */
  public static int paramTypes_profile[][]={{ Types.VARCHAR,0},
                                        { Types.INTEGER,2},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,2},
                                        { Types.VARCHAR,2}};
 static String param_usergroupuser[]={"mode","user_group_id","user_id","created_by","last_updated_by","comments","xml","error_code","error_message"};
  /**
   * Lines up with param_usergroupuser by index; the error code and message come back at positions
   * 8 and 9.
   */
  public static int paramTypes_usergroupuser[][]={{ Types.VARCHAR,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.INTEGER,0},
                                        { Types.VARCHAR,0},
                                        { Types.VARCHAR,0},
                                        { Types.INTEGER,2},
                                        { Types.VARCHAR,2}};
  /**
   * Four strings per section. The first column holds the type keys that processUserGroupDetails
   * accepts. The second holds the section names it passes to createstringarray for each type.
   */
  static String[][] objectListArray =
    {
      {"ByDefault", "IUP-USER-GROUP", "USER_GROUP_DETAILS", "User Group Details"},
      {"userresp", "IUP-USER-GROUP_RESPS", "USER_RESPONSIBILITY", "Responsibilities"},
      {"userprofile", "IUP-USER-GROUP_PROFILES", "USER_GROUP_PROFILES", "User Group Profiles"},
      {"usergroupusers", "IUP-USER_GROUP_USERS", "USER_GROUP_USERS", "User Group Users"}
    };
  /**
   * Delegates to the shared base routine and passes this class's objectListArray as the section
   * table.
   */
  public Element getModifiedObjectElement(Connection dbcon, String objectname, Document doc, String historyxml) {
    return getBaseModifiedObjectElement(dbcon, objectname, doc, historyxml, objectListArray);
  }
  /**
   * Builds the USER_GROUP_USER_DETAILS element in two passes. First, each ASSIGNED_USER node in
   * the input is merged with its stored row. Then every stored user of the group is compared with
   * the input, matching on USER_NAME. Exceptions are logged, and whatever element has been built
   * so far is returned.
   */
  public Element processUserGroupUserDetails(Connection con,Element rootelm,Document doc,int usergroup_id){
    Element groupusersdetailsnode = doc.createElement("USER_GROUP_USER_DETAILS");
    ResultSet rec=null;
    PreparedStatement ps=null;
    try{
      String[][] detailsarray;
      String usergroupusersec = null;
      usergroupusersec = "IUP-USER_GROUP_USERS";
      // Field layout for the users section. The same array drives both the per-user merge and the
      // full-list comparison, so it must describe both the XML nodes and the query columns.
      detailsarray=createstringarray(con,usergroupusersec);
      // getElementsByTagName searches every descendant, so ASSIGNED_USER elements are found at any
      // depth under the root.
      NodeList usergroupusernodelist = rootelm.getElementsByTagName("ASSIGNED_USER");
      Element groupuserdetailsnode;
      // Equivalent to i < getLength(); an empty list skips straight to the full-list step.
      for(int i = 0;i<=usergroupusernodelist.getLength()-1;i++){
        Node usergroupusers= usergroupusernodelist.item(i);
        String user_name=getObjectName((Element)usergroupusers,"USER_NAME");
        debuglog(CLASS_ID,"user name in xml node .."+user_name);
        String query70=null;
        // The group id is concatenated into the SQL while the user name is bound. When the id is
        // 0, failed_query has no placeholder, which is why setString below is guarded by the same
        // test.
        if (usergroup_id!=0){
          query70=new StringBuffer().append("SELECT a.user_name,a.last_name,a.first_name,A.XML,A.COMMENTS,to_char(a.start_date,'dd-MON-yyyy') as start_date,to_char(a.end_date,'dd-MON-yyyy') AS end_date FROM  SI_USERS_T a,SI_USER_GROUP_USERS b WHERE b.user_group_id=").append(usergroup_id).append("  AND b.user_id=a.user_id AND USER_NAME=?").toString();
        }else
          query70=failed_query;
        debuglog(CLASS_ID,query70);
        ps=SQLHelper.prepareStatement(con, query70);
        // If the statement cannot be prepared, this input node is left out of the result entirely.
        if (ps!=null){
          if (usergroup_id!=0){
            ps.setString(1,user_name);
          }
          rec=SQLHelper.executeQuery(con, ps);
          // The merge also runs when rec has no row, for example for a new user or a group id of
          // 0.
          groupuserdetailsnode = combineXMLandDatabaseValues(rec,(Element)usergroupusers,doc,"ASSIGNED_USER",detailsarray,"USER_GROUP_USERS",usergroupusersec,con);
          groupusersdetailsnode.appendChild(groupuserdetailsnode);
          // Closing inside the loop keeps only one statement open at a time; the finally block
          // only closes what an exception left open.
          SQLHelper.closeResultSet(rec);rec=null;
          SQLHelper.closeStatement(ps); ps=null;
        }
      }
      // Same join without the name filter: every user currently linked to the group.
      String query64=null;
      if (usergroup_id!=0)
          query64 = new StringBuffer().append("SELECT a.user_name,a.last_name,a.first_name,A.XML,A.COMMENTS,to_char(a.start_date,'dd-MON-yyyy') as start_date,to_char(a.end_date,'dd-MON-yyyy') AS end_date FROM  SI_USERS_T a,SI_USER_GROUP_USERS b WHERE b.user_group_id=").append(usergroup_id).append("  AND b.user_id=a.user_id").toString(); 
        else
          query64=failed_query;
        ps=SQLHelper.prepareStatement(con, query64);
        if (ps!=null){
          rec=SQLHelper.executeQuery(con, ps);
          // Wraps every stored row as an ASSIGNED_USER node under a DATABASE_XML element for the
          // comparison.
          Element fullXMLFromDatabase = GetResultsetNodes(rec,detailsarray,doc,"ASSIGNED_USER","DATABASE_XML");
          // Compares the merged nodes, the stored list and the input root, matching on USER_NAME;
          // its return value replaces the details element.
          groupusersdetailsnode=checkNodesToDelete(groupusersdetailsnode,fullXMLFromDatabase,rootelm,"ASSIGNED_USER",doc,detailsarray,new String[]{"USER_NAME"},"USER_GROUP_USERS","SINGLENODE",usergroupusersec,con);
          SQLHelper.closeResultSet(rec);rec=null;
          SQLHelper.closeStatement(ps); ps=null;
        }
        
    }catch (Exception e) {
      // Logged, not rethrown; createResultXML still appends whatever element this method returns.
      errorlog(CLASS_ID,"Processing  UserGroup ..users","Processing",""+e);
    }finally {
      // Also runs after normal completion, when both references are already null.
      try {
        SQLHelper.closeResultSet(rec);
        SQLHelper.closeStatement(ps);
      } catch (Exception exp) {}
    }
   return groupusersdetailsnode;
}
/**
 * Same two-pass pattern as the users section, for PROFILE_SPEC nodes matched on PROFILE_NAME. The
 * group's profile rows are joined to the shared profile definitions to get the mandatory flag.
 */
public Element processUserGroupProfileDetails(Connection con,Element rootelm,Document doc,int usergroup_id){
  Element groupprofiledetailsnode = doc.createElement("USER_GROUP_PROFILE_DETAILS");
  ResultSet rec=null;
  PreparedStatement ps=null;
  try{
    String[][] detailsarray;
    String usergroupprofilesec = null;
    usergroupprofilesec = "IUP-USER-GROUP_PROFILES";
    detailsarray=createstringarray(con,usergroupprofilesec);
    // Every PROFILE_SPEC element under the root, at any depth.
    NodeList usergroupprofilenodelist = rootelm.getElementsByTagName("PROFILE_SPEC");
    Element profiledetailsnode;
    for(int i = 0;i<=usergroupprofilenodelist.getLength()-1;i++){
      Node usergroupprofiles= usergroupprofilenodelist.item(i);
      String profile_name=getObjectName((Element)usergroupprofiles,"PROFILE_NAME");
      debuglog(CLASS_ID,profile_name);
      String query69=null;
      if (usergroup_id!=0){
        // PROFILE_VALUE comes from the group's row and MANDATORY_FLAG from the profile definition;
        // the group id is concatenated and the profile name is bound.
        query69=new StringBuffer().append("SELECT PROFILE_NAME, PROFILE_VALUE,SIP.MANDATORY_FLAG, SUP.XML,SUP.COMMENTS FROM SI_USER_GROUP_PROFILES SUP, SI_PROFILES SIP WHERE sip.profile_id=sup.profile_id and  SUP.USER_GROUP_ID =").append(usergroup_id).append(" AND SIP.PROFILE_NAME =?").toString();
      }else
        query69=failed_query;
      debuglog(CLASS_ID,query69);
      ps=SQLHelper.prepareStatement(con, query69);
      if (ps!=null){
        // Same guard as the users section: failed_query has no placeholder to bind.
        if (usergroup_id!=0){
          ps.setString(1,profile_name);
        }
        rec=SQLHelper.executeQuery(con, ps);
        // The merged node is built from the input PROFILE_SPEC together with whatever row the
        // lookup returned, possibly none.
        profiledetailsnode = combineXMLandDatabaseValues(rec,(Element)usergroupprofiles,doc,"PROFILE_SPEC",detailsarray,"USER_GROUP_PROFILES",usergroupprofilesec,con);
        groupprofiledetailsnode.appendChild(profiledetailsnode);
        SQLHelper.closeResultSet(rec);rec=null;
        SQLHelper.closeStatement(ps); ps=null;
      }
    }
    String query46=null;
    // Lists every profile currently assigned to the group, for the comparison below.
    if (usergroup_id!=0)
      query46 = new StringBuffer().append("SELECT PROFILE_NAME, PROFILE_VALUE,SIP.MANDATORY_FLAG, SUP.XML,SUP.COMMENTS FROM SI_USER_GROUP_PROFILES SUP, SI_PROFILES SIP WHERE  sip.profile_id=sup.profile_id and  SUP.USER_GROUP_ID =").append(usergroup_id).append("").toString(); 
    else
      query46=failed_query;
    ps=SQLHelper.prepareStatement(con, query46);
    if (ps!=null){
      rec=SQLHelper.executeQuery(con, ps);
      Element fullXMLFromDatabase = GetResultsetNodes(rec,detailsarray,doc,"PROFILE_SPEC","DATABASE_XML");
      // Matching is by PROFILE_NAME, using the same field layout as the per-node merge.
      groupprofiledetailsnode=checkNodesToDelete(groupprofiledetailsnode,fullXMLFromDatabase,rootelm,"PROFILE_SPEC",doc,detailsarray,new String[]{"PROFILE_NAME"},"USER_GROUP_PROFILES","SINGLENODE",usergroupprofilesec,con);
      SQLHelper.closeResultSet(rec);rec=null;
      SQLHelper.closeStatement(ps); ps=null;
    }
    
  }catch (Exception e) {
    errorlog(CLASS_ID,"Processing  UserGroup ..PROFILE","Processing",""+e);
  }finally {
    try {
      SQLHelper.closeResultSet(rec);
      SQLHelper.closeStatement(ps);
    } catch (Exception exp) {}
  }
  return groupprofiledetailsnode;
}
/**
 * Builds the responsibilities section. Unlike the other two sections, the input holds
 * RESPONSIBILITY elements whose text is the name. Each one is rewrapped as
 * USER_GROUP_RESPONSIBILITY with a RESPONSIBILITY child before merging, so it has the same shape
 * as the stored rows.
 */
public Element processUserGroupResponsibilityDetails(Connection con,Element rootelm,Document doc,int usergroup_id){
  Element groupresponsibilitydetailsnode = doc.createElement("USER_GROUP_RESPONSIBILITY_DETAILS");
  ResultSet rec=null;
  PreparedStatement ps=null;
  try{
    String[][] detailsarray;
    String usergroupresponsibilitysec = null;
    usergroupresponsibilitysec = "IUP-USER-GROUP_RESPS";
    Element responsibilities=null;
    // Holder for the rewrapped nodes. It is not appended to doc here, and it is passed to
    // checkNodesToDelete as the input side instead of rootelm.
    responsibilities=doc.createElement("RESPONSIBILITIES");
    detailsarray=createstringarray(con,usergroupresponsibilitysec);
    NodeList usergrouprespnodelist = rootelm.getElementsByTagName("RESPONSIBILITY");
    Element responsibilitydetailsnode;
    for(int i = 0;i<=usergrouprespnodelist.getLength()-1;i++){
      Node usergrouprespnode= usergrouprespnodelist.item(i);
      // The element's text becomes the key. It is written back as CDATA, so characters such as <
      // or & need no escaping.
      String respname=getTheNodeValue(usergrouprespnode);
      Element userresponsibility=doc.createElement("USER_GROUP_RESPONSIBILITY");
      Element respele =  doc.createElement("RESPONSIBILITY");
      respele.appendChild(doc.createCDATASection(respname));
      userresponsibility.appendChild(respele);
      String query67=null;
      if (usergroup_id!=0){
        // Matches only assignments that are active now. A null START_DATE counts as already
        // started and a null END_DATE as still open. For example, with END_DATE one hour in the
        // past, END_DATE > SYSDATE is false, the row is not found, and the merge sees no stored
        // value.
        query67=new StringBuffer().append("SELECT RESPONSIBILITY_NAME AS RESPONSIBILITY  FROM SI_RESPS_T WHERE RESPONSIBILITY_NAME =?").append(" and responsibility_id IN (SELECT RESPONSIBILITY_ID ").append("\tFROM SI_USER_GROUP_RESPS\tWHERE user_group_id =").append(usergroup_id).append(" AND NVL(START_DATE, SYSDATE-1) <= SYSDATE AND NVL(END_DATE,SYSDATE+1) > SYSDATE)").toString();
      }else
      query67=failed_query;
      ps=SQLHelper.prepareStatement(con, query67);
      if (ps!=null){
        if (usergroup_id!=0){
          ps.setString(1,respname);
        }
        rec=SQLHelper.executeQuery(con, ps);
        // Merges the rewrapped node, not the original input element, so the key sits under a
        // RESPONSIBILITY child.
        responsibilitydetailsnode = combineXMLandDatabaseValues(rec,userresponsibility,doc,"USER_GROUP_RESPONSIBILITY",detailsarray,"USER_GROUP_RESPONSIBILITY",usergroupresponsibilitysec,con);
        groupresponsibilitydetailsnode.appendChild(responsibilitydetailsnode);
        SQLHelper.closeResultSet(rec);rec=null;
        SQLHelper.closeStatement(ps); ps=null;
      }
      // Appended after the merge, so the holder collects every rewrapped node, even when the
      // statement could not be prepared.
      responsibilities.appendChild(userresponsibility);
    }
      String query50=null;
      // Same active-date filter without the name: every current assignment of the group.
      if (usergroup_id!=0)
          query50 = new StringBuffer().append("SELECT RESPONSIBILITY_NAME AS RESPONSIBILITY  FROM SI_RESPS_T WHERE responsibility_id IN (SELECT RESPONSIBILITY_ID \tFROM SI_USER_GROUP_RESPS\tWHERE user_group_id =").append(usergroup_id).append(" AND NVL(START_DATE, SYSDATE-1) <= SYSDATE AND NVL(END_DATE,SYSDATE+1) > SYSDATE)").toString(); 
        else
          query50=failed_query;
        ps=SQLHelper.prepareStatement(con, query50);
        if (ps!=null){
          rec=SQLHelper.executeQuery(con, ps);
          Element fullXMLFromDatabase = GetResultsetNodes(rec,detailsarray,doc,"USER_GROUP_RESPONSIBILITY","DATABASE_XML");
          // The key column is RESPONSIBILITY, and the input side is the rewrapped holder built in
          // the loop above.
          groupresponsibilitydetailsnode=checkNodesToDelete(groupresponsibilitydetailsnode,fullXMLFromDatabase,responsibilities,"USER_GROUP_RESPONSIBILITY",doc,detailsarray,new String[]{"RESPONSIBILITY"},"USER_GROUP_RESPONSIBILITY","SINGLENODE",usergroupresponsibilitysec,con);
          SQLHelper.closeResultSet(rec);rec=null;
          SQLHelper.closeStatement(ps); ps=null;
        }
    
  }catch (Exception e) {
    errorlog(CLASS_ID,"Processing  UserGroup ..RESPONSIBILITY","Processing",""+e);
  }finally {
    try {
      SQLHelper.closeResultSet(rec);
      SQLHelper.closeStatement(ps);
    } catch (Exception exp) {}
  }
   return groupresponsibilitydetailsnode;
}

  /**
   * Writes a result file that merges the input group XML with stored data, and returns its file
   * name. The group is looked up by USER_GROUP_NAME within the enterpriseid field. Its id, taken
   * as 0 when the group is not stored, decides whether the three child sections query the database
   * or use failed_query.
   */
  public String createResultXML(Connection con, String resultfile) {
        int usergroup_id = 0;
        String usergroupsec = null;
        ResultSet rec=null;
        PreparedStatement ps=null;
        usergroupsec = "IUP-USER-GROUP";
        String newXMLFileName = null;
        try {
          // Output goes into a fresh document; the input file is parsed separately and only read.
          Document doc = createSystemiXML();
          Document histxml = parseSysmtemiXML(resultfile);
          Element rootelm = histxml.getDocumentElement();
          // The output root reuses the input root's tag name.
          Element usergroups = doc.createElement(rootelm.getNodeName());
          // On success this name is replaced by resultfile + ".result". If any step throws,
          // null is returned instead.
          newXMLFileName = getObjectName(rootelm, "RESULT_XML");
          String user_group_name = getObjectName(rootelm, "USER_GROUP_NAME");
          debuglog(CLASS_ID,"Processing Object Name....."+user_group_name);
          getObjectName(rootelm, "VERSION_NUMBER");
          // The child builders treat an id of 0 as a group that is not stored yet.
          usergroup_id = convert.getUserGroupId(con, enterpriseid, user_group_name); 
            String[][] detailsarray;
             // Joins the locale to get its description and converts the time zone id through a
             // database function. The group name is bound and the enterprise id is concatenated.
             String query48 = new StringBuffer().append("SELECT a.user_group_name,a.description,to_char(a.start_date,'dd-MON-yyyy') as start_date,to_char(a.end_date,'dd-MON-yyyy') as end_date, a.comments,a.override_locale,a.xml,si_iup_sv.SI_XML_GET_TIMEZONE(a.timezone_id) AS TIME_ZONE, b.description locale FROM SI_USER_GROUPS a,SI_LOCALES b WHERE a.locale_id=b.locale_id and user_group_name=?").append(" AND enterprise_id=").append(enterpriseid).append("").toString(); 
              debuglog(CLASS_ID,"user group query.."+query48);
            ps=SQLHelper.prepareStatement(con, query48);
            // If preparing fails, the output has no USER_GROUP_SPEC element, but the child
            // sections are still added.
            if (ps!=null){
               ps.setString(1,user_group_name);
               rec=SQLHelper.executeQuery(con, ps);
              detailsarray=createstringarray(con,usergroupsec);
              Element resultelement=combineXMLandDatabaseValues(rec,rootelm,doc,"USER_GROUP_SPEC",detailsarray,"USER_GROUP_DETAILS",usergroupsec,con);
              usergroups.appendChild(resultelement);
              SQLHelper.closeResultSet(rec);rec=null;
              SQLHelper.closeStatement(ps); ps=null;
            }
          // Child sections are appended in a fixed order: responsibilities, profiles, users.
          Element responsibilities=processUserGroupResponsibilityDetails(con,rootelm,doc,usergroup_id);
            usergroups.appendChild(responsibilities);
          Element profiles=processUserGroupProfileDetails(con,rootelm,doc,usergroup_id);
          usergroups.appendChild(profiles);
          Element user_group_users=processUserGroupUserDetails(con,rootelm,doc,usergroup_id);
          usergroups.appendChild(user_group_users);
          // The element written out comes from getUpdatedElement, not directly from usergroups.
          Element docEle= getUpdatedElement(usergroups,doc);
          newXMLFileName = resultfile+".result";
          // Writes doc under the new name. If this throws, the catch sets the returned name back
          // to null.
          documentToString(doc, docEle, newXMLFileName);
        } catch (Exception e) {
          errorlog(CLASS_ID,"Processing  UserGroup ..",
                   "createResultXML","" + e);
          newXMLFileName = null;
        }finally {
          try {
            SQLHelper.closeResultSet(rec);
            SQLHelper.closeStatement(ps);
          } catch (Exception exp) {}
        }
        return newXMLFileName;
  }
  /**
   * Reads a result file and returns the list of hash maps for one section, chosen by type. type
   * must be one of the first-column keys in objectListArray; any other value, or an exception,
   * gives null.
   */
  public ArrayList processUserGroupDetails(Connection con,String xmlfilename,String type){
    ArrayList al=null;
    String usergroupsec = null;
    try {
      Document histxml = parseSysmtemiXML(xmlfilename);
      Element rootelm = histxml.getDocumentElement();
      // A null type makes equals throw; the catch logs it and null is returned.
      if(type.equals("ByDefault")){
        usergroupsec = "IUP-USER-GROUP";
        String[][] detailsarray=createstringarray(con,usergroupsec);
        al=getArrayList(rootelm,detailsarray,"USER_GROUP_DETAILS",con);
      }else
      if(type.equals("userresp")){
        usergroupsec = "IUP-USER-GROUP_RESPS";
        String[][] detailsarray=createstringarray(con,usergroupsec);
        al=getArrayList(rootelm,detailsarray,"USER_GROUP_RESPONSIBILITY",con);
      }
      else if(type.equals("userprofile")){
        usergroupsec = "IUP-USER-GROUP_PROFILES";
        String[][] detailsarray=createstringarray(con,usergroupsec);
        al=getArrayList(rootelm,detailsarray,"USER_GROUP_PROFILES",con);
      }
      else if(type.equals("usergroupusers")){
        usergroupsec = "IUP-USER_GROUP_USERS";
        String[][] detailsarray=createstringarray(con,usergroupsec);
        al=getArrayList(rootelm,detailsarray,"USER_GROUP_USERS",con);
      }
    }catch (Exception e) {
      errorlog(CLASS_ID,"Processing  UserGroup ..",
               "showexecutionPlan","" + e);
    }
    return al;
  }

  /**
   * Returns the id of the profile named in hm. When the lookup gives 0, the profile is first
   * created through the profile procedure. Both the lookup and the creation are scoped by
   * enterpriseid, and the result is committed or rolled back here, before the caller writes the
   * group's profile row.
   */
  public int createProfileId(Connection con,HashMap hm,int usergroup_id,int enterpriseid){
    int profile_id=0;
    CallableStatement cstmt=null;
    try{
      String profiles_name="";
      // Concatenation turns a missing PROFILE_NAME into the text null, so the lookup never
      // receives a null reference.
      profile_id=convert.getProfileId(con,profiles_name+hm.get("PROFILE_NAME"),enterpriseid);
      if (profile_id==0){
        HashMap profiles_params=new  HashMap();
        profiles_params.put("profile_name",hm.get("PROFILE_NAME"));
        profiles_params.put("enterprise_id",String.valueOf(enterpriseid));
        profiles_params.put("mandatory",hm.get("MANDATORY_FLAG"));
        profiles_params.put("created_by",String.valueOf(createdby));
        profiles_params.put("last_updated_by",String.valueOf(lastupdatedby));
        profiles_params.put("xml",hm.get("XML"));
        profiles_params.put("comments",hm.get("COMMENTS"));
        // The map is keyed by the lower-case names in param_profile; profile_id, error_code and
        // error_message are out parameters and get no entry.
        cstmt=SQLHelper.prepareCallableStatement(con,param_profile,paramTypes_profile, STORED_PROC_NAME_PROFILES , profiles_params,false);
        cstmt.execute();
        // Read before the error check, so on failure the method still returns whatever position 2
        // held.
        profile_id= cstmt.getInt(2);
        int error_code= cstmt.getInt(9);
        String error_message=cstmt.getString(10);
        cstmt.close();cstmt=null;
        // A nonzero code rolls back and logs the procedure's message; otherwise the new profile is
        // committed at once.
        if (error_code!=0){
          con.rollback();
          errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_NAME"),"Insert",""+""+error_message);
         }else{
          con.commit();
        }
        
      }
    } catch (SQLException e) {
      errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_NAME"),"Insert",""+e);
    }catch(Exception e){
      errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_NAME"),"Insert",""+e);
    }finally{
      try {
        // cstmt is null when the lookup found the profile and after the normal close; the
        // exception that close then throws is swallowed.
        cstmt.close();
      } catch (Exception e1) {}
    }
    return profile_id;
    
  }
  /**
   * Adds or removes one user in the group, based on the action found for the map's IUP_MESSAGE.
   * Callers pass the enterprise id as usergroup_id and the group id as userid, so userid is what
   * goes into user_group_id. Every path returns userid.
   */
  public int processUserGroupUserDetailsDBchange(Connection con,HashMap hm,int usergroup_id,int userid){
      CallableStatement cstmt=null;
      String section="IUP-USER_GROUP_USERS";
      String operation=null;
      try{
        // The "" prefix turns a null result into the text null, so the equals checks below cannot
        // throw and such a value matches no branch.
        operation=""+getOperationdetails(con,section,""+hm.get("IUP_MESSAGE"));
        if (operation.equals("No Change")){
          debuglog(CLASS_ID,"operation selected.."+operation);
          return userid;
        }
        else
        if (operation.equals("INSERT")){
          // The user lookup takes usergroup_id, which holds the enterprise id from the callers,
          // together with the user name.
          int user_id= convert.getUserId(con,usergroup_id,""+hm.get("USER_NAME"));
          int created_by=1;
          int last_updated_by=1;
            HashMap usergroup_user_params= new HashMap();
            // Y here and N in the DELETE branch; the rest of the map is built the same way in
            // both.
            usergroup_user_params.put("mode","Y");
            usergroup_user_params.put("user_group_id",String.valueOf(userid));
            usergroup_user_params.put("user_id",String.valueOf(user_id));
            usergroup_user_params.put("created_by",String.valueOf(created_by));
            usergroup_user_params.put("last_updated_by",String.valueOf(last_updated_by));
            usergroup_user_params.put("xml",hm.get("XML"));
            usergroup_user_params.put("comments",hm.get("COMMENTS"));
            debuglog(CLASS_ID,"Executing the process_user_group_users");
            cstmt=SQLHelper.prepareCallableStatement(con,param_usergroupuser,paramTypes_usergroupuser, STORED_PROC_NAME_USER_GROUP_USER , usergroup_user_params,true);
            cstmt.execute();
            // Positions 8 and 9 correspond to indexes 7 and 8 of param_usergroupuser.
            int error_code= cstmt.getInt(8);
            String error_message=cstmt.getString(9);
            debuglog(CLASS_ID,"error code no.:"+error_code);
            cstmt.close();cstmt=null;
            // Each user change is committed or rolled back on its own, so one failing user does
            // not undo users already processed.
            if (error_code!=0){
              con.rollback();
              errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+""+error_message);
            }else{
              con.commit();
            } 
          }else
            if(operation.equals("DELETE")){
              // The inner catch logs the same message as the outer one; control then reaches the
              // final return.
              try{
                int user_id= convert.getUserId(con,usergroup_id,""+hm.get("USER_NAME"));
                int created_by=1;
                int last_updated_by=1;
                HashMap usergroup_user_params= new HashMap();
                usergroup_user_params.put("mode","N");
                usergroup_user_params.put("user_group_id",String.valueOf(userid));
                usergroup_user_params.put("user_id",String.valueOf(user_id));
                usergroup_user_params.put("created_by",String.valueOf(created_by));
                usergroup_user_params.put("last_updated_by",String.valueOf(last_updated_by));
                usergroup_user_params.put("xml",hm.get("XML"));
                usergroup_user_params.put("comments",hm.get("COMMENTS"));
                debuglog(CLASS_ID,"Executing the process_user_group_users");
                cstmt=SQLHelper.prepareCallableStatement(con,param_usergroupuser,paramTypes_usergroupuser, STORED_PROC_NAME_USER_GROUP_USER , usergroup_user_params,true);
                cstmt.execute();
                int error_code= cstmt.getInt(8);
                String error_message=cstmt.getString(9);
                debuglog(CLASS_ID,"error code no.:"+error_code);
                cstmt.close();cstmt=null;
                if (error_code!=0){
                  con.rollback();
                  errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+""+error_message);
                }else{
                  con.commit();
                } 
              } catch (SQLException e) {
                errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+e);
              }catch(Exception e){
                errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+e);
              }
            }
            
      } catch (SQLException e) {
        errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+e);
      }catch(Exception e){
        errorlog(CLASS_ID,"Importing  UserGroup User.."+hm.get("USER_NAME"),operation,""+e);
      }finally{
        try {
          cstmt.close();
        } catch (Exception e1) {}
      }
    return userid;
  }
  /**
   * Applies one profile entry to the group. As in the user method, callers pass the enterprise id
   * as usergroup_id and the group id as userid, and every path returns userid.
   */
  public int processUserGroupProfileDetailsDBchange(Connection con,HashMap hm,int usergroup_id,int userid){
      CallableStatement cstmt=null;
      String section="IUP-USER-GROUP_PROFILES";
      String operation=null;
      try{
        operation=""+getOperationdetails(con,section,""+hm.get("IUP_MESSAGE"));
        if (operation.equals("No Change")){
          debuglog(CLASS_ID,"operation selected.."+operation);
          return userid;
        }
        else
          if  (operation.equals("INSERT")) {
          // userid goes in as createProfileId's group argument and usergroup_id as its
          // enterpriseid, so the profile is found or created within the enterprise.
          int profile_id=createProfileId(con,hm,userid,usergroup_id);
          int created_by=1;
          int last_updated_by=1;
            // Nothing is written when no profile id could be obtained.
            if (profile_id!=0){
              String query=null;
              // Plain SQL run through prepareCall. START_DATE and CREATION_DATE take the database
              // time, and CREATED_BY is fixed at 1.
              query = "Insert into si_user_group_profiles(user_group_id,profile_id,profile_value,start_date,created_by,creation_date) values(?,?,?,sysdate,1,sysdate)";
              debuglog(CLASS_ID,"operation selected.."+operation);
              debuglog(CLASS_ID,query);
              debuglog(CLASS_ID,"usergroup Id=>"+userid);
              debuglog(CLASS_ID,"profile Id=>"+profile_id);
              cstmt=con.prepareCall(query);
              cstmt.setInt(1,userid);
              cstmt.setInt(2,profile_id);
              // A missing PROFILE_VALUE is stored as the text null.
              cstmt.setString(3,""+hm.get("PROFILE_VALUE"));
              cstmt.execute();
              con.commit();
              cstmt.close();cstmt=null;
            }
          }else
          if (operation.equals("UPDATE")){
              // Also goes through createProfileId, so an update for a profile the enterprise does
              // not have creates the definition first.
              int profile_id= createProfileId(con,hm,userid,usergroup_id);
              int created_by=1;
              int last_updated_by=1;
                if (profile_id!=0){
                  String query = "UPDATE si_user_group_profiles SET PROFILE_VALUE=? WHERE PROFILE_ID=? AND USER_GROUP_ID=?";
                  debuglog(CLASS_ID,query);
                  debuglog(CLASS_ID,"operation selected.."+operation);
                  debuglog(CLASS_ID,"usergroup Id=>"+userid);
                  debuglog(CLASS_ID,"profile Id=>"+profile_id);
                  cstmt=con.prepareCall(query);
                  // Indexes follow the placeholders: 1 is the value, 2 the profile id and 3 the
                  // group id; they are set here in reverse order.
                  cstmt.setInt(3,userid);
                  cstmt.setInt(2,profile_id);
                  cstmt.setString(1,""+hm.get("PROFILE_VALUE"));
                  cstmt.execute();
                  con.commit();
                  cstmt.close();cstmt=null;
              }
            }else
          if (operation.equals("DELETE")){
            // This lookup passes usergroup_id, which holds the enterprise id from the callers.
            try{
              // Only looks the profile up; a missing profile gives id 0 and the delete matches nothing.
              int profile_id=convert.getProfileId(con,""+hm.get("PROFILE_NAME"),usergroup_id);
              // Both ids are concatenated into the statement text, which executeUpdate runs,
              // followed by a commit.
              String query = "DELETE FROM  si_user_group_profiles WHERE PROFILE_ID="+profile_id+" AND USER_GROUP_ID="+userid;
              debuglog(CLASS_ID,"delete  the record from si_usergroup_profiles ...");
              debuglog(CLASS_ID,"query=>"+query);
              debuglog(CLASS_ID,"usergroup Id=>"+userid);
              debuglog(CLASS_ID,"rprofile Id=>"+profile_id);
              SQLHelper.executeUpdate(con, query);
              con.commit();
            } catch (SQLException e) {
              errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_VALUE"),operation,""+e);
            }catch(Exception e){
              errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_VALUE"),operation,""+e);
            }
          }
        
      } catch (SQLException e) {
        errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_VALUE"),operation,""+e);
      }catch(Exception e){
        errorlog(CLASS_ID,"Importing  UserGroup Profile.."+hm.get("PROFILE_VALUE"),operation,""+e );
      }finally{
        try {
          cstmt.close();
        } catch (Exception e1) {}
      }
      return userid;
  }
  /**
   * Adds or removes one responsibility for group userid and returns userid on every path. Only
   * INSERT and DELETE write anything; any other operation, including No Change, leaves the table
   * as it is.
   */
  public int processUserGroupResponsibilityDetailsDBchange(Connection con,HashMap hm,int enterpriseid,int userid){
      CallableStatement cstmt=null;
      String section="IUP-USER-GROUP_RESPS";
      String operation=null;
      try{
        operation=""+getOperationdetails(con,section,""+hm.get("IUP_MESSAGE"));
        if  (operation.equals("INSERT")){
          // The lookup is by name only; an id of 0 skips the insert.
          int responsibility_id=convert.getResponsibilityId(con,""+hm.get("RESPONSIBILITY"));
          int created_by=1;
          int last_updated_by=1;
          if (responsibility_id!=0){
            try{
              String query=null;
              // START_DATE is the database time and END_DATE stays null. The new row therefore
              // passes the active-date filter the next time a result is built.
              query = "Insert into si_user_group_resps(user_group_id,responsibility_id,start_date,created_by,creation_date) values(?,?,sysdate,1,sysdate)";
              debuglog(CLASS_ID,"Inserting the record into si_usergroup_resps...");
              debuglog(CLASS_ID,"query=>"+query);
              debuglog(CLASS_ID,"usergroup Id=>"+userid);
              debuglog(CLASS_ID,"resp Id=>"+responsibility_id);
              cstmt=con.prepareCall(query);
              cstmt.setInt(1,userid);
              cstmt.setInt(2,responsibility_id);
              cstmt.execute();
              con.commit();
              cstmt.close();cstmt=null;
            } catch (SQLException e) {
              errorlog(CLASS_ID,"Importing  UserGroup responsibility.."+hm.get("RESPONSIBILITY"),operation,""+e);
            }catch(Exception e){
              errorlog(CLASS_ID,"Importing  UserGroup responsibility.."+hm.get("RESPONSIBILITY"),operation,""+e);
            }
          }
        }
        else
        if(operation.equals("DELETE")){
          try{
            int responsibility_id=convert.getResponsibilityId(con,""+hm.get("RESPONSIBILITY"));
            // Removes every assignment row for this pair, whatever its dates.
            String query = "DELETE FROM si_user_group_resps WHERE USER_group_ID="+userid+" and responsibility_id="+responsibility_id+""; 
            debuglog(CLASS_ID,"delete  the record from si_usergroup_resps...");
              debuglog(CLASS_ID,"query=>"+query);
              debuglog(CLASS_ID,"usergroup Id=>"+userid);
              debuglog(CLASS_ID,"resp Id=>"+responsibility_id);
            SQLHelper.executeUpdate(con, query);
            con.commit();
          } catch (SQLException e) {
            errorlog(CLASS_ID,"Importing  UserGroup responsibility.."+hm.get("RESPONSIBILITY"),operation,""+e);
          }catch(Exception e){
            errorlog(CLASS_ID,"Importing  UserGroup responsibility.."+hm.get("RESPONSIBILITY"),operation,""+e);
          }
        }
      }catch(Exception e){
          errorlog(CLASS_ID,"Importing  UserGroup responsibility.."+hm.get("RESPONSIBILITY"),operation,""+e);
      }finally{
        try {
          cstmt.close();
        } catch (Exception e1) {}
        cstmt=null;
      }
      
    
    return userid;
  }

 

  /**
   * Creates, updates or deletes the group row and returns a group id. The result is 0 when the
   * procedure reports an error. Otherwise it is the id from the procedure for INSERT or UPDATE, or
   * the earlier lookup for every other operation. importUserGroupObject stops when it receives 0.
   */
  public int processUserGroupDetailsDBchange(Connection con,HashMap hm,int enterpriseid){
      int usergroup_id=0;
      CallableStatement cstmt=null;
      String section="IUP-USER-GROUP";
      String operation=null;
      try{
          // Looked up before the action is known, so the current id is available to every branch;
          // it is also the value returned for No Change.
          usergroup_id= convert.getUserGroupId(con,enterpriseid,""+hm.get("USER_GROUP_NAME"));
          operation=""+getOperationdetails(con,section,""+hm.get("IUP_MESSAGE"));
          String enterprise_name=null;
          if  (operation.equals("INSERT")||operation.equals("UPDATE")){
            enterprise_name=convert.getEnterpriseName(con,enterpriseid);
            // Dates, time zone and locale arrive as text and are converted through database
            // lookups before the call.
            String start_date=convert.getDate(con,""+hm.get("START_DATE"));
            String end_date = convert.getDate(con,""+hm.get("END_DATE"));
            int timezone_id=convert.getTimeZoneId(con,""+hm.get("TIME_ZONE"));
            int locale_id=convert.getLocaleId(con,""+hm.get("LOCALE"));
            int created_by=1;
            int last_updated_by=1;
            HashMap usergroup_params= new HashMap();
            // Carries the existing id, or 0 for a new group. Row 0 of paramTypes_usergroups is an
            // out parameter, and the value read after execute replaces this id.
            usergroup_params.put("user_group_id",String.valueOf(usergroup_id));
            usergroup_params.put("enterprise_name",enterprise_name);
            usergroup_params.put("enterprise_id",String.valueOf(enterpriseid));
            usergroup_params.put("user_group_name",hm.get("USER_GROUP_NAME"));
            usergroup_params.put("description",hm.get("DESCRIPTION"));
            usergroup_params.put("timezone_id",String.valueOf(timezone_id));
            usergroup_params.put("start_date",start_date);
            usergroup_params.put("end_date",end_date);
            usergroup_params.put("locale_id",String.valueOf(locale_id));
            usergroup_params.put("created_by",String.valueOf(created_by));
            usergroup_params.put("last_updated_by",String.valueOf(last_updated_by));
            usergroup_params.put("comments",hm.get("COMMENTS"));
            usergroup_params.put("xml",hm.get("XML"));
            usergroup_params.put("override_locale",hm.get("OVERRIDE_LOCALE"));
            debuglog(CLASS_ID,"Executing the Process_user_groups");
            cstmt=SQLHelper.prepareCallableStatement(con,param_usergroups,paramTypes_usergroups, STORED_PROC_NAME_USERGROUPS , usergroup_params,true);
            cstmt.execute();
            // Positions 15 and 16 are the error pair and position 1 the group id, matching the out
            // rows of paramTypes_usergroups.
            int error_code= cstmt.getInt(15);
            usergroup_id=cstmt.getInt(1);
            debuglog(CLASS_ID,"Generated User Group Id=>"+usergroup_id);
            String error_message=cstmt.getString(16);
            debuglog(CLASS_ID,"error code no.:"+error_code);
            cstmt.close();cstmt=null;
            if (error_code!=0){
              con.rollback();
              errorlog(CLASS_ID,"Importing  UserGroup",operation,""+""+error_message);
              // Returning 0 makes importUserGroupObject stop before any child row is written.
              return 0;
            }else{
              con.commit();
               
            } 
            
          }else
            if(operation.equals("DELETE")){
              try{
                // Repeats the lookup done at the top. This statement removes only the
                // SI_USER_GROUPS row; the child tables are left alone.
                usergroup_id=convert.getUserGroupId(con,enterpriseid,""+hm.get("USER_GROUP_NAME"));
                SQLHelper.executeUpdate(con, "DELETE FROM SI_USER_GROUPS WHERE USER_GROUP_ID="+usergroup_id+"");   
                con.commit();
              } catch (SQLException e) {
                errorlog(CLASS_ID,"Importing  UserGroup",operation,""+e);
              }catch(Exception e){
                errorlog(CLASS_ID,"Importing  UserGroup",operation,""+e);
              }
            }
       
        } catch (SQLException e) {
        errorlog(CLASS_ID,"Importing  UserGroup",operation,""+e);
      }catch(Exception e){
        errorlog(CLASS_ID,"Importing  UserGroup",operation,""+e);
      }finally{
        try {
          cstmt.close();
        } catch (Exception e1) {}
      }
      return usergroup_id;
  }
  /**
   * Runs a full import for one input file. It builds the result XML, stops early when
   * checkProcessRequired returns false, writes the group, then its responsibilities, profiles and
   * users, and finally updates the version record. Every failure is caught and logged; nothing is
   * rethrown.
   */
  public void importUserGroupObject(Connection con,String filename,int enterpriseid,int version_id,double version_number) {
    HashMap usergrouphm=null;
    try {
      // createResultXML writes filename + .result, and that file is parsed here, so the import
      // works from the merged result, not the raw input.
      Document histxml = parseSysmtemiXML(createResultXML(con,filename));
      Element rootelm = histxml.getDocumentElement();
      int usergroup_id = 0;
      String usergroupsec = null;
      java.sql.Clob old_goodxml=null;
      java.sql.Clob new_goodxml=null;
      // Stays 1.0 unless one of the insertVersionRecord calls below sets it.
      double new_version_number=1.0;
      usergroupsec = "IUP-USER-GROUP";
      if(!checkProcessRequired(rootelm)){
        debuglog(CLASS_ID,"Processing Not needed for "+filename);
        return;
      }
      String[][] detailsarray=createstringarray(con,usergroupsec);
      // Only the first detail map is used. If the list is empty, usergrouphm stays null, the get
      // below throws, and the catch ends the import.
      ArrayList detailsal=getXMLHashMap(rootelm,detailsarray,"USER_GROUP_DETAILS",con,usergroupsec);
      if(detailsal.size()>0){
        usergrouphm=CleanHashmap((HashMap)detailsal.get(0),detailsarray);
      }
      Iupmoduleversion version= new  Iupmoduleversion();
      String user_group_name=""+usergrouphm.get("USER_GROUP_NAME");
      usergroup_id=convert.getUserGroupId(con,enterpriseid,user_group_name);
      // For an existing group, the stored configuration is exported and saved with a version
      // record before any change is written.
      if (usergroup_id!=0){
        old_goodxml=version.exportGoodConfiguredxml(con,usergroup_id,"USERGROUP",enterpriseid);
        new_goodxml=old_goodxml;
        new_version_number= version.insertVersionRecord(con,usergroup_id,user_group_name,"UserGroup","",new_goodxml,version_id,version_number);
        
      }
      // Kept so that a newly created group can be recognised after processUserGroupDetailsDBchange
      // returns the new id.
      int existing_usergroup_id=usergroup_id;
      usergroup_id=processUserGroupDetailsDBchange(con,usergrouphm,enterpriseid);
      // An id of 0 ends the run before any section is written, the version record is updated or
      // process_status is set.
      if (usergroup_id==0){
        return;
      }
      // a newly created group gets its first version record
      if (existing_usergroup_id==0&&usergroup_id!=0){
        new_version_number= version.insertVersionRecord(con,usergroup_id,user_group_name,"UserGroup","",null,version_id,version_number);
      }
      /*User Group Responsibilities data */
      String[][] userrespnsecarray;
      String usergroupresponsibilitysec = null;
      usergroupresponsibilitysec="IUP-USER-GROUP_RESPS";
      userrespnsecarray =createstringarray(con,usergroupresponsibilitysec);
      // Each section is read from the result XML with its own field layout, and each map is
      // cleaned with that same layout before its DBchange call.
      ArrayList resphashmaplist = getXMLHashMap(rootelm,userrespnsecarray,"USER_GROUP_RESPONSIBILITY",con,usergroupresponsibilitysec);
      for(int i=0;i<=resphashmaplist.size()-1;i++){
        HashMap userrespnsehm=(HashMap)resphashmaplist.get(i);
        userrespnsehm=CleanHashmap(userrespnsehm,userrespnsecarray);
        // A group id of 0 ends the import above, so child rows are never written under id 0.
        processUserGroupResponsibilityDetailsDBchange(con,userrespnsehm,enterpriseid,usergroup_id);
      }
      /*Ends User Group Responsibilities data */
      /*User Group Profile data */
      String[][] profilearray;
      String profilenodesarray;
      profilenodesarray="IUP-USER-GROUP_PROFILES";
      profilearray=createstringarray(con,profilenodesarray);
      ArrayList userprofileal=getXMLHashMap(rootelm,profilearray,"USER_GROUP_PROFILES",con,profilenodesarray);
      for(int i=0;i<=userprofileal.size()-1;i++){
        HashMap userprofilehm=(HashMap)userprofileal.get(i);
        userprofilehm=CleanHashmap(userprofilehm,profilearray);
        // Passes enterpriseid and then the group id; the profile method calls these usergroup_id
        // and userid.
        processUserGroupProfileDetailsDBchange(con,userprofilehm,enterpriseid,usergroup_id);
      }
/*Ends User Group Profile data */ 
/*User Group Users data  */
      String[][] usersarray;
      String usersnodesarray;
      usersnodesarray="IUP-USER_GROUP_USERS";
      usersarray=createstringarray(con,usersnodesarray);
      ArrayList usersal=getXMLHashMap(rootelm,usersarray,"USER_GROUP_USERS",con,usersnodesarray);
      for(int i=0;i<=usersal.size()-1;i++){
        HashMap usershm=(HashMap)usersal.get(i);
        usershm=CleanHashmap(usershm,usersarray);
        // Same argument order as the profile call: enterprise id first, then group id.
        processUserGroupUserDetailsDBchange(con,usershm,enterpriseid,usergroup_id);
      }
/*Ends User Group Users data  */ 
      /*Version Record Updation */
      version.updateVersionRecord(con,version_id,usergroup_id,new_version_number,"UserGroup");
      /*Version Record Ends the updation */
      if (process_status==0){
        process_status=1;
      }
    } catch (Exception e) {
      errorlog(CLASS_ID,"Importing  UserGroup",
               "Import",""+e);
    }
  }
  /**
   * Replays the result XML for an uninstall. There is no checkProcessRequired test and no version
   * insertion. The group and its sections go through the same DBchange methods, whose actions
   * again come from each map's IUP_MESSAGE, and then the version record is deleted. Unlike import,
   * it continues to the sections even when the group step returns 0.
   */
  public void uninstallUserGroupObject(Connection con,String filename,int enterpriseid,int version_id,double module_version) {
    HashMap usergrouphm=null;
    try {
      Document histxml = parseSysmtemiXML(createResultXML(con,filename));
      Element rootelm = histxml.getDocumentElement();
      int usergroup_id = 0;
      String usergroupsec = null;
      usergroupsec = "IUP-USER-GROUP";
      String[][] detailsarray=createstringarray(con,usergroupsec);
      ArrayList detailsal=getXMLHashMap(rootelm,detailsarray,"USER_GROUP_DETAILS",con,usergroupsec);
      if(detailsal.size()>0){
        usergrouphm=CleanHashmap((HashMap)detailsal.get(0),detailsarray);
      }
      Iupmoduleversion version= new  Iupmoduleversion();
      String user_group_name=""+usergrouphm.get("USER_GROUP_NAME");
      // The returned id, possibly 0, is passed unchanged to the section loops below.
      usergroup_id=processUserGroupDetailsDBchange(con,usergrouphm,enterpriseid);
      /*User Group Responsibilities data */
      String[][] userrespnsecarray;
      String usergroupresponsibilitysec = null;
      usergroupresponsibilitysec="IUP-USER-GROUP_RESPS";
      userrespnsecarray =createstringarray(con,usergroupresponsibilitysec);
      ArrayList resphashmaplist = getXMLHashMap(rootelm,userrespnsecarray,"USER_GROUP_RESPONSIBILITY",con,usergroupresponsibilitysec);
      for(int i=0;i<=resphashmaplist.size()-1;i++){
        HashMap userrespnsehm=(HashMap)resphashmaplist.get(i);
        userrespnsehm=CleanHashmap(userrespnsehm,userrespnsecarray);
        processUserGroupResponsibilityDetailsDBchange(con,userrespnsehm,enterpriseid,usergroup_id);
      }
      /*Ends User Group Responsibilities data */
      /*User Group Profile data */
      String[][] profilearray;
      String profilenodesarray;
      profilenodesarray="IUP-USER-GROUP_PROFILES";
      profilearray=createstringarray(con,profilenodesarray);
      ArrayList userprofileal=getXMLHashMap(rootelm,profilearray,"USER_GROUP_PROFILES",con,profilenodesarray);
      for(int i=0;i<=userprofileal.size()-1;i++){
        HashMap userprofilehm=(HashMap)userprofileal.get(i);
        userprofilehm=CleanHashmap(userprofilehm,profilearray);
        processUserGroupProfileDetailsDBchange(con,userprofilehm,enterpriseid,usergroup_id);
      }
      /*Ends User Group Profile data */
      /*User Group Users data  */
      String[][] usersarray;
      String usersnodesarray;
      usersnodesarray="IUP-USER_GROUP_USERS";
      usersarray=createstringarray(con,usersnodesarray);
      ArrayList usersal=getXMLHashMap(rootelm,usersarray,"USER_GROUP_USERS",con,usersnodesarray);
      for(int i=0;i<=usersal.size()-1;i++){
        HashMap usershm=(HashMap)usersal.get(i);
        usershm=CleanHashmap(usershm,usersarray);
        processUserGroupUserDetailsDBchange(con,usershm,enterpriseid,usergroup_id);
      }
      /*Ends User Group Users data  */
      /*Version Record Updation */
      version.deleteVersionRecord(con,version_id,usergroup_id,module_version,"UserGroup");
      /*Version Record Ends the updation */
    } catch (Exception e) {
      errorlog(CLASS_ID,"Uninstalling  UserGroup",
               "Uninstall",""+e);
    }
  }
  /**
   * Removes the group row and all of its responsibility, profile and user rows by id. One commit
   * follows the four deletes, and then the version record is deleted. If any delete throws, the
   * later deletes and the commit are skipped in this method.
   */
  public void deleteUserGroupObject(Connection con,int usergroup_id,int enterpriseid,int version_id,double FinalUninstallVersion) {
            String query = null;
        try {
          debuglog(CLASS_ID,"Started to delete the object  from current enterprsie");
            // The group row goes first; all four statements share the single commit at the end.
            query = "DELETE FROM si_user_groups where user_group_id="+usergroup_id;
            debuglog(CLASS_ID,query);
            SQLHelper.executeUpdate(con, query);
          query = "DELETE FROM si_user_group_resps where user_group_id="+usergroup_id+"";
            debuglog(CLASS_ID,query);
            SQLHelper.executeUpdate(con, query);
          query = "DELETE FROM si_user_group_profiles where user_group_id="+usergroup_id+"";
            debuglog(CLASS_ID,query);
            SQLHelper.executeUpdate(con, query);
          query = "DELETE FROM si_user_group_users where user_group_id="+usergroup_id+"";
            debuglog(CLASS_ID,query);
            SQLHelper.executeUpdate(con, query);
            con.commit();
            // The version record is removed only after the row deletes have been committed.
            Iupmoduleversion version= new  Iupmoduleversion();
            version.deleteVersionRecord(con,version_id,usergroup_id,FinalUninstallVersion,"UserGroup");
        } catch (SQLException e) {
          errorlog(CLASS_ID,"Uninstalling -Deleting UserGroup",
                   "Delete",""+e);
        }catch (Exception e) {
          errorlog(CLASS_ID,"Uninstalling -Deleting UserGroup",
                   "Delete",""+e);
        }
    }
    /**
     * Stores enterpriseid in the shared field before importing, because createResultXML reads that
     * field. The returned flag is never changed and is always false.
     */
    public boolean importObject(Connection dbcon,int iup_id, String iup_installed_filename, String installed_date, String installedfrompackage, int enterpriseid, int version_id, double module_version,String localpath) {

       boolean finalstatus=false;
       this.enterpriseid=enterpriseid;
       importUserGroupObject(dbcon,iup_installed_filename, enterpriseid, version_id,  module_version);
       return finalstatus;
    }
    /**
     * Stores the enterprise id, then uninstalls, passing FinalUninstallVersion rather than
     * module_version as the version. Always returns false.
     */
    public  boolean uninstallObject (Connection dbcon, String installed_filename, String installed_date, String packagename, int enterpriseid, int version_id, double module_version , String uninstalled_date, String localpath,int uninstalled_from_enterpriseid,double FinalUninstallVersion){  
        
        boolean finalstatus =false;
        this.enterpriseid=enterpriseid;
        uninstallUserGroupObject(dbcon,installed_filename,enterpriseid,version_id,FinalUninstallVersion);
        return finalstatus;
    }
    
    
     /**
      * object_id is passed on as the id of the group to delete. Always returns false.
      */
     public boolean deleteObject(Connection dbcon,String deleted_filename,String deleted_date,String packagename,int enterpriseid,int version_id,double module_version, String iup_installed_filename,String localpath,int object_id,double FinalUninstallVersion)
      {
                 
            boolean finalstatus= false;
            this.enterpriseid=enterpriseid;
            deleteUserGroupObject(dbcon,object_id,enterpriseid,version_id,FinalUninstallVersion);
            return  finalstatus;
       }
   /**
    * Three-argument form required by the interface; local_path is not passed on, and the
    * two-argument version does the work.
    */
   public String createResultXML(Connection dbcon,String exportxml,String local_path)
   {
		return createResultXML(dbcon,exportxml);

   }
   /**
    * Rebuilds the result XML from result_file and reports whether checkProcessRequired says
    * processing is needed. enterpriseid is not set first, so the group lookup uses whatever value
    * the field already holds.
    */
   public boolean getObjectExecutionPlan(Connection dbcon,String result_file,String packagename)
   {
	boolean execution_status=false;
        Document usergrouphis = parseSysmtemiXML(createResultXML(dbcon,result_file));
        Element historyelm = usergrouphis.getDocumentElement();
        if(!checkProcessRequired(historyelm)){
            execution_status=false;
        }else
            execution_status=true;
		return execution_status;
   }

 /**
  * tagname is used as the section type, so it must be one of the type keys in the first column of
  * objectListArray; any other value gives null.
  */
 public ArrayList showExecutionPlan(Connection dbcon,String result_file,String tagname,String packagename)
   {
		return processUserGroupDetails(dbcon,result_file,tagname);
   }
}

package com.fendatix.systemi.migrate.iup;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;

/** 
  * 
  * IupXMLInfolet : This Class will handle the Infolet Import and Uninstall.
  * public void importInfoletObject : Handle with Base Infolet(Basic Execution Plan). 
  * public void importInfoletParametersObject : Handle with Parameter Infolet(Advanced Execution Plan).
  * public boolean importObject : Handle with Import Base as well as Parameter Infolet.
  * 
**/

public final  class IupXMLInfolet extends IupXMLlayer implements ObjectImportIf {
  /**
   * Stays 0 until an import with parameters or a delete completes. importObject reads it to decide
   * its result, and nothing in this class sets it back to 0.
   */
  public int process_status =0;
  ConvertData convert = new ConvertData();

 /**
  * importInfoletParametersObject - Method used to Import Parameter type of Infolet.
  * @param con   Database connection
  * @param adovarMetricName Infolet Name
  * @param adovarEntid Enterprise ID
  * @param moduleId Module ID
  * @param metricgroupid Not used
  * @param infoletType Infolet Type (Normal/Composite)
  **/
  public void importInfoletParametersObject(Connection  con,
					    String  adovarMetricName,
		                            int adovarEntid,
                                            int moduleId,
                                            double metricgroupid,
					    String infoletType){

    ArrayList metrichash  =null;
    HashMap metric        =null;
    HashMap filtermap     =null;
    HashMap filterparammap=null;
    ArrayList schedulehash  =null;
    ArrayList filterxmlhash =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap paramhash     =null;
    ArrayList paramxmlhash  =null;
    ArrayList filterparamhash=null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{
      String type = getInfoletTypeFromXML(adovarMetricName);
      // Composite infolets are handled only for the Composite type, all others only for the other types
      if(!(type == null)){
        if(infoletType.equals("Composite")){
	  if(!(type.equals("Composite")||type.equals("Advanced Composite"))){
	    return;
	  }
        }else{
	  if(type.equals("Composite")||type.equals("Advanced Composite")){
	    return;
	  }
        }
      }

      String sDoc      = createResultXML(con,adovarMetricName);
      Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    // Returns before any database change when the XML says no processing is needed. process_status
    // is left as it was.
    if(!(checkProcessRequired(document))){
        debuglog("IupXMLInfolet","Processing Not needed for "+adovarMetricName);
    	return;
    }
      
      String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
      metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
      if(metrichash.size()>0){
        metric = (HashMap) metrichash.get(0);
        metric = CleanHashmap(metric,xmlmapine);
      }
      Iupmoduleversion moduleversion = new Iupmoduleversion();
      double version = 1.00;
      
      String moduleName = "";

      // A missing INFOLET_NAME becomes the string "null" here, and that string is used for the
      // metric-id lookup.
      moduleName     = ""+metric.get("INFOLET_NAME");


      String readyFlag = ""+metric.get("METRIC_READY_FLAG");
      int entid = enterpriseid;
      int DlmetricId = convert.getMetricId(con,entid,moduleName);

      String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
      typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
      if(typehash.size()>0){
        typemap = (HashMap) typehash.get(0);
        typemap = CleanHashmap(typemap,xmltypeine);
      }
      int metricid =0;
      // A metric id of 0 ends the import here, so no schedules, columns, parameters or filters are
      // written against id 0, and neither the version record nor process_status is touched.
      metricid = processMetricDetails(con,CombineHashMaps(metric,typemap,xmlmapine,xmltypeine),adovarEntid);
      if(metricid == 0){
          return;
      }

      String xmldtlsine               [][] = createstringarray(con,"IUP-METRIC-COLUMNS");
      String opdescription   = ""+getOperationdetails(con,"IUP-METRIC-DETAILS",""+metric.get("IUP_MESSAGE"));
      String typeoperation   = ""+getOperationdetails(con,"IUP-METRIC-TYPE",""+typemap.get("IUP_MESSAGE"));
      String xmlscheduleine           [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
      schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
      // Each schedule row is cleaned against its column map before it is written under the new
      // metric id. An empty list writes nothing.
      for(int i=0; i<=schedulehash.size()-1; i++){
        scheduleMap  = (HashMap) schedulehash.get(i);
        scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
        processMetricScheduleDB(con,scheduleMap,metricid);
      }
      columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
      debuglog("IupXMLInfolet","no of cols="+columnshash.size());
      // Column rows are written in XML order, all under the same metric id.
      for(int j=0; j<=columnshash.size()-1; j++){
        columnmap     = (HashMap) columnshash.get(j);
        columnmap     = CleanHashmap(columnmap,xmldtlsine);

        processMetricColumnsDBChange(con,columnmap,metricid);
      }

      String xmlparamine[][]          = createstringarray(con,"IUP-METRIC-PARAMETERS");
      paramxmlhash  = getXMLHashMap(document,xmlparamine,"METRIC_PARAMETER",con,"IUP-METRIC-PARAMETERS");
      debuglog("IupXMLInfolet","no of parameters="+paramxmlhash.size());
      // Parameter rows are written after the columns, using the enterprise id passed in rather
      // than the field.
      for(int k=0; k<=paramxmlhash.size()-1; k++){
        paramhash = (HashMap) paramxmlhash.get(k);
        paramhash = CleanHashmap(paramhash,xmlparamine);
        processMetricParametersDB(con,paramhash,metricid,adovarEntid);
      }

      String xmlfilterine             [][] = createstringarray(con,"IUP-METRIC-FILTERS");
      int filterid =0;
      filterxmlhash = getXMLHashMap(document, xmlfilterine, "METRIC_FILTER", con,"IUP-METRIC-FILTERS");
      debuglog("IupXMLInfolet","no of Filters="+filterxmlhash.size());
      for(int j=0; j<=filterxmlhash.size()-1; j++){
        filtermap     = (HashMap) filterxmlhash.get(j);
        filtermap     = CleanHashmap(filtermap,xmlfilterine);
        processMetricFilterDBChange(con,filtermap,metricid);
      }

      // Filter parameters are processed only after the filters above, because getFilterId looks up
      // each filter by metric id and FILTER_NAME. A parameter whose filter resolves to 0 is
      // skipped.
      String xmlfilterparamine  [][] = createstringarray(con,"IUP-FILTER_PARAMETERS");
      String fName="";
      filterparamhash= getXMLHashMap(document,xmlfilterparamine ,"METRIC_FILTER_PARAMETER",con,"IUP-FILTER_PARAMETERS");
      for(int f=0; f<=filterparamhash.size()-1; f++){
        filterparammap = (HashMap) filterparamhash.get(f);
        filterparammap = CleanHashmap(filterparammap,xmlfilterparamine);
        fName = ""+filterparammap.get("FILTER_NAME");
        filterid = convert.getFilterId(con,metricid,fName);
        if(!(filterid ==0)){
        processMetricFilterParamDBChange(con,filterparammap,filterid,adovarEntid);
        }

      }
	// Only an exact "Y" builds the table or view. A missing flag becomes the string "null" through
	// the concatenation above, so it counts as not ready.
	if (readyFlag.equals("Y"))
	  {
    processCreateTableView(con,metricid,document);
	  }
    // Runs whatever the ready flag is, and receives the type read from the infolet XML, which may
    // be null.
    processEditMetricSql(con,metricid,type);
      // Reached only when every earlier step returned without an exception. The version is always
      // recorded as 1.00.
      moduleversion.updateVersionRecord(con,moduleId,metricid,version,"Infolet");
      if(process_status == 0)
        process_status =1;
    }catch(Exception e){
      errorlog("IupXMLInfolet","Importing "+" Infolet with parameters","Import",""+e);
    }
  }



 /**
  * uninstallBaseInfoletObject - Method used to Uninstall Basic Infolet.
  * @param con   Database connection
  * @param adovarMetricName Infolet Name
  * @param adovarEntid Enterprise ID
  * @param moduleId Module ID
  * @param metricgroupid Not used
  * @param infoletType Infolet Type (Normal/Composite)
  **/
    public void uninstallBaseInfoletObject(Connection  con,
                    String  adovarMetricName,
                    int adovarEntid,
                    int moduleId,
                    double metricgroupid,
                    String infoletType){
    ArrayList metrichash  =null;
    HashMap metric        =null;
    ArrayList schedulehash  =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{

    // Same type filter as the import: a Composite request handles only Composite and Advanced
    // Composite infolets, and any other request handles everything else.
    String type = getInfoletTypeFromXML(adovarMetricName);
    // Composite infolets are handled only for the Composite type, all others only for the other types
    if(!(type == null)){
      if(infoletType.equals("Composite")){
	if(!(type.equals("Composite")||type.equals("Advanced Composite"))){
	  return;
	}
      }else{
	if(type.equals("Composite")||type.equals("Advanced Composite")){
	  return;
	}
      }
    }

    String sDoc      = createResultXML(con,adovarMetricName);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    if(!(checkProcessRequired(document))){
        debuglog("IupXMLInfolet","Processing Not needed for "+adovarMetricName);
    	return;
    }


    String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
    metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
    if(metrichash.size()>0){
      metric = (HashMap) metrichash.get(0);
      metric = CleanHashmap(metric,xmlmapine);
    }
    Iupmoduleversion moduleversion = new Iupmoduleversion();

    String moduleName = "";
    moduleName = ""+metric.get("INFOLET_NAME");

    String readyFlag = ""+metric.get("METRIC_READY_FLAG");
    int entid = enterpriseid;
    int DlmetricId = convert.getMetricId(con,entid,moduleName);

    String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
    typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
    if(typehash.size()>0){
      typemap = (HashMap) typehash.get(0);
      typemap = CleanHashmap(typemap,xmltypeine);
    }
    int metricid =0;
    metricid = processMetricDetails(con,CombineHashMaps(metric,typemap,xmlmapine,xmltypeine),adovarEntid);

    String xmldtlsine            [][] = createstringarray(con,"IUP-METRIC-COLUMNS");

    String opdescription   = ""+getOperationdetails(con,"IUP-METRIC-DETAILS",""+metric.get("IUP_MESSAGE"));
    String typeoperation   = ""+getOperationdetails(con,"IUP-METRIC-TYPE",""+typemap.get("IUP_MESSAGE"));
    String xmlscheduleine        [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
    schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
    for(int i=0; i<=schedulehash.size()-1; i++){
      scheduleMap  = (HashMap) schedulehash.get(i);
      scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
      processMetricScheduleDB(con,scheduleMap,metricid);
    }
    columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
    debuglog("IupXMLInfolet","no of cols="+columnshash.size());
    for(int j=0; j<=columnshash.size()-1; j++){
      columnmap     = (HashMap) columnshash.get(j);

      columnmap     = CleanHashmap(columnmap,xmldtlsine);

      processMetricColumnsDBChange( con,columnmap,metricid);
    }

    // As in the import, only an exact "Y" builds the table or view for this infolet.
    if (readyFlag.equals("Y"))
	  {
        processCreateTableView(con,metricid,document);
	  }
    }catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling "+" Infolet","Uninstall",""+e);
    }
  }

  /**
   * uninstallInfoletObject - Method used to Uninstall Parameter Infolet.
   * @param con   Database connection
   * @param curnm Infolet Name
   * @param adovarEntid Enterprise ID
   * @param moduleId Module ID
   * @param metricgroupid Version whose record is deleted
   * @param infoletType Not used
   **/
  public void uninstallInfoletObject(Connection  con,
				     String curnm,
				     int adovarEntid,
				     int moduleId,
				     double metricgroupid,
				     String infoletType){

    ArrayList metrichash  =null;
    HashMap metric        =null;
    HashMap filtermap     =null;
    HashMap filterparammap=null;
    ArrayList schedulehash  =null;
    ArrayList filterxmlhash =null;
    HashMap scheduleMap   =null;
    ArrayList columnshash   =null;
    HashMap columnmap     =null;
    HashMap paramhash     =null;
    ArrayList paramxmlhash  =null;
    ArrayList filterparamhash=null;
    HashMap typemap=        null;
    ArrayList typehash      = null;

    try{

    // Unlike the base uninstall, this path applies neither the type filter nor
    // checkProcessRequired. It works from whatever the XML holds.
    String sDoc      = createResultXML(con,curnm);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    String xmlmapine[][]        = createstringarray(con,"IUP-METRIC-DETAILS");
    metrichash = getXMLHashMap(document,xmlmapine,"METRIC_DETAILS",con,"IUP-METRIC-DETAILS");
    if(metrichash.size()>0){
      metric = (HashMap) metrichash.get(0);
    }
    Iupmoduleversion moduleversion = new Iupmoduleversion();
    String xmltypeine[][]        = createstringarray(con,"IUP-METRIC-TYPE");
    typehash = getXMLHashMap(document,xmltypeine,"METRIC_TYPE",con,"IUP-METRIC-TYPE");
    if(typehash.size()>0){
      typemap = (HashMap) typehash.get(0);
    }
    // Here the detail and type maps are combined as read, without CleanHashmap. The ready flag
    // below is taken from the combined map.
    HashMap combine = CombineHashMaps(metric,typemap,xmlmapine,xmltypeine);

    int metricid = processMetricDetails(con,combine,adovarEntid);
    // A metric id of 0 stops the uninstall before any child rows or version records are touched.
    if(metricid == 0){
        return;
    }

    String readyFlag = ""+combine.get("METRIC_READY_FLAG");

    String xmldtlsine            [][] = createstringarray(con,"IUP-METRIC-COLUMNS");

    String xmlscheduleine        [][] = createstringarray(con,"IUP-METRIC-SCHEDULES");
    schedulehash = getXMLHashMap(document,xmlscheduleine,"METRIC_SCHEDULES",con,"IUP-METRIC-SCHEDULES");
    for(int i=0; i<=schedulehash.size()-1; i++){
      scheduleMap  = (HashMap) schedulehash.get(i);
      scheduleMap  = CleanHashmap(scheduleMap,xmlscheduleine);
      processMetricScheduleDB(con,scheduleMap,metricid);
    }

    columnshash = getXMLHashMap(document, xmldtlsine, "INFOLET_FIELDS", con,"IUP-METRIC-COLUMNS");
    debuglog("IupXMLInfolet","no of cols="+columnshash.size());
    for(int j=0; j<=columnshash.size()-1; j++){
      columnmap     = (HashMap) columnshash.get(j);
      columnmap     = CleanHashmap(columnmap,xmldtlsine);
      processMetricColumnsDBChange(con,columnmap,metricid);
    }



    String xmlparamine[][]          = createstringarray(con,"IUP-METRIC-PARAMETERS");
    paramxmlhash  = getXMLHashMap(document,xmlparamine,"METRIC_PARAMETER",con,"IUP-METRIC-PARAMETERS");
    debuglog("IupXMLInfolet","no of parameters="+paramxmlhash.size());
    for(int k=0; k<=paramxmlhash.size()-1; k++){
      paramhash = (HashMap) paramxmlhash.get(k);
      paramhash = CleanHashmap(paramhash,xmlparamine);
      processMetricParametersDB(con,paramhash,metricid,adovarEntid);
    }


    String xmlfilterine             [][] = createstringarray(con,"IUP-METRIC-FILTERS");
    int filterid =0;
    filterxmlhash = getXMLHashMap(document, xmlfilterine, "METRIC_FILTER", con,"IUP-METRIC-FILTERS");
    debuglog("IupXMLInfolet","no of Filters="+filterxmlhash.size());
    for(int j=0; j<=filterxmlhash.size()-1; j++){
      filtermap     = (HashMap) filterxmlhash.get(j);
      filtermap     = CleanHashmap(filtermap,xmlfilterine);
      processMetricFilterDBChange(con,filtermap,metricid);
    }





    String xmlfilterparamine  [][] = createstringarray(con,"IUP-FILTER_PARAMETERS");
    String fName="";
    filterparamhash= getXMLHashMap(document,xmlfilterparamine ,"METRIC_FILTER_PARAMETER",con,"IUP-FILTER_PARAMETERS");
    for(int f=0; f<=filterparamhash.size()-1; f++){
      filterparammap = (HashMap) filterparamhash.get(f);
      filterparammap = CleanHashmap(filterparammap,xmlfilterparamine);
      fName = ""+filterparammap.get("FILTER_NAME");
      filterid = convert.getFilterId(con,metricid,fName);
      // Filter parameters are applied only to filters found for this metric. A lookup result of 0
      // skips the row.
      if(!(filterid ==0)){
      processMetricFilterParamDBChange(con,filterparammap,filterid,adovarEntid);
      }

    }
    if (readyFlag.equals("Y"))
	  {
        processCreateTableView(con,metricid,document);
	  }
      // metricgroupid carries the version passed by uninstallObject, so the record for that
      // version is removed. This runs only after every earlier step succeeds.
      moduleversion.deleteVersionRecord(con,moduleId,metricid,metricgroupid,"Infolet");
    }catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling "+" Infolet with parameters","Uninstall",""+e);
    }
  }

    /**
     * Deletes every row of one metric through a single statement, then removes its version record.
     */
    public void deleteInfoletObject(Connection con,int metric_id, int enterid, int moduleid, double groupid){
      Statement stmt;String sqlQuery;
    try{
      stmt = con.createStatement();

      sqlQuery = "DELETE FROM si_metrics_t where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_metric_columns where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_parameters where metric_id="+metric_id+"";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      // Filter parameter and filter translation rows are matched through si_metric_filters by
      // metric_id. They are deleted before the metric's filter rows at 421.
      sqlQuery = "DELETE FROM si_filter_parameters where filter_id in (select filter_id from si_metric_filters where metric_id="+metric_id+")";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      sqlQuery = "DELETE FROM si_metric_filters_tl where filter_id in (select filter_id from si_metric_filters where metric_id="+metric_id+")";
	debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);
      sqlQuery = "DELETE FROM si_metric_filters_t where metric_id="+metric_id+"";
        debuglog("IupXMLInfolet",sqlQuery);
	stmt.executeUpdate(sqlQuery);

      stmt.close();
      // The deletes are committed before the version record is removed. A failure in
      // deleteVersionRecord therefore leaves the rows deleted while process_status stays
      // unchanged.
      con.commit();
      Iupmoduleversion moduleversion = new Iupmoduleversion();
      moduleversion.deleteVersionRecord(con,moduleid,metric_id,groupid,"Infolet");
      // Set only when all deletes, the commit and the version-record removal completed.
      this.process_status=1;

    }catch(SQLException s){
      errorlog("IupXMLInfolet","Uninstalling -Deleting Infolet-","Delete",""+s);
    }
    catch(Exception e){
      errorlog("IupXMLInfolet","Uninstalling -Deleting Infolet-","Delete",""+e);
    }
    }

  /*
   * importObject - Imports a Basic or a Parameter Infolet depending on the execution plan type.
   * Returns true only for a successful Parameter Infolet import.
   */
  public boolean importObject(Connection  con,
                              int sourceid,
                              String  adovarMetricName,
                              String  resourcetype,
                              String infoletType,
                              int enterpriseid,
                              int moduleId,
                              double metricgroupid,
                              String executionplantype) {
      boolean status = false;
      // The import methods read the enterpriseid field rather than the argument, so it must be set
      // before dispatching.
      this.enterpriseid = enterpriseid;
      // Only the exact string "Basic" selects the basic import. The basic path always returns
      // false, whatever happens.
      if(executionplantype.equals("Basic")){
        importInfoletObject(con,
                            adovarMetricName,
			    enterpriseid,
			    moduleId,
			    metricgroupid,
			    infoletType);

      }else {

	importInfoletParametersObject(con,
				      adovarMetricName,
				      enterpriseid,
				      moduleId,
				      metricgroupid,
				      infoletType);
        // process_status is not reset here, so a 1 left by an earlier import or delete on this
        // instance also yields true.
        if(this.process_status == 1)
          status = true;
      }
      return status;
  }

  /*
   *
   * FUNCTION: uninstallObject
   * DESC:Decides what object is to be uninstalled and calls appropriate uninstall method
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - Infolet Name
   *           adodatetime      - Not Used
   *           taskname         - Infolet Type
   *           adovarEntid      - Enterprise Id
   *           moduleId         - Module Id
   *           metricgroupid    - Not Used
   *           restriction      - Execution plan type (Basic or other)
   *           tableName        - Not Used
   *           metricid         - Not Used
   *           version          - Version
   * RETURNS:
   *          false
   *
   */
  public boolean uninstallObject(Connection con,
				 String adovarMetricName,
				 String adodatetime,
				 String taskname,
				 int adovarEntid,
				 int moduleId,
				 double metricgroupid,
				 String restriction,
				 String tableName,
				 int metricid,
				 double version) {

    boolean status = false;
    this.enterpriseid = adovarEntid;
    // Only the exact string "Basic" selects the base uninstall. The version is passed in the
    // metricgroupid position, and the result is always false.
    if(restriction.equals("Basic")){
      uninstallBaseInfoletObject(con,
				 adovarMetricName,
				 adovarEntid,
				 moduleId,
				 version,
                                 taskname);
    }else{
      uninstallInfoletObject(con,adovarMetricName,adovarEntid,moduleId,version,taskname);
    }
    return status;
  }

  /*
   *
   * FUNCTION: deleteObject
   * DESC:Deletes the Infolet with the given id
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - NOT USED
   *           adodatetime      - NOT USED
   *           taskname         - NOT USED
   *           adovarEntid      - Enterprise Id
   *           moduleid         - Module Id
   *           version          - NOT USED
   *           querytype        - NOT USED
   *           tableName        - NOT USED
   *           metricid         - Infolet ID - To be deleted
   *           versiontodelete  - Version
   * RETURNS:
   *          false
   *
   */
  public boolean  deleteObject(Connection con, String adovarMetricName,String adodatetime, String taskname, int adovarEntid, int moduleid, double version, String querytype, String tableName, int metricid, double versiontodelete){
    boolean status = false;
    this.enterpriseid = adovarEntid;
    // versiontodelete is passed as the group id, which deleteInfoletObject uses to remove the
    // version record. The result is always false.
    deleteInfoletObject( con,metricid, adovarEntid, moduleid,versiontodelete);
    return status;
  }

  /*
   *
   * FUNCTION: createResultXML
   * DESC: Create XML string for the given Infolet Name
   * ARGUMENTS:
   *           con              - Connection (DBConnection)
   *           adovarMetricName - Infolet Name
   *           infoletType      - Not Used
   * RETURNS:
   *          Infolet XML String based on the name provided.
   *
   */
  public String createResultXML(Connection con,String adovarMetricName, String infoletType){
    // infoletType is ignored. The XML depends on the infolet name alone.
    return createResultXML(con,adovarMetricName);
  }


  /**
   * Returns what checkProcessRequired reports for the infolet's XML. xmlType is not used.
   */
  public boolean getObjectExecutionPlan(Connection con,String metric_Name, String xmlType){
    boolean execute = false;
    String sDoc      = createResultXML(con,metric_Name);
    Element document = parseSysmtemiXML(sDoc).getDocumentElement();

    execute = checkProcessRequired(document);

    return execute;

  }

  public ArrayList showExecutionPlan(Connection con,String metricName,String xmlType,String executiontype){
    ArrayList plan = null;

    // executiontype is not used. The plan comes from the name and xmlType alone.
    plan = processMetricDetails(con, metricName, xmlType);

    return plan;
  }

}

/*
 * Imports a metric group and its metric and user assignments from an XML file into the database,
 * and can undo or delete that import. createResultXML merges each XML section with the matching
 * database rows and writes filename plus ".result". importMetricGroupObject reads that file back
 * and saves the group through one stored procedure, then each assignment through its own, each
 * call committed or rolled back on its error code. The entry methods set the enterpriseid field
 * first because SQL text and lookups read it. The group must be saved before its assignments,
 * which need the id it returns.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//-------------------------------------------------------------------------------------------------
// This file is used to mange MetricGroup  Import .
//-------------------------------------------------------------------------------------------------
public final class IupXMLMetricGroup extends IupXMLlayer implements ObjectImportIf
{
        public static String pathname = "d:/testing/Workflow";
        static String dburl = null;
        static String dbuser = null;
        static String dbpassword = null;
        static String enterprisename = null;
        public static int  createdby=1;
        public static int  lastupdatedby=1;
        /**
         * Set to 1 at the end of a full importMetricGroupObject run if it is still 0; the methods
         * shown never set it back to 0, so once set it stays 1 for the life of this instance.
         */
        public int        process_status              =0;
        private static final String CLASS_ID          = "IupXMLMetricGroup";
        /**
         * Shared by every method for name-to-id lookups (group, metric, user) and the enterprise
         * name, and for converting the XML START_DATE and END_DATE values before they are passed
         * to the procedures.
         */
        ConvertData  convert  =new ConvertData();

        /**
         * Its WHERE clause is never true, so it returns an empty result set. The merge methods use
         * it when the group id is 0, so each XML element is still merged and appended, just with
         * no database row beside it.
         */
        private static String failed_query = "select 1 from dual where 1=2";
        /**
         * The number of placeholders in each call string must equal the length of its matching
         * name and type arrays: 13 here, 11 for the users and metrics calls. Adding a procedure
         * argument means changing all three together.
         */
        private static String STORED_PROC_NAME_METRICGROUP = "call si_metric_sv.process_metric_groups(?,?,?,?,?,?,?,?,?,?,?,?,?)";
        private static String STORED_PROC_NAME_METRICGROUPUSERS = "call si_metric_sv.process_metric_grp_users(?,?,?,?,?,?,?,?,?,?,?)";
        private static String STORED_PROC_NAME_METRICGROUPMETRICS = "call si_metric_sv.process_metric_grp_metrics(?,?,?,?,?,?,?,?,?,?,?)";



        // Parameters of  MetricGroup (parameter mode 0 = in, 2 = out/in-out)
        static String[] param_metricgroup = {"x_metric_group_id","x_enterprise_id" ,"x_enterprise_name","x_metric_group_name","x_description","x_start_date","x_end_date","x_created_by","x_last_updated_by","x_comments","x_xml","x_error_code","x_error_message"};
        /**
         * Row i gives the JDBC type and mode of param_metricgroup[i]; mode 2 marks the rows read
         * back after execute. In 1-based call positions, x_metric_group_id is 1 (sent and
         * returned, so an insert hands back the new id through getInt(1)), x_error_code is 12 and
         * x_error_message is 13, matching the reads in processMetricGroupDetails.
         */
        public static int[][] paramTypes_metricgroup = {
                                                                                                       {java.sql.Types.INTEGER, 2},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.INTEGER, 2},
                                                                                                       {java.sql.Types.VARCHAR, 2}
                                                                                                                                                                                       };


        /**
         * Names for the metric assignment call. x_mode carries ADD or DELETE, and the two trailing
         * out parameters sit at call positions 10 and 11, which processMetricGroupMetricsDetails
         * reads with getInt(10) and getString(11).
         */
        static String[] param_metricgroupmetrics = {"x_mode","x_metric_group_id","x_metric_id","x_start_date","x_end_date","x_created_by" ,"x_last_updated_by","x_comments","x_xml","x_error_code","x_error_message"};
        /**
         * Ordered exactly as param_metricgroupmetrics; only the last two rows are mode 2, so the
         * group and metric ids go in only and nothing but the error pair comes back.
         */
        public static int[][] paramTypes_metricgroupmetrics = {
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.INTEGER, 2},
                                                                                                       {java.sql.Types.VARCHAR, 2}
                                                                                                                                                                               };


        /**
         * Same layout as the metric assignment arrays with x_user_id in third place, so the error
         * code and message are again read at positions 10 and 11.
         */
        static String[] param_metricgroupusers = {"x_mode","x_metric_group_id","x_user_id","x_start_date","x_end_date","x_created_by","x_last_updated_by","x_comments","x_xml","x_error_code","x_error_message"};
        public static int[][] paramTypes_metricgroupusers = {
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.DATE,    0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.INTEGER, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.VARCHAR, 0},
                                                                                                       {java.sql.Types.INTEGER, 2},
                                                                                                       {java.sql.Types.VARCHAR, 2}
                                                                                                                                                                               };


        /**
         * Each row holds a plan key, an import type name, the XML tag that marks one record of
         * that kind, and a display label. The first three columns match the branches of
         * processMetricGroupDetails(con, filename, systemitype), where "ByDefault", "metrics" and
         * "users" pick the type and tag. The whole table is passed to
         * getBaseModifiedObjectElement.
         */
        static String[][] objectListArray =
        {
                {"ByDefault",            "IUP-METRIC-GROUP",  "METRIC_GROUP_DETAILS",           "MetricGroup Details"          },
                {"metrics",              "IUP-METRIC-GROUP-METRICS",  "ASSIGNED_INFOLETS_METRIC",         "MetricGroup Infolet Details"      },
                {"users",                "IUP-METRIC-GROUP-USERS",  "ASSIGNED_USER",                         "MetricGroup User Details"           },
        };

        /**
         * Delegates to the base class with this class's objectListArray, so the record kinds it
         * works with are the three rows listed there.
         */
        public Element  getModifiedObjectElement(Connection con,String objectName ,Document systemixmldocument, String recordid)
        {
                return getBaseModifiedObjectElement(con,objectName,systemixmldocument,recordid,objectListArray);
        } 


        /**
         * Builds a METRIC_GROUP_USERS element with one merged child per ASSIGNED_USER element
         * found under node. Each user is looked up by USER_NAME among the group's user
         * assignments. The XML element and the query result go to combineXMLandDatabaseValues, and
         * the element it returns is appended. Unlike the metrics version, there is no later pass
         * over all database assignments.
         */
        public Element processMetricGroupUsersDetails(Connection con,Element node,Document docMgr,int metricgroupid)
        {

                ResultSet rset=null;
                PreparedStatement pst=null;

                Element Nodelist=docMgr.createElement("METRIC_GROUP_USERS");
                try{
                        NodeList mymetricgroupuserList=null;
                        String sqlQuery=null;
                        String user_name=null;
                        Node usernode=null;
                        Element Element=null;

                        String systemitype="IUP-METRIC-GROUP-USERS";
                        String TAG_NAME="ASSIGNED_USER";
                        // Fetched once for the users type and reused for every element in the
                        // loop.
                        String[][] topname=createstringarray(con,systemitype);

                        // getElementsByTagName matches descendants at any depth, so ASSIGNED_USER
                        // elements nested anywhere under node are included, in document order.
                        mymetricgroupuserList= node.getElementsByTagName(TAG_NAME);
                        // Runs from 0 to length-1. With no matching elements the body never runs,
                        // and an empty METRIC_GROUP_USERS element is returned.
                        for (int i = 0; i <=mymetricgroupuserList.getLength()-1; i++)
                        {
                                usernode=mymetricgroupuserList.item(i);
                                Element=(Element) usernode;
                                user_name= getObjectName(Element,"USER_NAME");
                                debuglog(CLASS_ID, "user name =="+user_name);
                                // Clearing both before each pass means the finally block only
                                // closes the statement and result set of an iteration that was
                                // interrupted, not ones already closed below.
                                rset=null;pst=null;

                                if (metricgroupid!=0)
                                {
                                        // The enterprise and group ids are ints concatenated into
                                        // the text, while the user name is bound as the only
                                        // parameter. Start and end dates come back as text
                                        // formatted dd-MON-yyyy.
                                        sqlQuery="SELECT a.user_name,a.first_name,a.last_name,b.XML,b.COMMENTS,TO_CHAR(b.START_DATE,'dd-MON-yyyy') as START_DATE,TO_CHAR(b.END_DATE,'dd-MON-yyyy') as end_date FROM SI_USERS_T a,SI_USER_METRIC_GROUPS b  "+
                                                 "WHERE a.enterprise_id="+ enterpriseid +" AND b.metric_group_id="+metricgroupid+" AND b.user_id=a.user_id"+
                                                " and a.user_name=?";

                                }else {
                                        // A group id of 0 means no such group was found, so it can
                                        // have no assignments. The never-true query still lets the
                                        // element be passed to the merge with an empty result.
                                        sqlQuery=failed_query ;
                                }debuglog(CLASS_ID, sqlQuery );

                                pst=SQLHelper.prepareStatement(con,sqlQuery);
                                // If no statement could be prepared, this user element is skipped
                                // and nothing is appended for it.
                                if(pst!=null)
                                {
                                        // Only the filtered query has a placeholder; failed_query
                                        // has none, so nothing is bound for it.
                                        if (metricgroupid!=0)
                                        {
                                                pst.setString(1,user_name);
                                        }
                                        // Opened and closed within the same iteration, so at most
                                        // one result set and one statement are open at a time.
                                        rset=SQLHelper.executeQuery(con,pst);
                                        Nodelist.appendChild(combineXMLandDatabaseValues(rset,(Element)usernode,docMgr,TAG_NAME,topname,"ASSIGNED_USER",systemitype,con));
                                        SQLHelper.closeResultSet(rset);rset=null;
                                        SQLHelper.closeStatement(pst);pst=null;
                                }
                        }

                }catch(Exception e){
                        // Any failure stops the loop. The container is returned holding the users
                        // merged so far, and the finally block still closes what the failing
                        // iteration opened.
                        errorlog(CLASS_ID,"Processing  MetricGroup Users ","Processing",""+e);
                        return Nodelist;
                }
                finally{
                        try {SQLHelper.closeResultSet(rset);rset=null;
                                 SQLHelper.closeStatement(pst);pst=null;
                                }catch (Exception e1) {
                                }
                }
                return Nodelist;
        }


        /**
         * Builds a METRIC_GROUP_METRICS element in two passes. First, each
         * ASSIGNED_INFOLETS_METRIC element is matched by INFOLET_NAME against the group's metric
         * assignments, and the merged element is appended. Then every assignment stored for the
         * group is read and turned into nodes by GetResultsetNodes. Those nodes and the first-pass
         * result go to checkNodesToDelete, keyed on INFOLET_NAME, and the element that call
         * returns replaces the first-pass one.
         */
        public Element processMetricGroupMetricsDetails(Connection con,Element node,Document docMgr,int metricgroupid)
        {

                ResultSet rset=null;
                PreparedStatement pst=null;

                Element Nodelist=docMgr.createElement("METRIC_GROUP_METRICS");
                try{
                        NodeList mymetricgroupmetricList=null;
                        String sqlQuery=null;
                        String metric_name=null;
                        Node metricnode=null;
                        Element Element=null;

                        String systemitype="IUP-METRIC-GROUP-METRICS";
                        String TAG_NAME="ASSIGNED_INFOLETS_METRIC";
                        // Given to checkNodesToDelete as the single key column; the queries alias
                        // metric_name as infolet_name so the result column carries this name.
                        String KEY_NAME="INFOLET_NAME";
                        String[][] topname=createstringarray(con,systemitype);

                        mymetricgroupmetricList= node.getElementsByTagName(TAG_NAME);
                        for (int i = 0; i <=mymetricgroupmetricList.getLength()-1; i++)
                        {
                                metricnode=mymetricgroupmetricList.item(i);
                                Element=(Element) metricnode;
                                metric_name= getObjectName(Element,"INFOLET_NAME");
                                debuglog(CLASS_ID, "metric name =="+metric_name);
                                rset=null;pst=null;

                                if (metricgroupid!=0)
                                {
                                        // Metric names are selected under the alias infolet_name
                                        // so the result columns line up with the INFOLET_NAME
                                        // field of the XML elements.
                                        sqlQuery="SELECT a.metric_name as infolet_name,a.description,b.xml,b.comments,TO_CHAR(b.START_DATE,'dd-MON-yyyy') as START_DATE,TO_CHAR(b.END_DATE,'dd-MON-yyyy') as end_date FROM SI_METRICS_T a,SI_METRIC_GROUP_DETAILS b  "+
                                                 "WHERE a.enterprise_id="+ enterpriseid +" AND b.metric_group_id="+metricgroupid+" AND b.metric_id=a.metric_id"+
                                                " and a.metric_name=?";
                                }else {
                                        // As in the users method, a group id of 0 yields an empty
                                        // result set rather than skipping the element.
                                        sqlQuery=failed_query ;
                                }debuglog(CLASS_ID, sqlQuery );

                                pst=SQLHelper.prepareStatement(con,sqlQuery);
                                if(pst!=null)
                                {
                                        if (metricgroupid!=0)
                                        {
                                                pst.setString(1,metric_name);
                                        }
                                        rset=SQLHelper.executeQuery(con,pst);
                                        Nodelist.appendChild(combineXMLandDatabaseValues(rset,(Element)metricnode,docMgr,TAG_NAME,topname,"ASSIGNED_INFOLETS_METRIC",systemitype,con));
                                        SQLHelper.closeResultSet(rset);rset=null;
                                        SQLHelper.closeStatement(pst);pst=null;
                                }
                        }

                        // Compare all assigned metrics in the database with the XML nodes
                        if (metricgroupid!=0)
                        {
                                // Same columns as the per-element query but with no name filter,
                                // so it returns every metric currently assigned to the group,
                                // including ones absent from the XML.
                                sqlQuery="SELECT a.metric_name as infolet_name,a.description,b.xml,b.comments,TO_CHAR(b.START_DATE,'dd-MON-yyyy') as START_DATE,TO_CHAR(b.END_DATE,'dd-MON-yyyy') as end_date FROM  SI_METRICS_T a,SI_METRIC_GROUP_DETAILS b  "+
                                         "WHERE a.enterprise_id="+ enterpriseid +" AND b.metric_group_id="+metricgroupid+" AND b.metric_id=a.metric_id";
                        }else {
                                // With no group in the database, the empty result gives
                                // GetResultsetNodes no rows to build nodes from.
                                sqlQuery=failed_query ;
                        }debuglog(CLASS_ID, sqlQuery );

                        pst=SQLHelper.prepareStatement(con,sqlQuery);
                        if(pst!=null)
                        {
                                rset=SQLHelper.executeQuery(con,pst);
                                String[] nodekeys={KEY_NAME};
                                // Nodelist is reassigned to whatever checkNodesToDelete returns,
                                // and that element is what the caller appends to the result
                                // document. "SINGLENODE" and "DATABASE_XML" are passed through
                                // unchanged.
                                Nodelist=checkNodesToDelete( Nodelist, GetResultsetNodes(rset,topname,docMgr,TAG_NAME,"DATABASE_XML"), node,TAG_NAME,docMgr,topname,nodekeys,"ASSIGNED_INFOLETS_METRIC","SINGLENODE",systemitype,con);
                                SQLHelper.closeResultSet(rset);rset=null;
                                SQLHelper.closeStatement(pst);pst=null;
                        }

                }catch(Exception e){
                        // On failure the element built so far is returned. If the failure comes
                        // before the reassignment above, this is the first-pass element.
                        errorlog(CLASS_ID,"Processing  MetricGroup Metrics ","Processing",""+e);
                        return Nodelist;
                }
                finally{
                        try  {SQLHelper.closeResultSet(rset);rset=null;
                                 SQLHelper.closeStatement(pst);pst=null;
                                }catch (Exception e1) {
                                }
                }
                return Nodelist;
        }

        /**
         * Writes a merged copy of the import file: a new document whose root takes the input
         * root's name. It holds the group section from the group row, then the metric section,
         * then the user section. The root passes through getUpdatedElement before being written
         * out, and the file name is returned.
         */
        public String createResultXML(Connection con,String filename)
        {

                int rows=0;
                String ENTITY="MetricGroup";
                String SYSTEMITYPE="IUP-METRIC-GROUP";
                String missingfilelist=null;
                String resultfilename=null;
                ResultSet rset=null;
                PreparedStatement pst=null;

                try{
                        Document doc=createSystemiXML();
                        Document xmldoc=parseSysmtemiXML(filename);
                        Element xmlnode=xmldoc.getDocumentElement();
                        Element TopNode1=doc.createElement(xmlnode.getNodeName());
                        // Only returned if an exception is thrown before the result name is set
                        // below; on a normal run this value is replaced.
                        resultfilename= getObjectName(xmlnode,"RESULT_XML");


                        String metric_group_name= getObjectName(xmlnode,"METRIC_GROUP_NAME");
                        debuglog(CLASS_ID, "object name"+metric_group_name);
                        String version_number = getObjectName(xmlnode,"VERSION_NUMBER");
                        // Looked up once and passed to both child sections, which treat 0 as a
                        // group with no stored assignments.
                        int metric_group_id=convert.getMetricGroupId(con,  enterpriseid,  metric_group_name);


                        String[][] topname=null;
                        String sqlQuery=null;
                        //Section -Meticgroup
                        sqlQuery="SELECT metric_group_name,description,xml,comments,TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,TO_CHAR(END_DATE,'dd-MON-yyyy') as end_date FROM SI_METRIC_GROUPS"+
                                                         " WHERE metric_group_name=? AND enterprise_id="+enterpriseid +"";
                        // The group name is bound as a parameter and the enterprise id
                        // concatenated. A missing group gives an empty result set, which is still
                        // passed to combineXMLandDatabaseValues.
                        pst=SQLHelper.prepareStatement(con,sqlQuery);

                        if (pst!=null)
                        {
                                  pst.setString(1,metric_group_name);
                                  rset =SQLHelper.executeQuery(con,pst);
                                  topname=createstringarray(con,SYSTEMITYPE);
                                  // Both METRIC_GROUP_SPEC and METRIC_GROUP_DETAILS are passed.
                                  // The latter is the name importMetricGroupObject later gives
                                  // getXMLHashMap when reading the result file back.
                                  TopNode1.appendChild(combineXMLandDatabaseValues(rset,xmlnode,doc,"METRIC_GROUP_SPEC",topname,"METRIC_GROUP_DETAILS",SYSTEMITYPE,con));
                                  SQLHelper.closeResultSet(rset);rset=null;
                                  SQLHelper.closeStatement(pst);pst=null;
                        }


                        // Section metricgroup metrics
                        TopNode1.appendChild(processMetricGroupMetricsDetails(con,xmlnode,doc,metric_group_id));
                        // Section metricgroup users
                        TopNode1.appendChild(processMetricGroupUsersDetails(con,xmlnode,doc,metric_group_id));

                        Element mylastnode=getUpdatedElement( TopNode1,doc);
                        // The returned name ignores RESULT_XML and is built from the input:
                        // "mg.xml" becomes "mg.xml.result".
                        resultfilename=filename+".result";

                        documentToString(doc,mylastnode,resultfilename );
                }catch(Exception e){
                        // On failure the error is logged and the name held at that point is
                        // returned: the RESULT_XML value, or null if parsing failed first.
                        errorlog(CLASS_ID,"Processing "+ENTITY+"-","createResultXML",""+e);
                        return resultfilename;
                }
                finally{
                        try  {SQLHelper.closeResultSet(rset);rset=null;
                                 SQLHelper.closeStatement(pst);pst=null;
                                }catch (Exception e1) {
                                }
                }

                return resultfilename;
        }

        /**
         * Returns the records of one kind from the original import file, not the result file.
         * "ByDefault" gives the group details, "metrics" the metric assignments and "users" the
         * user assignments, each read by getArrayList with the matching tag and type columns. Any
         * other key leaves the list null. A null key throws inside the try, is logged and also
         * returns null.
         */
        public  ArrayList processMetricGroupDetails(Connection con,String filename,String systemitype)
        {
                ArrayList list = null;


                Document doc=null;
                Element xmlnode=null;
                int rows=0;
                String TAG_NAME="METRIC_GROUP_DETAILS";
                String SYSTEMITYPE="IUP-METRIC-GROUP";
                String missingfilelist=null;
                try{

                        doc=parseSysmtemiXML(filename);

                        if(systemitype.equals("ByDefault")){
                                list = getArrayList(doc.getDocumentElement(),createstringarray(con,SYSTEMITYPE),"METRIC_GROUP_DETAILS",con);
                        }else if(systemitype.equals("metrics")){
                                list = getArrayList(doc.getDocumentElement(),createstringarray(con,"IUP-METRIC-GROUP-METRICS"),"ASSIGNED_INFOLETS_METRIC",con);
                        }else if(systemitype.equals("users")){
                                list = getArrayList(doc.getDocumentElement(),createstringarray(con,"IUP-METRIC-GROUP-USERS"),"ASSIGNED_USER",con);
                        }
                        return list;

                }catch(Exception e){
                        debuglog(CLASS_ID,"error in processMetricGroupDetails-- "+e);
                        return list;
                }

        }


        // Inserts or updates the metric group and returns its id
        public int processMetricGroupDetails(Connection con,HashMap map,int enterpriseid)
        {

                CallableStatement cst=null;
                int metric_group_id=0;
                String SYSTEMITYPE="IUP-METRIC-GROUP";
                String operation=null;
                try{
                        // getOperationdetails turns the IUP_MESSAGE value into an operation name.
                        // Concatenating with "" turns a missing key into the text "null" rather
                        // than throwing. A null map throws here, and the method returns 0.
                        operation=""+getOperationdetails(con,SYSTEMITYPE,""+map.get("IUP_MESSAGE"));


                        // Looked up before the operation is checked, so "No Change" returns the
                        // looked-up id, and so does any operation other than INSERT or UPDATE.
                        metric_group_id=convert.getMetricGroupId(con,  enterpriseid,  ""+map.get("METRIC_GROUP_NAME"));


                        if (operation.equals("No Change"))
                        {
                                return metric_group_id;
                        }else if (operation.equals("INSERT")||operation.equals("UPDATE"))
                        {

                                String enterprise_name = convert.getEnterpriseName(con,enterpriseid);
                                String start_date=convert.getDate(con,""+map.get("START_DATE"));
                                String end_date=convert.getDate(con,""+map.get("END_DATE") );
                                // Audit ids are fixed at 1 here rather than taken from the static
                                // createdby and lastupdatedby fields.
                                int created_by=1;
                                int last_updated_by=1;
                                HashMap prop = new HashMap();
                                // Keys must match entries of param_metricgroup, which
                                // prepareCallableStatement receives with the type table; the two
                                // error parameters get no entry. The group id is sent as text, "0"
                                // for a group not yet stored.
                                prop.put("x_metric_group_id",String.valueOf(metric_group_id));
                                prop.put("x_enterprise_name",enterprise_name);
                                prop.put("x_enterprise_id",String.valueOf(enterpriseid));
                                prop.put("x_metric_group_name",map.get("METRIC_GROUP_NAME"));
                                prop.put("x_description",map.get("DESCRIPTION"));
                                prop.put("x_comments",map.get("COMMENTS"));
                                prop.put("x_xml",map.get("XML"));
                                prop.put("x_created_by",String.valueOf(created_by));
                                prop.put("x_last_updated_by",String.valueOf(last_updated_by));

                                prop.put("x_start_date",start_date );
                                prop.put("x_end_date",end_date);
                                
				
                                debuglog(CLASS_ID,"procedure process_metric_group");

                                cst=SQLHelper.prepareCallableStatement(con,param_metricgroup, paramTypes_metricgroup,STORED_PROC_NAME_METRICGROUP, prop, true);
                                cst.execute();
                                // Positions are 1-based: 12 and 13 are the error pair, and 1 is
                                // x_metric_group_id. Its returned value replaces the looked-up id,
                                // so an INSERT hands back the id the procedure assigned.
                                int error_code= cst.getInt(12);
                                metric_group_id= cst.getInt(1);
                                String   error_message=cst.getString(13);
                                // Values are read before closing. The finally block closes again,
                                // and any exception from that second close, or from a null cst on
                                // paths that never reached the call, is swallowed there.
                                cst.close();
                                if (error_code !=0)
                                {
                                        // Each call ends its own transaction: a nonzero error code
                                        // rolls back and logs the procedure's message. The id read
                                        // back above is still returned, so importMetricGroupObject
                                        // carries on with it when it is nonzero.
                                        con.rollback();
                                        errorlog(CLASS_ID,"Importing MetricGroup-",operation,""+error_message );
                                }else{
                                        con.commit();
                                }

                        }

                }catch(SQLException sqle){
                        // The id returned on failure is whatever metric_group_id held: the
                        // looked-up id, or the procedure's output if the failure came after
                        // execute.
                        errorlog(CLASS_ID,"Importing MetricGroup ",operation,""+sqle );
                        return metric_group_id;
                }catch(Exception e){
                        errorlog(CLASS_ID,"Importing MetricGroup",operation,""+e);
                        return metric_group_id;
                }finally {
                        try {
                                cst.close();
                                }catch (Exception qe) {cst=null;
                                        }

                }
		
                return metric_group_id;
        }




        // SinleNODE PROCEDURE
        public int processMetricGroupMetricsDetails(Connection con,HashMap map,int metricgroupid,int enterpriseid)
        {

                CallableStatement cst=null;
                String SYSTEMITYPE="IUP-METRIC-GROUP-METRICS";
                String operation=null;
                String start_date=null;

                try{
                        // Looked up for the metrics type. INSERT adds the assignment and DELETE
                        // removes it through x_mode. Any other operation, UPDATE included, falls
                        // through with no call.
                        operation=""+getOperationdetails(con,SYSTEMITYPE,""+map.get("IUP_MESSAGE"));

                        if (operation.equals("No Change"))
                        {
                                return metricgroupid;
                        }else if (operation.equals("INSERT")||operation.equals("DELETE"))
                        {
                                String enterprise_name = convert.getEnterpriseName(con,enterpriseid);
                                start_date=convert.getDate(con,""+map.get("START_DATE"));

                                int created_by=1;
                                int last_updated_by=1;
                                HashMap prop = new HashMap();
                                // The operation is mapped onto the procedure's x_mode text: INSERT
                                // sends ADD, DELETE sends DELETE.
                                if(operation.equals("INSERT"))
                                {
                                        prop.put("x_mode","ADD");
                                }else if(operation.equals("DELETE"))
                                {
                                        prop.put("x_mode","DELETE");
                                }


                                // The metric is resolved by name within the enterprise. A result
                                // of 0 is logged as a missing infolet and no call is made, leaving
                                // the group's other assignments unaffected.
                                int metric_id=convert.getMetricId(con,  enterpriseid,  ""+map.get("INFOLET_NAME"));
                                if (metric_id !=0)
                                {
                                        prop.put("x_metric_group_id",String.valueOf(metricgroupid));
                                        prop.put("x_metric_id",String.valueOf(metric_id));
                                        prop.put("x_comments",map.get("COMMENTS"));
                                        prop.put("x_xml",map.get("XML"));
                                        prop.put("x_created_by",String.valueOf(created_by));
                                        prop.put("x_last_updated_by",String.valueOf(last_updated_by));
                                        // The start and end dates both go through convert.getDate.
                                        prop.put("x_start_date",start_date);
                                        prop.put("x_end_date",convert.getDate(con,""+map.get("END_DATE")) );
                                        debuglog(CLASS_ID,"Procedure process metric_group_metrics");
                                        // Built from param_metricgroupmetrics and its types, so
                                        // x_mode, the two ids and the dates go in, while the error
                                        // pair at positions 10 and 11 comes back.
                                        cst=SQLHelper.prepareCallableStatement(con,param_metricgroupmetrics, paramTypes_metricgroupmetrics,STORED_PROC_NAME_METRICGROUPMETRICS, prop, true);
                                        cst.execute();
                                        int error_code= cst.getInt(10);
                                        String   error_message=cst.getString(11);
                                        cst.close();
                                        if (error_code !=0)
                                        {
                                                // As with the group, each assignment commits or
                                                // rolls back alone, so one failing metric does not
                                                // undo the ones already committed.
                                                con.rollback();
                                                errorlog(CLASS_ID,"Importing MetricGroup MetricName.."+map.get("INFOLET_NAME"),operation,""+error_message );
                                        }else{
                                                con.commit();
                                        }
                                }else {
                                        logError(CLASS_ID,"Importing MetricGroup Metric Name.. "+map.get("INFOLET_NAME")+operation+""+"Infolet not exists in the given Enterprise");
                                }
                        }

                }catch(SQLException sqle){
                        errorlog(CLASS_ID,"Importing MetricGroup Metrics MetricName.."+map.get("INFOLET_NAME"),operation,""+sqle );
                        // Every exit, successful or not, returns the group id passed in; the loops
                        // in import and uninstall ignore it.
                        return metricgroupid;
                }catch(Exception e){
                        errorlog(CLASS_ID,"Importing MetricGroup metrics MetricName.."+map.get("INFOLET_NAME"),operation,""+e);
                        return metricgroupid;
                }finally {
                        try {
                                cst.close();
                                }catch (Exception qe) {cst=null;
                                        }
                }
                return metricgroupid;
        }

        // SinleNODE PROCEDURE
        public int processMetricGroupUsersDetails(Connection con,HashMap map,int metricgroupid,int enterpriseid)
        {
                CallableStatement cst=null;
                String SYSTEMITYPE="IUP-METRIC-GROUP-USERS";
                String operation=null;
                String start_date=null;

                try{
                        // Only INSERT reaches the procedure here. Any other operation, DELETE
                        // included, leaves the user assignment as it is, so x_mode is ADD whenever
                        // the call runs.
                        operation=""+getOperationdetails(con,SYSTEMITYPE,""+map.get("IUP_MESSAGE"));

                        if (operation.equals("No Change"))
                        {
                                return metricgroupid;
                        }else if (operation.equals("INSERT"))
                        {
                                String enterprise_name = convert.getEnterpriseName(con,enterpriseid);
                                start_date=convert.getDate(con,""+map.get("START_DATE"));
                                int created_by=1;
                                int last_updated_by=1;
                                HashMap prop = new HashMap();
                                if(operation.equals("INSERT"))
                                {
                                        prop.put("x_mode","ADD");
                                }else if(operation.equals("DELETE"))
                                {
                                        prop.put("x_mode","DELETE");
                                }

                                // A user name that resolves to 0 in this enterprise is logged and
                                // skipped without calling the procedure.
                                int user_id=convert.getUserId(con, enterpriseid,""+map.get("USER_NAME"));
                                if (user_id !=0)
                                {
                                        prop.put("x_metric_group_id",String.valueOf(metricgroupid));
                                        prop.put("x_user_id",String.valueOf(user_id));
                                        prop.put("x_comments",map.get("COMMENTS"));
                                        prop.put("x_xml",map.get("XML"));
                                        prop.put("x_created_by",String.valueOf(created_by));
                                        prop.put("x_last_updated_by",String.valueOf(last_updated_by));
                                        prop.put("x_start_date",start_date );
                                        prop.put("x_end_date",convert.getDate(con,""+map.get("END_DATE")) );
                                        debuglog(CLASS_ID,"Procedure metri_group_users");
                                        // The error code and message come back at positions 10 and
                                        // 11 of the users call, matching
                                        // paramTypes_metricgroupusers.
                                        cst=SQLHelper.prepareCallableStatement(con,param_metricgroupusers, paramTypes_metricgroupusers,STORED_PROC_NAME_METRICGROUPUSERS, prop, true);
                                        cst.execute();
                                        int error_code= cst.getInt(10);
                                        String   error_message=cst.getString(11);
                                        cst.close();
                                        if (error_code !=0)
                                        {
                                                // Each user assignment is its own transaction, so
                                                // one rejected user does not undo earlier ones.
                                                con.rollback();
                                                errorlog(CLASS_ID,"Importing MetricGroup UserName.. "+map.get("USER_NAME"),operation,""+error_message );
                                        }else{
                                                con.commit();
                                        }
                                }else {
                                        logError(CLASS_ID,"Importing MetricGroup UserName.. "+map.get("USER_NAME")+operation+"User Not Exists in the Enterprise");
                                }
                        }

                }catch(SQLException sqle){
                        errorlog(CLASS_ID,"Importing MetricGroup UserName.. "+map.get("USER_NAME"),operation,""+sqle );
                        return metricgroupid;
                }catch(Exception e){
                        errorlog(CLASS_ID,"Importing MetricGroup UserName.. "+map.get("USER_NAME"),operation,""+e);
                        return metricgroupid;
                }finally {
                        // Closes a second time; the exception from that, or from a null cst when
                        // no call was made, is swallowed.
                        try {cst.close();}catch (Exception qe){cst=null;}
                }

                return metricgroupid;
        }



        /**
         * Runs the full import in a fixed order. It writes and rereads the result file, stops if
         * checkProcessRequired reports nothing to do, and snapshots an existing group into a
         * version record. It then saves the group, then each metric assignment and each user
         * assignment, and finally updates the version record. The assignments need the group id
         * from the save, so the group step must come first.
         */
        public void importMetricGroupObject(Connection con, String filename,int enterpriseid, int versionid ,double versionNumber)
        {

                Document doc=null;
                Element xmlnode=null;
                int metric_group_id=0;
                String SYSTEMITYPE="IUP-METRIC-GROUP";
                HashMap map=null;

                try{
                        // The merge with database rows happens in createResultXML; what is
                        // imported is the result file it writes, not the original file.
                        doc=parseSysmtemiXML(createResultXML(con,filename));
                        xmlnode=doc.getDocumentElement();
                        // When no processing is required, the method returns before any database
                        // change, and process_status keeps its value.
                        if ( !checkProcessRequired( xmlnode )){
                                debuglog(CLASS_ID,"Processing Not needed for "+filename);
                                return;
                        }
                        String[][] topname=createstringarray(con,SYSTEMITYPE);
                        ArrayList list = getXMLHashMap(xmlnode,topname,"METRIC_GROUP_DETAILS",con,SYSTEMITYPE);

                        // With no METRIC_GROUP_DETAILS record, map stays null and the map.get
                        // below throws. The outer catch logs it, and nothing is saved.
                        if (list.size()>0)
                        {
                                map = (HashMap) list.get(0);
                                map= CleanHashmap(map,topname);
                        }

                        Iupmoduleversion iup;
                        iup = new Iupmoduleversion();
                        // Stays 1.0 only if neither insertVersionRecord call below runs. Otherwise
                        // it holds the value that call returns and is handed to
                        // updateVersionRecord at the end.
                        double  recnoi=1.0;

                        String metric_group_name = ""+map.get("METRIC_GROUP_NAME");
                        metric_group_id=convert.getMetricGroupId(con,  enterpriseid,  metric_group_name);
                        // For a group that already exists, its current configuration is exported
                        // as a Clob and stored in a version record before the save below changes
                        // it.
                        if (metric_group_id!=0)
                        {
                                java.sql.Clob oldxmlgroup=iup.exportGoodConfiguredxml(con,metric_group_id ,"METRICGROUP",enterpriseid);
                                recnoi=iup.insertVersionRecord(con,metric_group_id,metric_group_name,"MetricGroup","",oldxmlgroup,versionid,versionNumber);
                        }

                        // A result of 0 means the group was neither found nor saved, so the
                        // assignments, which all need a group id, are not attempted.
                        int  metric_group_idx=processMetricGroupDetails(con,map,enterpriseid);
                        if (metric_group_idx ==0)
                        {
                                return;
                        }
                        // The first lookup found no group but the save returned an id, so this is
                        // a new group, and its version record is written with no prior XML.
                        if (metric_group_id==0 && metric_group_idx!=0)
                        {
                                recnoi=iup.insertVersionRecord(con,metric_group_idx,metric_group_name,"MetricGroup","",null,versionid,versionNumber);
                        }


                        String[][] topname1=createstringarray(con,"IUP-METRIC-GROUP-METRICS");
                        HashMap map1;
                        // Read from the result file, with CleanHashmap applied to each record
                        // before the call. The id passed is metric_group_idx from the save, not
                        // the earlier lookup, so a new group gets its assignments too.
                        ArrayList list1 = getXMLHashMap(xmlnode,topname1,"ASSIGNED_INFOLETS_METRIC",con,"IUP-METRIC-GROUP-METRICS");
                        int k=0;
                        debuglog(CLASS_ID,"no of cols="+list1.size());

                        for(k=0;k<=list1.size()-1 ;k++)
                        {
                                map1= (HashMap) list1.get(k);
                                map1= CleanHashmap(map1,topname1);
                                // The return value is ignored. Each call catches its own errors
                                // and commits or rolls back alone, so a failing metric does not
                                // stop the loop.
                                processMetricGroupMetricsDetails(con,map1,metric_group_idx,enterpriseid);
                        }

                        // Calling users
                        String[][] groups=createstringarray(con,"IUP-METRIC-GROUP-USERS");
                        HashMap groupmap;
                        list1 = getXMLHashMap(xmlnode,groups,"ASSIGNED_USER",con,"IUP-METRIC-GROUP-USERS");
                        k=0;
                        debuglog(CLASS_ID,"no of cols="+list1.size());

                        for(k=0;k<=list1.size()-1 ;k++)
                        {
                                groupmap= (HashMap) list1.get(k);
                                groupmap= CleanHashmap(groupmap,groups);
                                // Same per-record handling for users, run only after all metrics
                                // have been processed.
                                processMetricGroupUsersDetails(con,groupmap,metric_group_idx,enterpriseid);
                        }




                        if (metric_group_idx!=0)
                        {
                                // Records recnoi against the saved group id for this versionid
                                // once all assignments have been processed.
                                iup.updateVersionRecord( con, versionid, metric_group_idx, recnoi, "MetricGroup" );
                        }
                        // Marks success only when the whole sequence finishes; an exception
                        // anywhere above goes to the catch and leaves it unchanged.
                        if (process_status ==0)
                                process_status=1;

                }catch(Exception e){
                        errorlog(CLASS_ID,"Importing MetricGroup ","Import",""+e);
                        return;
                }
        }



        /**
         * Runs the same group, metric and user steps as an import, driven by each record's
         * IUP_MESSAGE operation, then removes the version record. Unlike import, it skips
         * checkProcessRequired and writes no version record. It also passes the group map to the
         * save without CleanHashmap.
         */
        public void uninstallMetricGroupObject(Connection con, String filename,int enterpriseid, int versionid,double versionNumber )
        {

                Document doc=null;
                Element xmlnode=null;
                String SYSTEMITYPE="IUP-METRIC-GROUP";
                HashMap map=null;


                try{

                        doc=parseSysmtemiXML(createResultXML(con,filename));
                        xmlnode=doc.getDocumentElement();
                        Iupmoduleversion iup;
                        iup = new Iupmoduleversion();

                        ArrayList list = getXMLHashMap(xmlnode,createstringarray(con,SYSTEMITYPE),"METRIC_GROUP_DETAILS",con,SYSTEMITYPE);
                        if (list.size()>0)
                        {
                                map = (HashMap) list.get(0);
                        }

                        // If the file has no group record, map is null, the save returns 0, and
                        // the method stops here without touching assignments or the version
                        // record.
                        int  metric_group_idx=processMetricGroupDetails(con,map,enterpriseid);
                        if (metric_group_idx ==0)
                        {
                                return;
                        }debuglog(CLASS_ID,"metric group id found"+metric_group_idx);
                        // Infolet Metric Details
                        String[][] topname1=createstringarray(con,"IUP-METRIC-GROUP-METRICS");
                        HashMap map1;
                        ArrayList list1 = getXMLHashMap(xmlnode,topname1,"ASSIGNED_INFOLETS_METRIC",con,"IUP-METRIC-GROUP-METRICS");
                        int k=0;
                        debuglog(CLASS_ID,"no of cols="+list1.size());

                        for(k=0;k<=list1.size()-1 ;k++)
                        {
                                map1= (HashMap) list1.get(k);
                                map1= CleanHashmap(map1,topname1);
                                processMetricGroupMetricsDetails(con,map1,metric_group_idx,enterpriseid);
                        }

                        // Calling users
                        String[][] groups=createstringarray(con,"IUP-METRIC-GROUP-USERS");
                        HashMap groupmap;
                        list1 = getXMLHashMap(xmlnode,groups,"ASSIGNED_USER",con,"IUP-METRIC-GROUP-USERS");
                        k=0;
                        debuglog(CLASS_ID,"no of cols="+list1.size());

                        for(k=0;k<=list1.size()-1 ;k++)
                        {
                                groupmap= (HashMap) list1.get(k);
                                groupmap= CleanHashmap(groupmap,groups);
                                processMetricGroupUsersDetails(con,groupmap,metric_group_idx,enterpriseid);
                        }



                        // The version number used here is whatever the caller passed;
                        // uninstallObject passes its recVersion argument.
                        iup.deleteVersionRecord(con,versionid,metric_group_idx,versionNumber,"MetricGroup");

                }catch(Exception e){
                        errorlog(CLASS_ID,"Uninstall MetricGroup ","Uninstall",""+e);
                        return;
                }
        }




        /**
         * Removes the group row, then its metric and user assignment rows, by id, with each
         * statement built as text from the int id. It then commits once and deletes the version
         * record. A failure in any statement skips the commit and the version delete, and is only
         * logged.
         */
        public void deleteMetricGroupObject(Connection con,int metric_group_id,int enterpriseid, int versionid ,double versionNumber)
        {
                try{
                        String sqlQuery=null;

                        sqlQuery="DELETE FROM si_metric_groups where metric_group_id="+metric_group_id+"";
                        debuglog(CLASS_ID, sqlQuery);
                        SQLHelper.executeUpdate(con,sqlQuery);


                        sqlQuery="DELETE FROM SI_METRIC_GROUP_DETAILS where metric_group_id="+metric_group_id+"";
                        debuglog(CLASS_ID, sqlQuery);
                        SQLHelper.executeUpdate(con,sqlQuery);


                        sqlQuery="DELETE FROM SI_USER_METRIC_GROUPS  where metric_group_id="+metric_group_id+"";
                        debuglog(CLASS_ID, sqlQuery);
                        SQLHelper.executeUpdate(con,sqlQuery);

                        // One commit covers all three deletes, so they are committed together only
                        // after each has run without throwing.
                        con.commit();
                        Iupmoduleversion iup;

                        iup = new Iupmoduleversion();

        // Runs after the commit above, so its work is not part of that commit.
        iup.deleteVersionRecord(con,versionid,metric_group_id,versionNumber,"MetricGroup"  );

        }
        catch(SQLException  sqle){
                        errorlog(CLASS_ID,"Uninstalling -Deleting MetricGroup-","Delete",""+sqle);
                        return;
                }catch(Exception e){
                        errorlog(CLASS_ID,"Uninstalling -Deleting MetricGroup-","Delete",""+e);
                        return;
                }
        }



	
	
	
	
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	
    public boolean importObject(Connection con,int columnnumber,String filename,String xmlversion,String timestamp,int enterpriseid,int versionid ,double versionNumber,String systemitype)
    {
	boolean result=false;
	// Set before anything else, because the queries in createResultXML concatenate this field and
	// the lookups use it.
	this.enterpriseid=enterpriseid;
	importMetricGroupObject(con,filename,enterpriseid,versionid ,versionNumber) ;
	
	// Returns false in every case; errors inside the import are only logged.
	return result;				
	
    }


        /**
         * Passes recVersion as the version number and does not use versionNumber; returns false in
         * every case.
         */
        public boolean uninstallObject(Connection con,String filename,String xmlversion,String timestamp,int enterpriseid,int versionid,double versionNumber,String elementrecordId,String systemitype,int attributeId,double recVersion)
        {
                boolean result=false;
                // Set first for the same reason as in importObject: the result-file queries read
                // this field.
                this.enterpriseid=enterpriseid;
                uninstallMetricGroupObject(con,filename,enterpriseid,versionid ,recVersion) ;
                return result;
        }


        public boolean deleteObject(Connection con,String xmlversion,String timestamp,String elementrecordId,int enterpriseid,int versionid ,double recversion,String elementobjetId,String systemitype,int recordid,double recVersion)
        {
                // The record id is taken as the metric group id to delete. recVersion is the
                // version number passed on, and the method returns false in every case.
                int metric_group_id=recordid;
                boolean result=false;
                this.enterpriseid=enterpriseid;
                deleteMetricGroupObject(con,metric_group_id,enterpriseid,versionid,recVersion);
                return result;
        }


        /**
         * Ignores systemitype; the result file is the same for every record kind.
         */
        public String  createResultXML(Connection con,String filename,String systemitype)
        {

                String resultfilename=null;
                resultfilename=createResultXML(con,filename)  ;
                return resultfilename;
        }




        /**
         * Writes the result file through createResultXML as a side effect, then reports whether
         * checkProcessRequired finds work in it. It has no catch, so any runtime exception
         * propagates to the caller.
         */
        public boolean getObjectExecutionPlan(Connection con,String filename,String systemitype)
        {
                boolean result=false;
                Document doc=null;
                Element xmlnode=null;
                doc=parseSysmtemiXML(createResultXML(con,filename));
                xmlnode=doc.getDocumentElement();

                if(!checkProcessRequired(xmlnode ))
                {
                        return result;
                }
                return true;

        }



      /**
       * Reads the original file, not the result file, and returns the records of the kind named by
       * systemitype; timestamp is not used.
       */
      public ArrayList showExecutionPlan(Connection con,String filename,String systemitype,String timestamp)
        {
                ArrayList list=null;

                list=processMetricGroupDetails(con,filename,systemitype);
                return list;
		
	
    }

}

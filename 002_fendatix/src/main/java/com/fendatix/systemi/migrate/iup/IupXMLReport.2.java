package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class builds the report-relation sections of an import document. Each section has two
 * passes. First, every xml node is merged with its matching database row. Then all database rows
 * for the report are checked against the xml nodes.
 */
public final class IupXMLReport extends IupXMLlayer implements ObjectImportIf{
  
 // query that returns no rows, used when no report id is given
 private static String failed_query="select 1 from dual where 1=2";

  /**
   * Builds the REPORT_RELATED_FORMS_PARAMS element from the xml and the database values
   */
  public Element processReportRelatedFormsParameters(Connection conn, Element elem, Document xml_doc,int report_id,int object_id,int remap_mmid,int object_map_id){
    PreparedStatement pstmt = null;
    Element output= null;
     String query = null;
     ResultSet rs = null;
     String configuration_file_name="IUP-REPORT-FORMS_PARAM";
           Element processelem=null;
           NodeList  reporttosend=null;
            Element combineelement = null;
   
   ConvertData convertdata= new ConvertData();
   String reportformsparameters = "REPORT_RELATED_FORMS_PARAMS";

   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int metricid=-1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              // Only this method works on a prepared copy of the xml. Both the combine loop and
              // the delete check must read the same processelem so that their node sets agree.
              processelem = prepareFormparametersElements(elem,xml_doc);
              reporttosend = processelem.getElementsByTagName("ASSOSIATED_FORMS_PARAMETERS");
               
           // An empty node list skips the loop, and only the delete check below runs. Each xml
           // node adds at most one element, and none when the statement could not be prepared.
           for(int list=0;list<=reporttosend.getLength()-1;list++){
               // The id is reset for every node so a value from the previous form is never reused
               // if the lookup fails.
               metricid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String metric_name=getObjectName(reportpara,"FORM_NAME");
               String parametername= getObjectName(reportpara,"PARAMETER_NAME");
               metricid = convertdata.getMetricId(conn,remap_mmid, metric_name);
               
               //combine xml and database values
               query = null;
               if(report_id!=0){
                  // report_id and metricid are ints appended as literals. The xml-supplied
                  // parameter name is bound through the placeholder instead.
                  query =new StringBuffer("SELECT Si_Iup_Sv.si_xml_get_metric_name(fp.child_form_id) FORM_NAME,url_param,infocenter_name,parameter_name PARAMETER_NAME,Si_Iup_Sv.si_xml_get_metric_column_name(fp.child_form_id,input_column_seq) INPUT_COLUMN_NAME,Si_Iup_Sv.si_xml_get_metric_column_name(fp.child_form_id,display_column_seq) DISPLAY_COLUMN_NAME, TO_CHAR(rr.creation_date, 'yyyy-mm-dd\"T\"HH:MI:SS') creation_date,rr.display_order, INPUT_VALUE    ")
                .append(" FROM SI_REPORT_FORM_PARAM_MAPPING  fp,SI_REPORTS_RELATED_FORMS  rr ")
                .append(" WHERE rr.child_form_id=fp.child_form_id and rr.parent_report_id=fp.parent_report_id")
                .append(" and rr.parent_report_id = ").append(report_id)
                .append(" AND rr.child_form_id =").append(metricid)
                .append(" and PARAMETER_NAME=?")
                .toString();
               }else {
                 query = failed_query;
               }
               debuglog("IupXMLReport","Query.."+query);
              pstmt = SQLHelper.prepareStatement(conn,query);
              // When the statement cannot be prepared, this node is left out of the output without
              // any log entry.
              if(pstmt!=null){
               // failed_query has no placeholder, so PARAMETER_NAME is bound only when the
               // parameterised query was built. Binding index 1 on failed_query would throw.
               if(report_id!=0){
                 pstmt.setString(1, parametername);
               }
               rs = SQLHelper.executeQuery(conn,pstmt);
               //combine the xml values with database values
               combineelement = combineXMLandDatabaseValues(rs,reportpara,xml_doc,"ASSOSIATED_FORMS_PARAMETERS",temparray,"ASSOSIATED_FORMS_PARAMETERS",configuration_file_name,conn);
               output.appendChild(combineelement);
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
              }
           }

               // compare all database rows of the report with the xml nodes
               query = null;
               if(report_id!=0){
                query =new StringBuffer("SELECT Si_Iup_Sv.si_xml_get_metric_name(fp.child_form_id) FORM_NAME,url_param,infocenter_name,parameter_name PARAMETER_NAME,Si_Iup_Sv.si_xml_get_metric_column_name(fp.child_form_id,input_column_seq) INPUT_COLUMN_NAME,Si_Iup_Sv.si_xml_get_metric_column_name(fp.child_form_id,display_column_seq) DISPLAY_COLUMN_NAME, TO_CHAR(rr.creation_date, 'yyyy-mm-dd\"T\"HH:MI:SS') creation_date,rr.display_order,INPUT_VALUE ")
                    .append(" FROM SI_REPORT_FORM_PARAM_MAPPING  fp,SI_REPORTS_RELATED_FORMS  rr ")
                    .append(" WHERE rr.child_form_id=fp.child_form_id and rr.parent_report_id=fp.parent_report_id and rr.parent_report_id = ")
                    .append(report_id)
                    .toString();
               }else {
                 query = failed_query;
               }
               debuglog("IupXMLReport","Query.."+query);
               pstmt = SQLHelper.prepareStatement(conn,query);
               if(pstmt!=null){
               rs = SQLHelper.executeQuery(conn,pstmt);
                // Each database row becomes a DATABASE_XML node, shaped by the same configuration
                // array that the combine step uses.
                NodeList results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_FORMS_PARAMETERS","DATABASE_XML");
                // The full set of database rows is compared against the xml nodes after every xml
                // node has been combined. The pair FORM_NAME and PARAMETER_NAME is the key used to
                // match them. The returned element replaces output.
                output = checkNodesToDelete(output,results,processelem,"ASSOSIATED_FORMS_PARAMETERS",xml_doc,temparray,new String[] {"FORM_NAME","PARAMETER_NAME"},"ASSOSIATED_FORMS_PARAMETERS","SINGLENODE",configuration_file_name,conn );
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
               } 
         
           }catch(Exception e){
               // Any exception stops processing and is only logged. The method still returns
               // output with whatever children were appended before the failure.
               errorlog("IupXMLReport","Processing   Report Related Form Parameters ","Processing",new StringBuffer("").append(e).toString());
           }finally{
            // This closes whatever result set and statement were open when an exception
            // interrupted the work. On the normal path, the same objects are passed to the close
            // helpers a second time.
            try{
             SQLHelper.closeResultSet(rs);
             SQLHelper.closeStatement(pstmt);
            }catch(Exception e){}
           }
           return output;
  }

  /**
   * Builds the REPORT_RELATED_FORMS element from the xml and the database values
   */
  public  Element processReportRelatedForms(Connection conn, Element elem, Document xml_doc,int report_id,int object_id,int remap_mmid,int object_map_id){
    PreparedStatement pstmt = null;
    Element output= null;
     String query = null;
     ResultSet rs = null;
     String configuration_file_name="IUP-REPORT-FORMS";
           NodeList  reporttosend=null;
            Element combineelement = null;
   
   ConvertData convertdata= new ConvertData();
   String reportformsparameters = "REPORT_RELATED_FORMS";

   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int metricid=-1;
           
          // The configuration array is loaded once per call and shared by every combine step and
          // by the delete check.
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              reporttosend = elem.getElementsByTagName("ASSOSIATED_FORMS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
               metricid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String metric_name=getObjectName(reportpara,"FORM_NAME");
              
               metricid = convertdata.getMetricId(conn,remap_mmid, metric_name);
               
               //combine xml and database values
           query = null;
           if(report_id!=0){
            query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_metric_name(RR.child_form_id) FORM_NAME,url_param,infocenter_name, TO_CHAR(creation_date, 'yyyy-mm-dd\"T\"HH:MI:SS') creation_date,rr.display_order ")
            .append(" FROM SI_REPORTS_RELATED_FORMS RR")
            .append(" WHERE rr.PARENT_REPORT_ID=").append(report_id)
            .append(" and rr.child_form_id=").append(metricid)
            .toString();
           }else {
             query = failed_query;
           }
           debuglog("IupXMLReport","Query.."+query);
          pstmt = SQLHelper.prepareStatement(conn,query);
          if(pstmt!=null){
           rs = SQLHelper.executeQuery(conn,pstmt);
           //combine the xml values with database values
           combineelement = combineXMLandDatabaseValues(rs,reportpara,xml_doc,"SINGLENODE",temparray,"ASSOSIATED_FORMS",configuration_file_name,conn);
           output.appendChild(combineelement);
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(pstmt);
          }
           }

               // compare all database rows of the report with the xml nodes
               query = null;
               if(report_id!=0){
                query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_metric_name(RR.child_form_id) FORM_NAME,url_param,infocenter_name, TO_CHAR(creation_date, 'yyyy-mm-dd\"T\"HH:MI:SS') creation_date,rr.display_order ")
                .append(" FROM SI_REPORTS_RELATED_FORMS RR")
                .append(" WHERE rr.PARENT_REPORT_ID=").append(report_id)
                .toString();
               }else {
                 query = failed_query;
               }
               debuglog("IupXMLReport","Query.."+query);
               pstmt = SQLHelper.prepareStatement(conn,query);
               if(pstmt!=null){
               rs = SQLHelper.executeQuery(conn,pstmt);
                NodeList results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_FORMS","DATABASE_XML");
                // Related forms are matched on FORM_NAME alone, so two xml nodes with the same
                // form name share one key.
                output = checkNodesToDelete(output,results,elem,"ASSOSIATED_FORMS",xml_doc,temparray,new String[] {"FORM_NAME"},"ASSOSIATED_FORMS","SINGLENODE",configuration_file_name,conn );
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
               } 
         
           }catch(Exception e){
               errorlog("IupXMLReport","Processing   Report Related Forms ","Processing",new StringBuffer("").append(e).toString());
           }finally{
            try{
             SQLHelper.closeResultSet(rs);
             SQLHelper.closeStatement(pstmt);
            }catch(Exception e){}
           }
           return output;
  }

  /**
   * Builds the REPORT_RELATED_DETAILS element (report to report parameter mappings) from the xml and the database values
   */
  public  Element processReportRelatedReportsParameters(Connection conn, Element elem, Document xml_doc,int report_id,int object_id,int remap_mmid,int object_map_id){
    PreparedStatement pstmt = null;
    Element output= null;
     String query = null;
     ResultSet rs = null;
     String configuration_file_name="IUP-REPORT-REPORT-RELATIONS";
           NodeList  reporttosend=null;
            Element combineelement = null;
   
   ConvertData convertdata= new ConvertData();
   String reportformsparameters = "REPORT_RELATED_DETAILS";

   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int childreportid = -1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              reporttosend = elem.getElementsByTagName("ASSOSIATED_REPORTS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
             childreportid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String childreport_name=getObjectName(reportpara,"CHILD_REPORT_NAME");
                 String parametername =getObjectName(reportpara,"PARAMETER_NAME");
               String filter_name =getObjectName(reportpara,"FILTER_NAME");
                if(parametername== null )
                    continue;
              childreportid = convertdata.getReportId(conn,childreport_name, object_map_id,remap_mmid);
               
               //combine xml and database values
               query = null;
               if(report_id!=0){
                // The child report name is resolved to an id through object_map_id and remap_mmid
                // before it is appended to the query. The parameter and filter names are compared
                // through subqueries on PARAMETER_SEQ.
                query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_report_name(RR.child_report_id) CHILD_REPORT_NAME, si_iup_sv.si_xml_get_metric_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id)) CHILD_METRIC_NAME, (SELECT FILTER_name")
                      .append(" FROM si_report_filters WHERE  report_id=rr.child_report_id")
                      .append(" AND filter_id = (SELECT filter_id FROM si_reports_param_popup_v")
                      .append(" WHERE report_id=rr.child_report_id AND sequence_number=PARAMETER_SEQ)) filter_name,")
                .append(" (SELECT parameter_name")
                .append(" FROM si_reports_param_popup_v WHERE report_id=rr.child_report_id")
                .append(" AND sequence_number=PARAMETER_SEQ) parameter_name,")
           .append(" PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_column_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id), INPUT_COLUMN_SEQ) COLUMN_NAME,")
          .append(" si_iup_sv.si_xml_get_metric_column_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id), DISPLAY_COLUMN_SEQ) DISPLAY_COLUMN_NAME, INPUT_VALUE,")
           .append("RR.XML,RR.COMMENTS FROM   SI_REPORTS_RELATED_REPORTS RR,SI_REPORT_REPORT_PARAM_MAPPING RP WHERE RR.PARENT_REPORT_ID=RP.PARENT_REPORT_ID  and rr.PARENT_REPORT_ID=").append(report_id).append(" and rr.child_report_id=").append(childreportid)
           .append("  and (SELECT parameter_name") 
           .append(" FROM si_reports_param_popup_v WHERE report_id=rr.child_report_id AND sequence_number=PARAMETER_SEQ)=?")
           .toString();
           if(filter_name!= null && !(filter_name.equals("null"))){
              query = new StringBuffer(query).append(" and  NVL((SELECT FILTER_name FROM si_report_filters WHERE  report_id=rr.child_report_id")
                   .append(" AND filter_id = (SELECT filter_id  FROM si_reports_param_popup_v")
                   .append(" WHERE report_id=rr.child_report_id  AND sequence_number=PARAMETER_SEQ)),'')=?").append(" ")
                  .toString();
           }
               }else {
                 query = failed_query;
               }
           debuglog("IupXMLReport","Report Relation Details Query.."+query);
          pstmt = SQLHelper.prepareStatement(conn,query);
          if(pstmt!=null){
           // Binding is gated on report_id because failed_query has no placeholders to fill.
           if(report_id!=0){
             pstmt.setString(1, parametername);
             if(filter_name!= null && !(filter_name.equals("null"))){
               pstmt.setString(2, filter_name);
             }
           }
           rs = SQLHelper.executeQuery(conn,pstmt);
           //combine the xml values with database values
           combineelement = combineXMLandDatabaseValues(rs,reportpara,xml_doc,"ASSOSIATED_REPORTS",temparray,"ASSOSIATED_REPORTS_DETAILS",configuration_file_name,conn);
           output.appendChild(combineelement);
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(pstmt);
          }
           }

               // compare all database rows of the report with the xml nodes
               query = null;
               if(report_id!=0){
                query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_report_name(RR.child_report_id) CHILD_REPORT_NAME, si_iup_sv.si_xml_get_metric_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id)) CHILD_METRIC_NAME, (SELECT FILTER_name")
                      .append(" FROM si_report_filters WHERE   report_id=rr.child_report_id")
                      .append(" AND filter_id = (SELECT filter_id FROM si_reports_param_popup_v")
                      .append(" WHERE report_id=rr.child_report_id AND sequence_number=PARAMETER_SEQ)) filter_name,")
                .append(" (SELECT parameter_name")
                .append(" FROM si_reports_param_popup_v WHERE report_id=rr.child_report_id")
                .append(" AND sequence_number=PARAMETER_SEQ) parameter_name,")
           .append(" PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_column_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id), INPUT_COLUMN_SEQ) COLUMN_NAME,")
          .append(" si_iup_sv.si_xml_get_metric_column_name(si_iup_sv.SI_XML_GET_REPORT_METRIC_ID(RR.child_report_id), DISPLAY_COLUMN_SEQ) DISPLAY_COLUMN_NAME, INPUT_VALUE,")
           .append("RR.XML,RR.COMMENTS FROM   SI_REPORTS_RELATED_REPORTS RR,SI_REPORT_REPORT_PARAM_MAPPING RP WHERE RR.PARENT_REPORT_ID=RP.PARENT_REPORT_ID  and RR.PARENT_REPORT_ID=").append(report_id).append("")
                .toString();
               }else {
                 query = failed_query;
               }
               debuglog("IupXMLReport","Report to Report param mapping Query.."+query);
               pstmt = SQLHelper.prepareStatement(conn,query);
               if(pstmt!=null){
               rs = SQLHelper.executeQuery(conn,pstmt);
                NodeList results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_REPORTS","DATABASE_XML");
            
                output = checkNodesToDelete(output,results,elem,"ASSOSIATED_REPORTS",xml_doc,temparray,new String[] {"CHILD_REPORT_NAME","FILTER_NAME","PARAMETER_NAME"},"ASSOSIATED_REPORTS_DETAILS","SINGLENODE",configuration_file_name,conn );
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
               } 
         
           }catch(Exception e){
               errorlog("IupXMLReport","Processing   Report Related Report Paramameters ","Processing",new StringBuffer("").append(e).toString());
           }finally{
            try{
             SQLHelper.closeResultSet(rs);
             SQLHelper.closeStatement(pstmt);
            }catch(Exception e){}
           }
           return output;
  }

  /**
   * Builds the REPORT_RELATED_REPORTS element from the xml and the database values
   */
  public  Element processReportRelatedReports(Connection conn, Element elem, Document xml_doc,int report_id,int object_id,int remap_mmid,int object_map_id){
    PreparedStatement pstmt = null;
    Element output= null;
     String query = null;
     ResultSet rs = null;
     String configuration_file_name="IUP-REPORT-RELATIONS";
           NodeList  reporttosend=null;
            Element combineelement = null;
   
   ConvertData convertdata= new ConvertData();
   String reportformsparameters = "REPORT_RELATED_REPORTS";

   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int childreportid = -1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              reporttosend = elem.getElementsByTagName("ASSOSIATED_REPORTS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
             childreportid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String childreport_name=getObjectName(reportpara,"CHILD_REPORT_NAME");
              childreportid = convertdata.getReportId(conn,childreport_name, object_map_id,remap_mmid);
               
               //combine xml and database values
           query = null;
           if(report_id!=0){
            query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_report_name(RR.child_report_id) CHILD_REPORT_NAME,rr.display_order")
            .append(" FROM SI_REPORTS_RELATED_REPORTS RR")
            .append(" WHERE rr.PARENT_REPORT_ID=").append(report_id)
            .append(" and rr.child_report_id=").append(childreportid)
            .toString();
           }else {
             query = failed_query;
           }
           debuglog("IupXMLReport","Color Condition Query.."+query);
          pstmt = SQLHelper.prepareStatement(conn,query);
          if(pstmt!=null){
           rs = SQLHelper.executeQuery(conn,pstmt);
           //combine the xml values with database values
           combineelement = combineXMLandDatabaseValues(rs,reportpara,xml_doc,"ASSOSIATED_REPORTS",temparray,"ASSOSIATED_REPORTS",configuration_file_name,conn);
           output.appendChild(combineelement);
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(pstmt);
          }
           }

               // compare all database rows of the report with the xml nodes
               query = null;
               if(report_id!=0){
                query =new StringBuffer("SELECT   si_iup_sv.si_xml_get_report_name(RR.child_report_id) CHILD_REPORT_NAME,rr.display_order")
                .append(" FROM SI_REPORTS_RELATED_REPORTS RR")
                .append(" WHERE rr.PARENT_REPORT_ID=").append(report_id)
                .toString();
               }else {
                 query = failed_query;
               }
               debuglog("IupXMLReport","Color Condition Query.."+query);
               pstmt = SQLHelper.prepareStatement(conn,query);
               if(pstmt!=null){
               rs = SQLHelper.executeQuery(conn,pstmt);
                NodeList results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_REPORTS","DATABASE_XML");
                // Related reports are matched on CHILD_REPORT_NAME alone.
                output = checkNodesToDelete(output,results,elem,"ASSOSIATED_REPORTS",xml_doc,temparray,new String[] {"CHILD_REPORT_NAME"},"ASSOSIATED_REPORTS","SINGLENODE",configuration_file_name,conn );
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
               } 
         
           }catch(Exception e){
               errorlog("IupXMLReport","Processing   Report Related Reports ","Processing",new StringBuffer("").append(e).toString());
           }finally{
            try{
             SQLHelper.closeResultSet(rs);
             SQLHelper.closeStatement(pstmt);
            }catch(Exception e){}
           }
           return output;
  }

}

/*
 * Reconciles a report definition in an export XML with the report tables of the database, then
 * applies the differences. createResultXML merges each XML section (header, columns, filters,
 * filter parameters, color conditions, related reports and forms) with the matching rows and adds
 * nodes for rows the XML lacks. The import and uninstall entry points reparse that result, read
 * each row's operation through getOperationdetails and pass the row to a ...DBchange method, which
 * calls a stored procedure or a direct statement and then commits or rolls back. The header is
 * written first because every child row needs its id. Entry points set the inherited enterpriseid
 * field before anything reads it.
 */
package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import java.sql.CallableStatement;
import java.sql.SQLException;

public final class IupXMLReport extends IupXMLlayer  implements ObjectImportIf {
    /**
     * Static, so all instances and threads share these two values. The form, drill-down and filter
     * DBChange methods set both to 1 before they use them. processReportColorConditionsDBchange
     * and processReportColumnsDBchange read whatever value is current at the time.
     */
    public static int createdby=1;
    public static int lastupdatedby=1;

	Stack allFiles=new Stack();
	/**
	 * Starts at 0 and is only ever raised to 1. importReportObject and
	 * importReportRelationShipObject raise it when they reach their last step without an exception
	 * or an early return. importObject reads it to decide its result in RelationShip mode.
	 */
	public int process_status = 0;
	
    /**
     * Log tag used by the dependency helpers near the top. The rest of the class passes the
     * literal "IupXMLReport" or IupXMLReport.class.getSimpleName(), and both give the same text.
     */
    private static final String CLASS_ID = "IupXMLReport";

    /**
     * Header import procedure. After the call, processReportDetailsDBchange reads position 2 for
     * the report id and positions 18 and 19 for the error code and message. These are exactly the
     * entries marked direction 2 in paramTypes_report.
     */
    private static String STORED_PROC_NAME_REPORT = "call si_report_sv.process_reports_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Column import procedure, called by processReportColumnsDBchange with params_reportColumns
     * and paramTypes_infoletColumns. Of the 28 entries, the last two are the out values read back
     * at position 27 (error code) and position 28 (message).
     */
    private static String STORED_PROC_NAME_REPORT_COLUMNS = "call si_report_sv.process_report_columns_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Filter procedure shared by report level and infolet level filters. After the call, both
     * callers read position 4 (x_filter_id) for the resulting filter id and positions 11 and 12
     * for the error code and message.
     */
    private static String STORED_PROC_NAME_FILTERS = "call si_report_sv.process_report_filter(?,?,?,?,?,?,?,?,?,?,?,?)";

    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Color condition procedure. processReportColorConditionsDBchange reads the error code and
     * message from positions 14 and 15, the last two entries of report_colo_conditions.
     */
    private static String STORED_PROC_NAME_REPORT_COLORS = "call si_report_sv.process_report_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * One procedure serves both kinds of drill-down link. x_form_report_flag is F for a form and R
     * for a report, and the child id travels in x_form_child_form_id in both cases. Positions 18
     * and 19 return the error code and message.
     */
    private static String STORED_PROC_NAME_REPORT_FORM = "call si_report_sv.process_rep_rel_forms_reports(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Report-to-report parameter mapping procedure, used only for INSERT and UPDATE. A DELETE of a
     * mapping runs a plain DELETE statement instead. The error code and message come back at
     * positions 12 and 13.
     */
    private static String STORED_PROC_NAME_REPORT_RELATED = "call si_report_sv.process_report_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Delete procedure called by deleteReportObject with the report id and the owner's user id.
     * Position 3 returns the error code and position 4 the message.
     */
    private static String delete_reports = "call si_report_sv.delete_report(?,?,?,?)";

    /**
     * Keys looked up in the value map that is passed to SQLHelper.prepareCallableStatement. Their
     * order matches the four placeholders of delete_reports and the four rows of
     * paramTypes_deletereport.
     */
    static String params_delete_report[] = {"report_id","user_id","error_code","error_message"};

	/**
	 * Oracle query that returns no rows, because 1=2 is never true. The query builders fall back
	 * to it when the report id or filter id is 0, so the merge sees an empty result set and keeps
	 * only the XML values. No parameters are bound in that case, because the query has no
	 * placeholders.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

    // PARAMETER TYPES FOR stored proc: {java.sql.Types code, 0 = in / 2 = out}
    public static int paramTypes_deletereport[][] = {{Types.INTEGER,0},{Types.INTEGER,0} ,{Types.INTEGER,2} ,{Types.VARCHAR,2} };

    /**
     * Map keys for STORED_PROC_NAME_REPORT, in call order. processReportDetailsDBchange fills
     * every key except error_code and error_message, which are outputs only.
     */
    static String params_report[] = {"enterprise_id","report_id","metric_id","report_name","report_title","report_description","report_type","shared_flag","template_name","records_per_page","user_id"
    		,"start_date","end_date","created_by","last_updated_by","comments","xml","error_code","error_message","display_property_xml"};

    /**
     * One {type, direction} pair per entry of params_report, with the 1-based position of each
     * pair matching its name. report_id has direction 2 and is read back with getInt(2) as the
     * method's result. display_property_xml comes last, after the two error outputs.
     */
    public static int paramTypes_report[][] = {{Types.INTEGER,0},{Types.INTEGER,2},{Types.INTEGER,0}
    															,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
    															,{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0}
    															,{Types.INTEGER,0},{Types.INTEGER,0},{Types.DATE,0}
    															,{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0}
    															,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2}
    															,{Types.VARCHAR,2},  {Types.VARCHAR,0}};

    /**
     * Map keys for the report-to-report parameter procedure. x_parameter_seq, x_input_column_seq
     * and x_display_column_seq are numbers that processReportDrillDownParametersDBChange resolves
     * from names before the call.
     */
    static String params_related_report[] = {"x_mode","x_report_id","x_child_report_id","x_parameter_seq" ,"x_input_column_seq"
    				 					,"x_display_column_seq","x_input_value","x_created_by","x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message"};

    /**
     * Thirteen pairs matching params_related_report. Only the last two, the error code and
     * message, are outputs.
     */
    public static int paramTypes_related_report[][] = {{Types.VARCHAR,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
    								, {Types.INTEGER,2 },{Types.VARCHAR,2 } };

    /**
     * Keys for the column procedure. processReportColumnsDBchange fills them from the merged
     * column map and first turns text values such as alignment, group type and sort direction into
     * numeric codes.
     */
    static String params_reportColumns[] = {"x_mode","report_id","metric_id","column_sequence","sort_order","column_size","format_mask"
     					,"url_label","alignment","column_label","data_sort_order","descending","group_by","group_type","aggr_sum_flag","aggr_count_flag"
     					,"aggr_avg_flag","aggr_max_flag","aggr_min_flag","page_total_flag","report_total_flag","row_field_seq","column_field_seq"
     					,"last_updated_by","comments","xml","error_code","error_message"};

    /**
     * Twenty-eight pairs matching params_reportColumns one for one. For example, position 9
     * (alignment) is INTEGER and position 10 (column_label) is VARCHAR, so a new key must be added
     * at the same index in both arrays.
     */
    public static int paramTypes_infoletColumns[][] = { {Types.VARCHAR,0},{Types.INTEGER,0}
    						, {Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0}
							, {Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
							, {Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0}
							, {Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0}
							, {Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
							, {Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
							, {Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
							, {Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
							, {Types.INTEGER,2 },{Types.VARCHAR,2 } } ;

    /**
     * Keys for the filter procedure, shared by processReportLevelFilterDBChange and
     * processReportInfoletLevelFilterDBChange.
     */
    static String filter_infolet[] = {"x_mode","x_report_id","x_metric_id","x_filter_id","x_filter_name","x_expression"
    						,"x_created_by","x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message"};

    /**
     * Besides the two error outputs, x_metric_id, x_filter_id, x_expression, x_created_by and
     * x_last_updated_by are marked direction 2. The callers still put values under those keys, and
     * they read x_filter_id back from position 4.
     */
    public static int filterTypes_infolet[][] = {{Types.VARCHAR,0},{Types.INTEGER,0}
       				  						  ,{Types.INTEGER,2 } ,{Types.INTEGER,2 } ,{Types.VARCHAR,0}
       				  						  ,{Types.VARCHAR,2 } ,{Types.INTEGER,2 } ,{Types.INTEGER,2 }
       				  						  ,{Types.VARCHAR,0}  ,{Types.VARCHAR,0}
									,{Types.INTEGER,2 } ,{Types.VARCHAR,2 } };


    static String insertfilter_params[] = {"filter_id","mode","parameter_name" ,"parameter_desc" ,"parameter_type" ,"default_value" ,"parameter_mandatory"
			,"enterprise_id" ,"source_metric_name" ,"source_column_name" ,"drop_down" ,"created_by" ,"last_updated_by","xml", "comments","error_code" ,"error_message"};


    public static int insertfilter_paramtypes[][] = { {Types.INTEGER,0},{Types.VARCHAR,0}
       		  													,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0}
       		  													,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,0}
       		  													,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
       		  													,{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
       		  													,{Types.INTEGER,2 },{Types.VARCHAR,2 } };

    /**
     * Keys for the color condition procedure. x_entire_row takes Y or N, converted from the Yes or
     * No text that the result XML carries.
     */
    static String report_colo_conditions[] = {"x_mode","x_report_id", "x_condition_id" ,"x_condition_name","x_column_seq"
    								,"x_condition","x_text_color","x_fill_color","x_entire_row","x_created_by","x_last_updated_by","x_xml" ,"x_comments","x_error_code","x_error_message"};

    /**
     * Fifteen pairs for report_colo_conditions. x_text_color and x_fill_color are typed INTEGER,
     * so the colors travel as numbers. The last two pairs are the error outputs.
     */
    public static int report_colo_conditions_paramtypes[][] = { {Types.VARCHAR,0},{Types.INTEGER,0}
			  			,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.VARCHAR,0}, {Types.INTEGER,2 },{Types.VARCHAR,2 } };


    /**
     * Keys for the shared form and report link procedure. Report links fill the form-only entries,
     * such as x_url_param and x_infocenter_name, with a single space.
     */
    static String report_rel_forms [] ={ "x_form_report_flag","x_mode","x_form_parent_report_id","x_form_child_form_id","x_form_last_updated_by" ,"x_form_last_update_date",
    		  								"x_form_created_by" ,"x_form_creation_date" ,"x_form_xml" ,"x_form_comments" ,"x_url_param"
    		  									,"x_input_column_seq" ,"x_display_column_seq" ,"x_input_value","x_parameter_name","x_infocenter_name" ,"x_display_order" ,"x_error_code" ,"x_error_message"};

    /**
     * Nineteen pairs. x_form_last_update_date and x_form_creation_date are typed DATE, while
     * callers supply them as strings obtained from ConvertData.getSystemDate or getDateTime.
     */
    public static int report_rel_forms_paramtypes [][] = { {Types.VARCHAR,0},{Types.VARCHAR,0},
    						{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0}
    						,{Types.DATE,0},{Types.INTEGER,0},{Types.DATE,0}
    						,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
    						,{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0}
    						,{Types.VARCHAR,0},{Types.VARCHAR,0}
    						,{Types.INTEGER,0},{Types.INTEGER,2 },{Types.VARCHAR,2 } };


    	//for form parameters
    static String param_report_forms []= {"PARENT_REPORT_ID" ,"CHILD_FORM_ID"
    							,"PARAMETER_NAME" ,"INPUT_COLUMN_SEQ" ,"DISPLAY_COLUMN_SEQ" ,"LAST_UPDATED_BY" ,"CREATED_BY"};

    public static int param_report_forms_Types [][] = { {Types.INTEGER,0},{Types.INTEGER,0}
				  									,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
				  									,{Types.INTEGER,0},{Types.INTEGER,0}} ;

    	/**
    	 * Shared ConvertData used by several methods: the five-argument filter parameter merge,
    	 * the form and drill-down DBChange methods, the infolet filter write, the column delete
    	 * branch and updateSourceReport. The other methods create their own instance.
    	 */
    	ConvertData convert = new ConvertData();

    	/**
    	 * Each row holds four values: the section key accepted by processReportDetails and
    	 * showExecutionPlan, the configuration name passed to createstringarray, the XML element
    	 * of that section, and a text label. The first three columns must stay in step with the
    	 * branches of processReportDetails.
    	 */
    	static String [][] objectListArray = { {"ByDefault","IUP-REPORTS", "REPORT_DETAILS", "Report Details"},
    							{"reportcolumns","IUP-REPORT-COLUMNS", "COLUMN_DEFINITION", "Report Column Details"},
    							{"reportfilters","IUP-REPORT-FILTERS", "METRIC_FILTER_REPORT", "Report Level Filter Details"},
    							{"filterparameters","IUP-FILTER_PARAMETERS", "METRIC_FILTER_PARAMETER", "Filter Parameter Details"},
    					{"infoletfilters","IUP-REPORT-METRIC-FILTERS", "INFOLET_LEVEL_FILTER", "Infolet Level Filter Details"},
    					{"colorconditions","IUP-REPORT-COLOR-CONDITIONS", "CREATE_COLOR_CONDITIONS", "Report Color Condition Details"},
    					{"relatedreports","IUP-REPORT-RELATIONS", "ASSOSIATED_REPORTS", "Related Report Details"},
    					{"relatedreportsdetails","IUP-REPORT-REPORT-RELATIONS", "ASSOSIATED_REPORTS_DETAILS", "Related Report Parameter Details"},
    					{"relatedformdetails","IUP-REPORT-FORMS", "ASSOSIATED_FORMS", "Related Form Details"},
    					{"relatedformparamdetails","IUP-REPORT-FORMS_PARAM", "ASSOSIATED_FORMS_PARAMETERS", "Related Form Parameter Details"}
    			};

    /**
     * Delegates with objectListArray, so the inherited builder sees the same section table that
     * processReportDetails uses.
     */
    public Element getModifiedObjectElement(Connection con,String objectName,Document doc,String objectType){
            	return getBaseModifiedObjectElement(con,objectName,doc,objectType,objectListArray);
             }

    /**
     * Returns false when any DEPENDENT_NAME below the element already holds name, and true
     * otherwise, including when there are none. Only names are compared, not DEPENDENT_TYPE, so a
     * report and an infolet with the same name produce a single dependency entry.
     */
    public boolean getUniqueName(Element ReportElement,String name){
     	NodeList dependents = ReportElement.getElementsByTagName("DEPENDENT_NAME");
    	for (int i = 0; i <= dependents.getLength()-1; i++) {
    		String node_name =getTheNodeValue(dependents.item(i));
    		// A node whose value is null is skipped rather than compared, so it never blocks a
    		// name.
    		if(node_name!=null){
    		if(node_name.equals(name))
    		return false;
    		}
    	}
    	return true;  	
     }
    

    /**
     * The result depends only on xmlData. Each CHILD_REPORTS element, the tag that
     * processChildReports writes, becomes a map with object_name taken from CHILD_REPORT_NAME, the
     * fixed type Report, and user_name taken from CHILD_REPORT_USER_NAME.
     */
    public ArrayList getChildReportList(Connection con,String xmlData,String source_object_name,int ret_obj_id){
		ArrayList list= new ArrayList();
		try{
			Document doc=parseSysmtemiXML(xmlData);
			NodeList dependancy = doc.getDocumentElement().getElementsByTagName("CHILD_REPORTS");
			 debuglog(CLASS_ID,"no of dependent "+dependancy.getLength());
			for(int i=0; i<=dependancy.getLength()-1; i++) {
				HashMap map=new HashMap();	        
				Element dependant = (Element)dependancy.item(i); 
				map.put("object_name",getObjectName(dependant, "CHILD_REPORT_NAME"));
				map.put("object_type","Report");
				map.put("user_name",getObjectName(dependant, "CHILD_REPORT_USER_NAME"));
				list.add(map);		
			}
			return list;
		}catch(Exception e){
			// A parse or lookup failure is logged, and the maps built so far are returned. Callers
			// therefore get an empty or partial list rather than an exception.
			debuglog(CLASS_ID,"error in importInfoletObject-- "+e);				
		}
		return list;
	}

    /**
     * Same shape as getChildReportList, but it reads the DEPENDENT elements that getdependancy
     * writes. The type comes from DEPENDENT_TYPE instead of being fixed.
     */
    public ArrayList getDependancyList(Connection con,String xmlData,String source_object_name,int ret_obj_id){
		ArrayList list= new ArrayList();
		try{
			Document doc=parseSysmtemiXML(xmlData);
			NodeList dependancy = doc.getDocumentElement().getElementsByTagName("DEPENDENT");
			 debuglog(CLASS_ID,"no of dependent "+dependancy.getLength());
			for(int i=0; i<=dependancy.getLength()-1; i++) {
				HashMap map=new HashMap();	        
				Element dependant = (Element)dependancy.item(i); 
				map.put("object_name",getObjectName(dependant, "DEPENDENT_NAME"));
				map.put("object_type",getObjectName(dependant, "DEPENDENT_TYPE"));
				map.put("user_name",getObjectName(dependant, "DEPENDENT_USER"));
				list.add(map);		
			}
			return list;
		}catch(Exception e){
			debuglog(CLASS_ID,"error in importInfoletObject-- "+e);				
		}
		return list;
	}
    
    /**
     * Builds a DEPENDENT_LIST with one entry per distinct infolet named in the report header and
     * one per distinct child report in ASSOSIATED_REPORTS. If createstringarray fails before the
     * list element is created, the method returns null.
     */
    public Element getdependancy(Connection con,Element RootElement,Document doc,String userName){
    	Element DependentList = null;
    	try {
    		// The IUP-REPORTS mapping lets getXMLHashMap turn each REPORT_DETAILS node into a map
    		// keyed by column name. CleanHashmap then normalises each map against the same mapping
    		// before any value is read.
    		String [][]objectList =createstringarray(con,"IUP-REPORTS");
	    		DependentList=doc.createElement("DEPENDENT_LIST");
	    		ArrayList list=this.getXMLHashMap(RootElement,objectList,"REPORT_DETAILS",con,"IUP-REPORTS");	    		
	    		for (int k = 0; k <= list.size()-1; k++) {
	    			HashMap <String,Object> hash=CleanHashmap((HashMap)list.get(k),objectList);
	    			// getUniqueName checks against the list being built, so a name already added
	    			// by either loop is not added again. A header without INFOLET_NAME adds
	    			// nothing.
	    			if(hash.get("INFOLET_NAME") !=null && getUniqueName(DependentList,""+hash.get("INFOLET_NAME"))){
					debuglog(CLASS_ID,"Dependency Found.."+hash.get("INFOLET_NAME"));
					Element infolet_name1 = doc.createElement("DEPENDENT");
					Element infolet_name2 = doc.createElement("DEPENDENT_NAME");
					infolet_name2.appendChild(doc.createCDATASection(""+hash.get("INFOLET_NAME")));
					Element infolet_name3 = doc.createElement("DEPENDENT_TYPE");
					infolet_name3.appendChild(doc.createCDATASection("Infolet"));
					Element infolet_name4 = doc.createElement("DEPENDENT_USER");
					// Infolet dependencies carry an empty owner, while the report dependencies
					// added below carry userName.
					infolet_name4.appendChild(doc.createCDATASection(""));
					infolet_name1.appendChild(infolet_name2);
					infolet_name1.appendChild(infolet_name3);
					infolet_name1.appendChild(infolet_name4);
					DependentList.appendChild(infolet_name1);
	    		}
			}
    		// Second pass, over the report-to-report relation mapping. Every child report named
    		// there becomes a dependency of type Report owned by userName.
    		String [][]objectListArray1 =createstringarray(con,"IUP-REPORT-REPORT-RELATIONS");
    		ArrayList list1=this.getXMLHashMap(RootElement,objectListArray1,"ASSOSIATED_REPORTS",con,"IUP-REPORT-REPORT-RELATIONS");
    		for (int a = 0; a <= list1.size()-1; a++) {
     			HashMap<String, Object> hash=CleanHashmap((HashMap)list1.get(a),objectListArray1);
     			if(hash.get("CHILD_REPORT_NAME") !=null && getUniqueName(DependentList,""+hash.get("CHILD_REPORT_NAME"))){
     			debuglog(CLASS_ID,"Dependency Found.."+hash.get("CHILD_REPORT_NAME"));
           		Element infolet_name1 = doc.createElement("DEPENDENT");
				Element infolet_name2 = doc.createElement("DEPENDENT_NAME");
				infolet_name2.appendChild(doc.createCDATASection(""+hash.get("CHILD_REPORT_NAME")));
				Element infolet_name3 = doc.createElement("DEPENDENT_TYPE");
				infolet_name3.appendChild(doc.createCDATASection("Report"));
				Element infolet_name4 = doc.createElement("DEPENDENT_USER");
				infolet_name4.appendChild(doc.createCDATASection(userName));
				infolet_name1.appendChild(infolet_name2);
				infolet_name1.appendChild(infolet_name3);
				infolet_name1.appendChild(infolet_name4);
				DependentList.appendChild(infolet_name1);
     			}
     		}

    	}catch (Exception e) {
			debuglog(CLASS_ID,"error in importInfoletObject-- "+e);				
		}
		return DependentList;
    }

    //for get the child reports.    
    public Element processChildReports(Connection con,Element RootElement,Document doc,int id,int rpt_user_id,int rpt_last_updated_user_id,int rpt_user_id_param)	{
    	// Lists the reports whose source_report_id equals id, each with its owner's name, under
    	// AVAILABLE_CHILD_REPORTS. Any failure ends the loop, and the children gathered so far are
    	// returned.
    	Element ReportChild = doc.createElement("AVAILABLE_CHILD_REPORTS");
    	
    	PreparedStatement stmt = null;
		ResultSet rst = null;
		String objectCode="IUP-CHILD-REPORTS";
    	ConvertData convert = new ConvertData();
     	try { 	
    		String [][] objectList =createstringarray(con,objectCode);

    		// Joins reports to their owner rows, and a scalar subquery on si_users_t supplies the
    		// owner's name. id is an int, so concatenating it gives text such as
    		// source_report_id=42.
    		String	child_reports_query = "SELECT  report_name as child_report_name,(select user_name from si_users_t where user_id=ur.user_id) AS user_name from si_reports_t rt,si_user_reports ur where rt.report_id=ur.report_id " +
                    		"and source_report_id="+id;
			debuglog(CLASS_ID,"Finding The Child Reports Query.."+child_reports_query);   
			
			// A null statement from SQLHelper.prepareStatement leaves the element without
			// children.
			if(null != (stmt = SQLHelper.prepareStatement(con, child_reports_query))) {
				rst = SQLHelper.executeQuery(con, stmt);
				while(rst.next()) {	            
					// One CHILD_REPORTS element per row, holding the report name and the owner
					// name as CDATA. These are the tags getChildReportList reads back.
					Element ChildReport = doc.createElement("CHILD_REPORTS");
					Element Child1 = doc.createElement("CHILD_REPORT_NAME");
					Child1.appendChild(doc.createCDATASection(rst.getString(1)));
					Element Child2 = doc.createElement("CHILD_REPORT_USER_NAME");
					Child2.appendChild(doc.createCDATASection(rst.getString(2)));
					ChildReport.appendChild(Child1);
					ChildReport.appendChild(Child2);    				
					ReportChild.appendChild(ChildReport);				    			      
				}	 
	            // Closed here on the normal path. The finally block closes them again so that an
	            // exception in the middle of the loop still releases them.
	            SQLHelper.closeResultSet(rst);
	            SQLHelper.closeStatement(stmt); 
	            }
     	  } catch(Exception e){
            // on error the child reports found so far are returned
    	  } finally {
    		  try {
    			  SQLHelper.closeResultSet(rst);
    			  SQLHelper.closeStatement(stmt);
    		  } catch(Exception e){
    		  }
    	  }
    	 return  ReportChild ;
    	  }

    
    /**
     * Flattens related forms so that each form parameter becomes one ASSOSIATED_FORMS_PARAMETERS
     * node, repeating its form's FORM_NAME, URL_PARAM, INFOCENTER_NAME and CREATION_DATE. For
     * example, a form A with two FORM_PARAMETERS children, p1 and p2, yields two nodes. Both have
     * FORM_NAME A, and their PARAMETER_NAME values are p1 and p2.
     */
    public Element prepareFormparametersElements(Element RootElement,Document doc){    	     	
     	Element parameters = null;
    	Element ChildReport = null;
    	Element parentReportName = null;
    	Element ChildformParam = null;
    	// These variables hold values from earlier siblings and are not cleared between forms, so
    	// a form without URL_PARAM reuses the previous form's value. CREATION_DATE starts as an
    	// empty string; the other three start as null.
    	String formName=null;
    	String urlparam=null;
    	String infocentername=null;
    	String	creationdate="";
    	// getElementsByTagName finds ASSOSIATED_FORMS at any depth below the root, not only direct
    	// children.
    	NodeList  formList=RootElement.getElementsByTagName("ASSOSIATED_FORMS") ;
       	parameters = doc.createElement("ASSOSIATED_FORMS_PARAMETER_DETAILS");
     	for(int k=0;k<formList.getLength();k++){
    		Element rept=(Element)formList.item(k);
    		// Only direct children, in document order, are read. FORM_NAME and the other scalar
    		// values must therefore come before the FORM_PARAMETERS they belong to. Whitespace
    		// text nodes fall through every branch.
    		NodeList  formList_parameters=rept.getChildNodes();
     		for ( int h = 0 ; h < formList_parameters.getLength(); h++ ){
     			Node forms = formList_parameters.item(h);    			 
      			if(forms.getNodeName().equals("FORM_NAME")){
       				forms.getNodeName();    				
    				formName =getTheNodeValue(forms);
    				debuglog(CLASS_ID,"form name=="+formName);
     			}else if(forms.getNodeName().equals("URL_PARAM")){
         				forms.getNodeName();
         				urlparam =getTheNodeValue(forms);
         				debuglog(CLASS_ID,"form name=="+formName);
 			}else if(forms.getNodeName().equals("INFOCENTER_NAME")){
 				forms.getNodeName();
 				infocentername =getTheNodeValue(forms);
 				debuglog(CLASS_ID,"form name=="+formName);
 			}else if(forms.getNodeName().equals("CREATION_DATE")){
				forms.getNodeName();
				creationdate =getTheNodeValue(forms);
				debuglog(CLASS_ID,"creation_date =="+creationdate);
			}
			 // Only a FORM_PARAMETERS element produces output. Scalar elements also have a text
			 // child, but they fail the name test.
			 if(forms.hasChildNodes()){
				 if(forms.getNodeName().equals("FORM_PARAMETERS")){
						 ChildReport = doc.createElement("ASSOSIATED_FORMS_PARAMETERS");    					 
					 	 parentReportName = doc.createElement("FORM_NAME"); 	
					 	 debuglog(CLASS_ID,"form name=="+formName);
						 // formName is whatever the last FORM_NAME sibling before this
						 // FORM_PARAMETERS held.
						 parentReportName.appendChild(doc.createCDATASection(formName));
						 ChildReport.appendChild(parentReportName);		
						 ChildformParam = doc.createElement("URL_PARAM");    					 
    					 ChildformParam.appendChild(doc.createCDATASection(urlparam));
    					 ChildReport.appendChild(ChildformParam);
    					 ChildformParam = doc.createElement("INFOCENTER_NAME");    					 
    					 ChildformParam.appendChild(doc.createCDATASection(infocentername));
    					 ChildReport.appendChild(ChildformParam);
    					 ChildformParam = doc.createElement("CREATION_DATE");    					 
    					 ChildformParam.appendChild(doc.createCDATASection(creationdate));
    					 ChildReport.appendChild(ChildformParam);
						 Element fp =(Element)forms;
						 NodeList formlist_parameters=fp.getChildNodes();
			    		 for(int form_para=0;form_para<formlist_parameters.getLength();form_para++){
							 Node forms_level = formlist_parameters.item(form_para);
								 // Copies the parameter name, the input and display column names
								 // and the input value, each under its own tag. Other children of
								 // FORM_PARAMETERS are dropped.
								 if(forms_level.getNodeName().equals("PARAMETER_NAME") || forms_level.getNodeName().equals("INPUT_COLUMN_NAME")
										 || forms_level.getNodeName().equals("DISPLAY_COLUMN_NAME") || forms_level.getNodeName().equals("DISPLAY_COLUMN_NAME") || forms_level.getNodeName().equals("INPUT_VALUE")){
									 
									 ChildformParam = doc.createElement(forms_level.getNodeName()); 
									 ChildformParam.appendChild(doc.createCDATASection(getTheNodeValue(forms_level)));
									 ChildReport.appendChild(ChildformParam);
								 }
			    		 }
						 // One node per FORM_PARAMETERS, so a form with no parameters adds nothing
						 // here.
						 parameters.appendChild(ChildReport);
			 }
			 }
    		}
    	}
    	// Returns an empty ASSOSIATED_FORMS_PARAMETER_DETAILS element when the input has no forms.
    	return  parameters ;
     }

  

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

   // The output element is created before the try, so callers always get an element back, even
   // when a query fails.
   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int metricid=-1;
           
          // Column mapping for IUP-REPORT-FORMS_PARAM. It is used for both the per-node merge and
          // the delete scan, so both sides share one layout.
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              // The XML nests parameters inside forms, while the database holds one row per form
              // parameter. The nodes are therefore flattened first, and the flattened element also
              // serves as the comparison source for the delete scan.
              processelem = prepareFormparametersElements(elem,xml_doc);
              reporttosend = processelem.getElementsByTagName("ASSOSIATED_FORMS_PARAMETERS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
               metricid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String metric_name=getObjectName(reportpara,"FORM_NAME");
               String parametername= getObjectName(reportpara,"PARAMETER_NAME");
               // Looks up the form id by name. The id is concatenated into the query below, while
               // the parameter name is bound.
               metricid = convertdata.getMetricId(conn,remap_mmid, metric_name);
               
               //combine xml and database values
               query = null;
               // A report id of 0 means the report is not in the database yet. failed_query then
               // returns no rows, and the merged node holds only XML values.
               if(report_id!=0){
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
              if(pstmt!=null){
               if(report_id!=0){
                 // Bound only for the real query, because failed_query has no placeholder.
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
               // The second query drops the form and parameter filters and fetches every form
               // parameter of the report.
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
                // Wraps every row as an ASSOSIATED_FORMS_PARAMETERS node under a DATABASE_XML
                // element, ready for comparison.
                Element results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_FORMS_PARAMETERS","DATABASE_XML");
                // Rows are matched to the flattened XML nodes on FORM_NAME plus PARAMETER_NAME.
                // The returned element replaces output, so the method returns it rather than the
                // merged element built in the loop.
                output = checkNodesToDelete(output,results,processelem,"ASSOSIATED_FORMS_PARAMETERS",xml_doc,temparray,new String[] {"FORM_NAME","PARAMETER_NAME"},"ASSOSIATED_FORMS_PARAMETERS","SINGLENODE",configuration_file_name,conn );
               SQLHelper.closeResultSet(rs);
               SQLHelper.closeStatement(pstmt);
               } 
         
           }catch(Exception e){
               // Errors are logged, and the output built so far is returned. The finally block
               // releases the last statement opened.
               errorlog("IupXMLReport","Processing   Report Related Form Parameters ","Processing",new StringBuffer("").append(e).toString());
           }finally{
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

   // Created before the try, so a failure still returns an element, possibly empty.
   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int metricid=-1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              // Forms are read straight from the XML, because each ASSOSIATED_FORMS element maps
              // to one database row.
              reporttosend = elem.getElementsByTagName("ASSOSIATED_FORMS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
               metricid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String metric_name=getObjectName(reportpara,"FORM_NAME");
              
               // Looks up the form id by name within remap_mmid, which holds the enterprise id
               // when called from createResultXML.
               metricid = convertdata.getMetricId(conn,remap_mmid, metric_name);
               
               //combine xml and database values
           query = null;
           if(report_id!=0){
            // The query returns the form name, URL parameter, infocenter, creation date as text in
            // the yyyy-mm-ddTHH:MI:SS pattern, and display order. These are the values the form
            // link import later writes back.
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
                // All form links of the report, used to spot links that exist in the database but
                // not in the XML.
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
                Element results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_FORMS","DATABASE_XML");
                // Forms are matched on FORM_NAME alone, against the raw XML element.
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

   // Created before the try, so callers always receive an element.
   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int childreportid = -1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              reporttosend = elem.getElementsByTagName("ASSOSIATED_REPORTS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
             childreportid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String childreport_name=getObjectName(reportpara,"CHILD_REPORT_NAME");
                 // The parameter name and filter name together pick the mapping row. The filter
                 // name can be absent.
                 String parametername =getObjectName(reportpara,"PARAMETER_NAME");
               String filter_name =getObjectName(reportpara,"FILTER_NAME");
                // Nodes without PARAMETER_NAME describe the plain link that
                // processReportRelatedReports handles, so they are skipped here.
                if(parametername== null )
                    continue;
              // The child report id is looked up by name under object_map_id and remap_mmid.
              // createResultXML fills these with the parent report owner's id and the enterprise
              // id.
              childreportid = convertdata.getReportId(conn,childreport_name, object_map_id,remap_mmid);
               
               //combine xml and database values
               query = null;
               if(report_id!=0){
                // The mapping rows store no parameter or filter names. The query recovers them
                // through si_reports_param_popup_v and si_report_filters from PARAMETER_SEQ, and
                // compares the parameter name with the bound value.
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
           // A filter name condition is appended only when the XML value is neither null nor the
           // text null. The condition adds a second placeholder.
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
           if(report_id!=0){
             pstmt.setString(1, parametername);
             // Binding follows the same test as the query text, so one or two values are bound,
             // matching the number of placeholders.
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
                // All mapping rows of the report, with the same columns as above, used for the
                // delete scan.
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
                Element results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_REPORTS","DATABASE_XML");
            
                // Database rows are matched on child report name, filter name and parameter name,
                // the three values that together identify one mapping.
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

   // Created before the try, so a failure still returns an element.
   output = xml_doc.createElement(reportformsparameters);
     
           try {

             int childreportid = -1;
           
          String[][] temparray = createstringarray(conn,configuration_file_name); 
  
              reporttosend = elem.getElementsByTagName("ASSOSIATED_REPORTS");
               
           for(int list=0;list<=reporttosend.getLength()-1;list++){
             childreportid =-1;
              Element reportpara = (Element)reporttosend.item(list);
              
               String childreport_name=getObjectName(reportpara,"CHILD_REPORT_NAME");
              // The child report id is resolved under the parent owner's user id and the
              // enterprise, as in the parameter variant.
              childreportid = convertdata.getReportId(conn,childreport_name, object_map_id,remap_mmid);
               
               //combine xml and database values
           query = null;
           if(report_id!=0){
            // For a plain link, only the child report name and display order are compared.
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
                // All plain links of the report, used for the delete scan.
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
                Element results =  GetResultsetNodes(rs,temparray,xml_doc,"ASSOSIATED_REPORTS","DATABASE_XML");
                // Links are matched on CHILD_REPORT_NAME alone.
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

  /**
   * createResultXML passes the report id, infolet id and enterprise id into reportid, oldinfoletid
   * and flag. The conditions themselves are looked up by report id.
   */
  public Element processReportColorConditions(Connection conn, Element xml1,
                                              Document document,
                                              int reportid,
                                              int oldinfoletid,
                                              int flag) {
    
    ResultSet rs2 = null;
    PreparedStatement ps2 = null;
    Element result2 = null;
    String table = "IUP-REPORT-COLOR-CONDITIONS";
    String query;
    
    // Created before the try, so callers always receive an element.
    result2 = document.createElement("REPORT_COLOR_CONDITION_DETAILS");
    
    try {

      String[][] arrayResult = createstringarray(conn, table);
    
    NodeList childList;
    // Every CREATE_COLOR_CONDITIONS node below the root is merged in document order.
    childList  = xml1.getElementsByTagName("CREATE_COLOR_CONDITIONS");
    new ConvertData();
    for (int index = 0; index <= childList.getLength() - 1; index++) {
      Node child01 = childList.item(index);
      String name2 = getObjectName((Element) child01, "COLOR_CONDITION_NAME");
      String col_name2 = getObjectName((Element) child01, "COLUMN_NAME");
      String MetricName2 = getObjectName((Element) child01, "METRIC_NAME");
      query = null;

      if (reportid != 0) {
        // A condition is identified by its name, column name and infolet name. The column name and
        // infolet name are derived from the report's metric id and column_seq. entire_row Y is
        // shown as Yes, and anything else as No.
        query =
                "SELECT Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id)) metric_name,condition_name COLOR_CONDITION_NAME," + 

                " condition COLOR_CONDITION_EXPRESSION," +
                "Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)  column_name," +
                "text_color, fill_color,DECODE(entire_row,'Y', 'Yes', 'No') entire_row," +
                "XML,COMMENTS FROM SI_REPORT_COL_COLOR_CONDITIONS WHERE report_id =" +
                reportid + " and condition_name=?" +
                " and Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)=?" +
                " AND Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id))=?";
      }else{
        query = failed_query;
      }
      debuglog("IupXMLReport", "Color Condition Query.." + query);
      ps2 = SQLHelper.prepareStatement(conn, query);
      if (ps2 != null){
        if (reportid != 0) {
          // Values are bound in placeholder order: condition name, then column name, then infolet
          // name.
          ps2.setString(1, name2);
          ps2.setString(2, col_name2);
          ps2.setString(3, MetricName2);
        }
        rs2 = SQLHelper.executeQuery(conn, ps2);
        // Merges the XML node with its row, or with no row when the condition is new or the report
        // id is 0.
        result2.appendChild(combineXMLandDatabaseValues(rs2, (Element)child01, document,"CREATE_COLOR_CONDITIONS", arrayResult, "CREATE_COLOR_CONDITIONS", table, conn));

        SQLHelper.closeResultSet(rs2);
        SQLHelper.closeStatement(ps2);
      }
    } //for end

    query = null;
    if (reportid != 0) {
      // All conditions of the report, for the delete scan. The same DECODE keeps entire_row as Yes
      // or No on both sides.
      query =
              "SELECT Si_Iup_Sv.si_xml_get_metric_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id)) metric_name,condition_name COLOR_CONDITION_NAME," + 

              " condition COLOR_CONDITION_EXPRESSION," +
              "Si_Iup_Sv.si_xml_get_metric_column_name(Si_Iup_Sv.si_xml_get_report_metric_id(report_id),column_seq)  column_name," +
              "text_color, fill_color,DECODE(entire_row,'Y', 'Yes', 'No') entire_row," +
              "XML,COMMENTS FROM SI_REPORT_COL_COLOR_CONDITIONS WHERE report_id =" +
              reportid + "";
    }else{
      query = failed_query;
    }

    debuglog("IupXMLReport", "Color Condition Query.." + query);
    ps2 = SQLHelper.prepareStatement(conn, query);
    if (ps2 != null){
      // Conditions absent from the XML are matched on METRIC_NAME, COLUMN_NAME and
      // COLOR_CONDITION_NAME, the same three values the per-node query filters on.
      rs2 = SQLHelper.executeQuery(conn, ps2);
      // Now we process the nodes in order to delete
      result2 =
              checkNodesToDelete(result2, GetResultsetNodes(rs2, arrayResult, document,
                                                            "CREATE_COLOR_CONDITIONS",
                                                            "DATABASE_XML"),
                                 xml1, "CREATE_COLOR_CONDITIONS", document, arrayResult,
                                 new String[] {
                                   "METRIC_NAME", "COLUMN_NAME",
                                   "COLOR_CONDITION_NAME"
                                 }, "CREATE_COLOR_CONDITIONS", "SINGLENODE",
                                 table,  conn);

      SQLHelper.closeResultSet(rs2);
      SQLHelper.closeStatement(ps2);
    }

    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Color Condition ",
               "Processing", "" + e);
    } finally{
        try
        {
            SQLHelper.closeResultSet(rs2);
            SQLHelper.closeStatement(ps2);
        }
        catch(Exception excep)
        {
            excep = null;
        }
    }
    return(result2);
  }

  /**
   * A report filter whose filter id also exists in si_metric_filters counts as infolet level here.
   * processReportFilterDetails takes the report filters whose id is not in that table.
   */
  public Element processReportInfoletLevelFiltersDetails(Connection conn,
                                                          Element xml1,
                                                          Document document,
                                                          int reportid,
                                                          int flag) {
    ResultSet rs = null;
    PreparedStatement ps = null;
    String query = null;
    Element result = null;
    String table = "IUP-REPORT-METRIC-FILTERS";
    // Created before the try, so callers always receive an element.
    result = document.createElement("INFOLET_LEVEL_FILTER_DETAILS");
    try {

      document.createElement("INFOLET_LEVEL_FILTERS");
      String[][] arrayResult = createstringarray(conn, table);

      NodeList child_list2;
      //get the list of filters from the xml
      child_list2 = xml1.getElementsByTagName("INFOLET_LEVEL_FILTER");
      for (int i_filter = 0; i_filter <= child_list2.getLength() - 1;
           i_filter++) {
        Node child02 = child_list2.item(i_filter);

        //get the filter name from the xml
        String fil_name =
          getObjectName((Element)child02, "INFOLET_LEVEL_FILTER_NAME");
        //get the metric name from the xml
        String MetricName = getObjectName((Element)child02, "METRIC_NAME");

        // There is no failed_query branch here. reportid, even when it is 0, goes straight into
        // the query text.
        query =
                "SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,FILTER_NAME AS INFOLET_LEVEL_FILTER_NAME " +
                " FROM SI_REPORT_FILTERS rf WHERE FILTER_NAME =?" +
          " AND REPORT_ID=" + reportid +
          " and exists (select 1 from si_metric_filters where filter_id=rf.filter_id) and si_iup_sv.si_xml_get_metric_name(metric_id)=?";
        debuglog("IupXMLReport", "query" + query);
        ps = SQLHelper.prepareStatement(conn, query);
        if (ps != null) {
          // Values are bound in placeholder order: filter name, then infolet name.
          ps.setString(1, fil_name);
          ps.setString(2, MetricName);
          rs = SQLHelper.executeQuery(conn, ps);
          result.appendChild(combineXMLandDatabaseValues(rs,
                                                         (Element)child02,
                                                         document,
                                                         "INFOLET_LEVEL_FILTER",
                                                         arrayResult,
                                                         "INFOLET_LEVEL_FILTER",
                                                         table, conn));
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(ps);
        }
      } //end of all filter_count

      //all filters of the report, compared with the xml to find the nodes to delete
      query =
              "SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,FILTER_NAME AS INFOLET_LEVEL_FILTER_NAME " +
              " FROM SI_report_FILTERS rf WHERE report_ID=" + reportid +
        " and exists (select 1 from si_metric_filters where filter_id=rf.filter_id)";

      debuglog("IupXMLReport",
               "getting the filters available and compare it(find  the nodes for delete)");
      debuglog("IupXMLReport", "query=>" + query);
      ps = SQLHelper.prepareStatement(conn, query);
      if (ps != null) {
        rs = SQLHelper.executeQuery(conn, ps);
        // Rows are matched on METRIC_NAME and INFOLET_LEVEL_FILTER_NAME.
        result =
                checkNodesToDelete(result, GetResultsetNodes(rs, arrayResult, document,
                                                             "INFOLET_LEVEL_FILTER",
                                                             "DATABASE_XML"),
                                   xml1, "INFOLET_LEVEL_FILTER", document, arrayResult,
                                   new String[] {
                                     "METRIC_NAME", "INFOLET_LEVEL_FILTER_NAME"
                                   }, "INFOLET_LEVEL_FILTER", "SINGLENODE",
                                   table,  conn);
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(ps);
      }
    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Infolet Level Filter ",
               "Processing", "" + e);
    } finally{
        try
        {
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
        }
        catch(Exception excep)
        {
            excep = null;
        }
    }
    
    return result;
  }

  /**
   * Single-parameter variant. xml1 is one parameter node, and filterid and filtername identify its
   * filter. The result is a METRIC_FILTER_PARAMETERS element with FILTER_NAME as its first child,
   * followed by one merged node; no delete scan is made.
   */
  public Element processReportFilterParameterDetails(Connection conn,
                                                     Element xml1,
                                                     Document document,
                                                     int flag, int filterid,String filtername) {
    ResultSet rs = null;
    PreparedStatement ps = null;
    String query = null;
    Element result = document.createElement("METRIC_FILTER_PARAMETERS");
    Element FilterNameele = document.createElement("FILTER_NAME");
    String table = "IUP-FILTER_PARAMETERS";
    // Called outside the try, so a failure here reaches the caller instead of the errorlog below.
    String[][] arrayResult = createstringarray(conn, table);

    FilterNameele.appendChild(document.createCDATASection(filtername));
    // The FILTER_NAME child is added before the try, so it is present even when the merge fails.
    result.appendChild(FilterNameele);
    try {

      Element child02 = xml1;
      // Despite its name, this holds the PARAM_NAME value, which is bound as parameter_name.
      String MetricName =  getObjectName(child02, "PARAM_NAME");
      //to get the parameters available in the filter
      query = null;
      if (filterid != 0) {
        // DECODE maps a null or 0 drop_down to 2 and keeps any other value. For example, 0 becomes
        // 2 and 3 stays 3, and the code is then turned into display text. Dates are formatted as
        // dd-MON-yyyy.
        query =
                "SELECT " +
                "PARAMETER_NAME as PARAM_NAME,PARAMETER_SEQ AS SEQUENCE_NUMBER," +
                "si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE," +
                "DEFAULT_VALUE," +
                "si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME," +
                "si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN," +
                "si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN," +
                "si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE," +
                "TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE," +
                "TO_CHAR(END_DATE,'dd-MON-yyyy') as END_DATE," +
                "XML,COMMENTS,PARAMETER_DESC AS PARAM_DESC,PARAMETER_MANDATORY FROM   SI_FILTER_PARAMETERS WHERE  filter_id=" +
                filterid + " and parameter_name=?";
      }else{
        query = failed_query;
      }
      ps = SQLHelper.prepareStatement(conn, query );
      if (ps !=null){
        if (filterid != 0) {
          // Bound only for the real query, because failed_query has no placeholder.
          ps.setString(1, MetricName);
        }
        rs = SQLHelper.executeQuery(conn, ps );
        result.appendChild(combineXMLandDatabaseValues(rs, xml1, document,
                                                   "SINGLENODE", arrayResult,
                                                   "METRIC__FILTER_PARAMETER",
                                                   table, conn));
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(ps);
      }

    } catch (Exception e) {
      errorlog("IupXMLReport", "Processing   Report Level Filter Parameter",
               "Processing", "" + e);
    }
    finally{
            try
            {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(ps);
            }
            catch(Exception excep)
            {
                //do nothing
            }
    }
    return result;
  }

  /**
   * Flattens report filters so that each METRIC_PARAMETER becomes a METRIC_FILTER_PARAMETER node.
   * The node carries its filter's FILTER_NAME and METRIC_NAME plus sixteen copied values. For a
   * filter F on infolet M with parameters a and b, it returns two nodes, both with FILTER_NAME F
   * and METRIC_NAME M, and with PARAM_NAME a and b.
   */
  public Element prepareParameterElements(Element xml, Document document) {
    // These hold values from earlier siblings and are not reset per filter, so FILTER_NAME and
    // METRIC_NAME must come before the METRIC_PARAMETER children. MetricName starts as an empty
    // string, while filter_name starts as null.
    String filter_name = null, MetricName = "";
    Element report_metricElement = null, report_metric_filterpara = null;
    Element para_ele = null;
    Element child1 = null;

    // Picks up filters at any depth below the given element.
    NodeList child_list1 = xml.getElementsByTagName("METRIC_FILTER_REPORT");

    report_metric_filterpara =  document.createElement("FILTER_PARAMETER_DETAILS");
    for (int count = 0; count < child_list1.getLength(); count++) {
      child1 = (Element)child_list1.item(count);
      NodeList childs = child1.getChildNodes();
      for (int count2 = 0; count2 < childs.getLength(); count2++) {
        Node node2 = childs.item(count2);
        // FILTER_NAME has its own if, and the next test starts a new if/else chain. Since each
        // node has one name, at most one branch runs.
        if (node2.getNodeName().equals("FILTER_NAME")) {
          node2.getNodeName();
          filter_name = getTheNodeValue(node2);
        }
        if (node2.getNodeName().equals("METRIC_NAME")) {
          node2.getNodeName();
          MetricName = getTheNodeValue(node2);
        }
        else if (node2.getNodeName().equals("METRIC_PARAMETER")) {
            // Each METRIC_PARAMETER produces one node from the filter values remembered so far and
            // its own children.
            para_ele = (Element)node2;


          /*------ filter parameter node ----------*/
          report_metricElement =  document.createElement("METRIC_FILTER_PARAMETER");
          Element FilterNameele = document.createElement("FILTER_NAME");
          FilterNameele.appendChild(document.createCDATASection(filter_name));
          report_metricElement.appendChild(FilterNameele);

          Element MetricName_ele = document.createElement("METRIC_NAME");
          MetricName_ele.appendChild(document.createCDATASection(MetricName));
          report_metricElement.appendChild(MetricName_ele);

          String param_name = getObjectName(para_ele, "PARAM_NAME");
          Element param_name_ele = document.createElement("PARAM_NAME");
          param_name_ele.appendChild(document.createCDATASection(param_name));
          report_metricElement.appendChild(param_name_ele);


          String sequence_num = getObjectName(para_ele, "SEQUENCE_NUMBER");
          Element sequence_num_ele = document.createElement("SEQUENCE_NUMBER");
          sequence_num_ele.appendChild(document.createCDATASection(sequence_num));
          report_metricElement.appendChild(sequence_num_ele);

          String data_type = getObjectName(para_ele, "DATA_TYPE");
          Element data_type_ele = document.createElement("DATA_TYPE");
          data_type_ele.appendChild(document.createCDATASection(data_type));
          report_metricElement.appendChild(data_type_ele);

          String default_val = getObjectName(para_ele, "DEFAULT_VALUE");
          Element default_val_ele = document.createElement("DEFAULT_VALUE");
          default_val_ele.appendChild(document.createCDATASection(default_val));
          report_metricElement.appendChild(default_val_ele);

          String para_mode = getObjectName(para_ele, "PARAM_MODE");
          Element para_mode_ele = document.createElement("PARAM_MODE");
          para_mode_ele.appendChild(document.createCDATASection(para_mode));
          report_metricElement.appendChild(para_mode_ele);

          String source_infolet_name = getObjectName(para_ele, "SOURCE_INFOLET_NAME");
          Element source_infolet_name_ele = document.createElement("SOURCE_INFOLET_NAME");
          source_infolet_name_ele.appendChild(document.createCDATASection(source_infolet_name));
          report_metricElement.appendChild(source_infolet_name_ele);

          String source_infolet_column = getObjectName(para_ele, "SOURCE_INFOLET_COLUMN");
          Element source_infolet_column_ele = document.createElement("SOURCE_INFOLET_COLUMN");
          source_infolet_column_ele.appendChild(document.createCDATASection(source_infolet_column));
          report_metricElement.appendChild(source_infolet_column_ele);

          String source_infolet_display = getObjectName(para_ele, "SOURCE_DISPLAY_COLUMN");
          Element source_infolet_display_ele = document.createElement("SOURCE_DISPLAY_COLUMN");
          source_infolet_display_ele.appendChild(document.createCDATASection(source_infolet_display));
          report_metricElement.appendChild(source_infolet_display_ele);

          String LOV_TYPE = getObjectName(para_ele, "LOV_TYPE");
          Element LOV_TYPE_ele = document.createElement("LOV_TYPE");
          LOV_TYPE_ele.appendChild(document.createCDATASection(LOV_TYPE));
          report_metricElement.appendChild(LOV_TYPE_ele);

          String INCREMENTAL_KEY = getObjectName(para_ele, "INCREMENTAL_KEY");
          Element INCREMENTAL_KEY_ele = document.createElement("INCREMENTAL_KEY");
          INCREMENTAL_KEY_ele.appendChild(document.createCDATASection(INCREMENTAL_KEY));
          report_metricElement.appendChild(INCREMENTAL_KEY_ele);

          String START_DATE = getObjectName(para_ele, "START_DATE");
          Element START_DATE_ele = document.createElement("START_DATE");
          START_DATE_ele.appendChild(document.createCDATASection(START_DATE));
          report_metricElement.appendChild(START_DATE_ele);

          String END_DATE = getObjectName(para_ele, "END_DATE");
          Element END_DATE_ele = document.createElement("END_DATE");
          END_DATE_ele.appendChild(document.createCDATASection(END_DATE));
          report_metricElement.appendChild(END_DATE_ele);

          String XML = getObjectName(para_ele, "XML");
          Element XML_ele = document.createElement("XML");
          XML_ele.appendChild(document.createCDATASection(XML));
          report_metricElement.appendChild(XML_ele);

          String COMMENTS = getObjectName(para_ele, "COMMENTS");
          Element COMMENTS_ele = document.createElement("COMMENTS");
          COMMENTS_ele.appendChild(document.createCDATASection(COMMENTS));
          report_metricElement.appendChild(COMMENTS_ele);

          String PARAM_DESC = getObjectName(para_ele, "PARAM_DESC");
          Element PARAM_DESC_ele = document.createElement("PARAM_DESC");
          PARAM_DESC_ele.appendChild(document.createCDATASection(PARAM_DESC));
          report_metricElement.appendChild(PARAM_DESC_ele);

          // Read from PARAM_MANDATORY but written as PARAMETER_MANDATORY, the alias the database
          // queries use, so both sides of the merge share the tag.
          String PARAMETER_MANDATORY = getObjectName(para_ele, "PARAM_MANDATORY");
          Element PARAMETER_MANDATORY_ele = document.createElement("PARAMETER_MANDATORY");
          PARAMETER_MANDATORY_ele.appendChild(document.createCDATASection(PARAMETER_MANDATORY));
          report_metricElement.appendChild(PARAMETER_MANDATORY_ele);

          //To append the nodes
          report_metric_filterpara.appendChild(report_metricElement);
        } //end of else
      }
    }
    // Empty FILTER_PARAMETER_DETAILS when no filter has parameters.
    return report_metric_filterpara;
  }

    /**
     * Called from createResultXML. It merges each flattened filter parameter with its row in
     * SI_FILTER_PARAMETERS, then lists every report-level parameter row of the report for the
     * delete scan. Parameters of filters present in si_metric_filters are left out of both passes.
     */
    public Element processReportFilterParameterDetails(Connection cursor,
                                                       Element XMLtobecompared, Document doc, int report_id,
                                                       int metric_id) {
        // Created before the try, so callers always receive an element.
        Element processReport = doc.createElement("METRIC_FILTER_PARAMETERS");
        ResultSet result = null;
        PreparedStatement stmt = null;
        String configfiles = "IUP-FILTER_PARAMETERS";
        String[][] object_xml_mapping = null;
        String query = null;
        try {
            object_xml_mapping = createstringarray(cursor, configfiles);
            // The flattened element is built once. It drives the merge and is also the comparison
            // source for checkNodesToDelete.
            Element FiltParamparameterDoc_new = prepareParameterElements(
                    XMLtobecompared, doc);

            Element newparam = null;
            NodeList param = FiltParamparameterDoc_new
                    .getElementsByTagName("METRIC_FILTER_PARAMETER");

            // Merge every parameter node of the XML with its database row
            for (int i = 0; i <= param.getLength() - 1; i++) {
                Node nd_temp = param.item(i);
                Element param_ele = (Element) nd_temp;
                String filter_name = getObjectName(param_ele, "FILTER_NAME");
                // Looks up the filter id by report and filter name. An id of 0, as for a filter
                // not yet stored, switches to failed_query so the node keeps only its XML values.
                int FILTER_ID = convert.getReportFilterId(
                        cursor, report_id, filter_name);
                String param_name = getObjectName(param_ele, "PARAM_NAME");
                if (FILTER_ID != 0) {
                    // The filter name is rebuilt with a scalar subquery limited to this report, so
                    // each row carries the FILTER_NAME that the delete scan keys on.
                    query = new StringBuffer()
                            .append("SELECT (select filter_name from si_report_filters where filter_id=a.filter_id and report_id=")
                            .append(report_id)
                            .append(") as filter_name,")
                            .append("PARAMETER_NAME as PARAM_NAME,")
                            .append("PARAMETER_SEQ AS SEQUENCE_NUMBER,")
                            .append("si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,")
                            .append("DEFAULT_VALUE,")
                            .append("si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,")
                            .append("si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,")
                            .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,")
                            .append("si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE,")
                            .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                            .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
                            .append("XML,").append("COMMENTS,")
                            .append("PARAMETER_DESC AS PARAM_DESC,")
                            .append("PARAMETER_MANDATORY ")
                            .append("FROM   SI_FILTER_PARAMETERS A ")
                            .append("WHERE  filter_id=")
                            .append(FILTER_ID)
                            .append(" and parameter_name=?")
                            .append(" and A.filter_id not in ")
                            .append("(select filter_id from si_metric_filters) ")
                            .toString();
                } else {
                    query = failed_query;
                }
                stmt = SQLHelper.prepareStatement(cursor,
                        query);
                if (stmt != null) {
                    if (FILTER_ID != 0) {
                        stmt.setString(1, param_name);
                    }
                    result = SQLHelper.executeQuery(cursor, stmt);
                    Node new_node = combineXMLandDatabaseValues(result,
                            param_ele, doc, "SINGLENODE",
                            object_xml_mapping, "METRIC_FILTER_PARAMETER", configfiles, cursor);
                    // One merged node per flattened parameter, in XML order.
                    processReport.appendChild(new_node);
                    SQLHelper.closeResultSet(result);
                    SQLHelper.closeStatement(stmt);
                }
            }

            // Compare all database rows of the report with the XML to find nodes to delete
            if (report_id != 0) {
                // Every parameter of every report filter, restricted to filters absent from
                // si_metric_filters. The SELECT list matches the per-node query, in a different
                // order.
                query = new StringBuffer()
                        .append("SELECT (select filter_name from si_report_filters where filter_id=a.filter_id and report_id=")
                        .append(report_id)
                        .append(") as filter_name,")
                        .append("PARAMETER_NAME as PARAM_NAME,")
                        .append("si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN,")
                        .append("PARAMETER_SEQ AS SEQUENCE_NUMBER,")
                        .append("si_iup_sv.si_xml_get_ms_data_type(parameter_type) AS DATA_TYPE,")
                        .append("DEFAULT_VALUE,")
                        .append("si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME,")
                        .append("si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN,")
                        .append("\t   si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE,")
                        .append("TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE,")
                        .append("to_char(end_date,'dd-MON-yyyy') as END_DATE,")
                        .append("XML,")
                        .append("COMMENTS,")
                        .append("PARAMETER_DESC AS PARAM_DESC,")
                        .append("PARAMETER_MANDATORY ")
                        .append("FROM   SI_FILTER_PARAMETERS a ")
                        .append("WHERE  filter_id in (select filter_id from si_report_filters where report_id=")
                        .append(report_id)
                        .append(") and a.filter_id not in (select filter_id from si_metric_filters)")
                        .toString();
            } else {
                query = failed_query;
            }
            debuglog("IupXMLReport", query);
            stmt = SQLHelper.prepareStatement(cursor, query);
            if (stmt != null) {
                result = SQLHelper.executeQuery(cursor, stmt);
                // The database nodes use the same mapping and tag as the merged nodes, so
                // checkNodesToDelete can compare them field by field.
                newparam = GetResultsetNodes(result, object_xml_mapping,
                        doc, "METRIC_FILTER_PARAMETER", "DATABASE_XML");
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
                // A parameter is identified by filter name plus parameter name, so equal parameter
                // names under different filters are kept apart.
                String[] parameterunique = {"FILTER_NAME",
                        "PARAM_NAME"};
                processReport = checkNodesToDelete(processReport, newparam,
                        FiltParamparameterDoc_new, "METRIC_FILTER_PARAMETER",
                        doc, object_xml_mapping, parameterunique,
                        "METRIC_FILTER_PARAMETER", "SINGLENODE", configfiles, cursor);
            }

        } catch (Exception e) {
            errorlog("IupXMLReport",
                    "Processing   Report Level Filter Parameter", "Processing",
                    "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {
                // A failure while closing is logged here, where most finally blocks in the class
                // ignore it.
                errorlog("IupXMLReport",
                        "Processing   Report Level Filter Parameter",
                        "Processing", "" + e);
            }
        }
        return processReport;
    }

    /**
     * Report level filters are the rows of si_report_filters whose filter id is not in
     * si_metric_filters. Each XML filter is merged with its row, found by filter name and infolet
     * name, and then all such rows are scanned for deletion.
     */
    public Element processReportFilterDetails(Connection cursor,
                                              Element filterDocument_new, Document doc, int report_id,
                                              int metric_id) {
        // Created before the try, so callers always receive an element.
        Element processReport = doc.createElement("METRIC_FILTER_REPORTS");

        ResultSet result = null;
        PreparedStatement stmt = null;
        String query = null;
        String configfiles = "IUP-REPORT-FILTERS";
        try {
            String filter_name = null;
            String metric_name = null;
            Element newparam = null;
            NodeList filter = filterDocument_new
                    .getElementsByTagName("METRIC_FILTER_REPORT");
            String[][] object_xml_mapping = createstringarray(cursor,
                    configfiles);

            // Merge every filter node of the XML with its database row
            for (int i = 0; i <= filter.getLength() - 1; i++) {
                Node nd_temp = filter.item(i);
                Element param_ele = (Element) nd_temp;
                filter_name = getObjectName(param_ele, "FILTER_NAME");
                metric_name = getObjectName(param_ele, "METRIC_NAME");

                convert.getReportFilterId(
                        cursor, report_id, filter_name);

                if (report_id != 0) {
                    // The four NULL columns leave FILTER_DESCRIPTION, MASK_FLAG, MASK_VALUE and
                    // MANDATORY_FLAG empty on the database side, so only the XML can supply them.
                    query = new StringBuffer()
                            .append("SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,")
                            .append("FILTER_NAME,").append("EXPRESSION FILTER_EXPRESSION,")
                            .append("NULL AS    FILTER_DESCRIPTION,")
                            .append("NULL AS   MASK_FLAG,")
                            .append("NULL AS  MASK_VALUE,")
                            .append("NULL AS  MANDATORY_FLAG,").append("XML,")
                            .append("COMMENTS ").append("FROM   si_report_filters ")
                            .append("WHERE  report_id =").append(report_id)
                            .append(" AND FILTER_NAME=?")
                            .append(" and filter_id not in (select filter_id from si_metric_filters)")
                            .append(" and si_iup_sv.si_xml_get_metric_name(metric_id)=?")
                            .toString();
                } else {
                    query = failed_query;
                }
                debuglog("IupXMLReport", query);
                stmt = SQLHelper.prepareStatement(cursor,
                        query);
                if (stmt != null) {
                    if (report_id != 0) {
                        // Values are bound in placeholder order: filter name, then infolet name.
                        stmt.setString(1, filter_name);
                        stmt.setString(2, metric_name);
                    }
                    result = SQLHelper.executeQuery(cursor, stmt);
                    Node new_node = combineXMLandDatabaseValues(result,
                            param_ele, doc, "METRIC_FILTER_REPORT",
                            object_xml_mapping, "METRIC_FILTER_REPORT", configfiles, cursor);
                    processReport.appendChild(new_node);
                    SQLHelper.closeResultSet(result);
                    SQLHelper.closeStatement(stmt);
                }
            }

            // Compare all database rows of the report with the XML to find nodes to delete
            if (report_id != 0) {
                // All report level filters of the report, for the delete scan.
                query = new StringBuffer()
                        .append("SELECT si_iup_sv.si_xml_get_metric_name(metric_id) METRIC_NAME,")
                        .append("FILTER_NAME,").append("EXPRESSION FILTER_EXPRESSION,")
                        .append("NULL AS    FILTER_DESCRIPTION,")
                        .append("NULL AS   MASK_FLAG,")
                        .append("NULL AS  MASK_VALUE,")
                        .append("NULL AS  MANDATORY_FLAG,")
                        .append("XML,")
                        .append("COMMENTS ")
                        .append("FROM   si_report_filters ")
                        .append("WHERE  report_id =")
                        .append(report_id)
                        .append(" and filter_id not in (select filter_id from si_metric_filters)")
                        .toString();
            } else {
                query = failed_query;
            }

            debuglog("IupXMLReport", "sql=>" + query);
            stmt = SQLHelper.prepareStatement(cursor,
                    query);
            if (stmt != null) {
                result = SQLHelper.executeQuery(cursor, stmt);
                newparam = GetResultsetNodes(result, object_xml_mapping,
                        doc, "METRIC_FILTER_REPORT", "DATABASE_XML");
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
                // Filters are matched on FILTER_NAME alone, although the per-node query also
                // checks the infolet name.
                String[] filterunique = {"FILTER_NAME"};
                processReport = checkNodesToDelete(processReport, newparam,
                        filterDocument_new, "METRIC_FILTER_REPORT", doc,
                        object_xml_mapping, filterunique, "METRIC_FILTER_REPORT",
                        "SINGLENODE", configfiles, cursor);
            }

        } catch (Exception e) {
            errorlog("IupXMLReport", "Processing   Report Level Filter",
                    "Processing", "" + e);
        } finally {
            try {
                SQLHelper.closeResultSet(result);
                SQLHelper.closeStatement(stmt);
            } catch (Exception e) {
            }
        }

        return processReport;
    }

    /**
     * Flattens each nested COLUMN_DEFINITION into a flat one holding only the listed values.
     * Children of ORDERED_COLUMN, FORMAT_COLUMNS, CROSSTAB_COLUMN_TYPE and GROUP_REPORTS are
     * lifted out, so their tags line up with the column aliases of the database query.
     */
    private Element getReportColumnxml(Element columnDefinitionelement,
                                       Document doc) {
        Element column_xml = null;
        String groupname = null;
        String groupvalue = null;
        // The wrapper is created before the try, so a failure still returns the columns built so
        // far.
        column_xml = doc.createElement("COLUMN_DEFINITIONS");
        NodeList columnDefinitions = columnDefinitionelement
                .getElementsByTagName("COLUMN_DEFINITION");
        try {
            int j = columnDefinitions.getLength();
            // One output column per input column, even when none of its children match.
            for (int i = 0; i < j; i++) {
                Element column_tags = doc.createElement("COLUMN_DEFINITION");
                Node temp_1 = columnDefinitions.item(i);
                Element ele_1 = (Element) temp_1;
                NodeList nltemp = temp_1.getChildNodes();
                int j1 = nltemp.getLength();
                for (int p = 0; p < j1; p++) {
                    Node n1temp = nltemp.item(p);
                    String tagname = n1temp.getNodeName();
                    // COLUMN_LABEL, COLUMN_INFOLET_NAME and COLUMN_SEQUENCE are copied from the
                    // column's direct children.
                    if (tagname.equals("COLUMN_LABEL")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue(n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    if (tagname.equals("COLUMN_INFOLET_NAME")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue(n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    if (tagname.equals("COLUMN_SEQUENCE")) {
                        Element column_tag = doc.createElement("" + tagname);
                        column_tag.appendChild(doc
                                .createCDATASection(getTheNodeValue(n1temp)));
                        column_tags.appendChild(column_tag);
                    }
                    // Only the name, sort direction and sort order are lifted out of
                    // ORDERED_COLUMN; its other children are dropped.
                    if (tagname.equals("ORDERED_COLUMN")) {
                        NodeList orderedcolumn = n1temp.getChildNodes();
                        int orderedcolumnlenght = orderedcolumn.getLength();
                        for (int j2 = 0; j2 < orderedcolumnlenght; j2++) {
                            Node col_temp = orderedcolumn.item(j2);
                            String ordercolumnname = col_temp.getNodeName();
                            if (ordercolumnname
                                    .equals("ORDERED_COLUMN_NAME")
                                    || ordercolumnname
                                    .equals("SORT_DIRECTION")
                                    || ordercolumnname
                                    .equals("SORT_ORDER")) {
                                Element column_tag = doc.createElement(""
                                        + ordercolumnname);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue(col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // Format Columns

                    if (tagname.equals("FORMAT_COLUMNS")) {
                        NodeList formatcolumnlist = n1temp.getChildNodes();
                        int formatcolumnlength = formatcolumnlist.getLength();
                        for (int j3 = 0; j3 < formatcolumnlength; j3++) {
                            Node col_temp = formatcolumnlist.item(j3);
                            String colformatcolumn = col_temp.getNodeName();
                            if (colformatcolumn.equals("COLUMN_SIZE")
                                    || colformatcolumn.equals("ALIGNMENT")
                                    || colformatcolumn.equals("FORMAT_MASK")
                                    || colformatcolumn.equals("URL_LABEL")) {
                                Element column_tag = doc.createElement(""
                                        + colformatcolumn);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue(col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // CROSSTAB_COLUMN_TYPES and SEQUENCE_NUMBER are lifted out of the singular
                    // CROSSTAB_COLUMN_TYPE wrapper.
                    if (tagname.equals("CROSSTAB_COLUMN_TYPE")) {
                        NodeList CrosstabColumnlist = n1temp.getChildNodes();
                        int i4 = CrosstabColumnlist.getLength();
                        for (int j4 = 0; j4 < i4; j4++) {
                            Node col_temp = CrosstabColumnlist.item(j4);
                            String colcrosstab = col_temp.getNodeName();
                            if (colcrosstab.equals("CROSSTAB_COLUMN_TYPES")
                                    || colcrosstab
                                    .equals("SEQUENCE_NUMBER")) {
                                Element column_tag = doc.createElement(""
                                        + colcrosstab);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue(col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // group_reports
                    if (tagname.equals("GROUP_REPORTS")) {
                        NodeList grouplist = n1temp.getChildNodes();
                        int groupreportslenght = grouplist.getLength();
                        for (int j4 = 0; j4 < groupreportslenght; j4++) {
                            Node col_temp = grouplist.item(j4);
                            String colgroupreport = col_temp.getNodeName();
                            // The five grouping values are lifted out of GROUP_REPORTS under their
                            // own names.
                            if (colgroupreport.equals("GROUP_LEVEL")
                                    || colgroupreport
                                    .equals("GROUPING_COLUMN")
                                    || colgroupreport
                                    .equals("GROUP_SORT_DIRECTION")
                                    || colgroupreport
                                    .equals("GROUP_TYPE")
                                    || colgroupreport
                                    .equals("DATA_SORT_ORDER")) {
                                Element column_tag = doc.createElement(""
                                        + colgroupreport);
                                column_tag.appendChild(doc
                                        .createCDATASection(getTheNodeValue(col_temp)));
                                column_tags.appendChild(column_tag);
                            }
                        }
                    }
                    // selected _totals
                    if (tagname.equals("SELECTED_TOTALS")) {
                        // Each child of SELECTED_TOTALS is a GROUP_NAME/GROUP_VALUE pair, turned
                        // into an element named by the group name. For example, GROUP_NAME SUM
                        // with GROUP_VALUE Y becomes SUM holding Y, matching the SUM, COUNT, AVG,
                        // MAX, MIN, PAGE_TOTAL and REPORT_TOTAL aliases of the column query.
                        NodeList selectednode = n1temp.getChildNodes();
                        int selectednodelenght = selectednode.getLength();
                        for (int j4 = 0; j4 < selectednodelenght; j4++) {
                            NodeList colselectedtotal = (selectednode
                                    .item(j4)).getChildNodes();
                            int selectednodelist = colselectedtotal.getLength();
                            for (int a = 0; a < selectednodelist; a++) {
                                Node col_temp = colselectedtotal.item(a);
                                String colname = col_temp.getNodeName();
                                if (colname.equals("GROUP_NAME")) {
                                    groupname = getTheNodeValue(col_temp);
                                } else if (colname.equals("GROUP_VALUE")) {
                                    groupvalue = getTheNodeValue(col_temp);
                                }
                            }
                            // the group name becomes the tag, the group value its content
                            if (groupname != null) {
                                // A GROUP_NAME that is not a legal XML name makes createElement
                                // throw. The catch logs it, and the columns built so far are
                                // returned.
                                Element column_tag = doc
                                        .createElement(groupname);
                                column_tag.appendChild(doc
                                        .createCDATASection(groupvalue));
                                column_tags.appendChild(column_tag);
                            }
                            // Cleared for each entry, so an entry without GROUP_NAME, such as a
                            // whitespace text node, adds nothing instead of repeating the previous
                            // pair.
                            groupname = null;
                            groupvalue = null;

                        }
                    }

                }

                // The flat column is appended even when it ends up empty.
                column_xml.appendChild(column_tags);
            }
            return column_xml;
        } catch (Exception e) {
            errorlog("IupXMLReport", "Processing   Report Column", "Processing",
                    "" + e);
        }

        return column_xml;

    }

	
	
	
	
	
	//To process the Report Column Details
	public Element processReportColumnDetails(Connection conn,
	Element documentelement, Document doc, int report_id,
	int metrid_id, int enterprise_id, String report_type) {
		// Merges every flattened column with its SI_REPORT_COLUMNS row and then scans all columns
		// of the report for deletion. report_type switches the crosstab columns of the query on or
		// off.
		ResultSet rsDatabaseXML = null;
		PreparedStatement pstmtDatabaseXML = null;
		String xmlname = null;
		String xquery = null;
		NodeList nlReportColumns = null;
		
		int column_seq = 0;
		xmlname = "IUP-REPORT-COLUMNS";
		
		Element reportColumnDetails = doc
		.createElement("REPORT_COLUMN_DETAILS");
		
		try {
			
			String[][] databasevaluekey = createstringarray(conn, xmlname);
			// Columns are flattened first, so each node exposes ORDERED_COLUMN_NAME and
			// COLUMN_INFOLET_NAME directly.
			nlReportColumns = getReportColumnxml(documentelement, doc)
			.getElementsByTagName("COLUMN_DEFINITION");
			for (int i = 0; i <= nlReportColumns.getLength() - 1; i++) {
				Node node = nlReportColumns.item(i);
				String order_column_name = getObjectName((Element) node,
				"ORDERED_COLUMN_NAME");
				String column_infolet_name = getObjectName((Element) node,
				"COLUMN_INFOLET_NAME");
				ConvertData datapo = new ConvertData();
				// The column sequence is resolved within metrid_id, the report's own infolet, and
				// becomes part of the row filter.
				column_seq = datapo.getMetricSeq(conn, metrid_id,
				order_column_name);
				debuglog("IupXMLReport", "order column_seq.." + column_seq);
				if (report_id != 0) {
					// Codes become the text the XML uses. descending 1 and 2 become Ascending and
					// Descending; alignment 1, 2 and 3 become LEFT, CENTER and RIGHT, with LEFT as
					// the default; group_type 1, 2 and 3 become their labels. SUMMATION_FLAG is
					// exposed as SUM, AVG_FLAG as COUNT, MIN_FLAG as REPORT_TOTAL and MAX_FLAG as
					// PAGE_TOTAL, which are the names processReportColumnsDBchange reads back.
					xquery = "SELECT COLUMN_SEQUENCE,column_label,si_iup_sv.si_xml_get_metric_name(metric_id) COLUMN_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) ordered_column_name,DECODE(descending,1,'Ascending', 2, 'Descending',descending,'') sort_direction,column_size,DECODE(alignment,1,'LEFT',2, 'CENTER',3, 'RIGHT', 'LEFT') alignment,format_mask,url_label,NVL(SUMMATION_FLAG,'N')\tSUM,NVL(AVG_FLAG,'N') COUNT,NVL(AGGR_AVG_FLAG,'N') AVG,NVL(AGGR_MAX_FLAG,'N') MAX,\tNVL(AGGR_MIN_FLAG,'N') MIN,NVL(GROUP_BY,0) GROUP_LEVEL,DECODE(group_type, 1,'Group left',2,'Group left (suppress repeats)','3','Display in header') GROUP_TYPE,SORT_ORDER,DATA_SORT_ORDER,NVL(MIN_FLAG,'N') REPORT_TOTAL,NVL(MAX_FLAG,'N')  PAGE_TOTAL,"
					+"DECODE(?,'Crosstab Report',"
					+ "DECODE(sort_order,1,'HORIZONDALCOLUMN',2,'VERTICALCOLUMN',3,'DATACOLUMN')) CROSSTAB_COLUMN_TYPES," +
							"DECODE(?,'Crosstab Report',DECODE(sort_order,1,ROW_FIELD_SEQUENCE,2,COLUMN_FIELD_SEQUENCE,3,0)) SEQUENCE_NUMBER," +
									"si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) GROUPING_COLUMN,"+
									"DECODE(descending,1,'Ascending', 2, 'Descending',descending," +
											"'') GROUP_SORT_DIRECTION FROM SI_REPORT_COLUMNS where report_id="
					+ report_id + " and column_sequence=" + column_seq
					+ " AND si_iup_sv.si_xml_get_metric_name(metric_id)='"
					+ formatGivenName(column_infolet_name)
					+ "' AND si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence)='"
					+ formatGivenName(order_column_name) + "'";
				} else {
					xquery = failed_query;
				}
				debuglog("IupXMLReport", "report column query.." + xquery);
				pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
				
				if (pstmtDatabaseXML != null) {
					if (report_id != 0) {
						// Both placeholders receive report_type, and only Crosstab Report fills
						// CROSSTAB_COLUMN_TYPES and SEQUENCE_NUMBER. For example, sort_order 2
						// gives VERTICALCOLUMN with SEQUENCE_NUMBER taken from
						// COLUMN_FIELD_SEQUENCE. Any other report type leaves both values null.
						pstmtDatabaseXML.setString(1, report_type);
						pstmtDatabaseXML.setString(2, report_type);
					}
					rsDatabaseXML = SQLHelper.executeQuery(conn,
					pstmtDatabaseXML);
					// One merged COLUMN_DEFINITION per flattened column, in XML order.
					reportColumnDetails.appendChild(combineXMLandDatabaseValues(
					rsDatabaseXML, (Element) node, doc,
					"COLUMN_DEFINITION", databasevaluekey,
					"COLUMN_DEFINITION", xmlname, conn));
					SQLHelper.closeResultSet(rsDatabaseXML);
					SQLHelper.closeStatement(pstmtDatabaseXML);
				}
			}//end for
			
			// All columns of the report, checked against the XML for columns to delete
			if (report_id != 0) {
				// The same SELECT list without the per-column filter, so it returns every column
				// of the report.
				xquery = "SELECT COLUMN_SEQUENCE,column_label,si_iup_sv.si_xml_get_metric_name(metric_id) COLUMN_INFOLET_NAME,si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) ordered_column_name,DECODE(descending,1,'Ascending', 2, 'Descending',descending,'') sort_direction,column_size,DECODE(alignment,1,'LEFT',2, 'CENTER',3, 'RIGHT', 'LEFT') alignment,format_mask,url_label,NVL(SUMMATION_FLAG,'N')\tSUM,NVL(AVG_FLAG,'N') COUNT,NVL(AGGR_AVG_FLAG,'N') AVG,NVL(AGGR_MAX_FLAG,'N') MAX,\tNVL(AGGR_MIN_FLAG,'N') MIN,NVL(GROUP_BY,0) GROUP_LEVEL,DECODE(group_type, 1,'Group left',2,'Group left (suppress repeats)','3','Display in header') GROUP_TYPE,SORT_ORDER,DATA_SORT_ORDER,NVL(MIN_FLAG,'N') REPORT_TOTAL,NVL(MAX_FLAG,'N')  PAGE_TOTAL,"
				+"DECODE(?,'Crosstab Report',"
				+ "DECODE(sort_order,1,'HORIZONDALCOLUMN',2,'VERTICALCOLUMN',3,'DATACOLUMN')) CROSSTAB_COLUMN_TYPES," +
				"DECODE(?,'Crosstab Report',DECODE(sort_order,1,ROW_FIELD_SEQUENCE,2,COLUMN_FIELD_SEQUENCE,3,0)) SEQUENCE_NUMBER," +
				"si_iup_sv.si_xml_get_metric_column_name(metric_id, column_sequence) GROUPING_COLUMN,"+
				"DECODE(descending,1,'Ascending', 2, 'Descending',descending," +
						"'') GROUP_SORT_DIRECTION FROM SI_REPORT_COLUMNS where report_id="
				+ report_id;
			} else {
				xquery = failed_query;
			}
			debuglog("IupXMLReport", "report column query.." + xquery);
			pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
			
			if (pstmtDatabaseXML != null) {
				if (report_id != 0) {
					pstmtDatabaseXML.setString(1, report_type);
					pstmtDatabaseXML.setString(2, report_type);
				}
				rsDatabaseXML = SQLHelper.executeQuery(conn,
				pstmtDatabaseXML);
				Element nlResultSet = GetResultsetNodes(rsDatabaseXML,
				databasevaluekey, doc, "COLUMN_DEFINITION", "DATABASE_XML");
				// The delete scan compares against the raw document element, not the flattened
				// list, keyed on COLUMN_INFOLET_NAME and ORDERED_COLUMN_NAME.
				reportColumnDetails = checkNodesToDelete(reportColumnDetails,
				nlResultSet, documentelement,
				"COLUMN_DEFINITION", doc, databasevaluekey,
				new String[] { "COLUMN_INFOLET_NAME",
				"ORDERED_COLUMN_NAME" }, "COLUMN_DEFINITION",
				"SINGLENODE", xmlname, conn);
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			}
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report Column", "Processing", ""
			+ e);
		} finally {
			try {
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			} catch (Exception e) {
			}
		}
		return reportColumnDetails;
	}

	//Getting ResultXml
	public String createResultXML(Connection conn, String xmlData) {
		// createResultXML reads the report's name, owner and infolet from the header and resolves
		// their ids within the inherited enterpriseid. It then builds the merged result document
		// section by section.
		ResultSet rsDatabaseXML = null;
		PreparedStatement pstmtDatabaseXML = null;
		String resultXML = null;
		String xmlname = null;
		String xquery = null;
		xmlname = "IUP-REPORTS";
		try {
			// A fresh document receives the merged tree. The input document is only read.
			Document retDoc = createSystemiXML();
			Element documentelement = parseSysmtemiXML(xmlData)
			.getDocumentElement();
			
			
			// The result root takes the same name as the input root.
			Element reportDetails = retDoc.createElement(documentelement
			.getNodeName());
			// Holds the input's RESULT_XML text until it is replaced by the result name. If a
			// later step throws, the caller gets that text back, or null if parsing itself failed.
			resultXML = getObjectName(documentelement, "RESULT_XML");
			String object_name = getObjectName(documentelement,
			"REPORT_NAME");
			debuglog("IupXMLReport", "object name" + object_name);
			String user_name = getObjectName(documentelement, "USER_NAME");
			debuglog("IupXMLReport", "Report owner=>" + user_name);
			String report_type = getObjectName(documentelement,
			"REPORT_TYPE");
			
			String infolet_name = getObjectName(documentelement,
			"INFOLET_NAME");
			debuglog("IupXMLReport", "Infolet name=>" + infolet_name);
			getObjectName(documentelement, "VERSION_NUMBER");
			
			int report_user_id = 0;
			ConvertData data = new ConvertData();
			// enterpriseid must already be set by the entry point, because every id below is
			// resolved within it.
			report_user_id = data.getUserId(conn, enterpriseid, user_name);
			int metricid = 0;
			// 0 when no such report is found. Every section then falls back to failed_query, apart
			// from the infolet filters, which query with id 0.
			int report_id = data.getReportId(conn, object_name,
			report_user_id,enterpriseid);
			metricid =  data.getMetricId(conn,
			enterpriseid, infolet_name);
			// Fetches the header row of the report owned by that user. report_type codes 1, 4, 2
			// and 3 become Tabular, Group, Crosstab and Vertical Report, the inverse of the
			// mapping in processReportDetailsDBchange. shared_flag 1 becomes Y.
			xquery = "SELECT SIRT.report_name,SIRT.report_title,(SELECT user_name FROM SI_USERS_T WHERE user_id=siur.user_id) USER_NAME,SIRT.report_description,"
			+ "DECODE(SIRT.shared_flag,1,'Y','N') shared_flag,"
			+ "si_iup_sv.si_xml_get_metric_name(SIRT.metric_id) infolet_name,"
			+ "DECODE(SIRT.report_type, 1, 'Tabular Report', 4, 'Group Report', 2, 'Crosstab Report', 3, 'Vertical Report') report_type,SIRT.records_per_page,SIRT.template_name,TO_CHAR(sirt.start_date, 'yyyy-mm-dd\"T\"HH:MI:SS') as start_date,TO_CHAR(sirt.end_date, 'yyyy-mm-dd\"T\"HH:MI:SS') as end_date,"
			+ "SIRT.XML,SIRT.COMMENTS,(SELECT report_name FROM SI_REPORTS_T WHERE report_id=SIRT.source_report_id) AS "
			+ " SOURCE_REPORT_NAME,(SELECT user_name FROM SI_USERS_T WHERE user_id=(SELECT user_id FROM SI_USER_REPORTS "
			+ " WHERE report_id=SIRT.source_report_id)) SOURCE_REPORT_USER_NAME,DISPLAY_PROPERTIES_XML "
			+ "FROM SI_REPORTS_T sirt,SI_USER_REPORTS siur "
			+ " WHERE siur.report_id=sirt.report_id and user_id="
			+report_user_id+ " and report_name='" + formatGivenName(object_name) + "'";
			debuglog("IupXMLReport", "Report Query.." + xquery);
			pstmtDatabaseXML = SQLHelper.prepareStatement(conn, xquery);
			
			if (pstmtDatabaseXML != null) {
				rsDatabaseXML = SQLHelper.executeQuery(conn,
				pstmtDatabaseXML);
				// Merged header node, built with the IUP-REPORTS mapping.
				reportDetails.appendChild(combineXMLandDatabaseValues(
				rsDatabaseXML, documentelement, retDoc, "REPORT_SPEC",
				createstringarray(conn, xmlname), "REPORT_DETAILS",
				xmlname, conn));
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			}
			
			// Columns Report
			reportDetails.appendChild(processReportColumnDetails(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_type));
			
			// Filters Report column
			reportDetails.appendChild(processReportFilterDetails(conn,
			documentelement, retDoc, report_id, metricid));
			
			// Parameters Report column
			reportDetails.appendChild(processReportFilterParameterDetails(
			conn, documentelement, retDoc, report_id,
			metricid));
			
			// InfoletFilters Report column
			reportDetails.appendChild(processReportInfoletLevelFiltersDetails(
			conn, documentelement, retDoc, report_id,
			metricid));
			
			// Color Report column
			reportDetails.appendChild(processReportColorConditions(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid));
			
			// Related Reports
			reportDetails.appendChild(processReportRelatedReports(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_user_id));
			// Related Reports parameters
			reportDetails.appendChild(processReportRelatedReportsParameters(
			conn, documentelement, retDoc, report_id,
			metricid, enterpriseid, report_user_id));
			
			// Related Forms
			reportDetails.appendChild(processReportRelatedForms(conn,
			documentelement, retDoc, report_id, metricid,
			enterpriseid, report_user_id));
			
			// Sections follow the header in a fixed order: columns, report filters, filter
			// parameters, infolet filters, color conditions, related reports, their parameters,
			// related forms and, last, their parameters.
			reportDetails.appendChild(processReportRelatedFormsParameters(
			conn, documentelement, retDoc, report_id,
			metricid, enterpriseid, report_user_id));
			
			// getUpdatedElement runs over the finished tree before it is written.
			Element retElement = getUpdatedElement(reportDetails, retDoc);
			// The result is named after the input plus .result. importReportObject and the other
			// callers pass this returned name straight to parseSysmtemiXML.
			resultXML = xmlData + ".result";
			IupXMLlayer.documentToString(retDoc, retElement, resultXML);
			
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report", "createResultXML", ""
			+ e);
		} finally {
			try {
				SQLHelper.closeResultSet(rsDatabaseXML);
				SQLHelper.closeStatement(pstmtDatabaseXML);
			} catch (Exception e) {
			}
		}
		return resultXML;
	}
	/**
	 * Returns the rows of one section as maps, for showExecutionPlan. info selects the section by
	 * the first column of objectListArray; an unknown key leaves the result null.
	 */
	public ArrayList processReportDetails(
	Connection conn, String xmlData, String info) {
		ArrayList arDatabaseXML = null;
		String xmlname = null;
		String[][] databasevaluekey = null;
		xmlname = "IUP-REPORTS";
		try {
			Element documentelement = parseSysmtemiXML(xmlData).getDocumentElement();
			// String.equals with a null info would throw, and the catch below then logs it and
			// returns null.
			if (info.equals("ByDefault")) {
				databasevaluekey = createstringarray(conn, xmlname);
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "REPORT_DETAILS",
				conn);
			} else if (info.equals("reportcolumns")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-COLUMNS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "COLUMN_DEFINITION", conn);
				
			} else if (info.equals("reportfilters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FILTERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "METRIC_FILTER_REPORT", conn);
				
			} else if (info.equals("filterparameters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-FILTER_PARAMETERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"METRIC_FILTER_PARAMETER", conn);
			} else if (info.equals("infoletfilters")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-METRIC-FILTERS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey, "INFOLET_LEVEL_FILTER", conn);
			} else if (info.equals("colorconditions")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-COLOR-CONDITIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"CREATE_COLOR_CONDITIONS", conn);
			} else if (info.equals("relatedreports")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-RELATIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_REPORTS", conn);
			} else if (info.equals("relatedreportsdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-REPORT-RELATIONS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_REPORTS_DETAILS", conn);
			} else if (info.equals("relatedformdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FORMS");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_FORMS", conn);
			} else if (info.equals("relatedformparamdetails")) {
				databasevaluekey = createstringarray(conn,
				"IUP-REPORT-FORMS_PARAM");
				arDatabaseXML = getArrayList(documentelement,
				databasevaluekey,
				"ASSOSIATED_FORMS_PARAMETERS", conn);
			}
			// A parse or mapping failure is logged, and null or the list built so far is returned.
			return arDatabaseXML;
			
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Processing   Report", "ShowexecutionPlan", ""
			+ e);
		}
		return arDatabaseXML;
	}
	
	/**
	 * Callers pass the report id, infolet id, owner user id and enterprise id, so i_operation
	 * receives the infolet id and columns_uuid the user id. The report id is returned unchanged in
	 * every case.
	 */
	public int processReportColorConditionsDBchange(
	Connection conn, HashMap h, int report_id,
	int i_operation, int columns_uuid, int enterprise_id) {
		CallableStatement ps = null;
		String databasexml = null;
		String xmlname = null;
		int return_status = report_id;
		xmlname = "IUP-REPORT-COLOR-CONDITIONS";
		String operation = null;
		try {
			
			// The empty prefix turns every map value into a string, and an absent value becomes
			// the text null. For example, a row without METRIC_NAME makes getMetricId look up the
			// name null.
			databasexml = "".toString();
			operation = "" + getOperationdetails(conn, xmlname,
			databasexml + h.get("IUP_MESSAGE"));
			// No Change skips the procedure. Any other operation goes through it, with the
			// operation as x_mode.
			if (!operation.equals("No Change")) {
				debuglog("IupXMLReport", "Operation FOR color condition:"
				+ operation);
				ConvertData data=new ConvertData();
				// The column sequence is looked up in the infolet named by METRIC_NAME. The
				// condition id is then found by report, condition name and that sequence.
				int column_seq = data.getMetricSeq(conn, data
				.getMetricId(conn, enterprise_id, databasexml
				+ h.get("METRIC_NAME")), databasexml
				+ h.get("COLUMN_NAME"));
				HashMap incoming_values = new HashMap();
				int conditionid =data
				.getReportConditionId(conn,report_id, databasexml
				+ h.get("COLOR_CONDITION_NAME"), column_seq);
				// The operation text is passed unchanged; unlike the filter methods, INSERT is not
				// renamed.
				incoming_values.put("x_mode", operation);
				incoming_values.put("x_report_id",
				String.valueOf(report_id));
				incoming_values.put("x_condition_id", String
				.valueOf(conditionid));
				incoming_values.put("x_condition_name", h
				.get("COLOR_CONDITION_NAME"));
				incoming_values.put("x_column_seq", String
				.valueOf(column_seq));
				incoming_values.put("x_condition", h
				.get("COLOR_CONDITION_EXPRESSION"));
				incoming_values.put("x_text_color", String.valueOf(h
				.get("TEXT_COLOR")));
				incoming_values.put("x_fill_color", h
				.get("FILL_COLOR"));
				// Yes becomes Y, and anything else, including an absent value, becomes N,
				// reversing the DECODE in processReportColorConditions.
				if ((databasexml + h.get("ENTIRE_ROW")).equals("Yes"))
					incoming_values.put("x_entire_row", "Y");
				else
					incoming_values.put("x_entire_row", "N");
				incoming_values.put("x_created_by", String
				.valueOf(IupXMLReport.createdby));
				incoming_values.put("x_last_updated_by", String
				.valueOf(IupXMLReport.lastupdatedby));
				incoming_values.put("x_xml", h.get("XML"));
				incoming_values.put("x_comments", h
				.get("COMMENTS"));
				debuglog("IupXMLReport",
				"Executing the Report color Conditions");
				ps = SQLHelper.prepareCallableStatement(conn,
				report_colo_conditions,
				report_colo_conditions_paramtypes,
				STORED_PROC_NAME_REPORT_COLORS, incoming_values,
				false);
				ps.execute();
				// Position 14 is the error code and 15 the message. A non-zero code rolls back;
				// otherwise the change commits at once, so each condition is its own transaction.
				int x_error_code = ps.getInt(14);
				String x_error_message = ps.getString(15);
				ps.close();
				if (x_error_code != 0) {
					conn.rollback();
					errorlog("IupXMLReport",
					"Importing   Report Color Condition.."
					+ h.get("COLOR_CONDITION_NAME"),
					operation, ""
					+ x_error_message);
				} else
					conn.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport",
			"Importing   Report Color Condition.."
			+ h.get("COLOR_CONDITION_NAME"),
			operation, "" + e);
		} catch (Exception e) {
			errorlog("IupXMLReport",
			"Importing   Report Color Condition.."
			+ h.get("COLOR_CONDITION_NAME"),
			operation, "" + e);
		} finally {
			try {
				// If preparing the call threw, ps is null, and this catch absorbs the resulting
				// exception.
				ps.close();
			} catch (Exception e) {
			}
		}
		return return_status;
	}//end processReportColorConditionsDBchange
	
	/**
	 * Filter parameters are written by IupXMLInfolet. Callers pass the filter id from
	 * getReportFilterId in the report_id position, and the enterprise id is copied into the
	 * helper's field before the call.
	 */
	public int processMetricFilterParamDBChange(
	Connection conn, HashMap h, int report_id, int enterprise_id) {
		IupXMLInfolet i_infolet = new IupXMLInfolet();
		i_infolet.enterpriseid = enterprise_id;
		return i_infolet.processMetricFilterParamDBChange(conn, h,
		report_id, enterprise_id);
	}//end processMetricFilterParamDBChange

	/**
	 * Applies a change of a drill-down form parameter of a report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportFormDrillDownParameterDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		// Callers pass the report id, its infolet id, the owner user id and the enterprise id, so
		// scope_id is the enterprise used to resolve the form name.
		int reportId=currentreportId;		
		CallableStatement stmt = null;

		String dbchanges = "";

		String iup_message="";

		// Computed before the try, so a failure in getOperationdetails reaches the caller's catch.
		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-FORMS_PARAM", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		// No Change returns before any lookup or database write.
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		int child_form_id = convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("FORM_NAME"));
		
		// Both column sequences are resolved within the child form, not within the report's
		// infolet.
		int input_column_seq  = convert.getMetricSeq(connection, child_form_id, dbchanges+DBChageRecord.get("INPUT_COLUMN_NAME"));
		int display_column_seq  = convert.getMetricSeq(connection, child_form_id, dbchanges+DBChageRecord.get("DISPLAY_COLUMN_NAME"));
		// The creation date comes from the XML through getDateTime; the last update date comes
		// from getSystemDate.
		String creation_date	 = convert.getDateTime(connection,dbchanges+DBChageRecord.get("CREATION_DATE"));
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		String form_report_flag="F";

		// INSERT is sent as UPDATE. importReportRelationShipObject runs
		// processReportFormDrillDownDBChange over every form before this method, so the form link
		// already exists when its parameters arrive.
		if(iup_message.equals("INSERT")) iup_message = "UPDATE";
		try {
			 
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
			HashMap param_values=new HashMap();
			// F marks the row as a form link in the shared procedure.
			param_values.put("x_form_report_flag",form_report_flag);
			param_values.put("x_mode", iup_message);
			param_values.put("x_form_parent_report_id", String.valueOf(reportId));  
			param_values.put("x_form_child_form_id", String.valueOf(child_form_id)); 
			param_values.put("x_form_last_updated_by", String.valueOf(createdby));  
			param_values.put("x_form_last_update_date", last_update_date);    
			param_values.put("x_form_created_by", String.valueOf(lastupdatedby));    
			param_values.put("x_form_creation_date", creation_date);	  
			param_values.put("x_form_xml", xml);				  
			param_values.put("x_form_comments", comments);			  
			param_values.put("x_url_param", DBChageRecord.get("URL_PARAM"));
			param_values.put("x_input_column_seq", String.valueOf(input_column_seq));
			param_values.put("x_display_column_seq", String.valueOf(display_column_seq));
			param_values.put("x_input_value", DBChageRecord.get("INPUT_VALUE"));
			param_values.put("x_parameter_name", DBChageRecord.get("PARAMETER_NAME"));
			param_values.put("x_infocenter_name", DBChageRecord.get("INFOCENTER_NAME"));
			
			IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated form  Relationship"); 
			stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
			stmt.execute();
		
			
			// Positions 18 and 19 of report_rel_forms are the error code and message.
			int error_code=stmt.getInt(18);
	    	String error_msg=stmt.getString(19);

	    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
			stmt.close();
		
			// Each parameter row commits or rolls back on its own.
			if (error_code != 0) {
				connection.rollback();			
				errorlog("IupXMLReport","Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + error_msg);
			}  else {
				//commit
				connection.commit(); 
			}
			
		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + e);			
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Form Parameters.."+"Form Name.."+DBChageRecord.get("FORM_NAME") + " columnName.."+DBChageRecord.get("INPUT_COLUMN_NAME"), iup_message, dbchanges + e);			
		} finally {
			try {
				// If preparing the call threw, stmt is null, and the empty catch absorbs the
				// resulting exception.
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;

  }

	/**
	 * Applies a change of a drill-down form related to a report.
	 *
	 * @return the report id that was passed in
	 */
		public int processReportFormDrillDownDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		// A form link goes through the procedure for INSERT and DELETE. A direct UPDATE of
		// SI_REPORTS_RELATED_FORMS then sets the creation date, URL parameter, infocenter and
		// display order, for both UPDATE and INSERT.
		int reportId=currentreportId;
		int child_form_id=0;
		String sql=null;
		CallableStatement stmt = null;

		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-FORMS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		// No Change returns before any lookup or database write.
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		String creation_date	 = convert.getDateTime(connection,dbchanges+DBChageRecord.get("CREATION_DATE"));
		//Drill down
		child_form_id = convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("FORM_NAME"));
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		String form_report_flag="F";

		try {
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
			// DELETE goes only through the procedure. UPDATE skips it and is handled by the
			// statement further down.
			if (iup_message.equals("INSERT") || iup_message.equals("DELETE")) {
				HashMap param_values=new HashMap();
				IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_metric_id:" + child_form_id);
				param_values.put("x_form_report_flag",form_report_flag);
				param_values.put("x_mode",iup_message);
				param_values.put("x_form_parent_report_id",String.valueOf(reportId));
				param_values.put("x_form_child_form_id",String.valueOf(child_form_id));
				param_values.put("x_form_last_updated_by",String.valueOf(createdby));
				param_values.put("x_form_last_update_date",last_update_date);    
				param_values.put("x_form_created_by",String.valueOf(lastupdatedby));    
				param_values.put("x_form_creation_date",creation_date);	  
				param_values.put("x_form_xml",xml);				  
				param_values.put("x_form_comments",comments);			  
				param_values.put("x_url_param",DBChageRecord.get("URL_PARAM"));
				// A plain form link has no parameter, so both column sequences are 0 and the input
				// value is a single space.
				param_values.put("x_input_column_seq",String.valueOf("0"));
				param_values.put("x_display_column_seq",String.valueOf("0"));
				param_values.put("x_display_order", DBChageRecord.get("DISPLAY_ORDER"));
				param_values.put("x_input_value"," ");
				param_values.put("x_parameter_name","");
				param_values.put("x_infocenter_name",DBChageRecord.get("INFOCENTER_NAME"));
				
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated form  Relationship"); 
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
				stmt.execute();
			
				
				int error_code=stmt.getInt(18);
		    	String error_msg=stmt.getString(19);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				// A non-zero code rolls back and logs; zero commits this link on its own.
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}


			} // end of delete/insert
			// For INSERT this runs right after the procedure call, even when that call rolled
			// back.
			if (iup_message.equals("UPDATE") || iup_message.equals("INSERT")) {
				int displayorder = 1;
				int location_id = 1;
				sql = "UPDATE SI_REPORTS_RELATED_FORMS SET CREATION_DATE=?,URL_PARAM=?,INFOCENTER_NAME=?,display_order=?  WHERE PARENT_REPORT_ID=? AND CHILD_FORM_ID=?";
				// The keys are listed in placeholder order: date, URL parameter, infocenter,
				// display order, report id and form id.
				String[] params = { "x_date", "URL_PARAM", "INFOCENTER_NAME", "display_order", "reportId", "child_metric_id" };
				HashMap param_values=new HashMap();
				param_values.put("x_date",creation_date);
				param_values.put("URL_PARAM",DBChageRecord.get("URL_PARAM"));
				param_values.put("INFOCENTER_NAME",DBChageRecord.get("INFOCENTER_NAME"));
				param_values.put("reportId",String.valueOf(reportId));
				param_values.put("child_metric_id",String.valueOf(child_form_id));
				param_values.put("display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				 // Types follow the same order as params and the placeholders: one date, two
				 // strings and three integers.
				 final int[][] paramTypes = { { Types.DATE, 0 },
				 { Types.VARCHAR , 0 },
				 { Types.VARCHAR , 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 } };
				stmt = SQLHelper.prepareCallableStatement(connection, params, paramTypes,sql,param_values, true);
				stmt.execute();
				// Commits without checking a code, because a plain UPDATE reports failure by
				// throwing.
				connection.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + e);
			
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Forms " + DBChageRecord.get("FORM_NAME"), iup_message, dbchanges + e);
			
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;

  }
 
	/**
	 * Applies a change of a parameter mapping between a report and a drill-down report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportDrillDownParametersDBChange(Connection connection, HashMap DBChageRecord,
			int currentreportId, int metric_id, int category_id, int scope_id) {
		// Writes one report-to-report parameter mapping. INSERT and UPDATE go through
		// STORED_PROC_NAME_REPORT_RELATED after every name is resolved to an id; DELETE runs a
		// direct statement.
		int reportId=currentreportId;		
		CallableStatement stmt = null;
		int child_report_id=0;
		String sql=null;
		
		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-REPORT-RELATIONS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);

		// No Change returns before any lookup or database write.
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		child_report_id = convert.getReportId(connection, dbchanges+DBChageRecord.get("CHILD_REPORT_NAME"),category_id, scope_id);
		int child_metric_id = convert.getMetricId(connection, scope_id, dbchanges+DBChageRecord.get("CHILD_METRIC_NAME"));
		// The filter id within the child report, needed to resolve the parameter's position.
		int child_filter_id = convert.getReportFilterId(connection, child_report_id, dbchanges+DBChageRecord.get("FILTER_NAME"));
		// The parameter sequence within the child report and its filter, which is the value stored
		// in PARAMETER_SEQ.
		int parameter_seq = convert.getreportParameterId(connection, child_report_id, child_filter_id, dbchanges+DBChageRecord.get("PARAMETER_NAME"));
		
		// Column sequences come from the child report's metric, as does the parameter.
		int input_column_seq  = convert.getMetricSeq(connection, child_metric_id, dbchanges+DBChageRecord.get("COLUMN_NAME"));
		int display_column_seq  = convert.getMetricSeq(connection, child_metric_id, dbchanges+DBChageRecord.get("DISPLAY_COLUMN_NAME"));
		createdby=1;
		lastupdatedby=1;
		convert.getSystemDate(connection);

		try {
			// Both INSERT and UPDATE go through the procedure with the operation as x_mode.
			if (iup_message.equals("INSERT") || iup_message.equals("UPDATE") ) {
				
				HashMap param_values=new HashMap();
				param_values.put("x_mode",iup_message);
				param_values.put("x_report_id",String.valueOf(reportId));
				param_values.put("x_child_report_id",String.valueOf(child_report_id));
				param_values.put("x_parameter_seq",String.valueOf(parameter_seq));
				param_values.put("x_input_column_seq",String.valueOf(input_column_seq));
				param_values.put("x_display_column_seq",String.valueOf(display_column_seq));
				param_values.put("x_input_value",String.valueOf(DBChageRecord.get("INPUT_VALUE")));
				param_values.put("x_created_by",String.valueOf(createdby));
				param_values.put("x_last_updated_by",String.valueOf(lastupdatedby));
				param_values.put("x_xml"," "); 
				param_values.put("x_comments"," ");
		 
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated Report param Relationship"); 
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.params_related_report, IupXMLReport.paramTypes_related_report, IupXMLReport.STORED_PROC_NAME_REPORT_RELATED,param_values, true);
				stmt.execute();
			
				
				// Positions 12 and 13 are the error code and message.
				int error_code=stmt.getInt(12);
		    	String error_msg=stmt.getString(13);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				// A non-zero code rolls back and logs; zero commits this mapping on its own.
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}

				
			} // end of insert/update 
			else if (iup_message.equals("DELETE")) {
				try {
					// DELETE keys on parent report, child report and the PARAMETER_SEQ value from
					// the map itself, not on the sequence resolved above.
					sql = "DELETE si_report_report_param_mapping   where parent_report_id=? and child_report_id=? and parameter_seq=?";
					IupXMLlayer.debuglog("IupXMLReport", sql);
					Object parameter_seq_value = DBChageRecord.get("PARAMETER_SEQ");
					PreparedStatement deleteStmt = connection.prepareStatement(sql);
					try {
						deleteStmt.setInt(1, reportId);
						deleteStmt.setInt(2, child_report_id);
						// A missing PARAMETER_SEQ binds SQL NULL. NULL equals no value, so no row
						// matches.
						deleteStmt.setString(3, parameter_seq_value == null ? null : String.valueOf(parameter_seq_value));
						deleteStmt.executeUpdate();
					} finally {
						deleteStmt.close();
					}
					// Commits after the delete, even when no row matched.
					connection.commit();
				} catch (SQLException e) {
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
				} catch (Exception e) { // if not specific type
					errorlog("IupXMLReport","Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
				} 
			} // end of delete

		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Report Parameters..ReportName.. " + DBChageRecord.get("CHILD_REPORT_NAME")+"Parameter Name"+DBChageRecord.get("PARAMETER_NAME"), iup_message, dbchanges + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;
  }
	/**
	 * Applies a change of a drill-down report related to a report.
	 *
	 * @return the report id that was passed in
	 */
	public int processReportDrillDownDBChange(Connection connection, HashMap DBChageRecord, int currentreportId,
			int metric_id, int category_id, int scope_id) {
		// Writes a plain report-to-report link through the form link procedure with flag R. INSERT
		// and DELETE use the procedure, while UPDATE only rewrites display_order.
		int reportId=currentreportId;
		int child_report_id=0;
        
		CallableStatement stmt = null;
		String dbchanges = "";

		String iup_message="";

		iup_message = dbchanges + getOperationdetails(connection,"IUP-REPORT-RELATIONS", 
						dbchanges + DBChageRecord.get("IUP_MESSAGE"));  
		
		IupXMLlayer.debuglog("IupXMLReport", "Drill down report add/delete/update suggession:" + iup_message);
		// No Change returns before any lookup or database write.
		if (iup_message.equals("No Change")) {
			return reportId;
		} // end of "No Change"

		//Drill down
		child_report_id=convert.getReportId(connection, dbchanges+DBChageRecord.get("CHILD_REPORT_NAME"),category_id, scope_id);
		createdby=1;
		lastupdatedby=1;
		String last_update_date=convert.getSystemDate(connection);
		String comments = "";
		String xml = "";
		// R marks the row as a report link; the form methods pass F.
		String form_report_flag="R";

		
		try {
			IupXMLlayer.debuglog("IupXMLReport", "reportId:" + reportId + "child_report_id:" + child_report_id);
			IupXMLlayer.debuglog("IupXMLReport", "x_mode=>" +iup_message);
			if (iup_message.equals("INSERT") || iup_message.equals("DELETE")) {
				
				HashMap param_values=new HashMap();
				param_values.put("x_form_report_flag",form_report_flag);
				param_values.put("x_mode",iup_message);
				param_values.put("x_form_parent_report_id",String.valueOf(reportId));
				// The child report id travels in the form-id slot of the shared procedure.
				param_values.put("x_form_child_form_id",String.valueOf(child_report_id));
				param_values.put("x_form_last_updated_by",String.valueOf(createdby));
				param_values.put("x_display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				param_values.put("x_form_last_update_date",last_update_date);    
				param_values.put("x_form_created_by",String.valueOf(lastupdatedby));    
				// Both the creation date and the last update date take the value from
				// getSystemDate.
				param_values.put("x_form_creation_date",last_update_date);	  
				param_values.put("x_form_xml",xml);				  
				param_values.put("x_form_comments",comments);			  
				// The form-only fields carry single spaces because a report link has no URL,
				// infocenter or parameter.
				param_values.put("x_url_param"," ");
				param_values.put("x_input_column_seq",String.valueOf("0"));
				param_values.put("x_display_column_seq",String.valueOf("0"));
				param_values.put("x_input_value"," ");
				param_values.put("x_parameter_name"," ");
				param_values.put("x_infocenter_name"," ");
				
				IupXMLlayer.debuglog("IupXMLReport", "Executing the Associated Report Relationship"); 
				stmt = SQLHelper.prepareCallableStatement(connection, IupXMLReport.report_rel_forms, IupXMLReport.report_rel_forms_paramtypes, IupXMLReport.STORED_PROC_NAME_REPORT_FORM,param_values, true);
				stmt.execute();
			
				
				int error_code=stmt.getInt(18);
		    	String error_msg=stmt.getString(19);

		    	IupXMLlayer.debuglog("IupXMLReport","error code no.:"+error_code);
				stmt.close();
			
				// A non-zero code rolls back and logs; zero commits this link on its own.
				if (error_code != 0) {
					connection.rollback();
					errorlog("IupXMLReport","Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + error_msg);
				}  else {
					//commit
					connection.commit(); 
				}

			} // end of delete/insert
			if (iup_message.equals("UPDATE")) {
				int displayorder = 1;
				int location_id = 1;
				String sql = null;

				// UPDATE changes only the display order. Unlike the form method, INSERT does not
				// follow up with this statement.
				sql = "UPDATE SI_REPORTS_RELATED_REPORTS SET display_order=?  WHERE PARENT_REPORT_ID=? AND CHILD_REPORT_ID=?";
				IupXMLlayer.debuglog("IupXMLReport", "display_order=>" + String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				String[] params = { "display_order", "reportId", "child_report_id" };
				HashMap param_values=new HashMap();
				param_values.put("display_order",String.valueOf(DBChageRecord.get("DISPLAY_ORDER")));
				param_values.put("reportId",String.valueOf(reportId));
				param_values.put("child_report_id",String.valueOf(child_report_id));
				final int[][] paramTypes = { { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 },
				 { Types.INTEGER, 0 } };
				// The plain UPDATE goes through prepareCallableStatement with its own key and type
				// arrays in placeholder order.
				stmt = SQLHelper.prepareCallableStatement(connection, params, paramTypes,sql,param_values, true);
				stmt.execute();
				connection.commit();
			}
		} catch (SQLException e) {
			errorlog("IupXMLReport", "Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + e);
		} catch (Exception e) { // if not specific type
			errorlog("IupXMLReport", "Importing   Report  Related Reports " + DBChageRecord.get("CHILD_REPORT_NAME"), iup_message, dbchanges + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {
			}

		}
		return reportId;
			
  }

	/**
	****************************************************************************************************
	 * <p> Description: Converts the in-memory XML structure to FendaTix
	 *  database structure for all Report related objects including Report, Report
	 *  column arrangement, Report unit Filters, Report level filters.</p>
	*******************************************************************************************************/
	
	
	

	public int processReportLevelFilterDBChange(Connection dbConn,HashMap reportLevelHashMap,int report_id,int user_id,int created_by,int source_id)
	{
		// Callers pass the report id, infolet id, owner user id and enterprise id. created_by
		// therefore holds the owner's id, and source_id the enterprise used to resolve
		// METRIC_NAME.
		CallableStatement stmt2 = null;
		int filter_id=0;
		String filterReportIentifier="IUP-REPORT-FILTERS";
		this.debuglog(IupXMLReport.class.getSimpleName(), ""+reportLevelHashMap.get("IUP_MESSAGE"));
		String filterReportIdentifierMessage = ""+getOperationdetails(dbConn,filterReportIentifier,""+reportLevelHashMap.get("IUP_MESSAGE"));
		this.debuglog(IupXMLReport.class.getSimpleName(), "report level Filter add/delete/update suggession:"+filterReportIdentifierMessage);
		// Returns 0 without any database call when nothing changed.
		if(filterReportIdentifierMessage.equals("No Change"))
			return filter_id;
		else{
			ConvertData convert = new ConvertData();
			int metric_id = convert.getMetricId(dbConn,source_id,""+reportLevelHashMap.get("METRIC_NAME"));
			// The existing filter id, if any, is looked up by the report and the filter name.
			int filterid = convert.getReportFilterId(dbConn,report_id,""+reportLevelHashMap.get("FILTER_NAME"));
			try{	
				createdby = 1;
				lastupdatedby = 1;
				HashMap h = new HashMap();
				// The procedure takes ADD where the XML says INSERT; other operations pass through
				// unchanged.
				if(filterReportIdentifierMessage.equals("INSERT"))
				h.put("x_mode","ADD");
				else
				h.put("x_mode",filterReportIdentifierMessage);
				h.put("x_report_id",String.valueOf(report_id));
				h.put("x_metric_id", String.valueOf(metric_id));
				h.put("x_filter_id", String.valueOf(filterid));
				h.put("x_filter_name", reportLevelHashMap.get("FILTER_NAME"));
				h.put("x_expression", reportLevelHashMap.get("FILTER_EXPRESSION"));
				// The owner's id fills both audit columns, while the static createdby set above is
				// not passed.
				h.put("x_created_by", String.valueOf(created_by) );
				h.put("x_last_updated_by", String.valueOf(created_by));
				h.put("x_comments", reportLevelHashMap.get("COMMENTS"));
				h.put("x_xml", reportLevelHashMap.get("XML"));
				debuglog(IupXMLReport.class.getSimpleName(), "Procedure input for the process_report_filters");
				stmt2 = SQLHelper.prepareCallableStatement(dbConn,filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, h, false);
				stmt2.execute();
				int rc = stmt2.getInt(11);
				String msg = stmt2.getString(12);
				// The filter id returned at position 4 replaces the looked-up one and becomes the
				// method's result, so the id of a new filter reaches the caller.
				filterid = stmt2.getInt(4);
				stmt2.close();
				// Check the return value.
				if (rc != 0) {
						dbConn.rollback();
						errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report  Level Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+msg);
				} else
						dbConn.commit();
			}catch (SQLException e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet  Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+e);
			}catch (Exception e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet  Filters "+ reportLevelHashMap.get("FILTER_NAME"), filterReportIdentifierMessage, ""+e);
			}finally {
				
					try 
					{
						if (stmt2 != null) stmt2.close();
					} catch (Exception ignore) { }
				
			}
			// If the call fails before position 4 is read, the id from getReportFilterId is
			// returned instead.
			return filterid;
		}
		
	}
	
	public int processReportInfoletLevelFilterDBChange(Connection dbConn,HashMap infoletLevelHashMap,int report_id,int user_id,int created_by,int source_id)
	{
		// Same flow as the report level method, but the expression, XML and comments come from the
		// infolet's own filter in si_metric_filters.
		CallableStatement stmt2 = null;
		int filter_id=0;
		String filterMetricIdentifier="IUP-REPORT-METRIC-FILTERS";
		String filterReportMetricMessage = ""+getOperationdetails(dbConn,filterMetricIdentifier,""+infoletLevelHashMap.get("IUP_MESSAGE"));
		// Returns 0 without any database call when nothing changed.
		if(filterReportMetricMessage.equals("No Change"))
			return filter_id;
		else{		
			// The infolet id is resolved from METRIC_NAME within source_id, the enterprise.
			int metric_id = convert.getMetricId(dbConn,source_id,""+infoletLevelHashMap.get("METRIC_NAME"));
			this.debuglog(IupXMLReport.class.getSimpleName(), "Infolet level Filter add/delete/update suggession:"+filterReportMetricMessage );
			createdby = 1;
			lastupdatedby = 1;
			try{	
				HashMap h = new HashMap();
				// The procedure takes ADD where the XML says INSERT.
				if(filterReportMetricMessage.equals("INSERT"))
					h.put("x_mode","ADD");
				else
					h.put("x_mode",filterReportMetricMessage);
				String selInfoletFilter = "";
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try {
					// Finds the infolet filter by infolet id and name. On a hit, its filter id,
					// expression, XML and comments are written into the caller's map, and the
					// caller sees those changes afterwards.
					selInfoletFilter = "SELECT metric_id,filter_id,expression,xml,comments FROM si_metric_filters WHERE  metric_id=? and filter_name=?";
					this.debuglog(IupXMLReport.class.getSimpleName(), selInfoletFilter);
					pstmt = SQLHelper.prepareStatement(dbConn,selInfoletFilter);
					if(pstmt != null) {
						pstmt.setInt(1, metric_id);
						pstmt.setString(2, ""+infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"));
						rs = SQLHelper.executeQuery(dbConn,pstmt);
						if(rs.next())
						{
							// With no match, filter_id stays 0 and the map keeps its own values.
							filter_id= rs.getInt(2);
							infoletLevelHashMap.put("FILTER_EXPRESSION",rs.getString(3));
							infoletLevelHashMap.put("XML",rs.getString(4));
							infoletLevelHashMap.put("COMMENTS",rs.getString(5));
						}
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(pstmt);
					}
				}catch (SQLException e1) {
						
				// A lookup failure is logged, and the procedure is still called with whatever the
				// map and filter_id hold.
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e1);					
				}catch (Exception e1) {					
				errorlog(IupXMLReport.class.getSimpleName(),  "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e1);
				}finally {
					try 
					{
						SQLHelper.closeResultSet(rs);
						SQLHelper.closeStatement(pstmt);
					} catch (Exception e1) { }
				}
				this.debuglog(IupXMLReport.class.getSimpleName(),"Infolet Level Filter Id.."+filter_id);
				h.put("x_report_id",String.valueOf(report_id));
				h.put("x_metric_id", String.valueOf(metric_id));
				h.put("x_filter_id", String.valueOf(filter_id));
				h.put("x_filter_name", infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"));
				h.put("x_expression", infoletLevelHashMap.get("FILTER_EXPRESSION"));
				h.put("x_created_by", String.valueOf(created_by) );
				h.put("x_last_updated_by", String.valueOf(created_by));
				h.put("x_comments", infoletLevelHashMap.get("COMMENTS"));
				h.put("x_xml", infoletLevelHashMap.get("XML"));
				debuglog(IupXMLReport.class.getSimpleName(), "Procedure input for the process_report_filters");
				stmt2 = SQLHelper.prepareCallableStatement(dbConn,filter_infolet, filterTypes_infolet, STORED_PROC_NAME_FILTERS, h, false);				
				stmt2.execute();
				int rc = stmt2.getInt(11);
				String msg = stmt2.getString(12);
				// The id returned at position 4 becomes the method's result.
				filter_id = stmt2.getInt(4);
				stmt2.close();	
				// Check the return value.
				if (rc != 0) {
					dbConn.rollback();					
					errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+msg);
				}else 
					dbConn.commit();				
				
		} catch (SQLException e) {
			errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e);
		} catch (Exception e) {
			errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Infolet Level Filters "+ infoletLevelHashMap.get("INFOLET_LEVEL_FILTER_NAME"), filterReportMetricMessage, ""+e);
		}finally {			
				try 
				{
					if (stmt2 != null) stmt2.close();
				} catch (Exception ignore) {}		
		}
	}
	return filter_id;
	}
	
	
	
	
	
	
	/**
	 * Callers pass the report id, infolet id, owner user id and enterprise id, so the parameter
	 * named metricId holds the enterprise id used to resolve COLUMN_INFOLET_NAME. The report id is
	 * returned in every case.
	 */
	public int processReportColumnsDBchange(Connection dbConn,HashMap reportMetricMap,int reportId,int source_id,int created_by,int metricId,String reportType)
	  {		
		CallableStatement stmt3 = null;
		int exit_code=0;
		String columnReportIentifier="IUP-REPORT-COLUMNS";
		String reportColumnMessage=null;
		try{
			reportColumnMessage = ""+getOperationdetails(dbConn,columnReportIentifier,""+reportMetricMap.get("IUP_MESSAGE"));			
			// INSERT and UPDATE share the procedure path, DELETE runs a direct statement, and any
			// other operation does nothing.
			if(reportColumnMessage.equals("INSERT") || reportColumnMessage.equals("UPDATE"))
			{
			ConvertData convert = new ConvertData();
			
			// The infolet named in the column is resolved first, then the column's sequence within
			// it.
			int metric_id = convert.getMetricId(dbConn,metricId,""+reportMetricMap.get("COLUMN_INFOLET_NAME"));
			int metricsequence = convert.getMetricSeq(dbConn,metric_id,""+reportMetricMap.get("ORDERED_COLUMN_NAME")); 
			// A column that resolves to sequence 0 is skipped without a call, and the finally
			// block still runs.
			if(metricsequence == 0)
				return reportId;
			int report_format_code = 0;
			if(reportType.equals("Tabular Report"))
				report_format_code = 1;
			else if (reportType.equals("Group Report"))
				report_format_code = 4;
			else if (reportType.equals("Crosstab Report"))
				report_format_code = 1;
			else if (reportType.equals("Vertical Report"))
				report_format_code = 3;
			String alignment = null;
			int alignmentvalue = 1;
			alignment =""+reportMetricMap.get("ALIGNMENT");
			// LEFT, CENTER and RIGHT become 1, 2 and 3. Anything else, including an absent value
			// read as the text null, stays 1.
			if(alignment.equals("LEFT"))
				alignmentvalue = 1;
			else if(alignment.equals("CENTER"))
				alignmentvalue = 2;
			else if(alignment.equals("RIGHT"))
				alignmentvalue = 3;
			HashMap h = new HashMap();
			h.put("x_mode",reportColumnMessage);
			h.put("report_id", String.valueOf(reportId));
			h.put("metric_id",String.valueOf(metric_id));
			h.put("column_sequence", String.valueOf(metricsequence));
			h.put("sort_order", String.valueOf(reportMetricMap.get("SORT_ORDER")));
			h.put("column_size", String.valueOf(reportMetricMap.get("COLUMN_SIZE")));
			h.put("format_mask", reportMetricMap.get("FORMAT_MASK"));
			h.put("url_label",reportMetricMap.get("URL_LABEL"));
			h.put("alignment", String.valueOf(alignmentvalue));
			h.put("column_label", reportMetricMap.get("COLUMN_LABEL"));
			
			String group_type = null;
			group_type=""+reportMetricMap.get("GROUP_TYPE");						
			// The group type labels map to 1, 2 and 3, and anything else maps to 0, reversing the
			// DECODE in processReportColumnDetails.
			if(group_type.equals("Group left"))
				h.put("group_type", String.valueOf("1"));
			else if(group_type.equals("Group left (suppress repeats)"))
				h.put("group_type", String.valueOf("2"));
			else if(group_type.equals("Display in header"))
				h.put("group_type", String.valueOf("3"));
			else 	
				h.put("group_type", String.valueOf("0"));
			h.put("group_by", String.valueOf(reportMetricMap.get("GROUP_LEVEL")));
			
			int descending = 0;
			try{
				// An absent SORT_DIRECTION makes get return null, so equals throws. The catch
				// turns that into 0, as it does for any text other than Ascending or Descending.
				if(reportMetricMap.get("SORT_DIRECTION").equals("Ascending"))
					descending = 1;
				else if(reportMetricMap.get("SORT_DIRECTION").equals("Descending"))
					descending = 2;
				else 
					descending = 0;
			} catch (Exception e) { descending =0;}
			h.put("descending", String.valueOf(descending));
			// The aggregate and total flags pass through as the Y or N text from the merged row.
			// The column query shows N for values that are unset in the database.
			h.put("aggr_sum_flag", reportMetricMap.get("SUM"));
			h.put("aggr_count_flag", reportMetricMap.get("COUNT"));
			h.put("aggr_avg_flag",reportMetricMap.get("AVG"));
			h.put("aggr_max_flag",reportMetricMap.get("MAX"));
			h.put("aggr_min_flag",reportMetricMap.get("MIN"));
			h.put("page_total_flag",reportMetricMap.get("PAGE_TOTAL"));
			h.put("report_total_flag",reportMetricMap.get("REPORT_TOTAL"));
			
			String crosstabType =  "";
			crosstabType=""+reportMetricMap.get("CROSSTAB_COLUMN_TYPES");			
			// For a crosstab column, SEQUENCE_NUMBER goes to the row field for HORIZONDALCOLUMN,
			// to the column field for VERTICALCOLUMN, and to data_sort_order for DATACOLUMN. The
			// other slots read the map under the key 1, which yields the text null when that key
			// is absent.
			if(crosstabType.equals("HORIZONDALCOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("1")));
			}else if(crosstabType.equals("VERTICALCOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("1")));
			}else if(crosstabType.equals("DATACOLUMN")){
				h.put("row_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("column_field_seq", String.valueOf(reportMetricMap.get("1")));
				h.put("data_sort_order", String.valueOf(reportMetricMap.get("SEQUENCE_NUMBER")));
			}
		    // This replaces any data_sort_order set in the branches above, so the procedure
		    // receives DATA_SORT_ORDER.
		    h.put("data_sort_order", String.valueOf(reportMetricMap.get("DATA_SORT_ORDER")));
			
			// last_updated_by comes from the shared static value, not from created_by.
			h.put("last_updated_by", String.valueOf(lastupdatedby));
			debuglog(IupXMLReport.class.getSimpleName(), "Executing the procedure report columns ");
			stmt3 = SQLHelper.prepareCallableStatement(dbConn,params_reportColumns,paramTypes_infoletColumns,STORED_PROC_NAME_REPORT_COLUMNS,h,true);			
			stmt3.execute();
			// Positions 27 and 28 are the error code and message. A non-zero code rolls back this
			// column alone.
			exit_code = stmt3.getInt(27);
			String msg = stmt3.getString(28);
			stmt3.close();			
			if(exit_code!=0){
				dbConn.rollback();
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage,""+msg);
			}else
				dbConn.commit();
			} else if(reportColumnMessage.equals("DELETE")){
				try{
				// The delete uses the shared ConvertData and the COLUMN_SEQUENCE carried in the
				// map, so it does not depend on the column name still resolving.
				int metric_id = convert.getMetricId(dbConn,metricId,""+reportMetricMap.get("COLUMN_INFOLET_NAME"));
				String column_Sequence =""+reportMetricMap.get("COLUMN_SEQUENCE");
				// The row is keyed by report, column sequence and infolet id.
				PreparedStatement deleteStmt = SQLHelper.prepareStatement(dbConn,"Delete from SI_REPORT_COLUMNS WHERE REPORT_ID=? and column_sequence=? and metric_id=?");
				try {
					deleteStmt.setInt(1, reportId);
					deleteStmt.setString(2, column_Sequence);
					deleteStmt.setInt(3, metric_id);
					deleteStmt.executeUpdate();
				} finally {
					SQLHelper.closeStatement(deleteStmt);
				}
				// Commits after the delete, even when no row matched.
				dbConn.commit();
				} catch(SQLException e)
				{
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);				
				}catch(Exception e)
				{
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
				}
			}
			} catch (SQLException e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
		}catch (Exception e) {
				errorlog(IupXMLReport.class.getSimpleName(), "Importing   Report Columns "+ reportMetricMap.get("ORDERED_COLUMN_NAME"), reportColumnMessage, ""+e);
			}finally {
				
				try 
				{
					if (stmt3 != null) stmt3.close();
				} catch (Exception ignore) {}
			
		}	
		return reportId;
	}

 


  
 

  

  

  

    //Imports the report details through the process_reports_import procedure.
    /**  Returns the report id, 0 if it could not be determined. */
    public int processReportDetailsDBchange(
	Connection connection,
	HashMap map, int enterpriseid) {

	// Looks up the owner and the report by name. For INSERT or UPDATE it also resolves dates,
	// flags and the infolet, then calls the header procedure, whose report id at position 2
	// becomes the result. For any other operation, the looked-up id is returned untouched, which
	// is 0 when the report is absent.
	int report_id = 0;
	CallableStatement callablestatement = null;
	String operation = null;
	String iupmsg = "IUP-REPORTS";
	try {
	    operation =
		(new StringBuffer())
		    .append("")
		    .append(
			getOperationdetails(
			    connection,
			    iupmsg,
			    (new StringBuffer()).append("").append(
				map.get("IUP_MESSAGE")).toString()))
		    .toString();
	    ConvertData c = new ConvertData();
	    // The owner is resolved within the enterprise passed in, not the inherited field.
	    int user_id =
		c.getUserId(
		    connection,
		    enterpriseid,
		    (new StringBuffer()).append("").append(
			map.get("USER_NAME")).toString());
	    // The current id, or 0 for a new report, is passed to the procedure as report_id.
	    report_id = c.getReportId(connection,
		(new StringBuffer()).append("").append(map.get("REPORT_NAME")).toString(),
		user_id, enterpriseid);

	    if (operation.equals("INSERT") || operation.equals("UPDATE")) {

		c.getEnterpriseName(connection,
		    enterpriseid);
		// Start and end dates are converted from the XML text by getDateTime before binding as
		// DATE.
		String start_date =
		    c.getDateTime(
			connection,
			(new StringBuffer()).append("").append(
			    map.get("START_DATE")).toString());
		String end_date =
		    c.getDateTime(
			connection,
			(new StringBuffer()).append("").append(map.get(
			    "END_DATE")).toString());
		String shared_flag =
		    (new StringBuffer()).append("").append(
			map.get("SHARED_FLAG")).toString();
		int shared_flag_id = 0;
		// Only the exact text Y sets the flag, so y or Yes leave it at 0.
		if (shared_flag.equals("Y")) {
		    shared_flag_id = 1;
		}

		int metric_id =
		    c.getMetricId(
			connection,
			enterpriseid,
			(new StringBuffer()).append("").append(
			    map.get("INFOLET_NAME")).toString());
		String report_type =
		    (new StringBuffer()).append("").append(
			map.get("REPORT_TYPE")).toString();

		// Tabular is 1, Group 4, Crosstab 2 and Vertical 3. Any other label keeps the default 1.
		int report_type_id = 1;

		if (report_type.equals("Tabular Report"))
		    report_type_id = 1;

		if (report_type.equals("Group Report"))
		    report_type_id = 4;

		if (report_type.equals("Crosstab Report"))
		    report_type_id = 2;

		if (report_type.equals("Vertical Report"))
		    report_type_id = 3;

		int source_report_user_id =
		    c.getUserId(
			connection,
			enterpriseid,
			(new StringBuffer()).append("").append(
			    map.get("SOURCE_REPORT_USER_NAME")).toString());

		c.getReportId(
			connection,
			(new StringBuffer()).append("").append(
			    map.get("SOURCE_REPORT_NAME")).toString(),
			source_report_user_id, enterpriseid);

		int error_code = 1;
		String error_message = null;

		HashMap paramValues = new HashMap();

		debuglog("IupXMLReport", "Executing the process_report_import procedure");

		paramValues.put("report_id", String.valueOf(report_id));
		paramValues.put("enterprise_id", String.valueOf(enterpriseid));
		paramValues.put("metric_id", String.valueOf(metric_id));
		paramValues.put("user_id", String.valueOf(user_id));
		paramValues.put("report_name", map.get("REPORT_NAME"));
		paramValues.put("report_title", map.get("REPORT_TITLE"));
		paramValues.put("report_description", map.get("REPORT_DESCRIPTION"));
		paramValues.put("report_type", String.valueOf(report_type_id));
		paramValues.put("shared_flag", String.valueOf(shared_flag_id));
		paramValues.put("template_name", map.get("TEMPLATE_NAME"));
		paramValues.put("records_per_page", String
		    .valueOf(map.get("RECORDS_PER_PAGE")));
		paramValues.put("display_property_xml", map
		    .get("DISPLAY_PROPERTIES_XML"));
		paramValues.put("start_date", start_date);

		paramValues.put("end_date", end_date);

		paramValues.put("xml", map.get("XML"));
		paramValues.put("comments", map.get("COMMENTS"));

		// created_by and last_updated_by are the owner's user id, not the static defaults.
		paramValues.put("created_by", String.valueOf(user_id));
		paramValues.put("last_updated_by", String.valueOf(user_id));

		callablestatement = SQLHelper.prepareCallableStatement(
		    connection,
		    params_report,
		    paramTypes_report,
		    STORED_PROC_NAME_REPORT,
		    paramValues,
		    true);

		callablestatement.execute();
		// Read before the error check, so the returned id is whatever the procedure put at
		// position 2, even when it reports an error.
		report_id = callablestatement.getInt(2);
		error_code = callablestatement.getInt(18);
		error_message = callablestatement.getString(19);

		debuglog("IupXMLReport", (new StringBuffer()).append("error_code :").append(error_code).toString());
		debuglog("IupXMLReport", (new StringBuffer()).append("error_code :").append(error_code).toString());
		callablestatement.close();

		// A non-zero code rolls back this header write, but callers still receive the id read
		// above.
		if (error_code != 0) {
		    connection.rollback();
		    errorlog(
			"IupXMLReport",
			"Importing   Report ",
			operation,
			(new StringBuffer()).append("").append(
			    error_message).toString());
		}
		else {
		    connection.commit();
		}

	    }

	}
	catch (SQLException sqlexception) {
	    errorlog("IupXMLReport",
		"Importing   Report ",
		operation,
		(new StringBuffer()).append("").append(sqlexception).toString());

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Importing   Report ",
		operation,
		(new StringBuffer()).append("").append(exception).toString());

	}

	finally {
	    try {
		// A null statement, left when the procedure path was not taken, makes close throw, and the
		// empty catch absorbs it.
		callablestatement.close();
	    }

	    catch (Exception exception1) {
	    }

	}

	return report_id;
    }

    //Imports a report with its filters, color conditions, columns and filter parameters
    public void importReportObject(
	Connection connection,
	String xml_filename,
	int enterprise_id,
	int module_id, double module_version_id) {

	// importReportObject applies one report in order: the merged result, the header write, and
	// then the child sections in a fixed delete and insert order, with module version rows
	// recorded around the change. importObject reaches it in the non-relationship mode and passes
	// its session id as module_id and its version as module_version_id.
	HashMap report_map = null;

	// DOM Parser
	Element reportElement = null;

	try {

	    // createResultXML returns the name of the merged document, which is parsed again here.
	    reportElement =
		parseSysmtemiXML(createResultXML(connection, xml_filename)).getDocumentElement();

	    // check wether process required or not.
	    if (!checkProcessRequired(reportElement)) {
		debuglog("IupXMLReport", (new StringBuffer()).append("Processing Not needed for ").append(xml_filename).toString());
		return;
	    }

	    String reportHashMap[][] = createstringarray(connection, "IUP-REPORTS");

	    ArrayList reportDetails =
		getXMLHashMap(
		    reportElement,
		    reportHashMap,
		    "REPORT_DETAILS", connection,
		    "IUP-REPORTS");
	    // When the result has no REPORT_DETAILS node, report_map stays null. The name lookups
	    // below then throw, ending the import in the outer catch.
	    if (reportDetails.size() > 0) {
		report_map =
		    CleanHashmap(
			((HashMap) ((reportDetails.get(0)))),
			reportHashMap);
	    }

	    Iupmoduleversion IupmoduleversionObject = new Iupmoduleversion();

	    // Stays 1 unless a version record is inserted. It is handed to updateVersionRecord at the
	    // end.
	    double old_module_version = 1;

	    String reportname =
		(new StringBuffer()).append("").append(
		    report_map.get("REPORT_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Process report ..").append(reportname).toString());
	    String user_name =
		(new StringBuffer()).append("").append(
		    report_map.get("USER_NAME")).toString();
	    String reportType =
		(new StringBuffer()).append("").append(report_map.get("REPORT_TYPE")).toString();
  
	    debuglog("IupXMLReport", (new StringBuffer()).append("Report owner=>").append(user_name).toString());
	    String infoletName = (new StringBuffer()).append("").append(
		    report_map.get("INFOLET_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Infolet name=>").append(infoletName).toString());
	    ConvertData c = new ConvertData();
	    // The owner, report and infolet are resolved within the inherited enterpriseid, which
	    // importObject has just set.
	    int target_user_id = c.getUserId(connection, enterpriseid, user_name);
             int target_report_id = c.getReportId(connection, reportname, target_user_id, enterpriseid);
	    int metric_id = c.getMetricId(connection, enterpriseid, infoletName);
  
             // Insert old version details in to moduled version table.
	     if (target_report_id != 0)
		old_module_version = IupmoduleversionObject.insertVersionRecord(
			connection,
			target_report_id,
			reportname,
			"Report",
			"",
			IupmoduleversionObject.exportGoodConfiguredxml(connection,
			    target_report_id, "REPORT", enterprise_id),
			module_id,
			module_version_id);

	    // An existing report first has its current definition stored as a version record.
	    // processReportDetailsDBchange then writes the header and returns the id every child row
	    // needs; 0 stops the import.
	    int returned_report_id =
	    processReportDetailsDBchange(connection, report_map, enterprise_id);
	    if (returned_report_id == 0)
		return;
		
            // If it is a new report, then insert record into version table.
	    if ((target_report_id == 0) && (returned_report_id != 0))
		old_module_version = IupmoduleversionObject.insertVersionRecord(
			connection, returned_report_id, reportname, "Report", "",
			null, module_id, module_version_id);
			
	    // Deletes run in the order report filters, infolet filters, color conditions, columns.
	    // Inserts and updates then run in the reverse order, so color conditions, which are
	    // resolved by column sequence, are written after their columns.
	    String reportFilterHashMap[][] = createstringarray(connection, "IUP-REPORT-FILTERS");
	    ArrayList reportFilterDetails =
		getXMLHashMap(
		    reportElement,
		    reportFilterHashMap,
		    "METRIC_FILTER_REPORT", connection,
		    "IUP-REPORT-FILTERS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No Of Report Level Filters=").append(reportFilterDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= reportFilterDetails.size() -1; loopvalcol++) {
		HashMap reportFilterMap =
		    CleanHashmap(
			((HashMap) ((reportFilterDetails.get(loopvalcol)))),
			reportFilterHashMap);

		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-FILTERS",
			    (new StringBuffer()).append("").append(
				reportFilterMap.get("IUP_MESSAGE")).toString()))
			    .toString();
		// Only rows marked DELETE are handled in this first pass. The same list is walked again
		// further down for the rest.
		if (op.equals("DELETE"))
		    processReportLevelFilterDBChange(
			connection,
			reportFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
	    }
	    // Infolet level filters use their own mapping and the INFOLET_LEVEL_FILTER tag.
	    String MetricFilterHashMap[][] = createstringarray(connection, "IUP-REPORT-METRIC-FILTERS");
	    ArrayList MetricFilterDetails =
		getXMLHashMap(
		    reportElement,
		    MetricFilterHashMap,
		    "INFOLET_LEVEL_FILTER", connection,
		    "IUP-REPORT-METRIC-FILTERS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("no of Filters=").append(MetricFilterDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= MetricFilterDetails.size() - 1; loopvalcol++) {

		HashMap MetricFilterMap =
			CleanHashmap(
				((HashMap) ((MetricFilterDetails.get(loopvalcol)))),
				MetricFilterHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-METRIC-FILTERS",
			    (new StringBuffer()).append("").append(
				MetricFilterMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// The infolet filter delete receives the same argument layout as the report filter delete.
		if (op.equals("DELETE")) {
		    processReportInfoletLevelFilterDBChange(
			connection,
			MetricFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }
	    String colorConditionsHashMap[][] = createstringarray(connection, "IUP-REPORT-COLOR-CONDITIONS");
	    ArrayList colorConditionsDetails =
		getXMLHashMap(
		    reportElement,
		    colorConditionsHashMap,
		    "CREATE_COLOR_CONDITIONS", connection,
		    "IUP-REPORT-COLOR-CONDITIONS");
	    debuglog("IupXMLReport",(new StringBuffer()).append("no of Filters=").append(colorConditionsDetails.size()).toString());
	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		colorConditionsDetails.size() - 1; loopvalcol++) {

		HashMap colorConditionsMap =
			CleanHashmap(
				((HashMap) ((colorConditionsDetails.get(loopvalcol)))),
				colorConditionsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLOR-CONDITIONS",
			    (new StringBuffer()).append("").append(
				colorConditionsMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// Color condition deletes come before column deletes.
		if (op.equals("DELETE")) {
		    processReportColorConditionsDBchange(
			connection,
			colorConditionsMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }
	    String columnsHashMap[][] = createstringarray(connection, "IUP-REPORT-COLUMNS");
	    ArrayList columnDetails =
		getXMLHashMap(
		    reportElement,
		    columnsHashMap,
		    "COLUMN_DEFINITION", connection,
		    "IUP-REPORT-COLUMNS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("no of cols=").append(columnDetails.size()).toString());
	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		columnDetails.size() - 1; loopvalcol++) {

		HashMap columnMap =
			CleanHashmap(
				((HashMap) ((columnDetails.get(loopvalcol)))),
				columnsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLUMNS",
			    (new StringBuffer()).append("").append(
				columnMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// processReportColumnsDBchange takes seven arguments. Here metric_id, target_user_id and
		// enterprise_id fill its source_id, created_by and metricId slots.
		if (op.equals("DELETE")) {
		    processReportColumnsDBchange(
			connection,
			columnMap,
			returned_report_id,
			metric_id,
			target_user_id,
			enterprise_id, reportType);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		columnDetails.size() - 1; loopvalcol++) {

		HashMap columnMap =
			CleanHashmap(
				((HashMap) ((columnDetails.get(loopvalcol)))),
				columnsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLUMNS",
			    (new StringBuffer()).append("").append(
				columnMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// Every row not marked DELETE is passed on, including No Change rows, which the callee
		// ignores.
		if (!op.equals("DELETE")) {
		    processReportColumnsDBchange(
			connection,
			columnMap,
			returned_report_id,
			metric_id,
			target_user_id,
			enterprise_id, reportType);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <=
		colorConditionsDetails.size() - 1; loopvalcol++) {

		HashMap colorConditionsMap =
			CleanHashmap(
				((HashMap) ((colorConditionsDetails.get(loopvalcol)))),
				colorConditionsHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-COLOR-CONDITIONS",
			    (new StringBuffer()).append("").append(
				colorConditionsMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// Color conditions are written after the columns they point to.
		if (!op.equals("DELETE")) {
		    processReportColorConditionsDBchange(
			connection,
			colorConditionsMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <= MetricFilterDetails.size() - 1; loopvalcol++) {

		HashMap MetricFilterMap =
			CleanHashmap(
				((HashMap) ((MetricFilterDetails.get(loopvalcol)))),
				MetricFilterHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-METRIC-FILTERS",
			    (new StringBuffer()).append("").append(
				MetricFilterMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// Infolet filters are written before report level filters.
		if (!op.equals("DELETE")) {
		    processReportInfoletLevelFilterDBChange(
			connection,
			MetricFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // Report level filters are written last among the filters, just before their parameters.
	    for (int loopvalcol = 0; loopvalcol <= reportFilterDetails.size()-1; loopvalcol++) {
		HashMap reportFilterMap =
			CleanHashmap(
				((HashMap) ((reportFilterDetails.get(loopvalcol)))),
				reportFilterHashMap);

		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-FILTERS",
			    (new StringBuffer()).append("").append(
				reportFilterMap.get("IUP_MESSAGE")).toString()))
			    .toString();
		if (!op.equals("DELETE"))
		    processReportLevelFilterDBChange(
			connection,
			reportFilterMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
	    }

	    // Parameters need their filter's id, so they are processed after the filter inserts above.
	    String FilterParamHashMap[][] =  createstringarray(connection, "IUP-FILTER_PARAMETERS");

	    ArrayList FilterParamDetails =
		getXMLHashMap(
		    reportElement,
		    FilterParamHashMap,
		    "METRIC_FILTER_PARAMETER", connection,
		    "IUP-FILTER_PARAMETERS");
	    //FILTER PARAMETERS
	    for (int loopvalcol = 0; loopvalcol <= FilterParamDetails.size()-1; loopvalcol++) {
		HashMap MParamMap =
			CleanHashmap(
				((HashMap) ((FilterParamDetails.get(loopvalcol)))),
				FilterParamHashMap);

		// The filter is resolved under the report id returned by the header write, not under the
		// id looked up before it.
		int report_filter_metric_id =
		    c.getReportFilterId(
			connection,
			returned_report_id,
			(new StringBuffer()).append("").append(
			    MParamMap.get("FILTER_NAME")).toString());

		//	for Insert or delete
		if (report_filter_metric_id != 0) {
		    // A parameter whose filter cannot be found is skipped.
		    processMetricFilterParamDBChange(connection, MParamMap, report_filter_metric_id, enterprise_id);
		}

	    }
	    
		    // Update version table
	    IupmoduleversionObject.updateVersionRecord(
			connection,
		     module_id,
		     returned_report_id,
		     old_module_version,
		     "Report");

	    // END OF FILTER PARAMETERS INSERT and DELETE

	    if (process_status == 0) {
		// Reached only when every step above ran without an exception or an early return.
		process_status = 1;
	    }

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		    "Importing   Report ",
		    "Import",
		    (new StringBuffer()).append("").append(exception).toString());

	}

    }

    // get the source report ID and updaet the table
    public int updateSourceReport(
	Connection connection,
	HashMap map, int enterprise_id,
	int user_id, int target_report_id) {

	// Points the target report at its source report. Returns 0 when the source cannot be found,
	// and 1 otherwise, including when the update fails and is only logged.
	try {

	    int source_report_user_id =
		convert.getUserId(
		    connection,
		    enterprise_id,
		    (new StringBuffer()).append("").append(
			map.get("SOURCE_REPORT_USER_NAME")).toString());

	    // The user lookup uses the enterprise_id argument and the report lookup uses the inherited
	    // enterpriseid. importObject sets both to the same value.
	    int source_report_id =
		convert.getReportId(
		    connection,
		    (new StringBuffer()).append("").append(
			map.get("SOURCE_REPORT_NAME")).toString(),
		    source_report_user_id, enterpriseid);

	    if (source_report_id == 0) {
		return 0;
	    }

	    // Both ids are ints, so the statement reads, for example, UPDATE si_reports_t SET
	    // source_report_id=7 WHERE report_id=12.
	    String sql =
		(new StringBuffer()).append("UPDATE si_reports_t ").append(
		    "  SET source_report_id=").append(source_report_id).append(
		    " WHERE report_id=").append(target_report_id).append(
		    "").toString();

	    SQLHelper.executeUpdate(connection, sql);

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Update  Report table ",
		"Update",
		(new StringBuffer()).append("").append(exception).toString());

	}
	return 1;
    }

    public void importReportRelationShipObject(
	Connection connection,
	String xml_filename,
	int enterprise_id,
	int module_id, double module_version_id) {

	// Relationship pass of importObject. After writing the header again and linking the source
	// report, it applies report links, their parameter mappings, form links and form parameters.
	// importObject returns true only when this method sets process_status.
	HashMap report_map = null;

	// DOM Parser
	Element reportElement = null;

	try {

	    // The merged result is rebuilt from the input and parsed, just as in the report pass.
	    reportElement =
		parseSysmtemiXML(createResultXML(connection, xml_filename)).getDocumentElement();
    
	    // check wether process required or not.
	    if (!checkProcessRequired(reportElement)) {
		debuglog("IupXMLReport", (new StringBuffer()).append("Processing Not needed for ").append(xml_filename).toString());
		return;
	    }
	    debuglog("IupXMLReport", "Inside The Reltionship");

	    String reportHashMap[][] =
		createstringarray(connection, "IUP-REPORTS");
	    ArrayList reportDetails =
		getXMLHashMap(
		    reportElement,
		    reportHashMap,
		    "REPORT_DETAILS", connection,
		    "IUP-REPORTS");

	    // With no REPORT_DETAILS node, report_map stays null, and the name read below throws into
	    // the outer catch.
	    if (reportDetails.size() > 0) {
		report_map =
		    CleanHashmap(
			((HashMap) ((reportDetails.get(0)))),
			reportHashMap);
	    }

	    new Iupmoduleversion();

	    String reportname = (new StringBuffer()).append("").append(report_map.get("REPORT_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Process report ..").append(reportname).toString());
            String user_name = (new StringBuffer()).append("").append(report_map.get("USER_NAME")).toString();

	    debuglog("IupXMLReport", (new StringBuffer()).append("Report owner=>").append(user_name).toString());
	    String infoletName = (new StringBuffer()).append("").append(report_map.get("INFOLET_NAME")).toString();
	    debuglog("IupXMLReport", (new StringBuffer()).append("Infolet name=>").append(infoletName).toString());
	    ConvertData c = new ConvertData();
	    int target_user_id = c.getUserId(connection, enterpriseid, user_name);
             c.getReportId(connection, reportname, target_user_id, enterpriseid);
	    int metric_id = c.getMetricId(connection, enterpriseid, infoletName);
              
	    // The header write returns the report id that every link row below needs; 0 ends the pass.
	    int returned_report_id = processReportDetailsDBchange(connection, report_map, enterprise_id);
	    if (returned_report_id == 0)
		return;

	    // Run before the links so the report's source reference is set even when a link step
	    // fails.
	    updateSourceReport(
		    connection,
		    report_map,
		    enterprise_id, target_user_id, returned_report_id);

	    // Insert Drill Down Details
	    String reportReportReportHashMap[][] =
		createstringarray(connection, "IUP-REPORT-RELATIONS");
	    ArrayList reportReportDetails =
		getXMLHashMap(
		    reportElement,
		    reportReportReportHashMap,
		    "ASSOSIATED_REPORTS", connection,
		    "IUP-REPORT-RELATIONS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No of relation reports=").append(reportReportDetails.size()).toString());

	    // Report links are not split into delete and insert passes, because
	    // processReportDrillDownDBChange reads each row's operation itself.
	    for (int loopvalcol = 0; loopvalcol <= reportReportDetails.size() -1; loopvalcol++) {

		// Insert new relationship reports
		HashMap reportReportMap =
			CleanHashmap(
				((HashMap) ((reportReportDetails.get(loopvalcol)))),
				reportReportReportHashMap);

		processReportDrillDownDBChange(
		    connection,
		    reportReportMap,
		    returned_report_id,
		    metric_id,
		    target_user_id, enterprise_id);
	    }
	      
	    String ReportReportHashMap[][] = createstringarray(connection, "IUP-REPORT-REPORT-RELATIONS");

	    ArrayList ReportReportDetails =
		getXMLHashMap(
		    reportElement,
		    ReportReportHashMap,
		    "ASSOSIATED_REPORTS_DETAILS", connection,
		    "IUP-REPORT-REPORT-RELATIONS");
	    debuglog("IupXMLReport", (new StringBuffer()).append("No of relation reports=").append(ReportReportDetails.size()).toString());

	    // DELETE OPERATION
	    for (int loopvalcol = 0; loopvalcol <= ReportReportDetails.size() -1; loopvalcol++) {

		HashMap ReportReportMap =
			CleanHashmap(
				((HashMap) ((ReportReportDetails.get(loopvalcol)))),
				ReportReportHashMap);

              	// Parameter mappings are split: deletes first, then the other operations.
              	String op = (new StringBuffer()).append("").append(getOperationdetails(connection, "IUP-REPORT-REPORT-RELATIONS"
				 ,(new StringBuffer()).append("").append(ReportReportMap.get("IUP_MESSAGE")).toString())).toString();

		if (op.equals("DELETE")) {

		    processReportDrillDownParametersDBChange(
			connection,
			ReportReportMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);

		}
	    }

	    // INSERT OPERATION
	    for (int loopvalcol = 0; loopvalcol <= ReportReportDetails.size() -1; loopvalcol++) {

		HashMap ReportReportMap =
			CleanHashmap(
				((HashMap) ((ReportReportDetails.get(loopvalcol)))),
				ReportReportHashMap);
		String op = (new StringBuffer()).append("").append(
			getOperationdetails(
			    connection,
			    "IUP-REPORT-REPORT-RELATIONS",
			    (new StringBuffer()).append("").append(
				ReportReportMap.get("IUP_MESSAGE"))
				.toString())).toString();
		// INSERT and UPDATE rows reach the procedure; No Change rows return early in the callee.
		if (!op.equals("DELETE")) {
		    processReportDrillDownParametersDBChange(
			connection,
			ReportReportMap,
			returned_report_id,
			metric_id,
			target_user_id, enterprise_id);
		}
	    }
	    // Report form relationship insert
	    String reportFormsHashMap[][] = createstringarray(connection, "IUP-REPORT-FORMS");
	    ArrayList reportFormDetails =
		getXMLHashMap(
		    reportElement,
		    reportFormsHashMap,
		    "ASSOSIATED_FORMS", connection,
		    "IUP-REPORT-FORMS");
	    debuglog("IupXMLReport","No of relation forms=" + reportFormDetails.size());
	    for (int loopvalcol = 0; loopvalcol <= reportFormDetails.size() -1; loopvalcol++) {

		// Insert new relationship forms
		HashMap reportFormMap =
		CleanHashmap(
			((HashMap) ((reportFormDetails.get(loopvalcol)))),
			reportFormsHashMap);

		// Form links come before form parameters. processReportFormDrillDownParameterDBChange
		// sends its rows as UPDATE even when they are marked INSERT.
		processReportFormDrillDownDBChange(
		    connection,
		    reportFormMap,
		    returned_report_id,
		    metric_id,
		    target_user_id, enterprise_id);

	    }
	      
	    String ReportFormParamHashMap[][] = createstringarray(connection, "IUP-REPORT-FORMS_PARAM");

	    ArrayList ReportFormParamDetails =
		getXMLHashMap(
		    reportElement,
		    ReportFormParamHashMap,
		    "ASSOSIATED_FORMS_PARAMETERS", connection,
		    "IUP-REPORT-FORMS_PARAM");
	      debuglog("IupXMLReport","No of relation form parameters=" + ReportFormParamDetails.size());

	    for (int loopvalcol = 0; loopvalcol <= ReportFormParamDetails.size()-1; loopvalcol++) {

		HashMap ReportFormParamMap =			
                	      CleanHashmap(
				((HashMap) ((ReportFormParamDetails.get(loopvalcol)))),
				ReportFormParamHashMap);

		// Each form parameter row is passed on, and the callee decides the operation.
		processReportFormDrillDownParameterDBChange(
		connection,
		ReportFormParamMap,
		returned_report_id,
		metric_id,
		target_user_id, enterprise_id);

	    }
	    // END OF REPORT TO FORM RELATIONSHIP INSERT
	    if (process_status == 0) {
		// Set only when the whole pass ran through, and importObject turns it into true.
		process_status = 1;
	    }

	}
	catch (Exception exception) {
	    errorlog("IupXMLReport",
		"Importing   Report Relationship",
		"Import",
		(new StringBuffer()).append("").append(exception).toString());

	}
    }

  

    /**
     * Replays a report's result XML without module version bookkeeping. It writes the header, then
     * deletes report filters, infolet filters, color conditions and columns, then applies the
     * other operations in reverse order, and finally the filter parameters, as importReportObject
     * does.
     */
    public void uninstallReportObject(Connection conn, String result, int entId, int versionId, double imsVersion) {
        HashMap row = null;
        try {
            String promptResultXML = createResultXML(conn, result);
            Document objectimportxml = parseSysmtemiXML(promptResultXML);
            Element root = objectimportxml.getDocumentElement();
            ArrayList arrList = getXMLHashMap(root, createstringarray(conn, "IUP-REPORTS"), "REPORT_DETAILS", conn, "IUP-REPORTS");
            if (arrList.size() > 0) {
                // The header row is used as read, without CleanHashmap, unlike the child rows and
                // the relationship uninstall.
                row = (HashMap) arrList.get(0);
            }
            new Iupmoduleversion();
            // With no REPORT_DETAILS node, row is null and this line throws, ending the uninstall
            // in the catch.
            String ReportName = "" + row.get("REPORT_NAME");
            debuglog("IupXMLReport", "Process report .." + ReportName);
            String report_owner = "" + row.get("USER_NAME");
            String report_type = "" + row.get("REPORT_TYPE");
            debuglog("IupXMLReport", "Report owner=>" + report_owner);
            String infoletName = "" + row.get("INFOLET_NAME");
            debuglog("IupXMLReport", "Infolet name=>" + infoletName);
            ConvertData convertdata = new ConvertData();
            // Lookups use the inherited enterpriseid, which uninstallObject sets to entId just
            // before.
            int user_id = convertdata.getUserId(conn, this.enterpriseid, report_owner);
            convertdata.getReportId(conn, ReportName, user_id, this.enterpriseid);
            int infolet_id = convertdata.getMetricId(conn, this.enterpriseid, infoletName);
            // 0 means the header could not be resolved or written, and nothing else is applied.
            int db_report_id = processReportDetailsDBchange(conn, row, entId);
            if (db_report_id == 0) {
                return;
            }
            // Rows marked for deletion are handled first, the remaining rows afterwards.
            String[][] headings = createstringarray(conn, "IUP-REPORT-FILTERS");
            ArrayList arrList_filter = getXMLHashMap(root, headings, "METRIC_FILTER_REPORT", conn, "IUP-REPORT-FILTERS");
            debuglog("IupXMLReport", "No Of Report Level Filters=" + arrList_filter.size());
            for (int i = 0; i <= arrList_filter.size() - 1; i++) {
                HashMap rowdata = (HashMap) arrList_filter.get(i);
                HashMap rowdata2 = CleanHashmap(rowdata, headings);
                String str = "" + getOperationdetails(conn, "IUP-REPORT-FILTERS", "" + rowdata2.get("IUP_MESSAGE"));
                if (str.equals("DELETE")) {
                    processReportLevelFilterDBChange(conn, rowdata2, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings2 = createstringarray(conn, "IUP-REPORT-METRIC-FILTERS");
            ArrayList arrList_mfilter = getXMLHashMap(root, headings2, "INFOLET_LEVEL_FILTER", conn, "IUP-REPORT-METRIC-FILTERS");
            debuglog("IupXMLReport", "no of Filters=" + arrList_mfilter.size());
            for (int i2 = 0; i2 <= arrList_mfilter.size() - 1; i2++) {
                HashMap rowdata3 = (HashMap) arrList_mfilter.get(i2);
                HashMap rowdata4 = CleanHashmap(rowdata3, headings2);
                String str2 = "" + getOperationdetails(conn, "IUP-REPORT-METRIC-FILTERS", "" + rowdata4.get("IUP_MESSAGE"));
                if (str2.equals("DELETE")) {
                    processReportInfoletLevelFilterDBChange(conn, rowdata4, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings3 = createstringarray(conn, "IUP-REPORT-COLOR-CONDITIONS");
            ArrayList arrList_colorcondition = getXMLHashMap(root, headings3, "CREATE_COLOR_CONDITIONS", conn, "IUP-REPORT-COLOR-CONDITIONS");
            debuglog("IupXMLReport", "no of Filters=" + arrList_colorcondition.size());
            for (int i3 = 0; i3 <= arrList_colorcondition.size() - 1; i3++) {
                HashMap rowdata5 = (HashMap) arrList_colorcondition.get(i3);
                HashMap rowdata6 = CleanHashmap(rowdata5, headings3);
                String str3 = "" + getOperationdetails(conn, "IUP-REPORT-COLOR-CONDITIONS", "" + rowdata6.get("IUP_MESSAGE"));
                if (str3.equals("DELETE")) {
                    processReportColorConditionsDBchange(conn, rowdata6, db_report_id, infolet_id, user_id, entId);
                }
            }
            String[][] headings4 = createstringarray(conn, "IUP-REPORT-COLUMNS");
            ArrayList arrList_columns = getXMLHashMap(root, headings4, "COLUMN_DEFINITION", conn, "IUP-REPORT-COLUMNS");
            debuglog("IupXMLReport", "no of cols=" + arrList_columns.size());
            for (int i4 = 0; i4 <= arrList_columns.size() - 1; i4++) {
                HashMap rowdata7 = (HashMap) arrList_columns.get(i4);
                HashMap rowdata8 = CleanHashmap(rowdata7, headings4);
                String str4 = "" + getOperationdetails(conn, "IUP-REPORT-COLUMNS", "" + rowdata8.get("IUP_MESSAGE"));
                if (str4.equals("DELETE")) {
                    processReportColumnsDBchange(conn, rowdata8, db_report_id, infolet_id, user_id, entId, report_type);
                }
            }
            // Second column pass, covering everything not marked DELETE.
            for (int i5 = 0; i5 <= arrList_columns.size() - 1; i5++) {
                HashMap rowdata9 = (HashMap) arrList_columns.get(i5);
                HashMap rowdata10 = CleanHashmap(rowdata9, headings4);
                String str5 = "" + getOperationdetails(conn, "IUP-REPORT-COLUMNS", "" + rowdata10.get("IUP_MESSAGE"));
                if (!str5.equals("DELETE")) {
                    processReportColumnsDBchange(conn, rowdata10, db_report_id, infolet_id, user_id, entId, report_type);
                }
            }
            for (int i6 = 0; i6 <= arrList_colorcondition.size() - 1; i6++) {
                HashMap rowdata11 = (HashMap) arrList_colorcondition.get(i6);
                HashMap rowdata12 = CleanHashmap(rowdata11, headings3);
                String str6 = "" + getOperationdetails(conn, "IUP-REPORT-COLOR-CONDITIONS", "" + rowdata12.get("IUP_MESSAGE"));
                if (!str6.equals("DELETE")) {
                    processReportColorConditionsDBchange(conn, rowdata12, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i7 = 0; i7 <= arrList_mfilter.size() - 1; i7++) {
                HashMap rowdata13 = (HashMap) arrList_mfilter.get(i7);
                HashMap rowdata14 = CleanHashmap(rowdata13, headings2);
                String str7 = "" + getOperationdetails(conn, "IUP-REPORT-METRIC-FILTERS", "" + rowdata14.get("IUP_MESSAGE"));
                if (!str7.equals("DELETE")) {
                    processReportInfoletLevelFilterDBChange(conn, rowdata14, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i8 = 0; i8 <= arrList_filter.size() - 1; i8++) {
                HashMap rowdata15 = (HashMap) arrList_filter.get(i8);
                HashMap rowdata16 = CleanHashmap(rowdata15, headings);
                String str8 = "" + getOperationdetails(conn, "IUP-REPORT-FILTERS", "" + rowdata16.get("IUP_MESSAGE"));
                if (!str8.equals("DELETE")) {
                    processReportLevelFilterDBChange(conn, rowdata16, db_report_id, infolet_id, user_id, entId);
                }
            }
            // Filter parameters come last because their filter ids are resolved under the report
            // id.
            String[][] headings5 = createstringarray(conn, "IUP-FILTER_PARAMETERS");
            ArrayList arrList_param = getXMLHashMap(root, headings5, "METRIC_FILTER_PARAMETER", conn, "IUP-FILTER_PARAMETERS");
            for (int i9 = 0; i9 <= arrList_param.size() - 1; i9++) {
                HashMap rowdata17 = (HashMap) arrList_param.get(i9);
                HashMap rowdata18 = CleanHashmap(rowdata17, headings5);
                String filter_name = "" + rowdata18.get("FILTER_NAME");
                int filterid = convertdata.getReportFilterId(conn, db_report_id, filter_name);
                // Only filters that resolve under the report id have their parameters applied.
                if (filterid != 0) {
                    processMetricFilterParamDBChange(conn, rowdata18, filterid, entId);
                }
            }
        } catch (Exception e) {
            errorlog("IupXMLReport", "Uninstalling  Report ", "Uninstall", "" + e);
        }
    }

    /**
     * Uninstall counterpart of importReportRelationShipObject. It replays the link sections in the
     * same order and finally removes the report's module version record.
     */
    public void uninstallReportRelationShipObject(Connection conn, String result, int entId, int versionId, double imsVersion) {
        HashMap row = null;
        try {
            String promptResultXML = createResultXML(conn, result);
            Document objectimportxml = parseSysmtemiXML(promptResultXML);
            Element root = objectimportxml.getDocumentElement();
            debuglog("IupXMLReport", "Inside The Realtionship");
            String[][] headings = createstringarray(conn, "IUP-REPORTS");
            ArrayList arrList = getXMLHashMap(root, headings, "REPORT_DETAILS", conn, "IUP-REPORTS");
            if (arrList.size() > 0) {
                HashMap rowData = (HashMap) arrList.get(0);
                // Unlike uninstallReportObject, the header row is cleaned before use.
                row = CleanHashmap(rowData, headings);
            }
            Iupmoduleversion iupver = new Iupmoduleversion();
            String ReportName = "" + row.get("REPORT_NAME");
            debuglog("IupXMLReport", "Process report .." + ReportName);
            String report_owner = "" + row.get("USER_NAME");
            debuglog("IupXMLReport", "Report owner=>" + report_owner);
            String infoletName = "" + row.get("INFOLET_NAME");
            debuglog("IupXMLReport", "Infolet name=>" + infoletName);
            ConvertData convertdata = new ConvertData();
            int user_id = convertdata.getUserId(conn, this.enterpriseid, report_owner);
            convertdata.getReportId(conn, ReportName, user_id, this.enterpriseid);
            int infolet_id = convertdata.getMetricId(conn, this.enterpriseid, infoletName);
            // 0 ends the uninstall before any link is touched.
            int db_report_id = processReportDetailsDBchange(conn, row, entId);
            if (db_report_id == 0) {
                return;
            }
            String[][] headings2 = createstringarray(conn, "IUP-REPORT-RELATIONS");
            ArrayList arrList_drilldown = getXMLHashMap(root, headings2, "ASSOSIATED_REPORTS", conn, "IUP-REPORT-RELATIONS");
            debuglog("IupXMLReport", "No of relation reports=" + arrList_drilldown.size());
            for (int i = 0; i <= arrList_drilldown.size() - 1; i++) {
                HashMap rowdata = (HashMap) arrList_drilldown.get(i);
                HashMap rowdata2 = CleanHashmap(rowdata, headings2);
                // Every report link is passed on, and the callee decides between its operations.
                processReportDrillDownDBChange(conn, rowdata2, db_report_id, infolet_id, user_id, entId);
            }
            // Parameters marked for deletion are handled first, the remaining ones afterwards.
            String[][] headings3 = createstringarray(conn, "IUP-REPORT-REPORT-RELATIONS");
            ArrayList arrList_parameters = getXMLHashMap(root, headings3, "ASSOSIATED_REPORTS_DETAILS", conn, "IUP-REPORT-REPORT-RELATIONS");
            debuglog("IupXMLReport", "No of relation reports=" + arrList_parameters.size());
            for (int i2 = 0; i2 <= arrList_parameters.size() - 1; i2++) {
                HashMap rowdata3 = (HashMap) arrList_parameters.get(i2);
                HashMap rowdata4 = CleanHashmap(rowdata3, headings3);
                String str = "" + getOperationdetails(conn, "IUP-REPORT-REPORT-RELATIONS", "" + rowdata4.get("IUP_MESSAGE"));
                if (str.equals("DELETE")) {
                    processReportDrillDownParametersDBChange(conn, rowdata4, db_report_id, infolet_id, user_id, entId);
                }
            }
            for (int i3 = 0; i3 <= arrList_parameters.size() - 1; i3++) {
                HashMap rowdata5 = (HashMap) arrList_parameters.get(i3);
                HashMap rowdata6 = CleanHashmap(rowdata5, headings3);
                String str2 = "" + getOperationdetails(conn, "IUP-REPORT-REPORT-RELATIONS", "" + rowdata6.get("IUP_MESSAGE"));
                if (!str2.equals("DELETE")) {
                    processReportDrillDownParametersDBChange(conn, rowdata6, db_report_id, infolet_id, user_id, entId);
                }
            }
            // Form links are replayed before their parameters.
            String[][] headings4 = createstringarray(conn, "IUP-REPORT-FORMS");
            ArrayList arrList_forms = getXMLHashMap(root, headings4, "ASSOSIATED_FORMS", conn, "IUP-REPORT-FORMS");
            debuglog("IupXMLReport", "No of relation forms=" + arrList_forms.size());
            for (int i4 = 0; i4 <= arrList_forms.size() - 1; i4++) {
                HashMap rowdata7 = (HashMap) arrList_forms.get(i4);
                HashMap rowdata8 = CleanHashmap(rowdata7, headings4);
                processReportFormDrillDownDBChange(conn, rowdata8, db_report_id, infolet_id, user_id, entId);
            }
            String[][] headings5 = createstringarray(conn, "IUP-REPORT-FORMS_PARAM");
            ArrayList arrList_form_params = getXMLHashMap(root, headings5, "ASSOSIATED_FORMS_PARAMETERS", conn, "IUP-REPORT-FORMS_PARAM");
            debuglog("IupXMLReport", "No of relation form parameters=" + arrList_form_params.size());
            for (int i5 = 0; i5 <= arrList_form_params.size() - 1; i5++) {
                HashMap rowdata9 = (HashMap) arrList_form_params.get(i5);
                HashMap rowdata10 = CleanHashmap(rowdata9, headings5);
                processReportFormDrillDownParameterDBChange(conn, rowdata10, db_report_id, infolet_id, user_id, entId);
            }
            // Called from uninstallObject, so versionId is the session id and imsVersion the
            // object's version.
            iupver.deleteVersionRecord(conn, versionId, db_report_id, imsVersion, "Report");
        } catch (Exception e) {
            errorlog("IupXMLReport", "Uninstalling  Report Relationship", "Uninstall", "" + e);
        }
    }

    /**
     * Deletes a report through delete_report, passing the owner's user id looked up first. It then
     * removes the report's module version record even when the procedure reports an error.
     */
    public void deleteReportObject(Connection conn, int objectid, int sourceid, int versionId, double versionNumber) {
        CallableStatement tQuery = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int userid = 0;
        try {
            // The lookup has its own try, so a failure there still lets the delete run, with user
            // id 0.
            try {
                // objectid is an int, so it is concatenated as a plain number.
                String qry_userid = "SELECT user_id from si_reports_t rt,si_user_reports ut where rt.report_id=ut.report_id and rt.report_id=" + objectid;
                debuglog("IupXMLReport", "" + qry_userid);
                pstmt = SQLHelper.prepareStatement(conn, qry_userid);
                if (pstmt != null) {
                    rs = SQLHelper.executeQuery(conn, pstmt);
                    if (rs.next()) {
                        userid = rs.getInt("user_id");
                    }
                    SQLHelper.closeResultSet(rs);
                    SQLHelper.closeStatement(pstmt);
                }
            } catch (SQLException sex) {
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + sex);
            } catch (Exception ex) {
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + ex);
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(pstmt);
            }
            HashMap input = new HashMap();
            debuglog("IupXMLReport", "Executing the delete_report");
            input.put("report_id", String.valueOf(objectid));
            input.put("user_id", String.valueOf(userid));
            // Only the report id and user id go in; positions 3 and 4 come back as the error code
            // and message.
            tQuery = SQLHelper.prepareCallableStatement(conn, params_delete_report, paramTypes_deletereport, delete_reports, input, true);
            tQuery.execute();
            int returnVal = tQuery.getInt(3);
            String outdesc = tQuery.getString(4);
            tQuery.close();
            // A non-zero code rolls back and logs the message; zero commits.
            if (returnVal != 0) {
                conn.rollback();
                errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + outdesc);
            } else {
                conn.commit();
            }
            Iupmoduleversion iupver = new Iupmoduleversion();
            // The version record is removed whether or not the procedure succeeded.
            iupver.deleteVersionRecord(conn, versionId, objectid, versionNumber, "Report");
        } catch (SQLException sex2) {
            errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + sex2);
        } catch (Exception ex2) {
            errorlog("IupXMLReport", "Uninstalling -Deleting Report", "Delete", "" + ex2);
        } finally {
            try {
                tQuery.close();
            } catch (Exception e) {
            }
        }
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean importObject(Connection conn, int obj_id, String xmlDetails, String objName, String objDesc, int entId, int sessionId, double entversion, String ObjectImportmode) {
        boolean userImport = false;
        // enterpriseid is set first because createResultXML and the lookups read the field rather
        // than a parameter.
        this.enterpriseid = entId;
        // RelationShip mode runs the link import and reports success through process_status. Any
        // other mode runs the report import and returns false.
        if (ObjectImportmode.equals("RelationShip")) {
            importReportRelationShipObject(conn, xmlDetails, entId, sessionId, entversion);
            if (this.process_status == 1) {
                userImport = true;
            }
        } else {
            importReportObject(conn, xmlDetails, entId, sessionId, entversion);
        }
        return userImport;
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean uninstallObject(Connection conn, String xmlDetails, String objName, String OldobjName, int entId, int sessionId, double versionNumber, String importMode, String objectType, int objectId, double objectVersion) {
        boolean userImport = false;
        // Always returns false. The mode picks the relationship uninstall or the plain one, and
        // objectVersion is passed on as the version.
        this.enterpriseid = entId;
        if (importMode.equals("RelationShip")) {
            uninstallReportRelationShipObject(conn, xmlDetails, entId, sessionId, objectVersion);
        } else {
            uninstallReportObject(conn, xmlDetails, entId, sessionId, objectVersion);
        }
        return userImport;
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public boolean deleteObject(Connection conn, String objName, String xmlDetails, String objDesc, int entId, int sessionId, double versionNumber, String objectType, String ObjectImportmode, int objectId, double objectVersion) {
        boolean userImport = false;
        // Always returns false. objectId names the report to delete, and sessionId is passed on as
        // the version id.
        this.enterpriseid = entId;
        deleteReportObject(conn, objectId, entId, sessionId, objectVersion);
        return userImport;
    }

    @Override // com.fendatix.systemi.migrate.iup.ObjectImportIf
    public String createResultXML(Connection conn, String xmlDetails, String ObjectImportmode) {
        // The import mode does not change the merged result.
        return createResultXML(conn, xmlDetails);
    }

    public boolean getObjectExecutionPlan(Connection conn, String xmlDetails, String objectType) {
        // Builds the result and returns what checkProcessRequired says about it. Unlike the entry
        // points, it does not set enterpriseid, so the lookups use the value left by an earlier
        // call.
        String result = createResultXML(conn, xmlDetails);
        Document objectimportxml = parseSysmtemiXML(result);
        Element root = objectimportxml.getDocumentElement();
        if (checkProcessRequired(root)) {
            return true;
        }
        return false;
    }

    public ArrayList showExecutionPlan(Connection conn, String xmlDetails, String objectType, String ObjectImportmode) {
        // objectType is used as the section key, so it must be one of the first-column values of
        // objectListArray.
        return processReportDetails(conn, xmlDetails, objectType);
    }
}

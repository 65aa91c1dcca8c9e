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

/**
 * Holds the parameter layouts for the report import stored procedures and builds the dependency,
 * child report and form parameter XML elements for a report.
 */
public final class IupXMLReport extends IupXMLlayer  implements ObjectImportIf {
    /**
     * Static, so one value is shared by every instance and a change affects all of them.
     */
    public static int createdby=1;
    public static int lastupdatedby=1;

	Stack allFiles=new Stack();
	public int process_status = 0;
	
    private static final String CLASS_ID = "IupXMLReport";

    /**
     * Each call string must have exactly as many placeholders as its name array and type array
     * have entries, in the same order. Here that is 20, matching params_report and
     * paramTypes_report.
     */
    private static String STORED_PROC_NAME_REPORT = "call si_report_sv.process_reports_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 28 placeholders, matching params_reportColumns and paramTypes_infoletColumns.
     */
    private static String STORED_PROC_NAME_REPORT_COLUMNS = "call si_report_sv.process_report_columns_import(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 12 placeholders, matching filter_infolet and filterTypes_infolet.
     */
    private static String STORED_PROC_NAME_FILTERS = "call si_report_sv.process_report_filter(?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 17 placeholders, matching insertfilter_params and insertfilter_paramtypes.
     */
    private static String STORED_PROC_NAME_FILTER_PARAMETERS = "call si_metric_sv.process_filter_parameter(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 15 placeholders, matching report_colo_conditions and report_colo_conditions_paramtypes.
     */
    private static String STORED_PROC_NAME_REPORT_COLORS = "call si_report_sv.process_report_color_condition(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 19 placeholders, matching report_rel_forms and report_rel_forms_paramtypes.
     */
    private static String STORED_PROC_NAME_REPORT_FORM = "call si_report_sv.process_rep_rel_forms_reports(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 13 placeholders, matching params_related_report and paramTypes_related_report.
     */
    private static String STORED_PROC_NAME_REPORT_RELATED = "call si_report_sv.process_report_report_mapping(?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * 4 placeholders, matching params_delete_report and paramTypes_deletereport.
     */
    private static String delete_reports = "call si_report_sv.delete_report(?,?,?,?)";

    static String params_delete_report[] = {"report_id","user_id","error_code","error_message"};

	/**
	 * The condition 1=2 is never true, so this query always returns an empty result set.
	 */
	private static String failed_query = "select 1 from dual where 1=2";

    // PARAMETER TYPES FOR stored proc: {java.sql.Types code, 0 = in / 2 = out}
    public static int paramTypes_deletereport[][] = {{Types.INTEGER,0},{Types.INTEGER,0} ,{Types.INTEGER,2} ,{Types.VARCHAR,2} };

    static String params_report[] = {"enterprise_id","report_id","metric_id","report_name","report_title","report_description","report_type","shared_flag","template_name","records_per_page","user_id"
    		,"start_date","end_date","created_by","last_updated_by","comments","xml","error_code","error_message","display_property_xml"};

    /**
     * Only report_id (the second entry) and the trailing error_code and error_message are out
     * parameters, so the report id comes back through the second placeholder.
     */
    public static int paramTypes_report[][] = {{Types.INTEGER,0},{Types.INTEGER,2},{Types.INTEGER,0}
    															,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
    															,{Types.INTEGER,0},{Types.INTEGER,0},{Types.VARCHAR,0}
    															,{Types.INTEGER,0},{Types.INTEGER,0},{Types.DATE,0}
    															,{Types.DATE,0},{Types.INTEGER,0},{Types.INTEGER,0}
    															,{Types.VARCHAR,0},{Types.VARCHAR,0},{Types.INTEGER,2}
    															,{Types.VARCHAR,2},  {Types.VARCHAR,0}};

    static String params_related_report[] = {"x_mode","x_report_id","x_child_report_id","x_parameter_seq" ,"x_input_column_seq"
    				 					,"x_display_column_seq","x_input_value","x_created_by","x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message"};

    public static int paramTypes_related_report[][] = {{Types.VARCHAR,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.INTEGER,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0}
    								,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.VARCHAR,0}
    								, {Types.INTEGER,2 },{Types.VARCHAR,2 } };

    static String params_reportColumns[] = {"x_mode","report_id","metric_id","column_sequence","sort_order","column_size","format_mask"
     					,"url_label","alignment","column_label","data_sort_order","descending","group_by","group_type","aggr_sum_flag","aggr_count_flag"
     					,"aggr_avg_flag","aggr_max_flag","aggr_min_flag","page_total_flag","report_total_flag","row_field_seq","column_field_seq"
     					,"last_updated_by","comments","xml","error_code","error_message"};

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

    static String filter_infolet[] = {"x_mode","x_report_id","x_metric_id","x_filter_id","x_filter_name","x_expression"
    						,"x_created_by","x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message"};

    /**
     * Besides the error pair, x_filter_id, x_expression, x_created_by and x_last_updated_by are
     * registered as out parameters.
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

    static String report_colo_conditions[] = {"x_mode","x_report_id", "x_condition_id" ,"x_condition_name","x_column_seq"
    								,"x_condition","x_text_color","x_fill_color","x_entire_row","x_created_by","x_last_updated_by","x_xml" ,"x_comments","x_error_code","x_error_message"};

    public static int report_colo_conditions_paramtypes[][] = { {Types.VARCHAR,0},{Types.INTEGER,0}
			  			,{Types.INTEGER,0},{Types.VARCHAR,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
			  			,{Types.VARCHAR,0},{Types.VARCHAR,0}, {Types.INTEGER,2 },{Types.VARCHAR,2 } };


    static String report_rel_forms [] ={ "x_form_report_flag","x_mode","x_form_parent_report_id","x_form_child_form_id","x_form_last_updated_by" ,"x_form_last_update_date",
    		  								"x_form_created_by" ,"x_form_creation_date" ,"x_form_xml" ,"x_form_comments" ,"x_url_param"
    		  									,"x_input_column_seq" ,"x_display_column_seq" ,"x_input_value","x_parameter_name","x_infocenter_name" ,"x_display_order" ,"x_error_code" ,"x_error_message"};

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

    /**
     * Seven entries, one for each name in param_report_forms, in the same order.
     */
    public static int param_report_forms_Types [][] = { {Types.INTEGER,0},{Types.INTEGER,0}
				  									,{Types.VARCHAR,0},{Types.INTEGER,0},{Types.INTEGER,0}
				  									,{Types.INTEGER,0},{Types.INTEGER,0}} ;

    	ConvertData convert = new ConvertData();

    	/**
    	 * The second and third columns pair an object code with its XML element tag, as
    	 * getdependancy pairs IUP-REPORTS with REPORT_DETAILS. Tag spellings, including
    	 * ASSOSIATED, must match the XML exactly.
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

    public Element getModifiedObjectElement(Connection con,String objectName,Document doc,String objectType){
            	return getBaseModifiedObjectElement(con,objectName,doc,objectType,objectListArray);
             }

    /**
     * Returns false as soon as a DEPENDENT_NAME under the element equals name (case-sensitive),
     * and true when none match or there are none. Entries with a null value are skipped.
     */
    public boolean getUniqueName(Element ReportElement,String name){
     	NodeList dependents = ReportElement.getElementsByTagName("DEPENDENT_NAME");
    	for (int i = 0; i <= dependents.getLength()-1; i++) {
    		String node_name =getTheNodeValue(dependents.item(i));
    		if(node_name!=null){
    		if(node_name.equals(name))
    		return false;
    		}
    	}
    	return true;  	
     }
    

    /**
     * Builds one map per CHILD_REPORTS element at any depth, in the layout processChildReports
     * writes. Errors are logged and the partial list is returned.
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
				map.put("object_type",getObjectName(dependant, "Reports"));
				map.put("user_name",getObjectName(dependant, "CHILD_REPORT_USER_NAME"));
				list.add(map);		
			}
			return list;
		}catch(Exception e){
			debuglog(CLASS_ID,"error in importInfoletObject-- "+e);				
		}
		return list;
	}

    /**
     * Reads back DEPENDENT entries in the layout getdependancy writes, giving one map per entry at
     * any depth. On a parse or read error the maps gathered so far are returned, or an empty list
     * if parsing itself failed.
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
     * Builds a DEPENDENT_LIST naming each infolet referenced from REPORT_DETAILS and each child
     * report in ASSOSIATED_REPORTS, each name at most once.
     */
    public Element getdependancy(Connection con,Element RootElement,Document doc,String userName){
    	// This stays null if building the attribute list fails before the element is created. A
    	// later failure returns the dependents collected so far.
    	Element DependentList = null;
    	try {
    		String [][]objectList =createstringarray(con,"IUP-REPORTS");
	    		DependentList=doc.createElement("DEPENDENT_LIST");
	    		ArrayList list=this.getXMLHashMap(RootElement,objectList,"REPORT_DETAILS",con,"IUP-REPORTS");	    		
	    		for (int k = 0; k <= list.size()-1; k++) {
	    			HashMap <String,Object> hash=CleanHashmap((HashMap)list.get(k),objectList);
	    			// Uniqueness is checked by name only, against everything already in
	    			// DEPENDENT_LIST. A report with the same name as an infolet listed earlier is
	    			// not added again.
	    			if(hash.get("INFOLET_NAME") !=null && getUniqueName(DependentList,""+hash.get("INFOLET_NAME"))){
					debuglog(CLASS_ID,"Dependency Found.."+hash.get("INFOLET_NAME"));
					Element infolet_name1 = doc.createElement("DEPENDENT");
					Element infolet_name2 = doc.createElement("DEPENDENT_NAME");
					infolet_name2.appendChild(doc.createCDATASection(""+hash.get("INFOLET_NAME")));
					Element infolet_name3 = doc.createElement("DEPENDENT_TYPE");
					infolet_name3.appendChild(doc.createCDATASection("Infolet"));
					Element infolet_name4 = doc.createElement("DEPENDENT_USER");
					// Infolet dependents carry an empty user, while report dependents below carry
					// the caller's userName.
					infolet_name4.appendChild(doc.createCDATASection(""));
					infolet_name1.appendChild(infolet_name2);
					infolet_name1.appendChild(infolet_name3);
					infolet_name1.appendChild(infolet_name4);
					DependentList.appendChild(infolet_name1);
	    		}
			}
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
    	Element ReportChild = doc.createElement("AVAILABLE_CHILD_REPORTS");
    	
    	PreparedStatement stmt = null;
		ResultSet rst = null;
		String objectCode="IUP-CHILD-REPORTS";
    	ConvertData convert = new ConvertData();
     	try { 	
    		String [][] objectList =createstringarray(con,objectCode);

    		// Child reports are those whose source_report_id equals id. The user name comes from a
    		// correlated lookup and is null when no si_users_t row matches.
    		String	child_reports_query = "SELECT  report_name as child_report_name,(select user_name from si_users_t where user_id=ur.user_id) AS user_name from si_reports_t rt,si_user_reports ur where rt.report_id=ur.report_id " +
                    		"and source_report_id="+id;
			debuglog(CLASS_ID,"Finding The Child Reports Query.."+child_reports_query);   
			
			// If no statement is prepared, the element is returned with no children.
			if(null != (stmt = SQLHelper.prepareStatement(con, child_reports_query))) {
				rst = SQLHelper.executeQuery(con, stmt);
				while(rst.next()) {	            
					Element ChildReport = doc.createElement("CHILD_REPORTS");
					Element Child1 = doc.createElement("CHILD_REPORT_NAME");
					Child1.appendChild(doc.createCDATASection(rst.getString(1)));
					Element Child2 = doc.createElement("CHILD_REPORT_USER_NAME");
					Child2.appendChild(doc.createCDATASection(rst.getString(2)));
					ChildReport.appendChild(Child1);
					ChildReport.appendChild(Child2);    				
					ReportChild.appendChild(ChildReport);				    			      
				}	 
	            // On success the finally block closes the result set and statement again, so each
	            // close helper is called twice.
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
     * Gathers the parameters of every ASSOSIATED_FORMS element into one
     * ASSOSIATED_FORMS_PARAMETER_DETAILS element, which is returned even when empty.
     */
    public Element prepareFormparametersElements(Element RootElement,Document doc){    	     	
     	Element parameters = null;
    	Element ChildReport = null;
    	Element parentReportName = null;
    	Element ChildformParam = null;
    	String formName=null;
    	String urlparam=null;
    	String infocentername=null;
    	// CREATION_DATE starts as an empty string while the other form attributes start as null,
    	// so only the date has a defined value before its tag is seen.
    	String	creationdate="";
    	// Form attributes live in variables that are not reset for each form. A FORM_PARAMETERS
    	// block therefore copies whatever FORM_NAME, URL_PARAM, INFOCENTER_NAME and CREATION_DATE
    	// were seen last in document order. Those tags must come before FORM_PARAMETERS in the
    	// same form, or values from the previous form are carried over.
    	NodeList  formList=RootElement.getElementsByTagName("ASSOSIATED_FORMS") ;
       	parameters = doc.createElement("ASSOSIATED_FORMS_PARAMETER_DETAILS");
     	for(int k=0;k<formList.getLength();k++){
    		Element rept=(Element)formList.item(k);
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
			 // An empty FORM_PARAMETERS element has no child nodes and yields no
			 // ASSOSIATED_FORMS_PARAMETERS entry. Each non-empty one yields exactly one entry.
			 if(forms.hasChildNodes()){
				 if(forms.getNodeName().equals("FORM_PARAMETERS")){
						 ChildReport = doc.createElement("ASSOSIATED_FORMS_PARAMETERS");    					 
					 	 parentReportName = doc.createElement("FORM_NAME"); 	
					 	 debuglog(CLASS_ID,"form name=="+formName);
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
								 // Only these parameter tags are copied, under their own names.
								 // Any other child, including whitespace text nodes, is ignored.
								 if(forms_level.getNodeName().equals("PARAMETER_NAME") || forms_level.getNodeName().equals("INPUT_COLUMN_NAME")
										 || forms_level.getNodeName().equals("DISPLAY_COLUMN_NAME") || forms_level.getNodeName().equals("DISPLAY_COLUMN_NAME") || forms_level.getNodeName().equals("INPUT_VALUE")){
									 
									 ChildformParam = doc.createElement(forms_level.getNodeName()); 
									 ChildformParam.appendChild(doc.createCDATASection(getTheNodeValue(forms_level)));
									 ChildReport.appendChild(ChildformParam);
								 }
			    		 }
						 parameters.appendChild(ChildReport);
			 }
			 }
    		}
    	}
    	return  parameters ;
     }
}

package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;

// Import logic for IUP dashboard objects (plus associated reports, dashboards, relationships)
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf  {

	/**
	 * This is 0 until importDashboardRelationShipObject reaches its end, where it becomes 1.
	 * importObject returns true only when it is 1.
	 */
	public int process_status=0;
	
	// converter used for user and dashboard lookups
	ConvertData convert= new ConvertData();
	
	
	// function to import the IUP object xml
	// This is used for creating the relation object
	// e.g. Dashboards Vs Reports,Dashboards Vs Dashboards
	public void  importDashboardRelationShipObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		// Any exception in any section is logged by the catch below and not rethrown. Later
		// sections are skipped and process_status keeps its previous value, so importObject shows
		// the failure only through its return value.
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;

			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			// check for object's enterprise id
			// skip if not required
			if(!checkProcessRequired(rootelements))
			{
				// Returning here leaves process_status untouched, so importObject returns false
				// for a skipped object unless an earlier call on this instance already set it to
				// 1.
				IupXMLlayer.debuglog( "IupXMLDashboard", "Processing Not needed for "+module_imp_obj_id);
				return;
			}
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			// The same parse mapping goes to getXMLHashMap and CleanHashmap, so both read the
			// element with one column layout for IUP-DASHBOARDS.
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			// Only the first DASHBOARD_DETAILS element is used, and any further ones are ignored.
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			double errver=1.0;
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			// The owner is resolved against the field this.enterpriseid, not the enterpriseid
			// parameter. importObject and uninstallObject assign the field first, so the two agree
			// when called through them.
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			// dashboard_id is the key every relation section below is written against, so it must
			// be resolved before any of them.
			int dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			// if we are not able to get the dashboard , we can skip the further processing
			if(dashboard_id==0) return;
			/*
			 * =================================================================
			 * Dashboards Associated with Reports Start
			 * =================================================================
			 */
			ArrayList sub_returnelements;
			HashMap sub_details=null;
			// The first name selects the element group in the XML and the second the mapping type
			// given to createstringarray, and getXMLHashMap uses both. Sections run in the order
			// reports, report parameters, dashboards, dashboard parameters, each with the same
			// owner_id and dashboard_id.
			String reportstructname="ASSOCIATED_REPORTS";
			String ReportObjectType="IUP-PRESENTATION-REPORTS";
			String[][] sub_parse=createstringarray(conn,ReportObjectType);
			sub_returnelements = getXMLHashMap(rootelements,sub_parse, reportstructname,conn,ReportObjectType);
			
			debugmessage="No of relation reports="+sub_returnelements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			// size()-1 is -1 for an empty list, so the body never runs when the XML has no
			// matching elements. This bound equals sub < size(), and the same holds for every
			// section loop below.
			for(int sub=0;sub<=sub_returnelements.size()-1;sub++)
			{
				// clean object mapping hashmap
				sub_details=(HashMap)sub_returnelements.get(sub);
				sub_details=CleanHashmap(sub_details,sub_parse);
				processDashboardPresentationReportDetails(conn,sub_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Reports END
			 * =================================================================
			 */

			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters Start
			 * =================================================================
			 */
			ArrayList report_param_elements;
			HashMap report_param_details=null;
			String report_params_structure="REPORT_PARAM_INFO";
			String report_params_table="IUP-PRESENTATION-REPORT_PARAMS";
			String[][] report_params_parse=createstringarray(conn,report_params_table);
			report_param_elements = getXMLHashMap(rootelements,report_params_parse, report_params_structure,conn,report_params_table);
			
			debugmessage="No of relation reports="+report_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int report_param_count=0;report_param_count<=report_param_elements.size()-1;report_param_count++)
			{
				// clean object mapping hashmap
				report_param_details=(HashMap)report_param_elements.get(report_param_count);
				report_param_details=CleanHashmap(report_param_details,report_params_parse);
				processDashboardPresentationReportParameterDetails(conn,report_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_elements;
			HashMap rel_dashboard_details=null;
			String reldashboardstructname="ASSOCIATED_DASHBOARDS";
			String reldashboardObjectType="IUP-PRESENTATION-DASHBAORDS";
			String[][] reldashboardparse=createstringarray(conn,reldashboardObjectType);
			rel_dashboard_elements = getXMLHashMap(rootelements,reldashboardparse, reldashboardstructname,conn,reldashboardObjectType);
			
			debugmessage="No of relation dashboards="+rel_dashboard_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int reldashboard=0;reldashboard<=rel_dashboard_elements.size()-1;reldashboard++)
			{
				// clean object mapping hashmap
				rel_dashboard_details=(HashMap)rel_dashboard_elements.get(reldashboard);
				rel_dashboard_details=CleanHashmap(rel_dashboard_details,reldashboardparse);
				processDashboardPresentationRelDashboardDetails(conn,rel_dashboard_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards END
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_param_elements;
			HashMap rel_dashboard_param_details=null;
			String rel_dashboard_param_structname="DASHBOARD_PARAM_INFO";
			String rel_dashboard_param_ObjectType="IUP-PRESENTATION-DASHBAORDS-PARAM";
			String[][] rel_dashboard_param_parse=createstringarray(conn,rel_dashboard_param_ObjectType);
			rel_dashboard_param_elements = getXMLHashMap(rootelements,rel_dashboard_param_parse, rel_dashboard_param_structname,conn,rel_dashboard_param_ObjectType);
			
			debugmessage="No of relation dashboard parameters="+rel_dashboard_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int rel_dashboard_param=0;rel_dashboard_param<=rel_dashboard_param_elements.size()-1;rel_dashboard_param++)
			{
				// clean object mapping hashmap
				rel_dashboard_param_details=(HashMap)rel_dashboard_param_elements.get(rel_dashboard_param);
				rel_dashboard_param_details=CleanHashmap(rel_dashboard_param_details,rel_dashboard_param_parse);
				processDashboardPresentationRelDashboardParamDetails(conn,rel_dashboard_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters END
			 * =================================================================
			 */
			
			// Mark IMport status as complete
			if(process_status==0) process_status=1;
		
	
		}
		catch(Exception e)
		{
			// Only the exception text is logged, and the method returns normally either way.
			errorlog("IupXMLDashboard", "Importing Dashboard Relationship", "Import", e+"");
		}
	}
	
	// function to Uninstall  the IUP object xml
	// This is used for uninstalling the relation object
	// e.g. Dashboards Vs Reports,Dashboards Vs Dashboards
	public void  uninstallDashboardRelationShipObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		// This walks the same sections as the import, but an exception anywhere skips the
		// remaining sections and the final deleteVersionRecord call, which leaves the version
		// record in place.
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;

			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			// This is used only after all four sections, to delete the Dashboard version record
			// for sysversionid and version.
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			// A zero result returns before any section and before deleteVersionRecord, so no
			// version record is deleted.
			int dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			// if we are not able to get the dashboard , we can skip the further processing
			if(dashboard_id==0) return;
			/*
			 * =================================================================
			 * Dashboards Associated with Reports Start
			 * =================================================================
			 */
			ArrayList sub_returnelements;
			HashMap sub_details=null;
			String reportstructname="ASSOCIATED_REPORTS";
			String ReportObjectType="IUP-PRESENTATION-REPORTS";
			String[][] sub_parse=createstringarray(conn,ReportObjectType);
			sub_returnelements = getXMLHashMap(rootelements,sub_parse, reportstructname,conn,ReportObjectType);
			
			debugmessage="No of relation reports="+sub_returnelements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int sub=0;sub<=sub_returnelements.size()-1;sub++)
			{
				// clean object mapping hashmap
				sub_details=(HashMap)sub_returnelements.get(sub);
				sub_details=CleanHashmap(sub_details,sub_parse);
				processDashboardPresentationReportDetails(conn,sub_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Reports END
			 * =================================================================
			 */

			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters Start
			 * =================================================================
			 */
			ArrayList report_param_elements;
			HashMap report_param_details=null;
			String report_params_structure="REPORT_PARAM_INFO";
			String report_params_table="IUP-PRESENTATION-REPORT_PARAMS";
			String[][] report_params_parse=createstringarray(conn,report_params_table);
			report_param_elements = getXMLHashMap(rootelements,report_params_parse, report_params_structure,conn,report_params_table);
			
			debugmessage="No of relation reports="+report_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int report_param_count=0;report_param_count<=report_param_elements.size()-1;report_param_count++)
			{
				// clean object mapping hashmap
				report_param_details=(HashMap)report_param_elements.get(report_param_count);
				report_param_details=CleanHashmap(report_param_details,report_params_parse);
				processDashboardPresentationReportParameterDetails(conn,report_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Report Parameters End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_elements;
			HashMap rel_dashboard_details=null;
			String reldashboardstructname="ASSOCIATED_DASHBOARDS";
			String reldashboardObjectType="IUP-PRESENTATION-DASHBAORDS";
			String[][] reldashboardparse=createstringarray(conn,reldashboardObjectType);
			rel_dashboard_elements = getXMLHashMap(rootelements,reldashboardparse, reldashboardstructname,conn,reldashboardObjectType);
			
			debugmessage="No of relation dashboards="+rel_dashboard_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int reldashboard=0;reldashboard<=rel_dashboard_elements.size()-1;reldashboard++)
			{
				// clean object mapping hashmap
				rel_dashboard_details=(HashMap)rel_dashboard_elements.get(reldashboard);
				rel_dashboard_details=CleanHashmap(rel_dashboard_details,reldashboardparse);
				processDashboardPresentationRelDashboardDetails(conn,rel_dashboard_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboards END
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters Start
			 * =================================================================
			 */
			ArrayList rel_dashboard_param_elements;
			HashMap rel_dashboard_param_details=null;
			String rel_dashboard_param_structname="DASHBOARD_PARAM_INFO";
			String rel_dashboard_param_ObjectType="IUP-PRESENTATION-DASHBAORDS-PARAM";
			String[][] rel_dashboard_param_parse=createstringarray(conn,rel_dashboard_param_ObjectType);
			rel_dashboard_param_elements = getXMLHashMap(rootelements,rel_dashboard_param_parse, rel_dashboard_param_structname,conn,rel_dashboard_param_ObjectType);
			
			debugmessage="No of relation dashboard parameters="+rel_dashboard_param_elements.size();
				IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int rel_dashboard_param=0;rel_dashboard_param<=rel_dashboard_param_elements.size()-1;rel_dashboard_param++)
			{
				// clean object mapping hashmap
				rel_dashboard_param_details=(HashMap)rel_dashboard_param_elements.get(rel_dashboard_param);
				rel_dashboard_param_details=CleanHashmap(rel_dashboard_param_details,rel_dashboard_param_parse);
				processDashboardPresentationRelDashboardParamDetails(conn,rel_dashboard_param_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Associated with Dashboard Parameters END
			 * =================================================================
			 */
			
			
			
			iupmodver.deleteVersionRecord( conn, sysversionid,dashboard_id, version, "Dashboard");
			
	
		}
		catch(Exception e)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboard Relationship", "Uninstall", e+"");
		}
	}
	// function to uninstall the IUP object xml
	// This is used for uninstalling the Dashboards Object
	public void  uninstallDashboardObject(Connection conn, String module_imp_obj_id, int enterpriseid, int sysversionid, double version)
	{
		// An exception in any section is logged and ends the walk, so later sections and the
		// closing processDashboard(conn) call do not run.
		try
		{
			Element rootelements;
			ArrayList returnelements;
			HashMap details=null;
			// create XML Document from output xml
			String returnxml=createResultXML(conn,module_imp_obj_id);
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			
			// get Dashboard details
			String secondstrucname="DASHBOARD_DETAILS";
			String ObjectType="IUP-DASHBOARDS";
			String[][] parse=createstringarray(conn,ObjectType);
			returnelements = getXMLHashMap(rootelements,parse, secondstrucname,conn,ObjectType);
			if(returnelements.size()>0)details=CleanHashmap((HashMap)returnelements.get(0),parse);
			
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			String debugmessage="";
			// process the Main Objects
			// process the dashboard information
			String sdashboard_name=details.get("DASHBOARD_NAME")+"";
			debugmessage="Process Dashboard .."+sdashboard_name;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			
			// use this object mapping data to import
			String schartgroupowner=details.get("USER_NAME")+"";
			debugmessage="dashboard owner=>"+schartgroupowner;
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			int owner_id=convert.getUserId(conn, this.enterpriseid, schartgroupowner);
			int dashboard_id=convert.getDashboardId(conn, enterpriseid, sdashboard_name, owner_id);
			dashboard_id=processDashboardDetailsDBChange(conn,details,enterpriseid,owner_id);
			
			// Zero stops before any presentation section and before processDashboard(conn).
			if(dashboard_id==0)	return;
			/*
			 * =================================================================
			 * Dashboards Presentation Start
			 * =================================================================
			 */
			ArrayList cols_returnelements;
			HashMap cols_details=null;
			// Eight sections follow in this order: presentations, columns, infolet filters, color
			// conditions, presentation filters, filter parameters, statistics, properties. Each
			// call receives the same owner_id and dashboard_id.
			String presentationstructname="DASHBOARD_CHART";
			String presentationObjectType="IUP-PRESENTATIONS";
			String[][] dashboard_presentation_parse=createstringarray(conn,presentationObjectType);
			cols_returnelements = getXMLHashMap(rootelements,dashboard_presentation_parse, presentationstructname,conn,presentationObjectType);
			debugmessage="no of cols="+cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int col=0;col<=cols_returnelements.size()-1;col++)
			{
				// clean object mapping hashmap
				cols_details=(HashMap)cols_returnelements.get(col);
				cols_details=CleanHashmap(cols_details,dashboard_presentation_parse);
				processDashboardPresentationDetailsDBChange(conn,cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Presentation END
			 * =================================================================
			 */	
			
			/*
			 * =================================================================
			 * Dashboards Columns Start
			 * =================================================================
			 */
			ArrayList dashboard_cols_returnelements;
			HashMap dashboard_cols_details=null;
			String dashboardcolsstructname="ASSIGNED_INFOLET";
			String dashboardcolsObjectType="IUP-PRESENTATION-COLUMNS";
			String[][] dashboard_cols_parse=createstringarray(conn,dashboardcolsObjectType);
			dashboard_cols_returnelements = getXMLHashMap(rootelements,dashboard_cols_parse, dashboardcolsstructname,conn,dashboardcolsObjectType);
			debugmessage="no of cols="+dashboard_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int cols=0;cols<=dashboard_cols_returnelements.size()-1;cols++)
			{
				// clean object mapping hashmap
				dashboard_cols_details=(HashMap)dashboard_cols_returnelements.get(cols);
				dashboard_cols_details=CleanHashmap(dashboard_cols_details,dashboard_cols_parse);
				processDashboardPresentationColumnsDetails(conn,dashboard_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Columns END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Infolet Level Filtes Start
			 * =================================================================
			 */
			ArrayList infoletfilter_cols_returnelements;
			HashMap infoletfilter_cols_details=null;
			String infoletfilter_cols_structname="PRESENTATION_INFOLET_LEVEL_FILTERS";
			String infoletfilter_cols_ObjectType="IUP-PRESENTATION-INFOLET-FILTERS";
			String[][] infoletfilter_cols_parse=createstringarray(conn,infoletfilter_cols_ObjectType);
			infoletfilter_cols_returnelements = getXMLHashMap(rootelements,infoletfilter_cols_parse, infoletfilter_cols_structname,conn,infoletfilter_cols_ObjectType);
			debugmessage="no of cols="+infoletfilter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=infoletfilter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				infoletfilter_cols_details=(HashMap)infoletfilter_cols_returnelements.get(filter_cols);
				infoletfilter_cols_details=CleanHashmap(infoletfilter_cols_details,infoletfilter_cols_parse);
				processDashboardPresentationInfoletLevelFiltersDetails(conn,infoletfilter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Infolet Level Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Color Condition Filters Start
			 * =================================================================
			 */
			ArrayList color_condition_filter_cols_returnelements;
			HashMap color_condition_filter_cols_details=null;
			String color_condition_filter_cols_structname="COLOR_CONDITIONS";
			String color_condition_filter_cols_ObjectType="IUP-PRESENTATION-COLOR-CONDITION";
			String[][] color_condition_filter_cols_parse=createstringarray(conn,color_condition_filter_cols_ObjectType);
			color_condition_filter_cols_returnelements = getXMLHashMap(rootelements,color_condition_filter_cols_parse, color_condition_filter_cols_structname,conn,color_condition_filter_cols_ObjectType);
			debugmessage="no of Filters="+color_condition_filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=color_condition_filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				color_condition_filter_cols_details=(HashMap)color_condition_filter_cols_returnelements.get(filter_cols);
				color_condition_filter_cols_details=CleanHashmap(color_condition_filter_cols_details,color_condition_filter_cols_parse);
				processDashboardPresentationColorConditionDetails(conn,color_condition_filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Color Condition Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Presentation Filters Start
			 * =================================================================
			 */
			ArrayList filter_cols_returnelements;
			HashMap filter_cols_details=null;
			String filter_cols_structname="PRESENTATION_METRIC_FILTER";
			String filter_cols_ObjectType="IUP-PRESENTATION-FILTERS";
			String[][] filter_cols_parse=createstringarray(conn,filter_cols_ObjectType);
			filter_cols_returnelements = getXMLHashMap(rootelements,filter_cols_parse, filter_cols_structname,conn,filter_cols_ObjectType);
			debugmessage="no of Filters="+filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				filter_cols_details=(HashMap)filter_cols_returnelements.get(filter_cols);
				filter_cols_details=CleanHashmap(filter_cols_details,filter_cols_parse);
				processDashboardPresentationFiltersDetails(conn,filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Presentation Filters END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Dashboard Filter Parameter Mapping Start
			 * =================================================================
			 */
			ArrayList presentation_filter_cols_returnelements;
			HashMap presentation_filter_cols_details=null;
			String presentation_filter_cols_structname="PRESENTATION_METRIC_FILTER_PARAMETER";
			String presentation_filter_cols_ObjectType="IUP-DASHBOARD-FILTER_PARAMETERS";
			String[][] presentation_filter_cols_parse=createstringarray(conn,presentation_filter_cols_ObjectType);
			presentation_filter_cols_returnelements = getXMLHashMap(rootelements,presentation_filter_cols_parse, presentation_filter_cols_structname,conn,presentation_filter_cols_ObjectType);
			debugmessage="no of Filters="+presentation_filter_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=presentation_filter_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				presentation_filter_cols_details=(HashMap)presentation_filter_cols_returnelements.get(filter_cols);
				presentation_filter_cols_details=CleanHashmap(presentation_filter_cols_details,presentation_filter_cols_parse);
				processPresentationFilterParamDBChange(conn,presentation_filter_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Dashboard Filter Parameter Mapping End
			 * =================================================================
			 */
			
			
			/*
			 * =================================================================
			 * Dashboards Statistics Start
			 * =================================================================
			 */
			ArrayList statistics_cols_returnelements;
			HashMap statistics_cols_details=null;
			String statistics_cols_structname="DASHBOARD_STATISTICS";
			String statistics_cols_ObjectType="IUP-PRESENTATION-STATISTICS";
			String[][] statistics_cols_parse=createstringarray(conn,statistics_cols_ObjectType);
			statistics_cols_returnelements = getXMLHashMap(rootelements,statistics_cols_parse, statistics_cols_structname,conn,statistics_cols_ObjectType);
			debugmessage="no of Filters="+statistics_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=statistics_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				statistics_cols_details=(HashMap)statistics_cols_returnelements.get(filter_cols);
				statistics_cols_details=CleanHashmap(statistics_cols_details,statistics_cols_parse);
				processDashboardPresentationStatisticsDetails(conn,statistics_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Statistics END
			 * =================================================================
			 */
			
			/*
			 * =================================================================
			 * Dashboards Properties Start
			 * =================================================================
			 */
			ArrayList properties_cols_returnelements;
			HashMap properties_cols_details=null;
			String properties_cols_structname="CHART_PROPERTIES";
			String properties_cols_ObjectType="IUP-PRESENTATION-PROPERTIES";
			String[][] properties_cols_parse=createstringarray(conn,properties_cols_ObjectType);
			properties_cols_returnelements = getXMLHashMap(rootelements,properties_cols_parse, properties_cols_structname,conn,properties_cols_ObjectType);
			debugmessage="no of Filters="+properties_cols_returnelements.size();
			IupXMLlayer.debuglog( "IupXMLDashboard", debugmessage);
			for(int filter_cols=0;filter_cols<=properties_cols_returnelements.size()-1;filter_cols++)
			{
				// clean object mapping hashmap
				properties_cols_details=(HashMap)properties_cols_returnelements.get(filter_cols);
				properties_cols_details=CleanHashmap(properties_cols_details,properties_cols_parse);
				processDashboardPresentationPropertiesDetails(conn,properties_cols_details,enterpriseid, owner_id, dashboard_id);
			}
			/*
			 * =================================================================
			 * Dashboards Properties END
			 * =================================================================
			 */
			processDashboard(conn); 
			
	
		}
		catch(Exception e)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Uninstall", e+"");
		}
	}
	
	// delete a dashboard through the stored procedure and remove its version record
	private static String delete_dashboards="call SI_dashboard_SV.delete_dashboard(?,?,?,?)";
	/**
	 * These are the keys of param_values below, and their order matches the ? placeholders of the
	 * call.
	 */
	static String []params_delete_dashboards= {"dashboard_id","user_id","error_code","error_message"};
    /**
     * Each row pairs a java.sql.Types code with a mode flag, in the same order as the names above
     * and the ? placeholders of the call. The flag 2 is on the two entries read back after
     * execute, error_code at position 3 and error_message at position 4. The flag 0 marks the
     * inputs dashboard_id and user_id. Adding a parameter means changing the call string, the
     * names and this table together.
     */
    public static int[][] paramTypes_deletedashboard = {{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,2}};
	public void  deleteDashboardObject(Connection conn, int objectid,int enterpriseid,int sysversionid,double version)
	{
		
		CallableStatement stmt=null;
		try
		{
			// This stays 0 when si_user_dashboards has no row for the dashboard or the lookup
			// fails, and 0 is then passed to the procedure as user_id.
			int user_id=0;
			PreparedStatement stmt_user=null;
			ResultSet rs_user=null;
			// Lookup failures are logged here and not rethrown, so the delete below still runs
			// with user_id 0. Only the first row returned is read, in no set order, when a
			// dashboard has several users.
			try
			{
			
			String sql_getuser="SELECT user_id from si_user_dashboards " +
					" where dashboard_id="+objectid;
			IupXMLlayer.debuglog( "IupXMLDashboard", sql_getuser);
			stmt_user=SQLHelper.prepareStatement(conn,sql_getuser);
			if(stmt_user!=null)
			{
				rs_user=SQLHelper.executeQuery(conn,stmt_user);
				if(rs_user.next())
				{
					user_id=rs_user.getInt("user_id");
				}
				SQLHelper.closeResultSet(rs_user);
				SQLHelper.closeStatement(stmt_user);
			}
			}
			catch(SQLException sqle)
			{
				errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", sqle+"");
			}
			 catch(Exception e)
			 {
				 errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", e+"");
			 }
			 finally
			 {
				 // The result set and statement are closed again after the in-try close, so they
				 // are released even when the query throws.
				 SQLHelper.closeResultSet(rs_user);
				 SQLHelper.closeStatement(stmt_user);
			 }
			
			
			
			HashMap param_values= new HashMap();
			IupXMLlayer.debuglog( "IupXMLDashboard", "Executing the delete_dashboard");
			// add parameters
			param_values.put("dashboard_id",String.valueOf(objectid));
			param_values.put("user_id",String.valueOf(user_id));
			stmt = SQLHelper.prepareCallableStatement(conn,params_delete_dashboards,paramTypes_deletedashboard,delete_dashboards,param_values,true);
			stmt.execute();
			// Output parameters are read by position, and they must be read before the statement
			// is closed.
			int error_code=stmt.getInt(3);
			String error_msg=stmt.getString(4);
			stmt.close();
			// A non-zero error_code undoes the procedure's work with rollback and logs
			// error_message, and zero commits. Both act on the caller's connection, so any earlier
			// uncommitted work on conn is committed or rolled back along with it. In auto-commit
			// mode JDBC throws SQLException here, and the outer catch logs it.
			if(error_code!=0)
			{
				conn.rollback();
				errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", error_msg+"");
			}
			else
			{
				conn.commit();
			}
			
			// This runs after either branch, so the version record is removed even when the
			// procedure reported an error. It is skipped only when an exception is thrown above.
			Iupmoduleversion iupmodver= new Iupmoduleversion();
			iupmodver.deleteVersionRecord( conn, sysversionid,objectid, version, "Dashboard");
		}
		catch(SQLException sqle)
		{
			errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", sqle+"");
		}
		 catch(Exception e)
		 {
			 errorlog("IupXMLDashboard", "Uninstalling Dashboards", "Delete", e+"");
		 }
		 finally
		 {
			 try
			 {
				 stmt.close();
			 }
			 catch(Exception c1)
			 {
			 }
		 }
		
		
	}
	// entry point for importing a dashboard object
	public boolean  importObject(Connection conn, int versionno, String ModuleObjectId ,String ModuleName,String ModuleVersion,int enterpriseid,int ownerid,double version,String ObjectRelationType)
	{
		boolean process_flag=false;
		// This must be set before dispatch because convert.getUserId is given this field, not the
		// parameter.
		this.enterpriseid=enterpriseid;
		
		// skip the processing ,based on object relationship
		if(ObjectRelationType.equals("RelationShip"))
		{
			// call function to process the relation object
			importDashboardRelationShipObject(conn, ModuleObjectId,  enterpriseid,ownerid, version);	
		}
		else
		{
			// call function to process the Main object
			importDashboardObject(conn, ModuleObjectId,  enterpriseid,ownerid, version);
			
	
		}
		// This is true only when process_status holds 1. A skipped or failed import on a fresh
		// instance leaves it at 0.
		if(process_status==1)
		{
			process_flag=true;
		}
		
		return process_flag;
	}
	
	// function to rollback the dashboard object
	public boolean uninstallObject(Connection conn,String ModuleObjectId ,String ModuleObjectType,String ModuleObjectSubType,int enterpriseid,int sysversionid,double errversion,String ObjectRelationType,String Objectname,int objectid,double version)
	{
		// This uses the same dispatch rule as importObject: a non-null value, with exactly
		// "RelationShip" for the relation path.
		boolean rollback_status=false;
		// set the enterprise
		this.enterpriseid=enterpriseid;
		// check for the type of object relation to skip or proceed
		if(ObjectRelationType.equals("RelationShip"))
		{
			// call function to process the relation object
			uninstallDashboardRelationShipObject(conn,ModuleObjectId, enterpriseid,sysversionid, version);
		}
		else
		{
			// call function to process the Main object
			uninstallDashboardObject(conn,ModuleObjectId, enterpriseid,sysversionid, version);
			
	
		}
		// This returns false in every case, and outcomes are only logged.
		return rollback_status;
	}
	// function to delete the object from the DB for the version roll back
	public boolean deleteObject(Connection conn,String ModuleObjectId ,String ModuleObjectType,String ModuleObjectSubType,int enterpriseid,int sysversionid,double errversion,String ObjectRelationType,String Objectname,int objectid,double version)
	{
		// This deletes by objectid whatever ObjectRelationType holds, and it returns false in
		// every case.
		boolean rollback_status=false;
		// set the enterprise
		this.enterpriseid=enterpriseid;
		
			// delete the object based on the objectID
			deleteDashboardObject(conn,objectid, enterpriseid,sysversionid, version);
			
			
			
		
		return rollback_status;
	}
	
	
	// override the functions for the Interface
	public String createResultXML(Connection conn,String module_imp_obj_id,String obj_type)
	{
		
		// obj_type is ignored, and the two-argument form builds the XML.
		return createResultXML(conn,module_imp_obj_id);
	}
	
	// checks whether the object needs processing
	public boolean getObjectExecutionPlan(Connection conn,String module_imp_obj_id,String checkValue)
	{
			// There is no try here, so parse failures reach the caller instead of being logged.
			// The result is checkProcessRequired's answer, and checkValue is not used.
			boolean check_process=false;
			Element rootelements;
			String returnxml=createResultXML(conn,module_imp_obj_id);
			// create XML Document from output xml
			rootelements=parseSysmtemiXML(returnxml).getDocumentElement();
			if(!checkProcessRequired(rootelements))
			{
			}
			else
			{
				check_process=true;
			}
		return check_process;
	}
	// show the execution plan details
	public ArrayList showExecutionPlan(Connection conn,String module_imp_obj_id,String objectType,String objectSubType)
	{
		// objectSubType is not used.
		return processDashboardDetails(conn, module_imp_obj_id,objectType);
	}
}

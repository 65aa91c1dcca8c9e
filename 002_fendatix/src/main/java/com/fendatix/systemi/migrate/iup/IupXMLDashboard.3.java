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
 * Class for import of dashboard presentations, dashboard parameters and presentation statistics
 */
public final class IupXMLDashboard extends IupXMLlayer implements
		ObjectImportIf {

	
	ConvertData convert = new ConvertData();
	
	
	/**
	 * Query that always returns no rows. It stands in when no id was resolved, so the prepare,
	 * execute and combine steps still run, just with an empty result set.
	 */
	private static String failed_query="select 1 from dual where 1=2";
	
	/**
	 * Combine XML and Database values for PRESENTATION_STATISTICS_DETAILS 
	 * 
	 */
	
	public Element processPresentationStatisticsDetails(Connection SrcConn,
			Element xmlInput, Document xmlDBDoc,int presId,int sourceId,int xmlType) {
		Element destNode = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_STATISTICS_DETAILS");
		Element xmlDBElem = null;
		NodeList xmlNodeList = null;
		PreparedStatement ps = null;
		ResultSet crs = null;
		final String ruleType = "IUP-PRESENTATION-STATISTICS";
		try {
			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationStatisticsDetails.... ");
			Element xmlElem = null;
			Node xmlnode = null;
			
			Element xmlPresentationPlotElements=preparePresentationDashboardStatisticsElements(xmlInput, xmlDBDoc);
			// This expects processdashBoardStatistics to produce DASHBOARD_STATISTICS elements.
			// Any other tag is skipped by both the loop and the delete check.
			xmlNodeList = xmlPresentationPlotElements.getElementsByTagName("DASHBOARD_STATISTICS");
			String columnArray[][] = createstringarray(SrcConn, ruleType);
			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation REPORT nodes "+ xmlNodeList.getLength());
			// ps and crs are reassigned on every pass and closed inside the loop. The finally
			// block closes only the last pair again.
			for (int i = 0; i <= xmlNodeList.getLength() - 1; i++) {
				xmlnode = xmlNodeList.item(i);				
				xmlElem = (Element) xmlnode;								
				String presentationName= getObjectName(xmlElem, "PRESENTATION_NAME");
				int presentationId = convert.getPresentationId(SrcConn,sourceId,presId,presentationName,xmlType);
				String dbQueryString = null;

				// A result of 0 from getPresentationId is treated as "not in the database".
				if (presentationId != 0) {
					// DECODE turns the lookup display value into the plot tag names accepted by
					// preparePresentationDashboardStatisticsElements. A display value outside this
					// list yields NULL for STATISTIC_TYPE.
					dbQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME,a.LABEL LABEL,a.COLOR COLOR,a.CONSTANT CONSTANT_VALUE,a.TEST1 INCLUDE_TEST1,a.TEST2 INCLUDE_TEST2,a.TEST3 INCLUDE_TEST3,a.SUBGROUP_SIZE,a.LOWER_SPEC_LIMIT,a.UPPER_SPEC_LIMIT,DECODE(si_iup_sv.SI_XML_GET_DISPLAY_VALUE('STATISTICAL_PLOT',LOOKUP_CODE),'Constant','CONSTANT_PLOT','R Chart','R_CHART_PLOT','Moving Range Chart','MOVING_RANGE_CHART_PLOT','XBAR','XBAR_PLOT','Process Capabilities Chart','PROCESS_CAPABILITIES_CHART_PLOT','Median','MEDIAN_PLOT','Individual Chart','INDIVIDUAL_CHART_PLOT','S Chart','S_CHART_PLOT','Mean','MEAN_PLOT')  STATISTIC_TYPE  FROM  SI_PRESENTATION_STATISTICS a"
									+ " WHERE\t  a.PRESENTATION_ID=" + presentationId	+""
									+ "";
				} else {
					
					//Donothing
					dbQueryString =failed_query;
				}
				IupXMLlayer.debuglog("IupXMLDashboard", dbQueryString);
				ps = SQLHelper.prepareStatement(SrcConn, dbQueryString);
				
				if(ps!=null){
					crs = SQLHelper.executeQuery(SrcConn, ps);
					
					xmlDBElem = (Element) combineXMLandDatabaseValues(crs, xmlElem, xmlDBDoc,
							"SINGLENODE", columnArray, "DASHBOARD_STATISTICS",ruleType,SrcConn);
					destNode.appendChild(xmlDBElem);
					
					SQLHelper.closeResultSet(crs);
					SQLHelper.closeStatement(ps);
					
				}
				xmlElem = null;
			} 
			
			/*
			 * Check if extra nodes are there in the database to be deleted
			 */
			String allQueryString = null;
			// presId is matched against DASHBOARD_ID here, but it is also passed to
			// getPresentationId above. With presId 0, the delete check sees an empty database set.
			if (presId != 0) {
				allQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=a.presentation_id) PRESENTATION_NAME,a.LABEL LABEL,a.COLOR COLOR,a.CONSTANT CONSTANT_VALUE,a.TEST1 INCLUDE_TEST1,a.TEST2 INCLUDE_TEST2,a.TEST3 INCLUDE_TEST3,a.SUBGROUP_SIZE,a.LOWER_SPEC_LIMIT,a.UPPER_SPEC_LIMIT,DECODE(si_iup_sv.SI_XML_GET_DISPLAY_VALUE('STATISTICAL_PLOT',LOOKUP_CODE),'Constant','CONSTANT_PLOT','R Chart','R_CHART_PLOT','Moving Range Chart','MOVING_RANGE_CHART_PLOT','XBAR','XBAR_PLOT','Process Capabilities Chart','PROCESS_CAPABILITIES_CHART_PLOT','Median','MEDIAN_PLOT','Individual Chart','INDIVIDUAL_CHART_PLOT','S Chart','S_CHART_PLOT','Mean','MEAN_PLOT')  STATISTIC_TYPE  FROM  SI_PRESENTATION_STATISTICS a"
						+ " WHERE  PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="
						+ presId + ")";
			} else {
				allQueryString = failed_query;
			}
			IupXMLlayer.debuglog("IupXMLDashboard", allQueryString);
			ps = SQLHelper.prepareStatement(SrcConn, allQueryString);
			if(ps!=null){
				crs = SQLHelper.executeQuery(SrcConn, ps);
					// Database rows for every presentation on the dashboard are compared with the
					// XML by PRESENTATION_NAME alone. Rows with no XML match are handled by
					// checkNodesToDelete.
					destNode =  checkNodesToDelete(destNode,GetResultsetNodes(crs,columnArray,xmlDBDoc,
					"DASHBOARD_STATISTICS","DATABASE_XML"), xmlPresentationPlotElements,"DASHBOARD_STATISTICS"	,xmlDBDoc,columnArray,
					new String[] {"PRESENTATION_NAME"},"DASHBOARD_STATISTICS","SINGLENODE",ruleType,SrcConn);
					

					SQLHelper.closeResultSet(crs);
			SQLHelper.closeStatement(ps);
			}
		} catch (Exception e) {
			// Any failure is only logged. The caller gets destNode holding whatever nodes were
			// appended before the failure.
			errorlog("IupXMLDashboard", "Processing Statistics ",
					"Processing", "" + e);
		} finally {
			
			try
			{
				SQLHelper.closeResultSet(crs);
				SQLHelper.closeStatement(ps);
			}
			catch(Exception expe)
			{

				errorlog("IupXMLDashboard", "Exception: in finally:"+expe.getMessage());
			}
		}
		return destNode;
	}

	/**
	 * Process the PRESENTATION_STATISTICS_DETAILS
	 */
	public Element preparePresentationDashboardStatisticsElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Element xmlElemChild = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;
		Node destNode = null;

		// getElementsByTagName matches at any depth, so nested DASHBOARD_CHART elements are
		// processed too.
		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_STATISTICS_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				// The name is read in child order. A PRESENTATION_NAME must come before the
				// DASHBOARD_STATISTICS or ASSOCIATED_DASHBOARDS siblings that use it.
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				// hasChildNodes is true for any content, including whitespace text. An element
				// that is empty in the source produces no output.
				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("DASHBOARD_STATISTICS")) {

						xmlElemChild = (Element) xmlnodeChild;
						
						NodeList xmlNodeListChild1 = xmlElemChild.getChildNodes();
						for (int disp =0;disp < xmlNodeListChild1.getLength(); disp++) {
							Node plotNode = xmlNodeListChild1.item(disp );
							IupXMLlayer.debuglog("IupXMLDashboard", " :"+plotNode.getNodeName());
							// One DASHBOARD_STATISTICS element with several plot children yields
							// one output node per recognised plot. Unrecognised children are
							// skipped.
							if(plotNode.getNodeName().equals("CONSTANT_PLOT")
							 ||plotNode.getNodeName().equals("R_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MOVING_RANGE_CHART_PLOT")
							 ||plotNode.getNodeName().equals("XBAR_PLOT")
							 ||plotNode.getNodeName().equals("PROCESS_CAPABILITIES_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MEDIAN_PLOT")
							 ||plotNode.getNodeName().equals("INDIVIDUAL_CHART_PLOT")
							 ||plotNode.getNodeName().equals("S_CHART_PLOT")
							 ||plotNode.getNodeName().equals("MEAN_PLOT")
							 ||plotNode.getNodeName().equals("S_CHART_PLOT")
									){
								// the enclosing DASHBOARD_STATISTICS element is passed with the plot type
								destNode = processdashBoardStatistics(xmlElemChild, appName,
										plotNode.getNodeName(),xmlDBDoc);
								destElem.appendChild(destNode);
							}
						}
				}
			}
		}

	}
		return destElem;

}

public Element preparePresentationDashboardParameterElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Element xmlElemChild = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;

		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_PARAM_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("ASSOCIATED_DASHBOARDS")) {

						// The child dashboard name is read once per ASSOCIATED_DASHBOARDS and
						// copied into every DASHBOARD_PARAM_INFO under it.
						String dashBoardPresentationName= getObjectName((Element)xmlnodeChild,"CHILD_DASHBOARD_NAME");
						xmlElemChild = (Element) xmlnodeChild;
						
						NodeList xmlNodeListChild1 = xmlElemChild.getChildNodes();
						for (int disp =0;disp < xmlNodeListChild1.getLength(); disp++) {
							// This reuses xmlnodeChild. That is harmless only because the outer
							// loop reloads it from index j on the next pass.
							xmlnodeChild = xmlNodeListChild1.item(disp );
							if(xmlnodeChild.getNodeName().equals("DASHBOARD_PARAM_INFO")){

								Element paramdestElem =xmlDBDoc.createElement("DASHBOARD_PARAM_INFO");
								Element xmlPresName =xmlDBDoc.createElement("PRESENTATION_NAME");						 
								xmlPresName.appendChild(xmlDBDoc.createCDATASection(appName));
								paramdestElem.appendChild(xmlPresName);
								
								Element xmlDashPresName =xmlDBDoc.createElement("CHILD_DASHBOARD_NAME");
								xmlDashPresName.appendChild(xmlDBDoc.createCDATASection(dashBoardPresentationName));
								paramdestElem.appendChild(xmlDashPresName);
								
								String dashBoardParamname= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_NAME");
								Element xmlDashBoardParamname =xmlDBDoc.createElement("DASHBOARD_PARAM_NAME");
								xmlDashBoardParamname.appendChild(xmlDBDoc.createCDATASection(dashBoardParamname));
								paramdestElem.appendChild(xmlDashBoardParamname);
								
								String inputInfolet= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_SOURCE_INFOLET");
								Element xmlInputInfoletname =xmlDBDoc.createElement("DASHBOARD_PARAM_SOURCE_INFOLET");
								xmlInputInfoletname.appendChild(xmlDBDoc.createCDATASection(inputInfolet));
								paramdestElem.appendChild(xmlInputInfoletname);	
																
								String sourceInfoletColumn= getObjectName((Element)xmlnodeChild,"DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN");
								// The output tag is SOURCE_INFOLET_COLUMN, not the input's
								// DASHBOARD_PARAM_SOURCE_INFOLET_COLUMN, so it lines up with the
								// SQL column alias.
								Element xmlSourceInfoletlet =xmlDBDoc.createElement("SOURCE_INFOLET_COLUMN");
								xmlSourceInfoletlet.appendChild(xmlDBDoc.createCDATASection(sourceInfoletColumn));
								paramdestElem.appendChild(xmlSourceInfoletlet);
								
								destElem.appendChild(paramdestElem);
							}
						}				
				}
			}
		}

	}
		return destElem;

}

	public Element processPresentationAssociatedDashboardParamDetails(
			Connection SrcConn, Element xmlInput, Document xmlDBDoc,int presId,int sourceId,int xmlType) {
		
		Element destNode = xmlDBDoc.createElement("PRESENTATION_DASHBOARD_PARAM_DETAILS");
		Element xmlDBElem = null;
		NodeList xmlNodeList = null;
		PreparedStatement ps = null;
		ResultSet crs = null;
		// ruleType chooses the column array and is passed on to the combine and delete steps, so
		// it must stay the same across all three calls.
		final String ruleType = "IUP-PRESENTATION-DASHBAORDS-PARAM";
		try {
			IupXMLlayer.debuglog("IupXMLDashboard",
					"processPresentationAssociatedDashboardDetails.... ");
			Element xmlElem = null;
			Node xmlnode = null;
			
			Element xmlPresentationPlotElements=preparePresentationDashboardParameterElements(xmlInput, xmlDBDoc);
			// Only rows built by preparePresentationDashboardParameterElements are compared.
			// DASHBOARD_PARAM_INFO elements in xmlInput that are not under an
			// ASSOCIATED_DASHBOARDS element are ignored.
			xmlNodeList = xmlPresentationPlotElements.getElementsByTagName("DASHBOARD_PARAM_INFO");
			String columnArray[][] = createstringarray(SrcConn, ruleType);
			IupXMLlayer.debuglog("IupXMLDashboard", "Presentation REPORT nodes "+ xmlNodeList.getLength());
			for (int i = 0; i <= xmlNodeList.getLength() - 1; i++) {
				xmlnode = xmlNodeList.item(i);				
				xmlElem = (Element) xmlnode;								
				String presentationName= getObjectName(xmlElem, "PRESENTATION_NAME");
				int presentationId = convert.getPresentationId(SrcConn,sourceId,presId,presentationName,xmlType);
				String childDashboardName= getObjectName(xmlElem, "CHILD_DASHBOARD_NAME");
				String parmaName= getObjectName(xmlElem, "DASHBOARD_PARAM_NAME");
				
				String dbQueryString = null;

				if (presentationId != 0) {
					// The numeric id is concatenated into the SQL text. The two name values are
					// bound as parameters 1 and 2, in that order.
					dbQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=CDPM.parent_presentation_id) PRESENTATION_NAME, si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME, CDPM.PARAMETER_NAME DASHBOARD_PARAM_NAME, si_iup_sv.Si_Xml_Get_METRIC_Name(INPUT_METRIC_ID) DASHBOARD_PARAM_SOURCE_INFOLET, si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(INPUT_METRIC_ID,INPUT_COLUMN_SEQ) SOURCE_INFOLET_COLUMN FROM SI_CHART_DASH_PARAM_MAPPING CDPM"
									+ " WHERE  PARENT_PRESENTATION_ID=" + presentationId	+" "
											+ "and  si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM .CHILD_DASHBOARD_ID)=? AND parameter_name=?";
				} else {
					
					//Donothing
					dbQueryString =failed_query;
				}
				IupXMLlayer.debuglog("IupXMLDashboard", dbQueryString);
				ps = SQLHelper.prepareStatement(SrcConn, dbQueryString);
				
				if(ps!=null){
					// Bind only when the real query was chosen. The fallback query has no
					// placeholders, so calling setString on it would throw and abort the rest of
					// the loop.
					if (presentationId != 0) {
						ps.setString(1, childDashboardName);
						ps.setString(2, parmaName);
					}
					crs = SQLHelper.executeQuery(SrcConn, ps);
					
					xmlDBElem = (Element) combineXMLandDatabaseValues(crs, xmlElem, xmlDBDoc,
							"SINGLENODE", columnArray, "DASHBOARD_PARAM_INFO",ruleType,SrcConn);
					destNode.appendChild(xmlDBElem);
					
					SQLHelper.closeResultSet(crs);
					SQLHelper.closeStatement(ps);
					
				}
				xmlElem = null;
			} 
			
			/*
			 * Check if extra nodes are there in the database to be deleted
			 */
			String allQueryString = null;
			if (presId != 0) {
				allQueryString = "SELECT \t(select presentation_name from si_presentations_t where PRESENTATION_ID=CDPM.parent_presentation_id) PRESENTATION_NAME, si_iup_sv.Si_Xml_Get_Dashboard_Name(CDPM.CHILD_DASHBOARD_ID) AS CHILD_DASHBOARD_NAME, CDPM.PARAMETER_NAME DASHBOARD_PARAM_NAME, si_iup_sv.Si_Xml_Get_METRIC_Name(INPUT_METRIC_ID) DASHBOARD_PARAM_SOURCE_INFOLET, si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(INPUT_METRIC_ID,INPUT_COLUMN_SEQ) SOURCE_INFOLET_COLUMN FROM SI_CHART_DASH_PARAM_MAPPING CDPM"
						+ " WHERE  CDPM.PARENT_PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="
						+ presId + ")";
			} else {
				allQueryString = failed_query;
			}
			IupXMLlayer.debuglog("IupXMLDashboard", allQueryString);
			ps = SQLHelper.prepareStatement(SrcConn, allQueryString);
			if(ps!=null){
				crs = SQLHelper.executeQuery(SrcConn, ps);
					// A row here is identified by presentation, child dashboard and parameter name
					// together. Two XML entries sharing all three count as the same row.
					destNode =  checkNodesToDelete(destNode,GetResultsetNodes(crs,columnArray,xmlDBDoc,
					"DASHBOARD_PARAM_INFO","DATABASE_XML"), xmlPresentationPlotElements,"DASHBOARD_PARAM_INFO"	,xmlDBDoc,columnArray,
					new String[] {"PRESENTATION_NAME","CHILD_DASHBOARD_NAME","DASHBOARD_PARAM_NAME"},"DASHBOARD_PARAM_INFO","SINGLENODE",ruleType,SrcConn);
					

					SQLHelper.closeResultSet(crs);
			SQLHelper.closeStatement(ps);
			}
		} catch (Exception e) {
			errorlog("IupXMLDashboard", "Processing Report Dashboard Parameters ",
					"Processing", "" + e);
		} finally {
			
			try
			{
				SQLHelper.closeResultSet(crs);
				SQLHelper.closeStatement(ps);
			}
			catch(Exception expe)
			{

				errorlog("IupXMLDashboard", "Exception: in finally:"+expe.getMessage());
			}
		}
		return destNode;
		
	}
	
	public Element preparePresentationDashboardElements(
			Element xmlInput, Document xmlDBDoc) {
		Element xmlElem = null;
		NodeList xmlNodeList = null;
		Node xmlnodeChild = null;
		NodeList xmlNodeListChild = null;

		String appName = null;

		xmlNodeList = xmlInput.getElementsByTagName("DASHBOARD_CHART");

		Element destElem = xmlDBDoc.createElement("PRESENTATION_DASHBAORD_DETAILS");
		for (int i = 0; i < xmlNodeList.getLength(); i++) {
			xmlElem = (Element) xmlNodeList.item(i);

			xmlNodeListChild = xmlElem.getChildNodes();

			for (int j = 0; j < xmlNodeListChild.getLength(); j++) {
				xmlnodeChild = xmlNodeListChild.item(j);
				if (xmlnodeChild.getNodeName().equals("PRESENTATION_NAME")) {

					appName = getTheNodeValue(xmlnodeChild);
				}

				if (xmlnodeChild.hasChildNodes()) {
					if (xmlnodeChild.getNodeName().equals("ASSOCIATED_DASHBOARDS")) {

						// One output element is produced per non-empty ASSOCIATED_DASHBOARDS.
						// Parameter children are not copied here.
						Element paramdestElem =xmlDBDoc.createElement("ASSOCIATED_DASHBOARDS");
						Element xmlPresName =xmlDBDoc.createElement("PRESENTATION_NAME");
						xmlPresName.appendChild(xmlDBDoc.createCDATASection(appName));
						paramdestElem.appendChild(xmlPresName);
						
						String dashBoardPresentationName= getObjectName((Element)xmlnodeChild,"CHILD_DASHBOARD_NAME");
						Element xmlDashPresName =xmlDBDoc.createElement("CHILD_DASHBOARD_NAME");
						xmlDashPresName.appendChild(xmlDBDoc.createCDATASection(dashBoardPresentationName));
						paramdestElem.appendChild(xmlDashPresName);
						destElem.appendChild(paramdestElem);
				}
			}
		}

	}
		return destElem;

}

}

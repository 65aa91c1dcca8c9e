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
 * Builds the dashboard-presentation filter and filter-parameter sections of an import by
 * flattening DASHBOARD_CHART XML into flat nodes and merging each node with the matching database
 * row.
 */
public final class IupXMLDashboard extends IupXMLlayer implements ObjectImportIf {
	ConvertData convert=new ConvertData();
	/**
	 * The condition 1=2 is never true, so this query always returns zero rows. It is run when an
	 * id lookup yields 0, so the XML node still goes through the merge, but against an empty
	 * result set.
	 */
	private static String failed_query="select 1 from dual where 1=2";
	//PREPARE XML FOR THE FILTER PARAMETERS OF THE DASHBOARD PRESENTATIONS
		public Element preparePresentationFilterParameterElements(Element typeElement,Document dd){
			// Collects one PRESENTATION_METRIC_FILTER_PARAMETER per METRIC_PARAMETER, tagged with
			// the presentation name and filter name in force at that point.
			Element parent=null,child1=null,child3=null;
			Element child6=null,child7=null;
			Node child=null,child2=null,child4=null;
			// These hold the last PRESENTATION_NAME and FILTER_NAME seen and are never reset
			// between charts or filters. A parameter therefore gets whichever values came earlier
			// in document order. If PRESENTATION_NAME follows ASSIGNED_INFOLET, or FILTER_NAME
			// follows METRIC_PARAMETER, the parameter carries the previous chart's or filter's
			// name.
			String lparameter_child=null, lmetric_filter=null;
			//GET ALL THE DASHBOARD CHARTS
			NodeList lchartList = typeElement.getElementsByTagName("DASHBOARD_CHART");
			//CREATE THE NEW PARENT NODE
			parent= dd.createElement("PRESENTATION_FILTER_PARAMETER_DETAILS");
			// getElementsByTagName returns matching descendants at any depth, in document order,
			// so nested DASHBOARD_CHART elements are visited too.
			for(int i = 0; i < lchartList.getLength(); i++){
				Element type = (Element)lchartList.item(i);
				//get the child nodes of the chart
				NodeList children = type.getChildNodes();
				for (int m=0;m<children.getLength();m++){
					child =children.item(m);
					if ( child.getNodeName().equals("PRESENTATION_NAME") ) {
						child.getNodeName();
						lparameter_child=getTheNodeValue(child);
					}
					// An ASSIGNED_INFOLET with no children is skipped and adds nothing.
					if(child.hasChildNodes()){
						if (child.getNodeName().equals("ASSIGNED_INFOLET")){
							//get the infolet child nodes
							child1=(Element)child;
							NodeList children2 = child1.getChildNodes();
							for(int j=0;j<children2.getLength();j++){
								child2 =children2.item(j);
								if ( child2.getNodeName().equals("METRIC_FILTER") ) {
									//Filter Child nodes are fetched
									child3=(Element)child2;
									NodeList children4 = child3.getChildNodes();
									for(int k=0;k<children4.getLength();k++){
										child4 =children4.item(k);
										if (child4.getNodeName().equals("FILTER_NAME")){
											lmetric_filter=getTheNodeValue(child4);
										}
										else if (child4.getNodeName().equals("METRIC_PARAMETER")){
											child6=(Element)child4;
											// Fields are copied in this fixed order. Every field
											// is wrapped as CDATA, so its text is not escaped.
											child7= dd.createElement("PRESENTATION_METRIC_FILTER_PARAMETER");
											Element lpilevel = dd.createElement("PRESENTATION_NAME");
											lpilevel.appendChild(dd.createCDATASection(lparameter_child));
											child7.appendChild(lpilevel);  
											Element pifilter = dd.createElement("FILTER_NAME");
											pifilter.appendChild(dd.createCDATASection(lmetric_filter));
											child7.appendChild(pifilter);  
											String nodeName = getObjectName((Element)child6,"PARAM_NAME");
											Element elem = dd.createElement("PARAM_NAME");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"SEQUENCE_NUMBER");
											elem = dd.createElement("SEQUENCE_NUMBER");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"DATA_TYPE");
											elem = dd.createElement("DATA_TYPE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"DEFAULT_VALUE");
											elem = dd.createElement("DEFAULT_VALUE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"PARAM_MODE");
											elem = dd.createElement("PARAM_MODE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"SOURCE_INFOLET_NAME");
											elem = dd.createElement("SOURCE_INFOLET_NAME");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"SOURCE_INFOLET_COLUMN");
											elem = dd.createElement("SOURCE_INFOLET_COLUMN");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"LOV_TYPE");
											elem = dd.createElement("LOV_TYPE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"INCREMENTAL_KEY");
											elem = dd.createElement("INCREMENTAL_KEY");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"START_DATE");
											elem = dd.createElement("START_DATE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"END_DATE");
											elem = dd.createElement("END_DATE");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"XML");
											elem = dd.createElement("XML");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"COMMENTS");
											elem = dd.createElement("COMMENTS");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"PARAM_DESC");
											elem = dd.createElement("PARAM_DESC");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											nodeName = getObjectName((Element)child6,"PARAM_MANDATORY");
											elem = dd.createElement("PARAM_MANDATORY");
											elem.appendChild(dd.createCDATASection(nodeName));
											child7.appendChild(elem);  
											//Add the newly created parameter node to the parent node
											parent.appendChild(child7);  
										} //else if closed
									} //loop for child4
								} //filter if
							}	//j for
						}	// end if ASSIGNED INFOLET
					}
				}	//m for closed
			}  //i for closed				
			// The returned element is created by dd but not attached to the document. Callers only
			// query it.
			return parent;
	}

	// Now single node is considered while comparing with database value
	//Ifrequired this can be modified so that multiple values can also be considered like Value/Value..
		public  Element processPresentationFilterParameterDetails(Connection conn,Element typeElement,Document dd,int dashboard_id,int group_id,int category_id) {
			Element parent=dd.createElement("PRESENTATION_FILTER_PARAMETER_DETAILS");
			ResultSet rset=null;
			PreparedStatement pstmt=null;
			try{
				String stmt=null;
				Element child=null;
				String Configname="IUP-DASHBOARD-FILTER_PARAMETERS";
				// Collect the filter parameters of all presentations from the XML
				Element parameter_ent=preparePresentationFilterParameterElements(typeElement,dd);
				//Get the list of parameter nodes
				NodeList parameter_list=parameter_ent.getElementsByTagName("PRESENTATION_METRIC_FILTER_PARAMETER");
				// This key and Configname must name the same configuration, or the ignore list and
				// the merge would follow different rules.
				String [][] ignorenode=createstringarray(conn,"IUP-DASHBOARD-FILTER_PARAMETERS");
				//loop through all the elements of the element list
				for(int i=0;i<=parameter_list.getLength()-1;i++){
					Node temp1 = parameter_list.item(i);
					// Get the dashboard Presentation id from dashboard ID AND PRESENTATION NAME
					String pr_level_name=getObjectName((Element)temp1,"PRESENTATION_NAME");
					int presentation_id=convert.getPresentationId(conn,group_id,dashboard_id,pr_level_name,category_id);
					String filter_group_name=getObjectName((Element)temp1,"FILTER_NAME");
					String param_name=getObjectName((Element)temp1,"PARAM_NAME");
					int presFilterId=0;
					presFilterId=convert.getPresentationFilterId(conn,presentation_id,filter_group_name);
					stmt=null;
					// A filter id of 0 is treated as no match in the database. The node is then
					// merged against failed_query.
					if(presFilterId!=0){
					// Only parameter_name is bound. The filter id is an int concatenated into the
					// text. DECODE maps drop_down NULL or 0 to 2 and keeps any other value, for
					// example 5 stays 5.
					stmt="SELECT (select presentation_name from si_presentations_t where presentation_id=(select presentation_id from si_presentation_filters where filter_id=a.filter_id)) as PRESENTATION_NAME"+     
						"," +
					          "(select filter_name from si_presentation_filters where filter_id=a.filter_id) AS FILTER_NAME" +
					          ",PARAMETER_NAME as PARAM_NAME"     +
					          ",PARAMETER_SEQ AS SEQUENCE_NUMBER" +
					          ",si_iup_sv.si_xml_get_ms_data_type" + '(' + "parameter_type) AS DATA_TYPE" +
					          ",DEFAULT_VALUE" +
					          ",si_iup_sv.si_xml_get_metric_name(source_metric_id) SOURCE_INFOLET_NAME" +
					          ",si_iup_sv.si_xml_get_metric_column_name(source_metric_id, source_metric_seq) SOURCE_INFOLET_COLUMN" +
					          ",si_iup_sv.SI_XML_GET_METRIC_COLUMN_NAME(SOURCE_METRIC_ID,SOURCE_DISPLAY_SEQ) as SOURCE_DISPLAY_COLUMN" +
					          ",si_iup_sv.si_xml_get_display_value('FIELD_TYPE',DECODE(drop_down,NULL,2,0,2,drop_down,drop_down)) AS LOV_TYPE" +
					          ",TO_CHAR(START_DATE,'dd-MON-yyyy') as START_DATE"     +
					          ",TO_CHAR(END_DATE,'dd-MON-yyyy') AS END_DATE"     +
					          ",XML"     +
					          ",COMMENTS"     +
					          ",PARAMETER_DESC AS PARAM_DESC"+
					          ",PARAMETER_MANDATORY"+
					   " FROM   SI_FILTER_PARAMETERS  a" +
					   " WHERE  filter_id="+presFilterId+" and parameter_name=?";
					}
					else{
					// This query has no placeholders.
					stmt=failed_query;
					}
					debuglog("IupXMLDashboard",stmt);
					// When no statement is returned, the node is skipped and never appended to
					// parent.
					pstmt=SQLHelper.prepareStatement(conn, stmt);
					if(pstmt!=null){
						// Binding is done only for the real query, because failed_query has no
						// parameter to set.
						if(presFilterId!=0){
							pstmt.setString(1, param_name);
						}
						rset=SQLHelper.executeQuery(conn, pstmt);						
						child=combineXMLandDatabaseValues(rset,(Element)temp1,dd,"SINGLENODE",ignorenode,"PRESENTATION_METRIC_FILTER_PARAMETER",Configname,conn);
						//appending the resultant child to parent															
						parent.appendChild(child);
						// close the resultset 
						SQLHelper.closeResultSet(rset);
						//close the prepared statement
						SQLHelper.closeStatement(pstmt);
					}
				}// end of for loop
			}
			catch (Exception e){
				// Any exception ends the loop. The nodes appended so far are still returned, and
				// the error is only logged.
				errorlog("IupXMLDashboard","Processing Presentation Level Filter Parameter ","Processing",""+e);
			}
			// end of main try block
			finally{
				// begin of finally block
			try {
			SQLHelper.closeResultSet(rset);
			SQLHelper.closeStatement(pstmt);
			}
			catch (Exception ignore){
			errorlog("IupXMLDashboard","Exception: in finally:"+ignore.getMessage());
			}
			// end of finally block
			}
			return parent;
		}

		
		//PREPARE XML FOR THE FILTERS OF THE DASHBOARD PRESENTATIONS
		public Element preparePresentationFilterElements(Element typeElement,Document dd){
			Element parent=null, child1=null;
			Node child=null, child2=null;
			// Same carry-over rule as the parameter method: a filter takes the last
			// PRESENTATION_NAME seen before it in document order, even one from an earlier chart.
			String lchart_child=null;
			//GET ALL THE DASHBOARD CHARTS
			NodeList lchartList = typeElement.getElementsByTagName("DASHBOARD_CHART");
			//CREATE THE NEW PARENT NODE
			parent= dd.createElement("PRESENTATION_FILTER_DETAILS");
			for(int i = 0; i < lchartList.getLength(); i++){
				Element type = (Element)lchartList.item(i);
				//get the child nodes of the chart
				NodeList children = type.getChildNodes();
				for (int m=0;m<children.getLength();m++){
					child =children.item(m);
					if ( child.getNodeName().equals("PRESENTATION_NAME") ) {
						child.getNodeName();
						String lpresentation_name=getTheNodeValue(child);
						lchart_child=lpresentation_name;
					}
					if(child.hasChildNodes()){
						if (child.getNodeName().equals("ASSIGNED_INFOLET")){
							//get the infolet child nodes
							child1=(Element)child;
							NodeList children2 = child1.getChildNodes();
							for(int j=0;j<children2.getLength();j++){
								child2 =children2.item(j);
								if ( child2.getNodeName().equals("METRIC_FILTER") ) {
									//Filter Child nodes are fetched
									Element child3=(Element)child2;
									Element child4= dd.createElement("PRESENTATION_METRIC_FILTER");
									//Add the dashboard presentation name to child4
									Element lpilevel = dd.createElement("PRESENTATION_NAME");
									lpilevel.appendChild(dd.createCDATASection(lchart_child));
									child4.appendChild(lpilevel);        
									NodeList children4 = child3.getChildNodes();
									for(int k=0;k<children4.getLength();k++){
										Node child5 =(Node)children4.item(k);
										// Only these tag names are copied. A child whose name is
										// not an exact match, including trailing characters, is
										// dropped.
										if ( child5.getNodeName().equals("INFOLET_NAME") ||
												child5.getNodeName().equals("INFOLET_COLUMN_NAME") ||
												child5.getNodeName().equals("FILTER_NAME") ||
												child5.getNodeName().equals("FILTER_EXPRESSION") ||
												child5.getNodeName().equals("FILTER_DESCRIPTION") ||
												child5.getNodeName().equals("APPLY_FLAG") ||
												child5.getNodeName().equals("MASK_VALUE") ||
												child5.getNodeName().equals("MANDATORY_FLAG ") ||
												child5.getNodeName().equals("XML") ||
												child5.getNodeName().equals("COMMENTS")) {
											String nodeName = child5.getNodeName();
											String lchild = getTheNodeValue((Node)child5);
											Element elem = dd.createElement(nodeName);
											elem.appendChild(dd.createCDATASection(lchild));
											child4.appendChild(elem);  
										}
									}  //for k ends
									// A filter node is appended even if none of its children
									// match, and then carries only PRESENTATION_NAME.
									parent.appendChild(child4);
								} 
							}	//j for
						}	// end if ASSIGNED INFOLET  
					}	//end of child hasChildNode
				}	//m for closed
			}  //i for closed			
			return parent;
	}

	// Now single node is considered while comparing with database value
	//Ifrequired this can be modified so that multiple values can also be considered like Value/Value..
		public  Element processPresentationFilterDetails(Connection conn,Element typeElement,Document dd,int dashboard_id,int group_id,int category_id) {
			Element parent=dd.createElement("PRESENTATION_FILTER_DETAILS");
			ResultSet rset=null;
			PreparedStatement pstmt=null;
			try{
				String stmt=null;
				Element child=null;
				String Configname="IUP-PRESENTATION-FILTERS";
				// Collect the filters of all presentations from the XML
				Element parameter_ent=preparePresentationFilterElements(typeElement,dd);
				//Get the list of filter nodes
				NodeList parameter_list=parameter_ent.getElementsByTagName("PRESENTATION_METRIC_FILTER");
				// Get the nodes to ignore while comparing
				String [][] ignorenode=createstringarray(conn,"IUP-PRESENTATION-FILTERS");
				//loop through all the elements of the element list
				for(int i=0;i<=parameter_list.getLength()-1;i++){
					Node temp1 = parameter_list.item(i);
					// Get the dashboard Presentation id from dashboard ID AND PRESENTATION NAME
					String pr_level_name=getObjectName((Element)temp1,"PRESENTATION_NAME");
					String pr_infolet_name=getObjectName((Element)temp1,"INFOLET_NAME");
					String infolet_column_name=getObjectName((Element)temp1,"INFOLET_COLUMN_NAME");
					int presentation_id=convert.getPresentationId(conn,group_id, dashboard_id,pr_level_name,category_id);
					String filter_name=getObjectName((Element)temp1,"FILTER_NAME");
					stmt=null;
					if(presentation_id!=0){
						// NOT EXISTS leaves out filters that also appear in SI_METRIC_FILTERS, so
						// only presentation-level filters are compared. The three placeholders are
						// infolet name, infolet column name and filter name, in that order.
						stmt="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME," +
						"si_iup_sv.si_xml_get_metric_name(PF.metric_id) INFOLET_NAME" +
						",si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence) INFOLET_COLUMN_NAME" +
						",FILTER_ID"+
						",FILTER_NAME"+
						",EXPRESSION FILTER_EXPRESSION"+
						",'DASHBOARD_LEVEL' FILTER_TYPE"+
				  	",APPLY_FLAG " +                      
						" FROM SI_PRESENTATION_FILTERS PF" +
							" WHERE    NOT EXISTS(SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID)"+
							" AND PRESENTATION_ID=" + presentation_id+
							" AND si_iup_sv.si_xml_get_metric_name(PF.metric_id)"+"=? and "+
							"si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence)"+"=? and "+
							" FILTER_NAME " +"=?";							
					}
					else{
					stmt=failed_query;
					}
					debuglog("IupXMLDashboard",stmt);
					pstmt=SQLHelper.prepareStatement(conn, stmt);
					if(pstmt!=null){
						if(presentation_id!=0){
							// The bind order must match the placeholder order in the query above.
							pstmt.setString(1, pr_infolet_name);
							pstmt.setString(2, infolet_column_name);
							pstmt.setString(3, filter_name);
						}
							rset=SQLHelper.executeQuery(conn, pstmt);
						child=combineXMLandDatabaseValues(rset,(Element)temp1,dd,"SINGLENODE",ignorenode,"PRESENTATION_METRIC_FILTER",Configname,conn);
						//appending the resultant child to parent															
						parent.appendChild(child);
						// close the resultset 
						SQLHelper.closeResultSet(rset);
						//close the prepared statement
						SQLHelper.closeStatement(pstmt);
					}
				}// end of for loop
				// Fetching Those nodes where there is no logicl mapping found in XML and available in database
				stmt=null;
				// This second pass fetches every presentation-level filter of the dashboard. It
				// finds database rows that have no counterpart in the XML. A dashboard id of 0
				// falls back to failed_query, so the pass finds nothing.
				if(dashboard_id!=0){
					stmt="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME," +
					"si_iup_sv.si_xml_get_metric_name(PF.metric_id) INFOLET_NAME" +
					",si_iup_sv.si_xml_get_metric_column_name(PF.metric_id, PF.column_sequence) INFOLET_COLUMN_NAME" +
					",FILTER_ID"+
					",FILTER_NAME"+
					",EXPRESSION FILTER_EXPRESSION"+
					",'DASHBOARD_LEVEL' FILTER_TYPE"+
			  	",APPLY_FLAG " +                      
					" FROM SI_PRESENTATION_FILTERS PF" +
						" WHERE   NOT EXISTS(SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID)"+
						" AND  PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE "+
						" DASHBOARD_ID="+dashboard_id+")";
								
				}
				else{
				stmt=failed_query;
				}
				debuglog("IupXMLDashboard",stmt);
				pstmt=SQLHelper.prepareStatement(conn, stmt);
				// checkNodesToDelete matches database rows to XML nodes on the four key fields. It
				// returns a replacement parent, and this replacement is the one the method
				// returns. The filter-parameter method has no such pass.
				if(pstmt!=null){
						rset=SQLHelper.executeQuery(conn, pstmt);
					//combine those data from database which is not yet processed
					parent=checkNodesToDelete(parent,GetResultsetNodes(rset,ignorenode,dd,"PRESENTATION_METRIC_FILTER","DATABASE_XML"),parameter_ent,"PRESENTATION_METRIC_FILTER",dd,ignorenode,new String[]{"PRESENTATION_NAME","INFOLET_NAME","INFOLET_COLUMN_NAME","FILTER_NAME"},"PRESENTATION_METRIC_FILTER","SINGLENODE",Configname,conn); 
					// close the resultset 
					SQLHelper.closeResultSet(rset);
					//close the prepared statement
					SQLHelper.closeStatement(pstmt);
				}
			}
			catch (Exception e){
				errorlog("IupXMLDashboard","Processing Presentation Level Filters ","Processing",""+e);
			}
			// end of main try block
			finally{
					// begin of finally block
		try {
		SQLHelper.closeResultSet(rset);
		SQLHelper.closeStatement(pstmt);
		}
		catch (Exception ignore){
		errorlog("IupXMLDashboard","Exception: in finally:"+ignore.getMessage());
		}
				// end of finally block
			}
			// If an exception happened before the sweep, this is the partially built element.
			return parent;
		}

}

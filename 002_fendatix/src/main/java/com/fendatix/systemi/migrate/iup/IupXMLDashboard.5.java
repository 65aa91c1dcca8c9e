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
 * Imports dashboard chart color conditions and infolet level filters from XML. Each XML entry is
 * merged with the matching database row, then checked against everything stored for the dashboard.
 */
public final class IupXMLDashboard extends IupXMLlayer
implements ObjectImportIf {

	ConvertData convert = new ConvertData();

	/**
	 * Returns no rows. It lets the prepare, execute and merge steps run unchanged when no
	 * presentation or dashboard id is known.
	 */
	private static String failed_query="select 1 from dual where 1=2";
	
	
	public Element preparePresentationColorConditionElements(Element e, Document document){
		String n=null;
		String p=null;
		
		Element el=null;
		NodeList pc=e.getElementsByTagName("DASHBOARD_CHART");
		Element pcc=document.createElement("PRESENTATION_COLOR_CONDITION_DETAILS");
		for(int i=0;i<pc.getLength();i++){

			NodeList nl=((Element)pc.item(i)).getChildNodes();
			for(int y=0;y<nl.getLength();y++){
				Node n1=nl.item(y);
				if(n1.getNodeName().equals("PRESENTATION_NAME")){
					// The presentation name is kept across siblings and charts and never reset, so
					// PRESENTATION_NAME must come before ASSIGNED_INFOLET inside each
					// DASHBOARD_CHART. Otherwise the entries get a null name or the previous
					// chart's name.
					p=n1.getNodeName();
					n=getTheNodeValue(n1);
				}
				// Assigned infolet
				if(n1.hasChildNodes()){
					if(n1.getNodeName().equals("ASSIGNED_INFOLET")){
						NodeList ns=((Element)n1).getChildNodes();
						for(int z=0;z<ns.getLength();z++){
							Node n2=ns.item(z);

							String AssignedInfoletName=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
							String columnName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
							
							// One output entry is made per COLOR_CONDITIONS child. Each repeats
							// the presentation, infolet and column names so it can be matched on
							// its own.
							if(n2.getNodeName().equals("COLOR_CONDITIONS")){

								 el=document.createElement("COLOR_CONDITIONS");
								Element PresentationNametag=document.createElement("PRESENTATION_NAME");
								PresentationNametag.appendChild(document.createCDATASection(n));
								el.appendChild(PresentationNametag);

								Element AssignedInfoletNametag=document.createElement("ASSIGNED_INFOLET_NAME");
								AssignedInfoletNametag.appendChild(document.createCDATASection(AssignedInfoletName));
								el.appendChild(AssignedInfoletNametag);
								
								Element AssignedInfoletColumntag=document.createElement("ASSIGNED_INFOLET_COLUMN_NAME");
								AssignedInfoletColumntag.appendChild(document.createCDATASection(columnName));
								el.appendChild(AssignedInfoletColumntag);
								
							// Color condition details
									String colorName=getObjectName((Element)n2,"COLOR_CONDITION_NAME");
									Element colorConditionName=document.createElement("COLOR_CONDITION_NAME");
									colorConditionName.appendChild(document.createCDATASection(colorName));
									el.appendChild(colorConditionName);
									String colorexpression=getObjectName((Element)n2,"COLOR_CONDITION_EXPRESSION");
									Element colorConditionExpression=document.createElement("COLOR_CONDITION_EXPRESSION");
									colorConditionExpression.appendChild(document.createCDATASection(colorexpression));
									el.appendChild(colorConditionExpression);
									String colorCondition=getObjectName((Element)n2,"COLOR_CONDITION_COLOR");
									Element colorConditionColor=document.createElement("COLOR_CONDITION_COLOR");
									colorConditionColor.appendChild(document.createCDATASection(colorCondition));
									el.appendChild(colorConditionColor);
								pcc.appendChild(el);
								
							}
						}
					}
				}
			}
		}
		// The returned element is created by the document but not attached to it. It is only used
		// to collect entries for matching.
		return pcc;
	}

	public Element processPresentationColorConditionetails(Connection con,Element e, 
			Document d, int Did,int UserId,int ProjectId) {
		
		Element EMergedPresentationInfoletdetails=d.createElement("PRESENTATION_COLOR_CONDITION_DETAILS");
		ResultSet rs=null;
		PreparedStatement ps=null;
		String oqry=null;
		String colName=null;
		String infoletAss=null;
		String colorCond=null;
		try{
			
 			 String node="IUP-PRESENTATION-COLOR-CONDITION";

			//Create elements only to get existing elements and its child elements.
			Element Elements=preparePresentationColorConditionElements(e,d);
			// This finds entries at any depth under the collected element, one per color condition
			// found in the charts.
			NodeList nlXML=Elements.getElementsByTagName("COLOR_CONDITIONS");
			
			String[][] data=createstringarray(con,node);	
			
			int j=0;
			while(j<=(nlXML.getLength()-1)){	
			
				Node n1=nlXML.item(j);
				String pgivenname=getObjectName((Element)n1,"PRESENTATION_NAME");
				int presentationId=convert.getPresentationId(con,UserId,Did,pgivenname,ProjectId);		
				colName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
				infoletAss=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");

				colorCond=getObjectName((Element)n1,"COLOR_CONDITION_NAME");
				
				// A zero id takes the dummy query, so the XML entry is still merged, but against
				// an empty result set.
				if(presentationId != 0){
					// Only the integer id is concatenated. The text values come from the XML and
					// are bound as parameters.
					oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id)"+
					" PRESENTATION_NAME,"+
					" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID) as ASSIGNED_INFOLET_NAME,"+
					" Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME,"+
					"CONDITION_NAME COLOR_CONDITION_NAME,"+
					"CONDITION COLOR_CONDITION_EXPRESSION,"+
					"FILL_COLOR COLOR_CONDITION_COLOR FROM SI_PRESENTATION_COLUMNS pc,SI_CHART_COL_COLOR_CONDITIONS cc where cc.PRESENTATION_ID=pc.PRESENTATION_ID and "+
					"cc.PRESENTATION_COLUMN_ID=pc.PRESENTATION_COLUMN_ID and pc.presentation_id="+presentationId+" and "+
					" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID)=? and Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE)=?"+
						" and condition_name=?";
				}else{ //Dummy Query
					oqry=failed_query;
				}
			
			
				debuglog("IupXMLDashboard",oqry);
				ps=SQLHelper.prepareStatement(con,oqry);
				// If the statement cannot be prepared, this XML entry is left out of the merged
				// result entirely.
				if(ps!=null){
					// Binding is skipped for the dummy query because it has no placeholders. The
					// order must match the query: infolet name, column name, condition name.
					if(presentationId != 0){
						ps.setString(1,infoletAss);
						ps.setString(2,colName);
						ps.setString(3,colorCond);
					}
					rs=SQLHelper.executeQuery(con,ps);
					Node y=combineXMLandDatabaseValues(rs,(Element)n1,d,"SINGLENODE",data,"COLOR_CONDITIONS",node,con);
					EMergedPresentationInfoletdetails.appendChild(y);
					// ps and rs are reassigned on every pass, so they are closed here. The finally
					// block only reaches the last pair.
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				j++;
			}

			// Match all color conditions stored for the dashboard against the XML elements
			if(Did != 0){
				// Did is an int, so concatenating it cannot change the query's structure. A zero
				// dashboard id falls back to the dummy query.
				oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=pc.presentation_id)"+
				" PRESENTATION_NAME,"+
				" si_iup_sv.SI_XML_GET_METRIC_NAME(pc.METRIC_ID) as ASSIGNED_INFOLET_NAME,"+
				" Si_iup_Sv.SI_XML_GET_METRIC_COLUMN_NAME(pc.METRIC_ID,pc.COLUMN_SEQUENCE) ASSIGNED_INFOLET_COLUMN_NAME,"+
				"CONDITION_NAME COLOR_CONDITION_NAME,"+
				"CONDITION COLOR_CONDITION_EXPRESSION,"+
				"FILL_COLOR COLOR_CONDITION_COLOR FROM SI_PRESENTATION_COLUMNS pc,SI_CHART_COL_COLOR_CONDITIONS cc where cc.PRESENTATION_ID=pc.PRESENTATION_ID and "+
				"cc.PRESENTATION_COLUMN_ID=pc.PRESENTATION_COLUMN_ID and pc.PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="+Did+")";
			}else{
				oqry=failed_query;
			}
			debuglog("IupXMLDashboard",oqry);
			ps=SQLHelper.prepareStatement(con,oqry);
			if(ps!=null){
				rs=SQLHelper.executeQuery(con,ps);
				// These four names form the key used to pair database rows with XML entries. They
				// must match tags built in preparePresentationColorConditionElements.
				EMergedPresentationInfoletdetails=this.checkNodesToDelete(EMergedPresentationInfoletdetails,this.GetResultsetNodes(rs,data,d,"COLOR_CONDITIONS","DATABASE_XML"),Elements,"COLOR_CONDITIONS",d,data,new String[]{"PRESENTATION_NAME","ASSIGNED_INFOLET_COLUMN_NAME",
				"ASSIGNED_INFOLET_NAME","COLOR_CONDITION_NAME"},"COLOR_CONDITIONS","SINGLENODE",node,con);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			
		}catch(Exception ex){
			errorlog("IupXMLDashboard","Processing ColorCondition ","Processing",""+ex);
		}finally{
			// This covers the path where an exception left the current statement or result set
			// open.
			try{	
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}catch(Exception ex1){
				errorlog("IupXMLDashboard","Exception: in finally:"+ex1.getMessage());
			}
		}
		return EMergedPresentationInfoletdetails;	
	}

	public Element preparePresentationInfoletFilterElements(Element e, Document document){
		String n=null;
		String p=null;
		
		Element el=null;
		
		NodeList pc=e.getElementsByTagName("DASHBOARD_CHART");
		Element pcc=document.createElement("PRESENTATION_INFOLET_LEVEL_FILTER_DETAILS");
		for(int i=0;i<pc.getLength();i++){

			NodeList nl=((Element)pc.item(i)).getChildNodes();
			for(int y=0;y<nl.getLength();y++){
				Node n1=nl.item(y);
				// As with color conditions, the name carries over from earlier siblings, so
				// PRESENTATION_NAME must precede ASSIGNED_INFOLET in each chart.
				if(n1.getNodeName().equals("PRESENTATION_NAME")){
					p=n1.getNodeName();
					n=getTheNodeValue(n1);
				}
				// Assigned infolet
				if(n1.hasChildNodes()){
					if(n1.getNodeName().equals("ASSIGNED_INFOLET")){
						NodeList ns=((Element)n1).getChildNodes();
						for(int z=0;z<ns.getLength();z++){
							Node n2=ns.item(z);

							String AssignedInfoletName=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
							String columnName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
							
							// One output entry is made per INFOLET_LEVEL_FILTERS child. The filter
							// name is that node's own text.
							if(n2.getNodeName().equals("INFOLET_LEVEL_FILTERS")){

								 el=document.createElement("PRESENTATION_INFOLET_LEVEL_FILTERS");
								Element PresentationNametag=document.createElement("PRESENTATION_NAME");
								PresentationNametag.appendChild(document.createCDATASection(n));
								el.appendChild(PresentationNametag);

								Element AssignedInfoletNametag=document.createElement("ASSIGNED_INFOLET_NAME");
								AssignedInfoletNametag.appendChild(document.createCDATASection(AssignedInfoletName));
								el.appendChild(AssignedInfoletNametag);
								
								Element AssignedInfoletColumntag=document.createElement("ASSIGNED_INFOLET_COLUMN_NAME");
								AssignedInfoletColumntag.appendChild(document.createCDATASection(columnName));
								el.appendChild(AssignedInfoletColumntag);
								
							
									Element colorConditionExpression=document.createElement("FILTER_NAME");
									colorConditionExpression.appendChild(document.createCDATASection(getTheNodeValue(n2)));
									el.appendChild(colorConditionExpression);
								pcc.appendChild(el);
								
							}
						}
					}
				}
			}
		}
		return pcc;
	}
	public Element processPresentationInfoletlevelFilterDetails(Connection con, Element e, 
			Document d, int Did,int UserId,int ProjectId) {

		Element EMergedPresentationInfoletdetails=d.createElement("PRESENTATION_INFOLET_LEVEL_DETAILS");
		ResultSet rs=null;
		PreparedStatement ps=null;
		String oqry=null;
		String colName=null;
		String infoletAss=null;
		String filterName=null;
		try{
			
 			 String node="IUP-PRESENTATION-INFOLET-FILTERS";

			//Create elements only to get existing elements and its child elements.
			Element Elements=preparePresentationInfoletFilterElements(e,d);
			NodeList nlXML=Elements.getElementsByTagName("PRESENTATION_INFOLET_LEVEL_FILTERS");
			
			String[][] data=createstringarray(con,node);	
			int j=0;
			while(j<=(nlXML.getLength()-1)){	
			
				Node n1=nlXML.item(j);
				String pgivenname=getObjectName((Element)n1,"PRESENTATION_NAME");
				int presentationId=convert.getPresentationId(con,UserId,Did,pgivenname,ProjectId);		
				filterName=getObjectName((Element)n1,"FILTER_NAME");
				infoletAss=getObjectName((Element)n1,"ASSIGNED_INFOLET_NAME");
				colName=getObjectName((Element)n1,"ASSIGNED_INFOLET_COLUMN_NAME");
				if(presentationId != 0){	
					// Only filters that still have a row in si_metric_filters are matched. The
					// same restriction applies to the dashboard-wide query below.
					oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=rf.presentation_id) "+
					"PRESENTATION_NAME,"+
					"(select metric_name from si_metrics_t where metric_id=rf.metric_id) ASSIGNED_INFOLET_NAME,"+
					"(select result_column_name from si_metric_columns where metric_id=rf.metric_id and column_sequence=rf.column_sequence) ASSIGNED_INFOLET_COLUMN_NAME,"+
					" FILTER_NAME AS FILTER_NAME"+
					" FROM SI_PRESENTATION_FILTERS rf"+
					" WHERE FILTER_NAME =? "+
					"AND presentation_id="+presentationId+
					" and exists (select 1 from si_metric_filters where filter_id=rf.filter_id) and "+
					" (select metric_name from si_metrics_t where metric_id=rf.metric_id)=? and "+
					"(select result_column_name from si_metric_columns where metric_id=rf.metric_id and column_sequence=rf.column_sequence)=?";
				
				}else{ //Dummy Query
					oqry=failed_query;
					
				}
			
			
				debuglog("IupXMLDashboard",oqry);
				ps=SQLHelper.prepareStatement(con,oqry);
				if(ps!=null){
					// This order differs from the color condition query because FILTER_NAME is the
					// first placeholder here. It is followed by infolet name and column name.
					if(presentationId != 0){
						ps.setString(1,filterName);
						ps.setString(2,infoletAss);
						ps.setString(3,colName);
					}
					rs=SQLHelper.executeQuery(con,ps);
					Node y=combineXMLandDatabaseValues(rs,(Element)n1,d,"SINGLENODE",data,"PRESENTATION_INFOLET_LEVEL_FILTERS",node,con);
					EMergedPresentationInfoletdetails.appendChild(y);
					SQLHelper.closeResultSet(rs);
					SQLHelper.closeStatement(ps);
				}
				j++;
			}

			// Match all infolet level filters stored for the dashboard against the XML elements
			if(Did != 0){
				oqry="SELECT (select presentation_name from si_presentations_t where PRESENTATION_ID=PF.presentation_id) PRESENTATION_NAME,"+
				"(select metric_name from si_metrics_t where metric_id=pf.metric_id) ASSIGNED_INFOLET_NAME,"+
				"(select result_column_name from si_metric_columns where metric_id=pf.metric_id and column_sequence=pf.column_sequence) ASSIGNED_INFOLET_COLUMN_NAME,"+
				" FILTER_NAME  FROM SI_PRESENTATION_FILTERS PF WHERE   EXISTS (SELECT 1 FROM SI_METRIC_FILTERS WHERE FILTER_ID = PF.FILTER_ID) AND "+
				" PRESENTATION_ID IN (SELECT PRESENTATION_ID FROM SI_DASHBOARD_PRESENTATIONS WHERE  DASHBOARD_ID="+Did+")";
			}else{
				oqry=failed_query;
			}
			debuglog("IupXMLDashboard",oqry);
			ps=SQLHelper.prepareStatement(con,oqry);
			if(ps!=null){
				rs=SQLHelper.executeQuery(con,ps);
				// The key here uses FILTER_NAME in place of the color condition name. The tag must
				// match the one built in preparePresentationInfoletFilterElements.
				EMergedPresentationInfoletdetails=this.checkNodesToDelete(EMergedPresentationInfoletdetails,this.GetResultsetNodes(rs,data,d,"PRESENTATION_INFOLET_LEVEL_FILTERS","DATABASE_XML"),Elements,"PRESENTATION_INFOLET_LEVEL_FILTERS",d,data,new String[]{"PRESENTATION_NAME","FILTER_NAME","ASSIGNED_INFOLET_NAME","ASSIGNED_INFOLET_COLUMN_NAME"},"PRESENTATION_INFOLET_LEVEL_FILTERS","SINGLENODE",node,con);
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}
			
		}catch(Exception ex){
			errorlog("IupXMLDashboard","Processing Infolet Level Filter ","Processing",""+ex);
		}finally{
			try{	
				SQLHelper.closeResultSet(rs);
				SQLHelper.closeStatement(ps);
			}catch(Exception ex1){
				errorlog("IupXMLDashboard","Exception: in finally:"+ex1.getMessage());
			}
		}
		return EMergedPresentationInfoletdetails;	
	}

}

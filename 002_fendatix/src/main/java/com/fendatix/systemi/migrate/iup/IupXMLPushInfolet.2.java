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
 * Builds the XML for a push infolet's related reports and filter parameters. For each part it
 * combines the nodes of the given xml with the rows stored for the metric.
 */
public final class IupXMLPushInfolet extends IupXMLlayer implements ObjectImportIf
{

    // Query that never returns a row, used when no metric or report id is known
    private static String   failed_query                   ="select 1 from dual where 1=2"; 
   
    
    
    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Finds the reports associated with the push infolet, matches each REPORT_NAME
                                                     of the given xml against the reports stored for the metric and returns them
                                                     under a FORM_RELATED_REPORTS element.
     * Arguments Details             :               con         ==> Connection object.
                                                     root        ==> given xml document. 
                                                     metricId    ==> metric Id
                                                     doc         ==> Document object used for creating Elements.
                                                     sTypeId     ==> type id passed as the last argument of ConvertData.getReportId
                                                     tTypeId     ==> type id passed as the third argument of ConvertData.getReportId
     * Return Type                  :               Element
     *---------------------------------------------------------------------------------------------------------------------
     */

    public Element processFormRelatedReports(Connection con, Element root, Document doc,
					     int metricId, int sTypeId, int tTypeId) {
	
	ResultSet rs = null;
	PreparedStatement  st=null;
	
	String   TMPQUERY=null;
	String formPrefixKey="IUP-FORM-REPORTS";
	String[][] keyValues = null;
	ConvertData cd  = new ConvertData();
        Element dbElements = doc.createElement("FORM_RELATED_REPORTS");

	try {
	    
	    // The same key table is used both to combine xml and database values and to turn the
	    // stored rows into nodes.
	    keyValues = createstringarray(con, formPrefixKey);
	    
	    NodeList origNodeList = root.getElementsByTagName("REPORTS");
	    // Each REPORTS node is looked up by its REPORT_NAME and combined with the matching stored
	    // row as a SINGLENODE.
	    for (int i = 0; i <= origNodeList.getLength() - 1; i++) {
		Node origNode = origNodeList.item(i);
		int targetReportId = cd.getReportId(con, getObjectName((Element) origNode, "REPORT_NAME"), tTypeId, sTypeId);
		TMPQUERY=null;
		// When the report name does not resolve (id 0) or no metric is known, failed_query is run
		// instead. The xml node is still combined against an empty result and appended, so every
		// REPORTS node gives one output node.
		if(targetReportId!=0 && metricId != 0) {
		    // Both ids are ints, so they are appended straight into the text rather than bound.
		    TMPQUERY = new StringBuffer().append("SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name,DECODE(layout_mode,1,'Link',2,'Inline',layout_mode,'Link') layout_mode,display_order  FROM SI_METRIC_EMS_REPORTS where METRIC_ID=").append(metricId).append(" and report_id=").append(targetReportId).append("").toString();
		}else {
		    TMPQUERY = failed_query;
		}
		debuglog("IupXMLPushInfolet", new StringBuffer().append("Query..").append(TMPQUERY).toString());
		st = SQLHelper.prepareStatement(con, TMPQUERY);
		// If no statement could be prepared, this REPORTS node adds nothing to the result.
		if (st != null) {
		    rs = SQLHelper.executeQuery(con, st);
		    Element tempNode = combineXMLandDatabaseValues(rs, (Element) origNode, doc, "SINGLENODE", keyValues, "REPORTS", formPrefixKey, con);
		    dbElements.appendChild(tempNode);
		    // The statement and result set are closed on every pass because the variables are
		    // reassigned on the next one. Only the last pair is left for the finally block.
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}   
	    }
	    
	    TMPQUERY = null;
	    
	    if (metricId != 0) {
		// This loads every report stored for the metric. The stored reports are then compared with
		// the xml by REPORT_NAME in checkNodesToDelete.
		TMPQUERY = new StringBuffer().append("SELECT Si_Iup_Sv.si_xml_get_report_name(report_id) report_name,DECODE(layout_mode,1,'Link',2,'Inline',layout_mode,'Link') layout_mode,display_order  FROM SI_METRIC_EMS_REPORTS where  METRIC_ID=").append(metricId).append("").toString();
            } else {
                TMPQUERY =failed_query;
            }
	    debuglog("IupXMLPushInfolet", new StringBuffer().append("Query..").append(TMPQUERY).toString());
	    st = SQLHelper.prepareStatement(con, TMPQUERY);
	    if (st != null) {
		rs = SQLHelper.executeQuery(con, st);
		NodeList dbNodeList = GetResultsetNodes(rs, keyValues, doc, "REPORTS", "DATABASE_XML");

		// dbElements is replaced by the element checkNodesToDelete returns, not extended in place.
		dbElements = checkNodesToDelete(dbElements, dbNodeList, root, "REPORTS", doc, keyValues,
						new String[] { "REPORT_NAME" }, "REPORTS", "SINGLENODE", formPrefixKey, con);
		
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(st);
		
	    }
	
        }
        catch (Exception exce) {
            // The exception is only logged. The method still returns whatever dbElements held at
            // that point.
            errorlog("IupXMLPushInfolet","Processing   PushInfolet Reports", "Processing",""+exce);
        }
	finally {
	    try {
		// This closes the pair left open when an exception came between execute and close. Any
		// error from closing is ignored.
		SQLHelper.closeResultSet(rs);
		SQLHelper.closeStatement(st);
            }
            catch(Exception exce1) {}
	    finally {
		rs=null;
		st=null;
	    }
        }
        // Never null, because dbElements is created before the try; on failure it may be empty or
        // partly filled.
        return dbElements;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the default filter parameter values from the given xml and
                                                     compares them with the default filter parameters stored for the metric.
     * Arguments Details             :               con             ==> Connection object.
                                                     root            ==> given xml document.  
                                                     doc             ==> Document object used for creating Elements.
                                                     metricId        ==> metric Id
     * Return Type                  :               Element
     *---------------------------------------------------------------------------------------------------------------------
    */
    
    public Element processDefaultFilterParameterElements(Connection con, Element root, Document doc,
       int metricId) {

	ResultSet rs = null;
	PreparedStatement st = null;
	String TMPQUERY = null;
	String formPrefixKey = "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS";
	String[][] keyValues = null;
	 Element dbElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS_GROUP");
	// The xml is flattened before the try block, so an exception while preparing it is not caught
	// or logged here.
	Element QueryElements = prepareDefaultFilterParameterElements(root, doc);
	
	try {  
	    keyValues = createstringarray(con, formPrefixKey);
                NodeList origNodeList = QueryElements.getElementsByTagName("COLUMN_DEFAULT_FILTER_PARAMETERS");
                 // Each prepared COLUMN_DEFAULT_FILTER_PARAMETERS node is looked up by its own key
                 // values and combined with at most the rows that query returns.
                 for (int i = 0; i <= origNodeList.getLength() - 1; ++i) {
		    Node origNode = origNodeList.item(i);
		    String column_sequence = getObjectName((Element) origNode, "COLUMN_SEQUENCE");
		    getObjectName((Element) origNode, "COLUMN_NAME");
		    String filter_name = getObjectName((Element) origNode, "FILTER_NAME");
		    String DEFAULT_INPUT_SOURCE = getObjectName((Element) origNode, "DEFAULT_INPUT_SOURCE");
		    String PARAMETER_NAME = getObjectName((Element) origNode, "PARAMETER_NAME");
		    TMPQUERY=null;
		    boolean bindValues = false;
		    if (metricId != 0) {
			// The five placeholders are bound in this order further down: metric id, column
			// sequence, default input source, filter name, parameter name. Reordering the
			// conditions means reordering the setter calls to match.
			TMPQUERY = new StringBuffer()
			    .append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq) INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,MP.INPUT_VALUE FROM SI_EMS_DEFAULT_FILTER_PARAMS mp ,SI_METRIC_COLUMNS MC WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id="
				  ).append("?").append(" and MC.column_sequence=").append("?").append(" and si_iup_sv.si_xml_get_metric_name(MC.default_metric_id)=").append("?").append(" and si_iup_sv.si_xml_get_filter_name(MP.filter_id)=").append("?").append(" and si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq)=").append("?").toString();
			bindValues = true;
                    } else {
			// With no metric id the per-node query returns no row, but each xml node is still
			// combined and appended.
			TMPQUERY = failed_query;
		    }   
		    debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(TMPQUERY).toString());
		    st = SQLHelper.prepareStatement(con, TMPQUERY);
		    if (st != null) {
			// failed_query has no placeholders, so values are bound only when the parameterised
			// query was built.
			if (bindValues) {
			    st.setInt(1, metricId);
			    // The column sequence is bound as the string read from the xml, not as a number.
			    st.setString(2, column_sequence);
			    st.setString(3, DEFAULT_INPUT_SOURCE);
			    st.setString(4, filter_name);
			    st.setString(5, PARAMETER_NAME);
			}
			rs = SQLHelper.executeQuery(con, st);
			Element tempNode = combineXMLandDatabaseValues(rs, (Element) origNode, doc, "COLUMN_DEFAULT_FILTER_PARAMETERS", keyValues, "COLUMN_DEFAULT_FILTER_PARAMETERS", formPrefixKey, con);
			dbElements.appendChild(tempNode);
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		    }   
		}  

		TMPQUERY = null;

		if (metricId != 0) {
		    // Unlike the per-node query above, this one has no bind variables and the metric id is
		    // appended as an int. It returns every default filter parameter of the metric.
		    TMPQUERY = new StringBuffer()
			.append("SELECT MP.COLUMN_SEQ COLUMN_SEQUENCE,si_iup_sv.si_xml_get_metric_column_name(MP.metric_id, COLUMN_SEQ) COLUMN_NAME,si_iup_sv.si_xml_get_metric_name(MC.default_metric_id) DEFAULT_INPUT_SOURCE,si_iup_sv.si_xml_get_filter_name(MP.filter_id) filter_name,si_iup_sv.si_xml_get_filter_param_name(MP.filter_id, parameter_seq) PARAMETER_NAME,parameter_seq PARAMETER_SEQ,si_iup_sv.si_xml_get_metric_name(mp.input_metric_id) INPUT_INFOLET,si_iup_sv.si_xml_get_metric_column_name(mp.input_metric_id, input_column_seq) INPUT_INFOLET_COLUMN,mp.XML,mp.COMMENTS,MP.INPUT_VALUE FROM SI_EMS_DEFAULT_FILTER_PARAMS mp,SI_METRIC_COLUMNS MC  WHERE MP.METRIC_ID=MC.METRIC_ID AND MP.COLUMN_SEQ=MC.COLUMN_SEQUENCE  AND MC.metric_id="
			      ).append(metricId).append("").toString();
		} else {
		    TMPQUERY = failed_query;
		}
		debuglog("IupXMLPushInfolet", new StringBuffer().append("Query...").append(TMPQUERY).toString());
		st = SQLHelper.prepareStatement(con, TMPQUERY);
		if (st != null) {
		    rs = SQLHelper.executeQuery(con, st);
		    NodeList dbNodeList = GetResultsetNodes(rs, keyValues, doc, "COLUMN_DEFAULT_FILTER_PARAMETERS", "DATABASE_XML");

		    // The stored rows are matched on four keys: COLUMN_SEQUENCE, FILTER_NAME,
		    // DEFAULT_INPUT_SOURCE and PARAMETER_NAME. They are compared with the prepared
		    // QueryElements rather than the raw root. These names must equal the tags built in
		    // prepareDefaultFilterParameterElements.
		    dbElements = checkNodesToDelete(dbElements, dbNodeList, QueryElements, "COLUMN_DEFAULT_FILTER_PARAMETERS", doc, keyValues,
						    new String[] { "COLUMN_SEQUENCE", "FILTER_NAME", "DEFAULT_INPUT_SOURCE", "PARAMETER_NAME" },
						    "COLUMN_DEFAULT_FILTER_PARAMETERS", "SINGLENODE", formPrefixKey, con);

		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}
	    }    
	    catch (Exception exce) {
                errorlog("IupXMLPushInfolet","Processing   PushInfolet Default  Filter Parameter", "Processing",""+exce);
	    }
	    finally {
		try {
		    SQLHelper.closeResultSet(rs);
		    SQLHelper.closeStatement(st);
		}    
		catch(Exception exce1) {}
		finally {
		    rs=null;
		    st=null;
		}
            }
            // Never null. It may be partly filled if an exception was logged above.
            return dbElements;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the input filter parameter values of the COLUMN_INPUT nodes
                                                     from the given xml.
     * Arguments Details             :               root            ==> given xml document.
                                                     doc             ==> Document object used for creating Elements.
     * Return Type                   :               Element
     *---------------------------------------------------------------------------------------------------------------------*/

    public Element prepareInputFilterParameterElements(Element root, Document doc) {
        NodeList nodelist = root.getElementsByTagName("PUSH_INFOLET_FIELDS");
        Element parameter_group = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS_GROUP");
        // These values are kept from one PUSH_INFOLET_FIELDS node to the next
        String column_seq=null;
        String column_name=null;
        String InputSourceName=null;	
        String filterName=null;		
        String InputPrefix  = null;
        // An empty or missing PUSH_INFOLET_FIELDS list gives an empty group element, never null.
        for(int i=0;i<nodelist.getLength();i++) {
	    Element xmlElements = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS");
	    Element temperElement = (Element)nodelist.item(i);
	    NodeList tempChilds = temperElement.getChildNodes();
	    for(int j=0;j<tempChilds.getLength();j++) {
		Node tempChild=tempChilds.item(j);
                // COLUMN_SEQUENCE and COLUMN_NAME must come before COLUMN_INPUT among the field's
                // children. Otherwise the parameters are tagged with the previous field's values,
                // or with null for the first field.
                if(tempChild.getNodeName().equals("COLUMN_SEQUENCE")) {
		    String column_sequence = tempChild.getNodeName();
		    column_seq = getTheNodeValue(tempChild);  
	        }    
                else if(tempChild.getNodeName().equals("COLUMN_NAME")) {
		    String Column_Name = tempChild.getNodeName();
		    column_name = getTheNodeValue(tempChild);
	        }
                // Only COLUMN_INPUT children with content are processed here, so InputPrefix is
                // always "INPUT_". InputPrefix is used only in the debug log line.
                if(tempChild.hasChildNodes() && tempChild.getNodeName().equals("COLUMN_INPUT")) {
                    String nodeIdentifier= tempChild.getNodeName();
		    if (nodeIdentifier.equals("COLUMN_INPUT")) {
			InputPrefix  = "INPUT_";
		    } else if (nodeIdentifier.equals("COLUMN_DEFAULT_INPUT")) {
			InputPrefix  = "DEFAULT_";
		    }
		    NodeList  childNodes = ((Element)tempChild).getChildNodes();
		    for(int k=0;k<childNodes.getLength();k++) {
			Node childNode = childNodes.item(k);

                        // Either tag sets the input source, and the last one seen wins. It must
                        // come before FILTERS to be attached to that filter's parameters.
                        if (childNode.hasChildNodes() && (childNode.getNodeName().equals("DISPLAY_INPUT_SOURCE") || childNode.getNodeName().equals("DEFAULT_INPUT_SOURCE"))) {
			    Element xmlElementsTemp = (Element)childNode;
			    InputSourceName  = getTheNodeValue(childNode);
                        }
			if(childNode.hasChildNodes() && childNode.getNodeName().equals("FILTERS")) {
			    NodeList filtersList = ((Element)childNode).getChildNodes();

			    for(int l=0;l<filtersList.getLength();l++) {

                                Node  filtersNode               = filtersList.item(l);
				String filtersNodeName          = filtersNode.getNodeName();
			        String filtersNodeText          = getTheNodeValue(filtersNode);
				// FILTER_NAME must come before its PUSH_INFOLET_PARAMETERS siblings inside
				// FILTERS. A parameters node that comes earlier carries the filter name from the
				// previous filter.
				if(filtersNodeName.equals("FILTER_NAME"))
				    filterName=filtersNodeText;

				// One COLUMN_INPUT_FILTER_PARAMETERS element is made for each
				// PUSH_INFOLET_PARAMETERS node. For example, a filter with three parameter nodes
				// yields three elements, each repeating the same column name, sequence, input
				// source and filter name.
				if(filtersNode.hasChildNodes() && filtersNode.getNodeName().equals("PUSH_INFOLET_PARAMETERS")) {
				    xmlElements = doc.createElement("COLUMN_INPUT_FILTER_PARAMETERS");
                                    Element xmlColumnName = doc.createElement("COLUMN_NAME");
				    xmlColumnName.appendChild(doc.createCDATASection(column_name));
				    xmlElements.appendChild(xmlColumnName);
			
                                    Element xmlcolumn_seq = doc.createElement("COLUMN_SEQUENCE");
				    xmlcolumn_seq.appendChild(doc.createCDATASection(column_seq));
				    xmlElements.appendChild(xmlcolumn_seq);

                                    // The input variant writes the source under
                                    // DISPLAY_INPUT_SOURCE.
                                    Element xmlInputSource = doc.createElement("DISPLAY_INPUT_SOURCE");
				    xmlInputSource.appendChild(doc.createCDATASection(InputSourceName));
				    xmlElements.appendChild(xmlInputSource);

			
                                    Element xmlFilterName = doc.createElement("FILTER_NAME");
				    xmlFilterName.appendChild(doc.createCDATASection(filterName));
				    xmlElements.appendChild(xmlFilterName);
                                    NodeList parameter_List = ((Element)filtersNode).getChildNodes();  
                                    
                                     for (int t = 0; t < parameter_List.getLength(); t++) {
                                         Node           tempNode      = parameter_List.item(t);
                                         String         tempNodeName  = tempNode.getNodeName();
                                         String         tempNodeText  = null;
                                         
                                         // Only these child tags are copied, in document order.
                                         // Any other child of PUSH_INFOLET_PARAMETERS is ignored.
                                         if (tempNodeName.equals("PARAMETER_NAME") || tempNodeName.equals("PARAMETER_SEQ") ||
                                             tempNodeName.equals("INPUT_INFOLET") || tempNodeName.equals("INPUT_INFOLET_COLUMN") ||
                                             tempNodeName.equals("XML") || tempNodeName.equals("COMMENTS") || tempNodeName.equals("INPUT_VALUE")) {
                                             tempNodeText = getTheNodeValue(tempNode);
                                             debuglog("IupXMLPushInfolet", new StringBuffer().append(InputPrefix).append(tempNodeName).append("==>").append(tempNodeText).toString());
                                             Element  xmlText      = doc.createElement(tempNodeName);
                                             xmlText.appendChild(doc.createCDATASection(tempNodeText));
                                             xmlElements.appendChild(xmlText);
                                         }
                                     }   
				    parameter_group.appendChild(xmlElements);
				}  
			    }   
			}     
		    }    
		}    
	    }   
	}  
	
        return parameter_group;
    }


    /*-----------------------------------------------------------------------------------------------------------------------
     * Brief Description             :               Prepares the default filter parameter values of the COLUMN_DEFAULT_INPUT
                                                     nodes from the given xml.
     * Arguments Details             :               root            ==> given xml document.
                                                     doc             ==> Document object used for creating Elements.
     * Return Type                   :               Element
     *---------------------------------------------------------------------------------------------------------------------*/
  
    public Element prepareDefaultFilterParameterElements(Element root, Document doc) {
           NodeList nodelist                = root.getElementsByTagName("PUSH_INFOLET_FIELDS");
           Element parameter_group          = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS_GROUP");
           // These values are kept from one PUSH_INFOLET_FIELDS node to the next
           String column_seq=null;
           String column_name=null;
           String InputSourceName=null;	
           String filterName=null;		
           String InputPrefix  = null;
        // An empty or missing PUSH_INFOLET_FIELDS list gives an empty group element, never null.
        for(int i=0;i<nodelist.getLength();i++)
	{
	    Element xmlElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS");
	    Element temperElement = (Element)nodelist.item(i);
           NodeList tempChilds = temperElement.getChildNodes();
	    for(int j=0;j<tempChilds.getLength();j++)
	    {
		Node tempChild=tempChilds.item(j);
                if(tempChild.getNodeName().equals("COLUMN_SEQUENCE"))
		{
		    String column_sequence = tempChild.getNodeName();
		    column_seq = getTheNodeValue(tempChild);  
	        }    
                else if(tempChild.getNodeName().equals("COLUMN_NAME"))
		{
		    String Column_Name = tempChild.getNodeName();
		        column_name = getTheNodeValue(tempChild);
	        }
                // Only COLUMN_DEFAULT_INPUT children with content are processed, and both branches
                // set the prefix to "DEFAULT_".
                if(tempChild.hasChildNodes() && tempChild.getNodeName().equals("COLUMN_DEFAULT_INPUT"))
		{
                        String nodeIdentifier= tempChild.getNodeName();
			if (nodeIdentifier.equals("COLUMN_INPUT")) {
	                    InputPrefix  = "DEFAULT_";
	                } else if (nodeIdentifier.equals("COLUMN_DEFAULT_INPUT")) {
	                    InputPrefix  = "DEFAULT_";
	                }
	        NodeList  childNodes = ((Element)tempChild).getChildNodes();
		for(int k=0;k<childNodes.getLength();k++)
		{
		    Node childNode = childNodes.item(k);

                        // Either tag sets the source. It must come before FILTERS to be used for
                        // the filter's parameters.
                        if (childNode.hasChildNodes() && (childNode.getNodeName().equals("DISPLAY_INPUT_SOURCE") || childNode.getNodeName().equals("DEFAULT_INPUT_SOURCE")))
			    {
			        Element xmlElementsTemp = (Element)childNode;
		                InputSourceName  = getTheNodeValue(childNode);
                            }
			if(childNode.hasChildNodes() && childNode.getNodeName().equals("FILTERS"))
			{
			    NodeList filtersList = ((Element)childNode).getChildNodes();

			    for(int l=0;l<filtersList.getLength();l++)
			    {

                                Node  filtersNode               = filtersList.item(l);
				String filtersNodeName          = filtersNode.getNodeName();
			        String filtersNodeText          = getTheNodeValue(filtersNode);
				if(filtersNodeName.equals("FILTER_NAME"))
				    filterName=filtersNodeText;

				// One COLUMN_DEFAULT_FILTER_PARAMETERS element is made for each
				// PUSH_INFOLET_PARAMETERS node. Each repeats the column, source and filter values
				// found so far, so the same ordering rules as the input variant apply.
				if(filtersNode.hasChildNodes() && filtersNode.getNodeName().equals("PUSH_INFOLET_PARAMETERS"))
				{
				    xmlElements = doc.createElement("COLUMN_DEFAULT_FILTER_PARAMETERS");
                                    Element xmlColumnName = doc.createElement("COLUMN_NAME");
				    xmlColumnName.appendChild(doc.createCDATASection(column_name));
				    xmlElements.appendChild(xmlColumnName);
			
                                    Element xmlcolumn_seq = doc.createElement("COLUMN_SEQUENCE");
				    xmlcolumn_seq.appendChild(doc.createCDATASection(column_seq));
				    xmlElements.appendChild(xmlcolumn_seq);

                                    // The source is written under DEFAULT_INPUT_SOURCE, the tag
                                    // that processDefaultFilterParameterElements reads and matches
                                    // on.
                                    Element xmlInputSource = doc.createElement("DEFAULT_INPUT_SOURCE");
				    xmlInputSource.appendChild(doc.createCDATASection(InputSourceName));
				    xmlElements.appendChild(xmlInputSource);

			
                                    Element xmlFilterName = doc.createElement("FILTER_NAME");
				    xmlFilterName.appendChild(doc.createCDATASection(filterName));
				    xmlElements.appendChild(xmlFilterName);
                                    NodeList parameter_List = ((Element)filtersNode).getChildNodes();  
                                       for(int t = 0;t<parameter_List.getLength();t++)
				       {
					   Node           tempNode      = parameter_List.item(t);
                                           String         tempNodeName  = tempNode.getNodeName();
                                           // Here the text is read and logged for every child
                                           // before the tag check, including ones that are not
                                           // copied.
                                           String         tempNodeText  = getTheNodeValue(tempNode);

		                           debuglog("IupXMLPushInfolet", new StringBuffer().append("COLUMN_DEFAULT_FILTER_PARAMETERS").append(tempNodeName).append("==>").append(tempNodeText).toString());
                                           // Same whitelist as the input variant. Copied children
                                           // keep their document order.
                                           if (tempNodeName.equals("PARAMETER_NAME") || tempNodeName.equals("PARAMETER_SEQ") ||
                                               tempNodeName.equals("INPUT_INFOLET") || tempNodeName.equals("INPUT_INFOLET_COLUMN") ||
                                               tempNodeName.equals("XML") || tempNodeName.equals("COMMENTS") || tempNodeName.equals("INPUT_VALUE"))
                                           {
                                            Element  xmlText      = doc.createElement(tempNodeName);
                                            xmlText.appendChild(doc.createCDATASection(tempNodeText));
				            xmlElements.appendChild(xmlText);
                                          }
                                       }   
				     parameter_group.appendChild(xmlElements);
				}
			    }   
			}     
		    }    
		}    
	    }
	}

      
	return parameter_group;
    }

}

/*
 * Builds and processes a popup form where the user assigns metric columns to a dashboard chart as
 * X, Y1 or Y2 axis, or as a tooltip. producePageData resolves the presentation, pages through the
 * user's metrics with a ScrollHelper, and builds a metric-to-column list for the template. When
 * paging, it restores each row's earlier choices from the session hash, and it copies the
 * presentation's existing columns into five session vectors. validateFormData stores the posted
 * rows with put_in_hash and checks every page's rows plus those session vectors in isValidInput.
 * It then deletes the old non-positive column rows and inserts one row per checked column,
 * committing or rolling back as one unit. Row choices live in the session hash under "page_row"
 * keys, with each page's row count under "page_rownum", so saving covers every visited page and
 * not only the one on screen.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Popup form processor for choosing chart columns. The template renders the maps built here, and
 * the HV_ constants below are the keys shared between the template, the request and the session.
 */
public final class Dashboardaddcolumn extends BaseFormProcessor {
    static final String HV_SEARCH = "search";
    static final String HV_SEARCH_NAME = "search2";
    static final String HV_METRIC = "metric";
    static final String HV_NAME = "name";
    static final String HV_COLUMN = "column";
    /**
     * Key of a row's column info, formatted as "metricId.columnSequence.columnType" and parsed
     * back token by token during validation.
     */
    static final String HV_CHECK = "checkval";   
    static final String HV_CHECKBOX = "checkbox";
    static final String HV_DISPLAY_NAME = "displayname";
    static final String HV_DISPLAY_LABEL = "displaylabel";
    static final String HV_NUM = "num";
    static final String HV_SELECTED = "selected";
    static final String HV_DATA_TYPE = "datatype";
    /**
     * Session keys for parallel vectors describing columns already stored for the presentation.
     * producePageData writes them and validateFormData reads them back on the next request.
     */
    static final String HV_EXISTING_COLOR_ARRAY = "existing_color_array";
    static final String HV_EXISTING_MID_ARRAY = "existing_mid_array";
    static final String HV_EXISTING_SID_ARRAY = "existing_sid_array";
    static final String HV_EXISTING_XID_ARRAY = "existing_xid_array";    
    static final String HV_EXISTING_TYPE_ARRAY = "existing_type_array";
    /**
     * Key of the number of column rows shown on the current page.
     */
    static final String HV_NUM_COLUMNS = "numcolumns";
    static final String HV_COLUMN_INFO = "columninfo";
    
    /**
     * producePageData binds this key and HV_METRIC_TYPE_RELATED to the same map object.
     */
    static final String HV_METRIC_TYPE_ALL = "metrictypeall";
    static final String HV_METRIC_TYPE_RELATED = "metrictyperelated";
    
	static final String HV_METRIC_TYPES = "metrictypes";
	    
    // column data type        
    static final int VARCHAR2 = 1;
    static final int DATE = 2;
    static final int NUMBER = 3;
    static final int LONG = 4;
    
    final int MAX_Y_AXES = 10;
    
    /**
     * Shared paging helper. setPage must run before the metric query so that next() accepts only
     * rows of the requested page.
     */
    private ScrollHelper scroller;
    /**
     * Metrics per page, passed to the scroller and also used to compute the page count.
     */
    final int ROWS_PAGE = 10;
    
	/**
	 * Tag used for connection requests and for every log line.
	 */
	private static final String CLASS_ID = "Dashboardaddcolumn";
	
    /**
     * Marks the page as a popup and sets up paging at ROWS_PAGE metrics per page.
     */
    public Dashboardaddcolumn() {
    	super();
        setPopup(true);
    	scroller = new ScrollHelper(ROWS_PAGE,5);
    }
    
    /**
     * Builds the data for the column picker page and returns the session map with it added.
     * Missing or negative dashboardid or presentid yields only an error alert. On failure the
     * exception is logged and whatever was filled in so far is returned.
     */
    HashMap producePageData(){
    	// Sets the scroller's page from the request before any rows are counted.
    	scroller.setPage(req);
        // The session map keeps row choices from earlier pages between requests. An "initial"
        // request wipes it so a new dialog starts empty.
        HashMap result = getSessionData();
        int initialFlag=0;
        if("initial".equals(getStringParameterValue("initial"))){
            result.clear();
            initialFlag = 1;
        }    
        Statement statement = null;
        ResultSet set = null;
        applyTitle(result);
        result.put("erroralert",null);
        result.put("helppage","Create_Dashboard_Charts.htm");
        // get dashboard id
        int dashboardId = getIntParameterValue("dashboardid",-1,0);
        // get presentation id (position)
        int pid = getIntParameterValue("presentid",-1,0);
        // Both ids default to -1 when absent, so a missing parameter falls through to the
        // erroralert branch.
        if(dashboardId >= 0 && pid >= 0){
        result.put("dashboardid",""+dashboardId);
        result.put("presentid",""+pid);
        result.put("pid",getStringParameterValue("pid","-1",0));        
        result.put("curpage",getStringParameterValue("page","1",0));
        // Saves the rows posted from the page being left, keyed by its "curpage" number, before
        // the new page is built. This lets them be restored when the user pages back.
        put_in_hash(result,false);
    	// The value "scroller" means the request came from a paging link. Only then are stored row
    	// choices re-applied to the rows.
    	String sourceStr=getStringParameterValue("source","",0);
        Connection connection = null;
        try{
        	connection = getDefaultConnection(CLASS_ID,true);        	
        	String hasMetric = getStringParameterValue("hasmetric");
        	String metricType = getStringParameterValue("metrictype");
            result.put("metrictype",metricType);
            long defaultPresentId = -1L;
            long presentationIdParam = getLongParameterValue("presentationid",-1L,0);
            // A presentation id of zero or less from the request is replaced by a lookup from the
            // dashboard id and position.
            if(presentationIdParam <=0){
                presentationIdParam = Dashboardlayout.getPresentationId(connection,this,dashboardId,pid,true);
            }
            final long presentationId = presentationIdParam;
            result.put("presentation_id",""+presentationId);
            long startNameTime = System.currentTimeMillis();
            // Reads the presentation name at this dashboard position. With no row, it uses the
            // localized default name followed by the position, e.g. position 3 gives the default
            // name plus "3".
            SQLHelper.executeQuery(connection,"SELECT SI_PRESENTATIONS.PRESENTATION_NAME FROM SI_PRESENTATIONS, SI_DASHBOARD_PRESENTATIONS "+
            		"WHERE SI_PRESENTATIONS.PRESENTATION_ID=SI_DASHBOARD_PRESENTATIONS.PRESENTATION_ID AND "+
                    "SI_DASHBOARD_PRESENTATIONS.DASHBOARD_ID="+dashboardId+" AND "+
                    "SI_DASHBOARD_PRESENTATIONS.PRESENTATION_POSITION="+pid, 
            new ResultHandler(){
        		public void handle(ResultSet rs)throws SQLException{
        			if(rs.next()){
        				result.put("presentname",rs.getString(1));
        			}else{
        				String string = getResource().getString("default_chart_name");
        				result.put("presentname",string+pid);
        			}
        		}
            });
            long afterNameTime = System.currentTimeMillis();
            Logger.debug(CLASS_ID,"get presentation name takes: "+(afterNameTime - startNameTime),null);
            
            // get search string
            String searchName = getStringParameterValue("search2","",0);
            result.put("search",searchName);
    
            String tmpText = "";
            String tmpText2 = "";
            String nullStr = "";
            HashMap tmpMap = new HashMap();
            
            // get the available columns
            String sqlStr = null;
            String tableName = null;
            String tableName2 = null;
            // "related" selects the related-metric views. Any other value, including null, selects
            // the general views. Exactly one of isrelated and isall is set non-null, so the
            // template shows just one mode.
            if (metricType != null && metricType.equals("related")){
            	tableName = "SI_DASH_METRIC_COL_REL_V";
            	tableName2 = "SI_DASH_METRICS_REL_V";
				
            	HashMap tmp = new HashMap();
            	addLabelNames(tmp);            	
   				result.put("isrelated",tmp);
 				result.put("isall",null);
             }
             else {
            	tableName = "SI_DASHBOARD_METRIC_COLUMNS_V";
            	tableName2 = "SI_DASHBOARD_METRICS_V";            	
            	
            	HashMap tmp = new HashMap();
            	addLabelNames(tmp);            	
    			result.put("isall",tmp);
    			result.put("isrelated",null);	            	 
			 }
            // Parameters carried by the metric-type links. The same map is stored under both type
            // keys.
            tmpMap.put("presentation_id",""+presentationId);
            tmpMap.put("presentid",""+pid);
            tmpMap.put("dashboardid",""+dashboardId);            
            tmpMap.put("hasmetric",hasMetric);
            addLabelNames(tmpMap);
            result.put(HV_METRIC_TYPE_RELATED,tmpMap);
            result.put(HV_METRIC_TYPE_ALL,tmpMap);
            
            
            // no column indicator
            result.put("no_columns",new HashMap());
            
            //get all the column data types and names
            ArrayList dataTypeList = new ArrayList();
            ResultHandler handler2;
            // On the initial request no metrics or columns are loaded, and both row counters are
            // set to 1.
            if (initialFlag == 1){
                result.put("initnuma","1");
                result.put("finalnuma","1");
            }
            else{
                // Map from column type code to its display name, used for each row's data type
                // text.
                HashMap dataType = Dashboardstatistics.getLookupNameMap(connection, "COLUMN_TYPE", "", "");
                long startTypeTime = System.currentTimeMillis();
                Logger.debug(CLASS_ID,"get column types takes: "+(startTypeTime - afterNameTime),null);
                
                // Collects the metric ids that fall on the current page.
                final Vector innerVect = new Vector();
                // First query: only metric ids, in the same order as the later column query, to
                // decide which metrics belong on this page.
                nullStr = new StringBuffer()
                                .append("SELECT METRIC_ID ")
                                .append(" FROM ")
                                .append(tableName2)
                                .append(" WHERE ENTERPRISE_ID=")
                                .append(getSession().getValue("enterpriseid"))
 								.append(" AND USER_ID=")
								.append(getSession().getValue("userid").toString())                
				                .append((searchName.length() == 0)?"":(" AND UPPER(METRIC_NAME) LIKE UPPER('"+SQLHelper.stringQuote(searchName)+"')"))
				                .append(" ORDER BY METRIC_ID")
				                .toString();
            	Logger.debug(CLASS_ID,"available metric list sqlStr: "+nullStr,null);
				handler2=new ResultHandler(){
					public void handle(ResultSet rs)throws SQLException{
						long afterQuery = System.currentTimeMillis();
						Logger.debug(CLASS_ID,"retrieve metrics takes: "+(afterQuery - startTypeTime),null);
						int metriccount = 0;
						// Every metric is counted toward the page total, but only ids the scroller
						// accepts for the current page are kept.
						while(rs.next()){
							metriccount++;
							if(!scroller.next()){continue;}
							String tempId = rs.getString(1);						
							innerVect.addElement(tempId);
						}
						// The page count is rounded up. For example, 23 metrics give 23/10 = 2
						// with remainder 3, so 3 pages; 20 metrics give exactly 2.
						int totalspages = metriccount/ROWS_PAGE;
						int moduloRow = metriccount % ROWS_PAGE;
						if (moduloRow == 0){
						}
						else{
							totalspages += 1;
						}
						result.put("totalpages",""+totalspages);
						long constructMetrics = System.currentTimeMillis();
            			Logger.debug(CLASS_ID,"construct metrics takes: "+(constructMetrics - afterQuery),null);
					}
				};
		        SQLHelper.executeQuery(connection,nullStr,handler2);
		        // The variable is reused for the query string that the scroller appends to its
		        // page links. '%' in the search text is written as '*' in the link.
		        nullStr="&presentid="+pid+
                    "&dashboardid="+dashboardId+
                    "&search_name="+searchName.replace('%','*')+    
                    "&hasmetric="+hasMetric+
                    "&pid="+presentationId;
                scroller.apply(result,nullStr);
                String tempString = "";
				// Builds a filter such as " and metric_id IN (4, 7) " from the page's ids. When
				// the page has no ids, no filter is added.
				if (innerVect.size() > 0){
					tempString = " and metric_id IN (";
					for(int i=0;i<innerVect.size();i++){
						if(i<innerVect.size()-1){
							tempString+=innerVect.elementAt(i)+", ";
						}
						else tempString+=innerVect.elementAt(i) + ") ";
					}//end for
				}//end if            		    
                // Column query with the same user, enterprise and search filters. The ORDER BY
                // METRIC_ID keeps each metric's columns consecutive, which the grouping below
                // relies on.
                sqlStr = new StringBuffer().append("SELECT METRIC_ID, COLUMN_SEQUENCE, COLUMN_TYPE, METRIC_NAME, ")
                				.append("USER_COLUMN_NAME ")
							.append(" FROM ")
							.append(tableName)
							.append(" WHERE ENTERPRISE_ID=")
							.append(getSession().getValue("enterpriseid"))
 							.append(" AND USER_ID=")
							.append(getSession().getValue("userid").toString())                
			                .append((searchName.length() == 0)?"":(" AND UPPER(METRIC_NAME) LIKE UPPER('"+SQLHelper.stringQuote(searchName)+"')"))
							.toString();
				if (innerVect.size()>0){
					sqlStr+= tempString;
				}				
				sqlStr+=" ORDER BY METRIC_ID";
				Logger.debug(CLASS_ID,"get metric columns sql str: "+sqlStr,null);
                long startConstructPageTime = System.currentTimeMillis();
				SQLHelper.executeQuery(connection,sqlStr,new ResultHandler(){
                    public void handle(ResultSet rs)throws SQLException{
                        int currentMetric = 0;
                        ArrayList metricList = new ArrayList();
                        ArrayList columnList = null;
                        HashMap metricMap = null;
                        int columnCount = 0;
                        int initnuma = 1;
                        int finalnuma = 1;
                        int metricCount = 0;
                        long startColumnTime = System.currentTimeMillis();
                        Logger.debug(CLASS_ID,"retrieve columns takes: "+(startColumnTime - startConstructPageTime),null);
                        // Rows are grouped into one map per metric, with a new group starting
                        // whenever the metric id differs from the previous row's.
                        while(rs.next()) {
                            result.put("no_columns", null);
                            // 1-based row number on this page. It names the form fields
                            // (checkbox_x_n, colname n, and so on) and forms the session key
                            // "page_n".
                            columnCount++;
                            int mid = rs.getInt("METRIC_ID");
                            if (mid != currentMetric) {
                                metricMap = new HashMap();
                                columnList = new ArrayList();
                                metricMap.put(Dashboardaddcolumn.HV_COLUMN, columnList);
                                metricList.add(metricMap);
                                currentMetric = mid;
                            }
                            metricMap.put(Dashboardaddcolumn.HV_NAME,rs.getString(4)); 
                                        
                            HashMap tableRowMap = new HashMap();
                            int sid=rs.getInt(2);
                            tableRowMap.put(Dashboardaddcolumn.HV_NUM, ""+columnCount);                   
                            // Encodes metric id, column sequence and type code. For example,
                            // metric 12, sequence 3, type 3 gives "12.3.3".
                            tableRowMap.put(Dashboardaddcolumn.HV_CHECK, ""+currentMetric + "." + sid+"."+rs.getString(3));                
                            tableRowMap.put(Dashboardaddcolumn.HV_NAME, rs.getString(5));                                              
                            String selectedChartType = "";
                            String xaxisname = "";
                            String selectedDisplayLabel = "";       
                            
                            // get the row selections stored in the result hash map
                            HashMap toolHash = (HashMap)result.get(""+getIntParameterValue("page",1,0)+"_"+columnCount);
                            if (toolHash != null && sourceStr.equals("scroller")){
                            	if(toolHash.get("xCheckedValue").toString().equalsIgnoreCase("true"))
                            		tableRowMap.put("selected_x","checked");
                            	if(toolHash.get("y1CheckedValue").toString().equalsIgnoreCase("true"))
                            		tableRowMap.put("selected_y1","checked");                            	
                            	if(toolHash.get("y2CheckedValue").toString().equalsIgnoreCase("true"))
                            		tableRowMap.put("selected_y2","checked");
                            	if(toolHash.get("tooltipCheckedValue").toString().equalsIgnoreCase("true"))
                            		tableRowMap.put("selected_tooltip","checked");
                            	selectedChartType = toolHash.get("selectedChartType").toString();
                            	selectedDisplayLabel = toolHash.get("displayLabel").toString();
                            }
                            else {
                            	// Without stored choices, the label defaults to the column's user
                            	// name.
                            	selectedDisplayLabel = rs.getString(5);
                            }
                            // column types.
                            tableRowMap.put(Dashboardaddcolumn.HV_DATA_TYPE, dataType.get(rs.getString(3)));
                            tableRowMap.put(Dashboardaddcolumn.HV_DISPLAY_NAME, "colname"+columnCount);                                                 
							tableRowMap.put(Dashboardaddcolumn.HV_DISPLAY_LABEL, selectedDisplayLabel);
                            
							// remember the column type for later lookups
							HashMap tempColumnInfo=new HashMap();
							tempColumnInfo.put("METRIC_ID",rs.getString(1));
							tempColumnInfo.put("COLUMN_SEQUENCE",rs.getString(2));
							tempColumnInfo.put("COLUMN_TYPE",rs.getString(3));
       						dataTypeList.add(tempColumnInfo);
       						populateDropdownList(tableRowMap,selectedChartType);
                            columnList.add(tableRowMap);
                        }
                        // initnuma is 1 and finalnuma is the row count, so the next post reads
                        // rows 1 through columnCount.
                        result.put(HV_METRIC, metricList);
                        result.put(HV_NUM_COLUMNS,""+columnCount);
                        finalnuma = columnCount;
                        result.put("initnuma",new Integer(initnuma).toString());
                        result.put("finalnuma",new Integer(finalnuma).toString());
                        
                        // Records how many rows this page has, so validation and saving know which
                        // "page_row" keys to read.
                        result.put(""+getIntParameterValue("page",1,0)+"_rownum",""+finalnuma);
                        long finishPageTime = System.currentTimeMillis();
                        Logger.debug(CLASS_ID,"construct page takes: "+(finishPageTime - startColumnTime),null);
                    }//end handle
                });//end query
            }
            // In related mode, unless hasmetric is "true", the metric list is removed so no
            // columns are shown.
            if ((metricType != null && metricType.equals("related") )
            		&& (hasMetric != null && !hasMetric.equals("true"))){                    
                    result.put(Dashboardaddcolumn.HV_METRIC,null);
            }
            //get the color value and aligned with type
            long startFinalConnectionTime = System.currentTimeMillis();
            // Loads columns already stored for the presentation with a positive column id. These
            // rows survive the delete in validateFormData.
            sqlStr = new StringBuffer()
                .append("select column_sequence, metric_id, axis_num, color from si_presentation_columns  ")
                .append("where presentation_id = ")
                .append(presentationId)
				.append(" and presentation_column_id > 0")
				.toString();
            Vector midArray = new Vector();
            Vector sidArray = new Vector();
            Vector xidArray = new Vector();
            Vector typeArray = new Vector();
            Vector colorArray = new Vector();
            statement = connection.createStatement();
            set = statement.executeQuery(sqlStr);
            // The mid, sid, xid and type vectors stay parallel by index. A color is recorded only
            // for rows whose axis number is not 1, so the color vector can be shorter.
            while (set.next()){
            	sidArray.addElement(""+set.getInt(1));
                midArray.addElement(""+set.getInt(2));
                xidArray.addElement(""+set.getInt(3));
                // Types come from columns read in this request. Columns not among them get the
                // default "1".
                typeArray.addElement(getColumnType(set.getInt(2), set.getInt(1),dataTypeList));
                if (set.getInt(3)!= 1){
                	colorArray.addElement(""+set.getInt(4));   
                }
            }
            // Kept in the session for the following submit, where validation and color choice read
            // them.
            getSession().putValue(HV_EXISTING_COLOR_ARRAY,colorArray);
            getSession().putValue(HV_EXISTING_MID_ARRAY,midArray);
            getSession().putValue(HV_EXISTING_SID_ARRAY,sidArray);            
            getSession().putValue(HV_EXISTING_XID_ARRAY,xidArray);                        
            getSession().putValue(HV_EXISTING_TYPE_ARRAY,typeArray);
			long endFinalConnectionTime = System.currentTimeMillis();
			Logger.debug(CLASS_ID,"extra tasks takes: "+(endFinalConnectionTime - startFinalConnectionTime),null);
            return result;
        } catch(Exception e) {
        	Logger.error(CLASS_ID, "exception: "+e,e);
            return result;
            }  finally{
                SQLHelper.closeResultSet(set);
                SQLHelper.closeStatement(statement);
                returnConnection(connection);
            }
        }//end if presentation, dashboard id not less than 0
        else {
            result.put("erroralert", getResource().getString("erroralert"));
            return result;
        }
    }
    
    /**
     * Function to validate form data. 
     */
    HashMap validateFormData(){
        // Handles a submit. "produce" only rebuilds the page. Otherwise rows are stored,
        // validated, and written to the database. It returns null after the save loop, and the
        // session map with an error alert when input or the database fails.
        boolean success = true;
        int dashboardId = getIntParameterValue("dashboardid",-1,0);
        int presentId = getIntParameterValue("presentid",-1,0);
        int numColumn = getIntParameterValue(HV_NUM_COLUMNS,-1,0);
        HashMap result = getSessionData();
        String buttonName = getStringParameterValue("submit_flag");
       
        // Paging or searching posts "produce". Nothing is saved in that case.
        if("produce".equals(buttonName)){
        	producePageData();
        	return result;
        } else {
            result.put("erroralert",null);
        }
        
        if(dashboardId < 0 || presentId < 0){
            result.put("erroralert", getResource().getString("erroralert")); 
        }
        else{
        	// Vectors stored by the previous producePageData call describe the columns the
        	// presentation already has.
        	Vector colorArray=(Vector)getSession().getValue(HV_EXISTING_COLOR_ARRAY);
        	Vector midArray=(Vector)getSession().getValue(HV_EXISTING_MID_ARRAY);
        	Vector sidArray=(Vector)getSession().getValue(HV_EXISTING_SID_ARRAY);
        	Vector xidArray=(Vector)getSession().getValue(HV_EXISTING_XID_ARRAY);
        	Vector typeArray=(Vector)getSession().getValue(HV_EXISTING_TYPE_ARRAY);
			Connection connection = null;
			try {
				// Stores the current page's posted rows with the other pages' rows and re-marks
				// the displayed checkboxes.
				put_in_hash(result,true);
				boolean isValidInput = false;
				try {
					// spawn a new connection
					connection = getDefaultConnection(CLASS_ID,false);
		        } catch (SQLException dbEx)	{
					result.put("erroralert", getResource().getString("connectionalert") );
					return result;                    
				}
				isValidInput=isValidInput(result,midArray,sidArray,xidArray,typeArray,numColumn);
				if(!isValidInput)
					return result;
				else {
                    long presentId1=-1;
                    try {
						 // Uses the presentation id stored by producePageData. If it is missing or
						 // not a number, the id is looked up again from dashboard id and position.
						 presentId1=Long.parseLong((String)((HashMap)getSessionData()).get("presentation_id"));
	   				} catch (Exception e) {
						presentId1= Dashboardlayout.getPresentationId(connection,this,dashboardId,presentId,true);
					}
                    // Removes rows with a null or non-positive column id. Tooltip rows are
                    // inserted below with column id -1, so each save replaces the previous save's
                    // tooltip rows, while axis rows with sequence ids stay.
                    String sqlStr = new StringBuffer().append("DELETE FROM ")
                						.append("SI_PRESENTATION_COLUMNS")
                						.append(" WHERE PRESENTATION_ID = ")
                						.append(presentId1)
                						.append(" AND (PRESENTATION_COLUMN_ID IS NULL OR PRESENTATION_COLUMN_ID<=0)")
                						.toString();
                    Logger.debug(CLASS_ID,"delete tooltip column query: "+sqlStr,null);
                    success=SQLHelper.executeUpdate(connection,sqlStr);
					if(success) {
						// Counts Y columns across all pages, so each new Y column asks
						// getColorValue for a different color.
						int colorIndex=0;
						int totalPages = getIntParameterValue("totalpages",1,0);
						// Walks every page's stored rows, not just the page on screen. The page
						// count comes from the "totalpages" request parameter.
						for (int t_page=1; t_page <= totalPages; t_page++){
							// get row number for each page
							String pageRow = "";
							int rowcount = 0;
							pageRow = ""+t_page+"_rownum";
							if(result.get(pageRow) != null && result.get(pageRow).toString().length()>0){
								rowcount = Dashboardutil.getIntFromString(result.get(pageRow).toString());
								for (int r=1;r <= rowcount; r++){
									int mid = -1;
									int sid = -1;
									int axisNum = -1;
									int colId = -1;
									String colorValue = null;
									String checkedValue = "";
									boolean setToXColumn = false;
									boolean setToYColumn = false;
									boolean setToTooltipColumn = false;
									HashMap row = (HashMap)result.get(""+t_page+"_"+r);
									String xCheckedValue = row.get("xCheckedValue").toString();
									String y1CheckedValue = row.get("y1CheckedValue").toString();
									String y2CheckedValue = row.get("y2CheckedValue").toString();
									String tooltipCheckedValue = row.get("tooltipCheckedValue").toString();
									checkedValue = row.get("checkedValue").toString();
									String selectedChartType = "";
									String yLabelName = ""; //col's alias name
									// Only one axis applies per row, in the order X, Y1, Y2,
									// tooltip. isValidInput has already rejected rows with more
									// than one box checked.
									if (xCheckedValue.length() > 0){
										axisNum = 1;
										selectedChartType ="";
										yLabelName="";
										setToXColumn = true;
									}
									else if (y1CheckedValue.length() > 0){
										axisNum = 2;
										setToYColumn = true;
										yLabelName = row.get("displayLabel").toString();
									}
									else if (y2CheckedValue.length() > 0) {
										axisNum = 3;
										setToYColumn = true;
										yLabelName = row.get("displayLabel").toString();
									}
									else if (tooltipCheckedValue.length() > 0) {
										setToTooltipColumn = true;
										selectedChartType ="";
										yLabelName="";
									}
									if(setToXColumn && hasAssignedAsXAxis(midArray,sidArray,xidArray,mid,sid)){
											continue;
									}
									if (setToYColumn || setToXColumn || setToTooltipColumn){
	                                	// Takes metric id and column sequence from the row's
	                                	// column info. The type token is ignored here.
	                                	StringTokenizer tokenizer = new StringTokenizer(checkedValue, ".");
	            						if (tokenizer.hasMoreTokens()){
	            							mid = Integer.parseInt(tokenizer.nextToken());
	            							if (tokenizer.hasMoreTokens()){
	            								sid = Integer.parseInt(tokenizer.nextToken());
	            							}
	            						}
	            						// X and Y columns get a new id from the column sequence,
	            						// and only Y columns also get a color. Tooltip rows keep
	            						// column id -1, axis -1 and no color.
	            						if (!setToTooltipColumn){
											colId = SQLHelper.executeQuery(connection,"select SI_PRESENTATION_COLUMNS_s.nextval from dual", 1);
											if (setToYColumn){
												colorIndex++;
												colorValue = getColorValue(colorArray,colorIndex);
											}
											// Converts the template's chart type to its stored
											// form. X rows have already been required to have no
											// chart type.
											selectedChartType=Dashboardchartpropertieschart.convertChartTypeFromUIToDB(row.get("selectedChartType").toString());
	            						}
	            						// Any failed insert clears success, so the finally block
	            						// rolls back the delete and all inserts together.
	            						success &= Dashboardmetric.makePresentColumn(connection,presentId1,mid,sid,axisNum,colId,colorValue,yLabelName,selectedChartType);
									}
								
								}
							}
						}
						return null;
					}
                }
			} catch (Exception e) {
				Logger.error(CLASS_ID, "exception: "+e,e);    
				success = false;
				result.put("erroralert", getResource().getString("erroralert"));
				return result;
			} finally {
				// Commits or rolls back according to success. The connection is null only when it
				// could not be obtained, and then it is just returned.
				try {
					if (connection != null) {
						if(success) {
					         connection.commit();
					         Logger.debug(CLASS_ID,"add column(s) committed.",null);
						} else {
							// do a rollback
							connection.rollback();
							Logger.debug(CLASS_ID,"add column(s) rollback.",null);
						}
					}
				} catch (SQLException sqlEx) {
						Logger.error(CLASS_ID,"SQL exception at inserting commit/rollback :"+sqlEx,sqlEx);
				}
				returnConnection(connection);               
			}            
			return null;
		}
        return result;
    }
    
    /**
     * Template rendered for this page.
     */
    String getTemplateName(){
    	return "dashboard_add_col.htm";
     }
    
    /**
     * Returns to the dashboard page with the dashboard id and pid from the request, each -1 when
     * absent.
     */
    String getSubmitPage(){
    	return new StringBuffer("Saacsm").append('?')
        .append("dashboardid").append('=').append(getIntParameterValue("dashboardid",-1,0))
        .append('&').append("pid").append('=').append(getIntParameterValue("pid",-1,0))
		.toString();
    }
    
    /**
     * Cancelling goes to the same page as submitting.
     */
    String getCancelPage(){
    	return getSubmitPage();
    }
    
    /**
     * Return allowed responsibilities for this page.
     * @return array of allowed responsibilities
     */
    protected Object[] getAllowences(){
        return Dashnavig.ALLOWED_RESPS;
    }
    
    /**
     * Copies the posted rows initnuma through finalnuma into the hash under "curpage_row" keys.
     * Each box flag is normalized to "true" or "". It returns without change when initnuma is
     * absent or not positive.
     */
    void put_in_hash(HashMap result, boolean putInDataBase){
        String initNum[] = getStringParameterValues("initnuma");
        if(initNum==null) return;
        int initial = Integer.parseInt(initNum[0]);
        if(initial<=0) return;
        String finalNumString[] = getStringParameterValues("finalnuma");
        int finalNum = Integer.parseInt(finalNumString[0]);     
        for (int i=initial; i<=finalNum; i++){
            HashMap toolHash = new HashMap();
            String xCheckedValue = getStringParameterValue("checkbox_x_"+i,"",0);
            String y1CheckedValue = getStringParameterValue("checkbox_y1_"+i,"",0);
            String y2CheckedValue = getStringParameterValue("checkbox_y2_"+i,"",0);
            String tooltipCheckedValue = getStringParameterValue("checkbox_tooltip_"+i,"",0);
            String checkedValue = getStringParameterValue(HV_COLUMN_INFO+"_"+i,"",0);
            // initialize data
            toolHash.put("xCheckedValue","");
            toolHash.put("y1CheckedValue","");
            toolHash.put("y2CheckedValue","");
            toolHash.put("tooltipCheckedValue","");
            if(xCheckedValue.length()>0)
            	toolHash.put("xCheckedValue","true");
            if(y1CheckedValue.length()>0)                
                toolHash.put("y1CheckedValue","true");
            if(y2CheckedValue.length()>0)                
                toolHash.put("y2CheckedValue","true");
            if(tooltipCheckedValue.length()>0)                
                toolHash.put("tooltipCheckedValue","true");
  			toolHash.put("selectedChartType", getStringParameterValue("charttype_"+i,"",0));
  			toolHash.put("displayLabel",getStringParameterValue("colname"+i,"",0));
  			toolHash.put("checkedValue",checkedValue);
            // Overwrites any earlier choices for the same page and row, so the latest post of a
            // page wins.
            result.put(""+getIntParameterValue("curpage",1,0)+"_"+i, toolHash);
            // With putInDataBase set, displayInput runs once per stored row. Each run re-marks
            // every displayed row from the request.
            if(putInDataBase) {
            	displayInput(result);
            }
        } 
    }
    
    /**
     * Builds the chart type dropdown for one row: a blank entry first, then every chart type. The
     * entry matching selectedChartType, compared case-insensitively, is marked selected.
     */
    void populateDropdownList(HashMap tempMap, String selectedChartType){
   		ArrayList dropDownList = new ArrayList();
   	
		HashMap chartListHash = new HashMap();
		chartListHash.put("charttype","");
		dropDownList.add(chartListHash);
    
  		for(int i = 0; i < Dashboardchartpropertieschart.chartTypeArray.length; i++) {
   			chartListHash = new HashMap();
   			chartListHash.put("charttype",""+Dashboardchartpropertieschart.chartTypeArray[i]);
   		
    		if (selectedChartType.equalsIgnoreCase(Dashboardchartpropertieschart.chartTypeArray[i])){ 
    			chartListHash.put(HV_SELECTED,"selected");            
    		}            	                
    		dropDownList.add(chartListHash);
    	}
    
    	tempMap.put("selcharttype", dropDownList);
   }
    
    /**
     * Picks a color index for a new Y column. With an empty vector it returns 16 plus the index,
     * e.g. index 2 gives "18", and the vector is unchanged. Otherwise it returns the first value
     * from 17 up to the legend color count minus 1 that is not yet in the vector, and appends it
     * so the next call skips it. For example, ["17","18"] yields "19". If every value is taken, it
     * returns 16 plus the index.
     */
    String getColorValue(Vector  vector, int newYAxisIndex){
        Logger.debug(CLASS_ID,"getColorValue(), newYAxisIndex = "+newYAxisIndex,null);
    	int returnIndex = 16+newYAxisIndex;
    	boolean found = false;
    	if (vector.size() > 0){
    		for (int i=17;i<Dashboardview.legendColors.length;i++){
    			found = false;
    			for (int j=0;j<vector.size();j++){
    				// A null or blank entry counts as 1, which the scan starting at 17 never
    				// matches.
    				int index = 1;
    				if (vector.elementAt(j) != null && !vector.elementAt(j).toString().equals(""))
    					index = Integer.valueOf(vector.elementAt(j).toString()).intValue();
    				if (i == index){
    					found = true;
    					break;
    				}
    			}
    			if (found == false){
    				returnIndex = i;
    				vector.addElement(""+i);
    				break;
    			}
    		}
    	}
    	Logger.debug(CLASS_ID,"getColorValue(), return = "+returnIndex,null);
    	return ""+returnIndex;
    }
    
    /**
     * Re-marks the displayed rows from the current request. It walks the metric list in display
     * order and numbers columns from 1, matching the form field names. It sets each selected_ flag
     * to "checked" or "", and updates the label and chart type selection. Any exception is logged
     * and swallowed.
     */
    void displayInput(HashMap result){
       	try {
    		ArrayList metricList = (ArrayList)result.get(HV_METRIC);
    		int columnCounter=0;
            for (int j=0; j<metricList.size(); j++) {
            	HashMap metricMap = (HashMap)metricList.get(j);
                ArrayList columnList = (ArrayList)metricMap.get(HV_COLUMN);                
                for (int k=0; k<columnList.size(); k++) {
                	columnCounter++;
                    HashMap tableRowMap = (HashMap)columnList.get(k);
		            String xCheckedValue = getStringParameterValue("checkbox_x_"+columnCounter,"",0);
		            String y1CheckedValue = getStringParameterValue("checkbox_y1_"+columnCounter,"",0);
		            String y2CheckedValue = getStringParameterValue("checkbox_y2_"+columnCounter,"",0);
		            String tooltipCheckedValue = getStringParameterValue("checkbox_tooltip_"+columnCounter,"",0);
		            String checkedValue = "";
		            int mid = -1;
		            int sid = -1;
		            // display the selected x,y1,y2 or tooltip column for that page
		            if(xCheckedValue.length()>0){
		            	checkedValue = xCheckedValue;
                        tableRowMap.put("selected_x","checked");
		            }
		            else {
		            	tableRowMap.put("selected_x","");
		            }	
					if(y1CheckedValue.length()>0){
	                    checkedValue = y1CheckedValue;
						tableRowMap.put("selected_y1","checked");
        			}
					else {
	                	tableRowMap.put("selected_y1","");
	                }  
		            if(y2CheckedValue.length()>0){
	                    checkedValue = y2CheckedValue;
	                    tableRowMap.put("selected_y2","checked");                        
	                }
		            else {
	                	tableRowMap.put("selected_y2","");
	                }            
					if(tooltipCheckedValue.length()>0){
						checkedValue = tooltipCheckedValue;
						tableRowMap.put("selected_tooltip","checked");                            	                           
	                }
					else {
	                	tableRowMap.put("selected_tooltip","");
	                }
					StringTokenizer tokenizer = new StringTokenizer(checkedValue, ".");
					if (tokenizer.hasMoreTokens()){
						mid = Integer.parseInt(tokenizer.nextToken());
						if (tokenizer.hasMoreTokens()){
							sid = Integer.parseInt(tokenizer.nextToken());
						}
					}
					String yname = getStringParameterValue("colname"+columnCounter,"",0);
					String charttype = getStringParameterValue("charttype_"+columnCounter,"",0);
					tableRowMap.put(Dashboardaddcolumn.HV_DISPLAY_LABEL, yname);
					Dashboardchartpropertiesutil.setSelectedDropdownList(tableRowMap,"selcharttype","charttype", charttype);
								
                    // The row and column maps are set back in place and the list is stored again
                    // under HV_METRIC.
                    columnList.set(k, tableRowMap);
               }
               metricMap.put(Dashboardaddcolumn.HV_COLUMN, columnList);
               metricList.set(j, metricMap);
            }
            result.put(Dashboardaddcolumn.HV_METRIC,metricList);
    	} catch (Exception e){
            Logger.error(CLASS_ID, "exception: "+e,e);
    	}
    }
    
    /**
     * Validates all stored rows together with the presentation's existing columns. It returns
     * false with the first matching error alert, or true. Existing columns seed the vectors, and
     * Y1 (axis 2) and Y2 (axis 3) counts start from them.
     */
    boolean isValidInput(HashMap result,Vector midArray,Vector sidArray,Vector xidArray,Vector typeArray,int numColumn){
        Vector midVec=new Vector();
        Vector sidVec=new Vector();
        Vector xidVec=new Vector();
        Vector typVec=new Vector();
        int y11 = 0;
        int y22 = 0;
        for (int i=0;i<midArray.size();i++){
			midVec.addElement(midArray.elementAt(i).toString());
			sidVec.addElement(sidArray.elementAt(i).toString());
			xidVec.addElement(xidArray.elementAt(i).toString());
			typVec.addElement(typeArray.elementAt(i).toString());   
			String tmp = xidArray.elementAt(i).toString();
			if (tmp != null && tmp.length()> 0){
				int tmpIndex = Dashboardutil.getIntFromString(tmp);
				if (tmpIndex == 2){
					y11 ++;
				}	
				else if (tmpIndex == 3){
					y22++;
				}	
			}
        }
        //get every page
    	int totalPages = getIntParameterValue("totalpages",1,0);    	
		// Checks each row on every page. Tooltip rows only count toward the multiple-check test,
		// and only valid X and Y rows join the vectors.
		for (int t_page=1; t_page <= totalPages; t_page++){
			// get row number for each page			
			String pageRow = "";
			int rowcount = 0;
			pageRow = ""+t_page+"_rownum";
			if(result.get(pageRow) != null && result.get(pageRow).toString().length()>0){
				rowcount = Dashboardutil.getIntFromString(result.get(pageRow).toString());
				for (int r=1;r <= rowcount; r++){
					boolean setToXColumn = false;
					boolean setToYColumn = false;
					HashMap row = (HashMap)result.get(""+t_page+"_"+r);
					String xCheckedValue = row.get("xCheckedValue").toString();
					String y1CheckedValue = row.get("y1CheckedValue").toString();
					String y2CheckedValue = row.get("y2CheckedValue").toString();
					String tooltipCheckedValue = row.get("tooltipCheckedValue").toString();
					String checkedValue = row.get("checkedValue").toString();
					String selectedChartType = row.get("selectedChartType").toString();
					String yLabelName = row.get("displayLabel").toString();
					int mid = -1;
					int sid = -1;
					int y = -1;
					int columnType = -1;
					int checkCount =0;
					if (xCheckedValue.length() > 0){
						y = 1;
						setToXColumn = true;
						checkCount ++;
					}
					if (y1CheckedValue.length() > 0){
						y=2;
						setToYColumn = true;	
						checkCount ++;
						y11++;
					}
					if (y2CheckedValue.length() > 0){
						y = 3;
						setToYColumn = true;	
						checkCount ++;		
						y22++;
					}				
					if (tooltipCheckedValue.length() > 0){
						checkCount ++;		
					}	
					// Checking more than one box in the same row is rejected.
					if(checkCount > 1){
						result.put("erroralert",getResource().getString("checked_multi_times"));           
						return false;
					} 
					// column info is "metricId.columnSequence.columnType"
					StringTokenizer tokenizer = new StringTokenizer(checkedValue, ".");
					if (tokenizer.hasMoreTokens()){
						mid = Integer.parseInt(tokenizer.nextToken());
						if (tokenizer.hasMoreTokens()){
							sid = Integer.parseInt(tokenizer.nextToken());
							if(tokenizer.hasMoreTokens())
								columnType = Integer.parseInt(tokenizer.nextToken());							
						}
					}
					// A Y row needs a NUMBER column and a non-empty label. An X row must have no
					// chart type.
					if ((setToYColumn) && (columnType != NUMBER)){
						result.put("erroralert",getResource().getString("y_not_number"));           
						return false;								
					}				
					else if (yLabelName.equals("") && (setToYColumn)){				
						result.put("erroralert",getResource().getString("ylabelname_empty"));           
						return false;											
					}
					else if (selectedChartType.length() > 0 && setToXColumn){
						result.put("erroralert",getResource().getString("x_donot_need_charttype"));           
						return false;	
					}
					else{
						if (setToXColumn || setToYColumn){
							midVec.addElement(""+mid);
							sidVec.addElement(""+sid);
							xidVec.addElement(""+y);   
							typVec.addElement(""+columnType);   
						}					
					}
						 
				}	
			}
		}

		// Set-wide checks on existing plus new columns, in order: every metric with an X needs a
		// Y, at most one X per metric, X on all metrics or on none, one X data type overall, and
		// no Y2 without a Y1.
		if(noYAxisPerMetric(midVec,sidVec,xidVec,typVec)){
			result.put("erroralert",getResource().getString("xaxis_no_yaxis"));           
			return false;								
		}
		
		if(tooManyXAxisPerMetric(midVec,sidVec,xidVec,typVec)){
			result.put("erroralert",getResource().getString("too_many_xaxis_per_metric"));           
			return false;								
		}
		
		if(missingXAxisAllMetrics(midVec,sidVec,xidVec,typVec)){
			result.put("erroralert",getResource().getString("at_least_one_xaxis"));           
			return false;								
		}
		
		if(inconsistentXDataType(midVec,sidVec,xidVec,typVec)){
			result.put("erroralert",getResource().getString("inconsistent_xaxis_datatype"));           
			return false;								
		}
		
		if (y22 >= 1 && y11 == 0){				
			result.put("erroralert",getResource().getString("y2_axis_without_y_axis"));           
			return false;								
		}
		return true;
    }
    
    
	/**
	 * Returns true when an existing column with this metric and sequence is on axis 1. A parse
	 * error is logged and counted as false.
	 */
	boolean hasAssignedAsXAxis(Vector midArray,Vector sidArray,Vector xidArray,int mid,int sid){
		boolean hasBeenX = false;
		Logger.debug(CLASS_ID,"hasAssignedAsXAxis() mid: "+mid+" sid: "+sid,null);
		try{
			for (int i=0; i<midArray.size(); i++) {
				int midValue = Integer.parseInt(midArray.elementAt(i).toString());
				int sidValue = Integer.parseInt(sidArray.elementAt(i).toString());
				int xidValue = Integer.parseInt(xidArray.elementAt(i).toString());
				if (midValue == mid && sidValue == sid && xidValue == 1){
					hasBeenX = true;
					break;
				}
			}
		}catch (Exception e){
            Logger.error(CLASS_ID, "exception "+e,e);
		}
		Logger.debug(CLASS_ID,"hasBeenX: "+hasBeenX,null);
		return hasBeenX;
	}

		/**
		 * Returns true as soon as a metric has at least one X column (axis 1) but no axis 2 or 3
		 * column. For example, metric 5 with only an X gives true.
		 */
		boolean noYAxisPerMetric(Vector midVec,Vector sidVec,Vector xidVec,Vector typVec){
				Vector uniqueMids = getDistinctValues(midVec);
				String temp;
				int xValue = 0;
				int yValue = 0;		
				for (int i=0; i<uniqueMids.size(); i++) {
					temp = uniqueMids.elementAt(i).toString();
					xValue = getXAxisCount(temp,midVec,xidVec);
					yValue = getYAxisCount(temp,midVec,xidVec);
					if((xValue > 0) && (yValue <= 0))
						return true;
				}
								
				return false;
			}
		
			/**
			 * Returns true when any metric has two or more X columns.
			 */
			boolean tooManyXAxisPerMetric(Vector midVec,Vector sidVec,Vector xidVec,Vector typVec){
				Vector uniqueMids = getDistinctValues(midVec);
				String temp;
				for (int i=0; i<uniqueMids.size(); i++) {
					temp = uniqueMids.elementAt(i).toString();
					if((getXAxisCount(temp,midVec,xidVec)) > 1)
						return true;
				}
								
				return false;
			}
		
			/**
			 * Returns true only when some metrics have an X and others do not. If no metric has an
			 * X, it returns false. For example, metric 4 with an X and metric 9 without gives
			 * true.
			 */
			boolean missingXAxisAllMetrics(Vector midVec,Vector sidVec,Vector xidVec,Vector typVec){
				Vector uniqueMids = getDistinctValues(midVec);
				String[] isXAxis = new String[uniqueMids.size()];
				for(int i = 0; i < isXAxis.length; i++){
					if((getXAxisCount(uniqueMids.elementAt(i).toString(),midVec,xidVec)) > 0){
						isXAxis[i] = "true";
					}
					else{
						isXAxis[i] = "false";
					}
				}				
				boolean isX = false;
				boolean notXAxis = false;
				for(int i = 0; i < isXAxis.length; i++){
					if(isXAxis[i].equalsIgnoreCase("true"))
						isX = true;
					else
						notXAxis = true;
				}
				Logger.debug(CLASS_ID,"missingXAxisAllMetrics isXAxis: "+isX,null);			
				Logger.debug(CLASS_ID,"missingXAxisAllMetrics notXAxis: "+notXAxis,null);			
				if(isX && notXAxis) return true;
				return false;
			}
		
			/**
			 * Compares each metric's first X data type with the first metric's. For example, types
			 * "2" and "3" give true. A metric without an X reports "-1".
			 */
			boolean inconsistentXDataType(Vector midVec,Vector sidVec,Vector xidVec,Vector typVec){
				Vector uniqueMids = getDistinctValues(midVec);
				String[] allXDataTypes = new String[uniqueMids.size()];
				for(int i = 0; i < allXDataTypes.length; i++){
					allXDataTypes[i]=getXAxisDataType(uniqueMids.elementAt(i).toString(),midVec,xidVec,typVec);
				}				
				// no columns at all cannot be inconsistent
				if(allXDataTypes.length == 0)
					return false;
				String fristDataType = allXDataTypes[0];	
				for(int i = 1; i < allXDataTypes.length; i++){
					if(!fristDataType.equals(allXDataTypes[i]))
						return true;
				}
				return false;
			}
		
			/**
			 * Counts entries for this metric whose axis value is "1".
			 */
			int getXAxisCount(String metricId,Vector midVec,Vector xidVec){
				int count = 0;
				for(int j = 0; j < midVec.size(); j++){
					if(metricId.equals(midVec.elementAt(j).toString())){
						if((xidVec.elementAt(j).toString()).equals("1")) {
							count++;
						}
					}
				}
				return count;
			}
		
			/**
			 * Counts entries for this metric on axis "2" or "3", meaning Y1 or Y2.
			 */
			int getYAxisCount(String metricId,Vector midVec,Vector xidVec){
				int count = 0;
				for(int j = 0; j < midVec.size(); j++){
					if(metricId.equals(midVec.elementAt(j).toString())){
						String xidValue = xidVec.elementAt(j).toString();
						if((xidValue.equals("2")) || (xidValue.equals("3"))){
							count++;
						}
					}
				}
				return count;			
			}
		
			/**
			 * Returns the type of the metric's first X entry, or "-1" when it has none.
			 */
			String getXAxisDataType(String metricId,Vector midVec,Vector xidVec,Vector typVec){
				String dataType = "-1";
				for(int j = 0; j < midVec.size(); j++){
					if(metricId.equals(midVec.elementAt(j).toString()) && (xidVec.elementAt(j).toString()).equals("1")){
							dataType = typVec.elementAt(j).toString();
							break;
					}
				}
				return dataType;
			}
	  
	  
			/**
			 * Removes duplicates by equals, keeping first-seen order.
			 */
			static Vector getDistinctValues(Vector vector){
				Vector tmpVec = new Vector();
				for (int i=0; i<vector.size(); i++) {
					 if (!tmpVec.contains(vector.elementAt(i)))
						 tmpVec.addElement(vector.elementAt(i));
				}
				return tmpVec;
			}
		
			/**
			 * Linear search of the recorded column infos for this metric and sequence. It returns
			 * "1" when no entry matches, e.g. when that column was not read in this request.
			 */
			static String getColumnType(int mId, int cl_h, ArrayList dataTypeList){
				String cType = "1";
				for (int l=0; l<dataTypeList.size(); l++){
					HashMap h = (HashMap)dataTypeList.get(l);
					String mid = h.get("METRIC_ID").toString();
					String col = h.get("COLUMN_SEQUENCE").toString();
					if(mid.equals(""+mId) && col.equals(""+cl_h)){
						cType = h.get("COLUMN_TYPE").toString();
						break;
					}
				}
				return cType;			
			}
}

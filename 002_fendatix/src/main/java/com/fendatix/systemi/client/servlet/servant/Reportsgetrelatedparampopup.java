/*
 * Popup form that maps each input parameter of a related report onto a column of a base report.
 * producePageData checks both report ids, looks up metric ids, the related report's name, type and
 * parameters, and the stored mapping, then loadHashMap builds one row per input parameter with a
 * type-filtered source-column dropdown and an unfiltered display-column dropdown. validateFormData
 * reads the posted per-row arrays back and inserts, updates or deletes each mapping through
 * ReportscontextsensupdateDB on one shared connection. It commits only when every attempted write
 * succeeds and rolls back otherwise. Both paths return the session map with ERR_MSG and MODE,
 * where MODE "CLOSE_WINDOW" marks success.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.reports.Reportsparameter;
import com.fendatix.systemi.client.reports.Reportsparameterstore;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import lombok.SneakyThrows;

public class Reportsgetrelatedparampopup extends BaseFormProcessor {

    private static final String CLASS_ID = "Reportsgetrelatedparampopup";
	/**
	 * Sentinel sequence for the blank dropdown entry; validateFormData treats a posted "-1" as "no
	 * column chosen".
	 */
	static final int BLANK_COL_SEQ = -1;
	/**
	 * A type of -1 makes isTypesMatch accept the blank entry for every parameter type, so the
	 * blank entry appears in every source-column list.
	 */
	static final int BLANK_COL_TYPE= -1;

    public Reportsgetrelatedparampopup() {
		setPopup(true);
    }

	public void debugOut (String s)
	{	Logger.debug(CLASS_ID,s,null);
	}

    HashMap producePageData() {

		HashMap hmPageData=null;
		Connection con=null;
		hmPageData=getSessionData();
		String reportId=getStringParameterValue("REPORT_ID");
		String relatedReportId=getStringParameterValue("REL_REPORT_ID");
		// Cleared first so the page shows no error or mode unless this request sets one.
		hmPageData.put("ERR_MSG","");
		hmPageData.put("MODE","");
		hmPageData.put("REPORT_ID", reportId);
	 	hmPageData.put("REL_REPORT_ID", relatedReportId);

		// Both ids must pass the positive-number check; otherwise the method returns early and
		// opens no connection.
		if (!Reportsutils.isStringValueGTZero(reportId)||!Reportsutils.isStringValueGTZero(relatedReportId))  {
			hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
			Logger.error(CLASS_ID ,"input error...the input set is not fully valid",null);
			Logger.error(CLASS_ID ,"input error...REPORT_ID (>0)..."+reportId,null);
			Logger.error(CLASS_ID ,"input error...REL_REPORT_ID (>0)..."+relatedReportId,null);
			return hmPageData;
		}
        try {
			con = getDefaultConnection(CLASS_ID,false);
        	hmPageData.put("ERR_MSG","");

            // The base report's metric id goes to the page so it can be posted back with the form.
            String strReportMetricId=ReportsdetailsDB.lookupMetricId(reportId,con);
   			hmPageData.put("METRIC_ID", strReportMetricId);

            String strParentMetricId=ReportsdetailsDB.lookupMetricId(relatedReportId,con);
     		String reportName = ReportsSetupDB.getReportNameDB(relatedReportId,con);
			hmPageData.put("REPORT_NAME", reportName);
            // If either id or the looked-up metric id is not numeric, parseInt throws and the
            // generic catch below sets ERR_MSG.
            String relReportType=String.valueOf(Reportsutils.getReportType(Integer.parseInt(relatedReportId) ,Integer.parseInt(strParentMetricId), con));
			hmPageData.put("REPORT_TYPE", relReportType);

// ----fetch parameters
			Reportsparameterstore ps =Reportsparameters.paramsQuery(hmPageData,strParentMetricId,relatedReportId,con);
			hmPageData.put("params", ps);
			Reportsparameters.removeUnwantedParams(hmPageData);

// ----fetch the stored parameter-to-column mapping
		    ArrayList<String> relatedArrayList_DefaultRow=new ArrayList<String>();
		    ArrayList<String> relatedArrayList_DisplayRow=new ArrayList<String>();
		    ArrayList<String> relatedArrayList_ReportColumnSeqNumInDB=new ArrayList<String>();
		    ArrayList<String> relatedArrayList_ReportColumnDisplayInDB=new ArrayList<String>();
			ReportsSetupDB.getContextSensitiveMapFromDB( Integer.parseInt(reportId), Integer.parseInt(relatedReportId), relatedArrayList_DefaultRow, relatedArrayList_DisplayRow, relatedArrayList_ReportColumnSeqNumInDB, relatedArrayList_ReportColumnDisplayInDB,con);
			loadHashMap(ps,lookUpReportColumns(reportId,con),relatedArrayList_DefaultRow,relatedArrayList_DisplayRow,relatedArrayList_ReportColumnSeqNumInDB,relatedArrayList_ReportColumnDisplayInDB,hmPageData);
		}
		catch (SQLException e) {
			hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
	        Logger.error(CLASS_ID,"-producePageData- SQLException... ", e);
		}
		catch (Exception e2) {
			hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
	        Logger.error(CLASS_ID,"-producePageData- Exception... ", e2);
		}
		finally {
            returnConnection(con);
		}
        return hmPageData;
    }

	/**
	 * arrayListColumnSeqNotes holds three parallel lists from lookUpReportColumns (labels,
	 * sequences, types); the finished rows are stored under "loop" in decoratedData.
	 */
	public void loadHashMap(ArrayList arrayListWithParams, ArrayList arrayListColumnSeqNotes, ArrayList<String> relatedArrayList_DefaultRow, ArrayList<String> relatedArrayList_DisplayRow, ArrayList<String> relatedArrayList_ReportColumnSeqNumInDB, ArrayList<String> relatedArrayList_ReportColumnDisplayInDB, HashMap<String,Object>decoratedData) {

		HashMap<String,Object> reportRowData=null;
		ArrayList recordList=new ArrayList();
		ArrayList<String> reportColLabels=((ArrayList<String>)arrayListColumnSeqNotes.get(0));
		Logger.debug(CLASS_ID ,"COLUMN names :" + reportColLabels,null);
		ArrayList<String> reportColSequences=((ArrayList<String>)arrayListColumnSeqNotes.get(1));
		ArrayList<String> reportColTypes=(ArrayList<String>)arrayListColumnSeqNotes.get(2);

//-----blank entry at the top of each dropdown
		reportColLabels.add(0, "");
		reportColSequences.add(0, Integer.toString(BLANK_COL_SEQ));
		reportColTypes.add(0, Integer.toString(BLANK_COL_TYPE));

		for (int i=0; i < arrayListWithParams.size(); i++) {

   			reportRowData = new HashMap<String,Object>();
			Reportsparameter ps=(Reportsparameter)arrayListWithParams.get(i);

//-----skip out parameters
			if (!ps.isInParameter()) continue;

			reportRowData.put("PARAMETER_NAME", ps.getParameterName());
			reportRowData.put("DEFAULT_VALUE", ps.getParameterValue());
	    	reportRowData.put("SOURCE_METRIC_ID",""+ps.getDataSourceId());
	    	reportRowData.put("SOURCE_METRIC_SEQ", ""+ps.getDataSourceSeq());
			reportRowData.put("SEQUENCE_NUMBER", ""+ps.getSequenceNumber());

//---find the stored mapping for this parameter, if any
			int relatedIndex=getReportColSeqIndexForThisParam(relatedArrayList_ReportColumnSeqNumInDB,ps.getSequenceNumber());
			String relatedDefault="";
			String relatedDisplay="";
			if (relatedIndex==-1) {
				reportRowData.put("DB_MODE", "INSERT");
   			} else {
				reportRowData.put("DB_MODE", "UPDATE");
//-------------the current relatedArrayList values in the database			
				relatedDefault=relatedArrayList_DefaultRow.get(relatedIndex);
				relatedDisplay=relatedArrayList_DisplayRow.get(relatedIndex);
   			}
			// The stored source column travels with the form so validateFormData can DELETE it if
			// the user picks the blank entry.
			reportRowData.put("REPORT_COL_SEQ_NO_ORIG", relatedDefault);
			reportRowData.put("DEFAULT_VALUE_SELECTOR", null);

//------------load the column dropdowns for default values, only with columns of a matching type
			ArrayList dropdown=new ArrayList();
			HashMap<String,Object> hashMap
								  =null ;
			for (int k=0; k < reportColLabels.size(); k++) {
				Logger.debug(CLASS_ID ,"PARAM TYPE: "+ps.getParameterType(),null);
				// Only columns whose type code is compatible with the parameter type are listed;
				// for example, a type 4 parameter also gets columns of type 1 and 3.
				if (isTypesMatch(ps.getParameterType(),reportColTypes.get(k))) {
					hashMap = new HashMap<String,Object>() ;
					hashMap.put("DEFAULT_LIST_VALUE", reportColLabels.get(k));
//-----------DB column sequence						
					hashMap.put("DEFAULT_LIST_COL_SEQ", reportColSequences.get(k));
//-----------if column sequence matches the data in the database, make it default					
					if (relatedDefault.equals(reportColSequences.get(k))) hashMap.put("SELECTED","SELECTED");
					dropdown.add(hashMap);
					debugOut("...param type and report label type MATCH...can include...");
				} else {	
//-------------not a match, do not include in output		
					Logger.debug(CLASS_ID ,"...param type and report label type DO NOT MATCH...do not include...",null);
				}	
			}
//---------------embed it in row
			reportRowData.put("DEFAULT_LIST", dropdown);

//-----------load the column dropdowns for display values, with all columns
			dropdown=new ArrayList();
			// The display list ignores type and offers every column, including the blank entry.
			for (int k=0; k < reportColLabels.size(); k++) {
				hashMap = new HashMap<String,Object>() ;
				hashMap.put("DEFAULT_LIST_VALUE", reportColLabels.get(k));
				hashMap.put("DEFAULT_LIST_COL_SEQ", reportColSequences.get(k));
				if (relatedDisplay.equals(reportColSequences.get(k))) hashMap.put("DISPLAY_SELECTED","SELECTED");
				dropdown.add(hashMap);
			}
			reportRowData.put("DISPLAY_LIST", dropdown);
			triggerRowColor(reportRowData);
			recordList.add(reportRowData);
		}
		decoratedData.put("loop", recordList);
	}

	/**
	 * Parses the column type; a null or non-numeric value leaves -1 and is accepted like the blank
	 * entry. Besides equal codes, column type 3 accepts parameter types 1 and 4, and column type 1
	 * accepts 4. Example: isTypesMatch(4, "3") is true, isTypesMatch(1, "4") is false.
	 */
	public static boolean isTypesMatch(int parameterType, String listColumnType )
	{ 	boolean isMatch=false;
	  	int iListType=-1;
	  	try
	  	{	iListType=Integer.parseInt(listColumnType); 	
	  	}
	  	catch (java.lang.NumberFormatException nfe) {}

	  	if (iListType==-1) 	isMatch=true;  //blank or non-numeric column types are accepted
	  	else if (iListType==parameterType) isMatch=true;
	  	else if (iListType==3 && parameterType==1) isMatch=true;
	  	else if (iListType==1 && parameterType==4) isMatch=true;
	  	else if (iListType==3 && parameterType==4) isMatch=true;

	  	return isMatch;
	}

   	/**
   	 * Linear search comparing the parameter sequence as a String with each list entry; the first
   	 * match wins and -1 means none. Entries that are not Strings never match.
   	 */
   	public static int getReportColSeqIndexForThisParam(ArrayList sequenceArraylist, int paramSeq)
   	{	int retIndex=-1;
   		String sParamSeq=String.valueOf(paramSeq);
		for (int i=0;i<sequenceArraylist.size();i++) {
			if (sParamSeq.equals(sequenceArraylist.get(i)) ) {
   				retIndex=i;
   				break;
   			}
   		}
		return retIndex;
   	}

	/**
	 * Returns the label at the first index whose sequence equals colSeq, or "" when none does;
	 * colSeq must not be null.
	 */
	public static String getColNameFromColSeqNum(String colSeq, ArrayList reportColLabels, ArrayList reportColSequences) {

		String retValue="";
		for (int i=0; i<reportColSequences.size(); i++) {
			if (colSeq.equals(reportColSequences.get(i))) {
				retValue=(String)reportColLabels.get(i);
				break;
			}
		}
		return retValue;
	}

    /**
     * Same lookup, but takes the three-list structure from lookUpReportColumns, which has no blank
     * entry, so "-1" yields "".
     */
    public static String getReportColNameFromSeqNo(String inputColSeq,ArrayList columnsArray)
	{	ArrayList colLabels=(ArrayList)columnsArray.get(0);
		ArrayList colSequences=(ArrayList)columnsArray.get(1);

		String retValue="";

		for (int i=0; i<colSequences.size(); i++) {
			if (inputColSeq.equals(colSequences.get(i))) {
				retValue=(String)colLabels.get(i);
				break;
			}
		}
    	return retValue;
  	}

    @SneakyThrows
    public static ArrayList lookUpReportColumns(String reportId, Connection con) {

		final ArrayList<String> labelAL=new ArrayList<String>();
		final ArrayList<String> seqAL=new ArrayList<String>();
		final ArrayList<String> typeAL=new ArrayList<String>();
		// only a plain integer id is put into the query
		if (reportId != null && reportId.trim().matches("-?\\d+")) {
			String query = "select column_sequence, column_label, column_type from si_report_columns_v where report_id="+reportId.trim();
			Logger.debug(CLASS_ID,"...query..."+query,null);

			SQLHelper.executeQuery(con,query,new ResultHandler() {
				public void handle(ResultSet rs) throws java.sql.SQLException
				{
	                // All three values are appended per row, so the lists stay index-aligned;
	                // sequences are kept as Strings and later compared with posted values by
	                // string equality.
	                while (rs.next()) {
				    	labelAL.add(rs.getString("column_label"));
		    	      	seqAL.add(rs.getString("column_sequence"));
		    	      	typeAL.add(rs.getString("column_type"));
	                }
				}
		 	});
		}

		// The order labels, sequences, types matters: loadHashMap and getReportColNameFromSeqNo
		// read them by index 0, 1 and 2.
		ArrayList columnsAL=new ArrayList();
		columnsAL.add(labelAL);
		columnsAL.add(seqAL);
		columnsAL.add(typeAL);
		return columnsAL;
	}


    /**
     * Posted arrays are parallel, one entry per row rendered by loadHashMap, and are indexed by
     * the PARAMETER_NAME count; a missing array throws and the generic catch sets ERR_MSG.
     */
    HashMap validateFormData() {

        HashMap hmPageData =getSessionData();
        Connection con=null;
        hmPageData.put("MODE","");
		String[] defaultValue = getStringParameterValues("DEFAULT_VALUE");

if (defaultValue!=null) {
	for (int okg=0; okg<defaultValue.length; okg++) {
		debugOut ("strarr[i]... "+defaultValue[okg] );
	}
} else {
	debugOut("strarr is NULL.........");
}

        try {
            con = getDefaultConnection(CLASS_ID, false);

// ----get params
			HashMap dbDataHM=new HashMap();

    		dbDataHM.put("REPORT_ID", getStringParameterValue("REPORT_ID"));
 	    	dbDataHM.put("CHILD_REPORT_ID", getStringParameterValue("REL_REPORT_ID"));

			String strarrParameterName[] = getStringParameterValues("PARAMETER_NAME");
    	 	String strarrSequenceNumber[] = getStringParameterValues("SEQUENCE_NUMBER");
			String strarrDefaultValue[] = getStringParameterValues("DEFAULT_VALUE");
			String strarrDBMode[] = getStringParameterValues("DB_MODE");
			String strarrOrigReportColumnSequence[] = getStringParameterValues("REPORT_COL_SEQ_NO_ORIG");
			String strarrDisplayValue[] = getStringParameterValues("DISPLAY_VALUE");
			getStringParameterValue("METRIC_ID");

    		ArrayList arrayListColumnSeqNotes=lookUpReportColumns(getStringParameterValue("REPORT_ID"), con);
			String reportColumnName="";
			boolean writeMode=false;
			boolean retValue=false;
//-----write them one by one to the database
			ReportscontextsensupdateDB rpcs=new ReportscontextsensupdateDB();
			for (int i=0; i < strarrParameterName.length; i++) {
				// The resolved label is stored as INPUT_VALUE; a blank choice ("-1") gives "".
				reportColumnName = getReportColNameFromSeqNo(strarrDefaultValue[i],arrayListColumnSeqNotes);
				// A blank display choice falls back to the source column. Example: default "5"
				// with display "-1" stores display "5".
				if (strarrDisplayValue[i].equals("-1")) strarrDisplayValue[i]=strarrDefaultValue[i];

				dbDataHM.put("x_mode",strarrDBMode[i]);
				dbDataHM.put("PARAMETER_NAME",strarrParameterName[i]);
				dbDataHM.put("PARAM_SEQ_NUM", strarrSequenceNumber[i]);
				dbDataHM.put("INPUT_COLUMN_SEQ_NUM", strarrDefaultValue[i]);
				dbDataHM.put("DISPLAY_COLUMN_SEQ_NUM", strarrDisplayValue[i]);
				dbDataHM.put("INPUT_VALUE", reportColumnName);
				// Throws if the session has no "userid"; the generic catch then reports an error.
				dbDataHM.put("USER_ID", getSession().getValue("userid").toString());
				Logger.debug(CLASS_ID,"col seq, disp seq "+strarrDefaultValue[i]+","+strarrDisplayValue[i],null);

//-----------a blank selection on a new row needs no write
				if (!strarrDefaultValue[i].equals("-1") || !strarrDBMode[i].equals("INSERT")) {
					if (strarrDefaultValue[i].equals("-1")) {  //existing mapping has been de-selected to be none (blank) by the user
						dbDataHM.put("x_mode","DELETE");
						// The posted value is "-1", so the delete is keyed on the originally
						// stored column. Example: stored "5", now blank, gives DELETE with column
						// "5".
						dbDataHM.put("INPUT_COLUMN_SEQ_NUM", strarrOrigReportColumnSequence[i]);
					}
                	Logger.debug(CLASS_ID,"parameters going into database updater...dbData..."+dbDataHM,null);
					retValue=rpcs.doDBOperationWrite(dbDataHM,con);
                	writeMode=true;
                	// Stops at the first failed write; the false retValue then leads to rollback.
                	if (!retValue) break;
				}
			}
//----- done with writing
			if (writeMode) {
		    	if (retValue) {
            		ReportsupdateDB.commit(con);
    	   	 			hmPageData.put("MODE", "CLOSE_WINDOW");
    	   	 		} else {
    	   	 			ReportsupdateDB.rollback(con);
    		        	// On failure the popup stays open with ERR_MSG, and the updater's result
    		        	// text is logged.
    		        	Logger.error(CLASS_ID,rpcs.getresult(), null);
					    hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
					}
			} else {
//------ nothing written to the database
   	 			hmPageData.put("MODE", "CLOSE_WINDOW");
			}

        }
        catch (SQLException exc1) {
		    hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID,"-producePageData- SQLException... ", exc1);
        }
        catch (Exception exc2) {
		    hmPageData.put("ERR_MSG", getResourceMsg("ERROR"));
            Logger.error(CLASS_ID,"-producePageData- Exception... ", exc2);
        } finally {
            returnConnection(con);
        }
        return hmPageData;
    }


    /**
     * Submit and cancel both return to the Reports page; an expired session goes to the
     * popup-specific expiry page.
     */
    String getTemplateName()  {    return "myreports_related_param_popup_template.htmp";
	}
    String getSubmitPage()  {	return "Reports";
    }
    String getCancelPage()  {   return "Reports";
    }
    String getExpiredPage()   {   return "Expiredpopup";
    }
 }

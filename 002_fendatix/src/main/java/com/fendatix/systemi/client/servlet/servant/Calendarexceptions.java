/*
 * Backs a form that lists and edits the dated exceptions of one calendar. producePageData loads
 * the calendar name and its stored exceptions into a template map, numbering each row and padding
 * with blank rows up to ten. validateFormData reads the posted rows back and checks each date for
 * parse errors, for falling outside the calendar's start/end range, and for duplicates. On any
 * error it re-renders the rows; otherwise it calls one stored procedure per row. Row position
 * links the two methods: posted rows below num_of_exp are updates, later filled rows are inserts,
 * and rows from num_of_filled up to num_of_exp are deletes.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Calendarexceptions extends BaseFormProcessor implements CalendarConstants {

    static final String CLASS_ID = "Calendarexceptions";
	static final String IS_ERROR = "is_error";
	static final String SEARCH_M = "searchm";
	static final String PAGE_M = "pagem";
	static final String ERROR_LBL = "error_lbl";	
	static final String NUM_OF_EXP = "num_of_exp";	
	static final String NUM_OF_FILLED = "num_of_filled";	
	static final String EXP_LIST = "exp_list";
	static final String CHECKED = "checked";	
	static final String CNT = "cnt";
	/**
	 * Minimum number of rows the form shows; for example, 3 stored exceptions get 7 blank rows
	 * appended.
	 */
	static final int DEF_NUM_OF_EXP = 10;
	static final String MAX_EXP = "max_exp";
	
    /**
     * constructor
     **/

    public Calendarexceptions () {
		setUseWrapper(true);
    }


	/**
	 * initialize data to be put in template
	 **/
	HashMap producePageData() {
		HashMap ret = new HashMap();


		// An empty or non-numeric id is rejected by checkId before any SQL runs, landing in the
		// catch below.
		String calendarId = getStringParameterValue("calendar_id", "", 0);
		
		ret.put("erroralert", "");
		ret.put(IS_ERROR, "");
		// Stored URL-encoded, so the template receives the search term in encoded form.
		ret.put(SEARCH_M, HttpUtils.urlEncode(getStringParameterValue(SEARCH_M, "", 0)));
		ret.put(PAGE_M, getStringParameterValue(PAGE_M, "1", 0));
		ret.put("APP_ADM", "_on");
		ret.put("calendar_id", calendarId);
		

		Connection conn = null;
		
		String query = null;
				
		try {
			conn = this.getDefaultConnection(CLASS_ID, false);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception obtaining connection.."+e, null);
			ret.put(IS_ERROR, "true");
			ret.put("erroralert", e.getMessage());
			return ret;
		}
		
		DateConverter dateconv = DateConvFactory.getInstance("DATE_ONLY");
		
		List expList = new ArrayList();
		try {
			query = "select calendar_name from si_calendars where calendar_id = "+checkId(calendarId);
			ret.put("calendar_name", SQLHelper.executeQuery(conn, query, 1, ""));
			query =
	        	"select description, exception_date, "+
	        	"exception_type, exception_set_id from si_calendar_exceptions "+
	        	"where calendar_id = "+checkId(calendarId);
	        	
	        	log("query for calendar exceptions:"+query);
				SQLHelper.executeQuery(conn, query, new ResultHandler() {
					public void handle(ResultSet rs) throws SQLException {
						// i is both the row index and the suffix of each row's field names
						// (exception_date_i), so posted fields line up with row positions.
						int i = 0;
						while(rs.next()) {
							Map expMap = new HashMap();
							expMap.put(".exception_date", dateconv.dateToHtml(rs.getTimestamp("exception_date"), "exception_date_"+i));
							// Only type 1 sets days_on; for other types the key is simply absent,
							// leaving the box unchecked.
							if(rs.getInt("exception_type") == 1) {
								expMap.put("days_on", CHECKED);
							}
							expMap.put("description", rs.getString("description"));
							expMap.put("exception_set_id", rs.getString("exception_set_id"));
							expMap.put(CNT, i+"");

							expList.add(expMap);
							i++;
						}
						//extra blanks...
						int maxExp = DEF_NUM_OF_EXP;
						// Example: 3 stored rows add blanks 3..9, giving 10 rows and max_exp 10;
						// 12 stored rows add no blanks and max_exp becomes 12.
						if(i <= DEF_NUM_OF_EXP) {
							for(int j = i; j<DEF_NUM_OF_EXP; j++) {
								Map expMap = new HashMap();
								expMap.put(".exception_date", dateconv.dateToHtml(null, "exception_date_"+j));
								expMap.put(CNT, j+"");

								expList.add(expMap);
							}
						} else {
							maxExp = i;
						}
						
						ret.put(MAX_EXP, maxExp+"");
						// num_of_exp is the count of stored exceptions, which validateFormData
						// later uses to tell updates from inserts and deletes.
						ret.put(NUM_OF_EXP, i+"");
					}
				});        	
		} catch(Exception e) {
			Logger.error(CLASS_ID, "exception occured:"+e, null);
			ret.put(IS_ERROR, "true");
			ret.put("erroralert", e.getMessage());
		} finally {
			returnConnection(conn);
		}
		
		ret.put(EXP_LIST, expList);
		return ret;
	}

	/**
	 * validates data and inserts into db if necessary
	 **/
	HashMap validateFormData() {
		
		HashMap ret = super.getSessionData();
		ret.put("erroralert", "");

		// If no userid is in the session, this yields the text "null".
		String userId = String.valueOf(this.getSession().getValue("userid"));

		String calendarId = getStringParameterValue("calendar_id", "", 0);

		// All three posted counts default to 0, which skips every loop below.
		int maxExp = getIntParameterValue(MAX_EXP, 0, 0);
		int numOfExp = getIntParameterValue(NUM_OF_EXP, 0, 0);
		int numOfFilled = getIntParameterValue(NUM_OF_FILLED, 0, 0);
						
		Connection conn = null;
		try {
			conn = this.getDefaultConnection(CLASS_ID, false);
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception obtaining connection.."+e, null);
			ret.put(IS_ERROR, "true");
			ret.put("erroralert", e.getMessage());
			return ret;
		}

		ret.put("calendar_id", calendarId);
		ret.put(MAX_EXP, maxExp+"");
		ret.put(NUM_OF_EXP, numOfExp+"");
		
		DateConverter dateconv = DateConvFactory.getInstance("DATE_ONLY");


		
		boolean noError = true;

		try {

			String query = 
				"select start_date, end_date from si_calendars where calendar_id = "+checkId(calendarId);
							
			log("query for calendar range:"+query);
		
			// The anonymous handler can only fill a holder object, so the range dates come back
			// through this map, which stays empty if the calendar has no row.
			final HashMap datesMap = new HashMap();
			SQLHelper.executeQuery(conn, query, new ResultHandler() {
				public void handle(ResultSet rs) throws SQLException {
					if(rs.next()) {
						datesMap.put("start_date", rs.getTimestamp(1));
						datesMap.put("end_date", rs.getTimestamp(2));						
					}
				}
				
			});			
			
			//get valid range for exceptions...
			java.sql.Timestamp calendarStart = (java.sql.Timestamp)datesMap.get("start_date");
			java.sql.Timestamp calendarEnd = (java.sql.Timestamp)datesMap.get("end_date");
	
			//make sure dates are provided for exceptions and they are in side the range...			
			List expList = new ArrayList();
			ArrayList dateList = new ArrayList();
			// A row error does not stop the loop, so every filled row is rebuilt for redisplay;
			// later errors overwrite erroralert, so only the last message shows.
			for(int i = 0; i < numOfFilled; i++) {
				HashMap errorMap = new HashMap();

				java.util.Date expDate =
					dateconv.fieldsToDate("exception_date_"+i, req, errorMap);
				Logger.info(CLASS_ID, "error map in dateconv:"+errorMap, null);
				Logger.info(CLASS_ID, "expDate:"+expDate, null);					
				if(expDate == null) {
					ret.put("erroralert", getResource().getString("exp_date_err"));
					ret.put(IS_ERROR, "true");
					noError = false;
				}
				
				if(expDate != null) {
					if(expDate.before(calendarStart) ||
						expDate.after(calendarEnd)) {
						ret.put("erroralert", getResource().getString("exp_date_err2"));
						ret.put(IS_ERROR, "true");											
						noError = false;
					}
					
					// Compares only against dates of earlier rows; if rows 0 and 2 share a date,
					// row 2 is flagged.
					if(chkListContains(dateList, expDate)) {
						ret.put("erroralert", getResource().getString("exp_date_dupli"));
						ret.put(IS_ERROR, "true");											
						noError = false;
					}					
				} 
				HashMap expMap = new HashMap();
				//value need to be reset....
				expMap.put(".exception_date", dateconv.dateToHtml(expDate, "exception_date_"+i));
				// When the date failed to parse, the raw year/month/day inputs are copied back so
				// the user sees what they typed.
				if(expDate == null) {
					//populate values..
					expMap.put("exception_date_"+i+"_YEAR", getStringParameterValue("exception_date_"+i+"_YEAR", "", 0));
					expMap.put("exception_date_"+i+"_MONTH", getStringParameterValue("exception_date_"+i+"_MONTH", "", 0));
					expMap.put("exception_date_"+i+"_DAY", getStringParameterValue("exception_date_"+i+"_DAY", "", 0));
					dateconv.dateToHtml(".exception_date","exception_date_"+i,expMap);
				}
				
				expMap.put(CNT, i+"");
				// description and exception_set_id take the i-th value of a repeated parameter,
				// while days_on uses a per-row parameter name.
				expMap.put("description", getStringParameterValue("description", "", i));
				expMap.put("exception_set_id", getStringParameterValue("exception_set_id", "", i));			
				if(getStringParameterValue("days_on_"+i, null, 0) != null) {
					expMap.put("days_on", CHECKED);
				}
				
				expList.add(expMap);
				if(expDate != null) {
					dateList.add(expDate);
				}
			}
			//for blanks...
			for(int j = numOfFilled; j<DEF_NUM_OF_EXP; j++) {
				Map expMap = new HashMap();
				expMap.put(".exception_date", dateconv.dateToHtml(null, "exception_date_"+j));
				expMap.put(CNT, j+"");
				
				expList.add(expMap);
			}			
			
			
			// No database call happens unless every filled row passed all checks.
			if(noError == false) {
				//put list
				ret.put(EXP_LIST, expList);
				return ret;
			}

			// Example: numOfExp=4 and numOfFilled=6 give rows 0-3 UPDATE and 4-5 INSERT; with
			// numOfFilled=2, rows 0-1 UPDATE and the next loop deletes rows 2-3.
			for(int i = 0; i < numOfFilled; i++) {
				HashMap procArgs = new HashMap();
				//they can be telling - create, update and delete
				//based on numOfExp...
		
				if(i < numOfExp) {
					procArgs.put("x_mode", "UPDATE");
					procArgs.put("x_exception_set_id", getStringParameterValue("exception_set_id", "", i));
				} else {
					procArgs.put("x_mode", "INSERT");  
					procArgs.put("x_created_by", userId); //created by is userid for SQLed exception..
				}
				// The date is parsed again with no error map because the loop above already
				// confirmed it parses.
				procArgs.put("x_exception_date",
					dateconv.fieldsToDate("exception_date_"+i, req, null));
				procArgs.put("x_description", getStringParameterValue("description", "", i));

				if(getStringParameterValue("days_on_"+i, null, 0) != null) {
					//then they are working days.
					procArgs.put("x_exception_type", "1");
				} else {
					procArgs.put("x_exception_type", "0");					
				}
				// seq_num is the 1-based row position.
				procArgs.put("x_seq_num", (i+1)+"");
				procArgs.put("x_calendar_id", calendarId);
				procArgs.put("x_last_updated_by", userId);

				// An exception here ends the loop, so later rows are not sent; the failure is
				// reported through the catch blocks below.
				SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, procArgs, false);
				Logger.debug(CLASS_ID, "calendar " + calendarId + 
					" exp " + i +" created/udpated...", null);				
		
			}
			//delete the rest...
			for(int i = numOfFilled; i < numOfExp; i++) {
				HashMap procArgs = new HashMap();
				//they can be telling - create, update and delete
				//based on numOfExp...
				procArgs.put("x_mode", "DELETE");

				procArgs.put("x_exception_set_id", getStringParameterValue("exception_set_id", "", i));
				procArgs.put("x_seq_num", (i+1)+"");				
				procArgs.put("x_calendar_id", calendarId);

				SQLHelper.callStoredProcedure(conn, procName, params, paramTypes, procArgs, false);
				Logger.debug(CLASS_ID, "calendar " + calendarId + 
					" exp " + i +" deleted...", null);				
		
			}

			// null is returned only after every call succeeds; all error paths return the filled
			// map instead.
			return null;
		} catch (StoredProcException spe) {
			//if this exception occurs, there is valid data provided
			Logger.error(CLASS_ID, "error doing operation for calendar excptionn "+
				calendarId+"..."+spe, null);
			ret.put(IS_ERROR, "true");
			// The procedure's message is shown after the localized error label.
			ret.put("erroralert", getResource().getString(ERROR_LBL)+":"+spe.getMessage());
			return ret;
		} catch (Exception e) {
			Logger.error(CLASS_ID, "exception inserting details for calen id:"+
				calendarId, e);
			ret.put("erroralert", getResource().getString(ERROR_LBL)+":"+e.getMessage());
			ret.put(IS_ERROR, "true");
			return ret;
		} finally {
			// conn is always set by this point, since a failed connection returned earlier.
			if(conn != null) {
				this.returnConnection(conn);
			}
		}		
	}

	/**
	 *  returns tempalte to be filled
	 * @return name of the template to be constructed
	 **/	
	String getTemplateName() {
		return "calendar_exceptions.htmp";
	}
	
	String getSubmitPage() {
		//will go to main....		
		return "Calendarmanager?&search="+getStringParameterValue(SEARCH_M, "", 0)+
			"&page="+getStringParameterValue(PAGE_M, "1", 0)+
			"&random="+String.valueOf(Math.random());
	}

	String getCancelPage() {
		//will go to main....
		return getSubmitPage();
	}	

	void log(String info) {
		Logger.debug(CLASS_ID, "-> "+info, null);
	}
	
	/**
	 * Linear scan with AroundDate.dateEqualTo, so checking n rows costs about n*n/2 comparisons,
	 * which is small for form-sized lists.
	 */
	boolean chkListContains(List list, Date date) {
		for(int i = 0; i < list.size(); i++) {
			if(AroundDate.dateEqualTo(date, (Date)list.get(i))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * the calendar id is concatenated into SQL, so only plain numbers are accepted
	 **/
	static String checkId(String id) throws SQLException {
		// Accepts an optional minus sign followed by digits; "42" passes, while "" or "42 or 1=1"
		// throws.
		if(id == null || !id.matches("-?\\d+")) {
			throw new SQLException("invalid calendar id: "+id);
		}
		return id;
	}
	
	
	
	/**
	 * params and paramTypes pair by position: paramTypes[k] holds the JDBC type for params[k],
	 * followed by a second flag whose values here are 0 or 2; both arrays have 15 entries.
	 */
	public static String procName = "si_calendar_sv.process_calendar_exception";
	public static String[] params =  {
		"x_mode", "x_calendar_id" , "x_exception_set_id", "x_description" ,
		"x_exception_date", "x_exception_type", "x_start_date",  "x_end_date", 
		"x_seq_num", "x_created_by", "x_last_updated_by", "x_xml",
		"x_comments", "x_error_code", "x_error_message"};

	public static int[][] paramTypes =
		{	{Types.VARCHAR, 0},
		 	{Types.INTEGER, 0},
		 	{Types.INTEGER, 2},		 	
		 	{Types.VARCHAR, 0},
		 	{Types.DATE, 0},
		 	{Types.INTEGER, 0},					 	
		 	{Types.DATE, 0},					 	
		 	{Types.DATE, 0},					 	
		 	{Types.INTEGER, 0},
		 	{Types.INTEGER, 0},
		 	{Types.INTEGER, 0},
		 	{Types.VARCHAR, 0},
		 	{Types.VARCHAR, 0},
		 	{Types.INTEGER, 2},
		 	{Types.VARCHAR, 2}
		};

    /**
     * Handed to the base class through getAllowences.
     */
    protected static final Object[] ALLOWENCES =
        new Object[] {ResponsibilitiesHelper.MANAGE_APPLICATION};
    protected Object[] getAllowences() { return ALLOWENCES; }

}

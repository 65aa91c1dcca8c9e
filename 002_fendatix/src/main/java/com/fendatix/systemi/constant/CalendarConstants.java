/*
 * Holds string keys for calendar data in three groups, namely annual calendar fields,
 * exception-set rows and per-period details, plus a meaning key and an invalid-id key; as
 * interface fields they are implicitly public static final.
 */
package com.fendatix.systemi.constant;

/**
 * CalendarConstants
 * <p>
 * Common constants. 
 *
 */

public interface CalendarConstants {
	
	/* Calendar Annual Calendar properties */
	String  CALEN_ID="calendar_id";
	String  CALEN_NAME="calendar_name";
	String  QRT_CALEN_TYPE="quarterly_calendar_type";
	String  DESC="description";
	String  DAYS_ON="days_on";
	String  DAYS_OFF="days_off";
	String  AUTO_GENERATE="auto_generate";
	String  START_DATE="start_date";
	String  END_DATE="end_date";
	
	/*Exception Set Details*/
	String SEQ_NUM="seq_num";
	String  EXCEPTION_SET_ID="exception_set_id";
	String  EXCEPTION_DATE="exception_date";
	String  EXCEPTION_TYPE="exception_type";
	
	String MEANING="meaning";

	String INVALID_CALEN_ID="invalid_calendar_id";
	
	/*Calendar Details*/
	String PERIOD_NAME="period_name";
	/**
	 * Period start and end keys are distinct from the annual start_date and end_date keys.
	 */
	String PERIOD_START_DATE="period_start_date";
	String PERIOD_END_DATE="period_end_date";
	String QUARTER="quarter";
	String WEEKS="weeks";
	String WORK_DAYS="work_days";
	String PERIOD_SEQ_NUM="period_sequence_num";
	String FISCAL_YEAR="fiscal_year";
	
}

/*
 * Backs the calendar create/edit form: producePageData fills the template map for first display,
 * and validateFormData checks a submitted form and saves it. A blank calendar_id means create
 * mode, and a numeric one means edit mode. Both methods take a default connection, use it for
 * lookup queries, and return it in a finally block. A failed validation returns the filled map so
 * the form is shown again. Only a completed stored-procedure call returns null. Saving goes
 * through procName, with the index-aligned params and paramTypes arrays describing its arguments.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.constant.CalendarConstants;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;

/**
 * Also picks up the shared calendar constants through the CalendarConstants interface.
 */
public final class Calendaredit extends BaseFormProcessor implements CalendarConstants
{
  static final String CLASS_ID="Calendaredit";
  static final String HEADING="heading";
  public static final String UNIT_NAME = "unitname";
  public static final  String LOOKUP = "lookup";
  public static final String SELECTED = "selected";
  
  static final String TITLE_CREATE ="title_create";
  static final String TITLE_EDIT ="title_edit";
  
  static final String STARTDAY="startday";
  static final String ENDDAY="endday";
    
  /**
   * Resource-bundle keys for the messages placed in erroralert; DUPLICATE is a MessageFormat
   * pattern that receives the calendar name.
   */
  static final String DUPLICATE="duplicate";
  static final String BLANK="blank";
  static final String ILLEGAL_CHARS="illegal_chars";
  
  /**
   * Set to "true" whenever a check fails, and starts as an empty string otherwise.
   */
  static final String IS_ERROR="is_error";
  
  /**
   * The list page's search text and page number travel through this form so getSubmitPage can send
   * the user back to the same list view.
   */
  static final String SEARCH_M="searchm";
  static final String PAGE_M="pagem";
  
  static final String CREATE_PAGE="createpage";
  static final String EDIT_PAGE="editpage";
  static final String ERROR_LBL="error_lbl";
  
  public Calendaredit()
  {
    super();
    setUseWrapper(true);
  }
 
  /**
   * Loads the page data for first display: create defaults when calendar_id is blank, otherwise
   * the stored calendar row plus the quarterly-type list with its current value marked.
   */
  HashMap producePageData()
  {
    HashMap storage = new HashMap();
    String inc=getStringParameterValue("calendar_id","",0);
    String userid=String.valueOf(getSession().getValue("userid"));
    String enterpriseId=String.valueOf(getSession().getValue("enterpriseid"));
    storage.put("erroralert", "");
    storage.put(IS_ERROR, "");
    storage.put(SEARCH_M,getStringParameterValue(SEARCH_M,"",0));
    // Page number defaults to "1" when the parameter is absent.
    storage.put(PAGE_M,getStringParameterValue(PAGE_M,"1",0)); 
    
    // ASSUMING CREATE CALENDAR PRIVILEGE
    storage.put("APP_ADM","_on");

    
    Connection fYearCnx = null;
    // A failed connection is only logged, and the null connection is still passed to the queries
    // below.
    try{ fYearCnx=getDefaultConnection("Calendaredit",false); } catch(Exception e) { Logger.error("Calendaredit","exception obtaining connection:"+e,null); }
    DateConverter dc=DateConvFactory.getInstance("DATE_ONLY");
    try
    {
      HashMap myMap=new HashMap();
      addLabelNames(myMap);
      if(inc.equals(""))
      {
      	// Clearing drops everything put above, including searchm and pagem; APP_ADM is put back at
      	// the end of this branch.
      	storage.clear();
      	applyTitle(storage);	
      	applyTypeDropDown(fYearCnx,storage,0);
      	storage.put(CREATE_PAGE,myMap);              
              
      	// A new calendar starts on the database's current date and has no end date.
      	storage.put(".start_date",dc.dateToHtml(SQLHelper.getSysdate(),"start_date"));
      	storage.put(".end_date",dc.dateToHtml(null,"end_date"));
        storage.put("auto_generate_checked","checked");
        storage.put("APP_ADM","_on");

         return storage;
      }
      applyTitle(storage);            
      storage.put(EDIT_PAGE,myMap);           
      storage.put("calendar_id",inc);
      // Joins si_lookups twice, under aliases s and e, so the days_on and days_off codes come back
      // as DAY_OF_WEEK meanings.
      StringBuffer sql=new StringBuffer(128);
      sql.append("select a.calendar_name, ");
      sql.append("a.quarterly_calendar_type, ");
      sql.append("a.description, ");
      sql.append("a.days_on, ");
      sql.append("a.days_off, ");
      sql.append("a.start_date, ");
      sql.append("a.end_date, s.meaning startday, ");
      sql.append("e.meaning endday, ");
      sql.append("upper(a.auto_generate) auto_generate, ");
      sql.append("fiscal_year from ");
      sql.append("si_calendars a, ");
      sql.append("si_lookups s, ");
      sql.append("si_lookups e ");
      sql.append("where a.calendar_id=");
      // the id is inserted into the query text, so only a number is accepted
      sql.append(Long.parseLong(inc));
      sql.append(" and s.lookup_type=\'DAY_OF_WEEK\'");
      sql.append(" and e.lookup_type=\'DAY_OF_WEEK\'");
      sql.append(" and s.lookup_code=a.days_on");
      sql.append(" and e.lookup_code=a.days_off");
      log("query for calendar:"+sql.toString());
      // A local variable captured by the anonymous handler cannot be reassigned, so the handler
      // appends the type into this buffer instead.
      final StringBuffer quarterlyType=new StringBuffer(10);
      ResultHandler resultHandler = new ResultHandler() {
		public void handle(ResultSet rs) throws SQLException {
			// Only the first row is read; if there is no row, the form fields stay unset.
			if(rs.next())
		      {
		        storage.put("calendar_name",rs.getString("calendar_name"));
                storage.put("description",rs.getString("description"));
                storage.put("days_on",rs.getString("days_on"));
                storage.put("days_off",rs.getString("days_off"));
                // Day names are stored twice, and validateFormData later reads the _H copies back
                // to look up their codes.
                storage.put("start_date_DAYVALUE",rs.getString(STARTDAY));
                storage.put("end_date_DAYVALUE",rs.getString(ENDDAY));
                storage.put("start_date_DAYVALUE_H",rs.getString(STARTDAY));
                storage.put("end_date_DAYVALUE_H",rs.getString(ENDDAY));
                storage.put("days_on",rs.getString("days_on"));
                storage.put("fiscal_year",rs.getString("fiscal_year"));
              
                storage.put(".start_date",dc.dateToHtml(rs.getTimestamp("start_date"),"start_date"));
                storage.put(".end_date",dc.dateToHtml(rs.getTimestamp("end_date"),"end_date"));
      		// The query upper-cases auto_generate, so a stored "y" also checks the box.
      		if(rs.getString("auto_generate")!=null && rs.getString("auto_generate").equals("Y"))
      		  storage.put("auto_generate_checked","checked");
		        quarterlyType.append(rs.getString("quarterly_calendar_type"));
		      }
		}
      };
      SQLHelper.executeQuery(fYearCnx, sql.toString(), resultHandler);
      int i=0;
      // No row, or a null column stored as the text "null", makes parsing fail; i then stays 0 and
      // no quarterly type matches a stored one.
      try{ i=Integer.parseInt(quarterlyType.toString()); } catch (Exception e) { Logger.error(CLASS_ID,"exception:"+e,null); }
      applyTypeDropDown(fYearCnx,storage,i);
    }
    catch(Exception e)
    {
      Logger.error("Calendaredit","exception occured:"+e,null);
    }
    finally
    {
      returnConnection(fYearCnx);
    }
    return storage;
  }
  
  /**
   * Validates the submitted form and, if every check passes, inserts or updates the calendar
   * through the stored procedure.
   */
  HashMap validateFormData()
  {
	boolean success=true;
    HashMap storage = getSessionData();
	storage.put("erroralert", "");
    String userid=String.valueOf(getSession().getValue("userid"));
    String entp_Ids_str = String.valueOf(getSession().getValue("enterpriseid"));   
    String calendarId=getStringParameterValue("calendar_id","",0);
    String calendarName=getStringParameterValue("calendar_name","",0);
    String description=getStringParameterValue("description","",0);
    int quarterlyType=getIntParameterValue("quarterly_calendar_type",0,0);
    String daysOn=getStringParameterValue("days_on","",0);
    String daysOff=getStringParameterValue("days_off","",0);
    int fiscalYear=getIntParameterValue("fiscal_year",0,0);
    // Any non-empty auto_generate value counts as checked, which is how an HTML checkbox arrives.
    String autoGen="N";
    if(!getStringParameterValue("auto_generate","",0).equals(""))
      autoGen="Y";
    
    HashMap myMap=new HashMap();
    addLabelNames(myMap);
    applyTitle(storage);
    
    if(calendarId.equals(""))
    {
      storage.put(CREATE_PAGE,myMap);
    }
    else
    {
      storage.put(EDIT_PAGE,myMap);
    }
    storage.put("calendar_id",calendarId);
    storage.put("calendar_name",calendarName);
    storage.put("description",description);
    storage.put("days_on",daysOn);
    storage.put("days_off",daysOff);
    // A fiscal year of 0 means the field was missing or unreadable, so it is not shown again.
    if(fiscalYear!=0)
      storage.put("fiscal_year",fiscalYear+"");
    if(autoGen.equals("Y"))
      storage.put("auto_generate_checked","checked");

    Connection dateCnx=null;
    try { dateCnx=getDefaultConnection("Calendaredit",false); } catch(Exception e) { Logger.error("Calendaredit","exception obtaining connection:"+e,null); }
    DateConverter dc=DateConvFactory.getInstance("DATE_ONLY");
    HashMap dateFields=new HashMap();
    // A null date is treated as invalid. Each failing check overwrites erroralert, so if both
    // dates are missing only end_date_err is shown.
    Date startDate=dc.fieldsToDate("start_date",req,dateFields);
    if(startDate==null)
    {
      storage.put("erroralert",getResource().getString("start_date_err"));
      storage.put(IS_ERROR,"true");
      success=false;
    }
    Date endDate=dc.fieldsToDate("end_date",req,dateFields);
    if(endDate==null)
    {
      storage.put("erroralert",getResource().getString("end_date_err"));
      storage.put(IS_ERROR,"true");
      success=false;
    }
    if(endDate!=null && startDate!=null)
    	if(endDate.before(startDate))
    	{
    		storage.put("erroralert",getResource().getString("end_date_err2"));
		    storage.put(IS_ERROR,"true");  
		    success=false;
    	}
     
    storage.put(".start_date",dc.dateToHtml(startDate,"start_date"));
    // When the date could not be built, the raw year, month and day are shown again so the form
    // keeps what the user typed.
    if(startDate==null)
    {
      storage.put("start_date_YEAR",getStringParameterValue("start_date_YEAR","",0));
      storage.put("start_date_MONTH",getStringParameterValue("start_date_MONTH","",0));
      storage.put("start_date_DAY",getStringParameterValue("start_date_DAY","",0));
      dc.dateToHtml(".start_date","start_date",storage);
    }
    storage.put(".end_date",dc.dateToHtml(endDate,"end_date"));
    if(endDate==null)
    {
      storage.put("end_date_YEAR",getStringParameterValue("end_date_YEAR","",0));
      storage.put("end_date_MONTH",getStringParameterValue("end_date_MONTH","",0));
      storage.put("end_date_DAY",getStringParameterValue("end_date_DAY","",0));
      dc.dateToHtml(".end_date","end_date",storage);
    }
    // applying quarterly drop down
    applyTypeDropDown(dateCnx,storage,quarterlyType);
    // The name checks run after the date checks and overwrite their message; success is tested
    // only afterwards.
    if(calendarName.equals(""))
    {
      storage.put("erroralert",getResource().getString(BLANK));
      storage.put(IS_ERROR,"true");
      if(dateCnx!=null)
        returnConnection(dateCnx);
      return storage;
    }
    if(calendarName.indexOf("\\")!=-1)
    {
      storage.put("erroralert",getResource().getString(ILLEGAL_CHARS));
      storage.put(IS_ERROR,"true");
      if(dateCnx!=null)
        returnConnection(dateCnx);
      return storage;
    }
 
    if(!success)
    {
      if(dateCnx!=null)
        returnConnection(dateCnx);
      return storage;
    }
    
    // The years are read again as raw parameters, and the fiscal year must fall within them
    // inclusive. For example, start 2023, end 2024 and fiscal 2025 fails, and so does a missing
    // fiscal year (0).
    int startYear=getIntParameterValue("start_date_YEAR",0,0);
    int endYear=getIntParameterValue("end_date_YEAR",0,0);

    if(fiscalYear<startYear || fiscalYear>endYear)
    {
      storage.put("erroralert",getResource().getString("fiscal_year_err"));
      storage.put(IS_ERROR,"true");
      if(dateCnx!=null)
        returnConnection(dateCnx);
      return storage;
    }
    try
    {
      HashMap preParams=new HashMap();
      // A blank id inserts and records the creator, while an id updates that calendar; the mode
      // string is the procedure's x_mode argument.
      if(calendarId.equals(""))
      {
        preParams.put("x_mode","INSERT");
        preParams.put("x_created_by",userid);
      }
      else
      {
        preParams.put("x_mode","UPDATE");
        preParams.put("x_calendar_id",calendarId);
      }
      preParams.put("x_calendar_name",calendarName);
      preParams.put("x_quarterly_type",quarterlyType+"");
      preParams.put("x_enterprise_id",entp_Ids_str);            
      preParams.put("x_description",description);
      preParams.put("x_auto_generate",autoGen);
      preParams.put("x_fiscal_year",fiscalYear+"");
      preParams.put("x_start_date",startDate);
      if(endDate!=null)
    	preParams.put("x_end_date",endDate);

      // The hidden day names set by producePageData are turned back into DAY_OF_WEEK lookup codes
      // for the procedure.
      String daysOnH=getStringParameterValue("start_date_DAYVALUE_H","",0).trim();
      String daysOffH=getStringParameterValue("end_date_DAYVALUE_H","",0).trim();
      StringBuffer sql=new StringBuffer(128);
      
      // day names go into a quoted literal, so quotes are doubled
      sql.append("select lookup_code from si_lookups where lookup_type = 'DAY_OF_WEEK' and meaning = '");
      sql.append(daysOnH.replace("'","''"));
      sql.append("'");
      String lookupcode=SQLHelper.executeQuery(dateCnx,sql.toString(),1,"");
      // Empties the buffer so it can be reused for the days-off query.
      sql.delete(0, sql.length());
      sql.append("select lookup_code from si_lookups where lookup_type = 'DAY_OF_WEEK' and meaning = '");
      sql.append(daysOffH.replace("'","''"));
      sql.append("'");
      String lookupcode1=SQLHelper.executeQuery(dateCnx,sql.toString(),1,"");
      preParams.put("x_days_on", lookupcode);
      preParams.put("x_days_off", lookupcode1);
      preParams.put("x_last_updated_by",userid);

      // preParams supplies values by name, and params with paramTypes give the full argument
      // order, SQL types and modes.
      SQLHelper.callStoredProcedure(dateCnx,procName,params,paramTypes,preParams,false);
      Logger.debug(CLASS_ID,"calendat "+calendarId+" created/udpated...",null);
    }
    catch(StoredProcException s)
    {
      Logger.error(CLASS_ID,"error creating/updating calendar "+calendarId+"...",s);
      storage.put("erroralert",MessageFormat.format(getResource().getString(DUPLICATE),calendarName));
      storage.put(IS_ERROR,"true");
      return storage;
    }
    catch(Exception e)
    {
      Logger.error(CLASS_ID,"exception inserting details for calen id:"+calendarId,e);
      storage.put("erroralert",getResource().getString(ERROR_LBL)+":"+e.getMessage());
      storage.put(IS_ERROR,"true");
      return storage;
    }
    finally
    {
      if(dateCnx!=null)
        returnConnection(dateCnx);
    }

    // Null is returned only on this success path.
    return null;
  }

  String getTemplateName()
  {
    return "calendar_edit.htmp";
  }

  /**
   * With searchm "abc" and no pagem this gives "Calendarmanager?&search=abc&page=1&random=" plus a
   * fresh Math.random value, so each URL differs.
   */
  String getSubmitPage()
  {
    return "Calendarmanager?"+"&"+"search"+"="+getStringParameterValue(SEARCH_M,"",0)+
           "&"+"page"+"="+getStringParameterValue("pagem","1",0)+"&"+"random"+"="+Math.random();
  }

  /**
   * Cancelling returns to the same list view as submitting.
   */
  String getCancelPage()
  {
    return getSubmitPage();
  }

  void log(String msg)
  {
    Logger.debug(CLASS_ID,"-> "+msg,null);
  }

  
  /**
   * Builds the page title from the create or edit resource text plus the application name. If the
   * FENDATIX property is null, a fixed fallback name is used.
   */
  protected void applyTitle(HashMap storage)
  {
    String applicationName=((Dispatcher)servlet).getController().getPrivateProperty("FENDATIX");
    if(applicationName!=null) applicationName=applicationName+" Enterprise Compliance Platform";
    // The title is chosen by calendar_id: a blank value gives the create title.
    if(getStringParameterValue("calendar_id","",0).equals(""))
      storage.put("title",getResource().getString(TITLE_CREATE)+" - "+((applicationName!=null)?applicationName:"Example Enterprise Compliance Platform"));
    else
      storage.put("title",getResource().getString(TITLE_EDIT)+" - "+((applicationName!=null)?applicationName:"Example Enterprise Compliance Platform"));
    storage.put("helppage","Create_Calendar.htm");
    
  }

  @SneakyThrows
  void applyTypeDropDown(Connection cnx,HashMap store,int itemId)
  {
    HashMap[] units=SQLHelper.getLookupTable(cnx,"SI_CAL_QUARTERLY_TYPE");
    HashMap[] units2=units.clone();
    for(int i=0;i<units.length;i++)
    {
      // units.clone() copies only the array, so units2[i] is still the original map here. Each map
      // is then replaced by its own shallow copy, and only that copy is marked, leaving the maps
      // in units unchanged.
      String lucode=String.valueOf(units2[i].get("lucode"));
      units2[i]=(HashMap)units[i].clone();
      if(lucode.equals(String.valueOf(itemId)))
      units2[i].put(SELECTED, "selected");
    }
    store.put(LOOKUP,units2);
  }
	
  protected boolean isTitleNeeded()
  {
    return false;
  }

  /**
   * Procedure called by validateFormData; its argument names are in params, and paramTypes entries
   * match them position by position.
   */
  public static String procName="si_calendar_sv.process_calendar";
  public static String[] params=
  { 
    "x_mode",
    "x_calendar_id",
    "x_calendar_name",
    "x_enterprise_id",
    "x_quarterly_type",
    "x_fiscal_year",
    "x_description",
    "x_days_on",
    "x_days_off",
    "x_auto_generate",
    "x_start_date",
    "x_end_date",
    "x_created_by",
    "x_last_updated_by",
    "x_xml",
    "x_comments",
    "x_error_code",
    "x_error_message"
  };

  // each entry: {sql type, parameter mode}
  public static int[][] paramTypes=
    {
      {Types.VARCHAR, 0}, //x_mode
      {Types.INTEGER, 2}, //x_calendar_id
      {Types.VARCHAR, 0}, //x_calendar_name
      {Types.INTEGER, 0}, //x_enterprise_id
      {Types.INTEGER, 0}, //x_quarterly_type
      {Types.INTEGER, 0}, //x_fiscal_year
      {Types.VARCHAR, 0}, //x_description
      {Types.INTEGER, 0}, //x_days_on
      {Types.INTEGER, 0}, //x_days_off
      {Types.VARCHAR, 0}, //x_auto_generate
      {Types.DATE, 0}, //x_start_date
      {Types.DATE, 0}, //x_end_date
      {Types.INTEGER, 0}, //x_created_by
      {Types.INTEGER, 0}, //x_last_updated_by
      {Types.VARCHAR, 0}, //x_xml
      {Types.VARCHAR, 0}, //x_comments
      {Types.INTEGER, 2}, //x_error_code
      {Types.VARCHAR, 2} //x_error_message
    };  

  /**
   * The single permission entry returned by getAllowences.
   */
  protected static final Object[] ALLOWENCES = new Object[] {
		  ResponsibilitiesHelper.MANAGE_APPLICATION };

  @Override
  protected Object[] getAllowences() {
	return ALLOWENCES;
  }	

}

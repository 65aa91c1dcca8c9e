/*
 * Shows and saves the edit form for one enterprise application, open only to holders of the
 * manage-companies responsibility. producePageData reads the application row, the database-type
 * and application-type option lists and the archive interval into the session map, splitting the
 * stored start and end timestamps into 12-hour form fields. validateFormData rechecks the posted
 * fields and dates; submitData then saves them through a stored procedure, and a save that returns
 * error code 0 is followed by Send_Event, which pushes a changed-application event to the entity
 * change channel. The methods share the connection, statements and result sets kept in instance
 * fields, and each request's connection is obtained at the start of producePageData or
 * validateFormData and handed back through returnConnection.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.distributed.eventflow.Event;
import com.fendatix.systemi.distributed.eventflow.EventHelper;
import com.fendatix.systemi.distributed.eventflow.EventSource;
import com.fendatix.systemi.distributed.eventflow.EventType;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.StringFormat;
import com.fendatix.util.HttpUtils;

import java.io.PrintWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

public class Editapplications extends BaseFormProcessor {
    
    public Editapplications (){
       setUseWrapper(true);
    }
    
    /**
     * Responsibilities returned by getAllowences; MANAGE_COMPANIES is the only entry.
     */
    static final Object ALLOWED_RESPS[]={ResponsibilitiesHelper.MANAGE_COMPANIES};
    
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
    
    
    /**
     * Returns the session map filled for display. Whenever the lookup runs and the statement and
     * result set are non-null, the map is returned from inside the try. Any exception is stored
     * whole under ErrorMsg, and the partly filled map is returned.
     */
    HashMap producePageData()
    {
        
        String          DISPLAYNAME 			= "";
        String          CLIENTAGENTASPRKEY 	= "";
        String          CLIENTLITEAGENTSDIR 	= "";
        HashMap hashmap=getSessionData();
        hashmap.put("helppage", "Edit_Applications.htm");
        hashmap.put("SYS_MNG","_on");
        String[]		SelectedApplication 	= null;
        String []dialog=null;
        SelectedApplication = getStringParameterValues("Application_id");
        
        // When no Application_id is posted, the applicationID field keeps its earlier value, which
        // starts as "".
        if(SelectedApplication!=null)
        applicationID = SelectedApplication[0];
        
        dialog=getStringParameterValues("ENTERPRISENAME");
        entName=dialog[0];
        
        hashmap.put("ENTERPRISENAME",entName);
        hashmap.put("APPLICATIONID",applicationID);
        
        try
        {
            connection = getDefaultConnection(CLASS_ID, false);
            //Archival interval has to be prepared here
            ArchiveInterval ain=new ArchiveInterval();
            // Fills the archive-interval part of the map for this application id before the main
            // query runs.
            ain.prepareArchiveInterval(false,true,"0","Application",applicationID,connection,req,hashmap);
            statement		= SQLHelper.prepareStatement(connection,APPLICATIONS+" WHERE SI_ENT_APPLICATIONS_V.APPLICATION_ID"+		"=?");
            if (statement != null)
                statement.setString(1, applicationID);
            // Both option lists are queried before the main row is read, so loadDBType and
            // loadApptype can use them inside the loop below.
            dbtypes			= SQLHelper.prepareStatement(connection,DBTYPES);
            dbtypeset                     = SQLHelper.executeQuery(connection,dbtypes);
            apptypestmt = SQLHelper.prepareStatement(connection,APPTYPE);
            apptypers = SQLHelper.executeQuery(connection,apptypestmt);
            resultSet                     = SQLHelper.executeQuery(connection,statement);
            if (statement != null && resultSet != null)
            {
                // If no row matches the id, only ENTERPRISENAME, APPLICATIONID and the archive
                // data reach the page. Each matching row overwrites the same keys.
                while(resultSet.next())
                {
                    // Replaces the posted id with the integer from the row, so the page shows the
                    // id in the database's own form.
                    hashmap.put("APPLICATIONID",""+resultSet.getInt("Application_Id"));
                    hashmap.put("APPLICATIONNAME", resultSet.getString("application_name"));
                    hashmap.put("DATABASEURL", resultSet.getString("Database_Url"));
                    hashmap.put("DBLOGIN",resultSet.getString("DB_LOGIN"));
                    // The stored password passes through StringFormat.parseObject before display.
                    // submitData applies StringFormat.format to the posted value before saving.
                    hashmap.put("DBPASSWORD",((String)new StringFormat().parseObject(resultSet.getString("DB_PASSWORD"))));
                    hashmap.put("DATABASETYPE", resultSet.getString("DATABASE_TYPE"));
                    hashmap.put("DATABASEVERSION", resultSet.getString("DATABASE_VERSION"));
                    hashmap.put("APPTYPE",resultSet.getString("APPLICATION_TYPE_NAME"));
                    hashmap.put("LITEAGENTNAME", resultSet.getString("LITE_AGENT_NAME"));
                    hashmap.put("COMMENTS", resultSet.getString("comments"));
                    hashmap.put("MAX_LITE_AGENT_CONNECTIONS", resultSet.getInt("MAX_LITE_AGENT_CONNECTIONS")+"");
                    String type=(String)hashmap.get("DATABASETYPE");
                    String apptype=(String)hashmap.get("APPTYPE");
                    String version =(String)hashmap.get("DATABASEVERSION");
                    // Marks the option whose type and version both equal this row's values.
                    // loadApptype is called with reg=true, so it matches on the application-type
                    // name that the view returns.
                    hashmap=loadDBType(dbtypeset,hashmap,type,version);
                    hashmap=loadApptype(apptypers,hashmap,apptype,true);
                    Calendar c= Calendar.getInstance();
                    Timestamp startd = resultSet.getTimestamp("start_date");
                    if (startd != null){
                        c.setTime(startd);
                        // Calendar months start at 0, hence the +1. One-digit values get a leading
                        // zero, so month index 2 becomes "03".
                        String mon = (new Integer((c.get(Calendar.MONTH) + 1))).toString();
                        if (mon.length() == 1)
                            mon = "0" + mon;
                        hashmap.put("x_start_MONTH",mon);
                        
                        String day = (new Integer(c.get(Calendar.DATE))).toString();
                        if(day.length() == 1)
                            day = "0" + day;
                        hashmap.put("x_start_DAY",day);
                        String year = (new Integer(c.get(Calendar.YEAR))).toString();
                        if(year.length() == 1)
                            year = "0" + year;
                        hashmap.put("x_start_YEAR",year);
                        // Turns the 24-hour clock into 12-hour form. HOUR_OF_DAY 0 gives "12" AM,
                        // 12 gives "12" PM, and 13 gives "01" PM.
                        int hrs = c.get(Calendar.HOUR_OF_DAY);
                        if (hrs >= 12) {
                            hashmap.put("x_start_AMPM","PM");
                        }
                        else
                            hashmap.put("x_start_AMPM","AM");
                        if (hrs > 12)
                            hrs -= 12;
                        if (hrs == 0)
                            hrs = 12;
                        //get the hrs and mins
                        String hr = (new Integer(hrs)).toString();
                        if(hr.length() == 1)
                            hr = "0" + hr;
                        hashmap.put("x_start_HOUR",hr);
                        
                        String min = (new Integer(c.get(Calendar.MINUTE))).toString();
                        if(min.length() == 1)
                            min = "0" + min;
                        hashmap.put("x_start_MINUTE",min);
                        // Seconds are not carried over from the stored timestamp; the field is
                        // always "0".
                        hashmap.put("x_start_SECOND","0");
                    }
                    else
                        hashmap=put_empty_in_date("x_start",hashmap);
                    DateConverter dateconv=DateConvFactory.getInstance();
                    // Runs after either branch, so the converter sees the x_start_* keys that were
                    // just written.
                    dateconv.dateToHtml(".x_start_date","x_start",hashmap);
                    
                    Timestamp endd = resultSet.getTimestamp("end_date");
                    if (endd != null){
                        c.setTime(endd);
                        String mon = (new Integer((c.get(Calendar.MONTH) + 1))).toString();
                        if (mon.length() == 1)
                            mon = "0" + mon;
                        hashmap.put("x_end_MONTH",mon);
                        
                        String day = (new Integer(c.get(Calendar.DATE))).toString();
                        if(day.length() == 1)
                            day = "0" + day;
                        hashmap.put("x_end_DAY",day);
                        String year = (new Integer(c.get(Calendar.YEAR))).toString();
                        if(year.length() == 1)
                            year = "0" + year;
                        hashmap.put("x_end_YEAR",year);
                        // Same 12-hour conversion as the start date: hour 0 becomes "12" AM and
                        // hour 17 becomes "05" PM.
                        int hrs = c.get(Calendar.HOUR_OF_DAY);
                        if (hrs >= 12) {
                            hashmap.put("x_end_AMPM","PM");
                        }
                        else
                            hashmap.put("x_end_AMPM","AM");
                        if (hrs > 12)
                            hrs -= 12;
                        if (hrs == 0)
                            hrs = 12;
                        //get the hrs and mins
                        String hr = (new Integer(hrs)).toString();
                        if(hr.length() == 1)
                            hr = "0" + hr;
                        hashmap.put("x_end_HOUR",hr);
                        
                        String min = (new Integer(c.get(Calendar.MINUTE))).toString();
                        if(min.length() == 1)
                            min = "0" + min;
                        hashmap.put("x_end_MINUTE",min);
                        hashmap.put("x_end_SECOND","0");
                    }
                    else{
                        // A stored null end date is shown as an empty end date rather than as an
                        // error.
                        hashmap=put_empty_in_date("x_end",hashmap);
                        
                    }
                    dateconv.dateToHtml(".x_end_date","x_end",hashmap);
                }
                return hashmap;
            }
        }
        catch(Exception e)
        {
            hashmap.put("ErrorMsg",e);
            return hashmap;
        }
        finally
        {
            // Closes every statement and result set field and hands the connection back on both
            // the normal path and the error path.
            SQLHelper.closeResultSet(dbtypeset);
            SQLHelper.closeStatement(dbtypes);
            SQLHelper.closeResultSet(dbversionset);
            SQLHelper.closeStatement(dbversion);
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
            SQLHelper.closeResultSet(apptypers);
            SQLHelper.closeStatement(apptypestmt);
            returnConnection(connection);
        }
        
        // Reached only when the statement or the result set came back null.
        return hashmap;
    }
    
    
    /**
     * Returns null after a successful save. Any map it returns carries error markers and the
     * user's values so the form can be shown again. Checks run in this order: required fields,
     * connection count, start date fields, full date parsing, then the save.
     */
    HashMap validateFormData()
    {
        HashMap hashmap=getSessionData();
        
        // Reset on every call, because the validation helpers only ever increment this shared
        // counter.
        emptyFieldCount		= 0;
        String apptype=getStringValue("APPTYPE");
        
        try
        {
            connection 			= getDefaultConnection(CLASS_ID, false);
        }
        catch(SQLException e)
        {
            // A failed connection is not reported here. The field is set to null and the method
            // carries on.
            connection			= null;
        }
        
        
        ArchiveInterval ain=new ArchiveInterval();
        ain.prepareArchiveInterval(false,false,"0","Application","0",connection,req,hashmap);
        String archmsg=ain.getArchiveMsg();
        
        dbtypes		= SQLHelper.prepareStatement(connection,DBTYPES);
        dbtypeset 	= SQLHelper.executeQuery(connection,dbtypes);
        
        apptypestmt = SQLHelper.prepareStatement(connection,APPTYPE);
        apptypers = SQLHelper.executeQuery(connection,apptypestmt);
        
        // Rebuilds the option lists from the posted "type" and "version" values, so the
        // redisplayed form keeps the user's choice.
        hashmap=loadDBType(dbtypeset,hashmap,getStringValue("type"),getStringValue("version"));
        SQLHelper.closeResultSet(dbtypeset);
        SQLHelper.closeStatement(dbtypes);
        SQLHelper.closeResultSet(dbversionset);
        SQLHelper.closeStatement(dbversion);
        if(apptypers!=null){
            // reg=false makes loadApptype match on VENDOR_APPLICATION_ID, which is what the form
            // posts back.
            hashmap=loadApptype(apptypers,hashmap,apptype,false);
            SQLHelper.closeResultSet(apptypers);
            SQLHelper.closeStatement(apptypestmt);}
        
        hashmap.put("COMMENTS", getStringValue("COMMENTS"));
        
        // Works through side effects: each empty required field gets a "*" under its ERROR key and
        // adds to emptyFieldCount.
        if(validateEmptyFields(ERROR,hashmap)>0);
        {
        }
        
        // getIntegerValue returns 0 for a missing or non-numeric value, so "", "abc" and "-3" all
        // count as an empty connection limit.
        if(getIntegerValue("MAX_LITE_AGENT_CONNECTIONS") <= 0)
        {
            emptyFieldCount++;
            hashmap.put("ErrorMsg",getResource().getString("EMPTY_FIELDS"));
            hashmap.put("NULL_CONNECTIONS", "*" );
        }
        
        // With isstart=true, any empty start-date part also adds to emptyFieldCount. That blocks
        // the save, while end-date parts do not.
        if(validateEmptyDateFields(STARTDATE,hashmap,true)>0)
        {
            hashmap.put("ErrorMsg",getResource().getString("NULL_START_DATE"));
            hashmap.put("NULL_START", "*" );
        }
        else
            hashmap.put("NULL_START", "" );
        if(validateEmptyDateFields(ENDDATE,hashmap,false)>0);
        {
        }
        
        
        // Any empty required field stops here, before dates are parsed. ErrorMsg is overwritten
        // with the generic EMPTY_FIELDS text.
        if(emptyFieldCount > 0)
        {
            hashmap.put("ErrorMsg", getResource().getString("EMPTY_FIELDS"));
            returnConnection(connection);
            return hashmap;
        }
        
        boolean errstartd=false;
        DateConverter dc=null;
        dc=DateConvFactory.getInstance();
        Date sd=null;
        Date ed=null;
        sd=dc.fieldsToTimestamp(		"x_start_DAY",
					    "x_start_MONTH",
					    "x_start_YEAR",
					    "x_start_HOUR",
					    "x_start_MINUTE",
					    "x_start_SECOND",
					    "x_start_AMPM",
					    req,
					    hashmap);
        // A null result means the posted start fields could not form a timestamp.
        if(sd==null){
            errstartd=true;
            hashmap.put("x_start_date_err","*");
        }else
            hashmap.put("x_start_date_err","");
        
        
        // True only when every end-date field is blank. A fully blank end date is therefore
        // allowed, while a partly filled end date that fails to parse is an error.
        boolean eend=check_for_all_blanks("x_end");
        
        ed=dc.fieldsToTimestamp(		"x_end_DAY",
					"x_end_MONTH",
					"x_end_YEAR",
					"x_end_HOUR",
					"x_end_MINUTE",
					"x_end_SECOND",
					"x_end_AMPM",
					req,
					hashmap);
        
        if(ed==null && (!eend)){
            // The one flag covers a failure in either the start date or the end date.
            errstartd=true;
            hashmap.put("x_end_date_err","*");
        }else{
            hashmap.put("x_end_date_err","");
        }
        
        if(errstartd){
            // Copies the raw posted date values back into the map, so the form shows exactly what
            // the user typed next to the error.
            hashmap=put_back_in_date("x_end",hashmap);;
            dc.dateToHtml(".x_end_date","x_end",hashmap);
            hashmap=put_back_in_date("x_start",hashmap);;
            dc.dateToHtml(".x_start_date","x_start",hashmap);
            hashmap.put("ErrorMsg",getResource().getString("INVALID_DATES"));
            returnConnection(connection);
            return  hashmap;
        }
        
        else if(submitData(hashmap))
        {
            // The event uses the id from the request, not the value returned in out-parameter 2.
            Send_Event(getIntegerValue("APPLICATIONID"));
            returnConnection(connection);
            return null;
        }
        returnConnection(connection);
        
        return  hashmap;
    }
    
    String getTemplateName()
    {
        return "sysadmin_edit_company_applications.htm";
    }
    String getSubmitPage()
    {
        // The enterprise name is URL-encoded so that names with spaces or '&' survive the redirect
        // query string.
        return "Manageapplications?ENTERPRISENAME=" + HttpUtils.urlEncode(getStringParameterValue("ENTERPRISENAME"));
    }
    
    String getCancelPage()
    {
        return "Manageapplications?ENTERPRISENAME=" + HttpUtils.urlEncode(getStringParameterValue("ENTERPRISENAME"));
    }
    
    /**
     * Reads the request value named fields[i] and records the marker under fieldnames[i], so the
     * two arrays are paired by index. If fields[1], MAX_LITE_AGENT_CONNECTIONS, is empty,
     * ERROR[1], NULL_CONNECTIONS, becomes "*". Any exception ends the loop and returns the count
     * reached so far.
     */
    private int validateEmptyFields(String fieldnames[],HashMap hashmap)
    {
        int ecount=0;
        
        try
        {
            for(int i = 0; i<fieldnames.length; ++i)
            {
                String dummy[] = getStringParameterValues(fields[i]);
                hashmap.put(fields[i],dummy[0]);
                if(dummy[0].length() == 0)
                {
                    hashmap.put(fieldnames[i],"*");
                    emptyFieldCount++;
                    ecount++;
                }
                else
                    hashmap.put(fieldnames[i],"");
            }
            return ecount;
        }
        catch(Exception e)
        {
            return ecount;
        }
    }
    
    /**
     * Stores each date part's posted value under its own name and counts the empty ones. Only when
     * isstart is true do they also add to emptyFieldCount. An exception returns the partial count.
     */
    private int validateEmptyDateFields(String fieldnames[],HashMap hashmap,boolean isstart)
    {
        int ecount=0;
        
        try
        {
            for(int i = 0; i<fieldnames.length;  ++ i)
            {
                String dummy[] = getStringParameterValues(fieldnames[i]);
                hashmap.put(fieldnames[i],dummy[0]);
                if(dummy[0].length() == 0)
                {
                    ecount++;
                    if(isstart)
                    {
                        emptyFieldCount++;
                    }
                }
            }
            return ecount;
        }
        catch(Exception e)
        {
            return ecount;
        }
    }
    
    
    
    /**
     * Binds positions 1 to 22 of the procedure call by index, runs it, and decides commit or
     * rollback from the error code in out-parameter 21. Returns false without touching the
     * database when no callable statement could be prepared.
     */
    private boolean submitData(HashMap hashmap){
        
        boolean success = false;
        
        String PROCEDURE     = SQLHelper.prepareSQLQuery(1, PROCEDURE_FIELDS, PROC_NAME);
        
        hashmap.put("QUERY", PROCEDURE);
        
        // ACTUAL_FIELDS and paramTypes both hold 15 entries and are paired by index.
        CallableStatement callable = SQLHelper.prepareCallableStatement(connection, ACTUAL_FIELDS, this.paramTypes,PROCEDURE);
        
        hashmap.put("STATEMENT",callable);
        if(callable!=null)
        {
            
            try
            {
                callable.setString(1,(String)hashmap.get("ENTERPRISENAME"));
                callable.setInt(2,getIntegerValue("APPLICATIONID"));
                // Position 2 carries the application id in and is also registered as an INTEGER
                // out-parameter.
                callable.registerOutParameter(2,java.sql.Types.INTEGER);
                callable.setString(3,getStringValue("APPLICATIONNAME"));
                hashmap.put("APPLICATIONNAME",getStringValue("APPLICATIONNAME"));
                callable.setInt(4,getIntegerValue("MAX_LITE_AGENT_CONNECTIONS"));
                callable.setString(5, getStringValue("DATABASEURL"));
                callable.setString(6, getStringValue("DBLOGIN"));
                // StringFormat.format is the counterpart of the parseObject call used when the
                // page was loaded.
                callable.setString(7, (new StringFormat()).format(getStringValue("DBPASSWORD")));
                callable.setString(8,"");
                callable.setString(9,getStringValue("type"));
                callable.setString(10,getStringValue("version"));
                callable.setString(11,getStringValue("LITEAGENTNAME"));
                callable.setString(12, getStringValue("APPTYPE"));
                // Archive settings come straight from the request; a missing or non-numeric value
                // is sent as 0.
                callable.setInt(13,getIntegerValue("x_archive_period_interval"));
                callable.setInt(14,getIntegerValue("x_archive_period_interval_type"));
                callable.setString(15, getStringValue("COMMENTS"));
                DateConverter dc=DateConvFactory.getInstance();
                // A scratch map is used so fieldsToTimestamp writes nothing into the page map. The
                // dates are parsed again here because validateFormData does not pass its parsed
                // values along.
                HashMap hap=new HashMap();
                Date sd=null;
                Date ed=null;
                sd=dc.fieldsToTimestamp(		"x_start_DAY",
							"x_start_MONTH",
							"x_start_YEAR",
							"x_start_HOUR",
							"x_start_MINUTE",
							"x_start_SECOND",
							"x_start_AMPM",
							req,
							hap);
                ed=dc.fieldsToTimestamp(		"x_end_DAY",
						"x_end_MONTH",
						"x_end_YEAR",
						"x_end_HOUR",
						"x_end_MINUTE",
						"x_end_SECOND",
						"x_end_AMPM",
						req,
						hap);
                
                // A date that cannot be built, such as an allowed blank end date, is sent as SQL
                // NULL.
                if(sd!=null)
                    callable.setTimestamp(16,new Timestamp(sd.getTime()));
                else
                    callable.setTimestamp(16,null);
                
                if(ed!=null)
                    callable.setTimestamp(17,new Timestamp(ed.getTime()));
                else
                    callable.setTimestamp(17,null);
                // The same session user id is bound to positions 18 and 19. Only SQLException is
                // caught here, so a missing or non-Integer "userid" raises an exception that
                // leaves this method.
                callable.setInt(18, ((Integer)getSession().getValue("userid")).intValue());
                callable.setInt(19, ((Integer)getSession().getValue("userid")).intValue());
                //set the optional params
                callable.setString(20,"");
                callable.setInt(21,0);
                callable.setString(22,"");
                // Position 21 returns the procedure's error code and position 22 its message. A
                // nonzero code rolls back and shows that message.
                callable.registerOutParameter(21,java.sql.Types.INTEGER);
                callable.registerOutParameter(22,java.sql.Types.VARCHAR);
                callable.execute();
                
                hashmap.put("EXECUTED","EXECUTED");
                int errorcode = callable.getInt(21);
                if(errorcode != 0)
                {
                    success = false;
                    hashmap.put("ErrorMsg",callable.getString(22));
                    connection.rollback();
                }
                else
                {
                    connection.commit();
                    success = true;
                }
                
                // Set whenever execute returned, whatever the error code; the returned boolean is
                // what validateFormData checks.
                hashmap.put("SUCCESS","SUCCESS");
            }
            catch(SQLException SqlException)
            {
                hashmap.put("ErrorMsg",SqlException);
                success = false;
                try
                {
                    connection.rollback();
                }
                catch(Exception e)
                {
                    hashmap.put("ErrorMsg",e);
                }
            }
            finally
            {
                // The connection goes back here as well as in validateFormData, which still holds
                // the same field.
                SQLHelper.closeStatement(callable);
                returnConnection(connection);
            }
        }
        return success;
    }
    
    
    private void setSelectedDriver(String key,String val,HashMap hashmap)
    {
        hashmap.put(key,val);
    }
    
    
    /**
     * Builds a date string from six parameter names in the order of STARTDATE: month, day, year,
     * hour, minute, AM/PM. The hour is converted to 24-hour form: 12 AM gives "00:", 12 PM stays
     * "12:", 3 PM gives "15:", and 3 AM stays "3:" without padding. Any exception returns whatever
     * text was built so far.
     */
    private String getDateString(String l[])
    {
        Object dum = null;
        String  v = "";
        try{
            String[] arr=getStringParameterValues(l[0]);
            dum=(Object)arr;
            
            v += ((String[])dum)[0];
            dum = null;
            arr=getStringParameterValues(l[1]);
            dum=(Object)arr;
            v += (" " + ((String[])dum)[0]);
            dum = null;
            arr=getStringParameterValues(l[2]);
            dum=(Object)arr;
            v += (" " + ((String[])dum)[0]);
            dum = null;
            int hrs = 0;
            arr=getStringParameterValues(l[3]);
            hrs = Integer.parseInt(arr[0]);
            //First check if it's 12 am, if yes, then set it to 00
            String ampm[]=null;
            ampm=getStringParameterValues(l[5]);
            if(hrs == 12 && (ampm[0].trim().equals("AM")))
            {
                v = v + (" " + "00" + ":");
            }
            //if the hrs is 12 pm, then do not add 12 to that
            else if(hrs == 12 && (ampm[0].trim().equals("PM")))
            {
                v += (" " + hrs + ":");
            }
            else if(hrs > 0 && hrs <=11 && (ampm[0].trim().equals("PM")))
            {
                hrs += 12;
                v += (" " + hrs + ":");
            }
            else
                v += (" " + hrs + ":");
            dum = null;
            arr= getStringParameterValues(l[4]);
            dum=(Object)arr;
            v += (((String[])dum)[0]);
        }
        catch(Exception e){
        }
        return v;
    }
    
    
    /**
     * Turns each distinct type and version row into an option map. Type "T" with version "2" gives
     * val "T,2" and name "T, Version:2". Only the row matching both dbtype and dbver is marked
     * Selected. The array is stored under TypeCode1, and an SQLException is stored under ErrorMsg
     * instead.
     */
    HashMap loadDBType(ResultSet rs,HashMap hashmap,String dbtype,String dbver)
    {
        
        Vector e = new Vector();
        
        try{
            while(rs.next())
            {
                HashMap l=new HashMap();
                String type=rs.getString("Database_Type");
                String version=rs.getString("Database_version");
                if(type.equals(dbtype) && version.equals(dbver)){
                    l.put("Selected","Selected");
                    l.put("val",type+","+version);
                    l.put("name",type+", Version:"+version);
                }else{
                    l.put("Selected","");
                    l.put("val",type+","+version);
                    l.put("name",type+", Version:"+version);}
                e.add(l);
            }
            HashMap[] retlist=new HashMap[e.size()];
            e.copyInto(retlist);
            hashmap.put("TypeCode1",retlist);
            return hashmap;
        }
        
        catch(SQLException errhandler){
            hashmap.put("ErrorMsg",errhandler);
            return hashmap;
            
        }
    }
    
    /**
     * Builds the application-type option list under ApptypeCode, headed by the resource's NONE
     * entry. That entry is marked selected only when dbtype is "", not when it is null. reg=true
     * matches on the application name and reg=false on VENDOR_APPLICATION_ID. The matching entry's
     * ".ApptypeSelected" value becomes the id followed by "Selected", for example "5Selected".
     */
    HashMap loadApptype(ResultSet rs,HashMap hashmap,String dbtype,boolean reg){
        
        Vector e = new Vector();
        
        try{
            String spa="";
            HashMap no=new HashMap();
            no.put("APPTYPE",getResource().getString("NONE"));
            if(spa.equals(dbtype))
                no.put(".ApptypeSelected","\"\"  Selected");
            else
                no.put(".ApptypeSelected","");
            e.add(no);
            
            while(rs.next())
            {
                HashMap l=new HashMap();
                String type=rs.getString("APPLICATION_NAME");
                String id=rs.getString("VENDOR_APPLICATION_ID");
                if( (type.equals(dbtype) && reg) || (id.equals(dbtype) && !reg)){
                    l.put(".ApptypeSelected",id+"Selected");
                    l.put("APPTYPE",type);
                }else{
                    l.put("APPTYPE",type);
                    l.put(".ApptypeSelected",id);}
                e.add(l);
            }
            HashMap[] retlist=new HashMap[e.size()];
            e.copyInto(retlist);
            hashmap.put("ApptypeCode",retlist);
            return hashmap;
        }
        
        catch(SQLException errhandler){
            hashmap.put("ErrorMsg",errhandler);
            return hashmap;
            
        }
    }
    
    /**
     * Pads one-character values with a zero: 7 gives "07", 12 gives "12" and -1 stays "-1".
     */
    private String getDoubleFigure(int num){
        String num2=""+num;
        if(num2.length()==1)
            return "0"+num2;
        else
            return num2;
    }
    
    /**
     * Returns the first posted value, or null when the parameter is absent or the lookup throws.
     */
    private String getStringValue(String str)
    {
        String[] tmp=null;
        try{
            tmp=getStringParameterValues(str);
        }
        catch(Exception e){
        }
        
        if(tmp!=null)
            return tmp[0];
        else
            return null;
        
    }
    
    /**
     * Returns 0 whenever the value is missing or does not parse. Integer.parseInt does not trim,
     * so " 5" gives 0 as well as "12a".
     */
    private int getIntegerValue(String str)
    {
        String[] tmp=null;
        int val=0;
        try{
            tmp=getStringParameterValues(str);
            val=Integer.parseInt(tmp[0]);
        }catch(Exception e){
        }
        return val;
    }
    
    /**
     * Splits a colon-separated time. "09:30:00" gives SHOURS "09" and SMINUTES "30", and the
     * seconds are ignored. A string with no colon throws NoSuchElementException on the second
     * token.
     */
    public HashMap insertStartTime(String time,HashMap hashmap)
    {
        
        StringTokenizer t = new StringTokenizer(time,":");
        hashmap.put("SHOURS",t.nextToken());
        hashmap.put("SMINUTES",t.nextToken());
        return hashmap;
        
    }
    
    public HashMap insertEndTime(String time,HashMap hashmap)
    {
        StringTokenizer t = new StringTokenizer(time,":");
        hashmap.put("EHOURS",t.nextToken());
        hashmap.put("EMINUTES",t.nextToken());
        return hashmap;
    }
    
    
    /**
     * Blanks all seven parts for the given prefix. AMPM is set to "AM" so the meridiem select
     * still has a value.
     */
    HashMap put_empty_in_date(String type,HashMap hashmap){
        hashmap.put(type+"_DAY","");
        hashmap.put(type+"_MONTH","");
        hashmap.put(type+"_YEAR","");
        hashmap.put(type+"_HOUR","");
        hashmap.put(type+"_MINUTE","");
        hashmap.put(type+"_SECOND","");
        hashmap.put(type+"_AMPM","AM");
        return hashmap;
        
    }
    /**
     * Returns false at the first non-empty part. Only the seconds field is null-checked, so a
     * missing x_*_SECOND parameter counts as blank.
     */
    boolean check_for_all_blanks(String type){
        
        String[] str=null;
        str=getStringParameterValues(type+"_DAY");
        if(!str[0].equals(""))
            return false;
        str=getStringParameterValues(type+"_MONTH");
        if(!str[0].equals(""))
            return false;
        str=getStringParameterValues(type+"_YEAR");
        if(!str[0].equals(""))
            return false;
        str=getStringParameterValues(type+"_HOUR");
        if(!str[0].equals(""))
            return false;
        str=getStringParameterValues(type+"_MINUTE");
        if(!str[0].equals(""))
            return false;
        str=getStringParameterValues(type+"_SECOND");
        if(str!=null && !str[0].equals(""))
            return false;
        else
            return true;
        
        
    }
    /**
     * Copies the raw posted parts, AM/PM included, back under the same keys for redisplay.
     */
    HashMap put_back_in_date(String type,HashMap hashmap){
        
        
        hashmap.put(type+"_DAY",getStringParameterValue(type+"_DAY"));
        hashmap.put(type+"_MONTH",getStringParameterValue(type+"_MONTH"));
        hashmap.put(type+"_YEAR",getStringParameterValue(type+"_YEAR"));
        hashmap.put(type+"_HOUR",getStringParameterValue(type+"_HOUR"));
        hashmap.put(type+"_MINUTE",getStringParameterValue(type+"_MINUTE"));
        hashmap.put(type+"_SECOND",getStringParameterValue(type+"_SECOND"));
        hashmap.put(type+"_AMPM",getStringParameterValue(type+"_AMPM"));
        return hashmap;
        
    }
    
    
    
    
    /**
     * Only an exact "AM" selects the AM option. Any other value, such as "am" or "", selects PM.
     * SAMPM and EAMPM are handled the same way.
     */
    public HashMap setAMPM(HashMap hashmap)
    {
        String val = getStringValue("SAMPM");
        
        if(val.equals("AM")){
            
            hashmap.put("SAMSelect","value="+val+" Selected");
            hashmap.put("SPMSelect","value=PM");}
        else{
            
            hashmap.put("SAMSelect","value=AM");
            hashmap.put("SPMSelect","value=PM Selected");}
        val = getStringValue("EAMPM");
        if(val.equals("AM")){
            
            hashmap.put("EAMSelect","value="+val+" Selected");
            hashmap.put("EPMSelect","value=PM");}
        else{
            
            hashmap.put("EAMSelect","value=AM");
            hashmap.put("EPMSelect","value=PM Selected");}
        
        return hashmap;
    }
    
    
    /**
     * Wraps a changed/application event in a CORBA Any, with the id both as text and as a number
     * and both long fields set to 0, then pushes it. A Disconnected push is logged, not rethrown.
     * The finally block disconnects the proxy, so each call works with a fresh consumer from
     * getEntityChangeConsumer.
     */
    void  Send_Event(int appid)
    {
        PushConsumer eventchannel	= getEntityChangeConsumer();
        Any event			= Controller.getORB().create_any();
        EventHelper.insert(event,new Event(EventType.changed,
        EventSource.application,appid+"",appid,0L,0L));
        try
        {
            eventchannel.push(event);
        }
        catch(Disconnected disconnected)
        {
            Logger.error("Editapplications","cannot push event to entity channel",disconnected);
        }
        finally
        {
            try
            {
                if(eventchannel != null)
                    eventchannel.disconnect_push_consumer();
            }
            catch(Exception e)
            {
                Logger.error("Editapplications","cannot disconnect from entity channel",e);
            }
        }
    }
    
    /**
     * Looks up the distributed component named "Entity Change Channel", narrows it to a
     * CosEventChannelAdmin event channel and obtains a proxy push consumer from its supplier
     * admin. Connecting with a nil supplier is allowed by the CORBA event service, which then has
     * no supplier to call back on disconnect. On any failure it logs a critical message and
     * returns the proxy as it stands, which may be null.
     */
    PushConsumer getEntityChangeConsumer()
    {
        ProxyPushConsumer entitychangechannel	= null;
        String channelName 			= "Entity Change Channel";
        try
        {
            entitychangechannel			= EventChannelHelper.narrow(
            Controller.getDistributedComponent(channelName)
            ).for_suppliers().obtain_push_consumer();
            entitychangechannel.connect_push_supplier(null);
        }
        catch (Exception e)
        {
            Logger.critical(
            CLASS_ID,
            "Event channel ["+channelName+"] can't be connected, check config and restart.",
            e);
        }
        return entitychangechannel;
    }
    
    /**
     * Set by producePageData or validateFormData and used by submitData, so submitData must only
     * run after one of them has opened it.
     */
    private Connection 		connection 			= null;
    private PreparedStatement 	statement                     	= null;
    private PreparedStatement   dbtypes                         	= null;
    private ResultSet 		dbtypeset                     	= null;
    private PreparedStatement  	dbversion                     	= null;
    private ResultSet 		dbversionset                  	= null;
    private PreparedStatement  	apptypestmt                 	= null;
    private ResultSet 		apptypers                     	= null;
    private CallableStatement		callable                        = null;
    private ResultSet                   resultSet                   	= null;
    /**
     * Kept on the instance and reused by producePageData when a request carries no Application_id.
     */
    private String              applicationID			= "";
    private String              entName				= "";
    /**
     * Request parameter names checked by validateEmptyFields, paired by index with the ERROR
     * marker keys.
     */
    private String[]  fields={"APPLICATIONNAME","MAX_LITE_AGENT_CONNECTIONS","DATABASEURL",
    "DATABASETYPE","DATABASEVERSION","DBLOGIN",
    "DBPASSWORD"
    };
    /**
     * Columns are read by name in producePageData; the WHERE clause on APPLICATION_ID is appended
     * when the statement is prepared.
     */
    private String APPLICATIONS=
    " Select SI_ENT_APPLICATIONS_V.APPLICATION_ID,SI_ENT_APPLICATIONS_V.APPLICATION_NAME,  ENTERPRISE_ID,DATABASE_URL,DB_LOGIN,DB_PASSWORD,START_DATE,END_DATE  ,COMMENTS ,DATABASE_TYPE,DATABASE_VERSION,to_char(START_DATE,'HH:mi:ss'),to_char(END_DATE,'HH:mi:ss'),to_char(START_DATE,'PM'),to_char(END_DATE,'PM') , MAX_LITE_AGENT_CONNECTIONS,LITE_AGENT_NAME, APPLICATION_TYPE_NAME  FROM SI_ENT_APPLICATIONS_V ";
    private String[]  ERROR={"NULL_NAME","NULL_CONNECTIONS","NULL_URL", "NULL_TYPE","NULL_VERSION","NULL_LOGIN","NULL_PASSWORD"};
    /**
     * Order matters: getDateString reads the hour at index 3, the minutes at index 4 and AM/PM at
     * index 5.
     */
    private String[]  STARTDATE={"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES","SAMPM"};
    private String[]	 ENDDATE={"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES","EAMPM"};
    private String[]  START_DATE={"SMONTH","SDAY","SYEAR","SHOURS","SMINUTES"};
    private String[]  END_DATE={"EMONTH","EDAY","EYEAR","EHOURS","EMINUTES"};
    
    /**
     * Passed to SQLHelper.prepareCallableStatement together with paramTypes, with one type pair
     * for each of the 15 names.
     */
    private String[]  ACTUAL_FIELDS = {"ENTERPRISENAME","APPLICATIONID","APPLICATIONNAME","MAX_LITE_AGENT_CONNECTIONS","DATABASEURL","DBLOGIN","DBPASSWORD","PROPERTYXML","DATABASETYPE","DATABASEVERSION","LITEAGENTNAME","APPTYPE","x_archive_period_interval","x_archive_period_interval_type","COMMENTS"};
    private int[][]   paramTypes = {{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,2},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{4002,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.VARCHAR,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.INTEGER,0},{java.sql.Types.VARCHAR,0}};
    /**
     * The 22 names given to SQLHelper.prepareSQLQuery to build the text of the procedure call.
     */
    private String	[]	PROCEDURE_FIELDS={"ENTERPRISENAME","APPLICATIONID","APPLICATIONNAME","MAX_LITE_AGENT_CONNECTIONS","DATABASEURL","DBLOGIN","DBPASSWORD","PROPERTYXML","DATABASETYPE","DATABASEVERSION","LITEAGENTNAME","APPTYPE","x_archive_period_interval","x_archive_period_interval_type","START_DATE","END_DATE","CREATEDBY","LASTUPDATEDBY","COMMENTS","XML","ERRORCODE","ERRORMESSAGE"};
    public static final String CLASS_ID="EditApplications";
    private String 		PROC_NAME		="SI_APP_SV.PROCESS_ENT_APPLICATION";
    private Date        startDate		= null;
    private Date        endDate			= null;
    /**
     * DISTINCT keeps each type and version pair to one option row in loadDBType.
     */
    private static String	DBTYPES="Select DISTINCT DATABASE_TYPE , DATABASE_VERSION from SI_DATABASE_DRIVERS_ACTIVE_V";
    private static String   APPTYPE =
    "Select DISTINCT * from SI_VENDOR_APPLICATIONS";
    PrintWriter out				= null;
    /**
     * Shared counter that validateFormData resets and the validation helpers increment; any value
     * above 0 blocks the save.
     */
    private int emptyFieldCount	= 0;
    
}

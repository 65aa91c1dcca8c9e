/*
 * Backs an edit form for one organisation entity of the enterprise held in the session.
 * producePageData reads the entity from the hierarchy view, resolves its location and calendar
 * names, reads the parent's effective end date and counts the entity's children, and puts it all
 * into a HashMap for the template. validateFormData rebuilds that map from the submitted
 * parameters and checks the name, parent and dates, first locally and then against the parent's
 * start and effective end dates. It can move child end dates through changechildendates, then
 * calls the update procedure on the same connection, committing or rolling back itself. It returns
 * null when nothing failed, and the map otherwise.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;


/**
 * Form processor for the entity edit page; the base class drives the methods below, and the
 * constructor only switches its wrapper on.
 */
public  class Editorgentities extends BaseFormProcessor
{

    /**
     * Tag used for every log line and passed as the owner name when a connection is taken from the
     * pool.
     */
    protected static String CLASS_ID = "Editorgentities";

    /**
     * Put into data under "x_mode", the first name in si_entity, so it is always the first
     * argument of the update procedure.
     */
    private static final String X_MODE_UPDATE = "UPDATE";

    /**
     * One row per procedure parameter, in the same order as si_entity: a java.sql.Types code and a
     * flag. The rows flagged 2 include positions 17 and 18, which validateFormData reads back
     * after execution as the error code and message.
     */
    private int[][] si_entity_types ={
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.INTEGER,2},
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.DATE,0},
                {java.sql.Types.DATE,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.VARCHAR,0},
                {java.sql.Types.INTEGER,2},
                {java.sql.Types.VARCHAR,2}
                };


        /**
         * Data keys whose values bind the 18 placeholders of PROCESS_ORG_ENTITIES, in order. For
         * example, "start_date" is the 11th name and meets the 11th DATE row of si_entity_types.
         * Reordering one array without the other shifts every later argument.
         */
        private String[] si_entity = {
         "x_mode","ent_id","org_entity_id","org_entity_name","org_entity_desc",
         "org_hierarchy_id","org_entity_parent_id", "location_id","calendar_id",
         "use_parent_org_calendar","start_date", "end_date","created_by",
          "last_updated_by","xml","comments", "error_code","error_message"};

          /**
           * Types for the four UPDATE_ORG_CHILD_END_DATE parameters; positions 3 and 4 are read
           * back as the error code and message for each child.
           */
          private int[][] si_enddate_types ={
                {java.sql.Types.INTEGER,0},
                {java.sql.Types.DATE,0},
                {java.sql.Types.INTEGER,2},
                {java.sql.Types.VARCHAR,2}
                };
        /**
         * Keys bound from data once per child-update statement. Parameter 1 is then overwritten
         * per child in changechildendates, while "end_date" stays the Date stored by
         * validateFormData.
         */
        private String[] si_enddates =  {
        "org_entity_id","end_date","error_code","error_message"} ;



    public Editorgentities()
    {
        // The wrapper behaviour lives in the base class; this class only turns it on.
        setUseWrapper(true);
    }



 /*
     *   Function Name : producePageData()
     *   Parameters : NONE
     *   returns: data ( HashMap )
     *   Description: Collects the org entities details form the database and sets the details into the page data
     *
     */

  HashMap producePageData()  // Starts HashMap producePageData()
    {
      // variable declarations

      HashMap data = new HashMap();

      // Turns the admin flag on for the template on every path, including the error path.
      data.put("APP_ADM", "_on");
      // Starts empty so the template always finds the key; the catch blocks and the else branch
      // overwrite it.
      data.put("error_alert","");
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      PreparedStatement pstmt1 = null;
      ResultSet rs1 = null;
      DateConverter date_conv = null;
      int ent_id = 0;

      //Setting the hidden fields

      data.put(":search_name", getStringParameterValue("search_name"));
      // The search text and list page are carried back so that getSubmitPage and getCancelPage can
      // return the user to the same listing.
      data.put("page",getStringParameterValue("page"));

      // Without an entity id there is nothing to load, and the else branch returns only the alert
      // and the defaults above.
      if ((getStringParameterValue("org_entity_id")) != null && !(getStringParameterValue("org_entity_id")).equals(""))
      {
        data.put("org_entity_id",getStringParameterValue("org_entity_id"));
        data.put("entity_display_name",getStringParameterValue("entity_display_name"));
        data.put("prev_entity_id",getStringParameterValue("prev_entity_id"));
        // Parsed before the try, so a non-numeric id raises NumberFormatException out of this
        // method rather than into the catch blocks.
        int org_entity_id = Integer.parseInt(getStringParameterValue("org_entity_id"));
       // session
        int entrpid = ((Integer)getSession().getValue("enterpriseid")).intValue();

        // Default that only the parent's non-null effective end date below can switch to "Y".
        data.put("is_effective_date_avbl","N");

        //get connection

        try  // Starts try

        {

          // The same connection is lent to getLocationName and getCalendarName, which close only
          // their own statements and leave returning it to the finally below.
          conn = getDefaultConnection (CLASS_ID, false);

          // Both ids are ints, so only digits are appended to the WHERE clause; the enterprise
          // filter keeps the lookup inside the session's enterprise.
          pstmt = SQLHelper.prepareStatement (conn,
                new StringBuffer().append("select ORG_ENTITY_NAME, DESCRIPTION,")
                .append("PARENT_ORG_ENTITY_ID, ORG_HIERARCHY_ID,ORG_HIERARCHY_NAME, ")
                .append("LOCATION_ID, CALENDAR_ID, USE_PARENT_ORG_CALENDAR,START_DATE,")
                .append("END_DATE from SI_ORG_ENTITY_HIERARCHY_V where ORG_ENTITY_ID=")
                .append(org_entity_id).append(" and ENTERPRISE_ID=")
                .append(entrpid).toString());


          // A null statement skips every query in this block, including the parent and child
          // lookups, and the map keeps only the hidden fields and defaults.
          if (pstmt != null)
          {
            rs = SQLHelper.executeQuery (conn, pstmt);

            if (rs.next())
            {
              data.put("org_entity_name", rs.getString("org_entity_name") );
              data.put("org_entity_desc",rs.getString("description"));
              data.put("org_entity_parent_id",rs.getString("parent_org_entity_id"));
              // getInt gives 0 for a NULL parent, and ent_id also stays 0 when no row is found, so
              // the parent query below then looks up ORG_ENTITY_ID 0.
              ent_id = rs.getInt("parent_org_entity_id");
              data.put("org_hierarchy_id",rs.getString("org_hierarchy_id"));
              data.put("org_hierarchy_name",rs.getString("org_hierarchy_name") );
              data.put("location_id",rs.getString("location_id") );

              String loc_name = "";  // string to display location name

              // Empty string when the id is null or empty, when no active location matches, or
              // when the lookup fails.
              loc_name = getLocationName(conn,rs.getString("location_id"),entrpid);

              data.put("location_name", loc_name );
              data.put("calendar_id",rs.getString("calendar_id"));

              String cal_name = "";   // string to display calendar name

              // Same fallback rules as the location lookup, against the active calendars view.
              cal_name = getCalendarName(conn,rs.getString("calendar_id"),entrpid);

              data.put("calendar_name", cal_name);
              data.put("use_parent_org_calendar",rs.getString("use_parent_org_calendar"));

              // The converter is created only when the entity row exists; the effective-date
              // branch below reuses it.
              date_conv = DateConvFactory.getInstance("DATE_ONLY");

              // The start date is rendered with the "start" prefix, matching the start_DAY,
              // start_MONTH and start_YEAR parameters that validateFormData later reads.
              data.put(".start_date",
                       date_conv.dateToHtml (rs.getTimestamp("start_date"), ("start")));


              data.put(".end_date",
                       date_conv.dateToHtml (rs.getTimestamp("end_date"), ("end")));

              // The end date is also kept as plain text, which validateFormData echoes back from
              // the request under the same key.
              data.put("orgnl_enddate",date_conv.dateToString(rs.getTimestamp("end_date")));
            }

            // Looks up the parent's effective end date; a non-null value flags the form with
            // is_effective_date_avbl = "Y" and carries the date along.
            pstmt1 = SQLHelper.prepareStatement (conn,
                new StringBuffer().append("select EFFECTIVE_END_DATE from SI_ORG_ENTITY_HIERARCHY_V ")
                .append("where ORG_ENTITY_ID =")
                .append(ent_id).append(" and ENTERPRISE_ID=")
                .append(entrpid).toString());

            if (pstmt1 != null)
            {
              rs1 = SQLHelper.executeQuery (conn, pstmt1);

              if (rs1.next() ) // for effective end date
              {
                if (rs1.getDate(1) != null)
                {
                data.put("is_effective_date_avbl","Y");
                data.put("effective_date", date_conv.dateToString(rs1.getTimestamp(1)));
                }
              }
            }

            // pstmt1 and rs1 are reused for the child count, so the first pair is closed here; the
            // finally block only sees the last objects assigned.
            SQLHelper.closeResultSet(rs1);
            SQLHelper.closeStatement (pstmt1);
            // Counts entities whose parent is this one. The resulting childs_exist flag returns as
            // a parameter and decides whether validateFormData calls changechildendates.
            pstmt1 = SQLHelper.prepareStatement (conn,
                new StringBuffer().append("select count(*) from SI_ORG_ENTITY_HIERARCHY_V ")
                .append("where PARENT_ORG_ENTITY_ID =")
                .append(org_entity_id).append(" and ENTERPRISE_ID=")
                .append(entrpid).toString());

            if (pstmt1 != null) // to check whether child exists
            {
              rs1 = SQLHelper.executeQuery (conn, pstmt1);

              if (rs1.next() )
              {
                if (rs1.getInt(1) > 0)
                {
                data.put("childs_exist","Y");
                }
                else
                data.put("childs_exist","N");

              }
            }
           }
        } // ends try

        catch(SQLException e)   // starts catch
        {
          // The partly filled map is still returned, with a generic alert from the resource
          // bundle.
          Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(),null);
          data.put("error_alert", getResource().getString("error_alert"));
        }

        catch(Exception e)
        {
          Logger.error(CLASS_ID, "Exception:"+e.getMessage(),null);
          data.put("error_alert", getResource().getString("error_alert"));
        } // ends catch

        finally // starts finally
        {
          // The connection is returned here on every path.
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement (pstmt);
          SQLHelper.closeResultSet(rs1);
          SQLHelper.closeStatement (pstmt1);
          // Returned only after its result sets and statements are closed, and whether or not a
          // query failed.
          returnConnection(conn);
        }// ends finally
       return data;
     }
     else
     {
         // No connection is taken on this path.
         data.put("error_alert", getResource().getString("error_alert"));
         return data;
     }

   } // ends HashMap producePageData()

  /*
     *   Function Name : validateFormData()
     *   Parameters : NONE
     *   returns: data ( HashMap )
     *   Description: Collects the new org entities details form the
     *                user and maintains them in the database. If any error occurs , it returns.
     *
     */

  HashMap validateFormData()  // Starts HashMap validateFormData()
  {
      HashMap data = new HashMap();

      // Collects every failed check. Each failure overwrites error_alert, so the last failing
      // check's message is the one shown: an empty name followed by an unparseable start date
      // shows error_start_date, with both fields starred.
      boolean error_flag = false;
      Connection conn = null;
      PreparedStatement pstmt = null;
      ResultSet rs = null;
      CallableStatement stmt = null;
      DateConverter date_conv = null;
      boolean is_childs = false;

       // Fetching Enterprise id and user id from the session

      int entrpid = ((Integer)getSession().getValue("enterpriseid")).intValue();
      // Both session values are cast to Integer; if either is absent, intValue throws
      // NullPointerException before any field is checked.
      int userid = ((Integer)getSession().getValue("userid")).intValue();

   // Display "*" If error exists

   data.put("APP_ADM", "_on");

   // Error markers start empty so that a redisplayed form clears the stars from an earlier
   // attempt.
   data.put("error_alert","");
   data.put(".org_entity_name_err","");
   data.put(".start_date_err","");
   data.put(".end_date_err","");

       // Validate the mandatory fields

   if (getStringParameterValue("org_entity_name") == null || getStringParameterValue("org_entity_name").equals("") || getStringParameterValue("org_entity_parent_id") == null || getStringParameterValue("org_entity_parent_id").equals(""))
    {
        // Raised when the name or the parent id is null or empty; the parent id must be present
        // because it is parsed before the database checks.
        data.put("error_alert", getResource().getString("error_valid_entity_name"));
        data.put(".entity_name_err", getResource().getString("error_star"));
        error_flag = true;
    }

   // Hidden values from producePageData are echoed back unchanged so that a redisplayed form still
   // carries them.
   data.put("orgnl_enddate",getStringParameterValue("orgnl_enddate") );
   data.put("childs_exist",getStringParameterValue("childs_exist") );
   data.put("is_effective_date_avbl",getStringParameterValue("is_effective_date_avbl"));
   data.put("effective_date",getStringParameterValue("effective_date"));

   // Children are handled only when the hidden flag is exactly "Y", as set by the child count in
   // producePageData.
   if (getStringParameterValue("childs_exist") != null && getStringParameterValue("childs_exist").equals("Y"))
   {
            is_childs=true;
   }


    // Every submission from this form runs the procedure in update mode.
    data.put("x_mode", X_MODE_UPDATE);
    data.put("org_entity_id",getStringParameterValue("org_entity_id"));

    data.put("org_entity_name",getStringParameterValue("org_entity_name"));

        // Description

    data.put("org_entity_desc",getStringParameterValue("org_entity_desc"));
    data.put("org_entity_parent_id", getStringParameterValue("org_entity_parent_id"));

    data.put("org_hierarchy_id",getStringParameterValue("org_hierarchy_id"));
    data.put("org_hierarchy_name",getStringParameterValue("org_hierarchy_name"));
    data.put("location_id",getStringParameterValue("location_id"));
    data.put("calendar_id",getStringParameterValue("calendar_id"));
    data.put("use_parent_org_calendar",getStringParameterValue("use_parent_org_calendar"));

    // Updating enterprise ID and user ID from the session

    data.put("ent_id", getSession().getValue("enterpriseid"));
    data.put("last_updated_by", getSession().getValue("userid"));

    // Updating the start date

    data.put("start_DAY", getStringParameterValue("start_DAY") );
    data.put("start_MONTH", getStringParameterValue("start_MONTH") );
    data.put("start_YEAR", getStringParameterValue("start_YEAR") );

    Date start_date = null;
    date_conv = DateConvFactory.getInstance ("DATE_ONLY");

    // Rendered before parsing, so the date widget is in data whether the parse below succeeds or
    // not.
    date_conv.dateToHtml(".start_date", ("start"), data);

    // A null result marks the start date invalid; unlike the end date, it has no "left blank" case
    // and is mandatory.
    start_date = date_conv.fieldsToDate ("start_DAY", "start_MONTH",  "start_YEAR", req, data);

    if (start_date == null)
    {
        data.put("error_alert", getResource ().getString ("error_start_date"));
        data.put(".start_date_err", getResource().getString("error_star"));
        error_flag = true;
    }
    else
      Logger.debug(CLASS_ID,"start date="+start_date,null);

    // Updating the end date

    data.put("end_MONTH", getStringParameterValue("end_MONTH") );
    data.put("end_DAY", getStringParameterValue("end_DAY") );
    data.put("end_YEAR", getStringParameterValue("end_YEAR") );

    Date end_date = null;
    date_conv = DateConvFactory.getInstance ("DATE_ONLY");

    date_conv.dateToHtml(".end_date", ("end"), data);


    // The end date is optional: only all three parts empty means "no end date", which binds null.
    if (getStringParameterValue("end_MONTH").equals("") && getStringParameterValue("end_DAY").equals("") && getStringParameterValue("end_YEAR").equals(""))
    {
        Logger.debug(CLASS_ID,"no ending date...",null);
        end_date=null;
    }
    else
    {
        // Any part filled makes the date required, so a partial date such as a day with no year
        // becomes an error.
        end_date = date_conv.fieldsToDate ("end_DAY", "end_MONTH", "end_YEAR", req, data);

        if (end_date == null)
        {
                data.put("error_alert", getResource().getString("error_valid_date"));
                data.put(".end_date_err", getResource().getString("error_star"));
                error_flag = true;
        }
        else
        Logger.debug(CLASS_ID,"end date="+end_date,null);
    }

    // Stored as Date objects under the names si_entity binds as its DATE parameters, 11 and 12.
    data.put("start_date",start_date);
    data.put("end_date",end_date);

      // compares start date and end date

      if (start_date!=null && end_date!=null && start_date.compareTo(end_date)>0)
      {
        data.put("error_alert", getResource().getString("error_date_mismatch"));
        data.put(".end_date_err", getResource().getString("error_star"));
        data.put(".start_date_err", getResource().getString("error_star"));
        error_flag = true;
      }

      // The database is opened only after every local check has passed.
      if (!error_flag)
      {
      // Already checked to be non-empty above, but parsed outside the try, so a non-numeric parent
      // id escapes as NumberFormatException.
      int par_entity_id = Integer.parseInt(getStringParameterValue("org_entity_parent_id"));

        try
        {
                SimpleDateFormat date_format = new SimpleDateFormat("MM/dd/yyyy");
                date_format.setTimeZone(getTimeZone());

                conn = getDefaultConnection(CLASS_ID, false);


                // Reads the parent's start date and effective end date; the three checks below
                // compare against them only when the parent row exists.
                pstmt = SQLHelper.prepareStatement (conn,
                        new StringBuffer().append("select START_DATE,EFFECTIVE_END_DATE ")
                        .append("from SI_ORG_ENTITY_HIERARCHY_V ")
                        .append("where ORG_ENTITY_ID=")
                        .append(par_entity_id).append(" and enterprise_id=")
                        .append(entrpid).toString());

                if(pstmt != null)
                {
                    rs = SQLHelper.executeQuery (conn, pstmt);

                    if(rs.next())
                    {
                        // The entity may not start before its parent starts.
                        if(rs.getDate(1)!=null && start_date != null && start_date.before(rs.getTimestamp(1)))
                        {
                          data.put("error_alert", getResource().getString("error_parent_start_date_mismatch"));
                          data.put(".start_date_err", getResource().getString("error_star"));
                          error_flag = true;
                        }
                        // The entity may not start after the parent's effective end date.
                        if(rs.getDate(2)!=null && start_date != null && start_date.after(rs.getTimestamp(2)))
                        {
                          data.put("error_alert", getResource().getString("error_start_effective_date_mismatch"));
                          data.put(".start_date_err", getResource().getString("error_star"));
                          error_flag = true;
                        }

                        // An end date may not fall after the parent's effective end date; a null
                        // end date skips this check.
                        if(rs.getDate(2)!=null && end_date != null && end_date.after(rs.getTimestamp(2)))
                        {
                          data.put("error_alert", getResource().getString("error_end_effective_date_mismatch"));
                          data.put(".end_date_err", getResource().getString("error_star"));
                          error_flag = true;
                        }
                    }



                }

                    // Child end dates are moved first, on the same connection. A true result skips
                    // the main procedure, and this method commits nothing on that path.
                    if(!error_flag && is_childs)
                    {

                        error_flag=changechildendates(conn,data,end_date);
                        Logger.debug(CLASS_ID,"The AFTER CHILD CHANGES =="+error_flag,null);

                    }


                if(!error_flag)
                {

				// Binds all 18 parameters from data by the names in si_entity and the types in
				// si_entity_types, in the same order as the placeholders.
				stmt = SQLHelper.prepareCallableStatement (conn, si_entity, 
					si_entity_types, 
					"call SI_MULTIORG_SV.PROCESS_ORG_ENTITIES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", 
					data,false);


                // Outputs 17 and 18 correspond to error_code and error_message in si_entity.
                stmt.execute();

                // check for the error_code

                int err_code = stmt.getInt(17);
                String err_str = stmt.getString(18);

                // A non-zero code also undoes any child end-date updates made earlier on this
                // connection, because nothing has been committed since they ran.
                if (err_code != 0)
                {
                    data.put("error_alert", err_str);
                    error_flag = true;
                    conn.rollback();
                }
                else
                {

                    // if there is no error, then commit the transaction
                    conn.commit();

                    // Clearing the map after commit, together with error_flag staying false, makes
                    // the method return null.
                    data = null;

                }
            }


        } // end try

        catch(SQLException e)
        {

            // Nothing was committed: the form is shown again with the error.
            Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(),null);
            // The map still holds the submitted values, so the form can be redisplayed with them.
            data.put("error_alert", getResource().getString("error_alert"));
            error_flag = true;
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID, "Exception:"+e.getMessage(),null);
            data.put("error_alert", getResource().getString("error_alert"));
            error_flag = true;
        }

        finally
        {
            // Closed in reverse order of use; the connection goes back to the pool last, committed
            // or not.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement (pstmt);
            SQLHelper.closeStatement (stmt);
            returnConnection(conn);
        }
    } // end if(!error_flag)

  // Any failure returns the map for redisplay; success returns null.
  if (error_flag )
  {
        return data;
  }
  else
    return null;

} // ends HashMap validateFormData()


  /*
     *   Function Name : getTemplateName()
     *   Parameters : NONE
     *   returns: String
     *   Description: returns the name of the form as String to be inserted into the data template
     *
     */

    String getTemplateName()  // Starts String getTemplateName()
    {
        // Template that receives the map built by producePageData or validateFormData.
        return "org_edit_entities_template.htmp";
    } // ends String getTemplateName()

  /*
     *   Function Name : getSubmitPage()
     *   Parameters : none
     *   returns: page ( String )
     *   Description: returns the name of the page that the user is taken on submit
     *
     */

 String getSubmitPage() // Starts String getSubmitPage()
 {
          // Defaults to list page "1" and empty strings when a parameter is missing.
          String page  = "Manageorgentities";
          String s = "";
          String page_no = "1";
          String org_entity_parent_id = "";
          String entity_display_name = "";
          String prev_entity_id = "";

          // The search text is read from search_name but sent on as search1.
          if (getStringParameterValue("search_name") != null)
                s = getStringParameterValue("search_name");
          if (getStringParameterValue("page") != null)
                page_no = getStringParameterValue("page");
          if (getStringParameterValue("org_entity_parent_id") != null)
                org_entity_parent_id = getStringParameterValue("org_entity_parent_id");
          if (getStringParameterValue("entity_display_name") != null)
                entity_display_name = getStringParameterValue("entity_display_name");
        if (getStringParameterValue("prev_entity_id") != null)
                prev_entity_id = getStringParameterValue("prev_entity_id");

          // For example, search_name "abc", no page and parent "7" give
          // Manageorgentities?org_entity_parent_id=7&search1=abc&page=1&entity_display_name=&prev_entity_id=.
          page = (new StringBuffer())
                                .append(page)
                                .append("?org_entity_parent_id=")
                                .append(org_entity_parent_id)
                                .append("&search1=")
                                .append(s)
                                .append("&page=")
                                .append(page_no)
                                .append("&entity_display_name=")
                                .append(entity_display_name)
                                .append("&prev_entity_id=")
                                .append(prev_entity_id)
                                .toString();

        return page  ;
    } // ends String getSubmitPage()

  /*
     *   Function Name : getCancelPage()
     *   Parameters : none
     *   returns: page ( String )
     *   Description: returns the name of the page that the user is taken on cancel
     *
     */

 String getCancelPage() // Starts String getCancelPage()
 {
          // Builds exactly the same listing URL as getSubmitPage, so cancelling also returns to
          // the list the user came from.
          String page  = "Manageorgentities";
          String s = "";
          String page_no = "1";
          String org_entity_parent_id = "";
          String entity_display_name = "";
          String prev_entity_id = "";

          if (getStringParameterValue("search_name") != null)
                s = getStringParameterValue("search_name");
          if (getStringParameterValue("page") != null)
                page_no = getStringParameterValue("page");
          if (getStringParameterValue("org_entity_parent_id") != null)
                org_entity_parent_id = getStringParameterValue("org_entity_parent_id");
          if (getStringParameterValue("entity_display_name") != null)
                entity_display_name = getStringParameterValue("entity_display_name");
        if (getStringParameterValue("prev_entity_id") != null)
                prev_entity_id = getStringParameterValue("prev_entity_id");


          // Same parameter order and defaults as the submit URL.
          page = (new StringBuffer())
                                .append(page)
                                .append("?org_entity_parent_id=")
                                .append(org_entity_parent_id)
                                .append("&search1=")
                                .append(s)
                                .append("&page=")
                                .append(page_no)
                                .append("&entity_display_name=")
                                .append(entity_display_name)
                                .append("&prev_entity_id=")
                                .append(prev_entity_id)
                                .toString();

        return page  ;
    } // ends String getCancelPage()


 // Updates the end dates of the child entities; returns true on error.
 private boolean changechildendates(Connection conn,HashMap data,Date end_date) 
 {
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    String org_childs_id=null;
    CallableStatement stmt=null;
    // Starts as failure and is cleared only when every child update reports error code 0.
    boolean error_flag=true;
    StringBuffer childs_id =  new StringBuffer();
    DateConverter date_converter=DateConvFactory.getInstance("DATE_ONLY");
	// Its four placeholders match si_enddates and si_enddate_types.
	String update_org_enddate = "call SI_MULTIORG_SV.UPDATE_ORG_CHILD_END_DATE(?,?,?,?)" ;
    PreparedStatement pstmt1=null;
    int childscount=0;
    int upd_childs_count= 0;
    boolean isgreaterdates=false;
    boolean islesserdates=false;
    boolean is_parent_null=false;

     // Fetching Enterprise id from the session

    int entrpid = ((Integer)getSession().getValue("enterpriseid")).intValue();
    // The entity being edited is the parent whose children are looked up.
    int org_id=Integer.parseInt(getStringParameterValue("org_entity_id"));

	try
     {

                 // Each of the three request flags counts only when exactly "Y"; the branches then
                 // add child ids to one comma-separated list.
                 if(getStringParameterValue("parent_nulled")!=null  && getStringParameterValue("parent_nulled").equals("Y"))
                 {

                  is_parent_null=true;

                 }

                 if(getStringParameterValue("lesserdateexist")!=null  && getStringParameterValue("lesserdateexist").equals("Y"))
                 {

                  islesserdates=true;
                 }
                  if(getStringParameterValue("greaterdatesexist")!=null  && getStringParameterValue("greaterdatesexist").equals("Y"))
                 {

                  isgreaterdates=true;
                 }

                // With parent_nulled, every child row recorded for this parent is added, whatever
                // its end date.
                if(is_parent_null)
                   {



                        pstmt = SQLHelper.prepareStatement (conn,
                                  new StringBuffer().append("select  CHILD_ORG_ID from SI_ORG_CHILD_END_DATES where ENTERPRISE_ID=")
                                       .append(entrpid).append(" and PARENT_ORG_ID =")
                                      .append(org_id).toString());


                      if(pstmt != null)
                     {
                       rs = SQLHelper.executeQuery (conn, pstmt);

                       while(rs.next())
                        {
                            // Each id is followed by a comma; the tokenizer below skips the
                            // trailing one.
                            childs_id=childs_id.append(rs.getString("CHILD_ORG_ID"));
                            childs_id=childs_id.append(",");
                        }

                    }

                }
               Logger.debug(CLASS_ID,"parent_nulled"+is_parent_null+" childs =="+childs_id,null);
                Logger.debug(CLASS_ID,"isgreater dates"+isgreaterdates,null); 
                Logger.debug(CLASS_ID,"END DATE"+date_converter.dateToString(end_date),null);
                Logger.debug(CLASS_ID,"ENTITY ID"+org_id,null);

                // Adds only children whose end date is later than the new end date, with that date
                // embedded as text and converted by to_date. A child found by more than one branch
                // is listed, and updated, once per branch.
                if(isgreaterdates)
                {
                               pstmt1 = SQLHelper.prepareStatement (conn,
                                  new StringBuffer().append("select CHILD_ORG_ID from SI_ORG_CHILD_END_DATES where ENTERPRISE_ID=")
                                       .append(entrpid).append(" and PARENT_ORG_ID=")
                                      .append(org_id)
                                      .append(" and CHILD_END_DATE > ")
                                      .append("to_date('"+date_converter.dateToString(end_date)+"','MM/DD/YYYY')")
                                       .toString());

                        if(pstmt1 != null)
                        {
                          ResultSet rs1 = SQLHelper.executeQuery (conn, pstmt1);

                          while(rs1.next())
                           {
                               childs_id=childs_id.append(rs1.getString("CHILD_ORG_ID"));
                               childs_id=childs_id.append(",");
                           }
                         }
            }
                Logger.debug(CLASS_ID,"AFTER GREATER",null);      
                // Ids come from a session list keyed "<enterprise>-org-<entity>", for example
                // "3-org-42", and the key is set to null after reading, so the list is used only
                // once.
                if(islesserdates)
                {
                    String sessionVariable=String.valueOf(entrpid)+"-org-"+String.valueOf(org_id);
                    getSessionData();

                    ArrayList t=null;
                    if (getSession().getValue(sessionVariable) != null)
                    {
                                t=(ArrayList)getSession().getValue(sessionVariable);
                                getSession().putValue(sessionVariable, null);
                    }
                    if(t != null)
                    {
                    Logger.debug(CLASS_ID,"The BEFORE CHILD ORGN FROM SESSION"+t.size(),null);
                    Logger.debug(CLASS_ID,"The CHILD ORGN FROM SESSION =="+t.toString(),null);

                        for(int j=0;j < t.size() ;j++)
                        {                           
                            Logger.debug(CLASS_ID,"The CHILD ORGN FROM SESSION =="+(String)t.get(j),null);
                            childs_id.append((String)t.get(j));
                            childs_id.append(",");
                        }
                    }
                }
                // An empty list yields no tokens, so no procedure call runs and 0 of 0 counts as
                // success.
                StringTokenizer st=null;
                if(childs_id!=null)
                st= new StringTokenizer(childs_id.toString(),",");
                // Prepared once and reused for each child; only parameter 1 changes, so every
                // child gets the same end date from data.
                stmt = SQLHelper.prepareCallableStatement (conn, 
                    si_enddates,
                    si_enddate_types,
                    update_org_enddate,
                    data,
                    false);
                while(st.hasMoreTokens())
                {
                    childscount++;
                    org_childs_id=(String)st.nextElement();
                    Logger.debug(CLASS_ID,"The CHILD ORG ENTITY ID =="+org_childs_id,null);
                    // Each token must be a whole number; otherwise NumberFormatException ends the
                    // loop through the generic catch.
                    stmt.setInt(1,Integer.parseInt(org_childs_id));
                    stmt.execute();
                   // Read back from output positions 3 and 4 after each call.
                   int errorCode= stmt.getInt(3);
                   String errormsg= stmt.getString(4);


                   Logger.debug(CLASS_ID,"The UPDATE CHILD RESULT ORG ENTITY  =="+errorCode+" message =="+errormsg,null);
                   if(errorCode==0)
                   upd_childs_count++;
                   Logger.debug(CLASS_ID,"The UPDATE ORGN CHILD COUNT TOTAL CHILDS=="+childscount+" UPDATED =="+upd_childs_count,null);

                }
                // Partial success is failure: the rollback undoes every change made on the
                // connection so far, including the children that did update.
                if(childscount==upd_childs_count)
                error_flag=false;
                else
                {                    
                    conn.rollback();
                    data.put("error_alert", getResource().getString("error_child_date_updation"));
                    error_flag=true;
                }

      }
          catch(SQLException e)
        {
            // Exceptions return true without setting error_alert, so the caller returns a map with
            // whatever alert it already held.
            Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(),null);
            return true;
        }
        catch(Exception e)
        {
            Logger.error(CLASS_ID, "Exception:"+e.getMessage(),null);
            return true;
        }
        finally
        {
            // The connection is left open because validateFormData owns it and returns it.
            SQLHelper.closeStatement (pstmt);
            SQLHelper.closeResultSet (rs);
            SQLHelper.closeStatement (pstmt1);
            SQLHelper.closeStatement (stmt);

        }

  return error_flag;

} // ends changechildendates()

   // returns the page that will be returned when there are no parameters...

    protected String getNoParametersPage() // starts String getNoParametersPage()
    {
        // Page used when the request carries no parameters.
        return "Connectionerror";
    } // Ends String getNoParametersPage()

   // fetches the allowances...

    protected Object[] getAllowences() // Starts Object[] getAllowences()
    {
        // Returned as is from Appsetup.
        return Appsetup.ALLOWED_RESPS;
    } // Ends Object[] getAllowences()


/*
 *   Function Name   : getCalendarName
 *   Parameters      : Connection, String, int
 *   Returns         : java String
 *   Throws          : None
 *   Description     : returns the name of the calendar
 */



public String getCalendarName(Connection conn, String calendar_id, int enterprise_id) //starts String getCalendarName(Connection conn, String calendar_id, int enterprise_id)
{

    // Uses the caller's connection and closes only its own statement and result set.
    PreparedStatement pstmt = null;
    ResultSet rs = null;

        // check the parameter

        if(calendar_id != null && !calendar_id.equals(""))
        {

            // The id is appended to the SQL text as given; the enterprise filter limits the match
            // to the caller's enterprise.
            String Qry =    new StringBuffer()
                             .append("select CALENDAR_NAME ")
                             .append("from SI_CALENDARS_ACTIVE_V ")
                             .append("where CALENDAR_ID = ")
                             .append(calendar_id)
                             .append(" and ENTERPRISE_ID = ")
                             .append(enterprise_id)
                             .toString();

            try
            {
                pstmt = SQLHelper.prepareStatement(conn, Qry);

                // Every failure path returns an empty string, so callers can put the result into
                // the page map without a check.
                if(pstmt == null)
                    return "";

                rs = SQLHelper.executeQuery(conn, pstmt);

                if(rs.next())
                {
                    // Only the first matching row is used; a NULL name comes back as null rather
                    // than an empty string.
                    return rs.getString("CALENDAR_NAME");
                }

                return "";
            }
            catch(SQLException e)
            {
                Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(),null);
                return "";

            }

            catch(Exception e)
            {
                Logger.error(CLASS_ID, "Exception:"+e.getMessage(),null);
                return "";

            }

            finally
            {
                SQLHelper.closeResultSet (rs);
                SQLHelper.closeStatement (pstmt);


            }
        }
        else
        return "";

    }// ends String getCalendarName(Connection conn, String calendar_id, int enterprise_id)

/*
 *   Function Name   : getLocationName
 *   Parameters      : Connection, String, int
 *   Returns         : java String
 *   Throws          : None
 *   Description     : returns the name of the location
 */
    public String getLocationName(Connection conn, String location_id, int enterprise_id) // starts  String getLocationName(Connection conn, String location_id, int enterprise_id)
    {

        // Mirrors getCalendarName against the active locations view, with the same empty-string
        // results for a missing id, no statement, no row or an exception.
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        // check the parameter

        if(location_id != null && !location_id.equals(""))
        {

        // The id is appended as given and filtered by enterprise, like the calendar query.
        String Qry =    new StringBuffer()
                         .append("select LOCATION_NAME ")
                         .append("from SI_ORG_LOCATIONS_ACTIVE_V ")
                         .append("where LOCATION_ID = ")
                         .append(location_id)
                         .append(" and ENTERPRISE_ID = ")
                         .append(enterprise_id)
                         .toString();

    try
        {
            pstmt = SQLHelper.prepareStatement(conn, Qry);

            if(pstmt == null)
                return "";

            rs = SQLHelper.executeQuery(conn, pstmt);

            if(rs.next())
            {
                // Only the first matching row is used; a NULL name comes back as null.
                return rs.getString("LOCATION_NAME");
            }

            return "";
        }
        catch(SQLException e)
        {
            Logger.error(CLASS_ID, "SQL Exception:"+e.getMessage(),null);
            return "";

        }

        catch(Exception e)
        {
            Logger.error(CLASS_ID, "Exception:"+e.getMessage(),null);
            return "";

        }

        finally
        {
            SQLHelper.closeResultSet (rs);
            SQLHelper.closeStatement (pstmt);


        }
        }
        else
        return "";

    } // ends String getLocationName(Connection conn, String location_id, int enterprise_id)

  }

/*
 * Serves the form for editing an existing user group of the session's enterprise. producePageData
 * loads the group's dates, name, description, comments, active responsibilities, assigned profile
 * values, locale and time zone into the session data map for the template. validateFormData checks
 * the posted fields and writes them through Todbusergroup, Todbgroupprofiles, Todbgroupresps and
 * the process_user_grp_user procedure, in that order and on one connection, committing only when
 * every step reports code 0 and rolling back otherwise. Profile assignments travel between the two
 * paths as a space-separated string of name(value)id tokens, built by getpro_postprofile and
 * parsed by getprofilepair. Submit and cancel both return to the group list with the search text
 * and page kept.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.client.servlet.DateConvFactory;
import com.fendatix.systemi.client.servlet.helper.LocaleHelper;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

/**
 * Overrides the BaseFormProcessor hooks for template, navigation, page data and validation; both
 * data hooks fill the map returned by getSessionData.
 */
public class Editusergroups extends BaseFormProcessor
{
    /**
     * Tag passed to every Logger call and to getDefaultConnection in this class.
     */
    protected String CLASS_ID = "Editusergroups";

    public Editusergroups()
    {
        setUseWrapper(true);
    }
    /**
     * Only the MANAGE_USERS responsibility is listed, and getAllowences reports this array.
     */
    static final Object[] ALLOWED_RESPS = {ResponsibilitiesHelper.MANAGE_USERS};

    protected Object[] getAllowences()
    {
        return ALLOWED_RESPS;
    }

    /**
     * @see BaseFormProcessor#getTemplateName()
     */
    String getTemplateName()
    {	
        return "user_manage_edit_group_template.htmp";
    }
    
    /**
     * @see BaseFormProcessor#getSubmitPage()
     */
    String getSubmitPage()
    {
      // Defaults give an empty search and the first page when the request lacks them; e.g.
      // search_name "ab" with no page yields Manageusergroups?search1=ab&page=1.
      String search = "";
      String page="1";
      
      if (getStringParameterValue("search_name") != null)
         search=getStringParameterValue("search_name");
      if (getStringParameterValue("page") != null)
         page=getStringParameterValue("page"); 
      
      return "Manageusergroups?search1=" + search + "&page=" + page;
    }
    
    /**
     * @see BaseFormProcessor#getCancelPage()
     */
    String getCancelPage()
    {
        // Builds the same list URL as getSubmitPage, so cancelling and saving land on the same
        // search result page.
        String search = "";
        String page="1";
        
        if (getStringParameterValue("search_name") != null)
           search=getStringParameterValue("search_name");
        if (getStringParameterValue("page") != null)
           page=getStringParameterValue("page"); 
       
      return "Manageusergroups?search1=" + search + "&page=" + page;
    }
    
    /**
     * @see BaseFormProcessor#producePageData()
     */
    HashMap producePageData()
    {
        // The session map is cleared first so values left by an earlier form, including error
        // fields, do not carry over into this display.
        HashMap hashMap = getSessionData();
		
        hashMap.clear();
        hashMap.put("USR_MNG", "_on");	// turns on User Manager tab
        
        hashMap.put("helppage", "Edit_User_Groups.htm");
        
        int enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
        
        ResultSet resultSet = null;
		
        Connection connection = null;
        Statement  statement  = null;
        ResponsibilitiesHelper.flushResps(this);
        
        
        try
        {
            
            // The connection is opened before the id check, so every exit, including the early
            // return below, passes through the finally block that returns it.
            connection = getDefaultConnection(CLASS_ID,false);
			
            // Without a group id there is nothing to load, so only the alert is returned.
            if( getStringParameterValue("x_user_group_id") == null)
            {
                hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
                return hashMap;
            }
            
            // The id, search text and page are echoed so the rendered form can carry them;
            // getSubmitPage and getCancelPage read search_name and page on the next request.
            hashMap.put("x_user_group_id", getStringParameterValue("x_user_group_id"));
            hashMap.put(":search_name", getStringParameterValue("search_name"));
            hashMap.put("page", getStringParameterValue("page"));
                
            
            // populatedata sets x_user_group_name only when the row exists for this enterprise, so
            // its absence means the group was not loaded and the remaining lookups are skipped.
            populatedata(connection,getStringParameterValue("x_user_group_id"),hashMap);
            if (hashMap.get("x_user_group_name") == null)
                return hashMap;
           
         
            // respmap maps each active responsibility id to "1", the same shape usergroup_resp
            // builds from posted resp_ parameters, so applyConfiguredResps receives the same
            // structure on display and on a failed save.
            HashMap respmap = new HashMap();
            getresponsibility(connection,getStringParameterValue("x_user_group_id"), respmap);
            ResponsibilitiesHelper.applyConfiguredResps(hashMap, this, respmap);
            
       
            // getpro_postprofile fills the assigned pairs, the remaining profile choices and the
            // postprofilepair string; default_profile labels the list when nothing is assigned.
            String def_pro = getResource().getString("default_profile");
            getpro_postprofile(connection,getStringParameterValue("x_user_group_id"),def_pro,hashMap);
            

            // The LOCALE property from Controller is handed to LocaleHelper with the group id; the
            // time zone id is read directly from SI_USER_GROUPS and passed on as a string.
            String dForm = Controller.getProperties().getProperty("LOCALE");
            LocaleHelper.addUserGroupLocales(connection, hashMap, getIntParameterValue("x_user_group_id", 0, 0), dForm, false);
            LocaleHelper.addTimeZone(connection, hashMap, SQLHelper.executeQuery(connection, "SELECT TIMEZONE_ID " +
                                                                " FROM SI_USER_GROUPS" +
                                                                " WHERE USER_GROUP_ID=" + getIntParameterValue("x_user_group_id", 0, 0), 1, -1) + "");
            
        }
        catch (SQLException e)
        {
            // Failures are only logged; the map is still returned with whatever was filled before
            // the exception.
            Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(),  null);
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
        }
        finally
        {
            SQLHelper.closeResultSet(resultSet);
            SQLHelper.closeStatement(statement);
			returnConnection(connection);
        }
		
        return hashMap;
    }
    
    /**
     * @see BaseFormProcessor#validateFormData()
     */
    HashMap validateFormData()
    {
        // Posted values are copied into the session map so the form can be redisplayed with them
        // on any error; the map is returned on failure and null is returned when every database
        // step succeeded.
        HashMap hashMap = getSessionData();
		
        //flag:  roll_back_flag: if true, then MUST rollback
        boolean roll_back_flag = false;
        // commit_flag is set only after the last database step succeeds. The finally block commits
        // only when it is true and roll_back_flag is false, and rolls back in every other case,
        // including early returns that never set roll_back_flag.
        boolean commit_flag = false;
        
        Connection connection = null;
        Vector postprovec = new Vector ();
        CallableStatement callStmt = null;
        String gpostprofilepair;
        
        // Per-field error markers are reset so errors from an earlier attempt disappear when the
        // field is now valid.
        hashMap.put("err_alert","");
	hashMap.put(".x_user_group_name_err","");
	hashMap.put(".x_description_err", "");
	hashMap.put(".x_start_date_err", "");
	hashMap.put(".x_end_date_err", "");
        
	String enterprisename =  getSession().getValue("enterprisename").toString();
        int    enterpriseID  = ((Integer)getSession().getValue("enterpriseid")).intValue();
        
        int user_id = ((Integer)getSession().getValue("userid")).intValue();
	
	// Parsed before the try block, so a missing or non-numeric x_user_group_id raises
	// NumberFormatException out of this method instead of setting an error alert.
	int groupuid = Integer.parseInt(getStringParameterValue("x_user_group_id"));
            
            
        hashMap.put("start_MONTH",getStringParameterValue("start_MONTH"));
        hashMap.put("start_DAY",getStringParameterValue("start_DAY"));
        hashMap.put("start_YEAR",getStringParameterValue("start_YEAR"));
        hashMap.put("start_HOUR",getStringParameterValue("start_HOUR"));
        hashMap.put("start_MINUTE",getStringParameterValue("start_MINUTE"));
        
        hashMap.put("start_AMPM",getStringParameterValue("start_AMPM"));
            
        java.util.Date startingdate;
            
        // All five parts blank means no start date, kept as null. If any part is filled, the
        // fields go through fieldsToTimestamp, and a null result marks the date invalid and sets
        // the rollback flag.
        if (getStringParameterValue("start_MONTH").equals("") &&
            getStringParameterValue("start_DAY").equals("") &&
            getStringParameterValue("start_YEAR").equals("") &&
            getStringParameterValue("start_HOUR").equals("") &&
            getStringParameterValue("start_MINUTE").equals("") )
            {
            startingdate = null;
            Logger.debug(CLASS_ID, "no start date", null);
        }
        else
            {
            DateConverter adc = DateConvFactory.getInstance();
            adc.dateToHtml(".x_start_date","start",hashMap);
                    
            startingdate = adc.fieldsToTimestamp("start_DAY","start_MONTH","start_YEAR",
                                                 "start_HOUR","start_MINUTE","start_SECOND","start_AMPM",req,hashMap);
            if (startingdate != null)
                Logger.debug(CLASS_ID, "start date=" + startingdate, null);
            else 
            {
                hashMap.put("error_alert",getResource().getString("valid_date"));
                hashMap.put(".x_start_date_err", getResource().getString("error_star"));
                roll_back_flag = true;
            }
        }
            
        java.util.Date endingdate;
            
        hashMap.put("end_MONTH",getStringParameterValue("end_MONTH"));
        hashMap.put("end_DAY",getStringParameterValue("end_DAY"));
        hashMap.put("end_YEAR",getStringParameterValue("end_YEAR"));
        hashMap.put("end_HOUR",getStringParameterValue("end_HOUR"));
        hashMap.put("end_MINUTE",getStringParameterValue("end_MINUTE"));
            
            
        hashMap.put("end_AMPM",getStringParameterValue("end_AMPM"));
			
        // The end date follows the same rule as the start date: all blank means none, and an
        // unparsable value sets the alert, the field marker and the rollback flag.
        if (getStringParameterValue("end_MONTH").equals("") &&
            getStringParameterValue("end_DAY").equals("") &&
            getStringParameterValue("end_YEAR").equals("") &&
            getStringParameterValue("end_HOUR").equals("") &&
            getStringParameterValue("end_MINUTE").equals("") )
            {
            endingdate = null;
            Logger.debug(CLASS_ID, "no ending date", null);
        }
        else
            {
            DateConverter adc = DateConvFactory.getInstance();
            adc.dateToHtml(".x_end_date","end",hashMap);
                    
            endingdate = adc.fieldsToTimestamp("end_DAY","end_MONTH","end_YEAR",
                                               "end_HOUR","end_MINUTE","end_SECOND","end_AMPM",req,hashMap);
            if (endingdate != null)
                Logger.debug(CLASS_ID, "end date=" + endingdate, null);
            else 
            {
                hashMap.put("error_alert",getResource().getString("valid_date"));
                       
                hashMap.put(".x_end_date_err", getResource().getString("error_star"));
                roll_back_flag = true;
            }
        }
        
        // Echoed so a failed save redisplays what was typed.
        hashMap.put("x_user_group_name",getStringParameterValue("x_user_group_name"));
        hashMap.put("x_description",getStringParameterValue("x_description"));
        hashMap.put("x_comments",getStringParameterValue("x_comments"));
            
        HashMap respmap = new HashMap();
        // Rebuilds the responsibility map from the posted resp_ parameters so the selections
        // survive a redisplay.
        usergroup_resp(this, respmap);
        ResponsibilitiesHelper.applyConfiguredResps(hashMap, this, respmap);
        gpostprofilepair = "";
               
        // An empty name sets the alert, but the method still enters the try so the profile lists
        // are rebuilt before the early return.
        if (getStringParameterValue("x_user_group_name") == null || getStringParameterValue("x_user_group_name").length() == 0)
        {
            hashMap.put("error_alert",getResource().getString("error_usergroup_name"));
            roll_back_flag=true;
        }
            
        try
        {
            String sQuery = null;
                
            connection = getDefaultConnection(CLASS_ID,false);
                
                
            String sql = "select * from si_profiles where enterprise_id = " + enterpriseID ;
            // Any alert set so far is removed, so an alert present after getprofilepair can only
            // come from that call; if it added none, the earlier alert is put back. roll_back_flag
            // then decides the early return.
            Object prevAlert = hashMap.remove("error_alert");
            getprofilepair(connection, getStringParameterValue("postprofilepair"), postprovec, hashMap);
            if (hashMap.get("error_alert") != null)
                roll_back_flag = true;
            else if (prevAlert != null)
                hashMap.put("error_alert", prevAlert);
            
            // Validation failures return here before any write; commit_flag is still false, so the
            // finally block rolls back and returns the connection.
            if (roll_back_flag)
                return hashMap;
                    
            // call the stored procedures to perform database operations
            Logger.debug(CLASS_ID, "locale " + getIntParameterValue("localeID", 0, 0) + "oflag " + getStringParameterValue("x_override_flag", "N", 0) +
                         "tz  " + getIntParameterValue("timeZone", 0, 0), null);
            int ungid = 0;
            // The group row is written first because its id, read back through getgroupuid, is the
            // key for the profile and responsibility rows below. created_by is parsed from the
            // request, so a missing or non-numeric value throws and ends in the generic error
            // alert.
            Todbusergroup tusergroup = new Todbusergroup(connection, groupuid, enterpriseID, enterprisename, getStringParameterValue("x_user_group_name"), 
                                                         getStringParameterValue("x_description"), startingdate, endingdate, Integer.parseInt(getStringParameterValue("created_by")),
                                                         user_id, getStringParameterValue("x_comments"), null,
                                                         getIntParameterValue("localeID", 0, 0),
                                                         getStringParameterValue("x_override_flag", "N", 0),
                                                         getIntParameterValue("timeZone", 0, 0), hashMap);
            int errcode = tusergroup.geterrorcode();
            String errmsg = tusergroup.geterrormessage();
                
            // A nonzero code from Todbusergroup comes with its own message, which becomes the
            // user-facing alert.
            if (errcode == 0)
            {
                ungid = tusergroup.getgroupuid();
                Logger.debug(CLASS_ID, " user group id=" + ungid, null);
            }
            else
            {
                Logger.error(CLASS_ID, "stored procedured error=" + errmsg, null);
                hashMap.put("error_alert", errmsg);
                roll_back_flag=true;
                return hashMap;
            }
					                
            for(int i=0;i<postprovec.size();i++)
            {
                // Each item is a token from getprofilepair shaped name(value)id. For "Lang(en)7",
                // index_1 is 4 and index_2 is 7, giving profile_id 7 from the text after ')',
                // profile_name "Lang" and profile_value "en".
                String item = (String)postprovec.get(i);
                String closeParen = ")";
                String openParen = "(";
                int index_1 = item.indexOf(openParen);
                int index_2 = item.indexOf(closeParen);
                String profileid = item.substring(index_2+1);
                int    profile_id = Integer.parseInt(profileid);
                Logger.debug(CLASS_ID, "profile_id=" + profile_id, null);
                String profile_name = item.substring(0, index_1);
                Logger.debug(CLASS_ID, "profile_name=" + profile_name, null);
                String profile_value = item.substring(index_1+1, index_2);
                profile_value = profile_value.trim();
                Logger.debug(CLASS_ID, "profile_value=" + profile_value, null);
                                                                                            
                // One profile row per pair, linked to the id returned by Todbusergroup; the first
                // failure stops the loop and returns, leaving the earlier writes to the rollback
                // in finally.
                Todbgroupprofiles objcreateprofile = new Todbgroupprofiles(connection, profile_id, profile_name, profile_value,ungid, 
                                                                           Integer.parseInt(getStringParameterValue("created_by")),
                                                                           user_id, getStringParameterValue("x_comments"), null, hashMap);
                                                                                                                           
                int err   = objcreateprofile.geterrorcode();
                String errMsg = objcreateprofile.geterrormessage();
					
                if (err == 0)
                {
                // do nothing
                }
                else
                {
                    hashMap.put("error_alert",errMsg);
                    roll_back_flag=true;
                    return hashMap;
                }
            }
            
            //only put if resp(s) exists
            HashMap userGrpResps = new HashMap();
        	// applyResponsibility fills userGrpResps for this processor and validateResps rejects
        	// a group with none. That return leaves roll_back_flag unset, but commit_flag is
        	// false, so the group and profile writes are still rolled back.
        	Usersvalidate.applyResponsibility(userGrpResps, this);
            if (!Usersvalidate.validateResps(this)) {
            	hashMap.put("error_alert",getResource().getString("no_resps"));
            	return hashMap;
            } else {
            	Todbgroupresps tgroupresps = new Todbgroupresps(connection, ungid, userGrpResps, 
                        Integer.parseInt(getStringParameterValue("created_by")), user_id, hashMap);
        		int errcode1 = tgroupresps.geterrorcode();
        		String errmsg1 = tgroupresps.geterrormessage();
        		if (errcode1 != 0)
        		{
        			hashMap.put("error_alert",errmsg1);
        			roll_back_flag = true;
        			return hashMap;
        		}
             	
            }
            
           CallableStatement stmt = null; 
           
           
           // Runs after the group, profiles and responsibilities are written. Parameter 1 is the
           // group id; parameters 2 and 3 are registered as INTEGER and VARCHAR outputs and read
           // back as an error code and message, with 0 meaning success.
           sQuery = "call SI_USER_SV.process_user_grp_user(?,?,?)";  
           stmt = connection.prepareCall(sQuery);
           // Kept in callStmt so the finally block also closes it when an exception skips the
           // explicit close calls.
           callStmt = stmt;
           
           stmt.setInt(1,ungid);
           stmt.setInt(2, 0); 
           
           //out
           stmt.registerOutParameter(2,java.sql.Types.INTEGER);
           stmt.setString(3,"");
           stmt.registerOutParameter(3,java.sql.Types.VARCHAR);
           
           Logger.debug(CLASS_ID, "start to call stored procedure : process_user_grp_user", null);
           
           stmt.execute(); 
           
           
           if (stmt.getInt(2) !=0)
           {
                errmsg = stmt.getString(3); 
                Logger.error(CLASS_ID, "call process_user_grp_user stored procedured error="+errmsg, null);
                
                hashMap.put("error_alert",errmsg);
                roll_back_flag=true;
                stmt.close();
                return hashMap;
            }
            else
            {
               Logger.debug(CLASS_ID, " succes to call stored procedure", null); 
            }
       
            //the edition of this group's users & this group's profiles is done successfully
            hashMap = null; 
           stmt.close();          
            // Reached only when every step returned code 0; with roll_back_flag still false this
            // selects the commit branch, and the map was set to null just above, so null is
            // returned.
            commit_flag = true; 
          //end of this try
        }
        catch (SQLException e)
        {
            // Exceptions leave commit_flag false, so the connection is rolled back in finally.
            Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
            hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception:" + e.getMessage(), null);
            hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
        }
        finally
        {
            // The call statement is closed before commit or rollback, and each branch returns the
            // connection in its own finally so it is handed back even if commit or rollback
            // throws.
            SQLHelper.closeStatement(callStmt);
	    if (roll_back_flag == false && commit_flag == true)
		{
	          try 
	          {
	             connection.commit();  
	          }
	          catch (Exception e)
	          {
	               Logger.error(CLASS_ID, "commit exception" + e.getMessage(), null); 
	          }
	          finally 
	          {
	             returnConnection(connection);
	         }
          } 
          else
          {    
               try 
               {     
                   Logger.error(CLASS_ID, "roll_back_flag is true",null);   
                   connection.rollback();
               }
	       catch (Exception e)
	       {               
	                Logger.error(CLASS_ID, "connection rollback Exception:" + e.getMessage(),  null);	               
	       }  
	       finally
	       {
	          returnConnection(connection);
	       }
           }
            
        
	  
        }
		
    
        // null after a successful save; otherwise the session map holding the posted values and
        // error_alert.
        return hashMap;
    }
    
    // sets the default date fields
    
    void setdatedefault(String defalttype, HashMap hashMap, String[] strdate)
    {
       // Keys are the prefix plus a fixed suffix, filled from strdate in the order AM/PM, day,
       // month, year, hour, minute, so strdate needs at least six entries; e.g. "end" with
       // {"PM","","","","",""} sets end_AMPM to PM and blanks the rest.
       String ampm  = defalttype+"_AMPM";
       String day   = defalttype+"_DAY";
       String month = defalttype+"_MONTH";
       String year  = defalttype+"_YEAR";
       String hr    = defalttype+"_HOUR";
       String min   = defalttype+"_MINUTE";

       hashMap.put(ampm,strdate[0]);
       hashMap.put(day,strdate[1]);
       hashMap.put(month,strdate[2]);
       hashMap.put(year,strdate[3]);
       hashMap.put(hr,strdate[4]);
       hashMap.put(min,strdate[5]);

    }
    
    
    /**
     * Parses the posted postprofilepair string, a run of name(value)id tokens separated by spaces,
     * into postprovec and rebuilds the option lists for redisplay: assigned pairs go to
     * .profilepair_option and the enterprise's other profiles to .profile_option. Any exception
     * sets error_alert, which validateFormData treats as a validation failure.
     */
    void getprofilepair(Connection con, String postprofilepair, Vector postprovec, HashMap hashMap)
    {
       Statement stmt = null;
       ResultSet rs = null;
       try
       {
         stmt = con.createStatement();
         int enterpriseID  = ((Integer)getSession().getValue("enterpriseid")).intValue();
         String sql = "select * from si_profiles where enterprise_id = " + enterpriseID ;
         rs = stmt.executeQuery(sql);
         String profile_option_1 = "";
         String profile_option_2 = "";
         Vector existpairs = new Vector();
        
         //in jsp page, select name is : postprofilepair
         if (postprofilepair != null && (!postprofilepair.equals("")))
         {
             hashMap.put("postprofilepair", postprofilepair);
             int j = 0; 
             int firstcall = 0;
             String gpostprofilepair = "";
             String gpostprofilename = "";
             String profilepair_option = "";
             String pp = postprofilepair;
             String str1 = "";
             // The loop stops once fewer than three non-blank characters remain, and one leading
             // space per token is stripped.
             while (pp.trim().length() > 2)
             {
                Logger.debug(CLASS_ID, "gpostprofilepari string=" + pp,null);
                //check whether first character is SPACE
                if(pp.indexOf(" ") ==0)
                  pp = pp.substring(1);
                  
               // Trace for "Lang(en)7 Tz(x)9 ": ')' is at 7, profileName is "Lang",
               // gpostprofilepair is "Lang(en", pp becomes ")7 Tz(x)9  ", the next space is at 2,
               // so token "Lang(en)7" is stored with label "Lang(en)" and pp resumes at " Tz(x)9
               // ".
               int index = pp.indexOf(")");
               String profileName = pp.substring(0, pp.indexOf("("));
               
               gpostprofilepair = pp.substring(0, index);
               pp = pp.substring(index);
               // The appended space ensures the id after ')' is always ended by a space, including
               // for the last token.
               pp = pp+" ";
               if (pp.indexOf(" ") == -1)
               {
                // error 
                Logger.error(CLASS_ID, "getprofilepair() error:",null);
                return;
               }
               
               index = pp.indexOf(" ");
               profilepair_option = profilepair_option +  "<option value=\"" + htmlEncode(gpostprofilepair + pp.substring(0,index)) + "\">" + htmlEncode(gpostprofilepair) + ")" + "</option>"; 
               
               profile_option_2 = profile_option_2 + gpostprofilepair + pp.substring(0,index)+" "; 
               str1 = gpostprofilepair + pp.substring(0,index);
  
               postprovec.add(gpostprofilepair + pp.substring(0,index));
               existpairs.add(profileName);
               pp = pp.substring(index);
            }   //while
             
            // Profiles already named in the posted pairs are left out of the choices; an empty
            // result is replaced by a blank placeholder option.
            while(rs.next())
            {
              if(existpairs.contains(rs.getString("profile_name")))
                continue;
              profile_option_1 = profile_option_1 + "<option value=\"" + rs.getInt("profile_ID") + "\">" + htmlEncode(rs.getString("profile_name")) + "</option>";
            }
             
            if(profile_option_1.length() == 0)
            {
              profile_option_1 = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
            }
            
            hashMap.put(".profile_option", profile_option_1);
             
            hashMap.put(".profilepair_option", profilepair_option);
             
            // postprofilepair is rewritten from the tokens actually parsed, each followed by one
            // space, the same format getpro_postprofile produces.
            hashMap.put("postprofilepair", profile_option_2);
            Logger.debug(CLASS_ID, "profile pair string=" + profilepair_option,null);
        
          }
          else
          {
            // With no pairs posted, only the default profile entry is shown and postprovec stays
            // empty, so validateFormData writes no profile rows.
            hashMap.put(".profilepair_option","<option value=\"\" selected>"+getResource().getString("default_profile")+"</option>");
          }
        }  //try
        catch (Exception e)
        {
          Logger.error(CLASS_ID, "getprofilepair exception:" + e.getMessage(),null);
          hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
          return;
        }
        
        finally
        {
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(stmt);
          
        }
    }
    
    // loads the stored user group into the form data
    void populatedata(Connection con, String user_group_id, HashMap hashMap)
    {
        PreparedStatement stmt     = null;
        ResultSet rs = null;
        
        String sql = "select * from si_user_groups where user_group_id = ? and enterprise_id = ?";
		
        try
        {
            stmt = con.prepareStatement(sql);
            stmt.setString(1, user_group_id);
            stmt.setInt(2, ((Integer)getSession().getValue("enterpriseid")).intValue());
            rs = stmt.executeQuery();
            
            if (rs.next())
            {
                //formatting the starting date/time for display
                DateConverter adc = DateConvFactory.getInstance();
                java.sql.Timestamp ts = rs.getTimestamp("START_DATE");
                Logger.debug(CLASS_ID, "start date=" + ts, null);
                // A null start date is treated as an error, while a null end date below just gives
                // blank fields.
                if (ts != null)
                {
                    adc.dateToFields(ts,"x_start_DAY","x_start_MONTH","x_start_YEAR",
                                   "x_start_HOUR","x_start_MINUTE","x_start_SECOND","x_start_AMPM",hashMap);
                    adc.dateToHtml(ts,".x_start_date","start",hashMap);
                }
                else
                {
                 hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
                }
                
                //formatting the ending date/time for display
                adc=null;
                adc = DateConvFactory.getInstance();
                ts=null;
                
                ts = rs.getTimestamp("END_DATE");
                Logger.debug(CLASS_ID, "end date=" + ts, null);
                if (ts != null)
                {
                    adc.dateToFields(ts,"x_end_DAY","x_end_MONTH","x_end_YEAR",
                                   "x_end_HOUR","x_end_MINUTE","x_end_SECOND","x_end_AMPM",hashMap);
                    adc.dateToHtml(ts,".x_end_date","end",hashMap);
                }
                else
                {
                  // No end date: blank fields with PM preselected, then dateToHtml is called
                  // without a timestamp.
                  setdatedefault("end", hashMap, new String[] {"PM", "", "", "", "", ""});
                  adc.dateToHtml(".x_end_date","end",hashMap);
                  Logger.debug(CLASS_ID, "ending date is null ", null);
                }	
                
                hashMap.put("x_user_group_name",rs.getString("user_group_name"));
                // Stored as text; validateFormData later parses a created_by request value as an
                // int.
                hashMap.put("created_by", ""+rs.getInt("created_by"));
		
                // getString is called only so wasNull can report SQL NULL, which is shown as an
                // empty string rather than null.
                rs.getString("description");
                if (rs.wasNull())
                   hashMap.put("x_description","");	
                else	
                   hashMap.put("x_description",rs.getString("description"));
                
                rs.getString("comments");
                if (rs.wasNull())
                   hashMap.put("x_comments","");	
                else	
                   hashMap.put("x_comments",rs.getString("comments"));
            }
            else
            {
                Logger.error(CLASS_ID, "getdateTime error : can not find user_group_id="+user_group_id, null);
                hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
            }
        }
        catch (Exception e)
        {
            Logger.error(CLASS_ID, "getdateTime exception:" + e.getMessage(), null);
            hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
            return;
        }
        finally
        {
          SQLHelper.closeResultSet(rs);
          SQLHelper.closeStatement(stmt);
        }
    }
    
  
       /**
        * Collects the group's responsibilities whose link row has no end date, keyed by
        * responsibility id as Integer with value "1". Failures are only logged, leaving the map
        * partly filled or empty.
        */
       void getresponsibility(Connection conn, String ugid, HashMap resp_hashMap)
       {
         PreparedStatement stmt = null;
         ResultSet rs = null;
         String sql = " select b.responsibility_name, b.RESPONSIBILITY_ID "+
                       " from si_user_group_resps a, si_resps b "+
                       " where a.responsibility_id = b.responsibility_id "+
                       " and a.user_group_id = ? and a.end_date is null";
         try 
         {
            
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, ugid);
            rs = stmt.executeQuery();
            
            while(rs.next())
            {
                resp_hashMap.put(new Integer(rs.getInt(2)), "1");
     
            }//while 
             
         }
         catch(Exception e)
         {
           Logger.error(CLASS_ID, "getresponsibility(): exception:" + e.getMessage(), null);
           
         }
         finally
         {
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(stmt);
         }
       }//end of get responsibility
       

       
       //get the profile name
       void getprofilename(Connection con, int enterpriseID, HashMap hashMap)
       {
         String sql = "select * from si_profiles where enterprise_id = " + enterpriseID ;
         Statement stmt = null;
         ResultSet rs = null;
         
         try 
         {
            stmt = con.createStatement();
            
            if(stmt !=null)
            {
               rs = stmt.executeQuery(sql);
               String profilename     =  "";
               while(rs.next())
               {
                 profilename = profilename +  "<option value=\""+rs.getInt("profile_ID")+"\">"+htmlEncode(rs.getString("profile_name"))+"</option>";
               }
               if(profilename.length() == 0)
               {
                 profilename = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
               }
            
               hashMap.put(".profile_option", profilename);
            } 
         }
         catch(Exception e)
         {
           Logger.error(CLASS_ID, "getprofilename exception:" + e.getMessage(), null);
           
           hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
           return;
         }
         finally
         {
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(stmt);
           
         }
        
       }//end of get profile name
       

       
       /**
        * Builds the profile display state from two queries: the group's assigned profile values
        * and all profiles of the session enterprise. Each assigned row becomes an option with
        * value name(value)id and label name(value), and is appended to postprofilepair with a
        * trailing space; e.g. Lang, en, 7 gives value "Lang(en)7" and adds "Lang(en)7 ".
        */
       void getpro_postprofile(Connection conn, String ug_id, String defaultprofile, HashMap pro_hashMap)
       {
          String sql = "select b.profile_name, a.profile_id, a.profile_value from si_user_group_profiles a, "+
                       " si_profiles b where a.profile_id = b.profile_id and a.user_group_id = ?";
          PreparedStatement stmt = null;
          ResultSet rs = null;
          String profilename     =  "";
          String post_profilename = "";
          Statement stmt1 = null;
          ResultSet rs1 = null;
          
          try 
          {
            stmt  = conn.prepareStatement(sql);
            stmt.setString(1, ug_id);
            stmt1 = conn.createStatement();
            int enterpriseID  = ((Integer)getSession().getValue("enterpriseid")).intValue();
            String sql1 = "select * from si_profiles where enterprise_id = " + enterpriseID ;
            
            //get all the profile name in the db : si_profiles 
            rs1 = stmt1.executeQuery(sql1);
            // Starts with a blank option, so .profile_option always begins with an empty choice
            // before the unassigned profiles.
            profilename = "<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";  
            Vector db_profile = new Vector ();
           
            if(stmt !=null)
            {
               rs = stmt.executeQuery();
               
               boolean boo = false;
               while(rs.next())
               {
                  if(boo == false)
                  {
                     post_profilename = "<option value=\""+htmlEncode(rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id"))+"\">"+htmlEncode(rs.getString("profile_name")+"("+rs.getString("profile_value")+")")+"</option>";   
                     pro_hashMap.put("postprofilepair", rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id")+" ");
                     boo = true;
                    
                     db_profile.add(rs.getString("profile_name"));
                  } 
                  else
                  { 
                     post_profilename = post_profilename + "<option value=\""+htmlEncode(rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id"))+"\">"+htmlEncode(rs.getString("profile_name")+"("+rs.getString("profile_value")+")")+"</option>";   
                     pro_hashMap.put("postprofilepair", pro_hashMap.get("postprofilepair") +  rs.getString("profile_name")+"("+rs.getString("profile_value")+")"+rs.getInt("profile_id")+" ");
                     
                     db_profile.add(rs.getString("profile_name"));
                  }
                  
               }
               // No assigned rows: the list shows only defaultprofile and postprofilepair is set
               // to an empty string.
               if(boo == false)
               {
                 pro_hashMap.put(".profilepair_option","<option value=\"\">"+defaultprofile+"</option>");
                 pro_hashMap.put("postprofilepair", "");
               }
               else
               {
                 pro_hashMap.put(".profilepair_option", post_profilename);
               }
            }
            
            
            
            // Profiles already assigned, compared by name, are left out of the selectable list.
            while(rs1.next())
            {
               if(db_profile.contains(rs1.getString("profile_name")))
                 continue;
               else 
                 profilename = profilename +  "<option value=\""+rs1.getInt("profile_ID")+"\">"+htmlEncode(rs1.getString("profile_name"))+"</option>";   
            } 
            
            if(profilename.length() == 0)
            {
               profilename ="<option value=\"\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</option>";
            }
            
            pro_hashMap.put(".profile_option", profilename);
            
            
            
          }
          catch(Exception e)
          {
           Logger.error(CLASS_ID, "getpro_postprofile() exception:" + e.getMessage(),null);
           pro_hashMap.put("error_alert",getResource().getString("ERROR_ALERT"));
           return;
          }
          finally
          {
           SQLHelper.closeResultSet(rs);
           SQLHelper.closeStatement(stmt);  
           SQLHelper.closeResultSet(rs1);
           SQLHelper.closeStatement(stmt1);
          }
       }//end of getpro_postprofile
       
 /**
  * Escapes the five HTML-special characters so profile names and values can sit inside option
  * values and labels; e.g. a"b<c becomes a&quot;b&lt;c, and null in gives null out.
  */
 private static String htmlEncode(String s)
 {
    if (s == null)
       return null;
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++)
    {
       char c = s.charAt(i);
       switch (c)
       {
          case '<':  sb.append("&lt;");   break;
          case '>':  sb.append("&gt;");   break;
          case '&':  sb.append("&amp;");  break;
          case '"':  sb.append("&quot;"); break;
          case '\'': sb.append("&#39;");  break;
          default:   sb.append(c);
       }
    }
    return sb.toString();
 }

 /**
  * Checks a resp_ parameter for every candidate id from MANAGE_USERS up to MAX_VALUE in steps of
  * 10 and marks each present one with "1"; ids off that step grid are never checked.
  */
 void usergroup_resp(BaseFormProcessor bfp, HashMap usrgrpResps){
   	for(int i=ResponsibilitiesHelper.MANAGE_USERS;i<=ResponsibilitiesHelper.MAX_VALUE.intValue();i+=10){
    if(bfp.getStringParameterValue("resp_"+i, null, 0)!=null){
    		usrgrpResps.put(new Integer(i),"1");
    	}
    	}
 } 


}

/*
 * Checks a SQL expression that uses ":name" placeholders and then has a remote agent validate it.
 * Declared parameters and placeholders are matched both ways, values are substituted by type, and
 * the application's connection details and driver date format are looked up. The request is sent
 * as METRIC XML over a communication channel. The reply comes back through receive, where
 * MetricResultHandler sets valid and sperrormessage, and validateIt turns these into its return
 * value. validateIt must run first in each use, because it resets the shared fields (valid, empty,
 * length, enterprise_id, bundle) that every other method reads.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.channel.ChannelEvent;
import com.fendatix.systemi.interfaces.channel.ChannelListener;
import com.fendatix.systemi.interfaces.channel.CommunicationChannel;
import com.fendatix.systemi.interfaces.channel.DisconnectedException;
import com.fendatix.systemi.server.channel.Utils;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/*
 * Validates the sql
 */

public class Validatesql implements ChannelListener {

	 /**
	  * Read from the DTDURL property in getChannel; when it is non-null, sendResponse adds a
	  * DOCTYPE line that points at it.
	  */
	 String dtdUrl;
	/**
	 * Pattern for incoming date parameter values: three-letter month, day, four-digit year, in US
	 * month names. The instance is static and shared, so every parse of it is synchronized.
	 */
	public static final SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy", Locale.US);

	/**
	 * Driver date format that get_xml builds from the driver XML. get_xml resets it to null first,
	 * and checkdate uses it to reformat date values.
	 */
	DateFormat app_format = null;

	/**
	 * Resolves the SQL channel on every validation. If resolution throws, the error is logged and
	 * communicationChannel keeps whatever value it had, possibly null. dtdUrl is read in either
	 * case.
	 */
	private void getChannel() {

		try{

                   communicationChannel = Utils.resolveChannel(null, Controller.getProperty("SQL_CHANNELNAME"),"SQL channel", true, false);

                  }
                  catch(Exception e){
                         Logger.error(CLASS_ID,"",e);
       		   }

                  dtdUrl = Controller.getProperty("DTDURL");
       }

       /**
        * Returns null when the expression validated, otherwise a message. Local parameter checks
        * run first, and only when they find nothing is the application looked up and the request
        * sent. valid is then read after sendResponse, so the result reflects whatever receive has
        * set by that point.
        */
       public String validateIt(Connection con, HashMap afmap, ResourceBundle b, int enterprise_id, String pstr, String expr , String appid) {

		String mess = null;

                getChannel();
                // These are reset on each call. Resetting empty means an empty expression is
                // reported once by checkextra; checkforparams then sees empty set and adds only
                // "".
                bundle=b;
                empty=false;
                valid=false;

                this.enterprise_id=enterprise_id;
                // put_in_hash fills afmap in place and returns it, and it also sets length, which
                // later steps loop over.
                HashMap m = put_in_hash(afmap,pstr,expr,appid);

                try {
                      // checkextra reports declared parameters missing from the expression;
                      // checkforparams reports placeholders that were never declared. Both
                      // messages are joined here.
                      sperrormessage = checkextra(m);

                      StringBuffer temp = checkforparams(m);

                      if (temp != null) {

                        if (sperrormessage != null){

                           sperrormessage=sperrormessage.append(temp);

                        } else {

                           sperrormessage=temp;
                        }
                      }

                      if (sperrormessage == null) {
                          // Clears any stale marker so that the check after put_in sees only
                          // failures from this lookup.
                          m.remove(".err_alert");
                          m = put_in(m, con);
                          if (m.get(".err_alert") != null) {
                             // put_in records its exception in the map instead of throwing;
                             // rethrowing it here sends control to the catch below.
                             throw (Exception) m.get(".err_alert");
                          }
                          // Failures in get_xml are recorded under .err_alert but are not rethrown
                          // here, so sendResponse runs in either case.
                          m = get_xml(m, con);
                          m = sendResponse(m);
                          // At this point sperrormessage can only come from the reply handler's
                          // EXCEPTION text, so normalize trims any Oracle error wording in it.
                          if (!valid) {
                             sperrormessage = normalize(sperrormessage);
                          }
       		      }
        	} catch (Exception e ) {

       		    // Any failure is recorded in the map and its toString becomes errormessage, which
       		    // is returned when no specific message exists.
       		    m.put("x_error_message", e);
                    m.put(".err_alert", "");
                    valid = false;
                    errormessage = new StringBuffer("" + e);

                }

                // A specific message wins over errormessage, but the caller then gets only the
                // generic "standard" text; the detail is available through getSpecificMessage.
                if (!valid) {

                  if ((sperrormessage == null) && (errormessage != null)) {

                     mess = "" + errormessage;
                  } else {

                     if (sperrormessage != null) {

                       mess = bundle.getString("standard");

                     }
                  }
                }

                Logger.debug(CLASS_ID,"VALUESOF=sperrormessage " + sperrormessage,null);
                Logger.debug(CLASS_ID,"VALUESOF=alid " + valid,null);
                Logger.debug(CLASS_ID,"VALUESOF=mess " + mess,null);

                if (valid)
                  return null;
		return mess;
	}

        /**
         * Returns the text "null" when no specific message was recorded.
         */
        public String getSpecificMessage() {

           return "" + sperrormessage;

        }


       HashMap put_in_hash(HashMap afmap, String pstr, String expr , String appid) {

            int len=0;
            if ((pstr == null) || ("".equals(pstr))) {

               len = 0;

            } else {

               String smystring = pstr;

               StringTokenizer s = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(smystring),"\u00a2");

               int i=0;

               // Input that decodes to nothing or to a lone separator yields no parameters, and
               // length stays 0.
               if (!Bringparammetricpopup.replacewithdecoded(smystring).equals("\u00a2") && (!Bringparammetricpopup.replacewithdecoded(smystring).equals("")))

		{

                  while (s.countTokens() > 0) {

                     i++;

          	     String token = s.nextToken();
                     StringTokenizer tk = new StringTokenizer(token,"\u00a3");

                     for (int k=0;k< PARAM_NAME_ARRAY.length;k++){

           		String parval = tk.nextToken();

                        if (parval !=null) {

                          // "#*" is the marker for an empty field value.
                          if (parval.equals("#*")) {

                            parval="";

                          }
                        }
           		afmap.put(PARAM_NAME_ARRAY[k] + i ,parval);

        	     }
                  }
                }

                len = i;

            }

            // Shared count that substitute, checkextra and checkforparams loop over, from 1 to
            // length.
            this.length = len;

            afmap.put("x_application_id",appid);

            afmap.put("x_expression",expr);

            return afmap;
	}

	/**
	 * Positions match the field order in each pstr record; index 0 is read as the name, 1 as the
	 * type and 2 as the value.
	 */
	private String[] PARAM_NAME_ARRAY = {"parm_name", "parm_type", "parm_value", "parm_mode"};


	/**
	 * Runs two lookups. The first reads the database type from the active-applications view for
	 * this enterprise and throws "No active application <id>" when there is no row. The second
	 * reads the URL, login and password by application id. Exceptions are stored under .err_alert
	 * instead of being thrown.
	 */
	HashMap put_in(HashMap m, Connection con) {

		ResultSet rs = null;
		PreparedStatement stmt = null;
		String type = "0";
                String dbtyp=(String) m.get("x_application_id");
                int empid = this.enterprise_id;

		try {

                  String s = "select database_type from si_ent_applications_active_v " +
                             "where enterprise_id=" + empid + " and application_id=?";
                  Logger.error(CLASS_ID,"QUERY put" + s,null);
        	  stmt = con.prepareStatement(s);
        	  stmt.setString(1, dbtyp);
        	  rs = stmt.executeQuery();
                  if (!rs.next()) {
                      throw new SQLException("No active application " + dbtyp);
                  }
        	  m.put("DATABASETYPE",rs.getString("database_type"));
                  Logger.error(CLASS_ID,"dbtype put" + rs.getString("database_type"),null);
                  // The first statement and result set are closed before the variables are reused;
                  // the finally block closes the second pair.
                  SQLHelper.closeStatement(stmt);
                  SQLHelper.closeResultSet(rs);
                  String t = "select database_url, db_login, db_password from si_ent_applications " +
                             "where application_id=?";
        	  // obtain the data
        	  stmt = con.prepareStatement(t);
        	  stmt.setString(1, dbtyp);
        	  rs = stmt.executeQuery();
                  // If this query finds no row, the getString calls below throw SQLException,
                  // which the catch records under .err_alert.
                  rs.next();
        	  m.put("URL" , rs.getString("database_url"));
        	  m.put("LOGIN" , rs.getString("db_login"));
        	  m.put("PASSWORD" , rs.getString("db_password"));

                  Logger.error(CLASS_ID,"URL put" + rs.getString("database_url"),null);
                  Logger.error(CLASS_ID,"login put" + rs.getString("db_login"),null);
                  Logger.error(CLASS_ID,"pass put" + "****",null);

        } catch ( SQLException se ) {

               m.put( ".err_alert", se );
               Logger.error(CLASS_ID,"",se);

       	} catch (Exception e) {

           	m.put(".err_alert", e);
               	Logger.error(CLASS_ID,"",e);

       	} finally {

            SQLHelper.closeStatement(stmt);
            SQLHelper.closeResultSet(rs);

        }

	return m;

	}


	/**
	 * Joins the active application with the driver table on database type and version, and reads
	 * the driver XML. Metric.parseDriverInfo turns that XML into app_format. If no row or no
	 * format results, app_format stays null; checkdate's format call then throws, and every date
	 * parameter becomes NULL.
	 */
	HashMap get_xml(HashMap m, Connection con) {

		ResultSet rs = null;
		PreparedStatement stmt = null;
		String type = "0";
                String dbtyp = (String) m.get("x_application_id");
                app_format = null;
                int empid = this.enterprise_id;

		try {

                  //Select current active app query
                  String query ="select b.xml from si_ent_applications_active_v a, SI_DATABASE_DRIVERS b where a.enterprise_id=" + empid + " and a.application_id=? and a.database_type=b.database_type and a.database_version=b.database_version";

                  stmt = con.prepareStatement(query);
                  stmt.setString(1, dbtyp);
        	  rs = stmt.executeQuery();
                  rs.next();
        	  String app=rs.getString(1);
                  app_format = Metric.parseDriverInfo(app);

	} catch ( SQLException se ) {

               m.put( ".err_alert", se );
               Logger.error(CLASS_ID,"",se);

       	} catch (Exception e) {

           	m.put(".err_alert", e);
               	Logger.error(CLASS_ID,"",e);

       	} finally {

            SQLHelper.closeStatement(stmt);
            SQLHelper.closeResultSet(rs);

        }

	return m;

	}


	/**
	 * Values containing sysdate in lower case, upper case or capitalised form pass through
	 * unchanged, so expressions such as sysdate-1 survive. Other values are parsed with
	 * CSV_DATE_FORMAT and reformatted with app_format; any failure, including other casings such
	 * as "SysDate", yields the literal NULL.
	 */
	public String checkdate (String date) {


        	int notok = date.indexOf("sysdate");

                if (notok == -1) {

                    notok = date.indexOf("SYSDATE");

                }

                if (notok == -1) {

                    notok = date.indexOf("Sysdate");

                }

                if (notok == -1) {

                  try {
                         java.util.Date parsed;
                         // SimpleDateFormat is not thread-safe and this instance is static, so
                         // parsing is locked on it.
                         synchronized (CSV_DATE_FORMAT) {
                           parsed = CSV_DATE_FORMAT.parse(date);
                         }
                         date=app_format.format(parsed);
                  } catch (Exception e) {
                         date="NULL";
                  }

                }

                return date;

	}



	/**
	 * Builds the request XML with parameters already substituted. An ORACLE database type, in any
	 * case, gets a VALIDATE element; any other type or a missing type gets an SQL element. URL,
	 * login, password and SQL are HTML-encoded. The message is sent with this object as listener,
	 * so the reply arrives in receive.
	 */
	private HashMap sendResponse(HashMap m ) {

            String metricName = "DUMMYNAME";

            try {

        	StringBuffer sb = new StringBuffer(400);

          	sb.append("<?xml version=\"1.0\"?>");

                String rawsql = (String) m.get("x_expression");
                // substitute may throw NumberFormatException on a non-numeric parameter type; the
                // generic catch below then reports "noconnect".
                rawsql = substitute(m,rawsql);

          	if (dtdUrl != null) {

             		sb.append("<!DOCTYPE METRIC SYSTEM \"");
             		sb.append(dtdUrl);
             		sb.append("\">");
          	}

                String dbtype = (String) m.get("DATABASETYPE");

                Logger.error(CLASS_ID,"dbtype GET"+ dbtype,null);
                Logger.error(CLASS_ID,"URL GET" +  (String) m.get("URL"),null);
                Logger.error(CLASS_ID,"LOGIN GET" + (String) m.get("LOGIN"),null);
                Logger.error(CLASS_ID,"PASSWD GET" + "****",null);

                if ((dbtype !=null)) {

                  if ((dbtype.toUpperCase().equals("ORACLE"))) {
		    Logger.debug(CLASS_ID, "Doing a Validate",null);

          	    sb.append("<METRIC NAME=\"")

            		.append(metricName)
            		.append("\">")

          		.append("<VALIDATE URL=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("URL")))
          		.append("\"\n")
          		.append("USER=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("LOGIN")))
          		.append("\"\n")
          		.append("PSWDENC=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("PASSWORD")))
          		.append("\"\n")
                        .append("")
          		.append(">")
          		.append(HttpUtils.htmlEncode(rawsql))
          		.append("</VALIDATE>")
          		.append("</METRIC>");
		    } else {

                       sb.append("<METRIC NAME=\"")

            		.append(metricName)
            		.append("\">")

          		.append("<SQL ")
          		.append("URL=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("URL")))
          		.append("\"\n")
          		.append("USER=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("LOGIN")))
          		.append("\"\n")
          		.append("PSWDENC=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("PASSWORD")))
          		.append("\"\n")
                        .append("")
          		.append(">")
          		.append(HttpUtils.htmlEncode(rawsql))
          		.append("</SQL>")
          		.append("</METRIC>");


                    }
                } else {

                       sb.append("<METRIC NAME=\"")

            		.append(metricName)
            		.append("\">")

          		.append("<SQL ")
          		.append("URL=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("URL")))
          		.append("\"\n")
          		.append("USER=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("LOGIN")))
          		.append("\"\n")
          		.append("PSWDENC=\"")
          		.append(HttpUtils.htmlEncode("" + m.get("PASSWORD")))
          		.append("\"\n")
                        .append("")
          		.append(">")
          		.append(HttpUtils.htmlEncode(rawsql))
          		.append("</SQL>")
          		.append("</METRIC>");


                }


          	// send the message on the channel, reconnecting it first if it is disconnected.

          	if (communicationChannel != null) {

                    // Cleared before sending so that any errormessage left afterwards comes from
                    // receive for this request.
                    errormessage=null;

                    if(false== communicationChannel.isConnected())
                    {
                            Logger.warning(CLASS_ID, "Communication channel is disconnected, an attempt to connect it will have been made.",null);
                            communicationChannel.connect(true);
                    }
                    communicationChannel.send(sb.toString(), this);

                    Logger.debug(CLASS_ID,"Sent command for DBType: "+dbtype,null);
                } else {

                      // Fills the "no-channel" template with the channel label and the configured
                      // channel name.
                      errormessage = new StringBuffer(MessageFormat.format(bundle.getString("no-channel") ,"SQL channel" ,Controller.getProperty("SQL_CHANNELNAME")));

                      valid = false;

                      Logger.error(CLASS_ID,errormessage.toString(),null);

                      m.put("Errmsg", errormessage);
                }

      } catch (DisconnectedException dc) {

           // A dropped channel gets the "disconnect" text; any other failure gets "noconnect".
           m.put("Errmsg", dc);
           valid = false;
           errormessage = new StringBuffer(bundle.getString("disconnect"));
           Logger.error(CLASS_ID,"",dc);
       } catch (Exception e) {

           Logger.error(CLASS_ID,"Exception caught",e);
           m.put("Errmsg", e);
           valid=false;
           Logger.error(CLASS_ID,"",e);
           errormessage = new StringBuffer(bundle.getString("noconnect"));
        }




      return m;

	}

	/**
	 * Copies names, values and types into arrays indexed 1 to length, leaving slot 0 unused. The
	 * entries are ordered by name length, and each ":name" is then replaced according to its type.
	 * Type 1 becomes a quoted string, or 'a' when empty. Type 2 becomes a date via checkdate, or
	 * NULL when empty, without quotes. Type 3 is inserted raw, or 1 when empty. Type 4 becomes a
	 * quoted string, or '1' when empty. Any other type leaves the placeholder untouched.
	 */
	String substitute (HashMap m, String oristr) {

              String stmp = oristr;
              String[]  par_name  = new String[length + 1];
              String[]  par_value = new String[length + 1];
              int[]     par_type  = new int[length + 1];
              String sv=null;
              String sm=null;

              for (int i=1; i<=length;i++){


                 sm = (String) m.get( PARAM_NAME_ARRAY[0] + (new Integer(i)).toString());
		 par_name[i]=sm;

                 if ((sm !=null) &&(!sm.equals(""))){

                  sv = (String) m.get( PARAM_NAME_ARRAY[2] + (new Integer(i)).toString());

		  int pt = Integer.parseInt((String) m.get( PARAM_NAME_ARRAY[1] + (new Integer(i)).toString()));

                  par_value[i]=sv;
                  par_type[i]=pt;
                 }
              }
//            Sort by name length, longest first, so that longer names are replaced before names that are their prefixes
              for (int i=1;i<=(length-1);i++){

                  for (int j=i+1;j<=length;j++){

                       String ta=par_name[i];
         	       String tb=par_name[j];
                       String va=par_value[i];
         	       String vb=par_value[j];
                       int ita=par_type[i];
         	       int itb=par_type[j];

                       // Pairs where either name is missing or empty are never swapped. With "id"
                       // and "id2", "id2" moves first so that ":id2" is not turned into the value
                       // of id followed by "2".
                       if ((ta !=null) && (tb !=null) && (!"".equals(ta)) && (!"".equals(tb))) {
                         if(ta.length()<tb.length()){

                               par_name[i]=tb; par_name[j]=ta;
                               par_value[i]=vb; par_value[j]=va;
                               par_type[i]=itb; par_type[j]=ita;

                         }
                       }
                  }
              }

              for (int i=1;i<=length;i++){

                  sm = par_name[i];

                  if ((sm !=null) &&(!sm.equals(""))){

                        sv = par_value[i];

                        if ( sv == null) {
                          sv="";
                        }

         		int j = par_type[i];

		 	switch (j) {

		  	case 1 : if (sv.equals("")) {
                                       sv="a";
                                  } else {
                                       // SQLHelper.stringQuote is applied before the value is
                                       // wrapped in single quotes below.
                                       sv=SQLHelper.stringQuote(sv);

                                  }

                                   if (stmp.indexOf(":" + sm) != -1) {

                                    stmp=findnsub(stmp,sm,"'" + sv + "'");

		            		}
                                        break;
		  	case 2: if (sv.equals("")) {
                                       sv="NULL";
                                  } else {

                                      // Date values are inserted unquoted, so checkdate's output,
                                      // whether sysdate text, a formatted date or NULL, goes in as
                                      // is.
                                      sv=checkdate(sv);

                                  }

                                   if (stmp.indexOf(":" + sm) != -1) {

                                       stmp=findnsub(stmp,sm,sv);

		            		}
                                        break;
		  	case 3 : if (sv.equals("")) {
                                       sv="1";
                                  }

                                   if (stmp.indexOf(":" + sm) != -1) {

                                       stmp=findnsub(stmp,sm,sv);

		   	        }

                                        break;
		  	case 4 : if (sv.equals("")) {
                                       sv="1";
                                  } else {
               				sv=SQLHelper.stringQuote(sv);
                                  }

                                   if (stmp.indexOf(":" + sm) != -1) {

                                   stmp=findnsub(stmp,sm,"'" + sv + "'");
		            		}
                                        break;

                 }
              }

        }

        Logger.error(CLASS_ID,"SUBSTITUTED STRING=" + stmp,null);
        return stmp;

    }


   /**
    * Replaces every ":subs" with subsitu, recursing on the text after each match. The cut skips
    * the name length plus one for the colon, and replaced text is never rescanned. For example,
    * ("a=:x and b=:x", "x", "5") gives "a=5 and b=5". Prefixes also match, so ":xy" becomes "5y";
    * this is why substitute handles longer names first.
    */
   String findnsub(String oster, String subs, String subsitu) {

        String ster=oster;
        int lenx = subs.length();
        int leny = ster.length();

        if (ster.indexOf(":" + subs) == -1) {

            return ster;
        }

        String partiale=ster.substring(0,ster.indexOf(":" + subs));
        String finater=ster.substring(ster.indexOf(":" + subs) + lenx + 1,leny);
        return partiale + subsitu + findnsub(finater,subs,subsitu);

    }


    /**
     * For each declared parameter, checks that ":name" occurs as a whole token in the expression,
     * and appends a "metric" message for each one missing. A null expression throws
     * NullPointerException, which validateIt's catch turns into errormessage.
     */
    StringBuffer checkextra (HashMap m) {

        StringBuffer error=null;
        String ster = (String) m.get("x_expression");

        if (ster.equals("")){

                  if (!empty) {

          	    error = new StringBuffer("<br>Empty Expression.");
                    valid = false;
                    empty=true;

                    return error;
                   } else {

          	    error = new StringBuffer("");
                    valid = false;

                    return error;

                   }
        }

        StringBuffer errors=null;

        for (int i=1; i<=length;i++) {


           String sm = (String) m.get( PARAM_NAME_ARRAY[0] + (new Integer(i)).toString());

           if ((sm !=null) &&(!sm.equals(""))){

                boolean test=false;

                // The single quote is not a delimiter here, so quoted text stays attached to its
                // token and is split by the SEP loop below.
                StringTokenizer s = new StringTokenizer(ster ," ,()+-*/|=!<>\n\r");
                Logger.error(CLASS_ID,"params full=" + ster,null);

                while (s.countTokens() > 0) {

                      String token = s.nextToken();
                      Logger.error(CLASS_ID,"params tokencount inside=" + s.countTokens(),null);
                      Logger.error(CLASS_ID,"params before=" + token,null);

		      // Each pass splits the token on the separator found by checkseparator and keeps the
		      // last piece that holds a colon. For example, "':a'" splits on the quote and leaves
		      // ":a". Repeating up to SEP.length times peels off further separators.
		      for (int j=0; j< SEP.length;j++){

                         int index=checkseparator(token);

                         if (index !=-1){

                            StringTokenizer tk = new StringTokenizer(token,SEP[index]);

                            while (tk.countTokens() > 0) {

                                 String tt = tk.nextToken();

                                 if (tt.indexOf(":")!= -1) {

                                      token=tt;

                                 }
                            }
                         }

                      }



                      if (token.indexOf(":") !=-1){

                                       if ((":" + sm).equals(token)){
                                             test=true;
                                        }
		      }

                }

                if (!test) {

          	  error = new StringBuffer(MessageFormat.format(bundle.getString("metric"),sm));
                  if (errors == null) {

                     errors=error;

                  } else {

                     errors=errors.append(error);

                  }

                  valid=false;
                }

            }

        }


        return errors;

    }


    /**
     * Works the other way from checkextra: each ":name" token outside single-quoted literals must
     * match a declared parameter, or a "parameter" message naming it without the colon is
     * appended. Delimiters are returned as tokens, and any token containing a quote flips slittc,
     * so in "x = ':y'" the ":y" lies between two quote tokens and is skipped.
     */
    StringBuffer checkforparams (HashMap m) {

        StringBuffer error=null;

        String ster = (String) m.get("x_expression");

          if (ster.equals("")){

                  if (!empty) {

          	    error = new StringBuffer("<br>Empty Expression.");
                    valid = false;
                    empty=true;

                    return error;
                  } else {

          	    error = new StringBuffer("");
                    valid = false;

                    return error;

                  }

          }

        StringBuffer errors=null;

        StringTokenizer s = new StringTokenizer(ster ," ',()+-*/|=!<>\n\r", true);
        Logger.error(CLASS_ID,"params full=" + ster,null);
        int slittc=0;

        while (s.countTokens() > 0) {

              String token = s.nextToken();

              // Only tokens outside a literal and without a quote are inspected; the continue
              // below keeps them from reaching the quote toggle.
              if (slittc==0 && token.indexOf("'") == -1) {

                Logger.error(CLASS_ID,"params tokencount inside=" + s.countTokens(),null);
		boolean test=false;
                Logger.error(CLASS_ID,"params before=" + token,null);

	        for (int j=0; j< SEP.length;j++){

                        int index=checkseparator(token);

                        if (index !=-1){

                            StringTokenizer tk = new StringTokenizer(token,SEP[index]);

                            while (tk.countTokens() > 0) {

                                 String tt = tk.nextToken();


                                 if (tt.indexOf(":")!= -1) {

                                    token=tt;

                                 }
                            }
                        }

                }

                if (token.indexOf(":") !=-1){

                            Logger.error(CLASS_ID,"params=" + token,null);
                            for (int i=1; i<=length;i++) {

                              String sm = (String) m.get( PARAM_NAME_ARRAY[0] + (new Integer(i)).toString());

                              if ((sm !=null) &&(!sm.equals(""))){

                                 sm=":" + sm;
                                 if (sm.equals(token)){
                                         test=true;
                                 }
                                 Logger.error(CLASS_ID,"params inside=" + sm+"suffix",null);
                                 Logger.error(CLASS_ID,"actual params inside=" + token+"suffix",null);
                              }
                            }

          	            // The message is built for every placeholder but appended only when no
          	            // declared name matched.
          	            error = new StringBuffer(MessageFormat.format(bundle.getString("parameter") ,token.substring(1)));

                            if (!test) {

                                if (errors == null) {

                                            errors=error;

                                } else {

                                         errors=errors.append(error);

                                }

                              valid=false;
                            }
                  }

                continue;
                }

       		// Tokens without a quote inside a literal are skipped; a quote token opens a literal
       		// when none is open and closes it otherwise.
       		if (token.indexOf("'") == -1) {

                  continue;

                } else if (slittc==0) {

                  slittc = 1;

                } else {

                  slittc = 0;

              }

        }

        return errors;

    }

    /**
     * Returns the index of the last SEP entry that occurs in the token, or -1. For "a,b(c", both
     * "," (0) and "(" (2) occur, so it returns 2.
     */
    int checkseparator (String token) {

        int get=-1;

	for (int j=0; j< SEP.length;j++){

           if (token.indexOf(SEP[j]) != -1) {

              get=j;

           }

        }

        return get;

    }


    /**
     * Messages without "ORA-" are returned unchanged. Otherwise the words between the first and
     * second tokens holding "ORA-" are kept, followed by the last token read cut at the first O, R
     * or A character, since the tokenizer treats "ORA" as a set of characters. For example,
     * "ORA-1: bad name" gives "<br> bad name".
     */
    StringBuffer normalize (StringBuffer error) {

                  Object  empty = null;

        	  String el = "" + error;

                  if (el.indexOf("ORA-") == -1){

                      return error;

                  }

        	  StringTokenizer st = new StringTokenizer(el," ");
        	  int test=0;
                  int length=0;
                  String normalized="";

                  while (st.countTokens() > 0){

			String stuff = st.nextToken();

			if (stuff.indexOf("ORA-") != -1) {

                          break;

	        	}
		}

                String stuff = null;

        	while (st.countTokens() > 0){

			stuff = st.nextToken();

    			if (stuff.indexOf("ORA-") != -1) {

                          break;

	        	} else {

                     	  if (stuff.indexOf("ORA-") == -1) {

      	    	      	    Logger.error(CLASS_ID,"STUFF " + stuff,null);

                            normalized=normalized + " " + stuff;

	        	  }
			}
        	}

        	StringTokenizer nulla = new StringTokenizer(stuff,"ORA");

               	stuff = nulla.nextToken();

                Logger.error(CLASS_ID,"STUFF " + stuff,null);

       	  	return new StringBuffer("<br>" + normalized + " " + stuff);

    }


	  /**
	   * Returns -1 for null or non-numeric input, so a real "-1" looks the same as a failure.
	   */
	  public int parseInt( String theInt ) {

       		int i = -1;
       		try {

          		i = Integer.parseInt( theInt );

       		}
                catch( NumberFormatException nfe ) {

          		i = -1;

       		}
       		return i;

  	  }


	/**
	 * Channel callback for the agent's reply. A null event is ignored. A new MetricResultHandler
	 * parses the reply and sets valid and sperrormessage. Parse errors are only logged, while a
	 * read failure also marks the request invalid with the "noconnect" text.
	 */
	public void receive(ChannelEvent evt) {

	if(evt == null)
                {
                        return;
                }

                Parser xmlParser = Controller.getXmlParser(true);

                xmlParser.setDocumentHandler(new MetricResultHandler());

                Logger.debug(CLASS_ID, "Event Data= " + evt, null);

                try
                {
                        xmlParser.parse(new InputSource( evt.getReader()));
                }
                catch(SAXException se)
                {
                        // report SAXExceptions
                        Logger.error(CLASS_ID, "Metric Agent sent not well or valid formed document.", se);
                }
                catch(IOException ioe)
                {
                        Logger.error(CLASS_ID, "Failed to read the reply from the channel.", ioe);
                        valid = false;
                        errormessage = new StringBuffer(bundle.getString("noconnect"));
                }
                catch(Exception e)
                {
                        Logger.error(CLASS_ID, "Exception!", e);
                }
    }

    /**
     * Always returns null.
     */
    public Exception getLastException() {
           return null;
    }

        /**
         * RESULT marks the request valid. EXCEPTION marks it invalid and collects its character
         * data, which becomes sperrormessage when the element closes. ROWDATA text is buffered but
         * not stored anywhere when the element ends.
         */
        class MetricResultHandler implements DocumentHandler
        {

                StringBuffer rowData;
                String name;
                boolean firstField = true;
                int maxField = 1;
                int exceptionCode;
                HashMap map;


                /** Called when document parsing set its location field.
                */
                public void setDocumentLocator(Locator locator)
                {
                }

                /**
                 *   Called when document parsing starts.
                 */
                public void startDocument() throws SAXException
                {
                        Logger.debug(CLASS_ID,"A new result set arrived from Metric Agent.", null);
                }

                public void endDocument() throws SAXException
                {

                }

                /**
                 *   Called when a start tag is found.
                 */
                public void startElement(String tag, AttributeList attrs) throws SAXException
                {
                        if(METRIC_TAG.equals(tag))
                        {
                                name = attrs.getValue(NAME_ATTR);
                        }
                        else if(ROWDATA_TAG.equals(tag))
                        {
                                rowData = new StringBuffer(100);
                        }
                        else if(FIELD_TAG.equals(tag))
                        {

                        }
                        else if (META_TAG.equals(tag))
                        {

                        }
                        else if(RESULT_TAG.equals(tag))
                        {
                                valid=true;

                        }
                        else if(EXCEPTION_TAG.equals(tag))
                        {


                                //Since we have a exception we need to send it from here
                                valid=false;

                                rowData = new StringBuffer(100);

                                //The try catch is put so that there is no SAX exception thrown
                                //when the CODE attribute is not a number
                                try {
                                        // A CODE attribute that is missing or non-numeric makes
                                        // parseInt throw NumberFormatException, so the code
                                        // becomes 0 instead of parsing failing.
                                        this.exceptionCode = Integer.parseInt(attrs.getValue(CODE_ATTR));
                                }
                                catch(NumberFormatException ne)
                                {
                                        //This attribute is not valid it is not a int which it is suppose to be
                                        this.exceptionCode = 0;
                                }
                        }
                }

                public void endElement( String tag ) throws SAXException
                {
                        if(ROWDATA_TAG.equals(tag))
                        {
                        }
                        else if(META_TAG.equals(tag))
                        {
                        }
                        else if(EXCEPTION_TAG.equals(tag))
                        {
                              // The buffer is handed to the outer field, and nulling it stops
                              // later text from being appended to that message.
                              sperrormessage=rowData;

                              rowData = null;
                        }
                }

                public void characters(char ch[], int start, int length) throws SAXException {
                        // Text outside ROWDATA or EXCEPTION is dropped, because no buffer exists
                        // then.
                        if(rowData == null) {

                        }
                        else {
                        rowData.append(ch, start, length);
                        }
                }

                public void ignorableWhitespace(char ch[], int start, int length) throws SAXException
                {
                characters(ch, start, length);
                }

                public void processingInstruction(String a, String b) throws SAXException
                {

                }

                public String getRowData()
                {
                        return rowData.toString();
                }
        }

    /**
     * Set by getChannel; when it is null, sendResponse reports "no-channel" instead of sending.
     */
    private CommunicationChannel communicationChannel = null;

    /**
     * Reset on each validateIt call and set true only when the reply contains RESULT.
     */
    private boolean valid = false;
    /**
     * Number of parameter records parsed by put_in_hash; loops over the parameters run from 1 to
     * this value.
     */
    int length=0;
    int enterprise_id=0;
    /**
     * Records that the empty-expression message was already produced in this call, so it is not
     * added twice.
     */
    private boolean empty=false;


    // xml message element and attribute names

    static final String RESULT_TAG = "RESULT";
    static final String FIELD_TAG = "FIELD";
    static final String META_TAG = "META";
    static final String EXCEPTION_TAG = "EXCEPTION";
    static final String ROWDATA_TAG = "ROWDATA";
    static final String NAME_ATTR = "NAME";
    static final String ORDER_ATTR = "ORDER";
    static final String TYPE_ATTR = "TYPE";
    static final String CODE_ATTR = "CODE";
    static final String METRIC_TAG = "METRIC";
    /**
     * errormessage holds transport or exception text; sperrormessage holds parameter-check or
     * agent EXCEPTION text and takes precedence in validateIt.
     */
    StringBuffer errormessage;
    StringBuffer sperrormessage;

    /**
     * Separators used to peel tokens apart in the parameter checks; "\n\r" is a two-character
     * entry.
     */
    private String[] SEP = { ",", "'", "(", ")", "+", "-", "*", "/", "|", "=", "!", "<", ">", "\n", "\r", "\n\r" };

    /**
     * Supplies the standard, no-channel, disconnect, noconnect, metric and parameter texts; set on
     * each validateIt call.
     */
    ResourceBundle bundle = null;

    static final String CLASS_ID = "Validatesql";


}

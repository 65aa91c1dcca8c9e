/*
 * Validates a user-entered SQL expression for a popup page, first against its declared parameters
 * and then through an external agent reached over a communication channel. producePageData shows a
 * waiting page. validateFormData then parses the parameter rows from the request, checks that the
 * declared names and the :name tokens in the expression agree, and loads the application's
 * connection details and date format from the database. It then has sendResponse substitute the
 * values and send an XML validate command. The agent's reply comes back through receive, whose
 * MetricResultHandler sets valid and errormessage. These instance fields, with length, empty and
 * app_format, carry state between the steps, so put_in_hash must run before the checks and
 * substitute, and get_xml must run before checkdate.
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
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * The instance registers itself as the listener when it sends a command, so the agent's reply is
 * delivered to receive on this same object and updates its fields.
 */
public class Validatepopup extends BaseFormProcessor implements ChannelListener {
  private CommunicationChannel communicationChannel = null;
  /**
   * Set true only by a RESULT element in the agent reply; set false by the checks, by failed
   * lookups, by send failures and by EXCEPTION replies.
   */
  private boolean valid = false;       // indicates validation result
  /**
   * Number of parameter rows parsed by put_in_hash; the checks and substitute walk the keys
   * parm_name1 through parm_name<length>.
   */
  int length = 0;
  /**
   * Set once the empty-expression message has been issued, so checkextra and checkforparams, which
   * both run on the same request, report it only once; producePageData resets it.
   */
  private boolean empty = false;

  /**
   * Accumulated HTML error text shown in .err_alert; null means no error so far, which is what
   * lets validateFormData go on to the database lookups and the agent.
   */
  StringBuffer errormessage;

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
   * Separators searched by checkseparator; their order matters because the highest matching index
   * wins.
   */
  private static final String SEP[] = {",","'","(",")","+","-","*","/","|","=","!","<",">","\n","\r","\n\r"};
  /**
   * Shared input format for date parameters; checkdate locks it because SimpleDateFormat is not
   * thread-safe.
   */
  public static final SimpleDateFormat CSV_DATE_FORMAT = new SimpleDateFormat("MMM-dd-yyyy",Locale.US);
  /**
   * Date format of the target database, loaded by get_xml and used by checkdate; it stays null
   * until a lookup succeeds.
   */
  DateFormat app_format = null;
  
  private static final String CLASS_ID = "Validatepopup";
  /**
   * Loaded by getChannel from the DTDURL property; when non-null the agent command gets a DOCTYPE
   * pointing at it.
   */
  String dtdUrl;
  /**
   * Creates the processor as a popup page.
   */
  public Validatepopup() {
    setPopup(true);
  }

  /**
   * Gets data from url string and produces initial result
   * @return collection to be used as template parameters
   */

  HashMap producePageData() {


    // Clearing the shared session map keeps values from an earlier validation out of the wait
    // page.
    HashMap ret = getSessionData();
    ret.clear();
    // Resetting here lets the empty-expression message appear again on the next validation.
    empty=false;
    ret.put("x_error_message", "Validating Infolet.  Please wait...");
       // flag N marks the waiting state; validateFormData later sets Y for valid and E for invalid
       // or failed.
       ret.put("flag", "N");

      ret.put(".buttons", "");
    ret.put(".err_alert", "");

   // Only Internet Explorer gets the no-cache meta tags; other browsers get an empty placeholder.
   if (isIE())
   ret.put(".cache", "<meta http-equiv=\"Expires\" content=\"0\"> \n <meta http-equiv=\"pragma\" content=\"no-cache\">");

   else
   ret.put(".cache", "");

    return ret;
  }

  /**
   * Retreives current data from ret and validates it.  It adjusts this data if necessary.
   * @return collection to be used as template parameters
   */

  HashMap validateFormData() {

	    SessionHelper session = getSessionData();
        Connection conn = null;
        // Request parameters are merged into the session map; this also sets length, which both
        // checks below depend on.
        HashMap ret = put_in_hash(session);
        try {

            conn = getDefaultConnection(CLASS_ID, false);

       // checkextra reports declared parameters missing from the expression, and checkforparams
       // reports :names in the expression with no declared parameter; the two messages are
       // concatenated.
       errormessage=checkextra(ret);
       // IF THE FIELD NAME PARAMETERS IS NOT EMPTY THEN MAKE SURE ALL THE PARAMETERS
       // IN THE EXPRESSION MATCH THE PARAMTER FIELD NAME REQUIREMENTS
         StringBuffer b = checkforparams(ret);
         if (b!= null) {

            if (errormessage != null)
            errormessage=(errormessage.append(b));
            else
           errormessage =b;
        }

         // put_in may set errormessage, so the same null test is repeated before get_xml and the
         // agent call.
         if (errormessage==null) {
           put_in(ret, conn);
         }
         if (errormessage==null) {
           // get_xml loads the date format that substitute uses through checkdate, so it must run
           // before sendResponse.
           get_xml(ret, conn);
           sendResponse(ret);
            if (!valid) {
                errormessage=normalize(errormessage);
            }
        }
            // valid is whatever the checks, the lookups and receive left it; the error text is not
            // shown when the result is valid.
            if(valid) {
                ret.put("x_error_message", getResource().getString("valid"));
                ret.put("valid","Y");
                ret.put(".buttons", "");
                   ret.put("flag", "Y");
                  ret.put(".err_alert", "");
            }
            else{
             ret.put("x_error_message", getResource().getString("invalid"));
             ret.put(".err_alert", ""+errormessage);
                // Only an invalid result gets an OK button, which closes the popup window.
                ret.put(".buttons", "<td colspan=\"7\">  <div align=\"right\">&nbsp;&nbsp; <a href=\"#\" onClick=\"window.close()\"><img src=\""+imgRoot+"/buttons/button_ok.gif\" border=\"0\" width=\"56\" height=\"21\"></a></div> </td>");

            ret.put("valid","N");
            ret.put("flag", "E");
            }
            } catch (Exception e) {
            // An unexpected failure puts the exception itself into the page and marks the result
            // U, distinct from Y and N.
            ret.put("x_error_message", e);
            ret.put(".err_alert", "");
            ret.put("valid","U");
            ret.put("flag", "E");
    		return ret;
        }
        finally    {
            // Runs on every path, including the early return from the catch, so the connection is
            // always handed back.
            returnConnection(conn);
        }

    return ret;
  }

  /**
   * @return template file name that handles first time invocation of servlet
   */


  String getTemplateName() { return "validate_popup_template.htm"; }
  String getSubmitPage() {return "Submitnclose";}
  String getCancelPage() {	return "Submitnclose";}
  String getExpiredPage(){return "Expiredpopup";}

   /**
    * Resolves the agent channel from the given agent name, the SQL_CHANNELNAME property and the
    * fixed name SQL channel. On failure it only logs, leaving communicationChannel as it was;
    * sendResponse then treats a null channel as not found.
    */
   protected void getChannel(String name) {
    try {
      communicationChannel = Utils.resolveChannel(name,
	    Controller.getProperty("SQL_CHANNELNAME"), "SQL channel"
      , true, false);
    } catch (Exception ex) {
      Logger.error(CLASS_ID, "Neither of channels " + name + ", "
	  + Controller.getProperty("SQL_CHANNELNAME") + ", " + "SQL channel"
	  + " could be found or connected.", ex);
    }
   	 // Reloaded on every call, whether or not the channel was found.
   	 dtdUrl = Controller.getProperty("DTDURL");
  }

  		    HashMap put_in_hash(HashMap h) {
		        String paramStrings[] = getStringParameterValues("x_param_string");
		        String paramString;
                        int i = 0;
	  			StringTokenizer st;
		        if (paramStrings != null) {
                         // Only the first value of the request parameter is used.
                         paramString = paramStrings[0];
                           st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(paramString),"\u00A2");

		           // if there are no tokens via replace method then the param string is empty.
				   if (Bringparammetricpopup.replacewithdecoded(paramString).equals("\u00A2") || Bringparammetricpopup.replacewithdecoded(paramString).equals(""))
	  				  i=0;
                   else
                   while(st.countTokens() > 0)  {
                      i +=1;
                      String  paramRow=st.nextToken();
		              StringTokenizer t=new StringTokenizer(paramRow,"\u00A3");
		    		  String value="";
			          // Fields beyond the four names are ignored, and a short row leaves its later
			          // keys unset.
			          for (int j = 0; j < PARAM_NAME_ARRAY.length && t.hasMoreTokens(); j++) {
		          	      value = t.nextToken();
			         	  // A field of #* stands for an empty value.
			         	  if (value != null && value.equals("#*")) {
                                        value="";
                                        }
                                  h.put(PARAM_NAME_ARRAY[j] + i, value);
                          }
                  }//end of st
           } else   i=0;

           // Zero when the parameter is absent or decodes to nothing, which makes every later
           // 1..length loop do nothing.
           length = i;
           h.put("x_application_id",getStringParameterValue("x_application_id"));
          h.put("x_expression",getStringParameterValue("x_expression"));
        return h;
       }//end of method
   /**
    * Field order within a row: name, type, value, mode.
    */
   private String PARAM_NAME_ARRAY[] = {
   "parm_name", "parm_type", "parm_value","parm_mode"}
  ;


   /**
    * Looks up the target database type and connection details for x_application_id, scoped to the
    * enterprise id held in the HTTP session. Any exception, such as reading a row that is not
    * there, becomes an HTML-encoded errormessage with valid false, which stops validateFormData
    * before get_xml.
    */
   HashMap put_in(HashMap h, Connection conn) {
     ResultSet  rs = null;
     PreparedStatement ps = null;
     String x_app_id = (String)h.get("x_application_id");
     // This runs before the try, so a missing or non-Integer session value propagates to
     // validateFormData, which reports it with valid U.
     int jLocn =((Integer) getSession().getValue("enterpriseid")).intValue();
       try{
           ps = conn.prepareStatement("select database_type from si_ent_applications_active_v where enterprise_id="+jLocn+" and application_id=?");
           ps.setString(1, x_app_id);
           rs = ps.executeQuery();
           rs.next();
           h.put("DATABASETYPE",rs.getString("database_type"));
            /*********************** release resources of closeable objects **********************/
            SQLHelper.closeStatement(ps);
            SQLHelper.closeResultSet(rs);

           ps = conn.prepareStatement("select database_url, db_login, db_password, LITE_AGENT_NAME from si_ent_applications where application_id=?");
           ps.setString(1, x_app_id);
           rs = ps.executeQuery();
           rs.next();
           h.put("URL",rs.getString("database_url"));
           h.put("LOGIN",rs.getString("db_login"));
           h.put("PASSWORD",rs.getString("db_password"));
           // The agent name, read by column position, picks the channel in sendResponse.
           h.put("LITE_AGENT_NAME",rs.getString(4));
        } catch(SQLException e){
                 h.put(".err_alert",e);
                 errormessage = new StringBuffer(HttpUtils.htmlEncode(String.valueOf(e)));
                 valid = false;
                 return h;
       }
        catch(Exception e){
             h.put(".err_alert",e);
             errormessage = new StringBuffer(HttpUtils.htmlEncode(String.valueOf(e)));
             valid = false;
 	         return h;
       }
       finally {
            /*********************** release resources of closeable objects **********************/
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
      }
   return h;
   }

   /**
    * Reads the driver XML for the application's database type and version and turns it into
    * app_format through Metric.parseDriverInfo. Failures only put the exception into .err_alert.
    * app_format keeps its previous value, and if that is null, checkdate falls back to NULL.
    */
   HashMap get_xml(HashMap h,Connection conn) {
   ResultSet rs = null;
   PreparedStatement ps = null;
   String x_app_id = (String)h.get("x_application_id");
   int jLocn =((Integer) getSession().getValue("enterpriseid")).intValue();
   try{
         ps = conn.prepareStatement("select b.xml from si_ent_applications_active_v a, SI_DATABASE_DRIVERS b where a.enterprise_id="+jLocn+" and a.application_id=? and a.database_type=b.database_type and a.database_version=b.database_version");
         ps.setString(1, x_app_id);
         rs = ps.executeQuery();
         rs.next();
         app_format = Metric.parseDriverInfo(rs.getString(1));
   } catch(SQLException e){
     h.put(".err_alert",e);
     return h;
    }
    catch(Exception e){
            h.put(".err_alert",e);
            return h;
    }
    finally {
        /*********************** release resources of closeable objects **********************/
        SQLHelper.closeResultSet(rs);
        SQLHelper.closeStatement(ps);
    }
    return h;
   }

   /**
    * Converts a parameter date given in CSV_DATE_FORMAT into the target database's format. Values
    * containing sysdate, SYSDATE or Sysdate skip the conversion and are returned unchanged. Any
    * parse or format failure, including a null app_format, gives the literal NULL.
    */
   public String checkdate(String p_val)
  {
  String formateddate="";
  if ((p_val.indexOf("sysdate")!=-1)||(p_val.indexOf("SYSDATE")!=-1)||(p_val.indexOf("Sysdate")!=-1)){
   }else{
  try {
        java.util.Date df;
        synchronized (CSV_DATE_FORMAT) {
          df = CSV_DATE_FORMAT.parse(p_val);
        }
        formateddate=app_format.format(df);
       } catch (Exception e) {
              formateddate="NULL";
              }

     return formateddate;
  }
  return p_val;
  }

 /**
  * Builds the agent's XML validate command after substituting the parameter values, then sends it
  * on the resolved channel with this instance as listener. Oracle databases get a VALIDATE
  * element; every other type, including a missing type, gets a SQL element in MODE VALIDATE.
  * Failures replace errormessage with a resource message and set valid false; nothing here sets
  * valid true.
  */
 private HashMap sendResponse(HashMap h) {
    String metricName = "DUMMYNAME";
    try {

	      StringBuffer agent_command = new StringBuffer(400);
              agent_command.append("<?xml version=\"1.0\"?>");

              String expression = (String)h.get("x_expression");
	      /* Values are formatted exactly as in a SQL string.
               * This will replace all instances of :<name> with value in quotes if string or number if number
	       * First longest names are processed to workaround with substitution of, for instance, :time2/:time1 if time1 is a subsring of :time2
	       */
              expression = substitute(h, expression);

	      if (dtdUrl != null) {
                agent_command.append("<!DOCTYPE METRIC SYSTEM \"");
		agent_command.append(dtdUrl);
		agent_command.append("\">");
	      }

              // The channel is chosen per application from the agent name read by put_in.
              getChannel((String)h.get("LITE_AGENT_NAME"));
              String db_type = (String)h.get("DATABASETYPE");

	          if (db_type != null) {
                    // oracle Validate Command
                    if (db_type.toUpperCase().equals("ORACLE")) {
                        Logger.debug(CLASS_ID, "Doing a Validate", null);
                        // URL, credentials and expression are HTML-encoded so that quotes and
                        // angle brackets cannot break the element or its attributes.
                        agent_command.append("<METRIC NAME=\"" + metricName + "\">")
                        .append("<VALIDATE URL=\"" + HttpUtils.htmlEncode("" + h.get("URL")) + "\"\n")
                        .append(credentialsToStringAttr(h))
                        .append(">")
			.append(HttpUtils.htmlEncode(expression))
                        .append("</VALIDATE></METRIC>");
                    } else {
                        //QUERY MODE VALIDATION
                        agent_command.append("<METRIC NAME=\"" + metricName + "\" MODE=\"VALIDATE\">")
                        .append("<SQL ")
                        .append("URL=\"" + HttpUtils.htmlEncode("" + h.get("URL")) + "\"\n")
                        .append(credentialsToStringAttr(h))
                        .append(">")
			.append(HttpUtils.htmlEncode(expression))
                        .append("</SQL>")
			.append("</METRIC>");
                    }
                }
               else  {
                    // transierntly assues this is a non-oracle connection
                    agent_command.append("<METRIC NAME=\"" + metricName + "\" MODE=\"VALIDATE\">")
	                  .append("<SQL ")
                      .append("URL=\"" + HttpUtils.htmlEncode("" + h.get("URL")) + "\"\n")
                      .append(credentialsToStringAttr(h))
                      .append(">")
		      .append(HttpUtils.htmlEncode(expression))
                      .append("</SQL>")
		      .append("</METRIC>");
	         }

                 // Set when no channel was resolved, or when the channel is still disconnected
                 // after one reconnect attempt; both cases end in the no-channel message.
                 boolean channelnotfound = false;
	         if (this.communicationChannel != null) {
			// After clearing, only the agent reply through receive or the branches below can set a
			// new message.
			errormessage = null;
			if(false == this.communicationChannel.isConnected()){
				Logger.warning(CLASS_ID, "Communication channel is disconnected, an attempt to connect it will have been made.", null);
				this.communicationChannel.connect(true);
			}
			if(this.communicationChannel.isConnected()){
  	                        communicationChannel.send(agent_command.toString(),this);
        	                // the command carries the database credentials, so it is not logged
        	                Logger.debug(CLASS_ID, "Sent validate command"
				   + "\n for DBType: " + db_type, null);
			} else {
				// in case of connection exception
				// we need to mark expression as incorrect and show an error message
				channelnotfound = true;
	                }
			} else {
				// in case of null channel passed to this method
				// we need to mark expression as incorrect and show an error message
				channelnotfound = true;
			}
	           if(channelnotfound){
			errormessage = new StringBuffer(MessageFormat.format(getResource().getString("no-channel"), "SQL channel", Controller.getProperty("SQL_CHANNELNAME")));
              Logger.error(CLASS_ID, errormessage.toString(), null);
       	      h.put("Errmsg", errormessage);

          }
   } catch(DisconnectedException e) {
   	    // A DisconnectedException gets the disconnect message; every other exception, including a
   	    // non-numeric parameter type from substitute, gets noconnect.
   	    h.put("Errmsg", e);
   	    valid = false;
            errormessage = new StringBuffer(getResource().getString("disconnect"));
    	    Logger.error(CLASS_ID, "", e);
    }
   catch(Exception ie) {
     Logger.error(CLASS_ID, "Exception caught", ie);

			h.put("Errmsg", ie);
			valid = false;
      Logger.error(CLASS_ID, "", ie);

                      errormessage = new StringBuffer(getResource().getString("noconnect"));
    	}

    return h;
}


   /**
    * Returns USER and PSWDENC attribute text for the command element, each followed by a newline.
    * A null LOGIN or PASSWORD omits that attribute, so both null gives an empty string.
    */
   protected String credentialsToStringAttr( Map h) {
   return new StringBuffer()
               .append((h.get("LOGIN") != null) ? ("USER=\"" + HttpUtils.htmlEncode((String)h.get("LOGIN"))) + "\"\n" : "")
               .append((h.get("PASSWORD") != null) ? ("PSWDENC=\"" + HttpUtils.htmlEncode((String)h.get("PASSWORD"))) + "\"\n" : "")
               .toString();

   }
  /*
   * Replaces each :name in the expression with the value of its parameter.
   *
   * This works by sorting all parameter names from longest to shortest, so a longer
   * name is replaced before a shorter name that matches its beginning.
   */

   String substitute(HashMap h, String q)
  {
    String expr = q;
    // Arrays are 1-based to match the numbered parm_* keys; slot 0 is never used.
    String parm_names[] = new String[length + 1];
    String parm_values[] = new String[length + 1];
    int parm_order[] = new int[length + 1];

     for (int i = 1; i <= length; i++) {
         String n = (String) h.get("parm_name" + i);
        parm_names[i] = n;
          if (null != n && !n.equals("")) {
            String v = (String) h.get("parm_value" + i);
            // parm_type must be an integer string; a non-numeric value throws
            // NumberFormatException, which reaches sendResponse's catch.
            int t = Integer.parseInt((String) h.get("parm_type" + i));

            parm_values[i] = v;
            parm_order[i] = t;
          }
      }

    /*
     * Sort all arrays using simple bubble sort. Not creative, not fast, but simple... # of names anyway is not going to be big
     */
    for (int i = 1; i <= length - 1; i++) {
        // Pairwise exchange that puts longer names first, swapping only when both names are
        // non-empty, so blank rows stay in place. For example, time and time2 end up as time2,
        // time, so :time2 is replaced before :time could consume its prefix.
        for (int j = i + 1; j <= length; j++) {
             String iname = parm_names[i], jname = parm_names[j], ivalue = parm_values[i], jvalue = parm_values[j];
             int iorder = parm_order[i], jorder = parm_order[j];

            if (iname != null && jname != null && !"".equals(iname) && !"".equals(jname) && iname.length() < jname.length()) {
	      parm_names[i] = jname;
              parm_names[j] = iname;

              parm_values[i] = jvalue;
              parm_values[j] = ivalue;

		  parm_order[i] = jorder;
              parm_order[j] = iorder;

             }

          }

      }

    for (int i = 1; i <= length; i++) {

      String n = parm_names[i];
      if (n != null && !n.equals("")) {
        String v = parm_values[i];
        Logger.debug(CLASS_ID, "-substitute- name, value " + n + ", " + v, null);
             // A missing value is treated as empty, which selects the per-type default below.
             if (v==null) v="";
             // Types 1 and 4 are quoted strings with default a, type 2 is a date with default
             // NULL, and type 3 is inserted bare with default 1; any other type leaves :name in
             // place.
             switch (parm_order[i]) {
              // A non-empty value goes through SQLHelper.stringQuote and is then wrapped in single
              // quotes; the default a is wrapped without it.
              case 1  :   if (v.equals(""))  v="a";
                          else v = SQLHelper.stringQuote(v);
                          if((expr.indexOf(":" + n) != -1))
                           expr = findnsub(expr, n, "\'" +  v + "\'");
                          break;

           case 2  :   if (v.equals("")) v="NULL";
                       else
                       v = checkdate(v);
                       if((expr.indexOf(":" + n) != -1))
                       expr = findnsub(expr, n, v);
                       break;

            // Numbers are inserted without quotes or escaping.
            case 3  :  if (v.equals("")) v="1";
                       if((expr.indexOf(":" + n) != -1))
                       expr = findnsub(expr, n, v);
                       break;

            case 4 :
                      if (v.equals(""))  v="a";
                      else
                      v = SQLHelper.stringQuote(v);
                     if((expr.indexOf(":" + n) != -1))
                      expr = findnsub(expr, n, "\'" +  v + "\'");
                     break;



		}//switch

	  }
      }
        Logger.debug(CLASS_ID, "SUBSTITUTED STRING=" + expr, null);
       return expr;
  }



  /**
   * Replaces every occurrence of :n in s with v, recursing on the text after each match. For s =
   * a=:x or b=:x, n = x and v = '1', the result is a='1' or b='1'. A longer name starting with n,
   * such as :xy, also matches and becomes '1'y, which is why substitute handles longer names
   * first.
   */
  static String findnsub(String s, String n,  String v){
   String ret = null;
        int  i = n.length(),j= s.length();
        if(s.indexOf(":"+n)==-1) return s;
        else {
        /*
         * Find the beginning of :<name> string
         */
   ret = s.substring(0, s.indexOf(":" + n));
     // Skips the colon plus the i characters of the name before recursing on the rest.
     s = s.substring(s.indexOf(":" +n)+i+1,j);
        return(ret+ v + findnsub(s,n,v));
        }

           }


   /**
    * For each declared non-blank parameter name, reports it when :name is not an exact token of
    * the expression. Tokens are split on spaces and operators, and any token still holding a
    * separator is narrowed to its last piece containing a colon. An empty expression returns the
    * Empty Expression message the first time and an empty buffer afterwards, both with valid
    * false.
    */
   StringBuffer checkextra(HashMap  h) {

          StringBuffer b = null;
          String exp=(String)h.get("x_expression");

	// x_expression must be non-null here; a null would throw, and validateFormData's catch would
	// report it.
	if(exp.equals("")){
    		if(!this.empty) {
			b = new StringBuffer("<br>Empty Expression.");
			valid = false;
			empty = true;
			return b;
	        }
		b = new StringBuffer("");
		valid=false;
		return b;
	}
       for (int i = 1; i <= this.length; i++) {
	          String param_Name=(String)h.get("parm_name"+(new Integer(i)).toString());
        // check to see and don't display a message when the parameter name is blank
             if (param_Name != null && !param_Name.equals("")) {
                boolean param_mismatch=false;
	  		StringTokenizer t = new StringTokenizer(exp," ,()+-*/|=!<>\n\r");
     	        Logger.debug(CLASS_ID, "params full=" + exp, null);
			  while ((t.countTokens() > 0)) {
                  String  token=t.nextToken();
     	          Logger.debug(CLASS_ID, "params tokencount inside=" + t.countTokens(), null);
     	          Logger.debug(CLASS_ID, "params before=" + token, null);
                  // Repeated SEP.length times so that a token holding several separators is
                  // narrowed once per pass; for example, ':x' is split on the quote and becomes
                  // :x.
                  for (int count=0;count<SEP.length;count++) {
                 int index = checkseparator(token);
                 if (index != -1){
                  StringTokenizer parts = new StringTokenizer(token, SEP[index]);
	      	   while(parts.countTokens() > 0) {
                   String tmp = parts.nextToken();
                      if (tmp.indexOf(":")!=-1)
                        token=tmp;
                   }
               }
             }

        if ((token.indexOf(":")!=-1))
          {

          // true here means the parameter was found in the expression.
          if ((":" + param_Name).equals(token))
          param_mismatch=true;
      }
	       }

		if(param_mismatch==false) {
          //the metric/paramter in the expression does not match
          //fields in param_name param_information in the pop up page

                StringBuffer temp = new StringBuffer(MessageFormat.format(getResource().getString("metric"), HttpUtils.htmlEncode(param_Name)));
	       if (null == b) {
			b = temp;
		    }else {
			 b.append(temp);
			}
                   valid = false;
		}
            }
         }
       return b;

   }

   /**
    * Reports each :name token in the expression that matches no declared parameter, skipping
    * tokens inside single-quoted literals. i is 1 while inside a literal and flips whenever a
    * token holds an odd number of quotes. For name = 'a :x b', the token 'a opens the literal, :x
    * is skipped and b' closes it, so :x is not reported.
    */
   StringBuffer checkforparams(HashMap  h) {
          StringBuffer b = null;
          String exp=(String)h.get("x_expression");
       // Because checkextra runs first and sets empty, an empty expression is reported once, and
       // this call returns an empty buffer.
       if(exp.equals("")){
    if(!this.empty) {
		b = new StringBuffer("<br>Empty Expression.");
		valid = false;
	        empty = true;
		return b;
	}
		b = new StringBuffer("");
		valid=false;
		return b;
       }

  StringTokenizer t = new StringTokenizer(exp," ,()+-*/|=!<>\n\r");

   int i = 0;
   Logger.debug(CLASS_ID, "params full=" + exp, null);
   while ((t.countTokens() > 0))
   {

    String  token= t.nextToken();
    // to determine whether its a string or not
    if(i==0 && token.indexOf("'")==-1)
   {
    Logger.debug(CLASS_ID, "params tokencount inside=" + t.countTokens(), null);
    boolean param_mismatch=false;
    Logger.debug(CLASS_ID, "params before=" + token, null);
      // Same separator narrowing as in checkextra.
      for (int counter=0;counter<SEP.length;counter++) {
       int index = checkseparator(token);
       if (index != -1) {
       StringTokenizer parts = new StringTokenizer(token, SEP[index]);
	      while(parts.countTokens() > 0) {
           String tmp = parts.nextToken();
              if (tmp.indexOf(":")!=-1)
              token=tmp;
               }
       }
       }//end of separator loop

  if ((token.indexOf(":")!=-1))
      {

       Logger.debug(CLASS_ID, "params=" + token, null);

        // The token is compared with every declared name; one exact match is enough.
        for (int count=1;count<=this.length;count++) {
                String param_Name=(String)h.get("parm_name"+(new Integer(count)).toString());
            if (param_Name != null && !param_Name.equals("")) {

                 String param_Name1=":"+param_Name;
                 if (param_Name1.equals(token))
                       param_mismatch=true;
                 Logger.debug(CLASS_ID, "params inside="+param_Name1+"suffix", null);
                 Logger.debug(CLASS_ID, "actual params inside="+token+"suffix", null);

        }//if (param_Name != null && !param_Name.equals(""))

        }//end of for

	if(param_mismatch==false) {
          //the metric/paramter in the expression does not match
          //fields in param_name param_information in the pop up page
          // the leading ':' is cut off so the message
          // indicates which param is missing
        StringBuffer temp = new StringBuffer(MessageFormat.format(getResource().getString("parameter"), HttpUtils.htmlEncode(token.substring(1))));
	if (null == b) {
			b = temp;
		}
		else {
			 b.append(temp);
			}
        valid = false;
        }
     }//end of if
    // Tokens handled here held no quote, so they could never flip the literal state.
    continue;
  }//if((i==0)
   if (oddQuotes(token)) i = (i == 0) ? 1 : 0;
   }//end of while
   return b;
   }


  /**
   * True when s holds an odd number of single quotes: 'a gives true, 'a' gives false.
   */
  private static boolean oddQuotes(String s) {
    boolean odd = false;
    for (int k = 0; k < s.length(); k++) {
      if (s.charAt(k) == '\'') odd = !odd;
    }
    return odd;
  }

  /**
   * Returns the highest SEP index whose entry occurs in st, or -1 if none. For text containing
   * \n\r, the combined entry at the end wins over the single characters.
   */
  static int checkseparator(String st)
  {
  int index=-1;
      int id=0;
      while(id<SEP.length)
      { if(st.indexOf(SEP[id])!=-1)
        index=id;
        id++;
      }
      return index;
  }


  /**
   * Shortens database error text that contains an ORA- code. Tokens up to and including the first
   * one holding ORA- are dropped, and the following words are kept until the next ORA- token or
   * the end. The stopping token is split on the characters O, R and A, and its first piece is
   * added when it differs from the token. ORA-00942: table or view does not exist gives table or
   * view does not exist with a leading space. Text without ORA- is returned as is.
   */
  static StringBuffer normalize(StringBuffer b) {
    String s=""+b;

    if(s.indexOf("ORA-")==-1)
	return b;
    StringTokenizer st=new StringTokenizer(s," ");
    String errmsg="";
    // The empty body only consumes tokens up to the first ORA- code.
    while(st.countTokens() > 0  && st.nextToken().indexOf("ORA-")==-1){}
    String tok=null;
    while (st.countTokens() > 0 ) {
	tok=st.nextToken();

	if( tok.indexOf("ORA-")!=-1)
	    break;
    	if( tok.indexOf("ORA-")==-1) {
		Logger.error(CLASS_ID, "STUFF " + tok, null);
	    	errmsg = errmsg +" "+  tok;
	    }
    }
    // When no token follows the first code, the text is returned unchanged.
    if (tok == null) return b;
    String s2=tok;
    StringTokenizer s3 = new StringTokenizer(tok,"ORA");
    String s1= s3.nextToken();

    Logger.debug(CLASS_ID, "STUFF " + s1, null);

    if(!s2.equals(s1))
        errmsg = (errmsg +" "+ s1);
    return new StringBuffer(errmsg);
}

/**
 * Called with the agent's reply; parses it with a fresh MetricResultHandler, which updates valid
 * and errormessage on this instance. A badly formed reply is only logged and leaves valid
 * unchanged, while a read failure marks the result invalid with the encoded exception text.
 */
public void receive(ChannelEvent event) {
    if(event != null) {
        Parser parser = Controller.getXmlParser(true);
        MetricResultHandler handler = new MetricResultHandler();
        parser.setDocumentHandler(handler);

        Logger.debug(CLASS_ID, "Agent response data= " + event, null);
        try {
          parser.parse( new InputSource(event.getReader()));
        } catch (SAXException ex) {
          Logger.error(CLASS_ID, "Metric Agent sent not well or valid formed document.", ex);
        } catch (IOException ex) {
          Logger.error(CLASS_ID, "Agent response could not be read.", ex);
          valid = false;
          errormessage = new StringBuffer(HttpUtils.htmlEncode(String.valueOf(ex)));
        } catch (Exception ex) {
	  Logger.error(CLASS_ID, "Exception!", ex);
        }
    }
} // receive

/**
 * Always null; this listener keeps no exception of its own.
 */
public Exception getLastException() {
  return null;
}

/**
 * SAX handler for the reply: a RESULT element marks the expression valid, and an EXCEPTION element
 * marks it invalid and turns its text into errormessage.
 */
class MetricResultHandler implements DocumentHandler {
  /**
   * Text buffer, non-null only from a ROWDATA or EXCEPTION start until an EXCEPTION end; character
   * data outside it is dropped.
   */
  StringBuffer rowData;
  String name;
  boolean firstField = true;
  int  maxField = 1;
  int exceptionCode;
  HashMap map;

  public void setDocumentLocator(Locator locator) {
  }

  public void startDocument() throws SAXException {
    Logger.debug(CLASS_ID, "A new result set arrived from App Agent.", null);
  }

  public void endDocument() throws SAXException {
  }

  public void startElement(String name, AttributeList attr)
  throws SAXException {
    if (Validatepopup.METRIC_TAG.equals(name)) {
      this.name = attr.getValue(Validatepopup.NAME_ATTR);
    } else if (ROWDATA_TAG.equals(name)) {
      this.rowData = new StringBuffer(100);
    } else if (FIELD_TAG.equals(name)) {
    } else if (META_TAG.equals(name)) {
    } else if (RESULT_TAG.equals(name)) {
      valid = true;
    } else if (EXCEPTION_TAG.equals(name)) {
      valid = false;
      rowData = new StringBuffer(100);
      try {
        // A missing or non-numeric CODE attribute gives 0, since Integer.parseInt throws
        // NumberFormatException for null as well.
        exceptionCode = Integer.parseInt(attr.getValue(CODE_ATTR));
      } catch (NumberFormatException nfe) {
	exceptionCode = 0;
      }
    }
  }

  public void endElement(String name) throws SAXException {
    if (ROWDATA_TAG.equals(name)) {

    } else if (META_TAG.equals(name)) {
	}
	else if (EXCEPTION_TAG.equals(name)) {
          // The collected text is HTML-encoded because it is shown in the page as .err_alert.
          errormessage=(rowData == null) ? null : new StringBuffer(HttpUtils.htmlEncode(rowData.toString()));
          // Reset so that later character data is not appended to this message.
          rowData=null;
      }
  }

    public void characters(char ch[], int start, int length)
    throws SAXException {
      if (rowData == null) return;
      rowData.append(ch, start, length);
    }

    public void ignorableWhitespace(char ch[], int start, int length)
    throws SAXException {
      // Whitespace is kept inside the collected text.
      characters(ch, start, length);
    }

  public void processingInstruction(String target, String data)
  throws SAXException {
  }

  public String getRowData() {
    return rowData.toString();
  }
} // MetricResultHandler class





}

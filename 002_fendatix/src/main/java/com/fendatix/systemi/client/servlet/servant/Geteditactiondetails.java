/*
 * Builds and processes the edit form for one alert action. producePageData loads the action by id,
 * matches its type against the ACTION_TYPE lookup list and fills a per-type field map for the
 * template. validateFormData checks the submitted fields for that type and hands valid input to
 * Createactiondetails. The two methods share state through the instance fields actionType and
 * actionIndex, and through the session map, where producePageData stores the lookup code vector
 * that validateFormData reads back; the page must therefore be produced on this instance before a
 * submit is validated. When a submit yields a message, reloadForm refills the form from request
 * parameters, and helpers build the address list and associated report list for display.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Geteditactiondetails extends BaseFormProcessor {


    /**
     * Tag passed to every Logger call in this class and to getDefaultConnection.
     */
    private static final String CLASS_ID 	= "Geteditactiondetails";
    /**
     * construct the Geteditactiondetails object.
     */

    public Geteditactiondetails() {
        setUseWrapper( true );
    }

    /**
     * getAllowences returns this array, whose single entry is the MANAGE_ALERTS responsibility.
     */
    static final Object ALLOWED_RESPS[] = { ResponsibilitiesHelper.MANAGE_ALERTS };

    protected Object[] getAllowences(){

        return ALLOWED_RESPS;
    }

    protected String getNoParametersPage(){

        // Page name handed to the base class when the request carries no parameters.
        return "Connectionerror";
    }

    // these are the actions display_types
    public static final int EMAIL_ACTION = 1;
    public static final int PAGE_ACTION = 2;
    public static final int FAX_ACTION = 3;
    public static final int RUN_INFOLET_ACTION = 4;
    public static final int ASSIGN_TASK_ACTION = 5;

    /**
     * Set by producePageData from the loaded row and read by validateFormData and reloadForm on a
     * later request, so it holds the right type only while the same instance serves both; its
     * starting value 0 matches no action constant.
     */
    int actionType = 0;
    /**
     * Position of the action's code in the lookup code vector; validateFormData uses it to rebuild
     * the same "<code>field" key the template was first given.
     */
    int actionIndex = 0;


    /**
     * This is the producePageData() method, responsible for setting up
     * the page with the details of the action being edited.
     */


    HashMap producePageData() {
        Connection con = null;
        ResultSet editRS = null;
        ResultSet actTypeRS = null; // a temporary result set needed just to load up the action type
        ResultSet rs = null;
        PreparedStatement pstmt1 = null;
        PreparedStatement pstmt2 = null;
        PreparedStatement pstmt3 = null;


        // The session map is cleared so values from an earlier action do not carry into this page;
        // everything the template needs is put back below.
        HashMap data = getSessionData();
        data.clear();
        Vector localDBVector = null;
        Vector localDBCodeVector = null;
        Vector localVersionVector = null;
        Vector localTypeVector = null;
        data.put("ALR_MNG","_on");

        // The session must already hold userid and enterpriseid, because toString is called on
        // them here, outside the try block.
        String user_id = getSession().getValue("userid").toString();
        data.put( "x_updated_by", user_id);
        data.put( "x_created_by", user_id);
        String ent_id = getSession().getValue("enterpriseid").toString();
        data.put( "x_enterprise_id", ent_id);

        // A missing or non-numeric id leaves id at 0; the string form is still bound in the first
        // query, and only the numeric id goes into the enterprise check further down.
        String actionId = getStringParameterValue("x_action_id");
        int id = 0;
        try {
            id = Integer.parseInt(actionId);
        }

        catch (Exception ex) {
        }

        try {
            con = getDefaultConnection( CLASS_ID, false);

            // Reads the editable columns of the one action, bound to the id string as received.
            String queryS = "select action_run_type,comments, associated_metric_name, associated_metric_id, "+
                    " associated_report_id, associated_report_name, "
                    + " associated_report_user_id, associated_report_user_name, "
                    + " message_text, message_subject,MESSAGE_PRIORITY , "
                    + " action_name,description, "
                    + " RECIPIENT_USERNAME,RECIPIENT_EMAIL, RECIPIENT_FAX, RECIPIENT_PAGE , "
                    + " TASK_NAME, METRIC_NAME, action_type, ATTACHMENT_OPTION, ATTACHMENT_TYPE "
                    + " from si_action_edit_v where action_id=?";

            pstmt3 = con.prepareStatement(queryS);
            pstmt3.setString(1,actionId);
            rs = pstmt3.executeQuery();

            rs.next();

            data.put("x_action_id", actionId);

            // getInt returns 0 for SQL NULL, so an action without an associated report gets the
            // string "0" in the map.
            int assoc_report          = rs.getInt("associated_report_id");
            int assoc_report_user      = rs.getInt("associated_report_user_id");

            data.put("x_action_name", rs.getString("action_name"));

            data.put("x_assoc_metric_id", rs.getString("associated_metric_id"));
            data.put("x_assoc_report_id", String.valueOf(assoc_report));
            data.put("x_assoc_report_user_id", String.valueOf(assoc_report_user));
            data.put("x_description", rs.getString("description"));
            // Search and paging values are passed through so the submit and cancel links return to
            // the same list page.
            data.put("search_name", getStringParameterValue("search_name"));
            data.put("page", getStringParameterValue("page"));
         // Get all of the message pulldown menu values and names

            localDBVector = new java.util.Vector();
            // The meaning and code vectors are filled in parallel, so index i of one belongs to
            // index i of the other; the version and type vectors stay empty and are only exposed
            // to the template.
            localDBCodeVector  = new java.util.Vector();
            localVersionVector = new java.util.Vector();
            localTypeVector    = new java.util.Vector();


            // Loads every action type as code and display meaning; the order of rows here decides
            // the indexes used below.
            pstmt1 = con.prepareStatement("select lookup_code, meaning from si_lookups where lookup_type=?");
            pstmt1.setString(1,"ACTION_TYPE");
            actTypeRS = pstmt1.executeQuery();
            Vector fieldVectors = new Vector(); // a vector to hold pieces of obj[]s of type actionType
            int selectedIndex = 0;
            while (actTypeRS.next()) {
                localDBVector.add(actTypeRS.getString("meaning"));
                localDBCodeVector.add(actTypeRS.getString("lookup_code"));
           }

            // Finds the lookup whose code equals the action's action_type string. For example,
            // with codes "1","2","3" in that order and action_type "2", selectedIndex becomes 1
            // and one field map is built. If no code matches, selectedIndex stays 0 and an empty
            // array is stored under the first code's key.
            for(int i=0; i<localDBVector.size(); i++){
                if (rs.getString("action_type").equals( localDBCodeVector.elementAt(i))) {
                    selectedIndex = i;

                    HashMap fields = new HashMap();
                    // A fresh number from UNIQUE_GEN becomes this field block's uniqueid value.
                    fields.put("uniqueid",Integer.toString(UNIQUE_GEN.nextInt()));
                    addLabelNames( fields );
                    // Kept in the instance field so the later submit validates and redisplays the
                    // same type.
                    actionType = rs.getInt("action_type");

                    String email_recipients =rs.getString("RECIPIENT_EMAIL");
                    String message_text =rs.getString("message_text");
                    String message_subject =rs.getString("message_subject");
                    String recipient_page =rs.getString("RECIPIENT_PAGE");
                    String recipient_fax =rs.getString("RECIPIENT_FAX");
                    String metric_name =rs.getString("METRIC_NAME");
                    int action_run_type =rs.getInt("action_run_type");
                    String task_name =rs.getString("TASK_NAME");
                    String comments =rs.getString("comments");
                    String recipient_user_name =rs.getString("RECIPIENT_USERNAME");
                    String assoc_metric_name = rs.getString("associated_metric_name");
                    rs.getString("associated_report_name");
                    rs.getString("associated_report_user_name");


                    // In each branch a stored value of "." is handled like null: its key is left
                    // out, so the template shows an empty input. An action_run_type of 1 marks the
                    // critical checkbox.
                    switch (actionType) {

                        case EMAIL_ACTION:

                            // Stored addresses may carry "name:" prefixes, which are stripped for
                            // display by removePrependedUserNames.
                            if (email_recipients!=null && !(email_recipients).equals("."))
                                fields.put("x_recipient_email",removePrependedUserNames(email_recipients));

                            // Shares the open connection; putAssociatedReports closes only its own
                            // statement and result set.
                            putAssociatedReports(con,fields,actionId);

                            if (message_text!=null && !(message_text).equals(".")) {
                                fields.put("x_message_text",message_text);
                            }

                            if (message_subject!=null && !(message_subject).equals(".")) {
                                fields.put("x_message_subject",message_subject);
                            }

                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }

                            // All three radio keys are blanked first so the template gets a value
                            // for each; then the one matching MESSAGE_PRIORITY is checked. For
                            // example, priority 2 sets email_radio_2 to "checked". A priority
                            // outside 1 to 3 adds an extra key and leaves all three blank.
                            fields.put("email_radio_1", "");
                            fields.put("email_radio_2", "");
                            fields.put("email_radio_3", "");
                            fields.put("email_radio_"+rs.getInt("MESSAGE_PRIORITY"),"checked");

                            // Passes true as the second argument whenever ATTACHMENT_OPTION is
                            // anything other than 1, together with the stored attachment type.
                            Reportsgetemailpopup.initializeAttachmentBlock(fields, rs.getInt("ATTACHMENT_OPTION")!=1, rs.getInt("ATTACHMENT_TYPE"));
                            break;

                        case PAGE_ACTION:

                            if (recipient_page!=null && !(recipient_page).equals(".")) {
                                fields.put("x_recipient_page",recipient_page);
                            }

                            // The metric name is put as read, with no null or "." check.
                            fields.put("x_assoc_metric_name",assoc_metric_name);


                            if (message_text!=null && !(message_text).equals(".")) {
                                fields.put("x_message_text",message_text);
                            }

                            if (message_subject!=null && !(message_subject).equals(".")) {
                                fields.put("x_message_subject",message_subject);
                            }

                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }

                            break;


                        case FAX_ACTION:

                            if (recipient_fax!=null && !(recipient_fax).equals(".")) {
                                fields.put("x_recipient_fax",recipient_fax);
                            }

                            fields.put("x_assoc_metric_name",assoc_metric_name);

                            if (message_text!=null && !(message_text).equals(".")) {
                                fields.put("x_message_text",message_text);
                            }

                            if (message_subject!=null && !(message_subject).equals(".")) {
                                fields.put("x_message_subject",message_subject);
                            }

                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }

                            break;


                        case RUN_INFOLET_ACTION:

                            if (metric_name!=null && !(metric_name).equals(".")) {
                                fields.put("x_metric_name",metric_name);
                            }

                            if (comments!=null && !(comments).equals(".")) {
                                fields.put("x_comments",comments);
                            }

                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }
                            break;


                        case ASSIGN_TASK_ACTION:

                            if (task_name!=null && !(task_name).equals(".")) {
                                fields.put("x_task_name",task_name);
                            }

                            if (recipient_user_name!=null && !(recipient_user_name).equals(".")) {
                                fields.put("x_recipient_username",recipient_user_name);
                            }

                            if (comments!=null && !(comments).equals(".")) {
                                fields.put("x_comments",comments);
                            }


                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }
                            break;

                        // A type code outside the five constants gets only the critical flag.
                        default:

                            if (action_run_type == 1) {
                                fields.put("critical","checked");
                            }

                    } // switch

                    fieldVectors.add(fields);
                }// if
            }

            // Copied into an array because the template key holds HashMap[]; it has one element
            // when a code matched and none otherwise.
            HashMap[] arr = new HashMap[fieldVectors.size()];
            fieldVectors.copyInto(arr); // the arr[] that we're setting up to hold all the action types


            // Second lookup adds the enterprise_id condition, using the parsed numeric id and the
            // session's enterprise id, so an action outside the user's enterprise yields no row.
            String sql = "select * from si_action_edit_v where action_id=" + id + " and enterprise_id=" + ent_id;
            pstmt2 = con.prepareStatement(sql);
            editRS = pstmt2.executeQuery();

            if(editRS.next()) {
            }
            else {
                // Returning from inside try still runs the finally block, but it skips the vector
                // and help page entries added after it.
                return null;
            }

            // The template key is the selected lookup code plus "field", e.g. "2field", so only
            // that type's block is filled; validateFormData rebuilds the same key from
            // actionIndex.
            actionIndex = selectedIndex;
            // That drives the template
            data.put( ((String)localDBCodeVector.elementAt(selectedIndex))+"field", arr );

            // The display meaning, not the code, is stored as action_type.
            data.put("action_type", localDBVector.elementAt(selectedIndex)); //selected action type saved
        } // try

        catch (SQLException e) {
            // Errors are logged and the exception object itself is stored as err_alert; the method
            // then goes on and returns the partly filled map rather than null.
            Logger.error(CLASS_ID, "Error=", e);
            data.put( "err_alert", e );
        }

        catch (Exception e) {
            Logger.error(CLASS_ID, "Error=", e);
            data.put( "err_alert", e );
        }

        finally {
            // Runs on every exit, including the early return above; the connection is handed back
            // through returnConnection.
            SQLHelper.closeStatement(pstmt1);
            SQLHelper.closeResultSet(actTypeRS);
            SQLHelper.closeStatement(pstmt2);
            SQLHelper.closeResultSet(editRS);
            SQLHelper.closeStatement(pstmt3);
            SQLHelper.closeResultSet(rs);
            returnConnection( con );
        }

        // If the connection or a query failed, these vectors may still be null or only partly
        // filled; dbcodevector is the entry validateFormData reads back from the session.
        data.put("dbcodevector", localDBCodeVector);
        data.put("dbvector",localDBVector);
        data.put("versionvector", localVersionVector);
        data.put("typevector", localTypeVector);
        // Name of the help page linked from this form.
        data.put( "helppage", "Edit_Action_Details.htm" );

        addLabelNames( data );

        return( data );
    }// produce page data

    //we don't have localized action type names
    protected boolean isLabelsNeeded(){
        return false;
    }

    /**
     * Runs on submit and relies on actionType, actionIndex and the session's dbcodevector left by
     * producePageData. It returns the session map, with a field array for the template, when input
     * fails the checks or the command reports a message. It returns null only when the command
     * returns no result.
     */
    HashMap validateFormData() {

        HashMap data =  getSessionData();

        // the action type codes loaded by producePageData()
        Vector actionCodes = (Vector) data.get("dbcodevector");
        // Each checked field gets an "_err" key, set to "*" when it failed and "" when it passed,
        // so the template can mark each input separately.
        boolean validation_failed = false;
        HashMap errors = new HashMap();
        Vector errorvector = null;
        errorvector = new Vector();


        // An actionType that matches no case adds no checks, so the submit goes straight to the
        // command.
        switch (actionType) {


            case EMAIL_ACTION:
                // Check any required fields for emptiness
                // first handle the email_recipients field
                String[] param_vals = getStringParameterValues("x_recipient_email");
                // A value that is blank after trimming counts as missing. Each checked parameter
                // must yield an array with at least one element, since element 0 is read directly.
                if (param_vals[0].trim().length()== 0) {
                    validation_failed = true;
                    errors.put("x_recipient_email_err", "*");
                }
                else errors.put("x_recipient_email_err", "");


                // handle problems with si_relationship fields
                for (int i=0; i<si_relationships.length; i++ ) {
                    // x_message_text is skipped, so of the two relationship fields only the
                    // subject is required.
                    if ("x_message_text".equals (si_relationships[i])) continue;
                    param_vals = getStringParameterValues(si_relationships[i]);
                    if (param_vals[0].trim().length()== 0) {
                        validation_failed = true;
                        errors.put(si_relationships[i]+"_err", "*");
                    }
                    else errors.put(si_relationships[i]+"_err", "");
                }

                break;

            case PAGE_ACTION:

                // Check any required fields for emptiness
                // first handle the recipient_page field
                param_vals = getStringParameterValues("x_recipient_page");
                // Only an exact empty string fails here; a value made of spaces passes, unlike the
                // trimmed email and subject checks.
                if (param_vals[0].equals("")) {
                    validation_failed = true;
                    errors.put("x_recipient_page_err", "*");
                }
                else errors.put("x_recipient_page_err", "");


                // handle problems with si_relationship fields
                for (int i=0; i<si_relationships.length; i++ ) {
                    if ("x_message_text".equals (si_relationships[i])) continue;
                    param_vals = getStringParameterValues(si_relationships[i]);
                    if (param_vals[0].trim().length()== 0) {
                        validation_failed = true;
                        errors.put(si_relationships[i]+"_err", "*");
                    }
                    else errors.put(si_relationships[i]+"_err", "");
                }
                break;


            case FAX_ACTION:

                // Check any required fields for emptiness
                // first handle the recipient_fax field
                param_vals = getStringParameterValues("x_recipient_fax");
                if (param_vals[0].equals("")) {
                    validation_failed = true;
                    errors.put("x_recipient_fax_err", "*");
                }
                else errors.put("x_recipient_fax_err", "");


                // handle problems with si_relationship fields
                for (int i=0; i<si_relationships.length; i++ ) {
                    if ("x_message_text".equals (si_relationships[i])) continue;
                    param_vals = getStringParameterValues(si_relationships[i]);
                    // For fax, the subject check also compares without trimming.
                    if (param_vals[0].equals("")) {
                        validation_failed = true;
                        errors.put(si_relationships[i]+"_err", "*");
                    }
                    else errors.put(si_relationships[i]+"_err", "");
                }
                break;


            case RUN_INFOLET_ACTION:

                param_vals = getStringParameterValues("x_metric_name");
                // Metric name is required; it is trimmed before the empty check.
                if (param_vals[0].trim().equals("")) {
                    validation_failed = true;
                    errors.put("x_metric_name_err", "*");
                }
                else errors.put("x_metric_name_err", "");
                break;


            case ASSIGN_TASK_ACTION:
                param_vals = getStringParameterValues("x_task_name");
                if (param_vals[0].trim().equals("")) {
                    validation_failed = true;
                    errors.put("x_task_name_err", "*");
                }
                else errors.put("x_task_name_err", "");
                break;


        }// switch

        // On failure the submitted values are copied back, and the errors map doubles as the
        // single field map in the array. The template therefore shows both the typed values and
        // the "*" markers under the same "<code>field" key producePageData used.
        if (validation_failed) {
            reloadForm(data,errors);
            data.put( "err_alert", getResource().getString("general")) ;
            addLabelNames( errors );
            errorvector.add(errors);
            HashMap[] da = new HashMap[errorvector.size()];
            errorvector.copyInto(da);// keeps track of which action
            data.put( ((String)actionCodes.elementAt(actionIndex))+"field", da);
            return(data);
        }


        else {
            // Perform command object invocation
            String specific = null;
            boolean error=false;

            // The command object gets this processor and the action type, and performs the save
            // using the same request and response.
            Createactiondetails cmdInvoker = new Createactiondetails(this, actionType);
            try {
                cmdInvoker.serve( req, resp, servlet );
                Logger.debug("Geteditactiondetails", "3).x_message_subject="+getStringParameterValue("x_message_subject", null,0),null);

                // A null result is the only path that returns null; any non-null text is treated
                // as a message to redisplay.
                specific = cmdInvoker.getresult();
                // if no result, error
                if (specific == null) {
                    error = true;
                }
            }

            catch (Exception e) {
                // An exception is logged and its text becomes the message; error stays false, so
                // the form is shown again with that text.
                Logger.error(CLASS_ID, "Error=", e);
                specific = e.toString();
            }


            if(error== true) {
                return null;
            }

            else {
                reloadForm(data,errors);
                // Same redisplay as the failure path, but the alert is the "specific" resource
                // pattern formatted with the command's result or exception text.
                data.put( "err_alert", MessageFormat.format(getResource().getString("specific"), specific)) ;
                errorvector.add(errors);
                addLabelNames( errors );
                HashMap[] da = new HashMap[errorvector.size()];
                errorvector.copyInto(da);// keeps track of which action

                data.put( ((String)actionCodes.elementAt(actionIndex))+"field", da);
            }
        }// else

        return ( data );

    } // validateFormData



    /**
     * Copies the top-level form values from request parameters into data, then puts the per-type
     * input values into errors, which serves as the field map of the redisplayed block. Values
     * come from the submit rather than the database, so unsaved edits survive a rejected submit.
     * An unknown action type leaves errors unchanged.
     */
    private void reloadForm(HashMap data, HashMap errors) {
        data.put("x_action_id", getStringParameterValue("x_action_id", "", 0));
        data.put("x_enterprise_id", getStringParameterValue("x_enterprise_id",  "", 0));
        data.put("search_name", getStringParameterValue("search_name", "", 0));
        data.put("page", getStringParameterValue("page"));

        data.put("x_action_name", getStringParameterValue("action_name", "", 0));
        data.put("x_assoc_metric_id", getStringParameterValue("assoc_metric_id", "", 0));
        data.put("x_assoc_report_id", getStringParameterValue("x_assoc_report_id", "", 0));
        data.put("x_assoc_report_user_id", getStringParameterValue("x_assoc_report_user_id", "", 0));

        switch (actionType) {
            case EMAIL_ACTION:


                errors.put("x_recipient_email",getStringParameterValues("x_recipient_email")[0]);
                // The submitted priority picks the checked radio: x_email_priority "3" sets
                // email_radio_3. With no priority submitted, all three stay blank.
                String[] arr = getStringParameterValues("x_email_priority");
                //radio buttons
                errors.put("email_radio_1", "");
                errors.put("email_radio_2", "");
                errors.put("email_radio_3", "");
                if (arr != null) {
                    errors.put("email_radio_"+arr[0], "checked");
                }

                for (int i=0; i<si_relationships.length; i++ ) {
                    arr = getStringParameterValues(si_relationships[i]);
                    errors.put(si_relationships[i], arr[0]);
                }

                // Any value for the "checkbox" parameter counts as checked; if the parameter is
                // absent, the flag is cleared.
                if ( getStringParameterValues("checkbox")!= null) {
                    errors.put("critical", "checked");
                }
                else {
                    errors.put("critical", "");
                }

                // The attachment block is rebuilt from the x_is_attach_option and
                // x_attachment_type parameters.
                Reportsgetemailpopup.reloadAttachmentBlock(req, errors, "x_is_attach_option", "x_attachment_type");

                // The report list is also rebuilt from the request, through
                // persistAssociatedReports.
                persistAssociatedReports(req, errors);

                break;

            case RUN_INFOLET_ACTION:

                errors.put("x_metric_name",getStringParameterValues("x_metric_name")[0]);
                errors.put("x_comments",getStringParameterValues("x_comments")[0]);

                if ( getStringParameterValues("checkbox")!= null) {
                    errors.put("critical", "checked");
                }
                else {
                    errors.put("critical", "");
                }
                break;

            case PAGE_ACTION:

                errors.put("x_recipient_page",getStringParameterValues("x_recipient_page")[0]);
                errors.put("x_assoc_metric_name",getStringParameterValues("x_assoc_metric_name")[0]);


                for (int i=0; i<si_relationships.length; i++ ) {
                    arr = getStringParameterValues(si_relationships[i]);
                    errors.put(si_relationships[i], arr[0]);
                }

                if ( getStringParameterValues("checkbox")!= null) {
                    errors.put("critical", "checked");
                }
                else {
                    errors.put("critical", "");
                }
                break;


            case FAX_ACTION:

                errors.put("x_recipient_fax",getStringParameterValues("x_recipient_fax")[0]);
                errors.put("x_assoc_metric",getStringParameterValues("x_assoc_metric")[0]);
                errors.put("x_assoc_metric_name",getStringParameterValues("x_assoc_metric_name")[0]);

                for (int i=0; i<si_relationships.length; i++ ) {
                    arr = getStringParameterValues(si_relationships[i]);
                    errors.put(si_relationships[i], arr[0]);
                }

                if ( getStringParameterValues("checkbox")!= null) {
                    errors.put("critical", "checked");
                }
                else {
                    errors.put("critical", "");
                }
                break;


            case ASSIGN_TASK_ACTION:

                errors.put("x_task_name",getStringParameterValues("x_task_name")[0]);
                errors.put("x_comments",getStringParameterValues("x_comments")[0]);
                if ( getStringParameterValues("checkbox")!= null) {
                    errors.put("critical", "checked");
                }
                else {
                    errors.put("critical", "");
                }
                break;


        }

    }





    /**
     * Message fields copied back for email, page and fax, and checked on submit, where the text
     * field is skipped.
     */
    private static final String si_relationships[] = { "x_message_text", "x_message_subject" };

    String getTemplateName() {
        return ( "alertmgr_edit_action_details_template.htm" );
    }

    String getSubmitPage() {
        // Submit and cancel both return to the Manageactions list, keeping the URL-encoded search
        // name and the page number from the request.
        return "Manageactions?search_name=" + HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page="+ getStringParameterValue("page");
    }

    String getCancelPage() {

        return "Manageactions?search_name=" + HttpUtils.urlEncode(getStringParameterValue("search_name")) + "&page="+ getStringParameterValue("page");
    }


    /**
     * Remove the non-e-mail address parts of e-mail addresses, i.e. the
     * "name:" prefixes.
     * @param emailTo The string to remove the prepended user names off.
     * @return The string of e-mail address minus the user names that were prepended to
     * the e-mail addresses.
     */
    public static String removePrependedUserNames(String emailTo){

        String token = null;
        Logger.debug(CLASS_ID,"--removePrependedUserNames-- emailTo " + emailTo, null);

        // Delimiters come back as tokens, so each pass reads a token and the delimiter after it. A
        // colon means the token was a name: the address after it is kept, and the comma following
        // that address is consumed here and re-added. For example, "u1:u1@host,u2@host" yields
        // tokens u1, ":", u1@host, ",", u2@host. The first pass appends "u1@host," and the second
        // appends "u2@host", giving "u1@host,u2@host".
        StringTokenizer tokenizer  = new StringTokenizer(emailTo, ",:",true);
        StringBuffer outEmailTo = new StringBuffer();

        while(tokenizer.hasMoreTokens()){
            token = tokenizer.nextToken();
            String delim = null;
            if(tokenizer.hasMoreTokens()){
                delim = tokenizer.nextToken();
            }
            // A final token with nothing after it is appended as it is.
            if(delim == null){
                outEmailTo.append(token);
            }
            else if(delim.equals(":")){
                // A colon must be followed by an address token, since that token is read without a
                // hasMoreTokens check.
                outEmailTo.append(tokenizer.nextToken());
                if (tokenizer.hasMoreTokens()) {
                    outEmailTo.append(",");
                    token = tokenizer.nextToken();
                }

            }else if (delim.equals(",")){
                // A plain address followed by a comma is kept with its comma; for example,
                // "a@host,u2:u2@host" gives "a@host,u2@host".
                outEmailTo.append(token).append(",");
            }
        }


        Logger.debug(CLASS_ID,"--removePrependedUserNames-- outEmailTo " + outEmailTo.toString(), null);
        return outEmailTo.toString();
    }// removePrependedUserNames

    /*
     * getting associated report list
     * put assoc_report_list in the fields, to be displayed
     */
    public void putAssociatedReports(Connection con,
                                     Map fields,
                                     String actionId) {

        Logger.debug(CLASS_ID,"getting associated reports for action:"+actionId,null);
        List reportList = new ArrayList();
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        // Rows come back in display_order, which sets the order of the displayed list.
        String queryS = "select user_name,report_name,report_id from si_action_attachments_v where action_id = ?"
                + " order by display_order asc";

        try {
            pstmt = con.prepareStatement(queryS);
            pstmt.setString(1, actionId);
            rs = pstmt.executeQuery();
            while (rs.next()) {

                Map assocReportMap = new HashMap();
                String reportUserName = rs.getString("user_name");
                String reportName = rs.getString("report_name");
                String reportId = rs.getString("report_id");

                // A row with a null user name, report name or id is skipped. The label joins user
                // and report with a dot: user "u1" and report "sales" give "u1.sales".
                if (reportUserName!=null && reportName!=null && reportId!=null ){
                    assocReportMap.put("x_assoc_report", reportUserName+"."+reportName);
                    assocReportMap.put("x_assoc_reportid", reportId);
                    reportList.add(assocReportMap);
                }

            }

            // An empty list gets one placeholder entry, so the template always has a row to show.
            if (reportList.size() == 0)
                putNoReportsLabel(reportList,actionId);

            fields.put("assoc_report_list",reportList);

        } catch (SQLException sqlex) {
            // A failure is only logged: assoc_report_list is then not put, and the connection
            // stays open for the caller.
            Logger.error( CLASS_ID, "sql exception in putAssociatedReports", sqlex );
        }catch (Exception ex){
            Logger.error( CLASS_ID, "exception in putAssociatedReports", ex );
        }finally{
            // Only the statement and result set are closed here; the connection belongs to the
            // caller.
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(pstmt);
        }

    } // end of putting existing associated reports

    /*
     * put values of associated reports, in case of errors for redisplay
     */
    public void persistAssociatedReports(HttpServletRequest req, Map fields){
        Logger.debug(CLASS_ID, "persisting associated reports in case or an error",null);
        List reportList = new ArrayList();
        try {
            // Report labels and ids arrive as two parameter arrays that are paired by index.
            String[] assocReport = getStringParameterValues("x_assoc_report");
            String[] assocReportid = getStringParameterValues("x_assoc_reportid");
            // Counts as no reports when nothing was submitted or the only value is the localized
            // no-reports label, compared ignoring case.
            if (assocReport == null
                    || (assocReport.length == 1 && assocReport[0].equalsIgnoreCase(getResourceMsg("label.no_reports_associated")))) {
                putNoReportsLabel(reportList,null);
            }
                else {

                    for (int i=0; i<assocReport.length; i++){
                        Map assocReportMap = new HashMap();
                        assocReportMap.put("x_assoc_report", assocReport[i]);
                        // assocReportid needs at least as many entries as assocReport; otherwise
                        // the index error is caught and logged, and no list is put.
                        assocReportMap.put("x_assoc_reportid", assocReportid[i]);
                        reportList.add(assocReportMap);
                    }
            }
                fields.put("assoc_report_list",reportList);

        }catch (Exception ex){
            Logger.error(CLASS_ID,  "exception in persistAssociatedReports", ex );
        }

    }


    /*
     * when no reports associated, displays the no reports associated message
     */
    public void putNoReportsLabel (List reportList, String actionId) {
        Logger.debug(CLASS_ID,"no associated reports found"
                +(actionId!=null?" for action "+actionId:" while persisting")+". populating no reports label",null);
        // The placeholder carries the localized label and seq "0" but no x_assoc_reportid key.
        // actionId only changes the debug text, where null means it was called while persisting.
        Map noReportMap = new HashMap();
        noReportMap.put("x_assoc_report",getResourceMsg("label.no_reports_associated"));
        noReportMap.put("seq","0");
        reportList.add(noReportMap);
    }



}

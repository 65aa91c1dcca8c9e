/*
 * Decides whether the current user may open a push form. It uses settings copied from
 * PushFormProps and two queries run through PushQueries. checkAccess combines three denials: an
 * initial form for a user with no query 5 rows, and a later non-setup form for a user who lacks
 * MANAGE_ASSIGNMENTS and is absent from the assignment list. The third is an enterprise id
 * mismatch. Each denial records its own resource message on the DebugObj, which callers read
 * through getDebugObj with the stored query debug data.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class PushAccess
    extends PushObj
    implements DebugInter
{
    private  DebugObj      debug_obj; 

    private  CaptureInter  capturepoint;

    private  Connection    connection;

    private  long          push_infolet_id;

    private  long          current_user_id;

    private  String        current_user_name;

    private  long          current_enterprise_id;

    private  long          enterprise_id;
    
    private  long           url_process_instance_id;

    private  boolean        initial_form;

    private  HashMap        query_storage;

    private  int            debug_mode;

    private  long           reassign_parent_id;

    private  int            form_type;

    private  boolean        data_setup_form;

    private static final String CLASS_ID = "PushAccess";

    /**
     * Primitive settings are copied out of F. The connection and query_storage are the same
     * objects F holds.
     */
    PushAccess(                           
        CaptureInter capturepoint, PushFormProps F)
    {
        this.capturepoint             = capturepoint;
        this.debug_mode               = F.debug_mode;
        this.connection               = F.connection;
        this.push_infolet_id          = F.push_infolet_id;
        this.current_user_id          = F.current_user_id;
        this.current_user_name        = F.current_user_name;
        this.current_enterprise_id    = F.current_enterprise_id;
        this.enterprise_id            = F.enterprise_id;
        this.url_process_instance_id  = F.url_process_instance_id; 
        this.initial_form             = F.initial_form;
        this.query_storage            = F.query_storage;
        this.reassign_parent_id       = F.reassign_parent_id;
        this.form_type                = F.form_type;
        this.data_setup_form          = F.data_setup_form; 
        this.debug_obj                = new DebugObj(CLASS_ID, "Security Check", debug_mode);
    }

    /**
     * All three checks run on every call, so both queries execute even when the form type makes a
     * result irrelevant. Example: on a later, non-setup form, a user without MANAGE_ASSIGNMENTS
     * who is not in the list is denied. The same user holding MANAGE_ASSIGNMENTS passes whatever
     * the list says.
     */
    public boolean checkAccess()
    {
        boolean is_metric_group_member         = metricGroupCheck();
        boolean user_has_no_responsibility     = hasNoResponsibility();
        boolean user_in_assignment_list        = currentUserFound();

        boolean user_non_compliant_initial     = (initial_form && is_metric_group_member == false);

        boolean user_non_compliant_subsequent  = (! data_setup_form && ! initial_form &&
            (user_has_no_responsibility && ! user_in_assignment_list));

        // each violation is checked separately so it can be reported with its own message

        boolean user_enterprise_violation    = current_enterprise_id != enterprise_id;

        boolean access_granted               = true;

        if(user_non_compliant_initial) 
        { 
            debug_obj.setError(capturepoint.getResourceString("initial_access_denied"));
        }
        if(user_non_compliant_subsequent) 
        { 
            debug_obj.setError(capturepoint.getResourceString("assignment_access_denied"));
        }
        if(user_enterprise_violation) 
        { 
            debug_obj.setError(capturepoint.getResourceString("enterprise_access_denied"));
        }
        // Several messages can be recorded in one call, and the result is false if any check
        // fails.
        if( user_non_compliant_initial ||
            user_non_compliant_subsequent ||
            user_enterprise_violation )
        {
            access_granted  = false;
        }
        return access_granted;
    }

    /**
     * True only when an allowance map exists and lacks MANAGE_ASSIGNMENTS. With no session the map
     * is null, and the user counts as holding it. capturepoint must be a BaseFormProcessor, or the
     * cast throws ClassCastException.
     */
    private boolean hasNoResponsibility()
    {
        HttpSession session = capturepoint.getSession();
        Map resps =
            (session == null ? null : ResponsibilitiesHelper.buildAllowance(session, (BaseFormProcessor) capturepoint));
        return (resps != null && (resps.get(ResponsibilitiesHelper.MANAGE_ASSIGNMENTS) == null));
    } 

    /**
     * Passes the infolet id, or for a reassignment form the reassign parent id, plus the process
     * instance id. Every row is scanned for an exact, case-sensitive match of
     * ASSIGNED_TO_USERNAME, so a null current_user_name never matches.
     */
    private boolean currentUserFound()
    {
        boolean bFound = false;
        PushQueries pq = new PushQueries(connection, capturepoint, query_storage, debug_mode);
        Object [] params1= new Object[2];
        params1[0] = new Long(reassign_parent_id);
        params1[1] = new Long(url_process_instance_id);
        Object [] params= new Object[2];
        params[0] = new Long(push_infolet_id);
        params[1] = new Long(url_process_instance_id);
        // reassign form
        if (form_type == PushObj.REASSIGNMENT_FORM )
        {
            params =  params1;
        }
        // assignment list query
        PushResultSet rs = pq.getResultList(2  , params);
        debug_obj.storeDebug(pq);
        for(int x = 0; x < rs.size(); x ++) {

            String assigned_to_user = rs.getString(x,"ASSIGNED_TO_USERNAME");
            if(current_user_name != null && current_user_name.equals(assigned_to_user)) { 
                bFound = true;
            }
        }
        return bFound;
    }

    /**
     * True when query 5 returns any row for the user name and infolet id. Both are passed as
     * strings, so a null name is sent as the text null.
     */
    private boolean metricGroupCheck()
    {
        boolean bFound                         = false;
        PushQueries pq = new PushQueries(connection, capturepoint, query_storage, debug_mode);
        PushResultSet rs = pq.getResultList(5,
            new String[]{current_user_name + "",push_infolet_id + ""} );
        debug_obj.storeDebug(pq);
        if(rs.size() != 0) {
            bFound = true;
        }
        return bFound;
    }
    public DebugObj getDebugObj() 
    {
        return debug_obj; 
    } 
}

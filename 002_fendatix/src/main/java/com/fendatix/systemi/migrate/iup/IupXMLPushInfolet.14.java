package com.fendatix.systemi.migrate.iup;

import com.fendatix.systemi.sql.SQLHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import org.w3c.dom.Element;

/**
 * Handles import, uninstall and delete of push infolet objects. The ObjectImportIf entry points
 * set the inherited enterpriseid first and then pass on to the worker methods.
 */
public final class IupXMLPushInfolet extends IupXMLlayer
    implements ObjectImportIf
{

    /**
     * The four placeholders are bound by position, so their order must match
     * params_delete_push_infolet and paramTypes_push_infolet.
     */
    private static String DELETE_PUSH_INFOLET = "call SI_EMS_SV.delete_process_flow_infolet(?,?,?,?)";
    static String params_delete_push_infolet[] = {
        "x_mode", "metric_id", "error_code", "error_message"
    };
    ConvertData convert;
    /**
     * Starts at 0. The uninstall sets it to 1 only after every child section has run without an
     * exception. importObject reads it to decide its result.
     */
    public int process_status;

    public IupXMLPushInfolet()
    {
        convert = new ConvertData();
        process_status = 0;
    }

    public void uninstallPushInfoletObject(Connection cn, String content, int enterpriseid, int versionid, double entrpversion)
    {
        // If the XML has no INFOLET_DETAILS row, this stays null. The METRIC_NAME lookup then
        // throws, the catch below logs it, and nothing is uninstalled.
        HashMap MetricDetails = null;
        try
        {
            Element eleroot = parseSysmtemiXML(createResultXML(cn, content)).getDocumentElement();
            String header[][] = createstringarray(cn, "IUP-PUSHINFOLET");
            ArrayList arrlst = getXMLHashMap(eleroot, header, "INFOLET_DETAILS", cn, "IUP-PUSHINFOLET");
            if(arrlst.size() > 0)
                MetricDetails = CleanHashmap((HashMap)arrlst.get(0), header);
            Iupmoduleversion ver = new Iupmoduleversion();
            // Appending to a StringBuffer turns a missing METRIC_NAME into the text "null" rather
            // than a null reference.
            String metricname = (new StringBuffer()).append("").append(MetricDetails.get("METRIC_NAME")).toString();
            int metric_id = convert.getMetricId(cn, enterpriseid, metricname);
            // the id returned by processPushInfoletDetails is the one used for all child records
            metric_id = processPushInfoletDetails(cn, MetricDetails, enterpriseid);
            // A zero id returns before any child records, view or version record are touched.
            if(metric_id == 0)
                return;
            String userComments = (new StringBuffer()).append("").append(getOperationdetails(cn, "IUP-PUSHINFOLET", (new StringBuffer()).append("").append(MetricDetails.get("IUP_MESSAGE")).toString())).toString();
            String header2[][] = createstringarray(cn, "IUP-PUSHINFOLET_COLUMNS");
            arrlst = getXMLHashMap(eleroot, header2, "PUSH_INFOLET_FIELDS", cn, "IUP-PUSHINFOLET_COLUMNS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of cols=").append(arrlst.size()).toString());
            // Each section is read by its XML tag. An empty list skips the loop, and every row is
            // tied to the metric_id returned above.
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap columnDetails = CleanHashmap((HashMap)arrlst.get(i), header2);
                processMetricColumnsDBChange(cn, columnDetails, metric_id, enterpriseid, userComments);
            }

            // The report steps below use the id of the "pfadmin" user, not the id of the caller.
            int userid = convert.getUserId(cn, enterpriseid, "pfadmin");
            String header3[][] = createstringarray(cn, "IUP-PUSHINFOLET_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header3, "COLUMN_INPUT_PARAMETERS", cn, "IUP-PUSHINFOLET_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header3);
                processMetricInputParametersDB(cn, InputColumnDetails, metric_id, enterpriseid);
            }

            String header4[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header4, "COLUMN_DEFAUT_INPUT_PARAMETERS", cn, "IUP-PUSHINFOLET_DEFAULT_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header4);
                processMetricDefaultParametersDB(cn, DefaultColumnDetails, metric_id, enterpriseid);
            }

            String header5[][] = createstringarray(cn, "IUP-PUSHINFOLET_INPUT_FILTERS");
            arrlst = getXMLHashMap(eleroot, header5, "COLUMN_INPUT_FILTERS", cn, "IUP-PUSHINFOLET_INPUT_FILTERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of Filters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputFilterDetails = CleanHashmap((HashMap)arrlst.get(i), header5);
                processMetricInputFiltersDBChange(cn, InputFilterDetails, metric_id, enterpriseid);
            }

            String header6[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_FILTERS");
            arrlst = getXMLHashMap(eleroot, header6, "COLUMN_DEFAULT_FILTERS", cn, "IUP-PUSHINFOLET_DEFAULT_FILTERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of Filters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultFilterDetails = CleanHashmap((HashMap)arrlst.get(i), header6);
                processMetricDefaultFiltersDBChange(cn, DefaultFilterDetails, metric_id, enterpriseid);
            }

            String header7[][] = createstringarray(cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header7, "COLUMN_INPUT_FILTER_PARAMETERS", cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap InputFilterColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header7);
                processMetricInputFilterParametersDBChange(cn, InputFilterColumnDetails, metric_id, enterpriseid);
            }

            String header8[][] = createstringarray(cn, "IUP-PUSHINFOLET_DEFAULT_FILTER_PARAMETERS");
            arrlst = getXMLHashMap(eleroot, header8, "COLUMN_DEFAULT_FILTER_PARAMETERS", cn, "IUP-PUSHINFOLET_INPUT_FILTER_PARAMETERS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("no of parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap DefaultFilterColumnDetails = CleanHashmap((HashMap)arrlst.get(i), header8);
                processMetricDefaultFilterParametersDBChange(cn, DefaultFilterColumnDetails, metric_id, enterpriseid);
            }

            String header9[][] = createstringarray(cn, "IUP-FORM-REPORTS");
            arrlst = getXMLHashMap(eleroot, header9, "REPORTS", cn, "IUP-FORM-REPORTS");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("No of relation forms=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap RelationFormDetails = CleanHashmap((HashMap)arrlst.get(i), header9);
                processPushInfoletReportDetails(cn, RelationFormDetails, enterpriseid, metric_id, userid);
            }

            String header10[][] = createstringarray(cn, "IUP-FORM-REPORTS_PARAM");
            arrlst = getXMLHashMap(eleroot, header10, "REPORT_PARAMETERS", cn, "IUP-FORM-REPORTS_PARAM");
            debuglog("IupXMLPushInfolet", (new StringBuffer()).append("No of relation form parameters=").append(arrlst.size()).toString());
            for(int i = 0; i <= arrlst.size() - 1; i++)
            {
                HashMap FormParameterDetails = CleanHashmap((HashMap)arrlst.get(i), header10);
                processPushInfoletReportParameterDetails(cn, FormParameterDetails, enterpriseid, metric_id, userid);
            }

            // This is reached only when no section threw. An exception goes straight to the catch,
            // so process_status keeps its old value.
            if(process_status == 0)
                process_status = 1;
            // The version record is removed last, so a failure in an earlier step leaves it in
            // place.
            processCreateTableView(cn, metric_id, eleroot);
            ver.deleteVersionRecord(cn, versionid, metric_id, entrpversion, "PushInfolet");
        }
        catch(Exception ex)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling  PushInfolet with Parameters", "Uninstall", (new StringBuffer()).append("").append(ex).toString());
        }
    }

    /**
     * Each row is {java.sql.Types code, mode}, with 12 for VARCHAR and 4 for INTEGER. The rows are
     * in placeholder order. The rows with mode 2 are the positions read back after execute, 3 as
     * an int and 4 as a String.
     */
    public static int paramTypes_push_infolet[][] = {
        {
            12, 0
        }, {
            4, 0
        }, {
            4, 2
        }, {
            12, 2
        }
    };

    /**
     * Runs the delete procedure and commits, or rolls back if it reports a nonzero code. The
     * version record and the si_metrics_t row are then removed whatever code the procedure
     * returned.
     */
    public void deletePushInfoletObject(Connection cn, int metricid, int enterpriseid, int versionid, double entrpversion)
    {
        CallableStatement stmt = null;
        try
        {
            HashMap paramsMap = new HashMap();
            debuglog("IupXMLPushInfolet", "Executing the delete_push_infolet");
            paramsMap.put("metric_id", String.valueOf(metricid));
            paramsMap.put("x_mode", "DELETE");
            stmt = SQLHelper.prepareCallableStatement(cn, params_delete_push_infolet, paramTypes_push_infolet, DELETE_PUSH_INFOLET, paramsMap, true);
            stmt.execute();
            int errorcode = stmt.getInt(3);
            String errormessage = stmt.getString(4);
            stmt.close();
            if(errorcode != 0)
            {
                cn.rollback();
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(errormessage).toString());
            } else
            {
                cn.commit();
            }
            Iupmoduleversion ver = new Iupmoduleversion();
            ver.deleteVersionRecord(cn, versionid, metricid, entrpversion, "PushInfolet");
            try
            {
                // metricid is an int, so the text is a numeric literal; for example 42 gives
                // "DELETE FROM si_metrics_t where metric_id=42".
                String strSql = (new StringBuffer()).append("DELETE FROM si_metrics_t where metric_id=").append(metricid).append("").toString();
                debuglog("IupXMLPushInfolet", strSql);
                SQLHelper.executeUpdate(cn, strSql);
                // This separate commit means the si_metrics_t delete holds even though the
                // procedure's work may have been rolled back above.
                cn.commit();
            }
            catch(SQLException qe)
            {
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(qe).toString());
            }
            catch(Exception e)
            {
                errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(e).toString());
            }
        }
        catch(SQLException ex)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(ex).toString());
        }
        catch(Exception e)
        {
            errorlog("IupXMLPushInfolet", "Uninstalling -Deleting PushInfolet-", "Delete", (new StringBuffer()).append("").append(e).toString());
        }
        finally
        {
            try
            {
                // stmt is null if preparing failed, and already closed if the call succeeded. Any
                // exception here is ignored.
                stmt.close();
            }
            catch(Exception exception) { }
        }
    }

    /**
     * metricversion must not be null. "Basic" always returns false. Any other value returns true
     * only if process_status is 1 after the import.
     */
    public boolean importObject(Connection cn, int metricid, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        if(metricversion.equals("Basic"))
            importPushInfoletObject(cn, content, userenterpriseid, userid, entversion);
        else
        {
            importPushInfoletParameterObject(cn, content, userenterpriseid, userid, entversion);
            if(process_status == 1)
                errorcode = true;
        }
        return errorcode;
    }

    /**
     * Always returns false. Failures are only logged by the worker methods.
     */
    public boolean uninstallObject(Connection cn, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion, String uninstallCurrent, int compareid, double cmpversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        if(metricversion.equals("Basic"))
            uninstallPushInfoletBaseObject(cn, content, userenterpriseid, userid, cmpversion);
        else
            uninstallPushInfoletObject(cn, content, userenterpriseid, userid, cmpversion);
        return errorcode;
    }

    /**
     * Always returns false. compareid is passed as the metric id to delete.
     */
    public boolean deleteObject(Connection cn, String content, String metricname, String metricdesc, int userenterpriseid, int userid, 
            double entversion, String metricversion, String uninstallCurrent, int compareid, double cmpversion)
    {
        boolean errorcode = false;
        enterpriseid = userenterpriseid;
        deletePushInfoletObject(cn, compareid, userenterpriseid, userid, cmpversion);
        return errorcode;
    }

    public boolean getObjectExecutionPlan(Connection cn, String content, String metricname)
    {
        boolean processRequired = checkProcessRequired(parseSysmtemiXML(createResultXML(cn, content)).getDocumentElement());
        if(!processRequired)
            return false;
        else
            return true;
    }

    /**
     * extrastring is ignored, and the two-argument overload does all the work.
     */
    public String createResultXML(Connection connection, String xmlstring, String extrastring)
    {
        xmlstring = createResultXML(connection, xmlstring);
        return xmlstring;
    }

    /**
     * This uses the processPushInfoletDetails overload that takes the raw content and the name,
     * not the one that takes a parsed map.
     */
    public ArrayList showExecutionPlan(Connection cn, String content, String metricname, String metricdesc)
    {
        return processPushInfoletDetails(cn, content, metricname);
    }
}

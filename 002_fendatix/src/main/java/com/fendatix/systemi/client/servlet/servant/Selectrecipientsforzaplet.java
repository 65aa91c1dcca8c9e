/*
 * Fills the data for a recipient-selection popup. producePageData reads the "ztype" and
 * "zObjectId" parameters and picks a query from either the dashboard or the report email class.
 * getAssociatedObjects runs that query and turns the rows into ZapletUserObjectMapDataBean
 * entries. Those entries go into the page bean under "availList", and label names are added before
 * the bean is returned to the template.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.mail.ZapletDashBoardEmail;
import com.fendatix.systemi.mail.ZapletReportEMail;
import com.fendatix.systemi.mail.ZapletUserObjectMapDataBean;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

public class Selectrecipientsforzaplet extends BaseFormProcessor
{
    private static final String CLASS_ID = "Selectrecipientsforzaplet";

    public Selectrecipientsforzaplet()
    {
        super();

        setUseWrapper(false);
        setPopup(true);
    }

    /**
     * The connection is returned in the finally block on every path, and the same bean is returned
     * even when the query fails, so the template still renders without the list.
     */
    HashMap producePageData()
    {
        String dataBeanType = getStringParameterValue("ztype");
        long zObjectId = getLongParameterValue("zObjectId", -1L, 0);

        HashMap bean = new HashMap();

        // Get the user object id of objects to whom the email will go.
        Connection conn = null;
        try
        {
            conn = getDefaultConnection(CLASS_ID, false);

            String selectQuery = null;
            if (dataBeanType.equals("ZAPLET_DASHBOARD_EMAIL"))
                selectQuery = ZapletDashBoardEmail
                        .getDashboardUserObjectQuery(zObjectId);
            else if (dataBeanType.equals("ZAPLET_REPORT_EMAIL"))
                selectQuery = ZapletReportEMail
                        .getReportUserObjectQuery(zObjectId);

            ZapletUserObjectMapDataBean[] availList = getAssociatedObjects(
                    conn, selectQuery);

            // The "availList" key is set only when at least one object came back, so the template
            // sees the key as absent rather than as an empty array.
            if (availList.length > 0)
            {
                bean.put("availList", availList);
            }
        }
        catch (SQLException e)
        {
            Logger
                    .error(
                            CLASS_ID,
                            "SQL Exception when trying to add the message to the queue",
                            e);
            // A failure during rollback is swallowed so that the connection is still returned and
            // the page is still produced.
            try
            {
                if (conn != null)
                    conn.rollback();
            }
            catch (SQLException ignore)
            {

            }
        }
        finally
        {
            returnConnection(conn);
        }

        addLabelNames(bean);

        return bean;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "SelectRecipientsForZaplet.vm";
    }

    String getSubmitPage()
    {
        return null;
    }

    String getCancelPage()
    {
        return null;
    }

    /**
     * Reads column 1 as the id, column 2 as the name and column 3 as the type. The result is never
     * null: it is an empty array when no rows qualify or when a SQLException is caught and logged.
     */
    private ZapletUserObjectMapDataBean[] getAssociatedObjects(Connection conn,
            String objectsQuery)
    {
        ArrayList associatedObjects = new ArrayList();

        Statement stmt = null;
        ResultSet availListRS = null;

        try
        {
            stmt = conn.createStatement();
            availListRS = stmt.executeQuery(objectsQuery);
            long lastCheckedId = -1;
            while (availListRS.next())
            {

                // NAME
                String zapletObjectName = availListRS.getString(2);
                // Type
                String zapletObjectType = availListRS.getString(3);
                // ID
                long zapletObjectId = availListRS.getLong(1);

                // A row is kept only if the name and type are non-empty and the id is positive;
                // for example, a row with id 0, name "X" and type "user" is dropped.
                if (zapletObjectName != null && zapletObjectName.length() > 0
                        && zapletObjectType != null
                        && zapletObjectType.length() > 0 && zapletObjectId > 0)
                {
                    ZapletUserObjectMapDataBean availObject = new ZapletUserObjectMapDataBean(
                            zapletObjectName, zapletObjectType, zapletObjectId);
                    associatedObjects.add(availObject);
                }
            }

            // toArray is given an array of the exact size, so the result comes back as a typed
            // ZapletUserObjectMapDataBean array and the cast holds.
            if (associatedObjects.size() <= 0)
                return new ZapletUserObjectMapDataBean[0];
            else
                return (ZapletUserObjectMapDataBean[]) associatedObjects
                        .toArray(new ZapletUserObjectMapDataBean[associatedObjects
                                .size()]);
        }
        catch (SQLException e)
        {
            Logger.error(CLASS_ID,
                    "Unable to fetch the associated objects. Query: "
                            + objectsQuery, e);

        }
        finally
        {
            // The result set is closed before its statement, on success as well as on error.
            SQLHelper.closeResultSet(availListRS);
            SQLHelper.closeStatement(stmt);
        }

        return new ZapletUserObjectMapDataBean[0];
    }

}

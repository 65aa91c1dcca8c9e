/*
 * Infoport view of assigned event items. fillDetails runs the item query built from the inherited
 * filter, sort and infoport fields. For each row on the scroller's current page it appends a
 * Pushinfolet link, a display name, an online/offline label, a status entry and a reassign link.
 * Each list gains exactly one entry per shown row, so the lists stay index-aligned for the view to
 * read together through the getters. The three lists declared here are not cleared in this class,
 * so repeated fillDetails calls on one instance append to them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import lombok.SneakyThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class EventAssignInfoport extends DefaultInfoport
{
    /**
     * Holds one entry per row: a JavaScript reassign call, or an empty string.
     */
    List         reassignLinks       = new ArrayList();
    /**
     * Holds a map of infolet_id and process_id for unassigned rows and a status string for
     * assigned ones, so readers must check the element type.
     */
    List         statusInfoList      = new ArrayList();
    List         offlineStatusList   = new ArrayList();

    EventAssignInfoport(Infoport infoport)
    {
        super(infoport);
    }

    @SneakyThrows
    public void fillDetails(Connection conn, String userId, String sessionId, InfocenterTabs configTabs)
    {
        SQLHelper.executeQuery(conn, getQuery(userId, sessionId),
            new ResultHandler()
            {
                public void handle(ResultSet rs) throws SQLException
                {
                    while (rs.next())
                    {
	                    // Rows are skipped when no scroller is set or when the row lies outside
	                    // the current page.
	                    if (scroller != null && scroller.next())
		                {
                            long  process_id       = rs.getLong(2);
                            String name_string     = rs.getString(1);
                            long  infolet_id       = rs.getLong(3);
                            long  capture_point_id = rs.getLong(5);
                            long user_asgn_id      = rs.getLong(9);
                            int   employee_id      = rs.getInt(4);
                            int  started_work      = rs.getInt(6);
                            String offline         = rs.getString(11);
	                        // e.g. infolet 7, process 0 and assignment 3 give
	                        // "Pushinfolet?id=7&user_asgn_id=3&flag=1"; the proc part is added
	                        // only when process_id is positive.
	                        String infoletLink =
	                            "Pushinfolet?" +
	                            "id" +
	                            "=" +
	                            infolet_id +
	                            (process_id > 0 ? "&" + "proc" + "=" + process_id : "") +
	                            "&" +
	                            "user_asgn_id" +
	                            "=" +
	                            user_asgn_id +
	                            "&" +
	                            "flag=1";

                            rowLinks.add(infoletLink);
	                        // The name shows the process id in parentheses, e.g. "Order(12)".
	                        rowNames.add(name_string + "(" + process_id + ")");
	                        fullNames.add(name_string + "(" + process_id + ")");

                            if (offline.equals("Y"))
                                offlineStatusList.add("Offlined");
                            else
                                offlineStatusList.add("Online");
                            
                            // A non-positive employee_id means no one holds the item, so every
                            // viewer gets a reassign link.
                            if (employee_id <= 0)
                            {
                                HashMap addrMap = new HashMap();
                                addrMap.put(
                                    "infolet_id",
                                    infolet_id + "");
                                addrMap.put(
                                    "process_id", process_id + "");

                                statusInfoList.add(addrMap);
                                // Capture point 0 opens the address popup with the process,
                                // infolet and assignment ids; otherwise the capture point popup
                                // also receives the capture point id.
                                if (capture_point_id == 0)
                                {
                                    reassignLinks.add( "javascript:showAddrPop(\'" +
                                        process_id + "\', \'" + infolet_id + "\', \'" + user_asgn_id + "\')");
                                }
                                else
                                {
                                    reassignLinks.add( "javascript:showCapturePointPop(\'" +
                                        process_id + "\', \'" + capture_point_id + "\',\'" + infolet_id + "\',\'" + String.valueOf(user_asgn_id) + "\')");
                                }

                            }
                            else
                            {
                                // A started_work of 1 is labelled "In Process", and any other
                                // value "Started Work".
                                if (started_work == 1)
                                {
                                    statusInfoList.add(
                                        new String("In Process"));
                                }
                                else
                                {
                                    statusInfoList.add(
                                        new String("Started Work"));
                                }

                                // userId is compared as a string with the employee id, so "42"
                                // matches 42 but " 42" does not.
                                if (userId.equals(String.valueOf(employee_id)))
                                {
                                    // Only the assigned user gets a reassign link
                                    if (capture_point_id == 0)
                                    {
                                        reassignLinks.add( "javascript:showAddrPop(\'" +
                                            process_id + "\', \'" + infolet_id + "\', \'" + user_asgn_id + "\')");
                                    }
                                    else
                                    {
                                        reassignLinks.add( "javascript:showCapturePointPop(\'" +
                                            process_id + "\', \'" + capture_point_id + "\',\'" + infolet_id + "\',\'" + String.valueOf(user_asgn_id) + "\')");
                                    }
                                }
                                else
                                {
                                    // The empty string keeps this list aligned with the rows.
                                    reassignLinks.add(  "");
                                }

                            }
                        }
                    }
                }
            });
    }

    String getQuery(String userId, String sessionId)
    {
        return InfocenterHelper.getItemQuery(
                type,
                userId,
                sessionId,
                assignedItems,
                filterExpr,
                sortBy,
                sortOrder,
                infoportId);
    }

    List getReassignLinks()
    {
        return reassignLinks;
    }

    List getStatusInfoList()
    {
        return statusInfoList;
    }

    List getOfflineStatusList()
    {
        return offlineStatusList;
    }
}

package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundDate;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;

/**
 * Lists the event assignments of a user, split into new and old ones.
 * 
 * login/password/enterprise are included in the URL; login and enterprise
 * are passed on in the links of the listed events, the password is kept in
 * the session (SESSION_PASSWORD) for the list's next pages and the sign-on
 * of an event's link, not in the links
 *
 */
public class Eventslist extends BaseFormProcessor {
    private static final String CLASS_ID = "Eventslist";
    static final String SESSION_PASSWORD = CLASS_ID + ".password";

    private static final String EVENT_NAME = "eventname";

    private static final String EVENT_LINK = ".eventlink";
    // default number of old assignments is 10
    private static final int MAX_OLD_ASSIGN = 10;

    /*
     * Scroll helper for old events
     */
    private ScrollHelper scroller;
    private boolean newEventFlg = false;

    public Eventslist() {
        super();
        setPopup(true);
    }

    @SneakyThrows
    HashMap producePageData() {
        HashMap pageData = new HashMap();

        Date parsedMaxStartDate = null;

        String maxoldassignStr = null;
        // get login fields from the url so that they can be used in future to make requests
        String username = getStringParameterValue("username");
        String entname = getStringParameterValue("entname");
        String pwd = getStringParameterValue("password", (String) getSession().getValue(SESSION_PASSWORD), 0);
        getSession().putValue(SESSION_PASSWORD, pwd);
        // use this request parameter check for scrollfwd and scrollback
        String maxoldassign = getStringParameterValue("maxoldassign");

        String timestamp = getStringParameterValue("timestamp");
        String infoletId = getStringParameterValue("infoletId", null, 0);
        String prcId = getStringParameterValue("procId", null, 0);

        // add parameters to the scrollerhelper
        maxoldassignStr = "";
        if (maxoldassign != null) {
            if (!maxoldassign.equals("0")) {
                Logger.debug(CLASS_ID, "came in not 0", null);
                scroller = new ScrollHelper((new Integer(maxoldassign)).intValue(), 5);
                maxoldassignStr = maxoldassignStr + "&maxoldassign=" + maxoldassign;
            } else {
                Logger.debug(CLASS_ID, "came in 0", null);
                scroller = new ScrollHelper(MAX_OLD_ASSIGN, 5);
                maxoldassignStr = maxoldassignStr + "&maxoldassign=" + MAX_OLD_ASSIGN;
            }
        } else {
            Logger.debug(CLASS_ID, "came in null", null);
            scroller = new ScrollHelper(MAX_OLD_ASSIGN, 5);
            maxoldassignStr = maxoldassignStr + "&maxoldassign=" + MAX_OLD_ASSIGN;
        }
        // save login fields for the next request (the password is in the session)
        maxoldassignStr = (new StringBuffer()).append(maxoldassignStr).append("&username=")
                .append(HttpUtils.urlEncode(username)).toString();
        maxoldassignStr = (new StringBuffer()).append(maxoldassignStr).append("&entname=")
                .append(HttpUtils.urlEncode(entname)).toString();
        maxoldassignStr = (new StringBuffer()).append(maxoldassignStr).append("&timestamp=")
                .append(HttpUtils.urlEncode(timestamp)).toString();

        // it is used to indicate was there a request to scroll
        pageData.put("scrollbar", null);

        String[] currPage = { "1" };
        String[] requestCurrPage = getStringParameterValues("page");
        if (requestCurrPage != null && !requestCurrPage[0].equals("")) {
            currPage = requestCurrPage;
        }

        pageData.put("page", currPage[0]);

        // set current page for the scroller
        if (scroller == null) {
            Logger.debug(CLASS_ID, "scroller is null", null);
        }
        scroller.setPage((new Integer(currPage[0])).intValue());

        String timestampStr = "";

        if (timestamp != null) {
            timestampStr = (new StringBuffer()).append(timestampStr).append(" and last_update_date >= to_date('")
                    .append(timestamp).append("','MM DD YYYY HH24:MI:SS')").toString();
            parsedMaxStartDate = AroundDate.formatDateFromString(timestamp);
        }

        // set the most important URL parameters and perform query
        pageData.put("username", username);
        pageData.put("entname", entname);

        if ((username == null) || (entname == null)) {
            // login parameters have to be filled
            return null;
        } else {
            Connection db = null;
            try {
                db = getDefaultConnection(CLASS_ID, false);
            } catch (SQLException e) {
                Logger.error(CLASS_ID, "unable to db connect.." + e, null);
                return null;
            }

            String queryFrag = "";
            if ((infoletId != null) && (prcId != null)) {
                newEventFlg = true;
                // filter by the last event made
                queryFrag = queryFrag + " and infolet_id=? and process_instance_id=?";
                Logger.debug(CLASS_ID, "infId:" + infoletId, null);
                Logger.debug(CLASS_ID, "prcId:" + prcId, null);
            } else {
                newEventFlg = false;
            }
            String archiveQuery = " select event_name, infolet_id, process_instance_id, to_char(last_update_date,"
                    + "'MM DD YYYY HH24:MI:SS')"
                    + " from si_ems_event_assignments_v where user_id in (select C.user_id from si_users C, si_ent D where"
                    + " D.enterprise_name =?" + " and C.user_name = ?"
                    + " and C.enterprise_id=D.enterprise_id)";

            archiveQuery = archiveQuery + " and status in (" + 4 + "," + 5
                    + ")";

            // filter by the last event made
            archiveQuery = archiveQuery + queryFrag;

            archiveQuery = archiveQuery + " order by creation_date desc";

            Logger.debug(CLASS_ID, "query " + archiveQuery, null);
            final Date tmpReq = parsedMaxStartDate;

            final ArrayList archiveList = new ArrayList();
            final ArrayList fullList = new ArrayList();

            ResultHandler handler = new ResultHandler() {
                public void handle(ResultSet rs) throws SQLException {
                    while (rs.next()) {
                        HashMap tmpPair = new HashMap();
                        String eventName = rs.getString(1);
                        tmpPair.put(EVENT_NAME, eventName);
                        if (newEventFlg) {
                            if (eventName.length() > 20) {
                                tmpPair.put(EVENT_NAME, eventName.substring(0, 20) + "...");
                            }
                            tmpPair.put("fullname", eventName);
                        }

                        // process instance id is only added to the link when it is set
                        long procId = rs.getLong(3);
                        long infId = rs.getLong(2);

                        Logger.debug(CLASS_ID, "event name:" + rs.getString(1), null);

                        String eventLink = (new StringBuffer()).append("Userlogin?open=Pushinfolet&id=")
                                .append(infId).append((procId > 0) ? ("&proc=" + procId) : "")
                                .append("&flag=").append(4).append("&submit.x=true").append("&login=")
                                .append(HttpUtils.urlEncode(username)).append("&enterprise=")
                                .append(HttpUtils.urlEncode(entname)).toString();

                        tmpPair.put(EVENT_LINK, eventLink);

                        Date tmpEnd = AroundDate.formatDateFromString(rs.getString(4));
                        if (tmpReq != null) {
                            if (tmpEnd.after(tmpReq)) {
                                // add events to the snapshot list
                                archiveList.add(tmpPair);
                            } else {
                                // add event to the queue of archived events
                                if (scroller.next()) {
                                    fullList.add(tmpPair);
                                }
                            }
                        } else {
                            // add event to the queue of new events
                            archiveList.add(tmpPair);
                        }
                        // if it is a push event only to be shown, no need in iterating through
                        // the resultset more
                        if (newEventFlg) {
                            break;
                        }
                    }
                }
            };
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try {
                stmt = SQLHelper.prepareStatement(db, archiveQuery);
                stmt.setString(1, entname);
                stmt.setString(2, username);
                if (newEventFlg) {
                    stmt.setString(3, infoletId);
                    stmt.setString(4, prcId);
                }
                rs = SQLHelper.executeQuery(db, stmt);
                if (rs != null) {
                    handler.handle(rs);
                }
            } finally {
                SQLHelper.closeResultSet(rs);
                SQLHelper.closeStatement(stmt);
                if (db != null) {
                    returnConnection(db);
                }
            }
            if (archiveList.size() == 0) {
                // add alerts about new/old assignments
                pageData.put("err_alert_new", "No new assignments");
            }
            if (fullList.size() == 0) {
                pageData.put("err_alert_old", "No old assignments");
            }
            pageData.put("neweventslist", archiveList);
            pageData.put("oldeventslist", fullList);

            // process scroller - add parameters to provide
            // access to new resultset
            scroller.apply(pageData, maxoldassignStr);
        }
        return pageData;
    }

    HashMap validateFormData() {

        return null;
    }

    String getCancelPage() {
        return "";
    }

    String getTemplateName() {
        if (newEventFlg) {
            return "messenger_alert.html";
        }
        return "messenger_events_list.html";
    }

    String getSubmitPage() {
        return null;
    }

    protected boolean isLoginForm() {
        return true;
    }
}

/*
 * Shares reports, dashboards and infocenters with users through object groups, and records which
 * objects, users and user groups belong to each group. An object group has detail rows for its
 * objects and link rows for its direct users and its user groups. Assign and remove methods expand
 * groups into member lists, then loop down to assignObjectToUser or removeObjectForUser, which run
 * the stored procedures described by the name, parameter and type tables near the end of the
 * class. Query helpers return Lists of HashMaps keyed by the string constants, and the loops cast
 * those entries back to String. Access checks add one descriptive map per missing access to a
 * caller-supplied list. Every method works on the caller's Connection and builds its SQL text by
 * concatenating values quoted through sqlValue or SQLHelper.stringQuote.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All members are static and the class keeps no instance state, so every call depends only on its
 * arguments, the database and the static procedure tables declared at the end.
 */
public final class UserObjectAdminHelper
{
    static final String CLASS_ID = "UserObjectAdminHelper";

    /**
     * Map keys for the rows built by the query helpers and for the no-access maps. Producers store
     * every id as a String (an int with "" appended), and consumers cast get() results to String,
     * so both sides must keep that type.
     */
    static final String USR_ID = "userid";
    static final String USR_GROUP_ID = "usergrpid";
    static final String OBJ_ID = "objid";
    static final String OBJ_TYPE = "objtype";
    static final String OBJ_NAME = "objname";
    static final String OBJ_GROUP_ID = "groupid";
    /**
     * Object type strings compared with equals. The object_type values read from
     * SI_OBJECT_GROUP_DETAILS_V must match them exactly, or the dispatching branches skip the
     * object without error.
     */
    static final String REPORT = "Report";
    static final String DASHBOARD = "Dashboard";
    static final String INFOCENTER = "Infocenter";
    static final String DATATABLE = "DataTable";

    static final String NO_ACCESS_LIST = "noaccesslist";

    /**
     * Keys used only in the maps added to a no-access list, where they hold display names looked
     * up per entry.
     */
    static final String USR_NAME = "username";
    static final String USR_GROUP_NAME = "usergrpname";

    /**
     * Dispatches on objType. For each of the three handled types it puts the input values into
     * params, checks whether the user already has the object, and otherwise calls that type's
     * share procedure. DATATABLE and unknown types fall through with no effect, and a null objType
     * throws NullPointerException at the first equals.
     */
    static void assignObjectToUser(Connection connection, final String objType, final String objId, final String _userId) throws StoredProcException
    {
        Logger.debug(CLASS_ID, "assignObjectToUser..obj type, obj id, _userId:" + objType + "," + objId + "," + _userId, null);
        // Holds only the input values, keyed by the same strings used in the procedure parameter
        // arrays. Parameter names with no key here, such as the error outputs, get no entry.
        HashMap params = new HashMap();
        if (objType.equals(DASHBOARD))
        {
            params.put("x_dashboard_id", objId);
            params.put("x_user_id", _userId);

            // dashboardExistsForUser matches by dashboard name, not by id. A user who already
            // holds any dashboard with the same name as the source is skipped, even if that
            // dashboard came from somewhere else.
            if (!dashboardExistsForUser(connection, objId, _userId))
            {
                // The dashboard procedure takes six parameters, but params supplies only the
                // dashboard id and the user id.
                SQLHelper.callStoredProcedure(connection, dashShareProcName, dashShareParams, dashShareParamTypes, params);
            }
            else
            {
                log("dashboard already exists for user " + _userId);
                
            }
        }
        else if (objType.equals(REPORT))
        {
            params.put("x_report_id", objId);
            params.put("x_user_id", _userId);

            // The report check also matches by report name, so a same-named report already linked
            // to the user blocks the share.
            if (!reportExistsForUser(connection, objId, _userId))
            {
                SQLHelper.callStoredProcedure(connection, repShareProcName, repShareParams, repShareParamTypes, params);
            }
            else
            {
                log("report already exists for user " + _userId);
            }
        }
        else if (objType.equals(INFOCENTER))
        {
            params.put("x_infocenter_id", objId);
            params.put("x_user_id", _userId);
            // infocenExistsForUser compares infocenter names in si_user_infocenter, following the
            // same rule as the dashboard and report checks.
            if (!infocenExistsForUser(connection, objId, _userId))
            {
                SQLHelper.callStoredProcedure(connection, infocenShareProcName, infocenShareParams, infocenShareParamTypes, params);
            }
            else
            {
                log("dashboard already exists for user " + _userId);                
            }
        }
    }

    static void assignObjectToUserGroup(Connection connection, final String objType, final String objId, final String _usrGroupId) throws StoredProcException
    {
        // Expands the user group through getAllUsersInUserGroup and shares the object with each
        // member in turn. An empty group does nothing. A StoredProcException from one member stops
        // the loop, and members already handled keep the object.
        Logger.debug(CLASS_ID, "assignObjectToUserGroup..", null);
        List usersList = getAllUsersInUserGroup(connection, _usrGroupId);
        // Each entry is cast to HashMap and its USR_ID value to String. If the producer stored
        // another type, this throws ClassCastException.
        for (int i=0;i<usersList.size(); i++) {
            assignObjectToUser(connection, objType, objId, (String)((HashMap)usersList.get(i)).get(USR_ID));
        }
    }

    static void assignObjGroupToUser(Connection connection, final String objectGroupId, final String _userId) throws StoredProcException
    {
        // Shares every object of the group with one user, taking type and id from each row of
        // getObjectsInGroup. No link row is written here; assignUserToGroup writes it.
        Logger.debug(CLASS_ID, "assignObjGroupToUser..", null);
        List objectsList = getObjectsInGroup(connection, objectGroupId);
        for (int i=0;i<objectsList.size(); i++) {
            assignObjectToUser(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), (String)((HashMap)objectsList.get(i)).get(OBJ_ID), _userId);
        }
    }

    static void assignObjGroupToUserGroup(Connection connection, final String objectGroupId, final String _usrGroupId) throws StoredProcException
    {
        // Nested fan-out: for each member of the user group, every object in the object group is
        // shared. For example 3 members and 4 objects give 12 assignObjectToUser calls, each with
        // its own existence query, and getObjectsInGroup is queried again for every member.
        Logger.debug(CLASS_ID, "assignObjGroupToUserGroup..", null);
        List usersList = getAllUsersInUserGroup(connection, _usrGroupId);
        for (int i=0;i<usersList.size(); i++) {
            assignObjGroupToUser(connection, objectGroupId, (String)((HashMap)usersList.get(i)).get(USR_ID));
        }
    }

    static void assignObjToAllUsersInObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId) throws StoredProcException
    {
        // Covers only users linked directly through si_object_group_users. Members of linked user
        // groups are reached by assignObjToAllUserGroupsInObjGroup.
        Logger.debug(CLASS_ID, "assignObjToAllUsersInObjGroup..", null);
        List usersList = getUsersInObjGroup(connection, objectGroupId);
        for (int i=0;i<usersList.size(); i++) {
            Logger.debug(CLASS_ID, "->"+(String)((HashMap)usersList.get(i)).get(USR_ID), null);
            assignObjectToUser(connection, objType, objId, (String)((HashMap)usersList.get(i)).get(USR_ID));
        }
    }

    static void assignObjToAllUserGroupsInObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId) throws StoredProcException
    {
        // A user who is both a direct member and in a linked user group is reached twice. The
        // second call goes through the same name-based existence check as the first.
        Logger.debug(CLASS_ID, "assignObjToAllUserGroupsInObjGroup..", null);
        List usersGroupsList = getUsersGroupsInObjGroup(connection, objectGroupId);
        for (int i=0;i<usersGroupsList.size(); i++) {
            Logger.debug(CLASS_ID, "->"+(String)((HashMap)usersGroupsList.get(i)).get(USR_GROUP_ID), null);
            assignObjectToUserGroup(connection, objType, objId, (String)((HashMap)usersGroupsList.get(i)).get(USR_GROUP_ID));
        }
    }

    static boolean addObjectToObjGroup(Connection connection, final String objType, final String objId, final String objName, final String objGroupId, final String userId) throws StoredProcException
    {
        // Returns false and changes nothing when an object of this type and name is already in the
        // group; the match is by name, not by id. Otherwise it shares the object with direct
        // users, then with user-group members, and only then inserts the detail row. A
        // StoredProcException during sharing therefore leaves no detail row.
        Logger.debug(CLASS_ID, "addObjectToObjGroup..", null);

        if (!objectExistsInObjectGroup(connection, objType, objName, objGroupId)) 
        {
            //assign object to all users and users groups in the group.
            assignObjToAllUsersInObjGroup(connection, objType, objId, objGroupId);
            assignObjToAllUserGroupsInObjGroup(connection, objType, objId, objGroupId);
        
            // Each insert puts objId in the id column for its type and -1 in the other three id
            // columns. It stamps dates with sysdate and records userId as both creator and last
            // updater. A DATATABLE row is inserted even though assignObjectToUser shares nothing
            // for that type.
            if (objType.equals(DASHBOARD))
                SQLHelper.executeUpdate(connection, "insert into si_object_group_details "+
                                                    "(object_group_id,dashboard_id,report_id,infocenter_id,table_id,start_date,end_date,created_by,creation_date,last_updated_by,last_update_date,xml,comments,description) "+
                                                    "values("+sqlValue(objGroupId)+","+sqlValue(objId)+",-1,-1,-1,sysdate,'',"+sqlValue(userId)+",sysdate,"+sqlValue(userId)+",sysdate,'','','')");
            else if (objType.equals(REPORT))
                SQLHelper.executeUpdate(connection, "insert into si_object_group_details "+
                                                    "(object_group_id,dashboard_id,report_id,infocenter_id,table_id,start_date,end_date,created_by,creation_date,last_updated_by,last_update_date,xml,comments,description) "+
                                                    "values("+sqlValue(objGroupId)+",-1,"+sqlValue(objId)+",-1,-1,sysdate,'',"+sqlValue(userId)+",sysdate,"+sqlValue(userId)+",sysdate,'','','')");
            else if (objType.equals(INFOCENTER))
                SQLHelper.executeUpdate(connection, "insert into si_object_group_details "+
                                                    "(object_group_id,dashboard_id,report_id,infocenter_id,table_id,start_date,end_date,created_by,creation_date,last_updated_by,last_update_date,xml,comments,description) "+
                                                    "values("+sqlValue(objGroupId)+",-1,-1,"+sqlValue(objId)+",-1,sysdate,'',"+sqlValue(userId)+",sysdate,"+sqlValue(userId)+",sysdate,'','','')");
            else if (objType.equals(DATATABLE))
                SQLHelper.executeUpdate(connection, "insert into si_object_group_details "+
                                                    "(object_group_id,dashboard_id,report_id,infocenter_id,table_id,start_date,end_date,created_by,creation_date,last_updated_by,last_update_date,xml,comments,description) "+
                                                    "values("+sqlValue(objGroupId)+",-1,-1,-1,"+sqlValue(objId)+",sysdate,'',"+sqlValue(userId)+",sysdate,"+sqlValue(userId)+",sysdate,'','','')");
            // true is returned for any type once the name check passes, including an unknown type,
            // for which no row is inserted.
            return true;
        }
        else
            return false;
    }

    static void assignUserToGroup(Connection connection, final String objGroupId, final String userId, final String createdBy) throws StoredProcException
    {
        // Shares the group's objects with the user first, then records the direct link.
        Logger.debug(CLASS_ID, "assignUserToGroup..", null);
        List objectsList = getObjectsInGroup(connection, objGroupId);
        for (int i=0;i<objectsList.size(); i++) {
            assignObjectToUser(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), (String)((HashMap)objectsList.get(i)).get(OBJ_ID), userId);
        }
        // A positional insert with no column list, so the value order must match the column order
        // of si_object_group_users. Nothing here checks for an existing link row, so a repeated
        // call tries a second insert.
        SQLHelper.executeUpdate(connection, "insert into si_object_group_users values("+sqlValue(objGroupId)+","+sqlValue(userId)+",sysdate,'',"+sqlValue(createdBy)+",sysdate,"+sqlValue(createdBy)+",sysdate,'','','')");
    }

    /**
     * Shares the objects with every member of the user group, then deletes the direct user links
     * of those members, then records the group link. After this the members stay in the group
     * through the user-group link instead of their own rows.
     */
    static void assignUserGroupToObjGroup(Connection connection, final String objGroupId, final String userGroupId, final String createdBy) throws StoredProcException
    {
        //look for entry to si_object_group_user_groups and insert
        List objectsList = getObjectsInGroup(connection, objGroupId);
        for (int i=0;i<objectsList.size(); i++)
            assignObjectToUserGroup(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), (String)((HashMap)objectsList.get(i)).get(OBJ_ID), userGroupId);
        //check si_object_group_users and delete the users belonging to userGroupId for objGroupid
        deleteUsersOfUsrGrpFromObjGrp(connection, objGroupId, userGroupId);
        // A positional insert like the one for direct users, so the values must follow the column
        // order of si_object_group_user_groups.
        SQLHelper.executeUpdate(connection, "insert into si_object_group_user_groups values("+sqlValue(objGroupId)+","+sqlValue(userGroupId)+",sysdate,'',"+sqlValue(createdBy)+",sysdate,"+sqlValue(createdBy)+",sysdate,'','','')");
    }

    static void removeObjectForUser(Connection connection, final String objType, final String objId, final String userId, final String objectGroupId, final String enterpriseId) throws StoredProcException
    {
        // Does nothing when the user also receives the object through another object group of the
        // enterprise; objectGroupId names the group left out of that check. Otherwise it looks up
        // the user's own copy by source id and passes that copy's id, not objId, to the delete
        // procedure. DATATABLE and unknown types are ignored.
        Logger.debug(CLASS_ID, "removeObjectForUser..obj type, obj id, _userId:" + objType + "," + objId + "," + userId, null);
        HashMap params = new HashMap();

        //check if this object is assigned to the user id through some other object group

        if (!isObjAssignedToUserInAnotherObjGroup(connection, objType, objId, objectGroupId, userId, enterpriseId))
        {
            if (objType.equals(DASHBOARD))
            {
                // getUserDashId finds the dashboard whose source_dashboard_id is objId and that is
                // linked to the user in si_user_dashboards.
                int userDashId = getUserDashId(connection, objId, userId);
                // The per-user int id is turned into its decimal text because params holds
                // Strings; for example 1375 becomes "1375".
                params.put("x_dashboard_id", new StringBuffer().append(userDashId).append("").toString());
                params.put("x_user_id", userId);
                SQLHelper.callStoredProcedure(connection, dashDeleteProcName, dashDeleteParams, dashDeleteParamTypes, params);
            }
            else if (objType.equals(REPORT))
            {
                int userReportId = getUserReportId(connection, objId, userId);
                params.put("x_report_id", new StringBuffer().append(userReportId).append("").toString());
                params.put("x_user_id", userId);
                SQLHelper.callStoredProcedure(connection, repDeleteProcName, repDeleteParams, repDeleteParamTypes, params);
            }
            else if (objType.equals(INFOCENTER))
            {
                int userInfocenId = getUserInfocenId(connection, objId, userId);
                params.put("x_infocenter_id", new StringBuffer().append(userInfocenId).append("").toString());
                params.put("x_user_id", userId);
                SQLHelper.callStoredProcedure(connection, infocenDeleteProcName, infocenDeleteParams, infocenDeleteParamTypes, params);
            }
        }
    }

    static void removeObjectForUserGroup(Connection connection, final String objType, final String objId, final String usrGroupId, final String objectGroupId, final String enterpriseId) throws StoredProcException
    {
        // Runs the full per-user removal for each member, so each member gets its own check for
        // other object groups.
        Logger.debug(CLASS_ID, "removeObjectForUserGroup..", null);
        List usersList = getAllUsersInUserGroup(connection, usrGroupId);

        //call the script for all these users.

        for (int i=0;i<usersList.size(); i++)
            removeObjectForUser(connection, objType, objId, (String)((HashMap)usersList.get(i)).get(USR_ID), objectGroupId, enterpriseId);
    }

    static void removeObjGroupForUser(Connection connection, final String objGroupId, final String userId, final String enterpriseId) throws StoredProcException
    {
        // Removes every object of the group from one user, passing objGroupId as the group to
        // exclude. The si_object_group_users row stays; removeUserFromGroup deletes it.
        Logger.debug(CLASS_ID, "removeObjGroupForUser..", null);
        List objectsList = getObjectsInGroup(connection, objGroupId);
        for (int i=0;i<objectsList.size(); i++) {
            removeObjectForUser(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE),
                                            (String)((HashMap)objectsList.get(i)).get(OBJ_ID), userId, objGroupId, enterpriseId);
        }
    }

    static void removeObjGroupForUserGroup(Connection connection, final String objectGroupId, final String usrGroupId, final String enterpriseId) throws StoredProcException
    {
        // Nested like assignObjGroupToUserGroup: each member of the user group times each object
        // of the object group.
        Logger.debug(CLASS_ID, "removeObjGroupForUserGroup..", null);
        List usersList = getAllUsersInUserGroup(connection, usrGroupId);
        for (int i=0;i<usersList.size(); i++) {
            removeObjGroupForUser(connection, objectGroupId, (String)((HashMap)usersList.get(i)).get(USR_ID), enterpriseId);
        }
    }

    static void removeObjForAllUsersInObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId, final String enterpriseId) throws StoredProcException
    {
        // Direct users only. Members of linked user groups are handled by
        // removeObjForAllUserGroupsInObjGroup.
        Logger.debug(CLASS_ID, "removeObjForAllUsersInObjGroup..", null);
        List usersList = getUsersInObjGroup(connection, objectGroupId);
        for (int i=0;i<usersList.size(); i++) {
            removeObjectForUser(connection, objType, objId, (String)((HashMap)usersList.get(i)).get(USR_ID), objectGroupId, enterpriseId);
        }
    }

    static void removeObjForAllUserGroupsInObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId, final String enterpriseId) throws StoredProcException
    {
        // Each linked user group is expanded into its members, and each member goes through
        // removeObjectForUser.
        Logger.debug(CLASS_ID, "removeObjForAllUserGroupsInObjGroup..", null);
        List usersGroupsList = getUsersGroupsInObjGroup(connection, objectGroupId);
        for (int i=0;i<usersGroupsList.size(); i++) {
            removeObjectForUserGroup(connection, objType, objId, (String)((HashMap)usersGroupsList.get(i)).get(USR_GROUP_ID), objectGroupId, enterpriseId);
        }
    }

    static void removeObjectFromObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId, final String enterpriseId) throws StoredProcException
    {
        // Per-user copies are removed before the detail row is deleted. The current group is
        // excluded from the other-group check, so users who also get the object through a
        // different group keep it.
        Logger.debug(CLASS_ID, "removeObjectFromObjGroup..", null);
        removeObjForAllUsersInObjGroup(connection, objType, objId, objectGroupId, enterpriseId);
        removeObjForAllUserGroupsInObjGroup(connection, objType, objId, objectGroupId, enterpriseId);

        // The delete keys on the id column that matches the type. An unknown type deletes nothing,
        // and removeObjectForUser ignored it as well.
        if (objType.equals(DASHBOARD))
            SQLHelper.executeUpdate(connection, "delete from si_object_group_details "+
                                                "where object_group_id="+sqlValue(objectGroupId)+
                                                " and dashboard_id="+sqlValue(objId));
        else if (objType.equals(REPORT))
            SQLHelper.executeUpdate(connection, "delete from si_object_group_details "+
                                                "where object_group_id="+sqlValue(objectGroupId)+
                                                " and report_id="+sqlValue(objId));
        else if (objType.equals(INFOCENTER))
            SQLHelper.executeUpdate(connection, "delete from si_object_group_details "+
                                                "where object_group_id="+sqlValue(objectGroupId)+
                                                " and infocenter_id="+sqlValue(objId));
        else if (objType.equals(DATATABLE))
            SQLHelper.executeUpdate(connection, "delete from si_object_group_details "+
                                                "where object_group_id="+sqlValue(objectGroupId)+
                                                " and table_id="+sqlValue(objId));
    }

    static void removeUserGroupFromObjGroup(Connection connection, final String objectGroupId, final String usrGroupId, final String enterpriseId) throws StoredProcException
    {
        //first remove user group from user-group entry of this object group
        List objectsList = getObjectsInGroup(connection, objectGroupId);
        for (int i=0;i<objectsList.size(); i++)
            removeObjectForUserGroup(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), (String)((HashMap)objectsList.get(i)).get(OBJ_ID), usrGroupId, objectGroupId, enterpriseId);

        // Users linked directly to this object group who also appear in usrGroupId, each deleted
        // from si_object_group_users with one statement per user.
        List usersList = getUsersInObjAndUsrGroup(connection, objectGroupId, usrGroupId);
        //delete all the users belonging to user group from object group in question
        for (int i=0;i<usersList.size(); i++)
        {
            SQLHelper.executeUpdate(connection, "delete from si_object_group_users "+
                                                "where object_group_id="+sqlValue(objectGroupId)+
                                                " and user_id="+sqlValue((String)((HashMap)usersList.get(i)).get(USR_ID)));
        }
        SQLHelper.executeUpdate(connection, "delete from si_object_group_user_groups "+
                                            "where object_group_id="+sqlValue(objectGroupId)+
                                            " and user_group_id="+sqlValue(usrGroupId));
        
    }

    /**
     * Lists the direct users of an object group, one single-key map per row. The result is an
     * empty list when there are none.
     */
    static List getUsersInObjGroup(Connection connection, final String objectGroupId)
    {
        final ArrayList usersList = new ArrayList();
        String query = "select user_id from si_object_group_users where object_group_id="+sqlValue(objectGroupId);
        Logger.debug(CLASS_ID, "query:" + query, null);

        // The anonymous handler appends to usersList, which it can reach because the variable is
        // final. The method returns the list holding whatever the handler added.
        ResultHandler rsHandler = new ResultHandler()
        {
             public void handle(ResultSet rs) throws SQLException
             {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    // getInt returns 0 for a SQL NULL, so a null user_id becomes "0" instead of
                    // being skipped.
                    map.put(USR_ID, rs.getInt(1) + "");
                    usersList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return usersList;
    }

    static List getUsersGroupsInObjGroup(Connection connection, final String objectGroupId)
    {
        // Lists the user groups linked to an object group, stored under USR_GROUP_ID as decimal
        // text.
        final ArrayList userGrpsList = new ArrayList();
        String query = "select user_group_id from si_object_group_user_groups where object_group_id="+sqlValue(objectGroupId);
        log("query:" + query);

        ResultHandler rsHandler = new ResultHandler()
        {
            public void handle(ResultSet rs) throws SQLException
            {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(USR_GROUP_ID, rs.getInt(1) + "");
                    userGrpsList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return userGrpsList;
    }

    static List getAllUsersInUserGroup(Connection connection, final String usrGroupId)
    {
        
        // Reads members from the si_user_group_users table. Some other queries here use the
        // si_user_group_users_v view, so the two sources must agree for assignment and access
        // checks to reach the same users.
        final ArrayList usersList = new ArrayList();
        String query = "select user_id from si_user_group_users where user_group_id="+sqlValue(usrGroupId);
        log("query:" + query);
        ResultHandler rsHandler = new ResultHandler()
        {
             public void handle(ResultSet rs) throws SQLException
             {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(USR_ID, rs.getInt(1) + "");
                    usersList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return usersList;
    }

    static List getAllUsersInObjectGroup(Connection connection, final String objectGroupId)
    {
        final ArrayList usersList = new ArrayList();
        // Unions direct users with members of linked user groups, and distinct keeps each id once.
        // For example direct users {5, 7} and group members {7, 9} give {5, 7, 9}.
        String query = "select distinct(user_id) from "+
                            "(select user_id from si_object_group_users where object_group_id="+sqlValue(objectGroupId)+
                            " union"+
                            " select user_id from SI_USER_GROUP_USERS_V where user_group_id in (select user_group_id from si_object_group_user_groups where object_group_id = "+sqlValue(objectGroupId)+"))";
        log("query:" + query);

        ResultHandler rsHandler = new ResultHandler()
        {
             public void handle(ResultSet rs) throws SQLException
             {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(USR_ID, rs.getInt(1) + "");
                    usersList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return usersList;
    }

    static List getObjectsInGroup(Connection connection, final String objectGroupId)
    {
        //object type, object id
        final ArrayList objectsList = new ArrayList();

        // Columns are read by position, so the select order must stay type, id, name, user name,
        // user id. Column 4 is selected but not copied into the map.
        String query = "select object_type, object_id, object_name, user_name, user_id from SI_OBJECT_GROUP_DETAILS_V where object_group_id="+sqlValue(objectGroupId);
        log("query:" + query);
        ResultHandler rsHandler = new ResultHandler()
        {
             public void handle(ResultSet rs) throws SQLException
             {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(OBJ_TYPE, rs.getString(1));
                    // The object id is read with getInt and stored as text, so assignObjectToUser
                    // and removeObjectForUser receive it as a decimal String.
                    map.put(OBJ_ID, rs.getInt(2) + "");
                    map.put(OBJ_NAME, rs.getString(3));
                    map.put(USR_ID, rs.getInt(5) + "");
                    objectsList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return objectsList;
    }

    static int getUserReportId(Connection connection, final String sourceReportId, final String userId)
    {
        int reportId;
        String query;

        // Finds the id of the user's own report whose source_report_id is the given report,
        // through si_user_reports.
        query = "select r.report_id from si_reports r, si_user_reports u where r.source_report_id = "+sqlValue(sourceReportId)+
                " and r.report_id = u.report_id and u.user_id = "+sqlValue(userId);
        log("user report id:" + query);
        // Column index 1 is the value read and -1 is passed as the last argument. Callers use the
        // int as the id for the delete procedure.
        reportId = SQLHelper.executeQuery(connection, query, 1, -1);
        return reportId;
    }

    final static int getUserDashId(Connection connection, final String dashId, final String userId)
    {
        int dashboardId;
        String query;

        // The dashboard counterpart of getUserReportId, joining si_dashboards with
        // si_user_dashboards on dashboard_id.
        query = "select d.dashboard_id from si_dashboards d, si_user_dashboards u where d.source_dashboard_id = "+sqlValue(dashId)+
                " and d.dashboard_id = u.dashboard_id and u.user_id = "+sqlValue(userId);
        log("user dash id:" + query);
        dashboardId = SQLHelper.executeQuery(connection, query, 1, -1);
        return dashboardId;
    }

    final static int getUserInfocenId(Connection connection, final String infocenId, final String userId)
    {
        int infocenterId;
        String query;

        // Infocenters keep both the source id and the user in si_user_infocenter, so no join is
        // needed.
        query = "select i.infocenter_id from si_user_infocenter i where i.source_infocenter_id = "+sqlValue(infocenId)+
                " and i.user_id = "+sqlValue(userId);
        log("user infocen id:" + query);
        infocenterId = SQLHelper.executeQuery(connection, query, 1, -1);
        return infocenterId;
    }

    static void editObjectGroup(Connection connection, final String objectGroupId, final String objectGroupName, final String enterpriseId, final String userId, final String description)
    {
        // A non-null, non-empty objectGroupId updates that group's name, description and
        // last-update fields. null or "" inserts a new group whose id comes from
        // si_object_groups_s.nextval.
        if (objectGroupId != null && !objectGroupId.equals(""))
        {
            SQLHelper.executeUpdate(connection, "update si_object_groups "+
                                                "set object_group_name='" + SQLHelper.stringQuote(objectGroupName) + "'," +
                                                "description='" + SQLHelper.stringQuote(description) + "'," +
                                                "last_updated_by=" + sqlValue(userId) + "," +
                                                "last_update_date=sysdate" +
                                                " where object_group_id="+sqlValue(objectGroupId));
        }
        else
        {
            // A positional insert: the values must follow the column order of si_object_groups,
            // with enterpriseId second, the quoted name third and the description last.
            SQLHelper.executeUpdate(connection, "insert into si_object_groups "+
                                                "values(si_object_groups_s.nextval," +
                                                sqlValue(enterpriseId) + ",'" +
                                                SQLHelper.stringQuote(objectGroupName) + "',sysdate,'',"+sqlValue(userId)+",sysdate,"+sqlValue(userId)+",sysdate,'','','" + SQLHelper.stringQuote(description) + "')");
        }
    }

    //give the objects belonging to a user group to a user.
    static void assignObjGrpsToUserInUsrGrp(Connection connection, final String userId, final String usrGroupId, final String enterpriseId) throws StoredProcException
    {
        Logger.debug(CLASS_ID, "FOR USER GROUP:"+usrGroupId, null);
        // Shares every object group linked to the user group with one user, for example a user
        // just added to that group. No link rows are written.
        List objGroups = getObjectGroupsForUsrGrp(connection, usrGroupId);
        for (int i=0;i<objGroups.size(); i++)
            assignObjGroupToUser(connection, (String)((HashMap)objGroups.get(i)).get(OBJ_GROUP_ID), userId);
    }

    static void removeUserFromGroup(Connection connection, final String objGroupId, final String userId, final String enterpriseId) throws StoredProcException
    {
        // Removes the group's objects from the user first, so the other-group check still runs
        // while the direct link exists, and then deletes that link.
        List objectsList = getObjectsInGroup(connection, objGroupId);
        for (int i=0;i<objectsList.size(); i++)
            removeObjectForUser(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), (String)((HashMap)objectsList.get(i)).get(OBJ_ID), userId, objGroupId, enterpriseId);
        SQLHelper.executeUpdate(connection, "delete from si_object_group_users "+
                                            "where object_group_id="+sqlValue(objGroupId)+
                                            " and user_id="+sqlValue(userId));
    }

    //delete objects belonging to a user group for a user.
    static void deleteObjGrpsForUserInUsrGrp(Connection connection, final String userId, final String usrGroupId, final String enterpriseId) throws StoredProcException
    {
        Logger.debug(CLASS_ID, "deleteObjGrpsForUserInUsrGrp,FOR USER GROUP:"+usrGroupId, null);
        // Removes each object group linked to the user group from one user. The check inside
        // removeObjectForUser excludes only the group being processed, so an object the user still
        // reaches through another object group is kept.
        List objGroups = getObjectGroupsForUsrGrp(connection, usrGroupId);
        for (int i=0;i<objGroups.size(); i++)
            removeObjGroupForUser(connection, (String)((HashMap)objGroups.get(i)).get(OBJ_GROUP_ID), userId, enterpriseId);
    }

    static List getObjectGroupsForUsrGrp(Connection connection, final String usrGroupId)
    {
        // Lists the object groups linked to a user group, stored under OBJ_GROUP_ID as decimal
        // text.
        String query = "select object_group_id from si_object_group_user_groups where user_group_id="+sqlValue(usrGroupId);
        final ArrayList list = new ArrayList();
        ResultHandler rsHandler = new ResultHandler()
        {
            public void handle(ResultSet rs) throws SQLException
            {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(OBJ_GROUP_ID, rs.getInt(1) + "");
                    list.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return list;
    }

    static List getUsersInObjAndUsrGroup(Connection connection, final String objectGroupId, final String usrGroupId)
    {
        final ArrayList usersList = new ArrayList();
        // The exists subquery keeps direct users of the object group who also belong to usrGroupId
        // according to the si_user_group_users_v view.
        String query = "select a.user_id from si_object_group_users a" +
                        " where a.object_group_id="+sqlValue(objectGroupId)+
                        " and exists (select 1 from si_user_group_users_v b where b.user_group_id = "+sqlValue(usrGroupId)+
                        " and a.user_id = b.user_id)";
        Logger.debug(CLASS_ID, "query:" + query, null);

        ResultHandler rsHandler = new ResultHandler()
        {
             public void handle(ResultSet rs) throws SQLException
             {
                while (rs.next())
                {
                    HashMap map = new HashMap();
                    map.put(USR_ID, rs.getInt(1) + "");
                    usersList.add(map);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, rsHandler);
        return usersList;
    }

    static void deleteUsersOfUsrGrpFromObjGrp(Connection connection, final String objectGroupId, final String usrGroupId)
    {
        // One statement deletes every direct link from this object group to a member of
        // usrGroupId, with membership read from si_user_group_users.
        SQLHelper.executeUpdate(connection, "delete from si_object_group_users "+
                                            "where object_group_id = "+ sqlValue(objectGroupId)+
                                            " and user_id in (select user_id from si_user_group_users v where user_group_id = "+sqlValue(usrGroupId)+")");
    }

    static int getObjectGroupId(Connection connection, final String objectGroupName, final String enterpriseId)
    {
        int groupId;

        // Group names are looked up within one enterprise, so the same name may exist in different
        // enterprises.
        String query = "select object_group_id from si_object_groups where object_group_name = '"+SQLHelper.stringQuote(objectGroupName)+"'"+
                " and enterprise_id="+sqlValue(enterpriseId);
        groupId = SQLHelper.executeQuery(connection, query, 1, -1);
        return groupId;
    }

    final static boolean reportExistsForUser(Connection connection, final String sourceReportId, final String userId)
    {
        // Selects the source report only when some report linked to the user has the same name. A
        // source id that does not exist also gives false.
        String query = "select r.report_name from si_reports r where r.report_id = "+sqlValue(sourceReportId)+
                " and exists (select 1 from si_reports k, si_user_reports u" +
                " where u.user_id = "+sqlValue(userId)+
                " and k.report_name = r.report_name" +
                " and u.report_id = k.report_id)";

        // Any count above zero from SQLHelper.executeQuery counts as existing.
        if (SQLHelper.executeQuery(connection, query) > 0)
            return true;
        else
            return false;
    }

    final static boolean dashboardExistsForUser(Connection connection, final String sourceDashboardId, final String userId)
    {
        // The same name-matching rule as reportExistsForUser, applied to si_dashboards and
        // si_user_dashboards.
        String query = "select r.dashboard_name from si_dashboards r where r.dashboard_id = "+sqlValue(sourceDashboardId)+
                " and exists (select 1 from si_dashboards k, si_user_dashboards u" +
                " where u.user_id = "+sqlValue(userId)+
                " and k.dashboard_name = r.dashboard_name" +
                " and u.dashboard_id = k.dashboard_id)";

        if (SQLHelper.executeQuery(connection, query) > 0)
            return true;
        else
            return false;            
    }

    final static boolean infocenExistsForUser(Connection connection, final String sourceInfocenterId, final String userId)
    {
        // Self-join on si_user_infocenter: row a is the given infocenter, and row b is any
        // infocenter of the user with the same name.
        String query = "select 1 from si_user_infocenter a, si_user_infocenter b where a.infocenter_id="+
                       sqlValue(sourceInfocenterId)+
                       " and b.user_id="+
                       sqlValue(userId)+
                       " and a.infocenter_name = b.infocenter_name";
        if (SQLHelper.executeQuery(connection, query) > 0)
            return true;
        else
            return false;
    }

    public final static String getObjectName(Connection connection, String objId, String objType)
    {
        // Only reports and dashboards have a name lookup. Infocenters, data tables and unknown
        // types get "", so their no-access entries carry an empty OBJ_NAME.
        if (objType.equals(REPORT))
            return SQLHelper.executeQuery(connection, "select report_name from si_reports where report_id ="+sqlValue(objId), 1, "");
        else if (objType.equals(DASHBOARD))
            return SQLHelper.executeQuery(connection, "select dashboard_name from si_dashboards where dashboard_id ="+sqlValue(objId), 1, "");
        else
            return "";
    }

    public final static String getUserName(Connection connection, String userId)
    {
        // Looks up a display name for a no-access entry, passing "" as the last argument.
        return SQLHelper.executeQuery(connection, "select user_name from si_users where user_id ="+sqlValue(userId), 1, "");
    }


    public final static String getUserGrpName(Connection connection, String userGroupId)
    {
        return SQLHelper.executeQuery(connection, "select user_group_name from si_user_groups where user_group_id  ="+sqlValue(userGroupId), 1, "");
    }

    public final static boolean objectExistsInObjectGroup(Connection connection, String objType, String objName, String objGroupId)
    {
        // Matches on name and type rather than id, which is why addObjectToObjGroup refuses a
        // second object with the same name.
        String query = "select 1 from SI_OBJECT_GROUP_DETAILS_V where object_group_id="+sqlValue(objGroupId)+
                " and object_name='"+SQLHelper.stringQuote(objName)+"'"+
                " and object_type="+sqlValue(objType);
        if (SQLHelper.executeQuery(connection, query) > 0)
            return true;
        else
            return false;
    }

    public static boolean hasUserAccessToObject(Connection connection, final String objId, final String objType, final String userId)
    {
        // Dashboards and reports are granted when the joined count is above zero and the user
        // appears on either the shared side or the owning side. Data tables depend on a
        // responsibility row. INFOCENTER and any other type reach the final return false.
        if (objType.equals(DASHBOARD))
        {
            String query = "select count(*) from si_dashboard_shared_avail_v a, si_user_dashboards b where a.dashboard_id = "+sqlValue(objId)+" and a.dashboard_id = b.dashboard_id";
            query = query + " and (a.user_id = " + sqlValue(userId) + " or b.user_id = " + sqlValue(userId) + ")";
            log("access query:" + query);

            // The select is count(*), so column 1 holds the number of matching rows.
            if (SQLHelper.executeQuery(connection, query, 1) > 0)
                return true;
        }
        else if (objType.equals(REPORT))
        {
            String query = "select count(*) from si_shared_reports_v a, si_reports_v b where a.report_id = "+sqlValue(objId)+" and a.report_id = b.report_id";
            query = query + " and (a.user_id = "+sqlValue(userId)+" or b.user_id = "+sqlValue(userId)+")";
            log("access query:" + query);
            
            if (SQLHelper.executeQuery(connection, query, 1) > 0)
                return true;
        }
        else if (objType.equals(DATATABLE))
        {
            // Grants data-table access when the user has a SI_USER_RESPS row with a null END_DATE
            // and RESPONSIBILITY_ID 90.
            String query = "SELECT RESPONSIBILITY_ID " +
                            " FROM SI_USER_RESPS" +
                            " WHERE END_DATE IS NULL " +
                            " AND USER_ID = " + sqlValue(userId) +
                            " AND " +
                            " RESPONSIBILITY_ID=90";

            if (SQLHelper.executeQuery(connection, query) > 0)
                return true;
        }
        return false;
    }

    //hasUserGrpAccessToObject assumes that user group has atleast one user, 
    public static boolean hasUserGrpAccessToObject(Connection connection, final String objId, final String objType, final String userGroupId)
    {
        // Stops at the first member without access. For example, with members 4 and 8 where 8
        // lacks access, the method returns false after checking 8. An empty group returns true
        // because the loop never runs.
        List usersList = getAllUsersInUserGroup(connection, userGroupId);
        for (int i=0;i<usersList.size(); i++)
        {
            if (!hasUserAccessToObject(connection, objId, objType, (String)((HashMap)usersList.get(i)).get(USR_ID)))
                return false;
        }
        return true;
    }

    //check all objects in an object group for a user and list the objects which are not accessible to the user.
    //the arraylist need to be passed by reference so that it can have all the non-accessible objects list
    static boolean checkObjectsAccessForUser(Connection connection, final String objectGroupId, final String userId, ArrayList noAccessList)
    {
        // Keeps checking after a failure so every inaccessible object is added. getUserName is
        // queried again for each failing object, and the result is false if any object failed.
        boolean haveAccess = true;
        List objectsList = getObjectsInGroup(connection, objectGroupId);
        for (int i=0;i<objectsList.size(); i++)
        {
            if (!hasUserAccessToObject(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_ID),
                                       (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), userId))
            {
                // Each entry carries the user id and name and the object id, type and name, so a
                // caller can report every failing pair.
                HashMap tempMap = new HashMap();

                tempMap.put(USR_ID, userId);
                tempMap.put(USR_NAME, getUserName(connection, userId));
                tempMap.put(OBJ_ID, (String)((HashMap)objectsList.get(i)).get(OBJ_ID));
                tempMap.put(OBJ_TYPE, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE));
                tempMap.put(OBJ_NAME, getObjectName(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_ID), (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE)));
                noAccessList.add(tempMap);
                haveAccess = false;
            }
        }
        return haveAccess;
    }

//check users of a group, for a single object.
    static boolean checkUsersAccessForObject(Connection connection, final String objectGroupId, final String objId,
                                                 final String objType, ArrayList noAccessList)
    {
        // Checks one object against every user returned by getAllUsersInObjectGroup, both direct
        // and through user groups, adding one entry per user who lacks access.
        boolean haveAccess = true;
        List usersList = getAllUsersInObjectGroup(connection, objectGroupId);

        for (int i=0;i<usersList.size(); i++)
        {
            if (!hasUserAccessToObject(connection, objId, objType, (String)((HashMap)usersList.get(i)).get(USR_ID)))
            {
                HashMap tempMap = new HashMap();

                tempMap.put(USR_ID, (String)((HashMap)usersList.get(i)).get(USR_ID));
                tempMap.put(USR_NAME, getUserName(connection, (String)((HashMap)usersList.get(i)).get(USR_ID)));
                tempMap.put(OBJ_ID, objId);
                tempMap.put(OBJ_TYPE, objType);
                tempMap.put(OBJ_NAME, getObjectName(connection, objId, objType));

                noAccessList.add(tempMap);
                haveAccess = false;
            }
        }
        return haveAccess;
    }

    //check all objects in an object group for a user group and list the objects which are not accessible to the user group.
    static boolean checkUserGrpAccessForObject(Connection connection, final String objectGroupId, final String userGroupId, ArrayList noAccessList)
    {
        // Group-level version of checkObjectsAccessForUser. A failing object means at least one
        // member of the group lacks access, and the entry names the group rather than the member.
        boolean haveAccess = true;
        List objectsList = getObjectsInGroup(connection, objectGroupId);
        for (int i=0;i<objectsList.size(); i++)
        {
            if (!hasUserGrpAccessToObject(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_ID),
                               (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE), userGroupId))
            {
                HashMap tempMap = new HashMap();
                tempMap.put(USR_GROUP_ID, userGroupId);
                tempMap.put(USR_GROUP_NAME, getUserGrpName(connection, userGroupId));
                tempMap.put(OBJ_ID, (String)((HashMap)objectsList.get(i)).get(OBJ_ID));
                tempMap.put(OBJ_TYPE, (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE));
                tempMap.put(OBJ_NAME, getObjectName(connection, (String)((HashMap)objectsList.get(i)).get(OBJ_ID), (String)((HashMap)objectsList.get(i)).get(OBJ_TYPE)));
                
                noAccessList.add(tempMap);
                haveAccess = false;
            }
        }
        return haveAccess;
    }

    static boolean isObjAssignedToUserInAnotherObjGroup(Connection connection, final String objType, final String objId, final String objectGroupId, final String userId, final String enterpriseId)
    {
        // Loads every object group of the enterprise and, for each one other than objectGroupId,
        // runs a query that combines group-derived and direct links for this object, type and
        // user. It returns true on the first hit, so later groups are not queried.
        List objectGroups = getObjectGroupsInEnt(connection, enterpriseId);
        String objGrpId, query, userGrpId;

        userGrpId = "";
        objGrpId = "";
        for (int i=0; i<objectGroups.size(); i++)
        {
            objGrpId = (String)((HashMap)objectGroups.get(i)).get(OBJ_GROUP_ID);
            // The direct-user half of the union puts -1 in the user_group_id column so both halves
            // have the same five columns. The outer where clause narrows the union to one group,
            // object, type and user.
            query = "select object_group_id, object_type, object_id, user_id, user_group_id from (select a.object_group_id, a.object_type, a.object_id, c.user_id, c.user_group_id" +
                    " from si_object_group_details_v a, si_object_group_user_groups b, si_user_group_users_v c where a.object_group_id = b.object_group_id" +
                    " and b.user_group_id = c.user_group_id" +
                    " union select a.object_group_id, a.object_type, a.object_id, d.user_id, -1" +
                    " from si_object_group_details_v a, si_object_group_users d where a.object_group_id = d.object_group_id)" +
                    " where object_group_id = " + sqlValue(objGrpId) +
                    " and object_id = " + sqlValue(objId) +
                    " and object_type = " + sqlValue(objType) +
                    " and user_id = " + sqlValue(userId);
            Logger.debug(CLASS_ID, "query:" + query, null);

            // The ids are compared as strings, and group ids come from getInt with "" appended. A
            // caller passing "011" for group 11 would therefore not exclude group 11, and it would
            // be queried too.
            if (!objectGroupId.equals(objGrpId))
            {
                if (SQLHelper.executeQuery(connection, query) > 0)
                    return true;
            }
        }
        return false;
    }

    static boolean isUserExistsInUsrGrpOfObjGrp(Connection connection, String objectGroupId, String userId)
    {
        // Logs the exact statement that follows, so both must be edited together.
        Logger.debug(CLASS_ID, "q:select 1 from si_user_group_users_v a, si_object_group_user_groups b where a.user_id = "+sqlValue(userId)+
                " and a.user_group_id = b.user_group_id"+
                " and b.object_group_id = "+sqlValue(objectGroupId), null);
        // true when the user belongs to any user group linked to the object group; direct links
        // are not considered.
        if (SQLHelper.executeQuery(connection, "select 1 from si_user_group_users_v a, si_object_group_user_groups b where a.user_id = "+sqlValue(userId)+
                " and a.user_group_id = b.user_group_id"+
                " and b.object_group_id = "+sqlValue(objectGroupId)) > 0)
            return true;
        else
            return false;
    }

    static List getObjectGroupsInEnt(Connection connection, String enterpriseId)
    {
        // Lists every object group of an enterprise, stored under OBJ_GROUP_ID. This list drives
        // the loop in isObjAssignedToUserInAnotherObjGroup.
        String query = "select object_group_id from si_object_groups where enterprise_id="+sqlValue(enterpriseId);
        final ArrayList list = new ArrayList();

        ResultHandler resultHandler = new ResultHandler()
        {
            public void handle(ResultSet rs) throws SQLException
            {
                while (rs.next())
                {
                    HashMap resultMap = new HashMap();
                    resultMap.put(OBJ_GROUP_ID, rs.getInt(1) + "");
                    list.add(resultMap);
                }
            }
        };
        SQLHelper.executeQuery(connection, query, resultHandler);
        return list;
    }

    /**
     * Each procedure has a name, a parameter name array, and a type array with one pair per name
     * at the same index, the first element being a java.sql.Types code. Adding or reordering a
     * parameter means changing both arrays together.
     */
    private static String repShareProcName = "si_report_sv.share_report";
    private static String[] repShareParams =
    {
        "x_report_id",
        "x_user_id",
        "x_error_code",
        "x_error_message"
    };
    private static int repShareParamTypes[][] = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    /**
     * The dashboard share procedure lists six parameters, including x_xml and x_new_dashboard_id.
     * assignObjectToUser provides values only for the first two.
     */
    private static String dashShareProcName = "si_dashboard_sv.process_copy_dashboard";
    private static String[] dashShareParams =
    {
        "x_dashboard_id",
        "x_user_id",
        "x_xml",
        "x_new_dashboard_id",
        "x_error_code",
        "x_error_message"
    };
    private static int dashShareParamTypes[][] = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.VARCHAR, 0},{Types.INTEGER, 2},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    /**
     * The delete procedures receive the user's own copy id found by the getUser*Id lookups, not
     * the source object id.
     */
    private static String repDeleteProcName = "si_report_sv.delete_report";
    private static String[] repDeleteParams =
    {
        "x_report_id",
        "x_user_id",
        "x_error_code",
        "x_error_message"
    };

    private static String dashDeleteProcName = "si_dashboard_sv.delete_dashboard";
    private static String[] dashDeleteParams =
    {
        "x_dashboard_id",
        "x_user_id",
        "x_error_code",
        "x_error_message"
    };

    private static int repDeleteParamTypes[][] = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};
    private static int dashDeleteParamTypes[][] = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};

    /**
     * The infocenter share procedure has five parameters, and its type array has five pairs to
     * match.
     */
    private static String infocenShareProcName = "si_dashboard_sv.share_infocenter";
    private static String[] infocenShareParams = 
    {
        "x_infocenter_id",
        "x_user_id",
        "x_new_infocenter_id",
        "x_error_code",
        "x_error_message"
    };
    private static int[][] infocenShareParamTypes = {{Types.INTEGER, 0}, {Types.INTEGER, 0}, {Types.INTEGER, 2}, {Types.INTEGER, 2}, {Types.VARCHAR, 2}};

    /**
     * Unlike the other procedure tables, these three fields are package-visible rather than
     * private, and none of the tables is final, so code in the same package can read or replace
     * them.
     */
    static String infocenDeleteProcName = "si_dashboard_sv.delete_infocenter";
    static String[] infocenDeleteParams =
    {
        "x_infocenter_id",
        "x_user_id",
        "x_error_code",
        "x_error_message"
    };
    static int infocenDeleteParamTypes[][] = {{Types.INTEGER, 0},{Types.INTEGER, 0},{Types.INTEGER, 2},{Types.VARCHAR, 2}};
    
    static void log(String str)
    {
        // Every message from log goes through Logger.debug with the class tag and a "-> " prefix.
        Logger.debug(CLASS_ID, "-> " + str, null);
    }

    private static String sqlValue(String value)
    {
        // A null value becomes the bare SQL word null without quotes. Any other value is passed
        // through SQLHelper.stringQuote and wrapped in single quotes, so ids are also written as
        // quoted literals.
        return value == null ? "null" : "'" + SQLHelper.stringQuote(value) + "'";
    }
}

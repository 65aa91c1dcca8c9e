package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Java version of the SI_MULTIORG_SV package procedures: the organisation of an enterprise
 * (hierarchy levels, org entities, locations, roles, activities and their links) and the
 * parameter types, parameters and lists of values. Each takes the mode (INSERT, UPDATE, DELETE)
 * first and the error code and message last; ids of new rows come from the sequences.
 */
public class SI_MULTIORG_SV {

    /**
     * 1 mode, 2 enterprise id, 3 activity id IN OUT, 4 name, 5 short name, 6 system level, 7
     * scope, 8 infolet id, 9 description, 10 start date, 11 end date, 12 include all orgs at
     * scope, created by, last updated by, 15 xml, 16 comments. DELETE also unlinks it from roles.
     */
    public static class process_activity extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D')
                exec("DELETE FROM SI_ROLE_ACTIVITIES WHERE ACTIVITY_ID = ?", num(3));
            save(mode, "SI_ACTIVITIES_T", "SI_ACTIVITIES_S", 3, "ACTIVITY_ID, ENTERPRISE_ID, ACTIVITY_NAME, ACTIVITY_SHORT_NAME, SYSTEM_LEVEL,"
                + " SCOPE, INFOLET_ID, DESCRIPTION, START_DATE, END_DATE, INCLUDE_ALL_ORGS_AT_SCOPE, XML, COMMENTS, CREATION_DATE",
                null, num(2), str(4), str(5), str(6), str(7), id(8), str(9), date(10), date(11), str(12), str(15), str(16), now());
        }
    }

    /**
     * 1 mode, 2 enterprise id, 3 org entity id IN OUT, 4 name, 5 description, 6 hierarchy level
     * id, 7 parent org entity id, 8 location id, 9 calendar id, 10 use parent's calendar, 11 start
     * date, 12 end date, created by, last updated by, 15 xml, 16 comments.
     */
    public static class process_org_entities extends TableProcedure {
        protected void run() throws SQLException {
            char mode = importMode(mode(1), 3, "SELECT ORG_ENTITY_ID FROM SI_ORG_ENTITIES_T WHERE ENTERPRISE_ID = ? AND ORG_ENTITY_NAME = ?",
                num(2), str(4));
            long id = save(mode, "SI_ORG_ENTITIES_T", "SI_ORG_ENTITIES_S", 3, "ORG_ENTITY_ID, ENTERPRISE_ID, ORG_ENTITY_NAME, DESCRIPTION,"
                + " ORG_HIERARCHY_ID, PARENT_ORG_ENTITY_ID, LOCATION_ID, CALENDAR_ID, USE_PARENT_ORG_CALENDAR, START_DATE, END_DATE, XML,"
                + " COMMENTS, CREATION_DATE", null, num(2), str(4), str(5), id(6), id(7), id(8), id(9), str(10), date(11), date(12),
                str(15), str(16), now());
            if (mode != 'D')
                paths(this, "SI_ORG_ENTITIES_T", "ORG_ENTITY_ID", "PARENT_ORG_ENTITY_ID", "ORG_ENTITY_NAME", "ORG_PATH_NAME", "EFFECTIVE_END_DATE", id);
        }
    }

    /** process_org_entities of the installer's import: the org entity of the same name is updated. */
    public static class process_org_entities_import extends process_org_entities {
    }

    /**
     * 1 mode, 2 enterprise id, 3 hierarchy level id IN OUT, 4 name, 5 parent level id, 6 level, 7
     * start date, 8 end date, 9 description, created by, last updated by, 12 xml, 13 comments.
     */
    public static class process_org_hierarchy extends TableProcedure {
        protected void run() throws SQLException {
            char mode = importMode(mode(1), 3, "SELECT ORG_HIERARCHY_ID FROM SI_ORG_HIERARCHY_LEVELS_T WHERE ENTERPRISE_ID = ?"
                + " AND ORG_HIERARCHY_NAME = ?", num(2), str(4));
            long id = save(mode, "SI_ORG_HIERARCHY_LEVELS_T", "SI_ORG_HIERARCHY_LEVELS_S", 3, "ORG_HIERARCHY_ID, ENTERPRISE_ID, ORG_HIERARCHY_NAME,"
                + " PARENT_ORG_LEVEL_ENTRY_ID, ORG_LEVEL, START_DATE, END_DATE, DESCRIPTION, XML, COMMENTS, CREATION_DATE",
                null, num(2), str(4), id(5), num(6), date(7), date(8), str(9), str(12), str(13), now());
            if (mode != 'D')
                paths(this, "SI_ORG_HIERARCHY_LEVELS_T", "ORG_HIERARCHY_ID", "PARENT_ORG_LEVEL_ENTRY_ID", "ORG_HIERARCHY_NAME", "HIER_PATH_NAME",
                    "EFFECTIVE_DATE", id);
        }
    }

    /** process_org_hierarchy of the installer's import: the level of the same name is updated. */
    public static class process_org_hierarchy_import extends process_org_hierarchy {
    }

    /**
     * 1 mode, 2 enterprise id, 3 location id IN OUT, 4 name, 5 description, 6 address 1, 7
     * address 2, 8 city, 9 state, 10 zip, 11 country, 12 start date, 13 end date, created by, last
     * updated by, 16 xml, 17 comments.
     */
    public static class process_org_locations extends TableProcedure {
        protected void run() throws SQLException {
            save(mode(1), "SI_ORG_LOCATIONS_T", "SI_ORG_LOCATIONS_S", 3, "LOCATION_ID, ENTERPRISE_ID, LOCATION_NAME, DESCRIPTION, ADDRESS1,"
                + " ADDRESS2, CITY, STATE, ZIP, COUNTRY, START_DATE, END_DATE, XML, COMMENTS, CREATION_DATE", null, num(2), str(4), str(5), str(6),
                str(7), str(8), str(9), str(10), str(11), date(12), date(13), str(16), str(17), now());
        }
    }

    /**
     * 1 mode, 2 enterprise id, 3 role id IN OUT, 4 name, 5 system level (role type), 6 org level
     * entry id, 7 description, 8 start date, 9 end date, created by, last updated by, 12 xml, 13
     * comments. DELETE also removes its activities and objects.
     */
    public static class process_role extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D') {
                exec("DELETE FROM SI_ROLE_ACTIVITIES WHERE ROLE_ID = ?", num(3));
                exec("DELETE FROM SI_ROLE_OBJECTS WHERE ROLE_ID = ?", num(3));
            }
            save(mode, "SI_ROLES_T", "SI_ROLES_S", 3, "ROLE_ID, ENTERPRISE_ID, ROLE_NAME, SYSTEM_LEVEL, ORG_LEVEL_ENTRY_ID, DESCRIPTION,"
                + " START_DATE, END_DATE, XML, COMMENTS, CREATION_DATE", null, num(2), str(4), str(5), id(6), str(7), date(8), date(9),
                str(12), str(13), now());
        }
    }

    /**
     * The pair of a role and an org entity: 1 mode, 2 org role id IN OUT, 3 org entity id, 4 role
     * id, created by, last updated by, 7 xml, 8 comments; both ids are needed. DELETE also removes
     * its users.
     */
    public static class process_org_role extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D')
                exec("DELETE FROM SI_USER_ORG_ROLES WHERE ORG_ROLE_ID = ?", num(2));
            else if (id(3) == null || id(4) == null)
                throw failure("Pick an org entity and a role.");
            save(mode, "SI_ORG_ROLES", "SI_ORG_ROLES_S", 2, "ORG_ROLE_ID, ORG_ENTITY_ID, ROLE_ID, XML, COMMENTS", null, num(3), num(4),
                str(7), str(8));
        }
    }

    /**
     * An activity of a role: 1 mode (INSERT, DELETE), 2 activity id, 3 role id.
     */
    public static class process_role_activity extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(1), "SI_ROLE_ACTIVITIES", "ROLE_ID, ACTIVITY_ID", num(3), num(2));
        }
    }

    /**
     * An object of a role: 1 mode (INSERT, DELETE), 2 role id, 3 object id, 4 object type.
     */
    public static class process_role_object extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(1), "SI_ROLE_OBJECTS", "ROLE_ID, OBJECT_ID, OBJECT_TYPE", num(2), num(3), num(4));
        }
    }

    /**
     * A user of an org role: 1 mode (INSERT, DELETE), 2 org role id, 3 user id.
     */
    public static class process_user_org_role extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(1), "SI_USER_ORG_ROLES", "ORG_ROLE_ID, USER_ID", num(2), num(3));
        }
    }

    /**
     * A list of values: 1 mode, 2 name, 3 list id IN OUT, 4 description, 5 type, 6 editable, 7
     * enterprise id, 8 start date, 9 end date, created by, last updated by, 12 xml, 13 comments.
     * DELETE also removes its values. A name is unique in its enterprise.
     */
    public static class process_qs_lov_name extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode != 'D' && exists("SELECT 1 FROM MS_QS_LOV_NAMES WHERE ENTERPRISE_ID = ? AND LOV_NAME = ? AND LOV_ID <> ?",
                    num(7), str(2), new Long(mode == 'I' ? -1 : cs.getLong(3))))
                throw failure("List of values " + str(2) + " already exists");
            if (mode == 'D')
                exec("DELETE FROM MS_QS_LIST_OF_VALUES_T WHERE LOV_ID = ?", num(3));
            save(mode, "MS_QS_LOV_NAMES", "MS_QS_LOV_NAMES_S", 3, "LOV_ID, LOV_NAME, DESCRIPTION, LOV_TYPE, LOV_EDITABLE, ENTERPRISE_ID,"
                + " START_DATE, END_DATE, XML, COMMENTS", null, str(2), str(4), str(5), str(6), num(7), date(8), date(9), str(12), str(13));
        }
    }

    /**
     * A value of a list of values: 1 mode, 2 list id, 3 value id IN OUT, 4 org entity id, 5
     * stored value, 6 displayed value, 7 start date, 8 end date, 9 enterprise id, 10 update id,
     * created by, 12 xml, 13 comments, last updated by. DELETE also removes its translations; an
     * INSERT of a stored value the list already has for that org entity (a re-import) updates it.
     */
    public static class process_qs_list_of_values extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            Long same = mode == 'I' ? oneLong("SELECT MIN(LOV_VALUE_ID) FROM MS_QS_LIST_OF_VALUES_T WHERE LOV_ID = ? AND STORED_VALUE = ?"
                + " AND NVL(ORG_ENTITY_ID, -1) = NVL(?, -1)", num(2), str(5), id(4)) : null;
            if (same != null) {
                cs.setLong(3, same.longValue());
                mode = 'U';
            }
            if (mode == 'D')
                exec("DELETE FROM MS_QS_LIST_OF_VALUES_TL WHERE LOV_VALUE_ID = ?", num(3));
            save(mode, "MS_QS_LIST_OF_VALUES_T", "MS_QS_LIST_OF_VALUES_S", 3, "LOV_VALUE_ID, LOV_ID, ORG_ENTITY_ID, STORED_VALUE,"
                + " DISPLAYED_VALUE, START_DATE, END_DATE, ENTERPRISE_ID, XML, COMMENTS", null, num(2), id(4), str(5), str(6), date(7),
                date(8), num(9), str(12), str(13));
        }
    }

    /**
     * The displayed value of a list value in a locale: 1 displayed value IN OUT, 2 value id, 3
     * list id IN OUT, 4 updated by, 5 org entity id, 6 locale id, 7 error code, 8 error message.
     */
    public static class update_qs_lov_values_locale extends TableProcedure {
        protected void run() throws SQLException {
            String locale = str(6) == null ? "1" : str(6);
            exec("DELETE FROM MS_QS_LIST_OF_VALUES_TL WHERE LOV_VALUE_ID = ? AND LOCALE_ID = ?", num(2), locale);
            write('I', "MS_QS_LIST_OF_VALUES_TL", 0, "LOV_VALUE_ID, LOCALE_ID, DISPLAYED_VALUE", num(2), locale, str(1));
        }
    }

    /**
     * A parameter type: 1 mode, 2 type id IN OUT, 3 type, 4 description, 5 editable, 6 scope, 7
     * enterprise id, created by, last updated by, 10 xml, 11 comments.
     */
    public static class process_qs_parameter_types extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D') {
                exec("DELETE FROM MS_QS_PARAMETER_VALUES WHERE PARAMETER_TYPE_ID = ?", num(2));
                exec("DELETE FROM MS_QS_PARAMETER_NAMES WHERE PARAMETER_TYPE_ID = ?", num(2));
            }
            save(mode, "MS_QS_PARAMETER_TYPES", "MS_QS_PARAMETER_TYPES_S", 2, "PARAMETER_TYPE_ID, PARAMETER_TYPE, TYPE_DESCRIPTION, EDITABLE,"
                + " PARAMETER_SCOPE, ENTERPRISE_ID, XML, COMMENTS", null, str(3), str(4), str(5), str(6), num(7), str(10), str(11));
        }
    }

    /**
     * A parameter of a type: 1 mode, 2 parameter id IN OUT, 3 name, 4 description, 5 type id, 6
     * list of values id (0 for a plain value, as Manageparametervalues reads it), 7 enterprise id,
     * 8 update id, created by, last updated by, 11 xml, 12 comments.
     */
    public static class process_qs_parameter extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D')
                exec("DELETE FROM MS_QS_PARAMETER_VALUES WHERE PARAMETER_ID = ?", num(2));
            save(mode, "MS_QS_PARAMETER_NAMES", "MS_QS_PARAMETER_NAMES_S", 2, "PARAMETER_ID, PARAMETER_NAME, NAME_DESCRIPTION,"
                + " PARAMETER_TYPE_ID, LOV_ID, ENTERPRISE_ID, XML, COMMENTS", null, str(3), str(4), num(5), id(6) == null ? new Long(0) : id(6), num(7), str(11), str(12));
        }
    }

    /**
     * The value of a parameter for an org entity: 1 mode, 2 type id, 3 parameter id, 4 value, 5
     * org entity id, 6 list value id, created by, last updated by, 9 xml, 10 comments.
     */
    public static class process_qs_parameter_value extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            exec("DELETE FROM MS_QS_PARAMETER_VALUES WHERE PARAMETER_ID = ? AND NVL(ORG_ENTITY_ID, -1) = NVL(?, -1)", num(3), id(5));
            if (mode != 'D')
                write('I', "MS_QS_PARAMETER_VALUES", 0, "PARAMETER_TYPE_ID, PARAMETER_ID, PARAMETER_VALUE, ORG_ENTITY_ID, LOV_VALUE_ID, XML,"
                    + " COMMENTS", num(2), num(3), str(4), id(5), id(6), str(9), str(10));
        }
    }

    /**
     * Gives a child org entity (1) the end date of its parent (2 end date) and ends its own
     * children no later; 3 error code, 4 error message.
     */
    public static class update_org_child_end_date extends TableProcedure {
        protected void run() throws SQLException {
            exec("UPDATE SI_ORG_ENTITIES_T SET END_DATE = ? WHERE ORG_ENTITY_ID = ?", date(2), num(1));
            endChildren(this, "SI_ORG_ENTITIES_T", "ORG_ENTITY_ID", "PARENT_ORG_ENTITY_ID", num(1), date(2));
        }
    }

    /**
     * Gives a child hierarchy level (1) the end date of its parent (2 end date) and ends its own
     * child levels no later; 3 error code, 4 error message.
     */
    public static class update_org_hier_child_end_date extends TableProcedure {
        protected void run() throws SQLException {
            exec("UPDATE SI_ORG_HIERARCHY_LEVELS_T SET END_DATE = ? WHERE ORG_HIERARCHY_ID = ?", date(2), num(1));
            endChildren(this, "SI_ORG_HIERARCHY_LEVELS_T", "ORG_HIERARCHY_ID", "PARENT_ORG_LEVEL_ENTRY_ID", num(1), date(2));
        }
    }

    /**
     * The path name (the parent's path, " > ", the name) and the effective end date (the earliest
     * end date of the row and its ancestors) of a row of the org entities or hierarchy levels, and
     * then of its children, as the org pages show and check them.
     */
    static void paths(TableProcedure p, String table, String id, String parent, String name, String path, String effective, long of)
            throws SQLException {
        p.exec("UPDATE " + table + " C SET " + path + " = NVL((SELECT P." + path + " || ' > ' FROM " + table + " P WHERE P." + id
            + " = C." + parent + "), '') || C." + name + ", " + effective + " = NVL((SELECT CASE WHEN P." + effective
            + " IS NULL OR C.END_DATE < P." + effective + " THEN C.END_DATE ELSE P." + effective + " END FROM " + table + " P WHERE P."
            + id + " = C." + parent + "), C.END_DATE) WHERE C." + id + " = ?", new Long(of));
        for (Object[] child : p.rows("SELECT " + id + " FROM " + table + " WHERE " + parent + " = ?", new Long(of)))
            paths(p, table, id, parent, name, path, effective, ((Number)child[0]).longValue());
    }

    static void endChildren(TableProcedure p, String table, String id, String parent, Long of, Timestamp end) throws SQLException {
        if (end == null)
            return;
        List<Object[]> children = p.rows("SELECT " + id + " FROM " + table + " WHERE " + parent + " = ?", of);
        p.exec("UPDATE " + table + " SET END_DATE = ? WHERE " + parent + " = ? AND (END_DATE IS NULL OR END_DATE > ?)", end, of, end);
        for (Object[] child : children)
            endChildren(p, table, id, parent, new Long(((Number)child[0]).longValue()), end);
    }
}

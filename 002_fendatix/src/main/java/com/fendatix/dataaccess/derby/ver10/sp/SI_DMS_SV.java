package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_DMS_SV package functions and of the standalone MS_DMS_* functions
 * (document management).
 */
public class SI_DMS_SV {

    /**
     * The change request URL for a document: the given URL (the first argument; the others
     * describe the document).
     */
    public static String ms_dms_get_change_url(String... args) {
        return args.length > 0 ? args[0] : null;
    }

    /**
     * The most copies the print layout of a document's life cycle allows.
     */
    public static Long ms_dms_get_max_lc_print_copies(Connection conn, String documentName) throws SQLException {
        return Generic.lookupLong(conn, "SELECT MAX(MAX_COPIES) FROM SI_DMS_PRINTLAYOUT WHERE STAGE_ID IS NULL AND LIFECYCLE_ID IN"
            + " (SELECT APPROVAL_PROCESS_ID FROM MS_DMS_DOCUMENTS WHERE DOCUMENT_NAME = ?)", new Object[] { documentName });
    }

    /**
     * The number of the copy of a document printed last: the copies printed so far (the viewer
     * numbers the next one).
     */
    public static Long ms_dms_get_current_copy_number(Connection conn, Long instanceId) throws SQLException {
        return Generic.lookupLong(conn, "SELECT COUNT(*) FROM MS_DMS_DOC_AUDIT_HISTORY WHERE INSTANCE_ID = ?", new Object[] { instanceId });
    }

    /**
     * The document access rights of the user's roles.
     */
    public static String ms_dms_get_role_access_by_user(Connection conn, Long enterpriseId, Long userId) throws SQLException {
        java.util.List<String> all = new java.util.ArrayList<String>();
        for (Object[] r : TableProcedure.rows(conn, "SELECT SR.ACCESS_RIGHTS FROM SI_DMS_ROLES SR, SI_USER_ROLES_ASSIGN SURA"
            + " WHERE SURA.ENTERPRISE_ID = ? AND SURA.USER_ID = ? AND SR.ROLE_ID = SURA.ROLE_ID", enterpriseId, userId))
            if (r[0] != null)
                all.add(r[0].toString());
        return all.isEmpty() ? null : or(all, null);
    }

    /**
     * "Y" when the document is locked, else "N".
     */
    public static String ms_dms_is_document_locked(Connection conn, Long instanceId, String userLogin) throws SQLException {
        Object status = Generic.lookup(conn, "SELECT MAX(LOCK_STATUS) FROM MS_DMS_DOCUMENTS_HDR WHERE PROCESS_INSTANCE_ID = ?",
            new Object[] { instanceId });
        return status != null && !"0".equals(status.toString()) && !"N".equals(status.toString()) ? "Y" : "N";
    }

    /**
     * The annotations of a document (its layers' XML, concatenated).
     */
    public static String ms_dms_get_acrobat_payload(Connection conn, Long infoletId, Long processInstanceId, Long instanceId) throws SQLException {
        java.sql.PreparedStatement st = conn.prepareStatement("SELECT XML FROM SI_DMS_ANNOTATIONS_ACROBAT WHERE INFOLET_ID = ?"
            + " AND INSTANCE_ID = ? ORDER BY ANNOTATION_ID");
        try {
            st.setObject(1, infoletId);
            st.setObject(2, instanceId);
            java.sql.ResultSet rs = st.executeQuery();
            StringBuffer payload = new StringBuffer();
            while (rs.next())
                if (rs.getString(1) != null)
                    payload.append(rs.getString(1));
            rs.close();
            return payload.toString();
        } finally {
            st.close();
        }
    }

    /** The fields of a document push form that the document lists show (DMSConstants.PRE_DEFINED_FIELDS and the others read). */
    static final String[] DOCUMENT_FIELDS = { "DOCUMENT_TYPE", "DOCUMENT_NUMBER", "VERSION_NUMBER", "ACTION", "DOCUMENT_NAME", "CATEGORY",
        "SUB_CATEGORY1", "SUB_CATEGORY2", "SUB_CATEGORY3", "SUB_CATEGORY4", "CURRENT_LEVEL_NAME", "NEXT_LEVEL_NAME", "DESCRIPTION", "PURPOSE",
        "REVIEW_SCHEDULE_DAYS", "KEYWORDS", "DOCUMENT_CREATOR", "USER_LIST", "CURRENT_USER", "NEXT_STAGE", "APPROVAL_PROCESS_ID",
        "EFFECTIVE_DATE", "RELATIONSHIP_DETAILS" };

    /** The columns of MS_DMS_ENTRIES ahead of the document fields, and after them. */
    static final String[] ENTRY_COLUMNS = { "METRIC_ID", "ENTERPRISE_ID", "PROCESS_INSTANCE_ID", "INSTANCE_ID", "COLSEQ", "ATTCOLNAME",
        "ATTACHMENT", "CREATED_BY", "USER_NAME", "CREATION_DATE", "CREATION_DATE_SQL", "CREATION_DATE_CMP" };
    static final String[] STATE_COLUMNS = { "LIFECYCLE_NAME", "DOCUMENT_STATUS", "DAYS_TO_REVIEW", "NEXT_REVIEW_DATE", "LATEST_FLAG",
        "VERSION_LATEST_FLAG", "PRODUCTION_LATEST_FLAG", "OBSOLETE_FLAG", "USER_ID", "RIGHTS" };

    /**
     * MS_DMS_ENTRIES(per user), the table the MS_DMS_* document views read: the documents that users
     * submitted on the document push forms, i.e. each entry (the first row of a submitted instance)
     * of an infolet with a Document field (an attachment column, type 8, of field type 4) that holds
     * a file, with its document fields (NULL where the form has none), who made it and when. Its life
     * cycle (APPROVAL_PROCESS_ID) gives LIFECYCLE_NAME and the state: "In Process" while the stage it
     * stands at (CURRENT_LEVEL_NAME, else the first stage) has a next stage, "Production" at the last
     * stage or without stages. A document is one DOCUMENT_NAME of an enterprise: LATEST_FLAG marks its
     * last entry, VERSION_LATEST_FLAG the last entry of each VERSION_NUMBER, PRODUCTION_LATEST_FLAG its
     * last entry in production. With per user 1 an entry comes once for each user with rights on it
     * (USER_ID, RIGHTS: the rights of the roles, '1' where any of them has one): the users of the
     * access groups linked to its category (and its subcategories where the link names them) and the
     * users of the stage it stands at; an entry nobody may access comes once without a user. With 2
     * an entry comes once, with the rights of all its users (the lists of a document manager, which
     * name no user).
     */
    public static java.sql.ResultSet ms_dms_entries(Connection conn, Integer perUser) throws SQLException {
        org.h2.tools.SimpleResultSet result = new org.h2.tools.SimpleResultSet();
        String[][] groups = { ENTRY_COLUMNS, DOCUMENT_FIELDS, STATE_COLUMNS };
        for (int g = 0; g < groups.length; g++)
            for (int i = 0; i < groups[g].length; i++) {
                String name = groups[g][i];
                if (name.equals("CREATION_DATE_SQL"))
                    result.addColumn(name, java.sql.Types.TIMESTAMP, 0, 0);
                else if (g == 0 && (i < 5 || i == 7) || name.equals("DAYS_TO_REVIEW") || name.equals("USER_ID"))
                    result.addColumn(name, java.sql.Types.DECIMAL, 19, 0);
                else
                    result.addColumn(name, java.sql.Types.VARCHAR, 4000, 0);
            }
        if ("jdbc:columnlist:connection".equals(conn.getMetaData().getURL()))
            return result;
        java.util.List<Object[]> entries = new java.util.ArrayList<Object[]>();
        java.util.Map<Object[], Object> stages = new java.util.IdentityHashMap<Object[], Object>();
        java.util.List<Object[]> forms = TableProcedure.rows(conn, "SELECT C.METRIC_ID, M.ENTERPRISE_ID, C.COLUMN_SEQUENCE, C.RESULT_COLUMN_NAME,"
            + " M.RESULT_TABLE_NAME FROM SI_METRIC_COLUMNS C, SI_METRICS_T M WHERE M.METRIC_ID = C.METRIC_ID AND C.COLUMN_TYPE = '8'"
            + " AND C.FIELD_TYPE = 4 AND M.METRIC_READY_FLAG = 'Y' ORDER BY C.METRIC_ID, C.COLUMN_SEQUENCE");
        for (Object[] form : forms)
            entries.addAll(documents(conn, form, stages));
        java.util.Map<String, Object[]> latest = new java.util.HashMap<String, Object[]>();
        int name = ENTRY_COLUMNS.length + 4, version = ENTRY_COLUMNS.length + 2, state = ENTRY_COLUMNS.length + DOCUMENT_FIELDS.length;
        for (Object[] e : entries) {
            String document = e[1] + "/" + (e[name] == null ? e[0] + "/" + e[2] : e[name].toString().toUpperCase());
            String[] keys = { document, document + "/" + e[version], "P/" + document };
            for (int k = 0; k < keys.length; k++) {
                Object[] last = latest.get(keys[k]);
                if ((k < 2 || "Production".equals(e[state + 1])) && (last == null || num(last[3]) < num(e[3])))
                    latest.put(keys[k], e);
            }
        }
        for (Object[] e : entries) {
            String document = e[1] + "/" + (e[name] == null ? e[0] + "/" + e[2] : e[name].toString().toUpperCase());
            e[state + 4] = latest.get(document) == e ? "Y" : "N";
            e[state + 5] = latest.get(document + "/" + e[version]) == e ? "Y" : "N";
            e[state + 6] = latest.get("P/" + document) == e ? "Y" : "N";
            java.util.Map<Object, String> rights = perUser != null && perUser.intValue() > 0 ? rights(conn, e, stages.get(e)) : null;
            if (rights != null && perUser.intValue() == 2) {
                // the rights of all its users in one row
                e[e.length - 1] = rights.isEmpty() ? null : or(rights.values(), null);
                rights = null;
            }
            if (rights == null || rights.isEmpty())
                result.addRow(e);
            for (java.util.Map.Entry<Object, String> r : rights == null ? new java.util.HashSet<java.util.Map.Entry<Object, String>>() : rights.entrySet()) {
                Object[] row = e.clone();
                row[row.length - 2] = r.getKey();
                row[row.length - 1] = r.getValue();
                result.addRow(row);
            }
        }
        return result;
    }

    private static long num(Object value) {
        return value == null ? 0 : ((Number)value).longValue();
    }

    /** The entries of one document column of a form (metric id, enterprise id, column sequence, column name, result table). */
    private static java.util.List<Object[]> documents(Connection conn, Object[] form, java.util.Map<Object[], Object> stages) throws SQLException {
        java.util.List<Object[]> entries = new java.util.ArrayList<Object[]>();
        String table = SI_METRIC_SV.name(form[4] != null ? form[4].toString() : "SI_" + TableProcedure.num(form[0]) + "_T");
        String column = SI_METRIC_SV.name(form[3].toString());
        java.sql.Statement st = conn.createStatement();
        try {
            java.sql.ResultSet rs = st.executeQuery("SELECT * FROM " + table + " WHERE " + column + " IS NOT NULL AND NVL(PROCESS_FLOW_STATUS, 4) <> 1"
                + " ORDER BY INSTANCE_ID, INSTANCE_REC_NUM");
            java.util.Set<String> names = new java.util.HashSet<String>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                names.add(rs.getMetaData().getColumnName(i).toUpperCase());
            long instance = -1;
            java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("MM/dd/yyyy hh:mm a", java.util.Locale.US);
            java.text.SimpleDateFormat compared = new java.text.SimpleDateFormat("MM dd yyyy HH:mm:ss");
            while (rs.next()) {
                if (rs.getLong("INSTANCE_ID") == instance)
                    continue;
                instance = rs.getLong("INSTANCE_ID");
                Object[] e = new Object[ENTRY_COLUMNS.length + DOCUMENT_FIELDS.length + STATE_COLUMNS.length];
                java.sql.Timestamp created = rs.getTimestamp("CREATION_DATE");
                Object[] head = { form[0], form[1], rs.getObject("PROCESS_INSTANCE_ID"), rs.getObject("INSTANCE_ID"), form[2], column,
                    rs.getString(column), rs.getObject("CREATED_BY"),
                    Generic.lookupString(conn, "SELECT USER_NAME FROM SI_USERS_T WHERE USER_ID = ?", new Object[] { rs.getObject("CREATED_BY") }),
                    created == null ? null : shown.format(created), created, created == null ? null : compared.format(created) };
                System.arraycopy(head, 0, e, 0, head.length);
                for (int i = 0; i < DOCUMENT_FIELDS.length; i++)
                    e[head.length + i] = names.contains(DOCUMENT_FIELDS[i]) ? rs.getString(DOCUMENT_FIELDS[i]) : null;
                stages.put(e, state(conn, e, head.length, head.length + DOCUMENT_FIELDS.length, created));
                entries.add(e);
            }
        } finally {
            st.close();
        }
        return entries;
    }

    /** The life cycle name, state and review dates of an entry (its fields from f, its state columns from s); gives the id of its stage. */
    private static Object state(Connection conn, Object[] e, int f, int s, java.sql.Timestamp created) throws SQLException {
        Object lifecycle = e[f + 20];
        e[s] = Generic.lookupString(conn, "SELECT LIFECYCLE_NAME FROM SI_DMS_LIFECYCLES WHERE LIFECYCLE_ID = ?", new Object[] { lifecycle });
        java.util.List<Object[]> stages = TableProcedure.rows(conn, "SELECT STAGE_NAME, SEQ, NEXT, STAGE_ID FROM SI_DMS_LIFECYCLE_STAGES WHERE"
            + " LIFECYCLE_ID = ? ORDER BY TO_NUMBER(SEQ)", lifecycle);
        Object[] current = stages.isEmpty() ? null : stages.get(0);
        for (Object[] stage : stages)
            if (stage[0] != null && stage[0].toString().equalsIgnoreCase(String.valueOf(e[f + 10])))
                current = stage;
        boolean next = false;
        for (Object[] stage : stages)
            next |= current != null && current[2] != null && current[2].toString().equals(String.valueOf(stage[1]));
        e[s + 1] = next ? "In Process" : "Production";
        if (created != null && e[f + 14] != null && e[f + 14].toString().trim().matches("\\d+")) {
            long review = created.getTime() + Long.parseLong(e[f + 14].toString().trim()) * 86400000L;
            e[s + 2] = new java.math.BigDecimal(Math.max(0, (review - System.currentTimeMillis()) / 86400000L));
            e[s + 3] = new java.text.SimpleDateFormat("MM/dd/yyyy").format(new java.util.Date(review));
        }
        return current == null ? null : current[3];
    }

    /** The rights of each user on an entry (user id to rights string), from its category's access groups and its stage's users. */
    private static java.util.Map<Object, String> rights(Connection conn, Object[] e, Object stage) throws SQLException {
        int f = ENTRY_COLUMNS.length;
        java.util.List<Object[]> granted = new java.util.ArrayList<Object[]>();
        for (Object[] g : TableProcedure.rows(conn, "SELECT GU.USER_ID, R.ACCESS_RIGHTS, G.SUBCATEGORY1, G.SUBCATEGORY2, G.SUBCATEGORY3,"
            + " G.SUBCATEGORY4 FROM SI_DMS_ACCESS_GRP_CATS G, SI_DMS_USER_GROUP_USERS GU, SI_DMS_ROLES R WHERE GU.USER_GROUP_ID = G.ACCESS_GROUP_ID"
            + " AND R.ROLE_ID = G.ROLE_ID AND G.CATEGORY_ID IN (SELECT CATEGORY_ID FROM SI_DMS_CATEGORIES WHERE UPPER(CATEGORY_NAME) = UPPER(?)"
            + " AND ENTERPRISE_ID = ?)", e[f + 5], e[1])) {
            boolean match = true;
            for (int i = 0; i < 4; i++)
                match &= g[2 + i] == null || g[2 + i].toString().equalsIgnoreCase(String.valueOf(e[f + 6 + i]));
            if (match)
                granted.add(g);
        }
        granted.addAll(TableProcedure.rows(conn, "SELECT SU.USER_ID, R.ACCESS_RIGHTS FROM SI_DMS_LIFECYCLE_STAGE_USERS SU, SI_DMS_ROLES R"
            + " WHERE SU.STAGE_ID = ? AND R.ROLE_ID = SU.ROLE_ID", stage));
        java.util.Map<Object, String> rights = new java.util.LinkedHashMap<Object, String>();
        for (Object[] g : granted)
            rights.put(g[0], or(java.util.Collections.singleton(g[1] == null ? "" : g[1].toString()), rights.get(g[0])));
        return rights;
    }

    /** Rights strings joined: '1' where any of them (and have, when given) has a '1'. */
    private static String or(java.util.Collection<String> rights, String have) {
        StringBuffer both = new StringBuffer(have == null ? "" : have);
        for (String add : rights)
            for (int i = 0; i < add.length(); i++)
                if (i >= both.length())
                    both.append(add.charAt(i) == '1' ? '1' : '0');
                else if (add.charAt(i) == '1')
                    both.setCharAt(i, '1');
        return both.toString();
    }

    /**
     * A document category: 1 category id IN OUT (new for INSERT), 2 name, (11 parameters: 3
     * value,) enterprise id, action, created by, last updated by, comments, xml, error code, error
     * message. DELETE also removes its subcategory links. In the 11-parameter form each value is a
     * row of the category, so an INSERT with an id adds a value to that category.
     */
    public static class process_dms_category extends TableProcedure {
        protected void run() throws SQLException {
            int n = count() == 11 ? 1 : 0;
            char mode = mode(4 + n);
            if (mode == 'D')
                exec("DELETE FROM SI_DMS_CAT_SUBCATEGORIES WHERE CATEGORY_ID = ? OR SUBCATEGORY_ID = ?", num(1), num(1));
            if (n == 1 && mode == 'I' && !isNew(num(1)))
                write('I', "SI_DMS_CATEGORIES", 1, "CATEGORY_ID, CATEGORY_NAME, VALUE, ENTERPRISE_ID, COMMENTS, LAST_UPDATE_DATE", num(1),
                    str(2), str(3), num(4), str(8), now());
            else if (n == 1)
                save(mode, "SI_DMS_CATEGORIES", "SI_DMS_CATEGORIES_S", 1, "CATEGORY_ID, CATEGORY_NAME, VALUE, ENTERPRISE_ID, COMMENTS,"
                    + " LAST_UPDATE_DATE", null, str(2), str(3), num(4), str(8), now());
            else
                save(mode, "SI_DMS_CATEGORIES", "SI_DMS_CATEGORIES_S", 1, "CATEGORY_ID, CATEGORY_NAME, ENTERPRISE_ID, COMMENTS,"
                    + " LAST_UPDATE_DATE", null, str(2), num(3), str(7), now());
        }
    }

    /**
     * Links a subcategory to a category: 1 category id, 2 subcategory id IN OUT, 3 action, created
     * by, last updated by, comments, xml, error code, error message.
     */
    public static class process_dms_subcategory extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(3), "SI_DMS_CAT_SUBCATEGORIES", "CATEGORY_ID, SUBCATEGORY_ID", num(1), num(2));
        }
    }

    /**
     * A user of a lifecycle role group: 1 role group id, 2 exclude/include, 3 user id, 4 flag, 5
     * action, created by, last updated by, comments, xml, error code, error message.
     */
    public static class process_dms_lc_group_details extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(5);
            write('D', "SI_DMS_GROUP_DETAILS", 2, "ROLE_GROUP_ID, USER_ID", num(1), num(3));
            if (mode != 'D')
                write('I', "SI_DMS_GROUP_DETAILS", 2, "ROLE_GROUP_ID, USER_ID, FLAG", num(1), num(3), str(4));
        }
    }

    /**
     * The print layout of a lifecycle stage: 1 lifecycle id, 2 print layout id IN OUT (new for
     * INSERT), 3 stage id, type, category, max copies, manifestation, manifestation pages, print
     * info, doc info, watermark, watermark text, user text, header text, footer text, header style,
     * footer style, 18 action, created by, last updated by, comments, xml, error code, error message.
     */
    public static class process_dms_lc_printlayout extends TableProcedure {
        protected void run() throws SQLException {
            save(mode(18), "SI_DMS_PRINTLAYOUT", "SI_DMS_PRINTLAYOUT_S", 2, "PRINTLAYOUT_ID, LIFECYCLE_ID, STAGE_ID, TYPE, CATEGORY,"
                + " MAX_COPIES, MANIFESTATION, MANIFESTATION_PAGES, PRINT_INFO, DOC_INFO, WATERMARK, WATERMARK_TEXT, USER_TEXT, HEADER_TEXT,"
                + " FOOTER_TEXT, HEADER_STYLE, FOOTER_STYLE", null, str(1), num(3), str(4), str(5), num(6), str(7), num(8), str(9), str(10),
                str(11), str(12), str(13), str(14), str(15), str(16), str(17));
        }
    }

    /**
     * A role group of a lifecycle stage: 1 lifecycle id, 2 stage id, 3 group id, 4 role group id
     * IN OUT (new for INSERT), 5 exclude/include flag, 6 role id, 7 action, created by, last
     * updated by, comments, xml, error code, error message. DELETE also removes the group's users.
     */
    public static class process_dms_lc_role_group extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(7);
            if (mode == 'D')
                exec("DELETE FROM SI_DMS_GROUP_DETAILS WHERE ROLE_GROUP_ID = ?", num(4));
            save(mode, "SI_DMS_LIFECYCLE_ROLE_GRPS", "SI_DMS_LIFECYCLE_ROLE_GRPS_S", 4, "ROLE_GROUP_ID, LIFECYCLE_ID, STAGE_ID, GROUP_ID,"
                + " EXCLUDE_INCLUDE_FLAG, ROLE_ID", null, str(1), num(2), str(3), str(5), num(6));
        }
    }

    /**
     * A user of a lifecycle stage: 1 stage id, 2 user id, 3 role id, 4 action, created by, last
     * updated by, comments, xml, error code, error message.
     */
    public static class process_dms_lc_stage_users extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(4), "SI_DMS_LIFECYCLE_STAGE_USERS", "STAGE_ID, USER_ID, ROLE_ID", num(1), num(2), num(3));
        }
    }

    /**
     * A document lifecycle: 1 enterprise name, 2 lifecycle id IN OUT (new for INSERT), 3 name, 4
     * type, 5 obsolete lifecycle id, 6 action, 7 start date, 8 end date, 9 created by, 10 last
     * updated by, 11 comments, 12 xml, 13 enable stage users flag, 14 upversion stage user flag, 15
     * stage category user flag, error code, error message. DELETE also removes its stages,
     * categories and document types.
     */
    public static class process_dms_lifecycle extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(6);
            Long id = mode == 'I' ? new Long(nextVal(conn, "SI_DMS_LIFECYCLES_S")) : num(2);
            if (mode == 'D')
                for (String table : new String[] { "SI_DMS_LIFECYCLE_STAGES", "SI_DMS_LIFECYCLE_CATEGORIES", "SI_DMS_DOCUMENT_TYPES",
                        "SI_DMS_LIFECYCLE_ROLE_GRPS", "SI_DMS_PRINTLAYOUT" })
                    exec("DELETE FROM " + table + " WHERE LIFECYCLE_ID = ?", id);
            if (mode == 'I')
                exec("INSERT INTO SI_DMS_LIFECYCLES (LIFECYCLE_ID, ENTERPRISE_ID, CREATION_DATE) VALUES (?, ?, SYSDATE)", id,
                    new Long(enterpriseId(conn, str(1))));
            write(mode == 'I' ? 'U' : mode, "SI_DMS_LIFECYCLES", 1, "LIFECYCLE_ID, LIFECYCLE_NAME, TYPE, OBSOLETE_LIFECYCLE_ID, START_DATE,"
                + " END_DATE, LAST_UPDATED_BY, COMMENTS, ENABLE_STAGE_USERS_FLAG, UPVERSION_STAGE_USER_FLAG, STAGE_CATEGORY_USER_FLAG",
                id, str(3), num(4), id(5), date(7), date(8), num(10), str(11), str(13), str(14), str(15));
            cs.setLong(2, id.longValue());
        }
    }

    /**
     * A stage of a lifecycle: 1 lifecycle id, 2 stage id IN OUT (new for INSERT), 3 name, 4
     * sequence, 5 next, 6 purpose, 7 approval requirement, 8 e-mail flag, 9 e-signature flag, 10
     * print layout id, 11 action, created by, last updated by, 14 comments, xml, 16 add owner flag,
     * error code, error message. DELETE also removes the stage's users.
     */
    public static class process_dms_lifecycle_stage extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(11);
            if (mode == 'D')
                exec("DELETE FROM SI_DMS_LIFECYCLE_STAGE_USERS WHERE STAGE_ID = ?", num(2));
            save(mode, "SI_DMS_LIFECYCLE_STAGES", "SI_DMS_LIFECYCLE_STAGES_S", 2, "STAGE_ID, LIFECYCLE_ID, STAGE_NAME, SEQ, NEXT, PURPOSE,"
                + " APPROVAL_REQUIREMENT, EMAIL_FLAG, ESIGNATURE_FLAG, PRINTLAYOUT_ID, COMMENTS, ADD_OWNER_FLAG", null, str(1), str(3), str(4),
                str(5), str(6), str(7), str(8), str(9), num(10), str(14), str(16));
        }
    }

    /**
     * A user of a document access group: 1 user id (-1 with DELETE: all users of the group), 2
     * user group id, 3 action, created by, last updated by, comments, xml, error code, error message.
     */
    public static class process_dms_user_group_users extends TableProcedure {
        protected void run() throws SQLException {
            if (mode(3) == 'D' && num(1) != null && num(1).longValue() == -1)
                exec("DELETE FROM SI_DMS_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", num(2));
            else
                link(mode(3), "SI_DMS_USER_GROUP_USERS", "USER_GROUP_ID, USER_ID", num(2), num(1));
        }
    }

    /**
     * A document access group: 1 user group id IN OUT (new for INSERT), 2 enterprise id, 3 name, 4
     * description, 5 action, 6 start date, 7 end date, created by, last updated by, comments, xml,
     * error code, error message. DELETE also removes its users and categories.
     */
    public static class process_dms_user_groups extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(5);
            if (mode == 'D') {
                exec("DELETE FROM SI_DMS_USER_GROUP_USERS WHERE USER_GROUP_ID = ?", num(1));
                exec("DELETE FROM SI_DMS_ACCESS_GRP_CATS WHERE ACCESS_GROUP_ID = ?", num(1));
            }
            save(mode, "SI_DMS_USER_GROUPS", "SI_DMS_USER_GROUPS_S", 1, "USER_GROUP_ID, ENTERPRISE_ID, USER_GROUP_NAME, DESCRIPTION,"
                + " START_DATE, END_DATE", null, num(2), str(3), str(4), date(6), date(7));
        }
    }

    /**
     * A category (with up to four subcategories) and role of a document access group: 1 access
     * group id, 2 categories concatenated, 3 category, 4-7 subcategories 1-4, 8 category id, 9-12
     * subcategory ids, 13 role id, 14 action, created by, last updated by, comments, xml, error
     * code, error message.
     */
    public static class process_lc_access_grp_cats extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(14);
            exec("DELETE FROM SI_DMS_ACCESS_GRP_CATS WHERE ACCESS_GROUP_ID = ? AND CATEGORIES_CONCAT = ?", num(1), str(2));
            if (mode != 'D')
                write('I', "SI_DMS_ACCESS_GRP_CATS", 0, "ACCESS_GROUP_ID, CATEGORIES_CONCAT, CATEGORY1, SUBCATEGORY1, SUBCATEGORY2,"
                    + " SUBCATEGORY3, SUBCATEGORY4, CATEGORY_ID, SUBCATEGORY1_ID, SUBCATEGORY2_ID, SUBCATEGORY3_ID, SUBCATEGORY4_ID, ROLE_ID",
                    num(1), str(2), str(3), str(4), str(5), str(6), str(7), str(8), str(9), str(10), str(11), str(12), num(13));
        }
    }

    /**
     * A category of a lifecycle: 1 lifecycle id, 2 category id, 3 order, 4 action, created by,
     * last updated by, comments, xml, error code, error message.
     */
    public static class process_lf_doc_categories extends TableProcedure {
        protected void run() throws SQLException {
            write(mode(4), "SI_DMS_LIFECYCLE_CATEGORIES", 2, "LIFECYCLE_ID, CATEGORY_ID, CATEGORY_ORDER", str(1), str(2), num(3));
        }
    }

    /**
     * A document type of a lifecycle: 1 lifecycle id, 2 document type id IN OUT (new for INSERT),
     * 3 name, 4 action, created by, last updated by, comments, xml, error code, error message.
     */
    public static class process_lf_doc_types extends TableProcedure {
        protected void run() throws SQLException {
            save(mode(4), "SI_DMS_DOCUMENT_TYPES", "SI_DMS_DOCUMENT_TYPES_S", 2, "DOCUMENT_TYPE_ID, LIFECYCLE_ID, DOCUMENT_TYPE_NAME", null,
                str(1), str(3));
        }
    }

    /**
     * An annotation of a document layer (the viewer's ids): 1 action, 2 document id, 3 layer id,
     * 4 annotation id, 5 instance id, 6 process instance id, 7 infolet id, 8 type, 9 page, 10
     * status flag, 11 created by, 12 creation date, 13 last updated by, 14 last update date, 15
     * original layer id, 16 original annotation id, 17-28 annotation fields 1-12, 29 xml, 30
     * comments, error code, error message.
     */
    public static class process_annotations_acrobat extends TableProcedure {
        protected void run() throws SQLException {
            Object[] values = new Object[29];
            values[0] = num(3);
            values[1] = num(4);
            values[2] = str(2);
            for (int i = 5; i <= 9; i++)
                values[i - 2] = num(i);
            values[8] = str(10);
            values[9] = num(11);
            values[10] = date(12) != null ? date(12) : now();
            values[11] = str(13);
            values[12] = date(14) != null ? date(14) : now();
            values[13] = num(15);
            values[14] = num(16);
            for (int i = 17; i <= 30; i++)
                values[i - 2] = str(i);
            write(mode(1), "SI_DMS_ANNOTATIONS_ACROBAT", 2, "LAYER_ID, ANNOTATION_ID, DOCUMENT_ID, INSTANCE_ID, PROCESS_INSTANCE_ID,"
                + " INFOLET_ID, ANNOT_TYPE, PAGE, STATUS_FLAG, CREATED_BY, CREATION_DATE, LAST_UPDATED_BY, LAST_UPDATE_DATE,"
                + " ORIGINAL_LAYER_ID, ORIGINAL_ANNOTATION_ID, ANNOTFIELD_1, ANNOTFIELD_2, ANNOTFIELD_3, ANNOTFIELD_4, ANNOTFIELD_5,"
                + " ANNOTFIELD_6, ANNOTFIELD_7, ANNOTFIELD_8, ANNOTFIELD_9, ANNOTFIELD_10, ANNOTFIELD_11, ANNOTFIELD_12, XML, COMMENTS", values);
        }
    }
}

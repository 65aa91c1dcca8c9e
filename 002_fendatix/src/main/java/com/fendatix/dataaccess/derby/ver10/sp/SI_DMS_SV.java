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
     * The most copies the print layout of a document allows.
     */
    public static Long ms_dms_get_max_lc_print_copies(Connection conn, String documentName) throws SQLException {
        return Generic.lookupLong(conn, "SELECT MAX(MAX_COPIES) FROM SI_DMS_PRINTLAYOUT WHERE DOCUMENT_NAME = ?", new Object[] { documentName });
    }

    /**
     * The number of the next printed copy of a document: the copies printed so far plus one.
     */
    public static Long ms_dms_get_current_copy_number(Connection conn, Long instanceId) throws SQLException {
        Long printed = Generic.lookupLong(conn, "SELECT COUNT(*) FROM MS_DMS_DOC_AUDIT_HISTORY WHERE INSTANCE_ID = ?", new Object[] { instanceId });
        return new Long(printed.longValue() + 1);
    }

    /**
     * The document access rights of the user's roles.
     */
    public static String ms_dms_get_role_access_by_user(Connection conn, Long enterpriseId, Long userId) throws SQLException {
        return Generic.lookupString(conn, "SELECT MAX(SR.ACCESS_RIGHTS) FROM SI_DMS_ROLES SR, SI_USER_ROLES_ASSIGN SURA"
            + " WHERE SURA.ENTERPRISE_ID = ? AND SURA.USER_ID = ? AND SR.ROLE_ID = SURA.ROLE_ID", new Object[] { enterpriseId, userId });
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
     * A user of a document access group: 1 user id, 2 user group id, 3 action, created by, last
     * updated by, comments, xml, error code, error message.
     */
    public static class process_dms_user_group_users extends TableProcedure {
        protected void run() throws SQLException {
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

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
}

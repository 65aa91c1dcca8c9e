package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Java version of the SI_HOOKS_SV package functions (document repository hooks).
 */
public class SI_HOOKS_SV {

    /**
     * The repository object id of a record's document: the stored file name of the attachment
     * of that infolet record.
     */
    public static String si_dms_get_dctm_object_id(Connection conn, Long infoletId, Long instanceId, Long processId) throws SQLException {
        return Generic.lookupString(conn, "SELECT MAX(STORED_FILE_NAME) FROM SI_ATTACHMENT_LOCATORS WHERE INFOLET_ID = ? AND INSTANCE_REC_NUM = ?",
            new Object[] { infoletId, instanceId });
    }
}

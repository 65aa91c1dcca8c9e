package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * Java version of the SI_HOOKS_SV package functions and procedure (document repository hooks).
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

    /**
     * The document repository of an infolet record (RepositoryManager): the repository named by
     * the caller, else the one set for the infolet, in SI_DOC_REPOSITORIES; gives back its name,
     * whether it needs a sign-on ("true"/"false"), docbase, domain and version. Without one the
     * name is DEFAULT (the configured repository).
     */
    public static class process_repository_details extends TableProcedure {
        public process_repository_details() {
            super("SI_DOC_REPOSITORIES", "INFOLET_ID", null,
                "INFOLET_ID,PROCESS_INSTANCE_ID,INSTANCE_ID,REPOSITORY_PARAM,REPOSITORY_NAME,AUTH_NEEDED,DOCBASE,DOMAIN,VERSION,"
                + "x_error_code,x_error_message");
        }

        protected void perform(Connection conn, String mode, Map v) throws SQLException {
            Object[] r = row(conn, "SELECT REPOSITORY_NAME, AUTH_NEEDED, DOCBASE, DOMAIN, VERSION FROM SI_DOC_REPOSITORIES"
                + " WHERE REPOSITORY_NAME = ?", v.get("REPOSITORY_PARAM"));
            if (r == null)
                r = row(conn, "SELECT REPOSITORY_NAME, AUTH_NEEDED, DOCBASE, DOMAIN, VERSION FROM SI_DOC_REPOSITORIES"
                    + " WHERE INFOLET_ID = ?", v.get("INFOLET_ID"));
            if (r == null)
                r = new Object[] { "DEFAULT", "false", "", "", "" };
            String[] names = { "REPOSITORY_NAME", "AUTH_NEEDED", "DOCBASE", "DOMAIN", "VERSION" };
            for (int i = 0; i < names.length; i++)
                v.put(names[i], r[i] == null ? "" : r[i].toString());
        }
    }
}

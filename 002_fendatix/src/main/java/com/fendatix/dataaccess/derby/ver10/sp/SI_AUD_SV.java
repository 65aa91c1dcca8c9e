package com.fendatix.dataaccess.derby.ver10.sp;

/**
 * Java version of the SI_AUD_SV package procedure: the list of tables whose changes are audited.
 * Its layout names the parameters in the callers' order (see TableProcedure).
 */
public class SI_AUD_SV {

    public static class process_auditable_list extends TableProcedure {
        public process_auditable_list() {
            super("SI_AUDITABLE_TABLE_LIST", "TABLE_NAME", null,
                "x_mode,ENTERPRISE_ID,TABLE_NAME,AUDIT_TABLE_NAME,ENABLE_AUDIT,DISABLE_ALLOWED,CREATED_BY,CREATION_DATE,LAST_UPDATED_BY,"
                + "LAST_UPDATE_DATE,COMMENTS,x_error_code,x_error_message");
        }
    }
}

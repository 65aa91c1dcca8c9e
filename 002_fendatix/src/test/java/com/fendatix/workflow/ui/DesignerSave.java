package com.fendatix.workflow.ui;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Test support for the web tests that need a push form: the designer's saves as its windows make
 * them, on a connection of the running Controller, signed on as SYSTEMI (enterprise 1, user 1). The
 * infolet profile's save (ProcessDBInfoletWF, which also implements the infolet: its result table
 * and view), then the canvas's Submit of a flow holding the infolet (ProcessDBLayoutWF).
 */
public final class DesignerSave {

    private DesignerSave() {
    }

    /**
     * Saves a push infolet with the given columns, each "Name:column type:required flag" (column
     * type 1 text, 2 date, 3 number; required Y or N), as text fields of one line, or
     * "Name:type:required:field type.infolet.stored column.shown column" for a field picked from
     * another infolet's results (field type 2 a list of values, 5 several), "Name:type:required:field type" for
     * another field type (4 with type 8: a document), "Name:type:required:field type:region" for a field of several rows (region id from 1); "!NAME=value" sets a
     * setting of the infolet's profile (e.g. !ELECTRONIC_SIGNATURE_REQUIRED=Y); gives its id.
     */
    public static String pushInfolet(Connection conn, String name, String... columns) throws Exception {
        WorkFlow.enterprise_id = 1;
        WorkFlow.user_id = 1;
        WorkFlow.enterprise_name = "SYSTEMI";
        UtilsWF.oneTimeMsgDone = true;
        HashMap infolet = new HashMap();
        infolet.put("IS_NEW", "true");
        infolet.put("METRIC_ID", "-1");
        infolet.put("METRIC_NAME", name);
        infolet.put("DESCRIPTION", name);
        infolet.put("FORM_NAME", name);
        infolet.put("TEMPLATE_TYPE", "2");
        infolet.put("ASSIGNMENT_TEXT", "Please fill in " + name);
        // the profile's form engine: the default provider, as the profile preselects it
        infolet.put("PUSH_PROVIDER", com.fendatix.systemi.sql.SQLHelper.executeQuery(conn,
            "SELECT MAX(PROVIDER_ID) FROM SI_PUSH_FORM_PROVIDER WHERE DEFAULT_FLAG = 'Y'", 1, "-1"));
        ArrayList rows = new ArrayList();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].startsWith("!")) {
                // a setting of the infolet's profile, "!NAME=value"
                infolet.put(columns[i].substring(1, columns[i].indexOf('=')), columns[i].substring(columns[i].indexOf('=') + 1));
                continue;
            }
            String[] c = columns[i].split(":");
            HashMap row = InfoletSaveTest.column("" + (rows.size() + 1), c[0]);
            row.put("COLUMN_TYPE", c[1]);
            row.put("REQUIRED_FLAG", c[2]);
            row.put("INPUT_TYPE", "0");
            row.put("NUMBER_OF_ROWS", "1");
            row.put("ROW_SIZE", "40");
            row.put("VISIBLE_ROW_SIZE", "20");
            if (c.length > 3 && c[3].indexOf('.') < 0) {
                // only a field type (e.g. 4, a document in an attachment column of type 8)
                row.put("FIELD_TYPE", c[3]);
            } else if (c.length > 3) {
                // picked from the results of another infolet: field type, infolet, stored and shown column
                String[] in = c[3].split("\\.");
                row.put("FIELD_TYPE", in[0]);
                row.put("INPUT_TYPE", "1");
                row.put("INPUT_METRIC_ID", in[1]);
                row.put("STORED_COLUMN_SEQ", in[2]);
                row.put("DISPLAY_COLUMN_SEQ", in[3]);
                row.put("DISPLAY_COLUMN_SEQS", in[3]);
            }
            if (c.length > 4) {
                row.put("MULTIROW_FLAG", "Y");
                row.put("MULTIROW_ID", c[4]);
            }
            rows.add(row);
        }
        infolet.put("DYNAMICDATA", rows);
        if (!ProcessDBInfoletWF.driver(11, infolet, conn))
            throw new IllegalStateException("The designer did not save the infolet " + name + ": " + infolet.get("ERROR_MESSAGE"));
        String id = (String) infolet.get("METRIC_ID");

        HashMap flow = new HashMap();
        flow.put("PROCESS_FLOW_ID", "-1");
        flow.put("NAME", name + " flow");
        flow.put("DESCRIPTION", "");
        flow.put("REVISION", "0");
        ArrayList objects = new ArrayList();
        HashMap object = ProcessFlowSubmitTest.object("INSERT", 1, 50, name, 50, 50);
        object.put("METRIC_ID", id);
        objects.add(object);
        flow.put("OBJECTS", objects);
        if (!ProcessDBLayoutWF.doDBWriteS(flow, conn))
            throw new IllegalStateException("The designer did not submit the flow of " + name);
        conn.commit();
        return id;
    }
}

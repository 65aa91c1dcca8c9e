package com.fendatix.workflow.ui;

import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Test support for the web tests of push infolets: a push infolet drawn on a new process flow of
 * the seeded enterprise and saved as the designer saves them (ProcessDBInfoletWF, ProcessDBLayoutWF),
 * on the pool of the Controller that runs in the test's JVM.
 */
public class DesignedInfolet {

    /** Makes the infolet (its columns by name; reassign marks it for reassignment) on flow; gives its id. */
    public static String make(String name, String flow, boolean reassign, String... columns) throws Exception {
        WorkFlow.enterprise_id = 1;
        WorkFlow.user_id = 1;
        WorkFlow.enterprise_name = "SYSTEMI";
        Connection conn = Controller.getConnectionPool().getConnection("DesignedInfolet");
        try {
            conn.setAutoCommit(false);
            HashMap infolet = new HashMap();
            infolet.put("IS_NEW", "true");
            infolet.put("METRIC_ID", "-1");
            infolet.put("METRIC_NAME", name);
            infolet.put("FORM_NAME", name);
            infolet.put("USE_FOR_REASSIGNMENT_FLAG", reassign ? "Y" : "N");
            ArrayList cols = new ArrayList();
            for (int i = 0; i < columns.length; i++) {
                HashMap c = new HashMap();
                c.put("METRIC_ID", "replace");
                c.put("INPUT_METRIC_ID", "");
                c.put("COLUMN_SEQUENCE", "" + (i + 1));
                c.put("ORDERING_COLUMN_SEQUENCE", "" + (i + 1));
                c.put("RESULT_COLUMN_NAME", columns[i].toUpperCase());
                c.put("USER_COLUMN_NAME", columns[i]);
                c.put("COLUMN_TYPE", "1");
                c.put("FIELD_TYPE", "1");
                c.put("REQUIRED_FLAG", "N");
                c.put("EDITABLE", "Y");
                c.put("VIEW_USER_GROUP", new ArrayList());
                c.put("EDIT_USER_GROUP", new ArrayList());
                cols.add(c);
            }
            infolet.put("DYNAMICDATA", cols);
            if (!ProcessDBInfoletWF.driver(11, infolet, conn))
                throw new IllegalStateException("infolet " + name + " not saved");
            String id = (String) infolet.get("METRIC_ID");
            HashMap layout = ProcessFlowSubmitTest.object("INSERT", 1, 50, name, 50, 50);
            layout.put("METRIC_ID", id);
            ArrayList objects = new ArrayList();
            objects.add(layout);
            HashMap pf = new HashMap();
            pf.put("NAME", flow);
            pf.put("OBJECTS", objects);
            if (!ProcessDBLayoutWF.doDBWriteS(pf, conn))
                throw new IllegalStateException("flow " + flow + " not saved");
            conn.commit();
            return id;
        } finally {
            Controller.getConnectionPool().returnConnection(conn);
        }
    }
}

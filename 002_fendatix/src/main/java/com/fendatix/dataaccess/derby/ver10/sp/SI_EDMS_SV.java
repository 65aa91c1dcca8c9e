package com.fendatix.dataaccess.derby.ver10.sp;

import java.sql.Blob;
import java.sql.SQLException;

/**
 * Java version of the SI_EDMS_SV package procedures (document operations: the document tree of a
 * user, its groups, infolet documents, assignment searches, annotations and print audit).
 */
public class SI_EDMS_SV {

    /**
     * A node of a user's document tree: 1 mode, 2 node id (new from SI_EDMS_TREE_S for an INSERT
     * without one), 3 user id, 4 enterprise id, 5 parent id, 6 name, 7 next sibling id, 8 first
     * child id, 9 result type, 10 result id, created by, creation date, last updated by, last
     * update date, xml, comments, error code, error message. DELETE also removes the node's
     * infolet documents.
     */
    public static class process_edms_tree extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            Long node = mode != 'I' ? num(2) : id(2) != null ? id(2) : new Long(nextVal(conn, "SI_EDMS_TREE_S"));
            if (mode == 'D')
                exec("DELETE FROM SI_INFOLET_DOC_DETAILS WHERE NODE_ID = ?", node);
            write(mode, "SI_DMS_TREE", 1, "NODE_ID, USER_ID, ENTERPRISE_ID, PARENT_ID, NAME, NEXT_SIBLING_ID, FIRST_CHILD_ID, RESULT_TYPE,"
                + " RESULT_ID", node, num(3), num(4), num(5), str(6), num(7), num(8), str(9), num(10));
            cs.setLong(2, node.longValue());
        }
    }

    /**
     * An infolet document of a tree node: 1 mode, 2 node id, 3 user id, 4 infolet id, 5 instance
     * id, created by, creation date, last updated by, last update date, xml, comments, error code,
     * error message.
     */
    public static class process_infolet_doc_details extends TableProcedure {
        protected void run() throws SQLException {
            link(mode(1), "SI_INFOLET_DOC_DETAILS", "NODE_ID, INFOLET_ID, INSTANCE_ID", str(2), num(4), num(5));
        }
    }

    /**
     * A member of a document group: 1 mode, 2 group id, 3 user id, 4 infolet id, 5 infolet
     * instance id, 6 process instance id, 7 assignment id, 8 created by, creation date, last
     * updated by, last update date, xml, comments, error code, error message. DELETE removes the
     * group's rows of the user.
     */
    public static class process_edms_group_details extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'D')
                exec("DELETE FROM SI_EDMS_GROUP_DETAILS WHERE GROUP_ID = ? AND USER_ID = ? AND (? IS NULL OR INFOLET_INSTANCE_ID = ?)",
                    num(2), num(3), num(5), num(5));
            else
                write('I', "SI_EDMS_GROUP_DETAILS", 0, "GROUP_ID, USER_ID, INFOLET_ID, INFOLET_INSTANCE_ID, PROCESS_INSTANCE_ID,"
                    + " ASSIGNMENT_ID, CREATED_BY, CREATION_DATE", num(2), num(3), num(4), num(5), num(6), num(7), num(8), now());
        }
    }

    /**
     * The assignment search criterion of a tree node: 1 mode, 2 node id, 3 user id, 4 status, 5 on
     * date, 6 event name, 7 user name, created by, creation date, last updated by, last update
     * date, xml, comments, error code, error message.
     */
    public static class process_assign_search extends TableProcedure {
        protected void run() throws SQLException {
            write(mode(1), "SI_DMS_ASSIGN_SEARCH_CRITERION", 1, "NODE_ID, USER_ID, STATUS, ON_DATE, EVENT_NAME, USER_NAME",
                str(2), num(3), num(4), date(5), str(6), str(7));
        }
    }

    /**
     * The markup of a user on a document: 1 mode, 2 annotation id IN OUT, 3 document id, 4 the
     * markup (INSERT hands back an empty BLOB, UPDATE stores the given one), 5 created by, 6
     * creation date, 7 last updated by, 8 last update date, xml, comments, description, error
     * code, error message.
     */
    public static class process_annotations extends TableProcedure {
        protected void run() throws SQLException {
            char mode = mode(1);
            if (mode == 'I') {
                long id = nextVal(conn, "SI_DMS_ANNOTATIONS_S");
                Blob empty = conn.createBlob();
                write('I', "SI_DMS_ANNOTATIONS", 0, "ANNOTATION_ID, DOCUMENT_ID, ANNOTATION, CREATED_BY, LAST_UPDATED_BY, LAST_UPDATE_DATE",
                    new Long(id), str(3), empty, num(5), num(7), now());
                cs.setLong(2, id);
                cs.setBlob(4, empty);
            } else if (mode == 'D')
                write('D', "SI_DMS_ANNOTATIONS", 1, "ANNOTATION_ID", num(2));
            else
                write('U', "SI_DMS_ANNOTATIONS", 1, "ANNOTATION_ID, ANNOTATION, LAST_UPDATED_BY, LAST_UPDATE_DATE",
                    num(2), cs.getObject(4), num(7), now());
        }
    }

    /**
     * Records a print of a document: 1 mode, 2 user id, 3 infolet id, 4 instance id, 5 time (now
     * when null), 6 copy number OUT (the prints of the instance so far), error code, error message.
     */
    public static class process_print_audit extends TableProcedure {
        protected void run() throws SQLException {
            write('I', "MS_DMS_DOC_AUDIT_HISTORY", 0, "USER_ID, INFOLET_ID, INSTANCE_ID, AUD_SYS_DATE", num(2), num(3), num(4),
                date(5) != null ? date(5) : now());
            cs.setLong(6, oneLong("SELECT COUNT(*) FROM MS_DMS_DOC_AUDIT_HISTORY WHERE INSTANCE_ID = ?", num(4)).longValue());
        }
    }
}

package com.fendatix.workflow.ui;

import java.util.ArrayList;

/**
 * Roles given by default to the users of a process flow: column 0 include, column 1 role name.
 */
class DefaultRolesTableModel extends RolesTableModel {
    public DefaultRolesTableModel(ArrayList rows) {
        super(rows, "ROLE_NAME", new String[] {"Default", "Role Name"});
    }
}

package com.fendatix.workflow.ui;

import java.util.ArrayList;

/**
 * Access rights of a user role, in the order of the list: row i stands for the right of entry i,
 * whose flag is character code - 1 of the role's ACCESS_RIGHTS string. Column 0 include, column 1
 * right name.
 */
class RightsTableModel extends RolesTableModel {
    public RightsTableModel(ArrayList rows) {
        super(rows, Userroledefine.ACCESS_RIGHT_NAME, new String[] {"Include", "Access Right"});
    }
}

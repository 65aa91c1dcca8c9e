package com.fendatix.systemi.client.servlet.helper;

import java.util.List;

/**
 * Value object for a named color condition of the report wizard (the definition itself;
 * ColumnColorCondition holds one applied to a column).
 */
public class ColorCondition {

    private int conditionId;

    private String conditionName;

    private String condition;

    private boolean deleted;


    public ColorCondition(int conditionId, String conditionName, String condition) {
        this.conditionId = conditionId;
        this.conditionName = conditionName;
        this.condition = condition;
    }


    public int getConditionId() {
        return conditionId;
    }


    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }


    public String getConditionName() {
        return conditionName;
    }


    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }


    public String getCondition() {
        return condition;
    }


    public void setCondition(String condition) {
        this.condition = condition;
    }


    public boolean isDeleted() {
        return deleted;
    }


    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    /**
     * Whether a condition that is not deleted already carries this name.
     */
    public static boolean isExists(String name, List conds) {
        return isExists(name, conds, null);
    }


    /**
     * Whether a condition other than except, and not deleted, already carries this name.
     */
    public static boolean isExists(String name, List conds, ColorCondition except) {
        if (conds == null || name == null)
            return false;
        for (int i = 0; i < conds.size(); i++) {
            ColorCondition cond = (ColorCondition) conds.get(i);
            if (cond != except && !cond.isDeleted() && name.equals(cond.getConditionName()))
                return true;
        }
        return false;
    }
}

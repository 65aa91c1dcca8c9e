/*
 * Holds one named color rule for a column: the column sequence, condition id, name, condition
 * text, text and fill color numbers, whether the colors apply to the whole row, and a deleted
 * mark. isColHasColorCondition matches a live rule by column and name. The two static methods walk
 * a whole list and rewrite either the name or the condition text of every rule that carries a
 * given name.
 */
package com.fendatix.systemi.client.servlet.helper;

import java.util.List;

/**
 * Value object to hold color condition for a single column.
 */
public class ColumnColorCondition {

    private int columnSeq;

    private int conditionId;

    private String conditionName;
    
    private String condition;

    private int textColor;
    
    private int fillColor;

    private boolean entireRow;
    
    private boolean deleted;

    
    public ColumnColorCondition() {
    }


    /**
     * Leaves entireRow and deleted false and fills in text color 24 and fill color 29. The
     * seven-argument constructor takes both colors from the caller instead.
     */
    public ColumnColorCondition(int columnSeq, int conditionId,
            String conditionName, String condition) {
        this.columnSeq = columnSeq;
        this.conditionId = conditionId;
        this.conditionName = conditionName;
        this.condition = condition;
        
        // Default text and fill colors
        this.textColor = 24;
        this.fillColor = 29;
        
        this.deleted = false;
    }


    public ColumnColorCondition(int columnSeq, int conditionId,
            String conditionName, String condition, int textColor, int fillColor,
            boolean entireRow) {
        this.columnSeq = columnSeq;
        this.conditionId = conditionId;
        this.conditionName = conditionName;
        this.condition = condition;
        this.textColor = textColor;
        this.fillColor = fillColor;
        this.entireRow = entireRow;
    }


    public int getColumnSeq() {
        return columnSeq;
    }


    public int getConditionId() {
        return conditionId;
    }


    public String getConditionName() {
        return conditionName;
    }


    public boolean isEntireRow() {
        return entireRow;
    }


    public int getTextColor() {
        return textColor;
    }


    public void setColumnSeq(int columnSeq) {
        this.columnSeq = columnSeq;
    }


    public void setConditionId(int conditionId) {
        this.conditionId = conditionId;
    }


    public void setConditionName(String conditionName) {
        this.conditionName = conditionName;
    }


    public void setEntireRow(boolean entireRow) {
        this.entireRow = entireRow;
    }


    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }


    public int getFillColor() {
        return fillColor;
    }


    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }


    public boolean isDeleted() {
        return deleted;
    }


    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }


    public String getCondition() {
        return condition;
    }


    public void setCondition(String condition) {
        this.condition = condition;
    }


    /**
     * Check if current column has a color condition 
     * 
     * @param columnSeq
     * @param conditionName
     * @return true if this non-deleted condition belongs to the column and has the given name
     */
    public boolean isColHasColorCondition(int columnSeq, String conditionName) {
        // The column and deleted checks come first, so conditionName is used only for a live rule
        // on the same column, and it must then be non-null. Example: a rule with seq 3 and name
        // High that is not deleted gives true for (3, High), but false for (4, High) or once it is
        // deleted.
        if (columnSeq == this.columnSeq && !this.deleted && this.conditionName.equals(conditionName)) {
            return true;
        }
        return false;
    }
    
    
    /**
     * Leaves out the condition text and the entireRow and deleted flags.
     */
    public String toString() {
    	
    	return new StringBuffer().append("id:").append(this.conditionId)
      				  .append(", seq:").append(this.columnSeq)
    		  		  .append(", name:").append(this.conditionName)
    		  		  .append(", textColor:").append(this.textColor)
    		  		  .append(", fillColor:").append(this.fillColor).toString();
    }
    
    
    public static void updateAllConditionNames(String oldCondition, String newCondition,
			List conditions) {
		// A null list does nothing. Every element must be a ColumnColorCondition with a non-null
		// name, and each match is renamed, deleted ones included.
		if (conditions != null) {
			for (int i = conditions.size() - 1; i >= 0; i--) {

				ColumnColorCondition col = (ColumnColorCondition) conditions.get(i);
				if (col.getConditionName().equals(oldCondition)) {
					col.setConditionName(newCondition);
				}
			}
		}
	}
    
    public static void updateAllConditions(String condName, String newCondition,
			List conditions) {
		// Works the same way as updateAllConditionNames, but a rule named condName gets its
		// condition text replaced and keeps its name.
		if (conditions != null) {
			for (int i = conditions.size() - 1; i >= 0; i--) {

				ColumnColorCondition col = (ColumnColorCondition) conditions.get(i);
				if (col.getConditionName().equals(condName)) {
					col.setCondition(newCondition);
				}
			}
		}
	}

}

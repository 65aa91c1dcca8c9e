/*
 * Lays out a group of form fields as a grid. addColumn is called once per column to count columns
 * and keep the largest row count, then addField places each field into the first free cell of its
 * 1-based row. The grid is allocated on the first addField call, so every addColumn call must come
 * first; later columns do not resize it.
 */
package com.fendatix.systemi.client.servlet.fastform;

public class Group {

    long id;

    String name;

    int rowsCount;

    int colsCount;

    String sortColumn = "INSTANCE_REC_NUM";

    int rowsPerPage = 5;

    FormField[][] rows = null;

    public Group(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public void addColumn(int rows) {
        // The group's height is the tallest column, e.g. columns with 2, 5 and 3 rows give
        // rowsCount 5 and colsCount 3.
        if (rows > this.rowsCount) {
            this.rowsCount = rows;
        }
        this.colsCount++;
    }

    public int getRowsCount() {
        return rowsCount;
    }

    public int getColsCount() {
        return colsCount;
    }
    
    public String toString() {
        return new StringBuffer().append("Group id: ").append(id).append(" name: ").append(name)
                .append(", rows:").append(rowsCount).append(", cols:").append(colsCount)
                .toString();
    }
    
    public void addField(FormField field) {
        if (rows == null) {
            // Allocated once with the counts known at this point; if no column was added, the grid
            // has no rows and any addField fails.
            rows = new FormField[rowsCount][getColsCount()];
        }
        // field.row 2 maps to index 1; a row of 0 or above rowsCount throws
        // ArrayIndexOutOfBoundsException, and a field for a full row is dropped.
        int rowNum = field.row - 1; // starts with 1, not 0 
        for (int i = 0; i < rows[rowNum].length; i++) {
            if (rows[rowNum][i] == null) {
                rows[rowNum][i] = field;
                break;
            }
        }
    }  
    
    public FormField[][] getRows() {
        return rows;
    }
    
    public String getName() {
        return name;
    }
    
    public long getId() {
        return id;
    }

    public String getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }    
    
}

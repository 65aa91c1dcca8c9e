/*
 * Turns a grid form layout into row, column and cell-detail records for one metric, saves them and
 * reads them back, and answers layout questions over those records. The get*FromLayout methods
 * walk a FormCellSet and build string-valued HashMaps; writeLayoutIntoDB deletes the metric's old
 * layout, writes the new maps and then commits or rolls back. The read* methods load the same
 * tables back into Vectors and maps. In both directions, Label and Field cells swap a user column
 * name for its COLUMN_SEQUENCE using the metric column maps from readMetricColumns. The remaining
 * helpers scan detail maps for lines, padding columns and cell properties, and check element
 * overlaps on the live grid.
 */
package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;

import java.awt.Point;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FormUtil extends WorkFlowDBAccess
{
	final static int DATE_TYPE = 2;
	/**
	 * Tag passed as the first argument of every Logger call in this class.
	 */
	static final String CLASS_ID = "FormUtil";
	
	/**
	 * Builds one map per entry in rowHeights, with ROW_NUMBER as the zero-based index in text
	 * form; three heights give rows "0", "1" and "2". writeLayoutIntoDB deletes the metric's
	 * stored rows before writing these maps, so all of them are new records.
	 */
	static ArrayList getFormLayoutRows(FormCellSet layout, String metricId)
	{
		ArrayList rows = new ArrayList();
		
		for (int i=0; i < layout.rowHeights.size(); ++i)
		{
			HashMap rowMap = new HashMap();
			rowMap.put("x_mode", "INSERT");
			rowMap.put("METRIC_ID", metricId);
			rowMap.put("ROW_NUMBER", "" + i);
			rowMap.put("ROW_HEIGHT", layout.rowHeights.elementAt(i));
			
			rows.add(rowMap);
		}
		
		return rows;
	}
	
	/**
	 * Mirrors getFormLayoutRows for colWidths, giving zero-based COLUMN_NUMBER values and the
	 * widths exactly as held in the vector.
	 */
	static ArrayList getFormLayoutCols(FormCellSet layout, String metricId)
	{
		ArrayList cols = new ArrayList();
		
		for (int i=0; i < layout.colWidths.size(); ++i)
		{
			HashMap colMap = new HashMap();
			colMap.put("x_mode", "INSERT");
			colMap.put("METRIC_ID", metricId);
			colMap.put("COLUMN_NUMBER", "" + i);
			colMap.put("COLUMN_WIDTH", layout.colWidths.elementAt(i));
			
			cols.add(colMap);
		}
		
		return cols;
	}
	
	/**
	 * Visits every cell in row-major order, skips empty cells and emits one detail map for each
	 * cell that holds an element, with its start cell, spans and property string. At this stage
	 * PRESENTATION_LABEL still holds the user column name; writeLayoutIntoDB replaces it with the
	 * column sequence just before saving.
	 */
	static ArrayList getFormLayoutDetails(FormCellSet layout, String metricId, ArrayList metricCols)
	{
		ArrayList details = new ArrayList();
		
		for (int i=0; i < layout.rowHeights.size(); ++i)
		{
			for (int j=0; j < layout.colWidths.size(); ++j)
			{
				JComponent jComp = layout.getElementAtCell(i, j);
				if (jComp == null)
				{
					continue;
				}

				HashMap detailMap = new HashMap();
				detailMap.put("x_mode", "INSERT");				
				detailMap.put("METRIC_ID", metricId);				
				detailMap.put("INIT_ROW", "" + i);
				detailMap.put("INIT_COLUMN", "" + j);
				detailMap.put("ROW_SPAN", "" + layout.getRowSpanNum(jComp, i,j));
				detailMap.put("COLUMN_SPAN", "" + layout.getColSpanNum(jComp, i,j));
				
				// Defaults cover components that are neither labels nor buttons: they are saved as
				// Field with an empty label.
				String presType = "Field";
				String presLabel = "";
				String text = layout.getElementText(jComp);
				// For a label, the text decides the type. A metric column name gives "Label", the
				// two line names and "Dummy Label" are stored as their own type, and any other
				// text becomes "Text". In every case the text is kept as the label.
				if (jComp instanceof JLabel)
				{
					if (isMetricColumn(metricCols, text))
					{
						presType = "Label";
					}
					else if (text.equals("Horizontal Line") || text.equals("Vertical Line") || text.equals("Dummy Label"))
					{
						presType = text;
					}
					else
					{
						presType = "Text";
					}

					presLabel = text;
				}
				else if (jComp instanceof JButton)
				{
					// For a button, a metric column name makes it a Field labelled with that name,
					// and the listed action captions are stored under their own type. A button
					// with any other text keeps Field with an empty label.
					if (isMetricColumn(metricCols, text))
					{
						presType = "Field";
						presLabel = text;
					}
					else if (text.equals("Report")||text.equals("Submit & Cancel")||text.equals("Save")|| text.equals("Save&Close")|| text.equals("Spell Check All"))
					{
						presType = text;
						presLabel = text;
					}
				}
				
				detailMap.put("PRESENTATION_TYPE", presType);
				detailMap.put("PRESENTATION_LABEL", presLabel);
				// The cell's property object is stored as the string that getPropertyString
				// produces for it.
				detailMap.put("PROPERTY", layout.getPropertyString(layout.getPropertyAtCell(i, j)));
				
				details.add(detailMap);				
			}
		}
		
		return details;
	}
	
	/**
	 * Collects the text of every label and button on the grid, then appends to the caller's
	 * missedColNames each USER_COLUMN_NAME that does not appear among those texts. Matching uses
	 * equals, so it is exact and case-sensitive. It returns false if any name was appended, and
	 * true when metricCols is empty.
	 */
	static boolean isAllColumnsAdded(FormCellSet layout, ArrayList metricCols, Vector missedColNames)
	{
		boolean ret = true;
		Vector allAddedColNames = new Vector();
		
		for (int i=0; i < layout.rowHeights.size(); ++i)
		{
			for (int j=0; j < layout.colWidths.size(); ++j)
			{
				JComponent jComp = layout.getElementAtCell(i, j);
				if (jComp == null)
				{
					continue;
				}
				
				String text = layout.getElementText(jComp);
				if (jComp instanceof JLabel || jComp instanceof JButton)
				{
					allAddedColNames.addElement(text);
				}
			}
		}
		
		for (int i=0; i < metricCols.size(); ++i)
		{
			HashMap metricColMap = (HashMap) metricCols.get(i);
			// Each column map must carry a non-null USER_COLUMN_NAME; otherwise toString throws
			// here.
			String colName = metricColMap.get("USER_COLUMN_NAME").toString();
			if (!allAddedColNames.contains(colName))
			{
				ret = false;
				missedColNames.addElement(colName);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns true when any occupied cell's text is exactly "Submit & Cancel".
	 */
	static boolean isSubmitCancelExist(FormCellSet layout)
	{
		boolean ret = false;
		
		for (int i=0; i < layout.rowHeights.size(); ++i)
		{
			for (int j=0; j < layout.colWidths.size(); ++j)
			{
				JComponent jComp = layout.getElementAtCell(i, j);
				if (jComp == null)
				{
					continue;
				}
				
				String text = layout.getElementText(jComp);
				if (text.equals("Submit & Cancel"))
				{
					ret = true;
					// The break ends only the column loop and later rows are still scanned, but
					// ret stays true once it has been set.
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Presence of the Submit & Cancel element is the only check. When it fails, an error dialog
	 * owned by parent shows the "no_submit_cancel" message for this metric and the method returns
	 * false.
	 */
	static boolean validateLayout(FormCellSet layout, String metricId, Window parent)
	{
		boolean ret = true;
		
		// check if Submit And Cancel button is added
		if (!isSubmitCancelExist(layout))
		{
			ret = false;
			JOptionPane.showMessageDialog(parent, WorkFlowDBAccess.getErrorMessage("no_submit_cancel", metricId), "Error", JOptionPane.ERROR_MESSAGE);
			return ret;
		}
		
		return ret;
	}
	
	/**
	 * Returns the metric's TEMPLATE_NAME from the first matching row. No row, a SQL NULL or a
	 * failure (which is logged) all yield an empty string.
	 */
	static String getTemplateName(Connection conn, String metricId)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
		StringBuffer nameSB = new StringBuffer();
		
		try{
			String sqlStr1 = "SELECT TEMPLATE_NAME "
					+" FROM SI_METRICS WHERE METRIC_ID = ?";
			st = conn.prepareStatement(sqlStr1);
			st.setString(1, metricId);
			rs = st.executeQuery();
			
			// An infolet without a template name gives "", not the text "null".
			if (rs.next() && rs.getString(1) != null)
        	{
        		nameSB.append(rs.getString(1));
        	}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		
		return new String(nameSB);
	}
	/**
	 * Returns true only when ELECTRONIC_SIGNATURE_REQUIRED is "Y" in either case. A SQL NULL
	 * counts as "N", and no row or a logged failure also give false.
	 */
	static boolean getElectronicSigFlag(Connection conn, String metricId)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
		boolean retVal=false;
		StringBuffer electronicSigFlag = new StringBuffer();
		
		try{
			String sqlStr1 = "SELECT ELECTRONIC_SIGNATURE_REQUIRED "
					+" FROM SI_METRICS WHERE METRIC_ID = ?";
			st = conn.prepareStatement(sqlStr1);
			st.setString(1, metricId);
			rs = st.executeQuery();
			
			if (rs.next())
        	{
				String temp=rs.getString(1)!= null ? rs.getString(1) : "N";
        		electronicSigFlag.append(temp);
        	}
			if((electronicSigFlag.toString()).equalsIgnoreCase("Y"))
				retVal=true;
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}	
		
		
		return retVal;
	}
	
	/**
	 * Loads the metric's column definitions in COLUMN_SEQUENCE order, one HashMap per row keyed by
	 * the column names the result metadata reports, with string values and SQL NULLs kept as null.
	 * Other helpers here read these maps by upper-case keys such as USER_COLUMN_NAME and
	 * COLUMN_SEQUENCE. After a failure, which is logged, the rows read so far are returned.
	 */
	public static ArrayList readMetricColumns(Connection conn, String metricId, String filterStr)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
		ArrayList retl = new ArrayList();
		
		try {
			String sqlStr = "SELECT COLUMN_TYPE" +
							", USER_COLUMN_NAME" +
							", COLUMN_SEQUENCE" +
							", NUMBER_OF_ROWS" +
							", ROW_SIZE" +
							",  VISIBLE_ROW_SIZE" +
							", FIELD_TYPE" +
							", DISPLAY_FORMAT" +
							", MULTIROW_FLAG" +
							", RESULT_COLUMN_NAME" +
							"  FROM SI_METRIC_COLUMNS" +
							" WHERE METRIC_ID = ?";
			
			if (filterStr != null && filterStr.length() > 0)
			{
				// The optional filter is an SQL LIKE pattern compared without regard to case, so %
				// and _ in filterStr act as wildcards. It passes through SQLHelper.stringQuote
				// before being embedded in the quoted literal.
				sqlStr = sqlStr + " AND UPPER(USER_COLUMN_NAME) LIKE UPPER('" + SQLHelper.stringQuote(filterStr) + "')";
			}
			
			sqlStr = sqlStr + " ORDER BY COLUMN_SEQUENCE"; //order by sequence number
			
			st = conn.prepareStatement(sqlStr);
			st.setString(1, metricId);
        	rs = st.executeQuery();
        	
        	ResultSetMetaData rsmd = rs.getMetaData();
        	int columnCount = rsmd.getColumnCount();
        	while (rs.next())
        	{
        		HashMap rowAttr = new HashMap();
        		for (int i=0; i < columnCount; ++i)
        		{
        			// JDBC column indexes start at 1, hence i+1 for both the name and the value.
        			String columnName = rsmd.getColumnName(i+1);
        			rowAttr.put(columnName, rs.getString(i+1));
        		}
        		
        		retl.add(rowAttr);
        	}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
		finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		
		return retl;
	}
	
	/**
	 * Returns the row heights as strings in ROW_NUMBER order. The stored number itself is dropped,
	 * so the position in the Vector becomes the row index: rows stored as 0 and 2 come back at
	 * positions 0 and 1.
	 */
	static Vector readRowHeights(Connection conn, String id)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
        Vector heights = new Vector();
        
        try {
	    	String sqlStr1 = "SELECT ROW_NUMBER, ROW_HEIGHT ";
	    	String sqlStr2 = " FROM SI_FORM_LAYOUT_ROWS WHERE METRIC_ID = ?";
	    	String orderby = " ORDER BY ROW_NUMBER" ; 
	
	    	String sqlStatement =  sqlStr1 + sqlStr2 + orderby; 
	    	st = conn.prepareStatement(sqlStatement);
	    	st.setString(1, id);
	    	rs = st.executeQuery();
	    	while (rs.next())
	    	{
	    		heights.addElement(rs.getString(2));
	    	}
        }
        catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
        finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	    
        return heights;
	}
	
	/**
	 * Same as readRowHeights for COLUMN_WIDTH, ordered by COLUMN_NUMBER; only the position in the
	 * Vector carries the column index.
	 */
	static Vector readColWidths(Connection conn, String id)
	{
		PreparedStatement st = null;
		ResultSet rs = null;
        Vector widths = new Vector();
        
        try {

	        String sqlStr1 = "SELECT COLUMN_NUMBER, COLUMN_WIDTH ";
	        String sqlStr2 = " FROM SI_FORM_LAYOUT_COLUMNS WHERE METRIC_ID = ?";
	        String orderby = " ORDER BY COLUMN_NUMBER";
	
	        String sqlStatement = sqlStr1 + sqlStr2 + orderby; 
	        st = conn.prepareStatement(sqlStatement);
	        st.setString(1, id);
	        rs = st.executeQuery();
	        while (rs.next())
	        {
	          widths.addElement(rs.getString(2));
	        }
        }
        catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
        finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	    
        return widths;
	}
	
	/**
	 * Reads every detail record of the metric in whatever order the database returns them, because
	 * the query has no ORDER BY. Null strings become "", and INIT_ROW, INIT_COLUMN and the spans
	 * are read with getInt, so a SQL NULL there becomes "0".
	 */
	static ArrayList readLayoutDetails(Connection conn, String id, ArrayList metricCols)
	{
		PreparedStatement st = null;
    	ResultSet rs = null;
		ArrayList details = new ArrayList();
		
		try {
			String sqlStr1 = "SELECT PRESENTATION_TYPE";
	    	String sqlStr2 = ", PRESENTATION_LABEL";
	    	String sqlStr3 = ", INIT_ROW";
	    	String sqlStr4 = ", INIT_COLUMN";
	    	String sqlStr5 = ", ROW_SPAN";
	    	String sqlStr6 = ", COLUMN_SPAN";
	    	String sqlStr7 = ",  PROPERTY";
	    	String sqlStr8 = "  FROM SI_FORM_LAYOUT_DETAILS WHERE METRIC_ID = ?";
	    	
	    	String sqlStatement = sqlStr1 + sqlStr2 + sqlStr3 + sqlStr4 + sqlStr5 + sqlStr6 +sqlStr7+sqlStr8; 
	    	
	    	st = conn.prepareStatement(sqlStatement);
	    	st.setString(1, id);
            rs = st.executeQuery();
    		
    		while (rs.next())
	      	{
    			HashMap detailMap = new HashMap();
    			
    			String typeString = rs.getString(1) != null ? rs.getString(1).toString() : "";
    			detailMap.put("PRESENTATION_TYPE", typeString);
    			String labelString = rs.getString(2) != null ? rs.getString(2).toString() : "";
    			// Label and Field rows store the column sequence, so it is mapped back to the user
    			// column name. A sequence with no matching column gives an empty label.
    			if (typeString.equals("Label") || typeString.equals("Field"))
    			{
    				labelString = getColumnLabelFromSeq(metricCols, labelString);
    			}
    			detailMap.put("PRESENTATION_LABEL", labelString);
    			detailMap.put("INIT_ROW", "" + rs.getInt(3));
    			detailMap.put("INIT_COLUMN", "" + rs.getInt(4));
    			detailMap.put("ROW_SPAN", "" + rs.getInt(5));
    			detailMap.put("COLUMN_SPAN", "" + rs.getInt(6));
    			detailMap.put("PROPERTY", rs.getString(7) != null ? rs.getString(7).toString() : "");
    			
    			details.add(detailMap);				
	      	}
		}
		catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
        finally
		{
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
	    
        return details;
	}
	
	/**
	 * Replaces the metric's whole stored layout. It deletes rows, columns and details, then writes
	 * rows, columns and details in that order, and stops at the first write that returns false.
	 * Because commit or rollback happens only at the end, the rollback undoes the deletes only
	 * when the caller's connection is not in auto-commit mode. The detail maps are changed in
	 * place to hold sequence numbers. Passing the same list again would look those numbers up as
	 * names, and getColumnSeqFromLabel would turn each into 1 unless some column happens to carry
	 * that name.
	 */
	static boolean writeLayoutIntoDB(Connection conn, ArrayList rows, ArrayList cols, ArrayList details, String metricId, ArrayList metricCols)
	{
		boolean ret = true;
		
		try {
			// delete from database first
			String deleteRowsStr = "DELETE FROM SI_FORM_LAYOUT_ROWS WHERE METRIC_ID = ?";
			deleteForMetric(conn, deleteRowsStr, metricId);
	    	
	    	String deleteColsStr = "DELETE FROM SI_FORM_LAYOUT_COLUMNS WHERE METRIC_ID = ?";
	    	deleteForMetric(conn, deleteColsStr, metricId);
	    	
	    	String deleteDetailsStr = "DELETE FROM SI_FORM_LAYOUT_DETAILS WHERE METRIC_ID = ?";
	    	deleteForMetric(conn, deleteDetailsStr, metricId);
			
			// write into database line by line
			// rows
	    	if (ret)
	    	{
		    	CreateEditFormLayoutRowsWF wf = new CreateEditFormLayoutRowsWF();
		    	for (int i=0; i < rows.size(); ++i)
		    	{
		    		HashMap row = (HashMap) rows.get(i);
		    		// Because of && short-circuiting, a false result stops further writes even
		    		// before the break is reached.
		    		ret = ret && wf.doDBOperationWrite(row, conn);
		    		if (!ret)
		    		{
		    			break;
		    		}
		    	}
	    	}
	    	
	    	// cols
	    	if (ret)
	    	{
		    	CreateEditFormLayoutColumnsWF wf = new CreateEditFormLayoutColumnsWF();
		    	for (int i=0; i < cols.size(); ++i)
		    	{
		    		HashMap col = (HashMap) cols.get(i);
		    		ret = ret && wf.doDBOperationWrite(col, conn);
		    		if (!ret)
		    		{
		    			break;
		    		}
		    	}
	    	}
	    	
	    	// details
	    	if (ret)
	    	{
		    	CreateEditFormLayoutDetailsWF wf = new CreateEditFormLayoutDetailsWF();
		    	for (int i=0; i < details.size(); ++i)
		    	{
		    		HashMap detail = (HashMap) details.get(i);
		    		
		    		// Convert the presentation label to the column sequence
		    		convertPresentationLabel(detail, metricCols);
		    		
		    		ret = ret && wf.doDBOperationWrite(detail, conn);
		    		if (!ret)
		    		{
		    			break;
		    		}
		    	}
	    	}
		}
        catch (Exception e) {
			// Any exception, including one from the deletes, marks the whole save as failed so
			// that the finally block rolls back.
			ret = false;
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
        finally
		{
			// The outcome is decided here, after the loops either finish or break. A failure to
			// commit or roll back is only logged and does not change the returned value.
			try {
				if (ret)
		    	{
		    		conn.commit();
		    	}
		    	else
		    	{
		    		conn.rollback();
		    	}
			}
			catch (SQLException e) {
				Logger.error(CLASS_ID, "sql exception: " + e, e);
			}
		}
	    
        return ret;
	}
	
	/**
	 * Runs one single-parameter DELETE for the metric and lets any SQLException reach
	 * writeLayoutIntoDB, whose catch turns it into a rollback. The statement is closed either way.
	 */
	private static void deleteForMetric(Connection conn, String sql, String metricId) throws SQLException
	{
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			ps.setString(1, metricId);
			ps.executeUpdate();
		}
		finally
		{
			SQLHelper.closeStatement(ps);
		}
	}
	
	/**
	 * For Label and Field rows only, replaces the column name in PRESENTATION_LABEL with that
	 * column's sequence as text; other types keep their label. A missing label or type counts as
	 * "".
	 */
	static void convertPresentationLabel(HashMap detailRow, ArrayList columns)
	{
		String column_name = detailRow.get("PRESENTATION_LABEL") != null ? detailRow.get("PRESENTATION_LABEL").toString() : "";
		String type = detailRow.get("PRESENTATION_TYPE") != null ? detailRow.get("PRESENTATION_TYPE").toString() : "";
		
		if (type.equals("Label") || type.equals("Field"))
		{
			int column_seq = getColumnSeqFromLabel(columns, column_name);
			detailRow.put("PRESENTATION_LABEL", "" + column_seq);
		}
	}
	
	/**
	 * Returns the COLUMN_SEQUENCE of the first column whose name matches, or 1 when none does.
	 * With A at 10 and B at 20, "B" gives 20 and "C" gives 1. A sequence that is not an integer
	 * throws NumberFormatException.
	 */
	static int getColumnSeqFromLabel(ArrayList columns, String column_name)
	{
		int ret = 1;
		for (int i=0; i < columns.size(); ++i)
		{
			HashMap column = (HashMap) columns.get(i);
			if (column.get("USER_COLUMN_NAME").toString().equals(column_name))
			{
				ret = Integer.parseInt(column.get("COLUMN_SEQUENCE").toString());
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Compares sequences as text, so a stored "5" matches only "5" and not "05". No match returns
	 * "".
	 */
	static String getColumnLabelFromSeq(ArrayList columns, String seq)
	{
		String ret = "";
		for (int i=0; i < columns.size(); ++i)
		{
			HashMap column = (HashMap) columns.get(i);
			if (column.get("COLUMN_SEQUENCE").toString().equals(seq))
			{
				ret = column.get("USER_COLUMN_NAME").toString();
				break;
			}
		}
		return ret;
	}
	
	/**
	 * True when some column's USER_COLUMN_NAME equals label exactly, including case.
	 */
	static boolean isMetricColumn(ArrayList metricCols, String label)
	{
		boolean ret = false;
		for (int i=0; i < metricCols.size(); ++i)
		{
			HashMap col = (HashMap) metricCols.get(i);
			if (col.get("USER_COLUMN_NAME").toString().equals(label))
			{
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the parsed COLUMN_TYPE of the first column named colName, or -1 when none matches.
	 * COLUMN_TYPE is read for each visited column before the name test, so a visited map without
	 * it ends the search through the catch, which logs and returns -1.
	 */
	static int getMetricColumnType(ArrayList metricCols, String colName)
	{
		int ret = -1;
		try
		{
			for (int i=0; i < metricCols.size(); ++i)
			{
				HashMap col = (HashMap) metricCols.get(i);
				String userColName = col.get("USER_COLUMN_NAME").toString();
				String colType = col.get("COLUMN_TYPE").toString();
				if (userColName.equals(colName))
				{
					ret = Integer.parseInt(colType);
					break;
				}
			}
		}		
		catch (Exception e)
		{
			Logger.error(CLASS_ID, "exception: " + e, e);
			return ret;
		}		

		return ret;
	}	
	
	/**
	 * An unknown column gets an empty map from getSingleColData, so its flag counts as "N" and the
	 * result is false.
	 */
	static boolean isMetricColumnMultiRow(ArrayList metricCols, String columnName)
	{
		boolean ret = false;
		HashMap singleColData = getSingleColData(columnName, metricCols);
		String multiRow = singleColData.get("MULTIROW_FLAG") != null ? 
							singleColData.get("MULTIROW_FLAG").toString() : "N";
	  
		if (multiRow.equalsIgnoreCase("Y"))
		{
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Returns the matching map from metricCols itself, so edits to it show up in the caller's
	 * list. No match gives a fresh empty map, never null.
	 */
	static HashMap getSingleColData(String colName, ArrayList metricCols)
	{
		HashMap ret = new HashMap();
		for (int i=0; i < metricCols.size(); ++i)
		{
			HashMap col = (HashMap) metricCols.get(i);
			if (col.get("USER_COLUMN_NAME").toString().equals(colName))
			{
				ret = col;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Maps lookup_code to meaning for one lookup type, with the type passed through
	 * SQLHelper.stringQuote before it is embedded. Since the result is a HashMap, the ORDER BY is
	 * not kept, and a repeated code keeps the last meaning read.
	 */
	static HashMap getLookupHash(Connection conn, String lookUpType)
	{
        HashMap retHash = new HashMap();
        Statement st = null;
		ResultSet rs = null;
        
        try {
            String lookupSelectStr = "select lookup_code, meaning from si_lookups " +
                                        "where lookup_type = '" + SQLHelper.stringQuote(lookUpType) + "' " +
                                        " ORDER BY lookup_code";
            
            st = conn.createStatement();
            rs = st.executeQuery(lookupSelectStr);
            while (rs.next())
            {
                retHash.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
        finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
		
		return retHash;
	}
	
	/**
	 * Reads gui_styles.css from the given directory and returns the class names it declares. It
	 * returns null when the path is empty or the file is missing. After a read failure, which is
	 * logged, it returns the names gathered so far.
	 */
	static Vector getFormatValues(String styleFilePath)
	{
		Vector classes = null;
		FileReader fr = null;
		BufferedReader br = null;
		
		try
		{
			String fileName = "gui_styles.css";
			if (styleFilePath == null || styleFilePath.length() == 0)
			{
			    String message = "custom template style sheet path property has not been specified....";
			    Logger.error(CLASS_ID, message, null);
			    return null;
			}
			else 
			{
			    styleFilePath = FormUtil.getCompleteFilePath(styleFilePath, fileName);
			    File file = new File(styleFilePath);
			    if (!file.exists()) 
			    {
				    String message = "custom template style sheet file: " + styleFilePath + " does not exist,"
			    						+ " please check if the file exists on the directory";					
					Logger.error(CLASS_ID, message, null);
			        return null;
			    }
			}

			classes = new Vector();
			fr = new FileReader(styleFilePath);
			br = new BufferedReader(fr);
			String str = new String();
			while ((str = br.readLine()) != null) 
			{
				// Only lines that begin with '.' at the very first character are used. Empty
				// lines, lines starting with '#' and indented selectors are skipped.
				if (str.length() > 0 && str.charAt(0) != '#')
		    	{
					if (str.charAt(0) == '.')
					{
						// The brace must sit after at least one character past the dot: ".title {"
						// gives "title", while ".{" and lines without a brace give nothing.
						if (str.indexOf("{") > 1)
						{
				     		classes.addElement(str.substring(1, str.indexOf("{")).trim());
			        	}
			      	}
				}    
			}

			if (fr != null)
	        {	
	        	fr.close();
	        }
	        if (br != null)
	        {	
	        	br.close();
	        }
		}
	    catch (Exception e) {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	    
        return classes;
	}

	/**
	 * Joins a directory and a file name, picking the separator the directory already uses. A
	 * trailing separator means the name is appended directly, a backslash anywhere gives "\", a
	 * forward slash gives "/", and any other non-empty directory gets File.separator. A null or
	 * empty directory yields just the file name. For example, "conf" and "gui_styles.css" give
	 * "conf/gui_styles.css" on a system whose separator is "/".
	 */
	static String getCompleteFilePath(String dirPath, String fileName) 
	{
	    StringBuffer CompleteFilePath = new StringBuffer();
	    try 
	    {
	        if (dirPath == null) 
	        {
	            dirPath = "";
	        }
	        CompleteFilePath.append(dirPath);

	        if (dirPath.endsWith("\\") || dirPath.endsWith("/")) 
	        {
	            CompleteFilePath.append(fileName);
	        } 
	        else if (dirPath.indexOf("\\") != -1) 
	        {//WINDOWS not unix
	            CompleteFilePath.append("\\");
	            CompleteFilePath.append(fileName);
	        } 
	        else if (dirPath.indexOf("/") != -1) 
	        {
	            CompleteFilePath.append("/");
	            CompleteFilePath.append(fileName);
	        } 
	        else if (dirPath.length() > 0) 
	        {
	            CompleteFilePath.append(File.separator);
	            CompleteFilePath.append(fileName);
	        } 
	        else 
	        {
	            CompleteFilePath.append(fileName);
	        }
	    } 
	    catch (Exception e) 
	    {
			Logger.error(CLASS_ID, "exception: " + e, e);
		}
	    
	    return new String(CompleteFilePath);
	}
	
	/**
	 * True when some detail record of type "Vertical Line" starts exactly at (row, seq); spans are
	 * not considered. Every record needs numeric INIT_ROW and INIT_COLUMN and a non-null
	 * PRESENTATION_TYPE, as the maps from readLayoutDetails have.
	 */
	static boolean isCellVLine(ArrayList detailInfo, int row, int seq)
	{
		boolean ret = false;
		for (int i=0; i < detailInfo.size(); ++i)
		{
			HashMap rec = (HashMap) detailInfo.get(i);
			int initRow = Integer.parseInt(rec.get("INIT_ROW").toString());
			int initCol = Integer.parseInt(rec.get("INIT_COLUMN").toString());
			String type = rec.get("PRESENTATION_TYPE").toString();
			
			if ((row == initRow) 
					&& (seq == initCol) 
					&& (type.equals("Vertical Line")))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Same test as isCellVLine for "Horizontal Line".
	 */
	static boolean isCellHLine(ArrayList detailInfo, int row, int seq)
	{
		boolean ret = false;
		for (int i=0; i < detailInfo.size(); ++i)
		{
			HashMap rec = (HashMap) detailInfo.get(i);
			int initRow = Integer.parseInt(rec.get("INIT_ROW").toString());
			int initCol = Integer.parseInt(rec.get("INIT_COLUMN").toString());
			String type = rec.get("PRESENTATION_TYPE").toString();
			
			if ((row == initRow) 
					&& (seq == initCol) 
					&& (type.equals("Horizontal Line")))
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * True when any row listed in rowInfo, by its ROW_NUMBER, has a vertical line starting in
	 * column seq. The rowInfo maps must carry ROW_NUMBER as getFormLayoutRows builds it.
	 */
	static boolean isColumnVLine(ArrayList detailInfo, ArrayList rowInfo, int seq)
	{
		boolean ret = false;
		for (int i=0; i < rowInfo.size(); ++i)
		{
			HashMap rec = (HashMap) rowInfo.get(i);
			int row = Integer.parseInt(rec.get("ROW_NUMBER").toString());
			ret = isCellVLine(detailInfo, row, seq);
			if (ret)
			{
				break;
			}
		}
		return ret;
	}
	
	/**
	 * True when any column listed in colInfo, by its COLUMN_NUMBER, has a horizontal line starting
	 * in this row.
	 */
	static boolean isRowHLine(ArrayList detailInfo, ArrayList colInfo, int row)
	{
		boolean ret = false;
		for (int i=0; i < colInfo.size(); ++i)
		{
			HashMap rec = (HashMap) colInfo.get(i);
			int seq = Integer.parseInt(rec.get("COLUMN_NUMBER").toString());
			ret = isCellHLine(detailInfo, row, seq);
			if (ret)
			{
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Returns the first row, in rowInfo order, where a vertical line starts in column seq, or -1
	 * when there is none.
	 */
	static int getRowIndexForVLine(ArrayList detailInfo, ArrayList rowInfo, int seq)
	{
		int ret = -1;
		for (int i=0, maxHeight = 0; i < rowInfo.size(); ++i)
		{
			HashMap rec = (HashMap) rowInfo.get(i);
			int row = Integer.parseInt(rec.get("ROW_NUMBER").toString()); 
			if (isCellVLine(detailInfo, row, seq))
			{
				ret = row;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the PROPERTY of the first record starting at (row, seq) with each ';' turned into a
	 * space, so "a;b" gives "a b". It returns "" when no record starts there.
	 */
	static String getCellProperties(ArrayList detailInfo, int row, int seq)
	{
		String prop = "";
		for (int i=0; i < detailInfo.size(); ++i)
		{
			HashMap rec = (HashMap) detailInfo.get(i);
			int initRow = Integer.parseInt(rec.get("INIT_ROW").toString());
			int initCol = Integer.parseInt(rec.get("INIT_COLUMN").toString());
			
			if ((row == initRow) 
					&& (seq == initCol))
			{
				prop = rec.get("PROPERTY").toString().replace(';', ' ');
				break;
			}
		}
		
		return prop;
	}
	
	/**
	 * Gives "" when the column holds no vertical line, because getRowIndexForVLine then returns
	 * -1.
	 */
	static String getVLineProperty(ArrayList detailInfo, ArrayList rowInfo, int seq)
	{
		String prop = "";

		int row = getRowIndexForVLine(detailInfo, rowInfo, seq);
		if (row >= 0)
		{
			prop = getCellProperties(detailInfo, row, seq);
		}
		
		return prop;
	}
	
	/**
	 * A column is blank unless some record with a non-empty type starts in it. Elements that only
	 * span into the column from the left do not count, and an empty detail list makes every column
	 * blank.
	 */
	static boolean isColumnBlank(ArrayList detailInfo, int seq)
	{
		boolean ret = true;
		for (int i=0; i < detailInfo.size(); ++i)
		{
			HashMap rec = (HashMap) detailInfo.get(i);
			int initRow = Integer.parseInt(rec.get("INIT_ROW").toString());
			int initCol = Integer.parseInt(rec.get("INIT_COLUMN").toString());
			String type = rec.get("PRESENTATION_TYPE").toString();
			
			if ((seq == initCol) 
					&& (type.length() > 0))
			{
				ret = false;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts blank columns from the left and stops at the first non-blank one. With five columns
	 * of which 0 and 1 are blank and 2 is not, the result is 2; if all are blank it equals
	 * colCount.
	 */
	static int getLeftPadColumnNums(ArrayList detailInfo, int colCount)
	{
		int ret = 0;
		
		// count the leading blank columns
		for (int i=0, padNum = 1; i < colCount && isColumnBlank(detailInfo, i); ++i)
		{
			ret = i + 1;
		}
		
		return ret;
	}
	
	static StringBuffer getLeftPadColumnCells(int colNum, ArrayList colInfo)
	{
		// one spacer image cell per padding column
		StringBuffer ret = new StringBuffer("");
		// Width comes by list position in colInfo, so columns 0 and 1 with widths 40 and 60 give
		// cells with width=40 and width=60. colInfo must hold at least colNum entries.
		for (int i=0; i < colNum; ++i)
		{
			int width = getColWidth(colInfo, i);
			ret.append("<td width=" + width + "><img src=\"@IMGROOT@/clear_spacer.gif\" height=\"1\"></td>\n");
		}
		return ret;
	}
	
	static int getColWidth(ArrayList colInfo, int column_number)
	{
		int ret = 0;
		// Indexes by list position rather than COLUMN_NUMBER and throws when the position is past
		// the end. COLUMN_WIDTH must parse as an int.
		HashMap colRow = (HashMap) colInfo.get(column_number);
		ret = Integer.parseInt(colRow.get("COLUMN_WIDTH").toString());
		return ret;
	}
	
	/**
	 * Scans rows row to row+rowSpan-1 and columns startSeq+1 to startSeq+colSpan-1, finding which
	 * element covers each cell's top-left point. An element there blocks unless it starts at (row,
	 * startSeq) or, when that origin differs from (orgRow, orgStart), it starts at the original
	 * origin. With colSpan 1 no column is scanned and the result is false.
	 */
	static boolean isElementExistInColRanges(FormCellSet layout, int row, int startSeq, int orgRow, int orgStart, int rowSpan, int colSpan)
	{
		// go through each cell on the new right margin, 
		// and see if these is any element that doesn't belong to the resized element
		boolean ret = false;
		boolean isOtherElement = false;
		if ((row != orgRow) || (startSeq != orgStart))
		{
			isOtherElement = true;
		}
		
		for (int i=row; i < row + rowSpan; ++i)
		{
			for (int j=startSeq + 1; j < startSeq + colSpan; ++j)
			{
				int x1 = layout.getX1AtCell(i, j);
                int y1 = layout.getY1AtCell(i, j);
				Point p = new Point(x1, y1);		
				if (layout.getElementAtPoint(p) != null)
				{
					int elemRow = layout.getElementRowIndexAtPoint(p);
					int elemStart = layout.getElementColIndexAtPoint(p);
					if (!(isOtherElement && (orgRow == elemRow) && (orgStart == elemStart))
							&& !(row == elemRow && startSeq == elemStart))
					{
						ret = true;
						// The break leaves only the column loop, and ret stays true for the rest
						// of the scan.
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Mirrors isElementExistInColRanges with the axes swapped, scanning columns startSeq to
	 * startSeq+colSpan-1 and rows row+1 to row+rowSpan-1. The same two origins are exempt from
	 * blocking.
	 */
	static boolean isElementExistInRowRanges(FormCellSet layout, int row, int startSeq, int orgRow, int orgStart, int rowSpan, int colSpan)
	{
		// go through each cell on the new bottom margin, 
		// and see if these is any element that doesn't belong to the resized element
		boolean ret = false;
		boolean isOtherElement = false;
		if ((row != orgRow) || (startSeq != orgStart))
		{
			isOtherElement = true;
		}
		
		for (int i=startSeq; i < startSeq + colSpan; ++i)
		{
			for (int j=row + 1; j < row + rowSpan; ++j)
			{
				int x1 = layout.getX1AtCell(j, i);
                int y1 = layout.getY1AtCell(j, i);
				Point p = new Point(x1, y1);		
				if (layout.getElementAtPoint(p) != null)
				{
					int elemRow = layout.getElementRowIndexAtPoint(p);
					int elemStart = layout.getElementColIndexAtPoint(p);
					if (!(isOtherElement && (orgRow == elemRow) && (orgStart == elemStart))
							&& !(row == elemRow && startSeq == elemStart))
					{
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * True when point p lies inside an element whose origin is not (row, start). An empty point
	 * gives false.
	 */
	static boolean isCellOtherElements(FormCellSet layout, Point p, int row, int start)
	{
		boolean ret = false;
		if (layout.getElementAtPoint(p) != null)
		{
			int elemRow = layout.getElementRowIndexAtPoint(p);
			int elemStart = layout.getElementColIndexAtPoint(p);
			if (!(row == elemRow && start == elemStart))
			{
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * True when any Label or Field record starting in this row names a metric column whose
	 * MULTIROW_FLAG is "Y". INIT_ROW is compared as text with "" + row, which matches the maps
	 * readLayoutDetails builds. PRESENTATION_LABEL must be the column name, not its sequence.
	 */
	static boolean isMultiRow(int row, ArrayList detailInfo, ArrayList metricCols)
	{
		boolean ret = false;
		for (int i=0; i < detailInfo.size(); ++i)
		{
			HashMap rec = (HashMap) detailInfo.get(i);
			String initRow = rec.get("INIT_ROW").toString();
			String type = rec.get("PRESENTATION_TYPE").toString();
			String presLabel = rec.get("PRESENTATION_LABEL").toString();
			
			if (initRow.equals("" + row)
					&& (type.equals("Label") || type.equals("Field")))
			{
				ret = isMetricColumnMultiRow(metricCols, presLabel);
				if (ret)
				{
					break;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Find the USER_ASSIGNMENT_ID from the assignments table
	 */
	public static long findUserAssignmentId(Connection dbCon, long processInstId, long infoletId, long userId)
	{
	    	// Returns assignment_id from the first row for this process instance, infolet and
	    	// user, or -1 when there is no row or a SQLException is logged. The debug line also
	    	// reports -1 when nothing was found.
	    	String sql = "select a.assignment_id from si_event_assignments a " +
		     				 "where a.process_instance_id = " + processInstId +
		     				 " and a.infolet_id = " + infoletId +
		     				 " and a.user_id = " + userId;
	    	Statement st = null;
	    	ResultSet rs = null;
	    	long assignId = -1;
		try {
			st = dbCon.createStatement();
			rs = st.executeQuery(sql);
			if (rs.next()) {
				assignId = rs.getLong(1);					
			}		
			Logger.debug(CLASS_ID, "Found UserAssignmentID: " + assignId + " for ProcessInstanceId: " + processInstId + ", InfoletId: " + infoletId + ", UserId: " + userId, null);						
		} catch (SQLException sex) {
   		     Logger.error(CLASS_ID, "Exception when trying to find the User Assignment ID for ProcessInstanceId: " + processInstId + ", InfoletId: " + infoletId + ", UserId: " + userId, sex);
		} finally {
			SQLHelper.closeResultSet(rs);
			SQLHelper.closeStatement(st);
		}
						 
		return assignId;
	}
}

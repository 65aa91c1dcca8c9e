package com.fendatix.workflow.ui;

import com.fendatix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

class CommonParamTableModel extends AbstractTableModel {
	final String CLASS_ID = "CommonParamTableModel";

	String[] columnNames;

	Object[][] data;

	/**
	 * Constructor of this class.
	 * 
	 * @param rows :
	 *            array list of the parameter rows
	 * @param baseDir :
	 *            icon root directory
	 * @param typeNames :
	 *            hash map of parameter type
	 * @param appId :
	 *            application id
	 */
	public CommonParamTableModel(ArrayList rows, String baseDir, HashMap typeNames, int appId, int version, Connection conn, String commonParamType,
			boolean seqAsKey, boolean infoletFunctionality, ArrayList parameterList, String operatorParamType) {
		String[] columns = { "Parameter Name", "Parameter Type", "Input" };

		String[] columnsWithInfolet = { "Parameter Name", "Parameter Type", "Input", "Infolet" };

		if (infoletFunctionality) {
			columnNames = columnsWithInfolet;
		} else {
			columnNames = columns;
		}

		data = new Object[rows.size()][columnNames.length];
		HashMap hm = new HashMap();

		for (int i = 0; i < rows.size(); i++) {

			hm = (HashMap) rows.get(i);
			Object parameterSeq = new Object();

			if (!seqAsKey) {
				parameterSeq = hm.get("SEQUENCE_NUMBER");
			} else if (commonParamType.equalsIgnoreCase("report")) {
				parameterSeq = hm.get("PARAMETER_COLUMN_SEQ");
			} else if (commonParamType.equalsIgnoreCase("metric") || commonParamType.equalsIgnoreCase("action") || commonParamType.equalsIgnoreCase("wire")
					|| commonParamType.equalsIgnoreCase("filter")) {
				parameterSeq = hm.get("PARAMETER_SEQ");
			}

			String paramName = "";
			String paramType = "";
			Logger.debug(CLASS_ID, "parameterList size: " + parameterList.size(), null);
			for (int j = 0; j < parameterList.size(); j++) {
				HashMap curHm = (HashMap) parameterList.get(j);
				Logger.debug(CLASS_ID, "curHm: " + curHm, null);
				String getKey = "";

				if (commonParamType.equalsIgnoreCase("report")) {
					getKey = "SEQUENCE_NUMBER";
				} else if (commonParamType.equalsIgnoreCase("metric") || commonParamType.equalsIgnoreCase("action") || commonParamType.equalsIgnoreCase("wire")
						|| commonParamType.equalsIgnoreCase("filter")) {
					getKey = "SEQUENCE_NUMBER";
				}
				Logger.debug(CLASS_ID, "seqSymbol: " + getKey, null);
				String seq = curHm.get(getKey) == null ? "" : curHm.get(getKey).toString();
				String name = curHm.get("PARAMETER_NAME") == null ? "" : curHm.get("PARAMETER_NAME").toString();
				String type = curHm.get("PARAMETER_TYPE") == null ? "" : curHm.get("PARAMETER_TYPE").toString();
				Logger.debug(CLASS_ID, " seqNumObj: " + parameterSeq + ", curSeq: " + seq + ", curParamName: " + name + ", curParamType: " + type, null);

				if (parameterSeq.toString().equals(seq)) {
					paramName = name;
					paramType = type;
					Logger.debug(CLASS_ID, "matched paramName: " + paramName + ", paramType: " + paramType, null);
					break;
				}
			}

			data[i][0] = paramName;

			if ((hm.get("PARAMETER_TYPE") != null) && (hm.get("PARAMETER_TYPE").toString().length() > 0)) {
				paramType = hm.get("PARAMETER_TYPE").toString();
			}

			Logger.debug("HELLLLL xxxxxxx: ", "paramType: " + paramType, null);
			int intParamType = 1;

			if (paramType.length() > 0) {
				intParamType = Integer.valueOf(paramType).intValue();
			}

			data[i][1] = typeNames.get("" + intParamType);

			data[i][2] = "";

			Object metricId = "";
			if (commonParamType.equalsIgnoreCase("filter")) {
				metricId = hm.get("INPUT_METRIC_ID");
			} else if (operatorParamType.equals("normal_input")) {
				metricId = hm.get("INPUT_METRIC_ID");
			} else if (operatorParamType.equals("default_input")) {
				metricId = hm.get("DEFAULT_INPUT_METRIC_ID");
			}

			Object colSeq = null;

			if (commonParamType.equalsIgnoreCase("report") || commonParamType.equalsIgnoreCase("filter")) {
				colSeq = hm.get("INPUT_COLUMN_SEQ");
			} else if (commonParamType.equalsIgnoreCase("metric") || commonParamType.equalsIgnoreCase("action")) {
				if (operatorParamType.equals("normal_input")) {
					colSeq = hm.get("INPUT_METRIC_COL_SEQ");
				} else if (operatorParamType.equals("default_input")) {
					colSeq = hm.get("DEFAULT_INPUT_METRIC_COL_SEQ");
				}
			}

			Logger.debug(CLASS_ID, "srcMidObj: " + metricId + ", srcCidObj: " + colSeq, null);

			if (metricId != null && !metricId.toString().equals("") && !metricId.toString().equalsIgnoreCase("replace") && colSeq != null
					&& !colSeq.toString().equals("")) {
				int mid = Integer.valueOf(metricId.toString()).intValue();
				int cSeq = Integer.valueOf(colSeq.toString()).intValue();

				String metricName = SQLMisc.getMetricName(conn, mid, appId, version);
				String columnName = SQLMisc.getColumnSeqName(conn, mid, cSeq, "RESULT_COLUMN_NAME");
				if (cSeq == 0) {
					columnName = "Process Instance ID";
				} else if (cSeq == -2) {
					columnName = "Action Initiator Infolet Id";
				} else if (cSeq == -6) {
					columnName = "Infolet Id";
				}

				if ((metricName != null) && (columnName != null)) {
					data[i][2] = metricName + "." + columnName;
				}
			} else {
				data[i][2] = hm.get("INPUT_VALUE");
			}

			if (infoletFunctionality) {
				data[i][3] = new ImageIcon(baseDir + "button_infolet.gif");
			}

			for (int p = 0; p < columnNames.length; p++) {
				if (data[i][p] == null) {
					data[i][p] = "";
				}
			}
		} // for loop ends here
	}

	/**
	 * get the number of columns in the parameter table
	 * 
	 * @return the number of columns in the parameter table
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * get the number of rows in the parameter table
	 * 
	 * @return the number of row in the parameter table
	 */
	public int getRowCount() {
		return data.length;
	}

	/**
	 * get the column name
	 * 
	 * @param col
	 *            column id
	 * @return column name
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * get the value of a specific cell of the table
	 * 
	 * @param row
	 *            row id of the cell
	 * @param col
	 *            column id of the cell
	 * @return the value of the specific cell
	 */
	public Object getValueAt(int row, int col) {
		return data[row][col];
	}

	/**
	 * get the class of a column
	 * 
	 * @param c
	 *            column id
	 * @return the class of the column
	 */
	public Class getColumnClass(int c) {
		return data.length == 0 ? Object.class : getValueAt(0, c).getClass();
	}

	/**
	 * set the column editable. only the input column can be edited
	 * 
	 * @param row
	 *            row id
	 * @param col
	 *            column id
	 * @return if the cell can be edited
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * set the value of a certain cell in the table
	 * 
	 * @param value :
	 *            the value to be set
	 * @param row :
	 *            row id of the cell
	 * @param col :
	 *            column id of the cell
	 */
	public void setValueAt(Object value, int row, int col) {
		if ((data[0][col] instanceof Integer) && !(value instanceof Integer)) {
			try {
				data[row][col] = new Integer(value.toString());
				fireTableCellUpdated(row, col);
			} catch (NumberFormatException e) {
			}
		} else {
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}
}

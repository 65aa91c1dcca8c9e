/*
 * Describes the columns of an infolet result as JDBC metadata. The constructor builds an ordered
 * list of column descriptors. Four fixed columns come first: run date, completed date, metric id
 * and instance record number. The metric's own columns follow, read from SI_METRIC_COLUMNS joined
 * with SI_METRICS and sorted by sequence. Accessors take a 1-based column number and read the
 * descriptor at that list position, while getColumnIndex maps a name to the descriptor's stored
 * col value. setColumnInfo can override a column's JDBC type afterwards.
 */
package com.fendatix.systemi.server.metric;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class InfoletResultSetMetaData implements ResultSetMetaData {

	/**
	 * Per-column record: col is the 1-based position that getColumnIndex reports, size feeds
	 * getColumnDisplaySize, and type holds a java.sql.Types code.
	 */
	class ColDescriptor {
		String name;
		String label;
		int col;
		boolean incremental;
		int size;
		int type;
		
		ColDescriptor(String name, int col, String label, boolean incremental, 
			int size, int type) {
			this.name = name;
			this.col = col;
			this.label = label;
			this.incremental = incremental;
			this.size = size;
			this.type = type;
		}
	}

	/**
	 * Ordered descriptors; list index i describes column i+1, because every getter looks up
	 * column-1.
	 */
	protected List colDescriptors = new ArrayList();
	/**
	 * Number of fixed columns placed before the metric's own columns; each metric column's
	 * sequence number is shifted by this amount.
	 */
	public final static int INFOLET_DATA_OFFSET = 4;
    /**
     * The query ends open: the constructor appends the metric id and then an ORDER BY on
     * COLUMN_SEQUENCE.
     */
    public static final String INFOLET_COL_DEF_QRY = "SELECT " +
    	"SI_METRIC_COLUMNS.RESULT_COLUMN_NAME,SI_METRIC_COLUMNS.COLUMN_SEQUENCE, "+
			"SI_METRIC_COLUMNS.USER_COLUMN_NAME,SI_METRIC_COLUMNS.INCREMENTAL_KEY," +
			"SI_METRIC_COLUMNS.ROW_SIZE,SI_METRIC_COLUMNS.COLUMN_TYPE,"+
			"SI_METRICS.ARCHIVE_FLAG "+
			"FROM SI_METRIC_COLUMNS, SI_METRICS "+
			"WHERE SI_METRICS.METRIC_ID = SI_METRIC_COLUMNS.METRIC_ID AND SI_METRICS.METRIC_ID=";
    /**
     * Not assigned in this class, so getTableName returns null unless something sets it.
     */
    protected String tableName;

	

	/**
	 * Fills the fixed columns first, then the metric columns. If the query fails, the error is
	 * only logged, the constructor does not throw, and the object keeps just the four fixed
	 * columns.
	 */
	InfoletResultSetMetaData(Connection conn, long metricId) {
		for (int i = 0;  i<INFOLET_DATA_OFFSET; i++) {
			switch (i) {
				case 0: 
					colDescriptors.add(
						new ColDescriptor("METRIC_RUN_DATE", i+1, 
						"METRIC_RUN_DATE", false, 0, Types.DATE));
					break;
				case 1: 
					colDescriptors.add(
						new ColDescriptor("METRIC_COMPLETED_DATE", i+1, 
						"METRIC_COMPLETED_DATE", false, 0, Types.DATE));
					break;
				case 2: 
					colDescriptors.add(
						new ColDescriptor("METRIC_ID", i+1, 
						"METRIC_ID", false, 10, Types.INTEGER));
					break;
				case 3: 
					colDescriptors.add(
						new ColDescriptor("INSTANCE_REC_NUM", i+1, 
						"METRIC_ID", false, 10, Types.INTEGER));
					break;
				default:
					colDescriptors.add(
						new ColDescriptor("?????", i+1, 
						"????", false, 0, Types.DATE));
					break;
			}
		}
		try {
		// The metric id is a long, so it is appended as plain digits; rows arrive in sequence
		// order, so list order follows COLUMN_SEQUENCE.
		SQLHelper.executeQueryX(conn, new StringBuffer()
			.append(INFOLET_COL_DEF_QRY)
			.append(metricId)
			.append(" ORDER BY SI_METRIC_COLUMNS.COLUMN_SEQUENCE").toString(), 
				new ResultHandler() {
				public void handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						// A metric column with COLUMN_SEQUENCE 1 gets col 1+4 = 5 and lands at
						// list index 4, so getColumnName(5) returns it. List position and col
						// agree only while sequences run 1, 2, 3 without gaps or repeats.
						// INCREMENTAL_KEY counts as true only for Y or y; null gives false.
						colDescriptors.add(
							new ColDescriptor(
								rs.getString(1), 
								rs.getInt(2)+INFOLET_DATA_OFFSET, 
								rs.getString(3),
								"Y".equalsIgnoreCase(rs.getString(4)), 
								rs.getInt(5), 
								Metric.platformType2JdbcType(rs.getInt(6))) );
					}
				}
			});
		} catch (Exception se) {
			Logger.error("InfoletResultSetMetaData",
				new StringBuffer().append("Exception to obtain result info for ")
				.append(metricId).toString(), se);
		}
	}

	/**
	 * Overwrites the JDBC type at the 1-based position column; a number outside 1..size throws
	 * IndexOutOfBoundsException from the list.
	 */
	void setColumnInfo(int column, int jdbcType) {
    	((ColDescriptor) colDescriptors.get(column-1)).type = jdbcType;
	}

	/**
	 * Case-insensitive linear search by name: the first match wins and its col value is returned,
	 * and SQLException is thrown when nothing matches. A null columnName throws
	 * NullPointerException, since the list always holds the fixed columns.
	 */
	int getColumnIndex(String columnName) throws SQLException {
		if (colDescriptors != null) {
			for (int i = 0; i < colDescriptors.size(); i++) {
				if (columnName.equalsIgnoreCase(
					((ColDescriptor) colDescriptors.get(i)).name)) {
					return ((ColDescriptor) colDescriptors.get(i)).col;
				}	
			}
			throw new SQLException(new StringBuffer()
				.append("No column ").append(columnName)
				.append(" present in the result set.").toString());
		} else {
			throw new SQLException(new StringBuffer()
				.append("ResultSet is in invalid condition, column ")
				.append(columnName).append(" can't be found.").toString());
		}
	}
		
	
	// ResultSetMetaData interface
	public int getColumnCount() throws SQLException {
		try {
			return colDescriptors.size();
		} catch (Exception e) {
			throw new SQLException(new StringBuffer().append("Can't get count")
				.append(e).toString());
		}
	}
	/**
	 * Unsupported methods throw the unchecked UnsupportedOperationException, so callers that catch
	 * only SQLException do not intercept it.
	 */
	public boolean isAutoIncrement(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public boolean isCaseSensitive(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public boolean isSearchable(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public boolean isCurrency(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public int isNullable(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	/**
	 * Every column is reported as signed, whatever its type.
	 */
	public boolean isSigned(int column) throws SQLException {
		return true;
	}
	public int getColumnDisplaySize(int column) throws SQLException {
		// Accessors read the descriptor at list index column-1 with no range check, so an
		// out-of-range column throws IndexOutOfBoundsException rather than SQLException.
		return ((ColDescriptor) colDescriptors.get(column-1)).size;
	}
	public String getColumnLabel(int column) throws SQLException { 
		return ((ColDescriptor) colDescriptors.get(column-1)).label;
	}
	public String getColumnName(int column) throws SQLException { 
		return ((ColDescriptor) colDescriptors.get(column-1)).name;
	}
	public String getSchemaName(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public int getPrecision(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public int getScale(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	public String getTableName(int column) throws SQLException {
		return tableName;
	}
	public String getCatalogName(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	/**
	 * Returns the Types code set by the constructor or by a later setColumnInfo call.
	 */
	public int getColumnType(int column) throws SQLException {
		return ((ColDescriptor) colDescriptors.get(column-1)).type;
	}
	public String getColumnTypeName(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	/**
	 * Columns are always reported read-only and never writable.
	 */
	public boolean isReadOnly(int column) throws SQLException {
		return true;
	}
	public boolean isWritable(int column) throws SQLException {
		return false;
	}
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}
	public String getColumnClassName(int column) throws SQLException {
		throw new UnsupportedOperationException(
			"This method is not yet rsemented.");
	}
	// JDBC 4 methods: not supported by the infolet result.
	public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException("unwrap"); }
	public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException("isWrapperFor"); }
}

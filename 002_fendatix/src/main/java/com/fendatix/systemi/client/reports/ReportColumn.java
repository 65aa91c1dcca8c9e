/*
 * Holds one report column's display, sort, grouping and aggregate settings, built from one row of
 * a column metadata query by createReportColumn. That factory turns Y/N flag columns into booleans
 * and a numeric alignment code into a text alignment. After it is built, only the type and the
 * context-sensitive flag can be set directly. Total labels are attached later through
 * setTotalLabels, which keeps a label only for an aggregate that the row enabled.
 * SortOrderComparator orders columns by their data sort order.
 */
package com.fendatix.systemi.client.reports;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;

public class ReportColumn {
	public static final String ALIGN_LEFT = "left";
	public static final String ALIGN_RIGHT = "right";
	public static final String ALIGN_CENTER = "center";
	private int seq;					// unique ID for this column
	private int order;					// sort order for the column
	private int type;					// column type
	private String label;				// label for this column
	private int size;					// zero signifies that the column is not visible
	private String format;				// display format
	private int dataOrder;				// primary, secondary sort columns
	private String alignment;
	private int descOrder;
	private int groupBy;
	private boolean countAggr;
	private boolean sumAggr;
	private String urlLabel;
	private boolean avgAggr;
	private boolean maxAggr;
	private boolean minAggr;
	private String sumLabel;
	private String countLabel;
	private String avgLabel;
	private String maxLabel;
	private String minLabel;
	private int horiOrder; //horizontal grouping order
	private int vertOrder; //vertical grouping order
	private int groupType;
	private boolean maskColumn;
	
	private String resultColumn;
    private boolean isContextSens;

	/**
	 * Marker values for the flag columns: any value other than DB_CHECKED, null included, counts
	 * as unchecked, because each flag is tested with DB_CHECKED.equals.
	 */
	public static final String DB_CHECKED = "Y";
	public static final String DB_UNCHECKED = "N";

	public String getAlignment() {
		return alignment;
	}

	public int getDataOrder() {
		return dataOrder;
	}

	public int getDescOrder() {
		return descOrder;
	}

	public String getFormat() {
		return format;
	}

	public int getGroupType() {
		return groupType;
	}

	public int getGroupBy() {
		return groupBy;
	}

	public String getLabel() {
		return label;
	}

	public int getOrder() {
		return order;
	}

	public int getSeq() {
		return seq;
	}

	public int getSize() {
		return size;
	}

	public int getType() {
		return type;
	}

	public String getUrlLabel() {
		return urlLabel;
	}

	public int getVertOrder() {
		return vertOrder;
	}
	
	public String getResultColumn() {
		return resultColumn;
	}

	public boolean isAvgAggr() {
		return avgAggr;
	}

	public boolean isCountAggr() {
		return countAggr;
	}

	public boolean isMaxAggr() {
		return maxAggr;
	}

	public boolean isMinAggr() {
		return minAggr;
	}

	public boolean isSumAggr() {
		return sumAggr;
	}

	public String getAvgLabel() {
		return avgLabel;
	}

	public String getCountLabel() {
		return countLabel;
	}

	public String getMaxLabel() {
		return maxLabel;
	}

	public String getMinLabel() {
		return minLabel;
	}

	public String getSumLabel() {
		return sumLabel;
	}

	public boolean isMaskColumn() {
		return maskColumn;
	}

    public void setType(final int type) {
        this.type = type;
    }    

	public boolean isContextSens() {
        return isContextSens;
    }
	
	public void setContextSens(final boolean isContextSens) {
        this.isContextSens = isContextSens;
    }
	
	public static ReportColumn createReportColumn(
            final ResultSet result) throws SQLException {
		ReportColumn column = new ReportColumn();
		column.seq =
			result.getInt("COLUMN_SEQUENCE");
		column.order =
			result.getInt("SORT_ORDER");
		column.label =
			result.getString("COLUMN_LABEL");
		column.resultColumn =
			result.getString("RESULT_COLUMN_NAME");
		column.size =
			result.getInt("COLUMN_SIZE");
		column.dataOrder =
			result.getInt("DATA_SORT_ORDER");
        // This first read is only there so that wasNull can report on DESCENDING. JDBC wasNull
        // always refers to the column read last, so when the value is present it is read a second
        // time.
        result.getInt("DESCENDING");
        // a null DESCENDING value falls back to 1
        column.descOrder = (result.wasNull()) ?  1  : 
            result.getInt("DESCENDING");

		// A null ALIGNMENT comes back from getInt as 0, so setCellAlignment maps it to left.
		column.setCellAlignment(
			result.getInt("ALIGNMENT"));
		column.groupBy =
			result.getInt("GROUP_BY"); 
		column.groupType =
			result.getInt("GROUP_TYPE"); 

		// A cross-tab column with AVG_FLAG set is forced to type 3 with the number format "0" and
		// no URL label. In that case COLUMN_TYPE, DISPLAY_FORMAT and URL_LABEL are not read at
		// all.
		if(DB_CHECKED.equals(
					  result.getString("CROSSTAB")) && DB_CHECKED.equals(
						  result.getString("AVG_FLAG"))){
			column.type = 3;	
			column.format = "0";	// number format for cross tab column
			column.urlLabel = null;
		}
		else{
		
			column.type =
				result.getInt("COLUMN_TYPE");
			column.format =
				result.getString("DISPLAY_FORMAT");
			column.urlLabel =
				result.getString("URL_LABEL");
		}

		// The count flag is read from AVG_FLAG, the same column that chose the cross-tab branch
		// above, so a cross-tab column of type 3 always has countAggr true.
		column.countAggr =
			DB_CHECKED.equals(
				result.getString("AVG_FLAG")); 
		column.sumAggr =
			DB_CHECKED.equals(
				result.getString("SUMMATION_FLAG"));		
		column.avgAggr =
			DB_CHECKED.equals(
				result.getString("AGGR_AVG_FLAG")); 		
		column.maxAggr =
			DB_CHECKED.equals(
				result.getString("AGGR_MAX_FLAG")); 
		column.minAggr =
			DB_CHECKED.equals(
				result.getString("AGGR_MIN_FLAG")); 		

		column.maskColumn =
			DB_CHECKED.equals(
				result.getString("MASK_COLUMN_FLAG")); 		

		return column;
	}


	/**
	 * Example: code 3 gives right and code 2 gives center. Code 1 and any other code, such as 0 or
	 * 7, give left, so alignment is never left null.
	 */
	private void setCellAlignment(final int alignType){

		switch(alignType){
			case 1:
						this.alignment = ReportColumn.ALIGN_LEFT;
						break;
			case 3:
						this.alignment = ReportColumn.ALIGN_RIGHT;
						break;										
			case 2:
						this.alignment = ReportColumn.ALIGN_CENTER;
						break;
			default:
						this.alignment = ReportColumn.ALIGN_LEFT;				
		}	
	}

    //helper method to sort the columns according to dataOrder
		public static class SortOrderComparator implements Comparator {
			/**
			 * Orders columns ascending by dataOrder, and equal orders return 0, so a stable sort
			 * such as Collections.sort keeps tied columns in their input order. Both arguments
			 * must be ReportColumn objects, or the casts throw ClassCastException.
			 */
			public int compare(final Object o1, final Object o2) {
				ReportColumn c = (ReportColumn) o1;
				ReportColumn c1 = (ReportColumn) o2;
				
				if (c.getDataOrder() < c1.getDataOrder()) {
					return -1;
				} else if (c.getDataOrder() > c1.getDataOrder()) {
					return 1;
				} 
					return 0;
			}
		}
	
		
		// 1 = count, 2 = sum, 3 = average, 4 = max, 5 = min
		public void setTotalLabels(final int labelType,final String label){
			// A label is stored only when the matching aggregate flag was set by
			// createReportColumn. For example, setTotalLabels(2, "Total") on a column whose
			// SUMMATION_FLAG was not Y leaves sumLabel null. Codes outside 1 to 5 are ignored.
			switch(labelType){
			
			case 1:	
				if(countAggr)
				 countLabel = label;
				break;
				
			case 2:	
				if(sumAggr)
					sumLabel = label;
				 break;
				
			case 4:	
				if(maxAggr)
				 maxLabel = label;
				break;
				
			case 5:
				if(minAggr)
				 minLabel = label;
				break;
				
			case 3:
				if(avgAggr)
					avgLabel = label;
				break;
				
			 default:
				 break;
			}
		}
	
}

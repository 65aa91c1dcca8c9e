/*
 * Builds ROWDATA XML fragments for result rows and keeps only rows whose incremental column is
 * strictly greater than the last known value. For each row a caller calls startRow, then append
 * once per column in column order, then getRow or appendRow. Once the incremental column rejects a
 * row, later appends skip encoding but still count columns, and getRow returns an empty buffer.
 * The ORDER numbers given to kept rows run 1, 2, 3… with no gaps.
 */
package com.fendatix.systemi.server.agent;

import com.fendatix.systemi.sql.FieldCoder;

import java.sql.Types;

/**
 * Helper class to filter result set rows, keeping only those whose
 * incremental column value exceeds the last known value.
 */
class RowFilter{
    /**
     * The ORDER value for the next kept row. It starts at 1 and rises only when getRow closes an
     * accepted row.
     */
    private int rowCount;
    /**
     * The zero-based index of the next column to be appended, compared with incrColumn. getRow
     * sets it to -1 after closing a row.
     */
    private int colCount;
    private int incrColumn;
    /**
     * The threshold, converted by the constructor to a Number, Long, Date or String according to
     * type. It stays null for other types when there is no last value.
     */
    private Object minValue;
    /**
     * The column type given to the constructor. It decides how minValue is converted and appears
     * in error messages; append compares using its own type argument.
     */
    private int type;
    private StringBuffer accumBuf;

    boolean accepted;

    RowFilter( int incrColumn, Object lastMetricValue, int type ){
    	this.incrColumn = incrColumn;
    	this.rowCount   = 1; this.type = type;

    	accumBuf = new StringBuffer(100 /* just a guess */);

    	try{
    		switch( this.type ){
    		case Types.DECIMAL:
    		case Types.NUMERIC:
    		case Types.FLOAT:
    		case Types.DOUBLE:
    			// Numeric types keep a Number as is and otherwise parse the text as a double, so
    			// "12.5" gives 12.5; null gives 0.0.
    			if( lastMetricValue != null )
    				minValue = (lastMetricValue instanceof Number) ? lastMetricValue : (Object)Double.valueOf(lastMetricValue.toString());
    			else
    				minValue = new Double(0.0);
    			break;
    		case Types.INTEGER:
    			// A Long is kept as is. Anything else, including an Integer, goes through toString
    			// and Long.valueOf, so minValue is always a Long. Null gives 0.
    			if( lastMetricValue != null )
    				minValue = (lastMetricValue instanceof Long) ? lastMetricValue : (Object)Long.valueOf(lastMetricValue.toString());
    			else
    				minValue = new Long(0);
    			break;
    		case Types.DATE:
    		case Types.TIME:
    		case Types.TIMESTAMP:
    			if ( lastMetricValue != null ) {
    				// The shared FieldCoder.DATEDEFORMAT is used only while holding its lock, here
    				// and in both append methods. A missing value gives the epoch, so any later
    				// date passes.
    				if (lastMetricValue instanceof java.util.Date)
    					minValue = lastMetricValue;
    				else
    					synchronized(FieldCoder.DATEDEFORMAT) {
    						minValue = FieldCoder.DATEDEFORMAT.parse(lastMetricValue.toString());
    					}
    			}
    			else
    				minValue = new java.util.Date(0);
    			break;
    		default:
    			//... for char && other types perform anyway
    			if( lastMetricValue != null )
    				minValue = lastMetricValue.toString();
    			break;
    		}
    	}
    	catch( Exception ex ){
    		// Any parse or conversion failure becomes an IllegalArgumentException naming the value
    		// and type.
    		throw new IllegalArgumentException("Value type convertion incompatible " +
    	                                    lastMetricValue + " of " + this.type + " [" + ex);
    	}
    }

    /**
     * Must be called before each row's appends. It clears the buffer, opens ROWDATA with the
     * current ORDER, resets the column index and accepts the row again.
     */
    void startRow(){
    	accumBuf.setLength(0);
    	accumBuf.append("<ROWDATA ORDER=\"").append(rowCount).append("\">");
    	colCount = 0;
    	accepted = true;
	}

    /** Object value manipulation */
    StringBuffer append( Object value, int type ){
        // After a rejection no value is converted or encoded, but colCount still advances at the
        // end.
        if(accepted){
            String val = null;

            if( value != null){
                // TIMESTAMP values are formatted as dates only when they are Date objects; others
                // fall through to toString.
                if (type == Types.DATE || type == Types.TIME || (type == Types.TIMESTAMP && value instanceof java.util.Date))
                    synchronized(FieldCoder.DATEDEFORMAT) {
                        val = FieldCoder.DATEDEFORMAT.format((java.util.Date)value);
                    }
                else if ( type == Types.INTEGER || type == Types.DECIMAL ||
                            type == Types.NUMERIC || type == Types.FLOAT || type == Types.DOUBLE )
                    val = value.toString().trim();
                else
                    val = value.toString();
                // Only the incremental column is compared. A null value there is never compared,
                // so the row stays accepted.
                if (colCount == incrColumn) {
                    try{
                        switch( type ){
                        case Types.DECIMAL:
                        case Types.NUMERIC:
                        case Types.FLOAT:
                        case Types.DOUBLE:
                            // The comparison is strict. With minValue 100.0, a value of 100 is
                            // rejected and 100.5 is kept.
                            accepted = (value instanceof Number) ?
                                (((Number)value).doubleValue() > ((Number)minValue).doubleValue()) :
                                (Double.valueOf(val).doubleValue() > ((Number)minValue).doubleValue());
                            break;
                        case Types.INTEGER:
                            // Integer values are widened to long. Any other object is parsed from
                            // its trimmed text as a Long and compared with compareTo.
                            accepted = (value instanceof Integer) ?
                                (((Integer)value).longValue() > ((Long)minValue).longValue()) :
                                (Long.valueOf(val).compareTo((Long)minValue) > 0);
                            break;
                        case Types.DATE:
                        case Types.TIME:
                        case Types.TIMESTAMP:
                        	if (value instanceof java.util.Date)
                        		accepted = ((java.util.Date)value).after((java.util.Date)minValue);
                        	else
                        		synchronized(FieldCoder.DATEDEFORMAT) {
                        			accepted = FieldCoder.DATEDEFORMAT.parse(val).after((java.util.Date)minValue);
                        		}
                            break;
                        default:
                            // A plain string comparison, so with threshold "9" the value "10" is
                            // rejected because "1" sorts before "9".
                            accepted = minValue == null || (((Comparable)val).compareTo(minValue) > 0);
                            break;
                        }
                    }
                    catch( Exception ex ){
                     // A failed parse or cast during the comparison ends row building with a
                     // RuntimeException.
                     throw new RuntimeException("Incomparable and incompatible types of " +
                            value +" of type "+ type + " and " +
                            minValue + " of type " + this.type + " [" + ex);
                    }
                }
        	}
            FieldCoder.encodeField(accumBuf, val, type);
        }
        // The count rises for every call, accepted or not, so the column indexes stay aligned with
        // incrColumn.
        colCount++;
        return accumBuf;
    }

    /**
     * String value manipulation
     */
    StringBuffer append(String value, int type) {

        if(accepted){
            if( value != null && ( type == Types.INTEGER || type == Types.DECIMAL ||
               type == Types.NUMERIC || type == Types.FLOAT || type == Types.DOUBLE ) )

                value = value.trim();

            if (value != null && colCount == incrColumn ) {
                try{
                    switch( type ){
                    case Types.DECIMAL:
                    case Types.NUMERIC:
                    case Types.FLOAT:
                    case Types.DOUBLE:
                        accepted = (Double.valueOf(value).doubleValue() > ((Number)minValue).doubleValue());
                        break;
                    case Types.INTEGER:
                        // The parsed Long is compared with minValue through Comparable, so the
                        // value must be numeric text; "42" passes a threshold of 41.
                        accepted = (((Comparable)Long.valueOf(value)).compareTo(minValue) > 0);
                        break;
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                    	synchronized(FieldCoder.DATEDEFORMAT) {
                    		accepted =
                    			(((Comparable)FieldCoder.DATEDEFORMAT.parse(value)).compareTo(minValue) > 0);
                    	}
                        break;
                    default:
                        accepted = minValue == null || (((Comparable)value).compareTo(minValue) > 0);
                    }
                }
                catch( Exception ex ){
                	throw new RuntimeException("Incomparable and incompatible types of " +
                            value +" of type "+ type + " and " +
                            minValue + " of type " + this.type + " [" + ex);
                }
            }

            FieldCoder.encodeField(accumBuf, value, type);
        }
        // Advances on every call, matching the object version of append.
        colCount++;
        return accumBuf;
    }

    boolean isAccepted(){
    	return accepted;
    }

    /**
     * A rejected row returns an emptied buffer. The first call on an accepted row closes the tag,
     * sets colCount to -1 so a repeat call will not close it again, and moves ORDER on. With rows
     * kept, dropped and kept, the kept rows get ORDER 1 and 2.
     */
    StringBuffer getRow(){
    	if( !isAccepted() )
    		accumBuf.setLength(0);
    	else if( colCount > 0 ){
    		accumBuf.append("</ROWDATA>");
    		colCount = -1;
    		rowCount++;
    	}
    	return accumBuf;
    }

    /** Append accepted ROWDATA to external buffer. Return external buffer */
    StringBuffer appendRow( StringBuffer resBuf){
    	// getRow, and with it the ORDER increment, runs only for accepted rows; rejected rows
    	// leave resBuf unchanged.
    	if( accepted )
    		return resBuf.append(getRow());
    	else
    		return resBuf;
    }
}

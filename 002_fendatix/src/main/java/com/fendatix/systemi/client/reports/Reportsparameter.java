/*
 * Holds one report or action parameter: its name, type, direction, value and the metric its
 * choices come from. createReportParameter and createActionParameter build it from named columns
 * of the caller's current ResultSet row and map the DROP_DOWN code onto a display mode. For report
 * parameters the default value may be rewritten, either by reformatting a type-2 metric default or
 * by replacing it with an incremental column value fetched through the connection. Later code sets
 * the value from a string or from a result column, and convertToExpr turns it into a SQL literal
 * for substitution. LengthComparator orders parameters by name length, longest first.
 */
package com.fendatix.systemi.client.reports;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.DateUtils;
import com.fendatix.systemi.server.component.Metric;
import com.fendatix.systemi.server.metric.MetricController;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.List;

public class Reportsparameter {
    private static final String CLASS_ID = "Reportsparameter";

    /**
     * Type codes that setParameterValue(ResultSet,int) compares with parameterType: DATE picks the
     * timestamp branch, LONG picks the CLOB branch, and every other code is read as a plain
     * string.
     */
    public static final int ATTACHMENT = 70;
    public static final int CHAR = 1;
    public static final int CLASS = -2;
    public static final int DATE = 91;
    public static final int DOUBLE = 8;
    public static final int FLOAT = 6;
    public static final int INTEGER = 4;
    public static final int LONG = -1;
    public static final int STRING = 12;
    
    /**
     * Display modes stored in dropDown. The factories compare the DROP_DOWN column text with these
     * values written as decimal strings, so "3" becomes SHOW_SELECTOR, and null or unmatched text
     * stays SHOW_TEXT.
     */
    public static final int SHOW_TEXT = 1;
    public static final int SHOW_POPFORM = 2;
    public static final int SHOW_SELECTOR = 3;
    public static final int SHOW_MULTISELECTOR = 5;

    protected int dataSourceSeq;

    /**
     * Parameter mode code; isInParameter treats 1 and 3 as input.
     */
    protected int direction;

    /**
     * Zero marks a metric definition parameter, as isMetricParameter tests. Action parameters get
     * -1, and the store's getOnDemandParams collects every parameter with a value of zero or less.
     */
    protected int filterId;

    protected boolean incrementalKey;

    protected boolean iterative;

    protected String parameterModeDesc;

    protected String parameterName;

    protected int parameterType;

    protected String parameterTypeDesc;

    protected String parameterValue;

    protected int sequenceNumber;

    /**
     * Metric id that the parameter's values come from, read and written through getDataSourceId
     * and setDataSourceId.
     */
    protected long dataSourceInfoletId;
    
    protected int displaySourceSeq;
    
    /**
     * Holds one of the SHOW_ constants; the factories never store SHOW_MULTISELECTOR here.
     */
    protected int dropDown;
    
    /**
     * Stays -1 until setSourceInstanceId is called; neither factory sets it.
     */
    protected long sourceInstanceId = -1;
    
    protected String resultColumnName;
    
    protected String errValue;
    
    /**
     * These three lists are only assigned through their setters; this class never fills them, so
     * they stay null until a caller supplies them.
     */
    protected List paramValueOptions;
    
    protected List paramStoreValue;
    
    protected List paramDisplayValue;
    
    protected boolean accessDenied=false;
    
    protected String parameterDesc=null;
    
    protected boolean parameterMandatory=false;
    
    protected boolean multiValue=false;
    
    protected int dataSourceRunType;
    
    protected String dataSourceArchiveType;
    
    /**
     * Sorts longer parameter names first, so of "DATE" and "DATE_TO", DATE_TO comes first. Names
     * of equal length compare as 0. Both arguments are cast, so only Reportsparameter objects may
     * be compared, and a null name throws.
     */
    public static class LengthComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            Reportsparameter p1 = (Reportsparameter)o1;
            Reportsparameter p2 = (Reportsparameter)o2;
            
            if(p1.getParameterName().length() > p2.getParameterName().length()) {
                return -1;
            } else if(p1.getParameterName().length() < p2.getParameterName().length()) {
                return 1;
            }
            
            return 0;
        }        
    }

    /**
     * create report parameter from result set of a query that contains parameters
     * 
     * @param paramRs -
     * @return Reportsparameter -
     */
    public static Reportsparameter createReportParameter(ResultSet paramRs, Connection con, long reportId) throws SQLException {
        Reportsparameter reportParam = null;

        // Any failure below, including a missing column, is logged and rethrown as an SQLException
        // wrapping the cause, so callers see one exception type. The caller must already have
        // positioned paramRs on a row.
        try {
            reportParam = new Reportsparameter();

            reportParam.setFilterId(paramRs.getInt("FILTER_ID"));
            reportParam.setParameterName(paramRs.getString("PARAMETER_NAME"));
            int paramType = paramRs.getInt("PARAMETER_TYPE");
            reportParam.setParameterType(paramType);
            reportParam.setDirection(paramRs.getInt("PARAMETER_MODE"));
            reportParam.setParameterTypeDesc(paramRs.getString("PARAMETER_TYPE_DESC"));
            reportParam.setParameterModeDesc(paramRs.getString("PARAMETER_MODE_DESC"));
            reportParam.setSequenceNumber(paramRs.getInt("SEQUENCE_NUMBER"));

            //  for system-defined metric parameter, put in its value
            String defPv = paramRs.getString("DEFAULT_VALUE");
		        // Only metric parameters (filter 0) of type 2 with a literal default are
		        // reformatted, from a full date, time, millisecond and zone pattern to a
		        // three-letter month, day and year; a sysdate default keeps the keyword.
		        if (paramRs.getInt("FILTER_ID") == 0 &&	paramType == 2  && !"sysdate".equalsIgnoreCase(defPv)) {
		             //for date types convert to metric format
		            defPv = DateUtils.convertDateFormat(defPv, "yyyy-MM-dd HH:mm:ss.SSS Z", "MMM-dd-yyyy"); 
		        }
            reportParam.setParameterValue(defPv);
            
            reportParam.setDataSourceId(paramRs.getLong("SOURCE_METRIC_ID"));
            reportParam.setDataSourceSeq(paramRs.getInt("SOURCE_METRIC_SEQ"));
            reportParam.setDisplaySourceSeq(paramRs.getInt("SOURCE_DISPLAY_SEQ"));
            // METRIC_RUN_MODE and ARCHIVE_FLAG feed isOnRequest and isNonPersistent.
            reportParam.setDataSourceRunType(paramRs.getInt("METRIC_RUN_MODE"));
            reportParam.setDataSourceArchiveType(paramRs.getString("ARCHIVE_FLAG"));
            
            String dropDownString  = paramRs.getString("DROP_DOWN");
            // A DROP_DOWN of "5" is stored as SHOW_POPFORM with multiValue set, so callers must
            // test isMultiValue, not the display mode, to recognise a multi-selector.
            int dropDown = SHOW_TEXT;
            if (dropDownString != null) {
	            if (dropDownString.equals(String.valueOf(SHOW_POPFORM))) {
	          	  	dropDown = SHOW_POPFORM;
		         	} else if (dropDownString.equals(String.valueOf(SHOW_SELECTOR))) {
		        	 		dropDown = SHOW_SELECTOR;
		         	} else if (dropDownString.equals(String.valueOf(SHOW_MULTISELECTOR))) {
		        	 		dropDown = SHOW_POPFORM;		        	 
		        	 		reportParam.setMultiValue(true);
		         	}         	         	
	        }   
	        reportParam.setDropDown(dropDown);
	        
	        // A case-insensitive "y" marks an incremental key, any other non-null text clears it,
	        // and a null column leaves the default false.
	        String incrKey = paramRs.getString("INC_KEY");
            if (incrKey != null) {	           
	            boolean isIncremental = incrKey.toLowerCase().equals("y"); 
	            reportParam.setIncrementalKey(isIncremental);
	            if (isIncremental) {
	    	    		 try {
	    	    		 	 // Replaces any default with a value computed from the report id; the
	    	    		 	 // boolean passed tells the call whether the parameter is type 2. A
	    	    		 	 // NumberFormatException is only logged and the earlier value is kept,
	    	    		 	 // while other exceptions reach the outer catch.
	    	    		 	 String incParamValue = Metric.getIncrementalColumnValue(con, reportId, (paramType==2) );
	                reportParam.setParameterValue(incParamValue);
	    	    		 } catch (NumberFormatException e) {
	    	    		 	  Logger.error(CLASS_ID, "Invalid format for metric id.", null);
	    	    		 }	    	    
	    	    	}
	    	    }
	    	    
	    	    reportParam.setParameterDesc(paramRs.getString("PARAMETER_DESC"));
	    	    // Only an exact uppercase "Y" makes the parameter mandatory; "y", null or any
	    	    // other text leaves it optional.
	    	    String isMandatory=paramRs.getString("PARAMETER_MANDATORY");
	    	    if("Y".equals(isMandatory))
	    	    	reportParam.setParameterMandatory(true);
	    	    else
	    	    	reportParam.setParameterMandatory(false);
	    	    
        } catch (Exception ese) {
            Logger.error(CLASS_ID, "Exception in creation parameter.", ese);
            throw new SQLException("Exception in creation parameter.", ese);
        }

        return reportParam;
    }

    /**
     * Builds an action parameter from the current row with filter id -1, so it never counts as a
     * metric parameter. Unlike createReportParameter, it keeps DEFAULT_VALUE unchanged, never
     * marks an incremental key, reads RESULT_COLUMN_NAME, and leaves run mode and archive type at
     * their defaults of 0 and null.
     */
    public static Reportsparameter createActionParameter(ResultSet paramRs) throws SQLException {
         Reportsparameter reportParam = null;

        try {
            reportParam = new Reportsparameter();

            reportParam.setFilterId(-1);
            reportParam.setParameterName(paramRs.getString("PARAMETER_NAME"));
            // the pop-up labels a parameter by its description (SI_ACTIONS_PARAM_POPUP_V), else by its name
            String desc = paramRs.getString("PARAMETER_DESC");
            reportParam.setParameterDesc(desc != null ? desc : paramRs.getString("PARAMETER_NAME"));
            int paramType = paramRs.getInt("PARAMETER_TYPE");
            reportParam.setParameterType(paramType);
            reportParam.setDirection(paramRs.getInt("PARAMETER_MODE"));
            reportParam.setParameterTypeDesc(paramRs.getString("PARAMETER_TYPE_DESC"));
            reportParam.setParameterModeDesc(paramRs.getString("PARAMETER_MODE_DESC"));
            reportParam.setSequenceNumber(paramRs.getInt("SEQUENCE_NUMBER"));
            
           String defPv =   paramRs.getString("DEFAULT_VALUE");
	    		   reportParam.setParameterValue(defPv);
	    		   
	    		   reportParam.setDataSourceId(paramRs.getLong("SOURCE_METRIC_ID"));
	            reportParam.setDataSourceSeq(paramRs.getInt("SOURCE_METRIC_SEQ"));
	            reportParam.setDisplaySourceSeq(paramRs.getInt("SOURCE_DISPLAY_SEQ"));
	          
	           String dropDownString  = paramRs.getString("DROP_DOWN");
            int dropDown = SHOW_TEXT;
            // Only "2" and "3" are recognised here; "5" and any other code stay SHOW_TEXT, with
            // multiValue left false.
            if (dropDownString != null) {
	            if (dropDownString.equals(String.valueOf(SHOW_POPFORM))) {
	          	  	dropDown = SHOW_POPFORM;
		         	} else if (dropDownString.equals(String.valueOf(SHOW_SELECTOR))) {
		        	 		dropDown = SHOW_SELECTOR;
		        }   	         	
	        }   
	        reportParam.setDropDown(dropDown);
	    		   
	    		   reportParam.setIncrementalKey(false);
	    		   reportParam.setResultColumnName(paramRs.getString("RESULT_COLUMN_NAME"));
           
         } catch (Exception ese) {
            Logger.error(CLASS_ID, "Exception in creation parameter.", ese);
            throw new SQLException("Exception in creation parameter.", ese);
        }

        return reportParam;
    }

    public Reportsparameter() {
    }

    public long getDataSourceId() {
        return dataSourceInfoletId;
    }
    
    public int getDisplaySourceSeq() {
        return displaySourceSeq;
    }

    public int getDataSourceSeq() {
        return dataSourceSeq;
    }

    public int getDirection() {
        return direction;
    }

    public int getFilterId() {
        return filterId;
    }

    public String getParameterModeDesc() {
        return parameterModeDesc;
    }

    public String getParameterName() {
        return parameterName;
    }

    public int getParameterType() {
        return parameterType;
    }

    public String getParameterTypeDesc() {
        return parameterTypeDesc;
    }

    public String getParameterValue() {
        return parameterValue;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isIncrementalKey() {
        return incrementalKey;
    }

    public boolean isIterative() {
        return iterative;
    }

    public void setDataSourceId(long newDataSourceId) {
        dataSourceInfoletId = newDataSourceId;
    }

    public void setDataSourceSeq(int newDataSourceSeq) {
        dataSourceSeq = newDataSourceSeq;
    }
    
    public void setDisplaySourceSeq(int seq) {
        displaySourceSeq = seq;
    }

    public void setDirection(int newDirection) {
        direction = newDirection;
    }

    public void setFilterId(int newFilterId) {
        filterId = newFilterId;
    }

    public void setIncrementalKey(boolean newIncrementalKey) {
        incrementalKey = newIncrementalKey;
    }

    public void setIterative(boolean newIterative) {
        iterative = newIterative;
    }

    public void setParameterModeDesc(String newParameterModeDesc) {
        parameterModeDesc = newParameterModeDesc;
    }

    public void setParameterName(String newParameterName) {
        parameterName = newParameterName;
    }

    public void setParameterType(int newParameterType) {
        parameterType = newParameterType;
    }

    public void setParameterTypeDesc(String newParameterTypeDesc) {
        parameterTypeDesc = newParameterTypeDesc;
    }

    /**
     * Reads the column according to parameterType, so the type must be set first. DATE reads a
     * timestamp and formats it with the static FieldCoder.DATEDEFORMAT while holding its lock, so
     * concurrent callers never use the shared formatter at once. LONG copies a CLOB of at most
     * MetricController.maxClobSize into the string. Any other type uses getString. In the first
     * two branches SQL NULL gives a null value.
     */
    public void setParameterValue(ResultSet rs, int columnIdx) throws SQLException {
        switch (parameterType) {
        case DATE:
            Timestamp dateValue = rs.getTimestamp(columnIdx);
            if (rs.wasNull() || dateValue == null) {
                parameterValue = null;
            } else {
                synchronized (FieldCoder.DATEDEFORMAT) {
                    parameterValue = FieldCoder.DATEDEFORMAT.format(dateValue);
                }
            }
            break;
        case LONG:
            Clob clob = rs.getClob(columnIdx);
            if (rs.wasNull() || clob == null) {
                parameterValue = null;
            } else
                parameterValue = SQLHelper.putCLOBInString(clob, MetricController.maxClobSize);
            break;
        default:	
            parameterValue = rs.getString(columnIdx);
        }
    }

    public void setParameterValue(String newValue) {
        parameterValue = newValue;
    }

    public void setSequenceNumber(int newSequenceNumber) {
        sequenceNumber = newSequenceNumber;
    }

    /**
     * Does it bind to a metric definition parameter?
     * 
     * @return boolean - true if it does
     */
    public boolean isMetricParameter() {
        // Returns false for action parameters (-1) and for any report filter id above zero.
        return filterId == 0;
    }

    /**
     * Does it have a default - doesn't know if metric or report
     * 
     * @return boolean - true if it does
     */
    public boolean hasDefaultParameter() {
        // An empty string counts as having no default, the same as null.
        if (parameterValue != null && parameterValue.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Is it an input parameter (direction 1 or 3)
     * 
     * @return boolean - true if it does
     */
    public boolean isInParameter() {
        return direction == 1 || direction == 3;
    }

    /**
     * Is it shown as a selector whose values are loaded up front
     * 
     * @return boolean -
     */
    public boolean isPreLoad() {
        // Pop-up form parameters are not preloaded, and that includes multi-value ones, because
        // the factory stores those as SHOW_POPFORM.
        return dropDown == SHOW_SELECTOR;
    }

    /**
     * Includes the current value but leaves out the descriptions, display mode and option lists.
     */
    public String toString() {
        return new StringBuffer().append("Reportsparameter ").append(parameterName).append("; seq ").append(
                sequenceNumber).append("; dir ").append(direction).append("; inc ").append(incrementalKey).append(
                "; type ").append(parameterType).append("; data src ").append(dataSourceInfoletId).append('(').append(
                dataSourceSeq).append("); iter ").append(iterative).append("; = ").append(parameterValue).append(
                "; filter id ").append(filterId).toString();
    }
    
    public int getDropDown() {
    	return dropDown;
    }
    
    public void setDropDown(int dropDown) {
    	this.dropDown = dropDown;
    }
    
    /**
     * Ignores its argument; the display mode changes only through setDropDown.
     */
    public void setDropDownString(String dropDown) {
    	
    }
    
    public long getSourceInstanceId() {
    	return sourceInstanceId;
    }
    
    public void setSourceInstanceId(long sid) {
    	this.sourceInstanceId = sid;
    }
    
    public String getErrValue() {
    	return errValue;
    }
    
    public String getResultColumnName() {
    	return resultColumnName;
    }
    
    public void setErrValue(String err) {
    	this.errValue = err;
    }
    
    public void setResultColumnName(String cn) {
    	this.resultColumnName = cn;
    }
    
    public List getParamStoreValue() {
    	return paramStoreValue;
    }
    
    public List getParamDisplayValue() {
    	return paramDisplayValue;
    }
    
	public List getParamValueOptions() {
	    return paramValueOptions;
	}

	public void setParamValueOptions(List paramValueOptions) {
	    this.paramValueOptions = paramValueOptions;
	}

	public void setParamStoreValue(List paramStoreValue) {
		this.paramStoreValue = paramStoreValue;
	}   

	public void setParamDisplayValue(List paramDisplayValue) {
		this.paramDisplayValue = paramDisplayValue;
	}

	public boolean isAccessDenied() {
		return accessDenied;
	}

	public void setAccessDenied(boolean accessDenied) {
		this.accessDenied = accessDenied;
	}

	public String getParameterDesc() {
		return parameterDesc;
	}

	public void setParameterDesc(String parameterDesc) {
		this.parameterDesc = parameterDesc;
	}

	public boolean isParameterMandatory() {
		return parameterMandatory;
	}

	public void setParameterMandatory(boolean parameterMandatory) {
		this.parameterMandatory = parameterMandatory;
	}
	
	
	public boolean isMultiValue() {
		return multiValue;
	}
	
	public void setMultiValue(boolean multiValue) {
		this.multiValue = multiValue;
	}
	
	public int getDataSourceRunType() {
		return dataSourceRunType;
	}
	
	public void setDataSourceRunType(int runType) {
		this.dataSourceRunType = runType;
	}
	
	public String getDataSourceArchiveType() {
		return dataSourceArchiveType;
	}
	
	public void setDataSourceArchiveType(String archiveType) {
		this.dataSourceArchiveType = archiveType;
	}
	
	public boolean isOnRequest() {
		
		// True only for run type 1, as read from METRIC_RUN_MODE by createReportParameter.
		return (dataSourceRunType==1);
	}
	
	public boolean isNonPersistent() {
		// Matches the archive flag "M" in either case; a null flag gives false.
		return "M".equalsIgnoreCase(dataSourceArchiveType);
	}

    /**
     * Convert to sql value: dates are quoted unless sysdate, type 3 is passed as is, anything else is quoted with
     * single quotes escaped; a null value gives blank
     * 
     * 
     * @return String -
     */
    public String convertToExpr() {
        String expr = "";
        String pv = getParameterValue();
        switch (parameterType) {
        case 2:
            if (pv == null)
                expr = "";
            else if ("sysdate".equalsIgnoreCase(pv))
                expr = pv;
            else {
                StringBuffer sb = new StringBuffer();
                sb.append("'").append(SQLHelper.stringQuote(pv)).append("'");
                expr = sb.toString();
            }
            break;
        case 3:
            // Whitespace-only input gives an empty expression. A non-blank value is inserted
            // untrimmed and unquoted, e.g. " 42 " stays " 42 ".
            expr = (pv != null && pv.trim().length() != 0) ? pv : "";
            break;
        default:
            // Unlike type 3, an empty value is still wrapped in quote marks rather than turned
            // blank; only null gives an empty expression.
            expr = pv == null ? "" : new StringBuffer().append("'").append(SQLHelper.stringQuote(pv)).append("'").toString();
        }
        return expr;
    }    
}

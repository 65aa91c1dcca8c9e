/*
 * Models one metric parameter: its name, type, direction, position, value and value source.
 * createMetricParameter builds one from a database row. It translates the stored type code through
 * setParameterType into the internal constants. setParameterValue(ResultSet,int) later reads a
 * result column according to that internal type. setToPredefine can replace the value with
 * caller-supplied ids when the source fields hold negative marker codes. Instances sort by
 * sequence number.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.metric.MetricController;
import com.fendatix.systemi.sql.FieldCoder;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;

public class Metricparameters implements Comparable {
  protected String parameterName;
  protected int parameterType;
  protected int direction;
  protected int sequenceNumber;
  protected String parameterValue;
  protected boolean incrementalKey;
  protected long dataSourceInfoletId;
  protected long dataSourceInfoletInstanceId;
  protected int dataSourceSeq;
	protected String dataSourceAltName;
  protected boolean iterative;
  protected DateFormat parameterFormat;

  /**
   * Internal type codes stored in parameterType after translation by setParameterType. They are
   * not the codes read from the database.
   */
  public static final int INTEGER = 4;
  public static final int STRING = 12;
  public static final int LONG = -1;
  public static final int DOUBLE = 8;
  public static final int CHAR = 1;
  public static final int DATE = 91;
  public static final int CLASS = -2;
  public static final int FLOAT = 6;
  public static final int ATTACHMENT = 70;
  public static final int MULTI_ATTACHMENT = 80;

  /**
   * Marker values for dataSourceInfoletId and dataSourceSeq. setToPredefine and isUserProfile
   * check for them.
   */
  public static final int USER_PROFILE_CODE = -4;
	public static final int INSTANCE_ID_CODE = -5;
  public static final int INFOLET_ID_CODE = -6;
  
  public static final int IN = 1;
  public static final int OUT = 2;
  public static final int INOUT = 3;

  private static final String CLASS_ID = "Metricparameters";

  /** Constructor with no values */
  public Metricparameters() {
  }

  /**
   * Assigns parameterType directly rather than through setParameterType, so the already translated
   * code is kept instead of being mapped again, which would throw for most internal codes.
   */
  public Metricparameters(Metricparameters mp) {
    parameterName = mp.getParameterName();
    parameterType = mp.getParameterType();
    direction = mp.getDirection();
    sequenceNumber = mp.getSequenceNumber();
    parameterValue = mp.getParameterValue();
    incrementalKey = mp.isIncrementalKey();
    dataSourceInfoletId = mp.getDataSourceId();
    dataSourceSeq = mp.getDataSourceSeq();
    dataSourceAltName = mp.getDataSourceAltName();
    iterative = mp.isIterative();
    parameterFormat = mp.getParameterFormat();
  }

  /**
   * Never returns null, because the instance is created before anything can fail. On any exception
   * the error is logged and a partly filled object is returned. For example, an unsupported
   * PARAMETER_TYPE of 5 leaves every field after the name at its default.
   */
  public static Metricparameters createMetricParameter(ResultSet rs) {
    Metricparameters mp = null;
    try {
      mp = new Metricparameters();
      mp.setParameterName(rs.getString("PARAMETER_NAME"));
      mp.setParameterType(rs.getInt("PARAMETER_TYPE"));
      mp.setDirection(rs.getInt("PARAMETER_MODE"));
      mp.setSequenceNumber(rs.getInt("SEQUENCE_NUMBER"));
      mp.setParameterValue(rs.getString("DEFAULT_VALUE"));
      mp.setDataSourceId(rs.getLong("SOURCE_METRIC_ID"));
      mp.setDataSourceSeq(rs.getInt("SOURCE_METRIC_SEQ"));
			mp.setDataSourceAltName(XmlHelper.parseFieldName(rs.getString("XML")));
      // A null or non-"Y" flag gives false. The comparison ignores case.
      mp.setIterative("Y".equalsIgnoreCase(rs.getString("ITERATION_FLAG")));
			String inc = rs.getString("INCREMENTAL_KEY");
      // A null INCREMENTAL_KEY leaves the default false; "y" or "Y" sets true.
      if (inc != null) {
        mp.setIncrementalKey(inc.toLowerCase().equals("y"));
      }
    } catch (Exception e) {
      Logger.error(CLASS_ID, "Exception in creation parameter.", e);
    }
    return mp;
  }

  public String getParameterName() {
    return parameterName;
  }

  public int getParameterType() {
    return parameterType;
  }

  public String getParameterValue() {
    return parameterValue;
  }

  public int getDirection() {
    return direction;
  }

  public int getSequenceNumber() {
    return sequenceNumber;
  }

  public boolean isIncrementalKey() {
    return incrementalKey;
  }

  public void setParameterName(String parameterName) {
    this.parameterName = parameterName;
  }

  public void setDataSourceId(long dataSourceInfoletId) {
    this.dataSourceInfoletId = dataSourceInfoletId;
  }

  public void setDataSourceSeq(int dataSourceSeq) {
    this.dataSourceSeq = dataSourceSeq;
  }

  public long getDataSourceId() {
    return dataSourceInfoletId;
  }

  public int getDataSourceSeq() {
    return dataSourceSeq;
  }

  public String getDataSourceAltName() {
    return dataSourceAltName;
  }

  public void setDataSourceAltName(String dataSourceAltName) {
    this.dataSourceAltName = dataSourceAltName;
  }

  public boolean isIterative() {
    return iterative;
  }

  public boolean isUserProfile() {
    // True only when the source id equals USER_PROFILE_CODE.
    return dataSourceInfoletId == USER_PROFILE_CODE;
  }

  public void setParameterType(int parameterType) {
    // Maps stored codes to internal ones: 1 to STRING, 2 to DATE, 3 to INTEGER, 4 to LONG, 8 to
    // ATTACHMENT and 10 to MULTI_ATTACHMENT. Any other code throws IllegalArgumentException.
    switch (parameterType) {
      case 1:
        this.parameterType = STRING;
        break;
      case 2:
        this.parameterType = DATE;
        // Only the DATE case sets a format, and setParameterValue relies on it when reading
        // timestamps.
        this.parameterFormat = FieldCoder.DATEDEFORMAT;
        break;
      case 3:
        this.parameterType = INTEGER;
        break;
      case 4:
        this.parameterType = LONG;
        break;
      case 8:
        this.parameterType = ATTACHMENT;
        break;
      case 10:
        this.parameterType = MULTI_ATTACHMENT;
        break;
      default:
        throw new IllegalArgumentException(
            "Not supported parameter type: " + parameterType);

    }
  }

  public void setParameterValue(String parameterValue) {
    this.parameterValue = parameterValue;
  }

  public void setParameterValue(ResultSet r, int n) throws SQLException {
    switch (parameterType) {
      case LONG:
        // LONG parameters are read as a CLOB and copied into a string, limited by
        // MetricController.maxClobSize.
        Clob c = r.getClob(n);

        if (r.wasNull() || c == null) {
          parameterValue = null;
        } else {
          parameterValue = SQLHelper.putCLOBInString(c,
              MetricController.maxClobSize);
        }
        break;

      case DATE:
        Timestamp ts = r.getTimestamp(n);
        if (r.wasNull() || ts == null) {
          parameterValue = null;
        } else {
          // DateFormat is not thread-safe and this format object may be shared, so formatting
          // locks on it. A DATE parameter with no format throws NullPointerException here.
          synchronized (parameterFormat) {
            parameterValue = parameterFormat.format(ts);
          }
        }
        break;

      default:
        parameterValue = r.getString(n);
        break;
    }
    Logger.debug(CLASS_ID, "Parameters: Set parameter " + n + " to "
        + parameterValue, null);
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setSequenceNumber(int sequenceNumber) {
    this.sequenceNumber = sequenceNumber;
  }

  public void setIncrementalKey(boolean incrementalKey) {
    this.incrementalKey = incrementalKey;
  }

  public void setIterative(boolean iterative) {
    this.iterative = iterative;
  }

  public void setToPredefine(long infoletModelId,long infoletId, long instanceId, int type) {

    // Order matters: dataSourceSeq markers are checked before dataSourceInfoletId markers. For
    // example, seq -2 with infoletId 9 gives "9". A non-negative seq with source id -5 and
    // instanceId 77 gives "77".
    if (dataSourceSeq == CLASS) {
      parameterValue = "" + infoletId;
    } else if(dataSourceSeq == INFOLET_ID_CODE) {
       parameterValue  = String.valueOf(dataSourceInfoletId);
    } else if (dataSourceSeq < 0) { // paramId
      parameterValue = "" + infoletModelId;
    } else if (dataSourceInfoletId == CLASS) {
      parameterValue = "" + infoletId;
    } else if (dataSourceInfoletId == INSTANCE_ID_CODE) {
      parameterValue = "" + instanceId;
	} else if (dataSourceInfoletId < 0 && dataSourceInfoletId != USER_PROFILE_CODE) {
      parameterValue = "" + infoletModelId;
    }
    
  }

  /** Implementing Comparable, using sequenceNumber is key*/
  public int compareTo(Object o) {
    // Throws ClassCastException if o is not a Metricparameters. Equal sequence numbers compare as
    // 0.
    Metricparameters mp = (Metricparameters) o;
    if (this.getSequenceNumber() < mp.getSequenceNumber()) {
      return -1;
    } else if (this.getSequenceNumber() == mp.getSequenceNumber()) {
      return 0;
    } else {
      return 1;
    }
  }

  public DateFormat getParameterFormat() {
    return parameterFormat;
  }

  public void setParameterFormat(DateFormat parameterFormat) {
    this.parameterFormat = parameterFormat;
  }

  public String toString() {
    return "Metricparameters " + parameterName + "; seq " + sequenceNumber
        + "; dir " + direction + "; inc " + incrementalKey + "; type "
        + parameterType + "; data src " + dataSourceInfoletId
        + "(" + dataSourceSeq + "); iter " + iterative + "; = " + parameterValue;
  }
}

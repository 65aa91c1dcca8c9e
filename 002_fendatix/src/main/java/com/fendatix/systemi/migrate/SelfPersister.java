/*
 * Holds one record as a map of named values, described by a subclass's descriptor rows that give
 * each field's name, type, in/out direction and load/store flags. Fields flagged "load" are copied
 * in from a JDBC ResultSet. Fields flagged "store" become positional parameters of a
 * stored-procedure call: getImportString builds the call text and getImportStatement binds the
 * values. putTo(Connection) runs that call and then reads output parameters back into the map
 * through setOutParams. putTo(OutputStream) writes the fields as tagged text, dropping characters
 * above code 127.
 */
package com.fendatix.systemi.migrate;

import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

abstract class SelfPersister extends NiceErrorHandler {
	/**
	 * Keys are interned when added through set, but getFrom and addField store names exactly as
	 * given.
	 */
	public Map fields = new Hashtable();
    /**
     * Column positions inside a descriptor row; DESC_SEQ is the extra column that
     * autoNumDescriptor appends to rows of four entries.
     */
    public static final int DESC_IMPEXP = 3;
    public static final int DESC_INOUT = 2;
    public static final int DESC_NAME = 0;
    public static final int DESC_SEQ = 4;
    public static final int DESC_TYPE = 1;

	public Object get(String name) {
		return fields.get(name.intern());
	}
	
	abstract String name();
	
	/**
	 * A null name or value is ignored, so a null can never overwrite a stored value; remove is the
	 * only way to clear one.
	 */
	public void set(String name, Object value) {
		if (name!=null && value!=null) fields.put(name.intern(), value);
	}
	
	/**
	 * Copies each row with a 1-based position string appended, leaving the input rows unchanged;
	 * e.g. two 4-entry rows become 5-entry rows ending in "1" and "2".
	 */
	Collection autoNumDescriptor(Collection desc) {
        Collection ans = new Vector();
        int i = 0;
        for (Iterator it = desc.iterator(); it.hasNext();) {
            String[] row = (String[]) it.next();
            String[] orow = new String[row.length + 1];
            for (int j = 0; j < row.length; j++) {
                orow[j] = row[j];
            }
            orow[row.length] = "" + (++i);
            ans.add(orow);
        }
        return ans;
	}
	
	void debug(String message) {}
	
	void debugStatement(PreparedStatement statement) throws SQLException {}
	
	/**
	 * Converts the field's string form according to the descriptor type: "date" expects
	 * milliseconds as a decimal long, so "1000" becomes a Timestamp 1000 ms after the epoch, and
	 * "num" parses an Integer. Unparsable numbers, unknown types and a null type name all yield
	 * null.
	 */
	Object fieldAsType(String[] descRow) {
		Object input = get(descRow[DESC_NAME]);
		Object ans = null;
		if (null == input) return null;
		String str = input.toString();
		long ms = 0;
		int jdbcType = Types.NULL;
		try {
			jdbcType = jdbcTypeOf(descRow[DESC_TYPE]);
			switch (jdbcType) {
			case Types.TIMESTAMP:
				ms = new Long(str.toString()).longValue();
				ans = new Timestamp(ms);
			break;
			case Types.INTEGER:
				ans = new Integer(str);
			break;
			case Types.VARCHAR:
				ans = str;
			break;
			}
		} catch (NumberFormatException e) {
		} catch (NullPointerException e) {
		}
		return ans;
	}

	abstract String[][] getDescriptorArray();

	Collection getDescriptor() {
		return Arrays.asList(this.getDescriptorArray());
	}
	
    /**
     * A column that is null in the row leaves any existing value for that name untouched.
     */
    public void getFrom(ResultSet rs) throws SQLException  {
        Collection fieldNames = getLoadFields();
        for (Iterator it = fieldNames.iterator(); it.hasNext();) {     
        	String name = (String)it.next();
        	Object value = rs.getObject(name);
        	if (value!=null) {
        		fields.put(name, value);
        	}
        }
    }
    
    public void addField(String name, Object value) {
    	if (value!=null) fields.put(name, value);
    }
    
    public void getFrom(Map otherFields) {
        for (Iterator it = otherFields.keySet().iterator(); it.hasNext();) {     
        	Object key = it.next();
        	fields.put(key, otherFields.get(key));
        }
    }
	
	abstract String getImportProcName();
	
	/**
	 * Returns null when there is no procedure name. Each store row is bound at its 1-based
	 * position among the store rows, so descriptor order must match the procedure's parameter
	 * order. An "inout" direction contains both "in" and "out", so it is registered as output and
	 * also bound as input.
	 */
	CallableStatement getImportStatement(Connection conn) throws SQLException {
		String procName =  this.getImportProcName();
		if (procName==null) return null;
        CallableStatement ans = conn.prepareCall(getImportString(procName));
        Collection desc = autoNumDescriptor(this.getStoreDescriptor());
        for (Iterator it = desc.iterator(); it.hasNext();) {
            String[] descRow = (String[])it.next();
            String fieldType = descRow[DESC_TYPE];
            String inout = descRow[DESC_INOUT];
            String seq = descRow[DESC_SEQ];
            if (null == seq) continue;
            try {
	            int seqi = Integer.parseInt(seq);
                boolean isOut = inout.toLowerCase().indexOf("out")>=0;
                boolean isIn = inout.toLowerCase().indexOf("in")>=0;
	            if (isOut) {
                    ans.setNull(seqi, this.jdbcTypeOf(fieldType));
	            	ans.registerOutParameter(seqi, jdbcTypeOf(fieldType));
                }
	            if (isIn) {
                    Object value = this.fieldAsType(descRow);
                    int jdbcType = jdbcTypeOf(fieldType);
	            	if (value!=null) {
                        ans.setObject(seqi, value, jdbcType);
	            	} else {
                        ans.setNull(seqi, jdbcType);
	            	}
	            }
            }
            catch (NumberFormatException e) {
            }
        }
        return ans;
	}

	String getImportString() {
		return getImportString(getImportProcName());
	}
	
	/**
	 * Emits one placeholder per store row; e.g. three store rows and procedure p give "{ call p (
	 * ?, ?, ? ) } ", and zero rows give empty parentheses.
	 */
	String getImportString(String procName) {
		if (null==procName) return null;
		String qs = "";
		if (this.getStoreDescriptor().size()>0) {
			qs = qs + "?";
			for (int i=0; i+1 < this.getStoreDescriptor().size(); i++) {
				qs = qs + ", ?";
			}
		}
		return "{ call " + procName + " ( " + qs + " ) } ";
	}
	
	boolean hasField(String name) {
		return fields.containsKey(name.intern());
	}
	
	/**
	 * Mapping is case-insensitive, and any name other than date, num or str gives Types.OTHER.
	 */
	int jdbcTypeOf(String systemiTypeName) {
		int ans = Types.OTHER;
		String arg = systemiTypeName.toLowerCase();
		if (arg.equals("date")) ans = Types.TIMESTAMP;
		if (arg.equals("num")) ans = Types.INTEGER;
		if (arg.equals("str")) ans = Types.VARCHAR;
		return ans;
	}
	
	/**
	 * Lines follow the map's iteration order, each indented by a tab. Fields whose value is
	 * missing or reduces to nothing after filtering produce no line.
	 */
	public void putTo(OutputStream out) {
		PrintStream pout = new PrintStream(out);
		pout.println("<" + name() + ">");
		for (Iterator it = fields.keySet().iterator(); it.hasNext();) {
			String field = (String) it.next();
			String line = fieldAsStr(field);
			if (null != line) pout.println("\t"+line);
		}
		pout.println("</" + name() + ">");
	}
	
	/**
	 * Output parameters are read only when the call reports at least one affected row. Any
	 * exception raised in the try block goes to handleException, and the statement is closed in
	 * every case.
	 */
	void putTo(Connection conn) throws MigrateException {
		CallableStatement is = null;
		try {
			is = getImportStatement(conn);
			if (is!=null) {
				debugStatement(is);
				if (is.executeUpdate() > 0) {
					setOutParams(is);
				} else {
					debugStatement(is);
					error("putTo: update affected 0 rows");
				}
			}
		}
		catch (Exception e) {
			handleException(e);
		}
		finally {
			Sql.safeClose(is);
		}
	}
	
	/**
	 * Dates, including Timestamps, become millisecond Longs, the same form fieldAsType parses for
	 * "date" fields.
	 */
	Object translateOutputType(Object obj) {
		Object ans = obj;
		if (obj instanceof java.util.Date) {
			try {
				ans = new Long( ((java.util.Date)obj).getTime());
			} catch (NumberFormatException e) {}
		}
		return ans;		
	}
	
	/**
	 * Looks the value up under the lower-cased name. A missing value becomes "", which
	 * filterInvalidChars turns into null, so the method returns null for it.
	 */
	public String fieldAsStr(String field) {
		String ans = null;
		if (field!=null) {
			Object tmpObj = fields.get(field.toLowerCase());
			tmpObj = translateOutputType(tmpObj);
			String value = "";
			if (tmpObj!=null) value = tmpObj.toString();
			value = filterInvalidChars(value);
			if (null != value) {
				ans = ("<field name=\"" + field + "\">" + xmlEncode(value) + "</field>");
			}
		}
		return ans;
	}
	
	Collection getLoadFields() {
		Iterator it = getDescriptor().iterator();
		Collection s = new Vector();
		for (; it.hasNext();) {
			String descRow[] = (String[]) it.next();
			String flags = descRow[DESC_IMPEXP].toLowerCase();
            if (flags.indexOf("load") >= 0) {
				s.add(descRow[DESC_NAME]);
			}
		}
		return s;
	}
	
	/**
	 * Keeps descriptor order, which fixes both the placeholder count and each parameter's
	 * position.
	 */
	Collection getStoreDescriptor() {
		Collection ans = new Vector();
		Collection desc = this.getDescriptor();
		for (Iterator it = desc.iterator(); it.hasNext();) {
			String descRow[] = (String[]) it.next();
			String flags = descRow[DESC_IMPEXP].toLowerCase();
            if (flags.indexOf("store") >= 0) {
                ans.add(descRow);
			}
		}
		return ans;
	}

	/**
	 * seq counts every store row, including input-only ones, so it matches the positions assigned
	 * in getImportStatement. Numbers are read as BigDecimal and truncated by intValue, e.g. 7.9
	 * becomes 7. An output that comes back null, or has an unrecognised type, removes the field.
	 */
	void setOutParams(CallableStatement is) throws SQLException {
		Iterator it = this.getStoreDescriptor().iterator();
        int seq = 0;
		for (; it.hasNext();) {
            seq++;
			String[] descRow = (String[])it.next();
			String inOut = descRow[DESC_INOUT].toLowerCase();
			if (inOut.indexOf("out")>=0) {
				Object value = null;
                if (descRow[DESC_TYPE].toLowerCase().equals("num")) {
                    value = is.getBigDecimal(seq);
                    if (null!=value)
                        value = new Integer(((BigDecimal)value).intValue());
                }
                else if (descRow[DESC_TYPE].toLowerCase().equals("date")) {
                    value = is.getTimestamp(seq);
                } else if (descRow[DESC_TYPE].toLowerCase().equals("str")) {
                    value = is.getString(seq);
                }
                if (null!=value) {
					set(descRow[DESC_NAME], value);			
				}
				else remove(descRow[DESC_NAME]);
			}
		}
	}
	
	/**
	 * Keeps only characters with code 127 or below and returns null when none remain; e.g. "aé"
	 * gives "a", while "é" alone gives null.
	 */
	String filterInvalidChars(String instr) {
		if (instr==null) return null;
		StringBuffer ans1 = new StringBuffer();
		for (int i=0; i<instr.length(); i++) {
			if (instr.charAt(i)<=127) {
				ans1.append(instr.charAt(i));
			}
		}
		String ans = null;
		if (ans1.length()>0) ans = ans1.toString();
		return ans;
	}

	static String sqlEncode(String instr) {
		return SQLHelper.stringQuote(instr);
	}
	
	static String xmlDecode(String instr) {
		return HttpUtils.htmlDecode(instr);
	}
	
	static String xmlEncode(String instr) {
		return HttpUtils.htmlEncode(instr);
	}
    
    void remove(String name) {
        if (name!=null) {
            fields.remove(name);
        }
    }
}

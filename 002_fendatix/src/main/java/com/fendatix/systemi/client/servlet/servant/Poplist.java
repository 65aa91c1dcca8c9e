/*
 * Builds the option rows for a named select list, taking entries either from a literal two-column
 * array or from a SQL query. In the query form, QUERY[0] is the SQL, QUERY[1] the text column, and
 * QUERY[2] the value column. An optional QUERY[3] is either "_NMM_" or a separator that joins both
 * columns into text and value. Each doFill variant fills the parallel vectors dbvector and
 * dbcodevector, then stores an array of row maps under "list_"+NAME; each row map has "text",
 * "value" and a NAME+"_select" marker. The putback, putbackmem and putSelected methods rebuild
 * rows from those cached vectors, so a doFill must run before them.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.sql.SQLHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class Poplist implements ObjectInter {
	/**
	 *	Name of the current class.
	 */
	private static final String CLASS_ID = "Poplist";
	private String NAME;
	private String COLUMN;
	private String COLUMN2;
	/**
	 * Value to preselect; set by read or setDefaultValue and compared against option values.
	 */
	private String VALUE;
	boolean EDIT_FLAG;
	boolean LIT_FLAG;

	boolean XML_FLAG = false;
	/**
	 * Only ever set to true in this class, so once any fill marks a row selected it stays true for
	 * this object.
	 */
	boolean FOUND_FLAG = false;
	boolean COMBINE_FLAG = false;
	/**
	 * SQL text followed by column names and the optional separator or "_NMM_" marker.
	 */
	private String QUERY[];
	/**
	 * Literal entries; index 0 is the display text and index 1 the submitted value.
	 */
	private String ARRAY[][];
	/**
	 * Index-aligned display texts and option values from the last doFill, reused by the putback
	 * methods.
	 */
	Vector dbvector, dbcodevector;
	boolean SEQ_FLAG = false;
	/**
	 * Appended to NAME when reading request parameters; empty until setSequence is called.
	 */
	String SEQ_SUFFIX = "";

	Poplist(String name, String[] query) {
		NAME = name;
		QUERY = query;
		LIT_FLAG = false;
		XML_FLAG = false;	}

	/**
	 * The String parameter shadows the boolean field; the field becomes true when the string
	 * contains "_XML_".
	 */
	Poplist(String name, String[] query,String XML_FLAG) 
	{
		NAME = name;
		QUERY = query;
		LIT_FLAG = false;
		this.XML_FLAG = false;
		if(XML_FLAG.indexOf("_XML_")!=-1)
		{
			this.XML_FLAG = true;
		}
	}

	Poplist(String name, String[][] array) {
		NAME = name;
		ARRAY = array;
		LIT_FLAG = true;
		XML_FLAG = false;	}

	Poplist(String name, String[][] array,String XML_FLAG) {
		NAME = name;
		ARRAY = array;
		LIT_FLAG = true;
		if(XML_FLAG.indexOf("_XML_")!=-1)
			this.XML_FLAG = true;
	}

	Poplist(String name, String Column, String[] query) {
		NAME = name;
		COLUMN = Column;
		QUERY = query;
		LIT_FLAG = false;
		XML_FLAG = false;	}

	Poplist(String name, String Column, String[] query, String XML_FLAG) {
		NAME = name;
		COLUMN = Column;
		QUERY = query;
		LIT_FLAG = false;
		if(XML_FLAG.indexOf("_XML_")!=-1)
			this.XML_FLAG = true;
	}

	Poplist(String name, String Column, String Column2, String[] query) {
		NAME = name;
		COLUMN = Column;
		COLUMN2 = Column2;
		QUERY = query;
		LIT_FLAG = false;
		XML_FLAG = false;	}

	Poplist(String name, String Column, String[][] array) {
		NAME = name;
		COLUMN = Column;
		ARRAY = array;
		LIT_FLAG = true;
		XML_FLAG = false;
	}

	Poplist(String name, String Column, String[][] array, String XML_FLAG) {
		NAME = name;
		COLUMN = Column;
		ARRAY = array;
		LIT_FLAG = true;
		if(XML_FLAG.indexOf("_XML_")!=-1)
			this.XML_FLAG = true;
	}



	public boolean checkName(String name) {
		if(name.equals(this.NAME) ) return true;
		else return false;
	}

	/**
	 * Chooses the selected option from the current row of r, falling back to VALUE and then to
	 * empty. With "_NMM_" the match is made against display text instead of option value. Example:
	 * QUERY {sql, "name", "code"} gives mode 1, so each row's text is name and its value is code.
	 */
	public void doFill(HashMap map, ResultSet r, Connection dbConn)
	{
		String Column = null;
		String Column2 = null;
		String matchval = null;
 		ResultSet r1=null;
		PreparedStatement stmt=null;

		int mode=1; //0: text and value from one query column, 1: text and value from two columns
		boolean nameflag= false;
		String combinestr=null;
		if (!LIT_FLAG)
		{
			// A two-element query reuses its single column for both text and value (mode 0).
			if(QUERY.length==2)
			{
				Column = QUERY[1];
				mode=0;
			}
			else
			{
				Column = QUERY[1];
				Column2 =QUERY[2];
				mode=1;
			}
			// COMBINE_FLAG is a field, so a separator seen here stays in effect for later calls.
			if((QUERY.length==4)&&(QUERY[3].equals("_NMM_")))
			{
				COMBINE_FLAG =false;
				nameflag= true;
				Logger.debug(CLASS_ID, "Nameflag="+nameflag+", matchval="+matchval,null);
			}
			else
			{
				nameflag= false;
				if(QUERY.length==4)
				{
					COMBINE_FLAG = true;
					combinestr = QUERY[3];
				}
			}
		}
		try {
			if(!this.XML_FLAG)
			{
				// Reads the instance COLUMN and COLUMN2 from r, not the query's column names.
				if(COMBINE_FLAG==false)
					matchval = r.getString(COLUMN);
				else matchval = r.getString(COLUMN)+combinestr+r.getString(COLUMN2);
			}
			else
			{
				// Here COLUMN holds XML text, and the field named after this list supplies the
				// current value.
				NonSqlMetric ds = NonSqlMetric.createFromXml(r.getString(COLUMN));
				matchval = (String)ds.getField(NAME);
			}

		}
		catch (SQLException s) { map.put("err_alert", "Poplist:" + s); }
		catch (Exception e) { map.put("err_alert", e);}

		// value to mark as selected: the row's value, else the default, else empty
		String selectval = matchval != null ? matchval : VALUE != null ? VALUE : "";

		// Fresh vectors on each fill, so the putback methods see only this call's options.
		dbvector = new Vector();
		dbcodevector = new Vector();

		Vector listdata = new Vector();

		if (LIT_FLAG)
		{

			for (int idx = 0; idx < ARRAY.length; idx++ ) {
				dbvector.add(ARRAY[idx][0]);
				dbcodevector.add(ARRAY[idx][1]);
			}
		}
		else
		{
			try {
				stmt = dbConn.prepareStatement(QUERY[0]);
				r1 = stmt.executeQuery();
				while(r1.next()) {
					if(COMBINE_FLAG==false)
					{
						dbvector.add(r1.getString(Column));
						if(mode==1) {
							dbcodevector.add(r1.getString(Column2));
						}
						else(dbcodevector).add(r1.getString(Column));
					}
					else
					{
						// In combine mode text and value are identical, e.g. "DE" + "-" +
						// "Germany" gives "DE-Germany" for both.
						dbvector.add(r1.getString(Column)+combinestr+r1.getString(Column2));
							dbcodevector.add(r1.getString(Column)+combinestr+r1.getString(Column2));
					}
				}

			}
			catch (SQLException s) { map.put("err_alert", "Poplist:" + s); }
			catch (Exception e) { map.put("err_alert", e);}
			finally{
				SQLHelper.closeStatement(stmt);
				SQLHelper.closeResultSet(r1);
			}


		}




			// At most the first matching row is not guaranteed; every row equal to selectval gets
			// the marker.
			for(int i = 0; i < dbvector.size(); i++) {
				HashMap row = new HashMap();
				row.put("text",dbvector.elementAt(i));
				row.put("value", dbcodevector.elementAt(i));
				if(nameflag == false)
				{
					if (selectval.equals((String)dbcodevector.elementAt(i))) {
						row.put(NAME+"_select","selected");
						FOUND_FLAG = true;
					}
				}
				else
				{
					if (selectval.equals((String)dbvector.elementAt(i))) {
						row.put(NAME+"_select","selected");
						FOUND_FLAG = true;
					}
				}
				listdata.add(row);
			}

		// Templates read the list under "list_"+NAME; an empty result still stores a zero-length
		// array.
		HashMap[] hashlist = new HashMap[listdata.size()];
		listdata.copyInto(hashlist);
			map.put("list_"+NAME, hashlist);

	}


	/**
	 * When pbackFlag is true, no query runs; rows come from the vectors cached by an earlier fill
	 * and VALUE.
	 */
	public void doFill(HashMap map, Connection dbConn, boolean pbackFlag)
	{
		if(pbackFlag == false)
			doFill(map, dbConn);
		else
			putbackmem(map);
	}

	/**
	 * Without a current row, only VALUE decides the selection; "_NMM_" here just prevents
	 * combining.
	 */
	public void doFill(HashMap map, Connection dbConn)
	{
		int mode=1; //0: text and value from one query column, 1: text and value from two columns
		String Column = null;
		String Column2 = null;
 		ResultSet r=null ;
		PreparedStatement stmt=null;


		String combinestr=null;
		if (!LIT_FLAG)
		{
			if(QUERY.length==2)
			{
				Column = QUERY[1];
				mode=0;
			}
			else
			{
				Column = QUERY[1];
				Column2 =QUERY[2];
				mode=1;
			}
			if((QUERY.length==4)&&!(QUERY[3].equals("_NMM_")))
			{
				COMBINE_FLAG =true;
				combinestr = QUERY[3];
			}
		}

		dbvector = new Vector();
		dbcodevector = new Vector();

		Vector listdata = new Vector();

		if (LIT_FLAG)
		{
			for (int idx = 0; idx < ARRAY.length; idx++ ) {
				dbvector.add(ARRAY[idx][0]);
				dbcodevector.add(ARRAY[idx][1]);
			}
		}
		else
		{
			try {
				stmt = dbConn.prepareStatement(QUERY[0]);
				r = stmt.executeQuery();
				while(r.next()) {
					if(COMBINE_FLAG==false)
					{
						dbvector.add(r.getString(Column));
						if(mode==1) {
							dbcodevector.add(r.getString(Column2));
						}
						else(dbcodevector).add(r.getString(Column));
					}
					else
					{
						dbvector.add(r.getString(Column)+combinestr+r.getString(Column2));
							dbcodevector.add(r.getString(Column)+combinestr+r.getString(Column2));
					}
				}

			}
			catch (SQLException s) { map.put("err_alert", s); }
			catch (Exception e) { map.put("err_alert", e);}
			finally{
				SQLHelper.closeStatement(stmt);
				SQLHelper.closeResultSet(r);
			}
		}

		for(int i = 0; i < dbvector.size(); i++) {
				HashMap row = new HashMap();
				row.put("text",dbvector.elementAt(i));
				row.put("value", dbcodevector.elementAt(i));
				// A null VALUE leaves every row unselected.
				if(VALUE!=null && VALUE.equals((String)dbcodevector.elementAt(i)))
				{
					row.put(NAME+"_select","selected");
					FOUND_FLAG = true;
				}
				listdata.add(row);
			}


		HashMap[] hashlist = new HashMap[listdata.size()];
		listdata.copyInto(hashlist);
		map.put("list_"+NAME, hashlist);
	}

	public boolean validate(HttpServletRequest request, HashMap errhash)
	{
	      return true;
	}

	public boolean Found_Flag()
	{
		return this.FOUND_FLAG;
	}
	/**
	 * Unlike doFill, unmatched rows get an explicit empty marker, and FOUND_FLAG is left
	 * unchanged.
	 */
	public void putbackmem(HashMap map)
	{
			String putb = null;
			Vector listdata = new Vector();
			putb = VALUE;
			int num=dbvector.size();
			for(int i = 0; i < num; i++) {
				HashMap row = new HashMap();
				row.put("text",dbvector.elementAt(i));
				row.put("value", dbcodevector.elementAt(i));
				if(putb!=null && putb.equals((String)dbcodevector.elementAt(i)))
				{
					row.put(NAME+"_select","selected");
				}
				else row.put(NAME+"_select","");
				listdata.add(row);
			}
		HashMap[] hashlist = new HashMap[listdata.size()];
		listdata.copyInto(hashlist);
			map.put("list_"+NAME, hashlist);
	}

	/**
	 * Same as putbackmem but selects the given value instead of VALUE.
	 */
	public void putSelected(HashMap map, String value)
	{
			String putb = null;
			Vector listdata = new Vector();
			putb = value;
			int num=dbvector.size();
			for(int i = 0; i < num; i++) {
				HashMap row = new HashMap();
				row.put("text",dbvector.elementAt(i));
				row.put("value", dbcodevector.elementAt(i));
				if(putb!=null && putb.equals((String)dbcodevector.elementAt(i)))
				{
					row.put(NAME+"_select","selected");
				}
				else row.put(NAME+"_select","");
				listdata.add(row);
			}
		HashMap[] hashlist = new HashMap[listdata.size()];
		listdata.copyInto(hashlist);
			map.put("list_"+NAME, hashlist);
	}

	/**
	 * Selects by the first submitted value of NAME+SEQ_SUFFIX and also puts the matching display
	 * text into map under NAME.
	 */
	public void putback(HttpServletRequest req, HashMap map)
	{
			String[] putb = UnicodeHelper.getStringParameterValues(req, NAME+SEQ_SUFFIX);
			Vector listdata = new Vector();
			int num=dbvector.size();
			for(int i = 0; i < num; i++) {
				HashMap row = new HashMap();
				row.put("text",dbvector.elementAt(i));
				row.put("value", dbcodevector.elementAt(i));
				if(putb!=null && putb[0].equals((String)dbcodevector.elementAt(i)))
				{
					row.put(NAME+"_select","selected");
					map.put(NAME, dbvector.elementAt(i));
				}
				else row.put(NAME+"_select","");
				listdata.add(row);
			}
		HashMap[] hashlist = new HashMap[listdata.size()];
		listdata.copyInto(hashlist);
			map.put("list_"+NAME, hashlist);
	}

	/**
	 * Ignores colname and returns the single stored VALUE.
	 */
	public Object getStoredValue(String colname)
	{
		return (Object)VALUE;
	}

	public void putValue(HashMap map, String prefix)
	{
	}

	/**
	 * Returns the first value of paramName+SEQ_SUFFIX, or null when the parameter is absent.
	 */
	public Object getValue(HttpServletRequest req, String paramName)
	{
			String querystring = null;
			String[] queryarray;

			queryarray = UnicodeHelper.getStringParameterValues(req, paramName+SEQ_SUFFIX);

			if(queryarray != null) querystring = queryarray[0];
			return (Object)querystring;
	}

	/**
	 * An absent parameter sets VALUE to null, replacing any default from setDefaultValue.
	 */
	public void read(HttpServletRequest req)

	{
		String[] queryarray;

		queryarray = UnicodeHelper.getStringParameterValues(req, NAME+SEQ_SUFFIX);


		if(queryarray != null) VALUE = queryarray[0];
		else VALUE = null;
	}

	public String getName()
	{
		return NAME;
	}
	public boolean isXML()
	{
		return false;
	}
	public boolean isMISC()
	{
		return false;
	}
	public boolean isPARAM()
	{
		return false;
	}
	/**
	 * Unlike isXML, which always returns false, this reflects whether the list reads its current
	 * value from XML.
	 */
	public boolean isXMLfield()
	{
		if(this.XML_FLAG)
			return true;
		else return false;
	}
	/**
	 * Lets repeated copies of a list read distinct parameters, e.g. NAME "country" with i=2 reads
	 * "country2".
	 */
	public void setSequence(int i)
	{
		SEQ_FLAG = true;
		SEQ_SUFFIX = ""+i;
	}

	// Setter method
	public void setDefaultValue(String inString){

		// Used as the preselected value until read overwrites it.
		VALUE = inString;
	}

}

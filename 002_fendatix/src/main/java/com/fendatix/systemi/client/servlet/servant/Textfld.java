package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.util.StringFormat;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/** 
*	Text field implementing ObjectInter: processes the HashMap data
*	and interacts with the html page.
*/

public class Textfld implements ObjectInter
{
	/*Name => name of textfield
	 *COLUMN => binding database column*/
	private final static String CLASS_ID = "Textfld";
	
	public String  NAME;
	public String  COLUMN;
    /*VALUE is used to hold data retrieved from db*/
	public String  VALUE;
	/*XML_NAME is used to hold xml tag*/
	String  XML_NAME;	
	/*EDIT_FLAG is used to indicate this textfield needs update relation   default true*/
	boolean EDIT_FLAG;
	/*REQ_FLAG is used to indicate this textfield mustn't be null default false*/
	boolean REQ_FLAG;	
	boolean NUM_FLAG =false;
    /*default is not xml field*/
	boolean XML_FLAG = false;    
	/*POS_FLAG is used to indicate this textfield must be positive*/
	boolean POS_FLAG;
    /*default allow zero number*/
	boolean NON_ZERO_FLAG = false;
	/*PASS_FLAG is for password field*/
	boolean PASS_FLAG;
	/*NODOT_FLAG is used when dot allowed to replace null*/
	boolean NODOT_FLAG = false;
	/*NULL_FLAG is used when dot NOT allowed to replace null*/
	boolean NULL_FLAG = false;
    /*SEQ_FLAG and SEQ_SUFFIX is for multichars Repetition Wrapper to get param*/
	boolean SEQ_FLAG = false;
	String SEQ_SUFFIX = "";
	
    /*Constructor without an explicit xml tag name*/
	Textfld(String name,String column,String validation){
		this(name,column,validation, null);
	}

    /**
     * Each flag is set only when its marker, such as "_REQ_", appears somewhere in the validation
     * string. For example, "_REQ_NUM_" gives required plus numeric. This constructor binds a
     * column and enables editing.
     */
    Textfld(String name,String column,String validation, String xml_name){
        NAME=name;
		COLUMN=column;
		VALUE=null;
		EDIT_FLAG = true;

		if(validation.indexOf("_REQ_")!=-1)
           REQ_FLAG = true;
        else
           REQ_FLAG = false;

		if(validation.indexOf("_PWD_")!=-1)
            PASS_FLAG = true;
        else
            PASS_FLAG = false;

		if(validation.indexOf("_NUM_")!=-1)
           NUM_FLAG = true;
        else
           NUM_FLAG = false;

        // This check must come after the "_NUM_" check, or that check would reset NUM_FLAG to
        // false for a "_POS_" field.
        if(validation.indexOf("_POS_")!=-1){
            POS_FLAG = true;
            NUM_FLAG = true; //to avoid more configuration, auto set NUM_FLAG=true as well
        }
		else
            POS_FLAG = false;

        if(validation.indexOf("_XML_")!=-1){
            XML_FLAG = true;
            // When no xml tag name is given, the field name is used as the tag.
            XML_NAME = xml_name;
            if(XML_NAME==null) XML_NAME=name;
        }
		else
            XML_FLAG = false;

		if(validation.indexOf("_NDT_")!=-1)
            NODOT_FLAG = true;
		else
            NODOT_FLAG = false;

		if(validation.indexOf("_NMY_")!=-1)
            NULL_FLAG = true;
		else
            NULL_FLAG = false;

		if(validation.indexOf("_NOZ_")!=-1)
            NON_ZERO_FLAG = true;
		else
            NON_ZERO_FLAG = false;
	}

	/**
	 * This constructor has no bound column and editing is disabled. XML_NAME is never set here,
	 * and "_NDT_" is not read, so NODOT_FLAG stays false.
	 */
	Textfld(String name, String validation)
	{
        NAME=name;
		VALUE=null;
		COLUMN=null;
		EDIT_FLAG = false;

		//1 -- REQ
		if(validation.indexOf("_REQ_")!=-1)
            REQ_FLAG = true;
        else
            REQ_FLAG = false;
		//4 -- PASSWORD
		if(validation.indexOf("_PWD_")!=-1)
            PASS_FLAG = true;
        else
            PASS_FLAG = false;
		//2 -- NUM
		if(validation.indexOf("_NUM_")!=-1)
            NUM_FLAG = true;
        else
            NUM_FLAG = false;

		if(validation.indexOf("_POS_")!=-1){
            POS_FLAG = true;
            NUM_FLAG = true; //to avoid more config, auto change NUM_FLAG=true as well
        }else
            POS_FLAG = false;

		if(validation.indexOf("_XML_")!=-1)
            XML_FLAG = true;
        else
            XML_FLAG = false;

		if(validation.indexOf("_NMY_")!=-1)
            NULL_FLAG = true;
		else
            NULL_FLAG = false;

		if(validation.indexOf("_NOZ_")!=-1)
            NON_ZERO_FLAG = true;
		else
            NON_ZERO_FLAG = false;
	}

	public boolean checkName(String name)
	{
		if(name.equals(NAME)) return true;
		else return false;
	}

	public void doFill(HashMap data, ResultSet rset, Connection con)
	{
		try{
			if(!PASS_FLAG){
				if(!XML_FLAG){
					// A missing column or a null value gives a null VALUE. A lone "." also becomes
					// null, but only when NODOT_FLAG is set.
					if(COLUMN!=null && rset.getString(COLUMN)!=null && !(rset.getString(COLUMN).equals(".") && NODOT_FLAG))
	            		VALUE=rset.getString(COLUMN);
	            	else
	                	VALUE=null;
	            }else{
	            	NonSqlMetric metric = NonSqlMetric.createFromXml(rset.getString(COLUMN));
	            	Object metricField = metric.getField(XML_NAME);
	            	// Non-string XML field values are converted with toString, so VALUE is always
	            	// a String or null.
	            	if(metricField!=null && !(metricField instanceof String))
	            		metricField = metricField.toString();
	                VALUE=(String)metricField;
	            }
	        }else{
            	// For a password column holding null, VALUE is not assigned here and keeps
            	// whatever it held before.
            	if(!XML_FLAG){
	            	if(rset.getString(COLUMN)!=null)
	            		VALUE=(String)(new StringFormat()).parseObject(rset.getString(COLUMN));
	            }else{
	            	NonSqlMetric metric = NonSqlMetric.createFromXml(rset.getString(COLUMN));
	                VALUE=(String)(new StringFormat()).parseObject((String)metric.getField(XML_NAME));
	            }
	        }
        }catch(SQLException ex){
            // Failures are recorded under "err_alert" rather than thrown. The field is still
            // written to data below.
            data.put("err_alert",ex);
        	Logger.debug(CLASS_ID, "sql exception:" + ex, null);
        }catch(Exception e){
            data.put("err_alert",e);
            Logger.debug(CLASS_ID, "exception:" + e, null);
        }
        Logger.debug(CLASS_ID, "NAME:" + NAME + "/" + XML_NAME + "; VALUE=" + (PASS_FLAG ? "****" : VALUE), null);
        data.put(NAME,VALUE);
        
    }

	public void doFill(HashMap data,Connection con)
	{
		data.put(NAME,null);
	}

	/*Validate Format for insert/update*/
	public boolean validate(HttpServletRequest req,HashMap result)
	{
		// SEQ_SUFFIX is empty unless setSequence was called. For example, "qty" after
		// setSequence(3) reads parameter "qty3". Only the first value is checked.
		String[] array = UnicodeHelper.getStringParameterValues(req,NAME+SEQ_SUFFIX);

		// An empty value skips the numeric check, so an optional numeric field may be left blank.
		// The numeric error takes precedence over the required error.
		if((array!=null && !array[0].equals("")) && NUM_FLAG && !ifInt(array[0]) ){
            result.put(NAME+"_err", "*");
            return false;
    	}

		if(REQ_FLAG){
			if(array==null || array[0].equals("")){
        		result.put(NAME+"_err", "*");
        		return false;
        	}
    	}

       // An empty marker replaces any error marker left by an earlier failed check.
       result.put(NAME+"_err", "");
       return true;
	}
	
	/**
	 * Only text that Integer.parseInt accepts passes. "12" passes, while "1.5" and "3000000000"
	 * fail. Zero fails under NON_ZERO_FLAG and negatives fail under POS_FLAG, so POS_FLAG alone
	 * still accepts zero.
	 */
	boolean ifInt (String nume){
		try{
			int val = Integer.parseInt(nume);
			if(NON_ZERO_FLAG && val==0) return false;
			if(POS_FLAG && val<0) return false;
			return true;
		}catch(NumberFormatException nfe){
			return false;
		}
	}

	/*putback from Memory*/
	public void doFill(HashMap html_data, Connection con,boolean in_out)
	{
		// When in_out is false the entry is set to null; when it is true the stored VALUE is
		// written back.
		if(!in_out)
	 		doFill(html_data,con);
		else
	  		putbackmem(html_data);
	}

	public void putbackmem(HashMap html_data)
	{
		html_data.put(NAME,VALUE);
    }
    
    /*read from html*/
    public void read(HttpServletRequest req)
    {
		String[] array = UnicodeHelper.getStringParameterValues(req,NAME+SEQ_SUFFIX);

		// A missing parameter clears VALUE to null.
		if(array != null)
            VALUE = array[0];
        else
            VALUE = null;
    }
    
    /* putback to html*/
    public void putback(HttpServletRequest req,HashMap result)
    {
		String[] array = UnicodeHelper.getStringParameterValues(req,NAME+SEQ_SUFFIX);

           // A missing parameter leaves result unchanged.
           if(array != null)
        	result.put(NAME,array[0]);
    }

    /* Overide old Value*/
	public void putValue(HashMap html_data, String value)
	{
		VALUE=value;
		html_data.put(NAME,VALUE);
    }

	/**
	 * The NAME argument shadows the field, so the lookup uses the argument plus SEQ_SUFFIX.
	 * Password input is passed through StringFormat.format, and null is returned when the
	 * parameter is absent.
	 */
	public Object getValue(HttpServletRequest req,String NAME){
	    Object value = null;
	    
            String[] array = UnicodeHelper.getStringParameterValues(req, NAME+SEQ_SUFFIX);
            if (this.PASS_FLAG) {
               if (array != null)
                   value = (new StringFormat()).format(array[0]);
               else
            	   value = null;
            }else if (array != null)
            	value = array[0];
            
            if (array != null)
               return value;
            else
               return null;
	}
	
	/**
	 * The NAME argument is not used. Password values are formatted, and the result is null
	 * whenever VALUE is null.
	 */
	public Object getStoredValue(String NAME){
	    Object value = null;
	    
	            if (this.PASS_FLAG) {
	               if (VALUE != null)
	                   value = (new StringFormat()).format(VALUE);
	               else
	            	   value = null;
	            }else
	            	value = VALUE;
	            
	            if (VALUE != null)
	               return value;
	            else
	               return null;
		}
	
	/*Returns the Name of the field uniquely identifying it*/
	public String getName() {
		return NAME;
	}
	
	/**
	 * This always returns false, even for XML fields; isXMLfield reports XML_FLAG.
	 */
	public boolean isXML() {
		return false;
	}
	
	public boolean isMISC() {
		return false;
	}
	
	public boolean isXMLfield(){
		return XML_FLAG;
	}
	
	/**
	 * The suffix is the decimal sequence number, appended to NAME for every request parameter
	 * lookup.
	 */
	public void setSequence (int seq){
		SEQ_FLAG = true;
		SEQ_SUFFIX = seq+"";
	}
	
	public boolean isPARAM(){
		return false;
	}
	
	/**
	 * To implement ObjectInter
	 */
	public boolean Found_Flag() {
		return true;
	}
}

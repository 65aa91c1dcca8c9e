/*
 * Models a hidden form field that holds one string value, or with the _2DA_ flag a two-column
 * table, and copies it into a page map under its name and under the name with a leading dot. The
 * constructor's flag string picks the value's source: a literal given at construction, a
 * result-set column, or a named field of an XML document stored in that column. doFill loads from
 * that source; read, putback and getValue take the value from the request parameter named by the
 * name plus the suffix from setSequence. converttoarray and putinstring turn the table into its
 * encoded string and back.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.ObjectInter;
import com.fendatix.systemi.server.component.NonSqlMetric;
import com.fendatix.systemi.util.StringFormat;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

public
class Hiddenv implements ObjectInter
{
	//constants
	private static final String CLASS_ID	=	"Hiddenv";	

    //properties
    private String NAME;
    private String COLUMN = null;
    private String VALUE = null;
    private String [][] D2_VALUE = null;
    boolean XML_FLAG=false;
    boolean D2_FLAG=false;
    boolean LIT_FLAG;
    boolean PASS_FLAG;
    boolean NODOT_FLAG=false;
    
    boolean SEQ_FLAG=false;
    String SEQ_SUFFIX="";

    
    //--------------------
    //constructor
    //--------------------
    Hiddenv( String name, String column, String lit_flag)
    {
		this.NAME = name;
        // Each flag is found as a substring, so one string such as "_LIT__PWD_" sets several flags
        // at once; a null flag string throws NullPointerException here.
        if (lit_flag.indexOf("_LIT_") !=-1 ) 
            this.LIT_FLAG = true;
        else
            this.LIT_FLAG = false;
        
        // With _LIT_ the column argument is the fixed value itself and COLUMN stays null, so
        // doFill publishes that value without touching the result set.
        if (LIT_FLAG==false)
            this.COLUMN =column;
        else
            this.VALUE =column;
        if (lit_flag.indexOf("_PWD_") !=-1 ) 
            this.PASS_FLAG = true;
        else
            this.PASS_FLAG = false;      
            
        if (lit_flag.indexOf("_XML_") !=-1 ) 
            this.XML_FLAG = true;
        else
            this.XML_FLAG = false;  
            
        if (lit_flag.indexOf("_2DA_") !=-1 ) 
            this.D2_FLAG = true;
        else
            this.D2_FLAG = false;      
            
        if (lit_flag.indexOf("_NDT_") !=-1 ) 
            this.NODOT_FLAG = true;
        else
            this.NODOT_FLAG = false;      
            
            
    }
	
    /**
     * Only the name is set, with no column and no flags, so the value arrives through putValue or
     * read.
     */
    Hiddenv( String name )
    {
		this.NAME = name;
        this.LIT_FLAG = false;
    }
    
	//--------------------
	//operations
	//--------------------
    //abstracted equals;
    public boolean checkName(String testName)
    {
        if ( testName.equals(NAME) ){
            return true;
        }
        else
            return false;
    }
    public void doFill(HashMap h_map,ResultSet res_set, Connection conn)
    {
        if (LIT_FLAG==false)
            try{ 
                if(XML_FLAG==false){
                    // A null column yields a null value, and so does the text "." when _NDT_ is
                    // set; any other text, "." included without _NDT_, is kept.
                    if ( (res_set.getString(COLUMN)!=null) && 
                        !(res_set.getString(COLUMN).equals(".") && NODOT_FLAG==true) )
                        this.VALUE=res_set.getString(COLUMN);
                    else
                        this.VALUE=null;
                }else{
                    
                    //XML VALUE
                    if(D2_FLAG==false){
                        // The column's text is parsed by NonSqlMetric and the field named after
                        // this object is taken; if that field is not a String the cast throws, and
                        // the catch below records it under err_alert.
                        this.VALUE=(String)(NonSqlMetric.createFromXml(res_set.getString(COLUMN))).getField(NAME);
                    }else{
                        // For a table the array is kept for getStoredValue, and VALUE holds its
                        // encoded string so the map entries are still strings.
                        this.D2_VALUE= (String[][])(NonSqlMetric.createFromXml(res_set.getString(COLUMN))).getField(NAME);
                        this.VALUE=putinstring(D2_VALUE);                       
                    }
                }
    			// _PWD_ values go through StringFormat.parseObject on the way in, while getValue
    			// applies StringFormat.format on the way out.
    			if (PASS_FLAG)
    				this.VALUE=(String) (new StringFormat()).parseObject(VALUE);
                // If an exception is caught, neither key is written, so the map keeps whatever it
                // held for this name before.
                h_map.put(NAME, VALUE );
                h_map.put("."+NAME, VALUE );
            }catch(SQLException e) { h_map.put("err_alert", e ); }
        catch(Exception e) { h_map.put("err_alert", e ); }
        else{
            h_map.put(NAME, VALUE );
            h_map.put("."+NAME, VALUE );}
    }
    
    public void putValue(HashMap h_map,String value)
    {
         this.VALUE=value;
         h_map.put(NAME, VALUE );
         h_map.put("."+NAME, VALUE );
    }
    /**
     * id_in_memory picks between two routes that, in this class, write the same two entries from
     * the stored value.
     */
    public void doFill(HashMap h_map, Connection conn,boolean id_in_memory)
    {
        if(!id_in_memory)
            doFill(h_map,  conn);
        else
            putbackmem(h_map);
    }
    public void doFill(HashMap h_map, Connection conn) 
    {
        h_map.put(NAME, VALUE );
        h_map.put("."+NAME, VALUE );
    }
    
    
    public boolean validate(HttpServletRequest request, HashMap h_map)
    {
        
        return true;
    }
    
    public void putbackmem(HashMap h_map)
    {
        h_map.put(NAME, VALUE );
        h_map.put("."+NAME, VALUE );
    }

    /**
     * The parameter name is the field name plus the sequence suffix, so name "amt" after
     * setSequence(3) reads "amt3"; only the first value is kept, and an absent parameter clears
     * the value.
     */
    public void read(HttpServletRequest request){
        String[] input = UnicodeHelper.getStringParameterValues(request, NAME+SEQ_SUFFIX);
    	if (input!=null)
            VALUE = input[0];
    	else
            VALUE = null;
    }
    
    public void putback(HttpServletRequest request, HashMap h_map)
    {
        String[] input = UnicodeHelper.getStringParameterValues(request, NAME+SEQ_SUFFIX);
        // Unlike read, this does not change the stored value, and when the parameter is absent
        // only the plain key is written, leaving the dotted key as it was.
        if(input!=null){
            h_map.put(NAME, input[0]);
            h_map.put("."+NAME, input[0] );
        }else{
            //hid v not refreshed in form;
            h_map.put(NAME, VALUE );
        }
    }
    
    public Object getStoredValue(String req_key)
    {
        if (D2_FLAG==false)
            return VALUE;
        else
            return D2_VALUE;
    }
    
    /**
     * The parameter is looked up by req_key rather than by the field's own name, and in table mode
     * a present parameter also replaces the stored array.
     */
    public Object getValue(HttpServletRequest request, String req_key)
    {
        String[] input = UnicodeHelper.getStringParameterValues(request, req_key+SEQ_SUFFIX);
        if (D2_FLAG==false){
            if (PASS_FLAG){
                if (input!=null)
                    return (new StringFormat ()).format(input[0]);
                else
                    return(new StringFormat ()).format(this.VALUE); 
            }else{
                if (input!=null)
                    return input[0];
                else
                    return this.VALUE;
            }
        }
        else{
            if (input!=null){
                D2_VALUE=converttoarray(input[0]);
                return D2_VALUE; 
            }else{
                return D2_VALUE;
            }
        } 
     }
    
    
    /**
     * Splits rows on the cent sign and fields on the pound sign. Decoded "¢a£b¢c£d¢" gives
     * {{"a","b"},{"c","d"}}. A row without a pound sign throws.
     */
    public String[][] converttoarray(String HEADER)
    {
    	if(HEADER==null)
    		return null;
         /*
          *no header  
          */
        Logger.debug(CLASS_ID,"The HEADER string is "+HEADER, null);
        // An empty string, or a single encoded cent sign that marks an empty table, gives null
        // instead of a zero-row array.
        if (HEADER.equals("")|| HEADER.equals(Bringparammetricpopup.replacewithencoded("\u00A2"))){
            return null;
        }else{
            //HEADER reading
            StringTokenizer st = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(HEADER), "\u00A2");
            // A first pass counts the rows to size the array; StringTokenizer skips empty tokens,
            // so repeated or leading cent signs add no empty rows.
            int count=0;
            while(st.countTokens()>0){
                st.nextToken();
                count++;
            }
            Logger.debug(CLASS_ID,"The HEADER string length is "+count, null);
            String[][] HEADER_FIELD=new String[count][2]; 
            StringTokenizer st1 = new StringTokenizer(Bringparammetricpopup.replacewithdecoded(HEADER), "\u00A2");
            int i=0;
            while(st1.countTokens()>0){
                String next = st1.nextToken();
                // Text before the first pound sign is the key, and text up to a second pound sign
                // or the end is the value, so "a£b£c" gives {"a","b"} and drops "c".
                int sep = next.indexOf("\u00A3");
                String oj = next.substring(0, sep);
                int end = next.indexOf("\u00A3", sep+1);
                String next1 = (end==-1) ? next.substring(sep+1) : next.substring(sep+1, end);
                Logger.debug(CLASS_ID,"The INSIDE values of the HEADER are "+oj+" next="+next1, null);
                HEADER_FIELD[i][0]=oj;
                HEADER_FIELD[i][1]=next1;
                i++;
            }
            
            for (int k=0;k<HEADER_FIELD.length;k++)
                Logger.debug(CLASS_ID, "The values of the HEADER are "+HEADER_FIELD[k][0]+" next="+HEADER_FIELD[k][1], null);
            return HEADER_FIELD;
        }
    }
  
   /**
    * Inverse of converttoarray: {{"a","b"},{"c","d"}} gives the encoded form of "¢a£b¢c£d¢", a
    * zero-row array gives "", and null gives null.
    */
   public String putinstring(String[][] hdvals){
       String joined_string="";
       if(hdvals==null)
    	   return null;
       if (hdvals.length>0)
           joined_string=Bringparammetricpopup.replacewithencoded("\u00A2");
        for (int i=0;i<hdvals.length;i++) {
            String object= hdvals[i][0];
            joined_string = joined_string+object;
            object=hdvals[i][1];
            joined_string = joined_string+Bringparammetricpopup.replacewithencoded("\u00A3")+object;
            joined_string=joined_string+Bringparammetricpopup.replacewithencoded("\u00A2");
        }
        return joined_string;
   } 
  
    public String getName(){
        return this.NAME;
    }
    
    /**
     * Always false for this field; isXMLfield reports the _XML_ flag instead.
     */
    public boolean isXML(){
        return false;
    }
    public boolean isMISC(){
        return false;
    }
    public boolean isXMLfield(){
        if (this.XML_FLAG)
            return true;
        else
            return false;
    }
    public boolean isPARAM(){
        return false;
    }
    
     public boolean Found_Flag()
     {
    	 return true;
     }
    
    /**
     * The suffix is appended to the parameter names used by read, putback and getValue, which lets
     * several copies of one field sit on one form.
     */
    public void setSequence(int sequence)
    {
        SEQ_FLAG=true;
        SEQ_SUFFIX=sequence+"";
    }

}

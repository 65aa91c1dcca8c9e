/*
 * Models a placeholder field that reports itself as XML and ignores the result set, the request
 * and the page map in every fill, read and putback call. Its one value is set through putValue and
 * returned unchanged by getStoredValue and getValue.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.systemi.client.interfaces.ObjectInter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public
class Hiddenx implements ObjectInter
{
	//constants
	private static final String CLASS_ID	=	"Hiddenx";	

    //properties
    private String NAME;
    private String COLUMN = null;
    private String VALUE = null;
    /**
     * Never set to true in this class, so isXMLfield always returns false.
     */
    boolean XML_FLAG=false;
    boolean LIT_FLAG;
    
    //--------------------
    //constructor
    //--------------------
    Hiddenx( String name)
    {
		this.NAME = name;	        
    }
    
	//--------------------
	//operations
	//--------------------
    //abstracted equals;
    public boolean checkName(String testName){
        if ( testName.equals(NAME) ){
            return true;
        }
        else
            return false;
    }
    public void doFill(HashMap h_map,ResultSet res_set, Connection conn){}
    
    /**
     * Unlike Hiddenv, the value is only stored, and no map entries are written.
     */
    public void putValue(HashMap h_map,String value){ this.VALUE=value; }
    public void doFill(HashMap h_map, Connection conn,boolean id_in_memory) {
    }
    public void doFill(HashMap h_map, Connection conn) {}
    
    
    public boolean validate(HttpServletRequest request, HashMap h_map){
        
        return true;
    }
    
    public void putbackmem(HashMap h_map){
    }

    public void read(HttpServletRequest request){
     }
    
    public void putback(HttpServletRequest request, HashMap h_map)
    {}
    
    public Object getStoredValue(String req_key){
            return VALUE;
    }
    /**
     * Both the request and the key are ignored, so this always matches getStoredValue.
     */
    public Object getValue(HttpServletRequest request, String req_key){
            return this.VALUE;
    } 
    public String getName(){
        return this.NAME;
    }
    
    /**
     * The only kind test that answers true, which sets this field apart from Hiddenv.
     */
    public boolean isXML(){
        return true;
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
    public void setSequence(int sequence)
    {
      //nothing
    }

    @Override
    public boolean Found_Flag() {
        return true;
    }
    
}

package com.fendatix.systemi.client.interfaces;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public interface ObjectInter {
    boolean checkName(String nameGiven);
    
    String getName();
    
    //Fill 2 rs structure
    void doFill(HashMap request_passed,ResultSet rs,Connection con);
    
    void doFill(HashMap request_passed, Connection con, boolean overlap);
    //Validate - Returns True if any of the objects has changed(Present/Absent)
    // - stores value into
    //HashMap with Key = this.name, Value = _dataObject.
    boolean validate(HttpServletRequest request,HashMap request_passed);
    //Put the _value into the relevant _fields.
    void putback(HttpServletRequest request,HashMap request_passed);
    //Read values from the flow
    void read(HttpServletRequest request);
    
    //* Get the value of the field tag in request.
    Object getValue(HttpServletRequest request,String fieldTag);//Maybe raw, allows nulls.
    /**
     * Get the stored value from _dataObject.
     */
    Object getStoredValue(String prefix);
    
    boolean Found_Flag();
    
    boolean isXML();
    
    boolean isPARAM();
    
    boolean isMISC();
    
    boolean isXMLfield();
    
    void putValue(HashMap request_passed, String fieldType);
    
    void setSequence(int i);
}

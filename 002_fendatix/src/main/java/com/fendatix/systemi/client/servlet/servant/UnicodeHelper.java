/*
 * Reads request parameters and re-decodes them: each value's ISO-8859-1 bytes are decoded with the
 * CHARACTER_SET property, default iso-8859-1, and the result is trimmed. The charset is loaded
 * lazily on the first call from either method.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.server.common.Controller;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

public class UnicodeHelper
{
    private static final String CLASS_ID = "UnicodeHelper";
    private static String charSet = "iso-8859-1";
    private static boolean charSetFlag = false;

    public UnicodeHelper()
    {
    }

    public static String[] getStringParameterValues(HttpServletRequest req, String paramName)
    {
        if(charSetFlag == false)
            setCharSet();

	String parms[] =  req.getParameterValues(paramName);
	String str[] = null;
        if(parms != null)
	{  str = new String[parms.length];
	    for(int ii = 0; ii < parms.length; ii++)
	    {
	       try
	       {
	           // Blank values are returned trimmed without re-decoding. If the charset is
	           // unsupported, the trimmed original is used.
	           str[ii] = parms[ii].trim().length() == 0 ? parms[ii].trim() : new String(parms[ii].getBytes("iso-8859-1"),charSet).trim();
	       }catch(UnsupportedEncodingException e)
	       {
	           str[ii] = parms[ii].trim();
	       }

	    }	 
	    return str;
	}
	// Null here means the parameter is absent.
	return parms;  
    }

    public static String getStringParameterValue(HttpServletRequest req, String paramName)
    {
 
        String parm = req.getParameter(paramName);

        if(charSetFlag == false)
            setCharSet();

	if(parm != null)
	{
	    try
            {
 	        parm = new String(parm.getBytes("iso-8859-1"),charSet).trim();
		return parm;
	    }catch(UnsupportedEncodingException e)
	    {
		parm = parm.trim();
		return parm;
	    }
        }
        return null;	
	
    }

    /**
     * Repeat calls only redo the same work: each reads the same property and sets the flag last.
     */
    private static synchronized void setCharSet(){
	

	String cs = Controller.getProperties().getProperty("CHARACTER_SET");

 	if(cs == null)
        {
	    cs = "iso-8859-1";
	}
	charSet = cs;
        Logger.info(CLASS_ID, "charset :" + charSet, null); 
        charSetFlag = true;
    }

}

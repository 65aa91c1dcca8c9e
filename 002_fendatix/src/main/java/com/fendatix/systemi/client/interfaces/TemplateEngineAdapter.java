package com.fendatix.systemi.client.interfaces;

import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public interface TemplateEngineAdapter {
	//The name of the variable that is set in the context to be equal to the main template
	public static final String MAIN_TEMPLATE_VAR_NAME = "main_template";
	
	/**
	 * Called just after creation of the template engine adapter
	 */
	public void init(Controller controller);
		
	/**
     * @return Whether the class will be responsible for returning the template e.g. SystemIVelocityEngine.generateResult()
     */

    public boolean canProcessTemplate(String templ);

    /**
	 * Returns whether this is the default template engine.  Only the adapter(s) 
	 * for the default template engine will be able to find templates which 
	 * do not have any extension.  Only one adapter can return true here.
	 */
	public boolean isDefault();
	
	/**
     * Process a template and write the result to the passed Writer
     *

     * @param strTemplate 	The name of the template
     * @param strLocation 	The location of the template (directory, file name, blob id etc.)
     * @param mTemplateData	A HashMap of String,Object key/value pairs to be passed into the context that the vars can use.
     * @param out Outputstream to write to
     * @param     strEncoding The encoding of the template
     * @param     strBlobType The mime type of the template e.g: text/html
     * @param     locale Locale to use for processing of the template
     * @param     tzone    TimeZone to use for processing the template
     * @throws IOException
     */
    public void generateResult(String strTemplate, String strLocation, Map mTemplateData,
                                    Writer out, String strEncoding, String strBlobType,
                                    Locale locale, TimeZone tzone) throws IOException;

        /**
     * Process a template and return the result
     *

     * @param strTemplate       The name of the template
     * @param strLocation       The location of the template (directory, file name, blob id etc.)
     * @param mTemplateData     A HashMap of String,Object key/value pairs to be passed into the context that the vars can use.
     * @return String to be written to browser
     * @throws IOException
     */
	public String generateResult(String strTemplate, String strLocation, Map mTemplateData,
                                   String strEncoding, String strBlobType,
                                   Locale locale, TimeZone tzone) throws IOException;
}

/*
 * Lets Substitutor serve as a template engine. init must run first: it stores the controller's
 * private properties, which both render calls pass on, and initialises Substitutor. The adapter
 * claims any name containing ".ht" and reports itself as a default engine.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.server.common.Controller;

import java.io.IOException;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public class SubstitutorAdapterImpl implements TemplateEngineAdapter {

	/** Controller properties */
	protected Properties properties;
	
	/** SubstitutorAdapterImpl Class Identifier*/
	private static final String CLASS_ID = "SubstitutorAdapterImpl";	

	public void init(Controller controller) {
		this.properties = controller.getPrivateProperties();
		Substitutor.init(controller);
	}

	
	public boolean canProcessTemplate(String templateName) {
		// The dot is escaped, so "page.html" and "x.htm" match while "notes.txt" does not.
		return templateName.matches(".*\\.ht.*");
	}

	
	public boolean isDefault() {
		return true;
	}

	
	public void generateResult(String templateName, String serverSideRoot, Map context, Writer out, String mainTemplateName, String metaContext, Locale locale, TimeZone timeZone) throws IOException {
		if(mainTemplateName != null){
			// With mainTemplateName "frame.htm" and templateName "body.htm", the context gets
			// main_template=body.htm, and frame.htm is rendered with no further main template.
			Object old = context.put("main_template", templateName);
			if(old!=null) Logger.warning(CLASS_ID, "main_template was defined in context, and replaced by "+templateName, null);
			templateName = mainTemplateName;
			mainTemplateName = null;
		}
		Substitutor.substitute(out, templateName, context, mainTemplateName, properties, serverSideRoot, locale == null ? null : locale.toString(), timeZone);
	}
	
	
	public String generateResult(String templateName, String serverSideRoot, Map context, String mainTemplateName, String metaContext, Locale locale, TimeZone timeZone) throws IOException {
		// Only whether a main template was given is passed on, as a boolean.
		return Substitutor.substitute(templateName, context, mainTemplateName != null, properties, serverSideRoot, locale == null ? null : locale.toString(), timeZone);
	}
}

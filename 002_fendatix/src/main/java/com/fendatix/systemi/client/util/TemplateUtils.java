package com.fendatix.systemi.client.util;

import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.server.common.Controller;

import java.util.Iterator;

public class TemplateUtils {
	/**
	 * Returns the first registered template engine that can process the template,
	 * otherwise the last default engine, otherwise a new SubstitutorAdapterImpl.
	 * @param templateName
	 * @return the template engine adapter to use
	 */
	public static TemplateEngineAdapter getTemplateAdapter(String templateName)
	{
		Controller controller=Controller.getThis();
		// Fallback used when no registered engine is a default or can process the name.
		TemplateEngineAdapter result = new SubstitutorAdapterImpl();
		
		Iterator iterator = controller.templateEnginesIterator();
		while(iterator.hasNext()){
			TemplateEngineAdapter impl = (TemplateEngineAdapter) iterator.next();
			if(impl.canProcessTemplate(templateName)) return impl;
			// A matching engine is returned at once; among the others, a later default replaces an
			// earlier one, so the last default seen wins.
			if(impl.isDefault()) result = impl;
		}
		
		return result;
		
	}
}

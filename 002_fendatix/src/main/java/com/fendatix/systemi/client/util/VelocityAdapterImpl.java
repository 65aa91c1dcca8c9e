/*
 * Adapts Apache Velocity to the TemplateEngineAdapter contract. init points Velocity's logging and
 * its file resource loader at the nested adapters, then starts the engine once through the static
 * Velocity singleton. generateResult merges the controller's private properties into the caller's
 * data, loads the template or layout text through Controller.getResource and evaluates it into a
 * Writer; the String overload collects that output in a StringWriter. Templates pulled in from
 * inside a template go through VelocityResLoaderAdapter, which fetches them the same way but
 * without a locale. init must run before any generateResult, because it sets the controller field.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.TemplateEngineAdapter;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.util.ResourceManager;
import com.fendatix.util.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.collections.ExtendedProperties;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.exception.MethodInvocationException;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * VelocityAdapterImpl
 * 
 * Wrapper for Apache Velocity Template Engine 
 * 
 */
public class VelocityAdapterImpl implements TemplateEngineAdapter {
	
	/**
	 * Set by init and read by generateResult and getTemplateAsString; it stays null until init
	 * runs.
	 */
	protected transient Controller controller;
	
	private static final String CLASS_ID = "VelocityAdapterImpl";
	
	
	/**
	 * initializes Velocity with logging adapter and resource loader adapter
	 * 
	 */
	public void init(Controller controller){
		this.controller= controller;
		
		// The constructor registers the new instance as Velocity's runtime.log.logsystem, so it
		// must run before Velocity.init below; the reference itself is not kept.
		new LogAdapter();
		
		try {
			// Velocity reads these settings only in Velocity.init, so they are set first; the
			// loader named "file" is mapped to the nested class, which Velocity creates from its
			// class name.
			Velocity.setProperty("resource.loader", "file");
			Velocity.setProperty("file.resource.loader.class", VelocityAdapterImpl.VelocityResLoaderAdapter.class.getName());
			Velocity.init();
		} catch (Exception e) {
			// A failed setup is only logged, so init returns normally either way.
			Logger.error(CLASS_ID, "", e);
		}
	}
	
	/**
	 * checks the template extension to be velocity template
	 * 
	 */
	public boolean canProcessTemplate(String template){
		// Case-sensitive suffix test: "page.vm" and "page.vtl" match, "page.VM" does not; the name
		// must not be null.
		return (template.endsWith(".vm")||template.endsWith(".vtl"));
	}
	
	/**
	 * is this the default template engine 
	 * 
	 */
	public boolean isDefault(){
		return false;
	}
	
	/**
	 * generate the content of velocity template into existing reference data
	 * 
	 */
	public void generateResult(
    		String template, 
    		String cdataTitle, 
    		Map data, 
    		Writer out, 
    		String layoutTemplate,
    		String encoding, 
    		Locale targetLocale, 
    		TimeZone zone) throws IOException 
    {
		// Writes into the caller's map: private properties overwrite entries with the same key and
		// remain in the map after the call.
		data.putAll(controller.getPrivateProperties());
		
		try {
			if(layoutTemplate == null) {
				// The template name serves as Velocity's log tag; the evaluated text is whatever
				// getTemplateAsString returns, which is an HTML comment when loading failed.
				Velocity.evaluate(new VelocityContext(data),out, template, getTemplateAsString(template,cdataTitle,targetLocale,zone));
			}else {
				VelocityContext vc= new VelocityContext(data);
				// With a layout, the layout text is evaluated instead, and the main template's
				// name reaches it under main_template so the layout can refer to it.
				vc.put("main_template", template);
				Velocity.evaluate(vc, out, layoutTemplate, getTemplateAsString(layoutTemplate,cdataTitle,targetLocale,zone));
			}
		} catch (ParseErrorException e) {
			Logger.error(CLASS_ID, "", e);
			// Only a parse error produces visible output: a minimal HTML page with the
			// HTML-encoded exception text, appended after anything already written to out.
			out.write("<html><title>"+"error"+"</title><body><pre>");
			out.write(HttpUtils.htmlEncode(e.toString()));
			out.write("</pre></body></html>");
		} catch (MethodInvocationException e) {
			// Method invocation and missing-resource errors are only logged, leaving out with
			// whatever output was already written.
			Logger.error(CLASS_ID, "", e);
		} catch (ResourceNotFoundException e) {
			Logger.error(CLASS_ID, "", e);
		} 
    }
    
    
    /**
	 * generate the content of velocity template into a string
	 * 
	 */
    public String generateResult( 
    		String template, 
    		String cdataTitle, 
    		Map data, 
    		String layoutTemplate,
    		String encoding, 
    		Locale targetLocale, 
    		TimeZone zone) throws IOException
    {
		// Reuses the Writer overload, so the same error handling applies and the string may hold
		// an error page or partial output.
		StringWriter sw= new StringWriter();
		
		generateResult(template, cdataTitle, data, sw, layoutTemplate, encoding, targetLocale, zone);
		
		return sw.toString();
    }
    
    /**
	 * retrieves velocity template from resource manager and
	 * converts it to string
	 * 
	 */
    protected String getTemplateAsString(String template, String cdataTitle, final Locale targetLocale, final TimeZone zone){
    	String cdata= null;
    	
		try {
			// resource type 0 without a cdata title, 1 with one
			cdata= new String((char[])Controller.getResource(((cdataTitle==null)? Controller.ABSOLUTE_TEMPLATE_RESOURCE: Controller.TEMPLATE_RESOURCE),
					template, new ResourceManager.LocalizedRequester(){
						// The requester hands the caller's locale and time zone to the resource
						// lookup with no encoding; the result is cast to char[], so the resource
						// has to come back as a character array.
						public Locale getLocale(){ return targetLocale;}
						public String getEncoding(){ return null;}
						public TimeZone getTimeZone() {
							return zone;
						}
			}));
			
		} catch (Exception e2) {
			Logger.error(CLASS_ID, "", e2);
			// Any failure yields an HTML comment instead of an exception, so rendering continues;
			// e.g. cdataTitle "x" with private property "root/", locale de_DE and template "a.vm"
			// gives "<!-- Cannot open template root/de_DE/a.vm. " followed by the exception text
			// and " -->".
			cdata= "<!-- Cannot open template "
				+controller.getPrivateProperty(cdataTitle, "")
				+ ((targetLocale!= null)? targetLocale.toString()+'/':"")
				+ template+ ". "+ e2+ "  -->";
		}
		return cdata;
		
    }

    
    /**
	 * inner class for log adapter
	 * 
	 */
    class LogAdapter implements LogSystem{
    	protected LogAdapter(){
    		try {
				// Velocity accepts a LogSystem instance under this key, so constructing the
				// adapter is enough to register it.
				Velocity.setProperty("runtime.log.logsystem", this);
			} catch (Exception e) {
				Logger.error(CLASS_ID, "", e);
			}
    	}
    	public void init(RuntimeServices arg0) {
    		Logger.info(CLASS_ID, "Initialized Velocity logging.", null);
		}
		public void logVelocityMessage(int severityLevel, String message) {
			// Velocity severity levels: 0 debug, 1 info, 2 warn, 3 error
			switch(severityLevel){
				case LogSystem.DEBUG_ID:
					Logger.debug(CLASS_ID, message, null);
					break;
				case LogSystem.INFO_ID:
					Logger.info(CLASS_ID, message, null);
					break;
				case LogSystem.WARN_ID:
					Logger.warning(CLASS_ID, message, null);
					break;
				case LogSystem.ERROR_ID:
					Logger.error(CLASS_ID, message, null);
					break;
				default:
					// Levels outside the four known ids are still logged, as errors, with the
					// level number put into the message.
					Logger.error(CLASS_ID, "Unrecognizable severity level "+ severityLevel+ " for "+ message, null);
			}
			
		}
    }

   
    /**
	 * inner class for velocity resource loader adapter
	 * 
	 */
    public static class VelocityResLoaderAdapter extends ResourceLoader{
    	
		/**
		 * Filled in init with a requester whose locale, encoding and time zone are all null, so
		 * templates loaded through this class are looked up unlocalised.
		 */
		ResourceManager.LocalizedRequester lr;
    	Controller controller;

    	private static final String CLASS_ID = "VelocityResLoaderAdapter"; 
    	
    	public String getClassName(){
    		return this.getClass().getName();
    	}
    
    	public long getLastModified(Resource resource) {
        	return resource.getLastModified();
        }
    
    
        public void init(ExtendedProperties extendedProperties) {
    		lr= new ResourceManager.LocalizedRequester(){
				public Locale getLocale(){ return null;}
				public String getEncoding(){ return null;}
				public TimeZone getTimeZone(){ return null;}
    		};
    		
    		// The controller is obtained statically because Velocity creates this loader itself
    		// and VelocityAdapterImpl.init never reaches it.
    		controller= Controller.getThis();
    		Logger.debug(CLASS_ID, "Initialized successfully", null);
    	}

    
        public InputStream getResourceStream(String resourceName) throws ResourceNotFoundException{
    		
    		String cdata= null;
    		try{
    			// Always looks up TEMPLATE_RESOURCE and encodes the characters as UTF-8 bytes; any
    			// failure here, including a result that is not a char[], is turned into a
    			// ResourceNotFoundException for Velocity.
    			cdata= new String((char[])Controller.getResource(Controller.TEMPLATE_RESOURCE, resourceName, lr));
    	    	return new ByteArrayInputStream(cdata.getBytes("UTF-8"));
			}catch(Exception e){
				Logger.error(CLASS_ID, 
						"Resource "+resourceName+" can't be reached, due "
						+e+ " res not found rosen." , e);
				throw new ResourceNotFoundException("Resource: "+ resourceName);
			}
    	}
    
    
        public boolean isSourceModified(Resource resource) {    	
        	// Reporting no change means Velocity's modification check never triggers a reload from
        	// this loader.
        	return false;
        }
    }

}

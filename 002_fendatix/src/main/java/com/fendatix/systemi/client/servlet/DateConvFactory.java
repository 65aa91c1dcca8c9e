package com.fendatix.systemi.client.servlet;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DateConverter;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletContext;

/**
 * Factory for instantiating date format converters.
 */
public class DateConvFactory extends  ComponentBase {

  protected Properties properties;

  /**
   * Keeps the properties that map each format name to a converter class spec. When the owner is a
   * Controller, its private servlet context is stored so that later converters receive it.
   */
  public void init(Properties properties, Object owner) {
    this.properties = properties;
    Logger.debug(CLASS_ID, "In Init,properties="+properties, null);
    if(owner instanceof Controller) {
      setContext( ((Controller)owner).getPrivateServletContext());
    }	
  }
  
  public void setContext(ServletContext sContext) {
	this.sContext=sContext;	
  }

  /**
   * Returns the shared converter for the default format, <b>or null</b> if it can't be created.
   */
  public static DateConverter getInstance() {
    return ((DateConvFactory)Controller.getComponent("Date Conv Factory")).getPrivateInstance(null, null, null);
  }


  /** Gets a sharable converter instance, cached per format name. */
  public static DateConverter getInstance(String format) {
	return    ((DateConvFactory)Controller.getComponent("Date Conv Factory")).getPrivateInstance(format, null, null);
  }

  /**
   * Gets a non-Sharable converter instance (create instance every time).
   * This instance is not kept by the factory.
   */
  public static DateConverter getInstance(String format, String lang, TimeZone timeZone) {
    return    ((DateConvFactory)Controller.getComponent("Date Conv Factory")).getPrivateInstance(format, lang, timeZone);
  }

  /**
   * Gets a non-Sharable converter instance (create instance every time) for the default format.
   * This instance is not kept by the factory.
   */
  public static DateConverter getInstance(String lang, TimeZone timeZone) {
    return    ((DateConvFactory)Controller.getComponent("Date Conv Factory")).getPrivateInstance(null,  lang, timeZone);
  }

  /**
   * Only calls with neither lang nor timeZone share a cached instance. Any lang or time zone
   * yields a fresh instance, so per-caller data never reaches the shared one. A null format uses
   * the "DEFAULT_FORMAT" key.
   */
  private DateConverter getPrivateInstance(String format, String lang, TimeZone timeZone) {
    DateConverter dc=null;
    if (format==null) format="DEFAULT_FORMAT";
    if (lang==null && timeZone==null) {
        // Lookup and creation both happen under the map lock, so concurrent callers for one format
        // get the same instance. A failed creation is not cached, so the next call tries again.
        synchronized(sharableInstances) {
            dc = (DateConverter)sharableInstances.get(format);
            if (dc==null) {
              dc=instantiate(format);
              if (dc!=null) sharableInstances.put(format,dc);
            }
        }
    } else {
        dc=instantiate(format);
        if (dc!=null) {
          // Keys 1, 2 and 3 are fixed here. Renumbering them changes what every converter
          // receives.
          if (timeZone!=null) dc.setCustomData(1, timeZone);
          if (lang!=null) dc.setCustomData(2, lang);
        }
    }
    // This is applied on every call, including to cached shared instances.
    if ((dc!=null) && (this.sContext != null)){
      dc.setCustomData(3,this.sContext);
    }
    return dc;
  }


  /**
   * All date formats known for the factory.
   */
  public String[] getAllFormats() {
    // Every property name counts as a format. The order follows Properties hashing, not the order
    // of the config.
    Enumeration keys=properties.keys();
    ArrayList result = new ArrayList(10);
    while(keys.hasMoreElements())
      result.add(keys.nextElement());

    return (String[])result.toArray(new String[result.size()]);
  }

  /**
   * Returns null when the format has no property or the class can't be loaded or built. These
   * failures are logged only at debug level.
   */
  protected DateConverter instantiate(String format) {
    String className=properties.getProperty(format);
    if (className==null) return null;
    String init[]=null;
    // property value: class name, optionally followed by {arg1,arg2,...}
    StringTokenizer st = new StringTokenizer(className,"{}");
    // For example, "a.B{x,y}" gives class "a.B" and init {"x","y"}. Without braces, or with empty
    // braces, init stays null.
    if (st.hasMoreTokens()) {
      className=st.nextToken();
      if (st.hasMoreTokens()) {
        StringTokenizer st0 = new StringTokenizer(st.nextToken(),",");
        // Empty pieces are collapsed, so "x,,y" gives two entries.
        init=new String[st0.countTokens()];
        for (int i=0; i<init.length && st0.hasMoreTokens();i++) {
          init[i]=st0.nextToken();
        }
      }
    }
    try {
      Class c = Class.forName(className);
      // The String and String[] classes are resolved once and kept in statics.
      Class params[] = {stringClass!=null?stringClass:(stringClass=classForName("java.lang.String")),
        stringArrayClass!=null?stringArrayClass:(stringArrayClass=classForName("[Ljava.lang.String;"))};
      Object initArgs[] = { format, init};
      Constructor constructor = null;
      // A public (String, String[]) constructor is preferred. Otherwise the no-arg constructor is
      // used and format and init are dropped.
      try {
        constructor = c.getConstructor(params);
      } catch(NoSuchMethodException e) {
      }
      if(constructor!=null){
        return (DateConverter)constructor.newInstance(initArgs);
      }
      return (DateConverter)c.newInstance();
    }catch(Exception e) {
      Logger.debug(CLASS_ID, "Unable to instantiate Class:" + className, e);
    }
    return null;
  }

  /**
   * Turns a missing class into an Error, which catch(Exception) in instantiate does not catch.
   */
  static Class classForName(String name) {
    // The forName() method can throw an exception if the class is missing    
    try { 
      return Class.forName(name); 
    } 
    catch (ClassNotFoundException e)        { 
      throw new NoClassDefFoundError(e.getMessage());                
    }
  }  

  protected Map sharableInstances = new HashMap(10);
  protected ServletContext sContext = null;
  private final static String CLASS_ID="DateConvFactory";
  static Class stringClass, stringArrayClass;
}

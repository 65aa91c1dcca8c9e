/*
 * Creates and caches one viewer adapter whose class name comes from the VIEWER_ADAPTER property
 * during init. Later callers reach that cached object through the no-argument getInstance, which
 * returns null if loading failed.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.ComponentBase;

import java.util.Properties;

/** Simple object factory returning the viewer adapter
 * of the type ViewerAdapter configured in properties
  */

public class DocumentPluginManager
    extends ComponentBase {

    public void init (Properties props, Object arg) {
        viewerAdapter = getInstance(props.getProperty ("VIEWER_ADAPTER"));
        if (viewerAdapter != null)
		Logger.debug (CLASS_ID, new StringBuffer ().append ("viewer adapter:").append (viewerAdapter.getName ()).toString (), null);



    }
    public ViewerAdapter getInstance (String classId) {
        try{
            // Only the first successful load is kept, so a later call with a different class name
            // still returns the earlier adapter.
            if(viewerAdapter == null)
                viewerAdapter = (ViewerAdapter)Class.forName (classId).newInstance ();
        }catch(Exception e){
            // A missing or unloadable class, or a null name, is logged here and leaves the field
            // null.
            Logger.error (CLASS_ID,"exception instantiating viewer adapter",e);
        }

        return viewerAdapter;
    }
   
    public ViewerAdapter getInstance () {
		if(viewerAdapter != null)
				return viewerAdapter;
		else
			Logger.debug (CLASS_ID,"No viewer plugin available", null);
		return null;
    }	
	static String CLASS_ID = "DocumentPluginManager";
	ViewerAdapter viewerAdapter;
	
}

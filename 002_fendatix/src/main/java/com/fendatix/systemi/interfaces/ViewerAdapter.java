/*
 * Declares an adapter between document access and a viewer. It reports its own name and version
 * and those of the target viewer, says whether a plugin or custom tables are required, and
 * produces HTML for a document.
 */
package com.fendatix.systemi.interfaces;

import com.fendatix.systemi.client.servlet.docviewer.DocAccess;
import com.fendatix.systemi.server.exception.ViewerAdapterException;

public abstract interface ViewerAdapter {
    public abstract String getName();
    
    public abstract float getVersion();
    
    public abstract String getTargetViewerName();
    
    public abstract String getTargetViewerVersion();
    
    public abstract boolean isViewerPluginRequired();
    
    public abstract String getViewerPluginVersion();
    
    public abstract boolean isCustomTablesRequired();
    
    public abstract String getCustomTablesVersion();
    
    public abstract void validateIntegrity() throws ViewerAdapterException;
    
    /**
     * mode is a plain int, and this interface declares no constants for it.
     */
    public abstract String getHtml(DocAccess docAccess, String documentId, String viewerUrl, int mode) throws ViewerAdapterException;
    
    public abstract String getViewerAccessTemplate(String templateName) throws ViewerAdapterException;
}

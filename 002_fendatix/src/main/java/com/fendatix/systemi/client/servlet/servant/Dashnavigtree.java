/*
 * Fills a popup page with the dashboard navigation tree of the session user. producePageData gets
 * a connection, asks DashBrdListHelper for the tree root, and wraps it together with the label
 * names in a DashTreeTravers. TreeViewHelper then writes the placeholders into the returned map.
 * The page submits nothing, so validateFormData and both page getters return null.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.util.TreeViewHelper;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class Dashnavigtree extends BaseFormProcessor {

    static final String CLASS_ID = "Dashnavigtree";

    static final Object[] ALLOWED_RESPS = new Object[] { 
        ResponsibilitiesHelper.MANAGE_DASHBOARDS
    };

    public Dashnavigtree() {
        setPopup(true);        
    }
    
    /**
     * Construct the page
     * @return HashMap containing placeholders
     */
    HashMap producePageData() {
        HashMap rootData = new HashMap();
        
        Connection conn=null;        
        try{
            conn = getDefaultConnection(CLASS_ID,false);
        }catch(SQLException sqlE){
             Logger.error(CLASS_ID,"sql exception:" + sqlE,null);            
             return rootData;
        }        
        // String.valueOf in the root lookup turns a missing user id into the text "null" instead
        // of throwing.
        try{
            // Get tree root
            DefaultMutableTreeNode rootNode = DashBrdListHelper.getTreeRoot(conn, String.valueOf(getSession().getValue("userid")), "yes");
        
            HashMap labels = new HashMap();
            addLabelNames(labels);
            DashTreeTravers ids = new DashTreeTravers(rootNode, labels);
            
            TreeViewHelper tvh = new TreeViewHelper(null);
            tvh.apply(rootData, ids, null, this, null, null);
        
        }catch(Exception ex){
             // Failures while building the tree are logged and leave rootData with whatever
             // TreeViewHelper had already added.
             Logger.error(CLASS_ID,"exception:" + ex,ex);            
        }
        finally{
            if (conn != null) returnConnection(conn); 
        }

        return rootData;
    }

    /**
     * Validate form contents
     * @return HashMap containing placeholders
     */
    HashMap validateFormData() {
        
        return null;
    }

    String getTemplateName() {
        return "dash_navigation_tree.htmp";
    }
        
    String getSubmitPage() { return null; } 
    
    String getCancelPage() { return null;}    
    /**
     * @see BaseFormProcessor
     */    
    protected Object[] getAllowences() {
        return ALLOWED_RESPS;
    }
}

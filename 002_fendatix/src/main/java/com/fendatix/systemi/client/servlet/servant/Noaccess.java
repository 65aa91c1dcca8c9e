/*
 * Builds the data map for the noAccess.vm template from three request parameters. The asset name
 * and id are echoed unchanged, and the asset type is replaced by a localized label from the
 * resource bundle.
 */
package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * This class fills in the template with the asset information.
 */
public class Noaccess extends BaseFormProcessor
{
    /**
     * These parameter names double as the keys put into the template map.
     */
    public static final String ASSET_NAME = "assetName";

    public static final String ASSET_TYPE = "assetType";

    public static final String ASSET_ID = "assetID";
    
    public static final String ASSET_FORM = "form";
    
    public static final String ASSET_DASHBOARD = "dashboard";
    
    public static final String ASSET_REPORT = "report";
    
    public static final String ASSET_FORM_LABEL  = "label.form";
    
    public static final String ASSET_DASHBOARD_LABEL  = "label.dashboard";
    
    public static final String ASSET_REPORT_LABEL  = "label.report"; 

    public Noaccess()
    {
        setUseWrapper(false);
    }

    HashMap producePageData()
    {
        HashMap data = new HashMap();
        String assetType = getStringParameterValue(ASSET_TYPE); //form, report, dashboard
        String assetName = getStringParameterValue(ASSET_NAME);
        String assetId = getStringParameterValue(ASSET_ID);

        data.put(ASSET_NAME, assetName);
        data.put(ASSET_ID, assetId);
        
        // Only the exact values "report" and "dashboard" get their own labels. Any other type,
        // including a missing one, is shown with the form label; e.g. assetType=REPORT yields the
        // form label because the comparison is case-sensitive.
        if ( ASSET_REPORT.equals(assetType) ) 
        {
            data.put(ASSET_TYPE, getResource().getString(ASSET_REPORT_LABEL));
        }
        else if ( ASSET_DASHBOARD.equals(assetType) )
        {
            data.put(ASSET_TYPE, getResource().getString(ASSET_DASHBOARD_LABEL));
        }
        else
        {
            data.put(ASSET_TYPE, getResource().getString(ASSET_FORM_LABEL));
        }

        return data;
    }

    HashMap validateFormData()
    {
        return null;
    }

    String getTemplateName()
    {
        return "noAccess.vm";
    }

    String getSubmitPage()
    {
        return null;
    }

    String getCancelPage()
    {
        return null;
    }
}

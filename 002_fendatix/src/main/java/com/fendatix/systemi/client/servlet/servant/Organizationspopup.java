/*
 * Serves a popup that lists the active organizations of the session's enterprise, optionally
 * filtered by a case-insensitive name search, one page at a time. producePageData reads search1
 * and page, builds the SQL and keeps only the rows the ScrollHelper assigns to the requested page.
 * It puts the rows, the paging data and a link suffix into the template map. Database and other
 * errors are logged and replaced by the localized error_alert message.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents a popup to select an organization.
 */
public class Organizationspopup extends BaseFormProcessor
{
    protected static String CLASS_ID = "Organizationspopup";
    
    /**
     * Creates a new Organizationspopup.
     */
    public Organizationspopup()
    {
    	this.setPopup(true);
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#producePageData()
     */
    HashMap producePageData()
    {
        HashMap  map;
        int enterpriseId;
        Connection connection;
        PreparedStatement ps;
        ResultSet rs;
        ArrayList organizations;
        String search;
        ScrollHelper scrollHelper;
        String customizer;
        String page;
        
        //initialize 
        map = new HashMap();
        enterpriseId = ((Integer)getSession().getValue("enterpriseid")).intValue();
        connection = null;
        ps = null;
        rs = null;        
        scrollHelper = new ScrollHelper(10, 5);
        
        // The raw search and page parameters are echoed to the template only when present.
        if(this.getStringParameterValue("search1") != null)
        {			
			map.put(":x_search",this.getStringParameterValue("search1"));
		}

		page="1";
		if(this.getStringParameterValue("page") != null)
		{
			map.put("page", this.getStringParameterValue("page"));			
		}

        //get values from the form.
        search = getStringParameterValue("search1");
        // A missing search becomes "", which both drops the name filter from the SQL and yields an
        // empty search1 in the links.
        if(search == null)
        {
        	search = "";            	
        }
        
        map.put("Search",search);
        
        customizer="";
        // A missing or empty page parameter starts at page 1; any other value is left to the
        // scroller to read from the request.
        if (this.getStringParameterValue("page")==null)
        {
			scrollHelper.setPage(1);
			page="1";
        }
		else if (this.getStringParameterValue("page").equals(""))   
		{
		    scrollHelper.setPage(1);
		    page="1";
		}
		else
		{
			scrollHelper.setPage(req);
			page=this.getStringParameterValue("page");
		}

        customizer ="&search1="+ HttpUtils.urlEncode(search);
		// The random number makes each generated link differ from the previous one. The
		// URL-encoded search text keeps later pages on the same filter.
		customizer +="&random="+BaseFormProcessor.UNIQUE_GEN.nextInt();
        map.put(".customizer", customizer);
        
        String assets = "select ORG_ENTITY_ID, ORG_ENTITY_NAME," +
        		"DESCRIPTION from SI_ORG_ENTITY_HIER_ACTIVE_V " + 
        		" where ENTERPRISE_ID=" + enterpriseId;
        // The filter is added only for a non-empty search, so the single placeholder exists
        // exactly when setString below binds it.
        if(search.length() > 0)  
        {
            assets = assets+" and upper(ORG_ENTITY_NAME)"+
            " like upper(?)"; 
        }           

        String fnlstr = assets +" order by ORG_ENTITY_NAME";
        
        try
        {
            connection= getDefaultConnection(CLASS_ID, false);
            ps = SQLHelper.prepareStatement(connection, fnlstr);
            // If no statement could be prepared, neither organizations nor paging data is put in
            // the map.
            if(ps != null)
            {
                if(search.length() > 0)
                {
                    // Wrapping the term in % turns it into a contains match: "acme" becomes
                    // "%acme%", compared after upper-casing both sides.
                    ps.setString(1, "%" + search + "%");
                }
                rs = SQLHelper.executeQuery(connection,ps);
                organizations = new ArrayList();
                while (rs.next()) 
                {
                    if(scrollHelper.next())
                    {
                        HashMap hm = new HashMap();
                        hm.put("org_id", rs.getString("ORG_ENTITY_ID"));
                        hm.put("org_name", rs.getString("ORG_ENTITY_NAME"));
                        hm.put("org_desc",rs.getString("DESCRIPTION"));
                        //apply row id
                        applyUniqueId(hm);                        
                        triggerRowColor(hm);
                        organizations.add(hm);
                    }                        
                }
                map.put("organizations",organizations);
                scrollHelper.apply(map, customizer);                
            }
        }
        catch (SQLException e)
        {
            // Both handlers log only the exception message and show the same localized alert.
            Logger.error(CLASS_ID, "SQL Exception:" + e.getMessage(), null);
            map.put("error_alert", getResource().getString("error_alert"));
        }
        catch (Exception ce) 
        {
            Logger.error(CLASS_ID, "Exception:" + ce.getMessage(), null);
            map.put("error_alert", getResource().getString("error_alert"));
        }
        finally
        {            
            SQLHelper.closeResultSet(rs);
            SQLHelper.closeStatement(ps);
            // The connection is returned even when the query failed.
            this.returnConnection(connection);
        }
        return map;                      
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#validateFormData()
     */
    HashMap validateFormData()
    {
        return null;
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getTemplateName()
     */
    String getTemplateName()
    {
        return "org_organizations_popup_template.htmp";
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getSubmitPage()
     */
    String getSubmitPage()
    {
        return null;
    }

    /**
     * @see com.fendatix.systemi.client.servlet.servant.BaseFormProcessor#getCancelPage()
     */
    String getCancelPage()
    {
        return null;
    }

	 /**
	  * Reuses the allowance list defined by Appsetup.
	  */
	 protected Object[] getAllowences()
	 {
		 return Appsetup.ALLOWED_RESPS;
	 }
}

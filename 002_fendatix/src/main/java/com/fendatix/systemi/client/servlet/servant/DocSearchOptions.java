/*
 * Collects document search criteria from a form processor's request and turns them into one SQL
 * query string. buildSearchOptions reads request parameters into the fields.
 * prepareSQLSearchClause relies on those fields: it splits result_id into category levels and maps
 * the state name. It then picks a named query by the view flags and formats it with the user id, a
 * scroll offset and a state fragment. Finally it runs the template substitution and appends an AND
 * condition for each non-empty criterion, plus a descending order by instance_id. The second
 * constructor takes the user and enterprise ids from the session.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Substitutor;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

public class DocSearchOptions implements DMSConstants
{
    protected BaseFormProcessor bfp;
    protected ScrollHelper scroller = null;

    protected String userId = "";
    protected String entId = "";
    protected boolean myProdDocs; // only my production documents
    protected boolean allVersionDocs; // all versions instead of the latest one
    protected boolean isDocManager; // document manager view
    protected boolean isDocTree; // tree of categories

    protected String searchWord = ""; // full text to search
    protected int[] searchWordIn = {-1, -1, -1}; // -1 :not search, 1: search
    protected String docName = "";
    /**
     * -1 means no state filter; otherwise an index into DOC_STATES set from document_state.
     */
    protected int docState = -1;
    protected String version = "";
    protected String author = "";
    protected String lastUpdatedBy = "";
    protected String userAssignedTo = "";
    protected String fromDate = "";
    protected String toDate = "";
    protected String category = "";

    protected String subCategory1 = "";
    protected String subCategory2 = "";
    protected String subCategory3 = "";
    protected String subCategory4 = "";
    protected String docType = "";

    /**
     * When false, the offset stays 0 and no withscroller entry reaches the substitution, even if a
     * scroller is set.
     */
    protected boolean scrollerOptionForWordSearch = true;

    /**
     * Request parameter names for the month, day and year of the from (_f) and to (_t) dates.
     */
    final static String MONTH_F = "month_f";
    final static String MONTH_T = "month_t";
    final static String DAY_F = "day_f";
    final static String DAY_T = "day_t";
    final static String YEAR_F = "year_f";
    final static String YEAR_T = "year_t";

    final static String CLASS_ID = "DocSearchOptions";

    /**
     * Leaves scroller null and isDocManager false, so queries from this instance carry no scroll
     * offset and take the non-manager branch.
     */
    public DocSearchOptions(BaseFormProcessor bfp, String userId, String entId,
                            boolean isDocTree)
    {
        this.bfp = bfp;
        this.userId = userId;
        this.entId = entId;
        this.isDocTree = isDocTree;
    }

    public DocSearchOptions(BaseFormProcessor bfp, boolean isDocManager, boolean isDocTree, ScrollHelper scroller)
    {
        this.bfp = bfp;
        // String.valueOf turns a missing session value into the text "null"; userId must later
        // parse as an int in prepareSQLSearchClause.
        this.userId = String.valueOf(this.bfp.getSession().getValue("userid"));
        this.entId = String.valueOf(this.bfp.getSession().getValue("enterpriseid"));
        this.isDocManager = isDocManager;
        this.isDocTree =  isDocTree;
        this.scroller = scroller;
    }

    public String prepareSQLSearchClause() {
        if (bfp != null)
        {
            // StringTokenizer drops empty fields between consecutive ^ separators, so a single
            // space marks an empty level and keeps later positions aligned: "Finance^ ^Tax" gives
            // category Finance, subCategory1 empty and subCategory2 Tax. An empty result_id yields
            // no tokens and leaves the fields as they were, and tokens past the sixth are ignored.
            StringTokenizer st = new StringTokenizer(bfp.getStringParameterValue("result_id","",0), "^");
            int k=0;
            while (st.hasMoreTokens())
            {
                String aToken =  st.nextToken();
                if (aToken.equals(" ")) aToken = "";
                if (k==0) category = aToken;
                if (k==1) subCategory1 = aToken;
                if (k==2) subCategory2 = aToken;
                if (k==3) subCategory3 = aToken;
                if (k==4) subCategory4 = aToken;
                if (k==5) docType = aToken;
                k++;
            }
        }
        String sqlPoint = "";
        // The names map to DOC_STATES indexes out of display order: Production is 1 and Ready for
        // Production is 2. Any other value leaves docState unchanged.
        if (bfp.getStringParameterValue("document_state","",0).equals("In Process")) docState = 0;
        if (bfp.getStringParameterValue("document_state","",0).equals("Ready for Production")) docState = 2;
        if (bfp.getStringParameterValue("document_state","",0).equals("Production")) docState = 1;
        if (bfp.getStringParameterValue("document_state","",0).equals("Obsolete")) docState = 3;
        if (bfp.getStringParameterValue("document_state","",0).equals("Terminated")) docState = 4;
        String equalS = "";
        if (docState != -1)
        {
            // The state becomes the {2} argument: a bare quoted value for the latest-documents
            // queries, otherwise a complete "and document_status like" fragment.
            if (!myProdDocs && !allVersionDocs)
                equalS = "'"+SQLHelper.stringQuote(DOC_STATES[docState])+"'";
            else
                equalS = "and document_status like '"+SQLHelper.stringQuote(DOC_STATES[docState])+"'";
        }
        // These ifs are independent, so the last match wins. For example, isDocTree with
        // allVersionDocs and not myProdDocs first picks a category query, then ends on
        // dms_docmng_all_version_docs.
        if (isDocManager)
        {
            if (myProdDocs && allVersionDocs)
                sqlPoint = "dms_my_all_version_prod_docs";
            if ((myProdDocs && !allVersionDocs) || isDocTree)
            {
                // A non-empty category selects the category variant of the latest production
                // query.
                if (category !=null && category.length() > 0)
                   sqlPoint = "dms_my_latest_prod_docs_catagery";
                else
                   sqlPoint = "dms_my_latest_prod_docs";
            }
            if (!myProdDocs && allVersionDocs)
                sqlPoint = "dms_docmng_all_version_docs";
            if (!myProdDocs && !allVersionDocs)
            {
                if (!equalS.equals(""))
                {
                    Logger.debug(CLASS_ID, "DMS_DOCMNG_LATEST_DOCS_STAUTS"+equalS, null);
                    sqlPoint = "dms_docmng_latest_docs_status";
                }
                else
                {
                    Logger.debug(CLASS_ID, "DMS_DOCMNG_LATEST_DOCS"+equalS, null);
                    sqlPoint = "dms_docmng_latest_docs";
                }
            }
        }
        else
        {
           // Outside manager view only the my-production queries are chosen; with neither
           // myProdDocs nor isDocTree set, sqlPoint stays empty.
           if ((myProdDocs && !allVersionDocs) || isDocTree)
           {
               if (category !=null && category.length() > 0)
                  sqlPoint = "dms_my_latest_prod_docs_catagery";
               else
                  sqlPoint = "dms_my_latest_prod_docs";
           }
           else if (myProdDocs && allVersionDocs)
              sqlPoint = "dms_my_all_version_prod_docs";
        }

        HashMap ad = new HashMap();
        int offsetVal = 0;
        if (scroller != null && scrollerOptionForWordSearch)
        {
          //  construct the ad hash for substitution
          int pageLimit = scroller.getPageSize() * scroller.getBarSize();
          int offset = scroller.getPage() / scroller.getBarSize();
          offsetVal = pageLimit * (offset+1)+scroller.getPageSize();
          ad.put("withscroller", new HashMap());
        }

        // Fills {0} with the numeric user id, {1} with the offset and {2} with the state fragment;
        // new Integer throws NumberFormatException if userId is not a decimal integer.
        String query = MessageFormat.format(SQLHelper.getQuery(sqlPoint), new Integer(userId), new Integer(offsetVal), equalS);
        Logger.debug(CLASS_ID, "query before subst:"+query, null);
        StringWriter out = new StringWriter(2 * query.length());
        try
        {
            // The locale is passed as language_country, e.g. en_US, and ad carries the
            // withscroller entry only when the offset was computed.
            Substitutor.substitute(out, query.toCharArray(), 0, query.length(), ad, new Properties(), bfp.getLocale().getLanguage()+"_"+bfp.getLocale().getCountry(),bfp.getTimeZone());
        }
        catch (IOException e)
        {
             //should not happen
             Logger.error(CLASS_ID, "error while substitution", e);
        }
        StringBuffer sb = new StringBuffer(out.toString());
        Logger.debug(CLASS_ID, "query after subst:"+sb, null);

        // Name, author, last-updated-by and assignee are upper-cased on both sides and compared
        // with LIKE, so matching ignores case and % or _ in the input act as wildcards. Each value
        // goes through SQLHelper.stringQuote before insertion.
        if (docName != null && !docName.equals("")){
            sb.append(" and upper(document_name) like '"+SQLHelper.stringQuote(docName).toUpperCase()+"'");
        }
	    if (version != null && !version.equals("")) {
		    sb.append(" and REVISION_NUMBER like '"+SQLHelper.stringQuote(version)+"'");
	    }
        if (author != null && !author.equals("")) {
            sb.append(" and upper(document_author) like '"+SQLHelper.stringQuote(author).toUpperCase()+"'");
        }
        if (lastUpdatedBy != null && !lastUpdatedBy.equals("")) {
            sb.append(" and upper(LAST_USERNAME) like '"+SQLHelper.stringQuote(lastUpdatedBy).toUpperCase()+"'");
        }
        // The assignee filter is dropped whenever myProdDocs is set.
        if (userAssignedTo != null && !userAssignedTo.equals("") && !myProdDocs) {
            sb.append(" and upper(assignedto) like '"+SQLHelper.stringQuote(userAssignedTo).toUpperCase()+"'");
        }
        // Category levels and document type must match exactly, not by pattern.
        if (category != null && category.length() > 0) {
            sb.append(" and category = '"+SQLHelper.stringQuote(category)+"'");
        }
        if (subCategory1 != null && subCategory1.length() > 0) {
            sb.append(" and sub_category1 = '"+SQLHelper.stringQuote(subCategory1)+"'");
        }
        if (subCategory2 != null && subCategory2.length() > 0) {
            sb.append(" and sub_category2 = '"+SQLHelper.stringQuote(subCategory2)+"'");
        }
        if (subCategory3 != null && subCategory3.length() > 0) {
            sb.append(" and sub_category3 = '"+SQLHelper.stringQuote(subCategory3)+"'");
        }
        if (subCategory4 != null && subCategory4.length() > 0) {
            sb.append(" and sub_category4 = '"+SQLHelper.stringQuote(subCategory4)+"'");
        }
        if (docType != null && docType.length() > 0) {
            sb.append(" and document_type = '"+SQLHelper.stringQuote(docType)+"'");
        }

        // Dates arrive as month-day-year text from buildSearchOptions and are compared with the
        // day-truncated TIMESTAMP, so both bounds are inclusive.
        if (fromDate!=null && fromDate.trim().length()>0)
        {
            sb.append(" and TRUNC(TIMESTAMP) >= to_date('"+SQLHelper.stringQuote(fromDate)+"','MM-DD-YYYY')");
        }
        if (toDate!=null && toDate.trim().length()>0)
        {
            sb.append(" and TRUNC(TIMESTAMP) <= to_date('"+SQLHelper.stringQuote(toDate)+"','MM-DD-YYYY')");
        }
        sb.append(" order by instance_id desc");

        Logger.debug(CLASS_ID, "query :"+sb.toString(), null);

        return sb.toString();
    }

    void buildSearchOptions()
    {
        // A non-empty result_id sets category to the whole string; prepareSQLSearchClause later
        // splits it at ^.
        if (bfp.getStringParameterValue("result_id","",0).length() > 0)
             category = bfp.getStringParameterValue("result_id","",0);
        // Defaults to null rather than empty, which the null checks in prepareSQLSearchClause
        // handle; any non-empty version also forces allVersionDocs below.
        version = bfp.getStringParameterValue("version_number", null, 0) ;
        docType = bfp.getStringParameterValue("document_type", "", 0);
        Logger.debug(CLASS_ID, "get version :"+version, null);
        searchWord = bfp.getStringParameterValue("searchword", "", 0);
        // Only the presence of each parameter matters; it marks metadata, documents and
        // annotations at indexes 0, 1 and 2.
        if (bfp.getStringParameterValue("in_metadata", null, 0) != null)
            searchWordIn[0] = 1;
        Logger.info(CLASS_ID, "in docs:"+bfp.getStringParameterValue("in_documents", null, 0), null);
        if (bfp.getStringParameterValue("in_documents", null, 0) != null)
            searchWordIn[1] = 1;
        if (bfp.getStringParameterValue("in_annots", null, 0) != null)
            searchWordIn[2] = 1;

        myProdDocs = bfp.getStringParameterValue("my_production_docs", null, 0) != null;
        allVersionDocs = bfp.getStringParameterValue("all_versions", null, 0) != null || (version!=null && version.length()>0);
        Logger.debug(CLASS_ID, "allVersionDocs"+allVersionDocs, null);
        docName = bfp.getStringParameterValue("document_name", null, 0);
        author = bfp.getStringParameterValue("author", null, 0);
        lastUpdatedBy = bfp.getStringParameterValue("last_updated_by", null, 0);
        userAssignedTo =  bfp.getStringParameterValue("user_assigned_to", null, 0);
        // A from date is built only when month, day and year are all present and none is empty or
        // still its placeholder ("mo.", "day", "year"). One missing part leaves fromDate
        // unchanged.
        if (!bfp.getStringParameterValue(MONTH_F, "mo.",0).equals("mo.") &&
             !bfp.getStringParameterValue(MONTH_F, "mo.",0).equals("") &&
             !bfp.getStringParameterValue(DAY_F, "day",0).equals("day") &&
             !bfp.getStringParameterValue(DAY_F, "day",0).equals("") &&
             !bfp.getStringParameterValue(YEAR_F, "year",0).equals("year") &&
             !bfp.getStringParameterValue(YEAR_F, "year",0).equals(""))
        {
            // Joined as month-day-year to match the MM-DD-YYYY format used in the query.
            fromDate = bfp.getStringParameterValue(MONTH_F, "",0) +"-"+
            bfp.getStringParameterValue(DAY_F, "",0) +"-"+
            bfp.getStringParameterValue(YEAR_F, "",0);
        }
        // The same all-three-parts rule applies to the to date.
        if (!bfp.getStringParameterValue(MONTH_T, "mo.",0).equals("mo.") &&
             !bfp.getStringParameterValue(MONTH_T, "mo.",0).equals("") &&
             !bfp.getStringParameterValue(DAY_T, "day",0).equals("day") &&
             !bfp.getStringParameterValue(DAY_T, "day",0).equals("") &&
             !bfp.getStringParameterValue(YEAR_T, "year",0).equals("year") &&
             !bfp.getStringParameterValue(YEAR_T, "year",0).equals(""))
        {
            toDate = bfp.getStringParameterValue(MONTH_T, "",0) +"-"+
                       bfp.getStringParameterValue(DAY_T, "",0) +"-"+
                       bfp.getStringParameterValue(YEAR_T, "",0);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("userId: "+userId+", entId:"+entId+", isDocMng: "+isDocManager);
        sb.append(", searchWord: "+searchWord+", searchWordIn: "+Arrays.toString(searchWordIn)+", myProdDocs: "+myProdDocs +", allVersionDocs: " +allVersionDocs+", docName: "+docName);
        sb.append(", docState: "+docState+", version: "+version+", author: "+author);
        sb.append(", lastupdateby: "+lastUpdatedBy+", userAssignedTo: "+userAssignedTo+", fromDate: "+fromDate);
        sb.append(", toDate: "+toDate+", category: "+category+", subcat1: "+subCategory1+", subcat2: "+subCategory2);
        sb.append(", subcat3: "+subCategory3+", subcat4: "+subCategory4+", docType: "+docType);
        return sb.toString();
    }

	/**
	 * Set to false before prepareSQLSearchClause to build the query without the scroll offset.
	 */
	public void setScrollerOptionForWordSearch(boolean scrollerOptionForWordSearch) {
		this.scrollerOptionForWordSearch = scrollerOptionForWordSearch;
	}

}

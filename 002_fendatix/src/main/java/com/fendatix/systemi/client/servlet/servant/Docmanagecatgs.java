/*
 * Lists the current enterprise's top-level document categories with paging and an optional name
 * filter, and deletes the ones the user ticks. producePageData builds the list, and the
 * ScrollHelper keeps only the rows on the requested page. validateFormData merges the checkbox
 * pairs into a session list of ids. On a scroll action it stores that list and re-renders.
 * Otherwise it deletes each listed id through the stored procedure that Doccatgedit describes. A
 * DELETE session flag carries the success message to the next render.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class Docmanagecatgs extends BaseFormProcessor
{
  static final String CLASS_ID = "Docmanagecatgs";
  /**
   * One helper per processor instance; producePageData sets its page on each render, and rows for
   * which next() returns false are skipped.
   */
  ScrollHelper scroller;

  static final String SEARCH = "search";
  static final String CHECKED = "checked";
  static final String DELETE = "delete";
  static  final String SUCCESS = "success";
  static  final String PAGE = "page";
  static  final String SCROLL = "scroll";
  static  final String ACT_FLG = "act";
  static  final String ID_LIST = "idlist";
  static  final String NUM = "num";
  static final String PRODUCE = "produce";

  public Docmanagecatgs()
  {
    super();
    setUseWrapper(true);
    scroller = new ScrollHelper(10, 5);
  }

  HashMap producePageData()
  {
    // get the scratch session data
    HashMap oSessionData = getSessionData();

    // get the action flag
    if (!getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
        // clear session data
        oSessionData.clear();
    }

    // Ticked ids survive only while the user pages with act=scroll, because every other action has
    // just cleared the session map.
    ArrayList idlist = (ArrayList)oSessionData.get(ID_LIST);

    if (idlist != null) {
        Logger.debug(CLASS_ID, "idlist size:"+idlist.size(), null);
    } else {
        Logger.debug(CLASS_ID, "idlist is null", null);
    }

    // A missing page parameter means page 1.
    scroller.setPage(getIntParameterValue(PAGE, 1, 0));

    String search = getStringParameterValue(SEARCH, "", 0);
    // Users type * as the wildcard, so it becomes SQL %, e.g. "inv*" becomes "inv%".
    search = search.replace('*', '%');

    oSessionData.put(SEARCH, search);
    // The ":search" entry holds the * form for display, while "search" holds the % form used in
    // the query.
    oSessionData.put(":" + SEARCH, search.replace('%', '*'));
    oSessionData.put(PAGE, getStringParameterValue(PAGE, "1", 0));

    oSessionData.put("DOC_MNG", "_on");

    Connection _oConnection = null;

    try {
        _oConnection = getDefaultConnection(CLASS_ID, false);
    } catch (Exception e) {
        Logger.error(CLASS_ID, "exception obtaining connection.."+e, null);

        HashMap hmTemp = new HashMap(1);
        hmTemp.put("erroralert",e.getMessage());
        oSessionData.put("errmsg", hmTemp);

        // Returns early without catg_list or paging data; the page shows only the error.
        return oSessionData;
    }

    //check for whether successfully delete the catg.
    if (getSession().getValue(DELETE) != null) {
        // validateFormData sets the DELETE flag after deleting. It is read once here and removed
        // below, so the success message appears on exactly one render.
        HashMap hmTemp = new HashMap();
        hmTemp.put("erroralert", getResource().getString(DELETE) );
        hmTemp.put(SUCCESS, new HashMap());
        oSessionData.put("errmsg", hmTemp);

        getSession().removeValue(DELETE);
    }

    final ArrayList hmList = new ArrayList();
    try {
        // A final copy is needed so the anonymous ResultHandler below can pass the connection to
        // hasCategoryDependent.
        final Connection conn = _oConnection;
        String sQuery = "select a.category_id, a.category_name, nvl(a.comments,' ') "+
                        "from SI_DMS_CATEGORIES a where a.enterprise_id="+
                        getSession().getValue("enterpriseid");


        if (!search.equals("")) {
            // Both sides are upper-cased, so the match ignores case.
            sQuery = sQuery + " and upper(a.category_name) like '"+SQLHelper.stringQuote(search.toUpperCase())+"'";
        }
    // Leaves out any category that is a subcategory of another, so only top-level categories are
    // listed.
    sQuery+= " and not exists (select 1 from SI_DMS_CAT_SUBCATEGORIES b where b.subcategory_id = a.category_id)";
     // Newest changes come first.
     sQuery += " order by a.last_update_date desc";
     Logger.debug(CLASS_ID, "query:"+sQuery, null);

     SQLHelper.executeQuery(_oConnection, sQuery, new ResultHandler() {
            public void handle(ResultSet rAllCatg) throws SQLException
            {
                    // Counts only the rows kept for the current page, so NUM is a 0-based position
                    // within the page.
                    int i=0;
                    while (rAllCatg.next()) {
                        if (scroller.next()) {
                            HashMap hmTemp = new HashMap();

                            hmTemp.put("catg_name",rAllCatg.getString(2));
                            hmTemp.put("catg_id", rAllCatg.getInt(1)+"");
                            // The query already turns null comments into a single space; this
                            // check guards the column read as well.
                            String catdisdes = rAllCatg.getString(3)!=null?rAllCatg.getString(3):"";
                            String tempStr = "";
                            // A 50-character comment shows as its first 36 characters plus "..."
                            // (39 characters), while desc keeps the full escaped text.
                            if (catdisdes.length() > 36) {
                                tempStr = catdisdes.substring(0,36)+"...";
                            } else {
                                tempStr = catdisdes;
                            }
                            catdisdes = EscapeHelper.rolloverString(catdisdes);
                            hmTemp.put("CAT_DESCRIPTION", tempStr);
                            hmTemp.put("desc", catdisdes);
                            hmTemp.put("search", getStringParameterValue(SEARCH, "", 0));
                            hmTemp.put(PAGE, getStringParameterValue(PAGE, "1", 0));
                            hmTemp.put(NUM, i+"");

                            if (idlist != null) {
                                // Ids are compared as strings, in the same form as catg_id and the
                                // checkedcatid_ values that validateFormData collects.
                                if (idlist.contains(rAllCatg.getInt(1)+"")) {
                                    hmTemp.put(CHECKED, CHECKED);
                                }
                            }

                           hmTemp.put("dependentflag", "0");
                            // Runs one or two extra queries per displayed row on the same
                            // connection; flag 1 marks a category that is still referenced.
                            if (hasCategoryDependent(conn,rAllCatg.getString(1))) {
                                hmTemp.put("dependentflag", "1");
                            }

                            
                            triggerRowColor(hmTemp);

                            hmList.add(hmTemp);

                            i++;
                        }
                    } //end of while
            }
        }); /* end of resultset handler class */
    } catch (Exception e) {
        Logger.error(CLASS_ID, "exception occured:" + e, null);
        HashMap hmTemp = new HashMap(1);
        hmTemp.put("erroralert", e.getMessage());
        oSessionData.put("errmsg", hmTemp);
    } finally {
        if (_oConnection != null) {
            // The connection is returned on both success and failure.
            returnConnection(_oConnection);
        }
    }


    oSessionData.put("catg_list", hmList);

    // Paging links carry the filter back in * form and URL-encoded, so the next page runs the same
    // search.
    scroller.apply(oSessionData, "&search="+HttpUtils.urlEncode(getStringParameterValue(SEARCH, "", 0).replace('%', '*')));
    return oSessionData;
  }

  HashMap validateFormData()
  {
        Logger.debug(CLASS_ID, "in valid frm data..", null);
        HashMap oSessionData = getSessionData();

        // get the action flag
        if (getStringParameterValue(ACT_FLG, "", 0).equals("search") ||
            getStringParameterValue(ACT_FLG, "", 0).equals(PRODUCE)) {
            producePageData();
            return oSessionData;
        }

        ArrayList idlist = new ArrayList();

        String checkedid = "";
        String name = "";
        String delcheckid = "";
        int i =0;

        // Starts from the stored list, so ticks made on other pages are kept.
        if (oSessionData.get(ID_LIST) != null) {
            idlist = (ArrayList)oSessionData.get(ID_LIST);
        }

        // Reads pairs until the first missing checkedcatid_ index. Example: checkedcatid_0=12 with
        // delete_0 present adds 12; checkedcatid_1=15 without delete_1 removes 15.
        while(true) {
            name = "checkedcatid_"+i;
            checkedid = getStringParameterValue(name, null, 0);

            if (checkedid == null) {
                break;
            } else {
                Logger.debug(CLASS_ID,"check id:"+checkedid, null);
            }

            name = "delete_"+i;
            Logger.debug(CLASS_ID,"name:"+name+", value:"+getStringParameterValue(name, null, 0), null);

            delcheckid = getStringParameterValue(name, null, 0);

            if (delcheckid != null) {
                if (!idlist.contains(checkedid)) {
                    Logger.debug(CLASS_ID, "check id:"+ checkedid, null);
                    Logger.debug(CLASS_ID, "del id:"+ delcheckid, null);
                    idlist.add(checkedid);
                }
            } else {
                int index = idlist.indexOf(checkedid);
                if (index != -1) {
                    idlist.remove(index);
                }
            }
            i++; // move on to the next id
        } // end of while

        Logger.debug(CLASS_ID, "idlist size:" + idlist.size(), null);
        // Scrolling saves the merged selection and re-renders without deleting.
        if (getStringParameterValue(ACT_FLG, "", 0).equals(SCROLL)) {
            oSessionData.put(ID_LIST, idlist);
            producePageData();
            return oSessionData;
        }

        Connection _oConnection = null;
        HashMap hmError = null;
        try {
            _oConnection = getDefaultConnection(CLASS_ID, false);

            // Deletes one id per procedure call; an exception stops the loop at the failing id.
            for (i = 0; i < idlist.size(); i++) {
                HashMap hmProc = new HashMap();
                hmProc.put("x_enterprise_id", getSession().getValue("enterpriseid")+ "");
                hmProc.put("x_category_name", "");
                hmProc.put("x_action", "DELETE");
                hmProc.put("x_category_id", (String)idlist.get(i));
                hmProc.put("x_Comments", "");
                hmProc.put("x_Last_updated_by", getSession().getValue("userid")+"");

                SQLHelper.callStoredProcedure(_oConnection,
                                                      Doccatgedit.procName, Doccatgedit.params,
                                                      Doccatgedit.paramTypes, hmProc);
                // Sets the flag that producePageData shows as the delete message.
                getSession().putValue(DELETE, "Y");
            }
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception occured:"+e, null);
            hmError = new HashMap(1);
            hmError.put("erroralert", e.getMessage());
        } finally {
            if (_oConnection != null) {
                returnConnection(_oConnection);
            }
        }


        // The error is put after the re-render, so it replaces any errmsg that producePageData
        // set.
        if (hmError != null) {
            producePageData();
            oSessionData.put("errmsg", hmError);
            return oSessionData;
        }

        // Returns null only when every delete succeeded; the other paths return the session map.
        return null;
  }

  String getTemplateName()
  {
    return "doc_manage_catgs.htmp";
  }

  String getSubmitPage()
  {
    String search = getStringParameterValue(SEARCH, "", 0);
    search = search.replace('%', '*');
    // The search is put back into * form so the URL carries what the user typed.
    return "Docmanagecatgs?page="+getStringParameterValue(PAGE, "1", 0)+"&search="+search;
  }

  String getCancelPage()
  {
    return "Managedocuments?";
  }
    /**
     * Reports whether a category is referenced by a lifecycle row or an access-group row. The
     * access-group table is checked only when the lifecycle table gives nothing, and a positive
     * result from executeQuery counts as a match. Any exception is logged and reported as false.
     */
    public static boolean hasCategoryDependent(Connection con, String categoryid) {
        boolean hasDependency = false;

        try {
            String sSqlQuery = "select category_id from SI_DMS_LIFECYCLE_CATEGORIES where category_id = "+categoryid;
            Logger.debug("Docmanagecatgs","11 find category dependent query: "+sSqlQuery, null);
            if (SQLHelper.executeQuery(con, sSqlQuery) > 0)
                hasDependency = true;

            if (!hasDependency) {
                sSqlQuery = "select category_id from SI_DMS_ACCESS_GRP_CATS where category_id = "+categoryid ;
                Logger.debug("Docmanagecatgs","22 find category dependent query: "+sSqlQuery, null);
                if (SQLHelper.executeQuery(con, sSqlQuery) > 0)
                    hasDependency = true;                
            }


        } catch (Exception e) {
            Logger.error("Docmanagecatgs", "Exception: "+e, e);
        }

        return hasDependency;

    }
 protected boolean isTransactional() {
          return true;
        }
}

/*
 * Builds and saves a popup that lists items of one infoport type and lets the user choose which
 * belong in an infoport. producePageData runs the item query and keeps only the rows for the
 * current page. It renders each row as a radio button for chart and report output types and as a
 * checkbox for the rest. validateFormData reads the submitted fields into two lists held in
 * session data, the selected ids (ID_LIST) and the unchecked ids (REMOVE_LIST). On a scroll or
 * search request it only stores those lists and rebuilds the page; on any other request it deletes
 * and inserts infoport rows through Infoportlayout and the stored procedure named by procName.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public final class Infoportadditemspopup extends BaseFormProcessor
{
    String CLASS_ID = "Infoportadditemspopup";
    
    static final String ITEM_LIST = "itemlist";

    /**
     * For checkbox rows, the parameter itemcheck_N carries the item id of row N on the page;
     * validateFormData pairs it with delete_N to decide whether that row is checked.
     */
    static final String ITEM_CHECK = "itemcheck";
    static final String CHECKED = "checked";
    /**
     * Radio rows all use the field name delete, so the single submitted value is the chosen id;
     * checkbox rows use delete_N, whose presence means row N is checked.
     */
    static final String DELETE = "delete";
    static final String FIELD_TYPE = "fieldtype";
    static final String CHECKBOX = "checkbox";
    static final String RADIO = "radio";

    static final String SEARCH = "search";

    // the type of infoport which we will show when popup opens up
    static final String START_TYPE = "starttype";
    
    final String ID_NAME_MAP = "idnamemap";

    static final String CHANGE_ALL = "changeall";
    static final String CHANGE_ALL_CHECKBOX = "changeallcheckbox";

    static final String PAGE = "page";
    static final String SCROLL = "scroll";

    static final String ACT_FLG = "act";

    // list of user selected items
    static final String ID_LIST = "idlist";

    static final String NUM = "num";

    static final String PRODUCE = "produce";

    // items which have been removed
    static final String REMOVE_LIST = "removelist";

    // items which are in the infoport when popup opens up
    static final String INIT_ITEM_ID_LIST = "inititemidlist";


    /**
     * Pages the query rows: only rows for which scroller.next() returns true are put in the item
     * list, and apply() later adds its paging values to the page map.
     */
    ScrollHelper scroller;
    
   
    public Infoportadditemspopup() 
    {
        setPopup(true);
        scroller = new ScrollHelper(10,5); 
    }

    HashMap producePageData()
    {
        HashMap result = getSessionData();
        // Session data carries over only for scroll, search and produce actions; any other act
        // starts from an empty map, so selections from an earlier popup are not kept.
        if(!getStringParameterValue(ACT_FLG,"",0).equals(SCROLL)
            && !getStringParameterValue(ACT_FLG,"",0).equals(SEARCH)
            && !getStringParameterValue(ACT_FLG,"",0).equals(PRODUCE))
        {
            result.clear();
        }
        
        // Because of the clear above, assignedItems can be non-null only on scroll, search or
        // produce requests; it only drives the itemsassigned flag below.
        ArrayList assignedItems = (ArrayList)result.get(ID_LIST);
        ArrayList removedItems = (ArrayList)result.get(REMOVE_LIST);

        // Page numbers default to 1 when the page parameter is absent.
        scroller.setPage(getIntParameterValue(PAGE,1,0));
        Logger.debug(CLASS_ID,"page:"+getIntParameterValue(PAGE,1,0),null);

        String userid = getStringParameterValue("Userid","",0);

        int infoportid = getIntParameterValue("x_infoport_id",-1,0); 

        // item id list of all items 
        String newitemidstr=getStringParameterValue("itemidlist","",0);
        String olditemidstr = "";
        // On the first request, itemidlist holds the infoport's current items and is saved as
        // INIT_ITEM_ID_LIST; later requests send that saved list back, so validateFormData always
        // compares against the items present when the popup opened.
        if(!getStringParameterValue(ACT_FLG,"",0).equals(SCROLL)
           && !getStringParameterValue(ACT_FLG,"",0).equals(SEARCH)
           && !getStringParameterValue(ACT_FLG,"",0).equals(PRODUCE))
           {
               olditemidstr = getStringParameterValue("itemidlist","",0);
           }else
           {
               olditemidstr = getStringParameterValue(INIT_ITEM_ID_LIST,"",0);
           }

        result.put(INIT_ITEM_ID_LIST,olditemidstr);

        String enterpriseid=String.valueOf(getSession().getValue("enterpriseid"));

        int porttype=getIntParameterValue("porttype",0,0);

        result.put("infocenid", getStringParameterValue("infocenid","-1",0));
        result.put("pos", getStringParameterValue("pos","",0));
        result.put("act", getStringParameterValue("act","",0));
        result.put("user_id_val", userid);

        result.put("x_infoport_id", infoportid+"");
        result.put("itemidlist", newitemidstr);
 
        result.put("porttype", porttype+"");
 
        result.put("starttype", getStringParameterValue(START_TYPE,"",0));
        result.put("flg", getStringParameterValue("flg","",0));
        // Users type '*' as a wildcard and it becomes the SQL '%' wildcard, for example "sales*"
        // becomes "sales%".
        result.put(SEARCH, getStringParameterValue(SEARCH,"",0).replace('*','%'));

        if(assignedItems != null && assignedItems.size() > 0)
        {
            result.put("itemsassigned", "true");
        }else{
            result.put("itemsassigned", "false");
        }
        Connection conn = null;
        final ArrayList hmlist = new ArrayList();
        try
        {
            conn = getDefaultConnection(CLASS_ID,false);

            // Here the default is null rather than "", so the query builder receives null when no
            // search was entered.
            String search=getStringParameterValue(SEARCH,null,0);
            if(search!=null)
                   search=search.replace('*','%');

            // The infp_name entry is added only for a non-empty infoportname; the template sees no
            // entry otherwise.
            if(!getStringParameterValue("infoportname","",0).equals(""))
            {
                Map inftMap=new HashMap();
                inftMap.put("infoportname",getStringParameterValue("infoportname","",0));
                result.put("infp_name", inftMap);
            }
            SQLHelper.executeQuery(conn,InfocenterHelper.getItemQuery(porttype, userid,enterpriseid,0,search),
                                                new ResultHandler()
                                                {
                                                    public void handle(ResultSet rs)   throws SQLException
                                                    {
                                                        // Counts only the rows kept for this page, so NUM
                                                        // and the delete_N suffix restart at 0 on every
                                                        // page; this matches validateFormData, which reads
                                                        // itemcheck_0, itemcheck_1 and onward.
                                                        int i = 0;
                                                        while(rs.next())
                                                        {
                                                            if(scroller.next())
                                                            {
                                                                    HashMap hmap = new HashMap();
                                                                    hmap.put("itemname", rs.getString(1));
                                                                    hmap.put("itemdesc", rs.getString(2));
                                                                    hmap.put("itemid", rs.getInt(3)+"");
                                                                    triggerRowColor(hmap);
                                                                    // Chart and report outputs take exactly one item,
                                                                    // hence radio buttons; result also records the field
                                                                    // type so the template knows which control the page
                                                                    // uses.
                                                                    if(porttype == InfocenterHelper.CHART_OUTPUT || porttype == InfocenterHelper.REPORT_OUTPUT)
                                                                    {
                                                                        hmap.put(FIELD_TYPE,RADIO);
                                                                        result.put(FIELD_TYPE,RADIO);

                                                                        // each radio button will return the value selected
                                                                        hmap.put(DELETE,DELETE);
                                                                    }else
                                                                    {
                                                                        hmap.put(FIELD_TYPE,CHECKBOX);
                                                                        result.put(FIELD_TYPE,CHECKBOX);
                                                                        // Each checkbox gets its own name, for example
                                                                        // delete_0 and delete_1 for the first two rows on
                                                                        // the page.
                                                                        hmap.put(DELETE,DELETE+"_"+i);
                                                                    }
                                                                    hmap.put(NUM, i+"");
                                                                    hmlist.add(hmap);
                                                                    i++;
                                                            }
                                                        }
                                                        //set the number of items
                                                        result.put("numofitems",i+"");
                                                        // A change-all checkbox is offered only when the
                                                        // page has at least one row and the port type allows
                                                        // several items.
                                                        if(i > 0)
                                                        {
                                                            if(porttype != InfocenterHelper.CHART_OUTPUT && porttype != InfocenterHelper.REPORT_OUTPUT)
                                                            {
                                                                HashMap chngall = new HashMap();
                                                                chngall.put(FIELD_TYPE,CHECKBOX);
                                                                chngall.put(CHANGE_ALL,CHANGE_ALL);
                                                                result.put(CHANGE_ALL,CHANGE_ALL);
                                                                result.put(CHANGE_ALL_CHECKBOX,chngall);
                                                            }
                                                        }
                                                   }
                                               });
        }
        catch(Exception e)
        {
          // Query failures are only logged; the page is still built with whatever rows were
          // collected before the failure.
          Logger.error(CLASS_ID,"exception occured:"+e,null); 
        }finally
        {
             returnConnection(conn);
        }
   
        // Paging links repeat the current search: '%' is turned back into '*', and the text is
        // passed through EscapeHelper.addChar with the quote and backslash characters before being
        // appended.
        scroller.apply(result, "&search="+EscapeHelper.addChar(getStringParameterValue(SEARCH,"",0).replace('%','*'),'\'','\\'));        
        result.put(ITEM_LIST,hmlist);
        Logger.debug(CLASS_ID,"list size...."+hmlist.size(),null);
        return result;
    }

    /**
     * SneakyThrows lets the checked exceptions rethrown in the save path leave this method without
     * being declared.
     */
    @SneakyThrows
    HashMap validateFormData()
    {
        Logger.debug(CLASS_ID,"in v f d...",null);
        int porttype=getIntParameterValue("porttype",0,0);
        boolean singlevalue = false;
        // The session map carries ID_LIST and REMOVE_LIST between scroll and search requests, so
        // choices made on earlier pages are kept.
        HashMap result = getSessionData();

        ArrayList assignedItems = new ArrayList();
        if(result.get(ID_LIST) != null)
        {
            assignedItems = (ArrayList)result.get(ID_LIST);
        }

        ArrayList removedItems = (ArrayList)result.get(REMOVE_LIST);
        if(removedItems == null)
        {
            removedItems = new ArrayList();
        }
        if(porttype == InfocenterHelper.CHART_OUTPUT || porttype == InfocenterHelper.REPORT_OUTPUT)
        {
            singlevalue = true;
        }

        String checkid = "";
        
        if(!singlevalue)
        {
            int i = 0;
            String id = "";
            // Reads rows in index order and stops at the first missing itemcheck_N, so a gap in
            // the numbering ends the loop.
            while((id = getStringParameterValue(ITEM_CHECK + "_" + i,null,0))!=null)
            {
                String isidnull = getStringParameterValue(DELETE + "_" + i,null,0);
                Logger.debug(CLASS_ID,"isidnull:"+isidnull,null);
                // A present delete_N means the row is checked; an absent one means unchecked, and
                // the id is added to removedItems even if it is already there, so duplicates can
                // occur.
                if(isidnull != null)
                {
                    if(!assignedItems.contains(id))
                    {
                        // user has selected the item. add it to list
                        assignedItems.add(id);
                    }
                }else
                {
                    // user has removed the item. remove it from assigned items
                    int indexofid = assignedItems.indexOf(id);
                    if(indexofid != -1)
                    {
                        assignedItems.remove(indexofid);
                    }
                    // add this item to removed items
                    removedItems.add(id);
                }
                i++;
            }   
        }else
        {
            // A radio choice replaces the whole selection; if no radio was chosen, the earlier
            // selection stays as it was.
            if(getStringParameterValue(DELETE,null,0)!=null)
            {
                // the only time radio button output is received is when the item name is selected
                assignedItems.clear();
                assignedItems.add(getStringParameterValue(DELETE,null,0));
            }
        }

        // Scroll and search write nothing to the database: they store the merged lists and rebuild
        // the page data, and the return value of producePageData is not used.
        if(getStringParameterValue(ACT_FLG,"",0).equals(SCROLL)
           || getStringParameterValue(ACT_FLG,"",0).equals(SEARCH))
        {
            result.put(ID_LIST,assignedItems);
            result.put(REMOVE_LIST,removedItems);
            // deliver page with saved state
            producePageData();
            return result;
        }
        
        int infoportid = getIntParameterValue("x_infoport_id",-1,0); 
        String userid = getStringParameterValue("Userid","",0);
        String itemidstr = getStringParameterValue(INIT_ITEM_ID_LIST,"",0);
        log("itemidstr:"+ itemidstr);
        // Ids that were in the infoport when the popup opened; they decide which removals touch
        // the database and which selections are already present.
        List existingitemids = Infoportlayout.getItemIdList(itemidstr);
        log("port id:"+getIntParameterValue("x_infoport_id",-1,0));
        Connection conn = null;
        try
        {
            conn = getDefaultConnection(CLASS_ID,false);
            int numberofexistingitems = existingitemids.size();
            String itemname = "";
            // For single-item types, every existing item is deleted first, so the chosen item
            // replaces them.
            if(porttype == InfocenterHelper.CHART_OUTPUT || porttype==InfocenterHelper.REPORT_OUTPUT)
            {
                // radio. user has selected a single new item
                Infoportlayout.deleteItemsFromInfoport(conn,infoportid);
                numberofexistingitems = 0; 
                existingitemids.clear();
            }else if(porttype != getIntParameterValue("starttype",-1,0))
            {
                    // the port type differs from the type the popup was opened with
                    // remove all items from the infoport
                    Infoportlayout.deleteItemsFromInfoport(conn,infoportid);
                    numberofexistingitems = 0; 
                    existingitemids.clear();
            }
            // remove items which are in removedItems
            if(removedItems != null)
            {
                for(int i = 0;i < removedItems.size();i++)
                {
                    String removedId = (String)removedItems.get(i);
                    if(removedId != null)
                    {
                        // Only ids that were saved before are deleted from the database;
                        // unchecking an item that was never saved changes nothing.
                        if(existingitemids.contains(removedId))
                        {
                            // item has been selected previously but user has chosen to delete it.
                            // hence remove it from the db and existing items list
                            Infoportlayout.deleteItemsFromInfoport(conn,removedId,infoportid);
                            existingitemids.remove(removedId);
                        }
                    }
                }
            }
            int numofnewitems = 0;
            // New items are numbered after the remaining existing ones: with 3 existing and 2 new,
            // the new items get display orders 4 and 5.
            int k = existingitemids.size();
            log("numofexistingitems:"+k);
            // An id that is both unchecked and later rechecked is deleted above and then inserted
            // again here, because it is no longer in existingitemids.
            for(int i = 0;i < assignedItems.size();i++)
            {
                checkid = (String)assignedItems.get(i);
                // check for duplicates
                if(!existingitemids.contains(checkid))
                {
                    // The item name comes from a per-item parameter, itemname followed by the id,
                    // and is null when that parameter was not sent.
                    itemname = getStringParameterValue("itemname"+checkid,null,0);
                    HashMap parammap = new HashMap(); 
                    parammap.put("x_mode","INSERT");
                    parammap.put("x_infoport_id", infoportid+"");
                    parammap.put("x_object_id", checkid+"");
                    parammap.put("x_object_name", itemname);
                    parammap.put("x_display_order",(numofnewitems+1+k)+"");
                    parammap.put("x_created_by",userid);
                    parammap.put("x_last_updated_by",userid);
                    parammap.put("x_xml","");
                    parammap.put("x_comments","");
                    try
                    {
                        // parammap supplies values by the names in params; the last two entries,
                        // x_error_code and x_error_message, get no value from it.
                        SQLHelper.callStoredProcedure(conn,procName,params,paramTypes,parammap);
                    }catch(StoredProcException e)
                    {
                        Logger.debug(CLASS_ID,"failed to insert item "+checkid+" for infoport "+infoportid+"...",null);
                        Logger.error(CLASS_ID,"exception occured inserting items for infoport.."+e,null);
                        // Rethrowing stops the loop, so the items after the failed one are not
                        // inserted.
                        throw e;
                    }
                    numofnewitems++;
                }
            } 
            
        } catch(Exception e)
        {
            Logger.error(CLASS_ID,"exception occured:"+e,null);
            throw e;
        }finally
        {
            returnConnection(conn);
        }
        // A completed save returns null, while the scroll and search path returns the session map.
        return null;
    }

              
    String getTemplateName()
    {
        return "infoport_add_items_popup_template.htm";
    }

    String getSubmitPage()
    {
        // Sends the parent window to Infoportlayout in validate mode, passing on Userid, flg,
        // infocenid and pos; pos is sent both as pos and as the anchor.
        return "Submittoparent?refreshpage=Infoportlayout&pageflg=validate&Userid="
            +getStringParameterValue("Userid","",0)+"&formname="+"layform"+"&"+
            "flg"+"="+getStringParameterValue("flg","",0)+"&"+"infocenid"+"="+getStringParameterValue("infocenid","-1",0)+"&"
            +"pos"+"="+getStringParameterValue("pos","",0)+"&anchor="+getStringParameterValue("pos","",0);
    }
    
    String getCancelPage()
    {
        return null;
    }

    String getExpiredPage()
    {
        return "Expiredpopup";
    }
   
    /**
     * Fills map with the INFOPORT_TYPE lookup rows chosen by Infoportlayout.getLookupClause(name)
     * and marks the row whose lucode equals selectedLucode as selected.
     */
    @SneakyThrows
    void putInfTypeDropDown(Connection conn,HashMap map,String selectedLucode, String name)
    {
            map.put("unitname","unitname");
          HashMap[] lookupTable=SQLHelper.getLookupTable(conn, "INFOPORT_TYPE",Infoportlayout.getLookupClause(name));
          // clone() copies only the array; each row is then replaced by a cloned map before
          // "selected" is added, so the maps in lookupTable are left unchanged.
          HashMap[] fianltabl=lookupTable.clone();
            for (int i=0;i<lookupTable.length;i++)
            {
                // lucode is read before the row is replaced, but at that point both arrays hold
                // the same map, so the value is the same.
                String lucode=String.valueOf(fianltabl[i].get("lucode"));
                fianltabl[i]=(HashMap)lookupTable[i].clone();
                if(lucode.equals(selectedLucode))
                    {
                        fianltabl[i].put("selected","selected");
                    }
            }
         map.put("lookup",fianltabl);
    }
    
    void log(String message)
    {
        Logger.debug(CLASS_ID,"-> "+message,null);
    }

    public static String procName    = "si_dashboard_sv.process_infoport_objects";
    /**
     * Parameter names in call order; paramTypes is matched to this array by index.
     */
    public static String[] params    = new String[] {"x_mode","x_infoport_id","x_object_id","x_object_name","x_display_order","x_created_by",
                                           "x_last_updated_by","x_xml","x_comments","x_error_code","x_error_message" };
    /**
     * Each row pairs a java.sql.Types code with a second value; the last two rows, for the error
     * code and error message, have 2 where the others have 0.
     */
    public static int[][] paramTypes = new int[][] { { Types.VARCHAR, 0 },
                                              { Types.INTEGER, 0 },
                                              { Types.INTEGER, 0 },
                                              { Types.VARCHAR, 0 },
                                              { Types.INTEGER, 0 },
                                              { Types.INTEGER, 0 },
                                              { Types.INTEGER, 0 },
                                              { Types.VARCHAR, 0 },
                                              { Types.VARCHAR, 0 },
                                              { Types.INTEGER, 2 },
                                              { Types.VARCHAR, 2 }
                                            };
}

/*
 * Builds and saves the editing page for an infocenter's nine infoports, which are laid out as a
 * 3×3 grid addressed by position 0 to 8. producePageData loads the ports, creating nine default
 * ones if the infocenter has none. It fills one template map per grid cell through applyDetails
 * and applyTypeDropDown, then applyColLayout writes the column settings. validateFormData reads
 * the same position-suffixed request parameters back, saves each port through its type-specific
 * subclass and, when pageflg is "validate", re-renders through producePageData. applyDetails
 * stores the column widths it reads in the instance arrays COLUMN2_WIDTH and COLUMN3_WIDTH, and
 * applyColLayout later reads them, so every applyDetails call must finish first. Each entry method
 * takes a pooled connection and returns it in a finally block.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;
import com.fendatix.util.HttpUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * This class handles edit layout page
 */
public final class Infoportlayout extends BaseFormProcessor
{
   /**
    * Tag passed to every Logger call and used when requesting a connection from the pool.
    */
   private static final String CLASS_ID = "Infoportlayout";

   /**
    * The public constants below are request parameter names and template keys. Per-port fields add
    * the grid position to them, for example "unitname" plus 4.
    */
   public static final String SEARCH_M="searchm";
   public static final String PAGE_M="pagem";
   public static final String USR_ID_VAL="user_id_val";
   public static final String CHECKED="checked";

   public static final String PORT_ID="port_id";
   public static final String PORT_TYPE="porttype";
   public static final String ITEM_ID="itemid";
   public static final String ITEM_NUM="itemnum";
   public static final String ITEM_NAME="itemname";
   public static final String ITEM_DESC="itemdesc";
   public static final String ITEM_LIST="itemlist";
   public static final String NUM_OF_ITEMS="num_of_items";
   public static final String DEL_ITEM="delitem";
   /**
    * The template key for a delete link keeps its leading dot exactly as written.
    */
   public static final String DEL_LINK=".dellink";

   public static final String DISP_ORDER="displayorder";
   public static final String DISP_ORDER_INFO="disporderinfo";

   public static final String NUM="num";

   public static final String DISP_ORDER_LIST="disporderlist";

   public static final String IN_FLG="flg";
   public static final String ACT_FLG="act";

   public static final String PAGE_FLG="pageflg";

   public static final String SET_TYPE="settype";
   public static final String HTML_FORM_NAME="layform";
   public static final String INF="inf";
   public static final String EPRF="EPRF";

   public static final String INFOPORT_NAME="infoportname";
   private static final String INFOPORT_NAME_VAL="infoportnameval";

   public static final String UNIT_NAME="unitname";

   public static final String LOOKUP="lookup";
   public static final String SELECTED="selected";
   public static final String POS="pos";

   public static final String X_PARAM_STRING="x_param_string";
   public static final String FILTER_EXPR="filterexpr";
   public static final String FILTER_EXPR_VAL="filterexprval";

   public static final String TEXT_VAL="textvalue";
   public static final String TEXT_TYPE="texttype";

   public static final String X_INFOPORT_ID="x_infoport_id";

   public static final String INF_HEIGHT="infheight";
   /**
    * Height used when the request has no infheight value for a position.
    */
   public static final int DEF_PORT_HEIGHT=150;
   public static final String COL2_1_WIDTH="col2_1width";
   public static final String COL2_2_WIDTH="col2_2width";
   public static final String COL3_1_WIDTH="col3_1width";

   public static final String COLUMN="column";
   public static final String HEIGHT="height";

   public static final String IS_SORTED="isSorted";
   public static final String SORT_BY="orderBy";
   public static final String SORT_ORDER="order";
   public static final String NUM_OF_REC="numOfRecords";
   /**
    * Record count used when the request has no numOfRecords value for a position.
    */
   public static final int DEF_NUM_OF_REC=5;

   public static final String COL1_WIDTH="col1width";
   public static final String COL2_WIDTH="col2width";
   public static final String COL_LAYOUT="collayout";

   /**
    * Item names longer than this are cut to this many characters and get "..." appended.
    */
   public static final int ITEM_NAME_TRUNC_LEN=23;

   public static final String ORDER_DEL_ITEM="orddelitem";
   public static final String ITEM_ID_LIST="itemidlist";

   /**
    * Widths for the two-column layout, 50/50 by default. This is an instance field, so
    * applyDetails overwrites it per instance. A value of -1 marks the two-column layout as unused.
    */
   int COLUMN2_WIDTH[]={50,50};


   private static final String COL3_2_WIDTH="col3_2width";
   private static final String COL3_3_WIDTH="col3_3width";

   /**
    * Widths for the three-column layout, 25/50/25 by default. They are set to -1 when a port
    * reports the two-column layout.
    */
   int COLUMN3_WIDTH[]={25,50,25};

   private static final String DESC="desc";
   private static final String DESC_VAL="descval";

   private static final String SORT_RADIO="sort_radio";

   private static final String NAME_S_CHECKED="namesortchecked";
   private static final String DATE_S_CHECKED="datesortchecked";

   private static final String ORDER_RADIO="order_radio";
   private static final String DESC_CHECKED="descchecked";
   private static final String ASC_CHECKED="ascchecked";

   private static final String X_PARAMETERS_NAME="x_parameters_name";
   private static final String X_PARAMETERS_VALUE="x_parameters_value";

   private static final String INF_HEIGHT_VAL="infheightval";

   private static final String SPAN_ACROSS_CHECKED="span_across_checked";
   private static final String COL1_CHECKED="col1checked";
   private static final String COL2_CHECKED="col2checked";
   private static final String COL3_CHECKED="col3checked";

   private static final String LAYOUT2_CHECKED="layout2checked";
   private static final String LAYOUT3_CHECKED="layout3checked";
   private static final String SPAN_ACROSS="span_across";
   private static final String COLUMN_OPT="column_opt";

   private static final String FULL_NAME="fullname";

   public Infoportlayout()
   {
      setUseWrapper(true);
   }

   /**
    * returns the page shown when no parameters are given
    */
   protected String getNoParametersPage()
   {
      return "Connectionerror";
   }

   /**
    * Returns the map the template renders. If access to the requested infocenter is denied, it
    * returns only what was filled before the check. Any exception in the main block is logged, and
    * the partly filled map is still returned.
    */
   HashMap producePageData()
   {
      HashMap TBS_map=new HashMap();

      // The Userid request parameter wins. When it is absent (-1), the user id stored in the
      // session is used instead.
      int requestedUserId=getIntParameterValue("Userid",-1,0);
      String userID=(requestedUserId!=-1)?String.valueOf(requestedUserId):null;

      if(userID==null)
         userID=((Integer)(getSession().getValue("userid"))).toString();

      String enterpriseID=((Integer)(getSession().getValue("enterpriseid"))).toString();

      log("USER ID:"+userID);
      log("ENT ID:"+enterpriseID);

      if(userID==null)
         log("userid not obtained!");

      Connection connection=null;
      List infoports;
      try
      {
         //first get the connection
         connection=getDefaultConnection(CLASS_ID,false);
         log("new connection obtained...");
      }
      catch(SQLException err)
      {
         Logger.error(CLASS_ID,"Exception: "+err.toString(),null);
         // rethrow itself throws. The outer throw only tells the compiler that this branch ends
         // here.
         throw rethrow(err);
      }
      try
      {
         // Only the EUSR flag adds the user's name to the map, read from si_users for this user
         // id.
         if((userID!=null) && (getStringParameterValue(IN_FLG,"",0).equals("EUSR")))
         {
            //Get user information for editing profile.
            HashMap userinfo=new HashMap();
            addLabelNames(userinfo);

            userinfo.put("username",
               SQLHelper.executeQuery(connection,
               "select user_name from si_users where user_id = "
               +userID,1,""));
            TBS_map.put("userinfo",userinfo);
         }

         //stop here if the user may not access this infocenter
         int infid=getIntParameterValue("infocenid",-1,0);
         if((infid!=-1)&&
           !InfocenterHelper.isAccessAllowed(connection,getSession(),infid+"",enterpriseID,
            getStringParameterValue("Userid","",0)))
         {
           return TBS_map;
        }

        // The default ports are created for positions 0 to 8, each sorted by date in descending
        // order and showing 5 records. The grid code below reads exactly those nine positions from
        // the returned list.
        if(!InfocenterHelper.hasInfoports(connection,infid))
        {
           //this infocenter has no infoports yet, create the default ones
           Infoport port;
           DefaultInfoport defPort;
           for(int i=0;i<9;i++)
           {
              port=new Infoport(userID,infid,i);
              defPort=new DefaultInfoport(port,true,"date","desc",5);
              defPort.constructXML();
              defPort.create(connection);
           }
        }
        log("INFOCEN ID:"+infid);
        //get the info ports
        infoports=InfocenterHelper.getInfoports(connection,infid,userID);

        //first for the name of the infocenter
        String infocenName=InfocenterHelper.getInfocenName(connection,infid);

        TBS_map.put("infocenid",infid+"");
        //now the infocen name
        TBS_map.put("infocenname",infocenName);
        // A copy of the name with each apostrophe replaced by a backquote.
        TBS_map.put("infocenname_t",infocenName.replace('\'','`'));
        TBS_map.put("helppage","Customizing_the_Infocenter.htm");
        TBS_map.put("USR_MNG","_on");
        TBS_map.put("page",getStringParameterValue("page","1",0));
        TBS_map.put("search1",getStringParameterValue("search1","",0));
        TBS_map.put(PAGE_M,getStringParameterValue(PAGE_M,"1",0));
        TBS_map.put(SEARCH_M,getStringParameterValue(SEARCH_M,"",0));
        TBS_map.put(USR_ID_VAL,userID);
        TBS_map.put("erroralert","");
        TBS_map.put(IN_FLG,getStringParameterValue(IN_FLG,"",0));


        //now for all the infoport stuff
        HashMap[] infRows=new HashMap[3];
        HashMap[] infCols;
        HashMap infColMap;

        for(int i=0;i<3;i++)
        {
           infRows[i]=new HashMap();
           infCols=new HashMap[3];

           for(int j=0;j<3;j++)
           {
              infColMap=new HashMap();
              addLabelNames(infColMap);

              int pos=3*i+j;


              ((Infoport)infoports.get(pos)).log();

              //now for the infoport map
              infColMap.put(INFOPORT_NAME,INFOPORT_NAME+pos);
              infColMap.put(PORT_ID,((Infoport)infoports.get(pos)).infoportId+"");
              // If loading one port's details fails, its partly filled map still goes into the
              // grid. The remaining steps are skipped for that cell only, and the loop moves on to
              // the next one.
              try
              {
                 applyDetails(infColMap,(Infoport)infoports.get(pos),connection,userID,enterpriseID);
              }
              catch(Exception err)
              {
                 Logger.error(CLASS_ID,"exception apply details...position:"+pos+" "+err,null);
                 infCols[j]=infColMap;
                 continue;
              }

              //now for the unit name
              infColMap.put(UNIT_NAME,UNIT_NAME+pos);
              // Fills this cell's type drop-down and marks the port's current type as selected.
              applyTypeDropDown(connection,infColMap,userID,
                ((Infoport)infoports.get(pos)).type);

              //now for the description of the iport
              infColMap.put(DESC,DESC+pos);
              infColMap.put(FILTER_EXPR,FILTER_EXPR+pos);
              infColMap.put(SORT_RADIO,SORT_RADIO+pos);
              infColMap.put(ORDER_RADIO,ORDER_RADIO+pos);
              infColMap.put(SPAN_ACROSS,SPAN_ACROSS+pos);
              infColMap.put(COLUMN_OPT,COLUMN_OPT+pos);
              infColMap.put(INF_HEIGHT,INF_HEIGHT+pos);

              //trick the checkbox code to give out value of pos
              infColMap.put(POS,pos+"");

              infCols[j]=infColMap;
           }

           infRows[i].put("infoportcol",infCols);
        }
        // The whole grid sits under a single key: an array of row maps, each holding its cells
        // under "infoportcol".
        TBS_map.put("infoportrow",infRows);

        //set the values for the page according to the select used..
        applyColLayout(TBS_map);

     }
     catch(Exception err)
     {
        Logger.error(CLASS_ID,"an exception occured in outer block.."+err,null);
     }
     finally
     {
        // The connection goes back to the pool even after an exception or an early return.
        if(connection!=null)
        {
           returnConnection(connection);

           log("connection returned...");

           connection=null;
        }
     }

     return TBS_map;
   }

   /**
    * Saves the submitted layout form. It returns null when access is denied or when pageflg is not
    * "validate". Otherwise it returns fresh page data from producePageData.
    */
   HashMap validateFormData()
   {
      // The value read here is discarded.
      getStringParameterValue("pagenum","1",0);

      //first get the connection
      Connection connection=null;
      try
      {
         connection=getDefaultConnection(CLASS_ID,false);

         log("validate form...new connection obtained...");
      }
      catch(Exception err)
      {
         // A failure here is only logged. The connection stays null, and the calls below receive
         // null.
         Logger.error(CLASS_ID,"exception obtaining connection:"+err,
            null);
      }
      try
      {
        //stop here if the user may not access this infocenter
        int infid=getIntParameterValue("infocenid",-1,0);
        String enterpriseID=((Integer)(getSession().getValue("enterpriseid"))).toString();
        // Unlike producePageData, this check runs even when infocenid is missing and has become
        // -1.
        if(!InfocenterHelper.isAccessAllowed(connection,getSession(),infid+"",enterpriseID,
           getStringParameterValue("Userid","",0)))
        {
           return null;
        }

        // A delete link from the page sets act=delitem. The named item is removed from its port,
        // and items with a higher display order each move down by one.
        if(getStringParameterValue(ACT_FLG,"",0).equals(DEL_ITEM))
        {
           deleteItemsFromInfoport(connection,
              getStringParameterValue(ITEM_ID,"",0),
              getIntParameterValue(PORT_ID,-1,0));

           //adjust the display orders for the rest
           adjustDisplayOrder(connection,getStringParameterValue(ITEM_ID,"",0),
             getIntParameterValue(PORT_ID,-1,0));
        }

        // A layout value of 2 reads the two-column widths. Any other value is treated as the
        // three-column layout.
        int infLayout=getIntParameterValue(COL_LAYOUT,
           2,0);

        int settingsWidth=0;
        int gadgetsWidth=0;

        int col1Width;
        int col2Width;
        if(infLayout==2)
        {
           // Missing widths fall back to the current contents of the width arrays. Only the first
           // two column widths are read; applyDetails derives the third as 100 minus the other
           // two.
           col1Width=getIntParameterValue(COL2_1_WIDTH,COLUMN2_WIDTH[0],0);
           col2Width=getIntParameterValue(COL2_2_WIDTH,COLUMN2_WIDTH[1],0);
        }
        else
        {
           col1Width=getIntParameterValue(COL3_1_WIDTH,COLUMN3_WIDTH[0],0);
           col2Width=getIntParameterValue(COL3_2_WIDTH,COLUMN3_WIDTH[1],0);
        }

        log("LAYOUT:"+infLayout);
        log("COL1 W:"+col1Width);
        log("COL2 W:"+col2Width);

   //
   //Infoport stuff
   //
        //common values for infoport
        int infocenIDNum=getIntParameterValue("infocenid",-1,0);

        int portType;

        String infoportName;
        int infoportID;
        String desc;

        Infoport port;
        DefaultInfoport defPort;
        BookmarkInfoport bkPort;
        ChartOutputInfoport chPort;
        ReportOutputInfoport reportOutputPort;
        TextInfoport textPort;

        String sortBy;
        String order;
        int numOfRecords;
        int column;
        String filterExpr;
        int avgHeight;

        boolean isSorted=true;

        String userId=getStringParameterValue("Userid",null,0);
        // Each of the nine positions has its own try block, so one failing port does not stop the
        // others from being saved.
        for(int i=0;i<9;i++)
        {
           try
           {
              //get ports
              infoportID=getIntParameterValue(X_INFOPORT_ID + i,-1,0);

              //get config stuff
              infoportName=getStringParameterValue(INFOPORT_NAME+i,null,0);
              desc=getStringParameterValue(DESC+i,null,0);

              portType=getIntParameterValue(UNIT_NAME+i,0,0);

              //the type was changed, so the old items no longer fit
              if((getIntParameterValue(PORT_TYPE+i,0,0)!=portType)&&
                 !getStringParameterValue(ITEM_ID_LIST+i,"",0).equals("")&&
                ((!getStringParameterValue(PAGE_FLG,"",0).equals("validate"))||
                 (getIntParameterValue(POS,-1,0)!=i))
               )
              {
                 log("deleting items for infoport "+infoportID);
                 deleteItemsFromInfoport(connection,infoportID);
              }

              column=-1;

              //now for the layout stuff

              //could be one of span,col1,col2,col3
              if(getStringParameterValue(SPAN_ACROSS+i,null,0)!=null)
              {
                 column=0;
              }
              else if(getIntParameterValue(COLUMN_OPT+i,-1,0)!=-1)
              {
                 column=getIntParameterValue(COLUMN_OPT+i,-1,0);
              }
              else
              {
                 //default column by position
                 if((i==0)||(i==1)||(i==2))
                    column=1;
                 else if((i==3)||(i==4)||(i==5))
                    column=2;
                 else if((i==6)||(i==7)||(i==8))
                    column=3;
              }



              avgHeight=getIntParameterValue(INF_HEIGHT+i,DEF_PORT_HEIGHT,0);

              filterExpr=getStringParameterValue(FILTER_EXPR+i,"",0);

              // Builds the common port record from the form values. The switch below wraps it in
              // the subclass for its type, builds that subclass's XML and saves it.
              port=new Infoport(userId,infocenIDNum,infoportID,infoportName,
                 portType,desc,null,i,filterExpr,"",column,avgHeight,infLayout,
                 col1Width,col2Width);

                 switch(portType)
                 {
                    case InfocenterHelper.BOOKMARKS: //bookmarks
                         // The bookmark parameter string comes from x_param_string_ plus the
                         // position; getBookmarks splits it into titles and links.
                         HashMap bkParams=getBookmarks(
                            getStringParameterValue(X_PARAM_STRING+"_"+i,null,0));
                         bkPort=new BookmarkInfoport(port,
                            (List)bkParams.get("Title"),(List)bkParams.get("Link"));
                         bkPort.constructXML();
                         bkPort.update(connection);
                         break;
                    case InfocenterHelper.TEXT: //text
                         log("search for texttype"+i+"->"+getStringParameterValue(TEXT_TYPE+i,"",0));
                         // The text is XML-escaped before it is stored in the port.
                         String tval=formatTextValue(getStringParameterValue(TEXT_VAL+i,"",0));
                         log("textVal:"+tval);
                         textPort=new TextInfoport(port,tval,
                            getIntParameterValue(TEXT_TYPE+i,0,0));
                         textPort.constructXML();
                         textPort.update(connection);
                         break;
                    case InfocenterHelper.CHART_OUTPUT: //chart output
                         chPort=new ChartOutputInfoport(port);
                         chPort.constructXML();
                         chPort.update(connection);
                         break;
                    case InfocenterHelper.REPORT_OUTPUT: //report output
                         reportOutputPort=new ReportOutputInfoport(port);
                         reportOutputPort.constructXML();
                         reportOutputPort.update(connection);
                         break;
                    // Every remaining type uses the sorted-list settings. Sort radio value 1 means
                    // sort by name and anything else by date; order radio value 2 means ascending
                    // and anything else descending.
                    default:
                         isSorted=true;
                         if(getIntParameterValue(SORT_RADIO+i,-1,0)==1)
                            sortBy="name";
                         else
                            sortBy="date";
                         if(getIntParameterValue(ORDER_RADIO+i,-1,0)==2)
                            order="asc";
                         else
                            order="desc";
                         numOfRecords=getIntParameterValue(NUM_OF_REC+i,DEF_NUM_OF_REC,0);

                         // Item display orders are written for every default-handled type except
                         // NOTYPE.
                         if(portType!=InfocenterHelper.NOTYPE)
                         {
                            log("updating items....");
                            updateItemsInDB(connection,userId,
                               getStringParameterValue(ITEM_ID_LIST+i,"",0),
                                  infoportID,i);
                         }
                         defPort=new DefaultInfoport(port,isSorted,sortBy,order,numOfRecords);
                         defPort.constructXML();
                         defPort.update(connection);
                         break;
                 }
              }
              catch(Exception err)
              {
                 Logger.error(CLASS_ID,"exception in validating data...position:"+i+
                    "exception:"+err,null);
              }
           }
           // The infocenter's last-update data is touched only when an infocenter id was
           // submitted.
           if(infocenIDNum!=-1)
              updateInfocenterLastUpdateDate(connection,userId,infocenIDNum);
        }
        catch(Exception err)
        {
           Logger.error(CLASS_ID,"an exception occured in outer block.."+err,null);
        }
        finally
        {
           if(connection!=null)
           {
              returnConnection(connection);

              log("validate form...connection returned...");

              connection=null;
           }
        }
        // The delete links built in applyDetails set pageflg=validate, so deleting an item
        // re-renders this page instead of redirecting.
        if(getStringParameterValue(PAGE_FLG,"",0).equals("validate"))
        {
           return producePageData();
        }
        else
           return null;
   }

   /**
    * The template which is to be rendered as the result of processing the form
    */
   String getTemplateName(){

     return "infoport_edit_portal.htmp";
   }

   /**
    * the page to be redirected to upon submit
    */
   String getSubmitPage()
   {
      // Requests flagged "inf" go back to the infocenter view, and everything else goes to the
      // infocenter list with its search text and page. A random number makes each infocenter-view
      // URL different.
      if(getStringParameterValue(IN_FLG,"",0).equals(
            INF))
         return "Infocenterview?"+
            "inflg="+
               getStringParameterValue("inflg","",0)+"&"+
            "Userid="+
               getStringParameterValue("Userid","",0)+"&"+
            "infocenid="+
               getStringParameterValue("infocenid","-1",0)+"&"+
            "random="+Math.random();
      else
         return "Manageinfocenters?"+
            "Userid="+getStringParameterValue("Userid","",0)+"&"+
            "search="+getStringParameterValue(SEARCH_M,"",0)+"&"+
            "page="+getStringParameterValue(PAGE_M,"1",0);
   }
   /**
    * the page to be redirected to upon cancel
    */
   String getCancelPage()
   {
      // Cancelling uses the same two destinations as submitting.
      if(getStringParameterValue(IN_FLG,"",0).equals(
            INF))
         return "Infocenterview?"+
            "inflg="+
               getStringParameterValue("inflg","",0)+"&"+
            "Userid="+
               getStringParameterValue("Userid","",0)+"&"+
            "infocenid="+
               getStringParameterValue("infocenid","-1",0)+"&"+
            "random="+Math.random();
      else
         return "Manageinfocenters?"+
            "Userid="+getStringParameterValue("Userid","",0)+"&"+
            "search="+getStringParameterValue(SEARCH_M,"",0)+"&"+
            "page="+getStringParameterValue(PAGE_M,"1",0);
   }

   /**
    * Should we track transaction IDs for this servlet?
    */
   protected boolean needUniqueId()
   {
      return true;
   }

   /**
    * Copies each width that is not -1 into the template map. The three-column radio is checked
    * whenever the first three-column width is set. For example, after a port with layout 2 and
    * col1Width 30, the map gets 30/70, no three-column keys, and layout2checked.
    */
   void applyColLayout(HashMap TBSmap)
   {
      if(COLUMN2_WIDTH[0]!=-1)
         TBSmap.put(COL2_1_WIDTH,COLUMN2_WIDTH[0]+"");
      
      if(COLUMN2_WIDTH[1]!=-1)
         TBSmap.put(COL2_2_WIDTH,COLUMN2_WIDTH[1]+"");

      //in the case of the 3 col layout

      if(COLUMN3_WIDTH[0]!=-1)
         TBSmap.put(COL3_1_WIDTH,COLUMN3_WIDTH[0]+"");
      if(COLUMN3_WIDTH[1]!=-1)
         TBSmap.put(COL3_2_WIDTH,COLUMN3_WIDTH[1]+"");
      if(COLUMN3_WIDTH[2]!=-1)
         TBSmap.put(COL3_3_WIDTH,COLUMN3_WIDTH[2]+"");

      //
      // initializing radio buttons
      //

      //Layout
      if(COLUMN3_WIDTH[0]==-1)
      {
         TBSmap.put(LAYOUT2_CHECKED,CHECKED);
         TBSmap.put(LAYOUT3_CHECKED,"");
      }
      else
      {
         TBSmap.put(LAYOUT2_CHECKED,"");
         TBSmap.put(LAYOUT3_CHECKED,CHECKED);
      }
   }

   /**
    * Puts the INFOPORT_TYPE lookup rows, limited to the types this user may use, into the map
    * under "lookup". The row whose lucode is "3" is replaced by null, so the array keeps its
    * length. The row that equals currValue is marked selected. Any failure is rethrown unchanged.
    */
   static void applyTypeDropDown(Connection connection,
      HashMap map,String userID,int currValue)
   {
      HashMap[] lookupTable;
      try
      {
         lookupTable=SQLHelper.getLookupTable(connection,"INFOPORT_TYPE",getLookupClause(userID));
         HashMap[] newTable=lookupTable.clone();
         String tmpLucode;
         for(int i=0;i<lookupTable.length;i++)
         {
            tmpLucode=String.valueOf(newTable[i].get("lucode"));
            if(tmpLucode.equals("3"))
               newTable[i]=null;
            else
            {
               // SELECTED is put on a copy of the row, not on the map returned by the lookup.
               newTable[i]=(HashMap)lookupTable[i].clone();
               if(tmpLucode.equals(String.valueOf(currValue)))
                  newTable[i].put(SELECTED,"selected");
            }
         }
         map.put(LOOKUP,newTable);
      }
      catch(Throwable err)
      {
         throw rethrow(err);
      }
      return;
   }

   void log(String toLog)
   {
      Logger.debug(CLASS_ID,"-> "+toLog,null);
   }

   /**
    * Returns an extra SQL condition. It keeps rows with factor 0, or whose factor is a
    * responsibility the user holds today: started, and with no end date or one not yet passed. The
    * user id is parsed as an int, so a non-numeric id throws NumberFormatException.
    */
   public static String getLookupClause(String userID)
   {
      return " and "+
               "(factor = 0 or factor in"+
                  " (select responsibility_id"+
                  " from si_user_resps"+
                  " where user_id = '"+Integer.parseInt(userID.trim())+"'"+
                  " and start_date <= sysdate and"+
                  " (end_date >= sysdate or end_date is NULL)))";
   }

   /**
    * Fills one grid cell's map from a stored port. The port is first wrapped in its type's
    * subclass so that parseXML and getDetails read that type's settings. This can also delete
    * items from the database: all of them when the user lost the type's responsibility, or input
    * forms outside the user's groups. It also closes gaps in display orders.
    */
   void applyDetails(HashMap map,Infoport port1,Connection connection,
      String userID,String entID)
   {
      Infoport port;
      if(port1.type==InfocenterHelper.BOOKMARKS)
         port=new BookmarkInfoport(port1);
      else if(port1.type==InfocenterHelper.CHART_OUTPUT)
         port=new ChartOutputInfoport(port1);
      else if(port1.type==InfocenterHelper.REPORT_OUTPUT)
         port=new ReportOutputInfoport(port1);
      else if(port1.type==InfocenterHelper.TEXT)
         port=new TextInfoport(port1);
      else
         port=new DefaultInfoport(port1);
      port.parseXML();

      //Now for the Infoport data
      map.put(PORT_TYPE,port.type+"");

      //set the infoport id
      map.put(X_INFOPORT_ID,port.infoportId+"");

      //now for the name of the infoport
      map.put(INFOPORT_NAME_VAL,port.name);

      //now for the description of infoport
      map.put(DESC_VAL,port.desc);
      //now for the filter expression
      map.put(FILTER_EXPR_VAL,port.filterExpr);

      //select the radio button for layout
      if(port.column==0)
         map.put(SPAN_ACROSS_CHECKED,CHECKED);
      else if(port.column==1)
      {
         map.put(COL1_CHECKED,CHECKED);
         map.put(COL2_CHECKED,"");
         map.put(COL3_CHECKED,"");
      }
      else if(port.column==2)
      {
         map.put(COL1_CHECKED,"");
         map.put(COL2_CHECKED,CHECKED);
         map.put(COL3_CHECKED,"");
      }
      else
      {
         map.put(COL1_CHECKED,"");
         map.put(COL2_CHECKED,"");
         map.put(COL3_CHECKED,CHECKED);
      }

      //now for the height
      map.put(INF_HEIGHT_VAL,port.height+"");

      //set the layout
      boolean xmlNonEmpty=(port.xml!=null)&&(!port.xml.equals(""));
      // Ports without XML leave the width arrays unchanged. Because the arrays are shared, the
      // last port with XML decides the widths. For example, layout 3 with col1Width 30 and
      // col2Width 45 gives 30/45/25.
      if((port.colLayout==2)&&(xmlNonEmpty))
      {
         COLUMN2_WIDTH[0]=port.col1Width;
         COLUMN2_WIDTH[1]=100-port.col1Width;
         COLUMN3_WIDTH[0]=-1;
         COLUMN3_WIDTH[1]=-1;
         COLUMN3_WIDTH[2]=-1;
      }
      else if(xmlNonEmpty)
      {
         COLUMN2_WIDTH[0]=-1;
         COLUMN2_WIDTH[1]=-1;
         COLUMN3_WIDTH[0]=port.col1Width;
         COLUMN3_WIDTH[1]=port.col2Width;
         COLUMN3_WIDTH[2]=100-port.col1Width-port.col2Width;
      }

      //drop the items if the current user lost the rights for this infoport type
      if((userID.equals(((Integer)getSession().getValue("userid")).toString()))&&
         (port.assignedItems!=null)&&
         !InfocenterHelper.hasResponsibility(getSession(),port.type))
      {
         //i.e. no more rights..
         log("came in:"+port.infoportId);
         deleteItemsFromInfoport(connection,port.infoportId);
         port.assignedItems=null;
      }
      //now if there are still items..
      if((port.assignedItems!=null)&&(port.type==InfocenterHelper.INPUTFORMS))
      {
         //check if they are still from the same group..
         log("size before:"+port.assignedItems.size());
         // Removes input forms whose metric is no longer in any of the user's groups. This shrinks
         // assignedItems before the display rows are built.
         deleteInputFormsIfUserNotInInfoletGroup(connection,userID,entID,port);
         log("size after:"+port.assignedItems.size());
      }

      if(port.assignedItems!=null)
      {
         log("assigned items not null, size:"+port.assignedItems.size());

         List displayList=new ArrayList();
         HashMap displayListItem,displayOrders;
         String itemIdsList="";
         String dispOrdList="";

         int itemId;
         int dispOrd=0;
         int prevOrd=0;
         String tmpVal;

         // Builds one display row per item. ITEM_NUM counts from 1, while NUM in the order and
         // delete maps counts from 0.
         for(int i=0;i<port.assignedItems.size();i++)
         {
            displayListItem=new HashMap();
            itemId=((AssignedItem)port.assignedItems.get(i)).getItemId();
            dispOrd=((AssignedItem)port.assignedItems.get(i)).getDisplayOrder();
            //now the item name
            displayListItem.put(ITEM_NUM,(i+1)+"");
            tmpVal=InfocenterHelper.getItemName(itemId,port.type,
               connection,userID,entID);
            // A 30-character name shows as its first 23 characters followed by "...". The full
            // name, with apostrophes turned into backquotes, is kept under FULL_NAME.
            if(tmpVal.length()>ITEM_NAME_TRUNC_LEN)
            {
               displayListItem.put(ITEM_NAME,
                  tmpVal.substring(0,ITEM_NAME_TRUNC_LEN)+"...");
            }
            else
            {
               displayListItem.put(ITEM_NAME,tmpVal);
            }
            displayListItem.put(FULL_NAME,tmpVal.replace('\'','`'));
            //now for the itemid
            displayListItem.put(ITEM_ID,itemId+"");

            //now for the display order, not used by chart and report outputs
            if((port.type!=InfocenterHelper.CHART_OUTPUT)&&
               (port.type!=InfocenterHelper.REPORT_OUTPUT))
            {
               displayOrders=new HashMap();
               displayOrders.put(NUM,i+"");
               displayOrders.put(POS,port.pos+"");
               // An order of -1 shows as blank. Otherwise any jump of more than one from the
               // previous order is closed and written back. For example, stored orders 3 and 4
               // become 1 and 2.
               if(dispOrd!=-1)
               {
                  //close gaps in the display order
                  if((dispOrd-prevOrd)>1)
                  {
                     dispOrd=prevOrd+1;
                     log("updating disporder..");
                     updateItemDisplayOrder(connection,
                        itemId,
                        port.infoportId,dispOrd,userID);
                  }
                  displayOrders.put(DISP_ORDER,dispOrd+"");
               }
               else
                  displayOrders.put(DISP_ORDER,"");
               displayListItem.put(DISP_ORDER_INFO,displayOrders);
            }


            // Item ids and orders are joined with '^', for example "12^15^20" and "1^2^3". This is
            // the format getItemIdList splits.
            if(i+1!=port.assignedItems.size())
            {
               itemIdsList+=itemId+"^";
               dispOrdList+=dispOrd+"^";
            }
            else
            {
               itemIdsList+=itemId;
               dispOrdList+=dispOrd;
            }

            displayList.add(displayListItem);
            prevOrd=dispOrd;
         }

         //
         //Now for the delete item link
         //
         String baseDelHref="Infoportlayout?"+
            ACT_FLG+"="+DEL_ITEM+"&"+
            "submit.x=true"+"&"+
            "Userid="+userID+"&"+
            PAGE_FLG+"=validate"+"&"+
            ITEM_ID+"=";// and then itemId
         String delHref2=
            "&"+
            PORT_ID+"="+port.infoportId+"&"+
            IN_FLG+"="+getStringParameterValue(IN_FLG,"",0)+"&"+
            ORDER_DEL_ITEM+"=";//and then the display order
         String delHref5=
            "&"+
            ITEM_ID_LIST+"="+itemIdsList+"&"+
            DISP_ORDER_LIST+"="+
            dispOrdList+
            "&"+
            "infocenid="+port.infocenId+
            "#";//and then the port pos

         for(int i=0;i<port.assignedItems.size();i++)
         {
            HashMap ditem=(HashMap)displayList.get(i);
            HashMap delItem=new HashMap();
            // The order in the link is the item's stored display order, taken from the assigned
            // item rather than from the adjusted value above.
            delItem.put(DEL_LINK,
                  baseDelHref+
                  ((AssignedItem)port.assignedItems.get(i)).getItemId()+
                  delHref2+
                  ((AssignedItem)port.assignedItems.get(i)).getDisplayOrder()+
                  delHref5+
                  port.pos);
            delItem.put(POS,port.pos+"");
            delItem.put(NUM,i+"");
            //now add this item
            ditem.put(DEL_ITEM,delItem);
         }

         //put the itemidslist
         map.put(ITEM_ID_LIST,itemIdsList);

         map.put(ITEM_LIST,displayList);

         map.put(NUM_OF_ITEMS,displayList.size()+"");
      }

      // Reads the settings that the subclass's parseXML extracted. Their keys depend on the port
      // type.
      HashMap details=port.getDetails();

      log("port.type:"+port.type);

      if((port.type==InfocenterHelper.CHART_OUTPUT)||(port.type==InfocenterHelper.REPORT_OUTPUT))
      {
         //chart and report outputs have no further details
      }
      else if(port.type==InfocenterHelper.BOOKMARKS)
      {
         log("details:"+details.toString());
         List titles=((ArrayList)details.get("Title"));
         List links=((ArrayList)details.get("Link"));
         String paramString="";

         // An empty title or link is written as "#*", which getBookmarks turns back into an empty
         // value. Each entry is title^link followed by '$'. Links are URL-decoded in this string
         // but kept raw in the per-index fields.
         for(int i=0;i<titles.size();i++)
         {
            String tmp1=(String)titles.get(i);
            String tmp2=(String)links.get(i);

            //handle empty
            if(tmp1.equals(""))
               tmp1="#*";
            if(tmp2.equals(""))
               tmp2="#*";

            paramString+=tmp1+"^"+HttpUtils.urlDecode(tmp2);

            if(i!=titles.size())
               paramString+="$";

            map.put(X_PARAMETERS_NAME+i,tmp1);
            map.put(X_PARAMETERS_VALUE+i,tmp2);

         }
         map.put(X_PARAM_STRING,paramString);
      }
      else if(port.type==InfocenterHelper.TEXT)
      {
         log("details:"+details.toString());
         // The text value goes under ".textvalue" with a leading dot, not under the TEXT_VAL
         // constant.
         map.put(".textvalue",(String)details.get("textvalue"));
         map.put(TEXT_TYPE,
            String.valueOf((Integer)details.get("texttype")));
      }
      else
      {
         log("details:"+details.toString());
         //for the name radio button
         if(((String)details.get("orderBy")).equals("name"))
         {
            map.put(NAME_S_CHECKED,CHECKED);
            map.put(DATE_S_CHECKED,"");
         }
         else //sortBy==date
         {
            map.put(NAME_S_CHECKED,"");
            map.put(DATE_S_CHECKED,CHECKED);
         }

         //for the asc desc radios
         if(((String)details.get("order")).equals("desc"))
         {
            map.put(DESC_CHECKED,CHECKED);
            map.put(ASC_CHECKED,"");
         }
         else
         {
            map.put(ASC_CHECKED,CHECKED);
            map.put(DESC_CHECKED,"");
         }

         //for the records textbox
         map.put(NUM_OF_REC,
            String.valueOf((Integer)details.get("numOfRecords")));
      }

      return;
   }

   /**
    * Parses the first value of a request parameter. It returns 0 when the parameter is missing or
    * not a number.
    */
   private int getIntegerValue(String key)
   {
      String[] tmpVal=null;
      int retVal=0;

      try{
        tmpVal=req.getParameterValues(key);
        retVal=Integer.parseInt(tmpVal[0]);
      }
      catch(Exception err)
      {

      }
      return retVal;
   }

   /**
    * Removes one item from a port through the add-items stored procedure in DELETE mode. Failures
    * are only logged, so callers carry on.
    */
   public static void deleteItemsFromInfoport(Connection connection,String itemId,int infoportId)
   {
      try
      {
         HashMap map=new HashMap();
         map.put("x_infoport_id",infoportId+"");
         map.put("x_mode","DELETE");
         map.put("x_object_id",itemId);
         SQLHelper.callStoredProcedure(connection,Infoportadditemspopup.procName,
            Infoportadditemspopup.params,
            Infoportadditemspopup.paramTypes,map);
      }
      catch(StoredProcException err)
      {
         Logger.debug(CLASS_ID,"failed to delete item "+itemId+
            " for infoport "+infoportId+"...",null);
         Logger.error(CLASS_ID,"exception at deleting items:"+err,null);
      }
      catch(Exception err)
      {
         Logger.error(CLASS_ID,"exception at deleting items:"+err,null);
      }
   }

   /**
    * Deletes every item row of the port with a single statement. Failures are only logged.
    */
   public static void deleteItemsFromInfoport(Connection connection,int infoportId)
   {
      Logger.debug(CLASS_ID,"came in",null);
      try
      {
         SQLHelper.executeUpdate
         (
            connection,
            "DELETE FROM SI_INFOPORT_OBJECTS WHERE INFOPORT_ID"+"="+infoportId
         );
         Logger.debug(CLASS_ID,"done for "+infoportId,null);
      }
      catch(Exception err)
      {
         Logger.error(CLASS_ID,"exception while clearing items.."+err,null);
      }
   }

   /**
    * Writes a new display order for one item through the same procedure in UPDATE mode, recording
    * who made the change.
    */
   void updateItemDisplayOrder(Connection connection, int itemId,
      int infID,int dispOrd,String userID)
   {
      try
      {
         HashMap map=new HashMap();
         map.put("x_mode","UPDATE");
         map.put("x_infoport_id",infID+"");
         map.put("x_object_id",itemId+"");
         map.put("x_display_order",dispOrd+"");
         map.put("x_last_updated_by",userID);
         SQLHelper.callStoredProcedure(connection,Infoportadditemspopup.procName,
            Infoportadditemspopup.params,
            Infoportadditemspopup.paramTypes,map);
      }
      catch(StoredProcException err)
      {
         Logger.debug(CLASS_ID,"failed to updated item "+itemId+
            " for infoport "+infID+"...",null);
         Logger.error(CLASS_ID,"exception at updating items:"+err,null);
      }
      catch(Exception err)
      {
         Logger.error(CLASS_ID,"exception at updating items:"+err,null);
      }
   }

   /**
    * For item i of the '^'-separated list, it reads displayorder<i>_<pos>, and writes only values
    * above 0. For example, list "12^15" at position 4 reads displayorder0_4 for item 12 and
    * displayorder1_4 for item 15. One try block wraps the loop, so a failure skips the remaining
    * items.
    */
   void updateItemsInDB(Connection connection,String userId,String itemList,
      int infID,int pos){
      if(itemList.equals(""))
         return;
      try
      {
         List itemListList=getItemIdList(itemList);
         String currItemID;
         for(int i=0;i<itemListList.size();i++)
         {
            log("d order:"+
               getIntParameterValue("displayorder"+i,-1,0));
            log("item id:"+((String)itemListList.get(i)));
            if(getIntParameterValue(DISP_ORDER+i+"_"+pos,0,0)>0)
            {
               currItemID=(String)itemListList.get(i);
               HashMap map=new HashMap();
               map.put("x_mode","UPDATE");
               map.put("x_infoport_id",infID+"");
               map.put("x_object_id",currItemID);
               map.put("x_display_order",
                  getIntParameterValue(DISP_ORDER+i+"_"+pos,-1,0)+"");
               map.put("x_last_updated_by",userId);
               SQLHelper.callStoredProcedure(connection,Infoportadditemspopup.procName,
                  Infoportadditemspopup.params,
                  Infoportadditemspopup.paramTypes,map);
            }
        }
      }
      catch(StoredProcException err)
      {
         Logger.debug(CLASS_ID,"failed to updated item for infoport "+infID+
            "...",null);
         Logger.error(CLASS_ID,"exception at updating items:"+err,null);
      }
      catch(Exception err)
      {
         Logger.error(CLASS_ID,"exception at updating items:"+err,null);
      }
   }

   /**
    * Splits a '^'-separated id string into strings. Null gives an empty list, and StringTokenizer
    * skips empty pieces, so "12^^15" gives ["12","15"].
    */
   public static List getItemIdList(String itemIds)
   {
      List retList=new ArrayList();
      if((itemIds==null)||(itemIds==""))
         return retList;
      StringTokenizer tokenizer;
      String tmp;
      try
      {
         tokenizer=new StringTokenizer(itemIds,"^");
         while(tokenizer.hasMoreTokens())
         {
            tmp=tokenizer.nextToken();
            retList.add(tmp);
         }
      }
      catch(NoSuchElementException err){
         Logger.debug(CLASS_ID,"at getitemidlist:"+err,null);
      }
      return retList;
   }

   HashMap getBookmarks(String bkParamString)
   {
      HashMap retData=new HashMap();
      List titles=new ArrayList();
      List links=new ArrayList();

      // With no parameter string, six empty title/link pairs are returned.
      if(bkParamString==null)
      {
         for(int i=0;i<6;i++)
         {
            titles.add("");
            links.add("");
         }
      }
      else
      {
         StringTokenizer tokenizer,tokenizer1;
         String token;
         String title;
         String link;
         //entries are separated by "$", each entry is title^link,
         //"#*" stands for an empty value

         try
         {
            tokenizer=new StringTokenizer(bkParamString,"$");
            while(tokenizer.hasMoreTokens())
            {
               token=tokenizer.nextToken();
               tokenizer1=new StringTokenizer(token,"^");
               title=tokenizer1.nextToken();
               // An entry without '^' gets an empty link. For example, "Home^a$#*^b" gives the
               // titles "Home" and "" and the links "a" and "b". If parsing fails, the pairs read
               // so far are kept.
               link=tokenizer1.hasMoreTokens()?tokenizer1.nextToken():"";

               if(title.equals("#*"))
                  title="";
               if(link.equals("#*"))
                  link="";

               titles.add(title);
               links.add(link);
            }
         }
         catch(NoSuchElementException err){
            Logger.debug(CLASS_ID,"at getitemidlist:"+err,null);
         }
      }

      retData.put("Title",titles);
      retData.put("Link",links);

      return retData;
   }

   /**
    * Escapes the five XML special characters one character at a time. For example, a<b & "c"
    * becomes a&lt;b &amp; &quot;c&quot;. Text that already contains an entity is escaped again, so
    * &lt; becomes &amp;lt;.
    */
   public static String formatTextValue(String textVal)
   {
      StringBuffer toReturn=new StringBuffer();
      char[] refString=textVal.toCharArray();

      for(int i=0;i<refString.length;i++)
      {
         if(refString[i]=='&')
            toReturn.append("&amp;");
         else if(refString[i]=='<')
            toReturn.append("&lt;");
         else if(refString[i]=='>')
            toReturn.append("&gt;");
         else if(refString[i]=='"')
            toReturn.append("&quot;");
         else if(refString[i]=='\'')
            toReturn.append("&apos;");
         else
            toReturn.append(refString[i]);
      }

      return toReturn.toString();
   }


   /**
    * After an item is deleted, every item whose old order is above the deleted item's order moves
    * down by one. The item and order lists come from the current request, whichever caller invokes
    * this. The itemID argument only appears in the error message.
    */
   public void adjustDisplayOrder(Connection connection,String itemID,int infID)
   {
      List itemIdList=getItemIdList(getStringParameterValue(ITEM_ID_LIST,"",0));
      List oldDispOrds=getItemIdList(getStringParameterValue(DISP_ORDER_LIST,"",0));
      int toDelReorder=getIntParameterValue(ORDER_DEL_ITEM,-1,0);

      log("itemidlist:"+itemIdList);
      log("orderlist:"+oldDispOrds);
      //now subtract from old the deleted one, if the list lengths=.
      if(itemIdList.size()!=oldDispOrds.size())
      {
         //do nothing if lists dont correspond to order
         return;
      }
      if(toDelReorder==-1)
         return;

      int order;
      for(int i=0;i<itemIdList.size();i++)
      {
         order=Integer.parseInt((String)oldDispOrds.get(i));
         log("order:"+order);
         log("order del item:"+toDelReorder);
         if(order>toDelReorder)
         {
            log("updating..");
            //update the infport obj
            HashMap map=new HashMap();
            map.put("x_mode","UPDATE");
            map.put("x_infoport_id",infID+"");
            map.put("x_object_id",(String)itemIdList.get(i));
            map.put("x_display_order",(order-1)+"");
            try
            {
               // Stored-procedure failures are logged per item. Other exceptions, such as a
               // non-numeric order, propagate to the caller.
               SQLHelper.callStoredProcedure(connection,Infoportadditemspopup.procName,
                  Infoportadditemspopup.params,
                  Infoportadditemspopup.paramTypes,map);
            }
            catch(StoredProcException err)
            {
               Logger.error(CLASS_ID,"failed to delete item "+itemID+
                  " for infoport "+infID+"..."+err,null);
            }
         }
      }
   }

   /**
    * This method deletes inputforms which do not belong to a group
    * the user belongs to.
    */

   public void deleteInputFormsIfUserNotInInfoletGroup(Connection connection,
      String userId,String enterpriseId,Infoport infoport)
   {
      if(infoport.type!=InfocenterHelper.INPUTFORMS)
         return;

      List toRemove=new ArrayList();

      int userIdNum=Integer.parseInt(userId.trim());
      int enterpriseIdNum=Integer.parseInt(enterpriseId.trim());

      int itemId;
      for(int i=0;i<infoport.assignedItems.size();i++)
      {
         itemId=((AssignedItem)(infoport.assignedItems.get(i))).getItemId();
         String qry1="SELECT\tA.METRIC_NAME, A.DESCRIPTION, A.FORM_NAME"+
               " FROM\tSI_MET_EDIT_V A"+
               " WHERE A.METRIC_TYPE = 10"+
               " AND A.METRIC_ID="+itemId+
               " AND ENTERPRISE_ID="+enterpriseIdNum+
               " AND START_DATE <= SYSDATE"+
               " AND (END_DATE >= SYSDATE OR END_DATE IS NULL)"+
               " AND EXISTS"+
               " (SELECT 1"+
               "\tFROM SI_USER_METRIC_GROUPS B, SI_METRIC_GROUP_DETAILS C"+
               " WHERE C.METRIC_ID = A.METRIC_ID"+
               " AND B.METRIC_GROUP_ID = C.METRIC_GROUP_ID"+
               " AND B.USER_ID = "+userIdNum+")";
         try
         {

            if(SQLHelper.executeQuery(connection,qry1)==0)
            {
             try
                {
                   HashMap map=new HashMap();
                   map.put("x_infoport_id",infoport.infoportId+"");
                   map.put("x_mode","DELETE");
                   map.put("x_object_id",itemId+"");
                   SQLHelper.callStoredProcedure(connection,Infoportadditemspopup.procName,
                      Infoportadditemspopup.params,
                      Infoportadditemspopup.paramTypes,map);
                   //remove the assigned item in a list
                   toRemove.add((AssignedItem)infoport.assignedItems.get(i));
                }
                catch(StoredProcException err)
                {
                   Logger.debug(CLASS_ID,"failed to delete item "+itemId+
                      " for infoport "+infoport.infoportId+"...",null);
                   Logger.error(CLASS_ID,"exception at deleting items:"+err,null);
                }
            }
         }
         catch(Exception err){
            log("exception:"+err);
         }
      }

      //now remove items
      for(int i=0;i<toRemove.size();i++)
      {
         try
         {
            infoport.removeAssignedItem(
               ((AssignedItem)(toRemove.get(i))));

            //adjust the display order
            adjustDisplayOrder(connection,
               ((AssignedItem)(toRemove.get(i))).getItemId()+"",
               infoport.infoportId);
         }catch(Exception err){
            log("exception at 2:"+err);
         }
      }
   }

   /**
    * Returns true when the user has no row joining a metric group to its details. It also returns
    * true when the query or the id parsing fails.
    */
   public static boolean userNotExistsInAnyInfoletGroup(Connection connection,
      String userID)
   {
      try
      {
         String qry="SELECT 1"+
            "\tFROM SI_USER_METRIC_GROUPS A, SI_METRIC_GROUP_DETAILS B"+
            " WHERE A.METRIC_GROUP_ID = B.METRIC_GROUP_ID"+
            " AND A.USER_ID = "+Integer.parseInt(userID.trim());

         if(SQLHelper.executeQuery(connection,qry)>0)
            return false;
         else
            return true;
      }
      catch(Exception err)
      {
         Logger.debug(CLASS_ID,"exception:"+err,null);
      }
      return true;
   }
 
   /**
    * Calls the infocenter edit procedure with the user ids. It also passes the infocenter's
    * current name, XML, description and default flag, read from its first si_user_infocenter row.
    * If no row matches, those four keys are missing from the map. Failures are only logged.
    */
   public void updateInfocenterLastUpdateDate(Connection connection,String userId,int infoCenterId)
   {
      try
      {
         // Declared final so the anonymous result handler can write into it.
         final HashMap hm = new HashMap();
         String queryStr = "select * from si_user_infocenter where infocenter_id = '"+infoCenterId+"'";
         hm.put("x_Infocenter_id",infoCenterId+"");
         hm.put("x_User_id",userId);
         hm.put("x_Last_updated_by",((Integer)(getSession().getValue("userid"))).toString());
         SQLHelper.executeQuery(connection,queryStr,new ResultHandler()
         {
            public void handle(ResultSet results) throws SQLException
            {
               if(results.next())
               {
                  hm.put("x_Infocenter_name",results.getString("infocenter_name"));
                  hm.put("x_Xml",results.getString("xml"));
                  hm.put("x_Description",results.getString("description"));
                  hm.put("x_default_infocenter_flag",results.getString("default_infocenter_flag"));
               }
            }
         }); 
         
          
         SQLHelper.callStoredProcedure(connection,Infocenteredit.procName,
                  Infocenteredit.params,
                  Infocenteredit.paramTypes,hm);        

      }
      catch(StoredProcException spe)
      {
         Logger.debug(this.CLASS_ID,"stored procedure exception updating infcocenter.."+spe,null);
      }
      catch(Exception err)
      {
         Logger.debug(this.CLASS_ID,"exception occured:"+err,null);
      }
   }

   /**
    * rethrows the given exception unchanged without declaring it
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
   {
      throw (T)thrown;
   }

}

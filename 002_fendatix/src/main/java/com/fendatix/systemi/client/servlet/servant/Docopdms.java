/*
 * Serves a popup form over the document library tree. On each request producePageData rebuilds the
 * session map from request parameters and loads the user's node list over a pooled connection. It
 * defaults the current node to the tree root and, for the view_node target, fills in either paged
 * search data or one attachment's details. getTemplateName picks the page from the same target and
 * result_id parameters. getSubmitPage, getCancelPage and getScrollExtraParams rebuild the query
 * strings that carry node, type, state, target and search fields into the next request.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.Controller;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 *  This is class provides the interface for adding, modifying and deleting
 *  the doc_library nodes
 *
 */
public final class Docopdms extends BaseFormProcessor
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String CLASS_ID = "Docopdms";

    /**
     * Paging helper created once per instance and reused by every request it serves;
     * populateViewNodePage sets its page and has it write paging data into the session map.
     */
    ScrollHelper scroller = null;

    /**
     * Marks the form as a popup and builds the paging helper with the fixed arguments 10 and 5.
     */
    public Docopdms(){
        setPopup(true);
        scroller = new ScrollHelper(10,5);
    }    

    /**
     *
     * @return HashMap
     */
    HashMap producePageData(){
        // Clearing first keeps keys from an earlier request out of this page; each value below is
        // rebuilt from the current parameters.
        HashMap sessionData = getSessionData();
        sessionData.clear();

        Logger.debug(CLASS_ID,"result_id:"+
                     getStringParameterValue("result_id","",0),null);
        
        // The page number defaults to "1" when the request carries none.
        sessionData.put("page",
                        getStringParameterValue("page",
                                                "1",0));

        Connection conn = null;
        try{
            conn = getDefaultConnection(CLASS_ID,false);
            // With no connection the method returns a map holding only page, so state is not added
            // on this path.
            if(conn == null){
                Logger.error(CLASS_ID,
                             "No connections available.",
                             null);
                return sessionData;
            }

            // If either session value is missing, toString throws and the catch block logs it,
            // leaving the map without node data.
            String user_name = getSession().getValue("userid").toString();
            String enterprise_id = getSession().getValue("enterpriseid").toString();

            // Each entry in the returned list is a HashMap; getAttachmentColumn reads its node_id
            // and DOCUMENT_ATTACHMENT keys.
            ArrayList tree_list = new Docnavigtree().getNodeList(conn, user_name, enterprise_id, true, true);

            DocTreeTravers travers =
                new DocTreeTravers(this,tree_list);

            // Defaults to add_node, so view data is loaded only when view_node is passed
            // explicitly.
            String target = getStringParameterValue("target","add_node",0);

            String nodeid = getStringParameterValue("nodeid","",0);
            String node_type = getStringParameterValue("node_type","50",0);

            Logger.debug(CLASS_ID,"nodeId: "+nodeid,null);


            //If the current node id is empty, set it to the root node
            if(tree_list.size() > 0){
                String root_nodeid = travers.getRootNodeId();
                sessionData.put("root_nodeid",root_nodeid);

                if(nodeid.length() == 0){
                    nodeid = root_nodeid;
                    // When no nodeid was passed, the node type comes from the root's tree entry
                    // rather than the "50" default.
                    node_type = travers.getNodeLeafType(travers.findObject(nodeid));
                }
            }
            
            sessionData.put("node_id",nodeid);
            sessionData.put("node_type",node_type);
            
            // The comparison ignores case, so "VIEW_NODE" also matches; other targets only get
            // node id and type in the map.
            if(target.equalsIgnoreCase("view_node")){
                populateViewNodePage(conn,
                                     sessionData,
                                     target,
                                     nodeid,
                                     tree_list,
                                     user_name,
                                     enterprise_id,
                                     node_type,
                                     scroller);
            }
        }catch(Exception e){
            Logger.error(CLASS_ID,
                         "exception: "+e,
                         e);
        }finally{
            // Runs on normal exit, the early return and after an exception; conn is still null if
            // no connection was obtained.
            returnConnection(conn);
        }

        // Added after the connection is released, so state is present on both the success and
        // exception paths.
        sessionData.put("state",getStringParameterValue("state","",0));

        return sessionData;
    }

    HashMap validateFormData(){return null;}

    /**
     * Returns template to view the infolet node.
     *
     * @return String
     */
    String getTemplateName(){
        // Any target other than view_node gets the add/modify form. For view_node, a non-empty
        // result_id selects the search results template and an empty one selects the single node
        // view.
        String target = getStringParameterValue("target","add_node",0);
        if(target.equalsIgnoreCase("view_node")){
            if(!getStringParameterValue("result_id","",0).
                equals("")){
                return "document_search_results_template.htm";
            }else{
                return "doc_view_infolet_node.htmp";
            }
        }else{
            return "doc_add_modify_infolet_node.htmp";
        }
    }

    String getSubmitPage(){
        // The submit target is the view area, carrying the query built by getURLAppendParams.
        String url = "Docmanageviewarea?"+getURLAppendParams();

        Logger.debug(CLASS_ID,
                     "getSubmitPage returns: "+url,
                     null);
        return url;
    }

    String getCancelPage(){
        String newnode = getStringParameterValue("nodeid","",0);
        String node_type = getStringParameterValue("node_type","",0);

        // Sends the user back to the node and type they arrived with. The random value makes each
        // URL distinct, e.g. nodeid=7&node_type=50&random=0.318...
        String url = "Docmanageviewarea?"+
            "nodeid="+newnode+
            "&"+
            "node_type="+node_type+
            "&random="+Math.random();
        Logger.debug(CLASS_ID,
                     "getCancelPage returns: "+url,
                     null);
        return url;
    }

    protected Object[] getAllowences(){
        // Access to this form uses the same allowed responsibilities as Dashnavig.
        return Dashnavig.ALLOWED_RESPS;
    }
    
    /**
     * Builds the query parameters passed on to the view area
     * (node, node type, state, target and page).
     *
     * @return String
     */
    String getURLAppendParams(){
        String node_type;
        String nodeid = getStringParameterValue("nodeid","",0);

        String root_nodeid =
            getStringParameterValue("root_nodeid","",0);

        String target = getStringParameterValue("target","add_node",0);

        // For delete_node the view area receives the root_nodeid request parameter instead of the
        // node acted on; if that parameter is absent, nodeid becomes empty.
        if(target.equalsIgnoreCase("delete_node")){
            nodeid = root_nodeid;
        }

        node_type = getStringParameterValue("node_type","",0);

        String url;

        // Example: nodeid=12, node_type=50, state=open, target=add_node, page=2 give
        // "nodeid=12&node_type=50&state=open&target=add_node&page=2&random=0.x". Here target is
        // the raw parameter with an empty default, not the add_node default used above.
        url = "nodeid="+nodeid+
            "&"+
            "node_type="+node_type+
            "&"+
            "state"+"="+
            getStringParameterValue("state","",0)+
            "&"+
            "target="+
            getStringParameterValue("target","",0)+
            "&"+
            "page="+
            getStringParameterValue("page","",0)+
            "&random="+Math.random();
        
        return url;
    }

    /**
     populates production Docs for a node
    **/
    void populateViewNodePage(Connection conn,HashMap sessionData,String target,
                              String nodeid,ArrayList tree_list,String userId,
                              String enterprise_id,String node_type,ScrollHelper scroller){

       ArrayList output = new ArrayList();

        try{
            Logger.debug(CLASS_ID,
                         "result_id:"+
                         getStringParameterValue("result_id","",0),
                         null);

            // Search mode is taken when result_id is non-empty or node_type is "100"; otherwise
            // the node is treated as a single attachment.
            if(!getStringParameterValue("result_id","",0).equals("") ||
               node_type.equals(String.valueOf(100))){
                String documentType = "";
                String documentName = "";
                String documentState = "";
                String versionNumber = "";
                String Author = "";
                String lastUpdatedBy = "";
                            
                String result_id_str =
                    getStringParameterValue("result_id","",0);
                // Tokens map by position to type, name, state, version, author and last updater; a
                // lone space token stands for an empty field. Example: "PDF^ ^Draft" gives type
                // PDF, empty name and state Draft. StringTokenizer skips empty tokens, so
                // "PDF^^Draft" would put Draft into the name instead. Tokens past the sixth are
                // counted but not stored.
                StringTokenizer strtok =
                    new StringTokenizer(result_id_str,"^");
                int i = 0;
                String temp = "";

                // The search criteria arrive as a '^'-separated list in result_id
                while(strtok.hasMoreTokens()){
                    temp = strtok.nextToken();
                    if(temp.equals(" ")){
                        temp = "";
                    }
                    if(i == 0){
                        documentType = temp;
                    }
                    if(i == 1){
                        documentName = temp;
                    }
                    if(i == 2){
                        documentState = temp;
                    }
                    if(i == 3){
                        versionNumber = temp;
                    }
                    if(i == 4){
                        Author = temp;
                    }
                    if(i == 5){
                        lastUpdatedBy = temp;
                    }
                            
                    i++;
                }

                // A non-numeric page makes parseInt throw; the catch below logs it and the map
                // keeps only what was set before the call.
                int cur_page =
                    Integer.parseInt(getStringParameterValue("page",
                                                             "1",0));
                                              
                scroller.setPage(cur_page);
                    
                // The repository component is looked up by the REPOSITORY_MANAGER private
                // property, falling back to "File Doc Repository"; the cast requires servlet to be
                // a Dispatcher.
                DocRepository repositoryInterface = (DocRepository)
                    Controller.getComponent(((Dispatcher)servlet).getController().
                                            getPrivateProperties().
                                            getProperty("REPOSITORY_MANAGER",
                                                        "File Doc Repository"));
                boolean state_submit = false;
                boolean state_approve = false;
                
                // Each flag is set only when its parameter is non-blank after trimming.
                if(!getStringParameterValue("my_production_docs","",0).
                   trim().equals(""))
                    {
                        state_submit = true;
                    }
                    
                    
                if(!getStringParameterValue("is_doc_manager","",0).
                   trim().equals("")){
                    state_approve = true;
                }
                
                sessionData.put("doc_list",
                                null);
                
                // The scroller writes its paging data into the session map, and
                // getScrollExtraParams is passed as the extra query text so the search fields are
                // kept when the page changes.
                scroller.apply(sessionData,
                               getScrollExtraParams());
            }else{

                //This is for just the single document attchment view node
                sessionData.putAll(Docsearch.getDocumentInfo(getAttachmentColumn(nodeid,
                                                                                 tree_list)));
                sessionData.put("guiFileName",
                                "nomarkupmenu.gui");
            }
        }catch(Exception e){
            Logger.error(CLASS_ID,
                         "exception: "+e,
                         e);
        }
    }

    /**
     * Linear scan where the first entry whose node_id string equals nodeid wins. Returns an empty
     * string when no entry matches or its DOCUMENT_ATTACHMENT is null; an entry without node_id
     * makes toString throw.
     */
    static String getAttachmentColumn(String nodeid, ArrayList treelist){
        String result_str = "";
        for(int i = 0;i<treelist.size();i++){
            HashMap tree_map = (HashMap)treelist.get(i);

            if(nodeid.equals(tree_map.get("node_id").toString())){
                result_str = (tree_map.get("DOCUMENT_ATTACHMENT") == null ? "":
                              tree_map.get("DOCUMENT_ATTACHMENT").toString());
                break;
            }
        }

        Logger.debug(CLASS_ID,
                     "getAttachmentColmn() returns: "+
                     result_str,
                     null);
        return result_str;
    }

   

    /**
     * Resets the stripe state to non-dark before the loop, so rows start from the same color on
     * every call. triggerRowColor is then applied to each row map in order, and the same list is
     * returned.
     */
    List applyRowStripes(List output){
	    setDarkRowColor(false);

	    for(int i = 0;i<output.size();i++){
            triggerRowColor((HashMap)output.get(i));
        }
	    return output;
	}
    
    
    /**
     * The text starts with "&" so it can follow an existing query. node_type defaults to "-1" here
     * rather than the empty string used elsewhere, and mode is always "search". The month, day and
     * year pairs suffixed f and t carry the from and to date fields.
     */
    String getScrollExtraParams(){
        return "&"+
            "nodeid="+
            getStringParameterValue("nodeid","",0)+
            "&"+
            "node_type="+
            getStringParameterValue("node_type","-1",0)+	
            "&"+
            "target="+
            getStringParameterValue("target","",0)+
            "&"+
            "result_id"+"="+
            getStringParameterValue("result_id","",
                                    0)+
            "&"+
            "searchword"+"="+
            getStringParameterValue("searchword",
                                    "",0)+
            "&"+
            "search_wordinannot"+"="+
            getStringParameterValue("search_wordinannot",
                                    "",0)+
            "&"+
            "mode"+"="+
            "search"+
            "&"+
            "state"+"="+
            getStringParameterValue("state",
                                    "",0)+
            "&"+
            "month_f"+"="+
            getStringParameterValue("month_f",
                                    "",0)+
            "&"+
            "day_f"+"="+
            getStringParameterValue("day_f",
                                    "",0)+
            "&"+
            "year_f"+"="+
            getStringParameterValue("year_f",
                                    "",0)+
            "&"+
            "month_t"+"="+
            getStringParameterValue("month_t",
                                    "",0)+
            "&"+
            "day_t"+"="+
            getStringParameterValue("day_t",
                                    "",0)+
            "&"+
            "year_t"+"="+
            getStringParameterValue("year_t",
                                    "",0)+
            "&"+
            "document_type"+"="+
            getStringParameterValue("document_type",
                                    "",0)+
            "&"+
            "document_name"+"="+
            getStringParameterValue("document_name",
                                    "",0)+
            "&"+
            "document_state"+"="+
            getStringParameterValue("document_state",
                                    "",0)+
            "&"+
            "version_number"+"="+
            getStringParameterValue("version_number",
                                    "",0)+
            "&"+
            "author"+"="+
            getStringParameterValue("author",
                                    "",0)+
            "&"+
            "last_updated_by"+"="+
            getStringParameterValue("last_updated_by",
                                    "",0)+
            "&"+
            "user_assigned_to"+"="+
            getStringParameterValue("user_assigned_to",
                                    "",0);
    }

}

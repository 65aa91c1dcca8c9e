/*
 * Shared key prefixes for request parameters and per-row result maps. Callers join them with a
 * side suffix ("l" or "r") and a field sequence or column index. It also holds the integer type
 * codes that FieldDescriptor.create dispatches on.
 */
package com.fendatix.systemi.client.servlet.helper.managescreen;

public interface PageConstants
{
    String SEARCH    = "search";
    String CHECKED   = "checked";
    String SELECTION = "selection";
    String HIDDEN_ID = "hiddenid";
    String DISPLAY  = "display";
    String HIDE    = "hide";
    String ADD       = "add";
    String REMOVE       = "remove";
    String SEARCH_CLAUSE  = "search_clause";
    String PAGE      = "page";
    String SCROLL   = "scroll";
    String ACT_FLG  =   "act";
    String ID_LIST                 =  "idlist";
    String SCROLL_LIST             = "scrolllist";
    String NUM      = "num";
    String PRODUCE = "produce";
    String LIST = "list";
    String SUFFIX_L = "l";
    String SUFFIX_R = "r";
    /**
     * Field type codes 0 to 4, each distinct, which are checked in FieldDescriptor.create.
     */
    int LINK = 0;
    int NAME_LINK = 1;
    int CHECKBOX = 2;
    int FLAG = 3;
    int TEXT_FIELD = 4;
    String CUSTOMIZER  = ".customizer";
}

/*
 * Holds the shared string keys, integer codes and label arrays for document management: attribute
 * and parameter names, node types, document states and search scopes. As interface fields, each
 * one is implicitly public, static and final, so each is a compile-time value read by name or
 * inherited by implementing classes. Two of the int groups also serve as indexes into the label
 * arrays declared beside them.
 */
package com.fendatix.systemi.constant;

public interface DMSConstants
{

    public static final String EXTRA_PARAMS = "extra_params";

    /**
	 * Additional Helper Attribute for tree nodes
	 */
    public static final String NODE_NAME = "node_name";
    public static final String ENTRY_ID = "entry_id";
    
    public static final String INFOLET_NAME = "infolet_name";
    public static final String INFOLET_ID = "infolet_id";
    public static final String COL_NAME = "col_name";
    public static final String COL_SEQ = "col_seq";
    public static final String PROCESS_INSTANCE_ID = "process_instance_id";
    public static final String INFOLET_INSTANCE_ID = "infolet_instance_id";

    public static final String ACCESS_RIGHTS = "access_rights";

    /**
     * Twenty upper-case field names, several of which have a lower-case key further down; the
     * trailing numbers mark positions, so index 0 is DOCUMENT_TYPE, 4 is DOCUMENT_NAME and 19 is
     * NEXT_STAGE. Any lookup by position depends on this order, so new names belong only at the
     * end.
     */
    public static final String PRE_DEFINED_FIELDS[] = {
            "DOCUMENT_TYPE",// 0
            "DOCUMENT_NUMBER", "VERSION_NUMBER", "ACTION", "DOCUMENT_NAME",// 4
            "CATEGORY", "SUB_CATEGORY1", "SUB_CATEGORY2", "SUB_CATEGORY3",// 8
            "SUB_CATEGORY4", "CURRENT_LEVEL_NAME", "NEXT_LEVEL_NAME",
            "DESCRIPTION",// 12
            "PURPOSE", "REVIEW_SCHEDULE_DAYS", "KEYWORDS", "DOCUMENT_CREATOR",// 16
            "USER_LIST", "CURRENT_USER", "NEXT_STAGE" // 19
    };

    public static final String PAGE = "page";
    public static final String MODE = "mode";

    public static final String LAST_UPDATE_DATE = "last_update_date";
    public static final String LAST_UPDATED_BY = "last_updated_by";
    public static final String LAST_UPDATED_BY_NAME = "last_updated_by_name";

    public static final String USER_ASSIGNED_TO = "user_assigned_to";
    public static final String DIRECTORY = "directory";
    /**
     * The value keeps its leading dot, unlike the other keys here, so it matches only a name
     * spelled with that dot.
     */
    public static final String RELATIVE_PATH = ".relative_path";

    public static final String DOCUMENT_ID = "document_id";
    public static final String DOCUMENT_NUMBER = "document_number";
    public static final String DOCUMENT_TYPE = "document_type";
    public static final String DOCUMENT_NAME = "document_name";
    public static final String DOCUMENT_STATE = "document_state";
    public static final String VERSION_NUMBER = "version_number";
    public static final String AUTHOR = "author";
    public static final String ACTUAL_FILE_NAME = "actual_fname";
    public static final String TRUNC_ACTUAL_FILE_NAME = "trunc_actual_fname";
    public static final String REAL_NAME = "real_name";
    public static final String CATEGORY = "category";
    public static final String SUB_CATEGORY1 = "sub_category1";
    public static final String SUB_CATEGORY2 = "sub_category2";
    public static final String SUB_CATEGORY3 = "sub_category3";
    public static final String SUB_CATEGORY4 = "sub_category4";

    public static final String NEXT_LEVEL_NAME = "next_level_name";
    public static final String CURRENT_LEVEL_NAME = "current_level_name";

    public static final String DESCRIPTION = "description";
    public static final String PURPOSE = "purpose";
    public static final String REVIEW_SCHEDULE_DAYS = "review_schedule_days";
    public static final String DAYS_TO_REVIEW = "days_to_review";
    public static final String NEXT_REVIEW_DATE = "next_review_date";

    public static final String DOCUMENT_STATUS = "document_status";
    public static final String APPROVAL_PROCESS_NAME = "approval_process_name";
    public static final String KEYWORDS = "keywords";
    public static final String USER_LIST = "user_list";
    public static final String NEXT_STAGE = "next_stage";

    public static final String FROZEN = "frozen";
    public static final String IS_DOC_MANAGER = "is_doc_manager";
    public static final String EFFECTIVE_DATE = "effective_date";
    public static final String ALL_VERSIONS = "all_versions";

    /**
     * These three scope codes start at 0, and so do the two code groups that follow, so the values
     * overlap and an int alone does not say which group it came from.
     */
    public static final int IN_METADATA = 0;
    public static final int IN_DOCUMENTS = 1;
    public static final int IN_ANNOTATIONS = 2;

    public static final int MY_PRODUCTION_DOCS = 0;
    public static final int ALL_VERSION_DOCS = 1;
    public static final int PROD_ALL_VERSION_DOCS = 2;

    /**
     * State codes 0 to 4 follow the order of DOC_STATES, so DOC_STATES[OBSOLETE], which is index
     * 3, gives "Obsolete".
     */
    public static final int IN_PROCESS = 0;
    public static final int PRODUCTION = 1;
    public static final int READY_FOR_PRODUCTION = 2;
    public static final int OBSOLETE = 3;
    public static final int TERMINATED = 4;

    public static final String IS_NEW_DOC_REPOSITORY = "is_new_doc_repository";


    /**
     * Labels are indexed by the state codes above. A new state needs both a code and a label at
     * the matching index, or lookups shift to the wrong label or run past the end of the array.
     */
    public static final String DOC_STATES[] = {"In Process", "Production",
           "Ready for Production", "Obsolete", "Terminated"};

 
    //JVUE Attrs
    public static final String JVUE_USERID = "jvue_userid";
    public static final String JVUE_INSTANCE_ID = "jvue_instance_id";
    public static final String JVUE_INFOLET_ID = "jvue_infolet_id";
    public static final String JVUE_LAST_UPDATE_DATE = "jvue_last_update_date";
    public static final String VERSION_DATE = "version_date";


    public static final String JVUE_DOC_LAST_MODIFIED_DATE = "jvue_doc_last_modified_date";


    public static final String JVUE_USERNAME = "jvue_username";
    public static final String JVUE_DOCNAME = "jvue_docname";
    public static final String JVUE_OPENMODE = "jvue_openmode";


    //HDR Constants
    public static final String HDR_OBSOLETE = "SIGNATURES DURING OBSOLETION";
    /**
     * These two are full heading phrases rather than lower-case keys like most constants here.
     */
    public static final String HDR_APPROVAL = "SIGNATURES DURING APPROVAL";


    // Some DMS infolet Specific attributes
    public static final String HV_TARGET = "target";
    /**
     * The strings from here through view_node are distinct lower-case action names, so an equals
     * test on one of them can never match another.
     */
    public static final String HV_TARGET_ADD_NODE = "add_node";
    public static final String HV_TARGET_DELETE_NODE = "delete_node";
    public static final String HV_TARGET_MODIFY_NODE = "modify_node";
    public static final String HV_TARGET_SEARCH_DOCS = "search_docs";
    public static final String HV_TARGET_VIEW_NODE = "view_node";


    //Values of node types
    public static final String NODE_TYPE = "node_type";
    /**
     * Node codes run from 1 to 5. NODE_DMS (50) and NODE_ROOT (100) stand apart from that run and
     * have no label in NODE_TYPE_NAMES.
     */
    public static final int NODE_REPORT = 1;
    public static final int NODE_SEARCH = 2;
    public static final int NODE_GROUP = 3;
    public static final int NODE_INFOLET = 4;
    public static final int NODE_ASSIGNMENT = 5;
    public static final int NODE_DMS = 50;
    public static final int NODE_ROOT = 100;
    public static final String DOC_USER_NAME = "doc_user_name";

    public static final String DOC_USER_PASSWORD = "doc_user_password";
  
    /**
     * Five labels at indexes 0 to 4 follow codes NODE_REPORT to NODE_ASSIGNMENT shifted down by
     * one, so NODE_GROUP (3) finds "Group" at index 2. Indexing with NODE_DMS or NODE_ROOT would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final String NODE_TYPE_NAMES[] = {
            "Report",// 0
            "Search Results",// 1
            "Group",// 2
            "Document",
            "Assignment"
    };

}

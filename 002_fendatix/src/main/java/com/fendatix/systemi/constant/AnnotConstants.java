/*
 * Collects the string and integer constants for annotation handling: call and parameter names,
 * annotation type codes with matching type names, access-right values, x_-prefixed database
 * parameter keys, XML element and attribute names, response file names and status flags. The
 * groups are set apart only by name prefix and blank lines, and several values appear under more
 * than one name.
 */
package com.fendatix.systemi.constant;

/**
 * Interface fields are implicitly public static final, so a class implementing this interface can
 * use these names unqualified.
 */
public interface AnnotConstants {
	String XML_CONTENT_TYPE = "text/xml";
	String CALL_GET_ANNOTATIONS = "getAnnotations"; 
	String CALL_PUT_ANNOTATIONS = "putAnnotations";
	String PM_GET = "get";
	String PM_PUT = "put";	
	String HV_ERROR_CODE = "error_code";
	String HV_ERROR_MSG = "error_message";
	String HV_AID = "aid"; 
	String HV_ANNOTS = "annotations";
	String HV_ATTRBS = "attributes";
    String HV_SEQN = "seqn";
	String HV_FULLNAME = "full_name";
	String HV_NAME = "NAME";
    String HV_VALUE = "VALUE";
	String HV_ACCESS = "access";
	String SESS_ID = "sess_id";
	String DOC_ID  = "doc_id";
	String INF_ID = "inf_id";
	String INST_ID = "inst";
	String RIGHTS = "rights";
	String PROCESS_INST_ID = "pid";
    /**
     * These three codes have the same values as ANNOT_TYPE_TEXT_CODE, ANNOT_TYPE_HIGHLIGHT_CODE
     * and ANNOT_TYPE_FREE_TEXT_CODE, namely 1, 2 and 3.
     */
    int TEXT_ANNOT_TYPE = 1;
	int HIGHLIGHT_ANNOT_TYPE = 2;
	int FREETEXT_ANNOT_TYPE = 3;
	/**
	 * Same strings as ANNOT_TYPE_HIGHLIGHT and ANNOT_TYPE_TEXT below, so a comparison against
	 * either name gives the same answer.
	 */
	String HIGHLIGHT = "Highlight";
	String TEXT = "text";
	/**
	 * Codes run from 1 to 11 and pair with the names below by suffix, not by position: SQUIGGLY is
	 * 5 and STRIKEOUT is 6, while the name list puts StrikeOut before Squiggly.
	 */
	int ANNOT_TYPE_TEXT_CODE = 1;
	int ANNOT_TYPE_HIGHLIGHT_CODE = 2;
	int ANNOT_TYPE_FREE_TEXT_CODE = 3;
	int ANNOT_TYPE_UNDERLINE_CODE = 4;
	int ANNOT_TYPE_SQUIGGLY_CODE = 5;
	int ANNOT_TYPE_STRIKEOUT_CODE = 6;
	int ANNOT_TYPE_LINE_CODE = 7;
	int ANNOT_TYPE_SQUARE_CODE = 8;
	int ANNOT_TYPE_CIRCLE_CODE = 9;
	int ANNOT_TYPE_LINK_CODE = 10;
	int ANNOT_TYPE_INK_CODE = 11;	
	
	/**
	 * Capitalisation differs, with "text" all lower case and the rest starting upper case, so
	 * case-sensitive comparisons need these exact values.
	 */
	String ANNOT_TYPE_TEXT = "text";
	String ANNOT_TYPE_HIGHLIGHT = "Highlight";
	String ANNOT_TYPE_FREE_TEXT = "FreeText";
	String ANNOT_TYPE_UNDERLINE = "Underline";
	String ANNOT_TYPE_STRIKEOUT = "StrikeOut";
	String ANNOT_TYPE_SQUIGGLY = "Squiggly";
	String ANNOT_TYPE_LINE = "Line";
	String ANNOT_TYPE_SQUARE = "Square";
	String ANNOT_TYPE_CIRCLE = "Circle";
	String ANNOT_TYPE_LINK = "Link";
	String ANNOT_TYPE_INK = "Ink";
	
	String X_ANNOT         = "Annot";
	String X_ANNOTATIONS   = "Annotations";
	String X_ORIG_LAYER_ID = "org_ly_id";
	
	String FULL = "full";
	String OWN = "own";
	String TEXT_READ_ONLY = "textro";
	String READ_ONLY = "readonly";
	String OWN_READ_ONLY = "ownro";
	String ALL_READ_OWN_WRITE = "allreadownwrite";
	String NOT_SUPPORTED = "notsupported";
	
	String PAGE_FROM = "pgf";
	String MNG_DOCS = "mng";
    
	String DB_PARAM_ACTION = "x_action";
	String DB_PARAM_DOC_ID = "x_document_id";
	String DB_PARAM_LAYER_ID = "x_layer_id";
	String DB_PARAM_ANNOTATION_ID = "x_annotation_id";
	String DB_PARAM_INSTANCE_ID = "x_instance_id";
	String DB_PARAM_PROCESS_INSTANCE_ID = "x_process_instance_id";
	String DB_PARAM_INFOLET_ID = "x_infolet_id";
	String DB_PARAM_ANNOT_TYPE = "x_annot_type";
	String DB_PARAM_PAGE = "x_page";
	String DB_PARAM_STATUS_FLAG = "x_status_flag";
	String DB_PARAM_CREATED_BY = "x_created_by";
	String DB_PARAM_CREATION_DATE = "x_creation_date";
	String DB_PARAM_LAST_UPDATED_BY = "x_last_updated_by";
	String DB_PARAM_LAST_UPDATED_DATE = "x_last_update_date";
	String DB_PARAM_ORIG_LAYER_ID = "x_original_layer_id";
	String DB_PARAM_ORIG_ANNOTATION_ID = "x_original_annotation_id";
	String DB_PARAM_ANNOT_FIELD_1 = "x_annotfield_1";
	String DB_PARAM_ANNOT_FIELD_2 = "x_annotfield_2";
	String DB_PARAM_ANNOT_FIELD_3 = "x_annotfield_3";
	String DB_PARAM_ANNOT_FIELD_4 = "x_annotfield_4";
	String DB_PARAM_ANNOT_FIELD_5 = "x_annotfield_5";
	String DB_PARAM_ANNOT_FIELD_6 = "x_annotfield_6";
	String DB_PARAM_ANNOT_FIELD_7 = "x_annotfield_7";
	String DB_PARAM_ANNOT_FIELD_8 = "x_annotfield_8";
	String DB_PARAM_ANNOT_FIELD_9 = "x_annotfield_9";
	String DB_PARAM_ANNOT_FIELD_10 = "x_annotfield_10";
	String DB_PARAM_ANNOT_FIELD_11 = "x_annotfield_11";
	String DB_PARAM_ANNOT_FIELD_12 = "x_annotfield_12";	
	String DB_PARAM_XML = "x_xml";
	String DB_PARAM_COMMENTS = "x_comments";
	String DB_PARAM_ERROR_CODE = "x_error_code";
	String DB_PARAM_ERROR_MSG = "x_error_message";

	String XML_PARAM_REGION = "region"; 
	String XML_PARAM_COLOR  = "color";  
	String XML_PARAM_PAGE   = "page";  
	String XML_PARAM_COMMENT = "Comment";
	String XML_PARAM_TEXT = "Text";
	String XML_PARAM_CATEGORY = "Category";
	String XML_PARAM_SUB_CATEGORY = "SubCategory";
	String XML_PARAM_SECTION = "Section";
	String XML_PARAM_RESPONSE = "Response";
	String XML_PARAM_AMMENDED = "Ammended";
	String XML_ANNOT_TYPE = "type";
	
	String X_REGION = "x_region";
	String X_COLOR = "x_color";
	String ID = "id";
	
	/**
	 * These hold XML file names, not the response content.
	 */
	String SOAP_OK_RESP = "soap_ok_resp.xml";
	String SOAP_GET_ANNOT_RESP = "soap_getannot_resp.xml";
	String SOAP_ERR_ANNOT_RESP = "soap_errannot_resp.xml";

	String USER = "user";
	String PROC_NAME = "si_dms_sv.PROCESS_ANNOTATIONS_ACROBAT";

	String STATUS_DELETED = "D";
	String STATUS_INSERTED = "I";
	String STATUS_MODIFIED = "M";
	String ACTION_INSERT = "INSERT";
	
	/**
	 * BEGIN_ATTR has no closing bracket, so attributes can follow the tag name, while END_ATTR is
	 * a complete end tag.
	 */
	String BEGIN_ATTR = "<attr";
	String END_ATTR =	"</attr>";
	String ATTR = "attr";

	/**
	 * The four-letter text "null", not a Java null reference.
	 */
	String NULL_VALUE = "null";
}

package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.sql.ResultHandler;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.sql.StoredProcException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Document category creation/edit servlet.
 */
public final class Doccatgedit extends BaseFormProcessor {

    /**
     * The class id.
     */
    static final String CLASS_ID = "Doccatgedit";

    /**
     * The resource key for the title in create mode.
     *
     */
    static final String TITLE_CREATE = "title_create";

    /**
     * The resource key for the title in edit mode.
     *
     */
    static final String TITLE_EDIT = "title_edit";

    /**
     * The resource key for the 'duplicate name' message.
     *
     */
    static final String DUPLICATE = "duplicate";

    /**
     * The resource key for the 'no name' message.
     *
     */
    static final String BLANK = "blank";


    /**
     * The resource key for the 'duplicate name' subcategory message.
     *
     */
    static final String DUPLICATE_SUB = "duplicate_sub";

    /**
     * The resource key for the 'no name' subcategory message.
     *
     */
    static final String BLANK_SUB = "blank_sub";


    /**
     * The hash key for accessing the escaped error alert message.
     *
     */
    static final String ERR_ALERT_ESC = "erroralertesc";

    /**
     * Constructor.
     */
    public Doccatgedit() {
        super();
        setUseWrapper(true);
   }

    /**
     * Prepare page data. This implementation populates the screen with
     * an existing category for editing or sets up the screen
     * for creating a fresh one.
     *
     * @return data to be added to the resulting HTML page.
     */
    HashMap producePageData() {
        final HashMap result = getSessionData();
        // add fields required by the form page
        Logger.debug(CLASS_ID,"p p data",null);
        final String categoryId = getStringParameterValue("catg_id",
                                                                   "", 0);
        final String entid = String.valueOf(getSession().getValue("enterpriseid"));
        result.put("erroralert", "");
        result.put("searchm", getStringParameterValue("searchm", "",
                                                0)); // search string on main docmanage page
        result.put("pagem", getStringParameterValue("pagem", "1",
                                                0)); // page on main docmanage page
        result.put("sub",null);
        result.put("par_catg_name",null);
        Connection con = null;
        try {
            con = getDefaultConnection(CLASS_ID, false);
            if (categoryId.equals("")) {
                 result.clear();
                 result.put("searchm", getStringParameterValue("searchm", "", 0));
                 result.put("pagem", getStringParameterValue("pagem", "1", 0));
                 applyTitle(result);
                 // we're creating a new one
                 result.put("par_catg_id", getStringParameterValue("par_catg_id",
                                                        "", 0));
                 result.put("lifecycle_id", getStringParameterValue("lifecycle_id",
                         "", 0));
                result.put("DOC_MNG", "_on");
                result.put("catg_name", "");
                result.put("heading","Create Category");
                if (!getStringParameterValue("par_catg_id",
                                                        "", 0).equals(""))  {
                    result.put("heading","Create Sub Category");
                    result.put("sub",new HashMap());
                    result.put("catg_path", Docassignsubcatg.getCategoryPath(con, getStringParameterValue("par_catg_id", "", 0)));
                    //get parent category name
                    String query = "select category_name from si_dms_categories where category_id="+sqlNumber(getStringParameterValue("par_catg_id",
                        "", 0));
                    result.put("par_catg_name", SQLHelper.executeQuery(con, query, 1, ""));

                }
                return result;
            }
            // editing an existing category
            //sets the correct title
            applyTitle(result);
            result.put("par_catg_id", getStringParameterValue("par_catg_id",
                                                    "", 0));
            result.put("DOC_MNG", "_on");
            result.put("heading","Edit Category");
            result.put("catg_id", categoryId);
            result.put("catg_path", Docassignsubcatg.getCategoryPath(con, getStringParameterValue("par_catg_id", "", 0)));
            if (!getStringParameterValue("par_catg_id",
                                                    "", 0).equals(""))  {
                result.put("heading","Edit Sub Category");
                result.put("sub",new HashMap());
                 //get parent category name
                String query = "select category_name from si_dms_categories where category_id="+sqlNumber(getStringParameterValue("par_catg_id",
                    "", 0));
                result.put("par_catg_name", SQLHelper.executeQuery(con, query, 1, ""));

            }
            result.put("catg_name", getStringParameterValue("catg_name", "", 0));
            final String query = "select category_id, category_name, comments from SI_DMS_CATEGORIES where "
                    + "category_id = " + sqlNumber(categoryId);
            log("query for infocenter list:" + query);
            SQLHelper.executeQuery(
                 con, query, new ResultHandler() {
                      public void handle(final ResultSet rs)
                           throws SQLException {
                           if (rs.next()) {
                                result.put("catg_id", rs.getString(1));
                                result.put("catg_name", rs.getString(2));
                                result.put("editflag", "yes");
                                Logger.error(CLASS_ID, "editflag" + result.get("editflag"), null);
                                result.put("desc", rs.getString(3));
                           }
                      }
                 });
        } catch (Exception e) {
            Logger.error(CLASS_ID,"exception occured:" + e, null);
        } finally {
            returnConnection(con);
        }
        return result;
    }

 /**
      * @param result the hashmap to set the title on.
      */
    protected void applyTitle(final HashMap result) {
        String prop = ((Dispatcher) servlet).
                            getController().getPrivateProperty("FENDATIX");
        if (prop != null) {
            prop = prop + " Enterprise Compliance Platform";
        }
        if (getStringParameterValue("catg_id", "", 0).equals("")) {
               // create mode title
               result.put("title", getResource().getString(TITLE_CREATE) + " - "
                   + (prop != null? prop : "Acme Enterprise Compliance Platform"));
        } else { // edit mode title
          result.put("title", getResource().getString(TITLE_EDIT) + " - "
               + (prop != null? prop : "Acme Enterprise Compliance Platform"));
        }
    }
     /**
      * @return true as category creation is transactional.
      */
     protected boolean isTransactional() {
          return true;
     }


     /**
      * Validate form data. This implementation makes sure that the
      * category name does not already exist if creating a new
      * one, and saves the category.
      *
      * @return the session data if validation or saving failed,
      * null otherwise.
      */
     HashMap validateFormData() {
        final HashMap result = getSessionData();
        log("in v f d....");
        result.put("erroralert", "");
        final String categoryName = getStringParameterValue("catg_name", "", 0);
        result.put("catg_name",categoryName);
        result.put("desc", getStringParameterValue("desc", "", 0));
        if (categoryName.equals("")) {
             if (!getStringParameterValue("par_catg_id", "", 0).equals("")) {
                  result.put("erroralert", getResource().getString(BLANK_SUB));
                  result.put("erroralertesc", getResource().getString(BLANK_SUB));
             }
             else {
                result.put("erroralert", getResource().getString(BLANK));
                result.put("erroralertesc", getResource().getString(BLANK));
             }
             return result;
        }
        final String categoryId = this.getStringParameterValue("catg_id",
            "", 0);
        Connection con = null;

        try {
            con = getDefaultConnection(CLASS_ID, false);
            String query = "select a.category_id from SI_DMS_CATEGORIES a " +
            				"where a.enterprise_id = " + String.valueOf(getSession().getValue("enterpriseid")) + 
            				" and UPPER(a.category_name) = '" +
            				SQLHelper.stringQuote(categoryName.toUpperCase()) + "'" + 
            				" and not exists (select 1 from si_dms_cat_subcategories b " +
            				"where b.subcategory_id = a.category_id)";

             if (!getStringParameterValue("par_catg_id", "", 0).equals("")){
                 query = "select category_id from si_dms_cat_subcategories where " +
                         "subcategory_id in (select category_id from si_dms_categories " +
                         "where UPPER(category_name)='" + SQLHelper.stringQuote(categoryName.toUpperCase()) +"') and category_id =" +
                         sqlNumber(getStringParameterValue("par_catg_id", "", 0));
             }
             log(query);
             if (categoryId.equals("") && Lifecycleedit.hasDuplicateName(con, query)) {
                 String errorMessage = "";
                 if (!getStringParameterValue("par_catg_id", "", 0).equals("")){
                      errorMessage = getResource().getString(DUPLICATE_SUB);
                      errorMessage = MessageFormat.format(errorMessage,
                                 new Object[] {categoryName});
                 }
                 else {
                      errorMessage = getResource().getString(DUPLICATE);
                      errorMessage = MessageFormat.format(errorMessage,
                                 new Object[] {categoryName});
                 }
                 result.put("erroralertesc",
                            EscapeHelper.rolloverString(errorMessage));
                 result.put("erroralert",errorMessage);
                 return result;
             }

             //Params for save category
             final HashMap params = new HashMap();
             params.put("x_enterprise_id", String.valueOf(getSession().getValue("enterpriseid")));
             params.put("x_category_name", categoryName);

             if (categoryId.equals("")) {
                  //creating new category
                  params.put("x_action", "INSERT");
                  params.put("x_category_id", "-1");
                  params.put("x_created_by", String.valueOf(getSession().getValue("userid")));
             }
             else {
                  //updating the category name
                  params.put("x_action", "UPDATE");
                  params.put("x_category_id", categoryId);
             }

             params.put("x_Comments", this.getStringParameterValue("desc","",0));
             params.put("x_Last_updated_by", String.valueOf(getSession().getValue("userid")));

             //execute the proc to save the category
             SQLHelper.callStoredProcedure(con, procName, Doccatgedit.params, paramTypes, params);
             if (!getStringParameterValue("par_catg_id","",0).equals("")) {
                 result.put("sub",new HashMap());

                 //Params for save sub category
                 final HashMap params2 = new HashMap();
                if (categoryId.equals("")) {
                     //creating new sub category
                     params2.put("x_action", "INSERT");
                     params2.put("x_subcategory_id", "-1");
                     params2.put("x_created_by", String.valueOf(getSession().getValue("userid")));
                 }
                 else {
                     //updating the category name
                     params2.put("x_action", "UPDATE");
                 }
                 if (params.get("x_category_id") != null)
                     params2.put("x_subcategory_id", (String)params.get("x_category_id"));
                 else
                     params2.put("x_subcategory_id", "-1");
                 params2.put("x_category_id",this.getStringParameterValue("par_catg_id","",0));
                 params2.put("x_Last_updated_by", String.valueOf(getSession().getValue("userid")));
                 params2.put("x_created_by", String.valueOf(getSession().getValue("userid")));
                 SQLHelper.callStoredProcedure(con, procName2, Doccatgedit.params2, paramTypes2, params2);

             }

        } catch (StoredProcException sse) {
            Logger.error(CLASS_ID, "error creating/updating category" + categoryId + "..." + sse, null);
            return result;
        } catch (Exception e) {
            Logger.error(CLASS_ID, "exception inserting details for infocen id:" + categoryId, null);
            result.put("erroralert", e.getMessage());
            return result;
        } finally {
            if (con != null)
                returnConnection(con);
        }
        return null;
    }


    /**
     * Get the template name. This is the page used to get the form data.
     *
     * @return relative URL for the template.
     */
    String getTemplateName() {
        return "doc_catg_edit.htmp"; // edit page template
    }

    /**
     * Get the page to redirect to upon form submission. This is used
     * to redirect back to the search page or the sub category screen.
     *
     * @return relative URL to the search page.
     */
      String getSubmitPage() {
           if (getStringParameterValue("par_catg_id", "", 0).equals("")) {
                return "Docmanagecatgs?&search="
                     + getStringParameterValue("searchm", "", 0)
                     + "&page=" + getStringParameterValue("pagem", "1", 0)
                     + "&random=" + Math.random();
           }
           else {//redirect to sub category screen
                return "Docassignsubcatg?par_catg_id=" + getStringParameterValue("par_catg_id", "", 0);
           }
     }

    /**
     * Get the page to redirect to upon form cancellation. This is used
     * to redirect back to the search page.
     *
     * @return relative URL to the search page.
     */
    String getCancelPage() {
        return getSubmitPage();
    }

    void log(final String msg) {
     Logger.debug(CLASS_ID,"-> " + msg, null);
   }

    /**
     * Returns the value when it is a plain integer, otherwise the SQL
     * literal NULL, so request values cannot alter the query text.
     */
    private static String sqlNumber(final String value) {
        return value != null && value.matches("-?\\d+") ? value : "NULL";
    }

     /**
      * This page has its own title - it does not want the standard
      * title.
      */
     protected boolean isTitleNeeded() {
          return false;
     }
     
     /**
     * sql procedure to create/update category
     */
     public static String procName="SI_DMS_SV.process_dms_Category";
     public static String[] params = {"x_category_id",
									"x_category_name",
									"x_enterprise_id",
									"x_action",
									"x_Created_by",
									"x_Last_updated_by",
									"x_Comments",
									"x_Xml",
									"x_error_code",
									"x_error_message"};

    public static int[][] paramTypes = {{Types.INTEGER,2},
				  {Types.VARCHAR,0},
				  {Types.INTEGER,0},
				  {Types.VARCHAR,0},
				  {Types.INTEGER,0},
				  {Types.INTEGER,0},
				  {Types.VARCHAR,0},
				  {Types.VARCHAR,0},
				  {Types.INTEGER,2},
				  {Types.VARCHAR,2}};

	/**
     * sql procedure to create/update SUBcategory
     */
     public static String procName2="SI_DMS_SV.process_dms_subCategory";
     public static String[] params2 = {"x_category_id",
									"x_subcategory_id",
									"x_action",
									"x_Created_by",
									"x_Last_updated_by",
									"x_Comments",
									"x_Xml",
									"x_error_code",
									"x_error_message"};

    public static int[][] paramTypes2 =  {{Types.INTEGER,0},
				  {Types.INTEGER,2},
				  {Types.VARCHAR,0},
				  {Types.INTEGER,0},
				  {Types.INTEGER,0},
				  {Types.VARCHAR,0},
				  {Types.VARCHAR,0},
				  {Types.INTEGER,2},
				  {Types.VARCHAR,2}};

}

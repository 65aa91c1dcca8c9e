/*
 * Holds one document search request and turns it into a SQL query string for the document
 * management views. buildSearchOptions copies request parameters from the form processor into the
 * fields. prepareSQLSearchClause then reads those fields and adds any further criteria taken
 * straight from the request. The query's view, its select form and its filter clauses depend on
 * isDocManager, isDocTree, searchScope and version. prepareSQLSearchClause changes state as it
 * runs: a scope of 2 is rewritten to 0, and the category and sub-category fields are overwritten
 * from the result_id parameter. So the order of calls and repeated calls affect the result.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.constant.DMSConstants;
import com.fendatix.systemi.sql.SQLHelper;

import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * DocSearchOptions Class
 * provides search options
 */

public class DocSearchOptionsNR implements DMSConstants {
    
     protected BaseFormProcessor bfp;
     protected ScrollHelper scroller = null;
     int searchScope = -1; //0= production docs scope, 1= all version docs scope, 2=production and all version docs scope
     protected String userId="";
     protected String entId="";
     protected boolean myProdDocs;
     protected boolean allVersionDocs;
     protected boolean isDocManager;
     protected boolean isDocTree;
     

     protected String searchWord="";
     protected int[] searchWordIn={-1,-1,-1};// 0- meta data; 1 - documents; 2-annotations
     protected String docName="";
     protected int docState=-1;// 0= In process, 1= production, 2=ready for production, 3=obsolete, 4=terminated
     protected String version="";
     protected String author="";
     protected String lastUpdatedBy="";
     protected String userAssignedTo = "";
     protected String fromDate="";
     protected String toDate="";
     protected String category = "";
     protected String subCategory1="";
     protected String subCategory2="";
     protected String subCategory3="";
     protected String subCategory4="";
     protected String docType="";
     
     protected boolean scrollerOptionForWordSearch = true;
     
     final static String MONTH_F = "month_f";
     final static String MONTH_T = "month_t";
     final static String DAY_F = "day_f";
     final static String DAY_T = "day_t";
     final static String YEAR_F = "year_f";
     final static String YEAR_T = "year_t";
     
     final static String CLASS_ID ="DocSearchOptions";

     
    /**
     * Sets the ids directly and leaves isDocManager false and scroller null, so
     * prepareSQLSearchClause on an object built here always queries the production view filtered
     * by user_id.
     */
    public DocSearchOptionsNR(BaseFormProcessor bfp, String userId, String entId, boolean isDocTree) {
        this.bfp = bfp;
        this.userId = userId;
        this.entId = entId;
        this.isDocTree= isDocTree;
    }

    /**constructor; reads the user and enterprise ids from the session.
     * @param bfp
     * @param isDocManager
     * @param isDocTree
     * @param scroller
     */
    public DocSearchOptionsNR(BaseFormProcessor bfp, boolean isDocManager,boolean isDocTree,ScrollHelper scroller) { 
        this.bfp = bfp;
        // String.valueOf turns a missing session attribute into the text "null"; for the
        // enterprise id, numericLiteral then renders that as SQL null.
        this.userId =  String.valueOf(bfp.getSession().getValue("userid"));
        this.entId =   String.valueOf(bfp.getSession().getValue("enterpriseid"));
        this.isDocManager = isDocManager;
        this.isDocTree = isDocTree;
        this.scroller = scroller;
    }
    
    /**
     * @return the SQL query built from the search options.
     */
     public String prepareSQLSearchClause(){
                
        StringBuffer stringBuff= new StringBuffer();
        
        boolean allVersionScope = false;
        // A non-empty version filter widens the query to all versions even when searchScope is 0
        // or -1, because older versions only appear in the all-version views.
        if((searchScope==1)||((version != null) && !(version.equals("")))){
            allVersionScope = true;
        }
        
        // Scope 2 (both boxes ticked) is folded into scope 0 plus the all-version flag, and the
        // field itself is changed. A second call therefore sees scope 0, and allVersionScope then
        // depends on version alone.
        if (searchScope ==2 ){
            searchScope = 0;
            allVersionScope = true;
        }
                   
        // Only a document manager can get a plain select, and only when scope is not 0 (so -1
        // counts). In the tree, scope 1 gets a plain select. Outside the tree, scope 1 with no
        // version filter gets a plain select. Every other case uses select distinct.
        if(isDocManager){
            if((isDocTree && (searchScope!=0))||
            (!isDocTree && (searchScope!=0)&& !allVersionScope)){
                stringBuff.append("select");
            }else{
                stringBuff.append("select distinct");
            }
        }else{
             stringBuff.append("select distinct");

        }
      
        stringBuff.append(" metric_id, process_instance_id, instance_id, attachment, colseq, user_name, creation_date, attcolname,"+  
            " created_by, creation_date_sql, creation_date_cmp, document_type, document_number, version_number,"+
            " action, document_name, category, sub_category1, sub_category2, sub_category3, sub_category4,"+
            " current_level_name, next_level_name, description, purpose, review_schedule_days,"+
            " keywords, document_creator, user_list, current_user, next_stage, document_status, lifecycle_name,"+
            " rights, days_to_review, next_review_date, relationship_details, effective_date, ms_dms_get_max_lc_print_copies(document_name) max_print_copies");
        
        // Non-managers always search the production view, restricted to their own user_id and
        // Production status, whatever the scope.
        if(!isDocManager){
             stringBuff.append(" ,user_id from MS_DMS_PRODUCTION_DOCS_V v where user_id='"+SQLHelper.stringQuote(userId)+"'"+
                " and document_status like 'Production'");
        }else{
             if(isDocTree){
                 if(searchScope==0){
                      stringBuff.append(" ,user_id from MS_DMS_PRODUCTION_DOCS_V v where user_id='"+SQLHelper.stringQuote(userId)+"'"+
                          " and document_status like 'Production'");
                 }else{
                    // Tree searches outside scope 0 match on enterprise instead of user.
                    // numericLiteral keeps a non-numeric entId out of the query text as anything
                    // but a digit string or null.
                    stringBuff.append(" from MS_DMS_USER_DOCS_V v where enterprise_id=" + numericLiteral(entId)+
                    " and document_status like 'Production'");
                 }
            }else{
                // Worked case for a manager outside the tree with scope 2: the scope becomes 0 and
                // allVersionScope is true, so MS_DMS_PROD_ALL_VER_DOCS_V is used with select
                // distinct.
                if(searchScope==0){
                    if(allVersionScope){
                        stringBuff.append(" ,user_id from MS_DMS_PROD_ALL_VER_DOCS_V v where user_id='"+SQLHelper.stringQuote(userId)+"'"+
                       " and document_status like 'Production'");  
                    }else{
                        stringBuff.append(" ,user_id from MS_DMS_PRODUCTION_DOCS_V v where user_id='"+SQLHelper.stringQuote(userId)+"'"+
                        " and document_status like 'Production'");  
                    }

                } else {
                    // Manager, non-tree, scope not 0: the enterprise-wide views carry no
                    // Production status filter, so documents in any state can match.
                    if(allVersionScope){
                        stringBuff.append(" from MS_DMS_USER_ALL_VERSION_DOCS_V v where enterprise_id="+numericLiteral(entId));
                    }else{
                        stringBuff.append(" from MS_DMS_USER_DOCS_V v where enterprise_id="+numericLiteral(entId));
                    }
                }
             }
        }

        // Every filter below starts with "and", which relies on each view branch above having
        // already opened a where clause.
        if((docName !=null)&&(!docName.equals(""))){
            stringBuff.append(" and upper(document_name) like '" + SQLHelper.stringQuote(docName).toUpperCase() + "'" );
        }
                    
        // docState indexes DMSConstants.DOC_STATES. buildSearchOptions sets it only to 0 through
        // 4, or leaves it at -1, which skips this filter.
        if (docState!=-1){
            stringBuff.append(" and upper(document_status) like '" + SQLHelper.stringQuote(DOC_STATES[docState]).toUpperCase() + "'");
        }
                    
        if((version!=null)&&(!version.equals(""))){
            stringBuff.append(" and version_number like '"+SQLHelper.stringQuote(version)+"'");
        }
                    
        if((author!=null)&&(!author.equals(""))){
            stringBuff.append(" and upper(document_creator) like '" + SQLHelper.stringQuote(author).toUpperCase() + "'" );
        }
                    
        if((lastUpdatedBy!=null)&&(!lastUpdatedBy.equals(""))){
            stringBuff.append(" and upper(user_name) like '"+SQLHelper.stringQuote(lastUpdatedBy).toUpperCase()+"'" );
        }
        //retrieving values from the drop downs if selected user, category, sub category and doc type
        
        if(bfp !=null){
            Logger.debug(CLASS_ID,"result id:"+bfp.getStringParameterValue("result_id","",0),null);
            // result_id packs category, sub categories 1 to 4 and the document type, separated by
            // '^'. StringTokenizer drops empty tokens, so a single space holds an empty position.
            // For example "Quality^ ^SOP" gives category Quality, subCategory1 empty and
            // subCategory2 SOP. Tokens after the sixth are ignored, and positions not supplied
            // keep their earlier values.
            StringTokenizer stringTok = new StringTokenizer(bfp.getStringParameterValue("result_id","",0),"^");
            int i = 0;
            while(stringTok.hasMoreTokens()){
               String token = stringTok.nextToken();
               if(token.equals(" ")){
                   token = "";
                }

               // This overwrites the whole result_id that buildSearchOptions placed in category
               // with just its first token.
               if(i == 0){category = token; }
               if(i == 1){subCategory1 = token; }
               if(i == 2){subCategory2 = token; }
               if(i == 3){subCategory3 = token; }
               if(i == 4){subCategory4 = token; }
               if(i == 5){docType = token; }
               i++;
           }
         }

        //creating sql string
        if((category!=null)&&(category.length()>0)){
              stringBuff.append(" and category = " + "'" +  SQLHelper.stringQuote(category)+ "'");
         }
              
        if((subCategory1!=null)&&(subCategory1.length()>0)){
              stringBuff.append(" and sub_category1 = " + "'" + SQLHelper.stringQuote(subCategory1) + "'");
        }
              
         if((subCategory2!=null)&&(subCategory2.length()>0)){
              stringBuff.append(" and sub_category2 = " + "'" + SQLHelper.stringQuote(subCategory2)+ "'");
         }
              
        if((subCategory3!=null)&&(subCategory3.length()>0)){
             stringBuff.append(" and sub_category3 = " + "'" + SQLHelper.stringQuote(subCategory3)+ "'");
         }
              
         if((subCategory4!=null)&&(subCategory4.length()>0)){
             stringBuff.append(" and sub_category4 = " + "'" + SQLHelper.stringQuote(subCategory4)+ "'");
         }
              
         if((docType!=null)&&(docType.length()>0)){
            stringBuff.append(" and document_type = " + "'"+  SQLHelper.stringQuote(docType) + "'");
         }
              
         if ((fromDate!=null)&&(fromDate.length()>0)){
            // fromDate must be in the month-day-year shape that buildSearchOptions builds, to
            // match the MM-DD-YYYY mask.
            stringBuff.append(" and creation_date_sql >= to_date('"+SQLHelper.stringQuote(fromDate)+"','MM-DD-YYYY')" );
         }
              
         if ((toDate!=null)&&(toDate.length()>0)){
             // Appending 23:59 makes the upper bound cover the whole last day, up to its final
             // minute.
             stringBuff.append(" and creation_date_sql <= to_date('"+SQLHelper.stringQuote(toDate)+" 23:59','MM-DD-YYYY HH24:MI')");
         }
              
         // Only the metadata flag changes the query. The search word is read again from the
         // request instead of from the searchWord field, and it is matched case-insensitively
         // against document number, keywords, description and purpose.
         if (searchWordIn[0]==1){
             stringBuff.append(" and (upper(document_number) like upper('"+ SQLHelper.stringQuote(bfp.getStringParameterValue("searchword","",0)) + 
                "') or upper(keywords) like upper('"+ SQLHelper.stringQuote(bfp.getStringParameterValue("searchword","",0))+"')"+
                " or upper(description) like upper('"+ SQLHelper.stringQuote(bfp.getStringParameterValue("searchword","",0))+"')"+
                " or upper(purpose) like upper('"+ SQLHelper.stringQuote(bfp.getStringParameterValue("searchword","",0))+"'))");
           }
                
                // Newest documents come first.
                stringBuff.append(" order by creation_date_sql desc");
                
          return stringBuff.toString();
      }
     
     /**
     * builds the search options from the request parameters.
     */
    void buildSearchOptions(){
           
           
           // Must run before prepareSQLSearchClause, since that method reads the fields filled in
           // here.
           Logger.debug(CLASS_ID,"bfp:"+bfp,null);
           if(bfp.getStringParameterValue("result_id","",0).length() > 0){
                // Stores the raw '^'-joined result_id for now; prepareSQLSearchClause later splits
                // it into category and sub-categories.
                category = bfp.getStringParameterValue("result_id","",0);
            }
            searchWord = bfp.getStringParameterValue("searchword","",0);
               
            // Each flag is only ever set to 1 here and never reset, so an unticked box leaves the
            // earlier value in place.
            if(bfp.getStringParameterValue("in_metadata",null,0) != null){
                 searchWordIn[0]=1;
            }
               Logger.info(CLASS_ID,"in docs:"+bfp.getStringParameterValue("in_documents",null,0),null);
            if(bfp.getStringParameterValue("in_documents",null,0) != null){
                 searchWordIn[1]=1;
            }
               
              if(bfp.getStringParameterValue("in_annots",null,0) != null){
                 searchWordIn[2]=1;
            }
              // my_production_docs gives 0 and all_versions gives 1. The later check turns both
              // into 2, and neither leaves the earlier scope, which starts at -1.
              if(bfp.getStringParameterValue("my_production_docs",null,0) != null){
                 searchScope = 0;
            }
               
            if(bfp.getStringParameterValue("all_versions",null,0) != null){
                 searchScope = 1;
            }
               
            if((bfp.getStringParameterValue("all_versions",null,0) != null)&&(bfp.getStringParameterValue("my_production_docs",null,0) != null)){
                 searchScope = 2;
                    
            }
            // A null default is passed here, so docName, version, author, lastUpdatedBy and
            // userAssignedTo can be null; prepareSQLSearchClause null-checks each one before use.
            docName=bfp.getStringParameterValue("document_name",null,0);
               
              // The state labels map to the indexes of DOC_STATES: Production is 1 and Ready for
              // Production is 2. Any other label leaves docState unchanged.
              if(bfp.getStringParameterValue("document_state","",0).equals("In Process")){
                 docState=0;
            }
                    
             if(bfp.getStringParameterValue("document_state","",0).equals("Ready for Production")){
                 docState=2;
            }
             if(bfp.getStringParameterValue("document_state","",0).equals("Production")){
                 docState=1;
            }
               
             if(bfp.getStringParameterValue("document_state","",0).equals("Obsolete")){
                docState=3;
            }
               
            if(bfp.getStringParameterValue("document_state","",0).equals("Terminated")){
                    docState=4;        
            }
            version=bfp.getStringParameterValue("version_number",null,0);
            docType=bfp.getStringParameterValue("document_type","",0);
            author=bfp.getStringParameterValue("author",null,0);
            lastUpdatedBy=bfp.getStringParameterValue("last_updated_by",null,0);
            userAssignedTo = bfp.getStringParameterValue("user_assigned_to",null,0);
            // A from date is built only when month, day and year each differ from their
            // placeholder ("mo.", "day", "year") and from the empty string. The parts are joined
            // with hyphens into the month-day-year order that prepareSQLSearchClause passes to
            // to_date.
            if((!(bfp.getStringParameterValue(MONTH_F,"mo.",0).equals("mo.")) 
                && !bfp.getStringParameterValue(MONTH_F,"mo.",0).equals("")) 
                && (!(bfp.getStringParameterValue(DAY_F,"day",0).equals("day")) 
                    && !bfp.getStringParameterValue(DAY_F,"day",0).equals(""))
                        && (!(bfp.getStringParameterValue(YEAR_F,"year",0).equals("year")) 
                            && !bfp.getStringParameterValue(YEAR_F,"year",0).equals("")) ) { 
              
                    fromDate=bfp.getStringParameterValue(MONTH_F,"",0)+"-"+bfp.getStringParameterValue(DAY_F,"",0)+"-"+bfp.getStringParameterValue(YEAR_F,"",0);
            }
               
            // Same rule for the to date, which prepareSQLSearchClause extends to 23:59.
            if((!(bfp.getStringParameterValue(MONTH_T,"mo.",0).equals("mo.")) 
                && !bfp.getStringParameterValue(MONTH_T,"mo.",0).equals(""))
                    && (!(bfp.getStringParameterValue(DAY_T,"day",0).equals("day")) 
                        && !bfp.getStringParameterValue(DAY_T,"day",0).equals(""))
                            && (!(bfp.getStringParameterValue(YEAR_T,"year",0).equals("year")) 
                             && !bfp.getStringParameterValue(YEAR_T,"year",0).equals("")) ) {  
                toDate=bfp.getStringParameterValue(MONTH_T,"",0)+"-"+bfp.getStringParameterValue(DAY_T,"",0)+"-"+bfp.getStringParameterValue(YEAR_T,"",0);
            }
           
            
        }

    /**
     * Returns the trimmed value when it is an optionally negative run of digits, so " 42 " gives
     * "42". Anything else, including null or "4a", gives the SQL keyword null, and
     * enterprise_id=null matches no rows.
     */
    private static String numericLiteral(String value) {
        if (value != null && value.trim().matches("-?\\d+")) {
            return value.trim();
        }
        return "null";
    }

    public int getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(int searchScope) {
        this.searchScope = searchScope;
    }
    
       
    /**
    * @return a string representation of the searchOptions.
    */
    public String toString(){
        StringBuffer flat = new StringBuffer();
        flat.append("userId: "+ this.userId + ", entId:"+this.entId+", isDocMng: "+this.isDocManager);
        // Arrays.toString prints the three flags, for example [1, -1, -1] when only metadata was
        // ticked.
        flat.append(", searchWord: "+this.searchWord+", searchWordIn: "+Arrays.toString(this.searchWordIn)+", searchScope: "+this.searchScope+", docName: "+this.docName);
        flat.append(", docState: "+this.docState+", version: "+this.version+", author: "+this.author);
        flat.append(", lastupdateby: "+this.lastUpdatedBy+", userAssignedTo: "+this.userAssignedTo+", fromDate: "+this.fromDate);
        flat.append(", toDate: "+this.toDate+", category: "+category +", subcat1: "+subCategory1+", subcat2: "+subCategory2);
        flat.append(", subcat3: "+subCategory3+", subcat4: "+subCategory4+", docType: "+docType);
        return flat.toString();    
    }


    public void setScrollerOptionForWordSearch(boolean b) {
        scrollerOptionForWordSearch = b;
        
    }
    
}

/*
 * Finds repository documents whose text contains a query string, then reloads them through the
 * database query. The search options build an SQL clause, and Docsearch (or Docsearchnr for the NR
 * variant) turns it into rows. getDocIDsFromList keeps the document_id of rows with a text-like
 * attachment. The three-argument search reads each of those documents line by line and keeps the
 * ones that match. The surviving IDs become an SQL fragment that is inserted before the original
 * "order by", and that query builds the paged result list.
 */
package com.fendatix.systemi.client.util;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DocContentSearchAdapter;
import com.fendatix.systemi.client.servlet.servant.BaseFormProcessor;
import com.fendatix.systemi.client.servlet.servant.DocSearchOptions;
import com.fendatix.systemi.client.servlet.servant.DocSearchOptionsNR;
import com.fendatix.systemi.client.servlet.servant.Docsearch;
import com.fendatix.systemi.client.servlet.servant.Docsearchnr;
import com.fendatix.systemi.client.servlet.servant.ScrollHelper;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.interfaces.ViewerAdapter;
import com.fendatix.systemi.server.common.ComponentBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Searches the content of repository documents by scanning them line by line.
 */
public class SimpleContentSearchAdapterImpl extends ComponentBase implements DocContentSearchAdapter {


	/** SimpleContentSearchAdapterImpl Class Identifier*/
	static final String CLASS_ID = "SimpleContentSearchAdapterImpl";	

    /**
     * Searches the documents selected by the search options for the query string.
     * @param queryString
     * @return the matching documents, or null if none match
     */
    public List search(String queryString, DocRepository dr, DocSearchOptions dsOpts, Connection con, ScrollHelper sHelper, BaseFormProcessor bfp, ViewerAdapter vAdapter) {
     
		// A non-empty clause must contain " order by", because it is split there below; if it is
		// absent, indexOf gives -1 and substring throws.
		String sqlClause=dsOpts.prepareSQLSearchClause();		
		
		// The full clause runs first to get candidate rows, and only then are the document
		// contents scanned.
		String docIDs=Docsearch.buildSearchClauseWithDocIDs(search(queryString, dr, getDocIDsFromList(Docsearch.getDocList(con, sqlClause))));
		String orderByClause="";
	if (!sqlClause.equals("") && sqlClause!=null ) {
		// For example, "where a=1 order by name" gives orderByClause " order by name" and
		// sqlClause "where a=1", so docIDs lands between the filter and the ordering.
		orderByClause=sqlClause.substring(sqlClause.indexOf(" order by"),sqlClause.length());
		sqlClause=sqlClause.substring(0,sqlClause.indexOf(" order by"));
	  }

	 // When the ID clause is this marker, the method returns null rather than an empty list.
	 if (!docIDs.equals("no_matching_docs")) 
		return Docsearch.getDocListFromDB(con,sqlClause+docIDs+orderByClause,sHelper, bfp, vAdapter);
	 
	 		return null;
    }	
    
    /**
     * Rows are HashMaps. An ID is kept only if document_id is set, has_attachment is set and not
     * "no", and att_type is one of the listed extensions. A missing att_type becomes "", which
     * never matches. Row order and duplicates are preserved.
     */
    private List getDocIDsFromList(List docsList) {
		
			Logger.info(CLASS_ID,"get doc id from list:"+docsList.size(),  null);
				
			List ids=new ArrayList();
			String docID = "";
		for (int o=0; o<docsList.size(); o++ ) {
		
		 String att_type="";
		 if (((HashMap)(docsList.get(o))).get("att_type")!=null) 
			att_type=(((HashMap)(docsList.get(o))).get("att_type")).toString();
			
				
		 if (((HashMap)(docsList.get(o))).get("document_id")!=null && ((HashMap)(docsList.get(o))).get("has_attachment")!=null && 
		 !((String)((HashMap)(docsList.get(o))).get("has_attachment")).equals("no") 
			&&
			(
				(att_type.equals(".rtf")
				|| att_type.equals(".doc")
				|| att_type.equals(".xls")
				|| att_type.equals(".txt")
				|| att_type.equals(".xml")
				|| att_type.equals(".htm")
				|| att_type.equals(".html")
				|| att_type.equals(".htmp")
				|| att_type.equals(".ppt")
				|| att_type.equals(".vsd")))
			  ) {
				ids.add((String)((HashMap)(docsList.get(o))).get("document_id"));
				
				Logger.info(CLASS_ID,"added:"+(String)((HashMap)(docsList.get(o))).get("document_id"), null);
		}
		}
			return ids;
 	}    

    /**
     * Searches the listed documents of a file repository for the query string.
     * @param queryString
     * @return the entries of the list whose documents contain the query string
     */
    public List search(String queryString, DocRepository dr, List docsList) {

    	List resultList = new ArrayList();
    	String line="";
    	
    	// Any other repository type returns an empty list without reading anything.
    	if (dr.getType().equals("File Doc Repository")) {
	    	for (int i=0; i<docsList.size(); i++) {
	    	BufferedReader in =null;	
	    	String fileToBeSearched=(String)docsList.get(i);
			

			 // Text after '?' is dropped before the lookup, so "a/b.txt?v=2" reads "a/b.txt". The
			 // result still holds the untrimmed entry.
			 if (fileToBeSearched.indexOf('?')!=-1) 
			 	fileToBeSearched=fileToBeSearched.substring(0,fileToBeSearched.indexOf('?'));
				

	    	try {
	    		in = new BufferedReader(new InputStreamReader(dr.get(fileToBeSearched)));
				int matches=0;   
				line=""; 
	    		Logger.debug(CLASS_ID,"Searching:"+fileToBeSearched, null);
					
				while ((line = in.readLine()) != null) {
					// Upper-casing both sides makes the match case-insensitive. The match must
					// fall within one line, and the first match ends the scan of that document.
					if (line.toUpperCase().indexOf(queryString.toUpperCase())!=-1){
						matches++;
						if (matches==1) {
							Logger.debug(CLASS_ID,"Success! Search matches for:"+fileToBeSearched, null);							
							resultList.add(docsList.get(i));
							break;
						}
					}
				}

				}
			  	catch (FileNotFoundException e) {
					// A document that fails to open or read is logged and skipped; the rest are
					// still searched.
					Logger.error(CLASS_ID,"file was not found:"+fileToBeSearched, null);										
	    			continue;
	  			}	
			  	catch (Exception e) {
					Logger.error(CLASS_ID,"exception.."+e, null);										
	    			continue;
	  			}
			  	finally {
			  		// The reader is closed even after a match or failure, and errors from close
			  		// are ignored.
			  		try {
			  		  if (in!=null) in.close();	
			  		}
			  		catch (Exception f) {}
			  	}

	    	}
    	}
    	
    	// Matches keep the order of docsList.
    	return resultList;
    }
    
	/**
	 * Does nothing; this adapter keeps no index.
	 *
	 * @param file the file to add
	 * @param keywords search keywords
	 */
	public void addIndexForFile(DocRepository dr, File file, String keywords) throws IOException {

		
	}
	
    /**
     * Follows the same steps as the DocSearchOptions variant, but goes through Docsearchnr for
     * listing, ID clause building and the final query.
     */
    public List search(String queryString, DocRepository dr, DocSearchOptionsNR dsOpts, Connection con, ScrollHelper sHelper, BaseFormProcessor bfp, ViewerAdapter vAdapter) {
     
		String sqlClause=dsOpts.prepareSQLSearchClause();		
	
		String docIDs=Docsearchnr.buildSearchClauseWithDocIDs(search(queryString, dr, getDocIDsFromList(Docsearchnr.getDocList(con, sqlClause))));
		String orderByClause="";
	if (!sqlClause.equals("") && sqlClause!=null ) {
		orderByClause=sqlClause.substring(sqlClause.indexOf(" order by"),sqlClause.length());
		sqlClause=sqlClause.substring(0,sqlClause.indexOf(" order by"));
	  }

	 if (!docIDs.equals("no_matching_docs")) 
		return Docsearchnr.getDocListFromDB(con,sqlClause+docIDs+orderByClause,sHelper, bfp, vAdapter);
	 
	 		return null;
    }
    
}

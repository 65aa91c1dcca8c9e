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
import com.fendatix.systemi.server.component.SimpleRepositoryImpl;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Implementation of {@link DocContentSearchAdapter}
 * this class uses LUCENE to perform the search.
 * 
 * It would search the document content in the lucene supported 
 * formats like DOC, PDF, HTML, XLS etc. Uses Apache Lucene for this purpose.
 * For more information on Lucene, refer to Lucene Web site.
 *  
 * Following are the important properties that need to be set to use Lucene:
 *  - LIUS_CONFIG : Set the LIUS_CONFIG property to point to  config file.
 *  - LIUS_LOG4J : Set the LIUS Log 4 j properties file
 */

public class LuceneSearchAdapterImpl extends ComponentBase implements DocContentSearchAdapter {
    
    static final String CLASS_ID = "LuceneSearchAdapterImpl"; 
    static final String LIUS_CONFIG = "LIUS_CONFIG";
    static final String LIUS_LOG4J = "LIUS_LOG4J";
    static final int MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY = 500;
    
    LuceneSearcher searcher = null; 
    
    public void init (Properties props, Object startupArg) {
        
        super.init(props, startupArg);
        Logger.debug(CLASS_ID,"initializing lucene search adapter..",null);
        
        String liusConfig = props.getProperty(LIUS_CONFIG);
        String liusLog4j = props.getProperty(LIUS_LOG4J);
        
        searcher = new LuceneSearcher(liusConfig, liusLog4j);
    }
    
    /**
     * Query lucene with the search word.
     * Get matching doc ids.
     * Pass them on Docsearch to do further processing.
     */
    public List search(String keywords,DocRepository docRepository,
    		DocSearchOptions options, Connection conn,ScrollHelper scroller, 
    		BaseFormProcessor fp, ViewerAdapter viewer)  {
        
    	//1. get doc ids from lucene/lius. fileNames
    	List docIdsMatchingLucene = search(keywords, docRepository, null);
        Logger.debug(CLASS_ID,"# of matching docs from lius/lucene:" + docIdsMatchingLucene.size(), null);
    	
        //2. if more than max docs, 
        //	get matching doc ids from Docsearch.
        //	call Docsearch.getDocsListFromDBAfterWordSearch()
        if (docIdsMatchingLucene.size() > MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY) {

        	Logger.debug(CLASS_ID, "max lucene docs more than " + 
        			MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY + ". Getting matching doc ids from db first.",null);
        	
        	options.setScrollerOptionForWordSearch(false);
        
        	String straightQueryText = options.prepareSQLSearchClause();
        	
        	List docsAfterWordSearch = Docsearch.getDocsListFromDBAfterWordSearch(conn, straightQueryText, docIdsMatchingLucene, scroller,fp, viewer);
        	Logger.debug(CLASS_ID,"# of matching docs from db after lucene filter:" + docsAfterWordSearch.size(), null);
        	return 	docsAfterWordSearch;
        
        //3. else 
        //	build query with doc ids.
        //	call Docsearch.getDocListFromDB()
        } else {
        	Logger.debug(CLASS_ID, "max lucene docs less than " + 
        			MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY + ". Using straight query with doc ids clause.",null);

        	String docIdsClause = Docsearch.buildSearchClauseWithDocIDs(docIdsMatchingLucene);
        	
        	//everything is finished for Docsearch. just get results from db.
        	options.setScrollerOptionForWordSearch(true);

        	String sqlSearchClause = options.prepareSQLSearchClause();
        	String orderByClause = "";

        	//if there is a order by clause in the search query, 
        	//goto order by clause, get it , . here search clause shud contain all WHERE clauses.
        	if (!sqlSearchClause.equals("") && sqlSearchClause != null && sqlSearchClause.indexOf(" order by") != -1) {
        		orderByClause = sqlSearchClause.substring(sqlSearchClause.indexOf(" order by"), sqlSearchClause.length());
        		sqlSearchClause = sqlSearchClause.substring(0, sqlSearchClause.indexOf(" order by"));
        	}
        	
        	if (!docIdsClause.equals("no_matching_docs")) {
        		//idea over-here is to process only those ids matching the search clause.
        		return Docsearch.getDocListFromDB(conn, sqlSearchClause + docIdsClause + orderByClause,scroller, fp, viewer);
        	} else {
        		return null;
        	}
        }
    }
    
    public List search(String keywords, DocRepository docRepository, List docIds) {
        
        List correspondingDocIds = new ArrayList();

        //if the file based repository, attachment repository can be specified 
        if (docRepository.getType().equals("File Doc Repository")) {
            if (searcher != null) {
                SimpleRepositoryImpl srImpl = (SimpleRepositoryImpl)docRepository;
                String storagePath = srImpl.getAttachmentStorage();
                searcher.setFilesStoragePath(storagePath);
                correspondingDocIds = searcher.search(keywords);
            } else {
                Logger.error(CLASS_ID, "Lucene Searcher not available. Could not perform search.", null);
            }
        }        
        return correspondingDocIds;
    }
    
    public void addIndexForFile(DocRepository docRepository, File file, String fileName) throws IOException {
        Logger.debug(CLASS_ID, "repository type:" + docRepository.getType(), null);

        //if the file based repository, attachment repository can be specified 
        if (docRepository.getType().equals("File Doc Repository")) {
            if (searcher != null) {
                SimpleRepositoryImpl srImpl = (SimpleRepositoryImpl)docRepository;
                String storagePath = srImpl.getAttachmentStorage();
                searcher.setFilesStoragePath(storagePath);
                searcher.addIndexForFile(file, fileName);
            } else {
                throw (new IOException("Lucene Searcher not available. Could not add index for file "+ file.getAbsolutePath()));
            }
        }                
    }
   
    /**
     * Query lucene with the search word.
     * Get matching doc ids.
     * Pass them on Docsearchnr to do further processing.
     */
    public List search(String keywords, DocRepository docRepository,
			DocSearchOptionsNR options, Connection conn,
			ScrollHelper scroller, BaseFormProcessor fp, ViewerAdapter viewer) {
       
    	//1. get doc ids from lucene/lius. fileNames
    	List docIdsMatchingLucene = search(keywords, docRepository, null);
        Logger.debug(CLASS_ID,"# of matching docs from lius/lucene:" + docIdsMatchingLucene.size(), null);
    	
        //2. if more than max docs, 
        //	get matching doc ids from Docsearchnr.
        //	call Docsearchnr.getDocsListFromDBAfterWordSearch()
        if (docIdsMatchingLucene.size() > MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY) {

        	Logger.debug(CLASS_ID, "max lucene docs more than " + 
        			MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY + ". Getting matching doc ids from db first.",null);
        	
        	options.setScrollerOptionForWordSearch(false);
        
        	String straightQueryText = options.prepareSQLSearchClause();
        	
        	List docsAfterWordSearch = Docsearchnr.getDocsListFromDBAfterWordSearch(conn, straightQueryText, docIdsMatchingLucene, scroller,fp, viewer);
        	Logger.debug(CLASS_ID,"# of matching docs from db after lucene filter:" + docsAfterWordSearch.size(), null);
        	return 	docsAfterWordSearch;
        
        //3. else 
        //	build query with doc ids.
        //	call Docsearchnr.getDocListFromDB()
        } else {
        	Logger.debug(CLASS_ID, "max lucene docs less than " + 
        			MAX_LUCENE_DOCS_FOR_STRAIGHT_QUERY + ". Using straight query with doc ids clause.",null);

        	String docIdsClause = Docsearchnr.buildSearchClauseWithDocIDs(docIdsMatchingLucene);
        	
        	//everything is finished for Docsearchnr. just get results from db.
        	options.setScrollerOptionForWordSearch(true);

        	String sqlSearchClause = options.prepareSQLSearchClause();
        	String orderByClause = "";

        	//if there is a order by clause in the search query, 
        	//goto order by clause, get it , . here search clause shud contain all WHERE clauses.
        	if (!sqlSearchClause.equals("") && sqlSearchClause != null && sqlSearchClause.indexOf(" order by") != -1) {
        		orderByClause = sqlSearchClause.substring(sqlSearchClause.indexOf(" order by"), sqlSearchClause.length());
        		sqlSearchClause = sqlSearchClause.substring(0, sqlSearchClause.indexOf(" order by"));
        	}
        	
        	if (!docIdsClause.equals("no_matching_docs")) {
        		//idea over-here is to process only those ids matching the search clause.
        		return Docsearchnr.getDocListFromDB(conn, sqlSearchClause + docIdsClause + orderByClause,scroller, fp, viewer);
        	} else {
        		return null;
        	}
        }
	}
  
}

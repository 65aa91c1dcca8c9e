package com.fendatix.systemi.client.util;

import ca.ulaval.bibl.lius.LiusLogger;
import ca.ulaval.bibl.lius.Lucene.AnalyzerFactory;
import ca.ulaval.bibl.lius.Lucene.LuceneActions;
import ca.ulaval.bibl.lius.config.LiusConfig;
import ca.ulaval.bibl.lius.config.LiusConfigBuilder;
import ca.ulaval.bibl.lius.index.Excel.ExcelIndexer;
import ca.ulaval.bibl.lius.index.HTML.HtmlIndexer;
import ca.ulaval.bibl.lius.index.Indexer;
import ca.ulaval.bibl.lius.index.MSWord.WordIndexer;
import ca.ulaval.bibl.lius.index.OpenOffice.OOIndexer;
import ca.ulaval.bibl.lius.index.OpenOffice.OOIndexer2;
import ca.ulaval.bibl.lius.index.PDF.PdfIndexer;
import ca.ulaval.bibl.lius.index.PowerPoint.PPTIndexer;
import ca.ulaval.bibl.lius.index.RTF.RTFIndexer;
import ca.ulaval.bibl.lius.index.TXT.TXTIndexer;
import ca.ulaval.bibl.lius.index.XML.XmlFileIndexer;
import ca.ulaval.bibl.lius.search.SearchIndex;

import com.fendatix.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.demo.FileDocument;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;

/**
 * Class to search the Lucene indexed files with the search terms. This uses the Lius package to
 * index the files in the repository. Before using this class to search files, the file storage path should set by a call to
 * {@link #setFilesStoragePath(String)}.
 * 
 * Few properties need to be set before the search can be done. They are:
 * - LIUS_CONFIG : Set the LIUS_CONFIG property to point to LIUS config file. This is required for indexing the file.
 * - LIUS_LOG4J : Set the LIUS Log 4 j properties file. 
 */
public class LuceneSearcher {
    
    private String liusConfig = "";
    private String liusLog4j = "";
    private String filesStoragePath = "";
    
    static final String CLASS_ID = "LuceneSearcher";
    static final int LIUS = 0;
    static final int LUCENE = 1;
    
    public LuceneSearcher (String liusConfig, String liusLog4j) {
        this.liusConfig = liusConfig;
        this.liusLog4j = liusLog4j;
        Logger.debug(CLASS_ID, "lius config:" + this.liusConfig, null);
        Logger.debug(CLASS_ID, "lius log 4j:" + this.liusLog4j, null);
    }
    
    /**
     * Search for the specified term in the Lius index and then in the Lucene index.
     * The names of the files that satisfy the word are returned.
     */
    public List search (String keywords) {
        List docIds = new ArrayList();
    	try {
    	    String liusIdxFileName = getIndexFileLocation(LIUS);
    	    Logger.debug(CLASS_ID, "Lius index file:"+liusIdxFileName, null);
    	    if (new File(liusIdxFileName).exists()) {
    	        SearchIndex searcher = new SearchIndex();
    	        List results = searcher.search(keywords, liusIdxFileName, liusConfig);
    	        Logger.debug(CLASS_ID, "number of matching docs from Lius:" + results.size(), null);
    	        
    	        for (int i = 0; i < results.size() ; i ++) {
    	            Document doc = (Document)results.get(i);
    	            String path = doc.get("path");
    	            
    	            //for file storage repository, path will be returned
    	            if (path != null) {
    	                Logger.debug(CLASS_ID, i+ ". "+ path,null);

    	                //remove path info. leave only the file name. 
	                    int filenamePos = -1;
	                    if ((filenamePos = path.lastIndexOf("\\")) != -1 || (filenamePos = path.lastIndexOf("/")) != -1) {
    	                    	docIds.add(path.substring(filenamePos+1, path.length()));
	                    } 

    	            } else {
    	                //for url, name and url will be returned
            	        String url = doc.get("url");
    	                if (url != null) {
        	                Logger.debug(CLASS_ID, i+ ". "+ url,null);
        	                Logger.debug(CLASS_ID, "   - " + doc.get("title"),null);                
    	                } else {
    	                    Logger.debug(CLASS_ID, i+ ". "+ "No path nor URL for this document", null);     
    	                }
    	            }
    	        }
    	    } else {
    	        Logger.error(CLASS_ID, "No lius index file found.",null);
    	    }
    	    
    	    //lucene code...
    	    List luceneDocIds = getSearchResultsFromLucene(keywords);
    	    docIds.addAll(luceneDocIds);
    	} catch (Exception e) {
    	    Logger.error(CLASS_ID, "Lucene search: caught a " + e.getClass() + "\n with message: ", e);
    	}

        return docIds;
    }
    
    /**
     * Set the attachment storage location under which the index directories are kept.
     */
    public void setFilesStoragePath (String filesStoragePath) {

        this.filesStoragePath = filesStoragePath;
        Logger.debug(CLASS_ID, "file storage path:" + this.filesStoragePath, null);
    }
    
    /*
     * Search the plain Lucene index and return the names of the matching files.
     */
    List getSearchResultsFromLucene (String keywords) throws Exception {
        List matchingDocs = new ArrayList();
        String idxFileLocation = getIndexFileLocation(LUCENE);
        if (!new File(idxFileLocation).exists()) {
            Logger.error(CLASS_ID, "No lucene index file found.", null);
            return matchingDocs;
        } 
        Logger.debug(CLASS_ID, "get lucene index searcher..", null);
        Searcher searcher = new IndexSearcher(idxFileLocation);
        try {
      
        Query query = new QueryParser("contents", new StandardAnalyzer()).parse(keywords);
        Logger.debug(CLASS_ID, "Searching for: " + query.toString("contents"), null);
        
        Hits hits = searcher.search(query);

        Logger.debug(CLASS_ID,"number of matching docs from Lucene:" + hits.length(), null);

        final int HITS_PER_PAGE = 10;
        for (int start = 0; start < hits.length(); start += HITS_PER_PAGE) {
            int end = Math.min(hits.length(), start + HITS_PER_PAGE);
            for (int i = start; i < end; i++) {
                Document doc = hits.doc(i);
                String path = doc.get("path");
            
                //for file storage repository, path will be returned
                if (path != null) {
                    Logger.debug(CLASS_ID, i+ ". "+ path,null);

                    int filenamePos = -1;
                    if ((filenamePos = path.lastIndexOf("\\")) != -1 || (filenamePos = path.lastIndexOf("/")) != -1) {
                        matchingDocs.add(path.substring(filenamePos+1,path.length()));
                    } 

                } else {
                    //for url, name and url will be returned
                    String url = doc.get("url");
                    if (url != null) {
                        Logger.debug(CLASS_ID, i+ ". "+ url,null);
                        Logger.debug(CLASS_ID, "   - " + doc.get("title"),null);                
                    } else {
                        Logger.debug(CLASS_ID, i+ ". "+ "No path nor URL for this document", null);     
                    }
                }
            }
        }
        return matchingDocs;
        } finally {
            searcher.close();
        }
    }
    
    /**
     * First call Lius.
     * index file in filesStoragePath.
     * if LIUS fails, use lucene.
     */
    public void addIndexForFile(File f, String origFileName) throws IOException {
        if (f == null || origFileName == null) {
            throw new IllegalArgumentException();
        }
        
        Logger.debug(CLASS_ID, "Original file name:" + origFileName, null);
        
        IndexWriter writer = null;
        File idxDir = new File (getIndexFileLocation(LIUS));
        String identifier = f.getAbsolutePath();

        Logger.debug(CLASS_ID, "Adding Lius index for file:" + identifier, null);
        
        LiusConfig config = LiusConfigBuilder.getSingletonInstance().getLiusConfig(liusConfig);
    	Analyzer analyzer = AnalyzerFactory.getAnalyzer(config);

        try {
            LiusLogger.setLoggerConfigFile(liusLog4j);
	    
    	    boolean idxDirCreate = idxDir.exists() ? false : true;
    	    Logger.debug(CLASS_ID, "does Lius idx file exists:" + idxDir.exists() , null);
    	    writer = new IndexWriter(idxDir, analyzer, idxDirCreate);
    	    LuceneActions.getSingletonInstance().setIndexWriterProps(writer, config);

    	    Indexer indexer = getIndexer(origFileName);
    	    if (indexer != null) {
    	        Logger.debug(CLASS_ID, "Obtained indexer:" + indexer, null);
    	        Document luceneDoc = indexer.createLuceneDocument (identifier, liusConfig);

                if (f.canRead()) {
    	            writer.addDocument(luceneDoc);
    	            Logger.debug(CLASS_ID, "Added lius index for file " + f + " in location " + idxDir.getAbsolutePath(), null);
    	        } 
    	        writer.optimize();
    	    } else {
    	        Logger.error(CLASS_ID, "Could not index. No indexer found.", null);
    	    }
    	} catch (Throwable t) {
    	    Logger.info(CLASS_ID, "A exception occured while indexing "+f+" using Lius. Trying adding index with Lucene.", null);
    	    try {
    	        addLuceneIndexForFile(f);
    	    } catch (Throwable th){
    	        Logger.error(CLASS_ID, "Could not index with Lucene too!", th);
    	        throw (new IOException(th.getMessage()));
    	    }
    	    
    	
    	} finally {
    	    if (writer != null) {
    	        writer.close();
    	    }
    	    try {
        	    LuceneActions.getSingletonInstance().unLock(idxDir.getAbsolutePath());
    	    } catch (Exception ex) {}
    	}
    }

  
    /**
     * Index the file using lucene.
     */
    void addLuceneIndexForFile(File f) throws Throwable {
	    File idxDir = new File(getIndexFileLocation(LUCENE));
	    IndexWriter writer = null;
	    Logger.debug(CLASS_ID, "Does Lucene index file exists: " + idxDir.exists(), null);
	    if (idxDir.exists()) {
	        writer = new IndexWriter(idxDir, new StandardAnalyzer(), false);
	    } else {
	        writer = new IndexWriter(idxDir, new StandardAnalyzer(), true);
	    }
	    try {
	    if (f.canRead()) {
	        try {
		        writer.addDocument(FileDocument.Document(f));
		        Logger.debug(CLASS_ID, "Added lucene index for file " + f + " in location " + idxDir.getAbsolutePath(), null);
	        } catch (FileNotFoundException fnfe) {
	            throw (new IOException(fnfe.getMessage()));
	        }
	    } else {
	        Logger.debug(CLASS_ID, "Could not read taget file: " + f.getAbsolutePath(), null);
	    }
        writer.optimize();
	    } finally {
        writer.close();
	    }

    }
    
    /**
     * This returns the index file location. Lucene would store the indexed files in the 
     * index file.
     */
    private String getIndexFileLocation(int type) {
        
        if (!this.filesStoragePath.endsWith("/") && !this.filesStoragePath.endsWith("\\")) {
            this.filesStoragePath = filesStoragePath + "/";
        }
        
        if (type == LIUS) {
            return filesStoragePath + "liusIndex";
        } else return filesStoragePath + "luceneIndex";
    }
    
    /**
     * get the file indexer based on file extension.
     * Supported formats are:
     *   XML,
     *   PDF,
     *   HTML,
     *   Microsoft Office (Word, Excel, PowerPoint),
     *   RTF,
     *   TxT Files,
     *   Open Office
     *   
     */
    private Indexer getIndexer(String fileName) {

        if (fileName == null) {
            return null;
        }
        Indexer indexer = null;
        
        // If the file is a xml file
        if (fileName.toLowerCase().endsWith(".xml")) {
            indexer = new XmlFileIndexer();
        }
        
        // If the file is a PDF file
        else if (fileName.toLowerCase().endsWith(".pdf")) {
            indexer = new PdfIndexer();
        }
        
        // If the file is an HTML file
        else if (     fileName.toLowerCase().endsWith(".html")
         || fileName.toLowerCase().endsWith(".htm")
         || fileName.toLowerCase().endsWith(".htmp")
         || fileName.toLowerCase().endsWith(".jsp")
         || fileName.toLowerCase().endsWith(".asp")
         || fileName.toLowerCase().endsWith(".aspx") ) {
            indexer = new HtmlIndexer();
        }
        
        // If the file is a Microsoft Word file
        else if (fileName.toLowerCase().endsWith(".doc")) {
            indexer = new WordIndexer();
        }
        
        // If the file is a Microsoft Excel file
        else if (fileName.toLowerCase().endsWith(".xls")) {
            indexer = new ExcelIndexer();
        }
        
        // If the file is a rich text file
        else if (fileName.toLowerCase().endsWith(".rtf")) {
            indexer = new RTFIndexer();
        }
        
        // If the file is a simple text file
        else if (fileName.toLowerCase().endsWith(".txt")) {
            indexer = new TXTIndexer();
        }
        
        // Open office 1.x formats
        else if (     fileName.toLowerCase().endsWith(".sxw")
         || fileName.toLowerCase().endsWith(".sxc")
         || fileName.toLowerCase().endsWith(".sxi")
         || fileName.toLowerCase().endsWith(".stw") ) {
            indexer = new OOIndexer();
        }
        
        // OpenDocument text
        else if ( fileName.toLowerCase().endsWith(".odt") ) {
            indexer = new OOIndexer2();
        }
        
        // If the file is a Microsoft PowerPoint file
        else if (fileName.toLowerCase().endsWith(".ppt")) {
            indexer = new PPTIndexer();
        }
        
        // images are not indexed
        else if (     
                fileName.toLowerCase().endsWith(".gif")
                || fileName.toLowerCase().endsWith(".jpg")
                || fileName.toLowerCase().endsWith(".png")
                || fileName.toLowerCase().endsWith(".tif")
                || fileName.toLowerCase().endsWith(".eps")
                || fileName.toLowerCase().endsWith(".svg")
                || fileName.toLowerCase().endsWith(".ps")
                ) {
            indexer = null;
        }
        return indexer;        

   }
}

/*
 * Splits a document attachment string into storage directory, storage file name, original file
 * name and a document id. It recognises two layouts by whether the text contains the
 * "#ms_attach_delimiter#" marker. The constructor only stores the string, so parse() must run
 * before the getters return anything but empty strings.
 */
package com.fendatix.systemi.client.servlet.docviewer;

import com.fendatix.systemi.util.StringDelimiter;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class DocLocation {
    
    String originalFileName = "";

    String storageDirectory = "";
    
    String storageFileName = "";
    
    boolean isNewDocRepos = false;

    String docAttachString = "";

    String docId = "";
    
    /** Creates a new instance of DocLocation */
    public DocLocation(String docString) {
        docAttachString = docString;
    }

    public void parse() throws NoSuchElementException {

        // A null string is treated as empty, which falls into the comma branch; "", "," and "N/A"
        // leave every field blank.
        if ( docAttachString == null )
            docAttachString = "";

        if (docAttachString.indexOf("#ms_attach_delimiter#") == -1)
            isNewDocRepos = true;

        // If no document is associated, the document details stay blank
        if (isNewDocRepos == true) {
            // The comma layout is directory,storageName,originalName, e.g.
            // "docs,a1.pdf,Report.pdf" gives docId "docs/a1.pdf". Fewer than three tokens throw
            // NoSuchElementException, with the fields read so far already set.
            StringTokenizer st = new StringTokenizer(docAttachString, ",");
            if (!docAttachString.equals(",") && !docAttachString.equals("")
                    && !docAttachString.equals("N/A") && st.countTokens() > 0) {
                try {
                    storageDirectory = st.nextToken();
                    storageFileName = st.nextToken();
                    originalFileName = st.nextToken();
                    docId = storageDirectory + '/' + storageFileName;
                } catch (NoSuchElementException nsee) {
                    throw nsee;
                }
            }
        } else {
            StringDelimiter sd = new StringDelimiter(docAttachString,
                    "#ms_attach_delimiter#");
            if (!docAttachString.equals(",") && !docAttachString.equals("")
                    && !docAttachString.equals("N/A") && sd.countTokens() > 0) {
                try {
                    // The marker layout gives the original name first and the storage name second,
                    // and the storage name alone serves as docId.
                    originalFileName = sd.nextToken();
                    storageFileName = sd.nextToken();
                    docId = storageFileName;
                } catch (NoSuchElementException nsee) {
                    throw nsee;
                }
            }
        }

    }

    public String getDocAttachString() {
        return docAttachString;
    }

    public boolean isNewDocRepos() {
        return isNewDocRepos;
    }
    public String getOriginalFileName() {
        return originalFileName;
    }
    
    public String getStorageDirectory() {
        return storageDirectory;
    }

    public String getStorageFileName() {
        return storageFileName;
    }

    public String getDocId() {
        return docId;
    }
    
}

/*
 * Turns an attachment value stored in the database into a repository key and opens a stream on
 * that file. Two layouts are handled. The old layout is comma-separated triples of folder, storage
 * name and original name. The new layout is entries holding "name", the #ms_attach_delimiter#
 * marker and a key, with entries separated by commas. getFile first calls getFileDetails, which
 * parses dbFileValue into the instance fields and reports the layout. It then passes those fields
 * to getAttachmentStream or getCopyofFile. The static helpers parse strings that may list several
 * attachments, without using any instance state.
 */
package com.fendatix.systemi.server.common;

import com.fendatix.log.Logger;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.util.StringDelimiter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.StringTokenizer;

public class FileDownloadHelper {
    

    /**
     * Tag passed to every Logger call in this class.
     */
    static final String CLASS_ID = "FileDownloadHelper";

    /**
     * These three fields start null and are filled only by getFileDetails; parentFolder is set
     * only for the old layout.
     */
    String parentFolder = null;
    String storageName = null;
    String originalName = null;
    String dbFileValue = null;

    DocRepository docRepository = null;
    
    // "yes" reads the stored file itself, anything else reads a copy of it
    private String canCheckout ="no";
    
  
    /**
     * Defaults canCheckout to "no", so getFile reads a copy through getCopyofFile.
     */
    public FileDownloadHelper(DocRepository docRep, String dbValue) {
        this(docRep,dbValue,"no");
    }
    
    public FileDownloadHelper(DocRepository docRep, String dbValue, String canCheckoutVal) {
        dbFileValue = dbValue;
        docRepository = docRep;
        this.canCheckout = canCheckoutVal; 
    }

    
    /**
     * Calls getFileDetails on each call, so the instance fields always reflect dbFileValue before
     * a stream is chosen. Returns null when the repository call fails, because both stream helpers
     * log the error and swallow it.
     */
    public InputStream getFile() throws IOException
    {
        boolean oldDB = getFileDetails();
        String contentType = null;
        InputStream inputStream  = null;
        
        // The comparison is exact and case-sensitive: "Yes" picks the copy path, and a null
        // canCheckoutVal throws NullPointerException here.
        if(this.canCheckout.equals("yes"))
            inputStream = getAttachmentStream(docRepository,oldDB,parentFolder,storageName);
        else
            inputStream = getCopyofFile(docRepository,oldDB,parentFolder, storageName);
        return inputStream;
    }

	/**
		parses the file string from db
		returns: boolean: true => old format, false => new format
	*/
	public boolean getFileDetails() {
		boolean oldDb = false;
		// The layout is decided only by whether the marker appears anywhere. An empty string
		// therefore counts as old, fails the check below, leaves every field null and returns
		// true.
		if(dbFileValue.indexOf("#ms_attach_delimiter#") == -1)
			oldDb = true;

		if(oldDb)
		{ //old format: e.g: 25,22,filename.doc
			StringTokenizer st = new StringTokenizer(dbFileValue,",");
			if(!dbFileValue.equals(",") && !dbFileValue.equals("") && st.countTokens() > 0) {
				// If fewer than three tokens exist, the exception is logged and later fields stay
				// null. For example, "25,22" sets parentFolder to "25" and storageName to "22" and
				// leaves originalName null.
				try{
					parentFolder = st.nextToken();
					storageName = st.nextToken();
					originalName = st.nextToken();
				}catch(Exception ex) {
					Logger.error(CLASS_ID,"error tokenizing file name (old)",ex);
				}
			}
		}
		else
		{  //new format: abcd#ms_attach_delimiter#73c28411a6b1937c9a892d3e9e5671af#ms_attach_delimiter#,sdfdhfg#ms_attach_delimiter#73c28411a6b1937c9a892d3e9e5671af#ms_attach_delimiter#,sdfdhfg#ms_attach_delimiter#73c28411a6b1937c9a892d3e9e5671af#ms_attach_delimiter#,
			// Reads only the first two tokens, so the first entry's name and key are used and
			// later entries are ignored. parentFolder stays null.
			StringDelimiter sd = new StringDelimiter(dbFileValue, "#ms_attach_delimiter#");
			if(!dbFileValue.equals(",") && !dbFileValue.equals("") && sd.countTokens() > 0) {
				try{
					originalName = sd.nextToken();
					storageName = sd.nextToken();
        
                }catch(Exception ex) {
                    Logger.error(CLASS_ID,"error tokenizing file name (new)",ex);
                }
			}
		}

        Logger.debug(CLASS_ID,"parent folder "+parentFolder,null);
        Logger.debug(CLASS_ID,"original Name "+originalName,null);
        Logger.debug(CLASS_ID,"storage Name "+storageName,null);
        Logger.debug(CLASS_ID,"old DB ? "+oldDb,null);
        return oldDb;

    }

    public String getOriginalName() {
        return originalName;
    }
    
    public String getParentFolder() {
        return parentFolder;
    }

    public String getStorageName() {
        return storageName;
    }

    /**
     * Returns -1 for any value Long.parseLong rejects, including null. For example, "25" gives 25
     * and "abc" gives -1.
     */
    static long parseL(String val) {
        long returnVal = -1;
        try {
            returnVal = Long.parseLong(val);
        } catch(NumberFormatException nfe) {
            returnVal = -1;
        }
        return returnVal;
    }
    
    /**
     * Method to get the parent folder , the keys from the attach string.
     * this is used to pass it to object store for getting the contents
     * 
     */
    public static boolean getAttachmentDetails(String attachString, List paramFolders, List springKeys, List fileNames) {
        
		// Fills the three caller-supplied lists in step, one element per attachment, and returns
		// true for the old layout.
		boolean oldDb = false;
		if (attachString.indexOf("#ms_attach_delimiter#") == -1) {
			oldDb = true;
		}

		if (!oldDb) { //new format:
			// Each comma piece is parsed separately as name then key. Pieces that fail to parse
			// are skipped silently.
			StringTokenizer commaTok = new StringTokenizer(attachString, ",");
			while (commaTok.hasMoreTokens()) {
				String fileVal = commaTok.nextToken();
				StringDelimiter sd = new StringDelimiter(fileVal, "#ms_attach_delimiter#");
				if (!fileVal.equals(",") && !fileVal.equals("") && sd.countTokens() > 0) {
					try {
						fileNames.add(sd.nextToken());
						springKeys.add(sd.nextToken());
                        // Adds an empty folder so index i refers to the same attachment in all
                        // three lists.
                        paramFolders.add("");
					} catch (Exception ex) {
					}
				}
			}
		} else { //old format: e.g: 25,22,filename.doc
			StringTokenizer st = new StringTokenizer(attachString, ",");
			if (!attachString.equals(",") && !attachString.equals("")) {
				// Consumes triples until no tokens are left. For example,
				// "25,22,a.doc,26,23,b.doc" yields folders [25,26], keys [22,23] and names
				// [a.doc,b.doc].
				while (st.countTokens() > 0) {
					try {
						paramFolders.add(st.nextToken());
						springKeys.add(st.nextToken());
						fileNames.add(st.nextToken());
					} catch (Exception ex) {
					}
				}
			}
		}
        return oldDb;
    }
    
    /**
     * Method to return the inputStream against the parent folder and spring keys
     * 
     * @param docRepository
     * @param oldDb
     * @param parentFolder
     * @param storageName
     * @return
     */
    public static InputStream getAttachmentStream(DocRepository docRepository,
    		boolean oldDb, String parentFolder, String storageName) {
        InputStream inputStream = null;
        try
        {
            if(oldDb) {
                // For the old layout the key is the numeric folder, the platform separator and the
                // storage name. For example, "25" and "22" give "25/22" on Unix, and a non-numeric
                // folder gives "-1/22".
                inputStream = docRepository.get(FileDownloadHelper.parseL(parentFolder) + String.valueOf(File.separatorChar) + storageName);
            
            }
            else {
                // The new layout's key is used as is; parentFolder is ignored.
                inputStream = docRepository.get(storageName);
            }

        }catch(IOException ioe) {
             Logger.error(CLASS_ID,"-serve- Exception... ",ioe);
        }catch(Exception e){
     	     Logger.error(CLASS_ID,"-serve- Exception... ",e);
        }

        return inputStream;
    }
    
    /**
     * Method to return the input stream which is a copy(CUT) of the original stream 
     * @param docRepository
     * @param oldDb
     * @param parentFolder
     * @param storageName
     * @return InputStream
     */
    public static InputStream getCopyofFile(DocRepository docRepository,
    		boolean oldDb, String parentFolder, String storageName) {
        InputStream inputStream = null;
        try
        {
            if(oldDb) {
                inputStream = docRepository.get(FileDownloadHelper.parseL(parentFolder) + String.valueOf(File.separatorChar) + storageName);
            
            }
            else {
                // Differs from getAttachmentStream only here: the new layout goes through getCopy.
                // The old layout uses get in both methods.
                inputStream = docRepository.getCopy(storageName);
            }

        }catch(IOException ioe) {
             Logger.error(CLASS_ID,"-serve- Exception... ",ioe);
        }catch(Exception e){
     	     Logger.error(CLASS_ID,"-serve- Exception... ",e);
        }

        return inputStream;
    }
    

    
     /**
     * This method returns the unique id in the string to store it in the IStore section of MetricInstanceLog
     * 
     * 
     * 
     * @param attach
     * @return
     */
    public static String getUniqueIdFromAttachString(String attach) {

        // Same layout test as getFileDetails: no marker means old layout.
        boolean oldDb = false;
        String uniqueId = null;
        if (attach.indexOf("#ms_attach_delimiter#") == -1)
            oldDb = true;

        if (!oldDb) {
            StringTokenizer commaTok = new StringTokenizer(attach, ",");
            while (commaTok.hasMoreTokens()) {
                String fileVal = commaTok.nextToken();
                StringDelimiter sd = new StringDelimiter(fileVal,
                        "#ms_attach_delimiter#");
                if (!fileVal.equals(",") && !"".equals(fileVal) && sd.countTokens() > 0) {
                    try {
                        sd.nextToken();
                        // The key is the second token of each entry. Because the loop keeps going,
                        // the last parsable entry's key is returned.
                        uniqueId = sd.nextToken();
                        // Any exception from this read is swallowed, and uniqueId keeps the value
                        // already assigned above it.
                        sd.nextToken();
                    } catch (Exception ex) {

                    }
                }
            }
        } else { //old format: e.g: 25,22,filename.doc
            StringTokenizer st = new StringTokenizer(attach, ",");
            if (!attach.equals(",") && !"".equals(attach)) {
                while (st.countTokens() > 0) {
                    try {
                        st.nextToken();
                        // For example, "25,22,a.doc,26,23,b.doc" returns "23". If no entry parses,
                        // the result is null.
                        uniqueId = st.nextToken();
                        st.nextToken();
                    } catch (Exception ex) {

                    }
                }
            }
        }
        Logger.debug(CLASS_ID,"returning unique id:"+uniqueId, null);
        return uniqueId;

    }
    
    
   
}

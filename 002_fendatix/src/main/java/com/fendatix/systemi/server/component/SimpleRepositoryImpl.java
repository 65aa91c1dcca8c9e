/*
 * Stores documents as files under a configured storage directory and passes each stored file to a
 * content search adapter for indexing. init must run first. It sets attachmentStorage from the
 * ATTACHMENT_STORAGE property, creating the directory if needed, and then takes the adapter either
 * from the Controller's registered components or from a default class loaded by name. put, get,
 * delete and exists all turn names into files through resolveInStorage, which rejects any name
 * whose canonical path falls outside the storage directory. get and exists accept a reference with
 * an optional "?checksum" suffix, and get checks that value against the file before opening it.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.DocContentSearchAdapter;
import com.fendatix.systemi.client.servlet.servant.Newdownloadsingle;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.ComponentBase;
import com.fendatix.systemi.server.common.Controller;
import com.fendatix.systemi.server.exception.ChecksumException;
import com.fendatix.systemi.sql.SQLHelper;
import com.fendatix.systemi.util.AroundData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

public class SimpleRepositoryImpl extends ComponentBase implements DocRepository, Serializable
{
    protected File attachmentStorage;
    protected boolean storeLink;
    DocContentSearchAdapter docSearchAdapter;

    private static final String CLASS_ID = "SimpleRepositoryImpl";
    /**
     * Any exception here is logged and not rethrown, so the component can end up with
     * attachmentStorage or docSearchAdapter left null. A missing property makes new File(null)
     * throw NullPointerException, which is caught and logged here too. Later calls detect both
     * null fields and report them.
     */
    public void init(java.util.Properties props, Object object)
    {
        try
        {
            attachmentStorage = new File(props.getProperty("ATTACHMENT_STORAGE"));

            Logger.info(CLASS_ID, "Attachment storage is " + attachmentStorage, null);

            if(!attachmentStorage.exists())
            {
                if(!attachmentStorage.mkdirs())
                {
                    // Clearing the field makes resolveInStorage and getTargetDir refuse every
                    // later call instead of writing into a missing directory. The throw also skips
                    // the adapter setup below, so put will then log an indexing failure for each
                    // file.
                    attachmentStorage = null;
                    throw new Exception("Can't create a directory for attachment "
                            + "storage. Check configuration values.");
                }
            }
            // A component registered under this name takes precedence. Otherwise the default
            // implementation is loaded by class name.
            if(Controller.getThis().getComponent("Doc Content Search Adapter")!=null){
                docSearchAdapter = (DocContentSearchAdapter) Controller.getThis().getComponent
                        ("Doc Content Search Adapter");
                Logger.info(CLASS_ID, "Doc search adapter configured: " + docSearchAdapter, null);
            } else {
                docSearchAdapter = (DocContentSearchAdapter) Class.forName("com.fendatix.systemi.client.util.SimpleContentSearchAdapterImpl").newInstance();
                Logger.info(CLASS_ID, "Using default doc search adapter:" + docSearchAdapter, null);
            }
        } catch (Exception e)
        {
            Logger.error(CLASS_ID, "Exception occured.", e);
        }
    }

    /**
     * Canonical paths are compared, and a separator is appended to the base, so a sibling
     * directory cannot pass as inside the storage. Example: base /data/docs and name "../docs2/x"
     * give /data/docs2/x. That path does not start with "/data/docs/", so it is rejected.
     */
    private File resolveInStorage(String name) throws IOException
    {
        if(attachmentStorage == null)
        {
            throw new IOException("No repository location specified or it's invalid.");
        }
        File f = new File(attachmentStorage, name);
        if(attachmentStorage != null)
        {
            String base = attachmentStorage.getCanonicalPath();
            if(!base.endsWith(File.separator))
            {
                base = base + File.separator;
            }
            if(!f.getCanonicalPath().startsWith(base))
            {
                throw new IOException("Invalid document file name " + name + ".");
            }
        }
        return f;
    }

    /**
     * The file is written first and indexed second. Any indexing failure, including a missing
     * adapter, is logged and swallowed, so the stored file stays and fname is still returned. The
     * output stream is closed in finally even when copying fails.
     */
    public String put(InputStream instream, String fname, String desc) throws IOException
    {
        File fnew = resolveInStorage(fname);
        Logger.debug(CLASS_ID, "Attachment target file " + fnew, null);
        OutputStream out = null;
        try
        {
            AroundData.copyStream(instream, out = new FileOutputStream(fnew));
            try {
                if(docSearchAdapter==null){
                    throw new Exception("Doc search adapter not available.");
                }
                docSearchAdapter.addIndexForFile(this, fnew, desc);
                Logger.debug(CLASS_ID, "Index added for file " + fnew, null);
            } catch (Throwable e) {
                Logger.error(CLASS_ID, "Failed to add index for file " + fnew, e);
            }
        }
        finally
        {
            if(out != null)
            {
                out.close();
            }
        }
        return fname;
    }

    /**
     * The reference is split at the first '?' only when that index is above 0. For example,
     * "a/b.doc?12345" gives the file a/b.doc and the checksum "12345", while a reference starting
     * with '?' is used whole as a file name. The caller must close the returned stream.
     */
    public InputStream get(String metaRef) throws IOException
    {
        String checksum = null;

        int check = metaRef.indexOf('?');
        if(check > 0)
        {
            checksum = metaRef.substring(check+1);
            metaRef = metaRef.substring(0,check);
        }
        File fobj = resolveInStorage(metaRef);
        if(fobj.exists())
        {
            if(checksum != null)
            {
                // A mismatch between Newdownloadsingle.getCRC of the file and the parsed suffix
                // stops the read with ChecksumException.
                if (Newdownloadsingle.getCRC(fobj) != Newdownloadsingle.parseL(checksum))
                {
                    throw new ChecksumException("Failed to retrieve document - checksum failure. Contact your System Administrator");
                }
            }
            return new FileInputStream(fobj);
        }else{
            throw new IOException("Cannot locate document file " + fobj + ".");
        }


    }

    public InputStream getCopy(String metaRef) throws IOException
    {
        return get(metaRef);
    }

    public void delete(String fname) throws IOException
    {
        File f = resolveInStorage(fname);
        // A file that is already gone does not raise an error. Only a failed delete of a file that
        // still exists throws.
        if(!f.delete() && f.exists())
        {
            throw new IOException("Cannot delete document file " + f + ".");
        }
    }

    /**
     * Only conn is used. The result is the next value SQLHelper.getInstanceId returns for this
     * sequence name, as a decimal string.
     */
    public String newId(Connection conn, String classname, long entityid, long instanceid, long res)
            throws IOException
    {
        return ""+SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S");
    }

    public void authenticate()
    {

    }

    /**
     * The checksum suffix is stripped but not verified here. Invalid names and unusable storage
     * give false instead of an exception.
     */
    public boolean exists(String metaRef)
    {
        int check = metaRef.indexOf('?');
        if(check > 0)
        {
            metaRef = metaRef.substring(0,check);
        }
        try
        {
            return resolveInStorage(metaRef).exists();
        }
        catch(IOException e)
        {
            return false;
        }
    }


    /**
     * The name is built from fromId, res, obj and idx. For example, fromId=7, res=2, obj=3 and
     * idx=0 give "7_2__3___0".
     */
    protected String composeFileName(long categId, long fromId, int obj, int res, int idx) {
        return "" + fromId + '_' + res + "__" + obj + "___" + idx;
    }


    /**
     * mkdir creates only the last level, so the storage directory itself must already exist.
     */
    protected File getTargetDir(long categ) throws IOException{
        if(attachmentStorage != null){
            File target = new File(attachmentStorage, "" + categ);
            if(!target.exists()){
                if(!target.mkdir()){
                    throw new IOException("Directory " + target + " can not " +
                            "be created.");
                }
            }
            return target;
        }
        throw new IOException("No repository location specified or it's invalid.");
    }

    /**
     * Throws NullPointerException if init left attachmentStorage null.
     */
    public String getAttachmentStorage(){
        return attachmentStorage.getPath();
    }

    public String getType(){
        return "File Doc Repository";
    }


}

/*
 * Stores documents as plain files under a configured storage directory, with no content indexing.
 * init must run first to set attachmentStorage from the ATTACHMENT_STORAGE property. If the
 * directory cannot be created, the field is left null and every later file call fails. All file
 * access goes through resolveInStorage, which keeps names inside the storage directory. References
 * passed to get and exists may carry a "?checksum" suffix.
 */
package com.fendatix.systemi.server.component;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.Newdownloadsingle;
import com.fendatix.systemi.interfaces.DocRepository;
import com.fendatix.systemi.server.common.ComponentBase;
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

public class SimpleRepositoryWithoutIndexingImpl extends ComponentBase implements DocRepository, Serializable
{
    protected File attachmentStorage;
    protected boolean storeLink;

    private static final String CLASS_ID = "SimpleRepositoryWithoutIndexingImpl";
    /**
     * Failures are only logged, so callers learn of a bad configuration later, when
     * resolveInStorage throws IOException.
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
                    // With the field null, later put, get and delete calls throw "No repository
                    // location", and exists returns false.
                    attachmentStorage = null;
                    throw new Exception("Can't create a directory for attachment "
                            + "storage. Check configuration values.");
                }
            }
        } catch (Exception e)
        {
            Logger.error(CLASS_ID, "Cannot access attachment storage due the exception.", e);
        }
    }

    /**
     * The description is dropped because nothing here indexes content.
     */
    public String put(InputStream instream, String fname, String desc) throws IOException
    {
        return this.put(instream, fname);
    }

    /**
     * Rejects names that resolve outside the storage directory. For example, "../x" under base
     * /data/docs becomes /data/x, which lacks the prefix "/data/docs/" and is rejected.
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
     * An existing file with the same name is overwritten. The stream is closed in finally even if
     * copying throws.
     */
    public String put(InputStream instream, String fname) throws IOException
    {
        File fnew = resolveInStorage(fname);
        Logger.debug(CLASS_ID, "Attachment target file " + fnew, null);
        OutputStream out = null;
        try
        {
            AroundData.copyStream(instream, out = new FileOutputStream(fnew));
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
     * "f.doc?99" reads f.doc after comparing Newdownloadsingle.getCRC of the file with the parsed
     * "99". A '?' at index 0 is not treated as a separator.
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

    /**
     * A file that is already absent counts as deleted.
     */
    public void delete(String fname) throws IOException
    {
        File f = resolveInStorage(fname);
        if(!f.delete() && f.exists())
        {
            throw new IOException("Cannot delete document file " + f + ".");
        }
    }

    public String newId(Connection conn, String classname, long entityid, long instanceid, long res)
            throws IOException
    {
        return ""+SQLHelper.getInstanceId(conn, "SI_METRIC_RESULTS_S");
    }

    public void authenticate()
    {

    }

    /**
     * Only existence is checked, and any checksum suffix is ignored.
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
     * For example, fromId=5, res=1, obj=4 and idx=2 give "5_1__4___2".
     */
    protected String composeFileName(long categId, long fromId, int obj, int res, int idx) {
        return "" + fromId + '_' + res + "__" + obj + "___" + idx;
    }


    /**
     * Uses a single mkdir, so the storage directory must already exist.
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
     * Throws NullPointerException when storage was never set.
     */
    public String getAttachmentStorage(){
        return attachmentStorage.getPath();
    }

    public String getType(){
        return "File Doc Repository";
    }


}

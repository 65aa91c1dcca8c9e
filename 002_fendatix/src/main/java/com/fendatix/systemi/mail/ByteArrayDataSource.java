/*
 * Adapts in-memory bytes, a text string, a stream's content or a URL to the JavaBeans Activation
 * DataSource interface for mail parts. The byte, text and stream constructors hold the content as
 * a byte array. The URL constructor keeps the URL and opens it on every getInputStream call.
 * getOutputStream always throws, so the source cannot be written through.
 */
package com.fendatix.systemi.mail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.activation.DataSource;

public class ByteArrayDataSource
implements DataSource
{

    public ByteArrayDataSource(URL url, String type)
    {
        data = null;
        this.type = type;
        this.url = url;
    }

    public ByteArrayDataSource(byte data[], String type)
    {
        this.data = null;
        this.data = data;
        this.type = type;
    }

    /**
     * Text is encoded with the given charset, or ISO-8859-1 when it is null. An unsupported
     * charset leaves data null, so getInputStream later throws "no data".
     */
    public ByteArrayDataSource(String text, String type, String charset)
    {
        data = null;
        this.type = type;
        try
        {
            if(charset == null)
                charset = "iso-8859-1";
            data = text.getBytes(charset);
        }
        catch(Exception e) { }
    }

    /**
     * Reads the stream to its end one byte at a time; an IOException leaves data null, and the
     * stream is not closed here.
     */
    public ByteArrayDataSource(InputStream stream, String type)
    {
        url = null;
        data = null;
        this.type = type;
        try
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int ch;
            while((ch = stream.read()) != -1)
                os.write(ch);
            data = os.toByteArray();
        }
        catch(IOException ioex) { }
    }

    public InputStream getInputStream()
    throws IOException
    {
        if(data == null && url == null)
            throw new IOException("no data");
        return url == null ? new ByteArrayInputStream(data) : url.openStream();
    }

    public OutputStream getOutputStream()
    throws IOException
    {
        throw new IOException("cannot do this");
    }

    public String getContentType()
    {
        return type;
    }

    public String getName()
    {
        return "dummy";
    }

    public byte[] getData()
    {
        System.out.println(data);
        return data;
    }

    private byte data[];
    private URL url;
    private String type;
}

/*
 * Streams an image bundled on the class path to the HTTP response, with the content type taken
 * from the file extension.
 */
package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.systemi.client.servlet.servant.AbstractPageServant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Image extends AbstractPageServant {

    public static final String BASE_RESOURCE_PATH="com/fendatix/systemi/resource/image";

    public void serve(HttpServletRequest request, HttpServletResponse response, HttpServlet servletContext) throws IOException, ServletException {

        String fileName = request.getPathInfo();
        // The path is the servant's name and the image's, e.g. "/Image/logo.gif" gives "/logo.gif".
        // Its leading slash joins it to the base path, which is looked up from the class path's root.
        int index = fileName.indexOf('/',1);
        if (index > 0)
            fileName = fileName.substring(index);
        // Appending "/" lets the check also catch a name that ends in "/..". Such a request
        // returns without writing anything to the response.
        if ((fileName + "/").indexOf("/../") >= 0)
            return;

        InputStream inputStream = getClass().getClassLoader().getResourceAsStream(BASE_RESOURCE_PATH + fileName);
        if (inputStream != null) {
            // For example, "/logo.png" gives "image/png". A name without a dot falls back to
            // image/gif.
            int dot = fileName.lastIndexOf('.');

            if (dot > 0)
                response.setContentType("image/"+fileName.substring(dot+1));
            else
                response.setContentType("image/gif");

            // Copies the resource in 16 KB chunks until read returns -1. The input stream is
            // closed even if writing fails.
            try {
            OutputStream outputStream = response.getOutputStream();
            byte buffer[] = new byte[16*1024];
            int readCount;
            while ((readCount =  inputStream.read(buffer)) != -1) {
             outputStream.write(buffer,0, readCount);
            }
            outputStream.close();
            } finally {
            inputStream.close();
            }
        }
    }

}

package com.fendatix.systemi.client.servlet.servant;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Send images to the client
 */
public
class Image extends AbstractPageServant
{
	public static final String BASE_RESOURCE_PATH="com/fendatix/systemi/resource/image";
	/**
	 * Constructor.
	 */
	public
	Image( )
		{
		}

	/**
	 * Serve the page.
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param servlet HttpServlet
	 *
	 * @exception IOException
	 * @exception ServletException
	 */
    @Override
	public
	void serve( HttpServletRequest request, HttpServletResponse response, HttpServlet servlet )
		throws
			IOException,
			ServletException
		{
                   String path = request.getPathInfo();
                   //we're only after the image's name
                   int slash = path.indexOf('/',1);
                   // The path is the servant's name and the image's, so "/Image/logo.gif" becomes
                   // "/logo.gif".
                   if (slash>0)
                       path = path.substring(slash);
                   if ((path.replace('\\', '/') + "/").contains("/../"))
                       return;
                   // The path keeps its leading slash, which separates it from the base path, looked
                   // up from the class path's root. When the resource is absent, nothing is written
                   // to the response.
                   InputStream in = getClass().getClassLoader().getResourceAsStream(BASE_RESOURCE_PATH + path);
                   if (in != null){
                       int dot = path.lastIndexOf('.');
                       // The index is above 0 because position 0 is the slash. "/logo.png" gives
                       // "image/png", and a name without an extension falls back to gif.
                       if (dot > 0){
                           response.setContentType("image/"+path.substring(dot+1));
                       } else {
                            response.setContentType("image/gif");
                       }
                       try {
                       OutputStream os = response.getOutputStream();
                       // The copy runs in 16 KB chunks until read returns -1.
                       byte buffer[] = new byte[16*1024];
                       while(true){
                           int read = in.read(buffer);
                           if (read == -1)
                                       break;
                           os.write(buffer,0,read);
                       }
                       os.close();
                       } finally {
                       in.close();
                       }
                   }
		}
	}

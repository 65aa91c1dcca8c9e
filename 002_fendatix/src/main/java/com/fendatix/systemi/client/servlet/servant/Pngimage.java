package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;

import org.apache.batik.ext.awt.image.codec.PNGEncodeParam;
import org.apache.batik.ext.awt.image.codec.PNGImageEncoder;

/**
 *  Renders a number as a PNG image.
 */
public class Pngimage extends BaseFormProcessor 
{
	
	private static final String CLASS_ID = "Pngimage";	//Name of the current class.

	private static final int MAX_IMAGE_SIDE = 2000;	//Largest accepted width or height.

	/**
	 *	For this class producepageData is specialized.
	 */
	protected HashMap producePageData()
	{
		resp.setContentType("image/png");

		try {
			
			int x =  getIntParameterValue( "x", 0 , 0 );
			int y =  getIntParameterValue( "y", 20, 0 );
			
			BufferedImage bi = createImage();
			Graphics g = bi.getGraphics();
			
			g.setFont( new Font("Default", Font.ITALIC, 20 ) );
			g.setColor( Color.orange );
			g.drawString("" + getNumber(), x, y);
			g.setColor( Color.white );
			g.drawLine(0, bi.getHeight()/3, bi.getWidth(), bi.getHeight()/3);
			g.drawLine(0, bi.getHeight()/3*2, bi.getWidth(), bi.getHeight()/3*2);
			
			PNGEncodeParam param = new PNGEncodeParam.RGB();
			PNGImageEncoder encoder = new PNGImageEncoder(resp.getOutputStream(), param);
			encoder.encode(bi);
			
		} catch (IOException e) {
			Logger.error(CLASS_ID, "Error at preparing or writing image:", e);
		}

		return null;
	}
	
	/**
	 *  @return an image sized by the "w" and "h" parameters
	 **/
	protected BufferedImage createImage()
	{
		int width = getIntParameterValue( "w", 120, 0 );
		int height = getIntParameterValue( "h", 20, 0 );
		if ( width < 1 || width > MAX_IMAGE_SIDE ) width = 120;
		if ( height < 1 || height > MAX_IMAGE_SIDE ) height = 20;

		return new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
	}
	
	/**
	 *  @return number to be rendered (overridable)
	 **/
	protected int getNumber()
	{
		return (int) ( Math.random() * getLongParameterValue( "id", 10000L, 0 ) );
	}

	/**
	 *	No form validation is done here.
	 */
	protected HashMap validateFormData()
	{
		return null;
	}

	/**
	 *	Return the template name.
	 */
	protected String getTemplateName()
	{
		return null;
	}

	/**
	 *	Does the page contain a login form?
	 */
	protected boolean isLoginForm()
	{
		return true;
	}

	protected String getCancelPage()
	{
		return null;
	}

	protected String getSubmitPage()
	{
		return null;
	}

}

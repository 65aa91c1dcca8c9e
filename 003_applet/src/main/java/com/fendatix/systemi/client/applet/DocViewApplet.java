/*
 * Extends the JVue viewer with markup save, discard and emptiness checks, plus helpers that build
 * styled print headers, watermarks and fonts. The markup methods work through the active VueBean.
 * They look at its markup property's first "Markup" child, and at that child's CSI_DocID entry, to
 * decide where markup is written or reread. The print helpers change the header or watermark
 * object that PrintProperties hands back and then return that same object.
 */
package com.fendatix.systemi.client.applet;

import com.cimmetry.common.PrintHeaders;
import com.cimmetry.common.PrintProperties;
import com.cimmetry.common.PrintWatermark;
import com.cimmetry.core.Property;
import com.cimmetry.jvue.JVue;
import com.cimmetry.markupbean.MarkupBean;
import com.cimmetry.vuebean.VueBean;

import java.awt.Font;
import java.io.ByteArrayOutputStream;

public class DocViewApplet extends JVue
{
	static final String HORIZONTAL = "HORIZONTAL";
	static final String VERTICAL = "VERTICAL";
	static final String DIAGONAL = "DIAGONAL";

	public DocViewApplet()
	{
			super();
			System.out.println("DocViewApplet...");
	}

	/**
	 * Serializes the live markup into a byte buffer. It writes the buffer to the existing "Markup"
	 * child when one is found, or else to a new "Markup" property with a placeholder document
	 * name. Returns true only when both writes finish without an exception, and false when the
	 * bean has no markup bean.
	 */
	public boolean saveMarkups()
	{
		boolean saved = false;
		VueBean bean = getActiveVueBean();
		MarkupBean markup = bean.getMarkupBean();
		if(markup != null)
		{
			Property[] ps = new Property[1];
			ps[0] = new Property("CSI_DocName","dummy");
			Property mProp = new Property("Markup",ps);
			ByteArrayOutputStream mData = new ByteArrayOutputStream();

			try
			{
				markup.writeMarkup(mData);
				Property	mp=bean.getMarkupProperty();
			    System.out.println("mprop:"+mp);
			    Property[] props =mp.getChildrenWithName("Markup");
			    if(props != null)
			    	bean.writeMarkup(props[0],mData);
			    else
			    	bean.writeMarkup(mProp,mData);

			    saved = true;
			    System.out.println("wrote markup...");
			}
			catch(Exception e)
			{
				System.out.println("exception writing markup..."+e);
			}
		}
		return saved;

	}

	/**
	 * Without a stored document ID there is nothing to reload, so markup mode is switched off and
	 * on instead. Otherwise all markups are cleared, a fresh active markup is created, and the
	 * stored markup for that ID is reread and uploaded. Exceptions are only printed.
	 */
	public void discardAllChanges()
	{
		VueBean bean = getActiveVueBean();
		Property	mp=bean.getMarkupProperty();
	    Property[] props =mp.getChildrenWithName("Markup");
	    Property rProp = null;
	    String docId = null;
	    if(props != null)
	    {
	    	rProp = props[0];
	    	Property[] ps = rProp.getChildren();
	    	for(int i=0;i<ps.length;i++)
	    	{
	    		System.out.println("chname:"+ps[i].getName());
	    		System.out.println("val:"+ps[i].getValue());
	    		// If several children are named CSI_DocID, the last one found wins.
	    		if(ps[i].getName().equals("CSI_DocID"))
	    		 docId = ps[i].getValue();
	    	}

	    }
	    if(docId == null)
	    {
	    	 bean.setMarkupModeEnabled(false);
	    	 bean.setMarkupModeEnabled(true);
	    	 return;
	    }
		MarkupBean markup = bean.getMarkupBean();
		if(markup != null)
		{
			Property[] ps = new Property[1];
			ps[0] = new Property("CSI_DocID",docId);
			Property mProp = new Property("Markup",ps);
			try
			{
				markup.clearAll();
				markup.setActiveMarkup(markup.createMarkup());
				System.out.println("reading markup...");
				markup.readMarkup(bean.readMarkup(mProp));
				bean.uploadMarkups();
			}
			catch(Exception e)
			{
				System.out.println("exception reading markup..."+e);
			}
		}

	}


	/**
	 * Reports only whether a stored document ID exists. Markups drawn but not yet saved still
	 * count as empty here.
	 */
	public boolean areMarkupsEmpty()
	{
		VueBean bean = getActiveVueBean();
		Property	mp=bean.getMarkupProperty();
	    Property[] props =mp.getChildrenWithName("Markup");
	    Property rProp = null;
	    String docId = null;
	    if(props != null)
	    {
	    	rProp = props[0];
	    	Property[] ps = rProp.getChildren();
	    	for(int i=0;i<ps.length;i++)
	    	{
	    		System.out.println("chname:"+ps[i].getName());
	    		System.out.println("val:"+ps[i].getValue());
	    		if(ps[i].getName().equals("CSI_DocID"))
	    		 docId = ps[i].getValue();
	    	}

	    }
	    if(docId == null)
	    	return true;
	    else
	    	return false;
	}




	/**
	 * The Font's integer point size is widened to float, so 12 becomes 12.0.
	 */
	public float wFSize(PrintWatermark watermark)
	{		return watermark.getFont().getSize();
	}

	public float hFSize(PrintHeaders headers)
	{		return headers.getFont().getSize();
	}


	public PrintHeaders getStyledHeaders(PrintProperties pp,int incrementSize)
	{
		PrintHeaders headers = pp.getHeaders();
		Font originalFont = headers.getFont();
		// Builds a new Font with the same name and style at the adjusted size: size 10 with
		// increment 2 gives 12. A negative increment shrinks the font.
		headers.setFont(new Font(originalFont.getName(), originalFont.getStyle(), originalFont.getSize()+incrementSize));
		return headers;
	}


	public PrintWatermark getStyledWatermark(PrintProperties pp,int incrementSize)
	{
		PrintWatermark watermark = pp.getWatermark();
		// Orientation is forced to 0, the value getWMOrientationIntValue gives for "diagonal".
		watermark.setOrientation(0);
		Font originalFont = watermark.getFont();
		watermark.setFont(new Font(originalFont.getName(), originalFont.getStyle(), originalFont.getSize()+incrementSize));
		return watermark;
	}

	/**
	 * Matching is exact and case-sensitive, so "HORIZONTAL" and any unknown text fall through to
	 * 1. A null argument throws NullPointerException.
	 */
	public int getWMOrientationIntValue(String orientationValue)
	{
		if(orientationValue.equals("horizontal"))
			return 1;
		 if(orientationValue.equals("vertical"))
			return 2;
		 if(orientationValue.equals("diagonal"))
			return 0;
		return 1;
	}


	public Font getFontObject(String family,int fontSize,boolean isBold,boolean isItalic)
	{
			int fontCode = 0;
			if(isBold)
				fontCode = Font.BOLD;
			if(isItalic)
				fontCode = Font.ITALIC;
			// Overrides the ITALIC-only value set just above when both flags are set. With neither
			// flag set, the code stays 0, which is Font.PLAIN.
			if(isBold && isItalic)fontCode = Font.BOLD + Font.ITALIC;
			return new Font(family, fontCode, fontSize);
	}

}

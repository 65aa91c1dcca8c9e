package com.fendatix.systemi.client.servlet.servant;

import java.util.HashMap;

/**
 * This servant displays the 'Your email has been queued' message.
 */
public class Zapletemailqueued extends BaseFormProcessor
{
	private static final String CLASS_ID = "Zapletemailqueued";
	/**
	 * Constructor for the Zapletemailqueued object
	 */
	public Zapletemailqueued ()
	{
		this.setUseWrapper (false);
	}

	/**
	 * Sets up the data for the page, holding only the label names.
	 * 
	 * @return The values for the page
	 */
	HashMap producePageData ()
	{
		// Make a hashtable to hold the values
		HashMap values = new HashMap ();
		addLabelNames (values);
		return values;
	}

	/**
	 * @return The results of the validation; none for this page
	 */
	HashMap validateFormData ()
	{
		return null;
	}

	/**
	 * @return The name of the template for this page
	 */
	String getTemplateName ()
	{
		return "zapletEmailQueued.vm";
	}

	/**
	 * Accessor method to get the 'next' page to show
	 * 
	 * @return The 'next' page; none for this page
	 */
	String getSubmitPage ()
	{
		return null;
	}

	/**
	 * Accessor method to get the cancel page
	 * 
	 * @return The 'cancel' page; none for this page
	 */
	String getCancelPage ()
	{
		return null;
	}
}

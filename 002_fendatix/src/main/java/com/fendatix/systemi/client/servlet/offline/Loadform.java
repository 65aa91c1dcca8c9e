package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reloads a saved offline form and its multirow checkbox state from the income directory, keyed by
 * the id parameter.
 */
public class Loadform extends OfflineBaseFormProcessor implements Constants
{
	/**
	 * The name of the class for logging puposes.
	 */
	private final static String CLASS_ID = "Loadform";

	/**
	 *  Constructor for the Loadform object.
	 */
	public Loadform()
	{
		setUseWrapper( true );
	}

	/**
	 * Method producePageData.
	 * Produce the data model for the form processor.
	 *
	 * @return HashMap the page data.
	 */
	protected HashMap producePageData()
	{
		// map to return
		HashMap map = new HashMap();
		// get the status
		Status status = Status.getStatus( this );
		status.populateToPage( map );
		// make hash to keep it populated
		map.put( "login_blk", null );

		// id defaults to 0 when absent. Because it is parsed as a long, the file name is only
		// digits plus a suffix: id 42 gives 42_.dat.
		long id = getLongParameterValue( "id", 0L, 0 );
		File file = new File( status.ifh.incomeDir, new StringBuffer().append( id ).append(
			"_.dat" ).toString() );

		if ( file.exists() )
		{
			BufferedReader in = null;

			// there is a saved form found.
			try
			{
				in = new BufferedReader( new FileReader( file ) );
				StringBuffer xmlBuffer = new StringBuffer();
				Object obj;
				String line = null;
				while ( ( line = in.readLine() ) != null )
				{
					// Lines are joined with the two characters backslash and n, not a line break,
					// so the stored value holds no real newlines.
					xmlBuffer.append( line ).append( "\\n" );
				}

				com.fendatix.log.Logger.debug( CLASS_ID, new StringBuffer().append(
					"Reloading saved value:" ).append( xmlBuffer.toString() ).toString(), null );
				// form_data is set only when the file exists and was read without error.
				map.put( "form_data", xmlBuffer.toString() );
			}
			catch ( IOException ie )
			{
				Logger.error( CLASS_ID, new StringBuffer().append(
					"Problem restoring data. " ).append( ie ).toString(), ie );
			}
			finally
			{
				// A failure on close is ignored; the content has already been read into the
				// buffer.
				try
				{
					if ( in != null )
					{
						in.close();
					}
				}
				catch ( IOException ioEx )
				{
				}
			}
		}
		
		
		// Reload the multirow deleted checkbox states
		 
		File mrfile = new File( status.ifh.incomeDir, new StringBuffer().append( id ).append(
			"_mr.dat" ).toString() );
		
		// Same reading scheme as above, for the file named like 42_mr.dat.
		if ( mrfile.exists() )
		{
			BufferedReader in = null;
			
			try
			{
				in = new BufferedReader( new FileReader( mrfile ) );
				StringBuffer xmlBuffer = new StringBuffer();
				Object obj;
				String line = null;
				while ( ( line = in.readLine() ) != null )
				{
					xmlBuffer.append( line ).append( "\\n" );
				}

				com.fendatix.log.Logger.debug( CLASS_ID, new StringBuffer().append(
					"Reloading multirow deleted checkbox ids :" ).append( xmlBuffer.toString() ).toString(), null );

				map.put( "offline_mr_data", xmlBuffer.toString() );
			}
			catch ( IOException ie )
			{
				Logger.error( CLASS_ID, new StringBuffer().append(
					"Problem restoring data. " ).append( ie ).toString(), ie );
			}
			finally
			{
				try
				{
					if ( in != null )
					{
						in.close();
					}
				}
				catch ( IOException ioEx )
				{
				}
			}
		}

		return map;
	}

	protected HashMap validateFormData()
	{
		return null;
	}

	/**
	 *  Returns the canonical path of the form template in the income directory.
	 *
	 * @return   the template path, or the error page
	 */
	protected String getTemplateName()
	{
		Status status = Status.getStatus( this );

		try
		{
			// Both paths are canonical, so any ".." or links in the id are resolved before the
			// comparison below.
			String base = status.ifh.incomeDir.getCanonicalPath();
			String template = new File( status.ifh.incomeDir, getStringParameterValue( "id", null, 0 ) ).
				getCanonicalPath();
			// A separator is appended to the base so that a sibling such as income2 does not pass
			// as being inside income.
			if ( !template.startsWith( base.endsWith( File.separator ) ? base : base + File.separator ) )
			{
				Logger.error( CLASS_ID, new StringBuffer().append( "Template " ).append(
						getStringParameterValue( "id", null, 0 ) ).append(
						" is outside " ).append( status.ifh.incomeDir ).toString(), null );
				return "error.htm";
			}
			return template;
		}
		catch ( IOException ie )
		{
			Logger.error( CLASS_ID, new StringBuffer().append( "Template " ).append(
					status.ifh.incomeDir ).
			append( File.separator ).append( getStringParameterValue( "id", null, 0 ) ).append(
					" not found. " ).append( ie ).toString(), null );
			return "error.htm";
		}
	}

	protected String getSubmitPage()
	{

		return null;
	}

	protected String getCancelPage()
	{

		return null;
	}

	/**
	 * This method should be <code>true</code> if the content
	 * page needs the login of the user. Then this page should
	 * show only if the user otherwise <code>false</code>
	 *
	 * @return   <code>true</code> if needs the login user, <code>false</code> otherwise.
	 */
	protected boolean isLoginForm()
	{
		// This page is shown only to a logged-in user.
		return true;
	}

	String getExpiredPage()
	{
		return null;
	}
}

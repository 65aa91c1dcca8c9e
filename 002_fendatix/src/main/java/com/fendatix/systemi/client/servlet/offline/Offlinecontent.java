package com.fendatix.systemi.client.servlet.offline;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.SoapHelper;
import com.fendatix.systemi.client.servlet.servant.OfflineBaseFormProcessor;
import com.fendatix.systemi.constant.Session;
import com.fendatix.systemi.server.common.Controller;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParser;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.SAXException;

/**
 * Shows the update status and content to offline user
 */
public class Offlinecontent extends OfflineBaseFormProcessor implements Constants,Session
{

	/**
	 * The name of the class for logging puposes.
	 */
	private final static String CLASS_ID = "Offlinecontent";

	/**
	 *  Constructor for the Offlinecontent object.
	 */
	public Offlinecontent()
	{
	}

	protected HashMap producePageData()
	{
		// get the status
		Status status = Status.getStatus( this );
		// map
		HashMap map = new HashMap();
		// put our marker
		map.put("OFFL_ON", "_on");
		// final because the anonymous handler below adds to it.
		final ArrayList list = new ArrayList();
		final SAXParser saxParser = Controller.getSaxParser( false, true );
		if ( status.ifh.incomeDir.isDirectory() )
		{
			// list() is called for its filter callback, which parses each .xml file as a side
			// effect; the returned names are not used.
			status.ifh.incomeDir.list( new FilenameFilter()
			{
				public boolean accept( File directory, String name )
				{
					if ( name.endsWith( ".xml" ) )
					{
						// ok , this is our friend
						try
						{
							saxParser.parse( new File( directory, name ), new HandlerBase()
							{
								public void startElement( String uri, AttributeList attributes )
									throws SAXException
								{
									if ( "INFOLET_METADATA".equals( uri ) )
									{
										Map map = new HashMap( 2 );
										map.put( "assignId", attributes.getValue( "ID" ) );
										map.put( "assignName", attributes.getValue( "NAME" ) );
										map.put( "procId", attributes.getValue( "PROC_ID" ) );
										list.add( map );
										// Throwing ends parsing after the first ASSIGNMENT, so
										// each file adds at most one entry; the catch below
										// swallows it.
										throw new SAXException( "Stop parsing." );
									}
								}
							} );
						}
						catch ( IOException ie )
						{
							Logger.error( CLASS_ID, "IO at parsing", ie );
						}
						catch ( SAXException sx )
						{
							// parsing is stopped on purpose after the first ASSIGNMENT
							if ( !"Stop parsing.".equals( sx.getMessage() ) )
							{
								Logger.error( CLASS_ID, "SAX at parsing", sx );
							}
						}

						// Any IO error for one file is logged and the scan moves on to the next
						// file.
						return true;
					}

					return false;
				}
			} );

			// assignments is put only when the income directory exists as a directory.
			map.put( "assignments", list );
		}

		status.populateToPage( map );
		return map;
	}

	protected HashMap validateFormData()
	{
		// get the status
		Status status = Status.getStatus( this );

		if ( "delete".equals( getStringParameterValue( "action", null, 0 ) ) )
		{
			// go for removing the entries
			for ( int i = 0; null != getStringParameterValue( "assignment", null, i ); i++ )
			{
				status.ifh.deleteAssignment( getStringParameterValue( "assignment", null, i ) );
			}
		}
		else
		{
			// login parameters
			SoapHelper.Parameter[] params = {
				new SoapHelper.Parameter( "user", getStringParameterValue( "user", null, 0 ) ),
				new SoapHelper.Parameter( "password", getStringParameterValue( "password", null, 0 ) ),
				new SoapHelper.Parameter( "enterprise", getStringParameterValue( "enterprise", null, 0 ) )
				};
			// login
			Object resp = SoapHelper.doSoapCall(status.endPointUrl,
				SoapHelper.createCall( "login", params, null, null ),
				status.cookies);

			// A null response from the login call leaves the user logged out and returns an error
			// map.
			if (resp == null) {
				// error at login , so
				HashMap map = new HashMap();
				map.put("error", "Error at calling login function");
				// populate to page
				status.populateToPage(map);
				return map;
			}

			// ok , we got the response let see what it has
			if ( resp instanceof SoapHelper.Parameter )
			{
				SoapHelper.Parameter p = ( SoapHelper.Parameter ) resp;
				com.fendatix.log.Logger.debug( CLASS_ID, new StringBuffer().append(
						"Response name " ).append( p ).toString(), null );

				if ( "loginResponse".equals( p.name ) )
				{
					// ok , we got the user logged in. so , need to set the logged in
					// to true in status
					if ( p.value instanceof SoapHelper.Parameter )
					{
						status.logged = true;
						// set the username and enterprise
						status.user = getStringParameterValue( "user", null, 0 );
						status.enterprise = getStringParameterValue( "enterprise", null, 0 );
						// set this to session
						req.getSession( false ).putValue( "username", status.user );

						// user id
						status.userId = Integer.parseInt( ( ( SoapHelper.Parameter ) p.value ).value.
								toString().
								trim() );
					}
					else
					{
						com.fendatix.log.Logger.debug( CLASS_ID, new StringBuffer().append(
								"Resp " ).append( p.value ).toString(), null );
					}
				}
				else if ( "Fault".equals( p.name ) )
				{
					// login failed
					// setup the error message and populate the page again
					HashMap map = new HashMap();
					if ( p.value instanceof SoapHelper.Parameter[] )
					{
						SoapHelper.Parameter[] pF = ( SoapHelper.Parameter[] ) p.value;
						// Only the first two entries of the fault array are shown.
						map.put( "error", new StringBuffer().append( "Login faild " ).
								append( pF[0] ).append( ":" ).append( pF[1] ).toString() );
					}
					else
					{
						map.put( "error", "Login faild." );
					}

					// populate to page
					status.populateToPage( map );
					return map;
				}
			}
		}

		// Reached after a delete, after a successful login, or when the response is neither
		// loginResponse nor Fault.
		return null;
	}

	protected String getTemplateName()
	{
		return "offline_content.htm";
	}

	protected String getSubmitPage()
	{

		return "Synchronization";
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
		return true;
	}

	String getExpiredPage()
	{
		return "Expired";
	}
}

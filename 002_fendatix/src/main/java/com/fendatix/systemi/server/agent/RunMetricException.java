/*
 * Checked exception that keeps its own cause field, which getCause returns, toString appends after
 * an arrow, and printStackTrace prints in place of this exception's own trace.
 */
package com.fendatix.systemi.server.agent;

import java.io.PrintWriter;

public class RunMetricException extends Exception
{
	protected Throwable cause;

	public RunMetricException( String msg )
	{
		super( msg );
	}

	public RunMetricException( String msg, Throwable cause )
	{
		this( msg );
		this.cause = cause;
	}

	public Throwable getCause()
	{
		return cause;
	}

	public String toString()
	{
		if( cause == null )
			return super.toString();

		return super.toString() + " <-- " + cause.toString();
	}

	public void printStackTrace( PrintWriter stream )
	{
		if( cause == null )
			super.printStackTrace( stream );
		else
			cause.printStackTrace( stream );
	}
} // RunMetricException

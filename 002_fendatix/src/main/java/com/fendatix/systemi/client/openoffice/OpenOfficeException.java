/*
 * Checked exception carrying the message for OpenOffice document and service failures.
 */
package com.fendatix.systemi.client.openoffice;

public class OpenOfficeException extends java.lang.Exception
{
	public OpenOfficeException(String message)
	{
		super(message);
	}

    public OpenOfficeException()
    {
        super();
    }
}

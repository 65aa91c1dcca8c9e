package com.fendatix.systemi.client.servlet.servant;

/**
 * Renders a number derived from the "id" parameter instead of a random one.
 */
public class Pngimagesuppreg extends Pngimage
{
	public Pngimagesuppreg()
	{
	}

	protected int getNumber()
	{
		return getEncryptedNumber( getLongParameterValue( "id", 10000L, 0 ) );
	}

	/**
	 * Maps the id to a number below 10000.
	 * @param id
	 * @return encrypted id
	 */
	public static int getEncryptedNumber( long id )
	{
		return (int) ( (int) Math.pow( id, 3.2 ) + 10 * id - 15) % 10000;
	}

}

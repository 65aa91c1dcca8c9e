package com.fendatix.systemi.server.ia;

/** Defines the interface of Issuing Authority.
 */
public interface IssuingAuthority
{
    /** called to authenticate a session */
    public Assertion authenticate( Assertion assertion );
    /** called for authorization of user*/
    public Assertion authorize( Assertion assertion );

}

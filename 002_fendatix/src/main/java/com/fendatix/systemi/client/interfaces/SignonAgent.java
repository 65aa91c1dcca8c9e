package com.fendatix.systemi.client.interfaces;

import java.util.Properties;

/**
 * An interface class for a signon agent. If a signon agent is specified in the &lt;use-signon-agent&gt; and &lt;multiuser&gt; tags in Configurator.xml, the controller instantiates an object of this class using the specified class name.
 */
public interface SignonAgent
{
  public static final String ERROR_PAGE = "error_page";

      /**
       * Each of the methods in this interface will be called on this SignonAgent
       * instance before the initialization upon the controller startup.
       * So many of them may be called at the server startup time.
       * This method can be used to initialize things at such time.
       * Usually nothing more than storing the props in a private
       * instance variable is enough, as the actual agent setup will happen
       * later upon each request/session.
       *
       * An example is about possibility of invalid values in Configurator.props,
       * for which method getCookieName() returns null with some agent implementations,
       * but things may not break on getting a null back immediately. It may be
       * a problem later.
       */
      void init(Properties props);

      /**
       * If this returns null, don't support cookies. Else it should return a non-null
       * defaulted value for name of the cookie. For this, cookies have be enabled
       * (transferred from Controller.getProperty("use.cookies","Y")), and performed.
       */
      String getCookieName();
      /**
       *
       * @return If this negative, use current session, indefinitely.
       * Else use this value in seconds to set for how long the cookie is to be
       * kept around.
       */
      int getKeepCookieTime();

      /**
       * If this returns null, don't support parameters. Else it should return a non-null
       * defaulted value for name of a parameter value.
       */
      String getParameterName();

      /**
       * If this returns null, don't support http header. Else this should return
       * a valid http header name. Perhaps defer to the last option, as it produces
       * the least response overhead by not requiring redirection.
       */
      String getHeaderName();

      /** Attempt reentering this agent soon after an access failure due to
       * a token issue? At least the token will be regenerated. Whether or
       * not the access failure will be reattempted will depend on the
       * agent returning a valid userId from validating the token:
       * in case a userId is returned without fail (with no identity verification
       * of course), keeping this value returned true will result in an infinite loop
       */
      boolean isReenterable();

      /** Is logging in only allowed/ required using a secure connection? */
      boolean isSecureRequired();
      /**
       * Return the properties passed to validateToken(), optionally plus more, if the token has
       * been generated/ regenerated. Here also, we are expected to encrypt the token.
       */
      String createToken(Properties theProps, Properties extraProps);
      /**
       * We need the encrypted token, which was sent as parameters to this method. THe method
       * may also return a map containing error codes under the key "SignonAgent.ERROR_PAGE". This property
       * will be looked up by the Controller.superClientServlet to redirect to an error jsp
       * <br>If the token is invalid from the beginning, return as below:<OL>
       * <li>
       * A null Properties object, or
       * <li>
       * A Properties object, keyed at SignonAgent.ERROR_PAGE if it is supported ("e" is usually fine). Any number of other properties may be also in there.
       * </OL>
       * <br>If the token is valid, it should be fine to decypher it and return as a Properties object.
       * <br>One would expect the key "userId" to have a non-null value in this returned object, if the token is valid.
       */
      Properties validateToken( String aToken, Properties FYI );
}

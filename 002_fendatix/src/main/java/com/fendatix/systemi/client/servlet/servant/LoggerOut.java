package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.servlet.Dispatcher;
import com.fendatix.systemi.server.common.Controller;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * Class which callback function valueUnBound() can be called back when session canceled or timeout
 */
final class LoggerOut implements HttpSessionBindingListener, Serializable
{
   int         userId;
   long        recId;

   HttpServlet servlet;

   private static final String CLASS_ID = "LoggerOut";

   /**
    * Creates new LoggerOut.
    * @param userId Current user id
    * @param recId  Recorder id
    * @param servlet HTTP servlet
    */
   LoggerOut(int userId, long recId, HttpServlet servlet)
   {
      this.userId = userId;
      this.recId  = recId;

      this.servlet = servlet;
   }

   /**
    * Called by the container when bound to a session; does nothing.
    * @param n Event of session value bound
    */
   public void valueBound(HttpSessionBindingEvent n)
   {
   }

   /**
    * Called by the container when unbound from the session; records the user's logout.
    * @param n Event of session value unbind
    */
   public void valueUnbound(HttpSessionBindingEvent n)
   {
      Connection        connection  = null;
      PreparedStatement psmt = null;
      Controller        controller   = ((Dispatcher) servlet).getController();

      try
      {
         // The connection properties come from the controller's private properties.
         Properties properties = controller.getPrivateProperties();

         // Auto-committed, so executeUpdate persists the row without an explicit commit.
         connection = controller.getPrivateConnectionPool().getAutoCommittedConnection(CLASS_ID,
                                                                                       properties.getProperty("DBURL"),
                                                                                       properties.getProperty("DBUSER"),
                                                                                       properties.getProperty("DBPASSWD"),
                                                                                       0L);

         if(connection != null)
         {
            psmt = connection.prepareStatement(Controller.getConnectionPool().getDataAccessDriver().getQueryString("log_user_logs"));
            // Parameters are bound by position in the order the log_user_logs query expects.
            psmt.setLong(1, recId);
            psmt.setInt(2, userId);
            psmt.setInt(3, 2);
            psmt.setString(4, n.getSession().getId());
            psmt.setString(5, "");
            psmt.setString(6, "");
            // The server name falls back to "localhost" when the property is unset.
            psmt.setString(7, ((Dispatcher) servlet).getController().getPrivateProperties().getProperty("Server", "localhost"));
            psmt.setString(8, "W");
            psmt.executeUpdate();

            Logger.info(CLASS_ID, "User " + userId + " has been logged out.", null);
         }
         else
         {
            Logger.error(CLASS_ID, "Can't obtain connection to close session for user " + userId + '.', null);
         }
      }
      catch(SQLException se)
      {
         Logger.error(CLASS_ID, "Close user session.", se);
      }
      catch(Exception e)
      {
         Logger.warning(CLASS_ID, "Close user session.", e);
      }
      finally
      {
         try
         {
            // A failed close is ignored, so the connection is still returned.
            if(psmt != null)
            {
               psmt.close();
            }
         }
         catch(SQLException e)
         {
         }

         controller.getPrivateConnectionPool().returnConnection(connection);
      }
   }
}

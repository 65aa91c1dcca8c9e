package com.fendatix.systemi.server.ejb;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is abstract SQL infolet features.
 */

public abstract class SqlInfoletBean extends InfoletBean
{
    /**
     * Passes the row to InfoletBean. This class adds no fields, only accessors over the inherited
     * dBUrl, dBLogin, dBPassword and query.
     */
    public SqlInfoletBean(ResultSet rs) throws SQLException
    {
        super(rs);
    }

    /**
     * Returns dBUrl, the same field setConnectionUrl writes.
     */
    public String getConnectionUrl()
    {
        return dBUrl;
    }

    /**
     * Remembers connection URL.
     *
     * @param connectionUrl parameter, which is set to dBUrl
     */
    public void setConnectionUrl(String connectionUrl)
    {
        this.dBUrl = connectionUrl;
    }

    /**
     * This method returns schema used for connection.
     *
     * @return schema.
     */
    public String getConnectionSchema()
    {
        // The schema is the login name kept in dBLogin, so setting either changes both.
        return dBLogin;
    }

    /**
     * This method remembers connection schema.
     *
     * @param connectionSchema
     */
    public void setConnectionSchema(String connectionSchema)
    {
        this.dBLogin = connectionSchema;
    }

    /**
     * This method returns password, which is used for connection.
     *
     * @return password.
     */
    public String getConnectionPassword()
    {
        // Returns dBPassword exactly as stored by setConnectionPassword.
        return dBPassword;
    }

    /**
     * This method remembers password.
     *
     * @param connectionPassword
     */
    public void setConnectionPassword(String connectionPassword)
    {
        this.dBPassword= connectionPassword;
    }

    /**
     * This method returns SQL query.
     *
     * @return query string
     */
    public String getQuery()
    {
         return query;
    }

    /**
     * This method remembers query for later use in infolet.
     *
     * @param query
     */
    public void setQuery(String query)
    {
        this.query = query;
    }
}

/*
 * Wraps a driver Statement so that every SQL text passes through the owning ConnectionProxy's
 * toDatabase before the driver sees it, and every SQLException is handed to
 * ConnectionProxy.reportError before being rethrown unchanged. Result sets come back wrapped in
 * ResultSetProxy with this proxy as parent. A null stmt field marks the proxy as closed: close and
 * clear set it, and nearly every delegating method checks it first and throws
 * SQLException(CLOSED). close also tells the connection to drop this statement through
 * clearStatement, so the connection and its statement proxies share ownership of the driver
 * objects.
 */
package com.fendatix.systemi.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class StatementProxy implements Statement {
    /**
     * Message used when the statement has been closed.
     */
    final public static String CLOSED = "Statement is closed.";
    /**
     * The original connection.
     */
    protected ConnectionProxy con;
    /**
     * The original statement.
     */
    private Statement stmt;

    /**
     * Null arguments are rejected here, so stmt is only ever null after clear has run, which is
     * why the stmt == null checks below can serve as the closed test.
     */
    public
    StatementProxy(Statement stmt, ConnectionProxy con) {
        if(stmt == null || con == null) {
            throw new NullPointerException();
        }
        this.stmt = stmt;
        this.con = con;
    }

    /**
     * Errors are not stored in the statement; the connection decides what to do with each one, and
     * callers still receive the original exception.
     */
    public void
    reportError(Exception e) {
        con.reportError(e);
    }

    public void
    setCursorName(String name) throws SQLException {
        // Failing with SQLException(CLOSED) here gives callers a JDBC-style error instead of a
        // NullPointerException from the cleared stmt field.
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        // Same pattern throughout: delegate, and on SQLException report to the connection, then
        // rethrow the same object so the driver's SQLState and error code reach the caller.
        try {
            StatementProxy.this.stmt.setCursorName(name);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setEscapeProcessing(boolean enable) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setEscapeProcessing(enable);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setFetchDirection(int direction) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setFetchDirection(direction);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setFetchSize(int rows) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setFetchSize(rows);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setMaxFieldSize(int max) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setMaxFieldSize(max);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setMaxRows(int maxRows) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setMaxRows(maxRows);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    setQueryTimeout(int seconds) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.setQueryTimeout(seconds);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Returns the raw driver statement with no closed check; it is null after close. Calls made on
     * it skip both the SQL translation and error reporting.
     */
    public Statement
    getUnderlyingStatement() {
        return stmt;
    }

    /**
     * Returns the ConnectionProxy rather than the driver connection, so statements created from it
     * are proxied as well.
     */
    public Connection
    getConnection() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        } else {
            return con;
        }
    }

    public int
    getFetchDirection() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getFetchDirection();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getFetchSize() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getFetchSize();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getMaxFieldSize() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getMaxFieldSize();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getMaxRows() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getMaxRows();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean
    getMoreResults() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getMoreResults();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getQueryTimeout() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getQueryTimeout();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public ResultSet
    getResultSet() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            // A non-null driver result set is wrapped with this proxy as its parent, so the caller
            // gets a ResultSetProxy rather than the driver's object; null is passed through.
            ResultSet rs = StatementProxy.this.stmt.getResultSet();
            return rs == null ? null : new ResultSetProxy(rs, StatementProxy.this);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getResultSetConcurrency() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getResultSetConcurrency();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getResultSetType() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getResultSetType();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    getUpdateCount() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getUpdateCount();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public SQLWarning
    getWarnings() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.getWarnings();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The text is translated as each entry is added, so executeBatch sends the already translated
     * batch without converting it again.
     */
    public void
    addBatch(String sql) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.addBatch(con.toDatabase(sql));
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    cancel() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.cancel();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    clearBatch() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.clearBatch();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void
    clearWarnings() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            StatementProxy.this.stmt.clearWarnings();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    void
    stamp() {
    }

    /**
     * Calling close again is harmless: with stmt already null, only clear runs. If the driver's
     * close throws, the exception propagates before clearStatement and clear, it is not passed to
     * reportError, and the proxy still counts as open.
     */
    public void
    close() throws SQLException {
        if(stmt != null) {
            StatementProxy.this.stmt.close();
            // The connection is told to forget this proxy only after the driver statement has
            // closed successfully.
            con.clearStatement(StatementProxy.this);
        }
        // From here on, every guarded method throws CLOSED and isClosed returns true.
        clear();
    }

    /**
     * The driver may produce a result set; getResultSet is what wraps it in ResultSetProxy.
     */
    public boolean
    execute(String sql) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }
        try {
            return StatementProxy.this.stmt.execute(con.toDatabase(sql));
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int[]
    executeBatch() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }
        try {
            return StatementProxy.this.stmt.executeBatch();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Unlike getResultSet, the result is wrapped without a null check.
     */
    public ResultSet
    executeQuery(String sql) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            // The SQL is translated once, and the same text is used for both the normal attempt
            // and the fallback.
            String query = con.toDatabase(sql);
            try {
                return new ResultSetProxy(StatementProxy.this.stmt.executeQuery(query), StatementProxy.this);
            } catch(SQLException notAQuery) {
                return new ResultSetProxy(con.notAQuery(StatementProxy.this.stmt, query, notAQuery), StatementProxy.this);
            }
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int
    executeUpdate(String sql) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return StatementProxy.this.stmt.executeUpdate(con.toDatabase(sql));
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Clears the connection and statement references.
     */
    protected void
    clear() {
        // The connection reference is dropped as well, so the proxy does not keep the connection
        // reachable after close.
        StatementProxy.this.con = null;
        StatementProxy.this.stmt = null;
    }

    public boolean
    execute(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("Method execute() not yet implemented.");
    }

    public boolean
    execute(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("Method execute() not yet implemented.");
    }

    public boolean
    execute(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("Method execute() not yet implemented.");
    }

    public int
    executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        throw new UnsupportedOperationException("Method executeUpdate() not yet implemented.");
    }

    public int
    executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        throw new UnsupportedOperationException("Method executeUpdate() not yet implemented.");
    }

    public int
    executeUpdate(String sql, String[] columnNames) throws SQLException {
        throw new UnsupportedOperationException("Method executeUpdate() not yet implemented.");
    }

    public ResultSet
    getGeneratedKeys() throws SQLException {
        throw new UnsupportedOperationException("Method getGeneratedKeys() not yet implemented.");
    }

    public boolean
    getMoreResults(int current) throws SQLException {
        throw new UnsupportedOperationException("Method getMoreResults() not yet implemented.");
    }

    public int
    getResultSetHoldability() throws SQLException {
        throw new UnsupportedOperationException("Method getResultSetHoldability() not yet implemented.");
    }

    /**
     * The proxy is checked first, so unwrap(Statement.class) or unwrap(StatementProxy.class)
     * returns this proxy. Only interfaces the proxy does not implement are passed on to the driver
     * statement.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            if (iface.isInstance(this))
                return iface.cast(this);
            return stmt.unwrap(iface);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return stmt.isCloseOnCompletion();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Unlike the guarded methods, this does not throw after close. It also reports true when the
     * driver statement closed itself, for example through closeOnCompletion, even though stmt is
     * still non-null.
     */
    public boolean isClosed() throws SQLException {
        return stmt == null || stmt.isClosed();
    }

    public boolean isPoolable() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return stmt.isPoolable();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Uses the same order as unwrap: the proxy's own types first, then the driver statement.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            return iface.isInstance(this) || stmt.isWrapperFor(iface);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * When the driver later closes the statement on its own, clear and clearStatement do not run
     * here. The proxy keeps its references, and only isClosed reflects the closed state.
     */
    public void closeOnCompletion() throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            stmt.closeOnCompletion();
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        if(stmt == null) {
            throw new SQLException(CLOSED);
        }

        try {
            stmt.setPoolable(poolable);
        } catch(SQLException e) {
            reportError(e);
            throw e;
        }
    }

}

package com.fendatix.util.db;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Invocation handler of a dynamic Connection proxy: forwards every call to the target
 * connection and reports each SQLException thrown to an ExceptionHandler before rethrowing it.
 */
public class DBExceptionWrapper implements InvocationHandler {

	private final Connection target;
	private final ExceptionHandler handler;
	private final Connection proxy;

	public DBExceptionWrapper(Connection target, ExceptionHandler handler) {
		this.target = target;
		this.handler = handler;
		this.proxy = (Connection)Proxy.newProxyInstance(Connection.class.getClassLoader(),
			new Class[] { Connection.class }, this);
	}

	/**
	 * @return the proxy connection that goes through this handler
	 */
	public Connection connection() {
		return proxy;
	}

	/**
	 * @return the wrapped connection
	 */
	public Object target() {
		return target;
	}

	public Object invoke(Object p, Method method, Object[] args) throws Throwable {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof SQLException && handler != null)
				handler.reportException(this, (SQLException)cause);
			throw cause;
		}
	}
}

/*
 * Servlet class that inherits all of its behaviour from Dispatcher and adds nothing.
 */
package com.fendatix.systemi.client.servlet;

public class FendaTixWebApp extends Dispatcher {
}

/*
 * Records errors and status messages for one component. Each set method sends its text to Logger
 * and, when the level is LOG_DEBUG, also keeps a timestamped InfoObj in an in-memory list.
 * error_code stays NO_ERROR until setError marks it ERROR_HERE, or until storeDebug copies a lower
 * layer's error as ERROR_BELOW; getErrorFlag reports whether either happened. storeDebug links
 * objects into a chain: it asks a DebugInter for its DebugObj and, at LOG_DEBUG, stores it as a
 * nested DEBUG_OBJ entry.
 */
package com.fendatix.systemi.client.servlet.servant;

import com.fendatix.log.Logger;
import com.fendatix.systemi.client.interfaces.CaptureInter;
import com.fendatix.systemi.client.interfaces.DebugInter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DebugObj {
    /**
     * Type codes for InfoObj entries: a plain error text, an informational text, or a nested
     * DebugObj.
     */
    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int DEBUG_OBJ = 2;

    /**
     * Logging levels compared against log_level. LOG_HIGH is 0, so an object whose level was never
     * set behaves as LOG_HIGH and keeps no messages.
     */
    public static final int LOG_HIGH = 0;
    public static final int LOG_LOW = 1;
    public static final int LOG_DEBUG = 2;

    /**
     * Values of error_code. An int field starts at 0, so every new object begins at NO_ERROR.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_HERE = 1;
    public static final int ERROR_BELOW = 2;

    private int log_level;
    private String class_id;
    private String description;
    private int error_code;
    private String error_message;

    /**
     * Holds InfoObj entries in the order they were recorded, and only while log_level is
     * LOG_DEBUG.
     */
    private List messages;

    /**
     * log_level is not assigned here, so it keeps its default of LOG_HIGH until setMode is called.
     */
    DebugObj ( String class_id , String description ) {
	this.class_id = class_id;
	this.description = description;
	messages = new ArrayList ();
    }

    DebugObj ( String class_id , String description , int in_log_level ) {
	this.class_id = class_id;
	this.description = description;
	this.log_level = in_log_level;
	messages = new ArrayList ();
    }

    void setMode ( int in_log_level ) {
	this.log_level = in_log_level;
    }

    void setError ( String in_error_message ) { // Used to log error messages
	// A later call replaces both the code and the message, so only the most recent error is kept.
	error_code = ERROR_HERE;
	error_message = in_error_message;
	Logger.error ( class_id , error_message , null );
	if ( log_level == LOG_DEBUG ) {
	    InfoObj iobj = new InfoObj ( error_message , ERROR , new Date () );
	    messages.add ( iobj );
	}
    }

    void setException ( String in_message , Exception e ) { // Used to catch exceptions
	Logger.debug ( class_id , in_message , e );
	// The entry is stored with type INFO rather than ERROR, and only the text is kept, not the
	// exception.
	if ( log_level == LOG_DEBUG ) {
	    InfoObj iobj = new InfoObj ( in_message , DebugObj.INFO , new Date () );
	    messages.add ( iobj );
	}
    }

    void setInfo ( String in_message ) { // Used to log important status
	Logger.debug ( class_id , in_message , null );
	if ( log_level == LOG_DEBUG ) {
	    InfoObj iobj = new InfoObj ( in_message , INFO , new Date () );
	    messages.add ( iobj );
	}
    }

    void setLowInfo ( String in_message ) { // Used to log event messages
	// At LOG_HIGH nothing is logged. LOG_LOW logs only, and LOG_DEBUG logs and stores the entry.
	if ( log_level == LOG_LOW ) {
	    Logger.debug ( class_id , in_message , null );
	}
	if ( log_level == LOG_DEBUG ) {
	    Logger.debug ( class_id , in_message , null );
	    InfoObj iobj = new InfoObj ( in_message , INFO , new Date () );
	    messages.add ( iobj );
	}
    }

    // The following method stores the error message Object into the debug
    // Object

    boolean storeDebug ( DebugInter di ) {
	// Returns true when the lower layer reports an error or has no DebugObj at all.
	boolean error_flag = false;
	DebugObj dobj = di.getDebugObj ();
	if ( dobj != null ) { // the lower layer has implemented the Interface
	    error_flag = dobj.getErrorFlag ();
	    // A clean lower layer does not reset error_code, so an error recorded earlier on this
	    // object still counts.
	    if ( error_flag ) {
		error_code = DebugObj.ERROR_BELOW;
		error_message = dobj.getErrorMessage ();
	    }
	    if ( log_level == LOG_DEBUG ) {
		InfoObj iobj = new InfoObj ( dobj , DEBUG_OBJ , new Date () );
		messages.add ( iobj );
	    }
	} else { // the lower layer has not implemented the Interface
	    // A missing DebugObj is treated as an error below, and the message names the DebugInter
	    // through its toString.
	    error_flag = true; // raise a flag saying error in log
	    error_code = DebugObj.ERROR_BELOW;
	    error_message = new StringBuffer ().append ( "This object has not implemented the debug Object. Pls check code :" ).append ( di ).toString ();
	    if ( log_level == LOG_DEBUG ) {
		InfoObj iobj = new InfoObj ( error_message , DEBUG_OBJ , new Date () );
		messages.add ( iobj );
	    }
	}
	return error_flag;
    }

    boolean getErrorFlag () {
	// True for both ERROR_HERE and ERROR_BELOW.
	if ( error_code != NO_ERROR ) {
	    return true;
	} else {
	    return false;
	}
    }

    String getErrorMessage () {
	return error_message;
    }

    void putInSession ( CaptureInter cobj ) {
    }

    /**
     * Exactly one of message or push_debug is set, depending on which constructor was used; the
     * other stays null.
     */
    protected class InfoObj {
	int type;
	Date time;
	String message;
	DebugObj push_debug;

	InfoObj ( String in_message , int type , Date in_time ) {
	    message = in_message;
	    this.type = type;
	    this.time = in_time;
	}

	InfoObj ( DebugObj push_debug , int type , Date in_time ) {
	    this.push_debug = push_debug;
	    this.type = type;
	    this.time = in_time;
	}
    }
}

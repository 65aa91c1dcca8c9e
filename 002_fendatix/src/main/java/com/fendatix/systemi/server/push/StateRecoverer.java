/*
 * Declares an empty public class with no fields or methods.
 */
package com.fendatix.systemi.server.push;

public class StateRecoverer {
}

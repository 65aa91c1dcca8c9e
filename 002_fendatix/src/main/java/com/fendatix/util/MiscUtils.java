/*
 * Declares an empty class with no fields or methods.
 */
package com.fendatix.util;

public class MiscUtils {
}

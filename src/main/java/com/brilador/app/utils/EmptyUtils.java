/*
 * Declares a utility class with no fields or methods.
 */
package com.brilador.app.utils;

public class EmptyUtils {
}

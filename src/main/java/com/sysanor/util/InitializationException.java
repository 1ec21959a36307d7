/*
 * Checked exception that ParamInitializer.initialize may declare; it carries no message.
 */
package com.sysanor.util;

public class InitializationException extends Exception {
}

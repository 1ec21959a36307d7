package com.sysanor.uddi;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
* Messages from the bundle UDDIMessages.properties beside this class.
*/
public class UDDIMessages {

	/**
	 * Loaded once with the class; a missing bundle fails class initialization.
	 */
	private static final ResourceBundle s_bundle = ResourceBundle.getBundle("com.sysanor.uddi.UDDIMessages");

	/**
	 * arg fills placeholder {0}; an unknown key throws MissingResourceException.
	 */
	public static String get(String key, String arg) {
		return MessageFormat.format(s_bundle.getString(key), arg);
	}
}

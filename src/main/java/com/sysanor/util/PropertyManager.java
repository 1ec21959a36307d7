/*
 * Keeps name-to-value pairs in a static map under the class lock. With overwrite false the first
 * value set stays, and unknown names read as null.
 */
package com.sysanor.util;

import java.util.HashMap;
import java.util.Map;

/**
* The running server's properties, held in memory.
*/
public class PropertyManager {

	private static final Map<String, String> s_runtime = new HashMap<String, String>();

	public static synchronized void setRuntimeProperty(String name, String value, boolean overwrite) {
		if (overwrite || !s_runtime.containsKey(name)) {
			s_runtime.put(name, value);
		}
	}

	public static synchronized String getRuntimeProperty(String name) {
		return s_runtime.get(name);
	}
}

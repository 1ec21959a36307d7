/*
 * Copies the web application's root path, the concrete initializer's class name and every servlet
 * init-param into PropertyManager. Each is set with overwrite on, so a repeated call replaces
 * earlier values.
 */
package com.sysanor.uddi.server.init;

import com.sysanor.util.Logger;
import com.sysanor.util.PropertyManager;

import java.util.Enumeration;

import javax.servlet.http.HttpServlet;

/**
* Sets auddi.webapp.home, auddi.webapp.init.class and each init-param of the servlet
* as runtime properties.
*/
public class SAInitParam implements ParamInitializer {

	public void initialize(HttpServlet servlet) {
		Logger.trace("+" + getClass().getSimpleName() + ".initialize()");
		PropertyManager.setRuntimeProperty("auddi.webapp.home", servlet.getServletContext().getRealPath("/"), true);
		PropertyManager.setRuntimeProperty("auddi.webapp.init.class", getClass().getName(), true);
		// Runs after the two fixed properties, so an init-param with either of those names
		// replaces them.
		for (Enumeration<?> names = servlet.getInitParameterNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			PropertyManager.setRuntimeProperty(name, servlet.getInitParameter(name), true);
		}
		Logger.trace("-" + getClass().getSimpleName() + ".initialize()");
	}
}

package com.sysanor.uddi.server.init;

import com.sysanor.util.InitializationException;

import javax.servlet.http.HttpServlet;

/**
* Sets the runtime properties of the servlet in its container.
*/
public interface ParamInitializer {

	/**
	 * Implementations may fail with InitializationException; SAInitParam never does.
	 */
	void initialize(HttpServlet servlet) throws InitializationException;
}

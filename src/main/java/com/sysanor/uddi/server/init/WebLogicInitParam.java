/*
 * Behaves as SAInitParam, except auddi.webapp.init.class records this subclass's name.
 */
package com.sysanor.uddi.server.init;

public class WebLogicInitParam extends SAInitParam {
}

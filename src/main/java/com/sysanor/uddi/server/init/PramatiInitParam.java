/*
 * Behaves as SAInitParam; auddi.webapp.init.class records this subclass's name instead.
 */
package com.sysanor.uddi.server.init;

public class PramatiInitParam extends SAInitParam {
}

/*
 * Same behaviour as SAInitParam; only auddi.webapp.init.class differs, naming this subclass.
 */
package com.sysanor.uddi.server.init;

public class WebSphereInitParam extends SAInitParam {
}

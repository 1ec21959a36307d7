/*
 * Reads a UDDI businessDetail document from the web application's resources and keeps two things
 * in one shared instance: its operator attribute and a map from businessKey to businessEntity
 * element. initialize must run before UDDISOAPHandler reads them through getOperator and
 * getBusinessEntity. Until then the operator is null and every lookup misses.
 */
package com.sysanor.uddi;

import com.sysanor.uddi.soap.UDDISOAPHandler;
import com.sysanor.util.Logger;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
* Loads the registry data, a UDDI businessDetail document, and holds it for the SOAP handler.
*/
public class BootStrap {

	private static final BootStrap s_instance = new BootStrap();

	private String operator;
	/**
	 * Replaced whole on each successful load and never edited in place; UDDISOAPHandler copies
	 * entities out of it under a lock on their owner document.
	 */
	private Map<String, Element> entities = new HashMap<String, Element>();

	public static BootStrap getInstance() {
		return s_instance;
	}

	/**
	* Loads the registry data that ctx names, relative to the web application.
	*/
	public void initialize(String ctx, HttpServlet servlet) throws UDDIException {
		Logger.trace("+BootStrap.initialize()");
		try {
			InputStream in = servlet.getServletContext().getResourceAsStream("/" + ctx);
			if (in == null) {
				throw new UDDIException(UDDIMessages.get("error.registry.missing", ctx), null);
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element root;
			try {
				root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			} finally {
				in.close();
			}
			Map<String, Element> loaded = new HashMap<String, Element>();
			// Matches businessEntity elements at any depth in the UDDI v2 namespace; when two
			// share a businessKey, the later element wins.
			NodeList list = root.getElementsByTagNameNS(UDDISOAPHandler.UDDI_NS, "businessEntity");
			for (int i = 0; i < list.getLength(); i++) {
				Element entity = (Element) list.item(i);
				loaded.put(entity.getAttribute("businessKey"), entity);
			}
			// Both fields change only after the whole document has parsed, so a failing load keeps
			// the earlier operator and map.
			operator = root.getAttribute("operator");
			entities = loaded;
			Logger.debug("registry " + ctx + " : " + loaded.size() + " businesses");
		} catch (UDDIException e) {
			throw e;
		} catch (Exception e) {
			throw new UDDIException(UDDIMessages.get("error.registry.unreadable", ctx + ": " + e.getMessage()), e);
		} finally {
			Logger.trace("-BootStrap.initialize()");
		}
	}

	public String getOperator() {
		return operator;
	}

	public Element getBusinessEntity(String businessKey) {
		return entities.get(businessKey);
	}
}

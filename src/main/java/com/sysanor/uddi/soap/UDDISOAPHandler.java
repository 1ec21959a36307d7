/*
 * Turns a SOAP 1.1 request string into a response string. handleRequest parses the envelope and
 * takes the first element inside Body. answer then builds a businessDetail from the entities
 * BootStrap loaded, or fault builds a Client fault; both write into one reply document, which is
 * serialised as UTF-8. Unreadable or misshapen requests come back as faults, and only setup or
 * serialisation failures escape, as IllegalStateException.
 */
package com.sysanor.uddi.soap;

import com.sysanor.uddi.BootStrap;
import com.sysanor.uddi.UDDIMessages;
import com.sysanor.util.Logger;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
* Answers UDDI v2 requests in SOAP 1.1 envelopes. get_businessDetail is the one call served.
*/
public class UDDISOAPHandler {

	/**
	 * BootStrap also uses it to find businessEntity elements, so the registry file and the
	 * requests must share this namespace.
	 */
	public static final String UDDI_NS = "urn:uddi-org:api_v2";
	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	* Returns the response envelope for the request envelope; requestURL is the listener's
	* address, on which each returned business is found by GET.
	*/
	public static String handleRequest(String request, String requestURL) {
		Logger.trace("+UDDISOAPHandler.handleRequest()");
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			// SOAP 1.1 messages carry no document type declaration.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document reply = builder.newDocument();
			Element envelope = (Element) reply.appendChild(reply.createElementNS(SOAP_NS, "SOAP-ENV:Envelope"));
			Element body = append(envelope, SOAP_NS, "SOAP-ENV:Body", null);
			// Stays null for a root that is not an envelope, a missing Body or an empty Body;
			// child(null, ...) returns null, so a missing Body needs no separate check.
			Element call = null;
			String reason;
			try {
				Element root = builder.parse(new InputSource(new StringReader(request))).getDocumentElement();
				if (SOAP_NS.equals(root.getNamespaceURI()) && "Envelope".equals(root.getLocalName())) {
					call = child(child(root, SOAP_NS, "Body"), null, null);
				}
				// Used only when call is null; for a valid envelope with an empty Body it names
				// the envelope's qualified tag, such as s:Envelope.
				reason = UDDIMessages.get("error.request.envelope", root.getTagName());
			} catch (SAXException e) {
				reason = UDDIMessages.get("error.request.xml", e.getMessage());
			}
			body.appendChild(call == null ? fault(reply, reason, null, null) : answer(reply, call, requestURL));
			Transformer out = TransformerFactory.newInstance().newTransformer();
			out.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter result = new StringWriter();
			out.transform(new DOMSource(reply), new StreamResult(result));
			return result.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		} finally {
			Logger.trace("-UDDISOAPHandler.handleRequest()");
		}
	}

	private static Element answer(Document reply, Element call, String requestURL) {
		// Example: a find_business call faults with errno 10050 naming find_business, and so does
		// a get_businessDetail in another namespace.
		if (!UDDI_NS.equals(call.getNamespaceURI()) || !"get_businessDetail".equals(call.getLocalName())) {
			return fault(reply, UDDIMessages.get("error.unsupported", call.getLocalName()), "10050", "E_unsupported");
		}
		Element detail = reply.createElementNS(UDDI_NS, "businessDetail");
		detail.setAttribute("generic", "2.0");
		detail.setAttribute("operator", BootStrap.getInstance().getOperator());
		// Matches at any depth and in document order, so businesses come back in request order.
		// Repeated keys repeat the entity, and no keys give an empty businessDetail.
		NodeList keys = call.getElementsByTagNameNS(UDDI_NS, "businessKey");
		for (int i = 0; i < keys.getLength(); i++) {
			String key = keys.item(i).getTextContent().trim();
			Element entity = BootStrap.getInstance().getBusinessEntity(key);
			// The first unknown key discards everything built so far, and the whole reply becomes
			// this fault.
			if (entity == null) {
				return fault(reply, UDDIMessages.get("error.invalidKey", key), "10210", "E_invalidKeyPassed");
			}
			// Every request reads the one registry DOM, so the deep copy is taken under its
			// document's lock. entity then points at the copy, so the edits below touch only the
			// reply.
			synchronized (entity.getOwnerDocument()) {
				entity = (Element) detail.appendChild(reply.importNode(entity, true));
			}
			Element urls = child(entity, UDDI_NS, "discoveryURLs");
			if (urls == null) {
				// Inserted first because the UDDI v2 schema puts discoveryURLs first in
				// businessEntity; an existing one is found only among direct children.
				urls = (Element) entity.insertBefore(reply.createElementNS(UDDI_NS, "discoveryURLs"), entity.getFirstChild());
			}
			append(urls, UDDI_NS, "discoveryURL", requestURL + "?businessKey=" + key).setAttribute("useType", "businessEntity");
		}
		return detail;
	}

	// A Client fault; with an errno its detail holds a UDDI dispositionReport.
	private static Element fault(Document reply, String reason, String errno, String errCode) {
		Element fault = reply.createElementNS(SOAP_NS, "SOAP-ENV:Fault");
		append(fault, null, "faultcode", "SOAP-ENV:Client");
		append(fault, null, "faultstring", reason);
		if (errno != null) {
			Element report = append(append(fault, null, "detail", null), UDDI_NS, "dispositionReport", null);
			report.setAttribute("generic", "2.0");
			report.setAttribute("operator", BootStrap.getInstance().getOperator());
			Element result = append(report, UDDI_NS, "result", null);
			result.setAttribute("errno", errno);
			append(result, UDDI_NS, "errInfo", reason).setAttribute("errCode", errCode);
		}
		return fault;
	}

	private static Element append(Element parent, String ns, String name, String text) {
		Element e = (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(ns, name));
		if (text != null) {
			e.setTextContent(text);
		}
		return e;
	}

	// The first child element of parent with the namespace and local name, or the first of any
	// name when localName is null; null when parent is.
	private static Element child(Element parent, String ns, String localName) {
		// ns must be non-null whenever localName is, because ns is read only after a local-name
		// match; text and other non-element nodes are skipped.
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null
					|| localName.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI()))) {
				return (Element) n;
			}
		}
		return null;
	}
}

/*
 * Receives UDDI SOAP requests over HTTP and writes back the SOAP handler's reply. init sets
 * logging, runs a container-specific ParamInitializer chosen from the servlet context's class
 * name, and then bootstraps the server with the "auddi.webapp.ctx" runtime property. It reads
 * these runtime properties only after initParams has run. doPost buffers the whole request body,
 * decodes it as UTF-8 and passes it, with the rebuilt request URL, to UDDISOAPHandler through
 * sendRequest. doGet either wraps a businessKey parameter in a get_businessDetail envelope and
 * sends it down the same path, or returns a fixed HTML page asking for POST.
 */
package com.sysanor.uddi.server.http;

import com.sysanor.uddi.BootStrap;
import com.sysanor.uddi.UDDIException;
import com.sysanor.uddi.UDDIMessages;
import com.sysanor.uddi.Version;
import com.sysanor.uddi.server.init.ParamInitializer;
import com.sysanor.uddi.soap.UDDISOAPHandler;
import com.sysanor.util.InitializationException;
import com.sysanor.util.Logger;
import com.sysanor.util.PropertyManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UDDIListenerServlet extends HttpServlet {

	/**
	* Loads and runs the container-specific ParamInitializer.
	*/
	private void initParams() throws ServletException {
		ServletConfig                cfg = getServletConfig();
		ServletContext                ctx = cfg.getServletContext();
		String                    ctxName;
		// The context name is a fixed literal, so the null check below always passes and the
		// property is always set to "uddi".
		String  servletContextName = "uddi";
		
		if (servletContextName != null)
		{
			PropertyManager.setRuntimeProperty("auddi.webapp.context.name", servletContextName, true );					
		}		
	
		String initClassName = null;
		// The container is found by exact match on the context implementation's class name. Any
		// other class, including a subclass, is logged and rejected with a ServletException before
		// any initializer loads.
		ctxName = ctx.getClass().getName(); 
		if (ctxName.equals("com.pramati.web.servlet.core.PramatiServletContext")) {
		   initClassName = "com.sysanor.uddi.server.init.PramatiInitParam";
		} else if (ctxName.equals("weblogic.servlet.internal.WebAppServletContext")) {
		   initClassName = "com.sysanor.uddi.server.init.WebLogicInitParam";
		} else if (ctxName.equals("org.mortbay.jetty.servlet.ServletHandler$Context")) {
		   initClassName = "com.sysanor.uddi.server.init.SAInitParam";
		} else if (ctxName.equals("com.ibm.servlet.engine.webapp.WebApp")) {
		   initClassName = "com.sysanor.uddi.server.init.WebSphereInitParam";
		} else {
		   ServletException e = new ServletException("Container not supported.");
		   Logger.error(e);
		   throw e;
		}
		
		try {
		   if (initClassName != null) {
			  // The initializer is loaded by name, so only the matched container's class has to be
			  // on the classpath. A class that is not a ParamInitializer fails the cast and is
			  // caught by the generic Exception handler below.
			  ParamInitializer initializer = (ParamInitializer) Class.forName(initClassName).newInstance();
				  initializer.initialize(this);
		   }
		}
		catch(ClassNotFoundException e) {
		   // Each failure is logged and rethrown as a ServletException that wraps the cause, so
		   // the container sees init fail. The messages differ only in naming which step went
		   // wrong.
		   ServletException se = new ServletException("Could not get Initializer Class called " + initClassName, e);
		   Logger.error(se);
		   throw se;
		}
		catch(IllegalAccessException e) {
		   ServletException se = new ServletException("Could not instantiate Class called " + initClassName, e);
		   Logger.error(se);
		   throw se;
		}
	  	catch(InstantiationException e) {
			ServletException se = new ServletException("Could not instantiate Class called " + initClassName, e);
			Logger.error(se);
			throw se;
 		}
		catch(InitializationException e) {
			ServletException se = new ServletException("Initialization by " + initClassName + " failed", e);
			Logger.error(se);
			throw se;
		}
		catch(Exception e) {
			ServletException se = new ServletException("initParams of Servlet failed", e);
			Logger.error(se);
			throw se;
		}
		// These diagnostics are reached only when the initializer completed without throwing.
		Logger.debug("getRealPath() : " + ctx.getRealPath("/"));
		Logger.debug("getServerInfo() : " + ctx.getServerInfo());
		Logger.debug("getServletContextName() : " + servletContextName);
	}


	/**
	* Sets up logging and bootstraps the UDDI server.
	*/
	 public void init() throws ServletException {
		 try{
			// The level comes from the "logger.verbosity" system property as a string; without it
			// the level is 0.
			String traceLevel = System.getProperty("logger.verbosity");
			if (traceLevel != null){
				Logger.instance().setTraceLevel(traceLevel);
			}
			else
				Logger.instance().setTraceLevel(0);

	         Logger.info("");
	         Logger.info("Loading AUDDI");
	         Logger.info("");
			 Logger.info("");
			 Logger.info(" -------------------------------------------------------------------------");
			 Logger.info(" " + Version.getFullText());
			 Logger.info(" " + Version.getCopyRight());
			 Logger.info(" -------------------------------------------------------------------------");
			 Logger.info("");
			 Logger.info("Initializing AUDDI...");

			 // This must run before the property reads and the bootstrap below, because it sets
			 // "auddi.webapp.context.name", which is used to build the listen URL.
			 initParams();

			 Logger.trace("+UDDIListenerServlet.init()");
			 
			 Logger.debug("auddi.webapp.home : " + PropertyManager.getRuntimeProperty("auddi.webapp.home"));
			 Logger.debug("auddi.webapp.config : " + PropertyManager.getRuntimeProperty("auddi.webapp.config"));
			 Logger.debug("auddi.webapp.version : " + PropertyManager.getRuntimeProperty("auddi.webapp.version"));
			 Logger.debug("auddi.webapp.ctx : " + PropertyManager.getRuntimeProperty("auddi.webapp.ctx"));
			 Logger.debug("auddi.webapp.init.class : " + PropertyManager.getRuntimeProperty("auddi.webapp.init.class"));
			 Logger.debug("auddi.license.dir : " + PropertyManager.getRuntimeProperty("auddi.license.dir"));
			 Logger.debug("auddi.license.file : " + PropertyManager.getRuntimeProperty("auddi.license.file"));
			 Logger.debug("auddi.webapp.context.name : " + PropertyManager.getRuntimeProperty("auddi.webapp.context.name"));

			 String ctx = PropertyManager.getRuntimeProperty("auddi.webapp.ctx");
			 
			 BootStrap.getInstance().initialize(ctx, this);

			 String ctxName = PropertyManager.getRuntimeProperty("auddi.webapp.context.name");			 
			 // This value is only logged. With the context name "uddi" it reads
			 // "/uddi/uddilistener".
			 String listenURL =  "/" + ctxName + "/uddilistener";

			 Logger.info("AUDDI initialization was successfully completed");
			 Logger.info("AUDDI will listen to UDDI requests on [" + listenURL + "]");
			 
			 Logger.trace("-UDDIListenerServlet.init()");

			 Logger.info("");
			 Logger.info("");
			 Logger.info(" -------------------------------------------------------------------------");
			 Logger.info(" " + Version.getFullText());
			 Logger.info(" " + Version.getCopyRight());
			 Logger.info(" -------------------------------------------------------------------------");
			 Logger.info("");
		 } catch (UDDIException exc){
			 // Both handlers log at debug level only and rethrow as a ServletException with text
			 // from the "error.servlet.info" message key. Under the servlet API, a throwing init
			 // keeps the servlet out of service.
			 Logger.debug(exc);
			 Logger.trace("-EXCEPTION(ServletException) UDDIListenerServlet.init()");
			 throw new ServletException(UDDIMessages.get("error.servlet.info",exc.getMessage()), exc);
		 } catch (Exception exc){
			 Logger.debug(exc);
			 Logger.trace("-EXCEPTION(ServletException) UDDIListenerServlet.init()");
			 throw new ServletException(UDDIMessages.get("error.servlet.info",exc.getMessage()), exc);
		 }
	 }

	 private void doErrorRedirect(HttpServletResponse res)  throws IOException
        {
		  res.sendRedirect("error.html");
	}

	private String stripWhiteSpace(String str)
	{
	   // Removes only newline characters by splitting on "\n" and concatenating the pieces; tabs,
	   // spaces and "\r" remain. For example, "a\nb\n" becomes "ab".
	   StringTokenizer st    = new StringTokenizer(str,"\n");
	   String          result  = "";
	   while (st.hasMoreTokens())
	   {
		  result  += st.nextToken();
	   }
	   return result;
	}

	private void sendRequest(HttpServletRequest req, HttpServletResponse res, String request)
		throws IOException
	{
      try
	  {
		Logger.trace("+UDDIListenerServlet.sendRequest()");
		// The absolute URL is rebuilt so the handler receives the address the client used.
		String requestURL = getRequestURL(req).toString();
		String result = UDDISOAPHandler.handleRequest(request, requestURL);
	    // The reply is written as raw UTF-8 bytes to the output stream, matching the
	    // "charset=utf-8" content type that callers set before calling here.
	    byte[] utf8Bytes= result.getBytes("UTF8");
        res.getOutputStream().write(utf8Bytes, 0, utf8Bytes.length);
        res.getOutputStream().flush();
	  }
	  finally
	  {
		// The exit trace is logged even if the handler or the write throws.
		Logger.trace("-UDDIListenerServlet.sendRequest()");
	  }
	}

	public void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
		Logger.trace("+UDDIListenerServlet.doGet()");
		String busKey = req.getParameter("businessKey");
		Logger.trace("busKey : " + busKey);
		//if the user supplied a businessKey a la GetBusinessDetail URL
		if(busKey == null)
		{
		  // Without a businessKey, the static page is written instead of a SOAP reply.
		  doGetNotSupported(res);
		}
		else
		{
		  res.setContentType("text/xml;charset=utf-8");
		  // The key is escaped before it is spliced between the two fixed fragments, so "a&b" ends
		  // up as "<businessKey>a&amp;b</businessKey>" inside a complete version 2
		  // get_businessDetail envelope.
		  String  request =
			  s_getBusinessReq1 + escapeXml(busKey) + s_getBusinessReq2;
		  sendRequest(req, res, request);
		}
		Logger.trace("-UDDIListenerServlet.doGet()");
	}

	// Escapes XML markup characters so the key cannot alter the request document
	private static String escapeXml(String value)
	{
		// Only the five XML markup characters are replaced and every other character is copied
		// unchanged. A null value throws NullPointerException at length(), but doGet calls this
		// only with a non-null key.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':  sb.append("&amp;");  break;
				case '<':  sb.append("&lt;");   break;
				case '>':  sb.append("&gt;");   break;
				case '"':  sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:   sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The opening fragment ends right after "<businessKey>", and the closing fragment starts with
	 * its end tag, so the escaped key sits between them.
	 */
	private static String s_getBusinessReq1 =
		"<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Envelope xmlns=\"http://schemas.xmlsoap.org/soap/envelope/\"><Body><get_businessDetail xmlns=\"urn:uddi-org:api_v2\" generic=\"2.0\"><businessKey>";

	private static String s_getBusinessReq2 =
		"</businessKey></get_businessDetail></Body></Envelope>";

	private static String     s_getNotSupportedMessage;

	static
	{
	  // The GET notice page is built once at class load and is reused unchanged for every GET that
	  // has no key.
	  StringBuffer sb  = new StringBuffer();
	  sb.append ("<html><body bgcolor=\"#").append ("ffffff").append("\">" +
		 "<title>Examplecorp UDDI Listener</title>");
	  sb.append
		 ("<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" "+
		  "style=\"border-collapse: collapse\" bordercolor=\"#111111\" " +
		  "width=\"666\" id=\"AutoNumber1\" align=\"left\">");
	  sb.append("  <tr>");
	  sb.append("    <td width=\"100%\" align=\"left\">");
	  sb.append("\t<IMG SRC=\"./images/oracle_sig_clr.bmp\"/>");
	  sb.append("    </td>");
	  sb.append("  </tr>");
	  sb.append("  <tr>");
	  sb.append("    <td width=\"100%\" align=\"center\">");
	  sb.append("    <p align=\"left\"><font face=\"Arial\">Your message reached this servlet via");
	  sb.append("    <font color=\"#6600FF\">HTTP GET</font>.&nbsp; You <b>must</b> use");
	  sb.append("    <font color=\"#6600FF\">HTTP POST</font> to send your message.</font></td>");
	  sb.append("  </tr>");
	  sb.append("  <tr>");
	  sb.append("    <td width=\"100%\" align=\"center\">&nbsp;<p>&nbsp;</td>");
	  sb.append("  </tr>");
	  sb.append("  <tr>");
	  sb.append("    <td width=\"100%\" align=\"center\">");
	  sb.append("    <p align=\"left\"><font size=\"1\" face=\"Arial\">Copyright \u00a9 2000, 2011, Examplecorp and/or its affiliates. All rights reserved.</font></td>");
	  sb.append("  </tr>");
	  sb.append("</table>");
	  sb.append("</body></html>");


	  s_getNotSupportedMessage     = sb.toString();
	}

	private void doGetNotSupported(HttpServletResponse res)
		throws IOException
	{
		Logger.trace("+UDDIListenerServlet.doGetNotSupported()");
	  PrintWriter   out =  res.getWriter();
	  out.println(s_getNotSupportedMessage);
		Logger.trace("-UDDIListenerServlet.doGetNotSupported()");
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException
	{
	  try
	  {
		Logger.instance().resetIndent();
		Logger.trace("+UDDIListenerServlet.doPost()");

		Logger.debug("UDDI request received");
		// The servlet API returns -1 here when the length is unknown, which selects the
		// read-to-end mode below.
		int contentLength = req.getContentLength();
		Logger.debug("contentLength : " + contentLength);
        InputStream requestReader = req.getInputStream();

		// Collect the data as it arrives
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];

		int offset = 0;
		try
		{
		  // Read in the TEXT, up to content-length bytes when given,
		  // otherwise up to the end of the stream.
		  while (contentLength < 0 || offset < contentLength)
		  {
			// When the length is known, each read is capped at the bytes still expected, so
			// nothing past it is consumed; a length of 10000 reads at most 4096, 4096, then 1808.
			int max = buffer.length;
			if (contentLength >= 0)
			{
			  max = Math.min(max, contentLength - offset);
			}
			int read  =
			requestReader.read(buffer, 0, max);
			// End of stream is normal when the length is unknown. Before a declared length is
			// reached it raises IOException, which the handler below wraps.
			if (read < 0)
			{
			  if (contentLength < 0)
			  {
				break;
			  }
			  throw new IOException("Unexpected end of request body");
			}
			payload.write(buffer, 0, read);
			offset  += read;
			Logger.trace("read : " + read);
		  }

		}
		catch (Exception exc)
		{
		  // Any read failure becomes a ServletException before any response output is written.
		  Logger.error(exc);
		  throw new ServletException(exc);
		}
		Logger.debug("read all");

			  // set the response content MIME type
		  res.setContentType("text/xml;charset=utf-8");
		// The body is decoded as UTF-8 whatever charset the request declares, and the whole body
		// is held in memory first.
		sendRequest(req, res, new String(payload.toByteArray(), "UTF-8"));

		// Closing the stream after the reply has been written ends the response.
		res.getOutputStream().close();
	  }
	  catch(RuntimeException e)
	  {
	    // RuntimeException and Error are logged and rethrown unchanged, while IOException and
	    // ServletException pass through without logging here.
	    Logger.error("UDDIListenerServlet.doPost() caught a RuntimeException as follows:");
	    Logger.error(e);
	    throw e;
	  }
	  catch(Error e)
	  {
	    Logger.error("UDDIListenerServlet.doPost() caught an Error as follows:");
	    Logger.error(e);
	    throw e;
	  }
	  finally
	  {
		Logger.trace("-UDDIListenerServlet.doPost()");
	  }
	}

	private static StringBuffer getRequestURL(HttpServletRequest req)
	{
		// The URL is rebuilt from the scheme, host, port and request URI; the query string is not
		// included.
		StringBuffer url = new StringBuffer(100);
		String scheme = req.getScheme();
		int port = req.getServerPort();
		// A negative port is treated as 80.
		if (port < 0)
			port = 80;

		url.append(scheme);
		url.append("://");
		url.append(req.getServerName());
		if ((scheme.equals("http") && (port != 80)) ||
			(scheme.equals("https") && (port != 443)))
		{
			url.append(':');
			url.append(port);
		}
		url.append(req.getRequestURI());
		return url;
	}


}

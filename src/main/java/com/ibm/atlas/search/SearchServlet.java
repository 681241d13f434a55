/*
 * Runs a database search for the searchString request parameter and writes the search engine's XML
 * bytes back as UTF-8 text/xml, answering GET and POST alike. init must run first: it reads the
 * debug flag and initializes the shared connection manager for the data source named jdbc/ibmse.
 * Startup fails if that initialization throws. An optional replayid parameter selects a simulation
 * timestamp from the clock generator manager, and the engine receives it with the search string.
 * Any throwable during handling is logged with a dump of the request and answered with status 500.
 */
package com.ibm.atlas.search;

import com.ibm.atlas.dbaccess.ConnectionManager;
import com.ibm.atlas.dbutils.ClockGeneratorManager;
import com.ibm.atlas.dbutils.SearchEngine;
import com.ibm.atlas.exception.dataaccess.AtlasDBException;
import com.ibm.se.cmn.utils.logger.RuntimeLogger;
import com.ibm.se.cmn.utils.logger.WseLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SearchServlet extends HttpServlet
{
	public static final String COPYRIGHT = "Licensed Materials - Property of IBM 5724-Y62 WebSphere Sensor Events (c) Copyright IBM Corp. 2005, 2010  All rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
	static final String cpr = 
		"Licensed Materials - Property of IBM\r\n" +
		"\r\n" +
		"(C) Copyright IBM Corp. 2005, 2007 All Rights Reserved.\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or\r\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\r\n" +
		"IBM Corp.\r\n";

    /**
     * Set in init from the debug init parameter; a missing parameter or any value other than
     * "true" (ignoring case) gives false.
     */
    private boolean debug = false;
    private static final WseLogger logger = RuntimeLogger.singleton();
    
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			// Delegating makes GET and POST share the same parameter handling and response.
			doPost(req, resp);
		}
		
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
		throws ServletException, IOException {
			// This must come before the first getParameter call so that parameters are decoded as
			// UTF-8; once parameters have been read, the call no longer has any effect.
			req.setCharacterEncoding("UTF-8");
			if (logger.isFineTraceEnabled()) {
				logger.traceFine(this, "doPost", "DumpRequest:" + dumpRequest(req));
			}	
	
			resp.setContentType("text/xml;charset=UTF-8");
			ServletOutputStream os = resp.getOutputStream();

			String searchString = req.getParameter("searchString");
			try {
				// A search runs only for a non-null, non-empty searchString. Otherwise an
				// info page is sent back.
				if(searchString != null && !searchString.equals("")) {
					// get replay id
					String replayId = req.getParameter("replayid");	
					ClockGeneratorManager clockGeneratorManager = ClockGeneratorManager.getInstance();
					// Stays null when replayid is absent, and is then passed to the engine as
					// null.
					Timestamp timestamp = null;
					
					if (replayId != null) {
						// Trimming keeps surrounding whitespace in the parameter from changing the
						// lookup key.
						replayId = replayId.trim();
						timestamp = clockGeneratorManager.getSimulationTimestamp(replayId);
						if (logger.isFineTraceEnabled()) {
							logger.traceFine(this, "doPost","-=#* Current timesstamp for historical search:" + timestamp + "*#=-");
						}					
					}
					SearchEngine searchEngine = new SearchEngine();
					// inject search String into engine
					searchEngine.setSearchCriteria(searchString, timestamp);
					// The cast assumes executeSearch returns a ByteArrayOutputStream; any other
					// type throws ClassCastException, which the catch below answers with a 500.
					ByteArrayOutputStream xresult = (ByteArrayOutputStream)searchEngine.executeSearch(true);
					os.write(xresult.toByteArray());
					if (logger.isFineTraceEnabled()) {
						logger.traceFine(this, "doPost","DumpResponse:" + xresult.toString());
					}
				}
				else {
					StringBuffer buf = new StringBuffer();
					buf.append("<HTML>\n");
					buf.append("<HEAD><TITLE>IBM Atlas</TITLE></HEAD>\n");
					buf.append("<BODY>\n");
					buf.append("<p>This servlet executes a DB search and gives the XML result back.\n");
					buf.append("</BODY>\n");
					buf.append("</HTML>\n");
					if (logger.isFineTraceEnabled()) {
						logger.traceFine(this, "doPost","DumpResponse:" + buf.toString());
					}				
					// The fallback page is HTML, so this replaces the text/xml type set above
					// before anything is written.
					resp.setContentType("text/html;charset=UTF-8");
					os.print(buf.toString());
				}
			}
			catch (Throwable ex) {      
				// Throwable is caught, so errors as well as exceptions become a 500 response. The
				// request dump below is logged at error level whatever the trace setting.
				logger.exception(this, "doPost", ex);
				logger.error(this, "doPost", "Erroneous request:" + dumpRequest(req));
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	
	public void init(ServletConfig config)
		throws ServletException {
			super.init(config);
			debug = Boolean.valueOf(config.getInitParameter("debug")).booleanValue();
			initializeDBAccess();

		}
	
	private void initializeDBAccess() throws ServletException {
	  	try {
			ConnectionManager.initialize("jdbc/ibmse");
		} 
		catch (AtlasDBException dbEx) {
			System.out.println(dbEx.getMessage());
			// Wrapping the exception makes init throw, so the container does not put the servlet
			// into service.
			throw new ServletException(dbEx);
		}
	}

	/**
	 * Builds key=value lines for attributes, then for parameters; a parameter with several values
	 * shows only its first value, because getParameter is used.
	 */
	private String dumpRequest(HttpServletRequest request) {
		StringBuffer buf = new StringBuffer();
	
		buf.append("Attributes:\n");
		for (Enumeration e = request.getAttributeNames(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			Object value = request.getAttribute(key);
			buf.append(key).append("=").append(value).append("\n");
		}
	
		buf.append("Parameters:\n");
		for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			String value = request.getParameter(key);
			buf.append(key).append("=").append(value).append("\n");
		}
	
		return buf.toString();
	}
	
	public void destroy() { }
	
}

/*
 * Runs a substring search over item location events and writes the matches as UTF-8 XML into
 * memory. Callers set the criteria first; executeSearch then opens its own connection and returns
 * the filled stream.
 */
package com.ibm.atlas.dbutils;

import com.ibm.atlas.dbaccess.ConnectionManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class SearchEngine
{
	private String searchString;
	private Timestamp timestamp;

	public void setSearchCriteria(String searchString, Timestamp timestamp) {
		this.searchString = searchString;
		this.timestamp = timestamp;
	}

	public OutputStream executeSearch(boolean withDeclaration) throws SQLException, XMLStreamException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		if (withDeclaration) {
			xml.writeStartDocument("UTF-8", "1.0");
		}
		xml.writeStartElement("searchResult");
		// A row matches when the search string occurs inside ITEM_ID and the event is no later
		// than the cut-off. Results come oldest first.
		try (Connection con = ConnectionManager.getConnection();
			PreparedStatement ps = con.prepareStatement("SELECT ITEM_ID, LOCATION, EVENT_TIME FROM LOCATION_EVENT"
				+ " WHERE POSITION(? IN ITEM_ID) > 0 AND EVENT_TIME <= ? ORDER BY EVENT_TIME")) {
			ps.setString(1, searchString);
			// Without a timestamp the cut-off is the current time, so every past event qualifies.
			ps.setTimestamp(2, timestamp != null ? timestamp : new Timestamp(System.currentTimeMillis()));
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Each row becomes an empty event element, and the writer escapes its attribute
				// values.
				xml.writeEmptyElement("event");
				xml.writeAttribute("item", rs.getString(1));
				xml.writeAttribute("location", rs.getString(2));
				xml.writeAttribute("time", rs.getString(3));
			}
		}
		// This also closes the still-open searchResult element.
		xml.writeEndDocument();
		xml.close();
		return out;
	}
}

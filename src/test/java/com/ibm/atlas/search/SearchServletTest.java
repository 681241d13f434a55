/*
 * Integration test against a running database and search servlet. It resets and inserts its own
 * rows once, then calls the servlet over HTTP and checks the returned content type and body.
 */
package com.ibm.atlas.search;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;

public class SearchServletTest
{
	@BeforeClass
	public static void loadRows() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/ibmse?user=postgres")) {
			// Deleting the rows first lets the setup rerun without creating duplicate rows.
			update(con, "DELETE FROM LOCATION_EVENT WHERE ITEM_ID IN (?, ?, ?)", "tst-pallet", "tst-box", "tst-replay");
			update(con, "DELETE FROM REPLAY_CLOCK WHERE REPLAY_ID = ?", "r1");
			String event = "INSERT INTO LOCATION_EVENT VALUES (?, ?, ?)";
			update(con, event, "tst-pallet", "dock <A> & B", Timestamp.valueOf("2020-01-01 08:00:00"));
			update(con, event, "tst-box", "dock C", Timestamp.valueOf("2020-01-01 08:00:00"));
			// Three replay events are inserted an hour apart. The replay clock below starts half
			// an hour after the middle one, so only the first two should be visible.
			for (String hour : new String[] { "09", "10", "11" }) {
				update(con, event, "tst-replay", "gate", Timestamp.valueOf("2021-06-01 " + hour + ":00:00"));
			}
			update(con, "INSERT INTO REPLAY_CLOCK VALUES (?, ?, ?)", "r1",
				Timestamp.valueOf("2021-06-01 10:30:00"), new Timestamp(System.currentTimeMillis()));
		}
	}

	private static void update(Connection con, String sql, Object... values) throws Exception {
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i]);
			}
			ps.executeUpdate();
		}
	}

	private static String call(String query) throws Exception {
		URLConnection con = new URL("http://localhost:8080/search?" + query).openConnection();
		// The start-of-input delimiter makes the scanner return the entire body as one token, and
		// an empty body yields an empty string.
		Scanner body = new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A");
		return con.getContentType() + "\n" + (body.hasNext() ? body.next() : "");
	}

	@Test
	public void searchAnswersMatchingEventsAsXml() throws Exception {
		String answer = call("searchString=tst-pallet");
		assertTrue(answer, answer.startsWith("text/xml"));
		// Expects the writer to escape the < and & characters in the location attribute.
		assertTrue(answer, answer.contains("<event item=\"tst-pallet\" location=\"dock &lt;A> &amp; B\""));
		assertFalse(answer, answer.contains("tst-box"));
	}

	@Test
	public void replaySearchSeesEventsUpToTheReplayClock() throws Exception {
		// The id is padded with encoded spaces, and the test expects the padded id to still reach
		// replay r1.
		String answer = call("searchString=tst-replay&replayid=%20r1%20");
		assertTrue(answer, answer.contains("09:00") && answer.contains("10:00"));
		assertFalse(answer, answer.contains("11:00"));
	}

	@Test
	public void emptySearchStringAnswersTheInfoPage() throws Exception {
		String answer = call("searchString=");
		// An empty search string is expected to return the HTML info page instead of XML.
		assertTrue(answer, answer.startsWith("text/html") && answer.contains("executes a DB search"));
	}
}

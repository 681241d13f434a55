/*
 * Reads a replay's simulated current time from the database through the shared singleton instance.
 */
package com.ibm.atlas.dbutils;

import com.ibm.atlas.dbaccess.ConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ClockGeneratorManager
{
	private static final ClockGeneratorManager instance = new ClockGeneratorManager();

	public static ClockGeneratorManager getInstance() {
		return instance;
	}

	// The replay clock runs at the wall clock's pace from START_TIME, set at STARTED_AT.
	public Timestamp getSimulationTimestamp(String replayId) throws SQLException {
		// Elapsed time is measured with the database's own clock, so a replay whose start time is
		// 10:30 and which was started five minutes ago reads 10:35.
		try (Connection con = ConnectionManager.getConnection();
			PreparedStatement ps = con.prepareStatement(
				"SELECT START_TIME + (LOCALTIMESTAMP - STARTED_AT) FROM REPLAY_CLOCK WHERE REPLAY_ID = ?")) {
			ps.setString(1, replayId);
			ResultSet rs = ps.executeQuery();
			// An unknown replay id yields null.
			return rs.next() ? rs.getTimestamp(1) : null;
		}
	}
}

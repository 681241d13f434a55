/*
 * Holds one process-wide DataSource found through JNDI. initialize must run once before any
 * getConnection call, because getConnection otherwise fails on the unset field.
 */
package com.ibm.atlas.dbaccess;

import com.ibm.atlas.exception.dataaccess.AtlasDBException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class ConnectionManager
{
	private static DataSource dataSource;

	public static void initialize(String jndiName) throws AtlasDBException {
		try {
			// The given name is looked up under the component's java:comp/env namespace.
			dataSource = (DataSource)new InitialContext().lookup("java:comp/env/" + jndiName);
		}
		catch (NamingException ex) {
			throw new AtlasDBException(ex);
		}
	}

	public static Connection getConnection() throws SQLException {
		return dataSource.getConnection();
	}
}

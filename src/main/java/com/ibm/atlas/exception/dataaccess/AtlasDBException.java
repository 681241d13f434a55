/*
 * Checked wrapper that carries the underlying cause of a data-access setup failure.
 */
package com.ibm.atlas.exception.dataaccess;

public class AtlasDBException extends Exception
{
	public AtlasDBException(Throwable cause) {
		super(cause);
	}
}

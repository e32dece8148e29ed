/*
 * A checked exception that carries only a message and a fixed serial version.
 */
package com.ixmeno.lib.exchange;

/**
 * Приложение не опознано библиотекой
 */
public class IdentException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IdentException(String sMessage)
	{
		super(sMessage);
	}
}

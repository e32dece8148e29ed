package com.ixmeno.lib.exchange.common;

/**
 * Адреса серверов обмена
 */
public enum SERVERS
{
	SRV_COMMON("http://exchange.example/api");

	private final String sUrl;

	private SERVERS(String sUrl)
	{
		this.sUrl = sUrl;
	}

	/**
	 * @return адрес сервера
	 */
	public String get()
	{
		return sUrl;
	}
}

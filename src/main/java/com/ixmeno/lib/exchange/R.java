package com.ixmeno.lib.exchange;

/**
 * Class-stub do not change!
 */
public final class R
{
	public final static class string
	{
		public static final int exch_logger_file_disabled = 0x7f070103;
		public static final int exch_logger_file_enabled = 0x7f070104;
	}
}

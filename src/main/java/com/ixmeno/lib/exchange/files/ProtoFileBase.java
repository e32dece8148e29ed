package com.ixmeno.lib.exchange.files;

/**
 * Основа файла для отдачи на сервер; реализацию передаёт вызывающий библиотеку
 */
public abstract class ProtoFileBase
{
	/**
	 * @return ключ (идентификатор) файла
	 */
	public abstract String getKey();
}

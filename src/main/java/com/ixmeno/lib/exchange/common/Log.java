package com.ixmeno.lib.exchange.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixmeno.lib.exchange.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;

/**
 * Класс журналирования. Позволяет включать и выключать запись в файл
 */
public final class Log
{
	/**текст для сохранения в настройках - писать ли в файл*/
	private static final String STATUS = "status";

	/**текст для сохранения в настройках - имя файла хранения логов*/
	private static final String FILE_NAME = "file_name";

	/**TAG приложения для сохранения в журнал событий*/
	public static final String TAG = SettingsExchange.LOG_TAG;

	/**формат записи времени*/
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("dd.MM.yyyy HH-mm-ss-SSS ");
	
	/**Писать ли в файл*/
	private static boolean bWriteToFile = false;
	
	/**текущий файл для записи*/
	private static File oLogFile = null;
	
	/**
	 * Сообщение уровня info
	 * @param msg текст сообщения
	 */
	public static void i(String msg)
	{
		// Console and file output are independent. The caller location is computed again for the
		// file line. The same applies to v, d and e.
		if(SettingsExchange.toLog)
		{
			String sMessage = getLocation() + msg;
			if(SettingsExchange.toLog)
			{
				android.util.Log.i(TAG, sMessage);			
			}
		}
		// bWriteToFile becomes true only in checkInit or switchStatus, which also set oLogFile.
		if(bWriteToFile) writeToFile("i: "+getLocation()+msg);
	}

	/**
	 * Сообщение уровня verbose
	 * @param msg текст сообщения
	 */
	public static void v(String msg)
	{
		if(SettingsExchange.toLog)
		{
			String sMessage = getLocation() + msg;
			if(SettingsExchange.toLog)
			{
				android.util.Log.v(TAG, sMessage);			
			}
		}
		if(bWriteToFile) writeToFile("v: "+getLocation()+msg);
	}

	/**
	 * Сообщение уровня debug
	 * @param msg текст сообщения
	 */
	public static void d(String msg)
	{
		if(SettingsExchange.toLog)
		{
			String sMessage = getLocation() + msg;
			if(SettingsExchange.toLog)
			{
				android.util.Log.d(TAG, sMessage);			
			}
		}
		if(bWriteToFile) writeToFile("d: "+getLocation()+msg);
	}

	/**
	 * Сообщение уровня error
	 * @param msg текст сообщения
	 */
	public static void e(String msg)
	{
		if(SettingsExchange.toLog)
		{
			String sMessage = getLocation() + msg;
			if(SettingsExchange.toLog)
			{
				android.util.Log.e(TAG, sMessage);			
			}
		}
		if(bWriteToFile) writeToFile("e: "+getLocation()+msg);
	}

	/**
	 * Для отлавливания ошиб
	 * @param e
	 */
	public static void printStackTrace (Throwable e) 
	{
		// Only the frames are logged, not the message. With file writing on, each frame becomes
		// its own timestamped line.
		StackTraceElement[] traces = e.getStackTrace();		
		for (StackTraceElement stackTraceElement : traces)
		{
			if(SettingsExchange.toLog)
				android.util.Log.e(TAG, stackTraceElement.toString());
			if(bWriteToFile) writeToFile("e: "+stackTraceElement.toString());
		}
	}

	/**
	 * Выводит текущий стек вызовов
	 */
	public static void vStackTrace()
	{
		// Console only. This trace is never written to the file.
		if(SettingsExchange.toLog)
		{
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			for (StackTraceElement stackTraceElement : traces)
			{
				if(SettingsExchange.toLog)
					android.util.Log.v(TAG, stackTraceElement.toString());
			}
		}
	}

	/**
	 * Определяет место вызова лога
	 * @return строка вида [Класс:метод:строка]: 
	 */
	private static String getLocation()
	{
		// Finds the first frame of Log and returns the first frame after it that lies outside Log,
		// which is the caller. Example: "[Foo:bar:42]: ".
		final String sClassName = Log.class.getName();
		// Filter to omit this class from stack trace
		final StackTraceElement[] traces = Thread.currentThread().getStackTrace();
		boolean bFoundThisClass = false;
		/**
		 * Для того, чтобы получить классы, между которыми вызывается Log
		 * Пройти отсюда и до того места, где текущее название класса не содержит название класса Log
		 * И после этого вывести из этого класса - свойство класса SimpleName
		 */
		for (int i = 0; i < traces.length; i++)
		{
			try
			{
				StackTraceElement trace = traces[i];
				if(!bFoundThisClass) 
				{
					// Frames before Log, such as Thread.getStackTrace itself, are skipped.
					// startsWith also matches nested classes of Log.
					bFoundThisClass = trace.getClassName().startsWith(sClassName);
					continue;
				}
				else
				{
					if(!trace.getClassName().startsWith(sClassName) ) 
					{
						// Class.forName is used only to reach the simple name. A class that cannot
						// be loaded here is skipped, and the next frame is tried.
						Class<?> clazz = Class.forName(trace.getClassName());
						return "["+ getClassName(clazz) + ":"
								+trace.getMethodName() + ":"
								+trace.getLineNumber()+"]: ";
					}
				}
			}
			catch (ClassNotFoundException e)
			{
				// класс не найден - переходим к следующему элементу стека
			}
		}

		// Returned when no caller frame is found.
		return "[]: ";
	}

	/**
	 * Описать название класса с использованием рекурсии.
	 * @param clazz Класс для получения названия
	 * @return Простое название класа (SimpleName)
	 */
	private static String getClassName(Class<?> clazz)
	{
		// Anonymous classes have an empty simple name, so the enclosing class is used. A Runnable
		// inside ConnectionUnit reports as ConnectionUnit.
		if (clazz != null)
		{
			if (!TextUtils.isEmpty(clazz.getSimpleName()) )
			{
				return clazz.getSimpleName();
			}
			return getClassName(clazz.getEnclosingClass()) ;
		}
		// Empty when no named class is found up the chain.
		return ""; 
	}
	
	/**
	 * Выполняет первичную инициализацию, получает значения для использования логов из настроек
	 * @param context
	 */
	public static void checkInit(Context context)
	{
		SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// File writing stays off unless it is enabled in the default preferences.
		bWriteToFile = sSharedPreferences.getBoolean(STATUS, false);
		if(bWriteToFile)
		{
			String fileName = sSharedPreferences.getString(FILE_NAME, null);
			// A stored path is reused, so one file collects logs across launches. A new name is
			// made only when none is stored.
			if(TextUtils.isEmpty(fileName))
			{
				// The name carries the start time. FORMAT ends with a space, so the name has a
				// space before ".txt".
				oLogFile = new File(Environment.getExternalStorageDirectory(), String.format("Log_%s.txt", convertLongToDateTime() ));
				sSharedPreferences.edit().putString(FILE_NAME, oLogFile.getAbsolutePath()).commit();
			}
			else
			{
				oLogFile = new File(fileName);
			}
		}
	}

	/**
	 * Проверяет текущий статус использования логов (включен или выключен) и выводит тост, если он включен
	 * @param context
	 */
	public static void checkStatus(Context context)
	{
		if(bWriteToFile)
			Toast.makeText(context, R.string.exch_logger_file_enabled, Toast.LENGTH_LONG).show();
	}

	/**
	 * Переключает режим работы и выдает сообщение об этом
	 * @param context
	 */
	public static void switchStatus(Context context)
	{
		SharedPreferences sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Each enable starts a new file, named with a space where checkInit uses an underscore.
		// Disabling leaves the stored path as it is.
		bWriteToFile = !bWriteToFile;
		sSharedPreferences.edit().putBoolean(STATUS, bWriteToFile).commit();
		if(bWriteToFile)
		{
			Toast.makeText(context, R.string.exch_logger_file_enabled, Toast.LENGTH_LONG).show();
			oLogFile = new File(Environment.getExternalStorageDirectory(), String.format("Log %s.txt", convertLongToDateTime() ));
			sSharedPreferences.edit().putString(FILE_NAME, oLogFile.getAbsolutePath()).commit();
		}
		else
		Toast.makeText(context, R.string.exch_logger_file_disabled, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Записывает указанную строку в открытый файл
	 * @param log
	 */
	private static void writeToFile(final String log)
	{
		BufferedWriter bufferWritter = null;
		try 
		{
			// Each entry starts on a new line with a timestamp. The file is opened in append mode
			// and closed on every call.
			String data = "\n"+convertLongToDateTime()+log;
			if(!oLogFile.exists())
			{
				oLogFile.createNewFile();
			}
			FileWriter fileWritter = new FileWriter(oLogFile.getPath(), true);
			bufferWritter = new BufferedWriter(fileWritter);
			bufferWritter.write(data);
		} 
		catch (IOException e) 
		{
			// Logcat only: writing the frames to the file that just failed would fail again.
			if(SettingsExchange.toLog)
				android.util.Log.e(TAG, e.toString(), e);
		}
		finally
		{
			if (bufferWritter != null)
			{
				try
				{
					bufferWritter.close();
				}
				catch (IOException ex) {}
			}
		}				
	}

	/**
	 * Преобразует текущее время в строку даты и времени для использования в логе
	 * @return
	 */
	private static String convertLongToDateTime()
	{
		synchronized (FORMAT)
		{
			return FORMAT.format(System.currentTimeMillis());
		}
	}
}
